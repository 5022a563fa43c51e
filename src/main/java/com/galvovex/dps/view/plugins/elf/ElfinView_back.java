/*
 * Shows a sequence of still images as a flip-book inside an ImageSwitcher that the entity's
 * bounding box sizes and places, with optional looping audio. initialize builds the full path list
 * and the layout, and onRender then starts the behaviour. In auto-play mode, autoPlayRunnable and
 * frameHandler form a timed loop that advances currentImageIndex one frame per tick. In manual
 * mode, scroll, fling and tap gestures step the same index forward or back. directionOfRotation,
 * set by the last scroll, decides whether each timed, tap or fling step moves forward or backward,
 * and the index wraps at both ends. initialize must run before onRender, and releaseResources ends
 * the loop and drops the image list.
 */
package com.galvovex.dps.view.plugins.elf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.ViewSwitcher;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.elf.Elfin;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 *   一定要注意，组件的位置bounding box并不是组件的中心，而是组件的左上点！！！
 * */
public class ElfinView_back extends ImageSwitcher implements PluginView<Elfin>, MediaPlayer.OnCompletionListener {

	private static final String TAG = "ElfinView";
	/**
	 * Message codes for frameHandler; its switch matches the literal values 1 and 2, so changing
	 * these means changing those cases too.
	 */
	private static int CLICK = 1;
	private static int AUTO_PLAY = 2;
	private MediaPlayer mediaPlayer;
	private Context context;
	private Elfin entity;
	private AnimationPair mAnimationPair;

	private FrameLayout.LayoutParams params = null;
	/** 当前图片的索引 */
	private int currentImageIndex = 0;
	/**
	 * Full paths (directory, separator, name) in the entity's order; currentImageIndex stays
	 * within 0..imageSize-1 while the list is not empty.
	 */
	private ArrayList<String> images;
	private int imageSize;

	/**
	 * Milliseconds between auto-play frames; it stays 0 when the entity's speed is 0, so frames
	 * are then reposted with no delay.
	 */
	private int duration = 0;
	private boolean isAutoPlay = true;
	private boolean isPlaying = false;
	/** 是顺时针旋转还是逆时针旋转 */
	private boolean directionOfRotation = true;

	/**
	 * Created in onRender together with the gesture detector whose onFling uses it.
	 */
	private FlingRunnable flingRunnable;

	/** 图片所在的目录 */
	private String imageDir;
	/**
	 * Wait before the first auto-play frame, in milliseconds after the conversion in initialize.
	 */
	private float delayTime;
	private String audioLoc;

	public ElfinView_back(Context context) {
		super(context);
		this.context = context;
		LogTag.i(TAG, "初始化ElfinView组件...");
	}

	/**
	 * 初始化Elfin组件
	 * 
	 * @param entity
	 * */
	public void initialize(final Elfin entity) {
		LogTag.i(TAG, "当前的组件是精灵组件");
		this.entity = entity;
		this.imageDir = entity.getImageDirectory();

		String[] imageNames = entity.getImageNames();
		images = new ArrayList<String>();
		for (String imgName : imageNames) {
			images.add(new StringBuilder(String.valueOf(imageDir)).append(File.separator).append(imgName).toString());
		}

		this.imageSize = images.size();

		for (int i = 0; i < imageSize; i++) {
			// Each image file goes through AndroidUtils.enDeCryption before the first setImageURI
			// call below loads any frame.
			AndroidUtils.enDeCryption(images.get(i));
		}

		if (entity.getSpeed() != 0) {
			// Integer division: speed 25 gives 40 ms per frame, speed 3 gives 333 ms, and any
			// speed above 1000 gives 0.
			duration = (1000 / entity.getSpeed());
		}
		this.isAutoPlay = entity.isAutoPlay();
		// Scaled by 1000, so a value of 2 becomes a 2000 ms wait before the first auto-play frame.
		this.delayTime = entity.getDelayTime() * 1000;
		this.audioLoc = entity.getAudio_Loc();

		Box box = entity.getBoundBox();
		// Kept in a field because ElfinViewFactory.makeView reads it, so it must be set before
		// setFactory below.
		this.params = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight());
		// setFactory creates the switcher's child ImageViews, which must exist before setImageURI
		// can show a frame.
		this.setFactory(new ElfinViewFactory());
		// Shows frame 0 with no timer or gesture running yet; initialize needs at least one image
		// name, since get(0) on an empty list throws IndexOutOfBoundsException.
		this.setImageURI(Uri.parse(images.get(currentImageIndex)));

		this.setLayout(box);

		mAnimationPair = AnimationUtil.getAnimationPair(entity.getPluginAnimations(), entity.getPageWidth(),
				entity.getPageHeight());
	}

	/**
	 * 设置组件在屏幕中的位置
	 * 
	 * @param box
	 *            要显示组件的显示框
	 * */
	private void setLayout(final Box box) {
		// Gravity.LEFT plus the two margins puts the view's top-left corner at the box's left and
		// top offsets inside the parent FrameLayout.
		FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight(),
				Gravity.LEFT);
		parms.leftMargin = box.getLeftMargin();
		parms.topMargin = box.getTopMargin();
		this.setLayoutParams(parms);
	}

	/**
	 * 播放音频文件
	 * */
	private synchronized void playMusic() {
		LogTag.w(TAG, "playMusic");
		// MediaPlayer.prepare blocks until the source is ready, so playback setup runs on a new
		// thread instead of the UI thread.
		new Thread() {
			@Override
			public void run() {
				playMediaPlayer();
			}
		}.start();
	}

	/**
	 * 播放MediaPlayer
	 */
	private void playMediaPlayer() {
		try {
			// Created once and reused; looping keeps the audio repeating until it is paused or
			// stopped.
			if (mediaPlayer == null) {
				this.mediaPlayer = new MediaPlayer();
				this.mediaPlayer.setDataSource(audioLoc);
				this.mediaPlayer.setLooping(true);
				this.mediaPlayer.prepare();
				this.mediaPlayer.setOnCompletionListener(this);
			}
			this.mediaPlayer.start();// 开始播放
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the half-built player is released and nulled, so the next call starts
			// over with a new one.
			if (this.mediaPlayer != null) {
				this.mediaPlayer.release();
				this.mediaPlayer = null;
			}
		}
	}

	/**
	 * 停止播放
	 */
	private void stopMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			// Nulling the field lets playMediaPlayer build and prepare a fresh player later.
			mediaPlayer = null;
		}
	}

	@Override
	public View getView() {
		return (View) this;
	}

	/**
	 * 前翻
	 */
	private void fillToGalleryLeft() {
		LogTag.i(TAG, "fillToGalleryLeft : @ " + currentImageIndex);

		// Steps back one frame with wrap-around: with 5 images, index 0 becomes -1 and then 4.
		currentImageIndex--;

		if (currentImageIndex < 0) {
			currentImageIndex = imageSize - 1;
		} else if (currentImageIndex > imageSize - 1) {
			currentImageIndex = 0;
		}

		// 清楚缓存
		this.destroyDrawingCache();
		// Guards calls made after releaseResources has nulled the list.
		if (this.images != null) {
			this.setImageURI(Uri.parse(images.get(currentImageIndex)));
		}
	}

	/**
	 * 后翻
	 */
	private void fillToGalleryRight() {
		// Steps forward with wrap-around: with 5 images, index 4 becomes 5 and then 0.
		currentImageIndex++;

		LogTag.i(TAG, "fillToGalleryRight :  @ " + currentImageIndex);

		if (currentImageIndex > imageSize - 1) {
			currentImageIndex = 0;
		} else if (currentImageIndex < 0) {
			currentImageIndex = imageSize - 1;
		}

		// 清楚缓存
		this.destroyDrawingCache();
		if (this.images != null) {
			this.setImageURI(Uri.parse(images.get(currentImageIndex)));
		}
	}

	/**
	 * 销毁
	 */
	public void destroy() {
		LogTag.i(TAG, "destroy");

		if (this.frameHandler != null) {
			// 移除任务
			this.frameHandler.removeMessages(AUTO_PLAY);
			this.frameHandler.removeCallbacks(autoPlayRunnable);
		}
		this.stopMediaPlayer();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onPause() {
		// The audio is released, not paused, so playing again means preparing it anew; the frame
		// loop is not stopped here.
		stopMediaPlayer();
		
	}

	@Override
	public void onResume() {
	}

	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);
	}

	@Override
	public void onRender() {
		LogTag.w(TAG,"onRender");
		// With no images, nothing starts and no touch handling is installed.
		if (imageSize > 0) {
			
			/** 如果是自动播放 */
			if (isAutoPlay) {
				// Starts the auto-play loop: after delayTime ms autoPlayRunnable sends AUTO_PLAY,
				// and each handled AUTO_PLAY schedules the next one after duration ms.
				this.frameHandler.postDelayed(autoPlayRunnable, (long) delayTime);
				isPlaying = true;
				LogTag.i(TAG, "delayTime=" + delayTime);
			}

			if (audioLoc != null) {
				File musicFile = new File(audioLoc);
				// Audio starts only when a path is set and the file exists.
				if (musicFile.exists()) {
					this.playMusic();
				}
			}

			/** 此为惯性滚动 */
			flingRunnable = new FlingRunnable(context);
			this.detector = new GestureDetector(context, new ElfinViewGestureDetector());
			this.detector.setIsLongpressEnabled(true);
			this.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					LogTag.i(TAG, "onTouch()");
					// Keeps the parent from taking over the rest of the gesture, such as a
					// horizontal swipe, once this view has seen the touch.
					getView().getParent().requestDisallowInterceptTouchEvent(true);
					// Because onDown returns true, the detector's answer on the down event keeps
					// the rest of the gesture's events coming to this listener.
					return detector.onTouchEvent(event);
				}
			});
		}
	}

	@Override
	public void releaseResources() {
		LogTag.i(TAG, "开始释放图像序列化");

		this.detachAllViewsFromParent();
		if (frameHandler != null) {
			// 移除任务
			this.frameHandler.removeMessages(AUTO_PLAY);
			this.frameHandler.removeCallbacks(autoPlayRunnable);
			this.frameHandler = null;
		}
		if (flingRunnable != null) {
			this.flingRunnable.stop(true);
			this.flingRunnable = null;
		}
		this.detector = null;
		this.stopMediaPlayer();
		this.images.clear();
		this.images = null;
		this.params = null;
	}

	private class ElfinViewFactory implements ViewSwitcher.ViewFactory {

		@Override
		public View makeView() {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(params);
			return iv;
		}
	}

	private GestureDetector detector;

	/**
	 * 此为 惯性滚动
	 * 
	 * */
	private class FlingRunnable implements Runnable {

		private Scroller mScroller;
		private int mLastFlingX;

		public FlingRunnable(Context context) {
			mScroller = new Scroller(context);
		}

		private void startCommon() {
			// Remove any pending flings
			removeCallbacks(this);
		}

		public void startUsingVelocity(int initialVelocity) {
			if (initialVelocity == 0)
				return;

			startCommon();

			// Starts at the end the scroller moves away from: a negative velocity counts down from
			// Integer.MAX_VALUE and a positive one counts up from 0, so the position stays within
			// 0..MAX_VALUE.
			int initialX = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
			mLastFlingX = initialX;
			mScroller.fling(initialX, 0, initialVelocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

			// The first step runs on a later pass of the UI message loop; run then reposts itself
			// while the scroller is still moving.
			post(this);
		}

		public void stop(boolean scrollIntoSlots) {
			removeCallbacks(this);
			endFling(scrollIntoSlots);
		}

		private void endFling(boolean scrollIntoSlots) {
			/*
			 * Force the scroller's status to finished (without setting its
			 * position to the end)
			 */
			mScroller.forceFinished(true);
		}

		public void run() {
			ElfinView_back.this.mShouldStopFling = false;
			final Scroller scroller = mScroller;
			boolean more = scroller.computeScrollOffset();
			final int x = scroller.getCurrX();
			LogTag.i(TAG, "more : " + more);
			// Each run steps exactly one frame through trackMotionScroll, whatever the size of
			// delta, so the fling's length sets how many frames turn.
			int delta = mLastFlingX - x;
			trackMotionScroll(delta);
			// Keep flinging while the scroller is still moving
			if (more && !mShouldStopFling) {
				mLastFlingX = x;
				LogTag.i(TAG, "mLastFlingX : " + mLastFlingX);
				post(this);
			} else {
				endFling(true);
			}
		}
	}

	private void trackMotionScroll(int deltaX) {
		// deltaX appears only in the log; the direction comes from directionOfRotation, which the
		// last onScroll set.
		if (directionOfRotation) {
			LogTag.i(TAG, "trackMotionScroll fillToGalleryRight" + deltaX);
			fillToGalleryRight();
		} else {
			LogTag.i(TAG, "trackMotionScroll fillToGalleryLeft" + deltaX);
			fillToGalleryLeft();
		}
	}

	private class ElfinViewGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean result = true;
			// In auto-play, scrolling returns false and leaves the frame unchanged.
			if (isAutoPlay) {
				result = false;
			} else {
				// 前翻
				if (e1.getX() - e2.getX() > 1) {
					directionOfRotation = false;
					fillToGalleryLeft();
				}
				// 后翻
				else if (e1.getX() - e2.getX() < -1) {
					directionOfRotation = true;
					fillToGalleryRight();
				}
			}
			return result;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (!isAutoPlay) {
				LogTag.i(TAG, "onFling : " + velocityX);

				// Flings slower than 50 px per second are ignored; faster ones start a run of
				// single-frame steps through FlingRunnable.
				if (Math.abs(velocityX) > 50) {
					// 此为惯性滚动
					flingRunnable.startUsingVelocity((int) velocityX);
				}
			}
			return true;
		}

		// 单击组件
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 如果是自动播放
			if (isAutoPlay) {
				// A tap toggles auto-play: pausing removes the next scheduled tick and pauses the
				// audio where it is, while resuming posts a tick at once and continues the audio.
				if (isPlaying) {// 正在播放
					flingRunnable.stop(false);
					frameHandler.removeCallbacks(autoPlayRunnable);
					isPlaying = false;
					if (mediaPlayer != null) {
						mediaPlayer.pause();
					}
				} else {
					frameHandler.post(autoPlayRunnable);
					isPlaying = true;
					if (mediaPlayer != null) {
						mediaPlayer.start();
					}
				}

			}
			// 如果非自动播放
			else {
				// In manual mode a tap sends CLICK, which steps one frame in the last scroll
				// direction without scheduling another.
				Message msg = new Message();
				msg.what = CLICK;
				frameHandler.sendMessage(msg);
			}
			return super.onSingleTapUp(e);
		}
	}

	private boolean mShouldStopFling;
	/**
	 * 自动播放 或 单击组件
	 */
	private Runnable autoPlayRunnable = new Runnable() {

		public void run() {
			// Sends a message instead of changing the frame itself, so every frame change happens
			// in frameHandler.handleMessage.
			Message msg = new Message();
			msg.what = AUTO_PLAY;
			frameHandler.sendMessage(msg);
		}
	};
	/** 帧控制 */
	private Handler frameHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				changeDirection();
				// 清楚缓存
				destroyDrawingCache();
				setImageURI(Uri.parse(images.get(currentImageIndex)));
				invalidate();
				break;
			case 2:
				changeDirection();
				LogTag.w("cf", "images=null is" + (images == null));

				// 清楚缓存
				destroyDrawingCache();
				setImageURI(Uri.parse(images.get(currentImageIndex)));

				invalidate();
				// Rescheduling here keeps the loop going until a tap, destroy or releaseResources
				// removes the pending runnable.
				postDelayed(autoPlayRunnable, duration);
				break;
			default:
				break;
			}
		}

		private void changeDirection() {
			// Uses the same wrap rules as the fill methods; true moves forward, false moves back.
			if (directionOfRotation) {
				currentImageIndex++;
				if (currentImageIndex >= imageSize) {
					currentImageIndex = 0;
				}
			} else {
				currentImageIndex--;
				if (currentImageIndex < 0) {
					currentImageIndex = imageSize - 1;
				}
			}
		}
	};
}
