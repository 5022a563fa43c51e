/*
 * Handles the records that store a page position, using EducationRecordDao alone with no file
 * storage. save and delete return the DAO's result directly, while getEducationRecordByID and
 * updateEducationRecordByID release the DAO through closeDao before returning.
 * getEducationRecordInPage returns null.
 */
package com.galvovex.dps.view.eduactionrecord.business.impl;

import android.content.Context;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.IEduactionRecordBusiness;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.List;

/**
 * 保存页码业务层
 */
public class ProgressBusiness implements IEduactionRecordBusiness {
	private static final String TAG = "ProgressBusiness";

	@Override
	public boolean save(Context context, EducationRecord educationRecord) {
		IEducationRecordDao iDao = new EducationRecordDao(context);
	    
		// The DAO's insert result is returned as is; no record-type check or lookup by id comes
		// first.
		return iDao.save(educationRecord);
	}

	@Override
	public boolean delete(Context context, EducationRecord educationRecord) {
		IEducationRecordDao iDao = new EducationRecordDao(context);
		return iDao.deleteById(educationRecord);
	}

	@Override
	public List<EducationRecord> getEducationRecordInPage(Context context,
			EducationRecord eRecord) {
		return null;
	}

	@Override
	public EducationRecord getEducationRecordByID(Context context,
			EducationRecord eRecord, boolean isContainData) {
		IEducationRecordDao iDao = new EducationRecordDao(context);

		// The record is returned without reading any file, whatever isContainData says. Null means
		// no record matched.
		EducationRecord e = iDao.getEducationRecordByID(eRecord);
		closeDao(iDao);
		LogTag.i(TAG, "progress getEducationRecordByID");
		return e;

	}

	@Override
	public boolean updateEducationRecordByID(Context context,
			EducationRecord eRecord) {
		LogTag.i(TAG, "progress updateEducationRecordByID");
		IEducationRecordDao iDao = new EducationRecordDao(context);

		// Both branches close the DAO before returning the DAO's update result.
		if (iDao.updateEducationRecordByID(eRecord)) {
			closeDao(iDao);
			return true;
		} else {
			closeDao(iDao);
			return false;
		}
	}

	/**
	 * Closes the DAO and logs a close failure instead of throwing. The finally block retries close
	 * only if the first attempt threw, because iDao is nulled after a successful close.
	 */
	private void closeDao(IEducationRecordDao iDao)
    {
        try
        {
            iDao.close();
            iDao = null;
        }
        catch (Exception e)
        {
            LogTag.i(TAG, "关闭数据库出错");

        }
        finally
        {
            if (iDao != null)
                iDao.close();
        }
    }
}
