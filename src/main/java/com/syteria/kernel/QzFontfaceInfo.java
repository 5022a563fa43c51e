/*
 * Pairs a font name with its font file path.
 */
package com.syteria.kernel;

public class QzFontfaceInfo {
	public String     mFontName;
	public String     mFilePath;
}
