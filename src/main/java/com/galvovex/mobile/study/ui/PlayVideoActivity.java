/*
 * Plays one video from a URL passed in the launching intent, with a tap-toggled control bar, a
 * seek bar and a pause button, and can resume from a position saved per video ID in shared
 * preferences. onCreate either starts loading at once or first asks whether to continue. In both
 * cases the prepared listener sets the seek bar range, starts playback and posts messages to
 * myHandler, which closes the loading dialog and keeps refreshing the elapsed time. The pause
 * button, the incoming-call listener, the completion listener and the onPause/onResume pair share
 * playedTime and isPaused, and each keeps isPaused in step with the button icon. The back key
 * writes the current position under the video ID, and a connectivity receiver shows a toast when
 * the network drops.
 */
package com.galvovex.mobile.study.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.util.Network;
import com.galvovex.mobile.study.view.VideoView;

@SuppressWarnings("deprecation")
public class PlayVideoActivity extends Activity {

    private VideoView videoView = null;
    /**
     * Message codes for myHandler: refresh the progress display, close the loading dialog, or show
     * it.
     */
    private static final int PROGRESS_CHANGED = 0;
    private static final int START_PLAY = 1;
    private static final int SHOW_DIALOG = 2;

    private SeekBar seekBar = null;
    private TextView durationTextView = null;
    private TextView playedTextView = null;
    private TextView txvVideoName = null;

    private Animation animationDown;
    private Animation animationUp;
    private RelativeLayout controlView;

    private Button btnPause = null;
    private NetState receiver = new NetState();
    private MyPhoneStateListener phoneStateListener = new MyPhoneStateListener();
    private IntentFilter filter = new IntentFilter();
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Video ID from the intent, used as the shared-preferences key under which the playback
     * position in milliseconds is saved as a string.
     */
    private String id_2 = "";
    private String videoUrl = "";
    /**
     * Last recorded position in milliseconds; written when pausing and read by onResume and by the
     * continue choice.
     */
    private int playedTime;
    private ProgressDialog progressDialog;
    /**
     * True while playback is stopped by the user, a call, onPause or reaching the end; the pause
     * button reads it to choose between pause and start.
     */
    private boolean isPaused = false;
    private Uri uri = null;
    private SharedPreferences preferences = null;

    /**
     * Pauses playback when a call rings; the idle and off-hook states do nothing, so playback is
     * not restarted automatically after the call.
     */
    class MyPhoneStateListener extends PhoneStateListener {

        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                playedTime = videoView.getCurrentPosition();
                isPaused = true;
                videoView.pause();
                btnPause.setBackgroundResource(R.drawable.media_start);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_video_activity);

        videoUrl = getIntent().getStringExtra("VIDEO_URL");
        id_2 = getIntent().getStringExtra("ID");
        
        uri = Uri.parse(videoUrl);

        Log.d("mobile study", "id:" + id_2 + ",videoUrl:" + videoUrl);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Calling onReceive directly runs the network check once at start-up; NetState never reads
        // the intent, so passing null is enough.
        registerReceiver(receiver, filter);
        receiver.onReceive(this, null);

        // 电话服务管理员
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // 设置电话状态监听,来电时暂停播放
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        // 实例化防止app休眠
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen bright during playback; acquired in onResume and released in onPause.
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Lock");

        initView();
        preferences = getSharedPreferences(
                "founder.mobilestudy", 0);
    
        // A missing key (default empty string) or a saved position of "0" means a fresh start, so
        // the loading dialog is shown and the video loads at once; any other saved value first
        // offers to continue.
        if(preferences.getString(id_2,"").equals("") || preferences.getString(id_2,"").equals("0") ){
        	showDialog(0);
        	videoView.setVideoURI(uri);

        }else{
        	showContinueConfirm();
        }
   }

    private void initView() {
        controlView = (RelativeLayout) findViewById(R.id.controlLine);

        durationTextView = (TextView) controlView
                .findViewById(R.id.txvTotalTime);
        playedTextView = (TextView) controlView
                .findViewById(R.id.txvCurrentTime);
        animationDown = AnimationUtils.loadAnimation(this,
                R.anim.videocontroller_down);
        animationUp = AnimationUtils.loadAnimation(this,
                R.anim.videocontroller_up);

        txvVideoName = (TextView) findViewById(R.id.txvCourseName);
        txvVideoName.setText(getIntent().getStringExtra("VIDEO_NAME"));

        btnPause = (Button) controlView.findViewById(R.id.btnPause);

        videoView = (VideoView) findViewById(R.id.vv);

        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing records the position; resuming just restarts the player from where it
                // stopped.
                if (!isPaused) {
                    playedTime = videoView.getCurrentPosition();
                    videoView.pause();
                    btnPause.setBackgroundResource(R.drawable.media_start);
                } else {
                    videoView.start();
                    btnPause.setBackgroundResource(R.drawable.media_pause);

                }
                // Flipped after either branch, so each tap alternates between pause and play.
                isPaused = !isPaused;
            }
        });
    	
        seekBar = (SeekBar) controlView.findViewById(R.id.skbProgress);
    	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            // Last position chosen by dragging; onStopTrackingTouch seeks there again once the
            // finger lifts.
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress,
                    boolean fromUser) {
                // Only user drags seek, because the progress that myHandler sets also fires this
                // callback, with fromUser false.
                if (fromUser) {
                    this.progress = progress;
                    videoView.seekTo(this.progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoView.seekTo(this.progress);
            }
        });

        /* 播放多媒体 */
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The seek bar's max is the duration in milliseconds, so every progress value is a
                // position in milliseconds. For example 3725000 ms gives 3725 s, hour 1, min 62 %
                // 60 = 2 and second 5, shown as "01:02:05".
                int duration = videoView.getDuration();
				seekBar.setMax(duration);
                duration = duration / 1000;
                int hour = duration / (60 * 60);
                int min = duration / 60 ;
                int second = duration % 60;
                min = min % 60;

                durationTextView.setText(String.format("%02d:%02d:%02d",hour,min,second));
				videoView.start();
                // START_PLAY closes the loading dialog; PROGRESS_CHANGED then starts
                // the progress updates.
                myHandler.sendEmptyMessage(START_PLAY);
                myHandler.sendEmptyMessage(PROGRESS_CHANGED);
            }
        });

        /* 设置视频播放结束的回调 */
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // At the end the state is marked paused, so the next button tap calls start().
                btnPause.setBackgroundResource(R.drawable.media_start);
                isPaused = true;
            }
        });

        /* 发生错误时的回调 */
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false reports the error as not handled by this listener.
                Log.e("mm", "error what = " + what);
                return false;
            }

        });
    }

    // 单击视频事件控制视频信息栏的显示/隐藏
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-up event toggles the bar, so one tap toggles it once; the event is still
        // passed on to super.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (controlView.getVisibility() == View.GONE) {
                controlView.setVisibility(View.VISIBLE);
                controlView.startAnimation(animationUp);
            } else if (controlView.getVisibility() == View.VISIBLE) {
                controlView.startAnimation(animationDown);
                controlView.setVisibility(View.GONE);

            }
        }
        return super.onTouchEvent(event);
    }

    // 询问是否续播
    private void showContinueConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.go_on_play));
        builder.setTitle("提示");
        builder.setPositiveButton(R.string.video_continue_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Parses the saved string back to milliseconds and seeks there after
                        // setting the URI.
                        playedTime = Integer.valueOf(preferences.getString(id_2,
                                ""));
                        // Posting SHOW_DIALOG shows the loading dialog after this
                        // click handler returns.
                        myHandler.sendEmptyMessage(SHOW_DIALOG);
    					videoView.setVideoURI(uri);
                        videoView.seekTo(playedTime);
                    }
                });
        // Starting over loads from the beginning; the saved position stays as it is until the back
        // key overwrites it.
        builder.setNegativeButton(R.string.video_new_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        myHandler.sendEmptyMessage(SHOW_DIALOG);
    					videoView.setVideoURI(uri);
                    }
                });
        builder.create().show();
    }

    /* 持续更新进度条和已播放时间 */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PROGRESS_CHANGED:
                // Uses the same hour, minute and second breakdown as the duration. The message
                // then re-posts itself with no delay, so the refresh repeats continuously on the
                // main thread.
                int i = videoView.getCurrentPosition();
				seekBar.setProgress(i);
                
                int seconds = i / 1000;
                int hour = seconds / (60*60);
                int min = seconds / 60;
                int sec = seconds % 60;
                min = min % 60;
                
                playedTextView.setText(String.format("%02d:%02d:%02d",hour,min,sec));
                sendEmptyMessage(PROGRESS_CHANGED);
                break;
            case START_PLAY:
            	// Dialog id 0 is the loading dialog built in onCreateDialog.
            	dismissDialog(0);
                break;
            case SHOW_DIALOG:
                showDialog(0);
				break;
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every id gets the same loading dialog, and only id 0 is requested here; touching outside
        // it does not cancel it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载视频数据...");
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Saves the current position under the video ID, so the next launch with this ID offers to
        // continue from it.
        preferences.edit().putString(id_2, String.valueOf(videoView.getCurrentPosition())).commit();
        videoView.stopPlayback();
        finish();
    }

    @Override
    protected void onPause() {
        // Records the position so that onResume can seek back to it.
        playedTime = videoView.getCurrentPosition();
        videoView.pause();
        isPaused = true;
        btnPause.setBackgroundResource(R.drawable.media_start);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Restarts from playedTime, recorded by the earlier pause, and reacquires the wake lock
        // that onPause released.
        videoView.seekTo(playedTime);
        videoView.start();
        btnPause.setBackgroundResource(R.drawable.media_pause);
        isPaused = false;
        wakeLock.acquire();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registration and the call-state listening set up in onCreate.
        unregisterReceiver(receiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
                phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    /**
     * 网络连接断开时，弹出信息提示
     */
    private class NetState extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's content is not read; only the current availability check decides
            // whether the toast is shown.
            if (!Network.isAvailable(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), "网络连接断开，请检查您的网络",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
