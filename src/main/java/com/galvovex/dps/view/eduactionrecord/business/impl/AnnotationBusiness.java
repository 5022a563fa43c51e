/*
 * Handles annotation records. Each method opens its own EducationRecordDao on the given Context,
 * runs one query or write, and closes it through closeDao before returning. save and delete act
 * only on records whose record type is 3; the read and update methods do not check the type. save
 * looks the record up by id first and then either updates it or inserts it. delete removes both
 * the database row and the record's folder, whose path EducationRecordUtil.getFileName builds from
 * the user id and record id, and getEducationRecordByID can also load shape data from the
 * endorse.vg file in that folder.
 */
package com.galvovex.dps.view.eduactionrecord.business.impl;

import android.content.Context;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.IEduactionRecordBusiness;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.entry.impl.AnnotationEntry;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.util.List;

/**
 * 批注课业平台课业记录
 * 
 */
public class AnnotationBusiness implements IEduactionRecordBusiness
{
    /**
     * Log tag used by closeDao when closing the DAO throws.
     */
    private static final String TAG = "AnnotationBusiness";
    
    @Override
    public boolean save(Context context, EducationRecord eduactionRecord)
    {
        // 3 为批注类型
        if (eduactionRecord.getRecordType() != 3)
        {
            // Any other record type is refused with false before a DAO is opened, so nothing is
            // written.
            return false;
        }
        IEducationRecordDao iDao = new EducationRecordDao(context);
        // The lookup by id decides between update and insert. For example, saving a record whose
        // id is already stored goes to updateEducationRecordByID instead of inserting a second
        // row.
        EducationRecord    e     = iDao.getEducationRecordByID(eduactionRecord.getId());
        
        if (e != null)
        {
            // The update runs on a second DAO that updateEducationRecordByID opens and closes
            // itself.
            return updateEducationRecordByID(context, eduactionRecord);
        }
        else
        {
            
            // Insert path: the DAO result is held in a local so closeDao can run before it is
            // returned.
            boolean bool = iDao.save(eduactionRecord);
            closeDao(iDao);
            return bool;
        }
    }
    
    @Override
    public boolean delete(Context context, EducationRecord eduactionRecord)
    {
        // Stays false for a wrong record type. Otherwise it takes the result of the folder
        // deletion, not the row deletion.
        boolean isSuccess = false;
        if (eduactionRecord.getRecordType() != 3)
        {
            return isSuccess;
        }
        IEducationRecordDao iDao = new EducationRecordDao(context);
        boolean             bool = iDao.deleteById(eduactionRecord);
        
        //删除文件目录
        if (bool)
        {
            // With a null file name the built path is handed to deleteDirectory, so it names the
            // record's folder rather than one file.
            isSuccess = FileHandlerUtil.deleteDirectory(EducationRecordUtil
                    .getFileName(eduactionRecord.getUserId(), eduactionRecord
                            .getId(), null));
            closeDao(iDao);
        }
        else
        {
            // When the row deletion fails, the folder is still removed, but the method reports
            // false whatever that deletion returns.
            FileHandlerUtil.deleteDirectory(EducationRecordUtil
                    .getFileName(eduactionRecord.getUserId(), eduactionRecord
                            .getId(), null));
            closeDao(iDao);
        }
        return isSuccess;
    }
    
    /**
     * Closes the DAO and logs instead of rethrowing if close fails. Because iDao is set to null
     * right after a successful close, the finally block calls close a second time only when the
     * first call threw.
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
    
    /**
     * 
     * 功能： 返回当前页注释是否已经存在 参数：@param educationRecord 返回:boolean true 当前页已经添加过批注 false
     * 当前页没有添加批注
     */
    public boolean isHavingAnnotationInPageNum(Context context,
            EducationRecord educationRecord)
    {
        // The DAO answers from the fields set on educationRecord; this method only opens and
        // closes the connection around that call.
        IEducationRecordDao iDao  = new EducationRecordDao(context);
        boolean             flag  = iDao.isHavingEducationByIdAndPageNumAndType(educationRecord);
        closeDao(iDao);
        return flag;
    }
    
    @Override
    public List<EducationRecord> getEducationRecordInPage(Context context,
            EducationRecord eRecord)
    {
        IEducationRecordDao    iDao         = new EducationRecordDao(context);
        List<EducationRecord> recordList  = iDao.getEducationRecordInPageNumByEducationRecord(eRecord);
        // A null list and an empty list both come back as null, so callers only need to test for
        // null and never receive an empty list.
        if (recordList == null)
        {
            closeDao(iDao);
            return null;
        }
        if (recordList.size() > 0)
        {
            closeDao(iDao);
            return recordList;
        }
        else
        {
            closeDao(iDao);
            return null;
        }
       
    }
    
    @Override
    public EducationRecord getEducationRecordByID(Context context,
            EducationRecord eRecord, boolean isContainData)
    {
        IEducationRecordDao iDao    = new EducationRecordDao(context);
        EducationRecord e    = iDao.getEducationRecordByID(eRecord);
        if (e != null)
        {
            // The found record is cast to AnnotationEntry, so the DAO must return that subtype
            // here or a ClassCastException follows.
            AnnotationEntry aEntry = (AnnotationEntry) e;
            // 获取具体的data值
            if (isContainData)
            {
                // With isContainData true, the shapes are read from endorse.vg in the record's
                // folder and set on the entry. With false, the entry keeps whatever the DAO
                // loaded.
                aEntry.setShapes(FileHandlerUtil.readFile(EducationRecordUtil
                        .getFileName(aEntry.getUserId(), aEntry.getId(),
                                "endorse.vg")));
            }
            closeDao(iDao);
            return e;
        }
       
        // No matching record yields null.
        return null;
    }
    
    @Override
    public boolean updateEducationRecordByID(Context context,
            EducationRecord eRecord)
    {
        IEducationRecordDao iDao = new EducationRecordDao(context);
        // Both branches close the DAO and then pass on the DAO's update result unchanged.
        if (iDao.updateEducationRecordByID(eRecord))
        {
            closeDao(iDao);
            return true;
        }
        else{
            closeDao(iDao);
            return false;
        }
       
    }
    

    
}
