/*
 * Static queries about storage and installed packages. A failure becomes a neutral value ("" for a
 * path, 0 bytes, false) instead of an exception.
 */
package com.galvovex.dps.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 存储卡与已安装应用的查询。
 */
public class SdcardUtils {

	/** 主外部存储的路径，未挂载时为 ""。 */
	public static String getFirstExterPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return "";
	}

	/** 第二张存储卡（SECONDARY_STORAGE 中第一个可写的目录），没有时为 ""。 */
	public static String getSecondExterPath() {
		// The variable holds a colon-separated list. For example, with two paths where only the
		// second is a writable directory, the second one is returned.
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary == null) {
			return "";
		}
		for (String path : secondary.split(":")) {
			File f = new File(path);
			if (f.isDirectory() && f.canWrite()) {
				return path;
			}
		}
		return "";
	}

	/** 路径所在存储的可用字节数。 */
	public static long getSDFreeSize(String path) {
		try {
			return new StatFs(path).getAvailableBytes();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** 应用是否已安装。 */
	public static boolean isInstall(Context context, String packageName) {
		try {
			// Flags of 0 ask for no extra package data; only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
