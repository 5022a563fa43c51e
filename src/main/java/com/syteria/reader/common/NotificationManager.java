/*
 * Process singleton that posts Notification objects through the platform notification service.
 * startup must come before get(). The system service is looked up on first use and then reused.
 */
package com.syteria.reader.common;

import android.content.Context;
import android.os.Looper;

public class NotificationManager
{
    private static NotificationManager mSingleton = null;
    
    private final Context mContext;
    private android.app.NotificationManager mSysManager = null;
    
    private NotificationManager(Context context)
    {
        mContext = context;
    }
    
    public static void startup(Context context)
    {
        // With assertions off, a second startup replaces the instance.
        assert (mSingleton == null);
        
        mSingleton = new NotificationManager(context);
    }
    
    public static NotificationManager get()
    {
        assert (mSingleton != null);
        
        return mSingleton;
    }
    
    public void notify(Notification notification)
    {
        String sysTag = notification.getSysTag();
        int sysId = notification.getSysId();

        // Any existing notification with the same tag and id is cancelled before posting, so the
        // new one is posted afresh rather than updated in place.
        getSysManager().cancel(sysTag, sysId);
        // Built with the context stored at startup, not the caller's.
        android.app.Notification sysNotification = notification.genSysNotification(mContext);
        getSysManager().notify(sysTag, sysId, sysNotification);
    }

    private android.app.NotificationManager getSysManager()
    {
        if (mSysManager == null)
            mSysManager = (android.app.NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        return mSysManager;
    }
    
    private boolean checkAccess()
    {
        return (Thread.currentThread() == Looper.getMainLooper().getThread());
    }
}
