/*
 * Shows a drop-down popup that lists a fixed set of shelf categories and reports the tapped one to
 * an IBookGroupChangedListener. The constructor opens the group database, computes the window size
 * and inflates the layout, where the list is filled and every group-editing button is hidden.
 * showPopupWindow places the popup below the anchor view given at construction. A tap on a row,
 * while not editing and once a listener is set, closes the popup on phones, notifies the listener
 * and records the name in the shared static groupClick.
 */
package com.galvovex.dps.base.shelf.viewcloud;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.adapter.CloudGroupCategoryAdapter;
import com.galvovex.dps.base.shelf.tool.impl.IBookGroupChangedListener;
import com.galvovex.dps.db.cf.business.BookGroupSQLiteDatabase;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;

import java.util.ArrayList;

public class CloudGroupCategoryView {
	/**
	 * 修改分組名字修改按钮的显示状态
	 */
	public static Integer operate = 0;
	// 當前選中的group name
	public static String groupClick = "全部";
	// 當前編輯的group name
	public static String groupEdit = "";
	/** 分组的list */
	private ArrayList<String> groupList = new ArrayList<String>();
	private ListView mGroupListView;
	private CloudGroupCategoryAdapter mAdapter = null;
	private Context mContext;
	private View mAnchorView;
	private PopupWindow mPopupWindow;
	private Button mReturnBtn;
	private int mWidth;
	private int mHeight;
	private TextView mBtnGroupAdd, mBtnGroupDelete, mBtnGroupEdit,
			mBtnGroupReName, mBtnGroupComplete;
	private ArrayList<String> mSelectGroupList = null;
	private boolean mIsEditing = false;
	private BookGroupSQLiteDatabase mBookGroupSQLiteDatabase = null;
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows are ignored unless mIsEditing is false and a listener has been registered
			// through setBookGroupChangedListener; without a listener the selection highlight does
			// not move either.
			if (!mIsEditing) {
				if (mBookGroupChangedListener != null) {
					// On tablets the popup stays open after a choice; on phones it closes before
					// the listener runs.
					if (!DPSApplication.isPad && mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
					Log.i("", "groupList name: " + groupList.get(position));
					mBookGroupChangedListener.onClickGroupItem(groupList
							.get(position));
					// Stored in a static field, so the choice is shared by every instance and
					// outlives this popup.
					groupClick = groupList.get(position);

					// changeSelected marks the tapped row view, and the refresh redraws the list
					// so the highlight follows it.
					mAdapter.changeSelected(view);
					mAdapter.notifyDataSetChanged();
				}
			}
		}

	};
	private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the return_home button is handled, and it closes the popup only if it is
			// showing; any other id does nothing.
			switch (v.getId()) {

			case R.id.return_home: {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
				break;
			default:
				break;
			}
		}
	};

	public CloudGroupCategoryView(Context ctx, View anchor) {
		mContext = ctx;
		mAnchorView = anchor;

		// Order matters: initViews builds the PopupWindow that showPopupWindow uses, so both steps
		// must finish before the object is shown.
		mBookGroupSQLiteDatabase = new BookGroupSQLiteDatabase(mContext);
		initWindowSize();
		initViews();

	}

	private void initViews() {
		LinearLayout mGrouplayout = (LinearLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.books_group_view_cloud,
				null);
		mGroupListView = (ListView) mGrouplayout
				.findViewById(R.id.my_books_groups);
		// The list is rebuilt from scratch with five rows: the first entry of
		// Constant.ARRAY_GROUPS at position 0, then four fixed cloud categories.
		groupList.clear();
		groupList.add(Constant.ARRAY_GROUPS.get(0));
		//for cloud
		groupList.add("多资源");
		groupList.add("多文件");
		groupList.add("图书");
		groupList.add("试题");
		mAdapter = new CloudGroupCategoryAdapter(mContext, groupList);
		mGroupListView.setAdapter(mAdapter);
		mGroupListView.setOnItemClickListener(mItemClickListener);

		mBtnGroupAdd = (TextView) mGrouplayout.findViewById(R.id.add_my_group);
		mBtnGroupEdit = (TextView) mGrouplayout
				.findViewById(R.id.edit_my_group);
		mBtnGroupReName = (TextView) mGrouplayout
				.findViewById(R.id.rename_my_group);
		mBtnGroupDelete = (TextView) mGrouplayout
				.findViewById(R.id.delete_my_group);
		mBtnGroupComplete = (TextView) mGrouplayout
				.findViewById(R.id.complete_my_group);
		// The list here is read-only, so the add, edit, rename, delete and complete controls are
		// all hidden.
		mBtnGroupAdd.setVisibility(View.GONE);
		mBtnGroupEdit.setVisibility(View.GONE);
		mBtnGroupReName.setVisibility(View.GONE);
		mBtnGroupDelete.setVisibility(View.GONE);
		mBtnGroupComplete.setVisibility(View.GONE);

		// Same transformed 60 by 300 size as initWindowSize; the window is not focusable until
		// showPopupWindow sets it.
		mPopupWindow = new PopupWindow(mGrouplayout,
				AndroidUtils.transform(60), AndroidUtils.transform(300), false);
		// A background drawable, even a fully transparent one (colour 0), is what lets an outside
		// touch close the popup.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	private void initWindowSize() {
		mWidth = AndroidUtils.transform(60);
		mHeight = AndroidUtils.transform(300);
	}

	public void onResume() {
	}

	public void showPopupWindow() {
		operate = 0;

		// Outside-touchable plus focusable lets a tap outside or the back key close the popup and
		// sends input to its content.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);

		mPopupWindow.getContentView().requestFocus();
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Shifted left by the transformed 22 units and down 10 pixels from the anchor; update then
		// reapplies the size from initWindowSize.
		mPopupWindow.showAsDropDown(mAnchorView, AndroidUtils.transform(-22), 10);

		mPopupWindow.update(mWidth, mHeight);

		// The dismiss listener is replaced on every show and does nothing.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

	}

	public void setBookGroupChangedListener(IBookGroupChangedListener listener) {
		mBookGroupChangedListener = listener;
	}

	private IBookGroupChangedListener mBookGroupChangedListener = null;

	private void showToast(String content) {
		Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Disabled views are dimmed to 30% opacity and enabled ones restored to full, so the state is
	 * visible as well as enforced.
	 */
	public void setViewEnable(View view, boolean enable) {
		view.setEnabled(enable);
		if (enable) {
			view.setAlpha(1f);
		} else {
			view.setAlpha(0.3f);
		}
	}
}
