package com.syteria.kernel.epublib;

import com.syteria.kernel.QzBox;
import com.syteria.kernel.QzFlowPosition;

/**
 * Plain holder for a block's bounding box, flow range, maximum width and a flex page.
 */
public class QzePreText {
	public QzBox mBoundingBox = null;
	public QzFlowPosition mStartPos = null;
	public QzFlowPosition mEndPos = null;
	public int mMaxWidth = 0;
	public QzeFlexPage mPrePage = null;
}
