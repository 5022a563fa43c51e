/*
 * Carries the size, target bitmap and scale for rendering a single atom.
 */
package com.syteria.kernel;

import android.graphics.Bitmap;

public class QzAtomRenderOption {
	public int mWidth = 0;
	public int mHeight = 0;
	public Bitmap mBitmap = null;
	public float mScale = 1.0f;
}
