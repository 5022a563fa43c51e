// Stand-in for the PDF viewer library's application base (not served): keeps the running
// application's context where the library's classes read it.
package org.briledex;

import android.app.Application;
import android.content.Context;

public abstract class BaseDroidApp extends com.syteria.reader.QzReader {
	public static Context context;

	@Override
	public void onCreate() {
		context = this;
		super.onCreate();
	}
}
