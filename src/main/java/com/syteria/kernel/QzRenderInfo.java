/*
 * Page number, page rectangle, scale and target bitmap for one page render. mPageNum starts at -1.
 */
package com.syteria.kernel;

import android.graphics.Bitmap;

public class QzRenderInfo {
	public long mPageNum            = -1;
	public QzBox  mPageRect           = new QzBox();
	public float mScale              = 1.0f;
	public Bitmap mBitmap             = null;
}
