/*
 * Offers one static native extract call taking two path strings.
 */
package com.syteria.lib.archive;

public class QzarchLib extends QzarchNative {

    /**
     * Calling this initializes QzarchNative first, so the qzarch library is loaded before the
     * call.
     */
    public static native void extract(String apath, String dpath);
}
