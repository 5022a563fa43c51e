/*
 * A row count plus start and end positions, both starting at (0,0,0) rather than null.
 */
package com.syteria.kernel;

public class QzFlowRenderResult {
	public int mRowCount                 	   = 0;
	public QzFlowPosition mStartPos              = new QzFlowPosition();
	public QzFlowPosition mEndPos                = new QzFlowPosition();
}
