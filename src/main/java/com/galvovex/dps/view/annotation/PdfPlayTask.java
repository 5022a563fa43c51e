/*
 * Replays a saved education record on a worker thread. It reads the record's JSON index, starts
 * the first audio file it finds, and hands each stored shape file to the drawing view at its
 * recorded time offset. The view's previous content and cover file path are saved before the run
 * and restored afterwards. Every UI change goes through mHandler, which binds to the Looper of the
 * thread that builds the task. The run ends when all entries are done, when an entry fails to
 * parse, when the sleep is interrupted, or when the button view reports it is closed.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

import altanex.view.MgStorageJson;

/**
 * 功能：播放过程
 * 
 */
public class PdfPlayTask implements Runnable {
	/**
	 * Set true by prepareToRun, and cleared by prepareToStop and at the end of run. The listener
	 * reads it to decide whether to start a new thread.
	 */
	private boolean isRunning = false;
	private static final String TAG = "PlayTask";
	private Context mContext;
	private EducationRecord mEducationRecord;
	private PdfButtonView mButtonView;
	private PdfVGTouchView mVGView;

	private ChronometerPopupWindow mChronometerPopupWindow;
	private MediaPlayer mPlayer;
	/**
	 * Snapshot of the view's content taken before playback, reloaded in prepareToStop.
	 */
	private String mShapes;
	private Handler mHandler;

	public PdfPlayTask(Context context, EducationRecord educationRecord,
			ChronometerPopupWindow cWindow, PdfVGTouchView pdfVGTouchView,
			PdfButtonView btnview) {
		mEducationRecord = educationRecord;
		mContext = context;
		mButtonView = btnview;
		mChronometerPopupWindow = cWindow;
		mChronometerPopupWindow.reStart();
		mVGView = pdfVGTouchView;
		mHandler = new Handler();

	}

	/**
	 * Stops the player if it is playing, then releases it and sets it to null.
	 */
	private void pauseVoice() {
		if (mPlayer == null) {
			return;
		}
		try {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		} catch (IllegalStateException e1) {
			LogTag.i(TAG, "音频释放失败");
		}
	}

	/**
	 * Returns silently if the file does not exist. Errors from setDataSource or prepare are only
	 * logged, and start is then skipped.
	 */
	private void playVoice(String pathUri) {
		LogTag.i(TAG, "playVoice");
		File pathFile = new File(pathUri);
		if (pathFile.exists() == false)
			return;
		// An existing player is reused, because pauseVoice is the only place that releases it and
		// sets it to null.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		try {
			mPlayer.setDataSource(pathUri);
			mPlayer.prepare();
			mPlayer.setLooping(false);
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hundredths of a second since the epoch, so differences between two calls do not wrap at the
	 * turn of an hour.
	 */
	private long getTime() {
		return System.currentTimeMillis() / 10;
	}

	public void run() {
		prepareToRun();
		final MgStorageJson storage = new MgStorageJson();
		final String filePath = EducationRecordUtil.getFileName(
				mEducationRecord.getUserId(), mEducationRecord.getId(), null);
		// The cover's path is pointed at the record directory during playback, and each exit path
		// puts back the path saved here.
		final String currentFilePath = mVGView.getCover().getFilePath();
		mVGView.getCover().setFilePath(filePath);
		String filestr = FileHandlerUtil.readFile(filePath + File.separatorChar
				+ 30000);
		// Stays null if the index is missing or is not valid JSON, which leads to the toast branch
		// below.
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(filestr);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (jsonArray != null) {

			// Elapsed playback is measured from here, and each entry's offset from the first
			// entry's time, so both clocks start near zero.
			final long startTime = getTime();
			long cTime = getTime();

			long firstTime;
			try {
				firstTime = Long.valueOf(jsonArray.getJSONObject(0)
						.getString("time"));
			} catch (JSONException e) {
				e.printStackTrace();
				prepareToStop(filePath, storage, currentFilePath);
				return;
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mChronometerPopupWindow.reStart();
					mChronometerPopupWindow.start();
				}

			});

			File file1 = new File(filePath + File.separatorChar + "recordvoice");
			File file2 = new File(filePath + File.separatorChar + "record.amr");
			File file3 = new File(filePath + File.separatorChar + "record.mp3");

			// Only one audio file is played, chosen in the order recordvoice, record.amr,
			// record.mp3.
			if (file1.exists()) {
				playVoice(filePath + File.separatorChar + "recordvoice");
			} else if (file2.exists()) {
				playVoice(filePath + File.separatorChar + "record.amr");
			} else if (file3.exists()) {
				playVoice(filePath + File.separatorChar + "record.mp3");
			}

			for(int i = 0;i < jsonArray.length();i++) {
				long filename;
				try {
					filename = Long.valueOf(jsonArray
							.getJSONObject(i).getString("fileName"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					prepareToStop(filePath, storage, currentFilePath);
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					prepareToStop(filePath, storage, currentFilePath);
					return;
				}
				// 文件名的万位为1表示静态图形，否则为动态图形
				if ((int) (filename / 10000) == 1) {

					storage.setContent(FileHandlerUtil.readFile(filePath
							+ File.separatorChar + filename));
					cTime = getTime();

					long jsonTime;
					try {
						jsonTime = Long.valueOf(jsonArray
								.getJSONObject(i).getString("time"));
					} catch (JSONException e1) {
						e1.printStackTrace();
						prepareToStop(filePath, storage, currentFilePath);
						return;
					}
					cTime = getTime();
					Log.e("静态", "" + (jsonTime - firstTime));
					Log.e("静态时间差", "" + (cTime - startTime));
					// Waits only when this entry is more than 100 hundredths of a second ahead of
					// elapsed playback time, and sleeps exactly that gap.
					if (jsonTime - firstTime - (cTime - startTime) > 100) {
						try {
							// Both sides are in hundredths of a second, so ×10 gives milliseconds.
							// An offset of 500 with 150 elapsed sleeps 3500 ms. An interrupt from
							// stopRunning lands here and ends playback.
							Thread.currentThread().sleep(
									(jsonTime - firstTime - (cTime - startTime)) * 10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							prepareToStop(filePath, storage, currentFilePath);
							return;
						}
					}

					mVGView.playback(storage.storageForRead());

				} else {
					storage.setContent(FileHandlerUtil.readFile(filePath
							+ File.separatorChar + filename));
					cTime = getTime();

					long jsonTime;
					try {
						jsonTime = Long.valueOf(jsonArray
								.getJSONObject(i).getString("time"));
					} catch (JSONException e1) {
						e1.printStackTrace();
						prepareToStop(filePath, storage, currentFilePath);
						return;
					}

					cTime = getTime();
					Log.e("动态", "" + (jsonTime - firstTime));
					Log.e("动态时间差", "" + (cTime - startTime));

					if (jsonTime - firstTime - (cTime - startTime) > 100) {
						try {
							Thread.currentThread().sleep(
									(jsonTime - firstTime - (cTime - startTime)) * 10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							prepareToStop(filePath, storage, currentFilePath);
							return;
						}
					}

					mVGView.setDynamicShapes(storage.storageForRead());
				}

				// 刷新
				mVGView.postInvalidate();
				// 用户结束线程
				if (mButtonView.isClosed()) {

					if (file1.exists() || file2.exists()) {
						pauseVoice();
					}
					isRunning = false;
				}

				if (isRunning == false) {
					prepareToStop(filePath, storage, currentFilePath);
					return;
				}

			}

			prepareToStop(filePath, storage, currentFilePath);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					prepareToStop(filePath, storage, currentFilePath);
					Toast toast = Toast.makeText(mContext,
							"资源还未全部保存，请稍后再播放", Toast.LENGTH_SHORT);
					toast.show();
				}

			});
		}
		isRunning = false;
	}

	/**
	 * Stops playback by interrupting the thread, which the sleeps in run catch as
	 * InterruptedException.
	 */
	public void stopRunning(Thread currentThread) {
		currentThread.interrupt();
	}

	private void prepareToStop(String filePath, MgStorageJson storage,
			String oldPath) {

		File file1 = new File(filePath + File.separatorChar + "recordvoice");
		File file2 = new File(filePath + File.separatorChar + "record.amr");
		File file3 = new File(filePath + File.separatorChar + "record.mp3");

		// Audio is released if any of the three audio files exists.
		if (file1.exists() || file2.exists() || file3.exists()) {
			pauseVoice();
		}

		mVGView.clearRemainShapes();
		mVGView.postInvalidate();
		mVGView.setGestureEnable(true);

		mVGView.getCover().setFilePath(oldPath);

		// Reloading the saved shapes, stopping the chronometer and restoring the buttons must
		// happen on the UI thread, so they are posted.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mVGView.loadFromString(mShapes);
				if (mChronometerPopupWindow != null) {
					mChronometerPopupWindow.stop();
					mChronometerPopupWindow.dismissChronometer();
				}
				mButtonView
						.visibleAllButton(View.VISIBLE);
				mButtonView.getPlayBtn().setBackgroundResource(
						R.drawable.draw_play_below);
			}

		});
		// The storage content is deleted after the restore is posted, and the task is then marked
		// idle so doPlay can start it again.
		storage.delete();
		isRunning = false;
	}

	/**
	 * 初始化按钮
	 */
	private void prepareToRun() {
		this.isRunning = true;
		// 不响应选择事件
		mVGView.setGestureEnable(false);
		// 清空所有图形
		mVGView.clearRemainShapes();
		// 刷新
		mVGView.postInvalidate();
		// 保存所有图形
		this.mShapes = mVGView.getSaveContent(true);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// All buttons are hidden except play, which switches to the stop icon so that the
				// same button can end playback.
				mChronometerPopupWindow.showChronometer(mButtonView
						.getCenterBtn());
				mButtonView.visibleAllButton(View.INVISIBLE);
				mButtonView.getPlayBtn().setVisibility(View.VISIBLE);
				mButtonView.getPlayBtn().setBackgroundResource(
						R.drawable.draw_stop_belowl);
				mVGView.clearShapes();
			}
		});

	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * @param eRecord
	 */
	public void setRecord(EducationRecord eRecord) {
		// Used by doPlay to reuse this task; it takes effect on the next run.
		mEducationRecord = eRecord;
	}
}
