package com.syteria.kernel.epublib;

import com.syteria.kernel.QzBox;

/**
 * An object (image, gif, code block) the kernel found on a page: where it is and what it shows.
 */
public class QzeHitTestInfo {
	public QzBox mBoundingBox = null;
	public QzBox mClipBox = null;
	public String mSrcImagePath = null;
	public String mMainTitle = null;
	public String mSubTitle = null;
	/** How a gif shows: 3 marks a gif cell inside a gallery. */
	public int mGifModel = 0;
	/** The media sources of an audio or video object. */
	public QzeMediaInfo mMediaInfo = null;
}
