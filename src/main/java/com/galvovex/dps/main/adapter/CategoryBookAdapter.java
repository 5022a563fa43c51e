/*
 * Binds each first-level book category to one CategorySecondLevelView row, with the category name
 * as the title and its second-level names in a three-column table. The view's table-cell and
 * show-more clicks become calls on a registered listener, which also receives the row position
 * and, for a cell, its index and the second-level id. Items come from GKBaseAdapter's list. The
 * click handlers read the listener field only when a click happens, so it can be set before or
 * after rows are built.
 */
package com.galvovex.dps.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.CategoryBookMenu;
import com.galvovex.dps.main.widget.CategorySecondLevelView;

import java.util.ArrayList;
import java.util.List;

public class CategoryBookAdapter extends GKBaseAdapter<CategoryBookMenu.FirstLevel> {

	private OnCategoryClickListener mOnCategoryClickListener;
	
	public CategoryBookAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category_list, parent, false);
		}
		CategorySecondLevelView categoryItem = ViewHolder.get(convertView, R.id.item_category_list_civ);
		categoryItem.setColumnCount(3);
		categoryItem.setTitle(mItemLists.get(position).name);
		// Show-more is offered only when there are more than 18 children: 19 shows it, 18 does
		// not, and a null list hides it. Both branches set the flag so a recycled row never keeps
		// the previous row's state.
		if(mItemLists.get(position).childlist != null && mItemLists.get(position).childlist.size() > 18) {
			categoryItem.setHasShowMore(true);
		} else {
			categoryItem.setHasShowMore(false);
		}
		// A null child list gives an empty table instead of failing.
		List<String> tableData = new ArrayList<String>();
		List<CategoryBookMenu.FirstLevel.SecondLevel> childlist = mItemLists.get(position).childlist;
		if(childlist != null) {
			for(CategoryBookMenu.FirstLevel.SecondLevel secondLevel : childlist) {
				tableData.add(secondLevel.name);
			}
		}
		categoryItem.setTableData(tableData);
		categoryItem.setOnItemClickListener(new CategorySecondLevelView.OnItemClickListener() {
			@Override
			public void onTableClick(View parent, View v, int index) {
				if(mOnCategoryClickListener != null) {
					// The cell index maps straight into the child list because the table names
					// were added in list order. position is the final parameter of this bind, so
					// the handler reads the row it was built for.
					int id = mItemLists.get(position).childlist.get(index).id;
					mOnCategoryClickListener.onTableClick(v, position, index, id);
				}
			}
			@Override
			public void onShowMoreClick(View v) {
				if(mOnCategoryClickListener != null) {
					mOnCategoryClickListener.onShowMoreClick(v, position);
				}
			}
		});
		return convertView;
	}
	
	public void setOnCategoryClickListener(OnCategoryClickListener l) {
		mOnCategoryClickListener = l;
	}
	
	/**
	 * Callback for clicks inside a category row; parentPosition is the row in this adapter and
	 * positon is the cell index in that row's child list.
	 */
	public interface OnCategoryClickListener {
		void onTableClick(View v, int parentPosition, int positon, int id);
		void onShowMoreClick(View v,int parentPosition);
	}

}
