/*
 * A container that stacks its children at its top-left corner, except pinned children, which keep
 * fixed distances to the screen edges. Pinning records a child's current margins to the screen.
 * onMeasure and onLayout then rebuild a rectangle in this view's coordinates from those margins
 * and the current display size, measure the child exactly to it and place it there. Pinned
 * children are handled even when GONE, and every handled child's measured size feeds this view's
 * own size.
 */
package com.syteria.reader.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.syteria.core.ui.UiUtils;

import java.util.HashMap;

public class MainFrameView extends ViewGroup {
	
	public MainFrameView(Context context) {
		this(context, null);
	}
	
	public MainFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private static class PinInfo {
		/**
		 * Holds distances from the child's left, top, right and bottom edges to the matching
		 * screen edges, not a rectangle.
		 */
		final Rect mMarginToScreen = new Rect();
	}
	
	/**
	 * Keyed by child view; an entry stays until the view is unpinned.
	 */
	private final HashMap<View, PinInfo> mPinMap = new HashMap<View, PinInfo>();
	
	public void pinView(View view, boolean pin) {
		if (pin) {
			final DisplayMetrics dm = getResources().getDisplayMetrics();
			PinInfo pi = new PinInfo();
			// The child must already be laid out, because this starts from its current bounds in
			// this view.
			pi.mMarginToScreen.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
			UiUtils.transformRectToScreen(pi.mMarginToScreen, this);
			// Example: a child spanning x from 100 to 300 on a 1080-pixel-wide screen stores left
			// 100 and right 780, so on a wider display it keeps both margins and grows.
			pi.mMarginToScreen.set(pi.mMarginToScreen.left, pi.mMarginToScreen.top,
					dm.widthPixels - pi.mMarginToScreen.right, dm.heightPixels - pi.mMarginToScreen.bottom);
			// Pinning again replaces the earlier margins, and no relayout is requested here.
			mPinMap.put(view, pi);
		} else {
			mPinMap.remove(view);
			// Requesting layout lets the child go back to plain measurement from the parent's
			// specs.
			view.requestLayout();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = 0;
		int desiredHeight = 0;
		for (int index = 0; index < getChildCount(); ++index) {
			View child = getChildAt(index);
			PinInfo pi = mPinMap.get(child);
			if (pi != null) {
				final DisplayMetrics dm = getResources().getDisplayMetrics();
				Rect bounds = UiUtils.tempRects.acquire();
				// The bounds are rebuilt from the current display size, so a change in screen size
				// moves the right and bottom edges while the margins stay fixed.
				bounds.set(pi.mMarginToScreen.left, pi.mMarginToScreen.top, dm.widthPixels - pi.mMarginToScreen.right,
						dm.heightPixels - pi.mMarginToScreen.bottom);
				UiUtils.transformRectFromScreen(bounds, this);
				child.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));
				UiUtils.tempRects.release(bounds);
			} else {
				// GONE children are skipped only when they are not pinned.
				if (child.getVisibility() == GONE) {
					continue;
				}
				child.measure(widthMeasureSpec, heightMeasureSpec);
			}
			desiredWidth = Math.max(desiredWidth, child.getMeasuredWidth());
			desiredHeight = Math.max(desiredHeight, child.getMeasuredHeight());
		}
		// resolveSize follows the parent's spec: an EXACTLY size wins, and AT_MOST caps the
		// largest child size.
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int index = 0; index < getChildCount(); ++index) {
			View child = getChildAt(index);
			PinInfo pi = mPinMap.get(child);
			if (pi != null) {
				final DisplayMetrics dm = getResources().getDisplayMetrics();
				Rect bounds = UiUtils.tempRects.acquire();
				bounds.set(pi.mMarginToScreen.left, pi.mMarginToScreen.top, dm.widthPixels - pi.mMarginToScreen.right,
						dm.heightPixels - pi.mMarginToScreen.bottom);
				UiUtils.transformRectFromScreen(bounds, this);
				// Pinned bounds are recomputed here rather than taken from the measure pass, so
				// both passes must use the same formula.
				child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
				UiUtils.tempRects.release(bounds);
			} else {
				if (child.getVisibility() == GONE) {
					continue;
				}
				// Unpinned children all start at 0,0 with their measured size, so they overlap.
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}
	
}
