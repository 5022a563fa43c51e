/*
 * Holds a parsed icon annotation plugin: the icon boxes to draw, whether they flash, the declared
 * icon count and the popup states the icons open. The parser fills it field by field, and the
 * plugin type code is fixed in the constructor.
 */
package com.galvovex.cebx.internal.domain.plugin.popup;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

import java.util.ArrayList;

/**
 * 图标标注
 *
 */
public class IconAnnotation extends AbsPlugin{

    /** (Bool) 	默认为 NO,图标是否闪动  */
    private boolean icoFlash;

    /** (unsigned int) 	定义图标参数的数量*/
    private int icoNum;

    /** (array) 	定义多个图标	 */
    private ArrayList<IconBox> iconBoxs = new ArrayList<>();
    
    private MultiStatusInfo muliStatusInfo;
    /**
     * Starts true and is changed only through setFirstVisible, which overrides the base plugin's
     * accessor.
     */
    private boolean isFirstVisible = true;

    public IconAnnotation() {
        /* 图标标注的插件类型 */
        super(10);
    }
    
    public boolean isIcoFlash() {
        return icoFlash;
    }

    public void setIcoFlash(boolean icoFlash) {
        this.icoFlash = icoFlash;
    }

    public int getIcoNum() {
        return icoNum;
    }

    public void setIcoNum(int icoNum) {
        this.icoNum = icoNum;
    }

    /**
     * Returns the stored list itself, so callers that add to it change this annotation.
     */
    public ArrayList<IconBox> getIconBoxs() {
        return iconBoxs;
    }

    public void setIconBoxs(ArrayList<IconBox> iconBoxs) {
        this.iconBoxs = iconBoxs;
    }

    public MultiStatusInfo getMuliStatusInfo() {
        return muliStatusInfo;
    }

    public void setMuliStatusInfo(MultiStatusInfo muliStatusInfo) {
        this.muliStatusInfo = muliStatusInfo;
    }

    @Override
    public boolean isFirstVisible() {
        return isFirstVisible;
    }

    @Override
    public void setFirstVisible(boolean isFirstVisible) {
        this.isFirstVisible = isFirstVisible;
    }
    
}
