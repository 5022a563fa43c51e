/*
 * Shows a two-button popup for adding an image either picked from the device gallery or taken with
 * the camera, and passes the resulting file name to the VGTouchViewHelper. The constructor
 * inflates the popup and wires both buttons to one listener; a click records the mode in
 * ButtonView.CURRENT_CAPTURE, swaps the anchor view's background, starts an activity for result
 * and dismisses the popup. The hosting activity must forward its result to onActivityResult with
 * the same request code. Either path ends as a file named captuerimageN.png in the helper's
 * current file path, and only that bare name reaches addImage. The camera path keeps its target
 * file in fileName between launching the camera and handling the result.
 */
package com.galvovex.dps.view.annotation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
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

import java.io.File;

public class SelectCaptureStyleWindow {

	private Context mContext;
	private Button mCapturepicture;
	private Button mCaptureLocal;

	/**
	 * Supplies the directory images are saved into (getCurrentFilePath) and receives each saved
	 * image's file name through addImage.
	 */
	private VGTouchViewHelper mCurrentVGHelper;

	private PopupWindow mPopupWindow;

	/**
	 * Request codes handed to startActivityForResult and matched again in onActivityResult, so the
	 * host must pass the original requestCode through unchanged.
	 */
	private static final int REQUEST_CAPTURE = 1;
	
	private static final int REQUEST_LOCAL = 2;

	/**
	 * Anchor view whose background is swapped to show which capture mode was chosen last.
	 */
	private View mView;

	private static final int WIDTH = AndroidUtils.transform(80);

	private static final int HEIGHT = AndroidUtils.transform(120);

	/**
	 * Full path of the pending camera output. cameraCapture sets it before the camera starts, and
	 * saveCapturePicture reads it and clears it; a second cameraCapture before the result arrives
	 * replaces it.
	 */
	private String fileName = null;

	public SelectCaptureStyleWindow(Context context, VGTouchViewHelper vgHelper,View v) {
		mContext = context;
		mCurrentVGHelper = vgHelper;
		mView = v;
		initPopupWindow();
	}

	/**
	 * Builds the popup once per instance; it is focusable but not dismissed by outside touches.
	 */
	private void initPopupWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.picturecapture, null);
		mCaptureLocal = (Button) view.findViewById(R.id.picture_local);
		mCapturepicture = (Button) view.findViewById(R.id.picture_capture);

		mPopupWindow = new PopupWindow(mContext);
		mPopupWindow.setContentView(view);
		mPopupWindow.setWidth(WIDTH);
		mPopupWindow.setHeight(HEIGHT);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();

		// Must run after both buttons are looked up above, since it attaches the listener to them.
		bindEvent();
	}

	private View.OnClickListener onClickListener;

	private void bindEvent() {

		// One listener serves both buttons by switching on the view id: 0 in CURRENT_CAPTURE marks
		// gallery mode, 1 marks camera mode.
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.picture_local:
					ButtonView.CURRENT_CAPTURE = 0;
					mView.setBackgroundResource(R.drawable.draw_pic);
					localPicture();
					break;
				case R.id.picture_capture:
					ButtonView.CURRENT_CAPTURE = 1;
					mView.setBackgroundResource(R.drawable.draw_camera);
					cameraCapture();
					break;
				default:
					break;
				}
				// Dismisses after every click, including ids that match neither button.
				mPopupWindow.dismiss();
			}
		};

		mCaptureLocal.setOnClickListener(onClickListener);
		mCapturepicture.setOnClickListener(onClickListener);
	}

	public void show(View v) {
		// Centers the popup under the anchor. With a WIDTH of 80 and an anchor 40 wide, the x
		// offset is -40 + 20 = -20, so both centers line up; it sits 2 pixels below.
		mPopupWindow.showAsDropDown(v, -(WIDTH / 2) + v.getWidth() / 2, 2);
	}

	/**
	 * Opens the gallery only when external storage is mounted. The context must be a
	 * ReaderActivity, because it is cast to one to start the picker.
	 */
	public void localPicture() {
		// 判断sd卡是否存在
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent i = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			i.setType("image/*");
			((ReaderActivity)mContext).startActivityForResult(i, REQUEST_LOCAL);
		}else{
			// Tells the user there is no SD card.
			Toast.makeText(mContext, "没有SD卡", Toast.LENGTH_LONG)
			.show();
		}
	}

	/**
	 * 调用照相功能
	 */
	public void cameraCapture() {
		
		// The camera needs mounted external storage and a ReaderActivity host; otherwise a toast
		// explains why nothing happens.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			if (mContext instanceof ReaderActivity) {
				Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// 拍照成功后保存的SD卡的文件路径
				fileName = getFileName();
				File file = new File(fileName);
				
				// Creates an empty placeholder file. Because of it, saveCapturePicture checks for
				// a non-zero length, not just existence, to tell whether the camera wrote a photo.
				if (!file.exists()) {
					FileHandlerUtil.createNewFile(fileName);
				}
				
				// Turns the file into a content URI through FileProvider. The authority must match
				// the provider the app declares.
				Uri imagUri = FileProvider.getUriForFile(mContext, "com.galvovex.dps.founderreader", file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// With EXTRA_OUTPUT the camera writes the photo straight to the file, so the
				// result Intent is not needed to find the image.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imagUri);
				
				// 启动摄像头程序
				((Activity) mContext).startActivityForResult(intent, REQUEST_CAPTURE);

			} else {
				Toast.makeText(mContext, "此版本暂不支持拍照", Toast.LENGTH_LONG).show();
			}

		} else {
			// Clears any earlier pending path so a later result cannot pick up a stale file.
			fileName = null;
			Toast.makeText(mContext, "没有SD卡", Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * 处理 LocalPicture
	 */
	private String saveLocalPicture(Intent data){
		// Looks up the picked image's path in the MediaStore DATA column, copies it to a new
		// captuerimageN.png, and returns only that name. Returns null for null data, an empty
		// cursor or any exception during the copy.
		String result = null;
		// 获取所选照片原图的地址
		if (data != null) {
			//创建一个Uri实例，用于存储图片资源的路径。
			Uri selectedImage = data.getData();
			//创建并初始化一个字符串数组，字符串内容是一个数据库表中的字段
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			//创建一个指向存储在SD卡上的图片的Cursor对象。
			Cursor cursor = mContext.getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			try {
				
				// 保存图片的本地全路径
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					//获取图片的绝对路径。
					String photopath = cursor.getString(columnIndex);
					// Uses a fresh unused name so the copy never overwrites an existing image in
					// the directory.
					String filename = getFileName();
					FileUtils.copyfile(new File(photopath),new File(filename));
					result = new File(filename).getName();
				}

			}catch (Exception e) {
				// 复制失败时返回已得到的结果
				Toast.makeText(mContext, "选取照片失败", Toast.LENGTH_LONG)
						.show();
			}finally{
				// Closes the cursor whether or not the copy succeeded.
				if(cursor != null)cursor.close();
			}

		} else {
			Toast.makeText(mContext, "选取照片失败", Toast.LENGTH_LONG)
					.show();
		}
		return result;
	}
	
	/**
	 * SelectResult 保存拍照图片的文件名字
	 * @param data 拍照返回的数据
	 * @return 拍照图片的名字
	 */
	private String saveCapturePicture(Intent data){
		// Ignores the Intent and relies only on fileName. It returns the name if the camera wrote
		// a non-empty file and clears fileName in both outcomes. A cancelled capture leaves the
		// empty placeholder on disk, so the next getFileName skips that index.
		String pictN = null;
		
		if(fileName != null){
			File capture = new File(fileName);
			if (capture.exists() && capture.length() > 0) {
				pictN = capture.getName();
				fileName = null;
			}else{
				fileName = null;
			}
		}
		
		return pictN;
	}
	
	/**
	 * Probes captuerimage0.png, captuerimage1.png and so on in the helper's directory and returns
	 * the first path that does not exist; if 0 and 1 exist, it returns .../captuerimage2.png.
	 */
	private String getFileName(){
		//算出文件的全部目录
		int count = 0;
		String pathN = mCurrentVGHelper.getCurrentFilePath();
		//算出目录下的文件名字已经个数
		while (new File(pathN + File.separatorChar + "captuerimage"
				+ count + ".png").exists()) {
			count++;
		}
		//得出该文件的完整的路径和名字
		return pathN + File.separatorChar + "captuerimage" + count + ".png";
	}

	/**
	 * 在调用拍摄的Activity 的 onActivityResult回调该方法
	 */
	public void onActivityResult(int requestCode, Intent data) {
		
		// Dispatches on requestCode only; no result code is checked, so a cancelled camera is
		// caught by the empty-file test in saveCapturePicture.
		String selectRet = null;
		
		switch (requestCode) {
		case REQUEST_CAPTURE:
			selectRet = saveCapturePicture(data);

			// Only a non-null, non-empty name is added as an image.
			if (selectRet != null && !selectRet.equals("")) {
				mCurrentVGHelper.addImage(selectRet);
			}
			break;
		case REQUEST_LOCAL:
            selectRet = saveLocalPicture(data);
			
			if (selectRet != null && !selectRet.equals("")) {
				mCurrentVGHelper.addImage(selectRet);
			}
			break;
		default:
			break;
		}
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener){
		mPopupWindow.setOnDismissListener(onDismissListener);
	}
}
