/*
 * Page flip effect that slides slots horizontally with translate animations. Slot 0 waits one slot
 * width to the left, slot 1 covers the page area and slot 2 is drawn at the same place. A wrapped
 * PageSlideOutGesture reports drags, which move a slot straight to the finger offset, and flings,
 * which slide it to its end position before the context rotates the slots. The flipping flag is
 * held from the start of each slide until flipReset, which puts every slot back in its rest place.
 */
package com.syteria.reader.ui.general;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.syteria.core.ui.ViewGesture;

public class PageSlideOutEffect extends PageFlipperEffect {

	/**
	 * Time in milliseconds for a slide spanning one full slot width.
	 */
	private static final long ANIM_DURATION = 300;

	private final ViewGesture mEffectGesture = new ViewGesture() {

		private final PageSlideOutGesture mSlideOutGesture = new PageSlideOutGesture(mFlipperContext);

		@Override
		protected void doRestart(View view, boolean cancelOngoingTouch) {
			mSlideOutGesture.restart(view, cancelOngoingTouch);
		}

		@Override
		protected void doDetect(View view, MotionEvent event, boolean firstDetecting, final GestureListener listener) {
			mSlideOutGesture.doDetect(view, event, firstDetecting, new PageFlipperGesture.GestureListener() {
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
					// Start and end are equal with zero duration, so the slot jumps to the finger
					// offset and fill-after keeps it there.
					animateSlotView(slotIndex, Math.round(offset.x), Math.round(offset.x), 0, null);
				}

				@Override
				public void onFlingSlot(ViewGesture gesture, int slotIndex, PointF origin, PointF velocity) {
					int startOffset = Math.round(origin.x);
					int endOffset = 0;
					// With width 1080, slot 0 moving back ends at 0 - (-1080) = 1080 and slot 1
					// moving forward at -1080 - 0 = -1080; any other pairing returns to offset 0.
					if (slotIndex == 0 && velocity.x > 0) {
						endOffset = getFlyOrigin(1).x - getFlyOrigin(0).x;
					} else if (slotIndex == 1 && velocity.x < 0) {
						endOffset = getFlyOrigin(0).x - getFlyOrigin(1).x;
					}

					// A full slot width takes ANIM_DURATION; shorter distances take proportionally less.
					float distance = Math.abs((float) endOffset - (float) startOffset);
					// E.g. width 1080, start 270, end 1080: distance 810 gives 810 / 1080 * 300 =
					// 225 ms.
					long duration = (long) (distance / mFlipperContext.getSlotWidth() * ANIM_DURATION);

					mFlipperContext.setIsFlipping(true);
					// Final copies so the anonymous animation listener can read them.
					final int fslotIndex = slotIndex;
					final PointF fvelocity = velocity;
					animateSlotView(slotIndex, startOffset, endOffset, duration, new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (fslotIndex == 0 && fvelocity.x > 0) {
								mFlipperContext.moveSlotBackward();
							} else if (fslotIndex == 1 && fvelocity.x < 0) {
								mFlipperContext.moveSlotForward();
							}
							flipReset();
						}

					});
				}
			});

			keepDetecting(mSlideOutGesture.keepDetecting());
			skipNextDetecting(mSlideOutGesture.skipNextDetecting());
			holdDetecting(mSlideOutGesture.holdDetecting());
		}

	};

	public PageSlideOutEffect(PageFlipperContext flipperContext) {
		super(flipperContext);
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
		// Offsets are relative to each slot's fly origin, so the rest positions are slot 0 at
		// -width, slot 1 at 0, and slot 2 at +width - width = 0.
		animateSlotView(0, 0, 0, 0, null);
		animateSlotView(1, 0, 0, 0, null);
		animateSlotView(2, -mFlipperContext.getSlotWidth(), -mFlipperContext.getSlotWidth(), 0, null);
		mFlipperContext.setIsFlipping(false);
	}

	@Override
	public void flipForward() {
		if (mFlipperContext.canFlipForward()) {
			mFlipperContext.setIsFlipping(true);
			// Forward flip slides slot 1 from 0 to -width, then rotates the slots and resets.
			animateSlotView(1, 0, -mFlipperContext.getSlotWidth(), ANIM_DURATION, new Animation.AnimationListener() {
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
			// Backward flip slides slot 0 from -width to 0, then rotates the slots backward and
			// resets.
			animateSlotView(0, 0, mFlipperContext.getSlotWidth(), ANIM_DURATION, new Animation.AnimationListener() {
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

	private void animateSlotView(int slotIndex, int startOffset, int endOffset, long duration,
			Animation.AnimationListener listener) {
		Point flyOrigin = getFlyOrigin(slotIndex);
		// Slot 0 cannot pass an offset of one width (absolute x 0): with width 1080 an offset of
		// 1300 becomes 1080.
		if (slotIndex == 0) {
			startOffset = Math.min(startOffset, mFlipperContext.getSlotWidth());
			endOffset = Math.min(endOffset, mFlipperContext.getSlotWidth());
		}
		// Slot 1 cannot move right of its rest place: a drag offset of 50 becomes 0.
		if (slotIndex == 1) {
			startOffset = Math.min(startOffset, 0);
			endOffset = Math.min(endOffset, 0);
		}
		// Starts at the slot's fly origin plus the offset and only moves along x.
		TranslateAnimation translateAnim = new TranslateAnimation(flyOrigin.x + startOffset, flyOrigin.x + endOffset,
				0, 0);
		translateAnim.setDuration(duration);
		translateAnim.setFillAfter(true);
		translateAnim.setFillEnabled(true);
		translateAnim.setAnimationListener(listener);
		mFlipperContext.getSlotView(slotIndex).startAnimation(translateAnim);
	}

	/**
	 * Rest x of each slot: slot 0 at -width, slot 2 at +width, slot 1 and any other index at 0.
	 */
	private Point getFlyOrigin(int slotIndex) {
		Point origin = new Point(0, 0);
		if (slotIndex == 0) {
			origin.x -= mFlipperContext.getSlotWidth();
		} else if (slotIndex == 2) {
			origin.x += mFlipperContext.getSlotWidth();
		}
		return origin;
	}

}
