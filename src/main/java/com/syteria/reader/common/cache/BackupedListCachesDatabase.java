/*
 * Gives lazy, process-wide single access to the list-cache database opened by
 * BackupedListCachesDatabaseHelper.
 */
package com.syteria.reader.common.cache;

public class BackupedListCachesDatabase extends ListCachesDatabase
{
	private BackupedListCachesDatabase()
	{
		super(BackupedListCachesDatabaseHelper.open());
	}
	
	private static Object mLockObject = new Object();
	/**
	 * volatile makes the double-checked locking in get publish a fully constructed instance.
	 */
	private static volatile BackupedListCachesDatabase mInstance = null;
	
	public static BackupedListCachesDatabase get()
	{
		if (mInstance == null)
		{
			synchronized (mLockObject)
			{
				if (mInstance == null)
				{
					mInstance = new BackupedListCachesDatabase();
				}
			}
		}
		
		return mInstance;
	}
}
