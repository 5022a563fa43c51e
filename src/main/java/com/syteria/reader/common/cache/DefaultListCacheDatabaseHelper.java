/*
 * Lazily opens one shared ManagedDatabase file in the reader's database directory and upgrades its
 * schema version on first open. Later calls return the cached instance, and
 * DefaultListCachesDatabase calls open from inside its locked construction.
 */
package com.syteria.reader.common.cache;

import com.syteria.reader.ReaderEnv;
import com.syteria.reader.common.database.ManagedDatabase;

import java.io.File;

public class DefaultListCacheDatabaseHelper {

	private static final String DB_FILE_NAME = "ListCacheDatabaseStore.db";
	private static final int DB_VERSION1 = 1;
	private static final int DB_LATEST_VERSION = DB_VERSION1;	
	
	/**
	 * Stays null until the first open, then holds the single shared database handle.
	 */
	private static ManagedDatabase mDb;
	
	public static ManagedDatabase open() {
		
		if (mDb == null) {
			
			File dbFile = new File(ReaderEnv.get().getDatabaseDirectory(), DB_FILE_NAME);
			mDb = new ManagedDatabase(dbFile.getAbsolutePath(), "");
		
			upgradeDatabaseToLatestVersion(mDb);
		}
		
		return mDb;
		
	}
		
	/**
	 * Only a database below version 1 is touched; it is stamped as version 1 inside a transaction.
	 * Anything at or above version 1 is left alone, and the result is true in every case.
	 */
	private static boolean upgradeDatabaseToLatestVersion(ManagedDatabase db) {
		
		int curVersion = db.getVersion();
		
		if (curVersion < DB_VERSION1) {
			try {
				
				db.beginTransaction();
				
				//设置当前最新版本
				db.setVersion(DB_VERSION1);
				
				//写入数据库，提交事务	
				db.setTransactionSuccessful();

			}
			finally {
				db.endTransaction();
			}
		}
		
		return true;
		
	}
	
}
