/*
 * Shows a splash screen with a progress spinner, looks up the book named by the launching intent's
 * "bookID" extra in the textbook database, and builds an intent for the viewer that fits the
 * record's book type. A runnable posted from onCreate fills the shared intent field through
 * loadingBook and the type-specific helpers, then sends HAS_FINISHED so the handler starts that
 * intent. For a protected EPUB, the handler first unzips it in a background task, which posts
 * HAS_FINISHED again once the folder exists. A second flow, share, renders a share card off-screen
 * and sends it as an image to QQ or WeChat, with isWc marking the share in progress.
 */
package com.galvovex.dps.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.journal.model.VocWord;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.openflow.OpenFlowActivity;
import com.galvovex.dps.db.cf.business.GlossarySQLiteDatabase;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cf.entity.word.Word;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.EnZipUtil;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.SdcardUtils;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.image.ImageDownLoader;
import com.galvovex.dps.utils.share.QQShareUtil;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.view.audio.AudioActivity;
import com.galvovex.dps.view.eduactionrecord.sync.SynEpubEducationRecordManager;
import com.galvovex.dps.view.glossary.ParseGlossary;
import com.galvovex.dps.view.image.ImageActivity;
import com.galvovex.dps.view.video.VideoActivity;
import com.galvovex.mobile.study.ui.PaperExamActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.syteria.examhtml.QzExamActivity;
import com.syteria.reader.QzMainActivity;
import com.syteria.reader.ui.reading.ReadingController;
import com.syteria.util.PublicFunc;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;

import org.oblefen.ToastUtil;

public class LoadingActivity extends AbstractActivity implements
		View.OnClickListener {

	/**
	 * Static, so the WifiManager set in onCreate outlives this activity instance and is visible to
	 * other classes.
	 */
	public static WifiManager wifi = null;
	/**
	 * Raw stream of the welcome image; opened and closed within onCreate.
	 */
	private InputStream cfgInputStream = null;
	// main layout
	private RelativeLayout mainLayout = null;
	private TextView loadingText = null;
	private final String TAG = "MainActivity";
	private int progressBarID = 1;// 设置进度条和文字的相对位置进度条id大的文字加载进度条下面
	private ProgressBar mStartupProgressBar;
	private RelativeLayout.LayoutParams progressBarLayout;
	private RelativeLayout.LayoutParams textLayout;
	private Intent intent;
	/**
	 * These four fields are filled by loadingBook from the database record and read later by
	 * sendWX to fill the share card.
	 */
	private String bookname;// 书名
	private String bookIcon;// 封面
	private String authorStr;// 作者
	private int bookType;// 文档类型
	/**
	 * Set only in loadingBook when a record is found, so onPause skips saving while it is null,
	 * and prepareSupportForGlossaryToSDcard relies on it being set first.
	 */
	private SharedPreferences sp;
	/**
	 * Only HAS_FINISHED triggers work; RUNNING is accepted and ignored.
	 */
	private static final int HAS_FINISHED = 1;
	private static final int RUNNING = 0;
	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case RUNNING:
				break;
			case HAS_FINISHED:
				// intent stays null when no record was found, when the type is 13 or when the exam
				// unzip failed, so in those cases nothing is started and the splash stays up.
				if (intent != null) {
					boolean isEpub = intent.getBooleanExtra("isEpub", false);
					if (isEpub) {
						String bookPath = getApplicationContext()
								.getFilesDir().getPath()
								+ "/"
								+ intent.getStringExtra("bookID") + ".epub";
						String tmpFold = getApplicationContext().getFilesDir()
								.getPath()
								+ "/sdptmp"
								+ intent.getStringExtra("bookID");

						// A non-empty passport means the EPUB is extracted before reading. On the
						// first pass the folder is missing, so extraction starts and this message
						// ends here. The task then sends HAS_FINISHED again, the folder now
						// exists, and the else branch points the reader at it.
						if ((intent.getStringExtra("passport") != null)
								&& (!"".equals(intent.getStringExtra("passport")))) {

							if (!new File(tmpFold).exists()) {
								startdecryptBooks(tmpFold, intent
										.getStringExtra("bookPath"), intent
										.getStringExtra("passport"));
								break;

							} else {
								tmpFold.replace("/sdptmp"
										+ intent.getStringExtra("bookID"), "");

								// The reader is handed the folder filesDir + "/sdptmp" + bookID
								// and told the book is not a zip.
								intent.putExtra("bookPath", tmpFold);
								intent.putExtra("iszip", false);
								Log.i("pathtest123", "======给SDK路径=====" + tmpFold);
								Log.i("pathtest123", "======给SDK图片路径=====" + tmpFold);

							}

						}
						String bid = intent.getStringExtra("bookID");
						// Static fields on ReadingController: the exit callback reads bookID back
						// when the reader closes, so it is set before startActivity.
						ReadingController.bookID = bid;
						ReadingController.exitAction = new ReadingController.ExitAction() {
							
							@Override
							public void exitAction(float ration) {
								Log.i("devlog", "关闭epub的进度：" + ration);
								DecimalFormat decimalFormat=new DecimalFormat("0.00");
								String perc=decimalFormat.format(ration);
								//0,1.24
								String readProgress = "0," + perc;
								if(!StringUtil.isEmpty(ReadingController.bookID)){
									TextBookSQLiteDatabase sqLiteDatabase = new TextBookSQLiteDatabase(
											DPSApplication.mContext);
									sqLiteDatabase.updateTextBookColumnItem("read_progress", readProgress, ReadingController.bookID);
								}
								finish();
							}
						};

						// The EPUB path keeps this activity alive; it is finished from the exit
						// callback instead of here.
						startActivity(intent);

					} else {
						// Other types finish the loading screen right after launching the viewer.
						startActivity(intent);
						finish();
					}

				}

				break;

			}
		}
	};
	/**
	 * Posted from onCreate, so loadingBook runs on the main thread after onCreate returns.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// loadingBook runs synchronously first, so the intent field is filled before the
			// handler reads it.
			loadingBook();
			Message msg = new Message();
			msg.what = HAS_FINISHED;
			mHandler.sendMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mainLayout = new RelativeLayout(getApplicationContext());
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		// True in landscape, which picks the horizontal welcome image.
		boolean judge = judgeTheORIENTATION();

		//判断横竖屏显示不同的加载画面
		if (judge) {
			cfgInputStream = getResources().openRawResource(
					R.drawable.kernel_ic_welcome_h);
		} else {
			cfgInputStream = getResources().openRawResource(
					R.drawable.kernel_ic_welcome_v);
		}
		//读取背景图和设置背景图，优化bitmap加载时间
		mainLayout = new RelativeLayout(getApplicationContext());
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		BitmapFactory.Options opt =  new BitmapFactory.Options();
				// inSampleSize 2 decodes at half width and half height, a quarter of the pixels; a
				// 1080x1920 image becomes 540x960.
				opt.inSampleSize=2;
		Bitmap bitmap = BitmapFactory.decodeStream(cfgInputStream,null,opt);
		
		BitmapDrawable backBd = new BitmapDrawable(bitmap);

		// The stream is closed after decoding; a close failure is only logged.
		try {
			cfgInputStream.close();
		} catch (IOException e) {
			LogTag.w(TAG, e.getMessage());
		}
		//背景图回收资源设置
		backBd.setCallback(null);
		mainLayout.setDrawingCacheEnabled(false);
		mainLayout.setAlwaysDrawnWithCacheEnabled(false);
		mainLayout.setWillNotCacheDrawing(true);
		mainLayout.setBackgroundDrawable(backBd);
		// 显示进度条
		mStartupProgressBar = new ProgressBar(this);
		progressBarLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBarLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		mStartupProgressBar.setLayoutParams(progressBarLayout);
		// The text below refers to this id through its BELOW rule, so both use progressBarID.
		mStartupProgressBar.setId(progressBarID);
		
		mStartupProgressBar.setDrawingCacheEnabled(false);
		mStartupProgressBar.setWillNotCacheDrawing(true);
		loadingText = new TextView(getApplicationContext());

		textLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textLayout.addRule(RelativeLayout.BELOW, progressBarID);
		loadingText.setLayoutParams(textLayout);
		loadingText.setText("正在加载...");
		loadingText.setTextColor(Color.WHITE);

		loadingText.setDrawingCacheEnabled(false);
		loadingText.willNotCacheDrawing();
		mainLayout.addView(mStartupProgressBar);
		mainLayout.addView(loadingText);

		setContentView(mainLayout);
		wifi = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		mHandler.post(mRunnable);

	}

	public void onPause() {
		super.onPause();
		// sp exists only after loadingBook found a record; the name is stored under "bookname", a
		// different key from the "book_name" written in loadingBook.
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("bookname", bookname);
			ed.commit();
		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		releaseResources();
		android.os.Process.killProcess(this.getTaskId());
		// Removing the pending runnable and nulling the handler also makes a still-running unzip
		// task's onPostExecute return without posting.
		if (mHandler != null && mRunnable != null) {

			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
			mHandler = null;
		}

	}

	public void releaseResources() {
		// Logs the heap currently in use, as computed by used().
		LogTag.w("CF888", "total-free=" + used());

		mainLayout.removeAllViews();
		AndroidUtils.releaseResourceOfViewBG(mainLayout);
		mStartupProgressBar.destroyDrawingCache();
		mStartupProgressBar = null;
		loadingText.setText(null);
		loadingText.destroyDrawingCache();
		loadingText = null;
		// With intent null, a HAS_FINISHED message already queued starts nothing.
		intent = null;
	}

	//判断是竖屏还是横屏，返回boolean值
	public boolean judgeTheORIENTATION() {
		int orientation = getResources().getConfiguration().orientation;
		// Any other value, portrait or undefined, gives false.
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/***
	 * 
	 * @param tmppath
	 * @param bookpath
	 *            zip
	 * @param pwd
	 */
	private void startdecryptBooks(String tmppath, String bookpath, String pwd) {
		// Extraction runs off the main thread. onPostExecute posts HAS_FINISHED only when the temp
		// folder exists after unzip.
		AsyncTask<String, String, String> unzipIO = new AsyncTask<String, String, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {

				// Parameters arrive in the order passed to execute: temp folder, zip path,
				// password.
				String tmppath = params[0];
				String bookpath = params[1];
				String pwd = params[2];
				// An already extracted folder is reused without unzipping again.
				if (!new File(tmppath).exists()) {
					try {
						publishProgress("生成临时阅读文件");
						// A failure is only printed; success is decided below by whether the
						// folder exists afterwards.
						EnZipUtil.unZip(bookpath, tmppath, pwd);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				publishProgress("进入阅读文件");
				// A null result makes onPostExecute show the failure toast instead of posting.
				return new File(tmppath).exists() ? tmppath : null;
			}

			@Override
			protected void onProgressUpdate(String... values) {
				Log.i("unziptest", values[0]);
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(String s) {

				// A null handler means onDestroy already ran, so nothing is posted.
				if (mHandler == null) {
					return;
				}
				if (s == null) {
					ToastUtil.showMessage(LoadingActivity.this, "打开失败");
					return;
				}
				Message msg = new Message();
				msg.what = HAS_FINISHED;
				mHandler.sendMessage(msg);
			}
		};

		unzipIO.execute(tmppath, bookpath, pwd);
	}

	// 加载图书
	public void loadingBook() {
		String bookID = getIntent().getStringExtra("bookID");
		// FILEDATA is the book file path passed on to the viewer helpers below under their own
		// keys.
		String bookPath = getIntent().getStringExtra("FILEDATA");
		String passport = getIntent().getStringExtra("passport");
		String generalkey = getIntent().getStringExtra("generalkey");
		String fromBookId = getIntent().getStringExtra("fromBookId");
		TextBookSQLiteDatabase db = new TextBookSQLiteDatabase(this);
		TextBook book = db.getTextBookById(bookID);
		// An unknown id leaves intent null, so the handler starts nothing; the database is closed
		// on this path, and on the other path after the fields are read.
		if (book == null) {
			db.close();
		}
		if (book != null) {
			// Download type 0 marks a local book for the duration statistics.
			if (null != book && 0 == book.getDownloadType()) {
				DurationStatistisUtil.isLocalBook = true;
			} else {
				DurationStatistisUtil.isLocalBook = false;
			}
			DurationStatistisUtil.bookId = bookID;
			// Statistics restart for this book: start and update time are both now, duration zero,
			// no parent.
			DurationStatistisUtil.resourceStartTime = System.currentTimeMillis();
			DurationStatistisUtil.resourceDureation = 0;
			DurationStatistisUtil.resourceUpdateTime = DurationStatistisUtil.resourceStartTime;
			DurationStatistisUtil.parentId = null;
			DurationStatistisUtil.bookType = book.getBookType();

			DurationStatistisUtil.readResourceInfo(
					DurationStatistisUtil.resourceStartTime,
					DurationStatistisUtil.resourceUpdateTime, 0,
					DurationStatistisUtil.bookType, 0, 0, bookID,
					DurationStatistisUtil.parentId);

			bookname = book.getBookName();
			bookIcon = book.getCoverUrl();
			authorStr = book.getAuthor();
			bookType = book.getDownloadType();
			readProgress=book.getReadProgress();
			
			db.close();
			// These values are what prepareSupportForGlossaryToSDcard reads back, so they are
			// committed before initData runs for type 0.
			sp = getSharedPreferences("data", Context.MODE_PRIVATE);
			SharedPreferences.Editor eidt = sp.edit();
			eidt.putString("bookID", bookID);
			eidt.putString("book_name", bookname);
			eidt.commit();

			// Book type chooses the target: 0 OpenFlowActivity plus glossary import, 1
			// openPdfBook, 2 QzMainActivity, 3 audio, 4 video, 5 image, 6 paper, 12 zipped exam;
			// 13 only shows a toast and starts nothing.
			if (book.getBookType() == 0) {
				intent = new Intent(this, OpenFlowActivity.class);
				intent.putExtra("bookID", bookID);
				intent.putExtra("statusBarHeight", DPSApplication.statusBarHeight);
				initData();
			} else if (book.getBookType() == 1) {
				openPdfBook(bookID, bookPath, passport);
			} else if (book.getBookType() == 2) {

				intent = new Intent(this, QzMainActivity.class);
				intent.putExtra("bookPath", bookPath);
				// isEpub sends the handler down the extraction and exit-callback path.
				intent.putExtra("isEpub", true);
				intent.putExtra("bookID", bookID);
				intent.putExtra("passport", passport);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else if (book.getBookType() == 3) {

				playAudio(bookID, bookPath);
			} else if (book.getBookType() == 4) {

				playVideo(bookID, bookPath, generalkey);
			} else if (book.getBookType() == 5) {

				viewImage(bookID, bookPath);
			} else if (book.getBookType() == 6) {
				viewPaper(book, bookPath);

			} else if (book.getBookType() == 12) {
				// The password is derived from the record and generalkey, replacing the intent's
				// passport.
				passport = AndroidUtils.getPassport(this, book, generalkey);
				String destPath = unZip(bookPath, passport);
				// unZip returns an empty string on any failure; returning here leaves intent null,
				// so no activity starts.
				if (destPath.isEmpty()) {
					ToastUtil.showMessage(this, "打开失败");
					return;
				}
				intent = new Intent(this, QzExamActivity.class);
				intent.putExtra("exampath", destPath);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else if (book.getBookType() == 13) {
				Toast.makeText(this, "打开zip格式的文件", Toast.LENGTH_LONG).show();
			}
		}

	}

	private String unZip(String zipPath, String pw) {

		// Stays empty unless extraction completes; the caller tests isEmpty.
		String destPath = "";
		try {
			ZipFile zipFile = new ZipFile(zipPath);
			// A fixed folder under the external cache dir; deleting it first leaves only the
			// latest exam's files there.
			destPath = getExternalCacheDir().getPath() + "/" + "webexam";
			Log.i("devlog", "destPath:" + destPath);

			PublicFunc.deleteDirectory(destPath);
			// The password is applied only to encrypted archives; plain ones extract without it.
			if (zipFile.isEncrypted()) {
				zipFile.setPassword(pw);
			}
			zipFile.extractAll(destPath);
		} catch (Exception e) {
			e.printStackTrace();
			destPath = "";
		}
		return destPath;
	}

	/**
	 * Read progress copied from the record in loadingBook.
	 */
	String readProgress;
	private void viewPaper(TextBook book, String bookPath) {
		if (book == null) {
			return;
		}

		intent = new Intent(this, PaperExamActivity.class);

		String bookID = book.getTextBookId();
		String fileVersion = book.getFileVersion1();
		// A missing file version is sent as an empty string.
		if (fileVersion == null) {
			fileVersion = "";
		}
		
		Bundle bundle = new Bundle();
		// 此处存放paperid参数
		bundle.putSerializable("paperid", bookID);

		bundle.putSerializable("fileVersion", fileVersion);
		intent.putExtras(bundle);
		// Opening a paper marks it read at once, before the paper screen starts.
		updateReadProgress(bookID);
	}

	public void updateReadProgress(String bookID) {
		LogTag.i("loadingactivity", "paper updateReadProgress ");
		// Papers store the fixed text 已读 as progress rather than a ratio.
		String progress = "已读";
		TextBookSQLiteDatabase db = new TextBookSQLiteDatabase(this);
		db.updateTextBookColumnItem("read_progress", progress, bookID);

		TextBook mybook = db.getTextBookById(bookID);
		// Statistics are updated at 100 only if the record can be read back.
		if (mybook != null) {
			DurationStatistisUtil.updateStatData(mybook.getBookType(), 100,
					null);
		}
		db.close();
		// 上传阅读进度
		SynEpubEducationRecordManager.uploadReadProcess(this, bookID, progress);
	}

	private void viewImage(String bookID, String bookPath) {

		// The image viewer gets only the file path and id.
		intent = new Intent(this, ImageActivity.class);
		intent.putExtra("bookPath", bookPath);
		intent.putExtra("bookID", bookID);

	}

	private void playVideo(String bookID, String bookPath, String generalkey) {
		// The video viewer starts at position 0 with looping, controls shown and playback on, and
		// also receives generalkey.
		intent = new Intent(this, VideoActivity.class);

		intent.putExtra("video_url", bookPath);
		intent.putExtra("pluginId", 0);
		intent.putExtra("is_loop", true);
		intent.putExtra("is_show_controler", true);
		intent.putExtra("is_playing", true);
		intent.putExtra("position", 0);// 播放起始位置
		intent.putExtra("bookID", bookID);
		intent.putExtra("generalkey", generalkey);

	}

	private void playAudio(String bookID, String bookPath) {
		// Same settings as playVideo, but the path goes under audio_url and there is no
		// generalkey.
		intent = new Intent(this, AudioActivity.class);
		Log.d("PlayAudio", "bookPath----" + bookPath);
		intent.putExtra("audio_url", bookPath);
		intent.putExtra("pluginId", 0);
		intent.putExtra("is_loop", true);
		intent.putExtra("is_show_controler", true);
		intent.putExtra("is_playing", true);
		intent.putExtra("position", 0);// 播放起始位置
		intent.putExtra("bookID", bookID);

	}

	public void openPdfBook(String bookID, String path, String passport) {
		intent = null;
		// The path becomes a file Uri in the intent data; new File throws on a null path.
		Uri uri = Uri.fromFile(new File(path));

		intent = new Intent(this, ViewerActivity.class);
		intent.putExtra("bookID", bookID);
		intent.putExtra("passport", passport);
		intent.putExtra("animationType", "NONE");
		intent.putExtra("pageAlign", "AUTO");
		intent.setData(uri);
	}

	public void openEpubBook(String bookID, String bookPath, String passport,
			String fromBookId, String bookNmae, String bookIcon, String author,
			int type, String readprogress) {

		// Carries the record's metadata; fromBookId is added only when non-empty, and keys such as
		// bookNmae must match what the receiving screen reads.
		intent = new Intent(this, EpubActivity.class);
		intent.putExtra("bookID", bookID);
		intent.putExtra("bookPath", bookPath);
		intent.putExtra("passport", passport);
		intent.putExtra("readprogress", readprogress);
		intent.putExtra("bookNmae", bookNmae);
		intent.putExtra("bookIcon", bookIcon);
		intent.putExtra("author", author);
		intent.putExtra("downloadtype", type);
		intent.putExtra("isEpub", true);
		if (!StringUtil.isEmpty(fromBookId)) {
			intent.putExtra("fromBookId", fromBookId);
		}

	}

	protected void initData() {
		// Called only for book type 0.
		prepareSupportForGlossaryToSDcard();
	}

	/**
	 * 加载期刊数据，并把其中的词汇表保存到生词库
	 */
	private void prepareSupportForGlossaryToSDcard() {
		try {
			String bookpath = getIntent().getStringExtra("FILEDATA");
			String bookname = bookpath.substring(bookpath.lastIndexOf("/") + 1);

			SharedPreferences.Editor ed = sp.edit();

			// Loads the journal file first; the vocabulary is then taken from the same file.
			DPSApplication.excutionService
					.loadJournalData(new File(
							getIntent().getStringExtra("FILEDATA")));

			// loadingBook committed bookID to sp just before, so the default appears only if that
			// write was skipped.
			String textBookId = sp.getString("bookID", "UnknowBookId");

			ArrayList<VocWord> l = DPSApplication.excutionService
					.getVocabularys(new File(getIntent().getStringExtra(
							"FILEDATA")));

			// A null list records glossary_has_load false; any list, even empty, records true.
			if (l != null) {
				ed.putBoolean("glossary_has_load", true);
				GlossarySQLiteDatabase glossarySQLiteDatabase = new GlossarySQLiteDatabase(
						getApplicationContext());
				List<Word> wordList = glossarySQLiteDatabase
						.getWordsByBookNameAndUser(textBookId, "0");
				// Words are saved only when the book has none yet for user "0", so reopening a
				// book adds no duplicates.
				if (null != wordList && null != wordList) {
					if (wordList.isEmpty()) {
						ParseGlossary parseGlossary = new ParseGlossary(this);
						parseGlossary.saveWords(l, textBookId);
					}

				}
				glossarySQLiteDatabase.close();
			} else {
				ed.putBoolean("glossary_has_load", false);
			}
			ed.commit();

		} catch (Exception e) {
			// Any exception, such as a missing FILEDATA extra, lands here, and the flag edit is
			// then not committed.
			LogTag.i("MainActivity", e.getMessage());
		}

	}

	private String getAvailMemory(Context cxt) {
		ActivityManager activityManager = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		// System-wide available memory, not this process's heap.
		return Formatter.formatFileSize(cxt, memoryInfo.availMem);
	}

	private String used() {
		// Heap in use by this process: with 64 MB total and 16 MB free, 48 MB is reported.
		long spaceUsed = Runtime.getRuntime().totalMemory()
				- Runtime.getRuntime().freeMemory();
		return Formatter.formatFileSize(this, spaceUsed);
	}

	private Dialog dialg;
	private Context shareContext;
	private String shareContent;

	public void share(String content, Context context) {
		// Content and context are kept for sendWX; shareToQQ later casts the context to Activity,
		// so it must be one.
		this.shareContent = content;
		this.shareContext = context;
		// The dialog is built once with the first context and reused; later calls only update the
		// content and show it again.
		if (dialg == null) {
			dialg = new Dialog(context, R.style.AlertDialogStyle);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.share_layout, null);
			layout.findViewById(R.id.xinlang).setOnClickListener(this);
			layout.findViewById(R.id.wc).setOnClickListener(this);
			layout.findViewById(R.id.wc_circle).setOnClickListener(this);
			layout.findViewById(R.id.other).setOnClickListener(this);
			layout.findViewById(R.id.cancle).setOnClickListener(this);
			dialg.setContentView(layout);
			Window window = dialg.getWindow();
			window.setWindowAnimations(R.style.DialogAnim);
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams wl = window.getAttributes();
			// The dialog spans the full display width, and y is set to the display height.
			wl.width = this.getWindowManager().getDefaultDisplay().getWidth();
			wl.x = 0;
			wl.y = this.getWindowManager().getDefaultDisplay().getHeight();

			dialg.onWindowAttributesChanged(wl);
		}
		dialg.show();

	}

	View view;

	private void sendWX() {
		// Inflated with shareContext and never attached to a window; the listener measures and
		// lays it out before drawing it.
		view = LayoutInflater.from(shareContext).inflate(
				R.layout.share_page, null);
		TextView shareInfo = (TextView) view.findViewById(com.syteria.readerx.R.id.content);
		TextView user = (TextView) view.findViewById(R.id.username);
		ImageView sharebk = (ImageView) view.findViewById(R.id.icon);
		TextView title = (TextView) view.findViewById(com.syteria.readerx.R.id.title);
		TextView author = (TextView) view.findViewById(R.id.author);
		shareInfo.setText("     " + shareContent);
		String bookname = this.bookname;
		String bookIcon = this.bookIcon;
		String author2 = this.authorStr;
		int downloadType = this.bookType;
		int defaultImage = R.drawable.book_cover;
		if (author2 != null && !"".equals(author2)) {
			author.setText("作者：" + author2);
		} else {
			author.setText("作者：" + "未知");
		}

		title.setText(bookname);
		ActivateInfosDao activateInfosDao = ActivateInfosDao.getInstance();
		ActivateInfos activateInfos = activateInfosDao.getMyActivateInfos(this);
		user.setText("来自" + activateInfos.getLoginName() + "的分享");
		// The cover loads asynchronously; the share is sent from listener once loading completes
		// or fails, so the card is drawn with or without the cover.
		ImageDownLoader.imageLoaderForResut(bookIcon, sharebk, defaultImage,
				defaultImage, defaultImage, downloadType, listener);

	}

	/**
	 * Both failure and completion render the card off-screen at display size and route it by isWc:
	 * 1 to WeChat, anything else to QQ. Resetting isWc to 0 afterwards lets onClick accept the
	 * next share.
	 */
	ImageLoadingListener listener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					view.setDrawingCacheEnabled(true);

					int width = LoadingActivity.this
							.getWindowManager().getDefaultDisplay()
							.getWidth();
					int height = LoadingActivity.this
							.getWindowManager().getDefaultDisplay()
							.getHeight();
					// EXACTLY specs force the card to the full display size, since it has no
					// parent to size it.
					view.measure(
							View.MeasureSpec.makeMeasureSpec(width,
									View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(height,
									View.MeasureSpec.EXACTLY));
					view.layout(0, 0, view.getMeasuredWidth(),
							view.getMeasuredHeight());
					view.buildDrawingCache();
					if (isWc == 1) {
						shareToWc();
					} else {
						shareToQQ();
					}
					isWc = 0;
				}
			
			});
			
		}
		
		@Override
		public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
			final ImageView icons = (ImageView) arg1;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					icons.setImageBitmap(arg2);
					view.setDrawingCacheEnabled(true);

					int width = LoadingActivity.this
							.getWindowManager().getDefaultDisplay()
							.getWidth();
					int height = LoadingActivity.this
							.getWindowManager().getDefaultDisplay()
							.getHeight();
					view.measure(
							View.MeasureSpec.makeMeasureSpec(width,
									View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(height,
									View.MeasureSpec.EXACTLY));
					view.layout(0, 0, view.getMeasuredWidth(),
							view.getMeasuredHeight());
					view.buildDrawingCache();
					if (isWc == 1) {
						shareToWc();
					} else {
						shareToQQ();
					}
					isWc = 0;
				}
			
			});
		}
		
		// A cancelled load sends nothing.
		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}
	};
	private void shareToQQ() {
		
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bmp2 = view.getDrawingCache();
		// The card is written to a file because shareImgToQQ takes a path; the same file name is
		// overwritten on each share.
		String path = savePicture(bmp2, "shareicon.jpg");
		view.destroyDrawingCache();
		// The result callbacks do nothing.
		QQShareUtil.getInstantce().shareImgToQQ((Activity)shareContext, path, "示例图文馆", new IUiListener() {
			
			@Override
			public void onError(UiError arg0) {
				
			}
			
			@Override
			public void onComplete(Object arg0) {
				
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	}
	/**
	 * Created on the first WeChat share and reused after that.
	 */
	private IWXAPI api ;
	/**
	 * Share state: 0 idle, 1 WeChat pending, 2 QQ pending; set in onClick and reset by the image
	 * listener.
	 */
	private int isWc = 0;
	private void shareToWc() {
		DPSApplication.share = false;
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
			api.registerApp("YOUR_WECHAT_APP_ID");
		}
		// The drawing cache built by the listener just before this call.
		Bitmap bmp = view.getDrawingCache();
		// 初始化一个WXImageObject对象
		WXImageObject imgObj = new WXImageObject(bmp);
		// 初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// 设置缩略图
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
		msg.setThumbImage(thumbBmp);

		// 回收bmp
		bmp.recycle();
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Current time in milliseconds serves as the request's transaction id.
		req.transaction = System.currentTimeMillis() + "";
		req.message = msg;
		// WXSceneSession sends to a chat rather than to moments.
		req.scene = SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xinlang:
			// QQ or TIM being installed is enough; isWc 2 makes the listener call shareToQQ.
			if (isWc == 0) {
				if (SdcardUtils.isInstall(this, "com.tencent.mobileqq")|| SdcardUtils.isInstall(this, "com.tencent.tim")) {
					isWc = 2;
					sendWX();
					ToastUtil.showMessage(this, "分享到QQ");
				} else {
					ToastUtil.showMessage(this, "未安装QQ客户端！");
				}
			} else {
				// 上一次分享尚未完成，不关闭对话框
				return;
			}

			break;
		case R.id.wc:
			// Same guard for WeChat; isWc 1 makes the listener call shareToWc.
			if (isWc == 0) {
				if (SdcardUtils.isInstall(this, "com.tencent.mm")) {
					isWc = 1;
					sendWX();
					ToastUtil.showMessage(this, "分享到微信");
				} else {
					ToastUtil.showMessage(this, "未安装微信客户端！");
				}
			} else {
				return;
			}
			break;
		case R.id.wc_circle:
			// These two buttons only show a toast.
			ToastUtil.showMessage(this, "分享到朋友圈");
			break;
		case R.id.other:
			ToastUtil.showMessage(this, "分享到其他");
			break;
		}
		// Reached for every button except while a share is pending, including cancle and the
		// not-installed cases, so the dialog closes.
		dialg.dismiss();
	}
	public String savePicture(Bitmap bm, String picName) {
		// A null bitmap gives a toast and a null path.
		if (bm == null) {
			Toast.makeText(this, "savePicture null !", Toast.LENGTH_SHORT)
					.show();
			return null;
		}
		// Saved under external storage in demolib/shareImg, created on demand.
		File foder = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/demolib/shareImg");
		if (!foder.exists()) {
			foder.mkdirs();
		}
		File myCaptureFile = new File(foder, picName);
		try {
			if (!myCaptureFile.exists()) {
				myCaptureFile.createNewFile();
			}
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			try {
				// JPEG at quality 90; the stream is closed even if compress or flush throws.
				bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.flush();
			} finally {
				bos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return myCaptureFile.getAbsolutePath();
	}

}
