/*
 * Loads bitmaps into ImageViews through a shared memory cache and a background pool. loadImage
 * checks the memory cache, shows a placeholder on a miss, and hands the key to a BitmapWorkerTask.
 * The task asks the cache's disk layer, then builds the bitmap in the way flag selects, caches it,
 * and applies it on the UI thread only if it is still the task registered for that view in
 * mPendingTasks. The display size reaches each task through static fields that loadImage sets
 * before refresh creates the task. Two static helpers pick a sample size and decode a scaled-down
 * file.
 */
package com.galvovex.dps.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;

public class ImageWorker
{
	private static final String	IMAGE_CACHE_DIR			= "dps_cache";
	/**
	 * When flag equals this value, bitmaps go into the view's background drawable rather than its
	 * image.
	 */
	private int					IS_BOOK_SHELF_VIEW		= 1024;
	private static final String	TAG						= "ImageWorker";
	/**
	 * Passed as the last argument to BitmapUtils.loadImg when a cover is fetched for a book id.
	 */
	private static final String EMATERIAL_COVER         = "ematerial";

	/**
	 * Static, so every instance shares it, and each loadImage call overwrites it. Each task copies
	 * the size that was set when it was created.
	 */
	private static int			mImageWidth				= 384;
	private static int			mImageHeight			= 512;
	/**
	 * Stays 0 with the one-argument constructor, so that worker builds reflected images.
	 */
	private int					flag					= 0;

	protected Context			mContext;
	private ImageCache			mImageCache;
	private Bitmap				mLoadingBitmap;
	/**
	 * Read before each load step in doInBackground and again in onPostExecute; while true, tasks
	 * skip decoding and drop any result.
	 */
	private boolean				mExitTasksEarly			= false;
	protected ImageWorkerAdapter mImageWorkerAdapter;

	private Executor exec;
	/**
	 * Holds the latest task per view; weak keys let views be collected. A task's result is applied
	 * only while it is still the value for its view.
	 */
	private final Map<ImageView, BitmapWorkerTask> mPendingTasks = new WeakHashMap<ImageView, BitmapWorkerTask>();
	/**
	 * 0 consults the memory cache. 1 skips that lookup for a single call and is then reset to 0.
	 */
	private int                 mLoadType               = 0;

	/**
	 * Same as the two-argument constructor with flag 0.
	 */
	public ImageWorker(Context context)
	{
		mContext = context;

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
		cacheParams.diskCacheEnabled = false;

		// Set memory cache to 25% of mContext memory class
		cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(context) / 4;

		setImageCache(ImageCache.findOrCreateCache(context, cacheParams));
	}

	/**
	 * 
	 * @param context
	 * @param flag
	 *            1024为书架视图；0为倒影图片；其他值直接解码图片文件
	 */
	public ImageWorker(Context context, int flag)
	{
		mContext = context;

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
		cacheParams.diskCacheEnabled = false;

		this.flag = flag;

		// Set memory cache to 25% of mContext memory class
		cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(context) / 4;

		setImageCache(ImageCache.findOrCreateCache(context, cacheParams));
	}

	/**
	 * 移除缓存的图片
	 * 
	 * @param imagePath
	 */
	public void removeImage(String imagePath)
	{
		// Does nothing for a null path or when no cache is set.
		if(imagePath!=null&&mImageCache!=null)
			mImageCache.removeBitmapFromCache(imagePath);
	}

	/**
	 * 设置判断是在线还是本地加载的类型
	 * @param loadType 0在线，1本地
	 */
	public void setLoadType(int loadType)
	{
		this.mLoadType = loadType;
	}

	/**
	 * 加载图片
	 */
	public void loadImage(String imagePath, ImageView img, String id)
	{
		// Passes 0 x 0 as the display size, which becomes the size used by this call's reflected
		// image.
		loadImage(imagePath, img, 0, 0, id);
	}

	/**
	 * 加载图片
	 * 
	 * @param data
	 * @param img
	 */
	public void loadImage(String data, ImageView img, int displayWidth, int displayHeight, String id)
	{
		// Unregisters any earlier task for this view, even for empty data, so that task's result
		// is ignored when it finishes.
		mPendingTasks.remove(img);
		if (data != null && !"".equals(data))
		{
			// These static fields are shared by every instance; the task created in refresh copies
			// them at construction.
			mImageWidth = displayWidth;
			mImageHeight = displayHeight;

			Bitmap bitmap = null;

			if (mImageCache != null && mLoadType == 0)
			{
				bitmap = mImageCache.getBitmapFromMemCache(data);
			}

			// Local mode lasts one call: it is cleared here whether or not anything was found.
			if(mLoadType == 1)  // 本地加载时
				mLoadType = 0;

			if (bitmap != null)
			{
				if (flag == IS_BOOK_SHELF_VIEW)
				{
					img.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else
				{
					img.setImageBitmap(bitmap);
				}
			} else
			{
				if (flag == IS_BOOK_SHELF_VIEW)
				{
					// Clears the old background so a previous cover does not show while the new
					// one loads.
					img.setBackgroundDrawable(null);
				} else
				{
					img.setImageBitmap(mLoadingBitmap);
				}
				refresh(data, img, id);
			}
		} else
		{
			// Null or empty data shows the placeholder and starts no task.
			if (flag == IS_BOOK_SHELF_VIEW)
			{
				img.setBackgroundDrawable(null);
			} else
			{
				img.setImageBitmap(mLoadingBitmap);
			}
		}
	}

	/**
	 * 从网络加载图片
	 *
	 * @param data
	 * @param img
	 */
	public void loadImageFromUrl(String data, ImageView img, int displayWidth, int displayHeight, String id)
	{
		// Follows the same steps as loadImage; what the task actually fetches depends on flag and
		// id.
		mPendingTasks.remove(img);
		if (data != null && !"".equals(data))
		{
			mImageWidth = displayWidth;
			mImageHeight = displayHeight;

			Bitmap bitmap = null;

			if (mImageCache != null && mLoadType == 0)
			{
				bitmap = mImageCache.getBitmapFromMemCache(data);
			}

			if(mLoadType == 1)  // 本地加载时
				mLoadType = 0;

			if (bitmap != null)
			{
				if (flag == IS_BOOK_SHELF_VIEW)
				{
					img.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else
				{
					img.setImageBitmap(bitmap);
				}
			} else
			{
				if (flag == IS_BOOK_SHELF_VIEW)
				{
					img.setBackgroundDrawable(null);
				} else
				{
					img.setImageBitmap(mLoadingBitmap);
				}
				refresh(data, img, id);
			}
		} else
		{
			if (flag == IS_BOOK_SHELF_VIEW)
			{
				img.setBackgroundDrawable(null);
			} else
			{
				img.setImageBitmap(mLoadingBitmap);
			}
		}
	}

	/**
	 * 任务加入线程池
	 * */
	private void refresh(String data, ImageView img, String id)
	{
		// The pool is built on the first cache miss and reused afterwards.
		if (exec == null)
		{
			BlockingQueue queue = new LinkedBlockingQueue();
			// With an unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads only up to
			// the core size, so tasks beyond 15 running wait in the queue.
			ThreadPoolExecutor pool = new ThreadPoolExecutor(15, 200, 10, TimeUnit.SECONDS, queue);
			// Idle threads, core ones included, end after 10 seconds.
			pool.allowCoreThreadTimeOut(true);
			exec = pool;
		}
		BitmapWorkerTask task = new BitmapWorkerTask(img, id);
		// Registered before execution so the identity check in onPostExecute matches this task.
		mPendingTasks.put(img, task);
		// doInBackground reads only params[0]; the false is not used.
		task.executeOnExecutor(exec, data, false);
	}

	public void setLoadingImage(Bitmap bitmap)
	{
		mLoadingBitmap = bitmap;
	}

	public void setLoadingImage(int resId)
	{
		// Decoded right away; the same bitmap is the placeholder and the fallback passed to
		// getCoverDrawable.
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	/**
	 * 获取默认的图片
	 */
	public Bitmap getLoadingImage()
	{
		return mLoadingBitmap;
	}

	/**
	 * Adds the image cache to the worker
	 * 
	 * @param cache
	 */
	public void setImageCache(ImageCache cache)
	{
		mImageCache = cache;
	}

	public ImageCache getImageCache()
	{
		return mImageCache;
	}

	public void setExitTasksEarly(boolean exitTasksEarly)
	{
		mExitTasksEarly = exitTasksEarly;
	}

	public void setAdapter(ImageWorkerAdapter adapter)
	{
		this.mImageWorkerAdapter = adapter;
	}
	
	public ImageWorkerAdapter getAdapter()
	{
		return mImageWorkerAdapter;
	}
	
	/**
	 * The worker only stores and returns an adapter; none of its methods are called here.
	 */
	public abstract static class ImageWorkerAdapter
	{
		public abstract Object getItem(int num);

		public abstract int getSize();
	}

	private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap>
	{
		private Object data;
		private final WeakReference<ImageView> imageViewReference;
		/**
		 * Null means the cover is built from the local key by getCoverDrawable; otherwise it is
		 * downloaded through getCoverFromUrl.
		 */
		private String                         textBookId;
		/**
		 * Copied from the static fields when the task is created, so later loadImage calls cannot
		 * change this task's size.
		 */
		private final int                      reqWidth = mImageWidth;
		private final int                      reqHeight = mImageHeight;

		public BitmapWorkerTask(ImageView imageView, String id)
		{
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.textBookId = id;
		}

		// 线程执行的方法
		protected Bitmap doInBackground(Object... params)
		{
			data = params[0];
			String dataString = String.valueOf(data);
			Bitmap bitmap = null;

			// Each step is skipped once the task is cancelled, its view has been collected, or
			// early exit is set.
			if (mImageCache != null && !isCancelled() && getAttachedImageView() != null
					&& !mExitTasksEarly)
			{
                bitmap =  mImageCache.getBitmapFromDiskCache(dataString);
			}

			// 如果硬盘没有缓存图片
			if (bitmap == null && !isCancelled() && getAttachedImageView() != null
					&& !mExitTasksEarly)
			{
				// 创建Bitmap对象
				if (flag == 0 || flag == IS_BOOK_SHELF_VIEW)
				{
					if (flag == IS_BOOK_SHELF_VIEW)
					{
						if (textBookId == null)
						{

							bitmap = ImageUtils.getCoverDrawable(String.valueOf(params[0]), mLoadingBitmap);

						} else
						{
							bitmap = getCoverFromUrl(dataString, textBookId);
						}
					}
					else
					{
						// 解压Bitmap对象
						bitmap = ImageUtils.createReflectedImage(String.valueOf(params[0]), reqWidth,
								reqHeight);
					}
				} else
				{
					// Bitmap对象
					bitmap = BitmapFactory.decodeFile(String.valueOf(params[0]));
				}
			}

			// 把Bitmap对象添加到缓存中
			if (bitmap != null && mImageCache != null)
			{
				// Stored under the same key string that loadImage looks up, including bitmaps that
				// came from the disk layer.
				mImageCache.addBitmapToCache(dataString, bitmap);
			}

			return bitmap;
		}

		/**
		 * 从url中获取对应的图片
		 * 
		 * @param fcover
		 *            request url
		 * @return book cover
		 */
		private Bitmap getCoverFromUrl(String fcover, String textBookId)
		{
			// Returns null if the key holds the marker below or if the download or decode throws.
			Bitmap coverDrawable = null;
			String targetFilePath = String.valueOf(Constant.TEXTBOOK_COVER) + File.separator;

			// A key containing "ossFront[]" is logged as an empty platform response, and no
			// download is attempted.
			if (fcover.contains("ossFront[]"))
			{
				LogTag.i("云平台返回数值","为空");
			} else
			{
				try
				{
					final String imgPath = BitmapUtils.loadImg(textBookId, fcover, targetFilePath, EMATERIAL_COVER);
					// Decodes the file at the path that loadImg returns.
					coverDrawable = BitmapUtils.getBitmapByPath(imgPath);
				} catch (ClientProtocolException e)
				{
					// Errors are only printed, and the method returns null.
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			return coverDrawable;

		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			// A cancelled task or early exit discards the bitmap, which is still left in the
			// cache.
			if (isCancelled() || mExitTasksEarly)
			{
				bitmap = null;
			}

			final ImageView imageView = getAttachedImageView();
			// The identity check means a reused view shows only its most recent request, not a
			// slower, older one.
			if (bitmap != null && imageView != null && mPendingTasks.get(imageView) == this)
			{
				// Clears the foreground image first, which also removes the placeholder in shelf
				// mode.
				imageView.setImageBitmap(null);// 删除之前的bitmap对象
				if (flag == IS_BOOK_SHELF_VIEW)
				{
					imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else
				{
					imageView.setImageBitmap(bitmap);
				}
			}
		}

		/**
		 * Returns the ImageView associated with this task, or null if it
		 * has already been released.
		 */
		private ImageView getAttachedImageView()
		{
			return imageViewReference.get();
		}
	}

	/**
	 * Two passes: read the bounds, then decode with the computed sample size. Being static
	 * synchronized, calls are serialised across all instances.
	 */
	public static synchronized Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this fills outWidth and outHeight without allocating
		// pixels.
		BitmapFactory.decodeFile(filename, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * 计算inSampleSize，用于压缩图片
	 * */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// 源图片高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Stays 1 when the source already fits within both requested sides.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{
			// 计算出实际宽高和目标宽高的比率
			if (width > height)
			{
				// Starts from the ratio of the shorter side. Example: a 3000x1000 source with req
				// 100x1000 gives round(1000/1000) = 1.
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else
			{
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// Continuing the example: 3,000,000 pixels against a cap of 100*1000*2 = 200,000. The
			// loop tries 2 (750,000) and 3 (333,333), then stops at 4 (187,500).
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
			{
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

}
