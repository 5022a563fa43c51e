/*
 * Lists bookmarks as rows of title and URL, with a delete button visible only on the row whose
 * index equals showIndexDel. Clicking that button removes the entry from the backing list, resets
 * the index and calls the listener, so setBookMarkListener must be called before any delete. The
 * adapter keeps the caller's list reference, so removals show in the caller's list too.
 */
package com.galvovex.dps.view.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;

import java.util.ArrayList;

public class BookMarkAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<BookMark> mBookMarks = null;
	/**
	 * One field reused across getView calls; each call reassigns it before use.
	 */
	private ViewHolder holder;
	/**
	 * -1 means no row shows the delete button.
	 */
	private int showIndexDel = -1;
	private IBookMarkListener mBookMarkListener;

	public BookMarkAdapter(Context context, ArrayList<BookMark> mBookMarks) {
		super();
		mInflater = LayoutInflater.from(context);
		this.mBookMarks = mBookMarks;
	}

	public ArrayList<BookMark> getBookMark() {
		return mBookMarks;
	}

	/**
	 * The old list is cleared in place before being replaced, unless the same list is passed back,
	 * as the one returned by getBookMark.
	 */
	public void setBookMarks(ArrayList<BookMark> mBookMarks) {
		if (this.mBookMarks != mBookMarks) {
			this.mBookMarks.clear();
		}
		this.mBookMarks = mBookMarks;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBookMarks.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the BookMark at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.html5_bookmark_item_layout,
					null);
			holder = new ViewHolder();
			holder.bookMark_title = (TextView) convertView
					.findViewById(R.id.html5_bookmark_item_title_textview);
			holder.bookMark_url = (TextView) convertView
					.findViewById(R.id.html5_bookmark_item_url_textview);
			holder.bookMark_del = (Button) convertView
					.findViewById(R.id.html5_bookmark_item_del_btn);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, 50);
			convertView.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bookMark_title
				.setText(mBookMarks.get(position).getBookMarkTitle());
		holder.bookMark_url.setText(mBookMarks.get(position).getBookMarkUrl());

		// A recycled row gets a fresh click listener each time it is bound at the delete index, so
		// the captured position always matches the row shown.
		if (getShowIndexDel() == position) {
			holder.bookMark_del.setVisibility(View.VISIBLE);
			holder.bookMark_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// setShowIndexDel(-1) then calls notifyDataSetChanged, so the list redraws
					// with one fewer row and no delete button.
					mBookMarks.remove(position);
					setShowIndexDel(-1);
					mBookMarkListener.removeBookMark();
				}
			});
		} else {
			holder.bookMark_del.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView bookMark_title;
		TextView bookMark_url;
		/**
		 * Holds the delete Button, which is a TextView subclass.
		 */
		TextView bookMark_del;
	}

	public int getShowIndexDel() {
		return showIndexDel;
	}

	/**
	 * Notifies the list so that rows rebind and the delete button moves to the new index.
	 */
	public void setShowIndexDel(int showIndexDel) {
		this.showIndexDel = showIndexDel;
		notifyDataSetChanged();
	}
	
	public void setBookMarkListener(IBookMarkListener bookMarkListener){
		this.mBookMarkListener = bookMarkListener;
	}

}
