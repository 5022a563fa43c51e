package com.galvovex.dps.view.menu.outline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;

import org.ebookdroid.core.codec.OutlineLink;

import java.util.List;

/**
 * Rows of the PDF outline: each entry's title and the page it points to.
 */
public class PdfPageListViewAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final List<OutlineLink> outlineLinks;

	public PdfPageListViewAdapter(Context context, List<OutlineLink> outlineLinks) {
		mInflater = LayoutInflater.from(context);
		this.outlineLinks = outlineLinks;
	}

	public int getCount() {
		return outlineLinks == null ? 0 : outlineLinks.size();
	}

	public Object getItem(int position) {
		return outlineLinks.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.page_list_item_new, null);
		}
		OutlineLink link = outlineLinks.get(position);
		TextView title = (TextView) convertView.findViewById(com.syteria.readerx.R.id.tv_title);
		TextView pageNum = (TextView) convertView.findViewById(R.id.tv_pagenum);
		if (link != null) {
			title.setText(link.title);
			pageNum.setText(link.targetPage > 0 ? "第" + link.targetPage + "页" : "");
		}
		return convertView;
	}
}
