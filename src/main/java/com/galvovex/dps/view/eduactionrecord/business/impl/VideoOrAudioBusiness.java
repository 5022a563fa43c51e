/*
 * Handles audio and video records by passing save and delete straight to a new EducationRecordDao
 * built from the Context. There is no record-type check and no file handling, so only the database
 * row is affected. Paging, lookup by ID and update return null or false.
 */
package com.galvovex.dps.view.eduactionrecord.business.impl;

import android.content.Context;

import com.galvovex.dps.view.eduactionrecord.business.IEduactionRecordBusiness;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.List;

/*********
 * 
 * @desc	：主要是处理录音和视频录制类型的公共类
 * 
 *************/
public class VideoOrAudioBusiness implements IEduactionRecordBusiness
{

	@Override
	public boolean save(Context context, EducationRecord educationRecord) {
		
		IEducationRecordDao iEductionRecordDao = new EducationRecordDao(context);
		// The DAO's result is returned as is.
		return iEductionRecordDao.save(educationRecord);
	}

	@Override
	public boolean delete(Context context, EducationRecord eductionRecord) {
		
		IEducationRecordDao iEductionRecordDao = new EducationRecordDao(context);
		// Removes only the database row; any media files are not touched here.
		return iEductionRecordDao.deleteById(eductionRecord);
	}

	@Override
	public List<EducationRecord> getEducationRecordInPage(Context context,
			EducationRecord eRecord) {
		return null;
	}

	@Override
	public EducationRecord getEducationRecordByID(Context context,
			EducationRecord eRecord, boolean isHavingData) {
		return null;
	}

	@Override
	public boolean updateEducationRecordByID(Context context,
			EducationRecord eRecord) {
		return false;
	}
	

}
