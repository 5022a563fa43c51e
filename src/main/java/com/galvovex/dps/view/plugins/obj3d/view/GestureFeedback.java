/*
 * Classifies a two-finger move by comparing each finger's displacement since the previous call;
 * isFrist is never reset, so only the first call ever returns null.
 */
package com.galvovex.dps.view.plugins.obj3d.view;

import android.view.MotionEvent;

public class GestureFeedback {

	public enum GestureType {
		SAMEDIR, DIFFERENTDIR
	}

	private boolean isFrist = true;

	private MotionEvent mNewEvent;
	private MotionEvent mOldEvent;

	public GestureType judge(MotionEvent event) {
		GestureType gestureType = null;
		mNewEvent = event;
		if (!isFrist) {
			// 根据余玄值判断方向指头的夹角
			if (cos() < 0) {
				gestureType = GestureType.DIFFERENTDIR;
			} else {
				gestureType = GestureType.SAMEDIR;
			}

		} else {
			isFrist = false;

		}
		// A copy is kept because the framework may reuse the event it passed in.
		mOldEvent = MotionEvent.obtain(mNewEvent);
		return gestureType;
	}

	private double cos() {
		// x1,y1表示指头一的位移
		float x1 = mNewEvent.getX(0) - mOldEvent.getX(0);
		float x2 = mNewEvent.getX(1) - mOldEvent.getX(1);
		float y1 = mNewEvent.getY(0) - mOldEvent.getY(0);
		float y2 = mNewEvent.getY(1) - mOldEvent.getY(1);
		double len = Math.sqrt(x1 * x1 + y1 * y1) * Math.sqrt(x2 * x2 + y2 * y2);
		if (len == 0) {
			// 一个指头未动时视为两指方向不同
			return -1;
		}
		// Cosine of the angle between the two displacements: (3,4) and (-3,-4) give -1,
		// DIFFERENTDIR, while equal moves give 1, SAMEDIR.
		return (x1 * x2 + y1 * y2) / len;
	}
}
