/*
 * Every store this factory makes shares the one ListCachesDatabase given at construction, so all
 * its lists live in the same tables and are told apart by list name.
 */
package com.syteria.reader.common.cache;

/**
 * Makes the database stores of list caches, all on one ListCachesDatabase (the default one unless
 * another is given).
 */
public class ListCacheDatabaseStoreFactory<TItem>
	implements ListCache.ListCacheStoreFactory<TItem, ListCachesDatabase.DatabaseFilter<TItem>, ListCachesDatabase.DatabaseItemComparator<TItem>> {

	private final ListCachesDatabase mListCachesDatabase;

	public ListCacheDatabaseStoreFactory(ListCache.ListCacheHelper<?, TItem, ?> helper) {
		// Uses whatever DefaultListCachesDatabase.get() returns as the shared database.
		this(helper, DefaultListCachesDatabase.get());
	}

	public ListCacheDatabaseStoreFactory(ListCache.ListCacheHelper<?, TItem, ?> helper, ListCachesDatabase listCachesDatabase) {
		mListCachesDatabase = listCachesDatabase;
	}

	@Override
	public ListCacheDatabaseStore<TItem> newStore(String listCacheName,
			ListCachesDatabase.DatabaseItemComparator<TItem> itemStoreOrder, int cacheLimit) {
		return new ListCacheDatabaseStore<TItem>(listCacheName, itemStoreOrder, cacheLimit, mListCachesDatabase);
	}
}
