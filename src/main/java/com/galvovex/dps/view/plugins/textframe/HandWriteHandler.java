/*
 * Bridges a text-frame plugin to a handwriting annotation view obtained from AnnotationHelper.
 * init shows a preview of a record, and open starts editing either a given record or a new one
 * requested from the parent NewTextFrameView. save either persists the drawing or deletes the
 * record. Persisting runs on a new thread that writes an icon, shape data and two images under the
 * record's directory, then inserts or updates the database row. mRecord, set by open, is shared
 * between save and that worker.
 */
package com.galvovex.dps.view.plugins.textframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.newannotation.AnnotationHelper;
import com.galvovex.dps.view.newannotation.interfaces.IHandlerWriteView;

public class HandWriteHandler implements ITextFrame {

	private ViewGroup mParent;
	private Context mContext;
	/**
	 * Fetched in the constructor; init and open fetch it again if it is still null.
	 */
	private IHandlerWriteView mAnnoViewHandler;
	/**
	 * The record being edited: set by open, cleared by save after deleting it, and copied into
	 * each SaveTask when that task is built.
	 */
	private EducationRecord mRecord;

	public HandWriteHandler(Context context, ViewGroup parent) {
		mParent = parent;
		mContext = context;
		// The field has no initializer, so it is always null here and the view is always fetched
		// on construction.
		if (mAnnoViewHandler == null) {
			mAnnoViewHandler = AnnotationHelper.getHandWriteView(mContext);
		}
	}

	@Override
	public void init(EducationRecord record) {
		if (mAnnoViewHandler == null) {
			mAnnoViewHandler = AnnotationHelper.getHandWriteView(mContext);
		}
		mAnnoViewHandler.preview(mParent, record);
	}

	@Override
	public void open(EducationRecord record) {
		if (mAnnoViewHandler == null) {
			mAnnoViewHandler = AnnotationHelper.getHandWriteView(mContext);
		}
		// With no record, the parent must be a NewTextFrameView, which builds a new record from
		// the constant 22; the view is then opened from that record's user, book and page rather
		// than from the record object.
		if (record == null) {
			mRecord = ((NewTextFrameView) mParent)
					.getNewRecord(22);
			mAnnoViewHandler.open(mParent, mRecord.getUserId(),
					mRecord.getBookId(), mRecord.getPageNum());
		} else {
			mRecord = record;
			mAnnoViewHandler.open(mParent, mRecord);
		}

	}

	@Override
	public void save() {
		// There are three outcomes: changed shapes are saved in the background, unchanged shapes
		// cause nothing, and with no shapes any held record is deleted and mRecord cleared so a
		// later save does not delete it again.
		if (mAnnoViewHandler.hasShapes()) {
			if (mAnnoViewHandler.isNeedToSave()) {
				// Both bitmaps are taken on the calling thread; true gives the transparent layer
				// and false the background, which also becomes the icon and preview.
				Bitmap trBitmap = mAnnoViewHandler.getBitmap(true);
				Bitmap bgBitmap = mAnnoViewHandler.getBitmap(false);
				onSaveInThread(trBitmap, bgBitmap);
			}

		} else {
			if (mRecord != null) {
				deleteRecord();
				mRecord = null;
			}

		}
	}

	private void deleteRecord() {
		EducationRecordManager.delete(mContext, mRecord);
	}

	/**
	 * Shapes and the record in mRecord are both read now, before the task runs.
	 */
	private void onSaveInThread(Bitmap trBitmap, Bitmap bgBitmap) {
		new Thread(new SaveTask(trBitmap, bgBitmap, mAnnoViewHandler
				.getShapes())).start();
	}

	@Override
	public void releaseResource() {
		if (mAnnoViewHandler != null) {
			mAnnoViewHandler.destory();
		}
	}

	@Override
	public void onDestroy() {

	}

	class SaveTask implements Runnable {
		private Bitmap mBgBitmap;
		private Bitmap mTrBitmap;
		private String mShapes;
		/**
		 * This field initializer runs when the task is constructed, so the task keeps the record
		 * current at that moment even if open later replaces mRecord.
		 */
		private EducationRecord mSaveRecord = mRecord;

		public SaveTask(Bitmap trBitmap, Bitmap bgBitmap, String shapes) {
			mTrBitmap = trBitmap;
			mBgBitmap = bgBitmap;
			mShapes = shapes;
		}

		@Override
		public void run() {
			// The constructor takes the transparent bitmap first, but saveHandWriteRecord takes
			// the background first; the arguments here follow the latter.
			saveHandWriteRecord(mBgBitmap, mTrBitmap, mSaveRecord, this.mShapes);
		}
	}

	/**
	 * Runs on the worker thread and releases both bitmaps on every path. If any write fails, the
	 * record's whole directory is removed; if all succeed, the row is updated when its ID already
	 * exists and inserted otherwise.
	 */
	public void saveHandWriteRecord(Bitmap bgBitmap, Bitmap trBitmap,
			EducationRecord eRecord, String shapes) {
		// The timestamp is set before any write, so it is the value stored by either the update or
		// the insert.
		eRecord.setTimeCreated(System.currentTimeMillis());
		// 1.保存修图片
		String iconPic = EducationRecordUtil.getFileName(eRecord.getUserId(),
				eRecord.getId(), "recordIcon.png");
		if (!FileHandlerUtil.saveScaleImage(iconPic, bgBitmap)) {
			// 2.如果修图片失败，清除文件、释放存修位图
			BitmapUtils.releaseBitmap(trBitmap);
			BitmapUtils.releaseBitmap(bgBitmap);
			// A null file name gives the record's directory path, which deleteDirectory removes so
			// no partial files remain.
			FileHandlerUtil.deleteDirectory(EducationRecordUtil.getFileName(
					eRecord.getUserId(), eRecord.getId(), null));
		} else {
			// 3.保存修订数据文件
			String shapeName = EducationRecordUtil.getFileName(
					eRecord.getUserId(), eRecord.getId(), "endorse.vg");
			// 4.保存修订透明底图片
			String transparentName = EducationRecordUtil.getFileName(
					eRecord.getUserId(), eRecord.getId(), "endorse.png");
			// 5.保存修底图图片
			String backgroundName = EducationRecordUtil.getFileName(
					eRecord.getUserId(), eRecord.getId(), "preview.png");
			// The && chain stops at the first failed write; for example, if endorse.vg fails,
			// neither PNG is written and control falls to the cleanup branch.
			if (!(FileHandlerUtil.saveFile(shapeName, shapes)
					&& FileHandlerUtil.saveFile(transparentName, trBitmap) && FileHandlerUtil
						.saveFile(backgroundName, bgBitmap))) {
				// 6.哪一个保存步骤不成功，清除文件、释放存修位图
				BitmapUtils.releaseBitmap(trBitmap);
				BitmapUtils.releaseBitmap(bgBitmap);
				FileHandlerUtil.deleteDirectory(EducationRecordUtil.getFileName(
						eRecord.getUserId(), eRecord.getId(), null));
			} else {
				IEducationRecordDao iDao = new EducationRecordDao(mContext);
				try {
					// 7,更新数据库
					EducationRecord record = iDao.getEducationRecordByID(eRecord);
					// An existing row is updated without refreshing the parent; only a successful
					// insert calls readPluginInfo.
					if (record != null) {
						iDao.updateEducationRecordByID(eRecord);
					} else if (iDao.save(eRecord)) {
						// 8.刷新显示数据,返回手写插图
						((NewTextFrameView) mParent)
								.readPluginInfo(
										23,
										null, Integer.valueOf(eRecord.getExfcId()));
					}
				} finally {
					// 9.关闭数据库、释放存修位图
					iDao.close();
					// Releasing in finally frees the bitmaps even if the lookup, update or insert
					// throws.
					BitmapUtils.releaseBitmap(trBitmap);
					BitmapUtils.releaseBitmap(bgBitmap);
				}
			}
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickViewWithOutLogoListener) {
		// The listener is dropped when no view exists.
		if(null != mAnnoViewHandler){
			mAnnoViewHandler.setOnClickListener(onClickViewWithOutLogoListener);
		}
	}
}
