/*
 * Base list adapter that keeps items in a LinkedList and gives subclasses the list and a Context
 * for inflating rows. Replace, append, prepend and clear methods change the list and then call
 * notifyDataSetChanged so the attached view redraws. Deletion by index can first be vetoed through
 * an optional OnDeleteListener.
 */
package com.galvovex.dps.main.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public abstract class GKBaseAdapter<T> extends BaseAdapter {

	/**
	 * Subclasses read this list directly in getView, so any change made here shows on the next
	 * redraw.
	 */
	protected LinkedList<T> mItemLists = new LinkedList<T>();
	protected Context mContext;

	public GKBaseAdapter() {
	}

	public GKBaseAdapter(Context context) {
		mContext = context;
	}

	public LinkedList<T> getItemLists() {
		return mItemLists;
	}

	/**
	 * The given list object itself becomes the adapter's list, so later changes the caller makes
	 * to it appear in the adapter. A null argument leaves the old, now cleared list in place.
	 */
	public void setItemLists(LinkedList<T> itemLists) {
		if(mItemLists != null) {
			mItemLists.clear();
		}
		if (itemLists != null) {
			this.mItemLists = itemLists;
		}
		notifyDataSetChanged();
	}

	/**
	 * Unlike the LinkedList overload, this copies each element into the existing list.
	 */
	public void setItemLists(List<T> itemLists){
		mItemLists.clear();
		for(int i=0;i<itemLists.size();i++){
			mItemLists.add(itemLists.get(i));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItemLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids are not stable when items are inserted or removed.
		return position;
	}

	/**
	 * 向容器最后添加数据
	 * @param listDatas 所要添加的数据
	 */
	public void addToLast(List<T> listDatas) {
		if (listDatas != null && listDatas.size() > 0) {
			mItemLists.addAll(listDatas);
		}
		notifyDataSetChanged();
	}

	/**
	 * 向第一个位置添加数据
	 * @param listDatas 所要添加的数据
	 */
	public void addToFirst(List<T> listDatas) {
		if (listDatas != null) {
			for(T data : listDatas) {
				mItemLists.addFirst(data);
			}
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mItemLists.clear();
		notifyDataSetChanged();
	}


	public interface OnDeleteListener {
		boolean onDeleteItem(int postion);
	}

	protected OnDeleteListener mOnDeleteListener;

	public void deleteForIndex(int index) {
		// Removal goes ahead when no listener is set or the listener returns true. An index at or
		// past the end is ignored, and this method does not notify the view.
		if(mOnDeleteListener == null || mOnDeleteListener.onDeleteItem(index)) {
			if (index < getCount()) {
				mItemLists.remove(index);
			}
		}
	}

	public void deleteForIndex(int[] indexs) {
		if (indexs.length > 0) {
			// This sorts the caller's array in place, then removes from the highest index down so
			// earlier removals do not shift later targets. For example, {3, 1} removes 3, then 1.
			Arrays.sort(indexs);
			for (int index = indexs.length - 1; index >= 0; index--) {
				deleteForIndex(indexs[index]);
			}
		}
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		mOnDeleteListener = onDeleteListener;
	}

	protected Context getContext() {
		return mContext;
	}
}
