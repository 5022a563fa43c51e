/*
 * A two-button popup lets the user add a picture to the current drawing, either from the gallery
 * or from the camera. A click records the choice in ButtonView.CURRENT_CAPTURE, switches the
 * anchor view's icon, launches the matching activity for a result and dismisses the popup. The
 * hosting activity must forward its result to onActivityResult. That copies or confirms a numbered
 * captuerimage file in the helper's current file path, and hands the bare file name to addImage.
 * fileName holds the camera's target path between the launch and the result.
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
import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;

public class PdfSelectCaptureStyleWindow {

	private PopupWindow mPopupWindow;
	private Context mContext;
	private Button mCapturepicture;
	private Button mCaptureLocal;
	private View.OnClickListener onClickListener;
	private PdfVGTouchViewHelper mCurrentVGHelper;
	private final static int WIDTH = AndroidUtils.transform(80);
	private final static int HEIGHT = AndroidUtils.transform(120);
	private View mView;
	/**
	 * These request codes are what onActivityResult uses to tell a camera result from a gallery
	 * result.
	 */
	private final static int REQUEST_CAPTURE = 0x001;
	private final static int REQUEST_LOCAL = 0x002;
	/**
	 * The camera output path, set just before the camera launches and cleared when its result
	 * arrives or when storage is unmounted.
	 */
	private String fileName = null;

	public PdfSelectCaptureStyleWindow(Context context,
			PdfVGTouchViewHelper currentVGHelper, View view) {
		mContext = context;
		mCurrentVGHelper = currentVGHelper;
		mView = view;
		initPopupWindow();
	}

	private void initPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.picturecapture, null);
		mCaptureLocal = (Button) v.findViewById(R.id.picture_local);
		mCapturepicture = (Button) v.findViewById(R.id.picture_capture);
		mPopupWindow = new PopupWindow(mContext);
		mPopupWindow.setContentView(v);
		mPopupWindow.setWidth(WIDTH);
		mPopupWindow.setHeight(HEIGHT);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		bindEvent();
	}

	private void bindEvent() {
		onClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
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
				mPopupWindow.dismiss();
			}
		};
		mCaptureLocal.setOnClickListener(onClickListener);
		mCapturepicture.setOnClickListener(onClickListener);
	}

	public void show(View v) {
		// Centres the popup under the anchor, 2 px below it: with WIDTH 160 and an anchor 100
		// wide, the x offset is -80 + 50 = -30.
		mPopupWindow
				.showAsDropDown(v, -WIDTH / 2 + v.getWidth() / 2, 2);
	}

	public void localPicture() {
		String state = Environment.getExternalStorageState();
		// The gallery is opened only when external storage is mounted; otherwise a toast is shown.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			// The picker is launched only from these two activity types; any other context does
			// nothing.
			if (mContext instanceof ReaderActivity
					|| mContext instanceof ViewerActivity) {
				((Activity) mContext).startActivityForResult(intent,
						REQUEST_LOCAL);
			}
		} else {
			Toast.makeText(mContext, "没有SD卡", Toast.LENGTH_LONG).show();
		}

	}

	public void cameraCapture() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			if (mContext instanceof ReaderActivity
					|| mContext instanceof ViewerActivity) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The target file is created before launching, and FileProvider turns it into a
				// content URI for EXTRA_OUTPUT. The authority string must match a FileProvider
				// declared for the app.
				fileName = getFileName();
				File file = new File(fileName);
				if (!file.exists()) {
					FileHandlerUtil.createNewFile(fileName);
				}
				Uri imagUri = FileProvider.getUriForFile(
						mContext,
						"com.galvovex.dps.founderreader",
						file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imagUri);
				((Activity) mContext).startActivityForResult(intent,
						REQUEST_CAPTURE);
			} else {
				Toast.makeText(mContext, "此版本暂不支持拍照", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			fileName = null;
			Toast.makeText(mContext, "没有SD卡", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Resolves the gallery Uri to a file path through the DATA column, copies that file into a
	 * fresh numbered file and returns the copy's bare name. An exception during the query or the
	 * copy leaves the name null.
	 */
	private String saveLocalPicture(Intent data) {
		String name = null;
		if (data != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = mContext.getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String photopath = cursor.getString(columnIndex);
					String filename = getFileName();

					FileUtils.copyfile(new File(photopath), new File(filename));
					name = new File(filename).getName();
				}
			} catch (Exception e) {
				// a failed query or copy leaves no picture to add
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			Toast.makeText(mContext, "选取照片失败", Toast.LENGTH_LONG).show();
		}

		return name;
	}

	/**
	 * The intent is not read, because the camera wrote to fileName. The name is returned only if
	 * that file exists, and fileName is cleared in either case.
	 */
	private String saveCapturePicture(Intent data) {
		String name = null;
		if (null != fileName) {
			File file = new File(fileName);
			if (file.exists()) {
				name = file.getName();
				fileName = null;
			} else {
				fileName = null;
			}
		}
		return name;
	}

	// 获取文件名字
	private String getFileName() {
		// Probes captuerimage0.png, captuerimage1.png and so on, and returns the first path not on
		// disk: if 0 and 1 exist, it returns captuerimage2.png.
		int index = 0;
		String filePath = mCurrentVGHelper.getCurrentFilePath();
		while (new File(filePath + File.separatorChar + "captuerimage" + index
				+ ".png").exists()) {
			index++;
		}
		return filePath + File.separatorChar + "captuerimage" + index + ".png";
	}

	/**
	 * Only the two request codes above are handled, and a null or empty name adds nothing.
	 */
	public void onActivityResult(int requestCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CAPTURE:
			String camera = saveCapturePicture(data);
			if (camera != null && !camera.equals(""))
				mCurrentVGHelper.addImage(camera);
			break;
		case REQUEST_LOCAL:
			String local = saveLocalPicture(data);
			if (local != null && !local.equals(""))
				mCurrentVGHelper.addImage(local);
			break;
		}
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		mPopupWindow.setOnDismissListener(onDismissListener);
	}

}
