package com.telverex.arsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.telverex.arsdk.camera.Camera;
import com.telverex.arsdk.camera.DataRoute;
import com.telverex.arsdk.camera.IUpdateFromBuffer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The AR SDK's camera as the program that loads the plug-in drives it through
 * OutCameraInterface, over the host's camera: frames go to the image recognizer's route.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArSdkJobsTest {

	/** The back camera, turned 90 degrees, with a route that keeps the transform of each frame in seen. */
	private static Camera backCameraSeenBy(final List<float[]> seen) {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		DataRoute.AddBufferRouteInterface(new IUpdateFromBuffer() {
			@Override
			public void OnBufferAvaiable(byte[] data, float[] vector) {
				seen.add(vector.clone());
			}
		});
		Camera camera = new Camera();
		camera.jniInit(Robolectric.buildActivity(Activity.class).setup().get());
		return camera;
	}

	@Test
	public void previewFramesReachTheRecognizerRouteWithTheViewTransform() {
		final List<float[]> seen = new ArrayList<float[]>();
		Camera camera = backCameraSeenBy(seen);
		// recognition mode: the recognizer's route joins the routes
		assertTrue(camera.init(0, 0, 0, 1280, 720));
		assertEquals(2, DataRoute.getBufferInterfaceList().size());
		// no preview size about 1280 wide: the last one the camera offers, the texture cut to the view's shape
		assertEquals(640, camera.getCameraPreviewWidth());
		assertEquals(640, camera.getSupportTextureWidth());
		assertEquals(360, camera.getSupportTextureHeight());
		camera.setTexture(7);
		assertTrue(camera.createRender());
		assertTrue(camera.startPreview());

		android.hardware.Camera device = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "iCamera"), "mCamera");
		List<byte[]> buffers = shadowOf(device).getAddedCallbackBuffers();
		assertEquals(4, buffers.size());
		byte[] first = buffers.get(0);
		shadowOf(device).invokePreviewCallback(first);
		shadowOf(device).invokePreviewCallback(buffers.get(1));
		assertEquals(2, seen.size());
		assertArrayEquals(new float[] { 0, -1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 }, seen.get(1), 0);
		// each buffer goes back to the camera one frame late
		assertSame(first, buffers.get(buffers.size() - 1));

		camera.releaseCamera();
		assertTrue(DataRoute.getBufferInterfaceList().isEmpty());
	}

	@Test
	public void upsideDownViewGivesTheRecognizerTheTurnedTransform() {
		final List<float[]> seen = new ArrayList<float[]>();
		Camera camera = backCameraSeenBy(seen);
		// the view turned by 180 degrees
		assertTrue(camera.init(0, 0, 180, 1280, 720));
		camera.setTexture(7);
		assertTrue(camera.createRender());
		assertTrue(camera.startPreview());

		android.hardware.Camera device = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "iCamera"), "mCamera");
		shadowOf(device).invokePreviewCallback(shadowOf(device).getAddedCallbackBuffers().get(0));
		assertEquals(1, seen.size());
		// the 0-degree transform turned by 180 degrees
		assertArrayEquals(new float[] { 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 }, seen.get(0), 0);

		camera.releaseCamera();
	}
}
