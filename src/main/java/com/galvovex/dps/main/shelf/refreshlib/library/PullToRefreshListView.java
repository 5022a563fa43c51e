/*
 * Supplies a plain ListView, built from the given attributes, as the refreshable view of the
 * pull-to-refresh base class.
 */
package com.galvovex.dps.main.shelf.refreshlib.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull to refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshListView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView view = new ListView(context, attrs);
		// Gives the list the framework list id, so a lookup by android.R.id.list inside this
		// layout finds it.
		view.setId(android.R.id.list);
		return view;
	}
}
