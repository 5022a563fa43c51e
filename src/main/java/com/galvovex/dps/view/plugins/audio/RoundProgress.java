/*
 * Draws audio progress as a filled pie wedge in the given colour, growing clockwise from the top.
 * setRect must be called before the first draw because onDraw uses the rect it builds; setProgress
 * and reset only store the fraction and request a redraw.
 */
package com.galvovex.dps.view.plugins.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.galvovex.dps.utils.LogTag;

/**
 * 圆形音频进度条
 */
public class RoundProgress extends AbsProgress {
	private static final String TAG = "CircleProcess";
	private static final boolean DEBUG = true;
	private Paint paint = new Paint();
	private float progress = 0;
	private RectF roundRect;
	/**
	 * An angle of 270 degrees is the 12 o'clock position on an Android canvas.
	 */
	private float startAngle = 270f;
	private float sweepAngle = 0;

	public RoundProgress(Context context, int color) {
		super(context);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	public void reset() {
		progress = 0;
		sweepAngle = 0;
		this.postInvalidate();
	}

	public void setProgress(float progress) {
		LogTag.i("yoog", "****************progress=" + progress);
		this.progress = progress;
		this.postInvalidate();
	}

	public void setRect(int width, int height) {
		roundRect = new RectF(0, 0, width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The sweep is derived from progress on each draw, so 0.25 gives a 90 degree quarter
		// wedge; passing useCenter as true makes it a pie rather than an arc.
		sweepAngle = 360 * progress;
		if (DEBUG)
			LogTag.i(TAG, "drawing sweepAngle is @" + sweepAngle);
		canvas.drawArc(roundRect, startAngle, sweepAngle, true, paint);
	}
}
