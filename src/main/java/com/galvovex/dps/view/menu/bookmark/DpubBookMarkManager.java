/*
 * Reads and writes the current book's bookmarks through MarkSQLiteDatabase without any UI, using
 * user and book ids read once from the "data" preferences in the constructor. Each mark is stored
 * as a type-7 record with a whole page number. Float positions keep their fractional part as a
 * string in meta, and getMarks joins the two back into one sorted value. Deletes match on the
 * whole page only, so they remove every mark on that page.
 */
package com.galvovex.dps.view.menu.bookmark;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovex.dps.db.cf.business.MarkSQLiteDatabase;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class DpubBookMarkManager {
	public static interface MarkListener {
		public void mark();

		public void unmark();
	}

	private MarkSQLiteDatabase mMarkSQLiteDatabase;
	private Context mContext;

	private String mUserId;
	private String mBookId;

	public DpubBookMarkManager(Context context) {
		mContext = context;
		mMarkSQLiteDatabase = new MarkSQLiteDatabase(mContext);

		SharedPreferences sp = mContext.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		mUserId = sp.getString("user_id", null);
		mBookId = sp.getString("bookID", null);
	}

	public boolean hasMark(int pageNum) {
		return mMarkSQLiteDatabase.hasPageMark(mUserId, mBookId, pageNum);
	}

	/**
	 * Returns null both when the page already has a mark and when the insert fails. Meta is set to
	 * an empty string so getMarks reads a fraction of 0.
	 */
	public EducationRecord addMark(int pageNum) {
		EducationRecord er = null;
		if (mMarkSQLiteDatabase.hasPageMark(mUserId, mBookId, pageNum)) {
			return null;
		}

		er = new EducationRecord();
		er.setId(UUID.randomUUID().toString());
		er.setUserId(mUserId);
		er.setBookId(mBookId);
		er.setFilePath(null);
		er.setRecordType(7);
		er.setPageNum(pageNum);
		er.setMeta("");
		er.setShareState(0);
		er.setTimeCreated(System.currentTimeMillis());
		if (!mMarkSQLiteDatabase.InsertMark(er)) {
			er = null;
		}
		return er;
	}

	/**
	 * Splits the position: 12.25 is stored as page 12 with meta "0.25". There is no duplicate
	 * check, so several marks can share a page.
	 */
	public EducationRecord addMark(float markInfo) {
		EducationRecord er = new EducationRecord();

		er.setId(UUID.randomUUID().toString());
		er.setUserId(mUserId);
		er.setBookId(mBookId);
		er.setFilePath(null);
		er.setRecordType(7);
		er.setPageNum((int) markInfo);
		er.setMeta(markInfo - (int) markInfo + "");
		er.setShareState(0);
		er.setTimeCreated(System.currentTimeMillis());
		if (!mMarkSQLiteDatabase.InsertMark(er)) {
			er = null;
		}
		return er;
	}

	/**
	 * Loads all of the book's marks and deletes by id each one on the page; removing from the
	 * local list has no lasting effect. Returns true if at least one matched.
	 */
	public boolean deleteMark(int pageNum) {
		List<EducationRecord> list = mMarkSQLiteDatabase.getPageMark(mUserId,
				mBookId);
		boolean isExit = false;
		if ((list != null) && (list.size() > 0)) {
			Iterator<EducationRecord> iter = list.iterator();
			while (iter.hasNext()) {
				EducationRecord er = iter.next();
				if (er.getPageNum() == pageNum) {
					iter.remove();
					mMarkSQLiteDatabase.deleteMarkByID(er.getId());
					isExit = true;
				}
			}
		}
		return isExit;
	}

	/**
	 * Truncates markInfo, so 12.25 and 12.75 both delete every mark on page 12, whatever its
	 * fraction.
	 */
	public boolean deleteMark(float markInfo) {
		List<EducationRecord> list = mMarkSQLiteDatabase.getPageMark(mUserId,
				mBookId);
		boolean isExit = false;
		if ((list != null) && (list.size() > 0)) {
			Iterator<EducationRecord> iter = list.iterator();
			while (iter.hasNext()) {
				EducationRecord er = iter.next();
				if (er.getPageNum() == (int) markInfo) {
					iter.remove();
					mMarkSQLiteDatabase.deleteMarkByID(er.getId());
					isExit = true;
				}
			}
		}
		return isExit;
	}

	/**
	 * Returns null rather than an empty array when the book has no marks; otherwise the values are
	 * sorted ascending.
	 */
	public float[] getMarks() {
		float[] fs = null;
		List<EducationRecord> recorderList = mMarkSQLiteDatabase
				.getPageMark(mUserId, mBookId);
		if ((recorderList != null) && (recorderList.size() > 0)) {
			fs = new float[recorderList.size()];
			for (int i = 0; i < recorderList.size(); i++) {
				EducationRecord er = recorderList.get(i);
				// 按页添加的书签没有小数部分，meta 为空
				String meta = er.getMeta();
				float fraction = (meta == null || meta.isEmpty()) ? 0 : Float.parseFloat(meta);
				// A record with page 12 and meta "0.25" yields 12.25.
				fs[i] = er.getPageNum() + fraction;

			}
			Arrays.sort(fs);
		}

		return fs;
	}

	/**
	 * Whole page numbers only, sorted ascending, or null when there are none. A page with several
	 * marks appears once per mark.
	 */
	public int[] getBookMarks() {
		int[] is = null;
		List<EducationRecord> recorderList = mMarkSQLiteDatabase
				.getPageMark(mUserId, mBookId);
		if ((recorderList != null) && (recorderList.size() > 0)) {
			is = new int[recorderList.size()];
			for (int i = 0; i < recorderList.size(); i++) {
				EducationRecord er = recorderList.get(i);
				is[i] = er.getPageNum();
			}
			Arrays.sort(is);
		}

		return is;
	}

}
