/*
 * Mutable settings for a looping image-browse plugin: the image folder, an array and a separate
 * list of images, size, timing, and three interaction flags plus an image-order flag. Values are
 * only stored; nothing here loads, orders or animates images.
 */
package com.galvovex.cebx.internal.domain.plugin.frameseq;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

import java.util.ArrayList;

/**
 * 帧动画组件：循环浏览的一组图片
 */
public class CircuitBrowseScroll extends AbsPlugin {

	private String imageDirectory;
	private int speed;
	private int width;
	private int height;
	/**
	 * This field is write-only, with no getter, and it is never checked against either image
	 * collection.
	 */
	private int imageNum;
	private int delayTime;
	/**
	 * This flag and the three below it default to false until their setters are called.
	 */
	private boolean autoPlay;
	private boolean allowSwipe;
	/**
	 * This is a flag only. The class itself never reverses imageNames or images.
	 */
	private boolean reverseImageOrder;
	private boolean allowTap;
	/**
	 * imageNames and images are independent fields. Setting one does not fill or update the other,
	 * and both setters keep the caller's own array or list, so later changes to it show through
	 * the getters.
	 */
	private String[] imageNames;
	private ArrayList<String> images;
	private String audio_Loc;

	public CircuitBrowseScroll() {
		// Passes the constant 6 to AbsPlugin, a value no other plugin class shown here uses.
		super(6);
	}

	public String getImageDirectory() {
		return imageDirectory;
	}

	public void setImageDirectory(String imageDirectory) {
		this.imageDirectory = imageDirectory;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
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

	public void setImageNum(int imageNum) {
		this.imageNum = imageNum;
	}

	public int getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public boolean isAllowSwipe() {
		return allowSwipe;
	}

	public void setAllowSwipe(boolean allowSwipe) {
		this.allowSwipe = allowSwipe;
	}

	public boolean isReverseImageOrder() {
		return reverseImageOrder;
	}

	public void setReverseImageOrder(boolean reverseImageOrder) {
		this.reverseImageOrder = reverseImageOrder;
	}

	public boolean isAllowTap() {
		return allowTap;
	}

	public void setAllowTap(boolean allowTap) {
		this.allowTap = allowTap;
	}

	public String[] getImageNames() {
		return imageNames;
	}

	public void setImageNames(String[] imageNames) {
		this.imageNames = imageNames;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public String getAudio_Loc() {
		return audio_Loc;
	}

	public void setAudio_Loc(String audio_Loc) {
		this.audio_Loc = audio_Loc;
	}
}
