/*
 * Saves, reads and deletes Module rows in the module table. insertOrUpdate looks up the id through
 * getModuleById and either inserts or updates a row with the same nine columns. getModuleByCursor
 * maps one cursor row to a Module for both the single-row and the list reads. The write methods
 * are synchronized on the instance, so the lookup and write in insertOrUpdate do not interleave
 * with other synchronized calls on the same object.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.cf.entity.Module;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

public class ModuleSQLiteDatabase extends DPSSQLiteDatabase {

	public ModuleSQLiteDatabase(Context context) {
		super(context);
	}

	/**
	 * 添加或更新内容
	 * 
	 * @param module
	 * @return
	 */
	public synchronized boolean insertOrUpdate(Module module) {
		boolean flag = true;

		ContentValues values = new ContentValues();
		values.put("id", module.getId());
		values.put("moduleName", module.getModuleName());
		values.put("columnCode", module.getColumnCode());
		values.put("moduleDesc", module.getModuleDesc());
		values.put("moduleStyle", module.getModuleStyle());
		values.put("isShowModuleName", module.getIsShowModuleName());
		values.put("isSingleKeyword", module.getIsSingleKeyword());
		values.put("ison", module.getIson());
		values.put("orderno", module.getOrderNo());

		// A null result means no row with this id, or a failed lookup; either case leads to an
		// insert.
		Module selectM = getModuleById(module.getId());

		if (selectM == null) {
			try {
				LogTag.i("DPSSQLiteDatabase", "module" + "插入数据成功!");
				long v = getWritableDatabase().insert("module",
						null, values);
				// insert returns the new row id, or -1 on failure. The check v <= 0 counts both -1
				// and 0 as failure.
				if (v <= 0) {
					flag = false;
				}
			} catch (Exception e) {
				LogTag.i("DPSSQLiteDatabase", "module" + "插入数据失败！");
				flag = false;
			}
		} else {
			// Here v is the number of rows changed, so 0 gives false. This call is outside any
			// try, so its exceptions reach the caller.
			long v = getWritableDatabase().update("module", values,
					"id=?", new String[] { module.getId() });
			if (v <= 0) {
				flag = false;
			}
		}

		return flag;
	}

	/**
	 * 删除记录
	 * 
	 * @param id
	 * @return
	 */
	public synchronized boolean deleteModule(String id) {
		boolean flag = true;

		String SQLString = "DELETE FROM module WHERE "
				+ "id=?";
		try {
			getWritableDatabase().execSQL(SQLString, new Object[] { id });
			LogTag.i("DPSSQLiteDatabase", "module" + "删除记录成功！");
		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "module" + "删除记录失败！");
			flag = false;
		}
		return flag;
	}

	/**
	 * 根据id获取module
	 * 
	 * @param id
	 * @return
	 */
	public Module getModuleById(String id) {
		Module module = null;

		String sql = "SELECT * FROM module WHERE "
				+ "id=?";
		try {
			Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { id });
			// Every matching row is mapped, but only the first is returned. With no match, module
			// stays null.
			if (cursor != null && cursor.moveToFirst()) {
				List<Module> list = new ArrayList<Module>();
				do {
					list.add(getModuleByCursor(cursor));
				} while (cursor.moveToNext());
				cursor.close();
				
				module = list.get(0);
			} else {
				cursor.close();
			}
		} catch (Exception e) {

		}

		return module;
	}

	/**
	 * 封装一个module实体
	 * 
	 * @param cursor
	 * @return
	 */
	private Module getModuleByCursor(Cursor cursor) {
		Module module = new Module();
		module.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
		module.setModuleName(cursor.getString(cursor.getColumnIndexOrThrow("moduleName")));
		module.setColumnCode(cursor.getString(cursor.getColumnIndexOrThrow("columnCode")));
		module.setModuleDesc(cursor.getString(cursor.getColumnIndexOrThrow("moduleDesc")));
		module.setModuleStyle(cursor.getString(cursor.getColumnIndexOrThrow("moduleStyle")));
		module.setIsShowModuleName(cursor.getString(cursor.getColumnIndexOrThrow("isShowModuleName")));
		module.setIsSingleKeyword(cursor.getString(cursor.getColumnIndexOrThrow("isSingleKeyword")));
		module.setIson(cursor.getString(cursor.getColumnIndexOrThrow("ison")));
		module.setOrderNo(cursor.getString(cursor.getColumnIndexOrThrow("orderno")));
		
		return module;
	}

	public List<Module> getModules() {
		Cursor cursor = null;
		List<Module> mList = new ArrayList<Module>();
		try {
			// Returns all rows sorted by orderno ascending, or an empty list if the table is empty
			// or the query fails.
			cursor = getReadableDatabase().query("module", null,
					null, null, null, null, "orderno ASC");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Module module = getModuleByCursor(cursor);
					mList.add(module);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "获取集合失败！");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mList;
	}
	
	public synchronized void clearTableData() {
		String sql = "delete from module";
		// Not wrapped in try, so a database error reaches the caller.
		getWritableDatabase().execSQL(sql);
	}

}
