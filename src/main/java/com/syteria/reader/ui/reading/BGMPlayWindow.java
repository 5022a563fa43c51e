/*
 * Plays one background music clip and, for control type 14, shows a popup controller under a
 * rectangle of the reading view, with a seek bar, elapsed and total time, and a play/pause button.
 * The constructor starts loading at once: a network URL goes straight to MediaPlayer.prepareAsync,
 * and any other path goes through the shared StreamProxy, whose prepared callback hands a local
 * file descriptor to the player. Either way, onPrepared starts playback, records the audio and
 * marks the window running. Completion, a player error, a failed load, the back key or a matching
 * stopBGMbyAudioPath all end in close, which releases the player and stops the proxy. Only the
 * constructor sets a data source, so a new clip needs a new instance.
 */
package com.syteria.reader.ui.reading;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syteria.kernel.QzAudioInfo;
import com.syteria.reader.ui.reading.multicallout.BGMCloseListener;
import com.syteria.reader.ui.reading.multicallout.StreamProxy;
import com.syteria.readerx.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class BGMPlayWindow implements  StreamProxy.StreamProxyListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    
    /**
     * Callbacks to the owner for pause, resume and the final close; onBGMResume is also sent when
     * playback first starts.
     */
    public interface BGMPlayWindowListener {
        void onBGMPause();
        void onBGMResume();
        void onBGMClosed();
    }
    
    /**
     * Message code for the once-a-second progress refresh.
     */
    private static final int WHAT_UPDATE = 1;
    
    private ReadingView mReadingView;
    private BGMPlayWindowListener mListener;
    private List<BGMCloseListener> mBgmCloseListenerList;
    /**
     * Audio given to the constructor. It is copied to mAudioInfo only once the player is prepared,
     * so getAudio and stopBGMbyAudioPath see nothing while the clip is still loading.
     */
    private QzAudioInfo mPendingAudioInfo;
    private QzAudioInfo mAudioInfo;
    private View windowView;
    private PopupWindow mPopupWindow;
    private SeekBar mCtrlSeekbar;
    private TextView mPlayTime;
    private TextView mLeftTime;
    private TextView mPlayState;
    private ImageView mBtnState;
    private Activity mActivity;
    /**
     * Selects the UI: only value 14 gets the popup controller. close sets it to -1 so later calls
     * skip every popup branch.
     */
    private int mBGMCtrlType;
    private MediaPlayer mPlayer;
    /**
     * True from onPrepared until close; it guards the progress refresh, the toggle in
     * refreshPlayerWindow and the resume button.
     */
    private boolean isRunning;
    /**
     * Invisible view placed over the audio's rectangle inside the reading view, used as the
     * popup's anchor and position reference.
     */
    private View flagView;
    /**
     * Bound to the thread that creates this object. Each WHAT_UPDATE refreshes the progress and
     * then schedules the next refresh a second later, so the loop runs until close removes pending
     * messages.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE: {
                    updatePlaybackProgress();
                    mHandle.sendEmptyMessageDelayed(WHAT_UPDATE, 1000);
                }
            }
        }
    };
    /**
     * Formats millisecond positions. Only minutes and seconds are shown, so anything an hour or
     * longer wraps. For example, 95000 ms shows as 01:35.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat ("mm:ss");
    {
        // Formats in UTC so a position reads as elapsed time; with a local zone of, say, +05:30,
        // every value would be shifted by 30 minutes.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public BGMPlayWindow(Activity activity, QzAudioInfo audioInfo, ReadingFeature feature, int bgmCtrlType,
            BGMPlayWindowListener listener, ReadingView readingView) {
        mReadingView = readingView;
        mBGMCtrlType = bgmCtrlType;
        mActivity = activity;
        mPendingAudioInfo = audioInfo;
        mListener = listener;
        
        // Close listeners, kept free of duplicates by setBGMCloseListener.
        mBgmCloseListenerList = new ArrayList<BGMCloseListener>();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.reset();
        
        // Network URLs are streamed by the player itself. Any other path is resolved by
        // StreamProxy, which calls back onLoadingStreamPrepared or onLoadingStreamFailed on this
        // object.
        if (URLUtil.isNetworkUrl(audioInfo.mAudioPath)) {
            try {
                mPlayer.setDataSource(audioInfo.mAudioPath);
                mPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            StreamProxy.get().setProxySource(feature.getReadingBook().getItemId(), audioInfo, activity, this);
        }
        
        // Switches the reading feature into music mode as soon as loading begins, before it is
        // known whether the clip will play.
        feature.changeReadingMode(ReadingMode.FLAG_PLAY_MUSIC, 0);
    }

    /**
     * Builds the anchor view and popup only on the first call and reuses them afterwards, then
     * shows the popup horizontally centred below the rectangle. With a rect width of 400 and a
     * measured popup width of 300, the popup sits 50 px right of the rectangle's left edge and
     * starts at its bottom edge.
     */
    private void initLayout(Rect rect, Activity activity) {
        if (mPopupWindow == null ) {
            flagView = new View(mActivity);
            flagView.setX(rect.left);
            flagView.setY(rect.top);
            flagView.setLayoutParams(new FrameLayout.LayoutParams(rect.width(), rect.height()));
            
            mReadingView.addView(flagView);
            windowView = View.inflate(activity, R.layout.music_controller_bg, null);
            // Measures with unspecified size so getMeasuredWidth is known before the popup is
            // shown, which the centring needs.
            windowView.measure(0, 0);
            mCtrlSeekbar = (SeekBar) windowView.findViewById(R.id.music_seekbar);
            mPlayTime = (TextView) windowView.findViewById(R.id.musicplayer_view__playtime);
            mLeftTime = (TextView) windowView.findViewById(R.id.musicplayer_view__righttime);
            mPlayState = (TextView) windowView.findViewById(R.id.music_text_state);
            mBtnState = (ImageView) windowView.findViewById(R.id.btn_play_state);
            mCtrlSeekbar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeks only when the user releases the thumb. Progress is used as
                    // milliseconds because the bar's max is set to the duration.
                    mPlayer.seekTo(seekBar.getProgress());
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });
            mPopupWindow = new PopupWindow(windowView, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        int[] location = new int[2];
        // Takes the anchor's screen coordinates, because showAtLocation places the popup in screen
        // space.
        flagView.getLocationOnScreen(location);
        mPopupWindow.showAtLocation(flagView, Gravity.NO_GRAVITY, location[0] + (rect.width() - windowView.getMeasuredWidth()) / 2,
                location[1] + rect.height());
    }
    
    public View getContentView() {
        return null;
    }

    @Override
    public void onLoadingStreamFailed() {
        Toast.makeText(mActivity, R.string.reading__media_loading_failed, Toast.LENGTH_LONG).show();
        close();
    }

    @Override
    public void onLoadingStreamPrepared() {
        // Opens the proxy's local file and prepares synchronously. MediaPlayer keeps its own
        // reference to the descriptor, so the stream can be closed in finally once setDataSource
        // has returned; any failure takes the same path as a failed proxy load.
        FileInputStream input = null;
        try {
            input = new FileInputStream(StreamProxy.get().getProxyUri());
            mPlayer.setDataSource(input.getFD());
            mPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onLoadingStreamFailed();
        } catch (IOException e) {
            e.printStackTrace();
            onLoadingStreamFailed();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLoadingStreamProgress(int percentValue) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        close();
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion;
     * close runs either way.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        close();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback, then publishes the audio. For type 14 the popup appears under the
        // audio's rectangle, refreshes begin a second later, and the seek bar range is set to the
        // duration in milliseconds.
        mPlayer.start();
        mAudioInfo = mPendingAudioInfo;
        if (mBGMCtrlType == 14) {
            initLayout(mAudioInfo.mRectBox.toRect(), mActivity);
            mHandle.sendEmptyMessageDelayed(WHAT_UPDATE, 1000);
            mCtrlSeekbar.setMax(mPlayer.getDuration());
        }
        mListener.onBGMResume();
        isRunning = true;
        // mPopupWindow exists only for type 14, so the button state is set only when the popup was
        // built.
        if (mPopupWindow != null) {
            setPlayOrPauseState();
        }
    }
    

    /**
     * Tears down in order: close listeners get the current audio (null if playback never started),
     * the popup and anchor are removed for type 14, refreshes stop, state is cleared, the player
     * is released, the proxy is stopped, and the owner is told last.
     */
    public void close() {
        for(BGMCloseListener listener: mBgmCloseListenerList) {
            listener.BGMclose(mAudioInfo);
        }
        if (mBGMCtrlType == 14) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            if (flagView != null && flagView.getParent() != null) {
                mReadingView.removeView(flagView);
            }
        }
        // Without this, the handler would keep rescheduling itself every second after close.
        mHandle.removeMessages(WHAT_UPDATE);
        mPopupWindow = null;
        mBGMCtrlType = -1;
        mAudioInfo = null;
        mPendingAudioInfo = null;
        isRunning = false;
        mPlayer.release();
        StreamProxy.get().stop();
        mListener.onBGMClosed();
    }
    
    /** 外部控制播放状态接口 */
    public QzAudioInfo getAudio() {
        return mAudioInfo;
    }
    
    /** 外部控制播放状态接口 */
    public void refreshPlayerWindow() {
        // Toggles playback while running. A paused player resumes and, for type 14, the existing
        // popup is shown again with a pause button; a playing player pauses and its popup, if
        // showing, is dismissed. Does nothing before onPrepared or after close.
        if (isRunning) {
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
                mListener.onBGMResume();
                if (mBGMCtrlType == 14) {
                    initLayout(mAudioInfo.mRectBox.toRect(), mActivity);
                    setPlayOrPauseState();
                }
            } else {
                mPlayer.pause();
                mListener.onBGMPause();
                if (mBGMCtrlType == 14 
                        && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    setPlayOrPauseState();
                }
            }
        }
    }
    
    /** 外部控制播放状态接口 */
    public void stopBGMbyAudioPath(QzAudioInfo audioInfo) {
        // Closes only when the same path is playing; before onPrepared mAudioInfo is null, so a
        // clip that is still loading is left alone.
        if (mAudioInfo != null && audioInfo.mAudioPath.equals(mAudioInfo.mAudioPath) && isRunning) {
            close();
        }
    }
    
    public void setBGMCloseListener(BGMCloseListener bgmCloseListener) {
        assert (bgmCloseListener != null);
        // Adding the same listener twice has no effect, so each listener is notified once per
        // close.
        if (!mBgmCloseListenerList.contains(bgmCloseListener)) {
            mBgmCloseListenerList.add(bgmCloseListener);
        }
    }

    public void removeBGMCloseListener(BGMCloseListener bgmCloseListener) {
        assert (bgmCloseListener != null);
        mBgmCloseListenerList.remove(bgmCloseListener);
    }
    
    /** 外部控制返回键是否消耗 */
    public boolean onBackKeyPressed() {
        // Always closes the window and returns true, so the back key is consumed.
        close();
        return true;
    }
    
    private void updatePlaybackProgress() {
        // Called on the handler's thread; the UI update is posted to the activity's UI thread, and
        // nothing is posted once isRunning is false.
        if (isRunning) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The seek bar and labels use the same millisecond scale as setMax, so
                    // progress equals the playback position.
                    mCtrlSeekbar.setProgress(mPlayer.getCurrentPosition());
                    String playTime = formatter.format(mPlayer.getCurrentPosition());
                    mPlayTime.setText(playTime);
                    String totalTime = formatter.format(mPlayer.getDuration());
                    mLeftTime.setText(totalTime);
                }
            });
        }
    }
    
    /**
     * set the background and text state for play and pause button
     */
    private void setPlayOrPauseState() {
        // Shows the button image and label for the current state and binds the click to the
        // opposite action. Each click calls this method again, so the button swaps between pause
        // and resume; resume is ignored once the window is closed.
        if (mPlayer.isPlaying()) {
            mBtnState.setBackgroundResource(R.drawable.btn_musicplayer_pause_selector);
            mPlayState.setText("播放中");
            mBtnState.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlayer.pause();
                    mListener.onBGMPause();
                    setPlayOrPauseState();
                }
            });
        } else {
            mBtnState.setBackgroundResource(R.drawable.btn_musicplayer_resume_selector);
            mPlayState.setText("暂停");
            mBtnState.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRunning) {
                        mPlayer.start();
                        mListener.onBGMResume();
                        setPlayOrPauseState();
                    }
                }
            });
        }
    }
  
}
