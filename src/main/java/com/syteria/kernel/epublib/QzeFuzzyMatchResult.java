/*
 * Holds one fuzzy search match as start and end positions plus offsets.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzFlowPosition;

/**
 * 模糊查询的结果。
 *
 */
public class QzeFuzzyMatchResult {
	   public QzFlowPosition mStartPos;
	    public QzFlowPosition mEndPos;
	    public long mStartOffset;
	    public long mEndOffset;
	    
	    public QzeFuzzyMatchResult(){
	    	mStartPos = null;
	    	mEndPos = null;
	    	mStartOffset = 0;
	    	mEndOffset = 0;
	    }
	    
	    public boolean isEmpty(){
	    	// Equal offsets, for example 5 and 5, count as empty even when the positions differ;
	    	// equality of the positions is decided by QzFlowPosition.equals.
	    	return (mStartPos==null || mEndPos==null || mStartPos.equals(mEndPos) || mStartOffset==mEndOffset);
	    }

}
