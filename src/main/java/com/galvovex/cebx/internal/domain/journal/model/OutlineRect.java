/*
 * Immutable page area that leads to a page number. All five values are fixed by the constructor
 * and are only read afterwards.
 */
package com.galvovex.cebx.internal.domain.journal.model;

/**
 * 页内目录区域：点击后跳转到 pageNumber 页。坐标为像素。
 */
public class OutlineRect {

	private float top;
	private float left;
	private float right;
	private float bottom;
	private int pageNumber;

	/**
	 * The order is top, left, right, bottom, then the target page. Neither the edge order nor the
	 * page range is checked.
	 */
	public OutlineRect(float top, float left, float right, float bottom, int pageNumber) {
		this.top = top;
		this.left = left;
		this.right = right;
		this.bottom = bottom;
		this.pageNumber = pageNumber;
	}

	public float getTop() {
		return top;
	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}

	public float getBottom() {
		return bottom;
	}

	public int getPageNumber() {
		return pageNumber;
	}
}
