/*
 * Turns a single tap into a page flip by calling onFlingSlot on the listener, with slot 1 for
 * forward and 0 for backward. A tap in the middle half only ends detection. Taps on the right, or
 * in the bottom strip, go forward. Taps on the left go backward, or forward when the context asks
 * for that. Taps in the top strip go backward. After a flip it sets skipNextDetecting(true) so
 * that subclasses stop handling the event.
 */
package com.syteria.reader.ui.general;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.ClickGesture;
import com.syteria.core.ui.ViewGesture;

/**
 * Maps taps to page flips for left-to-right reading (the twin of RtlPageCommonGesture). The view is split around its middle half, and
 * edge taps fire a slot fling at minimum fling velocity.
 */
abstract class PageCommonGesture extends PageFlipperGesture {

	protected final ClickGesture mClickGesture = new ClickGesture();

	public PageCommonGesture(PageFlipperContext flipperContext) {
		super(flipperContext);
	}

	@Override
	protected void doRestart(View view, boolean isViewChanging) {
		super.doRestart(view, isViewChanging);

		// The click detector is reset when the view changes or once it has stopped detecting, so a
		// click that is still in progress keeps its state.
		mClickGesture.restart(view, isViewChanging
				|| !mClickGesture.keepDetecting());
	}

	@Override
	protected void doDetect(View view, MotionEvent event, boolean canClick, ViewGesture.GestureListener mListener) {
		// Only a PageFlipperGesture listener has onFlingSlot, so any other listener ends detection
		// at once.
		if (!(mListener instanceof PageFlipperGesture.GestureListener)) {
			keepDetecting(false);
			return;
		}

		final PageFlipperGesture.GestureListener effectListener = (PageFlipperGesture.GestureListener) mListener;
		mClickGesture.detect(view, event, canClick, new ClickGesture.GestureListener() {

			@Override
			public void onTouchUp(View view, PointF point) {}

			@Override
			public void onTouchDown(View view, PointF point) {}

			@Override
			public void onTouchCancel(View view, PointF point) {}

			@Override
			public void onClick(ViewGesture sender, View view, PointF point, int clickCount) {
				float width = view.getWidth();
				float height = view.getHeight();

				RectF midViewRect = new RectF(0, 0, width, height);
				// For an 800x1200 view the insets are 200 and 300, which gives a middle of x
				// 200..600 and y 300..900. A tap at (700, 100) is tested on x first, so it counts
				// as a right tap and flips forward, not as a top tap.
				midViewRect.inset(width / 4, height / 4);
				if (midViewRect.contains(point.x, point.y)) {
					keepDetecting(false);
				}
				else {
					if (point.x > midViewRect.right) {
						if (mFlipperContext.canFlipForward()) {
							// The velocity passed is the view's scaled minimum fling velocity. It
							// is negative in x for forward flips, like a leftward swipe, and
							// positive for backward flips.
							effectListener.onFlingSlot(PageCommonGesture.this, 1, new PointF(0, 0), new PointF(-getScaledMinFlingVelocity(view), 0));
							skipNextDetecting(true);
						}
					} else if (point.x < midViewRect.left) {
						// With the flag set, left taps flip forward like right taps. If the chosen
						// direction cannot flip, the tap does nothing.
						if(mFlipperContext.getFlipForwardWhenTappingLeft() == false
								&& mFlipperContext.canFlipBackward())
						{
							effectListener.onFlingSlot(PageCommonGesture.this, 0, new PointF(0, 0), new PointF(getScaledMinFlingVelocity(view), 0));
							skipNextDetecting(true);
						} else if(mFlipperContext.getFlipForwardWhenTappingLeft() == true
									&& mFlipperContext.canFlipForward()) {
							effectListener.onFlingSlot(PageCommonGesture.this, 1, new PointF(0, 0), new PointF(-getScaledMinFlingVelocity(view), 0));
							skipNextDetecting(true);
						}
					} else if (point.y < midViewRect.top) {
						if (mFlipperContext.canFlipBackward()) {
							effectListener.onFlingSlot(PageCommonGesture.this, 0, new PointF(0, 0), new PointF(getScaledMinFlingVelocity(view), 0));
							skipNextDetecting(true);
						}
					} else if (point.y > midViewRect.bottom) {
						if (mFlipperContext.canFlipForward()) {
							effectListener.onFlingSlot(PageCommonGesture.this, 1, new PointF(0, 0), new PointF(-getScaledMinFlingVelocity(view), 0));
							skipNextDetecting(true);
						}
					}
					// Detection ends after every edge tap, whether or not a flip fired.
					keepDetecting(false);
				}
			}
		});
	}
}
