/*
 * Callback base for download progress. Every method is an empty default, so subclasses override
 * only what they need.
 */
package com.galvovex.dps.utils.download;

/**
 * 下载进度监听接口
 */
public abstract class DownloadListener {

	public void downloading(int precent) {}
	
	public void pause() {}
	
	public void waiting() {}
	
	public void error(int errorFlag) {}
	
	public void beginDownload() {}
	
	public void finishDownload(String path) {}
}
