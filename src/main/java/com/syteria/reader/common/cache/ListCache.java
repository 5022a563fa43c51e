package com.syteria.reader.common.cache;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A named list of items kept in a store (a database table shared by many lists). The store comes
 * from the factory the subclass hands in, made with this list's name, item order and limit.
 */
public class ListCache<TInfo, TItem, TItemJson, TFilter, TComparator> {

	/** Turns an item's json form into stored text and back. */
	public static interface DataItemJsonHelper<TItemJson> {
		boolean isEmpty(TItemJson data);
		String convertJsonToString(TItemJson data);
		TItemJson convertStringToJson(String text);
		TItemJson createDeepCopy(TItemJson data);
	}

	/** What a list's owner knows of its info and items. */
	public static interface ListCacheHelper<TInfo, TItem, TItemJson> {
	}

	public static interface ListCacheStore<TItem, TFilter, TComparator> {
		String getName();
		TComparator getItemStoreOrder();
		int getCacheLimit();
		int queryVersion();
		void updateVersion(int newVersion);
		String queryInfo();
		void updateInfo(String newInfo);
		Collection<ListItemStoreEntry> queryItems(TFilter filter, TComparator comparator, LimitOption limit);
		Collection<String> queryCacheOutIds(int cacheLimit);
		ListItemStoreEntry queryItem(String itemId);
		Collection<String> queryExistedIds(Collection<String> itemIds);
		void insertItems(ArrayList<ListItemStoreEntry> values);
		void updateItems(ArrayList<ListItemStoreEntry> values);
		void deleteItems(Collection<String> itemIds);
		void clearItems();
		void executeBatchChanges(ArrayList<ListCacheStoreChange> changes);
	}

	public static interface ListCacheStoreFactory<TItem, TFilter, TComparator> {
		ListCacheStore<TItem, TFilter, TComparator> newStore(String listCacheName, TComparator itemStoreOrder, int cacheLimit);
	}

	/** One stored item: its id and its json text. */
	public static class ListItemStoreEntry {
		public final String mItemId;
		public final String mItemJson;

		public ListItemStoreEntry(String itemId, String itemJson) {
			mItemId = itemId;
			mItemJson = itemJson;
		}
	}

	/** A window of a query's rows. */
	public static class LimitOption {
		public final int mOffset;
		public final int mCount;

		public LimitOption(int offset, int count) {
			mOffset = offset;
			mCount = count;
		}
	}

	/** An insert, update or delete to run with others in one transaction. */
	public static class ListCacheStoreChange {
		public static enum ChangeType { INSERT, UPDATE, DELETE }

		public final ChangeType mType;
		public final ListItemStoreEntry mEntry;

		public ListCacheStoreChange(ChangeType type, ListItemStoreEntry entry) {
			mType = type;
			mEntry = entry;
		}
	}

	protected final String mListCacheName;
	protected final DataItemJsonHelper<TItemJson> mJsonHelper;
	protected final ListCacheHelper<TInfo, TItem, TItemJson> mHelper;
	protected final boolean mLoadAllToMemory;
	protected final ListCacheStore<TItem, TFilter, TComparator> mStore;

	public ListCache(String listCacheName, DataItemJsonHelper<TItemJson> jsonHelper,
			ListCacheHelper<TInfo, TItem, TItemJson> helper, TComparator itemCacheOrder,
			ListCacheStoreFactory<TItem, TFilter, TComparator> storeFactory, boolean loadAllToMemory, int cacheLimit) {
		mListCacheName = listCacheName;
		mJsonHelper = jsonHelper;
		mHelper = helper;
		mLoadAllToMemory = loadAllToMemory;
		mStore = storeFactory.newStore(listCacheName, itemCacheOrder, cacheLimit);
	}
}
