/*
 * Stores and reads per-page annotation rows in the "annotation" table, keyed by user, textbook and
 * page number. Rows whose recordNo is 0 hold the single page-level annotation that the page
 * methods read, write and delete, while rows with a non-zero recordNo and recordOrder 0 are
 * returned by getVideosFromPage instead. insertAnnotationInPage first looks up the recordNo 0 row
 * for the page. It then either rewrites that row through updateByCursor, keeping its id, or adds a
 * new row with a random UUID id. Readers that build objects map rows through
 * getAnnotationByCursor, and the query methods catch failures and report them as false or null.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.dps.db.cf.entity.Annotation;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 批注表
 */
public class AnnotationSQLiteDatabase extends DPSSQLiteDatabase {

    public AnnotationSQLiteDatabase(Context context) {
        super(context);
    }

    /**
     * 根据bookID、用户id、页码删除批注(recordNo为0的记录)
     *
     * @param pageNum
     */
    public boolean deleteAnnotationByID(String userID, String bookID, int pageNum) {
        boolean flag = false;
        String SQLString = "DELETE FROM annotation WHERE user_id=? AND textbook_id=? AND pageNum=" + pageNum
                + " AND recordNo=0";
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL(SQLString, new Object[]{userID, bookID});
            LogTag.i("DPSSQLiteDatabase", "note_widget删除批注成功！");
            flag = true;
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "note_widget删除批注失败！");

        }
        return flag;
    }

    /**
     * Returns the numbered records (recordNo not 0) whose recordOrder is 0 for one page, highest
     * recordNo first, for example 3, 2, 1. The result is null, not an empty list, when nothing
     * matches or when the query or the close fails.
     */
    public List<Annotation> getVideosFromPage(String userID, String bookID, int pageNum) {
        List<Annotation> result = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        String sql = "SELECT * FROM annotation WHERE user_id=? AND textbook_id = ? AND pageNum=" + pageNum
                + " AND recordOrder=0 AND recordNo!=0 ORDER BY recordNo DESC";
        try {
            database = this.getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{userID, bookID});
            // The list is created only after moveToFirst succeeds, which is why an empty result
            // stays null.
            if (cursor != null && cursor.moveToFirst()) {
                result = new ArrayList<Annotation>();
                do {
                    Annotation annotation = getAnnotationByCursor(cursor);
                    result.add(annotation);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            LogTag.w("Annotation", "getVideosFromPage");
            result = null;
        } finally {
            // A failure while closing also discards a list that was already built.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                LogTag.w("Annotation", "getVideosFromPage");
                result = null;
            }
        }

        return result;
    }

    /**
     * 获取Annotation集合
     *
     * @param userID
     * @param bookID
     * @return
     */
    public List<Annotation> getAnnotationsFromTextBook(String userID, String bookID) {
        List<Annotation> result = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            cursor = database.query("annotation", null, "user_id=? AND textbook_id=? AND recordNo =0",
                    new String[]{userID, bookID}, null, null, "pageNum ASC");
            if (cursor != null && cursor.moveToFirst()) {
                result = new ArrayList<Annotation>();
                do {
                    Annotation annotation = getAnnotationByCursor(cursor);
                    result.add(annotation);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            LogTag.w("Annotation", "getAnnotationsFromTextBook");
            result = null;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                LogTag.w("Annotation", "getAnnotationsFromTextBook");
                result = null;
            }
        }

        return result;
    }

    /**
     * 根据游标查询进行数据更新
     *
     * @param cursor
     * @param annotation
     * @return
     */
    public boolean updateByCursor(Cursor cursor, Annotation annotation) {
        boolean flag = true;
        try {
            String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));

            ContentValues values = new ContentValues();
            values.put("bitmap", annotation.getBitmap());
            values.put("meta", annotation.getMeta());
            values.put("pageNum", annotation.getPageNum());
            values.put("user_id", annotation.getUserID());
            values.put("recordNo", annotation.getRecordNo());
            values.put("recordOrder", annotation.getRecordOrder());
            values.put("shapes", annotation.getShapes());
            // shareState is stored as 1 or 0, and getAnnotationByCursor reads any value above 0
            // back as true.
            values.put("shareState", (short) (annotation.isShareState() ? 1 : 0));
            values.put("textbook_id", annotation.getBookID());
            int count = getWritableDatabase().update("annotation", values,
                    "id=?", new String[]{id});
            flag = count > 0;
        } catch (Exception e) {
            LogTag.w("Annotation", "updateByCursor");
            flag = false;
        }
        return flag;
    }

    /**
     * Upsert for the page-level annotation: looks up the recordNo 0 row that matches the
     * annotation's book, page and user. If that row exists it is updated in place; otherwise a new
     * row is inserted. The returned flag is the result of that update or insert.
     */
    public boolean insertAnnotationInPage(Annotation annotation) {
        boolean flag = true;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            cursor = database.query("annotation", null, "textbook_id=? AND pageNum="
                    + annotation.getPageNum() + " AND user_id=? AND recordNo =0",
                    new String[]{annotation.getBookID(), annotation.getUserID()},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // If several rows match, only the first one is rewritten.
                boolean b = updateByCursor(cursor, annotation);
                if (b) {
                    cursor.close();
                    flag = true;
                } else {
                    cursor.close();
                    flag = false;
                }
            } else {
                cursor.close();
                // 插入数据
                flag = insert(annotation);
            }
        } catch (Exception e) {
            LogTag.w("Annotation", "insertAnnotationInPage");
            flag = false;
        }
        return flag;
    }

    /**
     * True when the user has a page-level (recordNo 0) annotation for this book and page. Any
     * failure is reported as false, the same as when no row exists.
     */
    public boolean isHavingAnnotationInPage(String userID, String bookID, int pageNum) {
        boolean flag = true;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            cursor = database.query("annotation", null, "textbook_id=? AND pageNum=" + pageNum
                    + " AND user_id=? AND recordNo=0", new String[]{bookID, userID}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                flag = true;
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                flag = false;
            }

        } catch (Exception e) {
            LogTag.w("Annotation", "isHavingAnnotationInPage");
            flag = false;
        }

        return flag;
    }

    /**
     * 如果不存在则返回null
     *
     * @param userID
     * @param bookID
     * @param pageNum
     * @return
     */
    public Annotation getAnnotationByPage(String userID, String bookID, int pageNum) {
        // Only the first recordNo 0 row for the page is read. A query error also gives null, so
        // callers cannot tell an error from an absent row.
        Annotation annotation = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            cursor = database.query("annotation", null, "textbook_id=? AND pageNum=" + pageNum
                    + " AND user_id=? AND recordNo=0", new String[]{bookID, userID}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                annotation = getAnnotationByCursor(cursor);
                if (annotation != null) {
                    cursor.close();
                } else {
                    cursor.close();
                    annotation = null;
                }
            } else {
                cursor.close();
                annotation = null;
            }

        } catch (Exception e) {
            LogTag.w("Annotation", "getAnnotationByPage");
            annotation = null;
        }

        return annotation;
    }

    /**
     * Copies the current cursor row into a new Annotation. The cursor must be positioned on a row
     * that has every listed column; otherwise getColumnIndexOrThrow throws
     * IllegalArgumentException. The callers in this class run it inside their own try blocks.
     */
    public Annotation getAnnotationByCursor(Cursor cursor) {
        Annotation annotation = new Annotation();
        String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        annotation.setId(id);
        String bookID = cursor.getString(cursor.getColumnIndexOrThrow("textbook_id"));
        annotation.setBookID(bookID);
        int pageNo = cursor.getInt(cursor.getColumnIndexOrThrow("pageNum"));
        annotation.setPageNum(pageNo);
        int recordNo = cursor.getInt(cursor.getColumnIndexOrThrow("recordNo"));
        annotation.setRecordNo(recordNo);
        int recordOrder = cursor.getInt(cursor.getColumnIndexOrThrow("recordOrder"));
        annotation.setRecordOrder(recordOrder);
        short shareState = cursor.getShort(cursor.getColumnIndexOrThrow("shareState"));
        // Any stored shareState above 0 becomes true.
        annotation.setShareState(shareState > 0);
        String userID = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
        annotation.setUserID(userID);
        String shapesJson = cursor.getString(cursor.getColumnIndexOrThrow("shapes"));
        annotation.setShapes(shapesJson);
        String metaJson = cursor.getString(cursor.getColumnIndexOrThrow("meta"));
        annotation.setMeta(metaJson);
        byte[] bitmap = cursor.getBlob(cursor.getColumnIndexOrThrow("bitmap"));
        annotation.setBitmap(bitmap);
        return annotation;
    }

    /**
     * Adds a new row with a freshly generated random UUID as its id, so two calls for the same
     * page create two rows. insertAnnotationInPage calls it only after finding no existing
     * recordNo 0 row. SQLiteDatabase.insert returns the new row id, or -1 on error, so true means
     * the row was written.
     */
    private boolean insert(Annotation annotation) {
        boolean flag = false;
        ContentValues values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("bitmap", annotation.getBitmap());
        values.put("meta", annotation.getMeta());
        values.put("pageNum", annotation.getPageNum());
        values.put("recordNo", annotation.getRecordNo());
        values.put("recordOrder", annotation.getRecordOrder());
        values.put("shapes", annotation.getShapes());
        values.put("user_id", annotation.getUserID());
        short shareState = (short) (annotation.isShareState() ? 1 : 0);
        values.put("shareState", shareState);
        values.put("textbook_id", annotation.getBookID());
        try {

            LogTag.i("DPSSQLiteDatabase", "annotation插入数据成功!");
            if (getWritableDatabase().insert("annotation", null, values) > 0) {
                flag = true;
            }
        } catch (Exception e) {
            LogTag.i("DPSSQLiteDatabase", "annotation插入数据失败！");
        }
        return flag;
    }
}
