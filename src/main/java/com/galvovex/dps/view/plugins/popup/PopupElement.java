/*
 * Base for content shown inside a popup. The constructor copies the item's type and path from
 * PopupItems, and subclasses implement rendering, showing, hiding, resetting and teardown.
 */
package com.galvovex.dps.view.plugins.popup;

import android.content.Context;

import com.galvovex.cebx.internal.domain.plugin.popup.PopupItems;

/**
 * 弹窗基类
 * <p/>
 * 比如：图片、视频
 * 
 */
public abstract class PopupElement {
    /** 隶属于的上下文环境 */
    protected Context mContext;
    /**
     * 弹窗展示内容的类型
     * <p/>
     * 比如：图片、视频
     */
    protected String mElementType;
    /** 弹窗展示的路径 */
    protected String mElementPath;

    /**
     * Only the type and path are read here; subclasses read any other item fields, such as the
     * box, themselves.
     */
    public PopupElement(Context context, PopupItems popupItems) {
        mContext = context;
        mElementType = popupItems.getObjectType();
        mElementPath = popupItems.getObjectPath();
    }

    /**
     * 画图
     */
    public abstract void onRender();

    /**
     * 重置
     */
    public abstract void reset();

    public abstract void show();

    public abstract void dismiss();

    /**
     * 销毁时的释放
     */
    public abstract void destroy();

}
