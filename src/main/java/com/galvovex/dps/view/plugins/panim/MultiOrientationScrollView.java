package com.galvovex.dps.view.plugins.panim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A scroll view that pans its one child both ways.
 */
public class MultiOrientationScrollView extends FrameLayout {
	private float lastX, lastY;
	private boolean interceptTouchEvent = true;

	public MultiOrientationScrollView(Context context) {
		super(context);
	}

	public MultiOrientationScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Whether the view takes drags from its child to pan. */
	public void setInterceptTouchEvent(boolean intercept) {
		interceptTouchEvent = intercept;
	}

	/** Scrolls without clamping to the content. */
	public void scrollToNoChack(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	protected void measureChild(android.view.View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void measureChildWithMargins(android.view.View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}

	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() > 0) {
			x = Math.max(0, Math.min(x, getChildAt(0).getWidth() - getWidth()));
			y = Math.max(0, Math.min(y, getChildAt(0).getHeight() - getHeight()));
		}
		super.scrollTo(x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			lastY = ev.getY();
		}
		return interceptTouchEvent && ev.getAction() == MotionEvent.ACTION_MOVE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			scrollBy((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
		}
		lastX = ev.getX();
		lastY = ev.getY();
		return true;
	}
}
