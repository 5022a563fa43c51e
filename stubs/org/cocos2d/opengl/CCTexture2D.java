// Stand-in for the cocos2d engine's texture (not served; the engine is not rebuilt): keeps the
// image its loader gives it; the loader runs at once, as there is no GL thread.
package org.cocos2d.opengl;

import android.graphics.Bitmap;

public class CCTexture2D implements GLResourceHelper.Resource {
	private Bitmap image;

	public void setLoader(GLResourceHelper.GLResourceLoader loader) {
		GLResourceHelper.sharedHelper().register(this, loader);
		loader.load(this);
	}

	public void initWithImage(Bitmap image) {
		this.image = image;
	}

	public float getWidth() {
		return image == null ? 0 : image.getWidth();
	}

	public float getHeight() {
		return image == null ? 0 : image.getHeight();
	}
}
