/*
 * Mutable record of the main image area of a slide: its Box, an image size kept apart from the
 * box, and the list of image paths.
 */
package com.galvovex.cebx.internal.domain.plugin.slide;

import com.galvovex.cebx.internal.domain.plugin.Box;

import java.util.ArrayList;

/**
 * 幻灯片的主图区域及各张主图
 */
public class MainImage {

	private Box box;
	private int imageWidth;
	private int imageHeight;
	/**
	 * The setter keeps the caller's list, so later changes to that list show through
	 * getImagePaths. The field is null until set.
	 */
	private ArrayList<String> imagePaths;

	public Box getBox() {
		return box;
	}

	public void setBox(Box box) {
		this.box = box;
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

	public ArrayList<String> getImagePaths() {
		return imagePaths;
	}

	public void setImagePaths(ArrayList<String> imagePaths) {
		this.imagePaths = imagePaths;
	}
}
