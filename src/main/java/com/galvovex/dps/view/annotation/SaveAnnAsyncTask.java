/*
 * Saves the current annotation of a record as an AsyncTask. onPreExecute shows progress and
 * captures two screenshots on the UI thread, with the magicpic image view temporarily added.
 * doInBackground writes the icon, the shapes as endorse.vg, the core-view capture as endorse.png
 * and the root-view capture as preview.png. It then persists the record as unshared and, if
 * show_annotation is on, reloads endorse.png. onPostExecute clears the drawn shapes after a
 * successful save, shows that bitmap as the AnnotationView background, triggers the ReaderActivity
 * ClassChange callback and dismisses the progress.
 */
package com.galvovex.dps.view.annotation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.view.controlpanel.IGeneralButtonListener;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.plugins.magicpic.MagicpicViewManager;

public class SaveAnnAsyncTask extends AsyncTask<Void, Void, Bitmap> {
	private final String fail = "批注保存失败";
	private final String success = "批注保存成功";
	/**
	 * Created in the constructor on the caller's looper; sendMsg posts toasts through it from
	 * doInBackground.
	 */
	private Handler mHandler;

	private Context mContext;
	private EducationRecord mSaveRecord;
	private VGTouchView mVGTouchView;
	private AnnotationView mAnnoview;

	private Bitmap mBackgroundBitmap;
	private Bitmap mTransparentBitmap;
	private SharedPreferences mSharedPreferences = null;// 数据存储
	/**
	 * Set only after the record is persisted; onPostExecute clears the drawn shapes only then.
	 */
	private boolean mSaved = false;

	public SaveAnnAsyncTask(Context context, AnnotationView aView,
			VGTouchView touchView, EducationRecord saveRecord) {
		mContext = context;
		mVGTouchView = touchView;
		mSaveRecord = saveRecord;
		mAnnoview = aView;
		mHandler = new Handler();
	}

	@Override
	protected void onPreExecute() {
		MyAlertMessage.showProgressBar("批注正在保存中...", mContext);
		mVGTouchView.getVGTouchViewHelper().onDrawBtn();
		// The image view exists only during the two captures below, so both screenshots include
		// it.
		if (MagicpicViewManager.getMagicManagerInstance()
				.getCurrentMagicpicView() != null) {
			MagicpicViewManager.getMagicManagerInstance()
					.getCurrentMagicpicView().addImageView();
		}

		// The core view alone yields the annotation layer saved as endorse.png; its root view
		// yields the full screen saved as preview.png and, scaled, as the icon.
		mTransparentBitmap = SaveAnnAsyncTask
				.loadBitmapFromBackground(mVGTouchView.getCoreView());

		mBackgroundBitmap = SaveAnnAsyncTask
				.loadBitmapFromBackground(mVGTouchView.getCoreView()
						.getRootView());
		if (MagicpicViewManager.getMagicManagerInstance()
				.getCurrentMagicpicView() != null) {
			MagicpicViewManager.getMagicManagerInstance()
					.getCurrentMagicpicView().removeImageView();
		}
		if (mTransparentBitmap == null || mBackgroundBitmap == null)
			LogTag.i("批注截屏", "失败");
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap endorseBitmap = null;
		String iconPic = EducationRecordUtil.getFileName(
				mSaveRecord.getUserId(), mSaveRecord.getId(), "recordIcon.png");
		/*
		 * 保存图标
		 */
		boolean isSaveIcon = FileHandlerUtil.saveScaleImage(iconPic,
				mBackgroundBitmap);
		// A failed icon write aborts before any other file; the null result keeps the current
		// background, and mSaved stays false.
		if (!isSaveIcon) {
			sendMsg(fail);
			return null;
		}

		/*
		 * 保存endorse.vg,背景图，预览图
		 */
		String shapeName = EducationRecordUtil.getFileName(
				mSaveRecord.getUserId(), mSaveRecord.getId(), "endorse.vg");
		String transparentName = EducationRecordUtil.getFileName(
				mSaveRecord.getUserId(), mSaveRecord.getId(), "endorse.png");
		String backgroundName = EducationRecordUtil.getFileName(
				mSaveRecord.getUserId(), mSaveRecord.getId(), "preview.png");
		// && stops at the first failed write, so later files are skipped and the record is not
		// persisted.
		boolean isSaveInternal = FileHandlerUtil.saveFile(shapeName,
				mVGTouchView.getSaveContent(true))
				&& FileHandlerUtil.saveFile(transparentName,
						mTransparentBitmap)
				&& FileHandlerUtil.saveFile(backgroundName,
						mBackgroundBitmap);
		if (isSaveInternal) {
			EducationRecordManager.refreshImageCache(mContext, iconPic);
			// 设置成未分享状态
			mSaveRecord.setShareState(0);

			// 持久层保存
			boolean isSavePersist = EducationRecordManager.save(mContext,
					mSaveRecord);

			if (isSavePersist) {
				sendMsg(success);
				mSaved = true;
				// 读取SharedPreferences里存储的数据
				if (mSharedPreferences == null) {
					mSharedPreferences = mContext.getSharedPreferences("data",
							Context.MODE_PRIVATE);
				}
				boolean isShwoAnno;
				// Defaults to true; when it is off, null is returned and the AnnotationView
				// background is left unchanged.
				isShwoAnno = mSharedPreferences.getBoolean("show_annotation",
						true);
				if (isShwoAnno) {
					endorseBitmap = FileHandlerUtil
							.readFile(
									EducationRecordUtil.getFileName(
											mSaveRecord.getUserId(),
											mSaveRecord.getId(),
											"endorse.png"), 0);
				}
				mVGTouchView.clearAllUnusedFiles();

				if (mTransparentBitmap != null) {
					mTransparentBitmap = null;
				}
				if (mBackgroundBitmap != null) {
					if (!mBackgroundBitmap.isRecycled()) {
						mBackgroundBitmap.recycle();
						mBackgroundBitmap = null;
					}
				}
			} else {
				sendMsg(fail);
			}
		} else {
			sendMsg(fail);
		}

		return endorseBitmap;

	}

	/**
	 * 描述：保存View为图片
	 */
	public static Bitmap loadBitmapFromView(View view, int width, int height) {
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		// Lays the view out at 0,0 with the given size before drawing, which changes the view's
		// own bounds.
		view.layout(0, 0, width, height);
		view.draw(c);
		return bm;
	}

	/**
	 * 描述：批注保存背景图
	 */
	public static Bitmap loadBitmapFromBackground(View view) {
		Bitmap mBitmap = null;
		// Drawn at the view's size and shifted by minus its scroll, so the visible area lands at
		// the origin: with scrollY 200, content row 200 becomes row 0; a copy of that bitmap is
		// returned.
		Bitmap beforeShotScreen = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(beforeShotScreen);
		// 平移
		canvas.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(canvas);
		if (beforeShotScreen != null) {
			mBitmap = Bitmap.createBitmap(beforeShotScreen);
			view.destroyDrawingCache();
		}

		return mBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (mSaved) {
			mVGTouchView.clearShapes();
		}
		if (result != null) {
			mAnnoview.setBackgroundDrawable(new BitmapDrawable(result));
		}
		mVGTouchView.setDisallowInterceptTouchEvent(false);
		((ReaderActivity) mContext).mGeneralButton.getmGeneralButtonBar()
				.clickEvent(IGeneralButtonListener.BtnCallbackType.ClassChange, -1);
		if (((Activity) mContext != null)
				&& !((Activity) mContext).isFinishing()) {
			MyAlertMessage.dismissProgress();
		}

	}

	/**
	 * 描述：发送msg到主线程
	 */
	private void sendMsg(final String text) {
		// doInBackground runs on a worker, so the toast is posted to the Handler's thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
