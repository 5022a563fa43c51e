/*
 * Animates a slide-out page turn over three slot views. Slot 0 rests one slot width to the right,
 * and slot 1, the visible page, rests at zero with slot 2. A forward flip slides slot 1 off to the
 * right and leaves slot 2 in view, while a backward flip slides slot 0 in from the right over slot
 * 1. Touch input reaches the effect through an inner gesture that is registered on the context at
 * construction and enabled only between mount and unmount. When an animation finishes, the
 * context's slots are shifted, then flipReset returns the views to rest and clears the flipping
 * flag.
 */
package com.syteria.reader.ui.general;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.syteria.core.ui.ViewGesture;

public class RtlPageSlideOutEffect extends PageFlipperEffect
{
    /**
     * Time for a move of one full slot width. Flings after a drag scale it by the distance left to
     * travel.
     */
    private static final long ANIM_DURATION = 300;

    public RtlPageSlideOutEffect(PageFlipperContext context) {
        super(context);
        // Field initialisers run before the constructor body, so mEffectGesture already exists
        // here even though it is declared below. It stays disabled until mount.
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
        // Zero-duration animations with fill-after snap the views to rest at once. For slot 2, the
        // offset of one slot width cancels its fly origin of minus one width, so it rests at zero
        // like slot 1.
        animateSlotView(0, 0, 0, 0, null);
        animateSlotView(1, 0, 0, 0, null);
        animateSlotView(2, mFlipperContext.getSlotWidth(), mFlipperContext.getSlotWidth(), 0, null);
        mFlipperContext.setIsFlipping(false);
    }
    
    @Override
    public void flipForward() {
        if (mFlipperContext.canFlipForward()) {
            // Flipping is raised before the animation starts, which makes the slide-out gesture
            // stop detecting until flipReset clears the flag in the end callback.
            mFlipperContext.setIsFlipping(true);
            animateSlotView(1, 0, mFlipperContext.getSlotWidth(), ANIM_DURATION, new Animation.AnimationListener() {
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
            // Slot 0 starts at its fly origin, one width to the right, and an offset of minus one
            // width brings it to zero on top of slot 1.
            animateSlotView(0, 0, -mFlipperContext.getSlotWidth(), ANIM_DURATION, new Animation.AnimationListener() {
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
    
    /**
     * Bridges the slide-out gesture to this effect: a drag moves the chosen slot at once and a
     * fling animates it. After each event the inner gesture's keep, skip and hold flags are copied
     * onto this wrapper, which is the gesture the context holds.
     */
    private final ViewGesture mEffectGesture = new ViewGesture() {
        private final RtlPageSlideOutGesture mSlideOutGesture = new RtlPageSlideOutGesture(mFlipperContext);

        @Override
        protected void doRestart(View view, boolean forced) {
            mSlideOutGesture.restart(view, forced);
        }

        @Override
        protected void doDetect(final View view, final MotionEvent event, boolean forced, GestureListener listener) {
            mSlideOutGesture.doDetect(view, event, forced, new PageFlipperGesture.GestureListener() {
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
                public void onDragSlot(ViewGesture sender, int slotIndex, PointF offset) {
                    // Zero duration with fill-after holds the slot at the dragged offset until the
                    // next drag event or animation replaces it.
                    animateSlotView(slotIndex, Math.round(offset.x), Math.round(offset.x), 0, null);
                }

                @Override
                public void onFlingSlot(ViewGesture sender, final int slotIndex, PointF origin, final PointF velocity) {
                    int startXOffset = Math.round(origin.x);
                    int endXOffset = 0;
                    // A flip completes only when the fling continues the drag. In every other case
                    // endXOffset stays zero and the slot flies back to rest. With a width of 1000,
                    // slot 0 with negative velocity ends at 0 − 1000 = −1000, which is zero on
                    // screen. Slot 1 with positive velocity ends at 1000 − 0 = 1000, off to the
                    // right.
                    if (slotIndex == 0 && velocity.x < 0) {
                        endXOffset = getFlyOrigin(1).x - getFlyOrigin(0).x;
                    }
                    else if (slotIndex == 1 && velocity.x > 0) {
                        endXOffset = getFlyOrigin(0).x - getFlyOrigin(1).x;
                    }
                    // Duration is proportional to the distance still to travel. With a width of
                    // 1000, a slot dragged to −400 and flying to −1000 moves 600 pixels and takes
                    // 300 × 0.6 = 180 ms.
                    long duration = (long)(ANIM_DURATION * (Math.abs((float)endXOffset - startXOffset) / mFlipperContext.getSlotWidth()));
                    mFlipperContext.setIsFlipping(true);
                    animateSlotView(slotIndex, startXOffset, endXOffset, duration, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {                 
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Repeats the test used for endXOffset, so a fling back to rest only
                            // resets the views and never shifts the slots.
                            if (slotIndex == 0 && velocity.x < 0) {
                                mFlipperContext.moveSlotBackward();
                            }
                            else if (slotIndex == 1 && velocity.x > 0) {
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
    
    /**
     * Offsets are relative to the slot's fly origin, and the TranslateAnimation receives absolute
     * pixel positions. Clamping stops slot 0 from going left of zero on screen and slot 1 from
     * going left of its resting place. With a width of 1000, a drag of −1500 on slot 0 is held at
     * −1000. Slot 2 is not clamped.
     */
    private void animateSlotView(int slotIndex, int xFrom, int xTo, long duration, final Animation.AnimationListener listener) {
        Point p = getFlyOrigin(slotIndex);
        if (slotIndex == 0) {
        	xFrom = Math.max(xFrom, -mFlipperContext.getSlotWidth());
        	xTo = Math.max(xTo, -mFlipperContext.getSlotWidth());
        }
        
        if (slotIndex == 1) {
        	xFrom = Math.max(xFrom,  0);
        	xTo = Math.max(xTo, 0);
        }
        TranslateAnimation anim = new TranslateAnimation(p.x + xFrom, p.x + xTo, 0, 0);
        anim.setDuration(duration);
        // Fill-after keeps the final translation once the animation ends, so the view stays where
        // it was moved instead of jumping back.
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setAnimationListener(listener);
        mFlipperContext.getSlotView(slotIndex).startAnimation(anim);
    }
    
    /**
     * Gives each slot's resting x relative to the visible position: plus one slot width for slot
     * 0, minus one for slot 2, and zero for slot 1 or any other index.
     */
    private Point getFlyOrigin(int slotIndex) {
        Point p = new Point(0, 0);
        if (slotIndex == 0) {
            p.x += mFlipperContext.getSlotWidth();
        }
        else if (slotIndex == 2) {
            p.x -= mFlipperContext.getSlotWidth();
        }
        return p;
    }
}
