/*
 * Turns single-finger touches into a drag for the page-curl effect, reporting down, move and up or
 * cancel positions to a CurlPageGestureListener. Before a drag starts, a translate gesture watches
 * the first movement: a flat enough one reports touch-down, sets IsDragging and holds detection,
 * while a steep one or a second pointer gives up. While dragging, each event goes first to a fling
 * detector and then to the translate detector. A fling, lift or cancel reports onTouchUpCancel and
 * clears IsDragging, the state carried from one event to the next.
 */
package com.syteria.reader.ui.reading.curlpage;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.FlingGesture;
import com.syteria.core.ui.TranslateGesture;
import com.syteria.core.ui.ViewGesture;

public class CurlPageGesture extends ViewGesture {
    public interface CurlPageGestureListener {
        public void onTouchDown(int x, int y);

        public void onTouchMove(int x, int y);

        public void onTouchUpCancel(int x, int y);
    }

    private final TranslateGesture mTranslateGesture = new TranslateGesture();
    private final FlingGesture mFlingGesture = new FlingGesture();
    private CurlPageGestureListener mListener;

    private static final int MIN_DRAG_STEP = 2;

    private static final int MAX_DRAG_ANGLE = 60; // 拖动允许时的最大角度 as degree

    /**
     * Given in dip; doRestart converts it to pixels for the fling detector.
     */
    private static final int MIN_FLING_VELOCITY = 30;

    public CurlPageGesture(CurlPageGestureListener listener) {
        assert (listener != null);
        mListener = listener;
    }

    @Override
    protected void doRestart(View v, boolean force) {
        // Both detectors are reset together, with the translate slop taken from the view's scaled
        // touch slop.
        mTranslateGesture.restart(v, force);
        mTranslateGesture.setTranslateSlop(getScaledTouchSlop(v));
        mTranslateGesture.setMinStep(MIN_DRAG_STEP);

        mFlingGesture.restart(v, force);
        mFlingGesture.setMinVelocity(dip2px(v, MIN_FLING_VELOCITY));

    }

    /**
     * True from the start of a drag until its fling, lift or cancel; read on every event to pick
     * the branch below.
     */
    boolean IsDragging = false;

    @Override
    protected void doDetect(final View v, final MotionEvent m, final boolean firedByChild,
            GestureListener listener) {
        if (IsDragging) {
            // Fling detection runs first so that a fast swipe ends the drag before the same event
            // can be taken as a move.
            mFlingGesture.detect(v, m, firedByChild, new FlingGesture.GestureListener() {

                @Override
                public void onTouchDown(View v, PointF downPoint) {
                }

                @Override
                public void onTouchUp(View v, PointF upPoint) {
                }

                @Override
                public void onTouchCancel(View v, PointF cancelPoint) {
                }

                @Override
                public void onFling(ViewGesture g, View v, PointF flingPoint, PointF velocity) {
                    // 甩页时结束拖动
                    IsDragging = false;
                    skipNextDetecting(true);
                    mListener.onTouchUpCancel((int) m.getX(), (int) m.getY());
                }
            });
            // Set by the fling callback above; returning here stops that event from also being
            // reported as a lift or a move.
            if (skipNextDetecting()) {
                return;
            }
            // Lifting, or a cancel, ends the drag using that event's coordinates.
            if (m.getActionMasked() == MotionEvent.ACTION_UP
                    || m.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mListener.onTouchUpCancel((int) m.getX(), (int) m.getY());
                IsDragging = false;
                return;
            } else {
                // The translate gesture was restarted when the drag began, so each translation it
                // reports becomes an onTouchMove carrying the raw position of the current event.
                mTranslateGesture.detect(v, m, firedByChild, new TranslateGesture.GestureListener() {

                    @Override
                    public void onTouchDown(View v, PointF downPoint) {
                    }

                    @Override
                    public void onTouchUp(View v, PointF upPoint) {
                    }

                    @Override
                    public void onTouchCancel(View v, PointF cancelPoint) {
                    }

                    @Override
                    public void onTranslate(ViewGesture g, View v,
                            PointF translationOrigin, PointF translation) {

                        IsDragging = true;
                        mListener.onTouchMove((int) m.getX(), (int) m.getY());
                    }

                });
            }
        } else {
            // A second pointer ends detection before any drag begins, so multi-finger touches
            // never turn pages.
            if (m.getPointerCount() > 1) {
                keepDetecting(false);
                return;
            }
            if (skipNextDetecting()) {
                return;
            }
            mTranslateGesture.detect(v, m, firedByChild, new TranslateGesture.GestureListener() {

                @Override
                public void onTouchDown(View v, PointF downPoint) {
                }

                @Override
                public void onTouchUp(View v, PointF upPoint) {
                }

                @Override
                public void onTouchCancel(View v, PointF cancelPoint) {
                }

                @Override
                public void onTranslate(ViewGesture g, View v,
                        PointF translationOrigin, PointF translation) {
                    // 如果斜率大于设定的阈值则不处理
                    double angle = calcAngle(new PointF(0, 0), translation);
                    // Angles strictly between 60 and 120, or between 240 and 300, stop detection;
                    // for example 90 is dropped, while 30 or 150 goes on to report touch-down.
                    if ((angle > MAX_DRAG_ANGLE && angle < 120) || (angle > 240 && angle < 300)) {
                        keepDetecting(false);
                    } else {
                        // The position reported is that of the event that crossed the slop, not
                        // the first down point.
                        mListener.onTouchDown((int) m.getX(), (int) m.getY());
                        // Only a nonzero horizontal translation starts the drag; with x exactly 0
                        // touch-down is still reported but IsDragging stays false. Restarting the
                        // translate gesture makes later moves count from here, and holding
                        // detection keeps this gesture in control.
                        if (translation.x > 0) {
                            IsDragging = true;
                            mTranslateGesture.restart(v, true);
                            holdDetecting(true);
                        } else if (translation.x < 0) {
                            IsDragging = true;
                            mTranslateGesture.restart(v, true);
                            holdDetecting(true);
                        }
                    }
                }
            });

            // When a drag has just begun, the same event is run again through the dragging branch
            // so it also reaches the fling and translate detectors.
            if (IsDragging) {
                doDetect(v, m, firedByChild, listener);
            }
        }
    }
}
