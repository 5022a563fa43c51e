/*
 * Describes the navtab table with column-name constants and a static builder for its CREATE TABLE
 * statement, following the same pattern as the banner and module tables.
 */
package com.galvovex.dps.db.cf.tables;

import android.util.Log;

public class TableNavTab {
	public static final String TABLE_NAME = "navtab";
	
	public static final String TABID = "tab_id";
	public static final String ID = "id";
	public static final String COLUMNNAME = "columnName";
	public static final String COLUMNCODE = "columnCode";
	public static final String COLUMNDESC = "columnDesc";
	public static final String ISON = "ison";
	public static final String ORDERNO = "orderno";
	public static final String ICON = "icon";
	public static final String ICONCLICK = "iconClick";
	public static final String LOCALICON = "localIcon";
	public static final String LOCALICONCLICK = "localIconClick";
	public static final String CREATETIME = "createtime";
	
    public static String getCreateTableSQLString() {
    	Log.i("","create navtab");
        // tab_id is the generated key and id is a plain VARCHAR(50) beside it. The four icon
        // columns take VARCHAR(500), and ison, orderno and createtime are text too, so ordering by
        // orderno compares strings and puts "10" before "9".
        return "CREATE TABLE "
                + TABLE_NAME
                + " ("+ TABID +" INTEGER PRIMARY KEY AUTOINCREMENT, "+ ID + " VARCHAR(50),"+ COLUMNNAME + " VARCHAR(50)," 
        		+ COLUMNCODE + " VARCHAR(50),"+ COLUMNDESC + " VARCHAR(100), " + ISON +" VARCHAR(10), "+ ORDERNO +" VARCHAR(10),"
        				+ ICON +" VARCHAR(500),"+ ICONCLICK + " VARCHAR(500)," + LOCALICON + " VARCHAR(500)," +
        				LOCALICONCLICK +" VARCHAR(500),"+ CREATETIME + " VARCHAR(100)" + ");";
    }
    
	public String getTableName() {
		return TABLE_NAME;
	}
}
