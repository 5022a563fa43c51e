/*
 * Shows a dialog that reports the progress of education-record sync uploads and downloads. One
 * shared instance is kept, bound to the latest Context. Callers use show, showUploadText,
 * showDownloadText and finish. Each display call first checks the static isAlive flag and the
 * static syncBookId against the book open in a ReaderActivity or ViewerActivity. show then sets
 * the texts directly, while the others post a Message to mHandler, whose handleMessage updates the
 * two TextViews and toasts and dismisses once SynEducationRecordManager reports the sync finished.
 * setAlive(true) must be called before anything appears.
 */
package com.galvovex.dps.view.eduactionrecord.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.base.shelf.ShelfActivity;
import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.eduactionrecord.sync.SynEducationRecordManager;

public class EducationRecordNotifyDialog {

	/**
	 * Shared instance, replaced whenever getInstance(Context) gets a different Context and cleared
	 * by onDestroy.
	 */
	private static EducationRecordNotifyDialog instance;
	public Dialog mDialog;
	private static Context mContext;
	/**
	 * Book whose sync is reported; empty accepts any book. It is static, so it outlives a replaced
	 * instance.
	 */
	private static String syncBookId = "";
	protected final static int SHOW_UPLOAD_TEXT = 1;
	protected final static int SHOW_DOWNLOAD_TEXT = 2;
	protected final static int DISMISS = 3;
	private TextView mUploadTextView;
	private TextView mDownloadTextView;
	/**
	 * Gate for show, showUploadText and showDownloadText; while false they display nothing.
	 */
	private static boolean isAlive = false;

	/**
	 * arg1 carries the remaining count, and for uploads arg2 carries the failed count.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_UPLOAD_TEXT:
				if (!mDialog.isShowing()) {
					mDialog.show();
				}
				int uploadCount = msg.arg1;
				int filedCount = msg.arg2;
				// A remaining count of 0 ends the upload pass, but the dialog closes here only if
				// the whole sync is also finished. Example: arg1 0 and arg2 2 after the sync
				// finished toasts the count 2 and dismisses, leaving syncBookId as it was.
				if (uploadCount == 0) {
					mUploadTextView.setText("记录同步上传成功");
					if (SynEducationRecordManager.isFinishSync()) {
						if (filedCount == 0) {
							Toast.makeText(mContext, "同步完成", Toast.LENGTH_SHORT)
									.show();
							syncBookId = "";
							mDialog.dismiss();
						} else if (filedCount > 0) {
							Toast.makeText(mContext,
									"您有" + filedCount + "记录上传失败",
									Toast.LENGTH_SHORT).show();
							mDialog.dismiss();
						}
					}
				} else {
					mUploadTextView.setText("正在同步上传" + uploadCount + "条数据");
				}
				// These flags override the per-count text, so a side that is done keeps its
				// finished label even when the message concerns the other side.
				if (SynEducationRecordManager.isSyncUploadFinish) {
					mUploadTextView.setText("记录同步上传完成");
				}
				if (SynEducationRecordManager.isSyncDownloadFinish) {
					mDownloadTextView.setText("记录同步下载完成");
				}
				break;
			case SHOW_DOWNLOAD_TEXT:
				if (!mDialog.isShowing()) {
					mDialog.show();
				}
				int downloadCount = msg.arg1;
				if (downloadCount == 0) {
					mDownloadTextView.setText("记录同步下载成功");
				} else {
					mDownloadTextView.setText("正在同步下载" + downloadCount + "条数据");
				}
				if (SynEducationRecordManager.isSyncUploadFinish) {
					mUploadTextView.setText("记录同步上传完成");
				}
				if (SynEducationRecordManager.isSyncDownloadFinish) {
					mDownloadTextView.setText("记录同步下载完成");
				}
				// Download completion dismisses without any failure check, since no failed count
				// is passed for downloads.
				if (SynEducationRecordManager.isFinishSync()) {
					Toast.makeText(mContext, "同步完成", Toast.LENGTH_SHORT).show();
					syncBookId = "";
					mDialog.dismiss();
				}
				break;
			case DISMISS:
				mDialog.dismiss();
				// After closing, a shelf screen is asked to refreshView so it reflects the synced
				// records.
				if (mContext instanceof ShelfActivity)
					((ShelfActivity) mContext).refreshView();
				break;
			}
		};
	};

	public static synchronized EducationRecordNotifyDialog getInstance(
			Context context) {
		// A new dialog is built whenever the Context differs by reference, so each screen gets a
		// dialog on its own window; the same Context reuses the old one.
		if (!(mContext == context) || null == instance)
			instance = new EducationRecordNotifyDialog(context);
		return instance;
	}

	/**
	 * Claims syncBookId for bookId only when no book is claimed yet. It returns the current
	 * instance without creating one, so before getInstance(Context) it returns null.
	 */
	public static synchronized EducationRecordNotifyDialog getInstance(
			String bookId) {
		if (syncBookId == null || syncBookId.equals(""))
			syncBookId = bookId;
		return instance;
	}

	public EducationRecordNotifyDialog(Context context) {
		// The Context is static and shared, so the latest construction decides which Activity the
		// handler toasts on and refreshes.
		mContext = context;
		initliaze();
	}

	public void initliaze() {
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mLayoutInflater.inflate(
				R.layout.educationrecord_sync_notify, null);
		mUploadTextView = (TextView) v
				.findViewById(R.id.educationrecord_upload_textview);
		mDownloadTextView = (TextView) v
				.findViewById(R.id.educationrecord_download_textview);
		mDialog = new Dialog(mContext,
				com.galvovex.mobile.study.R.style.dialog);
		mDialog.setContentView(v);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mDialog.setFeatureDrawableAlpha(0, 255);
		mDialog.setContentView(v);
		// Touches outside the dialog do not cancel it; only the handler's dismiss paths close it.
		mDialog.setCanceledOnTouchOutside(false);

	}

	public void show() {

		// bookId stays empty on other Activity types, so there the check passes only while
		// syncBookId is also empty.
		String bookId = "";
		if (mContext instanceof ReaderActivity)
			bookId = ((ReaderActivity) mContext).getBookID();
		else if (mContext instanceof ViewerActivity)
			bookId = ((ViewerActivity) mContext).getBookID();
		// Example: with syncBookId "42", a reader showing book 42 passes and one showing book 7 is
		// ignored.
		if (isAlive && (syncBookId.equals("") || syncBookId.equals(bookId))) {
			mUploadTextView.setText("正在准备上传数据");
			mDownloadTextView.setText("正在准备下载数据");
			if (mDialog != null)
				mDialog.show();
		}

		// Clearing the claim once the whole sync is done lets the next sync bind to a new book.
		if (SynEducationRecordManager.isFinishSync()) {

			syncBookId = "";
		}
	}

	public void showUploadText(int count,int filedCount) {
		String bookId = "";
		if (mContext instanceof ReaderActivity)
			bookId = ((ReaderActivity) mContext).getBookID();
		else if (mContext instanceof ViewerActivity)
			bookId = ((ViewerActivity) mContext).getBookID();
		
		// Same book gate as show, but the update goes through mHandler instead of touching the
		// views here.
		if (isAlive && (syncBookId.equals("") || syncBookId.equals(bookId))) {
			Message msg = new Message();
			msg.what = SHOW_UPLOAD_TEXT;
			msg.arg1 = count;
			msg.arg2 = filedCount;
			mHandler.sendMessage(msg);
		}
		if (SynEducationRecordManager.isFinishSync()) {

			syncBookId = "";
		}
	}

	public void showDownloadText(int count) {
		String bookId = "";
		if (mContext instanceof ReaderActivity)
			bookId = ((ReaderActivity) mContext).getBookID();
		else if (mContext instanceof ViewerActivity)
			bookId = ((ViewerActivity) mContext).getBookID();
		if (isAlive && (syncBookId.equals("") || syncBookId.equals(bookId))) {
			Message msg = new Message();
			msg.what = SHOW_DOWNLOAD_TEXT;
			msg.arg1 = count;
			mHandler.sendMessage(msg);
		}
		if (SynEducationRecordManager.isFinishSync()) {

			syncBookId = "";
		}
	}
	/**
	 * No isAlive or book check, so a posted dismiss closes the dialog whatever book is open.
	 */
	public void finish() {
		Message msg = new Message();
		msg.what = DISMISS;
		mHandler.sendMessage(msg);
	}

	public static boolean isAlive() {
		return isAlive;
	}

	public static void setAlive(boolean isAlive) {
		EducationRecordNotifyDialog.isAlive = isAlive;
	}
	
	/**
	 * Posts a dismiss and drops the reference, so the next getInstance(Context) builds a fresh
	 * dialog; syncBookId and isAlive are left unchanged.
	 */
	public static void onDestroy() {
		if (instance!=null) {
			instance.finish();
			instance = null;
		}
	}
}
