/*
 * Describes the search_history table, which stores history strings with a history_type and a
 * create_time, all as text under a generated record_id.
 */
package com.galvovex.dps.db.cf.tables;

import android.util.Log;

public class TableSearchHistory {
	public static final String TABLE_NAME = "search_history";
	
	public static final String RECORD_ID = "record_id";
	public static final String HISTORY_TYPE = "history_type";
	public static final String HISTORY = "history";
	public static final String CREATETIME = "create_time";
	
    public static String getCreateTableSQLString() {
    	Log.i("","create navtab");
        return "CREATE TABLE "
                + TABLE_NAME
                + " ("+ RECORD_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "+ HISTORY_TYPE + " VARCHAR(10)," + HISTORY + " VARCHAR(100)," 
        		+ CREATETIME + " VARCHAR(50)" + ");";
    }
    
	public String getTableName() {
		return TABLE_NAME;
	}
}
