/*
 * Streams an Android camera2 preview into a SurfaceTexture owned by a Render object. init stores
 * the context, rotation and camera id, then picks a preview size from the camera's SurfaceTexture
 * output sizes. createRender builds the Render from that size, and startPreview asks CameraManager
 * to open the device. The device and session callbacks then run on a background handler thread:
 * they build a preview request aimed at the render's texture and set it repeating.
 * updateBackgroundTexture calls the render's onDrawFrame, and stop stops the render and closes the
 * device; init must precede createRender, which must precede the device opening.
 */
package com.telverex.arsdk.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("SuspiciousNameCombination")
public class Camera_2_0 implements ICamera {
    /**
     * Shared with the device callback thread: when it is null as the device opens, the device is
     * closed, and stop sets it back to null.
     */
    private com.telverex.arsdk.camera.Render mRender = null;
    private Context context = null;
    private Handler mHandler = null;
    private HandlerThread mThreadHandler = null;
    private CaptureRequest.Builder mPreviewBuilder = null;
    /**
     * Set only by openCamera; the preview width and height getters and interStartPreview throw
     * NullPointerException if it is still null.
     */
    private Size mPreviewSize = null;
    private CameraDevice cameraDevice = null;
    private int mTextureID = 0;
    /**
     * String form of the camera id, which is what CameraManager takes; init fills it from the int
     * id.
     */
    private String sCameraID = "0";
    private int mCameraID = 0;
    private String threadHandleName = "Alva_CAMERA2";
    private CameraManager cameraManager = null;
    private int mSurfaceRotation = 0;//Activity的旋转方向Activity Rotation

    public Camera_2_0() {
        Log.e("fenglang", "Camera_2_0");
    }

    /**
     * All device, session and repeating-request callbacks run on this thread, not the caller's.
     * Each openCamera call starts a new thread and quits the one before it.
     */
    private void initLooper() {
        if (mThreadHandler != null) {
            mThreadHandler.quitSafely();
        }
        mThreadHandler = new HandlerThread(threadHandleName);
        mThreadHandler.start();
        mHandler = new Handler(mThreadHandler.getLooper());
    }


    /**
     * Runs on mHandler's thread, so it can overlap calls such as stop made on the caller's thread.
     */
    private CameraDevice.StateCallback mCameraDeviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            try {
                // No render means no texture to draw into, for example before createRender or
                // after stop, so the device is released at once.
                if (mRender == null) {
                    camera.close();
                    return;
                }
                cameraDevice = camera;
                interStartPreview(camera);
            } catch (CameraAccessException e) {
                Log.e("fenglang", "startPreview" + e.getMessage());
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            Log.e("fenglang", "mCameraDeviceStateCallback onDisconnected");
            camera.close();
            // The field is cleared only when it refers to this device, so a late callback from an
            // older device cannot drop a newer one.
            if (cameraDevice == camera) {
                cameraDevice = null;
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e("fenglang", "mCameraDeviceStateCallback onError");
            camera.close();
            if (cameraDevice == camera) {
                cameraDevice = null;
            }
        }
    };

    private void interStartPreview(CameraDevice camera) throws CameraAccessException {
        SurfaceTexture mSurfaceTexture = mRender.getSurfaceTexture();
        Log.e("fenglang", "Texture Size" + mPreviewSize.getWidth() + "," + mPreviewSize.getHeight());
        // Makes the texture's buffers match the chosen preview size rather than a default size.
        mSurfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());

        Surface surface = new Surface(mSurfaceTexture);
        try {
            mPreviewBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        } catch (CameraAccessException e) {
            Log.e("fenglang", "createCaptureRequest " + e.getMessage());
            // Rethrown so onOpened logs it; without a request no capture session is created.
            throw e;
        }
        mPreviewBuilder.addTarget(surface);
        mPreviewBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        List<Surface> surfaces = Arrays.asList(surface);
        // The session reports to mSessionStateCallback on mHandler, whose onConfigured starts the
        // repeating request.
        camera.createCaptureSession(surfaces, mSessionStateCallback, mHandler);
    }

    private boolean openCamera() {
        // Starts a fresh callback thread on every call, quitting any previous one.
        initLooper();
        try {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics mCameraCharacteristics = cameraManager.getCameraCharacteristics(sCameraID);
            StreamConfigurationMap map = mCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] mSizes = map.getOutputSizes(SurfaceTexture.class);
            // Pick the first size whose width lies between 1200 and 1300 pixels
            for (int i = 0; i < mSizes.length; i++) {
                Log.e("fenglang", "preview size: " + mSizes[i]);
                // Example: for sizes 1920x1080, 1280x720 and 640x480, 1280x720 is chosen and the
                // method returns true.
                if (mSizes[i].getWidth() > 1200 && mSizes[i].getWidth() < 1300) {
                    mPreviewSize = mSizes[i];
                    Log.e("fenglang", "preview size(final): " + mPreviewSize.getWidth() + "*" + mPreviewSize.getHeight());
                    Log.e("fenglang", "camera number: " + cameraManager.getCameraIdList().length);
                    return true;
                }
            }
            // No width fell in range, so the first listed size is kept, yet the method still
            // returns false and init reports failure.
            mPreviewSize = mSizes[0];

        } catch (CameraAccessException e) {
            Log.e("fenglang", "openCamera" + e.toString());
            return false;
        }
        return false;
    }

    private CameraCaptureSession.StateCallback mSessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            try {
                updatePreview(session);
            } catch (CameraAccessException e) {
                Log.e("fenglang", "updatePreview " + e.getMessage());
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.e("fenglang", "mSessionStateCallback onConfigureFailed");
        }
    };

    private void updatePreview(CameraCaptureSession session) throws CameraAccessException {
        // Passing no capture callback means frames are only delivered to the texture; the request
        // repeats until the session or device closes.
        session.setRepeatingRequest(mPreviewBuilder.build(), null, mHandler);
    }

    @Override
    public int[] getTextures() {
        // The render's texture ids, or null before createRender or after stop.
        if (mRender != null) {
            return mRender.getTexture();
        } else {
            return null;
        }
    }

    @Override
    public boolean init(Context context, int activeMODULE, int cameraID, int rotate, int cameraWidth, int cameraHeight) {
        // cameraWidth and cameraHeight are not used; the preview size comes from openCamera
        // instead.
        arModule.activeModule = activeMODULE;
        mSurfaceRotation = rotate;
        this.context = context;
        this.mCameraID = cameraID;
        sCameraID = "" + cameraID;
        return openCamera();
    }

    @Override
    public void updateBackgroundTexture() {
        if (mRender != null) {
            mRender.onDrawFrame();
        } else {
            Log.e("fenglang", "please init Camera first!!!");
        }
    }

    @Override
    public void releaseCamera() {

    }

    @Override
    public boolean startPreview() {
        try {
            // Opening is asynchronous, so true only means the request was accepted; open failures
            // arrive through onError or onDisconnected. Any exception here, including one from a
            // missing camera permission or from cameraManager being null because init never ran,
            // gives false.
            cameraManager.openCamera(sCameraID, mCameraDeviceStateCallback, mHandler);
        } catch (Exception e) {
            Log.e("fenglang", "OpenCamera error: " + e);
            return false;
        }

        return true;
    }

    public void stop() {
        // Clearing the render first means a device that finishes opening later closes itself in
        // onOpened. The handler thread keeps running after stop.
        if (mRender != null) {
            mRender.stop();
            mRender = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    @Override
    public void stopPreview() {

    }

    @Override
    public int getCameraId() {
        return 0;
    }

    @Override
    public int getCameraRotaion() {
        return 0;
    }

    @Override
    public void setTexture(int id) {
        // Read only by createRender, so it must be set before that call.
        this.mTextureID = id;
    }

    @Override
    public int getCameraPreviewWidth() {
        return mPreviewSize.getWidth();
    }

    public int getRotateCameraPreviewWidth() {
        return 0;
    }

    @Override
    public int getCameraPreviewHeight() {
        return mPreviewSize.getHeight();
    }

    public int getRotateCameraPreviewHeight() {
        return 0;
    }

    @Override
    public int getCameraPreviewFormat() {
        return 0;
    }

    @Override
    public int getScreenWidth() {
        return 0;
    }

    @Override
    public int getScreenHeight() {
        return 0;
    }

    @Override
    public boolean getSupportZoom() {
        return false;
    }

    @Override
    public int getMaxZoom() {
        return 0;
    }

    @Override
    public boolean setZoom(int newZoom) {
        return false;
    }

    @Override
    public boolean createRender() {
        // Needs mPreviewSize from init; the rotated sizes and screen sizes passed here are the
        // zeros returned by this class's getters.
        mRender = new com.telverex.arsdk.camera.Render(mCameraID, mTextureID, getCameraPreviewWidth(), getCameraPreviewHeight(),
                getRotateCameraPreviewWidth(), getRotateCameraPreviewHeight(), getScreenWidth(), getScreenHeight(),
                mSurfaceRotation);
        return true;
    }

    public Camera.Face[] getFaces() {
        return null;
    }

    @Override
    public int getSupportTextureWidth() {
        return 0;
    }

    @Override
    public int getSupportTextureHeight() {
        return 0;
    }

}
