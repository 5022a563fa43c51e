/*
 * Persists sticky-note widgets in the note_widget table, keyed by id and filtered by user,
 * textbook and page. Booleans are written as short 1 or 0, and the start point as "x,y" text;
 * getNoteByCursor and getPoint reverse these encodings when rows are read. The list queries return
 * null rather than an empty list when nothing matches, and they sort by create_time ascending.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;

import com.galvovex.dps.db.cf.entity.NoteWidget;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

public class NoteWidgetSQLiteDatabase extends DPSSQLiteDatabase {

	public NoteWidgetSQLiteDatabase(Context context) {
		super(context);
	}

	/**
	 * 插入一条便签数据
	 * @param note
	 * @return
	 */
	public long insertIntoNote(NoteWidget note) {
		 long result;
        ContentValues values = new ContentValues();
        values.put("content", note.getContent());
        values.put("create_time", note.getCreateTime());
        // 前者为水平， 后者为垂直
        values.put("hor_v", note.isHorizontal() ? (short)1 : (short) 0);
        values.put("page_num", note.getPageNum());
        // getStartPoint() must be non-null, because this runs before the try and would throw to
        // the caller. For example, Point(120, 45) is stored as "120,45".
        values.put("point", note.getStartPoint().x + "," + note.getStartPoint().y);
        values.put("share_state", note.isShareState() ? (short)1 : (short)0);
        values.put("textbook_id", note.getTextBookID());
        values.put("user_id", note.getUserID());
        try {
            LogTag.i("DPSSQLiteDatabase", "note_widget插入数据成功!");
            // Returns the new row id, or -1 when the insert fails or throws.
            result = getWritableDatabase().insert("note_widget", null, values);
        } catch (Exception e) {
            LogTag.i("DPSSQLiteDatabase", "note_widget插入数据失败！");
            result = -1l;
        }
        return result;
	}

	/**
	 * 根据便签的noteID删除一条便签
	 * @param noteID
	 */
	public void deleteNoteById(String noteID) {
		String SQLString = "DELETE FROM note_widget WHERE id=?";
        try {
            // Nothing is returned, so a caller cannot tell whether a row was removed; failures are
            // only logged.
            getWritableDatabase().execSQL(SQLString, new Object[]{String.valueOf(noteID)});
            LogTag.i("DPSSQLiteDatabase", "note_widget删除便签成功！");
        } catch (Exception e) {
            LogTag.w("DPSSQLiteDatabase", "note_widget删除便签失败！");
        }
	}

	/**
	 * 获取某用户对某一本书的全部便签的集合
	 * @param userID
	 * @param textBookID
	 * @return 如果没有数据，则返回null
	 */
	public List<NoteWidget> getNotesFromTextBook(String userID, String textBookID) {
		List<NoteWidget> list = null;
		// This query is not wrapped in a try, so database exceptions reach the caller.
		Cursor cursor = getReadableDatabase().query("note_widget", null, 
				"user_id=? AND textbook_id=?",
				new String[]{String.valueOf(userID), String.valueOf(textBookID)}, null, null, "create_time ASC");
		if(cursor != null && cursor.moveToFirst()) {
			list = new ArrayList<NoteWidget>();
			do {
				NoteWidget note = getNoteByCursor(cursor);
				list.add(note);
			} while(cursor.moveToNext());
			try {
				cursor.close();
				cursor = null;
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		} else {
			cursor.close();
		}
		return list;
	}

	/**
	 * 获取某用户对某本书的一页上的便签集合
	 * @param userID
	 * @param textBookID
	 * @param pageIndex
	 * @return  如果没有数据，则返回null
	 */
	public List<NoteWidget> getNotesFromOnePage(String userID, String textBookID,
                                                int pageIndex) {
		List<NoteWidget> list = null;
		 // pageIndex is an int joined into the selection, while userID and textBookID are bound
		 // parameters.
		 Cursor cursor = getReadableDatabase().query("note_widget", null, 
				 "user_id=? AND page_num=" + pageIndex + " AND textbook_id=?",
				 new String[]{String.valueOf(userID), String.valueOf(textBookID)}, null, null, "create_time ASC");
		if(cursor != null && cursor.moveToFirst()) {
			list = new ArrayList<NoteWidget>();
			do {
				NoteWidget note = getNoteByCursor(cursor);
				list.add(note);
			} while(cursor.moveToNext());
			if(cursor != null) {
				cursor.close();
			}
		} else {
			cursor.close();
		}
		return list;
	}

	/**
	 * 根据便签的ID值获取便签
	 * @param noteID
	 * @return
	 */
	public NoteWidget getNoteByID(String noteID) {
		NoteWidget note = null;
		Cursor cursor = null;
		try {
			// If several rows share the id, only the first is mapped.
			cursor = getReadableDatabase().query("note_widget", null, "id=?",
					new String[]{String.valueOf(noteID)}, null, null, null);
			if(cursor != null && cursor.moveToFirst()) {
				note = getNoteByCursor(cursor);
			}
		} catch (Exception e) {
			note = null;
			LogTag.w("DPSSQLiteDatabase", "根据id号查询便签信息失败！");
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return note;
	}
	
	// 从数据表note_widget中读取便签信息
	private NoteWidget getNoteByCursor(Cursor cursor) {
		String noteID = cursor.getString(cursor.getColumnIndexOrThrow("id"));
		String textBookID = cursor.getString(cursor.getColumnIndexOrThrow("textbook_id"));
		String userID = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
		int pageIndex = cursor.getInt(cursor.getColumnIndexOrThrow("page_num"));
		String text = cursor.getString(cursor.getColumnIndexOrThrow("content"));
		// Any stored value other than 1, including null, which getShort reads as 0, becomes false.
		boolean horizontal = cursor.getShort(cursor.getColumnIndexOrThrow("hor_v")) == 1 ? true : false;
		boolean shareState = cursor.getShort(cursor.getColumnIndexOrThrow("share_state")) == 1 ? true : false;
		long createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
		String pointString = cursor.getString(cursor.getColumnIndexOrThrow("point"));
		// 以“,”为分割条件，获取坐标值
		Point point = getPoint(pointString);
		return new NoteWidget(noteID, textBookID, createTime, 
				pageIndex, text, userID, shareState, horizontal, point);
	}

	/**
	 * 根据表note_widget中获取某一行的point值
	 * @param pointString
	 * @return 返回一个Point类，如果值为空或无法解析，则返回值为null
	 */
	private Point getPoint(String pointString) {
		Point point = null;
		if(pointString != null && pointString.contains(",")) {
			// For "120,45" the split gives ["120", "45"] and yields Point(120, 45). For "120,"
			// split drops the trailing empty part, so xy[1] throws and the result is null. For
			// "1,2,3" only the first two values are used.
			String[] xy = pointString.split(",");
			try {
				int x = Integer.parseInt(xy[0]);
				int y = Integer.parseInt(xy[1]);
				point = new Point(x, y);
			} catch (Exception e) {
				point = null;
				LogTag.w("DPSSQLiteDatabase", "从表note_widget中读取便签的起始位置失败！");
			}
		}
		return point;
	}
	
	/**
	 * 更新一条记录
	 * @param noteID
	 * @param note
	 * @return 返回值若为-1，则更新失败；否则更新成功
	 */
	public long updateNote(String noteID, NoteWidget note) {
		long result;
		// Only content, orientation, page, point and share state change; create_time, textbook_id
		// and user_id keep their stored values.
		ContentValues values = new ContentValues();
		values.put("content", note.getContent());
		// 前者表示横屏， 后者表示竖屏
		values.put("hor_v", note.isHorizontal() ? (short)1 : (short) 0);
		values.put("page_num", note.getPageNum());
		values.put("point", note.getStartPoint().x + "," + note.getStartPoint().y);
		values.put("share_state", note.isShareState() ? (short)1 : (short)0);
		try {
			// Returns the number of rows changed, so an unknown noteID gives 0 rather than -1; -1
			// comes only from an exception.
			result = getWritableDatabase().update("note_widget", values, "id=?",
					new String[]{String.valueOf(noteID)});
		} catch (Exception e) {
			result = -1l;
			LogTag.w("DPSSQLiteDatabase", "note_widget更新便签失败！");
		}
		return result;
	}

}
