/*
 * Root of a document's outline, holding a native handle from CEBXDocWrapper.GetOutline. Its
 * children are CEBXOutlineElemWrapper nodes, and a zero child handle yields null.
 */
package com.galvovex.cebxkit;

import java.io.Serializable;

public class CEBXOutlineWrapper implements Serializable
{

    private static final long serialVersionUID = -7734428780331961583L;
    private long mXEKOutline;
    public CEBXOutlineWrapper(long aXEKOutline)
    {
    	mXEKOutline = aXEKOutline;
    }
    
    public CEBXOutlineElemWrapper GetChildByIndex(int index)
    {
	 long handle = GetXEKChildByIndex(index);
	 return handle != 0 ? new CEBXOutlineElemWrapper(handle) : null;
    }

    private native long GetXEKChildByIndex(int index);
    public native int GetChildCount();
    
}
