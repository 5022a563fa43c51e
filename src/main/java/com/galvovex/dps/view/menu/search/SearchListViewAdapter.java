/*
 * Binds a list of Search results to search_list_item rows, showing each hit's page number and its
 * text wrapped in ellipses. reflashItemList swaps in a new list and redraws.
 */
package com.galvovex.dps.view.menu.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.cebx.internal.domain.journal.model.Search;
import com.galvovex.dps.founderreader.R;

import java.util.ArrayList;

public class SearchListViewAdapter extends BaseAdapter {
	private ArrayList<Search> mlist;
	private final LayoutInflater mInflater;
	class ViewHolder {
		TextView page_number = null;
		TextView type = null;
		TextView content = null;
	}

	public SearchListViewAdapter(Context context,ArrayList<Search> list) {
		this.mlist = list;
		mInflater = LayoutInflater.from(context);
	}
	/**
	 * The given list reference replaces the current one, and notifyDataSetChanged makes the
	 * ListView query getCount and getView again.
	 */
	public void reflashItemList(ArrayList<Search> list){
		this.mlist = list;
		this.notifyDataSetChanged();
	}
	/**
	 * mlist must be non-null; a null list passed to the constructor or to reflashItemList throws
	 * here.
	 */
	public int getCount() {
			return mlist.size();
	}

	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		return mlist.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The new holder is used only for a freshly inflated row; a recycled row swaps it for the
		// holder in its tag, so views are looked up once per inflated row.
		ViewHolder item = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_list_item, null);
			item.page_number = (TextView) convertView.findViewById(R.id.page_number);
			item.type = (TextView) convertView.findViewById(R.id.type);
			item.content = (TextView) convertView.findViewById(com.syteria.readerx.R.id.content);
			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}
		
		//加载page_number内容
		if (mlist.get(position).getPageNume() != null) {
			item.page_number.setText(mlist.get(position).getPageNume());
		} else {
			item.page_number.setText("");
		}
		//加载搜索结果文本
		if (mlist.get(position).getText() != null) {
			// A hit text of "abc" shows as "...abc..."; a null text leaves the row blank instead
			// of showing "...null...".
			item.content.setText("..." + mlist.get(position).getText() + "...");
		} else {
			item.content.setText("");
		}	
		return convertView;
	}
}
