// Stand-in for the PanoramaGL library's image (not served): holds a bitmap.
package com.panoramagl;

import android.graphics.Bitmap;

public class PLImage {
	private final Bitmap bitmap;

	private PLImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static PLImage imageWithBitmap(Bitmap bitmap, boolean copy) {
		return new PLImage(copy && bitmap != null ? bitmap.copy(bitmap.getConfig(), false) : bitmap);
	}
}
