/*
 * Mutable record of one icon: its Box, a separate width and height, normal and highlight icon
 * paths, an action string and an action index.
 */
package com.galvovex.cebx.internal.domain.plugin.popup;

import com.galvovex.cebx.internal.domain.plugin.Box;


/**
 * 图标注释组件中的一个图标及其动作
 */
public class IconBox {

	/**
	 * Box holds its own width and height. The two int fields below are separate values, and
	 * nothing keeps them in step with the box.
	 */
	private Box box;
	private int width;
	private int height;
	private String iconPath;
	private String hightlightIconPath;
	/**
	 * The action is free text, and this class neither interprets nor validates it.
	 */
	private String icoAction;
	/**
	 * Defaults to 0 until set, so an unset index cannot be told apart from an explicit 0.
	 */
	private int actionPosIndex;

	public Box getBox() {
		return box;
	}

	public void setBox(Box box) {
		this.box = box;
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

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getHightlightIconPath() {
		return hightlightIconPath;
	}

	public void setHightlightIconPath(String hightlightIconPath) {
		this.hightlightIconPath = hightlightIconPath;
	}

	public String getIcoAction() {
		return icoAction;
	}

	public void setIcoAction(String icoAction) {
		this.icoAction = icoAction;
	}

	public int getActionPosIndex() {
		return actionPosIndex;
	}

	public void setActionPosIndex(int actionPosIndex) {
		this.actionPosIndex = actionPosIndex;
	}
}
