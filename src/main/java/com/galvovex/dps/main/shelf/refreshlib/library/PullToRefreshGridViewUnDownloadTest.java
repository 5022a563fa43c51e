/*
 * Supplies a plain GridView, built from the given attributes, as the refreshable view of the
 * pull-to-refresh base class; the constructors only pass their arguments on, and getGridView
 * returns that view.
 */
package com.galvovex.dps.main.shelf.refreshlib.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Pull to refresh around a GridView.
 */
public class PullToRefreshGridViewUnDownloadTest extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridViewUnDownloadTest(Context context) {
		super(context);
	}

	public PullToRefreshGridViewUnDownloadTest(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshGridViewUnDownloadTest(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshGridViewUnDownloadTest(Context context, Mode mode, AnimationStyle animStyle) {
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
