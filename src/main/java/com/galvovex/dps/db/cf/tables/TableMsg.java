/*
 * Describes the app_msg table, with msgtitle, msgtype, msgpid, msgread, msgcontent and msgtime
 * columns all declared as VARCHAR.
 */
package com.galvovex.dps.db.cf.tables;

import android.util.Log;

public class TableMsg {
	public static final String TABLE_NAME = "app_msg";
	
	public static final String ID = "id";
	public static final String MSG_TITLE = "msgtitle";
	public static final String MSG_TYPE = "msgtype";
	public static final String MSG_PID = "msgpid";
	public static final String MSG_READ = "msgread";
	public static final String MSG_CONTENT = "msgcontent";
	public static final String MSG_TIME = "msgtime";
	
    public static String getCreateTableSQLString() {
    	Log.i("","create banner");
        // Here the autoincrement key is the id column itself, unlike banner or navtab, where id is
        // plain text beside a separate key; msgread is VARCHAR(5), so its flag is kept as text.
        return "CREATE TABLE "
                + TABLE_NAME
                + " ("+ ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "+ 
        		MSG_TITLE + " VARCHAR(500)," + MSG_TYPE + " VARCHAR(5), " + MSG_PID + " VARCHAR(15), "+ 
        		MSG_READ + " VARCHAR(5), "+ MSG_CONTENT +" VARCHAR(500), "+ MSG_TIME + " VARCHAR(20)" + ");";
    }
	public String getTableName() {
		return TABLE_NAME;
	}
}
