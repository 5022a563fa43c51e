/*
 * Draws an A-B range over a seek bar: a short red tick at each end point and a translucent band
 * between them once both are set. The constructor starts A and B at the left and right ends of the
 * seek bar's padded track, at its vertical centre. addPointA and addPointB move the points and
 * redraw. Start and end times are only stored here, for callers to read back.
 */
package com.galvovex.dps.view.plugins.repeater;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class RegionView extends View {

	// 录音区域范围
	private Paint mTagPaint;
	private Paint mRectPaint;
	private Point mA;
	private Point mB;
	private Rect mRect;
	private boolean mAvisiable = false;
	private boolean mBvisiable = false;
	private int mStartTime;
	private int mEndTime;
	/**
	 * Half the height of each tick and of the band, so both span 16 px around the point's y.
	 */
	private static final int OFFSET_Y=8;
	
	public RegionView(Context context, SeekBar sb) {
		super(context);
		mA=new Point();
		// Start point at the left edge of the track inside the seek bar's padding, vertically
		// centred on the bar.
		mA.set(sb.getLeft() + sb.getPaddingLeft(), sb.getTop() + sb.getHeight()/ 2);
		
		mB=new Point();
		mB.set(sb.getRight() - sb.getPaddingRight(), sb.getTop() + sb.getHeight() / 2);
		
		mTagPaint = new Paint();
		mTagPaint.setColor(Color.RED);
		
		mRectPaint = new Paint();
		// White at alpha 64 of 255, so the track stays visible through the band.
		mRectPaint.setColor(Color.argb(64, 255, 255, 255));
		
		this.mRect=new Rect();
		setLayout();
	}

	 public void setLayout() {

		android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.LEFT);
		setLayoutParams(lp);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (mAvisiable)
		{
			canvas.drawLine(mA.x, mA.y-OFFSET_Y, mA.x, mA.y + OFFSET_Y, mTagPaint);						
		} 
		if(mBvisiable)
		{
			canvas.drawLine(mB.x, mB.y-OFFSET_Y, mB.x, mB.y + OFFSET_Y, mTagPaint);						
		}
		// The band needs both points; mRect is only filled in addPointB.
		if (mAvisiable && mBvisiable)
		{			
			canvas.drawRect(mRect,mRectPaint);						
		}	
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Used when the parent gives no exact size.
		int measuredWidth = 200;
		int measuredHeight = 20;

		measuredWidth = measureDimension(measuredWidth, widthMeasureSpec);
		measuredHeight = measureDimension(measuredHeight, heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	public int measureDimension(int defaultSize, int measureSpec) {
		int result = defaultSize;

		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		// EXACTLY takes the given size, AT_MOST caps the default (a 150 px limit turns 200 into
		// 150), and an unspecified mode keeps the default.
		if (specMode == View.MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == View.MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}
	
	 public void addPointA(Point mPointA)
	{
		mA.set(mPointA.x, mPointA.y);
		mAvisiable=true;
		invalidate();
	}
	 
	 public void addPointB(Point mPointB)
		{
		   // If A was never added, its tick is shown at the start position the constructor set.
		   if(!mAvisiable)
		    {
		    	mAvisiable=true;
		    }
		   mB.set(mPointB.x, mPointB.y);	
		   mBvisiable=true;
		   // Built from A's current position, so it spans from wherever A is now to the new B.
		   mRect.set(mA.x, mA.y-OFFSET_Y, mB.x, mB.y + OFFSET_Y);
		   invalidate();
		}
	 
	public int getStartTime()
	{
		return mStartTime;
	}
	
	public void setStartTime(int mStartTime)
	{
		this.mStartTime=mStartTime;
	}
	
	public int getEndTime()
	{
		return mEndTime;
	}
	
	public void setEndTime(int mEndTime)
	{
		this.mEndTime=mEndTime;
	}
}
