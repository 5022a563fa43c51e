/*
 * Tracks a single-finger downward drag in paged layouts and reports it as start, repeated move and
 * end callbacks, each carrying the saved down event. The down event is copied into mDownEvent.
 * Moves are ignored until the finger is more than four touch slops from the down point. The first
 * move past that distance decides the gesture: a mostly vertical downward move starts the drag,
 * and anything else ends detection. After the start, each move reports the delta since the last
 * reported position, and an up, cancel or other action reports the end.
 */
package com.syteria.reader.ui.reading.gestures;

import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.ui.reading.DocPageLayout;
import com.syteria.reader.ui.reading.ReadingFeature;

/**
 * Detects vertical flip gesture when scrolling in horizontal flip mode
 */
public class MarkPageGesture extends ViewGesture {

	public static interface OnMarkPageDetectorListener {
		/**
		 * 开始移动
		 */
		void onMarkPageStart(MotionEvent downEvent, MotionEvent moveEvent);
		/**
		 * movePage
		 *
		 * @param downEvent
		 *        touch down event.
		 * @param moveEvent
		 * 		The move event.
		 */
		void onMarkPage(MotionEvent downEvent, MotionEvent moveEvent, float dx, float dy);
		/**
		 * 移动结束
		 * @param downEvent
		 *        touch down event.
		 * @param upEvent
		 *        touch up event.
		 *        
		 */
		void onMarkPageEnd(MotionEvent downEvent, MotionEvent upEvent);
	}

	/**
	 * May be null; every callback path checks it first.
	 */
	private MarkPageGesture.OnMarkPageDetectorListener mListener;
	/** 记录最后点击的坐标值x */
	private float mLastX;
	/** 记录最后点击的坐标值y */
	private float mLastY;
	/** 是否正在移动页面（上下移动) */
	private boolean mbIsScrolled = false;
	/**
	 * Owned copy taken on each down; it is recycled on the next down or on restart, so listeners
	 * must not keep it after a callback.
	 */
	private MotionEvent mDownEvent;
	/**
	 * Holds (4 × slop)², recomputed on every event from the host view's touch slop.
	 */
	private int mTouchSlopSquare;
	/**
	 * Wall-clock time of the down, compared against the long-press timeout on the first move only.
	 */
	private long mDownTime = 0;
	/**
	 * Moves seen since the down; only the first move checks the timeout.
	 */
	private int mMovePointsCount = 0; // 滑动点数
	private final ReadingFeature mReadingFeature;
	
	/**
	 * Constructor
	 * 
	 * @param listener Callback for the mark page events.
	 */
	public MarkPageGesture(ReadingFeature readingFeature, MarkPageGesture.OnMarkPageDetectorListener listener) {
		mReadingFeature = readingFeature;
		mListener = listener;
	}


	@Override
	public void doDetect(View hostView, MotionEvent event, boolean doubleTap, GestureListener detectorListener) {
		// Checked on every event, so switching to TOP_TO_BOTTOM layout or fixed mode stops the
		// gesture at its next event.
		if (mReadingFeature.getPageLayout() == DocPageLayout.TOP_TO_BOTTOM || mReadingFeature.inFixedMode()) { 
			keepDetecting(false);
			return;
		}
		// Example: a touch slop of 8 gives 4·8·4·8 = 1024, a 32-pixel radius around the down
		// point.
		mTouchSlopSquare = 4 *getScaledTouchSlop(hostView) *4 * getScaledTouchSlop(hostView);
		boolean keepDetecting = true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			keepDetectingDown(event);
			break;

		case MotionEvent.ACTION_MOVE: {
				// A move with no saved down, such as one right after a restart, is ignored.
				if (mDownEvent == null) {
					return;
				}
				if (!keepDetectingMove(event)) {
					return;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		default:
			// 垂直移动事件结束
			if (mListener != null && mbIsScrolled && mDownEvent != null) {
				mListener.onMarkPageEnd(mDownEvent, event);
				keepDetecting(false);
				// Returning here keeps the pointer-count check below from turning detection back
				// on after the end.
				return;
			}
			break;
		}
		//judge if need to continue detecting
		keepDetecting = (event.getPointerCount() == 1) ? true : false;
		keepDetecting(keepDetecting);
	}

	@Override
	public void doRestart(View hostView, boolean holding) {
		mLastX = 0;
		mLastY = 0;
		mbIsScrolled = false;
		if (mDownEvent != null) {
			// The saved copy came from MotionEvent.obtain, so it goes back to the pool before the
			// reference is cleared.
			mDownEvent.recycle();
		}
		mDownEvent = null;
		mMovePointsCount = 0;
		mDownTime = 0;
	}

	private void keepDetectingDown(MotionEvent event) {
		// Capture touch events.
		keepDetecting(true);
		mLastX = event.getX();
		mLastY = event.getY();
		mMovePointsCount = 0;
		// 拷贝一份down事件
		if (mDownEvent != null) {
			mDownEvent.recycle();
		}
		mDownEvent = MotionEvent.obtain(event);
		mDownTime = System.currentTimeMillis();
	}
	
	private boolean keepDetectingMove(MotionEvent event) {
		if (mMovePointsCount == 0) {
			// A first move arriving after the long-press timeout ends detection, so a press that
			// has been held still never becomes a drag.
			if (System.currentTimeMillis() - mDownTime > getLongPressTimeout()) {
				keepDetecting(false);
				return false;
			}
		}
		mMovePointsCount++;
		// Until the drag starts, mLastX and mLastY still hold the down point, so these deltas are
		// measured from the down.
		float dx = event.getX() - mLastX;
		float dy = event.getY() - mLastY;
		// Truncated distance from the down, e.g. a move of (20,25) gives 400+625 = 1025, which is
		// past a 1024 threshold.
		int tmpDx = (int) (event.getX() - mDownEvent.getX());
		int tmpDy = (int) (event.getY() - mDownEvent.getY());
		int distance = tmpDx * tmpDx + tmpDy * tmpDy;
		if (distance <= mTouchSlopSquare && !mbIsScrolled) {
			return true;
		}
		// With no listener the drag can never start, but the event still counts as handled.
		if (mListener == null) {
			return true;
		}
		if (mbIsScrolled) {
			mListener.onMarkPage(mDownEvent, event, dx, dy);
			mLastX = event.getX();
			mLastY = event.getY();
		} else {
			// Starts only when the move is within about 35° of straight down, since Y grows
			// downward. For example, dx=10, dy=30 passes because 14.2 < 30, while dx=25, dy=30
			// fails because 35.5 > 30.
			if (Math.abs(dx) * 1.42 < Math.abs(dy) && dy > 0) {
				// Resets the reference point so that the first onMarkPage delta is measured from
				// this starting move.
				mLastX = event.getX();
				mLastY = event.getY();
				// 开始移动页面
				mbIsScrolled = true;
				holdDetecting(true);
				mListener.onMarkPageStart(mDownEvent, event);
			} else {
				// Any other direction, including upward, ends detection for this touch sequence.
				keepDetecting(false);
				return false;
			}
		}
		return true;
	}

}
