/*
 * Detects horizontal flings on the page flipper and turns each one into a single slot fling for
 * the effect listener, with no dragging phase in between. A fling with negative x velocity asks
 * for slot 0, a backward flip, and a positive one asks for slot 1, a forward flip, each only when
 * the context allows that direction. Detection is given up while a flip animation is running or
 * when the listener cannot take slot events.
 */
package com.syteria.reader.ui.general;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.FlingGesture;
import com.syteria.core.ui.ViewGesture;

public class RtlPageSimpleGesture extends RtlPageCommonGesture {
    /**
     * Sees every event that passes the checks in doDetect, and is restarted together with this
     * gesture.
     */
    private final FlingGesture mFlingGesture = new FlingGesture();
    
    public RtlPageSimpleGesture(PageFlipperContext context) {
        super(context);
    }
    
    @Override
    protected void doRestart(View view, boolean forced) {
        super.doRestart(view, forced);
        mFlingGesture.restart(view, forced);
        // The context's dragging flag is cleared on restart only while this gesture is enabled.
        if (getIsEnabled()) {
            mFlipperContext.setIsDragging(false);
        }
    }

    @Override
    protected void doDetect(View view, final MotionEvent event, boolean forced, final ViewGesture.GestureListener listener) {
        if (!(listener instanceof PageFlipperGesture.GestureListener)) {
            keepDetecting(false);
            return;
        }
        final PageFlipperGesture.GestureListener effectListener = (PageFlipperGesture.GestureListener)listener;
        
        if (mFlipperContext.getIsFlipping()) {
            keepDetecting(false);
            return;
        }
        
        super.doDetect(view, event, forced, effectListener);
        if (skipNextDetecting()) {
            return;
        }
        
        mFlingGesture.detect(view, event, forced, new FlingGesture.GestureListener() {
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
            public void onFling(ViewGesture sender, View view, PointF origin, PointF velocity) {
                // The origin is always zero because this gesture tracks no drag offset. Skipping
                // the next detection stops later events from starting another fling.
                if (velocity.x < 0 && mFlipperContext.canFlipBackward()) {
                    mFlipperContext.setIsDragging(true);
                    effectListener.onFlingSlot(RtlPageSimpleGesture.this, 0, new PointF(0, 0), velocity);
                    skipNextDetecting(true);
                }
                else if (velocity.x > 0 && mFlipperContext.canFlipForward()) {
                    mFlipperContext.setIsDragging(true);
                    effectListener.onFlingSlot(RtlPageSimpleGesture.this, 1, new PointF(0, 0), velocity);
                    skipNextDetecting(true);
                }
                
                // Runs whether or not a branch fired, so the dragging flag is set only during the
                // onFlingSlot call. A fling toward a direction the context cannot flip is ignored.
                mFlipperContext.setIsDragging(false);
            }
        });
    }
}
