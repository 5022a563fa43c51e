/*
 * Builds reader storage paths on external storage under a root folder fixed at construction. The
 * cache root is derived from that root on first request, created on disk if it is absent, and then
 * reused; the temporary directory hangs off it. Download paths are relative names rather than
 * absolute paths, and the working directory is the external storage root itself.
 */
package com.syteria.common;

import android.os.Environment;

import com.syteria.util.PublicFunc;

import java.io.File;

public class QzFilePathMgr extends FilePathMgr {
	private static final String READER_ROOT_DIRNAME = "Mibenex";
	private static final String READER_DOWNLOAD_DIRNAME = "Downloads";
	private static final String READER_DOWNLOADFICTION_SUBDIR = "Fiction";
	private static final String READER_DOWNLOADCOVERS_SUBDIR = "Covers";
	private static final String READER_TEMPDIR = "temp";
	
	private static final String READER_ROOT_CACHE_NAME = "Cache";
	
	private String mDKReaderRoot = null;
	private String mDKReaderCacheRoot = null;
	
	public QzFilePathMgr() {
		// Root is fixed at construction, e.g. <external storage>/Mibenex; later storage changes
		// are not picked up.
		mDKReaderRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + READER_ROOT_DIRNAME;
	}
    
    public String getReaderRoot() {
    	return mDKReaderRoot;
    }
    
    public String getReaderCacheRoot() {
        if (mDKReaderRoot == null) {
        	return null;
        }
        
        // The empty-string check means a cleared cache path is rebuilt as well. mkdir creates only
        // the final Cache folder, so it takes effect only when the root folder already exists.
        if (mDKReaderCacheRoot == null || mDKReaderCacheRoot.length() == 0) {
            mDKReaderCacheRoot = mDKReaderRoot + File.separator + READER_ROOT_CACHE_NAME;
            if(!PublicFunc.isFileExist(mDKReaderCacheRoot)){
                File file = new File(mDKReaderCacheRoot);
                file.mkdir();
            }
        }
        
        return mDKReaderCacheRoot;
    }
    
    public String getReaderTempDir() {
        // This only builds the path, giving e.g. <root>/Cache/temp; the temp folder itself is not
        // created here, though the cache root above it may be.
        return getReaderCacheRoot() + File.separator + READER_TEMPDIR;
    }
    
    public String getReaderWorkDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    
    public String getDownLoadDir() {
        return READER_DOWNLOAD_DIRNAME;
    }
    
    public String getDownLoadFictionSubDir() {
        // This returns a relative name such as Downloads/Fiction, so it must be joined to a base
        // directory before use.
        return READER_DOWNLOAD_DIRNAME + File.separator + READER_DOWNLOADFICTION_SUBDIR;
    }
    
    public String getDownLoadCoversSubDir() {
        return READER_DOWNLOAD_DIRNAME + File.separator + READER_DOWNLOADCOVERS_SUBDIR;
    }

}
