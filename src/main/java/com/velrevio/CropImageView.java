package com.velrevio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a captured picture over the whole view with a crop frame of the given size, which a
 * touch moves.
 */
public class CropImageView extends View {
	private Drawable mDrawable;
	private final Rect mCrop = new Rect();
	private final Paint mPaint = new Paint();

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		mPaint.setColor(Color.RED);
	}

	/** The picture to crop and the size of the crop frame, first placed at the top left. */
	public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
		mDrawable = drawable;
		mCrop.set(0, 0, cropWidth, cropHeight);
		invalidate();
	}

	public Rect getCropRect() {
		return new Rect(mCrop);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawable == null) {
			return;
		}
		mDrawable.setBounds(0, 0, getWidth(), getHeight());
		mDrawable.draw(canvas);
		canvas.drawRect(mCrop, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mCrop.offsetTo((int) event.getX() - mCrop.width() / 2, (int) event.getY() - mCrop.height() / 2);
		invalidate();
		return true;
	}
}
