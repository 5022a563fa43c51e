package com.galvovex.dps.view.eduactionrecord.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 记录列表中同步进度的横条，进度为 0 到 100。
 */
public class HorizontalProgressBarView extends View {

	private final Paint mBgPaint = new Paint();
	private final Paint mPaint = new Paint();
	private int mProgress;

	public HorizontalProgressBarView(Context context) {
		this(context, null);
	}

	public HorizontalProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBgPaint.setColor(Color.LTGRAY);
		mPaint.setColor(Color.rgb(0x2e, 0x8b, 0x57));
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mBgPaint);
		canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
	}
}
