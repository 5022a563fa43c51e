/*
 * Retries pending shares for one user and book, where each folder in the share-sync directory is
 * named by a record id. A folder whose record is no longer in the database is deleted. For every
 * other folder a copy of the record and of its files is made and uploaded. When the upload
 * finishes, the original's share state is reset and both the copied files and the pending folder
 * are removed.
 */
package com.galvovex.dps.view.eduactionrecord.share;

import android.content.Context;
import android.util.Log;

import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;

public class SyncShareRecord implements Runnable {
	private Context mContext;
	private final static String TAG = "SyncShareRecord";
	private String userId;
	private String bookId;

	public SyncShareRecord(Context context, String userId, String bookId) {
		this.userId = userId;
		this.bookId = bookId;
		this.mContext = context;
	}

	@Override
	public void run() {
		doSyncShareRecord();
	}
	
	private void doSyncShareRecord() {
		//为了保证原理文件不被更改，首先全部将其拷见到另外的文件夹底下进行拷贝操作
		//首先遍历分享过度文件夹中是否存在为同步的
		File[] allDirectory = FileHandlerUtil.getAllDirectory(EducationRecordUtil.getFileShareSynManager(userId, bookId)); 
		if (allDirectory!=null && allDirectory.length>0) {//同步文件夹底下有文件
			//首先查询同步的是否为正常的数据，如果是脏数据则将其删除
			IEducationRecordDao iDao =new EducationRecordDao(mContext);
			for (final File file : allDirectory) {
				final String filename = file.getName();
				// The folder name is used as the record id for the database lookup.
				final EducationRecord eRecord = iDao.getEducationRecordByID(filename);
				if (eRecord==null) {//说明这个是脏的数据应该将其删除
					file.delete();
					Log.e(TAG, file.getName()+"脏数据删除成功");
				}else{//正常数据处理
					final EducationRecord tempShareRecord = eRecord.copy();
					// The upload works on the copy, so the original record and its files are not
					// touched while uploading.
					EducationRecordManager.prepareToDelete(tempShareRecord);
					//将文件拷贝到另一个地方去
					String oldPath = EducationRecordUtil.getFileName(eRecord.getUserId(), eRecord.getId(), null);
					final String newPath = EducationRecordUtil.getFileName(tempShareRecord.getUserId(), tempShareRecord.getId(), null);
					//在进行文件拷贝
					boolean copyFolder = FileHandlerUtil.copyFolder(oldPath, newPath);
					// If copying fails nothing is uploaded, and the pending folder stays for a
					// later run.
					if (copyFolder) {
						//只有拷见成功了才会上传备注数据
						ShareEducationRecordManager.shareEducation(mContext, tempShareRecord, new UploadShareManager.OnFinishShareListener() {
							
							@Override
							public void onFinishShare() {
								//结束分享将脏数据删除掉
								IEducationRecordDao iDao = null;
								try {
									iDao = new EducationRecordDao(mContext);
									eRecord.setShareState(-1);//将其分享状态恢复为没有分享
									iDao.updateEducationRecordByID(eRecord);
								} catch (Exception e) {
									Log.e(TAG, eRecord.getId() + " share state update failed", e);
									// When the state update fails, returning early keeps both the
									// copied files and the pending folder, so the record is still
									// pending on the next run.
									return;
								}finally {
									iDao.close();
								}
							    FileHandlerUtil.deleteDirectory(newPath);//删除拷见的同步文件
							    file.delete();//删除生成的同步过渡文件
							}
							
							@Override
							public void onFailedShare() {
							}
						});
					}
				}
			}
		}
	}
}
