/*
 * Plays one video full screen, taking its URL, loop flag and controller visibility from the
 * launching intent. onCreate makes a VideoPlayer the whole content view and wires a BarController
 * and a TopController to it. Touches go through a GestureDetector to the bar controller, which
 * shows itself, seeks or changes volume. An orientation listener turns sensor angles into EXIF
 * orientation codes for the top controller; it runs between onStart and onStop. updateReadProgress
 * saves the playback position for the book given to setCurrentBook.
 */
package com.galvovex.dps.view.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Window;
import android.view.WindowManager;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.utils.LogTag;

import java.text.DecimalFormat;

public class VideoPlayerActivity extends Activity {
	private TextBook mBook;
	private VideoPlayer player;
	private BarController controller;
	private TopController topController;
	private VideoList videoList;
	private String mURL;
	private boolean isLoop, isShowController;
	private boolean isPlaying;
	private GestureDetector gestureScanner;
	private int mPosition;
	private int mPluginId;
	private String mGeneralkey;
	private TextBookSQLiteDatabase mBookSQLiteDatabase;
	private OrientationEventListener mScreenOrientationEventListener;
	/**
	 * The last EXIF orientation code derived from the sensor angle, pushed to the top controller
	 * on each change.
	 */
	private int mScreenExifOrientation;
	private static final String TAT = "VideoPlayerActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView below, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!DPSApplication.isPad)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);// 手机默认为横屏，平板无要求。

		Intent intent = getIntent();
		mURL = intent.getStringExtra("video_url");// 1、播放的视频链接
		Log.i("", "video mURL: " + mURL);
		isLoop = intent.getBooleanExtra("is_loop", false);// 2、视频是否循环播放
		isShowController = intent.getBooleanExtra("is_show_controler", true);// 3、是否显示控制器
		// Starts true so that onStart begins playback through the controller as soon as the
		// activity is visible.
		isPlaying = true;
		mPosition = intent.getIntExtra("position", 0);
		mPluginId = intent.getIntExtra("mPluginId", 0);

		if (player == null) {
			player = new VideoPlayer(this, mURL, mPluginId);
			player.setPlayLoop(isLoop);
			player.setZoomInOrZoomOut(true);
			player.setProgress(0);
		}

		if (controller == null) {
			controller = new BarController(this, mPluginId);
			topController = new TopController(this, controller);
			// The top bar starts hidden, and the bar controller keeps a reference to it so it can
			// show it later.
			topController.hideView();
			controller.setTopController(topController);
			controller.setVideoList(null);
			player.setMediaController(controller);
			player.setShowControllerPanel(isShowController);
		}
		setContentView(player);

		mScreenOrientationEventListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				// The angle is in degrees clockwise, so 90 falls in the first band and gives
				// ROTATE_180. Values of 0 and 350, and the -1 reported when the device lies flat,
				// all reach the final branch and give ROTATE_90.
				if ((45 <= orientation) && (orientation < 135))
					mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
				else if ((135 <= orientation) && (orientation < 225))
					mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
				else if ((225 <= orientation) && (orientation < 315))
					mScreenExifOrientation = ExifInterface.ORIENTATION_NORMAL;
				else
					mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
				Log.d("aaa", "eee=" + mScreenExifOrientation);
				topController
						.setScreenExifOrientation(mScreenExifOrientation);
			}
		};

		gestureScanner = new GestureDetector(this, new ClickLisener());

		topController.setTitle("视频");

	}

	/**
	 * 获取阅读偏移量
	 */
	private int getReadProgress(TextBook book) {
		int readProgress = 0;

		LogTag.i("videoactivity", "getReadProgress: " + book.getReadProgress());
		// Stored progress has the form "position,percent", as written by updateReadProgress. Only
		// the text before the first comma is parsed, so "12000,0.35" yields 12000. A null value
		// yields 0, and non-numeric text makes parseInt throw NumberFormatException.
		if (book.getReadProgress() == null
				|| book.getReadProgress().trim() == "") {

		} else {
			String str = book.getReadProgress().split(",")[0];
			if (str != null && !str.trim().equals(""))
				readProgress = Integer.parseInt(str);
		}

		return readProgress;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The listener is enabled here and disabled in onStop, so sensor updates only arrive while
		// the activity is visible.
		mScreenOrientationEventListener.enable();
		if (isPlaying)
			controller.play();
	}

	@Override
	protected void onPause() {
		super.onPause();
		player.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mScreenOrientationEventListener.disable();
	}

	@Override
	/**
	 *释放播放器占用的资源。
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			// The player is paused before release, and clearing the reference makes a later call
			// skip this block.
			if (player.isPlaying())
				player.pause();
			player.release();
			player = null;
		}

	}

	public void exit() {
		finish();
	}

	public TextBook getCurrentBook() {
		return mBook;
	}

	public String getGeneralkey() {
		return mGeneralkey;
	}

	public String getCurrentUrl() {
		return mURL;
	}

	public void setCurrentBook(TextBook book) {
		mBook = book;
	}

	public void setCurrentUrl(String url) {
		mURL = url;
	}

	/**
	 *按下显示控制栏，滑动屏幕调节播放进度或音量。
	 */
	class ClickLisener extends SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Any touch shows the control bar. Returning true consumes the down event so that the
			// detector also sees the rest of the gesture, which onFling needs.
			controller.show();

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Flings do nothing while the static lock flag is set. x is positive for a rightward
			// swipe and y for an upward one, and the larger velocity picks the axis: velocities
			// 800 across and 200 down seek by x.
			if (!TopController.lockScreen) {
				float x = e2.getX() - e1.getX();
				float y = e1.getY() - e2.getY();
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					controller.changePlayProgress(x);
				} else {
					controller.changeVolumeProgress(y);
				}
			}

			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureScanner.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back finishes the activity. Any other key returns false without calling super, so it is
		// reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			handled = true;
		}
		return handled;
	}

	public void updateReadProgress() {

		int currentPos = player.getCurrentPosition();
		LogTag.i("videoactivity", "updateReadProgress currentPos: "
				+ currentPos);
		// The saved value is "position,percent" with two decimals; position 12000 and progress
		// 0.354 give "12000,0.35", the form getReadProgress parses. setCurrentBook must have been
		// called first, because the book's id and name are read here.
		DecimalFormat df = new DecimalFormat("0.00");
		String perc = df.format(player.getCurrentProgress());
		LogTag.i("videoactivity", "updateReadProgress perc 1: " + perc);
		String progress = currentPos + "," + perc;
		String id = getCurrentBook().getTextBookId();
		LogTag.i("videoactivity",
				"updateReadProgress book: " + getCurrentBook().getBookName());
		if (mBookSQLiteDatabase != null) {
			mBookSQLiteDatabase.updateTextBookColumnItem("read_progress",
					progress, id);
			mBookSQLiteDatabase.close();
		} else {
			TextBookSQLiteDatabase bookDB = new TextBookSQLiteDatabase(this);
			bookDB.updateTextBookColumnItem("read_progress", progress, id);
			bookDB.close();

		}
	}
}
