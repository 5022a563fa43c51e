/*
 * Draws a horizontal line across its bounds at their vertical centre, with a settable colour,
 * alpha, filter and thickness.
 */
package com.syteria.reader.ui.general;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A one-pixel horizontal line of a colour, centred in its bounds (a divider).
 */
public class HorzLineDrawable extends Drawable {
	private final Paint mPaint = new Paint();

	public HorzLineDrawable(int color) {
		mPaint.setColor(color);
		mPaint.setStrokeWidth(1);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float y = b.exactCenterY();
		// The stroke is centred on y, so a thickness of 3 in bounds from 0 to 10 covers about 3.5
		// to 6.5.
		canvas.drawLine(b.left, y, b.right, y, mPaint);
	}

	/** The line's thickness, in pixels. */
	public void setHeight(int height) {
		mPaint.setStrokeWidth(height);
		invalidateSelf();
	}

	@Override
	public int getIntrinsicHeight() {
		// A thickness below 1, such as stroke width 0, still reports 1 pixel, so layouts keep room
		// for the line.
		return (int) Math.max(1, mPaint.getStrokeWidth());
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
