/*
 * Binds a list of detail records to list rows showing year, date, description and a number, with a
 * centre marker and connector lines above and below it. setData swaps the whole list and redraws
 * the rows. getView sets the text and visibility of every child view on each call, so a recycled
 * row keeps nothing from its previous use.
 */
package com.galvovex.dps.main.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.ViewHolder;
import com.galvovex.dps.main.bean.MyIntegrationDetailBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount is 0 until setData is called.
	 */
	private List<MyIntegrationDetailBean.DetailData> detailDatas = new ArrayList<MyIntegrationDetailBean.DetailData>();

	public MyAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(List<MyIntegrationDetailBean.DetailData> detailData) {
		// The caller's list is kept by reference, not copied.
		detailDatas = detailData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return detailDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return detailDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	Context context;

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyIntegrationDetailBean.DetailData bean = detailDatas.get(position);

		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_integration_detail, parent, false);

		View v = ViewHolder.get(convertView, R.id.v_center);
		TextView tvYear = ViewHolder.get(convertView, R.id.tv_year);
		TextView tvDate = ViewHolder.get(convertView, R.id.tv_date);
		TextView tvDetail = ViewHolder.get(convertView, R.id.tv_detail);
		TextView tvIntegration = ViewHolder.get(convertView, R.id.tv_integration);
		View v_up = ViewHolder.get(convertView, R.id.v_up);
		View v_below = ViewHolder.get(convertView, R.id.v_down);

		// 去掉当前年份
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The year is compared as a string, so rows from the current year show a blank year.
		if (!bean.getYear().equals(year + "")) {
			tvYear.setText(bean.getYear());
		} else {
			tvYear.setText("");
		}
		tvDate.setText(bean.getDate());
		tvDetail.setText(bean.getIntergrationDesc());
		tvIntegration.setText(bean.getIntergrationNum());

		// GONE removes the marker's space when both year and date are empty.
		if (bean.getYear().equals("")
				&& bean.getDate().equals("")) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
		}
		// INVISIBLE keeps each line's space so rows stay aligned; a one-item list hides both
		// lines.
		if (position == 0) {
			v_up.setVisibility(View.INVISIBLE);
		} else {
			v_up.setVisibility(View.VISIBLE);
		}
		if (position == detailDatas.size() - 1) {
			v_below.setVisibility(View.INVISIBLE);
		} else {
			v_below.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
