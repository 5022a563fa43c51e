/*
 * Shows the cloud shelf's books for one group as a grid or list, lets the user pick books in edit
 * mode, and opens a tapped book in the matching screen. Construction reads the "data" preferences
 * to choose list or grid layout and a pad or phone background, then loads the user id, database
 * and key. setBooks, setBookGroup, updateGroupItemBooks and onSearchResult load rows from
 * TextBookSQLiteDatabase and hand them to the adapter. The first setBooks call creates the handler
 * and adapter and attaches the tap listener. Taps and doCommand share the two selection lists and
 * the edit flag, and doCommand posts per-item messages to BookHandler.
 */
package com.galvovex.dps.base.shelf.viewcloud;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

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
import com.galvovex.dps.base.shelf.view.BookDetailDialog;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.BatchCertRsDAO;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.shelf.util.Utils;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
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
 * Selection is kept twice: mSelectedBookIdSet holds ids and survives reloads, while
 * mSelectedBookIndexSet holds grid positions that setBooks and EDIT_BOOKS rebuild from the ids.
 */
public class CloudView extends GridView implements IBookShelfEditCallBack {
	/**
	 *常量  TAG
	 */
	private static final String TAG = "CloudView";
	
	/**
	 * Created lazily by the first setBooks call, so the updateViewGroup calls that follow setBooks
	 * always find it non-null.
	 */
	private BookHandler mHandler;
	/**
	 * Read from the "user_id" preference, or "XX" when that key is absent; it scopes the
	 * user-specific database queries.
	 */
	private String mUserID ;
	/**
	 * 图书路径
	 */
	public static final String FILEPATH = "FILEDATA";
	/**
	 * 上下文对象
	 */
	private Context mContext;
	/**
	 * 图书集合
	 */
	private ArrayList<TextBook> mBooks = null;
	/**
	 * 当前的组名
	 */
	private String mGroupName = "-100";
	/**
	 * 是否可以进入编辑状态，即是否处于编辑状态
	 */
	private boolean mIsEditBook = false;
	/**
	 * 选中的下标
	 */
	private ArrayList<Integer> mSelectedBookIndexSet = new ArrayList<Integer>();
	/**
	 * 选中的id
	 */
	private ArrayList<String> mSelectedBookIdSet = new ArrayList<String>();
	/**
	 * 存放TextBook相关内容的对象
	 */
	private SharedPreferences mSp;
	/**
	 * 背景图片
	 */
	private Bitmap background;
	
	/**
	 * 图书适配器
	 */
	private BookAdapter mAdapter;
	/**
	 * 鉴权key
	 */
	private String mGeneralkey;
	/**
	 * 数据库操作对象
	 */
	private TextBookSQLiteDatabase mTextBookSQLiteDatabase;

	/**
	 * Each constructor runs initialData after the GridView constructor, so every inflation path
	 * gets preferences, layout, background and database.
	 */
	public CloudView(Context context) {
		super(context);
		initialData(context);
	}

	public CloudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialData(context);
	}

	public CloudView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialData(context);
	}

	/**
	 * 初始化数据
	 * @param context
	 */
	public void initialData(Context context) {
		// The Constant.MODE_CLOUDLIST flag in the "data" preferences picks list layout when true
		// and grid layout otherwise. initialise runs last because the list path does not set
		// mContext.
		mSp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		if(mSp.getBoolean(Constant.MODE_CLOUDLIST, false)) {
			initialiseGridViewForList(context);
		} else {
			initialiseGridView(context);
		}
		initialise(context);
	}
	
	/**
	 * 列表模式下加载图片背景
	 * @param context
	 */
	private void initialiseGridViewForList(Context context) {
		 mSp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		//加载背景根据屏幕手机 平板
			if( DPSApplication.isPad )
				background = BitmapFactory.decodeResource(getResources(), R.drawable.background_shelf_bg );
			else
				background = BitmapFactory.decodeResource(getResources(), R.drawable.background_shelf_bg_cellphone );
			// The width returned by the layout helper is kept in mWidth and passed again to the
			// helpers in onDirectionChanged.
			mWidth = Utils.initialiseGridViewListMode( context, this );
	}

	/**
	 * 加载数据
	 * @param context
	 */
	private void initialiseGridView( Context context ) {
		mContext = context;
		mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		//加载背景根据屏幕手机 平板
			if( DPSApplication.isPad )
				background = BitmapFactory.decodeResource(getResources(), R.drawable.background_shelf_bg );
			else
				background = BitmapFactory.decodeResource(getResources(), R.drawable.background_shelf_bg_cellphone );
		mWidth = Utils.initialiseGridView( mContext, this );
	}
	/**
	 * 初始化用户ID、数据库和鉴权key
	 * @param context
	 */
	private void initialise(Context context) {
		mContext = context;
		mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		mUserID = mSp.getString("user_id", "XX");
		if(mTextBookSQLiteDatabase  == null)
			mTextBookSQLiteDatabase = new TextBookSQLiteDatabase( mContext );
		// The static key is copied once here, so a later reassignment of
		// CloudViewPager.GerneralKey does not reach this view.
		mGeneralkey = CloudViewPager.GerneralKey;
	}
	
	/**
	 * Releases the view's state: empties both selection lists, drops the book list and adapter,
	 * removes queued handler messages and closes the database. A later setBooks call creates a new
	 * handler and adapter.
	 */
	public void destory() {
		LogTag.i(TAG, "destory");
		mSelectedBookIndexSet.clear();
		mSelectedBookIdSet.clear();
		if(mBooks != null) {
			mBooks.clear();
			mBooks = null;
		}
		mItemClickListener = null;
		if(mAdapter != null) {
			mAdapter = null;
		}
	    if (mHandler != null) {
            // Passing null removes every pending callback and message, including the select and
            // deselect messages queued by doCommand.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
	    if(mTextBookSQLiteDatabase != null){
	    	mTextBookSQLiteDatabase.close();
        }
	}
	public ArrayList<String> getSelectedBookIdSet() {
		return mSelectedBookIdSet;
	}
	
	
	/**
	 * A needUpdate of 1 is cleared at once. For 2, the related rows from
	 * getAllTextBooksForLocalMultiFiles are checked, and the flag is cleared only when none has
	 * both needUpdate 1 and finish 1. Example: rows (1,0) and (0,1) match nothing, so it becomes
	 * 0.
	 */
	public void checkBookUpdate(TextBook textBook) {
		if ( textBook.getNeedUpdate() == 1) {
			mTextBookSQLiteDatabase.updateTextBookColumnItem("need_update", 0, textBook.getId());
		} else if ( textBook.getNeedUpdate() == 2) {
			ArrayList<TextBook> bookList = new ArrayList<TextBook>();
			bookList = mTextBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(mUserID, textBook.getId(), bookList);
			boolean updateShow = false;
			for ( TextBook book : bookList ) {
				if (book.getNeedUpdate() == 1 && book.getFinish() == 1){
					updateShow = true;
					break;
				}
			}
			if (updateShow == false) {
				mTextBookSQLiteDatabase.updateTextBookColumnItem("need_update", 0, textBook.getId());
			}
		}
	}
	
	public void updateReadProgress(TextBook book) {
		// This fixed text is written to the read_progress column for the textBookId, then sent to
		// the education record sync. When the database is null, both steps are skipped.
		String readProgress = "已读";
		 if(mTextBookSQLiteDatabase != null){
				mTextBookSQLiteDatabase.updateTextBookColumnItem("read_progress", readProgress, book.getTextBookId());
				//调用教育云同步阅读进度
				SynEpubEducationRecordManager.uploadReadProcess(mContext,book.getTextBookId(),readProgress);
         }
	}

	/**
	 * DownTask gets the source XML's absolute path as params[0] and the book directory as
	 * params[1], where Main.xml may be written.
	 */
	protected void checkAccredit(File sourceXML, String textbook) {
		DownTask checkTask = new DownTask();
		String[] strs = {sourceXML.getAbsolutePath(), textbook};
		checkTask.execute(strs);
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			
			// The book is looked up by the id stored in the view holder, not by position, so the
			// row comes fresh from the database.
			BookViewHolder holder = (BookViewHolder)view.getTag();
			
			LogTag.i(TAG, "点击的position=" + position);
			TextBook textBook = mTextBookSQLiteDatabase.getTextBookById(holder.boodID);
			
			//判断是否编辑 并且章节是否下载完毕
            if (textBook != null) {
				if (mIsEditBook) {
					// In edit mode only books with hasDeCompressed equal to 1 can be toggled.
					// Others show a toast and the selection is unchanged.
					if(textBook.getHasDeCompressed() != 1 ){//未完成解压的不允许加入删除列表
						MyAlertMessage.showToast("此书尚未下载!", mContext);
					}else {
						if (mSelectedBookIndexSet.contains(position)) {
							// indexOf turns the position value into its slot in the list. Calling
							// remove with the raw int position would remove by slot instead of by
							// value.
							int index = mSelectedBookIndexSet.indexOf(position);
							mSelectedBookIndexSet.remove(index);
							// For the id list, remove(Object) drops the first entry equal to this
							// id.
							mSelectedBookIdSet.remove(holder.boodID);
							view.findViewById(R.id.selecting_book).setVisibility(View.INVISIBLE);
							if (mBookItemSelectedChangedListener != null) {
								mBookItemSelectedChangedListener.cancelSelected(holder.boodID);
							}
						} else {
							mSelectedBookIndexSet.add(position);
							mSelectedBookIdSet.add(holder.boodID);
							view.findViewById(R.id.selecting_book).setVisibility(View.VISIBLE);

							if (mBookItemSelectedChangedListener != null) {
								mBookItemSelectedChangedListener.selected(holder.boodID);
							}
						}
					}
				} else {
					
					
					// Outside edit mode: type 7 opens the multi-files screen and type 8 the
					// multi-books screen. An unfinished download (finish 0) taps the item's
					// download control. Any other book must pass the date check first.
					if(textBook.getBookType() == 7){
						gotoMultiFilesActivity(textBook.getId());
					}else if (textBook.getBookType() == 8) {
						//加入拼接丛书
						gotoMultiBooksActivity(textBook.getId());
					}else if(textBook.getFinish() == 0){
						//未下载完成时触发下载按钮
						View downfree = view.findViewById(R.id.text_downloadstatus);
						// performClick runs the download control's own click handler, so a tap on
						// the cover starts the same download flow.
						downfree.performClick();
					}else{
						boolean isPeimited = checkBookAccredit(textBook);
						if(isPeimited == true){
							
							// Books whose textBookId is in DPSApplication.decryptBooks are not
							// opened by this branch, so the tap has no effect for them.
							if(DPSApplication.decryptBooks.contains(textBook.getTextBookId())){
								//是加密文件--不解密
							}else{
								//不加密的图书需要检查证书
								if(textBook.getHasAccredit() == 1 && textBook.getHasDeCompressed() == 1 ){

									String textbook = mTextBookSQLiteDatabase.getTextBookLocalPath(holder.boodID);
									int bookType = textBook.getBookType();

									Log.i("book", "eeee====>>>>>>>textbook: " + textbook);
									Log.i("book", "eeee====>>>>>>>bookType: " + bookType);
									// Dispatch by book type: 0 goes through gotoMainActivity, 1
									// and 2 open LoadingActivity with a passport, 9 opens an
									// external PowerPoint viewer, and -1 shows a toast. Any other
									// type opens LoadingActivity without a passport.
									if(bookType == 0){
										Log.i("dpub", "dpub====>>>>>>>textbook: " + textbook);
										gotoMainActivity(textbook, textBook, textBook.getId());
									}else if(bookType == 1 || bookType == 2){
										String passport = AndroidUtils.getPassport(mContext, textBook, mGeneralkey);
										// mRecentlyReadBooksChangedListener is called without a
										// null check, so it must be registered before books of
										// these types are opened.
										mRecentlyReadBooksChangedListener.update(textBook, null);
										Intent intent = new Intent(getContext(),LoadingActivity.class);
										intent.putExtra(FILEPATH, textbook);
										intent.putExtra("bookID", textBook.getId());
										intent.putExtra("passport", passport);
										// The opened book's id is also saved as "bookID" in the
										// "data" preferences, as every open path in this class
										// does.
										SharedPreferences.Editor editor = mSp.edit();
										editor.putString("bookID", textBook.getId());
										editor.commit();
										getContext().startActivity(intent);
									}else if(bookType == 9){//打开PPT
										Log.i(TAG, "ppt: " + textbook);
										updateReadProgress(textBook);
										// Below API 24 a file Uri is passed. From API 24 on, file
										// Uris may not leave the app, so a FileProvider content
										// Uri with a read grant is used.
										if (Build.VERSION.SDK_INT < 24) {
											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											intent.addCategory(Intent.CATEGORY_DEFAULT);
											// NEW_TASK lets the external viewer start from a
											// non-activity context.
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

											Uri uri = Uri.fromFile(new File(
													textbook));
											intent.setDataAndType(uri,
													"application/vnd.ms-powerpoint");
											getContext().startActivity(intent);

										} else {

											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											// The authority string must match the FileProvider
											// declared in the manifest, or getUriForFile throws.
											Uri pptURI = FileProvider
													.getUriForFile(
															getContext()
																	.getApplicationContext(),
															"com.galvovex.dps.founderreader",
															new File(textbook));
											intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setDataAndType(pptURI,
													"application/vnd.ms-powerpoint");
											getContext().startActivity(intent);
										}
									}else if(bookType == -1){
										MyAlertMessage.showToast("非有效电子教材", mContext);	
									}else{ //其他资源类型，不带passport直接进入
										mRecentlyReadBooksChangedListener.update(textBook, null);
										Intent intent = new Intent(getContext(),LoadingActivity.class);
										intent.putExtra(FILEPATH, textbook);
										intent.putExtra("bookID", textBook.getId());
										SharedPreferences.Editor editor = mSp.edit();
										editor.putString("bookID", textBook.getId());
										editor.commit();
										getContext().startActivity(intent);
									}
								}
							}
						}
					}
					
				}
			}
		}
	};

	/**
	 * Shows the detail dialog for the long-pressed item. Its open callback turns the adapter
	 * position into a child index (position 12 with first visible 8 gives child 4) and replays a
	 * normal tap through performItemClick, so the same routing applies.
	 */
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			BookDetailDialog dialog = new BookDetailDialog(mContext, mBooks.get(position).getTextBookId(), position);
			dialog.setOpenBookListener(new BookDetailDialog.IOpenBookListener() {

				@Override
				public void openBook(int position, String bookID) {
					int currentChildIndex = position - getFirstVisiblePosition();
					performItemClick(getChildAt(currentChildIndex), position, position);
				}
			});
			dialog.show();
			// Returning false leaves the long-press event unconsumed.
			return false;
		}
	};

	/**
	 * 检查书籍是否授权
	 * @param textBook
	 * @return true--授权 false--没有授权
	 */
	public boolean checkBookAccredit(TextBook textBook){
		// Only downloadType 3 is checked against dates. Every other type returns true without a
		// message.
		boolean isPermitted = true;
		if (textBook.getDownloadType() == 3) {//包月
			String beginDateValue = textBook.getBeginDate();
			String endDateValue = textBook.getEndDate();
			String endDateExtendValue = textBook.getEndDateExtend();
			//根据包月数据判断是否可以打开
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar rightNow = Calendar.getInstance();
			Date now = rightNow.getTime();
			Date beginDate = null;
			Date endDate = null;
			Date endDateExtend= null;
			try {
				beginDate = sdf.parse(beginDateValue);
				endDate = sdf.parse(endDateValue);
				endDateExtend = sdf.parse(endDateExtendValue);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int beginIntValue = now.compareTo(beginDate);
			int endIntValue = now.compareTo(endDate);
			int endExtendIntValue = now.compareTo(endDateExtend);
			// A time before the begin date blocks with a toast that shows the begin date. A time
			// at or after midnight of endDateExtend blocks with the expired toast, so the extend
			// date itself is no longer readable.
			if(beginIntValue < 0){
				MyAlertMessage.showToast(mContext.getString(R.string.book_un_activated)+beginDateValue+"开始阅读本书", mContext);
				isPermitted = false;
			}
			else if(endExtendIntValue >= 0){
				MyAlertMessage.showToast(mContext.getString(R.string.book_out_of_date)+"阅读", mContext);
				isPermitted = false;
			}
		} else {
			isPermitted = true;
		}
		return isPermitted;
	}

	public void setBooks(ArrayList<TextBook> books) {
		// The previous list is cleared in place before it is replaced, so any other holder of that
		// list sees it emptied.
		if(mBooks != null && mBooks.size() != 0) {
			mBooks.clear();
		}
		mBooks = books;
		for ( TextBook b : books ) {
			Log.i( "setBookGroup", "===>>>group: book: " + b.getFileName() );
		}
		// In edit mode, positions are recomputed from the kept ids so the selection follows
		// reordered or reloaded rows. Example: ids {A} with new list [B, A] gives positions {1}.
		if (mIsEditBook) {
			mSelectedBookIndexSet.clear();
			for(int i = 0; i < mBooks.size(); i++) {
				TextBook book = mBooks.get(i);
				if(mSelectedBookIdSet.contains(book.getTextBookId()) ) {
					mSelectedBookIndexSet.add(i);
				}
			}
		}
		if (mHandler == null) {
			mHandler = new BookHandler(this);
		}
		// The first call builds the adapter and attaches the tap listener. Later calls only push
		// the edit flag, selection and new list into the existing adapter.
		if (mAdapter == null) {
			mAdapter = new BookAdapter(mContext, mBooks, mHandler, mGeneralkey, false, false, null);
			mAdapter.setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet);
			setAdapter(mAdapter);
			setOnItemClickListener(mItemClickListener);
		} else {
			mAdapter.setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet);
			mAdapter.setBooks(mBooks);
			Log.i("text","执行了一次mAdapter.setBooks(mBooks)5-----------------");
		}

	}

	/**
	 * setBooks runs before updateViewGroup because it is what guarantees mHandler exists. The
	 * group name is stored afterwards for updateGroupItemBooks.
	 */
	public void setBookGroup(String groupName) {
		Log.i( "setBookGroup","===>>>groupName: " + groupName );
		setBooks( getBooksByGroupName( groupName ) );
		mHandler.updateViewGroup(this);
		mGroupName = groupName;

	}

	/**
	 * Constant.ISNEW selects the group scheme. In the old scheme, fixed names in ARRAY_GROUPS map
	 * to numeric type codes; 多资源, 多文件 and 图书 are handled apart; and any other name is read as a
	 * user group. In the new scheme, only names in ARRAY_GROUPS_NEW load anything, and an unknown
	 * name yields an empty list.
	 */
	private ArrayList<TextBook> getBooksByGroupName( String groupName ) {
		ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
		if(!Constant.ISNEW)
			if ( Constant.ARRAY_GROUPS.contains( groupName ) ) {
				if( "全部".equalsIgnoreCase( groupName ) ){
					mTextBookSQLiteDatabase.getAllTextBooksForCloudNoThis( mUserID, textBookList );
				}else if( "DPUB".equalsIgnoreCase( groupName ) ){
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload( textBookList, 0 );
				}else if( "PDF".equalsIgnoreCase( groupName ) ){
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload( textBookList, 1 );
				}else if( "EPUB".equalsIgnoreCase( groupName ) ){
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload( textBookList, 2 );
				}else if( "音频".equalsIgnoreCase( groupName ) ){
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload( textBookList, 3 );
				}else if( "视频".equalsIgnoreCase( groupName ) ){
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload( textBookList, 4 );
				}else if( "图片".equalsIgnoreCase( groupName ) ){
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload( textBookList, 5 );
				}else if( "试题".equalsIgnoreCase( groupName ) ){
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload( textBookList, 6 );
				}else if ("电子书".equalsIgnoreCase(groupName)) {  //电子书类型
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload( textBookList, 20 );
				}else if (groupName.contains("PPT")) {  //PPT类型
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload( textBookList, 21 );
				}else if ("其他".equalsIgnoreCase(groupName)) {  //其他类型
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload( textBookList, 22 );
				} 
			} else if( "多资源".equalsIgnoreCase( groupName ) ) {
				mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload( textBookList, 8 );
			}else if( "多文件".equalsIgnoreCase( groupName ) ){
				mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload(textBookList, 7);
			}else if( "图书".equalsIgnoreCase( groupName ) ){
				mTextBookSQLiteDatabase.getAllTextBooksInBookGroupForCloudNoThis( mUserID, textBookList );
			}
			else {
				// Unlike the other branches, which fill the passed list, this one replaces it with
				// the list the query returns.
				textBookList = mTextBookSQLiteDatabase.getBookByUserIdAndGroup( groupName, mUserID );
			}
		else
			if ( Constant.ARRAY_GROUPS_NEW.contains( groupName ) ) {
				if( "全部".equalsIgnoreCase( groupName ) ){
					mTextBookSQLiteDatabase.getAllTextBooksForCloudNoThis( mUserID, textBookList );
				}else {
					// In the new scheme, every name except 全部 is passed to the query as it stands,
					// instead of a numeric type.
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload(textBookList, groupName);
				}

			}
		Log.i("cloudview","bookimte.size"+textBookList.size());
		return textBookList;
	}

	public String getGroupName() {
		return mGroupName;
	}

	/**
	 * Reloads the group stored by setBookGroup, for example to return from search results, since
	 * onSearchResult leaves mGroupName unchanged.
	 */
	public void updateGroupItemBooks() {
		setBooks( getBooksByGroupName( mGroupName ) );
		mHandler.updateViewGroup(this);
	}

	/**
	 * 打开DPUB书籍
	 * @param textbookPath 书籍解压路径
	 * @param textBook 书籍对象
	 * @param bookID 书籍id
	 */
	private void gotoMainActivity(final String textbookPath, final TextBook textBook, String bookID) {
		// When downloadType is not 0, the main XML comes from the passport and is handed on
		// through the static Constant fields, and an empty result aborts. For type 0, the reader
		// uses Main.xml in the book folder, which must exist.
		if(textBook.getDownloadType() != 0){
			Constant.readMainxmlFromLocalFile = false;
			Constant.currentMainxml = AndroidUtils.getPassport(mContext, textBook, mGeneralkey);
			if(TextUtils.isEmpty(Constant.currentMainxml)){
				MyAlertMessage.showToast("mainxml错误!", mContext);
				return;
			}
		}else{
			Constant.readMainxmlFromLocalFile = true;
			File mainXML = new File(textbookPath+"/"+"Main.xml");
            if(!mainXML.exists()){
            	MyAlertMessage.showToast("MainXml不存在,无效数据包!", mContext);
            	return;
            }
		}
		// The journal is loaded before the service is queried. A non-null page content type stops
		// the open with a toast instead of starting LoadingActivity.
		DPSApplication.excutionService.loadJournalData( new File(textbookPath) );
		JournalService journalService = DPSApplication.engine.getJournalService();
		String pageCotentType = journalService.getPageCotentType();
		if( pageCotentType != null ) {
			MyAlertMessage.showToast( "非有效电子教材", mContext );
			return;
		}


		Intent intent = new Intent(getContext(),LoadingActivity.class);
		intent.putExtra(FILEPATH, textbookPath);
		intent.putExtra("bookID", bookID);
		SharedPreferences.Editor editor = mSp.edit();
		editor.putString("bookID", bookID);
		editor.commit();
		getContext().startActivity(intent);
	}

	/**
	 * A null id does nothing. The extra is named "bookId" here, while the preference key stays
	 * "bookID".
	 */
	private void gotoMultiFilesActivity(String bookID){
		if(bookID != null){
			Intent intent = new Intent(getContext(),MultiFilesActivity.class);
			intent.putExtra("bookId", bookID);
			intent.putExtra("bookShelf", true);
			SharedPreferences.Editor editor = mSp.edit();
			editor.putString("bookID", bookID);
			editor.commit();
			getContext().startActivity(intent);
		}
	}

	private void gotoMultiBooksActivity(String bookID) {
		if(bookID != null){
			Intent intent = new Intent(getContext(),MultiBooksActivity.class);
			intent.putExtra("bookId", bookID);
			intent.putExtra("bookShelf", true);
			SharedPreferences.Editor editor = mSp.edit();
			editor.putString("bookID", bookID);
			editor.commit();
			getContext().startActivity(intent);
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void doCommand( EBookCommand command ) {
		int bookSize = 0;
		switch (command) {
		case EDIT_BOOKS:
			mIsEditBook = true;
			mSelectedBookIndexSet.clear();
			// mBooks must already be set by setBooks, since it is read here without a null check.
			for(int i = 0; i < mBooks.size(); i++) {
				if(mSelectedBookIdSet.contains(mBooks.get(i).getTextBookId())) {
					mSelectedBookIndexSet.add(i);
				}
			}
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
			bookSize = mBooks.size();
			for(int i = 0; i < bookSize; i ++) {

				TextBook book = mBooks.get(i);
				String bookID = book.getTextBookId();
				if(!mSelectedBookIdSet.contains(bookID)) {
					// As with a tap, only books with hasDeCompressed equal to 1 join the
					// selection.
					if (book == null || book.getHasDeCompressed() == 1) {//未完成解压的不允许加入删除列表
						mSelectedBookIdSet.add(bookID);
						mSelectedBookIndexSet.add(i);
						// Each newly selected item posts one message with what 9, its position in
						// arg1 and its id in obj, so the handler can mark that cell.
						Message msg = new Message();
						msg.what = 9; //选中
						msg.arg1 = i;
						msg.obj = bookID;
						this.mHandler.sendMessage(msg);

						// Here the listener is called without a null check, so it must be
						// registered before ALL_SELECTED is sent.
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
	 * Sends one what 10 message and one cancelSelected call for each selected position, then
	 * clears both lists. The stored positions must still index the current mBooks.
	 */
	private void restoreViews() {
		for(Integer index : mSelectedBookIndexSet) {
			String bookID = mBooks.get(index).getTextBookId();
			Message msg = new Message();
			msg.what = 10; //取消选中
			msg.arg1 = index;
			msg.obj = bookID;
			mHandler.sendMessage(msg);
			mBookItemSelectedChangedListener.cancelSelected(bookID);
		}
		mSelectedBookIndexSet.clear();
		mSelectedBookIdSet.clear();
	}
	/**
	 * In the background, reads the property list at params[0]. When its uuid is non-empty and
	 * BatchCertRsDAO confirms a certificate for it, writes the main XML stored for that uuid to
	 * params[1]/Main.xml.
	 */
	class DownTask extends AsyncTask<String, Integer, Void> {

		TextBook mSelectedBook;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... params) {
			byte[] initData = FileUtils.ReadFileByBytes( params[0] );
			try {
				// The file bytes are decoded as UTF-8 before plist parsing, and the written
				// content is encoded the same way.
				Map<String, Object> properties = Plist.fromXml(new String(initData, "utf-8"));
				String uuid = (String) properties.get("uuid");
				String dpubSource = (String) properties.get("dpubsource");
				if(!"".equals(uuid) && BatchCertRsDAO.getInstance().getBatchCertRS(uuid, mContext)){
					String content = mTextBookSQLiteDatabase.getMainXmlByUUID(uuid);
					FileUtils.WriteFileByByte( params[1] + "/Main.xml", content.getBytes("utf-8") );
				}

			} catch ( UnsupportedEncodingException e ) {
				e.printStackTrace();
			} catch ( XmlParseException e ) {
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
	 * Sets only the flag. Positions and adapter state are updated on the next setBooks.
	 */
	public void setIsEditing(boolean isEditing) {
		mIsEditBook = isEditing;

	}

	/**
	 * Takes effect only in edit mode with a non-null list. The caller's list is kept by reference,
	 * so later changes on either side are shared.
	 */
	public void setSelectedBookIsSet(ArrayList<String> selectedBookIdSet) {
		if (mIsEditBook) {

			if(selectedBookIdSet != null) {
				LogTag.i(TAG, "setIsEditing");
				mSelectedBookIdSet = selectedBookIdSet;
			}
		}
	}

	public void onSearchResult(String tag) {
	    if(mTextBookSQLiteDatabase  == null)
		mTextBookSQLiteDatabase = new TextBookSQLiteDatabase( mContext );
		// The search results replace the shown books, but mGroupName keeps the last group.
		setBooks(mTextBookSQLiteDatabase.getSearchCloudBooks(mUserID, tag));
		mHandler.updateViewGroup(this);
	}
	public void orderBook(String ordertype) {
		// Has no effect until the first setBooks call has created the adapter.
		if(mAdapter != null){
			mAdapter.setOrderBooks(ordertype);
			Log.i("text","执行了一次mAdapter.setOrderBooks(ordertype)1----------------");
		}
	}

	// 按钮被点击的状态改变的监听器
	private  IBookItemSelectedChangedListener mBookItemSelectedChangedListener;


	public void setOnBookItemSelectedChangedListener(IBookItemSelectedChangedListener listener) {
		mBookItemSelectedChangedListener = listener;
	}

	public interface IBookItemSelectedChangedListener {
		abstract void selected(String bookID);

		abstract void cancelSelected(String bookID);

	}

	private IRecentlyReadBooksChangedListener mRecentlyReadBooksChangedListener;


	public void addOnRecentlyReadBooksChangedListener(IRecentlyReadBooksChangedListener listener) {
		mRecentlyReadBooksChangedListener = listener;
	}

	public interface IRecentlyReadBooksChangedListener {
		/**
		 * Callers in this class pass null for the path list.
		 */
		public abstract void update(TextBook textBook, ArrayList<String> pathes);

	}
	private int mWidth ;
	/**
	 * Value 2 applies the landscape layout and 1 the portrait layout, each in a pad or phone form
	 * using mWidth. Any other value changes nothing.
	 */
	public void onDirectionChanged(int orientation) {
		if( orientation == 2 ) {
			//横屏
			if(DPSApplication.isPad)
				Utils.initLandScreenView( this, mContext, mWidth );
			else
				Utils.initLandScreenViewCellphone( this, mContext ,mWidth);
		}
		if( orientation == 1 ) {
			if(DPSApplication.isPad)
				Utils.initPortScreenView( this, mContext, mWidth );
			else
				Utils.initPortScreenViewCellphone( this, mContext ,mWidth);
		}
	}

	@SuppressWarnings("unused")
	@Override
	protected void dispatchDraw( Canvas canvas ) {
		int darkHeads = 0;// 阴影的上边的位置
		int count = getChildCount();
		if( count > 0 )
			darkHeads = getChildAt( 0 ).getTop();
		int left = background.getWidth() - 1;// 阴影的左边的位置
		// 书架边框位置
		int bgIg = background.getHeight() + 6;
		int yuu = background.getHeight() - 5;
		int rightLine = getWidth();
		int bottomLine = getHeight();
		super.dispatchDraw( canvas );
	}

}
