/*
 * Builds the bottom video control bar: play/pause, zoom and mute buttons, a seek bar with elapsed
 * and total time labels, and a volume bar tied to the music audio stream. It drives playback only
 * through the PlayerControl set by setMediaPlayer, and keeps the seek bar in step with the player
 * through a ProgressRefresher that reposts itself on mProgressRefresher every 200 ms. A second
 * handler, mHandler, receives FADE_OUT to hide this bar, the TopController and any VideoList
 * together after a timeout. show and hide touch topController, so setTopController must be called
 * before either runs. changePlayProgress and changeVolumeProgress let callers nudge position and
 * volume by a delta.
 */
package com.galvovex.dps.view.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;

import java.util.Formatter;
import java.util.Locale;

public class BarController extends PluginFrameLayout {

    private static final String TAG = "CustomController";

    private FrameLayout mFrameLayout;

    /**
     * All playback calls go through this interface; most methods check it for null, but change,
     * play and reset use it directly and need it set first.
     */
    private PlayerControl mPlayer;

    /**
     * True while the bar is visible in unlocked mode; show only does its first-time refresh and
     * reveal when this is false, and hide and reset clear it.
     */
    private boolean mShowing;

    /**
     * Auto-hide delay in milliseconds used by every show() and touch handler.
     */
    private static final int sDefaultTimeout = 5000;
    /**
     * The message code mHandler reacts to; only used as a Message.what, not as a delay.
     */
    private static final int FADE_OUT = 200;

    private static final int MODE_NUMORL = 100;

    private static final int MODE_REPEATER_PREPARING = 101;
    private static final int MODE_REPEATER = 102;

    private int mMode = MODE_NUMORL;

    private int mPluginId;

    private ImageButton mPlayPauseBtn;
    private ImageButton mZoomBtn;
    private ImageButton mVolumeBtn;

    private SeekBar mSeekBar;
    private SeekBar mVolumeBar;

    private TextView mCurrentTimerView;
    private TextView mAllTimerView;

    private Handler mProgressRefresher;

    /**
     * currentVolume mirrors the stream volume in steps from 0 to maxVolume; it is compared with 0
     * to decide when the mute icon must swap.
     */
    private int maxVolume, currentVolume;
    private AudioManager mAudioManager = null;

    /**
     * One shared builder and formatter are reused by stringForTime, which clears the builder
     * before each format so texts do not pile up.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * Set while the user drags either bar; setProgress and ProgressRefresher skip updates then so
     * the thumb does not jump back under the finger.
     */
    private boolean mSeeking = false;

    private LinearLayout mLiLayout;

    private VideoList videoList;

    /**
     * 顶部控制layout
     */
    private TopController topController;
    public BarController(Context context,int pluginId) {
        super(context);
        mPluginId = pluginId;
        // Carries only ProgressRefresher runnables, so removeCallbacksAndMessages(null) on it
        // stops refreshing without touching the FADE_OUT messages on mHandler.
        mProgressRefresher = new Handler();

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mFrameLayout = this;

        setLayout();

        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        mLiLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.video_control_bottom,null);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT);

        mLiLayout.setLayoutParams(layoutParams);

        this.addView(mLiLayout);


        mPlayPauseBtn = (ImageButton) mLiLayout.findViewById(R.id.play_video);
        mPlayPauseBtn.setOnClickListener(btnOnClickListener);

        mZoomBtn = (ImageButton) mLiLayout.findViewById(R.id.zoom_video);
        mZoomBtn.setOnClickListener(btnOnClickListener);

        mVolumeBtn = (ImageButton) mLiLayout.findViewById(R.id.volume_video);
        mVolumeBtn.setOnClickListener(btnOnClickListener);

        mSeekBar = (SeekBar) mLiLayout.findViewById(R.id.seek_bar_video);
        mSeekBar.setOnSeekBarChangeListener(mBarChangeListener);

        mCurrentTimerView = (TextView) mLiLayout.findViewById(R.id.currenttime_video);

        mAllTimerView = (TextView) mLiLayout.findViewById(R.id.alltime_video);

        // 音量
        mAudioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        mVolumeBar = (SeekBar) mLiLayout.findViewById(R.id.volume_bar_video);
        mVolumeBar.setMax(maxVolume);
        mVolumeBar.setProgress(currentVolume);
        // Starting muted shows the muted icon at once; otherwise the layout's default icon stays.
        if (currentVolume == 0) {
            mVolumeBtn.setImageResource(R.drawable.video_volume_off);
        }
        mVolumeBar.setOnSeekBarChangeListener(mVBarChangeListener);

        // The bar starts hidden and only appears through show().
        this.setVisibility(View.INVISIBLE);
    }

    /**
     * Fixes this bar's height at 66 px on a pad and 40 px otherwise, full width, since
     * FrameLayout.LayoutParams takes pixel sizes.
     */
    private void setLayout(){
        int height = 66;
        if (!DPSApplication.isPad){
            height = 40;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height,
                Gravity.LEFT);
        this.setLayoutParams(layoutParams);
    }

    public void setMediaPlayer(PlayerControl player) {
        mPlayer = player;
    }

    /**
     * Control the action when the seekbar dragged by user
     *
     */
    private OnSeekBarChangeListener mBarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Pending refreshes are dropped while dragging so the player's position cannot
            // overwrite the user's drag.
            mSeeking = true;

            mProgressRefresher.removeCallbacksAndMessages(null);

            show(sDefaultTimeout);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mSeeking = false;
            // Refreshing resumes 200 ms after release, giving the seek time to take effect before
            // the position is read again.
            mProgressRefresher.postDelayed(new ProgressRefresher(), 200);

            show(sDefaultTimeout);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress,
                                      boolean fromuser) {
            // Only user drags seek; setProgress calls from the refresher also fire this callback
            // and must not trigger a seek.
            if (!fromuser || (mPlayer == null)) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            int duration = mPlayer.getDuration();
            // Maps bar progress to milliseconds with a long product to avoid int overflow:
            // duration 120000, progress 500, max 1000 gives 60000.
            long newposition = (duration * (long) progress) / mSeekBar.getMax();
            mPlayer.seekTo((int) newposition);

            if (mCurrentTimerView != null)
                mCurrentTimerView.setText(stringForTime((int) newposition));
            if (mAllTimerView != null)
                mAllTimerView.setText(stringForTime(duration));
        }
    };

    /**
     * Control the action when the volume bar dragged by user
     *
     */
    private OnSeekBarChangeListener mVBarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // The volume drag shares mSeeking and the refresher pause with the seek bar, so
            // playback progress is frozen while volume is dragged too.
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
        public void onProgressChanged(SeekBar bar, int progress,
                                      boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // The icon only changes when crossing zero: to muted at 0, back to unmuted when
            // leaving 0; currentVolume must still hold the old value here, so it is updated after.
            if (progress == 0){
                mVolumeBtn.setImageResource(R.drawable.video_volume_off);
            } else if (currentVolume == 0){
                mVolumeBtn.setImageResource(R.drawable.video_volume_on);
            }
            currentVolume = progress;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                    AudioManager.FLAG_ALLOW_RINGER_MODES);
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        LogTag.i(TAG, "onWindowFocusChanged()-------02");
    }

    @Override
    protected void onMeasure(int arg0, int arg1) {
        super.onMeasure(arg0, arg1);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the 200 ms refresh chain so it does not keep running after the view leaves the
        // window.
        mProgressRefresher.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogTag.i(TAG, "left=" + l + ", top=" + t + ", right=" + r + ", bottom="
                + b);
        // Below 250 px of width there is no room for the seek bar and time labels, so they are
        // hidden and only the buttons stay.
        if (r - l < 250) {
            mSeekBar.setVisibility(INVISIBLE);
            mCurrentTimerView.setVisibility(INVISIBLE);
            mAllTimerView.setVisibility(INVISIBLE);
        } else {
            mSeekBar.setVisibility(VISIBLE);
            mCurrentTimerView.setVisibility(VISIBLE);
            mAllTimerView.setVisibility(VISIBLE);
        }
        super.onLayout(changed, l, t, r, b);
    }

    public void playPauseClicked() {
        if (mPlayer != null) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                // Goes through play() rather than mPlayer.start() so the progress refresher is
                // restarted as well.
                play();
            }
            updatePlayPause();
        }
    }

    public void change(String filePath){
        mPlayer.change(filePath);
        // Any earlier refresh chain is cleared before a new one is posted, so at most one
        // ProgressRefresher is pending at a time.
        mProgressRefresher.removeCallbacksAndMessages(null);
        mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
    }

    public void play() {
        mPlayer.start();
        mProgressRefresher.removeCallbacksAndMessages(null);
        mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
    }

    /**
     * Refreshes progress when a player is set, no drag is active and the duration is known, then
     * schedules a fresh instance 200 ms later, forming an endless chain until callbacks are
     * removed.
     */
    class ProgressRefresher implements Runnable {

        @Override
        public void run() {
            if (mPlayer != null && mSeeking == false && mPlayer.getDuration() != 0) {
                setProgress();
            }
            mProgressRefresher.removeCallbacksAndMessages(null);
            mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
        }
    }

    /**
     * Pushes the player's position into the seek bar and time labels and returns the position in
     * ms, or 0 when there is no player or a drag is active; with duration 0 the bar is left as is
     * to avoid dividing by zero.
     */
    private int setProgress() {
        if (mPlayer == null || mSeeking) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (mSeekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                mSeekBar.setProgress((int) ((long) mSeekBar.getMax() * position / duration));
            }
        }

        if (mCurrentTimerView != null)
            mCurrentTimerView.setText(stringForTime(position));
        if (mAllTimerView != null)
            mAllTimerView.setText(stringForTime(duration));
        return position;
    }

    @SuppressLint("DefaultLocale")
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter
                    .format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds)
                    .toString();
        }
    }

    public void updatePlayPause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayPauseBtn.setImageResource(R.drawable.video_control_pause);
        } else {
            mPlayPauseBtn.setImageResource(R.drawable.video_control_play);
        }
    }

    /**
     * Returns the on-screen point of the seek thumb for a time in ms, scaling the bar's inner
     * width: width 400, time 30000, duration 120000 gives x = 100 plus left padding; y is the
     * bar's vertical centre measured from this view's bottom.
     */
    public Point getTumbPositionByTimer(int curTimer) {
        Point p = new Point();

        int padding = mSeekBar.getPaddingLeft() + mSeekBar.getPaddingRight();
        int width = mSeekBar.getWidth() - padding;

        p.x = (int) (((long) width * curTimer) / mPlayer.getDuration())
                + mSeekBar.getPaddingLeft();
        p.y = mFrameLayout.getHeight() - mSeekBar.getHeight() / 2;
        return p;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so taps on the bar do not reach views underneath.
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(sDefaultTimeout);
        return false;
    }

    public void show() {
        show(sDefaultTimeout);
    }

    public void show(int timeout) {

        // With the screen locked the bottom bar stays hidden and only the top bar (with its unlock
        // button) is shown; mShowing is not set, so the next unlocked show still refreshes.
        if (TopController.lockScreen) {
            if (!mShowing) {
                this.setVisibility(View.INVISIBLE);
                topController.setVisibility(View.VISIBLE);
            }

            Message msg = mHandler.obtainMessage(FADE_OUT);
            // A timeout of 0 leaves the controls up until hide() is called; otherwise any earlier
            // FADE_OUT is replaced so the hide time restarts from now.
            if (timeout != 0) {
                mHandler.removeMessages(FADE_OUT);
                mHandler.sendMessageDelayed(msg, timeout);
            }
        } else {
            if (!mShowing) {
                // Progress is refreshed before becoming visible so stale values are not shown for
                // up to 200 ms.
                setProgress();
                this.setVisibility(View.VISIBLE);
                topController.setVisibility(View.VISIBLE);
                mShowing = true;
            }
            updatePlayPause();

            Message msg = mHandler.obtainMessage(FADE_OUT);
            if (timeout != 0) {
                mHandler.removeMessages(FADE_OUT);
                mHandler.sendMessageDelayed(msg, timeout);
            }
        }

    }

    /**
     * reSet all the controller view
     */
    public void reset() {
        // Flags are cleared before the player is reset so the following setProgress is not skipped
        // by a leftover drag state.
        mSeeking = false;
        mShowing = false;
        mPlayer.reset();
        updatePlayPause();
        setProgress();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
            }
        }
    };

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Also resets the list button icon and hides the video list, so reopening the controls always
     * starts with the list closed.
     */
    public void hide() {
        this.setVisibility(View.INVISIBLE);
        topController.setVisibility(View.INVISIBLE);
        topController.setListBtn(R.drawable.video_list_off);
        if (videoList != null)
            videoList.setVisibility(View.INVISIBLE);
        mShowing = false;

    }

    private OnClickListener btnOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.play_video:
                    playPauseClicked();
                    show(sDefaultTimeout);
                    break;

                case R.id.zoom_video:
                    if (mPlayer != null){
                        mPlayer.zoom(false);
                    }
                    break;

                // Toggles between muted and the lowest audible step; unmuting always goes to 1,
                // not to the level before muting.
                case R.id.volume_video:
                    if (currentVolume == 0){
                        mVolumeBtn.setImageResource(R.drawable.video_volume_on);
                        currentVolume = 1;
                        mVolumeBar.setProgress(1);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1,
                                AudioManager.FLAG_ALLOW_RINGER_MODES);
                    } else{
                        mVolumeBtn.setImageResource(R.drawable.video_volume_off);
                        currentVolume = 0;
                        mVolumeBar.setProgress(0);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
                                AudioManager.FLAG_ALLOW_RINGER_MODES);
                    }
                    break;
            }

        }
    };

    /**
     * Times exchanged through this interface are in milliseconds, as stringForTime divides them by
     * 1000.
     */
    public interface PlayerControl {

        void change(String url);

        void zoom(boolean toLargerOrSmaller);

        void start();

        void pause();

        void release();

        void reset();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

    }

    public void setTopController(TopController topController) {
        this.topController = topController;
    }


    public TopController getTopController() {
        return topController;
    }

    public VideoList getVideoList() {
        return videoList;
    }

    public void setVideoList(VideoList videoList) {
        this.videoList = videoList;
    }

    private Point getTumbPosition() {
        Point p = new Point();

        int padding = mSeekBar.getPaddingLeft() + mSeekBar.getPaddingRight();
        int width = mSeekBar.getWidth() - padding;

        p.x = ((width * mSeekBar.getProgress()) / mSeekBar.getMax())
                + mSeekBar.getPaddingLeft();
        p.y = mFrameLayout.getHeight() - mSeekBar.getHeight() / 2;
        return p;
    }

    /**
     * Seeks by 22 ms per unit of deltaX, clamped to 0..duration: deltaX 100 moves 2200 ms forward,
     * and the bar and labels update at once without waiting for the refresher.
     */
    public void changePlayProgress(float deltaX) {
        if (mPlayer != null) {
            int offset = (int) (deltaX * 22);
            int pos = mPlayer.getCurrentPosition();
            int duration = mPlayer.getDuration();
            pos += offset;
            if (pos < 0) {
                pos = 0;
            } else if (pos > duration) {
                pos = duration;
            }
            mPlayer.seekTo(pos);

            if (mSeekBar != null) {
                if (duration > 0) {
                    // use long to avoid overflow
                    mSeekBar.setProgress((int) ((long) mSeekBar.getMax() * pos / duration));
                }
            }

            if (mCurrentTimerView != null)
                mCurrentTimerView.setText(stringForTime(pos));
            if (mAllTimerView != null)
                mAllTimerView.setText(stringForTime(duration));
        }
    }

    /**
     * Converts deltaY to whole volume steps by truncating division by 100: 250 gives 2 steps,
     * while anything between -99 and 99 changes nothing.
     */
    public void changeVolumeProgress(float deltaY) {
        int steps = (int) (deltaY / 100);
        if (steps != 0) {
            int pos = mVolumeBar.getProgress();
            pos += steps;
            // Clamped to the stream's range so setStreamVolume and the bar always receive a valid
            // step.
            if (pos < 0) {
                pos = 0;
            } else if (pos > maxVolume) {
                pos = maxVolume;
            }


            if (pos == 0){
                mVolumeBtn.setImageResource(R.drawable.video_volume_off);
            } else if (currentVolume == 0){
                mVolumeBtn.setImageResource(R.drawable.video_volume_on);
            }
            currentVolume = pos;
            mVolumeBar.setProgress(currentVolume);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, pos,
                    AudioManager.FLAG_ALLOW_RINGER_MODES);
        }
    }
}
