/*
 * Turns a property map into an IconAnnotation in three stages: the header fields, the ICO_Array
 * icon boxes, then the nested Multi_Status_Info states, each holding an Object_Array of popup
 * items. Boxes are scaled with the inherited pixelValue and paths resolved against
 * journalDataPath. An annotation with no icon boxes yields null and reads nothing further, and the
 * first box doubles as the annotation's bound box.
 */
package com.galvovex.cebx.internal.domain.plugin.popup;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.ArrayList;
import java.util.Map;

public class IconAnnotationParser extends PluginParser<IconAnnotation> {
    private static final IconAnnotationParser INSTANCE = new IconAnnotationParser();

    public static IconAnnotationParser getInstance() {
        return INSTANCE;
    }

    /**
     * The unchecked casts below assume the nested values are already Map and ArrayList instances;
     * any other type throws a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public IconAnnotation parseDocument(Map<String, Object> properties) throws Exception {
        IconAnnotation iconAnnotation = new IconAnnotation();

        iconAnnotation.setId(TypeConverter.parseInt(properties.get("ID")));
        iconAnnotation.setIcoFlash(TypeConverter.parseBoolean(properties.get("ICO_Flash"), false));
        // ICO_Num is stored as given and is never compared with the number of ICO_Array entries
        // actually read.
        iconAnnotation.setIcoNum(TypeConverter.parseInt(properties.get("ICO_Num")));

        ArrayList<IconBox> iconBoxs = new ArrayList<IconBox>();
        /* 解析ICO_Array字段 */
        ArrayList<Map<String, Object>> icoBoxArray = TypeConverter.parseArrayList(properties.get("ICO_Array"));
        for (Map<String, Object> icoBoxMap : icoBoxArray) {
            IconBox iconBox = new IconBox();
            iconBox.setBox(TypeConverter.parseBox(icoBoxMap.get("ICO_Box"), pixelValue));
            iconBox.setWidth(TypeConverter.parseInt(icoBoxMap.get("ICO_Width")));
            iconBox.setHeight(TypeConverter.parseInt(icoBoxMap.get("ICO_Height")));

            iconBox.setIconPath(TypeConverter.parseFilePath(icoBoxMap.get("ICO_Path"), journalDataPath));
            iconBox.setHightlightIconPath(TypeConverter.parseFilePath(icoBoxMap.get("Highlight_ICO_Path"),
                    journalDataPath));

            iconBox.setIcoAction(TypeConverter.parseString(icoBoxMap.get("ICO_Action")));
            // Passes 0 as the default argument for Action_Pos_Index.
            iconBox.setActionPosIndex(TypeConverter.parseInt(icoBoxMap.get("Action_Pos_Index"), 0));

            iconBoxs.add(iconBox);
        }
        // With zero boxes the method returns null before setAnimations or Multi_Status_Info is
        // reached, so callers must handle null; otherwise ICO_Array[0]'s ICO_Box becomes the whole
        // annotation's bound box.
        if (iconBoxs.size() > 0) {
            iconAnnotation.setIconBoxs(iconBoxs);
            iconAnnotation.setBoundBox(iconBoxs.get(0).getBox());
        } else {
            return null;
        }

        setAnimations(iconAnnotation, properties);

        /* 解析Multi_Status_Info字段 */
        Map<String, Object> multiStatusInfoMap = (Map<String, Object>) properties.get("Multi_Status_Info");
        // Multi_Status_Info and its Status_Array and Object_Array lists are read without null
        // checks, so each must be present once any icon box exists.
        MultiStatusInfo multiStatusInfo = new MultiStatusInfo();
        // These defaults match the field comments in MultiStatusInfo: mutex true, closing by
        // button false and showing the first state false.
        multiStatusInfo.setMutex(TypeConverter.parseBoolean(multiStatusInfoMap.get("Is_Mutex"), true));
        multiStatusInfo.setCloseByButton(TypeConverter.parseBoolean(multiStatusInfoMap.get("Close_By_Button"), false));
        multiStatusInfo.setShowFirstStatus(TypeConverter.parseBoolean(multiStatusInfoMap.get("Show_First_Status"), false));
        // Status_Num is copied as declared, while the loop below counts states from Status_Array,
        // e.g. Status_Num 3 with two array entries yields two PopupObjects.
        multiStatusInfo.setStatusNum(TypeConverter.parseInt(multiStatusInfoMap.get("Status_Num")));

        /* 解析Status_Array数组 */
        ArrayList<PopupObjects> popupObjects = new ArrayList<PopupObjects>();
        ArrayList<Map<String, Object>> popupObjectsArray = (ArrayList<Map<String, Object>>) multiStatusInfoMap.get("Status_Array");
        int popupObjectsSize = popupObjectsArray.size();
        for (int i = 0;i < popupObjectsSize; i++) {
            Map<String, Object> popupObjectsMap = popupObjectsArray.get(i);
            PopupObjects popupObject = new PopupObjects();
            // Object_Num is likewise stored as given, while the items come from Object_Array's
            // real length.
            popupObject.setObjectNum(TypeConverter.parseInt(popupObjectsMap.get("Object_Num")));

            /* 解析Object_Array数组 */
            ArrayList<PopupItems> popupItems = new ArrayList<PopupItems>();
            ArrayList<Map<String, Object>> popupItemsArray = (ArrayList<Map<String, Object>>) popupObjectsMap.get("Object_Array");
            int popupItemsSize = popupItemsArray.size();
            for (int j = 0; j < popupItemsSize;j++) {
                Map<String, Object> popupItemsMap = popupItemsArray.get(j);
                PopupItems popupItem = new PopupItems();
                popupItem.setObjectType(TypeConverter.parseString(popupItemsMap.get("Object_Type")));
                popupItem.setAllowType(TypeConverter.parseBoolean(popupItemsMap.get("Allow_Tap"), false));
                popupItem.setViewType(TypeConverter.parseInt(popupItemsMap.get("View_Type"), 0));

                // Only tappable items read ICO_Path into lyricsPath; for the rest it stays null.
                if (popupItem.isAllowType()) {
                    popupItem.setLyricsPath(TypeConverter.parseFilePath(popupItemsMap.get("ICO_Path"), journalDataPath));
                }
                popupItem.setObjectPath(TypeConverter.parseFilePath(popupItemsMap.get("Object_Path"), journalDataPath));
                popupItem.setObjectBox(TypeConverter.parseBox(popupItemsMap.get("Object_Box"), pixelValue));
                popupItems.add(popupItem);
            }
            popupObject.setPopupItems(popupItems);
            popupObjects.add(popupObject);
        }
        // The states are attached only after every nested item is built, so an exception partway
        // leaves the method without returning an annotation.
        multiStatusInfo.setPopupObjects(popupObjects);
        iconAnnotation.setMuliStatusInfo(multiStatusInfo);

        return iconAnnotation;
    }

}
