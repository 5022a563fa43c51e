/*
 * Abstract frame with an anchor and a size that can render itself to a bitmap of given dimensions.
 */
package com.syteria.reader.domain.document;

import android.graphics.Bitmap;

public abstract class ComicFrame {
	public abstract PointAnchor getFrameAnchor();
	public abstract Bitmap renderFrameBitmap(int width, int height);
	public abstract int getWidth();
	public abstract int getHeight();
}
