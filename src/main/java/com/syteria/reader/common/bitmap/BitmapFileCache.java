/*
 * Stores compressed bitmaps as files in a FileCache, with each key's tag converted into a
 * BitmapCache.FileCacheKey. Lookups first try a key that a subclass may supply through
 * recommendBetterBitmapFile, then fall back to the requested key. Every slot acquired from the
 * file cache is released before the public method returns, and the public methods are synchronized
 * on this instance.
 */
package com.syteria.reader.common.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.syteria.reader.common.cache.BitmapCache;
import com.syteria.reader.common.cache.Cache;
import com.syteria.reader.common.cache.FileCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapFileCache {

    private final FileCache mFileCache;

    /**
     * Key that a subclass can extend to redirect lookups to a preferred cached file; the base
     * class recommends none.
     */
    public static class BitmapFileCacheKey extends FileCache.CacheKey {
        private static final long serialVersionUID = 1L;

        public BitmapFileCacheKey(Object fileTag) {
            super(fileTag);
        }

        // For sub class customization.
        protected BitmapFileCacheKey recommendBetterBitmapFile() {
            return null;
        }

        /**
         * Every access to the FileCache in this class goes through this conversion of the tag.
         */
        private BitmapCache.FileCacheKey as() {
            return new BitmapCache.FileCacheKey(mFileTag);
        }
    };

    public BitmapFileCache(String nameTag, int capacity, File parentDir) {
        mFileCache = new FileCache(nameTag, capacity, parentDir);
    }

    private Cache.CacheSlot<File> aquireNewSlot(BitmapFileCacheKey key) {
        return mFileCache.aquireNewSlot(key.as());
    }

    /**
     * Returns a slot for the recommended key when it is cached, else one for the requested key,
     * else null; callers pass a non-null slot to releaseSlot.
     */
    private Cache.CacheSlot<File> aquireCachedSlot(BitmapFileCacheKey key) {
        Cache.CacheSlot<File> bitmapFileSlot = null;

        // If the sub class has overridden the recommend better bitmap file.
        BitmapFileCacheKey betterBitmapFileKey = key.recommendBetterBitmapFile();
        if (betterBitmapFileKey != null) {
            bitmapFileSlot = mFileCache.aquireCachedSlot(betterBitmapFileKey.as());
        }

        if (bitmapFileSlot == null) {
            bitmapFileSlot = mFileCache.aquireCachedSlot(key.as());
        }

        return bitmapFileSlot;
    }

    public synchronized boolean contains(BitmapFileCacheKey key) {
        boolean result = false;

        // If the sub class has overridden the recommend better bitmap file.
        BitmapFileCacheKey betterBitmapFileKey = key.recommendBetterBitmapFile();
        if (betterBitmapFileKey != null) {
            result = mFileCache.containsSlot(betterBitmapFileKey.as());
        }

        // The requested key is checked only when no key is recommended or the recommended one is
        // not cached.
        if (!result) {
            result = mFileCache.containsSlot(key.as());
        }

        return result;
    }

    public synchronized Bitmap decodeCachedBitmap(Context context, BitmapFileCacheKey key,
            Bitmap.Config style) {
        // The cached slot is only acquired and released again; no bitmap is decoded.
        Cache.CacheSlot<File> bitmapFileSlot = aquireCachedSlot(key);
        if (bitmapFileSlot != null) {
            mFileCache.releaseSlot(bitmapFileSlot);
        }

        return null;
    }

    public synchronized void cacheBitmap(BitmapFileCacheKey key, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        // A key already cached under itself or its recommended key is not written again, so this
        // call leaves existing files untouched.
        if (contains(key)) {
            return;
        }
        
        Cache.CacheSlot<File> bitmapFileSlot = aquireNewSlot(key);
        // No slot could be taken from the file cache, so the bitmap is dropped without error.
        if (bitmapFileSlot == null) {
            return;
        }

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            fos = new FileOutputStream(bitmapFileSlot.getValue());
            bos = new BufferedOutputStream(fos);

            bitmap.compress(format, quality, bos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mFileCache.releaseSlot(bitmapFileSlot);
        }
    }
}
