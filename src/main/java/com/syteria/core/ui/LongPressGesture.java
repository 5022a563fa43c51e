/*
 * Detects a long press from the touch events passed to doDetect. ACTION_DOWN stores the point and
 * posts a runnable delayed by the platform long-press time-out; a move past the touch slop, a
 * second pointer, a lift or a cancel removes that runnable and sets keepDetecting to false. If the
 * runnable runs while keepDetecting() still holds, the listener gets onLongPress at the down
 * point. doRestart removes any pending runnable and clears the stored point.
 */
package com.syteria.core.ui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A finger held down without moving past the touch slop for the long-press time-out.
 */
public class LongPressGesture extends ViewGesture {

    public interface GestureListener extends ViewGesture.GestureListener {
        void onLongPress(View v, PointF point);
    }

    private PointF mDown = null;
    /**
     * The posted time-out runnable, kept so it can be removed again; null when none is pending.
     */
    private Runnable mPending = null;

    @Override
    protected void doRestart(View v, boolean reset) {
        cancel(v);
        mDown = null;
    }

    /**
     * Must be given the same view that posted the runnable, because removeCallbacks only searches
     * that view's queue.
     */
    private void cancel(View v) {
        if (mPending != null) {
            v.removeCallbacks(mPending);
            mPending = null;
        }
    }

    @Override
    protected void doDetect(final View v, MotionEvent m, boolean firstDetecting, final ViewGesture.GestureListener listener) {
        // The cast inside the runnable relies on this check.
        if (!(listener instanceof GestureListener)) {
            keepDetecting(false);
            return;
        }
        notifyTouch(v, m, listener);
        switch (m.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDown = new PointF(m.getX(), m.getY());
                // The runnable captures this final copy, so it reports the down point even if
                // doRestart clears mDown first.
                final PointF down = mDown;
                mPending = new Runnable() {
                    @Override
                    public void run() {
                        mPending = null;
                        // Checked again when the runnable runs, because detection may have been
                        // ended after the post.
                        if (keepDetecting()) {
                            ((GestureListener) listener).onLongPress(v, down);
                            skipNextDetecting(true);
                        }
                    }
                };
                v.postDelayed(mPending, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the down point, not from the last move, so slow drift
                // adds up: with a slop of 8 px and a down at (0,0), a move to (6,6) is 8.49 px
                // away and cancels.
                if (mDown != null && calcDistance(mDown, new PointF(m.getX(), m.getY())) > getScaledTouchSlop(v)) {
                    cancel(v);
                    keepDetecting(false);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancel(v);
                keepDetecting(false);
                break;
            default:
                break;
        }
    }
}
