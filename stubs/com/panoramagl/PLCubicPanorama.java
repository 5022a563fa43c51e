// Stand-in for the PanoramaGL library's cube panorama (not served): holds the six face textures and a camera.
package com.panoramagl;

import com.panoramagl.enumeration.PLCubeFaceOrientation;

import java.util.EnumMap;

import javax.microedition.khronos.opengles.GL10;

public class PLCubicPanorama implements PLIPanorama {
	private final EnumMap<PLCubeFaceOrientation, PLTexture> faces = new EnumMap<PLCubeFaceOrientation, PLTexture>(PLCubeFaceOrientation.class);
	private final PLCamera camera = new PLCamera();

	public void setTexture(GL10 gl, PLTexture texture, PLCubeFaceOrientation face) {
		faces.put(face, texture);
	}

	@Override
	public PLCamera getCurrentCamera() {
		return camera;
	}

	@Override
	public void removeAllElements(GL10 gl) {
		faces.clear();
	}
}
