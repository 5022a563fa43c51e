// Stand-in for the PanoramaGL library's panorama contract (not served).
package com.panoramagl;

import javax.microedition.khronos.opengles.GL10;

public interface PLIPanorama {
	PLCamera getCurrentCamera();

	void removeAllElements(GL10 gl);
}
