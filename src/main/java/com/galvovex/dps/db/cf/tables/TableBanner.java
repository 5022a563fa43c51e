/*
 * Describes the banner table with column-name constants and a static builder for its CREATE TABLE
 * statement.
 */
package com.galvovex.dps.db.cf.tables;

import android.util.Log;

public class TableBanner {

	public static final String TABLE_NAME = "banner";
	
	public static final String BANNERID = "banner_id";
	public static final String ID = "id";
	public static final String COLUMNNAME = "columnName";
	public static final String COLUMNCODE = "columnCode";
	public static final String BANNERPIC = "bannerPic";
	public static final String ISSHOW = "isShow";
	public static final String ORDERNO = "orderNo";
	public static final String URL = "url";
	public static final String SCHOOLCODE = "schoolCode";
	public static final String ISHOMESCHOOLBANNER = "isHomeSchoolBanner";
	
    public static String getCreateTableSQLString() {
    	Log.i("","create banner");
        // banner_id is the generated key. All other columns, including the isShow and
        // isHomeSchoolBanner flags and orderNo, are VARCHAR, so ORDER BY orderNo compares strings
        // and "10" comes before "9". columnCode shares its name with the navtab, module and
        // submodule tables.
        return "CREATE TABLE "
                + TABLE_NAME
                + " ("+ BANNERID +" INTEGER PRIMARY KEY AUTOINCREMENT, "+ ID + " VARCHAR(50)," + COLUMNNAME + " VARCHAR(50)," 
        		+ COLUMNCODE + " VARCHAR(50)," + BANNERPIC + " VARCHAR(500), " + ISSHOW +" VARCHAR(10), "
        		+ ORDERNO +" VARCHAR(10),"+ URL +" VARCHAR(500)," + SCHOOLCODE + " VARCHAR(100)," + ISHOMESCHOOLBANNER + " VARCHAR(10)"+ ");";
    }
    
	public String getTableName() {
		return TABLE_NAME;
	}
}
