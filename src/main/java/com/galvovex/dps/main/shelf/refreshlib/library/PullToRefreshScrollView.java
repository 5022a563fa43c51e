/*
 * Wraps a ScrollView in the pull-to-refresh base: a pull from the start is allowed at scroll
 * offset 0, and a pull from the end once the bottom is reached. Each scroll change of the inner
 * view goes to two optional listeners, one with the raw offsets and one with the result of that
 * same bottom test.
 */
package com.galvovex.dps.main.shelf.refreshlib.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull to refresh around a ScrollView, which also reports its scrolling and whether it has
 * reached its bottom.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public interface OnReflushListener {
		void isShow(boolean isBottom);
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
	}

	private OnReflushListener mOnReflushListener;
	private OnScrollChangedListener mOnScrollChangedListener;

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshScrollView(Context context, Mode mode) {
		super(context, mode);
	}

	public void setOnReflushListener(OnReflushListener listener) {
		mOnReflushListener = listener;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mOnScrollChangedListener = listener;
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView view = new ScrollView(context, attrs) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				if (mOnScrollChangedListener != null) {
					mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
				}
				if (mOnReflushListener != null) {
					mOnReflushListener.isShow(isReadyForPullEnd());
				}
			}
		};
		view.setId(android.R.id.list);
		return view;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView view = getRefreshableView();
		View child = view.getChildAt(0);
		// With no child, the view counts as at the end. Otherwise the end is reached once scrollY
		// covers the overflow: a 1500 px child in an 800 px view is at the end from 700. A child
		// shorter than the view always counts as at the end.
		return child == null || view.getScrollY() >= child.getHeight() - view.getHeight();
	}
}
