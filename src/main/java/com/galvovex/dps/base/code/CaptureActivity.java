package com.galvovex.dps.base.code;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.galvovex.dps.base.code.camera.CameraManagerNew;
import com.galvovex.dps.base.code.decoding.CaptureActivityHandler;
import com.galvovex.dps.base.code.decoding.InactivityTimer;
import com.galvovex.dps.base.code.view.ViewfinderView;
import com.galvovex.dps.founderreader.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;

/**
 * Scans a QR code with the camera and hands its text back to the caller: result code 11111 with
 * the text in extra "url", which MainActivity takes as a web login to confirm.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	/** Result code MainActivity.onActivityResult checks for a scanned login link. */
	public static final int RESULT_SCANNED = 11111;

	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private CameraManagerNew mCameraManagerNew;
	private InactivityTimer inactivityTimer;
	private boolean hasSurface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_ctivity);
		mCameraManagerNew = new CameraManagerNew(this);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		findViewById(R.id.pre_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		mCameraManagerNew.closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			mCameraManagerNew.openDriver(surfaceHolder);
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, mCameraManagerNew);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public CameraManagerNew getCameraManager() {
		return mCameraManagerNew;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/** A code was read: its text goes back to the caller. */
	public void handleDecode(Result result) {
		inactivityTimer.onActivity();
		Intent data = new Intent();
		data.putExtra("url", result.getText());
		setResult(RESULT_SCANNED, data);
		finish();
	}

	/** Reads a QR code from the luminance of a frame or a picture; null when there is none. */
	public static Result decode(LuminanceSource source) {
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
		} catch (Exception e) {
			return null;
		}
	}
}
