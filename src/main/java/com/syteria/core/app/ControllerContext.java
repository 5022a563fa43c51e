/*
 * Resolves features for a controller by falling back through a chain of contexts. It asks its own
 * lookup first, then the context of the controller's parent, then the context it was created from,
 * then the application. The base context is always an Activity, taken directly or from the
 * creating controller context.
 */
package com.syteria.core.app;

import android.app.Activity;

import java.lang.ref.WeakReference;

final class ControllerContext extends ManagedContext {
    private final Controller mOwner;
    private final WeakReference<ManagedContextBase> mMumContextRef;

    protected ControllerContext (ManagedContextBase mumContext, Controller owner) {
        // The mum context must be an Activity or another ControllerContext, or the cast throws; in
        // the latter case its base context is reused, so nested controller contexts share one
        // Activity.
        super((Activity) ((mumContext instanceof Activity) ? mumContext : ((ControllerContext) mumContext).getBaseContext()));
        // Held weakly, so mumContext() returns null once that context is collected, and the lookup
        // then skips it.
        mMumContextRef = new WeakReference<ManagedContextBase>(mumContext);
        mOwner = owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T queryFeature (Class<T> clazz) {
        T feature = super.queryFeature(clazz);
        if (feature == null) {
            ManagedContextBase parentContext = parentContext();
            if (parentContext != null) {
                feature = parentContext.queryFeature(clazz);
            }
            if (feature == null) {
                ManagedContextBase mumContext = mumContext();
                // Skipped when it is the same object as the parent context, so one context is not
                // queried twice.
                if (mumContext != null && mumContext != parentContext) {
                    feature = mumContext.queryFeature(clazz);
                }
                if (feature == null) {
                    ManagedContextBase globalContext = globalContext();
                    assert(globalContext != null);
                    if (globalContext != null) {
                        feature = globalContext.queryFeature(clazz);
                    }
                }
            }
        }
        return feature;
    }

    private final ManagedContextBase parentContext () {
        ControllerParent parent = mOwner.getParent();
        return parent == null? null : parent.getContext();
    }

    private final ManagedContextBase mumContext () {
        return mMumContextRef.get();
    }

    private final ManagedContextBase globalContext () {
        // The application must be a ManagedContextBase, or this cast throws.
        return (ManagedContextBase) activity().getApplication();
    }

    private final Activity activity () {
        return (Activity) getBaseContext();
    }
}
