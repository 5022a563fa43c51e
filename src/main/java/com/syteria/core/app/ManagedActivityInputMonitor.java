/*
 * Callbacks that receive a managed activity's back presses, key presses and releases with their
 * key codes, and window focus changes.
 */
package com.syteria.core.app;

import android.view.KeyEvent;

public interface ManagedActivityInputMonitor {
    public boolean onActivityBackPressed (ManagedActivity activity);
    public boolean onActivityKeyDown (ManagedActivity activity, int keyCode, KeyEvent event);
    public boolean onActivityKeyUp (ManagedActivity activity, int keyCode, KeyEvent event);
    public void onActivityWindowFocusChanged (ManagedActivity activity, boolean hasFocus);
}
