/*
 * getFrame works out the clear square from the view's current size on every call. onDraw paints
 * four translucent bands around that square and then a green border on it. drawViewfinder only
 * schedules a redraw.
 */
package com.galvovex.dps.base.code.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lays a dark mask over the camera preview with a clear square in the middle where the code is
 * to be held.
 */
public final class ViewfinderView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Rect getFrame() {
		// Multiplying before dividing keeps precision: a 1080x1920 view gives side 675, left 202
		// and top 622.
		int side = Math.min(getWidth(), getHeight()) * 5 / 8;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = getFrame();
		int width = getWidth();
		int height = getHeight();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x60000000);
		// The four bands tile everything outside the frame without overlapping, so the mask is
		// equally dark everywhere.
		canvas.drawRect(0, 0, width, frame.top, mPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
		canvas.drawRect(0, frame.bottom, width, height, mPaint);
		// The shared paint is switched to a 4-pixel stroke only after the fills, so this order
		// must hold.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
		mPaint.setColor(Color.GREEN);
		canvas.drawRect(frame, mPaint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
