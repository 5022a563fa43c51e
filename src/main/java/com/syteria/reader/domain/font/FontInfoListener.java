/*
 * Callback interface with one no-argument method, called when font information changes.
 */
package com.syteria.reader.domain.font;

/**
 * 字体信息更改监听者
 */
public interface FontInfoListener {

	public void onFontInfoChanged();
	
	
}
