// Stand-in for the PDF viewer library's document page (not served).
package org.ebookdroid.core.codec;

import android.graphics.RectF;

import org.ebookdroid.common.bitmaps.BitmapRef;

public interface CodecPage {
	int getWidth();

	int getHeight();

	/** Renders the part of the page within pageSliceBounds (0..1 fractions) to a width x height bitmap. */
	BitmapRef renderBitmap(Object viewState, int width, int height, RectF pageSliceBounds);
}
