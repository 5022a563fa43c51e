package org.oblefen.video;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The control bar of the book's video player: play/pause, a seek bar with the times and, in full
 * screen, an exit button (else a full-screen button); it hides itself (with its top bar) a while after it is shown.
 */
public class BarController extends LinearLayout {
    private static final int DEFAULT_TIMEOUT = 3000;

    /** What the bar drives. */
    public interface PlayerControl {
        void change(String url);

        void reset();

        void start();

        void pause();

        void zoom(boolean fullScreen);

        void release();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int msec);

        boolean isPlaying();
    }

    private PlayerControl mPlayer;
    private TopController mTopController;
    private VideoActivity.PlayListener mPlayListener;
    private final TextView mPlayButton;
    private final TextView mExitButton;
    private final TextView mZoomButton;
    private final SeekBar mSeekBar;
    private final TextView mTime;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLandFullScreen;
    private boolean mFullScreenLayout;
    private final Runnable mHider = new Runnable() {
        public void run() {
            hide();
        }
    };
    private final Runnable mProgress = new Runnable() {
        public void run() {
            updateSeekBar();
            if (isShowing() && mPlayer != null && mPlayer.isPlaying()) {
                mHandler.postDelayed(this, 500);
            }
        }
    };

    public BarController(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xAA000000);
        mPlayButton = button(context, "播放");
        mPlayButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                playPauseClicked();
            }
        });
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && mPlayer != null) {
                    mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / 1000));
                    updateTime();
                }
            }

            public void onStartTrackingTouch(SeekBar bar) {
                mHandler.removeCallbacks(mHider);
            }

            public void onStopTrackingTouch(SeekBar bar) {
                show();
            }
        });
        mTime = new TextView(context);
        mTime.setTextColor(Color.WHITE);
        mExitButton = button(context, "退出");
        mExitButton.setVisibility(GONE);
        mExitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mPlayListener != null) {
                    mPlayListener.onExit();
                }
            }
        });
        addView(mPlayButton);
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mTime);
        // the page's inline player goes full screen (its player opens the player screen)
        mZoomButton = button(context, "全屏");
        mZoomButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.zoom(true);
                }
            }
        });
        addView(mExitButton);
        addView(mZoomButton);
    }

    private static TextView button(Context context, String text) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setTextColor(Color.WHITE);
        b.setPadding(20, 10, 20, 10);
        return b;
    }

    public void setMediaPlayer(PlayerControl player) {
        mPlayer = player;
        updatePlayPause();
    }

    public void setTopController(TopController topController) {
        mTopController = topController;
    }

    public TopController getTopController() {
        return mTopController;
    }

    public void setPlayListener(VideoActivity.PlayListener listener) {
        mPlayListener = listener;
    }

    public void setLandFullScreen(boolean landFullScreen) {
        mLandFullScreen = landFullScreen;
        mExitButton.setVisibility(landFullScreen || mFullScreenLayout ? VISIBLE : GONE);
        mZoomButton.setVisibility(mExitButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /** Full screen layout shows the exit button as well. */
    public void setLayout(boolean fullScreen) {
        mFullScreenLayout = fullScreen;
        mExitButton.setVisibility(fullScreen || mLandFullScreen ? VISIBLE : GONE);
        mZoomButton.setVisibility(mExitButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void playPauseClicked() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void play() {
        if (mPlayer != null) {
            mPlayer.start();
            updatePlayPause();
            show();
        }
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
            updatePlayPause();
        }
    }

    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.reset();
        }
        mSeekBar.setProgress(0);
        mTime.setText("");
        updatePlayPause();
    }

    public void updatePlayPause() {
        mPlayButton.setText(mPlayer != null && mPlayer.isPlaying() ? "暂停" : "播放");
    }

    public void updateSeekBar() {
        if (mPlayer == null) {
            return;
        }
        int duration = mPlayer.getDuration();
        mSeekBar.setProgress(duration > 0 ? (int) ((long) mPlayer.getCurrentPosition() * 1000 / duration) : 0);
        updateTime();
    }

    private void updateTime() {
        mTime.setText(format(mPlayer.getCurrentPosition()) + "/" + format(mPlayer.getDuration()));
    }

    private static String format(int ms) {
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** Moves the play position by a horizontal swipe: a swipe across the bar spans the video. */
    public void changePlayProgress(float deltaX) {
        if (mPlayer == null || mPlayer.getDuration() <= 0) {
            return;
        }
        int width = Math.max(getWidth(), 1);
        int pos = mPlayer.getCurrentPosition() + (int) (deltaX / width * mPlayer.getDuration());
        mPlayer.seekTo(Math.max(0, Math.min(pos, mPlayer.getDuration())));
        updateSeekBar();
        show();
    }

    /** Changes the music volume by a vertical swipe (up is louder). */
    public void changeVolumeProgress(float deltaY) {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int height = Math.max(getRootView().getHeight(), 1);
        int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC) + Math.round(-deltaY / height * max);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(vol, max)), 0);
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    public void show(int timeout) {
        setVisibility(VISIBLE);
        if (mTopController != null) {
            mTopController.setVisibility(VISIBLE);
        }
        updatePlayPause();
        mHandler.removeCallbacks(mProgress);
        mHandler.post(mProgress);
        mHandler.removeCallbacks(mHider);
        if (timeout > 0) {
            mHandler.postDelayed(mHider, timeout);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
        if (mTopController != null) {
            mTopController.setVisibility(GONE);
        }
        mHandler.removeCallbacks(mProgress);
    }
}
