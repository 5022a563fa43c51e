/*
 * Static native helpers: a device id, a book id computed from a path, two text conversions,
 * certificate and font checks, and bitmap blurring by radius.
 */
package com.syteria.kernel;

import android.graphics.Bitmap;

public class QzUtils extends QzNative {

	public native static String getDeviceId();

	public native static String calcUniversalBookId(String pathname);
	
	public native static String chs2chtText(String source);
	
	public native static String cht2chsText(String source);

	public native static void testTimeCert(byte[][] cert);
	
	public native static void testTimeCheck(byte[][] fonts);
	
	public native static void blurBitmap(Bitmap bitmap,int radius);
	
}
