/*
 * Translates Android touch events and callbacks from a multi-touch gesture detector into gesture
 * calls on a GiCoreView. The detector callbacks onDown and onScroll arm shared state, and onTouch
 * uses that state to decide when a pan begins, moves, changes finger count and ends. gestureState,
 * readyMove, isMoving and fingerCount are shared by both paths, and only onDown sets gestureState
 * to began, so onDown must run for a touch sequence before onTouch can start a pan. Taps, double
 * taps and long presses are forwarded directly, each as a single began call.
 */
package altanex.view;

import android.view.MotionEvent;
import android.view.View;

import altanex.jni.GiCoreView;
import altanex.jni.GiGestureState;
import altanex.jni.GiGestureType;

public class GestureListener implements MultiTouchGestureDetector.MultiTouchGestureListener,
        MultiTouchGestureDetector.MultiTouchDoubleTapListener {

    /**
     * Reset to unknown after each pan ends, and chosen again from the finger count when the next
     * pan begins.
     */
    private GiGestureType gestureType = GiGestureType.kGestureUnknown;
    private GiGestureState gestureState;
    private GiCoreView mCore;
    /**
     * Positions of the first two pointers, as last sent to the core; with a single pointer the
     * second pair repeats the first.
     */
    private float lastX = 1.0f;
    private float lastY = 1.0f;
    private float lastX1 = 1.0f;
    private float lastY1 = 1.0f;
    private int fingerCount;
    private boolean isPainted = false;
    private boolean isMoving = false;
    /**
     * Set by onScroll or by a first multi-pointer move, so the pan begins on the move event after
     * that.
     */
    private boolean readyMove = false;
    private boolean mGestureEnable = true;
    private PaintView mPaintView;

    public GestureListener(GiCoreView core, PaintView paintView) {
        this.mCore = core;
        mPaintView = paintView;
    }

    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;

        // Asks the parent not to intercept on every event, even while gestures are disabled.
        mPaintView.getParent().requestDisallowInterceptTouchEvent(true);

        if (!mGestureEnable) {
            // While disabled the event is consumed; otherwise false is returned.
            ret = true;
        } else {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (isMoving) {
                        isMoving = false;
                        // UP ends the pan and CANCEL cancels it, both reported at the last
                        // recorded positions.
                        gestureState = event.getAction() == MotionEvent.ACTION_UP ?
                                GiGestureState.kGestureEnded : GiGestureState.kGestureCancel;
                        mCore.onGesture(gestureType, gestureState, fingerCount, lastX, lastY, lastX1, lastY1);
                        gestureType = GiGestureType.kGestureUnknown;
                        // Cleared so the next touch sequence chooses its type and count afresh.
                        fingerCount = 0;
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    mPaintView.removeCurrentButtonLayout();
                    // Only positions are recorded here; the gesture state itself is set in onDown.
                    lastX = event.getPointerCount() > 0 ? event.getX(0) : 0;
                    lastY = event.getPointerCount() > 0 ? event.getY(0) : 0;

                    lastX1 = event.getPointerCount() > 1 ? event.getX(1) : lastX;
                    lastY1 = event.getPointerCount() > 1 ? event.getY(1) : lastY;
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    // With two or more pointers the first move only arms readyMove, delaying the
                    // pan by one event.
                    if (gestureState == GiGestureState.kGestureBegan &&
                            event.getPointerCount() > 1 && !readyMove) {
                        readyMove = true;
                    } else if (gestureState == GiGestureState.kGestureBegan
                            && !isMoving && readyMove
                            && (fingerCount > 0 || event.getPointerCount() > 1)) {
                        isMoving = true;
                        readyMove = false;
                        fingerCount = event.getPointerCount();
                        // For example, two pointers begin a kZoomRotatePan and one pointer begins
                        // a kSinglePan.
                        gestureType = fingerCount > 1 ? GiGestureType.kZoomRotatePan : GiGestureType.kSinglePan;
                        // A single-finger pan begins at the position recorded on ACTION_DOWN, so
                        // the core sees the whole drag.
                        if (fingerCount > 1) {
                            lastX = event.getPointerCount() > 0 ? event.getX(0) : 0;
                            lastY = event.getPointerCount() > 0 ? event.getY(0) : 0;
                            lastX1 = event.getPointerCount() > 1 ? event.getX(1) : lastX;
                            lastY1 = event.getPointerCount() > 1 ? event.getY(1) : lastY1;
                        }
                        mCore.onGesture(gestureType, GiGestureState.kGestureBegan, fingerCount, lastX, lastY, lastX1, lastY1);
                        // Later moves fall into the isMoving branch and are reported as moved.
                        gestureState = GiGestureState.kGestureMoved;
                    } else if (isMoving) {
                        // A change in pointer count ends the current gesture with an extra false
                        // argument, then restarts it below; going from two pointers to one, say,
                        // ends a kZoomRotatePan and begins a kSinglePan at the remaining pointer.
                        if (event.getPointerCount() != fingerCount) {
                            mCore.onGesture(gestureType, GiGestureState.kGestureEnded, fingerCount, lastX, lastY, lastX1, lastY1, false);
                        }
                        lastX = event.getPointerCount() > 0 ? event.getX(0) : 0;
                        lastY = event.getPointerCount() > 0 ? event.getY(0) : 0;
                        lastX1 = event.getPointerCount() > 1 ? event.getX(1) : lastX;
                        lastY1 = event.getPointerCount() > 1 ? event.getY(1) : lastY;
                        if (event.getPointerCount() != fingerCount) {
                            fingerCount = event.getPointerCount();
                            gestureType = fingerCount > 1 ? GiGestureType.kZoomRotatePan : GiGestureType.kSinglePan;
                            mCore.onGesture(gestureType, GiGestureState.kGestureBegan, fingerCount, lastX, lastY, lastX1, lastY1, false);
                        }
                        mCore.onGesture(gestureType, gestureState, fingerCount, lastX, lastY, lastX1, lastY1);
                    }
                    break;
            }
        }
        return ret;
    }

    public boolean onDown(MultiTouchGestureDetector.MultiMotionEvent e) {
        isMoving = false;
        readyMove = false;
        fingerCount = e.getPointerCount();
        gestureState = GiGestureState.kGestureBegan;
        // isPainted is set for any active command except "erase" and "select", and is only cleared
        // through setPainted.
        if (mCore.getCommandName() != null && !(mCore.getCommandName().equals("erase"))
                && !(mCore.getCommandName().equals("select"))) {
            isPainted = true;
        }
        return true;
    }

    public boolean onFling(MultiTouchGestureDetector.MultiMotionEvent e1, MultiTouchGestureDetector.MultiMotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    public boolean onScroll(MultiTouchGestureDetector.MultiMotionEvent e1, MultiTouchGestureDetector.MultiMotionEvent e2, float distanceX, float distanceY) {
        // The scroll only arms readyMove; the pan itself is started by the next ACTION_MOVE in
        // onTouch.
        fingerCount = e2.getPointerCount();
        readyMove = true;
        return true;
    }

    public void onShowPress(MultiTouchGestureDetector.MultiMotionEvent e) {
    }

    public boolean onSingleTapUp(MultiTouchGestureDetector.MultiMotionEvent e) {
        // Uses the position recorded on ACTION_DOWN rather than the event's own coordinates.
        mCore.onGesture(GiGestureType.kSingleTap, GiGestureState.kGestureBegan, 1, lastX, lastY, 0, 0);
        return true;
    }

    public void onLongPress(MultiTouchGestureDetector.MultiMotionEvent e) {
        // Fires only while no pan has started, since starting a pan moves gestureState to moved.
        if (gestureState == GiGestureState.kGestureBegan) {
            mCore.onGesture(GiGestureType.kLongPress, GiGestureState.kGestureBegan, 1, e.getX(), e.getY(), 0, 0);
        }
    }

    // MultiTouchDoubleTapListener的实现:
    public boolean onDoubleTap(MultiTouchGestureDetector.MultiMotionEvent e) {
        // Like the single tap, this reports the last ACTION_DOWN position with one finger.
        mCore.onGesture(GiGestureType.kDoubleTap, GiGestureState.kGestureBegan, 1, lastX, lastY, 0, 0);
        return true;
    }

    public boolean onDoubleTapEvent(MultiTouchGestureDetector.MultiMotionEvent e) {
        return true;
    }

    public boolean onSingleTapConfirmed(MultiTouchGestureDetector.MultiMotionEvent e) {
        return true;
    }

    public void setGestureEnable(boolean enable) {
        mGestureEnable = enable;
        // Disabling in the middle of a pan sends a cancel with zeroed count and coordinates.
        if (!enable && gestureState == GiGestureState.kGestureMoved) {
            gestureState = GiGestureState.kGestureCancel;
            mCore.onGesture(gestureType, gestureState, 0, 0, 0, 0, 0);
        }
    }

    public void setDisallowInterceptTouchEvent(boolean enable) {
        // Same cancel when the parent may intercept again, but gestures stay enabled.
        if (!enable && gestureState == GiGestureState.kGestureMoved) {
            gestureState = GiGestureState.kGestureCancel;
            mCore.onGesture(gestureType, gestureState, 0, 0, 0, 0, 0);
        }
    }

    public boolean isPainted() {
        return isPainted;
    }

    public void setPainted(boolean es) {
        isPainted = es;
    }
}
