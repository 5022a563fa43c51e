/*
 * Broadcast receiver singleton that tracks whether the screen is on. The constructor registers it
 * for SCREEN_ON and SCREEN_OFF. onReceive updates the flag and calls every listener, which then
 * read isScreenOn. Until the first broadcast arrives, the screen is assumed to be on.
 */
package com.syteria.reader.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.TextUtils;

import java.util.LinkedList;

public class ScreenStatusMonitor extends BroadcastReceiver
{
    private static ScreenStatusMonitor mSingleton = null;
    
    private final Context mContext;
    /**
     * Assumed on at startup, since no broadcast has been received yet.
     */
    private boolean mIsScreenOn = true;
    private final LinkedList<ScreenStatusChangeListener> mListenerList = new LinkedList<ScreenStatusChangeListener>();
    
    public interface ScreenStatusChangeListener
    {
        void onScreenStatusChanged();
    }
    
    protected ScreenStatusMonitor(Context context)
    {
        mContext = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered on the given context; QzReader passes itself, the application.
        mContext.registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Other actions are ignored. Listeners are called even when the state did not change, such
        // as on a repeated SCREEN_ON.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_ON))
        {
            mIsScreenOn = true;
            notifyScreenStatusChanged();
        }
        else if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF))
        {
            mIsScreenOn = false;
            notifyScreenStatusChanged();
        }
    }
    
    public static void startup(Context context)
    {
        // With assertions off, these checks are skipped and a second startup registers a second
        // receiver.
        assert (Thread.currentThread() == Looper.getMainLooper().getThread());
        assert (mSingleton == null);

        mSingleton = new ScreenStatusMonitor(context);
    }
    
    public static ScreenStatusMonitor get()
    {
        assert (mSingleton != null);
        
        return mSingleton;
    }

    public boolean isScreenOn()
    {
        return mIsScreenOn;
    }
    
    public void addListener(ScreenStatusChangeListener listener)
    {
        // Duplicates are allowed: a listener added twice is called twice, and remove drops only
        // its first occurrence.
        mListenerList.add(listener);
    }
    
    public void removeListener(ScreenStatusChangeListener listener)
    {
        mListenerList.remove(listener);
    }
    
    private void notifyScreenStatusChanged()
    {
        // A listener must not add or remove listeners inside its callback, or the list iterator
        // throws ConcurrentModificationException.
        for (ScreenStatusChangeListener listener : mListenerList)
            listener.onScreenStatusChanged();
    }
}
