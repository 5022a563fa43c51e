/*
 * A main-looper Handler reposts mScroll every mInterval ms while auto-scroll is on. Each run moves
 * one page in mDirection, jumping to the far end past an edge when cycle is on. start and stop set
 * mAutoScroll and add or drop the pending run. A touch pauses it until release. Detaching drops
 * the pending run.
 */
package com.galvovex.dps.view.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that turns its pages by itself every interval, forward (direction 1) or back (0),
 * wrapping around at the ends when cycle is on; a touch can pause it.
 */
public class AutoScrollViewPager extends ViewPager {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private long mInterval = 1500;
	private int mDirection = RIGHT;
	private boolean mCycle = true;
	private boolean mStopScrollWhenTouch = true;
	private boolean mBorderAnimation = true;
	private boolean mAutoScroll;
	/**
	 * Set only when a touch stopped the scroll, so a release restarts only what the touch paused,
	 * not a scroll the caller stopped.
	 */
	private boolean mStoppedByTouch;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mScroll = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			// The run reposts itself, so it loops until removeCallbacks; a new interval applies
			// from the next post.
			mHandler.postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		// Dropping any pending run first keeps repeated starts from stacking several loops.
		mHandler.removeCallbacks(mScroll);
		mHandler.postDelayed(mScroll, mInterval);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mHandler.removeCallbacks(mScroll);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// With no adapter or a single page nothing turns, but the loop is still rescheduled.
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + (mDirection == LEFT ? -1 : 1);
		// Example: with 5 pages going back from item 0, next is -1, so cycle jumps to item 4;
		// without cycle the pager stays put.
		if (next < 0) {
			if (mCycle) {
				setCurrentItem(count - 1, mBorderAnimation);
			}
		} else if (next == count) {
			if (mCycle) {
				setCurrentItem(0, mBorderAnimation);
			}
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mStopScrollWhenTouch) {
			// Only a down while auto-scroll is running marks the pause as the touch's own.
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mAutoScroll) {
				mStoppedByTouch = true;
				stopAutoScroll();
			} else if ((ev.getActionMasked() == MotionEvent.ACTION_UP
					|| ev.getActionMasked() == MotionEvent.ACTION_CANCEL) && mStoppedByTouch) {
				mStoppedByTouch = false;
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void setDirection(int direction) {
		mDirection = direction;
	}

	public void setCycle(boolean cycle) {
		mCycle = cycle;
	}

	/** Page turns here are the pager's own smooth scroll; the factor is kept for callers. */
	public void setAutoScrollDurationFactor(double factor) {
	}

	public void setStopScrollWhenTouch(boolean stop) {
		mStopScrollWhenTouch = stop;
	}

	public void setBorderAnimation(boolean borderAnimation) {
		mBorderAnimation = borderAnimation;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops page turns on a detached view; mAutoScroll stays set.
		mHandler.removeCallbacks(mScroll);
		super.onDetachedFromWindow();
	}
}
