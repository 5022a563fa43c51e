/*
 * Manages audio recordings stored as educationrecord rows with record_type 21. Each row is tied to
 * a user, a book, a page and a plugin id held in exfc_id. insertRecorder stamps the time and type,
 * writes the row and hands the record to EducationRecordManager. getPageRecorderFilePath reads all
 * recordings for a page and keeps the one sorted first by ComparatorByCreateTime. It removes the
 * rest through deleteRecordFileByPath, which deletes both the row and the record's folder.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.ComparatorByCreateTime;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecorderSQLiteDatabase extends DPSSQLiteDatabase {
	private static final String TAG = "RecorderSQLiteDatabase";
	/**
	 * Kept so that deleteRecordFileByPath can open its own EducationRecordDao on each call.
	 */
	private Context mContext;

	public RecorderSQLiteDatabase(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Returns an empty list, never null, when nothing matches or the query fails. Rows come newest
	 * first because of the descending time_created order.
	 */
	public List<EducationRecord> getRecorderFilesPath(String userID,
			String bookID, int pageNum, int pluginID) {
		List<EducationRecord> list = null;
		// pageNum is concatenated into the SQL as an int, while the string values are bound.
		// pluginID is bound as its decimal string and compared against exfc_id.
		String SQLString = "select  * from educationrecord where user_id=?"
				+ " and record_type=21 and book_id=?"
				+ " and page_num=" + pageNum + " and exfc_id=?"
				+ " order by time_created desc"; // time desc
		list = new ArrayList<EducationRecord>();
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(SQLString,
					new String[] { userID, bookID, String.valueOf(pluginID) });
			if (cursor.moveToFirst()) {
				do {
					list.add(EducationRecordDao.getEducationRecordByCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogTag.w(TAG, "查找 userID=" + userID + ",bookID=" + bookID
					+ ",pageNum=" + pageNum + "页码中的录音文件失败！"
					+ e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Resolves one audio file path for a page and, as a side effect, deletes every other matching
	 * record. Returns null when no recording is found or the query fails.
	 */
	public String getPageRecorderFilePath(String userID, String bookID,
			int pageNum, int pluginID) {
		List<EducationRecord> list = null;
		String filePath = null;
		String SQLString = "select * from educationrecord where user_id=?"
				+ " and record_type=21 and book_id=? and page_num=" + pageNum
				+ " and exfc_id=? order by time_created";
		Cursor cursor = null;
		try {
			list = new ArrayList<EducationRecord>();
			cursor = getReadableDatabase().rawQuery(SQLString,
					new String[] { userID, bookID, String.valueOf(pluginID) });
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					list.add(EducationRecordDao.getEducationRecordByCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogTag.w(TAG, "查找 userID=" + userID + ",bookID=" + bookID
					+ ",pageNum=" + pageNum + "页码中的录音文件失败！"
					+ e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Example: with three matching rows, the list is sorted, the records at index 1 and 2 are
		// deleted along with their folders, and the path for index 0 is returned.
		if (list != null && list.size() > 0) {
			int len = list.size();
			if (len > 1) {
				ComparatorByCreateTime cByCreateTime = new ComparatorByCreateTime();
				Collections.sort(list, cByCreateTime);
				EducationRecord eduactionRecord = null;
				for (int i = 1; i < len; i++) {
					eduactionRecord = list.get(i);
					deleteRecordFileByPath(eduactionRecord);
				}
			}
			String mp3Path =null;
			String amrPath =null;
			if (len == 0){
				filePath = null;
			}else{
				
				EducationRecord eduactionRecord = list.get(0);
				amrPath = EducationRecordUtil.getFileName(eduactionRecord.getUserId(), eduactionRecord.getId(),"record.amr");				
				mp3Path = EducationRecordUtil.getFileName(eduactionRecord.getUserId(), eduactionRecord.getId(),"record.mp3");
				// Prefers the .amr file and falls back to .mp3. If neither exists, it still
				// returns the .amr path, so the caller always gets a path once a record exists.
				if(new File(amrPath).exists()){
					filePath = amrPath;
				}else if(new File(mp3Path).exists()){
					filePath = mp3Path;
				}else{
					filePath = amrPath;
				}
				
			}
		}
		return filePath;
	}

	/**
	 * Overwrites the time and type on the passed record, so the caller's object changes too.
	 * Success means only that the calls did not throw, because the returned row id is not checked.
	 */
	public boolean insertRecorder(EducationRecord eduactionRecord) {
		boolean isSuccess = false;
		eduactionRecord.setTimeCreated(System.currentTimeMillis());
		eduactionRecord.setRecordType(21);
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
		try {
			getWritableDatabase().insert("educationrecord",
					null, cValues);
			// The manager is notified only after the insert call returns. If the manager throws,
			// the method returns false even though the row was already written.
			EducationRecordManager.prepareToUpdateOrSave(eduactionRecord);
			isSuccess = true;
		} catch (Exception e) {
			LogTag.w(TAG, "插入录音组件的录音文件失败！" + e.getMessage());
		}
		return isSuccess;
	}

	/**
	 * Deletes the database row, then the whole folder that EducationRecordUtil.getFileName names
	 * for the user and record id when given a null file name. The DAO is opened and closed within
	 * the call, and the method returns true unconditionally.
	 */
	public boolean deleteRecordFileByPath(EducationRecord eduactionRecord) {
		EducationRecordDao iDao = new EducationRecordDao(mContext);
		EducationRecordManager.prepareToDelete(eduactionRecord);
		iDao.deleteById(eduactionRecord);
		FileHandlerUtil.deleteDirectory(EducationRecordUtil.getFileName(
				eduactionRecord.getUserId(), eduactionRecord.getId(), null));// 删除整个文件夹
		iDao.close();
		return true;
	}

}
