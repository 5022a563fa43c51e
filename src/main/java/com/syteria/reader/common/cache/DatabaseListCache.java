/*
 * Provides a ListCache whose item store comes from a ListCacheDatabaseStoreFactory, so filters and
 * comparators are the database-backed types from ListCachesDatabase. The shorter constructor
 * delegates with a null item order.
 */
package com.syteria.reader.common.cache;

public class DatabaseListCache<TInfo, TItem, TItemJson> 
	extends ListCache<TInfo, TItem, TItemJson, ListCachesDatabase.DatabaseFilter<TItem>, ListCachesDatabase.DatabaseItemComparator<TItem>> {
	
	public DatabaseListCache(String listCacheName, 
			ListCache.DataItemJsonHelper<TItemJson> jsonHelper,
			ListCache.ListCacheHelper<TInfo, TItem, TItemJson> helper,
			boolean loadAllToMemory,
			int cacheLimit) {		
		this(listCacheName, jsonHelper, helper, null, loadAllToMemory, cacheLimit);		
	}
	
	public DatabaseListCache(String listCacheName, 
			ListCache.DataItemJsonHelper<TItemJson> jsonHelper,
			ListCache.ListCacheHelper<TInfo, TItem, TItemJson> helper, 
			ListCachesDatabase.DatabaseItemComparator<TItem> itemCacheOrder, 
			boolean loadAllToMemory,
			int cacheLimit) {		
		
		// The same helper goes both to the parent cache and to the store factory.
		super(listCacheName, jsonHelper, helper, itemCacheOrder,
				new ListCacheDatabaseStoreFactory<TItem>(helper), loadAllToMemory, cacheLimit);
	};
	
}
