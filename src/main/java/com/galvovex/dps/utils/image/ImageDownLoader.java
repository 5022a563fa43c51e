/*
 * Wraps the Universal Image Loader singleton so screens can show network, local-file and drawable
 * images in an ImageView with one call each. initImageLoader sets up the global loader with a
 * size-limited disk cache in an app cache folder, four worker threads and newest-first task order.
 * Every display and cache method then goes through ImageLoader.getInstance(), so initImageLoader
 * must run first. Each display method builds its own DisplayImageOptions (placeholders, cache
 * flags, scaling, displayer) and may rewrite the path into a URI scheme. It then hands the request
 * to displayImage, sometimes with listeners that drive a ProgressBar or a caller callback, and the
 * clear methods act on the same shared caches.
 */
package com.galvovex.dps.utils.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.file.FileHelper;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class ImageDownLoader {

	// 可以根据实际项目存储图片的位置自己进行修改
	private static final String CACHE_DIR = "image_cache";
	
	
	/**
	 * Call this once, before any other method here, because each of them uses the global loader
	 * configured by this call; the cache folder comes from DiskLruCache.getDiskCacheDir with
	 * CACHE_DIR.
	 */
	public static void initImageLoader(Context context) {
		String cacheDirPath = DiskLruCache.getDiskCacheDir(context, CACHE_DIR).getAbsolutePath();
		File cacheDir = new File(cacheDirPath);
		// The disk limit is 1024*1024*Utils.getMemoryClass(context)/6 bytes in int arithmetic, so
		// a value of 96 gives 100663296/6 = 16777216 bytes, or 16 MB. Thread priority 1 is the
		// lowest Java priority. The downloader waits 10 s to connect and 30 s to read, and
		// denyCacheImageMultipleSizesInMemory keeps only one decoded size per URI in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(1)
				// 缓存大小设置
				.diskCache(createDiskCache(cacheDir, 1024 * 1024 * Utils.getMemoryClass(context) / 6))
				// 排序模式
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.threadPoolSize(4)
				.diskCacheSize(1024 * 1024 * Utils.getMemoryClass(context) / 6)

				.imageDownloader(
						new BaseImageDownloader(context, 10 * 1000, 30 * 1000))
				.build();

		ImageLoader.getInstance().init(config);

	}

	/**
	 * Prefers an LRU cache bounded by maxSize with the library's default file names. The
	 * LruDiskCache constructor can throw IOException, and then the cache falls back to an
	 * unbounded one in the same folder, where maxSize no longer applies.
	 */
	private static DiskCache createDiskCache(File cacheDir, long maxSize) {
		try {
			return new LruDiskCache(cacheDir, DefaultConfigurationFactory.createFileNameGenerator(), maxSize);
		} catch (IOException e) {
			return new UnlimitedDiskCache(cacheDir);
		}
	}

	/**
	 * Options for callers that pass them to displayImage themselves. Nothing is cached in memory
	 * or on disk, the view is cleared first, EXIF orientation is honoured, and bitmaps are
	 * downsampled by a whole-number factor and decoded as RGB_565, at 2 bytes per pixel.
	 */
	public static DisplayImageOptions getImageloader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(false)
				.resetViewBeforeLoading(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		return options;
	}
	/**
	 * Returns a new options object with the same settings as getImageloader.
	 */
	public static DisplayImageOptions initImageloader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(false)
				.resetViewBeforeLoading(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		return options;
	}

	/**
	 * Only URLs containing "http:" are shown as given; anything else, null included, first goes
	 * through Formater.formatUrl with the fixed "media.example" argument. Both branches use
	 * defaultRes for the loading, empty and failure images.
	 */
	public static void loadImageFromNet(String url,
			ImageView imageView, int defaultRes) {
		
		if (url != null && url.contains("http:")) {
			imageLoaderShowImage(url, imageView, defaultRes, defaultRes,
					defaultRes);
		} else {
			imageLoaderShowImage(Formater.formatUrl("media.example", url),
					imageView, defaultRes, defaultRes, defaultRes);
		}
	}
	
	/**
	 * Delegates to the callback overload of displayImageView, which uses defaultRes for every
	 * placeholder and calls callback after success or failure.
	 */
	public static void loadImageFromNet(String url, ImageView imageView,
			ProgressBar progressBar,
			int defaultRes, final ImageLoadingCallback callback) {
		displayImageView(url,
				imageView, progressBar,
				defaultRes, callback);
	}

	/**
	 * type为0时表示本地文件路径（按file://加载），其他值按原地址加载
	 */
	public static void imageLoaderShowImage(String imgPath, ImageView imgview,
			int LoadingRes, int emptyRes, int errorRes, int type) {
		String imgPath2 = imgPath;
		if (type == 0)
			imgPath2 = ImageDownloader.Scheme.FILE.wrap(imgPath); // Sdcard下
		imageLoaderShowImage(imgPath2, imgview, LoadingRes, emptyRes, errorRes);
	}

	// 异步显示图片
	public static void imageLoaderShowImage(String imgPath, ImageView imgview,
			int LoadingRes, int emptyRes, int errorRes) {
		// The path is passed through FileHelper.formatUrl before loading, and a fresh options
		// object is built on every call.
		String imgPath2 = FileHelper.formatUrl(imgPath);
		// Caching in memory and on disk lets repeated loads of the same URI skip the source.
		// EXACTLY_STRETCHED scales to the view's target size and upscales if needed, and
		// RoundedBitmapDisplayer(1) rounds corners by 1 pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(LoadingRes)
				.showImageForEmptyUri(emptyRes).showImageOnFail(errorRes)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(1)).build();

		// A null view only logs: no load starts and no exception is thrown.
		if (imgview != null) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(imgPath2, imgview, options);
		} else {
			Log.e("TAG", "view is null");
		}
	}

	// 异步显示图片
	public static void imageLoaderForResut(String imgPath, ImageView imgview,
			int LoadingRes, int emptyRes, int errorRes, int type,
			ImageLoadingListener listener) {
		// Applies the same type 0 file wrapping as imageLoaderShowImage but forwards listener, so
		// the caller sees start, failure, completion and cancellation.
		String imgPath1 = imgPath;
		if (type == 0)
			imgPath1 = ImageDownloader.Scheme.FILE.wrap(imgPath); // Sdcard下
		imageLoaderShowImageForResut(imgPath1, imgview, LoadingRes, emptyRes,
				errorRes, listener);
	}

	// 异步显示图片
	public static void imageLoaderShowImageForResut(String imgPath,
			ImageView imgview, int LoadingRes, int emptyRes, int errorRes,
			ImageLoadingListener listener) {
		// Uses the same options as imageLoaderShowImage; only the listener differs.
		String imgPath2 = FileHelper.formatUrl(imgPath);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(LoadingRes).showImageForEmptyUri(emptyRes)
				.showImageOnFail(errorRes).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(1)).build();
		if (imgview != null) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(imgPath2, imgview, options, listener);
		} else {
			Log.e("TAG", "view is null");
		}
	}

	/**
	 * Loads imgPath exactly as given, without FileHelper.formatUrl. It caches on disk but not in
	 * memory and fades the bitmap in over 100 ms.
	 */
	public static void displayImageView(String imgPath, ImageView imgview,
			final ProgressBar progressBar, ListView listView,int LoadingRes, 
			int emptyRes, int errorRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(LoadingRes).showImageForEmptyUri(emptyRes)
				.showImageOnFail(errorRes).cacheInMemory(false)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		if (imgview != null) {
			final ImageLoader imageLoader = ImageLoader.getInstance();
			// setOnScrollListener replaces any scroll listener the list already has. With both
			// pause flags false, loading continues during scroll and fling.
			if(listView != null){
				listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false,false));
			}
			// With a bar, the bar is reset and shown on start, hidden on failure or completion,
			// and filled as bytes arrive. Cancellation is not overridden, so the bar stays
			// visible.
			if(progressBar != null){
			imageLoader.displayImage(imgPath, imgview, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setProgress(0);
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							// Converts bytes read to a percent: 512 of 2048 gives
							// round(100*512/2048) = 25.
							progressBar.setProgress(Math.round(100.0f * current
									/ total));
						}
					});
			}else{
				imageLoader.displayImage(imgPath, imgview, options);
			}
		} else {
			Log.e("TAG", "view is null");
		}
	}
	
	/**
	 * Signals only that a load ended, whether with a bitmap or a failure; it carries no result.
	 */
	public interface ImageLoadingCallback{
		void onComplete();
	}
	/**
	 * LoadingRes serves as the loading, empty-URI and failure image. The progress bar may be null
	 * here, and callback runs after failure and after completion but not on cancellation, so a
	 * caller waiting on it gets no call for a cancelled load.
	 */
	public static void displayImageView(String imgPath, ImageView imgview,
			final ProgressBar progressBar,int LoadingRes, 
			final ImageLoadingCallback callback) {
		Log.i("","onComplete 000");
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(LoadingRes).showImageForEmptyUri(LoadingRes)
		.showImageOnFail(LoadingRes).cacheInMemory(false)
		.cacheOnDisk(true).resetViewBeforeLoading(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(100)).build();
		if (imgview != null) {
			final ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(imgPath, imgview, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							if(progressBar != null){
								progressBar.setProgress(0);
								progressBar.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							if(progressBar != null){
								progressBar.setVisibility(View.GONE);
							}
							if(callback!=null){
								callback.onComplete();
							}
							
						}
						
						@SuppressLint("NewApi")
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if(progressBar != null){
								progressBar.setVisibility(View.GONE);
							}
							Log.i("","onComplete 111");
							if(callback!=null){
								Log.i("","onComplete 222");
								callback.onComplete();
							}
						}
						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		} else {
			Log.e("TAG", "view is null");
		}
	}
	
	/**
	 * 显示本地文件夹图 片
	 * @param imgPath
	 * @param imgview
	 * @param loadingImg
	 * @param context 
	 */
	public static void showLocationImage(String imgPath, ImageView imgview,
			int loadingImg, Context context){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImg).showImageForEmptyUri(loadingImg)
				.showImageOnFail(loadingImg).cacheInMemory(false)
				.cacheOnDisk(false).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
		
		final String imageUrl = ImageDownloader.Scheme.FILE.wrap(imgPath);
		ImageLoader.getInstance().displayImage(imageUrl, imgview,options);
	}
	
	/**
	 * 显示本地文件夹图 片
	 * @param imgPath
	 * @param imageView
	 * @param loadingImg
	 * @param context 
	 */
	public static void showSizeLocationImage(final String imgPath, final ImageView imageView,final int loadingImg,
			Context context) {
		// Decodes the file for a 200x200 NonViewAware target with CROP scaling, so the library
		// never writes to imageView; the listener below does that instead.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.resetViewBeforeLoading(true).build();

		final String imageUrl = ImageDownloader.Scheme.FILE.wrap(imgPath);
		final ImageSize size = new ImageSize(200, 200);
		final NonViewAware aware = new NonViewAware(size,
				ViewScaleType.CROP);
		// loadingImg is set on start, failure and cancel. On completion the bitmap is shown only
		// if imageView's tag equals imgPath, so callers must tag the view with imgPath beforehand;
		// a recycled view tagged with another path keeps its placeholder.
		ImageLoader.getInstance().displayImage(imageUrl, aware, options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				imageView.setImageResource(loadingImg);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				imageView.setImageResource(loadingImg);
			}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				imageView.setImageResource(loadingImg);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				
				// 只在ImageView仍对应该路径时显示，避免复用的视图显示错图
				if ( imgPath.equals(imageView.getTag())) {
					imageView.setImageBitmap(loadedImage);
				}
			} 
				
		});
	}
	
	/**
	 * 显示drawable图片
	 * @param imgPath
	 * @param imgview
	 * @param context 
	 */
	public static void showDrawableImage(String imgPath, ImageView imgview,Context context){
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(false)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		
		final String imageUrl = ImageDownloader.Scheme.DRAWABLE.wrap(imgPath);
		ImageLoader.getInstance().displayImage(imageUrl, imgview,options);
	}
	
	public static DisplayImageOptions setImageLoader() {
		// A resource id of 0 sets no image for the loading, empty or failed states; images are
		// cached on disk only.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(0)
				.showImageForEmptyUri(0).showImageOnFail(0).cacheInMemory(false)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
			    .considerExifParams(true)
			    .displayer(new SimpleBitmapDisplayer())
			    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			    .bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
	
	//清除缓存
	public static void clearCache() {
		// Empties the disk cache and then the memory cache of the global loader, so later displays
		// load again from their source.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
	}
	
	public static void clearResCache(String path) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Removes a single disk-cache entry whose key is built the same way as the non-http branch
		// of loadImageFromNet; getDiskCache depends on initImageLoader having run.
		imageLoader.getDiskCache().remove(Formater.formatUrl("media.example", path));
	}
}
