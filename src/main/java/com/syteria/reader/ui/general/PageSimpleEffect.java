/*
 * Page flip effect that changes pages by altering slot alpha instead of moving the slots. A
 * wrapped PageFadeOutGesture reports flings, and the effect answers by fading a slot, then
 * rotating the slots through the context and restoring the rest alphas. Programmatic forward and
 * backward flips follow the same fade, rotate, reset sequence. The shared flipping flag is set for
 * the length of each animation and cleared by flipReset, so gestures that check it ignore input
 * mid-flip.
 */
package com.syteria.reader.ui.general;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.syteria.core.ui.ViewGesture;

public class PageSimpleEffect extends PageFlipperEffect {

	/**
	 * A zero duration makes every fade end at once, so a flip shows as an immediate page swap
	 * while the end listener still rotates the slots.
	 */
	private static final long ANIM_DURATION = 0;

	/**
	 * Registered with the context once and toggled by mount and unmount; it passes restarts on to
	 * the fade-out gesture and turns its fling reports into animations.
	 */
	private final ViewGesture mEffectGesture = new ViewGesture() {

		private final PageFadeOutGesture mFadeOutGesture = new PageFadeOutGesture(mFlipperContext);

		@Override
		protected void doRestart(View view, boolean cancelOngoingTouch) {
			mFadeOutGesture.restart(view, cancelOngoingTouch);
		}

		@Override
		protected void doDetect(View view, MotionEvent event, boolean firstDetecting, final GestureListener listener) {
			// Calls the inner gesture's doDetect with a listener that ignores touches and drags
			// and reacts only to flings.
			mFadeOutGesture.doDetect(view, event, firstDetecting, new PageFlipperGesture.GestureListener() {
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
				public void onDragSlot(ViewGesture gesture, int slotIndex, PointF offset) {
				}

				@Override
				public void onFlingSlot(ViewGesture gesture, final int slotIndex, PointF origin, final PointF velocity) {
					float startAlpha = 1.0f;
					float endAlpha = 0.0f;
					// At rest slot 0 is fully transparent, so a fling on it fades it in (0 to 1);
					// a fling on any other slot fades that slot out (1 to 0).
					if (slotIndex == 0) {
						startAlpha = 0.0f;
						endAlpha = 1.0f;
					}

					mFlipperContext.setIsFlipping(true);
					animateSlotView(slotIndex, startAlpha, endAlpha, ANIM_DURATION, new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Slots rotate only when the fling direction suits the slot, e.g. slot
							// 1 with velocity.x of -500 moves forward; any other pairing just ends
							// in flipReset.
							if (slotIndex == 0 && velocity.x > 0) {
								mFlipperContext.moveSlotBackward();
							} else if (slotIndex == 1 && velocity.x < 0) {
								mFlipperContext.moveSlotForward();
							}
							flipReset();
						}

					});
				}
			});

			// Copies the inner gesture's detection decisions out so the gesture framework sees
			// them on this wrapper.
			keepDetecting(mFadeOutGesture.keepDetecting());
			skipNextDetecting(mFadeOutGesture.skipNextDetecting());
			holdDetecting(mFadeOutGesture.holdDetecting());
		}

	};

	public PageSimpleEffect(PageFlipperContext flipperContext) {
		super(flipperContext);
		// Starts disabled so the gesture stays idle until mount.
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
		// Rest state: slot 0 hidden, slots 1 and 2 opaque; the zero-length animations set these
		// alphas at once and fill-after keeps them.
		animateSlotView(0, 0.0f, 0.0f, 0, null);
		animateSlotView(1, 1.0f, 1.0f, 0, null);
		animateSlotView(2, 1.0f, 1.0f, 0, null);
		// Clearing the flag lets gestures that stop detecting while a flip runs accept touches
		// again.
		mFlipperContext.setIsFlipping(false);
	}

	@Override
	public void flipForward() {
		if (mFlipperContext.canFlipForward()) {
			mFlipperContext.setIsFlipping(true);
			// Forward flip fades slot 1 out, then rotates the slots and restores the rest alphas.
			animateSlotView(1, 1.0f, 0.0f, ANIM_DURATION, new Animation.AnimationListener() {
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
			// Backward flip fades the hidden slot 0 in before rotating the slots backward.
			animateSlotView(0, 0.0f, 1.0f, ANIM_DURATION, new Animation.AnimationListener() {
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

	private void animateSlotView(int slotIndex, float startAlpha, float endAlpha, long duration,
			Animation.AnimationListener listener) {
		AlphaAnimation alphaAnim = new AlphaAnimation(startAlpha, endAlpha);
		alphaAnim.setDuration(duration);
		// Fill-after with fill enabled keeps the end alpha once the animation stops, instead of
		// letting the view return to its own alpha.
		alphaAnim.setFillAfter(true);
		alphaAnim.setFillEnabled(true);
		alphaAnim.setAnimationListener(listener);
		mFlipperContext.getSlotView(slotIndex).startAnimation(alphaAnim);
	}

}
