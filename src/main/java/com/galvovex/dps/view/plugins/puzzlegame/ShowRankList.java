package com.galvovex.dps.view.plugins.puzzlegame;

/**
 * Callback that receives the raw rank response string for display.
 */
public interface ShowRankList {

	/**
	 * 方法用于显示响应数据中的排行榜
	 * 
	 * @param responeData
	 *            响应数据
	 */
	public void onShowRankList(String responeData);
}
