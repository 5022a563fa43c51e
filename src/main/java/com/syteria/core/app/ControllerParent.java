/*
 * Lets a controller reach its container: the context it supplies, the next parent up, and requests
 * to change menus, detach or set soft input mode.
 */
package com.syteria.core.app;

public interface ControllerParent {
    public ManagedContextBase getContext ();
    public ControllerParent getParent ();
    public int getSoftInputMode (Controller child);
    public boolean requestHideMenu (Controller child);
    public boolean requestShowMenu (Controller child);
    public boolean requestDetach (Controller child);
    public boolean requestSoftInputMode (Controller child, int softInputMode);
    public boolean isStub ();
}
