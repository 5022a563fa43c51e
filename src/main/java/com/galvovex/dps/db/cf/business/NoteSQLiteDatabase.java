/*
 * Provides create, update, delete and list operations on the note table. insertNote writes the
 * content, the creation time, and the course item id into the column named id. Updates and deletes
 * address rows by the note_id column, which this code never writes, so its value comes from the
 * table itself and is read back by getNotes. Failures are logged and returned as -1, false or an
 * empty list.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.cf.entity.Note;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记操作类继承业务操作类
 * 
 * 详细描述：包括插入一条笔记、更新一条笔记、删除一条笔记以及获取笔记集合
 */
public class NoteSQLiteDatabase extends DPSSQLiteDatabase {

    public NoteSQLiteDatabase(Context context) {
        super(context);
    }

    /**
     * 插入一条笔记数据</br>
     *
     * @param note 笔记对象</br>
     * @return 笔记数据行号，若返回-1，则插入失败</br>
     */
    public long insertNote(Note note) {
        long result;
        ContentValues values = new ContentValues();
        values.put("note_content", note.getNoteContent());
        values.put("createtime", note.getCreateTime());
        // The course item id is stored under the column "id"; it is separate from note_id, which
        // update and delete use as the row key.
        values.put("id", note.getCourseItemId());
        try {
            // Returns the new row id, or -1 when SQLite reports an error.
            result = getWritableDatabase().insert("note", null, values);
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "插入笔记数据失败！");
            result = -1;
        }
        return result;
    }

    /**
     * 更新一条笔记数据</br>
     *
     * @param contont 笔记内容，String类型</br>
     * @param noteID  笔记主键ID</br>
     * @return 返回true表示更新成功，否则表示更新失败。</br>
     */
    public boolean updateNote(String contont, int noteID) {
        // noteID is an int, so concatenating it can only add digits to the SQL. The content is
        // bound as a parameter instead.
        String SQLString = "UPDATE note SET note_content=? WHERE note_id=" + noteID;
        boolean result;
        try {
            // String.valueOf on a null content gives the text "null", so a null note is stored as
            // that four-letter string.
            getWritableDatabase().execSQL(SQLString, new Object[]{String.valueOf(contont)});
            // Returns true even if no row has that note_id, because execSQL reports no row count.
            result = true;
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "更新笔记数据失败！");
            result = false;
        }
        return result;
    }

    /**
     * 根据note_id删除一条笔记</br>
     *
     * @param noteId 笔记主键id</br>
     * @return 如果返回1，删除成功；否则失败</br>
     */
    public int deleteNoteById(int noteId) {
        int result;
        try {
            // delete returns the number of removed rows: 1 for a single match, 0 when none match;
            // -1 is set only on an exception.
            result = getWritableDatabase().delete("note",
                    "note_id=" + noteId, null);
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "删除笔记失败！");
            result = -1;
        }
        return result;
    }

    /**
     * 获取笔记集合。</br>
     *
     * @return 如果成功获取，则返回笔记集合；异常，则返回一个空的笔记数组</br>
     */
    public List<Note> getNotes() {
        Cursor cursor = null;
        List<Note> list = new ArrayList<Note>();
        try {
            // createtime is read as a long and sorted ascending, so the oldest notes come first.
            cursor = getReadableDatabase().query("note", null, null, null,
                    null, null, "createtime ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Note note = new Note();
                    note.setCourseItemId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    note.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("createtime")));
                    note.setNoteContent(cursor.getString(cursor.getColumnIndexOrThrow("note_content")));
                    note.setNoteID(cursor.getInt(cursor.getColumnIndexOrThrow("note_id")));
                    list.add(note);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "获取笔记集合失败！");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns an empty list on failure; rows read before an exception remain in it.
        return list;
    }
}
