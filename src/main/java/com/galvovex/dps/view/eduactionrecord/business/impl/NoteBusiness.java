/*
 * Handles note records by passing each call straight to a new EducationRecordDao built from the
 * Context. save and delete return the DAO's result directly, while the lookup by id and update
 * close the DAO through closeDao before returning. Page queries return null.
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
 * note汇总模块实现类
 */
public class NoteBusiness implements IEduactionRecordBusiness {
	/**
	 * Log tag for closeDao failures.
	 */
	private static final String TAG = "NoteBusiness";

	@Override
	public boolean save(Context context, EducationRecord educationRecord) {
		IEducationRecordDao iDao = new EducationRecordDao(context);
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
		// isContainData is not used here. The record comes back exactly as the DAO loaded it, or
		// null when nothing matches.
		EducationRecord e = iDao.getEducationRecordByID(eRecord);
		closeDao(iDao);
		return e;
	}

	/**
	 * Closes the DAO and logs a failure instead of throwing. Since iDao is nulled after a
	 * successful close, the finally block closes again only when the first close threw.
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
	@Override
	public boolean updateEducationRecordByID(Context context,
			EducationRecord eRecord) {
		IEducationRecordDao iDao = new EducationRecordDao(context);
		// Both branches close the DAO and then return the DAO's update result.
		if (iDao.updateEducationRecordByID(eRecord)) {
			closeDao(iDao);
			return true;
		} else {
			closeDao(iDao);
			return false;
		}

	}
}
