/*
 * Shows the stored book groups in a list and lets the user add, rename and delete them, writing
 * each change to BookGroupSQLiteDatabase and reporting it to an optional
 * IBookGroupChangedListener. onCreate loads the names and wires the adapter and buttons, and
 * onResume rereads every name; it is also called directly after each database write to refresh the
 * list. Add inserts a placeholder row and Rename picks the first selected group. Both set the
 * static operate code, and the typed name is committed later by completeEdit, from the Complete
 * button or from a scroll state change. groupClick, groupEdit and operate are static, so all
 * instances share them.
 */
package com.galvovex.dps.base.shelf.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.base.shelf.adapter.GroupCategoryAdapter;
import com.galvovex.dps.base.shelf.tool.impl.IBookGroupChangedListener;
import com.galvovex.dps.db.cf.business.BookGroupSQLiteDatabase;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Constant;

import java.util.ArrayList;

public class GroupCategoryActivity extends Activity {

	/**
	 * Last group name passed to the listener by a row click outside edit mode; being static, it
	 * outlives this activity instance.
	 */
	public static String groupClick = "全部";// 所有
	/**
	 * Set to the first selected group by the Rename button and read by finishEdit as the old name.
	 */
	public static String groupEdit = "";// （外部设置）编辑或者操作的分类名称
	/**
	 * Every path through finishEdit and finishAdd resets this to 0; while it is above 0, any
	 * scroll state change commits the pending operation.
	 */
	public static Integer operate = 0;// 0 无； 1 编辑； 2 添加

	// 图书分类列表
	private ArrayList<String> groupList = null;// 分类列表
	private GroupCategoryAdapter mAdapter = null;// 自定义分类适配器
	/**
	 * Delivered by the adapter's selection callback and null until that callback first runs; the
	 * Delete and Rename buttons read element 0 of it.
	 */
	private ArrayList<String> mSelectGroupList = null;
	/**
	 * Name an added row keeps until finishAdd renames it to what the user typed.
	 */
	private static final String ADD_GROUP = "自定义分组";
	/**
	 * While true, row clicks are ignored and the adapter is told it is in edit mode.
	 */
	private boolean mIsEditing = false;
	private BookGroupSQLiteDatabase mBookGroupSQLiteDatabase = null;

	// UI
	private ListView mGroupListView;
	private TextView mBtnGroupAdd;
	private TextView mBtnGroupReName;
	private TextView mBtnGroupDelete;
	private TextView mBtnGroupEdit;
	private TextView mBtnGroupComplete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.books_group_activity);

		mBookGroupSQLiteDatabase = new BookGroupSQLiteDatabase(this);
		groupList = mBookGroupSQLiteDatabase.getAllGroupName();
		mAdapter = new GroupCategoryAdapter(GroupCategoryActivity.this,
				groupList);

		mGroupListView = (ListView) findViewById(R.id.my_books_groups);
		mGroupListView.setOnItemClickListener(mItemClickListener);
		mGroupListView.setOnScrollListener(mScrollListener);
		mGroupListView.setAdapter(mAdapter);
		// Rename is enabled only for exactly one selected group and Delete for one or more; two
		// selected leave Rename dimmed and Delete active, and none dims both.
		mAdapter.setOnSelectedCategoryListener(new GroupCategoryAdapter.ISelectedCategoryListener() {

			@Override
			public void onSelectedCategorySet(ArrayList<String> selectedGroup) {
				mSelectGroupList = selectedGroup;
				if (selectedGroup.size() == 1) {
					setViewEnable(mBtnGroupReName, true);
				} else {
					setViewEnable(mBtnGroupReName, false);
				}

				if (selectedGroup.size() > 0) {
					setViewEnable(mBtnGroupDelete, true);
				} else {
					setViewEnable(mBtnGroupDelete, false);
				}

				mAdapter.notifyDataSetChanged();
			}

		});

		mBtnGroupAdd = (TextView) findViewById(R.id.add_my_group);
		mBtnGroupEdit = (TextView) findViewById(R.id.edit_my_group);
		mBtnGroupReName = (TextView) findViewById(R.id.rename_my_group);
		mBtnGroupDelete = (TextView) findViewById(R.id.delete_my_group);
		mBtnGroupComplete = (TextView) findViewById(R.id.complete_my_group);
		mBtnGroupAdd.setOnClickListener(mButtonOnClickListener);
		mBtnGroupEdit.setOnClickListener(mButtonOnClickListener);
		mBtnGroupReName.setOnClickListener(mButtonOnClickListener);
		mBtnGroupDelete.setOnClickListener(mButtonOnClickListener);
		mBtnGroupComplete.setOnClickListener(mButtonOnClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Replacing groupList here means the contains checks that follow each write see the
		// database's current names.
		groupList = mBookGroupSQLiteDatabase.getAllGroupName();
		mAdapter.setGroups(groupList);
		mAdapter.notifyDataSetChanged();
	}

	private void completeEdit() {
		// A pending rename or add is committed first, so its name is read from the adapter before
		// mAdapter.completeEdit runs; then the idle buttons return, with Edit and Add shown and
		// Complete, Delete and Rename hidden.
		mIsEditing = false;
		if (operate == 1) {// 编辑中
			finishEdit();
		} else if (operate == 2) {// 添加
			finishAdd();
		}

		mBtnGroupComplete.setVisibility(View.INVISIBLE);
		mBtnGroupEdit.setVisibility(View.VISIBLE);
		mBtnGroupDelete.setVisibility(View.INVISIBLE);
		mBtnGroupAdd.setVisibility(View.VISIBLE);
		mBtnGroupReName.setVisibility(View.INVISIBLE);

		mAdapter.completeEdit();
		mAdapter.setIsEditing(mIsEditing);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 完成分组的编辑
	 */
	private void finishEdit() {
		String newName = mAdapter.getGroupName();
		// With groupEdit "A": typing "A" refreshes and reports A to A without a toast; typing an
		// existing "B" shows the exists toast; typing a new "C" renames A to C and reports it only
		// if updateBookGroup returns true; an empty name writes nothing.
		if (groupList.contains(newName)) {// 包含此名称
			onResume();// 重新刷新数据
			if (mBookGroupChangedListener != null && groupEdit.equals(newName)) {
				mBookGroupChangedListener.renameGroup(groupEdit, newName);
			}
			operate = 0;
			if (!groupEdit.equals(newName)) {
				showToast("该分类名称已存在！");
			}
		} else {
			// 如果分类原始名和新名字一样，就什么也不做
			if (!"".equals(newName) && !groupEdit.equals(newName)) {
				if (mBookGroupSQLiteDatabase
						.updateBookGroup(groupEdit, newName)) {
					onResume();
					if (mBookGroupChangedListener != null) {
						mBookGroupChangedListener.renameGroup(groupEdit,
								newName);
					}
				}
			}
			operate = 0;
		}
	}

	/**
	 * 完成添加
	 */
	private void finishAdd() {
		String newName = mAdapter.getGroupName();
		// For the row made by addGroup: a name not yet listed renames the placeholder row in the
		// database; a name still equal to ADD_GROUP gives no toast, only a refresh and a
		// placeholder-to-placeholder report; any other listed name shows a toast. Empty input
		// leaves the placeholder row as it is.
		if (groupList.contains(newName)) {
			if(!ADD_GROUP.equals(newName))
				showToast("该分类名称已存在！");
			onResume();
			if (mBookGroupChangedListener != null && ADD_GROUP.equals(newName)) {
				mBookGroupChangedListener.renameGroup("自定义分组", newName);
			}
			operate = 0;
		} else {
			if (!"".equals(newName) && !ADD_GROUP.equals(newName)) {
				if (mBookGroupSQLiteDatabase.updateBookGroup("自定义分组", newName)) {
					onResume();
					if (mBookGroupChangedListener != null) {
						mBookGroupChangedListener.renameGroup("自定义分组", newName);
					}
				}
			}
			operate = 0;
		}
	}

	/**
	 * 添加分类，并刷新分类列表
	 */
	private void addGroup() {
		// Set before the insert, so even when the placeholder row already exists and nothing is
		// inserted, Complete still goes through finishAdd.
		operate = 2;
		mAdapter.setGroupName(ADD_GROUP);
		// At most one placeholder row is inserted; pressing Add again while it is listed writes
		// nothing.
		if (!groupList.contains(ADD_GROUP)) {
			if (mBookGroupSQLiteDatabase.insertBookGroup(ADD_GROUP)) {
				mAdapter.notifyDataSetInvalidated();
				mGroupListView.setSelection(groupList.size() - 1);
				onResume();// 刷新
				if (mBookGroupChangedListener != null) {
					mBookGroupChangedListener.addGroup(ADD_GROUP);
				}
			}
		}
	}

	/**
	 * 删除提示
	 */
	private void showConfirmDeleteDialog(final String groupName) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(false);
		// The group passed in is checked against Constant.ARRAY_GROUPS; a match shows a notice
		// with only an OK button and deletes nothing.
		if (Constant.ARRAY_GROUPS.contains(groupName)) {
			dialogBuilder.setTitle("禁止删除系统分类!");
			dialogBuilder.setPositiveButton(getString(com.syteria.readerx.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			dialogBuilder.create().show();
		} else {
			dialogBuilder.setMessage(getString(R.string.confirm_delete));
			dialogBuilder.setPositiveButton(getString(com.syteria.readerx.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// 业务库中删除对应分组
							for (String groupName : mSelectGroupList) {
								// Each name in the current selection list is removed from the
								// database.
								mBookGroupSQLiteDatabase.deleteGroup(groupName);
							}
							// The copy is made before onResume hands the adapter a fresh list, so
							// the listener gets a separate list instance of the deleted names
							// rather than the selection list from the adapter callback.
							@SuppressWarnings("unchecked")
							final ArrayList<String> cloneSelectedGroup = (ArrayList<String>) mSelectGroupList.clone();
							// 更新界面
							onResume();
							setViewEnable(mBtnGroupDelete, false);
							setViewEnable(mBtnGroupReName, false);
							if (mBookGroupChangedListener != null) {
								mBookGroupChangedListener.deleteGroup(cloneSelectedGroup);
							}
						}

					});
			dialogBuilder.setNegativeButton(getString(com.syteria.readerx.R.string.cancel),

			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}

			});

			dialogBuilder.create().show();
		}
	}

	/**
	 * 添加和重命名对话框
	 */
	public void showAlertDialog(final boolean isUpdate, final String groupName) {
		// isUpdate chooses between renaming groupName and adding a group; a name from
		// Constant.ARRAY_GROUPS gets a notice with only an OK button, otherwise an EditText
		// prefilled with groupName collects the new name.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(false);
		if (Constant.ARRAY_GROUPS.contains(groupName)) {
			dialogBuilder.setTitle("禁止修改添加系统分类!");
			dialogBuilder.setPositiveButton(getString(com.syteria.readerx.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					});

			dialogBuilder.create().show();
		} else {
			dialogBuilder.setTitle("请您输入新的分类名称:");
			final EditText mReNameEdit = new EditText(this);
			mReNameEdit.setText(groupName);
			dialogBuilder.setView(mReNameEdit);
			dialogBuilder.setPositiveButton(getString(com.syteria.readerx.R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The soft keyboard is hidden on both buttons before the dialog
							// closes, tied to the EditText's window.
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									mReNameEdit.getWindowToken(), 0);
							dialog.cancel();
							// Input made only of spaces trims to "" and is rejected as empty when
							// adding or renaming.
							String newName = mReNameEdit.getText().toString()
									.trim();
							if (isUpdate) {// 修改分类
								// 如果分类原始名和新名字一样，就什么也不做
								if ("".equals(newName)) {
									showToast("输入的分类名称不能为空！");
								} else if (!groupName.equals(newName)) {
									if (groupList.contains(newName)) {
										showToast("该分类名称已存在！");
									} else if (mBookGroupSQLiteDatabase
											.updateBookGroup(groupName, newName)) {
										onResume();
										if (mBookGroupChangedListener != null) {
											mBookGroupChangedListener
													.renameGroup(groupName,
															newName);
										}
									}
								}
							} else { // 添加分类
								if (!"".equals(newName)) {
									if (!groupList.contains(newName)) {
										// The listener is told only when the insert returns true.
										if (mBookGroupSQLiteDatabase
												.insertBookGroup(newName)) {
											onResume();
											if (mBookGroupChangedListener != null) {
												mBookGroupChangedListener
														.addGroup(newName);
											}
										}
									} else {
										showToast("该分类名称已存在！");
									}
								} else {
									showToast("输入的分类名称不能为空！");
								}
							}
						}

					});
			dialogBuilder.setNegativeButton(getString(com.syteria.readerx.R.string.cancel),

			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							mReNameEdit.getWindowToken(), 0);
					dialog.cancel();
				}

			});

			dialogBuilder.create().show();
		}
	}

	/**
	 * 列表项点击事件
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Outside edit mode, the click is reported, groupClick updated and the row marked only
			// when a listener is set.
			if (!mIsEditing) {
				if (mBookGroupChangedListener != null) {
					mBookGroupChangedListener.onClickGroupItem(groupList.get(position));
					groupClick = groupList.get(position);
					
					mAdapter.changeSelected(view);
				}
			}
		}
	};

	/**
	 * 滑动事件
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any state change, including the start of a scroll, commits a pending rename or add
			// through completeEdit.
			if (operate > 0) {
				completeEdit();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * 按钮点击事件
	 */
	private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_my_group:
				addGroup();
				// Shown even when addGroup inserted nothing, since operate is 2 either way.
				mBtnGroupComplete.setVisibility(View.VISIBLE);
				mBtnGroupAdd.setVisibility(View.INVISIBLE);
				break;
			case R.id.edit_my_group:
				mIsEditing = true;
				mBtnGroupComplete.setVisibility(View.VISIBLE);
				mBtnGroupEdit.setVisibility(View.INVISIBLE);
				mBtnGroupDelete.setVisibility(View.VISIBLE);
				mBtnGroupReName.setVisibility(View.VISIBLE);
				mBtnGroupAdd.setVisibility(View.INVISIBLE);
				// Edit mode starts with Delete and Rename dimmed until the adapter reports a
				// selection.
				setViewEnable(mBtnGroupDelete, false);
				setViewEnable(mBtnGroupReName, false);
				mAdapter.setIsEditing(mIsEditing);
				break;
			case R.id.delete_my_group:
				// Delete becomes enabled only through the selection callback, which also sets
				// mSelectGroupList, so element 0 exists here.
				showConfirmDeleteDialog(mSelectGroupList.get(0));
				break;
			case R.id.rename_my_group:
				// Only marks the rename as pending; the new name is read from the adapter and
				// written by finishEdit when completeEdit runs.
				operate = 1;
				groupEdit = mSelectGroupList.get(0);
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.complete_my_group:
				completeEdit();
				break;
			}

		}
	};
	/**
	 * Every notification checks this for null, so database writes still happen when no listener is
	 * set.
	 */
	private IBookGroupChangedListener mBookGroupChangedListener = null;

	public void setBookGroupChangedListener(
			IBookGroupChangedListener bookGroupChangedListener) {
		mBookGroupChangedListener = bookGroupChangedListener;
	}

	private void showToast(String content) {
		Toast.makeText(GroupCategoryActivity.this, content, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 设置按钮是否可点击以及显示
	 */
	public void setViewEnable(View view, boolean isEnable) {
		// A disabled view is also dimmed to 0.3 alpha, and an enabled one is restored to full
		// opacity.
		view.setEnabled(isEnable);
		if (isEnable) {
			view.setAlpha(1.0f);
		} else {
			view.setAlpha(0.3f);
		}
	}

}
