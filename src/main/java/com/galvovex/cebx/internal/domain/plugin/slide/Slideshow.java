/*
 * A data holder for one slideshow plugin: playback flags, timing, scroll speed and direction, the
 * main and text images, thumbnails, navigation images and audio paths. Fields start with defaults,
 * and SlideParser or SlideshowTestData overwrite them through setters.
 */
package com.galvovex.cebx.internal.domain.plugin.slide;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Slideshow extends AbsPlugin {


	private boolean fullScreen;
	private boolean slideSmooth;
	/**
	 * Starts true, matching SlideParser's fallback when Touch_To_Slide is absent.
	 */
	private boolean touchToSlide=true;
	private boolean autoPlay;
	private float intervalTime = 3.0f;
	private String scrollSpeed = "NORMAL";
	private float delayTime = 5.0f;
	private MainImage mainImage;
	// 音频文件路径
	private String[] audioPaths;
	private ArrayList<ThumbImage> thumbImages = new ArrayList<ThumbImage>();
	private TextImage textImage;
	/**
	 * Collections.emptyList() is immutable, so calling add on the list from getNavImages throws
	 * UnsupportedOperationException until setNavImages puts in a list that can be changed.
	 */
	private List<NavImage> navImages = Collections.emptyList();
	/**
	 * Null by default, while SlideParser falls back to LEFT_TO_RIGHT when the key is missing.
	 */
	private String slideDirection;
	public Slideshow(){
		super(5);
	}
	
	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public boolean isSlideSmooth() {
		return slideSmooth;
	}

	public void setSlideSmooth(boolean slideSmooth) {
		this.slideSmooth = slideSmooth;
	}

	public boolean isTouchToSlide() {
		return touchToSlide;
	}

	public void setTouchToSlide(boolean touchToSlide) {
		this.touchToSlide = touchToSlide;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public float getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(float intervalTime) {
		this.intervalTime = intervalTime;
	}

	public String getScrollSpeed() {
		return scrollSpeed;
	}

	public void setScrollSpeed(String scrollSpeed) {
		this.scrollSpeed = scrollSpeed;
	}

	public float getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(float delayTime) {
		this.delayTime = delayTime;
	}

	public MainImage getMainImage() {
		return mainImage;
	}

	public void setMainImage(MainImage mainImage) {
		this.mainImage = mainImage;
	}

	public TextImage getTextImage() {
		return textImage;
	}

	public void setTextImage(TextImage textImage) {
		this.textImage = textImage;
	}

	public ArrayList<ThumbImage> getThumbImages() {
		return thumbImages;
	}

	/**
	 * Stores the given list reference itself; changes the caller makes afterwards show through
	 * getThumbImages.
	 */
	public void setThumbImages(ArrayList<ThumbImage> thumbImages) {
		this.thumbImages = thumbImages;
	}

	public List<NavImage> getNavImages() {
		return navImages;
	}

	public void setNavImages(List<NavImage> navImages) {
		this.navImages = navImages;
	}

	public String getSlideDirection() {
		return slideDirection;
	}

	public void setSlideDirection(String slideDirection) {
		this.slideDirection = slideDirection;
	}
	
	/**
	 * Returns the stored array itself, which stays null until setAudioPath is called.
	 */
	public String[] getAudioPath() {
		return audioPaths;
	}

	public void setAudioPath(String[] audioPaths) {
		this.audioPaths = audioPaths;
	}
	
}
