/*
 * Mutable settings for a text label plugin: the text, font name and size, colour, alignment and a
 * scroll flag. The object only stores them and does no drawing.
 */
package com.galvovex.cebx.internal.domain.plugin.label;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * 标签组件：一段文字
 */
public class TextLabel extends AbsPlugin {

	private String textContent;
	private String fontName;
	/**
	 * The colour is kept as a single int, and this class does not split or interpret it.
	 */
	private int textColor;
	/**
	 * The alignment has a setter but no getter, so it is stored as free text and never read back
	 * through this class.
	 */
	private String alignment;
	private int fontSize;
	private boolean showScroll;

	public TextLabel() {
		// Passes the constant 8 to AbsPlugin, distinct from every other plugin class shown.
		super(8);
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public boolean isShowScroll() {
		return showScroll;
	}

	public void setShowScroll(boolean showScroll) {
		this.showScroll = showScroll;
	}
}
