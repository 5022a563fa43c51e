package com.galvovex.dps.base.shelf.tool.impl;

import java.util.ArrayList;

/**
 * Notified when groups are deleted, added, renamed or tapped.
 */
public interface IBookGroupChangedListener {

	/**
	 * 删除分组
	 * 
	 * @param groupName
	 */
	public void deleteGroup(ArrayList<String> groupName);

	/**
	 * 添加分组
	 * 
	 * @param groupName
	 */
	public void addGroup(String groupName);

	/**
	 * 更改分组名称
	 * 
	 * @param oldGroupName
	 * @param newGroupName
	 */
	public void renameGroup(String oldGroupName, String newGroupName);

	/**
	 * 点击某一个分组
	 * 
	 * @param groupName
	 */
	public void onClickGroupItem(String groupName);
}
