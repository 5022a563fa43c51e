/*
 * Read access to a picture on a page: its active state, image content, bitmaps, source region and
 * size.
 */
package com.syteria.reader.domain.document;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface Picture {

	boolean isActive();

	ImageContent getImageContent();
	
	Bitmap getPictureBitmap();

	Rect getSourceRegion();

	int getWidth();

	int getHeight();

	Bitmap getPictureBitmapByIndex();
}
