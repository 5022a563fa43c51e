/*
 * Caches downloaded drawables by URL under soft references, which the garbage collector may clear,
 * and fetches missing ones over HTTP on a scheduled pool of three threads. One overload only reads
 * the cache; the other also schedules a download after a delay in seconds and returns null at
 * once. A finished image is cached first, then its callback is posted to a Handler bound to the
 * thread that created the loader. closeLoader stops the pool, after which scheduling more loads
 * throws RejectedExecutionException.
 */
package com.galvovex.dps.base.empower;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {

    /**
     * Keys are image URLs; the map is synchronized because pool threads write it while callers
     * read it, and a cleared reference keeps its key until the URL is loaded again.
     */
    public Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    /**
     * With a core size of 3, at most three downloads run at once and the rest wait in the queue.
     */
    private ScheduledThreadPoolExecutor executorService = new ScheduledThreadPoolExecutor(
            3);//设定线程池中的线程数(最大同时运行线程数量)
    private final Handler handler = new Handler();

    public interface ImageCallback {
        /**
         * 加载图片成功回调了方法
         * @param imageDrawable
         */
        public void imageLoaded(Drawable imageDrawable);
    }


    //只从缓存中获取图片
    public Drawable loadDrawable(String imageurl, final ImageCallback imagecallback) {
        // The callback is not used here; null means the URL was never loaded or its drawable was
        // reclaimed.
        if (imageCache.containsKey(imageurl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageurl);
            if (softReference.get() != null) {
                return softReference.get();
            }
        }

        return null;
    }


    //先从缓存中获取图片,没有时延迟从网络加载
    public Drawable loadDrawable(String imageurl, final int delay, final ImageCallback imagecallback) {
        if (imageCache.containsKey(imageurl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageurl);
            if (softReference.get() != null) {
                return softReference.get();
            }
        }

        ImageLoad imageLoad = new ImageLoad(imageurl, imagecallback);
        // Nothing marks a URL as pending, so asking for the same URL twice before it arrives
        // schedules two downloads.
        executorService.schedule(imageLoad, delay, TimeUnit.SECONDS);
        return null;
    }


    class ImageLoad implements Runnable {

        private String mUrl;
        private ImageCallback mImageCallback;

        public ImageLoad(String url, ImageCallback imageCallback) {
            mUrl = url;
            mImageCallback = imageCallback;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection hp = (HttpURLConnection) new URL(mUrl).openConnection();
                final Drawable drawable;
                InputStream in = null;
                try {
                    hp.setDoInput(true);
                    hp.connect();
                    in = hp.getInputStream();
                    // The stream is decoded into a bitmap; the finally blocks close the stream and
                    // then disconnect, whether decoding worked or not.
                    drawable = new BitmapDrawable(in);
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } finally {
                        hp.disconnect();
                    }
                }
                // Cached before the callback is posted, so a loadDrawable call made inside the
                // callback already finds the image.
                imageCache.put(mUrl, new SoftReference<Drawable>(drawable));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mImageCallback.imageLoaded(drawable);
                    }
                });
            } catch (Exception e) {
                // A task run by a ScheduledThreadPoolExecutor stores this exception in its future
                // instead of passing it to a caller, so on failure the callback is simply never
                // called.
                throw new RuntimeException(e);
            }
        }
    }


    public void closeLoader() {
        // Interrupts running loads and drops queued ones.
        executorService.shutdownNow();
    }

}
