/*
 * Immutable page area tied to an audio url. All five values are fixed by the constructor and are
 * only read afterwards.
 */
package com.galvovex.cebx.internal.domain.journal.model;

/**
 * 点读区域：点击后播放 url 指向的音频。坐标为像素。
 */
public class PointReadRect {

	private float top;
	private float left;
	private float right;
	private float bottom;
	private String url;

	/**
	 * The edges run top, left, right, bottom. The url is stored as given, and a null url is not
	 * rejected.
	 */
	public PointReadRect(float top, float left, float right, float bottom, String url) {
		this.top = top;
		this.left = left;
		this.right = right;
		this.bottom = bottom;
		this.url = url;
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

	public String getUrl() {
		return url;
	}
}
