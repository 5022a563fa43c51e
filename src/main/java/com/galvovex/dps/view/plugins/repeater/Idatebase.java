/*
 * Contract for storing bookmark positions as strings: insert one, delete one, and read all.
 */
package com.galvovex.dps.view.plugins.repeater;

import java.util.List;

public interface Idatebase {

	/**
	 * 在数据库中插入新的数据
	 */
	public void insertMarkFromDB(String position);

	/**
	 * 从数据库中删除数据
	 */
	public void deleteMarkFromDB(String position);

	/**
	 * 从数据库中读取数据
	 */
	public List<String> getMarkListFromDB();
}
