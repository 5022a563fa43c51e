package com.galvovex.cebxkit;

/**
 * The transform matrix of a graphic, filled by the native code.
 */
public class CxMatrix {
}
