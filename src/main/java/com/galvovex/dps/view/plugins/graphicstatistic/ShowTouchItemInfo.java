package com.galvovex.dps.view.plugins.graphicstatistic;

/**
 * 接口
 * 
 */
public interface ShowTouchItemInfo {

	/**
	 * 展示哪一项被按下
	 */
	public void showTouchItemInfo(boolean isBar,String msg,float x,float y);
}
