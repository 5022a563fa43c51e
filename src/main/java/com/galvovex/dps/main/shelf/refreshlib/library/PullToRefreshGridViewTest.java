/*
 * Supplies a plain GridView, built from the given attributes, as the refreshable view of the
 * pull-to-refresh base class; getGridView returns that same view.
 */
package com.galvovex.dps.main.shelf.refreshlib.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Pull to refresh around a GridView.
 */
public class PullToRefreshGridViewTest extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridViewTest(Context context) {
		super(context);
	}

	public PullToRefreshGridViewTest(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshGridViewTest(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshGridViewTest(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView view = new GridView(context, attrs);
		// Gives the grid the framework list id, so a lookup by android.R.id.list inside this
		// layout finds it.
		view.setId(android.R.id.list);
		return view;
	}

	public GridView getGridView() {
		return getRefreshableView();
	}
}
