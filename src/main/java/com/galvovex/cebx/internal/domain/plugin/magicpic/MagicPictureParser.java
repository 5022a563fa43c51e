/*
 * Turns one plugin property map into a MagicPicture by reading each key through TypeConverter,
 * with a default for keys that may be absent. Path and box values depend on journalDataPath and
 * pixelValue, which are inherited from PluginParser and must be set before parseDocument runs.
 * Shared animation data is attached last by setAnimations.
 */
package com.galvovex.cebx.internal.domain.plugin.magicpic;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

public class MagicPictureParser extends PluginParser<MagicPicture> {

    /**
     * One instance is created eagerly, and the private constructor keeps callers on getInstance.
     */
    private static final MagicPictureParser INSTANCE = new MagicPictureParser();

    private MagicPictureParser() {
    }

    public static MagicPictureParser getInstance() {
        return INSTANCE;
    }

    @Override
    public MagicPicture parseDocument(Map<String, Object> jsonDocument) throws Exception {

        MagicPicture mp = new MagicPicture();
        mp.setId(TypeConverter.parseInt(jsonDocument.get("ID")));
        mp.setBoundBox(TypeConverter.parseBox(jsonDocument.get("Bound_Box"), pixelValue));
        mp.setImageLoc(TypeConverter.parseFilePath(jsonDocument.get("Image_Loc"), journalDataPath));
        mp.setElementLoc(TypeConverter.parseFilePath(jsonDocument.get("Element_Loc"), journalDataPath));
        mp.setAnimationPath(TypeConverter.parseString(jsonDocument.get("Animation_Path"),
                "FROM_CENTER"));
        mp.setAnimationSpeed(TypeConverter.parseString(jsonDocument.get("Animation_Speed"),
                "NORMAL"));

        // LOOP is supplied here, although the MagicPicture constructor leaves this style null.
        mp.setElementRotateStyle(TypeConverter.parseString(jsonDocument.get("Element_Rotate_Style"),
                "LOOP"));
        mp.setElementPathStyle(TypeConverter.parseString(jsonDocument.get("Element_Path_Style"),
                "LINE"));
        mp.setInteractionStyle(TypeConverter.parseString(jsonDocument.get("Interaction_Style"),
                "NONE"));
        mp.setElementNum(TypeConverter.parseInt(jsonDocument.get("Element_Num")));

        // The array just built by the constructor is the fallback, so an absent key keeps 0.5 to 2
        // for size and -180 to 180 for rotation.
        mp.setElementSizeRange(TypeConverter.parseFloatArray(jsonDocument.get("Element_Size_Range"),
                mp.getElementSizeRange()));
        mp.setElementRotateRange(TypeConverter.parseFloatArray(jsonDocument.get("Element_Rotate_Range"),
                mp.getElementRotateRange()));
        setAnimations(mp, jsonDocument);
        return mp;
    }
}
