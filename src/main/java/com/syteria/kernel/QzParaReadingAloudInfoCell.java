/*
 * One highlight cell of a read-aloud paragraph: a character range plus its boxes.
 */
package com.syteria.kernel;

import android.graphics.Rect;

public class QzParaReadingAloudInfoCell{
	public int        mParaIndex;
	public int        mPageIndex;
	public int        iBegin;
	public int        iEnd;
	public QzBox[]      mBox;
	public Rect[] mBoxRect;
	
	/**
	 * 相等（区间相同且引用同一组矩形）
	 * @param obj
	 * @return
	 */
	 public boolean xiangdeng(QzParaReadingAloudInfoCell obj)
	  {
	        // The range is compared by value and the box arrays by reference, so two cells with
	        // equal-content copies differ. A null argument gives false.
	        return obj != null && obj.iBegin == iBegin && obj.iEnd == iEnd
	                && obj.mBox == mBox && obj.mBoxRect == mBoxRect;
	  }
}
