/*
 * Static helpers for an Android reading app, grouped loosely by purpose: file-system work
 * (recursive deletion, existence and size checks, name and extension parsing), conversions between
 * sp, dp, px and point sizes from the display metrics, view-to-screen coordinate translation,
 * clipboard and toast helpers, network-state checks and screen and navigation-bar measurement.
 * Most methods stand alone and take everything they need as arguments; the deletion and
 * directory-size helpers call themselves on subdirectories. Mutable shared state is limited to
 * oldMsg and time, which showMsg uses to suppress repeated toasts. formatString,
 * formatStringToMulLine, quickSort, partion and the inner SortListItemClass are instance members,
 * so using them requires a PublicFunc object.
 */
package com.syteria.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.syteria.common.MD5;
import com.syteria.domain.SettingsInfo;
import com.syteria.reader.ReaderEnv;

import java.io.File;
import java.io.FileFilter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PublicFunc
{
	public static final int BUFFER_SIZE = 65536;
	/**
	 * The bare extensions come in lowercase and capital forms so callers can match either
	 * spelling; only the XML constant carries its leading dot.
	 */
	public static final String TXT_FILE_EXTENTION = "txt";
	public static final String CEBX_FILE_EXTENTION = "cebx";
	public static final String CAPITAL_TXT_FILE_EXTENTION = "TXT";
	public static final String CAPITAL_CEBX_FILE_EXTENTION = "CEBX";
	public static final String XML_FILE_EXTENTION = ".xml";
	
	/**
	 * 默认匹配尺寸中的一英寸字号（pt）
	 */
	public static final double ONE_INCH_FONT_POINTS = 72.0;
	
	/**
	 * 近似的一英寸字号（pt）
	 */
	public static final double APPROXIMATE_ONE_INCH_FONT_POINTS = 0.5;
	
	/**
	 * Hashes the URL-encoded name with MD5.MD5_32, so equal names give equal results; null or
	 * empty input returns "" instead of a hash. The one-argument URLEncoder.encode uses the
	 * platform default charset.
	 */
	public static String getUniqueFileName(String filename)
	{
		if (filename == null || filename.length() == 0)
		{
			return "";
		}
		else
		{
			return MD5.MD5_32(URLEncoder.encode(filename));
		}
	}
	
	/**
	 * Deletes every regular file under path, recursing into subdirectories, but never removes the
	 * directories themselves, so an empty folder tree remains. Returns true only when at least one
	 * subdirectory was seen; a missing path, a plain file or a directory holding only files gives
	 * false even after those files are deleted.
	 */
	public static boolean delAllFile(String path)
	{
		boolean flag = false;
		File file = new File(path);
		if (!file.exists())
		{
			return flag;
		}
		if (!file.isDirectory())
		{
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++)
		{
			// Avoids doubling the separator, so "/a/" plus "b" becomes "/a/b" rather than "/a//b".
			if (path.endsWith(File.separator))
			{
				temp = new File(path + tempList[i]);
			}
			else
			{
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile())
			{
				temp.delete();
			}
			// A file deleted just above no longer exists, so isDirectory is false for it and it is
			// not recursed into.
			if (temp.isDirectory())
			{
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Deletes depth-first: children go before their directory because File.delete fails on a
	 * non-empty directory. Returns false only for a null or empty path; it returns true when the
	 * path is already absent and true whatever the individual delete calls report.
	 */
	public static boolean delFile(String filenameWithFullPath)
	{
		if (TextUtils.isEmpty(filenameWithFullPath))
			return false;
		File file = new File(filenameWithFullPath);
		if (!file.exists())
			return true;
		if (file.isFile())
			file.delete();
		else if (file.isDirectory())
		{
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				delFile(files[i].getAbsolutePath());
			}
			file.delete();
		}
		return true;
	}
	
	public static boolean isFileExist(String filename)
	{
		if (filename == null) return false;
		File f = new File(filename);
		return f.exists();
	}
	
	public static String changeFileLengthToString(long length)
	{
		// A zero length formats as "0.00K".
		return changeFileLengthToString(length, "0.00K");
	}
	
	/**
	 * Converts bytes to KiB first, then to G above 1048576 KiB or to M above 1024 KiB, with up to
	 * two decimals. Examples: 1536 bytes gives "1.5K"; 5242880 bytes gives 5120 KiB, then "5M".
	 * Exactly 1024 KiB stays "1024K" because the comparisons are strict. Zero returns defaultSize,
	 * and negative lengths come out as negative K.
	 */
	public static String changeFileLengthToString(long length, String defaultSize)
	{
		if(length == 0) return defaultSize;
		DecimalFormat dec = new DecimalFormat("0.##");
		float fl = length / 1024.0F;
		String strL = "0";
		if (fl > 1048576.0F)
		{
			fl = fl / 1048576.0F;
			strL = String.valueOf(dec.format(fl).toString());
			strL += "G";
		}
		else
		{
			if (fl > 1024.0F)
			{
				fl = fl / 1024.0F;
				strL = String.valueOf(dec.format(fl).toString());
				strL += "M";
			}
			else
			{
				strL = String.valueOf(dec.format(fl).toString());
				strL += "K";
			}
		}
		return strL;
	}
	
	public static boolean isDirectoryExist(String path)
	{
		File file = new File(path);
		return file.isDirectory();
	}
	
	/**
	 * Returns the caller's default for a null or missing path; otherwise true only when the length
	 * is zero.
	 */
	public static boolean isEmptyFile(String filename, boolean defaultReturnValueWhenPathInvalid)
	{
		if (filename == null) return defaultReturnValueWhenPathInvalid;
		File f = new File(filename);
		if (f.exists() == false) return defaultReturnValueWhenPathInvalid;
		return (f.length() == 0) ? true : false;
	}
	
	/**
	 * Returns defaultValue for a null or nonexistent name. For an absolute path under "/sdcard",
	 * "/mnt" is prefixed only when the given name already equals its absolute form:
	 * "/sdcard/a.txt" gives "/mnt/sdcard/a.txt", while a relative name that resolves under /sdcard
	 * keeps the unprefixed absolute path.
	 */
	public static String getAbsolutePath(String fileName, String defaultValue)
	{
		String result = defaultValue; 
		if(fileName != null)
		{
			File file = new File(fileName);
			if(file.exists())
			{
				String strPath = file.getAbsolutePath();
				if(strPath.startsWith("/sdcard"))
				{
					String strResult = "/mnt" + strPath;
					if(isSameFile(strPath, fileName))
					{
						result = strResult;
					}
					else
					{
						result = strPath;
					}
				}
				else
				{
					result = strPath;
				}
			}
		}
		return result;
	}
	
	/**
	 * File.equals compares the abstract pathnames, not the files on disk, so a relative and an
	 * absolute spelling of the same file are unequal.
	 */
	public static boolean isSameFile(String filePath1, String filePath2)
	{
		File file1 = new File(filePath1);
		File file2 = new File(filePath2);
		return file1.equals(file2);
	}
	
	/**
	 * Returns the lowercased text after the last dot, or "" when there is no dot or the dot is
	 * last. The search covers the whole path, so "/dir.v2/readme" gives "v2/readme".
	 */
	public static String getFileExt(String filename)
	{
		int dotIndex = filename.lastIndexOf(".");
		String ext = "";
		if (dotIndex != -1 && dotIndex < filename.length() - 1)
		{
			ext = filename.substring(dotIndex + 1);
			ext = ext.toLowerCase();
		}
		return ext;
	}
	
	public static String getFileNameWithoutExt(String filename)
	{
		int dotIndex = filename.lastIndexOf(".");
		String name = filename;
		// A trailing dot leaves the name untouched, so "a." stays "a.".
		if (dotIndex != -1 && dotIndex < filename.length() - 1)
		{
			name = filename.substring(0, dotIndex);
		}
		return name;
	}
	
	/**
	 * 是否为正确的字体文件
	 * @param filePath
	 * @return  true : 是字体文件；false : 不是字体文件
	 */
	public static boolean isFontFile(String filePath)
	{
		boolean result = false;
		if(filePath != null)
		{
			// Stays false unless the path has a dot that is not its last character, names an
			// existing regular file and ends in "ttf" in any letter case.
			int index = filePath.lastIndexOf(".");
			if(index != -1 && index != filePath.length() - 1)
			{
				File f = new File(filePath);
				if(f.exists() && f.isFile())
				{
					String ext = filePath.substring(index + 1);
					result = ext.equalsIgnoreCase("ttf") ? true : false;
				}
			}
		}
		return result;
	}
	
	/**
	 * 将sp值转换为px值，保证文字大小不变
	 * 
	 * @param context
	 * @param spValue
	 * @return
	 */
	public static int sp2px(Context context, float spValue)
	{
		// scaledDensity includes the user's font-size setting. Adding 0.5 before the int cast
		// rounds positive results to nearest: 15sp at 1.5 gives 22.5 + 0.5 = 23.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}
	
	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 * 
	 * @param context
	 * @param dipValue
	 *            （DisplayMetrics类中属性density）
	 * @return
	 */
	public static int dip2px(Context context, float dipValue)
	{
		// Uses density alone, so the font-size setting has no effect; 10dp at 2.75 gives 27.5 +
		// 0.5, truncated to 28.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * 是否为正确的TXT
	 * @param filePath
	 * @return  true : 是TXT文件；false : 不是TXT文件
	 */
	public static boolean isTXTFile(String filePath)
	{
		boolean result = false;
		if(filePath != null)
		{
			// Applies the same checks as isFontFile, with "txt" as the extension.
			int index = filePath.lastIndexOf(".");
			if(index != -1 && index != filePath.length() - 1)
			{
				File f = new File(filePath);
				if(f.exists() && f.isFile())
				{
					String ext = filePath.substring(index + 1);
					result = ext.equalsIgnoreCase("txt") ? true : false;
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Strips the directory and the extension only when there is a "/" and a later ".";
	 * "/sdcard/x/book.txt" gives "book", but "book.txt" (no slash) and "/a/b" come back unchanged.
	 */
	public static String getFileNameByPath(String filepath)
	{
		int slashIndex = filepath.lastIndexOf("/");
		int dotIndex = filepath.lastIndexOf(".");
		String name = filepath;
		if(slashIndex != -1 && dotIndex != -1 && dotIndex > slashIndex)
		{
			name = filepath.substring(slashIndex+1, dotIndex);
		}
		return name;
	}
	
	/**
	 * Keeps everything after the last "/", so "/a/b.txt" gives "b.txt"; input without a slash is
	 * returned as is.
	 */
	public static String getFileNameByPathWithExtra(String filepath)
	{
		int slashIndex = filepath.lastIndexOf("/");
		String name = filepath;
		if(slashIndex != -1)
		{
			name = filepath.substring(slashIndex+1);
		}
		return name;
	}
	
	public static String getFileNameByShortPath(String bookshortpath)
	{
		// With no slash, nameStart is 0, so "book.txt" gives "book". A name that starts with its dot,
		// like ".hidden", gives "".
		int nameStart = bookshortpath.lastIndexOf("/") + 1;
		// Requiring the dot after nameStart means a dot that appears only in a directory name, as
		// in "/a.b/c", also yields "".
		int dotIndex = bookshortpath.lastIndexOf(".");
		if(dotIndex != -1 && dotIndex > nameStart)
		{
			return bookshortpath.substring(nameStart, dotIndex);
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * File.length returns 0 for a missing file, so a missing file cannot be told apart from an
	 * empty one here.
	 */
	public static long getFileSize(String filepath)
	{
		File f = new File(filepath);
		return f.length();
	}
	
	public static void renameFile(String oldfilename, String newfilename)
	{
		File f = new File(oldfilename);
		// After a successful rename f still denotes the old path; a failed rename is not reported
		// to the caller.
		if (f.renameTo(new File(newfilename)))
			f.delete();
	}
	
	/**
	 * Keeps everything through the last dot and appends newExt, so ("a/b.txt", "epub") gives
	 * "a/b.epub". newExt should not carry its own dot. Null input or a name with no dot returns
	 * null.
	 */
	public static String renameFileExt(String oldFile, String newExt)
	{
		String resFile = null;
		if (oldFile != null && newExt != null)
		{
			int pos = oldFile.lastIndexOf('.');
			if (pos != -1)
			{
				resFile = oldFile.substring(0, pos + 1) + newExt;
			}
		}
		return resFile;
	}
	
	public static String filterInvalidChar(String filename)
	{
		if (filename.length() <= 0)
		{
			return "";
		}
		// Replaces each of ? / \ * : " < > with "_", so "a:b?.txt" becomes "a_b_.txt"; other
		// characters such as "|" are kept.
		return filename.replaceAll("\\?|\\/|\\\\|\\*|\\:|\\\"|\\<|\\>", "_");
	}
	
	/**
	 * Percent-escapes, in lowercase hex, every byte of the default-charset encoding that is
	 * negative (high bit set) or a space, and copies other bytes as characters. "a b" gives
	 * "a%20b" and UTF-8 "é" gives "%c3%a9"; reserved characters such as "#" or "%" pass through
	 * unchanged.
	 */
	public static String normalizeURL(String str)
	{
		String retstr = "";
		byte[] array = str.getBytes();
		for (int i = 0; i < array.length; i++)
		{
			char temp;
			byte b = array[i];
			if (b < 0 || b == ' ')
			{
				retstr += String.format("%%%02x", b);
			}
			else
			{
				temp = (char) b;
				retstr += temp;
			}
		}
		return retstr;
	}
	
	/************************************************************************
	 * 浮点数比较大小
	 * @return -1:第1个数小;1:第2个数小;0:两个数相等
	 ***********************************************************************/
	public static int compareFloat(float f1, float f2)
	{
		float f = f1 - f2;
		// Differences within 1e-6 in either direction count as equal. A NaN argument fails both
		// tests and yields -1.
		if (Math.abs(f) <= 0.000001)
			return 0;
		if (f > 0.000001)
			return 1;
		else
			return -1;
	}

	public static void setFullScreenState(Activity curActivity, boolean isEnterAlready)
	{	//读取当前的设置，实现全屏/非全屏的转换。
		// Reads the shared SettingsInfo singleton. Coming from the main screen keeps the screen on
		// and, if isEnterAlready, drops fullscreen; coming from reading sets fullscreen and, if
		// isEnterAlready, drops keep-screen-on. Any other state changes nothing.
		if (SettingsInfo.getInstance().mLastStateGotoSet == SettingsInfo.LAST_STATE_GOTO_SET_FROM_MAIN)
		{	//exit fullscreen, counted on the setting.
			if(isEnterAlready)
			{
				curActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			curActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else if (SettingsInfo.getInstance().mLastStateGotoSet == SettingsInfo.LAST_STATE_GOTO_SET_FROM_READ)
		{   //If fullScreen was set
			if(isEnterAlready)
			{
				curActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			curActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	/**
	 * 按行长度格式化字符串
	 * 
	 */

	public String formatString(boolean isEng, int lineLength, String strSource)
	{
		// Null or empty input yields a single newline.
		if (strSource == null || strSource.length() == 0)
			return "\n";

		String strTarget;
		int nLen = strSource.length();
		// Text that fits on one line is returned with one newline appended.
		if (lineLength >= nLen)
		{
			return strSource + "\n";
		}
		else if (isEng || !(nLen < strSource.getBytes().length)) // 英文
		{
			strTarget = formatStringToMulLine(lineLength, strSource);
		}
		else
		// 中文
		{
			strTarget = formatStringToMulLine(lineLength, strSource);
		}

		return strTarget;
	}

	/**
	 * 将超长字符串分多行表示，以便竖排显示
	 * 
	 */
	public String formatStringToMulLine(int lineLength, String strSource)
	{
		if (strSource == null || strSource.length() == 0)
			return "\n";

		// A lineLength below 1 returns at once, so the loop always advances j by a positive step.
		if (lineLength < 1)
			return "\n";

		String strDest = "";
		int nLen = strSource.length();
		int j = 0;

		// The first chunk has no indent. Later chunks are prefixed by String.format("%1.14s", "
		// "), which yields a single space.
		if (nLen >= lineLength)
		{
			strDest += strSource.substring(j, j + lineLength) + "\n";
			j += lineLength;

			for (; j < nLen; j += lineLength)
			{
				// After four full lines the fifth shows only its first character plus "..." and
				// the loop stops. For lineLength 3 and "abcdefghijklmnop", the lines are "abc", "
				// def", " ghi", " jkl", " m...", then a final blank line.
				if (j >= lineLength * 4)
				{
					strDest += String.format("%1.14s", " ") + strSource.substring(j, j + 1) + "..." + "\n";
					break;
				}
				else if (nLen >= (j + lineLength))
				{
					strDest += String.format("%1.14s", " ") + strSource.substring(j, j + lineLength) + "\n";
				}
				else
				{
					strDest += String.format("%1.14s", " ") + strSource.substring(j) + "\n";
					break;
				}
			}

			// The multi-line result ends with an extra newline. Input exactly lineLength long
			// takes this branch, giving the source plus "\n\n".
			return strDest + "\n";
		}
		else
		{
			strDest += strSource.substring(j) + "\n";
			return strDest;
		}
	}

	/**
	 * Non-static inner class holding the string key that quickSort orders by; creating one
	 * requires an enclosing PublicFunc instance.
	 */
	public class SortListItemClass implements Cloneable
	{
		/**
		 * Starts as "", so getKey returns null only after setKey(null); partion would then throw
		 * on compareTo.
		 */
		String	mKey	= "";

		SortListItemClass()
		{
			mKey = "";
		}

		/**
		 * Clones the argument m, not this. Object.clone makes a shallow copy that shares the same
		 * key String. A CloneNotSupportedException is printed and null is returned.
		 */
		public SortListItemClass getClone(SortListItemClass m)
		{
			SortListItemClass slic = null;
			try
			{
				slic = (SortListItemClass) m.clone();
			}
			catch (CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
			return slic;
		}

		public String getKey()
		{
			return mKey;
		}

		public void setKey(String key)
		{
			this.mKey = key;
		}
	}
	
	/**
	 * Sorts arraySort in place over the inclusive range start..end in descending key order,
	 * because partion places keys at or above the pivot on its left. Keys compare with
	 * String.compareTo, which is case-sensitive UTF-16 order. Sort a whole list with
	 * quickSort(list, 0, list.size() - 1).
	 */
	public void quickSort(ArrayList<SortListItemClass> arraySort, int start, int end)
	{
		if (start < end)
		{
			int povit = partion(arraySort, start, end);
			quickSort(arraySort, start, povit - 1);
			quickSort(arraySort, povit + 1, end);
		}
	}

	/**
	 * Hole-filling partition: the last element is the pivot and its slot becomes a hole. The left
	 * scan moves the first smaller key into the hole at end, the right scan moves the first larger
	 * key into the hole at start, and the pivot fills the final hole. Keys [b, d, a, c] with pivot
	 * c become [d, c, a, b] and 1 is returned.
	 */
	public int partion(ArrayList<SortListItemClass> arraySort, int start, int end)
	{
		SortListItemClass arrayTemp = new SortListItemClass();

		arrayTemp = arraySort.get(end);
		String arrayPovit = arraySort.get(end).getKey();

		while (start < end)
		{

			while (start < end && arraySort.get(start).getKey().compareTo(arrayPovit) >= 0)
			{
				start++;
			}

			// When start has reached end, this and the later set are self-assignments and change
			// nothing.
			arraySort.set(end, arraySort.get(start));

			while (start < end && arraySort.get(end).getKey().compareTo(arrayPovit) <= 0)
			{
				end--;
			}

			arraySort.set(start, arraySort.get(end));

		}

		arraySort.set(end, arrayTemp);

		return start;
	}
	
	/**
	 * 返回字号（pt）
	 * 
	 */
	public static double getFontSize(Activity activity, int px)
	{
		double fontSize;
		
		// A negative px falls back to the reader's default font size.
		if(px < 0)
		{
			fontSize = ReaderEnv.get().getDefaultReadingFontSize();
		}
		else
		{
			float dm = PublicFunc.getDensity(activity);
			if(dm < 0f)
			{
				fontSize = ReaderEnv.get().getDefaultReadingFontSize();
			}
			else
			{
				// Gives px times density divided by 72; 36px at density 2.0 returns 1.0. A density
				// of -1 (no activity or unusable metrics) uses the default instead.
				fontSize = ((double) px * dm / PublicFunc.ONE_INCH_FONT_POINTS);
			}
		}
		return fontSize;
	}
	
	/**
	 * 获取屏幕分辨率(dp)与标准分辨率密度的比例（无法取得时返回-1） 
	 * @param activity
	 * @return
	 */
	public static float getDensity(Activity activity)
	{
		if(activity == null)
		{
			return -1f;
		}
		else
		{
			float densityIndex = activity.getResources().getDisplayMetrics().density;
			// A density at or near zero is reported like a missing activity, as -1, the marker
			// getFontSize tests with dm < 0.
			if(densityIndex > 0.000001)
			{
				return densityIndex;
			}
			else
			{
				return -1f;
			}
		}
	}
	
	/**
	 * 获取屏幕分辨率(dp)与标准分辨率密度的比例（无法取得时返回-1） 
	 * @param context
	 * @return
	 */
	public static float getDensity(Context context)
	{
		if(context == null)
		{
			return -1f;
		}
		else
		{
			// An Activity argument binds to the more specific Activity overload; this one serves
			// other Context types with the same -1 rule.
			float densityIndex = context.getResources().getDisplayMetrics().density;
			if(densityIndex > 0.000001)
			{
				return densityIndex;
			}
			else
			{
				return -1f;
			}
		}
	}
	
	/**
	 * 获取字体缩放系数的比例（文字尺寸参照标准分辨率）（无法取得时返回-1） 
	 * @param activity
	 * @return
	 */
	public static float getScaledDensity(Activity activity)
	{
		if(activity == null)
		{
			return -1f;
		}
		else
		{
			float sScaledDensity = activity.getResources().getDisplayMetrics().scaledDensity;
			// Uses scaledDensity, which includes the font-size setting, with the same -1 failure
			// marker as getDensity.
			if(sScaledDensity > 0.000001)
			{
				return sScaledDensity;
			}
			else
			{
				return -1f;
			}
		}
	}
	
	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 * @param dipValue
	 * @return > 0：对应的px值，-1：获取失败，取默认值
	 */
	public static int dipToPixel(Activity activity, int dipValue)
	{
		// Null activity or a non-positive dipValue returns the -1 marker.
		if(activity == null || dipValue <= 0)
		{
			return -1; 
		}
		else
		{
			float dm = PublicFunc.getScaledDensity(activity);
			// Unlike dip2px this uses scaledDensity and truncates rather than rounds: 3 at 1.15
			// gives 3.45, cast to 3. If getScaledDensity returns -1, the result is -dipValue.
			return (int)(dipValue * dm);
		}
	}
	
	/**
	 * 获取手机内部剩余存储空间
	 * 
	 * @return
	 */
	public static long dataSizeLeftTest() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long nBlocSize = stat.getBlockSize();
		long nAvailaBlock = stat.getAvailableBlocks();
		// Available blocks times block size, in MiB with integer division truncating: 1000 blocks
		// of 4096 bytes is 4096000 bytes, giving 3. Both factors are long before multiplying, so
		// the product does not overflow int.
		return nAvailaBlock * nBlocSize / 1024 / 1024;
	}
	
	/**
	 * 字符替换
	 * 
	 * @param motherStr
	 * @param replaced
	 * @param substitute
	 * @return String
	 */
	public static String replace(String motherStr, char replaced,
			String substitute) {
		String resultStr = null;
		// Returns null, not the input, when motherStr is null or lacks the character.
		if (motherStr == null)
			return resultStr;
		if (motherStr.indexOf(replaced) != -1) {
			char[] rep = { replaced };
			String repStr = new String(rep);
			// replaceFirst swaps only the first match and reads its arguments as a regex and a
			// replacement. A metacharacter such as '.' matches any character, so "ab.c" with '.'
			// replaces the 'a'. A '$' or '\' in substitute is read as replacement syntax.
			resultStr = motherStr.replaceFirst(repStr, substitute);
		}

		return resultStr;
	}
	
	/**
	 * 将字符串中的"&"换为"&amp;"，"<"“换为”&lt;"，">"换为"&gt;"并进一步进行URL Encode；
	 * 以防在解析含&、<、>的文档时出错，或者在选词的添加便签功能中避免同HTML标签冲突。
	 * @param content
	 * @return  String
	 */
	public static String getUrlEncode(String content)
	{
		// "&" is escaped first so the ampersands added for &lt; and &gt; are not escaped again.
		// "a<b" becomes "a&lt;b", then "a%26lt%3Bb" after URL encoding; spaces become "+". A null
		// content throws.
		if (content.contains("&"))
		{
			content = content.replaceAll("&", "&amp;");	
		}
		if(content.contains("<"))
		{
			content = content.replaceAll("<", "&lt;");	
		}
		if(content.contains(">"))
		{
			content = content.replaceAll(">", "&gt;");	
		}
	    try 
	    { 
	    	// If encoding fails, the entity-escaped but unencoded text is returned.
	    	content = URLEncoder.encode(content, "UTF-8");
	    } 
	    catch (UnsupportedEncodingException e) 
	    { 
	    	e.printStackTrace();
	    } 
	    return content; 
	}
	
	/**
	 * 设置剪切板
	 * 
	 * @param context
	 */
	public static void setClipboard(Context context, String result)
	{
		// A null context or null text is ignored. This uses the text-only
		// android.text.ClipboardManager.
		if (context == null || result == null)
		{
			return;
		}

		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null)
		{
			boolean hasClip = clipboard.hasText();
			if (hasClip)
			{
				// Any existing text is cleared before the new text is set.
				clipboard.setText("");
			}
			clipboard.setText(result);
		}
	}

	/**
	 * 获取剪切板
	 * 
	 * @param context
	 */
	public static String getClipboard(Context context)
	{
		if (context == null)
		{
			return null;
		}
		// Null is returned for a null context, a missing service or an empty clipboard.
		String result = null;
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null)
		{
			boolean hasClip = clipboard.hasText();
			if (hasClip)
			{
				result = clipboard.getText().toString();
			}
		}
		return result;
	}
	
	/**
	 * 获取输入文本内字长，每个中文占用nBytesPerWidthChar字节
	 * 
	 * @param input
	 *            输入文本
	 * @param nBytesPerWidthChar
	 * @param nBytesPerChar
	 *            本地信息分享内容中8个宽字节和字节转化为1个占位
	 * @return 返回占位数量
	 */
	public static int getStringLength(String input, int nBytesPerWidthChar,
			int nBytesPerChar)
	{
		if (input == null)
		{
			return 0;
		}
		int nResult = 0;
		int nDefLen = input.length();
		int nRawLen = input.getBytes().length;
		// Default-charset byte length minus char count gives the extra bytes of wide characters;
		// dividing by nBytesPerWidthChar counts them. Under UTF-8, where a CJK character takes 3
		// bytes, pass 2.
		int nLenWidth = (nRawLen - nDefLen) / nBytesPerWidthChar;
		int nLenSingle = nDefLen - nLenWidth;
		// Single-byte characters are grouped nBytesPerChar per unit, rounded up. "中文ab" with (2,
		// 8): 8 bytes minus 4 chars leaves 4, giving 2 wide characters; the 2 remaining singles
		// round up to 1; result 3. A zero divisor throws ArithmeticException.
		if (nLenSingle % nBytesPerChar != 0)
		{
			nResult = nLenWidth + 1 + nLenSingle / nBytesPerChar;
		}
		else
		{
			nResult = nLenWidth + nLenSingle / nBytesPerChar;
		}
		return nResult;
	}
	
	public static float getFloatZero() {
		return 0.001f;
	}
	
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		// Display.getMetrics follows the current rotation and may leave out always-visible system
		// decorations, unlike the getRealSize used in getRealHeight.
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	/**
	 * api 11以上，关闭view的硬件加速（改用软件层）
	 * 
	 * @param v
	 *            无硬件加速option
	 */
	public static void closeHardwareAcceleration(View v) {
		if (Build.VERSION.SDK_INT > 10) {
			try {
				// setLayerType is looked up by reflection; any failure is printed and ignored,
				// leaving the layer type unchanged.
				Method method = View.class.getMethod("setLayerType",
						new Class[] { int.class, Paint.class });
				method.invoke(v, new Object[] { View.LAYER_TYPE_SOFTWARE, null });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public static Point transViewCoord2ScreenCoord(View view, Point viewCoordPoint)
	{
		// Works on a copy, so the argument is never modified; a null view returns the copy
		// unshifted. (10,20) in a view whose top-left is at (100,300) gives (110,320).
		Point screenCoordPoint = new Point(viewCoordPoint);
		if(view != null)
		{
			//取得view在屏幕上的坐标
			int[] coord = new int[2];
			view.getLocationOnScreen(coord);
			screenCoordPoint.offset(coord[0], coord[1]);
		}
		
		return screenCoordPoint;
	}
	
	public static PointF transViewCoord2ScreenCoord(View view, PointF viewCoordPointF)
	{
		PointF screenCoordPointF = new PointF(viewCoordPointF.x, viewCoordPointF.y);
		if(view != null)
		{
			//取得view在屏幕上的坐标
			int[] coord = new int[2];
			view.getLocationOnScreen(coord);
			screenCoordPointF.offset(coord[0], coord[1]);
		}
		
		return screenCoordPointF;
	}
	
	public static Rect transViewCoord2ScreenCoord(View view, Rect viewCoordRect)
	{
		Rect screenCoordRect = new Rect(viewCoordRect);
		if(view != null)
		{
			//取得view在屏幕上的坐标
			int[] coord = new int[2];
			view.getLocationOnScreen(coord);
			screenCoordRect.offset(coord[0], coord[1]);
		}
		
		return screenCoordRect;
	}
	
	public static Rect transViewCoord2ScreenCoord(View view, RectF viewCoordRectF)
	{
		RectF screenCoordRectF = new RectF(viewCoordRectF);
		if(view != null)
		{
			//取得view在屏幕上的坐标
			int[] coord = new int[2];
			view.getLocationOnScreen(coord);
			screenCoordRectF.offset(coord[0], coord[1]);
		}
		Rect rect = new Rect();
		// RectF.round rounds each edge to the nearest int, so 10.4 becomes 10 and 10.6 becomes 11.
		screenCoordRectF.round(rect);
		
		return rect;
	}
	
	/**
	 * 获取 view 在屏幕上的区域
	 * @param v
	 * @return
	 */
	public static Rect getViewRectOnScreen(View v)
	{
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// getWidth and getHeight are zero before layout, which gives a rectangle of zero size at
		// the view's location.
		Rect rect = new Rect(
				location[0],
				location[1],
				location[0] + v.getWidth(),
				location[1] + v.getHeight());
		return rect;
	}
	
	/**
	 * 视图平移动画
	 * 
	 * @param v
	 * @param dxFrom
	 * @param dxTo
	 * @param dyFrom
	 * @param dyTo
	 * @param duration
	 * @param fillafter
	 * @param animListener
	 */
	public static void animateView(View v, float dxFrom, float dxTo,
			float dyFrom, float dyTo, long duration, Boolean fillafter,
			Animation.AnimationListener animListener) {
		// TranslateAnimation offsets are pixels relative to the view's current position. The
		// animation moves only the drawing, not the layout or touch area.
		TranslateAnimation anim = new TranslateAnimation(dxFrom, dxTo, dyFrom,
				dyTo);
		anim.setDuration(duration);
		// fillafter is a Boolean, so passing null throws NullPointerException on unboxing.
		anim.setFillAfter(fillafter);
		anim.setAnimationListener(animListener);
		v.startAnimation(anim);
	}
	
	/**
	 * open a link in the external browser
	 * 
	 * @param myActivity
	 * @param filePath
	 */
	public static void openBrowser(Context myActivity, String filePath) {
		// ACTION_VIEW lets the system pick a handler for the URI; startActivity throws
		// ActivityNotFoundException when none exists.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(filePath));
		myActivity.startActivity(intent);
	}
	
	/**
	 * 获取标准状态栏高度
	 * @param context
	 * @return 如果没有获取到则返回0
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0;
		try {
			// Reads the internal status_bar_height resource id by reflection and resolves it to
			// pixels. Any failure is printed and 0 is returned.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
	
	/**
	 * 进行md5加密
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String encode(String key) throws Exception {  
		byte[] digesta = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		StringBuilder s = new StringBuilder(digesta.length * 2);
		for (byte b : digesta) {  
			// Bytes below 0x10 get a leading zero, so each byte yields two hex digits and the
			// result is 32 lowercase characters; 0x0a becomes "0a".
			if ((b & 0xFF) < 0x10)
				s.append("0");
			s.append(Integer.toHexString(b & 0xFF));
		}  
		return s.toString();
	}
	
	/**
	 * 显示隐藏dialog时的动画效果
	 * @return
	 */
	public static Animation hideViewAlphaAnimation(final Runnable run){
		// Fades from opaque to transparent over 500 ms and calls run when the fade ends; the
		// caller must start the animation, and a null run throws at that point.
		AlphaAnimation anim=new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(500);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				run.run();
			}
		});
		return anim;
	}
	
	/**
	 * Last message that reached the dedup check in showMsg, used to spot repeats.
	 */
	private static String oldMsg;
	/**
	 * Time of the last toast shown, in milliseconds.
	 */
	private static long time;
	/**
	 * 显示提示消息 <br></br>
	 * 避免同时弹出提示框
	 * @param curActivity
	 * @param msgId
	 */
	public static void showMsg(Context curActivity, int msgId) {
		// Resolves the string resource, then shares the String overload's filtering and dedup.
		String msg = curActivity.getResources().getString(msgId);
		showMsg(curActivity, msg);
	}
	public static void showMsg(Context curActivity, String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		// The specific exception checks come before the generic "Exception" check, so a
		// SocketException maps to a fixed message instead of being dropped. Other texts containing
		// "Server", "subscribe" or "Exception" return without a toast and without updating oldMsg.
		if(msg.contains("SocketException") || msg.contains("ConnectException")){
			msg="网络连接错误";
		} else if(msg.contains("TimeoutException")) {
			msg="连接超时";
		} else if(msg.contains("!DOCTYPE")){
			msg="服务器错误";
		} else if(msg.contains("Server") || msg.contains("subscribe") || msg.contains("Exception")){
			return;
		}
		// A new message shows at once. A repeat shows only if more than 2000 ms have passed since
		// the last toast: the same text at 0, 1500 and 2500 ms shows at 0 and 2500. time is
		// updated only when a toast is shown.
		if (!msg.equals(oldMsg)) {
			Toast.makeText(curActivity, msg, Toast.LENGTH_SHORT).show();
			time = System.currentTimeMillis();
		} else {
			if (System.currentTimeMillis() - time > 2000) {
				Toast.makeText(curActivity, msg, Toast.LENGTH_SHORT).show();
				time = System.currentTimeMillis();
			}
		}
		oldMsg = msg;
	}
	
	public static String getProcessName(Context con, int pid) {
		String pName = null;
		ActivityManager am = (ActivityManager) con
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns null when the list is null or no entry has the given pid.
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo proInfo : list) {
				if (proInfo.pid == pid) {
					pName = proInfo.processName;
					break;
				}
			}
		}
		return pName;
	}
	
	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param filePath
	 *            被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public static boolean deleteDirectory(String filePath) {
		boolean flag = false;
		// 如果filePath不以文件分隔符结尾，自动添加文件分隔符
		if (!filePath.endsWith(File.separator)) {
			filePath = filePath + File.separator;
		}
		File dirFile = new File(filePath);
		// A missing path or a non-directory returns false.
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		flag = true;
		File[] files = dirFile.listFiles();
		// 遍历删除文件夹下的所有文件(包括子目录)
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				// 删除子文件
				flag = deleteSingleFile(files[i].getAbsolutePath());
				// The first failure stops the walk and returns false, leaving the remaining
				// entries in place.
				if (!flag)
					break;
			} else if (files[i].isDirectory()) {
				// 删除子目录
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前空目录

		if (dirFile.delete()) {
			Log.i("--Method--", "Copy_Delete.deleteDirectory: 删除目录" + filePath + "成功！");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false for a missing path, a non-file or a failed delete.
	 */
	private static boolean deleteSingleFile(String filePath$Name) {
		boolean flag = false;
		File file = new File(filePath$Name);
		// 路径为文件且不为空则进行删除
		if (file.exists() && file.isFile()) {

			if (file.delete()) {
				Log.i("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath$Name
						+ "成功！");
				return true;
			} else {
				return false;
			}
		}
		return flag;
	}
	
	
	/**
	 * 收集子目录中的html文件以及根目录下的index.html文件
	 * @param file
	 */
	public static ArrayList<File> filterIndexPath(File file)
	{
		ArrayList<File> filePaths = new ArrayList<File>();
			// Scans one level only: each subdirectory contributes its direct children whose
			// extension is html in any case, and top-level files count only when named exactly
			// "index.html". listFiles gives no guaranteed order.
			File[] value = file.listFiles();
			for(File children : value)
			{
				if(children.isDirectory())
				{
					File[] htmlFiles = children.listFiles(new FileFilter() {
						
						@Override
						public boolean accept(File pathname) {
							String fileExt = getFileExt(pathname.getName());
							if(TextUtils.isEmpty(fileExt)){
								return false;
							}else{
								return fileExt.equalsIgnoreCase("html");
							}
							
						}
					});
					
					if(htmlFiles.length>0){
						for(File f:htmlFiles){
							filePaths.add(f);
						}
					}
					
				}else{
					if(children.getName().equals("index.html")){
						filePaths.add(children);
					}
				}
			
			}
			
		return filePaths;	
		
	}
	
	
	/** 
	 * 得到指定文件目录的大小
	 * @param files 
	 * @return 
	 */  
	public static long getFileDirSize(File files) {    
	    long size = 0;    
	    File[] flist = files.listFiles();    
	    // Adds File.length for regular files and recurses into everything else.
	    for (File file : flist) {  
	        if (file.isFile()) {  
	            size = size + file.length();  
	        } else {  
	            size = size + getFileDirSize(file);  
	        }  
	    }  
	    return size;  
	}  
	
	/**
	 * 判断wifi网络是否有用
	 * @param context
	 * @return
	 */
	public static boolean checkWirelessEnable(Context context)
	{
		boolean connectable = false;
		// Wi-Fi connected counts first; otherwise any connected active network counts, so mobile
		// data also makes this return true.
		if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI))
		{
			ConnectivityManager connMgr = (ConnectivityManager) 
					context.getSystemService(Context.CONNECTIVITY_SERVICE);
			//判断wifi是否打开
			boolean isWifiEnable = checkWiFiEnable(connMgr);
			if(isWifiEnable)
			{
				connectable = true;
			}
			else
			{
				//判断网络是否连接
				boolean isActiveEnable = checkActiveEnable(connMgr);
				if(isActiveEnable)
				{
					connectable = true;
				}
			}
		}
		return connectable;
	}
	
	/**
	 * 判断wifi是否打开(可以使用)
	 * @param connMgr
	 * @return
	 */
	public static boolean checkWiFiEnable(ConnectivityManager connMgr)
	{
		//获取WIFI网络
		NetworkInfo wifiNet = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifiState = wifiNet.getState();
		if(wifiState == NetworkInfo.State.CONNECTED)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 判断网络是否存在
	 * @param connMgr
	 * @return
	 */
	public static boolean checkActiveEnable(ConnectivityManager connMgr)
	{
		boolean enable = false;
		//获取当前活动网络
		NetworkInfo activeNet = connMgr.getActiveNetworkInfo();
		// No active network gives false.
		if(activeNet != null)
		{
			NetworkInfo.State activeState = activeNet.getState();
			if(activeState == NetworkInfo.State.CONNECTED)
			{
				enable = true;
			}
		}
		return enable;
	}
	
	/**
	 * 判断手机网络是否存在
	 * @param connMgr
	 * @return
	 */
	public static boolean checkMobileEnable(ConnectivityManager connMgr)
	{
		boolean enable = false;
		// Checks the active network of any type, gated on TYPE_WIFI being a valid type, so its
		// outcome matches checkActiveEnable.
		if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI))
		{
			//获取当前活动网络
			NetworkInfo mobileNet = connMgr.getActiveNetworkInfo();
			NetworkInfo.State mobileState = mobileNet != null ? mobileNet.getState() : null;
			if(mobileState == NetworkInfo.State.CONNECTED)
			{
				enable = true;
			}
		}
		return enable;
	}
	
	/**
	 * Return codes of getNetWorkState.
	 */
	public static final int NETWORK_NONE = -1;
	public static final int NETWORK_MOBILE = 0;
	public static final int NETWORK_WIFI = 1;
	
	
	/**
	 * 判断网络变化
	 * 
	 * @param context
	 * @return int 网络状况  NETWORK_NONE-->无网络，NETWORK_WIFI-->WIFI，NETWORK_MOBILE-->手机网络
	 */
	public static int getNetWorkState(Context context) {
		int nState = NETWORK_NONE;
		// 得到连接管理器对象
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// A connected network of any other type, such as ethernet, still yields NETWORK_NONE.
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			if (activeNetworkInfo.getType() == 
					ConnectivityManager.TYPE_WIFI) {
				nState = NETWORK_WIFI;
			} else if (activeNetworkInfo.getType() == 
					ConnectivityManager.TYPE_MOBILE) {
				nState = NETWORK_MOBILE;
			}
		}
		return nState;
	}
	
	
	/**
	 * 获取设备真实分辨率（兼容能获取Navigation Bar高度的Andriod版本）
	 * @param context
	 * @return 高度
	 */
	public static int getRealHeight(Activity context)
	{
		//获取window管理者
		WindowManager windowManager= (WindowManager)context.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		//获取设备
		Display display = windowManager.getDefaultDisplay();
		
		//准备一个点保存设备分辨率
		Point point = new Point();
		
		// From API 19 getRealSize includes the navigation bar; below it getSize may leave
		// decorations out. Only the height is returned, and it follows the current rotation.
		if(Build.VERSION.SDK_INT >=19)
		{	//4.4或者之后
			display.getRealSize(point);
		}
		else
		{	//其他版本
			display.getSize(point);
		}
		//得到真实的高度
		int mRealSizeHeight = point.y;
		//得到真实的宽度
		int mRealSizeWidth = point.x;
		return mRealSizeHeight;
	}
	
	/***
	 * 判断导航栏是否显示
	 * @param con
	 * @return
	 */
	public static boolean isNavigationBarShow(Activity con) {
		boolean show;
		if(Build.VERSION.SDK_INT >= 17)
		{	//4.2或者之后
			Display display = con.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			Point realSize = new Point();
			display.getSize(size);
			display.getRealSize(realSize);
			// Only heights are compared, so a navigation bar that takes width rather than height
			// does not count as shown.
			show = realSize.y!=size.y;
		}
		else
		{	//其他版本
			//得到是否有菜单按键
			boolean menu = ViewConfiguration.get(con).hasPermanentMenuKey();
			//得到后退按钮
			boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			//有实体按键时没有导航栏
			if(menu || back)
			{
				show = false;
			}
			else
			{
				show = true;
			}
		}
		return show;
	}
	
	
	/**
	 * 获取导航栏高度，导航栏未显示时返回0
	 * @param con
	 * @return 高度
	 */
	public static int getNavigationBarHeight(Activity con)
	{
		if(!isNavigationBarShow(con)){
			return 0;
		}
		//从系统资源中读取导航栏高度
		Resources resources = con.getResources();
		// getIdentifier returns 0 when the resource is missing, and getDimensionPixelSize then
		// throws Resources.NotFoundException.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		return resources.getDimensionPixelSize(resourceId);
	}
}
