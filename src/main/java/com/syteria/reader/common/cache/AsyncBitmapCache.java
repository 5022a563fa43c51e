/*
 * Caches bitmaps made on request for regions of a page. The key matches by tag, region and scale,
 * and the data object holds the bitmap. The base AsyncCache calls matchDegree to pick the best
 * existing entry. It then calls onAlloc or onReuse to get a bitmap, onFillData to draw into it
 * through onFillBitmap, and onRecycle to free it. Callers draw a filled entry through either draw
 * method, which does nothing and returns false until access is granted and the data is filled.
 */
package com.syteria.reader.common.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.syteria.core.sys.AsyncCache;
import com.syteria.reader.common.bitmap.BitmapUtils;

public class AsyncBitmapCache extends AsyncCache
{
	public static class BitmapKey extends Key
	{
		private final RectF mRegion;
		private final float mScale;
		private final int mQuality;
		
		public BitmapKey(String owner, String tag, RectF region)
		{
			// Delegates to the RectF constructor with scale 1, so the key asks for the region at
			// natural size.
			this(owner, tag, region, 1f);
		}
		
		public BitmapKey(String owner, String tag, Rect region, float scale)
		{
			super(owner, tag);
			
			mRegion = new RectF(region);
			mScale = scale;
			mQuality = Integer.MAX_VALUE;
		}

		public BitmapKey(String owner, String tag, RectF region, float scale)
		{
			super(owner, tag);
			
			mRegion = new RectF(region);
			mScale = scale;
			mQuality = Integer.MAX_VALUE;
		}

		public RectF getRegion()
		{
			return mRegion;
		}
		
		public float getScale()
		{
			return mScale;
		}
		
		/**
		 * Only the tag is compared here, not the owner; other must be a BitmapKey or the cast
		 * throws.
		 */
		@Override
		public int matchDegree(Key other)
		{
			int matchDegree = DATA_MATCH_NONE;
			
			BitmapKey bitmapKey = (BitmapKey)other;
			
			// Copies are needed because RectF.intersect below overwrites rect0 with the
			// intersection.
			RectF rect0 = new RectF(mRegion);
			RectF rect1 = new RectF(bitmapKey.mRegion);
			
			if (TextUtils.equals(getTag(), other.getTag()))
			{
				if (Float.compare(mScale, bitmapKey.mScale) == 0
					&& rect0.contains(rect1))
				{
					// Same scale with full containment of the requested region is a perfect match,
					// scored at the top of the range.
					matchDegree = Integer.MAX_VALUE;
				}
				else if (rect0.intersect(rect1))
				{
					double area0 = rect0.width() * rect0.height();
					double area1 = rect1.width() * rect1.height();
					double k = Math.min(mScale, bitmapKey.mScale) / Math.max(mScale, bitmapKey.mScale);
					
					// Score is scale ratio times the share of the other region covered. For
					// example, 0..100 against 50..150 on the x axis, both 100 high, at scales 1
					// and 2: 5000 / 10000 times 0.5 gives a quarter of Integer.MAX_VALUE.
					double degree = k * (area0 / area1) * Integer.MAX_VALUE;
					
					matchDegree = (int)Math.floor(degree);
				}
			}
			
			return matchDegree;
		}
	}

	public static abstract class BitmapData extends Data
	{		
		/**
		 * Requested size and config; the held bitmap may be larger after onReuse.
		 */
		private final int mWidth;
		private final int mHeight;
		private final Bitmap.Config mConfig;
		
		/**
		 * Reused scratch rects so the sub-rectangle draw allocates nothing per call.
		 */
		private final Rect mSrcRect = new Rect();
		private final Rect mDstRect = new Rect();
		
		private Bitmap mBitmap = null;
		
		public BitmapData(int width, int height, Bitmap.Config config)
		{
			mWidth = width;
			mHeight = height;
			mConfig = config;
		}

		public final boolean draw(Canvas canvas, int x, int y, float scale, 
				Paint paint)
		{
			boolean drawn = false;
			
			assert checkAccess();
			
			if (checkAccess() && isFilled())
			{
				if (Float.compare(scale, 1f) == 0)
				{
					canvas.drawBitmap(mBitmap, x, y, paint);
				}
				else
				{
					// The translate, scale, translate-back sequence scales about (x, y), so the
					// bitmap's top-left corner stays at (x, y) while its size changes.
					canvas.save();
					canvas.translate(x, y);
					canvas.scale(scale, scale);
					canvas.translate(-x, -y);
					canvas.drawBitmap(mBitmap, x, y, paint);
					canvas.restore();
				}
				
				drawn = true;
			}
			
			return drawn;
		}
		
		public final boolean draw(Canvas canvas, int x, int y, 
				int left, int top, int right, int bottom, float scale, 
				Paint paint)
		{
			boolean drawn = false;
			
			assert checkAccess();
			
			if (checkAccess() && isFilled())
			{
				mSrcRect.set(left, top, right, bottom);
				// The destination has the same size as the source, so the bitmap is copied 1:1
				// before any canvas scale is applied.
				mDstRect.set(x, y, x + mSrcRect.width(), y + mSrcRect.height());
				
				canvas.save();
				if (Float.compare(scale, 1f) == 0)
				{
					canvas.clipRect(mDstRect);
					canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, paint);
				}
				else
				{
					canvas.translate(x, y);
					canvas.scale(scale, scale);
					canvas.translate(-x, -y);
					canvas.clipRect(mDstRect);
					canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, paint);
				}
				canvas.restore();
				
				drawn = true;
			}
			
			return drawn;
		}
		
		@Override
		public final int minBytes()
		{
			return BitmapUtils.sizeOfBitmap(mWidth, mHeight, mConfig);
		}
		
		/**
		 * Measures the real bitmap, which can exceed minBytes when a larger bitmap was reused.
		 */
		@Override
		public final int usedBytes()
		{
			return BitmapUtils.sizeOfBitmap(mBitmap);
		}
		
		@Override
		protected final boolean onAlloc()
		{
			mBitmap = BitmapUtils.createBitmap(mWidth, mHeight, mConfig);
			
			return true;
		}
		
		/**
		 * Accepts a bitmap only from the same concrete class with the same config and at least the
		 * requested width and height. The bitmap is then moved, not shared.
		 */
		@Override
		protected final boolean onReuse(Data unused)
		{
			boolean reused = false;
			
			if (unused.getClass().equals(getClass()))
			{
				BitmapData unusedData = (BitmapData)unused;
				if (unusedData.mBitmap != null)
				{
					if (mConfig == unusedData.mBitmap.getConfig()
						&& mWidth <= unusedData.mBitmap.getWidth()
						&& mHeight <= unusedData.mBitmap.getHeight())
					{
						mBitmap = unusedData.mBitmap;
						// Clearing the donor's reference keeps its later onRecycle from recycling
						// the bitmap this entry now owns.
						unusedData.mBitmap = null;
						
						reused = true;
					}
				}
			}
			
			return reused;
		}
		
		@Override
		protected final void onRecycle()
		{
			if (mBitmap != null && !mBitmap.isRecycled())
			{
				mBitmap.recycle();
				mBitmap = null;
			}
		}
		
		@Override
		protected final void onFillData()
		{
			onFillBitmap(mBitmap);
		}
		
		/**
		 * Subclasses draw the content; the bitmap passed in may be larger than the requested width
		 * and height.
		 */
		protected abstract void onFillBitmap(Bitmap bitmap);
	}
}
