package com.galvovex.dps.base.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galvovex.dps.base.code.camera.CameraManagerNew;
import com.galvovex.dps.base.code.webview.WebActivity;
import com.galvovex.dps.founderreader.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Scanning a web-login QR code: the camera's frame is decoded and the link goes back to
 * the caller under result code 11111, extra "url", which MainActivity.onActivityResult checks.
 * The local scanner decodes its camera's frame the same way and opens what the code links to.
 * The application is the plain one while DPSApplication is not in the build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanJobsTest {

	private static final String LINK = "http://cloud.example/swaplogin?platform=web&SessionID=s1&TimeCode=42";
	private static final String PAGE = "http://cloud.example/files/page.html";

	@Test
	public void scannedLoginLinkGoesBackWithResult11111() throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		scan(activity, activity.getCameraManager(), LINK);
		assertEquals(11111, shadowOf(activity).getResultCode());
		assertEquals(LINK, shadowOf(activity).getResultIntent().getStringExtra("url"));
	}

	/** The local scanner decodes its camera's frame too: a scanned page link opens in the web screen. */
	@Test
	public void localScannerOpensAScannedPageInTheWebScreen() throws Exception {
		// the phone can play the scanner's beep
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		LocalCaptureActivity activity = Robolectric.buildActivity(LocalCaptureActivity.class).setup().get();
		scan(activity, activity.getCameraManager(), PAGE);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PAGE, next.getStringExtra("file_url"));
	}

	/** The phone creates the scanner's preview surface, then its camera shows the code of text; the scanner finishes. */
	private static void scan(Activity activity, CameraManagerNew cameras, String text) throws Exception {
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		Camera camera = cameras.getCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
	}

	/** An NV21 camera frame (grey plane, then colour) showing the QR code of text. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		int side = Math.min(width, height) * 3 / 4;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] data = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(data, (byte) 255);
		int left = (width - side) / 2, top = (height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (code.get(x, y)) {
					data[(top + y) * width + left + x] = 0;
				}
			}
		}
		return data;
	}
}
