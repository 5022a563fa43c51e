/*
 * Declares the storage paths a reader needs: root, cache, download subfolders, and temporary and
 * working directories.
 */
package com.syteria.common;

public abstract class FilePathMgr {
	abstract public String getReaderRoot();
	abstract public String getReaderCacheRoot();
	abstract public String getDownLoadDir();
	abstract public String getDownLoadFictionSubDir();
	abstract public String getDownLoadCoversSubDir();
	abstract public String getReaderTempDir();
	abstract public String getReaderWorkDir();
}
