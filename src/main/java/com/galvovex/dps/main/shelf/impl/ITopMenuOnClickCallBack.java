package com.galvovex.dps.main.shelf.impl;

import com.galvovex.dps.base.shelf.tool.EBookCommand;

import java.util.List;

/**
 * 功    能:PopWindow上(列表和下载管理)的ListView的点击监听回调接口
 */
public interface ITopMenuOnClickCallBack {

	/**
	 * 功能:PopWindow上的ListView的点击事件，分发事件 方法:doCommand <br>
	 * 
	 * @param eBookCommand
	 */
	void doCommand(EBookCommand eBookCommand);// PopupWindow中有导入和刷新

	/**
	 * 功能：选择"列表模式"/"下载管理"的回调接口 方法:doListCommand <br>
	 * 
	 * @param eBookCommand
	 */
	void doListCommand(EBookCommand eBookCommand);

	/**
	 * 功能：选择排序的回调接口 方法:doSortShelfCommand <br>
	 * 
	 * @param eBookCommand
	 */
	void doSortShelfCommand(EBookCommand eBookCommand);

	/**
	 * 功能：下载管理状态下的删除的回调接口 方法:doSortShelfDeleteCommand <br>
	 * 
	 * @param eBookCommand
	 * @param allAddArray
	 */
	void doSortShelfDeleteCommand(EBookCommand eBookCommand, List<String> allAddArray);

	/**
	 * 功能：选择搜索后的书架显示回调接口 方法:doSearchCommand <br>
	 * 
	 * @param eBookCommand
	 * @param searchKeyword
	 *            搜索关键字
	 */
	void doSearchCommand(EBookCommand eBookCommand, String searchKeyword);

	/**
	 * 功能：排序后的的回调接口 方法:doOrderShowCommand <br>
	 * 
	 * @param eBookCommand
	 * @param orderType
	 *            排序方式，默认，普通排序，下载最早，近期阅读
	 */
	void doOrderShowCommand(EBookCommand eBookCommand, String orderType);

	/**
	 * Unlike doSearchCommand this gets no keyword, so the command alone has to carry what the
	 * implementer needs when going back from the search list.
	 */
	void doSearchListBackCommand(EBookCommand eBookCommand);
}
