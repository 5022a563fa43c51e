/*
 * Turns a one-finger horizontal drag into slot drag and fling callbacks for a page flipper. Before
 * a drag starts, translation is tracked and its angle checked. A mostly horizontal move toward -x
 * picks slot 0 if the flipper can flip backward, and toward +x picks slot 1 if it can flip
 * forward; either one sets the dragging flag on the shared PageFlipperContext. While that flag is
 * set, accumulated x travel is reported through onDragSlot. A fling or the finger lifting ends the
 * drag through onFlingSlot. doRestart resets the per-gesture fields.
 */
package com.syteria.reader.ui.general;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.FlingGesture;
import com.syteria.core.ui.TranslateGesture;
import com.syteria.core.ui.ViewGesture;

class RtlPageTranslationGesture extends RtlPageCommonGesture
{

	public RtlPageTranslationGesture(PageFlipperContext context)
	{
		super(context);
	}

	/**
	 * MIN_FLING_VELOCITY and MIN_EFFECTIVE_DRAG are in dip and go through dip2px; MAX_DRAG_ANGLE
	 * is in degrees; MIN_DRAG_STEP goes to the translate detector's setMinStep.
	 */
	private static final int MIN_FLING_VELOCITY = 30;
	private static final int MIN_EFFECTIVE_DRAG = 20;
	private static final int MAX_DRAG_ANGLE = 60;
	private static final int MIN_DRAG_STEP = 2;

	private final TranslateGesture mTranslateGesture = new TranslateGesture();
	private final FlingGesture mFlingGesture = new FlingGesture();

	// slot offset translation
	private PointF mDragOffset = new PointF(0, 0);
	/**
	 * -1 means no slot is chosen yet; 0 is set for a backward drag and 1 for a forward drag.
	 */
	private int mSlotIndex = -1;
	/**
	 * Sum of x offsets seen before dragging began; on ACTION_UP it stands in for mDragOffset.x
	 * when no drag step has been added yet.
	 */
	private float mTransOffsetBeforeDragging = 0.f;

	@Override
	protected void doRestart(View view, boolean isRestart)
	{
		super.doRestart(view, isRestart);

		mTranslateGesture.restart(view, isRestart);
		mTranslateGesture.setTranslateSlop(getScaledTouchSlop(view));
		mTranslateGesture.setMinStep(MIN_DRAG_STEP);

		mFlingGesture.restart(view, isRestart);
		mFlingGesture.setMinVelocity(dip2px(view, MIN_FLING_VELOCITY));

		// The shared dragging flag is cleared only when this gesture is enabled, while the fields
		// below are reset in every case.
		if (getIsEnabled())
			mFlipperContext.setIsDragging(false);

		mDragOffset = new PointF(0, 0);
		mSlotIndex = -1;
		mTransOffsetBeforeDragging = 0.f;
	}

	@Override
	protected void doDetect(View view, MotionEvent event, boolean isFirst,
			ViewGesture.GestureListener listener)
	{
		// Slot callbacks exist only on the flipper listener, so any other listener ends detection
		// for this gesture.
		if (!(listener instanceof PageFlipperGesture.GestureListener))
		{
			keepDetecting(false);
			return;
		}

		final PageFlipperGesture.GestureListener effectListener = (PageFlipperGesture.GestureListener) listener;

		if (mFlipperContext.getIsDragging())
		{
			// During a drag the fling detector sees each event first; when it fires it reports the
			// real velocity, ends the drag and sets skipNextDetecting, so the release branch below
			// does not report a second time.
			mFlingGesture.detect(view, event, isFirst, new FlingGesture.GestureListener()
			{

				@Override
				public void onTouchDown(View view, PointF point)
				{
				}

				@Override
				public void onTouchUp(View view, PointF point)
				{
				}

				@Override
				public void onTouchCancel(View view, PointF point)
				{
				}

				@Override
				public void onFling(ViewGesture gesture, View view, PointF point,
						PointF velocity)
				{
					effectListener.onFlingSlot(RtlPageTranslationGesture.this,
							mSlotIndex, mDragOffset, velocity);

					mFlipperContext.setIsDragging(false);
					skipNextDetecting(true);
				}
			});

			if (!skipNextDetecting())
			{
				if (event.getActionMasked() == MotionEvent.ACTION_UP)
				{
					// MIN_EFFECTIVE_DRAG turned into pixels; at a density of 2 this is 40 px.
					int minEffectivePost = dip2px(view, MIN_EFFECTIVE_DRAG);

					// fall back to the offset gathered before dragging started
					mDragOffset.x = (Float.compare(mDragOffset.x, 0f) == 0) ? mTransOffsetBeforeDragging
							: mDragOffset.x;

					// Without a fling, distance decides. Slot 1 goes ahead only if dragged more
					// than 20 dip toward +x, and slot 0 only if dragged more than 20 dip toward
					// -x. Otherwise the slot gets the minimum fling velocity the other way.
					if (mSlotIndex == 1)
					{
						// With a 40 px threshold, a slot 1 drag of +50 px gets a positive minimum
						// velocity, and a drag of +30 px gets a negative one.
						if (mDragOffset.x > minEffectivePost)
						{
							effectListener.onFlingSlot(this, mSlotIndex,
									mDragOffset, new PointF(
											getScaledMinFlingVelocity(view), 0));
						}
						else
						{
							effectListener
									.onFlingSlot(this, mSlotIndex, mDragOffset,
											new PointF(
													-getScaledMinFlingVelocity(view),
													0));
						}
					}
					else if (mSlotIndex == 0)
					{
						if (-mDragOffset.x > minEffectivePost)
						{
							effectListener
									.onFlingSlot(this, mSlotIndex, mDragOffset,
											new PointF(
													-getScaledMinFlingVelocity(view),
													0));
						}
						else
						{
							effectListener.onFlingSlot(this, mSlotIndex,
									mDragOffset, new PointF(
											getScaledMinFlingVelocity(view), 0));
						}
					}
					else
					{
						assert (false);
					}

					// The release ends the drag whichever way the slot was sent.
					mFlipperContext.setIsDragging(false);
				}
				else
				{
					// Events other than the release while dragging only add to the drag offset.
					mTranslateGesture.detect(view, event, isFirst,
							new TranslateGesture.GestureListener()
							{

								@Override
								public void onTouchDown(View view, PointF point)
								{
								}

								@Override
								public void onTouchUp(View view, PointF point)
								{
								}

								@Override
								public void onTouchCancel(View view, PointF point)
								{
								}

								@Override
								public void onTranslate(ViewGesture gesture,
										View view, PointF current,
										PointF offset)
								{
									mFlipperContext.setIsDragging(true);
									// The steps add up to the total x travel since the slot was
									// chosen, because mTranslateGesture was restarted at that
									// moment.
									mDragOffset.x += offset.x;

									effectListener.onDragSlot(
											RtlPageTranslationGesture.this,
											mSlotIndex, mDragOffset);
								}
							});
				}
			}
		}
		else
		{
			// more than one finger in touch
			if (event.getPointerCount() > 1)
			{
				keepDetecting(false);
				return;
			}

			// a flip is already in progress
			if (mFlipperContext.getIsFlipping())
			{
				keepDetecting(false);
				return;
			}

			// Common detection runs first; if it sets skipNextDetecting, translation is not
			// tracked for this event.
			super.doDetect(view, event, isFirst, effectListener);

			if (!skipNextDetecting())
			{
				mTranslateGesture.detect(view, event, isFirst,
						new TranslateGesture.GestureListener() {

					@Override
					public void onTouchDown(View view, PointF point) {
					}

					@Override
					public void onTouchUp(View view, PointF point) {
					}

					@Override
					public void onTouchCancel(View view, PointF point) {
					}

					@Override
					public void onTranslate(ViewGesture gesture, View view,
							PointF current, PointF offset) {
						PointF zero = new PointF(0, 0);
						double angle = calcAngle(zero, offset);

						// This sum is updated before the angle test, so it also includes a step
						// that ends detection.
						mTransOffsetBeforeDragging += offset.x;

						// Steps whose angle falls in the bands 60–120 or 240–300 degrees end this
						// gesture; steps outside both bands may start a drag.
						if (((angle > MAX_DRAG_ANGLE) && (angle < (180 - MAX_DRAG_ANGLE)))
								|| ((angle > (180 + MAX_DRAG_ANGLE)) && (angle < (360 - MAX_DRAG_ANGLE)))) {
							keepDetecting(false);
							return;
						}

						// The sign of the first accepted step picks the direction, and a drag
						// starts only if the flipper allows that direction. Restarting the
						// translate detector makes later offsets count from this point, and
						// holdDetecting keeps this gesture in charge.
						if (offset.x < 0 && mFlipperContext.canFlipBackward()) {
							mFlipperContext.setIsDragging(true);
							mSlotIndex = 0;
							mTranslateGesture.restart(view, true);
							holdDetecting(true);
						} else if (offset.x > 0
								&& mFlipperContext.canFlipForward()) {
							mFlipperContext.setIsDragging(true);
							mSlotIndex = 1;
							mTranslateGesture.restart(view, true);
							holdDetecting(true);
						}
					}
				});

				// When a drag has just begun, the same event is passed again into the dragging
				// branch so it is handled at once.
				if (mFlipperContext.getIsDragging())
					doDetect(view, event, isFirst, effectListener);
			}
		}
	}

}
