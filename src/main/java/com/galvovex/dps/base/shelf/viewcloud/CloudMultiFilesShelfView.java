/*
 * A GridView that lists the books stored under one parent multi-file textbook. It loads them for
 * the current user from the local TextBook database and opens or selects a book when it is tapped.
 * The lookups setBookGroup, updateGroupItemBooks and onSearchResult all pass their results to
 * setBooks. On its first call, setBooks creates the BookHandler and the BookAdapter. Selection is
 * kept in two parallel lists, one of grid positions and one of book ids, and the click listener,
 * doCommand and restoreViews update both together. initialise runs from every constructor and from
 * initialData, and it sets up the context, preferences, user id and database that every later call
 * relies on.
 */
package com.galvovex.dps.base.shelf.viewcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.utils.FileUtils;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.MultiFilesActivity;
import com.galvovex.dps.base.shelf.adapter.BookAdapter;
import com.galvovex.dps.base.shelf.tool.BookHandler;
import com.galvovex.dps.base.shelf.tool.BookViewHolder;
import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.impl.IBookShelfEditCallBack;
import com.galvovex.dps.base.shelf.view.BookDetailDialog;
import com.galvovex.dps.base.shelf.view.BookGroupViewPager;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.BatchCertRsDAO;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.founderreader.UnityPlayerNativeActivity;
import com.galvovex.dps.main.my.AlertDialog;
import com.galvovex.dps.main.shelf.util.Utils;
import com.galvovex.dps.utils.ARUtil;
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
import java.util.Iterator;
import java.util.Map;

public class CloudMultiFilesShelfView extends GridView implements IBookShelfEditCallBack
{
	private final static String TAG = "BookShelfView";
	/**
	 * Books currently shown. setBooks replaces this list and passes it to the adapter, and destory
	 * clears it and sets it to null.
	 */
	private ArrayList<TextBook> mBooks = null;
	private BookAdapter mAdapter;
	private BookHandler mHandler;
	private TextBookSQLiteDatabase mTextBookSQLiteDatabase;
	/**
	 * User id read from the "data" preferences, or "XX" when none is stored. Every database query
	 * here is keyed by it.
	 */
	private String mUserID;
	/**
	 * Id of the parent book whose child files this view lists. setBookGroup sets it, and search
	 * and group reloads reuse it.
	 */
	private String mTextBookId;
	/**
	 * Passed to the adapter when it is built. It stays null unless the four-argument constructor
	 * was used.
	 */
	private ArrayList<String> downloadingBooks;
	
	private Bitmap background;
	private int mWidth;
	private String mGroupName = "-100";
	
	private boolean mIsEditBook = false;
	private boolean isMultiFiles=true;
	/**
	 * Grid positions of the selected items, kept in step with mSelectedBookIdSet. Positions go
	 * stale when the list changes, which is why setBooks rebuilds them from the ids.
	 */
	private ArrayList<Integer> mSelectedBookIndexSet = new ArrayList<Integer>();;
	private ArrayList<String> mSelectedBookIdSet = new ArrayList<String>();;
	
	private IBookItemSelectedChangedListener mBookItemSelectedChangedListener;
	
	private SharedPreferences mSp;
	private Context mContext;
	/**
	 * Handler handed in by syncCatalog.
	 */
	private MultiFilesActivity.BookHandler mCatalogHanlder;
	/**
	 * Key copied from BookGroupViewPager.GerneralKey. It is passed to the adapter, to
	 * AndroidUtils.getPassport and as the "generalkey" extra for the default reader.
	 */
	private String mGeneralkey;
	/**
	 * Intent extra key under which the book's local path is sent to LoadingActivity.
	 */
	public final static String FILEPATH = "FILEDATA";
	
	/**
	 * Inflation constructors leave isMultiFiles at true.
	 */
	public CloudMultiFilesShelfView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialiseGridView(context);
		initialise(context);
	}

	public CloudMultiFilesShelfView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialiseGridView(context);
		initialise(context);
	}

	public CloudMultiFilesShelfView(Context context,boolean isMultiFiles)
	{
		super(context);
		// Set before any setBooks call, because the flag is only read when the adapter is built.
		this.isMultiFiles=isMultiFiles;
		initialiseGridView(context);
		initialise(context);
	}
	public CloudMultiFilesShelfView(Context context,boolean isMultiFiles,ArrayList<String> downloadingBooks)
	{
		this(context,isMultiFiles);
		// Assigned after delegating, which is still in time because the adapter is created later
		// in setBooks.
		this.downloadingBooks = downloadingBooks;
	}

	/**
	 * Re-lays out the grid in list or grid mode, depending on the MODE_CLOUDLIST preference (grid
	 * when absent), then reloads the user id and the database.
	 */
	public void initialData(Context context){
		mSp=  context .getSharedPreferences("data", Context.MODE_PRIVATE);
		if(mSp.getBoolean(Constant.MODE_CLOUDLIST, false)){
			initialiseGridViewForList(context);
		}else{
			initialiseGridView(context);
		}
		initialise(context);
	}
	
	public BookHandler getBookHandler(){
		return mHandler;
	}
	
	/**
	 * Unlike initialiseGridView this does not set mContext. In initialData the initialise call
	 * that follows sets it.
	 */
	private void initialiseGridViewForList(Context context) {
		mSp=  context .getSharedPreferences("data", Context.MODE_PRIVATE);
		if (DPSApplication.isPad) 
		{
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_shelf_bg);
		} else {
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_shelf_bg_cellphone);
		}
		// The width returned here is later passed to the orientation layout calls in
		// onDirectionChanged.
		mWidth = Utils.initialiseGridViewListMode(context, this);
	}

	private void initialiseGridView(Context context)
	{
			
		mContext = context;
		if (DPSApplication.isPad) 
		{
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_shelf_bg);
		} else {
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_shelf_bg_cellphone);
		}

		mWidth = Utils.initialiseGridView(mContext, this);
	}
	public void syncCatalog(MultiFilesActivity.BookHandler mCatalogHanlder){
		Log.i("syn", "CloudMultiFilesShelfView中syncCatalog被调用了");
		this.mCatalogHanlder = mCatalogHanlder;
	}

	/**
	 * The database is created only once, so the constructor call followed by initialData reuses
	 * the same instance.
	 */
	private void initialise(Context context){
		mContext = context;
		mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		mUserID = mSp.getString("user_id", "XX");

		if(mTextBookSQLiteDatabase==null)
			mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		mGeneralkey=BookGroupViewPager.GerneralKey;
	}

	public void destory()
	{
		LogTag.i(TAG, "destory");
		mSelectedBookIndexSet.clear();
		mSelectedBookIdSet.clear();
		if(mBooks != null){
			mBooks.clear();
			mBooks = null;
		}
		
		mItemClickListener = null;
		if (mAdapter != null)
			mAdapter = null;
		if(mHandler != null){
			// Drops any queued handler messages so none are handled after teardown.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		
		if(mTextBookSQLiteDatabase != null){
			mTextBookSQLiteDatabase.close();
		}
	}
	
	public ArrayList<String> getSelectedBookIdSet(){
		return mSelectedBookIdSet;
	}
	
	/**
	 * The dialog cannot be cancelled from outside, so the user must choose either cancel or the
	 * button that opens the app's system settings.
	 */
	public void showMissingPermissionDialog(String message) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
		builder.setTitle("权限申请");
		builder.setMessage(message);
		builder.setNeutralButton(com.syteria.readerx.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("去设置",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startAppSettings();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}
	private void startAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" URI points the settings intent at this app's own details page.
		intent.setData(Uri.parse("package:" + mContext.getPackageName()));
		mContext.startActivity(intent);
	}

	
	/**
	 * needupdate为1时将其更新为0；为2时，若其下已没有已下载且需更新的文件，也将其更新为0
	 * @param textBook
	 */
	public void checkBookUpdate(TextBook textBook) {
		// Children are fetched with this book's id as the parent. For example, a need_update 2
		// parent keeps its flag only while some child has need_update 1 and finish 1. A child that
		// needs an update but is not finished does not count.
		if (textBook.getNeedUpdate() == 1) {
			mTextBookSQLiteDatabase.updateTextBookColumnItem("need_update", 0, textBook.getId());
		} else if(textBook.getNeedUpdate() == 2) {
			ArrayList<TextBook> bookList = new ArrayList<TextBook>();
			bookList = mTextBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(mUserID, textBook.getId(), bookList);
			boolean updateShow = false;
			for (TextBook book : bookList){
				if (book.getNeedUpdate() == 1 && book.getFinish() == 1){
					updateShow = true;
					break;
				}
			}
			if(!updateShow){
				mTextBookSQLiteDatabase.updateTextBookColumnItem("need_update", 0, textBook.getId());
			}
		}
	}

	/**
	 * Writes the fixed "read" marker both to the local read_progress column and to the upload.
	 * Nothing happens when the database is null.
	 */
	public void updateReadProgress(TextBook textBook) {
		String persent = "已读";
		if (mTextBookSQLiteDatabase  != null) {
			mTextBookSQLiteDatabase.updateTextBookColumnItem("read_progress", persent, textBook.getTextBookId());
			SynEpubEducationRecordManager.uploadReadProcess(mContext, textBook.getTextBookId(), persent);
		}
	}
	
	/**
	 * Runs DownTask off the UI thread with the plist path and the book directory. The task hands
	 * no result back.
	 */
	protected void checkAccredit(File sourceXML, String textbook) {
		DownTask checkTask = new DownTask();
		String[] strs = {sourceXML.getAbsolutePath(),textbook};
		checkTask.execute(strs);
	}
	
	/**
	 * 下载类型为3（在线随行订阅）时，判断当前日期是否在阅读期限内
	 * @return是否有阅读权限
	 */
	public boolean checkBookAccredit(TextBook textbook) {
		// Starts as true, so any download type other than 3 passes without a date check.
		boolean hasAccredit = true;
		int flag = textbook.getDownloadType();
		if (flag == 3) {
			String beginDate = textbook.getBeginDate();
			String endDate = textbook.getEndDate();
			String endDateExtend = textbook.getEndDateExtend();

			// 当前时间戳
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// currTime includes the time of day, while the parsed dates are midnight. On the
			// extended end date itself, currTime is already past that midnight, so compareStat2 >=
			// 0 and reading is refused. The last readable day is therefore the day before
			// endDateExtend.
			Date currTime = Calendar.getInstance().getTime();
			Date dateBegin = null;
			Date dateEnd = null;
			Date dateEndExtend = null;
			try {
				dateBegin = format.parse(beginDate);
				dateEnd = format.parse(endDate);
				dateEndExtend = format.parse(endDateExtend);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 使用 compareTo() 方法比较 Date 对象：
			// 如果 date 在指定 date 之前，则返回小于 0 的值。
			// 如果 date 在指定 date 之后，则返回大于 0 的值。
			// 如果两个 Date 相等，则返回 0

			int compareStat = currTime.compareTo(dateBegin);
			int compareStat1 = currTime.compareTo(dateEnd);
			int compareStat2 = currTime.compareTo(dateEndExtend);

			// Before the begin date, the toast tells the user when reading becomes possible.
			if (compareStat < 0) {
				hasAccredit = false;
				MyAlertMessage.showToast(mContext
						.getString(R.string.book_un_activated)
						+ beginDate
						+ "开始阅读本书", mContext);
			} else if (compareStat2 >= 0) {
				hasAccredit = false;
				MyAlertMessage.showToast(
						mContext.getString(R.string.book_out_of_date) + "阅读",
						mContext);
			}
		}
		return hasAccredit;
	}
	
	/**
	 * Reads a plist, and if it holds a uuid that BatchCertRsDAO reports as accredited, writes the
	 * Main.xml text stored in the database for that uuid into the book directory.
	 */
	class DownTask extends AsyncTask<String, Integer, Void> {
		TextBook mSelectedBook;
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected Void doInBackground(String... strs) {
			// strs[0] is the plist file path and strs[1] is the book directory.
			byte[] initData = FileUtils.ReadFileByBytes(strs[0]);
			try {
				// An encoding or plist parse error is printed, and the task ends without writing
				// anything.
				Map<String, Object> map = Plist.fromXml(new String(initData, "utf-8"));
				String uuid = (String) map.get("uuid");
				String dpubSource = (String) map.get("dpubsource");
				if (!TextUtils.isEmpty(uuid)) {
					BatchCertRsDAO dao = BatchCertRsDAO.getInstance();
					boolean hasAccredit = dao.getBatchCertRS(uuid, mContext);
					if (hasAccredit) {
						String mainXmlContent = mTextBookSQLiteDatabase.getMainXmlByUUID(uuid);
						byte[] mainXmlBytes = mainXmlContent.getBytes("utf-8");
						FileUtils.WriteFileByByte(strs[1] + "/Main.xml", mainXmlBytes);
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
	
	public void setBooks(ArrayList<TextBook> books)
	{	
		// The current list is cleared before it is replaced, so callers pass a fresh list rather
		// than the one already shown.
		if(mBooks != null && mBooks.size()!=0) 
			mBooks.clear();
		mBooks = books;
		// 编辑模式下重新设置书籍时，按已选书籍id重新计算其索引
		if(mIsEditBook){
			mSelectedBookIndexSet.clear();
			for (int i = 0; i < mBooks.size(); i++) {
				TextBook textBook = mBooks.get(i);
				if (mSelectedBookIdSet.contains(textBook.getTextBookId())){
					mSelectedBookIndexSet.add(i);
				}
			}
		}
		// The handler is created once and reused, and methods that call mHandler right after
		// setBooks depend on this.
		if(mHandler == null)
		{
			mHandler = new BookHandler(this);			
		}
		
		// The first call builds and installs the adapter and the click listener. Later calls only
		// push the new selection state and data into the existing adapter.
		if (mAdapter == null)
		{
			mAdapter = new BookAdapter(mContext, mBooks, mHandler, mGeneralkey, false,isMultiFiles,mTextBookId,downloadingBooks);	
			mAdapter.setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet);
			setAdapter(mAdapter);
			setOnItemClickListener(mItemClickListener);
		}
		else
		{
			mAdapter.setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet);
			mAdapter.setBooks(mBooks);

		}
			
		
	}
	
	public void setBookGroup(String groupName,String textBookId)
	{	
		ArrayList<TextBook> textbooks = new ArrayList<TextBook>(); 
		mTextBookId=textBookId;
		// Loads the child files of textBookId for the current user.
		textbooks = mTextBookSQLiteDatabase.getAllTextBooksForCloudMultiFiles(mUserID, mTextBookId, textbooks);
		setBooks(textbooks);
		mHandler.updateViewGroup(this);
		mGroupName = groupName;	
		
	}
	 

	/**
	 * Group names listed in Constant.ARRAY_GROUPS use the cloud multi-file query for the current
	 * parent book. Any other name is looked up by group and user.
	 */
	private ArrayList<TextBook> getBooksByGroupName(String groupName){
		ArrayList<TextBook> textbooks = new ArrayList<TextBook>(); 
		if(Constant.ARRAY_GROUPS.contains(groupName))
		{
			mTextBookSQLiteDatabase.getAllTextBooksForCloudMultiFiles(mUserID,mTextBookId,textbooks);	
		}
		else
		{
			textbooks=mTextBookSQLiteDatabase.getBookByUserIdAndGroup(groupName, mUserID);
		}
		
		
		return textbooks;
	}
	
	public String getGroupName(){
		return mGroupName;
	}

	/**
	 * Reloads whichever group was last set, using the stored group name.
	 */
	public void updateGroupItemBooks(){	
		
		setBooks(getBooksByGroupName(mGroupName));	
		mHandler.updateViewGroup(this);		
	}
	

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{
		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			TextBook textBook;
			// The view's tag carries the book id, so lookups use the id rather than the position.
			BookViewHolder holder = (BookViewHolder) view.getTag();			
			LogTag.i(TAG, "点击的position=" + position);
			if(mIsEditBook)
			{
				if (mSelectedBookIndexSet.contains(position))
				{
					// indexOf followed by remove(int) removes the entry whose value equals
					// position. Calling remove(position) directly would remove the element at that
					// index instead.
					int index = mSelectedBookIndexSet.indexOf(position);
					mSelectedBookIndexSet.remove(index);
					// On the String list, remove(Object) removes by value, which keeps both
					// selection lists in step.
					mSelectedBookIdSet.remove(holder.boodID);
					view.findViewById(R.id.selecting_book).setVisibility(View.INVISIBLE);
					
					if(mBookItemSelectedChangedListener != null){
						mBookItemSelectedChangedListener.cancelSelected(holder.boodID);
					}
				}
				else
				{
					mSelectedBookIndexSet.add(position);
					mSelectedBookIdSet.add(holder.boodID);
					view.findViewById(R.id.selecting_book).setVisibility(View.VISIBLE);
					if(mBookItemSelectedChangedListener != null)
						mBookItemSelectedChangedListener.selected(holder.boodID);
				}
			}
			else
			{
				// Reloads the record by id so that the download and permission flags are current.
				textBook = mTextBookSQLiteDatabase.getTextBookById(holder.boodID);				
				if (textBook == null) {
					return;
				} else if (textBook.getFinish() == 0) {
					// 点击正在下载或下载失败的图书，进入下载状态
					view.findViewById(R.id.text_downloadstatus).performClick();
					return;
				}
				// Type 7 is itself a multi-file container, so it opens a nested
				// MultiFilesActivity.
				if(textBook.getBookType()==7){
					gotoMultiFilesActivity(textBook.getId());
					return;
				}
				boolean isPeimited=true;
				// Books with download type 0 skip the date check.
				if(textBook.getDownloadType()!=0){
					isPeimited = checkBookAccredit(textBook);
				}
				// The book opens only when the date check passed, the book is accredited and it
				// has been decompressed. Otherwise the tap does nothing.
				if(isPeimited&&textBook.getHasAccredit()==1&&textBook.getHasDeCompressed()==1){
					String textbook =mTextBookSQLiteDatabase.getTextBookLocalPath(holder.boodID);
				
				
				int bookTypes = textBook.getBookType();
				
				// Type 6 skips the check that the local path exists, so textbook may be null for
				// it.
				if (bookTypes != 6) {
					if (textbook == null || !new File(textbook).exists()) {
						MyAlertMessage.showToast("此书不存在!", mContext);
						return;
					}
				}

				// 记录最近阅读过的书
				StringBuilder sb = new StringBuilder();
				// Appends the id and a comma on every open, so repeats pile up. Opening book X
				// twice leaves "X,X," in the preference.
				String recentlyBook = mSp.getString("recentlybooks","");
				if (recentlyBook != null) {
					sb.append(recentlyBook);
				}
				sb.append(textBook.getTextBookId() + ",");

				SharedPreferences.Editor editor = mSp.edit();
				editor.putString("recentlybooks", sb.toString());
				editor.commit();
				Log.i("book", "eeee====>>>>>>>textbook: "+textbook);
				Log.i("book", "eeee====>>>>>>>bookType: "+bookTypes);
				// Type 0 goes through the Main.xml and package checks in gotoMainActivity before a
				// reader starts.
				if (bookTypes == 0) {
					Log.i("dpub", "dpub====>>>>>>>textbook: "+textbook);
					gotoMainActivity(textbook,textBook,textBook.getId());
				} else {
					if(bookTypes==-1){
						 MyAlertMessage.showToast("非有效电子教材",mContext);
					}
					else if (bookTypes == 1 || bookTypes == 2) {
						
						// Types 1 and 2 get a passport extra. Their id is also stored under
						// "bookID" in preferences before the reader starts.
						String passportString = AndroidUtils.getPassport(mContext,textBook,mGeneralkey);
						Intent intent = new Intent(getContext(),LoadingActivity.class);
						intent.putExtra(FILEPATH,textbook);
						intent.putExtra("bookID",textBook.getId());
						intent.putExtra("passport",passportString);
						SharedPreferences.Editor editor2 = mSp.edit();
						editor2.putString("bookID",textBook.getId());
						editor2.commit();
						getContext().startActivity(intent);
					} else if (bookTypes == 9) {
						Log.i(TAG, "ppt: " + textbook);
						File one =new File(textbook);
						// Type 9 is handed to an external PowerPoint viewer.
						willgoToPPT(textBook, one);
					} else if (bookTypes == 13) {
						// Type 13 is not opened; the dialog only tells the user which directory
						// holds the file, and its button handler is empty.
						String info="文件已下载，请进入"+Constant.TEXTBOOK_ZIP+"目录查看";
						new AlertDialog(mContext)
						.builder()
						.setTitle("提示")
						.setMsg(info)
						.setTvGravity(Gravity.CENTER)
						.setPositiveButton("确认",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										
									}
								}).show();
					
					} else if (bookTypes == 11) {
						int ispermission = 0;
						Activity act = (Activity) mContext;
						// The runtime check exists only on API 23 and up. Below that, ispermission
						// stays 0, which equals PERMISSION_GRANTED, so the AR viewer starts.
						if (android.os.Build.VERSION.SDK_INT >= 23) {
							ispermission = act.checkSelfPermission(android.Manifest.permission.CAMERA);
						}

						if (ispermission == 0) {
							// The mode and path are passed to the Unity activity through static
							// fields on ARUtil, so they must be set before it starts.
							ARUtil.MODEL = "book";
							ARUtil.BOOK_PATH = textbook;
	
							mContext.startActivity(new Intent(mContext,
									UnityPlayerNativeActivity.class));
	
							// Marks the book read through a separate database instance opened on
							// the application context, not through the field.
							TextBookSQLiteDatabase mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(
									DPSApplication.mContext);
							mTextBookSQLiteDatabase.updateTextBookColumnItem(
									"read_progress", "已读", holder.boodID);
						} else {
							showMissingPermissionDialog("使用该功能需要开启相机权限，请前往系统设置开启权限。");
						}
	
						
					} else {
						// Any remaining type gets the generalkey extra instead of a passport.
						Intent intent = new Intent(getContext(),LoadingActivity.class);
						intent.putExtra(FILEPATH,textbook);
						intent.putExtra("bookID",textBook.getId());
						intent.putExtra("generalkey",mGeneralkey);
						SharedPreferences.Editor editor2 = mSp.edit();
						editor2.putString("bookID",textBook.getId());
						editor2.commit();
						getContext().startActivity(intent);
					}
				}
				}
			}
		}
	};
	
	/**
	 * Shows a detail dialog for the pressed book. Its open action turns the adapter position into
	 * a child index, because getChildAt counts only visible children; position 12 with first
	 * visible 8 gives child 4.
	 */
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			BookDetailDialog bookDetailDialog = new BookDetailDialog(mContext,
					mBooks.get(position).getTextBookId(), position);

			bookDetailDialog
					.setOpenBookListener(new BookDetailDialog.IOpenBookListener() {

						@Override
						public void openBook(int position, String bookID) {

							int itemIndex = position
									- getFirstVisiblePosition();

							performItemClick(getChildAt(itemIndex), position,
									position);
						}

					});
			bookDetailDialog.show();
			return false;
		}

	};
	


	@Override
	public void doCommand(EBookCommand command)
	{
		switch (command)
		{
		case EDIT_BOOKS:
			mIsEditBook = true;
			// Switches the view into edit mode and tells the adapter.
			mAdapter.cancleEdit(mIsEditBook);
			break;
		case COMPLETE_EDIT_BOOKS:
			// Only clears the flag; the selection lists and the adapter are left unchanged.
			mIsEditBook = false;		
			break;
		case DELETE_BOOKS:
			// Leaves edit mode and drops every selection.
			mIsEditBook = false;
			mAdapter.cancleEdit(mIsEditBook);
			mSelectedBookIdSet.clear();
			mSelectedBookIndexSet.clear();
			break;
		case ALL_SELECTED:
			// 全选的时候增加checkbox显示
			int bookSize = mBooks.size();
			for (int i = 0; i < bookSize; i++)
			{
				TextBook book = mBooks.get(i);
				String bookID = book.getTextBookId();
				if (!mSelectedBookIdSet.contains(bookID))
				{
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

			break;
		case CANCEL_ALL_SELECTED:
			// Cancels every selection through restoreViews.
			restoreViews();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends handler message 10 for each selected index and tells the listener of each
	 * cancellation, then empties both lists. It reads mBooks by index, so the indices must match
	 * the current list.
	 */
	private void restoreViews()
	{
		for (Iterator<Integer> iterator = mSelectedBookIndexSet.iterator(); iterator.hasNext();)
		{
			Integer index = iterator.next();
			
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
	
	public void setIsEditing(boolean flag){
		this.mIsEditBook=flag;
	}
	
	/**
	 * The caller's list is adopted only in edit mode and only when it is non-null, so
	 * setIsEditing(true) must come first.
	 */
	public void setSelectedBookIsSet(ArrayList<String> selectedBookIdSet){
		if(mIsEditBook)
		{
			if(selectedBookIdSet != null){
				LogTag.i(TAG, "setIsEditing");
				mSelectedBookIdSet = selectedBookIdSet;
			}
		}
	}

	/**
	 * Searches only among the children of the current parent book, then refreshes the view group.
	 */
	public void onSearchResult(String result)
	{
		if(mTextBookSQLiteDatabase==null)
			mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		setBooks(mTextBookSQLiteDatabase.getSearchCloudMultiFiles(mUserID,mTextBookId,result));
		mHandler.updateViewGroup(this);
	}

	public void setOnBookItemSelectedChangedListener(IBookItemSelectedChangedListener listener){
		this.mBookItemSelectedChangedListener = listener;
	}

	/**
	 * Only landscape and portrait are handled; any other value changes nothing. Both branches
	 * reuse the width from the initial layout.
	 */
	public void onDirectionChanged(int state){
		if (state == Configuration.ORIENTATION_LANDSCAPE)
		{
			if (DPSApplication.isPad) 
				Utils.initLandScreenView(this, mContext, mWidth);
			else 
				Utils.initLandScreenViewCellphone(this, mContext, mWidth);
		}

		if (state == Configuration.ORIENTATION_PORTRAIT)
		{
			if (DPSApplication.isPad) 
				Utils.initPortScreenView(this, mContext, mWidth);
			else 
				Utils.initPortScreenViewCellphone(this, mContext, mWidth);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		int count = getChildCount();
		int top = count > 0 ? getChildAt(0).getTop() : 0;
		// background is set through initialiseGridView by every constructor, so it is non-null by
		// the time this draws.
		int backgroundWidth = background.getWidth() - 1;
		int backgroundHeight = background.getHeight() + 1 + 5;
		int backgroundHeightInit = background.getHeight() - 5;
		int width = getWidth();
		int height = getHeight();
		
		super.dispatchDraw(canvas);
	}

	private void willgoToPPT(TextBook textBook, final File file) {
		// The book is marked read before the viewer is launched.
		updateReadProgress(textBook);
		if (Build.VERSION.SDK_INT < 24) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
			getContext().startActivity(intent);
		} else {
			//兼容android7.0
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			Uri contentUri =FileProvider.getUriForFile(
					getContext().getApplicationContext(),
					"com.galvovex.dps.founderreader",
                    file);	
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(contentUri, "application/vnd.ms-powerpoint");
			getContext().startActivity(intent);
		}	}

	private void gotoMainActivity(String fileLocalPath,TextBook textBook,String bookID){
		// Books with a non-zero download type take their Main.xml text from the passport and put
		// it in the static Constant.currentMainxml. Local packages must instead have a Main.xml
		// file in their directory.
		if (textBook.getDownloadType() != 0) {
			Constant.readMainxmlFromLocalFile = false;
			Constant.currentMainxml = AndroidUtils.getPassport(mContext,textBook,mGeneralkey);
			if(TextUtils.isEmpty(Constant.currentMainxml)){
				MyAlertMessage.showToast("mainxml错误!",mContext);
				return;
			}
		} else {
			Constant.readMainxmlFromLocalFile = true;
			File mainXML = new File(fileLocalPath+"/Main.xml");
			if(!mainXML.exists()){
				MyAlertMessage.showToast("MainXml不存在,无效数据包!",mContext);
				return;
			}
		}
		
		// If the package fails to load, its finished and decompressed flags are reset to 0 and its
		// directory is deleted, so the book shows as not downloaded again.
		boolean loadOk = DPSApplication.excutionService.loadJournalData(new File(fileLocalPath));
		if(!loadOk){
			MyAlertMessage.showToast("电子数据包数据有误",mContext);
			mTextBookSQLiteDatabase.updateTextBookColumnItem("finished", 0, bookID);
			mTextBookSQLiteDatabase.updateTextBookColumnItem("decompressed", 0, bookID);
			FileHelper.deleteSDDir(fileLocalPath);
		}else{
			JournalService journalService = DPSApplication.engine.getJournalService();
			String contentType = journalService.getPageCotentType();
			// A non-null page content type marks the package as not a valid textbook, and it is
			// not opened.
			if(contentType != null){
				MyAlertMessage.showToast("非有效电子教材",mContext);
			} else {
				Intent intent = new Intent(getContext(), LoadingActivity.class);
				intent.putExtra(FILEPATH, fileLocalPath);
				intent.putExtra("bookID",bookID);
				SharedPreferences.Editor editor2 = mSp.edit();
				editor2.putString("bookID",bookID);
				editor2.commit();
				getContext().startActivity(intent);
			}
		}
	}

	/**
	 * Opens the child-file screen for a container book, flagged as coming from the shelf. Nothing
	 * happens when bookID is null.
	 */
	private void gotoMultiFilesActivity(String bookID){
		if(bookID!=null){
		Intent intent = new Intent(getContext(),MultiFilesActivity.class);
		intent.putExtra("bookId", bookID);
		intent.putExtra("bookShelf", true);
		SharedPreferences.Editor editor2 = mSp.edit();
		editor2.putString("bookID",bookID);
		editor2.commit();
		getContext().startActivity(intent);
		}
	}
	/**
	 * Callers are told of each selection change: item toggles, ALL_SELECTED and restoreViews all
	 * report through it.
	 */
	public interface IBookItemSelectedChangedListener
	{
		void selected(String bookId);
		void cancelSelected(String bookId);
	}
	
}
