/*
 * Puts the video-cache folder in the external cache when the context has one, otherwise in the
 * internal cache. Deleting goes through that folder's direct entries one by one.
 */
package com.syteria.reader.common.videocache;

import android.content.Context;

import java.io.File;

/**
 * Where online videos are cached, and clearing that cache.
 */
public final class DeleteVideoCacheUtil {
    private DeleteVideoCacheUtil() {
    }

    public static File getVideoCacheDir(Context context) {
        File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                "video-cache");
        dir.mkdirs();
        return dir;
    }

    public static void deleteVideoCache(Context context) {
        File[] files = getVideoCacheDir(context).listFiles();
        if (files != null) {
            for (File each : files) {
                each.delete();
            }
        }
    }
}
