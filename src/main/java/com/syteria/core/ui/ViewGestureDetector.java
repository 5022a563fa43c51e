package com.syteria.core.ui;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds a view's touch events to a stack of gestures, the last pushed first. A new touch restarts
 * them all; a gesture that holds the detection gets the rest of the touch alone; one that skips the
 * next detecting ends the round for that event. The touch's end restarts the gestures it did not reach.
 */
public class ViewGestureDetector implements View.OnTouchListener {
    private final ArrayList<ViewGesture> mGestures = new ArrayList<ViewGesture>();
    private ViewGesture.GestureListener mListener = null;
    private ViewGesture mHolding = null;
    private boolean mIsEnabled = true;

    public ViewGestureDetector() {
    }

    public ViewGestureDetector(ViewGesture.GestureListener listener) {
        mListener = listener;
    }

    public void setGestureListener(ViewGesture.GestureListener listener) {
        mListener = listener;
    }

    public ViewGesture.GestureListener getGestureListener() {
        return mListener;
    }

    public boolean getIsEnabled() {
        return mIsEnabled;
    }

    public void setIsEnabled(boolean enabled) {
        mIsEnabled = enabled;
        if (!enabled) {
            mHolding = null;
        }
    }

    public void pushGesture(ViewGesture gesture) {
        mGestures.remove(gesture);
        mGestures.add(gesture);
    }

    public void removeGesture(ViewGesture gesture) {
        mGestures.remove(gesture);
        if (mHolding == gesture) {
            mHolding = null;
        }
    }

    public List<ViewGesture> getGestures() {
        return new ArrayList<ViewGesture>(mGestures);
    }

    public ViewGesture getHoldDetectingGesture() {
        return mHolding;
    }

    public void attach(View view) {
        view.setOnTouchListener(this);
    }

    public void detach(View view) {
        view.setOnTouchListener(null);
    }

    /** Detects on an event a parent intercepts (before its child sees it). */
    public boolean onIntercept(View v, MotionEvent m) {
        return detect(v, m, true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent m) {
        return detect(v, m, false);
    }

    private boolean detect(View v, MotionEvent m, boolean firstDetecting) {
        if (!mIsEnabled) {
            return false;
        }
        ViewGesture.GestureListener listener = mListener != null ? mListener : NO_LISTENER;
        if (m.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mHolding = null;
            for (ViewGesture each : mGestures) {
                each.restart(v, false);
            }
        }
        boolean taken = false;
        ArrayList<ViewGesture> reached = new ArrayList<ViewGesture>();
        if (mHolding != null) {
            mHolding.detect(v, m, firstDetecting, listener);
            reached.add(mHolding);
            taken = true;
        } else {
            for (int i = mGestures.size() - 1; i >= 0; --i) {
                ViewGesture each = mGestures.get(i);
                if (!each.getIsEnabled() || !each.keepDetecting()) {
                    continue;
                }
                each.detect(v, m, firstDetecting, listener);
                reached.add(each);
                if (each.holdDetecting()) {
                    mHolding = each;
                    taken = true;
                    break;
                }
                if (each.skipNextDetecting()) {
                    taken = true;
                    break;
                }
            }
        }
        int action = m.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // the touch is over: a gesture that did not see it end starts over, so none of its timers outlives it
            for (ViewGesture each : new ArrayList<ViewGesture>(mGestures)) {
                if (!reached.contains(each)) {
                    each.restart(v, false);
                }
            }
            mHolding = null;
        }
        return taken || (!firstDetecting && action == MotionEvent.ACTION_DOWN);
    }

    private static final ViewGesture.GestureListener NO_LISTENER = new ViewGesture.GestureListener() {
        @Override
        public void onTouchDown(View v, android.graphics.PointF point) {
        }

        @Override
        public void onTouchUp(View v, android.graphics.PointF point) {
        }

        @Override
        public void onTouchCancel(View v, android.graphics.PointF point) {
        }
    };
}
