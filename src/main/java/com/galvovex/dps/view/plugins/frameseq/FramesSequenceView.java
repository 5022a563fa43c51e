/*
 * Shows the images of a CircuitBrowseScroll entity one at a time, stepping through them in a loop
 * either on a timer or by the user's gestures. initialize must run before onRender. initialize
 * loads the image paths, flags and layout. onRender starts timed stepping, starts looping audio on
 * a worker thread and installs touch handling. Automatic steps go autoPlayRunnable → AUTO_PLAY
 * message → handleMessage, which advances currentImageIndex and reposts the runnable after
 * duration ms. Gestures step the same index through fillToGalleryLeft/Right. musicToken, guarded
 * by the view's monitor, lets releaseMusic cancel a player that playMusic's thread is still
 * creating.
 */
package com.galvovex.dps.view.plugins.frameseq;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.ViewSwitcher;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.frameseq.CircuitBrowseScroll;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginImageSwitcher;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图像序列器
 */
public class FramesSequenceView extends PluginImageSwitcher implements PluginView<CircuitBrowseScroll> {
	private static final String TAG = "FramesSequenceView";
	// 命令
	private static int AUTO_PLAY = 2;
	private static int CLICK = 1;
	private GestureDetector detector;
	private CircuitBrowseScroll entity;
	/**
	 * Wait in milliseconds before the first automatic step.
	 */
	private float delayTime = 0;
	private FlingRunnable flingRunnable;
	/**
	 * Index into images of the frame shown; every stepping method wraps it back into
	 * 0..imageSize-1.
	 */
	private int currentImageIndex = 0;
	/**
	 * Milliseconds between automatic steps; it stays 0 when the entity speed is 0, so steps are
	 * then reposted with no delay.
	 */
	private int duration = 0;
	private boolean isAutoPlay = true;
	private boolean isAllowTap = false;
	private boolean isAllowSwipe = true;
	private boolean isReverseImageOrder = false;
	private int imageSize;
	private ArrayList<String> images;
	/**
	 * true steps forward through images, false backward; auto-play with reversed order starts at
	 * false, and onScroll sets it to the last drag direction.
	 */
	private boolean directionOfRotation = true;
	private boolean mShouldStopFling;
	private boolean isPlaying = false;
	private MediaPlayer mediaPlayer;
	/**
	 * Incremented by releaseMusic; playMusic's thread compares it with the value captured at
	 * launch to discard a player created after a release.
	 */
	private int musicToken = 0;
	private FrameLayout.LayoutParams lp = null;
	private AnimationPair mAnimationPair;
	/**
	 * Each run queues one AUTO_PLAY message, and handling that message posts this runnable again,
	 * which forms the play loop.
	 */
	private Runnable autoPlayRunnable = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = AUTO_PLAY;
			frameHandler.sendMessage(msg);
		}
	};
    private Context context;
	/**
	 * 构造方法
	 */
	public FramesSequenceView(Context context) {
		super(context);
        this.context=context;
		LogTag.i(TAG, "初始化FramesSequenceView组件...");
	}

	/**
	 * 初始化
	 */
	public void initialize(CircuitBrowseScroll entity) {
		LogTag.i(TAG, "当前的组件是图像序列");
		this.entity = entity;
		this.images = entity.getImages();
		this.imageSize = images.size();
		for (int i = 0; i < imageSize; i++) {
			AndroidUtils.enDeCryption(images.get(i));
		}
		this.isAutoPlay = entity.isAutoPlay();
		this.isAllowTap = entity.isAllowTap();
		this.isAllowSwipe = entity.isAllowSwipe();
		this.isReverseImageOrder = entity.isReverseImageOrder();
		if (isAutoPlay && isReverseImageOrder)// 自动播放 && 反转则倒序滚动
		{
			directionOfRotation = false;
		}
		// The entity gives seconds, so 2.5 becomes 2500 ms.
		delayTime = entity.getDelayTime() * 1000;// 得到的是秒
		imageSize = images.size();

		final Box box = entity.getBoundBox();
		// lp sizes every ImageView the factory makes, so the switcher's children all match the
		// bound box.
		lp = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight());

		// The factory that builds the switcher's ImageView children is installed before the first
		// frame is set.
		setFactory(new CircuitBrowserScrollViewFactory());

		// currentImageIndex starts at 0, so the first image is shown; an empty list throws
		// IndexOutOfBoundsException here.
		setImageURI(Uri.parse(images.get(currentImageIndex)));

		setLayout(box);
		mAnimationPair = AnimationUtil.getAnimationPair(entity.getPluginAnimations(), entity.getPageWidth(), entity.getPageHeight());
	}


	/**
	 * Only capturing the token runs under this method's lock; the thread takes the monitor again
	 * before publishing its player.
	 */
	private synchronized void playMusic(final String path) {
		LogTag.w(TAG, "playMusic");
		final int token = musicToken;
		Thread th = new Thread() {
			public void run() {
				// Replaces any player left over from an earlier call.
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				MediaPlayer player = MediaPlayer.create(context, Uri.parse(path));
				// 音频无法加载时 create 返回 null
				if (player == null) {
					return;
				}
				synchronized (FramesSequenceView.this) {
					// If releaseMusic ran after this call began, the token has moved on, so the
					// new player is released instead of started.
					if (token != musicToken) {
						player.release();
						return;
					}
					mediaPlayer = player;
					mediaPlayer.setLooping(true);

					mediaPlayer.start();
				}
				LogTag.w(TAG, "播放音乐线程!");

			}
		};
		th.start();

	}

	/**
	 * 设置布局
	 */
	private void setLayout(Box box) {
		// Gravity.LEFT plus the margins place the view at the box's left and top offsets inside a
		// FrameLayout parent.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight(), Gravity.LEFT);
		layoutParams.leftMargin = box.getLeftMargin();
		layoutParams.topMargin = box.getTopMargin();
		setLayoutParams(layoutParams);

	}

	/**
	 * 返回视图对象
	 */
	@Override
	public View getView() {
		return this;
	}

	/**
	 * 向左边填充图片
	 */
	private void fillToGalleryLeft() {
		// Steps one frame back with wraparound, for example index 0 of 5 images becomes 4. Once
		// images is null after releaseResources, only the index changes.
		LogTag.i(TAG, "fillToGalleryLeft : @ " + currentImageIndex);
		currentImageIndex -= 1;
		if (currentImageIndex < 0)
			currentImageIndex = imageSize - 1;
		else if (currentImageIndex > imageSize - 1)
			currentImageIndex = 0;
		destroyDrawingCache();
		// 当前是图片缓存路径
		if (images != null)
			setImageURI(Uri.parse(images.get(currentImageIndex)));
	}

	/**
	 * 向右边填充图片
	 */
	private void fillToGalleryRight() {
		// Steps one frame forward with wraparound, for example index 4 of 5 images becomes 0.
		currentImageIndex += 1;
		LogTag.i(TAG, "fillToGalleryRight :  @ " + currentImageIndex);
		if (currentImageIndex > imageSize - 1)
			currentImageIndex = 0;
		else if (currentImageIndex < 0)
			currentImageIndex = imageSize - 1;
		destroyDrawingCache();
		// 当前是图片缓存路径
		if (images != null)
			setImageURI(Uri.parse(images.get(currentImageIndex)));
	}

	@Override
	public void destroy() {
		// Ends the auto-play loop by dropping both queued AUTO_PLAY messages and pending runnable
		// posts, then releases the audio; the touch listener stays installed.
		clearAnimation();
		LogTag.i(TAG, "destroy");
		if (frameHandler != null) {
			frameHandler.removeMessages(AUTO_PLAY);
			frameHandler.removeCallbacks(autoPlayRunnable);
		}
		releaseMusic();

	}

	/**
	 * Releases the music player. A player that playMusic's thread is still creating is released
	 * as soon as it is ready.
	 */
	private synchronized void releaseMusic() {
		// The token is bumped first, so a playMusic thread still inside MediaPlayer.create sees
		// the change and releases its own player.
		musicToken++;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 渲染时调用
	 */
	@Override
	public void onRender() {
		LogTag.w(TAG, "onRender");
		// With no images nothing starts: no timer, no audio, no touch listener.
		if (imageSize > 0) {
			// Speed counts frames per second, so speed 4 gives 250 ms per frame; integer division
			// makes any speed above 1000 give 0.
			LogTag.w("CF", isAutoPlay + "autoPlay");
			// 如果是周期播放
			if (entity.getSpeed() != 0)
				duration = 1000 / entity.getSpeed();
			// 如果是自动播放
			if (isAutoPlay) {
				HashMap<String, Object> behavior = new HashMap<String, Object>();
				// PlayMode 0 is reported for automatic play, and 1 for the user-driven events in
				// the gesture listener.
				behavior.put("PlayMode", 0);
				readPluginInfo(5, behavior, entity.getId());
				// Only the first step is delayed by delayTime; later steps are spaced by duration.
				frameHandler.postDelayed(autoPlayRunnable, (long) delayTime);
				isPlaying = true;
				LogTag.i(TAG, "delayTime=" + delayTime);
			}
			if (entity.getAudio_Loc() != null) {
				File musicFile = new File(entity.getAudio_Loc());
				playMusic(musicFile.getAbsolutePath());
			}
			// The fling runnable and detector exist only from here on, and the gesture callbacks
			// use them.
			flingRunnable = new FlingRunnable(context);
			detector = new GestureDetector(context, new CircuitBrowserScrollViewGestureDetector());
			// 设置长按为真
			detector.setIsLongpressEnabled(true);
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					LogTag.i(TAG, "onTouch ...");
					boolean attachedToWindow = false;
					// Touches are consumed in manual mode with swiping on, and in automatic mode with
					// tapping on, where the parent may still take a swipe. Otherwise false is
					// returned so the parent gets the gesture.
					if (!isAutoPlay && isAllowSwipe) {
						LogTag.i(TAG, "onTouch ...111");
						ViewParent parent = getView().getParent();
						// 禁止父视图拦截此手势，由本视图处理
						parent.requestDisallowInterceptTouchEvent(true);
						attachedToWindow = detector.onTouchEvent(event);
					} else if (isAutoPlay && isAllowTap) {
						attachedToWindow = detector.onTouchEvent(event);
					}

					return attachedToWindow;
				}
			});
		}
	}

	/**
	 * 释放资源
	 */
	@Override
	public void releaseResources() {
		LogTag.i(TAG, "开始释放图像序列化");
		// Tears down more than destroy does: besides stopping the loop and the audio, it removes
		// the child views and drops the handler, fling runnable, detector, image list and layout
		// params.
		clearAnimation();
		detachAllViewsFromParent();
		if (frameHandler != null) {
			frameHandler.removeMessages(AUTO_PLAY);
			frameHandler.removeCallbacks(autoPlayRunnable);
			frameHandler = null;
		}
		if (flingRunnable != null) {
			flingRunnable.stop(true);
			flingRunnable = null;
		}
		detector = null;
		releaseMusic();
		try {
			finalize();
		} catch (Throwable e) {
			LogTag.w("图像序列化清理时异常", e.getMessage());
		}
		images.clear();
		images = null;
		lp = null;
		System.gc();
	}

	/**
	 * 方法描述:停止音乐
	 */
	public void stopMusic() {
		// Pauses rather than releases, so playMusic() can resume the same player.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * 方法描述:播放音乐
	 */
	public void playMusic() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	/**
	 * Turns a fling into frame steps: a Scroller runs the fling, and each run posted through
	 * post(this) advances exactly one frame. So the number of steps follows how long the fling
	 * lasts, and the scroll distance does not matter.
	 */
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
			// A negative velocity starts at Integer.MAX_VALUE, so the scroller can move down
			// through its 0..MAX_VALUE range; a positive one starts at 0.
			int initialX = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
			mLastFlingX = initialX;
			mScroller.fling(initialX, 0, initialVelocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
			post(this);
		}

		public void stop(boolean scrollIntoSlots) {
			removeCallbacks(this);
			endFling(scrollIntoSlots);
		}

		private void endFling(boolean scrollIntoSlots) {
			mScroller.forceFinished(true);
		}

		@Override
		public void run() {
			mShouldStopFling = false;
			final Scroller scroller = mScroller;

			boolean more = scroller.computeScrollOffset();
			final int x = scroller.getCurrX();
			LogTag.i(TAG, "more : " + more);
			// The delta reaches trackMotionScroll but is used only in its log line.
			int delta = mLastFlingX - x;
			trackMotionScroll(delta);

			// Keeps posting itself until the Scroller reports the fling finished.
			if (more && !mShouldStopFling) {
				mLastFlingX = x;
				LogTag.i(TAG, "mLastFlingX : " + mLastFlingX);
				post(this);
			} else {
				endFling(true);
			}
		}

		private void trackMotionScroll(int deltaX) {
			// The direction comes from directionOfRotation, not the sign of deltaX, so a fling
			// repeats the direction of the last drag or the auto-play order.
			if (directionOfRotation) {
				LogTag.i(TAG, "trackMotionScroll fillToGalleryRight" + deltaX);
				fillToGalleryRight();
			} else {
				LogTag.i(TAG, "trackMotionScroll fillToGalleryLeft" + deltaX);
				fillToGalleryLeft();
			}
		}
	}

	/**
	 * 播放动画
	 */
	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}


	private class CircuitBrowserScrollViewFactory implements ViewSwitcher.ViewFactory {

		@Override
		public View makeView() {
			// ViewSwitcher calls makeView once for each of its two children.
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(lp);
			return iv;
		}

	}

	private class CircuitBrowserScrollViewGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down lets the detector go on to report the fling, scroll and tap
			// events of the same gesture.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (!isAutoPlay && isAllowSwipe) {
				LogTag.i(TAG, "onFling : " + velocityX);
				// Flings slower than 50 pixels per second along x are ignored.
				if (Math.abs(velocityX) > 50) {
					flingRunnable.startUsingVelocity((int) velocityX);

					HashMap<String, Object> behavior = new HashMap<String, Object>();
					behavior.put("PlayMode", 1);
					// TouchMode 4 marks a swipe.
					behavior.put("TouchMode", 4);
					readPluginInfo(5, behavior, entity.getId());
				}
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 统计
			HashMap<String, Object> behavior = new HashMap<String, Object>();
			// The tap is reported before isAllowTap is checked, so it is counted even when taps do
			// nothing.
			behavior.put("PlayMode", 1);
			// TouchMode 0：单击 1：长按 2：双击 3：拖动 4：滑动
			behavior.put("TouchMode", 0);
			readPluginInfo(5, behavior, entity.getId());

			// 只能单击或长按触发！
			if (isAutoPlay) {
				if (isAllowTap) {
					// Toggles play: pausing cancels any fling, the pending next step and the
					// audio; resuming posts the runnable at once, so the next frame shows without
					// waiting.
					if (isPlaying) {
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
			} else {
				// In manual mode a tap sends CLICK, which steps one frame in the current
				// direction.
				if (isAllowTap) {
					Message msg = new Message();
					msg.what = CLICK;
					frameHandler.sendMessage(msg);
				}
			}
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!isAutoPlay) {
				// Any onScroll event with more than 1 px between the down point and the current
				// point steps one frame, so a long drag steps on every move event. A finger moving
				// left (e1.x > e2.x) steps backward and sets that direction.
				if (e1.getX() - e2.getX() > 1) {
					directionOfRotation = false;
					fillToGalleryLeft();
				} else if (e1.getX() - e2.getX() < -1) {
					directionOfRotation = true;
					fillToGalleryRight();
				}
				return true;
			}
			// In auto mode scrolls are not consumed.
			return false;
		}
	}

	/**
	 * 处理类
	 */
	private Handler frameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Bound to the looper of the thread that builds the view; CLICK steps once, while
			// AUTO_PLAY steps and then reschedules itself.
			switch (msg.what) {
			case 1: // 如果是点击事件
				changeDirection();
				destroyDrawingCache();
				setImageURI(Uri.parse(images.get(currentImageIndex)));
				invalidate();
				break;
			case 2: // 如果是自动事件
				changeDirection();
                LogTag.w("cf","images=null is"+(null==images));
				destroyDrawingCache();
				setImageURI(Uri.parse(images.get(currentImageIndex)));
				// The repost below keeps the loop alive until destroy, releaseResources or a
				// pausing tap removes the runnable.
				invalidate();
				// 控制播发时间
				postDelayed(autoPlayRunnable, duration);
				break;
			}
		}

		// Advances currentImageIndex one step in the current direction: forward from imageSize-1
		// goes to 0, and backward from 0 goes to imageSize-1.
		private void changeDirection() {
			if (directionOfRotation)// 正序
			{
				currentImageIndex = currentImageIndex + 1;
				if (currentImageIndex >= imageSize) {
					currentImageIndex = 0;
				}
			} else// 倒序
			{
				currentImageIndex = currentImageIndex - 1;
				if (currentImageIndex < 0) {
					currentImageIndex = imageSize - 1;
				}
			}
		}
	};

}
