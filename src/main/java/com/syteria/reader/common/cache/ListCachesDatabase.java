/*
 * Keeps many named lists in two tables of one ManagedDatabase. list_caches holds one row per list
 * with its version and info text. list_cache_items holds each item as list name, item id and json
 * text, keyed by the name and id together. Every public method is synchronized on this object, so
 * calls from several threads run one at a time. Values go into the SQL as ? arguments, while
 * filter selections and sort columns are pasted in as text. Insert, update and delete all run
 * through executeBatchChanges inside one transaction.
 */
package com.syteria.reader.common.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syteria.reader.common.database.ManagedDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Many named lists in one database: a row of version and info per list, and its items as id and
 * json text. Items come back in insertion order unless sort options name columns.
 */
public class ListCachesDatabase {

	public static final String COLUMN_ITEM_ID = "item_id";
	public static final String COLUMN_ITEM_JSON = "item_json";

	private static final String LISTS = "list_caches";
	private static final String ITEMS = "list_cache_items";

	/** A where clause over the item columns with its ? arguments. */
	public static class FilterOption {
		public final String mSelection;
		public final String[] mArgs;

		public FilterOption(String selection, String[] args) {
			mSelection = selection;
			mArgs = args;
		}
	}

	/** Orders items by one of the item columns. */
	public static class SortOption {
		public final String mColumn;
		public final boolean mDescending;

		public SortOption(String column, boolean descending) {
			mColumn = column;
			mDescending = descending;
		}
	}

	public static interface DatabaseFilter<TItem> {
		FilterOption toFilterOption();
	}

	public static interface DatabaseItemComparator<TItem> {
		SortOption[] toSortOptions();
	}

	private final ManagedDatabase mDb;

	protected ListCachesDatabase(ManagedDatabase db) {
		mDb = db;
		// IF NOT EXISTS lets construction run again on an existing file. The (name, item_id) key
		// makes an id unique within a list but lets two lists reuse the same id.
		mDb.execSQL("CREATE TABLE IF NOT EXISTS " + LISTS + " (name TEXT PRIMARY KEY, version INTEGER DEFAULT 0, info TEXT)");
		mDb.execSQL("CREATE TABLE IF NOT EXISTS " + ITEMS + " (name TEXT NOT NULL, " + COLUMN_ITEM_ID
				+ " TEXT NOT NULL, " + COLUMN_ITEM_JSON + " TEXT, PRIMARY KEY (name, " + COLUMN_ITEM_ID + "))");
	}

	public synchronized int queryVersion(String name) {
		String version = queryListColumn(name, "version");
		// A list with no row yet reads as version 0, because queryListColumn returns null.
		return version == null ? 0 : Integer.parseInt(version);
	}

	public synchronized void updateVersion(String name, int newVersion) {
		updateListColumn(name, "version", newVersion);
	}

	public synchronized String queryInfo(String name) {
		return queryListColumn(name, "info");
	}

	public synchronized void updateInfo(String name, String newInfo) {
		updateListColumn(name, "info", newInfo);
	}

	public synchronized Collection<ListCache.ListItemStoreEntry> queryItems(String name, FilterOption filter,
			SortOption[] sort, ListCache.LimitOption limit) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(name);
		StringBuilder sql = new StringBuilder("SELECT " + COLUMN_ITEM_ID + ", " + COLUMN_ITEM_JSON + " FROM " + ITEMS
				+ " WHERE name = ?");
		// A filter with a null selection is ignored along with its args. This keeps the ?
		// positions aligned: list name first, then the filter args, then the limit count and
		// offset.
		if (filter != null && filter.mSelection != null) {
			sql.append(" AND (").append(filter.mSelection).append(')');
			if (filter.mArgs != null) {
				for (String arg : filter.mArgs) {
					args.add(arg);
				}
			}
		}
		sql.append(orderBy(sort));
		if (limit != null) {
			// SQLite reads LIMIT before OFFSET, so the count is added before the offset. For
			// example, offset 20 and count 10 return rows 21 to 30 in the chosen order.
			sql.append(" LIMIT ? OFFSET ?");
			args.add(String.valueOf(limit.mCount));
			args.add(String.valueOf(limit.mOffset));
		}
		ArrayList<ListCache.ListItemStoreEntry> entries = new ArrayList<ListCache.ListItemStoreEntry>();
		Cursor cursor = mDb.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
		try {
			while (cursor.moveToNext()) {
				entries.add(new ListCache.ListItemStoreEntry(cursor.getString(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return entries;
	}

	/** The ids after the first cacheLimit items in the given order: those to drop from the cache. */
	public synchronized Collection<String> queryCacheOutIds(String name, SortOption[] sort, int cacheLimit) {
		// LIMIT -1 means no limit in SQLite, so everything past the first cacheLimit rows comes
		// back. With 60 items and a limit of 50, the last 10 ids in sort order are returned. A
		// negative limit is clamped to 0, which returns every id.
		return queryIds("SELECT " + COLUMN_ITEM_ID + " FROM " + ITEMS + " WHERE name = ?" + orderBy(sort)
				+ " LIMIT -1 OFFSET ?", new String[] { name, String.valueOf(Math.max(0, cacheLimit)) });
	}

	public synchronized ListCache.ListItemStoreEntry queryItem(String name, String itemId) {
		Cursor cursor = mDb.rawQuery("SELECT " + COLUMN_ITEM_JSON + " FROM " + ITEMS + " WHERE name = ? AND "
				+ COLUMN_ITEM_ID + " = ?", new String[] { name, itemId });
		try {
			// Returns null when the list has no item with this id. The entry reuses the id that
			// was asked for rather than reading it back.
			return cursor.moveToFirst() ? new ListCache.ListItemStoreEntry(itemId, cursor.getString(0)) : null;
		} finally {
			cursor.close();
		}
	}

	public synchronized Collection<String> queryExistedIds(String name, Collection<String> itemIds) {
		LinkedHashSet<String> existed = new LinkedHashSet<String>();
		// Runs one query per id. The LinkedHashSet keeps the caller's order, drops duplicate ids
		// and leaves out ids that are not stored.
		for (String id : itemIds) {
			existed.addAll(queryIds("SELECT " + COLUMN_ITEM_ID + " FROM " + ITEMS + " WHERE name = ? AND "
					+ COLUMN_ITEM_ID + " = ?", new String[] { name, id }));
		}
		return existed;
	}

	public synchronized void insertItems(String name, ArrayList<ListCache.ListItemStoreEntry> values) {
		ArrayList<ListCache.ListCacheStoreChange> changes = new ArrayList<ListCache.ListCacheStoreChange>();
		for (ListCache.ListItemStoreEntry entry : values) {
			changes.add(new ListCache.ListCacheStoreChange(ListCache.ListCacheStoreChange.ChangeType.INSERT, entry));
		}
		executeBatchChanges(name, changes);
	}

	public synchronized void updateItems(String name, ArrayList<ListCache.ListItemStoreEntry> values) {
		ArrayList<ListCache.ListCacheStoreChange> changes = new ArrayList<ListCache.ListCacheStoreChange>();
		for (ListCache.ListItemStoreEntry entry : values) {
			changes.add(new ListCache.ListCacheStoreChange(ListCache.ListCacheStoreChange.ChangeType.UPDATE, entry));
		}
		executeBatchChanges(name, changes);
	}

	public synchronized void deleteItems(String name, Collection<String> itemIds) {
		ArrayList<ListCache.ListCacheStoreChange> changes = new ArrayList<ListCache.ListCacheStoreChange>();
		for (String id : itemIds) {
			changes.add(new ListCache.ListCacheStoreChange(ListCache.ListCacheStoreChange.ChangeType.DELETE,
					new ListCache.ListItemStoreEntry(id, null)));
		}
		executeBatchChanges(name, changes);
	}

	public synchronized void clearItems(String name) {
		// Removes only this list's items; its version and info row stay.
		mDb.delete(ITEMS, "name = ?", new String[] { name });
	}

	/** Runs the changes in order, all or none. */
	public synchronized void executeBatchChanges(String name, ArrayList<ListCache.ListCacheStoreChange> changes) {
		// All changes run inside one transaction. If any of them throws, setTransactionSuccessful
		// is skipped and endTransaction rolls the whole batch back.
		mDb.beginTransaction();
		try {
			for (ListCache.ListCacheStoreChange change : changes) {
				String[] key = new String[] { name, change.mEntry.mItemId };
				switch (change.mType) {
				case INSERT:
					ContentValues values = new ContentValues();
					values.put("name", name);
					values.put(COLUMN_ITEM_ID, change.mEntry.mItemId);
					values.put(COLUMN_ITEM_JSON, change.mEntry.mItemJson);
					// CONFLICT_REPLACE turns an insert of an id that already exists into an
					// overwrite of its json.
					mDb.insertWithOnConflict(ITEMS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
					break;
				case UPDATE:
					ContentValues json = new ContentValues();
					json.put(COLUMN_ITEM_JSON, change.mEntry.mItemJson);
					// Changes only the json, and matches no row when the id is not already stored
					// in this list.
					mDb.update(ITEMS, json, "name = ? AND " + COLUMN_ITEM_ID + " = ?", key);
					break;
				case DELETE:
					mDb.delete(ITEMS, "name = ? AND " + COLUMN_ITEM_ID + " = ?", key);
					break;
				}
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	private Collection<String> queryIds(String sql, String[] args) {
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cursor = mDb.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return ids;
	}

	private String queryListColumn(String name, String column) {
		Cursor cursor = mDb.rawQuery("SELECT " + column + " FROM " + LISTS + " WHERE name = ?", new String[] { name });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private void updateListColumn(String name, String column, Object value) {
		// INSERT OR IGNORE makes sure the list's row exists so the UPDATE has a row to change. The
		// column name is pasted into the SQL; this class only passes "version" and "info".
		mDb.execSQL("INSERT OR IGNORE INTO " + LISTS + " (name) VALUES (?)", new Object[] { name });
		mDb.execSQL("UPDATE " + LISTS + " SET " + column + " = ? WHERE name = ?", new Object[] { value, name });
	}

	private static String orderBy(SortOption[] sort) {
		StringBuilder order = new StringBuilder(" ORDER BY ");
		if (sort != null) {
			for (SortOption option : sort) {
				order.append(option.mColumn).append(option.mDescending ? " DESC, " : " ASC, ");
			}
		}
		// A null or empty sort gives " ORDER BY rowid". One descending option on item_json gives "
		// ORDER BY item_json DESC, rowid", so rowid breaks ties.
		return order.append("rowid").toString();
	}
}
