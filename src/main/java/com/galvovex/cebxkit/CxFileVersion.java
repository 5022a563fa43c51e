package com.galvovex.cebxkit;

/**
 * The version of a cebx file, filled by the native code.
 */
public class CxFileVersion {
}
