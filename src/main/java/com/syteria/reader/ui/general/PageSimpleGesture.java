/*
 * Gesture for the alpha-based effect that turns a horizontal fling into a slot fling. It hands
 * each event to the inherited common handling first and, unless that asks to skip, runs a fling
 * detector. A rightward fling targets slot 0 when a backward flip is possible, a leftward one slot
 * 1 when a forward flip is possible. It stops detecting while a flip animation runs or when the
 * listener cannot take slot callbacks.
 */
package com.syteria.reader.ui.general;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.FlingGesture;
import com.syteria.core.ui.ViewGesture;

public class PageSimpleGesture extends PageCommonGesture {

	private final FlingGesture mFlingGesture = new FlingGesture();

	public PageSimpleGesture(PageFlipperContext flipperContext) {
		super(flipperContext);
	}

	@Override
	protected void doRestart(View view, boolean cancelOngoingTouch) {
		super.doRestart(view, cancelOngoingTouch);

		mFlingGesture.restart(view, cancelOngoingTouch);
		if (getIsEnabled()) {
			mFlipperContext.setIsDragging(false);
		}
	}

	@Override
	protected void doDetect(View view, MotionEvent event, boolean firstDetecting, ViewGesture.GestureListener listener) {
		// Slot flings can only go to a flipper listener, so any other listener ends detection.
		if (!(listener instanceof PageFlipperGesture.GestureListener)) {
			keepDetecting(false);
		} else {
			final PageFlipperGesture.GestureListener effectListener = (PageFlipperGesture.GestureListener) listener;
			// Touches are refused while a flip animation is running.
			if (mFlipperContext.getIsFlipping()) {
				keepDetecting(false);
			} else {
				super.doDetect(view, event, firstDetecting, effectListener);
				// The fling detector runs only when the common handling has not asked to skip this
				// event.
				if (!skipNextDetecting()) {
					mFlingGesture.detect(view, event, firstDetecting, new FlingGesture.GestureListener() {
						@Override
						public void onTouchDown(View view, PointF origin) {
						}

						@Override
						public void onTouchUp(View view, PointF origin) {
						}

						@Override
						public void onTouchCancel(View view, PointF origin) {
						}

						@Override
						public void onFling(ViewGesture gesture, View view, PointF origin, PointF velocity) {
							// Sign picks the slot: velocity (600, 0) goes to slot 0 as a backward
							// flip, (-600, 0) to slot 1 as a forward flip; skipping then drops the
							// rest of the touch.
							if (velocity.x > 0 && mFlipperContext.canFlipBackward()) {
								mFlipperContext.setIsDragging(true);
								effectListener.onFlingSlot(PageSimpleGesture.this, 0, new PointF(0, 0), velocity);
								skipNextDetecting(true);
							} else if (velocity.x < 0 && mFlipperContext.canFlipForward()) {
								mFlipperContext.setIsDragging(true);
								effectListener.onFlingSlot(PageSimpleGesture.this, 1, new PointF(0, 0), velocity);
								skipNextDetecting(true);
							}
							// The dragging flag is raised only around the callback and lowered
							// afterwards, whether or not a fling was sent.
							mFlipperContext.setIsDragging(false);
						}
					});
				}
			}
		}
	}

}
