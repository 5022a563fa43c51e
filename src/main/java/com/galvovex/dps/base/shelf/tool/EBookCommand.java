package com.galvovex.dps.base.shelf.tool;

/**
 * Commands passed to IBookShelfEditCallBack.doCommand, one per shelf action.
 */
public enum EBookCommand {

	EDIT_BOOKS, // 浏览
	COMPLETE_EDIT_BOOKS, // 完成
	DELETE_BOOKS, // 删除

	IMPORT_TEXTBOOK, // 导入
	ALL_SELECTED, // 全选
	CANCEL_ALL_SELECTED, // 撤消
	MOVE_TO_BOOKGROUP, // 分组
	UPDATE_TEXTBOOK, // 更新
	SWITCH_SHELF_MODE, // 切换摸式（浏览/点读）
	FUNCTION_LIST_BTN,//漫游
	SEARCH_BTN,//搜索
	SHELF_LOCAL,//本地
	SHELF_CLOUD,//云
	SEARCH_SHOW,//开启
	LIST_MODE,
	SORT_SHELF,//分组
	SEARCH_LIST_BACK,
	CLOUD_SHELF_ALLORUNDOWNLOD, //云书架下载全部或取消下载
}
