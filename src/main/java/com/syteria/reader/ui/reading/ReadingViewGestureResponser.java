/*
 * Groups shared int constants: two animation style codes, four reading-view animation codes (none,
 * slide out, fade out, translation) and a common duration value of 300.
 */
package com.syteria.reader.ui.reading;

public class ReadingViewGestureResponser {

    public static final int ANIMATE_BOOKMARK_STYLE = 1; //书签样式动画
    public static final int ANIMATE_BOOKNAVIGATE_STYLE = 2; //跳转 页面切换

    public static final int READINGVIEW_ANIMATE_NO = 0;        //没有动画
    public static final int READINGVIEW_ANIMATE_SLIDE_OUT = 1; //滑走
    public static final int READINGVIEW_ANIMATE_FADE_OUT = 2;  //淡出
    public static final int READINGVIEW_ANIMATE_TRANSLATION = 3;  //平移

    public static final int ANIM_DURATION = 300 ;
}
