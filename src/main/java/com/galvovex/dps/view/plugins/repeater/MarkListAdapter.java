/*
 * Feeds a list view with recorded mark times, each held as a millisecond string and shown as
 * formatted time text beside a checkbox. A parallel list of check flags, indexed like the time
 * list, and a list of the checked time strings are kept in step by each row's checkbox listener,
 * and getSelectedPosition hands out the latter. The adapter observes itself, so any data-set
 * change resets every flag to unchecked. Checkboxes are shown only while the edit flag is set.
 */
package com.galvovex.dps.view.plugins.repeater;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class MarkListAdapter extends BaseAdapter {

	private static final String TAG="AudioMarkListAdapter";
	
	private LayoutInflater mInflater;
	private List<String> mList=null;//录音标记时间列表 
	private List<String> mSelected=null;//选择的时间 
	/**
	 * One flag per time entry at the same index; its size must match mList or the lookups in
	 * getView and the listener leave its range.
	 */
	private List<Boolean> isSelected=null;
    /**
     * Reused buffer behind mFormatter; stringForTime empties it before each format so results do
     * not pile up.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
	private boolean isEditFlag;//是否编辑
	
	
	
	/**
	 * The list must be non-null, since its size is read at once to build one false flag per entry.
	 */
	public MarkListAdapter(Context context,List<String> list)
	{
		mInflater = LayoutInflater.from(context);
		this.mList=list;
		isSelected = new ArrayList<Boolean>();        
	    for(int i=0;i<mList.size();i++)
        {        	
        	isSelected.add(i, false);	
        }
	    mSelected=new ArrayList<String>();
	    mFormatBuilder = new StringBuilder();
	    mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	    
	    // Registering on itself means notifyDataSetChanged or notifyDataSetInvalidated rebuilds
	    // the flags through mObserver.
	    this.registerDataSetObserver(mObserver);
	    
	}
	
	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		return (mList!=null&&!mList.isEmpty())?mList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return (mList!=null&&!mList.isEmpty())?mList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//返回所选中的时间
	public List<String> getSelectedPosition()
	{
		// Returns the adapter's own list, so a caller sees later check changes.
		return mSelected;
	}
	
	public void setEditFlay(boolean flag)
	{
		isEditFlag=flag;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		CourseHolder holder=null;
		if(convertView==null)
		{
			convertView = mInflater.inflate(R.layout.repeater_mark_list_item, null);
			holder=new CourseHolder();
			
			holder.relayout=(RelativeLayout) convertView.findViewById(R.id.mark_list);
			holder.time=(TextView) convertView.findViewById(R.id.time);
			holder.box=(CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		}	
	    else
	    {
	    	
	    	holder=(CourseHolder) convertView.getTag();
	    }	
		
		//设置复选框隐藏或显示
		if(isEditFlag)
		{
			holder.box.setVisibility(View.VISIBLE);
		}else 
		{
			holder.box.setVisibility(View.INVISIBLE);
		}
		//复选框回调
		holder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
				// Skips calls that would not change the stored state, such as the setChecked below
				// restoring a saved value.
				if(isSelected.get(position)==isCheck) return;
				if(isCheck)
				{
					isSelected.set(position, true);
					mSelected.add(mList.get(position));				
				}else if(!isCheck)
				{
					isSelected.set(position, false);
					// Removing by value drops the first equal string, so duplicate times in mList
					// share one selection entry.
					mSelected.remove(mList.get(position));
				}		
			}
		});
		// Runs after the new listener is attached, so the callback sees the stored flag and
		// returns early instead of touching another row's state.
		holder.box.setChecked(isSelected.get(position));		
		// Each entry must parse as an int count of milliseconds.
		holder.time.setText(stringForTime(Integer.valueOf(mList.get(position))));
		LogTag.i("yoog", "holder.time="+holder.time.getText());
		return convertView;
	}
	
	static class CourseHolder
	{
		TextView time;
		CheckBox box;
		RelativeLayout relayout;
	}
	
	
	private String stringForTime(int timeMs) {
        // Example: 3725000 ms gives 3725 s, so seconds 5, minutes 62 % 60 = 2, hours 1, and
        // "1:02:05"; 65000 ms gives "01:05".
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }
	
	
	 private DataSetObserver mObserver = new DataSetObserver() 
	 {
		 @Override
	     public void onChanged() 
		 {
			 // Rebuilds one false flag per current entry, so all checkboxes read unchecked after
			 // any change.
			 isSelected.clear();
			 for(int i=0;i<mList.size();i++)
			 {
				 isSelected.add(i, false);
			 }
			 
		 }
	
		 @Override
	     public void onInvalidated() 
		 {
			 isSelected.clear();
			 for(int i=0;i<mList.size();i++)
			 {
				 isSelected.add(i, false);
			 }
		 }
	 };
}
