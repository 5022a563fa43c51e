/*
 * Static helpers for files on external storage: creating, writing, appending, reading, deleting
 * and copying files; reading bytes; formatting and parsing sizes; mapping extensions to integer
 * type codes; making video thumbnails; saving bitmaps; and measuring free space. createSDJSONFile
 * is the shared creator: createSDFile, writeSDJSONFile, appendSDJSONFile and copySDFile all rely
 * on it to build parent directories first. getBookType and getBooksType produce the numeric type
 * codes that getBookLocalPath turns into a storage directory. The only shared state is hasSD,
 * which readSDFile consults.
 */
package com.galvovex.dps.utils.file;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class FileHelper {
	private static BufferedReader bufread;//读
	private static boolean hasSD = false;
	//初始化最开始，该类首先判断SD卡是否已安装

	static {
		// Evaluated once when the class loads, so mounting or unmounting storage later does not
		// change what readSDFile sees.
		hasSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Dotted extension lists used by getBookType, which compares them case-insensitively against
	 * the text from the path's last dot onward.
	 */
	public static String[] PPT_TYPE = { ".ppt", ".pptx" };
	public static String[] PDF_TYPE = { ".pdf" };
	public static String[] EPUB_TYPE = { ".epub" };
	public static String[] AUDIO_TYPE = { ".mp3", ".midi", ".wma", ".aac", ".wav" };
	public static String[] VIDEO_TYPE = { ".mp4", ".3gp", ".3gpp", ".wmv", ".avi" };
	public static String[] IMAGE_TYPE = { ".bmp", ".png", ".gif", ".jpg", ".jpeg" };
	
	
	/**
	 * The same media extensions without the dot, for getBooksType, which receives bare type words
	 * such as "mp3".
	 */
	public static String[] NO_POINT_AUDIO_TYPE={"mp3","midi","wma","aac","wav"};
	public static String[] NO_POINT_VIDEO_TYPE={"mp4","3gp","3gpp","wmv","avi"};
	public static String[] NO_POINT_IMAGE_TYPE={"bmp","png","gif","jpg","jpeg"};
	
	
	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 * 
	 */
	public static File createSDJSONFile(String fileName) throws IOException {

		// The directory part keeps everything up to and including the last '/', so "/a/b/c.json"
		// gives "/a/b/" and "/a/b/" gives itself.
		File fileDir = new File(fileName.substring(0, fileName.lastIndexOf("/") + 1));
		if (!fileDir.exists()) {
			if (!fileDir.mkdirs()) {
				// Null tells every caller that the parent directories could not be made.
				return null;
			}
		}
		File file = new File(fileName);
		// A path ending in '/' names the directory just made, so nothing is created and the
		// directory itself is returned; this is how createSDFile makes directories. A failed
		// createNewFile is only printed, and the File is still returned.
		if (!file.exists() && !file.isDirectory()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 在SD卡上创建文件（路径以/结尾时创建目录）
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean createSDFile(String fileName) {
		boolean result = false;
		try {
			// Any non-null File counts as success, even when createNewFile failed inside
			// createSDJSONFile.
			if (null != createSDJSONFile(fileName)) {
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 写入文件
	 * 
	 * @param fileName
	 * @param json
	 * @return
	 */
	public static Boolean writeSDJSONFile(String fileName, String json) {
		try {
			File file = createSDJSONFile(fileName);
			if (null != file) {
				// Without the append flag FileWriter truncates the file; the writer is closed in
				// finally even when write fails, and any IOException ends in false.
				FileWriter writer = new FileWriter(file);
				try {
					writer.write(json);
					writer.flush();
				} finally {
					writer.close();
				}
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 追加写入文件
	 * 
	 * @param fileName
	 * @param json
	 * @return
	 */
	public static Boolean appendSDJSONFile(String fileName, String json) {
		try {
			File file = createSDJSONFile(fileName);
			if (null != file) {
				// The append flag keeps existing content and adds json at the end.
				FileWriter writer = new FileWriter(file, true);
				try {
					writer.append(json);
					writer.flush();
				} finally {
					writer.close();
				}
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 清除文件
	 * 
	 * @param fileName
	 */
	public static boolean deleteSDDir(String fileName) {
		File file = new File(fileName);
		// A path that does not exist counts as already deleted.
		if (null == file || !file.exists()) {
			return true;
		}
		File[] subFile = file.listFiles();
		if (null == subFile || subFile.length == 0) {
			return true;
		}
		// Subdirectories are emptied recursively and then removed, with those results ignored; a
		// plain file that fails to delete returns false at once, leaving the remaining entries in
		// place.
		for (File f : subFile) {
			if (f.isDirectory()) {
				deleteSDDir(f.getAbsolutePath());
				f.delete();
			} else {
				if (!deleteSDFile(f.getAbsolutePath())) {
					return false;
				}
			}
		}
		if (deleteSDFile(file.getAbsolutePath())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 删除SD卡上的文件
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean deleteSDFile(String fileName) {
		// Missing files report true; otherwise the result of File.delete is returned.
		File file = new File(fileName);
		if (file == null || !file.exists()) {
			return true;
		} else {
			return file.delete();
		}
	}

	/**
	 * 读取SD卡中文本文件
	 */
	public static String readSDFile(String fileName) {
		// Returns "" both when storage was not mounted at class load and when the file is absent.
		if(!hasSD) {
			return "";
		}
		File file = new File(fileName);
		if (!file.exists()) {
			return "";
		}
		String readStr = "";
		try {
			FileReader fileread = new FileReader(fileName);
			BufferedReader bufread = new BufferedReader(fileread);
			String read = "";
			try {
				// readLine strips line terminators, so the lines are joined with no separator:
				// "a\nb" reads as "ab". A read error is printed and the text read so far is
				// returned.
				while ((read = bufread.readLine()) != null) {
					readStr += read;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					bufread.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return readStr;
	}

	/**
	 * 复制文件与目录
	 * 
	 * @param srcPath
	 * @param targetPath
	 * @return
	 */
	public static Boolean copyTo(String srcPath, String targetPath) {
		File src = new File(srcPath);
		if (!src.exists()) {
			return false;
		}
		File targetDir = new File(targetPath);
		// 因为目录总是以/结尾
		// 所以不存在时当做文件处理
		if (!targetDir.exists()) {
			if (src.isDirectory()) {
				if (!createSDFile(targetPath)) {
					return false;
				}
			} else {
				if (!copySDFile(srcPath, targetPath)) {
					return false;
				}
			}
		}

		// For a file source listFiles returns null, so the call ends here with true.
		File[] files = src.listFiles();
		if (null == files || files.length == 0) {
			return true;
		}

		// Child directories get a trailing separator so createSDJSONFile makes them as
		// directories; results of the recursive calls are not checked, and the method returns
		// true.
		for (File f : files) {
			if (f.isDirectory()) {
				copyTo(f.getAbsolutePath(), targetDir.getAbsolutePath() + File.separator + f.getName()
						+ File.separator);
			} else {
				copyTo(f.getAbsolutePath(), targetDir.getAbsolutePath() + File.separator + f.getName());
			}
		}
		return true;
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 * @param newPath
	 * @return
	 */
	public static boolean copySDFile(String oldPath, String newPath) {
		// The target and its parent directories are created first, so FileOutputStream below can
		// open it.
		File output = new File(newPath);
		if (!output.exists()) {
			if (!createSDFile(newPath)) {
				return false;
			}
		}
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				// Copies in chunks the size of the buffer, writing only the count read each time,
				// so the final partial chunk is not padded.
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				return true;
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 将文件写入流
	 * 
	 * @param fileName
	 * @return
	 */
	public static byte[] getFileByteArray(String fileName) {
		// Reads one byte at a time into memory; buffer stays null if the file cannot be opened or
		// a read fails.
		byte[] buffer = null;
		File file = new File(fileName);
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int ch;
				while ((ch = in.read()) != -1) {
					out.write(ch);
				}
				buffer = out.toByteArray();
				out.close();
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * 创建一个空的.nomedia文件
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static boolean createNomediaFile(File path) throws IOException {
		// Returns true only when this call created .nomedia; an existing marker yields false. On
		// Android, media scanning skips a directory holding this file.
		boolean result = false;

		if (!path.exists()) {
			path.mkdirs();
		}

		File file = new File(path, ".nomedia");
		if (!file.exists()) {
			result = file.createNewFile();
		}

		return result;
	}

	/**
	 * 取文件大小
	 * 
	 * @param f
	 * @return
	 * @throws Exception
	 */
	public static String getFileSizeStr(File f) throws Exception {
		long s = getFileSize(f);
		return formatFileSize(s);
	}

	/**
	 * 取文件大小
	 * 
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public static long getFileSize(File file) throws Exception {
		long s = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			// Opening a stream makes an unreadable file throw before its length is taken from
			// File.length; a missing file gives 0.
			fis = new FileInputStream(file);
			try {
				s = file.length();
			} finally {
				fis.close();
			}
		} else {
			s = 0;
		}
		return s;
	}

	/**
	 * Zero gives "". Any size below 0.1 × 1048576 bytes shows as "0.1M". Otherwise the value is
	 * divided by 1048576 (or 1073741824 from one gigabyte up) and formatted with "#.0": 5242880
	 * gives "5.0M", while 500000 gives ".5M" because '#' drops a leading zero.
	 */
	public static String formatFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new java.text.DecimalFormat("#.0");
		String fileSizeString = "";
		if (fileS != 0) {
			if (fileS < 104857.6) {// 小于0.1M
				fileSizeString = "0.1M";
			} else if (fileS < 1073741824) {// 如果小于G
				fileSizeString = df.format((double) fileS / 1048576) + "M";
			} else {// 大于等于G
				fileSizeString = df.format((double) fileS / 1073741824) + "G";
			}
		}

		return fileSizeString;
	}

	public static long convertFileSize(String filesizeString) {// 转换文件大小
		// Null, empty or one-character input returns 0, since a number and a unit letter are both
		// needed.
		if (StringUtil.isEmpty(filesizeString))
			return 0;
		if (filesizeString.length() < 2)
			return 0;
		try {
			long size = 0;
			// The last character is dropped before parsing, and the unit is chosen by that
			// character. The cast to long happens after the multiply, so "1.5M" becomes 1.5 *
			// 1048576 = 1572864.
			String filesizeStr = filesizeString.substring(0, filesizeString.length() - 1);
			// The unit match is case-sensitive: "1.5m" or an unknown letter leaves size at 0, and
			// an unparsable number returns 0 through the catch.
			if (filesizeString.endsWith("B")) {
				size = (long) Double.parseDouble(filesizeStr);
			} else if (filesizeString.endsWith("K")) {
				size = (long) (Double.parseDouble(filesizeStr) * 1024);
			} else if (filesizeString.endsWith("M")) {
				size = (long) (Double.parseDouble(filesizeStr) * 1048576);
			} else if (filesizeString.endsWith("G")) {
				size = (long) (Double.parseDouble(filesizeStr) * 1073741824);
			}

			Log.i("", "convertFileSize: " + size);
			return size;

		} catch (Exception e) {
			return 0;
		}

	}

	/**
	 * The path must contain a dot, since lastIndexOf returning -1 makes substring throw. Codes: 0
	 * dpub, 1 pdf, 2 epub, 9 ppt or pptx, 3 audio, 4 video, 5 image, -1 anything else.
	 */
	public static int getBookType(String bookPath) {
		int bookType = -1;
		String fileExt = bookPath.substring(bookPath.lastIndexOf("."));
		if (fileExt.equalsIgnoreCase(".dpub")) {
			bookType = 0;
		} else if (fileExt.equalsIgnoreCase(".pdf")) {
			bookType = 1;
		} else if (fileExt.equalsIgnoreCase(".epub")) {
			bookType = 2;
		} else if (fileExt.equalsIgnoreCase(".ppt") || fileExt.equalsIgnoreCase(".pptx")) {
			bookType = 9;
		} else {
			for (int i = 0; i < AUDIO_TYPE.length; i++) {
				if (fileExt.equalsIgnoreCase(AUDIO_TYPE[i])) {
					bookType = 3;
					break;
				}
			}
			// Each later list is searched only while no earlier one matched.
			if (bookType == -1) {
				for (int i = 0; i < VIDEO_TYPE.length; i++) {
					if (fileExt.equalsIgnoreCase(VIDEO_TYPE[i])) {
						bookType = 4;
						break;
					}
				}
				if (bookType == -1) {
					for (int i = 0; i < IMAGE_TYPE.length; i++) {
						if (fileExt.equalsIgnoreCase(IMAGE_TYPE[i])) {
							bookType = 5;
						}
					}
				}
			}
		}

		return bookType;
	}

	/**
	 * Takes a bare type word rather than a path and returns the same codes as getBookType, plus 12
	 * for "exam" and 13 for "zip"; null or empty input gives -1.
	 */
	public static int getBooksType(String bookForm) {
		int bookType = -1;
		if (TextUtils.isEmpty(bookForm)) {
			return bookType;
		}

		if (bookForm.equalsIgnoreCase("epub")) {
			bookType = 2;
		} else if (bookForm.equalsIgnoreCase("ppt") || bookForm.equalsIgnoreCase("pptx")) {
			bookType = 9;
		} else if (bookForm.equalsIgnoreCase("pdf")) {
			bookType = 1;
		} else if (bookForm.equalsIgnoreCase("dpub")) {
			bookType = 0;
		} else if (bookForm.equalsIgnoreCase("exam")) {
			bookType = 12;
		} else if (bookForm.equalsIgnoreCase("zip")) {
			bookType = 13;
		} else {
			for (int i = 0; i < NO_POINT_AUDIO_TYPE.length; i++) {
				if (bookForm.equalsIgnoreCase(NO_POINT_AUDIO_TYPE[i])) {
					return 3;
				}
			}
			for (int i = 0; i < NO_POINT_VIDEO_TYPE.length; i++) {
				if (bookForm.equalsIgnoreCase(NO_POINT_VIDEO_TYPE[i])) {
					return 4;
				}
			}
			for (int i = 0; i < NO_POINT_IMAGE_TYPE.length; i++) {
				if (bookForm.equalsIgnoreCase(NO_POINT_IMAGE_TYPE[i])) {
					return 5;
				}
			}
		}

		return bookType;
	}

	public static String getBooksTypeName(String bookForm) {
		String bookTypeName = "";
		if (TextUtils.isEmpty(bookForm)) {
			return bookTypeName;
		}

		// Lookup is by exact key, so case must match; a missing key or empty input gives "".
		if (Constant.RES_TYPE_ALIAS_MAP.containsKey(bookForm)) {

			bookTypeName = Constant.RES_TYPE_ALIAS_MAP.get(bookForm);
		}
		return bookTypeName;
	}

	/**
	 * @param bookType
	 *            取书籍本地路径
	 */
	public static String getBookLocalPath(int bookType) {

		String path = null;
		// Maps the codes from getBookType and getBooksType to Constant directories; unmatched
		// codes, including -1, return null, which callers must check before appending a file name.
		switch (bookType) {
		case 0:
			path = Constant.DOWNLOADSPATH;
			break;
		case 1:
			path = Constant.TEXTBOOK_PDFPATH;
			break;
		case 2:
			path = Constant.TEXTBOOK_EPUBPATH;
			break;
		case 3:
			path = Constant.TEXTBOOK_AUDIOPATH;
			break;
		case 4:
			path = Constant.TEXTBOOK_VIDEOPATH;
			break;
		case 5:
			path = Constant.TEXTBOOK_IMAGEPATH;
			break;
		case 9:
			path = Constant.TEXTBOOK_PPTPATH;
			break;
		case 11:
			path = Constant.TEXTBOOK_AR;
			break;
		case 12:
			path = Constant.TEXTBOOK_EXAM;
			break;
		case 13:
			path = Constant.TEXTBOOK_ZIP;
			break;
		default:
			break;
		}
		if (path != null) {
			// The trailing separator lets callers append a file name directly.
			path += File.separator;
		}

		return path;
	}

	public static Bitmap createVideoThumbnail(String url) {
		Bitmap bitmap = null;
		if (url == null) {
			return bitmap;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(url);
			// getFrameAtTime takes microseconds, so this asks for the frame near the first
			// millisecond; null input or an IllegalArgumentException from setDataSource leaves
			// bitmap null.
			bitmap = retriever.getFrameAtTime(1000);
		} catch (IllegalArgumentException ex) {
			LogTag.e("FileHelper", ex.getMessage());
		} finally {
			try {
				// Released in finally so the native retriever is freed on both success and
				// failure.
				retriever.release();
			} catch (Exception ex) {
				LogTag.e("FileHelper", ex.getMessage());
				// Ignore failures while cleaning up.
			}
		}
		return bitmap;
	}

	//将Bitmap转成Png图片
	public static String saveBitmap(String filePath, Bitmap mBitmap) {

		String savePath = null;
		File filePic = new File(filePath);
		if (!new File(filePic.getParent()).exists()) {
			new File(filePic.getParent()).mkdirs();
		}
		try {
			filePic.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(filePic);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// This return passes through finally with fOut still null, so null is returned.
			return savePath;
		} finally {
			if (fOut != null) {
				try {
					fOut.flush();
					fOut.close();
					// filePath is returned only after flush and close both succeed.
					savePath = filePath;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return savePath;
	}

	// 转换URL为utf-8
	public static String formatUrl(String url) {
		String nUrl = url;
		if (!TextUtils.isEmpty(nUrl)) {
			try {
				nUrl = new String(url.getBytes(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Backslashes become forward slashes, so "a\b" becomes "a/b"; null or empty input is
			// returned unchanged.
			nUrl = nUrl.replace('\\', '/');
		}
		return nUrl;
	}

	// 获取文件剩余空间（B）
	public static long getFreeSpace() {
		File mFile = new File(Constant.rootDir);
		// Free bytes on the partition holding Constant.rootDir, or 0 when that directory does not
		// exist.
		if (mFile != null && mFile.exists()) {
			return mFile.getFreeSpace();
		}
		return 0;
	}

}
