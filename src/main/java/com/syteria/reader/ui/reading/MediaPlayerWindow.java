package com.syteria.reader.ui.reading;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.syteria.kernel.QzVideoInfo;
import com.syteria.reader.common.videocache.HttpProxyCacheServer;
import com.syteria.reader.ui.reading.gestures.MediaPlayerGesture;
import com.syteria.reader.ui.reading.multicallout.StreamProxy;
import com.syteria.readerx.R;
import com.syteria.util.PublicFunc;

import java.io.File;
import java.io.FileInputStream;

/**
 * Plays one media item with an android.media.MediaPlayer over the reading view. The subclass
 * builds the content view that MediaController adds; this class owns the player, the network or
 * local (StreamProxy) source, the one-second progress tick and closing. A window is single use:
 * close() releases the player.
 */
public abstract class MediaPlayerWindow implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
		StreamProxy.StreamProxyListener, HttpProxyCacheServer.CacheListener, MediaPlayerGesture.GestureListener {

	public interface MediaPlayerWindowListener {
		void onMediaClosed();

		void onMediaPause();

		void onMediaResume();

		void mediaPlayOnFullScreen(boolean fullScreen);
	}

	public interface PauseFlagListener {
		void ScreenStateChanged(boolean isFullScreen);
	}

	private static final int WHAT_UPDATE = 1;

	protected Activity mActivity;
	protected QzVideoInfo mMedia;
	protected boolean mIsFullScreen = false;
	protected MediaPlayerWindowListener mListener;
	protected MediaController.GalleryListener mGalleryListener;
	protected PauseFlagListener mPauseFlagListener;
	protected final ReadingFeature mReadingFeature;

	private final Rect mMediaBounds;
	private final MediaPlayer mPlayer;
	private MediaController mController;
	private boolean mClosed = false;

	/** Message 1 updates the progress and posts itself again a second later until close(). */
	protected final Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_UPDATE && !mClosed) {
				updatePlaybackProgress();
				sendEmptyMessageDelayed(WHAT_UPDATE, 1000);
			}
		}
	};

	public MediaPlayerWindow(Activity activity, ReadingFeature readingFeature, QzVideoInfo media, Rect mediaBounds, MediaPlayerWindowListener listener) {
		mActivity = activity;
		mReadingFeature = readingFeature;
		mMedia = media;
		mMediaBounds = new Rect(mediaBounds);
		mListener = listener;
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnInfoListener(this);
	}

	public MediaPlayer getPlayer() {
		return mPlayer;
	}

	public Rect getMediaBounds() {
		return mMediaBounds;
	}

	public QzVideoInfo getMedia() {
		return mMedia;
	}

	public abstract View getContentView();

	/**
	 * Plays a network address directly; otherwise the media's local stream is copied by
	 * StreamProxy and played from the copy once onLoadingStreamPrepared is called.
	 */
	public void playMedia(boolean isNetwork, String url) {
		if (mClosed) {
			return;
		}
		if (isNetwork) {
			try {
				mPlayer.reset();
				mPlayer.setDataSource(url);
				mPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				close();
			}
		} else {
			StreamProxy.get().setProxySource(mReadingFeature.getReadingBook().getItemId(), mMedia, mActivity, this);
		}
	}

	@Override
	public void onLoadingStreamPrepared() {
		if (mClosed) {
			return;
		}
		try {
			mPlayer.reset();
			FileInputStream in = new FileInputStream(StreamProxy.get().getProxyUri());
			try {
				mPlayer.setDataSource(in.getFD());
			} finally {
				in.close();
			}
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}

	@Override
	public void onLoadingStreamFailed() {
		PublicFunc.showMsg(mActivity, R.string.reading__media_loading_failed);
		close();
	}

	@Override
	public void onLoadingStreamProgress(int progress) {
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
	}

	/** Called every second after the subclass posts message 1 on mHandle. */
	protected void updatePlaybackProgress() {
	}

	/** Brings the window back on top when the same media is asked to play again. */
	public void refreshPlayerWindow() {
		View view = getContentView();
		if (view != null) {
			view.bringToFront();
			view.invalidate();
		}
	}

	public boolean isPlaying() {
		return !mClosed && mPlayer.isPlaying();
	}

	public boolean getWindowFullScreenState() {
		return mIsFullScreen;
	}

	public void getCurrentController(MediaController controller) {
		mController = controller;
	}

	public void setPauseFlagListener(PauseFlagListener listener) {
		mPauseFlagListener = listener;
	}

	public void setOnGalleryListener(MediaController.GalleryListener listener) {
		mGalleryListener = listener;
	}

	/** Stops and releases the player once; the listener then removes the window. */
	public void close() {
		if (mClosed) {
			return;
		}
		mClosed = true;
		mHandle.removeMessages(WHAT_UPDATE);
		StreamProxy.get().stop();
		mPlayer.release();
		if (mListener != null) {
			mListener.onMediaClosed();
		}
	}

	public boolean onBackKeyPressed() {
		close();
		return true;
	}

	public boolean onMenuKeyPressed() {
		return onCheckMenuShowing() ? onHideMenu() : onShowMenu();
	}

	public boolean onShowMenu() {
		return false;
	}

	public boolean onHideMenu() {
		return false;
	}

	public boolean onCheckMenuShowing() {
		return false;
	}

	public void onActivityConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onTouchDown(View v, PointF point) {
	}

	@Override
	public void onTouchUp(View v, PointF point) {
	}

	@Override
	public boolean onTap(View v, PointF point) {
		return false;
	}

	@Override
	public void onScale(View v, PointF point, float scale) {
	}
}
