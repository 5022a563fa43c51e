/*
 * Records what a render covered: the row count, the start and end flow positions, and page-break
 * and document-boundary flags. It can be copied, compared by row count and both positions, and
 * asked whether a range lies within its span.
 */
package com.galvovex.cebxkit;

public class CxFlowRenderResult
{
   public int rowcount;
   public CxFlowPosition posstart;
   public CxFlowPosition posend;
   public boolean pagebreak;  
   public boolean docbegin;
   public boolean docend;  
   
   public CxFlowRenderResult()
   {
    	rowcount = 0;
    	posstart = new CxFlowPosition();
    	posend = new CxFlowPosition();
    	pagebreak = false;
    	docbegin = false;
    	docend = false;
   }
   
   public CxFlowRenderResult(CxFlowRenderResult rt) {
	   rowcount = rt.rowcount;
	   // Shares the position objects with rt rather than copying them, so changing one result's
	   // positions changes the other's.
	   posstart = rt.posstart;
	   posend = rt.posend;
	   pagebreak = rt.pagebreak;
	   docbegin = rt.docbegin;
	   docend = rt.docend;
   }
   
   public boolean isValid() {
	   return posstart != null && posend != null;
   }
   
   /** 将结果拷贝到rt, isVisibleOnly为true时复制位置对象 */
   public void getData(CxFlowRenderResult rt, boolean isVisibleOnly) {
	   rt.rowcount = rowcount;
	   if(isVisibleOnly) {
		   rt.posstart = new CxFlowPosition(posstart);
		   rt.posend = new CxFlowPosition(posend);
	   } else {
	   		rt.posstart = posstart;
	   		rt.posend = posend;
	   }
	   rt.pagebreak = pagebreak;
	   rt.docbegin = docbegin;
	   rt.docend = docend;
   }
   
   public boolean contains(CxFlowPosition pos_start, CxFlowPosition pos_send) {
	   // True when pos_start is at or after posstart and pos_send is at or before posend. For
	   // example, span (1,0)-(4,2) contains (2,3)-(3,0).
	   return CxFlowPosition.isEqualOrBefore(posstart, pos_start) &&
			   CxFlowPosition.isEqualOrBefore(pos_send, posend);
   }
   
   @Override
	public boolean equals(Object o) {
		if (o instanceof CxFlowRenderResult) {
			final CxFlowRenderResult rt = (CxFlowRenderResult)o;

			return rt.rowcount == rowcount
				&& posstart != null && posend != null
				&& rt.posstart != null && rt.posend != null
				&& posstart.equals(rt.posstart)
				&& posend.equals(rt.posend);
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes posstart.paraIndex. This agrees with equals, since equal results have equal start
		// positions.
		return posstart == null ? 0 : posstart.paraIndex;
	}

}
