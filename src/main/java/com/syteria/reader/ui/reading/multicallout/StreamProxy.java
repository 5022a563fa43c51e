/*
 * Copies a book's video or audio stream into the app cache directory on a background task, so that
 * it can be opened as a plain file. It reports progress, success or failure to one listener. The
 * single instance holds the current source, target file and task, so setProxySource must come
 * first. getProxyUri returns the target path, which holds the full copy only after
 * onLoadingStreamPrepared. Lengths of finished copies are kept in memory, which lets a later
 * request for the same source skip the copy. Before each copy, one old cache file may be deleted
 * to bound the cache.
 */
package com.syteria.reader.ui.reading.multicallout;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syteria.kernel.QzAudioInfo;
import com.syteria.kernel.QzStream;
import com.syteria.kernel.QzVideoInfo;
import com.syteria.reader.QzPublic;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StreamProxy {

    /**
     * Counted against every file in the context cache directory, not only copies made here.
     */
    private final int MAX_CACHE_FILES = 3;
    private final int MediaType = 100;
    private final int AudioType = 101;
    private int currentType;

    private QzVideoInfo mMedia ;
    private QzAudioInfo mAudio ;
    private File mFile ;
    private PrepareMediaAsyncTask mTask ;
    private String mCachePath;
    private StreamProxyListener mListener;
    long mBookId;

    private static StreamProxy mSingleton = null;
    /**
     * Maps a copy's absolute path to its length as a decimal string and is filled only after a
     * copy succeeds; it lives in memory, so after a restart every source is copied again.
     */
    private Map<String, String> mFileLength = Collections.synchronizedMap(new HashMap<String, String>());
    
    private StreamProxy() {
    }

    /**
     * Creates the single shared instance lazily on the first call.
     */
    public static StreamProxy get() {
        if (mSingleton == null) {
            mSingleton = new StreamProxy();
        }
        return mSingleton;
    }

    /**
     * Any other object type returns without any callback. Only the matching field of mMedia or
     * mAudio is replaced, and currentType picks which of them later code reads.
     */
    public void setProxySource(long bookid, Object obj, Context context, StreamProxyListener listener) {
        if (obj instanceof QzVideoInfo) {
            mMedia = (QzVideoInfo) obj;
            currentType = 100;
        } else if (obj instanceof QzAudioInfo) {
            mAudio = (QzAudioInfo) obj;
            currentType = 101;
        } else {
            return;
        }
        mBookId = bookid;
        mListener = listener;
        prepareMediaSource(context);
    }

    public String getProxyUri() {
        return mFile.getAbsolutePath();
    }

    public void stop() {
        if(mTask!=null){
            mTask.cancel(true);
        }
    }
    
    /**
     * Deletes every plain file in the cache directory, not only copies, and leaves mFileLength as
     * it is; reuse also requires the file to exist.
     */
    public void cleanCacheFiles() {

        if (!TextUtils.isEmpty(mCachePath)) {
            File cacheFile = new File(mCachePath);
            File[] files = cacheFile.listFiles();
            for (int index = 0; index < files.length; index++) {
                if (files[index].exists() && files[index].isFile()) {
                    files[index].delete();
                }
            }
        }

    }

    private void prepareMediaSource(Context context) {
        assert mListener != null;

        // Only one copy runs at a time from this object; the previous task is cancelled, and its
        // onCancelled decides whether its file is removed.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        mCachePath = context.getCacheDir().getAbsolutePath();
        // The name is the md5 of the book id followed by the path, e.g. book 42 with path a.mp4
        // hashes the string 42a.mp4, so the same source always maps to the same file.
        mFile = new File(context.getCacheDir(),QzPublic.md5Sum(
                 new StringBuilder().append(mBookId).append(currentType==MediaType?mMedia.mVideoPath:mAudio.mAudioPath).toString()));
        // Reuse needs a non-empty file whose length equals the one recorded after a successful
        // copy, so a partial or empty file is copied again; on reuse the listener is called
        // synchronously, before setProxySource returns.
        if(mFile.exists() && mFile.length() > 0 && 
                Long.toString(mFile.length()).equals(mFileLength.get(mFile.getAbsolutePath()))){
            mListener.onLoadingStreamPrepared();
        }else{
            mTask = new PrepareMediaAsyncTask();
            mTask.execute();
        } 
        
    }
    
    private void removEarliestModifiedCacheFile(){
        
        if (!TextUtils.isEmpty(mCachePath)) {
            File cacheFile = new File(mCachePath);
            File[] files = cacheFile.listFiles( new FileFilter() {
                public boolean accept(File arg0) {
                    return arg0.isFile()&&!arg0.getName().equalsIgnoreCase(".")&&!arg0.getName().equalsIgnoreCase("..");
                }
            });

            // Removes exactly one file per call, the least recently modified; e.g. with files
            // modified at times 5, 2 and 9, the one at 2 goes, leaving two before the new copy is
            // written.
            if(files.length >= MAX_CACHE_FILES){
                File deleteFile = files[0];
                for (int index = 1; index < files.length; index++) {
                   if(deleteFile.lastModified() > files[index].lastModified()){
                       deleteFile = files[index];
                   }
                }
                deleteFile.delete();
                String key = deleteFile.getAbsolutePath();
                if(mFileLength != null && mFileLength.containsKey(key)){
                    mFileLength.remove(key);
                }
            }
        }
        
    }

    /**
     * Does not cancel a running copy; stop does that.
     */
    public void release() {
        mMedia = null;
        mAudio = null;
        mFile = null;
        // A copy still running reports to no one, so no listener asks for the released file.
        mListener = null;
    }

    private class PrepareMediaAsyncTask extends AsyncTask<Void, Long, Integer> {

        // Captured when the task is created, so a later setProxySource or release does not
        // change what this task copies or deletes.
        private final File mTaskFile = mFile;
        private final QzStream mTaskStream = currentType==MediaType? mMedia.mVideoStream:mAudio.mAudioStream;

        @Override
        protected Integer doInBackground(Void... params) {
            
            // deleteTaskFile locks this same File instance, so a delete from this task cannot run
            // during its copy.
            synchronized(mTaskFile){
                FileOutputStream fos = null;
                QzStream stream = null;
                try {
                    removEarliestModifiedCacheFile();
                    mTaskStream.open(3);
                    stream = mTaskStream;
                    stream.reset();
    
                    fos = new FileOutputStream(mTaskFile);
                    long total = 0;
                    
                    // Copies in 1024-byte chunks and shortens the last chunk to what remains; for
                    // a length of 2500 it reads 1024, 1024 and 452, then len is 0 and the loop
                    // ends. A zero-length stream leaves an empty file, which the reuse check
                    // rejects.
                    while (!isCancelled()) {
                        long len = 1024;
                        if (total + 1024 > stream.getLength()) {
                            len = stream.getLength() - total;
                        }
    
                        if(len>0){
                            fos.write(stream.read(len));
                            fos.flush();
    
                            total += len;
                            this.publishProgress(total, stream.getLength());
                        }else{
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including one in the cache cleanup or in open, reports -1 to
                    // onPostExecute.
                    e.printStackTrace();
                    return -1;
                } finally {
                    closeCopy(fos, stream);
                }
            }
            // A cancel stops the loop but still returns 0; AsyncTask then calls onCancelled
            // instead of onPostExecute.
            return 0;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A newer task writing the same path owns that file now.
            if (mTask == this || !mTaskFile.equals(mFile)) {
                deleteTaskFile();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // After release nothing is recorded, and a failed file is not deleted here.
            if (mListener != null) {
                if(result==0){
                    mListener.onLoadingStreamPrepared();
                    // Recording the length is what lets prepareMediaSource reuse this file later.
                    mFileLength.put(mTaskFile.getAbsolutePath(), Long.toString(mTaskFile.length()));
                }else{
                    mListener.onLoadingStreamFailed();
                    deleteTaskFile();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private void deleteTaskFile() {
            synchronized(mTaskFile){
                if (mTaskFile.exists()) {
                    mTaskFile.delete();
                }
            }
        }

        /**
         * Each close has its own try, so a failure closing the file still lets the stream be
         * closed.
         */
        private void closeCopy(FileOutputStream fos, QzStream stream) {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            if (mListener != null) {
                // The percent is truncated, e.g. 1500 of 4096 bytes gives 36.
                float value = 1.0f * progress[0] / progress[1];
                mListener.onLoadingStreamProgress((int) (100 * value));
            }
        }

    }

    /**
     * Callbacks come on the main thread through AsyncTask, except onLoadingStreamPrepared for a
     * reused file, which runs inside setProxySource.
     */
    public static interface StreamProxyListener {
        void onLoadingStreamProgress(int progress);

        void onLoadingStreamPrepared();

        void onLoadingStreamFailed();
    }

}
