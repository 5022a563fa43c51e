/*
 * Shows the books that are still downloading in a grid and lets the user start or cancel all of
 * them from one title button. onCreate saves the stored cloud-list mode and forces it on while the
 * screen is open; the return icon and the back key write the saved value back. downAll checks each
 * book's licence dates, free space and target folder, then starts one DownLoadTask per book. Each
 * task fetches and stores the book's main XML in the background when it is missing, then starts
 * the file download on the UI thread. The shared DPSApplication.downloadingBooks list decides
 * whether the button offers start-all or cancel-all.
 */
package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.adapter.DownBookAdapter;
import com.galvovex.dps.base.shelf.tool.BookHandler;
import com.galvovex.dps.base.shelf.tool.BookViewHolder;
import com.galvovex.dps.base.shelf.tool.impl.IUpateDownloadBookListener;
import com.galvovex.dps.base.shelf.view.BookItemView;
import com.galvovex.dps.base.shelf.viewcloud.CloudShelfViewTest;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.MainXML;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.galvovex.mobile.study.util.Constants;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyDownloadActivity extends Activity {
	public static final String FILEPATH = "FILEDATA";
	/**
	 * Holds the cloud-list mode as it was before this screen opened, so it can be restored on
	 * leaving.
	 */
	private boolean mShelfMode = false;
	private ArrayList<TextBook> mBookList = new ArrayList<TextBook>();
	TextView downAll;
	private SharedPreferences mSp;
	private SharedPreferences.Editor mEditor;
	private String mGeneralkey;
	private CloudShelfViewTest mCloudShelfViewTest;
	private DownBookAdapter adapter;
	private GridView gridView;
	private BookHandler mHandler;
	/**
	 * Set in onCreate to the same list object as DPSApplication.downloadingBooks, so adds and
	 * removes here change what updateState reads.
	 */
	public ArrayList<String> downloadingBooks = null;
	private TextBookSQLiteDatabase mTextBookSQLiteDatabase;
	private IUpateDownloadBookListener mUpateDownloadBookListener = new IUpateDownloadBookListener() {
		
		@Override
		public void remove(int position, TextBook book) {
			// The position may be stale, so the book is removed only when the id at that position
			// still matches; otherwise a different book could be dropped after earlier removals
			// shifted the list.
			if (book != null && position < mBookList.size()) {

				if (book.getTextBookId().equals(mBookList.get(position).getTextBookId())) {
					mBookList.remove(position);
					adapter.notifyDataSetChanged();
					updateState();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_download_activity);
		downloadingBooks = DPSApplication.downloadingBooks;
		mSp = MyDownloadActivity.this.getSharedPreferences("data", Activity.MODE_PRIVATE);
		mEditor = mSp.edit();
		mShelfMode = mSp.getBoolean(Constant.MODE_CLOUDLIST, false);
		// commit is synchronous; the forced true value stays stored until the return icon or the
		// back key puts mShelfMode back.
		mEditor.putBoolean(Constant.MODE_CLOUDLIST, true);
		mEditor.commit();
		initTitle();

		// 设置状态栏颜色
		StatusBarUtil.setColor(this, getResources().getColor(R.color.my_title_bg), 1);

		initView();
	}

	/**
	 * 初始化title栏
	 */
	private void initTitle() {
		findViewById(R.id.return_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditor.putBoolean(Constant.MODE_CLOUDLIST, mShelfMode);
				mEditor.commit();
				finish();
			}
		});
		((TextView) findViewById(R.id.my_title)).setText("下载列表");
		((RelativeLayout) findViewById(R.id.my_order_title)).setBackgroundColor(getResources().getColor(R.color.my_title_bg));
		downAll = (TextView) findViewById(R.id.book_order);
		downAll.setVisibility(View.VISIBLE);
		// Sets the label from the downloads running when the screen opens; updateState keeps it in
		// sync afterwards.
		if ( DPSApplication.downloadingBooks.size() > 0) {
			downAll.setText("全部取消");
		} else {
			downAll.setText("全部开始");
		}
		downAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view's tag holds the time of the last accepted click. A click at t is
				// accepted; one at t+400 ms is dropped without touching the tag; one at t+1200 ms
				// is accepted and becomes the new reference.
				if (v.getTag() == null) {
					v.setTag(System.currentTimeMillis());
				} else {
					long lastClickTime = (Long) v.getTag();
					if (System.currentTimeMillis() - lastClickTime < 1000) {
						// 快速点击
						return;
					} else {
						// 正常点击
						v.setTag(System.currentTimeMillis());
					}
				}
				// The action is chosen from the label text, so the label must only ever be set to
				// the same two strings that updateState uses.
				if ("全部开始".equals(downAll.getText().toString())) {
					downAll();
				} else {
					cancelAll();
				}
			}
		});

	}

	/**
	 * 初始化适配器，初始化UI
	 */
	private void initView() {
		gridView = (GridView) findViewById(R.id.ll_shelf);
		if (mTextBookSQLiteDatabase == null) {

			mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(this);
		}

		// Fills mBookList in place; the adapter gets this same list, so removals made through the
		// listener show after notifyDataSetChanged.
		mTextBookSQLiteDatabase.getAllDownloadingBook(mBookList);
		if (mHandler == null) {
			mHandler = new BookHandler(gridView);
		}
		ActivateInfos activateinfos = ActivateInfosDao.getInstance().getMyActivateInfos(this);
		if(activateinfos!=null)
			mGeneralkey = activateinfos.getGeneralKey();
		// mGeneralkey stays null when there is no activation info, and is passed on as it is.
		adapter = new DownBookAdapter(this, mBookList, mHandler, mGeneralkey, false, false, null,DPSApplication.downloadingBooks);
		adapter.setSelectedBookIDs(false, null);
		adapter.setUpateDownloadBookListener(mUpateDownloadBookListener);
		// The adapter and the handler both report removals to the same listener.
		mHandler.setUpateDownloadBookListener(mUpateDownloadBookListener);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(mItemClickListener);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mEditor.putBoolean(Constant.MODE_CLOUDLIST, mShelfMode);
			mEditor.commit();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 全部开始下载
	 */
	public void downAll() {
		// A failed space or path check returns from the whole loop, so no later book is started; a
		// licence failure or a finished book skips only that book.
		for (int i = 0; i < mBookList.size(); i++) {
			TextBook book = mBookList.get(i);

			// 图书下载校验
			boolean isPermitted = checkBookAccredit(book.getDownloadType(), book.getBeginDate(),book.getEndDateExtend());
			// 判断图书是否被允许下载
			if (!isPermitted) {
				continue;
			}
			if (book.getFinish() == 1) {
				continue;
			}
			long fileSize = FileHelper.convertFileSize(book.getFileSize());
			// A type 0 book needs twice its size plus 100 MB (104,857,600 bytes), so a 50 MB file
			// needs 200 MB free. A type 6 book needs a fixed 100 MB whatever its size.
			if (book.getBookType() == 0) {
				fileSize = fileSize * 2 + 100 * 1024 * 1024;
			}
			// 期刊预留100M
			if (book.getBookType() == 6) {
				fileSize = 100 * 1024 * 1024;
			}
			if (fileSize > FileHelper.getFreeSpace()) {
				// 存储空间不足
				MyAlertMessage.showToast("存储空间不足!", this);
				return;
			}
			String path = null;
			// Type 6 books get a zip path under the paper folder and a URL built from the book id.
			// Other types name the file after the local book name, and type 0 after the textbook
			// name.
			if (book.getBookType() == 6) {
				path = Constants.PAPER_BASE_PATH + book.getTextBookId() + ".zip";
				String paperUrl = Constants.IP_ADDRESS + Constants.urlMap.get("get_paper") + "?paperId="
						+ book.getTextBookId() + "&authToken=";
				book.setFileUrl(paperUrl);
			} else if (book.getBookType() != 0) {
				path = getFilePath(book.getLocalBookName(), book.getFileUrl(), book.getBookType());
			} else {
				path = getFilePath(book.getTextBookName(), book.getFileUrl(), book.getBookType());
			}

			if (path == null || "".equals(path)) {
				MyAlertMessage.showToast("存储路径错误!", this);
				return;
			}

			// Only the parent folder is checked, and it must already exist because nothing here
			// creates it.
			String filepath = path.substring(0, path.lastIndexOf("/"));
			File pathfile = new File(filepath);
			if (!pathfile.exists()) {
				MyAlertMessage.showToast("存储路径不存在!", this);
				return;
			}

			// Starts one task per book. The task keeps the book itself and looks up its current
			// list index when it runs.
			DownLoadTask downloadThread = new DownLoadTask();
			downloadThread.book = book;
			String[] Params = new String[3];
			String url = book.getUrl();
			Params[0] = url;
			Params[1] = path;
			Params[2] = i+"";
			downloadThread.execute(Params);
		}
	}

	/**
	 * 取消所有下载
	 */
	public void cancelAll() {

		// Pauses every download through the manager and empties the shared list, so updateState
		// switches the label back to start-all.
		DownloadFileManager.getInstance().pauseAllDownload();
		DPSApplication.downloadingBooks.clear();
		updateState();
	}

	/**
	 * 将图书的文件名及下载地址拼接为完整地址
	 * @param bookNameString 书名
	 * @param fileUrlString 下载地址
	 * @param bookType 图书类型
	 * @return
	 */
	private String getFilePath(String bookNameString, String fileUrlString, int bookType) {
		// Builds base folder + book name + URL suffix, where the suffix runs from the last dot of
		// the URL and includes it. A URL ending "/a.pdf" with name "X" gives base + "X.pdf". Type
		// 0 uses the textbook folder plus a separator as its base, but still returns null when
		// FileHelper gives no path. A null or empty URL also returns null.
		String strtmp = null;
		StringBuilder pathsBuilder = new StringBuilder();
		String path = FileHelper.getBookLocalPath(bookType);
		if (fileUrlString != null && fileUrlString.length() != 0) {
			if (fileUrlString != null) {
				int pointIndex = fileUrlString.lastIndexOf(".");
				String suffix = fileUrlString.substring(pointIndex);

				if (path == null) {
					return strtmp;
				}

				if (bookType == 0) {
					pathsBuilder.append(Constant.TEXTBOOK_DOWNLAOD_DPUBS);
					pathsBuilder.append(File.separator);
				} else {
					pathsBuilder.append(path);
				}
				pathsBuilder.append(bookNameString);
				pathsBuilder.append(suffix);
				strtmp = pathsBuilder.toString();
			}
		}

		return strtmp;
	}



	/**
	 * 权限校验
	 * @param downloadType 校验权限
	 * @param beginDateValue 开始时间
	 * @param endDateExtendValue 结束时间
	 * @return
	 */
	public boolean checkBookAccredit(int downloadType, String beginDateValue, String endDateExtendValue) {
		// Only download type 3 is date-checked; every other type is permitted.
		if (downloadType == 3) {
			// TextBook有效期判断
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			Date CurrentDate = Calendar.getInstance().getTime();
			Date BeginDate = null;
			Date EndDateExtend = null;
			try {
				// Dates parse to midnight of their day. A book is allowed from the start of
				// beginDate up to, but not including, the start of endDateExtend. On the end day
				// itself the current time compares >= 0, so the download is refused with a toast.
				BeginDate = sDateFormat.parse(beginDateValue);
				EndDateExtend = sDateFormat.parse(endDateExtendValue);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int beginResult = CurrentDate.compareTo(BeginDate);
			int endResult = CurrentDate.compareTo(EndDateExtend);
			if (beginResult < 0) {
				// 显示为购买(未激活)
				// 点击时提示激活！激活
				MyAlertMessage.showToast(getString(R.string.book_un_activated) + beginDateValue + "下载本书", this);
				return false;
			} else {
				if (endResult >= 0) {
					// 显示为已过期
					// 经销版已过期
					MyAlertMessage.showToast(getString(R.string.book_out_of_date) + "下载", this);
					return false;
				} else {
					return true;
				}

			}
		} else {
			return true;
		}

	}

	private Object getMainXml(int index) {
		String mBookId = mBookList.get(index).getId();
		String userID = mBookList.get(index).getUserID();
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(this);
		// The result is an Object; callers treat only a MainXML instance as success.
		Object request = cloudPlatformsUtils.getMainXml(mBookId, AndroidUtils.getDeviceId(this), userID, 0, "1.1");
		return request;
	}

	/**
	 * Called from DownLoadTask.doInBackground. Copies the server's answer into the list's
	 * TextBook, clears its update flag, and writes it inside one transaction.
	 */
	private void saveMainXmlValue(int index, MainXML request) {
		@SuppressWarnings("unused")
		String bookId = mBookList.get(index).getTextBookId();
		TextBook mBook = mBookList.get(index);
		mBook.setMainxml(request.getRs());
		mBook.setHasAccredit(1);
		// 取消MainXML更新标志
		mBook.setNeedUpdate(0);

		mBook.setFileVersion1(request.getFileVersion());
		mBook.setFileUrl(request.getFilePath());
		// The size is parsed as a long and stored in formatted form, which downAll reads back with
		// convertFileSize.
		if (request.getFilesize() != null) {
			mBook.setFileSize(FileHelper.formatFileSize(Long.valueOf(request.getFilesize())));
		}
		mBook.setDescVersion1(request.getDescVersion());
		mBook.setTextBookName(request.getMerchandiseName());
		mBook.setCoverUrl(request.getIconUrl());
		mBook.setShareUrl(request.getShareUrl());
		mBook.setHasAccredit(1);
		mTextBookSQLiteDatabase.beginTransaction();
		
		// 更新关联的epub信息
		if(mBook.getBookType() == 0 && !StringUtil.isEmpty(request.getEpubFileName())){
			// The link runs both ways: this book's relatedId is the epub file name, and the epub
			// record's relatedId is this book's id.
			mBook.setRelatedId(request.getEpubFileName());
			insertRelatedTextBook(request ,mBook.getTextBookId());
		}
		mTextBookSQLiteDatabase.insertTextBookOrUpdate(mBook);
		mTextBookSQLiteDatabase.endTransaction();
	}

	/**
	 * 插入关联的epub书的信息
	 */
	private void insertRelatedTextBook(MainXML request, String bookid) {
		if (request == null || StringUtil.isEmpty(request.getEpubFileName())) {
			return;
		}
		// The epub file name serves as the id, title, local name and file name of the new record.
		TextBook textbook = new TextBook();
		textbook.setCoverUrl(null);
		textbook.setTextBookName(request.getEpubFileName());
		textbook.setMainxml(request.getEpubRs());
		textbook.setNetDiskPath(null);
		textbook.setLocalBookName(request.getEpubFileName());
		textbook.setFileName(request.getEpubFileName());
		textbook.setTextBookId(request.getEpubFileName());
		textbook.setBookType(2);
		textbook.setDownloadType(1);
		textbook.setFileUrl(request.getEpubFilePath());
		textbook.setFinish(0);
		textbook.setHasDeCompressed(0);
		textbook.setTime(System.currentTimeMillis());
		textbook.setDescription(null);
		 textbook.setHasAccredit(1);
		textbook.setGroup("全部");
		textbook.setMeta(null);
		textbook.setUserID(mSp.getString("user_id", "xxx"));
		textbook.setCoverName(null);
		textbook.setIsDeleted(0);
		textbook.setAuthor(null);
		textbook.setBelongType(5);
		textbook.setFileSize(request.getEpubFileSize());
		textbook.setBookOrder(null);
		textbook.setFileVersion1(null);
		textbook.setDescVersion1(null);
		textbook.setCoverUrl(null);
		textbook.setRelatedId(bookid);
		mTextBookSQLiteDatabase.insertTextBookOrUpdate(textbook );
	}

	/**
	 * Carries the book object rather than an index, so removals from mBookList while the task runs
	 * cannot point it at the wrong book.
	 */
	class DownLoadTask extends AsyncTask<String, Integer, String> {
		String errorMessage = null;
		TextBook book;

		@Override
		protected String doInBackground(String... params) {

			// indexOf gives -1 when the book has left the list; isTrue then stays false and null
			// is returned.
			Integer index = mBookList.indexOf(book);
			boolean isTrue = false;
			if (index != null && index >= 0) {
				String mainxml = mBookList.get(index).getMainxml();
				// Types 9 and 6, and books that already have main XML, skip the server request.
				// Other books succeed only if the request yields a MainXML, after which params[0]
				// takes the file URL just saved.
				if (mBookList.get(index).getBookType()!=9&&mBookList.get(index).getBookType()!=6
						&&(mainxml == null || "".equals(mainxml))) {
					Object ob = getMainXml(index);
					if (ob instanceof MainXML) {
						MainXML request = (MainXML) ob;
						isTrue = true;
						saveMainXmlValue(index, request);
						params[0] = mBookList.get(index).getFileUrl();
					}
				} else {
					isTrue = true;
				}

			}
			// Packs the result as "path=index"; onPostExecute uses only the path part and looks
			// the index up again.
			String retutString = isTrue ? params[1] + "=" + index : null;
			return retutString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				String[] values = result.split("=");
				// Looked up again on the UI thread because the list may have changed since
				// doInBackground ran.
				int index = mBookList.indexOf(book);
				if (index < 0) {
					updateState();
					return;
				}
				String Path = values[0];
				if (mBookList.get(index).getBookType() == 0) {
					DownloadFileManager.isAutoDownload = false;
				}
				BookItemView bookView = null;
				// getChildAt counts from the first visible cell, so a book scrolled off screen
				// gives a null view and its download starts with a null bookView.
				View v = gridView.getChildAt(index - gridView.getFirstVisiblePosition());
				if(v != null)
				{
					BookViewHolder bookViewHolder = (BookViewHolder)v.getTag();
					if(bookViewHolder != null)
					{
						bookView = bookViewHolder.bookView;
					}
				}
				boolean startdown = DownloadFileManager.getInstance().startDownloadBook(mBookList.get(index).getFileUrl(), Path, bookView);
				if (startdown) {
					// The id is added at most once, and a failed start removes it, so the shared
					// list holds only books whose download started.
					if (downloadingBooks == null || !downloadingBooks.contains(mBookList.get(index).getTextBookId())) {
						if (downloadingBooks == null) {
							downloadingBooks = new ArrayList<String>();
						}
						downloadingBooks.add(mBookList.get(index).getTextBookId());
					}
				} else {
					if (downloadingBooks != null && downloadingBooks.contains(mBookList.get(index).getTextBookId())) {
						downloadingBooks.remove(mBookList.get(index).getTextBookId());
					}
				}
			}
			updateState();
		}
	}

	public void updateState() {

		// The label shows cancel-all while any book is downloading and start-all when none is.
		if ( DPSApplication.downloadingBooks.size() > 0) {
			downAll.setText("全部取消");
		} else {
			downAll.setText("全部开始");
		}
	}

	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			// Drops pending messages so the handler does not act on the grid after the activity is
			// gone.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroy();
	}
	/**
	 * 点击图片开始去下载
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Forwards the tap to the cell's tag image, so a tap anywhere on the cell runs that
			// image's click handler.
			view.findViewById(R.id.img_textbook_item_tag_img).performClick();
		}
	};
}
