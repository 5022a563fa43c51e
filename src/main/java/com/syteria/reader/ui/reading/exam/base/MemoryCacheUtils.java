/*
 * Keeps one lazily created, process-wide LRU cache of bitmaps by string key, limited in bytes to
 * one eighth of the maximum heap. An entry is added once and never replaced, and the least
 * recently used entries are evicted when the byte total passes the limit.
 */
package com.syteria.reader.ui.reading.exam.base;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

public class MemoryCacheUtils {

    public LruCache<String, Bitmap> lruCache;
    private static MemoryCacheUtils instance;

    public static MemoryCacheUtils get() {
        if (instance == null) {
            instance = new MemoryCacheUtils();
        }
        return instance;
    }

    private MemoryCacheUtils() {

        // For example, a maximum heap of 256 MB gives a limit of 32 MB.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);

        // LruCache通过构造函数传入缓存值，以字节为单位。
        lruCache = new LruCache<String, Bitmap>(maxSize) {
            // 使用getRowBytes() * getHeight()测量每个Bitmap的大小
            @Override
            protected int sizeOf(String key, Bitmap value) {
                if (value != null) {
                    // A 100x100 ARGB_8888 bitmap has 400 bytes per row, so it counts as 40,000
                    // toward the limit.
                    return value.getRowBytes() * value.getHeight();
                }
                return 0;
            }
        };

    }

    public void clearCache() {
        if (lruCache != null) {
            if (lruCache.size() > 0) {
                Log.e("CacheUtils", "mMemoryCache.size() " + lruCache.size());
                // The size is logged before and after eviction; an empty cache is left untouched
                // and logs nothing.
                lruCache.evictAll();
                Log.e("CacheUtils", "mMemoryCache.size()" + lruCache.size());
            }
        }

    }

    // 将图片设置到内存缓存 url为key
    public void setBitmap2Memory(String key, Bitmap bitmap) {
        // An existing key keeps its old bitmap and only logs a warning; a null key or a null
        // bitmap stores nothing.
        if (key == null || lruCache.get(key) == null) {
            if (key != null && bitmap != null) {
                lruCache.put(key, bitmap);
            }
        } else {
            Log.w("CacheUtils", "the res is aready exits");
        }
    }

    // 从内存中获取图片
    public Bitmap getBitmapFromMemory(String key) {
        if (key == null) {
            return null;
        }
        return lruCache.get(key);
    }

    // 获取缓存队列大小
    public int getLruSize() {
        // Because sizeOf is overridden, this is the summed byte size of all entries, not their
        // count.
        return lruCache.size();
    }
}
