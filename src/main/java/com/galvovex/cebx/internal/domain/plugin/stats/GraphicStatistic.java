/*
 * Holds the settings of a graphic statistics plugin: a data file path, style, scroll speed,
 * orientation, text colour and alignment, plus three display flags. Several fields start with
 * non-null defaults, so an object keeps usable values when a property is not set.
 */
package com.galvovex.cebx.internal.domain.plugin.stats;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * 图形统计插件
 * 
 */
@SuppressWarnings("serial")
public class GraphicStatistic extends AbsPlugin {

	/**
	 *  数据文件路径
	 */
	private String datePath;
	
	/**
	 * 滚动速度
	 */
	private String speed = "NORMAL";
	
	/**
	 *  风格
	 */
	private String style;
	
	/**
	 * 方向
	 */
	private String orientation ="VERTICAL"; 
	
	/**
	 * 文字颜色
	 */
	private int textColor;
	
	/**
	 * 水平方向的居中方式
	 */
	private String alignment;
	
	/**
	 * 是否显示滚动条
	 */
	private boolean showScroll = true;
	/**
	 * 是否显示文字动画
	 */
	private boolean textAnimation = true;
	/**
	 * 是否3D
	 */
	private boolean is3D = true;

	public GraphicStatistic() {
		// Passes the constant 11 to AbsPlugin, as each plugin class here passes its own value.
		super(11);
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getDatePath() {
		return datePath;
	}

	public void setDatePath(String datePath) {
		this.datePath = datePath;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public boolean isShowScroll() {
		return showScroll;
	}

	public void setShowScroll(boolean showScroll) {
		this.showScroll = showScroll;
	}

	public boolean isTextAnimation() {
		return textAnimation;
	}

	public void setTextAnimation(boolean textAnimation) {
		this.textAnimation = textAnimation;
	}

	public boolean isIs3D() {
		return is3D;
	}

	/**
	 * The parameter is spelled is3d and the field is3D, so the plain assignment needs no this.
	 */
	public void setIs3D(boolean is3d) {
		is3D = is3d;
	}

}
