package com.syteria.kernel.epublib;

import com.syteria.kernel.QzBox;

/**
 * What QzeBook.parseContent lays one chapter out with.
 */
public class QzeParserOption {
	public QzBox mPageBox = null;
	public QzBox mPaddingBox = null;
	public int mPageTableMode = 0;
	public long mChapterIndex = 0;
	public int mStuffings = 0;
}
