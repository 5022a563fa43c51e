/*
 * Keeps a list of features with the newest first and finds one by type. Every method synchronizes
 * on the set, so lookups and changes from different threads do not interleave.
 */
package com.syteria.core.app;

import java.util.Iterator;
import java.util.LinkedList;

class FeatureSet {
    private final LinkedList<Feature> mFeatureList = new LinkedList<Feature>();

    public FeatureSet () {}

    public final synchronized Feature queryFeature (Class<? extends Feature> type) {
        if (type != null) {
            for (Feature feature : mFeatureList) {
                // Subclasses and implementors also match, so the most recently registered match
                // wins.
                if (type.isAssignableFrom(feature.getClass())) {
                    return feature;
                }
            }
        }
        return null;
    }

    public final synchronized boolean registerFeature (Feature feature) {
        if (feature != null) {
            // Removing first lets the same instance be registered again and move to the front
            // instead of being rejected as a duplicate class.
            mFeatureList.remove(feature);
            // Only one feature per concrete class may be registered.
            Class<? extends Feature> type = feature.getClass();
            Iterator<Feature> it = mFeatureList.iterator();
            while (it.hasNext()) {
                if (it.next().getClass() == type) {
                    return false;
                }
            }
            mFeatureList.addFirst(feature);
            return true;
        }
        return false;
    }

    public final synchronized boolean unregisterFeature (Feature feature) {
        // Null counts as success; otherwise true only if the feature was present.
        return (feature == null)? true : mFeatureList.remove(feature);
    }

    public final synchronized void clear () {
        mFeatureList.clear();
    }
}
