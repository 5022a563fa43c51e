/*
 * Animates a translation page turn in which the three slot views move together as one strip. Slot
 * 0 rests one slot width to the right, slot 1 at zero and slot 2 one slot width to the left. A
 * forward flip shifts the strip right by one width to bring slot 2 into view, and a backward flip
 * shifts it left to bring slot 0 into view. Drags reported by the inner gesture move the whole
 * strip with the finger. Touch input arrives through a wrapper gesture that is registered on the
 * context at construction and enabled only between mount and unmount. After each animation the
 * context's slots are shifted, then flipReset returns the strip to rest and clears the flipping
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

public class RtlPageTranslationEffect extends PageFlipperEffect
{
    /**
     * Time for a move of one full slot width. Flings after a drag scale it by the distance left to
     * travel.
     */
    private static final long ANIM_DURATION = 300;

    public RtlPageTranslationEffect(PageFlipperContext context) {
        super(context);
        // Field initialisers run before the constructor body, so mEffectGesture is already built
        // here. It stays disabled until mount.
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
        // Zero offset and zero duration snap every slot to its fly origin.
        animateSlotViews(0, 0, 0, null);
        mFlipperContext.setIsFlipping(false);
    }
    
    @Override
    public void flipForward() {
        if (mFlipperContext.canFlipForward()) {
            mFlipperContext.setIsFlipping(true);
            // Shifting every slot by one width moves slot 2 from minus one width to zero and slot
            // 1 out to plus one width. moveSlotForward runs only once the end of the whole move is
            // reported.
            animateSlotViews(0, mFlipperContext.getSlotWidth(), ANIM_DURATION, new Animation.AnimationListener() {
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
            // Shifting every slot by minus one width brings slot 0 from plus one width to zero and
            // moves slot 1 out to the left.
            animateSlotViews(0, -mFlipperContext.getSlotWidth(), ANIM_DURATION, new Animation.AnimationListener() {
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
     * Bridges the translation gesture to this effect: drags move the strip at once and flings
     * animate it. The inner gesture's keep, skip and hold flags are then copied onto this wrapper,
     * which is the gesture the context holds.
     */
    private final ViewGesture mEffectGesture = new ViewGesture() {
        private final RtlPageTranslationGesture mTranslationGesture = new RtlPageTranslationGesture(mFlipperContext);

        @Override
        protected void doRestart(View view, boolean forced) {
            mTranslationGesture.restart(view, forced);
        }

        @Override
        protected void doDetect(final View view, final MotionEvent event, boolean forced, GestureListener listener) {
            mTranslationGesture.doDetect(view, event, forced, new PageFlipperGesture.GestureListener() {
                @Override
                public void onTouchCancel(View view, PointF startPoint) {
                }

                @Override
                public void onTouchDown(View view, PointF startPoint) {
                }

                @Override
                public void onTouchUp(View view, PointF point) {
                }

                @Override
                public void onDragSlot(ViewGesture sender, int slotIndex, PointF offset) {
                    // slotIndex is not used, because the whole strip follows the offset.
                    animateSlotViews(Math.round(offset.x), Math.round(offset.x), 0, null);
                }

                @Override
                public void onFlingSlot(ViewGesture sender, final int slotIndex, PointF origin, final PointF velocity) {
                    int startXOffset = Math.round(origin.x);
                    int endXOffset = 0;
                    // The flip completes only when the fling continues the drag, and otherwise the
                    // strip flies back to zero. With a width of 800, slot 0 with negative velocity
                    // ends at −800, and slot 1 with positive velocity ends at 800.
                    if (slotIndex == 0 && velocity.x < 0) {
                        endXOffset = getFlyOrigin(1).x - getFlyOrigin(0).x;
                    }
                    else if (slotIndex == 1 && velocity.x > 0) {
                        endXOffset = getFlyOrigin(0).x - getFlyOrigin(1).x;
                    }
                    // With a width of 800, a drag to 200 on slot 1 that flies on to 800 moves 600
                    // pixels and takes 300 × 0.75 = 225 ms. Flying back to zero from 200 takes 75
                    // ms.
                    long duration = (long)(ANIM_DURATION * (Math.abs((float)endXOffset - startXOffset) / mFlipperContext.getSlotWidth()));
                    mFlipperContext.setIsFlipping(true);
                    animateSlotViews(startXOffset, endXOffset, duration, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {                 
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {                 
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Repeats the test used for endXOffset, so a fling back to rest only
                            // resets the strip.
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
            keepDetecting(mTranslationGesture.keepDetecting());
            skipNextDetecting(mTranslationGesture.skipNextDetecting());
            holdDetecting(mTranslationGesture.holdDetecting());
        }
    };
    
    /**
     * Starts the same translation on all three slots and splits one listener across them. Slot 0
     * forwards its start, slot 2 forwards its end, and slot 1 reports nothing. All three share the
     * duration, so the end of slot 2 marks the end of the whole move.
     */
    private void animateSlotViews(int xFrom, int xTo, long duration, final Animation.AnimationListener listener) {
        animateSlotView(0, xFrom, xTo, duration, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {                 
                if (listener != null) {
                    // Both forwarded callbacks pass null, so a listener given here must not use
                    // its Animation argument.
                    listener.onAnimationStart(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {                 
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        
        animateSlotView(1, xFrom, xTo, duration, null);
        
        animateSlotView(2, xFrom, xTo, duration, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {                 
            }

            @Override
            public void onAnimationRepeat(Animation animation) {                 
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
            }
        });
    }
    
    /**
     * Offsets are not clamped, so a drag can carry the strip past one width. Each slot is placed
     * at its fly origin plus the offset. With a width of 800 and an offset of 200, slot 0 goes to
     * 1000, slot 1 to 200 and slot 2 to −600.
     */
    private void animateSlotView(int slotIndex, int xFrom, int xTo, long duration, final Animation.AnimationListener listener) {
        Point p = getFlyOrigin(slotIndex);
        TranslateAnimation anim = new TranslateAnimation(p.x + xFrom, p.x + xTo, 0, 0);
        anim.setDuration(duration);
        // Fill-after keeps each view at its final translation after the animation, which is what
        // holds the strip in place between drag events.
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
