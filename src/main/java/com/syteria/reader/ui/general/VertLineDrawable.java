/*
 * Draws a vertical line from the top to the bottom of its bounds through their horizontal centre,
 * with one Paint whose colour and stroke width are set from outside.
 */
package com.syteria.reader.ui.general;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A one-pixel vertical line of a colour, centred in its bounds (a divider).
 */
public class VertLineDrawable extends Drawable {
	private final Paint mPaint = new Paint();

	public VertLineDrawable(int color) {
		mPaint.setColor(color);
		// Defaults to one pixel until setWidth is called.
		mPaint.setStrokeWidth(1);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// A float centre, so bounds from 0 to 5 put the line at 2.5.
		float x = b.exactCenterX();
		canvas.drawLine(x, b.top, x, b.bottom, mPaint);
	}

	/** The line's thickness, in pixels. */
	public void setWidth(int width) {
		mPaint.setStrokeWidth(width);
		invalidateSelf();
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		invalidateSelf();
	}

	@Override
	public int getIntrinsicWidth() {
		// The stroke width, truncated to an int and at least 1, so a stroke of 0 still reports 1.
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
