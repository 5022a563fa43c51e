/*
 * Stores, finds and removes rows of the educationrecord table for one user and book. insertMark
 * and updateMark first set time_created to the current time and pass the record to
 * EducationRecordManager.prepareToUpdateOrSave, then write all twelve columns. deleteMarkByID and
 * deleteMark first load the stored record and hand it to EducationRecordManager.prepareToDelete,
 * then delete the row. The queries filter on record_type 1 (audio bookmarks) or 7 (page bookmarks)
 * and sort newest first by time_created. Database and cursor errors are logged and turned into an
 * empty list, false or a blank record rather than thrown.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.ArrayList;
import java.util.List;

public class MarkSQLiteDatabase extends DPSSQLiteDatabase {

	/**
	 * Kept only so getRecordByID can open its own EducationRecordDao; the superclass gets the same
	 * context through super(context).
	 */
	private Context mContext;

	public MarkSQLiteDatabase(Context context) {
		super(context);
		this.mContext = context;
	}

	/*
	 * 向数据库中添加一条书签记录
	 * 
	 * @param eduactionRecord 书签记录
	 * 
	 * @return 是否添加成功
	 */
	public boolean InsertMark(EducationRecord eduactionRecord) {

		// Any time the caller set is replaced. Because the queries below sort by time_created
		// descending, a newly inserted mark comes first in their results.
		eduactionRecord.setTimeCreated(System.currentTimeMillis());
		// Runs before the ContentValues are built, so anything it sets on the record is what gets
		// written. It sits outside the try, so its exceptions reach the caller.
		EducationRecordManager.prepareToUpdateOrSave(eduactionRecord);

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
		cValues.put("meta", eduactionRecord.getMeta());
		cValues.put("extra", eduactionRecord.getExtra());
		cValues.put("file_path", eduactionRecord.getFilePath());
		try {
			// SQLiteDatabase.insert returns -1 when the row cannot be written. That result and a
			// thrown exception both log a warning and make the method return false.
			if (getWritableDatabase().insert("educationrecord", null, cValues) == -1) {
				LogTag.w("DPSSQLiteDatabase", "插入录音组件的录音文件失败！");
				return false;
			}
		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "插入录音组件的录音文件失败！" + e.getMessage());
			return false;
		}

		return true;

	}

	/**
	 * 获取一个页面中指定文件的音频书签
	 * 
	 * @param userID
	 *            用户ID
	 * @param bookID
	 *            书籍ID
	 * @param pageNum
	 *            页码
	 * @param filePath
	 *            文件路径
	 * @return 书签的meta集合
	 * 
	 */
	public List<String> getMarkByFilePath(String userID, String bookID,
			int pageNum, String filePath) {
		String SQLString = "";
		Cursor cursor = null;

		List<String> list = new ArrayList<String>();

		try {

			// record_type 1: audio bookmark
			SQLString = "select meta from educationrecord"
					+ " where user_id=? and "
					+ "record_type=1"
					+ "  and book_id=? and "
					+ "page_num=? and file_path"
					+ "=? " + "order by time_created"
					+ " desc";
			// rawQuery takes only string arguments, so pageNum is converted. The four values bind
			// to the ? marks in order: user_id, book_id, page_num, file_path.
			cursor = getReadableDatabase().rawQuery(SQLString,
					new String[] { userID, bookID, String.valueOf(pageNum), filePath });
			// An empty result makes moveToFirst return false, so the method returns an empty list.
			// For example, a page with no audio marks for that file gives size 0.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String meta = cursor
							.getString(cursor.getColumnIndexOrThrow("meta"));
					list.add(meta);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			// Rows read before the failure stay in the list and are still returned. The caller is
			// not told that the read was cut short.
			LogTag.w("DPSSQLiteDatabase", "获取音频书签失败！");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;

	}

	/**
	 * Returns every page bookmark of the book for this user, newest first, with each row mapped
	 * into a full EducationRecord. The same column-to-setter mapping is repeated in the two other
	 * getPageMark overloads and in getRecordByRecord, so a schema change has to be made in all
	 * four places.
	 */
	public List<EducationRecord> getPageMark(String userID, String bookID) {

		String SQLString = null;
		Cursor cursor = null;

		List<EducationRecord> list = new ArrayList<EducationRecord>();

		try {
			// record_type 7: page bookmark
			SQLString = "select * from educationrecord where "
					+ "user_id=? and "
					+ "record_type=7"
					+ " and book_id=? order by "
					+ "time_created desc";
			cursor = getReadableDatabase().rawQuery(SQLString,
					new String[] { userID, bookID });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					EducationRecord e = new EducationRecord();
					e.setId(cursor.getString(cursor
							.getColumnIndexOrThrow("id")));
					e.setExfcId(cursor.getString(cursor
							.getColumnIndexOrThrow("exfc_id")));
					e.setFilePath(cursor.getString(cursor
							.getColumnIndexOrThrow("file_path")));
					e.setBookId(cursor.getString(cursor
							.getColumnIndexOrThrow("book_id")));
					e.setMeta(cursor.getString(cursor
							.getColumnIndexOrThrow("meta")));
					e.setName(cursor.getString(cursor
							.getColumnIndexOrThrow("name")));
					e.setPageNum(cursor.getInt(cursor
							.getColumnIndexOrThrow("page_num")));
					e.setRecordType(cursor.getInt(cursor
							.getColumnIndexOrThrow("record_type")));
					e.setShareState(cursor.getShort(cursor
							.getColumnIndexOrThrow("share_state")));
					e.setTimeCreated(cursor.getLong(cursor
							.getColumnIndexOrThrow("time_created")));
					e.setUserId(cursor.getString(cursor
							.getColumnIndexOrThrow("user_id")));
					e.setExtra(cursor.getString(cursor
							.getColumnIndexOrThrow("extra")));
					list.add(e);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "获取页面书签失败！");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Same as the two-argument form but also matches meta. The array order userID, meta, bookID
	 * must follow the order of the ? marks in the SQL (user_id, meta, book_id).
	 */
	public List<EducationRecord> getPageMark(String userID, String bookID,
			String meta) {

		String SQLString = null;
		Cursor cursor = null;

		List<EducationRecord> list = new ArrayList<EducationRecord>();

		try {
			SQLString = "select * from educationrecord where "
					+ "user_id=? and meta"
					+ "=? and record_type="
					+ "7 and book_id"
					+ "=? order by time_created"
					+ " desc";
			cursor = getReadableDatabase().rawQuery(SQLString,
					new String[] { userID, meta, bookID });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					EducationRecord e = new EducationRecord();
					e.setId(cursor.getString(cursor
							.getColumnIndexOrThrow("id")));
					e.setExfcId(cursor.getString(cursor
							.getColumnIndexOrThrow("exfc_id")));
					e.setFilePath(cursor.getString(cursor
							.getColumnIndexOrThrow("file_path")));
					e.setBookId(cursor.getString(cursor
							.getColumnIndexOrThrow("book_id")));
					e.setMeta(cursor.getString(cursor
							.getColumnIndexOrThrow("meta")));
					e.setName(cursor.getString(cursor
							.getColumnIndexOrThrow("name")));
					e.setPageNum(cursor.getInt(cursor
							.getColumnIndexOrThrow("page_num")));
					e.setRecordType(cursor.getInt(cursor
							.getColumnIndexOrThrow("record_type")));
					e.setShareState(cursor.getShort(cursor
							.getColumnIndexOrThrow("share_state")));
					e.setTimeCreated(cursor.getLong(cursor
							.getColumnIndexOrThrow("time_created")));
					e.setUserId(cursor.getString(cursor
							.getColumnIndexOrThrow("user_id")));
					e.setExtra(cursor.getString(cursor
							.getColumnIndexOrThrow("extra")));
					list.add(e);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "获取页面书签失败！");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public List<EducationRecord> getPageMark(String userID, String bookID,
			int pageIndex) {
		String SQLString = null;
		Cursor cursor = null;

		List<EducationRecord> list = new ArrayList<EducationRecord>();
		try {
			// pageIndex is an int and is written into the SQL as a literal rather than bound. That
			// is why the argument array holds only userID and bookID.
			SQLString = "select * from educationrecord where "
					+ "user_id=? and "
					+ "record_type=7"
					+ " and book_id=? and "
					+ "page_num=" + pageIndex + " order by "
					+ "time_created desc";
			cursor = getReadableDatabase().rawQuery(SQLString,
					new String[] { userID, bookID });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					EducationRecord e = new EducationRecord();
					e.setId(cursor.getString(cursor
							.getColumnIndexOrThrow("id")));
					e.setExfcId(cursor.getString(cursor
							.getColumnIndexOrThrow("exfc_id")));
					e.setFilePath(cursor.getString(cursor
							.getColumnIndexOrThrow("file_path")));
					e.setBookId(cursor.getString(cursor
							.getColumnIndexOrThrow("book_id")));
					e.setMeta(cursor.getString(cursor
							.getColumnIndexOrThrow("meta")));
					e.setName(cursor.getString(cursor
							.getColumnIndexOrThrow("name")));
					e.setPageNum(cursor.getInt(cursor
							.getColumnIndexOrThrow("page_num")));
					e.setRecordType(cursor.getInt(cursor
							.getColumnIndexOrThrow("record_type")));
					e.setShareState(cursor.getShort(cursor
							.getColumnIndexOrThrow("share_state")));
					e.setTimeCreated(cursor.getLong(cursor
							.getColumnIndexOrThrow("time_created")));
					e.setUserId(cursor.getString(cursor
							.getColumnIndexOrThrow("user_id")));
					e.setExtra(cursor.getString(cursor
							.getColumnIndexOrThrow("extra")));
					list.add(e);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "获取页面书签失败！");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 是否含有页面书签
	 * 
	 */
	public boolean hasPageMark(String userID, String bookID, int pageIndex) {
		String SQLString = null;
		Cursor cursor = null;

		try {
			SQLString = "select * from educationrecord where "
					+ "user_id=? and "
					+ "record_type=7"
					+ " and book_id=? and "
					+ "page_num=" + pageIndex + " order by "
					+ "time_created desc";
			cursor = getReadableDatabase().rawQuery(SQLString,
					new String[] { userID, bookID });
			if (cursor != null && cursor.moveToFirst()) {
				// Answers true only when exactly one row matches. No rows gives false, and so do
				// two or more rows for the same page, for example after the same page was
				// bookmarked twice.
				if (cursor.getCount() == 1) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "获取页面书签失败！");
			return false;
		} finally {
			// The finally block closes the cursor even though the try block returned earlier.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean hasPageMark(String userID, String bookID, int pageIndex,
			String meta) {
		String SQLString = null;
		Cursor cursor = null;
		// The meta and page index are logged at warning level on every call, before the query
		// runs.
		LogTag.w("DPSSQLiteDatabase", "haspagemark: " + meta);
		LogTag.w("DPSSQLiteDatabase", "haspagemark: pagenum: " + pageIndex);
		try {
			SQLString = "select * from educationrecord where "
					+ "user_id=? and meta"
					+ "=? and record_type="
					+ "7 and book_id"
					+ "=? and page_num=" + pageIndex
					+ " order by time_created desc";
			cursor = getReadableDatabase().rawQuery(SQLString,
					new String[] { userID, meta, bookID });
			if (cursor != null && cursor.moveToFirst()) {
				// Uses the same exactly-one-row rule as the three-argument hasPageMark, with meta
				// added to the match.
				if (cursor.getCount() == 1) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "获取页面书签失败！");
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/*
	 * 更新数据库中的书签记录
	 * 
	 * @param eduactionRecord 书签记录
	 * 
	 * @return 是否更新成功
	 */
	public boolean updateMark(EducationRecord eduactionRecord) {

		// An update also resets time_created to now, which moves the updated mark to the top of
		// the newest-first lists.
		eduactionRecord.setTimeCreated(System.currentTimeMillis());
		EducationRecordManager.prepareToUpdateOrSave(eduactionRecord);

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
		cValues.put("meta", eduactionRecord.getMeta());
		cValues.put("extra", eduactionRecord.getExtra());
		cValues.put("file_path", eduactionRecord.getFilePath());
		try {

			// Rows are matched by user, book, page and meta, and all twelve columns, including id,
			// are overwritten. The returned row count is not checked, so the method returns true
			// even when no row matched.
			getWritableDatabase().update("educationrecord", cValues,
					"user_id=? AND "
							+ "book_id=?"
							+ " AND page_num=?"
							+ " AND "
							+ "meta=?",
					new String[] { eduactionRecord.getUserId(),
							eduactionRecord.getBookId(),
							String.valueOf(eduactionRecord.getPageNum()),
							eduactionRecord.getMeta() });
		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "更新书签失败！" + e.getMessage());
			return false;
		}

		return true;

	}

	public boolean deleteMarkByID(String id) {

		// The stored record is read and passed to prepareToDelete before the row is removed, while
		// it still exists. This step is outside the try, so its exceptions reach the caller.
		EducationRecordManager.prepareToDelete(getRecordByID(id));

		String SQLString = "delete from educationrecord where "
				+ "id=?";
		try {
			getWritableDatabase().execSQL(SQLString, new Object[] { id });

		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "删除书签数据失败！");
			return false;
		}
		return true;
	}

	/**
	 * 删除一个书签
	 * 
	 * @param eduactionRecord
	 * @return
	 */
	public boolean deleteMark(EducationRecord eduactionRecord) {

		// getRecordByRecord never returns null. When nothing matches, prepareToDelete receives a
		// new EducationRecord with no fields set.
		EducationRecordManager
				.prepareToDelete(getRecordByRecord(eduactionRecord));

		// record_type is written into the SQL as a literal. The other five conditions are bound in
		// array order: user, book, page (as a string), file_path, meta.
		String SQLString = "delete from educationrecord where "
				+ "user_id=? and "
				+ "record_type=" + eduactionRecord.getRecordType()
				+ " and book_id=?"
				+ " and page_num=?"
				+ " and file_path"
				+ "=? and "
				+ "meta=?";
		try {
			getWritableDatabase().execSQL(SQLString,
					new Object[] { eduactionRecord.getUserId(),
							eduactionRecord.getBookId(),
							String.valueOf(eduactionRecord.getPageNum()),
							eduactionRecord.getFilePath(),
							eduactionRecord.getMeta() });
		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "删除书签数据失败！");
			return false;
		}
		return true;
	}

	public void deleteMarksByBookId(String userId, String bookId) {
		// Removes every record of the book for this user, whatever its record_type, without
		// calling prepareToDelete. Failures are only logged, because the method returns nothing.
		String SQLString = "DELETE FROM educationrecord WHERE "
				+ "user_id=? AND book_id"
				+ "=?";
		try {

			getWritableDatabase().execSQL(SQLString, new Object[] { userId, bookId });

			LogTag.i("DPSSQLiteDatabase", "educationrecord" + "删除书签成功！");
		} catch (Exception e) {
			LogTag.w("DPSSQLiteDatabase", "educationrecord" + "删除书签失败！");
		}
	}

	/**
	 * Finds a stored row matching user, type, book, page, file path and meta, and reads only the
	 * first row. With no ORDER BY, which duplicate comes first is not fixed.
	 */
	public EducationRecord getRecordByRecord(EducationRecord e) {
		String SQLString = null;
		Cursor cursor = null;

		// Created up front so the method returns an empty record, not null, when nothing matches
		// or the query fails.
		EducationRecord r = new EducationRecord();
		try {
			SQLString = "select * from educationrecord where "
					+ "user_id=? and "
					+ "record_type=" + e.getRecordType() + " and "
					+ "book_id=? and "
					+ "page_num=" + e.getPageNum() + " and "
					+ "file_path=? and "
					+ "meta=?";
			cursor = getReadableDatabase().rawQuery(SQLString,
					new String[] { e.getUserId(), e.getBookId(),
							e.getFilePath(), e.getMeta() });
			if (cursor != null && cursor.moveToFirst()) {
				r.setId(cursor.getString(cursor
						.getColumnIndexOrThrow("id")));
				r.setExfcId(cursor.getString(cursor
						.getColumnIndexOrThrow("exfc_id")));
				r.setFilePath(cursor.getString(cursor
						.getColumnIndexOrThrow("file_path")));
				r.setBookId(cursor.getString(cursor
						.getColumnIndexOrThrow("book_id")));
				r.setMeta(cursor.getString(cursor
						.getColumnIndexOrThrow("meta")));
				r.setName(cursor.getString(cursor
						.getColumnIndexOrThrow("name")));
				r.setPageNum(cursor.getInt(cursor
						.getColumnIndexOrThrow("page_num")));
				r.setRecordType(cursor.getInt(cursor
						.getColumnIndexOrThrow("record_type")));
				r.setShareState(cursor.getShort(cursor
						.getColumnIndexOrThrow("share_state")));
				r.setTimeCreated(cursor.getLong(cursor
						.getColumnIndexOrThrow("time_created")));
				r.setUserId(cursor.getString(cursor
						.getColumnIndexOrThrow("user_id")));
				r.setExtra(cursor.getString(cursor
						.getColumnIndexOrThrow("extra")));
			}

		} catch (Exception e1) {
			LogTag.i("DPSSQLiteDatabase", "获取页面书签失败！");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return r;
	}

	public EducationRecord getRecordByID(String id) {
		// Opens a separate DAO with the saved context for this single lookup and closes it before
		// returning.
		IEducationRecordDao idao = new EducationRecordDao(mContext);
		EducationRecord e=idao.getEducationRecordByID(id);
		closeDao(idao);
		return e;
	}

	/**
	 * Errors from close are logged at info level and are not rethrown to getRecordByID.
	 */
	private void closeDao(IEducationRecordDao idao) {
		try {
			idao.close();
			idao = null;
		} catch (Exception e) {
			LogTag.i("DPSSQLiteDatabase", "关闭数据库出错");
		}
		finally {
			if (idao != null) {
				idao.close();
			}
		}
	}
}
