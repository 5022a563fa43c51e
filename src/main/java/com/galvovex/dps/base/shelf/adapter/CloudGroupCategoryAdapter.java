/*
 * Lists cloud group names, each row with an icon and a highlight for the currently clicked group.
 * Rows are inflated once, keep their views in a ViewHolder tag, and are rebound in getView. Icons
 * come from a fixed name-to-drawable map, and unmapped names get a generic user icon. The
 * highlighted row is the one whose name equals the static CloudGroupCategoryView.groupClick.
 * changeSelected hides the previously tracked mark and stores the tapped name in
 * GroupCategoryView.groupClick.
 */
package com.galvovex.dps.base.shelf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.base.shelf.view.GroupCategoryView;
import com.galvovex.dps.base.shelf.viewcloud.CloudGroupCategoryView;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CloudGroupCategoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> mGroups = new ArrayList<String>();
	private ISelectedCategoryListener mCategoryListener;
	private ArrayList<String> mSelectedGroupsList = new ArrayList<String>();
	private EditText groupName;
	private ImageView selected;
	
	 /**
	  * Group names mapped to their icon drawables. Any name missing here gets
	  * R.drawable.group_user in getView.
	  */
	 private Map<String, Integer> groupHead = new HashMap<String, Integer>();
	 

	public CloudGroupCategoryAdapter(Context context, ArrayList<String> groups) {
		mInflater = LayoutInflater.from(context);

		// Copies the names, so later changes to the caller's list do not affect the rows. A null
		// list throws NullPointerException.
		mGroups.addAll(groups);
		setGroupHead();
	}

	private void setGroupHead() {
		
		// Keyed by whatever the first entry of Constant.ARRAY_GROUPS is at construction time.
		groupHead.put(Constant.ARRAY_GROUPS.get(0), R.drawable.cloud_group_all);
		groupHead.put("多资源", R.drawable.cloud_group_res);
		groupHead.put("多文件", R.drawable.cloud_group_files);
		groupHead.put("图书", R.drawable.cloud_group_book);
		groupHead.put("试题", R.drawable.cloud_group_papers);
	}

	@Override
	public int getCount() {
		return mGroups.size();
	}

	/**
	 * Replacing the groups also drops any checkbox selection, since positions no longer match.
	 */
	public void setGroups(ArrayList<String> groups) {
		mGroups.clear();
		mGroups.addAll(groups);
		mSelectedGroupsList.clear();
		notifyDataSetChanged();
	}

	/**
	 * 销毁当前Adapter，回收资源
	 * */
	public void destory() {
		mGroups.clear();
		mSelectedGroupsList.clear();
		// System.gc() is only a request to the runtime.
		System.gc();
	}

	@Override
	public Object getItem(int position) {
		return mGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String groupInfo = mGroups.get(position);// 当前分组

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_item_view_cloud, null);

			viewHolder = new ViewHolder();
			viewHolder.groupName = (TextView) convertView
					.findViewById(R.id.group_item_name);
			viewHolder.editName = (EditText) convertView
					.findViewById(R.id.group_edit_name);
			viewHolder.groupCheckBox = (CheckBox) convertView
					.findViewById(R.id.check_item_menu);
			viewHolder.head = (ImageView) convertView.findViewById(R.id.group_head);


			// The edit field, name label and checkbox start hidden. The label text is still set on
			// every bind.
			viewHolder.editName.setVisibility(View.GONE);
			viewHolder.groupName.setVisibility(View.GONE);
			viewHolder.groupCheckBox.setVisibility(View.GONE);


			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 设置数据
		viewHolder.groupName.setText(groupInfo);
		if (groupHead.containsKey(groupInfo)) {
			viewHolder.head.setImageResource(groupHead.get(groupInfo));
			viewHolder.head.setVisibility(View.VISIBLE);
		}else{
			
				viewHolder.head.setVisibility(View.VISIBLE);

				viewHolder.head.setImageResource(R.drawable.group_user);

		}


		
		// Rows are compared by name, so two groups with the same name would both be highlighted.
		if(groupInfo.equals(CloudGroupCategoryView.groupClick)){
				 // Remembers this row's mark so changeSelected can hide it later.
				 selected = (ImageView) convertView.findViewById(R.id.group_select);
				 selected.setVisibility(View.VISIBLE);
				 convertView.setBackgroundResource(R.color.dark);
		}else {
			 ImageView view= (ImageView) convertView.findViewById(R.id.group_select);
			 view.setVisibility(View.INVISIBLE);
			 convertView.setBackgroundResource(com.syteria.readerx.R.color.transparent);
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView groupName;// 分组名称
		EditText editName;
		CheckBox groupCheckBox;
		ImageView selected;
		ImageView head;

	}
		public interface ISelectedCategoryListener {
		void onSelectedCategorySet(ArrayList<String> groups);
	}

	public void setOnSelectedCategoryListener(ISelectedCategoryListener l) {
		mCategoryListener = l;
	}


	/**
	 * 改变被选中分组样式
	 */
	public void changeSelected(View convertView){
		// On first use this only starts tracking the tapped row's mark. After that, it hides the
		// old mark before switching. It does not make the new mark visible.
		if(selected==null)
			selected = (ImageView) convertView.findViewById(R.id.group_select);
		else{
			selected.setVisibility(View.INVISIBLE);
			selected = (ImageView) convertView.findViewById(R.id.group_select);
		}

		GroupCategoryView.groupClick = 
				((TextView) convertView.findViewById(R.id.group_item_name)).getText().toString();

	}

	/**
	 * Expects the checkbox tag to be an Integer position into mGroups. It keeps selections free of
	 * duplicates and passes the internal list itself to mCategoryListener, which must be set or
	 * this throws NullPointerException.
	 */
	CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int position = (Integer) buttonView.getTag();
			String group = mGroups.get(position);

			if (isChecked && !mSelectedGroupsList.contains(group)) {
				mSelectedGroupsList.add(group);
			} else if (!isChecked && mSelectedGroupsList.contains(group)) {
				mSelectedGroupsList.remove(group);
			}

			mCategoryListener.onSelectedCategorySet(mSelectedGroupsList);
		}
	};

	/**
	 * 获取分组名
	 */
	public String getGroupName() {
		// Gives an empty string when no EditText is held.
		return groupName == null ? "" : groupName.getText().toString();
	}

	public void setGroupName(String groupTitle) {
		if (groupName != null) {
			groupName.setText(groupTitle);
		}
	}
}
