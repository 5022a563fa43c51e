/*
 * A Drawable that draws a single line of text inside its bounds at a set gravity, handing the
 * drawing to ReaderUi.drawTextLine with its own Paint. Callers style the text through getPaint,
 * and alpha and color filter changes go to that same Paint.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;

public class TextDrawable extends Drawable {
	private final Paint mPaint;
	private final Context mContext;
	private String mText;
	private int mGravity;

	public TextDrawable(Context context) {
		mPaint = new Paint();
		mText = "";
		mGravity = Gravity.LEFT | Gravity.TOP;
		mContext = context;
	}

	public void setText(String text) {
		mText = text;
		invalidateSelf();
	}

	/**
	 * Changes made through the returned Paint do not call invalidateSelf, unlike setText and
	 * setGravity.
	 */
	public Paint getPaint() {
		return mPaint;
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		// Null or empty text draws nothing; otherwise a new RectF is built from the current bounds
		// on each draw.
		if ( !TextUtils.isEmpty(mText) ) {
			ReaderUi.drawTextLine(canvas, mText, new RectF(getBounds()), mGravity, mPaint);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}
}
