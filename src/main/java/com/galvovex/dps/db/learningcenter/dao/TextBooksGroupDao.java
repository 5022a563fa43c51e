/*
 * Stores text-book groups through ORMLite. Each method on the eagerly built singleton creates a
 * fresh DBUtils helper, sets it to the TextBooksGroup class, makes one DAO or table call, and
 * closes the helper in finally. SQLExceptions are logged, not thrown, and come back as false, null
 * or an empty list.
 */
package com.galvovex.dps.db.learningcenter.dao;

import android.content.Context;

import com.galvovex.dps.db.learningcenter.entity.TextBooksGroup;
import com.galvovex.dps.db.learningcenter.utils.DBUtils;
import com.galvovex.dps.utils.LogTag;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TextBooksGroupDao {
	
	private String TAG = TextBooksGroupDao.class.getSimpleName();
	/**
	 * Created once when the class loads. No method changes instance state, so all callers share
	 * this one object.
	 */
	private static TextBooksGroupDao INSTANCE = new TextBooksGroupDao(); 
	public static TextBooksGroupDao getInstance()
	{
		return INSTANCE;
	}
	
	// 保存教材分组信息到数据库中
	public boolean saveTextBooksGroup(TextBooksGroup textBooksGroup, Context context)
	{
		boolean result = true;
		DBUtils<TextBooksGroup> dbUtil = new DBUtils<TextBooksGroup>(context);
		dbUtil.setmClassName(TextBooksGroup.class);
		try {
			// createOrUpdate inserts the group when its id is new and otherwise overwrites the
			// stored row, so saving the same group twice leaves one row.
			dbUtil.getDataDao().createOrUpdate(textBooksGroup);
		} catch (SQLException e) {
			LogTag.i(TAG + "创建教材分组失败", e.getMessage());
			result = false;
		} finally {
			// Closing in finally releases the helper whether or not the write succeeded; result
			// turns false only on the SQLException path.
			dbUtil.close();
		}
		return result;
	}
	// 通过groupID查找对应的TextBooksGroup
	public TextBooksGroup getGroupById(String id, Context context)
	{
		List<TextBooksGroup> textBooksGroups = new ArrayList<TextBooksGroup>();
		DBUtils<TextBooksGroup> dbUtil = new DBUtils<TextBooksGroup>(context);
		dbUtil.setmClassName(TextBooksGroup.class);
		TextBooksGroup textBooksGroup = null;
		try {
			// Matches on the group_id column. With no match the list is empty and null is
			// returned; with several matches only the first is kept. A SQLException also yields
			// null.
			textBooksGroups = dbUtil.getDataDao().queryForEq("group_id", id);
			if (textBooksGroups.size() > 0) {
				textBooksGroup = textBooksGroups.get(0);
			}
		} catch (SQLException e) {
			LogTag.i(TAG, "获取教材分组信息失败");
		} finally {
			dbUtil.close();
			// Clearing the query list after taking element 0 does not affect the group already
			// held for return.
			textBooksGroups.clear();
		}
		return textBooksGroup;
	}
	// 获得所有教材分组信息
	public List<TextBooksGroup> getALLGroup(Context context)
	{
		List<TextBooksGroup> textBooksGroups = new ArrayList<TextBooksGroup>();
		DBUtils<TextBooksGroup> dbUtil = new DBUtils<TextBooksGroup>(context);
		dbUtil.setmClassName(TextBooksGroup.class);
		try {
			// On SQLException the list stays the empty ArrayList made above, so callers get an
			// empty list for both no rows and failure, never null.
			textBooksGroups = dbUtil.getDataDao().queryForAll();
		} catch (SQLException e) {
			LogTag.i(TAG, "获取教材分组信息失败");
		} finally {
			dbUtil.close();
		}
		return textBooksGroups;
	}
	
	// 更新教材分组信息
	public boolean updateGroup(Context context,  List<TextBooksGroup> groupList)
	{
		boolean result = true;
		DBUtils<TextBooksGroup> dbUtil = new DBUtils<TextBooksGroup>(context);
		dbUtil.setmClassName(TextBooksGroup.class);
		int size = groupList.size();
		try {
			// Updates run one at a time with no transaction here. The first SQLException stops the
			// loop, rows updated before it stay changed, and false is returned.
			for (int i = 0; i < size; i++) {
				dbUtil.getDataDao().update(groupList.get(i));
			}
		} catch (SQLException e) {
			LogTag.i(TAG, "更新教材分组信息失败");
			result = false;
		} finally {
			dbUtil.close();
		}
		return result;
	}
	// 删除指定教材分组
	public boolean deleteGroup(Context context, List<TextBooksGroup> groupList)
	{
		boolean result = true;
		DBUtils<TextBooksGroup> dbUtil = new DBUtils<TextBooksGroup>(context);
		dbUtil.setmClassName(TextBooksGroup.class);
		try {
			// ORMLite's collection delete removes the rows matching each entity's id in the list.
			dbUtil.getDataDao().delete(groupList);
		} catch (SQLException e) {
			LogTag.i(TAG, "更新教材分组信息失败");
			result = false;
		} finally {
			dbUtil.close();
		}
		return result;
	}
	
	// 确保教材分组表存在
	public boolean deleteGroups(Context context)
	{
		boolean result = true;
		DBUtils<TextBooksGroup> dbUtil = new DBUtils<TextBooksGroup>(context);
		dbUtil.setmClassName(TextBooksGroup.class);
		try {
			// Creates the group table only when it is missing and leaves existing rows untouched;
			// false means a SQLException was caught.
			TableUtils.createTableIfNotExists
			(dbUtil.getConnectionSource(), TextBooksGroup.class); 
		} catch (SQLException e) {
			LogTag.i(TAG, "更新教材分组信息失败");
			result = false;
		} finally {
			dbUtil.close();
		}
		return result;
	}
}
