/*
 * Keeps a bitmap and a top-left offset set from outside and paints the bitmap there on each draw;
 * setBitmapShow only stores them, so the caller must invalidate to repaint.
 */
package com.galvovex.dps.view.plugins.slideline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** Draws the slider icon at the position the slide-line view gives it. */
public class IconView extends View {
	private Bitmap mBitmap;
	private int mLeft;
	private int mTop;

	public IconView(Context context) {
		super(context);
	}

	public void setBitmapShow(Bitmap bitmap, int left, int top) {
		mBitmap = bitmap;
		mLeft = left;
		mTop = top;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A recycled bitmap would throw when drawn, so it is skipped, as is no bitmap.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, mLeft, mTop, null);
		}
	}
}
