/*
 * Keeps the bottom navigation tab records in the navtab table. insertOrUpdate uses columnCode as
 * the lookup key through getNavTabByType, inserts when nothing matches, and otherwise updates
 * every row with that code. All columns, including id, are written on both paths. Reads go through
 * getNavTabByCursor, which maps each column as a string; getNavTabs returns the tabs in orderno
 * order for display.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.cf.entity.NavTab;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏信息处理类</br>
 */
public class NavTabSQLiteDatabase extends DPSSQLiteDatabase {

	public NavTabSQLiteDatabase(Context context) {
		super(context);
	}

	/**
	 * 插入/更新Nav栏目记录到表中 </br>
	 * 
	 * @param navTab
	 *            需要保存的Nav栏目信息
	 * @return 记录保存成功与否，true表示保存成功，false表示保存失败
	 */
	public boolean insertOrUpdate(NavTab navTab) {

		// result becomes false only on a non-positive insert id, a caught insert exception, or an
		// update that touches no rows.
		boolean result = true;
		ContentValues values = new ContentValues();
		values.put("id", navTab.getId());
		values.put("columnName", navTab.getColumnName());
		values.put("columnCode", navTab.getColumnCode());
		values.put("columnDesc", navTab.getColumnDesc());
		values.put("icon", navTab.getIcon());
		values.put("iconClick", navTab.getIconClick());
		values.put("localIcon", navTab.getLocalIcon());
		values.put("localIconClick", navTab.getLocalIconClick());
		values.put("ison", navTab.getIson());
		values.put("orderno", navTab.getOrderno());
		values.put("createtime", navTab.getCreatetime());

		// 判断是否存在该栏目
		NavTab tabNav = getNavTabByType(navTab.getColumnCode());
		if (tabNav == null) {

			// 插入新的记录
			try {
				LogTag.i("DPSSQLiteDatabase", "navtab插入数据成功!");

				// The explicit id is part of values. If the insert fails, for example on a key
				// conflict, SQLite returns -1, which is reported as false.
				long ne = getWritableDatabase().insert("navtab", null, values);

				if (ne <= 0) {
					result = false;
				}

			} catch (Exception e) {
				LogTag.i("DPSSQLiteDatabase", "navtab插入数据失败！");
				result = false;
			}

		} else {
			// This update sits outside any try, so a database exception reaches the caller. It
			// rewrites every row sharing the columnCode, including the id column.
			int count = getWritableDatabase().update("navtab", values,
					"columnCode=?", new String[]{String.valueOf(navTab.getColumnCode())});
			if (count <= 0) {

				result = false;
			}

		}

		return result;

	}

	/**
	 * 删除id标识的Nav记录</br>
	 * 
	 * @param id
	 *            需要删除记录的id</br>
	 * @return 记录删除成功与否，true表示删除成功，false表示删除失败</br>
	 */
	public boolean deleteNavTab(String id) {
		boolean result = true;
		String SQLString = "DELETE FROM navtab WHERE id=?";
		try {
			// The delete is counted as successful even when no row has that id; only an exception
			// makes it fail.
			getWritableDatabase().execSQL(SQLString, new Object[]{String.valueOf(id)});
			LogTag.i("DPSSQLiteDatabase", "navtab删除底部导航记录成功！");
		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "navtab删除底部导航记录失败！");
			result = false;
		}
		return result;
	}

	/**
	 * 获取表中id标识的对象
	 * @param id
	 * @return
	 */
	public NavTab getNavTabById(String id) {
		NavTab navTab = null;
		String sql = "SELECT * FROM navtab WHERE id=?";
		try {
			Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
			if (null != cursor && cursor.moveToFirst()) {
				List<NavTab> list = new ArrayList<NavTab>();
				do {
					NavTab next = getNavTabByCursor(cursor);
					list.add(next);
				} while (cursor.moveToNext());
				try {
					cursor.close();
					cursor = null;
					// If several rows match, the first row the cursor returns is kept and the rest
					// are discarded.
					navTab = list.get(0);
				} finally {
					if (null != cursor) {
						cursor.close();
					}
				}
			} else {
				cursor.close();
			}
		} catch (Exception e) {
		}
		return navTab;

	}

	/**
	 * Finds a tab by columnCode and returns the first matching row. It returns null when nothing
	 * matches or the query throws, because the exception is swallowed.
	 */
	public NavTab getNavTabByType(String columnCode) {
		NavTab navTab = null;
		String sql = "SELECT * FROM navtab WHERE columnCode=?";
		try {
			Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(columnCode)});
			if (null != cursor && cursor.moveToFirst()) {
				List<NavTab> list = new ArrayList<NavTab>();
				do {
					NavTab next = getNavTabByCursor(cursor);
					list.add(next);
				} while (cursor.moveToNext());
				try {
					cursor.close();
					cursor = null;
					navTab = list.get(0);
				} finally {
					if (null != cursor) {
						cursor.close();
					}
				}
			} else {
				cursor.close();
			}
		} catch (Exception e) {
		}
		return navTab;

	}
	/**
	 * 获取对象</br> 通过cursor获取具体对象
	 * 
	 * @param cursor
	 *            游标</br>
	 * @return Nav对象</br>
	 */
	private NavTab getNavTabByCursor(Cursor cursor) {
		// Every column, orderno and ison included, is read as a string; a missing column throws,
		// and callers catch that.
		NavTab navTab = new NavTab();
		navTab.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
		navTab.setColumnName(cursor.getString(cursor.getColumnIndexOrThrow("columnName")));
		navTab.setColumnCode(cursor.getString(cursor.getColumnIndexOrThrow("columnCode")));
		navTab.setColumnDesc(cursor.getString(cursor.getColumnIndexOrThrow("columnDesc")));
		navTab.setIson(cursor.getString(cursor.getColumnIndexOrThrow("ison")));
		navTab.setOrderno(cursor.getString(cursor.getColumnIndexOrThrow("orderno")));
		navTab.setIcon(cursor.getString(cursor.getColumnIndexOrThrow("icon")));
		navTab.setIconClick(cursor.getString(cursor.getColumnIndexOrThrow("iconClick")));
		navTab.setLocalIcon(cursor.getString(cursor.getColumnIndexOrThrow("localIcon")));
		navTab.setLocalIconClick(cursor.getString(cursor.getColumnIndexOrThrow("localIconClick")));
		navTab.setCreatetime(cursor.getString(cursor.getColumnIndexOrThrow("createtime")));
		return navTab;
	}

	/**
	 * 获取表中的导航栏数据集合</br>
	 * 
	 * @return Nav集合</br>
	 */
	public List<NavTab> getNavTabs() {
		Cursor cursor = null;
		List<NavTab> list = new ArrayList<NavTab>();

		try {
			// Sorted by orderno ascending so the list follows the configured tab order.
			cursor = getReadableDatabase().query("navtab", null, null, null, null, null, "orderno ASC");

			if (cursor != null && cursor.moveToFirst()) {

				do {
					NavTab navTab = getNavTabByCursor(cursor);
					list.add(navTab);
				} while (cursor.moveToNext());

			}

		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "获取集合失败！");

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Returns an empty list when no rows exist or the query fails; rows mapped before an
		// exception are kept.
		return list;
	}

	/**
	 * 删除表中所有数据
	 */
	public void clearTableData() {

		String sql = "delete from navtab";

		// The delete runs only if the writable database reports open, otherwise the call silently
		// does nothing.
		if (getWritableDatabase().isOpen()) {
			getWritableDatabase().execSQL(sql);
		}

	}

}
