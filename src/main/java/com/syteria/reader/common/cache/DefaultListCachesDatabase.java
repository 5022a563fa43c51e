/*
 * Holds one ListCachesDatabase instance over the helper's shared database, created on the first
 * get() with double-checked locking. The volatile field lets other threads see the fully built
 * instance.
 */
package com.syteria.reader.common.cache;

public class DefaultListCachesDatabase extends ListCachesDatabase {

	private static Object mLockObject = new Object();
	private static volatile DefaultListCachesDatabase mInstance = null;
	
	private DefaultListCachesDatabase() {
		super(DefaultListCacheDatabaseHelper.open());
	}
	
	public static DefaultListCachesDatabase get() {
		if (mInstance == null) {
			synchronized(mLockObject) {
				if (mInstance == null) {
					mInstance = new DefaultListCachesDatabase();
				}
			}
		}
		return mInstance;
	}
	
}
