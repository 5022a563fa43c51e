/*
 * Keeps application resource records in the "app_res" table, one row per id. insertOrUpdate asks
 * getAppResById whether the id exists, then inserts or updates, so ids stay unique through it. The
 * single-record lookups return the first match or null, and getAppResList returns all rows ordered
 * by createtime. Every reader maps rows through getAppResByCursor, and clearTableData empties the
 * table.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.dps.db.cloudplatforms.entity.AppRes;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

public class AppResSQLiteDatabase extends DPSSQLiteDatabase {

    public AppResSQLiteDatabase(Context context) {
        super(context);
    }

    /**
     * Writes every field of data under its id, inserting when getAppResById finds no row and
     * updating that row otherwise. A lookup that fails also returns null, which leads to an insert
     * attempt. Returns false if the insert yields a row id of 0 or less (SQLiteDatabase.insert
     * gives -1 on failure) or if the update changes no rows.
     */
    public boolean insertOrUpdate(AppRes data) {
        boolean flag = true;
        ContentValues values = new ContentValues();
        values.put("id", data.getId());
        values.put("applicationName", data.getApplicationName());
        values.put("applicationIcon", data.getApplicationIcon());
        values.put("applicationType", data.getApplicationType());
        values.put("applicationAddress", data.getApplicationAddress());
        values.put("applicationDesc", data.getApplicationDesc());
        values.put("createtime", data.getCreatetime());
        //ID不存在则插入，存在则更新
        if (null == getAppResById(data.getId())) {
            try {
                LogTag.i("DPSSQLiteDatabase", "app_res插入数据成功!");
                if (getWritableDatabase().insert("app_res", null, values) <= 0) {
                    flag = false;
                }
            } catch (Exception e) {
                LogTag.i("DPSSQLiteDatabase", "app_res插入数据失败！");
                flag = false;
            }
        } else {
            // This branch has no try block, so exceptions from the update reach the caller, unlike
            // in the insert branch.
            int count = getWritableDatabase().update("app_res", values, "id=?", new String[]{data.getId()});
            if (count <= 0) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * 删除一条记录
     *
     * @param id 记录id
     * @return 是否成功
     */
    public boolean deleteAppRes(String id) {
        boolean flag = false;
        String SQLString = "DELETE FROM app_res WHERE id=?";
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL(SQLString, new Object[]{id});
            LogTag.i("DPSSQLiteDatabase", "app_res删除记录成功！");
            flag = true;
        } catch (Exception e) {

            LogTag.w("DPSSQLiteDatabase", "app_res删除记录失败！");
        }
        return flag;
    }

    // 根据id获取单个应用
    public AppRes getAppResById(String id) {
        // Returns the first row with this id. Returns null when no row exists or when the query
        // fails, and such errors are swallowed without logging.
        AppRes result = null;
        Cursor cursor = null;
        List<AppRes> items = null;
        String sql = "SELECT * FROM app_res WHERE id=?";
        try {
            SQLiteDatabase database = getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{id});
            if (cursor != null && cursor.moveToFirst()) {
                items = new ArrayList<AppRes>();
                do {
                    AppRes item = getAppResByCursor(cursor);
                    items.add(item);
                } while (cursor.moveToNext());
                cursor.close();
                cursor = null;
                if (null != items) {
                    result = items.get(0);
                }
            } else {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            if (null != cursor) {
                cursor.close();
            }
            cursor = null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    //根据app类型获得一个资源
    public AppRes getAppResByType(String type) {
        // Returns only the first row of the given applicationType in whatever order SQLite yields,
        // since the query has no ORDER BY. Other rows of the same type are read and then dropped.
        // Returns null when none match or on error.
        AppRes result = null;
        Cursor cursor = null;
        List<AppRes> items = null;
        String sql = "SELECT * FROM app_res WHERE applicationType=?";
        try {
            SQLiteDatabase database = getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{type});
            if (cursor != null && cursor.moveToFirst()) {
                items = new ArrayList<AppRes>();
                do {
                    AppRes item = getAppResByCursor(cursor);
                    items.add(item);
                } while (cursor.moveToNext());
                cursor.close();
                cursor = null;
                if (null != items) {
                    result = items.get(0);
                }
            } else {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            if (null != cursor) {
                cursor.close();
            }
            cursor = null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Copies the current cursor row into a new AppRes. Throws IllegalArgumentException if any
     * listed column is missing, so callers run it inside their try blocks.
     */
    private AppRes getAppResByCursor(Cursor cursor) {
        AppRes appRes = new AppRes();
        String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        appRes.setId(id);
        String applicationName = cursor.getString(cursor.getColumnIndexOrThrow("applicationName"));
        appRes.setApplicationName(applicationName);
        String applicationIcon = cursor.getString(cursor.getColumnIndexOrThrow("applicationIcon"));
        appRes.setApplicationIcon(applicationIcon);
        String applicationAddress = cursor.getString(cursor.getColumnIndexOrThrow("applicationAddress"));
        appRes.setApplicationAddress(applicationAddress);
        String applicationType = cursor.getString(cursor.getColumnIndexOrThrow("applicationType"));
        appRes.setApplicationType(applicationType);
        String applicationDesc = cursor.getString(cursor.getColumnIndexOrThrow("applicationDesc"));
        appRes.setApplicationDesc(applicationDesc);
        String createtime = cursor.getString(cursor.getColumnIndexOrThrow("createtime"));
        appRes.setCreatetime(createtime);
        return appRes;
    }

    /**
     * Returns every row ordered by createtime ascending. On a failure it logs and returns the rows
     * read up to that point, possibly an empty list, and it never returns null.
     */
    public List<AppRes> getAppResList() {
        Cursor cursor = null;
        List<AppRes> result = new ArrayList<AppRes>();
        try {
            SQLiteDatabase database = getReadableDatabase();
            String orderColumn = "createtime ASC";
            cursor = database.query("app_res", null, null, null, null, null, orderColumn);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppRes item = getAppResByCursor(cursor);
                    result.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

            LogTag.w("DPSSQLiteDatabase", "获取集合失败！");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Deletes every row of app_res, and any exception reaches the caller.
     */
    public void clearTableData() {
        String sql = "delete from app_res";
        getWritableDatabase().execSQL(sql);
    }
}
