/*
 * Recognises a quick single-finger tap and reports it through OnFlipPageListener with the up
 * event. A down event records the time and position. Movement beyond the touch slop, any other
 * action, a second pointer or exceeding the long-press timeout clears keepDetecting. An up event
 * fires the callback only if the flag survived.
 */
package com.syteria.reader.ui.reading.gestures;

import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.ViewGesture;

public class FlipPageGesture extends ViewGesture {

	public interface OnFlipPageListener {

		public void onFlipPage(MotionEvent event);
	}

	/**
	 * Down position and time, set on ACTION_DOWN and zeroed by doRestart; they anchor the slop and
	 * timeout checks.
	 */
	private float mDownX;
	private float mDownY;
	private long mDownTime;
	private OnFlipPageListener mListener;

	public FlipPageGesture(OnFlipPageListener listener) {
		mListener = listener;
	}

	@Override
	public void doDetect(View view, MotionEvent event, boolean intercepting, GestureListener listener) {

		// Masking removes the pointer index, so ACTION_POINTER_DOWN and similar actions fall to
		// the default branch and end detection.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			mDownTime = System.currentTimeMillis();
			keepDetecting(true);
			mDownX = event.getX();
			mDownY = event.getY();
		}
			break;
		case MotionEvent.ACTION_UP: {
			long curTime = System.currentTimeMillis();
			// Up returns before the trailing update, so the callback depends on the flag left by
			// earlier events. The listener may be null, in which case nothing fires.
			if (curTime - mDownTime <= getLongPressTimeout() && keepDetecting() && mListener != null) {
				mListener.onFlipPage(event);
				keepDetecting(false);
			}
			return;
		}
		case MotionEvent.ACTION_MOVE: {
			// Each axis is checked against the slop on its own. With a 16 px slop, a move of 10 px
			// by 10 px still counts as a tap.
			int dx = (int) Math.abs(event.getX() - mDownX);
			int dy = (int) Math.abs(event.getY() - mDownY);
			if (dx > getScaledTouchSlop(view) || dy > getScaledTouchSlop(view)) {
				keepDetecting(false);
			}
		}
			break;
		default:
			keepDetecting(false);
			break;
		}
		// For non-up events the flag is updated from elapsed time and pointer count: it stays on only
		// if already on, within the long-press timeout with one pointer down.
		keepDetecting(!keepDetecting() || System.currentTimeMillis() - mDownTime > getLongPressTimeout()
				|| event.getPointerCount() != 1 ? false : true);
	}

	@Override
	public void doRestart(View view, boolean toStart) {
		mDownTime = 0;
		mDownX = mDownY = 0;
	}
}
