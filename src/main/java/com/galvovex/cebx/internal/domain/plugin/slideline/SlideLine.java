/*
 * Holds the settings of one slider plugin as plain fields: a title, a slider icon path, the
 * ordered list of SlideNode entries, an auto-play flag with its delay, and whether the slider line
 * is drawn. SlideLineParser fills it from a property map.
 */
package com.galvovex.cebx.internal.domain.plugin.slideline;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

import java.util.ArrayList;

/**
 * 拖动控件
 *
 */
@SuppressWarnings("serial")
public class SlideLine extends AbsPlugin {
	
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 滑条图标路径
	 */
	private String sliderIconPath;
	/**
	 * 节点列表
	 */
	private ArrayList<SlideNode> nodes;
	/**
	 * 是否自动播放
	 */
	private boolean isAutoPlay;
	/**
	 * 延迟自动播放时长
	 */
	private float delayTime;
	/**
	 * 是否显示滑条
	 */
	private boolean showSliderLine;
	
	public SlideLine() {
		// Passes the constant 22 to AbsPlugin; each plugin class here passes its own value
		// (GraphicStatistic 11, TextFrame 20, Video 2).
		super(22);
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getSliderIconPath() {
		return sliderIconPath;
	}

	public void setSliderIconPath(String sliderIconPath) {
		this.sliderIconPath = sliderIconPath;
	}

	public ArrayList<SlideNode> getNodes() {
		// Returns the stored list itself, so changes made through it show up in this object.
		return nodes;
	}

	public void setNodes(ArrayList<SlideNode> nodes) {
		this.nodes = nodes;
	}

	public boolean isAutoPlay() {
		return isAutoPlay;
	}

	public void setAutoPlay(boolean isAutoPlay) {
		this.isAutoPlay = isAutoPlay;
	}

	public float getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(float delayTime) {
		this.delayTime = delayTime;
	}

	public boolean isShowSliderLine() {
		return showSliderLine;
	}

	public void setShowSliderLine(boolean showSliderLine) {
		this.showSliderLine = showSliderLine;
	}
}
