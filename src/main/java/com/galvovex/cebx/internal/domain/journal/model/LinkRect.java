/*
 * Holds one clickable link area on a page: four float edges, the hyperlink component tied to that
 * area, and the base directory path stored with it.
 */
package com.galvovex.cebx.internal.domain.journal.model;

import com.galvovex.cebx.internal.domain.plugin.hylnk.Hyperlink;

/**
 * 页内链接区域及其超链接组件。坐标为像素，baseUriPath 为刊物数据目录。
 */
public class LinkRect {

	private float top;
	private float left;
	private float right;
	private float bottom;
	private String baseUriPath;
	private Hyperlink hyperlink;

	/**
	 * The arguments run top, left, right, bottom, which differs from the left-first order of
	 * CxRect.SetRectValue. Swapping two of them silently gives a wrong area, because nothing
	 * checks that left <= right or top <= bottom.
	 */
	public LinkRect(float top, float left, float right, float bottom, String baseUriPath,
			Hyperlink hyperlink) {
		this.top = top;
		this.left = left;
		this.right = right;
		this.bottom = bottom;
		this.baseUriPath = baseUriPath;
		this.hyperlink = hyperlink;
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public float getLeft() {
		return left;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public float getRight() {
		return right;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public float getBottom() {
		return bottom;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

	/**
	 * Only the four edges have setters, so baseUriPath and hyperlink stay fixed once the object is
	 * built.
	 */
	public String getBaseUriPath() {
		return baseUriPath;
	}

	public Hyperlink getHyperlink() {
		return hyperlink;
	}
}
