/*
 * Mutable settings for a 3D model plugin: the model file path, rotate style, scaling flag, and a
 * starting angle and scale. Every value is stored as given, with no parsing.
 */
package com.galvovex.cebx.internal.domain.plugin.obj3D;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * 3D 组件：一个 3D 模型文件及其初始姿态
 */
public class Obj3D extends AbsPlugin {

	private String obj3DFilePath;
	private String rotateStyle;
	private boolean allowScale;
	/**
	 * The starting angle and scale are strings, not numbers. They are not parsed or checked here,
	 * so a malformed value only shows up where it is later read.
	 */
	private String initAngleDegree;
	private String initScale;

	public Obj3D() {
		// Passes the constant 25 to AbsPlugin, distinct from every other plugin class shown.
		super(25);
	}

	public String getObj3DFilePath() {
		return obj3DFilePath;
	}

	public void setObj3DFilePath(String obj3DFilePath) {
		this.obj3DFilePath = obj3DFilePath;
	}

	public String getRotateStyle() {
		return rotateStyle;
	}

	public void setRotateStyle(String rotateStyle) {
		this.rotateStyle = rotateStyle;
	}

	public boolean getAllowScale() {
		return allowScale;
	}

	public void setAllowScale(boolean allowScale) {
		this.allowScale = allowScale;
	}

	public String getInitAngleDegree() {
		return initAngleDegree;
	}

	public void setInitAngleDegree(String initAngleDegree) {
		this.initAngleDegree = initAngleDegree;
	}

	public String getInitScale() {
		return initScale;
	}

	public void setInitScale(String initScale) {
		this.initScale = initScale;
	}
}
