/*
 * List adapter for search hits: setData stores the hit list and keyword, sorts the list in place
 * by page and horizontal position, and refreshes the list. getView fills each row with the chapter
 * label and page number that EpubActivity reports for the hit, and the hit's text with the keyword
 * coloured. The page number is kept in the row's ViewHolder tag, where the search dialog's item
 * click reads it.
 */
package org.oblefen.menu;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.dps.core.EpubActivity;
import com.galvovex.dps.founderreader.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class EpubSearchAdapter extends BaseAdapter {

	private final Context mContext;
	private Vector<EpubSearchEntity> mResultList;
	private String mKeyWord;

	/**
	 * Orders hits by numeric page index, then by numeric left offset; e.g. page 2 left 30 sorts
	 * after page 2 left 10. If any of the four strings is null or not a decimal integer, the pair
	 * compares as equal.
	 */
	private Comparator<EpubSearchEntity> comparator = new Comparator<EpubSearchEntity>() {

		@Override
		public int compare(EpubSearchEntity lhs, EpubSearchEntity rhs) {
			int result = 0;
			try {
				int lPageIndex = Integer.parseInt(lhs.getPageIndex());
				int rPageIndex = Integer.parseInt(rhs.getPageIndex());
				int lLeft = Integer.parseInt(lhs.getLeft());
				int rLeft = Integer.parseInt(rhs.getLeft());

				if (lPageIndex > rPageIndex) {
					result = 1;
				} else if (lPageIndex == rPageIndex) {
					if (lLeft > rLeft) {
						result = 1;
					} else if (lLeft == rLeft) {
						result = 0;
					} else {
						result = -1;
					}
				} else {
					result = -1;
				}
			} catch (Exception e) {
				result = 0;
			}
			return result;
		}
	};

	public EpubSearchAdapter(Context context) {
		this.mContext = context;
	}

	public synchronized void setData(Vector<EpubSearchEntity> searchList,
			String keyWord) {
		this.mResultList = searchList;
		this.mKeyWord = keyWord;
		// The passed Vector itself is sorted, so the caller's list order changes too; a null list
		// leaves the adapter with zero rows.
		if (mResultList != null && mResultList.size() > 0) {
			Collections.sort(mResultList, comparator);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mResultList != null ? mResultList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mResultList != null ? mResultList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.epub_search_item, null);
			holder.tvPageNo = (TextView) convertView
					.findViewById(R.id.tv_pageno);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tvTitle = (TextView) convertView.findViewById(com.syteria.readerx.R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EpubSearchEntity entity = mResultList.get(position);
		if (entity.getResourceUri() != null) {
			holder.tvTitle.setText(((EpubActivity) mContext).getNavLabel(Uri
					.parse(entity.getResourceUri())));
		} else {
			holder.tvTitle.setText("");
		}

		int pagenumber = 0;

		// The page number depends on the hit's resource URI and left offset, not on its pageIndex.
		pagenumber = ((EpubActivity) mContext).getPageNum(
				entity.getResourceUri(), entity.getLeft());
		
		holder.pageNum = pagenumber;
		holder.tvPageNo.setText("" + pagenumber);

		String text = entity.getText();

		SpannableStringBuilder style = new SpannableStringBuilder(text);

		if (mKeyWord != null) {
			// startIndex must parse as a decimal integer here, since this parse has no catch.
			int start = Integer.parseInt(entity.getStartIndex());
			int end = start + mKeyWord.length();
			if (start > -1) {
				// Long prefixes are cut: with start 80 and a four-character keyword, the first 80
				// characters are replaced by three dots, so the highlight covers 3 to 7. The span
				// end must still lie within the text, or setSpan throws.
				if (start > 50) {
					int a = 0;
					int b = 0;

					style = style.delete(a, start);
					style = style.insert(a, "...");

					a = 3;
					b = a + mKeyWord.length();

					start = a;
					end = b;
				}

				String color = "#0099ff";
				ForegroundColorSpan span = new ForegroundColorSpan(
						Color.parseColor(color));
				style.setSpan(span, start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		holder.tvContent.setText(style);

		return convertView;
	}

	public static class ViewHolder {
		TextView tvPageNo;
		TextView tvContent;
		TextView tvTitle;
		int pageNum;
	}
}
