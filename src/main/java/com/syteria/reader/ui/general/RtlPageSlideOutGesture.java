/*
 * Recognises a one-finger horizontal drag on the page flipper and reports it as a drag of one
 * slot, followed by a fling. Before the drag starts, the direction of movement picks the slot:
 * leftward picks slot 0 for a backward flip and rightward picks slot 1 for a forward flip, each
 * only if the context allows it. Movement inside the two steep angle bands ends detection instead.
 * Once the shared dragging flag is set, each event passes the accumulated offset to onDragSlot,
 * and either a real fling or the touch-up ends the drag with onFlingSlot. Multi-touch and a
 * running flip also end detection.
 */
package com.syteria.reader.ui.general;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.FlingGesture;
import com.syteria.core.ui.TranslateGesture;
import com.syteria.core.ui.ViewGesture;

class RtlPageSlideOutGesture extends RtlPageCommonGesture {
    private final TranslateGesture mTranslateGesture = new TranslateGesture();
    private final FlingGesture mFlingGesture = new FlingGesture();
    /**
     * Horizontal distance moved since the slot was chosen. Every onDragSlot and onFlingSlot call
     * receives this same object.
     */
    private PointF mDragOffset = new PointF(0, 0);
    /**
     * −1 until a drag direction is chosen, then 0 or 1.
     */
    private int mSlotIndex = -1;
    /**
     * Horizontal movement summed before the drag locked in. The touch-up uses it when the drag
     * itself moved nothing.
     */
    private float mTransOffsetBeforeDragging = 0;
    
    public RtlPageSlideOutGesture(PageFlipperContext context) {
        super(context);
    }
    
    @Override
    protected void doRestart(View view, boolean forced) {
        super.doRestart(view, forced);
        mTranslateGesture.restart(view, forced);
        mTranslateGesture.setTranslateSlop(getScaledTouchSlop(view));
        mTranslateGesture.setMinStep(MIN_DRAG_STEP);
        mFlingGesture.restart(view, forced);
        // The minimum fling velocity is MIN_FLING_VELOCITY passed through dip2px for this view.
        mFlingGesture.setMinVelocity(dip2px(view, MIN_FLING_VELOCITY));
        if (getIsEnabled()) {
            mFlipperContext.setIsDragging(false);
        }
        // Clears all per-drag state, so the next touch starts with no slot chosen and zero
        // offsets.
        mDragOffset = new PointF(0, 0);
        mSlotIndex = -1;
        mTransOffsetBeforeDragging = 0;
    }

    @Override
    protected void doDetect(View view, final MotionEvent event, boolean forced, final ViewGesture.GestureListener listener) {
        if (!(listener instanceof PageFlipperGesture.GestureListener)) {
            keepDetecting(false);
            return;
        }
        final PageFlipperGesture.GestureListener effectListener = (PageFlipperGesture.GestureListener)listener;
        
        // Drag phase. It also runs for the event that locked the drag, through the recursive call
        // at the end of this method.
        if (mFlipperContext.getIsDragging()) {
            mTranslateGesture.detect(view, event, forced, new TranslateGesture.GestureListener() {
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
                public void onTranslate(ViewGesture sender, View view, PointF origin, PointF translation) {
                    // Translations add up, so the offset is the total distance moved since the
                    // drag began.
                    mDragOffset.x += translation.x;
                    mFlipperContext.setIsDragging(true);
                    effectListener.onDragSlot(RtlPageSlideOutGesture.this, mSlotIndex, mDragOffset);
                }
            });
            mFlingGesture.detect(view, event, forced, new FlingGesture.GestureListener() {
                @Override
                public void onFling(ViewGesture sender, View view, PointF origin, PointF velocity) {
                    // A real fling passes the current offset and velocity, ends the drag, and sets
                    // skip so the touch-up settling below does not run.
                    effectListener.onFlingSlot(RtlPageSlideOutGesture.this, mSlotIndex, mDragOffset, velocity);
                    mFlipperContext.setIsDragging(false);
                    skipNextDetecting(true);
                }

                @Override
                public void onTouchDown(View view, PointF origin) {
                }

                @Override
                public void onTouchUp(View view, PointF origin) {
                }

                @Override
                public void onTouchCancel(View view, PointF origin) {
                }
            });
            
            // A touch up without a fling settles the drag: the slot flies on or back depending on how far it was dragged.
            if (skipNextDetecting() || event.getActionMasked() != MotionEvent.ACTION_UP) {
                return;
            }
            int minDragOffset = dip2px(view, MIN_EFFECTIVE_DRAG);
            // When no movement was counted after the lock, the movement counted before the drag is
            // used instead.
            mDragOffset.x = Float.compare(mDragOffset.x, 0) == 0 ? mTransOffsetBeforeDragging: mDragOffset.x; 
            // The velocity here only chooses the outcome: the flip completes unless the finger
            // came back the other way by more than the threshold. If the threshold works out to 20
            // pixels, slot 0 at −5 or −300 gets a negative velocity and completes the backward
            // flip, while +30 gets a positive one and flies back.
            if (mSlotIndex == 0) {
                if (mDragOffset.x > minDragOffset) {
                    effectListener.onFlingSlot(this, mSlotIndex, mDragOffset,
                            new PointF(getScaledMinFlingVelocity(view),0));
                }
                else {
                    effectListener.onFlingSlot(this, mSlotIndex, mDragOffset,
                            new PointF(-getScaledMinFlingVelocity(view), 0));
                }
            }
            else if (mSlotIndex == 1) {
                // Mirrors the slot 0 case: slot 1 goes back only when its offset is below minus
                // the threshold, and any other offset completes the forward flip.
                if (-mDragOffset.x > minDragOffset) {
                    effectListener.onFlingSlot(this, mSlotIndex, mDragOffset,
                            new PointF(-getScaledMinFlingVelocity(view), 0));
                }
                else {
                    effectListener.onFlingSlot(this, mSlotIndex, mDragOffset,
                            new PointF(getScaledMinFlingVelocity(view), 0));
                }
            }
            else {
                assert(false);
            }
            mFlipperContext.setIsDragging(false);            
            return;
        }
        else if ((event.getPointerCount() > 1)){
            keepDetecting(false);
            return;
        }
        else if (mFlipperContext.getIsFlipping()) {
            keepDetecting(false);
            return;
        }
        
        // Common detection runs first. If it sets skip, this event cannot start a drag.
        super.doDetect(view, event, forced, effectListener);
        if (skipNextDetecting()) {
            return;
        }
        
        mTranslateGesture.detect(view, event, forced, new TranslateGesture.GestureListener() {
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
            public void onTranslate(ViewGesture sender, View view, PointF origin, PointF translation) {
                final double angle = calcAngle(new PointF(0, 0), translation);
                // Summed before the angle test, so this total also counts movement that goes on to
                // end detection.
                mTransOffsetBeforeDragging += translation.x; 
                // Angles strictly between 60 and 120, or between 240 and 300, end detection. Other
                // angles go on to the horizontal direction checks.
                if (angle > MAX_DRAG_ANGLE && angle < 120
                        || angle > (180 + MAX_DRAG_ANGLE) && angle < 300) {
                    keepDetecting(false);
                }
                else if (translation.x < 0 && mFlipperContext.canFlipBackward()) {
                    // Leftward movement on a page that can go back chooses slot 0. The translate
                    // gesture is restarted before the drag phase starts using it.
                    mFlipperContext.setIsDragging(true);
                    mSlotIndex = 0;
                    mTranslateGesture.restart(view, true);
                    holdDetecting(true);
                }
                else if (translation.x > 0 && mFlipperContext.canFlipForward()) {
                    mFlipperContext.setIsDragging(true);
                    mSlotIndex = 1;
                    mTranslateGesture.restart(view, true);
                    holdDetecting(true);
                }
            }
        });
        
        // When this event locked a drag, it is run again so the drag branch already handles it.
        // Every path through that branch returns, so the recursion is only one level deep.
        if (mFlipperContext.getIsDragging()) {
            doDetect(view, event, forced, effectListener);
        }
    }
    
    /**
     * Half-width of the angle band, in the units calcAngle returns. Adding 180 gives the lower
     * bound of the second band.
     */
    private final static int MAX_DRAG_ANGLE = 60;
    private final static int MIN_DRAG_STEP = 2;
    private final static int MIN_EFFECTIVE_DRAG = 20;
    private final static int MIN_FLING_VELOCITY = 30;
}
