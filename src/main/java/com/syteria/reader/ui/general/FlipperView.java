package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.syteria.core.ui.LinearScrollView;
import com.syteria.core.ui.Scrollable;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row of pages shown one at a time, written from its callers (TabGroup,
 * SideFrameView): a page is as wide as its layout width, or as the view when it matches the
 * parent; a drag moves between pages and, when it ends, the page that holds most of the viewport
 * is slid into place. Scroll events go to every listener added.
 */
public class FlipperView extends LinearScrollView {
	private final List<Scrollable.OnScrollListener> mListeners = new ArrayList<Scrollable.OnScrollListener>();
	private final List<View> mFullWidthPages = new ArrayList<View>();

	public FlipperView(Context context) {
		this(context, null);
	}

	public FlipperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setThumbEnabled(false);
		super.setOnScrollListener(new Scrollable.OnScrollListener() {
			@Override
			public void onScrollStateChanged(Scrollable scrollable, Scrollable.ScrollState oldState, Scrollable.ScrollState newState) {
				for (Scrollable.OnScrollListener each : new ArrayList<Scrollable.OnScrollListener>(mListeners))
					each.onScrollStateChanged(scrollable, oldState, newState);
			}

			@Override
			public void onScroll(Scrollable scrollable, boolean viewportChanged) {
				for (Scrollable.OnScrollListener each : new ArrayList<Scrollable.OnScrollListener>(mListeners))
					each.onScroll(scrollable, viewportChanged);
			}
		});
	}

	public void addOnScrollListener(Scrollable.OnScrollListener listener) {
		mListeners.add(listener);
	}

	public void addPageView(View page, LinearLayout.LayoutParams params) {
		if (params.width == LayoutParams.MATCH_PARENT)
			mFullWidthPages.add(page);
		addView(page, params);
	}

	/** The first page lying wholly inside the viewport, or -1 (mid-scroll). */
	public int getShowingChildIndex() {
		Rect port = getViewportBounds();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE && child.getLeft() >= port.left && child.getRight() <= port.right)
				return i;
		}
		return -1;
	}

	/** The pages that the viewport shows, wholly or in part. */
	public List<Integer> getVisiableViewIndex() {
		Rect port = getViewportBounds();
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE && child.getRight() > port.left && child.getLeft() < port.right)
				list.add(i);
		}
		return list;
	}

	public void showChild(int index) {
		View child = getChildAt(index);
		if (child == null)
			return;
		child.setVisibility(VISIBLE);
		scrollTo(child.getLeft(), 0);
	}

	public void smoothShowChild(int index, Runnable onFinish, Runnable onCancel) {
		View child = getChildAt(index);
		if (child == null)
			return;
		child.setVisibility(VISIBLE);
		scrollSmoothlyTo(child.getLeft(), 0, 300, onFinish, onCancel);
	}

	@Override
	protected void onDragEnd() {
		Rect port = getViewportBounds();
		int best = -1, bestWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int shown = Math.min(child.getRight(), port.right) - Math.max(child.getLeft(), port.left);
			if (child.getVisibility() != GONE && shown > bestWidth) {
				best = i;
				bestWidth = shown;
			}
		}
		if (best >= 0)
			smoothShowChild(best, null, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (View page : mFullWidthPages)
			page.getLayoutParams().width = width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
