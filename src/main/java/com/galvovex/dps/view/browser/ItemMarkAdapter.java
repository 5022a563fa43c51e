/*
 * Grid adapter that always reports 12 cells. The first cells display entries of the item list it
 * shares with the activity, and the rest show an add button. setShowDel toggles a delete mode that
 * reveals a delete icon on each filled cell. Tapping that icon removes the entry from the list,
 * redraws the grid and calls the listener so the change is saved.
 */
package com.galvovex.dps.view.browser;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;

import java.io.File;
import java.util.ArrayList;

public class ItemMarkAdapter extends BaseAdapter {
	private boolean isShowDel = false;
	private IItemMarkListener itemMarkAddListener;
	LayoutInflater inflater;
	private ArrayList<BookMark> mItemMarks;
	/**
	 * Holds only the most recently bound cell's holder; getView reassigns it on every call before
	 * using it.
	 */
	private ViewHolder holder;

	public ItemMarkAdapter(Context context, ArrayList<BookMark> itemMarks) {
		inflater = LayoutInflater.from(context);
		this.mItemMarks = itemMarks;
	}

	// 是否可以删除BOOKMARK
	public void setShowDel(boolean isShowDel) {
		this.isShowDel = isShowDel;
		notifyDataSetChanged();
	}

	public boolean isShowDel() {
		return isShowDel;
	}

	public ArrayList<BookMark> getItemMarks() {
		return mItemMarks;
	}

	public BookMark getItemMark(int position) {
		// Any position at or past the list size yields null, which callers treat as the empty add
		// slot.
		return mItemMarks.size() > position ? mItemMarks.get(position) : null;
	}

	@Override
	public int getCount() {
		// Fixed count: with 5 saved entries, cells 0 to 4 show them and cells 5 to 11 show the add
		// button; entries beyond the twelfth are never drawn.
		return 12;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.html5_main_item_layout,
					null);
			holder = new ViewHolder();
			holder.bgImageView = (ImageView) convertView
					.findViewById(R.id.html5_main_item_imageview);
			holder.bookMarkImageView = (ImageView) convertView
					.findViewById(R.id.html5_main_item_bg_imageView);
			holder.delImageView = (ImageView) convertView
					.findViewById(R.id.html5_main_item_exit);
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.html5_main_item_title_textview);
			convertView.setTag(holder);
			// Cell size is set in raw pixels, 200 by 150, without density scaling.
			convertView.setLayoutParams(new AbsListView.LayoutParams(200, 150));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position < mItemMarks.size()) {
			holder.bookMarkImageView.setVisibility(View.VISIBLE);
			// An empty picture name uses the built-in background; otherwise the image is decoded
			// from the wwwbg folder on external storage.
			if(mItemMarks.get(position).getBookMarkPic().equals(""))
				holder.bookMarkImageView.setImageResource(R.drawable.html5_item_bg);
			else
				holder.bookMarkImageView.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
						+ File.separator + "wwwbg" + File.separator + mItemMarks.get(position).getBookMarkPic()));
			holder.titleTextView.setVisibility(View.VISIBLE);
			holder.titleTextView.setText(mItemMarks.get(position)
					.getBookMarkTitle());
			if (isShowDel) {
				holder.bgImageView
						.setImageResource(R.drawable.html5_bookmark_bg_clicked);
				holder.delImageView.setVisibility(View.VISIBLE);

			} else {
				holder.bgImageView
						.setImageResource(R.drawable.html5_bookmark_bg_btn);
				holder.delImageView.setVisibility(View.INVISIBLE);
			}
			// 删除
			holder.delImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the position captured when the cell was bound;
					// setItemMarkAddListener must have been called before any delete tap.
					mItemMarks.remove(position);
					ItemMarkAdapter.this.notifyDataSetChanged();
					itemMarkAddListener.removeBookItem();
				}
			});
		} else {
			// Add-slot cells hide the title, picture and delete icon whatever the delete mode.
			holder.bgImageView
					.setImageResource(R.drawable.html5_bookmark_add_btn);
			holder.titleTextView.setVisibility(View.INVISIBLE);
			holder.bookMarkImageView.setVisibility(View.INVISIBLE);
			holder.delImageView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView bgImageView;
		ImageView bookMarkImageView;
		ImageView delImageView;
		TextView titleTextView;
	}

	/**
	 * Refresh hook for callers that have added to the shared list.
	 */
	public void updateBookMarks() {
		this.notifyDataSetChanged();
	}

	public void setItemMarkAddListener(IItemMarkListener itemMarkAddListener) {
		this.itemMarkAddListener = itemMarkAddListener;
	}

}
