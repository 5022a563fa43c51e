/*
 * Converts QTypeTitle objects to and from rows of the qst_titles table and creates that table.
 * build reads one cursor row by fixed column positions, deconstruct gives the values to write, and
 * buildDbs runs the CREATE TABLE on the database returned by OpenDbHelper.getDatabase().
 */
package com.galvovex.mobile.study.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvovex.mobile.study.data.db.OpenDbHelper;

public class QTypeTitleDatabaseBuilder extends DatabaseBuilder<QTypeTitle> {

	public final static String TABLE_NAME = "qst_titles";
	public final String TITLE_ID = "title_id";
	public final String TITLE_NAME = "title_name";
	public final String PAPER_ID = "paper_id";
	public final String ORDER_ID = "orderid";

	/**
	 * These positions follow the column order of the CREATE TABLE in buildDbs. build is therefore
	 * correct only for a cursor whose first four columns come in that order, as a select of all
	 * columns of this table gives.
	 */
	public final int COLUMN_INDEX_TITLE_ID = 0;
	public final int COLUMN_INDEX_TITLE_NAME = 1;
	public final int COLUMN_INDEX_PAPER_ID = 2;
	public final int COLUMN_INDEX_ORDER_ID = 3;

	@Override
	public QTypeTitle build(Cursor c) { // 将cursor转化为对应的实体
		QTypeTitle qttitle = new QTypeTitle();
		qttitle.setTitleId(c.getInt(COLUMN_INDEX_TITLE_ID));
		qttitle.setTitleName(c.getString(COLUMN_INDEX_TITLE_NAME));
		qttitle.setPaperId(c.getInt(COLUMN_INDEX_PAPER_ID));
		qttitle.setOrderId(c.getInt(COLUMN_INDEX_ORDER_ID));
		return qttitle;
	}

	@Override
	public ContentValues deconstruct(QTypeTitle qttitle) { // 将实体转化为contentValues
		ContentValues contentValues = new ContentValues();
		// title_id is left out. On insert SQLite assigns it through the autoincrement primary key,
		// and an update with these values keeps the row's id.
		contentValues.put(TITLE_NAME, qttitle.getTitleName());
		contentValues.put(PAPER_ID, qttitle.getPaperId());
		contentValues.put(ORDER_ID, qttitle.getOrderId());
		return contentValues;
	}

	@Override
	public void buildDbs() { // 创建表
		Log.i("mobile study", "数据库初始化，build db " + TABLE_NAME + " ");
		SQLiteDatabase db = OpenDbHelper.getDatabase();
		// IF NOT EXISTS leaves an existing table and its rows untouched, so calling this again is
		// harmless.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ " ("
				+ TITLE_ID
				+ " integer primary key autoincrement,"
				+ TITLE_NAME
				+ " text,"
				+ PAPER_ID
				+ " integer,"
				+ ORDER_ID
				+ " integer" + ");");
	}
}
