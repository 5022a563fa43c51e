package com.galvovex.dps.utils.download.downloadgroup;

/**
 * 文件批量下载，下载完成监听器
 */
public interface DownloadAllFinishedListener {
	/** 完成所有下载任务 */
	void finishAll();
}
