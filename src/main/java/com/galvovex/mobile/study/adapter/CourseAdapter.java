/*
 * Binds Section items to course_item rows, showing each section's name; the base ArrayListAdapter
 * supplies mContext and mList. Rows are recycled through a ViewHolder kept in the row tag.
 * ItemClickListener expects a Section as the clicked view's tag, logs its video URL and disables
 * that view to mark it as clicked.
 */
package com.galvovex.mobile.study.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.entity.Section;

public class CourseAdapter extends ArrayListAdapter<Section> {
		
	
	public CourseAdapter(Activity context){
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		View itemView = convertView;
		if (itemView == null) {
			// mContext is an Activity, so its own inflater is used here.
			LayoutInflater inflater = mContext.getLayoutInflater();
			itemView = inflater.inflate(R.layout.course_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.courseName = (TextView)itemView.findViewById(R.id.course_name);
			itemView.setTag(viewHolder);
		
		} else {
			viewHolder = (ViewHolder)itemView.getTag();
			
		}
		viewHolder.courseName.setText(mList.get(position).getName());
		
		return itemView;
	}

	static class ViewHolder{
		TextView courseName;
	}

	class ItemClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
				Section section = (Section)v.getTag();
				Log.i("mobile study", "add download task."+section.getVideoUrl());
				// 将该项置为不可用，表示已点击
				v.setEnabled(false);
		}
	}
	
}
