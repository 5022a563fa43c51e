/*
 * Shows the user's book groups in a drop-down popup and passes the chosen group's name to a
 * listener. Groups load from TextBooksGroupDao into one list that both the adapter and the click
 * handler index, so positions stay in step. Each bindView call builds a new list view and popup,
 * so an adapter must be attached again afterwards. onResume refreshes the list in place, and
 * reSetPopupWindow rebuilds the views, reloading and reshowing them if the popup was open.
 */
package com.galvovex.dps.base.shelf.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.learningcenter.dao.TextBooksGroupDao;
import com.galvovex.dps.db.learningcenter.entity.TextBooksGroup;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

import java.util.ArrayList;

public class BookMoveToGroupView {

	private Context mContext;
	private PopupWindow mPopupWindow;
	private View mAnchorView;
	private ListView mListviewCategory;
	private ArrayList<TextBooksGroup> mGroups = new ArrayList<TextBooksGroup>();
	private LayoutInflater mInflater;
	private GroupCategoryAdapter mAdapter = null;
	/**
	 * bindView runs first so that mListviewCategory exists when the adapter is set below.
	 */
	public BookMoveToGroupView(Context context, View anchorView) {
		this.mContext = context;
		bindView(mContext);
		this.mAnchorView = anchorView;
		mGroups.clear();
		mGroups.addAll(TextBooksGroupDao.getInstance().getALLGroup(mContext));
		mAdapter = new GroupCategoryAdapter();
		mListviewCategory.setAdapter(mAdapter);
		
	}
	
	public void onResume() {
		mGroups.clear();
		mGroups.addAll(TextBooksGroupDao.getInstance().getALLGroup(mContext));
		mAdapter.notifyDataSetChanged();
		
	}

	public void showPopupWindow() {
			// Opens 10 pixels below the anchor; outside touch and focus are set after showing, so
			// update() applies them to the open window.
			mPopupWindow.showAsDropDown(mAnchorView, 0, 10);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
	}
	
	private boolean isPopupWindowShow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * An open popup is dismissed, rebuilt with freshly loaded groups and a new adapter, then shown
	 * again. A closed one is only rebuilt and given the existing adapter, with no reload.
	 */
	public void reSetPopupWindow() {
		if (isPopupWindowShow()) {
			mPopupWindow.dismiss();
			bindView(mContext);
			mGroups.clear();
			mGroups.addAll(TextBooksGroupDao.getInstance().getALLGroup(mContext));
			mAdapter = new GroupCategoryAdapter();
			mListviewCategory.setAdapter(mAdapter);
			showPopupWindow();
		} else {
			bindView(mContext);
			mListviewCategory.setAdapter(mAdapter);
		}
	}

	private void bindView(Context mContext) {
		mInflater = LayoutInflater.from(mContext);
		mListviewCategory = (ListView) mInflater.inflate(R.layout.group_categroy_listview, null);
		mListviewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismisses before notifying; position indexes mGroups, the same list the adapter
				// displays.
				mPopupWindow.dismiss();
				TextBooksGroup group = mGroups.get(position);
				String tag = group.getGroupName();
				if (categoryListener != null) {
					categoryListener.onCategorySelected(tag);
				}
			}
		});
		// Pad popups use a fixed size scaled by AndroidUtils.transform; phone popups take the full
		// screen width and the screen height minus transform(40).
		if (DPSApplication.isPad) {
			mPopupWindow = new PopupWindow(mListviewCategory,
					AndroidUtils.transform(300),
					AndroidUtils.transform(360), false);
		} else {
			mPopupWindow = new PopupWindow(mListviewCategory,
					AndroidUtils.getScreenWidthAndHeight(mContext)[0],
					AndroidUtils.getScreenWidthAndHeight(mContext)[1]
							- AndroidUtils.transform(40), false);
		}
		// Gives the popup a transparent background.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}
	private IMoveToGroupCategoryListener categoryListener;

	public void setOnMoveToGroupCategoryListener(
			IMoveToGroupCategoryListener listener) {
		this.categoryListener = listener;
	}

	public interface IMoveToGroupCategoryListener {
		void onCategorySelected(String tag);
	}
	
	class GroupCategoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mGroups.size();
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
			// The row's name TextView is stored as the view tag so reused rows skip findViewById.
			TextView groupName;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.group_item_view, null);
				groupName = (TextView) convertView.findViewById(R.id.group_item_name);
				convertView.setTag(groupName);
			} else {
				groupName = (TextView) convertView.getTag();
			}

			TextBooksGroup group = mGroups.get(position);
			groupName.setText(group.getGroupName());
			return convertView;
		}
	}

}
