package com.galvovex.cebxkit;

/**
 * One node of a document outline, wrapping a native element handle. Children are reached by index
 * and come back as new node wrappers.
 */
public class CEBXOutlineElemWrapper
{
    private long mXEKOutlineElem;
    
    public CEBXOutlineElemWrapper(long aXEKOutlineElem)
    {
        mXEKOutlineElem = aXEKOutlineElem;
    }
    
    public long GetXEKHandle()
    {
        return mXEKOutlineElem;
    }
    
    public CEBXOutlineElemWrapper GetChildByIndex(int index)
    {
        // A zero child handle yields null, so a missing child is reported as null rather than as a
        // node.
        long handle = GetXEKChildByIndex(index);
        return handle != 0 ? new CEBXOutlineElemWrapper(handle) : null;
    }
    
    private native long GetXEKChildByIndex(int index);
    public native int 		GetChildCount();
    public native boolean 	GetGotoDest(CxGotoDest dest);
    public native String 	GetTitle();
    public native boolean	GetExpand();
    public native byte 		GetTextStyle();
    public native int 		GetTextColor();
}
