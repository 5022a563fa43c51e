package com.galvovex.dps.base.shelf.tool.impl;

import java.util.ArrayList;

/**
 * 被选中的书籍列表改变
 */
public interface IOnBooksSelectedChangedListener {

	/**
	 * 当移动分组，删除书籍，选择全部时做回调 选择的书籍
	 * 
	 * @param selectedBooksUuid
	 */
	public void selectedBooksChanged(ArrayList<String> selectedBooksUuid);
}
