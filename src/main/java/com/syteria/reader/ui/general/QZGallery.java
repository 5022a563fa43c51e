/*
 * Gallery that, when given a positive interval, moves its selection forward one item on a timer
 * and wraps from the last item back to the first. Each step is a delayed handler message that
 * schedules the next one, so at most one step is ever queued. Touching pauses the timer until the
 * finger lifts or the gesture is cancelled. Detaching or hiding the view stops it, and attaching
 * or becoming visible starts it again.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class QZGallery extends Gallery {

    private int mAutoScrollDuration = 0;
    /**
     * Non-null only while a step is pending; scheduleAutoScroll checks for null so that it never
     * queues a second step.
     */
    private Handler mAutoScrollHandler = null;

    /**
     * True during a touch gesture, so a step that fires mid-gesture neither moves the selection
     * nor schedules another step.
     */
    private boolean mOperation = false;

    public QZGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set the auto scroll interval in milliseconds; 0 or less disables it.
     */
    public void setAutoScrollDuration(int autoScrollDuration) {
        this.mAutoScrollDuration = autoScrollDuration;
        // The old handler is cancelled first because scheduling is skipped while a handler exists,
        // so the new interval would otherwise wait behind the old step.
        stopAutoScroll();
        scheduleAutoScroll(mAutoScrollDuration);
    }

    private void stopAutoScroll() {
        if (mAutoScrollHandler != null) {
            mAutoScrollHandler.removeMessages(0);
            mAutoScrollHandler = null;
        }
    }

    private void scheduleAutoScroll(int milliseconds) {
        if (mAutoScrollDuration > 0 && mAutoScrollHandler == null) {
            mAutoScrollHandler = new Handler(
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Cleared first so that the reschedule below can create a fresh handler.
                        mAutoScrollHandler = null;
                        // If the view is detached, hidden or being touched, the chain stops here
                        // until onAttachedToWindow, onVisibilityChanged or the end of a touch
                        // restarts it.
                        if (getWindowToken() != null && isShown() && !mOperation) {
                            if (getAdapter() != null && getAdapter().getCount() >= 1) {
                                // With 5 items, position 4 wraps to 0, and an invalid position of
                                // -1 also becomes 0.
                                setSelection(
                                    (getSelectedItemPosition() + 1) % getAdapter().getCount(), true);
                            }
                            scheduleAutoScroll(mAutoScrollDuration);
                        }
                        return true;
                    }
                });

            mAutoScrollHandler.sendEmptyMessageDelayed(0, mAutoScrollDuration);
        }
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Any fling becomes a single one-item step: a finger moving right sends D-pad left, so the
        // previous item is selected.
        int kcode = isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(kcode, null);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOperation = false;
                scheduleAutoScroll(mAutoScrollDuration);
                break;
            default:
                mOperation = true;
                stopAutoScroll();
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoScroll(mAutoScrollDuration);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            scheduleAutoScroll(mAutoScrollDuration);
        } else {
            stopAutoScroll();
        }
    }

}
