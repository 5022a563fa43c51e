/*
 * Stores, reads and deletes note records in the note_record table, using the column names held by
 * TableNoteRecord. Writes go through ContentValues or bound DELETE statements. Reads turn each
 * matching cursor row into a NoteRecord through getNoteByCursor, which needs every column to be
 * present. A note is keyed by user id, textbook id, page uri and note index: insertNoteOrUpdate
 * uses that key to choose between insert and update, while insertIntoNote adds a new row on each
 * call. Most failures are caught and logged, so callers see -1, false, null or nothing, but the
 * two list queries let database errors propagate.
 */
package org.oblefen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.cf.business.DPSSQLiteDatabase;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

/**
 * getReadableDatabase and getWritableDatabase come from DPSSQLiteDatabase or its supertypes, and
 * each method here opens its database through them on every call.
 */
public class NoteRecordSQLiteDatabase extends DPSSQLiteDatabase {

    public NoteRecordSQLiteDatabase(final Context context) {
        super(context);
    }

    /**
     * Adds a new row built from every NoteRecord field except the row id, which SQLite assigns
     * through the AUTOINCREMENT key. It does not check for a stored note with the same user, book,
     * uri and index, so two calls store two rows; insertNoteOrUpdate keeps one. It returns the new
     * row id, or -1 when insert reports failure or an exception is caught. A null user id, uri,
     * index or create time breaks a NOT NULL column, so insert reports failure for it.
     */
    public long insertIntoNote(NoteRecord note) {
        ContentValues values = new ContentValues();
        values.put(TableNoteRecord.USER_ID, note.getUserId());
        values.put(TableNoteRecord.TEXTBOOK_ID, note.getTextBookId());
        values.put(TableNoteRecord.URI, note.getUri());
        values.put(TableNoteRecord.HT_COLOR, note.getHtColor());
        values.put(TableNoteRecord.SERIALIZED_HIGHLIGHTS,
                note.getSerializedHighlights());
        values.put(TableNoteRecord.INDEX, note.getIndex());
        values.put(TableNoteRecord.CLS, note.getCls());
        values.put(TableNoteRecord.MARK, note.getMark());
        values.put(TableNoteRecord.CREATE_TIME, note.getCreatetime());
        values.put(TableNoteRecord.HT_CONTENT, note.getHtContent());
        values.put(TableNoteRecord.HT_PARCONTENT, note.getHtParContent());
        values.put(TableNoteRecord.HT_STARTINDEX, note.getHtStartIndex());
        values.put(TableNoteRecord.LAND_LEFT, note.getLandLeft());
        values.put(TableNoteRecord.LAND_TOP, note.getLandTop());
        values.put(TableNoteRecord.PORT_LEFT, note.getPortLeft());
        values.put(TableNoteRecord.PORT_TOP, note.getPortTop());
        long id;
        try {
            LogTag.i("DPSSQLiteDatabase", TableNoteRecord.TABLE_NAME + "插入数据成功!");
            id = this.getWritableDatabase().insert(
                    TableNoteRecord.TABLE_NAME, null, values);

        } catch (Exception e) {
            LogTag.i("DPSSQLiteDatabase", TableNoteRecord.TABLE_NAME + "插入数据失败！");
            id = -1;
        }

        return id;
    }

    /**
     * Deletes every note matching all four key columns. Each argument passes through
     * String.valueOf, so a null becomes the text "null" and matches only rows storing that text.
     * Errors from execSQL are logged and swallowed, and the caller cannot tell whether any row was
     * removed.
     */
    public void deleteNoteByNoteId(String userId, String bookId, String uri,
            String index) {
        final String SQLString = "DELETE FROM " + TableNoteRecord.TABLE_NAME
                + " WHERE " + TableNoteRecord.USER_ID + "=? AND "
                + TableNoteRecord.TEXTBOOK_ID + "=? AND "
                + TableNoteRecord.URI + "=? AND "
                + TableNoteRecord.INDEX + "=?";
        try {

            this.getWritableDatabase().execSQL(SQLString, new Object[] {
                    String.valueOf(userId), String.valueOf(bookId),
                    String.valueOf(uri), String.valueOf(index) });
            LogTag.i("DPSSQLiteDatabase", TableNoteRecord.TABLE_NAME + "删除便签成功！");
        } catch (Exception ex) {
            LogTag.w("DPSSQLiteDatabase", TableNoteRecord.TABLE_NAME + "删除便签失败！");
        }
    }

    /**
     * Removes all of one user's notes in one book, whatever their page or index. The ids are bound
     * as arguments, so an id containing a quote cannot break the SQL.
     */
    public void deleteNotesByBookId(String userId, String bookId) {
        final String SQLString = "DELETE FROM " + TableNoteRecord.TABLE_NAME
                + " WHERE " + TableNoteRecord.USER_ID + "=? AND "
                + TableNoteRecord.TEXTBOOK_ID + "=?";
        try {

            this.getWritableDatabase().execSQL(SQLString, new Object[] {
                    String.valueOf(userId), String.valueOf(bookId) });
            LogTag.i("DPSSQLiteDatabase", TableBookSettings.TABLE_NAME + "删除笔记成功！");
        } catch (Exception ex) {
            LogTag.w("DPSSQLiteDatabase", TableBookSettings.TABLE_NAME + "删除笔记失败！");
        }
    }

    /**
     * Returns the notes on one page, matched by user, book and uri, in whatever order SQLite
     * yields, since the query has no ORDER BY. When nothing matches it returns null rather than an
     * empty list, so callers must null-check. The query is not wrapped in a try, so a database
     * error reaches the caller.
     */
    public List<NoteRecord> getNotesFromPage(String userID, String textBookID,
            String uri) {
        Cursor cursor = this.getReadableDatabase().query(
                TableNoteRecord.TABLE_NAME, null,
                TableNoteRecord.USER_ID + "=? AND "
                        + TableNoteRecord.TEXTBOOK_ID + "=? AND "
                        + TableNoteRecord.URI + "=?",
                new String[] { String.valueOf(userID),
                        String.valueOf(textBookID), String.valueOf(uri) },
                null, null, null);

        // moveToFirst is false for an empty result, which sends that case to the null return
        // below.
        if (cursor != null && cursor.moveToFirst()) {
            List<NoteRecord> noteList = new ArrayList<NoteRecord>();
            do {
                noteList.add(getNoteByCursor(cursor));
            } while (cursor.moveToNext());

            // The cursor is set to null after a successful close, so the finally block closes it
            // again only if the first close threw.
            try {
                cursor.close();
                cursor = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return noteList;
        }
        cursor.close();

        return null;
    }

    /**
     * Follows the same pattern as getNotesFromPage without the uri filter. It gives every note of
     * the user in the book across all pages, or null when there are none.
     */
    public List<NoteRecord> getAllNotes(String userID, String textBookID) {
        Cursor cursor = this.getReadableDatabase().query(
                TableNoteRecord.TABLE_NAME, null,
                TableNoteRecord.USER_ID + "=? AND "
                        + TableNoteRecord.TEXTBOOK_ID + "=?",
                new String[] { String.valueOf(userID),
                        String.valueOf(textBookID) },
                null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            List<NoteRecord> noteList = new ArrayList<NoteRecord>();
            do {
                noteList.add(getNoteByCursor(cursor));
            } while (cursor.moveToNext());

            try {
                cursor.close();
                cursor = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return noteList;
        }
        cursor.close();

        return null;
    }

    /**
     * Returns the first row matching the four-part key, or null if none matches or the query
     * throws. The finally block closes the cursor on every path.
     */
    public NoteRecord getNoteByUriAndNoteIndex(String userId, String bookId,
            String uri, String index) {
        Cursor cursor = null;
        NoteRecord note = null;
        try {
            cursor = this.getReadableDatabase().query(
                    TableNoteRecord.TABLE_NAME, null,
                    TableNoteRecord.USER_ID + "=? AND "
                            + TableNoteRecord.TEXTBOOK_ID + "=? AND "
                            + TableNoteRecord.URI + "=? AND "
                            + TableNoteRecord.INDEX + "=?",
                    new String[] { String.valueOf(userId),
                            String.valueOf(bookId), String.valueOf(uri),
                            String.valueOf(index) }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                note = getNoteByCursor(cursor);
            }
        } catch (Exception ex) {
            LogTag.w("DPSSQLiteDatabase", "根据id号查询便签信息失败！");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return note;
    }

    /**
     * Builds a NoteRecord from the cursor's current row, reading every column as a string by name.
     * getColumnIndexOrThrow throws if a column is absent, so the cursor must come from a query
     * with a null projection, as the three reads here do. The note_id column is not read, so
     * returned records carry no row id.
     */
    private NoteRecord getNoteByCursor(Cursor cursor) {
        String userID = cursor.getString(cursor
                .getColumnIndexOrThrow(TableNoteRecord.USER_ID));
        String textBookID = cursor.getString(cursor
                .getColumnIndexOrThrow(TableNoteRecord.TEXTBOOK_ID));
        String uri = cursor.getString(cursor
                .getColumnIndexOrThrow(TableNoteRecord.URI));
        String htColor = cursor.getString(cursor
                .getColumnIndexOrThrow(TableNoteRecord.HT_COLOR));
        String serializedHighlights = cursor
                .getString(cursor
                        .getColumnIndexOrThrow(TableNoteRecord.SERIALIZED_HIGHLIGHTS));
        String index = cursor.getString(cursor
                .getColumnIndexOrThrow(TableNoteRecord.INDEX));
        String cls = cursor.getString(cursor
                .getColumnIndexOrThrow(TableNoteRecord.CLS));
        String mark = cursor.getString(cursor
                .getColumnIndexOrThrow(TableNoteRecord.MARK));
        String createTime = cursor.getString(cursor
                .getColumnIndexOrThrow(TableNoteRecord.CREATE_TIME));
        String htContent = cursor.getString(cursor
                .getColumnIndexOrThrow(TableNoteRecord.HT_CONTENT));
        String htParContent = cursor.getString(cursor
                .getColumnIndexOrThrow(TableNoteRecord.HT_PARCONTENT));
        String htStartIndex = cursor.getString(cursor
                .getColumnIndexOrThrow(TableNoteRecord.HT_STARTINDEX));
        String landLeft = cursor.getString(cursor
                .getColumnIndexOrThrow(TableNoteRecord.LAND_LEFT));
        String landTop = cursor.getString(cursor
                .getColumnIndexOrThrow(TableNoteRecord.LAND_TOP));
        String portLeft = cursor.getString(cursor
                .getColumnIndexOrThrow(TableNoteRecord.PORT_LEFT));
        String portTop = cursor.getString(cursor
                .getColumnIndexOrThrow(TableNoteRecord.PORT_TOP));
        NoteRecord note = new NoteRecord();
        note.setUserId(userID);
        note.setTextBookId(textBookID);
        note.setUri(uri);
        note.setHtColor(htColor);
        note.setSerializedHighlights(serializedHighlights);
        note.setIndex(index);
        note.setCls(cls);
        note.setMark(mark);
        note.setCreatetime(createTime);
        note.setHtContent(htContent);
        note.setHtParContent(htParContent);
        note.setHtStartIndex(htStartIndex);
        note.setLandLeft(landLeft);
        note.setLandTop(landTop);
        note.setPortLeft(portLeft);
        note.setPortTop(portTop);
        return note;
    }

    /**
     * Keeps one row per user, book, uri and index. It first queries for that key, inserts when no
     * row has it, and otherwise overwrites every matching row with all of the note's fields,
     * create time included. It returns true when the insert gives a row id above zero or the
     * update changes at least one row. An exception in either step is logged and yields false.
     */
    public boolean insertNoteOrUpdate(NoteRecord note) {
        boolean result = false;

        ContentValues values = new ContentValues();
        values.put(TableNoteRecord.USER_ID, note.getUserId());
        values.put(TableNoteRecord.TEXTBOOK_ID, note.getTextBookId());
        values.put(TableNoteRecord.URI, note.getUri());
        values.put(TableNoteRecord.HT_COLOR, note.getHtColor());
        values.put(TableNoteRecord.SERIALIZED_HIGHLIGHTS,
                note.getSerializedHighlights());
        values.put(TableNoteRecord.INDEX, note.getIndex());
        values.put(TableNoteRecord.CLS, note.getCls());
        values.put(TableNoteRecord.MARK, note.getMark());
        values.put(TableNoteRecord.CREATE_TIME, note.getCreatetime());
        values.put(TableNoteRecord.HT_CONTENT, note.getHtContent());
        values.put(TableNoteRecord.HT_PARCONTENT, note.getHtParContent());
        values.put(TableNoteRecord.HT_STARTINDEX, note.getHtStartIndex());
        values.put(TableNoteRecord.LAND_LEFT, note.getLandLeft());
        values.put(TableNoteRecord.LAND_TOP, note.getLandTop());
        values.put(TableNoteRecord.PORT_LEFT, note.getPortLeft());
        values.put(TableNoteRecord.PORT_TOP, note.getPortTop());

        // Only the key columns are fetched, because this cursor is used just for its row count and
        // never goes to getNoteByCursor.
        String[] columns = new String[] { TableNoteRecord.USER_ID,
                TableNoteRecord.TEXTBOOK_ID, TableNoteRecord.URI,
                TableNoteRecord.INDEX };

        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().query(
                    TableNoteRecord.TABLE_NAME,
                    columns,
                    TableNoteRecord.USER_ID + "=? AND "
                            + TableNoteRecord.TEXTBOOK_ID + "=? AND "
                            + TableNoteRecord.URI + "=? AND "
                            + TableNoteRecord.INDEX + "=?",
                    new String[] { String.valueOf(note.getUserId()),
                            String.valueOf(note.getTextBookId()),
                            String.valueOf(note.getUri()),
                            String.valueOf(note.getIndex()) }, null, null, null);
            // For example, a key with no stored row gives count 0 and the note is inserted. If two
            // rows already share the key, count is 2 and the update rewrites both.
            if (cursor != null) {
                // 插入
                if (cursor.getCount() == 0) {
                    long id = this.getWritableDatabase().insert(
                            TableNoteRecord.TABLE_NAME, null, values);
                    result = id > 0;
                } else {
                    // update
                    int i = this.getWritableDatabase().update(
                            TableNoteRecord.TABLE_NAME,
                            values,
                            TableNoteRecord.USER_ID + "=? AND "
                                    + TableNoteRecord.TEXTBOOK_ID + "=? AND "
                                    + TableNoteRecord.URI + "=? AND "
                                    + TableNoteRecord.INDEX + "=?",
                            new String[] { String.valueOf(note.getUserId()),
                                    String.valueOf(note.getTextBookId()),
                                    String.valueOf(note.getUri()),
                                    String.valueOf(note.getIndex()) });
                    result = i > 0;
                }

            } else
                return result;
        } catch (Exception ex) {
            LogTag.w("DPSSQLiteDatabase", "插入或者修改错误");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }
}
