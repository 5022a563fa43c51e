/*
 * Shows question numbers from a list of maps, one row per question. Each row is labelled with the
 * question's orderId and turns blue when its checked entry is true. The ItemViewHolder in each row
 * tag also carries the row's qstId, orderId and parsed no, so anything reading the tag finds the
 * question at that position.
 */
package com.galvovex.mobile.study.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.util.ConvertUtils;

import java.util.List;
import java.util.Map;

public class QuestionListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	
	public QuestionListAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list throws here, because the constructor does not check it.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.question_table_item, null);
			viewHolder = new ItemViewHolder();
			viewHolder.qst = (TextView)convertView.findViewById(R.id.question_no_text);
			// Captured once at inflation, before any recolouring, so that unchecked rows can be
			// restored later.
			viewHolder.defaultColors = viewHolder.qst.getTextColors();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}
		// 复用的视图也需要绑定当前位置的数据
		viewHolder.id = list.get(position).get("qstId").toString();
		viewHolder.orderid = list.get(position).get("orderId").toString();
		viewHolder.no = ConvertUtils.getInt(list.get(position).get("no").toString());
		
		viewHolder.qst.setText(String.valueOf(viewHolder.orderid));
		// The comparison is on text, so either Boolean.TRUE or the string true marks a row as
		// checked.
		if("true".equals(list.get(position).get("checked").toString()) ){
			viewHolder.qst.setTextColor(context.getResources().getColor(R.color.blue));
		} else {
			// Without this reset, a recycled row that was blue would stay blue.
			viewHolder.qst.setTextColor(viewHolder.defaultColors);
		}
		
		return convertView;
	}
	public class ItemViewHolder{
		public TextView qst;
		public String id;
		public String orderid;
		public int no;
		public ColorStateList defaultColors;
	}

}
