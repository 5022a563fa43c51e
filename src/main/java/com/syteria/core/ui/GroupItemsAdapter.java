/*
 * Extends ItemsAdapter with groups: their count, each group's size, and group title views.
 */
package com.syteria.core.ui;

import android.view.View;
import android.view.ViewGroup;

public interface GroupItemsAdapter extends ItemsAdapter {

	int getGroupCount();

	int getGroupSize(int groupIndex);

	View getGroupTitleView(int groupIndex, View convertView, ViewGroup parent);
}
