/*
 * Runs the bookshelf toolbar: it binds the toolbar buttons, swaps between a browse button set and
 * an edit button set, and turns each tap into an EBookCommand sent through IBookShelfEditCallBack.
 * Selected IDs arrive through selectedBooksChanged and are used later by the move popup and by
 * DeleteBookTask, which removes files, database rows, covers and EPUB user data on a worker
 * thread. Import scans fixed per-type folders, stores each file as a TextBook with a generated
 * cover, then passes .dpub files to DeCompressService, whose callbacks post to mHandler to refresh
 * the shelf. The constructor and bindViews must run before any tap, and the callbacks must be set
 * before the buttons are used.
 */
package com.galvovex.dps.base.shelf.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.impl.IBookGroupChangedListener;
import com.galvovex.dps.base.shelf.tool.impl.IBookShelfEditCallBack;
import com.galvovex.dps.base.shelf.tool.impl.IOnBooksSelectedChangedListener;
import com.galvovex.dps.base.shelf.tool.impl.IPlusShowCallBack;
import com.galvovex.dps.base.shelf.tool.impl.IReadProgressShowCallBack;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.entity.MainXML;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.decompress.DeCompressManager;
import com.galvovex.dps.utils.decompress.DeCompressService;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.menu.bookmark.EpubBookMarkManager;
import com.galvovex.mobile.study.data.DaoFactory;
import com.galvovex.mobile.study.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.ebookdroid.common.bitmaps.BitmapManager;
import org.ebookdroid.common.bitmaps.BitmapRef;
import org.ebookdroid.core.codec.CodecDocument;
import org.ebookdroid.core.codec.CodecPage;
import org.ebookdroid.droids.mupdf.codec.PdfContext;
import org.oblefen.db.BookSettingsSQLiteDatabase;
import org.oblefen.db.NoteRecordSQLiteDatabase;
import org.oblefen.epub.Book;
import org.json.JSONObject;

/**
 * Acts as the shelf's selection listener and holds the toolbar state that the click handler, the
 * import path and the delete task all share.
 */
public class ShelfMenusView implements IOnBooksSelectedChangedListener {
	private SettingPopupMenu mSettingMenuView;
	private BookMoveToGroupView mMoveToGroupView = null;
	
	private TextBookSQLiteDatabase mBookSQLiteDatabase = null;
	private BookSettingsSQLiteDatabase mEpubBookSettingSQL = null;
	private NoteRecordSQLiteDatabase mEpubBookNotesSQL = null;
	
	/**
	 * Holds the same list object passed to selectedBooksChanged, not a copy. Clearing it in the
	 * complete branch therefore also clears the caller's list.
	 */
	private ArrayList<String> mBookIDs = null;
	
	private GroupCategoryView mGroupCategoryView = null;
	
	private ImageView mBtnImportTextBooks = null;
	private ImageView mBtnSettingTextBooks = null;
	private ImageView mBtnGroupTextBooks = null;
	private ImageView mBtnEditTextBooks = null;
	private ImageView mBtnMoveTextBooks = null;
	private ImageView mBtnDeleteTextBooks = null;
	private ImageView mBtnSelectALLTextBooks = null;
	private ImageView mBtnCompleteTextBooks = null;
	private ImageView mBtnModelTextBooks = null;
	
	private TextView mGroupName = null;
	
	private Context mContext = null;
	
	private int mImportCount;//记录导入生产的文件数
	/**
	 * loadFiles resets it; the first book that saveBook stores shows the progress bar and sets
	 * this flag, so the bar is shown only once per import.
	 */
	private boolean mShowProcess;//在导入多个文件时候的进度条会显示
	/**
	 * Always the opposite of the flag passed to setButtonVisiable; onSwitchGroupName reads it to
	 * decide whether to refresh the select-all icon.
	 */
	private boolean mIsEditing = false;
	/**
	 * Set when loadFile or loadDefaultEpub finds plain files, and nothing in this class resets it.
	 * The decompress callbacks read it to decide between a plain refresh and an error toast.
	 */
	private boolean mHasBook = false;
	/**
	 * Set by loadDpubFiles only when at least one .dpub file is found; startDeCompress runs the
	 * service only while it is true.
	 */
	private boolean mHasDpubBook = false;
	/**
	 * Flips on each tap of the mode button. True shows the list-selector icon and false the
	 * tile-selector icon.
	 */
	private boolean mSwitchMode = false;
	
	/**
	 * Names of the groups where "select all" is active, keyed by the group label text. The
	 * select-all icon can then be restored when the user switches groups. Move, complete and
	 * delete all clear it.
	 */
	private ArrayList<String> mAllSelectedGroups = new ArrayList<String>();
	/**
	 * Private "data" preferences. Every per-user query reads "user_id" from here and falls back to
	 * "xxx" when it is unset.
	 */
	private SharedPreferences sp ;

	/**
	 * Creates the book database helper and the preferences. bindViews must follow before any
	 * toolbar action can work.
	 */
	public ShelfMenusView(Context context){
		mContext = context;
		mBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		sp  =  mContext.getSharedPreferences("data",Context.MODE_PRIVATE );  
	}
	
	/**
	 * Looks up the nine toolbar buttons and routes them all to one listener. The layout must
	 * contain every ID, because each result is used without a null check.
	 */
	public void bindViews(final View layout){
		mGroupName = (TextView) layout.findViewById(R.id.book_group_name);
		
		mBtnImportTextBooks = (ImageView) layout.findViewById(R.id.btn_import_textbook);
		mBtnSettingTextBooks =  (ImageView) layout.findViewById(R.id.btn_setting_textbook);
		mBtnGroupTextBooks = (ImageView) layout.findViewById(R.id.btn_group_textbook);
		mBtnEditTextBooks = (ImageView) layout.findViewById(R.id.btn_edit_textbook);
		mBtnMoveTextBooks = (ImageView) layout.findViewById(R.id.btn_move_textbook);
		mBtnDeleteTextBooks = (ImageView) layout.findViewById(R.id.btn_delete_textbook);
		mBtnSelectALLTextBooks = (ImageView) layout.findViewById(R.id.btn_selectall_textbook);
		mBtnCompleteTextBooks = (ImageView) layout.findViewById(R.id.btn_complete_textbook);
		mBtnModelTextBooks = (ImageView) layout.findViewById(R.id.btn_model_textbook);
		
		mBtnImportTextBooks.setOnClickListener(mViewClickListener);
		mBtnSettingTextBooks.setOnClickListener(mViewClickListener);
		mBtnGroupTextBooks.setOnClickListener(mViewClickListener);
		mBtnEditTextBooks.setOnClickListener(mViewClickListener);
		mBtnMoveTextBooks.setOnClickListener(mViewClickListener);
		mBtnDeleteTextBooks.setOnClickListener(mViewClickListener);
		mBtnSelectALLTextBooks.setOnClickListener(mViewClickListener);
		mBtnCompleteTextBooks.setOnClickListener(mViewClickListener);
		mBtnModelTextBooks.setOnClickListener(mViewClickListener);
	}
	
	/**
	 * One listener for all buttons, which dispatches on the view ID.
	 */
	View.OnClickListener mViewClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_import_textbook://导入教材
					loadFiles();
					break;
				case R.id.btn_model_textbook://模式
					mSwitchMode = !mSwitchMode;
					if(mSwitchMode){
						mBtnModelTextBooks.setImageResource(R.drawable.book_bookshelf_bar_list_selector);
					}else{
						mBtnModelTextBooks.setImageResource(R.drawable.book_bookshelf_bar_tile_selector);
					}
					mBookShelfEditCallBack.doCommand(EBookCommand.SWITCH_SHELF_MODE);
					break;
				case R.id.btn_move_textbook:
					// The popup is built once. On later taps the open popups are reset and this
					// one is refreshed with onResume before it is shown again.
					if(mMoveToGroupView == null){
						mMoveToGroupView = new BookMoveToGroupView(mContext, mBtnMoveTextBooks);
						mMoveToGroupView.setOnMoveToGroupCategoryListener(new BookMoveToGroupView.IMoveToGroupCategoryListener() {
							
							@Override
							public void onCategorySelected(String categroyName) {
								// Moves the currently selected IDs to the chosen group. It then
								// returns to the browse buttons and forgets the select-all groups
								// before telling the shelf to reload.
								mBookSQLiteDatabase.updateBooksGroup(mBookIDs, categroyName);
								
								setButtonVisiable(true);
								mAllSelectedGroups.clear();
								
								if(mBookShelfEditCallBack != null){
									mBookShelfEditCallBack.doCommand(EBookCommand.MOVE_TO_BOOKGROUP);
								}
							}
						});
					}else{
						reSetView();
						mMoveToGroupView.onResume();
					}
					mMoveToGroupView.showPopupWindow();
					break;
				case R.id.btn_delete_textbook:
					showDeleteBookConfirmDialog();
					break;
				case R.id.btn_selectall_textbook:
					// Select-all toggles per group. For group "A", the first tap adds "A" and
					// sends ALL_SELECTED; the second tap removes "A" and sends
					// CANCEL_ALL_SELECTED.
					String currentGroup = getmGroupName();
					if(!mAllSelectedGroups.contains(currentGroup)){
						mBtnSelectALLTextBooks.setImageResource(R.drawable.book_bookshelf_bar_canael_choose_selector);
						mBookShelfEditCallBack.doCommand(EBookCommand.ALL_SELECTED);
						
						mAllSelectedGroups.add(currentGroup);
					}else{
						mBtnSelectALLTextBooks.setImageResource(R.drawable.book_bookshelf_bar_choose_all_selector);
						mBookShelfEditCallBack.doCommand(EBookCommand.CANCEL_ALL_SELECTED);
						
						mAllSelectedGroups.remove(currentGroup);
					}
					break;
				case R.id.btn_complete_textbook:
					// Leaving edit mode clears the shared selection list, restores the browse
					// buttons, resets the select-all icon and memory, then notifies the shelf.
					if(mBookIDs != null){
						mBookIDs.clear();
					}
					setButtonVisiable(true);
					
					mBtnSelectALLTextBooks.setImageResource(R.drawable.book_bookshelf_bar_choose_all_selector);
					mAllSelectedGroups.clear();
					
					mBookShelfEditCallBack.doCommand(EBookCommand.COMPLETE_EDIT_BOOKS);
					break;
				case R.id.btn_setting_textbook://设置
					// The settings popup is built once, and its three listeners forward to the
					// update command, the plus callback and the read-progress callback. Those
					// callbacks must be set before the popup fires them.
					if(mSettingMenuView == null){
						mSettingMenuView = new SettingPopupMenu(mContext, mBtnSettingTextBooks);
						mSettingMenuView.setOnUpdateTextBookListener(new SettingPopupMenu.IOnUpdateTextBookListener(){
							@Override
							public void onUpdate() {	
								mBookShelfEditCallBack.doCommand(EBookCommand.UPDATE_TEXTBOOK);
							}
						});
						mSettingMenuView.setOnPlusStateChangeListener(new SettingPopupMenu.IOnPlusStateChangeListener() {
							
							@Override
							public void onPlusStateChange(boolean isVisable) {
								mPlusShowCallBack.doCommand(isVisable);
							}
						});
						mSettingMenuView.setOnReadProgressStateChangeListener(new SettingPopupMenu.IOnReadProgressStateChangeListener() {
							
							@Override
							public void onReadProgressStateChange(boolean isVisable) {
								mReadProgressShowCallBack.doCommand(isVisable);
							}
						});
					}
					mSettingMenuView.showPopupWindow();
					break;
				case R.id.btn_group_textbook:
					// The group listener is handed over only when the popup is first built.
					// setOnIBookGroupChangedListener must therefore be called before the first
					// tap, because later replacements never reach the existing popup.
					if(mGroupCategoryView == null){
						mGroupCategoryView = new GroupCategoryView(mContext, mBtnGroupTextBooks);
						mGroupCategoryView.setBookGroupChangedListener(mBookGroupChangedListener);
					}else{
						mGroupCategoryView.onResume();
					}
					mGroupCategoryView.showPopupWindow();
					break;
				case R.id.btn_edit_textbook:
					// Entering edit mode also disables delete and move until a non-empty selection
					// arrives.
					setButtonVisiable(false);
					mBookShelfEditCallBack.doCommand(EBookCommand.EDIT_BOOKS);
					break;
			}	
		}		
	};
	
	/**
	 * Updates the group label. While editing with some select-all memory, it sets the icon to
	 * match whether the new group is remembered. Select-all is enabled only when the group has
	 * books; for example, bookSize 0 disables it and dims it to 0.3 alpha.
	 */
	public void onSwitchGroupName(String groupName, int bookSize){
		mGroupName.setText(groupName);
		if(mIsEditing && (mAllSelectedGroups.size() != 0)){
			if(mAllSelectedGroups.contains(groupName)){
				mBtnSelectALLTextBooks.setImageResource(R.drawable.book_bookshelf_bar_canael_choose_selector);
			}else{
				mBtnSelectALLTextBooks.setImageResource(R.drawable.book_bookshelf_bar_choose_all_selector);
			}
		}
		if(bookSize > 0){
			setViewEnable(mBtnSelectALLTextBooks, true);
		} else {
			setViewEnable(mBtnSelectALLTextBooks, false);
		}
	}
	
	/**
	 * The label text also serves as the key stored in mAllSelectedGroups.
	 */
	public String getmGroupName() {
		return mGroupName.getText().toString();
	}

	/**
	 * Resets the move popup and closes the settings popup; each is skipped if it was never
	 * created.
	 */
	public void reSetView(){
		if(mMoveToGroupView != null){
			mMoveToGroupView.reSetPopupWindow();
		}
		if(mSettingMenuView != null){
			mSettingMenuView.closePopupWindow();
		}
	}
	
	IBookGroupChangedListener mBookGroupChangedListener = null;
	
	public void setOnIBookGroupChangedListener(IBookGroupChangedListener listener){
		mBookGroupChangedListener = listener;
	}
	
	/**
	 * Asks for confirmation. Only the positive button starts DeleteBookTask; the negative button
	 * just closes the dialog.
	 */
	private void showDeleteBookConfirmDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mContext.getString(R.string.confirm_delete));
		builder.setPositiveButton(mContext.getString(com.syteria.readerx.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				DeleteBookTask task = new DeleteBookTask();
				task.execute();
			}
		});
		builder.setNegativeButton(mContext.getString(com.syteria.readerx.R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Shows a progress dialog on the UI thread, deletes the selected books in doInBackground, then
	 * restores the browse buttons and sends DELETE_BOOKS.
	 */
	class DeleteBookTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog dialog = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(mContext.getString(R.string.is_deleting_textbook));
			dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The stored type of each selected ID picks the strategy. Type 6 removes the row and
			// the DaoFactory paper data without calling deleteBook. Type 7 calls deleteBook on
			// each child from getBooks. Type 8 goes one level deeper and treats each child by its
			// own type. Any other type calls deleteBook directly.
			for(String bookID : mBookIDs){
				if(mBookSQLiteDatabase.getTextBookType(bookID) == 6){//paper
					LogTag.i("CF", "paper: " + bookID);
					mBookSQLiteDatabase.deleteBookById(bookID);
					DaoFactory.clearPaper(bookID);
					String paperPath = Constants.PAPER_BASE_PATH + File.separator + bookID;
				}else if(mBookSQLiteDatabase.getTextBookType(bookID) == 7){//multi-files
					LogTag.i("CF", "multi files: " + bookID);
					// getBooks returns only the children that still have a local path or content,
					// so the rest are not deleted here.
					ArrayList<TextBook> textBooks = getBooks(bookID);
					for(TextBook book : textBooks){
						deleteBook(book.getTextBookId());
					}
				}else if(mBookSQLiteDatabase.getTextBookType(bookID) == 8){//multi-books
					LogTag.i("CF", "multi books: " + bookID);
					ArrayList<TextBook> textBooks = getBooks(bookID);
					for(TextBook book : textBooks){
						// Paper children inside a multi-book only lose their row;
						// DaoFactory.clearPaper runs only for paper selected at the top level.
						if(mBookSQLiteDatabase.getTextBookType(book.getTextBookId()) == 6){//paper
							LogTag.i("CF", "paper: " + book.getBookName());
							mBookSQLiteDatabase.deleteBookById(book.getTextBookId());
						}else if(mBookSQLiteDatabase.getTextBookType(book.getTextBookId()) == 7){//multi-files
							LogTag.i("CF", "multi files: " + book.getBookName());
							ArrayList<TextBook> textBooks1 = getBooks(book.getTextBookId());
							for(TextBook book1 : textBooks1){
								LogTag.i("CF", "multi files book: " + book1.getBookName());
								deleteBook(book1.getTextBookId());
							}
						}else{
							LogTag.i("CF", "multi books book: " + book.getBookName());
							deleteBook(book.getTextBookId());
						}
					}
				}else{
					deleteBook(bookID);
				}
			}
			
			// The EPUB settings and notes helpers are opened lazily by deleteBook and closed once,
			// after every selected book has been handled.
			if(mEpubBookSettingSQL != null){
				mEpubBookSettingSQL.close();
				
			}
			if(mEpubBookNotesSQL != null){
				mEpubBookNotesSQL.close();
				
			}
			// Runs on the worker thread, before onPostExecute updates the toolbar.
			mAllSelectedGroups.clear();
			return null;
		}		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread. It switches back to the browse buttons before the shelf
			// reloads, then dismisses the progress dialog.
			setButtonVisiable(true);
			mBookShelfEditCallBack.doCommand(EBookCommand.DELETE_BOOKS);					
			dialog.dismiss();
		}		
		
		/**
		 * Deletes one book in order: the file or folder at its stored local path, its row, any
		 * pending decompress item, its cover file, and a copy named after the ID in its type
		 * folder. For type 2 it also deletes this user's settings, notes and bookmarks.
		 */
		private void deleteBook(String bookID){
			String filePath = mBookSQLiteDatabase.getTextBookLocalPath(bookID);
			File file = new File(filePath);
			if(file.exists()){
				if(file.isDirectory()){
					FileHandlerUtil.deleteDirectory(filePath);
				}else{
					file.delete();
				}
			}
			LogTag.i("CF" ,"filePath =" + filePath);
			
			mBookSQLiteDatabase.deleteBookById(bookID);
			Log.d("aaaaaaaaaaaaaaaa-----------------aaaaaaaaaaaaaaaaaaaa-----", mBookSQLiteDatabase.getTextBookById(bookID).toString());
			if(DeCompressManager.itemIsExist(bookID)){
				DeCompressManager.removeItem(bookID);
			}	
			
			TextBook textbook= mBookSQLiteDatabase.getTextBookByTextBookID(bookID);
			if(textbook.getCoverLocal() != null){
				file = new File(textbook.getCoverLocal());
				if(file.exists()){
					file.delete();
				}
			}
			
			// Types 0 and -1 have no type folder. The ID is appended straight to the folder path,
			// so FileHelper's path must end with a separator; loadFile relies on the same form.
			if(textbook.getBookType() != 0 && textbook.getBookType() != -1){
				String path = FileHelper.getBookLocalPath(textbook.getBookType());
				if(path != null){
					path += bookID;
					file = new File(path);
					if(file.exists()){
						if(file.isDirectory()){
							FileHandlerUtil.deleteDirectory(path);
						}else{
							file.delete();
						}
					}
				}
				// Type 2 is the number loadFiles uses with EPUB_TYPE. Its per-user records are
				// keyed by the stored user_id.
				if(textbook.getBookType() == 2){
					if (mEpubBookSettingSQL == null) {
						mEpubBookSettingSQL = new BookSettingsSQLiteDatabase(mContext);
					}
					
					mEpubBookSettingSQL.deleteSettingsByBookId(sp.getString("user_id", "xxx"), bookID);
					
					if(mEpubBookNotesSQL == null){
						mEpubBookNotesSQL = new NoteRecordSQLiteDatabase(mContext);
					}
					mEpubBookNotesSQL.deleteNotesByBookId(sp.getString("user_id", "xxx"), bookID);
					
					EpubBookMarkManager epubBookMarkManager = new EpubBookMarkManager(mContext);
					epubBookMarkManager.deleteAllMarks(sp.getString("user_id", "xxx"),bookID);
				}
			}	
		}
		
		/**
		 * Lists the children of a multi-file or multi-book record for the current user. It keeps a
		 * child if it has a local path, if it is paper (type 6), or if it is type 7 or 8 and
		 * getTotalFileCount finds content under it. For example, a type 7 child with no path and
		 * no counted entries is dropped.
		 */
		private ArrayList<TextBook> getBooks(String textBookId){
			ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
			ArrayList<TextBook> textBookList1 = new ArrayList<TextBook>();
			mBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(sp.getString("user_id", "xxx"), textBookId, textBookList);
			if(textBookList != null){
				for(TextBook book : textBookList){
					if(book != null){
						String path = mBookSQLiteDatabase.getTextBookLocalPath(book.getTextBookId());
						if(path != null){
							textBookList1.add(book);
						} else{
							if(book.getBookType() == 6){
								textBookList1.add(book);
								continue;
							}
							if( (book.getBookType() == 8) || (book.getBookType() == 7) ){
								Log.i("", "add local book ########: " + book.getBookName());
								if(getTotalFileCount(book.getTextBookId()) > 0){
									textBookList1.add(book);
								}
							}
						}
					}
				}
				return textBookList1;
			}
			return textBookList1;
		}
	}
	
	/**
	 * Counts the direct children of a record. A type 7 child counts only if it has children of its
	 * own. For example, children [type 5, type 7 with 0 entries, type 7 with 2 entries] give 2.
	 */
	private int getTotalFileCount(String textBookId){	
		 ArrayList<TextBook> list = new ArrayList<TextBook>();
		 if(mBookSQLiteDatabase != null){
			 mBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(sp.getString("user_id", "xxx"), textBookId, list);
		 }
		 ArrayList<TextBook> list1 = new ArrayList<TextBook>();
		 ArrayList<TextBook> list2 = new ArrayList<TextBook>();
		 
		 boolean needAdd = false;
		if(list.size() > 0){
			for(TextBook textbook: list){
				// The lookup fills the list it is given, so it is cleared first; otherwise one
				// child's entries would count for the next.
				list1.clear();
				needAdd = true;
				if(textbook.getBookType() == 7 && mBookSQLiteDatabase != null){
					mBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(sp.getString("user_id", "xxx"), textbook.getTextBookId(), list1);
					needAdd = list1.size() > 0;
				}
					
				if(needAdd){	
					list2.add(textbook);
				}
			}
		}
		return list2.size();
	}
	
	/**
	 * The parameter means "browse": true shows import, setting, group, edit and mode (0 is
	 * View.VISIBLE) and hides move, delete, select-all and complete (4 is View.INVISIBLE). false
	 * does the reverse. mIsEditing stores the inverse.
	 */
	private void setButtonVisiable(boolean isEdit){
		int visibleLeft = 0;
		int visibleRight = 4;
		mIsEditing = !isEdit;
		if(isEdit){
			visibleLeft = 0;
			visibleRight = 4;
		}else{
			visibleLeft = 4;
			visibleRight = 0;
			
			// Entering edit mode disables delete and move until selectedBooksChanged reports a
			// non-empty selection.
			setViewEnable(mBtnDeleteTextBooks, false);
			setViewEnable(mBtnMoveTextBooks, false);
		}
		
		setViewVisibility(mBtnImportTextBooks, visibleLeft);
		setViewVisibility(mBtnSettingTextBooks, visibleLeft);
		setViewVisibility(mBtnGroupTextBooks, visibleLeft);
		setViewVisibility(mBtnEditTextBooks, visibleLeft);
		setViewVisibility(mBtnModelTextBooks, visibleLeft);
		
		setViewVisibility(mBtnMoveTextBooks, visibleRight);
		setViewVisibility(mBtnDeleteTextBooks, visibleRight);
		setViewVisibility(mBtnSelectALLTextBooks, visibleRight);
		setViewVisibility(mBtnCompleteTextBooks, visibleRight);
	}
	
	private void setViewVisibility(View view, int visible){
		if(view != null){
			view.setVisibility(visible);
		}
	}
	
	/**
	 * Each callback is a single slot, so a later add replaces the earlier one. Most call sites use
	 * them without a null check.
	 */
	private IPlusShowCallBack mPlusShowCallBack = null;
	public void addPlusShowCallBack(IPlusShowCallBack callback){
		mPlusShowCallBack = callback;
	}
	
	private IReadProgressShowCallBack mReadProgressShowCallBack = null;
	public void addReadProgressShowCallBack(IReadProgressShowCallBack callback){
		mReadProgressShowCallBack = callback;
	}

	private IBookShelfEditCallBack mBookShelfEditCallBack = null;
	public void addBookShelfEditCallBack(IBookShelfEditCallBack listener){
		mBookShelfEditCallBack = listener;
	}
	
	public void destroy(){
		
	}

	@Override
	public void selectedBooksChanged(ArrayList<String> selectedIDs) {
		if(selectedIDs != null && selectedIDs.size() != 0){
			mBookIDs = selectedIDs;
			setViewEnable(mBtnDeleteTextBooks, true);
			setViewEnable(mBtnMoveTextBooks, true);
		}else{
			setViewEnable(mBtnDeleteTextBooks, false);
			setViewEnable(mBtnMoveTextBooks, false);
		}
	}
	
	/**
	 * Besides setEnabled, it uses opacity as the visual cue: 1 when enabled and 0.3 when disabled.
	 */
	private void setViewEnable(View view, boolean enable){
		view.setEnabled(enable);
		if(enable){
			view.setAlpha(1f);
		}else{
			view.setAlpha(0.3f);
		}
	}

	/**
	 * Created on the first .dpub import and reused afterwards, together with its listener.
	 */
	private DeCompressService deCompressService;
	/**
	 * Scans the .dpub folder and treats an unreadable folder as an empty list. It starts
	 * decompression with deletion of the source files requested and returns the number of files
	 * found.
	 */
	private int startDeCompress(){
		DpubFlowFilter mDirFilter = new DpubFlowFilter();
		ArrayList<String> dpubs = loadDpubFiles(mDirFilter);
		if (dpubs == null) {
			dpubs = new ArrayList<String>();
		}
		int isize = dpubs.size();
		startDeCompress(dpubs,true);
		return isize;
	}
	
	/**
	 * Created without a Looper argument, so it runs messages on the thread that built this object.
	 * Message 1 shows the error text in msg.obj, then sends UPDATE_TEXTBOOK. Message 2 sends
	 * IMPORT_TEXTBOOK. Both re-enable the import button and dismiss the progress bar.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mBtnImportTextBooks.setClickable(true);
				MyAlertMessage.dismissProgress();
				MyAlertMessage.showToast((String)msg.obj, mContext);
				//刷新界面
				mBookShelfEditCallBack.doCommand(EBookCommand.UPDATE_TEXTBOOK);	
				break;
			case 2:
				MyAlertMessage.dismissProgress();
				mBtnImportTextBooks.setClickable(true);
				mBookShelfEditCallBack.doCommand(EBookCommand.IMPORT_TEXTBOOK);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs the service only when mHasDpubBook is set, and disables the import button until
	 * mHandler re-enables it. On an error, it sends message 2 if plain books were also imported;
	 * otherwise it sends message 1 with the log text for a toast.
	 */
	public void startDeCompress(ArrayList<String> dpubs,boolean deletdpub){
		if (mHasDpubBook) {
			mBtnImportTextBooks.setClickable(false);
			if(deCompressService == null) {
				deCompressService = new DeCompressService();
				deCompressService
						.setOnDecompressCompleteListener(new DeCompressService.IDecompressCompleteListener() {
							
							@Override
							public void onErrorLog(String log) {
								if (mHasBook) {
									mHandler.sendEmptyMessage(2);
								} else {
									Message message = new Message();
									message.what = 1;
									message.obj = log;
									mHandler.sendMessage(message);
								}
								
							}
							
							@Override
							public void onComplete(int decompressStatus) {
								mHandler.sendEmptyMessage(2);
							}
						});
			}
			deCompressService.startDeCompressByImport(dpubs, mContext, deletdpub);
			
			// Adds the .dpub files to mImportCount, so loadFiles counts them as imports too.
			mImportCount += dpubs.size();
			if (!mShowProcess) {
				mShowProcess = true;
			}
		} else {
			// Without .dpub files, a refresh is posted only if plain books were found.
			if (mHasBook) {
				mHandler.sendEmptyMessage(2);
			}
		}
	}
	
	/**
	 * Resets the counters and scans six type folders in a fixed order, saving every file found,
	 * then starts .dpub decompression. The total decides the outcome. For example, 2 PDFs and 1
	 * .dpub give mImportCount 3, so the progress bar is shown; 0 gives the "nothing to import"
	 * toast.
	 */
	public void loadFiles(){
		mImportCount = 0;
		mShowProcess = false;
		loadFile(1, FileHelper.PDF_TYPE);
		loadFile(2, FileHelper.EPUB_TYPE);	
		loadFile(3, FileHelper.AUDIO_TYPE);
		loadFile(4, FileHelper.VIDEO_TYPE);
		loadFile(5, FileHelper.IMAGE_TYPE);
		loadFile(9, FileHelper.PPT_TYPE);
		startDeCompress();
		if (mImportCount <= 0) {
			MyAlertMessage.showToast("无资源可导入", mContext);
		} else {
			MyAlertMessage.showProgressBar("正在导入资源，请稍候...", mContext);
		}
	}
	
	/**
	 * Strips the folder and the extension for "pdf" and "epub"; for example, "/a/b/book.pdf"
	 * becomes "book". Other types return the path unchanged.
	 */
	public String getBookName(String file, String bookType){
		if(bookType.equals("pdf")){
				file = file.substring(file.lastIndexOf("/") + 1, file.indexOf(".pdf"));
		}else if(bookType.equals("epub")){
				file = file.substring(file.lastIndexOf("/") + 1, file.indexOf(".epub"));
		}
		return file;
	}
	
	/**
	 * Returns at once for null or empty input and recreates the database helper if it is missing.
	 */
	private void saveBooks(ArrayList<String> books, int bookType){
		if (books == null || books.size() == 0) {
			return;
		}
		if(mBookSQLiteDatabase == null){
			mBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}
		for (String book : books) {
				saveBook(book, bookType);
		}	
	}

	/**
	 * The book name is the file name without its last extension; for example, "/x/Math.v2.pdf"
	 * gives bookName "Math.v2" and fileName "Math.v2.pdf". An existing record is updated only
	 * while its finish flag is not 1. A new record uses bookName as both its ID and its local
	 * name. Either way, the record is upserted and counted.
	 */
	private boolean saveBook(String bookPath, int bookType){
		String bookName = bookPath.substring(bookPath.lastIndexOf("/") + 1, bookPath.lastIndexOf("."));
		String fileName = bookPath.substring(bookPath.lastIndexOf("/") + 1);
		TextBook textBook;

		LogTag.i("loading", "====>>>>>>>>bookName: "+bookName);
		LogTag.i("loading", "======>>>>>fileName: "+fileName);

		String coverpath = null;
		if(mBookSQLiteDatabase.checkIsBookExistByLocalBookID(bookName)) {
			LogTag.i("loading", "======>>>>>exist");
			if (!mShowProcess) {
				mShowProcess = true;
				MyAlertMessage.showProgressBar("正在导入资源，请稍候...", mContext);
			}
			textBook = mBookSQLiteDatabase.getTextBookByLocalBookName(bookName);
			if(textBook.getFinish() != 1){
				if(textBook.getCoverLocal() == null 
						|| !(new File(textBook.getCoverLocal()).exists())){
					LogTag.i("loading", "======>>>>>exist get cover");
					// The cover file is named after the record's ID. A null result, or one equal
					// to the stored path, leaves the record's cover fields untouched.
					coverpath = getCover(bookPath, bookType, textBook.getTextBookId());
					if(coverpath == null || coverpath.equals(textBook.getCoverLocal())){
						LogTag.i("loading", "======>>>>>exist can not get cover ");
					}else {
						textBook.setCoverLocal(coverpath);
						textBook.setCoverName(bookName);
						textBook.setCoverUrl(coverpath);
						LogTag.i("loading", "======>>>>>exist get cover done");
					}
				}else {
					coverpath = textBook.getCoverLocal();
				}
				// This must stay before setFinish(1). getTextBookMainXml checks finish != 1 and
				// would skip the download afterwards.
				if(textBook.getDownloadType() != 0) {
					getTextBookMainXml(textBook);
				}
				textBook.setIsDeleted(0);
				textBook.setHasAccredit(1);
				textBook.setFinish(1);
				textBook.setHasDeCompressed(1);
			}
		} else {
			LogTag.i("loading", "======>>>>> new ");
			if (!mShowProcess) {
				mShowProcess = true;
				MyAlertMessage.showProgressBar("正在导入资源，请稍候...", mContext);
			}
			
			textBook = new TextBook();
			// This random ID is used only to name the cover file; the record's ID is bookName.
			String localID = UUID.randomUUID().toString();
			textBook.setUserID(sp.getString("user_id", "xxx"));
			textBook.setDescription("");
			textBook.setDownloadType(0);
			textBook.setFileUrl(bookPath);
			textBook.setFinish(1);
			textBook.setHasDeCompressed(1);
			textBook.setMeta("");
			textBook.setTextBookId(bookName);
			textBook.setTextBookName(bookName);
			textBook.setTime(System.currentTimeMillis());
			textBook.setGroup("全部");
			textBook.setUserID(sp.getString("user_id", "xxx"));

			textBook.setIsDeleted(0);
			textBook.setBookType(bookType);
			textBook.setFileName(fileName);
			// A failure to read the size is only logged, and the record is saved without a size.
			try {
				textBook.setFileSize(FileHelper.getFileSizeStr(new File(bookPath)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			textBook.setHasAccredit(1);
			textBook.setLocalBookName(bookName);

			coverpath = getCover(bookPath, bookType, localID);
			textBook.setCoverLocal(coverpath);
			textBook.setCoverName(bookName);
			textBook.setCoverUrl(coverpath);
		}

		if (coverpath == null) {
			LogTag.i("loading", "======>>>>>exist coverpath null");
		}

		// Counts every saved path, whether the record is new or existing.
		mImportCount++;
		mBookSQLiteDatabase.insertTextBookOrUpdate(textBook);
		return true;
	}
	
	/**
	 * Starts DownLoadTask only for unfinished records whose main XML is empty. The parameters are
	 * ordered ID then user, as doInBackground reads them.
	 */
	private void getTextBookMainXml(TextBook textbook){
			if (textbook.getFinish() != 1) {
				LogTag.i("getTextBookMainXml", "DownLoadTask init");
				String mainXmlContent = textbook.getMainxml();
				if(mainXmlContent == null || "".equals(mainXmlContent)){
					String[] mParams = {textbook.getTextBookId(), textbook.getUserID()};
					DownLoadTask downloadThread = new DownLoadTask();
					downloadThread.execute(mParams);
				}
			}
	}
	
	/**
	 * Asks the cloud platform for a book's main XML, sending the device ID, the book ID as uuid
	 * and the user ID as schoolId.
	 */
	private Object getMainXml(String bookID, String userID){
		Object obj = new CloudPlatformsUtils(mContext).getCloudMessage("itname=getMainXML",
				"udid=" + AndroidUtils.getDeviceId(mContext),
				"uuid=" + bookID, 
				"schoolId=" + userID,
				"type=0",
				"Itver=1.1");
		return obj;
	}
	
	/**
	 * On a MainXML result it stores the rs field in the mainxml column. Any other result clears
	 * mainxml and resets the accredit, finished and decompressed columns to 0, which marks the
	 * record unfinished again.
	 */
	class DownLoadTask extends AsyncTask<String, Integer, Boolean> {
		
		String errorMessage = null;
        
		@Override
		protected Boolean doInBackground(String... params) {
			String textBookId = params[0];
			String userId = params[1];
		
			Object obj = getMainXml(textBookId, userId);
			
			boolean isTrue = (obj instanceof MainXML);
			if (isTrue) {
				MainXML mainXml = (MainXML)obj;
				mBookSQLiteDatabase.updateTextBookColumnItem("mainxml", mainXml.getRs(), textBookId);
			}else {
				JSONObject jsonObj = (JSONObject)obj;
				mBookSQLiteDatabase.updateTextBookColumnItem("mainxml", "", textBookId);
				mBookSQLiteDatabase.updateTextBookColumnItem("accredit", 0, textBookId);
				mBookSQLiteDatabase.updateTextBookColumnItem("finished", 0, textBookId);
				mBookSQLiteDatabase.updateTextBookColumnItem("decompressed", 0, textBookId);
			}
			
			return isTrue;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Targets "ematerial_" plus the uuid in the cover folder. If that file already exists, the
	 * path is returned without regenerating the cover. Otherwise the book type picks the
	 * generator: 1 PDF, 2 EPUB, 3 audio, 4 video, 5 image; type 9 gives null. Any exception also
	 * gives null.
	 */
	public String  getCover(String bookPath, int bookType, String uuid){
		String  coverPath = Constant.TEXTBOOK_COVER+File.separator+"ematerial"+"_"+uuid;
		File file = new File(coverPath);
		if(!file.exists()){
			try {
				if(bookPath != null){
					switch(bookType){
					case 1:
							coverPath = getPdfCover(bookPath, coverPath);
							break;
					case 2:
						coverPath = getEpubCover(bookPath, coverPath);
						break;
					case 3:
						coverPath = getAudioCover(bookPath, coverPath);
						break;
					case 4:
						coverPath =getVideoCover(bookPath, coverPath);
						break;
					case 5:
						coverPath = getImageCover(bookPath, coverPath);
						break;
					case 9:
						coverPath = null;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				coverPath = null;
				LogTag.i("getCover", "get cover exception");
			}
		}
		return coverPath;
	}
	
	/**
	 * Renders the whole page (slice 0..1) to fit a 400x400 box while keeping its aspect ratio. For
	 * example, a 600x800 page gives 300x400, and a 1000x500 page gives 400x200.
	 */
	protected Bitmap createThrumb(CodecDocument  document, int pageNo) {
		if(document == null){
			return null;
		}
		final RectF pageSliceBounds = new RectF(0, 0, 1, 1);
		final CodecPage page= document.getPage(pageNo);
		if (page == null) {
			return null;
		}
		int targetWidth = 400;
		int targetHeight = 400;
		final float pageWidth = page.getWidth();
		final float pageHeight = page.getHeight();
		if(pageHeight > pageWidth){
			targetWidth = (int) (400 * pageWidth / pageHeight);
		}else{
			targetHeight = (int) (400 * pageHeight / pageWidth);
		}
		final BitmapRef bitmapBuf = page.renderBitmap(null, targetWidth, targetHeight, pageSliceBounds);
		final Bitmap b;
		if (bitmapBuf != null) {
			b = bitmapBuf.getBitmap();
			// The Bitmap is taken out of the wrapper first; the wrapper is then recycled and
			// released to BitmapManager.
			bitmapBuf.recycle();
			BitmapManager.release(bitmapBuf);
		} else {
			b = null;
		}
		return b;
	}
	
	/**
	 * An empty target path returns "" immediately. Otherwise it renders page 0, saves it and
	 * recycles the bitmap. It returns the path on success and "" when rendering gives null, so PDF
	 * failures yield "" rather than null.
	 */
	public String getCoverThumbnail(CodecDocument  document, String path){
		Bitmap b;
		String cover = "";
		if (path.length() <= 0) {
			return cover;
		}
		b = createThrumb(document, 0);
		if (b != null) {
			cover = path;
			FileHelper.saveBitmap(cover, b);
			b.recycle();
		}
		return cover;
	}

	/**
	 * Opens the PDF with an empty password and recycles the document in finally, even if thumbnail
	 * creation throws.
	 */
	public String getPdfCover(String bookPath, String path) {//生成Pdf缩略图
		PdfContext mc = new PdfContext();
		CodecDocument document = mc.openDocument(bookPath, "");
		try {
			return getCoverThumbnail(document, path);
		} finally {
			if (document != null) {
				document.recycle();
			}
		}
	}

	/**
	 * Exports the EPUB's cover image to the path; any exception turns the result into null.
	 */
	public String getEpubCover(String bookPath, String path){
		try{
			Book book = new Book(bookPath, null);
			book.export(book.coverImage(),path);
		}catch(Exception e){
			e.printStackTrace();
			path = null;
		}
		return path;
	}
	
	/**
	 * Uses the MediaStore album art, or a bundled default picture, and returns whatever saveBitmap
	 * returns.
	 */
	public String  getAudioCover(String bookPath, String path){
		File f = new File(bookPath);
		Bitmap bitmap = getImage(f);
		return FileHelper.saveBitmap(path, bitmap);
	}
	
	/**
	 * A video without a thumbnail yields null and nothing is written.
	 */
	public String  getVideoCover(String bookPath, String path){
		Bitmap bitmap = FileHelper.createVideoThumbnail(bookPath);
		if(bitmap == null){
			return null;
		}
		return FileHelper.saveBitmap(path, bitmap);
	}
	
	/**
	 * Scales the image to 200x245 and saves it at quality 50. An IOException is only logged, and
	 * the path is returned either way.
	 */
	public String  getImageCover(String bookPath, String path){
		try {
			Bitmap bitmap = BitmapUtils.scaleImageFile(bookPath, 200, 245);
			BitmapUtils.saveFileByQuality(bitmap, path, 50);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
	
	/**
	 * 按扩展名（含大写形式）过滤文件
	 */
	private class fileFilter implements FilenameFilter{			
	    private String[] type = null;
		public fileFilter(String[] fileType){
			super();
			type = fileType;			
		}
		/**
		 * Accepts a suffix as given or in full upper case. For ".pdf", "a.pdf" and "a.PDF" match
		 * but "a.Pdf" does not.
		 */
		private boolean isValidFile(String file){
			for(int i = 0; i < type.length; i++){
				if(file.endsWith(type[i]) ||
						file.endsWith(type[i].toUpperCase())){
					return true;
				}
			}
			return false;
		}
		@Override
		public boolean accept(File dir, String filename) {
			return isValidFile(filename);
		}		
	}
	
	/**
	 * 加载各种类型的文件
	 * @param bookType
	 * @param fileType
	 */
	public void loadFile(int bookType, String[] fileType) {
		ArrayList<String> fileList = null;
		File file = null;
		File[] fileFilter = null;
		String bookPath = "";
		// Names are appended straight to this path, so FileHelper must return it with a trailing
		// separator. If the folder is missing, listFiles gives null, nothing is saved and mHasBook
		// stays unchanged.
		bookPath = FileHelper.getBookLocalPath(bookType);		
		file = new File(bookPath);
		fileFilter = file.listFiles(new fileFilter(fileType));
		if(fileFilter !=null ){
			int count = fileFilter.length;
			fileList = new ArrayList<String>();
			for(int i = 0; i< count; i++){
				fileList.add(bookPath + fileFilter[i].getName());
			}		
		}
		if(fileList != null && fileList.size() > 0){
			mHasBook = true;
			saveBooks(fileList, bookType);
		} 
	}
	
	
	/**
	 * Case-sensitive: only names ending in lower-case ".dpub" match.
	 */
	private class DpubFlowFilter implements FilenameFilter{
		private boolean isDpub(String file){
			return file.endsWith(".dpub");
		}
		
		@Override
		public boolean accept(File dir, String filename) {
			return isDpub(filename);
		}		
	}
	
	/**
	 * Unlike loadFile, this inserts a separator between the folder and the name. It returns null
	 * when the folder cannot be listed and an empty list when nothing matches. mHasDpubBook is set
	 * only for a non-empty result.
	 */
	public ArrayList<String> loadDpubFiles(DpubFlowFilter mDirFilter) {
		ArrayList<String> fileList = null;
		File file = null;
		File[] fileFilter = null;
		String bookPath = "";
		bookPath = Constant.TEXTBOOK_DPUBPATH;		
		file = new File(bookPath);
		fileFilter = file.listFiles(mDirFilter);
		if(fileFilter !=null ){
			int count = fileFilter.length;
			fileList = new ArrayList<String>();
			for(int i = 0; i< count; i++){
				fileList.add(Constant.TEXTBOOK_DPUBPATH +java.io.File.separator+ fileFilter[i].getName());
			}			
		}
		if(fileList != null && fileList.size() > 0){
			mHasDpubBook = true;
		} 
		return fileList;
	}
	
	/**
	 * Queries all external audio sorted by title key and advances until the DATA column equals the
	 * given path, so a match leaves the cursor on that row. With no match the cursor ends past the
	 * last row, and the read in getImage throws into its catch.
	 */
	private Cursor getCursor(String filePath) {
        ContentResolver cr = mContext.getContentResolver();
        Cursor c = cr.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
                null, MediaStore.Audio.Media.TITLE_KEY);
        if(c.moveToFirst()) {
            do {
                String path = c.getString (c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                if(path.equals(filePath)) {
                    break;
                }
            } while(c.moveToNext());
        }
        return c;
   }
	
	/**
	 * Reads the album_art column of one album row; it returns the first row's value, or null when
	 * there is no row or column.
	 */
	private String getAlbumArt(int album_id)  {  
	    String mUriAlbums = "content://media/external/audio/albums";  
	    String[] projection = new String[] { "album_art" };  
	    Cursor cur = mContext.getContentResolver().query(  
	            Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)),  
	            projection, null, null, null);  
	    String album_art = null;  
	    if (cur.getCount() > 0 && cur.getColumnCount() > 0) {  
	        cur.moveToNext();  
	        album_art = cur.getString(0);  
	    }  
	    cur.close();  
	    return album_art;  
	}  
	
	/**
	 * Any lookup failure is swallowed. A null album-art path falls back to the bundled
	 * music_default drawable; otherwise the art file is decoded.
	 */
	private Bitmap getImage(File f) {
		Bitmap bm = null;
		String albumArt = null;
		try {
	        Cursor currentCursor = getCursor(f.getAbsolutePath());
	        try {
	        	int album_id = currentCursor.getInt(currentCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
	        	albumArt = getAlbumArt(album_id);
	        } finally {
	        	// Closes the cursor even if reading the album ID throws.
	        	currentCursor.close();
	        }
        } catch (Exception e) {
	    }
        if (albumArt == null) {
        	bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.music_default);
        }else {
            bm = BitmapFactory.decodeFile(albumArt);
        }
        return bm;
	}
	
	
	/**
	 * Copies the bundled asset "res/default.epub" to a fixed file name in the EPUB folder,
	 * overwriting it on each call, then registers that file as type 2. mShowProcess is set first
	 * so that saveBook does not open the progress bar.
	 */
	public void loadDefaultEpub(){
		
		
		File file = new File(Constant.TEXTBOOK_EPUBPATH+java.io.File.separator+"简明远程教材编写指南（样章）.epub");
		if(!file.exists()){				
			// Creates the folder and an empty target file when the file is missing, before the
			// copy writes into it.
			FileHandlerUtil.createNewDirectory(Constant.TEXTBOOK_EPUBPATH);
			FileHandlerUtil.createNewFile(file.getAbsolutePath());
		}
		// 内容写入本地
		try {
			Log.i("defaulttest","======111======");
			InputStream open = mContext.getAssets().open("res/default.epub");
			FileOutputStream out = new FileOutputStream(file);
			// Copies in 1024-byte chunks until read returns -1, writing only the bytes actually
			// read each time.
			byte[] b = new byte[1024];
			while (true) {
				int read = open.read(b);
				if (read == -1) {
					break;
				}
				out.write(b, 0, read);
			}

			open.close();
			out.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		ArrayList<String> fileList = new ArrayList<String>();
		fileList.add(file.getAbsolutePath());
		mShowProcess = true;
		mHasBook = true;
		saveBooks(fileList, 2);
	}
}
