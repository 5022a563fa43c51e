/*
 * An empty abstract base shared by the classes here that declare native methods.
 */
package com.syteria.kernel;

public abstract class QzNative {
}
