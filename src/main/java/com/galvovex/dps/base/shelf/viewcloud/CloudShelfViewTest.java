/*
 * Shows the user's local and cloud books from the TextBook database as a pull-to-refresh grid or
 * list, built through BookAdapter and BookHandler. The constructors read the "data" preferences,
 * pick a layout, open the database and attach listeners before anything else runs. setBooks lazily
 * creates the handler and adapter, so setBookGroup, updateGroupItemBooks and onSearchResult, which
 * call the handler right after it, depend on that. A tap either toggles selection in edit mode or
 * runs a chain of checks and opens a reader chosen by book type. doCommand, restoreViews and the
 * click listener share the selected index and id lists.
 */
package com.galvovex.dps.base.shelf.viewcloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.utils.FileUtils;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.MultiBooksActivity;
import com.galvovex.dps.base.shelf.MultiFilesActivity;
import com.galvovex.dps.base.shelf.adapter.BookAdapter;
import com.galvovex.dps.base.shelf.tool.BookHandler;
import com.galvovex.dps.base.shelf.tool.BookViewHolder;
import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.impl.IBookShelfEditCallBack;
import com.galvovex.dps.base.shelf.tool.impl.IUpateDownloadBookListener;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.dao.BatchCertRsDAO;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.founderreader.UnityPlayerNativeActivity;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.main.my.AlertDialog;
import com.galvovex.dps.main.shelf.impl.IRefreshOnClickCallBack;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshGridViewTest;
import com.galvovex.dps.main.shelf.util.RefreshTask;
import com.galvovex.dps.main.shelf.util.Utils;
import com.galvovex.dps.utils.ARUtil;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.view.eduactionrecord.sync.SynEpubEducationRecordManager;
import com.galvovex.xmlwise.Plist;
import com.galvovex.xmlwise.XmlParseException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * A grid view that also takes shelf edit commands through doCommand and refresh callbacks through
 * onRefresh.
 */
public class CloudShelfViewTest extends PullToRefreshGridViewTest implements
		IBookShelfEditCallBack, IRefreshOnClickCallBack {
	/**
	 * Holds the list last built by setBookGroup and is replaced on each call.
	 */
	ArrayList<TextBook> refreshBooks = new ArrayList<TextBook>();
	private static final String TAG = "BookShelfView";
	private Context mContext;

	/**
	 * Intent extra key under which the book's local path is passed to LoadingActivity.
	 */
	public static final String FILEPATH = "FILEDATA";

	private BookAdapter mAdapter;
	private BookHandler mHandler;

	private TextBookSQLiteDatabase mTextBookSQLiteDatabase;
	/**
	 * Books currently shown; the same instance goes to the adapter on the first setBooks. It is
	 * null before that call and after destory, so ALL_SELECTED and restoreViews need setBooks to
	 * have run first.
	 */
	private ArrayList<TextBook> mBooks = null;
	/**
	 * Read in initialise with "XX" as the default when no user is stored; it scopes the cloud,
	 * multi-file and search queries.
	 */
	private String mUserID;

	/**
	 * Shelf bitmap chosen by DPSApplication.isPad; both grid initialisers set it, and dispatchDraw
	 * reads its size, so it must exist before the first draw.
	 */
	private Bitmap background;
	/**
	 * Width returned by the Utils grid initialisers and passed back to the orientation helpers in
	 * onDirectionChanged.
	 */
	private int mWidth;

	/**
	 * Stored by setBookGroup and returned by getGroupName; "-100" until a group is set.
	 */
	private String mGroupName = "-100";

	private IBookItemSelectedChangedListener mBookItemSelectedChangedListener;
	private IRecentlyReadBooksChangedListener mRecentlyReadBooksChangedListener;

	/**
	 * When true, taps toggle selection instead of opening books; set by doCommand and
	 * setIsEditing.
	 */
	private boolean mIsEditBook = false;
	private boolean isUpLoad = false;
	private boolean flag = true;

	/**
	 * Filled in initialise from ActivateInfosDao and stays null when no activation info exists;
	 * passed to BookAdapter, getPassport and LoadingActivity.
	 */
	private String mGeneralkey;// 图书激活码

	/**
	 * Supplied by setProgressBar and handed to each RefreshTask; null if never set.
	 */
	private ProgressBar progressBar;

	boolean mIsScroll = false;
	/**
	 * The "data" preferences file holding the list-mode flag, user id, last opened book id,
	 * recently read ids and cloud order type.
	 */
	private SharedPreferences mSp;

	/**
	 * Like the next two constructors, this chooses list or grid from the saved preference through
	 * initialData.
	 */
	public CloudShelfViewTest(Context context) {
		super(context);
		initialData(context);
	}
	
    public CloudShelfViewTest(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialData(context);
    }
    
    public CloudShelfViewTest(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.AnimationStyle animStyle) {
        super(context, mode, animStyle);
        initialData(context);
    }
    

	/**
	 * Takes the layout choice from the argument instead of the saved preference, then runs the
	 * same initialise step.
	 */
	public CloudShelfViewTest(Context context, boolean listMode) {
		super(context);
		mContext = context;
		mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		if (listMode) {
			// 列表显示
			initialiseGridViewForList(context);
		} else {
			// 网格显示
			initialiseGridView(context);
		}
		initialise(context);
	}

	/**
	 * Must run before any other method, because it sets mContext and mSp and opens the database;
	 * with no saved flag the grid layout is used.
	 */
	public void initialData(Context context) {
		mContext = context;
		mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		if (mSp.getBoolean(Constant.MODE_CLOUDLIST, false)) {
			// 列表显示
			initialiseGridViewForList(context);
		} else {
			// 网格显示
			initialiseGridView(context);
		}
		initialise(context);
	}

	/**
	 * 支持列表显示
	 * 
	 * @param context
	 */
	private void initialiseGridViewForList(Context context) {
		// List layout uses the same pad or phone bitmap as the grid layout; only the Utils call
		// differs.
		if (DPSApplication.isPad) {
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_shelf_bg);

		} else {
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_shelf_bg_cellphone);
		}
		// Utils configures the grid's columns for list display and returns the width kept in
		// mWidth.
		mWidth = Utils.initialiseGridViewListMode(context, getGridView());
	}

	private void initialiseGridView(Context context) {
		if (DPSApplication.isPad) {
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_shelf_bg);

		} else {
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_shelf_bg_cellphone);
		}
		// Utils configures the grid for cover display and returns the width later reused on
		// rotation.
		mWidth = Utils.initialiseGridView(mContext, getGridView());
	}

	/**
	 * The database is created only when absent, so calling this again keeps the existing
	 * connection.
	 */
	private void initialise(Context context) {
		mUserID = mSp.getString("user_id", "XX");
		if (mTextBookSQLiteDatabase == null) {
			mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}

		// 获取图书激活码
		ActivateInfosDao activateInfosDao = ActivateInfosDao.getInstance();
		// Activation info is read once here; a later change is not seen until a new view is built.
		ActivateInfos mActivateinfos = activateInfosDao
				.getMyActivateInfos(mContext);
		if (mActivateinfos != null) {
			mGeneralkey = mActivateinfos.getGeneralKey();
		}

		// 图片加载监听器
		setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
				true, true));// 快速滚动暂停加载

		setOverScrollMode(OVER_SCROLL_NEVER);

		// 下拉刷新
		setOnRefreshListener(headerRefreshListener);
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * Refreshes without showing the progress bar; refreshData is the same call with the progress
	 * bar shown.
	 */
	public void notifyRefresh() {
		refresh(false);
	}

	public void refreshData() {
		refresh(true);
	}

	/**
	 * A new RefreshTask is built on each call because an AsyncTask instance can execute only once;
	 * this view is registered as its listener.
	 */
	public void refresh(boolean isProgress) {
		RefreshTask refreshTask = new RefreshTask(mContext, isProgress,
				progressBar, false);
		String[] urls = new String[3];
		refreshTask.setOnRefreshListenr(this);
		refreshTask.execute(urls);
	}

	/**
	 * Clears selection, drops the book list, click listener and adapter so the next setBooks
	 * creates fresh ones. The database is closed but its reference kept.
	 */
	public void destory() {
		LogTag.i(TAG, "destory");
		mSelectedBookIndexSet.clear();
		mSelectedBookIdSet.clear();
		if (null != mBooks) {
			mBooks.clear();
			mBooks = null;
		}
		mItemClickListener = null;
		if (mAdapter != null) {
			mAdapter = null;
		}
		if (mHandler != null) {
			// A null token removes every pending callback and message, so none reach the grid
			// after teardown.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		if (mTextBookSQLiteDatabase != null) {
			mTextBookSQLiteDatabase.close();
		}
	}

	/**
	 * Returns the live list, not a copy; changes by the caller change the view's selection.
	 */
	public ArrayList<String> getSelectedBookIdSet() {
		return mSelectedBookIdSet;
	}

	/**
	 * A need_update value of 1 is cleared to 0 at once. A value of 2 is cleared only when no child
	 * in the multi-file listing has both need_update 1 and finish 1; children (1,0) and (0,1)
	 * clear it, one child (1,1) keeps it. Any other value does nothing.
	 */
	public void checkBookUpdate(TextBook textBook) {

		if (textBook.getNeedUpdate() == 1) { // 已更新的书籍
			mTextBookSQLiteDatabase.updateTextBookColumnItem(
					"need_update", 0,
					textBook.getId());
		} else if (textBook.getNeedUpdate() == 2) { // 因多文件书目中的子文件需要更新，才显示提示更新标志
			ArrayList<TextBook> mMultiFileBooks = new ArrayList<TextBook>();
			// The query fills and returns the list, which holds the children of this book's id.
			mMultiFileBooks = mTextBookSQLiteDatabase
					.getAllTextBooksForLocalMultiFiles(mUserID,
							textBook.getId(), mMultiFileBooks);

			boolean updateShow = false;
			for (TextBook mMultiFileBook : mMultiFileBooks) {
				if (mMultiFileBook.getNeedUpdate() == 1
						&& mMultiFileBook.getFinish() ==1) {
					updateShow = true;
					break;
				}
			}
			if (updateShow == false) {
				mTextBookSQLiteDatabase.updateTextBookColumnItem(
						"need_update", 0,
						textBook.getId());
			}
			return;
		}
	}

	/**
	 * 更新阅读进度信息
	 * 
	 * @param mBook
	 */
	public void updateReadProgress(TextBook mBook) {
		// Writes the fixed read-progress text to the database row keyed by getTextBookId and
		// uploads the same value; skipped when no database exists.
		String readProgress = "已读";

		if (mTextBookSQLiteDatabase != null) {
			mTextBookSQLiteDatabase.updateTextBookColumnItem(
					"read_progress",
					readProgress, mBook.getTextBookId());

			SynEpubEducationRecordManager.uploadReadProcess(this.mContext,
					mBook.getTextBookId(), readProgress);
		}
	}

	/**
	 * Runs DownTask off the UI thread with the file path and a target directory, where Main.xml
	 * may be written.
	 */
	protected void checkAccredit(File file, String dirPath) {
		DownTask task = new DownTask();
		String[] param = { file.getAbsolutePath(), dirPath };
		task.execute(param);

	}

	/**
	 * Only download type 3 is time-limited; every other type is allowed. Before the begin date a
	 * toast names that date and reading is refused. From the extended end date on it is refused as
	 * out of date.
	 */
	public boolean checkBookAccredit(TextBook book) {

		boolean isPermited = true;
		int downloadType = book.getDownloadType();

		if (downloadType == 3) {
			// 有效期
			String beginDateValue = book.getBeginDate();
			String endDateValue = book.getEndDate();
			String endDateExtendValue = book.getEndDateExtend();

			// Dates are parsed as yyyy-MM-dd at midnight, so an extended end day refuses reading
			// from its first moment, and the begin day allows it from its first moment.
			SimpleDateFormat startSdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			Date currentDate = c.getTime();

			Date beginDate = null;
			Date endDate = null;
			Date endDateExtend = null;

			try {
				beginDate = startSdf.parse(beginDateValue);
				endDate = startSdf.parse(endDateValue);
				endDateExtend = startSdf.parse(endDateExtendValue);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			int beginCompare = currentDate.compareTo(beginDate);
			int endCompare = currentDate.compareTo(endDate);
			int endExtendCompare = currentDate.compareTo(endDateExtend);

			if (beginCompare < 0) {
				MyAlertMessage
						.showToast(
								mContext.getString(R.string.book_un_activated)
										+ beginDateValue + "开始阅读本书",
								mContext);
				isPermited = false;
			} else if (endExtendCompare >= 0) {
				MyAlertMessage.showToast(
						mContext.getString(R.string.book_out_of_date) + "阅读",
						mContext);
				isPermited = false;
			} else {
				isPermited = true; // 有效期内
			}

		} else {
			isPermited = true;
		}

		return isPermited;
	}

	/**
	 * Forwarded to the adapter and handler only when setBooks first creates the adapter, so it
	 * must be set before that call.
	 */
	private IUpateDownloadBookListener mUpateDownloadBookListener = null;

	public void setUpateDownloadBookListener(
			IUpateDownloadBookListener upateDownloadListener) {
		mUpateDownloadBookListener = upateDownloadListener;
	}

	/**
	 * Keeps the list by reference. In edit mode the index list is rebuilt from the id list so
	 * selection follows the books after a reload; ids {a,c} over the list [c,b,a] give indexes
	 * [0,2].
	 */
	public void setBooks(ArrayList<TextBook> textBooks) {

		mBooks = textBooks;
		
		for (TextBook book : textBooks) {
			Log.i("shujialiebiao", "========3======="  + book.getFileName());
		}

		if (mIsEditBook) {
			mSelectedBookIndexSet.clear();
			for (int i = 0; i < mBooks.size(); i++) {
				TextBook book = mBooks.get(i);
				if (mSelectedBookIdSet.contains(book.getTextBookId())) {
					mSelectedBookIndexSet.add(i);
				}
			}
		}

		if (mHandler == null) {
			// The handler is bound to the current grid view and created once.
			mHandler = new BookHandler(getGridView());
		}

		// The first call wires the adapter and click listener to the grid; later calls only push
		// the selection state and the new list into the existing adapter.
		if (mAdapter == null) {
			mAdapter = new BookAdapter(mContext, mBooks, mHandler, mGeneralkey,
					false, false, null, DPSApplication.downloadingBooks);
			mAdapter.setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet);

			mAdapter.setUpateDownloadBookListener(mUpateDownloadBookListener);

			mHandler.setUpateDownloadBookListener(mUpateDownloadBookListener);

			setAdapter(mAdapter);
			setOnItemClickListener(mItemClickListener);
		} else {
			mAdapter.setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet);
			mAdapter.setBooks(mBooks);
			Log.i("text", "执行了一次mAdapter.setBooks(mBooks)4-----------------");
		}
	}

	/**
	 * The name is stored, but the list comes from getAllLocalAndCloudBooks, which does not filter
	 * by group. An empty result leaves the current display unchanged.
	 */
	public void setBookGroup(String groupName) {
		mGroupName = groupName;
		Log.i("setBookGroup", "CloudShelfViewTest中===>>>groupName: " + groupName);

		refreshBooks = getAllLocalAndCloudBooks();
		if (refreshBooks != null && refreshBooks.size() > 0) {
			setBooks(refreshBooks);
			// mHandler exists here because setBooks has just run.
			mHandler.updateViewGroup(getGridView());
		}

	}

	// 获取所有本地的书籍
	private ArrayList<TextBook> getAllLocalBooks() {
		ArrayList<TextBook> bookList = new ArrayList<TextBook>();
		ArrayList<TextBook> bookListForLocal = new ArrayList<TextBook>();
		// The query fills bookList in place.
		mTextBookSQLiteDatabase.getAllTextBooksForLocal(bookList);

		if (bookList != null) {
			for (TextBook textBook : bookList) {
				if (textBook == null) {
					continue;
				} else {
					if (textBook.getDownloadType() == 0) {
						String mTextBookLocalPath = mTextBookSQLiteDatabase
								.getTextBookLocalPath(textBook.getTextBookId());
						if (mTextBookLocalPath != null) {
							bookListForLocal.add(textBook);
						} else {
							if (textBook.getBookType() == 6) {
								bookListForLocal.add(textBook);
								continue;
							} else if (textBook.getBookType() == 8
									|| textBook.getBookType() == 7) {
								Log.i("", "add local book ########: "
										+ textBook.getBookName());
								// 多文件书，如果在本地找不到路径，如果没有底下的书籍还是不加入
								int bookCount = getTotalFileCount(textBook
										.getTextBookId());
								if (bookCount > 0) {
									bookListForLocal.add(textBook);
								}
							} else if (textBook.getBookType() == 1
									|| textBook.getBookType() == 2) {
								if (textBook.getMeta() != null
										&& textBook.getMeta().equals(
												"external")) {
									Log.i("", "add external book ########: "
											+ textBook.getBookName());
									bookListForLocal.add(textBook);
									continue;
								}
							} else {
								continue;
							}
						}
					}
				}
			}
		}
		
		return bookListForLocal;
	}

	/**
	 * 获取多文件书籍的所有文件个数
	 * 
	 * @param multiPassport
	 */
	private int getTotalFileCount(String multiPassport) {

		ArrayList<TextBook> childBooksTemp = new ArrayList<TextBook>();

		if (mTextBookSQLiteDatabase != null) {
			mTextBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(mUserID,
					multiPassport, childBooksTemp);
		}

		ArrayList<TextBook> lst = new ArrayList<TextBook>();
		ArrayList<TextBook> lstForBookStore = new ArrayList<TextBook>();
		if (childBooksTemp.size() > 0) {
			for (TextBook textBook : childBooksTemp) {
				// lst is reused for each child, so it is cleared before the next query fills it.
				lst.clear();
				boolean isCanAdd = true;
				if (textBook.getBookType() == 7) {
					if (mTextBookSQLiteDatabase != null) {
						mTextBookSQLiteDatabase
								.getAllTextBooksForLocalMultiFiles(mUserID,
										textBook.getTextBookId(), lst);
						if (lst.size() > 0) {
							isCanAdd = true;
						} else {
							isCanAdd = false;
						}
					}
				}
				if (isCanAdd) {
					lstForBookStore.add(textBook);
				}
			}
		}
		return lstForBookStore.size();
	}

	// 获取本地和云端所有的书籍
	private ArrayList<TextBook> getAllLocalAndCloudBooks() {
		ArrayList<TextBook> bookList = new ArrayList<TextBook>();
		ArrayList<TextBook> bookListForLocal = getAllLocalBooks();

		if (bookListForLocal != null && bookListForLocal.size() > 0) {
			bookList.addAll(bookListForLocal);
		}

		ArrayList<TextBook> bookListForCloud = new ArrayList<TextBook>();

		mTextBookSQLiteDatabase.getAllTextBooksForCloud(mUserID,
				bookListForCloud);

		if (bookListForCloud != null && bookListForCloud.size() > 0) {
			bookList.addAll(bookListForCloud);
		}
		return bookList;
	}

	/**
	 * 根据分组名称加载分组下的所有书籍
	 * 
	 * @param mGroupName
	 *            所属分组名称
	 * @return
	 */
	private ArrayList<TextBook> getBooksByGroupName(String mGroupName) {
		ArrayList<TextBook> books = new ArrayList<TextBook>();

		if (!Constant.ISNEW) {
			if (Constant.ARRAY_GROUPS.contains(mGroupName)) {

				if ("全部".equalsIgnoreCase(mGroupName)) {
					mTextBookSQLiteDatabase.getAllTextBooksForCloud(mUserID,
							books);
				} else if ("DPUB"
						.equalsIgnoreCase(mGroupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(books,
							0);
				} else if ("PDF"
						.equalsIgnoreCase(mGroupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(books,
							1);
				} else if ("EPUB".equalsIgnoreCase(mGroupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(books,
							2);
				} else if ("音频".equalsIgnoreCase(mGroupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(books,
							3);
				} else if ("视频".equalsIgnoreCase(mGroupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(books,
							4);
				} else if ("图片".equalsIgnoreCase(mGroupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(books,
							5);
				} else if ("试题".equalsIgnoreCase(mGroupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(books,
							6);
				} else if ("电子书".equalsIgnoreCase(mGroupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(books,
							20);
				} else if (mGroupName.contains("PPT")) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(books,
							21);
				} else if ("其他".equalsIgnoreCase(mGroupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(books,
							22);
				}

			} else if ("多资源".equalsIgnoreCase(mGroupName)) {
				mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(books,
						8);
			} else if ("多文件".equalsIgnoreCase(mGroupName)) {
				mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(books,
						7);
			} else if ("图书"
					.equalsIgnoreCase(mGroupName)) {
				mTextBookSQLiteDatabase
						.getAllTextBooksInBookGroupForCloud(mUserID, books);
			} else {
				// The returned list replaces the empty one made above.
				books = mTextBookSQLiteDatabase.getBookByUserIdAndGroup(
						mGroupName, mUserID);
			}
		} else {

			if (Constant.ARRAY_GROUPS_NEW.contains(mGroupName)) {

				if ("全部".equalsIgnoreCase(mGroupName)) {
					mTextBookSQLiteDatabase.getAllTextBooksForCloud(mUserID,
							books);
				} else {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(books,
							mGroupName);
				}

			}

		}
		Log.i("cloudview", " 全部+bookimte.size" + books.size());
		return books;
	}

	public String getGroupName() {
		return mGroupName;
	}

	/**
	 * Always shows all local and cloud books; unlike setBookGroup, an empty list is applied too,
	 * which clears the grid.
	 */
	public void updateGroupItemBooks() {
		setBooks(getAllLocalAndCloudBooks());
		mHandler.updateViewGroup(getGridView());
	}

	/**
	 * Download type 0 requires Main.xml inside the book folder. Other types fetch the main xml
	 * text through getPassport into Constant.currentMainxml. Both set the static read-from-local
	 * flag before loadJournalData runs. A non-null page content type is rejected; otherwise
	 * LoadingActivity opens and the id is saved as "bookID".
	 */
	private void gotoMainActivity(String textbook, TextBook mTextBook,
			String bookID) {

		if (mTextBook.getDownloadType() == 0) {
			// 本地有的，则读取本地的main.xml
			Constant.readMainxmlFromLocalFile = true;
			File mainxmlFile = new File(textbook + "/Main.xml");
			if (!mainxmlFile.exists()) {
				MyAlertMessage.showToast("MainXml不存在,无效数据包!",
						mContext);
				return;
			}
		} else {
			// 读取云端的main.xml,并换取密钥
			Constant.readMainxmlFromLocalFile = false;
			Constant.currentMainxml = AndroidUtils.getPassport(mContext,
					mTextBook, mGeneralkey);

			if (TextUtils.isEmpty(Constant.currentMainxml)) {
				MyAlertMessage.showToast("mainxml错误!", mContext);
				return;
			}
		}
		DPSApplication.excutionService.loadJournalData(new File(textbook));
		JournalService service = DPSApplication.engine.getJournalService();
		String contentType = service.getPageCotentType();
		if (contentType != null) {
			MyAlertMessage.showToast("非有效电子教材", mContext);
		} else {
			Intent intent = new Intent(getContext(), LoadingActivity.class);
			intent.putExtra(FILEPATH, textbook);
			intent.putExtra("bookID", bookID);
			SharedPreferences.Editor editor = mSp.edit();
			editor.putString("bookID", bookID);
			editor.commit();
			getContext().startActivity(intent);
		}
	}

	/**
	 * Opens the multi-file screen and records the id as the last opened book; a null id does
	 * nothing.
	 */
	private void gotoMultiFilesActivity(String bookID) {
		if (bookID != null) {
			Intent intent = new Intent(getContext(), MultiFilesActivity.class);
			intent.putExtra("bookId", bookID);
			intent.putExtra("bookShelf", true);
			SharedPreferences.Editor editor = mSp.edit();
			editor.putString("bookID", bookID);
			editor.commit();

			getContext().startActivity(intent);
		}
	}

	/**
	 * Same as gotoMultiFilesActivity but for the multi-book screen.
	 */
	private void gotoMultiBooksActivity(String bookID) {
		if (bookID != null) {
			Intent intent = new Intent(getContext(), MultiBooksActivity.class);
			intent.putExtra("bookId", bookID);
			intent.putExtra("bookShelf", true);
			SharedPreferences.Editor editor = mSp.edit();
			editor.putString("bookID", bookID);
			editor.commit();

			getContext().startActivity(intent);
		}
	}

	/**
	 * Pull-down resets the saved cloud order to the default radio button id, shows the current
	 * time as the last-updated label and refreshes without the progress bar. Pull-up only logs.
	 */
	PullToRefreshBase.OnRefreshListener2<GridView> headerRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			Log.e("TAG", "onPullDownToRefresh");
			String label = DateUtils.formatDateTime(mContext,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			SharedPreferences.Editor editor = mSp.edit();
			// commit writes the preference synchronously before the refresh starts.
			editor.putInt(Constant.ORDERTYPE_CLOUD, R.id.rb_order_default)
					.commit();

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			refresh(false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			Log.e("TAG", "onPullUpToRefresh");
		}
	};

	/**
	 * Parallel lists: positions in mBooks and the matching book ids. The click handler and
	 * ALL_SELECTED add to both, and restoreViews clears both.
	 */
	private ArrayList<Integer> mSelectedBookIndexSet = new ArrayList<Integer>();
	private ArrayList<String> mSelectedBookIdSet = new ArrayList<String>();
	/**
	 * Told when a tap or command adds or removes a book id from the selection.
	 */
	public static interface IBookItemSelectedChangedListener {
		public void cancelSelected(String bookID);

		public void selected(String bookID);
	}

	public static interface IRecentlyReadBooksChangedListener {
		public void update(TextBook mTextBook, ArrayList<String> mBooks);
	}

	/**
	 * 点击事件监听器
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int idx, long id) {
			// The cast assumes every item view carries a BookViewHolder tag.
			BookViewHolder holder = (BookViewHolder) view.getTag();
			LogTag.i(TAG, "点击的position=" + idx);
			TextBook mTextBook = mTextBookSQLiteDatabase
					.getTextBookById(holder.boodID);

			if (null == mTextBook) {
				return;
			}

			if (mIsEditBook) {
				// Only decompressed books can be selected; the branch always returns, so nothing
				// opens in edit mode.
				if (mTextBook.getHasDeCompressed() != 1) {
					MyAlertMessage.showToast("此书尚未下载!", mContext);
				} else {
					/**
					 * 如果已选择中存在，则，删除，并改变UI状态
					 */
					if (mSelectedBookIndexSet.contains(idx)) {
						// idx is an int, so remove(idx) would drop the element at that position;
						// the value's position is looked up first.
						int pos = mSelectedBookIndexSet.indexOf(idx);
						mSelectedBookIndexSet.remove(pos);
						mSelectedBookIdSet.remove(holder.boodID);
						ImageView checkBox = (ImageView) view
								.findViewById(R.id.selecting_book);
						checkBox.setVisibility(View.INVISIBLE);
						checkBox.setImageResource(0);
						if (mBookItemSelectedChangedListener != null) {
							mBookItemSelectedChangedListener
									.cancelSelected(holder.boodID);
						}

					} else {
						mSelectedBookIndexSet.add(idx);
						mSelectedBookIdSet.add(holder.boodID);
						ImageView checkBox = (ImageView) view
								.findViewById(R.id.selecting_book);
						checkBox.setVisibility(View.VISIBLE);
						checkBox.setImageResource(R.drawable.choose_book);
						if (mBookItemSelectedChangedListener != null) {
							mBookItemSelectedChangedListener
									.selected(holder.boodID);
						}
					}
				}

				return;
			} else {
				if (mTextBook.getBookType() == 7) {
					gotoMultiFilesActivity(mTextBook.getId());
					return;
				} else if (mTextBook.getBookType() == 8) {
					gotoMultiBooksActivity(mTextBook.getId());
					return;
				}
			}

			// 还未下载完的书籍不能阅读
			if (mTextBook.getFinish() == 0) {
				// Clicking the item's download status view hands the book to that view's own
				// handler.
				view.findViewById(R.id.text_downloadstatus).performClick();
				return;
			}
			// 判断权限
			boolean isPermited = checkBookAccredit(mTextBook);

			// 判断是否已解密，及加锁锁定
			if (!isPermited
					|| DPSApplication.decryptBooks.contains(mTextBook
							.getTextBookId())) {
				return;
			}

			if (mTextBook.getHasAccredit() != 1) {
				return;
			}
			if (mTextBook.getHasDeCompressed() != 1) {
				// 未解压的不能阅读
				return;
			}
			String textbook = mTextBookSQLiteDatabase
					.getTextBookLocalPath(holder.boodID);

			int isPPT = mTextBook.getBookType();
			// Type 6 skips the path check, so it may continue with a null path.
			if ((isPPT != 6)
					&& (textbook == null || !new File(textbook).exists())) {
				MyAlertMessage.showToast("此书不存在!", mContext);
				return;
			} else {

				// 存入最近阅读的书籍
				StringBuilder strBookIds = new StringBuilder();

				// Each opening appends "id," to the stored string, so repeats accumulate: ""
				// becomes "A,", then "A,B,", then "A,B,A,".
				strBookIds.append(mSp.getString("recentlybooks", "")) ;
				strBookIds.append( mTextBook.getTextBookId()).append(",") ;
				SharedPreferences.Editor editor = mSp.edit();
				editor.putString("recentlybooks",
						(strBookIds.toString()));
				editor.commit();
				
				Log.i("quan", "打开文件时云端" + mSp.getString("recentlybooks", "数据为空"));

				Log.i("json", "json" + strBookIds.toString());

			}

			int isdpub = mTextBook.getBookType();
			Log.i("book", "eeee====>>>>>>>textbook: " + textbook);
			Log.i("book", "eeee====>>>>>>>bookType: " + isdpub);
			// Type 0 goes through gotoMainActivity and type -1 is rejected. Types 1 and 2, 9, 13
			// and 11 have their own branches, and every other type opens LoadingActivity with the
			// activation key.
			if (isdpub == 0) {
				Log.i("dpub", "dpub====>>>>>>>textbook: " + textbook);
				// bookType等于0为DPUB图书
				gotoMainActivity(textbook, mTextBook, mTextBook.getId());
			} else if (isdpub == -1) {
				MyAlertMessage.showToast("非有效电子教材", mContext);
			} else if (isdpub == 1
					|| isdpub == 2) {
				// Types 1 and 2 carry the passport from getPassport as an extra.
				String passport = AndroidUtils.getPassport(mContext, mTextBook,
						mGeneralkey);
				Intent intent2 = new Intent(getContext(),
						LoadingActivity.class);
				intent2.putExtra(FILEPATH, textbook);
				intent2.putExtra("bookID",
						mTextBook.getId());
				intent2.putExtra("passport", passport);
				SharedPreferences.Editor editor = mSp.edit();
				editor.putString("bookID",
						mTextBook.getId());
				editor.commit();

				getContext().startActivity(intent2);
			} else if (isdpub == 9) {
				Log.i(TAG, "ppt: " + textbook);

				// Type 9 is marked read before the external viewer opens.
				updateReadProgress(mTextBook);// 更新阅读进度状态

				if (Build.VERSION.SDK_INT < 24) { //判断版本是否在7.0以下
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(textbook));
					intent.setDataAndType(uri,"application/vnd.ms-powerpoint");
					getContext().startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri pptURI = FileProvider.getUriForFile(getContext().getApplicationContext(),
							"com.galvovex.dps.founderreader",new File(textbook));
							// The read grant lets the receiving viewer open the content URI.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(pptURI, "application/vnd.ms-powerpoint");
					getContext().startActivity(intent);
				}

			} else if (isdpub == 13) {

					// Type 13 opens nothing; the dialog points the user to the
					// Constant.TEXTBOOK_ZIP directory.
					String contStr = Constant.TEXTBOOK_ZIP;
					String contStr2 = "文件已下载，请进入"
							+ contStr + "目录查看";

					new AlertDialog(mContext)
							.builder()
							.setTitle("提示")
							.setMsg(contStr2)
							.setTvGravity(Gravity.CENTER)
							.setPositiveButton("确认",
									new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											return;
										}
									}).show();
					return;

			} else if (isdpub == 11) {
				int hasCameraPermission = 0;
				// The cast requires this view to be hosted by MainActivity.
				MainActivity activity = (MainActivity) mContext;
				// Runtime permissions exist from API 23; below it the value stays 0, which equals
				// PackageManager.PERMISSION_GRANTED.
				if (Build.VERSION.SDK_INT >= 23) {
					hasCameraPermission = activity.checkSelfPermission("android.permission.CAMERA");
				}
				if (hasCameraPermission == 0) {
					// ARUtil's static fields are set before the activity starts.
					ARUtil.MODEL = "book";
					ARUtil.BOOK_PATH = textbook;
					mContext.startActivity(new Intent(mContext, UnityPlayerNativeActivity.class));
					// A separate database instance on the application context marks the book as
					// read.
					TextBookSQLiteDatabase textBookSQLiteDatabase = new TextBookSQLiteDatabase(DPSApplication.mContext);
					textBookSQLiteDatabase.updateTextBookColumnItem("read_progress","已读",holder.boodID);
				} else {
					activity.showMissingPermissionDialog("使用该功能需要开启相机权限，请前往系统设置开启权限。");
				}
			} else {
				// The activation key travels with the intent for these types.
				Intent intent = new Intent(getContext(), LoadingActivity.class);
				intent.putExtra(FILEPATH, textbook);
				intent.putExtra("bookID", mTextBook.getId());

				// 传递generalkey
				intent.putExtra("generalkey", mGeneralkey);
				SharedPreferences.Editor editor = mSp.edit();
				editor.putString("bookID", mTextBook.getId());
				editor.commit();

				getContext().startActivity(intent);
			}
		}

	};

	/**
	 * EDIT_BOOKS and DELETE_BOOKS also tell the adapter the new edit state. COMPLETE_EDIT_BOOKS
	 * only clears the flag and keeps the selection lists, while DELETE_BOOKS empties them.
	 */
	@Override
	public void doCommand(EBookCommand command) {
		switch (command) {
		case EDIT_BOOKS:
			mIsEditBook = true;
			mAdapter.cancleEdit(mIsEditBook);
			break;

		case COMPLETE_EDIT_BOOKS:
			mIsEditBook = false;
			break;
		case DELETE_BOOKS:
			mIsEditBook = false;
			mAdapter.cancleEdit(mIsEditBook);
			mSelectedBookIdSet.clear();
			mSelectedBookIndexSet.clear();
			break;

		case ALL_SELECTED:
			// ALL_SELECTED adds each decompressed book not yet selected, sends message 9 with its
			// index and id to the handler and notifies the listener, which must have been set.
			int bookSize = mBooks.size();
			for (int i = 0; i < bookSize; i++) {
				TextBook textBook = mBooks.get(i);
				String bookID = textBook.getTextBookId();
				if (!mSelectedBookIdSet.contains(bookID)) {
					if (textBook == null
							|| textBook.getHasDeCompressed() == 1) {
						mSelectedBookIdSet.add(bookID);
						mSelectedBookIndexSet.add(i);

						Message msg = new Message();
						msg.what = 9;
						msg.arg1 = i;
						msg.obj = bookID;
						mHandler.sendMessage(msg);
						mBookItemSelectedChangedListener.selected(bookID);
					}

				}
			}

			break;
		case CANCEL_ALL_SELECTED:
			restoreViews();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends message 10 and a cancel notice for each selected index, then empties both lists.
	 * Stored indexes must still be valid positions in mBooks.
	 */
	private void restoreViews() {
		for (Integer index : mSelectedBookIndexSet) {
			String bookID = mBooks.get(index).getTextBookId();
			Message msg = new Message();
			msg.what = 10;
			msg.arg1 = index;
			msg.obj = bookID;
			mHandler.sendMessage(msg);
			mBookItemSelectedChangedListener.cancelSelected(bookID);
		}
		mSelectedBookIndexSet.clear();
		mSelectedBookIdSet.clear();
	}

	/**
	 * Changes only the flag; the adapter learns of it on the next setBooks.
	 */
	public void setIsEditing(boolean isEditing) {
		mIsEditBook = isEditing;
	}

	/**
	 * Adopts the caller's list by reference and only in edit mode, so setIsEditing(true) must come
	 * first. Indexes are rebuilt on the next setBooks.
	 */
	public void setSelectedBookIsSet(ArrayList<String> mSelectedBookIDs) {
		if (mIsEditBook && mSelectedBookIDs != null) {
			LogTag.i(TAG, "setIsEditing");
			mSelectedBookIdSet = mSelectedBookIDs;
		}
	}

	/**
	 * An empty result shows a toast but is still applied, clearing the grid.
	 */
	public void onSearchResult(String str) {
		if (mTextBookSQLiteDatabase == null) {
			mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}
		ArrayList<TextBook> textList = mTextBookSQLiteDatabase
				.getSearchAllBooks(mUserID, str);

		if (textList == null || textList.size() == 0) {
			Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
		}

		setBooks(textList);
		mHandler.updateViewGroup(getGridView());
	}

	/**
	 * Sorting is left to the adapter; before the first setBooks this does nothing.
	 */
	public void orderBook(String ordertype) {
		if (mAdapter != null) {
			mAdapter.setOrderBooks(ordertype);
			Log.i("text", "执行了一次mAdapter.setOrderBooks(ordertype)1----------------");
		}
	}

	public void setOnBookItemSelectedChangedListener(
			IBookItemSelectedChangedListener itemSelectedChangedListener) {
		mBookItemSelectedChangedListener = itemSelectedChangedListener;
	}

	public void addOnRecentlyReadBooksChangedListener(
			IRecentlyReadBooksChangedListener changedListener) {
		mRecentlyReadBooksChangedListener = changedListener;
	}

	/**
	 * Orientations other than landscape and portrait leave the layout unchanged.
	 */
	public void onDirectionChanged(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (DPSApplication.isPad) {
				Utils.initLandScreenView(getGridView(), mContext, mWidth);
			} else {
				Utils.initLandScreenViewCellphone(getGridView(), mContext,
						mWidth);
			}
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (DPSApplication.isPad) {
				Utils.initPortScreenView(getGridView(), mContext, mWidth);
			} else {
				Utils.initPortScreenViewCellphone(getGridView(), mContext,
						mWidth);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int count = getChildCount();
		int top = 0;
		if (count > 0) {
			View child = getChildAt(0);
			top = child.getTop();
		}
		int editX = background.getWidth() - 1;
		int editY = background.getHeight() + 6;
		int editHeight = background.getHeight() - 5;
		getWidth();
		getHeight();

		super.dispatchDraw(canvas);
	}

	/**
	 * The adapter is told a measure pass is running; onLayout resets the flag to false.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		resetOnMeasure(true);
		View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.i("wuqs", "CloudShelfView中onMeasure被调用");
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		resetOnMeasure(false);
		super.onLayout(changed, l, t, r, b);
		Log.i("wuqs", "CloudShelfView中onLayout被调用");
	}

	/**
	 * Does nothing before the first setBooks creates the adapter.
	 */
	private void resetOnMeasure(boolean isOnMeasure) {
		if (mAdapter != null) {
			mAdapter.setOnMeasure(isOnMeasure);
		}
	}

	public int getCount() {
		return getGridView().getCount();
	}

	/**
	 * Ends the pull-to-refresh indicator, then reloads all local and cloud books.
	 */
	@Override
	public void onRefresh() {
		onRefreshComplete();
		updateGroupItemBooks();
	}

	public int getFirstVisiblePosition() {
		return getGridView().getFirstVisiblePosition();
	}

	public void setSelection(int postion) {
		getGridView().setSelection(postion);
	}

	/**
	 * Reads a plist file from params[0] and, when its uuid is granted, writes that uuid's main xml
	 * from the database into params[1].
	 */
	class DownTask extends AsyncTask<String, Integer, Void> {
		TextBook selectedBook;

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Runs off the UI thread; encoding and parse errors are printed and the task ends
		 * normally.
		 */
		@Override
		protected Void doInBackground(String... params) {
			// ---uuid
			byte[] data = FileUtils.ReadFileByBytes(params[0]);
			try {
				Map<String, Object> map = Plist.fromXml(new String(data,
						"utf-8"));

				String uuid = (String) map.get("uuid");
				String dupsource = (String) map.get("dpubsource");
				// An empty uuid skips the permission check and the write.
				if (!"".equals(uuid)) {
					// ---判断是否有权限
					boolean rs = BatchCertRsDAO.getInstance().getBatchCertRS(
							uuid, mContext);
					if (rs) {
						String mainxml = mTextBookSQLiteDatabase
								.getMainXmlByUUID(uuid);
						// -------写mainxml
						FileUtils.WriteFileByByte(params[1] + "/Main.xml",
								mainxml.getBytes("utf-8"));

					}

				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (XmlParseException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

}
