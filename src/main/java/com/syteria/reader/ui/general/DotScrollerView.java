/*
 * Pairs a horizontally scrolling LinearScrollView with a five-dot DotProgressBar, both inflated
 * from a layout resource. Each scroll event first moves the highlighted dot, then goes to the
 * listener given through setOnScrollListener, if any. Adding or removing scroll children sets a
 * flag so the next onLayout checks again whether the content can scroll and shows the dots only
 * then.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syteria.core.ui.LinearScrollView;
import com.syteria.core.ui.Scrollable;
import com.syteria.readercore.R;

public class DotScrollerView extends LinearLayout {

	private static final int PAGE_COUNT = 5;

	private final LinearScrollView mScrollerView;

	private final DotProgressBar mDotProgressBar;

	private Scrollable.OnScrollListener mListener = null;

	/**
	 * Set by the hierarchy listener and cleared in onLayout, so a child change is handled even
	 * when the bounds stay the same.
	 */
	private boolean mChildChanged = false;

	public DotScrollerView(Context context) {
		this(context, null);
	}

	public DotScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(getContext()).inflate(
				R.layout.general__dot_scroller_view, this);

		mScrollerView = (LinearScrollView) findViewById(R.id.general__dot_scroller_view__scroller);

		mDotProgressBar = (DotProgressBar) findViewById(R.id.general__dot_scroller_view__dot);

		mScrollerView.setThumbEnabled(false);

		mDotProgressBar.setNums(PAGE_COUNT);
		mDotProgressBar.setCurrentIndex(0);

		mScrollerView
				.setOnScrollListener(new Scrollable.OnScrollListener() {

					@Override
					public void onScrollStateChanged(
							final Scrollable scrollable,
							final Scrollable.ScrollState oldState,
							final Scrollable.ScrollState newState) {

						if (null != mListener) {
							mListener.onScrollStateChanged(scrollable,
									oldState, newState);
						}
					}

					@Override
					public void onScroll(final Scrollable scrollable,
							final boolean layoutChanged) {

						// The dots follow every scroll before the event is forwarded.
						updateCursorIndex();

						if (null != mListener) {
							mListener.onScroll(scrollable, layoutChanged);
						}

					}
				});

		mScrollerView
				.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

					@Override
					public void onChildViewRemoved(final View parent,
							final View child) {
						mChildChanged = true;
					}

					@Override
					public void onChildViewAdded(final View parent,
							final View child) {
						mChildChanged = true;
					}
				});
	}

	public void addScrollView(final View v) {
		mScrollerView.addView(v);
	}

	public void setOnScrollListener(Scrollable.OnScrollListener l) {
		mListener = l;
	}

	protected LinearScrollView getScrollView() {
		return mScrollerView;
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t,
			final int r, final int b) {
		super.onLayout(changed, l, t, r, b);

		if (changed || mChildChanged) {
			mChildChanged = false;

			if (mScrollerView.canScrollHorizontally()) {
				mDotProgressBar.setVisibility(View.VISIBLE);

				updateCursorIndex();
			} else {
				// INVISIBLE, unlike GONE, keeps the dot row's space in the layout.
				mDotProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void updateCursorIndex() {
		// The edges take priority over the centre calculation: the left edge gives 0, and the
		// right edge passes PAGE_COUNT, which setCurrentIndex clamps to the last dot when the bar
		// holds a positive count.
		if (mScrollerView.reachesContentLeft()) {
			mDotProgressBar.setCurrentIndex(0);
		} else if (mScrollerView.reachesContentRight()) {
			mDotProgressBar.setCurrentIndex(PAGE_COUNT);
		} else {
			final Rect viewport = mScrollerView.getViewportBounds();
			int pageWidth = mScrollerView.getContentWidth() / PAGE_COUNT;

			// Integer division truncates. Content 1000px wide gives pageWidth 200, so a centre
			// at 300 yields 300 / 200 = 1.
			final int index = viewport.centerX() / (pageWidth);
			mDotProgressBar.setCurrentIndex(index);
		}
	}

}
