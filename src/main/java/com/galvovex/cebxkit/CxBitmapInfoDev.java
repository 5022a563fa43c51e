/*
 * Describes a target bitmap for rendering: size, stride, DPI and pixel format, defaulting to
 * ARGB32 at 96 DPI.
 */
package com.galvovex.cebxkit;

public class CxBitmapInfoDev {
	public long biWidth = 0;
	public long biHeight = 0;
	public int biPixelFormat = DK_PIXELFORMAT_ARGB32;
	public long biStride = 0;			
	public int biDPI = 96;

	public static final int DK_PIXELFORMAT_UNKNOWN		= 0;
	public static final int DK_PIXELFORMAT_RGB32		= 1;
	public static final int DK_PIXELFORMAT_ARGB32		= 2;


}
