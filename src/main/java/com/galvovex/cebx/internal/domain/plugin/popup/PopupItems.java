/*
 * Describes one popup entry: its type, content path, on-page box, display mode and, when taps are
 * allowed, a second path read from the item's ICO_Path key.
 */
package com.galvovex.cebx.internal.domain.plugin.popup;

import com.galvovex.cebx.internal.domain.plugin.Box;

/**
 * 弹出框
 *
 */
public class PopupItems {
    /** (string) 	弹出对象的类型	 */
    private String objectType;
    /** (路径) 	弹出对象的路径 */
    private String objectPath;
    /** (方块) 	弹出对象的区域 */
    private Box objectBox;
    /** 是否允许点击 (Allow_Tap)，为是时读取 lyricsPath */
    private boolean allowType;
    
    /**
     * Filled by the parser only when allowType is true, so it is null for items that do not allow
     * taps.
     */
    private String lyricsPath;
    /** 显示方式 **/
    private int viewType;


    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getObjectPath() {
        return objectPath;
    }

    public void setObjectPath(String objectPath) {
        this.objectPath = objectPath;
    }

    public Box getObjectBox() {
        return objectBox;
    }

    public void setObjectBox(Box objectBox) {
        this.objectBox = objectBox;
    }

    /**
     * Returns the Allow_Tap flag, which decides whether the parser sets lyricsPath.
     */
    public boolean isAllowType() {
        return allowType;
    }

    public void setAllowType(boolean allowType) {
        this.allowType = allowType;
    }

    /**
     * The parser passes 0 as the default for View_Type.
     */
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getLyricsPath() {
        return lyricsPath;
    }

    public void setLyricsPath(String lyricsPath) {
        this.lyricsPath = lyricsPath;
    }

    
}
