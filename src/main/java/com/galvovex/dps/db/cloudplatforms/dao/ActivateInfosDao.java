/*
 * Stores and reads ActivateInfos records through a DBUtils helper. Each method creates its own
 * helper, binds it to ActivateInfos.class and closes it in a finally block, so no database handle
 * is kept between calls. SQLException never escapes: it is logged and turned into false or null.
 * deleteMyActivateInfos first reads the full record list through getALLActivateInfos, then passes
 * that list to delete on a second helper, so it opens the database twice.
 */
package com.galvovex.dps.db.cloudplatforms.dao;

import android.content.Context;

import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.learningcenter.utils.DBUtils;
import com.galvovex.dps.utils.LogTag;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 实现激活信息的增加、查询和删除
 */
public class ActivateInfosDao {

	/**
	 * Created lazily on the first getInstance call; besides the log tag, the class holds no other
	 * state.
	 */
	private static ActivateInfosDao INSTANCE;
	private String TAG = "ActivateInfosDao";

	/**
	 * Returns the shared instance, creating it only while INSTANCE is still null.
	 */
	public static ActivateInfosDao getInstance() {
		if (INSTANCE == null)
			INSTANCE = new ActivateInfosDao();
		return INSTANCE;
	}

	/**
	 * 保存激活信息
	 * 
	 * @param activateInfos
	 * @param context
	 * @return 是否保存成功
	 */
	public boolean saveActivateInfos(ActivateInfos activateInfos, Context context) {

		DBUtils<ActivateInfos> dbUtils = new DBUtils<ActivateInfos>(context);
		dbUtils.setmClassName(ActivateInfos.class);
		// The finally block still closes the helper after the return true or return false below
		// has been chosen.
		try {
			dbUtils.getDataDao().createOrUpdate(activateInfos);
			return true;
		} catch (SQLException e) {
			LogTag.i(TAG + "创建用户表失败", e.getMessage());
			return false;
		} finally {
			dbUtils.close();
		}
	}

	/**
	 * 获取激活信息表中的第一条记录
	 * 
	 * @param context
	 * @return 激活信息，没有记录或查询失败时为null
	 */
	public ActivateInfos getMyActivateInfos(Context context) {

		// Stays null unless the query succeeds and finds at least one row.
		ActivateInfos infos = null;
		List<ActivateInfos> list = new ArrayList<ActivateInfos>();
		DBUtils<ActivateInfos> dbUtils = new DBUtils<ActivateInfos>(context);
		dbUtils.setmClassName(ActivateInfos.class);
		try {
			list = dbUtils.getDataDao().queryForAll();
			// Guards both a null result and an empty table, so callers get null instead of an
			// exception; with rows [a, b] the result is a.
			if (list != null && !list.isEmpty()) {
				infos = list.get(0);
			}
		} catch (SQLException e) {
			LogTag.i(TAG + "创建用户表失败", e.getMessage());
		} finally {
			dbUtils.close();
		}

		return infos;
	}

	/**
	 * 从数据库中获取所有激活信息
	 * 
	 * @param context
	 * @return 全部激活信息，查询失败时为null
	 */
	public List<ActivateInfos> getALLActivateInfos(Context context) {

		List<ActivateInfos> list = new ArrayList<ActivateInfos>();
		DBUtils<ActivateInfos> dbUtils = new DBUtils<ActivateInfos>(context);
		dbUtils.setmClassName(ActivateInfos.class);
		try {
			// The empty list built above is replaced by the query result; on failure the method
			// returns null instead, so callers must check for null as well as for an empty list.
			list = dbUtils.getDataDao().queryForAll();
		} catch (SQLException e) {
			LogTag.i(TAG + "创建用户表失败", e.getMessage());
			return null;
		} finally {
			dbUtils.close();
		}

		return list;
	}

	/**
	 * 删除所有激活信息
	 * 
	 * @param context
	 * @return 是否删除成功
	 */
	public boolean deleteMyActivateInfos(Context context) {
		DBUtils<ActivateInfos> dbUtils = new DBUtils<ActivateInfos>(context);
		dbUtils.setmClassName(ActivateInfos.class);
		try {
			// The list comes from a separate query with its own helper, which is opened and closed
			// before this delete runs.
			dbUtils.getDataDao().delete(this.getALLActivateInfos(context));
		} catch (SQLException e) {
			LogTag.i(TAG + "创建用户表失败", e.getMessage());
			return false;
		} finally {
			dbUtils.close();
		}

		return true;
	}
}
