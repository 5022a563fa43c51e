package com.syteria.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import com.syteria.common.QzFilePathMgr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reader's environment: its directories, fonts, preferences and device facts. startup also loads
 * the EPUB/TXT kernel's native library ("qzkernel") that com.syteria.kernel's native methods live in.
 */
public class ReaderEnv {
	public static final String KERNEL_LIBRARY = "qzkernel";

	public enum PrivatePref {
		READING, BOOKSHELF
	}

	public interface OnDownloadStoragePathChangedListener {
		void OnDownloadStoragePathChanged();
	}

	/** False while a sequence view handles a touch itself, so the pages do not take it. */
	public static boolean mCanIntercept = true;

	private static ReaderEnv sEnv = null;
	private final Context mContext;
	private final QzFilePathMgr mPathMgr = new QzFilePathMgr();
	private final CopyOnWriteArrayList<OnDownloadStoragePathChangedListener> mStorageListeners =
			new CopyOnWriteArrayList<OnDownloadStoragePathChangedListener>();
	private Typeface mZhFace = null;

	protected ReaderEnv(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void startup(Context context) {
		try {
			System.loadLibrary(KERNEL_LIBRARY);
		} catch (UnsatisfiedLinkError e) {
			Log.e("ReaderEnv", "kernel library " + KERNEL_LIBRARY + " not found", e);
		}
		sEnv = new ReaderEnv(context);
		// the app's font ships in the assets; the kernel keeps its copy in its directory
		File font = sEnv.getAppZhFontFile();
		if (!font.exists()) {
			try (InputStream in = context.getAssets().open("kernel/" + font.getName())) {
				Files.copy(in, font.toPath());
			} catch (IOException e) {
				Log.e("ReaderEnv", "font " + font.getName() + " not copied", e);
			}
		}
		int versionCode = sEnv.getVersionCode();
		if (sEnv.getPref().getInt("version_code", 0) != versionCode) {
			sEnv.getPref().edit().putInt("last_version_code", sEnv.getPref().getInt("version_code", 0))
					.putInt("version_code", versionCode).apply();
		}
	}

	public static ReaderEnv get() {
		return sEnv;
	}

	private static File dir(File file) {
		file.mkdirs();
		return file;
	}

	private SharedPreferences getPref() {
		return mContext.getSharedPreferences("reader_env", Context.MODE_PRIVATE);
	}

	private SharedPreferences getPref(PrivatePref pref) {
		return mContext.getSharedPreferences("reader_" + pref.name().toLowerCase(), Context.MODE_PRIVATE);
	}

	private int getVersionCode() {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	// ---- directories ----

	/** Where the kernel keeps its own resources (fonts). */
	public File getKernelDirectory() {
		return dir(new File(mContext.getFilesDir(), "kernel"));
	}

	public File getTempDirectory() {
		return dir(new File(mContext.getCacheDir(), "reader_temp"));
	}

	public File getReadingCacheDirectory() {
		return dir(new File(mContext.getCacheDir(), "reading"));
	}

	public File getDatabaseDirectory() {
		return dir(mContext.getDatabasePath("reader").getParentFile());
	}

	public File getExternalFilesDirectory() {
		File external = mContext.getExternalFilesDir(null);
		return dir(external != null ? external : new File(mContext.getFilesDir(), "external"));
	}

	public File getDownloadedCoverDirectory() {
		return dir(new File(mPathMgr.getReaderRoot(), "Downloads/Covers"));
	}

	public File getBookDownloadDirectory() {
		return dir(new File(mPathMgr.getReaderRoot(), "Downloads/Fiction"));
	}

	public boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public void addOnDownloadStoragePathChangedListener(OnDownloadStoragePathChangedListener listener) {
		mStorageListeners.addIfAbsent(listener);
	}

	// ---- fonts ----

	/** The app's Chinese font; the kernel directory holds it. */
	public File getAppZhFontFile() {
		return new File(getKernelDirectory(), "DroidSansFallback.ttf");
	}

	public Typeface getAppZhFontFace() {
		if (mZhFace == null) {
			File file = getAppZhFontFile();
			mZhFace = file.exists() ? Typeface.createFromFile(file) : Typeface.DEFAULT;
		}
		return mZhFace;
	}

	public Typeface getAppNumFontFace() {
		return getAppZhFontFace();
	}

	public File getDefaultReadingZhFontFile() {
		return getAppZhFontFile();
	}

	public File getDefaultReadingEnFontFile() {
		return getAppZhFontFile();
	}

	/** Default reading font size in pixels: 18dp, more on a tablet. */
	public int getDefaultReadingFontSize() {
		float density = mContext.getResources().getDisplayMetrics().density;
		return Math.round((isTablet() ? 22 : 18) * density);
	}

	// ---- device ----

	public boolean isTablet() {
		return QzPublic.isPAD(mContext);
	}

	/** The HD (tablet) layout of the reader. */
	public boolean forHd() {
		return isTablet();
	}

	// ---- preferences ----

	public int getLastVersionCode() {
		return getPref().getInt("last_version_code", 0);
	}

	public void countOpenBook() {
		getPref().edit().putInt("open_book_count", getPref().getInt("open_book_count", 0) + 1).apply();
	}

	/** True once a second book has been opened. */
	public boolean getIsOpenSecondBook() {
		return getPref().getInt("open_book_count", 0) >= 2;
	}

	public boolean getSyncBookshelfEnabled() {
		return getPref().getBoolean("sync_bookshelf", false);
	}

	public String getPrefString(PrivatePref pref, String key, String defValue) {
		return getPref(pref).getString(key, defValue);
	}

	public void setPrefString(PrivatePref pref, String key, String value) {
		getPref(pref).edit().putString(key, value).apply();
	}

	public boolean getPrefBoolean(PrivatePref pref, String key, boolean defValue) {
		return getPref(pref).getBoolean(key, defValue);
	}

	public void setPrefBoolean(PrivatePref pref, String key, boolean value) {
		getPref(pref).edit().putBoolean(key, value).apply();
	}

	public int getPrefInt(PrivatePref pref, String key, int defValue) {
		return getPref(pref).getInt(key, defValue);
	}

	public void setPrefInt(PrivatePref pref, String key, int value) {
		getPref(pref).edit().putInt(key, value).apply();
	}

	/** The set* calls apply at once; this is kept for the callers that commit after a batch. */
	public void commitPrefs() {
	}
}
