/*
 * Starts sharing a record by running an UploadShareManager on a new thread, and hands the given
 * listener to that uploader.
 */
package com.galvovex.dps.view.eduactionrecord.share;

import android.content.Context;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

public class ShareEducationRecordManager {
	
	/**
	 * 将备注进行分享
	 * @param context
	 * @param eduactionRecord 分享的备注
	 */
	public static void shareEducation(Context context, EducationRecord eduactionRecord, UploadShareManager.OnFinishShareListener onFinishShareListener){
		//开启线程对数据进行上传
		UploadShareManager uManager = new UploadShareManager(context, eduactionRecord, onFinishShareListener);
		// Returns at once; the caller learns how the upload ended only through the listener.
		new Thread(uManager).start();
	}
	
	

}
