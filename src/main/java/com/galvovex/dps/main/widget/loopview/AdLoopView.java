/*
 * Puts a ViewPager over a BaseLoopAdapter and, while auto loop is on, moves it one page forward
 * every INTERVAL ms on the main thread. refreshData swaps the items, jumps to a middle page and
 * starts the timer. mLooping keeps at most one timer pending, and stopAutoLoop or detaching from
 * the window cancels it.
 */
package com.galvovex.dps.main.widget.loopview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galvovex.dps.main.widget.loopview.internal.BaseLoopAdapter;
import com.galvovex.dps.main.widget.loopview.internal.LoopData;

/**
 * A banner of pictures that turns to the next one every few seconds while auto loop is on.
 */
public class AdLoopView extends FrameLayout {

	private static final long INTERVAL = 3000;

	private final ViewPager mViewPager;
	private final BaseLoopAdapter mAdapter;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mAutoLoop = true;
	private boolean mLooping;

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			if (mAdapter.getCount() > 1) {
				// With one item or none nothing moves, but the runnable still reposts itself, so
				// the timer keeps ticking until it is stopped.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			}
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public AdLoopView(Context context) {
		this(context, null);
	}

	public AdLoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		mAdapter = new BaseLoopAdapter(context, new LoopData());
		mViewPager.setAdapter(mAdapter);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnClickListener(BaseLoopAdapter.OnItemClickListener listener) {
		mAdapter.setOnItemClickListener(listener);
	}

	public void refreshData(LoopData loopData) {
		mAdapter.setLoopData(loopData);
		// The % binds before the -, so count/2 is cut down to a multiple of the real count. That
		// page shows item 0 and has many pages on either side. With 3 items there are 3000 pages
		// and it picks page 1500; with no items it picks page 0, and max(1, …) avoids a division
		// by zero.
		mViewPager.setCurrentItem(mAdapter.getCount() / 2 - mAdapter.getCount() / 2 % Math.max(1, mAdapter.getRealCount()), false);
		if (mAutoLoop) {
			startAutoLoop();
		}
	}

	public LoopData getLoopData() {
		return mAdapter.getLoopData();
	}

	public void setAutoLoop(boolean autoLoop) {
		mAutoLoop = autoLoop;
		if (!autoLoop) {
			stopAutoLoop();
		}
	}

	public void startAutoLoop() {
		if (!mLooping) {
			mLooping = true;
			mHandler.postDelayed(mNext, INTERVAL);
		}
	}

	public void stopAutoLoop() {
		mLooping = false;
		mHandler.removeCallbacks(mNext);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoLoop();
		super.onDetachedFromWindow();
	}
}
