// Stand-in for the cocos2d engine's director (not served; the engine is not rebuilt): knows the
// view it is attached to and the scene it was given, and runs no frames.
package org.cocos2d.nodes;

import android.opengl.GLSurfaceView;

import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGSize;

import javax.microedition.khronos.opengles.GL10;

public class CCDirector {
	/** The engine's GL context; the stand-in never has one. */
	public static GL10 gl;
	private static final CCDirector shared = new CCDirector();
	private GLSurfaceView view;
	private CCScene scene;

	public static CCDirector sharedDirector() {
		return shared;
	}

	public void attachInView(GLSurfaceView view) {
		this.view = view;
	}

	public void attachInView(GLSurfaceView view, float scale) {
		this.view = view;
	}

	public void setAnimationInterval(double interval) {
	}

	/** The attached view's size, or the screen's before the view is laid out. */
	public CGSize winSize() {
		if (view != null && view.getWidth() > 0)
			return CGSize.make(view.getWidth(), view.getHeight());
		android.util.DisplayMetrics dm = android.content.res.Resources.getSystem().getDisplayMetrics();
		return CGSize.make(dm.widthPixels, dm.heightPixels);
	}

	public void runWithScene(CCScene scene) {
		this.scene = scene;
	}

	public void end() {
		scene = null;
		view = null;
	}

	public void purgeCachedData() {
		CCTextureCache.sharedTextureCache().removeAllTextures();
	}
}
