/*
 * Picks the folder for an on-disk image cache. It prefers the app's external cache directory while
 * storage is mounted, and falls back to the internal cache directory when storage is not mounted
 * or getExternalCacheDir() returns null.
 */
package com.galvovex.dps.utils.image;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 图片磁盘缓存的位置。
 */
public class DiskLruCache {

	/**
	 * 缓存目录 uniqueName：外部存储已挂载时放在应用的外部缓存目录下，否则放在内部缓存目录下。
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File base = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalCacheDir();
		}
		if (base == null) {
			base = context.getCacheDir();
		}
		return new File(base, uniqueName);
	}
}
