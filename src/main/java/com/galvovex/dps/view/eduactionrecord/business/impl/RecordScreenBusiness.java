/*
 * Handles records of type 4, each stored as a database row plus a per-record folder. save and
 * delete refuse any other record type. delete removes the row first and then the folder that
 * EducationRecordUtil.getFileName builds. Page queries return the DAO's list unchanged, and update
 * passes straight to the DAO.
 */
package com.galvovex.dps.view.eduactionrecord.business.impl;

import android.content.Context;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.IEduactionRecordBusiness;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.util.List;

/**
 * 录屏课业记录
 * 
 */
public class RecordScreenBusiness implements IEduactionRecordBusiness
{
    /**
     * Log tag for closeDao failures.
     */
    private static final String TAG = "RecordScreenBusiness";
    
    @Override
    public boolean save(Context context, EducationRecord eduactionRecord)
    {
        // 4 为录屏类型
        if (eduactionRecord.getRecordType() != 4)
        {
            return false;
        }
        IEducationRecordDao iDao = new EducationRecordDao(context);
        // Only the record type is checked and no lookup by id is done, so a record with an
        // existing id still goes to the DAO insert.
        boolean bool =iDao.save(eduactionRecord);
        closeDao(iDao);
        return bool;
    }
    
    @Override
    public boolean delete(Context context, EducationRecord educationRecord)
    {
        boolean isSuccess = false;
        // Any other record type returns false before a DAO is opened.
        if (educationRecord.getRecordType() != 4)
        {
            return isSuccess;
        }
       IEducationRecordDao iDao = new EducationRecordDao(context);
            
            // The folder is deleted only after the row is gone, and true requires both deletions
            // to succeed.
            if (iDao.deleteById(educationRecord))
            {
                if (FileHandlerUtil.deleteDirectory(EducationRecordUtil
                        .getFileName(educationRecord.getUserId(),
                                educationRecord.getId(), null)))
                {
                    closeDao(iDao);
                    return true;
                }else{
                    closeDao(iDao);
                }
                
            }
        
        // Reached when either the row deletion or the folder deletion returned false.
        return false;
    }
    


    @Override
    public List<EducationRecord> getEducationRecordInPage(Context context,
            EducationRecord eRecord)
    {
        IEducationRecordDao iDao         = new EducationRecordDao(context);
        // An empty list is returned as is here, not mapped to null.
        List<EducationRecord> recordList  = iDao.getEducationRecordInPageNumByEducationRecord(eRecord);
        closeDao(iDao);
        return recordList;
    }
    
    /**
     * Closes the DAO and only logs a failure. The second close in finally runs only when the first
     * one threw.
     */
    private void closeDao(IEducationRecordDao iDao){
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
    public EducationRecord getEducationRecordByID(Context context,
            EducationRecord eRecord, boolean isContainData)
    {
        // No lookup is done; null is returned for every input.
        return null;
    }
    
    @Override
    public boolean updateEducationRecordByID(Context context,
            EducationRecord eRecord)
    {
        IEducationRecordDao iDao         = new EducationRecordDao(context);
        // Returns the DAO's update result directly.
        return iDao.updateEducationRecordByID(eRecord);
    }
    

}
