/*
 * Reads and writes rows of the SQLite table textbook, and of a view joining it with
 * iclass_batchcert, through the handles DPSSQLiteDatabase provides. Queries map rows to TextBook
 * with getTextBookByCursor, close their Cursor in finally, and mostly turn exceptions into a log
 * line plus a fallback such as false, 0, -1, null or a partly filled list. Many list queries
 * append to a caller-supplied list and return that same list. deleteBookById runs checkBookBelong
 * first; getAllTextBooksForCloudMultiFiles filters through getBooksForCloudMultiFiles;
 * getTextBookLocalPath chains getTextBookType, FileHelper and getFileExt. beginTransaction and
 * endTransaction bracket a batch of writes, and endTransaction commits and then closes.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cf.entity.TextBookDetailed;
import com.galvovex.dps.db.cloudplatforms.entity.BatchCert_Rs;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.file.FileHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 教材表的数据库操作
 */
public class TextBookSQLiteDatabase extends DPSSQLiteDatabase {

    /**
     * Hands the Context to DPSSQLiteDatabase, which opens the database; apart from the static view
     * name this class keeps no state of its own.
     */
    public TextBookSQLiteDatabase(Context context) {
        super(context);
    }

    /**
     * 根据书名删除教材信息
     *
     * @param textBookName 教材名称
     * @return 删除成功与否
     */
    public boolean deleteTextBookByBookName(String textBookName) {
        // Deletes every row whose textbook_name equals the argument, so books sharing a name are
        // removed together. execSQL reports no row count, so true means only that no exception
        // occurred, including when nothing matched. String.valueOf turns a null name into the text
        // "null", which is then matched literally.
        String SQLString = "DELETE  FROM textbook WHERE textbook_name=?";
        try {
            getWritableDatabase().execSQL(SQLString, new Object[]{String.valueOf(textBookName)});
            return true;
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "删除教材表的一条数据失败！");
            return false;
        }
    }

    /**
     * 根据id删除教材信息
     *
     * @param textBookId 教材专用的uuid
     * @return 删除成功与否
     */
    public boolean deleteTextBookByBookId(String textBookId) {
        // Same pattern keyed on textbook_id; true is returned whether or not a row with that id
        // existed.
        String SQLString = "DELETE  FROM textbook WHERE textbook_id=?";
        try {
            getWritableDatabase().execSQL(SQLString, new Object[]{String.valueOf(textBookId)});
            return true;
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "删除教材表的一条数据失败！");
            return false;
        }
    }


    /**
     * 删除所有的教材数据
     *
     * @return 删除成功与否
     */
    public boolean deleteAllTextBooks() {
        // Removes the rows of every user, deleted or not, in a single statement with no filter.
        String SQLString = "DELETE  FROM textbook";
        try {
            getWritableDatabase().execSQL(SQLString);
            return true;
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "删除教材表的所有数据失败！");
            return false;
        }
    }

    /**
     * 插入教材的信息
     *
     * @param textBook 教材的信息
     * @return 插入的记录的id
     */

    public long insertTextBook(TextBook textBook) {
        // Copies the TextBook into ContentValues whose keys must match the textbook column names
        // exactly, including the spelling "decription" used for the description column. The meta
        // and isDowding columns are not set here; insertTextBookOrUpdate is the insert path that
        // writes meta.
        ContentValues values = new ContentValues();

        values.put("textbook_id",
                textBook.getTextBookId());
        values.put("author",
                textBook.getAuthor());
        values.put("cover_name",
                textBook.getCoverName());
        values.put("cover_url",
                textBook.getCoverUrl());
        values.put("cover_local",
                textBook.getCoverLocal());
        values.put("date",
                textBook.getTime());
        values.put("decription",
                textBook.getDescription());
        values.put("download_type",
                textBook.getDownloadType());
        values.put("file_url",
                textBook.getFileUrl());
        // finished is stored as a short; getTextBookByCursor reads it back with getShort, and
        // getTextBookFinishedState treats only the value 1 as finished.
        values.put("finished",
                (short) textBook.getFinish());
        values.put("textbook_name",
                textBook.getTextBookName());
        values.put("groupname",
                textBook.getGroup());
        values.put("isdeleted",
                textBook.getIsDeleted());
        values.put("accredit",
                textBook.getHasAccredit());
        values.put("decompressed",
                textBook.getHasDeCompressed());
        values.put("netdiskpath",
                textBook.getNetDiskPath());
        values.put("userid",
                textBook.getUserID());
        values.put("mainxml",
                textBook.getMainxml());
        values.put("rate",
                textBook.getRate());
        values.put("useEndTime", textBook.getUseEndTime());
        values.put("beginDate", textBook.getBeginDate());
        values.put("endDate", textBook.getEndDate());
        values.put("endDateExtend", textBook.getEndDateExtend());
        values.put("cpUserId", textBook.getCpUserId());
        values.put("book_type", textBook.getBookType());
        values.put("file_name", textBook.getFileName());
        values.put("file_size", textBook.getFileSize());
        values.put("file_updatetime", textBook.getFileUpdatetime());
        values.put("need_update", textBook.getNeedUpdate());
        values.put("read_progress", textBook.getReadProgress());
        values.put("belong_type", textBook.getBelongType());
        values.put("belong", textBook.getBelong());
        values.put("desc_version", textBook.getDescVersion());
        values.put("book_order", textBook.getOrder());
        values.put("file_version", textBook.getFileVersion());
        values.put("book_order_new", textBook.getBookOrder());
        values.put("need_update1", textBook.getNeedUpdate1());
        values.put("desc_version1", textBook.getDescVersion1());
        values.put("file_version1", textBook.getFileVersion1());
        values.put("not_belong", textBook.getNotBelong());
        values.put("local_created", textBook.getLocalCreated());
        values.put("file_count", textBook.getFileCount());
        values.put("relatedId", textBook.getRelatedId());
        values.put("shareUrl", textBook.getShareUrl());
        // local_book_name comes from getLocalBookName and falls back to the textbook_id when that
        // is null, so checkIsBookExistByLocalBookID and getTextBookByLocalBookName can then find
        // the row by its id.
        if (textBook.getLocalBookName() != null) {
            values.put("local_book_name",
                    textBook.getLocalBookName());
        } else {
            values.put("local_book_name",
                    textBook.getTextBookId());
        }

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails without
        // throwing (for example on a constraint conflict); the catch below returns 0 instead, so
        // callers must treat both -1 and 0 as failure.
        try {
            long nIndex = getWritableDatabase().insert(
                    "textbook", null,
                    values);
            Log.i("sqlite", "是否插入成功" + nIndex);
            return nIndex;
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "插入教材数据失败！");
            return 0;
        }
    }

    /**
     * 判断是否存在该名称的教材
     *
     * @param textBookName 教材名称
     * @return true 存在，false 不存在
     */
    public boolean judgeDupbNameHasDecompress(String textBookName) {
        // Counts rows with this exact textbook_name and returns true when the count is at least 1;
        // the decompressed column plays no part in the result. A query failure logs an empty
        // message and yields false, the same answer as "not found".
        boolean judge = false;
        String SQLString = "select count(*) from textbook where textbook_name=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(textBookName)});
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    judge = true;
                }
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return judge;
    }

    /**
     * 根据教材的id查询教材的信息
     *
     * @param textBookId 教材id
     * @return 教材的信息
     */
    public synchronized TextBook getTextBookById(String textBookId) {
        // Synchronized on this instance, so it cannot run at the same time as the other
        // synchronized members such as updateTextBookColumnItem(String, String, String) or
        // insertTextBookOrUpdate. Only the first matching row is mapped; null means no row or a
        // failure. checkBookBelong relies on this lookup.
        TextBook textBook = null;
        String SQLString = "SELECT * FROM textbook WHERE textbook_id=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(textBookId)});
            if (cursor != null && cursor.moveToFirst()) {
                textBook = getTextBookByCursor(cursor);
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材的id查询教材的信息失败：+"
                    + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBook;
    }

    /**
     * 根据教材id和用户id查询教材信息
     *
     * @param textBookId 教材id
     * @param userId     用户id
     * @return 教材的信息
     */
    public TextBook getTextBookByUserAndBookId(String textBookId, String userId) {
        // Both textbook_id and userid must match, so a row stored under another user yields null
        // even when the id exists.
        TextBook textBook = null;
        String SQLString = "SELECT * FROM textbook WHERE textbook_id=? AND userid=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString,
                    new String[]{String.valueOf(textBookId), String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                textBook = getTextBookByCursor(cursor);
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材的id查询教材的信息失败：+"
                    + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBook;
    }

    /**
     * 根据书籍的id获取书籍的名称
     *
     * @param textBookId 教材id
     * @return 教材名称
     */

    public String getTextBookName(String textBookId) {
        String name = null;
        // Reads only the name column of the first row with this id; null when the id is absent or
        // the query fails.
        String SQLString = "SELECT textbook_name FROM textbook WHERE textbook_id=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(textBookId)});
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材id获取教材的名称失败：" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Returns the textbook_id of the first row whose textbook_name equals the argument and which
     * has download_type 0 and isdeleted 0; the local_book_name column is not consulted despite the
     * method's wording.
     */
    public String getTextIdByLocalBookName(String name) {
        String id = null;
        String SQLString = "SELECT textbook_id FROM textbook WHERE textbook_name=? AND download_type=0 AND isdeleted=0";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(name)});
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getString(0);
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材id获取教材的名称失败：" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Reads textbook_name from the row the cursor currently points at; the caller positions and
     * closes the cursor, and getColumnIndexOrThrow throws IllegalArgumentException if the result
     * set lacks that column.
     */
    public String getTextBookName(Cursor cursor) {
        return cursor.getString(cursor
                .getColumnIndexOrThrow("textbook_name"));
    }

    /*
     * 获取一行的详细的信息
     */

    public TextBook getTextBookByCursor(Cursor cursor) {
        // Maps the current cursor row into a new TextBook column by column. The cursor must
        // already sit on a row and must expose every column read here, including meta and
        // isDowding, which a SELECT * on textbook provides; a missing column throws, and the
        // callers' catch blocks then end their loops with whatever rows were added so far. The
        // cursor is neither moved nor closed here.
        TextBook textBook = new TextBook();
        textBook.setAuthor(cursor.getString(cursor
                .getColumnIndexOrThrow("author")));
        textBook.setCoverName(cursor.getString(cursor
                .getColumnIndexOrThrow("cover_name")));
        textBook.setCoverUrl(cursor.getString(cursor
                .getColumnIndexOrThrow("cover_url")));
        textBook.setCoverLocal(cursor.getString(cursor
                .getColumnIndexOrThrow("cover_local")));
        textBook.setDescription(cursor.getString(cursor
                .getColumnIndexOrThrow("decription")));
        textBook.setDownloadType(cursor.getInt(cursor
                .getColumnIndexOrThrow("download_type")));
        textBook.setFileUrl(cursor.getString(cursor
                .getColumnIndexOrThrow("file_url")));
        textBook.setFinish(cursor.getShort(cursor
                .getColumnIndexOrThrow("finished")));
        textBook.setTextBookId(cursor.getString(cursor
                .getColumnIndexOrThrow("textbook_id")));
        textBook.setTime(cursor.getLong(cursor
                .getColumnIndexOrThrow("date")));
        textBook.setTextBookName(cursor.getString(cursor
                .getColumnIndexOrThrow("textbook_name")));
        textBook.setGroup(cursor.getString(cursor
                .getColumnIndexOrThrow("groupname")));
        textBook.setHasAccredit((cursor.getInt(cursor
                .getColumnIndexOrThrow("accredit"))));
        textBook.setHasDeCompressed((cursor.getInt(cursor
                .getColumnIndexOrThrow("decompressed"))));
        textBook.setMainxml(cursor.getString(cursor
                .getColumnIndexOrThrow("mainxml")));
        textBook.setIsDeleted((cursor.getInt(cursor
                .getColumnIndexOrThrow("isdeleted"))));
        textBook.setNetDiskPath((cursor.getString(cursor
                .getColumnIndexOrThrow("netdiskpath"))));
        textBook.setUserID(cursor.getString(cursor
                .getColumnIndexOrThrow("userid")));
        textBook.setMeta(cursor.getString(cursor
                .getColumnIndexOrThrow("meta")));
        textBook.setRate((cursor.getInt(cursor
                .getColumnIndexOrThrow("rate"))));
        textBook.setLocalBookName(cursor.getString(cursor
                .getColumnIndexOrThrow("local_book_name")));
        textBook.setUseEndTime(cursor.getString(cursor
                .getColumnIndexOrThrow("useEndTime")));
        textBook.setBeginDate(cursor.getString(cursor
                .getColumnIndexOrThrow("beginDate")));
        textBook.setEndDate(cursor.getString(cursor
                .getColumnIndexOrThrow("endDate")));
        textBook.setEndDateExtend(cursor.getString(cursor
                .getColumnIndexOrThrow("endDateExtend")));
        textBook.setCpUserId(cursor.getString(cursor
                .getColumnIndexOrThrow("cpUserId")));
        textBook.setBookType(cursor.getInt(cursor
                .getColumnIndexOrThrow("book_type")));
        textBook.setFileName(cursor.getString(cursor
                .getColumnIndexOrThrow("file_name")));
        textBook.setFileSize(cursor.getString(cursor
                .getColumnIndexOrThrow("file_size")));
        textBook.setFileUpdatetime(cursor.getLong(cursor
                .getColumnIndexOrThrow("file_updatetime")));
        textBook.setNeedUpdate(cursor.getInt(cursor
                .getColumnIndexOrThrow("need_update")));
        textBook.setReadProgress(cursor.getString(cursor
                .getColumnIndexOrThrow("read_progress")));
        textBook.setBelongType(cursor.getInt(cursor
                .getColumnIndexOrThrow("belong_type")));
        textBook.setBelong(cursor.getString(cursor
                .getColumnIndexOrThrow("belong")));
        textBook.setDescVersion(cursor.getInt(cursor
                .getColumnIndexOrThrow("desc_version")));
        textBook.setOrder(cursor.getInt(cursor
                .getColumnIndexOrThrow("book_order")));
        textBook.setBookOrder(cursor.getString(cursor
                .getColumnIndexOrThrow("book_order_new")));
        textBook.setFileVersion(cursor.getInt(cursor
                .getColumnIndexOrThrow("file_version")));
        textBook.setNeedUpdate1(cursor.getInt(cursor
                .getColumnIndexOrThrow("need_update1")));
        textBook.setDescVersion1(cursor.getString(cursor
                .getColumnIndexOrThrow("desc_version1")));
        textBook.setFileVersion1(cursor.getString(cursor
                .getColumnIndexOrThrow("file_version1")));
        textBook.setNotBelong(cursor.getString(cursor
                .getColumnIndexOrThrow("not_belong")));
        textBook.setLocalCreated(cursor.getString(cursor
                .getColumnIndexOrThrow("local_created")));
        // file_count 为null时按"0"处理
        textBook.setFileCount(cursor.getString(cursor.getColumnIndexOrThrow("file_count")) == null ?
                "0" : cursor.getString(cursor.getColumnIndexOrThrow("file_count")));
        textBook.setRelatedId(cursor.getString(cursor
                .getColumnIndexOrThrow("relatedId")));
        textBook.setShareUrl(cursor.getString(cursor
                .getColumnIndexOrThrow("shareUrl")));
        // isDowding is set through updateDownBook and updateDownBookByUrl; neither insertTextBook
        // nor insertTextBookOrUpdate puts a value for it.
        textBook.setIsDowding(cursor.getInt(cursor
                .getColumnIndexOrThrow("isDowding")));

        return textBook;
    }


    /*
     * 获取视图中一行的教材及授权信息
     */
    public TextBookDetailed getTextBookDetailedByCursor(Cursor cursor) {
        // Builds a TextBookDetailed from one row of the view that joins textbook with
        // iclass_batchcert. It reads a smaller set of textbook columns than getTextBookByCursor
        // (no useEndTime, beginDate, endDate, endDateExtend, file_count, relatedId or isDowding),
        // then fills a BatchCert_Rs from the certificate columns of the same row.
        TextBookDetailed textBookDetailed = new TextBookDetailed();

        TextBook textBook = new TextBook();
        textBook.setAuthor(cursor.getString(cursor
                .getColumnIndexOrThrow("author")));
        textBook.setCoverName(cursor.getString(cursor
                .getColumnIndexOrThrow("cover_name")));
        textBook.setCoverUrl(cursor.getString(cursor
                .getColumnIndexOrThrow("cover_url")));
        textBook.setCoverLocal(cursor.getString(cursor
                .getColumnIndexOrThrow("cover_local")));
        textBook.setDescription(cursor.getString(cursor
                .getColumnIndexOrThrow("decription")));
        textBook.setDownloadType(cursor.getInt(cursor
                .getColumnIndexOrThrow("download_type")));
        textBook.setFileUrl(cursor.getString(cursor
                .getColumnIndexOrThrow("file_url")));
        textBook.setFinish(cursor.getShort(cursor
                .getColumnIndexOrThrow("finished")));
        textBook.setTextBookId(cursor.getString(cursor
                .getColumnIndexOrThrow("textbook_id")));
        textBook.setTime(cursor.getLong(cursor
                .getColumnIndexOrThrow("date")));
        textBook.setTextBookName(cursor.getString(cursor
                .getColumnIndexOrThrow("textbook_name")));
        textBook.setGroup(cursor.getString(cursor
                .getColumnIndexOrThrow("groupname")));
        textBook.setHasAccredit((cursor.getInt(cursor
                .getColumnIndexOrThrow("accredit"))));
        textBook.setHasDeCompressed((cursor.getInt(cursor
                .getColumnIndexOrThrow("decompressed"))));
        textBook.setMainxml(cursor.getString(cursor
                .getColumnIndexOrThrow("mainxml")));
        textBook.setIsDeleted((cursor.getInt(cursor
                .getColumnIndexOrThrow("isdeleted"))));
        textBook.setNetDiskPath((cursor.getString(cursor
                .getColumnIndexOrThrow("netdiskpath"))));
        textBook.setUserID(cursor.getString(cursor
                .getColumnIndexOrThrow("userid")));
        textBook.setMeta(cursor.getString(cursor
                .getColumnIndexOrThrow("meta")));
        textBook.setRate((cursor.getInt(cursor
                .getColumnIndexOrThrow("rate"))));
        textBook.setLocalBookName(cursor.getString(cursor
                .getColumnIndexOrThrow("local_book_name")));
        textBook.setCpUserId(cursor.getString(cursor
                .getColumnIndexOrThrow("cpUserId")));
        textBook.setBookType(cursor.getInt(cursor
                .getColumnIndexOrThrow("book_type")));
        textBook.setFileName(cursor.getString(cursor
                .getColumnIndexOrThrow("file_name")));
        textBook.setFileSize(cursor.getString(cursor
                .getColumnIndexOrThrow("file_size")));
        textBook.setFileUpdatetime(cursor.getLong(cursor
                .getColumnIndexOrThrow("file_updatetime")));
        textBook.setNeedUpdate(cursor.getInt(cursor
                .getColumnIndexOrThrow("need_update")));
        textBook.setReadProgress(cursor.getString(cursor
                .getColumnIndexOrThrow("read_progress")));
        textBook.setBelongType(cursor.getInt(cursor
                .getColumnIndexOrThrow("belong_type")));
        textBook.setBelong(cursor.getString(cursor
                .getColumnIndexOrThrow("belong")));
        textBook.setDescVersion(cursor.getInt(cursor
                .getColumnIndexOrThrow("desc_version")));
        textBook.setOrder(cursor.getInt(cursor
                .getColumnIndexOrThrow("book_order")));
        textBook.setBookOrder(cursor.getString(cursor
                .getColumnIndexOrThrow("book_order_new")));
        textBook.setFileVersion(cursor.getInt(cursor
                .getColumnIndexOrThrow("file_version")));
        textBook.setNeedUpdate1(cursor.getInt(cursor
                .getColumnIndexOrThrow("need_update1")));
        textBook.setDescVersion1(cursor.getString(cursor
                .getColumnIndexOrThrow("desc_version1")));
        textBook.setFileVersion1(cursor.getString(cursor
                .getColumnIndexOrThrow("file_version1")));
        textBook.setNotBelong(cursor.getString(cursor
                .getColumnIndexOrThrow("not_belong")));
        textBook.setLocalCreated(cursor.getString(cursor
                .getColumnIndexOrThrow("local_created")));
        textBook.setShareUrl(cursor.getString(cursor
                .getColumnIndexOrThrow("shareUrl")));
        textBookDetailed.setTextBook(textBook);

        // The view's join condition makes this row's uuid equal to its textbook_id. Both setUserID
        // above and setUserid here look up the same column name, userid.
        BatchCert_Rs batchCert_Rs = new BatchCert_Rs();
        batchCert_Rs.setCpid(cursor.getString(cursor
                .getColumnIndexOrThrow("cpid")));
        batchCert_Rs.setEndTime(cursor.getString(cursor
                .getColumnIndexOrThrow("endtime")));
        batchCert_Rs.setLoginname(cursor.getString(cursor
                .getColumnIndexOrThrow("loginname")));
        batchCert_Rs.setSumNum(cursor.getString(cursor
                .getColumnIndexOrThrow("sumnum")));
        batchCert_Rs.setUseNum(cursor.getString(cursor
                .getColumnIndexOrThrow("usenum")));
        batchCert_Rs.setUserid(cursor.getString(cursor
                .getColumnIndexOrThrow("userid")));
        batchCert_Rs.setUuid(cursor.getString(cursor
                .getColumnIndexOrThrow("uuid")));
        textBookDetailed.setmBatchCertRs(batchCert_Rs);
        return textBookDetailed;
    }

    /**
     * 更新教材的信息
     *
     * @param textBook 需要更新的信息
     * @return 影响的行数
     */

    public int updateTextBook(TextBook textBook) {
        // Updates only the columns listed here, keyed by textbook_id; cover_name, date,
        // decription, groupname, netdiskpath, meta, useEndTime, beginDate, endDate and
        // endDateExtend keep their stored values. Unlike the insert methods, local_book_name gets
        // no fallback, so a null value is written as NULL.
        ContentValues values = new ContentValues();

        values.put("author", textBook.getAuthor());
        values.put("finished", textBook.getFinish());
        values.put("download_type", textBook.getDownloadType());
        values.put("accredit", textBook.getHasAccredit());
        values.put("decompressed", textBook.getHasDeCompressed());
        values.put("isdeleted", textBook.getIsDeleted());
        values.put("userid", textBook.getUserID());
        // textbook_name is taken from getBookName here, whereas both insert methods use
        // getTextBookName.
        values.put("textbook_name", textBook.getBookName());
        values.put("local_book_name", textBook.getLocalBookName());
        values.put("cover_url", textBook.getCoverUrl());
        values.put("cover_local", textBook.getCoverLocal());
        values.put("rate", textBook.getRate());
        values.put("mainxml", textBook.getMainxml());
        values.put("cpUserId", textBook.getCpUserId());
        values.put("book_type", textBook.getBookType());
        values.put("file_name", textBook.getFileName());
        values.put("file_size", textBook.getFileSize());
        values.put("file_url", textBook.getFileUrl());
        values.put("file_updatetime", textBook.getFileUpdatetime());
        values.put("need_update", textBook.getNeedUpdate());
        values.put("read_progress", textBook.getReadProgress());
        values.put("belong_type", textBook.getBelongType());
        values.put("belong", textBook.getBelong());
        values.put("desc_version", textBook.getDescVersion());
        values.put("book_order", textBook.getOrder());
        values.put("book_order_new", textBook.getBookOrder());
        values.put("file_version", textBook.getFileVersion());
        values.put("need_update1", textBook.getNeedUpdate1());
        values.put("desc_version1", textBook.getDescVersion1());
        values.put("file_version1", textBook.getFileVersion1());
        values.put("not_belong", textBook.getNotBelong());
        values.put("local_created", textBook.getLocalCreated());
        values.put("file_count", textBook.getFileCount());
        values.put("relatedId", textBook.getRelatedId());
        values.put("shareUrl", textBook.getShareUrl());

        // Returns the number of rows changed: 0 when no row has this id, -1 when the update
        // throws.
        try {
            int nUpate = getWritableDatabase()
                    .update("textbook", values,
                            "textbook_id=?", new String[]{String.valueOf(textBook.getTextBookId())});
            return nUpate;

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "更新数据库教材信息失败:" + e.getMessage());
            return -1;
        }
    }

    /**
     * 根据书籍id删除书籍
     *
     * @param bookID 书籍id
     * @return 删除成功与否
     */

    public boolean deleteBookById(String bookID) {
        // Soft delete: the row stays, flagged isdeleted=1, with read_progress and mainxml emptied
        // and finished and decompressed reset to 0; putBackToShelf later reverses the flags.
        // checkBookBelong runs first, outside the try and in its own statements, so its belong and
        // not_belong rewrite is kept even if this update then fails.
        boolean status = false;
        // 如果删除就把read_progress字段的值置为""
        String sql = "update textbook set read_progress='',mainxml='',isdeleted=1,finished=0,decompressed=0 where textbook_id=?";
        checkBookBelong(bookID);
        try {
            getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(bookID)});
            status = true;
        } catch (Exception e) {
            status = false;
            LogTag.w("DPSSQLiteDatabase", "deleteBookById");
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Rewrites belong for one book, keeping only the ids not listed in its not_belong, and then
     * sets not_belong to an empty string. Example: belong "A,B,C," and not_belong "B," split into
     * A, B and C (String.split drops the trailing empty piece); B is skipped because not_belong
     * contains "B,", so belong becomes "A,C,". The lists are comma-terminated, which is why each
     * kept id is appended with a trailing comma.
     */
    public void checkBookBelong(String bookID) {
        String newBelong = "";
        String newNotBelong = "";
        TextBook textBook = getTextBookById(bookID);
        // Nothing is written when the book is missing or either list is null, so both columns then
        // keep their old values.
        if (textBook == null || textBook.getBelong() == null || textBook.getNotBelong() == null)
            return;
        String[] belongIds = textBook.getBelong().split(",");
        LogTag.i("checkBookBelong", "BelongIds: " + belongIds.length);
        for (String id : belongIds) {
            if (!textBook.getNotBelong().contains(id + ",")) {
                newBelong = newBelong + id + ",";
            }
        }
        // These go through the String overload, which binds the value as a parameter; the empty
        // newNotBelong stores "" rather than NULL.
        updateTextBookColumnItem("belong", newBelong, bookID);
        updateTextBookColumnItem("not_belong", newNotBelong, bookID);
    }

    /**
     * 将该分类下的书籍改为"全部"分类
     *
     * @param groupName 原分类名称
     */
    public void updateTextBooksGroup(String groupName) {
        // Moves every book whose groupname equals the argument into the group named "全部", across
        // all users; the count of updated rows is discarded and failures are only logged.
        ContentValues values = new ContentValues();
        values.put("groupname", "全部");
        try {
            getWritableDatabase().update(
                    "textbook", values,
                    "groupname=?", new String[]{String.valueOf(groupName)});
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "更新数据库教材信息失败:" + e.getMessage());
        }
    }

    /**
     * 根据id更新教材表的某一行字段
     *
     * @param columnName 字段的名称
     * @param value      字段的值
     * @param bookID     更新的书籍id
     */
    public synchronized void updateTextBookColumnItem(String columnName, String value,
                                                      String bookID) {
        // columnName is pasted into the SQL text, so it must name an existing textbook column;
        // only the value and the id are bound. String.valueOf writes a null value as the text
        // "null". This overload is synchronized; the long and int overloads below are not.
        String sql = "update textbook set "
                + columnName + "=? where textbook_id=?";
        try {
            getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(value), String.valueOf(bookID)});
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "更新数据库教材信息失败:" + columnName + "="
                    + value);
            e.printStackTrace();
        }
    }

    /**
     * The long is inlined as a quoted literal, e.g. column file_updatetime with value 1700 gives
     * "set file_updatetime='1700'"; only the id is bound.
     */
    public void updateTextBookColumnItem(String columnName, long value,
                                         String bookID) {
        String sql = "update textbook set "
                + columnName + "='" + value + "' where textbook_id=?";
        try {
            getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(bookID)});
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "更新数据库教材信息失败:" + columnName + "="
                    + value);
            e.printStackTrace();
        }
    }

    /**
     * The int is inlined unquoted, e.g. finished with 1 gives "set finished=1". Java overload
     * resolution picks this version for int arguments and the long one for long arguments.
     */
    public void updateTextBookColumnItem(String columnName,
                                         int value, String bookID) {
        String sql = "update textbook set "
                + columnName + "=" + value + " where textbook_id=?";
        try {
            getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(bookID)});
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "更新数据库教材信息失败:" + columnName + "="
                    + value);
            e.printStackTrace();
        }
    }


    /**
     * 教材的下载状态
     *
     * @return 是否下载完成
     */
    public boolean getTextBookFinishedState(String textBookId) {
        // Returns true only when the first matching row's finished value is 1; any other value, a
        // missing row or a failure gives false. The return inside try still runs the finally
        // block, so the cursor is closed.
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(
                    "textbook", new String[]{"finished"},
                    "textbook_id=?", new String[]{String.valueOf(textBookId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                short state = cursor.getShort(0);
                if (state == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "获取教材的下载状态失败！");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 获取下载教材的线程的信息
     *
     * @return 下载信息
     */
    public String getTextBookDownloadInfo(String textBookID) {
        // Returns the raw meta text of the first row with this id, or null. Among the writers in
        // this class, insertTextBookOrUpdate puts meta, while insertTextBook and updateTextBook do
        // not.
        String meta = null;
        String SQLString = "SELECT meta FROM textbook WHERE textbook_id=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(textBookID)});
            if (cursor != null && cursor.moveToFirst()) {
                meta = cursor.getString(0);
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "查询下载线程的信息失败："
                    + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return meta;
    }

    /**
     * 获取所有教材的信息
     *
     * @return 教材列表
     */
    public List<TextBook> getALLTextBook(List<TextBook> textBook) {
        // Appends every row of the table, for all users and including soft-deleted ones, to the
        // given list and returns that same list; on failure the list holds the rows mapped before
        // the error.
        String SQLString = "SELECT * FROM textbook";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textBook.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材id获取教材的名称失败："
                    + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBook;
    }

    /**
     * 根据教材id，获取教材的信息
     *
     * @param textBookID String
     * @return TextBook
     */
    public TextBook getTextBookByTextBookID(String textBookID) {
        // Unlike getTextBookById, a missing id yields an empty TextBook rather than null, and null
        // comes back only when the query or the mapping throws. If several rows share the id, the
        // loop leaves the last one.
        TextBook textBook = new TextBook();
        String SQLString = "SELECT * FROM textbook WHERE textbook_id=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(textBookID)});
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        textBook = getTextBookByCursor(cursor);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材id获取教材的名称失败："
                    + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBook;
    }

    /*
     * 根据教材名称，获取教材的信息
     *
     * @param bookname String
     *
     * @return TextBook
     */
    public TextBook getTextBookByName(String bookname) {
        // Returns the last row whose textbook_name matches; null when none matches or on failure.
        TextBook textBook = null;
        String SQLString = "SELECT * FROM textbook WHERE textbook_name=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(bookname)});
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        textBook = getTextBookByCursor(cursor);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材id获取教材的名称失败："
                    + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBook;
    }

    /**
     * 判断解压缩
     *
     * @return boolean
     */
    public boolean hasDeCompressed(String bookname) {
        // Turns the decompressed value of the first row with this name into a boolean: 0 or no row
        // gives false, any other value gives true, and a failure gives false.
        int status = 0;
        String SQLString = "SELECT decompressed FROM textbook WHERE textbook_name=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(bookname)});
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(0);
            }

            if (status == 0) {
                return false;
            } else if (status == 1) {
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "查询下载线程的信息失败："
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /*
     * 根据书名模糊查询未删除的教材
     *
     * @param bookname String
     *
     * @return 教材列表
     */
    public ArrayList<TextBook> getAllTextBooksByName(String bookname) {
        // Substring search: "math" becomes the pattern "%math%", so "Applied math" matches, and
        // any % or _ in bookname act as LIKE wildcards. Soft-deleted rows are excluded, and this
        // method returns null on failure instead of a list.
        ArrayList<TextBook> mTextBookArray = new ArrayList<TextBook>();
        String SQLString = "SELECT * FROM textbook WHERE isdeleted='0' AND textbook_name LIKE ?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{"%" + bookname + "%"});
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        TextBook textBook = getTextBookByCursor(cursor);
                        mTextBookArray.add(textBook);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材id获取教材的名称失败："
                    + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mTextBookArray;
    }

    /**
     * 更新书籍分类
     *
     * @param selectedList 选中的书籍
     * @param groupname    书籍新的分类名称
     * @return 更新状态
     */
    public boolean updateTextBookGroup(ArrayList<TextBook> selectedList,
                                       String groupname) {

        // Issues one UPDATE per selected book without a transaction. If one throws, the earlier
        // ones remain applied and false is returned; an empty list returns true with no writes,
        // and a null list fails inside the try and returns false. A book whose id has no row is
        // passed over without notice.
        ContentValues values = new ContentValues();
        values.put("groupname", groupname);

        try {
            int num = selectedList.size();
            for (int i = 0; i < num; i++) {
                getWritableDatabase().update(
                        "textbook",
                        values,
                        "textbook_id=?",
                        new String[]{String.valueOf(selectedList.get(i).getTextBookId())});
            }
            return true;
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "更新数据库教材信息失败:" + e.getMessage());
            return false;
        }
    }

    /**
     * 更新书籍分组
     *
     * @param selectedBookIntArray 书籍id列表
     * @param groupname            新的分组名称
     */
    public void updateBooksGroup(ArrayList<String> selectedBookIntArray,
                                 String groupname) {
        // Each id is updated in its own statement; a failure is logged and the loop goes on with
        // the next id, and the caller gets no result.
        for (String id : selectedBookIntArray) {
            String sql = "update textbook set groupname=? where textbook_id=?";
            try {
                getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(groupname), String.valueOf(id)});
            } catch (Exception e) {
                LogTag.w("DPSSQLiteDatabase", "updateBooksGroup 出错！\n更新书架id="
                        + id + "分组为" + groupname + "出差哦！");
                e.printStackTrace();
            }
        }

    }

    /**
     * 恢复删除的书籍到书架
     *
     * @param uuid   书籍id
     * @param userid 用户id
     * @return 更新状态
     */
    public boolean putBackToShelf(String uuid, String userid,
                                  String cpuserid) {

        // Undoes deleteBookById for the row matching both id and user: isdeleted, finished and
        // decompressed go to 0, accredit to 1, and cpUserId is replaced. true means no exception,
        // even when no row matched.
        boolean judge = true;

        ContentValues values = new ContentValues();
        values.put("isdeleted", 0);
        values.put("finished", 0);
        values.put("decompressed", 0);
        values.put("accredit", 1);
        values.put("cpUserId", cpuserid);
        try {
            getWritableDatabase().update(
                    "textbook",
                    values,
                    "textbook_id=? AND userid=?",
                    new String[]{String.valueOf(uuid), String.valueOf(userid)});
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "更新数据库教材信息失败:" + e.getMessage());
            judge = false;
        }
        return judge;
    }

    /**
     * 解压完成的教材信息
     *
     * @param textBookArrayList 结果列表
     * @return 结果列表
     */
    public ArrayList<TextBook> getDeCompresedBooks(
            ArrayList<TextBook> textBookArrayList, String group) {
        // Appends the books of one group that are not deleted and have decompressed set to 1, for
        // all users.
        String SQLString = "SELECT * FROM textbook WHERE groupname=? AND isdeleted='0' AND decompressed='1'";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(group)});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textBookArrayList.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材分类获取教材的名称失败："
                    + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return textBookArrayList;
    }

    /*
     * 根据uuid，获取教材的main.xml
     *
     * @param UUID String
     *
     * @return main.xml
     */
    public String getMainXmlByUUID(String UUID) {
        // Returns the mainxml of the last row with this id, or null when the id is absent or the
        // query fails.
        ArrayList<TextBook> mTextBookArray = new ArrayList<TextBook>();
        String mainxml = null;
        String SQLString = "SELECT mainxml FROM textbook WHERE textbook_id=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(UUID)});
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        mainxml = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材uuid获取教材的main.xml失败："
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mainxml;
    }

    /*
     * 根据用户id和分组，获取教材的信息
     *
     * @return 教材列表
     */
    public ArrayList<TextBook> getBookByUserIdAndGroup(String group,
                                                       String userid) {
        // Returns a new list of the user's books in one group that have accredit=1 and
        // isdeleted=0; on failure it holds the rows mapped before the error.
        ArrayList<TextBook> mTextBookArray = new ArrayList<TextBook>();
        String SQLString = "SELECT * FROM textbook WHERE userid=? and groupname=? AND accredit=1 and isdeleted=0";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString,
                    new String[]{String.valueOf(userid), String.valueOf(group)});
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        mTextBookArray.add(getTextBookByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材id获取教材的名称失败："
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mTextBookArray;
    }

    /*
     * 根据用户id，获取教材的信息
     *
     * @return 教材列表，出错时为null
     */
    public List<TextBook> getBookByUserId(List<TextBook> textBook, String userid) {
        // Appends all of the user's rows, deleted or not, but returns null on failure even though
        // the caller's list may already hold some of them.
        String SQLString = "SELECT * FROM textbook WHERE userid=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(userid)});
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        textBook.add(getTextBookByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材id获取教材的名称失败："
                    + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBook;
    }

    /**
     * 获取已经删除的所有下载类型为2的教材的信息
     */
    public ArrayList<TextBook> getDeletedBookByUserId(
            ArrayList<TextBook> textBook, String userid) {

        // Appends the user's rows that have both isdeleted=1 and download_type=2.
        String SQLString = "SELECT * FROM textbook WHERE isdeleted=1 AND download_type=2 AND userid=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(userid)});
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        textBook.add(getTextBookByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材id获取教材的名称失败："
                    + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBook;
    }

    /**
     * 根据用户id 获取所有书籍信息
     *
     * @param userid 用户id
     * @return 书籍列表
     */
    public ArrayList<TextBook> getAllBookByUserId(
            ArrayList<TextBook> textBook, String userid) {

        // Same query as getBookByUserId, but a failure still returns the list rather than null.
        String SQLString = "SELECT * FROM textbook WHERE userid=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(userid)});
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        textBook.add(getTextBookByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材id获取教材的名称失败："
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return textBook;
    }

    /**
     * 获取本地可用的book_type为3的书籍信息
     *
     * @param bookType 未使用
     * @return 书籍列表
     */
    public ArrayList<TextBook> getBookTempAudio(int bookType) {
        // Collects non-deleted rows with book_type 3 and belong_type other than 5 that either have
        // download_type 0 or are decompressed with one of the listed belong_type/book_type pairs.
        // With book_type fixed at 3, the inner pairs let belong_type 0, 1, 3 and 4 qualify, while
        // belong_type 2 needs book_type 7 and so does not. A failure returns the rows gathered so
        // far.
        Log.d("getTemp", "-----getTemp----");
        ArrayList<TextBook> textBook = new ArrayList<TextBook>();
        String sql = "SELECT*FROM textbook WHERE (download_type=0 OR (download_type<> 0 AND decompressed=1 AND " +
                "(belong_type=1 OR (belong_type=3 AND book_type<> 8) OR belong_type=4 OR (belong_type=2 AND book_type=7) OR " +
                "(belong_type=0 AND book_type=3)))) AND isdeleted=0 AND belong_type<> 5 AND book_type= 3";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                    do {
                        textBook.add(getTextBookByCursor(cursor));
                    } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.d("getTemp", "临时获取图书失败");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return textBook;

    }

    public ArrayList<TextBook> getAllBookByBookType(
            ArrayList<TextBook> textBook, int bookType) {

        // bookType is inlined as a quoted literal, e.g. 2 gives book_type='2'. A row qualifies
        // when it is not deleted, belong_type is not 5, and either download_type is 0 or it is
        // decompressed with belong_type 1 or 4, belong_type 3 with book_type other than 8, or
        // belong_type 2 with book_type 7.
        String SQLString = "SELECT * FROM textbook WHERE (download_type=0 OR (download_type<>0 AND decompressed=1 AND "
                + "(belong_type=1 OR (belong_type=3 AND book_type<>8 ) OR belong_type=4 OR (belong_type=2 AND book_type=7 )" +
                ")))" +
                " AND isdeleted=0 AND book_type='" + bookType + "' AND belong_type<>5";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        textBook.add(getTextBookByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材类型获取教材的名称失败："
                    + e.getMessage());
            // On failure the SQL text and the rows collected so far are logged, the rows
            // serialized to JSON with Gson.
            Gson mGson = new Gson();
            Log.d("getAllBookByBookType", "----SQLString----" + SQLString);
            Log.d("getAllBookByBookType", "----inTextBookSQliteDatabase---" + mGson.toJson(textBook));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBook;
    }

    /**
     * Picks the book_type clause from bookType: 20 matches book_type 0 or 2, 21 matches 9 or 10,
     * 22 matches anything except 0, 2, 4, 9 and 10, and any other value is compared directly, e.g.
     * 5 gives book_type='5'. All branches share one prefix: download_type not 0 and belong_type 1
     * or 4, or belong_type 2 or 3 with belong NULL. Neither userid nor isdeleted is filtered.
     */
    public ArrayList<TextBook> getAllBookByBookTypeForCloud(
            ArrayList<TextBook> textBook, int bookType) {
        String SQLString = "";
        switch (bookType) {
            case 20:
                SQLString = "SELECT * FROM textbook WHERE "
                        + "(download_type<>0 AND "
                        + "(belong_type=1 OR belong_type=4 OR "
                        + "(belong_type=2 AND belong IS NULL ) OR "
                        + "(belong_type=3 AND belong IS NULL ))) "
                        + "AND (book_type='0' or " + "book_type='2')";
                break;
            case 21:
                SQLString = "SELECT * FROM textbook WHERE "
                        + "(download_type<>0 AND "
                        + "(belong_type=1 OR belong_type=4 OR "
                        + "(belong_type=2 AND belong IS NULL ) OR "
                        + "(belong_type=3 AND belong IS NULL ))) "
                        + "AND (book_type='9' or " + "book_type='10')";
                break;
            case 22:
                SQLString = "SELECT * FROM textbook WHERE "
                        + "(download_type<>0 AND "
                        + "(belong_type=1 OR belong_type=4 OR "
                        + "(belong_type=2 AND belong IS NULL ) OR "
                        + "(belong_type=3 AND belong IS NULL ))) "
                        + "AND (book_type <> 4 and book_type <> 2 and book_type <> 0"
                        + " and book_type <> 9 and book_type <> 10)";
                break;
            default:
                SQLString = "SELECT * FROM textbook WHERE "
                        + "(download_type<>0 AND "
                        + "(belong_type=1 OR belong_type=4 OR "
                        + "(belong_type=2 AND belong IS NULL ) OR "
                        + "(belong_type=3 AND belong IS NULL ))) "
                        + "AND book_type='" + bookType + "'";
                break;
        }
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        textBook.add(getTextBookByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材类型获取教材的名称失败："
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBook;
    }

    /**
     * 按照code获取书籍列表
     *
     * @param textBook 结果列表
     * @param bookType 资源类型code
     * @return 结果列表
     */
    public ArrayList<TextBook> getAllBookByBookTypeForCloud(
            ArrayList<TextBook> textBook, String bookType) {
        // Looks bookType up in Constant.RES_TYPE_MAP and splits the result on the two-character
        // separator "/,"; each piece is translated through Constant.BOOKTYPE_RELATIONSHIP into a
        // book_type value. This lookup sits outside the try, so an exception here reaches the
        // caller.
        String[] s = Constant.RES_TYPE_MAP.get(bookType).split("/,");
        StringBuilder SQLString = new StringBuilder();
        // Builds " AND (" plus clauses joined by " or " plus ")". For one piece x the
        // single-length branch writes the clause and the last-index branch only closes it, giving
        // " AND (book_type='x')"; for pieces x, y and z it gives " AND (book_type='x' or
        // book_type='y' or book_type='z')".
        for (int i = 0; i < s.length; i++) {
            if (i == 0) {
                SQLString.append(" AND (");
            }
            if (s.length == 1) {
                SQLString.append("book_type=" + "'"
                        + String.valueOf((Constant.BOOKTYPE_RELATIONSHIP.get(s[i]))) + "'");
            }
            if (i != s.length - 1) {
                SQLString.append("book_type=" + "'"
                        + String.valueOf((Constant.BOOKTYPE_RELATIONSHIP.get(s[i]))) + "'");
                SQLString.append(" or ");
            } else {
                if (s.length != 1) {
                    SQLString.append("book_type=" + "'"
                            + String.valueOf((Constant.BOOKTYPE_RELATIONSHIP.get(s[i]))) + "'");
                }
                SQLString.append(")");
            }

        }
        Log.i("sql", "拼接完的sql语句为" + SQLString.toString());
        // The shared download_type/belong_type prefix is inserted in front only after the loop,
        // which is why the loop output starts with " AND".
        SQLString.insert(0, "SELECT * FROM textbook WHERE "
                + "(download_type<>0 AND "
                + "(belong_type=1 OR belong_type=4 OR "
                + "(belong_type=2 AND belong IS NULL ) OR "
                + "(belong_type=3 AND belong IS NULL )))");
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        textBook.add(getTextBookByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材类型获取教材的名称失败："
                    + e.getMessage());
            if (textBook != null) {
                Log.i("sql", "拼接完的sql语句为查询结果为" + textBook.size());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBook;
    }

    /**
     * 根据教材类型 获取所有未下载的书籍列表
     *
     * @param textBook 结果列表
     * @param bookType 教材类型
     * @return 结果列表
     */
    public ArrayList<TextBook> getAllBookByBookTypeForCloudNoDownload(
            ArrayList<TextBook> textBook, int bookType) {
        // Uses the same bookType codes as the int overload of getAllBookByBookTypeForCloud, but a
        // different prefix: belong_type 1 or 4 rows qualify only with decompressed=0, while
        // belong_type 2 or 3 rows need belong NULL regardless of decompressed.
        String SQLString = "";
        switch (bookType) {
            case 20:
                SQLString = "SELECT * FROM textbook WHERE "
                        + "(download_type<>0 AND "
                        + "(((belong_type=1 OR belong_type=4 ) AND decompressed=0 ) OR "
                        + "((belong_type=2 OR belong_type=3 ) AND belong IS NULL ))) "
                        + "AND (book_type='0' or " + "book_type='2')";
                break;
            case 21:
                SQLString = "SELECT * FROM textbook WHERE "
                        + "(download_type<>0 AND "
                        + "(((belong_type=1 OR belong_type=4 ) AND decompressed=0 ) OR "
                        + "((belong_type=2 OR belong_type=3 ) AND belong IS NULL ))) "
                        + "AND (book_type='9' or " + "book_type='10')";
                break;
            case 22:
                SQLString = "SELECT * FROM textbook WHERE "
                        + "(download_type<>0 AND "
                        + "(((belong_type=1 OR belong_type=4 ) AND decompressed=0 ) OR "
                        + "((belong_type=2 OR belong_type=3 ) AND belong IS NULL ))) "
                        + "AND (book_type <> 4 and book_type <> 2 and book_type <> 0"
                        + " and book_type <> 9 and book_type <> 10)";
                break;
            default:
                SQLString = "SELECT * FROM textbook WHERE "
                        + "(download_type<>0 AND "
                        + "(((belong_type=1 OR belong_type=4 ) AND decompressed=0 ) OR "
                        + "((belong_type=2 OR belong_type=3 ) AND belong IS NULL ))) "
                        + "AND book_type='" + bookType + "'";
                break;
        }
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        textBook.add(getTextBookByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材类型获取教材的名称失败："
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBook;
    }

    public ArrayList<TextBook> getAllBookByBookTypeForCloudNoDownload(
            ArrayList<TextBook> textBook, String bookType) {
        // Builds the book_type clause exactly as the String overload of
        // getAllBookByBookTypeForCloud does, and the RES_TYPE_MAP lookup likewise sits outside the
        // try.
        String[] s = Constant.RES_TYPE_MAP.get(bookType).split("/,");
        StringBuilder SQLString = new StringBuilder();
        for (int i = 0; i < s.length; i++) {
            if (i == 0) {
                SQLString.append(" AND (");
            }
            if (s.length == 1) {
                SQLString.append("book_type=" + "'"
                        + String.valueOf((Constant.BOOKTYPE_RELATIONSHIP.get(s[i]))) + "'");
            }
            if (i != s.length - 1) {
                SQLString.append("book_type=" + "'"
                        + String.valueOf((Constant.BOOKTYPE_RELATIONSHIP.get(s[i]))) + "'");
                SQLString.append(" or ");
            } else {
                if (s.length != 1) {
                    SQLString.append("book_type=" + "'"
                            + String.valueOf((Constant.BOOKTYPE_RELATIONSHIP.get(s[i]))) + "'");
                }
                SQLString.append(")");
            }

        }
        Log.i("sql", "拼接完的sql语句为" + SQLString.toString());
        // Prefix of the not-downloaded variant: decompressed=0 is required only for belong_type 1
        // or 4.
        SQLString.insert(0, "SELECT * FROM textbook WHERE "
                + "(download_type<>0 AND "
                + "(((belong_type=1 OR belong_type=4 ) AND decompressed=0 ) OR "
                + "((belong_type=2 OR belong_type=3 ) AND belong IS NULL )))");
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        textBook.add(getTextBookByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材类型获取教材的名称失败："
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBook;
    }

    /**
     * 根据书籍类型 降序查询书籍列表
     *
     * @param textBook 结果列表
     * @param bookType 书籍类型
     * @return 结果列表
     */
    public ArrayList<TextBook> getAllBookByBookTypeDesc(
            ArrayList<TextBook> textBook, int bookType) {

        // Rows of one book_type that are not deleted and either have download_type 0 or are
        // decompressed, ordered by the date column with the largest stored value first; bookType
        // is inlined as a quoted literal.
        String SQLString = "SELECT * FROM textbook WHERE (download_type=0 OR (download_type<>0 AND decompressed=1 )) "
                + "AND isdeleted=0 AND book_type='"
                + bookType
                + "' ORDER BY date DESC";
        Log.d("aaa", SQLString);
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        textBook.add(getTextBookByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材类型获取教材的名称失败："
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBook;
    }

    /**
     * 获取所有为云端且不存在本地的教材信息
     */
    public ArrayList<TextBook> getAllTextBooksForCloudNoThis(String userid,
                                                             ArrayList<TextBook> textBooks) {
        // The middle clause admits belong_type 5 only with decompressed=0, and the last clause
        // then keeps belong_type 5 only for book_type 11. Example: download_type 1, decompressed
        // 0, belong_type 5 and book_type 11 is returned; the same row with book_type 4 is not.
        // Rows with belong_type 2 or 3 need belong NULL and may be decompressed.
        String SQLString = "SELECT * FROM textbook WHERE download_type<>'0' AND "
                + "((decompressed='0' AND (belong_type=1 OR belong_type=4 OR belong_type=5 )) OR ((belong_type=3 OR belong_type=2 ) AND belong IS NULL )) AND userid=?"
                + " AND (belong_type<>5 OR book_type = 11)";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(userid)});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textBooks.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "获取云端书籍失败：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBooks;
    }

    /**
     * 获取所有为云端的书籍信息
     *
     * @return ArrayList<TextBook>
     */
    public ArrayList<TextBook> getAllTextBooksForCloud(String userid,
                                                       ArrayList<TextBook> textBooks) {
        // Like getAllTextBooksForCloudNoThis but without the decompressed=0 condition, so the
        // user's downloaded books come back too; belong_type 5 still needs book_type 11, and
        // soft-deleted rows are not filtered out.
        String SQLString = "SELECT * FROM textbook WHERE download_type<> 0 AND "
                + "(belong_type=1 OR belong_type=4 OR ( belong_type=5  AND book_type = 11 ) OR ((belong_type=3 OR belong_type=2 ) AND belong IS NULL )) AND userid=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(userid)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textBooks.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "获取云端书籍失败：" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBooks;
    }


    /**
     * 获取云端的书籍信息(belong_type为1或4，book_type不为6)
     *
     * @return ArrayList<TextBook>
     */
    public ArrayList<TextBook> getAllTextBooksInBookGroupForCloud(String userid,
                                                                  ArrayList<TextBook> textBooks) {
        // The user's rows with non-zero download_type, belong_type 1 or 4 and book_type other than
        // 6; decompressed and isdeleted are not checked.
        String SQLString = "SELECT * FROM textbook WHERE download_type<>0 AND "
                + "(belong_type=1 OR belong_type=4 ) AND book_type<> 6 AND userid=?"
                + " AND belong_type<>5";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(userid)});
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    textBooks.add(getTextBookByCursor(cursor));

                } while (cursor.moveToNext());

            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "获取云端书籍失败：" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return textBooks;
    }

    /**
     * 获取云端且未下载完成的书籍信息(belong_type为1或4，book_type不为6)
     *
     * @return ArrayList<TextBook>
     */
    public ArrayList<TextBook> getAllTextBooksInBookGroupForCloudNoThis(
            String userid, ArrayList<TextBook> textBooks) {
        // Same filter as getAllTextBooksInBookGroupForCloud with finished=0 added.
        String SQLString = "SELECT * FROM textbook WHERE download_type<>0 AND "
                + "(belong_type=1 OR belong_type=4 ) AND book_type<> 6 AND userid=?"
                + " AND finished=0 AND belong_type<>5";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(userid)});
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    textBooks.add(getTextBookByCursor(cursor));

                } while (cursor.moveToNext());

            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "获取云端书籍失败：" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return textBooks;
    }

    /**
     * 获取所有为本地的书籍信息
     *
     * @return ArrayList<TextBook>
     */
    public ArrayList<TextBook> getAllTextBooksForLocal(
            ArrayList<TextBook> textBooks) {
        // A non-deleted row qualifies when download_type is 0, or when it is decompressed with
        // belong_type 1, 4 or 5, belong_type 3 with book_type 8, or belong_type 2 with book_type 7
        // and belong NULL. It must also have local_created NULL, or 'yes' together with book_type
        // 8, and belong_type 5 survives only with book_type 11. No userid filter is applied.
        String SQLString = "SELECT * FROM textbook WHERE (download_type=0 OR (download_type<>0 AND "
                + "decompressed=1 AND (belong_type=1 OR belong_type=5 OR (belong_type=3 AND book_type=8 ) OR belong_type=4 OR "
                + "(belong_type=2 AND book_type=7 AND belong IS NULL )))) AND isdeleted=0 "
                + "AND (local_created IS NULL OR (local_created = 'yes' AND book_type = 8)) AND (belong_type<>5 OR book_type = 11)";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textBooks.add(getTextBookByCursor(cursor));
                    // The row is mapped a second time just to log its name, so each result row
                    // costs two getTextBookByCursor calls.
                    Log.i("", "get local book &&&&&&&&&&&: "
                            + getTextBookByCursor(cursor).getBookName());
                } while (cursor.moveToNext());

            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "获取本地教材失败：" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return textBooks;

    }

    /**
     * 获取所有为下载中得书籍信息
     *
     * @return ArrayList<TextBook>
     */
    public ArrayList<TextBook> getAllDownloadingBook(
            ArrayList<TextBook> textBooks) {
        // Returns rows whose isDowding is 1, for all users and regardless of isdeleted.
        String SQLString = "SELECT * FROM textbook where isDowding = 1";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textBooks.add(getTextBookByCursor(cursor));
                    Log.i("", "get local book &&&&&&&&&&&: "
                            + getTextBookByCursor(cursor).getBookName());
                } while (cursor.moveToNext());

            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "获取本地教材失败：" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return textBooks;

    }


    /**
     * 更新 下载得状态
     *
     * @param bookid   书籍id
     * @param isFinish 下载状态
     * @return 是否有记录被更新
     */
    public boolean updateDownBook(String bookid, int isFinish) {
        // Writes isFinish into isDowding for the row with this id; getAllDownloadingBook later
        // selects rows holding 1. true means at least one row changed, false means no row or a
        // failure.
        ContentValues values = new ContentValues();
        boolean flag = false;
        values.put("isDowding", isFinish);
        try {
            int id = getWritableDatabase().update("textbook", values, "textbook_id=?", new String[]{String.valueOf(bookid)});
            if (id > 0) {
                flag = true;
            }
        } catch (Exception e) {
            Log.i("MyDownloadActivity", "==========异常===");
        }
        return flag;

    }


    /**
     * 更新 下载得状态
     *
     * @param bookUrl  书籍下载地址
     * @param isFinish 下载状态
     * @return 是否有记录被更新
     */
    public boolean updateDownBookByUrl(String bookUrl, int isFinish) {
        // Same as updateDownBook but keyed by file_url, so every row sharing that URL is updated.
        ContentValues values = new ContentValues();
        boolean flag = false;
        values.put("isDowding", isFinish);
        try {
            int id = getWritableDatabase().update("textbook", values, "file_url=?", new String[]{String.valueOf(bookUrl)});
            if (id > 0) {
                flag = true;
            }
        } catch (Exception e) {
            Log.i("MyDownloadActivity", "==========异常===");
        }
        return flag;


    }

    /**
     * 根据教材的id获取册下教材的信息
     *
     * @return ArrayList<TextBook>
     */
    public ArrayList<TextBook> getAllBooksForCloudMultiFiles(String userid,
                                                             String textbook_id, ArrayList<TextBook> textBooks) {

        // belong 字段包含此id加,并且not_belong不包含此id加,
        String SQLString = "SELECT * FROM textbook WHERE download_type<> 0 AND "
                + "belong LIKE ? AND "
                + "(not_belong NOT LIKE ? OR not_belong IS NULL ) AND userid=? AND belong_type<>5";
        Cursor cursor = null;
        try {
            // belong and not_belong hold comma-terminated id lists, so the id is wrapped as
            // "%id,%". Example: id B2 matches belong "A1,B2,", and the row is dropped if its
            // not_belong also contains "B2,"; a NULL not_belong needs the IS NULL test because NOT
            // LIKE on NULL is not true.
            cursor = getReadableDatabase().rawQuery(SQLString,
                    new String[]{"%" + textbook_id + ",%", "%" + textbook_id + ",%", String.valueOf(userid)});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textBooks.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());

            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "获取云端书籍失败：" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return textBooks;
    }

    /**
     * 根据教材的id获取册下教材的信息，并过滤掉not_belong中包含该id的书籍
     *
     * @return ArrayList<TextBook>
     */
    public synchronized ArrayList<TextBook> getAllTextBooksForCloudMultiFiles(String userid,
                                                                              String textbook_id, ArrayList<TextBook> textBooks) {

        // belong 字段包含此id加,并且not_belong不包含此id加,
        String SQLString = "SELECT * FROM textbook WHERE download_type<> 0 AND "
                + "belong LIKE ? AND "
                + "(not_belong NOT LIKE ? OR not_belong IS NULL ) AND userid=? " +
                "AND ( belong_type<>5 OR ( belong_type=5 AND book_type=11 ))";
        Cursor cursor = null;
        try {
            // Same matching as getAllBooksForCloudMultiFiles, but also admits belong_type 5 with
            // book_type 11 and sorts by date descending.
            cursor = getReadableDatabase().rawQuery(SQLString + "  order by date desc",
                    new String[]{"%" + textbook_id + ",%", "%" + textbook_id + ",%", String.valueOf(userid)});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textBooks.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());
            }
            // The collected list, including anything the caller had already put in it, is filtered
            // through getBooksForCloudMultiFiles and copied back into textBooks in place, so the
            // caller's own list reference sees the result. The helper issues its own query while
            // this cursor is still open.
            if (textBooks.size() > 0) {
                ArrayList<TextBook> mTextBooks = getBooksForCloudMultiFiles(userid, textbook_id, textBooks);
                textBooks.clear();
                for (TextBook mTextBook : mTextBooks) {
                    textBooks.add(mTextBook);
                }
                mTextBooks.clear();
            }


        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "获取云端书籍失败：" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return textBooks;
    }

    /**
     * 获取某本书的non_belong的书籍信息
     *
     * @param userid      用户id
     * @param textbook_id 书籍id
     * @param textBooks   结果列表
     * @return 结果列表
     */
    public ArrayList<TextBook> getNotBelongBooksForCloudMultiFiles(String userid,
                                                                   String textbook_id, ArrayList<TextBook> textBooks) {

        // Finds the user's rows whose not_belong contains "id,", excluding belong_type 5;
        // getBooksForCloudMultiFiles uses these as the rows to hide.
        String SQLString = "SELECT * FROM textbook WHERE download_type<> 0 AND "
                + "not_belong LIKE ? AND userid=? AND belong_type<>5";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString,
                    new String[]{"%" + textbook_id + ",%", String.valueOf(userid)});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textBooks.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "获取云端书籍失败：" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return textBooks;
    }




    // 从列表中去掉not_belong包含该书id的书籍
    public ArrayList<TextBook> getBooksForCloudMultiFiles(String userId, String mainBookId, ArrayList<TextBook> books) {

        // Returns a new list holding the books whose ids do not appear among the
        // getNotBelongBooksForCloudMultiFiles results; the input list is left unchanged. ids is an
        // ArrayList, so each contains check scans it linearly.
        ArrayList<TextBook> mTextBooks = new ArrayList<TextBook>();

        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<TextBook> tempBooks = new ArrayList<TextBook>();
        // 不显示的列表
        tempBooks = getNotBelongBooksForCloudMultiFiles(userId, mainBookId, tempBooks);
        for (TextBook temp : tempBooks) {
            ids.add(temp.getTextBookId());
        }
        for (TextBook mTextBook : books) {
            if (!ids.contains(mTextBook.getTextBookId())) {
                mTextBooks.add(mTextBook);
            }
        }

        ids.clear();
        tempBooks.clear();
        return mTextBooks;

    }

    /**
     * 获取册 的下的本地书籍
     *
     * @param userid      用户id
     * @param textbook_id 册的id
     * @param textBooks   结果列表
     * @return 结果列表
     */
    public ArrayList<TextBook> getAllTextBooksForLocalMultiFiles(String userid,
                                                                 String textbook_id, ArrayList<TextBook> textBooks) {
        // The user's decompressed, non-deleted rows whose belong contains "id,"; not_belong is not
        // consulted here.
        String SQLString = "SELECT * FROM textbook WHERE decompressed=1 AND isdeleted=0 AND "
                + "belong LIKE ? AND "
                + "userid=? AND belong_type<>5";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString,
                    new String[]{"%" + textbook_id + ",%", String.valueOf(userid)});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textBooks.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "获取本地教材失败：" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return textBooks;
    }

    public ArrayList<TextBook> getAccreditBooks(ArrayList<TextBook> books) {
        // Rows of all users with accredit=1, isdeleted=0 and download_type=2, appended to the
        // given list.
        String sql = "SELECT * FROM textbook WHERE accredit=1 AND isdeleted=0 AND download_type=2";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    books.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材id获取教材的名称失败：" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return books;
    }

    /**
     * 获取已授权教材的id与用户id对应表
     */
    public HashMap<String, String> getAccreditBooksInfos() {
        // Same filter as getAccreditBooks, keyed textbook_id to userid; if two rows share an id,
        // the later one overwrites the earlier. Each row is fully mapped even though two fields
        // are used.
        HashMap<String, String> map = new HashMap<String, String>();
        String sql = "SELECT * FROM textbook WHERE accredit=1 AND isdeleted=0 AND download_type=2";
        Cursor cursor = null;
        TextBook temp;
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    temp = getTextBookByCursor(cursor);
                    map.put(temp.getTextBookId(), temp.getUserID());
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材id获取教材的名称失败：" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    public ArrayList<TextBook> getAccreditAndUnDeleted(
            ArrayList<TextBook> textBookArrayList, String group) {
        // The given group's rows with accredit=1 and isdeleted=0, for all users.
        String SQLString = "SELECT * FROM textbook WHERE accredit=1 AND isdeleted=0"
                + " AND groupname=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(group)});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textBookArrayList.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材id获取教材的名称失败："
                    + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return textBookArrayList;
    }

    public ArrayList<String> getAllBookId(ArrayList<String> textBookList,
                                          String userid) {
        // Collects only ids but maps each full row to get them, so a mapping error ends the loop
        // and leaves the ids gathered so far.
        String SQLString = "SELECT * FROM textbook WHERE userid=?";

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(userid)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textBookList.add(getTextBookByCursor(cursor).getTextBookId());
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材id获取教材的名称失败："
                    + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return textBookList;
    }

    /**
     * 获取该用户的全部书籍信息
     */
    public List<TextBook> getAllBookInf(String userid) {
        // Same query as getAllBookByUserId but fills and returns a fresh list.
        String SQLString = "SELECT * FROM textbook WHERE userid=?";
        List<TextBook> textBooks = new ArrayList<TextBook>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(userid)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textBooks.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材id获取教材的名称失败："
                    + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBooks;
    }

    /**
     * 根据textbookId检测该书是否已经存在
     *
     * @return 是否存在
     */
    public boolean checkBookHasExist(String textbookId) {
        // true when at least one row has this textbook_id, deleted or not; false when none exists
        // or the query fails.
        String SQLString = " select count(*) from textbook where textbook_id=?";
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(textbookId)});
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "checkBookHasExist" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 根据文件名判断是否存在
     */

    public boolean checkIsBookExistByFileName(String fileUrl) {
        // The value is inlined into a quoted SQL literal, so each single quote is doubled first: a
        // file name it's.pdf becomes 'it''s.pdf'. The replace runs before the try, so a null
        // argument throws to the caller. The argument is compared with file_name, not file_url.
        boolean result = false;
        fileUrl = fileUrl.replace("'", "''");
        String SQLString = " select count(*) from textbook where file_name='" + fileUrl + "'";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "checkIsBookExistByFileName" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }




    /**
     * 根据本地bookname判断是否存在
     */

    public boolean checkIsBookExistByLocalBookID(String localBookId) {
        boolean result = false;
        // Same quoting as checkIsBookExistByFileName, compared with local_book_name; the insert
        // methods fill that column with the textbook_id when the book has no local name.
        localBookId = localBookId.replace("'", "''");
        String SQLString = " select count(*) from textbook where local_book_name='" + localBookId + "'";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "checkIsBookExistByFileName" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }




    /**
     * 根据fileName判断是否被删除
     */
    public boolean checkIsBookDeletedByFileName(String fileUrl) {
        // Reads isdeleted of the first row with this file_name and returns true when it is greater
        // than 0; no matching row gives false, the same answer as not deleted.
        boolean result = false;
        fileUrl = fileUrl.replace("'", "''");
        String sql = "select isdeleted from textbook where file_name='" + fileUrl + "'";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "checkIsBookDeletedByFileName" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return result;
    }

    /**
     * 根据textBookId判断是否被删除
     */
    public boolean checkIsBookDeletedByTextBookId(String localBookName) {
        // Same check keyed on textbook_id, with the quote doubling applied to the id.
        boolean result = false;
        localBookName = localBookName.replace("'", "''");
        String sql = "select isdeleted from textbook where textbook_id='" + localBookName + "'";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "checkIsBookDeletedByFileName" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return result;
    }

    /**
     * Sets userid and accredit for one id and returns the number of rows changed, or -1 on
     * failure.
     */
    public int updateTextbook(String textbookId, String userID,
                              int hasAccredit) {
        ContentValues values = new ContentValues();

        values.put("userid", userID);
        values.put("accredit", hasAccredit);
        try {
            int nUpate = getWritableDatabase()
                    .update("textbook",
                            values,
                            "textbook_id=?", new String[]{String.valueOf(textbookId)});
            return nUpate;
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "updateTextbook更新出错" + e.getMessage());
            return -1;
        }
    }

    /**
     * Name of the view that createViewStr defines and getTextBookAuthorInf queries.
     */
    public static final String viewName = "view";

    /**
     * 创建教材表与iclass_batchcert表联合查询的视图
     *
     * @return 建视图的sql语句
     */
    public static String createViewStr() {
        // Only builds the statement and does not run it. The inner JOIN on textbook_id = uuid
        // means a textbook without a matching iclass_batchcert row is absent from the view, and a
        // textbook with several certificate rows appears once per row. Being static, it can be
        // called without an instance.
        StringBuilder sqlStr = new StringBuilder();
        sqlStr.append("CREATE VIEW ")
                .append(viewName)
                .append(" AS ")
                .append("SELECT textbook.* , iclass_batchcert.* FROM ")
                .append("textbook")
                .append(" JOIN ")
                .append("iclass_batchcert")
                .append(" ON ")
                .append("textbook.textbook_id = iclass_batchcert.uuid;");
        return sqlStr.toString();
    }

    /**
     * 从视图中查询教材的授权信息
     */
    public void getTextBookAuthorInf(String textbook_id, String userid) {
        // Filters the view by user and id and maps each row with getTextBookDetailedByCursor,
        // which needs both the textbook and the iclass_batchcert columns that the view exposes.
        List<TextBookDetailed> mTextBookDetaileds = new ArrayList<TextBookDetailed>();
        String SQLString = "SELECT * FROM " + viewName + " WHERE userid=? AND textbook_id=?";


        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString,
                    new String[]{String.valueOf(userid), String.valueOf(textbook_id)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mTextBookDetaileds.add(getTextBookDetailedByCursor(cursor));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "根据教材id获取教材的详细信息失败："
                    + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Upsert keyed on textbook_id: counts existing rows, inserts when there are none and otherwise
     * overwrites every column listed below. Being synchronized, two calls on the same instance
     * cannot both see a count of 0 and insert twice. Unlike insertTextBook it writes meta but not
     * file_count, so an update keeps the stored file_count.
     */
    public synchronized boolean insertTextBookOrUpdate(TextBook textBook) {
        ContentValues values = new ContentValues();

        values.put("textbook_id",
                textBook.getTextBookId());
        values.put("author",
                textBook.getAuthor());
        values.put("cover_name",
                textBook.getCoverName());
        values.put("cover_url",
                textBook.getCoverUrl());
        values.put("cover_local",
                textBook.getCoverLocal());
        values.put("date",
                textBook.getTime());
        values.put("decription",
                textBook.getDescription());
        values.put("download_type",
                textBook.getDownloadType());
        values.put("file_url",
                textBook.getFileUrl());
        values.put("finished",
                (short) textBook.getFinish());
        values.put("textbook_name",
                textBook.getTextBookName());
        values.put("groupname",
                textBook.getGroup());
        values.put("isdeleted",
                textBook.getIsDeleted());
        values.put("accredit",
                textBook.getHasAccredit());
        values.put("decompressed",
                textBook.getHasDeCompressed());
        values.put("netdiskpath",
                textBook.getNetDiskPath());
        values.put("userid",
                textBook.getUserID());
        values.put("mainxml",
                textBook.getMainxml());
        values.put("rate",
                textBook.getRate());
        values.put("useEndTime", textBook.getUseEndTime());
        values.put("beginDate", textBook.getBeginDate());
        values.put("endDate", textBook.getEndDate());
        values.put("endDateExtend", textBook.getEndDateExtend());
        values.put("cpUserId", textBook.getCpUserId());
        values.put("book_type", textBook.getBookType());
        values.put("file_name", textBook.getFileName());
        values.put("file_size", textBook.getFileSize());
        values.put("file_updatetime", textBook.getFileUpdatetime());
        values.put("need_update", textBook.getNeedUpdate());
        values.put("read_progress", textBook.getReadProgress());
        values.put("belong_type", textBook.getBelongType());
        values.put("belong", textBook.getBelong());
        values.put("desc_version", textBook.getDescVersion());
        values.put("book_order", textBook.getOrder());
        values.put("book_order_new", textBook.getBookOrder());
        values.put("file_version", textBook.getFileVersion());
        values.put("need_update1", textBook.getNeedUpdate1());
        values.put("desc_version1", textBook.getDescVersion1());
        values.put("file_version1", textBook.getFileVersion1());
        values.put("not_belong", textBook.getNotBelong());
        values.put("local_created", textBook.getLocalCreated());
        values.put("meta", textBook.getMeta());
        values.put("relatedId", textBook.getRelatedId());
        values.put("shareUrl", textBook.getShareUrl());
        // Same local_book_name fallback to textbook_id as in insertTextBook.
        if (textBook.getLocalBookName() != null) {
            values.put("local_book_name",
                    textBook.getLocalBookName());
        } else {
            values.put("local_book_name",
                    textBook.getTextBookId());
        }

        Cursor cursor = null;
        try {
            // The existence check reads through the readable handle and the write goes through the
            // writable one. true comes back only when insert gives a positive row id or update
            // changes at least one row; every other outcome, exceptions included, ends in false.
            cursor = getReadableDatabase().query("textbook",
                    new String[]{"textbook_id"},
                    "textbook_id=?",
                    new String[]{String.valueOf(textBook.getTextBookId())}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    if (getWritableDatabase().insert("textbook", null, values) > 0) {
                        return true;
                    }

                } else {
                    if (getWritableDatabase()
                            .update("textbook", values,
                                    "textbook_id=?", new String[]{String.valueOf(textBook.getTextBookId())}) > 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "插入或者修改错误");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 把旧分组下的书籍改到新分组
     *
     * @param oldGroup 旧分组名称
     * @param newGroup 新分组名称
     * @return 更新成功与否
     */
    public boolean updateTextBookGroup(String oldGroup, String newGroup) {
        // Renames a group for every row holding the old name, all users included; true means no
        // exception, even if nothing matched.
        String sql = "update textbook set groupname=? where groupname=?";
        try {
            getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(newGroup), String.valueOf(oldGroup)});
            return true;
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "updateTextBookGroup error!");
            e.printStackTrace();
        }
        return false;
    }

    public ArrayList<TextBook> getSearchLocalBooks(String userId, String search) {
        // Name substring search over the user's non-deleted rows, excluding belong_type 5, that
        // either have download_type 0 or are decompressed.
        String sql = "SELECT * FROM textbook WHERE (download_type=0 OR (download_type<>0 AND decompressed=1 )) AND textbook_name LIKE ?"
                + " AND userid=? AND isdeleted=0 AND belong_type<>5";
        ArrayList<TextBook> textbooks = new ArrayList<TextBook>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{"%" + search + "%", String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textbooks.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "getSearchBooks error!");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textbooks;
    }

    public ArrayList<TextBook> getSearchLocalMultiFiles(String userId, String parentId, String search) {
        // Search within one parent: rows must have non-zero download_type, be decompressed and
        // have belong containing "parentId,".
        String sql = "SELECT * FROM textbook WHERE download_type<>0 AND decompressed=1  AND textbook_name LIKE ?"
                + " AND userid=? AND belong LIKE ? AND isdeleted=0 AND belong_type<>5";
        ArrayList<TextBook> textbooks = new ArrayList<TextBook>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql,
                    new String[]{"%" + search + "%", String.valueOf(userId), "%" + parentId + ",%"});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textbooks.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "getSearchBooks error!");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textbooks;
    }

    public ArrayList<TextBook> getSearchCloudMultiFiles(String userId, String parentId, String search) {
        // Same as getSearchLocalMultiFiles without the decompressed condition.
        String sql = "SELECT * FROM textbook WHERE download_type<>0 AND textbook_name LIKE ?"
                + " AND userid=? AND belong LIKE ? AND isdeleted=0 AND belong_type<>5";
        ArrayList<TextBook> textbooks = new ArrayList<TextBook>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql,
                    new String[]{"%" + search + "%", String.valueOf(userId), "%" + parentId + ",%"});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textbooks.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "getSearchBooks error!");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textbooks;
    }

    public ArrayList<TextBook> getSearchAllCloudBooks(String userId, String search) {
        // The user's non-deleted rows with non-zero download_type and belong_type other than 5
        // whose name contains the search text.
        String sql = "SELECT * FROM textbook WHERE textbook_name LIKE ?"
                + " AND download_type<> 0 AND userid=? AND isdeleted=0 AND belong_type<>5";
        ArrayList<TextBook> textbooks = new ArrayList<TextBook>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{"%" + search + "%", String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textbooks.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "getSearchBooks error!");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textbooks;
    }

    public ArrayList<TextBook> getSearchAllBooks(String userId, String search) {
        // The user's non-deleted rows of any download state whose name matches; belong_type 5 is
        // kept only with book_type 11.
        String sql = "SELECT * FROM textbook WHERE textbook_name LIKE ?"
                + " AND userid=? AND isdeleted=0 AND (belong_type<>5 OR book_type = 11)";
        ArrayList<TextBook> textbooks = new ArrayList<TextBook>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{"%" + search + "%", String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textbooks.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "getSearchBooks error!");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textbooks;
    }

    public ArrayList<TextBook> getSearchCloudBooks(String userId, String search) {
        // The user's rows with non-zero download_type and decompressed=0 whose name matches,
        // excluding belong_type 5; isdeleted is not checked here.
        String sql = "SELECT * FROM textbook WHERE download_type<>'0' AND decompressed='0' AND textbook_name LIKE ?"
                + " AND userid=? AND belong_type<>5";
        ArrayList<TextBook> textbooks = new ArrayList<TextBook>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{"%" + search + "%", String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    textbooks.add(getTextBookByCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "getSearchBooks error!");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textbooks;
    }

    private String getFileExt(String bookID) {
        // Returns the file_url extension including the dot, taken from the last "." in the whole
        // URL: ".../book.pdf" gives ".pdf". A NULL url, a missing row or a url without a dot gives
        // "".
        String fileExt = "";
        String bookUrl = "";
        String sql = "select file_url from textbook where textbook_id=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(bookID)});
            if (cursor != null && cursor.moveToFirst()) {
                bookUrl = cursor.getString(0);
            }
        } catch (Exception e) {
            LogTag.e("DPSSQLiteDatabase", "getFileExt 出错！");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        int index = bookUrl == null ? -1 : bookUrl.lastIndexOf(".");
        if (index >= 0) {
            fileExt = bookUrl.substring(index);
        }
        return fileExt;
    }

    /**
     * Joins three lookups: getTextBookType gives book_type or -1, FileHelper.getBookLocalPath
     * turns it into a directory prefix, and local_book_name supplies the file name. For book_type
     * 0 the name is used as is; otherwise the file_url extension is appended, so prefix P, name
     * abc and file_url .../f.epub give P followed by abc.epub. FileHelper is called before the -1
     * check, so it also receives -1 for unknown ids.
     */
    public String getTextBookLocalPath(String bookID) {
        String localPath = null;
        String queryField = "local_book_name";

        int bookType = getTextBookType(bookID);
        String path = FileHelper.getBookLocalPath(bookType);
        if (bookType == -1 || path == null) {
            return null;
        }

        String sql = "select " + queryField + " from textbook where textbook_id=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(bookID)});
            if (cursor != null && cursor.moveToFirst()) {
                if(bookType == 0 ){
                    localPath = path + cursor.getString(0);
                }else{
                    localPath = path + cursor.getString(0) + getFileExt(bookID);
                }
            }
        } catch (Exception e) {
            LogTag.e("DPSSQLiteDatabase", "getTextBookLocalPath 出错！");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return localPath;
    }

    /**
     * Returns book_type of the first row with this id, or -1 when the id is absent or the query
     * fails; getTextBookLocalPath treats -1 as unknown.
     */
    public int getTextBookType(String bookID) {
        String sql = "select book_type from textbook where textbook_id=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(bookID)});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            LogTag.e("DPSSQLiteDatabase", "getTextBookLocalPath 出错！");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * First row whose file_name equals the argument, or null.
     */
    public TextBook getTextBookByFileName(String fileName) {
        TextBook textBook = null;
        String SQLString = "SELECT * FROM textbook WHERE file_name=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(fileName)});
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    textBook = getTextBookByCursor(cursor);
                }
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "getSearchBooks error!");
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBook;
    }

    /**
     * First row with this local_book_name, or null; for books inserted without a local name this
     * value is their textbook_id.
     */
    public TextBook getTextBookByLocalBookName(String localBookName) {
        TextBook textBook = null;
        String SQLString = "SELECT * FROM textbook WHERE local_book_name=?";
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SQLString, new String[]{String.valueOf(localBookName)});
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor != null && cursor.moveToFirst()) {
                    textBook = getTextBookByCursor(cursor);
                }
            }

        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "getSearchBooks error!");
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return textBook;
    }
    
    /**
     * Starts a transaction on the writable handle for the calling thread. A failure is only
     * logged, so the caller carries on with each write committing by itself.
     */
    public synchronized void beginTransaction() {
    	try {
    		getWritableDatabase().beginTransaction();
		} catch (Exception e) {
			Log.i("DPSSQLiteDatabase", "开启事务失败");
			e.printStackTrace();
		}
    }
    
    /**
     * Marks the transaction successful without condition, so everything since beginTransaction is
     * committed; no path here rolls back. The endTransaction call in finally is not caught, so
     * calling this without an open transaction on the thread lets its exception reach the caller,
     * and close() runs only after endTransaction returns normally.
     */
    public synchronized void endTransaction() {
    	try {
			getWritableDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("DPSSQLiteDatabase", "结束事务失败");
			e.printStackTrace();
		} finally {
			getWritableDatabase().endTransaction();
			close();
		}    	
    }
}
