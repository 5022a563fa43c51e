/*
 * Options for rendering flow text into a bitmap, including the text color, night-mode alpha and
 * whether to draw the background.
 */
package com.syteria.kernel;

import android.graphics.Bitmap;

public class QzFlowRenderOption {
	public int mWidth                = 0;
	public int mHeight               = 0;
	public Bitmap mBitmap                = null;
	public QzArgbColor mTextColor          = null; // 文本颜色。
	public boolean mOptimizeForNight     = false;
	public float mNightAlpha            = 1.0f;
	public boolean mRenderBackgroundColor = true;
}
