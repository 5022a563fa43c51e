/*
 * Holds one popup state: its declared Object_Num count and the list of popup items built from that
 * state's Object_Array, with the accessors placed before the fields.
 */
package com.galvovex.cebx.internal.domain.plugin.popup;

import java.util.ArrayList;

/**
 * 弹出框号
 *
 */
public class PopupObjects {
    public int getObjectNum() {
        return objectNum;
    }

    public void setObjectNum(int objectNum) {
        this.objectNum = objectNum;
    }

    public ArrayList<PopupItems> getPopupItems() {
        return popupItems;
    }

    public void setPopupItems(ArrayList<PopupItems> popupItems) {
        this.popupItems = popupItems;
    }

    /** (unsigned int) 	本对象中弹出框的数量*/
    private int objectNum;

    /** (array) 	弹出框列表 */
    private ArrayList<PopupItems> popupItems = new ArrayList<>();
}
