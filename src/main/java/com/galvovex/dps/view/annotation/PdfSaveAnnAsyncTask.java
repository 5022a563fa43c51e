/*
 * Saves the current annotation as a record on disk and in the database. On the UI thread,
 * onPreExecute leaves editing mode and captures two bitmaps: the drawing view alone and the whole
 * root view. doInBackground then writes a scaled icon, the shape data and both images, and saves
 * the record, stopping at the first failure and posting a toast for each result through mHandler.
 * mSaved and the returned bitmap carry the outcome to onPostExecute. There the shapes are cleared,
 * the saved transparent image becomes the annotation view's background, and the progress dialog is
 * dismissed.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.view.controlpanel.IGeneralButtonListener;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.plugins.magicpic.MagicpicViewManager;

public class PdfSaveAnnAsyncTask extends
		AsyncTask<Void, Void, Bitmap> {

	private Context mContext;
	private PdfVGTouchView mVGTouchView;
	private EducationRecord mSaveRecord;

	/**
	 * Handler() binds to the looper of the constructing thread, so the task must be built on the
	 * main thread for sendMsg to show toasts from doInBackground.
	 */
	private Handler mHandler;
	
	private final String fail="批注保存失败";
	
	private final String success="批注保存成功";
	
	private SharedPreferences mSharedPreferences = null;
	
	
	/**
	 * Capture of the core drawing view only; it is written to endorse.png and later read back as
	 * the new annotation background.
	 */
	private Bitmap mTransparentBitmap;
	
	/**
	 * Capture of the whole root view; it feeds both the scaled icon and preview.png.
	 */
	private Bitmap mBackgroundBitmap;
	
	private PdfAnnotationView mAnnoview;
	
	/**
	 * Set only after the database save succeeds in doInBackground, and read in onPostExecute to
	 * decide whether shapes are cleared.
	 */
	private boolean mSaved = false;
	
	public PdfSaveAnnAsyncTask(Context context, final PdfAnnotationView annotationView, PdfVGTouchView vgTouchView, EducationRecord saveRecord) {
		mContext = context;
		mVGTouchView = vgTouchView;
		mSaveRecord = saveRecord;
		mAnnoview = annotationView;	
		mHandler = new Handler();
	}

	@Override
	protected void onPreExecute() {
		MyAlertMessage.showProgressBar("批注正在保存中...", mContext);
		mVGTouchView.getVGTouchViewHelper().onDrawBtn(); //退出编辑状态，将形状收起
		
		//截取屏幕背景图片
		if (MagicpicViewManager.getMagicManagerInstance().getCurrentMagicpicView()!=null) {
			// The magic-picture image view exists only for the two captures below and is removed
			// right after them.
			MagicpicViewManager.getMagicManagerInstance()
					.getCurrentMagicpicView().addImageView();
		}
		//截取透明背景
		mTransparentBitmap = loadBitmapFromBackground(mVGTouchView.getCoreView());
		//截取屏幕图片
		mBackgroundBitmap = loadBitmapFromBackground(mVGTouchView.getCoreView().getRootView());
		if (MagicpicViewManager.getMagicManagerInstance()
				.getCurrentMagicpicView() != null) {
			MagicpicViewManager.getMagicManagerInstance()
					.getCurrentMagicpicView().removeImageView();
		}
		// A failed capture is only logged; doInBackground still runs with whatever bitmaps were
		// produced.
		if(mTransparentBitmap == null || mBackgroundBitmap == null){
			LogTag.i("批注截屏", "失败");
		}
	}
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		String iconPic = EducationRecordUtil.getFileName(mSaveRecord.getUserId(), mSaveRecord.getId(), "recordIcon.png");
		//保存预览图
		if(!FileHandlerUtil.saveScaleImage(iconPic, mBackgroundBitmap)){
			sendMsg(fail);
			return bitmap;
		}

		String shapeName = EducationRecordUtil.getFileName(mSaveRecord.getUserId(), mSaveRecord.getId(),
				"endorse.vg");
		String transparentName = EducationRecordUtil.getFileName(mSaveRecord.getUserId(),mSaveRecord.getId(),
				"endorse.png");
		String backgroundName = EducationRecordUtil.getFileName(mSaveRecord.getUserId(),mSaveRecord.getId(),
			"preview.png");
		
		// The three files are written in order and the else-if chain stops at the first failure,
		// so any later file and the database save are skipped.
		if(!FileHandlerUtil.saveFile(shapeName, mVGTouchView.getSaveContent(true))){
			sendMsg(fail);
		}
		else if(!FileHandlerUtil.saveFile(transparentName, mTransparentBitmap)){
			sendMsg(fail);
		}
		else if(!FileHandlerUtil.saveFile(backgroundName, mBackgroundBitmap)){
			sendMsg(fail);
		}
		else{
			// This branch is reached only when all four files were written; the icon cache is
			// refreshed and the share state reset to 0 before saving the record.
			EducationRecordManager.refreshImageCache(mContext, iconPic);
			mSaveRecord.setShareState(0);
			//保存数据库
			if (EducationRecordManager.save(mContext, mSaveRecord)) {
				sendMsg(success);
				mSaved = true;
				
				if(mSharedPreferences == null){
					mSharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
				}
				// The preference defaults to true when absent, and in that case the endorse.png
				// just written is read back and becomes the task result.
				boolean isShwoAnno = mSharedPreferences.getBoolean("show_annotation", true);
				if (isShwoAnno) {
					String pname = EducationRecordUtil.getFileName(mSaveRecord.getUserId(),mSaveRecord.getId(), "endorse.png");
					bitmap = FileHandlerUtil.readFile(pname, 0);
				}
				mVGTouchView.clearAllUnusedFiles();
				if (mTransparentBitmap != null){
					mTransparentBitmap = null;
				}
				// The background bitmap is recycled here because both files that use it have
				// already been written.
				if(mBackgroundBitmap!=null&&!mBackgroundBitmap.isRecycled()){
					mBackgroundBitmap.recycle();
					mBackgroundBitmap = null;
				}

			} else {
				sendMsg(fail);
			}
			
		}
		return bitmap;
	}

	 /**
	  * Posts the toast to mHandler's thread, which lets doInBackground report results without
	  * touching views itself.
	  */
	 private void sendMsg(final String msg){
		 
		 mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();	
			}
		});
	 }
	 /**
	     * 截view得到bitmap
	     *
	     * @param v
	     * @param width
	     * @param height
	     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        // Calling layout resizes the live view to width x height at the origin before drawing it
        // into the new bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        v.layout(0, 0, width, height);
        v.draw(c);
        return bitmap;
    }
	    
	 /**
	  * Draws the view at its current size into a fresh ARGB_8888 bitmap, translating by the scroll
	  * offsets so the visible region lands at (0,0); a view scrolled to y=200 draws content from
	  * row 200 at the top. A view with zero width or height makes createBitmap throw.
	  */
	 public static Bitmap loadBitmapFromBackground(View view) {
		Bitmap beforeShotScreen = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(beforeShotScreen);
		c.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(c);
		Bitmap bitmap = null;
		if(beforeShotScreen!=null){
		 bitmap = Bitmap.createBitmap(beforeShotScreen);
		 view.destroyDrawingCache();
		}
		return bitmap;
	}
	@Override
	protected void onPostExecute(Bitmap result) {
		// Shapes are cleared only when the save succeeded.
		if (mSaved) {
			mVGTouchView.clearShapes();
		}
		
		// The result is null when any save step failed or the show_annotation preference is off,
		// and the background is then left as it was.
		if (result != null) {
			mAnnoview.setBackgroundDrawable(new BitmapDrawable(
					result));
		}
		// Touch interception is re-enabled, and ClassChange is sent with -1 through the activity's
		// button bar; the cast requires mContext to be a ViewerActivity.
		mVGTouchView.setDisallowInterceptTouchEvent(false);
		((ViewerActivity) mContext).mGeneralButtonBar
				.clickEvent(
						IGeneralButtonListener.BtnCallbackType.ClassChange, -1);
		if (((ViewerActivity) mContext) != null && !((ViewerActivity) mContext).isFinishing()) {
			MyAlertMessage.dismissProgress();
		}
	}

}
