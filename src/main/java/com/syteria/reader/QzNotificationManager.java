/*
 * Keeps one process-wide wrapper around the system NotificationManager. startup must run before
 * get returns a non-null instance, and each further startup replaces the previous instance. notify
 * forwards to the system only while mUseSystemNotification is true and prints any exception
 * instead of throwing it.
 */
package com.syteria.reader;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class QzNotificationManager {

    private static QzNotificationManager    mSingleton                  = null;

    private final Context                   mContext;
    private final NotificationManager       mNotificationManager;
    private boolean                         mUseSystemNotification      = true;

    private QzNotificationManager(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void startup(Context context) {
        // Not synchronized, so the last caller wins.
        mSingleton = new QzNotificationManager(context);
    }

    public static QzNotificationManager get() {
        return mSingleton;
    }

    public void cancel(String tag, int notificationID) {
        mNotificationManager.cancel(tag, notificationID);
    }

    public void notify(String tag, int notificationID, Notification notification) {
        // The if guards the whole try block, so with the flag off nothing is posted.
        if (mUseSystemNotification)
        try{   
            mNotificationManager.notify(tag, notificationID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
