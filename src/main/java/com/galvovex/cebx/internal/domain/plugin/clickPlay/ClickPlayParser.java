/*
 * Turns one click-to-play plugin's key-value map into a ClickPlay, reading each key through
 * TypeConverter and resolving file keys against the inherited journalDataPath; boxes are parsed
 * with pixelValue. setAnimations runs last on the filled object.
 */
package com.galvovex.cebx.internal.domain.plugin.clickPlay;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

public class ClickPlayParser extends PluginParser<ClickPlay> {
/**
 * Shared instance, created eagerly and returned by getInstance.
 */
private static ClickPlayParser INSTANCE = new ClickPlayParser();
public static ClickPlayParser getInstance() {
return INSTANCE;
}

@Override
public ClickPlay parseDocument(Map<String, Object> data) throws Exception {
ClickPlay cp = new ClickPlay();
cp.setId(TypeConverter.parseInt(data.get("ID")));
cp.setBoundBox(TypeConverter.parseBox(data.get("Bound_Box"), pixelValue));
cp.setLogoLoc(TypeConverter.parseFilePath(data.get("Logo_Loc"), journalDataPath));
cp.setLogoPos(TypeConverter.parseString(data.get("Logo_Pos"), "CENTER"));

cp.setLrcLoc(TypeConverter.parseFilePath(data.get("Lrc_Loc"), journalDataPath));
cp.setPlayBGImgLoc(TypeConverter.parseFilePath(data.get("Play_BG_Img_Loc"), journalDataPath));
cp.setBarStyle(TypeConverter.parseInt(data.get("Bar_Style"),0));
cp.setMusicNoteIconLoc(TypeConverter.parseFilePath(data.get("Music_Note_Icon_Loc"),journalDataPath));
cp.setAudioLoc(TypeConverter.parseFilePath(data.get("Audio_Loc"), journalDataPath));
cp.setAutoPlay(TypeConverter.parseBoolean(data.get("Auto_Play"), false));
// Delay_Time uses the parse overload without a fallback, unlike Auto_Play (false) and Bar_Style
// (0).
cp.setDelayTime(TypeConverter.parseFloat(data.get("Delay_Time")));
cp.setBarBoundBox(TypeConverter.parseBox(data.get("Bar_Bound_Box"), pixelValue));
// The folder and the comma-separated names are stored separately; ClickPlay.getAudioSpeedPaths
// joins them when called, so nothing on disk changes during parsing.
cp.setChangeSpeedLoc(TypeConverter.parseFilePath(data.get("Modified_Speed_Folder_Loc"), journalDataPath));
cp.setChangeSpeedNames(TypeConverter.parseString(data.get("Modified_Speed_Audio_Name")));
cp.setAccompanimentPath(TypeConverter.parseFilePath(data.get("Accompaniment_Loc"), journalDataPath));
setAnimations(cp, data);
return cp;
}


}
