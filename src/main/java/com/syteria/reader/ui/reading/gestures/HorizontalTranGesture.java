package com.syteria.reader.ui.reading.gestures;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.ViewGesture;

/**
 * Detects a single-finger horizontal drag and reports its start, the deltas between moves, and its
 * end.
 */
public class HorizontalTranGesture extends ViewGesture {
	
	public static interface OnHorizontalTranListener {
		/**
		 * Occurs when the horizontal scrolling starts.
		 */
		void onHorizontalTranStart();
		/**
		 * Occurs when the screen has been scrolled.
		 * 
		 * @param dx
		 * 		The distance along the X axis in pixel to scroll the content by.
		 * @param dy
		 * 		The distance along the Y axis in pixel to scroll the content by.
		 */
		void onHorizontalTranRepeat(float dx, float dy);
		/**
		 * Occurs when the screen has been scrolled end.
		 */
		void onHorizontalTranEnd();
	}

	private OnHorizontalTranListener mListener;
	/** 记录最后点击的坐标值x */
	private float mLastX;
	/** 记录最后点击的坐标值y */
	private float mLastY;
	/** 是否正在水平移动*/
	private boolean mbIsScrolled = false;
	private long mDownTime = 0;
	private int mMovePointsCount = 0; // 滑动点数
	private MotionEvent mDownEvent;
	
	/**
	 * Constructor
	 * @param listener Callback for the horizontal scrolling events.
	 */
	public HorizontalTranGesture(OnHorizontalTranListener listener) {
		mListener = listener;
	}


	@Override
	public void doDetect(View hostView, MotionEvent event, boolean doubleTap, GestureListener detectorListener) {
		boolean keepDetecting = true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			keepDetectingDown(event);
			break;

		case MotionEvent.ACTION_MOVE:
			// A move with no recorded down, such as after a restart, is ignored.
			if (mDownEvent == null) {
				return;
			}
			if (!keepDetectingMove(hostView, event)) {
				return;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		// Every other action also lands here, but the end callback fires only after a drag has
		// started.
		default:
			// 水平移动事件结束
			if (mListener != null && mbIsScrolled && mDownEvent != null) {
				mListener.onHorizontalTranEnd();
				keepDetecting(false);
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
			mDownEvent.recycle();
		}
		mDownEvent = null;
		mDownTime = 0;
		mMovePointsCount = 0;
	}

	private void keepDetectingDown(MotionEvent event) {
		// Capture touch events.
		keepDetecting(true);
		mLastX = event.getX();
		mLastY = event.getY();
		mMovePointsCount = 0;
		if (mDownEvent != null) {
			mDownEvent.recycle();
		}
		mDownEvent = MotionEvent.obtain(event);
		mDownTime = System.currentTimeMillis();
	}
	
	private boolean keepDetectingMove(View hostView, MotionEvent event) {
		// If the first move comes after the long-press timeout, the finger was held still, so the
		// event is left to other gestures.
		if (mMovePointsCount == 0) {
			if (System.currentTimeMillis() - mDownTime > getLongPressTimeout()) {
				keepDetecting(false);
				return false;
			}
		}
		mMovePointsCount++;
		if (mbIsScrolled) {
			// Deltas run from the previous reported position. The first one after the start runs
			// from the down point, because mLastX and mLastY are not updated until then.
			float dx = event.getX() - mLastX;
			float dy = event.getY() - mLastY;
			mListener.onHorizontalTranRepeat(dx, dy);
			mLastX = event.getX();
			mLastY = event.getY();
		} else {
			if (isScrolled(mDownEvent, event, hostView)) {
				mbIsScrolled = true;
				holdDetecting(true);
				mListener.onHorizontalTranStart();
			} else {
				// Below the threshold the reference event moves to the latest move, so slop and
				// angle are judged between consecutive moves, not from the down point.
				mDownEvent.recycle();
				mDownEvent = MotionEvent.obtain(event);
			}
		}
		return true;
	}
	
	private boolean isScrolled(MotionEvent firstEvent, MotionEvent lastEvent, View hostView) {
		if (firstEvent == null || lastEvent == null) {
			return false;
		}
		PointF sp = new PointF(lastEvent.getX(0), lastEvent.getY(0));
		// ep becomes the first event minus the last event. Squared lengths are compared so no
		// square root is needed; for example, a slop of 8 requires a squared distance of at least
		// 64.
		PointF ep = new PointF(firstEvent.getX(0), firstEvent.getY(0));ep.x -= sp.x; ep.y -= sp.y;
		if (Double.compare(Math.pow(ep.x, 2) + Math.pow(ep.y, 2), Math.pow(getScaledTouchSlop(hostView), 2)) >= 0 &&
				isLineBetween(new PointF(0,0), ep, -30, 30)) {
			return true;
		}
		return false;
	}

}
