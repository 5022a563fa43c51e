/*
 * Loads the qzarch native library once, on first class initialization.
 */
package com.syteria.lib.archive;

abstract class QzarchNative {

    static {
        System.loadLibrary("qzarch");
    }
}
