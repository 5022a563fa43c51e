/*
 * Handles audio recording records. delete is the only operation that touches storage; the other
 * methods return false or null without accessing anything.
 */
package com.galvovex.dps.view.eduactionrecord.business.impl;

import android.content.Context;

import com.galvovex.dps.view.eduactionrecord.business.IEduactionRecordBusiness;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.util.List;

public class RecordAudioBusiness implements IEduactionRecordBusiness {

	@Override
	public boolean save(Context context, EducationRecord educationRecord) {
		
		return false;
	}

	@Override
	public boolean delete(Context context, EducationRecord educationRecord) {
		
		IEducationRecordDao iDao = new EducationRecordDao(context);
		// The file at the record's own file path is deleted only after the row deletion succeeds.
		if (iDao.deleteById(educationRecord)) {
			FileHandlerUtil.deleteFile(educationRecord.getFilePath());
		}
		// The DAO is closed on both paths, and true is returned even when the row or file deletion
		// did not succeed.
		iDao.close();
		return true;
	}

	@Override
	public List<EducationRecord> getEducationRecordInPage(Context context,
			EducationRecord eRecord) {
		return null;
	}

	@Override
	public EducationRecord getEducationRecordByID(Context context,
			EducationRecord eRecord, boolean isContainData) {
		return null;
	}

	@Override
	public boolean updateEducationRecordByID(Context context,
			EducationRecord eRecord) {
		return false;
	}
}
