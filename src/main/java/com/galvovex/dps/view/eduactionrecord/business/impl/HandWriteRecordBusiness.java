/*
 * Handles handwriting records. delete is the only operation that touches storage: it removes the
 * database row and then the record's folder. The other methods return false or null without
 * reading or writing anything.
 */
package com.galvovex.dps.view.eduactionrecord.business.impl;

import android.content.Context;

import com.galvovex.dps.view.eduactionrecord.business.IEduactionRecordBusiness;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.util.List;

public class HandWriteRecordBusiness implements IEduactionRecordBusiness {

	@Override
	public boolean save(Context context, EducationRecord educationRecord) {
		return false;
	}

	@Override
	public boolean delete(Context context, EducationRecord educationRecord) {
		IEducationRecordDao iDao = new EducationRecordDao(context);
		// The folder is removed only after the row deletion succeeds, and the returned value is
		// the folder deletion's result. If the row deletion fails, false is returned at once.
		if (iDao.deleteById(educationRecord)) {
			boolean isSuccess = FileHandlerUtil
					.deleteDirectory(EducationRecordUtil.getFileName(
							educationRecord.getUserId(), educationRecord
									.getId(), null));
			iDao.close();
			return isSuccess;
		}
		return false;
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
