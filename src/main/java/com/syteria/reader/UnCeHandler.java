/*
 * Default uncaught-exception handler that restarts the app. For any non-null throwable it
 * schedules QzReaderActivity to launch about one second later through AlarmManager, then kills the
 * current process. A null throwable goes to the handler that was default at construction, if one
 * exists; otherwise it takes the restart path too.
 */
package com.syteria.reader;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class UnCeHandler implements Thread.UncaughtExceptionHandler
{
	public static final String TAG = "CatchExcep";
	QzReader application;

	//系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public UnCeHandler( QzReader context )
	{
		//获取系统默认的UncaughtException处理器
		 mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		application =context;
	}

	@Override
	public void uncaughtException( Thread thread , Throwable ex )
	{
		if ( !handleException( ex ) && mDefaultHandler != null )
		{
			//如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException( thread , ex );
		}
		else
		{
			//重新启动应用
		    Intent intent = new Intent(application.getApplicationContext(), QzReaderActivity.class);
		    PendingIntent restartIntent = PendingIntent.getActivity(
		    		application.getApplicationContext(), 0, intent,
		        Intent.FLAG_ACTIVITY_NEW_TASK);
		    //退出程序
		    AlarmManager mgr = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
		    // RTC uses wall-clock time and does not wake the device. The alarm is held by the
		    // system, so it still fires after this process dies.
		    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
		        restartIntent); // 1秒钟后重启应用
		    android.os.Process.killProcess( android.os.Process.myPid( ) );
		}
	}

	private boolean handleException( Throwable ex )
	{
		// Any non-null throwable counts as handled, which selects the restart path.
		return ex != null ;
	}
}
