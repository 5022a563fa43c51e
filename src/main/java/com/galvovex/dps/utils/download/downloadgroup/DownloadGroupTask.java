/*
 * Downloads one URL into "<path>.tmp", resuming from the saved byte count with an HTTP Range
 * request, and renames it to the target path once every expected byte has arrived. Progress is
 * kept in the DownloadResource and mirrored to a JSON .cfg file in the user's download folder. The
 * file is rewritten whenever the whole percentage changes, on stop and on failure, so a later run
 * can resume. download() returns a DownloadFileManager status or STOPPED, and run() passes the
 * outcome to listener(), which subclasses override to fetch a listener at report time. stop() only
 * sets a flag, which is checked after each written chunk.
 */
package com.galvovex.dps.utils.download.downloadgroup;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.DownloadResource;
import com.galvovex.dps.utils.download.DownloadUtil;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 下载一个文件，可断点续传：已下载的部分写在 "保存路径.tmp" 中，进度写在下载目录（DownloadUtil.getDownloadPath）下的
 * "文件名.cfg"（url、filesize、completesize、localpath）中；下载完成后改名为保存路径并删除 cfg。
 * 批量下载时由线程池执行 {@link #run()}，结果报给构造时给的监听。
 */
public class DownloadGroupTask implements Runnable {

	/** download() 因 stop() 而中止 */
	public static final int STOPPED = -1;

	private static final String TAG = "DownloadGroupTask";
	/**
	 * Timeouts in milliseconds: 10 s to connect and 20 s for each read to wait; a timeout ends as
	 * TIME_OUT_FLAG.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	protected final DownloadResource mResource;
	private final DownloadListener mListener;
	private final String mUserId;
	/**
	 * Set by stop() from another thread; volatile so the download loop sees it after its next
	 * chunk.
	 */
	private volatile boolean mStop = false;

	public DownloadGroupTask(DownloadResource resource, DownloadListener listener, String userId) {
		mResource = resource;
		mListener = listener;
		mUserId = userId;
	}

	@Override
	public void run() {
		int result = download();
		DownloadListener listener = listener();
		if (listener == null) {
			return;
		}
		if (result == DownloadFileManager.All_RIGHT) {
			listener.finishDownload(mResource.getFilepath());
		} else if (result != STOPPED) {
			listener.error(result);
		}
	}

	/** 当前的监听，可以为 null。 */
	protected DownloadListener listener() {
		return mListener;
	}

	public void stop() {
		mStop = true;
	}

	/**
	 * The cfg file is named after the target's file name: a target ending in book.zip gives
	 * book.zip plus DOWNLOAD_CONFIG inside the download folder.
	 */
	private String configPath() {
		return DownloadUtil.getDownloadPath(mUserId) + File.separatorChar
				+ new File(mResource.getFilepath()).getName() + DownloadUtil.DOWNLOAD_CONFIG;
	}

	private void saveConfig() {
		JSONObject json = new JSONObject();
		try {
			json.put(DownloadUtil.URL_NAME, mResource.getUrl());
			json.put(DownloadUtil.FILE_SIZE, mResource.getFileSize());
			json.put(DownloadUtil.COMPLETE_SIZE, mResource.getCompleteSize());
			json.put(DownloadUtil.LOCAL_PATH_NAME, mResource.getFilepath());
		} catch (JSONException e) {
			return;
		}
		FileHandlerUtil.saveFile(configPath(), json.toString());
	}

	/**
	 * 下载到结束、出错或被 stop()；返回 DownloadFileManager 的 All_RIGHT 或错误码，或 STOPPED。
	 */
	public int download() {
		DownloadListener listener = listener();
		if (listener != null) {
			listener.beginDownload();
		}
		File target = new File(mResource.getFilepath());
		File tmp = new File(mResource.getFilepath() + DownloadUtil.DOWNLOAD_TMP);
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		// Resumes from the smaller of the .tmp length and the recorded count, so bytes written but
		// never recorded are fetched again. For example, a 5000-byte tmp with completeSize 4096
		// resumes at 4096.
		long done = tmp.exists() ? Math.min(tmp.length(), mResource.getCompleteSize()) : 0;
		HttpURLConnection conn = null;
		RandomAccessFile out = null;
		try {
			conn = (HttpURLConnection) new URL(mResource.getUrl()).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			// A 200 means the server ignored the Range header and is sending the whole file, so
			// writing restarts at byte 0. Any code other than 200 or 206 is treated as an unusable
			// URL.
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				LogTag.w(TAG, "http " + code + " for " + mResource.getUrl());
				return DownloadFileManager.UNUSED_URL_FLAG;
			}
			// getContentLength() is -1 when unknown and, on a 206, counts only the remaining
			// bytes, hence done + length for the total. For example, 4096 bytes done plus 6000
			// remaining gives a size of 10096.
			long length = conn.getContentLength();
			if (length >= 0) {
				mResource.setFileSize(done + length);
				File dir = tmp.getAbsoluteFile().getParentFile();
				// Only the remaining bytes need space; when the length is unknown, both the size
				// update and this check are skipped.
				if (dir != null && dir.getUsableSpace() < length) {
					return DownloadFileManager.UN_AVAIL_DISK_SPACE;
				}
			}
			mResource.setCompleteSize(done);
			saveConfig();
			out = new RandomAccessFile(tmp, "rw");
			// Truncating to done drops any unrecorded tail, so the new bytes are written from
			// exactly that offset.
			out.setLength(done);
			out.seek(done);
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[16384];
			int n;
			int percent = -1;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				mResource.setCompleteSize(done);
				if (mStop) {
					saveConfig();
					return STOPPED;
				}
				long size = mResource.getFileSize();
				// Integer percent; for example, 5048 of 10096 bytes is 50. With an unknown size it
				// stays 0, so the listener gets downloading(0) once and the cfg is saved only at
				// that first change.
				int p = size > 0 ? (int) (done * 100 / size) : 0;
				if (p != percent) {
					percent = p;
					saveConfig();
					// The listener is fetched again at each report, so one replaced mid-download
					// still receives progress.
					listener = listener();
					if (listener != null) {
						listener.downloading(p);
					}
				}
			}
			out.close();
			out = null;
			// A stream that ends early keeps its tmp and cfg for resuming and is reported as a
			// network failure. With an unknown size, any end of stream counts as complete.
			if (mResource.getFileSize() > 0 && done < mResource.getFileSize()) {
				saveConfig();
				return DownloadFileManager.BAD_NETWORK_FLAG;
			}
			if (target.exists()) {
				target.delete();
			}
			if (!tmp.renameTo(target)) {
				return DownloadFileManager.FILE_HANDLER_ERROR_FLAG;
			}
			// The cfg is removed only after the rename succeeds, so a failed rename keeps the
			// resume data.
			new File(configPath()).delete();
			return DownloadFileManager.All_RIGHT;
		} catch (SocketTimeoutException e) {
			saveConfig();
			return DownloadFileManager.TIME_OUT_FLAG;
		} catch (IOException e) {
			LogTag.w(TAG, "download error: " + e.getMessage());
			saveConfig();
			return DownloadFileManager.BAD_NETWORK_FLAG;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
