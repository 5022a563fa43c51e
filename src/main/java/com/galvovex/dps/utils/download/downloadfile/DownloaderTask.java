/*
 * Runs one queued download on its own thread by wrapping a DownloadGroupTask. The listener is
 * looked up by URL in DownloadFileManager's listener map at each report, so the UI can swap
 * listeners mid-download. On success the book is marked in the database, the listener is notified,
 * the task is removed and the next download starts. A stop moves the task to the paused queue. Any
 * other error notifies the listener and pauses the task without starting the next one.
 */
package com.galvovex.dps.utils.download.downloadfile;

import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.DownloadResource;
import com.galvovex.dps.utils.download.downloadgroup.DownloadGroupTask;

/**
 * DownloadFileManager 的一个下载线程。监听每次从 DownloadFileManager 的监听表中按地址取得，
 * 所以界面可以中途换监听。完成后清出队列并开始下一个；出错或被暂停时移入暂停队列。
 */
public class DownloaderTask extends Thread {

	private final DownloadResource mResource;
	private final DownloadGroupTask mTask;
	private volatile boolean mFinish = false;
	private volatile boolean mStopped = false;

	public DownloaderTask(DownloadResource resource) {
		mResource = resource;
		// The user id decides the download folder, so the workspace is set up first while the id
		// is still missing.
		if (DownloadFileManager.userId == null && DownloadFileManager.mContext != null) {
			DownloadFileManager.getInstance().initWorkspace();
		}
		mTask = new DownloadGroupTask(resource, null, DownloadFileManager.userId) {
			@Override
			protected DownloadListener listener() {
				return DownloadFileManager.getListenerMap().get(mResource.getUrl());
			}
		};
	}

	@Override
	public void run() {
		DownloadFileManager manager = DownloadFileManager.getInstance();
		int result = mTask.download();
		String url = mResource.getUrl();
		DownloadListener listener = DownloadFileManager.getListenerMap().get(url);
		if (result == DownloadFileManager.All_RIGHT) {
			mFinish = true;
			if (DownloadFileManager.mSqLiteDatabase != null) {
				DownloadFileManager.mSqLiteDatabase.updateDownBookByUrl(url, 0);
			}
			if (listener != null) {
				listener.finishDownload(mResource.getFilepath());
			}
			manager.clearByRes(mResource);
			manager.downloadNext();
		} else if (result == DownloadGroupTask.STOPPED || mStopped) {
			manager.pushDownloadByException(url);
		} else {
			if (listener != null) {
				listener.error(result);
			}
			manager.pushDownloadByExceptionNoNext(url);
		}
	}

	public void stopDownload() {
		mStopped = true;
		mTask.stop();
	}

	public boolean isFinish() {
		return mFinish;
	}
}
