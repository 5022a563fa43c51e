/*
 * Plays the video named by the launching intent, full screen and in sensor landscape, starting at
 * the position passed in and playing at once if is_playing was true. It wires a VideoPlayer to a
 * BarController and a TopController. Taps show the controls, and flings move playback or volume.
 * onPause saves the position and onStart seeks back to it. Leaving through the back key or the
 * controller's PlayListener ends with RESULT_OK and the current playing state and position under
 * PLAYORSTOP and PLAY_POSITION.
 */
package org.oblefen.video;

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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.dps.founderreader.R;

public class VideoActivity extends Activity {
	private VideoPlayer player;// 视频对象
	private FrameLayout viewContainer;// 用于容纳视频播放器的容器
	private ImageView imageView, playBtn;
	private TopController topController;// 视频顶部的控制条
	private BarController controller;// 控制条对象
	private Context context;

	private OrientationEventListener mScreenOrientationEventListener;

	private String src;
	public static final String PLAYORSTOP = "play_stop";
	public static final String PLAY_POSITION = "play_position";
	public static final int REQUESTCODE = 1111;

	private String mURL;
	/**
	 * Comes from the intent and is read on every onStart, so each restart plays again if the
	 * activity was launched playing.
	 */
	private boolean isPlaying;
	private int mPosition;

	private GestureDetector gestureScanner;
	private int mScreenExifOrientation;

	public static interface PlayListener {
		public void onExit();
	}

	/**
	 * Given to the BarController so the controller can end the activity through exit().
	 */
	public PlayListener mPlayListener = new PlayListener() {

		@Override
		public void onExit() {
			exit();
		}
	};
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏并去掉窗口标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView; Android refuses feature requests
		// once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置视频控件始终以横屏方式显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		// 设置界面
		this.setContentView(R.layout.custom_video_screen);

		Intent i = this.getIntent();
		mURL = i.getStringExtra("video_url");
		isPlaying = i.getBooleanExtra("is_playing", false);
		// The start offset defaults to 0 when the intent has no position.
		mPosition = i.getIntExtra("position", 0);
		sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		initVideoView();
	}

	public void initVideoView() {

		this.viewContainer = (FrameLayout) this
				.findViewById(R.id.custom_content);
		this.imageView = (ImageView) this
				.findViewById(com.syteria.readerx.R.id.imageview);
		playBtn = (ImageView) this.findViewById(R.id.imageview_btn);

		Log.i("", "createVideoView 111");
		player = new VideoPlayer(VideoActivity.this, mURL, true);
		player.setZoomInOrZoomOut(true);// 设置放大缩小
		// The position is given to the player here and again through seekTo() in onStart.
		player.setProgress(mPosition);
		// 将视频对象添加到容器中
		viewContainer.addView(player);

		controller = new BarController(VideoActivity.this);
		controller.setLandFullScreen(true);
		controller.setLayout(true);
		controller.setPlayListener(mPlayListener);
		topController = new TopController(VideoActivity.this, controller);

		player.setMediaController(controller);

		// The poster and play button are hidden because playback here is driven by the controller
		// and the intent flag.
		imageView.setVisibility(View.GONE);
		playBtn.setVisibility(View.GONE);
		playBtn.bringToFront();
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		controller.updateSeekBar();
		controller.show();
		// Turns the sensor angle into an EXIF rotation for TopController. Example: 90 falls in
		// [45,135), gives ROTATE_180 and then REVERSE_LANDSCAPE. The else branch catches 315–359,
		// 0–44 and ORIENTATION_UNKNOWN (-1, reported when the device lies flat), all giving
		// ROTATE_90.
		mScreenOrientationEventListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (45 <= orientation && orientation < 135) {
					mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
				} else if (135 <= orientation && orientation < 225) {
					mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
				} else if (225 <= orientation && orientation < 315) {
					mScreenExifOrientation = ExifInterface.ORIENTATION_NORMAL;
				} else {
					mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
				}
				Log.d("aaa", "eee=" + mScreenExifOrientation);
				topController.setScreenExifOrientation(mScreenExifOrientation);
			}
		};
		// Fed only from this activity's onTouchEvent, which receives touches no child view
		// consumed.
		gestureScanner = new GestureDetector(this, new ClickLisener());
	}

	/**
	 * 播放视频
	 */
	public void play() {
		player.setVisibility(View.VISIBLE);
		player.bringToFront();
		playBtn.setVisibility(View.INVISIBLE);
		player.start();
	}

	/**
	 * 停止视频
	 */
	public void stop() {
		if (player.isPlaying()) {
			player.reset();
		}
		controller.reset();
		player.setVisibility(View.INVISIBLE);

		imageView.setVisibility(View.VISIBLE);
		playBtn.setVisibility(View.VISIBLE);
		playBtn.bringToFront();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// mPosition is refreshed in onPause, so every start seeks to where playback last stood,
		// or to the position from the launching intent on the first start.
		player.seekTo(mPosition);
		// Enabled here and disabled in onStop, so orientation updates arrive only while the
		// activity is visible.
		mScreenOrientationEventListener.enable();
		if (isPlaying)
			controller.play();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// The position is read before pause() so that onStart can seek back to it.
		mPosition = player.getCurrentPosition();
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
		// 视频播放界面销毁的时候，需要回收资源
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public void exit() {
		Intent intent = new Intent();
		// The state is read before finish(); this local isPlaying hides the field of the same
		// name.
		boolean isPlaying = player.isPlaying();
		int position = player.getCurrentPosition();

		intent.putExtra(PLAYORSTOP, isPlaying);
		intent.putExtra(PLAY_POSITION, position);

		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public String getCurrentUrl() {
		return mURL;
	}

	public void setCurrentUrl(String url) {
		this.mURL = url;
	}

	class ClickLisener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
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
			// Whichever velocity axis is larger chooses the action. yDistance is e1 minus e2, so
			// an upward swipe from y=500 to y=300 passes +200 for volume, and a rightward swipe
			// passes a positive xDistance for progress.
			if (!TopController.lockScreen) {
				final float xDistance = e2.getX() - e1.getX();
				final float yDistance = e1.getY() - e2.getY();
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					controller.changePlayProgress(xDistance);
				} else {
					controller.changeVolumeProgress(yDistance);
				}
			}
			// Returning false does not change what the fling already did.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureScanner.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		// Back goes through exit() so the caller receives playing state and position. Other keys
		// return false without calling super.
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return false;
	}

}
