/*
 * Wraps an activity so that feature queries and registrations can be made from any context. of()
 * walks down the ContextWrapper chain to the nearest ManagedContextBase and falls back to the
 * application context. queryFeature tries this context's own FeatureSet, then the wrapped base
 * context, then the application. Global registrations always go to the application.
 */
package com.syteria.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * A context that answers feature queries: its own features first, then the activity's, then the
 * application's (global) ones.
 */
public class ManagedContext extends ContextWrapper implements ManagedContextBase {
    private final FeatureSet mFeatureSet = new FeatureSet();

    public ManagedContext(Activity activity) {
        super(activity);
    }

    /** The managed context a view or controller context stands for. */
    public static ManagedContextBase of(Context context) {
        // Each step unwraps one ContextWrapper layer. A context that is not a wrapper ends the
        // walk.
        Context each = context;
        while (each != null) {
            if (each instanceof ManagedContextBase) {
                return (ManagedContextBase) each;
            }
            each = each instanceof ContextWrapper ? ((ContextWrapper) each).getBaseContext() : null;
        }
        // If nothing in the chain is managed, the application context is cast, which throws if it
        // is not a ManagedContextBase.
        return (ManagedContextBase) context.getApplicationContext();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T queryFeature(Class<T> featureClass) {
        // Unlike ManagedActivity, a non-Feature class returns null here without any fallback.
        if (featureClass == null || !Feature.class.isAssignableFrom(featureClass)) {
            return null;
        }
        T feature = (T) mFeatureSet.queryFeature((Class<? extends Feature>) featureClass);
        // The base context is the activity given to the constructor. For a ManagedActivity, that
        // query goes on to the app by itself.
        if (feature == null && getBaseContext() instanceof ManagedContextBase) {
            feature = ((ManagedContextBase) getBaseContext()).queryFeature(featureClass);
        }
        if (feature == null && getApplicationContext() instanceof ManagedContextBase) {
            feature = ((ManagedContextBase) getApplicationContext()).queryFeature(featureClass);
        }
        return feature;
    }

    @Override
    public boolean registerGlobalFeature(Feature feature) {
        // Throws ClassCastException if the application context is not a ManagedContextBase.
        return ((ManagedContextBase) getApplicationContext()).registerGlobalFeature(feature);
    }

    @Override
    public boolean unregisterGlobalFeature(Feature feature) {
        return ((ManagedContextBase) getApplicationContext()).unregisterGlobalFeature(feature);
    }

    @Override
    public boolean registerFeature(Feature feature) {
        return mFeatureSet.registerFeature(feature);
    }

    @Override
    public boolean unregisterFeature(Feature feature) {
        return mFeatureSet.unregisterFeature(feature);
    }
}
