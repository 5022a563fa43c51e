/*
 * Each list entry is a drawable resource ID, and getView shows it stretched over the whole Gallery
 * item.
 */
package com.galvovex.dps.base.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Gives the Gallery of GuideView one full-size picture per guide drawable.
 */
public class GuideViewAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<Integer> mList;

	public GuideViewAdapter(Context context, ArrayList<Integer> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * This only swaps the reference; the adapter does not call notifyDataSetChanged itself.
	 */
	public void setList(ArrayList<Integer> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, while getItem and getView expect a non-null list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is an ImageView; anything else gets a new one.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(mContext);
		// FIT_XY fills the item and ignores the picture's aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setImageResource(mList.get(position));
		return imageView;
	}
}
