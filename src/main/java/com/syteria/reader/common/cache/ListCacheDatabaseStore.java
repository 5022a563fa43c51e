/*
 * Adapts one named list cache to the ListCacheStore interface by forwarding every call to a
 * ListCachesDatabase. Each call passes the list cache name, so many lists can share one database
 * and be kept apart by name. Store-level filter and comparator objects are converted to the
 * database's FilterOption and SortOption arrays before querying, and null converts to null. The
 * name, store order and cache limit are fixed at construction.
 */
package com.syteria.reader.common.cache;

import java.util.ArrayList;
import java.util.Collection;

public class ListCacheDatabaseStore<TItem> 
	implements ListCache.ListCacheStore<TItem, ListCachesDatabase.DatabaseFilter<TItem>, ListCachesDatabase.DatabaseItemComparator<TItem>> {

	private final String mListCacheName;
	/**
	 * May be null when the cache has no defined store order.
	 */
	private final ListCachesDatabase.DatabaseItemComparator<TItem> mItemStoreOrder;
	private final int mCacheLimit;
	private final ListCachesDatabase mListCachesDatabase;
	
	/**
	 * Uses the DefaultListCachesDatabase instance, which opens the shared database file the first
	 * time it is needed.
	 */
	public ListCacheDatabaseStore(String listCacheName, ListCachesDatabase.DatabaseItemComparator<TItem> itemStoreOrder, int cacheLimit) {
		this(listCacheName, itemStoreOrder, cacheLimit, DefaultListCachesDatabase.get());
	}
	
	public ListCacheDatabaseStore(String listCacheName, ListCachesDatabase.DatabaseItemComparator<TItem> itemStoreOrder, int cacheLimit, ListCachesDatabase listCachesDatabase) {
		
		mListCacheName = listCacheName;
		mItemStoreOrder = itemStoreOrder;
		mCacheLimit = cacheLimit;
		
		mListCachesDatabase = listCachesDatabase;
		
	}
	
	@Override
	public String getName() {
		return mListCacheName;
	}

	@Override
	public ListCachesDatabase.DatabaseItemComparator<TItem> getItemStoreOrder() {
		return mItemStoreOrder;
	}

	@Override
	public int getCacheLimit() {
		return mCacheLimit;
	}
	
	@Override
	public int queryVersion() {
		return mListCachesDatabase.queryVersion(mListCacheName);
	}
	
	@Override
	public void updateVersion(int newVersion) {
		mListCachesDatabase.updateVersion(mListCacheName, newVersion);
	}
	
	@Override
	public String queryInfo() {
		return mListCachesDatabase.queryInfo(mListCacheName);
	}

	@Override
	public void updateInfo(String newInfo) {
		mListCachesDatabase.updateInfo(mListCacheName, newInfo);
	}
	
	@Override
	public Collection<ListCache.ListItemStoreEntry> queryItems(ListCachesDatabase.DatabaseFilter<TItem> filter, ListCachesDatabase.DatabaseItemComparator<TItem> comparator, ListCache.LimitOption limit) {
		// Either the filter or the comparator may be null and is then passed on as a null option.
		return mListCachesDatabase.queryItems(mListCacheName, buildFilterOption(filter), buildSortOptions(comparator), limit);
	}
	
	/**
	 * Eviction candidates are ranked by this store's own order, not by a caller's comparator. With
	 * no store order, null sort options are sent. The limit comes from the argument rather than
	 * mCacheLimit.
	 */
	@Override
	public Collection<String> queryCacheOutIds(int cacheLimit) {
		ListCachesDatabase.SortOption[] sortOptions = null;
		if (mItemStoreOrder != null) {
			sortOptions = mItemStoreOrder.toSortOptions();
		}
		return mListCachesDatabase.queryCacheOutIds(mListCacheName, sortOptions, cacheLimit);
	}
	
	@Override
	public ListCache.ListItemStoreEntry queryItem(String itemId) {
		return mListCachesDatabase.queryItem(mListCacheName, itemId);
	}	

	@Override
	public Collection<String> queryExistedIds(Collection<String> itemIds) {
		return mListCachesDatabase.queryExistedIds(mListCacheName, itemIds);
	}
	
	@Override
	public void insertItems(ArrayList<ListCache.ListItemStoreEntry> values) {
		mListCachesDatabase.insertItems(mListCacheName, values);
	}

	@Override
	public void updateItems(ArrayList<ListCache.ListItemStoreEntry> values) {
		mListCachesDatabase.updateItems(mListCacheName, values);
	}
	
	@Override
	public void deleteItems(Collection<String> itemIds) {
		mListCachesDatabase.deleteItems(mListCacheName, itemIds);
	}
	
	@Override
	public void clearItems() {
		mListCachesDatabase.clearItems(mListCacheName);
	}

	/**
	 * The whole change list goes to the database in one call, keyed by this list's name.
	 */
	@Override
	public void executeBatchChanges(ArrayList<ListCache.ListCacheStoreChange> changes) {
		mListCachesDatabase.executeBatchChanges(mListCacheName, changes);
	}

	/**
	 * Mirrors the conversion in queryCacheOutIds, but applied to a caller-supplied comparator: for
	 * example, a null comparator yields null sort options.
	 */
	private ListCachesDatabase.SortOption[] buildSortOptions(ListCachesDatabase.DatabaseItemComparator<TItem> comparator) {
		ListCachesDatabase.SortOption[] sortOptions = null;
		if (comparator != null) {
			sortOptions = comparator.toSortOptions();
		}
		return sortOptions;
	}
	
	private ListCachesDatabase.FilterOption buildFilterOption(ListCachesDatabase.DatabaseFilter<TItem> filter) {
		return filter != null ? filter.toFilterOption() : null;
	}
	
}
