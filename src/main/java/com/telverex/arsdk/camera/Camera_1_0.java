/*
 * Runs a preview on the legacy android.hardware.Camera API and feeds it to a GL render and to
 * registered frame consumers. init opens the camera, picks a preview size with width strictly
 * between 1200 and 1300 that matches the view, and derives a texture size cropped to the view's
 * aspect ratio. It also allocates callback buffers when DataRoute has consumers. createRender then
 * builds a Render from those sizes and the texture id from setTexture. startPreview binds the
 * render's SurfaceTexture, queues the buffers and starts the camera. Each frame callback sets a
 * rotation matrix, hands the buffer to every consumer and recycles the previous buffer.
 */
package com.telverex.arsdk.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.os.Environment;
import android.util.Log;

import com.telverex.arsdk.ir.IR;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Camera_1_0 implements ICamera
{

	private Context context = null;

	private android.hardware.Camera mCamera = null;
	private Render mRender = null;
	private SurfaceTexture mSurfaceTexture = null;
	private android.hardware.Camera.Size mPreviewSize = null;
	/**
	 * Cropped texture size computed in init; it stays 0x0 until init runs.
	 */
	private Size mSupportTextureSize = new Size(0, 0);

	/**
	 * Four callback buffers, allocated in init only when buffer consumers exist; startPreview
	 * queues all four.
	 */
	private byte[][] previewData = null;
	/**
	 * The buffer delivered in the last callback, held back from the camera until the next frame
	 * arrives so it is not refilled while it is the newest frame.
	 */
	private byte[] preData = null;
	/**
	 * False until the first frame, which has no earlier buffer to return.
	 */
	private boolean preDataInit = false;

	/**
	 * Lookup from image-format codes to their names, filled in the constructor.
	 */
	private Map<Integer, String> format = null;

	private int mTextureID = 0;
	private int ViewWidth = 0;
	private int ViewHight = 0;
	private int rotaion=-1;//相机角度
	private int mCameraID = -1;//相机ID，默认-1
	/**
	 * Starts as a 4x4 identity in 16 floats; the frame callback rewrites entries 0, 1, 4, 5 and
	 * 10.
	 */
	private float[] transMatrix = {1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F,
			0.0F, 1.0F};

	/**
	 * Read by setCameraDisplayOrientation and init but never assigned in this class, so both see
	 * 0.
	 */
	private int degrees = 0;//窗口角度
	private int mSurfaceRotation = 0;//窗口旋转角度

	@SuppressLint("UseSparseArrays")
	public Camera_1_0()
	{
		Log.e("fenglang", "Camera_1_0");
		format = new HashMap<Integer, String>();
		format.put(0x44363159, "DEPTH16");
		format.put(0x101, "DEPTH_POINT_CLOUD");
		format.put(0x29, "FLEX_RGB_888");
		format.put(0x2a, "FLEX_RGBA_8888");
		format.put(0x100, "JPEG");
		format.put(0x10, "NV16");
		format.put(0x11, "NV21");
		format.put(0x22, "PRIVATE");
		format.put(0x25, "RAW10");
		format.put(0x26, "RAW12");
		format.put(0x20, "RAW_SENSOR");
		format.put(0x4, "RGB_565");
		format.put(0x0, "UNKNOWN");
		format.put(0x23, "YUV_420_888");
		format.put(0x27, "YUV_422_888");
		format.put(0x28, "YUV_444_888");
		format.put(0x14, "YUY2");
		format.put(0x32315659, "YV12");
	}

	/**
	 * Sets the device display orientation from the sensor orientation and degrees, and stores the
	 * given surface rotation, not the computed value, as rotaion. Example with degrees 0: a front
	 * sensor at 270 gives 270, then (360-270)%360 = 90; a back sensor at 90 gives (90-0+360)%360 =
	 * 90.
	 */
	private void setCameraDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera, int rotaion)
	{
		int result = 0;
		android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);

		this.rotaion = rotaion;
		if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			result = (cameraInfo.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		}
		else
		{
			// back-facing
			result = (cameraInfo.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	@Override
	public boolean createRender()
	{
		Log.i("fenglang", "TextureID: " + mTextureID 
					+ " getScreenWidth: " + getScreenWidth() + " getScreenHeight: " + getScreenHeight() 
					+ " getCameraPreviewWidth: " + getCameraPreviewWidth() + " getCameraPreviewHeight: " + getCameraPreviewHeight()
				    + " getSupportTextureWidth: " + getSupportTextureWidth() + " getSupportTextureHeight: " + getSupportTextureHeight()
					);
		// Needs init first, since getCameraPreviewWidth dereferences mPreviewSize, and setTexture
		// first, since mTextureID is passed as it stands.
		mRender = new Render(mCameraID, mTextureID, getCameraPreviewWidth(), getCameraPreviewHeight(), getRotateCameraPreviewWidth(), getRotateCameraPreviewHeight(), getSupportTextureWidth(), getSupportTextureHeight(), mSurfaceRotation);
		return true;
	}

	@Override
	public int getCameraId()
	{
		return mCameraID;
	}

	@Override
	public int getCameraPreviewFormat()
	{
		// Throws if init has not opened the camera; unlike getMaxZoom there is no null check.
		return mCamera.getParameters().getPreviewFormat();
	}

	@Override
	public int getCameraPreviewHeight()
	{
		return mPreviewSize.height;
	}

	@Override
	public int getCameraPreviewWidth()
	{
		return mPreviewSize.width;
	}
	@Override
	public int getCameraRotaion(){
		return this.rotaion;
	}

	@Override
	public int getMaxZoom()
	{
		return mCamera != null ? mCamera.getParameters().getMaxZoom() : 0;
	}

	/**
	 * Preview height in view orientation. A landscape view (width > height) keeps the sensor
	 * height; a portrait or square view uses the sensor width instead. Example: a 1280x720 preview
	 * in a 1080x1920 view gives 1280.
	 */
	public int getRotateCameraPreviewHeight()
	{
		if(mPreviewSize == null){
			return 0;
		}
		return getScreenWidth() > getScreenHeight() ? mPreviewSize.height : mPreviewSize.width;
	}

	/**
	 * Counterpart of the height above: the same 1280x720 preview in a 1080x1920 view gives 720.
	 */
	public int getRotateCameraPreviewWidth()
	{
		if(mPreviewSize == null){
			return 0;
		}
		return getScreenWidth() > getScreenHeight() ? mPreviewSize.width : mPreviewSize.height;
	}

	@Override
	public int getScreenHeight()
	{
		return ViewHight;
	}

	@Override
	public int getScreenWidth()
	{
		return ViewWidth;
	}

	@Override
	public int getSupportTextureHeight()
	{
		return mSupportTextureSize.height;
	}

	@Override
	public int getSupportTextureWidth()
	{
		return mSupportTextureSize.width;
	}

	@Override
	public boolean getSupportZoom()
	{
		return mCamera != null ? mCamera.getParameters().isZoomSupported() : false;
	}

	@Override
	public int[] getTextures()
	{
		return mRender != null ? mRender.getTexture() : null;
	}

	/**
	 * Must run before createRender and startPreview; Camera.open throws a RuntimeException if the
	 * id cannot be opened.
	 */
	@Override
	public boolean init(Context context, int AcitveMode, int mCameraId, int surfaceRotaion, int ViewWidth, int ViewHight)
	{

		//load module
		arModule.activeModule = AcitveMode;

		this.context = context;
		this.mCameraID = mCameraId;
		this.mSurfaceRotation = surfaceRotaion;
		this.ViewWidth = ViewWidth;
		this.ViewHight = ViewHight;

		mCamera = android.hardware.Camera.open(mCameraID);
		// Casts the context to Activity, so a non-Activity context throws ClassCastException here.
		setCameraDisplayOrientation((Activity) this.context,mCameraID,mCamera,surfaceRotaion);
		android.hardware.Camera.Parameters parameters = mCamera.getParameters();

		List<android.hardware.Camera.Size> sizes = parameters.getSupportedPreviewSizes();//手机支持的预览尺寸
		List<android.hardware.Camera.Size> choicesize = new LinkedList<android.hardware.Camera.Size>();
		
		//choice preview size
		for (android.hardware.Camera.Size s : sizes)
		{
			// keep sizes whose width lies between 1200 and 1300
			if (s.width > 1200 && s.width < 1300)
			{
				choicesize.add(s);
			}

			// Assigned for every size, so after the loop this holds the last listed size, which is
			// the fallback when no candidate is chosen.
			mPreviewSize = s;
		}

		// One candidate is taken as it is, several are matched on aspect ratio, and none keeps the
		// last listed size.
		if (choicesize.size() == 1)
		{
			mPreviewSize = choicesize.get(0);// 选择符合要求的尺寸

		}
		else if (choicesize.size() > 1)
		{

			float data;
			// With degrees 0 the ratio is ViewHight/ViewWidth. For example, 1920/1080 for a
			// 1080x1920 view equals 1280f/720 exactly, so a 1280x720 candidate wins.
			if (degrees == 90 || degrees == 270)
			{
				data = (float) ViewWidth / ViewHight;
			}
			else
			{
				data = (float) ViewHight / ViewWidth;
			}

			for (android.hardware.Camera.Size s : choicesize)
			{
				//计算预览窗口和预览画面高宽比
				if (data == (float) s.width / s.height)
				{
					mPreviewSize = s;
					break;
				}
				// Exact float equality is required; when no candidate matches, the last candidate
				// stays selected.
				mPreviewSize = s;
			}

		}
		else if (choicesize.size() == 0)
		{
			Log.e("fenglang",
					"there is no prefer size, choosed size is " + mPreviewSize.width + "*" + mPreviewSize.height);
		}

		Log.e("fenglang", "preview size(final): " + getRotateCameraPreviewWidth() + "*" + getRotateCameraPreviewHeight());

		// Only stages the size; it takes effect at setParameters below.
		parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);

		//choice SupportTexture size
		if ((float) getScreenWidth() / getRotateCameraPreviewWidth() > (float) getScreenHeight() / getRotateCameraPreviewHeight())//计算预览窗口和SupportTexture窗口的宽度因子
		{
			// Taken when the view is relatively wider than the rotated preview: keep the full
			// preview width and shrink the height to the view's ratio. Otherwise keep the full
			// height and shrink the width.
			mSupportTextureSize.width = getRotateCameraPreviewWidth();
			//按照窗口比例计算Texture高度
			mSupportTextureSize.height = (int) (((float) getRotateCameraPreviewWidth() / getScreenWidth()) * getScreenHeight());
		}
		else
		{
			// Example: a rotated 720x1280 preview in a 1080x2340 view compares 1.5 with 1.83. So
			// height is 1280 and width is (1280/2340)*1080, truncated to 590.
			mSupportTextureSize.height = getRotateCameraPreviewHeight();
			//按照窗口比例计算Texture宽度
			mSupportTextureSize.width = (int) (((float) getRotateCameraPreviewHeight() / getScreenHeight()) * getScreenWidth());
		}
		Log.e("fenglang", "preview--SupportTexture size(final): " + mSupportTextureSize.width + "*" + mSupportTextureSize.height);

		mCamera.setParameters(parameters);


		if (!DataRoute.getBufferInterfaceList().isEmpty())//可用Buffer组
		{
			// 4 buffers, each sized width * height * 4 bytes
			int[] tempSize = new int[2];
			// Array.newInstance with dimensions {4, w*h*4} yields byte[4][w*h*4], sized from the
			// preview size read back after setParameters. For 1280x720 each buffer is 3,686,400
			// bytes.
			tempSize[0] = 4;
			android.hardware.Camera.Size s = mCamera.getParameters().getPreviewSize();
			tempSize[1] = s.width * s.height * 4;
			previewData = (byte[][]) Array.newInstance(byte.class, tempSize);
		}

		return true;
	}

	@Override
	public void releaseCamera()
	{
		if (mRender != null)
		{
			// The render is stopped before the camera is released.
			mRender.stop();
			mRender = null;
		}

		if (mCamera != null)
		{
			mCamera.release();
			mCamera = null;
			preData = null;
			previewData = null;

			// Frame data is reset only when a camera was open.
			IR.CleanFrameData();
		}
	}

	/**
	 * Writes one NV21 frame as a PNG in a dump folder on external storage. The frame is compressed
	 * to JPEG at quality 80, decoded to a Bitmap, then re-encoded as PNG, which ignores the
	 * quality argument. Any exception closes the file stream and returns false.
	 */
	public boolean saveToFile(byte[] data, android.hardware.Camera camera, String name)
	{
		File path = new File(Environment.getExternalStorageDirectory() + "/Alva/Dump/");
		if (!path.exists())
		{
			path.mkdirs();
		}
		String fileName = path + File.separator + name;
		// The frame is taken to have the camera's current preview size.
		android.hardware.Camera.Size s = camera.getParameters().getPreviewSize();

		OutputStream os = null;
		try
		{
			os = new FileOutputStream(fileName);
			YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, s.width, s.height, null);
			if (yuvImage != null)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Rect re = new Rect(0, 0, s.width, s.height);
				// 数据压缩为jpg
				yuvImage.compressToJpeg(re, 80, baos);
				byte[] byteArray = baos.toByteArray();
				// create a bitmap
				Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

				bmp.compress(Bitmap.CompressFormat.PNG, 90, os);
				baos.close();
				bmp.recycle();
				os.close();
				Log.i("----->", " memory picture saved");

			}
		}
		catch (Exception e)
		{
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException ignored)
				{
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public void setTexture(int texture)
	{
		mTextureID = texture;
	}

	@Override
	public boolean setZoom(int level)
	{
		boolean res = false;
		// Bounds come from getMaxZoom, which is 0 with no camera; then only level 0 passes, and
		// the null check below returns false.
		if (level < 0 || level > getMaxZoom())
		{
			return res;
		}

		if (mCamera != null)
		{
			android.hardware.Camera.Parameters params = mCamera.getParameters();
			params.setZoom(level);
			mCamera.setParameters(params);
			res = true;
		}
		return res;
	}

	@Override
	public boolean startPreview()
	{
		// Clears earlier frame data before new frames arrive.
		IR.CleanFrameData();
		// Needs createRender first, since mRender is dereferenced. A setPreviewTexture IOException
		// is logged and false is returned without starting the preview.
		mSurfaceTexture = mRender.getSurfaceTexture();//获取 mSurfaceTexture

		try
		{
			mCamera.setPreviewTexture(mSurfaceTexture);//用于绘制预览视图
		}
		catch (IOException e)
		{
			Log.e("fenglang", "preview" + e);
			return false;
		}

		if (!DataRoute.getBufferInterfaceList().isEmpty())//如果有可用Buffer，增加预览监听器
		{
			mCamera.setPreviewCallbackWithBuffer(new PreviewFrameInterface());
			// Queues the four buffers from init; previewData is only non-null if the same consumer
			// check was true during init.
			for (int i = 0; i < 4; i++)
			{
				mCamera.addCallbackBuffer(previewData[i]);//设置提前分配的缓存
			}
		}


		android.hardware.Camera.Parameters parameters = mCamera.getParameters();

		// Reapplies the size chosen in init, together with focus, white balance and exposure, in
		// one setParameters call.
		parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);

		// Continuous-video focus is set only if the device lists it; otherwise the current mode
		// stays.
		if(parameters.getSupportedFocusModes().contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			parameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}

		parameters.setWhiteBalance("auto");//白平衡
		parameters.setExposureCompensation(0);

		mCamera.setParameters(parameters);

		mCamera.startPreview();

		return true;
	}

	@Override
	public void stopPreview()
	{
		// Requires an open camera; after releaseCamera mCamera is null.
		mCamera.stopPreview();
	}

	@Override
	public void updateBackgroundTexture()
	{
		if (mRender != null)
		{
			mRender.onDrawFrame();
		}
		else
		{
			Log.e("fenglang", "please init Camera first!!!");
		}
	}

	/**
	 * Installed by startPreview when consumers exist; runs once for each buffer the camera fills.
	 */
	private class PreviewFrameInterface implements android.hardware.Camera.PreviewCallback//预览监听器
	{
		@Override
		public void onPreviewFrame(byte[] data, android.hardware.Camera camera)
		{
			Iterator<IUpdateFromBuffer> list = DataRoute.getBufferInterfaceList().iterator();//获取所有有关预览的buffer
			// Camera id 0 and every other id get different matrices. Other ids set entry 10 to -1,
			// and at 0, 90 and 270 they flip the sign of one of entries 0 or 4.
			if(mCameraID == 0)
			{
				// A rotation other than 0, 90, 180 or 270 leaves the previous frame's matrix, or
				// the identity on the first frame.
				switch (mSurfaceRotation)
				{
					case 0:
						transMatrix[0] = 0;
						transMatrix[1] = -1;
						transMatrix[4] = -1;
						transMatrix[5] = 0;
						transMatrix[10] = 1.0f;
						break;
					case 90:
						transMatrix[0] = 1;
						transMatrix[1] = 0;
						transMatrix[4] = 0;
						transMatrix[5] = -1;
						transMatrix[10] = 1.0f;
						break;
					case 180:
						transMatrix[0] = 0;
						transMatrix[1] = 1;
						transMatrix[4] = 1;
						transMatrix[5] = 0;
						transMatrix[10] = 1.0f;
						break;
					case 270:
						transMatrix[0] = -1;
						transMatrix[1] = 0;
						transMatrix[4] = 0;
						transMatrix[5] = 1;
						transMatrix[10] = 1.0f;
						break;
				}
			}
			else
			{
				switch (mSurfaceRotation)
				{
					case 0:
						transMatrix[0] = 0;
						transMatrix[1] = -1;
						transMatrix[4] = 1;
						transMatrix[5] = 0;
						transMatrix[10] = -1.0f;
						break;
					case 90:
						transMatrix[0] = -1;
						transMatrix[1] = 0;
						transMatrix[4] = 0;
						transMatrix[5] = -1;
						transMatrix[10] = -1.0f;
						break;
					case 180:
						transMatrix[0] = 0;
						transMatrix[1] = 1;
						transMatrix[4] = 1;
						transMatrix[5] = 0;
						transMatrix[10] = -1.0f;
						break;
					case 270:
						transMatrix[0] = 1;
						transMatrix[1] = 0;
						transMatrix[4] = 0;
						transMatrix[5] = 1;
						transMatrix[10] = -1.0f;
						break;
				}
			}

			while (list.hasNext()) //遍历
			{
				// Every consumer receives the same data array and the same transMatrix reference,
				// which the next frame rewrites.
				list.next().OnBufferAvaiable(data,transMatrix);
			}
			// The first frame's buffer is only held. From then on, each callback returns the
			// previous frame's buffer to the camera, so one of the four buffers stays out of the
			// camera's queue.
			if (!preDataInit)
			{
				preDataInit = true;
			}
			else
			{
				camera.addCallbackBuffer(preData);//设置提前分配的缓存
			}
			preData = data;
		}
	}
}
