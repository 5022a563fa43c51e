/*
 * Flips pages by cross-fading slot views with alpha animations. At rest slot 0 is hidden and slots
 * 1 and 2 are opaque. A backward flip fades slot 0 in, and a forward flip fades slot 1 out. When
 * the fade ends, the slots move in the context and the rest state is restored. Touch input comes
 * from an inner gesture that wraps the tap-and-fling gesture and turns its onFlingSlot reports
 * into these animations. isFlipping stays set from the start of a flip until the reset.
 */
package com.syteria.reader.ui.general;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.syteria.core.ui.ViewGesture;

public class RtlPageFadeOutEffect extends PageFlipperEffect {

	private static final long ANIM_DURATION = 300;

	private final ViewGesture mEffectGesture = new ViewGesture() {

		// Shares the effect's flipper context, so its isFlipping and canFlip checks see the same
		// state.
		private final RtlPageFadeOutGesture mFadeOutGesture = new RtlPageFadeOutGesture(mFlipperContext);

		@Override
		protected void doRestart(View view, boolean isViewChanging) {
			mFadeOutGesture.restart(view, isViewChanging);
		}

		@Override
		protected void doDetect(View view, MotionEvent event, boolean isEffectRealignEnabled, GestureListener listener) {
			// The listener passed in is not used; the wrapped gesture's flings arrive at this
			// local listener instead.
			mFadeOutGesture.doDetect(view, event, isEffectRealignEnabled, new PageFlipperGesture.GestureListener() {

				@Override
				public void onTouchUp(View view, PointF point) {}

				@Override
				public void onTouchDown(View view, PointF point) {}

				@Override
				public void onTouchCancel(View view, PointF point) {}

				@Override
				public void onDragSlot(ViewGesture sender, int index, PointF distance) {}

				@Override
				public void onFlingSlot(ViewGesture sender, final int slot, PointF point, final PointF velocity) {
					float fromAlpha;
					float toAlpha;
					// Slot 0 fades in from 0 to 1 for a backward flip; any other slot fades out
					// from 1 to 0.
					if (slot == 0) {
						fromAlpha = 0;
						toAlpha = 1;
					}
					else {
						fromAlpha = 1;
						toAlpha = 0;
					}
					
					mFlipperContext.setIsFlipping(true);
					animateSlotView(slot, fromAlpha, toAlpha, ANIM_DURATION, new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {}

						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Both wrapped gestures pair slot 0 with negative x and slot 1 with
							// positive x velocity, so their flings always move a slot; any other
							// pairing only resets.
							if (slot == 0 && velocity.x < 0) {
								mFlipperContext.moveSlotBackward();
							} else if (slot == 1 && velocity.x > 0) {
								mFlipperContext.moveSlotForward();
							}

							flipReset();
						}
					});
				}
			});
			// Copies the wrapped gesture's detection flags so whatever runs this gesture sees
			// them.
			keepDetecting(mFadeOutGesture.keepDetecting());
			skipNextDetecting(mFadeOutGesture.skipNextDetecting());
			holdDetecting(mFadeOutGesture.holdDetecting());
		}
	};

	public RtlPageFadeOutEffect(PageFlipperContext flipperContext) {
		super(flipperContext);
		// Starts disabled so it ignores touches until mount.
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
		// Zero-length fills set the rest state: slot 0 hidden, slots 1 and 2 opaque.
		animateSlotView(0, 0, 0, 0, null);
		animateSlotView(1, 1, 1, 0, null);
		animateSlotView(2, 1, 1, 0, null);
		mFlipperContext.setIsFlipping(false);
	}

	@Override
	public void flipForward() {
		// Does nothing when the context forbids the flip, so isFlipping is not left set.
		if (mFlipperContext.canFlipForward()) {
			mFlipperContext.setIsFlipping(true);
			animateSlotView(1, 1, 0, ANIM_DURATION, new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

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
			animateSlotView(0, 0, 1, ANIM_DURATION, new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					mFlipperContext.moveSlotBackward();
					flipReset();
				}
			});
		}
	}

	private void animateSlotView(int slot, float fromAlpha, float toAlpha, long dur, Animation.AnimationListener listener) {
		AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setDuration(dur);
		// Fill after keeps the end alpha once the animation finishes; the view's own alpha
		// property is not changed.
		anim.setFillAfter(true);
		anim.setFillEnabled(true);
		anim.setAnimationListener(listener);
		mFlipperContext.getSlotView(slot).startAnimation(anim);
	}
}
