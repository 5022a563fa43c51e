/*
 * Puts a HorizontalScrollView holding a horizontal LinearLayout of tools inside a FrameLayout,
 * with two arrow images laid over the ends. updateArrows runs after every layout and every scroll
 * change: the left arrow shows once the row is scrolled from its start, the right one while the
 * row's end lies past the visible width. Callers add tools with addToolView and set the arrow
 * images and margins.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A horizontal row of tool views, written from its caller (SelectedImageController): the row
 * scrolls when it is wider than the bar, and an arrow at each end shows (within the given margins)
 * while more tools lie that way.
 */
public class ToolBarView extends FrameLayout {
	private final HorizontalScrollView mScroller;
	private final LinearLayout mTools;
	private final ImageView mLeftArrow, mRightArrow;

	public ToolBarView(Context context) {
		this(context, null);
	}

	public ToolBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An anonymous subclass, so that each scroll change refreshes the arrows.
		mScroller = new HorizontalScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				updateArrows();
			}
		};
		// The bar is hidden; the arrows serve as the scroll cue.
		mScroller.setHorizontalScrollBarEnabled(false);
		mTools = new LinearLayout(context);
		mTools.setOrientation(LinearLayout.HORIZONTAL);
		mScroller.addView(mTools, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mScroller, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mLeftArrow = new ImageView(context);
		mRightArrow = new ImageView(context);
		// Added after the scroller, so the arrows draw above the tools.
		addView(mLeftArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL));
		addView(mRightArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL));
	}

	public void addToolView(View view) {
		mTools.addView(view);
	}

	public void setScrollLeftResource(int resId) {
		mLeftArrow.setImageResource(resId);
	}

	public void setScrollRightResource(int resId) {
		mRightArrow.setImageResource(resId);
	}

	/**
	 * Both arrows get all four margins, and gravity decides which one applies at each end.
	 */
	public void setScrollDrawableMargin(int left, int top, int right, int bottom) {
		((LayoutParams) mLeftArrow.getLayoutParams()).setMargins(left, top, right, bottom);
		((LayoutParams) mRightArrow.getLayoutParams()).setMargins(left, top, right, bottom);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Widths are only known after layout, so the arrows are checked here as well as on scroll.
		updateArrows();
	}

	private void updateArrows() {
		int x = mScroller.getScrollX();
		mLeftArrow.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		// With scrollX 0, a scroller 300 wide and tools 500 wide, only the right arrow shows; at
		// scrollX 200, 500 is not below 500, so it hides.
		mRightArrow.setVisibility(x + mScroller.getWidth() < mTools.getWidth() ? VISIBLE : INVISIBLE);
	}
}
