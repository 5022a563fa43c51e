/*
 * Shows a list of category names, one CategoryNameItemView per row, and highlights the row whose
 * position equals selectedIndex. setSelected moves the highlight by storing the new index and
 * asking every row to rebind.
 */
package com.galvovex.dps.main.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.widget.CategoryNameItemView;

public class LeftCategoryNameAdapter extends GKBaseAdapter<String> {
	private final static String TAG = "LeftCategoryNameAdapter";

	/**
	 * Starts at 0, so the first row is highlighted before setSelected is called. A value outside
	 * the list highlights no row.
	 */
	private int selectedIndex = 0;

	public LeftCategoryNameAdapter(Context context) {
		super(context);
	}
	
	public void setSelected(int position) {
		this.selectedIndex = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category_name_list, parent, false);
		}
		
		CategoryNameItemView categoryNameIv = ViewHolder.get(convertView, R.id.item_category_name_list_cniv);
		categoryNameIv.setText(mItemLists.get(position));
		// Set on every bind so a recycled view loses the highlight from its previous row.
		categoryNameIv.setSelected(position == selectedIndex);

		Log.d(TAG, "getView: position = " + position);


		return convertView;
	}

}
