/*
 * Detects a two-finger rotation from a stream of motion events. Each ACTION_MOVE with exactly two
 * pointers is compared with the stored baseline move, pairing the pointers by id. The change in
 * angle between the pointer pairs is reported through onRotate together with the pointers'
 * midpoint. Any other event resets the baseline.
 */
package com.syteria.core.ui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.reader.ui.general.ViewMotion;

/**
 * 
 * 双指旋转手势
 * 
 */

public class RotateGesture extends ViewGesture {
	public interface GestureListener extends ViewGesture.GestureListener {
		void onRotate(View v, PointF focusPoint, float degree);
	}

	private final ViewMotion mLastTwoPointMotion;
	/**
	 * At the default of 0, the check Float.compare(|angle|, 0) >= 0 holds for every non-NaN
	 * change, so every qualifying move fires onRotate.
	 */
	private float mMinStep;

	public RotateGesture() {
		mLastTwoPointMotion = new ViewMotion();
		mMinStep = 0f;
	}

	public void setMinStep(float minStep) {
		mMinStep = minStep;
	}

	protected void doRestart(View v, boolean first) {
		setLastTwoPointMotion(null);
	}

	protected void doDetect(View v, MotionEvent e, boolean limitInView, ViewGesture.GestureListener callback) {

		ViewMotion motion = new ViewMotion(v, e);
		// A callback that does not implement this class's GestureListener makes the gesture call
		// keepDetecting(false).
		if (callback instanceof RotateGesture.GestureListener == false) {
			keepDetecting(false);
		} else {
			RotateGesture.GestureListener listener = (RotateGesture.GestureListener) callback;

			int act = motion.getActionMasked();
			// Lifting or adding a finger clears the baseline, so a rotation never spans a change
			// in pointer count.
			if (act != MotionEvent.ACTION_MOVE) {
				setLastTwoPointMotion(null);
			} else if (motion.getPointerCount() != 2) {
				setLastTwoPointMotion(null);
			} else if (mLastTwoPointMotion.isEmpty()) {
				// The first two-finger move only records the baseline and produces no callback.
				setLastTwoPointMotion(motion);
			} else {

				// The baseline's pointer ids are looked up in the current event, so each pointer
				// is paired with itself even if its index has changed.
				int lastIdx0 = motion.findPointerIndex(mLastTwoPointMotion.getPointerId(0));
				int lastIdx1 = motion.findPointerIndex(mLastTwoPointMotion.getPointerId(1));
				if (lastIdx0 >= 0 && lastIdx1 >= 0) {

					// 上一次状态的双指点记录
					PointF lastPoint0 = mLastTwoPointMotion.copyScreenCoord(0, new PointF());
					PointF lastPoint1 = mLastTwoPointMotion.copyScreenCoord(1, new PointF());

					// 当前状态双指点记录
					PointF currentPoint0 = motion.copyScreenCoord(lastIdx0, new PointF());
					PointF currentPoint1 = motion.copyScreenCoord(lastIdx1, new PointF());

					double lastAngle = calcAngle(lastPoint0, lastPoint1);
					double currentAngle = calcAngle(currentPoint0, currentPoint1);

					// The midpoint is computed in screen coordinates and then converted with
					// transformPointFromScreen before it is passed to the listener.
					PointF focusPoint = new PointF((currentPoint0.x + currentPoint1.x) / 2f,
							(currentPoint0.y + currentPoint1.y) / 2f);
					motion.transformPointFromScreen(focusPoint);

					float wannaRotate = normalizeDegree(currentAngle - lastAngle, -180.0, 180.0);
					// 旋转角度小于最小阀值时不回调，也不更新缓存
					if (Float.compare(Math.abs(wannaRotate), mMinStep) >= 0) {

						listener.onRotate(v, focusPoint, wannaRotate);

						// The baseline advances only when onRotate fires. Smaller changes
						// therefore keep being measured against the older baseline until their
						// absolute value reaches mMinStep.
						setLastTwoPointMotion(motion);
					}
				} else {
					// If either baseline pointer is missing from this event, keepDetecting(false)
					// is called.
					keepDetecting(false);
				}
			}
		}
	}

	private void setLastTwoPointMotion(ViewMotion val) {
		mLastTwoPointMotion.copy(val);
	}

}
