package com.syteria.kernel;

/**
 * A colour split into its ARGB channels (0..255 each), as the kernel takes it.
 */
public class QzArgbColor {
	public int mAlpha = 0xFF;
	public int mRed = 0;
	public int mGreen = 0;
	public int mBlue = 0;

	public QzArgbColor() {
	}

	public QzArgbColor(int argb) {
		mAlpha = (argb >>> 24) & 0xFF;
		mRed = (argb >> 16) & 0xFF;
		mGreen = (argb >> 8) & 0xFF;
		mBlue = argb & 0xFF;
	}
}
