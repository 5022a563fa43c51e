/*
 * Turns one plugin property map into a PanImage, reading scalar settings through TypeConverter
 * with fallbacks and parsing the two view frame offsets by hand from bracketed text. File paths
 * are resolved against the inherited journalDataPath and the box against pixelValue, which is also
 * stored on the result. Shared animations are attached last.
 */
package com.galvovex.cebx.internal.domain.plugin.panim;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

public class PanImageParser extends PluginParser<PanImage> {

    private static final PanImageParser INSTANCE = new PanImageParser();

    public static PanImageParser getInstance() {
        return INSTANCE;
    }

    @Override
    public PanImage parseDocument(Map<String, Object> jsonDocument) throws Exception {

        PanImage pi = new PanImage();
        pi.setId(TypeConverter.parseInt(jsonDocument.get("ID")));
        pi.setBoundBox(TypeConverter.parseBox(jsonDocument.get("Bound_Box"), pixelValue));
        pi.setmPixelValue(pixelValue);
        pi.setLogoLoc(TypeConverter.parseFilePath(jsonDocument.get("Logo_Loc"), journalDataPath));
        pi.setLogoPos(TypeConverter.parseString(jsonDocument.get("Logo_Pos"), "CENTER"));
        pi.setImagePath(TypeConverter.parseFilePath(jsonDocument.get("Image_Path"), journalDataPath));
        pi.setAnimationSpeed(TypeConverter.parseString(jsonDocument.get("Animation_Speed"),
                "NORMAL"));
        pi.setImageWidth(TypeConverter.parseInt(jsonDocument.get("Image_Width")));
        pi.setImageHeight(TypeConverter.parseInt(jsonDocument.get("Image_Height")));
        pi.setTouchToScale(TypeConverter.parseBoolean(jsonDocument.get("Touch_To_Scale"), true));
        pi.setShowScroll(TypeConverter.parseBoolean(jsonDocument.get("Show_Scroll"), true));

        pi.setNeedAutoScroll(TypeConverter.parseBoolean(jsonDocument.get("Need_Auto_Scroll"), false));
        pi.setAutoScrollLoop(TypeConverter.parseBoolean(jsonDocument.get("Auto_Scroll_Loop"), false));
        pi.setAutoScrollSpeed(TypeConverter.parseString(jsonDocument.get("Auto_Scroll_Speed"),
                "NORMAL"));
        // The flag is written only when the key exists, so an absent key keeps the field's false.
        if (jsonDocument.get("Use_As_Printed_Page") != null) {
            pi.setPrinted(TypeConverter.parseBoolean(jsonDocument.get("Use_As_Printed_Page"), false));
        }
        if (jsonDocument.get("Begin_View_Frame") != null) {
            // Keeps the text between the first opening and the first closing bracket and splits it
            // on single spaces, so "[10 20 300 400]" yields the four floats 10, 20, 300 and 400. A
            // missing closing bracket makes substring throw, and doubled spaces give an empty
            // token that Float.parseFloat rejects; either exception propagates out of
            // parseDocument.
            String str = jsonDocument.get("Begin_View_Frame").toString();
            str = str.substring(str.indexOf("[") + 1, str.indexOf("]"));
            String[] beginViewFrame = str.split(" ");
            float[] begin = new float[beginViewFrame.length];
            for (int i = 0; i < begin.length; i++) {
                begin[i] = Float.parseFloat(beginViewFrame[i]);
            }
            pi.setBeginViewFrameOffset(begin);
        }
        if (jsonDocument.get("End_View_Frame") != null) {
            // Uses the same bracket and space parsing as the begin frame, giving the end offsets.
            String str = jsonDocument.get("End_View_Frame").toString();
            str = str.substring(str.indexOf("[") + 1, str.indexOf("]"));
            String[] endViewFrame = str.split(" ");
            float[] end = new float[endViewFrame.length];
            for (int i = 0; i < end.length; i++) {
                end[i] = Float.parseFloat(endViewFrame[i]);
            }
            pi.setEndViewFrameOffset(end);
        }

        setAnimations(pi, jsonDocument);
        return pi;
    }
}
