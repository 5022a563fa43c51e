package com.syteria.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of equally wide tabs with one selected (the first, until another is chosen), written from its callers (NavigationTabBarView,
 * NavigationView, TabGroup): a tap selects a tab, the listener hears of the change before and after
 * it, the indicator drawable is drawn over the selected tab (filling it, or as a strip at the
 * indicator gravity's edge), and the middle divider is drawn between tabs (centred, or stretched
 * to the bar's height with a FIT scale type).
 */
public class TabBarView extends LinearLayout {

	public interface SelectionChangeListener {
		void onTabSelectionChanging(int oldIndex, int newIndex, boolean clickOnTabView);

		void onTabSelectionChanged(int oldIndex, int newIndex, boolean clickOnTabView);
	}

	private SelectionChangeListener mListener = null;
	private int mSelectedIndex = -1;
	private Drawable mIndicator = null, mDivider = null;
	private int mIndicatorGravity = Gravity.BOTTOM;
	private ImageView.ScaleType mDividerScaleType = ImageView.ScaleType.FIT_XY;

	public TabBarView(Context context) {
		this(context, null);
	}

	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
	}

	public void setSelectionChangeListener(SelectionChangeListener listener) {
		mListener = listener;
	}

	public View addTabView(int layoutId) {
		View tab = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		addTabView(tab);
		return tab;
	}

	public void addTabView(final View tab) {
		addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabViewSelected(tab);
			}
		});
		// The first tab starts selected, silently: listeners hear only of later changes.
		if (mSelectedIndex < 0) {
			mSelectedIndex = 0;
			tab.setSelected(true);
		}
	}

	public int getTabCount() {
		return getChildCount();
	}

	public View getTabView(int index) {
		return getChildAt(index);
	}

	public int getSelectedTabIndex() {
		return mSelectedIndex;
	}

	public void selectTab(int index) {
		select(index, false);
	}

	/** A tap on a tab view. */
	public void onTabViewSelected(View tab) {
		select(indexOfChild(tab), true);
	}

	private void select(int index, boolean click) {
		if (index < 0 || index >= getChildCount() || index == mSelectedIndex)
			return;
		int old = mSelectedIndex;
		if (mListener != null)
			mListener.onTabSelectionChanging(old, index, click);
		if (old >= 0 && old < getChildCount())
			getChildAt(old).setSelected(false);
		getChildAt(index).setSelected(true);
		mSelectedIndex = index;
		invalidate();
		if (mListener != null)
			mListener.onTabSelectionChanged(old, index, click);
	}

	public void setIndicatorDrawable(Drawable indicator) {
		mIndicator = indicator;
		invalidate();
	}

	public void setIndicatorGravity(int gravity) {
		mIndicatorGravity = gravity;
		invalidate();
	}

	public void setMiddleDividerDrawable(Drawable divider) {
		mDivider = divider;
		invalidate();
	}

	public void setDividerScaleType(ImageView.ScaleType scaleType) {
		mDividerScaleType = scaleType;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDivider != null) {
			int h = mDividerScaleType == ImageView.ScaleType.CENTER && mDivider.getIntrinsicHeight() > 0
					? Math.min(mDivider.getIntrinsicHeight(), getHeight()) : getHeight() - getPaddingTop() - getPaddingBottom();
			int w = Math.max(1, mDivider.getIntrinsicWidth());
			int top = mDividerScaleType == ImageView.ScaleType.CENTER ? (getHeight() - h) / 2 : getPaddingTop();
			for (int i = 1; i < getChildCount(); i++) {
				int x = getChildAt(i).getLeft();
				mDivider.setBounds(x - w / 2, top, x - w / 2 + w, top + h);
				mDivider.draw(canvas);
			}
		}
		if (mIndicator != null && mSelectedIndex >= 0 && mSelectedIndex < getChildCount()) {
			View tab = getChildAt(mSelectedIndex);
			Rect r = new Rect(tab.getLeft(), 0, tab.getRight(), getHeight());
			int ih = Math.max(1, mIndicator.getIntrinsicHeight());
			int vertical = mIndicatorGravity & Gravity.VERTICAL_GRAVITY_MASK;
			if (mIndicatorGravity != Gravity.FILL && vertical == Gravity.TOP)
				r.bottom = r.top + ih;
			else if (mIndicatorGravity != Gravity.FILL)
				r.top = r.bottom - ih;
			mIndicator.setBounds(r);
			mIndicator.draw(canvas);
		}
	}
}
