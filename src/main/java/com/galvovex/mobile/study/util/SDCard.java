/*
 * Gives the external storage path with a trailing separator, or null when storage is not mounted.
 */
package com.galvovex.mobile.study.util;

import android.os.Environment;

import java.io.File;

public class SDCard {
    /**
     * Read once at class load, so later mount changes are not seen.
     */
    public static boolean IS_MOUNTED = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

    private static String SDCARD_PATH;
    public static String getSDCardPath() {
        if (!IS_MOUNTED) {
            return null;
        }
        else if(SDCARD_PATH != null)
            return SDCARD_PATH;
        else {
            File f = Environment.getExternalStorageDirectory();
            String path = f.getAbsolutePath();
            // Cached after the first call; a path such as "/x" becomes "/x/".
            SDCARD_PATH = path + (path.endsWith(File.separator) ? "" : File.separator);
            return SDCARD_PATH;
        }
    }
}
