/*
 * Plain holder for one download: its URL, target path, total size and bytes completed. The
 * download task updates the sizes and writes them to its resume config.
 */
package com.galvovex.dps.utils.download;

/**
 * 一个下载任务：地址、保存路径、文件总大小和已下载的字节数（断点续传用）。
 */
public class DownloadResource {
	private String url;
	private String filepath;
	/**
	 * Volatile because the download thread updates the sizes while other threads may read them for
	 * progress.
	 */
	private volatile long fileSize;
	private volatile long completeSize;

	public DownloadResource() {
	}

	public DownloadResource(String url, String filepath) {
		this.url = url;
		this.filepath = filepath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getCompleteSize() {
		return completeSize;
	}

	public void setCompleteSize(long completeSize) {
		this.completeSize = completeSize;
	}
}
