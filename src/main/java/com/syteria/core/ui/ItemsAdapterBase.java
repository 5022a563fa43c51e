package com.syteria.core.ui;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the item adapters: keeps the observers and tells them of changes. By default there is no
 * empty view.
 */
public abstract class ItemsAdapterBase implements ItemsAdapter {
	private final CopyOnWriteArrayList<ItemsObserver> mObservers = new CopyOnWriteArrayList<ItemsObserver>();

	@Override
	public View getEmptyView(View contentView, ViewGroup parent) {
		return null;
	}

	@Override
	public void addObserver(ItemsObserver observer) {
		mObservers.addIfAbsent(observer);
	}

	@Override
	public void removeObserver(ItemsObserver observer) {
		mObservers.remove(observer);
	}

	/** The whole list changed. */
	public void notifyItemsChanged() {
		int count = getItemCount();
		for (ItemsObserver each : mObservers) {
			each.onItemsChanged(count);
		}
	}

	/** count items from index changed in place. */
	public void notifyItemsModified(int index, int count) {
		for (ItemsObserver each : mObservers) {
			each.onItemsModified(index, count);
		}
	}

	public void notifyItemsMoved(int srcIndex, int count, int destIndex) {
		for (ItemsObserver each : mObservers) {
			each.onItemsMoved(srcIndex, count, destIndex);
		}
	}
}
