/*
 * Wraps a native trackable handle. Every method passes the stored handle to the matching ARJni
 * call and returns its result, and the void methods return data only through the arrays they pass
 * on.
 */
package com.telverex.arsdk.ir;

import com.telverex.arsdk.ARJni;

/**
 * Trackable Object
 */

public class Trackable {
    /**
     * Set once in the constructor and not changed by any method here.
     */
    long trackable = 0;
    public Trackable(long objAdress) {
        trackable = objAdress;
    }

    public int getTrackVirtualMarkSize(float[] position, float[] normal) {
        return ARJni.getTrackVirtualMarkSize(trackable, position, normal);
    }

    public int getTrackableIndex() {
        return ARJni.getTrackableIndex(trackable);
    }

    public String getTrackableName() {
        return ARJni.getTrackableName(trackable);
    }

    public int getTrackableStatus() {
        return ARJni.getTrackableStatus(trackable);
    }

    public int getTrackerHeight() {
        return ARJni.getTrackerHeight(trackable);
    }

    /**
     * Uses the same native getTrackerRTS call as getTrackerRTS below, so both fill their array the
     * same way.
     */
    public void getTrackerPoseMatrix(float[] matrix) {
        ARJni.getTrackerRTS(trackable, matrix);
    }

    public void getTrackerRTS(float[] RS) {
        ARJni.getTrackerRTS(trackable, RS);

    }

    public int getTrackerWidth() {
        return ARJni.getTrackerWidth(trackable);
    }

    public int isTrackerFound() {
        return ARJni.isTrackerFound(trackable);
    }

    public int setTrackableStatus(int status) {
        return ARJni.setTrackableStatus(trackable, status);
    }

}
