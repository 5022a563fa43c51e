package com.galvovex.dps.view.plugins.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * @ClassName: AbsProgress 
 * @Description: 音频播放的进度条
 */
public abstract class AbsProgress extends FrameLayout {
	
	/**
	 * Subclasses draw the audio playback position; callers drive it only through setProgress and
	 * reset.
	 */
	public AbsProgress(Context context) {
		super(context);
	}

	public AbsProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Sets the current progress to the specified value.
	 */
	public abstract void setProgress(float progress);
	/**
	 * @Title: reset 
	 * @Description: 恢复进度球初始位置
	 */
	public abstract void reset();
	
	
}
