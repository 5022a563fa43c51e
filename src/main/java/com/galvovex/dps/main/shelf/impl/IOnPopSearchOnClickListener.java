package com.galvovex.dps.main.shelf.impl;

/**
 * 功    能:搜索栏回调接口
 */
public interface IOnPopSearchOnClickListener {

	/**
	 * 功能：搜索回调接口 方法:onPopSearchOnClick <br>
	 * 描述:搜索回调方法
	 * 
	 * @param searchKeyword
	 *            用户输入的搜索关键字
	 */
	void onPopSearchOnClick(String searchKeyword);
}
