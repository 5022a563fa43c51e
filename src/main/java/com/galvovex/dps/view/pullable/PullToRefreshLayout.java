package com.galvovex.dps.view.pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Holds a Pullable view: pulled down at its top past a threshold it asks for a refresh, pulled up
 * at its bottom it asks for more; the listener ends either with complete() (or refreshFinish /
 * loadmoreFinish), which lets the view spring back.
 */
public class PullToRefreshLayout extends RelativeLayout {

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/** Told when a refresh or load starts (true) and when it ends (false). */
	public interface OnReflushListener {
		void isShow(boolean isRefreshing);
	}

	private OnRefreshListener mListener;
	private OnReflushListener mReflushListener;
	private final int mTouchSlop;
	private float mDownY;
	private float mPull;
	private boolean mDragging;
	private boolean mBusy;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setOnReflushListener(OnReflushListener listener) {
		mReflushListener = listener;
	}

	private Pullable pullable() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				return (Pullable) getChildAt(i);
			}
		}
		return null;
	}

	private int threshold() {
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Pullable p = pullable();
		if (p == null || mBusy) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - mDownY;
			mDragging = dy > mTouchSlop && p.canPullDown() || dy < -mTouchSlop && p.canPullUp();
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			mPull = (ev.getY() - mDownY) / 2;
			move(mPull);
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mDragging = false;
			if (Math.abs(mPull) >= threshold() && mListener != null) {
				mBusy = true;
				move(mPull > 0 ? threshold() : -threshold());
				if (mReflushListener != null) {
					mReflushListener.isShow(true);
				}
				if (mPull > 0) {
					mListener.onRefresh(this);
				} else {
					mListener.onLoadMore(this);
				}
			} else {
				release();
			}
		}
		return true;
	}

	private void move(float y) {
		Pullable p = pullable();
		if (p != null) {
			((View) p).setTranslationY(y);
		}
	}

	/** The refresh or load is done: the view springs back. */
	public void complete() {
		boolean wasBusy = mBusy;
		release();
		if (wasBusy && mReflushListener != null) {
			mReflushListener.isShow(false);
		}
	}

	public void refreshFinish(int refreshResult) {
		complete();
	}

	public void loadmoreFinish(int refreshResult) {
		complete();
	}

	/** Puts the view back without telling anyone. */
	public void release() {
		mBusy = false;
		mPull = 0;
		move(0);
	}
}
