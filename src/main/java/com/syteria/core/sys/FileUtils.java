package com.syteria.core.sys;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.LinkedHashSet;

/**
 * File system helpers.
 */
public final class FileUtils {
	private FileUtils() {
	}

	/** The external storage roots of this device: the primary one, then those the app can see. */
	public static File[] getExternalStorageDirectories(Context context) {
		LinkedHashSet<File> dirs = new LinkedHashSet<File>();
		dirs.add(Environment.getExternalStorageDirectory());
		File[] appDirs = context.getExternalFilesDirs(null);
		if (appDirs != null) {
			for (File each : appDirs) {
				// <root>/Android/data/<package>/files -> <root>
				if (each != null && each.getParentFile() != null) {
					File root = each.getParentFile().getParentFile();
					root = root == null ? null : root.getParentFile();
					root = root == null ? null : root.getParentFile();
					if (root != null) {
						dirs.add(root);
					}
				}
			}
		}
		return dirs.toArray(new File[0]);
	}
}
