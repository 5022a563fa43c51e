/*
 * Recognises a tap from one pointer's events. ACTION_DOWN stores the point and event time. A move
 * past the touch slop, a second pointer or a cancel sets keepDetecting to false. ACTION_UP reports
 * onTap at the lift point if the press lasted no longer than the long-press time-out, and ends
 * detection whether or not it reported.
 */
package com.syteria.core.ui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A single finger going down and up again without moving past the touch slop, within the long-press
 * time-out.
 */
public class TapGesture extends ViewGesture {

    public interface GestureListener extends ViewGesture.GestureListener {
        void onTap(ViewGesture gesture, View v, PointF point);
    }

    private PointF mDown = null;
    /**
     * Taken from MotionEvent.getEventTime, the same clock as the up event, so the difference is
     * the press length in ms.
     */
    private long mDownTime = 0;

    @Override
    protected void doRestart(View v, boolean reset) {
        mDown = null;
    }

    @Override
    protected void doDetect(View v, MotionEvent m, boolean firstDetecting, ViewGesture.GestureListener listener) {
        if (!(listener instanceof GestureListener)) {
            keepDetecting(false);
            return;
        }
        notifyTouch(v, m, listener);
        switch (m.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDown = new PointF(m.getX(), m.getY());
                mDownTime = m.getEventTime();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                keepDetecting(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so slow drift adds up toward the slop.
                if (mDown != null && calcDistance(mDown, new PointF(m.getX(), m.getY())) > getScaledTouchSlop(v)) {
                    keepDetecting(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A null mDown means no down was seen since the last restart, so nothing is
                // reported. Example: with a 500 ms time-out and a down at 1000, an up at 1500 is a
                // tap but an up at 1501 is not.
                if (mDown != null && m.getEventTime() - mDownTime <= ViewConfiguration.getLongPressTimeout()) {
                    ((GestureListener) listener).onTap(this, v, new PointF(m.getX(), m.getY()));
                }
                keepDetecting(false);
                break;
            default:
                break;
        }
    }
}
