/*
 * Compact description of a GIF image: its drawable, active state, size, source region and a
 * close-delay mode.
 */
package com.syteria.reader.domain.document;

import android.graphics.Rect;

import pl.droidsonroids.gif.GifDrawable;

/**
 * gif图片　的实体对象
 * 主要封装传递　精简信息
 */
public interface GifImage {

    GifDrawable getGifDrawable();

    //是否处于活动状态
    boolean isActive();

    int getWidth();

    int getHeight();

    Rect getSourceRegion();

    /**
     * -1表示gif不应该关闭，否则返回空闲时的延时关闭所需要的时间
     */
    int getGifModel();

}
