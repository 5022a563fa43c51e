package com.syteria.kernel;

import android.graphics.Rect;

/**
 * A box in page coordinates, as the kernel hands it over: (mX0, mY0) top left, (mX1, mY1) bottom right.
 */
public class QzBox {
	public float mX0 = 0;
	public float mY0 = 0;
	public float mX1 = 0;
	public float mY1 = 0;

	public QzBox() {
	}

	public QzBox(float x0, float y0, float x1, float y1) {
		mX0 = x0;
		mY0 = y0;
		mX1 = x1;
		mY1 = y1;
	}

	public Rect toRect() {
		return new Rect(Math.round(mX0), Math.round(mY0), Math.round(mX1), Math.round(mY1));
	}
}
