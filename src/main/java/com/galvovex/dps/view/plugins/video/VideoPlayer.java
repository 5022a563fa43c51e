/*
 * Wraps a VideoView for one URI and implements PlayerControl, so a BarController added through
 * setMediaController drives it. The duration is read once at construction by preparing a separate
 * MediaPlayer and then releasing it. mZoomInOrZoomOut selects how zoom and completion behave. When
 * false, the player sits inside a VideoPlayerView parent that handles zoom and the cover image.
 * When true, it is hosted in a VideoActivity, which it finishes with the position and play state.
 * A tap toggles the bar when isShowController is set.
 */
package com.galvovex.dps.view.plugins.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.galvovex.dps.utils.LogTag;

public class VideoPlayer extends FrameLayout implements BarController.PlayerControl, MediaPlayer.OnCompletionListener {

    private static final String TAG = "Player";
    private Context mContext;
    private VideoView mVideoView;
    /**
     * Milliseconds. It stays 0 if preparing the source failed, and then BarController's refresher
     * skips its updates.
     */
    private int mDuration;
    private String mURI;
    private BarController mController;
    private boolean isLoop = false;
    private boolean mZoomInOrZoomOut;
    /**
     * Result code that goes to the hosting VideoActivity when leaving zoomed mode.
     */
    private static final int VEDIO_RESPONSECODE = 3;
    boolean flag;
    private int mPluginId;
    // 是否显示控制面板，true：显示；false：不显示
    private boolean isShowController = true;
    private VideoPlayerView playerview = null;

    public VideoPlayer(Context context, String URI, int pluginId) {
        super(context);
        mContext = context;
        mURI = URI;
        mPluginId = pluginId;

        mVideoView = new VideoView(context);
        mVideoView.setVideoPath(URI);
        mVideoView.requestFocus();
        // The surface uses a translucent pixel format and is placed as a media overlay.
        mVideoView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mVideoView.setZOrderMediaOverlay(true);
        mVideoView.setOnCompletionListener(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(mVideoView, layoutParams);

        // Read the duration with a separate prepared MediaPlayer
        MediaPlayer p = null;
        try {
            p = new MediaPlayer();
            p.setDataSource(mURI);
            p.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare() is synchronous, so the constructing thread blocks until the source can be
            // read.
            p.prepare();
            mDuration = p.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released in finally whether prepare succeeded or threw, since this player is used
            // only for the duration.
            if (p != null) {
                p.release();
            }
        }
    }

    public void setMediaController(BarController controller) {
        mController = controller;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // The bar is placed at the bottom over the video, then given this object as its player.
        addView(controller, layoutParams);
        attachMediaController();
    }

    private void attachMediaController() {
        if (mController != null) {
            mController.setMediaPlayer(this);
        }
    }

    @Override
    public void reset() {
        if (mVideoView != null) {
            // Rewinds by pausing and seeking to 0, without stopping playback.
            mVideoView.pause();
            mVideoView.seekTo(0);
        }
    }

    @Override
    public void start() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    @Override
    public void pause() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void zoom(boolean hasPlayingProgressToStart) {
        // When not zoomed, the parent VideoPlayerView does the zoom. When zoomed, mContext must be
        // a VideoActivity: it gets the position, the play state (forced true when
        // hasPlayingProgressToStart is set) and the plugin id, and then finishes.
        if (!mZoomInOrZoomOut) {
            playerview = (VideoPlayerView) getParent();
            if (playerview != null) {
                playerview.zoom(hasPlayingProgressToStart);
            }
        } else {
            Intent intent = ((VideoActivity) mContext).getIntent();
            intent.putExtra("progress", getCurrentPosition());
            intent.putExtra("is_playing", hasPlayingProgressToStart ? true : isPlaying());
            intent.putExtra("pluginId", mPluginId);
            ((VideoActivity) mContext).setResult(VEDIO_RESPONSECODE, intent);
            ((VideoActivity) mContext).finish();
        }
    }

    @Override
    public void release() {
        if (mVideoView != null)
            mVideoView.stopPlayback();
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public int getCurrentPosition() {
        return mVideoView == null ? 0 : mVideoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int msec) {
        if (mVideoView != null)
            mVideoView.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        return mVideoView == null ? false : mVideoView.isPlaying();
    }

    public void setPlayLoop(boolean playLoop) {
        isLoop = playLoop;
    }

    public void setShowControllerPanel(boolean showController) {
        isShowController = showController;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogTag.i(TAG, "onCompletion(): isLoop=" + isLoop);
        if (isLoop) {
            // After completion the player is no longer playing, so this takes the play() path and
            // the refresh loop restarts.
            mController.playPauseClicked();
        } else {
            this.reset();
            mController.updatePlayPause();
        }
        // Runs after either branch, so an embedded player shows the cover image again even when
        // looping.
        if (mZoomInOrZoomOut) {

        } else {
            if (((VideoPlayerView) getParent()) != null) {
                this.playerview = (VideoPlayerView) getParent();
                playerview.reShowCoverImage(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Toggles the bar but returns false, so the touch is not consumed here.
        if (isShowController) {
            if (mController != null) {
                if (mController.isShowing()) {
                    mController.hide();
                } else {
                    mController.show();
                }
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
