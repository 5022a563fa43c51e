/*
 * Turns one plugin's key-value map into an Audio, reading each key through TypeConverter with a
 * fallback and resolving file keys against the inherited journalDataPath. The base fields are set
 * first, then the audio fields, and setAnimations runs last on the filled object.
 */
package com.galvovex.cebx.internal.domain.plugin.audio;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

public class AudioParser extends PluginParser<Audio> {
/**
 * Created eagerly and shared; the private constructor leaves getInstance as the only way to reach
 * a parser.
 */
private static AudioParser INSTANCE = new AudioParser();
private AudioParser() { }
public static AudioParser getInstance() {
return INSTANCE;
}

@Override
public Audio parseDocument(Map<String, Object> data) throws Exception {
Audio e = new Audio();
e.setId(TypeConverter.parseInt(data.get("ID")));
e.setBoundBox(TypeConverter.parseBox(data.get("Bound_Box"), pixelValue));
e.setLogoPos(TypeConverter.parseString(data.get("Logo_Pos"), "CENTER"));
e.setLogoLoc(TypeConverter.parseFilePath(data.get("Logo_Loc"), journalDataPath));
// Passing the current logo scale as the fallback keeps whatever AbsPlugin set when Logo_Scale is
// absent.
e.setLogoScal(TypeConverter.parseFloat(data.get("Logo_Scale"), e.getLogoScal()));

e.setAudioPath(TypeConverter.parseFilePath(data.get("Audio_Path"),journalDataPath));
e.setPlayIcon(TypeConverter.parseFilePath(data.get("Play_Icon"),journalDataPath));
e.setPauseIcon(TypeConverter.parseFilePath(data.get("Pause_Icon"),journalDataPath));
// Custom_Audio_Image_1 and _2 are read only when Play_Icon or Pause_Icon gave null, so the primary
// keys win when both are present.
if(e.getPlayIcon()==null){
e.setPlayIcon(TypeConverter.parseFilePath(data.get("Custom_Audio_Image_1"),journalDataPath));
}
if(e.getPauseIcon()==null){
e.setPauseIcon(TypeConverter.parseFilePath(data.get("Custom_Audio_Image_2"),journalDataPath));
} 
e.setProgressStyle(TypeConverter.parseString(data.get("Progress_Style"),"NONE"));
e.setPlayLoop(TypeConverter.parseBoolean(data.get("Play_Loop"), false));
e.setLocalFile(TypeConverter.parseBoolean(data.get("Local_File"), true));
e.setAutoPlay(TypeConverter.parseBoolean(data.get("Auto_Play"), false));
e.setDelayTime(TypeConverter.parseInt(data.get("Delay_Time"), 0));

e.setProgressColor(TypeConverter.parseRGBColor(data.get("Progress_Color"), 0xff000000));

setAnimations(e, data);
return e;
}

}
