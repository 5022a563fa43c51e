/*
 * Static front for the native tracker registry: adding, looking up, counting, removing and
 * clearing trackables, and reading and resetting found results, each forwarded to ARJni.
 */
package com.telverex.arsdk.ir;

import com.telverex.arsdk.ARJni;

public class TrackerManager {
	public static int addTrackable(String name,int type)
	{
		
		return ARJni.addTrackable(name,type);
	}
	
	public static long getTrackableByName(String name)
    {
        return ARJni.getTrackableByName(name);
    }
    /**
     * Returns a raw handle, the value the Trackable constructor takes to wrap.
     */
    public static long getTrackableByIndex(int index)
    {
        return ARJni.getTrackableByIndex(index);
    }
    public static int getTrackableNumber()
    {
        return ARJni.getTrackableNumber();
    }
    public static int removeTrackable(int index)
    {
        return ARJni.removeTrackable(index);
    }
    public static int cleanTrackable()
    {
        return ARJni.cleanTrackable();
    }
    /**
     * Both arrays go straight to the native call, so the caller sizes them; the int result is
     * returned unchanged.
     */
    public static int getFoundNumIndexs(int[] ret_IDs,int[] ret_Status)
    {
        return ARJni.IRGetFoundNumIndexs(ret_IDs,ret_Status);
    }

    public static int unitTrackerManager()
    {
        return ARJni.unitTrackerManager();
    }

    /**
     * Unlike the other methods, this one is not static, so calling it needs a TrackerManager
     * instance.
     */
    public int foundTracker()
    {
        return ARJni.foundTracker();
    }

    public static void resetTrackerResult()
    {
    	ARJni.resetTrackerResult();
    }
}
