/*
 * Builds a PPT plugin object from a parsed key-value map. Each entry is converted with
 * TypeConverter, and paths are resolved against journalDataPath from the PluginParser base.
 */
package com.galvovex.cebx.internal.domain.plugin.ppt;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

public class PPTParser extends PluginParser<PPT> {
	/**
	 * A single instance is created when the class loads, and getInstance hands that same object to
	 * every caller.
	 */
	private static PPTParser ppInstance = new PPTParser();
	
	public static PPTParser getInstance() {
		return ppInstance;
	}
	
	@Override
	public PPT parseDocument(Map<String, Object> pptArrayMap) throws Exception {
		PPT ppt = new PPT();
		
		ppt.setId(TypeConverter.parseInt(pptArrayMap.get("ID")));
		ppt.setBoundBox(TypeConverter.parseBox(pptArrayMap.get("Bound_Box"),pixelValue));
		ppt.setmPixelValue(pixelValue);
		ppt.setLogoLoc(TypeConverter.parseFilePath(pptArrayMap.get("Logo_Loc"),journalDataPath));
		// "CENTER" is passed to parseString as the fallback when Logo_Pos gives no usable value.
		ppt.setLogoPos(TypeConverter.parseString(pptArrayMap.get("Logo_Pos"),"CENTER"));
		ppt.setBoundBox(TypeConverter.parseBox(pptArrayMap.get("Bound_Box"),pixelValue));
		ppt.setPptPackageLoc(TypeConverter.parseFilePath(pptArrayMap.get("PPT_PACKAGE_Loc"),journalDataPath));
		ppt.setFpoContentImage(TypeConverter.parseFilePath(pptArrayMap.get("FPO_Content_Image"),journalDataPath));
		// Animation entries from the same map are attached after the plugin's own fields.
		setAnimations(ppt, pptArrayMap);
		return ppt;
	}
}
