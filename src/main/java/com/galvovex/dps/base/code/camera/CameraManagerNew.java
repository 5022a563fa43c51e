package com.galvovex.dps.base.code.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the device camera for the QR scanners, shows its preview on the given surface and hands
 * single preview frames to the decoder.
 */
public class CameraManagerNew {

	private final Context mContext;
	private Camera mCamera;
	private boolean mPreviewing;

	public CameraManagerNew(Context context) {
		mContext = context;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			mCamera = Camera.open();
			if (mCamera == null) {
				throw new IOException("no camera");
			}
			mCamera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (mCamera != null) {
			stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.startPreview();
			mPreviewing = true;
		}
	}

	public void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mPreviewing = false;
		}
	}

	/** Asks for one preview frame; the callback gets the frame in the camera's preview format (NV21). */
	public void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(callback);
		}
	}

	public Camera getCamera() {
		return mCamera;
	}
}
