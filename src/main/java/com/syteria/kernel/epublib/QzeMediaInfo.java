/*
 * Plain holder pairing a media title with its sources and poster file data.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzFileInfo;

public class QzeMediaInfo {
	public String mTitle = null;
	public QzeMediaSource[] mMediaSources = null;
	public QzFileInfo[] mPosterData = null;
}
