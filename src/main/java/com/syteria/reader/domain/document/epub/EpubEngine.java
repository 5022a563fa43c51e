/*
 * Process-wide holder of the kernel library. startup must run once before any get; it creates the
 * single instance, which initialises the library with the kernel directory's absolute path and
 * records the display density.
 */
package com.syteria.reader.domain.document.epub;

import android.content.Context;

import com.syteria.kernel.epublib.QzEpubLib;
import com.syteria.reader.ReaderEnv;

public class EpubEngine
{

	protected EpubEngine(Context context, ReaderEnv env)
	{
		mDkEpubLib.initialize(env.getKernelDirectory().getAbsolutePath());
		mDpi = context.getResources().getDisplayMetrics().densityDpi;
	}

	public String getKernelVersion()
	{
		return "";
	}

	public QzEpubLib getEpubLib()
	{
		assert mDkEpubLib != null;
		return mDkEpubLib;
	}

	public synchronized void setDeviceDimension(int width, int height)
	{
	}

	public static void startup(Context context, ReaderEnv env)
	{
		// A second startup trips this assertion when assertions are enabled.
		assert mSingleton == null;
		mSingleton = new EpubEngine(context, env);
	}

	public static EpubEngine get()
	{
		assert mSingleton != null;
		return mSingleton;
	}

	private static EpubEngine mSingleton = null;

	private final QzEpubLib mDkEpubLib = new QzEpubLib();
	private final int mDpi;

}
