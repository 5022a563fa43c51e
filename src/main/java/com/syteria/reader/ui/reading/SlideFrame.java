/*
 * A frame reporting its own size and rendering a bitmap at requested dimensions.
 */
package com.syteria.reader.ui.reading;

import android.graphics.Bitmap;

public abstract class SlideFrame {
	
	public abstract int getWidth();
	
	public abstract int getHeight();
	
	public abstract Bitmap renderFrameBitmap(int w, int h);
}
