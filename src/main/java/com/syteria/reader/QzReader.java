/*
 * Application base class that reader code reaches through the static get(), which casts the shared
 * QzApp instance. onBackgroundInit starts the reader environment, settings, data entry, EPUB
 * engine, screen monitor, bookshelf and fonts, then registers each local font with the EPUB
 * library. The later steps depend on the earlier ones: ReaderEnv.get() is passed on, and the font
 * loop needs both FontsManager and EpubEngine to be running. It also builds one video caching
 * proxy on first request and keeps it on the application object for all later callers.
 */
package com.syteria.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import com.syteria.common.ReaderDataEntry;
import com.syteria.core.app.ManagedApp;
import com.syteria.core.ui.UiUtils;
import com.syteria.domain.SettingsInfo;
import com.syteria.reader.common.ScreenStatusMonitor;
import com.syteria.reader.common.bitmap.BitmapUtils;
import com.syteria.reader.common.bitmap.BitmapsRecycler;
import com.syteria.reader.common.videocache.DeleteVideoCacheUtil;
import com.syteria.reader.common.videocache.HttpProxyCacheServer;
import com.syteria.reader.common.videocache.MyMd5FileNameGenerator;
import com.syteria.reader.domain.bookshelf.Bookshelf;
import com.syteria.reader.domain.document.epub.EpubEngine;
import com.syteria.reader.domain.font.FontsManager;

abstract public class QzReader extends QzApp
{
	public static QzApp get_2() {return get();}
	
	public static QzReader get()
	{
		// The cast succeeds only when the running application object is a QzReader subclass;
		// otherwise it throws ClassCastException.
		return (QzReader)QzApp.get();
	}
	
	private HttpProxyCacheServer proxy;
	
	public static HttpProxyCacheServer getProxy(Context context) {
	    QzReader app = (QzReader) context.getApplicationContext();
	    // The context's application context must be this QzReader. The proxy is built on first
	    // call and then reused, so every caller shares one instance.
	    return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
	}
	
	private HttpProxyCacheServer newProxy() {
        // Cache files go under the directory from DeleteVideoCacheUtil, are named by
        // MyMd5FileNameGenerator and are capped at ONLINE_VIDEO_CAHCE_MAX_COUNT files.
        return new HttpProxyCacheServer.Builder(this).cacheDirectory(DeleteVideoCacheUtil.getVideoCacheDir(this)).maxCacheFilesCount(ONLINE_VIDEO_CAHCE_MAX_COUNT)
                .fileNameGenerator(new MyMd5FileNameGenerator())
                .build();
	}
	
	/**
	 * The field is a compile-time constant, so it already holds 100 when newProxy reads it, even
	 * though it is declared further down.
	 */
	private final int ONLINE_VIDEO_CAHCE_MAX_COUNT = 100;
	
	@Override
	protected void onBackgroundInit()
	{
		// ReaderEnv must start first, because ReaderEnv.get() is handed to EpubEngine and
		// Bookshelf below.
		ReaderEnv.startup(this);
		SettingsInfo.createInstance(get());
		ReaderDataEntry.startup();
		addOnRunningStateChangedListener(new ManagedApp.OnRunningStateChangedListener(){
			@Override
			public void onRunningStateChanged(ManagedApp app, ManagedApp.RunningState oldState, ManagedApp.RunningState newState) {
				// Only the move to UNDERGROUND frees bitmaps, with the ApplicationExit reason; all
				// other state changes are ignored.
				if (newState == ManagedApp.RunningState.UNDERGROUND)
				    BitmapUtils.recycleBitmaps(BitmapsRecycler.RecycleReason.ApplicationExit);
			}
			});
		
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		// Caps the async image cache at five full-screen ARGB_8888 frames (4 bytes per pixel). On
		// a 1080x1920 screen one frame is 8,294,400 bytes, so the cap is about 41 MB.
		UiUtils.asyncCache.setMemLimit(BitmapUtils.sizeOfBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888) * 5);
		
        EpubEngine.startup(this, ReaderEnv.get());
	    ScreenStatusMonitor.startup(this);
        Bookshelf.startup(this, ReaderEnv.get());
        FontsManager.startup(this);

        // register every local font with the epub engine, named after its file without extension
        FontsManager.LocalFontInfo[] fonts = FontsManager.get().getLocalFonts();
        for (FontsManager.LocalFontInfo each : fonts)
        {
            String fontName = each.getFontFile().getName();
            // Every font file name must contain a dot, or lastIndexOf returns -1 and substring
            // throws. Only the last extension is cut, so "a.b.otf" becomes "a.b".
            fontName = fontName.substring(0, fontName.lastIndexOf("."));
            // The start time is taken only so the log can show how long registration took.
            long begin = System.currentTimeMillis();
            Log.i("fontRegist", "init font:" + fontName + "start");
            Log.i("fontRegist", "fontpath :" + each.getFontFile().getAbsolutePath());
            EpubEngine.get().getEpubLib().registerFont(fontName, each.getFontFile().getAbsolutePath());
            Log.i("fontRegist", "init font" + fontName + "end,cost time" + (System.currentTimeMillis() - begin) + "ms");
        }
	}

	private void init()
	{
		UnCeHandler catchExcep = new UnCeHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(catchExcep);
	}

	@Override
	public Class<? extends Activity> getMainActivityClass()
	{
		return QzMainActivity.class;
	}
}
