/*
 * Frames move in a loop. The constructor starts the decode thread and the preview, then asks for
 * the first frame. Each frame is decoded on that thread, and the outcome comes back as a message
 * on the main looper. A failed decode asks for the next frame. A found code goes to the activity,
 * and no further frame is requested until a restart_preview message arrives. quitSynchronously
 * ends the loop.
 */
package com.galvovex.dps.base.code.decoding;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.galvovex.dps.base.code.CaptureActivity;
import com.galvovex.dps.base.code.LocalCaptureActivity;
import com.galvovex.dps.base.code.camera.CameraManagerNew;
import com.galvovex.dps.founderreader.R;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;

/**
 * Runs the scan of CaptureActivity or LocalCaptureActivity: asks the camera for a preview frame,
 * decodes it on a decode thread and reports a found code to the activity, or asks for the next
 * frame.
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * Private message codes for the decode outcomes; they share the what space with
	 * R.id.restart_preview, which handleMessage also accepts.
	 */
	private static final int DECODE_SUCCEEDED = 1;
	private static final int DECODE_FAILED = 2;

	private final Activity mActivity;
	private final CameraManagerNew mCameraManager;
	private final HandlerThread mDecodeThread;
	private final Handler mDecodeHandler;

	public CaptureActivityHandler(Activity activity, CameraManagerNew cameraManager) {
		// Bound to the main looper, so handleMessage and the activity callbacks run on the UI
		// thread even though decode sends its messages from the decode thread.
		super(Looper.getMainLooper());
		mActivity = activity;
		mCameraManager = cameraManager;
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper());
		// The preview must be running before a frame is requested, because requestPreviewFrame
		// does nothing while the camera manager is not previewing.
		mCameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview || message.what == DECODE_FAILED) {
			restartPreviewAndDecode();
		} else if (message.what == DECODE_SUCCEEDED) {
			// mActivity must be a LocalCaptureActivity or a CaptureActivity; any other activity
			// fails the cast here and in restartPreviewAndDecode.
			if (mActivity instanceof LocalCaptureActivity) {
				((LocalCaptureActivity) mActivity).handleDecode((Result) message.obj, null);
			} else {
				((CaptureActivity) mActivity).handleDecode((Result) message.obj);
			}
		}
	}

	private void restartPreviewAndDecode() {
		mCameraManager.requestPreviewFrame(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(final byte[] data, Camera camera) {
				// The size is read when the frame arrives, so width and height describe the buffer
				// that is handed to decode.
				final Camera.Size size = camera.getParameters().getPreviewSize();
				mDecodeHandler.post(new Runnable() {
					@Override
					public void run() {
						decode(data, size.width, size.height);
					}
				});
			}
		});
		if (mActivity instanceof LocalCaptureActivity) {
			((LocalCaptureActivity) mActivity).drawViewfinder();
		} else {
			((CaptureActivity) mActivity).drawViewfinder();
		}
	}

	private void decode(byte[] data, int width, int height) {
		// The crop covers the whole frame from (0, 0) without mirroring; PlanarYUVLuminanceSource
		// reads the first width*height bytes, which in NV21 are the luminance plane.
		Result result = CaptureActivity.decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false));
		if (result != null) {
			obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
		} else {
			obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}

	public void quitSynchronously() {
		// Stopping the preview also clears the one-shot callback, so no new frame is posted; the
		// join then waits at most 500 ms for the decode thread.
		mCameraManager.stopPreview();
		mDecodeThread.quit();
		try {
			mDecodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Outcomes already queued are dropped, so none reaches the activity after quitting.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(R.id.restart_preview);
	}
}
