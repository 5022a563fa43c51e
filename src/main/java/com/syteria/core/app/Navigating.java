/*
 * Declares navigation by string id, with an optional key, finish flag and completion callback,
 * plus shorter smooth variants.
 */
package com.syteria.core.app;

public interface Navigating {

    // ================================================================
    //                            Operations
    // ================================================================


    boolean navigate(String id, Object key, boolean finish, Runnable callback);


    boolean navigateSmoothly(String id);

    boolean navigateSmoothly(String id, Runnable callback);
}
