/*
 * List adapter over an ArrayList that may be null, which counts as empty; setList stores the given
 * list itself and tells the list view to redraw.
 */
package com.galvovex.mobile.study.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 以 ArrayList 为数据的列表适配器, 子类实现 getView
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

    protected ArrayList<T> mList;
    protected Activity mContext;

    public ArrayListAdapter(Activity context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Position must be below getCount.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves.
        return position;
    }

    public void setList(ArrayList<T> list) {
        this.mList = list;
        notifyDataSetChanged();
    }
}
