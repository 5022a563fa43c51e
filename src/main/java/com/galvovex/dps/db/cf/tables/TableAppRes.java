/*
 * Describes the app_res table with column-name constants and a static builder for its CREATE TABLE
 * statement; the builder can run without an instance, while getTableName needs one.
 */
package com.galvovex.dps.db.cf.tables;

import android.util.Log;

public class TableAppRes {

	public static final String TABLE_NAME = "app_res";
	
	public static final String APPRES_ID = "appres_id";
	public static final String ID = "id";
	public static final String APPLICATION_NAME = "applicationName";
	public static final String APPLICATION_ICON = "applicationIcon";
	public static final String APPLICATION_TYPE = "applicationType";
	public static final String APPLICATION_ADDR = "applicationAddress";
	public static final String APPLICATION_DESC = "applicationDesc";
	public static final String CREATETIME = "createtime";
	
    public static String getCreateTableSQLString() {
    	Log.i("","create banner");
        // appres_id is the generated integer key and is separate from the id column, which is a
        // plain VARCHAR(50) with no uniqueness rule; every other column, createtime included, is
        // declared as text.
        return "CREATE TABLE "
                + TABLE_NAME
                + " ("+ APPRES_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "+ ID + " VARCHAR(50),"+ APPLICATION_NAME + " VARCHAR(50)," 
        		+ APPLICATION_ICON + " VARCHAR(500),"+ APPLICATION_TYPE +" VARCHAR(50), "+ APPLICATION_ADDR +" VARCHAR(500), "+
        		APPLICATION_DESC +" VARCHAR(500), "+ CREATETIME + " VARCHAR(50)" + ");";
    }
    
	public String getTableName() {
		return TABLE_NAME;
	}
}
