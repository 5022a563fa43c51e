/*
 * Opens the list-cache database once per process. It uses a primary file in the database directory
 * and a backup path with the same name in the external files directory, then brings its schema
 * version up to date.
 */
package com.syteria.reader.common.cache;

import com.syteria.reader.ReaderEnv;
import com.syteria.reader.common.database.ManagedDatabase;

import java.io.File;

public class BackupedListCachesDatabaseHelper
{
	public static final String DB_FILE_NAME = "ImportantListCaches.db";
	
	private static ManagedDatabase mDb = null;
	
	public static ManagedDatabase open()
	{
		if (mDb == null)
		{
			File databaseFile = new File(ReaderEnv.get().getDatabaseDirectory(),
				DB_FILE_NAME);
			File backupedDatabaseFile = new File(ReaderEnv.get().getExternalFilesDirectory(),
				DB_FILE_NAME);
			
			mDb = new ManagedDatabase(databaseFile.getAbsolutePath(),
				backupedDatabaseFile.getAbsolutePath());
			// Runs on first open only, because later calls return the cached mDb.
			upgradeDatabaseToLatestVersion(mDb);
		}
		
		return mDb;
	}
	
	private static final int DB_VERSION1 = 1;
	private static final int DB_LATEST_VERSION = DB_VERSION1;
	/**
	 * At version 1 the upgrade only records the version number inside a transaction. It always
	 * returns true.
	 */
	private static boolean upgradeDatabaseToLatestVersion(ManagedDatabase db)
	{
		int version = db.getVersion();
		
		if (version < DB_VERSION1)
		{
			try
			{
				db.beginTransaction();
				
				db.setVersion(DB_VERSION1);
				
				db.setTransactionSuccessful();
			}
			finally
			{
				// endTransaction in finally commits only if setTransactionSuccessful was reached;
				// otherwise it rolls back.
				db.endTransaction();
			}
		}
		
		return true;
	}
}
