/*
 * Declares a single no-argument close with no checked exceptions.
 */
package com.galvovex.cebx.internal.env;

public interface Closeable {

    public abstract void close();

}
