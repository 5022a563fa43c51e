/*
 * Turns a near-vertical upward drag on the reading view into push-up callbacks. A TranslateGesture
 * tracks the motion, and the listener's animation and pushed-up state are consulted at each
 * decision. The first translation decides whether a drag starts, later ones are forwarded as
 * offsets, and the up event reports the end. mIsDragging holds the drag state and is cleared on
 * every restart.
 */
package com.syteria.reader.ui.reading.gestures;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.TranslateGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.ui.general.ReaderUi;
import com.syteria.reader.ui.reading.DocPageLayout;
import com.syteria.reader.ui.reading.ReadingFeature;

public class PushUpGesture extends ViewGesture {

	public interface PushUpGestureListener {

		boolean isAnimRepeat();

		boolean isAnim2End();

		boolean isPushUpped();

		void onPushUpGestureStart();

		void onPushUpGesture(float dx, float dy);

		void onPushUpGestureEnd(boolean isPushUpped);
	}

	private final TranslateGesture mTranslateGesture = new TranslateGesture();

	private final PushUpGestureListener mListener;

	private final ReadingFeature mReadingFeature;

	private boolean mIsDragging = false;

	public PushUpGesture(ReadingFeature reading, PushUpGestureListener listener) {
		assert listener != null;

		mReadingFeature = reading;
		mListener = listener;
	}

	@Override
	protected void doRestart(View view, boolean fullRestart) {
		mIsDragging = false;

		// A fully restarted inner gesture is also forced when it has already stopped detecting, so
		// a stopped state never carries into a new touch.
		mTranslateGesture.restart(view, fullRestart
				|| !mTranslateGesture.keepDetecting());

		// Only translations whose angle lies between 75 and 105 degrees, a band around 90, are
		// accepted.
		mTranslateGesture.setMinAngle(75f);
		mTranslateGesture.setMaxAngle(105f);

		// On a partial restart during the end animation or while pushed up, the slop drops to zero
		// and detection is held, so motion continues the push-up at once.
		if (!fullRestart && (mListener.isAnim2End() || mListener.isPushUpped())) {
			mTranslateGesture.setTranslateSlop(0);
			holdDetecting(true);
		} else {
			mTranslateGesture.setTranslateSlop(ReaderUi
					.getScaledPagingTouchSlop(view.getContext()));
		}
	}

	@Override
	protected void doDetect(final View view, final MotionEvent ev,
			boolean firstDetection, final GestureListener listener) {
		if (mReadingFeature.getPageLayout() == DocPageLayout.TOP_TO_BOTTOM
				|| mReadingFeature.inFixedMode()) {
			keepDetecting(false);
			return;
		}

		mTranslateGesture.detect(view, ev, firstDetection,
				new TranslateGesture.GestureListener() {
					@Override
					public void onTouchDown(View view, PointF touch) {
					}

					@Override
					public void onTouchCancel(View view, PointF touch) {
					}

					@Override
					public void onTouchUp(View view, PointF touch) {
					}

					@Override
					public void onTranslate(ViewGesture gesture, View view,
							PointF touch, PointF translate) {
						if (!mIsDragging) {
							// Start only when already pushed up or the vertical offset is zero or
							// upward; a downward offset from the normal state abandons the
							// gesture.
							if (mListener.isPushUpped()
									|| Float.compare(translate.y, 0f) <= 0) {
								// During the end animation or with two or more pointers, no drag
								// starts yet and the check repeats on the next translation.
								if (!mListener.isAnim2End()
										&& ev.getPointerCount() < 2) {
									mIsDragging = true;
									holdDetecting(true);
									skipNextDetecting(true);
									mListener.onPushUpGestureStart();
								}
							} else {
								keepDetecting(false);
							}
						} else {
							mListener.onPushUpGesture(translate.x, translate.y);
						}
					}

				});

		// On release, a pushed-up view touched without a drag reports true, a drag reports false,
		// and nothing is reported while the end animation runs.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP
				&& !mListener.isAnim2End()) {
			if (mListener.isPushUpped() && !mIsDragging) {
				mListener.onPushUpGestureEnd(true);
			} else if (mIsDragging) {
				mListener.onPushUpGestureEnd(false);
			}
		}
	}
}
