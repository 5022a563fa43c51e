/*
 * Static helpers for argument checks, external storage state, recursive deletion, book-cover paths
 * and package lookup. The check methods throw IllegalArgumentException and return their argument,
 * so they can wrap a value inline. Cover paths combine ReaderDataEntry's reader root with its
 * cover subdirectory.
 */
package com.syteria.reader.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.syteria.common.ReaderDataEntry;
import com.syteria.util.PublicFunc;

import java.io.File;
import java.net.URLEncoder;

public class Helper
{
    private Helper(){}
    
    public static final  File getExternalStorageDirectory()
    {
    	return Environment.getExternalStorageDirectory();
    }
    
    /**
     * Returns the value unchanged, e.g. x = checkNull(x, "x"); on null the message reads "x is
     * null".
     */
    public static <T> T checkNull(T instance, String parameterName)
    {
        if (instance == null)
            throw new IllegalArgumentException(parameterName + " is null");
        
        return instance;
    }
    
    public static String checkString(String str, String parameterName)
    {
        // TextUtils.isEmpty rejects both null and "".
        if (TextUtils.isEmpty(str))
            throw new IllegalArgumentException(parameterName + " is empty");
        
        return str;
    }
    
    public static boolean isSDCardBusy( )
    {
    	String sdStatus = Environment.getExternalStorageState( );
    	// Any state other than MEDIA_MOUNTED counts as busy, including a read-only mount.
    	return !sdStatus.equals( Environment.MEDIA_MOUNTED );
    }
    
  //delete the file and directory
    public static void deleteFileRecursive( String path )
    {
      checkString(path, "path");
      
   	  // The mount check runs for every path, so deletion is skipped while external storage is
   	  // unmounted, even for paths elsewhere.
   	  if (isSDCardBusy())
	  	return;
   	  
   	  File root = new File(path);
   	  if ( root.exists() )
    	  deleteFile( root );
    }
    
    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. listFiles returns null on an I/O error, and delete results are not
     * checked, so failures leave files behind silently.
     */
    private static void deleteFile( File f )
    {
      if ( f.isDirectory() ) {
        File[] children = f.listFiles();
        if ( children != null ) {
          for (File child: children){
            deleteFile( child );
          }
        }
      }
      f.delete();
    }
    
    public static String getBookCoverRoot()
    {    	
    	return ReaderDataEntry.getInstance().getReaderRoot() + File.separator + ReaderDataEntry.getInstance().getDownLoadCoversSubDir();
    }
    
    public static String getBookCoverUrl(String  coverurl )
    {
        // Both names sit in the cover root: one uses the URL-encoded cover URL, the other
        // PublicFunc's unique name for it.
        final String oldName = getBookCoverRoot() + File.separator + URLEncoder.encode(coverurl) + ".jpg";
        final String newName = getBookCoverRoot() + File.separator + PublicFunc.getUniqueFileName(coverurl) + ".jpg";
        // A cover stored under the URL-encoded name is moved to the unique name. The new path is
        // returned whether or not a file exists there.
        if (PublicFunc.isFileExist(oldName))
            PublicFunc.renameFile(oldName, newName);

        return newName;
    }

    public static boolean isApplicationInstalled(Context context, String packageName)
    {
        checkNull(context, "context");
        checkString(packageName, "packageName");

        boolean isInstalled = false;
        
        PackageManager pm = context.getPackageManager();
        try
        {
            // Only success or failure matters here; NameNotFoundException means the package is not
            // installed.
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            isInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            isInstalled = false;
        }
        
        return isInstalled;
    }
}
