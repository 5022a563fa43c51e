/*
 * Builds a Repeater from one parsed key/value map. Each field is read by key and converted with
 * TypeConverter, with file keys resolved against journalDataPath. The inherited setAnimations then
 * attaches animations. Callers reach the single shared instance through getInstance.
 */
package com.galvovex.cebx.internal.domain.plugin.repeater;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

public class RepeaterParser extends PluginParser<Repeater>{
	private static RepeaterParser INSTANCE = new RepeaterParser();
	private RepeaterParser(){};
	public static RepeaterParser getInstance(){
		return INSTANCE;
	}
	@Override
	public Repeater parseDocument(Map<String, Object> dataMap) throws Exception {
		Repeater repeater = new Repeater();
		repeater.setId(TypeConverter.parseInt(dataMap.get("ID")));
		// pixelValue and journalDataPath are inherited from PluginParser and read when this call
		// runs, so the values they hold then shape the box and every resolved path.
		repeater.setBoundBox(TypeConverter.parseBox(dataMap.get("Bound_Box"),pixelValue));
		repeater.setFileType(TypeConverter.parseString(dataMap.get("File_Type")));
		repeater.setMainFileLoc(TypeConverter.parseFilePath(dataMap.get("Main_File_Loc"),journalDataPath));
		repeater.setAlternateFileLoc(TypeConverter.parseFilePath(dataMap.get("Alternate_File_Loc"),journalDataPath));
		repeater.setFPOContentImage(TypeConverter.parseFilePath(dataMap.get("FPO_Content_Image"),journalDataPath));
		
		// Runs only after every field is set, and receives the finished repeater together with the
		// same source map.
		setAnimations(repeater, dataMap);
		
		return repeater;
	}

}
