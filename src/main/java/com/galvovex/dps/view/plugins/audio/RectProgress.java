/*
 * Draws audio progress as a rounded rectangle in the given colour, filling from the bottom up over
 * a drawable background. setProgress and reset store the fraction and call postInvalidate, so
 * onDraw picks it up.
 */
package com.galvovex.dps.view.plugins.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;

/**
 * 音频进度条
 **/

public class RectProgress extends AbsProgress {
	private Paint paint = new Paint();
	private float progress = 0;

	public RectProgress(Context context, int color) {
		super(context);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		this.setBackgroundResource(R.drawable.rectprogress_shape);
	}

	public void reset() {
		progress = 0;
		this.postInvalidate();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		this.postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		LogTag.i("yoog", "****************progress=" + progress);
		// The top edge is (1 - progress) × height, so at 0.25 in a 200 px view the fill spans y
		// 150 to 200.
		canvas.drawRoundRect(new RectF(0, (1 - progress) * getHeight(),
				getWidth(), getHeight()), 4, 4, paint);
		super.onDraw(canvas);
	}
}
