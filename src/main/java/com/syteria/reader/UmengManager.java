/*
 * Process-wide singleton that holds the application. startup must run exactly once on the main
 * thread before any call to get().
 */
package com.syteria.reader;

import android.content.Context;
import android.os.Looper;

import java.util.HashMap;

public class UmengManager
{
    private static UmengManager mSingleton = null;
    private QzApp mApp;
    
    private UmengManager(QzApp app)
    {
        mApp = app;
    }
    
    public static UmengManager get()
    {
        // Java assertions are off unless enabled, so without a prior startup this check is skipped
        // and null is returned.
        assert (mSingleton != null);
        return mSingleton;
    }

    public static void startup(QzApp app)
    {
        assert (Thread.currentThread() == Looper.getMainLooper().getThread());
        // With assertions off, a second startup silently replaces the instance.
        assert (mSingleton == null);
        mSingleton = new UmengManager(app);
    }

	public void onError(Context context) {
		
	}
    
    public void onEvent(String arg0) {
		
	}

	public void onEvent(String arg0, String arg1) {
		
	}

	public void onEvent(String arg0, HashMap<String, String> arg1) {
		
	}

	public void checkUpdateAuto(Context context, Object context2) {
		
	}

	public void checkUpdateAuto(Context context) {
		
	}

	public void openFeedBack() {
		
	}
}
