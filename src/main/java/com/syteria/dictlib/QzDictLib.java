/*
 * Declares two static native methods whose bodies live outside Java.
 */
package com.syteria.dictlib;

import com.syteria.kernel.QzNative;

public class QzDictLib extends QzNative {
	public static native void initDict(String mdictPath);
	public static native String[] translateInMultiDict(final String input);
}
