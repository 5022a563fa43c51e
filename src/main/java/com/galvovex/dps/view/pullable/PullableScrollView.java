/*
 * Tells PullToRefreshLayout whether the scroll sits at its top or bottom edge, and forwards each
 * scroll change to an optional listener.
 */
package com.galvovex.dps.view.pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that PullToRefreshLayout may pull down at its top and up at its bottom.
 */
public class PullableScrollView extends ScrollView implements Pullable {

	/**
	 * Gets the view that scrolled and its new and old horizontal and vertical offsets.
	 */
	public interface OnScrollChangedListener {
		void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
	}

	private OnScrollChangedListener mOnScrollChangedListener;

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mOnScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		// True only when scrolled fully to the top.
		return getScrollY() == 0;
	}

	@Override
	public boolean canPullUp() {
		View child = getChildAt(0);
		// Bottom is reached once the offset covers the child's height minus this view's: a 1000 px
		// child in a 400 px view counts from scrollY 600. With no child, or one shorter than the
		// view, pulling up is always allowed.
		return child == null || getScrollY() >= child.getMeasuredHeight() - getMeasuredHeight();
	}
}
