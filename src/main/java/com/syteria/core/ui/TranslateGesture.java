/*
 * Turns one-pointer motion events into drag steps. ACTION_DOWN sets mOrigin, or the first move
 * does when no down was seen. Moves are ignored until they pass the translate slop, or the touch
 * slop when that is negative. The move that passes it must point within the angle range, or
 * detection ends. After that, each move at least mMinStep from mOrigin is reported as its offset
 * and becomes the new origin, so the reported offsets add up to the whole drag. doRestart clears
 * the origin and the translating flag.
 */
package com.syteria.core.ui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A finger dragged past the translate slop, in a direction within [min angle, max angle] (degrees,
 * 0 to the right, 90 down; the opposite direction counts too). Each step of at least the minimum
 * step is reported as the offset from the last reported point.
 */
public class TranslateGesture extends ViewGesture {

    public interface GestureListener extends ViewGesture.GestureListener {
        void onTranslate(ViewGesture gesture, View v, PointF origin, PointF translation);
    }

    private PointF mOrigin = null;
    private boolean mTranslating = false;
    private int mTranslateSlop = -1;
    private float mMinStep = 0;
    /**
     * With the defaults of -180 to 180, every direction passes.
     */
    private float mMinAngle = -180;
    private float mMaxAngle = 180;

    public void setTranslateSlop(int slop) {
        mTranslateSlop = slop;
    }

    public void setMinStep(float step) {
        mMinStep = step;
    }

    public float getMinAngle() {
        return mMinAngle;
    }

    public void setMinAngle(float angle) {
        mMinAngle = angle;
    }

    public float getMaxAngle() {
        return mMaxAngle;
    }

    public void setMaxAngle(float angle) {
        mMaxAngle = angle;
    }

    /**
     * Accepts the direction or its reverse, so a range of -30 to 30 lets a horizontal drag through
     * both leftward and rightward.
     */
    private boolean inAngle(PointF from, PointF to) {
        double angle = calcAngle(from, to);
        double opposite = normalizeDegree(angle + 180, -180, 180);
        return (angle >= mMinAngle && angle <= mMaxAngle) || (opposite >= mMinAngle && opposite <= mMaxAngle);
    }

    @Override
    protected void doRestart(View v, boolean reset) {
        mOrigin = null;
        mTranslating = false;
    }

    @Override
    protected void doDetect(View v, MotionEvent m, boolean firstDetecting, ViewGesture.GestureListener listener) {
        if (!(listener instanceof GestureListener)) {
            keepDetecting(false);
            return;
        }
        notifyTouch(v, m, listener);
        PointF now = new PointF(m.getX(), m.getY());
        switch (m.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mOrigin = now;
                break;
            case MotionEvent.ACTION_MOVE:
                // With no stored origin, this move only seeds one and reports nothing.
                if (mOrigin == null) {
                    mOrigin = now;
                    break;
                }
                if (!mTranslating) {
                    int slop = mTranslateSlop >= 0 ? mTranslateSlop : getScaledTouchSlop(v);
                    if (calcDistance(mOrigin, now) <= slop) {
                        break;
                    }
                    // The angle is checked only on the move that passes the slop; later moves are
                    // reported in any direction.
                    if (!inAngle(mOrigin, now)) {
                        keepDetecting(false);
                        break;
                    }
                    mTranslating = true;
                }
                // Example: with mMinStep at 4 and the origin at (100,100), a move to (102,101) is
                // 2.24 px away and is held back; a move to (104,103) is 5 px away and is reported
                // as (4,3).
                if (calcDistance(mOrigin, now) >= mMinStep) {
                    PointF origin = mOrigin;
                    // The origin moves before the listener call, and the listener gets the old
                    // origin together with the offset from it.
                    mOrigin = now;
                    ((GestureListener) listener).onTranslate(this, v, origin, new PointF(now.x - origin.x, now.y - origin.y));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                keepDetecting(false);
                break;
            default:
                break;
        }
    }
}
