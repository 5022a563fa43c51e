/*
 * Turns one plugin property map into a Map plugin: id, bound box scaled by pixelValue, map type,
 * annotation text and image path, center coordinates and region size, then the shared animations.
 */
package com.galvovex.cebx.internal.domain.plugin.map;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

public class MapParser extends PluginParser<Map> {

    private static final MapParser INSTANCE = new MapParser();

    public static MapParser getInstance() {
        return INSTANCE;
    }

    /**
     * Map here is the plugin class from this package, so the property map parameter has to name
     * java.util.Map in full.
     */
    @Override
    public Map parseDocument(java.util.Map<String, Object> jsonDocument) throws Exception {

        Map map = new Map();
        map.setId(TypeConverter.parseInt(jsonDocument.get("ID")));
        map.setBoundBox(TypeConverter.parseBox(jsonDocument.get("Bound_Box"),pixelValue));
        // These string, double and path conversions are called with no fallback argument.
        map.setMapType(TypeConverter.parseString(jsonDocument.get("Map_Type")));
        map.setAnnotationText(TypeConverter.parseString(jsonDocument.get("Annotation_Text")));
        map.setAnnotationImage(TypeConverter.parseFilePath(jsonDocument.get("Annotation_Image"), journalDataPath));
        map.setCenterLatitude(TypeConverter.parseDouble(jsonDocument.get("Center_Latitude")));
        map.setCenterLongitude(TypeConverter.parseDouble(jsonDocument.get("Center_Longitude")));
        map.setRegionSizeInKM(TypeConverter.parseDouble(jsonDocument.get("Region_Size_In_KM")));
        setAnimations(map, jsonDocument);
        return map;

    }
}
