/*
 * Records an annotation session as numbered shape snapshots with timestamps, optionally alongside
 * microphone audio. run points the cover paint view at a new record folder, copies captured images
 * over, then polls the touch view's change and redraw counters, writing a file and adding a
 * time/fileName entry to a JSON array for each change. The loop ends either when stopRunning
 * clears the volatile isRunnable flag, which writes a final snapshot and posts the save task to
 * the handler, or when the button view reports closed, which deletes the folder. prepareToStop
 * restores the original drawing path and hides the chronometer through the handler.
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

/**
 * 记录屏幕的操作，并且音频同步录制
 * 
 */
public class PdfVideoTask implements Runnable {
	private static final String TAG = "VideoThread";
	private MediaRecorder mMediaRecorder;
	private Context mContext;
	private ChronometerPopupWindow mChronometerPopupWindow;
	private PdfVGTouchView mVGView;
	private PdfAnnotationView mAnnoView;
	private PdfButtonView mButtonView;
	/**
	 * Bound to the looper of the thread that constructs the task; chronometer and button updates
	 * and the final save are all posted to it.
	 */
	private Handler mHandler;
	private long startTime;
	private long lastTime;
	private boolean isRecordVoice = true;
	/**
	 * Becomes true only in prepareToRun; the loop reads it on each pass, so clearing it through
	 * stopRunning ends the recording with a final snapshot.
	 */
	private volatile boolean isRunnable = false;

	public PdfVideoTask(Context context, boolean isRecordVoice, ChronometerPopupWindow chronometerPopupWindow, PdfButtonView btnView, PdfVGTouchView vgView,PdfAnnotationView annoView) {
		mContext = context;
		mChronometerPopupWindow = chronometerPopupWindow;
		mAnnoView = annoView;
		mButtonView = btnView;
		mVGView = vgView;
		this.isRecordVoice = isRecordVoice;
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

	public void run() {
		// The new record's id names the recording folder under the annotation view's user.
		final EducationRecord eRecord = EducationRecordManager.getRecordInstance(4);
		final JSONArray jsonArray = new JSONArray();
		String path = EducationRecordUtil.getFileName(mAnnoView.getmUserId(), eRecord.getId(),
				null);
		FileHandlerUtil.createNewDirectory(path);
		// The cover's current path is kept so prepareToStop can point it back there on every exit.
		final String currentFilePath = mVGView.getCover().getFilePath();
		mVGView.getCover().setFilePath(path);
		int count = 1;
		File fileList = new File(currentFilePath);
		// Only files whose names contain captuerimage are copied into the recording folder; list
		// returns null when the path is not a directory, and the copy is then skipped.
		String[] captures = fileList.list(captureFiles);
		if (null != captures) {
			int n = captures.length;
			if (n > 0) {
				for (int j = 0; j < n; ++j) {
					String source = currentFilePath + File.separatorChar + captures[j];
					String destination = path + File.separatorChar + captures[j];
					FileHandlerUtil.copyFile(source, destination);
				}
			}
		}
		int changeCount = 0;
		int redrawCount = 0;
		// If the panel was closed during setup, the new folder is removed and nothing is recorded.
		if (mButtonView.isClosed()) {
			FileHandlerUtil.deleteDirectory(path);
			isRunnable = false;
			prepareToStop(currentFilePath);
			return;
		}
		startTime = System.currentTimeMillis();
		lastTime = startTime;
		if (isRecordVoice){
			try {
				startRecording(path);
			} catch (Exception e) {
				e.printStackTrace();
				// When audio cannot start, the recorder is released and the task stops without
				// entering the loop.
				if (mMediaRecorder != null) {
					mMediaRecorder.release();
					mMediaRecorder = null;
				}
				prepareToStop(currentFilePath);
				return;
			}
		}
		// isRunnable is set before the loop so the first check does not end it at once; the
		// chronometer is started through the handler.
		prepareToRun();
		// There is no wait between passes; the loop keeps polling until one of its exits.
		while (true) {
				if (!isRunnable) {
						// 记录最后一副图
						MgStorageJson storage = new MgStorageJson();
						mVGView.record(storage.storageForWrite());
						// Full snapshots are named count + 10000 (the first is 10001) and
						// dynamic-shape snapshots count + 20000, both sharing one counter.
						String xjsFile = path + File.separatorChar + (count + 10000);
						FileHandlerUtil.saveFile(xjsFile, storage.getContent(true));
						storage.delete();
				
						JSONObject jsonObject = new JSONObject();
						// Unlike the entries written in the loop, this last time is stored as a
						// number, not a string.
						long time = recordTime();
						try {
							jsonObject.put("time", time);
							jsonObject.put("fileName", count + 10000);
						} catch (JSONException e) {
							e.printStackTrace();
							prepareToStop(currentFilePath);
							return;
						}
						jsonArray.put(jsonObject);
						// The span from the start to the end of the last completed pass is handed
						// to the save task.
						long waitTime = lastTime - startTime;
						mButtonView.registOnClickVideoBtnListener(false);
						final PdfSaveRecordScreenSyncTask saveRecordScreenSyncTask = new PdfSaveRecordScreenSyncTask(eRecord, jsonArray, mContext, waitTime,isRecordVoice,mAnnoView);
						// Stopping audio, starting the save task and restoring state run on the
						// handler's thread; the loop breaks right after posting.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
									// 停止录制
									if (isRecordVoice)
										stopRecording();
									isRunnable = false;
									saveRecordScreenSyncTask.execute();
									prepareToStop(currentFilePath);
							}
						});
						break;
			}
			// When both counters moved, only the full snapshot is written on this pass;
			// redrawCount is left unchanged, so the dynamic snapshot follows on the next pass.
			if (changeCount != mVGView.getChangeCount() || redrawCount != mVGView.getRedrawCount()) {
				if (changeCount != mVGView.getChangeCount()) {
					changeCount = mVGView.getChangeCount();
					// 保存数据及其以文件形式
					MgStorageJson storage = new MgStorageJson();
					mVGView.record(storage.storageForWrite());
					String xjsFile = path + File.separatorChar + (count + 10000);
					FileHandlerUtil.saveFile(xjsFile, storage.getContent(true));
					storage.delete();

					JSONObject jsonObject = new JSONObject();
					long time = recordTime();
					try {
						jsonObject.put("time", String.valueOf(time));
						jsonObject.put("fileName", count + 10000);
					} catch (JSONException e) {
						e.printStackTrace();
						prepareToStop(currentFilePath);
						return;
					}
					jsonArray.put(jsonObject);
					++count;
				} else if (redrawCount != mVGView.getRedrawCount()) {
					redrawCount = mVGView.getRedrawCount();
					// 保存数据及其以文件形式
					MgStorageJson storage = new MgStorageJson();
					mVGView.getDynamicShapes(storage.storageForWrite());
					String xjsFile = path + File.separatorChar + (count + 20000);
					FileHandlerUtil.saveFile(xjsFile, storage.getContent(true));
					storage.delete();

					JSONObject jsonObject = new JSONObject();
					long time = recordTime();
					try {
						jsonObject.put("time", String.valueOf(time));
						jsonObject.put("fileName", count + 20000);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonArray.put(jsonObject);
					++count;
				}
			}
			// Closing the button panel deletes the whole recording folder, including the audio
			// file.
			if (mButtonView.isClosed()) {
				prepareToStop(currentFilePath);
				if (isRecordVoice)
					stopRecording();
				FileHandlerUtil.deleteDirectory(path);
				isRunnable = false;
				return;
			}
			// Marks the end of each completed pass; waitTime is taken from it when the loop stops.
			lastTime = System.currentTimeMillis();
		}
	}

	private FilenameFilter captureFiles = new FilenameFilter() {

		@Override
		public boolean accept(File dir, String filename) {
			return filename.contains("captuerimage");
		}
	};

	// 开始录音
	private void startRecording(String recordFileName) throws Exception {
		LogTag.i(TAG, "startRecording");
		if (mMediaRecorder == null)
			mMediaRecorder = new MediaRecorder();
		// Output is AMR narrowband in a 3GP container written to record.amr in the record folder;
		// MediaRecorder needs source, format, encoder and file set before prepare, and prepare
		// before start.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// 录制的文件名
		String filepath = recordFileName + File.separatorChar + "record.amr";
		File file = new File(filepath);
		mMediaRecorder.setOutputFile(file.getAbsolutePath());
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}

	// 结束录音
	public void stopRecording() {
		LogTag.i(TAG, "stopRecording");
		if (mMediaRecorder != null) {
			// stop can throw a RuntimeException, for example when nothing was recorded; the
			// recorder is released and cleared either way.
			try {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
			} catch (RuntimeException ex) {
				LogTag.i(TAG, "停止error");
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		}
	}

	public boolean isRunning() {
		return isRunnable;
	}

	public void stopRunning() {
		isRunnable = false;
	}

	private void prepareToStop(final String currentFilePath) {
		startTime = 0;
		lastTime = 0;
		// isRecordVoice is set back to true whatever setIsRecordVoice gave, so each later run
		// records voice unless it is set again.
		isRecordVoice = true;
		isRunnable = false;
		mVGView.getCover().setFilePath(currentFilePath);
		// The chronometer is stopped and dismissed through the handler rather than on the calling
		// thread.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mChronometerPopupWindow.stop();
				mChronometerPopupWindow.dismissChronometer();
			}
		});
		
	}

	private void prepareToRun() {
		isRunnable = true;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mChronometerPopupWindow.showChronometer(mButtonView.getCenterBtn());
				mChronometerPopupWindow.reStart();
				mChronometerPopupWindow.start();
				mButtonView.buttonOnVideoState(4);
			}
		});
		
	}

	public void setIsRecordVoice(boolean isRecordVioce) {
		this.isRecordVoice = isRecordVioce;
	}
}
