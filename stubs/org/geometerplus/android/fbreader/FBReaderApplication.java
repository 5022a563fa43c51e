/*
 * Stand-in for the base Application class of the FBReader-style reader library (not served).
 * com.syteria.core.app.ManagedApp extends it; it adds nothing to Application.
 */
package org.geometerplus.android.fbreader;

import android.app.Application;

public class FBReaderApplication extends Application {
}
