// Stand-in for the PanoramaGL library's viewer activity (not served; the OpenGL renderer is not
// rebuilt): keeps the panorama and its settings, draws nothing, and runs the GL-ready hook once
// the activity is created, with no GL context.
package com.panoramagl;

import android.app.Activity;
import android.os.Bundle;

import javax.microedition.khronos.opengles.GL10;

public class PLView extends Activity {
	private PLIPanorama panorama;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		onGLContextCreated(null);
	}

	protected void onGLContextCreated(GL10 gl) {
	}

	public GL10 getCurrentGL() {
		return null;
	}

	public void setPanorama(PLIPanorama panorama) {
		this.panorama = panorama;
	}

	/** Turns the camera back to where it first looked. */
	public void reset() {
		if (panorama != null)
			panorama.getCurrentCamera().reset();
	}

	public void setBlocked(boolean blocked) {
	}

	public void startSensorialRotation() {
	}

	public void stopSensorialRotation() {
	}

	public void setScrollingEnabled(boolean enabled) {
	}

	public void setInertiaEnabled(boolean enabled) {
	}

	public void setInertiaInterval(float interval) {
	}

	public void setAccelerometerEnabled(boolean enabled) {
	}

	public void setAccelerometerInterval(float interval) {
	}

	public void setAccelerometerSensitivity(float sensitivity) {
	}

	public void setAccelerometerLeftRightEnabled(boolean enabled) {
	}

	public void setAccelerometerUpDownEnabled(boolean enabled) {
	}
}
