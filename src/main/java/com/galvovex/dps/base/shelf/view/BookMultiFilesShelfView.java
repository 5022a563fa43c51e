/*
 * Shows the books of one shelf group in a grid, or the child files of the multi-file book whose id
 * is mTextBookId, and opens or selects them when tapped. Books come from TextBookSQLiteDatabase
 * and are filtered so that only readable entries stay: a known local path, type 6, or type 7 with
 * at least one child. A tap either toggles selection in edit mode or checks the book's
 * authorization window and then starts the screen or viewer for its bookType. Selection is held as
 * two parallel lists, positions and ids; setBooks rebuilds the positions from the ids. BookHandler
 * gets view refreshes and per-item selection messages.
 */
package com.galvovex.dps.base.shelf.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.utils.FileUtils;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.MultiFilesActivity;
import com.galvovex.dps.base.shelf.adapter.BookAdapter;
import com.galvovex.dps.base.shelf.tool.BookHandler;
import com.galvovex.dps.base.shelf.tool.BookViewHolder;
import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.impl.IBookShelfEditCallBack;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.BatchCertRsDAO;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.my.AlertDialog;
import com.galvovex.dps.main.shelf.util.Utils;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.eduactionrecord.sync.SynEpubEducationRecordManager;
import com.galvovex.xmlwise.Plist;
import com.galvovex.xmlwise.XmlParseException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Implements IBookShelfEditCallBack so the shelf's edit, delete and select-all commands arrive at
 * doCommand.
 */
public class BookMultiFilesShelfView extends GridView implements IBookShelfEditCallBack {

	/**
	 * Intent extra key under which the book's local folder or file path is handed to
	 * LoadingActivity.
	 */
	public static final String FILEPATH = "FILEDATA";

	private static final String TAG = "BookShelfView";

	/**
	 * Books currently shown and also passed to the adapter; null until the first setBooks and
	 * again after destory.
	 */
	private ArrayList<TextBook> mBooks = null;
	/**
	 * Created lazily by setBooks; receives updateViewGroup calls and the what=9 and what=10
	 * selection messages that doCommand and restoreViews post.
	 */
	private BookHandler mHandler;

	/**
	 * Pad or phone shelf bitmap; dispatchDraw reads its size, so every constructor decodes it
	 * before the first draw.
	 */
	private Bitmap background;

	private Context mContext;

	/**
	 * "-100" means no group has been chosen yet; onResume treats "-100" and "0" as a request to
	 * load the "全部" group.
	 */
	private String mGroupName = "-100";

	private BookAdapter mAdapter;

	private TextBookSQLiteDatabase mTextBookSQLiteDatabase;
	private SharedPreferences mSp;

	/**
	 * When true, taps toggle selection instead of opening the book.
	 */
	private boolean mIsEditBook = false;
	/**
	 * Id of the parent multi-file book; every database query for built-in groups and searches
	 * lists this book's children.
	 */
	private String mTextBookId;
	/**
	 * Stays true unless the boolean constructor says otherwise; forwarded to BookAdapter when it
	 * is created.
	 */
	private boolean isMultiFiles = true;
	/**
	 * 存放被选中书籍的索引的集合，用来快速查询哪些图书被选中
	 */
	private ArrayList<Integer> mSelectedBookIndexSet = new ArrayList<Integer>();
	/**
	 * 存放被选中书籍id的set，为删除被选择的书籍提供参数
	 */
	private ArrayList<String> mSelectedBookIdSet = new ArrayList<String>() ;
	/**
	 * Read from preferences key "user_id" with "XX" as fallback; scopes every book query in this
	 * view.
	 */
	private String mUserID;

	/**
	 * The flag is stored before initialisation so that the adapter built later in setBooks already
	 * sees it.
	 */
	public BookMultiFilesShelfView(Context context, boolean multiFiles) {
		super(context);
		this.isMultiFiles = multiFiles;
		this.initialiseGridView(context);
		this.initialise(context);
	}

	public BookMultiFilesShelfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialiseGridView(context);
		this.initialise(context);
	}

	public BookMultiFilesShelfView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.initialiseGridView(context);
		this.initialise(context);
	}

	/**
	 * Chooses list layout when either MODE_CLOUDLIST or MODE_LOCALLIST is true in the "data"
	 * preferences, otherwise grid layout. initialise reads mContext, which only initialiseGridView
	 * assigns; all constructors call that, so mContext is already set here.
	 */
	public void initialData(Context context) {
		mSp = context.getSharedPreferences("data", context.MODE_PRIVATE);

		if (mSp.getBoolean(Constant.MODE_CLOUDLIST, false)
				|| mSp.getBoolean(Constant.MODE_LOCALLIST, false)) {

			initialiseGridViewForList(context);

		} else {
			initialiseGridView(context);
		}
		this.initialise(context);
	}

	/**
	 * Same background choice as grid mode, but column setup and the returned width come from
	 * Utils.initialiseGridViewListMode.
	 */
	private void initialiseGridViewForList(Context context) {
		mSp = context.getSharedPreferences("data", context.MODE_PRIVATE);
		if (DPSApplication.isPad) {
			this.background = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_shelf_bg);
		} else {
			this.background = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_shelf_bg_cellphone);
		}
		mWidth = Utils.initialiseGridViewListMode(context, this);
	}

	/**
	 * Width returned by the Utils layout call; reused by onDirectionChanged to relayout on
	 * rotation.
	 */
	private int mWidth;

	private void initialiseGridView(Context context) {

		this.mContext = context;
		if (DPSApplication.isPad) {
			this.background = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_shelf_bg);
		} else {
			this.background = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_shelf_bg_cellphone);
		}

		mWidth = Utils.initialiseGridView(mContext, this);
	}

	/**
	 * Keeps an existing database object, so calling this again through initialData does not open a
	 * second one. mGeneralkey starts as BookGroupViewPager.GerneralKey until onResume supplies
	 * one.
	 */
	private void initialise(Context context) {

		mSp = mContext.getSharedPreferences("data", context.MODE_PRIVATE);
		mUserID = mSp.getString("user_id","XX");
		if (mTextBookSQLiteDatabase == null) {
			mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}
		mGeneralkey=BookGroupViewPager.GerneralKey;
	}

	private String mGeneralkey;
	/**
	 * Stores the key passed in, then reloads. Trace: a new view has mGroupName "-100", so the
	 * first resume calls setBookGroup("全部"), which sets mGroupName to "全部"; the next resume sees a
	 * name other than "-100" and "0" and takes the updateGroupItemBooks path.
	 */
	public void onResume(final String generalkey) {

		LogTag.i(TAG, "onResume");

		mGeneralkey=generalkey;
		if (!mGroupName.equals("-100") && !mGroupName.equals("0")) {

			updateGroupItemBooks();

		} else {

			setBookGroup("全部", mTextBookId);

		}

	}

	/**
	 * Clears selection and drops books, click listener and adapter. Removing all pending handler
	 * messages stops queued selection updates from running after teardown. The database is closed,
	 * but the reference is kept, so onSearchResult does not reopen it.
	 */
	public void destory() {
		LogTag.i(TAG, "destory");

		mSelectedBookIndexSet.clear();
		mSelectedBookIdSet.clear();
		if (mBooks != null) {
			this.mBooks.clear();
			this.mBooks = null;
		}

		if (this.mItemClickListener != null) {
			this.mItemClickListener = null;
		}
		if (this.mAdapter != null) {
			this.mAdapter = null;
		}
		if (this.mHandler != null) {
			this.mHandler.removeCallbacksAndMessages(null);
			this.mHandler = null;
		}
		if (mTextBookSQLiteDatabase != null) {
			mTextBookSQLiteDatabase.close();
		}
	}

	/**
	 * Returns the live list itself, so callers see later selection changes and their own changes
	 * reach this view.
	 */
	public ArrayList<String> getSelectedBookIdSet() {
		return mSelectedBookIdSet;
	}

	/**
	 * A null id does nothing. The id goes into both the intent and the "bookID" preference before
	 * the activity starts; "bookShelf" false is sent with it.
	 */
	private void gotoMultiFilesActivity(String bookID) {
		if (bookID != null) {
			Intent intent = new Intent(
					BookMultiFilesShelfView.this.getContext(),
					MultiFilesActivity.class);
			intent.putExtra("bookId", bookID);
			intent.putExtra("bookShelf", false);
			SharedPreferences.Editor editor = mSp.edit();
			editor.putString("bookID", bookID);
			editor.commit();
			BookMultiFilesShelfView.this.getContext().startActivity(intent);
		}
	}

	/**
	 * needUpdate 1 clears the flag at once. needUpdate 2 marks a parent whose children are
	 * checked: the flag is cleared only when no child has both needUpdate 1 and finish 1. For
	 * example, children with (needUpdate, finish) of (1,0) and (0,1) clear it; one child with
	 * (1,1) keeps it.
	 */
	public void checkBookUpdate(TextBook book) {
		if (book.getNeedUpdate() == 1) {
			mTextBookSQLiteDatabase.updateTextBookColumnItem(
					"need_update", 0, book.getId());
		} else if(book.getNeedUpdate() == 2){
			ArrayList<TextBook> textBooks = new ArrayList<TextBook>();
			textBooks = mTextBookSQLiteDatabase
					.getAllTextBooksForLocalMultiFiles(mUserID,
							book.getId(), textBooks);
			boolean needShow=false;
			for (TextBook textBook : textBooks) {
				if(textBook.getNeedUpdate()==1&&textBook.getFinish()==1){
					needShow=true;
					break;
				}
			}
			if(!needShow){
				mTextBookSQLiteDatabase.updateTextBookColumnItem(
						"need_update", 0, book.getId());
			}
			
		}
	}

	/**
	 * Writes "已读" to read_progress for the book's textBookId and uploads the same value; nothing
	 * happens when the database object is null.
	 */
	public void updateReadProgress(TextBook book) {
		String readProgress = "已读";
		if (mTextBookSQLiteDatabase != null) {
			mTextBookSQLiteDatabase
					.updateTextBookColumnItem(
							"read_progress",
							readProgress, book.getTextBookId());

			SynEpubEducationRecordManager.uploadReadProcess(mContext,
					book.getTextBookId(), readProgress);
		}
	}

	/**
	 * params[0] is a plist file and params[1] the book folder. When the plist has a non-empty uuid
	 * and batch authorization for it succeeds, the Main.xml stored in the database for that uuid
	 * is written to params[1]/Main.xml. Encoding and parse errors are only printed, and nothing is
	 * reported back to the UI thread.
	 */
	class DownTask extends AsyncTask<String, Integer, Void> {
		TextBook mSelectedBook;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {

			byte[] initData = FileUtils.ReadFileByBytes(params[0]);
			try {
				// 解析xml信息
				Map<String, Object> map = Plist
						.fromXml(new String(initData, "utf-8"));

				String uuid = (String) map.get("uuid") ;
				String dpubSource = (String) map.get("dpubsource") ;
				// A missing or empty uuid skips authorization and leaves the folder untouched.
				if (!TextUtils.isEmpty(uuid)) {
					BatchCertRsDAO batchCertRsDAO = BatchCertRsDAO.getInstance();
					// 批次授权
					boolean isResult = batchCertRsDAO.getBatchCertRS(uuid, mContext);

					// 批次授权是否成功
					if (isResult) {
						String content = mTextBookSQLiteDatabase
								.getMainXmlByUUID(uuid);

						FileUtils.WriteFileByByte(params[1] + "/Main.xml",
								content.getBytes("utf-8"));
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

	/**
	 * Starts DownTask in the background and returns at once; nothing waits for the Main.xml write.
	 */
	protected void checkAccredit(File f, String textbookPath) {
		DownTask task = new DownTask();
		String[] params = new String[] { f.getAbsolutePath(), textbookPath };
		task.execute(params);
	}

	/**
	 * Only downloadType 3 books have a reading window; all other types always pass. Dates are
	 * parsed as yyyy-MM-dd, which gives midnight at the start of that day.
	 */
	public boolean checkBookAccredit(TextBook book) {
		boolean flag = true;

		int downloadType = book.getDownloadType();

		if (downloadType == 3) {
			String shouquanEnd = book.getBeginDate();
			String long_time = book.getEndDate();
			String long_time_extend = book.getEndDateExtend();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式

			Calendar c = Calendar.getInstance();
			Date now_day = c.getTime();
			Date start_day = null;
			Date long_day = null;
			Date long_day_extend = null;
			try {
				start_day = sdf.parse(shouquanEnd);
				long_day = sdf.parse(long_time);
				long_day_extend = sdf.parse(long_time_extend);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Trace: on the begin day any time after midnight gives come_start_day >= 0, so
			// reading is allowed. On the extended-end day now is already past midnight, so
			// come_extend_day >= 0 and the book counts as expired that day. Passing the plain end
			// date alone never blocks reading.
			int come_start_day = now_day.compareTo(start_day);
			int come_end_day = now_day.compareTo(long_day);
			int come_extend_day = now_day.compareTo(long_day_extend);
			if (come_start_day < 0) {
				// 未到阅读时间
				MyAlertMessage.showToast(
						mContext.getString(R.string.book_un_activated)
								+ shouquanEnd + "开始阅读本书", mContext);
				flag = false;

			} else if (come_extend_day >= 0) {
				// 延期阅读已过期
				MyAlertMessage.showToast(
						mContext.getString(R.string.book_out_of_date) + "阅读",
						mContext);
				flag = false;
			}
		} else {
			flag = true;
		}

		return flag;
	}

	/**
	 * Caller must pass a non-null list, because the logging loop iterates it. The previously held
	 * list is cleared before it is replaced; getBooksByGroupName builds a new list on each call.
	 */
	public void setBooks(ArrayList<TextBook> books) {

		if (this.mBooks != null && this.mBooks.size() != 0) {
			this.mBooks.clear();
		}

		this.mBooks = books;
		for (TextBook textBook : books) {
			Log.i("setBookGroup", "===>>>group: book: " + textBook.getFileName());
		}
		
		// 根据新的书籍集合中索引重新整理已选择图书索引列表，思路：
		// 遍历新库，判断该本书id在已选择列表中与否，若存在则说明该本书已经被选择，
		// 并将它在新书库中的索引加入已选择图书索引列表，若不存在则舍弃
		if (mIsEditBook) {
			// Positions are rebuilt from the ids because the same book can sit at a new index.
			// Example: selected ids {A, C} and new books [C, B, A] give positions [0, 2].
			mSelectedBookIndexSet.clear();
			for (int i = 0; i < mBooks.size(); i++) {
				TextBook book = mBooks.get(i);
				if (mSelectedBookIdSet.contains(book.getTextBookId())) {
					mSelectedBookIndexSet.add(Integer.valueOf(i));
				}
			}
		}

		if (this.mHandler == null) {
			this.mHandler = new BookHandler(this);
		}
		// The first call creates the adapter and attaches the item click listener; later calls
		// only push the new list and selection to the existing adapter.
		if (this.mAdapter == null) {

			mAdapter = new BookAdapter(mContext, mBooks, mHandler, mGeneralkey,
					true, this.isMultiFiles, mTextBookId);
			mAdapter.setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet);
			this.setAdapter(mAdapter);
			this.setOnItemClickListener(mItemClickListener);

		} else {
			mAdapter.setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet);
			mAdapter.setBooks(mBooks);
		}

		if (this.mBooks != null) {
			int size = this.mBooks.size();
		}
	}


	/**
	 * 设置要显示的图书分组以及要获取的对理论资源获取的图书的id
	 * 
	 * @param groupName
	 * @param textBookId
	 *            理论资源对应图书的id
	 */
	public void setBookGroup(String groupName, String textBookId) {
		// mTextBookId must be set before the lookup because built-in groups list that book's
		// children. mHandler is non-null by the next step because setBooks creates it. mGroupName
		// is assigned only after the reload.
		mTextBookId = textBookId;
		Log.i("setBookGroup", "===>>>groupName: " + groupName);
		setBooks(getBooksByGroupName(groupName));

		mHandler.updateViewGroup(this);
		this.mGroupName = groupName;
	}

	/**
	 * Built-in group names (Constant.ARRAY_GROUPS) list the children of mTextBookId; any other
	 * name is a custom group looked up with the user id. A book is kept if the database knows a
	 * local path for it, or if it is type 6, or if it is type 7 with at least one child. Null
	 * entries are skipped, and a null result gives an empty list.
	 */
	private ArrayList<TextBook> getBooksByGroupName(String groupName) {

		ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
		ArrayList<TextBook> rterurnBookList = new ArrayList<TextBook>();
		if (Constant.ARRAY_GROUPS.contains(groupName)) {

			// The query fills textBookList in place instead of returning a new list.
			mTextBookSQLiteDatabase
					.getAllTextBooksForLocalMultiFiles(mUserID,
							mTextBookId, textBookList);
		}
		// 自定义分组
		else {
			textBookList = mTextBookSQLiteDatabase.getBookByUserIdAndGroup(
					groupName, mUserID);
		}
		String path;
		if (null != textBookList) {
			for (TextBook book : textBookList) {
				if (book != null) {
					path = mTextBookSQLiteDatabase.getTextBookLocalPath(book
							.getTextBookId());
					if (path != null) {
						rterurnBookList.add(book);
					} else if (book.getBookType() == 6) {
						rterurnBookList.add(book);
					} else if (book.getBookType() == 7
							&& getTotalFileCount(book.getTextBookId()) > 0) {
						rterurnBookList.add(book);
					}
				}
			}
			return rterurnBookList;
		}
		return rterurnBookList;
	}

	/**
	 * Counts the children of bookId through the same multi-file query, then closes the database
	 * object.
	 */
	private int getTotalFileCount(String bookId) {
		ArrayList<TextBook> textBooks = new ArrayList<TextBook>();
		if (mTextBookSQLiteDatabase != null) {
			mTextBookSQLiteDatabase
					.getAllTextBooksForLocalMultiFiles(mUserID,
							bookId, textBooks);
			mTextBookSQLiteDatabase.close();
		}

		return textBooks.size();
	}

	public String getGroupName() {

		return mGroupName;
	}

	/**
	 * Reloads the current group; setBooks runs first, so mHandler exists before updateViewGroup is
	 * called.
	 */
	public void updateGroupItemBooks() {

		this.setBooks(getBooksByGroupName(this.mGroupName));
		this.mHandler.updateViewGroup(this);
	}

	/**
	 * For type 0 the Main.xml source is chosen first. A non-zero downloadType fetches it through
	 * getPassport into the static Constant.currentMainxml and stops with a toast if that is empty.
	 * downloadType 0 requires a Main.xml file in the book folder. The static flags are shared with
	 * the code that later reads the journal.
	 */
	private void gotoMainActivity(String textbookPath, TextBook book, String bookID) {
		if (book.getBookType() == 0) {
			if (book.getDownloadType() != 0) {
				Constant.readMainxmlFromLocalFile = false;
				Constant.currentMainxml = AndroidUtils.getPassport(mContext, book, mGeneralkey);
				if (TextUtils.isEmpty(Constant.currentMainxml)) {
					MyAlertMessage.showToast("mainxml错误!", mContext);
					return;
				}
			} else {
				Constant.readMainxmlFromLocalFile = true;
				File mainXML = new File(textbookPath + "/Main.xml");
				if (!mainXML.exists()) {
					MyAlertMessage.showToast("MainXml不存在,无效数据包!", mContext);
					return;
				}
			}
		}
		// If the engine cannot load the folder, the book's finished and decompressed columns are
		// reset to 0 and its folder is deleted.
		boolean isLoadOk = DPSApplication.excutionService.loadJournalData(new File(textbookPath));
		if (!isLoadOk) {
			// 数据包无效时重置状态并删除本地文件
			MyAlertMessage.showToast("电子数据包数据有误", mContext);
			mTextBookSQLiteDatabase.updateTextBookColumnItem("finished", 0, bookID);
			mTextBookSQLiteDatabase.updateTextBookColumnItem("decompressed", 0, bookID);
			FileHelper.deleteSDDir(textbookPath);
		} else {
			JournalService journalService = DPSApplication.engine.getJournalService();
			String pageCotentType = journalService.getPageCotentType();
			// A non-null page content type is rejected; only a null type goes on to
			// LoadingActivity, with the id also stored under "bookID".
			if (pageCotentType != null) {
				MyAlertMessage.showToast("非有效电子教材", mContext);
			} else {
				Intent intent = new Intent(getContext(), LoadingActivity.class);
				intent.putExtra(FILEPATH, textbookPath);
				intent.putExtra("bookID", bookID);
				SharedPreferences.Editor editor = mSp.edit();
				editor.putString("bookID", bookID);
				editor.commit();
				getContext().startActivity(intent);
			}
		}
	}

	/**
	 * arg1 is the tapped row, whose tag is its BookViewHolder, and arg2 is its position.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			BookViewHolder bookViewHodler = (BookViewHolder) arg1.getTag();

			LogTag.i(TAG, "点击的position=" + arg2);

			if (mIsEditBook) {
				if (mSelectedBookIndexSet.contains(arg2)) {

					// The position is first turned into a list index so that remove(int) removes
					// by index; remove(arg2) on the Integer list would treat arg2 as an index too,
					// but the wrong one. The id list removes by value.
					int index = mSelectedBookIndexSet.indexOf(arg2);
					mSelectedBookIndexSet.remove(index);
					mSelectedBookIdSet.remove(bookViewHodler.boodID);
					ImageView v = (ImageView) arg1
							.findViewById(R.id.selecting_book);
					v.setVisibility(View.GONE);
					v.setImageResource(0);

					if (mBookItemSelectedChangedListener != null) {

						mBookItemSelectedChangedListener
								.cancelSelected(bookViewHodler.boodID);
					}
				} else {
					mSelectedBookIndexSet.add(Integer.valueOf(arg2));
					mSelectedBookIdSet.add(bookViewHodler.boodID);
					ImageView v = (ImageView) arg1
							.findViewById(R.id.selecting_book);
					v.setVisibility(View.VISIBLE);
					v.setImageResource(R.drawable.choose_book);
					if (mBookItemSelectedChangedListener != null) {

						mBookItemSelectedChangedListener
								.selected(bookViewHodler.boodID);
					}
				}
				return;
			}
			// The database copy is used instead of the adapter item, so flags such as hasAccredit
			// and decompressed are current; an unknown id does nothing.
			TextBook textBook = mTextBookSQLiteDatabase
					.getTextBookById(bookViewHodler.boodID);
			if (textBook != null) {

				// Type 7 books open their child list directly, without the authorization date
				// check.
				if (textBook.getBookType() == 7) {
					gotoMultiFilesActivity(textBook.getId());
				} else {

					boolean isPeimited = checkBookAccredit(textBook);
					// If the date check fails or the book is not yet authorized or decompressed,
					// the tap does nothing beyond any toast from checkBookAccredit.
					if (isPeimited && textBook.getHasAccredit() == 1
							&& textBook.getHasDeCompressed() == 1) {
						String textbook = mTextBookSQLiteDatabase
								.getTextBookLocalPath(bookViewHodler.boodID);
						final int bookType = textBook.getBookType();

						// Type 6 books open without a local file; all other types need their
						// stored path to exist on disk.
						if ((bookType == 6)
								|| (textbook != null && new File(textbook)
										.exists())) {

							Log.i("ShelfRecent", "添加进去的书前"+mSp.getString("recentlybooks", ""));
							// Each open appends the id and a comma to "recentlybooks" without
							// removing repeats. Example: "" becomes "12," and a second open gives
							// "12,12,".
							StringBuilder sb=new StringBuilder();
							sb.append(mSp.getString("recentlybooks", ""));
							sb.append(textBook.getTextBookId()).append(",");
							SharedPreferences.Editor edit = mSp.edit();
							edit.putString("recentlybooks", sb.toString());
							edit.commit();
							Log.i("ShelfRecent", "添加进去的书后"+sb.toString());
							Log.i("book", "eeee====>>>>>>>textbook: "
									+ textbook);
							Log.i("book",
									"eeee====>>>>>>>bookType: " + bookType);

							// Dispatch by bookType: 0 goes through gotoMainActivity, -1 is
							// rejected, 1 and 2 get a passport, 9 opens in an external PowerPoint
							// viewer, 13 only shows a dialog, and every other type goes to
							// LoadingActivity with the general key.
							if (bookType == 0)
							{
								Log.i("dpub",
										"dpub====>>>>>>>textbook: " + textbook);

								gotoMainActivity(textbook, textBook,
										textBook.getId());

							} else if (bookType == -1)
							{
								MyAlertMessage.showToast("非有效电子教材",
										BookMultiFilesShelfView.this.mContext);

							} else if (bookType == 1
									|| bookType == 2) {
								String passport = AndroidUtils.getPassport(mContext, textBook,mGeneralkey);

								Intent intent = new Intent(getContext(),
										LoadingActivity.class);
								intent.putExtra(FILEPATH, textbook);
								intent.putExtra("bookID", textBook.getId());
								intent.putExtra("passport", passport);

								SharedPreferences.Editor editor = mSp.edit();
								editor.putString("bookID", textBook.getId());
								editor.commit();

								getContext().startActivity(intent);
							} else if (bookType == 9) {
								Log.i(TAG, "ppt: " + textbook);
								// Progress is marked read before the viewer starts, because
								// control leaves the app at that point.
								updateReadProgress(textBook);
								if (Build.VERSION.SDK_INT < 24) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Uri uri = Uri.fromFile(new File(textbook));
									intent.setDataAndType(uri,
											"application/vnd.ms-powerpoint");
									getContext().startActivity(intent);
								} else {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									Uri pptURI = FileProvider.getUriForFile(
											getContext().getApplicationContext(),
											"com.galvovex.dps.founderreader",
											new File(textbook));
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setDataAndType(pptURI,
											"application/vnd.ms-powerpoint");
									getContext().startActivity(intent);
								}
							} else if(bookType == 13){
								// Type 13 files are not opened; the dialog only names the folder,
								// and its confirm handler is empty.
								String alertMsg = "文件已下载，请进入"+Constant.TEXTBOOK_ZIP+"目录查看";
								new AlertDialog(mContext)
								.builder()
								.setTitle("提示")
								.setMsg(alertMsg)
								.setTvGravity(Gravity.CENTER)
								.setPositiveButton("确认",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {


											}
										}).show();
								
							}
							
							else {

								Intent intent = new Intent(getContext(),
										LoadingActivity.class);
								intent.putExtra(FILEPATH, textbook);
								intent.putExtra("bookID", textBook.getId());
								intent.putExtra("generalkey", mGeneralkey);

								SharedPreferences.Editor editor = mSp.edit();
								editor.putString("bookID", textBook.getId());
								editor.commit();
								getContext().startActivity(intent);
							}

						} else {

							// Reached when the stored path is null or no longer exists on disk.
							MyAlertMessage.showToast("此书不存在!", mContext);
						}
					}

				}
			}

		}

	};

	/**
	 * Returning true consumes the long press, so a following click is not delivered.
	 */
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			return true;
		}
	};

	/**
	 * COMPLETE_EDIT_BOOKS only clears the flag and leaves the selection lists as they are.
	 * ALL_SELECTED and CANCEL_ALL_SELECTED call the item listener without a null check, so
	 * setOnBookItemSelectedChangedListener must be called first.
	 */
	@Override
	public void doCommand(EBookCommand bookCommand) {
		switch (bookCommand) {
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
		// Only books that are not yet selected get a what=9 message and a selected callback.
		// Example: books [A, B, C] with A selected post messages for positions 1 and 2 only.
		case ALL_SELECTED:
			int length = mBooks.size();
			for (int i = 0; i < length; i++) {
				TextBook book = mBooks.get(i);
				String id = book.getTextBookId();
				if(!mSelectedBookIdSet.contains(id)){
					mSelectedBookIdSet.add(id);
					mSelectedBookIndexSet.add(Integer.valueOf(i));
					
					Message msg = new Message();
					msg.what = 9;
					msg.arg1 = i;
					msg.obj = id;
					
					mHandler.sendMessage(msg);
					
					mBookItemSelectedChangedListener.selected(id);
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
	 * Posts a what=10 message per selected position and reports each id as deselected, then
	 * empties both lists. The positions must match mBooks, which setBooks keeps true while
	 * editing.
	 */
	private void restoreViews() {
		for (Integer index : mSelectedBookIndexSet) {
			String id = mBooks.get(index).getTextBookId();
			
			Message msg = new Message();
			msg.what = 10;
			msg.arg1 = index;
			msg.obj = id;
			
			mHandler.sendMessage(msg);
			
			mBookItemSelectedChangedListener.cancelSelected(id);
		}
		mSelectedBookIndexSet.clear();
		mSelectedBookIdSet.clear();		
	}

	/**
	 * Changes only the flag; the adapter is updated on the next setBooks or doCommand.
	 */
	public void setIsEditing(boolean isEditing) {
		mIsEditBook = isEditing;
	}

	/**
	 * 根据传递的集合重新设置已选中的书籍的ID的集合，用于分组切换时保存已选择书籍的id集合
	 * 
	 * @param selectedBookIds
	 */
	public void setSelectedBookIsSet(ArrayList<String> selectedBookIds) {
		// Adopts the caller's list object itself, only while editing and for non-null input.
		// Positions are not rebuilt here; the next setBooks does that from these ids.
		if (mIsEditBook && selectedBookIds != null) {
			LogTag.i(TAG, "setIsEditing");
			this.mSelectedBookIdSet = selectedBookIds;
		}
	}

	/**
	 * Searches among the children of mTextBookId by name. mGroupName is left unchanged, so a later
	 * onResume reloads the group instead of the search results.
	 */
	public void onSearchResult(String bookName) {
		if (mTextBookSQLiteDatabase == null) {
			mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}
		setBooks(mTextBookSQLiteDatabase.getSearchLocalMultiFiles(mUserID, mTextBookId, bookName));
		this.mHandler.updateViewGroup(this);
	}

	/**
	 * Told about each selection change from taps, select-all and cancel-all.
	 */
	private IBookItemSelectedChangedListener mBookItemSelectedChangedListener;

	public void setOnBookItemSelectedChangedListener(
			IBookItemSelectedChangedListener l) {
		mBookItemSelectedChangedListener = l;
	}

	/**
	 * 当前选择移除<br>
	 * 1.增加：书籍被选中时调用 2.移除：书籍不被选中时调用
	 * */
	public interface IBookItemSelectedChangedListener {
		void cancelSelected(String bookId);

		void selected(String bookId);
	}

	/**
	 * 2 and 1 are the Configuration landscape and portrait values; any other value leaves the
	 * layout as it is. The stored mWidth is passed to each relayout.
	 */
	public void onDirectionChanged(int orientation) {
		if(orientation == 2){// Configuration.ORIENTATION_LANDSCAPE
			if(DPSApplication.isPad){
				Utils.initLandScreenView(this, mContext, mWidth);
			}else{
				Utils.initLandScreenViewCellphone(this, mContext, mWidth);
			}
		}
		
		if(orientation == 1){//ORIENTATION_PORTRAIT
			if(DPSApplication.isPad){
				Utils.initPortScreenView(this, mContext, mWidth);
			}else{
				Utils.initPortScreenViewCellphone(this, mContext, mWidth);
			}
		}
	}

	/**
	 * Reads the background size and the first child's top, then leaves all drawing to GridView;
	 * background must already be decoded here.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {

		int t = 0;
		int bw = background.getWidth() - 1;
		int bh = background.getHeight() + 6;
		int bb = background.getHeight() - 5;

		int gw = getWidth();
		int gh = getHeight();

		int count = getChildCount();
		if (count > 0) {
			View child = getChildAt(0);
			t = child.getTop();
		} else {
			t = 0;
		}

		super.dispatchDraw(canvas);

	}

}
