/*
 * Mutable record of the text image area of a slide: its Box, an image size kept apart from the
 * box, and a list of image paths.
 */
package com.galvovex.cebx.internal.domain.plugin.slide;

import com.galvovex.cebx.internal.domain.plugin.Box;

import java.util.ArrayList;

/**
 * 幻灯片的说明文字图区域及各张文字图
 */
public class TextImage {

	private Box box;
	private int imageWidth;
	private int imageHeight;
	/**
	 * The setter keeps the caller's list rather than a copy. The field is null until set, and its
	 * size is never compared with any other list.
	 */
	private ArrayList<String> textImagePath;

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

	public ArrayList<String> getTextImagePath() {
		return textImagePath;
	}

	public void setTextImagePath(ArrayList<String> textImagePath) {
		this.textImagePath = textImagePath;
	}
}
