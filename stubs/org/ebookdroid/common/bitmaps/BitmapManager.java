// Stand-in for the PDF viewer library's bitmap pool (not served): nothing is pooled, so a
// released reference is simply let go.
package org.ebookdroid.common.bitmaps;

public class BitmapManager {
	public static void release(BitmapRef ref) {
		if (ref != null)
			ref.recycle();
	}
}
