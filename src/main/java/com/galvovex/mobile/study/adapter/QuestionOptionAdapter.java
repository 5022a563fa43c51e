/*
 * Lists a question's answer options, each row showing an icon next to a WebView that renders the
 * option's HTML. Each map supplies icon, a drawable id in any form whose text ConvertUtils.getInt
 * parses, along with content and index. The holder in the row tag records the index of the option
 * it currently shows.
 */
package com.galvovex.mobile.study.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.util.ConvertUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionOptionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> data;
	private LayoutInflater inflater;
	
	public QuestionOptionAdapter(Context context, ArrayList<HashMap<String, Object>> data){
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OptionViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.choose_item, null);
			viewHolder = new OptionViewHolder();
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.choice_icon);
			viewHolder.content = (WebView)convertView.findViewById(R.id.choice_content);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (OptionViewHolder) convertView.getTag();
		}
		
		viewHolder.icon.setImageResource(ConvertUtils.getInt(data.get(position).get("icon").toString()));
		// The WebView gives up focus and clicks so that taps fall through to the row.
		viewHolder.content.setFocusable(false);
		viewHolder.content.setClickable(false);
		
		// Because the base URL is null, relative links in the HTML have no base to resolve
		// against. The content is reloaded on every bind, including recycled rows.
		viewHolder.content.loadDataWithBaseURL(null, data.get(position).get("content").toString(), "text/html", "utf-8", null);
		
		// Set after the content, so the holder matches the option just drawn.
		viewHolder.index = data.get(position).get("index").toString();
		return convertView;
	}

	public class OptionViewHolder{
		public ImageView icon;
		public WebView content;
		public String index;
	}
}
