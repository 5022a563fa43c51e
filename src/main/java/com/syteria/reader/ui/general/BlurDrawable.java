/*
 * Draws a wrapped drawable blurred. It renders the drawable into a bitmap a quarter of the bounds
 * in each dimension, blurs that bitmap with the given radius, and stretches it back over the
 * bounds with bitmap filtering. The bitmap is reused until the size changes or invalidateSelf
 * marks it stale. A radius of 0 or less draws the wrapped drawable unchanged.
 */
package com.syteria.reader.ui.general;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import com.syteria.core.ui.UiUtils;
import com.syteria.kernel.QzUtils;
import com.syteria.reader.common.bitmap.BitmapUtils;

/**
 * 模糊(blur)处理
 */
public class BlurDrawable extends InsetDrawable {

	// 缩小后的位图，模糊处理在其上进行
	private Bitmap mBitmap = null;
	// 位图内容是否仍然有效
	private boolean mBitmapValid = false;
	private int mRadius = 0;

	public BlurDrawable(Drawable drawable, int radius) {
		super(drawable, 0);
		mRadius = radius;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Bounds narrower or shorter than one pixel draw nothing at all.
		if (bounds.width() >= 1 && bounds.height() >= 1)
			if (mRadius > 0) {
				// Example: 400×300 bounds give a 100×75 bitmap, and at least 1 pixel is kept in
				// each direction for small bounds.
				int width = Math.max(1, bounds.width() / 4);
				int height = Math.max(1, bounds.height() / 4);
				if (mBitmap == null || mBitmap.getWidth() != width
						|| mBitmap.getHeight() != height) {
					recycleBitmap();
					mBitmap = BitmapUtils.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					mBitmapValid = false;
				}

				if (!mBitmapValid) {
					mBitmap.eraseColor(Color.TRANSPARENT);
					Canvas cacheCanvas = new Canvas(mBitmap);
					// Scaling and translating map the drawable's bounds onto the whole small
					// bitmap before the wrapped drawable draws into it.
					cacheCanvas.scale((float) width / (float) bounds.width(),
							(float) height / (float) bounds.height());
					cacheCanvas.translate(-bounds.left, -bounds.top);
					super.draw(cacheCanvas);
					QzUtils.blurBitmap(mBitmap, mRadius);
					mBitmapValid = true;
				}

				// The paint and rect come from shared pools and are returned right after drawing.
				Paint paint = UiUtils.tempPaints.acquire();
				Rect rect = UiUtils.tempRects.acquire();
				paint.setFilterBitmap(true);
				rect.set(0, 0, width, height);
				canvas.drawBitmap(mBitmap, rect, bounds, paint);
				UiUtils.tempPaints.release(paint);
				UiUtils.tempRects.release(rect);
			} else {
				super.draw(canvas);
			}
	}

	@Override
	public void invalidateSelf() {
		// Any redraw request from the wrapped drawable goes through here, so the blurred bitmap is
		// rebuilt on the next draw.
		mBitmapValid = false;
		super.invalidateSelf();
	}

	// ---------------------------------
	// private methods
	// ---------------------------------
	private void recycleBitmap() {
		if (mBitmap != null) {
			// Recycling frees the pixel memory at once; the field is cleared so draw allocates a
			// fresh bitmap.
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
