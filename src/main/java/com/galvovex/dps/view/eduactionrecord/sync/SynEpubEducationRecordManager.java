/*
 * Syncs a book's education records and reading progress between local storage and a server by
 * chaining manager tasks on single-thread executors. Each sync entry point reads the book name
 * from the "data" SharedPreferences, builds the share-record, delete, download and upload tasks it
 * needs, and queues them so they run one after another. The full and upload syncs run the delete
 * task first and queue the remaining tasks only from its success callback. The static flags are
 * read as entry gates and polled between books, but nothing in this class assigns them. Reading
 * progress is written as a local record and may trigger an upload sync.
 */
package com.galvovex.dps.view.eduactionrecord.sync;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.share.SyncShareRecord;
import com.galvovex.dps.view.eduactionrecord.sync.DeleteEducationManager.OnDeleteFinishListener;
import com.galvovex.dps.view.eduactionrecord.sync.DownloadEpubEducationManager.OnSynDownloadListener;
import com.galvovex.dps.view.eduactionrecord.sync.UploadEducationManager.OnSyncUploadListener;
import com.galvovex.dps.view.eduactionrecord.threadpool.MyThreadPool.OnFinishEachTaskListener;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordNotifyDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SynEpubEducationRecordManager {
	private static Context mContext;
	/**
	 * Checked before any download sync starts, and polled by syncDownLoadPropress to wait for each
	 * book in turn.
	 */
	public static boolean isSyncDownloadFinish = true;
	public static boolean isSyncUploadFinish = true;
	public static boolean isDeleteFinish = true;

	/**
	 * 先删除，删除完成后依次同步分享记录、下载、上传
	 * 
	 * @param context
	 * @param userId
	 * @param bookId
	 */
	public static void SyncEducationRecord(final Context context, String userId, String bookId) {
		// A single-thread executor runs the submitted tasks strictly in submission order, so the
		// share record, download and upload never overlap.
		final ExecutorService eService = Executors.newSingleThreadExecutor();
		SyncShareRecord shareRecord = new SyncShareRecord(context, userId, bookId);
		SharedPreferences sp = context.getSharedPreferences("data", Activity.MODE_PRIVATE);
		String bookName = sp.getString("book_name", "UnknowBookName");
		final UploadEducationManager uploadManager = new UploadEducationManager(context, userId, bookId, bookName);
		// The progress and completion listeners are empty, so this method reports no result back
		// to its caller.
		uploadManager.registOnFinishEachTaskListener(new OnFinishEachTaskListener() {

			@Override
			public void finishEachTask(int surplus) {

			}
		});
		uploadManager.registOnSyncUploadListener(new OnSyncUploadListener() {

			@Override
			public void onUploadFinish(int filedUploadRecord) {

			}
		});
		final DownloadEpubEducationManager downloadManager = new DownloadEpubEducationManager(context, userId, bookId);
		downloadManager.regedistFinishEachTaskListener(new OnFinishEachTaskListener() {

			@Override
			public void finishEachTask(int surplus) {

			}
		});
		downloadManager.regedistSynDownloadListener(new OnSynDownloadListener() {

			@Override
			public void onSynDownloadFinished() {
				LogTag.i("SynEducationRecordManager", "全部下载完成后得到通知");
				downloadManager.finish();

			}
		});
		// Delete runs first, and only its success callback queues the other three tasks; on
		// failure none of them run.
		DeleteEducationManager deleteManager = new DeleteEducationManager(context, userId, bookId,
				new OnDeleteFinishListener() {

					@Override
					public void onDelteFinish() {
						eService.submit(shareRecord);
						eService.submit(downloadManager);
						eService.submit(uploadManager);
						// Shutdown after the last submit lets the queued tasks finish but accepts
						// no new ones, so the worker thread ends once the queue drains.
						eService.shutdown();
					}

					@Override
					public void onFailDelete(String flag) {
						eService.shutdown();
					}
				});
		// Only the delete task is submitted here; everything else waits for its callback.
		eService.submit(deleteManager);
	}
	/**
	 * 同步上传笔记记录
	 * @param context
	 * @param userId
	 * @param bookId
	 */
	public static void SyncUpLoadEducationRecord(final Context context, String userId, String bookId) {
		// Nothing starts while an earlier upload or delete is still marked as running.
		if (!isSyncUploadFinish || !isDeleteFinish) {
			return;
		}
		final ExecutorService eService = Executors.newSingleThreadExecutor();
		SyncShareRecord shareRecord = new SyncShareRecord(context, userId, bookId);
		SharedPreferences sp = context.getSharedPreferences("data", Activity.MODE_PRIVATE);
		String bookName = sp.getString("book_name", "UnknowBookName");
		final UploadEducationManager uploadManager = new UploadEducationManager(context, userId, bookId, bookName);
		uploadManager.registOnFinishEachTaskListener(new OnFinishEachTaskListener() {

			@Override
			public void finishEachTask(int surplus) {

			}
		});
		uploadManager.registOnSyncUploadListener(new OnSyncUploadListener() {

			@Override
			public void onUploadFinish(int filedUploadRecord) {

			}
		});
		
		
		// Same delete-first chain as the full sync, but with no download step.
		DeleteEducationManager deleteManager = new DeleteEducationManager(context, userId, bookId,
				new OnDeleteFinishListener() {

					@Override
					public void onDelteFinish() {
						eService.submit(shareRecord);
						eService.submit(uploadManager);
						eService.shutdown();
					}

					@Override
					public void onFailDelete(String flag) {
						eService.shutdown();
					}
				});
		eService.submit(deleteManager);
	}
	/**
	 * Skips the delete step entirely: the share record and then the download run, and only while
	 * no download sync is marked as running.
	 */
	public static void syncDownLoadEducationRecord(final Context context, String userId, String bookId) {
		if (isSyncDownloadFinish) {

			final ExecutorService eService = Executors.newSingleThreadExecutor();
			SyncShareRecord shareRecord = new SyncShareRecord(context, userId, bookId);
			SharedPreferences sp = context.getSharedPreferences("data", Activity.MODE_PRIVATE);
			final DownloadEpubEducationManager downloadManager = new DownloadEpubEducationManager(context, userId,
					bookId);
			downloadManager.regedistFinishEachTaskListener(new OnFinishEachTaskListener() {

				@Override
				public void finishEachTask(int surplus) {

				}
			});
			downloadManager.regedistSynDownloadListener(new OnSynDownloadListener() {

				@Override
				public void onSynDownloadFinished() {
					LogTag.i("SynEducationRecordManager", "全部下载完成后得到通知");
					downloadManager.finish();
					// The notify dialog is closed only when getInstance returns a non-null
					// instance.
					if (EducationRecordNotifyDialog.getInstance(context) != null) {
						new Thread() {
							public void run() {
								EducationRecordNotifyDialog.getInstance(context).finish();
							};
						}.start();
					}
					// Unlike the other entry points, this executor is shut down from the download
					// finish callback, not right after submitting.
					eService.shutdown();
				}
			});

			eService.submit(shareRecord);
			eService.submit(downloadManager);
		}
	}
	/**
	 * 一键同步
	 * @param context
	 * @param userId
	 * @param textBooks
	 */
	public static void syncDownLoadPropress(final Context context, final String userId, final ArrayList<TextBook> textBooks) {
		// new Handler() binds to the calling thread's Looper, so this method must be called from a
		// thread that has one. Case 0 then closes the dialog and shows the toast on that thread.
		Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					EducationRecordNotifyDialog.getInstance(context).finish();
					Toast.makeText(context, "进度同步完成", Toast.LENGTH_SHORT).show();
					
					break;

				default:
					break;
				}
			};
		};
		if (isSyncDownloadFinish) {

			final ExecutorService eService = Executors.newSingleThreadExecutor();
			// A background thread walks the books one at a time, so the calling thread is not
			// blocked by the waits below.
			new Thread() {
                public void run() {
                	for (int i = 0; i < textBooks.size(); i++) {
    					// 对于每一本书仍然是一个串行的过程

    					final DownloadEpubEducationManager downloadManager = new DownloadEpubEducationManager(context,
    							userId, textBooks.get(i).getTextBookId());
    					// Each book gets its own share-record and download tasks, queued on the
    					// one shared executor.
    					SyncShareRecord shareRecord = new SyncShareRecord(context, userId,
    							textBooks.get(i).getTextBookId());
    					downloadManager.regedistFinishEachTaskListener(new OnFinishEachTaskListener() {
    						@Override
    						public void finishEachTask(int surplus) {

    						}
    					});
    					downloadManager.regedistSynDownloadListener(new OnSynDownloadListener() {
    						@Override
    						public void onSynDownloadFinished() {
    							LogTag.i("SynEducationRecordManager", "全部下载完成后得到通知");
    							downloadManager.finish();
    						}
    					});
    					eService.submit(shareRecord);
    					eService.submit(downloadManager);
    					try {
							// This pause gives the queued tasks 100 ms to start before the flag is
							// polled.
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
    					// 等待当前这本书的下载同步结束
    					while (!isSyncDownloadFinish) {
    						// The loop polls every 300 ms until isSyncDownloadFinish is true, so
    						// the next book is queued only after this one ends. With three books,
    						// the waits add at least 3 × 100 ms on top of the sync time.
    						try {
    							Thread.sleep(300);
    						} catch (InterruptedException e) {
    							e.printStackTrace();
    						}
    					}
    				}
    				// After the last book, the executor is shut down and what=0 is sent to the
    				// handler to close the dialog on the handler's thread.
    				eService.shutdown();
    				if (EducationRecordNotifyDialog.getInstance(context) != null) {
    					Message msg=handler.obtainMessage();
    					msg.what=0;
    					handler.sendMessage(msg);
    				}
                };
            }.start();
			

		}
	}
	
	/**
	 * 上传历史进度
	 * @param context
	 * @param bookID
	 * @param readProgress
	 */
	public static void  uploadReadProcess(Context context,String bookID,String readProgress){
		SharedPreferences sp = context.getSharedPreferences("data",
				android.app.Activity.MODE_PRIVATE);
		// If no user is stored, the user id falls back to "XX".
		String userID = sp.getString("user_id", "XX");
		boolean isUpLoad=sp.getBoolean("auto_sync_when_into_or_out_textbook", false);
		// Progress is always saved locally first. The upload sync runs only when
		// auto_sync_when_into_or_out_textbook is true.
		upLoadProgress(context, userID, bookID, readProgress);
		if (isUpLoad) {
			SyncUpLoadEducationRecord(context, userID, bookID);
		}
		
		
	}
	private static void upLoadProgress(Context context,String userID,String bookID,String readProgress){
		 String id=null;
		 EducationRecordDao dao=new EducationRecordDao(context);
		 // Looks up the existing type-9 record for this user and book so it is updated in place
		 // rather than duplicated. If none exists, a new one is created with that type.
		 EducationRecord eRecord=dao.getEducationRecordByType(userID, bookID, 9);
		if (eRecord==null) {
			eRecord=new EducationRecord(bookID);
			eRecord.setRecordType(9);
		}else{
			id=eRecord.getId();
		}
		 

	    eRecord.setUserId(userID);

		// The book id is stored URL-encoded, although the lookup above used the raw bookID.
		eRecord.setBookId(URLEncoder.encode(bookID));
		eRecord.setShareState(0);
			// Only readprocess carries data; the other keys are empty strings. For readProgress
			// "p", meta becomes {"userName":"","chapter":"","readprocess":"p","page":""} before
			// URL-encoding.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userName", "");
				jsonObject.put("chapter", "");
				jsonObject.put("readprocess", readProgress);
				jsonObject.put("page", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String meta = jsonObject.toString();		
			eRecord.setMeta(URLEncoder.encode(meta));
			
			eRecord.setTimeCreated(System.currentTimeMillis());
			eRecord.setPageNum(-1);
			    	
			   
			// A new record has no id and is saved. A fetched record keeps its id and is updated by
			// that id.
			if (id==null||id.equals("")) {
				  dao.save(eRecord);
				Log.i("text", "执行了保存操作=====================================");
			}else{
				  dao.updateEducationRecordByID(eRecord);
				Log.i("text", "执行了更新数据的操作==========================================");
			}
			// The stored record is passed on to EducationRecordManager, and only then is the DAO
			// closed.
			EducationRecordManager.prepareToUpdateOrSaveProgress(eRecord);
			dao.close();
			
			

		
	}

}
