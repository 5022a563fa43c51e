/*
 * Image view that slides in and out on the side of its parent's horizontal centre where it sits,
 * and grows while a tracked point lies over it. A caller feeds points to pointHit, which records
 * the hit state and starts the scale animation; notifyToolViewHit then forwards the caller's data
 * and two actions to the listener only if the last point was a hit, and always resets the flag.
 * show and hide read the parent's bounds, so the view must already have a parent when they are
 * called.
 */
package com.syteria.reader.ui.general.expandable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.syteria.reader.ReaderEnv;
import com.syteria.reader.common.AnimationHelper;
import com.syteria.util.PublicFunc;

/**
 * 工具视图控件。是一个图像视图，根据所在位置从左侧或右侧滑入滑出显示。
 */
public class ToolView extends ImageView {
    /**
     * Fixed at construction: 1.5 when ReaderEnv reports forHd, otherwise 1.1; used as the enlarged
     * scale in both hit animations.
     */
    private final float mScale; // 被点中时的放大比例
    private ToolViewHitListener mListener; // ToolView点击监听者
    /**
     * Changes only through setHit, hide and notifyToolViewHit, so a stale hit is cleared either by
     * hiding or by delivering it.
     */
    private boolean mHit = false; // ToolView是否被点中

    /**
     * 构造了一个嵌入了图像的ToolView。并设置图像为不可被聚焦，中心适应可显示部分，及背景为蓝色。
     * 
     * @param context 上下文参数
     */
    public ToolView(Context context) {
        super(context);
        setFocusable(false);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setBackgroundColor(Color.BLUE);
        mScale = ReaderEnv.get().forHd() ? 1.5f : 1.1f;
    }

    /**
     * 设置监听者
     * 
     * @param listener 监听者
     */
    public void setHitListener(ToolViewHitListener listener) {
        mListener = listener;
    }

    /**
     * 显示图像并设置为未选中
     */
    public void show() {
        setSelected(false);
        setVisibility(VISIBLE);
        animateView(true);
    }

    /**
     * 隐藏图像并重新设置ToolView的点中属性
     */
    public void hide() {
        setVisibility(INVISIBLE);
        animateView(false);
        mHit = false;
    }

    /**
     * 将一个点作为参数，判断该点是否落在视图中
     * 
     * @param point 布点参数
     * @return true如果参数点中或者点在控件中否则false
     */
    public boolean pointHit(Point point) {
        Rect toolRect = PublicFunc.getViewRectOnScreen(this);
        // Widens the rectangle by 20 on each side so near misses count; a 40x40 rect at (100,100)
        // becomes 80..160 on each axis, and contains accepts points from 80 up to but not
        // including 160.
        toolRect.set(toolRect.left - 20, toolRect.top - 20, toolRect.right + 20, toolRect.bottom + 20);
        if (toolRect.contains(point.x, point.y)) {
            setHit(true);
            return true;
        } else {
            setHit(false);
            return false;
        }
    }

    /**
     * 处理ToolView被点中的情况，并重置相关变量属性
     * 
     * @param data 传递给监听者的数据
     * @param selectedAction 实现了Runnable接口的事件响应函数
     * @param cancelAction 实现了Runnable接口的事件响应函数
     */
    public void notifyToolViewHit(Object data, Runnable selectedAction, Runnable cancelAction) {
        // The flag is reset even when no listener is set, so each hit is forwarded at most once,
        // and nothing is forwarded without a prior hit from pointHit.
        if (mListener != null && mHit) {
            mListener.onToolViewHit(data, selectedAction, cancelAction);
        }
        mHit = false;
    }

    /**
     * 设定ToolView是否被点中的属性并执行缩放动画
     * 
     * @param hit true为被点中
     */
    private void setHit(boolean hit) {
        // Only a change of state animates, so repeated pointHit calls while the point stays inside
        // do not restart the scale-up.
        if (hit != mHit) {
            mHit = hit;
            if (mHit) {
                setSelected(true);
                AnimationHelper.scaleView(this, 1.0f, mScale, 1.0f, mScale, 100, true, null);
            } else {
                setSelected(false);
                AnimationHelper.scaleView(this, mScale, 1.0f, mScale, 1.0f, 100, true, null);
            }
        }
    }

    /**
     * 根据ToolView在父视图中的位置，执行其显示或隐藏的平移动画
     * 
     * @param show true如果显示ToolView，否则false
     */
    private void animateView(boolean show) {
        View parent = (View) getParent();
        int parentCenterX = (parent.getRight() + parent.getLeft()) / 2;
        int viewCenterX = (getRight() + getLeft()) / 2;
        // pos is -1 when the view's centre lies left of the parent's centre and 1 otherwise,
        // including equal centres; it signs the width-long x offset passed as the start when
        // showing and the end when hiding.
        int pos = 0;
        // 判断在父视图中的位置
        if (viewCenterX < parentCenterX)
            pos = -1;
        else
            pos = 1;
        // 执行显示或者隐藏的动画
        if (show)
            PublicFunc.animateView(this, pos * getWidth(), 0.0f, 0.0f, 0.0f, 300, false, null);
        else {
            PublicFunc.animateView(this, 0.0f, pos * getWidth(), 0.0f, 0.0f, 300, false, null);
        }
    }

    /**
     * 一个定制的接口，当ToolView控件被点中后将会传递参数并运行对应的runnable对象
     */
    public interface ToolViewHitListener {
        /**
         * Receives the data and both actions unchanged from notifyToolViewHit; whether either
         * action runs is up to the implementation.
         */
        public void onToolViewHit(Object data, Runnable selectedAction, Runnable cancelAction);
    }
}
