/*
 * Holder for one menu cell: its title and image views plus two ints, the icon resource id and the
 * operation id.
 */
package com.galvovex.mobile.study.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 首页菜单格子的视图与其操作 id
 */
public class MenuViewHolder {

    private TextView title;
    private ImageView image;
    private int iconId;
    /**
     * Stored and returned only; this class gives it no meaning.
     */
    private int operatorId;

    public TextView getTitle() { return title; }
    public void setTitle(TextView title) { this.title = title; }
    public ImageView getImage() { return image; }
    public void setImage(ImageView image) { this.image = image; }
    public int getIconId() { return iconId; }
    public void setIconId(int iconId) { this.iconId = iconId; }
    public int getOperatorId() { return operatorId; }
    public void setOperatorId(int operatorId) { this.operatorId = operatorId; }
}
