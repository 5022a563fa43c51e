/*
 * Declares two bar-height queries; the units are left to implementers.
 */
package com.syteria.reader.ui;

public interface ReaderTheme
{
	/**
	 * 得到冲浪条高度
	 */
	int getSurfingBarHeight();

	/**
	 * 得到系统状态栏高度
	 */
	int getSystemStatusBarHeight();
}
