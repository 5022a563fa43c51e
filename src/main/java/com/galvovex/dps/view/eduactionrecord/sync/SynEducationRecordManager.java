/*
 * Runs one full record sync for a book on a single background thread. A delete step goes first,
 * and only when it reports finishing are the share, download and upload tasks queued behind it, so
 * the four run one after another. The three static flags are also written by HttpRequestManager,
 * and a new sync starts only while all of them are true. Progress from the download and upload
 * tasks is forwarded to the notify dialog for the book.
 */
package com.galvovex.dps.view.eduactionrecord.sync;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.share.SyncShareRecord;
import com.galvovex.dps.view.eduactionrecord.threadpool.MyThreadPool;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordNotifyDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于完成同步操作，包括同步删除，同步下载，同步上传，同步分享
 *
 */
public class SynEducationRecordManager {
	public static boolean isSyncUploadFinish = true;
	public static boolean isSyncDownloadFinish = true;
	public static boolean isDeleteFinish = true;
	public static void SyncEducationRecord(final Context context, final String userID, final String bookID, final EducationRecordDialog eDialog){
		if(isSyncUploadFinish && isSyncDownloadFinish && isDeleteFinish){
			EducationRecordNotifyDialog.getInstance(bookID).show();
			// A single-thread executor runs tasks in the order they are submitted.
			final ExecutorService eService = Executors.newSingleThreadExecutor();
			final SyncShareRecord shareRecord = new SyncShareRecord(context, userID, bookID);
			// The book name comes from the shared preferences file data, with a placeholder when
			// none was saved.
			final String bookName = context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("book_name", "UnknowBookName");
			final UploadEducationManager uploadManager = new UploadEducationManager(context, userID, bookID,bookName);
			uploadManager.registOnFinishEachTaskListener(new MyThreadPool.OnFinishEachTaskListener() {	
				@Override
				public void finishEachTask(int restNum) {
					EducationRecordNotifyDialog.getInstance(bookID).showUploadText(restNum, 0);
				}
			});
			uploadManager.registOnSyncUploadListener(new UploadEducationManager.OnSyncUploadListener() {
				
				@Override
				public void onUploadFinish(int filedUploadRecord) {
					// The count passed in is shown as the number of failed uploads, with zero
					// remaining.
					EducationRecordNotifyDialog.getInstance(bookID).showUploadText(0,filedUploadRecord );
				}
			});
			final DownloadEducationManager downloadManager = new DownloadEducationManager(context, userID,bookID);
			// Download progress and the completion message, what 2 sent to the dialog's handler,
			// are wired up only when a dialog is given.
			if(eDialog != null){
				downloadManager.regedistFinishEachTaskListener(new MyThreadPool.OnFinishEachTaskListener() {
					
					@Override
					public void finishEachTask(int restNum) {
						EducationRecordNotifyDialog.getInstance(bookID).showDownloadText(restNum);
					}
				});
				downloadManager.regedistSynDownloadListener(new DownloadEducationManager.OnSynDownloadListener() {
					
					@Override
					public void onSynDownloadFinished() {
						LogTag.i("SynEducationRecordManager", "全部下载完成后得到通知");
						Message msg = new Message();
						msg.what = 2;
						eDialog.getmHandler().sendMessage(msg);
						EducationRecordNotifyDialog.getInstance(bookID).showDownloadText(0);
					}
				});
			}
			
			DeleteEducationManager deleteManager = new DeleteEducationManager(context, userID, bookID, new DeleteEducationManager.OnDeleteFinishListener() {
				
				@Override
				public void onDelteFinish() {
					// shutdown only refuses new submissions, so the three tasks queued here still
					// run, in this order, after the delete task.
					eService.submit(shareRecord);
					eService.submit(downloadManager);
					eService.submit(uploadManager);
					eService.shutdown();
				}

				@Override
				public void onFailDelete(String message) {
					if(eDialog != null){
						eDialog.showToast(message);
					}
					// On failure the other tasks are never queued and the progress dialog is
					// closed.
					eService.shutdown();
					EducationRecordNotifyDialog.getInstance(bookID).finish();
				}
			});
			eService.submit(deleteManager);
		}else{
			Toast.makeText(context, "等待上一次同步完成", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 是否同步完
	 */
	public static boolean isFinishSync(){
		return isSyncUploadFinish && isSyncDownloadFinish && isDeleteFinish;
	}
	
}
