/*
 * Feeds every event of the touch into a VelocityTracker. On ACTION_UP it computes the velocity in
 * pixels per second and calls onFling if the speed reaches the minimum. The gesture ends on up or
 * cancel, and restart recycles the tracker. A listener of the wrong type ends detection at once.
 */
package com.syteria.core.ui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A finger lifted while moving faster than the minimum velocity (pixels per second).
 */
public class FlingGesture extends ViewGesture {

    public interface GestureListener extends ViewGesture.GestureListener {
        void onFling(ViewGesture gesture, View v, PointF point, PointF velocity);
    }

    private VelocityTracker mTracker = null;
    /**
     * A negative value means the system's scaled minimum fling velocity is used instead.
     */
    private float mMinVelocity = -1;

    public void setMinVelocity(float velocity) {
        mMinVelocity = velocity;
    }

    @Override
    protected void doRestart(View v, boolean reset) {
        // Returns the tracker to the platform pool, and the next detect obtains a fresh one.
        if (mTracker != null) {
            mTracker.recycle();
            mTracker = null;
        }
    }

    @Override
    protected void doDetect(View v, MotionEvent m, boolean firstDetecting, ViewGesture.GestureListener listener) {
        if (!(listener instanceof GestureListener)) {
            keepDetecting(false);
            return;
        }
        notifyTouch(v, m, listener);
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(m);
        int action = m.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            ViewConfiguration vc = ViewConfiguration.get(v.getContext());
            // 1000 gives units of pixels per second. Each axis is capped at the system's maximum
            // fling velocity.
            mTracker.computeCurrentVelocity(1000, vc.getScaledMaximumFlingVelocity());
            PointF velocity = new PointF(mTracker.getXVelocity(), mTracker.getYVelocity());
            float min = mMinVelocity >= 0 ? mMinVelocity : vc.getScaledMinimumFlingVelocity();
            // The speed is the vector length. For example, vx=300 and vy=400 give 500, which is
            // then compared with min.
            if (Math.hypot(velocity.x, velocity.y) >= min) {
                ((GestureListener) listener).onFling(this, v, new PointF(m.getX(), m.getY()), velocity);
            }
            // The gesture ends on finger up whether or not a fling was reported.
            keepDetecting(false);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            keepDetecting(false);
        }
    }
}
