package com.galvovex.dps.main.shelf.impl;

/**
 * 功    能:点击刷新的监听回调接口
 */
public interface IRefreshOnClickCallBack {

	/**
	 * 功能：刷新回调接口 方法:onRefresh <br>
	 * 描述:刷新回调方法
	 */
	void onRefresh();
}
