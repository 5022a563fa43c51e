/*
 * Shows the user's local books as a list-mode grid and opens a book when it is tapped. Books are
 * loaded from TextBookSQLiteDatabase, either by a predefined type group or by a user group, and
 * then filtered down to books that have local content. A tap does one of two things: in edit mode
 * it toggles the book's selection, and otherwise it routes the book by type to the matching
 * activity or viewer. For some books it first checks a date window. Selection is kept in two
 * parallel lists, one of list positions and one of book ids, and row changes go out as messages to
 * ListBookHandler. setBooks, reached through onResume, setBookGroup or onSearchResult, creates the
 * adapter and handler, so it must run before doCommand or any method that uses them.
 */
package com.galvovex.dps.base.shelf.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Toast;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.utils.FileUtils;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.MultiBooksActivity;
import com.galvovex.dps.base.shelf.MultiFilesActivity;
import com.galvovex.dps.base.shelf.adapter.BookAdapterListMode;
import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.ListBookHandler;
import com.galvovex.dps.base.shelf.tool.ListBookViewHolder;
import com.galvovex.dps.base.shelf.tool.impl.IBookShelfEditCallBack;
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
 * All three constructors run initialiseGridView and then initialise, so the context, preferences,
 * user id and database exist before any public method is called.
 */
public class BookShelfViewListMode extends GridView implements
		IBookShelfEditCallBack {

	private static final String TAG = "BookShelfView";
	/**
	 * Intent extra key that carries a book's local path, or its file URL, to LoadingActivity.
	 */
	public final static String FILEPATH = "FILEDATA";
	/**
	 * Preferences file "data", which supplies "user_id" and receives "bookID" each time a book is
	 * opened.
	 */
	private SharedPreferences mSp ;
	private Context mContext;
	private Bitmap background ;
	private ArrayList<TextBook> mBooks = null ;
	private BookAdapterListMode mAdapter ;
	private int mWidth ;
	/**
	 * Created lazily in setBooks; setBookGroup, updateGroupItemBooks and doCommand use it without
	 * a null check.
	 */
	private ListBookHandler mHandler ;
	/**
	 * The starting value "-100" makes onResume load the all-books group; setBookGroup overwrites
	 * it only after the books have been loaded.
	 */
	private String mGroupName = "-100" ;
	/**
	 * Decides whether a tap toggles selection (true) or opens the book (false).
	 */
	private boolean mIsEditBook = false ;
	private IBookItemSelectedChangedListener mBookItemSelectedChangedListener ;
	private String mUserID ;
	private String mGeneralkey;
	private TextBookSQLiteDatabase mTextBookSQLiteDatabase ;
	private IRecentlyReadBooksChangedListener mRecentlyReadBooksChangedListener ;
	private ArrayList<TextBook> mRecentlyBooks = new ArrayList<TextBook>() ;
	
	/**
	 * Positions in mBooks, kept parallel to mSelectedBookIdSet; the ids outlast reloads, and
	 * setBooks rebuilds these positions from them while editing.
	 */
	private ArrayList<Integer> mSelectedBookIndexSet = new ArrayList<Integer>() ;
	private ArrayList<String> mSelectedBookIdSet = new ArrayList<String>() ;

	public	BookShelfViewListMode(Context context,AttributeSet attrs) {
		super(context, attrs);
		initialiseGridView(context) ;
		initialise(context);
	}
	public	BookShelfViewListMode(Context context) {
		super(context);
		initialiseGridView(context) ;
		initialise(context);
	}
	public BookShelfViewListMode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialiseGridView(context) ;
		initialise(context);
	}
	
	/**
	 * Chooses the pad or phone shelf bitmap from DPSApplication.isPad and lets Utils configure the
	 * grid's layout, storing the width it returns.
	 */
	private void initialiseGridView(Context context){
		mContext = context ;
		
		if (DPSApplication.isPad) {
			background =  BitmapFactory.decodeResource(getResources(), R.drawable.background_shelf_bg) ;
		} else {
			background =  BitmapFactory.decodeResource(getResources(), R.drawable.background_shelf_bg_cellphone) ;
		}
		mWidth = Utils.initialiseGridViewListMode(mContext, this);
	}
	
	/**
	 * Reads the current user id, with "XX" as default, opens the database only if none exists yet,
	 * and takes the default general key from BookGroupViewPager.
	 */
	private void initialise(Context context) {
		mContext = context ;
		
		mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE) ;
		mUserID = mSp.getString("user_id", "XX") ;
		if(mTextBookSQLiteDatabase == null)
			mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext) ;
		mGeneralkey = BookGroupViewPager.GerneralKey;
	}
	

	
	/**
	 * Stores the new general key, then reloads the all-books group when no real group is chosen
	 * ("-100" or "0"), or else refreshes the current group.
	 */
	public void onResume(String generalkey) {
		LogTag.i(TAG, "onResume") ;
		
		mGeneralkey = generalkey ;
		
		if(mGroupName.equals("-100") || mGroupName.equals("0")) {
			setBookGroup("全部");
		} else {
			updateGroupItemBooks() ;
		}
	}
	
	/**
	 * Empties both selection lists and the book list, drops the adapter and click listener,
	 * removes every pending handler message and closes the database.
	 */
	public void destory() {
		LogTag.i(TAG, "destory") ;
		
		mSelectedBookIndexSet.clear() ;
		mSelectedBookIdSet.clear() ;
		
		if(mBooks != null) {
			mBooks.clear() ;
			mBooks = null ;
		}
		mItemClickListener = null ;
		
		if(mAdapter != null) {
			mAdapter = null ;
		}
		
		if(mHandler != null) {
			mHandler.removeCallbacksAndMessages(null) ;
			mHandler = null ;
		}
		
		
		if(mTextBookSQLiteDatabase != null)
			mTextBookSQLiteDatabase.close() ;
	}
	
	
	
	
	public ArrayList<String> getSelectedBookIdSet() {
		return mSelectedBookIdSet ;
	}
	
	/**
	 * need_update 1 marks a single book, and its flag is cleared at once. Value 2 marks a
	 * collection, whose flag is cleared only when no child has need_update 1 with finish 1. For
	 * example, one finished child still needing an update keeps the collection's flag at 2.
	 */
	public void checkBookUpdate(TextBook textBook) {
		if (textBook.getNeedUpdate() == 1) {//单本书更新
			mTextBookSQLiteDatabase.updateTextBookColumnItem("need_update", 0, textBook.getId());
		}  else if (textBook.getNeedUpdate() == 2) {//合辑,先判断有没有一键更新的父合辑的更新提示框
			
			
			ArrayList<TextBook> bookList = new ArrayList<TextBook>() ;
			bookList = mTextBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(mUserID, textBook.getId(), bookList);
			
			boolean updateShow = false;
			for (TextBook book: bookList) {
				if (book.getNeedUpdate() == 1 && book.getFinish() == 1) {
					updateShow = true;
					break;
				}
			}
			if (!updateShow) {
				mTextBookSQLiteDatabase.updateTextBookColumnItem("need_update", 0, textBook.getId());
			}
		}
		
		
	}
	
	/**
	 * 更新阅读进度量
	 */
	public void updateReadProgress(TextBook book) {
		
		// Writes this fixed progress value into read_progress and uploads it; both steps are
		// skipped when the database is null.
		String readProgress = "已读";
		if (mTextBookSQLiteDatabase != null) {
			mTextBookSQLiteDatabase.updateTextBookColumnItem("read_progress", readProgress, book.getTextBookId());
			
			SynEpubEducationRecordManager.uploadReadProcess(mContext, book.getTextBookId(),readProgress);

		}
		
	}
	
	/**
	 * Runs DownTask in the background, passing the source XML path as paths[0] and the book
	 * directory as paths[1].
	 */
	protected void checkAccredit(File sourceXML, String textbook){
		DownTask checkTask = new DownTask();
		String[] strs= {sourceXML.getAbsolutePath(), textbook};
		checkTask.execute(strs);
	}
	
   /**
    * Only books with downloadType 3 are checked; every other type is permitted. A toast explains
    * each refusal.
    */
   public boolean checkBookAccredit(TextBook book){
		
		boolean isPermitted = true;
		int downloadType = book.getDownloadType();
	
		if(downloadType == 3){
			
			String beginDateValue = book.getBeginDate();
	    	String endDateValue = book.getEndDate();
	    	String endDateExtendValue = book.getEndDateExtend();
	    	// Parsing with this pattern gives midnight at the start of the day, so the current
	    	// time is compared against day boundaries.
	    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");    
	    	Date beginDate;
	    	Date endDate;
	    	Date endDateExtend;
	    	
	    	int result0;
	    	int result1;
	    	int result2;
	    	Date currentDate = Calendar.getInstance().getTime();
	    	beginDate = null;
	    	endDate = null;
	    	endDateExtend = null;
	    	try {
				beginDate = format.parse(beginDateValue);
				endDate = format.parse(endDateValue);
				endDateExtend = format.parse(endDateExtendValue); 
			} catch (ParseException e1) {
				e1.printStackTrace();
			}  
	    	     
	    	// compareTo returns a negative value when now is before the date. If beginDate is
	    	// tomorrow, result0 < 0 and reading is refused. On the endDateExtend day itself, now
	    	// is already past midnight, so result2 >= 0 refuses the book for that whole day.
	    	result0 = currentDate.compareTo(beginDate);
	    	result1 = currentDate.compareTo(endDate);
	    	result2 = currentDate.compareTo(endDateExtend);
	    	
	    	if(result0 < 0){
	    		MyAlertMessage.showToast(mContext.getString(R.string.book_un_activated)+beginDateValue+"开始阅读本书", mContext);
	    		isPermitted = false;
	    	}else if(result2 >=0){
	    		MyAlertMessage.showToast(mContext.getString(R.string.book_out_of_date)+"阅读", mContext);
	    		isPermitted = false;
	    	}
		}else {
			isPermitted = true;
		}
		
		return isPermitted;
	}
	
	
	/**
	 * Has no effect until setBooks has created the adapter.
	 */
	public void orderBook(String ordertype) {
		if(mAdapter != null)
			mAdapter.setOrderBooks(ordertype) ;
	}
	

	
	/**
	 * books must not be null, because it is iterated below. In edit mode the selected positions
	 * are rebuilt from the ids. For example, selected ids {A} and a new list [B, A] give positions
	 * [1], so the selection follows the book rather than the slot.
	 */
	public void setBooks(ArrayList<TextBook> books) {		
		if(mBooks != null && mBooks.size() != 0) {
			mBooks.clear() ;
		}
			
		mBooks = books ;
		for (TextBook b: books) {
			Log.i("setBookGroup", "===>>>group: book: "+b.getFileName());
		}
		if(mIsEditBook) {
			mSelectedBookIndexSet.clear() ;
			for(int i = 0 ; i < mBooks.size(); i++) {
				TextBook book = mBooks.get(i) ;
				if(mSelectedBookIdSet.contains(book.getTextBookId())) {
					mSelectedBookIndexSet.add(i) ;
				}
			}
		}

		
		// The first call creates the handler and adapter and attaches the click listener; later
		// calls only pass the new list and the selection to the existing adapter.
		if(mHandler == null)
			mHandler = new ListBookHandler(this) ;
		if(mAdapter == null) {
			mAdapter = new BookAdapterListMode(mContext, mBooks, mHandler, mGeneralkey , true) ;
			mAdapter .setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet) ;
			this.setAdapter(mAdapter);
			this.setOnItemClickListener(mItemClickListener);
		} else {
			mAdapter .setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet) ;
			mAdapter.setBooks(mBooks) ;
		}
		int books_x = (mBooks != null)? mBooks.size() : 0 ;
	}
	

	
	/**
	 * setBooks must come first, because it may create mHandler, which is used on the next line.
	 */
	public void setBookGroup(String groupName) {
		Log.i("setBookGroup", "===>>>groupName: "+ groupName);
		
			setBooks(getBooksByGroupName(groupName));
			mHandler.updateViewGroup(this) ;
			mGroupName = groupName ;
	}
   /**
    * Names in Constant.ARRAY_GROUPS are matched case-insensitively to book-type queries: DPUB 0,
    * PDF 1, EPUB 2, audio 3, video 4, image 5, test 6, PPT 9. A listed name that matches none of
    * these leaves the list empty. Any other name is queried as a user group for mUserID.
    */
   private ArrayList<TextBook> getBooksByGroupName(String groupName){
	   ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
	   ArrayList<TextBook> textBookList1 = new ArrayList<TextBook>();
	   if(Constant.ARRAY_GROUPS.contains(groupName)) {
		   if("全部".equalsIgnoreCase(groupName)) {
			   mTextBookSQLiteDatabase.getAllTextBooksForLocal(textBookList) ;
		   } else if("DPUB".equalsIgnoreCase(groupName)) {
			   mTextBookSQLiteDatabase.getAllBookByBookType(textBookList, 0) ;
		   } else if("PDF".equalsIgnoreCase(groupName)) {
			   mTextBookSQLiteDatabase.getAllBookByBookType(textBookList, 1) ;
		   } else if("EPUB".equalsIgnoreCase(groupName)) {
			   mTextBookSQLiteDatabase.getAllBookByBookType(textBookList, 2) ;
		   } else if("音频".equalsIgnoreCase(groupName)) {
			   mTextBookSQLiteDatabase.getAllBookByBookType(textBookList, 3) ;	
		   } else if("视频".equalsIgnoreCase(groupName)) {
			   mTextBookSQLiteDatabase.getAllBookByBookType(textBookList, 4) ;	
		   } else if("图片".equalsIgnoreCase(groupName)) {
			   mTextBookSQLiteDatabase.getAllBookByBookType(textBookList, 5) ;	
		   } else if("试题".equalsIgnoreCase(groupName)) {
			   mTextBookSQLiteDatabase.getAllBookByBookType(textBookList, 6) ;	
		   }else if("PPT".equalsIgnoreCase(groupName)) {
			   mTextBookSQLiteDatabase.getAllBookByBookType(textBookList, 9) ;	
		   }
	   } else {
		   textBookList = mTextBookSQLiteDatabase.getBookByUserIdAndGroup(groupName, mUserID)  ;
	   }
	   // Keeps a book only if it has a local path, or is type 6, or is a collection (type 7 or 8)
	   // with at least one counted child, or is a PDF or EPUB whose meta is "external". The method
	   // always returns a new list, which is empty when the query returned null.
	   if(textBookList!= null) {
		    for (TextBook book : textBookList) {
				if (book != null) {
					String path = mTextBookSQLiteDatabase.getTextBookLocalPath(book.getTextBookId());
					if (null!= path) {
						textBookList1.add(book);
					} else {
						if(book.getBookType() == 6) {
							textBookList1.add(book);
						} else if (book.getBookType() == 8 || book.getBookType() == 7) {
							Log.i("", "add local book ########: "+ book.getBookName());
							if(getTotalFileCount(book.getTextBookId()) > 0){
								textBookList1.add(book);
							}
						} else if (book.getBookType() == 1 || book.getBookType() == 2) {
							if (null != book.getMeta()) {
								if (book.getMeta().equals("external")) {
									Log.i("", "add external book ########: "+ book.getBookName());
									textBookList1.add(book);
								}
							}
						}
					}
				}
			}
		    return textBookList1;
	   }
	   
	   return textBookList1;
   }
   
   /**
    * Counts a collection's children for the current user. A child of type 7 counts only if it has
    * children of its own. For example, children [file, type 7 with 2 children, empty type 7] give
    * 2.
    */
   private int getTotalFileCount(String textBookId) {
		
		ArrayList<TextBook>  total = new ArrayList<TextBook>();
		if(mTextBookSQLiteDatabase != null)
			mTextBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(mUserID,  textBookId , total);
		
		
		ArrayList<TextBook>  textbooks = new ArrayList<TextBook>();
		ArrayList<TextBook>  res = new ArrayList<TextBook>();
		
		//取合辑下:本课文下载完成或不是本课文的文件
		if (total.size() > 0) {
			for (TextBook textbook : total) {
				
				// The child list is reused for each child, so it is cleared first to keep one
				// child's results from mixing with the next.
				textbooks.clear();
				boolean addBook = true ;	
				if (textbook.getBookType() == 7) {
					if (mTextBookSQLiteDatabase != null) {//判断课文合辑的子书数量
						mTextBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(mUserID,textbook.getTextBookId(), textbooks);
						if (textbooks.size() > 0) {
							addBook = true ;
						} else {
							addBook = false ;
						}
					}
				}
				
				if (addBook) {
					res.add(textbook);
				}
				
			}
		}
		return res.size();
	}
	

	public String getGroupName() {
		return mGroupName ;
	}
	/**
	 * Reloads the group stored in mGroupName, using the same steps as setBookGroup.
	 */
	public void updateGroupItemBooks() {
		setBooks(getBooksByGroupName(mGroupName));
		mHandler.updateViewGroup(this) ;
	}


	/**
	 * For a downloaded book (downloadType != 0), Main.xml comes from AndroidUtils.getPassport and
	 * is stored in Constant.currentMainxml. A local package instead needs Main.xml inside
	 * localPath. Either failure shows a toast and opens nothing.
	 */
	private void gotoMainActivity(String localPath, TextBook book, String bookID){
					
		if(book.getDownloadType() != 0 ){
			Constant.readMainxmlFromLocalFile = false;
			Constant.currentMainxml = AndroidUtils.getPassport( mContext, book, mGeneralkey) ;
			
			if(TextUtils.isEmpty(Constant.currentMainxml)){
				MyAlertMessage.showToast(
						"mainxml错误!",
						mContext);
				return;
			}

		}else{
			Constant.readMainxmlFromLocalFile = true;
			File mainXML = new File(localPath+"/Main.xml"); 
			
			if(!mainXML.exists()){
				 MyAlertMessage.showToast(
						"MainXml不存在,无效数据包!",
						mContext);
				 return;
			}
	
		}
		
		
		// Loads the package at localPath; the content-type check below runs after this load.
		DPSApplication.excutionService.loadJournalData(
				new File(localPath));

			JournalService journalService = DPSApplication.engine
					.getJournalService();

			String pageCotentType = journalService.getPageCotentType();

			// Any non-null page content type rejects the package as not a valid textbook.
			if (null != pageCotentType) {

				MyAlertMessage.showToast("非有效电子教材", mContext);
				return;
			}

			Intent gotoProductListIntent = new Intent(getContext(),
					LoadingActivity.class);

			gotoProductListIntent.putExtra(FILEPATH, localPath);
			gotoProductListIntent.putExtra("bookID", bookID);
			// commit writes the id synchronously, so it is in preferences before the next activity
			// starts.
			SharedPreferences.Editor editor = mSp.edit();
			editor.putString("bookID", bookID);
			editor.commit();

			getContext().startActivity(gotoProductListIntent);
	}
	
	
	/**
	 * Opens a type 7 collection in MultiFilesActivity and records its id as the current book.
	 */
	private void gotoMultiFilesActivity(TextBook book) {
		// 课文合辑
		if (null != book) {
			String bookID = book.getTextBookId();

			Intent multiFilesIntent = new Intent(getContext(),
					MultiFilesActivity.class);

			multiFilesIntent.putExtra("bookId", bookID);
			multiFilesIntent.putExtra("bookShelf", false);

			SharedPreferences.Editor editor = mSp.edit();
			editor.putString("bookID", bookID);
			editor.commit();

			getContext().startActivity(multiFilesIntent);


		}
	}


	/**
	 * Opens a type 8 collection in MultiBooksActivity, but only when the book has a non-null id.
	 */
	private void gotoMultiBooksActivity(TextBook book) {
		if (null != book) {
			String bookID = book.getTextBookId();
			if (bookID != null) {

				Intent multiBooksIntent = new Intent(getContext(),
						MultiBooksActivity.class);

				multiBooksIntent.putExtra("bookId", bookID);
				multiBooksIntent.putExtra("bookShelf", false);

				SharedPreferences.Editor editor = mSp.edit();
				editor.putString("bookID", bookID);
				editor.commit();
				getContext().startActivity(multiBooksIntent);

			}
		}

	}
	
    /**
     * The row's ListBookViewHolder tag supplies the book id. Edit mode toggles selection, and
     * otherwise the book is fetched fresh from the database and routed by type.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
    			 @Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
    				if (view != null) {
						ListBookViewHolder holder = (ListBookViewHolder) view
								.getTag();
						
						LogTag.i(TAG, "点击的position=" + position);
						if (mIsEditBook) {
							if(mSelectedBookIndexSet.contains(position)) {
								// The position is looked up with indexOf because remove(int)
								// removes by index; calling remove(position) would remove the
								// wrong entry.
								int index = mSelectedBookIndexSet.indexOf(position) ;
								mSelectedBookIndexSet.remove(index) ;
								// Here remove takes the String id, so it removes by value.
								mSelectedBookIdSet.remove(holder.boodID) ;
								view.findViewById(R.id.selecting_book)
										.setVisibility(View.INVISIBLE);
								if (null!= mBookItemSelectedChangedListener) {
									mBookItemSelectedChangedListener.cancelSelected(holder.boodID) ;
								}
							} else {
								mSelectedBookIndexSet.add(position) ;
								mSelectedBookIdSet.add(holder.boodID) ;
								view.findViewById(R.id.selecting_book)
										.setVisibility(View.VISIBLE);
								if (null!= mBookItemSelectedChangedListener) {
									mBookItemSelectedChangedListener.selected(holder.boodID) ;
								}
							}
						} else {
							TextBook textBook = mTextBookSQLiteDatabase.getTextBookById(holder.boodID) ;
							
							 if(textBook != null){
								 
								 // Collections (types 7 and 8) skip the date check and open their
								 // listing activities directly.
								 if (textBook.getBookType() == 7) {
										gotoMultiFilesActivity(textBook);
									} else if (textBook.getBookType() == 8) {
										gotoMultiBooksActivity(textBook);
									} else {
										boolean isPeimited = checkBookAccredit(textBook);
										if (isPeimited) {
											// If the book is not both accredited and decompressed,
											// the tap does nothing.
											if ((textBook.getHasAccredit() == 1)
													&& (textBook.getHasDeCompressed() == 1)) {
												String textbook = mTextBookSQLiteDatabase
														.getTextBookLocalPath(holder.boodID);
												int bookType = textBook.getBookType();
												
												// Opens the book if it is a test (type 6), an
												// external PDF or EPUB, or has an existing local
												// file. Anything else gets the "book does not exist"
												// toast.
												if(bookType == 6 || ((bookType == 1 || bookType == 2)
														&& null != textBook
																.getMeta()
														&& textBook
																.getMeta()
																.equals(
																		"external"))
														|| (null != textbook && new File(
																textbook).exists())) {
												
													// External PDF and EPUB books are opened from their
													// file URL instead of a local path.
													if (bookType == 1
															|| bookType == 2) {
														if (textBook
																.getMeta() != null) {
															if (textBook
																	.getMeta().equals("external")) {
																textbook = textBook
																		.getFileUrl();
															}
														}
													}
										            Log.i("book", "eeee====>>>>>>>textbook: "+textbook);
										            Log.i("book", "eeee====>>>>>>>bookType: "+bookType);
										          
												
													// Dispatches by type: 0 goes to gotoMainActivity, -1
													// is rejected, 1 and 2 open with a passport, 9 opens
													// in an external PowerPoint viewer, and all other
													// types go to LoadingActivity with the general key.
													if (bookType == 0) {
												        Log.i("dpub", "dpub====>>>>>>>textbook: "+textbook);
														gotoMainActivity(textbook, textBook, textBook.getId());
													} else if (bookType == -1) {
														MyAlertMessage
																.showToast(
																		"非有效电子教材",
																		mContext);
													} else if (bookType == 1
															|| bookType == 2) {
														// The passport from AndroidUtils is sent as an
														// extra. The book is also appended to
														// mRecentlyBooks, and
														// mRecentlyReadBooksChangedListener must be
														// registered first because it is called without a
														// null check.
														final String passport = AndroidUtils
																.getPassport(
																		mContext,
																		textBook,
																		mGeneralkey);
														mRecentlyBooks
																.add(textBook);
														mRecentlyReadBooksChangedListener
																.update(
																		textBook,
																		null);
														Intent gotoProductListIntent = new Intent(
																getContext(),
																LoadingActivity.class);

														gotoProductListIntent
																.putExtra(
																		FILEPATH,
																		textbook);
														gotoProductListIntent
																.putExtra(
																		"bookID",
																		textBook
																				.getId());
														gotoProductListIntent
																.putExtra(
																		"passport",
																		passport);
														SharedPreferences.Editor editor = mSp
																.edit();
														editor.putString(
																"bookID",
																textBook.getId());
														editor.commit();
														getContext()
																.startActivity(
																		gotoProductListIntent);
													} else if (bookType == 9) {
														Log.i(TAG, "ppt: " + textbook); 
														
														// Marks the PPT as read before handing it to the
														// outside app.
														updateReadProgress(textBook);
	                                                		
														
														if( Build.VERSION.SDK_INT <24){
														    Intent intent = new Intent("android.intent.action.VIEW");  
														    intent.addCategory("android.intent.category.DEFAULT");  
														    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
														    Uri uri = Uri.fromFile(new File(textbook));  
														    intent.setDataAndType(uri, "application/vnd.ms-powerpoint");  
														    getContext().startActivity(intent); 
														}else{
															Intent intent = new Intent(Intent.ACTION_VIEW);
															// The authority string must match a FileProvider
															// declared in the app's manifest.
															Uri pptURI = FileProvider.getUriForFile(getContext().getApplicationContext(), "com.galvovex.dps.founderreader", new File(textbook));
															intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
															intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															intent.setDataAndType(pptURI,"application/vnd.ms-powerpoint");
															getContext().startActivity(intent);
														}
													} else {
														// Other types also notify the recent-books listener,
														// but they pass the general key instead of a
														// passport.
														mRecentlyReadBooksChangedListener
																.update(
																		textBook,
																		null);
														Intent gotoProductListIntent = new Intent(
																getContext(),
																LoadingActivity.class);
														gotoProductListIntent
																.putExtra(
																		FILEPATH,
																		textbook);
														gotoProductListIntent
																.putExtra(
																		"bookID",
																		textBook
																				.getId());
														gotoProductListIntent
																.putExtra(
																		"generalkey",
																		mGeneralkey);
			
														SharedPreferences.Editor editor = mSp
																.edit();
														editor.putString(
																"bookID",
																textBook.getId());
														editor.commit();
														
														getContext()
																.startActivity(
																		gotoProductListIntent);
			
													}
												} else {
													MyAlertMessage
															.showToast(
																	"此书不存在!",
																	mContext);
											}
											}
										}
									}
							 }
						}
				}
			}
		};
		
		private   AdapterView.OnItemLongClickListener mItemLongClickListener =
			new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
											   View view, int position, long id) {

					return true ;
				}
			};

	/**
	 * EDIT_BOOKS, COMPLETE_EDIT_BOOKS, DELETE_BOOKS and ALL_SELECTED use mAdapter, mHandler or
	 * mBooks, so setBooks must have run before they arrive. COMPLETE_EDIT_BOOKS only clears the
	 * flag and does not tell the adapter.
	 */
	@Override
	public void doCommand(EBookCommand command) {
		switch (command) {
		case EDIT_BOOKS:
			mIsEditBook = true ;
			mAdapter.cancleEdit(mIsEditBook);
			break;
		case COMPLETE_EDIT_BOOKS:
			mIsEditBook = false ;
			break;	
		case DELETE_BOOKS:
			mIsEditBook = false ;
			mAdapter.cancleEdit(mIsEditBook);
			mSelectedBookIdSet.clear() ;
			mSelectedBookIndexSet.clear() ;
			break;
		case ALL_SELECTED:
			//全部选中
			int bookSize = mBooks.size() ;
			for(int i = 0; i < bookSize; i++) {
				TextBook book = mBooks.get(i) ;
				String bookID = book.getTextBookId();
				if(!mSelectedBookIdSet.contains(bookID)) {
					mSelectedBookIdSet.add(bookID) ;
					mSelectedBookIndexSet.add(i) ;
					Message msg = new Message() ;
					// 9: show the item as selected
					msg.what = 9 ;
					msg.arg1 = i ;
					msg.obj = bookID ;
					mHandler.sendMessage(msg);
					if (null != mBookItemSelectedChangedListener && !TextUtils.isEmpty(bookID)) {
						mBookItemSelectedChangedListener.selected(bookID) ;
					}
				}
				
			}
			break;
		case CANCEL_ALL_SELECTED:
			// Falls through into default, which only breaks.
			restoreViews() ;
		default:
			break;
		}
	}

	/**
	 * Posts a deselect message for each selected position and notifies the listener. The positions
	 * must be valid in mBooks, which setBooks keeps true by rebuilding them; both lists are
	 * cleared afterwards.
	 */
	private void restoreViews() {
		String bookID ;	
		for(Integer index : mSelectedBookIndexSet) {
			bookID = mBooks.get(index).getTextBookId() ;
			Message msg = new Message() ;
			// 10: hide the item's selected state
			msg.what = 10 ;
			msg.arg1 = index ;
			msg.obj = bookID ;
			mHandler.sendMessage(msg);
			if (null != mBookItemSelectedChangedListener && !TextUtils.isEmpty(bookID)) {
				mBookItemSelectedChangedListener.cancelSelected(bookID) ;
			}
		}
		mSelectedBookIndexSet.clear() ;
		mSelectedBookIdSet.clear() ;
	}

	/**
	 * Sets only the flag; the adapter learns of it at the next setBooks.
	 */
	public void setIsEditing(boolean isEditing) {
		mIsEditBook = isEditing ;
	}
	
	/**
	 * Ignored unless editing. The caller's list itself becomes the id set, and the positions are
	 * not rebuilt until the next setBooks.
	 */
	public void setSelectedBookIsSet(ArrayList<String> idSet) {
		if(mIsEditBook && idSet != null) {
			LogTag.i(TAG, "setIsEditing") ;
			mSelectedBookIdSet = idSet ;
		}
	}
	
	/**
	 * Reopens the database if it is missing. It still calls setBooks when there are no results,
	 * after a toast saying no data was found.
	 */
	public  void onSearchResult(String tag){
	
		if(mTextBookSQLiteDatabase == null)
			mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		
		ArrayList<TextBook> searchResults =  mTextBookSQLiteDatabase.getSearchLocalBooks(mUserID, tag);
	
		if(searchResults == null || searchResults.size() == 0) {
			Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show() ;
		}
		
		setBooks(searchResults);
		mHandler.updateViewGroup(this) ;
	}
	
	
	public void setOnBookItemSelectedChangedListener(IBookItemSelectedChangedListener listener) {
		mBookItemSelectedChangedListener = listener ;
	}
	
	
	public void addOnRecentlyReadBooksChangedListener(IRecentlyReadBooksChangedListener listener) {
		mRecentlyReadBooksChangedListener = listener ;
	}
	
	/**
	 * The direction argument is unused; the list-mode layout is simply applied again.
	 */
	public void onDirectionChanged(int i) {
		Utils.initScreenViewListMode(this, mContext) ;
	}
	
	/**
	 * Simulates a tap for every book with this id. The child is found relative to the first
	 * visible row: with row 5 first visible, book 7 maps to child 2. For rows off screen
	 * getChildAt gives null, and the listener ignores a null view.
	 */
	public void performBookClick(String bookid) {
		for (int i = 0; i < mBooks.size(); i++ ) {
			if (mBooks.get(i).getTextBookId().equals(bookid)) {
				mItemClickListener.onItemClick(this, 
						getChildAt(i - getFirstVisiblePosition()), i, 0);
			}
		}
	}

	
	/**
	 * Fired on tap toggles, select-all and cancel-all, each time with the affected book id.
	 */
	public static interface IBookItemSelectedChangedListener {
		/**
		 * 选中一个书
		 */
		void selected(String bookID) ;
		
		/**
		 * 取消选中一个书
		 */
		void cancelSelected(String bookID) ;
	}

	/**
	 * The shown callers always pass null for ids.
	 */
	public static interface IRecentlyReadBooksChangedListener {
		void update(TextBook textBook,ArrayList<String> ids) ;
	} 
	
	
	/**
	 * Reads the plist at paths[0] and takes its "uuid". When a batch certificate exists for that
	 * uuid, it writes the Main.xml stored in the database into paths[1]/Main.xml.
	 */
	class DownTask extends AsyncTask<String, Integer , Void> {

		TextBook mSelectedBook ;
		@Override
		protected Void doInBackground(String... paths) {
			Map<String ,Object> map ;
			String dpubsource;
			byte[] initData = FileUtils.ReadFileByBytes(paths[0]) ;
	    
			try {
				
				// The file's bytes are decoded as UTF-8 before plist parsing, and the content is
				// re-encoded as UTF-8 when written.
				map =Plist.fromXml(new String(initData,"utf-8"));
				String uuid = (String)map.get("uuid");
				dpubsource=(String)map.get("dpubsource");
				
				// An empty uuid skips the certificate lookup and writes nothing.
				if(!TextUtils.isEmpty(uuid) && BatchCertRsDAO.getInstance().getBatchCertRS(uuid, mContext)){
					String content = mTextBookSQLiteDatabase.getMainXmlByUUID(uuid) ;
					FileUtils.WriteFileByByte(paths[1]+"/Main.xml", content.getBytes("utf-8")) ;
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
		protected void onPreExecute() {
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}	  
	
}
