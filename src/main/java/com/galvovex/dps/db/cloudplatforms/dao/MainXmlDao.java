/*
 * Saves MainXML rows and reads the first CPUser row. Each method uses its own DBUtils helper,
 * which is closed in finally. Failures are logged under this class's tag and become false or null.
 */
package com.galvovex.dps.db.cloudplatforms.dao;

import android.content.Context;

import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.entity.MainXML;
import com.galvovex.dps.db.learningcenter.utils.DBUtils;
import com.galvovex.dps.utils.LogTag;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * MainXML 数据访问
 */
public class MainXmlDao {

	/**
	 * Built eagerly at class load and shared through getInstance.
	 */
	private static MainXmlDao INSTANCE = new MainXmlDao();

	private String TAG = "MainXmlDao";

	public static MainXmlDao getInstance() {
		return INSTANCE;
	}

	/**
	 * 保存MainXML
	 * 
	 * @param mainXml
	 * @param context
	 * @return 是否保存成功
	 */
	public boolean saveMainXml(MainXML mainXml, Context context) {

		DBUtils<MainXML> dbUtils = new DBUtils<MainXML>(context);
		dbUtils.setmClassName(MainXML.class);
		try {
			dbUtils.getDataDao().createOrUpdate(mainXml);
			return true;
		} catch (SQLException e) {
			LogTag.i(TAG + "云平台用户表失败", e.getMessage());
			return false;
		} finally {
			dbUtils.close();
		}
	}

	/**
	 * 获取云平台用户表中的第一条记录
	 * 
	 * @param context
	 * @return 用户，没有记录或查询失败时为null
	 */
	public CPUser getCPUser(Context context) {

		// This helper is bound to CPUser.class rather than MainXML.class, so the query below reads
		// CPUser rows.
		DBUtils<CPUser> dbUtils = new DBUtils<CPUser>(context);
		List<CPUser> list = new ArrayList<CPUser>();
		dbUtils.setmClassName(CPUser.class);
		try {
			list = dbUtils.getDataDao().queryForAll();
		} catch (SQLException e) {
			LogTag.i(TAG + "云平台用户表失败", e.getMessage());
			return null;
		} finally {
			dbUtils.close();
		}

		// Null covers both an empty table and, through the catch above, a failed query.
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);

	}

}
