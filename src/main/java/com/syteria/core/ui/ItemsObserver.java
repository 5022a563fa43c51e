/*
 * Callbacks for list changes: new count, modified ranges, moved ranges.
 */
package com.syteria.core.ui;

public interface ItemsObserver {

	void onItemsChanged(int itemCount);

	void onItemsModified(int index, int count);

	void onItemsMoved(int srcIndex, int count, int destIndex);
}
