/*
 * Packs each record directory under the user's upload folder into a zip and uploads every zip in
 * the send folder to the cloud storage host over a socket. Each zip carries a JSON copy of its
 * database record. A static state flag, shared by all instances and checked in run(), lets only
 * one batch run at a time. doUpLoad zips directories with makeZip, moves the zips into the send
 * folder, and hands one uploadZip task per file to a static thread pool. A watcher thread then
 * resets the state, sets the isSyncUploadFinish flags on both sync managers and reports the
 * failure count through OnSyncUploadListener.
 */
package com.galvovex.dps.view.eduactionrecord.sync;

import android.content.Context;
import android.util.Log;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.decompress.zip.EducationRecordZipCompressor;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.threadpool.MyThreadPool;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordNotifyDialog;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * @描述:上传音频到服务器类
 * 
 */
public class UploadEducationManager implements Runnable {
	public static final String SOURCEID = "sourceid";
	public static final String POSITION = "position";
	private static final String YES = "yes";
	private static final String NO = "no";
	private static final String STATUS = "status";
	private static final String TAG = "UploadEducation";
	private static final int UPLOADING = 0;
	private static final int FINISHED = 1;
	/**
	 * Static and volatile, so every instance sees one shared UPLOADING or FINISHED value.
	 */
	private static volatile int state = FINISHED;

	private Context mContext;
	private String userId;
	private String bookId;
	private String bookName;
	/**
	 * Shared by all instances. It is given a ten-slot queue and the standard discard-oldest
	 * policy, which drops the oldest waiting task when the queue is full.
	 */
	private static MyThreadPool threadPool = new MyThreadPool(
			new ArrayBlockingQueue<Runnable>(10),
			new ThreadPoolExecutor.DiscardOldestPolicy());
	private MyThreadPool.OnFinishEachTaskListener onFinishEachTaskListener;
	private OnSyncUploadListener onSyncUploadListener;
	/**
	 * Counts failed uploads in the current batch. It is reported to onSyncUploadListener, then set
	 * back to 0.
	 */
	private int mFiledUploadRecord = 0;

	public UploadEducationManager(Context contex, String userId, String bookId,
			String bookName) {
		this.mContext = contex;
		this.userId = userId;
		this.bookId = bookId;
		this.bookName = bookName;
	}

	/**
	 * 监听每次任务的结束
	 * 
	 * @param onFinishEachTaskListener
	 */
	public void registOnFinishEachTaskListener(
			MyThreadPool.OnFinishEachTaskListener onFinishEachTaskListener) {
		this.onFinishEachTaskListener = onFinishEachTaskListener;
	}

	/**
	 * 监听同步上传任务的结束
	 * 
	 * @param onSyncUploadListener
	 */
	public void registOnSyncUploadListener(
			OnSyncUploadListener onSyncUploadListener) {
		this.onSyncUploadListener = onSyncUploadListener;
	}

	@Override
	public void run() {
		boolean start;
		// The check and the set happen under one class-wide lock, so if two instances race, only
		// the first sees FINISHED; the second only logs.
		synchronized (UploadEducationManager.class) {
			start = state == FINISHED;
			if (start) {
				state = UPLOADING;
			}
		}
		if (start) {
			doUpLoad();
		} else {
			LogTag.i(TAG, "正在同步上传文件，请等待");
		}
	}

	/**
	 * 批量上传服务
	 */
	@SuppressWarnings("deprecation")
	public synchronized void doUpLoad() {
		// doUpLoad is public and skips run()'s check, so it marks the batch as uploading itself.
		state = UPLOADING;
		SynEducationRecordManager.isSyncUploadFinish = false;
		SynEpubEducationRecordManager.isSyncUploadFinish = false;

		File[] recordFins = FileHandlerUtil.getAllDirectory(
				EducationRecordUtil.getFileUploadManager(userId, bookId));
		if (recordFins != null && recordFins.length > 0) {
			for (File recordFile : recordFins) {
				Log.i("text", "file=" + recordFile.getPath() + "----------");
				// For a directory named 12, the zip path is <send folder>/12.zip.
				String zippath = EducationRecordUtil.getFileSendManager(userId,
						bookId)
						+ File.separatorChar
						+ recordFile.getName()
						+ ".zip";
				// makeZip returns null when the record is missing or packing fails; the failure is
				// only logged and the loop moves on.
				String _zippath = makeZip(recordFile, zippath, null);
				if (_zippath == null) {
					LogTag.i(TAG, "上传--打包任务失败");
				}
			}
		}

		// Lists every file in the send folder, including zips kept from earlier batches, because
		// uploadZip deletes a file only once it is uploaded.
		File[] recordOks = FileHandlerUtil.getAllFiles(
				EducationRecordUtil.getFileSendManager(userId, bookId));
		if (recordOks != null && recordOks.length > 0) {

			List<Runnable> tasks = new ArrayList<Runnable>();
			for (final File recordOk : recordOks) {
				tasks.add(new Runnable() {

					@Override
					public void run() {
						// Passing null makes uploadZip look up the record from the file name.
						boolean flag = uploadZip(recordOk, null);
						if (!flag) {
							// Pool tasks run on several threads, so the increment is locked on
							// this manager.
							synchronized (UploadEducationManager.this) {
								mFiledUploadRecord++;
							}
						}
					}
				});
			}
			if (tasks != null && tasks.size() > 0) {
				threadPool.registFinishEachTaskListener(onFinishEachTaskListener);
				threadPool.submitTasks(tasks);
				// Waits on a separate thread so doUpLoad's caller is not held while the pool
				// drains.
				new Thread(new Runnable() {

					@Override
					public void run() {
						threadPool.isEndTask();

						state = FINISHED;
						SynEducationRecordManager.isSyncUploadFinish = true;
						SynEpubEducationRecordManager.isSyncUploadFinish = true;
						LogTag.i("UploadEducationManager", "全部上传完成");
						if (onSyncUploadListener != null) {
							onSyncUploadListener
									.onUploadFinish(mFiledUploadRecord);
						}
						// Cleared after the callback so the next batch counts from zero.
						mFiledUploadRecord = 0;
					}
				}).start();
			} else {
				state = FINISHED;
				SynEducationRecordManager.isSyncUploadFinish = true;
				SynEpubEducationRecordManager.isSyncUploadFinish = true;
				EducationRecordNotifyDialog.getInstance(bookId).showUploadText(
						0, 0);
			}
		} else {
			// The send folder is empty, so the batch ends at once and no listener is called.
			state = FINISHED;
			SynEducationRecordManager.isSyncUploadFinish = true;
			SynEpubEducationRecordManager.isSyncUploadFinish = true;
		}
	}

	/**
	 * 根据文件名获取记录，记录不存在时删除该文件
	 * 
	 * @param f
	 * @return
	 */
	private EducationRecord getRecord(File f) {
		EducationRecord educationRecord = null;
		IEducationRecordDao recordDao = null;
		try {
			recordDao = new EducationRecordDao(mContext);
			// Takes the name up to the last dot, so 12.zip gives 12. A name with no dot makes
			// substring throw, which the catch absorbs, and null is returned.
			String sourceid = f.getName().substring(0,
					f.getName().lastIndexOf("."));
			educationRecord = recordDao.getEducationRecordByID(sourceid);
			// A zip with no matching database record is deleted so later batches do not retry it.
			if (educationRecord == null) {
				f.delete();
				LogTag.i(f.getName(), "脏数据删除成功");
			}
		} catch (Exception e) {

		} finally {
			recordDao.close();
		}
		return educationRecord;
	}

	/**
	 * 执行上传操作
	 * 
	 * @param f
	 * @param educationRecord
	 * @return
	 */
	public synchronized boolean uploadZip(File f, EducationRecord educationRecord) {
		if (educationRecord == null) {
			educationRecord = getRecord(f);
			if (educationRecord == null) {
				return false;
			}
		}
		String sourceid = f.getName().substring(0,
				f.getName().lastIndexOf("."));
		SocketManager s = new SocketManager();
		LogTag.i("upload---请求上传" + f.getName(), "请求连接");
		try {
			s.connect(Formater.formatIPNoPort(DPSApplication.cloudStorageIPAddress),
					SocketManager.port);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			return false;
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		try {
			// A 2048-byte 12.zip gives the header
			// "content-Length=2048;filename=12.zip;sourceid=12;userid=…;bookid=…;timestamp=…;type=;"
			// ended by CRLF.
			String msg = "content-Length=" + f.length() + ";filename="
					+ f.getName() + ";sourceid=" + sourceid + ";userid="
					+ educationRecord.getUserId() + ";bookid="
					+ HttpRequestManager.addAndroidVersion(bookId) + ";timestamp="
					+ educationRecord.getTimeCreated() + ";type=;\r\n";
			s.sendMsg(msg);

			String read = s.read();

			LogTag.i("upload---读取socket获得", read);
			String strKey = EducationRecordUtil.getSubstrFromString(read,
					STATUS);
			String position = EducationRecordUtil.getSubstrFromString(read,
					POSITION);

			if (strKey != null && strKey.equals(YES)) {
				LogTag.i(f.getName(), "文件删除成功");
				f.delete();
				s.closeSocket();
			} else {
				// position is the offset the server already holds, so sending resumes from there.
				// Without a position the upload fails.
				if (position != null && !position.equals("")) {
					LogTag.i(new Long(f.length()).toString(), position);
					// new Long parses position as a decimal. A non-numeric value throws
					// NumberFormatException, which the outer catch turns into false.
					if (!s.sendFile(f.getPath(), new Long(position))) {
						return false;
					}
				} else {
					return false;
				}

				read = s.read();
				LogTag.i("upload---再次读取socket获得", read);
				strKey = EducationRecordUtil.getSubstrFromString(read, STATUS);
				if (strKey != null && strKey.equals("success")) {
					f.delete();
					LogTag.i(f.getName(), "文件删除成功");
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			LogTag.i(TAG, "上传过程出现问题");
			LogTag.i(e.getMessage(), e.toString());
			return false;
		} finally {
			// Runs on every path after the connect succeeds, including the early returns.
			s.closeSocket();
			LogTag.i("退出线程", "退出线程");
		}
		return true;
	}

	/**
	 * 制作zip文件
	 * 
	 * @param file
	 * @param toDir
	 * @return
	 */
	public synchronized String makeZip(File file, String toDir,
			EducationRecord educationRecord) {
		try {
			String jsonDirectory = file.getPath() + File.separatorChar
					+ file.getName() + ".json";
			if (educationRecord != null) {
				educationRecord = makeJsonFileById(educationRecord,
						jsonDirectory);
			} else {
				educationRecord = makeJsonFileById(file.getName(),
						jsonDirectory);
			}

			// A missing record or empty JSON means nothing is worth sending, so the directory is
			// removed.
			if (educationRecord == null) {
				FileHandlerUtil.deleteDirectory(file.getAbsolutePath());
				toDir = null;
			} else {
				String fileDirectory = EducationRecordUtil.getFileName(userId,
						file.getName(), null);
				if (new File(fileDirectory).exists()) {
					// A failure packing the audio is only logged; the directory is still zipped
					// without it.
					try {
						EducationRecordZipCompressor.compress(fileDirectory,
								file.getPath() + File.separatorChar
										+ file.getName() + ".zip");
					} catch (Exception e) {
						e.printStackTrace();
						LogTag.i(TAG, "打包音频文件失败");
					}
				}

				EducationRecordZipCompressor.compress(file.getPath(),
						file.getPath() + ".zip");
				FileHandlerUtil.removeAndDeleteFile(file.getPath() + ".zip",
						toDir);
				FileHandlerUtil.deleteDirectory(file.getPath());
				LogTag.i("upload--打包" + file.getName(), "完成");
			}
		} catch (IOException e) {
			e.printStackTrace();
			toDir = null;
		}
		return toDir;
	}

	/**
	 * 在zip文件中放入json文件
	 * 
	 * @param educationRecord
	 * @return
	 */
	public synchronized EducationRecord makeJsonFileById(
			EducationRecord educationRecord, String saveFilePath) {
		String json = EducationRecordUtil.educationRecordToJson(
				educationRecord, bookName);
		if (json == null || json.equals("")) {
			educationRecord = null;
		} else {
			LogTag.i("json", json);
			FileHandlerUtil.saveFile(saveFilePath, json);
		}
		return educationRecord;
	}

	/**
	 * Same as the overload above, but first loads the record from the database by id.
	 */
	public synchronized EducationRecord makeJsonFileById(String educationRecordId,
			String saveFilePath) {
		IEducationRecordDao recordDao = new EducationRecordDao(mContext);
		EducationRecord educationRecord = recordDao
				.getEducationRecordByID(educationRecordId);
		String json = EducationRecordUtil.educationRecordToJson(
				educationRecord, bookName);
		if (json == null || json.equals("")) {
			educationRecord = null;
		} else {
			LogTag.i("json", json);
			FileHandlerUtil.saveFile(saveFilePath, json);
		}
		return educationRecord;
	}

	/**
	 * 上传完成回调
	 */
	public interface OnSyncUploadListener {
		/**
		 * Receives the number of zips whose upload failed in the finished batch.
		 */
		void onUploadFinish(int mFiledUploadRecord);
	}

}
