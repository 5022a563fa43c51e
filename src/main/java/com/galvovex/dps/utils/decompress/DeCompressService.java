/*
 * Unpacks textbook packages, either downloaded books or locally imported .dpub archives, into
 * folders under Constant.DOWNLOADSPATH and records them in the TextBook table; paper packages are
 * handed to DaoFactory.savePaperData instead. startDeCompressByDownLoad starts a worker thread
 * that unzips one book into a random folder, renames that folder to the book id and reports
 * onComplete(1). startDeCompressByImport runs an AsyncTask that unzips each listed package,
 * refuses cloud packages and inserts the rest as new rows, then reports onComplete(2). Both entry
 * points first store the Context and the "data" SharedPreferences in fields that the database,
 * preference and cloud steps read. Errors go as text to the single registered listener, and each
 * finished book folder gets a HAS_DECOMPRESSED directory as a marker.
 */
package com.galvovex.dps.utils.decompress;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;

import com.galvovex.cebx.internal.utils.FileUtils;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.dao.CPUserDao;
import com.galvovex.dps.db.cloudplatforms.dao.PersonCertDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.entity.DpubMsg;
import com.galvovex.dps.db.cloudplatforms.entity.DpubMsgRes;
import com.galvovex.dps.db.cloudplatforms.entity.Goods;
import com.galvovex.dps.db.cloudplatforms.entity.MainXML;
import com.galvovex.dps.db.cloudplatforms.entity.PersonCert;
import com.galvovex.dps.db.cloudplatforms.entity.PersonCertData;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.mobile.study.data.DaoFactory;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.xmlwise.Plist;
import com.galvovex.xmlwise.XmlParseException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解压服务，可以解压本地资源或者下载下来的资源，通过异步线程循环操作
 * 
 */
public class DeCompressService {
	/**
	 * Values for the dpub_type argument of beginDecompressDpubs and saveState: import refuses
	 * cloud packages and inserts a new row, while download updates the book it was given.
	 */
	private final String DPUB_IMPORT = "import"; // 导入资源进行解压
	private final String DPUB_DOWNLOAD = "download"; // 下载资源进行解压

	/**
	 * Used as Message.what by checkPersonCert; saveTheCloudBooks goes on to getGoodsByPC only on
	 * the legal value and reports message.obj on the error value.
	 */
	private final int GET_DATA_LEGAL = 1028; // 合法的资源
	private final int GET_DATA_ERROR = 1029; // 不合法的资源

	/**
	 * Created lazily by whichever path needs it first and closed after a successful download,
	 * paper or import run; the worker thread and the import task share this one field.
	 */
	private TextBookSQLiteDatabase textBookSQLiteDatabase;
	/**
	 * Passed to BitmapUtils.loadImg as the image type when a cloud cover is fetched.
	 */
	private static final String EMATERIAL_COVER = "ematerial"; // 封面图片的类型
	/**
	 * Read for user_id and user_name, each of which falls back to xxx when absent.
	 */
	private SharedPreferences sp;// 用于获取当前登录用户的信息
	/**
	 * Only one listener is held; completion and error text both go to it, and every callback is
	 * skipped while it is null.
	 */
	private IDecompressCompleteListener mCompleteListener; // 完成标识,监听接口
	private Context mContext;
	private static String TEST_TAG = "BookItemView  DeCompress";

	/**
	 * 解压完成后的监听借口，通过判断解压完成的标识：
	 * 1：下载并解压完成，2：从本地导入的解压完成
	 */
	public interface IDecompressCompleteListener {
		/**
		 * Receives 1 after a download or paper book is written, and 2 when an import batch ends,
		 * even if some packages in that batch failed.
		 */
		public void onComplete(int iCompleteFlag);

		/**
		 * Receives user-facing error text, or the errorcode string from a cloud JSON reply.
		 */
		public void onErrorLog(String sError);
	}

	/**
	 * 解压线程，用于解压下载完成的资源
	 * 
	 */
	class DecompressThreadForDownload extends Thread {

		private TextBook mBook; // 操作的Book
		private String mGeneralKey; // 通用key

		public DecompressThreadForDownload(TextBook book, String sGeneralKey) {
			this.mBook = book;
			this.mGeneralKey = sGeneralKey;
		}

		/**
		 * Book type 0 takes the dpub unzip path and type 6 the paper path; any other type, or a
		 * null book, ends the thread with no callback.
		 */
		public void run() {
			// 先检查文件操作所需的文件夹是否创建好，如果没有的话就新建一下
			creatDirectory();

			if (mBook != null) {
				if (mBook.getBookType() == 0) {
					LogTag.i("", "解压dpub: " + mBook.getTextBookName());
					startDecompressForDownload(mBook, mGeneralKey);
				} else if (mBook.getBookType() == 6) {
					LogTag.i("", "解压paper: " + mBook.getTextBookName());
					startDecompressPaper(mBook);
				}
			}

		}
	}

	/**
	 * 开启解压，从下载解压
	 * 
	 * @param context
	 *          ,上下文
	 * @param textBook
	 *          TextBook
	 */
	public void startDeCompressByDownLoad(Context context, TextBook textBook, String general) {
		// mContext and sp are set before the thread starts because the worker builds the database
		// from mContext; calling this again replaces these shared fields for any thread still
		// running.
		LogTag.i(TEST_TAG, "书名是：" + textBook.getBookName());
		mContext = context;
		sp = mContext.getSharedPreferences("data", mContext.MODE_PRIVATE);
		DecompressThreadForDownload threadDownload = new DecompressThreadForDownload(textBook, general);
		threadDownload.start();
	}

	/**
	 * 开启解压，从导入解压
	 * 
	 * @param localBookNames
	 *          解压本地资源
	 * @param context
	 *          ,上下文
	 */
	public void startDeCompressByImport(ArrayList<String> localBookNames, Context context,boolean deletedpub) {
		// The import task's background step needs mContext and sp, so they are assigned before
		// execute().
		mContext = context;
		sp = mContext.getSharedPreferences("data", mContext.MODE_PRIVATE);
		DecompressTaskByImport initEngineTask = new DecompressTaskByImport(localBookNames,deletedpub);
		initEngineTask.execute();
	}

	/**
	 * 解压 调用 @param book @param generalKey @return
	 */
	private void startDecompressForDownload(TextBook book, String generalKey){
		// The local file is expected to end in .dpub, since getDpubName cuts the display name at
		// that suffix.
		String dpunFile = book.getFileLocal();

		String dpubName = getDpubName(dpunFile);
		// Extraction goes to a fresh random folder, so a failed unzip can be cleaned up by
		// deleting that folder alone; it takes the book id as its name only after success.
		String localID = UUID.randomUUID().toString();
		if (textBookSQLiteDatabase == null) {
			textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}

		// 本地磁盘空间的问题
		if (new File(dpunFile).length() > AndroidUtils.getAvailSpaceOnSDCard()) {
			textBookSQLiteDatabase.updateTextBookColumnItem("finished", 0, book.getTextBookId());
			sendErrorMessage("本地存储空间不足");
			return;
		}

		// zs[0] is the success flag; the cloud flag in zs[1] is not consulted on this path.
		boolean[] zs = upZipFile(dpunFile, dpubName, localID);
		if (!zs[0]) {
			book.setHasDeCompressed(0);
			book.setFinish(0);
			textBookSQLiteDatabase.updateTextBookColumnItem("finished", 0, book.getTextBookId());
			textBookSQLiteDatabase.updateTextBookColumnItem("decompressed", 0, book.getTextBookId());
			sendErrorMessage("《" + dpubName + "》数据包是非Zip格式的，解压出错！");
			File deleteFile = new File(dpunFile);
			// Drops the download record for this file name and deletes the archive, leaving the
			// row marked unfinished and not decompressed.
			DownloadFileManager.getInstance().removeDownloadResCFG(deleteFile.getName());
			if (deleteFile.exists()) {
				deleteFile.delete();
			}

			return;
		}

		// After a successful unzip the archive is removed before the row is rewritten.
		File deleteFile = new File(dpunFile);
		if (deleteFile.exists()) {
			deleteFile.delete();
		}

		book.setHasDeCompressed(1);
		book.setFinish(1);
		book.setHasAccredit(1);
		book.setLocalBookName(book.getTextBookId());
		book.setBookType(0);
		if (textBookSQLiteDatabase == null) {
			textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}
		// The row is reread so the main XML already stored for this book is carried onto the
		// object that writeMainXmlFile saves.
		TextBook textbook = textBookSQLiteDatabase.getTextBookById(book.getTextBookId());
		if (textbook != null) {
			book.setMainxml(textbook.getMainxml());
		}
		String folderPath = Constant.DOWNLOADSPATH + File.separator + localID;
		boolean result = writeMainXmlFile(book, folderPath, generalKey);
		// writeMainXmlFile returns true in every case, so the database is closed and onComplete(1)
		// fires whenever extraction succeeded.
		if (result) {
			textBookSQLiteDatabase.close();
			if (mCompleteListener != null) {
				LogTag.i(TEST_TAG, "mCompleteListener.onComplete(1)");
				mCompleteListener.onComplete(1);
			}
		}
	}

	/**
	 * 解压
	 * 
	 * @param book
	 */
	private void startDecompressPaper(TextBook book) {
		// Paper packages are found by id rather than by getFileLocal, at
		// Constants.PAPER_BASE_PATH/<id>.zip.
		if (null == book || null == book.getTextBookId()) {
			sendErrorMessage("解压参数错误！");
			return;
		}

		String paperFile = Constants.PAPER_BASE_PATH + File.separator + book.getTextBookId() + ".zip";
		if (!new File(paperFile).exists()) {
			sendErrorMessage("下载文件不存在！");
			return;
		}

		if (textBookSQLiteDatabase == null) {
			textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}

		// 本地磁盘空间的问题
		if (new File(paperFile).length() > AndroidUtils.getAvailSpaceOnSDCard()) {
			textBookSQLiteDatabase.updateTextBookColumnItem("finished", 0, book.getTextBookId());
			sendErrorMessage("本地存储空间不足");
			return;
		}

		// The paper archive is handed to DaoFactory.savePaperData by id; a false result resets the
		// row's flags, drops the download record and deletes the zip.
		boolean status = DaoFactory.savePaperData(mContext, book.getTextBookId());
		if (!status) {
			book.setHasDeCompressed(0);
			book.setFinish(0);
			textBookSQLiteDatabase.updateTextBookColumnItem("finished", 0, book.getTextBookId());
			textBookSQLiteDatabase.updateTextBookColumnItem("decompressed", 0, book.getTextBookId());
			sendErrorMessage("《" + book.getBookName() + "》数据包解压出错！");
			File deleteFile = new File(paperFile);
			DownloadFileManager.getInstance().removeDownloadResCFG(deleteFile.getName());
			if (deleteFile.exists()) {
				deleteFile.delete();
			}

			return;
		}

		// Unlike the dpub path there is no folder rename; the row is updated in place from the
		// book object.
		book.setHasDeCompressed(1);
		book.setFinish(1);
		book.setHasAccredit(1);
		textBookSQLiteDatabase.updateTextBook(book);
		textBookSQLiteDatabase.close();
		if (mCompleteListener != null) {
			LogTag.i(TEST_TAG, "mCompleteListener.onComplete(1)");
			mCompleteListener.onComplete(1);
		}
	}

	/**
	 * 设置完成接口
	 * 
	 * @param mComplete
	 */
	public void setOnDecompressCompleteListener(IDecompressCompleteListener mComplete) {
		// Replaces any earlier listener; passing null removes it and silences all callbacks.
		if (mCompleteListener != null) {
			mCompleteListener = null;
		}
		mCompleteListener = mComplete;
	}

	/**
	 * 
	 * 执行解压 dpunPath本地文件路径 countryOut 用于日志的数据包名 localCName 解压目录的名字
	 * 返回值：[0] 是否解压成功，[1] 是否为云端数据包
	 */
	private boolean[] upZipFile(String dpunPath, String countryOut, String localCName) {
		// isCloud turns true if any entry name contains source.xml, which saveState uses to refuse
		// cloud packages on import.
		boolean isCloud = false;
		boolean isSuccess = true;
		File zipFile = new File(dpunPath);

		String folderPath = Constant.DOWNLOADSPATH + File.separator + localCName;
		ZipFile zfile = null;
		try {
			// Entry names are decoded as GB2312 when the archive is opened.
			zfile = new ZipFile(zipFile, "GB2312");
			Enumeration<?> zList = zfile.getEntries();
			ZipArchiveEntry ze = null;
			byte[] buf = new byte[4096];
			int readLen = 0;
			while (zList.hasMoreElements()) {
				ze = (ZipArchiveEntry) zList.nextElement();
				//解压的时候需要转换成utf-8，否则无法找到索引文件
				String name1 = new String(ze.getName().getBytes(), "utf-8");
				String name = name1.replace('\\', '/');
				LogTag.i("upZipFile: " + countryOut, "解压的文件是 = " + ze.getName());
				if (name.contains("source.xml")){
					isCloud = true;
				}

				// Directory entries use the raw entry name, are created one level at a time with
				// mkdir and are skipped when they resolve outside folderPath; parents of files are
				// also made by getRealFileNameNew.
				if (ze.isDirectory()) {
					StringBuffer dirstr = new StringBuffer();
					dirstr.append(folderPath);
					dirstr.append(File.separator);
					dirstr.append(ze.getName());
					String dirstr1 = new String(dirstr.toString().getBytes("utf8"));
					File f = new File(dirstr1);
					if (isInsideFolder(folderPath, f)) {
						f.mkdir();
					}
					continue;
				}
				// An entry whose canonical path falls outside the extraction folder, such as
				// ../x.xml, is skipped instead of written.
				if (!isInsideFolder(folderPath, new File(folderPath, name))) {
					continue;
				}
				// The output stream is opened before the input, and the finally block closes the
				// output first, then the input even if closing the output throws.
				BufferedOutputStream os = new BufferedOutputStream(
						new FileOutputStream(getRealFileNameNew(folderPath, name)));
				InputStream is = null;
				try {
					is = new BufferedInputStream(zfile.getInputStream(ze));
					while ((readLen = is.read(buf, 0, 4096)) != -1) {
						os.write(buf, 0, readLen);
					}
				} finally {
					try {
						os.close();
					} finally {
						if (is != null) {
							is.close();
						}
					}
				}
			}
			// Reached after the loop ends normally; a ZipException or IOException, including one
			// thrown by isInsideFolder, goes to the catch blocks instead.
			zfile.close();
			System.gc();
		} catch (ZipException e) {
			// A corrupt or non-zip archive deletes both the source package and any partly
			// extracted folder, and the result is reported as a failure.
			e.printStackTrace();
			isSuccess = false;
			zipFile.delete();
			File file = new File(folderPath);
			if (file != null) {
				if (file.exists()) {
					FileHandlerUtil.deleteDirectory(folderPath);// 删除
				}
			}
		} catch (IOException e) {
			// Other I/O failures, for example a full disk during a write, get the same cleanup:
			// the source file and the partial folder are removed.
			LogTag.e("upZipFile" + countryOut,"");
			isSuccess = false;
			zipFile.delete();
			e.printStackTrace();

			File file = new File(folderPath);
			if (file != null) {
				if (file.exists()) {
					FileHandlerUtil.deleteDirectory(folderPath);// 删除
				}
			}
		} finally {
			// zfile may already be closed here; this close also covers the failure paths.
			if (zfile != null) {
				try {
					zfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Example: a valid zip that contains source.xml returns {true, true}, while a non-zip
		// returns {false, false} because no entry was read.
		boolean[] zs = { isSuccess, isCloud };
		return zs;
	}

	/**
	 * Both paths go through getCanonicalPath so .. segments and symbolic links are resolved before
	 * comparing; the separator suffix keeps /a/book2 from matching base /a/book. Throws
	 * IOException when a path cannot be resolved.
	 */
	private boolean isInsideFolder(String baseDir, File target) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String path = target.getCanonicalPath();
		return path.equals(base) || path.startsWith(base + File.separator);
	}

	/**
	 * 检查新建文件夹
	 */
	private void creatDirectory() {
		// 根目录
		File file = new File(Constant.BASEPATH);
		// Creates each directory the unzip, cover and paper paths write into; mkdirs also builds
		// missing parents, and its results are not checked.
		if (!file.exists()) {
			file.mkdirs();
		}
		// 下载书下载的地址
		File file1 = new File(Constant.DOWNLOADSPATH);
		if (!file1.exists()) {
			file1.mkdirs();
		}
		// 缓存地址
		File file2 = new File(Constant.CACHEPATH);
		if (!file2.exists()) {
			file2.mkdirs();
		}
		// 数据文件目录
		File file3 = new File(Constant.DATAPATH);
		if (!file3.exists()) {
			file3.mkdirs();
		}

		// 创建DPUB文件夹
		File file4 = new File(Constant.TEXTBOOK_DPUBPATH);
		if (!file4.exists()) {
			file4.mkdirs();
		}
		// 创建Paper文件夹
		File file5 = new File(Constants.PAPER_BASE_PATH);
		if (!file5.exists()) {
			file5.mkdirs();
		}
	}

	/**
	 * 解压和存储dpub
	 * 
	 * @param localBookNames
	 *          ,所有待解压的dpub文件
	 */
	public void beginDecompressDpubs(ArrayList<String> localBookNames, TextBook book, String dpub_type,
			String generalkey,boolean deletedpub) {
		// A null or empty list returns at once without any callback.
		if (localBookNames == null || localBookNames.isEmpty()) {
			return;
		}
		int size = localBookNames.size();
		for (int j = 0; j < size; j++) {
			String dpunPath = localBookNames.get(j);
			// A package larger than free space stops the whole batch and leaves later packages
			// unprocessed, whereas a failed unzip only skips that one package.
			if (new File(dpunPath).length() > AndroidUtils.getAvailSpaceOnSDCard()) {
				sendErrorMessage("本地存储空间不足");
				return;
			}

			String dpubName = getDpubName(dpunPath);
			String localID = UUID.randomUUID().toString();
			if (textBookSQLiteDatabase == null) {
				textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
			}
			boolean[] zs = upZipFile(dpunPath, dpubName, localID);
			if (!zs[0]) {
				sendErrorMessage("《" + dpubName + "》数据包是非Zip格式的，解压出错！");
				continue;
			}

			// 被删除的文件的大小
			String fileSize = null;
			// The size is read before the package may be deleted below; it stays null when the
			// size call throws.
			try {
				fileSize = FileHelper.getFileSizeStr(new File(dpunPath));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The source is deleted only when the caller asked for it and the package is not a
			// cloud package being imported; for example deletedpub true with an ordinary import
			// deletes it, while a cloud import keeps it.
			if (deletedpub && !(zs[1] && dpub_type.equals(DPUB_IMPORT))) {
				File deleteFile = new File(dpunPath);
				if (deleteFile.exists()) {
					deleteFile.delete();
				}
			}

			// book is null on the import path; saveState reads it only for the download type.
			saveState(dpubName, localID, zs[1], book, dpub_type, generalkey, fileSize);
		}
	}

	/**
	 * 解决文件名为中文解决不了造成的字符为乱码的问题的方法，是文件名编码转化问题
	 *
	 * @param baseDir
	 * @param absFileName
	 * @return
	 */
	private File getRealFileNameNew(String baseDir, String absFileName) {

		// Example: baseDir D and name a/b/c.xml create D/a/b and return D/a/b/c.xml; a name with
		// no slash returns D/name after D is created if missing.
		String[] dirs = absFileName.split("/");

		File ret = new File(baseDir);

		if (dirs.length >= 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				String dir = dirs[i];
				try {
					// The round trip through UTF-8 bytes and the platform charset leaves the text
					// unchanged when the platform charset is UTF-8, as on Android.
					dir = new String(dir.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, dir);
			}
			if (!ret.exists())
				ret.mkdirs();
			try {
				dirs[dirs.length - 1] = new String(dirs[dirs.length - 1].getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, dirs[dirs.length - 1]);
		}
		return ret;
	}

	/********************* 得到书本名字 **************************/
	/**
	 * 得到书的名字
	 * 
	 * @param dpunPath
	 * @return
	 */
	public static String getDpubName(String dpunPath) {
		// Example: /sdcard/books/math.dpub gives math; a path without .dpub makes indexOf return
		// -1 and substring throws StringIndexOutOfBoundsException.
		return dpunPath.substring((dpunPath.lastIndexOf("/")) + 1, dpunPath.indexOf(".dpub"));
	}

	/********************* 存储所有资源 **************************/
	/**
	 * 解压成功之后，存入状态
	 * 
	 * @param dpubName
	 * @param localID
	 * @param isCloud
	 * @param textbook
	 *          ,DPUB Book
	 * @param dpub_type
	 *          ,dpub book的类型
	 * @param generalkey
	 *          ,dpub book的键
	 * @param fileSize
	 *          导入的文件的大小
	 */
	private void saveState(String dpubName, String localID, boolean isCloud, TextBook textbook, String dpub_type,
			String generalkey, String fileSize) {
		if (textBookSQLiteDatabase == null) {
			textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}
		String folderPath = Constant.DOWNLOADSPATH + File.separator + localID;
		// Importing a cloud package deletes the extracted folder and reports an error; other
		// imports become new rows keyed by the random localID.
		if (dpub_type.equals(DPUB_IMPORT)) {// 本地导入书籍 云端的数据包不可导入
			if (isCloud) {
				FileHandlerUtil.deleteDirectory(folderPath);
				sendErrorMessage("《" + dpubName + "》为云端数据包，不可导入！");
				return;
			}
			saveTheOtherBooks(folderPath, localID, dpubName, fileSize);
		} else if (dpub_type.equals(DPUB_DOWNLOAD)) { // 从服务器下载书籍
			// Download marks the given book finished and moves its folder to the book id; the
			// result of writeMainXmlFile is ignored here.
			textbook.setHasDeCompressed(1);
			textbook.setFinish(1);
			textbook.setHasAccredit(1);
			textbook.setLocalBookName(textbook.getTextBookId());
			textbook.setBookType(0);
			writeMainXmlFile(textbook, folderPath, generalkey);
		}
		LogTag.i("DeComPressService", "解压完成");
	}

	/**
	 * 除了云端之外的书籍存入数据库
	 * 
	 * @param folderPath
	 *          文件路径（不含有文件名）
	 * @param localID
	 *          文件名
	 * @param dpubName
	 *          文件名
	 * @param fileSize
	 *          文件的大小
	 */
	private void saveTheOtherBooks(String folderPath, String localID, String dpubName, String fileSize) {
		TextBook textBook = new TextBook();
		// user_id falls back to xxx when no user is stored; it is set twice with the same value.
		textBook.setUserID(sp.getString("user_id", "xxx"));
		// Both cover fields point at JournalSummary/CoverLow.jpg inside the extracted folder,
		// whether or not that file exists.
		textBook.setCoverLocal(folderPath + "/JournalSummary/CoverLow.jpg");
		textBook.setCoverName("");
		textBook.setCoverUrl(folderPath + "/JournalSummary/CoverLow.jpg");
		textBook.setDescription("");
		textBook.setDownloadType(0);
		textBook.setFileUrl("");
		textBook.setFinish(1);
		textBook.setMeta("");
		// The random folder name serves as both the book id and the local name, so this folder is
		// never renamed.
		textBook.setTextBookId(localID);
		textBook.setTextBookName(dpubName);
		textBook.setTime(System.currentTimeMillis());
		textBook.setGroup("全部");
		textBook.setUserID(sp.getString("user_id", "xxx"));
		textBook.setIsDeleted(0);
		textBook.setHasDeCompressed(1);
		textBook.setHasAccredit(1);
		textBook.setLocalBookName(localID);
		textBook.setBookType(0);
		textBook.setFileSize(fileSize);

		textBookSQLiteDatabase.insertTextBook(textBook);
		// The HAS_DECOMPRESSED directory marks the folder as fully unpacked, the same marker
		// writeMainXmlFile makes.
		File hasDeCompressed = new File(folderPath + File.separator + "HAS_DECOMPRESSED");
		hasDeCompressed.mkdirs();
	}


	/**
	 * 云端的书籍存入数据库
	 * 
	 * @param folderPath
	 *          ,zip包所存的文件的文件的地址
	 * @param localID
	 *          ,解压出来的里面的文件名
	 * @param dpubName
	 *          ,原来的包名
	 * @param generalKey
	 *          dpub book的键
	 * @param type
	 *          导入还是下载
	 */
	private void saveTheCloudBooks(String folderPath, String localID, String dpubName, String generalKey, String type) {
		// The book id comes from the uuid key in source.xml; an existing row goes straight to
		// getMainXml, while a new book must first pass the certificate check.
		String boookID = parseTheSourceXML(folderPath);
		TextBook textBook = textBookSQLiteDatabase.getTextBookById(boookID);
		if (textBook != null) {
			getMainXml(textBook, folderPath, boookID, false, generalKey, type);
		} else {
			textBook = new TextBook();
			textBook.setUserID(sp.getString("user_id", "xxx"));
			textBook.setTextBookId(boookID);
			textBook.setBookType(0);// 设置为书籍类型
			// A Message whose what stays 0 falls to the default branch and sends no callback.
			Message message = checkPersonCert(textBook);
			switch (message.what) {
				case GET_DATA_LEGAL:// 合法数据
					getGoodsByPC(textBook, folderPath, boookID, generalKey, type);
					break;
				case GET_DATA_ERROR:
					sendErrorMessage(message.obj.toString());
					break;
				default:
					break;
			}
		}
	}

	/*******************************************************************
	 * 云平台请求获取数据
	 ******************************************************************/
	/**
	 * 解析证书，看待解压的电子课本，在数据表中有没有
	 */
	public Message checkPersonCert(TextBook textBook) {
		// The request uses the book's user id, the device id and the stored user_name, which
		// defaults to xxx.
		String userName = sp.getString("user_name", "xxx");
		Object o = getPersonCert(textBook.getUserID(), AndroidUtils.getDeviceId(mContext), userName);
		Message message = new Message();
		// A PersonCert reply is saved locally and its data list scanned for non-blank uuids; the
		// book is legal only if its id is among them. Any other reply is read as JSON and its
		// errorcode becomes the error text.
		boolean isTrue = o instanceof PersonCert;
		if (isTrue) {
			PersonCert personCert = (PersonCert) o;
			PersonCertDao.getInstance().savePersonCert(personCert, mContext);
			List<PersonCertData> dataList = CloudPlatformsUtils.getJSONArray(PersonCertData.class, personCert.getData());
			List<String> goods = new ArrayList<String>();
			if (dataList != null) {
				for (int i = 0; i < dataList.size(); i++) {
					if (dataList.get(i).getUuid() != null && !dataList.get(i).getUuid().trim().equals("")) {
						goods.add(dataList.get(i).getUuid());
					}
				}
			}
			if (goods.contains(textBook.getTextBookId())) {
				message.what = GET_DATA_LEGAL;
			} else {
				message.what = GET_DATA_ERROR;
				message.obj = "对不起，您当前导入的教材数据包暂未授权，不予使用";
			}
		} else if (!isTrue) {
			JSONObject object = (JSONObject) o;
			try {
				message.obj = object.getString("errorcode");
				message.what = GET_DATA_ERROR;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return message;
	}

	/**
	 * 获得电子证书
	 * 
	 * @param userid
	 *          用户id
	 * @param udid
	 *          用户终端id
	 * @param loginName
	 *          ，用户login
	 * @return
	 */
	private Object getPersonCert(String userid, String udid, String loginName) {
		// Each argument is a key=value string for getCloudMessage; the type of the returned object
		// decides how checkPersonCert reads it.
		return new CloudPlatformsUtils(mContext).getCloudMessage(
				"itname=getPersonCert", "userid=" + userid,
				"udid=" + udid, "loginname=" + loginName,
				"Itver=1.1");
	}

	/**
	 * 解析云端书的source
	 * 
	 * @param folderPath
	 *          zip包所存的文件的文件的地址
	 * @return
	 */
	private String parseTheSourceXML(String folderPath) {
		String textbookID = null;
		File sourceXML = new File(folderPath + "/source.xml");
		// Reads the extracted source.xml as bytes, parses it as a plist and returns its uuid;
		// encoding or parse errors return null.
		byte[] s = FileUtils.ReadFileByBytes(sourceXML.getAbsolutePath());
		try {
			textbookID = (String) Plist.fromXml(new String(s, "utf-8")).get("uuid");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (XmlParseException e) {
			e.printStackTrace();
		}
		return textbookID;
	}

	/**
	 * getMainXML，获取书原有的信息并存入数据库
	 */
	private void getMainXml(TextBook textBook, String folderPath, String localID, boolean isInsert, String generalkey,
			String dpub_type) {
		// schoolId is taken from the stored cloud user's id; a missing user or a failed request is
		// caught inside the try and leaves isTrue false.
		CPUser user = CPUserDao.getInstance().getCPUserByUserID(mContext,
				textBook.getUserID());
		boolean isTrue = false;
		Object obj = null;
		try {
			obj = new CloudPlatformsUtils(mContext).getCloudMessage(
					"itname=getMainXML", "udid=" + 
							AndroidUtils.getDeviceId(mContext),
					"uuid=" + textBook.getTextBookId(), "schoolId="
							+ user.getUserid(), "type=1",
					"Itver=1.1");
			isTrue = obj instanceof MainXML;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A MainXML reply means the book is inserted and its folder renamed to the book id. Any
		// error JSON reply is reported through onErrorLog.
		if (isTrue) {
			MainXML mainXml = (MainXML) obj;
			textBook.setMainxml(mainXml.getRs());
			textBook.setHasDeCompressed(1);
			textBook.setFinish(1);
			textBook.setHasAccredit(1);
			textBook.setLocalBookName(localID);
			insertTextBook(textBook);
			writeMainXmlFile(textBook, folderPath, generalkey);
		} else if (obj instanceof JSONObject) {
			JSONObject object = (JSONObject) obj;
			try {
				sendErrorMessage(object.getString("errorcode"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * getDpubMsg，获取数据包信息
	 */
	public void getGoodsByPC(TextBook textbook, String folderPath, String localID, String generalkey, String dpub_type) {
		// Asks the platform for package details; a DpubMsgRes fills in name, file URL, size and
		// update time, then getMainXml finishes the insert.
		Object obj = new CloudPlatformsUtils(mContext)
				.getCloudMessage("itname=getDpubMsg", "userId=" + textbook.getUserID(),
						"uuid=" + textbook.getTextBookId());
		boolean isTrue = obj instanceof DpubMsgRes;
		if (isTrue) {
			DpubMsgRes dpubMsgRes = (DpubMsgRes) obj;
			DpubMsg dpubMsg = dpubMsgRes.getData();
			// 封面名字
			String coverName = dpubMsg.getName() + dpubMsg.getFilePath().substring(dpubMsg.getFilePath().lastIndexOf("."));
			textbook.setCoverUrl(dpubMsg.getIconPath());
			textbook.setFileUrl(dpubMsg.getFilePath());
			textbook.setTextBookName(dpubMsg.getName());
			textbook.setFileUpdatetime(dpubMsg.getFileUpdatetime());
			textbook.setFileSize(FileHelper.formatFileSize(dpubMsg.getFilesize()));
			textbook.setNetDiskPath(null);
			String path = Constant.TEXTBOOK_COVER + File.separator;
			// 云平台没有返回封面时不下载封面
			if (textbook.getCoverUrl().contains("ossFront[]")) {
				LogTag.i("云平台返回数值", "为空");
			} else {
				try {
					// On success the path returned by loadImg becomes coverLocal; after an
					// exception the cover directory path itself is stored.
					path = BitmapUtils.loadImg(textbook.getTextBookId(), textbook.getCoverUrl(), path, EMATERIAL_COVER);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				textbook.setCoverLocal(path);
			}
			// The time is the current epoch milliseconds.
			textbook.setTime(Long.parseLong(System.currentTimeMillis() + ""));
			textbook.setDescription(null);
			textbook.setIsDeleted(0);
			textbook.setDownloadType(1);
			textbook.setGroup("全部");
			getMainXml(textbook, folderPath, localID, true, generalkey, dpub_type);
		} else if (obj instanceof JSONObject) {
			JSONObject object = (JSONObject) obj;
			try {
				sendErrorMessage(object.getString("errorcode"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 获得本对象，其中供调用class来获取DeCompressService对象
	 * 
	 * @return DeCompressService,返回其本身
	 */
	public DeCompressService getMySelf() {
		return this;
	}

	/********************************************************************
	 * 对表中数据的操作
	 ***************************************************************************/
	/**
	 * 更新表中的Book信息
	 * 
	 * @param textBook
	 */
	private void updateTextBook(TextBook textBook) {
		textBookSQLiteDatabase.updateTextBook(textBook);
	}

	/**
	 * 将book存入表中
	 * 
	 * @param textBook
	 */
	private void insertTextBook(TextBook textBook) {
		textBookSQLiteDatabase.insertTextBook(textBook);
	}

	/**
	 * 将解压目录重命名为书籍ID，并更新表中的Book信息
	 * 
	 * @param textBook
	 * @param folderPath
	 */
	private boolean writeMainXmlFile(TextBook textBook, String folderPath, String generalkey) {
		// Moves DOWNLOADSPATH/localID to DOWNLOADSPATH/<book id>; the row is updated and the
		// marker made whatever renameTo returns.
		File oldFile = new File(folderPath);
		String newFolderPath = Constant.DOWNLOADSPATH + File.separator + textBook.getTextBookId();
		File newFile = new File(newFolderPath);
		oldFile.renameTo(newFile);
		updateTextBook(textBook);
		File hasDeCompressed = new File(newFolderPath + File.separator + "HAS_DECOMPRESSED");
		hasDeCompressed.mkdirs();
		return true;
	}

	/****************************** 错误状态 ******************************************************/
	/**
	 * 向上层传递错误的log
	 * 
	 * @param error_message
	 */
	private void sendErrorMessage(String error_message) {
		// Errors are dropped when no listener is set; on the download path and in the import
		// task's background step this call runs off the main thread.
		if (mCompleteListener != null) {
			mCompleteListener.onErrorLog(error_message);
		}
	}

	/*******************************************************************
	 * 内部类
	 **************************************************************/
	/**
	 * 根据导入解压
	 * 
	 */
	public class DecompressTaskByImport extends AsyncTask<Void, Integer, Void> {
		private ArrayList<String> dpubs;
		private boolean deletedpub;

		public DecompressTaskByImport(ArrayList<String> localBookNames, boolean deletedpub) {
			this.dpubs = localBookNames;
			this.deletedpub = deletedpub;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The whole batch runs on the background thread, with the general key taken from the
			// stored activation info.
			creatDirectory();
			ActivateInfos activateinfos = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
			String generalkey = activateinfos.getGeneralKey();
			beginDecompressDpubs(dpubs, null, DPUB_IMPORT, generalkey,deletedpub);// 解压dpub
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread; it closes the shared database and reports 2
			// once per batch, after any error callbacks sent during the batch.
			if (textBookSQLiteDatabase != null) {
				textBookSQLiteDatabase.close();
			}
			super.onPostExecute(result);
			if (mCompleteListener != null) {
				mCompleteListener.onComplete(2);
			}
		}
	}
}
