/*
 * Callback for a managed activity's configuration changes, with the new configuration.
 */
package com.syteria.core.app;

import android.content.res.Configuration;

public interface ManagedActivityConfigurationMonitor {
    public void onActivityConfigurationChanged (ManagedActivity activity, Configuration config);
}
