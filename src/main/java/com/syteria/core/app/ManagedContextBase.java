/*
 * Declares feature lookup by class plus global and local registration; ManagedApp implements every
 * method by delegating to one feature set.
 */
package com.syteria.core.app;

public interface ManagedContextBase {

    // ================================================================
    //                            Feature
    // ================================================================


    <T> T queryFeature(Class<T> featureClass);

    boolean registerGlobalFeature(Feature feature);

    boolean unregisterGlobalFeature(Feature feature);

    boolean registerFeature(Feature feature);

    boolean unregisterFeature(Feature feature);
}
