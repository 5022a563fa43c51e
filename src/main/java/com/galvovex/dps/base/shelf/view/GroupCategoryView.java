/*
 * Shows a popup listing book group names from BookGroupSQLiteDatabase, where the user can pick a
 * group or add, rename and delete groups, with each change reported to an
 * IBookGroupChangedListener. The constructor measures the window and builds the list, adapter,
 * buttons and PopupWindow. showPopupWindow then shows it full-screen and centred on phones (isPad
 * false), or as a dropdown under the anchor on tablets. Name changes go through AlertDialogs that
 * check the trimmed name against groupList, write to the database and then call onResume to reload
 * the list. The static operate field chooses whether completeEdit runs finishEdit, finishAdd or
 * neither when editing ends by scroll, the complete button or dismissal.
 */
package com.galvovex.dps.base.shelf.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.adapter.GroupCategoryAdapter;
import com.galvovex.dps.base.shelf.tool.impl.IBookGroupChangedListener;
import com.galvovex.dps.db.cf.business.BookGroupSQLiteDatabase;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;

import java.util.ArrayList;

public class GroupCategoryView {
    private static final String ADD_GROUP = "自定义分组";
    /**
     * Static, so every instance shares one mode. showPopupWindow and both finish methods reset it
     * to 0, addGroup sets it to 2, and completeEdit branches on it.
     */
    public static Integer operate = 0;//0:nothing,1:edit,2:add
    /**
     * Name of the last tapped group. Because it is public and static, it stays readable after the
     * view is gone.
     */
    public static String groupClick = "全部";
    /**
     * Old name for a pending in-place rename. The rename button sets it and finishEdit compares
     * the adapter's typed name against it.
     */
    public static String groupEdit = "";
    private PopupWindow mPopupWindow = null;
    private ListView mGroupListView = null;
    private ArrayList<String> groupList = null;
    private GroupCategoryAdapter mAdapter = null;
    /**
     * The adapter's current selection, replaced on each selection callback. Delete and rename read
     * element 0, which assumes at least one group is selected.
     */
    private ArrayList<String> mSelectGroupList = null;
    private TextView mBtnGroupEdit;
    private TextView mBtnGroupDelete;
    private TextView mBtnGroupAdd;
    private TextView mBtnGroupReName;
    private TextView mBtnGroupComplete;
    private Button mReturnBtn;
    /**
     * While true, taps on list items are ignored so that selecting rows for editing does not
     * switch groups.
     */
    private boolean mIsEditing = false;
    /**
     * Used only on phones, as the size passed to update after the popup is shown.
     */
    private int mWidth;
    private int mHeight;
    private Context mContext = null;
    private BookGroupSQLiteDatabase mBookGroupSQLiteDatabase = null;
    private View mAnchorView = null;
    /**
     * A tap does nothing unless a listener is set. Otherwise the phone popup is dismissed, the
     * listener is told the name, groupClick records it and the adapter highlights the row.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (mIsEditing)
                return;
            if (mBookGroupChangedListener != null) {
                if (!DPSApplication.isPad&& mPopupWindow != null)
                    mPopupWindow.dismiss();
                mBookGroupChangedListener.onClickGroupItem(groupList.get(position));
                groupClick = groupList.get(position);
                mAdapter.changeSelected(view);
            }
        }
    };
    /**
     * Any change of scroll state while an add or rename is pending (operate > 0) ends editing,
     * which commits or discards the pending name.
     */
    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (operate > 0)
                completeEdit();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };
    private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.return_home:
                    if(mPopupWindow.isShowing())
                        mPopupWindow.dismiss();
                    break;
                // Opens the name dialog with an empty name and isUpdate false, so a confirmed name
                // is inserted as a new group. The dialog does not block, so the lines after it run
                // before the user answers.
                case R.id.add_my_group:
                    showAlertDialog(false, "");
                    mBtnGroupAdd.setVisibility(View.VISIBLE);
                    mBtnGroupEdit.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    break;
                // Enters multi-select edit mode. Add and edit are hidden and delete, rename and
                // complete are shown, with delete and rename disabled until the selection callback
                // enables them.
                case R.id.edit_my_group:
                    mIsEditing = true;
                    mBtnGroupComplete.setVisibility(View.VISIBLE);
                    mBtnGroupEdit.setVisibility(View.INVISIBLE);
                    mBtnGroupDelete.setVisibility(View.VISIBLE);
                    mBtnGroupReName.setVisibility(View.VISIBLE);
                    mBtnGroupAdd.setVisibility(View.INVISIBLE);
                    setViewEnable(mBtnGroupDelete,false);
                    setViewEnable(mBtnGroupReName,false);
                    mAdapter.setIsEditing(mIsEditing);
                    mAdapter.notifyDataSetChanged();
                    break;
                // Only the first selected name is checked against the system groups, but the
                // confirmed dialog deletes every selected group.
                case R.id.delete_my_group:
                    showConfirmDeleteDialog(mSelectGroupList.get(0));
                    break;
                // groupEdit is assigned after the non-blocking dialog opens, so it holds the old
                // name before the user confirms.
                case R.id.rename_my_group:
                    showAlertDialog(true, mSelectGroupList.get(0));
                    groupEdit = mSelectGroupList.get(0);
                    mAdapter.notifyDataSetChanged();
                    break;
                // Ends edit mode. On phones it also closes the popup, whose dismiss listener then
                // runs completeEdit a second time.
                case R.id.complete_my_group:
                    completeEdit();
                    if(!DPSApplication.isPad&&mPopupWindow != null)
                        mPopupWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    private IBookGroupChangedListener mBookGroupChangedListener = null;
    /**
     * The database must exist before initViews, because initViews loads the group names from it to
     * fill the adapter.
     */
    public GroupCategoryView(Context context, View anchoredView) {
        mContext = context;
        mAnchorView = anchoredView;
        mBookGroupSQLiteDatabase = new BookGroupSQLiteDatabase(mContext);
        initWindowSize();
        initViews();
    }

    private void initViews() {
        LayoutInflater layout = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout mGrouplayout;
        // Phones and tablets inflate different layouts. Only the phone layout is read for the
        // return_home button.
        if(!DPSApplication.isPad){
            mGrouplayout = (LinearLayout) layout.inflate(R.layout.books_group_activity,null);
        }else{
            mGrouplayout = (LinearLayout) layout.inflate(R.layout.books_group_view,null);
        }
        mGroupListView = (ListView) mGrouplayout.findViewById(R.id.my_books_groups);
        // groupList is the adapter's backing list and the reference used for duplicate-name
        // checks. onResume replaces both.
        groupList = mBookGroupSQLiteDatabase.getAllGroupName();
        mAdapter = new GroupCategoryAdapter(mContext,groupList);
        mGroupListView.setAdapter(mAdapter);
        // Rename needs exactly one selection and delete needs at least one. For example, with two
        // groups selected, delete is enabled and rename is disabled.
        mAdapter.setOnSelectedCategoryListener(new GroupCategoryAdapter.ISelectedCategoryListener() {
            @Override
            public void onSelectedCategorySet(ArrayList<String> selectedGroup) {
                mSelectGroupList = selectedGroup;
                if (selectedGroup.size() == 1) {
                    // enable the rename button
                    setViewEnable(mBtnGroupReName,true);
                } else {
                    // disable the rename
                    setViewEnable(mBtnGroupReName,false);
                }

                if (selectedGroup.size() > 0) {
                    // enable the delete button
                    setViewEnable(mBtnGroupDelete,true);
                } else {
                    // disable the delete
                    setViewEnable(mBtnGroupDelete,false);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        mGroupListView.setOnItemClickListener(mItemClickListener);
        mGroupListView.setOnScrollListener(mScrollListener);

        mBtnGroupAdd = (TextView) mGrouplayout.findViewById(R.id.add_my_group);
        mBtnGroupEdit = (TextView) mGrouplayout.findViewById(R.id.edit_my_group);
        mBtnGroupReName = (TextView) mGrouplayout.findViewById(R.id.rename_my_group);
        mBtnGroupDelete = (TextView) mGrouplayout.findViewById(R.id.delete_my_group);
        mBtnGroupComplete = (TextView) mGrouplayout.findViewById(R.id.complete_my_group);

        // On tablets mReturnBtn stays null and has no listener.
        if(!DPSApplication.isPad){
            mReturnBtn = (Button) mGrouplayout.findViewById(R.id.return_home);
            mReturnBtn.setOnClickListener(mButtonOnClickListener);
        }

        mBtnGroupAdd.setOnClickListener(mButtonOnClickListener);
        mBtnGroupEdit.setOnClickListener(mButtonOnClickListener);
        mBtnGroupReName.setOnClickListener(mButtonOnClickListener);
        mBtnGroupDelete.setOnClickListener(mButtonOnClickListener);
        mBtnGroupComplete.setOnClickListener(mButtonOnClickListener);


        // The phone popup fills its parent and the tablet popup wraps its content. Both start
        // unfocusable, and showPopupWindow makes them focusable.
        if(!DPSApplication.isPad){
            mPopupWindow=new PopupWindow(mGrouplayout,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,false);
        }else{
            mPopupWindow = new PopupWindow(mGrouplayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }

        // A transparent background (colour 0) is given to the popup window.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Phones take the full screen width and height. Tablets use 250 and 460, each passed through
     * AndroidUtils.transform.
     */
    private void initWindowSize(){
        if(!DPSApplication.isPad){
            int[] wAh = AndroidUtils.getScreenWidthAndHeight(mContext);
            mWidth = wAh[0];
            mHeight = wAh[1];
        }else{
            mWidth = AndroidUtils.transform(250);
            mHeight = AndroidUtils.transform(460);
        }
    }

    /**
     * Re-reads every group name from the database and hands the new list to the adapter. Each
     * successful write calls this, so groupList matches the stored groups before the next
     * duplicate check.
     */
    public void onResume() {
        groupList = mBookGroupSQLiteDatabase.getAllGroupName();
        mAdapter.setGroups(groupList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears any pending edit mode, then makes the popup focusable and lets the soft keyboard
     * resize it so in-place name editing can take input.
     */
    public void showPopupWindow() {
        operate=0;
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.getContentView().requestFocus();
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if(!DPSApplication.isPad){
            mPopupWindow.showAtLocation(mAnchorView, Gravity.CENTER, 0, 0);
            mPopupWindow.update(mWidth, mHeight);
        }else{
            // Tablet placement: shifted left by transform(-110) and down by 10 from the anchor's
            // bottom-left corner.
            mPopupWindow.showAsDropDown(mAnchorView, AndroidUtils.transform(-110), 10);
            mPopupWindow.update();
        }

        // Set on each show, and it replaces the previous listener. Closing the popup by any route
        // finishes a pending add or rename.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                completeEdit();

            }
        });
    }

    /**
     * Runs the finish step chosen by operate before resetting the buttons to browse mode and
     * clearing the adapter's editing state.
     */
    private void completeEdit() {
        mIsEditing = false;
        if (operate == 1) {
            finishEdit();
        } else if (operate == 2) {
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
     * A name already in groupList includes the unchanged name. In that case the list is only
     * reloaded, and the listener gets renameGroup only for the unchanged name. The toast appears
     * only when the name really differs.
     */
    private void finishEdit() {
        // Reads the name typed into the adapter's in-place editor.
        String newName = mAdapter.getGroupName();
        if (groupList.contains(newName)) {
            onResume();
            if (mBookGroupChangedListener != null && groupEdit.equals(newName)) {
                mBookGroupChangedListener.renameGroup(groupEdit, newName);
            }
            operate = 0;
            if (!groupEdit.equals(newName))
                showToast("该分类名称已存在！");
            return;
        } else if (!"".equals(newName) && !groupEdit.equals(newName)) {
            if (mBookGroupSQLiteDatabase.updateBookGroup(groupEdit, newName)) {
                onResume();
                if (mBookGroupChangedListener != null) {
                    mBookGroupChangedListener.renameGroup(groupEdit, newName);
                }
            }
        }
        operate = 0;
    }

    /**
     * Commits an in-place add by renaming the placeholder row that addGroup inserted. For example,
     * typing "Novels" (not in the list) calls updateBookGroup(ADD_GROUP, "Novels"), then reloads
     * and reports the rename.
     */
    private void finishAdd() {
        String newName = mAdapter.getGroupName();
        // If the placeholder name itself is still typed, contains() is true. The list is then only
        // reloaded and the listener is sent a rename from the placeholder to itself, with no
        // toast.
        if (groupList.contains(newName)) {
            if (!ADD_GROUP.equals(newName))
                showToast("该分类名称已存在！");
            onResume();
            if (mBookGroupChangedListener != null && ADD_GROUP.equals(newName)) {
                mBookGroupChangedListener.renameGroup(ADD_GROUP, newName);
            }
            operate = 0;
            return;
        } else if ("".equals(newName) || ADD_GROUP.equals(newName)) {
            operate = 0;
            return;
        } else {
            if (mBookGroupSQLiteDatabase.updateBookGroup(ADD_GROUP, newName)) {
                onResume();
                if (mBookGroupChangedListener != null) {
                    mBookGroupChangedListener.renameGroup(ADD_GROUP, newName);
                }
            }
        }
        operate = 0;
    }

    /**
     * Inserts the placeholder group only if it is not already listed. It then sets operate to 2 so
     * the next completeEdit calls finishAdd, and scrolls toward the end of the list, where the new
     * row is expected to appear.
     */
    private void addGroup() {
        operate=2;
        mAdapter.setGroupName(ADD_GROUP);
        if(!groupList.contains(ADD_GROUP)&&mBookGroupSQLiteDatabase.insertBookGroup(ADD_GROUP)){
            mAdapter.notifyDataSetInvalidated();
            // This selection uses the list size from before onResume reloads it.
            mGroupListView.setSelection(groupList.size() - 1);
            onResume();
            if(mBookGroupChangedListener != null) {
                mBookGroupChangedListener.addGroup(ADD_GROUP);
            }
        }
        mGroupListView.setSelection(mGroupListView.getLastVisiblePosition() + 1);
        mGroupListView.invalidate();
    }

    /**
     * Groups in Constant.ARRAY_GROUPS get a message-only dialog with an OK button. Any other name
     * gets an OK/cancel confirmation. Neither dialog can be closed by back or outside touch.
     */
    private void showConfirmDeleteDialog(String groupName){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setCancelable(false);
        if(Constant.ARRAY_GROUPS.contains(groupName)){
            dialogBuilder.setTitle("禁止删除系统分类!");
            dialogBuilder.setPositiveButton(mContext.getString(com.syteria.readerx.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.create().show();
        }else{
            dialogBuilder.setMessage(mContext.getString(R.string.confirm_delete));
            dialogBuilder.setPositiveButton(mContext.getString(com.syteria.readerx.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.cancel();
                    //Delete group
                    for (String groupName : mSelectGroupList) {
                        mBookGroupSQLiteDatabase.deleteGroup(groupName);
                    }
                    ArrayList<String> cloneSelectedGroup = (ArrayList<String>) mSelectGroupList.clone();
                    onResume();
                    setViewEnable(mBtnGroupDelete,false);
                    setViewEnable(mBtnGroupReName,false);
                    mBookGroupChangedListener.deleteGroup(cloneSelectedGroup);
                }
            });
            dialogBuilder.setNegativeButton(mContext.getString(com.syteria.readerx.R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.cancel();
                }
            });
            dialogBuilder.create().show();
        }
    }

    /**
     * Builds either an add dialog (isUpdate false) or a rename dialog for groupName. A name listed
     * in Constant.ARRAY_GROUPS gets an OK-only refusal instead.
     */
    public void showAlertDialog(final boolean isUpdate, final String groupName) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setCancelable(false);
        if(Constant.ARRAY_GROUPS.contains(groupName)){
            dialogBuilder.setTitle("禁止修改添加系统分类!");
            dialogBuilder.setPositiveButton(mContext.getString(com.syteria.readerx.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.create().show();
        }else{
            dialogBuilder.setTitle("请您输入新的分类名称:");
            final InputMethodManager imm=(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            final EditText mReNameEdit = new EditText(mContext);
            mReNameEdit.setText(groupName);
            // Places the cursor after the prefilled name. For an add, groupName is empty, so the
            // position is 0.
            mReNameEdit.setSelection(groupName.length());
            dialogBuilder.setView(mReNameEdit);
            dialogBuilder.setPositiveButton(mContext.getString(com.syteria.readerx.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    imm.hideSoftInputFromWindow(mReNameEdit.getWindowToken(), 0);
                    dialog.cancel();
                    // The name is trimmed. A rename to the same name does nothing; an empty name
                    // shows a toast; an existing name shows a toast.
                    String newName=mReNameEdit.getText().toString().trim();
                    // Rename branch: the database and the listener are updated only when the
                    // trimmed name is non-empty, differs from groupName and is not already in
                    // groupList. For example, renaming "A" to "  B " stores "B".
                    if(isUpdate){
                        if("".equals(newName)){
                            showToast("输入的分类名称不能为空！");
                        }else if(!groupName.equals(newName)){
                            if(!groupList.contains(newName)){
                                if(mBookGroupSQLiteDatabase.updateBookGroup(groupName, newName)){
                                    onResume();
                                    if(mBookGroupChangedListener!=null){
                                        mBookGroupChangedListener.renameGroup(groupName, newName);
                                    }
                                }
                            }else{
                                showToast("该分类名称已存在！");
                            }
                        }
                    }else{
                        // Add branch: the name is inserted only if it is non-empty and not already
                        // in groupList. The listener's addGroup runs only after a successful
                        // insert.
                        if(!"".equals(newName)){
                            if(!groupList.contains(newName)){
                                if(mBookGroupSQLiteDatabase.insertBookGroup(newName)){
                                    onResume();
                                    if(mBookGroupChangedListener!=null){
                                        mBookGroupChangedListener.addGroup(newName);
                                    }
                                }
                            }else{
                                showToast("该分类名称已存在！");
                            }
                        }else{
                            showToast("输入的分类名称不能为空！");
                        }
                    }

                }
            });
            dialogBuilder.setNegativeButton(mContext.getString(com.syteria.readerx.R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    imm.hideSoftInputFromWindow(mReNameEdit.getWindowToken(), 0);
                    dialog.cancel();
                }
            });
            dialogBuilder.create().show();
            // Toggles the soft keyboard once the dialog is showing, so the edit field can take
            // typing at once.
            imm.toggleSoftInputFromWindow(mReNameEdit.getWindowToken(), 0, 0);
        }
    }

    public void setBookGroupChangedListener (IBookGroupChangedListener bookGroupChangedListener) {
        mBookGroupChangedListener = bookGroupChangedListener;
    }

    private void showToast (String content) {
        Toast toast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Disabled views are dimmed to 30% alpha and enabled views get full alpha, so the state is
     * visible as well as functional.
     */
    public void setViewEnable(View view,boolean enable){
        view.setEnabled(enable);
        if(enable)
            view.setAlpha(1.0f);
        else
            view.setAlpha(0.3f);
    }
}
