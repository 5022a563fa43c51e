/*
 * Shows an audio plugin as a play/pause button with an optional bar or round progress fill, and
 * drives a MediaPlayer from clicks or from a delayed auto-play. initialize must run first: it
 * reads the Audio entity, passes its file paths to AndroidUtils, scales the icons to the box and
 * adds the child views. onRender then schedules auto-play. Playback state lives in mediaPlayer and
 * mDuration. The handler mProgressRefresher repaints the icon on any message and also runs
 * ProgressRefresher every 200 ms to push position/duration into the progress view. destroy,
 * onCompletion and releaseResources stop the player and clear the handler's queue.
 */
package com.galvovex.dps.view.plugins.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.audio.Audio;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class AudioView extends PluginFrameLayout implements
		PluginView<Audio>, MediaPlayer.OnCompletionListener, View.OnClickListener {
	private static final String TAG = "AudioView";
	/**
	 * Created lazily by playMediaPlayer and set back to null whenever it is released, so null
	 * means there is no prepared player.
	 */
	private MediaPlayer mediaPlayer = null;
	private Bitmap playBitmap = null;
	private Bitmap pauseBitmap = null;
	private ImageButton playPauseBtn = null;
	/**
	 * Holds a RectProgress or a RoundProgress depending on progressStyle; it stays null for any
	 * other style, including WORD.
	 */
	private AbsProgress progressBar = null;
	private Audio mAudioEntity;
	private Context mContext;
	/**
	 * Set only while an auto-play delay is pending; cancelTimer cancels it and clears it.
	 */
	private Timer mTimerForAutoPlayTimer = null;
	private boolean isAutoPlay;
	private boolean isPlayLoop;
	private Box box;
	private String progressStyle;
	private int progressColor;
	/**
	 * Created in the constructor, so it runs on the thread that builds the view. Every message it
	 * receives refreshes the play/pause icon, and its queue also holds the ProgressRefresher runs.
	 */
	private Handler mProgressRefresher;
	/**
	 * Track length in milliseconds from the prepared player; while it is zero, ProgressRefresher
	 * skips the division and leaves progress unchanged.
	 */
	private int mDuration = 0;
	/**
	 * When true, playMediaPlayer returns without playing; the shown code only ever sets it to
	 * false.
	 */
	private boolean isAllowPlay;

	private String resURI;

	/**
	 * Pixel size of the last icon decoded by scaleImageFile, taken before scaling; onClick uses it
	 * to size the WORD popup.
	 */
	private int mLocalWidth;
	private int mLocalHeight;
	private AudioPopupWindow mAudioPopupWindow;

	/**
	 * Cleared when either icon path ends in .jpg. This swaps the stacking order of the button and
	 * the progress view and dims the progress view.
	 */
	private boolean isAlphaSupport = true;

	@Override
	public void onRender() {// 如果是自动播放，则计算出延时，开启线程，等待延时之后开始播放响应的音频。
		if (isAutoPlay) {
			// The delay is given in seconds, so a delay of 3 becomes 3000 ms for the timer.
			int delaytime = mAudioEntity.getDelayTime() * 1000;

			mTimerForAutoPlayTimer = new Timer();
			// The TimerTask runs on the timer's own thread, so playback and the icon update are
			// posted to the handler instead of running there.
			mTimerForAutoPlayTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					mProgressRefresher.post(new Runnable() {
						@Override
						public void run() {
							playMediaPlayer();
							// Message 0 makes the handler swap in the pause icon once playback has
							// started.
							mProgressRefresher.sendEmptyMessage(0);
							LogTag.i(TAG, "自动播放");
						}
					});
				}
			}, delaytime);
			// The first progress refresh is queued 200 ms after the playback post, so mDuration is
			// already set when it runs; after that, each run reschedules itself.
			mProgressRefresher.postDelayed(new ProgressRefresher(),
					delaytime + 200);

			// PlayMode 0 tags this as auto-play in the parameters passed with code 2 and the
			// entity id to readPluginInfo.
			HashMap<String, Object> playPamrams = new HashMap<String, Object>();
			playPamrams.put("PlayMode", 0);// 0：自动播放 1：手动，2：后台播放；
			readPluginInfo(2, playPamrams, mAudioEntity.getId());
		}

	}

	@Override
	public void playAnimation() {

	}

	@Override
	public void destroy() {
		clearAnimation();
		LogTag.i(TAG, "销毁音乐播放器");
		// 释放资源，清空图片，判断音乐是否在播放，是否已终止，同时结束已开启的与播放相关的线程。
		cancelTimer();
		reset();
		stopMediaPlayer();
	}

	@Override
	public void releaseResources() {
		if (mAudioPopupWindow != null) {
			mAudioPopupWindow.releaseResource();
		}

		if (playBitmap != null && !playBitmap.isRecycled()) {
			playBitmap.recycle();
			playBitmap = null;
		}
		// When no separate pause icon loaded, pauseBitmap is the same object as playBitmap, so the
		// isRecycled check keeps the shared bitmap from being recycled twice.
		if (pauseBitmap != null && !pauseBitmap.isRecycled()) {
			pauseBitmap.recycle();
			pauseBitmap = null;
		}

		if (playPauseBtn != null) {
			playPauseBtn.setImageBitmap(null);
			playPauseBtn = null;
		}

		// Children are detached, and the handler queue is emptied before the handler is dropped,
		// so no queued ProgressRefresher runs afterwards.
		removeAllViews();

		progressBar = null;
		if (mProgressRefresher != null) {
			mProgressRefresher.removeCallbacksAndMessages(null);
			mProgressRefresher = null;
		}

		stopMediaPlayer();

		// Paths are read again from the entity and passed to AndroidUtils.encodeAudioRes and
		// encodeRes, mirroring the decode calls made in initialize.
		resURI = mAudioEntity.getAudioPath();// 音频
		String mPlayIcon = mAudioEntity.getPlayIcon();// 播放图片路径
		String mPauseIcon = mAudioEntity.getPauseIcon();// 暂停图片路径

		Log.i("", "audioview 加密: " + resURI);

		AndroidUtils.encodeAudioRes(resURI);
		AndroidUtils.encodeRes(mPlayIcon);
		AndroidUtils.encodeRes(mPauseIcon);

	}

	@Override
	public void onPause() {
		// 暂停：暂停图片替换播放图片，媒体暂停。
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			// This only acts while playing. The player is kept, so a later click resumes from the
			// same position, and clearing the handler freezes the progress fill.
			mediaPlayer.pause();
			updatePlayPause();
			mProgressRefresher.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onResume() {
	}

	public AudioView(Context context) {
		super(context);
		// The handler ignores message contents: any message, such as the 0 sent after auto-play
		// starts, just re-syncs the icon with isPlaying.
		mProgressRefresher = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				updatePlayPause(); // 跟新播放暂停图标
			}
		};
		mContext = context;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void initialize(Audio audio) {
		LogTag.i(TAG, "当前的组件是音频播放");
		// 设置播放模式，把音频放到一个半透明的FrameLayout上，设置确定包围框大大。
		// 判断播放的图标
		// 获取进作条的格式及颜色，如果是单词类的则不显示进度条。
		// 初始化播放和暂停按钮
		// 初始化进程条
		// 添加对应的组件
		// 完成初始化
		mAudioEntity = audio;
		box = mAudioEntity.getBoundBox();
		isAutoPlay = mAudioEntity.isAutoPlay();
		isPlayLoop = mAudioEntity.isPlayLoop();
		progressStyle = mAudioEntity.getProgressStyle();
		resURI = mAudioEntity.getAudioPath();// 音频
		String mPlayIcon = mAudioEntity.getPlayIcon();// 播放图片路径
		String mPauseIcon = mAudioEntity.getPauseIcon();// 暂停图片路径

		// 解密音频
		if (AndroidUtils.isAudioResEncode(resURI)) {
			Log.i("", "audioview 解密1111: " + resURI);
			AndroidUtils.decodeAudioRes(resURI);// 解密音频
		} else {
			Log.i("", "audioview 解密2222: " + resURI);
			AndroidUtils.enDeCryption(resURI);// 解密音频
		}

		AndroidUtils.enDeCryption(mPlayIcon);// 解密播放图片
		AndroidUtils.enDeCryption(mPauseIcon);// 解密暂停图片

		progressColor = mAudioEntity.getProgressColor();

		// 设置音频控件的边界及颜色
		setDrawingCacheEnabled(false);
		setBackgroundColor(Color.TRANSPARENT);
		setLayout(box);

		// 注意：如果是单词新字典类的，则显示其跟作图片作为播放图片。不显示进作条。
		if ("WORD".equals(progressStyle)) {
			// In WORD style the play icon is replaced by bak_annotation.png from the play icon's
			// folder when that file exists, and clicks open the popup instead of playing.
			isAllowPlay = false;
			String str = new File(mAudioEntity.getPlayIcon()).getParent();
			String content = str + File.separatorChar + "bak_annotation.png";
			File coffFile = new File(content);
			if (coffFile.exists()) {
				mPlayIcon = content;
			}
		}

		// 根据播放按键的路径解出图标
		if (StringUtils.isNotBlank(mPlayIcon)
				|| StringUtils.isNotBlank(mPauseIcon)) {
			// Both icons are scaled to a square whose side is the shorter box edge, so a 120x80
			// box gives 80x80 icons.
			boolean playJPG = false;
			boolean pauseJPG = false;

			if (mPlayIcon != null) {
				if (mPlayIcon.endsWith(".jpg") || mPlayIcon.endsWith(".JPG")) {
					playJPG = true; // 播放图标是JPG，就不支持透明
				}
			}

			if (mPauseIcon != null) {
				if (mPauseIcon.endsWith(".jpg") || mPauseIcon.endsWith(".JPG")) {
					pauseJPG = true; // 暂停图标是JPG，就不支持透明
				}
			}

			// 如果有任何一个图片是JPG则都不支持透明，现在只是全部是PNG才支持
			isAlphaSupport = !(playJPG || pauseJPG);
			// 边框大小根据图标的个头来设置，离中心居中方式
			int min = Math.min(box.getWidth(), box.getHeight());

			// 设置播放的默认图标
			if (mPlayIcon != null)
				playBitmap = scaleImageFile(mPlayIcon, min, min);

			// 设置暂停的默认图标
			if (mPauseIcon != null)
				pauseBitmap = scaleImageFile(mPauseIcon, min, min);

			// 如果没有暂停图标或者哪个图标没加载上，就都设置成一样，只显示播放
			if (mPauseIcon == null || pauseBitmap == null)
				pauseBitmap = playBitmap;
			// With this fallback a missing or unreadable icon reuses the other one; if both fail,
			// both stay null and the button shows no image.
			if (mPlayIcon == null || playBitmap == null)
				playBitmap = pauseBitmap;

			// The button is created only in this branch, so with both paths blank playPauseBtn
			// stays null and onTouchEvent treats any touch on the view as a click.
			initPlayPauseButton(); // 初始化，按钮
		}

		// 初始化进度条后，添加到当前视图上
		initProgressBar();

		// 根据透明模式的支持情况把对应的组件增加到界面
		if (isAlphaSupport) {
			// Views added later draw on top. With PNG icons the button sits over the progress
			// fill; with a JPG icon the progress view is added last at 70% alpha so the opaque
			// icon shows through it.
			if (progressBar != null)
				addView(progressBar);
			if (playPauseBtn != null)
				addView(playPauseBtn);
		} else {
			if (playPauseBtn != null)
				addView(playPauseBtn);
			if (progressBar != null) {
				progressBar.setAlpha(0.7f);
				addView(progressBar);
			}
		}

		// 设置初始化完成
		reset();
	}

	/**
	 * 把图片根据参数重新改变尺寸反馈
	 * 
	 * @param filepath
	 *            图片文件路径
	 * @param newWidth
	 *            新的宽度
	 * @param newHeight
	 *            新的高度
	 * @return 返回调整过的图片
	 */
	private Bitmap scaleImageFile(String filepath, int newWidth, int newHeight) {
		// Returns null for a null or empty path, a missing file or an image that cannot be
		// decoded.
		Bitmap newbm = null;
		if (filepath != null && !"".equals(filepath)) {
			File file = new File(filepath);
			if (file.exists()) {
				newbm = BitmapFactory.decodeFile(filepath);
				LogTag.i("音频", "图像的路径是:" + filepath);
				if (newbm == null) {
					return null;
				}
				// Records the original size in mLocalWidth and mLocalHeight as a side effect, so
				// the last decoded icon wins.
				mLocalWidth = newbm.getWidth();
				mLocalHeight = newbm.getHeight();

				// Width and height scale separately, so the aspect ratio is not kept: a 200x100
				// image going to 80x80 uses 0.4 and 0.8.
				float scaleWidth = (float) newWidth / mLocalWidth;
				float scaleHeight = (float) newHeight / mLocalHeight;
				if (scaleHeight != 1 || scaleWidth != 1) {
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					Bitmap bmp = Bitmap.createBitmap(newbm, 0, 0, mLocalWidth,
							mLocalHeight, matrix, true);
					// The source bitmap is recycled once the scaled copy exists; when the size
					// already matches, the decoded bitmap is returned as is.
					if (newbm != null & !newbm.isRecycled()) {
						newbm.recycle();
					}
					newbm = bmp;
				}
			}
		}
		return newbm;
	}

	private void initPlayPauseButton() {
		playPauseBtn = new PlayPauseButton(mContext);
		playPauseBtn.setBackgroundColor(Color.TRANSPARENT);
		playPauseBtn.setOnClickListener(this);
	}

	/**
	 * 初始化进度条，区分是直的进度条还是圆形的
	 */
	private void initProgressBar() {
		// BAR fills the whole box when alpha is supported and is otherwise a centred square of the
		// shorter edge. ROUND is always that centred square, and its arc rect is set here because
		// its onDraw needs it.
		if ("BAR".equals(progressStyle)) {
			progressBar = new RectProgress(this.getContext(), progressColor);
			// 如果是不支持透明的时候，要为占满整个播放区域，那就得看看边框那个大
			LayoutParams FL = null;
			if (isAlphaSupport) {
				// 进度条的所占据的面积比较大。
				FL = new LayoutParams(box.getWidth(), box.getHeight());
			} else {
				// 如果是再播放区域内，进度条应该放在居中的对应位子上，靠边框最小的尺寸设置
				int min = Math.min(box.getWidth(), box.getHeight());
				
				
				
				FL = new LayoutParams(min, min, Gravity.CENTER);
			}

			progressBar.setLayoutParams(FL);
			LogTag.i(TAG, "initProgressbar:bar");
		} else if ("ROUND".equals(progressStyle)) {
			progressBar = new RoundProgress(mContext, progressColor);
			int min = Math.min(box.getWidth(), box.getHeight());

			((RoundProgress) progressBar).setRect(min, min);
			LayoutParams FL = new LayoutParams(min, min, Gravity.CENTER);
			progressBar.setLayoutParams(FL);
			LogTag.i(TAG, "initProgressbar:round");
		}
	}

	public void setIcon(Bitmap bm) {
		playBitmap = bm;
	}

	private void setLayout(Box box) {
		// The layout is 15 px larger than the box in each direction, so a 100x60 box becomes
		// 115x75, placed at the box's left and top margins.
		LayoutParams FL = new LayoutParams(box.getWidth() + 15,
				box.getHeight() + 15, Gravity.LEFT);
		FL.leftMargin = box.getLeftMargin();
		FL.topMargin = box.getTopMargin();
		setLayoutParams(FL);
	}

	public void releaseMusicPlayer() {
		// Unlike stopMediaPlayer, this releases the player without calling stop, and it also drops
		// the progress view reference.
		if (progressBar != null) {
			progressBar.removeAllViews();
			progressBar.destroyDrawingCache();
			progressBar = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = null;
	}

	private void reset() {
		// Returns the view to idle: duration cleared, play icon shown, progress at zero, and all
		// pending handler work dropped, which also ends the ProgressRefresher loop.
		mDuration = 0;
		if (playPauseBtn != null) {
			playPauseBtn.setImageBitmap(playBitmap);
		}
		if (progressBar != null) {
			progressBar.reset();
		}
		mProgressRefresher.removeCallbacksAndMessages(null);

	}

	private void cancelTimer() {
		if (mTimerForAutoPlayTimer != null) {
			mTimerForAutoPlayTimer.cancel();
			mTimerForAutoPlayTimer.purge();
			mTimerForAutoPlayTimer = null;
		}
	}

	/**
	 * 播放器播放
	 * */
	private void playMediaPlayer() {
		if (isAllowPlay) {
			return;
		}
		try {
			// The player is prepared synchronously once and then reused across pause and resume.
			// Auto-play is posted to the handler's thread, where prepare blocks. On failure the
			// player is released.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(resURI);
				mediaPlayer.setLooping(isPlayLoop);
				mediaPlayer.prepare();
				mediaPlayer.setOnCompletionListener(this);
				// 存在异常生，应提高错误处理。
				mDuration = mediaPlayer.getDuration();
			}
			// On an existing paused player, start resumes from the current position; looping was
			// fixed from isPlayLoop when the player was created.
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	private void stopMediaPlayer() {
		if (mediaPlayer != null) {
			// Releasing and nulling the player means the next playMediaPlayer call prepares a
			// fresh one from the start.
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void updatePlayPause() {
		// Shows the pause icon while playing and the play icon otherwise; with no player the icon
		// is left unchanged.
		if (playPauseBtn != null && mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				playPauseBtn.setImageBitmap(pauseBitmap);
			} else {
				playPauseBtn.setImageBitmap(playBitmap);
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// With looping on, nothing is done here. Otherwise the finished player is released, so the
		// next click prepares a new one from the start, and reset restores the play icon and empty
		// progress.
		if (!isPlayLoop) {
			if (mediaPlayer == mp) {
				stopMediaPlayer();
			}
			reset();
		}
	}

	@Override
	public void onClick(View v) {
		// behaviorMode records what the click did, 0 for play or 1 for pause, and is sent with
		// PlayMode 1 to readPluginInfo.
		int behaviorMode = 0;

		// WORD style never touches the player. It builds one popup, sized by
		// AndroidUtils.transform of the last decoded icon's width and height, and reuses it on
		// later clicks.
		if ("WORD".equals(progressStyle)) {
			isAllowPlay = false;
			// 判断是否字典
			if (mAudioPopupWindow == null) {
				mAudioPopupWindow = new AudioPopupWindow(mContext,
						AndroidUtils.transform(mLocalWidth),
						AndroidUtils.transform(mLocalHeight));
			}
			mAudioPopupWindow.showPopupWindow(this, v, playPauseBtn,
					mAudioEntity);
		} else {
			try {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					behaviorMode = 1;
					mProgressRefresher.removeCallbacksAndMessages(null);
				} else {
					// 播放器未开或还未暂停，播放播放器
					playMediaPlayer();
					// Starting by hand cancels any pending auto-play so it cannot start the track
					// again, and restarts the refresher loop with one fresh run 200 ms later.
					cancelTimer();
					mProgressRefresher.removeCallbacksAndMessages(null);
					mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
				}

				HashMap<String, Object> playPamrams = new HashMap<String, Object>();
				playPamrams.put("PlayMode", 1);// 0：自动播放 1：手动，2：后台播放；
				playPamrams.put("behaviorFun", behaviorMode);// 0：播放 1：暂停 ；
				readPluginInfo(2, playPamrams, mAudioEntity.getId());

				// Called after play or pause so the icon matches isPlaying; if preparing failed,
				// the player is null and the icon is left alone.
				updatePlayPause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 没有播放/暂停按钮时，点击整个视图即视为点击按钮
		if (playPauseBtn == null) {
			// Without a button, onClick receives a null view; only the WORD branch uses it,
			// passing it to the popup.
			onClick(null);
			LogTag.i(TAG, "模拟点击到播放/暂停按钮");
			return true;
		} else {
			return super.onTouchEvent(event);
		}

	}

	/**
	 * Each run sets progress to position/duration, so 15000 of 60000 ms gives 0.25. It then clears
	 * the handler queue and posts a new instance 200 ms later, which keeps a single pending run.
	 */
	class ProgressRefresher implements Runnable {
		@Override
		public void run() {
			if (mediaPlayer != null && mDuration != 0) {
				float percent = (float) mediaPlayer.getCurrentPosition()
						/ mDuration;
				if (progressBar != null)
					progressBar.setProgress(percent);
			}
			mProgressRefresher.removeCallbacksAndMessages(null);
			mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
		}
	};
}
