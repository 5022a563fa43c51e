/*
 * Saves, lists, looks up and deletes CPUser rows. Every method follows one pattern: build a
 * DBUtils helper, bind it to CPUser.class, run one data-DAO call, and close the helper in finally.
 * SQLException is logged and becomes false for save and delete, and null for lookups. Lookups
 * either filter on the "usertype" or "cpuser_id" column or take the whole table, and the
 * single-row methods return the first match, ignoring any further duplicates. getAllCPUser and
 * getALLCPUsers run the same query.
 */
package com.galvovex.dps.db.cloudplatforms.dao;

import android.content.Context;

import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.learningcenter.utils.DBUtils;
import com.galvovex.dps.utils.LogTag;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 云平台用户表
 */
public class CPUserDao {

	/**
	 * Built eagerly at class load and shared through getInstance.
	 */
	private static CPUserDao INSTANCE = new CPUserDao();

	private String TAG = "CPUserDao";

	public static CPUserDao getInstance() {
		return INSTANCE;
	}

	/**
	 * 保存云平台用户
	 * 
	 * @param user
	 * @param context
	 * @return 是否保存成功
	 */
	public boolean saveCPUser(CPUser user, Context context) {

		DBUtils<CPUser> dbUtils = new DBUtils<CPUser>(context);
		dbUtils.setmClassName(CPUser.class);
		try {
			// Returns true only when this call does not throw; the finally block closes the helper
			// afterwards.
			dbUtils.getDataDao().createOrUpdate(user);
			return true;
		} catch (SQLException e) {
			LogTag.i(TAG + "云平台用户表失败", e.getMessage());
			return false;
		} finally {
			dbUtils.close();
		}
	}

	/**
	 * 从数据库中获取所有云平台用户
	 * 
	 * @param context
	 * @return 全部用户，查询失败时为null
	 */
	public List<CPUser> getAllCPUser(Context context) {

		DBUtils<CPUser> dbUtils = new DBUtils<CPUser>(context);
		// This placeholder is replaced by the query result; on failure null is returned instead.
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
		return list;

	}

	/**
	 * 从数据库中获取当前用户类型的用户
	 * @param context
	 * @param userType
	 * @return 对应类型的用户，没有记录或查询失败时为null
	 */
	public List<CPUser> getAllUsersByUserType(Context context, String userType) {

		DBUtils<CPUser> dbUtils = new DBUtils<CPUser>(context);
		List<CPUser> list = new ArrayList<CPUser>();
		dbUtils.setmClassName(CPUser.class);
		try {
			// Filters on the "usertype" column, with the argument passed through unchanged.
			list = dbUtils.getDataDao().queryForEq("usertype", userType);
		} catch (SQLException e) {
			LogTag.i(TAG + "云平台用户表失败", e.getMessage());
			return null;
		} finally {
			dbUtils.close();
		}
		// Unlike getAllCPUser, an empty match is reported as null, so callers get null both when
		// no user has this type and when the query fails.
		if(list.isEmpty()){
			return null;
		}
		return list;

	}

	/**
	 * 获取用户表中的第一条记录
	 * 
	 * @param context
	 * @return 用户，没有记录或查询失败时为null
	 */
	public CPUser getCPUser(Context context) {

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
		// First row wins: with two stored users, the one queryForAll lists first is returned.
		if(list.isEmpty()){
			return null;
		}else{
			return list.get(0);
		}

	}

	/**
	 * 从数据库中获取所有云平台用户
	 * 
	 * @param context
	 * @return 全部用户，查询失败时为null
	 */
	public List<CPUser> getALLCPUsers(Context context) {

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

		return list;

	}

	/**
	 * 删除云平台用户表中的所有用户
	 * 
	 * @param context
	 * @return 是否删除成功
	 */
	public boolean deleteCPUser(Context context) {
		DBUtils<CPUser> dbUtils = new DBUtils<CPUser>(context);
		dbUtils.setmClassName(CPUser.class);
		try {
			// getALLCPUsers opens and closes its own helper before this delete runs on the second
			// one; the rows read by that query are what is passed to delete.
			dbUtils.getDataDao().delete(this.getALLCPUsers(context));
		} catch (SQLException e) {
			LogTag.i(TAG + "云平台用户表失败", e.getMessage());
			return false;
		} finally {
			dbUtils.close();
		}

		return true;
	}

	/**
	 * 读取对应用户类型的第一个用户
	 * 
	 * @param context
	 * @param usertype
	 * @return 用户，没有记录或查询失败时为null
	 */
	public CPUser getCPUserByUserType(Context context, String usertype) {

		DBUtils<CPUser> dbUtils = new DBUtils<CPUser>(context);
		List<CPUser> list = new ArrayList<CPUser>();
		dbUtils.setmClassName(CPUser.class);
		try {
			list = dbUtils.getDataDao().queryForEq("usertype", usertype);
		} catch (SQLException e) {
			LogTag.i(TAG + "云平台用户表失败", e.getMessage());
			return null;
		} finally {
			dbUtils.close();
		}
		// An empty match and a failed query both give null, so null does not tell the two apart.
		if(list.isEmpty()){
			return null;
		}else{
			return list.get(0);
		}

	}

	/**
	 * 根据cpuser_id取数据
	 * @param context
	 * @param userID
	 * @return 用户，没有记录或查询失败时为null
	 */
	public CPUser getCPUserByUserID(Context context, String userID) {

		DBUtils<CPUser> dbUtils = new DBUtils<CPUser>(context);
		List<CPUser> list = new ArrayList<CPUser>();
		dbUtils.setmClassName(CPUser.class);
		try {
			// Looks up by the "cpuser_id" column; if several rows match, only the first is
			// returned below.
			list = dbUtils.getDataDao().queryForEq("cpuser_id", userID);
		} catch (SQLException e) {
			LogTag.i(TAG + "云平台用户表失败", e.getMessage());
			return null;
		} finally {
			dbUtils.close();
		}
		if(list.isEmpty()){
			return null;
		}else{
			return list.get(0);
		}
	}

}
