/*
 * Wraps a MyPaintView drawing surface together with a PdfVGTouchViewHelper that loads content into
 * it for a PdfAnnotationView. The constructors give the surface either a fixed size or full parent
 * size. The open variants choose what to load: blank content with a new record, the saved
 * "endorse.vg" file of an existing record, or given data with or without a new record. Most other
 * methods pass straight through to MyPaintView, and undo and release go to the helper.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import org.json.JSONException;
import org.json.JSONObject;

import altanex.jni.MgStorage;
import altanex.view.MyPaintView;

public class PdfVGTouchView {
	private MyPaintView mPaintView;
	private Context mContext;
	private PdfVGTouchViewHelper mLoadAnnHelper;
	private PdfAnnotationView mAnnView;
	private SharedPreferences mSharedPreferences;

	public PdfVGTouchView(Context context, final PdfAnnotationView aView,
			int width, int height) {
		mContext = context;
		mAnnView = aView;
		mPaintView = new MyPaintView(mContext);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		mPaintView.getView().setLayoutParams(lp);
		// The helper receives this wrapper, so it must be created after mPaintView, which it may
		// reach through getCover or the passthrough methods.
		mLoadAnnHelper = new PdfVGTouchViewHelper(context, this, aView);
	}

	// 全屏
	public PdfVGTouchView(Context context, final PdfAnnotationView pdfAnnView) {
		mContext = context;
		mAnnView = pdfAnnView;
		mPaintView = new MyPaintView(mContext);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mPaintView.getView().setLayoutParams(lp);
		mLoadAnnHelper = new PdfVGTouchViewHelper(context, this, pdfAnnView);
	}

	public View getCoreView() {
		return mPaintView.getView();
	}

	public void open() {
		EducationRecord eRecord = this.getNewRecord();
		mLoadAnnHelper.load(null, eRecord);
	}

	/**
	 * Reads the file named "endorse.vg" from the folder derived from the record's user id and
	 * record id, then loads its text along with that same record.
	 */
	public void open(EducationRecord record) {
		String content = FileHandlerUtil.readFile(EducationRecordUtil
				.getFileName(record.getUserId(), record.getId(),
						"endorse.vg"));
		mLoadAnnHelper.load(content, record);
	}

	public void close() {

	}

	/**
	 * When isNeedRecord is false, the helper gets a null record, unlike the other two open
	 * variants.
	 */
	public void open(String data, boolean isNeedRecord) {
		if (isNeedRecord) {
			EducationRecord eRecord = this.getNewRecord();
			mLoadAnnHelper.load(data, eRecord);
		} else {
			mLoadAnnHelper.load(data, null);
		}
	}

	/**
	 * Builds a type-3 record for the current book, user and page, where the page is docIndex plus
	 * one. Its meta is a JSON object holding the user name from the "data" preferences, or "XXX"
	 * when none is stored. The preferences object is fetched on first use and kept for later
	 * calls.
	 */
	private EducationRecord getNewRecord() {
		EducationRecord eRecord = EducationRecordManager
				.getRecordInstance(3);
		eRecord.setBookId(mAnnView.getmBookId());
		eRecord.setUserId(mAnnView.getmUserId());
		eRecord.setPageNum(mAnnView.getmPage().index.docIndex + 1);
		eRecord.setExfcId("");
		JSONObject jsonObject = new JSONObject();
		try {
			if (mSharedPreferences == null) {
				mSharedPreferences = mContext.getSharedPreferences("data",
						Context.MODE_PRIVATE);
			}
			String userName = mSharedPreferences.getString("user_name", "XXX");
			jsonObject.put("userName", userName);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		eRecord.setMeta(jsonObject.toString());
		eRecord.setShareState(0);
		eRecord.setName("批注");
		return eRecord;
	}

	public void release() {
		mLoadAnnHelper.release();
	}

	public PdfVGTouchViewHelper getVGTouchViewHelper() {
		return mLoadAnnHelper;
	}

	public byte[] getCanvasBitmap() {
		return mPaintView.getCanvasBitmap();
	}

	/**
	 * Passes the undo option through unchanged to the helper's cancle method.
	 */
	public void cancale(int option_undo) {
		mLoadAnnHelper.cancle(option_undo);
	}

	public boolean isPainted() {
		return mPaintView.isPainted();
	}

	public void playback(MgStorage mRecordMgStorage) {
		mPaintView.playback(mRecordMgStorage);
	}

	public void setDynamicShapes(MgStorage mRecordMgStorage) {
		mPaintView.setDynamicShapes(mRecordMgStorage);
	}

	public void postInvalidate() {
		mPaintView.postInvalidate();
	}

	public void clearRemainShapes() {
		mPaintView.clearRemainShapes();
	}

	public void setGestureEnable(boolean b) {
		mPaintView.setGestureEnable(b);
	}

	public void loadFromString(String mShapes) {
		mPaintView.loadFromString(mShapes);
	}

	public void clearShapes() {
		mPaintView.clearShapes();
	}

	public String getSaveContent(boolean option_isNewDoc) {
		return mPaintView.getSaveContent(option_isNewDoc);
	}

	public int getChangeCount() {
		return mPaintView.getChangeCount();
	}

	public int getRedrawCount() {
		return mPaintView.getRedrawCount();
	}

	public void record(MgStorage mRecordMgStorage) {
		mPaintView.record(mRecordMgStorage);
	}

	public void getDynamicShapes(MgStorage mRecordMgStorage) {
		mPaintView.getDynamicShapes(mRecordMgStorage);
	}

	public void clearAllUnusedFiles() {
		mPaintView.clearAllUnusedFiles();
	}

	public void setDisallowInterceptTouchEvent(boolean b) {
		mPaintView.setDisallowInterceptTouchEvent(b);
	}

	public MyPaintView getCover() {
		return mPaintView;
	}
}
