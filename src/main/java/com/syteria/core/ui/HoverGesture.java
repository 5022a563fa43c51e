/*
 * Reports a single finger that rests within touch slop for a while, calling onHover again at each
 * repeat interval. The first event is copied and a DoCheckHover is posted after mTimeout. Moving
 * beyond slop makes the current position the new start and restarts the wait. When a check fires,
 * it sets mCheckHover and re-dispatches a copy of the latest event as ACTION_MOVE. doDetect then
 * sees the flag, calls onHover with the next repeat count and schedules another check after
 * mRepeatInterval. mPendingCheck identifies the only live check; older posted ones return
 * immediately.
 */
package com.syteria.core.ui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.reader.ui.general.ReaderUi;

public class HoverGesture extends ViewGesture {

	public interface GestureListener extends ViewGesture.GestureListener {

		void onHover(View v, PointF pos, int repeatCount);
	}

	public HoverGesture() {
		// If the long-press timeout is 500 ms, the first hover fires after 750 ms, and repeats use
		// the same interval.
		mTimeout = (int) (ReaderUi.getLongPressTimeout() * 1.5f);
		mRepeatCount = 0;
		mRepeatInterval = mTimeout;
		mPendingCheck = null;
		mCheckHover = false;
	}

	public int getTimeout() {
		return mTimeout;
	}

	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	public int getRepeatInterval() {
		return mRepeatInterval;
	}

	public void setRepeatInterval(int interval) {
		mRepeatInterval = interval;
	}

	@Override
	protected void doRestart(View v, boolean reset) {
		if (mFirstMotion != null) {
			mFirstMotion.recycle();
			mFirstMotion = null;
		}

		if (mLastMotion != null) {
			mLastMotion.recycle();
			mLastMotion = null;
		}

		// Posted checks are not removed; they become stale and return because mPendingCheck no
		// longer matches them.
		mPendingCheck = null;
		mCheckHover = false;
		mRepeatCount = 0;
	}

	@Override
	protected void doDetect(View v, MotionEvent m, boolean delayed, ViewGesture.GestureListener listener) {
		// A listener without onHover ends detection.
		if (listener instanceof GestureListener == false) {
			keepDetecting(false);
			mPendingCheck = null;
			return;
		}

		GestureListener hoverListener = (GestureListener) listener;
		// More than one pointer is not a hover.
		if (m.getPointerCount() > 1) {
			keepDetecting(false);
			mPendingCheck = null;
			return;
		}

		if (mFirstMotion == null) {
			mFirstMotion = MotionEvent.obtainNoHistory(m);

			mPendingCheck = new DoCheckHover(v);
			v.postDelayed(mPendingCheck, mTimeout);
			return;
		}

		if (mLastMotion != null) {
			mLastMotion.recycle();
			mLastMotion = null;
		}

		mLastMotion = MotionEvent.obtainNoHistory(m);

		final PointF startPos = new PointF(mFirstMotion.getRawX(), mFirstMotion.getRawY());
		final PointF posNow = new PointF(mLastMotion.getRawX(), mLastMotion.getRawY());
		// Distance uses raw screen coordinates, so scrolling of the view does not count as
		// movement.
		if (calcDistance(startPos, posNow) > getScaledTouchSlop(v)) {
			mFirstMotion = mLastMotion;
			mLastMotion = null;

			mPendingCheck = new DoCheckHover(v);
			v.postDelayed(mPendingCheck, mTimeout);
			return;
		}

		// Ordinary moves within slop only update mLastMotion; onHover comes only from the
		// synthetic event dispatched by DoCheckHover.
		if (mCheckHover) {
			// Position is view-local, of the first pointer; the count starts at 0 and grows with
			// each repeat.
			hoverListener.onHover(v, new PointF(mLastMotion.getX(0), mLastMotion.getY(0)), mRepeatCount++);

			mFirstMotion = mLastMotion;
			mLastMotion = null;

			mPendingCheck = new DoCheckHover(v);
			v.postDelayed(mPendingCheck, mRepeatInterval);
		}
	}

	private class DoCheckHover implements Runnable {

		public DoCheckHover(View v) {
			mView = v;
		}

		@Override
		public void run() {
			if (mPendingCheck != this) {
				return;
			}

			mPendingCheck = null;

			// Prefers the newest event; skips if detection stopped or the finger was lifted or
			// cancelled.
			MotionEvent m = mLastMotion != null ? mLastMotion : mFirstMotion;
			if (keepDetecting() == false || m == null
					|| m.getActionMasked() == MotionEvent.ACTION_UP
					|| m.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				return;
			}

			mCheckHover = true;

			// A copy is dispatched so the stored events are not altered.
			m = MotionEvent.obtainNoHistory(m);
			m.setAction(MotionEvent.ACTION_MOVE);
			mView.dispatchTouchEvent(m);
			m.recycle();

			mCheckHover = false;
		}

		private final View mView;
	}

	private MotionEvent mFirstMotion = null;
	private MotionEvent mLastMotion = null;
	private int mTimeout;
	private int mRepeatCount;
	private int mRepeatInterval;
	private DoCheckHover mPendingCheck;
	private boolean mCheckHover;
}
