// Stand-in for the PDF viewer library's bitmap reference (not served): holds a rendered page
// bitmap until the reference is let go; letting go leaves the bitmap to whoever took it.
package org.ebookdroid.common.bitmaps;

import android.graphics.Bitmap;

public class BitmapRef {
	private Bitmap bitmap;

	public BitmapRef(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void recycle() {
		bitmap = null;
	}
}
