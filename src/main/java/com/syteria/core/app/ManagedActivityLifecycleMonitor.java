/*
 * Callbacks for a managed activity's create, resume, pause and destroy steps, with the saved state
 * passed on create.
 */
package com.syteria.core.app;

import android.os.Bundle;

public interface ManagedActivityLifecycleMonitor {
    public void onActivityCreate (ManagedActivity activity, Bundle savedInstanceState);
    public void onActivityResume (ManagedActivity activity);
    public void onActivityPause (ManagedActivity activity);
    public void onActivityDestroy (ManagedActivity activity);
}
