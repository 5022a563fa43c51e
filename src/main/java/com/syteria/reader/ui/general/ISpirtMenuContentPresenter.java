package com.syteria.reader.ui.general;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 抽象出模拟实体的菜单界面
 *
 */
public interface ISpirtMenuContentPresenter extends ISpirtContentPresenter {
    /**
     * 创建菜单项
     *
     * @param itemLabel     按钮标签
     * @param itemTextColor 按钮文字颜色
     */
    View createMenuItems(String itemLabel, int itemTextColor);

    /**
     * @param itemName         按钮标签
     * @param itemNameTextSize 按钮文字大小
     * @param itemTextColor    按钮文字颜色
     */
    View createMenuItems(String itemName, String itemNameTextSize, int itemTextColor);

    /**
     * Container for views other than the menu items.
     */
    ViewGroup getExtraViewGroup();


    /**
     * Layout that holds the menu items.
     */
    LinearLayout getItemsLayout();

}
