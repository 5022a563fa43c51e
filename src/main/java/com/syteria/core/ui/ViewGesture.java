package com.syteria.core.ui;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A gesture read from a view's touch events. detect() hands each event to doDetect() while the
 * gesture is enabled and still keeps detecting; restart() (on each new touch) starts it over.
 * A gesture may hold the detection (the detector then feeds only it), skip the next detectors for
 * the current event (it took the event), or delay the touch-up.
 */
public abstract class ViewGesture {

    /** What every gesture reports: the touch going down, up, or being cancelled. */
    public interface GestureListener {
        void onTouchDown(View v, PointF point);

        void onTouchUp(View v, PointF point);

        void onTouchCancel(View v, PointF point);
    }

    private boolean mIsEnabled = true;
    private boolean mKeepDetecting = true;
    private boolean mHoldDetecting = false;
    private boolean mSkipNextDetecting = false;
    private boolean mDelayTouchUp = false;

    public final boolean getIsEnabled() {
        return mIsEnabled;
    }

    public final void setIsEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }

    public final boolean keepDetecting() {
        return mKeepDetecting;
    }

    public final void keepDetecting(boolean keep) {
        mKeepDetecting = keep;
    }

    public final boolean holdDetecting() {
        return mHoldDetecting;
    }

    public final void holdDetecting(boolean hold) {
        mHoldDetecting = hold;
    }

    public final boolean skipNextDetecting() {
        return mSkipNextDetecting;
    }

    public final void skipNextDetecting(boolean skip) {
        mSkipNextDetecting = skip;
    }

    public final boolean delayTouchUp() {
        return mDelayTouchUp;
    }

    public final void delayTouchUp(boolean delay) {
        mDelayTouchUp = delay;
    }

    /** Starts the gesture over; reset also drops what an ongoing touch built up. */
    public final void restart(View v, boolean reset) {
        mKeepDetecting = true;
        mHoldDetecting = false;
        mSkipNextDetecting = false;
        mDelayTouchUp = false;
        doRestart(v, reset);
    }

    public final void detect(View v, MotionEvent m, boolean firstDetecting, GestureListener listener) {
        mSkipNextDetecting = false;
        if (!mIsEnabled || !mKeepDetecting) {
            return;
        }
        doDetect(v, m, firstDetecting, listener);
    }

    protected abstract void doRestart(View v, boolean reset);

    protected abstract void doDetect(View v, MotionEvent m, boolean firstDetecting, GestureListener listener);

    /** Tells the listener of a touch going down, up or being cancelled. */
    protected static void notifyTouch(View v, MotionEvent m, GestureListener listener) {
        PointF p = new PointF(m.getX(), m.getY());
        switch (m.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onTouchDown(v, p);
                break;
            case MotionEvent.ACTION_UP:
                listener.onTouchUp(v, p);
                break;
            case MotionEvent.ACTION_CANCEL:
                listener.onTouchCancel(v, p);
                break;
            default:
                break;
        }
    }

    protected static int getScaledTouchSlop(View v) {
        return ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
    }

    protected static int getScaledTouchSlop(Context context) {
        return ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected static int getScaledMinFlingVelocity(View v) {
        return ViewConfiguration.get(v.getContext()).getScaledMinimumFlingVelocity();
    }

    protected static int getLongPressTimeout() {
        return ViewConfiguration.getLongPressTimeout();
    }

    /** True when the line from a to b runs within [minAngle, maxAngle] degrees, either way along it. */
    protected static boolean isLineBetween(PointF a, PointF b, int minAngle, int maxAngle) {
        double angle = calcAngle(a, b);
        double opposite = normalizeDegree(angle + 180, -180, 180);
        return (angle >= minAngle && angle <= maxAngle) || (opposite >= minAngle && opposite <= maxAngle);
    }

    protected static int dip2px(View v, float dip) {
        return Math.round(dip * v.getContext().getResources().getDisplayMetrics().density);
    }

    protected static double calcDistance(PointF a, PointF b) {
        return Math.hypot(b.x - a.x, b.y - a.y);
    }

    /** The angle of the line from a to b, in degrees (0 to the right, 90 down). */
    protected static double calcAngle(PointF a, PointF b) {
        return Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));
    }

    /** Brings the angle into [min, max) by whole turns. */
    protected static float normalizeDegree(double degree, double min, double max) {
        double range = max - min;
        while (degree < min) {
            degree += range;
        }
        while (degree >= max) {
            degree -= range;
        }
        return (float) degree;
    }
}
