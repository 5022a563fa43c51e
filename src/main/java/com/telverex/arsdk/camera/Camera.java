/*
 * Adapts OutCameraInterface onto an ICamera delegate, logging each call with a numbered tag and
 * otherwise forwarding it. jniInit stores the Activity and hands its assets to the native layer.
 * init then passes that stored Activity as context, registers a buffer consumer for some modes,
 * and delegates camera setup. The delegate's needs imply this order: jniInit, init, setTexture,
 * createRender, startPreview, repeated updatePreview, then stopPreview, releaseCamera and jniUnit.
 */
package com.telverex.arsdk.camera;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.telverex.arsdk.ARJni;
import com.telverex.arsdk.Interface.OutCameraInterface;
import com.telverex.arsdk.ir.IRConfig;
import com.telverex.arsdk.ir.IRUpdateRoute_Buffer;

public class Camera implements OutCameraInterface
{
	/**
	 * Static, so it is shared by all instances; each jniInit overwrites it with the latest
	 * Activity's asset manager before native code receives it.
	 */
	static AssetManager assetManager;

	Activity mCtx = null;
	ICamera iCamera = null;

	public Camera()
	{
		// Both branches pick Camera_1_0, so the delegate is the same on every SDK level.
		if (Build.VERSION.SDK_INT >= 21)
		{
			Log.e("fenglang", "camera 2.0");
			iCamera = new Camera_1_0();
		}
		else
		{
			iCamera = new Camera_1_0();
		}
	}

	@Override
	public boolean createRender()
	{
		Log.e("fenglang", "Camera 3");
		if (iCamera.createRender())
			return true;
		return false;
	}

	@Override
	public int getCameraPreviewFormat()
	{
		Log.e("fenglang", "Camera 10");
		return iCamera.getCameraPreviewFormat();
	}

	@Override
	public int getCameraPreviewHeight()
	{
		Log.e("fenglang", "Camera 11:" + iCamera.getCameraPreviewHeight());
		return iCamera.getCameraPreviewHeight();
	}

	@Override
	public int getCameraPreviewWidth()
	{
		Log.e("fenglang", "Camera 12:" + iCamera.getCameraPreviewWidth());
		return iCamera.getCameraPreviewWidth();
	}

	@Override
	public int getCameraRotaion()
	{
		Log.e("fenglang", "Camera 15:" + iCamera.getCameraRotaion());
		return iCamera.getCameraRotaion();
	}

	@Override
	public int getMaxZoom()
	{
		Log.e("fenglang", "Camera 21");
		return iCamera.getMaxZoom();
	}

	@Override
	public int getScreenHeight()
	{
		Log.e("fenglang", "Camera 9: " + iCamera.getScreenHeight());
		return iCamera.getScreenHeight();
	}

	@Override
	public int getScreenWidth()
	{
		Log.e("fenglang", "Camera 8: " + iCamera.getScreenWidth());
		return iCamera.getScreenWidth();
	}

	@Override
	public int getSupportTextureHeight()
	{
		Log.e("fenglang", "Camera 14:" + iCamera.getSupportTextureHeight());
		return iCamera.getSupportTextureHeight();
	}

	@Override
	public int getSupportTextureWidth()
	{
		Log.e("fenglang", "Camera 13:" + iCamera.getSupportTextureWidth());
		return iCamera.getSupportTextureWidth();
	}

	@Override
	public boolean getSupportZoom()
	{
		Log.e("fenglang", "Camera 22");
		return iCamera.getSupportZoom();
	}

	@Override
	public int[] getTextures()
	{
		// The logging reads elements 0 and 1 before returning, so this must run after
		// createRender; without a render the delegate yields null and this throws.
		Log.e("fenglang", "Camera 7: " + iCamera.getTextures()[0]);
		Log.e("fenglang", "Camera 7: " + iCamera.getTextures()[1]);
		return iCamera.getTextures();
	}

	@Override
	public boolean init(int AcitiveMode,int mCameraId, int surfaceRotaion, int ViewWidth, int ViewHight)
	{
		Log.e("fenglang", "Camera 2: " + AcitiveMode + ", " + mCameraId + ", " + surfaceRotaion + ", " + ViewWidth + ", " + ViewHight);


		// Modes 0 and 5 register the IR buffer consumer and config before the delegate's init,
		// because that init allocates preview buffers only when a buffer consumer is registered;
		// other modes register nothing here.
		if (AcitiveMode == 0) {
			DataRoute.AddBufferRouteInterface(new IRUpdateRoute_Buffer());
			DataSize.AddConfig(new IRConfig());
		}

		if (AcitiveMode == 5) {
			DataRoute.AddBufferRouteInterface(new IRUpdateRoute_Buffer());
			DataSize.AddConfig(new IRConfig());
		}

		// mCtx is whatever jniInit stored, and it stays null if jniInit has not been called.
		if (iCamera.init(mCtx,AcitiveMode, mCameraId, surfaceRotaion, ViewWidth, ViewHight))
			return true;
		return false;
	}

	@Override
	public final void jniInit(Object activity)
	{
		Log.e("fenglang", "Camera 1");
		mCtx = ((Activity)activity);
		assetManager = mCtx.getAssets();
		ARJni.JniInit(assetManager);
	}

	@Override
	public final void jniUnit()
	{
		Log.e("fenglang", "Camera 19");
		ARJni.JniUnit();
	}

	@Override
	public void releaseCamera()
	{
		Log.e("fenglang", "Camera 18");
		// DataRoute is cleared before the delegate releases the camera; a later init re-registers
		// the consumer for modes 0 and 5.
		DataRoute.clear();
		iCamera.releaseCamera();
	}

	@Override
	public void setTexture(int texture)
	{
		Log.e("fenglang", "Camera 6: " + texture);
		iCamera.setTexture(texture);
	}

	@Override
	public boolean setZoom(int level)
	{
		Log.e("fenglang", "Camera 20");
		if (iCamera.setZoom(level))
			return true;
		return false;
	}

	@Override
	public boolean startPreview()
	{
		Log.e("fenglang", "Camera 4");
		if (iCamera.startPreview())
			return true;
		return false;
	}

	@Override
	public void stopPreview()
	{
		Log.e("fenglang", "Camera 17");
		iCamera.stopPreview();
	}

	@Override
	public void updatePreview()
	{
		Log.e("fenglang", "Camera 5");

		// Draws the current frame through the delegate's render; the delegate only logs an error
		// if createRender has not run.
		iCamera.updateBackgroundTexture();
		Log.e("fenglang", "Camera 5 out");
	}

}
