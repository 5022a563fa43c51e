package com.galvovex.dps.base.shelf.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off (the default), so pages change only when the
 * code selects them; setScroll(true) lets the user swipe.
 */
public class ScrollOrNoViewPager extends ViewPager {

	private boolean isCanScroll = false;

	public ScrollOrNoViewPager(Context context) {
		super(context);
	}

	public ScrollOrNoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}
}
