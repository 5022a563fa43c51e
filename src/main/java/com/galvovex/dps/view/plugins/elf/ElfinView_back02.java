/*
 * Plays an image sequence as a repeating AnimationDrawable on a centered ImageView inside a
 * FrameLayout placed by the entity's bounding box, together with an audio file. initialize loads
 * every frame with the same per-frame time and attaches the drawable. In auto-play mode, onRender
 * schedules a one-shot Timer that starts audio and animation after the delay, and in every mode it
 * installs a touch handler. A touch starts both and cancels the pending timer, or restarts the
 * audio from zero if it is already playing. When the audio ends, the animation stops.
 */
package com.galvovex.dps.view.plugins.elf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.elf.Elfin;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ElfinView_back02 extends FrameLayout implements PluginView<Elfin>, MediaPlayer.OnCompletionListener {
	private static final String TAG = "ElfinView";

	private MediaPlayer mMediaPlayer;
	private AnimationDrawable mAnimationDrawable;
	private Context mContext;
	private Timer mTimerForAutoPlayTimer;
	private int mDuration;
	private int mDelayTime;
	private boolean isAutoPlay;
	private String mAudioLoc;
	private String mImageDir;

	private ArrayList<String> mImagePathList;
	private int mImageSize;
	private AnimationPair mAnimationPair;
	private GestureDetector mDetector;
	private ImageView mImageView;

	public ElfinView_back02(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public void initialize(Elfin entity) {
		LogTag.i(TAG, "当前的组件是精灵组件");
		setLayout(entity.getBoundBox());

		isAutoPlay = entity.isAutoPlay();
		// Scaled by 1000, so a value of 3 becomes a 3000 ms wait before auto-play starts.
		mDelayTime = entity.getDelayTime() * 1000;
		// Integer division: speed 10 gives 100 ms per frame; a speed of 0 makes this division
		// throw ArithmeticException.
		mDuration = 1000 / entity.getSpeed();

		mAudioLoc = entity.getAudio_Loc();

		// 初始化图像序列化的数据
		mImageDir = entity.getImageDirectory();
		String[] imageNames = entity.getImageNames();
		mImagePathList = new ArrayList<String>();
		for (String imgName : imageNames) {
			mImagePathList.add(new StringBuilder(String.valueOf(mImageDir)).append(File.separator).append(imgName).toString());
		}

		// 构造ImageView
		mImageView = new ImageView(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mImageView.setLayoutParams(params);
		// 居中
		mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(mImageView);

		// 根据图片的imageNames构造mAnimationDrawable
		mAnimationDrawable = new AnimationDrawable();
		// Not one-shot, so the frames repeat until stop is called, which onCompletion does when
		// the audio ends.
		mAnimationDrawable.setOneShot(false);

		mImageSize = mImagePathList.size();
		for (int i = 0; i < mImageSize; i++) {
			// 图片反解密。
			AndroidUtils.enDeCryption(mImagePathList.get(i));
			Drawable d = Drawable.createFromPath(mImagePathList.get(i));
			// Every frame is shown for the same mDuration.
			mAnimationDrawable.addFrame(d, mDuration);
		}
		// 将动画资源添加到ImageView上
		mImageView.setBackgroundDrawable(mAnimationDrawable);

		mAnimationPair = AnimationUtil.getAnimationPair(entity.getPluginAnimations(), entity.getPageWidth(),
				entity.getPageHeight());

	}

	/**
	 * 设置动画组件在屏幕中的位置
	 * 
	 * @param box
	 *            要显示组件的显示框
	 * */
	private void setLayout(final Box box) {
		FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight(),
				Gravity.LEFT);
		parms.leftMargin = box.getLeftMargin();
		parms.topMargin = box.getTopMargin();
		this.setLayoutParams(parms);
		// Red shows wherever the centered image does not cover the box.
		this.setBackgroundColor(Color.RED);
	}

	@Override
	public void onRender() {
		LogTag.w(TAG, "onRender");

		if (isAutoPlay) {
			mTimerForAutoPlayTimer = new Timer();
			// The task runs once on the Timer's own thread after mDelayTime ms and posts the start
			// of both the audio and the frame loop to the main thread.
			mTimerForAutoPlayTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					post(new Runnable() {
						@Override
						public void run() {
							playMediaPlayer();
							LogTag.i(TAG, "自动播放");
							mAnimationDrawable.start();
						}
					});
				}
			}, mDelayTime);
		}

		mDetector = new GestureDetector(mContext, new MyGestureDetector());
		// 长按也认为是触摸事件
		mDetector.setIsLongpressEnabled(true);
		this.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps the parent from intercepting the rest of this gesture.
				getView().getParent().requestDisallowInterceptTouchEvent(true);
				return mDetector.onTouchEvent(event);
			}
		});
	}

	private void cancelTimer() {
		if (mTimerForAutoPlayTimer != null) {
			// cancel drops the scheduled start, purge clears the cancelled task from the timer's
			// queue, and nulling makes repeat calls do nothing.
			mTimerForAutoPlayTimer.cancel();
			mTimerForAutoPlayTimer.purge();
			mTimerForAutoPlayTimer = null;
		}
	}

	private void playMediaPlayer() {
		try {
			File f = new File(mAudioLoc);
			// A missing file shows a short toast instead of playing; both callers start the frame
			// animation either way.
			if (f.exists()) {
				if (mMediaPlayer == null) {
					this.mMediaPlayer = new MediaPlayer();
					this.mMediaPlayer.setDataSource(mAudioLoc);
					// No looping is set here, so playback completes and onCompletion stops the
					// animation.
					this.mMediaPlayer.prepare();
					this.mMediaPlayer.setOnCompletionListener(this);
				}
				this.mMediaPlayer.start();// 开始播放
			} else {
				Toast.makeText(mContext, "音频文件找不到。", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止播放
	 * */
	private void stopMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onPause() {
		// 判断MediaPlayer是否正在播放
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			// Only the audio pauses; the frame animation keeps running.
			mMediaPlayer.pause();
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);
	}

	@Override
	public void destroy() {
		LogTag.i(TAG, "destroy");

		stopMediaPlayer();
		cancelTimer();

	}

	@Override
	public void releaseResources() {
		LogTag.i(TAG, "开始释放精灵组件");

		this.detachAllViewsFromParent();
		mDetector = null;
		stopMediaPlayer();

		if (mImagePathList != null) {
			mImagePathList.clear();
			mImagePathList = null;
		}
		if (mAnimationDrawable != null) {
			// Removing the background and clearing the callback stop the drawable from
			// invalidating this view after release.
			this.setBackgroundDrawable(null);
			mAnimationDrawable.setCallback(null);

			mAnimationDrawable = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Runs when playback ends, which stops the frame loop in step with the audio.
		mAnimationDrawable.stop();
	}

	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during playback restarts the audio from its start and leaves the animation
			// alone; otherwise it starts audio and animation and cancels the pending auto-play
			// start.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.seekTo(0);
			} else {
				playMediaPlayer();
				mAnimationDrawable.start();
				cancelTimer();
			}
			return true;
		}

	}

}
