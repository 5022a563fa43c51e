package com.galvovex.dps.main.shelf.impl;

/**
 * 功    能:PopWindow上的ListView的点击监听回调接口
 */
public interface IOnPopListOnClickListener {

	/**
	 * 功能: 导入文件的点击回调接口
	 */
	void onPopListImportOnClick();

	/**
	 * 功能: 下载管理的点击回调接口
	 */
	void onPopListDownloadOnClick();

	/**
	 * 功能：回调接口 方法:onPopListCloudAllOrUnDownloadOnClick <br>
	 * 描述:云端全部/未下载回调方法
	 */
	void onPopListCloudAllOrUnDownloadOnClick();

	/**
	 * 功能: 排序的点击回调接口
	 */
	void onPopListSortOnClick();

	/**
	 * 功能：回调接口 方法:onPopListOrderByTypeClick <br>
	 * 描述:排序回调方法
	 * 
	 * @param orderType
	 *            ORDER_DEFAULT,ORDER_BY_NAME,ORDER_BY_DOWN_DATE,ORDER_BY_READ_DATE
	 *            <br>
	 *            排序方式，默认，普通排序，下载最早，近期阅读
	 * 
	 */
	void onPopListOrderByTypeClick(String orderType);

	/**
	 * 功能: 列表/下载管理的点击回调接口
	 */
	void onPopListListModeOnClick();
}
