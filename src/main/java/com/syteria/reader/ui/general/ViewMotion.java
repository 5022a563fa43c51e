package com.syteria.reader.ui.general;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A copy of a touch event's pointers, in the view's and in screen coordinates, that stays valid
 * after the event is recycled. An empty motion holds no pointers.
 */
public class ViewMotion {
	private int mAction = MotionEvent.ACTION_CANCEL;
	private int[] mIds = new int[0];
	private PointF[] mViewCoords = new PointF[0];
	private PointF[] mScreenCoords = new PointF[0];
	private final int[] mViewOnScreen = new int[2];

	public ViewMotion() {
	}

	public ViewMotion(View v, MotionEvent e) {
		v.getLocationOnScreen(mViewOnScreen);
		mAction = e.getActionMasked();
		int n = e.getPointerCount();
		mIds = new int[n];
		mViewCoords = new PointF[n];
		mScreenCoords = new PointF[n];
		for (int i = 0; i < n; ++i) {
			mIds[i] = e.getPointerId(i);
			mViewCoords[i] = new PointF(e.getX(i), e.getY(i));
			mScreenCoords[i] = new PointF(e.getX(i) + mViewOnScreen[0], e.getY(i) + mViewOnScreen[1]);
		}
	}

	public boolean isEmpty() {
		return mIds.length == 0;
	}

	public int getActionMasked() {
		return mAction;
	}

	public int getPointerCount() {
		return mIds.length;
	}

	public int getPointerId(int index) {
		return mIds[index];
	}

	public int findPointerIndex(int id) {
		for (int i = 0; i < mIds.length; ++i) {
			if (mIds[i] == id) {
				return i;
			}
		}
		return -1;
	}

	public PointF copyScreenCoord(int index, PointF out) {
		out.set(mScreenCoords[index]);
		return out;
	}

	/** Takes a screen point into the coordinates of the view this motion was read on. */
	public PointF transformPointFromScreen(PointF point) {
		point.offset(-mViewOnScreen[0], -mViewOnScreen[1]);
		return point;
	}

	/** Becomes a copy of other (empty when other is null). */
	public void copy(ViewMotion other) {
		if (other == null) {
			mAction = MotionEvent.ACTION_CANCEL;
			mIds = new int[0];
			mViewCoords = new PointF[0];
			mScreenCoords = new PointF[0];
			return;
		}
		mAction = other.mAction;
		mIds = other.mIds.clone();
		mViewCoords = other.mViewCoords.clone();
		mScreenCoords = other.mScreenCoords.clone();
		mViewOnScreen[0] = other.mViewOnScreen[0];
		mViewOnScreen[1] = other.mViewOnScreen[1];
	}
}
