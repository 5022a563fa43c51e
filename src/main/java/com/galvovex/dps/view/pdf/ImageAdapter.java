/*
 * Adapts the thumbnail grid in two modes: in all-pages mode a grid position is the zero-based page
 * index, and in bookmarked mode it indexes mBookMarkList. Images come from an ImageShowManager
 * created for the book. getView records the last bound page in mCurrentPage, which getCurrentPage
 * converts so the grid keeps its place across a mode switch.
 */
package com.galvovex.dps.view.pdf;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.menu.bookmark.PdfBookMarkManager;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private ImageShowManager imageManager;

	int mTotalPage;

	int mCurrentPage;

	private Context mContext;

	/**
	 * Holds zero-based page indexes in ascending order, collected once when the adapter is built,
	 * while PdfBookMarkManager is queried with one-based page numbers.
	 */
	private List<Integer> mBookMarkList;

	/**
	 * The item count is the total page count in all-pages mode and the bookmark count in
	 * bookmarked mode.
	 */
	private int size;

	private int mPosition;

	private boolean mIsMarked = false;

	ImageAdapter(Context c, String bookID, String bookName, int currentPage,
			int totalPage, String passport) {

		mContext = c;
		size = totalPage;
		mTotalPage = totalPage;

		imageManager = new ImageShowManager(mContext);
		imageManager.init(bookName, bookID, passport, totalPage);

		mBookMarkList = new ArrayList<Integer>();

		getBookMark();
	}

	public void setPostion(int pos) {
		mPosition = pos;
	}

	protected void getBookMark() {
		mBookMarkList.clear();

		PdfBookMarkManager bookMark = new PdfBookMarkManager(mContext);

		boolean isMark = false;
		for (int i = 0; i < size; i++) {
			isMark = bookMark.hasBookMarkInPage(i + 1);
			if (isMark) {
				mBookMarkList.add(i);
			}
		}
	}

	public boolean getMode() {
		return mIsMarked;
	}

	public int getCurrentPage() {
		int currentPage = mCurrentPage;

		if (mIsMarked)
			return currentPage;

		// In all-pages mode this returns the position in mBookMarkList of the first bookmark at or
		// after mCurrentPage, or 0 when there is none, and with no bookmarks it returns
		// mCurrentPage unchanged. For example, bookmarks [2, 5, 9] with current page 4 give 1.
		for (int i = 0; i < mBookMarkList.size(); i++) {
			int score = mBookMarkList.get(i);
			if (score >= mCurrentPage) {
				currentPage = i;
				break;
			}
			currentPage = 0;
		}

		return currentPage;
	}

	public void changeModel(boolean bMark) {
		if (mIsMarked != bMark) {
			mIsMarked = bMark;
			if (mIsMarked)
				size = mBookMarkList.size();
			else
				size = mTotalPage;
		}
	}

	public int getCount() {
		return size;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SurfaceHolder holder;
		if (convertView != null) {
			holder = (SurfaceHolder) convertView.getTag();
		} else {
			holder = new SurfaceHolder();
			View v = View.inflate(mContext, R.layout.thumb_detail, null);
			RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.thumbgview);
			holder.iv = (ImageView) rl.findViewById(R.id.ThumbItemImage);
			holder.iv.setBackgroundColor(Color.parseColor("#ffffff"));
			holder.iMark = (ImageView) rl.findViewById(R.id.ThumbItemMark);
			holder.tv = (TextView) rl.findViewById(R.id.ThumbItemText);
			convertView = v;
		}

		convertView.setTag(holder);

		int pos = position;
		// In bookmarked mode the position is mapped to its page index, which is recorded at once.
		if (mIsMarked) {
			pos = mBookMarkList.get(position);
			mCurrentPage = pos;
		}

		holder.iv.setImageBitmap(imageManager.getImage(pos));

		holder.tv.setText("第" + String.valueOf(pos + 1) + "页");

		if (mBookMarkList.contains(pos))
			holder.iMark.setImageResource(R.drawable.mark_tag);
		else
			holder.iMark.setImageDrawable(null);
		
		// In all-pages mode, binding position 0 while the parent already has children leaves
		// mCurrentPage as it was.
		if(position == 0 && position != parent.getChildCount())
			return convertView;

		mCurrentPage = pos;

		return convertView;
	}

	public void destroy() {
	}

	/**
	 * Turns a grid position into the zero-based page index to open.
	 */
	public int getSelectPage(int selectPSition) {
		int iRet = selectPSition;
		if (mIsMarked) {
			iRet = mBookMarkList.get(selectPSition);
		}

		return iRet;
	}

	static class SurfaceHolder {
		ImageView iv;
		ImageView iMark;
		TextView tv;
	}
}
