/*
 * Caches temporary files: slots are keyed by a CacheKey wrapping any non-null tag. New slot values
 * come from one factory that creates a temp file in the slot directory, named with the slot prefix
 * and a ".file" suffix. Recycling a value deletes its file, each file reports zero memory usage,
 * and shrink and discard do nothing.
 */
package com.syteria.reader.common.cache;

import java.io.File;
import java.io.Serializable;

public class FileCache extends Cache<File> {
	
	/**
	 * Hash and equality both delegate to the tag, so keys with equal tags address the same slot.
	 * Serializing a key also serializes the tag, so the tag must be Serializable.
	 */
	public static class CacheKey extends Cache.CacheKey implements Serializable {

		private static final long serialVersionUID = 1L;
		public final Object mFileTag;

		public CacheKey(Object fileTag) {
			assert(fileTag != null);
			this.mFileTag = fileTag;
		}

		@Override
		public int hashCode() {
			return this.mFileTag.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof CacheKey) {
				CacheKey another = (CacheKey) o;
				return this.mFileTag.equals(another.mFileTag);
			}
			return false;
		}
	}
	
	private static final String CACHE_FILE_SUFFIX = ".file";
	
	public FileCache(String cacheName, int capacity, File slotDir) {
		super(cacheName, capacity, slotDir);
	}
	
	private final CacheValueFactory<File> mDefaultFileFactory = new CacheValueFactory<File>() {
		@Override
		public File newCacheValue(Object[] params) {
			File file = null;
			try {
				// If creation fails, the stack trace is printed and null is returned as the new
				// value.
				file = File.createTempFile(mSlotPrefix, CACHE_FILE_SUFFIX, mSlotDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return file;
		}

		// An existing file is kept for reuse whatever params are given.
		@Override
		public boolean reuseCacheValue(File oldValue, Object[] params) {
			return true;
		}
	};
	
	public CacheSlot<File> aquireNewSlot(CacheKey slotKey) {
		return super.aquireNewSlot(slotKey, mDefaultFileFactory);
	}
	
	public CacheSlot<File> aquireNewSlot(CacheKey slotKey, File initFile) {
		return super.aquireNewSlot(slotKey, mDefaultFileFactory, initFile);
	}	
	
	public CacheSlot<File> aquireCachedSlot(CacheKey slotKey) {
		return super.aquireCachedSlot(slotKey);
	}
	
	public CacheSlot<File> aquireCachedOrNewSlot(CacheKey slotKey, File initFile) {
		return super.aquireCachedOrNewSlot(slotKey, mDefaultFileFactory, initFile);
	}
	
	@Override
	protected void doShrinkCacheSlot(CacheSlot<File> slot) { }

	@Override
	protected void doDiscardCacheSlot(CacheSlot<File> slot) { }
	
	/**
	 * The result of delete is ignored, so recycling reports success even when the file could not
	 * be removed.
	 */
	@Override
	protected boolean doRecycleCacheValue(File cacheValue, boolean force) {
		cacheValue.delete();
		return true;
	}

	@Override
	protected int memUsage(File cacheValue) {
		return 0;
	}

}
