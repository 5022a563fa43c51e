package com.galvovex.cebxkit;

/**
 * Wraps a native graphic reference handle set through SetXEKGraphicRef. Its unit type, action
 * operations, text codes, boundary and matrix are read through native calls. CEBXPageWrapper
 * creates these only for non-zero handles.
 */
public class CEBXGraphicRefWrapper
{
	/**
	 * Unit type codes run from 0 for none to 22 for a table; value 3 is the graphic reference kind
	 * itself.
	 */
	public static final int XEK_UNIT_TYPE_NONE 			= 0;
	public static final int XEK_UNIT_TYPE_TEMPLATEPAGE 	= 1;
	public static final int XEK_UNIT_TYPE_PAGEBLOCK 	= 2;

	public static final int XEK_UNIT_TYPE_GRAPHICREF 	= 3;
	public static final int XEK_UNIT_TYPE_PIECESTYLE 	= 4;
	public static final int XEK_UNIT_TYPE_FORM 			= 5;
	public static final int XEK_UNIT_TYPE_TIMELINE 		= 6;
	public static final int XEK_UNIT_TYPE_COLORSPACE	= 7;
	public static final int XEK_UNIT_TYPE_DRAWPARAM		= 8;
	public static final int XEK_UNIT_TYPE_EFC			= 9;
	public static final int XEK_UNIT_TYPE_FONT			= 10;
	public static final int XEK_UNIT_TYPE_SCRIPT		= 11;
	public static final int XEK_UNIT_TYPE_TEXT			= 12;
	public static final int XEK_UNIT_TYPE_PATH			= 13;
	public static final int XEK_UNIT_TYPE_IFC			= 14;
	public static final int XEK_UNIT_TYPE_IMAGE			= 15;
	public static final int XEK_UNIT_TYPE_AUDIO			= 16;
	public static final int XEK_UNIT_TYPE_VIDEO			= 17;
	public static final int XEK_UNIT_TYPE_CGUS			= 18;
	public static final int XEK_UNIT_TYPE_SHADING		= 19;
	public static final int XEK_UNIT_TYPE_PATTERN		= 20;
	public static final int XEK_UNIT_TYPE_CONTROL		= 21;
	public static final int XEK_UNIT_TYPE_TABLE			= 22;
	
	private long mXEKGraphicRef = 0;
	
	public CEBXGraphicRefWrapper()
	{
	}

	public void SetXEKGraphicRef(long aXEKGraphicRef) { mXEKGraphicRef = aXEKGraphicRef; }
	public long GetXEKGraphicRef() { return mXEKGraphicRef; }
	
	public native int 		GetUnitType();
	
	public native int 		GetActionOpCount();
	/**
	 * Wraps the native action-op handle at the given index. It returns null when the handle is 0,
	 * so callers never get a wrapper around an empty handle.
	 */
	public CEBXActionOpWrapper GetActionOp(int index)
	{
	    long handle = GetXEKActionOp(index);
	    CEBXActionOpWrapper actionOpWrapper = null;
	    if (handle != 0)
	    {
		actionOpWrapper = new CEBXActionOpWrapper();
		actionOpWrapper.SetXEKActionOp(handle);
	    }
	    return actionOpWrapper;
	}
	/**
	 * Public raw-handle form of GetActionOp, for callers that want the handle without a wrapper.
	 */
	public native long GetXEKActionOp(int index);
	
	public native int		GetTextCodeCount();
	public native boolean	GetTextCode(int index, CxTextCodeInfo aTextCodeInfo);
	
	public native void 		GetBoundary(CxRect aBoundRect);
	public native void 		GetMatrix(CxMatrix amatrixinfo);
}
