package com.galvovex.dps.view.eduactionrecord.dao;

import android.content.Context;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.List;

/*********
 * 
 * @desc	：EductionRecord保存到本地的数据库访问的接口规范
 * 
 *************/
public interface IEducationRecordDao
{
	/**
	 * 
	 * @category 保存一条教育记录 * <br/>
	 * @param educationRecord
	 * @return <br/>
	 * <br/>
	 */
	public boolean save( EducationRecord educationRecord );
	
	/**
	 * Returns the records of one user in one textbook on a single page.
	 */
	public List<EducationRecord> getEducationRecordsInPageNum( String userId, String textBookId, int pageNum );
	
	/**
	 * Same as the page query, but also filtered by record type. ScreenCaptureBusiness treats type
	 * 2 as a screen capture.
	 */
	public List<EducationRecord> getEducationRecordsInPageNumByType(String userid, String textBookId, int pageNum, int type);
	
	/**
	 * @category	获取给定样板的所有EducationRecord <br/>
	 * @param textBookId
	 * @param isHavingData
	 * @return <br/>
	 * <br/>
	 */
	public List<EducationRecord> getAllInTextBook( String textBookId, String userId, boolean isHavingData );
	
	/**
	 * The user, textbook and page conditions are taken from the given record itself.
	 * ScreenCaptureBusiness uses this to build its per-page list.
	 */
	public List<EducationRecord> getEducationRecordInPageNumByEducationRecord( EducationRecord eRecord );
	
	/**
	 * 根据id获取
	 */
	public EducationRecord getEducationRecordByID( String id );
	
	/**
	 * 根据id获取且获取的属性包含id
	 */
	public EducationRecord getEducationRecordByID( EducationRecord eRecord );
	
	/**
	 * 用于删除一条记录
	 * @return
	 */
	public boolean deleteById( EducationRecord eductionRecord );
	
	/**
	 * 
	 * @category 清空数据库 * <br/>
	 * @param context <br/>
	 * <br/>
	 */
	public void deleteAllData(Context context);
	
	/**
	 * @category 根据ID获取教育记录 * <br/>
	 * @param id 教育资源的ID
	 * @return <br/>
	 * <br/>
	 */
	public List<EducationRecord> getEducationRecordByID( String userId, String tempName, String id );

	/**
	 * @category 关闭数据库操作 * <br/> <br/>
	 */
	public void close();
	
	/**
	 * @category 获取给定样板和类型的所有EducationRecord <br/>
	 * @param textBookId
	 * @param userId
	 * @param type
	 * @return <br/>
	 * <br/>
	 */
	public List<EducationRecord> getAllEducationRecordInTextBookByType(
			String textBookId, String userId, int type);
	
	/**
	 * @category 通过id、页码和类型判断是否已存在记录；  <br/>
	 * @return 是否重复<br/>
	 * <br/>
	 */
	public boolean isHavingEducationByIdAndPageNumAndType( EducationRecord educationRecord );
	
	/**
	 * @category 重命名记录 <br/>
	 * @param educationRecord
	 * @return <br/>
	 * <br/>
	 */
	public boolean renameRecord(EducationRecord educationRecord);
	
	/***************
	 * 
	 * @function：更新数据
	 * @param：eRecord
	 * 
	 ***************/
	public boolean updateEducationRecordByID( EducationRecord eRecord );
	
	/***************
	 * 
	 * @function：根据用户删除所有分享的数据
	 * @param：userId
	 * 
	 ***************/
	public boolean deleteAllSharedRecord(String userId);
}
