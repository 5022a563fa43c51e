/*
 * Hosts one video player window over the reading view: it opens the window for a page object,
 * forwards keys, menu calls, activity events and gestures to it, and tears it down. playMedia
 * creates a VideoPlayerWindow whose callbacks keep the pause marker, the page view's enabled
 * state, the gesture and the reading mode in step. Its onMediaClosed callback is the only place
 * mPlayerWindow is cleared. The reading-mode listener closes the player once neither play flag is
 * set. With no window, each forwarding method does nothing or returns false, except onHideMenu,
 * which returns true.
 */
package com.syteria.reader.ui.reading;

import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syteria.core.app.ManagedContextBase;
import com.syteria.kernel.QzVideoInfo;
import com.syteria.reader.domain.document.PageAnchor;
import com.syteria.reader.ui.general.LinearPagesController;
import com.syteria.reader.ui.reading.gestures.MediaPlayerGesture;
import com.syteria.readercore.R;

public class MediaController extends LinearPagesController implements MediaPlayerGesture.GestureListener {

	private final ReadingFeature mReadingFeature;
	private final ReadingView mReadingView;
	private MediaPlayerWindow mPlayerWindow;
	/**
	 * Enabled only while a window exists: playMedia turns it on and onMediaClosed turns it off.
	 */
	private MediaPlayerGesture mPlayerGesture;
	/**
	 * One marker view is reused for every pause; it is added on pause and removed on resume or
	 * close.
	 */
	private ImageView mPauseFlagView;
	private Drawable mPauseDrawable;

	public MediaController(ManagedContextBase mumContext, ReadingFeature readingFeature, ReadingView readingView) {

		super(mumContext);
		mReadingFeature = readingFeature;
		mReadingView = readingView;
		mPlayerGesture = new MediaPlayerGesture(this);
		mPlayerGesture.setIsEnabled(false);
		mReadingFeature.addReadingListener(new ReadingListener() {
			@Override
			public void onReadingModeChanged(ReadingFeature readingFeature, int fromMode, int toMode) {
				// Leaving both play modes closes any open player; with no window, closeMediaPlayer
				// has no effect.
				if (!mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_PLAY_MEDIA) && !mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_PLAY_MEDIA_FULLSCREEN)) {
					closeMediaPlayer();
				}
			}

			@Override
			public void onPaginating(ReadingFeature readingFeature, float percentage) {

			}

			@Override
			public void onPageCountChanged(ReadingFeature readingFeature, long pageCount) {

			}

			@Override
			public void onCurrentPageChanged(ReadingFeature readingFeature, PageAnchor fromPageAnchor, PageAnchor toPageAnchor) {

			}
		});

		mPauseFlagView = new ImageView(getContext());
		mPauseDrawable = getResources().getDrawable(R.drawable.para_audio_play);
		mPauseFlagView.setImageDrawable(mPauseDrawable);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPauseFlagView.setLayoutParams(params);
	}

	/**
	 * 播放音频或视频。
	 * <p/>
	 * 若当前有正在播放的影音，则：
	 * <ul>
	 * <li>若待播的影音与当前正在播放的是同一个，则刷新播放器窗口，并直接返回。</li>
	 * <li>若待播的影音与当前正在播放的是不同的，则默默地关闭当前正在播放的影音，然后再走正常流程播放待播的影音。</li>
	 * </ul>
	 *
	 * @param multimedia                               待播影音。
	 * @param bound                                    影音的显示区域。
	 * @param listener                                 影音事件监听器。
	 */
	public void playMedia(final QzVideoInfo multimedia, Rect bound, MediaListener listener) {

		// The comparison is by identity, so only the very same QzVideoInfo instance counts as
		// already playing.
		if (mPlayerWindow != null) {
			if (multimedia == mPlayerWindow.getMedia()) {
				mPlayerWindow.refreshPlayerWindow();
				return;
			} else {
				closeMediaPlayer();
			}
		}
		mPlayerGesture.setIsEnabled(true);
		createMediaPlayerWindow(multimedia, bound, listener);
		if (mPlayerWindow != null) {
			// The player content is added with match-parent size in both directions, whatever the
			// bound.
			mReadingView.addView(mPlayerWindow.getContentView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		((VideoPlayerWindow) mPlayerWindow).play();
	}

	/**
	 * 当返回按键按下时调用，用于关闭播放窗口。
	 *
	 * @return 若无播放窗口，则返回 false，否则返回播放窗口的处理结果。
	 */
	public boolean onBackKeyPressed() {

		if (mPlayerWindow != null) {
			return mPlayerWindow.onBackKeyPressed();
		}
		return false;
	}

	/**
	 * 当菜单按键按下时调用，用于切换播放窗口的菜单状态。
	 *
	 * @return 若无播放窗口，则返回 false，否则返回播放窗口的处理结果。
	 */
	public boolean onMenuKeyPressed() {

		if (mPlayerWindow != null) {
			return mPlayerWindow.onMenuKeyPressed();
		}
		return false;
	}

	public MediaPlayerGesture getMediaPlayerGesture() {

		return mPlayerGesture;
	}

	/**
	 * Closing is delegated to the window's back-key handling; nothing here clears mPlayerWindow
	 * directly.
	 */
	public void closeMediaPlayer() {

		onBackKeyPressed();
	}

	public boolean isMediaPlaying() {

		if (mPlayerWindow != null) {
			return mPlayerWindow.isPlaying();
		}
		return false;
	}

	@Override
	protected boolean onBack() {
		return onBackKeyPressed();
	}

	@Override
	protected boolean onShowMenu() {
		if (mPlayerWindow != null) {
			return mPlayerWindow.onShowMenu();
		}
		return false;
	}

	/**
	 * Unlike the other menu hooks, this one returns true when there is no window.
	 */
	@Override
	protected boolean onHideMenu() {
		if (mPlayerWindow != null) {
			return mPlayerWindow.onHideMenu();
		}
		return true;
	}

	@Override
	protected boolean onCheckMenuShowing() {
		if (mPlayerWindow != null) {
			return mPlayerWindow.onCheckMenuShowing();
		}
		return false;
	}

	// MediaPlayerGesture.GestureListener接口事件
	@Override
	public void onTouchUp(View multimediaControl, PointF centerPoint) {

		// The centre point is not passed on; the window receives null.
		if (mPlayerWindow != null) {
			mPlayerWindow.onTouchUp(multimediaControl, null);
		}
	}

	@Override
	protected void onActivityPause() {
		if (mPlayerWindow != null) {
			mPlayerWindow.close();
		}
	}

	@Override
	protected void onActivityConfigurationChanged(Configuration newConfig) {
		if (mPlayerWindow != null) {
			mPlayerWindow.onActivityConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onTouchDown(View multimediaControl, PointF centerPoint) {

		if (mPlayerWindow != null) {
			mPlayerWindow.onTouchDown(multimediaControl, null);
		}
	}

	@Override
	public boolean onTap(View multimediaControl, PointF centerPoint) {

		if (mPlayerWindow != null) {
			return mPlayerWindow.onTap(multimediaControl, centerPoint);
		}
		return false;
	}

	@Override
	public void onScale(View multimediaControl, PointF centerPoint, float factor) {

		if (mPlayerWindow != null) {
			mPlayerWindow.onScale(multimediaControl, centerPoint, factor);
		}
	}

	private void createMediaPlayerWindow(final QzVideoInfo multimedia, Rect bound, final MediaListener listener) {
		
		mPlayerWindow = new VideoPlayerWindow(getActivity(), mReadingFeature, multimedia, bound, new MediaPlayerWindow.MediaPlayerWindowListener() {

			@Override
			public void onMediaClosed() {
				
				if (mPauseFlagView.getParent() != null) {
					mReadingView.removeView(mPauseFlagView);
				}
				// Teardown runs in this order: marker, content view, window reference, gesture,
				// caller's listener, page view re-enabled, and the reading-mode change last.
				// Because the mode change comes last, a mode listener that reacts to it finds no
				// window left to close.
				mReadingView.removeView(mPlayerWindow.getContentView());
				mPlayerWindow = null;
				mPlayerGesture.setIsEnabled(false);
				listener.onMediaClosed();
				mReadingView.getShowingPagesView().setEnabled(true);
				mReadingFeature.changeReadingMode(0, ReadingMode.FLAG_PLAY_MEDIA | ReadingMode.FLAG_PLAY_MEDIA_FULLSCREEN);
			}

			@Override
			public void onMediaPause() {
				listener.onMediaPause();
				// 显示暂停标记
				if (mPlayerWindow.getContentView() != null && multimedia.mObjType != QzVideoInfo.QZE_PAGEOBJ_VIDEO_FULLSCREEN) {

					// No marker is shown for QZE_PAGEOBJ_VIDEO_FULLSCREEN objects. In full screen
					// the marker is centred in the reading view, otherwise in bound. Example:
					// bound left 100, width 400 and a 64 px drawable give x = 100 + 168 = 268.
					if (mPlayerWindow.getWindowFullScreenState()) {
						mPauseFlagView.setX((mReadingView.getWidth() - mPauseDrawable.getIntrinsicWidth()) / 2);
						mPauseFlagView.setY((mReadingView.getHeight() - mPauseDrawable.getIntrinsicHeight()) / 2);
					} else {
						mPauseFlagView.setX(bound.left + (bound.width() - mPauseDrawable.getIntrinsicWidth()) / 2);
						mPauseFlagView.setY(bound.top + (bound.height() - mPauseDrawable.getIntrinsicHeight()) / 2);
					}
					mReadingView.addView(mPauseFlagView);
				}

			}

			@Override
			public void onMediaResume() {
				listener.onMediaResume();
				// 移除暂停标记
				if (mPlayerWindow.getContentView() != null && multimedia.mObjType != QzVideoInfo.QZE_PAGEOBJ_VIDEO_FULLSCREEN) {
					mReadingView.removeView(mPauseFlagView);
				}
			}

			@Override
			public void mediaPlayOnFullScreen(boolean fullScreen) {
				// In full screen the page view underneath stops taking input.
				mReadingView.getShowingPagesView().setEnabled(!fullScreen);
			}

		});
		mPlayerWindow.getCurrentController(this);
		mPlayerWindow.setPauseFlagListener(new MediaPlayerWindow.PauseFlagListener() {

			@Override
			public void ScreenStateChanged(boolean isFullScreen) {
				// Only a marker that is already shown is moved: it is removed and added back at
				// the centre that matches the new screen state.
				if (mPauseFlagView.getParent() != null) {
					mReadingView.removeView(mPauseFlagView);
					if (isFullScreen) {
						mPauseFlagView.setX((mReadingView.getWidth() - mPauseDrawable.getIntrinsicWidth()) / 2);
						mPauseFlagView.setY((mReadingView.getHeight() - mPauseDrawable.getIntrinsicHeight()) / 2);
					} else {
						mPauseFlagView.setX(bound.left + (bound.width() - mPauseDrawable.getIntrinsicWidth()) / 2);
						mPauseFlagView.setY(bound.top + (bound.height() - mPauseDrawable.getIntrinsicHeight()) / 2);
					}
					mReadingView.addView(mPauseFlagView);
				}
			}
		});

	}

	public View getMediaPlayerView() {
		return mPlayerWindow == null ? null : mPlayerWindow.getContentView();
	}
	
	/**
	 * Ignores null, and takes effect only while a player window is open, since it does nothing
	 * before playMedia has created one.
	 */
	public void setOnGalleryListener(GalleryListener l){
		if(null==l)
		{
			return;
		}
		if(mPlayerWindow!=null)
		{
			mPlayerWindow.setOnGalleryListener(l);
		}
	}

	public interface MediaListener {

		public void onMediaClosed();

		public void onMediaPause();

		public void onMediaResume();
	}
	
	public interface GalleryListener
	{
		public void onFullIn();
		
		public void onFullexit();
	}
}
