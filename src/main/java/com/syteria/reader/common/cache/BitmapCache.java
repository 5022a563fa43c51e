/*
 * Keeps decoded bitmaps in memory and can move them to and from an optional FileCache. When a
 * memory slot is shrunk, its bitmap is compressed into the file cache. On a memory miss,
 * findCacheSlot decodes the file copy and adds a new memory slot for it. When a slot is discarded,
 * the file copy is removed too. Keys compare by tag alone, so the config, paint and compress
 * settings go along with a key but never split entries.
 */
package com.syteria.reader.common.cache;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import com.syteria.core.app.ManagedApp;
import com.syteria.reader.common.Public;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapCache extends Cache<Bitmap>
{
	public static class CacheKey extends Cache.CacheKey
	{
		public final Object mBitmapTag;
		private final CompressFormat mCompressFormat;
		private final int mCompressQuality;
		private final Config mBitmapConfig;
		/**
		 * Used only when loading from file, to redraw the decoded bitmap into mBitmapConfig.
		 */
		private Paint mPaint;

		public CacheKey(Object bitmapTag)
		{
			this(bitmapTag, Config.ARGB_8888);
		}
		
		public CacheKey(Object bitmapTag, Config bitmapConfig)
		{
			this(bitmapTag, CompressFormat.PNG, 100, bitmapConfig);
		}

		public CacheKey(Object bitmapTag, CompressFormat compressFormat, 
			int compressQuality, Config bitmapConfig)
		{
			mBitmapTag = bitmapTag;
			mCompressFormat = compressFormat;
			mCompressQuality = compressQuality;
			mBitmapConfig = bitmapConfig;
		}
		
		/**
		 * hashCode and equals use only mBitmapTag, so two keys with different configs or paints
		 * find the same slot.
		 */
		@Override
		public int hashCode()
		{
			return mBitmapTag.hashCode();
		}
		
		@Override
		public boolean equals(Object o)
		{
			boolean equals = false;
			
			if (o instanceof CacheKey)
			{
				CacheKey another = (CacheKey)o;
				equals = mBitmapTag.equals(another.mBitmapTag);
			}
			
			return equals;
		}
		
		public void setPaint(Paint p){
			mPaint = p;
		}
		
	}
	
	public static class FileCacheKey extends FileCache.CacheKey
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Defaults are PNG at quality 100; findBitmapFromFileCache overwrites them with the values
		 * stored on the file slot.
		 */
		public CompressFormat mCompressFormat = CompressFormat.PNG;
		public int mCompressQuality = 100;
		
		public FileCacheKey(Object bitmapTag)
		{
			super(bitmapTag);
		}
		
		public FileCacheKey(Object bitmapTag, CompressFormat compressFormat,
			int compressQuality)
		{
			super(bitmapTag);
			
			mCompressFormat = compressFormat;
			mCompressQuality = compressQuality;
		}
	}
	
	private final FileCache mFileCache;
	
	public BitmapCache(String cacheName, int capacity, FileCache fileCache)
	{
		super(cacheName, capacity, null);
		
		mFileCache = fileCache;
	}
	
	public BitmapCache(String cacheName, int capacity)
	{
		this(cacheName, capacity, null);
	}
	
	/**
	 * Calls the base lookup directly, passing false for findDiscarded, to skip the file-cache
	 * fallback in the override below.
	 */
	public synchronized boolean containsSlotInMemory(CacheKey key)
	{
		CacheSlot<Bitmap> slot = super.findCacheSlot(key,false);
		return slot!=null?true:false;
	}
	
	private final CacheValueFactory<Bitmap> mDefaultBitmapFactory = new CacheValueFactory<Bitmap>()
	{
		@Override
		public Bitmap newCacheValue(Object[] newParams)
		{
			Bitmap bitmap = newBitmapFromParams(newParams);
			assert bitmap != null;
			
			return bitmap;
		}

		// Returning false means an existing bitmap is never refilled with new parameters.
		@Override
		public boolean reuseCacheValue(Bitmap cacheValue, Object[] newParams)
		{
			return false;
		}
	};
	
	public CacheSlot<Bitmap> aquireNewSlot(CacheKey key, Bitmap bitmap)
	{
		return super.aquireNewSlot(key, mDefaultBitmapFactory, bitmap);
	}

	public CacheSlot<Bitmap> aquireCachedSlot(CacheKey key)
	{
		return super.aquireCachedSlot(key);
	}
	
	public CacheSlot<Bitmap> aquireCachedOrNewSlot(CacheKey key, Bitmap bitmap)
	{
		return super.aquireCachedOrNewSlot(key, mDefaultBitmapFactory, bitmap);
	}
	
	@Override
	protected CacheSlot<Bitmap> findCacheSlot(Cache.CacheKey key,boolean findDiscarded)
	{
		CacheKey bitmapCacheKey = (CacheKey)key;
		
		// Always looks up discarded slots too, so a discarded slot in memory hides the file copy
		// instead of being reloaded.
		CacheSlot<Bitmap> slot = super.findCacheSlot(key, true);
		if (slot != null)
		{
			if (findDiscarded || !slot.mIsDiscarded)
			{
				return slot;
			}
			return null;
		}
		
		if (slot == null)
		{
			FileCacheKey fileCacheKey = new FileCacheKey(bitmapCacheKey.mBitmapTag);
			Bitmap bitmap = findBitmapFromFileCache(fileCacheKey, bitmapCacheKey.mPaint, bitmapCacheKey.mBitmapConfig);
			if (bitmap != null)
			{
				// The new memory key takes the compress settings read back from the file slot, so
				// a later shrink writes it in the same format.
				CacheKey memCacheKey = new CacheKey(bitmapCacheKey.mBitmapTag,
					fileCacheKey.mCompressFormat, fileCacheKey.mCompressQuality, bitmapCacheKey.mBitmapConfig);
				slot = addCacheSlot(memCacheKey, mDefaultBitmapFactory, bitmap);
			}
		}
		
		return slot;
	}
	
	@Override
	protected void doShrinkCacheSlot(CacheSlot<Bitmap> slot)
	{
		// Writes only when the file cache has no slot for this tag, so repeated shrinks of one tag
		// do not write again.
		CacheKey bitmapCacheKey = (CacheKey)slot.mKey;
		FileCacheKey fileCacheKey = new FileCacheKey(bitmapCacheKey.mBitmapTag,
			bitmapCacheKey.mCompressFormat, bitmapCacheKey.mCompressQuality);
		
		dumpBitmapToFileCache(fileCacheKey, slot.mValue);
	}
	
	@Override
	protected void doDiscardCacheSlot(CacheSlot<Bitmap> slot)
	{
		CacheKey bitmapCacheKey = (CacheKey)slot.mKey;
		FileCacheKey fileCacheKey = new FileCacheKey(bitmapCacheKey.mBitmapTag);
		
		discardBitmapFromFileCache(fileCacheKey);
	}
	
	@Override
	protected boolean doRecycleCacheValue(Bitmap cacheValue, boolean operation)
	{
		return true;
	}
	
	@Override
	protected int memUsage(Bitmap cacheValue)
	{
		assert cacheValue != null;
		
		// Bytes per row times height, for example 100 by 50 ARGB_8888 gives 400 times 50, or
		// 20000.
		return cacheValue.getRowBytes() * cacheValue.getHeight();
	}
	
	/**
	 * A single Bitmap parameter is used as is, and a single String is parsed as a URI and its path
	 * decoded. Width, height and Config create a blank bitmap. Any other shape yields null.
	 */
	private Bitmap newBitmapFromParams(Object[] newParams)
	{
		Bitmap bitmap = null;
		
		if (newParams != null)
		{
			if (newParams.length == 1)
			{
				if (newParams[0] instanceof Bitmap)
				{
					bitmap = (Bitmap)newParams[0];
				}
				else if (newParams[0] instanceof String)
				{
					Uri uri = Uri.parse((String)newParams[0]);
					bitmap = BitmapFactory.decodeFile(uri.getPath());
				}
			}
			else if (newParams.length == 3)
			{
				int width = (Integer)newParams[0];
				int height = (Integer)newParams[1];
				Config config = (Config)newParams[2];
				
				bitmap = Public.createBitmap(width, height, config);
			}
		}
		
		return bitmap;
	}
	
	private Bitmap findBitmapFromFileCache(FileCacheKey fileCacheKey, Paint p, Bitmap.Config config)
	{
		Bitmap bitmap = null;
		
		if (mFileCache != null)
		{
			CacheSlot<File> fileSlot = mFileCache.aquireCachedSlot(fileCacheKey);
			if (fileSlot != null)
			{
				InputStream in = null;
				BufferedInputStream bufferedInputStream = null;
				
				try
				{
					in = new FileInputStream(fileSlot.mValue);
					if (in != null)
					{
						bufferedInputStream = new BufferedInputStream(in);
						if (bufferedInputStream != null)
						{
							bitmap = Public.decodeStream(ManagedApp.get(), in);
						}
					}
					Bitmap.Config currConfig = bitmap.getConfig();
					// Conversion happens only when both a paint and a config are given and the
					// decoded config differs. The bitmap is redrawn through the paint and the
					// decoded one is recycled.
					if(p != null && config != null){
						if(currConfig != config){
							Bitmap tmp = Public.createBitmap(bitmap.getWidth(), bitmap.getHeight(),config);
							Canvas tmpCanvas = new Canvas(tmp);
							
							Rect rect = new Rect(0,0, bitmap.getWidth(), bitmap.getHeight());
							tmpCanvas.drawBitmap(bitmap, rect, rect, p);
							
							bitmap.recycle();
							bitmap = tmp;
						}
					}
					
					fileCacheKey.mCompressQuality = ((FileCacheKey)fileSlot.mKey).mCompressQuality;
					fileCacheKey.mCompressFormat = ((FileCacheKey)fileSlot.mKey).mCompressFormat;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any failure in decoding or conversion makes the lookup behave like a miss.
					bitmap = null;
				}
				finally
				{
					if (bufferedInputStream != null)
					{
						try
						{
							bufferedInputStream.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();							
						}
					}
					
					if (in != null)
					{
						try
						{
							in.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();							
						}
					}
					
					// The file slot is released in finally, whether decoding succeeded or not.
					mFileCache.releaseSlot(fileSlot);
				}
			}
		}
		return bitmap;
	}
	
	private void dumpBitmapToFileCache(FileCacheKey fileCacheKey, Bitmap bitmap)
	{
		assert fileCacheKey != null;
		assert bitmap != null;

		// Without a file cache, a shrunk bitmap is simply not persisted.
		if (mFileCache != null && !mFileCache.containsSlot(fileCacheKey))
		{
			CacheSlot<File> fileSlot = mFileCache.aquireNewSlot(fileCacheKey);
			if (fileSlot != null)
			{
				OutputStream out = null;
				BufferedOutputStream bufferedOutputStream = null;
				
				try
				{
					out = new FileOutputStream(fileSlot.mValue);
					if (out != null)
					{
						bufferedOutputStream = new BufferedOutputStream(out);
						if (bufferedOutputStream != null)
						{
							bitmap.compress(fileCacheKey.mCompressFormat, fileCacheKey.mCompressQuality, bufferedOutputStream);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (bufferedOutputStream != null)
					{
						try
						{
							bufferedOutputStream.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();							
						}
					}
					
					if (out != null)
					{
						try
						{
							out.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();							
						}
					}
					
					mFileCache.releaseSlot(fileSlot);
				}
			}
		}
	}
	
	private void discardBitmapFromFileCache(FileCacheKey fileCacheKey)
	{
		if (mFileCache != null)
		{
			mFileCache.discardSlot(fileCacheKey);
		}
	}
}
