/*
 * Mutable settings for an image-sequence plugin: the image folder and names, size, speed, delay,
 * auto-play flag and optional audio location. The object only stores values and does no playback.
 */
package com.galvovex.cebx.internal.domain.plugin.elf;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * ELF 组件：按序播放的一组图片（可带音频）
 */
public class Elfin extends AbsPlugin {

	private String imageDirectory;
	private int speed;
	private int width;
	private int height;
	/**
	 * This field is write-only, with no getter. It is never compared with imageNames, so the
	 * length of that array is the only count a reader can get from this class.
	 */
	private int imageNum;
	private int delayTime;
	/**
	 * Defaults to false, so playback does not start by itself unless setAutoPlay(true) is called.
	 */
	private boolean autoPlay;
	private String audio_Loc;
	/**
	 * The setter keeps the caller's array rather than a copy, so later writes to that array show
	 * through getImageNames.
	 */
	private String[] imageNames;

	/**
	 * Passes the constant 23 to AbsPlugin. Every plugin class here passes a different constant, so
	 * reusing one for a new class would make the two indistinguishable.
	 */
	public Elfin() {
		super(23);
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

	public String getAudio_Loc() {
		return audio_Loc;
	}

	public void setAudio_Loc(String audio_Loc) {
		this.audio_Loc = audio_Loc;
	}

	public String[] getImageNames() {
		return imageNames;
	}

	public void setImageNames(String[] imageNames) {
		this.imageNames = imageNames;
	}
}
