/*
 * Plain holder for a link's type code, target, anchor and the flow range it covers.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzFlowPosition;

public class QzeLinkInfo {
	public int mLinkType = 0;
	public String mLinkTarget = null;
	public String mLinkAnchor = null;
	public QzFlowPosition mStartPos = null;
	public QzFlowPosition mEndPos = null;
}
