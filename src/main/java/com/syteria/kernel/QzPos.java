package com.syteria.kernel;

/**
 * A point in page coordinates, used for the kernel's hit tests.
 */
public class QzPos {
	public float mX = 0;
	public float mY = 0;

	public QzPos() {
	}

	public QzPos(float x, float y) {
		mX = x;
		mY = y;
	}
}
