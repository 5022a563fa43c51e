/*
 * Builds a CircuitBrowseScroll from a property map through one static instance guarded by a
 * private constructor. Besides the settings it shares with ElfinParser, it reads swipe, tap and
 * reverse-order flags. It also derives a full path for each listed image from the image directory.
 * setAnimations is applied last with the same map.
 */
package com.galvovex.cebx.internal.domain.plugin.frameseq;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 环视插件
 */
public class CircuitBrowseScrollParser extends PluginParser<CircuitBrowseScroll> {

	private static CircuitBrowseScrollParser INSTANCE = new CircuitBrowseScrollParser();

	private CircuitBrowseScrollParser() {
	}

	public static CircuitBrowseScrollParser getInstance() {
		return INSTANCE;
	}

	@Override
	public CircuitBrowseScroll parseDocument(Map<String, Object> props) throws Exception {
		CircuitBrowseScroll circuitBrowseScroll = new CircuitBrowseScroll();
		circuitBrowseScroll.setId(TypeConverter.parseInt(props.get("ID")));

		circuitBrowseScroll.setBoundBox(TypeConverter.parseBox(props.get("Bound_Box"), pixelValue));
		circuitBrowseScroll.setImageDirectory(TypeConverter.parseFilePath(props.get("Image_Directory"), journalDataPath));
		circuitBrowseScroll.setSpeed(TypeConverter.parseInt(props.get("Speed"), 5));
		circuitBrowseScroll.setWidth(TypeConverter.parseInt(props.get("Image_Width")));
		circuitBrowseScroll.setHeight(TypeConverter.parseInt(props.get("Image_Height")));
		circuitBrowseScroll.setImageNum(TypeConverter.parseInt(props.get("Image_Num")));
		circuitBrowseScroll.setDelayTime(TypeConverter.parseInt(props.get("Delay_Time"), 0));
		circuitBrowseScroll.setAutoPlay(TypeConverter.parseBoolean(props.get("Auto_Play"), false));
		// Allow_Swipe falls back to true, while Allow_Tap and Reverse_Image_Order fall back to
		// false.
		circuitBrowseScroll.setAllowSwipe(TypeConverter.parseBoolean(props.get("Allow_Swipe"), true));
		circuitBrowseScroll.setReverseImageOrder(TypeConverter.parseBoolean(props.get("Reverse_Image_Order"), false));
		circuitBrowseScroll.setAllowTap(TypeConverter.parseBoolean(props.get("Allow_Tap"), false));
		circuitBrowseScroll.setAudio_Loc(TypeConverter.parseFilePath(props.get("Audio_Loc"), journalDataPath));

		String[] iames = TypeConverter.parseString(props.get("Image_Name")).split(",");
		circuitBrowseScroll.setImageNames(iames);

		// Paths keep the Image_Name order whatever Reverse_Image_Order says. With directory /d,
		// names "a.png,b.png" and separator "/", the list holds /d/a.png and /d/b.png. The
		// directory is read back through the getter, so it must be set before this loop.
		ArrayList<String> images = new ArrayList<String>();
		for (String imgName : iames) {
			images.add(circuitBrowseScroll.getImageDirectory() + File.separator + imgName);
		}
		circuitBrowseScroll.setImages(images);

		setAnimations(circuitBrowseScroll, props);

		return circuitBrowseScroll;
	}
}
