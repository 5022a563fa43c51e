package com.syteria.reader.ui.general;

import android.view.View;

/**
 * 定义抽象的模拟实体的内容布局类
 *
 */
public interface ISpirtContentPresenter {
    /**
     * 设置标题
     */
    void setTitle(String title);

    /**
     * @param listener 模拟实体显示的回调函数
     */
    void onShowSpirt(Runnable listener);

    /**
     * @param listener 模拟实体隐藏的回调函数
     */
    void onHideSpirt(Runnable listener);

    /**
     * Returns the view holding this presenter's content.
     */
    View getContentView();
}
