package com.galvovex.dps.view.plugins.graphicstatistic;

/**
 * 接口
 * 
 */
public interface ShowRoundItemInfo {
	/**
	 * 展示圆环触摸后显示的具体每一项对应的信息
	 */
	public void showRoundItemInfo(OneDimensionalChartInfo chartInfo);
}
