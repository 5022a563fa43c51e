/*
 * Describes the module table with column-name constants and a static builder for its CREATE TABLE
 * statement.
 */
package com.galvovex.dps.db.cf.tables;

import android.util.Log;

public class TableModule {
	public static final String TABLE_NAME = "module";
	
	public static final String MODULEID = "module_id";
	public static final String ID = "id";
	public static final String MODULENAME = "moduleName";
	public static final String COLUMNCODE = "columnCode";
	public static final String MODULEDESC = "moduleDesc";
	public static final String ISON = "ison";
	public static final String ORDERNO = "orderno";

	public static final String ISSHOWMODULENAME = "isShowModuleName";
	public static final String ISSINGLEKEYWORD = "isSingleKeyword";
	public static final String MODULESTYLE = "moduleStyle";
    public static String getCreateTableSQLString() {
    	Log.i("","create navtab");
        // module_id is the generated key and id is a separate VARCHAR(50). ison, orderno,
        // isShowModuleName and isSingleKeyword are all VARCHAR(10), so flags and order values are
        // stored and compared as text. columnCode uses the same name as in the banner, navtab and
        // submodule tables.
        return "CREATE TABLE "
                + TABLE_NAME
                + " ("+ MODULEID +" INTEGER PRIMARY KEY AUTOINCREMENT, "+ ID + " VARCHAR(50)," + MODULENAME + " VARCHAR(50)," 
        		+ COLUMNCODE + " VARCHAR(50)," + MODULEDESC + " VARCHAR(100), " + ISON +" VARCHAR(10), "+ ORDERNO +" VARCHAR(10),"
        				+ ISSHOWMODULENAME +" VARCHAR(10),"+ ISSINGLEKEYWORD + " VARCHAR(10)," + MODULESTYLE + " VARCHAR(50)"+ ");";
    }
    
	public String getTableName() {
		return TABLE_NAME;
	}
}
