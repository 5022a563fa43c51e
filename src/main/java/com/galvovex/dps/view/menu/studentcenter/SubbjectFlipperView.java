/*
 * Builds the student-center index for the open book: a title above an expandable list. The groups
 * are the test, task and note headings, and their children are the names found in the book's
 * examination, homework and note folders. The data is read once, in initlize, before the adapter
 * is created, because the adapter reads mGroupData and mChildrenData directly. Tapping a child
 * maps its group to a type code, hands that code and the child name to DropDialog, then tells the
 * listener to move forward. The context must be a ReaderActivity, since the book id is taken from
 * it.
 */
package com.galvovex.dps.view.menu.studentcenter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.cebx.internal.utils.StudentCenterUtils;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubbjectFlipperView extends LinearLayout {
	
    private Context mContext;

	// 监听接口
	private DropDialog.FlipperActionListener mFlipperActionListener;

	// 标题
	private TextView mTextView;
	// 内容资源
	private ExpandableListView mExpandableListView;
	// 一级列表数据
	private List<String> mGroupData = null;
	// 二级列表数据
	private List<List<String>> mChildrenData = null;

	private DropDialog mDropDialog;

	public SubbjectFlipperView(DropDialog dropdialog, Context context) {
		super(context);
        mDropDialog = dropdialog;
		mContext = context;
		initlize();
	}

	public SubbjectFlipperView(DropDialog dropdialog, Context context,AttributeSet attrs) {
		super(context, attrs);
		mDropDialog = dropdialog;
        mContext = context;
		initlize();
	}

	/**
	 * 初始化界面
	 */
	public void initlize() {
		// 获取数据源
		loadData();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		setLayoutParams(params);
		setOrientation(LinearLayout.VERTICAL);
		mTextView = new TextView(mContext);
		// The title has a fixed height of 45, given in pixels rather than dp.
		LinearLayout.LayoutParams parmas02 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 45);
		mTextView.setLayoutParams(parmas02);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setText(R.string.center_title);
		mTextView.setSingleLine(true);
		mTextView.setGravity(Gravity.CENTER);
		mExpandableListView = new ExpandableListView(mContext);
		LinearLayout.LayoutParams parmas03 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mExpandableListView.setLayoutParams(parmas03);
		mExpandableListView.setCacheColorHint(0);
		mExpandableListView.setAdapter(new MyExpandableListAdapter());

		mExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					// 跳转二级列表
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,  long id) {
						// Group 0 maps to 101, group 1 to 102 and group 2 to 103; any other group
						// would pass 0.
						int type = 0;
						switch (groupPosition) {
						case 0:
							type = 101;
							break;
						case 1:
							type = 102;
							break;
						case 2:
							type = 103;
							break;
						default:
							break;
						}
						// The student list is filled through DropDialog before the listener is
						// told to move on. Returning false leaves the click not marked as handled.
						mDropDialog.loadStudentFlipperViewDate(type, mChildrenData
								.get(groupPosition).get(childPosition));
						mFlipperActionListener.next();
						return false;
					}
				});
		addView(mTextView);
		addView(mExpandableListView);
	}

	/**
	 * 获取数据源
	 */
	private void loadData() {
		// Index i of the group list pairs with index i of mChildrenData, and both the adapter and
		// the click handler rely on that order.
		mGroupData = new ArrayList<String>();
		mGroupData.add(mContext.getResources().getString(R.string.title_test));
		mGroupData.add(mContext.getResources().getString(R.string.title_task));
		mGroupData.add(mContext.getResources().getString(R.string.title_note));
		// The cast throws ClassCastException if this view is built with any other kind of context.
		String bookname = ((ReaderActivity)mContext).getBookID();
		// 读取本地目录获取数据
		mChildrenData = new ArrayList<List<String>>();
		// The note folder is read here too, but its names never appear, because getChildrenCount
		// reports no children for the last group.
		List<String> examinations = StudentCenterUtils.getFileName(Constant.STUDENT_CENTER_BASE_PATH + bookname
				+ File.separator + "examination");
		List<String> homeworks = StudentCenterUtils.getFileName(Constant.STUDENT_CENTER_BASE_PATH + bookname
				+ File.separator + "homework");
		List<String> note = StudentCenterUtils.getFileName(Constant.STUDENT_CENTER_BASE_PATH + bookname
				+ "/note");
		mChildrenData.add(examinations);
		mChildrenData.add(homeworks);
		mChildrenData.add(note);
	}

	/**
	 * 保存监听接口
	 * 
	 * @param listener
	 */
	public void setFlipperViewListener(DropDialog.FlipperActionListener listener) {
		mFlipperActionListener = listener;
	}
    
	  public class MyExpandableListAdapter extends BaseExpandableListAdapter {

         @Override
         public Object getChild(int groupPosition, int childPosition) {

             return mChildrenData.get(groupPosition).get(childPosition);
         }

         @Override
         public long getChildId(int groupPosition, int childPosition) {

             // Ids are simply the positions, which hasStableIds declares stable.
             return childPosition;
         }

         /**
          * With three groups, only groups 0 and 1 can report children, so the note group expands
          * to nothing. A null folder listing also counts as zero children.
          */
         @Override
         public int getChildrenCount(int groupPosition) {

             // 最后一组（笔记）不显示子项
             if (groupPosition < mGroupData.size() - 1) {
                 List<String> list = mChildrenData.get(groupPosition);
                 if (list != null) {
                     return list.size();
                 }
             }
             return 0;
         }

         /**
          * Group rows and child rows share this single-line style, 64 pixels high with 36 pixels
          * of left padding.
          */
         public TextView getGenericView() {
             // Layout parameters for the ExpandableListView
             AbsListView.LayoutParams lp = new AbsListView.LayoutParams(

             LayoutParams.FILL_PARENT, 64);
             TextView textView = new TextView(mContext);
             textView.setTextColor(Color.BLACK);
             textView.setLayoutParams(lp);
             textView.setSingleLine(true);
             // Center the text vertically
             textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
             // Set the text starting position
             textView.setPadding(36, 0, 0, 0);
             return textView;
         }

         @Override
         public View getChildView(int groupPosition, int childPosition,

         boolean isLastChild, View convertView, ViewGroup parent) {
             TextView textView;
             // Reuses a recycled row when one is given. The cast holds because every row this
             // adapter creates is a TextView.
             if (convertView == null) {
                 textView = getGenericView();
             } else {
                 textView = (TextView) convertView;
             }
             textView.setText(getChild(groupPosition, childPosition).toString());
             return textView;
         }

         @Override
         public Object getGroup(int groupPosition) {

             return mGroupData.get(groupPosition);
         }

         @Override
         public int getGroupCount() {

             return mGroupData.size();
         }

         @Override
         public long getGroupId(int groupPosition) {

             return groupPosition;
         }

         @Override
         public View getGroupView(int groupPosition, boolean isExpanded,

         View convertView, ViewGroup parent) {
             TextView textView;
             if (convertView == null) {
                 textView = getGenericView();
             } else {
                 textView = (TextView) convertView;
             }
             textView.setText(getGroup(groupPosition).toString());
             return textView;
         }

         @Override
         public boolean isChildSelectable(int groupPosition, int childPosition) {

             return true;
         }

         @Override
         public boolean hasStableIds() {

             return true;

         }
     }

}
