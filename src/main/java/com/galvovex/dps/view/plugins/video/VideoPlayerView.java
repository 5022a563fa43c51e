/*
 * Shows a video plugin on a reader page as a cover image with an optional logo, and swaps in an
 * inline VideoPlayer with a BarController when the reader taps the cover or an autoplay timer
 * fires. initialize must run first: it reads every setting from the Video entity, lays the view
 * out from its bound box and builds the cover and logo views that later methods show and hide.
 * onRender registers the view for page events and can schedule autoplay, zoom hands playback to
 * VideoActivity, and onActivityResult restores the inline state when that activity returns.
 * destroy and releaseResources undo what initialize and startPlay set up.
 */
package com.galvovex.dps.view.plugins.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.video.Video;
import com.galvovex.dps.DPSApplication;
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

/**
 * <p>描述：视频播放控制类</p>
 * <p>主要完成功能：控制视频播放</p>
 */
public class VideoPlayerView extends PluginFrameLayout implements PluginView<Video>, IPageViewEventListener, BarController.PlayerControl {
    private static final String TAG = "VideoPlayerView";
    private Context mContext;
    private boolean isShowPanel;
    private boolean isLocalFile;
    private boolean isAutoPlay;
    private boolean isFullScreen;
    private boolean isPlayLoop;//是否循环播放
    private VideoPlayer player;
    private BarController controller;
    private AnimationPair mAnimationPair = null;
    private ImageView mLogoImageView;
    private ImageView mCoverImageView;
    private Bitmap mCoverBmp;
    /**
     * Non-null only from the autoplay scheduling in onRender until cancelTimer runs.
     */
    private Timer mAutoPlayTimer = null;
    private Video mVideoEntity;

    private String mVideoPath;
    private String mFPOContentImage;

    private VideoManager mVideoManager;

    public VideoPlayerView(Context context) {
        super(context);
        this.mContext = context;
        mVideoManager = VideoManager.getInstance(mContext);
    }

    @Override
    public void initialize(Video entity) {
        // The flags are copied once here, so later changes to the entity do not reach this view.
        mVideoEntity = entity;
        isLocalFile = entity.isLocalFile();
        mVideoPath = entity.getVideoPath();
        mFPOContentImage = entity.getFPOContentImage();
        isShowPanel = entity.isShowPanel();
        isAutoPlay = entity.isAutoPlay();
        isPlayLoop = entity.isPlayLoop();
        isFullScreen = entity.isFullScreen();

        AndroidUtils.enDeCryption(mVideoPath);
        mAnimationPair = AnimationUtil.getAnimationPair(entity.getPluginAnimations(), entity.getPageWidth(),
                entity.getPageHeight());
        // The view is sized and placed at the entity's bound box before any child is added.
        setLayout(entity.getBoundBox());


        // A cover file that exists is scaled to the bound box size; otherwise a frame from the
        // video is used, which can leave the cover bitmap null.
        if (mFPOContentImage != null && new File(mFPOContentImage).exists()) {
            AndroidUtils.enDeCryption(mFPOContentImage);
            mCoverBmp = BitmapUtils.scaleImageFile(mFPOContentImage, mVideoEntity.getBoundBox().getWidth(), mVideoEntity.getBoundBox().getHeight());
        } else {
            mCoverBmp = createVideoThumbnail(mVideoPath);
        }

        /*视频预览封面*/
        mCoverImageView = new ImageView(mContext);
        mCoverImageView.setImageBitmap(mCoverBmp);
        mCoverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mCoverImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mCoverImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> behavior = new HashMap<>();
                behavior.put("PlayMode", 1);
                behavior.put("behaviorFun", 0);
                // Reports a behavior of type 25 with PlayMode 1 for this plugin id; onRender
                // reports the autoplay case as type 1 with PlayMode 0.
                readPluginInfo(25, behavior, mVideoEntity.getId());

                // Cancelling the timer first keeps a pending autoplay from calling startPlay a
                // second time after the tap.
                cancelTimer();
                startPlay();
                // In full-screen mode playback moves to another activity, so the cover and logo
                // stay visible here.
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

        // The logo is added after the cover, so the FrameLayout draws it above the cover image.
        initLogo();
    }

    private void startPlay() {
        // The player and controller are created once and reused. The controller is attached and
        // the panel flag applied only when the controller is first created.
        if (null == player) {
            player = new VideoPlayer(mContext, mVideoPath, mVideoEntity.getId());
            player.setPlayLoop(isPlayLoop);
        }
        if (null == controller) {
            controller = new BarController(mContext, mVideoEntity.getId());
            player.setMediaController(controller);
            player.setShowControllerPanel(isShowPanel);
        }

        // After reset or resetForMutliVideo detaches the player, it is added back here as the top
        // child.
        if (player.getParent() == null) {
            addView(player);
        }

        if (isFullScreen) {
            /*全屏视频显示*/
            player.zoom(true);
        } else {
            // Playback starts only if the path is non-blank and the file exists; otherwise a toast
            // is shown and the player stays hidden.
            if (judgeFileExist(mVideoPath)) {
                player.setVisibility(View.VISIBLE);
                player.invalidate();
                invalidate();
                controller.play();
                // Registers this view with VideoManager once inline playback has begun.
                VideoManager.registered(this);
            } else {
                Toast.makeText(mContext, "视频文件不存在，无法播放。请重新下载本书!", Toast.LENGTH_SHORT).show();
            }
        }


    }


    private void setLayout(Box box) {
        // Left gravity plus margins places the view at the box's offset inside its parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight(), Gravity.LEFT);
        layoutParams.leftMargin = box.getLeftMargin();
        layoutParams.topMargin = box.getTopMargin();
        setLayoutParams(layoutParams);
    }

    public Bitmap createVideoThumbnail(String filePath) {
        Bitmap bp = null;
        if (null != filePath) {
            // MICRO_KIND asks for the smallest thumbnail; the result is null if no frame can be
            // read.
            bp = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
        }
        return bp;
    }

    private void initLogo() {
        String loc = mVideoEntity.getLogoLoc();
        // No logo view is created when the entity has no logo location, so later code must check
        // mLogoImageView for null.
        if (loc != null) {
            AndroidUtils.enDeCryption(loc);
            mLogoImageView = new ImageView(mContext);
            mLogoImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            BitmapUtils.loadBitmapByPx(mLogoImageView,loc);
            FrameLayout.LayoutParams mParms = getLogoParams(mVideoEntity.getLogoPos());
            addView(mLogoImageView, mParms);
            mLogoImageView.setVisibility(View.VISIBLE);
        }
    }


    private FrameLayout.LayoutParams getLogoParams(String strType) {
        int iH = FrameLayout.LayoutParams.WRAP_CONTENT;
        int iW = FrameLayout.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iW, iH);

        // The lower positions set the top margin to two thirds of the box height, so a 300-pixel
        // box puts the logo at 200. An unknown or null position centres the logo.
        if ("RIGHT_DOWN".equals(strType)) {
            params.gravity = Gravity.RIGHT;
            params.topMargin = (int) (mVideoEntity.getBoundBox().getHeight() * (2d / 3));
        } else if ("LEFT_UPPER".equals(strType)) {
            params.gravity = Gravity.LEFT;
            params.topMargin = 0;
        } else if ("LEFT_DOWN".equals(strType)) {
            params.gravity = Gravity.LEFT;
            params.topMargin = (int) (mVideoEntity.getBoundBox().getHeight() * (2d / 3));
        } else if ("RIGHT_UPPER".equals(strType)) {
            params.gravity = Gravity.RIGHT;
            params.topMargin = 0;
        } else {
            params.gravity = Gravity.CENTER;
        }
        // Phones use a fixed 48-unit square passed through AndroidUtils.transform; pads keep
        // wrap-content.
        if (!DPSApplication.isPad) {
            params.width = AndroidUtils.transform(48);
            params.height = AndroidUtils.transform(48);
        }
        return params;
    }


    /**
     * Unlike reset, this always detaches the player, whatever the parent is. It needs initialize
     * to have run, because the cover view is used without a null check.
     */
    public void resetForMutliVideo() {
        if (null != player) {
            player.reset();
            player.setVisibility(View.GONE);
            removeView(player);
            invalidate();
            ((ReaderActivity) mContext).getReaderLayout().invalidate();
        }
        mCoverImageView.setVisibility(View.VISIBLE);
        if (null != mLogoImageView) {
            mLogoImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void reset() {
        // Reset hides the player and shows the cover and logo again, so the next startPlay starts
        // from the cover state.
        if (null != player) {
            player.reset();
            player.setVisibility(View.GONE);
            // 如果是视频作为一页地图，不删除
            if(!(getParent() instanceof ReaderLayout)) {
                removeView(player);
                invalidate();
                ((ReaderActivity) mContext).getReaderLayout().invalidate();
            }
        }
        mCoverImageView.setVisibility(View.VISIBLE);
        if (null != mLogoImageView) {
            mLogoImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The PlayerControl callbacks here do nothing; playback itself is driven through the
     * VideoPlayer and its BarController.
     */
    @Override
    public void start() {
    }


    @Override
    public void pause() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }



    @Override
    public void onRender() {
        ReaderLayout mReaderLayout = ((ReaderActivity) mContext).getReaderLayout();
        // Registering here lets onPageSlideListener stop a playing video when the page is swiped.
        mReaderLayout.addPageViewEventListener(this);
        LogTag.i("ReaderPageView", "----addIPageSlideListener, pageIndex=" + mReaderLayout.getPageIndex());

        if (isAutoPlay) {
            HashMap<String, Object> behavior = new HashMap<>();
            behavior.put("PlayMode", 0);
            readPluginInfo(1, behavior, mVideoEntity.getId());
            // The delay is stored in seconds; a delay of 3 schedules the task after 3000 ms, and 0
            // runs it as soon as the timer thread can.
            int delaytime = mVideoEntity.getDelayTime() * 1000;
            mAutoPlayTimer = new Timer();
            mAutoPlayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so it only posts a message and
                    // leaves the view work to mHandler.
                    mHandler.sendEmptyMessage(0);
                    LogTag.i(TAG, "自动播放");
                }
            }, delaytime);
        }
    }

    /**
     * The Handler is bound to the looper of the thread that builds this view. It ignores the
     * message contents and repeats the tap path, without the behavior report or the timer cancel.
     */
    Handler mHandler = new Handler() {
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
    public void onPageSelected() {
    }

    @Override
    public void onPageSlideListener() {
        // The static flag is checked so unRegistered is called only while some video is marked as
        // playing.
        if (VideoManager.HAS_VIDEO_PLAYING) {
            VideoManager.unRegistered();
        }

    }

    @Override
    public void onPageSlideFinish(boolean pageBack) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void destroy() {
        // Teardown order: stop page events, clear animation, cancel pending autoplay so it cannot
        // fire on a dead view, reset the views, then tear down VideoManager.
        ReaderLayout mReaderLayout = ((ReaderActivity) mContext).getReaderLayout();
        mReaderLayout.removePageViewEventListener(this);
        getView().clearAnimation();

        cancelTimer();
        reset();
        VideoManager.destory();
    }




    public void playAnimation() {
        mAnimationPair.startAnimation(this);
    }

    @Override
    public void releaseResources() {

        if (player != null) {
            player.release();
        }

        // Each path handed to enDeCryption in initialize and initLogo is passed to encodeRes here,
        // under the same conditions.
        if (mVideoPath != null) {
            AndroidUtils.encodeRes(mVideoPath);
        }

        if (mFPOContentImage != null && new File(mFPOContentImage).exists()) {
            AndroidUtils.encodeRes(mFPOContentImage);
        }

        String loc = mVideoEntity.getLogoLoc();
        if (loc != null) {
            AndroidUtils.encodeRes(loc);
        }
    }

    @Override
    public void zoom(boolean b) {
        ReaderLayout mReaderLayout = ((ReaderActivity) mContext).getReaderLayout();
        // Registers this view with the ReaderLayout, then opens VideoActivity with request code 0.
        mReaderLayout.setVideoPlayerView(this);
        Intent intent = new Intent();
        intent.setClass(mContext, VideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("video_url", mVideoPath);
        intent.putExtra("pluginId", mVideoEntity.getId());
        intent.putExtra("is_loop", isPlayLoop);
        intent.putExtra("is_show_controler", true);
        // With b true the activity is told to play; otherwise it copies the inline player's state.
        // The player must already exist, because it is dereferenced here.
        intent.putExtra("is_playing", b ? true : player.isPlaying());
        intent.putExtra("position", player.getCurrentPosition());
        ((Activity) mContext).startActivityForResult(intent, 0);

        /*保存好数据之后,释放掉资源*/
        if (!isFullScreen) {
            if (null != player) {
                player.pause();
            }
        } else {
            reset();
        }
    }

    private void cancelTimer() {
        if (mAutoPlayTimer != null) {
            mAutoPlayTimer.cancel();
            // Nulling the field makes repeated calls harmless and lets onRender schedule a new
            // timer.
            mAutoPlayTimer.purge();
            mAutoPlayTimer = null;
        }
    }

    /**
     * 判断视频是否存在
     */
    private boolean judgeFileExist(String filePath) {
        // A null or blank path counts as missing without touching the file system.
        boolean b = false;
        if (StringUtils.isNotBlank(filePath)) {
            File file = new File(filePath);
            b = file.exists();
        }
        return b;
    }

    @Override
    public void release() {
    }

    /**
     * Returns fixed values and ignores seekTo; the real state lives in the player.
     */
    @Override
    public int getDuration() {
        return 0;
    }




    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public void seekTo(int msec) {

    }
    @Override
    public boolean isPlaying() {
        return false;
    }




    public void onActivityResult(int RequestCode, Intent data) {
        // Only the inline mode restores state. data must be non-null, and playback restarts only
        // when the result says playing and carries this plugin's id, with defaults of false and 0.
        if (!isFullScreen) {
            if (data.getBooleanExtra("is_playing", false) && data.getIntExtra("pluginId", 0) == mVideoEntity.getId()) {
                startPlay();
            }

            int progress = data.getIntExtra("progress", 0);
            // A returned position of 0 brings the cover back on top, so the view looks unplayed.
            if (progress == 0) {
                if (mCoverImageView != null) {
                    mCoverImageView.setVisibility(View.VISIBLE);
                    mCoverImageView.bringToFront();
                }
            }
            // The returned position is applied even when playback was not restarted, if a player
            // already exists.
            if (null != player) {
                player.seekTo(progress);
            }
        }

    }

    public void reShowCoverImage(boolean toShow) {
        // bringToFront puts the cover above the player and logo when shown again; hiding only
        // changes visibility.
        if (toShow) {
            if (null != mCoverImageView) {
                mCoverImageView.setVisibility(View.VISIBLE);
                mCoverImageView.bringToFront();
            }
        } else {
            if (mCoverImageView != null) {
                mCoverImageView.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Null until startPlay has run once.
     */
    public BarController getBarController() {
        return controller;
    }

}
