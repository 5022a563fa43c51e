/*
 * A bottom control bar laid over a video, with play/pause and zoom buttons, a seek bar and
 * current/total time labels inflated from a layout. It drives the PlayerControl given to
 * setMediaPlayer. Button clicks and seek-bar drags call into that player, while a Runnable that
 * reposts itself every 200 ms on mProgressRefresher copies the player's position back into the
 * seek bar and labels. mSeeking is shared by the drag listener and the refresher, so refreshing
 * stops while the user drags. show() makes the bar visible and queues a FADE_OUT message on
 * mHandler that hides it after the timeout. play, reset and getTumbPositionByTimer use mPlayer
 * unchecked, so setMediaPlayer must come first.
 */
package com.galvovex.dps.view.plugins.video;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

/**
 * A view containing controls for a player. Typically contains the buttons
 * like "Play/Pause" and a SeekBar. Controls an external PlayerControl object.
 */
public class BarController extends PluginFrameLayout {

    private static final String TAG = "CustomController";

    /** 设置播放条显示的状态 */
    private static final int MODE_NUMORL = 100;
    private static final int MODE_REPEATER_PREPARING = 101;
    private static final int MODE_REPEATER = 102;
    private int mMode = MODE_NUMORL;

    // 播放器
    private PlayerControl mPlayer;
    // FrameLayout
    private FrameLayout mFrameLayout;

    private LinearLayout mLiLayout;

    /**
     * True between show() and hide(); show() only refreshes progress and changes visibility when
     * this is false.
     */
    private boolean mShowing;
    /**
     * Set while the user drags the thumb, so setProgress and ProgressRefresher leave the seek bar
     * alone and don't pull the thumb back.
     */
    private boolean mSeeking = false;
    /**
     * Milliseconds the bar stays visible after show(), a touch or a seek-bar drag.
     */
    private static final int sDefaultTimeout = 5000;

    /**
     * The message code mHandler treats as "hide the bar".
     */
    private static final int FADE_OUT = 200;

    private int mPluginId;

    private ImageButton mPlayPauseBtn;
    private ImageButton mZoomBtn;
    private SeekBar mSeekBar;
    private TextView mCurrentTimerView;
    private TextView mAllTimerView;
    /**
     * Backing buffer for mFormatter; stringForTime clears it before each format so results don't
     * pile up.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * Bound to the Looper of the thread that builds this view; it carries only the
     * ProgressRefresher loop.
     */
    private android.os.Handler mProgressRefresher = new android.os.Handler();

    public interface PlayerControl {

        void start();

        void pause();

        void release();

        void zoom(boolean hasPlayingProgressToStart);

        void reset();

        int getCurrentPosition();

        void seekTo(int msec);

        boolean isPlaying();

        int getDuration();

    }

    public BarController(Context context, int pluginId) {
        super(context);
        mPluginId = pluginId;
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mFrameLayout = this;
        setLayout();
        // Inflated with a null root, so the layout params are set by hand on the next lines.
        mLiLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.video_control_bar, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        mLiLayout.setLayoutParams(layoutParams);
        addView(mLiLayout);
        mPlayPauseBtn = (ImageButton) mLiLayout.findViewById(R.id.play);
        mPlayPauseBtn.setOnClickListener(btnOnClickListener);
        mZoomBtn = (ImageButton) mLiLayout.findViewById(R.id.zoom);
        mZoomBtn.setOnClickListener(btnOnClickListener);
        mSeekBar = (SeekBar) mLiLayout.findViewById(R.id.seek_bar);
        mSeekBar.setOnSeekBarChangeListener(mBarChangeListener);
        mCurrentTimerView = (TextView) mLiLayout.findViewById(R.id.currenttime);
        mAllTimerView = (TextView) mLiLayout.findViewById(R.id.alltime);
        // Starts hidden, which matches mShowing being false, so the first show() makes it visible.
        setVisibility(View.INVISIBLE);
    }

    private void setLayout() {
        // Full parent width and a fixed height of 66 pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 66, Gravity.LEFT);
        setLayoutParams(layoutParams);
    }

    /**
     * Set the player that this controller operates.
     * 
     * @param player The player controlled by this bar.
     */
    public void setMediaPlayer(PlayerControl player) {
        mPlayer = player;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        LogTag.i(TAG, "onWindowFocusChanged()-------02");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The refresh loop is only resumed if the player is already playing; clearing first keeps
        // a single loop running.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mProgressRefresher.removeCallbacksAndMessages(null);
            mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the self-reposting refresher so it doesn't keep running for a view that is off
        // screen.
        mProgressRefresher.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogTag.i(TAG, "widthMeasureSpec=" + widthMeasureSpec + ", heightMeasureSpec" + heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LogTag.i(TAG, "left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom);
        // Below 250 px of width only the buttons stay visible; the seek bar and both time labels
        // are hidden.
        if (right - left < 250) {
            mSeekBar.setVisibility(View.INVISIBLE);
            mCurrentTimerView.setVisibility(View.INVISIBLE);
            mAllTimerView.setVisibility(View.INVISIBLE);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Toggles playback. When pausing, it first reports the pause behaviour with this plugin's id
     * to the superclass. The icon is then set from the player's actual state.
     */
    public void playPauseClicked() {
        if (mPlayer == null) {
            return;
        }

        if (mPlayer != null)
            if (mPlayer != null && mPlayer.isPlaying()) {
                HashMap<String, Object> behavior = new HashMap<String, Object>();
                behavior.put("PlayMode", 1);
                behavior.put("behaviorFun", 1); // 暂停播放
                super.readPluginInfo(25, behavior, mPluginId);
                mPlayer.pause();
            } else {
                play();
            }
        updatePlayPause();
    }

    /**
     * Starts the player and restarts the refresh loop; removing pending callbacks first stops two
     * loops from running at once.
     */
    public void play() {
        mPlayer.start();
        mProgressRefresher.removeCallbacksAndMessages(null);
        // 进度条刷新开启
        mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
    }

    /**
     * Each run updates the bar and then schedules a new instance 200 ms later. The loop ends only
     * when the callbacks are removed. A zero duration skips the update.
     */
    class ProgressRefresher implements Runnable {
        @Override
        public void run() {
            if (mPlayer != null && !mSeeking && mPlayer.getDuration() != 0)
                setProgress();
            mProgressRefresher.removeCallbacksAndMessages(null);
            mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
        }
    }

    /**
     * Maps the player position onto the seek bar's range. For example, with max 1000, position
     * 30000 and duration 120000 the progress is 250. Returns the position, or 0 with no player or
     * while seeking.
     */
    private int setProgress() {
        if (mPlayer == null || mSeeking) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (mSeekBar != null && duration > 0) {
            // use long to avoid overflow
            long pos = (long) mSeekBar.getMax() * position / duration;
            mSeekBar.setProgress((int) pos);
        }

        if (mCurrentTimerView != null) {
            mCurrentTimerView.setText(stringForTime(position));
        }
        if (mAllTimerView != null) {
            mAllTimerView.setText(stringForTime(duration));
        }
        return position;
    }

    /**
     * Whole seconds only, with hours added only when non-zero. 3725000 ms gives 3725 s, which
     * becomes "1:02:05"; 65000 ms gives "01:05".
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        // toString copies the text out before the shared builder is cleared by the next call.
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public void updatePlayPause() {
        // With no player the play icon is shown.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayPauseBtn.setImageResource(R.drawable.repeater_pause);
        } else {
            mPlayPauseBtn.setImageResource(R.drawable.repeater_play_1);
        }
    }

    /**
     * X of the seek-bar thumb for a time in ms, measured inside the bar's padding. For example,
     * width 400 with padding 10 on each side gives a track of 380; 30000 of 120000 ms gives 95 +
     * 10 = 105. Y is the vertical middle of the seek bar, taken from the bottom of this bar. Needs
     * a non-zero duration.
     */
    public Point getTumbPositionByTimer(int timer) {
        Point p = new Point();
        int w = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
        p.x = (int) ((long) w * timer / mPlayer.getDuration()) + mSeekBar.getPaddingLeft();
        p.y = mFrameLayout.getHeight() - mSeekBar.getHeight() / 2;
        return p;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch shows the bar and restarts its countdown; returning true consumes the event.
        show(sDefaultTimeout);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(sDefaultTimeout);
        // Shows the bar but returns false, so the trackball event still goes on to other handlers.
        return false;
    }

    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * A zero timeout schedules nothing and leaves any FADE_OUT already queued in place.
     */
    public void show(int timeout) {
        if (!mShowing) {
            setProgress();
            setVisibility(View.VISIBLE);
            mShowing = true;
        }
        updatePlayPause();

        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            // Removing the old message first means only the latest timeout decides when the bar
            // hides.
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Clears both flags and rewinds the player. Because mShowing is now false, the next show()
     * sets progress and visibility again.
     */
    public void reset() {
        mSeeking = false;
        mShowing = false;
        mPlayer.reset();
        updatePlayPause();
        setProgress();
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        if (mShowing) {
            setVisibility(View.INVISIBLE);
            mShowing = false;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Any other message code is ignored.
                case FADE_OUT:
                    hide();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pauses the refresh loop while the thumb is held and resumes it on release; both ends restart
     * the hide countdown.
     */
    private SeekBar.OnSeekBarChangeListener mBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mSeeking = true;
            mProgressRefresher.removeCallbacksAndMessages(null);
            show(sDefaultTimeout);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mSeeking = false;
            mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
            show(sDefaultTimeout);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // setProgress also fires this callback with fromuser false, so only real drags reach
            // seekTo and the refresher can't feed back into seeking.
            if (!fromuser || mPlayer == null) {
                return;
            }
            int duration = mPlayer.getDuration();
            // Reverses setProgress: progress 250 of max 1000 with duration 120000 seeks to 30000
            // ms.
            long newposition = (long) progress * duration / mSeekBar.getMax();
            mPlayer.seekTo((int) newposition);
            if (mCurrentTimerView != null)
                mCurrentTimerView.setText(stringForTime((int) newposition));
            if (mAllTimerView != null)
                mAllTimerView.setText(stringForTime(duration));
        }
    };

    /**
     * Same as getTumbPositionByTimer, but the thumb position comes from the bar's current
     * progress.
     */
    private Point getTumbPosition() {
        Point p = new Point();
        int w = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
        p.x = w * mSeekBar.getProgress() / mSeekBar.getMax() + mSeekBar.getPaddingLeft();
        p.y = mFrameLayout.getHeight() - mSeekBar.getHeight() / 2;
        return p;
    }

    private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.play:
                    // 这里涉及到与播放器的交互
                    playPauseClicked();
                    // Restarts the hide countdown after play/pause. A zoom instead asks the player
                    // to zoom with false and hides the bar.
                    show(sDefaultTimeout);
                    break;
                case R.id.zoom:
                    if (mPlayer != null) {
                        mPlayer.zoom(false);
                    }
                    hide();
                    break;
            }
        }
    };

}
