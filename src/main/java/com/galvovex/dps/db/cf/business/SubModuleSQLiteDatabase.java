/*
 * Persists SubModule records in the submodule table, one row per id, through the inherited
 * DPSSQLiteDatabase helper. insertOrUpdate first looks the id up with getModuleById and then
 * either inserts a new row or updates the existing one. The list readers return rows sorted by
 * orderno, either all of them or only those of one module_id. Every read goes through
 * getModuleByCursor, so its column names must match the keys written in insertOrUpdate. The write
 * methods are synchronized on the instance, so two threads sharing one object cannot interleave
 * one call's lookup with another call's insert; the read methods are not synchronized.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.cf.entity.SubModule;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

public class SubModuleSQLiteDatabase extends DPSSQLiteDatabase {

    public SubModuleSQLiteDatabase(Context mContext) {
        super(mContext);
    }

    /**
     * 插入模块的联动关系
     */
    public synchronized boolean insertOrUpdate(SubModule module) {
        // flag starts true and becomes false only when the insert gives no positive row id, the
        // insert throws, or the update changes no rows.
        boolean flag = true;

        ContentValues initialValues = new ContentValues();
        initialValues.put("id", module.getId());
        initialValues.put("module_id", module.getModuleId());
        initialValues.put("tagName", module.getTagName());
        initialValues.put("columnCode", module.getColumnCode());
        initialValues.put("columnName", module.getColumnName());
        initialValues.put("moduleName", module.getModuleName());
        initialValues.put("ison", module.getIson());
        initialValues.put("orderno", module.getOrderNo());

        // The existence check by id picks the branch; because getModuleById also returns null when
        // its query fails, a failed lookup leads to an insert attempt.
        if (getModuleById(module.getId()) == null) {
            try {
                LogTag.i("DPSSQLiteDatabase", "submodule插入数据成功!");
                long returnId = getWritableDatabase().insert("submodule", null, initialValues);
                if (returnId > 0)
                    flag = true;
                else
                    flag = false;
            } catch (Exception e) {
                LogTag.i("DPSSQLiteDatabase", "submodule插入数据失败！");
                flag = false;
            }
        } else {
            // The update is outside any try, so an exception here reaches the caller instead of
            // becoming false; all eight columns are rewritten, id with its unchanged value.
            int updateId = getWritableDatabase().update("submodule",
                    initialValues, "id=?", new String[]{module.getId()});
            if (updateId <= 0)
                flag = false;
        }
        return flag;
    }

    /**
     * 删除联动记录
     *
     * @param id 模块ID
     */
    public synchronized boolean deleteModule(String id) {
        // Returns true even when no row had this id, because execSQL reports no row count; false
        // means only that an exception was thrown.
        boolean flag = true;
        String SQLString = "DELETE FROM submodule WHERE id=?";
        try {
            getWritableDatabase().execSQL(SQLString, new Object[]{id});
            LogTag.i("DPSSQLiteDatabase", "submodule删除记录成功！");
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "submodule删除记录失败！");
            flag = false;
        }
        return flag;
    }

    /*
     * 根据id来获得联动记录
     */
    public SubModule getModuleById(String id) {
        SubModule mSubModule = null;
        String sql = "SELECT * FROM submodule WHERE id=?";
        Cursor cursor = null;
        try {
            // The id is bound as a query argument; if several rows share it, every row is read
            // into the list but only the first in cursor order is returned.
            cursor = getReadableDatabase().rawQuery(sql, new String[]{id});
            if (cursor != null && cursor.moveToFirst()) {
                List<SubModule> moduleList = new ArrayList<SubModule>();
                do {
                    SubModule module = getModuleByCursor(cursor);
                    moduleList.add(module);
                } while (cursor.moveToNext());
                mSubModule = moduleList.get(0);
            }
        } catch (Exception e) {
            // Query or column errors give null, the same as an unknown id.
            mSubModule = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mSubModule;
    }

    /**
     * 读取模块的联动记录
     */
    private SubModule getModuleByCursor(Cursor cursor) {
        // Every column is read as a string, including ison and orderno; a missing column throws
        // and the calling reader handles it.
        SubModule module = new SubModule();
        module.setId(cursor.getString(cursor
                .getColumnIndexOrThrow("id")));
        module.setModuleId(cursor.getString(cursor
                .getColumnIndexOrThrow("module_id")));
        module.setTagName(cursor.getString(cursor
                .getColumnIndexOrThrow("tagName")));
        module.setColumnCode(cursor.getString(cursor
                .getColumnIndexOrThrow("columnCode")));
        module.setColumnName(cursor.getString(cursor
                .getColumnIndexOrThrow("columnName")));
        module.setModuleName(cursor.getString(cursor
                .getColumnIndexOrThrow("moduleName")));
        module.setIson(cursor.getString(cursor
                .getColumnIndexOrThrow("ison")));
        module.setOrderNo(cursor.getString(cursor
                .getColumnIndexOrThrow("orderno")));
        return module;
    }

    public List<SubModule> getSubModules() {
        // Unlike getModuleById, this returns an empty list rather than null when there are no rows
        // or the query fails.
        List<SubModule> subModules = new ArrayList<SubModule>();
        Cursor cursor = null;
        try {
            // Passing null for columns and selection reads every column of every row, ordered by
            // orderno ascending.
            cursor = getReadableDatabase().query("submodule", null, null, null, null, null, "orderno ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SubModule module = getModuleByCursor(cursor);
                    subModules.add(module);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // The failure is only logged; rows added before the exception stay in the returned
            // list.
            LogTag.w("DPSSQLiteDatabase", "获取集合失败！");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return subModules;
    }

    public List<SubModule> getSubModulesByModuleId(String moduleId) {
        List<SubModule> subModules = new ArrayList<SubModule>();
        // Same shape as getSubModules but limited to one module_id, returning an empty list when
        // that module has no rows.
        String sql = "SELECT * FROM submodule WHERE module_id=? ORDER BY orderno ASC";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{moduleId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SubModule module = getModuleByCursor(cursor);
                    subModules.add(module);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "获取集合失败！");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return subModules;
    }

    public synchronized void clearDataByModuleId(String moduleId) {
        // Deletes every row of the module; SQL errors are not caught and reach the caller.
        String sql = "delete from submodule WHERE module_id=?";
        getWritableDatabase().execSQL(sql, new Object[]{moduleId});
    }

    public synchronized void clearTableData() {
        // Empties the whole table; as with the other clear method, errors propagate.
        String sql = "delete from submodule";
        getWritableDatabase().execSQL(sql);
    }

}
