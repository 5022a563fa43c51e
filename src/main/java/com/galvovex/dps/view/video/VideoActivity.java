/*
 * Full-screen screen that plays one textbook video, lets the user switch to another video
 * textbook, and saves where playback stopped. onCreate loads the book from the textbook database
 * and seeds VideoPlayer with the saved position. It also stacks BarController, TopController and
 * VideoList inside the player view. Taps and flings go through a GestureDetector to the bar
 * controller for showing controls, seeking and changing volume. On Back, exit() saves position and
 * percentage to the book's read_progress column, writes a type-9 education record, optionally
 * syncs it, and finishes.
 */
package com.galvovex.dps.view.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Window;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.utils.statistic.StatisticManager;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.sync.SynEpubEducationRecordManager;

import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放
 */
public class VideoActivity extends Activity {

	private static final String TAT = "PlayVideoActivity";

	private VideoPlayer player;


	private String mURL;
	private String mGeneralkey;

	private boolean isLoop; // 是否循环播放
	private boolean isShowController; // 是否显示控制条
	private boolean isPlaying; // 是否播放
	private int mPosition; // 播放位置
	private GestureDetector gestureScanner; // 手势检测器

	/**
	 * Book now playing. VideoList replaces it through setCurrentBook when the user picks another
	 * video, so exit() saves progress for the last one chosen.
	 */
	private TextBook mBook;
	private int mPluginId;
	private SharedPreferences sp;
	/**
	 * Auto-sync setting. It is read again in exit(), so a change made while the video plays takes
	 * effect there.
	 */
	private boolean isUpLoad;
	private OrientationEventListener mScreenOrientationEventListener;
	/**
	 * Latest device angle mapped to an ExifInterface orientation constant and passed on to
	 * TopController.
	 */
	private int mScreenExifOrientation;
	
	private TopController topController;
	private VideoList videoList;
	private BarController controller;
	/**
	 * Set by updateReadProgress as "positionMs,percent". upLoadProgress puts it into the record's
	 * meta, so updateReadProgress must run first.
	 */
	private String upLoadProgress;
	private TextBookSQLiteDatabase mBookSQLiteDatabase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and requestWindowFeature are applied before setContentView, which Android
		// requires for the no-title feature.
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
		android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Phones are held in landscape, either way up by sensor; tablets keep their default
		// orientation.
		if(!DPSApplication.isPad) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		Intent intent = getIntent();
		mURL = intent.getStringExtra("video_url");
		mGeneralkey = intent.getStringExtra("generalkey");
		sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		isUpLoad = sp.getBoolean("auto_sync_when_into_or_out_textbook", false);
		String bookID = getIntent().getStringExtra("bookID");
		mBookSQLiteDatabase = new TextBookSQLiteDatabase(this);
		// Precondition: bookID names an existing row, since mBook is dereferenced below without a
		// null check.
		mBook = mBookSQLiteDatabase.getTextBookById(bookID);
		isLoop = intent.getBooleanExtra("is_loop", false);
		isShowController = intent.getBooleanExtra("is_show_controler", true);
		isPlaying = intent.getBooleanExtra("is_playing", false);
		mPosition = intent.getIntExtra("position", 0);
		mPluginId = intent.getIntExtra("mPluginId", 0);
		// Runs on the source before VideoPlayer opens mURL. exit() and VideoList call
		// encodeVideoSource with the same book, URL and key before leaving that source.
		EnDeVideo.decodeVideoSource(mBook, mURL, mGeneralkey, this);
		if (player == null) {// 只初始化一次
			player = new VideoPlayer(this, mURL, mPluginId);
			player.setPlayLoop(isLoop);
			player.setZoomInOrZoomOut(true);
			// Resume point is the first field of read_progress, in milliseconds, which becomes the
			// player's shared start position.
			player.setProgress(getReadProgress(mBook));
		}

		// Controller, top bar and list hold references to one another. setMediaController adds all
		// three into the player view, so setContentView(player) shows them together.
		if (controller == null) {
			controller = new BarController(this, mPluginId);
			topController = new TopController(this, controller);
			videoList = new VideoList(this, controller);
			controller.setTopController(topController);
			controller.setVideoList(videoList);
			player.setMediaController(controller);
			player.setShowControllerPanel(isShowController);
		}
		setContentView(player);
		mScreenOrientationEventListener = new OrientationEventListener(VideoActivity.this) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Angles are the sensor's degrees. For example, 90 falls in [45,135) and gives
				// ORIENTATION_ROTATE_180, while 0 or 350 reaches the last branch and gives
				// ORIENTATION_ROTATE_90.
				if (45 <= orientation && orientation < 135) {// 横屏
					mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
				} else if (135 <= orientation && orientation < 225) {// 竖屏反向
					mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
				} else if (225 <= orientation && orientation < 315) {// 横屏反向
					mScreenExifOrientation = ExifInterface.ORIENTATION_NORMAL;
				} else {// 竖屏
					mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
				}
				Log.d("aaa", "eee=" + mScreenExifOrientation);

				topController.setScreenExifOrientation(mScreenExifOrientation);
			}
		};
		gestureScanner = new GestureDetector(this, new ClickLisener());
		// Title is the book name, with 25 passed as the display-name limit.
		topController.setTitle(DPSApplication.getDisplayName(mBook.getBookName(), 25));
	}

	/**
     * 获取阅读进度
     */
    private int getReadProgress(TextBook textbook) {

	    // Parses the saved "positionMs,percent" string and returns the position; for example,
	    // "30500,50.00" gives 30500. Returns 0 when nothing was saved, and Integer.parseInt throws
	    // if the first field is not an integer.
	    int progress = 0;
	
	    LogTag.i("videoactivity", "getReadProgress: " + textbook.getReadProgress());
	
	    // 如果离开时记录了阅读进度
	    if (textbook.getReadProgress() != null && textbook.getReadProgress().trim() != "") {
	
	        String progressStr = textbook.getReadProgress().split(",")[0];
	        if (progressStr != null && !progressStr.trim().equals("")) {
	            progress = Integer.parseInt(progressStr);
	        }
	        
	    }
    
	    return progress;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The orientation listener runs only between onStart and onStop.
		mScreenOrientationEventListener.enable();
			// With the is_playing extra, playback starts through the controller each time the
			// screen becomes visible.
			if (isPlaying) {
			controller.play();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called here and in onPause, so DurationStatistisUtil sees each change in visibility.
		DurationStatistisUtil.check(this);	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		DurationStatistisUtil.check(this);
		// VideoPlayer.pause also stores the current position, so a later start on the same URL
		// resumes there.
		player.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mScreenOrientationEventListener.disable();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			// After release the player's queries return 0 or false. Setting player to null makes
			// this run once.
			player.release();
			player = null;
		}
	}

	public void exit() {
		// Order matters: encode the current source, save progress (which sets upLoadProgress),
		// then build the education record from that string. userID may be null if no user is
		// stored.
		EnDeVideo.encodeVideoSource(getCurrentBook(), getCurrentUrl(), mGeneralkey, this);
		updateReadProgress();
		isUpLoad = sp.getBoolean("auto_sync_when_into_or_out_textbook", false);
		upLoadProgress();
		String userID = sp.getString("user_id", null);
		String bookID = getCurrentBook().getTextBookId();
		if (isUpLoad) {
			SynEpubEducationRecordManager.SyncUpLoadEducationRecord(VideoActivity.this, userID, bookID);
		}
		StatisticManager statisticManager = new StatisticManager(VideoActivity.this);
		// Statistics run on their own thread; finish() follows without waiting for it.
		new Thread(statisticManager).start();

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

	/**
	 * Used by VideoList on item click together with setCurrentUrl. Both must change so exit()
	 * saves against the video now playing.
	 */
	public void setCurrentBook(TextBook book) {
		this.mBook = book;
	}

	public void setCurrentUrl(String url) {
		this.mURL = url;
	}
	/**
	 * Turns gestures from onTouchEvent into bar controller actions.
	 */
	class ClickLisener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Any touch shows the controls. Returning true reports the down event as handled.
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
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Gestures are ignored while TopController's static lock flag is set.
			if (!TopController.lockScreen) {//不锁屏才能手势控制
			float x = e2.getX() - e1.getX();
			float y = e1.getY() - e2.getY();
			// Faster horizontal than vertical motion seeks by the horizontal distance. Otherwise
			// volume changes by the vertical distance, which is positive when the finger moves up;
			// for example, from y=500 to y=300 gives 200.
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
	public boolean onTouchEvent(MotionEvent ev) {
		// Only touches that child views do not consume reach here.
		return gestureScanner.onTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back saves and finishes through exit() and is consumed. Other keys return false
			// without calling super.
			exit();
			flag = true;
			break;
		}
		default:
			break;
		}
		return flag;
	}
	
	public void updateReadProgress() {
		int currentPos = player.getCurrentPosition(); // 返回毫秒
   		LogTag.i("videoactivity", "updateReadProgress currentPos: " + currentPos);
		DecimalFormat df = new DecimalFormat("0.00");
		String perc = df.format(player.getCurrentProgress());
		LogTag.i("videoactivity", "updateReadProgress perc 1: " + perc);	
		// Stored as "positionMs,percent"; for example, 30500 ms at 50 gives "30500,50.00".
		// getReadProgress reads the first field back on the next open.
		String readProgress = currentPos+","+ perc;
		upLoadProgress = readProgress;
		// Statistics get the percentage truncated to an int.
		DurationStatistisUtil.updateStatData(getCurrentBook().getBookType(), (int)player.getCurrentProgress(), null);
		String bookID = getCurrentBook().getTextBookId();
		LogTag.i("videoactivity", "updateReadProgress book: "+ getCurrentBook().getBookName());
		// The helper opened in onCreate is closed after this write; the field itself is not
		// cleared.
		if(mBookSQLiteDatabase != null){
			mBookSQLiteDatabase.updateTextBookColumnItem("read_progress", readProgress, bookID);					
			mBookSQLiteDatabase.close();
		}else{
			TextBookSQLiteDatabase bSQLiteDatabase = new TextBookSQLiteDatabase(this);
			bSQLiteDatabase.updateTextBookColumnItem("read_progress", readProgress, bookID);					
			bSQLiteDatabase.close();
		}
	}
	
	public void upLoadProgress() {
		String userID = sp.getString("user_id", null);
		String bookID = getCurrentBook().getTextBookId();
		EducationRecordDao mEducationRecordDao = new EducationRecordDao(this);
		// Looks up this user's type-9 record for the book. If none is found, a new record of that
		// type is built.
		EducationRecord eRecord = mEducationRecordDao.getEducationRecordByType(userID, bookID, 9);
		String id = null;
		if(eRecord == null){
			eRecord = new EducationRecord(bookID);
			eRecord.setRecordType(9);
		}
		else{
			id = eRecord.getId();
		}

		eRecord.setUserId(userID);
		// Book id and the meta JSON are URL-encoded before being stored in the record.
		eRecord.setBookId(URLEncoder.encode(bookID));
		eRecord.setShareState(0);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userName", "");
			jsonObject.put("chapter", "");
			// Only readprocess carries data; the other keys are empty strings.
			jsonObject.put("readprocess", upLoadProgress);
			jsonObject.put("page", "");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String meta = jsonObject.toString();
		eRecord.setMeta(URLEncoder.encode(meta));
		eRecord.setTimeCreated(System.currentTimeMillis());// 毫秒表示的时间
		eRecord.setPageNum(-1);
		// A record with a non-empty id is updated in place; otherwise a new one is saved.
		if (id ==null || id.equals("")) {
			mEducationRecordDao.save(eRecord);
		} else {
			mEducationRecordDao.updateEducationRecordByID(eRecord);
		}
		// Handed on after the local save, whichever branch ran.
		EducationRecordManager.prepareToUpdateOrSaveProgress(eRecord);
	}
}
