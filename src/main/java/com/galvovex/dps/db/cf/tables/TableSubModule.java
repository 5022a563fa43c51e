/*
 * Describes the submodule table with column-name constants and a static builder for its CREATE
 * TABLE statement.
 */
package com.galvovex.dps.db.cf.tables;

import android.util.Log;

public class TableSubModule {

	public static final String TABLE_NAME = "submodule";
	
	public static final String SUBMODULEID = "submodule_id";
	public static final String MODULEID = "module_id";
	public static final String TAGNAME = "tagName";
	public static final String COLUMNCODE = "columnCode";
	public static final String COLUMNNAME = "columnName";
	public static final String MODULENAME = "moduleName";
	public static final String ISON = "ison";
	public static final String ORDERNO = "orderno";
	public static final String ID = "id";
	
    public static String getCreateTableSQLString() {
    	Log.i("","create navtab");
        return "CREATE TABLE "
                + TABLE_NAME
                + " ("+ SUBMODULEID +" INTEGER PRIMARY KEY AUTOINCREMENT, "+ ID + " VARCHAR(50),"+ MODULEID + " VARCHAR(50)," + TAGNAME + " VARCHAR(50)," +
                COLUMNCODE + " VARCHAR(50)," + COLUMNNAME +" VARCHAR(100), "+ MODULENAME +" VARCHAR(100), "+ ISON +" VARCHAR(10), "+ ORDERNO +" VARCHAR(10)" + ");";
    }
    
	public String getTableName() {
		return TABLE_NAME;
	}
}
