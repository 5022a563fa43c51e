package com.syteria.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.syteria.core.ui.LinearSelectableView;

/**
 * A row of tabs of which one is selected, written from its callers (FragmentGroup,
 * CustomFontListController). With the select animation on, the newly selected tab fades in.
 */
public class TabView extends LinearSelectableView {
	private boolean mSelectAnimateEnable = true;

	public TabView(Context context) {
		this(context, null);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectAnimateEnable(boolean enable) {
		mSelectAnimateEnable = enable;
	}

	@Override
	protected void onSelectionChanged(View oldChild, View newChild) {
		if (mSelectAnimateEnable && oldChild != null) {
			newChild.setAlpha(0.5f);
			newChild.animate().alpha(1f).setDuration(200).start();
		}
	}
}
