/*
 * Stores and reads search history rows in the search_history table through the database helper
 * inherited from DPSSQLiteDatabase. insert writes one row holding type, text and creation time.
 * getSearchHistoryByType reads back the newest ten rows of one type and turns each into a
 * SearchHistory through getSearchHistoryByCursor. The two clear methods delete every row or only
 * one type's rows. The class keeps no state of its own, and each public method opens the inherited
 * readable or writable database itself.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.cf.entity.SearchHistory;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

public class SearchHistorySQLiteDatabase extends DPSSQLiteDatabase {

    public SearchHistorySQLiteDatabase(Context mContext) {
        super(mContext);
    }

    /**
     * 插入搜索纪录
     */
    public boolean insert(SearchHistory searchHistory) {
        // The result stays false unless the insert reports a positive row id; exceptions are
        // caught and logged here, so a caller only ever sees false.
        boolean flag = false;

        ContentValues initialValues = new ContentValues();
        initialValues.put("history_type", searchHistory.getHistoryType());
        initialValues.put("history", searchHistory.getHistory());
        initialValues.put("create_time", searchHistory.getCreatetime());

        try {
            LogTag.i("DPSSQLiteDatabase", "search_history插入数据成功!");
            // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written,
            // which the returnId check turns into false.
            long returnId = getWritableDatabase().insert("search_history",
                    null, initialValues);
            if (returnId > 0)
                flag = true;
        } catch (Exception e) {
            LogTag.i("DPSSQLiteDatabase", "search_history插入数据失败！");
            flag = false;
        }
        return flag;
    }

	/*
     * 根据类型获得最近的10条搜索记录，没有记录时返回null
	 */

    public List<SearchHistory> getSearchHistoryByType(String type) {
        List<SearchHistory> searchHistories = null;
        // Rows come newest first by create_time, and at most 10 are returned even when more rows
        // of the type exist.
        String sql = "SELECT * FROM search_history WHERE history_type"
                + "=? ORDER BY create_time DESC LIMIT 10";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{type});
            // On an empty result moveToFirst is false, so the list is never created and null is
            // returned rather than an empty list; callers must check for null.
            if (cursor != null && cursor.moveToFirst()) {
                searchHistories = new ArrayList<SearchHistory>();
                do {
                    SearchHistory module = getSearchHistoryByCursor(cursor);
                    searchHistories.add(module);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failed query or a missing column also yields null, the same result as having no
            // rows.
            searchHistories = null;
        } finally {
            // The cursor is closed in every case, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return searchHistories;
    }

    /**
     * Maps the cursor's current row; getColumnIndexOrThrow throws if a column is absent, which
     * getSearchHistoryByType turns into a null result.
     */
    private SearchHistory getSearchHistoryByCursor(Cursor cursor) {
        SearchHistory searchHistory = new SearchHistory();
        searchHistory.setHistoryType(cursor.getString(cursor
                .getColumnIndexOrThrow("history_type")));
        searchHistory.setHistory(cursor.getString(cursor
                .getColumnIndexOrThrow("history")));
        searchHistory.setCreatetime(cursor.getString(cursor
                .getColumnIndexOrThrow("create_time")));
        return searchHistory;
    }

    /**
     * 清空搜索记录表
     */
    public void clearTableData() {
        // Removes every row whatever its type; SQL errors from execSQL are not caught and reach
        // the caller.
        String sql = "delete from search_history";
        getWritableDatabase().execSQL(sql);
    }

    public void clearTableDataByType(String type) {
        // Removes only rows of the given type; a type with no rows leaves the table unchanged.
        String sql = "delete from search_history where history_type=?";
        getWritableDatabase().execSQL(sql, new Object[]{type});
    }
}
