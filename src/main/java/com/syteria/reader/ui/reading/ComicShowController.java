/*
 * Runs a full-screen slide show of the document's comic frames on top of the page view, and
 * handles the touches that start, drive and end it. The constructor adds a hidden, disabled
 * SlideShowView to the page frame, wraps the comic thread as a SlideFilm, and pushes one
 * ComicGesture into the reading gestures. startShow saves the orientation and the gestures it
 * disables, sets the slide-show mode, moves to the frame's page and animates out from the frame's
 * bounds on that page. endShow reverses these steps and animates back to the showing frame's
 * bounds. The navigation methods change mShowingFrameIndex, call switchFrame and notify the
 * listeners.
 */
package com.syteria.reader.ui.reading;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.ui.ClickGesture;
import com.syteria.core.ui.FlingGesture;
import com.syteria.core.ui.ScaleGesture;
import com.syteria.core.ui.TranslateGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.domain.document.ComicFrame;
import com.syteria.reader.domain.document.ComicThread;
import com.syteria.reader.domain.document.PageDrawable;
import com.syteria.reader.domain.document.PointAnchor;
import com.syteria.reader.ui.general.PagesView;
import com.syteria.reader.ui.general.ReaderUi;
import com.syteria.reader.ui.reading.gestures.BrightnessGesture;
import com.syteria.reader.ui.reading.gestures.MenuGesture;
import com.syteria.reader.ui.reading.gestures.NavigationGesture;
import com.syteria.reader.ui.reading.gestures.PushUpGesture;
import com.syteria.readercore.R;

import java.util.LinkedList;

public class ComicShowController extends Controller implements SlideShowContext {

	/**
	 * Given in dip; doRestart converts it to pixels with dip2px before passing it to the fling
	 * gesture.
	 */
	private static final int MIN_FLING_VELOCITY = 30;

	private final ReadingFeature mReadingFeature;
	private final ComicThread mComicThread;
	private PagesView mPagesView;
	private SlideShowView mComicShowView;
	private SlideFilm mSlideFilm;

	/**
	 * notifyShowingFrameChanged calls the listeners in the order they were added. addLast does not
	 * check for duplicates, so a listener added twice is called twice, and LinkedList.remove drops
	 * only its first occurrence.
	 */
	private final LinkedList<SlideShowListener> mSlideShowListenerList = new LinkedList<SlideShowListener>();

	/**
	 * startShow overwrites this before it changes the orientation, and endShow restores it.
	 */
	private int mSavedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	/**
	 * Holds the gestures that startShow disabled, so that endShow can enable exactly those again;
	 * it is empty until the first show.
	 */
	private ViewGesture[] mSavedGestures = new ViewGesture[0];

	/**
	 * Thread-wide index of the frame on screen, or -1 before any show has started.
	 */
	private int mShowingFrameIndex = -1;
	/**
	 * One-step history slots used by frameForward and frameBack; -1 means the slot is empty.
	 */
	private int mFrameForwardIndex = -1;
	private int mFrameBackIndex = -1;

	public ComicShowController(ManagedContextBase activity, ReadingFeature feature, ReadingView readingView) {
		super(activity);

		mReadingFeature = feature;
		mComicThread = feature.getDocument().getComicThread();
		mPagesView = readingView.getShowingPagesView();

		// The view's enabled flag marks a show in progress and guards startShow and endShow.
		// isShowing tests visibility instead, which stays VISIBLE through the closing animation
		// until its end callback runs.
		mComicShowView = new SlideShowView(getActivity(), null);
		readingView.getPageFrameView().addView(mComicShowView);
		mComicShowView.setEnabled(false);
		mComicShowView.setVisibility(View.INVISIBLE);

		setContentView(mComicShowView);

		// Each getFrame call builds a new SlideFrame that looks the ComicFrame up again by index
		// on every call; nothing is cached.
		mSlideFilm = new SlideFilm() {

			public int getFrameCount() {
				return mComicThread.getFrameCount();
			}

			public SlideFrame getFrame(final int index) {
				SlideFrame frame = new SlideFrame() {

					public int getWidth() {
						return mComicThread.getFrame(index).getWidth();
					}

					public int getHeight() {
						return mComicThread.getFrame(index).getHeight();
					}

					public Bitmap renderFrameBitmap(final int width, final int height) {
						return mComicThread.getFrame(index).renderFrameBitmap(width, height);
					}
				};
				return frame;
			}
		};

		// The gesture is pushed once and stays in place, so it handles both the tap that starts a
		// show on a page and the touches made during a show.
		mReadingFeature.pushReadingGesture(new ComicGesture());
	}

	/**
	 * Waits for the current page, then starts at the first frame at or after the page's start
	 * anchor. A negative result falls back to the last frame: with 40 frames, -1 becomes 39.
	 */
	public void startShow() {
		final PageDrawable pageDrawable = mReadingFeature.getCurrentPageDrawable();

		pageDrawable.waitForReady();
		int frameIndex = mReadingFeature.getDocument().getComicThread().findFirstFrame(pageDrawable.getPageAnchor().getStartAnchor());
		if (frameIndex < 0) {
			frameIndex = mReadingFeature.getDocument().getComicThread().getFrameCount() - 1;
		}
		startShow(frameIndex);
	}

	/**
	 * Returns before changing any state if there is no thread, a show is already enabled, or the
	 * index has no frame.
	 */
	public void startShow(final int fromIndex) {
		if (mComicThread == null) {
			return;
		}

		if (mComicShowView.isEnabled()) {
			return;
		}

		final ComicFrame frame = mComicThread.getFrame(fromIndex);
		if (frame == null) {
			return;
		}

		// The orientation is read before anything changes it. The gestures that
		// disableAllReadingGesturesExcept returns are kept so that endShow can hand back the same
		// set.
		mSavedOrientation = getActivity().getRequestedOrientation();
		mSavedGestures = mReadingFeature.disableAllReadingGesturesExcept(
				mReadingFeature.findReadingGestures(ComicGesture.class, MenuGesture.class, NavigationGesture.class,
				BrightnessGesture.class, PushUpGesture.class));

		// The matching call in endShow's closing callback passes this flag as the second argument
		// instead.
		mReadingFeature.changeReadingMode(ReadingMode.FLAG_SLIDE_SHOW, 0);

		mShowingFrameIndex = fromIndex;

		mComicShowView.setVisibility(View.VISIBLE);
		mComicShowView.setEnabled(true);

		if (frame != null) {
			// Locked before the idle task and unlocked only when the opening animation finishes.
			// A null frame has already returned above, before anything changed.
			mReadingFeature.lockInteraction();
			// Deferred to idle so the page drawable exists. If the frame lies outside the current
			// page, gotoPage runs first and the new current drawable supplies the bounds.
			mReadingFeature.runOnIdle(new Runnable() {

				public void run() {
					final PageDrawable pageDrawable = mReadingFeature.getCurrentPageDrawable();
					pageDrawable.waitForReady();

					PageDrawable pageDrawableForFrame = null;
					if (pageDrawable.getPageAnchor().contains(frame.getFrameAnchor())) {// in current page
						pageDrawableForFrame = pageDrawable;
					} else {
						mReadingFeature.gotoPage(frame.getFrameAnchor());
						pageDrawableForFrame = mReadingFeature.getCurrentPageDrawable();
					}

					// frame index in page
					final int frameIndexInPage = fromIndex - pageDrawableForFrame.getComicFrameIndexInThread(0);
					final Rect frameBounds = pageDrawableForFrame.getComicFrameBounds(frameIndexInPage);

					mComicShowView.startShow(mSlideFilm.getFrame(fromIndex), frameBounds, new Runnable() {

						// Runs only after the opening animation. Hiding the pages here, not
						// earlier, keeps them visible behind the expanding frame.
						public void run() {
							mReadingFeature.unlockInteraction();

							mPagesView.hide();

							// let the sensor decide the orientation while showing
							getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
					});
				}
			});
		}
	}

	/**
	 * The view is disabled at once, so repeated calls return early. Orientation and gestures are
	 * restored before the closing animation starts.
	 */
	public void endShow() {
		if (!mComicShowView.isEnabled()) {
			return;
		}

		mComicShowView.setEnabled(false);

		getActivity().setRequestedOrientation(mSavedOrientation);

		mReadingFeature.enableAllReadingGesturesExcept(mSavedGestures);

		// Uses the frame on screen now, which may sit on a different page from the one where the
		// show began.
		final ComicFrame showingFrame = mComicThread.getFrame(mShowingFrameIndex);
		mReadingFeature.gotoPage(showingFrame.getFrameAnchor());
		mReadingFeature.runOnIdle(new Runnable() {

			public void run() {
				final PageDrawable pageDrawable = mReadingFeature.getCurrentPageDrawable();
				// Same page-local index arithmetic as in startShow. The pages are shown again
				// before the view shrinks onto the frame's bounds.
				final int frameIndexInPage = mShowingFrameIndex - pageDrawable.getComicFrameIndexInThread(0);
				mPagesView.show();
				mComicShowView.endShow(pageDrawable.getComicFrameBounds(frameIndexInPage), new Runnable() {

					public void run() {
						// The view becomes invisible and the mode flag is cleared only at the end
						// of the animation, so isShowing stays true until then.
						mComicShowView.setVisibility(View.INVISIBLE);
						mReadingFeature.changeReadingMode(0, ReadingMode.FLAG_SLIDE_SHOW);
					}
				});
			}
		});
	}

	public int getFrameCount() {
		return mComicThread.getFrameCount();
	}

	public int getShowingFrameIndex() {
		return mShowingFrameIndex;
	}

	public PointAnchor getShowingFrameAnchor() {
		return getFrameAnchor(getShowingFrameIndex());
	}

	public boolean isShowing() {
		return mComicShowView.getVisibility() == View.VISIBLE;
	}

	/**
	 * The transition is smooth only when the slide-show effect is SIMPLE.
	 */
	public void showPrevFrame() {
		showPrevFrame(mReadingFeature.getSlideShowEffect() == SlideShowEffect.SIMPLE);
	}

	/**
	 * Does nothing at frame 0. When it moves, listeners receive the old and new indices after
	 * switchFrame has been called.
	 */
	public void showPrevFrame(boolean smoothly) {
		final int newFrameIndex = mShowingFrameIndex - 1;
		if (newFrameIndex >= 0) {
			final int oldFrameIndex = mShowingFrameIndex;
			mShowingFrameIndex = newFrameIndex;
			mComicShowView.switchFrame(mSlideFilm.getFrame(mShowingFrameIndex), smoothly, null);
			notifyShowingFrameChanged(oldFrameIndex, mShowingFrameIndex);
		}
	}

	public void showNextFrame() {
		showNextFrame(mReadingFeature.getSlideShowEffect() == SlideShowEffect.SIMPLE);
	}

	/**
	 * Stops at getFrameCount() - 1, so the last frame is never passed.
	 */
	public void showNextFrame(boolean smoothly) {
		final int newFrameIndex = mShowingFrameIndex + 1;
		if (newFrameIndex < getFrameCount()) {
			final int oldFrameIndex = mShowingFrameIndex;
			mShowingFrameIndex = newFrameIndex;
			mComicShowView.switchFrame(mSlideFilm.getFrame(mShowingFrameIndex), smoothly, null);
			notifyShowingFrameChanged(oldFrameIndex, mShowingFrameIndex);
		}
	}

	public void showFrame(final int index) {
		showFrame(index, mReadingFeature.getSlideShowEffect() == SlideShowEffect.SIMPLE);
	}

	/**
	 * Uses the same last-frame fallback as startShow when no frame is found for the anchor.
	 */
	public void showFrame(final PointAnchor anchor, boolean smoothly) {
		int frameIndex = mReadingFeature.getDocument().getComicThread().findFirstFrame(anchor);
		if (frameIndex < 0) {
			frameIndex = mReadingFeature.getDocument().getComicThread().getFrameCount() - 1;
		}

		showFrame(frameIndex, smoothly);
	}

	/**
	 * An out-of-range index is ignored without notifying anyone. Passing the current index still
	 * switches the frame and notifies the listeners.
	 */
	public void showFrame(final int index, final boolean smoothly) {
		if (index >= 0 && index < getFrameCount()) {
			final int oldFrameIndex = mShowingFrameIndex;
			mShowingFrameIndex = index;
			mComicShowView.switchFrame(mSlideFilm.getFrame(mShowingFrameIndex), smoothly, null);
			notifyShowingFrameChanged(oldFrameIndex, mShowingFrameIndex);
		}
	}

	public PointAnchor getFrameAnchor(int index) {
		return mComicThread.getFrame(index).getFrameAnchor();
	}

	/**
	 * A slot equal to the frame already on screen does not count, because jumping to it would not
	 * move.
	 */
	public boolean canFrameForward() {
		return mFrameForwardIndex != -1 && mFrameForwardIndex != mShowingFrameIndex;
	}

	public boolean canFrameBack() {
		return mFrameBackIndex != -1 && mFrameBackIndex != mShowingFrameIndex;
	}

	/**
	 * Records a back target and clears the forward slot. Example: at frame 5, remember, then jump
	 * to 20. frameBack shows 5, sets forward to 20 and back to -1; frameForward then shows 20 and
	 * sets back to 5.
	 */
	public void rememberShowingFrame() {
		mFrameBackIndex = mShowingFrameIndex;
		mFrameForwardIndex = -1;
	}

	public void frameForward() {
		if (canFrameForward()) {
			// Captured before the call because showFrame overwrites mShowingFrameIndex; the
			// history jump is never animated smoothly.
			int keptFrameBackIndex = mShowingFrameIndex;
			showFrame(mFrameForwardIndex, false);
			mFrameBackIndex = keptFrameBackIndex;
			mFrameForwardIndex = -1;
		}
	}

	public void frameBack() {
		if (canFrameBack()) {
			int keptFrameForwardIndex = mShowingFrameIndex;
			showFrame(mFrameBackIndex, false);
			mFrameForwardIndex = keptFrameForwardIndex;
			mFrameBackIndex = -1;
		}
	}

	public boolean isFrameSwitching() {
		return mComicShowView.isFrameSwitching();
	}

	public boolean reachesFirstFrame() {
		return mShowingFrameIndex == 0;
	}

	public boolean reachesLastFrame() {
		return mShowingFrameIndex == getFrameCount() - 1;
	}

	public void addSlideShowListener(SlideShowListener listener) {
		mSlideShowListenerList.addLast(listener);
	}

	public void removeSlideShowListener(SlideShowListener listener) {
		mSlideShowListenerList.remove(listener);
	}

	@Override
	protected void onActive(boolean isFirstActive) {
		// Applies the sensor orientation again when the controller becomes active while a show is
		// visible.
		if (isShowing()) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	@Override
	protected boolean onBack() {
		// Back during a show calls goHome and consumes the key; otherwise false lets other
		// handlers take it.
		if (isShowing()) {
			mReadingFeature.getReaderContext().goHome(null);
			return true;
		}

		return false;
	}

	private void notifyShowingFrameChanged(int oldFrameIndex, int newFrameIndex) {
		for (SlideShowListener listener : mSlideShowListenerList) {
			listener.onShowingFrameChanged(oldFrameIndex, newFrameIndex);
		}
	}

	/**
	 * Shows a prompt as a side effect when it refuses, so callers get both the check and the
	 * message.
	 */
	private boolean canShowForward() {
		if (reachesLastFrame()) {
			mReadingFeature.getReaderContext().prompt(getString(R.string.reading__shared__reach_last_page));
			return false;
		}
		return true;
	}

	private boolean canShowBackward() {
		if (reachesFirstFrame()) {
			mReadingFeature.getReaderContext().prompt(getString(R.string.reading__shared__reach_first_page));
			return false;
		}
		return true;
	}

	/**
	 * Routes touch events while the slide-show view is not visible (to start a show) and while it
	 * is (to zoom, pan and change frames).
	 */
	public class ComicGesture extends ViewGesture {

		private final ScaleGesture mScaleGesture = new ScaleGesture();
		private final FlingGesture mFlingGesture = new FlingGesture();
		private final TranslateGesture mTranslateGesture = new TranslateGesture();
		private final ClickGesture mSwitchingGesture = new ClickGesture(1);
		private final ClickGesture mStartShowGesture = new ClickGesture(2);
		private final ClickGesture mEndShowGesture = new ClickGesture(2);

		private boolean mIsScaling = false;
		private boolean mIsDragging = false;

		@Override
		protected void doRestart(View view, boolean keepDetecting) {
			// Each sub-gesture is restarted with true when the outer gesture keeps detecting or
			// when that sub-gesture had stopped. The scaling and dragging flags are reset for each
			// new sequence.
			mScaleGesture.restart(view, keepDetecting || !mScaleGesture.keepDetecting());
			mScaleGesture.setMinStep(0.01f);
			mScaleGesture.setScaleSlop(ReaderUi.getScaledPagingTouchSlop(view.getContext()));

			mFlingGesture.restart(view, keepDetecting || !mFlingGesture.keepDetecting());
			mFlingGesture.setMinVelocity(dip2px(view, MIN_FLING_VELOCITY));

			mTranslateGesture.restart(view, keepDetecting || !mTranslateGesture.keepDetecting());
			mTranslateGesture.setTranslateSlop(getScaledTouchSlop(view));

			mSwitchingGesture.restart(view, keepDetecting || !mSwitchingGesture.keepDetecting());
			mStartShowGesture.restart(view, keepDetecting || !mStartShowGesture.keepDetecting());
			mEndShowGesture.restart(view, keepDetecting || !mEndShowGesture.keepDetecting());

			mIsScaling = false;
			mIsDragging = false;
		}

		@Override
		@SuppressWarnings("deprecation")
		protected void doDetect(final View view, final MotionEvent event, final boolean success, GestureListener listener) {
			// When no show is visible, only the start-show click is checked, and detection stops
			// if the page is not ready or has no comic frames.
			if (!mReadingFeature.getSlideShowContext().isShowing()) {
				if (!mReadingFeature.getCurrentPage().isReady()) {
					keepDetecting(false);
					return;
				}

				final PageDrawable pageDrawable = mReadingFeature.getCurrentPageDrawable();
				if (pageDrawable.getComicFrameCount() < 1) {
					keepDetecting(false);
					return;
				}

				if (keepDetecting() && !skipNextDetecting()) {
					if (mStartShowGesture.keepDetecting()) {
						mStartShowGesture.detect(view, event, success, new ClickGesture.GestureListener() {

							@Override
							public void onTouchUp(View view, PointF eventPoint) {
							}

							@Override
							public void onTouchDown(View view, PointF eventPoint) {
							}

							@Override
							public void onTouchCancel(View view, PointF eventPoint) {
							}

							@Override
							public void onClick(ViewGesture gesture, View view, PointF eventPoint, int clickCount) {
								// Hit-tests the page's frames in order; the first rectangle
								// containing the tap wins and is converted to its thread index.
								// Detection stops after the click whether or not a frame was hit.
								for (int n = 0; n < pageDrawable.getComicFrameCount(); ++n) {
									Rect frameBounds = pageDrawable.getComicFrameBounds(n);
									if (frameBounds.contains((int)eventPoint.x, (int)eventPoint.y)) {
										startShow(pageDrawable.getComicFrameIndexInThread(n));
										skipNextDetecting(true);
										break;
									}
								}

								keepDetecting(false);
							}
						});
					}
				}

				delayTouchUp(mStartShowGesture.delayTouchUp());
				// The outer gesture keeps detecting only while the start-show click gesture does.
				keepDetecting(keepDetecting() && mStartShowGesture.keepDetecting());

				return;
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) { // first press in
				if (Float.compare(mComicShowView.getFrameScale(), 1.0f) >= 0) {
					mComicShowView.transformFrameByOffset(0, 0, false); // abort animation
				}
			}

			// While showing, the sub-gestures are tried in a fixed order: scale, drag, fling,
			// click to switch, then end-show click. Any of them can set skipNextDetecting to block
			// the ones after it.
			if (keepDetecting() && !skipNextDetecting()) {
				// scale gesture
				if (mScaleGesture.keepDetecting()) {
					mScaleGesture.detect(view, event, success, new ScaleGesture.GestureListener() {

						public void onTouchUp(View view, PointF eventPoint) {
						}

						public void onTouchDown(View view, PointF eventPoint) {
						}

						public void onTouchCancel(View view, PointF eventPoint) {
						}

						public void onScale(ViewGesture gesture, View view, PointF eventPoint, float scale) {
							mIsScaling = true;

							mComicShowView.scaleAt(new Point((int) eventPoint.x, (int) eventPoint.y), scale);

							holdDetecting(true); // do not change state immediately for continuous scaling
							skipNextDetecting(true); // prevent other gestures
						}
					});
				}
			}

			// drag gesture
			if (keepDetecting() && !skipNextDetecting()) {
				if (mTranslateGesture.keepDetecting()) {
					mTranslateGesture.detect(view, event, success, new TranslateGesture.GestureListener() {

						public void onTouchUp(View view, PointF eventPoint) {
						}

						public void onTouchDown(View view, PointF eventPoint) {
						}

						public void onTouchCancel(View view, PointF eventPoint) {
						}

						public void onTranslate(ViewGesture gesture, View view, PointF eventPoint,
								PointF offset) {
							// Panning works only when zoomed in above 1. The first single-pointer
							// translate just marks dragging; offsets are applied from the next
							// translate event on.
							if (Float.compare(mComicShowView.getFrameScale(), 1.0f) > 0) {
								if (!mIsDragging) {
									if (event.getPointerCount() < 2) {
										mIsDragging = true;
										holdDetecting(true); // do not change state immediately for continuous dragging
									}
								} else {
									mComicShowView.transformFrameByOffset((int) offset.x, (int) offset.y, false);
								}
							}
						}
					});
				}
			}

			// fling gesture
			if (keepDetecting() && !skipNextDetecting()) {
				if (mFlingGesture.keepDetecting()) {
					mFlingGesture.detect(view, event, success, new FlingGesture.GestureListener() {

						public void onTouchUp(View view, PointF eventPoint) {
						}

						public void onTouchDown(View view, PointF eventPoint) {
						}

						public void onTouchCancel(View view, PointF eventPoint) {
						}

						public void onFling(ViewGesture gesture, View view, PointF eventPoint, PointF velocity) {
							// Frames change only at scale exactly 1 with no pinch in this
							// sequence: positive x velocity goes back, negative goes forward, and
							// zero changes nothing. Any other case hands the velocity to the view
							// as an inertial pan.
							if (!mIsScaling && Float.compare(mComicShowView.getFrameScale(), 1.0f) == 0) {
								if (velocity.x > 0.0f) {
									showPrevFrame();
									skipNextDetecting(true);
								} else if (velocity.x < 0.0f) {
									showNextFrame();
									skipNextDetecting(true);
								}
							} else {
								mComicShowView.transformFrameByVelocity(velocity.x, velocity.y);
							}

							keepDetecting(false);
						}
					});
				}
			}

			// switch frame
			if (keepDetecting() && !skipNextDetecting()) {
				if (mSwitchingGesture.keepDetecting()) {
					mSwitchingGesture.detect(view, event, success, new ClickGesture.GestureListener() {

						public void onTouchUp(View view, PointF eventPoint) {
						}

						public void onTouchDown(View view, PointF eventPoint) {
						}

						public void onTouchCancel(View view, PointF eventPoint) {
						}

						public void onClick(ViewGesture gesture, View view, PointF eventPoint, int clickCount) {
							// When zoomed in, a single click animates back to scale 1 around the
							// view's center instead of changing the frame.
							if (Float.compare(mComicShowView.getFrameScale(), 1.0f) > 0) {
								mComicShowView.transformFrameTo(
										new Point(mComicShowView.getWidth() / 2, mComicShowView.getHeight() / 2),
										1.0f, true);
							} else {
								// Insetting by a quarter on each side leaves the middle half as a
								// dead zone. Example: in a 1080x1920 view the zone spans x 270 to
								// 810 and y 480 to 1440, so a tap at x=100 counts as the left
								// edge. Top and bottom are checked only for taps within the middle
								// column.
								float viewWidth = view.getWidth();
								float viewHeight = view.getHeight();
								RectF centerArea = new RectF(0.0f, 0.0f, viewWidth, viewHeight);
								centerArea.inset(viewWidth / 4.0f, viewHeight / 4.0f);
								if (centerArea.contains(eventPoint.x, eventPoint.y)) {
									keepDetecting(false);
								} else {
									if (eventPoint.x < centerArea.left) {    //click the left of screen
										// Left-hand mode turns a left tap into a forward move; a
										// right tap always moves forward.
										if (!mReadingFeature.inLeftHandMode() && canShowBackward()) {
											showPrevFrame(mReadingFeature.getSlideShowEffect() == SlideShowEffect.SIMPLE);
											skipNextDetecting(true);
										} else if (mReadingFeature.inLeftHandMode() && canShowForward()) {
											showNextFrame(mReadingFeature.getSlideShowEffect() == SlideShowEffect.SIMPLE);
											skipNextDetecting(true);
										}
									} else if (eventPoint.x > centerArea.right) {   //click the right of screen
										if (canShowForward()) {
											showNextFrame(mReadingFeature.getSlideShowEffect() == SlideShowEffect.SIMPLE);
											skipNextDetecting(true);
										}
									} else if (eventPoint.y < centerArea.top) {     //click the top of screen
										if (canShowBackward()) {
											showPrevFrame(mReadingFeature.getSlideShowEffect() == SlideShowEffect.SIMPLE);
											skipNextDetecting(true);
										}
									} else if (eventPoint.y > centerArea.bottom) {  //click the bottom of screen
										if (canShowForward()) {
											showNextFrame(mReadingFeature.getSlideShowEffect() == SlideShowEffect.SIMPLE);
											skipNextDetecting(true);
										}
									}

									keepDetecting(false);
								}
							}
						}
					});
				}
			}

			// end show
			if (keepDetecting() && !skipNextDetecting()) {
				if (mEndShowGesture.keepDetecting()) {
					mEndShowGesture.detect(view, event, success, new ClickGesture.GestureListener() {

						public void onTouchUp(View view, PointF eventPoint) {
						}

						public void onTouchDown(View view, PointF eventPoint) {
						}

						public void onTouchCancel(View view, PointF eventPoint) {
						}

						public void onClick(ViewGesture gesture, View view, PointF eventPoint, int clickCount) {
							// Goes through the reading feature's slide-show context rather than
							// calling endShow directly.
							mReadingFeature.getSlideShowContext().endShow();
							keepDetecting(false);
							skipNextDetecting(true);
						}
					});
				}
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				// On release, a frame shrunk below scale 1 animates back to 1. Otherwise, if a
				// pinch took place, springFrameBack is called.
				if (Float.compare(mComicShowView.getFrameScale(), 1.0f) < 0) {
					mComicShowView.transformFrameTo(
							new Point(mComicShowView.getWidth() / 2, mComicShowView.getHeight() / 2), 1.0f, true);
				} else if (mIsScaling) {
					mComicShowView.springFrameBack();
				}
			}

			delayTouchUp(mEndShowGesture.delayTouchUp());
			// The outer gesture continues only while at least one of the scale, fling, switching
			// or end-show sub-gestures is still detecting.
			keepDetecting(keepDetecting()
					&& (mScaleGesture.keepDetecting() || mFlingGesture.keepDetecting()
							|| mSwitchingGesture.keepDetecting() || mEndShowGesture.keepDetecting()));
		}
	}
}
