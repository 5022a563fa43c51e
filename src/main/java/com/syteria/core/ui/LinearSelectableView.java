package com.syteria.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout with one selected child, written from its callers (TabView, FragmentGroup,
 * CustomFontListController): a tap on a child selects it, and the listener hears of the change
 * after the tap has been handled (posted), with fromUser telling a tap from a call.
 */
public class LinearSelectableView extends LinearLayout {

	public interface OnDelayedSelectionChangeListener {
		void onDelayedSelectionChange(LinearSelectableView view, View oldChild, View newChild, boolean fromUser);
	}

	private OnDelayedSelectionChangeListener mListener = null;
	private int mSelectedIndex = -1;

	public LinearSelectableView(Context context) {
		this(context, null);
	}

	public LinearSelectableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDelayedSelectionChangeListener(OnDelayedSelectionChangeListener listener) {
		mListener = listener;
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	public void selectChildByIndex(int index) {
		selectChild(index, false);
	}

	@Override
	public void onViewAdded(final View child) {
		super.onViewAdded(child);
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectChild(indexOfChild(child), true);
			}
		});
	}

	private void selectChild(int index, final boolean fromUser) {
		if (index < 0 || index >= getChildCount() || index == mSelectedIndex)
			return;
		final View oldChild = mSelectedIndex >= 0 && mSelectedIndex < getChildCount() ? getChildAt(mSelectedIndex) : null;
		final View newChild = getChildAt(index);
		if (oldChild != null)
			oldChild.setSelected(false);
		newChild.setSelected(true);
		mSelectedIndex = index;
		onSelectionChanged(oldChild, newChild);
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null)
					mListener.onDelayedSelectionChange(LinearSelectableView.this, oldChild, newChild, fromUser);
			}
		});
	}

	/** Hook for a subclass that marks the selection itself. */
	protected void onSelectionChanged(View oldChild, View newChild) {
	}
}
