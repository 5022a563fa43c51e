/*
 * Turns two-pointer motion events into scale steps. The first event with two pointers sets both
 * the start and the last distance between pointers 0 and 1. The distance must then move past the
 * scale slop, or the touch slop when that is negative. After that, each ratio to the last reported
 * distance that differs from 1 by at least mMinStep is reported, centred on the pointers'
 * midpoint. A lift or a cancel sets keepDetecting to false.
 */
package com.syteria.core.ui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two fingers pinching: once their distance changed past the scale slop, each change of at least
 * the minimum step is reported as the ratio to the last reported distance, around their middle.
 */
public class ScaleGesture extends ViewGesture {

    public interface GestureListener extends ViewGesture.GestureListener {
        void onScale(ViewGesture gesture, View v, PointF center, float scale);
    }

    private float mStartDistance = -1;
    private float mLastDistance = -1;
    private boolean mScaling = false;
    /**
     * Negative means the view's scaled touch slop is used instead.
     */
    private int mScaleSlop = -1;
    private float mMinStep = 0;

    public void setScaleSlop(int slop) {
        mScaleSlop = slop;
    }

    public void setMinStep(float step) {
        mMinStep = step;
    }

    @Override
    protected void doRestart(View v, boolean reset) {
        mStartDistance = -1;
        mLastDistance = -1;
        mScaling = false;
    }

    @Override
    protected void doDetect(View v, MotionEvent m, boolean firstDetecting, ViewGesture.GestureListener listener) {
        if (!(listener instanceof GestureListener)) {
            keepDetecting(false);
            return;
        }
        notifyTouch(v, m, listener);
        int action = m.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            keepDetecting(false);
            return;
        }
        // With fewer than two pointers the baseline is dropped but mScaling is kept, so after a
        // second finger comes back, one event sets a new baseline and the next can report without
        // another slop check.
        if (m.getPointerCount() < 2) {
            mStartDistance = -1;
            mLastDistance = -1;
            return;
        }
        PointF p0 = new PointF(m.getX(0), m.getY(0));
        PointF p1 = new PointF(m.getX(1), m.getY(1));
        float distance = (float) calcDistance(p0, p1);
        if (mStartDistance < 0) {
            mStartDistance = distance;
            mLastDistance = distance;
            return;
        }
        if (!mScaling) {
            int slop = mScaleSlop >= 0 ? mScaleSlop : getScaledTouchSlop(v);
            if (Math.abs(distance - mStartDistance) <= slop) {
                return;
            }
            mScaling = true;
        }
        // Example: a last distance of 200 px and a current one of 230 px give 1.15. With mMinStep
        // at 0.1 this is reported and 230 becomes the base; with 0.2 it is held back and is still
        // measured from 200. The mLastDistance > 0 guard covers two coincident pointers, where the
        // distance is zero.
        float scale = mLastDistance > 0 ? distance / mLastDistance : 1;
        if (Math.abs(scale - 1) >= mMinStep) {
            // The base only moves when a step is reported, so changes below the minimum step add
            // up instead of being lost.
            mLastDistance = distance;
            ((GestureListener) listener).onScale(this, v, new PointF((p0.x + p1.x) / 2, (p0.y + p1.y) / 2), scale);
        }
    }
}
