/*
 * Replays a saved screen recording on a worker thread. The index file named 30000 in the record
 * directory lists entries with a fileName and a time. Each entry's file is loaded into an
 * MgStorageJson and, once wall-clock time catches up with its recorded offset, handed to the
 * VGTouchView as a static or a dynamic frame. prepareToRun snapshots the current drawing and
 * disables gestures. prepareToStop stops audio, restores the snapshot, the cover path and the
 * buttons. UI-only work is posted through a Handler, while frame delivery and invalidation run on
 * the worker.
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
 * 描述：回放录屏文件业务类
 */
public class PlayTask implements Runnable {
	private static final String TAG = "PlayTask";
	/**
	 * Created lazily by playVoice, then released and nulled by pauseVoice; it stays null when no
	 * voice file exists.
	 */
	private MediaPlayer mPlayer;

	/** 是否正在执行任务 */
	private boolean isRunning = false;

	/** 回放结束后用来恢复该变量的内容 */
	private String mShapes;
	private EducationRecord mEducationRecord;

	private Context mContext;

	/** 回放计时器操作控件 */
	private ChronometerPopupWindow mChronometerPopupWindow;

	private ButtonView mButtonView;
	/**
	 * Bound to the looper of the thread that builds the task, so every Runnable posted from run
	 * lands there; construction must happen on the main thread for the posted UI work to be valid.
	 */
	private Handler mHandler;

	private VGTouchView mVGView;

	public PlayTask(Context context, EducationRecord educationRecord,
			ChronometerPopupWindow cWindow, VGTouchView vgView,
			ButtonView btnview) {
		mEducationRecord = educationRecord;
		mContext = context;
		mButtonView = btnview;
		mChronometerPopupWindow = cWindow;
		// Resets the chronometer at construction; run resets and starts it again once the index
		// has been read.
		mChronometerPopupWindow.reStart();
		mVGView = vgView;
		mHandler = new Handler();
	}

	/**
	 * The player is stopped if it is playing, then released and set to null, so the next
	 * playVoice creates a fresh MediaPlayer.
	 */
	private void pauseVoice() {
		if (mPlayer != null) {
			try {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
				mPlayer.release();
				mPlayer = null;

			} catch (IllegalStateException e) {
				LogTag.i(TAG, "音频释放失败");
			}
		}
	}

	/**
	 * Does nothing when the file is missing. Errors from setDataSource or prepare are only
	 * printed, and start is then skipped.
	 */
	private void playVoice(String pathUri) {
		LogTag.i(TAG, "playVoice");
		File pathFile = new File(pathUri);
		if (pathFile.exists()) {
			if (null == mPlayer) {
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
	}

	/**
	 * 描述：获取当前时间
	 */
	private long getTime() {
		long time;

		// Hundredths of a second since the epoch, so differences between two calls do not wrap
		// at the turn of an hour.
		time = System.currentTimeMillis() / 10;
		return time;
	}

	@Override
	public void run() {
		// 业务层面的准备
		prepareToRun();

		final MgStorageJson storage = new MgStorageJson();
		final String filePath = EducationRecordUtil.getFileName(
				mEducationRecord.getUserId(), mEducationRecord.getId(), null);
		// The cover's path points at the record directory during replay; the previous value is
		// kept so every prepareToStop call can restore it.
		final String currentFilePath = mVGView.getCover().getFilePath();
		mVGView.getCover().setFilePath(filePath);

		JSONArray jsonArray = null;

		try {
			// Unparsable JSON leaves jsonArray null, which takes the else branch with the
			// not-yet-saved toast.
			jsonArray = new JSONArray(FileHandlerUtil.readFile(filePath
					+ File.separatorChar + 30000));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (null != jsonArray) {
			// startTime marks when replay began, in hundredths; firstTime becomes the first
			// entry's recorded time, so each entry's offset is time minus firstTime.
			long startTime = getTime();

			// 获取起始时间
			long firstTime = getTime();
			try {
				firstTime = Long.valueOf(jsonArray.getJSONObject(0).getString(
						"time"));
			} catch (JSONException e) {
				e.printStackTrace();
				prepareToStop(filePath, storage, currentFilePath);
				return;
			}

			// 开启计时器
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mChronometerPopupWindow.reStart();
					mChronometerPopupWindow.start();
				}
			});

			// At most one voice file is played, chosen in the order recordvoice, record.amr,
			// record.mp3; it starts before the first frame, so audio and frames share one start
			// point.
			File old = new File(filePath + File.separatorChar + "recordvoice");
			File newFile = new File(filePath + File.separatorChar
					+ "record.amr");
			File newFile_mp3 = new File(filePath + File.separatorChar
					+ "record.mp3");
			// 先进行声音播放
			if (old.exists()) {
				playVoice(filePath + File.separatorChar + "recordvoice");
			} else if (newFile.exists()) {
				playVoice(filePath + File.separatorChar + "record.amr");
			} else if (newFile_mp3.exists()) {
				playVoice(filePath + File.separatorChar + "record.mp3");
			}
			// 遍历数组
			for (int i = 0; i < jsonArray.length(); i++) {
				long filename;
				try {
					filename = Long.valueOf(jsonArray.getJSONObject(i)
							.getString("fileName"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					prepareToStop(filePath, storage, currentFilePath);
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					prepareToStop(filePath, storage, currentFilePath);
					return;
				}

				// Dividing by 10000 picks the frame kind: 10003 gives 1 and is sent to playback as
				// a static frame, while 20003 gives 2 and, like every value other than 1, goes to
				// setDynamicShapes.
				int flag = (int) (filename / 10000);

				if (flag == 1) { // 静态

					String jsonStatic = FileHandlerUtil.readFile(filePath
							+ File.separatorChar + filename);
					storage.setContent(jsonStatic);

					getTime();

					long time;
					try {
						time = Long.valueOf(jsonArray.getJSONObject(i)
								.getString("time"));
					} catch (JSONException e) {
						e.printStackTrace();
						prepareToStop(filePath, storage, currentFilePath);
						return;
					}

					long staticDealTime = getTime();

					Log.e("静态", time - firstTime + "");
					Log.e("静态时间差", (staticDealTime - startTime) + "");
					// 与回放开始后经过的时间对齐
					if ((time - firstTime - (staticDealTime - startTime)) > 100) {
						// Waits only when the frame is more than 100 hundredths ahead, then sleeps
						// the whole gap in ms: offset 500 with 120 elapsed gives 380 and a 3800 ms
						// sleep, while offset 150 with 100 elapsed gives 50 and no wait.
						try {
							Thread.currentThread();
							Thread.sleep((time - firstTime
									- (staticDealTime - startTime)) * 10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupt from stopRunning ends replay here through the same
							// cleanup as a finished run.
							prepareToStop(filePath, storage, currentFilePath);
							return;
						}
					}
					mVGView.playback(storage.storageForRead());
				} else { // 动态

					String jsonStatic = FileHandlerUtil.readFile(filePath
							+ File.separatorChar + filename);
					storage.setContent(jsonStatic);

					getTime();

					long time;
					try {
						time = Long.valueOf(jsonArray.getJSONObject(i)
								.getString("time"));
					} catch (JSONException e) {
						e.printStackTrace();
						prepareToStop(filePath, storage, currentFilePath);
						return;
					}

					long dynamicDealTime = getTime();

					Log.e("动态", time - firstTime + "");
					Log.e("动态时间差", (dynamicDealTime - startTime) + "");
					if ((time - firstTime - (dynamicDealTime - startTime)) > 100) {
						try {
							Thread.currentThread();
							Thread.sleep((time - firstTime
									- (dynamicDealTime - startTime)) * 10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							prepareToStop(filePath, storage, currentFilePath);
							return;
						}
					}
					
					
					
					mVGView.setDynamicShapes(storage.storageForRead());
				}

				// postInvalidate is used because this loop runs off the UI thread.
				mVGView.postInvalidate();

				// 给定义线程终止提供操作
				if (mButtonView.isClosed()) {
					if (old.exists() || newFile.exists()) {
						pauseVoice();
					}
					isRunning = false;
				}

				if (!isRunning) {
					prepareToStop(filePath, storage, currentFilePath);
					return;
				}
			}

			prepareToStop(filePath, storage, currentFilePath);

		} else {
			// 资源还未全部保存
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					prepareToStop(filePath, storage, currentFilePath);
					Toast.makeText(mContext, "资源还未全部保存，请稍后再播放",
							Toast.LENGTH_SHORT).show();
				}
			});
			isRunning = false;
		}
	}

	/**
	 * 描述：停止运行线程
	 */
	public void stopRunning(Thread currentThread) {
		// run reacts only when it next calls Thread.sleep, which then throws InterruptedException
		// and leads to prepareToStop; if no further sleep happens, replay continues.
		currentThread.interrupt();
	}

	/**
	 * 描述：stop之前做的准备
	 */
	private void prepareToStop(String filePath, MgStorageJson storage,
			String oldPath) {
		// Called once on every exit path of run. View state and gestures are restored directly,
		// while the mShapes reload, chronometer and buttons are posted to the Handler.
		File old = new File(filePath + File.separatorChar + "recordvoice");
		File newFile = new File(filePath + File.separatorChar + "record.amr");
		File newFile_mp3 = new File(filePath + File.separatorChar
				+ "record.mp3");
		// 停止声音播放
		if (old.exists() || newFile.exists() || newFile_mp3.exists()) {
			pauseVoice();
		}

		mVGView.clearRemainShapes();
		mVGView.postInvalidate();
		mVGView.setGestureEnable(true);
		mVGView.getCover().setFilePath(oldPath);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mVGView.loadFromString(mShapes);
				if (null != mChronometerPopupWindow) {
					mChronometerPopupWindow.stop();
					mChronometerPopupWindow.dismissChronometer();
				}
				mButtonView.visibleAllButton(View.VISIBLE);
				mButtonView.getPlayBtn().setBackgroundResource(
						R.drawable.draw_play_below);
			}
		});

		storage.delete();

		isRunning = false;
	}

	/**
	 * 描述：准备开始动作
	 */
	private void prepareToRun() {
		isRunning = true;
		mVGView.setGestureEnable(false);
		mVGView.clearRemainShapes();
		mVGView.postInvalidate();
		// The snapshot is taken after clearRemainShapes but before the posted clearShapes runs,
		// and prepareToStop reloads it when replay ends.
		mShapes = mVGView.getSaveContent(true);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mChronometerPopupWindow
						.showChronometer(mButtonView.getCenterBtn());

				mButtonView.visibleAllButton(View.INVISIBLE);
				mButtonView.getPlayBtn().setVisibility(View.VISIBLE);
				mButtonView.getPlayBtn().setBackgroundResource(
						R.drawable.draw_stop_belowl);
				mVGView.clearShapes();

			}
		});

	}

	/**
	 * 描述：获取是否正在进行回放
	 */
	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * run reads the record only when it starts, so a new record affects the next replay.
	 */
	public void setRecord(EducationRecord eRecord) {
		mEducationRecord = eRecord;
	}

}
