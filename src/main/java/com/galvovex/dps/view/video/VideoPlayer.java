/*
 * FrameLayout that plays one URL in a FullVideoView and acts as BarController's PlayerControl. The
 * constructor opens the URL, then measures its duration with a separate MediaPlayer that is
 * prepared synchronously and released. setMediaController stacks the bar, top bar and list over
 * the video and hands this object back to the controller. Position and last URL are static and
 * shared by all instances. pause() and setProgress() write the position, and start() or change()
 * seek to it only when the URL equals the last one started.
 */
package com.galvovex.dps.view.video;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.utils.LogTag;

/**
 * 视频播放
 */
public class VideoPlayer extends FrameLayout implements BarController.PlayerControl, MediaPlayer.OnCompletionListener {
	private static final String TAG = "Player";
	private FullVideoView mVideoView;
	private String mURI;
	private Context mContext;
	private BarController mController;
	private boolean isLoop = false; // 是否循环播放
	private boolean isShowController = true; // 是否显示控制条
	/**
	 * Shared across instances; start() and change() read it when the URL is unchanged.
	 */
	private static int position; //播放位置
	private static String uri;
	/**
	 * Measured once in the constructor for its URL. change() does not update it, and it stays 0 if
	 * preparing fails.
	 */
	private int mDuration;
	private int mPluginId;
	private boolean mZoomInOrZoomOut;
	
	public VideoPlayer(Context context, String url, int pluginId) {
		super(context);
		this.mContext = context;
		this.mURI = url;
		// Marks this URL as the last one, so the first start() seeks to the position given by
		// setProgress.
		uri = this.mURI;
		this.mPluginId = pluginId;
		mVideoView = new FullVideoView(context);
		mVideoView.setVideoPath(mURI);
		mVideoView.requestFocus();
		mVideoView.getHolder().setFormat(PixelFormat.TRANSPARENT);
	    mVideoView.setZOrderMediaOverlay(true);
		mVideoView.setOnCompletionListener(this);
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		addView(mVideoView, lp);
		mVideoView.getHolder().setFixedSize(mVideoView.getWidth(), mVideoView.getHeight());
		MediaPlayer mediaPlayer = null;
		try {
			mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(mURI);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
            // prepare blocks until the source is ready. Any failure is printed and leaves
            // mDuration at 0.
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

	public void setMediaController(BarController controller) {
		mController = controller;
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		addView(controller, lp);
		LayoutParams topParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, Gravity.TOP);
		addView(controller.getTopController(), topParams);	
		LayoutParams mListParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
		// List margins in pixels: top 70 on tablets and 140 on phones, plus a fixed 266 bottom and
		// 15 right.
		mListParams.bottomMargin=266;
		mListParams.topMargin=70;
		
		if(!DPSApplication.isPad){
			mListParams.topMargin=140;
		} 
		
		mListParams.rightMargin=15;
		if (controller.getVideoList()!=null) {
			addView(controller.getVideoList(), mListParams);
		}
		attachMediaController();
	}

	private void attachMediaController() {
		if (mController != null) {
			mController.setMediaPlayer(this);
		}
	}
	@Override
	public void change(String url) {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mURI = url;
			mVideoView.setVideoPath(mURI);
			mVideoView.requestFocus();//切换视频需要获取焦点
			mVideoView.start();
			// Seeks only if the new URL matches the previous one. A different URL plays from the
			// start and becomes the new last URL.
			if (mURI.equals(uri)){
				mVideoView.seekTo(position);
			}
			uri = mURI;
		}
	}

	@Override
	public void reset() {
		if (mVideoView != null) {
			mVideoView.pause();
			mVideoView.seekTo(0);
			// Clears the shared position so the next start begins at 0.
			position = 0;
		}
	}

	@Override
	public void start() {
		if (mVideoView != null) {
			mVideoView.start();
			if (mURI.equals(uri)){
				mVideoView.seekTo(position);
			}
			uri = mURI;
		}
	}
	
	  
    /**
     * 设置播放位置
     */
	public void setProgress(int progress){
		position = progress;
	}

	@Override
	public void pause() {
		if (mVideoView != null) {
			mVideoView.pause();
			position = mVideoView.getCurrentPosition();
		}
	}
	
	@Override
	public void zoom(boolean isZoomIn) {
		// Toggles FullVideoView's static full-screen setting; isZoomIn is not read.
		FullVideoView.setFullScreen(!FullVideoView.isFullScreen());
		mVideoView.getHolder().setFixedSize(mVideoView.getWidth(), mVideoView.getHeight());
		mVideoView.invalidate();
	}

	@Override
	public void release(){
		if(mVideoView != null){
			mVideoView.stopPlayback();
			// Once mVideoView is null, the other methods do nothing or return 0 or false.
			mVideoView = null;
		}
	}
	
	@Override
	public int getDuration() {
		return mDuration;
	}

	@Override
	public int getCurrentPosition() {
		return mVideoView != null ? mVideoView.getCurrentPosition() : 0;
	}

	public float getCurrentProgress() {
		if (mVideoView != null) {
			int currentPos = mVideoView.getCurrentPosition();
			int duration = mVideoView.getDuration();
			if(duration > 0){
				// Integer percentage, truncated before becoming a float: 30500 of 61000 ms gives
				// 50.0, and 999 of 1000 gives 99.0. Without a view or a positive duration it
				// returns 1.
				return currentPos * 100 / duration;
			}
		}
		return 1;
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

	public void setPlayLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}

	public void setShowControllerPanel(boolean isShowController) {
		this.isShowController = isShowController;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogTag.i(TAG, "onCompletion(): isLoop=" + isLoop);
		if(isLoop){//循环播放
			// With looping on, completion acts like a tap on the play/pause button. Otherwise the
			// video rewinds to 0 and the button is refreshed.
			mController.playPauseClicked(); // 模拟播放暂停按钮点击
		}else{
			reset();
			mController.updatePlayPause(); // 更新播放暂停按钮
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Each touch toggles the controller when controls are enabled. Returning false leaves the
		// event unconsumed.
		if (isShowController && mController != null) {
			if (mController.isShowing()) {
				mController.hide();
			}else{
				mController.show();
			}
		}
		return false;
	}

	public boolean isZoomInOrZoomOut() {
		return mZoomInOrZoomOut;
	}

	public void setZoomInOrZoomOut(boolean mZoomInOrZoomOut) {
		this.mZoomInOrZoomOut = mZoomInOrZoomOut;
	}

}
