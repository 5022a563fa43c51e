/*
 * Serves record operations that are not tied to a single record kind. It either fetches the
 * type-specific handler from TaskDispatcher or calls EducationRecordDao directly, building a fresh
 * DAO from the given Context on each call.
 */
package com.galvovex.dps.view.eduactionrecord.business.impl;

import android.content.Context;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.IEducationRecordProxyBusiness;
import com.galvovex.dps.view.eduactionrecord.business.TaskDispatcher;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.List;

/**
 * proxy代理类
 * 
 */
public class EducationRecordProxyBusiness extends IEducationRecordProxyBusiness
{
    private static final String TAG = "EducationRecordProxyBusiness";

    @Override
    public List<EducationRecord> getAllInTextbook(Context context,
            String textBookID)
    {
        // Returns null for every textbook id.
        return null;
    }
    
    @Override
    public boolean isHavingAnnotationInPageNum(Context context,
            EducationRecord educationRecord)
    {
        // The dispatcher's handler is cast to AnnotationBusiness, so this works only for records
        // TaskDispatcher maps to that class; any other handler class throws ClassCastException.
        AnnotationBusiness iBusiness = (AnnotationBusiness) TaskDispatcher
                .getTaskHandler(educationRecord);
        return iBusiness.isHavingAnnotationInPageNum(context, educationRecord);
    }
    @Override
    public boolean renameRecord(Context context, EducationRecord eRecord) {
    	
    	IEducationRecordDao iDao = new EducationRecordDao(context);
    	// The rename result is kept so the DAO can be closed before it is returned.
    	boolean renamed = iDao.renameRecord(eRecord);
    	iDao.close();
    	return renamed;

    }
    @Override
    public void deleteAllData(Context context) {
    	IEducationRecordDao iDao = new EducationRecordDao(context);
    	// All records are removed through the DAO, which also receives the Context.
    	iDao.deleteAllData(context);
    }
    @Override
    public void deleteAllSharedRecord(Context context,String userId) {
    	IEducationRecordDao iDao = new EducationRecordDao(context);
    	// Removes the shared records of userId and logs only when the DAO reports success; a false
    	// result passes silently.
    	if(iDao.deleteAllSharedRecord(userId)){
    		LogTag.i(TAG, "删除分享的衍生记录");
    	}
    }
}
