/*
 * Callback moving books, identified by UUID strings, into a named group.
 */
package com.galvovex.dps.base.shelf.tool.impl;

/**
 * 所选中的书籍移动到某一个分组 Moved
 * 
 */
public interface IBookMovedListener {

	public void moveToGroup(String groupName, String[] uuidArr);
}
