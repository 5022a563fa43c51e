/*
 * Describes one slideshow thumbnail: its box, normal and highlight image paths, pixel width and
 * height, and a boolean imgFlag.
 */
package com.galvovex.cebx.internal.domain.plugin.slide;

import com.galvovex.cebx.internal.domain.plugin.Box;

public class ThumbImage {
	private Box box;
	private String imagePath;
	private String highlightPath;
	/**
	 * SlideParser fills width and height from Image_Width and Image_Height, while the box comes
	 * separately from Bound_Box.
	 */
	private int width;
	private int height;
	/**
	 * Starts false; neither SlideParser nor SlideshowTestData sets it.
	 */
	private boolean imgFlag;
	/**
	 * @return the box
	 */
	public Box getBox() {
		return box;
	}
	/**
	 * @param box the box to set
	 */
	public void setBox(Box box) {
		this.box = box;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getHighlightPath() {
		return highlightPath;
	}
	public void setHighlightPath(String highlightPath) {
		this.highlightPath = highlightPath;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public boolean isImgFlag() {
		return imgFlag;
	}
	public void setImgFlag(boolean imgFlag) {
		this.imgFlag = imgFlag;
	}
	
	

}
