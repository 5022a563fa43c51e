/*
 * Draws a circular progress badge: a filled disc, an arc sweeping clockwise from the top in
 * proportion to mRate, and at the centre either the rounded percentage or a pause icon. Callers
 * set the progress through setRate and the look through the other setters. draw paints only while
 * the rate is at least 0 and below 1. One shared Paint has its colour, style and stroke switched
 * for each layer.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.syteria.core.ui.UiUtils;
import com.syteria.reader.ReaderEnv;
import com.syteria.readercore.R;

public class ScheduleDrawable extends Drawable
{
	private final Paint mPaint;
	private int mScheduleTextColor;
	private final Typeface mNumTypeface;

	/**
	 * Starts at -1, outside the drawable range, so nothing is painted until setRate is called.
	 */
	private float mRate = -1;
	private float mBgRadius = 0;
	private int mBgColor;
	private boolean mPaused=true;
	/**
	 * When false, the pause icon is drawn turned 180 degrees about the centre.
	 */
	private boolean mForDownload = true;
	private int mScheduleColor;

	/**
	 * TWO_RINGS adds a full outline circle just inside the disc's edge under the progress arc.
	 */
	public enum DrawStyle
	{
		SINGLE_RING,
		TWO_RINGS
	}

	private DrawStyle mDrawStyle;
	private Drawable mPauseDrawable;

	public ScheduleDrawable(Context ctx)
	{
		super();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xFFFFFFFF);
		mScheduleTextColor = 0xFFFFFFFF;
		mDrawStyle = DrawStyle.SINGLE_RING;

		mNumTypeface = ReaderEnv.get().getAppZhFontFace();
		mPaint.setTypeface(mNumTypeface);
		mBgColor = ctx.getResources().getColor(
				R.color.general__shared__000000b2);
		mScheduleColor = ctx.getResources().getColor(
				R.color.general__shared__ed6c00);
		mPaint.setTextSize(ctx.getResources().getDimension(
				R.dimen.general_font__shared__e));
		mPauseDrawable = ctx.getResources()
				.getDrawable(R.drawable.general__shared__download_pause);
	}

	public float getRate()
	{
		return mRate;
	}

	/**
	 * Defaults forDownload to true, which draws the pause icon upright.
	 */
	public void setRate(float rate, boolean paused)
	{
		setRate(rate,paused,true);
	}
	public void setRate(float rate, boolean paused,boolean forDownload)
	{
		mRate = rate;
		mPaused = paused;
		mForDownload = forDownload;
	}
	
	public void setDrawStyle(DrawStyle style)
	{
		mDrawStyle = style;
	}

	public void setBackgroundRadius(float radius)
	{
		mBgRadius = radius;
	}
	
	public void setScheduleColor(int color)
	{
		mScheduleColor = color;
	}
	public void setScheduleTextColor(int color)
	{
		mScheduleTextColor = color;
	}


	// bgRadius为零时将被重置为宽高最小者的一半
	public void setBackground(int backgroundColor, float bgRadius)
	{
		mBgColor = backgroundColor;
		mBgRadius = bgRadius;
	}

	public boolean isAvailableRate(float progress)
	{
		// Float.compare makes the test false for NaN and for 1, so a finished rate of 1.0 paints
		// nothing.
		return Float.compare(mRate, 0) >= 0 && Float.compare(mRate, 1) < 0;
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (!isAvailableRate(mRate))
			return;
		Rect rect = getBounds();
		mPaint.setColor(mBgColor);
		mPaint.setStyle(Paint.Style.FILL);
		// The resolved radius is stored, so later draws reuse it until setBackground or
		// setBackgroundRadius changes it.
		mBgRadius = mBgRadius == 0 ? Math.min(rect.width(), rect.height()) / 2 : mBgRadius;
		canvas.drawCircle(rect.centerX(), rect.centerY(), mBgRadius, mPaint);
		// For example, a rate of 0.25 gives a 90 degree sweep that starts at 270 degrees, the top
		// of the circle.
		float curSchedule = mRate * 360f;
		int strokeWidth = 2;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(strokeWidth);
		mPaint.setColor(mScheduleColor);
		if (mDrawStyle == DrawStyle.SINGLE_RING)
		{
			canvas.drawArc(scaleRect(rect, 0.8f), 270f, curSchedule, false, mPaint);
		}
		else
		{
			// A 2 px stroke centred on radius minus 1 covers radius-2 to radius, staying inside
			// the disc.
			canvas.drawCircle(rect.centerX(), rect.centerY(), mBgRadius - 1,mPaint);
			canvas.drawArc(scaleRect(rect, 0.8f), 270f, curSchedule, false, mPaint);
		}
		mPaint.setColor(mScheduleTextColor);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0);
		if (!mPaused)
		{
			// For example, a rate of 0.456 rounds to 46 and shows "46%".
			String per = Integer.toString(Math.round(mRate * 100)) + "%";
			drawTextLine(canvas,per , getBounds());
		}
		else
		{
			if(mForDownload)
				UiUtils.drawDrawable(canvas, mPauseDrawable, getBounds(),
						Gravity.CENTER);
			else
			{
				// save and restore keep the rotation from affecting anything drawn later on this
				// canvas.
				canvas.save();
				canvas.rotate(180f,rect.centerX(),rect.centerY());
				UiUtils.drawDrawable(canvas, mPauseDrawable, getBounds(),
						Gravity.CENTER);
				canvas.restore();
			}
			
		}

	}

	private void drawTextLine(Canvas canvas, String text, Rect bound)
	{
		mPaint.setTextAlign(Paint.Align.LEFT);
		float x = bound.left + (bound.width() - mPaint.measureText(text)) / 2f;
		// The baseline is centred using ascent, which is negative. With a height of 100, ascent
		// -30 and descent 8, y is 61, and the glyphs span 31 to 69 around the middle at 50.
		float y = bound.top + (bound.height() - (mPaint.ascent() + mPaint.descent())) / 2f;
		canvas.drawText(text, x, y, mPaint);
	}

	/**
	 * Returns a square centred on the bounds whose half-side is 0.8 times mBgRadius; a radius of
	 * 50 gives an 80 by 80 square.
	 */
	private RectF scaleRect(Rect orig,float ratio)
	{
		RectF target = new RectF();
		target.left = orig.centerX() - mBgRadius*0.8f;
		target.top = orig.centerY() - mBgRadius*0.8f;
		target.right = orig.centerX() + mBgRadius*0.8f;
		target.bottom = orig.centerY() + mBgRadius*0.8f;
		return target;
	}
	
	
	@Override
	public void setAlpha(int alpha)
	{
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
	}

	@Override
	public int getOpacity()
	{
		return 0;
	}

}
