/*
 * Wraps a FullVideoView in a FrameLayout, sized either to the full screen or to a scaled 250x200
 * box, and serves as the PlayerControl that a BarController drives. The constructor and change()
 * load a source and read its duration once with a separate MediaPlayer. Play, pause and completion
 * events update the controller and tell an optional IScreenChangedListener to show or hide its
 * play button. zoom() either hands playback to VideoActivity or swaps the layout in place. The
 * static uri and position fields are shared by every instance.
 */
package org.oblefen.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;

/**
 * Also listens to its own video view for prepare and completion events, which the constructor
 * registers.
 */
public class VideoPlayer extends FrameLayout implements BarController.PlayerControl, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {
	private static final String TAG = "Player";

	private BarController mController;
	private FullVideoView mVideoView;
	private String mURI;
	/**
	 * Static, so shared across instances: start() writes here the last source that was started.
	 */
	private static String uri;
	/**
	 * Shared playback position in milliseconds: pause() and setProgress write it, and reset() sets
	 * it to 0.
	 */
	private static int position;
	private boolean isLoop = false;
	private boolean isShowController = true;
	private boolean isFullScreen = false;
	private boolean isGotoPlayActivity = true;
	private Context mContext;
	private IScreenChangedListener mScreenChangeListener;
	private MediaPlayer mMediaPlayer;
	/**
	 * Filled only by readDuration; it keeps its old value, 0 at first, if reading fails.
	 */
	private int mDuration;
	private boolean mZoomInOrZoomOut;

	public VideoPlayer(Context context, String uri, boolean fullScreen) {
		super(context);
		mContext = context;
		mURI = uri;
		VideoPlayer.uri = uri;
		isFullScreen = fullScreen;
		Log.i("","VideoPlayer url "+ uri);
		mVideoView = new FullVideoView(context);

		if (mURI != null) {
			mVideoView.setVideoPath(mURI);
		}
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		// Element 0 is the width and element 1 the height.
		int ScreenWidth = AndroidUtils.getScreenWidthAndHeight(mContext)[0];
		int ScreenHeight = AndroidUtils.getScreenWidthAndHeight(mContext)[1];
		if (isFullScreen) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenWidth, ScreenHeight, Gravity.CENTER);
			addView(mVideoView, params);
		} else {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AndroidUtils.transform(250), AndroidUtils.transform(200), Gravity.CENTER);
			addView(mVideoView, params);
		}

		// 获取视频时间
		if (mURI != null) {
			// Reads the duration as soon as a source is known, so getDuration has a value before
			// playback starts.
			readDuration();
		}
	}

	/**
	 * Prepares a throwaway MediaPlayer synchronously, which blocks the calling thread, copies its
	 * duration and releases it in finally even when prepare throws.
	 */
	private void readDuration() {
		MediaPlayer mediaPlayer = null;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(mURI);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			mDuration = mediaPlayer.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
		}
	}

	/**
	 * Adds the bar, 40 units tall and pinned to the bottom, and then any top controller; added
	 * after the video view, both draw over it.
	 */
	public void setMediaController(BarController controller) {
		mController = controller;
		android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtils.transform(40),
				Gravity.BOTTOM);
		layoutParams.leftMargin = AndroidUtils.transform(2);
		addView(controller, layoutParams);
		if (controller.getTopController() != null) {
			android.widget.FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.TOP);
			addView(controller.getTopController(), layoutParams2);
		}
		attachMediaController();
	}

	private void attachMediaController() {
		if (mController != null) {
			mController.setMediaPlayer(this);
		}
	}

	@Override
	public void change(String url){
		if(mVideoView!=null){
			mVideoView.stopPlayback();
			mURI = url;
			mVideoView.setVideoPath(mURI);
			if (mURI.equals(uri)) {
			}
			// 获取视频时间
			readDuration();
		}
	}

	@Override
	public void reset() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			position = 0;
			setZoom(false);
		}
	}

	@Override
	public void start() {
		Log.i("","video player start");
		if (mVideoView != null) {
			mVideoView.start();
			if (mURI.equals(uri)) {
			}
			// Records this instance's source in the shared field once playback has begun.
			uri = mURI;
		}
		if (mController != null) {
			mController.updatePlayPause();
			mController.updateSeekBar();
		}
		if(mScreenChangeListener!=null){
			mScreenChangeListener.setPlayBtnVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				boolean isStart = false;
				if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
					isStart = true;
					if (mController != null) {
						mController.updatePlayPause();
						mController.updateSeekBar();
					}
				}
				// Returns true only for the rendering-start event, marking just that event as
				// handled.
				return isStart;
			}
		});
	}

	public void setProgress(int progress) {
		position = progress;
	}

	@Override
	public void pause() {
		if (mVideoView != null) {
			mVideoView.pause();
			// Saves the paused position into the shared field.
			position = mVideoView.getCurrentPosition();
		}
		if(mScreenChangeListener!=null){
			mScreenChangeListener.setPlayBtnVisibility(View.VISIBLE);
		}
	}

	@Override
	public void zoom(boolean fullScreen) {

		if (isGotoPlayActivity) {
			// Reads the playing state before pause() stops playback, so the activity learns
			// whether to resume.
			boolean isPlaying = isPlaying();
			pause();
			Intent i = new Intent(mContext, VideoActivity.class);
			i.putExtra("video_url", mURI);
			int pos = getCurrentPosition();
			i.putExtra("is_playing", isPlaying);
			i.putExtra("position", pos);
			((Activity) mContext).startActivityForResult(i, VideoActivity.REQUESTCODE);
		} else {
			int ScreenWidth = AndroidUtils.getScreenWidthAndHeight(mContext)[0];
			int ScreenHeight = AndroidUtils.getScreenWidthAndHeight(mContext)[1];
			if (mScreenChangeListener != null) {
				// Listener and controller get the target state, the opposite of the current one,
				// before the layout changes; the controller is updated only when a listener is
				// set.
				mScreenChangeListener.screenChange(!isFullScreen);
				mController.setLayout(!isFullScreen);
			}
			if (!isFullScreen) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenWidth, ScreenHeight, Gravity.CENTER);
				mVideoView.setLayoutParams(params);
			} else {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AndroidUtils.transform(250), AndroidUtils.transform(200), Gravity.CENTER);
				mVideoView.setLayoutParams(params);
			}
			isFullScreen = isFullScreen ? false : true;
			mVideoView.invalidate();
		}
	}

	public void setZoom(boolean fullScreen) {
		// Does nothing when already in the requested state, so repeated reset() calls skip
		// relayout.
		if (isFullScreen != fullScreen) {
			int ScreenWidth = AndroidUtils.getScreenWidthAndHeight(mContext)[0];
			int ScreenHeight = AndroidUtils.getScreenWidthAndHeight(mContext)[1];
			if (mScreenChangeListener != null) {
				mScreenChangeListener.screenChange(fullScreen);
				mController.setLayout(fullScreen);
			}
			if (fullScreen) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenWidth, ScreenHeight, Gravity.CENTER);
				mVideoView.setLayoutParams(params);
			} else {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AndroidUtils.transform(250), AndroidUtils.transform(200), Gravity.CENTER);
				mVideoView.setLayoutParams(params);
			}
			isFullScreen = fullScreen;
			mVideoView.invalidate();
		}
	}

	@Override
	public void release() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			// Afterwards getCurrentPosition returns 0, isPlaying returns false, and the other view
			// calls do nothing.
			mVideoView = null;
		}
	}

	@Override
	public int getDuration() {
		// Returns the value read from the file, not the view's own duration.
		return mDuration;
	}

	@Override
	public int getCurrentPosition() {
		return mVideoView != null ? mVideoView.getCurrentPosition() : 0;
	}

	public float getCurrentProgress(){
		// Gives a whole percentage: 30000 ms of 120000 gives 25, and 12345 of 120000 gives 10
		// because the division is integer. It stays 1.0 with no view or an unknown duration.
		float per = 1.0f;
		if (mVideoView != null) {
			int currentPosition = mVideoView.getCurrentPosition();
			int duration = mVideoView.getDuration();
			if(duration>0){
				per = currentPosition * 100 / duration;
			}
		}
		return per;
	}

	@Override
	public void seekTo(int msec) {
		if (mVideoView != null) {
			mVideoView.seekTo(msec);
		}
	}

	@Override
	public boolean isPlaying() {
		return mVideoView != null ? mVideoView.isPlaying() : false;
	}

	// 设置是否是循环播放(默认false，非循环)
	public void setPlayLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}

	// 设置显示控制界面(默认true，显示)
	public void setShowControllerPanel(boolean isShow) {
		isShowController = isShow;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogTag.i(TAG, "onCompletion(): isLoop=" + isLoop);
		// Looping restarts through the controller's play button handler; both branches expect
		// setMediaController to have been called.
		if (isLoop) {
			// 再次播放
			mController.playPauseClicked();
		} else {
			// reset播放
			reset();
			mController.updatePlayPause();
			if(mScreenChangeListener!=null){
				mScreenChangeListener.setPlayBtnVisibility(View.VISIBLE);
			}
		}
	}

	public void setScreenChangeListener(IScreenChangedListener listner) {
		mScreenChangeListener = listner;
	}

	/**
	 * Implemented by the host to react to layout switches and to show or hide its own play button.
	 */
	public interface IScreenChangedListener {
		public void screenChange(boolean isFullScreen);
		public void setPlayBtnVisibility(int visibility);
	}
	
	public void showControler(){
		if(mController!=null){
			mController.show();
		}
	}
	
	public boolean isZoomInOrZoomOut(){
		// Only stored and returned here; callers set and read it.
		return mZoomInOrZoomOut;
	}
	
	public void setZoomInOrZoomOut(boolean zoomInOrZoomOut){
		mZoomInOrZoomOut = zoomInOrZoomOut;
	}
}
