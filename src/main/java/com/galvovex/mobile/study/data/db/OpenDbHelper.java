/*
 * Holds one SQLiteDatabase for the whole process, stored in a static field and pointing at the
 * file under Constants.SDCardDiretory. The DAOs in this package fetch it on every call; it is
 * opened lazily and reopened after close.
 */
package com.galvovex.mobile.study.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvovex.mobile.study.util.Constants;

public class OpenDbHelper {

    private static final String DB_NAME = "mobilestudy.db";    
    private static SQLiteDatabase database=null;
    
    static String databaseFilename=Constants.SDCardDiretory+DB_NAME;

    private OpenDbHelper()
    {
    	database=SQLiteDatabase.openOrCreateDatabase(databaseFilename, null) ;
    }      
 
    public static SQLiteDatabase getDatabase()
    {
    	Log.d("mobile study","getDatabase");
    	// Reopens when there is no handle yet or it was closed; openOrCreateDatabase creates the
    	// file if it is missing.
    	if (database==null || (!database.isOpen())) database=SQLiteDatabase.openOrCreateDatabase(databaseFilename, null) ;
    	return database;
    }
	/**
	 * Closing affects every caller, since they share this handle; the next getDatabase call opens
	 * it again.
	 */
	public static void close()
	{
		if (database!=null && database.isOpen()) database.close();
	}
    public static void closeCursor(Cursor cur) {
        // A null cursor is ignored, and any exception from close is swallowed.
        if (cur != null) {
            try {
            	cur.close();
            } catch (Exception e) {
                // nop
            }
        }
    }
}
