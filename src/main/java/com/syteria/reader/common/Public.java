/*
 * Bitmap helpers that retry once under memory pressure. Between attempts cleanMemory requests a GC
 * and the thread sleeps 200 ms. The heap helpers report their sizes in bytes.
 */
package com.syteria.reader.common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Public
{
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config)
    {
        Bitmap bitmap;
        
        try
        {
            bitmap = Bitmap.createBitmap(width, height, config);
        }
        catch (OutOfMemoryError e)
        {
            // If the second attempt also runs out of memory, the error propagates to the caller.
            cleanMemory();
            
            try {Thread.sleep(200);} catch (InterruptedException ie) {}

            bitmap = Bitmap.createBitmap(width, height, config);
        }
        
        return bitmap;
    }
    
    public static Bitmap decodeStream(Context context, InputStream is)
    {
        byte[] data;
        try
        {
            // The whole stream is buffered so the same bytes can be decoded twice. The stream is
            // read to its end but not closed here; the caller owns it.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) out.write(buffer, 0, n);
            data = out.toByteArray();
        }
        catch (IOException e)
        {
            // A read failure returns null, the same result as undecodable data.
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        if (bitmap == null)
        {
            long heapUsage = getHeapUsage(context);
            long maxHeapSize = getMaxHeapSize(context);
            
            // The retry happens only above 80% heap use. For example, 200 MB used of 256 MB is
            // 0.78, so null is returned; 210 MB of 256 MB is 0.82, so decoding is tried again.
            if ((float)heapUsage / (float)maxHeapSize > 0.8f)
            {
                cleanMemory();

                try {Thread.sleep(200);} catch (InterruptedException ie) {}
                
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }

        return bitmap;
    }
    
    public static long getHeapUsage(Context context)
    {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        
        int[] pids = new int[] {android.os.Process.myPid()};
        Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(pids);
        
        // Only this process's pid is queried, so index 0 is its entry; dalvikPss is in kilobytes
        // and is converted to bytes.
        return memInfos[0].dalvikPss * 1024L;
    }
    
    @SuppressLint("NewApi")
	public static long getMaxHeapSize(Context context)
    {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        
        // The memory class is in megabytes and is converted to bytes, e.g. 512 becomes
        // 536,870,912. From API 11 the large memory class is used.
        return 1024L * 1024L * (Build.VERSION.SDK_INT >= 11 ? activityManager.getLargeMemoryClass() : activityManager.getMemoryClass());
    }
    
    public static void cleanMemory()
    {
        // System.gc only requests a collection; it does not guarantee any memory is freed.
        System.gc();
    }
}
