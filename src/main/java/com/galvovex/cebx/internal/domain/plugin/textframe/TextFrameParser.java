/*
 * Fills a TextFrame from a property map using one shared instance, in this order: id, bounding
 * box, logo, input mode, input background, then animations. Paths resolve against the inherited
 * journalDataPath.
 */
package com.galvovex.cebx.internal.domain.plugin.textframe;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.io.File;
import java.util.Map;

/**
 * 文本框插件解析器，主要解析文本框插件（20）
 */
public class TextFrameParser extends PluginParser<TextFrame> {
	
	/**
	 * 文本框插件解析器的实例
	 */
	private static TextFrameParser tfpInstance = new TextFrameParser();
	
	/**
	 * 获取文本框插件解析器的实例
	 * @return 文本框插件解析器实例
	 */
	public static TextFrameParser getInstance(){
		return tfpInstance;
	}
	
	@Override
	public TextFrame parseDocument(Map<String, Object> properties)
			throws Exception {
		TextFrame textFrame = new TextFrame();
		textFrame.setId(TypeConverter.parseInt(properties.get("ID")));
		textFrame.setBoundBox(TypeConverter.parseBox(properties.get("Bound_Box"),super.pixelValue));
		
		textFrame.setLogoLoc(TypeConverter.parseFilePath(properties.get("Logo_Loc"),this.journalDataPath));
		// Logo_Pos falls back to "CENTER" here, whereas SlideLineParser reads it with no fallback.
		textFrame.setLogoPos(TypeConverter.parseString(properties.get("Logo_Pos"),"CENTER"));
		
		// Input_Mode has no fallback argument, so the "HANDWRITING" initializer in TextFrame is
		// always replaced by whatever parseString yields for this key.
		textFrame.setInputMode(TypeConverter.parseString(properties.get("Input_Mode")));
		// Resolved with parseFilePath, like Logo_Loc: journalDataPath "/data/j" plus "bg.png" gives
		// "/data/j/bg.png".
		textFrame.setInputBgPath(TypeConverter.parseFilePath(properties.get("Input_BG_Path"),this.journalDataPath));
		
		setAnimations(textFrame, properties);
		return textFrame;
	}

}
