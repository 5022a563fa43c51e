/*
 * Holds the settings of a video plugin: the video path, a second image path and playback flags.
 * The fields start with the same defaults VideoParser uses: local file, panel shown and full
 * screen are true; auto play and loop are false; delay is 0.
 */
package com.galvovex.cebx.internal.domain.plugin.video;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * 视频对象模型
 * 
 */
public class Video extends AbsPlugin {

	/**
	 * 视频路径
	 */
	private String videoPath;

	/**
	 * 备用图片路径
	 */
	private String FPOContentImage;

	/**
	 * 是否本地文件 是返回true, 否返回false
	 */
	private boolean localFile =true;

	/**
	 * 是否显示播放面板
	 */
	private boolean showPanel =true;

	/**
	 * 是否自动播放
	 */
	private boolean autoPlay;

	/**
	 * 延迟播放时长
	 */
	private int delayTime;

	/**
	 * 是否循环播放
	 */
	private boolean playLoop;

	/**
	 * 是否是全屏
	 */
	private boolean fullScreen = true;

	public Video() {
		// Passes the constant 2 to AbsPlugin; each plugin class in this set passes its own value.
		super(2);
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getFPOContentImage() {
		return FPOContentImage;
	}

	public void setFPOContentImage(String fPOContentImage) {
		// The parameter fPOContentImage differs in case from the field FPOContentImage, so the
		// unqualified assignment writes the field.
		FPOContentImage = fPOContentImage;
	}

	public boolean isLocalFile() {
		return localFile;
	}

	public void setLocalFile(boolean localFile) {
		this.localFile = localFile;
	}

	public boolean isShowPanel() {
		return showPanel;
	}

	public void setShowPanel(boolean showPanel) {
		this.showPanel = showPanel;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public int getDelayTime() {
		return delayTime;
	}

	/**
	 * Delay is a whole number here, while SlideLine keeps a float.
	 */
	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}

	public boolean isPlayLoop() {
		return playLoop;
	}

	public void setPlayLoop(boolean playLoop) {
		this.playLoop = playLoop;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

}
