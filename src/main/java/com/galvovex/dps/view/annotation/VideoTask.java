/*
 * Records a timeline of annotation changes, and optionally microphone audio, into a new per-record
 * directory. run() first copies the screenshot files from the cover's current directory into the
 * new one and points the cover there. It then loops, writing a snapshot file and a JSON time entry
 * each time the view's change or redraw counter moves. The loop ends when stopRunning clears the
 * flag, which saves a final frame and hands the timeline to a save task, or when the button view
 * reports closed, which deletes the directory. prepareToRun and prepareToStop move the running
 * flag and post the chronometer updates to the handler.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import altanex.view.MgStorageJson;

public class VideoTask implements Runnable {

	private static final String TAG = "VideoThread";
	/**
	 * Set when recording begins; lastTime is refreshed on every loop pass, so lastTime minus
	 * startTime gives the total recorded length in milliseconds.
	 */
	private long startTime;
	private long lastTime;
	/**
	 * Created in the constructor, so posted work runs on the looper of the thread that built this
	 * task.
	 */
	private Handler mHandler;
	private boolean isRecordVoice = true;
	/**
	 * Volatile because stopRunning is called from another thread while run() keeps reading it.
	 */
	private volatile boolean isRunnable = false;
	private VGTouchView mVGView;
	private ButtonView mButtonView;
	private AnnotationView mAnnoView;
	private Context mContext;
	private MediaRecorder mMediaRecorder;
	private ChronometerPopupWindow mChronometerPopupWindow;

	// 截屏图片过滤器
	private FilenameFilter captureFiles = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			// Any name containing the substring matches, wherever it appears.
			if (filename.contains("captuerimage")) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Must be built on a thread with a Looper, because new Handler() binds to the current thread's
	 * looper.
	 */
	public VideoTask(Context context, boolean record, ChronometerPopupWindow chronometerPopupWindow, ButtonView btnview, VGTouchView vgView, AnnotationView annoView) {
		this.mContext = context;
		this.mChronometerPopupWindow = chronometerPopupWindow;
		this.mAnnoView = annoView;
		this.mButtonView = btnview;
		this.mVGView = vgView;
		this.isRecordVoice = record;
		mHandler = new Handler();
	}

	/**
	 * Hundredths of a second on the 12-hour clock (Calendar.HOUR runs 0 to 11) of the start time,
	 * counted on from there so it does not wrap. A start at 3:25:07.456 gives
	 * ((3*60+25)*60+7)*100+45 = 1230745.
	 */
	private long recordTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTime);
		int hour = calendar.get(Calendar.HOUR);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int millisecond = calendar.get(Calendar.MILLISECOND);
		return ((hour * 60 + minute) * 60 + second) * 100 + (millisecond + System.currentTimeMillis() - startTime) / 10;
	}

	@Override
	public void run() {
		final EducationRecord eRecord = EducationRecordManager.getRecordInstance(4);
		final JSONArray jsonArray = new JSONArray();
		// Counters start at 0, so counts that are already nonzero produce a file on the first
		// pass. quality is one shared sequence number, so the first file is 10001 or 20001.
		int changecount = 0, redraw = 0, quality = 1;
		final String path = EducationRecordUtil.getFileName(mAnnoView.getmUserId(), eRecord.getId(), null);
		FileHandlerUtil.createNewDirectory(path);

		String cover = mVGView.getCover().getFilePath();
		// The cover writes into the new directory until prepareToStop restores currentFilePath.
		mVGView.getCover().setFilePath(path);

		final String currentFilePath = cover;  //保存当前批注层的位置

		// 保存截屏图片到视屏文件
		File file = new File(cover);
		// File.list gives null when cover is not a readable directory, and then no copying
		// happens.
		String[] capturefiles = file.list(captureFiles);
		if (capturefiles != null) {
			int length = capturefiles.length;
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					String srcPath = cover + File.separatorChar + capturefiles[i];
					String desPath = path + File.separatorChar + capturefiles[i];
					FileHandlerUtil.copyFile(srcPath, desPath);
				}
			}
		}
		// If the view is already closed, the empty directory is removed and nothing is recorded.
		if (!mButtonView.isClosed()) {
			startTime = System.currentTimeMillis();
			lastTime = startTime;
			if (isRecordVoice) {
				try {
					startRecording(path);
				} catch (Exception e) {
					e.printStackTrace();
					if (mMediaRecorder != null) {
						mMediaRecorder.release();
						mMediaRecorder = null;
					}
					// The task ends here without prepareToRun, so isRunnable stays false.
					prepareToStop(currentFilePath);
					return;
				}
			}

			prepareToRun();
		} else {
			FileHandlerUtil.deleteDirectory(path);
			isRunnable = false;
			prepareToStop(currentFilePath);
			return;
		}

		// Each pass checks the stop flag, then the counters, then the closed state, with no wait
		// between passes.
		while (true) {
			// Only stopRunning or prepareToStop clear the flag once the loop is running, so this
			// is the normal finish.
			if (!isRunnable) {
				// 录制结束，保存最后一帧批注数据
				MgStorageJson storage = new MgStorageJson();
				mVGView.record(storage.storageForWrite());
				// quality was already advanced past the last file, so this final frame gets a new
				// name.
				FileHandlerUtil.saveFile(path + File.separatorChar + (quality + 10000), storage.getContent(true));
				storage.delete();
				// 记录相关信息（时间、顺序）
				final JSONObject jsonObject = new JSONObject();
				final long time = recordTime();
				try {
					jsonObject.put("time", time);
					jsonObject.put("fileName", quality + 10000);
				} catch (JSONException e) {
					e.printStackTrace();
					prepareToStop(currentFilePath);
					return;
				}
				jsonArray.put(jsonObject);
				final long totalTime = lastTime - startTime;
				// 视频的保存是异步的
				mButtonView.registOnClickVideoBtnListener(false);
				final SaveRecordScreenSyncTask saveRecordScreenSyncTask = new SaveRecordScreenSyncTask(eRecord, jsonArray, mContext, totalTime, isRecordVoice, mAnnoView);
				// Stopping the audio, starting the save task and restoring the cover path run on
				// the handler's thread, after run() has returned.
				mHandler.post(new Runnable() {
					public void run() {
						if (isRecordVoice)
							stopRecording();
						isRunnable = false;
						saveRecordScreenSyncTask.execute(new String[0]);
						prepareToStop(currentFilePath);
					}
				});
				return;
			}
			// If both counters moved, only the full snapshot is written here. redraw still
			// differs, so the next pass writes the dynamic shapes.
			if (changecount != (mVGView.getChangeCount()) || redraw != mVGView.getRedrawCount()) {
				if (changecount != mVGView.getChangeCount()) {
					changecount = mVGView.getChangeCount();
					// 按照当前时间点保存批注数据
					MgStorageJson storage = new MgStorageJson();
					mVGView.record(storage.storageForWrite());
					// For example, with quality 3 the file is named 10003.
					FileHandlerUtil.saveFile(path + File.separatorChar + (quality + 10000), storage.getContent(true));
					storage.delete();
					// 记录相关信息（时间、顺序）
					final JSONObject jsonObject = new JSONObject();
					final long time = recordTime();
					try {
						jsonObject.put("time", String.valueOf(time));
						jsonObject.put("fileName", quality  + 10000);
					} catch (JSONException e) {
						e.printStackTrace();
						prepareToStop(currentFilePath);
						return;
					}
					jsonArray.put(jsonObject);
					quality++;
				} else if (redraw != mVGView.getRedrawCount()) {
					redraw = mVGView.getRedrawCount();
					MgStorageJson storage = new MgStorageJson();
					// 按照当前时间点保存批注数据
					mVGView.getDynamicShapes(storage.storageForWrite());
					// Numbers are shared with the branch above: a change, a redraw, then a change
					// give 10001, 20002, 10003.
					FileHandlerUtil.saveFile(path + File.separatorChar + (quality  + 20000), storage.getContent(true));
					storage.delete();
					// 记录相关信息（时间、顺序）
					final JSONObject jsonObject = new JSONObject();
					final long time = recordTime();
					try {
						jsonObject.put("time", String.valueOf(time));
						jsonObject.put("fileName", quality + 20000);
					} catch (JSONException e) {
						// Unlike the change branch, a failure here only logs and the entry is
						// still appended.
						e.printStackTrace();
					}
					jsonArray.put(jsonObject);
					quality++;
				}
			}
			// Cancel path. prepareToStop restores the cover path before the directory and
			// everything saved so far are deleted.
			if (mButtonView.isClosed()) {
				// 取消录制，丢弃已保存的数据
				prepareToStop(currentFilePath);
				if (isRecordVoice)
					stopRecording();
				FileHandlerUtil.deleteDirectory(path);
				isRunnable = false;
				return;
			}
			lastTime = System.currentTimeMillis();

		}
	}

	/**
	 * Reuses an existing recorder if there is one. The setters must come in this order (source,
	 * format, encoder, output file), then prepare, then start. Audio goes to record.amr in the
	 * record directory as AMR narrowband in a 3GPP container.
	 */
	private void startRecording(String fileName) throws Exception {
		LogTag.i(TAG, "startRecording");
		if (mMediaRecorder == null)
			mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		File audioFile = new File(fileName + File.separatorChar + "record.amr");
		mMediaRecorder.setOutputFile(audioFile.getAbsolutePath());
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}

	
	/**
	 * Does nothing without a recorder. A RuntimeException from stop is logged, and the
	 * recorder is still released and cleared.
	 */
	public void stopRecording() {
		LogTag.i(TAG, "stopRecording");
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
			} catch (RuntimeException e) {
				LogTag.i(TAG, "停止error");
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		}
	}

	public boolean isRunning() {
		return isRunnable;
	}

	/**
	 * Only clears the flag; the loop notices on its next pass and does the final save.
	 */
	public void stopRunning() {
		isRunnable = false;
	}

	/**
	 * Resets isRecordVoice to true, so a later run records audio unless setIsRecordVoice is called
	 * again. The fields change on the calling thread, while the chronometer is stopped on the
	 * handler's thread.
	 */
	private void prepareToStop(String currentFilePath) {
		startTime = 0;
		lastTime = 0;
		isRecordVoice = true;
		isRunnable = false;
		//还原批注层到录制之前的路径
		mVGView.getCover().setFilePath(currentFilePath);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mChronometerPopupWindow.stop();
				mChronometerPopupWindow.dismissChronometer();
			}
		});
	}

	/**
	 * The flag is set right away so the loop can run; the chronometer and button state are updated
	 * later on the handler's thread.
	 */
	private void prepareToRun() {
		isRunnable = true;
		mHandler.post(new Runnable() {
			public void run() {
				mChronometerPopupWindow.showChronometer(mButtonView
						.getCenterBtn());
				mChronometerPopupWindow.reStart();
				mChronometerPopupWindow.start();
				mButtonView
						.buttonOnVideoState(4);
			}
		});
	}

	public void setIsRecordVoice(boolean isRecordVioce) {
		this.isRecordVoice = isRecordVioce;
	}
}
