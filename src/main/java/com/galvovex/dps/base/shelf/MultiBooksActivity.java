/*
 * Shows the second-level shelf for one multi-file or multi-article book group, whose id arrives as
 * the "bookId" intent extra and is kept in mTextBookId. onCreate opens the textbook database and
 * builds the views. initViews creates a local pager and a cloud pager for the group and starts a
 * cloud refresh, whose onRefresh callback rewrites the title and item count. The edit button
 * switches between the cloud pager (browsing) and the local pager (selecting). Selections flow
 * through selectedBooksChangedCallback into mBookIDs, and confirming deletion runs DeleteBookTask,
 * which removes files and rows by book type and then refreshes both pagers. exit, reached by the
 * back key or the return buttons, settles the group's update flag, closes the databases, nulls the
 * pagers and finishes.
 */
package com.galvovex.dps.base.shelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.impl.IOnBooksSelectedChangedListener;
import com.galvovex.dps.base.shelf.view.BookGroupMultiFilesViewPager;
import com.galvovex.dps.base.shelf.viewcloud.CloudGroupMultiFilesViewPager;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.DownLoadBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.shelf.impl.IRefreshOnClickCallBack;
import com.galvovex.dps.main.shelf.util.RefreshTask;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.decompress.DeCompressManager;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.galvovex.dps.view.menu.bookmark.EpubBookMarkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import org.oblefen.db.BookSettingsSQLiteDatabase;
import org.oblefen.db.NoteRecordSQLiteDatabase;

/***多文件/多文章书籍的第二层书架界面*/
public class MultiBooksActivity extends Activity implements IRefreshOnClickCallBack{

	/**
	 * Local pager: it receives every edit, select and delete command, and setButtonVisiable shows
	 * it only while editing.
	 */
	private BookGroupMultiFilesViewPager mBookGroupViewPager;
	/**
	 * Cloud pager, shown while not editing; it is refreshed after deletions, on resume and in
	 * onRefresh.
	 */
	private CloudGroupMultiFilesViewPager mCloudGroupViewPager;
	/**
	 * True while the edit mode set by setButtonVisiable(false) is active; the edit button's click
	 * reads it to decide whether to enter or leave that mode.
	 */
	private boolean mIsEditing = false;
	private TextView mBtnEditTextBooks;
	private ImageView mBtnDeleteTextBooks;
	private ImageView mBtnSelectALLTextBooks;
	private ImageView mBtnCompleteTextBooks;
	private Context mContext;
	private TextBookSQLiteDatabase textBookSQLiteDatabase;
	/**
	 * Opened lazily by deleteBook for type 2 books, closed at the end of
	 * DeleteBookTask.doInBackground and again, then set to null, in exit.
	 */
	private BookSettingsSQLiteDatabase mEpubBookSettingSQL = null;
	private NoteRecordSQLiteDatabase mEpubBookNotesSQL = null;
	/**
	 * Ids chosen for deletion. selectedBooksChangedCallback assigns the listener's list reference
	 * rather than a copy, so clearing this field also clears that list.
	 */
	private ArrayList<String> mBookIDs = null;
	private boolean mHasBook = false;
	private SharedPreferences mSp;
	private TextView mTvDeleteComfirm;
	/**
	 * Group names whose "select all" is on; because getmGroupName returns one fixed name, this
	 * holds at most that one entry.
	 */
	private ArrayList<String> mAllSelectedGroups = new ArrayList<String>();
	private RelativeLayout mRlLeftLayout;
	private RelativeLayout mRlRightLayout;
	/**
	 * Id of the parent group whose members this screen lists; deleteBook and comparatorByBookOrder
	 * also match it against each child's comma-separated belong string.
	 */
	private String mTextBookId;//多文件和多文章的id
	private boolean isCloudShelf = true;
	/**
	 * Set true here and not reassigned in this file, so setButtonVisiable's isNewRequest branch
	 * decides the final layout.
	 */
	private boolean isNewRequest = true;
	private boolean isFromCloud = false;
	private RelativeLayout layoutReturn;

	private TextView book_info;
	private ImageView book_shelf_return;
	private ImageView book_shelf_refresh;
	private ImageView book_shelf_catalog;
	private TextView book_count;

	/**按order升序排列*/
	private Comparator<TextBook> comparatorByOrder = new Comparator<TextBook>() {
		@Override
		public int compare(TextBook t1, TextBook t2) {
			// Ascending by getOrder, with equal orders returning 0; for orders 3 and 5 the result
			// is -1.
			return t1.getOrder() > t2.getOrder() ? 1 : t1.getOrder() == t2.getOrder() ? 0 : -1;
		}
	};

	/**按书籍在当前分组(mTextBookId)中的顺序排列*/
	private Comparator<TextBook> comparatorByBookOrder = new Comparator<TextBook>() {
		@Override
		public int compare(TextBook t1, TextBook t2) {
			// Orders two books by their position inside the current group; any null belong or
			// bookOrder string makes the pair compare equal.
			String belong1 = t1.getBelong();
			String belong2 = t2.getBelong();
			String bookOrder1 = t1.getBookOrder();
			String bookOrder2 = t2.getBookOrder();
			int pos1 = 0;
			int pos2 = 0;
			if (belong1 != null && belong2 != null && bookOrder1 != null && bookOrder2 != null) {
				String[] belongs1 = belong1.split(",");
				String[] belongs2 = belong2.split(",");
				int i;
				// The search stops before the last belong entry, and an id not found leaves the
				// position at 0. For belong "a,b,c" with mTextBookId "b", the position is 1.
				for (i = 0; i < belongs1.length - 1; i++) {
					if (belongs1[i].equals(mTextBookId)) {
						pos1 = i;
						break;
					}
				}
				for (i = 0; i < belongs2.length - 1; i++) {
					if (belongs2[i].equals(mTextBookId)) {
						pos2 = i;
						break;
					}
				}
				// The order used sits one slot after the group's position. For bookOrder "x,5,7,9"
				// and position 1, orders[2] = 7 is used, since 4 - 1 > 1 + 1 holds. Shorter order
				// lists give 0, and a non-numeric entry makes Integer.parseInt throw
				// NumberFormatException.
				String[] orders1 = bookOrder1.split(",");
				String[] orders2 = bookOrder2.split(",");
				if (orders1.length - 1 > pos1 + 1 && orders2.length - 1 > pos2 + 1) {
					int order1 = Integer.parseInt(orders1[pos1 + 1]);
					int order2 = Integer.parseInt(orders2[pos2 + 1]);
					return order1 > order2 ? 1 : order1 == order2 ? 0 : -1;
				}
			}
			return 0;
		}
	};

	/**
	 * Picks the pad or phone layout before any findViewById call, then reads the group id and
	 * opens the database. initViews comes last because the pagers, the title and the count all
	 * need mTextBookId and textBookSQLiteDatabase.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
    	
		if (DPSApplication.isPad)
			setContentView(R.layout.shelf_multifiles);// 设置所要显示的界面
		else
			setContentView(R.layout.shelf_phone_multifiles);

		StatusBarUtil.setAllTransparent(this);
		
		Intent i = getIntent();
		// A missing "bookId" extra leaves mTextBookId null, and that null is then passed to both
		// pagers and to the name lookup.
		if(i != null){
			mTextBookId = i.getStringExtra("bookId");
			isCloudShelf=true;
		}
		
		// The "data" preferences supply user_id. Its defaults differ across this file: "XX" in
		// getFileCount and checkBookUpdate, "xxx" elsewhere.
		mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		if (textBookSQLiteDatabase == null) {
			textBookSQLiteDatabase = new TextBookSQLiteDatabase(this);
		}
		
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initViews();
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**初始化视图*/
	private void initViews() {
		layoutReturn = (RelativeLayout)findViewById(R.id.layout_return_textbook);

		// The progress bar id comes from a different R class than the rest of the layout;
		// onRefresh hides it and the refresh button shows it again.
		mProgressBar = (ProgressBar)findViewById(com.syteria.readerx.R.id.progress_bar);
		mTvDeleteComfirm = (TextView) findViewById(R.id.file_delete);
		mTvDeleteComfirm.setOnClickListener(mViewClickListener);
		mTvDeleteComfirm.setVisibility(View.GONE);
		mRlRightLayout = (RelativeLayout)findViewById(R.id.layout_right);
		// The cast assumes the right panel's parent is a FrameLayout. Its left margin is set to 0
		// while the left panel is set to GONE just below.
		FrameLayout.LayoutParams laParams=(android.widget.FrameLayout.LayoutParams) mRlRightLayout.getLayoutParams();
		laParams.leftMargin = 0;
		mRlRightLayout.setLayoutParams(laParams);

		mRlLeftLayout = (RelativeLayout)findViewById(R.id.layout_left);
		mRlLeftLayout.setVisibility(View.GONE);
		//********本地书架***********/
		mBookGroupViewPager = new BookGroupMultiFilesViewPager(this,mTextBookId,true);
		mBookGroupViewPager.bindView(findViewById(R.id.viewpager_shelf));
		// Selection changes from the local pager go to selectedBooksChangedCallback, which enables
		// the delete controls and stores the chosen ids.
		mBookGroupViewPager.setOnBooksSelectedChangedListener(new IOnBooksSelectedChangedListener(){//选书监听器
			@Override
			public void selectedBooksChanged(ArrayList<String> bookIDs) {
				selectedBooksChangedCallback(bookIDs);
			}
		});
		//********云端书架***********/
		mCloudGroupViewPager = new CloudGroupMultiFilesViewPager(this,mTextBookId,true,DPSApplication.downloadingBooks);
		mCloudGroupViewPager.bindView(findViewById(R.id.viewpager_shelf_cloud));
		
		
		relativelayout_viewpager_shelf = (RelativeLayout) findViewById(R.id.relativelayout_viewpager_shelf);
		layout_shelf_cloud = (RelativeLayout) findViewById(R.id.layout_shelf_cloud);
		
		book_shelf_return = (ImageView) findViewById(R.id.btn_return_textbook);
		book_shelf_refresh = (ImageView) findViewById(R.id.book_shelf_refresh);
		book_shelf_catalog = (ImageView) findViewById(R.id.book_shelf_catalog);
		book_info = (TextView) findViewById(R.id.info);
		book_count = (TextView) findViewById(R.id.file_count);
		// The title and the "共N个商品" count come from the database at build time; onRefresh
		// recomputes both after each cloud refresh.
		book_info.setText(textBookSQLiteDatabase.getTextBookName(mTextBookId));
		book_count.setText("共"+getFileCount()+"个商品");
		
		layoutReturn.setOnClickListener(mViewClickListener);
		book_shelf_return.setOnClickListener(mViewClickListener);
		book_shelf_refresh.setOnClickListener(mViewClickListener);
		book_shelf_catalog.setOnClickListener(mViewClickListener);
		
		
		mBtnEditTextBooks = (TextView) findViewById(R.id.btn_edit_textbook);
		mBtnDeleteTextBooks = (ImageView) findViewById(R.id.btn_delete_textbook);
		mBtnSelectALLTextBooks = (ImageView) findViewById(R.id.btn_selectall_textbook);
		mBtnCompleteTextBooks = (ImageView) findViewById(R.id.btn_complete_textbook);

		
		mBtnEditTextBooks.setOnClickListener(mViewClickListener);
		mBtnDeleteTextBooks.setOnClickListener(mViewClickListener);
		mBtnSelectALLTextBooks.setOnClickListener(mViewClickListener);
		mBtnCompleteTextBooks.setOnClickListener(mViewClickListener);

		mBtnDeleteTextBooks.setVisibility(View.INVISIBLE);
		mBtnSelectALLTextBooks.setVisibility(View.INVISIBLE);
		mBtnCompleteTextBooks.setVisibility(View.INVISIBLE);

		// isCloudShelf is true here, as onCreate sets it, so the cloud pager is shown and the
		// local one hidden until edit mode swaps them.
		if (isCloudShelf) {// 云端书架

			relativelayout_viewpager_shelf.setVisibility(View.INVISIBLE);
			layout_shelf_cloud.setVisibility(View.VISIBLE);
			
			book_shelf_refresh.setVisibility(View.INVISIBLE);
			book_shelf_catalog.setVisibility(View.INVISIBLE);
			mBtnEditTextBooks.setVisibility(View.VISIBLE);

			if (isNewRequest) {
				mTvDeleteComfirm = (TextView) findViewById(R.id.file_delete);
				mTvDeleteComfirm.setVisibility(View.GONE);
				mTvDeleteComfirm.setOnClickListener(mViewClickListener);
			}

		} else {// 本地书架
			relativelayout_viewpager_shelf.setVisibility(View.VISIBLE);
			layout_shelf_cloud.setVisibility(View.INVISIBLE);
			
			book_shelf_refresh.setVisibility(View.INVISIBLE);
			book_shelf_catalog.setVisibility(View.INVISIBLE);
			mBtnEditTextBooks.setVisibility(View.VISIBLE);

		}

		// Starts a cloud refresh once the views exist, because its callback writes to book_info,
		// book_count and mProgressBar.
		if (isCloudShelf) {
			refresh(false);//刷新
		}  
	}

	/**获取文件总数*/
	public int getFileCount() {
		// Queries the cloud or local member list of the group, then counts only members with a
		// local file path, paper books (type 6), or multi-file books (type 7). On the cloud shelf
		// every type 7 counts; on the local shelf a type 7 counts only if it has local children.
		// Any other type without a local path is left out, so members of types 6, 7 and 2 (the
		// last without a path) give a count of 2.
		ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
		ArrayList<TextBook> textBookList1 = new ArrayList<TextBook>();
		String userId = mSp.getString("user_id", "XX");
		if (textBookSQLiteDatabase == null) {
			textBookSQLiteDatabase = new TextBookSQLiteDatabase(this);
		}
		if (isCloudShelf) {

			textBookSQLiteDatabase.getAllTextBooksForCloudMultiFiles(userId, mTextBookId,textBookList);
		} else {

			textBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(userId, mTextBookId,textBookList);
		}
		int size = 0;
		if (textBookList != null && textBookList.size() > 0) {
			
			for (TextBook textBook : textBookList) {
				if (textBook != null) {

					String localPath = textBookSQLiteDatabase.getTextBookLocalPath(textBook.getTextBookId());
					
					if (localPath != null) {
						
						textBookList1.add(textBook);
						
					} else if (textBook.getBookType() == 6) {
						
						textBookList1.add(textBook);
						
					} else if (textBook.getBookType() == 7) {// 本地书架只显示含有文件的多文件书籍，云端书架全部显示
						if (isCloudShelf) {
							textBookList1.add(textBook);
						} else {
							int count = getTotalFileCount(textBook.getTextBookId(),userId);
								
							if(count>0){
								
								textBookList1.add(textBook);
							}
						}
					}
				}
			}
			// The size is read before both working lists are cleared; an empty query result
			// returns 0.
			size = textBookList1.size();
			textBookList.clear();
			textBookList1.clear();
		}
		return size;
	}

	/**获得书籍在本地包含的文件数量*/
	private int getTotalFileCount(String bookId,String userId) {
		// Returns the number of local member rows of bookId for this user, with no filtering. It
		// returns 0 when the database is null.
		ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
		if(textBookSQLiteDatabase!=null){
			textBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(userId, bookId,textBookList);
		}
		return textBookList.size();
	}
	
	/**获得当前的分组名称*/
	public String getmGroupName(){
		// Always the fixed "全部" name, so the pagers and the select-all toggle track a single
		// group.
		return "全部";
	}
	
	/**删除确认对话框*/
	private void showDeleteBookConfirmDialog() {
		// With no selected ids, the dialog only shows a "select first" hint with an OK button.
		// Otherwise OK starts a DeleteBookTask over mBookIDs, and cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		String positive_text,negative_text,message_text;
		if(mBookIDs != null && mBookIDs.size() > 0){
		
			message_text = mContext.getString(R.string.confirm_delete);
			positive_text = mContext.getString(com.syteria.readerx.R.string.ok);
			negative_text = mContext.getString(com.syteria.readerx.R.string.cancel);
			builder.setMessage(message_text);
			
			builder.setPositiveButton(positive_text,
				
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							DeleteBookTask task = new DeleteBookTask();
							task.execute();
						}
					});

			builder.setNegativeButton(negative_text,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

						}
					});
		}else{
			
			message_text = mContext.getString(R.string.confirm_select_tips);
			positive_text = mContext.getString(com.syteria.readerx.R.string.ok);
			builder.setMessage(message_text);
			
			builder.setPositiveButton(positive_text,
				
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
		}

		AlertDialog dialog = builder.create();
		dialog.show();
		return;
	}


	/**获得多文章当中本地存在的文章及含有文件的多文件数量*/
	private int getTotalFileCount(String bookId) {
		// Counts bookId's local members, leaving out type 7 members that have no local children of
		// their own. The check goes one level deep: members of any other type are always counted.
		ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
		ArrayList<TextBook> textBookListTmp = new ArrayList<TextBook>();
		ArrayList<TextBook> textBookRetList = new ArrayList<TextBook>();
		
		if(textBookSQLiteDatabase!=null){
			textBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(mSp.getString("user_id", "xxx"), bookId,textBookList);
		}
		boolean addToList = true;
		if (textBookList.size() > 0) {
			for (TextBook textBook : textBookList) {
				// The temp list is cleared for each member so that the child lookup of one type 7
				// member cannot affect the next.
				textBookListTmp.clear();
				addToList = true;
				if (textBook.getBookType() == 7) {		// 多文件，只统计含有文件的
					if(textBookSQLiteDatabase != null){
						textBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(mSp.getString("user_id", "xxx"), textBook.getTextBookId(),textBookListTmp);
						if(textBookListTmp.size() > 0){
							addToList= true;
						}else{
							addToList = false;
						}
						
					}
				}

				if(addToList){
					textBookRetList.add(textBook);
				}
			}
		}
		return textBookRetList.size();
	}
	
	/**刷新按钮的状态*/
	private void setButtonVisiable(boolean bComplete) {
		// bComplete true means leaving edit mode and false means entering it, so mIsEditing is
		// always the inverse.
		mIsEditing = !bComplete;

		int nShowBtn = View.VISIBLE;
		int nHideBtn = View.INVISIBLE;

		if (bComplete) {
			nShowBtn = View.VISIBLE;
			nHideBtn = View.INVISIBLE;

		} else {

			nShowBtn = View.INVISIBLE;
			nHideBtn = View.VISIBLE;
			setViewEnable(mBtnDeleteTextBooks, false);

		}

		setViewVisibility(mBtnEditTextBooks, nShowBtn);
		setViewVisibility(mBtnDeleteTextBooks, nHideBtn);
		setViewVisibility(mBtnSelectALLTextBooks, nHideBtn);
		setViewVisibility(mBtnCompleteTextBooks, nHideBtn);
		
		
		if(!isNewRequest){
			
			setViewVisibility(mBtnEditTextBooks, nShowBtn);
			setViewVisibility(mBtnDeleteTextBooks, nHideBtn);
			setViewVisibility(mBtnSelectALLTextBooks, nHideBtn);
			setViewVisibility(mBtnCompleteTextBooks, nHideBtn);
		}
		

		// With isNewRequest true, this block sets the final state. Editing shows the edit button
		// as "完成", shows the delete-confirm text, hides the count and swaps to the local pager,
		// where selection happens. Leaving edit mode reverses this and relabels the button "删除".
		if(isNewRequest){
			
			if(!bComplete){
				
				mBtnEditTextBooks.setVisibility(View.VISIBLE);
				mBtnEditTextBooks.setText("完成");
				mTvDeleteComfirm.setVisibility(View.VISIBLE);
				setViewEnable(mTvDeleteComfirm, false);
				
				book_count.setVisibility(View.GONE);
				setViewVisibility(mBtnDeleteTextBooks, View.INVISIBLE);
				setViewVisibility(mBtnCompleteTextBooks, View.INVISIBLE);
				setViewVisibility(mBtnSelectALLTextBooks, View.INVISIBLE);
				
				relativelayout_viewpager_shelf.setVisibility(View.VISIBLE);
				layout_shelf_cloud.setVisibility(View.INVISIBLE);
			}else {
				
				mBtnEditTextBooks.setVisibility(View.VISIBLE);
				mBtnEditTextBooks.setText("删除");
				mTvDeleteComfirm.setVisibility(View.GONE);
				book_count.setVisibility(View.VISIBLE);

				relativelayout_viewpager_shelf.setVisibility(View.INVISIBLE);
				layout_shelf_cloud.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setViewVisibility(View view, int vi) {
		if (view != null) {
			view.setVisibility(vi);
		}
	}

	/**选中书籍发生改变之后触发的事件*/
	public void selectedBooksChangedCallback(ArrayList<String> bookIDs) {
		
		// A null or empty list only resets the confirm label to plain "确认删除" and returns, leaving
		// mBookIDs as it was.
		if (bookIDs == null || bookIDs.size() == 0) {
			
			setViewEnable(mBtnDeleteTextBooks, false);
			setViewEnable(mTvDeleteComfirm, false);
			
			mTvDeleteComfirm.setText("确认删除");
			return;
		} else {
			mBookIDs = bookIDs;
			setViewEnable(mBtnDeleteTextBooks, true);
			setViewEnable(mTvDeleteComfirm, true);
			
			// The label shows the count, for example "确认删除(3)" for three selected ids.
			mTvDeleteComfirm.setText("确认删除"+"("+mBookIDs.size()+")");
		}

	}

	private void setViewEnable(View view, boolean enabled) {
	}

	/**删除书籍的任务*/
	class DeleteBookTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread, around
		 * the background deletion.
		 */
		ProgressDialog dialog = null;// 进度显示

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 创建进度等待框
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(mContext.getString(R.string.is_deleting_textbook));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each selected id is dispatched by type. Type 6 has only its row deleted. Type 7 has
			// each local member removed by deleteBook. Type 8 walks its members: type 6 members
			// lose their row, type 7 members have their own children deleted, and other members go
			// through deleteBook. Any other type is deleted directly.
			for (String bookid : mBookIDs) {
				
				
				if (textBookSQLiteDatabase.getTextBookType(bookid) == 6) {
					
					LogTag.i("CF", "paper: " + bookid);
					textBookSQLiteDatabase.deleteBookById(bookid);
					
				}else if(textBookSQLiteDatabase.getTextBookType(bookid) == 7){
					
					LogTag.i("CF","multi files: " + bookid);
					ArrayList<TextBook> textbooks  = getBooks(bookid);
					for (TextBook textBook : textbooks) {
						deleteBook(textBook.getTextBookId());
					}
					
				} else if(textBookSQLiteDatabase.getTextBookType(bookid) == 8) {
					
					LogTag.i("CF","multi books: "+bookid);
					ArrayList<TextBook> textbooks  = getBooks(bookid); 
					for (TextBook textBook : textbooks) {
						if (textBookSQLiteDatabase.getTextBookType(textBook.getTextBookId()) == 6) {
							LogTag.i("CF", "paper: " + textBook.getBookName());
							textBookSQLiteDatabase.deleteBookById(textBook.getTextBookId());
						}else if(textBookSQLiteDatabase.getTextBookType(textBook.getTextBookId()) == 7) {
							LogTag.i("CF", "multi files: " + textBook.getBookName());
							ArrayList<TextBook> textBookBooks  = getBooks(textBook.getTextBookId());
							for (TextBook textBookBook : textBookBooks) {
								LogTag.i("CF", "multi files book: " + textBookBook.getBookName());
								deleteBook(textBookBook.getTextBookId());
							}
						}else {
							LogTag.i("CF", "multi books book: " + textBook.getBookName());
							deleteBook(textBook.getTextBookId());
						}
					}
						
				} else {
					deleteBook(bookid);
				}

			}

			// Closes the databases deleteBook may have opened, while the task is still off the UI
			// thread.
			if (mEpubBookSettingSQL != null) {
				mEpubBookSettingSQL.close();
			}

			if (mEpubBookNotesSQL != null) {
				mEpubBookNotesSQL.close();
			}

			mAllSelectedGroups.clear();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// Runs after all deletions. It resets the buttons, tells the local pager to drop the
			// deleted books and reloads the cloud pager before removing the progress dialog.
			setButtonVisiable(true);// 重置按钮状态

			// 刷新列表。
			mBookGroupViewPager.doCommand(EBookCommand.DELETE_BOOKS);
			if (mCloudGroupViewPager != null) {
				mCloudGroupViewPager.reflashView();
			}
			dialog.dismiss();// 删除完成后，去掉等待进度框
		}

		private void deleteBook(String bookid) {
			// When the parent group has localCreated "yes", the book is only unlinked and nothing
			// on disk is touched. For example, belong "g1,g2," with mTextBookId "g1" becomes
			// "g2,". The replace needs a trailing comma after the id, and every such occurrence is
			// removed.
			TextBook bookGroup = textBookSQLiteDatabase.getTextBookById(mTextBookId);	//父节点
			if (bookGroup.getLocalCreated()!= null && bookGroup.getLocalCreated().equals("yes")) {
				TextBook bookFile = textBookSQLiteDatabase.getTextBookById(bookid);		//子节点
				bookFile.setBelong(bookFile.getBelong().replace(mTextBookId + ",", ""));//从所属分组中去掉当前分组id
				bookFile.setLocalCreated(null);
				textBookSQLiteDatabase.updateTextBook(bookFile);
			} else {
				String filePath = textBookSQLiteDatabase	//当前要删除的书籍本地的路径
						.getTextBookLocalPath(bookid);
				// Full removal starts with the file or directory stored as the book's local path,
				// then deletes the database row.
				File file = filePath != null ? new File(filePath) : null;
				if (file != null && file.exists()) {
					if (file.isDirectory()) {
						FileHandlerUtil.deleteDirectory(filePath);
					} else {
						file.delete();
					}
				}
				LogTag.i("CF", "filePath =" + filePath);
				textBookSQLiteDatabase.deleteBookById(bookid);
				TextBook textBook = textBookSQLiteDatabase
						.getTextBookById(bookid);

				// Drops any queued decompression entry for this id so it is not processed after
				// the book is gone.
				if (DeCompressManager.itemIsExist(bookid)) {
					DeCompressManager.removeItem(bookid);
				}
				// Reloads the book by text-book id and uses the result for the cover and type
				// checks below, so this lookup must return an object even after deleteBookById.
				textBook = textBookSQLiteDatabase
						.getTextBookByTextBookID(bookid);

				if (textBook.getCoverLocal() != null) {
					File fileLocal = new File(textBook.getCoverLocal());
					if (fileLocal.exists()) {
						fileLocal.delete();
					}
				}
				// Types 0 and -1 skip the per-type folder. Other types also delete the file or
				// directory at FileHelper's folder for that type followed by the book id.
				if (textBook.getBookType() != 0 && textBook.getBookType() != -1) {
				
				String localPath = FileHelper.getBookLocalPath(textBook.getBookType());
				if (localPath != null) {
					localPath += bookid;
					File targetFile = new File(localPath);
					if (targetFile.exists()) {
						if (targetFile.isDirectory()) {
							FileHandlerUtil.deleteDirectory(localPath);
						} else {
							targetFile.delete();
						}
					}
				}

				// Type 2 books also have their reading settings, notes and bookmarks for the
				// current user deleted.
				if (textBook.getBookType() == 2) {
					if (mEpubBookSettingSQL == null) {
						mEpubBookSettingSQL = new BookSettingsSQLiteDatabase(
								mContext);
					}
					mEpubBookSettingSQL.deleteSettingsByBookId(
							mSp.getString("user_id", "xxx"), bookid);

					if (mEpubBookNotesSQL == null) {
						mEpubBookNotesSQL = new NoteRecordSQLiteDatabase(
								mContext);
					}
					mEpubBookNotesSQL.deleteNotesByBookId(
							mSp.getString("user_id", "xxx"), bookid);

					EpubBookMarkManager epubBookMarkManager = new EpubBookMarkManager(mContext);
					epubBookMarkManager.deleteAllMarks(mSp.getString("user_id", "xxx"), bookid);

				}
				}

				// A type 0 book with a relatedId has that related book deleted too: its file or
				// directory, its cover, its row and, for type 2, its settings, notes and
				// bookmarks.
				if (textBook.getBookType() == 0
						&& !StringUtil.isEmpty(textBook.getRelatedId())) {
					TextBook textBooksub = textBookSQLiteDatabase
							.getTextBookByTextBookID(textBook.getRelatedId());
					filePath = textBookSQLiteDatabase
							.getTextBookLocalPath(textBook.getRelatedId());
					if (filePath != null) {
						file = new File(filePath);
						if (file.exists()) {
							if (file.isDirectory()) {
								FileHandlerUtil.deleteDirectory(filePath);
							} else {
								file.delete();
							}
						}
					}
					if (textBooksub != null) {
						if (textBooksub.getCoverLocal() != null) {
							File fileCover = new File(
									textBooksub.getCoverLocal());
							if (fileCover.exists()) {
								fileCover.delete();
							}
						}
						textBookSQLiteDatabase.deleteBookById(textBooksub
								.getTextBookId());
						if (textBooksub.getBookType() == 2) {
							if (mEpubBookSettingSQL == null) {
								mEpubBookSettingSQL = new BookSettingsSQLiteDatabase(
										mContext);
							}
							mEpubBookSettingSQL.deleteSettingsByBookId(
									mSp.getString("user_id", "xxx"),
									textBooksub.getTextBookId());

							if (mEpubBookNotesSQL == null) {
								mEpubBookNotesSQL = new NoteRecordSQLiteDatabase(
										mContext);
							}
							mEpubBookNotesSQL.deleteNotesByBookId(
									mSp.getString("user_id", "xxx"),
									textBooksub.getTextBookId());

							EpubBookMarkManager epubBookMarkManager = new EpubBookMarkManager(mContext);
							epubBookMarkManager.deleteAllMarks(mSp.getString("user_id", "xxx"), textBooksub.getTextBookId());
						}
					}
				}
			}
		}
		
		/**
		 * Lists bookId's local members and keeps those with a local path, paper books (type 6),
		 * and type 7 or 8 members for which getTotalFileCount(String) is above zero. Members of
		 * any other type without a local path are skipped.
		 */
		private ArrayList<TextBook> getBooks(String bookId) {
			ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
			ArrayList<TextBook> textBookRetList = new ArrayList<TextBook>();
			
			textBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(mSp.getString("user_id", "xxx"), bookId,textBookList);
			
			if (textBookList != null) {
				for (TextBook textBook : textBookList) {
					
					if (textBook != null) {
						String localPath = textBookSQLiteDatabase
								.getTextBookLocalPath(textBook.getTextBookId());
						if (localPath != null) {
							textBookRetList.add(textBook);
							
						} else if (textBook.getBookType() == 6) {
							
							textBookRetList.add(textBook);
							
						} else if (textBook.getBookType() == 8
								|| textBook.getBookType() == 7) {
							
							Log.i("", "add local book ########: " + textBook.getBookName());
							int count = getTotalFileCount(textBook.getTextBookId());
							
							if(count>0){
								
								textBookRetList.add(textBook);
							}
						}
					}
				}
			}
			return textBookRetList;
		}
	}

	/**Check Book Update*/
	public void checkBookUpdate(TextBook textBook) {
		// need_update 1 marks a single book and is cleared at once. Value 2 marks a group, cleared
		// only if no member with need_update 1 or 2 also has finish equal to 1. Other values
		// change nothing.
		if (textBook.getNeedUpdate() == 1) {				//Single book
			textBookSQLiteDatabase.updateTextBookColumnItem("need_update", 0,textBook.getId());
		} else if (textBook.getNeedUpdate() == 2) {		//Multi-files book
			ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
			String userId = mSp.getString("user_id", "XX");
			// textBook.getId() serves both as the parent id for the member query and as the row
			// key for the update below.
			textBookList = textBookSQLiteDatabase
					.getAllTextBooksForLocalMultiFiles(userId,
							textBook.getId(),textBookList);
			boolean flag = false;
			for (TextBook book : textBookList) {
				if ((book.getNeedUpdate() == 1 || book.getNeedUpdate() == 2)
						&& book.getFinish() == 1) {
					flag = true;
					break;
				}
			}

			if (!flag) {
				textBookSQLiteDatabase.updateTextBookColumnItem("need_update",
						0, textBook.getId());
			}
	}
	}

	/**退出*/
	private void exit() {
		
		// Before closing the database, settles the current group's update flag through
		// checkBookUpdate. mTextBookId is then cleared, so a second call skips this step.
		if (mTextBookId != null && !mTextBookId.trim().equals("")) {
			if (textBookSQLiteDatabase == null) {
				textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
			}
			TextBook textBook = textBookSQLiteDatabase.getTextBookById(mTextBookId);
			if (textBook != null)
			checkBookUpdate(textBook);
			mTextBookId = null;
		}
		//关闭数据库
		if (textBookSQLiteDatabase != null) {
			textBookSQLiteDatabase.close();
			textBookSQLiteDatabase = null;
		}

		if (mEpubBookSettingSQL != null) {
			mEpubBookSettingSQL.close();
			mEpubBookSettingSQL = null;
		}

		if (mEpubBookNotesSQL != null) {
			mEpubBookNotesSQL.close();
			mEpubBookNotesSQL = null;
		}

		//销毁视图
		if (mBookGroupViewPager != null) {
			mBookGroupViewPager = null;
		}

		if (mCloudGroupViewPager != null) {
			mCloudGroupViewPager = null;
		}

		if (mAllSelectedGroups != null) {
			mAllSelectedGroups.clear();
			mAllSelectedGroups = null;
		}

		// finish runs last, after every database has been closed and nulled.
		finish();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads both pagers on every return to the screen and shows them under the fixed group
		// name.
		if (mBookGroupViewPager != null) {
			mBookGroupViewPager.reflashView();
			mBookGroupViewPager.setShowGroupName(getmGroupName());
		}
		if (mCloudGroupViewPager != null) {
			mCloudGroupViewPager.reflashView();
			mCloudGroupViewPager.setShowGroupName(getmGroupName());
		}
		
	}


	@Override
	protected void onPause() {
		 
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		this.mBookGroupViewPager.onDirectionChanged(newConfig.orientation);
		this.mCloudGroupViewPager.onDirectionChanged(newConfig.orientation);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs exit. Returning false leaves the key event unconsumed, so the framework's
		// default handling still receives it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	/**刷新*/
	private void refresh(boolean isDownLoading) {
		// isFinish starts true and is not changed in this file. The task gets this activity as its
		// refresh listener, whose onRefresh updates the title, count and cloud pager.
		if(isFinish){
			RefreshTask refreshtask = new RefreshTask(mContext, true, null, true, 3,mTextBookId);
			refreshtask.setOnRefreshListenr(this);
			refreshtask.execute(new String[3]);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	private RelativeLayout relativelayout_viewpager_shelf;
	private RelativeLayout layout_shelf_cloud;

	DownLoadBook downloadbook;
	private ProgressBar mProgressBar;
	private boolean showProgressBar = true;
	private boolean isFinish = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// The name is refreshed only while the database and group id are still set, which is no
		// longer the case after exit.
		if(textBookSQLiteDatabase!=null&&mTextBookId !=null){
			book_info.setText(textBookSQLiteDatabase.getTextBookName(mTextBookId));
		}
		// The count is recomputed by getFileCount, which reopens the textbook database if exit has
		// already nulled it.
		book_count.setText("共"+getFileCount()+"个商品");
		
		if(mCloudGroupViewPager!=null){
			mCloudGroupViewPager.reflashView();
		}
		 
		mProgressBar.setVisibility(View.GONE);
	}

	View.OnClickListener mViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			//*********编辑按钮********
			case R.id.btn_edit_textbook:
				// The edit button toggles. Entering switches the local pager into edit mode.
				// Leaving clears the selected ids and the select-all record, then tells the pager
				// editing is complete.
				if (!mIsEditing) {
					setButtonVisiable(false);
					mBookGroupViewPager.doCommand(EBookCommand.EDIT_BOOKS);
				} else {
					if (mBookIDs != null) {
						mBookIDs.clear();
					}
					setButtonVisiable(true);
					mAllSelectedGroups.clear();
					mBookGroupViewPager.doCommand(EBookCommand.COMPLETE_EDIT_BOOKS);
				}
				break;
			//********删除确认按钮********	
			case R.id.file_delete:
				showDeleteBookConfirmDialog();
				break;
			//********删除按钮********	
			case R.id.btn_delete_textbook:
				showDeleteBookConfirmDialog();
				break;
			//******全选按钮********	
			case R.id.btn_selectall_textbook:
				String currentGroup = getmGroupName();

				// The select-all button is a toggle keyed by group name: a recorded group is
				// deselected and removed, otherwise all books are selected and the group is
				// recorded. The icon switches to match.
				if (mAllSelectedGroups.contains(currentGroup)) {
					mBtnSelectALLTextBooks.setImageResource(R.drawable.book_bookshelf_bar_choose_all_selector);
					mBookGroupViewPager.doCommand(EBookCommand.CANCEL_ALL_SELECTED);
					mAllSelectedGroups.remove(currentGroup);
				} else {
					mBtnSelectALLTextBooks.setImageResource(R.drawable.book_bookshelf_bar_canael_choose_selector);
					mBookGroupViewPager.doCommand(EBookCommand.ALL_SELECTED);
					mAllSelectedGroups.add(currentGroup);
				}
				break;
			//******完成按钮********	
			case R.id.btn_complete_textbook:
				// The complete button does the same as leaving edit mode through the edit button,
				// and also resets the select-all icon.
				if (mBookIDs != null) {
					mBookIDs.clear();
				}
				setButtonVisiable(true);
				mBtnSelectALLTextBooks.setImageResource(R.drawable.book_bookshelf_bar_choose_all_selector);
				mAllSelectedGroups.clear();
				mBookGroupViewPager.doCommand(EBookCommand.COMPLETE_EDIT_BOOKS);
				break;
				
			case R.id.layout_return_textbook:
				// The return row marks the return icon as pressed for feedback, then exits.
				book_shelf_return.setPressed(true);
				exit();
				break;
			
			//*********刷新按钮********	
			case R.id.book_shelf_refresh:
				// A manual refresh shows the progress bar, which onRefresh hides again.
				mProgressBar.setVisibility(View.VISIBLE);
				showProgressBar = true;
				refresh(true);
				break;
			//*********返回按钮********
			case R.id.btn_return_textbook:
				exit();
				break;

			default:
				break;
			}

		}

	};

	class ReflashTask extends AsyncTask<String,Integer,Void>{
		
		@Override
		protected void onPreExecute() {
		
			// Takes the DownLoadBook singleton before the background step uses it. The progress
			// dialog appears only when showProgressBar is set, and the flag is cleared at once.
			downloadbook = DownLoadBook.getInstance();
			if (showProgressBar) {
				showProgressBar = false;
				MyAlertMessage.showCustomProgressBar("云端同步中...",mContext);
			}

		}
		
		@Override
		protected Void doInBackground(String... params) {
			
			downloadbook.refresh();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Back on the UI thread, closes the sync progress dialog and reloads the cloud pager.
			// mCloudGroupViewPager must not have been nulled by exit at this point.
			MyAlertMessage.dismissProgress();
			mCloudGroupViewPager.reflashView();
		}
		
	}

}
