/*
 * Caches PartitionedBitmap values on top of the generic Cache, keyed by a tag object. A new slot
 * takes its value straight from the caller, and a lookup first tries the key's recommended better
 * variant, then the exact key. Memory is measured by each bitmap's getMemoryUsage. The shrink and
 * discard hooks do nothing, and the recycle hook always reports success.
 */
package com.syteria.reader.common.bitmap;

import android.annotation.SuppressLint;

import com.syteria.reader.common.cache.Cache;

/**
 * PartitionedBitmapCache 是分块位图的缓存
 * 
 */
public class PartitionedBitmapCache extends Cache<PartitionedBitmap> {

	/**
	 * Returns the first parameter as the value, or null when none is given, and never reuses an
	 * old value.
	 */
	private final CacheValueFactory<PartitionedBitmap> mDefaultBitmapFactory = new CacheValueFactory<PartitionedBitmap>() {
		@Override
		public PartitionedBitmap newCacheValue(Object[] params) {
			return (params == null || params.length == 0) ? null : (PartitionedBitmap) params[0];
		}

		@Override
		public boolean reuseCacheValue(PartitionedBitmap oldValue, Object[] params) {
			return false;
		}
	};

	// 构造函数
	public PartitionedBitmapCache(String cacheName, int capacity) {
		super(cacheName, capacity, null);
	}

	// 如果缓存中没有指定的位图，则申请一个缓存位，同时设置位图
	public CacheSlot<PartitionedBitmap> aquireNewSlot(PartitionedBitmapCacheKey slotKey, PartitionedBitmap initBitmap) {
		return super.aquireNewSlot(slotKey, mDefaultBitmapFactory, initBitmap);
	}

	// 如果缓存中有指定的位图，则返回指定的位图
	public CacheSlot<PartitionedBitmap> aquireCachedSlot(PartitionedBitmapCacheKey slotKey) {
		CacheSlot<PartitionedBitmap> result = null;
		// Subclass keys may name a preferred bitmap; the base key returns null, so only the exact
		// key is tried.
		PartitionedBitmapCacheKey betterBitmapKey = slotKey.recommendBetterBitmap();
		if (betterBitmapKey != null) {
			result = super.aquireCachedSlot(betterBitmapKey);
		}
		if (result == null) {
			result = super.aquireCachedSlot(slotKey);
		}
		return result;
	}

	@Override
	protected void doShrinkCacheSlot(CacheSlot<PartitionedBitmap> slot) {
	}

	@Override
	protected void doDiscardCacheSlot(CacheSlot<PartitionedBitmap> slot) {
	}

	@Override
	protected boolean doRecycleCacheValue(PartitionedBitmap value, boolean force) {
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	protected int memUsage(PartitionedBitmap value) {
		assert (value != null);
		return value.getMemoryUsage();
	}

	public static class PartitionedBitmapCacheKey extends CacheKey {
		public final Object mBitmapTag;

		public PartitionedBitmapCacheKey(Object tag) {
			mBitmapTag = tag;
		}

		/**
		 * Hash and equality come from the tag alone, so the tag must be non-null and keys with
		 * equal tags share one slot.
		 */
		@Override
		public int hashCode() {
			return mBitmapTag.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof PartitionedBitmapCacheKey) {
				PartitionedBitmapCacheKey another = (PartitionedBitmapCacheKey) o;
				return mBitmapTag.equals(another.mBitmapTag);
			} else {
				return false;
			}
		}

		protected PartitionedBitmapCacheKey recommendBetterBitmap() {
			return null;
		}
	}
}
