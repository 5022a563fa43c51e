package com.syteria.reader;

import android.content.Context;
import android.content.res.Configuration;

import com.syteria.common.MD5;

import java.io.File;

/**
 * Small shared helpers of the reader.
 */
public final class QzPublic {
	private QzPublic() {
	}

	/** True on a tablet-sized screen (smallest width 600dp or more). */
	public static boolean isPAD(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return config.smallestScreenWidthDp >= 600;
	}

	public static String md5Sum(String text) {
		return MD5.MD5_32(text);
	}

	/** "0a1B.." to bytes; an odd trailing digit is dropped. */
	public static byte[] hex2bytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; ++i) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** Deletes a file, or a folder with all it holds. */
	public static boolean rm(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					rm(child);
				}
			}
		}
		return file.delete() || !file.exists();
	}
}
