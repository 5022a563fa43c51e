/*
 * Holds a text input box plugin: how input is entered, plus an optional background image for the
 * input state.
 */
package com.galvovex.cebx.internal.domain.plugin.textframe;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/** 
 * 文本框类，对输入框进行描述
 */
@SuppressWarnings("serial")
public class TextFrame extends AbsPlugin {
	
	/**
	 * 文本框控件的输入方式（默认是 HANDWRITING 手写方式）
	 */
	private String inputMode = "HANDWRITING"; 
	
	/**
	 * 输入状态显示自定义背景图
	 */
	private String inputBgPath;

	public TextFrame() {
		// Passes the constant 20 to AbsPlugin, the number that TextFrameParser's own Javadoc gives
		// for this plugin.
		super(20);
	}

	public String getInputMode() {
		return inputMode;
	}

	public void setInputMode(String inputMode) {
		this.inputMode = inputMode;
	}

	public String getInputBgPath() {
		return inputBgPath;
	}

	public void setInputBgPath(String inputBgPath) {
		this.inputBgPath = inputBgPath;
	}
}
