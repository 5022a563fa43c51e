/*
 * Runs the download of one book from a detail screen and mirrors each step onto that screen's
 * status views. A start call puts the book id in a shared downloading list and launches
 * DownLoadTask, which fetches MainXML metadata in the background, saves it to the local textbook
 * table, and registers this object as the listener for the file download. Listener callbacks
 * become Messages that BookHandler turns into icon, progress bar and label changes on the thread
 * that built this object. After the file arrives, types 0 and 6 go to DeCompressService, type 2 is
 * unzipped with a password and rezipped into an epub, and other types are marked done at once.
 * Once a type 0 book decompresses, a related book named in its metadata is downloaded through this
 * same listener. Each time a book leaves the downloading list, a download-count broadcast is sent.
 */
package com.galvovex.dps.main.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.tool.impl.IBookInfoUpdateListener;
import com.galvovex.dps.base.shelf.tool.impl.IUpateDownloadBookListener;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.MainXML;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.my.AlertDialog;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.EnZipUtil;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.decompress.DeCompressManager;
import com.galvovex.dps.utils.decompress.DeCompressService;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.mobile.study.util.Constants;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The finish flag of mBook decides which book a callback is about. While mBook is unfinished,
 * callbacks describe mBook itself. Once mBook is finished, they describe mRelatedBook and are sent
 * with the related id in the message bundle.
 */
public class BookDownloadView extends DownloadListener {

	private static final String TAG = "BookDownloadView";
	/**
	 * Replaced by a fresh database row in finishDownload for types 0 and 6. At that point its
	 * finished column is already 1, so later callbacks take the related-book branches.
	 */
	private TextBook mBook;

	private Context mContext;

	private static final String EMATERIAL_COVER = "ematerial";

	private IBookInfoUpdateListener mBookUpdateListener;

	/**
	 * Stays null when no activation info is stored. It is passed to AndroidUtils.getPassport and
	 * to the decompress service.
	 */
	private String mGeneralkey;

	/**
	 * The "data" preferences. The user_id stored there becomes the owner of the inserted related
	 * book row.
	 */
	private SharedPreferences sp;

	/**
	 * Set by beginDownload and cleared only in the main-book branch of finishDownload.
	 * pauseDownload does nothing while it is false.
	 */
	private boolean isDownloading = false;

	/**
	 * Created anew by each startDeCompress call before it is registered with the service.
	 */
	private DecompressCompleteListener mDecompressCompleteListener = null;
	/**
	 * The what code that mErrorHandler reacts to.
	 */
	protected static final int     ERROR       = 1;

	/**
	 * The five views go straight to BookHandler. This object is never a View itself. Build it on a
	 * thread with a Looper: both handlers bind to the current thread's Looper.
	 */
	public BookDownloadView(Context context,ImageView ivDownloadStatus, ProgressBar pbProgressBar,TextView tvDownloadStatus,TextView tvBuyStatus,View afterBuy,TextBook book) {
		this.mContext = context;
		mBook = book;

		// With no activation record, mGeneralkey stays null.
		ActivateInfos ai = ActivateInfosDao.getInstance().getMyActivateInfos(context);
		if (ai != null)
			mGeneralkey = ai.getGeneralKey();
		sp = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
		// mSqLiteDatabase is declared without an initializer, so it is null here and each instance
		// opens its own helper.
		if (mSqLiteDatabase == null) {
			mSqLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}
		// Every state message for this book is handled by this handler. It updates the same views
		// the detail screen passed in.
		mHandler = new BookHandler(ivDownloadStatus,pbProgressBar,tvDownloadStatus,tvBuyStatus,afterBuy);
	}

	/**
	 * An id already in the list is taken out, then downloadBook runs. A missing id is added first.
	 * downloadBook itself does nothing for a book whose finish flag is 1.
	 */
	public void startDownloadBook() {
		Log.i("", "startDownloadBook");
		// downloadingBooks starts as the application-wide list. The null branches read that list
		// again in case it was null when this object was built.
		if (downloadingBooks != null) {
			if (downloadingBooks.contains(mBook.getTextBookId())) {
				downloadingBooks.remove(mBook.getTextBookId());
				downloadBook();
			} else {
				if(downloadingBooks == null)
					downloadingBooks = DPSApplication.downloadingBooks;

				downloadingBooks.add(mBook.getTextBookId());
				downloadBook();
			}
		} else {
			if(downloadingBooks == null)
				downloadingBooks = DPSApplication.downloadingBooks;

			downloadingBooks.add(mBook.getTextBookId());
			downloadBook();
		}

	}

	/**
	 * Points an existing download of the same url and path back at this instance, so a newly built
	 * screen receives its progress. getStoragePath returns null when space is short or the folder
	 * is missing, and then nothing is rebound.
	 */
	public void refreshDownloadView() {
		Log.i("", "refreshDownloadView");

		String storagePath = getStoragePath();
		if(!StringUtil.isEmpty(storagePath)){
			DownloadFileManager.getInstance().refreshListener(mBook.getFileUrl(),
					storagePath, this);
		}
	}

	/**
	 * Off Wi-Fi, the user must first accept a warning dialog. On Wi-Fi, an id already in the list
	 * is removed and the download starts at once. Otherwise a confirm dialog adds the id and then
	 * starts the download.
	 */
	public void confirmDownloadBook() {
		if(!HttpUtils.GetNetworkType(mContext).equals("WIFI")){
			showDownloadDialog();
		}else{
			if (downloadingBooks != null) {
				if (downloadingBooks.contains(mBook.getTextBookId())) {
					downloadingBooks.remove(mBook.getTextBookId());
					downloadBook();
				} else {
					if (downloadingBooks == null) {
						downloadingBooks = new ArrayList<String>();
					}
					Log.i("downloadtrace", "BookItem中包含吗？？？"+ downloadingBooks.contains(mBook.getTextBookId()));
					showDialog();
				}
			} else {
				if (downloadingBooks == null) {
					downloadingBooks = new ArrayList<String>();
				}
				Log.i("downloadtrace", "BookItem中包含吗？？？"+ downloadingBooks.contains(mBook.getTextBookId()));
				showDialog();
			}
		}
	}

	@Override
	public void beginDownload() {
		isDownloading = true;
		if (mBook.getFinish() != 1) {
			LogTag.i(TAG, "beginDownload");
			sendMessage(BookHandler.STATE_DOWNLOADING, 0);
			LogTag.i(TAG, "SEND MESSAGE STATE_DOWNLOADING");
		} else {
			LogTag.i(TAG, "beginDownload related book");
			sendRelatedBookMessage(BookHandler.STATE_DOWNLOADING, 0);
		}
	}

	/**
	 * Starts at -1, so any rate of 0 or more passes the check in downloading.
	 */
	private int currentRate = -1;

	@Override
	public void downloading(int rate) {
		if (mBook.getFinish() != 1) {
			LogTag.i(TAG, "downloading rate=" + rate);
			if (currentRate < rate)
				sendMessage(BookHandler.STATE_DOWNLOAD_PROGRESS, rate);
		} else {
			LogTag.i(TAG, "downloading related book rate=" + rate);
			// Related-book progress is forwarded without the rate check. BookHandler ignores
			// progress that carries a related id.
			sendRelatedBookMessage(BookHandler.STATE_DOWNLOAD_PROGRESS, rate);
		}
	}

	/**
	 * Loaded from the database in DecompressCompleteListener.onComplete using the main row's
	 * relatedId. It stays null until then, so earlier related-book messages are dropped.
	 */
	private TextBook mRelatedBook;

	@Override
	public void error(int errorFlag) {
		if (mBook.getFinish() != 1) {
			LogTag.i(TAG, "error: " + errorFlag);
			// Message.obtain(handler) returns a Message already targeted at mErrorHandler. The
			// null check supplies a plain Message as a fallback.
			Message msg = Message.obtain(mErrorHandler);
			if (msg == null)
				msg = new Message();
			msg.what = ERROR;
			msg.obj = DownloadFileManager.getErrorMsgFromErrorCord(errorFlag);
			mErrorHandler.sendMessage(msg);
			if (downloadingBooks != null)
				downloadingBooks.remove(mBook.getTextBookId());
			Intent intent = new Intent();
			intent.setAction("com.galvovex.action.downloadcount");
			mContext.sendBroadcast(intent);
			sendMessage(BookHandler.STATE_DOWNLOAD_ERROR, 0);
			
			if (mBook.getBookType() == 0) {
				DownloadFileManager.isAutoDownload = true;
				DownloadFileManager.getInstance().downloadNext();
			}
		} else {
			LogTag.i(TAG, "related book error: " + errorFlag);
			sendRelatedBookMessage(BookHandler.STATE_DOWNLOAD_ERROR, 0);
		}
	}

	/**
	 * Shows the error text as a toast on the Looper thread of this object's creator. Null or empty
	 * text shows nothing.
	 */
	private Handler                        mErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERROR:
				String body = (String) msg.obj;
				if (body != null && !body.equals("")) {
					MyAlertMessage.showToast(body,mContext);
				}
				break;
			}
		};
	};

	@Override
	public void finishDownload(String fileUrl) {
		if (mBook.getFinish() != 1) {
			LogTag.i(TAG, "finishDownload");
			// 修改数据库
			LogTag.i(TAG, "finishDownload bookname: " + mBook.getBookName());
			mBook.setFinish(1);
			mBook.setDownloadType(1);
			mBook.setIsDeleted(0);
			mBook.setNeedUpdate(0);
			mSqLiteDatabase.updateTextBookColumnItem("finished", 1, mBook.getTextBookId());
			mSqLiteDatabase.updateTextBookColumnItem("download_type", 1, mBook.getTextBookId());
			mSqLiteDatabase.updateTextBookColumnItem("isdeleted", 0, mBook.getTextBookId());
			mSqLiteDatabase.updateTextBookColumnItem("need_update", 0, mBook.getTextBookId());
			// Types 0 and 6 are marked decompressed later, by DeCompressService. Every other type
			// counts as decompressed as soon as its file arrives.
			if (!(mBook.getBookType() == 0 || mBook.getBookType() == 6)) {
				mBook.setHasDeCompressed(1);
				mSqLiteDatabase.updateTextBookColumnItem("decompressed", 1, mBook.getTextBookId());
			} 
			// Must precede STATE_DOWNLOAD_FINISHED. BookHandler reads bookType to choose between
			// the decompressing display (types 0, 2 and 6) and opening the book.
			mHandler.setBookType(mBook.getBookType());
			sendMessage(BookHandler.STATE_DOWNLOAD_FINISHED, 0);

			if (mBook.getBookType() == 0 || mBook.getBookType() == 6) {
				// The book is re-read so the decompress service gets the stored row, including the
				// mainxml and relatedId written by saveMainXmlValue.
				mBook = mSqLiteDatabase.getTextBookById(mBook.getTextBookId());
				startDeCompress();
			} else if (mBook.getBookType() == 2) {
				// The password comes from the book and the activation key. startUnZip treats a
				// null or empty password as "nothing to unzip".
				String _PWD = AndroidUtils.getPassport(mContext, mBook, mGeneralkey);
				startUnZip(mBook.getTextBookId(), _PWD, getStoragePath());
			} else {
				// 其他
				if(DPSApplication.downloadingBooks != null){
					DPSApplication.downloadingBooks.remove(mBook.getTextBookId());
				}
				Intent intent = new Intent();
				intent.setAction("com.galvovex.action.downloadcount");
				mContext.sendBroadcast(intent);
				GoodsDetailActivity book_detail = (GoodsDetailActivity) mContext;
			}
			// Cleared even though types 0, 2 and 6 still have a decompress or unzip step running.
			isDownloading = false;
		} else {
			// Unlike the main book, the related book also gets its date column refreshed and is
			// marked decompressed right away.
			if (mRelatedBook != null) {
				LogTag.i(TAG, "finishDownload related book: " + mRelatedBook.getTextBookId());
				mRelatedBook.setFinish(1);
				mRelatedBook.setDownloadType(1);
				mRelatedBook.setIsDeleted(0);
				mRelatedBook.setTime(System.currentTimeMillis());
				mRelatedBook.setNeedUpdate(0);
				mRelatedBook.setHasDeCompressed(1);
				mSqLiteDatabase.updateTextBookColumnItem("finished", 1, mRelatedBook.getTextBookId());
				mSqLiteDatabase.updateTextBookColumnItem("download_type", 1, mRelatedBook.getTextBookId());
				mSqLiteDatabase.updateTextBookColumnItem("isdeleted", 0, mRelatedBook.getTextBookId());
				mSqLiteDatabase.updateTextBookColumnItem("date", System.currentTimeMillis(), mRelatedBook.getTextBookId());
				mSqLiteDatabase.updateTextBookColumnItem("need_update", 0, mRelatedBook.getTextBookId());
				mSqLiteDatabase.updateTextBookColumnItem("decompressed", 1, mRelatedBook.getTextBookId());
				sendRelatedBookMessage(BookHandler.STATE_DOWNLOAD_FINISHED, 0);
			}
		}

	}

	private void openBook() {
	}

	/**
	 * The result goes in the app's private files folder. For id "b1", the file is
	 * "<filesDir>/b1.epub" and the scratch folder is "<filesDir>/sdptmpb1/". Those two paths are
	 * never empty, so a null or empty password or source path is what sends
	 * STATE_DECOMPRESS_FINISHED without unzipping.
	 */
	public void startUnZip(final String bookID, final String _PWD, final String _SOURCE_PATH) {
		final String _MATERIAL_PATH = mContext.getApplicationContext().getFilesDir().getPath() + "/" + bookID + ".epub";
		final String _TMP_PATH = mContext.getApplicationContext().getFilesDir().getPath() + "/sdptmp" + bookID + "/";
		if (_MATERIAL_PATH != null && !"".equals(_MATERIAL_PATH) && _TMP_PATH != null && !"".equals(_TMP_PATH) && _PWD != null && !"".equals(_PWD) && _SOURCE_PATH != null && !"".equals(_SOURCE_PATH)) {
			// Guards against adding the same id twice. onPostExecute removes the id, so the list
			// holds only books with an unzip in flight.
			if(!DPSApplication.decryptBooks.contains(mBook.getTextBookId())) {
				DPSApplication.decryptBooks.add(mBook.getTextBookId());
			}
			AsyncTask<String, String, String> unzipTask = new AsyncTask<String, String, String>() {


				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected String doInBackground(String... strings) {
					// Reads the four arguments by position, so the array passed to execute must
					// keep the order material, temp, password, source.
					final String _MATERIAL_PATH = strings[0];
					final String _TMP_PATH = strings[1];
					final String _PWD = strings[2];
					final String _SOURCE_PATH = strings[3];
					// An epub already in place is reused, and the unzip, rezip and cleanup steps
					// are skipped.
					if (!new File(_MATERIAL_PATH).exists()) {
						try {
							//1.解压得到临时阅读文件
							publishProgress("生成临时阅读文件");
							EnZipUtil.unZip(_SOURCE_PATH, _TMP_PATH, _PWD);
							//2.将临时阅读文件打包到阅读目录
							publishProgress("解密临时阅读文件");
							EnZipUtil.zip(_TMP_PATH, _MATERIAL_PATH);
							publishProgress("生成可阅读文件");
							//3.删除临时阅读文件
							FileHandlerUtil.deleteDirectory(_TMP_PATH);
							publishProgress("清理无用文件");

						} catch (Exception e) {
							e.printStackTrace();
						}


					}
					publishProgress("进入阅读文件");
					return _MATERIAL_PATH;
				}

				@Override
				protected void onProgressUpdate(String... values) {
					// Progress strings are only logged. No view shows them.
					Log.i("unziptest",values[0]);
					super.onProgressUpdate(values);
				}


				@Override
				protected void onPostExecute(String _MATERIAL_PATH) {
					if(DPSApplication.decryptBooks.contains(mBook.getTextBookId())) {
						DPSApplication.decryptBooks.remove(mBook.getTextBookId());
					}
					sendMessage(BookHandler.STATE_DECOMPRESS_FINISHED, 0);
				}

			};
			unzipTask.execute(new String[]{_MATERIAL_PATH, _TMP_PATH, _PWD, _SOURCE_PATH});
		} else {
			sendMessage(BookHandler.STATE_DECOMPRESS_FINISHED, 0);
		}

	}

	/**
	 * belong is a comma-separated list of parent ids. The date of each parent is refreshed, then
	 * the dates of that parent's own parents, two levels in all. For belong "a,b" where a's belong
	 * is "c", the rows update in the order a, c, b. The parameter hides the mBook field.
	 */
	public void updateParentBookTime(TextBook mBook) {
		if (mBook == null || mSqLiteDatabase == null)
			return;
		String belong = mBook.getBelong();
		if (belong == null)
			return;
		String[] separate = belong.split(",");
		for (int i = 0; i < separate.length; i++) {
			TextBook parentBook = mSqLiteDatabase.getTextBookById(separate[i]);
			if (parentBook != null) {
				parentBook.setTime(System.currentTimeMillis());
				mSqLiteDatabase.updateTextBookColumnItem("date", System.currentTimeMillis(), parentBook.getTextBookId());
				String belong_parent = parentBook.getBelong();
				// A parent with no belong list ends the inner walk for that parent only. The outer
				// loop goes on with the next id.
				if (belong_parent == null)
					continue;
				String[] separate_parent = belong_parent.split(",");
				for (int j = 0; j < separate_parent.length; j++) {
					parentBook = mSqLiteDatabase.getTextBookById(separate_parent[j]);
					if (parentBook != null) {
						parentBook.setTime(System.currentTimeMillis());
						mSqLiteDatabase.updateTextBookColumnItem("date", System.currentTimeMillis(), parentBook.getTextBookId());
					}
				}
			}

		}
	}

	@Override
	public void pause() {
		if (mBook.getFinish() != 1) {
			LogTag.i(TAG, "pause");
			sendMessage(BookHandler.STATE_PAUSE, 0);
			// 启用下一个下载
			if (mBook.getBookType() == 0) {
				DownloadFileManager.isAutoDownload = true;
				DownloadFileManager.getInstance().downloadNext();
			}
		} else {
			LogTag.i(TAG, "download related book pause");
		}
	}

	@Override
	public void waiting() {
		if (mBook.getFinish() != 1) {
			LogTag.i(TAG, "waiting");
			sendMessage(BookHandler.STATE_WAITING, 0);
		} else {
			LogTag.i(TAG, "download related book waiting");
		}
	}

	/**
	 * Each call builds a new Message: what is the state code, obj is the book id, and arg2 holds
	 * rate only for progress messages. The data bundle is left empty, so BookHandler takes its
	 * main-book branches.
	 */
	private void sendMessage(int commandType_WAITING, int rate) {
		Message msg = new Message();
		msg.what = commandType_WAITING;
		msg.obj = mBook.getTextBookId();
		if (commandType_WAITING == BookHandler.STATE_DOWNLOAD_PROGRESS) {
			msg.arg2 = rate;
		}
		mHandler.removeCallbacks(null);
		boolean suc = mHandler.sendMessage(msg);
		Message rMessage = new Message();
		rMessage.what = commandType_WAITING;
		rMessage.obj = mBook.getTextBookId();
		if (commandType_WAITING == BookHandler.STATE_DOWNLOAD_PROGRESS) {
			rMessage.arg2 = rate;
		}
		
	}

	/**
	 * Same as sendMessage, plus a "relatedBook" bundle entry that steers BookHandler into its
	 * related branches. When mRelatedBook is null, nothing is sent.
	 */
	private void sendRelatedBookMessage(int commandType_WAITING, int rate) {
		Message msg = new Message();
		msg.what = commandType_WAITING;
		msg.obj = mBook.getTextBookId();
		if (commandType_WAITING == BookHandler.STATE_DOWNLOAD_PROGRESS) {
			msg.arg2 = rate;
		}
		if (mRelatedBook != null) {
			Bundle bundle = new Bundle();
			bundle.putString("relatedBook", mRelatedBook.getTextBookId());
			msg.setData(bundle);
			mHandler.removeCallbacks(null);
			boolean suc = mHandler.sendMessage(msg);
		}
	}

	private String getFilePath(String _filename, String path, int bookType) {
		String storagePath = null;
		StringBuilder s = new StringBuilder();
		String folder_path = FileHelper.getBookLocalPath(bookType);
		if (path == null || path.length() == 0) {
			return null;
		}
		String suffix = null;
		if (path != null) {
			int begin = path.lastIndexOf(".");
			suffix = path.substring(begin);
			if (folder_path == null) {
				return null;
			} else {
				if (bookType == 0) {
					s.append(Constant.TEXTBOOK_DOWNLAOD_DPUBS);
					s.append(File.separator);
				} else {
					s.append(folder_path);
				}
				s.append(_filename);
				s.append(suffix);
				storagePath = s.toString();
			}
		}
		return storagePath;
	}

	public void setUpateDownloadBookListener(IUpateDownloadBookListener _downloadBookListener) {
	}

	/**
	 * Cancel does nothing. Confirm adds the id to the list before starting, which the WIFI branch
	 * of confirmDownloadBook depends on.
	 */
	private void showDialog() {
		AlertDialog ad = new AlertDialog(mContext).builder().setTitle("是否确认下载？").setTvGravity(Gravity.CENTER).setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		}).setPositiveButton("确认", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				downloadingBooks.add(mBook.getTextBookId());
				downloadBook();
			}
		});
		ad.show();

	}

	/**
	 * Shown off Wi-Fi. On "continue", the list is created if null, then the id is added and the
	 * download starts.
	 */
	public void showDownloadDialog() {
		AlertDialog ad = new AlertDialog(mContext).builder().setTitle("建议在wifi环境下下载，是否继续？").setTvGravity(Gravity.CENTER).setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		}).setPositiveButton("继续下载", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(downloadingBooks == null){
					downloadingBooks = new ArrayList<String>();
				}
				downloadingBooks.add(mBook.getTextBookId());
				downloadBook();
			}
		});
		ad.show();

	}

	/**
	 * A finished main book never starts a task here. Its related book is started by
	 * downloadRelatedBook instead.
	 */
	private void downloadBook() {
		if (mBook.getFinish() != 1) {
			DownLoadTask downLoadTask = new DownLoadTask();
			downLoadTask.execute();
		}
	}

	/**
	 * Checks free space before choosing a path. A type 0 book needs twice its size plus 100 MB, so
	 * a 50 MB file needs 200 MB. Type 6 needs a flat 100 MB, and other types need their own size.
	 * The folder must already exist, because it is not created here. For type 6, this call also
	 * overwrites mBook's file url with the paper url.
	 */
	public String getStoragePath() {
		long size = FileHelper.convertFileSize(mBook.getFileSize());
		if (mBook.getBookType() == 0) {
			size = size * 2 + 100 * 1024 * 1024;
		}
		if (mBook.getBookType() == 6) {
			size = 100 * 1024 * 1024;
		}

		Log.i(TAG, "FreeSpace: " + FileHelper.getFreeSpace());
		if (size > FileHelper.getFreeSpace()) {
			LogTag.i(TAG, "存储空间不足");
			return null;
		} else {
			String storagePath = null;
			if (mBook.getBookType() == 6) {
				storagePath = Constants.PAPER_BASE_PATH  + mBook.getTextBookId() + ".zip";
				// The paper url is built from the id, with an empty authToken value on the end.
				String paperUrl = Constants.IP_ADDRESS + Constants.urlMap.get("get_paper") + "?paperId=" + mBook.getTextBookId() + "&authToken=";
				mBook.setFileUrl(paperUrl);
				Log.i("", "paper url: " + mBook.getFileUrl());
			} else if (mBook.getBookType() == 0) {
				Log.i("", "downloadBook dpub");
				storagePath = getFilePath(mBook.getTextBookName(), mBook.getFileUrl(), mBook.getBookType());
			} else {
				storagePath = getFilePath(mBook.getLocalBookName(), mBook.getFileUrl(), mBook.getBookType());
			}
			if (storagePath == null || storagePath == "") {
				LogTag.i(TAG, "storage Path is null");
				return null;
			} else {
				// The parent folder is everything before the last "/". A path without a "/" would
				// make substring throw, since lastIndexOf returns -1.
				String path = storagePath.substring(0,storagePath.lastIndexOf("/"));
				LogTag.i(TAG, "path: " + path);
				if (!new File(path).exists()) {
					// 存储路径不存在，跳过本条记录
					LogTag.i(TAG, "存储路径不存在!"+path);
					return null;
				} else {
					LogTag.i(TAG, "storagePath: " + storagePath + ", url: " + mBook.getFileUrl() + ", book:" + mBook.getTextBookName() + ", type: " + mBook.getBookType());
					return storagePath;
				}
			}
		}
	}

	/**
	 * Acts only after beginDownload and only with a url to pause. It removes the id and broadcasts
	 * the count, the same as the error path.
	 */
	public void pauseDownload() {
		if (isDownloading) {
			if (mBook != null) {
				if (!StringUtil.isEmpty(mBook.getFileUrl())) {
					DownloadFileManager.getInstance().pauseDownload(mBook.getFileUrl());
					downloadingBooks.remove(mBook.getTextBookId());
					Intent intent = new Intent();
					intent.setAction("com.galvovex.action.downloadcount");
					mContext.sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * Runs the metadata request and the download start off the main thread. Only onPostExecute
	 * touches the UI, and only to report failure. Success shows up later through the listener
	 * callbacks.
	 */
	class DownLoadTask extends AsyncTask<String, Integer, Boolean> {

		String errorMessage = null;
		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = true;
			Object obj = null;

			// Types 11, 9 and 6 skip the MainXML request. obj stays null for them, so no metadata
			// is saved and only the storage path decides success.
			if (mBook.getBookType() == 11 || mBook.getBookType() == 9 || mBook.getBookType() == 6) {
				isSuccess = true;
			} else {
				obj = getMainXml(mBook.getId());
				isSuccess = obj instanceof MainXML;
			}
			if (isSuccess) {
				if (obj != null) {
					MainXML mainXml = (MainXML) obj;
					// Must run before getStoragePath. It replaces the file url, and getFilePath
					// takes the extension from that url.
					saveMainXmlValue(mBook.getTextBookId(), mainXml);
				}
				String storagePath = getStoragePath();
				if (!StringUtil.isEmpty(storagePath)) {
					if(mBook.getBookType() == 0){
						// Automatic queueing stays off while a type 0 book is started by hand.
						// error, pause and decompression completion switch it back on and call
						// downloadNext.
						DownloadFileManager.isAutoDownload = false;
					}
					// Binds this instance as the listener before starting, so the first callbacks
					// already reach it.
					DownloadFileManager.getInstance().refreshListener(mBook.getFileUrl(),
							storagePath, BookDownloadView.this);
					DownloadFileManager.getInstance().startDownload(mBook.getFileUrl(),
							storagePath, BookDownloadView.this);
				} else {
					isSuccess = false;
					errorMessage = "存储路径错误!";
				}
			} else {
				// A non-MainXML result is treated as a JSON error object whose "errorcode" becomes
				// the toast text.
				JSONObject json = (JSONObject) obj;
				try {
					errorMessage = json.getString("errorcode");
					if(errorMessage == null) {
						errorMessage = "获取MainXML数据失败!";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				MyAlertMessage.showToast(errorMessage,mContext);
				if (downloadingBooks != null)
					downloadingBooks.remove(mBook.getTextBookId());
				Intent intent = new Intent();
				intent.setAction("com.galvovex.action.downloadcount");
				mContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Uses the book's getId, not its text book id, plus the book's user id as store id and the
	 * device id. The result is a MainXML on success. DownLoadTask handles anything else as an
	 * error object.
	 */
	private Object getMainXml(String id) {
		CloudPlatformsUtils cp = new CloudPlatformsUtils(mContext);

		String storeID = mBook.getUserID();

		Object obj = cp.getMainXml(id, AndroidUtils.getDeviceId(mContext), storeID, 0, "1.1");

		return obj;
	}

	/**
	 * Copies the server metadata onto mBook and writes it. The url, name, size and versions then
	 * reflect the server values. getFilesize must be a decimal number string, or Long.valueOf
	 * throws.
	 */
	private void saveMainXmlValue(String id, MainXML mainXml) {
		// 通过网络获取数据写入数据库中
		mBook.setMainxml(mainXml.getRs());
		mBook.setHasAccredit(1);
		mBook.setNeedUpdate(0);
		mBook.setFileVersion1(mainXml.getFileVersion());
		mBook.setFileUrl(mainXml.getFilePath());
		if (mainXml.getFilesize() != null) {
			mBook.setFileSize(FileHelper.formatFileSize(Long.valueOf(mainXml.getFilesize())));
		}
		mBook.setDescVersion1(mainXml.getDescVersion());
		mBook.setTextBookName(mainXml.getMerchandiseName());
		mBook.setCoverUrl(mainXml.getIconUrl());
		mBook.setShareUrl(mainXml.getShareUrl());
		mBook.setHasAccredit(1);

		// The related row, if any, and the main row are written between beginTransaction and
		// endTransaction on the same helper.
		mSqLiteDatabase.beginTransaction();
		Log.i(TAG, "finishDownload start insert ");
		// Only a type 0 book with an epub file name gets a related book. Its relatedId becomes
		// that file name, which is also the related row's id.
		if (mBook.getBookType() == 0 && !StringUtil.isEmpty(mainXml.getEpubFileName())) {
			mBook.setRelatedId(mainXml.getEpubFileName());
			insertRelatedTextBook(mainXml);
		}
		mSqLiteDatabase.insertTextBookOrUpdate(mBook);
		mSqLiteDatabase.endTransaction();

	}

	/**
	 * Downloads the cover over the network, so it must run off the main thread. A failed download
	 * falls back to the type's bundled cover. For id "42", the file is named "ematerial_42" inside
	 * the cover folder, and that path is stored as the local cover.
	 */
	private TextBook reloadCover(TextBook mBook) {
		mBook.setNeedUpdate1(1);
		String pathNew = Constant.TEXTBOOK_COVER + File.separator + EMATERIAL_COVER + "_" + mBook.getTextBookId();
		String fileNameNew = EMATERIAL_COVER + "_" + mBook.getTextBookId();
		Log.i("fileName", "fileName: " + fileNameNew);
		Log.i("fileName", "fileName 111");
		Bitmap bitmap = downloadImage(mBook.getCoverUrl());
		if (bitmap == null) {
			bitmap = getDefaultCover(mBook.getBookType());
		}
		storeInSD(bitmap, Constant.TEXTBOOK_COVER, fileNameNew, EMATERIAL_COVER);

		mBook.setCoverLocal(pathNew);
		return mBook;
	}

	/**
	 * A blocking GET with a 60-second socket timeout. Any exception, or bytes BitmapFactory cannot
	 * decode, yields null.
	 */
	private static Bitmap downloadImage(String imageUrl) {
		HttpClient httpClient = new DefaultHttpClient();
		Bitmap bitmap = null;
		try {
			HttpGet httpGet = new HttpGet(imageUrl);
			HttpParams httpPramams = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpPramams, 60000);
			httpGet.setParams(httpPramams);
			HttpResponse httpResponse = httpClient.execute(httpGet);

			byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Creates the folder and file if needed, then saves the bitmap. It returns the file's absolute
	 * path on success. If saving throws, it returns the folder path it was given.
	 */
	public String storeInSD(Bitmap bitmap, String filePath, String fileName, String group) {
		File dir = new File(filePath);
		if (!dir.exists())
			dir.mkdirs();
		String path = filePath;
		try {
			File f = new File(dir, fileName);
			if (!f.exists()) {
				f.createNewFile();
			}
			BitmapUtils.saveBitmap(bitmap, f.getAbsolutePath());
			path = f.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return path;
	}

	/**
	 * Only books with mHasAccredit 3 are date-checked. All others pass. Both dates must parse as
	 * yyyy-MM-dd, or compareTo receives null and throws. The end date parses to midnight, so on
	 * that day the current time already compares greater and the book counts as expired.
	 */
	public boolean checkBookAccredit(int mHasAccredit, String beginDate, String endDate) {
		boolean flag = true;
		if (mHasAccredit == 3) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			Calendar calendar = Calendar.getInstance();
			Date currentDate = calendar.getTime();
			Date mBeginDate = null;
			Date mEndDate = null;
			try {
				mBeginDate = df.parse(beginDate);
				mEndDate = df.parse(endDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int b = currentDate.compareTo(mBeginDate);
			int e = currentDate.compareTo(mEndDate);
			if (b < 0) {
				flag = false;
				MyAlertMessage.showToast(mContext.getString(R.string.book_un_activated) + beginDate + "下载本书", mContext);
			} else if (e >= 0) {
				MyAlertMessage.showToast(mContext.getString(R.string.book_out_of_date) + "下载", mContext);
				flag = false;
			}
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Stores the listener for book info updates.
	 */
	public void setOnBookInfoUpdateListener(IBookInfoUpdateListener bookInfoUpdateListener) {
		mBookUpdateListener = bookInfoUpdateListener;
	}

	private BookHandler mHandler;

	/**
	 * Each message's what code picks a state. An empty "relatedBook" bundle entry means the main
	 * book, and a present one means the related book. Tag 2 on the buy label marks the read
	 * states, and tag 1 marks the resume state after an error.
	 */
	public class BookHandler extends Handler {
		private ImageView ivDwnloadStatus;
		private ProgressBar pbProgressBar;
		private TextView tvBuyStatus;
		private TextView tvDownloadStatus;
		private View afterBuy;
		/**
		 * Stays -1 until finishDownload sets it, so only STATE_DOWNLOAD_FINISHED depends on it.
		 */
		private int bookType = -1;
		public static final int    STATE_DOWNLOADING           = 1;
		public static final int    STATE_PAUSE                 = 2;
		public static final int    STATE_WAITING               = 3;
		public static final int    STATE_DOWNLOAD_FINISHED     = 4;
		public static final int    STATE_DECOMPRESSING         = 5;
		public static final int    STATE_DECOMPRESS_FINISHED   = 6;
		public static final int    STATE_DOWNLOAD_PROGRESS     = 7;
		public static final int    STATE_DOWNLOAD_ERROR        = 8;
		public static final int    STATE_BOOK_SELECTED         = 9;
		public static final int    STATE_BOOK_UNSELECT         = 10;

		private static final String TAG                          = "BookHandler";

		public BookHandler(ImageView ivDwnloadStatus, ProgressBar pbProgressBar,TextView tvDownloadStatus, TextView tvBuyStatus,
																		   View afterBuy) {
			this.ivDwnloadStatus = ivDwnloadStatus;
			this.pbProgressBar = pbProgressBar;
			this.tvBuyStatus = tvBuyStatus;
			this.tvDownloadStatus = tvDownloadStatus;
			this.afterBuy = afterBuy;

		}
		public void setBookType(int bookType){
			this.bookType = bookType;
		}

		@Override
		public void handleMessage(Message msg) {
			LogTag.i(TAG, "msg.arg1: " + msg.arg1);
			// getData never returns null on a Message. Messages built by sendMessage carry an
			// empty bundle, so relatedBook is null for them.
			String relatedBook = msg.getData().getString("relatedBook");
			switch (msg.what) {
			case STATE_DOWNLOADING:
				// 下载中
				if (StringUtil.isEmpty(relatedBook)) {
					ivDwnloadStatus.setImageResource(R.drawable.stop_download);
					ivDwnloadStatus.setEnabled(true);
					afterBuy.setVisibility(View.GONE);
					ivDwnloadStatus.setVisibility(View.GONE);
					pbProgressBar.setVisibility(View.VISIBLE);
					tvDownloadStatus.setVisibility(View.VISIBLE);
				}
				break;
			// Changes only the icon and applies to both the main and the related book.
			case STATE_PAUSE:
				// 暂停
				ivDwnloadStatus.setImageResource(R.drawable.download_icon_2_test);
				break;

			// Not gated on relatedBook, but only sendMessage produces this state.
			case STATE_WAITING:
				ivDwnloadStatus.setImageResource(R.drawable.book_bookshelf_bookstate_waiting);
				ivDwnloadStatus.setEnabled(false);
				tvBuyStatus.setText("等待下载中...");
				tvBuyStatus.setEnabled(false);
				afterBuy.setVisibility(View.VISIBLE);
				tvBuyStatus.setBackgroundColor(Color.parseColor("#0099ee"));
				ivDwnloadStatus.setVisibility(View.GONE);
				pbProgressBar.setVisibility(View.GONE);
				tvDownloadStatus.setVisibility(View.GONE);
				break;

			case STATE_DOWNLOAD_FINISHED:
				// 下载完成
				if (StringUtil.isEmpty(relatedBook)) {
					pbProgressBar.setVisibility(View.GONE);
					tvBuyStatus.setTag(2);
					// Types 0, 2 and 6 show decompressing because a decompress or decrypt step
					// follows. Other types switch to reading and open the book at once.
					if(bookType == 0 || bookType == 2 || bookType == 6){
						ivDwnloadStatus.setImageResource(R.drawable.book_bookshelf_bookstate_decompressing);
						ivDwnloadStatus.setEnabled(false);
						tvBuyStatus.setText("解压中...");
						tvBuyStatus.setEnabled(false);
					}else{
						ivDwnloadStatus.setVisibility(View.INVISIBLE);
						tvBuyStatus.setText("开始阅读");
						if(mContext != null){
							// Requires the Context to be a GoodsDetailActivity. Any other Context
							// makes this cast throw.
							GoodsDetailActivity book_detail = (GoodsDetailActivity) mContext;
							book_detail.openBook();
						}
					}
					afterBuy.setVisibility(View.VISIBLE);
					tvBuyStatus.setBackgroundColor(Color.parseColor("#0099ee"));
					ivDwnloadStatus.setVisibility(View.GONE);
					pbProgressBar.setVisibility(View.GONE);
					tvDownloadStatus.setVisibility(View.GONE);
				}else{
					tvBuyStatus.setEnabled(true);
					tvBuyStatus.setText("开始阅读");
					afterBuy.setVisibility(View.VISIBLE);
					tvBuyStatus.setTag(2);
					tvBuyStatus.setBackgroundColor(Color.parseColor("#0099ee"));
					ivDwnloadStatus.setVisibility(View.GONE);
					tvDownloadStatus.setVisibility(View.GONE);
					pbProgressBar.setVisibility(View.GONE);
				}
				break;

			// Shows the same decompressing look as the type 0, 2 and 6 branch of
			// STATE_DOWNLOAD_FINISHED.
			case STATE_DECOMPRESSING:
				// 解压中
				ivDwnloadStatus.setImageResource(R.drawable.book_bookshelf_bookstate_decompressing);
				ivDwnloadStatus.setEnabled(false);
				tvBuyStatus.setText("解压中...");
				tvBuyStatus.setEnabled(false);
				break;

			case STATE_DECOMPRESS_FINISHED:
				// 解压完成
				if(StringUtil.isEmpty(relatedBook)) {
					tvBuyStatus.setEnabled(true);
					tvBuyStatus.setText("开始阅读");
					afterBuy.setVisibility(View.VISIBLE);
					tvBuyStatus.setTag(2);
					tvBuyStatus.setBackgroundColor(Color.parseColor("#0099ee"));
					ivDwnloadStatus.setVisibility(View.GONE);
					tvDownloadStatus.setVisibility(View.GONE);
					pbProgressBar.setVisibility(View.GONE);
					if(mContext != null){
						GoodsDetailActivity book_detail = (GoodsDetailActivity) mContext;
						book_detail.openBook();
					}
				} else {
					tvBuyStatus.setEnabled(false);
					tvBuyStatus.setText("下载关联资源");
					afterBuy.setVisibility(View.VISIBLE);
					tvBuyStatus.setTag(2);
					tvBuyStatus.setBackgroundColor(Color.parseColor("#0099ee"));
					ivDwnloadStatus.setVisibility(View.GONE);
					tvDownloadStatus.setVisibility(View.GONE);
					pbProgressBar.setVisibility(View.GONE);
				}

				break;

			case STATE_DOWNLOAD_PROGRESS:
				// 更新进度条
				if (StringUtil.isEmpty(relatedBook)) {
					pbProgressBar.setVisibility(View.VISIBLE);
					pbProgressBar.setProgress(msg.arg2);
					tvDownloadStatus.setText(msg.arg2+"%");
				}
				break;

			case STATE_DOWNLOAD_ERROR:
				if (StringUtil.isEmpty(relatedBook)) {
					tvBuyStatus.setEnabled(true);
					tvBuyStatus.setText("继续下载");
					afterBuy.setVisibility(View.VISIBLE);
					tvBuyStatus.setTag(1);
					tvBuyStatus.setBackgroundColor(Color.parseColor("#0099ee"));
					ivDwnloadStatus.setVisibility(View.GONE);
					tvDownloadStatus.setVisibility(View.GONE);
					pbProgressBar.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Downloads the related book after the main type 0 book is decompressed. mBook is already
	 * finished at that point, so callbacks for this download take the related-book branches. An
	 * empty url or a path problem skips to the next queued download instead.
	 */
	private void downloadRelatedBook() {
		Log.i(TAG, "downloadRelatedBook");
		DownloadFileManager.isAutoDownload = true;
		if (mRelatedBook != null && StringUtil.isEmpty(mRelatedBook.getFileUrl())) {
			// 下载url为错误
			LogTag.i(TAG, "下载url为错误");
			DownloadFileManager.getInstance().downloadNext();
		}else{
			// The related id is the file name, and the type-2 folder is used no matter what the
			// related row says.
			String storagePath = getFilePath(mRelatedBook.getTextBookId(), mRelatedBook.getFileUrl(), 2);
			if (storagePath == null || storagePath == "") {
				LogTag.i(TAG, "storage Path is null");
				DownloadFileManager.getInstance().downloadNext();
			} else {
				String path = storagePath.substring(0,storagePath.lastIndexOf("/"));
				LogTag.i(TAG, "path: " + path);
				if (!new File(path).exists()) {
					// 存储路径不存在，跳过本条记录
					MyAlertMessage.showToast("存储路径不存在!", mContext);
					DownloadFileManager.getInstance().downloadNext();
				} else {
					LogTag.i(TAG, "storagePath: " + storagePath);
					// A related book already finished is not downloaded again. No downloadNext
					// call is made then.
					if (mRelatedBook.getFinish() != 1) {
						Log.i(TAG, "downloadRelatedBook start");
						Log.i(TAG, "downloadRelatedBook url: " + mRelatedBook.getFileUrl());
						LogTag.i("BookItemView", "refreshListener BY view onCLICK");
						DownloadFileManager.getInstance().refreshListener(mRelatedBook.getFileUrl(), storagePath, this);
						DownloadFileManager.getInstance().startDownload(mRelatedBook.getFileUrl(), storagePath, this);
					}
				}
			}
		}
	}

	/**
	 * Receives the result of DeCompressService for the main book. Both outcomes clear the
	 * DeCompressManager entry and the downloading-list entry, then send the count broadcast.
	 */
	class DecompressCompleteListener implements DeCompressService.IDecompressCompleteListener {

		@Override
		public void onErrorLog(String log) {
			DeCompressManager.removeItem(mBook.getTextBookId());
			sendMessage(BookHandler.STATE_DOWNLOAD_ERROR, 0);
			MyAlertMessage.showToast(log, mContext);
			if(DPSApplication.downloadingBooks != null){
				DPSApplication.downloadingBooks.remove(mBook.getTextBookId());
			}
			Intent intent = new Intent();
			intent.setAction("com.galvovex.action.downloadcount");
			mContext.sendBroadcast(intent);
		}

		@Override
		public void onComplete(int bookType) {
			DeCompressManager.removeItem(mBook.getTextBookId());
			sendMessage(BookHandler.STATE_DECOMPRESS_FINISHED, 0);
			if(DPSApplication.downloadingBooks != null){
				DPSApplication.downloadingBooks.remove(mBook.getTextBookId());
			}
			Intent intent = new Intent();
			intent.setAction("com.galvovex.action.downloadcount");
			mContext.sendBroadcast(intent);
			// Re-reads the row to get the relatedId saved by saveMainXmlValue. mRelatedBook keeps
			// any earlier value when the row has none.
			TextBook book = mSqLiteDatabase.getTextBookById(mBook.getTextBookId());
			if(book != null && !StringUtil.isEmpty(book.getRelatedId())){
				mRelatedBook = mSqLiteDatabase.getTextBookById(book.getRelatedId());
			}
			// Only a type 0 book hands over to its related book. Every other case resumes the
			// download queue.
			if(mBook.getBookType() == 0 && mRelatedBook != null && !StringUtil.isEmpty(mRelatedBook.getTextBookId())){
				Log.i(TAG, "finishDownload start relatedid: " + mRelatedBook.getTextBookId());
				downloadRelatedBook();
			}else{
				DownloadFileManager.isAutoDownload = true;
				DownloadFileManager.getInstance().downloadNext();
			}

		}

	}

	/**
	 * Synchronized on this object, and it skips books already registered with DeCompressManager,
	 * so one book never gets two decompress services. The entry is removed in the listener
	 * callbacks.
	 */
	private synchronized void startDeCompress() {
		if (!DeCompressManager.itemIsExist(mBook.getTextBookId())) {
			DeCompressService deCompressService = new DeCompressService();
			mDecompressCompleteListener = new DecompressCompleteListener();
			deCompressService.setOnDecompressCompleteListener(mDecompressCompleteListener);
			deCompressService.startDeCompressByDownLoad(mContext, mBook, mGeneralkey);
			DeCompressManager.addItem(mBook.getTextBookId(), deCompressService);
		}
	}

	/**
	 * Types 7, 8 and 6 have their own bundled covers. Every other type uses the generic book
	 * cover.
	 */
	public Bitmap getDefaultCover(int bookType) {
		int coverSrc;
		if (bookType == 7) {
			coverSrc = R.drawable.multifiles_cover;
		} else if (bookType == 8) {
			coverSrc = R.drawable.multibooks_00;
		} else if (bookType == 6) {
			coverSrc = R.drawable.exam;
		} else {
			coverSrc = R.drawable.book_cover;
		}

		return BitmapFactory.decodeResource(mContext.getResources(), coverSrc);
	}

	private TextBookSQLiteDatabase mSqLiteDatabase;

	/**
	 * This starts as the same list object as DPSApplication.downloadingBooks, so changes here are
	 * seen application-wide. The branches that replace a null value with a new ArrayList make a
	 * list that only this object holds.
	 */
	private List<String> downloadingBooks = DPSApplication.downloadingBooks;

	/**
	 * Builds the type 2 row for a main book's epub. The epub file name serves as id, name, local
	 * name and file name. relatedId points back to the main book, so each row points to the other.
	 * Without a stored user_id, the owner becomes "xxx".
	 */
	private void insertRelatedTextBook(MainXML mainXml) {
		if (mainXml == null || StringUtil.isEmpty(mainXml.getEpubFileName())) {
			return;
		}
		TextBook textBook = new TextBook();
		textBook.setCoverUrl(null);
		textBook.setTextBookName(mainXml.getEpubFileName());
		textBook.setMainxml(mainXml.getEpubRs());
		textBook.setNetDiskPath(null);
		textBook.setLocalBookName(mainXml.getEpubFileName());
		textBook.setFileName(mainXml.getEpubFileName());
		textBook.setTextBookId(mainXml.getEpubFileName());
		textBook.setBookType(2);
		textBook.setDownloadType(1);
		textBook.setFileUrl(mainXml.getEpubFilePath());
		textBook.setFinish(0);
		textBook.setHasDeCompressed(0);
		textBook.setTime(System.currentTimeMillis());
		textBook.setDescription(null);
		textBook.setHasAccredit(1);
		textBook.setGroup("全部");
		textBook.setMeta(null);

		textBook.setUserID(sp.getString("user_id", "xxx"));
		textBook.setCoverName(null);
		textBook.setIsDeleted(0);
		textBook.setAuthor(null);
		textBook.setBelongType(5);
		textBook.setFileSize(mainXml.getEpubFileSize());
		textBook.setBookOrder(null);
		textBook.setFileVersion1(null);
		textBook.setDescVersion1(null);
		textBook.setCoverUrl(null);
		textBook.setRelatedId(mBook.getTextBookId());
		mSqLiteDatabase.insertTextBookOrUpdate(textBook);
	}
}
