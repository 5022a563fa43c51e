package com.galvovex.cebxkit;

import java.io.Serializable;

/**
 * Rectangle in document units; the native code fills the four edges.
 */
public class CxRect implements Serializable {
	private static final long serialVersionUID = 2745392950145170301L;

	public float left;
	public float top;
	public float right;
	public float bottom;

	public CxRect() {
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
	}

	public void SetRectValue(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Swaps the edges where needed so that left <= right and top <= bottom.
	 */
	public void normalize() {
		if (left > right) {
			float t = left;
			left = right;
			right = t;
		}
		if (top > bottom) {
			float t = top;
			top = bottom;
			bottom = t;
		}
	}

	public boolean contains(float x, float y) {
		return x >= left && x < right && y >= top && y < bottom;
	}

	public float getCenterX() {
		return (left + right) / 2;
	}

	public float getCenterY() {
		return (top + bottom) / 2;
	}
}
