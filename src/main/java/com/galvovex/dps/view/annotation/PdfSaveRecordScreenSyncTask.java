/*
 * Saves a finished screen recording as a record. onPreExecute shows progress and draws the
 * annotation view's root view on the main thread, encoding it to PNG bytes in mBytes with the
 * magic-picture image view added for the shot. doInBackground fills in the record's metadata and
 * saves it. Only if that save succeeds are the icon, shape JSON and preview written under the
 * record's id. onPostExecute dismisses the progress dialog and restores the video button if the
 * activity is still running.
 */
package com.galvovex.dps.view.annotation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.plugins.magicpic.MagicpicViewManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfSaveRecordScreenSyncTask extends AsyncTask<String, Void, String> {

	/**
	 * Recording length in milliseconds, turned into the timeLength text in doInBackground.
	 */
	private long mTime;
	private EducationRecord mEducationRecord;
	private boolean mIsRecordVoice;
	private PdfAnnotationView mAnnoView;
	private byte[] mBytes;
	private Context mContext;
	/**
	 * Shape data, serialised as JSON text into the record's "30000" file.
	 */
	private JSONArray mJsonArray;

	public PdfSaveRecordScreenSyncTask(EducationRecord educationRecord, JSONArray jsonArray, Context context,
			long time, boolean isRecordVoice, PdfAnnotationView annoView) {
		mTime = time;
		mEducationRecord = educationRecord;
		mIsRecordVoice = isRecordVoice;
		mAnnoView = annoView;
		mContext = context;
		mJsonArray=jsonArray;
	}

	@Override
	protected void onPostExecute(String result) {
		// Casts mContext to Activity, so it must be an Activity; the progress dialog is dismissed
		// and the buttons restored only while it is not finishing.
		if ((Activity) mContext != null
				&& !((Activity) mContext).isFinishing()) {
			MyAlertMessage.dismissProgress();
			mAnnoView.getButtonView().buttonOnVideoState(0);// 录屏保存完成之后图片恢复

			mAnnoView.getButtonView().registOnClickVideoBtnListener(true);
		}
	}

	@Override
	protected void onPreExecute() {
		MyAlertMessage.showProgressBar("录屏正在保存中...", mContext);
		if (MagicpicViewManager.getMagicManagerInstance()
				.getCurrentMagicpicView() != null) {
			MagicpicViewManager.getMagicManagerInstance()
					.getCurrentMagicpicView().addImageView();
		}
		// The view is drawn here on the main thread, and only the encoded bytes pass to
		// doInBackground.
		mBytes = shot();
		if (MagicpicViewManager.getMagicManagerInstance()
				.getCurrentMagicpicView() != null) {
			MagicpicViewManager.getMagicManagerInstance()
					.getCurrentMagicpicView().removeImageView();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		long time = mTime;
		// Splits mTime milliseconds into parts. 3725000 ms gives day 0, hour 1, min 2, s 5. Total
		// minutes and s go into timeLength, so it reads "62:5".
		long day = time / (60 * 60 * 24 * 1000);
		long hour = (time / (60 * 60 * 1000) - day * 24);
		long min = ((time / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (time / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		JSONObject json = new JSONObject();
		SharedPreferences mSharedPreferences = mContext
				.getSharedPreferences("data", Context.MODE_PRIVATE);
		try {
			json.put("timeLength", (day * 24 * 60 + hour * 60 + min) + ":" + s);
			// When no user name is stored, "XXX" is written instead.
			String userName = mSharedPreferences.getString("user_name",
					"XXX");
			json.put("userName", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// All fields are set before the save so that the stored row already carries them.
		mEducationRecord.setBookId(mAnnoView.getmBookId());
		mEducationRecord.setExfcId(null);
		mEducationRecord.setMeta(json.toString());
		if (mIsRecordVoice) {
			mEducationRecord
					.setName("有声录屏");
		} else {
			mEducationRecord
					.setName("无声录屏");
		}
		// docIndex counts from 0, so it is shifted to a 1-based page number: docIndex 4 gives page
		// 5.
		mEducationRecord.setPageNum(mAnnoView.getmPage().index.docIndex + 1);
		mEducationRecord.setShareState(0);
		mEducationRecord.setTimeCreated(System.currentTimeMillis());
		mEducationRecord.setUserId(mAnnoView.getmUserId());
		// The id is read only after a successful save and names the record's files; if the save
		// fails, no files are written and the shot is discarded.
		if (EducationRecordManager.save(mContext, mEducationRecord)) {
			String shapes = mJsonArray.toString();
			String id = mEducationRecord.getId();
			saveShotPic(id,shapes);
		}
		return null;
	}

	/**
	 * None of the three write results are checked. The same PNG bytes become both the scaled icon
	 * and the full-size preview.
	 */
	private void saveShotPic(String id,String shapes) {
		String iconPath= EducationRecordUtil.getFileName(mAnnoView.getmUserId(), id,"recordIcon.png");
		FileHandlerUtil.saveScaleImage(iconPath,mBytes);
		String shapeFilePathName = EducationRecordUtil.getFileName(mAnnoView.getmUserId(), id,"30000");
		FileHandlerUtil.saveFile(shapeFilePathName,shapes);
		String backgroundPathName=EducationRecordUtil.getFileName(mAnnoView.getmUserId(), id,
		"preview.png");
		FileHandlerUtil.saveFile(backgroundPathName,mBytes);
	}

	private byte[] shot() {
		Bitmap bitmap = loadBitmapFromView(mAnnoView.getRootView());
		return bitmapToBytes(bitmap);
	}

	/**
	 * Same capture as the annotation task: a bitmap of the view's current size, translated by its
	 * scroll offsets, then copied with createBitmap.
	 */
	public static Bitmap loadBitmapFromView(View view) {
		Bitmap beforeShotScreen = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(beforeShotScreen);
		c.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(c);
		Bitmap bitmap = null;
		if (beforeShotScreen != null) {
			bitmap = Bitmap.createBitmap(beforeShotScreen);
			view.destroyDrawingCache();
		} else {
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
					Bitmap.Config.ARGB_8888);
		}
		return bitmap;
	}

	/**
	 * Returns null for a null bitmap; otherwise it compresses to PNG and recycles the input, so
	 * callers must not use the bitmap afterwards. The quality of 100 is ignored for lossless PNG.
	 */
	private static byte[] bitmapToBytes(Bitmap bitmap) {
		byte[] bytes = null;
		if (bitmap == null) {
			return bytes;
		} else {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			bytes = os.toByteArray();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bytes;
		}
	}

}
