/*
 * Plays a video embedded in a reading page, either inside the page's media bounds or stretched to
 * the full screen. play() chooses a source (network URL, cache-proxy URL or a local stream from
 * the current page) and hands it to playMedia. The MediaPlayer callbacks overridden here then
 * drive the state flags and overlays. onPrepared starts playback and sends the first delayed
 * message on the inherited handler; updatePlaybackProgress refreshes the seek bar and time labels
 * and counts ticks toward auto-hiding the controller. toggleFullscreen works only after
 * preparation: it flips mIsFullScreen, may request a screen rotation, and re-lays out every
 * overlay through doSizeChanged.
 */
package com.syteria.reader.ui.reading;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.syteria.core.app.ManagedActivity;
import com.syteria.core.ui.UiUtils;
import com.syteria.core.ui.ViewGestureDetector;
import com.syteria.kernel.QzVideoInfo;
import com.syteria.reader.QzReader;
import com.syteria.reader.common.videocache.HttpProxyCacheServer;
import com.syteria.reader.ui.reading.gestures.MediaPlayerGesture;
import com.syteria.readerx.R;
import com.syteria.util.PublicFunc;

import java.io.File;
import java.util.Locale;

/**
 * 
 * 视频播放数据
 * 
 */
public class VideoPlayerWindow extends MediaPlayerWindow
{
	/** 视频层布局 **/
	private View mPlayerView;

	private View mNetTipView;//网络提示层
	
	private View mGprsPlayBtn;//网络提示播放按钮

	private View mLoadView;//加载中层

	private View mLoadingView;//加载动画

	private TextView mLoadingTextView;//加载百分比

	private View mControllerView;//控制层

	private SurfaceView mSurfaceView;//视频播放显示层

	private View mScheduleView;//进度条

	private TextView mPlayTime;//播放已播放时间

	private TextView mLeftTime;//剩余时间

	private ImageButton mPlayOrPauseBtn;//播放、暂停按钮

	private ImageButton mChangeSizeBtn;//全屏按钮

	private SeekBar mSeekBar;//进度条按钮

	private RelativeLayout mDeleteDig;//删除缓存确定框布局
	
	private RelativeLayout mDownloadProgressView;//下载进度布局

	private TextView mDownloadProgressText;//下载进度文本框

	private ImageButton mDownloadBtn;//下载按钮
	
	private RelativeLayout mDownloadArea;//下载区域布局

	/**
	 * Set true in onPrepared and cleared when the source is swapped to the proxy URL; the
	 * play/pause button uses it to choose between a plain start() and a fresh play().
	 */
	private boolean mIsRunning = false;//播放状态

	/**
	 * True only while the user has paused with the button; resize code checks it so that re-laying
	 * out never restarts a video the user paused.
	 */
	private boolean mIsPauseing = false;//暂停状态

	/**
	 * Gates toggleFullscreen and tap handling; cleared together with mIsRunning before the player
	 * is re-prepared with a new URL.
	 */
	private boolean mIsPrepared = false;//准备状态

	private Activity mac;

	private final LayoutInflater mInflater;

	/**
	 * Counts progress ticks while the controller is visible. With DIS_TIME = 3 and a reset to 0,
	 * three ticks raise it to 3 and the fourth tick hides the controller.
	 */
	private int mTiming = 0;
	/** 控制层自动隐藏延时时间 **/
	private final static int DIS_TIME = 3;

	/**
	 * Pinch factor accumulated since the last touch down; onScale multiplies each step into it.
	 */
	private float mScale = 1.0f;
	/** 是否隐藏了进度条 **/
	private boolean mHideSchaduleView = false;

	/**
	 * Filled in the constructor and re-read in doFullScreenSize, so a rotation requested by
	 * toggleFullscreen is reflected in the fullscreen size.
	 */
	private DisplayMetrics mDisplayMetrics;

	/** 翻页阅读点击事件 **/
	private ViewGestureDetector mDetector;

	/**允许的阅读方式:竖屏或横屏*/
	private final int mRequestedReadingOrientation;


	public VideoPlayerWindow(Activity activity, ReadingFeature readingFeature, QzVideoInfo media, Rect mediaBounds, MediaPlayerWindowListener listener) {
		super(activity, readingFeature, media, mediaBounds, listener);
		mMedia = media;
		mac = activity;
		mInflater = LayoutInflater.from(activity);
		mDisplayMetrics = new DisplayMetrics();
		((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(mDisplayMetrics);
		mRequestedReadingOrientation = activity.getResources().getConfiguration().orientation;
		// Must run before the gesture detector is attached, because getContentView returns
		// mPlayerView, which initLayout inflates.
		initLayout(new RectF(getMediaBounds()));

		// 检测用户手势
		mDetector = new ViewGestureDetector();
		mDetector.pushGesture(new MediaPlayerGesture(this));
		mDetector.attach(getContentView());
		// Gestures stay off in inline mode; notifyScreenChanged enables them only while
		// fullscreen.
		mDetector.setIsEnabled(false);


	}

	/**
	 * 媒体播放准备完毕
	 */
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		mIsPrepared = true;
		mIsRunning = true;
		mLoadingView.setVisibility(View.GONE);
		mLoadingTextView.setVisibility(View.GONE);

		// The display has to be bound to the surface holder before start(), or the frames have
		// nowhere to render.
		getPlayer().setDisplay(mSurfaceView.getHolder());
		getPlayer().start();//开始播放

		// Click-to-fullscreen objects switch to fullscreen as soon as they are ready, instead of
		// playing inline first.
		if (mMedia.mObjType == QzVideoInfo.QZE_PAGEOBJ_VIDEO_CLICK_FULLSCREEN && !mIsFullScreen)//点开的视频准备完毕后直接全屏播放
		{
			resetTiming();
			toggleFullscreen();
		}
		mHandle.sendEmptyMessageDelayed(1, 1000);

		setPlayOrPauseState();//刷新暂停播放按钮状态

		// The following widths decide whether the seek bar fits in the inline controller. With
		// bounds 300 px wide, buttons 60 px each, time labels 120 px and a 24 px thumb, only 60 px
		// remain, which is less than 72 px, so the schedule view is hidden.
		int changesizebtnwidth = mActivity.getResources().getDrawable(R.drawable.general__shared__voice_play_btn_max).getIntrinsicWidth() + UiUtils.dip2px(mActivity, 24);

		int pausebtnwidth = mActivity.getResources().getDrawable(R.drawable.general__shared__voice_play_btn_pause).getIntrinsicWidth() + UiUtils.dip2px(mActivity, 24);

		int timewidth = mPlayTime.getMeasuredWidth() + mLeftTime.getMeasuredWidth() + UiUtils.dip2px(mActivity, 24);

		int thumbwidth = mActivity.getResources().getDrawable(R.drawable.general__shared__seek_bar_thumb).getIntrinsicWidth();

		if (getMediaBounds().width() - pausebtnwidth - changesizebtnwidth - timewidth < thumbwidth * 3)//判断控制框能否显示进度条
		{
			// In fullscreen the bar stays visible; the flag lets doSizeChanged hide it again after
			// returning to inline size.
			if (!mIsFullScreen)
				mScheduleView.setVisibility(View.INVISIBLE);
			mHideSchaduleView = true;
		}


	}

	/**
	 * 媒体播放结束
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Bare fullscreen videos stay open when they end.
		if (mMedia.mObjType != QzVideoInfo.QZE_PAGEOBJ_VIDEO_FULLSCREEN)//裸视频不操作
		{
			if (mIsFullScreen)//如果当前是全屏播放，则关闭全屏显示页面
			{
				// With a gallery listener, toggleFullscreen already calls close() while leaving
				// fullscreen, so returning here avoids a second close.
				if (mGalleryListener != null)
				{
					toggleFullscreen();
					return;
				}
				toggleFullscreen();
			}
			close();
		}
	}

	/**
	 * 媒体播放发生错误
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Log.e("onError", "what == " + what);
		close();//播放失败，直接关闭视频资源
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	/**
	 * 当前加载百分比
	 */
	@Override
	public void onLoadingStreamProgress(int progress)
	{
		// The integer is shown as a percentage, for example 42 becomes "42%".
		mLoadingTextView.setText(progress + "%");
	}

	/**
	 * 缓冲显示
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent)
	{
		Log.e("xmf", "onBufferingUpdate : " + percent);
	}

	/** 视频下载开始和结束时提示 **/
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		// The spinner and text are shown only between the buffering start and end events.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
		{
			mLoadingTextView.setText("Caching...");

			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingTextView.setVisibility(View.VISIBLE);
		}
		else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
		{
			mLoadingView.setVisibility(View.GONE);
			mLoadingTextView.setVisibility(View.GONE);
		}

		return true;
	}

	/**
	 * 更新视频播放进度
	 */
	@Override
	protected void updatePlaybackProgress()
	{
		// Nothing is refreshed and no hide tick is counted while the controller is hidden or the
		// video is paused.
		if (mIsRunning && !mIsPauseing && mControllerView.getVisibility() == View.VISIBLE)
		{
			// Multiplying before dividing keeps integer precision; 30000 ms of 120000 ms gives
			// progress 25 on the 0–100 bar.
			int position = 100 * getPlayer().getCurrentPosition() / getPlayer().getDuration();
			mSeekBar.setProgress(position);//进度条进度

			mPlayTime.setText(formatTime(getPlayer().getCurrentPosition()));//已播放时间

			// For example 120000 − 30000 = 90000 ms, shown as "-01:30".
			long lefttime = getPlayer().getDuration() - getPlayer().getCurrentPosition();
			mLeftTime.setText("-" + formatTime(lefttime));//剩余播放时间

			checkControllerState();//检查控制层消失状态
		}
	}

	/**
	 * Minutes are not wrapped into hours: 3725000 ms is 3725 s and becomes "62:05".
	 */
	private static String formatTime(long millis)
	{
		long seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 获取视频播放布局View
	 */
	@Override
	public View getContentView()
	{
		return mPlayerView;
	}

	/**
	 * Activity配置变化响应（横竖屏切换）
	 */
	@Override
	public void onActivityConfigurationChanged(Configuration newConfig) 
	{
		// A rotation requested by toggleFullscreen arrives here, and the surface is re-fitted to
		// the new screen size.
		if (mIsFullScreen)
		{
			doFullScreenSize();
		}
	}

	/**
	 * 检测控制层是否显示监听
	 */
	@Override
	public boolean onCheckMenuShowing()
	{
		// In this window, a showing menu means the controller is visible in fullscreen; inline
		// mode always reports false.
		boolean handled=false;
		if (mIsFullScreen&&mControllerView.getVisibility() == View.VISIBLE)
		{
			handled |= true;
		}
		return handled;
	}

	/**
	 * 控制层显示
	 */
	@Override
	public boolean onShowMenu()
	{
		boolean handled=false;
		if (mIsFullScreen)
		{
			resetTiming();
			// The seek bar is synced right away, because updatePlaybackProgress skips its work
			// while the controller is hidden.
			int position = 100 * getPlayer().getCurrentPosition() / getPlayer().getDuration();
			mSeekBar.setProgress(position);
			mControllerView.setVisibility(View.VISIBLE);
			handled |= true;
		}
		return handled;
	}

	/**
	 * 控制层隐藏
	 */
	@Override
	public boolean onHideMenu()
	{
		boolean handled=false;
		if (mIsFullScreen)
		{
			resetTiming();
			mControllerView.setVisibility(View.INVISIBLE);
			handled |= true;
		}
		return handled;
	}

	/**
	 * 按键监听返回监听
	 */
	@Override
	public boolean onBackKeyPressed()
	{
		// The back press counts as consumed, except for a bare video: that one closes and returns
		// false, so the back event still propagates. States not listed here defer to the base
		// class.
		boolean handled=true;
		if (mMedia.mObjType == QzVideoInfo.QZE_PAGEOBJ_VIDEO_FULLSCREEN)//裸视频
		{
			close();
			handled=false;
		}
		else if (mMedia.mObjType == QzVideoInfo.QZE_PAGEOBJ_VIDEO_CLICK_FULLSCREEN)//点击播放视频
		{
			close();
		}
		else if (mIsFullScreen)//全屏播放
		{
			toggleFullscreen();//退出全屏播放
		}
		else
		{
			handled=super.onBackKeyPressed();
		}
		return handled;
	}

	/**
	 * 屏幕点击按下响应
	 */
	@Override
	public void onTouchDown(View v, PointF point)
	{
		// Each new gesture starts its pinch accumulation from 1.
		mScale = 1;
	}

	/**
	 * 屏幕点击离开响应
	 */
	@Override
	public void onTouchUp(View v, PointF point)
	{
	}

	/**
	 * 多点触控响应
	 */
	@Override
	public void onScale(View v, PointF point, float scale)
	{
		mScale = mScale * scale;
		// The thresholds leave a dead band between 0.75 and 1.5. Two steps of 1.3 and 1.2 give
		// 1.56, which enters fullscreen; shrinking below 0.75 while fullscreen leaves it.
		if (mScale > 1.5 && !mIsFullScreen)
		{
			toggleFullscreen();
		}
		else if (mScale < .75 && mIsFullScreen)
		{
			toggleFullscreen();
		}
	}

	/**
	 * 视频单击响应
	 */
	@Override
	public boolean onTap(View v, PointF point)
	{
		// The checks run in order: bare video, then fullscreen, then a tap inside the inline
		// bounds. A tap outside the bounds returns false.
		boolean handled=false;
		if (mMedia.mObjType == QzVideoInfo.QZE_PAGEOBJ_VIDEO_FULLSCREEN)//裸视频直接请求阅读菜单
		{

			mReadingFeature.requestMenu();
			handled=true;
		}
		else if (mIsFullScreen)//点击全屏视屏
		{
			// In fullscreen, a tap asks the hosting ManagedActivity to show or hide its menu,
			// based on whether the controller is visible.
			if (!onCheckMenuShowing())
			{
				((ManagedActivity) mActivity).requestShowMenu();
			}
			else
			{
				((ManagedActivity) mActivity).requestHideMenu();
			}
			handled=true;
		}
		else if (getMediaBounds().contains((int) point.x, (int) point.y))
		{
			// Before preparation, a tap inside the bounds is consumed but does nothing.
			if (mIsPrepared)//视频是否加载完毕
			{
				if (mMedia.mObjType == QzVideoInfo.QZE_PAGEOBJ_VIDEO_CLICK_FULLSCREEN)//如果是点开视频，则全屏播放
				{
					resetTiming();
					toggleFullscreen();
					return true;
				}
				if (mControllerView.getVisibility() == View.VISIBLE)//控制层显示时，则隐藏控制层
				{
					mControllerView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.general__shared__alpha_dismiss));//动画效果
					mControllerView.setVisibility(View.INVISIBLE);
				}
				else//点击视频播放界面控制层
				{
					// Controller-less types never show the controller, and the tap is reported as
					// unhandled.
					if(mMedia.mObjType==QzVideoInfo.QZE_PAGEOBJ_VIDEO_NOCTRL || mMedia.mObjType==QzVideoInfo.QZE_PAGEOBJ_VIDEO_FULLSCREEN)
						return handled;
					resetTiming();//重置控制层消失时间

					mControllerView.setVisibility(View.VISIBLE);
				}
			}
			handled=true;
		}
		return handled;
	}

	/**
	 * 初始化页面
	 * @param rect
	 */
	private void initLayout(RectF rect)
	{
		// The layout is inflated without a parent; later code casts the children's layout params
		// to RelativeLayout.LayoutParams.
		mPlayerView = mInflater.inflate(R.layout.general__videoplayer_view, null);//视频播放布局

		mNetTipView = mPlayerView.findViewById(R.id.general__videoplayer_view__netTie);//网络提醒布局

		mGprsPlayBtn = mPlayerView.findViewById(R.id.general__videoplayer_view__netTie_icon);

		mLoadView = mPlayerView.findViewById(R.id.general__videoplayer_view__load);//加载中布局

		mLoadingView = mPlayerView.findViewById(R.id.general__videoplayer_view__loading);//加载动画

		mLoadingTextView = (TextView) mPlayerView.findViewById(R.id.general__videoplayer_view__loadingmsg);//加载中百分比

		mControllerView = mPlayerView.findViewById(R.id.general__videoplayer_view__videocontroller);//播放器控制面板

		mSurfaceView = (SurfaceView) mPlayerView.findViewById(R.id.general__videoplayer_view__videoview);
		// Push-buffer surfaces were required for MediaPlayer output on older Android versions;
		// newer versions ignore this setting.
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mPlayOrPauseBtn = (ImageButton) mPlayerView.findViewById(R.id.general__videoplayer_view__statusicon);//播放、暂停按钮
		mPlayOrPauseBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				resetTiming();
				// Three cases: playing pauses; stopped after preparation resumes with start();
				// never prepared starts over with play().
				if (getPlayer().isPlaying())
				{
					getPlayer().pause();//暂停播放
					mIsPauseing = true;
					mListener.onMediaPause();
				}
				else
				{
					if (mIsRunning)
					{
						getPlayer().start();
						mListener.onMediaResume();
						mIsPauseing = false;
					}
					else
					{
						play();
					}
				}
				setPlayOrPauseState();
			}
		});

		mChangeSizeBtn = (ImageButton) mPlayerView.findViewById(R.id.general__videoplayer_view__sizechange);//全屏按钮
		mChangeSizeBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (mMedia.mObjType == QzVideoInfo.QZE_PAGEOBJ_VIDEO_CLICK_FULLSCREEN)
				{
					close();
					return;
				}
				resetTiming();
				toggleFullscreen();//切换全屏显示
			}
		});

		mScheduleView = mPlayerView.findViewById(R.id.general__videoplayer_view__playerschedule);//进度条布局

		mPlayTime = (TextView) mScheduleView.findViewById(R.id.general__videoplayer_view__playtime);//已播放时间

		mLeftTime = (TextView) mScheduleView.findViewById(R.id.general__videoplayer_view__lefttime);//剩余时间

		mSeekBar = (SeekBar) mScheduleView.findViewById(R.id.general__videoplayer_view__playerseekbar);//进度条

		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar arg0)//拖动结束
			{
				// Converts the 0–100 bar back to milliseconds: progress 40 of a 200000 ms video
				// seeks to 80000.
				int pos = getPlayer().getDuration() * arg0.getProgress() / 100;
				getPlayer().seekTo(pos);//滑动至pos位置播放
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0)//开始拖动
			{
				resetTiming();//重置time
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2)
			{
			}});

		mDeleteDig = (RelativeLayout) mPlayerView.findViewById(R.id.general__videoplayer_view__deletedig);//删除缓存提示框布局
		mDeleteDig.findViewById(R.id.general__videoplayer_view__deletecancel).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0)
			{
				mDeleteDig.setVisibility(View.GONE);
			}});

		mDeleteDig.findViewById(R.id.general__videoplayer_view__deleteok).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)//选择确定后，查找到该缓存文件，删除
			{
				mDeleteDig.setVisibility(View.GONE);
				HttpProxyCacheServer proxy = QzReader.getProxy(mActivity);
				File cacheFile = proxy.getCacheFile(mMedia.mVideoPath);

				// The player is closed before the cache file is removed; a failed delete is only
				// logged.
				close();
				try
				{
					if (cacheFile.exists())
						cacheFile.delete();
				}
				catch (Exception e)
				{
					Log.i("x", "delete cache error : " + e.getMessage());
				}
			}
		});

		mDownloadBtn = (ImageButton) mPlayerView.findViewById(R.id.general__videoplayer_view__download);//下载按钮
		mDownloadBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// A fully cached video offers the delete dialog; otherwise the download starts and
				// playback switches to the proxy URL.
				if (checkCachedState())//检测缓存状态
				{
					mDeleteDig.setVisibility(View.VISIBLE);
				}
				else//未下载
				{
					mDownloadBtn.setVisibility(View.INVISIBLE);
					HttpProxyCacheServer proxy = QzReader.getProxy(mActivity);
					String url = mMedia.mVideoPath;
					String proxiUrl = proxy.getProxyUrl(url);//生成缓存地址
					Log.d("xmf", "Use proxy url " + proxiUrl + " instead of original url " + url);

					mDownloadProgressView.setVisibility(View.VISIBLE);//显示下载提示

					// The cache listener is registered before playback restarts, so
					// onCacheAvailable reports progress from the beginning.
					proxy.registerCacheListener(VideoPlayerWindow.this, url);//注册视频下载监听
					if (getPlayer() != null)
					{
						//播放下载的视频
						getPlayer().stop();
						getPlayer().reset();
						mIsPrepared = false;
						mIsRunning = false;
						playMedia(true, proxiUrl);
					}
				}
			}}
		);

		// This is assigned after the download listener is built; the listener reads the field only
		// when the button is clicked.
		mDownloadProgressView = (RelativeLayout) mPlayerView.findViewById(R.id.general__videoplayer_view__downloadprogress);//下载进度布局
		mDownloadProgressText = (TextView) mDownloadProgressView.findViewById(R.id.general__videoplayer_view__downloadloadingmsg);//下载进度显示

		mDownloadArea = (RelativeLayout) mPlayerView.findViewById(R.id.general__videoplayer_view__downloadstate);//下载区域布局


		// Hides the controller for controller-less types before the first layout pass.
		initType();//初始化视频类型

		doSizeChanged();//初始化视频显示尺寸
	}

	/**
	 * 
	 * 刷新视频缓存下载按钮状态
	 * 
	 */
	private void setDownloadBtnState()
	{
		// Shows the delete icon when the video is fully cached and the download icon otherwise;
		// checkCachedState also fills the secondary progress.
		if (!checkCachedState())
		{
			mDownloadBtn.setImageResource(R.drawable.video_download);
		}
		else
		{
			mDownloadBtn.setImageResource(R.drawable.video_download_delete);
		}
	}

	private void setPlayOrPauseState()
	{
		// The icon reflects the player's actual playing state, not the flags.
		if (getPlayer().isPlaying())
		{
			mPlayOrPauseBtn.setImageResource(R.drawable.general__shared__voice_play_btn_pause);
		}
		else
		{
			mPlayOrPauseBtn.setImageResource(R.drawable.general__shared__voice_play_btn_play);
		}
	}

	/**
	 * 切换全屏、半屏显示
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void toggleFullscreen()
	{
		// Does nothing until the video is prepared, so an early pinch or button press has no
		// effect.
		if (mIsPrepared)//判断视频加载状态
		{
			mIsFullScreen = !mIsFullScreen;//反向全屏显示状态

			if (mPauseFlagListener != null)
			{
				mPauseFlagListener.ScreenStateChanged(mIsFullScreen);
			}

			if (mIsFullScreen)
			{//切换为全屏时

				// Fullscreen forces landscape unless the reading orientation already was
				// landscape. dontRequestDatas is called before each requested rotation.
				if( mRequestedReadingOrientation != Configuration.ORIENTATION_LANDSCAPE) // 原阅读方向非横屏时
				{
					mReadingFeature.dontRequestDatas();
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
				}
			}
			else
			{//当前为非全屏显示状态
				// On exit, the original orientation is requested again only if the device is no
				// longer in it.
				if( mActivity.getResources().getConfiguration().orientation != mRequestedReadingOrientation ) // if( 设备当前的阅读方式  非用户允许的的阅读方式 ){} 
				{
					mReadingFeature.dontRequestDatas();
					if(mRequestedReadingOrientation==Configuration.ORIENTATION_LANDSCAPE)
					{
						mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
					}
					else
					{
						mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
					}
				}

				// Within a gallery, leaving fullscreen also tells the gallery item and closes this
				// window after restoring the size.
				if (mGalleryListener != null)
				{
					mGalleryListener.onFullexit();//GalleryItem也关闭
					doSizeChanged();
					notifyScreenChanged();
					close();
					return;
				}
			}
			doSizeChanged();
			notifyScreenChanged();

		}

	}

	/**
	 * Both the detector switch and the listener call are skipped when no listener is set.
	 */
	private void notifyScreenChanged()
	{
		if (mListener != null)
		{
			mDetector.setIsEnabled(mIsFullScreen);
			mListener.mediaPlayOnFullScreen(mIsFullScreen);
		}
	}

	/**
	 * 设置视频尺寸
	 */
	private void doSizeChanged()
	{
		// Fullscreen makes the controller span the bottom edge with larger time text, and
		// stretches the tip and delete overlays over the whole view.
		if (mIsFullScreen)//如果为全屏显示
		{
			mChangeSizeBtn.setImageResource(R.drawable.general__shared__voice_play_btn_minisize);

			LayoutParams layoutParams = (LayoutParams) mControllerView.getLayoutParams();
			layoutParams.leftMargin = 0;
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mPlayTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			mLeftTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			mControllerView.setLayoutParams(layoutParams);

			// The loading overlay is re-laid out only while it is visible.
			if (mLoadView.getVisibility() == View.VISIBLE)
			{
				LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				mLoadView.setLayoutParams(layoutParams2);
				((LinearLayout) mLoadView).setGravity(Gravity.CENTER);
			}

			LayoutParams params = (LayoutParams) mNetTipView.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			mNetTipView.setLayoutParams(params);

			LayoutParams params2 = (LayoutParams) mDeleteDig.getLayoutParams();
			params2.width = LayoutParams.MATCH_PARENT;
			params2.height = LayoutParams.MATCH_PARENT;
			params2.leftMargin = 0;
			params2.topMargin = 0;
			mDeleteDig.setLayoutParams(params2);

			// Passes the fullscreen media flag as the first argument and the inline media and
			// audio-text flags as the second; the inline branch swaps them.
			mReadingFeature.changeReadingMode(ReadingMode.FLAG_PLAY_MEDIA_FULLSCREEN, ReadingMode.FLAG_PLAY_MEDIA | ReadingMode.FLAG_PLAY_AUDIO_TEXT);

			// Sizes the surface from the video's aspect ratio; this is skipped until the video
			// dimensions are known.
			doFullScreenSize();

			mScheduleView.setVisibility(View.VISIBLE);
		}
		else
		{//当前非全屏显示状态
			mChangeSizeBtn.setImageResource(R.drawable.general__shared__voice_play_btn_max);
			// Inline mode places the surface at the media bounds through left and top margins.
			int width = getMediaBounds().width();
			int height = getMediaBounds().height();
			LayoutParams layoutParams = new LayoutParams(width, height);
			layoutParams.leftMargin = getMediaBounds().left;
			layoutParams.topMargin = getMediaBounds().top;
			// A value of 0 removes the CENTER_IN_PARENT rule that doFullScreenSize added.
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);

			//默认是soft类型的,这里保证画面不会失真
			mSurfaceView.getHolder().setFixedSize(width, height);
			mSurfaceView.setLayoutParams(layoutParams);

			if (mLoadView.getVisibility() == View.VISIBLE)
			{
				LayoutParams layoutParams2 = new LayoutParams(width, height);
				layoutParams2.leftMargin = layoutParams.leftMargin;
				layoutParams2.topMargin = layoutParams.topMargin;
				mLoadView.setLayoutParams(layoutParams2);
				((LinearLayout) mLoadView).setGravity(Gravity.CENTER);
			}

			mReadingFeature.changeReadingMode(ReadingMode.FLAG_PLAY_MEDIA, ReadingMode.FLAG_PLAY_MEDIA_FULLSCREEN | ReadingMode.FLAG_PLAY_AUDIO_TEXT);

			if (!mIsPauseing && getPlayer().isPlaying())
			{
				getPlayer().start();
			}

			LayoutParams layoutParams2 = (LayoutParams) mControllerView.getLayoutParams();
			layoutParams2.leftMargin = getMediaBounds().left;
			layoutParams2.width = width;
			// Anchors the controller to the bottom of the surface and removes the parent-bottom
			// rule set in fullscreen.
			layoutParams2.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.general__videoplayer_view__videoview);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			mPlayTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			mLeftTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			mControllerView.setLayoutParams(layoutParams2);

			LayoutParams params = (LayoutParams) mNetTipView.getLayoutParams();
			params.leftMargin = getMediaBounds().left;
			params.topMargin = getMediaBounds().top;
			params.width = width;
			params.height = height;
			mNetTipView.setLayoutParams(params);

			LayoutParams params2 = (LayoutParams) mDeleteDig.getLayoutParams();
			params2.leftMargin = getMediaBounds().left;
			params2.topMargin = getMediaBounds().top;
			params2.width = width;
			params2.height = height;
			mDeleteDig.setLayoutParams(params2);

			// Restores the hidden seek bar decided in onPrepared, since fullscreen had forced it
			// visible.
			if (mHideSchaduleView)
			{
				mScheduleView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 视频播放类型
	 */
	private void initType()
	{
		// The two controller-less types both start with the controller hidden; every other type
		// leaves it as inflated.
		int type = mMedia.mObjType;
		switch (type)
		{
		case QzVideoInfo.QZE_PAGEOBJ_VIDEO_NOCTRL:
			mControllerView.setVisibility(View.INVISIBLE);
			break;
		case QzVideoInfo.QZE_PAGEOBJ_VIDEO_FULLSCREEN:
			mControllerView.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * 设置视频全屏播放
	 */
	private void doFullScreenSize()
	{
		// The video width stays 0 until dimensions are known, and then no sizing happens.
		if(getPlayer().getVideoWidth()!=0)
		{
		((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		int vWidth = getPlayer().getVideoWidth();
		int vHeight = getPlayer().getVideoHeight();

		int width, height;

		// Fits the longer relative side. For a 1280×720 video on a 1080×1920 screen, 1.185 >
		// 0.375, so the width is fitted: 1080 × 607. For 640×480 on 1920×1080, 0.333 < 0.444, so
		// the height is fitted: 1440 × 1080.
		int changeSizeMode = ((double) vWidth / mDisplayMetrics.widthPixels > (double) vHeight / mDisplayMetrics.heightPixels) ? CHANGE_WIDTH : CHANGE_HEIGHT;

		if (changeSizeMode == CHANGE_WIDTH)
		{//宽度根据屏幕宽度进行适配
			width = mDisplayMetrics.widthPixels;
			height = (int) ((double) mDisplayMetrics.widthPixels / vWidth * vHeight);
		}
		else
		{
			width = (int) ((double) mDisplayMetrics.heightPixels / vHeight * vWidth);
			height = mDisplayMetrics.heightPixels;
		}

		// The player pauses during resizing and resumes only if it was running and the user had
		// not paused it.
		getPlayer().pause();//修改尺寸前先暂停播放
		LayoutParams layoutParams = new LayoutParams(width, height);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mSurfaceView.setLayoutParams(layoutParams);

		//默认是soft类型的,这里保证画面不会失真
		mSurfaceView.getHolder().setFixedSize(width, height);

		if (!mIsPauseing && mIsRunning)
		{
			getPlayer().start();
		}
		}
		
	}

	/** 尺寸按宽度改变 **/
	private final static int CHANGE_WIDTH = 1;

	/** 尺寸按高度改变 **/
	private final static int CHANGE_HEIGHT = 2;

	/**
	 * 播放视频
	 */
	public void play()
	{
		// Network paths use the cache proxy when fully cached; otherwise the network state
		// decides.
		if (URLUtil.isNetworkUrl(mMedia.mVideoPath))//网络视播放
		{
			// A non-null download URL replaces a non-empty video path, and that URL is then used
			// for both the cache check and playback.
			if (mMedia.mDownLoadUrl != null)
			{
				if (!mMedia.mVideoPath.isEmpty())
					mMedia.mVideoPath=mMedia.mDownLoadUrl;
			}
			mDownloadArea.setVisibility(View.VISIBLE);
			if (checkCachedState())//判断缓存状态
			{
				HttpProxyCacheServer proxy = QzReader.getProxy(mActivity);
				String url = mMedia.mVideoPath;
				String proxiUrl = proxy.getProxyUrl(url);
				playMedia(true, proxiUrl);
				mDownloadBtn.setImageResource(R.drawable.video_download_delete);
			}
			else//未缓存，或未缓存完毕
			{
				mDownloadBtn.setImageResource(R.drawable.video_download);
				// A state of -1 closes the window with a message; 0 shows the tip overlay and
				// waits for a tap; any other value plays directly.
				int netStatus = PublicFunc.getNetWorkState(mActivity);//获取网络状态
				if (netStatus == -1)//无网络
				{
					close();
					PublicFunc.showMsg(mActivity, R.string.reading__media_net_enable);
				}
				else if (netStatus == 0)//显示网络提示，点击后播放
				{
					mNetTipView.setVisibility(View.VISIBLE);
					mNetTipView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							mNetTipView.setVisibility(View.GONE);
							playMedia(true, mMedia.mVideoPath);
						}});
				}
				else//直接播放
				{
					playMedia(true, mMedia.mVideoPath);
				}
			}
		}
		else
		{
			// 本地视频播放
			mMedia.mVideoStream = mReadingFeature.getCurrentPageDrawable().prepareMediaStream(mMedia.mVideoPath);
			// Local playback needs a stream from the current page drawable; without one the window
			// closes with a failure message.
			if (mMedia.mVideoStream == null)
			{
				close();
				PublicFunc.showMsg(mActivity, R.string.reading__media_loading_failed);
			}
			else
			{
				// Local playback starts only once the surface exists, since onPrepared binds the
				// display to this holder.
				mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback()
				{
					@Override
					public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3)
					{
					}

					@Override
					public void surfaceCreated(SurfaceHolder arg0)
					{
						playMedia(false, null);
					}

					@Override
					public void surfaceDestroyed(SurfaceHolder arg0)
					{
					}
				});
			}
		}

	}

	/**
	 * 
	 * 检测视频缓存状态，并更新缓存百分比
	 * @return
	 * 
	 */
	private boolean checkCachedState()
	{
		// Besides returning the state, a fully cached video fills the secondary progress to 100.
		HttpProxyCacheServer proxy = QzReader.getProxy(mActivity);
		boolean fullyCached = proxy.isCached(mMedia.mVideoPath);
		if (fullyCached)
		{
			mSeekBar.setSecondaryProgress(100);
		}
		return fullyCached;
	}

	/**
	 * 重置控制层自动隐藏计时
	 */
	private void resetTiming()
	{
		mTiming = 0;
	}

	/**
	 *检测是否隐藏控制层
	 */
	private void checkControllerState()
	{
		// Called once per progress tick; any resetTiming call postpones the hide.
		if (mControllerView.getVisibility() == View.VISIBLE)
		{
			if (mTiming >= DIS_TIME)
			{
				mControllerView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.general__shared__alpha_dismiss));//动画效果

				mControllerView.setVisibility(View.INVISIBLE);
				mTiming = 0;
			}
			else
				mTiming++;
		}
	}
	
	/**
	 * 缓存进度回调
	 * @param percentsAvailable 0-100
	 */
	@Override
	public void onCacheAvailable(File cacheFile, String url, int percentsAvailable)
	{
		// The cache percentage is shown as secondary progress on the same 0–100 scale as playback.
		mSeekBar.setSecondaryProgress(percentsAvailable);
		
		mDownloadProgressText.setText(percentsAvailable + "%");//加载视频百分比
		
		// At 100 the progress overlay is hidden and the button returns with the delete icon.
		if (percentsAvailable >= 100)//当视频全部缓存完毕
		{
			mDownloadProgressView.setVisibility(View.INVISIBLE);
			setDownloadBtnState();//视频缓存完毕将下载按钮替换为删除按钮
			mDownloadBtn.setVisibility(View.VISIBLE);
		}
		Log.d("xmf", String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, cacheFile, url));
	}
}
