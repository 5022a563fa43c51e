/*
 * Turns one plugin property map into an Obj3D: id, bound box, logo location and position, the
 * model file path, and options for rotation, scaling, initial angle and initial scale, followed by
 * the shared animations. pixelValue is also stored on the object itself, and every file path is
 * resolved against the inherited journalDataPath.
 */
package com.galvovex.cebx.internal.domain.plugin.obj3D;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

/**
 * Parser for Obj3D Object
 */
public class Obj3DParser extends PluginParser<Obj3D> {

    private static Obj3DParser Obj3DInstance;

    static {
        // The instance is built once when the class loads, before any getInstance call can return
        // it.
        Obj3DInstance = new Obj3DParser();
    }

    /**
     * get singleton Obj3D parser instance
     * 
     * @return Obj3DParser
     */
    public static Obj3DParser getInstance() {
        return Obj3DInstance;
    }

    /**
     * parse Obj3D from a property map
     * 
     * @param jsonDocument
     *            property map
     * @throws Exception
     */
    @Override
    public Obj3D parseDocument(Map<String, Object> jsonDocument) throws Exception {

        Obj3D icon = new Obj3D();
        icon.setId(TypeConverter.parseInt(jsonDocument.get("ID")));
        icon.setBoundBox(TypeConverter.parseBox(jsonDocument.get("Bound_Box"), pixelValue));
        icon.setmPixelValue(pixelValue);
        icon.setLogoLoc(TypeConverter.parseFilePath(jsonDocument.get("Logo_Loc"), journalDataPath));
        icon.setLogoPos(TypeConverter.parseString(jsonDocument.get("Logo_Pos"), "CENTER"));

        icon.setBoundBox(TypeConverter.parseBox(jsonDocument.get("Bound_Box"), pixelValue));
        icon.setObj3DFilePath(TypeConverter.parseFilePath(jsonDocument.get("3DFilePath"), journalDataPath));
        // These three take null as the fallback, while AllowScale falls back to true; the initial
        // angle and scale are kept as strings rather than numbers.
        icon.setRotateStyle(TypeConverter.parseString(jsonDocument.get("RotateStyle"), null));
        icon.setAllowScale(TypeConverter.parseBoolean(jsonDocument.get("AllowScale"), true));
        icon.setInitAngleDegree(TypeConverter.parseString(jsonDocument.get("InitAngleDegree"), null));
        icon.setInitScale(TypeConverter.parseString(jsonDocument.get("InitScale"), null));

        setAnimations(icon, jsonDocument);
        return icon;

    }

}
