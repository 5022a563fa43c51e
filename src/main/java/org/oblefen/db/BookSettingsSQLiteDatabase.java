/*
 * Stores and reads per-user, per-textbook reading settings in the epubbook_settings SQLite table,
 * one BookSettings object per row keyed by user_id and textbook_id. The plain insert and the
 * insert-or-update methods copy the same fields of a BookSettings into ContentValues.
 * getBookSettingsByTextBookId selects all columns and hands the first matching row to
 * getBookSettingsByCursor to rebuild the object. Every method catches its own exceptions and only
 * logs them, so callers see failure only as -1, null or false, and a failed delete reports
 * nothing. The column names written and read must be kept in step with each other and with the
 * table.
 */
package org.oblefen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.dps.db.cf.business.DPSSQLiteDatabase;
import com.galvovex.dps.utils.LogTag;

/**
 * 本地书的相关设置实体类-数据db
 * 
 */
public class BookSettingsSQLiteDatabase extends DPSSQLiteDatabase {

	/**
	 * Hands the context to DPSSQLiteDatabase, from which the getReadableDatabase and
	 * getWritableDatabase calls used by every method here are inherited.
	 */
	public BookSettingsSQLiteDatabase(Context context) {
		super(context);
	}

	/* 增 */
	public long insertIntoBookSettings(BookSettings bookSettings) {
		// Inserts one row without first looking for an existing row with the same user_id and
		// textbook_id, so calling it twice for one book can leave two rows;
		// insertBookSettingsOrUpdate does that check. Returns the new row id, or -1 on failure.
		long flag;
		// Column names here must match those read back in getBookSettingsByCursor; the 40
		// page-count columns come in eight groups of five suffixed plain, _1, _lh1, _1_lh1, _lh2,
		// _1_lh2, _lh3 and _1_lh3.
		ContentValues values = new ContentValues();
		values.put("user_id", bookSettings.getUserId());
		values.put("textbook_id", bookSettings.getTextBookId());
		values.put("book_page_uri", bookSettings.getBookPageUri());
		values.put("book_pagecount_1", bookSettings.getBookPageCount1());
		values.put("book_pagecount_2", bookSettings.getBookPageCount2());
		values.put("book_pagecount_3", bookSettings.getBookPageCount3());
		values.put("book_pagecount_4", bookSettings.getBookPageCount4());
		values.put("book_pagecount_5", bookSettings.getBookPageCount5());
		values.put("book_pagecount_1_1", bookSettings.getBookPageCount1_1());
		values.put("book_pagecount_2_1", bookSettings.getBookPageCount2_1());
		values.put("book_pagecount_3_1", bookSettings.getBookPageCount3_1());
		values.put("book_pagecount_4_1", bookSettings.getBookPageCount4_1());
		values.put("book_pagecount_5_1", bookSettings.getBookPageCount5_1());
		values.put("book_pagecount_1_lh1", bookSettings.getBookPageCount1_lh1());
		values.put("book_pagecount_2_lh1", bookSettings.getBookPageCount2_lh1());
		values.put("book_pagecount_3_lh1", bookSettings.getBookPageCount3_lh1());
		values.put("book_pagecount_4_lh1", bookSettings.getBookPageCount4_lh1());
		values.put("book_pagecount_5_lh1", bookSettings.getBookPageCount5_lh1());
		
		values.put("book_pagecount_1_1_lh1", bookSettings.getBookPageCount1_1_lh1());
		values.put("book_pagecount_2_1_lh1", bookSettings.getBookPageCount2_1_lh1());
		values.put("book_pagecount_3_1_lh1", bookSettings.getBookPageCount3_1_lh1());
		values.put("book_pagecount_4_1_lh1", bookSettings.getBookPageCount4_1_lh1());
		values.put("book_pagecount_5_1_lh1", bookSettings.getBookPageCount5_1_lh1());
		values.put("book_pagecount_1_lh2", bookSettings.getBookPageCount1_lh2());
		values.put("book_pagecount_2_lh2", bookSettings.getBookPageCount2_lh2());
		values.put("book_pagecount_3_lh2", bookSettings.getBookPageCount3_lh2());
		values.put("book_pagecount_4_lh2", bookSettings.getBookPageCount4_lh2());
		values.put("book_pagecount_5_lh2", bookSettings.getBookPageCount5_lh2());
		values.put("book_pagecount_1_1_lh2", bookSettings.getBookPageCount1_1_lh2());
		values.put("book_pagecount_2_1_lh2", bookSettings.getBookPageCount2_1_lh2());
		values.put("book_pagecount_3_1_lh2", bookSettings.getBookPageCount3_1_lh2());
		values.put("book_pagecount_4_1_lh2", bookSettings.getBookPageCount4_1_lh2());
		values.put("book_pagecount_5_1_lh2", bookSettings.getBookPageCount5_1_lh2());
		values.put("book_pagecount_1_lh3", bookSettings.getBookPageCount1_lh3());
		values.put("book_pagecount_2_lh3", bookSettings.getBookPageCount2_lh3());
		values.put("book_pagecount_3_lh3", bookSettings.getBookPageCount3_lh3());
		values.put("book_pagecount_4_lh3", bookSettings.getBookPageCount4_lh3());
		values.put("book_pagecount_5_lh3", bookSettings.getBookPageCount5_lh3());
		
		values.put("book_pagecount_1_1_lh3", bookSettings.getBookPageCount1_1_lh3());
		values.put("book_pagecount_2_1_lh3", bookSettings.getBookPageCount2_1_lh3());
		values.put("book_pagecount_3_1_lh3", bookSettings.getBookPageCount3_1_lh3());
		values.put("book_pagecount_4_1_lh3", bookSettings.getBookPageCount4_1_lh3());
		values.put("book_pagecount_5_1_lh3", bookSettings.getBookPageCount5_1_lh3());
		// getBookSettingsByCursor reads bg_color back as a String, book_mark, book_mark_1 and
		// font_size with getInt and line_height with getDouble, so the values stored here should
		// suit those reads.
		values.put("bg_color", bookSettings.getBgColor());
		values.put("book_mark", bookSettings.getBookMark());
		values.put("book_mark_1", bookSettings.getBookMark_1());
		values.put("font_size", bookSettings.getFontSize());
		values.put("line_height", bookSettings.getLineHeight());

		try {
			LogTag.i("DPSSQLiteDatabase", "epubbook_settings" + "插入数据成功!");
			SQLiteDatabase db = getWritableDatabase();
			// SQLiteDatabase.insert reports errors by returning -1 instead of throwing, so flag
			// ends up -1 on failure either way, and otherwise holds the new row id.
			flag = db.insert("epubbook_settings", null, values);
		} catch (Exception e) {
			// Any exception, for example from opening the database, is swallowed and turned into
			// the same -1 a failed insert gives.
			flag = -1;
			LogTag.i("DPSSQLiteDatabase", "epubbook_settings" + "插入数据失败！");
		}

		return flag;
	}

	/* 删 */
	public void deleteSettingsByBookId(String userId, String bookId) {
		// Deletes every row for this user and book, so duplicates left by insertIntoBookSettings
		// go too. String.valueOf turns a null id into the text "null", which only matches rows
		// holding that literal text.
		String SQLString = "DELETE FROM " + "epubbook_settings" + " WHERE "
				+ "user_id=? AND " +"textbook_id=?";

		try {
			getWritableDatabase().execSQL(SQLString,
					new Object[] { String.valueOf(userId), String.valueOf(bookId) });
			LogTag.i("DPSSQLiteDatabase", "epubbook_settings" + "删除便签成功！");
		} catch (Exception e) {
			// Failure is only logged and the method returns normally, so callers cannot tell
			// whether anything was deleted.
			LogTag.w("DPSSQLiteDatabase", "epubbook_settings" + "删除便签失败！");
		}
	}

	/* 查 */
	public BookSettings getBookSettingsByTextBookId(String userID,
			String textBookId) {
		// Stays null when no row matches or the query throws, so callers must handle a null
		// result; if several rows match, only the first one the cursor returns is used.
		BookSettings bs = null;

		// SELECT * is needed because getBookSettingsByCursor looks up every settings column by
		// name and throws if one is missing from the cursor.
		String SQLString = "SELECT * FROM " + "epubbook_settings"
				+ " WHERE " + "user_id=? AND " +"textbook_id=?";
		Cursor cursor = null;

		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery(SQLString,
					new String[] { String.valueOf(userID), String.valueOf(textBookId) });
			// moveToFirst returns false for an empty result, which leaves bs null.
			if (null != cursor && cursor.moveToFirst()) {
				bs = getBookSettingsByCursor(cursor);
			}
		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "根据教材的id查询教材的信息失败：+"
					+ e.getMessage());
		} finally {
			// Closing in finally releases the cursor on both the success and the exception path.
			if (cursor != null)
				cursor.close();
		}

		return bs;
	}
	
	/**
	 * Builds a BookSettings from the row the cursor currently points at, so the caller must
	 * already have moved it onto a row; the cursor is neither moved nor closed here. user_id and
	 * textbook_id are not copied, so the caller must set them if needed. getColumnIndexOrThrow
	 * throws IllegalArgumentException if any named column is absent, which is why a cursor limited
	 * to the key columns cannot be passed in.
	 */
	public BookSettings getBookSettingsByCursor(Cursor cursor){
		BookSettings bookSettings = new BookSettings();

		bookSettings.setBookPageUri(cursor.getString(cursor
				.getColumnIndexOrThrow("book_page_uri")));
		bookSettings.setBookPageCount1(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_1")));
		bookSettings.setBookPageCount2(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_2")));
		bookSettings.setBookPageCount3(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_3")));
		bookSettings.setBookPageCount4(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_4")));
		bookSettings.setBookPageCount5(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_5")));
		
		bookSettings.setBookPageCount1_1(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_1_1")));
		bookSettings.setBookPageCount2_1(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_2_1")));
		bookSettings.setBookPageCount3_1(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_3_1")));
		bookSettings.setBookPageCount4_1(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_4_1")));
		bookSettings.setBookPageCount5_1(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_5_1")));
		bookSettings.setBookPageCount1_lh1(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_1_lh1")));
		bookSettings.setBookPageCount2_lh1(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_2_lh1")));
		bookSettings.setBookPageCount3_lh1(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_3_lh1")));
		bookSettings.setBookPageCount4_lh1(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_4_lh1")));
		bookSettings.setBookPageCount5_lh1(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_5_lh1")));
		
		
		bookSettings.setBookPageCount1_1_lh1(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_1_1_lh1")));
		bookSettings.setBookPageCount2_1_lh1(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_2_1_lh1")));
		bookSettings.setBookPageCount3_1_lh1(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_3_1_lh1")));
		bookSettings.setBookPageCount4_1_lh1(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_4_1_lh1")));
		bookSettings.setBookPageCount5_1_lh1(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_5_1_lh1")));
		bookSettings.setBookPageCount1_lh2(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_1_lh2")));
		bookSettings.setBookPageCount2_lh2(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_2_lh2")));
		bookSettings.setBookPageCount3_lh2(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_3_lh2")));
		bookSettings.setBookPageCount4_lh2(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_4_lh2")));
		bookSettings.setBookPageCount5_lh2(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_5_lh2")));
		
		
		bookSettings.setBookPageCount1_1_lh2(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_1_1_lh2")));
		bookSettings.setBookPageCount2_1_lh2(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_2_1_lh2")));
		bookSettings.setBookPageCount3_1_lh2(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_3_1_lh2")));
		bookSettings.setBookPageCount4_1_lh2(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_4_1_lh2")));
		bookSettings.setBookPageCount5_1_lh2(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_5_1_lh2")));
		bookSettings.setBookPageCount1_lh3(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_1_lh3")));
		bookSettings.setBookPageCount2_lh3(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_2_lh3")));
		bookSettings.setBookPageCount3_lh3(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_3_lh3")));
		bookSettings.setBookPageCount4_lh3(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_4_lh3")));
		bookSettings.setBookPageCount5_lh3(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_5_lh3")));
		bookSettings.setBookPageCount1_1_lh3(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_1_1_lh3")));
		bookSettings.setBookPageCount2_1_lh3(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_2_1_lh3")));
		bookSettings.setBookPageCount3_1_lh3(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_3_1_lh3")));
		bookSettings.setBookPageCount4_1_lh3(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_4_1_lh3")));
		bookSettings.setBookPageCount5_1_lh3(cursor.getString(cursor
				.getColumnIndexOrThrow("book_pagecount_5_1_lh3")));

		bookSettings.setBgColor(cursor.getString(cursor
				.getColumnIndexOrThrow("bg_color")));
		// book_mark, book_mark_1 and font_size are read with getInt and line_height with
		// getDouble; all other settings are read as strings.
		bookSettings.setBookMark(cursor.getInt(cursor
				.getColumnIndexOrThrow("book_mark")));
		bookSettings.setBookMark_1(cursor.getInt(cursor
				.getColumnIndexOrThrow("book_mark_1")));

		bookSettings.setFontSize(cursor.getInt(cursor
				.getColumnIndexOrThrow("font_size")));
		bookSettings.setLineHeight(cursor.getDouble(cursor
				.getColumnIndexOrThrow("line_height")));
		
		return bookSettings;
	}

	/* 改 */
	public boolean insertBookSettingsOrUpdate(BookSettings bookSettings) {

		// Inserts a row when none exists for this user and book, otherwise overwrites the existing
		// ones, and returns true only when the insert gave a row id above 0 or the update changed
		// at least one row. Example: for userId "u1" and textbook "b7", the first call finds no
		// row and inserts, a second call finds one row and updates it with n = 1, and both return
		// true.
		boolean flag = false;

		// Same column set as insertIntoBookSettings, including user_id and textbook_id, so an
		// update rewrites the key columns with their own values.
		ContentValues values = new ContentValues();
		values.put("user_id", bookSettings.getUserId());
		values.put("textbook_id", bookSettings.getTextBookId());
		values.put("book_page_uri", bookSettings.getBookPageUri());
		values.put("book_pagecount_1", bookSettings.getBookPageCount1());
		values.put("book_pagecount_2", bookSettings.getBookPageCount2());
		values.put("book_pagecount_3", bookSettings.getBookPageCount3());
		values.put("book_pagecount_4", bookSettings.getBookPageCount4());
		values.put("book_pagecount_5", bookSettings.getBookPageCount5());
		values.put("book_pagecount_1_1", bookSettings.getBookPageCount1_1());
		values.put("book_pagecount_2_1", bookSettings.getBookPageCount2_1());
		values.put("book_pagecount_3_1", bookSettings.getBookPageCount3_1());
		values.put("book_pagecount_4_1", bookSettings.getBookPageCount4_1());
		values.put("book_pagecount_5_1", bookSettings.getBookPageCount5_1());
		values.put("book_pagecount_1_lh1", bookSettings.getBookPageCount1_lh1());
		values.put("book_pagecount_2_lh1", bookSettings.getBookPageCount2_lh1());
		values.put("book_pagecount_3_lh1", bookSettings.getBookPageCount3_lh1());
		values.put("book_pagecount_4_lh1", bookSettings.getBookPageCount4_lh1());
		values.put("book_pagecount_5_lh1", bookSettings.getBookPageCount5_lh1());
		
		values.put("book_pagecount_1_1_lh1", bookSettings.getBookPageCount1_1_lh1());
		values.put("book_pagecount_2_1_lh1", bookSettings.getBookPageCount2_1_lh1());
		values.put("book_pagecount_3_1_lh1", bookSettings.getBookPageCount3_1_lh1());
		values.put("book_pagecount_4_1_lh1", bookSettings.getBookPageCount4_1_lh1());
		values.put("book_pagecount_5_1_lh1", bookSettings.getBookPageCount5_1_lh1());
		values.put("book_pagecount_1_lh2", bookSettings.getBookPageCount1_lh2());
		values.put("book_pagecount_2_lh2", bookSettings.getBookPageCount2_lh2());
		values.put("book_pagecount_3_lh2", bookSettings.getBookPageCount3_lh2());
		values.put("book_pagecount_4_lh2", bookSettings.getBookPageCount4_lh2());
		values.put("book_pagecount_5_lh2", bookSettings.getBookPageCount5_lh2());
		values.put("book_pagecount_1_1_lh2", bookSettings.getBookPageCount1_1_lh2());
		values.put("book_pagecount_2_1_lh2", bookSettings.getBookPageCount2_1_lh2());
		values.put("book_pagecount_3_1_lh2", bookSettings.getBookPageCount3_1_lh2());
		values.put("book_pagecount_4_1_lh2", bookSettings.getBookPageCount4_1_lh2());
		values.put("book_pagecount_5_1_lh2", bookSettings.getBookPageCount5_1_lh2());
		values.put("book_pagecount_1_lh3", bookSettings.getBookPageCount1_lh3());
		values.put("book_pagecount_2_lh3", bookSettings.getBookPageCount2_lh3());
		values.put("book_pagecount_3_lh3", bookSettings.getBookPageCount3_lh3());
		values.put("book_pagecount_4_lh3", bookSettings.getBookPageCount4_lh3());
		values.put("book_pagecount_5_lh3", bookSettings.getBookPageCount5_lh3());
		
		values.put("book_pagecount_1_1_lh3", bookSettings.getBookPageCount1_1_lh3());
		values.put("book_pagecount_2_1_lh3", bookSettings.getBookPageCount2_1_lh3());
		values.put("book_pagecount_3_1_lh3", bookSettings.getBookPageCount3_1_lh3());
		values.put("book_pagecount_4_1_lh3", bookSettings.getBookPageCount4_1_lh3());
		values.put("book_pagecount_5_1_lh3", bookSettings.getBookPageCount5_1_lh3());
		values.put("bg_color", bookSettings.getBgColor());
		values.put("book_mark", bookSettings.getBookMark());
		values.put("book_mark_1", bookSettings.getBookMark_1());
		values.put("font_size", bookSettings.getFontSize());
		values.put("line_height", bookSettings.getLineHeight());

		Cursor cursor = null;
		boolean result = false;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// Only the key columns are fetched because this cursor is used just to count matching
			// rows.
			String str[] = { "user_id", "textbook_id" };

			cursor = db.query("epubbook_settings", str, "user_id=? AND " +"textbook_id=?",
					new String[] { String.valueOf(bookSettings.getUserId()),
							String.valueOf(bookSettings.getTextBookId()) }, null, null,
					null);
			// A null cursor is treated as failure and nothing is written.
			if (null == cursor) {
				result = false;
			} else {
				// A count of zero means no row yet for this pair, so the values are inserted;
				// otherwise every matching row is updated, duplicates included.
				if (cursor.getCount() == 0) {
					long s = this.getWritableDatabase().insert("epubbook_settings",
							null, values);
					// insert returns -1 on error, so a positive row id marks success.
					if (s > 0) {
						result = true;
					} else {
						result = false;
					}
				} else {
					int n = this.getWritableDatabase().update("epubbook_settings",
							values,
							"user_id=? AND " +"textbook_id=?",
							new String[] { String.valueOf(bookSettings.getUserId()),
									String.valueOf(bookSettings.getTextBookId()) });
					if (n > 0) {
						result = true;
					} else {
						result = false;
					}

				}
			}
		} catch (Exception e) {
			// An exception leaves result false, so the caller gets false with no cause; the
			// message is only logged.
			LogTag.w("DPSSQLiteDatabase", "插入或者修改错误");
		} finally {
			if (cursor != null)
				cursor.close();
		}

		flag = result;
		return flag;
	}
}
