/*
 * Handwriting input for a text frame. The constructor builds an AnnotationViewHandler over the
 * parent and takes its annotation view. init previews the strokes saved for a record, and open
 * keeps the record and opens the handler's editing frame. save reads the stroke bitmap bytes, the
 * parent's background bitmap and the vector shapes on the calling thread, then hands them to a
 * worker thread. That thread writes four image and vector files and inserts or updates the
 * database row. mRecord is shared between open and the worker: when it is still null at save time,
 * the worker creates a record and stores it there, so later saves reuse that id.
 */
package com.galvovex.dps.view.plugins.textframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.dps.view.annotation.AnnotationView;
import com.galvovex.dps.view.annotation.AnnotationViewHandler;
import com.galvovex.dps.view.annotation.SaveAnnAsyncTask;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

public class HandWriteView implements ITextFrame {
	private EducationRecord mRecord;// 新建的educationRecord
	private Context mContext;
	private AnnotationViewHandler mAnnoViewHandler;
	private AnnotationView mAnnoView;
	private ViewGroup mParent;

	public HandWriteView(Context context, ViewGroup parent) {
		mParent = parent;
		mContext = context;
		if (null == mAnnoViewHandler) {
			mAnnoViewHandler = new AnnotationViewHandler(context, parent);
		}
		// The view is fetched once, so preview, click handling and the shape export in save all
		// act on the same annotation view.
		mAnnoView = mAnnoViewHandler.getHandleWriteView();
		
	}

	@Override
	public void init(EducationRecord record) {
		mAnnoView.previewAnnotationBitmap(record);
	}

	@Override
	public void open(EducationRecord record) {
		mRecord = record;
		// Keeping the record here lets the save task write under this record's id; a null record
		// makes the task build a new one.
		mAnnoViewHandler.openTextFrame(record);
	}

	@Override
	public void save() {
		// Nothing is written unless the handler reports drawing, so opening and closing without
		// strokes leaves disk and database untouched.
		if (mAnnoViewHandler.isPaint()) {
			byte[] trBitmap = mAnnoViewHandler.getBitmap();
			// Both images and, in onSaveInThread, the shape string are read on the calling thread;
			// the worker only receives the results.
			Bitmap bgBitmap = SaveAnnAsyncTask.loadBitmapFromBackground(mParent);
			onSaveInThread(trBitmap, bgBitmap);
		}
	}

	private void onSaveInThread(byte[] trBitmap,
			Bitmap bgBitmap) {
		new Thread(new SaveTask(trBitmap, bgBitmap,mAnnoView.getShapes())).start();
	}
	
	@Override
	public void releaseResource(){
		mAnnoViewHandler.release();
	}
	
	@Override
	public void onDestroy(){
		
	}

	class SaveTask implements Runnable {
		private byte[] mTrBitmap;
		private Bitmap mBgBitmap;
		private String mShapes;
		
		public SaveTask(byte[] trBitmap, Bitmap bgBitmap,String shapes) {
			this.mTrBitmap = trBitmap;
			this.mBgBitmap = bgBitmap;
			this.mShapes = shapes;
		}

		@Override
		public void run() {
			IEducationRecordDao iDao =new EducationRecordDao(mContext);
			try {
			if (mRecord == null) {
				// The parent must be a NewTextFrameView, which builds a record of type 22 with a
				// fresh UUID; storing it in mRecord makes the next save update rather than insert
				// again.
				mRecord =((NewTextFrameView)mParent).getNewRecord(22);
			}
			saveHandWriteRecord(mBgBitmap, mTrBitmap, mRecord,mShapes);
			} finally {
				iDao.close();
			}
		}
	}

	/**
	 * 保存手写记录
	 * @param bgBitmap 背景图片
	 * @param trBitmap 透明批注图片数据
	 * @param eRecord 记录
	 * @param shapes 矢量数据
	 */
	public void saveHandWriteRecord(Bitmap bgBitmap, byte[] trBitmap, EducationRecord eRecord,String shapes){
		// The creation time is reset on every save, so it records the latest save rather than the
		// first.
		eRecord.setTimeCreated(System.currentTimeMillis());
		// 批注总视图的预览图片名字
		String iconPic = EducationRecordUtil.getFileName(eRecord.getUserId(), eRecord.getId(), "recordIcon.png");
		
		// 先保存预览图片
		if (FileHandlerUtil.saveScaleImage(iconPic, bgBitmap)) {
			String shapeName = EducationRecordUtil.getFileName(eRecord.getUserId(), eRecord.getId(), "endorse.vg");
			String transparentName = EducationRecordUtil.getFileName(eRecord.getUserId(), eRecord.getId(), "endorse.png");
			String backgroundName = EducationRecordUtil.getFileName(eRecord.getUserId(), eRecord.getId(), "preview.png");
			// The three saves short-circuit in order: if the vector file fails, neither image is
			// written and the database step is skipped.
			if (FileHandlerUtil.saveFile(shapeName, shapes)
					&& FileHandlerUtil.saveFile(transparentName, trBitmap)
					&& FileHandlerUtil.saveFile(backgroundName, bgBitmap)) {
				
				EducationRecordManager.prepareToUpdateOrSave(eRecord);
				
				IEducationRecordDao iDao =new EducationRecordDao(mContext);
				// Whether a row with this id exists decides insert versus update. Only a
				// successful insert notifies the parent with code 23 and the frame id parsed as an
				// Integer.
				if (iDao.getEducationRecordByID(eRecord.getId()) == null) {
					if(iDao.save(eRecord)){
						((NewTextFrameView)mParent).readPluginInfo(23, null,Integer.valueOf(eRecord.getExfcId()));
					}
				} else {
					iDao.updateEducationRecordByID(eRecord);
				}
				// The background bitmap is recycled only after it has been written, and only if it
				// is non-null and not already recycled.
				if (null != bgBitmap && bgBitmap.isRecycled() == false) {
					bgBitmap.recycle();
				}
				iDao.close();
			}
		}
	}
	@Override
	public void setOnClickListener(
			View.OnClickListener onClickViewWithOutLogoListener) {
		// NewTextFrameView passes a listener here that opens the frame on a click and then removes
		// itself.
		mAnnoView.setOnClickListener(onClickViewWithOutLogoListener);
	}
}
