/*
 * Stores and reads education records in the SQLite table educationrecord, using the database that
 * DPSSQLiteDatabase opens through getReadableDatabase and getWritableDatabase. Most queries are
 * built as SQL text, with each string value passed through escapeSql and numbers appended
 * unquoted. Reads go through rawQueryBySQL or a direct query, and every row is turned into an
 * object by getEducationRecordByCursor, which lets record_type pick the instance. Writes use
 * ContentValues with insert or update, or plain statements through rawExecuteSql. Lookups that
 * find nothing return null rather than an empty list, so callers test for null before using a
 * result.
 */
package com.galvovex.dps.view.eduactionrecord.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.galvovex.dps.db.cf.business.DPSSQLiteDatabase;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.ComparatorByShareState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 教材记录数据库操作类
 */
public class EducationRecordDao extends DPSSQLiteDatabase implements IEducationRecordDao {

    private static final String TAG = "EduacionRecordDao";

    private Context mContext;

    public EducationRecordDao(Context context) {

        super(context);
        mContext = context;
       
    }

    /**
     * Doubles single quotes so the value can be placed inside a quoted SQL literal.
     */
    private static String escapeSql(String value) {
        // String.valueOf turns a null value into the text null, so a null id matches only rows
        // whose column holds those four letters; O'Neil becomes O''Neil and stays one literal
        // inside the quotes.
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    public boolean save(EducationRecord eduactionRecord) {

        // Stays false for a null record, a failed insert or an exception, so callers cannot tell
        // these cases apart.
        boolean isSaveOK = false;

        if (eduactionRecord != null) {

            ContentValues cValues = new ContentValues();

            cValues.put("id", eduactionRecord.getId());

            cValues.put("name", eduactionRecord.getName());

            cValues.put("record_type", eduactionRecord.getRecordType());

            cValues.put("time_created", eduactionRecord.getTimeCreated());

            cValues.put("user_id", eduactionRecord.getUserId());

            cValues.put("share_state", eduactionRecord.getShareState());
            cValues.put("book_id", eduactionRecord.getBookId());
            cValues.put("page_num", eduactionRecord.getPageNum());
            cValues.put("exfc_id", eduactionRecord.getExfcId());
            cValues.put("file_path", eduactionRecord.getFilePath());
            cValues.put("meta", eduactionRecord.getMeta());
            cValues.put("extra", eduactionRecord.getExtra());

            try {

                // SQLiteDatabase.insert returns the new row id, or -1 on error, so any value above
                // zero is treated as success.
                if (getWritableDatabase().insert("educationrecord", null,
                        cValues) > 0) {
                    LogTag.i(TAG, "插入数据成功");

                    isSaveOK = true;
                } else {
                    LogTag.i(TAG, "插入数据失败");

                    isSaveOK = false;
                }
            } catch (Exception e) {

                LogTag.i(TAG, e.getMessage());
            }
        }

        return isSaveOK;
    }

    @Override
    public void close() {

        super.close();
    }

    /**
     * getEducationRecordByCursor:根据查询数据库的游标游标生成EduacionRecord对象 <br/>
     * 
     * @param cursor
     *            数据库查询返回的Cursor对象，作为生成EduacionRecord的数据参数
     * @return 根据Cursor内的数据，生成的EduacionRecord对象
     */
    public static EducationRecord getEducationRecordByCursor(Cursor cursor) {

        // record_type is read first because EducationRecordManager.getRecordInstance uses it to
        // choose the object that the remaining columns fill; the cursor must already sit on a row,
        // and getColumnIndexOrThrow throws if a column is missing from the result.
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("record_type"));

        EducationRecord eRecord = EducationRecordManager.getRecordInstance(type);

        eRecord.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));

        eRecord.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));

        eRecord.setTimeCreated(cursor.getLong(cursor.getColumnIndexOrThrow("time_created")));

        eRecord.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));

        // share_state is read as a short to fit the setter.
        eRecord.setShareState(cursor.getShort(cursor.getColumnIndexOrThrow("share_state")));

        eRecord.setBookId(cursor.getString(cursor.getColumnIndexOrThrow("book_id")));

        eRecord.setPageNum(cursor.getInt(cursor.getColumnIndexOrThrow("page_num")));

        eRecord.setExfcId(cursor.getString(cursor.getColumnIndexOrThrow("exfc_id")));

        eRecord.setMeta(cursor.getString(cursor.getColumnIndexOrThrow("meta")));

        eRecord.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));

        eRecord.setExtra(cursor.getString(cursor.getColumnIndexOrThrow("extra")));


        return eRecord;
    }

    @Override
    public boolean isHavingEducationByIdAndPageNumAndType(EducationRecord educationRecord) {
        boolean hasEducationRecordById = false;
        // Matches one user's records of one type on one page of one book, for example book B, user
        // U, page 5, type 3 gives book_id='B' AND user_id='U' AND page_num=5 AND record_type=3.
        String sql = "SELECT * FROM educationrecord WHERE "
                + "book_id='" + escapeSql(educationRecord.getBookId()) + "'" + " AND "
                + "user_id='" + escapeSql(educationRecord.getUserId()) + "'" + " AND "
                + "page_num=" + educationRecord.getPageNum() + " AND "
                + "record_type=" + educationRecord.getRecordType();
        List<EducationRecord> temp = rawQueryBySQL(sql);
        if (temp != null && temp.size() > 0) {
            // With several matches the list is ordered by ComparatorByShareState before the first
            // entry is taken, so which id wins depends on that comparator rather than on row
            // order.
            if (temp.size() > 1) {
                ComparatorByShareState comparatorByShareState = new ComparatorByShareState();
                Collections.sort(temp, comparatorByShareState);
            }
            // Writes the found id back into the argument, so the caller's object points at the
            // stored row after a true result.
            educationRecord.setId(temp.get(0).getId());
            hasEducationRecordById = true;
        }
        return hasEducationRecordById;
    }

    @Override
    public boolean deleteById(EducationRecord eduactionRecord) {
        boolean isDeleteSucess = false;

        // All rows with this id are removed.
        String sql = "DELETE FROM educationrecord WHERE id='" + escapeSql(eduactionRecord.getId()) + "'";

        try {
            // execSQL reports no row count, so true means only that the statement ran without an
            // exception, even when no row had this id.
            getWritableDatabase().execSQL(sql);

            LogTag.i(TAG, "删除教材记录成功！");

            isDeleteSucess = true;

        } catch (Exception e) {

            LogTag.i(TAG, "删除教材记录失败！");

            isDeleteSucess = false;
        }

        return isDeleteSucess;
    }

    @Override
    public List<EducationRecord> getEducationRecordInPageNumByEducationRecord(
            EducationRecord educationRecord) {
        // Same filter as isHavingEducationByIdAndPageNumAndType, but the whole match list is
        // returned unsorted, or null when nothing matches.
        String sql = "SELECT * FROM educationrecord WHERE "
                + "book_id='" + escapeSql(educationRecord.getBookId()) + "'" + " AND "
                + "user_id='" + escapeSql(educationRecord.getUserId()) + "'" + " AND "
                + "page_num=" + educationRecord.getPageNum() + " AND "
                + "record_type=" + educationRecord.getRecordType();
        return rawQueryBySQL(sql);
    }

    @Override
    public List<EducationRecord> getAllEducationRecordInTextBookByType(String userId,
            String bookID, int recordType) {
        // Covers every page of the book for one user and one type.
        String sql = "SELECT * FROM educationrecord WHERE "
                + "book_id='" + escapeSql(bookID) + "'" + " AND "
                + "user_id='" + escapeSql(userId) + "'" + " AND "
                + "record_type=" + recordType;

        return rawQueryBySQL(sql);
    }

    @Override
    public List<EducationRecord> getEducationRecordsInPageNumByType(String userId, String bookId,
            int pageNum, int type) {
        String sql = "SELECT * FROM educationrecord WHERE "
                + "book_id='" + escapeSql(bookId) + "'" + " AND "
                + "user_id='" + escapeSql(userId) + "'" + " AND "
                + "page_num=" + pageNum + " AND "
                + "record_type=" + type;

        return rawQueryBySQL(sql);
    }

    /**
     * Shared by the update and delete helpers below; true means the statement raised no exception,
     * not that a row changed, and the log text is the same whatever statement runs.
     */
    private boolean rawExecuteSql(String sql) {
        boolean isSucess = false;
        try {
            getWritableDatabase().execSQL(sql);

            LogTag.i(TAG, "修改教材记录成功！");

            isSucess = true;

        } catch (Exception e) {

            LogTag.i(TAG, "修改教材记录失败！");

            isSucess = false;
        }

        return isSucess;
    }

    public List<EducationRecord> rawQueryBySQL(String sql) {

        // Stays null when the query has no rows or throws, so an empty result is never returned as
        // an empty list.
        List<EducationRecord> retValue = null;

        Cursor cursor = null;

        try {
            cursor = getReadableDatabase().rawQuery(sql, null);

            // moveToFirst is false for an empty result, which skips list creation and leaves the
            // null result.
            if (cursor != null && cursor.moveToFirst()) {

                retValue = new ArrayList<EducationRecord>();

                // Each row is mapped in cursor order; the order follows any ORDER BY in the SQL
                // and is otherwise up to SQLite.
                do {
                    EducationRecord eRecord = getEducationRecordByCursor(cursor);
                    retValue.add(eRecord);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            retValue = null;
        } finally {
            // Closing in finally releases the cursor on success and after an exception alike.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return retValue;
    }

    @Override
    public EducationRecord getEducationRecordByID(EducationRecord educationRecord) {
        EducationRecord retRecord = null;
        String sql = "SELECT * FROM educationrecord WHERE "
                + "id='" + escapeSql(educationRecord.getId()) + "'";
        Log.i("", "getEducationRecordByID id : " + educationRecord.getId());
        List<EducationRecord> list = rawQueryBySQL(sql);
        // Only the first row is used if several share the id.
        if (list != null && list.size() > 0) {
            Log.i("", "getEducationRecordByID list size: " + list.size());
            retRecord = list.get(0);
        }
        return retRecord;
    }

    @Override
    public boolean updateEducationRecordByID(EducationRecord eRecord) {
        boolean isUpdateSucess = false;

        // Checks that a row with this id exists before updating; when none exists the method
        // returns false and inserts nothing.
        Cursor cursor = getReadableDatabase().query("educationrecord", null,
                "id='" + escapeSql(eRecord.getId()) + "'",
                null,
                null,
                null,
                null);

        // Both branches close the cursor, which is opened only to test for the row.
        if (cursor != null && cursor.moveToFirst()) {

            isUpdateSucess = updateByCursor(cursor, eRecord);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return isUpdateSucess;
    }

    private boolean updateByCursor(Cursor cursor, EducationRecord eRecord) {

        boolean isUpdateSucess = false;

        // The cursor only guards the update here; its columns are not read.
        if (cursor != null) {
            try {
                // id is left out of the values, so the row keeps its key and every other column is
                // overwritten from eRecord.
                ContentValues cValues = new ContentValues();

                cValues.put("name", eRecord.getName());

                cValues.put("record_type", eRecord.getRecordType());

                // time_created is taken from the field directly rather than through the getter
                // used elsewhere.
                cValues.put("time_created", eRecord.timeCreated);

                cValues.put("user_id", eRecord.getUserId());

                cValues.put("share_state", eRecord.getShareState());
                cValues.put("book_id", eRecord.getBookId());
                cValues.put("page_num", eRecord.getPageNum());
                cValues.put("exfc_id", eRecord.getExfcId());
                cValues.put("meta", eRecord.getMeta());
                cValues.put("file_path", eRecord.getFilePath());
                cValues.put("extra", eRecord.getExtra());

                // update returns the number of changed rows, so true needs at least one row with
                // this id.
                if (getWritableDatabase()
                        .update("educationrecord", cValues,
                                "id='" + escapeSql(eRecord.getId()) + "'",
                                null) > 0) {

                    isUpdateSucess = true;
                }
            } catch (Exception e) {
                LogTag.i(TAG, "updateByCursor");
            }
        }

        return isUpdateSucess;
    }

    @Override
    public EducationRecord getEducationRecordByID(String id) {
        EducationRecord retRecord = null;
        // Returns the first row with this id, or null when there is none.
        String sql = "SELECT * FROM educationrecord WHERE "
                + "id='" + escapeSql(id) + "'";
        List<EducationRecord> list = rawQueryBySQL(sql);
        if (list != null && list.size() > 0) {
            retRecord = list.get(0);
        }
        return retRecord;
    }

    @Override
    public List<EducationRecord> getAllInTextBook(String userID, String bookID, boolean isOnlyMine) {

        String sql = "SELECT * FROM educationrecord WHERE "
                + "book_id='" + escapeSql(bookID) + "'";
        // Without isOnlyMine the result holds the user's own rows plus rows with share_state=1,
        // limited to record types 99, 3, 2 and 4; for book B and user U the clause reads
        // book_id='B' AND (user_id='U' OR share_state=1) AND (record_type=99 OR record_type=3 OR
        // record_type=2 OR record_type=4).
        if (!isOnlyMine) {
            sql = sql
                    + " AND "
                    + "("
                    + "user_id='"
                    + escapeSql(userID)
                    + "'"
                    + " OR "
                    + "share_state=1"
                    + ")"
                    + " AND "
                    + "("
                    + "record_type=99"
                    + " OR "
                    + "record_type=3"
                    + " OR "
                    + "record_type=2"
                    + " OR "
                    + "record_type=4"
                    + ")";
        } else {
            // With isOnlyMine only the user's rows remain, of any record type.
            sql = sql + " AND " + "user_id='" + escapeSql(userID) + "'";
        }
        // Rows come back in ascending page order in both cases.
        sql = sql + " order by " + "page_num" + " asc";

        return rawQueryBySQL(sql);
    }

    @Override
    public List<EducationRecord> getEducationRecordsInPageNum(String userID, String bookID,
            int pageNum) {
        // Applies the same own-or-shared and type filter as getAllInTextBook, but to a single page
        // and without ordering.
        String sql = "SELECT * FROM educationrecord WHERE "
                + "book_id='" + escapeSql(bookID) + "'" + " AND "
                + "page_num=" + pageNum + " AND "
                + "("
                + "user_id='"
                + escapeSql(userID)
                + "'"
                + " OR "
                + "share_state=1"
                + ")"
                + " AND "
                + "("
                + "record_type=99"
                + " OR "
                + "record_type=3"
                + " OR "
                + "record_type=2"
                + " OR "
                + "record_type=4" + ")";
        return rawQueryBySQL(sql);
    }

    @Override
    public boolean renameRecord(EducationRecord eRecord) {

        // Changes only name and time_created, so a rename also stamps the record with the time
        // carried by eRecord; the result says only that the statement ran.
        String sql = "UPDATE educationrecord SET name='"
                + escapeSql(eRecord.getName()) + "',"
                + "time_created=" + eRecord.getTimeCreated()
                + " WHERE "
                + "id='" + escapeSql(eRecord.getId()) + "'";

        return rawExecuteSql(sql);
    }

    @Override
    public List<EducationRecord> getEducationRecordByID(String userID, String bookID, String exfcId) {
        // Returns every record of the user in the book with this exfc_id, or null when none match.
        String sql = "SELECT * FROM educationrecord WHERE "
                + "user_id='" + escapeSql(userID) + "'" + " AND "
                + "book_id='" + escapeSql(bookID) + "'" + " AND "
                + "exfc_id='" + escapeSql(exfcId) + "'";
        return rawQueryBySQL(sql);
    }

    @Override
    public void deleteAllData(Context context) {

        // Clears the table for all users and books; the success flag from rawExecuteSql is
        // discarded.
        String sql = "DELETE FROM educationrecord";

        rawExecuteSql(sql);
    }

    @Override
    public boolean deleteAllSharedRecord(String userID) {
        // Removes the user's rows whose share_state is -1 or 1; rows with any other share_state
        // stay.
        String sql = "DELETE FROM educationrecord WHERE "
                + "user_id='" + escapeSql(userID) + "'" + " AND "
                + "(" + "share_state=-1"
                + " OR "
                + "share_state=1" + ")";
        return rawExecuteSql(sql);
    }

    /* 保存便签信息 */
    public boolean insertRecordOrUpdate(EducationRecord record) {
        // Rows are matched by user_id, book_id, page_num and file_path rather than by id, and
        // share_state is not written, so an insert leaves it to the table default and an update
        // keeps the stored value.
        boolean isSaveOk = false;

        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("user_id", record.getUserId());
        values.put("book_id", record.getBookId());
        values.put("meta", record.getMeta());
        values.put("record_type", record.getRecordType());
        values.put("time_created", record.getTimeCreated());
        values.put("page_num", record.getPageNum());
        values.put("name", record.getName());
        values.put("file_path", record.getFilePath());
        values.put("exfc_id", record.getExfcId());
        values.put("extra", record.getExtra());

        Cursor cursor = null;

        try {
            // The query only counts matching rows, so it selects just the key columns.
            cursor = getReadableDatabase().query("educationrecord",
                    new String[] { "user_id", "book_id", "page_num", "file_path" },
                    "user_id='" + escapeSql(record.getUserId()) + "' AND "
                            + "book_id='" + escapeSql(record.getBookId()) + "' AND "
                            + "page_num='" + record.getPageNum() + "' AND "
                            + "file_path='" + escapeSql(record.getFilePath()) + "'",
                    null, null, null, null);
            if (cursor != null) {
                // No match inserts a new row; one or more matches are all updated with the same
                // values, id included.
                if (cursor.getCount() == 0) {
                    long rowNum = getWritableDatabase().insert(
                            "educationrecord", null, values);
                    if (rowNum > 0) {
                        isSaveOk = true;
                    } else {
                        isSaveOk = false;
                    }
                } else {
                    int num = getWritableDatabase().update(
                            "educationrecord",
                            values,
                            "user_id='" + escapeSql(record.getUserId()) + "' AND "
                                    + "book_id='" + escapeSql(record.getBookId()) + "' AND "
                                    + "page_num='" + record.getPageNum() + "' AND "
                                    + "file_path='" + escapeSql(record.getFilePath()) + "'", null);
                    // True when at least one matching row was changed.
                    isSaveOk = num > 0;
                }
            }


        } catch (Exception e) {
            // Any exception leaves the result false, and the cursor is still closed in finally.
            LogTag.w(TAG, "插入或者修改错误");
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        

        return isSaveOk;
    }

    /**
     * getRecordsFromPage:根据user ID，textbook
     * ID，uri查找便签
     */
    public List<EducationRecord> getRecordsFromPage(String mUserID,
                                                    String mTextBookID,
                                                    String uri) {
        List<EducationRecord> list = null;
        // Matches one file path for the user and book across every page, and returns null when
        // nothing matches.
        Cursor cursor = getReadableDatabase().query("educationrecord",
                null, "user_id='" + escapeSql(mUserID) + "' AND "
                        + "book_id='" + escapeSql(mTextBookID) + "' AND "
                        + "file_path='" + escapeSql(uri) + "'",
                null, null, null, null);
        // The cursor is closed in both branches once the rows have been read.
        if (cursor != null && cursor.moveToFirst()) {
            list = new ArrayList<EducationRecord>();
            do {
                EducationRecord eRecord = getEducationRecordByCursor(cursor);
                list.add(eRecord);
            } while (cursor.moveToNext());

            cursor.close();
        } else {
            cursor.close();
            return null;
        }

        return list;
    }
    
    public void deleteRecordByNoteId(String userId,String bookId,String uri,String index) {
        // The page is given as text and compared quoted, using the same four fields that
        // insertRecordOrUpdate uses to find a row; failures are only logged and nothing is
        // returned.
        String SQLString = "DELETE FROM educationrecord WHERE user_id='" + escapeSql(userId)+"' AND book_id='"+escapeSql(bookId)+"' AND"
                + " file_path='"+escapeSql(uri)+"' AND page_num='"+escapeSql(index)+"'";
        try { 
            getWritableDatabase().execSQL(SQLString); 
            LogTag.i(TAG, "educationrecord删除便签成功！"); 
        } catch (Exception e) { 
            LogTag.w(TAG, "educationrecord删除便签失败！");
        } 
        
    }

    public EducationRecord getEducationRecordBySql(String userId,String bookId,String pageNum,String filePath) {
        EducationRecord record = null;
        // Looks up the row by the same four fields insertRecordOrUpdate uses as its key, returning
        // the first match or null.
        String sql = "SELECT * FROM educationrecord WHERE user_id='"+escapeSql(userId)+"' AND book_id='"+escapeSql(bookId)+"' AND page_num='"+escapeSql(pageNum)+"' AND file_path='"+escapeSql(filePath)+"'";
        List<EducationRecord> list = rawQueryBySQL(sql);
        if(list != null && list.size() > 0){
            record = list.get(0);
        }
        return record;
        
    }
    
    public EducationRecord getEducationRecordByName(String userId,String bookId,String name) {
        EducationRecord record = null;
        // With duplicate names in a book only the first row returned by the query is used.
        String sql = "SELECT * FROM educationrecord WHERE user_id='"+escapeSql(userId)+"' AND book_id='"+escapeSql(bookId)+"' AND name='"+escapeSql(name)+"'";
        List<EducationRecord> list = rawQueryBySQL(sql);
        if(list != null && list.size() > 0){
            record = list.get(0);
        }
        return record;
        
    }
    
    public EducationRecord getEducationRecordByType(String userId,String bookId,int type) {
        EducationRecord record = null;
        // The type is compared as quoted text, and the first record of that type for the user and
        // book is returned, or null.
        String sql = "SELECT * FROM educationrecord WHERE user_id='"+escapeSql(userId)+"' AND book_id='"+escapeSql(bookId)+"' AND record_type='"+type+"'";
        List<EducationRecord> list = rawQueryBySQL(sql);
        if(list != null && list.size() > 0){
            record = list.get(0);
        }
        return record;
        
    }
}
