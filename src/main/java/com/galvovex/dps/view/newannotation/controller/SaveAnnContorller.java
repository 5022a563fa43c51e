/*
 * Saves an annotation in the background. onPreExecute shows a progress dialog. doInBackground
 * takes the view helper's content and two snapshots, then writes an icon, the vector data and two
 * PNGs under the record's folder. It then saves the record, and it returns the full snapshot only
 * if every step succeeded, otherwise null. onPostExecute closes the annotation view. When the
 * result is non-null and the show_annotation preference allows, it sets that bitmap as the
 * background. It then shows a success or failure toast, notifies the reader's button bar and
 * dismisses the progress dialog.
 */
package com.galvovex.dps.view.newannotation.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.view.controlpanel.IGeneralButtonListener;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.newannotation.impl.AnnotationView;

/***
 * 保存批注信息到SD卡，包括保存图形信息，保存背景缩略图和图形缩略图
 */
public class SaveAnnContorller extends AsyncTask<Void, Void, Bitmap>{
	
	private Context mContext;
	private EducationRecord mSaveRecord;
	private AnnotationView mBaseAnnImpl;
	private final String fail = "批注保存失败";
	private final String success = "批注保存成功";
	private SharedPreferences mSharedPreferences = null;
	
	public SaveAnnContorller(Context context,AnnotationView aBaseAnnotationImpl,EducationRecord saveRecord) {
		this.mContext = context;
		this.mSaveRecord = saveRecord;
		this.mBaseAnnImpl = aBaseAnnotationImpl;
	}

	@Override
	protected void onPreExecute() {
		MyAlertMessage.showProgressBar("批注正在保存中...", mContext);
	}
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		Bitmap previewBitmap;
		if (mBaseAnnImpl != null) {
			String content = mBaseAnnImpl.getViewHelper().getContent();
			// The snapshot(true) bitmap is the one returned to onPostExecute; the snapshot(false)
			// bitmap is used only for the icon and preview.png and is recycled before returning.
			bitmap = mBaseAnnImpl.getViewHelper().snapshot(true);
			previewBitmap = mBaseAnnImpl.getViewHelper().snapshot(false);
			String iconPath = EducationRecordUtil.getFileName(mSaveRecord.getUserId(), mSaveRecord.getId(),"recordIcon.png");
			// The icon is written first; if it fails, no other file is written and both bitmaps
			// are recycled.
			boolean isSaveIconSuccess = FileHandlerUtil.saveScaleImage(iconPath, previewBitmap);
			if(isSaveIconSuccess == false){
				recycleBitmap(previewBitmap);
				recycleBitmap(bitmap);
				return null;
			}
			String vgPath = EducationRecordUtil.getFileName(mSaveRecord.getUserId(), mSaveRecord.getId(),"endorse.vg");
			String endorsePngPath = EducationRecordUtil.getFileName(mSaveRecord.getUserId(), mSaveRecord.getId(),"endorse.png");
			String previewPngPath = EducationRecordUtil.getFileName(mSaveRecord.getUserId(), mSaveRecord.getId(),"preview.png");
			// The && chain stops at the first failed write, so files written before it stay on
			// disk while the method returns null.
			boolean isSaveSuccess = FileHandlerUtil.saveFile(vgPath, content)
					&& FileHandlerUtil.saveFile(endorsePngPath, bitmap)
					&& FileHandlerUtil.saveFile(previewPngPath, previewBitmap);
			if(isSaveSuccess){
				// The image cache refresh and the record save run only after all three files are
				// written; a failed record save also leads to the null result.
				EducationRecordManager.refreshImageCache(mContext, iconPath);
				mSaveRecord.setShareState(0);
				isSaveSuccess = EducationRecordManager.save(mContext,mSaveRecord);
			}
			if(isSaveSuccess == false){
				recycleBitmap(previewBitmap);
				recycleBitmap(bitmap);
				return null;
			}
			// On success only the preview is recycled; the full bitmap stays alive because it
			// becomes the task's result.
			recycleBitmap(previewBitmap);
		}
		// With no annotation view this returns null, so the failure toast is shown.
		return bitmap;
	}
	
	private void recycleBitmap(Bitmap bitmap){
		// The guard keeps a bitmap from being recycled twice on the failure paths.
		if(bitmap != null && bitmap.isRecycled() == false ){
			bitmap.recycle();
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if(mBaseAnnImpl != null){
			mBaseAnnImpl.close();
		}
		if (result != null) {
			if (mSharedPreferences == null) {
				mSharedPreferences = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
			}
			// A missing key counts as true, so the saved image is shown as the background by
			// default.
			boolean isShwoAnno = mSharedPreferences.getBoolean("show_annotation", true);
			// 通过判断用户是否设置了显示批注来控制画面
			if (isShwoAnno) {
				mBaseAnnImpl.setBg(result);
			}
			Toast.makeText(mContext, success, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, fail, Toast.LENGTH_SHORT).show();
		}
		// 更新书籍批注的状态
		if (mContext instanceof ReaderActivity) {
			((ReaderActivity) mContext).mGeneralButtonBar.clickEvent(
							IGeneralButtonListener.BtnCallbackType.ClassChange, -1);
		}
		// The progress dialog is dismissed only while the activity is not finishing.
		if((Activity)mContext != null && ((Activity)mContext).isFinishing() == false){
			MyAlertMessage.dismissProgress();
		}
	}

}
