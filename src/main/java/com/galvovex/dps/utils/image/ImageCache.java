/*
 * Caches bitmaps in memory with an LruCache sized in bytes and, optionally, as PNG files in a
 * folder under the app's internal cache directory. Instances are shared through a static map keyed
 * by name and disk flag, so the first params used for a key fix its memory size and memory flag.
 * Adding writes to both levels. Reading is split, so callers try memory first and decode from disk
 * only on a miss.
 */
package com.galvovex.dps.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片的内存缓存（按字节数的 LRU），可选的磁盘缓存放在应用缓存目录下的 uniqueName 目录中。
 * 同名参数的缓存只建一次。
 */
public class ImageCache {

	private static final Map<String, ImageCache> CACHES = new HashMap<String, ImageCache>();

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskCacheDir;

	public static class ImageCacheParams {
		public String uniqueName;
		/**
		 * 5 MB by default; sizeOf() counts bitmap bytes, so a 100x100 ARGB_8888 bitmap uses 40000
		 * of it.
		 */
		public int memCacheSize = 1024 * 1024 * 5;
		public boolean memoryCacheEnabled = true;
		public boolean diskCacheEnabled = true;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	private ImageCache(Context context, ImageCacheParams params) {
		mMemoryCache = params.memoryCacheEnabled ? new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		} : null;
		if (params.diskCacheEnabled) {
			mDiskCacheDir = new File(context.getCacheDir(), params.uniqueName);
			mDiskCacheDir.mkdirs();
		} else {
			mDiskCacheDir = null;
		}
	}

	public static synchronized ImageCache findOrCreateCache(Context context, ImageCacheParams params) {
		// For example, name "covers" with disk caching on gives the key "covers/true";
		// memCacheSize and memoryCacheEnabled are not part of the key.
		String key = params.uniqueName + "/" + params.diskCacheEnabled;
		ImageCache cache = CACHES.get(key);
		if (cache == null) {
			// The application context is passed so the shared instance does not hold an Activity.
			cache = new ImageCache(context.getApplicationContext(), params);
			CACHES.put(key, cache);
		}
		return cache;
	}

	private File diskFile(String key) {
		// File names come from the key's hash in hex and its length; for example, key "abc" gives
		// "17862_3".
		return new File(mDiskCacheDir, Integer.toHexString(key.hashCode()) + "_" + key.length());
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		// An existing memory entry is left in place, just as an existing file is not rewritten, so
		// adding again under the same key keeps the first bitmap.
		if (mMemoryCache != null && mMemoryCache.get(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
		if (mDiskCacheDir != null) {
			File file = diskFile(key);
			if (!file.exists()) {
				try {
					FileOutputStream out = new FileOutputStream(file);
					try {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					// A partly written file is deleted so a later read does not decode a broken
					// image.
					file.delete();
				}
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache == null || key == null ? null : mMemoryCache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		if (mDiskCacheDir == null || key == null) {
			return null;
		}
		File file = diskFile(key);
		// A disk hit is decoded anew on each call and is not put back into the memory cache here.
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void removeBitmapFromCache(String key) {
		if (mMemoryCache != null) {
			mMemoryCache.remove(key);
		}
		if (mDiskCacheDir != null) {
			diskFile(key).delete();
		}
	}

	public void clearCaches() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
		if (mDiskCacheDir != null) {
			// Each entry in the folder is deleted; the folder itself stays.
			File[] files = mDiskCacheDir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}
}
