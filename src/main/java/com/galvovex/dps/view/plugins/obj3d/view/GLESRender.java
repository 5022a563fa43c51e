/*
 * Renders one named model through Graph3dLib on the GL thread, forwarding gestures and animations
 * to it under that name. The first drawn frame is captured and reported to the owning GLESView,
 * which hides the thumbnail. Later captures are requested by a flag set from another thread, taken
 * in onDrawFrame, and collected by polling getScreenBitmap.
 */
package com.galvovex.dps.view.plugins.obj3d.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.galvovex.graph3d.Graph3dLib;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLESRender implements GLSurfaceView.Renderer {
	/**
	 * bitmap and bgrabe are volatile because the GL thread writes them while the caller of
	 * getScreenBitmap reads them.
	 */
	private volatile Bitmap bitmap = null;
	private Graph3dLib graph3dLib;
	private boolean isFrist = true;
	private volatile int bgrabe = 0;
	int mViewWidth;
	int mViewHeight;
	private String mName;
	private GLESView parent;
	String mScreenPicName;

	public GLESRender(Context ctx) {
	}

	/**
	 * Registers the plugin name with a new library instance; destroy removes it again.
	 */
	public GLESRender(Context context, GLESView glesView, String mName) {
		this.mName = mName;
		this.parent = glesView;
		graph3dLib = new Graph3dLib();
		graph3dLib.addplugin(this.mName);
	}

	/**
	 * Sets up alpha blending, then asks the view to load the model or shapes while on the GL
	 * thread.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT); // 清楚屏幕和深度缓存

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_LINE_SMOOTH);

		gl.glTranslatef(0.0f, 0.0f, -4.0f); // 移入屏幕4个单位

		parent.create(graph3dLib);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		graph3dLib.frame(this.mName);
		// A pending capture is taken after the frame is drawn, and clearing the flag afterwards
		// releases the thread waiting in getScreenBitmap.
		if (bgrabe == 1) {
			bitmap = screen_shot(gl);
			bgrabe = 0;
		}
		if (isFrist) {
			bitmap = screen_shot(gl);
			parent.dismiss();
			isFrist = false;
		}

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The size is kept for screen_shot; GLSurfaceView calls this before the first onDrawFrame.
		graph3dLib.onsize(this.mName, width, height);
		mViewWidth = width;
		mViewHeight = height;
	}

	public void rotation(float x, float y) {
		graph3dLib.rotation(this.mName, x, y);
	}

	public void click(float x, float y) {
		graph3dLib.click(this.mName, x, y);
	}

	public void clickup(float x, float y) {
		graph3dLib.clickup(this.mName, x, y);
	}

	public void playanimation(String animationname) {

		graph3dLib.playanimation(this.mName, animationname);
	}

	public void translate(float x, float y) {
		graph3dLib.translate(this.mName, x, y);
	}

	public void zoom(float scale) {
		graph3dLib.zoom(this.mName, scale);
	}

	public void destroy() {
		this.graph3dLib.removeplugin(this.mName);
	}

	public void grab_srceen() {
		bgrabe = 1;
		Log.i("srceen", "0");

	}

	public Bitmap screen_shot(GL10 glt) {
		int bitmapBuffer[] = new int[mViewWidth * mViewHeight];
		int bitmapSource[] = new int[mViewWidth * mViewHeight];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		intBuffer.position(0);

		glt.glReadPixels(0, 0, mViewWidth, mViewHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
		int offset1, offset2;
		int texturePixel, blue, red, pixel;
		// glReadPixels returns rows bottom-up, so row i is written to row height-1-i; with height
		// 4, row 0 lands in row 3.
		for (int i = 0; i < mViewHeight; i++) {
			offset1 = i * mViewWidth;
			offset2 = (mViewHeight - i - 1) * mViewWidth;
			for (int j = 0; j < mViewWidth; j++) {
				texturePixel = bitmapBuffer[offset1 + j];
				// Read as an int on a little-endian device, the RGBA bytes give 0xAABBGGRR;
				// swapping the low and third bytes yields ARGB, so 0xFF0000FF becomes 0xFFFF0000,
				// opaque red.
				blue = (texturePixel >> 16) & 0xff;
				red = (texturePixel << 16) & 0x00ff0000;
				pixel = (texturePixel & 0xff00ff00) | red | blue;
				bitmapSource[offset2 + j] = pixel;
			}
		}
		return Bitmap.createBitmap(bitmapSource, mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
	}

	public Bitmap getScreenBitmap() {
		// Polls every 100 ms until onDrawFrame clears the request flag, then returns the latest
		// capture.
		while (bgrabe == 1) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

}
