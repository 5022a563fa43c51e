package com.telverex.arsdk;

import android.content.res.AssetManager;

import java.util.ArrayList;

/**
 * Stand-in for the native AR engine (image recognition and tracking, which can't be had): it keeps
 * the registry of trackables the app adds, by name and index, with their status, and never finds
 * a target in the camera frames, so no pose is ever reported. The machine code is not available.
 */
public class ARJni {
    private static final ArrayList<String> sNames = new ArrayList<String>();
    private static final ArrayList<Integer> sTypes = new ArrayList<Integer>();
    private static final ArrayList<Integer> sStatus = new ArrayList<Integer>();

    /** Handles are index + 1; 0 is no trackable. */
    private static int index(long trackable) {
        int i = (int) trackable - 1;
        return i >= 0 && i < sNames.size() ? i : -1;
    }

    public static synchronized void JniInit(AssetManager assetManager) {
    }

    public static synchronized void JniUnit() {
        cleanTrackable();
    }

    /** Fills nothing: the device's machine code comes from the native engine only. */
    public static int GetMachineCode(byte[] inputBuff) {
        return -1;
    }

    public static synchronized int addTrackable(String name, int type) {
        if (sNames.contains(name)) {
            return -1;
        }
        sNames.add(name);
        sTypes.add(type);
        sStatus.add(0);
        return sNames.size() - 1;
    }

    public static synchronized long getTrackableByName(String name) {
        return sNames.indexOf(name) + 1;
    }

    public static synchronized long getTrackableByIndex(int index) {
        return index >= 0 && index < sNames.size() ? index + 1 : 0;
    }

    public static synchronized int getTrackableNumber() {
        return sNames.size();
    }

    public static synchronized int removeTrackable(int index) {
        if (index < 0 || index >= sNames.size()) {
            return -1;
        }
        sNames.remove(index);
        sTypes.remove(index);
        sStatus.remove(index);
        return 0;
    }

    public static synchronized int cleanTrackable() {
        sNames.clear();
        sTypes.clear();
        sStatus.clear();
        return 0;
    }

    public static synchronized int getTrackableIndex(long trackable) {
        return index(trackable);
    }

    public static synchronized String getTrackableName(long trackable) {
        int i = index(trackable);
        return i < 0 ? null : sNames.get(i);
    }

    public static synchronized int getTrackableStatus(long trackable) {
        int i = index(trackable);
        return i < 0 ? -1 : sStatus.get(i);
    }

    public static synchronized int setTrackableStatus(long trackable, int status) {
        int i = index(trackable);
        if (i < 0) {
            return -1;
        }
        sStatus.set(i, status);
        return 0;
    }

    /** No target is ever found in the frames. */
    public static int isTrackerFound(long trackable) {
        return 0;
    }

    public static int foundTracker() {
        return 0;
    }

    public static int IRGetFoundNumIndexs(int[] ret_IDs, int[] ret_Status) {
        return 0;
    }

    public static void resetTrackerResult() {
    }

    public static int unitTrackerManager() {
        return cleanTrackable();
    }

    public static int getTrackerWidth(long trackable) {
        return 0;
    }

    public static int getTrackerHeight(long trackable) {
        return 0;
    }

    public static void getTrackerRTS(long trackable, float[] matrix) {
    }

    public static int getTrackVirtualMarkSize(long trackable, float[] position, float[] normal) {
        return 0;
    }
}
