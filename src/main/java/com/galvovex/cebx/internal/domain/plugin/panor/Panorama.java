/*
 * Mutable settings for a panorama plugin: the image size, four viewing limits, a poster image and
 * a map of images. The limits start at their widest values and can be narrowed through the
 * setters.
 */
package com.galvovex.cebx.internal.domain.plugin.panor;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

import java.util.HashMap;

/**
 * 全景组件：各方向的图片及视角限制
 */
public class Panorama extends AbsPlugin {

	private int imageWidth;
	private int imageHeight;
	/**
	 * The defaults give the full range, 90 to -90 from top to bottom and -180 to 180 from left to
	 * right. The setters do not check that bottom stays below top or left below right, so inverted
	 * limits are kept as given.
	 */
	private int topLimit = 90;
	private int bottomLimit = -90;
	private int leftLimit = -180;
	private int rightLimit = 180;
	private String posterLoc;
	/**
	 * The map's keys are plain strings, so this class imposes no fixed set of directions. The
	 * setter keeps the caller's map, and the field is null until set.
	 */
	private HashMap<String, String> images;

	public Panorama() {
		// Passes the constant 1 to AbsPlugin, distinct from every other plugin class shown.
		super(1);
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getTopLimit() {
		return topLimit;
	}

	public void setTopLimit(int topLimit) {
		this.topLimit = topLimit;
	}

	public int getBottomLimit() {
		return bottomLimit;
	}

	public void setBottomLimit(int bottomLimit) {
		this.bottomLimit = bottomLimit;
	}

	public int getLeftLimit() {
		return leftLimit;
	}

	public void setLeftLimit(int leftLimit) {
		this.leftLimit = leftLimit;
	}

	public int getRightLimit() {
		return rightLimit;
	}

	public void setRightLimit(int rightLimit) {
		this.rightLimit = rightLimit;
	}

	public String getPosterLoc() {
		return posterLoc;
	}

	public void setPosterLoc(String posterLoc) {
		this.posterLoc = posterLoc;
	}

	public HashMap<String, String> getImages() {
		return images;
	}

	public void setImages(HashMap<String, String> images) {
		this.images = images;
	}
}
