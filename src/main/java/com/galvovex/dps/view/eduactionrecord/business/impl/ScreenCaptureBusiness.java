/*
 * Handles education records of type 2 (screen captures), building a new EducationRecordDao from
 * the given Context on each call that touches the database. Save and delete pair the database
 * change with image files stored under a path per user and per record, built by
 * EducationRecordUtil.getFileName. The row is always handled first, and the files are only touched
 * once the DAO reports success. closeDao is the shared step that closes the DAO.
 */
package com.galvovex.dps.view.eduactionrecord.business.impl;

import android.content.Context;
import android.widget.Toast;

import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.IEduactionRecordBusiness;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.entry.impl.ScreenCaptureEntry;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.FileNotFoundException;
import java.util.List;

/*************
 * 
 * @desc	：截屏类型教育记录的业务处理
 * 
 *************/
public class ScreenCaptureBusiness implements IEduactionRecordBusiness
{
	/**
	 * Log tag used when closing the DAO fails.
	 */
	private static final String TAG = "ScreenCaptureBusiness";
	
	@Override
	public boolean save(Context context, EducationRecord eduactionRecord)
	{
		boolean isSucceed = false;
		
		// 判断该EducationRecord是否为截屏类型（2），不是则退出保存
		int recType = eduactionRecord.getRecordType();
		// Any record type other than 2 returns false before a DAO is created, so nothing is
		// written.
		if( recType != 2 )
		{
			return isSucceed;
		}
		
		// 存放数据库
		IEducationRecordDao iEductionRecordDao = new EducationRecordDao(context);
		// The database row is written first; the icon, preview and gallery copy below are only
		// written if this returns true.
		isSucceed = iEductionRecordDao.save(eduactionRecord);
		
		// 保存成功，将文件保存于SDCard上
		if( isSucceed )
		{
			// 截屏事件使用：这里进行转型成ScreenCaptureEntry
			ScreenCaptureEntry screenCaptureEntry = (ScreenCaptureEntry)eduactionRecord;
			// 保存缩略图标
			boolean isSuceed = FileHandlerUtil.saveScaleImage(EducationRecordUtil.getFileName(screenCaptureEntry.getUserId(), screenCaptureEntry.getId(), "recordIcon.png"), screenCaptureEntry.getBitmap());
			// 保存文件
			isSuceed = FileHandlerUtil.saveFile( EducationRecordUtil.getFileName(screenCaptureEntry.getUserId(), screenCaptureEntry.getId(), "preview.png"), screenCaptureEntry.getBitmap() );
			// Whether the gallery copy is made and true is returned depends on the preview write
			// alone.
			if( isSuceed )
			{
				// 保存拍屏图片到系统图库
				try {
					// Reads back the preview.png path just written; if that file cannot be found,
					// only a toast is shown.
					BitmapUtils.saveBitmapInStore(context, EducationRecordUtil.getFileName(screenCaptureEntry.getUserId(), screenCaptureEntry.getId(), "preview.png"));
				} catch (FileNotFoundException e) {
					Toast.makeText(context, "保存图库失败", Toast.LENGTH_SHORT).show();
				}
				
				// Returns true even when the gallery copy failed, since the row and the preview
				// file already exist.
				return true;
			}
		}
	
		// 关闭数据库
		closeDao(iEductionRecordDao);
		
		// Reached when the database save or the preview write fails.
		return false;
	}
	
	@Override
	public boolean delete( Context context, EducationRecord eductionRecord )
	{
		boolean isSuceed = false;
		
		// 判断该EducationRecord是否为截屏类型（2），不是则退出删除
		int recType = eductionRecord.getRecordType();
		// Same type 2 guard as save, so other record types are never deleted here.
		if( recType != 2 )
		{
			return isSuceed;
		}
		
		// 获取Dao
		IEducationRecordDao iEductionRecordDao = new EducationRecordDao(context);
		// 删除数据库记录
		isSuceed = iEductionRecordDao.deleteById(eductionRecord);
		
		// 成功
		if( isSuceed )
		{
			// 删除该记录id对应的文件夹
			isSuceed = FileHandlerUtil.deleteDirectory( EducationRecordUtil.getFileName(eductionRecord.getUserId(), eductionRecord.getId(), null) );
			
			// True only when both the row and the record's folder were removed.
			if( isSuceed )
			{
				// 关闭数据库
				closeDao(iEductionRecordDao);
				
				return isSuceed;
			}
		}
		
		// 关闭数据库
		closeDao(iEductionRecordDao);
		
		// False path: either the row delete or the folder delete failed, and the DAO is closed
		// first.
		return isSuceed;
	}

	
	/*****
	 * 
	 * @desc	：用于关闭Dao
	 * 
	 *************/
	private void closeDao( IEducationRecordDao iEductionRecordDao )
	{
		// Nulling the parameter after a clean close keeps the finally block from closing twice; if
		// close throws, the finally block calls it once more, and an exception from that call is
		// not caught.
		try
		{
			iEductionRecordDao.close();
			iEductionRecordDao = null;
		}
		catch (Exception e) {
			LogTag.i(TAG, "关闭数据库出错");
		}
		finally
		{
			// 关闭失败时再次尝试关闭
			if( iEductionRecordDao != null )
				iEductionRecordDao.close();
		}
	}
	
	@Override
	public List<EducationRecord> getEducationRecordInPage(
			Context context, EducationRecord eRecord)
	{
		IEducationRecordDao iEductionRecordDao = new EducationRecordDao(context);
		
		// Which page and filters apply is taken from fields of eRecord inside the DAO.
		List<EducationRecord> list = iEductionRecordDao.getEducationRecordInPageNumByEducationRecord(eRecord);
		
		closeDao(iEductionRecordDao);
		
		return list;
	}

	@Override
	public EducationRecord getEducationRecordByID( Context context,
			EducationRecord eRecord, boolean isHavingData) {
		
		return null;
	}

	@Override
	public boolean updateEducationRecordByID(Context context, EducationRecord eRecord) 
	{
		IEducationRecordDao iEductionRecordDao = new EducationRecordDao(context);
		
		// The cast happens before any database work, so a record that is not a ScreenCaptureEntry
		// throws ClassCastException.
		ScreenCaptureEntry entry = (ScreenCaptureEntry)eRecord;
		
		boolean isSuccess = iEductionRecordDao.updateEducationRecordByID(eRecord);
		
		// With no bitmap the result is false even if the row was updated; otherwise only
		// preview.png is rewritten, not the icon.
		if( isSuccess && (entry.getBitmap() != null) )
		{
			isSuccess = FileHandlerUtil.saveFile(EducationRecordUtil.getFileName(entry.getUserId(), entry.getId(), "preview.png"),
					entry.getBitmap());
		}
		else
		{
			isSuccess = false;
		}
		
		return isSuccess;
	
	}
}
