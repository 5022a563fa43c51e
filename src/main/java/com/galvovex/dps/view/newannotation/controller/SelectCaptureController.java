/*
 * Shows a small popup under an anchor button that offers either picking a gallery image or taking
 * a photo. Both start an activity for a result, using the button ids as request codes, so the host
 * activity must pass results back to onActivityResult. That method copies or locates the image as
 * a new captuerimageN.png under the annotation's file path and inserts it into the view helper.
 * The fileName field links cameraCapture to the later camera result. mView is set by show and
 * restyled on each click, so show must come before any click.
 */
package com.galvovex.dps.view.newannotation.controller;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galvovex.cebx.internal.utils.FileUtils;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.newannotation.button.ButtonsView;
import com.galvovex.dps.view.newannotation.interfaces.IBaseAnnotationImpl;

import java.io.File;

/**
 * 选择图片的界面
 */
public class SelectCaptureController {
	
	/**
	 * Request codes are the two button ids, and onActivityResult switches on these same values.
	 */
	private static final int REQUEST_LOCAL = R.id.picture_local;
	private static final int REQUEST_CAPTURE = R.id.picture_capture;
	/**
	 * Used both for the popup size and for centering it under the anchor in show.
	 */
	private static final int WIDTH = AndroidUtils.transform(80);
	private static final int HEIGHT = AndroidUtils.transform(120);
	/**
	 * Holds the camera output path between cameraCapture and its result; it is cleared once
	 * saveCapturePicture reads it, or when there is no SD card.
	 */
	private String fileName = null;
	private Button mCapturepicture;
	private Button mCaptureLocal;
	private PopupWindow mPopupWindow;
	private Context mContext;
	private IBaseAnnotationImpl mBaseAnnotationImpl;
	private View.OnClickListener onClickListener;
	private View mView;
	
	public SelectCaptureController(Context context,IBaseAnnotationImpl aBaseAnnotationImpl){
		mContext = context;
		mBaseAnnotationImpl = aBaseAnnotationImpl;
		initPopupWindow();
	}
	
	private void initPopupWindow() {
		View view = ((LayoutInflater)(mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE))).inflate(
				R.layout.picturecapture,null);
		mCaptureLocal = (Button) view.findViewById(R.id.picture_local);
		mCapturepicture = (Button) view.findViewById(R.id.picture_capture);
		mPopupWindow = new PopupWindow(mContext);
		mPopupWindow.setContentView(view);
		mPopupWindow.setWidth(WIDTH);
		mPopupWindow.setHeight(HEIGHT);
		// A focusable popup that ignores outside touches, so it closes through one of its buttons
		// or the back key.
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		bindEvent();
	}

	private void bindEvent() {
		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.picture_local:
					// The static ButtonsView.CURRENT_CAPTURE records the choice, 0 for gallery and
					// 1 for camera, and the anchor's icon changes to match.
					ButtonsView.CURRENT_CAPTURE = 0;
					mView.setBackgroundResource(R.drawable.draw_pic);
					localPicture();
					break;
				case R.id.picture_capture:
					ButtonsView.CURRENT_CAPTURE = 1;
					mView.setBackgroundResource(R.drawable.draw_camera);
					cameraCapture();
					break;
				default:
					break;
				}
				// The popup closes after any click, which fires the dismiss listener passed to
				// show.
				mPopupWindow.dismiss();
			}
		};
		mCaptureLocal.setOnClickListener(onClickListener);
		mCapturepicture.setOnClickListener(onClickListener);
	}
	
	public void show(View parent,PopupWindow.OnDismissListener onDismissListener){
		setOnDismissListener(onDismissListener);
		mView = parent;
		// The x offset centers the popup under the anchor; for example, with WIDTH 80 and an
		// anchor 100 wide, the offset is -40 + 50 = 10, and the popup sits 2 pixels below the
		// anchor.
		mPopupWindow.showAsDropDown(parent, -(WIDTH/2) + (parent.getWidth()/2), 2);
    }
	
	/**
	 * 插入本地图片
	 */
	public void localPicture() {
		// 以下是取得本地图片的代码
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		Intent intent = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		((Activity)mContext).startActivityForResult(intent, REQUEST_LOCAL);
		} else {
			Toast.makeText(mContext, "没有SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 插入照相的图片
	 */
	public void cameraCapture() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The camera is offered only when the context is a ReaderActivity; other hosts get a
			// toast.
			if(mContext instanceof ReaderActivity){
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// A fresh file is created before launching the camera so its Uri can be passed as
				// EXTRA_OUTPUT, and its path is kept for the result.
				fileName = getFileName();
				File file = new File(fileName);
				if(file.exists() == false){
					FileHandlerUtil.createNewFile(fileName);					
				}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				((Activity)mContext).startActivityForResult(intent, REQUEST_CAPTURE);	
			}else{
				Toast.makeText(mContext, "此版本暂不支持拍照", Toast.LENGTH_LONG).show();
			}
		} else {
			fileName = null;
			Toast.makeText(mContext, "没有SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 存储本地照片
	 * @param data
	 * @return 
	 */
	private String saveLocalPicture(Intent data) {
		// This local variable shadows the field, so a pending camera path is not affected by a
		// gallery pick.
		String fileName = null;
		if (data != null) {
			Uri uri = data.getData();
			ContentResolver cr = this.mContext.getContentResolver();
			String[] proj = { MediaStore.Images.Media.DATA };
			// If the query returns null, moveToFirst throws, and the catch below shows the failure
			// toast and returns null.
			Cursor cursor = cr.query(uri, proj, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndex(proj[0]);
					// The picked image is copied into a newly generated file, and the copy's path
					// is what gets inserted.
					String photopath = cursor.getString(column_index);// photopath是选择的文件的路径
					String filename = getFileName();// 自动生成的文件名
					File fromFile = new File(photopath);
					File toFile = new File(filename);
					FileUtils.copyfile(fromFile, toFile);
					fileName = filename;
				}
			} catch (Exception e) {
				Toast.makeText(this.mContext, "选取照片失败", Toast.LENGTH_LONG).show();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			Toast.makeText(this.mContext, "选取照片失败", Toast.LENGTH_LONG).show();
		}
		return fileName;
	}

	/**
	 * 保存拍照的照片
	 * @param data
	 * @return 
	 */
	private String saveCapturePicture(Intent data) {
		String filePath =  null;
		// The Intent is not read; the result depends only on the path saved by cameraCapture,
		// which is cleared either way, so a repeated result without a new capture returns null.
		if (fileName != null) {
			File file2 = new File(fileName);
			if (file2.exists()) {
				filePath = file2.getAbsolutePath();
				fileName = null;
			}else{
				fileName = null;
			}
		}
		return filePath;
	}
	
	/**
	 * 生成要保存的图片文件
	 * @return 要保存的图片文件路径
	 */
	private String getFileName() {
		// The method counts up from 0 to the first unused name; for example, if captuerimage0.png
		// and captuerimage1.png exist, it returns captuerimage2.png, without creating the file.
		int num = 0;
		String basePath = mBaseAnnotationImpl.getFilePath();
		File f = new File(basePath + File.separatorChar + "captuerimage" + num + ".png");
		while (f.exists()) {
			num++;
			f = new File(basePath + File.separatorChar + "captuerimage" + num + ".png");
		}
		return basePath + File.separatorChar + "captuerimage" + num + ".png";
	}
	
	/**
	 * 选择图片的回调
	 * @param requestCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, Intent data){
		String filePath;
		switch (requestCode) {
		case REQUEST_CAPTURE:
			filePath = saveCapturePicture(data);
			// Null or empty paths are skipped, and unknown request codes fall through the switch
			// untouched.
			if(filePath != null && filePath.equals("") == false){
				mBaseAnnotationImpl.getViewHelper().insertImageFromFile(filePath);
			}
			break;
		case REQUEST_LOCAL:
			filePath = saveLocalPicture(data);
			if(filePath != null && filePath.equals("") == false){
				mBaseAnnotationImpl.getViewHelper().insertImageFromFile(filePath);
			}
			break;
		}
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener){
		mPopupWindow.setOnDismissListener(onDismissListener);
	}

}
