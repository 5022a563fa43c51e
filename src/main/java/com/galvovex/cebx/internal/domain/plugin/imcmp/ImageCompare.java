/*
 * Mutable settings for an image comparison plugin: the image size, the split orientation, the
 * starting ratio, the slider image, and the folder and names of the images. Values are only stored
 * and not validated.
 */
package com.galvovex.cebx.internal.domain.plugin.imcmp;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * 图片对比组件：两张图片以滑块分隔对比
 */
public class ImageCompare extends AbsPlugin {

	/**
	 * This image size is kept apart from any placement box. Nothing links the two sizes or scales
	 * one to the other.
	 */
	private int imageWidth;
	private int imageHeight;
	private boolean horizontal;
	/**
	 * Starts at 0.0f. Neither the setter nor anything else here limits the value to a range, so
	 * any float, including a negative one, is kept.
	 */
	private float initRatio;
	private String sliderImgPath;
	private String imageDirectory;
	/**
	 * The setter keeps the caller's array. This class does not require any particular number of
	 * names.
	 */
	private String[] imageNames;

	public ImageCompare() {
		// Passes the constant 7 to AbsPlugin, distinct from every other plugin class shown.
		super(7);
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

	public boolean isHorizontal() {
		return horizontal;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public float getInitRatio() {
		return initRatio;
	}

	public void setInitRatio(float initRatio) {
		this.initRatio = initRatio;
	}

	public String getSliderImgPath() {
		return sliderImgPath;
	}

	public void setSliderImgPath(String sliderImgPath) {
		this.sliderImgPath = sliderImgPath;
	}

	public String getImageDirectory() {
		return imageDirectory;
	}

	public void setImageDirectory(String imageDirectory) {
		this.imageDirectory = imageDirectory;
	}

	public String[] getImageNames() {
		return imageNames;
	}

	public void setImageNames(String[] imageNames) {
		this.imageNames = imageNames;
	}
}
