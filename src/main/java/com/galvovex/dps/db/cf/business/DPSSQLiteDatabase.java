/*
 * Runs database work for its subclasses through one open helper held in a static field, so every
 * instance shares the same underlying database. The constructor builds the helper only when none
 * exists yet, which means the first context passed is the one it keeps. close() closes that shared
 * helper for every instance, not just the caller's. clearAllTableData empties a fixed list of
 * tables one statement at a time.
 */
package com.galvovex.dps.db.cf.business;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.dps.db.cf.DPSSQLiteOpenHelper;

/**
 * 
 * SQLite数据库操作类基类
 * 
 */
public class DPSSQLiteDatabase {
	public static final String TAG = "DPSSQLiteDatabase";

	/**
	 * Shared by all instances and subclasses; it stays set after close(), so later calls reopen
	 * through the same helper.
	 */
	public static DPSSQLiteOpenHelper sqLiteOpenHelper = null;

	/**
	 * 构造函数
	 */
	public DPSSQLiteDatabase(Context context) {
		if (sqLiteOpenHelper == null) {
			sqLiteOpenHelper = new DPSSQLiteOpenHelper(context);
		}
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		return sqLiteOpenHelper.getReadableDatabase();
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		return sqLiteOpenHelper.getWritableDatabase();
	}

	public void close() {
		if (sqLiteOpenHelper != null) {
			sqLiteOpenHelper.close();
		}
	}
	
	/**
	 * 清空所有表中数据。
	 */
	public void clearAllTableData(){
		// Each delete runs as its own statement with no transaction and no catch, so an exception
		// stops the sequence and propagates to the caller, and tables deleted earlier stay empty.
		String sql = "delete from educationrecord";
		getWritableDatabase().execSQL(sql);

		sql = "delete from t_glossary";
		getWritableDatabase().execSQL(sql);

		sql = "delete from note";
		getWritableDatabase().execSQL(sql);

		sql = "delete from note_widget";
		getWritableDatabase().execSQL(sql);

		sql = "delete from annotation";
		getWritableDatabase().execSQL(sql);

		sql = "delete from quiz";
		getWritableDatabase().execSQL(sql);

		sql = "delete from question";
		getWritableDatabase().execSQL(sql);

		sql = "delete from textbook";
		getWritableDatabase().execSQL(sql);

		sql = "delete from test_record";
		getWritableDatabase().execSQL(sql);

		sql = "delete from iclass_personcert";
		getWritableDatabase().execSQL(sql);

		sql = "delete from iclass_cpuser";
		getWritableDatabase().execSQL(sql);

		sql = "delete from iclass_batchcert";
		getWritableDatabase().execSQL(sql);

		sql = "delete from dps_group";
		getWritableDatabase().execSQL(sql);

		sql = "delete from dps_activate_info";
		getWritableDatabase().execSQL(sql);

		sql = "delete from note_record";
		getWritableDatabase().execSQL(sql);

		sql = "delete from epubbook_settings";
		getWritableDatabase().execSQL(sql);
		
		sql = "delete from app_msg";
		getWritableDatabase().execSQL(sql);
	}

}
