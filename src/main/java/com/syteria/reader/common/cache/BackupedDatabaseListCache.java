/*
 * Provides a list cache whose items are stored in a single shared database with a backup copy. The
 * store factory is always built on BackupedListCachesDatabase.get(), and the shorter constructor
 * passes a null item comparator.
 */
package com.syteria.reader.common.cache;

public class BackupedDatabaseListCache<TInfo, TItem, TItemJson>
	extends ListCache<TInfo, TItem, TItemJson, ListCachesDatabase.DatabaseFilter<TItem>, ListCachesDatabase.DatabaseItemComparator<TItem>>
{
	public BackupedDatabaseListCache(String listCacheName,
		ListCache.DataItemJsonHelper<TItemJson> dataItemJsonHelper,
		ListCache.ListCacheHelper<TInfo, TItem, TItemJson> listCacheHelper,
		boolean requestAll, int maxItemCount)
	{
		this(listCacheName, dataItemJsonHelper, listCacheHelper, null, 
			requestAll, maxItemCount);
	}
	
	public BackupedDatabaseListCache(String listCacheName, 
		ListCache.DataItemJsonHelper<TItemJson> dataItemJsonHelper,
		ListCache.ListCacheHelper<TInfo, TItem, TItemJson> listCacheHelper,
		ListCachesDatabase.DatabaseItemComparator<TItem> itemCacheComparator, 
		boolean requestAll, int maxItemCount)
	{
		super(listCacheName, dataItemJsonHelper, listCacheHelper, itemCacheComparator, 
			new ListCacheDatabaseStoreFactory<>(listCacheHelper, 
				BackupedListCachesDatabase.get()), 
			requestAll, maxItemCount);
	}
}
