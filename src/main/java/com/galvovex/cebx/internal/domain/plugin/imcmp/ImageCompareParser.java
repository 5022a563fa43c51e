/*
 * Builds an ImageCompare from a property map through a shared static instance. It reads image
 * size, orientation, a starting ratio, a slider image path and a directory of images whose names
 * come as a comma-separated list. Paths resolve against journalDataPath, and the box scales by
 * pixelValue.
 */
package com.galvovex.cebx.internal.domain.plugin.imcmp;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

public class ImageCompareParser extends PluginParser<ImageCompare> {

	private static ImageCompareParser INSTANCE = new ImageCompareParser();

	public static ImageCompareParser getInstance() {
		return INSTANCE;
	}

	@Override
	public ImageCompare parseDocument(Map<String, Object> props) throws Exception {
		ImageCompare imageCompare = new ImageCompare();
		imageCompare.setId(TypeConverter.parseInt(props.get("ID")));
		imageCompare.setBoundBox(TypeConverter.parseBox(props.get("Bound_Box"), pixelValue));
		imageCompare.setImageWidth(TypeConverter.parseInt(props.get("Image_Width")));
		imageCompare.setImageHeight(TypeConverter.parseInt(props.get("Image_Height")));

		// Horizontal falls back to true and Init_Ratio to 0.5f; Image_Width and Image_Height have
		// no fallback.
		imageCompare.setHorizontal(TypeConverter.parseBoolean(props.get("Horizontal"), true));
		imageCompare.setInitRatio(TypeConverter.parseFloat(props.get("Init_Ratio"), 0.5f));
		imageCompare.setSliderImgPath(TypeConverter.parseFilePath(props.get("Slider_Img_Path"), journalDataPath));
		imageCompare.setImageDirectory(TypeConverter.parseFilePath(props.get("Image_Directory"), journalDataPath));

		// "before.jpg,after.jpg" yields two names in that order.
		String[] iNames = TypeConverter.parseString(props.get("Image_Name")).split(",");
		imageCompare.setImageNames(iNames);

		setAnimations(imageCompare, props);

		return imageCompare;

	}

}
