/*
 * Opens the named database with the caller's factory and version, and on first creation makes the
 * note table: an autoincrement _id key and one text content column.
 */
package com.galvovex.dps.view.plugins.wordsInput.dataSource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens NoteSQL's database and creates its note table on first use.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + DataBaseInfo.NOTE_TABLE + " (_id integer primary key autoincrement, "
				+ DataBaseInfo.N_CONTENT + " text)");
	}

	/**
	 * Empty, so raising the version neither alters nor drops the table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
