/*
 * Abstract base that implements the record contract by forwarding each call to the handler that
 * TaskDispatcher picks for the record's type. Every call creates a new handler, so nothing is
 * shared between calls. Subclasses must supply the book-wide and user-wide operations declared
 * abstract here, such as renaming, listing a textbook and clearing data.
 */
package com.galvovex.dps.view.eduactionrecord.business;

import android.content.Context;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.List;

/**
 * 说明：代理抽象父类
 */
public abstract class IEducationRecordProxyBusiness implements
		IEduactionRecordBusiness {
	/**
	 * 说明：指定页中是否存在批注
	 * @param context
	 * @param eRecord
	 * @return
	 */
	public abstract boolean isHavingAnnotationInPageNum(Context context, EducationRecord eRecord);
	/**
	 * 重命名记录
	 * @param context
	 * @param eRecord
	 * @return
	 */
	public abstract boolean renameRecord(Context context, EducationRecord eRecord);
	/**
	 * 获取指定bookid的所有记录
	 * @param context
	 * @param bookId
	 * @return
	 */
	public abstract List<EducationRecord> getAllInTextbook(Context context, String bookId);
	/**
	 * Clears all record data reachable from the context; the scope is set by the subclass.
	 */
	public abstract void deleteAllData(Context context);
	public abstract void deleteAllSharedRecord(Context context, String userId);
	
	/**
	 * This method and the two getters below do not check the handler for null. The record type
	 * must be one that TaskDispatcher maps to a handler.
	 */
	public boolean updateEducationRecordByID(Context context, EducationRecord eRecord) {
		//任务分配
		IEduactionRecordBusiness mRecordTask = TaskDispatcher.getTaskHandler(eRecord);
		return mRecordTask.updateEducationRecordByID(context, eRecord);
	}
	
	public boolean save(Context context, EducationRecord eRecord) {
		//任务分配
		IEduactionRecordBusiness mRecordTask = TaskDispatcher.getTaskHandler(eRecord);
		// A type with no handler, such as 6, makes save return false instead of failing.
		if (mRecordTask == null) {
			return false;
		}
		return mRecordTask.save(context, eRecord);
	}
	
	public boolean delete(Context context, EducationRecord eRecord) {
		//任务分配
		IEduactionRecordBusiness mRecordTask = TaskDispatcher.getTaskHandler(eRecord);
		// Same rule as save: an unmapped type returns false and nothing is deleted.
		if (mRecordTask == null) {
			return false;
		}
		return mRecordTask.delete(context, eRecord);
	}
	
	public List<EducationRecord> getEducationRecordInPage(Context context,
			EducationRecord eRecord) {
		//任务分配
		IEduactionRecordBusiness mRecordTask = TaskDispatcher.getTaskHandler(eRecord);
		return mRecordTask.getEducationRecordInPage(context, eRecord);
	}
	
	public EducationRecord getEducationRecordByID(Context context,
			EducationRecord eRecord, boolean isPdfTextbook) {
		//任务分配
		IEduactionRecordBusiness mRecordTask = TaskDispatcher.getTaskHandler(eRecord);
		return mRecordTask.getEducationRecordByID(context, eRecord, isPdfTextbook);
	}
}
