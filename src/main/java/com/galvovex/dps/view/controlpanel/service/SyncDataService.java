/*
 * Started service that syncs education records on a timer for the user and book stored in the
 * "data" preferences. onCreate reads the ids and the sync interval in minutes, converted to
 * milliseconds. onStartCommand acts on the SYNC_COMMAND extra to start, stop or change the
 * interval. The Timer thread only posts a message, and the Handler makes the sync call on its own
 * looper thread.
 */
package com.galvovex.dps.view.controlpanel.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.sync.SynEducationRecordManager;

import java.util.Timer;
import java.util.TimerTask;

public class SyncDataService extends Service
{
    private static final String TAG = "SyncDataService";
    public static final String SYNC_COMMAND = "sync_command";
    public static final String SYNC_PERIOD = "sync_period";
    public static final int START_SYNC_COMMAND = 0;
    public static final int STOP_SYNC_COMMAND = 1;
    public static final int SYNC_PERIOD_CHANGED = 2;
 
    private Timer mTimer = null;
    private long period = 0;
    private String mUserId = null;
    private String mBookId = null;
    
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        LogTag.i(TAG, "onCreate");
        //get the bookID & userID
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        mUserId = sp.getString("user_id", null);
        mBookId = sp.getString("bookID", null);
        // Defaults to 10 minutes, which is 600000 ms.
        period = (sp.getInt("auto_sync_duration", 10))*60*1000;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A missing extra gives -1 and falls to the default branch, so nothing happens.
        int command = intent.getIntExtra(SYNC_COMMAND, -1);
        LogTag.i(TAG, "onStartCommand");
        switch(command)
        {
            case START_SYNC_COMMAND:
            {
                startSyncData();
                break;
            }
            
            case STOP_SYNC_COMMAND:
            {
                stopSyncData();
                break;
            }
            case SYNC_PERIOD_CHANGED:
            {
                // Only stores the new value; a running timer keeps its old schedule until the next
                // START_SYNC_COMMAND.
                period = intent.getIntExtra(SYNC_PERIOD, 10)*60*1000;
                break;
            }
            default:
                break;
        }
        
        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return Service.START_REDELIVER_INTENT;
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LogTag.i(TAG, "onDestroy");
        // Cancels the timer so no syncs fire after the service ends.
        stopSyncData();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Started-only service; it offers no binding.
        return null;
    }

    private void startSyncData()
    {
        // Cancels any earlier timer so repeated starts don't stack several sync schedules.
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        
        mTimer = new Timer();
        // The first sync runs at once and then every period ms; Timer rejects a period of zero or
        // less.
        mTimer.schedule(new TimerTask()
        {
            
            @Override
            public void run()
            {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }, 0, period);
        
    }

    private void stopSyncData()
    {
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer=null;
        }
    }
    
    /**
     * Created along with the service on the main thread, so handleMessage and the sync call run
     * there.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                {
                    SynEducationRecordManager.SyncEducationRecord(SyncDataService.this, mUserId, mBookId, null);
                    break;
                }
                default:
                    break;
            }
        };

    };
}
