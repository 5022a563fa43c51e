/*
 * Drag gesture for the slide-out effect. Before a drag is recognised it collects horizontal
 * movement, rejecting steep or multi-finger motion and touches that arrive during a flip. Once a
 * direction is accepted, it marks the shared dragging flag, picks slot 0 or 1, and feeds later
 * events to translate and fling detectors that report slot drags and flings. A release without a
 * fling becomes a synthetic fling whose direction depends on how far the slot was dragged.
 * Per-touch state resets on every restart.
 */
package com.syteria.reader.ui.general;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.FlingGesture;
import com.syteria.core.ui.TranslateGesture;
import com.syteria.core.ui.ViewGesture;

class PageSlideOutGesture extends PageCommonGesture {

	/**
	 * Limit in degrees from horizontal; steeper movement is not taken as a page drag.
	 */
	private static final int MAX_DRAG_ANGLE = 60;

	private static final int MIN_DRAG_STEP = 2;

	/**
	 * Both this and MIN_FLING_VELOCITY are density-independent and converted to pixels with
	 * dip2px.
	 */
	private static final int MIN_EFFECTIVE_DRAG = 20;

	private static final int MIN_FLING_VELOCITY = 30;

	private final TranslateGesture mTranslateGesture = new TranslateGesture();

	private final FlingGesture mFlingGesture = new FlingGesture();

	/**
	 * Horizontal offset gathered since the drag slot was chosen; listeners receive this object
	 * itself.
	 */
	private PointF mDragOffset = new PointF(0, 0);

	/**
	 * -1 until a drag direction is accepted; 0 means the backward slot, 1 the forward slot.
	 */
	private int mSlotIndex = -1;

	/**
	 * Horizontal movement gathered before the drag was recognised; used on release when the drag
	 * itself recorded no movement.
	 */
	private float mTransOffsetBeforeDragging = 0.0f;

	public PageSlideOutGesture(PageFlipperContext flipperContext) {
		super(flipperContext);
	}

	@Override
	protected void doRestart(View view, boolean cancelOngoingTouch) {
		super.doRestart(view, cancelOngoingTouch);

		mTranslateGesture.restart(view, cancelOngoingTouch);
		mTranslateGesture.setTranslateSlop(getScaledTouchSlop(view));
		mTranslateGesture.setMinStep(MIN_DRAG_STEP);

		mFlingGesture.restart(view, cancelOngoingTouch);
		mFlingGesture.setMinVelocity(dip2px(view, MIN_FLING_VELOCITY));

		if (getIsEnabled()) {
			mFlipperContext.setIsDragging(false);
		}

		// Cleared so each touch starts with no slot and no gathered offset.
		mDragOffset = new PointF(0, 0);
		mSlotIndex = -1;
		mTransOffsetBeforeDragging = 0.0f;
	}

	@Override
	protected void doDetect(View view, MotionEvent event, boolean firstDetecting, ViewGesture.GestureListener listener) {
		if (!(listener instanceof PageFlipperGesture.GestureListener)) {
			keepDetecting(false);
		} else {
			final PageFlipperGesture.GestureListener effectListener = (PageFlipperGesture.GestureListener) listener;
			// Once dragging, every event goes to the translate and fling detectors instead of
			// recognition.
			if (mFlipperContext.getIsDragging()) {
				mTranslateGesture.detect(view, event, firstDetecting, new TranslateGesture.GestureListener() {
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
					public void onTranslate(ViewGesture gesture, View view, PointF origin, PointF translation) {
						// Only x accumulates; vertical movement never moves the slot.
						mDragOffset.x += translation.x;
						mFlipperContext.setIsDragging(true);
						effectListener.onDragSlot(PageSlideOutGesture.this, mSlotIndex, mDragOffset);
					}
				});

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
						// The effect finishes or cancels from the velocity sign; skipping keeps
						// the release branch below from sending a second fling.
						effectListener.onFlingSlot(PageSlideOutGesture.this, mSlotIndex, mDragOffset, velocity);
						mFlipperContext.setIsDragging(false);
						skipNextDetecting(true);
					}
				});

				// A release without a fling decides by distance: with a threshold of 40 px, slot 1
				// dragged to -60 gets a negative velocity and completes, dragged to -20 it slides
				// back.
				if (!skipNextDetecting() && event.getActionMasked() == MotionEvent.ACTION_UP) {
					int minEffectiveDrag = dip2px(view, MIN_EFFECTIVE_DRAG);

					// An exact zero means nothing moved after recognition, so the pre-recognition
					// movement stands in for it.
					mDragOffset.x = Float.compare(mDragOffset.x, 0) == 0 ? mTransOffsetBeforeDragging : mDragOffset.x;
					if (mSlotIndex == 0) {
						if (mDragOffset.x > minEffectiveDrag) {
							// A synthetic velocity whose sign alone tells the effect whether to
							// finish the flip or return the slot.
							effectListener.onFlingSlot(this, mSlotIndex, mDragOffset, new PointF(
									getScaledMinFlingVelocity(view), 0.0f));
						} else {
							effectListener.onFlingSlot(this, mSlotIndex, mDragOffset, new PointF(
									-getScaledMinFlingVelocity(view), 0.0f));
						}
					} else if (mSlotIndex == 1) {
						if (-mDragOffset.x > minEffectiveDrag) {
							effectListener.onFlingSlot(this, mSlotIndex, mDragOffset, new PointF(
									-getScaledMinFlingVelocity(view), 0.0f));
						} else {
							effectListener.onFlingSlot(this, mSlotIndex, mDragOffset, new PointF(
									getScaledMinFlingVelocity(view), 0.0f));
						}
					} else {
						assert false;
					}
					mFlipperContext.setIsDragging(false);
				}
			} else if (event.getPointerCount() > 1) {
				keepDetecting(false);
			} else if (mFlipperContext.getIsFlipping()) {
				keepDetecting(false);
			} else {
				super.doDetect(view, event, firstDetecting, effectListener);
				if (!skipNextDetecting()) {
					mTranslateGesture.detect(view, event, firstDetecting, new TranslateGesture.GestureListener() {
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
						public void onTranslate(ViewGesture gesture, View view, PointF origin, PointF translation) {
							// Rejected bands are 60 to 120 and 240 to 300, the mostly vertical
							// directions.
							double angle = calcAngle(new PointF(0.0f, 0.0f), translation);

							// Movement gathers before the angle check so it counts even if the
							// drag is accepted later.
							mTransOffsetBeforeDragging += translation.x;
							// Mostly vertical movement is not a page drag.
							if ((angle > MAX_DRAG_ANGLE && angle < 180 - MAX_DRAG_ANGLE) || (angle > 180 + MAX_DRAG_ANGLE && angle < 360 - MAX_DRAG_ANGLE)) {
								keepDetecting(false);
							} else if (translation.x > 0 && mFlipperContext.canFlipBackward()) {
								mFlipperContext.setIsDragging(true);
								mSlotIndex = 0;
								// Restarting the translate detector makes later translations count
								// from this point.
								mTranslateGesture.restart(view, true);
								holdDetecting(true);
							} else if (translation.x < 0 && mFlipperContext.canFlipForward()) {
								mFlipperContext.setIsDragging(true);
								mSlotIndex = 1;
								mTranslateGesture.restart(view, true);
								holdDetecting(true);
							}
						}
					});

					// Runs the dragging branch on the same event, so the event that started the
					// drag also reaches the drag detectors.
					if (mFlipperContext.getIsDragging()) {
						doDetect(view, event, firstDetecting, effectListener);
					}
				}
			}
		}
	}

}
