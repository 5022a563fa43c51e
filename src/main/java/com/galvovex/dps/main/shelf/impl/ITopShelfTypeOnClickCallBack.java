package com.galvovex.dps.main.shelf.impl;

import com.galvovex.dps.base.shelf.tool.EBookCommand;

/**
 * 功    能:PopWindow上(本地/云端/推荐)的ListView的点击监听回调接口
 */
public interface ITopShelfTypeOnClickCallBack {

	/**
	 * 功能:PopWindow上的ListView的点击事件，分发事件 方法:doCommand <br>
	 * 
	 * @param eBookCommand
	 */
	void doCommand(EBookCommand eBookCommand);

}
