/*
 * Counts taps reported by an inner TapGesture. A tap adds to the run when its event time is within
 * the double-tap timeout of the previous tap, and otherwise starts a new run at 1. Touch down, up
 * and cancel are forwarded to the listener unchanged. Detection stops when the listener is not a
 * ClickGesture.GestureListener or when the inner tap gesture stops.
 */
package com.syteria.core.ui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * One or more taps in a row (each next tap within the double-tap time-out). With a click count
 * set, it reports when that many taps were made; with none, it reports each tap with its count.
 */
public class ClickGesture extends ViewGesture {

    public interface GestureListener extends ViewGesture.GestureListener {
        void onClick(ViewGesture gesture, View v, PointF point, int clickCount);
    }

    private final int mClickCount;
    private final TapGesture mTapGesture = new TapGesture();
    /**
     * Taps in the current run. It is cleared on reset and after each report when a click count is
     * set.
     */
    private int mCount = 0;
    private long mLastTapTime = 0;

    public ClickGesture() {
        this(0);
    }

    public ClickGesture(int clickCount) {
        mClickCount = clickCount;
    }

    @Override
    protected void doRestart(View v, boolean reset) {
        mTapGesture.restart(v, reset);
        // mLastTapTime is kept across a reset. This is harmless, because a count of 0 plus one
        // still starts the run at 1.
        if (reset) {
            mCount = 0;
        }
    }

    @Override
    protected void doDetect(final View v, final MotionEvent m, boolean firstDetecting, ViewGesture.GestureListener listener) {
        if (!(listener instanceof GestureListener)) {
            keepDetecting(false);
            return;
        }
        final GestureListener clickListener = (GestureListener) listener;
        mTapGesture.detect(v, m, firstDetecting, new TapGesture.GestureListener() {
            @Override
            public void onTap(ViewGesture gesture, View view, PointF point) {
                long now = m.getEventTime();
                // With a 300 ms timeout, taps at 1000 and 1200 give 2, and a further tap at 1600
                // gives 1.
                mCount = now - mLastTapTime <= ViewConfiguration.getDoubleTapTimeout() ? mCount + 1 : 1;
                mLastTapTime = now;
                // With clickCount 2, the first tap reports nothing and the second reports 2 and
                // then resets, so a third quick tap starts from 1 again.
                if (mClickCount <= 0 || mCount == mClickCount) {
                    clickListener.onClick(ClickGesture.this, view, point, mCount);
                    if (mClickCount > 0) {
                        mCount = 0;
                    }
                }
            }

            @Override
            public void onTouchDown(View view, PointF point) {
                clickListener.onTouchDown(view, point);
            }

            @Override
            public void onTouchUp(View view, PointF point) {
                clickListener.onTouchUp(view, point);
            }

            @Override
            public void onTouchCancel(View view, PointF point) {
                clickListener.onTouchCancel(view, point);
            }
        });
        // Detection ends when the inner tap gesture stops.
        if (!mTapGesture.keepDetecting()) {
            keepDetecting(false);
        }
    }
}
