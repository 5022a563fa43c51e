/*
 * Runs the tap handling of PageCommonGesture first and then, unless a tap already fired a flip, a
 * fling detector. A fling with positive x velocity flips backward to slot 0, and one with negative
 * x velocity flips forward to slot 1, passing the real velocity. The context's dragging flag is
 * true only around the onFlingSlot call.
 */
package com.syteria.reader.ui.general;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.FlingGesture;
import com.syteria.core.ui.ViewGesture;

/**
 * Adds fling detection behind the tap handling of PageCommonGesture.
 */
class PageFadeOutGesture extends PageCommonGesture {

	private final FlingGesture mFlingGesture = new FlingGesture();

	public PageFadeOutGesture(PageFlipperContext flipperContext) {
		super(flipperContext);
	}

	@Override
	protected void doRestart(View view, boolean isViewChanging) {
		super.doRestart(view, isViewChanging);

		// The fling detector and the dragging flag are reset only while the gesture is enabled.
		if (getIsEnabled()) {
			mFlingGesture.restart(view, isViewChanging);
			mFlipperContext.setIsDragging(false);
		}
	}

	@Override
	protected void doDetect(View view, MotionEvent event, boolean isEffectRealignEnabled, ViewGesture.GestureListener mListener) {
		if (!(mListener instanceof PageFlipperGesture.GestureListener)) {
			keepDetecting(false);
			return;
		}

		final PageFlipperGesture.GestureListener effectListener = (PageFlipperGesture.GestureListener) mListener;
		// While a flip is running, new touches are ignored.
		if (mFlipperContext.getIsFlipping()) {
			keepDetecting(false);
			return;
		}

		super.doDetect(view, event, isEffectRealignEnabled, effectListener);

		// A tap that flipped set this flag, so the same event is not also read as a fling.
		if (skipNextDetecting()) return;

		mFlingGesture.detect(view, event, isEffectRealignEnabled, new FlingGesture.GestureListener() {

			@Override
			public void onTouchUp(View view, PointF point) {}

			@Override
			public void onTouchDown(View view, PointF point) {}

			@Override
			public void onTouchCancel(View view, PointF point) {}

			@Override
			public void onFling(ViewGesture sender, View view, PointF point, PointF velocity) {
				// A zero x velocity, or a direction the context cannot flip, leaves the page as it
				// is.
				if (velocity.x > 0 && mFlipperContext.canFlipBackward()) {
					mFlipperContext.setIsDragging(true);
					effectListener.onFlingSlot(PageFadeOutGesture.this, 0, new PointF(0, 0), velocity);
					skipNextDetecting(true);
				}
				else if (velocity.x < 0 && mFlipperContext.canFlipForward()) {
					mFlipperContext.setIsDragging(true);
					effectListener.onFlingSlot(PageFadeOutGesture.this, 1, new PointF(0, 0), velocity);
					skipNextDetecting(true);
				}

				mFlipperContext.setIsDragging(false);
			}
		});
	}
}
