/*
 * Describes the salebook table with column-name constants and a static builder for its CREATE
 * TABLE statement. Several names, such as cover_url, cover_local, cover_name, decription,
 * groupname, book_type and author, are the same strings TableTextBook uses.
 */
package com.galvovex.dps.db.cf.tables;

import android.util.Log;

public class TableSaleBook {
	public static final String TABLE_NAME = "salebook";
	public static final String SALEBOOK_ID = "salebook_id";
	public static final String SALEBOOK_NAME = "salebook_name";
	public static final String SALEBOOK_COVER_URL = "cover_url";
	public static final String SALEBOOK_COVER_LOCAL = "cover_local";
	public static final String SALEBOOK_COVER_NAME = "cover_name";
	/**
	 * Maps to the column "decription", so raw SQL must use that exact string.
	 */
	public static final String SALEBOOK_DESCRIPTION = "decription";
	public static final String SALEBOOK_GROUP = "groupname";
	public static final String SALEBOOK_BOOKTYPE = "book_type";
	public static final String SALEBOOK_AUTHOR = "author";
	public static final String SALEBOOK_PRICE = "price";

    public static final String SALEBOOK_MODULE_ID = "moduleId";

	public static final String SALEBOOK_SUBMODULE_ID= "subModuleId";

	public static final String SALEBOOK_ORDER= "orderNo";

	public static final String SALEBOOK_RESOURCEFORM= "resourceForm";
	public static String getCreateTableSQLString() {
		Log.i("","create salebook");
		// salebook_id is a VARCHAR(50) key that is not generated. book_type is the only INTEGER
		// column, while price, orderNo, moduleId and subModuleId are text, so ORDER BY orderNo
		// puts "10" before "9".
		return "CREATE TABLE "
				+ TABLE_NAME
				+ " (" + SALEBOOK_ID + " VARCHAR(50) PRIMARY KEY,"
				+ SALEBOOK_NAME + " NVARCHAR(50)," + SALEBOOK_COVER_URL + " VARCHAR(500)," + SALEBOOK_COVER_LOCAL+ " VARCHAR(500),"
				+ SALEBOOK_COVER_NAME + " NVARCHAR(50)," + SALEBOOK_DESCRIPTION + " VARCHAR(500),"
				+ SALEBOOK_GROUP + " VARCHAR(50)," + SALEBOOK_BOOKTYPE + " INTEGER," + SALEBOOK_AUTHOR + " VARCHAR(100)," 
				+ SALEBOOK_PRICE + " VARCHAR(10),"
				+ SALEBOOK_MODULE_ID + " VARCHAR(50),"
				+ SALEBOOK_SUBMODULE_ID + " VARCHAR(50),"
				+ SALEBOOK_ORDER + " VARCHAR(10),"
				+ SALEBOOK_RESOURCEFORM + " VARCHAR(20)" + ");";
	}
	public String getTableName() {
		return TABLE_NAME;
	}

}
