/*
 * Turns a property map into an Elfin through one static instance, which the private constructor
 * keeps from being duplicated. Sizes, count and timing are read as integers, and image and audio
 * paths are resolved against journalDataPath. The inherited setAnimations runs last on the same
 * map.
 */
package com.galvovex.cebx.internal.domain.plugin.elf;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

/**
 * Elfin 是一个基于图像序列的动画插件。
 */
public class ElfinParser extends PluginParser<Elfin> {

	private static ElfinParser INSTANCE = new ElfinParser();

	private ElfinParser() {
	}

	public static ElfinParser getInstance() {
		return INSTANCE;
	}

	@Override
	public Elfin parseDocument(Map<String, Object> props) throws Exception {
		Elfin elfin = new Elfin();
		elfin.setId(TypeConverter.parseInt(props.get("ID")));

		elfin.setBoundBox(TypeConverter.parseBox(props.get("Bound_Box"), pixelValue));
		elfin.setImageDirectory(TypeConverter.parseFilePath(props.get("Image_Directory"), journalDataPath));
		// Speed falls back to 5, Delay_Time to 0 and Auto_Play to false. Width, height and image
		// count are given no fallback.
		elfin.setSpeed(TypeConverter.parseInt(props.get("Speed"), 5));
		elfin.setWidth(TypeConverter.parseInt(props.get("Image_Width")));
		elfin.setHeight(TypeConverter.parseInt(props.get("Image_Height")));
		elfin.setImageNum(TypeConverter.parseInt(props.get("Image_Num")));
		elfin.setDelayTime(TypeConverter.parseInt(props.get("Delay_Time"), 0));
		elfin.setAutoPlay(TypeConverter.parseBoolean(props.get("Auto_Play"), false));

		elfin.setAudio_Loc(TypeConverter.parseFilePath(props.get("Audio_Loc"), journalDataPath));

		// Image_Name is a comma-separated list, so "a.png,b.png" becomes two names in that order.
		String[] iNames = TypeConverter.parseString(props.get("Image_Name")).split(",");
		elfin.setImageNames(iNames);

		setAnimations(elfin, props);

		return elfin;
	}
}
