/*
 * Builds and drives a floating (pad) or full-screen (phone) dialog that lists education records
 * for the current book. The list is filtered along three axes: owner scope (own, all or shared,
 * kept in state), extent (current page or whole book, kept in mCurrentButtomBtnId) and record type
 * (kept in mCurrentTopBtnId). A button click updates one axis; onChangeData then reloads the
 * DataHelper source, and justForSearch copies the filtered or searched list into the adapter. Work
 * started elsewhere (share fetches, deletes, sync, progress bars) reports back by posting messages
 * to mHandler, which applies view and list changes on the thread that created this object. The
 * constructor prepares everything, and show() sets the page number and reloads.
 */
package com.galvovex.dps.view.eduactionrecord.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.adapter.EducationRecordAdapter;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.share.GetShareEducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.sync.SynEducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.util.DataHelper;
import com.galvovex.dps.view.eduactionrecord.util.DeleteRecordAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the dialog, its views and the three selection fields. Every list change in this class goes
 * through mAdapter.setList followed by notifyDataSetChanged.
 */
public class EducationRecordDialog {
	private final static String TAG = "EducationRecordDialog";
	/**
	 * Owner-scope values for the public state field. Each is passed unchanged to the DataHelper
	 * query methods, and onChangeData switches on it to pick the restyle method.
	 */
	public static final int LOADALLRECORD = 0;
	public static final int LOADSHARERECORD = 1;
	public static final int LOADMYRECORD = 2;
	/**
	 * Pad window size in transformed pixels, computed once when the class loads. The phone layout
	 * overrides both with the full screen size.
	 */
	private static final int WIDTH = AndroidUtils.transform(400);
	private static final int HEIGHT = AndroidUtils.transform(700);

	private int locationX, locationY;

	/**
	 * Message codes handled by mHandler, each distinct. REFRESH_ADAPTER and RELOAD_DATASOURCE are
	 * public, so outside code holding getmHandler() can request a refilter or a full reload.
	 */
	private static final int CHANGE_VIEW_STATE = 4;
	private static final int CHANGE_VIEW_DRAWABLE = 6;
	private static final int REFRESH_PROGRESSBAR = 3;
	private static final int SHOW_TOAST = 5;
	protected static final int NOTIFYDATASETCHANGED = 7;
	public static final int REFRESH_ADAPTER = 1;
	public static final int RELOAD_DATASOURCE = 2;
	protected static final int GET_SHARE_DATA_FINISH = 8;

	private SharedPreferences sp = null;

	private Dialog mDialog;
	private EducationRecordAdapter mAdapter;
	private Context mContext;
	private SearchView mERSearchView;
	private ListView mERListView;
	private Button mERecordAllBtn, mERecordAnnotationBtn, mERecordScreenCaptureBtn, mERNoteWidget, mERRecordScreenBtn;
	private Button mERAllBookRecord, mERPageRecord;//全书笔记，本页笔记
	private Button mYRecordBtn;//本人笔记
	private Button mAllRecordBtn;//所有笔记
	private Button mShareRecordBtn;//分享笔记
	private Button mEREdit, mSyncRecordBtn;
	private View mEducationrecord_page_book_edit_sync_layout,mEducationrecord_selectall_delete_finish_layout;
	/**编辑完毕*/
	private Button MEFinish, mEFDelete, mESelectAllBtn;

	private EducationRecordDialog.onDialogDismissListener onDialogDismissListener;
	/**从此处知道顶层按钮按下的按钮与数据排序方式*/
	private int mCurrentTopBtnId;
	/**
	 * Current owner scope, one of the LOAD constants. Every refilter reads it, and the constructor
	 * resets it to LOADMYRECORD.
	 */
	public int state = LOADMYRECORD;
	private View mLeftPanelLayout;
	/**
	 * Records whether the last toggle selected or cleared. The select-all button chooses between
	 * onSelectAll and onDeselectAll from this flag.
	 */
	private boolean isSelectAll = false;

	/** 当前页码,只有在页笔记的数据情况下才起作用 */
	private int pageNum;
	/**
	 * Stays 0 until show() stores the caller's page. It is passed both to page loads and to
	 * whole-book queries.
	 */
	private String mUserId;
	private String mBookId;
	/**
	 * Id of the selected extent button (page or whole book). Every load and query switches on it,
	 * and an id matching neither case leaves the adapter list unchanged.
	 */
	private int mCurrentButtomBtnId;
	/**
	 * Confirmation builder, created on the first delete and reused afterwards.
	 */
	private AlertDialog.Builder alert;
	private DataHelper mDataHelper;

	/**更新UI和数据之类的*/
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_ADAPTER:
				// Refilters the already loaded data source without reloading it. A null source is
				// first replaced by an empty list, so the query methods have a list to read.
				if (mDataHelper.getDataSource() == null) {
					mDataHelper.setDataSource(new ArrayList<EducationRecord>());
				}

				justForSearch("", state);
				mAdapter.notifyDataSetChanged();
				break;
			case RELOAD_DATASOURCE:
				// Re-reads the data source for the current extent and then refilters, unlike
				// REFRESH_ADAPTER.
				onChangeData();
				mAdapter.notifyDataSetChanged();
				break;
			case REFRESH_PROGRESSBAR:// Handle the view that progress bar reflected.
				// msg.obj carries the bar and arg1 the percentage. Only an exact 100 hides the
				// bar, so 99 keeps it visible and 100 sets it to GONE.
				HorizontalProgressBarView porgressBar = (HorizontalProgressBarView) msg.obj;
				if (porgressBar != null) {
					int rate = msg.arg1;
					porgressBar.setProgress(rate);
					porgressBar.postInvalidate();
					if (rate == 100) {
						porgressBar.setVisibility(View.GONE);
					}
				}
				break;
			case CHANGE_VIEW_STATE:// 改变View的显示状态
				// arg1 holds a View visibility constant such as View.GONE.
				View v = (View) msg.obj;
				v.setVisibility(msg.arg1);
				break;
			case SHOW_TOAST:
				String text = (String) msg.obj;
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
				break;
			case CHANGE_VIEW_DRAWABLE:
				// arg1 holds a drawable resource id.
				View v1 = (View) msg.obj;
				v1.setBackgroundResource(msg.arg1);
				break;
			case NOTIFYDATASETCHANGED://更新数据
				mAdapter.notifyDataSetChanged();
				break;
			case GET_SHARE_DATA_FINISH:
				// This local shadows the pageNum field and holds the flag set before the request.
				// A value of 5 means a page request and -1 a whole-book request, which chooses the
				// toast text.
				int pageNum = msg.arg1;

				if (pageNum >= 0) {
					Toast.makeText(mContext, "请求本页分享数据完成", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "请求全书分享数据完成", Toast.LENGTH_SHORT).show();
				}

				// Same refill as REFRESH_ADAPTER, run once the share fetch reports completion.
				if (mDataHelper.getDataSource() == null) {
					mDataHelper.setDataSource(new ArrayList<EducationRecord>());
				}

				justForSearch("", state);
				mAdapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
		}
	};

	/**获取到获得分享接口获取到的数据的回调*/
	private com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog.OnFinishGetShareData onFinishGetShareData = new OnFinishGetShareData() {
		// Holds the value given to setFlag before each request, or -1 until then. The finish
		// message uses it to report whether a page or the whole book was requested.
		private int page_num = -1;

		@Override
		public void onFinishGetData() {
			// Posts to the handler instead of touching views directly, so the toast and refill run
			// on mHandler's thread whatever thread calls back.
			Message msg = new Message();
			msg.what = GET_SHARE_DATA_FINISH;
			msg.arg1 = page_num;
			mHandler.sendMessage(msg);
			LogTag.i(TAG, "已经获取全部缩略图");
		}

		@Override
		public void setFlag(int pageNum) {
			page_num = pageNum;
		}

		@Override
		public void onFailedGetData(String flag) {
			// The failure text is shown as a toast through the same handler path.
			Message msg = new Message();
			msg.what = SHOW_TOAST;
			msg.obj = flag;
			mHandler.sendMessage(msg);
		}
	};
	/**按钮的点击监听器*/
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Restyles the extent buttons on every click but reloads only when the extent actually
			// changes. A repeated click on the already selected button therefore triggers no
			// reload.
			case R.id.educationrecord_pagerecord:
				onClickPageRecordBtn();
				if(mCurrentButtomBtnId != R.id.educationrecord_pagerecord){
					mCurrentButtomBtnId = v.getId();
					onChangeData();
				}
				break;

			case R.id.educationrecord_allBookrecord:
				onClickAllBookRecordBtn();
				if(mCurrentButtomBtnId != R.id.educationrecord_allBookrecord){
					mCurrentButtomBtnId = v.getId();
					onChangeData();
				}
				break;

			case R.id.educationrecord_edit:
				changeBottomViews(true);
				break;
			case R.id.educationrecord_sync_btn:
				onClickSyncRecordBtn();
				break;
			case R.id.educationrecord_selectall:
				// Toggles only when the adapter has records; with a null or empty list the click
				// does nothing.
				if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
					if (isSelectAll) {
						onDeselectAll();//取消全选
					} else {
						onSelectAll();//选中全部
					}
				}
				break;
			case R.id.educationrecord_delete:
				onDelete();
				break;
			case R.id.educationrecord_finish:
				changeBottomViews(false);
				break;

			case R.id.educationrecord_left_panel_all:
				// Each owner-scope case sets state before calling its restyle method, because that
				// method refilters using the new state.
				state = LOADALLRECORD;
				mEREdit.setVisibility(View.VISIBLE);
				onClickAllRecordBtn();
				break;

			//分享笔记
			case R.id.educationrecord_left_panel_share:
				// Shared records cannot be edited here, so edit mode is closed if open and the
				// edit button is hidden. The own and all scopes make it visible again.
				state = LOADSHARERECORD;
				if (mAdapter.isEdit()) {
					changeBottomViews(false);
				}
				mEREdit.setVisibility(View.INVISIBLE);
				onClickShareRecordBtn();
				break;

			//本人笔记
			case R.id.educationrecord_left_panel_own:
				state = LOADMYRECORD;
				mEREdit.setVisibility(View.VISIBLE);
				onClickMyRecordBtn();
				break;

			case R.id.educationrecord_all:
				// Top buttons choose a record type. onChangeTopBG stores the button in
				// mCurrentTopBtnId, which justForSearch reads later, so the numeric type code here
				// must match the mapping in justForSearch.
				onChangeTopBG(mCurrentTopBtnId, v);
				onClickAllBtn("", state);
				break;
			case R.id.educationrecord_recordscreen:
				onChangeTopBG(mCurrentTopBtnId, v);
				onClickBtnByType(4, "", state);
				break;
			case R.id.educationrecord_notewidget:
				onChangeTopBG(mCurrentTopBtnId, v);
				onClickBtnByType(99, "", state);
				break;
			case R.id.educationrecord_screencapture:
				onChangeTopBG(mCurrentTopBtnId, v);
				onClickBtnByType(2, "", state);
				break;
			case R.id.educationrecord_annotation:
				onChangeTopBG(mCurrentTopBtnId, v);
				onClickBtnByType(3, "", state);
				break;

			default:
				break;
			}
			// Runs after every click, including ids not matched above.
			mAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Back arrow of the phone title bar. Dismissing also fires any listener set by
	 * registOnDismissListener.
	 */
	View.OnClickListener mImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mDialog.dismiss();
		}
	};

	public EducationRecordDialog(Context context, int x, int y) {
		this.mContext = context;
		// Reads the user and book ids from the private "data" preferences. Either is null when its
		// key is missing, and both are passed as they are to DataHelper and to the share and sync
		// managers.
		sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		mUserId = sp.getString("user_id", null);
		mBookId = sp.getString("bookID", null);
		mDataHelper = new DataHelper(mContext, mUserId);
		mAdapter = new EducationRecordAdapter(mContext,this);//设置适配器
		this.locationX = x;
		this.locationY = y;
		// initliaze must run first because bindEvent attaches listeners to the views it looks up.
		// bindEvent also sets default button ids, which the two assignments after it override, so
		// the initial type is all rather than annotation.
		initliaze();
		bindEvent();
		mCurrentButtomBtnId = R.id.educationrecord_pagerecord;//当前底层按钮
		mCurrentTopBtnId = R.id.educationrecord_all;//当前顶层按钮
		state = LOADMYRECORD;
		// Loads with pageNum still 0, since show() has not run yet.
		initData();
		// 设置adapter
		mAdapter.notifyDataSetChanged();

	}

	public EducationRecordAdapter getRecordAdapter() {
		return mAdapter;
	}
/**
 * 刷新进度条，进度为100时隐藏
 * @param porgressBar 进度条
 * @param progress 进度
 */
	public void refreshProgressBar(HorizontalProgressBarView porgressBar, int progress) {
		// Posts instead of updating the bar directly, so callers on a thread other than the
		// handler's can use it; REFRESH_PROGRESSBAR applies the hide-at-100 rule.
		Message msg = new Message();
		msg.what = REFRESH_PROGRESSBAR;
		msg.arg1 = progress;
		msg.obj = porgressBar;
		mHandler.sendMessage(msg);
	}

	/**
	 * Uses the same handler path. Here state is a View visibility constant, not one of the LOAD
	 * constants despite the shared name.
	 */
	public void changeViewState(View v, int state) {
		Message msg = new Message();
		msg.what = CHANGE_VIEW_STATE;
		msg.obj = v;
		msg.arg1 = state;
		mHandler.sendMessage(msg);
	}

	/**
	 * Queues a plain adapter refresh without refiltering.
	 */
	public void NotifyDataSetChanged() {
		Message msg = new Message();
		msg.what = NOTIFYDATASETCHANGED;
		mHandler.sendMessage(msg);
	}

	public void changeViewDrawable(View v, int drawable) {
		Message msg = new Message();
		msg.what = CHANGE_VIEW_DRAWABLE;
		msg.obj = v;
		msg.arg1 = drawable;
		mHandler.sendMessage(msg);
	}
	/**加载数据*/
	private void initData() {
		onChangeData();
	}

	/**底层按钮全选，删除，完成的转换*/
	private void changeBottomViews(boolean isEdit) {
		// Edit mode swaps the extent/edit/sync row for the select-all/delete/finish row. Both rows
		// are set INVISIBLE rather than GONE, so the hidden row keeps its space.
		if (isEdit) {
			mAdapter.setEdit(true);
			mEducationrecord_page_book_edit_sync_layout.setVisibility(View.INVISIBLE);
			mEducationrecord_selectall_delete_finish_layout.setVisibility(View.VISIBLE);

		} else {
			mAdapter.setEdit(false);
			mEducationrecord_page_book_edit_sync_layout.setVisibility(View.VISIBLE);
			mEducationrecord_selectall_delete_finish_layout.setVisibility(View.INVISIBLE);

		}
	}

	protected void onClickSyncRecordBtn() {
		// Passes the context, both ids and this dialog to the sync manager.
		SynEducationRecordManager.SyncEducationRecord(mContext, mUserId, mBookId, this);
	}

	/**改变顶层按钮选中后的字体大小*/
	protected void onChangeTopBG(int lastTopBtnId, View v) {
		// Sizes are 20 and 25 on pads, 15 and 17 on phones. The clicked top button gets the larger
		// size and the other four the default, so one button is enlarged at a time.
		float defaultTextSize = 20.0f;
		float newTextSize = 25.0f;

		if (!DPSApplication.isPad) {
			defaultTextSize = 15.0f;
			newTextSize = 17.0f;
		}
		switch (v.getId()) {

		case R.id.educationrecord_all:
			mERecordAllBtn.setTextSize(newTextSize);
			mERecordAnnotationBtn.setTextSize(defaultTextSize);
			mERecordScreenCaptureBtn.setTextSize(defaultTextSize);
			mERRecordScreenBtn.setTextSize(defaultTextSize);
			mERNoteWidget.setTextSize(defaultTextSize);
			break;
		case R.id.educationrecord_recordscreen:
			mERecordAllBtn.setTextSize(defaultTextSize);
			mERecordAnnotationBtn.setTextSize(defaultTextSize);
			mERecordScreenCaptureBtn.setTextSize(defaultTextSize);
			mERRecordScreenBtn.setTextSize(newTextSize);
			mERNoteWidget.setTextSize(defaultTextSize);
			break;
		case R.id.educationrecord_notewidget:
			mERecordAllBtn.setTextSize(defaultTextSize);
			mERecordAnnotationBtn.setTextSize(defaultTextSize);
			mERecordScreenCaptureBtn.setTextSize(defaultTextSize);
			mERRecordScreenBtn.setTextSize(defaultTextSize);
			mERNoteWidget.setTextSize(newTextSize);
			break;
		case R.id.educationrecord_screencapture:
			mERecordAllBtn.setTextSize(defaultTextSize);
			mERecordAnnotationBtn.setTextSize(defaultTextSize);
			mERecordScreenCaptureBtn.setTextSize(newTextSize);
			mERRecordScreenBtn.setTextSize(defaultTextSize);
			mERNoteWidget.setTextSize(defaultTextSize);
			break;
		case R.id.educationrecord_annotation:
			mERecordAllBtn.setTextSize(defaultTextSize);
			mERecordAnnotationBtn.setTextSize(newTextSize);
			mERecordScreenCaptureBtn.setTextSize(defaultTextSize);
			mERRecordScreenBtn.setTextSize(defaultTextSize);
			mERNoteWidget.setTextSize(defaultTextSize);
			break;

		default:
			break;
		}
		// Stored after restyling, so justForSearch and later refills use the new type.
		mCurrentTopBtnId = v.getId();
	}

	/**本页笔记点击背景图的转换*/
	protected void onClickPageRecordBtn() {
		// The selected button gets the selected drawable and white text; the other gets its plain
		// drawable and blue text. The owner-scope buttons follow the same convention.
		mERAllBookRecord.setBackgroundResource(R.drawable.edu_share_btn_style);
		mERPageRecord.setBackgroundResource(R.drawable.edu_all_btn_style_selected);
		mERAllBookRecord.setTextColor(Color.rgb(0x00, 0x99, 0xff));
		mERPageRecord.setTextColor(Color.rgb(0xff, 0xff, 0xff));
	}

	/**全书笔记点击背景图的转换*/
	protected void onClickAllBookRecordBtn() {
		mERAllBookRecord.setBackgroundResource(R.drawable.edu_share_btn_style_selected);//选中标签变亮
		mERPageRecord.setBackgroundResource(R.drawable.edu_all_btn_style);
		mERAllBookRecord.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		mERPageRecord.setTextColor(Color.rgb(0x00, 0x99, 0xff));
	}

	/**分享笔记点击背景图的转换*/
	protected void onClickShareRecordBtn() {
		mYRecordBtn.setBackgroundResource(R.drawable.edu_own_btn_style);
		mAllRecordBtn.setBackgroundResource(R.drawable.edu_all_btn_style);
		mShareRecordBtn.setBackgroundResource(R.drawable.edu_share_btn_style_selected);
		mYRecordBtn.setTextColor(Color.rgb(0x00, 0x99, 0xff));
		mAllRecordBtn.setTextColor(Color.rgb(0x00, 0x99, 0xff));
		mShareRecordBtn.setTextColor(Color.rgb(0xff, 0xff, 0xff));

		// Refilters from the current source first, so the list shows what is already loaded while
		// the share request runs.
		justForSearch("", state);
		mAdapter.notifyDataSetChanged();
		// This null check comes after the refilter, so it only guards the source handed to the
		// share manager below.
		if (mDataHelper.getDataSource() == null) {
			mDataHelper.setDataSource(new ArrayList<EducationRecord>());
		}
		switch (mCurrentButtomBtnId) {
		case R.id.educationrecord_pagerecord:
			// A request starts only when the manager's static state equals 1; otherwise a wait
			// toast appears and no flag is set. The page request passes pageNum - 1 while the flag
			// keeps pageNum, so page 5 requests 4 and the finish message carries 5.
			if (GetShareEducationRecordManager.state == 1) {
				onFinishGetShareData.setFlag(pageNum);
				GetShareEducationRecordManager.getShareRecord(mContext, mDataHelper.getDataSource(), mUserId, mBookId,
						pageNum - 1, onFinishGetShareData);
			} else {
				Toast.makeText(mContext, "请等待，正在请求数据...",
						Toast.LENGTH_SHORT).show();

			}
			break;
		case R.id.educationrecord_allBookrecord:
			if (GetShareEducationRecordManager.state == 1) {
				// -1 is used both as the request argument and as the flag to mark a whole-book
				// request. The finish handler reads a negative flag as whole book.
				onFinishGetShareData.setFlag(-1);
				GetShareEducationRecordManager.getShareRecord(mContext, mDataHelper.getDataSource(), mUserId, mBookId,
						-1, onFinishGetShareData);
			} else {
				Toast.makeText(mContext, "请等待，正在请求数据...",
						Toast.LENGTH_SHORT).show();

			}
			break;
		}
	}

	/**所有笔记点击背景图的转换*/
	protected void onClickAllRecordBtn() {
		mYRecordBtn.setBackgroundResource(R.drawable.edu_own_btn_style);
		mAllRecordBtn.setBackgroundResource(R.drawable.edu_all_btn_style_selected);
		mShareRecordBtn.setBackgroundResource(R.drawable.edu_share_btn_style);
		mYRecordBtn.setTextColor(Color.rgb(0x00, 0x99, 0xff));
		mAllRecordBtn.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		mShareRecordBtn.setTextColor(Color.rgb(0x00, 0x99, 0xff));

		// Refilters with the current state. Unlike the share scope, this scope starts no request.
		justForSearch("", state);
		mAdapter.notifyDataSetChanged();
		if (mDataHelper.getDataSource() == null) {
			mDataHelper.setDataSource(new ArrayList<EducationRecord>());
		}
	}

	/**本人笔记点击背景图的转换*/
	protected void onClickMyRecordBtn() {
		mYRecordBtn.setBackgroundResource(R.drawable.edu_own_btn_style_selected);
		mAllRecordBtn.setBackgroundResource(R.drawable.edu_all_btn_style);
		mShareRecordBtn.setBackgroundResource(R.drawable.edu_share_btn_style);
		mYRecordBtn.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		mAllRecordBtn.setTextColor(Color.rgb(0x00, 0x99, 0xff));
		mShareRecordBtn.setTextColor(Color.rgb(0x00, 0x99, 0xff));

		justForSearch("", state);
		mAdapter.notifyDataSetChanged();
	}

	// 删除选中的数据
	private void onDelete() {
		// Scans for any true entry. The first true entry opens the confirmation; an array with
		// only false entries gets a "choose something" toast; a null or empty array gets a
		// "nothing to delete" toast. For example, {0:false, 3:true} reaches doDelete on the second
		// key.
		SparseBooleanArray isSelected = mAdapter.getSelectedArray();
		if (isSelected != null && isSelected.size() > 0) {
			int length = isSelected.size();
			for (int i = 0; i < length; ++i) {
				if (isSelected.get(isSelected.keyAt(i))) {
					doDelete();
					return;
				}
			}
			Toast.makeText(mContext, "请选择要删除的内容", Toast.LENGTH_SHORT).show();
			return;
		} else {
			Toast.makeText(mContext, "您没有内容要删除", Toast.LENGTH_SHORT).show();
		}
	}

	// 全选
	protected void onSelectAll() {
		// Only keys already present in the adapter's selection array are set, and each key is used
		// as a position in the list, so every key must be a valid list index. Records with a null
		// or empty id keep their old value.
		List<EducationRecord> list = mAdapter.getList();
		if (list == null || list.size() == 0) {
			return;
		}
		SparseBooleanArray isSelected = mAdapter.getSelectedArray();
		int length = isSelected.size();
		for (int i = 0; i < length; ++i) {
			if (list.get(isSelected.keyAt(i)).getId() != null && !list.get(isSelected.keyAt(i)).getId().equals("")) {
				isSelected.put(isSelected.keyAt(i), true);
			}
		}
		// Set even if no key changed, so the next click deselects.
		isSelectAll = true;
	}

	// 全不选
	protected void onDeselectAll() {
		// Mirror of onSelectAll that clears the same keys. With a null list nothing changes and
		// isSelectAll keeps its value.
		List<EducationRecord> list = mAdapter.getList();
		if (list != null) {
			SparseBooleanArray isSelected = mAdapter.getSelectedArray();
			int length = isSelected.size();
			for (int i = 0; i < length; ++i) {
				if (list.get(isSelected.keyAt(i)).getId() != null && !list.get(isSelected.keyAt(i)).getId().equals("")) {
					isSelected.put(isSelected.keyAt(i), false);
				}
			}
			isSelectAll = false;
		}

	}

	/**改变数据源*/
	public void onChangeData() {
		// Reloads DataHelper's source for the extent first, then calls the scope's restyle method,
		// which refilters into the adapter. Any exception is printed, and the list keeps its
		// previous contents.
		try {
			switch (mCurrentButtomBtnId) {
			case R.id.educationrecord_pagerecord:
				mDataHelper.initAllInPage(mUserId, mBookId, pageNum);
				break;
			case R.id.educationrecord_allBookrecord:
				mDataHelper.initAllInTextBook(mUserId, mBookId);
				break;

			default:
				break;
			}
			switch (state) {
			case LOADALLRECORD:
				onClickAllRecordBtn();
				break;
			case LOADMYRECORD:
				onClickMyRecordBtn();
				break;

			case LOADSHARERECORD:
				onClickShareRecordBtn();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//按类型筛选笔记，查询字符串不为空时按其搜索
	private void onClickBtnByType(int type, String queryString, int state) {
		// A non-empty query selects the search variant; an empty or null query selects the plain
		// type filter. The page variants take no page number, while the whole-book variants
		// receive pageNum.
		try {
			if (queryString != null && !queryString.equals("")) {
				switch (mCurrentButtomBtnId) {
				case R.id.educationrecord_pagerecord:
					mAdapter.setList(mDataHelper.getEducationRecordBySearchByTypeInPage(type, queryString, state));
					break;
				case R.id.educationrecord_allBookrecord:
					mAdapter.setList(mDataHelper.getEducationRecordBySearchByTypeInTextBook(pageNum, type, queryString,
							state));
					break;

				default:
					break;
				}
			} else {
				switch (mCurrentButtomBtnId) {
				case R.id.educationrecord_pagerecord:
					mAdapter.setList(mDataHelper.getAllInPageByType(type, state));
					break;
				case R.id.educationrecord_allBookrecord:
					mAdapter.setList(mDataHelper.getAllInTextBookByType(pageNum, type, state));
					break;

				default:
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**显示全部类型的笔记，查询字符串不为空时按其搜索*/
	private void onClickAllBtn(String queryString, int state) {
		// Same branching as onClickBtnByType, without a type filter.
		try {
			if (queryString != null && !queryString.equals("")) {
				switch (mCurrentButtomBtnId) {
				case R.id.educationrecord_pagerecord:
					mAdapter.setList(mDataHelper.getEducationRecordBySearchInPage(queryString, state));
					break;
				case R.id.educationrecord_allBookrecord:
					mAdapter.setList(mDataHelper.getEducationRecordBySearchInAllTextbook(pageNum, queryString, state));
					break;

				default:
					break;
				}
			} else {
				switch (mCurrentButtomBtnId) {
				case R.id.educationrecord_pagerecord:
					mAdapter.setList(mDataHelper.getAllInPage(state));
					break;
				case R.id.educationrecord_allBookrecord:
					mAdapter.setList(mDataHelper.getAllInTextBook(pageNum, state));
					break;

				default:
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void show(int pageNum) {
		// Ignored while the dialog is already showing, so a second call updates no page and
		// triggers no reload.
		if (!mDialog.isShowing()) {
			if (!DPSApplication.isPad) {

				AndroidUtils.getScreenWidthAndHeight(mContext);
				Window window = mDialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				// On phones the window is stretched over the whole screen at the origin and set
				// full screen.
				params.x = 0;
				params.y = 0;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height =WindowManager.LayoutParams.MATCH_PARENT;
				mDialog.onWindowAttributesChanged(params);
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

			}else{
				// This applies only to one device model in landscape. The window
				// height runs from y to the bottom of the screen: height = screen height - y.
				if(Build.MODEL.equals("U808 Quad") && mContext.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE){
					Window win =mDialog.getWindow();
					win.setGravity(Gravity.TOP|Gravity.RIGHT);
					WindowManager.LayoutParams params =win.getAttributes();
					int wh[] = AndroidUtils.getScreenWidthAndHeight(mContext);
					params.x = AndroidUtils.transform(15);
					params.y = locationY + AndroidUtils.transform(40);
					params.width = WIDTH;
					params.height =wh[1]-params.y;
				}

			}
			// pageNum is stored after show() but before initData, so the reload uses the new page.
			mDialog.show();
			this.pageNum = pageNum;
			initData();

		}
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	//如果为空字符则为正常按钮查找
	private void justForSearch(String query, int state) {
		try {
			// Maps the stored top button to the same type codes the click handler uses. An empty
			// query gives the unfiltered list for that type, and an unknown id leaves the list as
			// is.
			switch (mCurrentTopBtnId) {

			case R.id.educationrecord_all:
				onClickAllBtn(query, state);
				break;
			case R.id.educationrecord_recordscreen:
				onClickBtnByType(4, query, state);
				break;
			case R.id.educationrecord_notewidget:
				onClickBtnByType(99, query, state);
				break;
			case R.id.educationrecord_screencapture:
				onClickBtnByType(2, query, state);
				break;
			case R.id.educationrecord_annotation:
				onClickBtnByType(3, query, state);
				break;

			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//绑定事件
	private void bindEvent() {
		mERecordAllBtn.setOnClickListener(onClickListener);
		mERecordAnnotationBtn.setOnClickListener(onClickListener);
		mERecordScreenCaptureBtn.setOnClickListener(onClickListener);
		mERNoteWidget.setOnClickListener(onClickListener);
		mERAllBookRecord.setOnClickListener(onClickListener);
		mERPageRecord.setOnClickListener(onClickListener);
		mEREdit.setOnClickListener(onClickListener);
		mSyncRecordBtn.setOnClickListener(onClickListener);
		MEFinish.setOnClickListener(onClickListener);
		mEFDelete.setOnClickListener(onClickListener);
		mERRecordScreenBtn.setOnClickListener(onClickListener);
		mESelectAllBtn.setOnClickListener(onClickListener);
		mShareRecordBtn.setOnClickListener(onClickListener);
		mAllRecordBtn.setOnClickListener(onClickListener);
		mYRecordBtn.setOnClickListener(onClickListener);
		// Both callbacks refilter on the trimmed text, so typing and submitting behave alike, and
		// clearing the field restores the plain filter. Returning false leaves the SearchView's
		// default handling in place.
		mERSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				justForSearch(query.trim(), state);
				mAdapter.notifyDataSetChanged();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				justForSearch(newText.trim(), state);
				mAdapter.notifyDataSetChanged();
				return false;
			}
		});

		// These defaults are overridden by the constructor right after this method returns.
		mCurrentTopBtnId = R.id.educationrecord_annotation;//当前顶层按钮
		mCurrentButtomBtnId = R.id.educationrecord_pagerecord;//标记为本页笔记
	}

	public void initliaze() {
		LayoutInflater lay = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v;
		// Both pad branches inflate the same layout; phones use the phone layout.
		if (DPSApplication.isPad) {
			if(Build.MODEL.equals("U808 Quad")){
				v = lay.inflate(R.layout.educationrecord_new, null);
			}else{
				v = lay.inflate(R.layout.educationrecord_new, null);
			}
		}else{
			v = lay.inflate(R.layout.educationrecord_phone, null);
		}
		RelativeLayout rlLayout = (RelativeLayout) v.findViewById(R.id.rl_educationrecord);

		/** 获取按钮 */
		/**顶层的按钮*/
		mERecordAllBtn = (Button) v.findViewById(R.id.educationrecord_all);
		mERecordAnnotationBtn = (Button) v.findViewById(R.id.educationrecord_annotation);
		mERecordScreenCaptureBtn = (Button) v.findViewById(R.id.educationrecord_screencapture);
		mERNoteWidget = (Button) v.findViewById(R.id.educationrecord_notewidget);
		mERRecordScreenBtn = (Button) v.findViewById(R.id.educationrecord_recordscreen);
		/**笔记中间按钮*/
		mERAllBookRecord = (Button) v.findViewById(R.id.educationrecord_allBookrecord);
		mERPageRecord = (Button) v.findViewById(R.id.educationrecord_pagerecord);
		// Applies the page-selected look at startup, matching the constructor's default extent.
		onClickPageRecordBtn();

		/**底层按钮*/
		mEREdit = (Button) v.findViewById(R.id.educationrecord_edit);
		mSyncRecordBtn = (Button) v.findViewById(R.id.educationrecord_sync_btn);
		mSyncRecordBtn.setVisibility(View.VISIBLE);
		/**搜索框*/
		mERSearchView = (SearchView) v.findViewById(R.id.educationRecord_searchView);

		/**修改搜索框文字大小*/
		// Find the child container - LinearLayout
		LinearLayout ll0 = (LinearLayout) mERSearchView.getChildAt(0);
		// Find the child container - LinearLayout
		LinearLayout ll = (LinearLayout) ll0.getChildAt(2);
		// Find the child container - LinearLayout
		LinearLayout ll2 = (LinearLayout) ll.getChildAt(1);
		// Find the search view edit text which I want to resize
		AutoCompleteTextView sv = (AutoCompleteTextView) ll2.getChildAt(0);
		// The editor is reached through fixed child indices of the SearchView's internal
		// hierarchy. A different hierarchy makes a cast or null access fail here, during
		// construction.
		sv.setTextSize(13);

		mERListView = (ListView) v.findViewById(R.id.educationrecord_listView);
		MEFinish = (Button) v.findViewById(R.id.educationrecord_finish);
		mEFDelete = (Button) v.findViewById(R.id.educationrecord_delete);
		mEducationrecord_page_book_edit_sync_layout = v.findViewById(R.id.educationrecord_page_book_edit_sync_layout);
		mEducationrecord_selectall_delete_finish_layout = v.findViewById(R.id.educationrecord_selectall_delete_finish_layout);
		mESelectAllBtn = (Button) v.findViewById(R.id.educationrecord_selectall);

		/**左边的面板*/
		mLeftPanelLayout = v.findViewById(R.id.educationrecord_top_panel_layout);
		mYRecordBtn = (Button) v.findViewById(R.id.educationrecord_left_panel_own);
		mAllRecordBtn = (Button) v.findViewById(R.id.educationrecord_left_panel_all);
		mShareRecordBtn = (Button) v.findViewById(R.id.educationrecord_left_panel_share);
		mLeftPanelLayout.setVisibility(View.VISIBLE);
		mYRecordBtn.setVisibility(View.VISIBLE);
		mAllRecordBtn.setVisibility(View.VISIBLE);
		mShareRecordBtn.setVisibility(View.VISIBLE);
		// The adapter is attached before the dialog is created, so the list is bound by the time
		// show() first runs.
		mERListView.setAdapter(mAdapter);

		mDialog = new Dialog(mContext, R.style.educationrecord);
		mDialog.setContentView(v);

		Window window = mDialog.getWindow();
		// Pad placement anchors the window top-right, 15 transformed units from the right edge and
		// 40 below the y passed to the constructor.
		window.setGravity(Gravity.RIGHT | Gravity.TOP);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = AndroidUtils.transform(15);
		params.y = locationY + AndroidUtils.transform(40);
		params.width = WIDTH;
		params.height = HEIGHT;

		// Phones replace the pad size with the full screen size from AndroidUtils, whose array
		// holds width then height, and add a title bar built in code.
		if (!DPSApplication.isPad) {
			params.x = 0;
			params.y = 0;
			int[] wAh = AndroidUtils.getScreenWidthAndHeight(mContext);
			params.width = wAh[0];
			params.height = wAh[1];

			rlLayout.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			// 笔记管理的标题
			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
					AndroidUtils.transform(40));
			RelativeLayout lLayout = new RelativeLayout(mContext);
			lLayout.setLayoutParams(lparams);
			lLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.kernel_bar_bg_h_new));

			// 返回按钮，点击关闭对话框
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.topmenu_returnshelf_selector));
			lLayout.addView(imageView);

			RelativeLayout.LayoutParams lparams1 = new RelativeLayout.LayoutParams(AndroidUtils.transform(40),
					AndroidUtils.transform(40));
			lparams1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			imageView.setLayoutParams(lparams1);

			imageView.setOnClickListener(mImageClickListener);

			// 标题设置
			TextView textView = new TextView(mContext);
			textView.setText("笔记管理");
			textView.setTextColor(Color.WHITE);

			textView.setTextSize(20);
			textView.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lparams2 = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			lparams2.addRule(RelativeLayout.CENTER_IN_PARENT);
			lparams2.topMargin = 10;
			textView.setLayoutParams(lparams2);
			lLayout.addView(textView);

			rlLayout.addView(lLayout);
		}
		// Applies the pad or phone size and position chosen above.
		window.setAttributes(params);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 255);
		// Touching outside the window closes the dialog, which also fires the dismiss listener.
		mDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Exposes the handler so other classes can post the public message codes.
	 */
	public Handler getmHandler() {
		return mHandler;
	}
    /**
     * Shows the text as a short toast through the handler, so callers on a thread other than the
     * handler's can use it.
     */
    public void showToast(String str){
    	Message msg = new Message();
		msg.obj = str;
		msg.what = SHOW_TOAST;
		mHandler.sendMessage(msg);
    }
	// 删除的时候需要删除数据库中的内容
	private void doDelete() {

		// The builder, its buttons and their listeners are built once; later deletes only show it
		// again.
		if (alert == null) {
			alert = new AlertDialog.Builder(mContext).setTitle("提示");
			alert.setMessage("是否要删除？");
			alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The AsyncTask receives the adapter and this dialog; the negative button
					// below only closes the prompt.
					DeleteRecordAsyncTask eAsyncTask = new DeleteRecordAsyncTask(mContext, mAdapter, EducationRecordDialog.this);
					eAsyncTask.execute();
				}
			});
			alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alert.show();
		} else {
			alert.show();
		}
	}

	/**
	 * Only one listener is kept, and a later call replaces it. The wrapper reads the field at
	 * dismiss time and skips a null listener.
	 */
	public void registOnDismissListener(onDialogDismissListener listener) {
		this.onDialogDismissListener = listener;
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (onDialogDismissListener != null) {
					onDialogDismissListener.onDialogDismiss();
				}
			}
		});
	}

	/**
	 * setFlag must be called before a request starts, because onFinishGetData reports the last
	 * flag set. This dialog's implementation turns each callback into a handler message.
	 */
	public interface OnFinishGetShareData {
		public void onFinishGetData();

		public void onFailedGetData(String errorcode);

		public void setFlag(int pageNum);
	}

	public interface onDialogDismissListener {
		public void onDialogDismiss();
	}
}
