/*
 * Generic list adapter over a list the caller supplies. It inflates the given layout only for rows
 * that are not recycled and keeps a ViewHolder on each row as its tag. Each holder and its item go
 * to the subclass's convertView to be filled.
 */
package com.velrevio.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over items that inflates one item layout and lets the subclass fill it through a
 * holder.
 */
public abstract class BaseAdapterEx3<T> extends BaseAdapter {
	protected final Context mContext;
	/**
	 * The list reference is kept as given, so changes by its owner show only after refresh().
	 */
	protected final List<T> mItems;
	private final int mResourceId;

	public BaseAdapterEx3(Context context, int resourceId, List<T> items) {
		mContext = context;
		mResourceId = resourceId;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in the tag set below, so inflation happens
		// only for new rows.
		if (convertView == null) {
			holder = new ViewHolder(LayoutInflater.from(mContext).inflate(mResourceId, parent, false));
			holder.convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView(holder, getItem(position));
		return holder.convertView;
	}

	public abstract void convertView(ViewHolder holder, T data);

	public void refresh() {
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public final View convertView;

		public ViewHolder(View convertView) {
			this.convertView = convertView;
		}
	}
}
