/*
 * Supplies a list's items by index, their views, an empty-state view, and ItemsObserver
 * registration.
 */
package com.syteria.core.ui;

import android.view.View;
import android.view.ViewGroup;

public interface ItemsAdapter {

	int getItemCount();

	Object getItem(int index);

	View getItemView(int index, View contentView, ViewGroup parent);
	View getEmptyView(View contentView, ViewGroup parent);

	void addObserver(ItemsObserver observer);
	void removeObserver(ItemsObserver observer);
}
