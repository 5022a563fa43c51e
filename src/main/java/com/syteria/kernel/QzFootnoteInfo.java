/*
 * Footnote content as a page handle, a page object and its flow range.
 */
package com.syteria.kernel;

import com.syteria.kernel.epublib.QzePage;

public class QzFootnoteInfo {

	public long mPageHandle;
	public QzePage mPage;
	public QzFlowPosition mStartPos;
	public QzFlowPosition mEndPos;

}
