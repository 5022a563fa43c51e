/*
 * Maps each video address to a cache file in the cache folder, named by the file name generator.
 * getProxyUrl returns a file address when that file exists. Otherwise it queues a download on one
 * background thread and returns the address unchanged, so the first play streams from the network.
 * The download writes to a .download file, reports whole percents to listeners of that address,
 * renames the file into place and then trims the folder. The listener map and the set of addresses
 * in progress are guarded by this object's lock.
 */
package com.syteria.reader.common.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Caches online videos on disk while they play. getProxyUrl gives the address to play: the cached
 * file once complete, else the video's own address while it is downloaded into the cache in the
 * background (listeners hear the progress). The cache keeps at most maxCacheFilesCount files,
 * dropping the oldest.
 */
public class HttpProxyCacheServer {

    /** Hears how much of a video is cached. */
    public interface CacheListener {
        void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
    }

    public static final class Builder {
        private final Context mContext;
        private File mCacheDir;
        private int mMaxCount = 100;
        private MyMd5FileNameGenerator mNames = new MyMd5FileNameGenerator();

        public Builder(Context context) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mCacheDir = DeleteVideoCacheUtil.getVideoCacheDir(mContext);
        }

        public Builder cacheDirectory(File dir) {
            mCacheDir = dir;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            mMaxCount = count;
            return this;
        }

        public Builder fileNameGenerator(MyMd5FileNameGenerator names) {
            mNames = names;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }

    private final File mCacheDir;
    private final int mMaxCount;
    private final MyMd5FileNameGenerator mNames;
    /**
     * There is one worker thread, so queued downloads run one after another in the order they were
     * asked for.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final HashMap<String, List<CacheListener>> mListeners = new HashMap<String, List<CacheListener>>();
    /**
     * Holds the addresses that are queued or downloading, so a second request for the same address
     * does not queue a duplicate download.
     */
    private final Set<String> mDownloading = new HashSet<String>();

    private HttpProxyCacheServer(Builder builder) {
        mCacheDir = builder.mCacheDir;
        mMaxCount = builder.mMaxCount;
        mNames = builder.mNames;
        mCacheDir.mkdirs();
    }

    public File getCacheFile(String url) {
        return new File(mCacheDir, mNames.generate(url));
    }

    private File getTempFile(String url) {
        return new File(mCacheDir, mNames.generate(url) + ".download");
    }

    public boolean isCached(String url) {
        // A null address counts as not cached. Only the final file counts, not a partial .download
        // one.
        return url != null && getCacheFile(url).exists();
    }

    public synchronized void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = mListeners.get(url);
        if (list == null) {
            mListeners.put(url, list = new ArrayList<CacheListener>());
        }
        // Registering the same listener twice for one address adds it only once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : mListeners.values()) {
            list.remove(listener);
        }
    }

    public String getProxyUrl(String url) {
        if (isCached(url)) {
            return Uri.fromFile(getCacheFile(url)).toString();
        }
        startCaching(url);
        return url;
    }

    private synchronized void startCaching(final String url) {
        // Only addresses starting with http are downloaded. Set.add returns false for an address
        // already in progress, so repeat calls do nothing until that download ends.
        if (!url.startsWith("http") || !mDownloading.add(url)) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(url);
                synchronized (HttpProxyCacheServer.this) {
                    // The address is removed under the lock once download returns, whether it
                    // succeeded or not, so a later getProxyUrl can try it again.
                    mDownloading.remove(url);
                }
            }
        });
    }

    private void download(String url) {
        File temp = getTempFile(url);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength returns -1 when the server sends no length. In that case every
            // progress report is 0 until the final 100.
            long length = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buf = new byte[16 * 1024];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    // done is a long, so done * 100 does not overflow on large files. Listeners
                    // hear only changes of whole percent: 3 MB of a 10 MB file gives 30, and
                    // chunks that leave it at 30 send nothing.
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyListeners(temp, url, percent);
                    }
                }
            }
            File cached = getCacheFile(url);
            // Only a successful rename sends 100 with the final file and trims the folder. If the
            // rename fails, the .download file stays in the folder.
            if (temp.renameTo(cached)) {
                notifyListeners(cached, url, 100);
                trim();
            }
        } catch (Exception e) {
            // Any failure, network or disk, deletes the partial file, and listeners hear nothing
            // more from this attempt.
            temp.delete();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void notifyListeners(File file, String url, int percent) {
        List<CacheListener> list;
        synchronized (this) {
            // The list is copied under the lock and called outside it. A listener can therefore
            // register or unregister during its callback without a concurrent-modification error,
            // and callbacks do not hold this lock.
            list = mListeners.containsKey(url) ? new ArrayList<CacheListener>(mListeners.get(url)) : null;
        }
        if (list != null) {
            for (CacheListener each : list) {
                each.onCacheAvailable(file, url, percent);
            }
        }
    }

    private void trim() {
        File[] files = mCacheDir.listFiles();
        // Every entry in the folder counts toward the limit, including .download files.
        if (files == null || files.length <= mMaxCount) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Files are sorted by modification time, so the oldest go first. For example, 103 files
        // with a limit of 100 delete the three oldest.
        for (int i = 0; i < files.length - mMaxCount; ++i) {
            files[i].delete();
        }
    }

    public void shutdown() {
        // shutdownNow drops queued downloads and interrupts the worker thread. Files already in
        // the cache folder stay.
        mExecutor.shutdownNow();
    }
}
