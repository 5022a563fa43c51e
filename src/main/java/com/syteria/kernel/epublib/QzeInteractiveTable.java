/*
 * Plain holder for a table's start and end flow positions, its width and a flex page.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzFlowPosition;

public class QzeInteractiveTable {
	public QzFlowPosition mStartPos = null;
	public QzFlowPosition mEndPos = null;
	public float mTableWidth = 0;
	public QzeFlexPage mFlexPage = null;
}
