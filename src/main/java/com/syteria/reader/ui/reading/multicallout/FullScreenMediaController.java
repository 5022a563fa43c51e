/*
 * Plays a video full screen in landscape and hands the playback position back to the reader when
 * it closes. The constructor builds the player view and forces landscape. play then waits for the
 * surface to exist before asking StreamProxy for the source. The proxy reports progress, then
 * success or failure, through the StreamProxyListener callbacks. A successful load opens the
 * proxied file and prepares the MediaPlayer, and onPrepared starts playback and a once-a-second
 * handler loop. That loop updates the time labels and hides idle controls. Completion, errors,
 * load failure and the minimize button all go through requestBack to onBack, which restores the
 * orientation, reports the position to FullScreenQuit, and releases the player and the proxy.
 */
package com.syteria.reader.ui.reading.multicallout;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.kernel.QzVideoInfo;
import com.syteria.reader.QzApp;
import com.syteria.reader.ui.reading.ReadingFeature;
import com.syteria.reader.ui.reading.ReadingMode;
import com.syteria.readercore.R;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class FullScreenMediaController extends Controller implements MediaPlayer.OnPreparedListener,
		StreamProxy.StreamProxyListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface FullScreenQuit {
		void quit(int seek);
		void close();
	}

	/**
	 * Number of progress ticks, about one second each, that the controls may stay idle before
	 * checkControllerState hides them.
	 */
	private static final int DIS_TIME = 3;

    private int mRequestedReadingOrientation;
	private int mSeek;
	private int mTiming;  // 多久没点击界面了
	private View mLoadView;   // 加载时显示的布局
	private TextView mLoadingTextView;  // 加载时显示的布局上面 百分比
	private View mLoadingView;// 加载时显示的布局上面 菊花图
	private View mPlayerView;  // 全屏播放View
	private View mControllerView;
	private SurfaceView mSurfaceView;
	private ImageButton mPlayOrPauseBtn; // 播放暂停按钮
	private ImageButton mChangeSizeBtn;  // 全屏，收缩按钮
	private View mScheduleView;   // 播放进度掉所有的控件集合
	private TextView mPlayTime;  // 已播放时间
	private TextView mLeftTime;  // 剩余时间
	private SeekBar mSeekBar;    // 播放进度条
	private MediaPlayer mPlayer; // 播放视屏的MediaPlayer
	private QzVideoInfo mMedia;  
	private boolean mIsPlaying; 
	private Activity mActivity;
	private boolean mIsRunning = false;   // 播放状态
	private boolean mIsPauseing = false;   // 暂停状态
	private LayoutInflater mInflater;  // LayoutPlater 初始化
	private FullScreenQuit mlistener;
	private ReadingFeature mReadingFeature;
	
	protected void updatePlaybackProgress() 
	{
		// Runs only after onPrepared has set mIsRunning, while not paused and while the controls
		// are visible, so idle time is counted only in that state.
		if (mIsRunning && !mIsPauseing && mControllerView.getVisibility() == View.VISIBLE) 
		{
			mSeekBar.setMax(mPlayer.getDuration());
			mSeekBar.setProgress(mPlayer.getCurrentPosition());
			
			// Positions are in milliseconds; for example, 125000 formats as 02:05. With a 300000
			// ms duration, the remaining 175000 ms shows as -02:55.
			SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
			// durations are formatted as offsets from the epoch, so the local zone must not shift them
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			mPlayTime.setText(formatter.format(mPlayer.getCurrentPosition()));

			long leftTime = mPlayer.getDuration() - mPlayer.getCurrentPosition();
			mLeftTime.setText("-" + formatter.format(leftTime));
			// Progress updates and the idle timer share this tick, so hiding the controls depends
			// on the update loop running.
			checkControllerState();
		}
	}
	
	@Override
    protected void onActivityCreate(Bundle savedInstanceState) 
    {
        // Window features must be requested before any content is added to the window, so this
        // runs ahead of the superclass setup.
        getActivity().requestWindowFeature( Window.FEATURE_NO_TITLE );
        //没有title
        getActivity().getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN );

        super.onActivityCreate(savedInstanceState);
    }

	public FullScreenMediaController(ManagedContextBase mumContext,
			int viewId) 
	{
		super(mumContext, viewId);
	}

	public FullScreenMediaController(ManagedContextBase mumContext, FullScreenQuit listener)
	{
		super(mumContext);
		mActivity = getActivity();
		mlistener = listener;
		mIsPlaying = false;
		// The controller itself receives prepared, error and completion events, and every end path
		// leads to requestBack.
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnCompletionListener(this);
		mInflater = LayoutInflater.from(mActivity);
		mTiming = 0;
		
		mReadingFeature = mumContext.queryFeature(ReadingFeature.class);
        // The sensor listener is unregistered while the orientation is forced, and onBack
        // registers it again.
        QzApp.get().getTopActivity().unRegistSensorListener();
        // Saves the reader's requested orientation so that onBack can restore it. Landscape is
        // forced only when the current configuration is not already landscape, and
        // dontRequestDatas is called before that change.
        mRequestedReadingOrientation = mActivity.getRequestedOrientation();
        if ( mActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ) 
        {
            mReadingFeature.dontRequestDatas();
            mActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE  );
        }


		initView();

		mPlayOrPauseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				resetTiming();
				// Starting is allowed only once the player is prepared (mIsRunning); before that,
				// a tap just resets the idle timer and refreshes the icon.
				if (mPlayer.isPlaying()) 
				{
					mPlayer.pause();
					mIsPauseing = true;
				} else if (mIsRunning) 
				{
					mPlayer.start();
					mIsPauseing = false;
				}

				setPlayOrPauseState();
			}

		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				// Seeks once, when the drag ends, not on each progress change.
				mPlayer.seekTo(seekBar.getProgress());
			}

			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				// Resetting the idle timer when a drag starts keeps the controls from hiding under
				// the user's finger.
				resetTiming();
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
		
		mChangeSizeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				requestBack();				
			}
		});
		
	}

	private void initView() {
		mPlayerView = mInflater.inflate(R.layout.general__full_screen_videoplayer_view,null);
		mLoadView = mPlayerView.findViewById(R.id.general__videoplayer_view__load);
		mLoadingView = mPlayerView.findViewById(R.id.general__videoplayer_view__loading);
		mLoadingTextView = (TextView) mPlayerView.findViewById(R.id.general__videoplayer_view__loadingmsg);
		mControllerView = mPlayerView.findViewById(R.id.general__videoplayer_view__videocontroller);
		mSurfaceView = (SurfaceView) mPlayerView.findViewById(R.id.general__videoplayer_view__videoview);
		// The player draws through this holder once play's surfaceCreated callback attaches it
		// with setDisplay.
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
		mPlayOrPauseBtn = (ImageButton) mPlayerView.findViewById(R.id.general__videoplayer_view__statusicon);
		mScheduleView = mPlayerView.findViewById(R.id.general__videoplayer_view__playerschedule);
		mPlayTime = (TextView) mScheduleView.findViewById(R.id.general__videoplayer_view__playtime);
		mLeftTime = (TextView) mScheduleView.findViewById(R.id.general__videoplayer_view__lefttime);
		mSeekBar = (SeekBar) mScheduleView.findViewById(R.id.general__videoplayer_view__playerseekbar);
		mChangeSizeBtn = (ImageButton) mPlayerView.findViewById(R.id.general__videoplayer_view__sizechange);
		
		mChangeSizeBtn.setImageResource(R.drawable.general__shared__voice_play_btn_minisize);
		mPlayTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		mLeftTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		
		setContentView(mPlayerView);
		
		// Any tap on the player shows the controls again and restarts the idle count.
		mPlayerView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				resetTiming();
				mControllerView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void setPlayOrPauseState() {
		if (mPlayer.isPlaying()) {
			mPlayOrPauseBtn.setImageResource(R.drawable.general__shared__voice_play_btn_pause);
		} else {
			mPlayOrPauseBtn.setImageResource(R.drawable.general__shared__voice_play_btn_play);
		}
	}

	
	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		resetTiming();
		mIsPlaying = true;
		mIsRunning = true;
		mLoadingView.setVisibility(View.GONE);
		mLoadingTextView.setVisibility(View.GONE);
		// Resumes from the position passed to play, so a video moved from inline to full screen
		// continues where it was.
		mPlayer.start();
		mPlayer.seekTo(mSeek);
		// Starts the update loop, which reschedules itself every second until close removes the
		// pending message.
		mHandle.sendEmptyMessageDelayed(WHAT_UPDATE, 1000);
		setPlayOrPauseState();
	}

	@Override
	protected boolean onBack() 
    {
        // Restores the saved orientation only if the reader had asked for portrait or reverse
        // portrait. Any other saved request leaves the orientation as it is.
        if ( mRequestedReadingOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ||
        		mRequestedReadingOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) 
        {
            mReadingFeature.dontRequestDatas();
            mActivity.setRequestedOrientation( mRequestedReadingOrientation );
        }
        QzApp.get().getTopActivity().registSensorListener();
		if (mlistener != null) 
		{
			// Reports the current position only while mIsPlaying is true. After completion, an
			// error or a failed load, it reports 0, so the reader starts from the beginning next
			// time.
			if (mIsPlaying)
				mlistener.quit(mPlayer.getCurrentPosition());
			else
				mlistener.quit(0);
		}

		mReadingFeature.changeReadingMode(0, ReadingMode.FLAG_PLAY_MEDIA | ReadingMode.FLAG_PLAY_MEDIA_FULLSCREEN);
		close();
        // After close the MediaPlayer has been released and this controller cannot play again.
        return false;
    }

	@Override
	public void onLoadingStreamFailed() {
		Toast.makeText(mActivity, R.string.reading__media_loading_failed, Toast.LENGTH_LONG).show();
		mIsPlaying = false;
		requestBack();
	}


	private void close() {
		mMedia = null;
		mIsPlaying = false;
		// Removing pending updates before release stops the handler from querying a released
		// player.
		mHandle.removeMessages(WHAT_UPDATE);
		mPlayer.release();
		StreamProxy.get().stop();
	}

	@Override
	public void onLoadingStreamPrepared()
	{
		FileInputStream input = null;
		try 
		{
			// The player reads the file the proxy has written. Failures are reported as a failed
			// load, which returns to the reader.
			input = new FileInputStream(StreamProxy.get()
					.getProxyUri());
			// Opens the file written by the proxy and passes its descriptor. The stream can be
			// closed in finally because the player needs the descriptor only during setDataSource.
			// prepare is synchronous, so onPrepared follows on success.
			mPlayer.setDataSource(input.getFD());
			mPlayer.prepare();
		} catch (Exception e) 
		{
			e.printStackTrace();
			onLoadingStreamFailed();
		} finally 
		{
			if (input != null) 
			{
				try 
				{
					input.close();
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onLoadingStreamProgress(int percent)
	{
		// Shows the load progress as text, for example 45 becomes "45%".
		mLoadingTextView.setText(new StringBuilder().append(percent).append("%").toString());
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mIsPlaying = false;
		requestBack();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		mIsPlaying = false;
		requestBack();
	}
	
	public void play(final ManagedContextBase mumContext,int seek,QzVideoInfo videoInfo) 
	{
		// Turns on the media-playing and full-screen reading mode flags that onBack clears.
		mReadingFeature.changeReadingMode(ReadingMode.FLAG_PLAY_MEDIA, 0);
		mReadingFeature.changeReadingMode(ReadingMode.FLAG_PLAY_MEDIA_FULLSCREEN, ReadingMode.FLAG_PLAY_MEDIA | ReadingMode.FLAG_PLAY_AUDIO_TEXT);
		mMedia = videoInfo;
		mSeek = seek;
		// The source is requested only once the surface exists, because setDisplay needs a valid
		// holder. reset clears any earlier player state before the proxy starts loading.
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() 
		{	
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) 
			{
				
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder)
			{
				mPlayer.setDisplay(mSurfaceView.getHolder());
				mPlayer.reset();
				StreamProxy.get().setProxySource(mumContext.queryFeature(ReadingFeature.class).getReadingBook().getItemId(),
							mMedia, mActivity,FullScreenMediaController.this);
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
				
			}
		});
	}


	private final int WHAT_UPDATE = 100;
	protected Handler mHandle = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Each update message refreshes progress and schedules the next one a second later.
			switch (msg.what) {
			case WHAT_UPDATE:
				updatePlaybackProgress();
				mHandle.sendEmptyMessageDelayed(WHAT_UPDATE, 1000);
				break;
			}
		}
	};
	
	
	
	
	private void resetTiming() 
	{
		mTiming = 0;
	}

	private void checkControllerState() 
	{
		// Counts only while the controls are visible. With DIS_TIME at 3, ticks raise the count
		// 0→1→2→3, and the fourth tick hides them, about four seconds after the last reset.
		if (mControllerView.getVisibility() == View.VISIBLE) 
		{
			if (mTiming >= DIS_TIME) 
			{
				mControllerView.setAnimation(AnimationUtils.loadAnimation(
						mActivity, R.anim.general__shared__alpha_dismiss));
				mControllerView.setVisibility(View.INVISIBLE);
				mTiming = 0;
			} else 
			{
				mTiming += 1;
			}

		}
	}
}
