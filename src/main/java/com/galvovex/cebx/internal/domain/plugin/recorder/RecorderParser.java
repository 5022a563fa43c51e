/*
 * Builds a Record from a map. Scalar fields are converted directly, and Percussion_List becomes a
 * list of three-string arrays. The speed and tone folders are resolved first, because getArray
 * prefixes each comma-separated audio name with its folder path. Animations are attached last.
 */
package com.galvovex.cebx.internal.domain.plugin.recorder;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class RecorderParser extends PluginParser<Record> {
    private static RecorderParser rpInstance = new RecorderParser();

    public static RecorderParser getInstance() {
        return rpInstance;
    }

    @Override
    public Record parseDocument(Map<String, Object> recorderMap) throws Exception {
        Record recorder = new Record();
        recorder.setId(TypeConverter.parseInt(recorderMap.get("ID")));
        recorder.setBoundBox(TypeConverter.parseBox(recorderMap.get("Bound_Box"), pixelValue));
        // 0 is passed as the fallback when Bar_Style gives no usable value.
        recorder.setBarStyle(TypeConverter.parseInt(recorderMap.get("Bar_Style"), 0));
        recorder.setAccompanimentPath(TypeConverter.parseFilePath(recorderMap.get("Accompaniment_Loc"),
                journalDataPath));
        ArrayList<Map<String, Object>> percussionInfos = TypeConverter.parseArrayList(recorderMap
                .get("Percussion_List"));
        // When there is no list, the Record's percussionList is left unset (null) instead of
        // empty.
        if (percussionInfos != null) {
            ArrayList<String[]> percussionList = new ArrayList<String[]>();
            for (int i = 0; i < percussionInfos.size(); i++) {
                // The name goes at index 0, the image path at 1 and the audio path at 2, and
                // readers of getPercussionList depend on this layout.
                String[] percussionInfo = new String[3];
                Map<String, Object> percussionMap = percussionInfos.get(i);
                percussionInfo[0] = TypeConverter.parseString(percussionMap.get("Percussion_Name"));
                percussionInfo[1] = TypeConverter.parseFilePath(percussionMap.get("Percussion_Image_Path"),
                        journalDataPath);
                percussionInfo[2] = TypeConverter.parseFilePath(percussionMap.get("Percussion_Audio_Path"),
                        journalDataPath);
                percussionList.add(percussionInfo);
            }
            recorder.setPercussionList(percussionList);
        }
        
        // The folder has to be resolved before the names below, because getArray joins each name
        // onto it.
        String speedLoc = TypeConverter.parseFilePath(recorderMap.get("Modified_Speed_Folder_Loc"), journalDataPath);
        recorder.setChangeSpeedLoc(speedLoc);
        String toneLoc = TypeConverter.parseFilePath(recorderMap.get("Modified_Tone_Folder_Loc"), journalDataPath);
        recorder.setChangeToneLoc(toneLoc);
        recorder.setAudioSpeedName(getArray(TypeConverter.parseString(recorderMap.get("Modified_Speed_Audio_name")), speedLoc));
        recorder.setAudioToneNames(getArray(TypeConverter.parseString(recorderMap.get("Modified_Tone_Audio_name")), toneLoc));
        
        setAnimations(recorder, recorderMap);
        return recorder;
    }
    
    /**
     * Splits a comma list and prefixes each part with parentPath and the platform separator. For
     * example, "a.mp3,b.mp3" under "/x" gives "/x/a.mp3" and "/x/b.mp3" where the separator is a
     * slash. Null input gives null, and spaces after the commas stay in the names.
     */
    private String[] getArray(String values, String parentPath) {
        String[] s = null;
        if (values != null) {
            s = values.split(",");
            for (int i=0; i<s.length; i++) {
                s[i] = parentPath+File.separator+s[i];
            }
            return s;
        }
        return s;
    }
}
