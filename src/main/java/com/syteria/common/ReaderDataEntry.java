/*
 * Acts as a static entry point for reader storage paths. startup() must run before getInstance()
 * or any getter: it creates the single instance and builds the shared path manager by reflection,
 * falling back to constructing QzFilePathMgr directly if that throws. Each getter forwards to the
 * shared manager, and calling startup() again replaces both the instance and the manager.
 */
package com.syteria.common;

import java.lang.reflect.Constructor;

public class ReaderDataEntry {
    private static ReaderDataEntry mInstance = null;
    
    public static final String TAG = ReaderDataEntry.class.getName();
    
    private static FilePathMgr mFilePathMgr;
    
    public static void startup() {
    	mInstance = new ReaderDataEntry();
    	try {
    		Class<?> filePathMgrClass = getFilePathMgrClass();
			// QzFilePathMgr declares exactly one public no-argument constructor, so index 0 is
			// that constructor and newInstance needs no arguments.
			Constructor<?> filePathMgrConstructor = filePathMgrClass.getConstructors()[0];
			mFilePathMgr = (FilePathMgr)filePathMgrConstructor.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			assert(false);
			mFilePathMgr = new QzFilePathMgr();
		}
    }
    
    public static ReaderDataEntry getInstance() {
        assert(mInstance != null);
        return mInstance;
    }
    
    private FilePathMgr getFilePathMgr() {
        assert(mFilePathMgr != null);
        return mFilePathMgr;
    }
    
    private static Class<?> getFilePathMgrClass() {
    	return QzFilePathMgr.class;
    }
    
    public String getReaderRoot() {
    	return getFilePathMgr().getReaderRoot();
    }
    
    public String getReaderCacheRoot() {
        return getFilePathMgr().getReaderCacheRoot();
    }
    
    public String getDownLoadCoversSubDir() {
        return getFilePathMgr().getDownLoadCoversSubDir();
    }
    
    public String getRootDownLoadSubDir() {
        return getFilePathMgr().getDownLoadDir();
    }
    
    public String getReaderTempDir() {
        return getFilePathMgr().getReaderTempDir();
    }
    
    public String getReaderWorkDir() {
        return getFilePathMgr().getReaderWorkDir();
    }
    
    
}
