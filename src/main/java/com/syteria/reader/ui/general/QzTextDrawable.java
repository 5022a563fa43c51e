/*
 * Lays out a string with StaticLayout at the narrower of its natural width and the maximum width,
 * and caches the layout until the text, size or maximum width changes. The intrinsic size is the
 * layout's size, and draw paints it from the top-left of the bounds. An empty string measures 0 by
 * 0 and draws nothing.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.syteria.reader.ReaderEnv;

/**
 * Text drawn as a drawable, wrapped at a maximum width; its intrinsic size is that of the text.
 */
public class QzTextDrawable extends Drawable {
	private final Context mContext;
	private final TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private String mText = "";
	/**
	 * Integer.MAX_VALUE means no wrapping: the layout takes the text's own desired width.
	 */
	private int mMaxWidth = Integer.MAX_VALUE;
	private StaticLayout mLayout = null;

	public QzTextDrawable(Context context) {
		mContext = context;
		if (ReaderEnv.get() != null) {
			mPaint.setTypeface(ReaderEnv.get().getAppZhFontFace());
		}
	}

	private StaticLayout layout() {
		if (mLayout == null) {
			// A desired width of 150.3 with a maximum of 100 gives 100 and the text wraps; with a
			// maximum of 400 it gives ceil(150.3) = 151; the width is kept at least 1.
			int width = (int) Math.ceil(Math.min(mMaxWidth, Layout.getDesiredWidth(mText, mPaint)));
			mLayout = StaticLayout.Builder.obtain(mText, 0, mText.length(), mPaint, Math.max(width, 1)).build();
		}
		return mLayout;
	}

	public void setText(String text) {
		mText = text == null ? "" : text;
		mLayout = null;
		invalidateSelf();
	}

	/**
	 * A colour change does not alter measurements, so the cached layout is kept.
	 */
	public void setTextColor(int color) {
		mPaint.setColor(color);
		invalidateSelf();
	}

	/** The size in sp. */
	public void setTextSize(float sp) {
		// Converted from sp to pixels with the display metrics; the new size changes measurements,
		// so the layout is dropped.
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, mContext.getResources().getDisplayMetrics()));
		mLayout = null;
		invalidateSelf();
	}

	public void setMaxWidth(int width) {
		mMaxWidth = width;
		mLayout = null;
		invalidateSelf();
	}

	@Override
	public int getIntrinsicWidth() {
		return mText.length() == 0 ? 0 : layout().getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mText.length() == 0 ? 0 : layout().getHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		if (mText.length() == 0) {
			return;
		}
		Rect b = getBounds();
		canvas.save();
		// The layout draws from 0,0, so the canvas is moved to the bounds' corner; the text is
		// neither scaled nor clipped to the bounds.
		canvas.translate(b.left, b.top);
		layout().draw(canvas);
		canvas.restore();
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
		// Text covers only part of its box, so the rest shows through.
		return PixelFormat.TRANSLUCENT;
	}
}
