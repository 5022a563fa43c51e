/*
 * Drawable base class that draws from cached bitmaps of a region around what is visible, rendered
 * off the draw path. Each draw works out a render region and key, then keeps or drops the drawing
 * and rendering entries by how well their keys match. It asks the cache for a better filled entry,
 * draws the best one available and, when that is not an exact match, queues a new CacheData whose
 * fill calls the subclass's onRenderVisible. Callers set the visible bounds and maximum visible
 * size before drawing.
 */
package com.syteria.reader.ui.general;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.syteria.core.sys.AsyncCache;
import com.syteria.reader.common.bitmap.BitmapUtils;
import com.syteria.reader.common.cache.AsyncBitmapCache;

/**
 * AsyncDrawable异步绘图
 * 
 * 这是一个抽象类，继承该抽象类后可用于直接绘制缩放过的2D像素数组(或需要计算的实时的矢量像素)，其在缩放后会调用onRenderVisible函数进行异步渲染(cache),
 * 而在绘图时会指定需要绘制的区域，非需要部分将不会绘制，目的是最大限度节约系统资源。
 * 
 * 使用方法：继承该类后，实现onRenderVisible函数。
 * 
 */
public abstract class AsyncDrawable extends Drawable {

	/**
	 * Fills bitmap with the content of visibleBounds, a region in scaled drawable coordinates, at
	 * the given scale.
	 */
	protected abstract void onRenderVisible(Bitmap bitmap, RectF visibleBounds, float scale);// 抽象方法，完成可视区域的渲染函数

	private final Bitmap.Config mConfig;
	private final AsyncCache mCache;

	/**
	 * 显示区域
	 */
	private final Rect mVisibleBounds = new Rect();

	/**
	 * 缩放比例
	 */
	private float mScale = 1.0f;

	/**
	 * 预览宽度
	 */
	private float mPreviewWidth = 0.25f;
	/**
	 * 预览高度
	 */
	private float mPreviewHeight = 0.6f;

	private int mMaxVisibleWidth = 0;
	private int mMaxVisibleHeight = 0;

	/**
	 * 正在绘制区域
	 */
	private CacheData mDrawingData = null;
	/**
	 * 渲染区域
	 */
	private CacheData mRenderingData = null;

	public AsyncDrawable(Bitmap.Config bitmapConfig, AsyncCache asyncCache) {
		mConfig = bitmapConfig;
		mCache = asyncCache;
	}

	public final AsyncCache getCache() {
		return mCache;
	}

	public final void setMaxVisibleWidth(int width) {
		mMaxVisibleWidth = width;
	}

	public final void setMaxVisibleHeight(int height) {
		mMaxVisibleHeight = height;
	}

	public final void setVisibleBounds(Rect bounds) {
		mVisibleBounds.set(bounds);
	}

	public final void setVisibleBounds(int left, int top, int right, int bottom) {
		mVisibleBounds.set(left, top, right, bottom);
	}

	/**
	 * Hands both cached entries back to the cache through discardData and forgets them.
	 */
	public final void discardCache() {
		if (mDrawingData != null) {
			mCache.discardData(mDrawingData);
			mDrawingData = null;
		}
		if (mRenderingData != null) {
			mCache.discardData(mRenderingData);
			mRenderingData = null;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		boolean isDrawingExact = true;
		canvas.save();

		// 得到实际画的位置
		canvas.translate(getBounds().left, getBounds().top);

		// 得到需要显示的整个区域
		Rect renderBounds = calcRenderBounds(mVisibleBounds,
				BitmapUtils.getMaxBitmapWidth(canvas),
				BitmapUtils.getMaxBitmapHeight(canvas));

		// 尝试使用新区域开始进行绘制，如果 失败，就创建一个新的 Key,放新的进入bitmap
		CacheKey renderKey = new CacheKey(renderBounds, mScale);
		// A match degree of 0 or an empty entry means the cached data can no longer serve this
		// region, so it is discarded.
		if (mDrawingData != null
				&& (mDrawingData.isEmpty() || mDrawingData.mKey
						.matchDegree(renderKey) == 0)) {
			mCache.discardData(mDrawingData);
			mDrawingData = null;
		}
		if (mRenderingData != null
				&& (mRenderingData.isEmpty() || mRenderingData.mKey
						.matchDegree(renderKey) == 0)) {
			mCache.discardData(mRenderingData);
			mRenderingData = null;
		}
		if (mDrawingData == null) {
			mDrawingData = (CacheData) mCache.acquireData(renderKey, 1);
		} else {
			int matchDegree = mDrawingData.mKey.matchDegree(renderKey);
			// Integer.MAX_VALUE is the exact-match degree used below; for any lower degree the
			// cache is asked with a degree one higher. A filled result replaces the current entry,
			// and an unfilled one is released.
			if (matchDegree < Integer.MAX_VALUE) {
				CacheData data = (CacheData) mCache.acquireData(renderKey,
						matchDegree + 1);
				if (data != null) {
					if (data.isFilled()) {
						mCache.discardData(mDrawingData);
						mDrawingData = data;
					} else {
						mCache.releaseData(data);
					}
				}
			}
		}
		// 此时就能够得到要绘图的数组
		if (mDrawingData != null) {
			int drawingLeft = Math.round(mDrawingData.mKey.getRegion().left
					* mScale);
			int drawingTop = Math.round(mDrawingData.mKey.getRegion().top
					* mScale);
			// Rescales cached pixels made at a different scale; a key scale of 0.5 with mScale 1.0
			// draws the bitmap at 2×.
			float drawingScale = mScale / mDrawingData.mKey.getScale();
			isDrawingExact = mDrawingData.mKey.matchDegree(renderKey) == Integer.MAX_VALUE;
			if (!mDrawingData.draw(canvas, drawingLeft, drawingTop,
					drawingScale, null)) {
				drawEmpty(canvas);
			} else if (!isDrawingExact)
				invalidateSelf();
		} else {
			drawEmpty(canvas);
			isDrawingExact = false;
		}

		// 4.最后主要解决被释放的问题
		if (mRenderingData == mDrawingData)
			mRenderingData = null;
		// Once the rendering entry is filled, or is the entry being drawn, this class stops
		// tracking it.
		if (mRenderingData != null && mRenderingData.isFilled())
			mRenderingData = null;
		if (mRenderingData == null && !isDrawingExact) {
			// The new entry is released right after being added, but the field still refers to it
			// so later draws can check isFilled.
			mRenderingData = (CacheData) mCache.addData(renderKey,
					new CacheData(renderKey));
			mCache.releaseData(mRenderingData);
		}

		// 返回，结束
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// Returns 0, Android's PixelFormat.UNKNOWN.
		return 0;
	}

	/**
	 * 绘制不完全成功处理
	 * 
	 * @param canvas
	 */
	private void drawEmpty(Canvas canvas) {
		// Nothing is painted; the invalidation only schedules another draw.
		invalidateSelf();
	}

	// 计算实际渲染边界
	private Rect calcRenderBounds(Rect visibleBounds, int maxRenderWidth,
			int maxRenderHeight) {
		// An empty visible rectangle yields an empty render rectangle.
		if (!visibleBounds.isEmpty()) {
			Rect drawable_rect = new Rect(0, 0, getScaledWidth(),
					getScaledHeight());
			Rect dest = new Rect(visibleBounds);

			// 可视范围
			int cacheMaxWidth = (int) (mMaxVisibleWidth * (1.0f + mPreviewWidth));
			int cacheMaxHeight = (int) (mMaxVisibleHeight * (1.0f + mPreviewHeight));

			// 偏移框体
			dest.inset(
					-Math.max(0, cacheMaxWidth - dest.width()) / 2,
					-Math.max(0, cacheMaxHeight - dest.height()) / 2);

			// 求解矩形交集，计算dest在filler上的位置
			dest.intersect(drawable_rect);

			// Continuing the example, the area limit is min(400000, 2000000) = 400000. The first
			// pass widens 450 to 532 (400000/650 = 615), then deepens 650 to 700 (400000/532 =
			// 751), giving an area of 372400. The loop runs until the area reaches the limit or a
			// pass stops changing the size.
			int maxRenderSize = Math.min(cacheMaxWidth * cacheMaxHeight,
					drawable_rect.width() * drawable_rect.height());

			while (dest.width() * dest.height() < maxRenderSize) {

				int oldWidth = dest.width();
				dest.inset(
						-(Math.min(maxRenderSize / dest.height(), maxRenderWidth) - dest
								.width()) / 2, 0);
				dest.intersect(drawable_rect);

				int oldHeight = dest.height();
				dest.inset(
						0,
						-(Math.min(maxRenderSize / dest.width(),
								maxRenderHeight) - dest.height()) / 2);
				dest.intersect(drawable_rect);

				if (oldWidth == dest.width() && oldHeight == dest.height())
					break;
			}

			// An odd width is made even by moving the right edge one pixel.
			if (dest.width() % 2 != 0) {
				dest.right++;
			}

			return dest;
		} else {
			return new Rect();
		}
	}

	protected int getScaledWidth() {
		return (int) (getIntrinsicWidth() * mScale);
	}

	protected int getScaledHeight() {
		return (int) (getIntrinsicHeight() * mScale);
	}

	/**
	 * 缓存Bitmap数据
	 * 
	 */
	private class CacheData extends AsyncBitmapCache.BitmapData {
		private final AsyncBitmapCache.BitmapKey mKey;

		public CacheData(CacheKey key) {
			// The bitmap size is the region times the key's scale, rounded; a 200×100 region at
			// scale 0.5 gives 100×50.
			super(Math.round(key.getRegion().width() * key.getScale()),
					Math.round(key.getRegion().height() * key.getScale()),
					mConfig);
			mKey = key;
		}

		@Override
		protected void onFillBitmap(Bitmap bitmap) {
			onRenderVisible(bitmap, mKey.getRegion(), mKey.getScale());
		}

		@Override
		protected void onFillCancel() {

		}

	}

	private class CacheKey extends AsyncBitmapCache.BitmapKey {
		public CacheKey(Rect region, float scale) {
			// Keys carry the drawable's class name and toString() text, with the region and scale.
			super(AsyncDrawable.this.getClass().toString(),
					AsyncDrawable.this.toString(), region, scale);
		}
	}
}
