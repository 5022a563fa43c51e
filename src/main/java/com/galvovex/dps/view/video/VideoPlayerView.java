/*
 * Shows a video plugin inside a reader page. initialize places the view from the entity's bound
 * box and shows a cover image and an optional logo. Playback starts on a tap of the cover, or
 * after the entity's delay when autoplay is set. startPlay creates the VideoPlayer and
 * BarController on first use and lays the player over the cover. reset and destroy restore the
 * cover, and releaseResources calls encodeRes on the paths that were passed to enDeCryption. The
 * context must be a ReaderActivity, because several methods cast it to reach the ReaderLayout.
 */
package com.galvovex.dps.view.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.video.Video;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.IPageViewEventListener;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class VideoPlayerView extends PluginFrameLayout implements
		PluginView<Video>, IPageViewEventListener {
	private static final String TAG = "VideoPlayerView";
	private Context mContext;
	private VideoPlayer player;
	private BarController controller;
	private boolean isLocalFile;
	private String mVideoPath;
	private boolean isShowPanel, isFullScreen;
	private boolean isAutoPlay;
	private boolean isPlayLoop;
	private Bitmap mCoverBmp;
	private ImageView mCoverImageView, mLogoImageView;
	private String mFPOContentImage;
	private AnimationPair mAnimationPair = null;
	private Timer mAutoPlayTimer = null;
	private Video mVideoEntity;
	private VideoManager mVideoManager;

	public VideoPlayerView(Context context) {
		super(context);
		mContext = context;
		setBackgroundColor(Color.BLACK);
		mVideoManager = VideoManager.getInstance(mContext);
	}

	@Override
	public void initialize(Video entity) {
		mVideoEntity = entity;
		isLocalFile = entity.isLocalFile();
		mVideoPath = entity.getVideoPath();
		mFPOContentImage = entity.getFPOContentImage();
		isShowPanel = entity.isShowPanel();
		isAutoPlay = entity.isAutoPlay();
		isPlayLoop = entity.isPlayLoop();
		isFullScreen = entity.isFullScreen();
		// Each path passed to enDeCryption here is later passed to encodeRes in releaseResources,
		// under the same condition.
		AndroidUtils.enDeCryption(mVideoPath);
		mAnimationPair = AnimationUtil.getAnimationPair(
				entity.getPluginAnimations(), entity.getPageWidth(),
				entity.getPageHeight());
		setLayout(entity.getBoundBox());
		// 设置封面
		if (mFPOContentImage != null && new File(mFPOContentImage).exists()) {
			AndroidUtils.enDeCryption(mFPOContentImage);
			mCoverBmp = BitmapUtils.scaleImageFile(mFPOContentImage,
					mVideoEntity.getBoundBox().getWidth(), mVideoEntity
							.getBoundBox().getHeight());
		} else {
			mCoverBmp = createVideoThumbnail(mVideoPath);
		}

		mCoverImageView = new ImageView(mContext);
		mCoverImageView.setImageBitmap(mCoverBmp);
		mCoverImageView.setScaleType(ScaleType.FIT_XY);
		android.widget.FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mCoverImageView.setLayoutParams(param);
		mCoverImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap records reading behaviour code 25 with PlayMode 1, then cancels any
				// pending auto-play so the timer cannot start the video a second time. In
				// full-screen mode the cover is left visible, because that path zooms the player
				// instead of showing it here.
				HashMap<String, Object> exreaInfo = new HashMap<String, Object>();
				exreaInfo.put("PlayMode", 1);
				exreaInfo.put("behaviorFun", 0);
				// 阅读行为记录
				readPluginInfo(25, exreaInfo, mVideoEntity.getId());
				cancelTimer();
				startPlay();
				if (!isFullScreen) {
					if (mLogoImageView != null) {
						mLogoImageView.setVisibility(View.INVISIBLE);
					}
					mCoverImageView.setVisibility(View.INVISIBLE);
				}

			}
		});
		mCoverImageView.setVisibility(View.VISIBLE);
		addView(mCoverImageView);

		initLogo();
	}

	private void startPlay() {
		// The player and controller are created once and kept across resets. The parent check lets
		// a player detached by reset be added again, since addView throws for a child that already
		// has a parent.
		if (player == null) {
			player = new VideoPlayer(mContext, mVideoPath,
					mVideoEntity.getId());
			player.setPlayLoop(isPlayLoop);
		}
		if (controller == null) {
			controller = new BarController(mContext, mVideoEntity.getId());
			player.setMediaController(controller);
			player.setShowControllerPanel(isShowPanel);
		}
		if (player.getParent() == null)
			addView(player);
		// Full-screen playback zooms at once with no file check. In-page playback needs a
		// non-blank path to an existing file; otherwise it only shows a toast.
		if (isFullScreen) {
			player.zoom(true);
		} else {
			if (judgeFileExist(mVideoPath)) {
				player.setVisibility(View.VISIBLE);
				player.invalidate();
				this.invalidate();
				controller.play();
				VideoManager.registered(this);
			} else
				Toast.makeText(mContext, "视频文件不存在，无法播放。",
						Toast.LENGTH_SHORT).show();
		}

	}

	private void setLayout(Box box) {
		android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				box.getWidth(), box.getHeight(), Gravity.LEFT);
		layoutParams.leftMargin = box.getLeftMargin();
		layoutParams.topMargin = box.getTopMargin();
		setLayoutParams(layoutParams);
		setBackgroundColor(Color.BLACK);
	}

	public Bitmap createVideoThumbnail(String filePath) {
		Bitmap bp = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			// The argument is in microseconds, so 1000 takes the frame at one millisecond. Only
			// IllegalArgumentException is caught, and bp then stays null; release runs in every
			// case and its own failures are only logged.
			bp = retriever.getFrameAtTime(1000);
		} catch (IllegalArgumentException e) {
			LogTag.e(TAG, e.getMessage());
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				LogTag.e(TAG, e.getMessage());
			}
		}
		return bp;
	}

	/**
	 * 加载logo
	 */
	private void initLogo() {
		String loc = mVideoEntity.getLogoLoc();
		// No logo view exists when the entity has no logo location, which is why later code checks
		// mLogoImageView for null.
		if (loc != null) {
			AndroidUtils.enDeCryption(loc);
			mLogoImageView = new ImageView(mContext);
			mLogoImageView.setScaleType(ScaleType.CENTER_INSIDE);
			BitmapUtils.loadBitmapByPx(mLogoImageView, loc);
			FrameLayout.LayoutParams mParms = getLogoParams(mVideoEntity
					.getLogoPos());
			addView(mLogoImageView, mParms);
			mLogoImageView.setVisibility(View.VISIBLE);
		}
	}

	private FrameLayout.LayoutParams getLogoParams(String strType) {
		int iW = FrameLayout.LayoutParams.WRAP_CONTENT;
		int iH = FrameLayout.LayoutParams.WRAP_CONTENT;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iW, iH);

		// The two DOWN positions set the top margin to two thirds of the box height, so 300 px
		// gives 200; the UPPER ones use 0. Any other value, null included, centres the logo,
		// because equals is called on the literal.
		if ("RIGHT_DOWN".equals(strType)) {
			params.gravity = Gravity.RIGHT;
			params.topMargin = (int) (mVideoEntity.getBoundBox().getHeight() * 0.6666666666666666d);
		} else if ("LEFT_UPPER".equals(strType)) {
			params.gravity = Gravity.LEFT;
			params.topMargin = 0;
		} else if ("LEFT_DOWN".equals(strType)) {
			params.gravity = Gravity.LEFT;
			params.topMargin = (int) (mVideoEntity.getBoundBox().getHeight() * 0.6666666666666666d);
		} else if ("RIGHT_UPPER".equals(strType)) {
			params.gravity = Gravity.RIGHT;
			params.topMargin = 0;
		} else { // 默认放在居中位置
			params.gravity = Gravity.CENTER;
		}
		return params;
	}

	public void resetForMutliVideo() {
		if (player != null) {
			// Unlike reset, this always detaches the player before showing the cover and logo
			// again.
			player.reset();
			player.setVisibility(View.GONE);
			removeView(player);
			invalidate();
			((ReaderActivity) mContext).getReaderLayout().invalidate();
		}
		mCoverImageView.setVisibility(View.VISIBLE);
		if (mLogoImageView != null) {
			mLogoImageView.setVisibility(View.VISIBLE);
		}
	}

	public void reset() {
		if (player != null) {
			player.reset();
			player.setVisibility(View.GONE);
			//多视频放大的不需要移除
			if (!(getParent() instanceof ReaderLayout)) {
				removeView(player);
				invalidate();
				((ReaderActivity) mContext).getReaderLayout().invalidate();
			}
		}
		mCoverImageView.setVisibility(View.VISIBLE);
		if (mLogoImageView != null) {
			mLogoImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRender() {
		ReaderLayout mReaderLayout = ((ReaderActivity) mContext)
				.getReaderLayout();
		// Registering lets onPageSlideListener react to page slides; destroy removes the
		// registration.
		mReaderLayout.addPageViewEventListener(this);
		LogTag.i("ReaderPageView", "----addIPageSlideListener, pageIndex="
				+ mReaderLayout.getPageIndex());
		if (isAutoPlay) {
			//自动播放开始阅读行为记录
			HashMap<String, Object> exreaInfo = new HashMap<String, Object>();
			exreaInfo.put("PlayMode", 0);
			readPluginInfo(1, exreaInfo, mVideoEntity.getId());
			// The delay is in seconds, so a delay of 3 schedules the start 3000 ms later. Timer
			// runs its task on its own thread, which is why it sends a message to mHandler rather
			// than calling startPlay.
			int delaytime = mVideoEntity.getDelayTime() * 1000;
			mAutoPlayTimer = new Timer();
			mAutoPlayTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
					LogTag.i(TAG, "自动播放");
				}

			}, delaytime);
		}
	}

	/**
	 * Created without a looper argument, this handler binds to the looper of the thread that
	 * builds this view. It hides the cover as a tap does, but records no behaviour.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startPlay();
			if (!isFullScreen) {
				if (mLogoImageView != null) {
					mLogoImageView.setVisibility(View.INVISIBLE);
				}
				mCoverImageView.setVisibility(View.INVISIBLE);
			}

		}
	};

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {
		if (player != null)
			player.pause();
	}

	@Override
	public void destroy() {
		ReaderLayout mReaderLayout = ((ReaderActivity) mContext)
				.getReaderLayout();
		// Page events stop first and the pending auto-play is cancelled before reset, so the timer
		// cannot restart playback during teardown.
		mReaderLayout.removePageViewEventListener(this);
		getView().clearAnimation();
		cancelTimer();
		reset();
		VideoManager.destory();

	}

	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);
	}

	/**
	 * 释放内存
	 */
	@Override
	public void releaseResources() {
		if (player != null)
			player.release();
		if (mVideoPath != null)
			AndroidUtils.encodeRes(mVideoPath);
		if (mFPOContentImage != null && new File(mFPOContentImage).exists())
			AndroidUtils.encodeRes(mFPOContentImage);
		String loc = mVideoEntity.getLogoLoc();
		if (loc != null)
			AndroidUtils.encodeRes(loc);
	}

	@Override
	public void onPageSelected() {

	}

	@Override
	public void onPageSlideListener() {
		if(VideoManager.HAS_VIDEO_PLAYING){
			VideoManager.unRegistered();
		}
	}

	@Override
	public void onPageSlideFinish(boolean isShown) {

	}

	private void cancelTimer() {
		// Cancelling and then dropping the timer makes later calls do nothing; a task that has not
		// yet run is discarded by cancel.
		if (mAutoPlayTimer != null) {
			mAutoPlayTimer.cancel();
			mAutoPlayTimer.purge();
			mAutoPlayTimer = null;
		}
	}

	/**
	 * 判断文件是否存在
	 */
	private boolean judgeFileExist(String filePath) {
		boolean status = false;
		// A null, empty or whitespace-only path counts as missing, and the file system is not
		// checked.
		if (StringUtils.isNotBlank(filePath)) {
			File mfile = new File(filePath);
			status = mfile.exists();
		}
		return status;
	}

}
