/*
 * Decides whether a one-finger touch becomes a horizontal page drag, and reports drags and flings
 * with a slot number that encodes the direction. Before dragging it first lets the common gesture
 * handle the event. It rejects multi-touch, touches while a flip animates and steep translations.
 * The first acceptable move toward a reachable page sets the context's dragging flag and replays
 * the same event through the dragging branch. While dragging, a fling is reported at once, and a
 * lift without a fling becomes a synthetic fling whose sign decides between completing and
 * cancelling the flip.
 */
package com.syteria.reader.ui.general;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.FlingGesture;
import com.syteria.core.ui.TranslateGesture;
import com.syteria.core.ui.ViewGesture;

class PageTranslationGesture extends PageCommonGesture {

	private static final int MAX_DRAG_ANGLE = 60;
	private static final int MIN_DRAG_STEP = 2;
	private static final int MIN_EFFECTIVE_DRAG = 20; // dip
	private static final int MIN_FLING_VELOCITY = 30; // dip

	private final TranslateGesture mTranslateGesture = new TranslateGesture();
	private final FlingGesture mFlingGesture = new FlingGesture();
	private PointF mDragOffset = new PointF(0,0);
	/**
	 * -1 until dragging starts; then 0 for a rightward drag toward the previous page, 1 for a
	 * leftward drag toward the next.
	 */
	private int mSlotIndex = -1;
	// sum of translations detected before dragging starts, used on touch up
	// when no drag offset has been accumulated
	private float mTransOffsetBeforeDragging = 0;

	public PageTranslationGesture(PageFlipperContext context)
	{
		super(context);
	}

	@Override
	protected void doRestart(View view, boolean isFirst) {
		super.doRestart(view, isFirst);
		mTranslateGesture.restart(view, isFirst);
		mTranslateGesture.setTranslateSlop(getScaledTouchSlop(view));
		mTranslateGesture.setMinStep(MIN_DRAG_STEP);
		mFlingGesture.restart(view, isFirst);
		mFlingGesture.setMinVelocity(dip2px(view, MIN_FLING_VELOCITY));
		// Only an enabled gesture clears the context's dragging flag on restart.
		if (getIsEnabled())
			mFlipperContext.setIsDragging(false);
		mDragOffset = new PointF(0,0);
		mSlotIndex = -1;
		mTransOffsetBeforeDragging = 0;
	}

	@Override
	protected void doDetect(final View view, final MotionEvent event, boolean isLast,
			final ViewGesture.GestureListener outerListener) {

		// Slot callbacks exist only on PageFlipperGesture.GestureListener, so any other listener
		// ends detection.
		if (!(outerListener instanceof PageFlipperGesture.GestureListener)) {
			keepDetecting(false);
			return ;
		}

		final PageFlipperGesture.GestureListener effectListener = (PageFlipperGesture.GestureListener) outerListener;

		if (mFlipperContext.getIsDragging()) {
			// Check fling
			mFlingGesture.detect(view, event, isLast, new FlingGesture.GestureListener(){

				@Override
				public void onTouchDown(View view, PointF point) { }

				@Override
				public void onTouchUp(View view, PointF point) { }

				@Override
				public void onTouchCancel(View view, PointF point) { }

				@Override
				public void onFling(ViewGesture gesture, View view, PointF origin, PointF velocity) {
					// The accumulated offset point is passed as is, and from here on the gesture
					// skips the remaining events of the touch.
					effectListener.onFlingSlot(PageTranslationGesture.this, mSlotIndex, mDragOffset, velocity);
					mFlipperContext.setIsDragging(false);
					skipNextDetecting(true);
				}

			});
			if (skipNextDetecting())
				return ;

			if(event.getActionMasked()==MotionEvent.ACTION_UP)
			{
				// fling if the drag offset exceeds MIN_EFFECTIVE_DRAG
				int origin_before_dragging = dip2px(view, MIN_EFFECTIVE_DRAG);
				// Worked case: the finger lifted before any onTranslate in the dragging branch, so
				// mDragOffset.x is exactly 0 and the pre-drag sum, say -35, is used instead.
				mDragOffset.x = (Float.compare(mDragOffset.x, 0) == 0)?mTransOffsetBeforeDragging:mDragOffset.x;
				if(mSlotIndex==0)
				{
					// PageTranslationEffect uses only the velocity's sign. If the threshold comes
					// to 40 px, slot 0 with offset 55 reports a positive velocity that completes
					// the backward flip, while offset 30 reports a negative one that snaps back.
					// Slot 1 mirrors this with negated offsets.
					if(mDragOffset.x>origin_before_dragging)
						effectListener.onFlingSlot(PageTranslationGesture.this, mSlotIndex, mDragOffset, new PointF(getScaledMinFlingVelocity(view), 0));
					else
						effectListener.onFlingSlot(PageTranslationGesture.this, mSlotIndex, mDragOffset, new PointF(-getScaledMinFlingVelocity(view), 0));
				}
				else if(mSlotIndex==1)
				{
					if(-mDragOffset.x>origin_before_dragging)
						effectListener.onFlingSlot(PageTranslationGesture.this, mSlotIndex, mDragOffset, new PointF(-getScaledMinFlingVelocity(view), 0));
					else
						effectListener.onFlingSlot(PageTranslationGesture.this, mSlotIndex, mDragOffset, new PointF(getScaledMinFlingVelocity(view), 0));
				}
				else
				{	// Can't be here
					assert(false);
				}
				mFlipperContext.setIsDragging(false);
			}
			else
			{
				mTranslateGesture.detect(view, event, isLast, new TranslateGesture.GestureListener(){

					@Override
					public void onTouchDown(View view, PointF point) { }

					@Override
					public void onTouchUp(View view, PointF point) { }

					@Override
					public void onTouchCancel(View view, PointF point) { }

					@Override
					public void onTranslate(ViewGesture gesture, View view, PointF origin, PointF offset) {
						mFlipperContext.setIsDragging(true);
						// Steps are summed into one mutable point handed to every onDragSlot call,
						// so listeners see the running total rather than the step.
						mDragOffset.x += offset.x;
						effectListener.onDragSlot(PageTranslationGesture.this, mSlotIndex, mDragOffset);
					}

				});
			}
		} else if (event.getPointerCount() > 1) {
			keepDetecting(false);
		} else if (mFlipperContext.getIsFlipping()) {
			keepDetecting(false);
		} else {
			super.doDetect(view, event, isLast, effectListener);
			if (skipNextDetecting())
				return ;

			// Start dragging on a mostly horizontal translation towards a page that can be flipped to
			mTranslateGesture.detect(view, event, isLast, new TranslateGesture.GestureListener(){

				@Override
				public void onTouchDown(View view, PointF point) { }

				@Override
				public void onTouchUp(View view, PointF point) { }

				@Override
				public void onTouchCancel(View view, PointF point) { }

				@Override
				public void onTranslate(ViewGesture gesture, View view, PointF origin, PointF offset) {
					double angle = calcAngle(new PointF(0, 0), offset);
					// Summed even for rejected moves, so a lift right after dragging starts still
					// has a distance.
					mTransOffsetBeforeDragging += offset.x;
					// Rejects angles strictly inside 60–120 and 240–300. A rightward move with no
					// previous page, or a leftward one with no next page, leaves dragging off and
					// detection continues.
					if ((angle > MAX_DRAG_ANGLE && angle < 180 - MAX_DRAG_ANGLE)
							|| (angle > 180 + MAX_DRAG_ANGLE && angle < 360 - MAX_DRAG_ANGLE)) {
						keepDetecting(false);
					} else if (offset.x > 0 && mFlipperContext.canFlipBackward()) {
						mFlipperContext.setIsDragging(true);
						mSlotIndex = 0;
						// The translate gesture is restarted and detection held, so the rest of
						// the touch goes to the dragging branch.
						mTranslateGesture.restart(view, true);
						holdDetecting(true);
					} else if (offset.x < 0 && mFlipperContext.canFlipForward()) {
						mFlipperContext.setIsDragging(true);
						mSlotIndex = 1;
						mTranslateGesture.restart(view, true);
						holdDetecting(true);
					}
				}

			});
			// Re-enters doDetect with the same event so the dragging branch processes it at once.
			if (mFlipperContext.getIsDragging())
				doDetect(view, event, isLast, effectListener);
		}
	}
}
