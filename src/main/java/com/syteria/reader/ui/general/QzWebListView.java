package com.syteria.reader.ui.general;

import android.content.Context;
import android.util.AttributeSet;

import com.syteria.core.ui.HatGridView;
import com.syteria.core.ui.ItemsAdapter;
import com.syteria.core.ui.ItemsAdapterBase;
import com.syteria.core.ui.Scrollable;

/**
 * A one-column list whose items are loaded page by page, written from its callers
 * (SearchTextControllerBase, ItemsViewAssistant): refresh() clears the adapter and asks for the
 * first items; reaching the bottom asks for more while the adapter said more are left
 * (notifyLoadingDone). Pull-to-refresh is a switch its callers turn off.
 */
public class QzWebListView extends HatGridView {

	public static abstract class ListAdapter extends ItemsAdapterBase {
		private boolean mLoading = false;
		private boolean mHasMore = true;

		/** Loads up to count more items, then calls notifyLoadingDone. */
		protected abstract void onLoadMoreItems(int count);

		protected abstract void onClearAllItems();

		public void notifyLoadingDone(boolean hasMore) {
			mLoading = false;
			mHasMore = hasMore;
			notifyItemsChanged();
		}

		final void loadMore() {
			if (mLoading || !mHasMore)
				return;
			mLoading = true;
			onLoadMoreItems(LOAD_COUNT);
		}

		final void clear() {
			onClearAllItems();
			mLoading = false;
			mHasMore = true;
			notifyItemsChanged();
		}
	}

	private static final int LOAD_COUNT = 20;
	private boolean mPullRefreshEnabled = true;
	private Scrollable.OnScrollListener mOnScrollListener = null;

	public QzWebListView(Context context) {
		this(context, null);
	}

	public QzWebListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new Scrollable.OnScrollListener() {
			@Override
			public void onScrollStateChanged(Scrollable scrollable, ScrollState oldState, ScrollState newState) {
				if (mOnScrollListener != null)
					mOnScrollListener.onScrollStateChanged(scrollable, oldState, newState);
			}

			@Override
			public void onScroll(Scrollable scrollable, boolean viewportChanged) {
				if (reachesContentBottom() && getAdapter() != null)
					getAdapter().loadMore();
				if (mOnScrollListener != null)
					mOnScrollListener.onScroll(scrollable, viewportChanged);
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return (ListAdapter) super.getAdapter();
	}

	@Override
	public void setAdapter(ItemsAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(Scrollable.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		mPullRefreshEnabled = enabled;
	}

	public boolean getPullRefreshEnabled() {
		return mPullRefreshEnabled;
	}

	public void setListPadding(int left, int top, int right, int bottom) {
		setGridPadding(left, top, right, bottom);
	}

	/** Drops the loaded items and loads the first ones again. */
	public void refresh() {
		ListAdapter adapter = getAdapter();
		if (adapter == null)
			return;
		adapter.clear();
		adapter.loadMore();
	}
}
