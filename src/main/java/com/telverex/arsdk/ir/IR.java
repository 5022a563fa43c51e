package com.telverex.arsdk.ir;

/**
 * Stand-in for the native image recognizer that camera frames are fed to (it can't be had): it
 * takes the frames and recognizes nothing.
 */
public class IR {

    /** Takes one camera frame with its device vector; 0 when taken. */
    public static int memory(byte[] data, float[] vector) {
        return data == null ? -1 : 0;
    }

    public static void CleanFrameData() {
    }
}
