/*
 * Subclass of the platform VideoView that only passes its two constructors through and adds no
 * behaviour.
 */
package com.galvovex.mobile.study.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 课程视频播放控件
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
