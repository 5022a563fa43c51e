/*
 * Builds a Panorama from a map of parsed document properties, reading each known key through
 * TypeConverter and storing the result on a new object. Box values are scaled with pixelValue and
 * file references are resolved against journalDataPath, fields this class uses but does not
 * declare, so they come from the PluginParser base. The image list is flattened into a
 * direction-to-location map, and animations are attached last.
 */
package com.galvovex.cebx.internal.domain.plugin.panor;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PanoramaParser extends PluginParser<Panorama> {
    /**
     * One shared parser is created eagerly when the class loads and handed out by getInstance.
     */
    private static PanoramaParser INSTANCE = new PanoramaParser();
    
    public static PanoramaParser getInstance() {
        return INSTANCE;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Panorama parseDocument(Map<String, Object> properties) throws Exception {
        Panorama panor = new Panorama();
        
        panor.setId(TypeConverter.parseInt(properties.get("ID")));
        panor.setBoundBox(TypeConverter.parseBox(properties.get("Bound_Box"), pixelValue));
        
        // Border and Logo_Pos pass "NONE" and "CENTER" as TypeConverter's default arguments.
        panor.setBorder(TypeConverter.parseString(properties.get("Border"), "NONE"));
        panor.setLogoLoc(TypeConverter.parseFilePath(properties.get("Logo_Loc"), journalDataPath));
        panor.setLogoPos(TypeConverter.parseString(properties.get("Logo_Pos"), "CENTER"));
        
        panor.setImageWidth(TypeConverter.parseInt(properties.get("Image_Width")));
        panor.setImageHeight(TypeConverter.parseInt(properties.get("Image_Height")));
        
        // Each limit passes the value a fresh Panorama already holds as TypeConverter's default
        // argument.
        panor.setTopLimit(TypeConverter.parseInt(properties.get("Top_Limit"), panor.getTopLimit()));
        panor.setBottomLimit(TypeConverter.parseInt(properties.get("Bottom_Limit"), panor.getBottomLimit()));
        panor.setLeftLimit(TypeConverter.parseInt(properties.get("Left_Limit"), panor.getLeftLimit()));
        panor.setRightLimit(TypeConverter.parseInt(properties.get("Right_Limit"), panor.getRightLimit()));
        
        panor.setPosterLoc(TypeConverter.parseFilePath(properties.get("Poster_Loc"), journalDataPath));
        
        ArrayList<Map<String, Object>> imageList = TypeConverter.parseArrayList(properties.get("Image_List"));
        HashMap<String, String> images = new HashMap<String, String>();
        // Entries are keyed by Image_Direction in a HashMap, so two entries with the same
        // direction keep only the later location, and the list order is not kept.
        for (Map<String, Object> image : imageList) {
            String imageDirection = TypeConverter.parseString(image.get("Image_Direction"));
            String imageLoc = TypeConverter.parseFilePath(image.get("Image_Loc"), journalDataPath);
            images.put(imageDirection, imageLoc);
        }
        panor.setImages(images);
        
        setAnimations(panor, properties);
        
        return panor;
    }

}
