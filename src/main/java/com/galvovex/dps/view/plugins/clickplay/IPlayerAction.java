package com.galvovex.dps.view.plugins.clickplay;

/**
 * 摘要：
 * 	IPlayerAction PlayerAction 播放器动作监听方法。
 */
public interface IPlayerAction {
	
	/**
	 * 播放监听
	 */
	public void onPlay();
	
	/**
	 * 暂停监听
	 */
	public void onPause();
	
	/**
	 * 停止监听
	 */
	public void onStop();
	
	/**
	 * 播放完成监听
	 */
	public void onComplete();
	
	/**
	 * 重置监听
	 */
	public void onReset();
}
