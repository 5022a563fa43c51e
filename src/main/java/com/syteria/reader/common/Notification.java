/*
 * Abstract base for app notifications identified by a tag and a numeric id that subclasses pass
 * in. genSysNotification builds a platform Notification from the title, content and click intent.
 */
package com.syteria.reader.common;

import android.app.PendingIntent;
import android.content.Context;

abstract public class Notification
{
    private final String mSysTag;
    private final int mSysId;
    private String mTitle;
    private String mContent;
    private PendingIntent mIntent;
    
    /**
     * The tag and id together key the platform notification, so posting again with the same pair
     * targets the same entry.
     */
    protected Notification(String sysTag, int sysId)
    {
        mSysTag = sysTag;
        mSysId = sysId;
    }
    
    protected String getSysTag()
    {
        return mSysTag;
    }
    
    protected int getSysId()
    {
        return mSysId;
    }
    
    protected android.app.Notification genSysNotification(Context context)
    {
        android.app.Notification sysNotification;
        
        sysNotification = new android.app.Notification();
        
        // A fresh platform object is created on each call; subclasses can override
        // setupSysNotification to add fields.
        setupSysNotification(context, sysNotification);
        
        return sysNotification;
    }
    
    @SuppressWarnings("deprecation")
    protected void setupSysNotification(Context context, android.app.Notification sysNotification)
    {
        // The title, content and intent are passed through as they are, including null.
        sysNotification.setLatestEventInfo(context, mTitle, mContent, mIntent);
    }
}
