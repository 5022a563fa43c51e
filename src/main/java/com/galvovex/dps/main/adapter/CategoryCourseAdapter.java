/*
 * Binds each first-level course organization to one CategorySecondLevelView row: its name as the
 * title, its children's names in a three-column table. Table-cell and show-more clicks are passed
 * to a registered listener through onTableClick1 and onShowMoreClick1, together with the row
 * position and, for a cell, the cell index and the child id. The listener field is read only at
 * click time, so it may be set before or after rows are bound.
 */
package com.galvovex.dps.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.CategoryCourseMenu;
import com.galvovex.dps.main.widget.CategorySecondLevelView;

import java.util.ArrayList;
import java.util.List;

public class CategoryCourseAdapter extends GKBaseAdapter<CategoryCourseMenu.FirstLevel> {

	private OnCategoryClickListener mOnCategoryClickListener;
	
	public CategoryCourseAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category_list, parent, false);
		}
		CategorySecondLevelView categoryItem = ViewHolder.get(convertView, R.id.item_category_list_civ);
		categoryItem.setColumnCount(3);
		categoryItem.setTitle(mItemLists.get(position).courseorganizationName);
		// The course rows offer show-more beyond 9 children: 10 shows it, 9 does not, and a null
		// list hides it. Both branches set the flag so recycled rows are reset.
		if(mItemLists.get(position).childrenList != null && mItemLists.get(position).childrenList.size() > 9) {
			categoryItem.setHasShowMore(true);
		} else {
			categoryItem.setHasShowMore(false);
		}
		List<String> tableData = new ArrayList<String>();
		// A null children list yields an empty table. Names are added in list order, so a cell
		// index equals the child index used in the click handler.
		List<CategoryCourseMenu.FirstLevel.SecondLevel> childlist = mItemLists.get(position).childrenList;
		if(childlist != null) {
			for(CategoryCourseMenu.FirstLevel.SecondLevel secondLevel : childlist) {
				tableData.add(secondLevel.courseorganizationName);
			}
		}
		categoryItem.setTableData(tableData);
		categoryItem.setOnItemClickListener(new CategorySecondLevelView.OnItemClickListener() {
			@Override
			public void onTableClick(View parent, View v, int index) {
				if(mOnCategoryClickListener != null) {
					// position is this bind's final parameter, so the click looks up the child in
					// the row it was built for.
					int id = mItemLists.get(position).childrenList.get(index).id;
					mOnCategoryClickListener.onTableClick1(v, position, index, id);
				}
			}
			@Override
			public void onShowMoreClick(View v) {
				if(mOnCategoryClickListener != null) {
					mOnCategoryClickListener.onShowMoreClick1(v, position);
				}
			}
		});
		return convertView;
	}
	
	public void setOnCategoryClickListener(OnCategoryClickListener l) {
		mOnCategoryClickListener = l;
	}
	
	/**
	 * parentPosition is the row in this adapter, and positon is the cell index in that row's
	 * children list.
	 */
	public interface OnCategoryClickListener {
		void onTableClick1(View v, int parentPosition, int positon, int id);
		void onShowMoreClick1(View v, int parentPosition);
	}

}
