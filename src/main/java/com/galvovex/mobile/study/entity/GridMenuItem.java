/*
 * Plain grid menu cell data: icon id, title, operator id and visibility flag. The two-argument
 * constructor sets only the icon and title.
 */
package com.galvovex.mobile.study.entity;

public class GridMenuItem {

    public int operatorId;      // id
    public String title;
    public int imageId;         // 图标id
    public boolean visiable;    // 显示控制

    public GridMenuItem(){ }

    public GridMenuItem(int imageId, String title) {
        this.imageId = imageId;
        this.title = title;
    }
}
