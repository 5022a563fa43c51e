/*
 * Immutable pixel rectangle given by its left and top offsets plus its size. The far edges are
 * derived, for example leftMargin 10 with width 50 ends at 60.
 */
package com.galvovex.cebx.internal.domain.plugin;

/**
 * 组件在页面上的区域（像素）：左边距、上边距、宽和高。
 */
public class Box {

	private int leftMargin;
	private int topMargin;
	private int width;
	private int height;

	/**
	 * Values are stored as given, and negative sizes are not rejected.
	 */
	public Box(int leftMargin, int topMargin, int width, int height) {
		this.leftMargin = leftMargin;
		this.topMargin = topMargin;
		this.width = width;
		this.height = height;
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public int getTopMargin() {
		return topMargin;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
