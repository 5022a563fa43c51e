package com.galvovex.dps.view.plugins.clickplay;

/**
 * 摘要：
 * 	IMusicAction 播放器播放控制方法。
 */
public interface IMusicAction {

	/**
	 * 设置播放进度
	 * @param n 播放点
	 */
	public void setPosition(int n);
	
	/**
	 * 通过改变速度不改变音调来调节变速播放
	 * 
	 * @param n
	 */
	public void setTempo(float n);
}
