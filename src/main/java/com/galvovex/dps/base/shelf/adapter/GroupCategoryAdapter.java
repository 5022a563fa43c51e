/*
 * Backs a list of shelf group names, drawing each row with an icon, a marker for the group
 * currently chosen and, in edit mode, a checkbox. The constructor copies the given names and
 * builds the name-to-icon map. getView then binds rows from mGroups, reading the chosen name from
 * GroupCategoryView.groupClick and the ticked names from mSelectedGroupsList. Ticking a box
 * updates that list through the shared checked-change listener and reports it to the
 * ISelectedCategoryListener, while changeSelected moves the marker to a tapped row and records its
 * name. setGroups and completeEdit clear the ticks, and neither setIsEditing nor completeEdit
 * refreshes the list itself.
 */
package com.galvovex.dps.base.shelf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.base.shelf.view.GroupCategoryView;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupCategoryAdapter extends BaseAdapter{
	public interface ISelectedCategoryListener{
		void onSelectedCategorySet(ArrayList<String> selectedCategory);
	}
	private ArrayList<String> mGroups = new ArrayList<String>();
	private LayoutInflater mInflater;
	private boolean mIsEditing = false;
	private EditText groupName;
	private ArrayList<String> mSelectedGroupsList = new ArrayList<String>();
	private ISelectedCategoryListener mCategoryListener;
	/**
	 * Marker view of the row last shown as chosen, kept so changeSelected can hide it before
	 * marking another row; getView also replaces it whenever it draws the chosen row.
	 */
	private ImageView selected;
	/**
	 * Maps a group name to a drawable id; setGroupHead fills it once, and getView gives any name
	 * not present here the default user icon.
	 */
	private Map<String,Integer> groupHead = new HashMap<String,Integer>();
	
  public GroupCategoryAdapter(Context context, ArrayList<String> group) {
	  	mInflater = LayoutInflater.from(context);
		// Copies the names, so later changes to the caller's list do not reach the adapter until
		// setGroups is called.
		mGroups.addAll(group);
		setGroupHead();
	}
  
  
  /**
   * The icons go, in this order, to the names Constant.ARRAY_GROUPS holds; any group name not in
   * this map is drawn with the generic user icon.
   */
  private void setGroupHead(){
		int[] heads = {R.drawable.group_all, R.drawable.group_dpub, R.drawable.group_pdf, R.drawable.group_epub,
				R.drawable.group_audio, R.drawable.group_video, R.drawable.group_image, R.drawable.papers_logo, R.drawable.group_ppt};
		// Stops at the shorter of the two lists: with nine icons and, say, seven names, only seven
		// pairs are stored, and any extra name falls back to the user icon.
		for (int i = 0; i < heads.length && i < Constant.ARRAY_GROUPS.size(); i++) {
			this.groupHead.put(Constant.ARRAY_GROUPS.get(i), heads[i]);
		}
  }
  
  
	@Override
	public int getCount() {
			return mGroups.size();
	}
	public void setGroups(ArrayList<String> group){
		mGroups.clear();
		mGroups.addAll(group);
		// The ticks refer to names in the previous list, so they are dropped along with it.
		mSelectedGroupsList.clear();
		notifyDataSetChanged();
	}
	/**
	 * Only stores the flag; rows pick it up the next time getView runs, so the caller has to
	 * refresh the list.
	 */
	public void setIsEditing(boolean bEditing){
		mIsEditing = bEditing;
	}
	public void destory(){
		mGroups.clear();
		mSelectedGroupsList.clear();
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
		String groupName = mGroups.get(position);
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.group_item_view, null);
			viewHolder = new ViewHolder();
			viewHolder.groupName = (TextView)convertView.findViewById(R.id.group_item_name);
			viewHolder.editName = (EditText)convertView.findViewById(R.id.group_edit_name);
			viewHolder.groupCheckBox = (CheckBox)convertView.findViewById(R.id.check_item_menu); 
			viewHolder.head = (ImageView)convertView.findViewById(R.id.group_head);
			viewHolder.editName.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.groupName.setText(groupName);
		if(this.groupHead.containsKey(groupName)){
			viewHolder.head.setImageResource(this.groupHead.get(groupName));
			viewHolder.head.setVisibility(View.VISIBLE);
		}else{
			//默认显示用户图片
			viewHolder.head.setVisibility(View.VISIBLE);
			viewHolder.head.setImageResource(R.drawable.group_user);
		}
		
		// The chosen group is matched by name, so the row whose name equals it gets the marker;
		// every other row hides it, including recycled rows that showed it before.
		if(groupName.equals(GroupCategoryView.groupClick)){
			selected=(ImageView) convertView.findViewById(R.id.group_select);
			selected.setVisibility(View.VISIBLE);
		}
		else{
			ImageView select=(ImageView) convertView.findViewById(R.id.group_select);
			select.setVisibility(View.INVISIBLE);
		}
		if(mIsEditing){
			// Names in Constant.ARRAY_GROUPS cannot be ticked, so their box stays hidden even
			// while editing.
			if (Constant.ARRAY_GROUPS.contains(groupName)) {
				viewHolder.groupCheckBox.setVisibility(View.INVISIBLE); 
				viewHolder.groupCheckBox.setTag(position);
			}else{
				viewHolder.groupCheckBox.setVisibility(View.VISIBLE); 
				// The position tag is set before setChecked. If setChecked fires the listener left
				// on a recycled box, it then reads this row's position, and the ticks stay in
				// step.
				viewHolder.groupCheckBox.setTag(position);
				if(mSelectedGroupsList.contains(groupName)){
					viewHolder.groupCheckBox.setChecked(true);
				}else{
					viewHolder.groupCheckBox.setChecked(false);
				}
				viewHolder.groupCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
			}
		}else{
			viewHolder.groupCheckBox.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	public void setOnSelectedCategoryListener(ISelectedCategoryListener listener){
		mCategoryListener = listener;
	}
	CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The box's tag holds the row position set in getView, and the name at that position
			// is added or removed; each name appears in the list at most once.
			int position = (Integer)buttonView.getTag();
			String category = mGroups.get(position);
			if(isChecked && !mSelectedGroupsList.contains(category))
				mSelectedGroupsList.add(category);
			else if(!isChecked && mSelectedGroupsList.contains(category))
				mSelectedGroupsList.remove(category);
			
			// Reports the adapter's own list, not a copy, so later ticks and clears change what
			// the receiver holds; mCategoryListener has to be set before any box is toggled.
			mCategoryListener.onSelectedCategorySet(mSelectedGroupsList);
		}
	};
	public void completeEdit(){
		mIsEditing = false;
		mSelectedGroupsList.clear();
	}
	class ViewHolder{
		TextView groupName;
		CheckBox groupCheckBox;
		EditText editName;
		ImageView head;
		ImageView selected;
	}
	
	/**
	 * Called with a tapped row's view. It hides the previous marker, shows this row's marker and
	 * stores the row's shown name in GroupCategoryView.groupClick, so getView keeps marking the
	 * same group after scrolling.
	 */
	public void changeSelected(View converView){
		if(selected==null)
			selected=(ImageView) converView.findViewById(R.id.group_select);
		else{
			selected.setVisibility(View.INVISIBLE);
			selected=(ImageView) converView.findViewById(R.id.group_select);
		}
		selected.setVisibility(View.VISIBLE);
		String title = ((TextView)converView.findViewById(R.id.group_item_name)).getText().toString();
		GroupCategoryView.groupClick = title;
	}
	public String getGroupName(){
		return groupName ==null ? "" : groupName.getText().toString();
	}
	public void setGroupName(String name){
		if(groupName != null){
			groupName.setText(name);
		}
	}
	public void showInputMethod(){
		if(groupName == null){
			return;
		}
		groupName.setFocusable(true);
		groupName.requestFocus();
		groupName.setSelected(true);
		//光标放到文字末尾
		groupName.setSelection(groupName.getText().length());
		InputMethodManager im = (InputMethodManager) groupName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.toggleSoftInputFromWindow(groupName.getWindowToken(), 0, 0);
	}
	
}
