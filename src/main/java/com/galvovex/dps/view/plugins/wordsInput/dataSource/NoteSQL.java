/*
 * Static helpers that each build a fresh DataBaseHelper on notebook.db at version 1 and run one
 * statement. Every call replaces the shared static helper and db. insert and update close their
 * connection at once, while selectNormal leaves it open so the returned cursor stays usable until
 * closeDB.
 */
package com.galvovex.dps.view.plugins.wordsInput.dataSource;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

/**
 * <p>Description: 调用数据服务Helper</p>
 */
public class NoteSQL {
	public static SQLiteDatabase db;
	public static Context context;
	public static DataBaseHelper helper;
	public static void insert(Context context, String mcontent) {
		helper = new DataBaseHelper(context, DataBaseInfo.DB_NAME,
				null, 1);
		db = helper.getWritableDatabase();
		String sql = "insert into note_items("+DataBaseInfo.N_CONTENT+")values(?);";
		db.execSQL(sql, new Object[] { mcontent });
		db.close();
	}

	public static void update(Context context, String mcontent, int _id) {
		helper = new DataBaseHelper(context, DataBaseInfo.DB_NAME,
				null, 1);
		db = helper.getWritableDatabase();
		String sql ="UPDATE "+DataBaseInfo.NOTE_TABLE+" SET "+DataBaseInfo.N_CONTENT+" =?"
		+" WHERE _id = "+_id;
		db.execSQL(sql, new Object[] { mcontent });
		db.close();
		// The toast comes from here, so update has to be called on a thread with a Looper, such as
		// the UI thread.
		Toast.makeText(context, "修改歌词成功！",Toast.LENGTH_LONG).show();
	}
	public static Cursor selectNormal(Context context) {
		helper = new DataBaseHelper(context, DataBaseInfo.DB_NAME,
				null, 1);
		db = helper.getReadableDatabase();
		return db.rawQuery(
				"select _id, "+DataBaseInfo.N_CONTENT+" from "+DataBaseInfo.NOTE_TABLE, null);
	}
	public static void closeDB(Context context) {
		NoteSQL.context = context;
		// Closes whichever connection was opened last and needs db to be non-null.
		db.close();
	}
}
