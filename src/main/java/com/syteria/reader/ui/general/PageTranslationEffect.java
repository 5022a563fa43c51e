/*
 * Slides the three slot views of a page flipper sideways as one strip. Slot 0 rests one slot width
 * to the left, slot 1 at zero and slot 2 one width to the right. A wrapping ViewGesture is pushed
 * onto the flipper context, enabled only between mount and unmount, and passes touches to a
 * PageTranslationGesture. Its drag reports become instant repositioning and its fling reports
 * become timed slides. The flipping flag is raised before a slide, and when a slide ends the slots
 * are shifted if needed and flipReset puts every view back at its origin and clears the flag.
 */
package com.syteria.reader.ui.general;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.syteria.core.ui.ViewGesture;

public class PageTranslationEffect extends PageFlipperEffect {

	private static final long ANIM_DURATION = 300;

	private final ViewGesture mEffectGesture = new ViewGesture() {

		private final PageTranslationGesture mTranslationGesture = new PageTranslationGesture(mFlipperContext);

		@Override
		protected void doRestart(View view, boolean isFirst) {
			mTranslationGesture.restart(view, isFirst);
		}

		@Override
		protected void doDetect(View view, MotionEvent event, boolean isLast,
				final ViewGesture.GestureListener outerListener) {

			// Touch down, up and cancel are ignored here; only drag and fling reports move the
			// views.
			mTranslationGesture.doDetect(view, event, isLast, new PageFlipperGesture.GestureListener(){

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
				public void onDragSlot(ViewGesture gesture, int slot, PointF offset) {
					// With zero duration and equal start and end offsets, all three views are
					// pinned at the finger's offset. For example, offset.x = -120.4 puts slot 1 at
					// -120 and slot 2 at width - 120.
					animateSlotViews(Math.round(offset.x), Math.round(offset.x), 0, null);
				}

				@Override
				public void onFlingSlot(ViewGesture gesture, final int slot, final PointF offset, final PointF velocity) {
					int dx = Math.round(offset.x);
					int swipeWidth = 0;
					// The slot number carries the drag direction: 0 when the drag started
					// rightward toward a backward flip, 1 when it started leftward toward a
					// forward flip. Only a fling agreeing with it gets a full-width target (+width
					// or -width); any other fling gets 0 and snaps back.
					if (slot == 0 && velocity.x > 0)
						swipeWidth = getFlyOrigin(1).x - getFlyOrigin(0).x;
					else if (slot == 1 && velocity.x < 0)
						swipeWidth = getFlyOrigin(0).x - getFlyOrigin(1).x;
					// Duration scales with the distance still to travel. With width 1000, dx 400
					// and target 1000 the fraction is 0.6, giving 180 ms; snapping back from dx
					// 400 gives 0.4 and 120 ms.
					float animFraction = Math.abs((float) swipeWidth - dx) / mFlipperContext.getSlotWidth();
					long duration = (long)(animFraction * ANIM_DURATION);

					// Animate for views

					mFlipperContext.setIsFlipping(true);
					animateSlotViews(dx, swipeWidth, duration, new Animation.AnimationListener () {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Repeats the direction test so the slots shift only when the slide
							// ended a full width away.
							if (slot == 0 && velocity.x > 0)
								mFlipperContext.moveSlotBackward();
							else if (slot == 1 && velocity.x < 0)
								mFlipperContext.moveSlotForward();
							flipReset();
						}
					});
				}

			});

			// Mirror the detection state of the translation gesture

			keepDetecting(mTranslationGesture.keepDetecting());
			skipNextDetecting(mTranslationGesture.skipNextDetecting());
			holdDetecting(mTranslationGesture.holdDetecting());
		}


	};

	public PageTranslationEffect(PageFlipperContext context) {
		super(context);
		// Pushed disabled so it ignores touches until mount enables it.
		mEffectGesture.setIsEnabled(false);
		mFlipperContext.pushGesture(mEffectGesture);
	}

	@Override
	public void mount() {
		flipReset();
		mEffectGesture.setIsEnabled(true);
	}

	@Override
	public void unmount() {
		flipReset();
		mEffectGesture.setIsEnabled(false);
	}

	@Override
	public void flipReset() {
		// Zero start, end and duration put every view back at its own origin with no offset.
		animateSlotViews(0, 0, 0, null);
		mFlipperContext.setIsFlipping(false);
	}

	@Override
	public void flipForward() {
		// Does nothing when there is no next page; otherwise slides all views one width left and
		// shifts the slots forward once the slide ends.
		if (mFlipperContext.canFlipForward()) {
			mFlipperContext.setIsFlipping(true);
			animateSlotViews(0, -mFlipperContext.getSlotWidth(), ANIM_DURATION,
					new Animation.AnimationListener (){

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mFlipperContext.moveSlotForward();
							flipReset();
						}

					});
		}
	}

	@Override
	public void flipBackward() {
		if (mFlipperContext.canFlipBackward()) {
			mFlipperContext.setIsFlipping(true);
			animateSlotViews(0, mFlipperContext.getSlotWidth(), ANIM_DURATION,
					new Animation.AnimationListener (){

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mFlipperContext.moveSlotBackward();
							flipReset();
						}

					});
		}
	}

	// Animates all three slots; the listener gets the start of the first and the end of the last

	private void animateSlotViews(int svx, int dvx, long duration, Animation.AnimationListener listener) {
		// Slots 0 and 2 carry wrapper listeners so the caller hears one start and one end. The
		// Animation argument passed on is null, so callers must not use it.
		animateSlotView(0, svx, dvx, duration,
				new Animation.AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) { if (listener != null) listener.onAnimationStart(null); }

					@Override
					public void onAnimationRepeat(Animation animation) { }

					@Override
					public void onAnimationEnd(Animation animation) { }

				});
		animateSlotView(1, svx, dvx, duration,
				null);
		animateSlotView(2, svx, dvx, duration,
				new Animation.AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) { }

					@Override
					public void onAnimationRepeat(Animation animation) { }

					@Override
					public void onAnimationEnd(Animation animation) { if (listener != null) listener.onAnimationEnd(null); }

				});
	}

	private void animateSlotView(int slot, int svx, int dvx, long duration, Animation.AnimationListener listener) {
		Point origin = getFlyOrigin(slot);
		// Positions are the slot origin plus the offset, and fill-after keeps the view at its end
		// position after the animation finishes.
		TranslateAnimation animation = new TranslateAnimation(origin.x + svx, origin.x + dvx, 0, 0);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		animation.setAnimationListener(listener);
		mFlipperContext.getSlotView(slot).startAnimation(animation);
	}

	private Point getFlyOrigin(int slot) {
		// Example: slot width 800 gives x = -800 for slot 0, 0 for slot 1 and 800 for slot 2; y
		// stays 0.
		Point origin = new Point(0,0);
		if (slot == 0)
			origin.x -= mFlipperContext.getSlotWidth();
		else if (slot == 2)
			origin.x += mFlipperContext.getSlotWidth();
		return origin;
	}

}
