/*
 * Contract for type-specific record storage: save, delete, update by id, fetch one record by id
 * and list the records of a page. TaskDispatcher picks the implementation from the record type.
 */
package com.galvovex.dps.view.eduactionrecord.business;

import android.content.Context;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.List;

/**
 * 说明：教育云中的记录存取
 */
public interface IEduactionRecordBusiness {
	public boolean save(Context context, EducationRecord eRecord);
	public boolean delete(Context context, EducationRecord eRecord);
	public List<EducationRecord> getEducationRecordInPage(Context context, EducationRecord eRecord);
	public EducationRecord getEducationRecordByID(Context context, EducationRecord eRecord, boolean isPdfTextbook);
	boolean updateEducationRecordByID(Context mContext, EducationRecord mRecord);
}
