/*
 * One paragraph for reading aloud, with its page, chapter, text and highlight cells.
 */
package com.syteria.kernel;

/**
 * 有声阅读段落信息结构
 */
public class QzParaReadingAloudInfo {
	public int        mParaIndex;
	public int        mPageIndex;
	public int        mChapterIndex;
	/**
	 * 阅读段落内容
	 */
	public String       mContent;
	public QzParaReadingAloudInfoCell[] mCells;	
}
