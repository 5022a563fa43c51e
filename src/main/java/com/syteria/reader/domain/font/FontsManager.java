package com.syteria.reader.domain.font;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syteria.domain.SettingsInfo;
import com.syteria.reader.ReaderEnv;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reading fonts on this device: the .ttf/.otf files in the reader's font folder, registered
 * with the EPUB engine at start-up, and the prompt shown when a store book's font is missing.
 */
public class FontsManager {

	/** A font the reader knows of. */
	public abstract static class FontInfo {
		public abstract String getFontName();
	}

	/** A font file on this device. */
	public static class LocalFontInfo extends FontInfo {
		private final File mFontFile;

		public LocalFontInfo(File fontFile) {
			mFontFile = fontFile;
		}

		public File getFontFile() {
			return mFontFile;
		}

		public String getFileName() {
			return mFontFile.getName();
		}

		public String getFullPath() {
			return mFontFile.getAbsolutePath();
		}

		/** The file name without its extension. */
		@Override
		public String getFontName() {
			String name = mFontFile.getName();
			int dot = name.lastIndexOf('.');
			return dot > 0 ? name.substring(0, dot) : name;
		}
	}

	public interface FontPromptCallback {
		void onOk();

		void onCancel();
	}

	private static FontsManager sManager = null;
	private final Context mContext;
	private final CopyOnWriteArrayList<FontInfoListener> mListeners = new CopyOnWriteArrayList<FontInfoListener>();
	private AlertDialog mPrompt = null;

	private FontsManager(Context context) {
		mContext = context;
	}

	public static void startup(Context context) {
		sManager = new FontsManager(context);
	}

	public static FontsManager get() {
		return sManager;
	}

	/** The kernel's directory, where the app's own font is too. */
	public File getFontDirectory() {
		return ReaderEnv.get().getKernelDirectory();
	}

	public LocalFontInfo[] getLocalFonts() {
		File[] files = getFontDirectory().listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName().toLowerCase();
				return file.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf"));
			}
		});
		if (files == null) {
			return new LocalFontInfo[0];
		}
		Arrays.sort(files);
		ArrayList<LocalFontInfo> fonts = new ArrayList<LocalFontInfo>();
		for (File each : files) {
			fonts.add(new LocalFontInfo(each));
		}
		return fonts.toArray(new LocalFontInfo[0]);
	}

	public void addFontInfoListener(FontInfoListener listener) {
		mListeners.addIfAbsent(listener);
	}

	public void removeFontInfoListener(FontInfoListener listener) {
		mListeners.remove(listener);
	}

	/** Tells the listeners that the fonts changed (one was added or removed). */
	public void notifyFontInfoChanged() {
		for (FontInfoListener each : mListeners) {
			each.onFontInfoChanged();
		}
	}

	/** The font file the reader uses for Chinese text. */
	public String getCurZhFontFileFullPath() {
		return SettingsInfo.getInstance().getCurFontFullPath();
	}

	/** The display name of the font at the path (its file name without extension). */
	public String getFontNameInfo(String fontPath) {
		if (fontPath == null || fontPath.length() == 0) {
			return "";
		}
		return new LocalFontInfo(new File(fontPath)).getFontName();
	}

	/** A store book is typeset for the reader's own fonts; it lacks them while none is on the device. */
	public boolean isLackDkBookFont() {
		return getLocalFonts().length == 0;
	}

	public boolean isWifiAutoDownloadFont() {
		return mContext.getSharedPreferences("reader_fonts", Context.MODE_PRIVATE).getBoolean("wifi_auto_download", false);
	}

	public void promptLackFont(Activity activity, final FontPromptCallback callback) {
		dismissMessage();
		mPrompt = new AlertDialog.Builder(activity)
				.setMessage(activity.getString(com.syteria.readercore.R.string.reading__fonts__lack_prompt))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onOk();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel();
					}
				}).create();
		mPrompt.show();
	}

	public void dismissMessage() {
		if (mPrompt != null && mPrompt.isShowing()) {
			mPrompt.dismiss();
		}
		mPrompt = null;
	}
}
