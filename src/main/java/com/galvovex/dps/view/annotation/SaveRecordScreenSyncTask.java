/*
 * Saves a finished screen recording as an AsyncTask. onPreExecute shows progress and captures the
 * AnnotationView's root as PNG bytes, with the magicpic image view temporarily added.
 * doInBackground fills the record's metadata: duration, stored user name, book, page, a name
 * chosen by the voice flag, unshared state, creation time and user id. After a successful persist
 * it writes the icon, the shape index as file 30000 (the file PlayTask replays) and preview.png.
 * onPostExecute dismisses progress and restores the video buttons while the activity is alive.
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

public class SaveRecordScreenSyncTask extends AsyncTask<String, Void, String> {
	private EducationRecord mEducationRecord;

	private long mTime;
	private boolean mIsRecordVoice;
	private AnnotationView mAnnoView;
	private Context mContext;
	private JSONArray mJsonArray;
	/**
	 * PNG bytes of the screen from onPreExecute, written both as the scaled icon and as the
	 * preview.
	 */
	private byte[] mBytes;

	public SaveRecordScreenSyncTask(EducationRecord educationrecord,
			JSONArray jsonArrsy, Context context, long time,
			boolean isRecordVoice, AnnotationView annotationView) {
		mTime = time;
		mEducationRecord = educationrecord;
		mIsRecordVoice = isRecordVoice;
		mAnnoView = annotationView;
		mContext = context;
		mJsonArray = jsonArrsy;
	}

	@Override
	protected void onPostExecute(String result) {
		// Progress and video buttons are restored only while the activity is not finishing.
		if (((Activity) mContext != null)
				&& !((Activity) mContext).isFinishing()) {
			MyAlertMessage.dismissProgress();
			mAnnoView.getButtonView().buttonOnVideoState(View.VISIBLE);
			mAnnoView.getButtonView().registOnClickVideoBtnListener(true);
		}
	}

	@Override
	protected void onPreExecute() {
		MyAlertMessage.showProgressBar("录屏正在保存中...", mContext);
		// 截屏前添加图片视图
		if (MagicpicViewManager.getMagicManagerInstance()
				.getCurrentMagicpicView() != null) {
			MagicpicViewManager.getMagicManagerInstance()
					.getCurrentMagicpicView().addImageView();
		}

		// Captured on the UI thread, where views are drawn; doInBackground only writes these
		// bytes.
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
		// Splits mTime milliseconds into parts. 3725000 gives day 0, hour 1, min 2, s 5, and
		// timeLength stores total minutes and s, unpadded, as "62:5".
		long day = time / (1000 * 3600 * 24);
		long hour = time / (1000 * 3600) - day * 24;
		long min = time / (1000 * 60) - day * 24 * 60 - hour * 60;
		long s = time / (1000) - day * 24 * 60 * 60 - hour * 60 * 60
				- min * 60;
		JSONObject meta = new JSONObject();

		SharedPreferences mySharePreferences = mContext
				.getSharedPreferences("data", Context.MODE_PRIVATE);
		try {
			meta.put("timeLength", (day * 24 * 60 + hour * 60 + min) + ":" + s);
			// Falls back to XXX when no user name is stored.
			String userName = mySharePreferences.getString("user_name", "XXX");
			meta.put("userName", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mEducationRecord.setBookId(mAnnoView.getmBookId());
		mEducationRecord.setExfcId(null);
		mEducationRecord.setMeta(meta.toString());
		if (mIsRecordVoice) {
			mEducationRecord.setName("有声录屏");
		} else {
			mEducationRecord.setName("无声录屏");
		}

		mEducationRecord.setPageNum(mAnnoView.getmPage().getIndex());
		// 未分享
		mEducationRecord.setShareState(0);
		mEducationRecord.setTimeCreated(System.currentTimeMillis());
		mEducationRecord.setUserId(mAnnoView.getmUserId());
		// Files are written only after the record is saved, with paths built from getId() read
		// after the save; a failed save writes nothing, and null is returned either way.
		boolean isSavePersist = EducationRecordManager.save(mContext,
				mEducationRecord);
		if (isSavePersist) {
			String shapes = mJsonArray.toString();
			String id = mEducationRecord.getId();
			saveShotPic(id, shapes);
		}
		return null;
	}

	/**
	 * 描述：保存截屏图片
	 */
	private void saveShotPic(String id, String shapes) {
		FileHandlerUtil.saveScaleImage(EducationRecordUtil.getFileName(
				mAnnoView.getmUserId(), id, "recordIcon.png"), mBytes);
		FileHandlerUtil.saveFile(
				EducationRecordUtil.getFileName(mAnnoView.getmUserId(), id,
						"30000"), shapes);
		FileHandlerUtil.saveFile(EducationRecordUtil.getFileName(
				mAnnoView.getmUserId(), id, "preview.png"), mBytes);

	}

	/**
	 * 描述：截屏
	 */
	private byte[] shot() {
		View view = mAnnoView.getRootView();
		Bitmap bitmap = loadBitmapFromView(view);
		return bitmapToBytes(bitmap);
	}

	public static Bitmap loadBitmapFromView(View view) {
		Bitmap mBitmap = null;
		Bitmap beforeShotScreen = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(beforeShotScreen);
		// 平移
		canvas.translate(-view.getScrollX(), -view.getScrollY());
		// Draws at the view's size, shifted by minus its scroll so the visible area lands at the
		// origin, and returns a copy of that bitmap.
		view.draw(canvas);
		if (beforeShotScreen != null) {
			mBitmap = Bitmap.createBitmap(beforeShotScreen);
			view.destroyDrawingCache();
		} else {
			mBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
					Bitmap.Config.ARGB_8888);
		}

		return mBitmap;
	}

	/**
	 * 描述：图片转化成字节数组
	 */
	private static byte[] bitmapToBytes(Bitmap b) {
		byte[] bytes = null;
		if (b == null) {
			return null;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality of 100 has no effect. A null bitmap gives null
			// bytes, and the input bitmap is recycled once encoded, so callers must not draw it
			// afterwards.
			b.compress(Bitmap.CompressFormat.PNG, 100, baos);
			bytes = baos.toByteArray();
			if (b != null && !b.isRecycled()) {
				b.recycle();
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return bytes;
		}
	}

}
