/*
 * Manages book group names in the "dps_group" table, where each group is found by its group_name.
 * insertBookGroup adds a name, updateBookGroup renames one, getAllGroupName lists the names and
 * deleteGroup removes one. Failures are logged and their stack traces printed, and the methods
 * then return false, an empty or partial list, or simply return.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;

/**
 * 书籍分组的数据库操作
 */
public class BookGroupSQLiteDatabase extends DPSSQLiteDatabase {


    public BookGroupSQLiteDatabase(Context context) {
        super(context);
    }

    /**
     * 插入数据
     *
     * @param groupName
     * @return
     */
    public boolean insertBookGroup(String groupName) {
        // Adds a row that sets only group_name, without checking whether the name already exists.
        // Returns true when insert returns a row id above 0, since SQLiteDatabase.insert returns
        // -1 on error.
        boolean flag = false;
        // 创建插入容器
        ContentValues values = new ContentValues();
        values.put("group_name", groupName);
        try {
            SQLiteDatabase database = getWritableDatabase();
            long execSQL = database.insert("dps_group", null, values);
            if (execSQL > 0)
                flag = true;
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "BookGroupSQLiteDatabase insertBookGroup error!");
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 修改数据
     *
     * @param oldGroupName
     * @param newGroupName
     * @return
     */
    public boolean updateBookGroup(String oldGroupName, String newGroupName) {
        // Renames every row whose group_name equals oldGroupName. Returns true once the statement
        // runs, even if no row matched.
        boolean flag = false;
        String sql = "update dps_group set group_name=? where group_name=?";
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL(sql, new Object[]{newGroupName, oldGroupName});
            flag = true;
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "BookGroupSQLiteDatabase updateBookGroup error!");
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 获取所有的分组名称
     *
     * @return
     */
    public ArrayList<String> getAllGroupName() {
        // Returns the names in the order SQLite yields them, since the query has no ORDER BY. On
        // no rows or on an error the list is empty or partial, and it is never null.
        Cursor cursor = null;
        ArrayList<String> allGroup = new ArrayList<String>();
        String sql = "select group_name from dps_group";
        try {
            SQLiteDatabase database = getReadableDatabase();
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Column 0 is group_name, the only column selected.
                    String group_name = cursor.getString(0);
                    allGroup.add(group_name);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "getAllGroupName error");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allGroup;
    }

    /**
     * 删除分组
     *
     * @param groupName
     */
    public void deleteGroup(String groupName) {
        // Removes every row with this name. Errors are logged and are not reported to the caller.
        String sql = "delete from dps_group where group_name=?";
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL(sql, new Object[]{groupName});
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "deleteGroup error");
            e.printStackTrace();
        }
    }

}
