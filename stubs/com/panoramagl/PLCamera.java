// Stand-in for the PanoramaGL library's camera (not served): keeps its look direction within the
// given ranges; the stand-in renderer never turns it.
package com.panoramagl;

public class PLCamera {
	private float pitch, yaw, initialPitch, initialYaw;
	private float minPitch = -90, maxPitch = 90, minYaw = -180, maxYaw = 180;

	public void setPitchRange(float min, float max) {
		minPitch = min;
		maxPitch = max;
	}

	public void setYawRange(float min, float max) {
		minYaw = min;
		maxYaw = max;
	}

	public void setFovRange(float min, float max) {
	}

	public void setInitialLookAt(float pitch, float yaw) {
		initialPitch = Math.max(minPitch, Math.min(maxPitch, pitch));
		initialYaw = Math.max(minYaw, Math.min(maxYaw, yaw));
		reset();
	}

	void reset() {
		pitch = initialPitch;
		yaw = initialYaw;
	}

	public float getPitch() {
		return pitch;
	}

	public float getYaw() {
		return yaw;
	}
}
