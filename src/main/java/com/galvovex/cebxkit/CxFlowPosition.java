/*
 * Position in reflowed content, given as a paragraph index and an element index within that
 * paragraph. (0,0) marks the document start and (-1,-1) its end. isBefore and isEqualOrBefore
 * order positions by paragraph, then by element, and treat a target with both indices negative as
 * lying past everything.
 */
package com.galvovex.cebxkit;

import java.io.Serializable;

public class CxFlowPosition implements Serializable{
	private static final long serialVersionUID = -1736384637000061227L;
	
	public int paraIndex;  
    public int elemIndex;  
   
    public CxFlowPosition()
    {
    	paraIndex = 0;
    	elemIndex = 0;
    }
    
    public CxFlowPosition(int para, int elem) {
    	this.paraIndex = para;
    	this.elemIndex = elem;
    }
    
    public CxFlowPosition(CxFlowPosition pos) {
    	// Copies both indices, so the new object shares no state with pos.
    	this(pos.paraIndex, pos.elemIndex);
    }
    
    public boolean isValid() {
    	return true;
    }

    public boolean isDocBegin()
    {
       return paraIndex == 0 && elemIndex == 0;
    }
    
    public boolean isDocEnd()
    {
       return paraIndex == -1 && elemIndex == -1;
    }
    
    public void copyTo(CxFlowPosition dest) {
    	dest.paraIndex = this.paraIndex;
    	dest.elemIndex = this.elemIndex;
    }
    
    @Override
	public String toString() {
		return "para : " + Integer.toString(paraIndex) + " elem : " + Integer.toString(elemIndex);
	}
    
    @Override
	public boolean equals(Object o) {
		if (o instanceof CxFlowPosition) {
			final CxFlowPosition pos = (CxFlowPosition)o;
			return pos.paraIndex == this.paraIndex && pos.elemIndex == this.elemIndex;
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		// Uses only paraIndex. This stays consistent with equals, because equal positions have
		// equal paraIndex.
		return paraIndex;
	}
    
	public static boolean isBefore(final CxFlowPosition aThis, final CxFlowPosition that) {
		// For example, (2,5) is before (3,0) and before (2,7) but not before (2,5), and any
		// position is before (-1,-1).
		return (that.paraIndex < 0 && that.elemIndex < 0) //负值位置视为无穷大
				|| aThis.paraIndex < that.paraIndex
				|| (aThis.paraIndex == that.paraIndex && aThis.elemIndex < that.elemIndex);
	}

	public static boolean isEqualOrBefore(final CxFlowPosition aThis, final CxFlowPosition that) {
		return (that.paraIndex < 0 && that.elemIndex < 0)  //表示该位置点不合法, 或者为无穷大
				|| CxFlowPosition.isBefore(aThis, that)
				|| aThis.equals(that);
	}

}
