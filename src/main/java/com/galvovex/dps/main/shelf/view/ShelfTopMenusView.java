/*
 * Runs the bookshelf's top bar: it switches between three header layouts (default, search results,
 * sort/edit), forwards taps and popup-menu choices to one ITopMenuOnClickCallBack, and carries out
 * the edit and import work itself. Delete and group act on the selected IDs in mBookIDs, which
 * selectedBooksChanged replaces. Deletion runs in DeleteBookTask, which removes files, database
 * rows and EPUB reading data, then reports the selection plus child IDs it collected. Import scans
 * per-type folders, inserts or refreshes TextBook rows with generated covers, then hands .dpub
 * packages to a reused DeCompressService whose callbacks post to mHandler to hide the progress bar
 * and refresh the shelf. bindViews and addTopMenuOnClickCallBack must both run before any tap or
 * import callback arrives.
 */
package com.galvovex.dps.main.shelf.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.impl.IOnBooksSelectedChangedListener;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.entity.MainXML;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.my.AlertDialog;
import com.galvovex.dps.main.shelf.impl.IOnPopListOnClickListener;
import com.galvovex.dps.main.shelf.impl.IOnPopSearchOnClickListener;
import com.galvovex.dps.main.shelf.impl.ITopMenuOnClickCallBack;
import com.galvovex.dps.main.shelf.impl.ITopShelfTypeOnClickCallBack;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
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
import java.util.List;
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
 * Implements the selection listener so the shelf can push its current checked book IDs into this
 * view.
 */
public class ShelfTopMenusView implements IOnBooksSelectedChangedListener {
	private RelativeLayout mRlayoutTopDefaultMenu;
	private RelativeLayout mRlayoutSearchListMenu;
	private RelativeLayout mRlayoutSortShelfMenu;
	/**
	 * Holds the three header layouts in the order bindViews adds them; changeLayoutStatus shows
	 * one and hides the rest by comparing view IDs.
	 */
	private List<View> layouts = new ArrayList<View>();

	private TextView mTvSortDelete;
	private TextView mTvSortGroup;
	private TextView mTvSortCompleted;
	private TextView mTvSortSelecteAll;
	private TextView mTvSearchListBack;
	
	private ShelfTypeView mTopShelfTypeView;

	private ImageView mIvFunctionList;
	private ImageView mIvSearch;
	private RelativeLayout mRlFunctionList;
	private RelativeLayout mRlSearch;

	/**
	 * Counts books written by saveBook plus .dpub paths queued for decompression during one
	 * loadFiles run; a total of zero triggers the nothing-to-import toast.
	 */
	private int mImportCount;
	/**
	 * Records that the progress bar is already shown in the current import, so saveBook,
	 * gotoExternalBook and startDeCompress show it only once; loadFiles resets it.
	 */
	private boolean mShowProcess;

	/**
	 * Current selection used by delete and group. Replaced by reference in selectedBooksChanged,
	 * cleared by the Completed button, and extended with child IDs after a delete run.
	 */
	private List<String> mBookIDs = new ArrayList<String>();
	/**
	 * IDs removed during a DeleteBookTask run beyond the selection itself (type 6 papers and books
	 * removed through deleteBook); cleared in onPreExecute so each run starts empty.
	 */
	private List<String> mChildBookIDs = new ArrayList<String>();

	/**
	 * Opened lazily inside deleteBook only when an EPUB (type 2) record is removed, and closed at
	 * the end of doInBackground.
	 */
	private BookSettingsSQLiteDatabase mEpubBookSettingSQL = null;
	private NoteRecordSQLiteDatabase mEpubBookNotesSQL = null;
	private TextBookSQLiteDatabase mBookSQLiteDatabase = null;
	/**
	 * Set when loadFile finds at least one file, and by loadDefaultEpub; decides whether a
	 * decompress error only refreshes the shelf or shows the error text.
	 */
	private boolean mHasBook = false;
	/**
	 * Gates all work in startDeCompress; set by loadDpubFiles when it finds a .dpub file, or from
	 * outside through setHasDpubBook.
	 */
	private boolean mHasDpubBook = false;
	/**
	 * Tracks only taps on the select-all button, so the next tap sends the opposite command.
	 */
	boolean isSelectAll = false;
	private ProgressBar progressbar;
	private Context mContext;
	private Activity mActivity;
	private DeCompressService deCompressService;
	/**
	 * Preferences file "data"; read for user_id and written for cloudshelf_show and bookID.
	 */
	private SharedPreferences sp;

	/**
	 * Creates the book database helper at once so handlers and import can use it; the view fields
	 * stay null until bindViews runs.
	 */
	public ShelfTopMenusView(Context context, Activity activity,
			ProgressBar progress) {
		mActivity = activity;
		mContext = context;
		this.progressbar = progress;
		mBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	private LinearLayout mRlTopLayout;

	/**
	 * The bar whose background is recoloured when leaving edit mode or starting a search; both
	 * places skip the recolour when it is unset.
	 */
	public void setTopLayout(LinearLayout topLayout) {
		mRlTopLayout = topLayout;
	}

	private ITopMenuOnClickCallBack mTopMenuOnClickCallBack = null;

	/**
	 * Keeps one listener, replacing any earlier one. The click, popup, handler and delete paths
	 * call it without a null check, so it must be set before they run.
	 */
	public void addTopMenuOnClickCallBack(ITopMenuOnClickCallBack listener) {
		mTopMenuOnClickCallBack = listener;
	}

	View.OnClickListener mViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The image and its surrounding layout share each case, so a tap on either opens the
			// same popup.
			switch (v.getId()) {
			case R.id.book_shelf_list:
			case R.id.book_shelf_list_layout:
				mIvFunctionList.setPressed(true);
				// Index 0 picks the list popup anchored at the default header; index 1 picks the
				// search popup with no anchor.
				showPopView(mRlayoutTopDefaultMenu, 0);
				break;
			case R.id.book_shelf_search:
			case R.id.book_shelf_search_layout:
				mIvSearch.setPressed(true);
				showPopView(null, 1);
				break;
			case R.id.tv_sort_shelf_selectall:
				if (!isSelectAll) {
					mTopMenuOnClickCallBack
							.doSortShelfCommand(EBookCommand.ALL_SELECTED);
					isSelectAll = true;
				} else {
					mTopMenuOnClickCallBack
							.doSortShelfCommand(EBookCommand.CANCEL_ALL_SELECTED);
					isSelectAll = false;
				}
				break;
			case R.id.tv_sort_completed:
				// Leaving edit mode: the selection is emptied, the bar colour restored and the
				// default header shown before the shelf is told to finish editing.
				if (mBookIDs != null) {
					mBookIDs.clear();
				}
				if (mRlTopLayout != null) {
					mRlTopLayout.setBackgroundColor(Color
							.parseColor("#53b5ef"));
				}
				changeLayoutStatus(mRlayoutTopDefaultMenu);
				mTopMenuOnClickCallBack
						.doSortShelfCommand(EBookCommand.COMPLETE_EDIT_BOOKS);
				Log.i("editable", "ShelfTopMenusView的完成按钮被调用");
				break;
			case R.id.tv_search_back:
				changeLayoutStatus(mRlayoutTopDefaultMenu);
				mTopMenuOnClickCallBack
						.doSearchListBackCommand(EBookCommand.SEARCH_LIST_BACK);
				break;
			case R.id.tv_sort_delete:
				// An empty selection only shows a toast; no dialog opens.
				if (mBookIDs.size() == 0) {
					Toast.makeText(mContext, "请选择待删除书籍", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				showDeleteBookConfirmDialog();
				break;
			case R.id.tv_sort_group:
				if (mBookIDs.size() == 0) {
					Toast.makeText(mContext, "请选择待分组书籍", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// Grouping is refused as soon as any selected row has type 7 or 8, the same types
				// DeleteBookTask expands as containers; one tip dialog is shown and the loop
				// stops.
				for (String id : mBookIDs) {
					TextBook book = mBookSQLiteDatabase.getTextBookById(id);
					if (book.getBookType() == 7 || book.getBookType() == 8) {
						showTips();
						return;
					}
				}

				showCreateNewGroupConfirmDialog();
				break;
			}
		}

	};

	// 创建用户自定义分组
	private void showCreateNewGroupConfirmDialog() {
		// A borderless text field collects the group name; the positive button creates the group
		// and the negative one does nothing further.
		final EditText et = new EditText(mContext);
		et.setHint(mContext.getString(R.string.create_group_confirm));
		et.setBackgroundResource(0);
		et.setTextSize(15);
		AlertDialog builder = new AlertDialog(mContext)
				.builder()
				.setTitle(mContext.getString(R.string.create_group_title))
				.addView(et)
				.setPositiveButton("分组", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						localCreateFile(et.getText().toString());
					}

					// A name that is blank after trimming is rejected with a toast. Otherwise a
					// type 8 group row is inserted with belongType 3, a millisecond-time ID,
					// bookOrder "0,", localCreated "yes" and the saved user_id. Each selected book
					// then gets the group ID and a comma appended to its belong string: belong
					// "123," joined to group "456" becomes "123,456,".
					private void localCreateFile(String groupName) {

						if (groupName.trim().length() != 0) {
							TextBook group = new TextBook();
							group.setGroup("全部");
							group.setBelongType(3);
							group.setTextBookId(System.currentTimeMillis()
									+ "");
							group.setTextBookName(groupName.trim());
							group.setDownloadType(0);
							group.setHasDeCompressed(1);
							group.setHasAccredit(1);
							group.setIsDeleted(0);
							group.setFinish(1);
							group.setBookOrder("0,");
							group.setBookType(8);
							group.setUserID(sp.getString("user_id", ""));
							group.setLocalCreated("yes");
							mBookSQLiteDatabase.insertTextBook(group);

							for (String id : mBookIDs) {
								TextBook book = mBookSQLiteDatabase
										.getTextBookById(id);

								book.setBelong(book.getBelong()
										+ group.getTextBookId() + ",");
								book.setLocalCreated("yes");
								mBookSQLiteDatabase.updateTextBook(book);

							}

							// Asks the shelf to reload rows so the new group and its members show.
							mTopMenuOnClickCallBack
									.doCommand(EBookCommand.UPDATE_TEXTBOOK);

						} else {
							Toast.makeText(mContext,
									"自定义分组创建失败,名称不能为空", Toast.LENGTH_SHORT)
									.show();
						}
					}

				})
				.setNegativeButton(
						mContext.getString(com.syteria.readerx.R.string.cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
		builder.show();
	}

	private void showTips() {
		// The second line of the message, from its first "请" character to the end, is drawn at 0.8
		// of the normal size by the span below.
		String tips = "分组中不能包含多文件/资源包\n" + "\r " + "请移除选中的多文件/资源包";
		SpannableString spannaStr = new SpannableString(tips);
		spannaStr.setSpan(new RelativeSizeSpan(0.8f), tips.indexOf("请"),
				tips.length(), 0);
		AlertDialog ad = new AlertDialog(mContext).builder().setTitle(spannaStr)
				.setTvGravity(Gravity.CENTER)
				.setPositiveButton("好的", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		ad.show();
	}

	/**
	 * Only the confirm button does work: it starts DeleteBookTask, which reads mBookIDs as they
	 * are at that moment.
	 */
	private void showDeleteBookConfirmDialog() {
		AlertDialog ad = new AlertDialog(mContext)
				.builder()
				.setTitle(mContext.getString(R.string.confirm_delete))
				.setTvGravity(Gravity.CENTER)
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				})
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DeleteBookTask task = new DeleteBookTask();
						task.execute();
					}
				});

		ad.show();
	}

	/**
	 * Deletes the selected rows off the UI thread, branching on each row's type: 6 is removed
	 * directly, 7 and 8 are expanded through getBooks, and every other type goes through
	 * deleteBook.
	 */
	class DeleteBookTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared on the UI thread before doInBackground starts filling it.
			mChildBookIDs.clear();
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (String bookID : mBookIDs) {
				// Type 6 rows are recorded as children, their row is deleted and
				// DaoFactory.clearPaper is called; no local file is touched in this branch.
				if (mBookSQLiteDatabase.getTextBookType(bookID) == 6) {
					mChildBookIDs.add(bookID);
					LogTag.i("CF", "paper: " + bookID);
					mBookSQLiteDatabase.deleteBookById(bookID);
					DaoFactory.clearPaper(bookID);
					String bookPath = Constants.PAPER_BASE_PATH + File.separator
							+ bookID;
					continue;
				} else if (mBookSQLiteDatabase.getTextBookType(bookID) == 7) {
					TextBook b = mBookSQLiteDatabase.getTextBookById(bookID);

					if (b.getLocalCreated() != null
							&& b.getLocalCreated().equals("yes")) {
						ArrayList<TextBook> textBooks = getBooks(bookID);
						for (TextBook book : textBooks) {
							book.setLocalCreated(null);
							mBookSQLiteDatabase.updateTextBook(book);
						}
						mBookSQLiteDatabase.deleteBookById(bookID);
					} else {
						ArrayList<TextBook> textBooks = getBooks(bookID);
						for (TextBook book : textBooks) {
							deleteBook(book.getTextBookId());
						}
					}

					continue;
				} else if (mBookSQLiteDatabase.getTextBookType(bookID) == 8) {
					LogTag.i("CF", "multi books: " + bookID);
					TextBook b = mBookSQLiteDatabase.getTextBookById(bookID);
					if (b != null && b.getLocalCreated() != null
							&& b.getLocalCreated().equals("yes")) {
						ArrayList<TextBook> textBooks = getBooks(bookID);
						for (TextBook book : textBooks) {
							book.setLocalCreated(null);
							book.setBelong(null);
							mBookSQLiteDatabase.updateTextBook(book);
						}
						mBookSQLiteDatabase.deleteBookById(bookID);
					} else {
						ArrayList<TextBook> textBooks = getBooks(bookID);
						for (TextBook book : textBooks) {
							if (mBookSQLiteDatabase.getTextBookType(book
									.getTextBookId()) == 6) {
								LogTag.i("CF", "paper: " + book.getBookName());
								mBookSQLiteDatabase.deleteBookById(book
										.getTextBookId());
							} else if (mBookSQLiteDatabase.getTextBookType(book
									.getTextBookId()) == 7) {
								LogTag.i("CF",
										"multi files: " + book.getBookName());
								ArrayList<TextBook> textBooks1 = getBooks(book
										.getTextBookId());
								for (TextBook book1 : textBooks1) {
									LogTag.i("CF",
											"multi files book: "
													+ book1.getBookName());
									deleteBook(book1.getTextBookId());
								}
							} else {
								LogTag.i("CF",
										"multi books book: " + book.getBookName());
								deleteBook(book.getTextBookId());
							}
						}
					}

					continue;
				}
				deleteBook(bookID);
			}

			// Closes the EPUB databases if deleteBook opened them during this run.
			if (mEpubBookSettingSQL != null) {
				mEpubBookSettingSQL.close();
			}

			if (mEpubBookNotesSQL != null) {
				mEpubBookNotesSQL.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Child IDs are appended to the selection list itself so the shelf drops them from
			// view along with the selected rows.
			if (mChildBookIDs != null && mChildBookIDs.size() > 0) {
				mBookIDs.addAll(mChildBookIDs);
			}
			mTopMenuOnClickCallBack
					.doSortShelfDeleteCommand(EBookCommand.DELETE_BOOKS,
							mBookIDs);
			if (progressbar != null) {
				progressbar.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Removes the local file or folder, the row and any pending decompress entry, and records
		 * the ID as a child. It then looks the record up again; cover, per-type folder, EPUB
		 * reading data and related-book cleanup run only if that lookup still returns a record.
		 */
		private void deleteBook(String bookID) {
			String filePath = mBookSQLiteDatabase
					.getTextBookLocalPath(bookID);
			Log.i("hubx", "deletebook路径为空" + filePath);
			File file = null;
			if (!StringUtil.isEmpty(filePath))
				file = new File(filePath);
			if (file != null && file.exists()) {
				if (file.isDirectory()) {
					FileHandlerUtil.deleteDirectory(filePath);
				} else {
					file.delete();
				}
			}

			LogTag.i("CF", "filePath =" + filePath);
			mBookSQLiteDatabase.deleteBookById(bookID);

			if (DeCompressManager.itemIsExist(bookID)) {
				DeCompressManager.removeItem(bookID);
			}
			TextBook textbook = mBookSQLiteDatabase
					.getTextBookByTextBookID(bookID);
			mChildBookIDs.add(bookID);
			if (textbook != null) {
				if (textbook.getCoverLocal() != null) {
					File cover = new File(textbook.getCoverLocal());
					// The cover is deleted only when a non-empty local path was found for the
					// book.
					if (cover.exists() && file != null)
						cover.delete();
				}

				// Types other than 0 and -1 have a per-type folder from FileHelper; the entry
				// named by that folder plus the book ID is removed, whether file or directory.
				if (textbook.getBookType() != 0
						&& textbook.getBookType() != -1) {
					String path = FileHelper.getBookLocalPath(textbook
							.getBookType());
					if (path != null) {
						path = path + bookID;
						File thumbfile = new File(path);
						if (thumbfile.exists()) {
							if (thumbfile.isDirectory()) {
								FileHandlerUtil.deleteDirectory(path);
							} else {
								thumbfile.delete();
							}
						}
					}

					// EPUB settings, notes and bookmarks are keyed by user and book; "xxx" is the
					// user key used when no user_id is saved.
					if (textbook.getBookType() == 2) {
						if (mEpubBookSettingSQL == null) {
							mEpubBookSettingSQL = new BookSettingsSQLiteDatabase(
									mContext);
						}
						mEpubBookSettingSQL.deleteSettingsByBookId(
								sp.getString("user_id", "xxx"), bookID);

						if (mEpubBookNotesSQL == null) {
							mEpubBookNotesSQL = new NoteRecordSQLiteDatabase(mContext);
						}
						mEpubBookNotesSQL.deleteNotesByBookId(
								sp.getString("user_id", "xxx"), bookID);

						// 删除书签
						EpubBookMarkManager epubBookMarkManager = new EpubBookMarkManager(
								mContext);
						epubBookMarkManager.deleteAllMarks(
								sp.getString("user_id", "xxx"), bookID);
					}
				}

				// 删除关联的图书
				if (textbook.getBookType() == 0
						&& !StringUtil.isEmpty(textbook.getRelatedId())) {
					TextBook relatedBook = mBookSQLiteDatabase
							.getTextBookByTextBookID(textbook.getRelatedId());
					filePath = mBookSQLiteDatabase
							.getTextBookLocalPath(textbook.getRelatedId());
					if (filePath != null) {
						File file1 = new File(filePath);
						if (file1.exists()) {
							if (file1.isDirectory()) {
								FileHandlerUtil.deleteDirectory(filePath);
							} else {
								file1.delete();
							}
						}
					}
					if (relatedBook != null) {
						if (relatedBook.getCoverLocal() != null) {
							File cover = new File(relatedBook.getCoverLocal());
							if (cover.exists())
								cover.delete();
						}
						mBookSQLiteDatabase.deleteBookById(relatedBook
								.getTextBookId());
						if (relatedBook.getBookType() == 2) {
							if (mEpubBookSettingSQL == null) {
								mEpubBookSettingSQL = new BookSettingsSQLiteDatabase(
										mContext);
							}
							mEpubBookSettingSQL.deleteSettingsByBookId(
									sp.getString("user_id", "xxx"),
									relatedBook.getTextBookId());

							if (mEpubBookNotesSQL == null) {
								mEpubBookNotesSQL = new NoteRecordSQLiteDatabase(
										mContext);
							}
							mEpubBookNotesSQL.deleteNotesByBookId(
									sp.getString("user_id", "xxx"),
									relatedBook.getTextBookId());
							EpubBookMarkManager epubBookMarkManager = new EpubBookMarkManager(
									mContext);
							epubBookMarkManager.deleteAllMarks(
									sp.getString("user_id", "xxx"),
									relatedBook.getTextBookId());
						}
					}
				}
			}
		}

		/**
		 * Counts a container's members, leaving out type 7 members that have no members of their
		 * own. Example: three members, one of them an empty type 7, gives 2.
		 */
		private int getTotalFileCount(String textBookId) {
			ArrayList<TextBook> list = new ArrayList<TextBook>();
			if (mBookSQLiteDatabase != null) {
				mBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(
						sp.getString("user_id", "xxx"), textBookId, list);
			}

			ArrayList<TextBook> list1 = new ArrayList<TextBook>();
			ArrayList<TextBook> list2 = new ArrayList<TextBook>();
			if (list.size() > 0) {
				for (TextBook textbook : list) {
					list1.clear();
					boolean addBook = true;
					if (textbook.getBookType() == 7
							&& mBookSQLiteDatabase != null) {
						mBookSQLiteDatabase
								.getAllTextBooksForLocalMultiFiles(sp
										.getString("user_id", "xxx"), textbook
										.getTextBookId(), list1);

						if (list1.size() > 0) {
							addBook = true;
						} else {
							addBook = false;
						}
					}
					if (addBook) {
						list2.add(textbook);
					}
				}
			}
			return list2.size();
		}

		/**
		 * Keeps members that have a local path, type 6 members without one, and type 7 or 8
		 * members whose getTotalFileCount is above zero; null entries and other pathless members
		 * are dropped.
		 */
		private ArrayList<TextBook> getBooks(String textBookId) {
			ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
			ArrayList<TextBook> textBookList1 = new ArrayList<TextBook>();
			mBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(
					sp.getString("user_id", "xxx"), textBookId, textBookList);

			if (textBookList == null) {
				return textBookList1;
			}

			for (TextBook book : textBookList) {
				if (book != null) {
					String path = mBookSQLiteDatabase
							.getTextBookLocalPath(book.getTextBookId());
					if (path != null) {
						textBookList1.add(book);
					} else if (book.getBookType() == 6) {
						textBookList1.add(book);
					} else if (book.getBookType() == 8
							|| book.getBookType() == 7) {
						Log.i("", "add local book ########: "
								+ book.getBookName());
						if (getTotalFileCount(book.getTextBookId()) > 0) {
							textBookList1.add(book);
						}
					}
				}
			}

			return textBookList1;

		}

	}

	/**
	 * 显示popupWindows
	 * 
	 * @param anchor
	 * @param typepos
	 */
	private void showPopView(View anchor, int typepos) {

		// Constant.POPTYPE maps the index to the popup's type; the window is shown before its
		// listener is attached.
		ShelfFunctionPopupMenu mPopMenu = new ShelfFunctionPopupMenu(mContext,
				Constant.POPTYPE[typepos]);
		mPopMenu.showPopupWindow(anchor);

		if (typepos == 1) {
			// Submitting a search recolours the bar, switches to the search header and passes the
			// query to the shelf.
			mPopMenu.setOnPopSearchOnClickListener(new IOnPopSearchOnClickListener() {

				@Override
				public void onPopSearchOnClick(String searchStr) {
					if (mRlTopLayout != null) {
						mRlTopLayout.setBackgroundColor(Color
								.parseColor("#53b5ef"));
					}
					changeLayoutStatus(mRlayoutSearchListMenu);
					mTopMenuOnClickCallBack.doSearchCommand(
							EBookCommand.SEARCH_SHOW, searchStr);
				}

			});
		} else {
			mPopMenu.setOnPopListOnClickListener(new IOnPopListOnClickListener() {

				@Override
				public void onPopListSortOnClick() {
					// Sort switches to the edit header and puts the shelf into edit mode.
					changeLayoutStatus(mRlayoutSortShelfMenu);
					mTopMenuOnClickCallBack
							.doSortShelfCommand(EBookCommand.EDIT_BOOKS);
				}

				@Override
				public void onPopListOrderByTypeClick(String ordertype) {
					mTopMenuOnClickCallBack.doOrderShowCommand(
							EBookCommand.SEARCH_SHOW, ordertype);
				}

				@Override
				public void onPopListListModeOnClick() {
					mTopMenuOnClickCallBack
							.doListCommand(EBookCommand.LIST_MODE);
				}

				@Override
				public void onPopListImportOnClick() {
					// Import runs loadFiles directly from the popup callback, so scanning, cover
					// creation and database writes happen on that thread.
					loadFiles();
				}

				@Override
				public void onPopListCloudAllOrUnDownloadOnClick() {
					mTopMenuOnClickCallBack
							.doListCommand(EBookCommand.CLOUD_SHELF_ALLORUNDOWNLOD);
				}
				
				@Override
				public void onPopListDownloadOnClick(){
					mTopMenuOnClickCallBack
					.doCommand(EBookCommand.SHELF_LOCAL);
				}
			});
		}
	}

	/**
	 * Must run before any tap: it fills layouts in default, search, sort order, hides the
	 * shelf-type indicator, and wires one shared click listener to the buttons.
	 */
	public void bindViews(View layout) {
		mRlayoutTopDefaultMenu = (RelativeLayout) layout
				.findViewById(R.id.layout_shelf_normal);
		mRlayoutSearchListMenu = (RelativeLayout) layout
				.findViewById(R.id.layout_searchlist_top);
		mRlayoutSortShelfMenu = (RelativeLayout) layout
				.findViewById(R.id.layout_sort_shelf_top);
		layouts.add(mRlayoutTopDefaultMenu);
		layouts.add(mRlayoutSearchListMenu);
		layouts.add(mRlayoutSortShelfMenu);
		mTvSearchListBack = (TextView) layout.findViewById(R.id.tv_search_back);
		
		mTopShelfTypeView = (ShelfTypeView) layout.findViewById(R.id.id_indicator);
		mTopShelfTypeView.setVisibility(View.GONE);
		mTopShelfTypeView.addTopShelfMenuOnClickCallBack(new ITopShelfTypeOnClickCallBack() {
			
			@Override
			public void doCommand(EBookCommand command) {
				switch (command) {
				case SHELF_LOCAL:
					// The flag is committed before the shelf is told to switch, so code reading
					// cloudshelf_show during the switch sees the new value.
					sp.edit().putBoolean("cloudshelf_show", false).commit();
					mTopMenuOnClickCallBack.doCommand(EBookCommand.SHELF_LOCAL);
					Log.i("quan", "shelf_local被点击"+sp.getBoolean("fromCloud", false));
					break;

				case SHELF_CLOUD:	
					sp.edit().putBoolean("cloudshelf_show", true).commit();
					mTopMenuOnClickCallBack.doCommand(EBookCommand.SHELF_CLOUD);
					break;
				}
			}
		});

		mIvFunctionList = (ImageView) layout
				.findViewById(R.id.book_shelf_list);
		mRlFunctionList = (RelativeLayout) layout
				.findViewById(R.id.book_shelf_list_layout);
		mIvSearch = (ImageView) layout.findViewById(R.id.book_shelf_search);
		mRlSearch = (RelativeLayout) layout
				.findViewById(R.id.book_shelf_search_layout);

		mTvSortSelecteAll = (TextView) layout
				.findViewById(R.id.tv_sort_shelf_selectall);
		mTvSortDelete = (TextView) layout.findViewById(R.id.tv_sort_delete);
		mTvSortCompleted = (TextView) layout
				.findViewById(R.id.tv_sort_completed);
		mTvSortGroup = (TextView) layout.findViewById(R.id.tv_sort_group);
		// The group button starts hidden but keeps its listener, so making it visible is enough to
		// enable grouping.
		mTvSortGroup.setVisibility(View.GONE);

		mTvSortGroup.setOnClickListener(mViewClickListener);
		mTvSortCompleted.setOnClickListener(mViewClickListener);
		mTvSortDelete.setOnClickListener(mViewClickListener);
		mTvSortSelecteAll.setOnClickListener(mViewClickListener);
		mTvSearchListBack.setOnClickListener(mViewClickListener);
		mIvFunctionList.setOnClickListener(mViewClickListener);
		mIvSearch.setOnClickListener(mViewClickListener);
		mRlSearch.setOnClickListener(mViewClickListener);
		mRlFunctionList.setOnClickListener(mViewClickListener);
	}

	/**
	 * now search page switch change status
	 * 
	 * @param v
	 */
	private void changeLayoutStatus(View v) {
		// The target is shown first, then every other layout whose ID differs is hidden; this
		// relies on the three layouts having distinct IDs.
		v.setVisibility(View.VISIBLE);
		for (View view : layouts) {
			if (view.getId() != v.getId()) {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Accepts names ending in lower-case ".dpub" only, unlike fileFilter, which also accepts the
	 * upper-case form; "a.DPUB" is rejected here.
	 */
	private class DpubFlowFilter implements FilenameFilter {

		private boolean isDpub(final String file) {
			return file.endsWith(".dpub");
		}

		@Override
		public boolean accept(File dir, String filename) {
			return this.isDpub(filename);
		}

	}

	/**
	 * 启动文件解压功能
	 * 
	 * @return 找到的dpub文件数量
	 */
	private int startDeCompress() {
		// A folder that cannot be listed yields null, treated as an empty list; decompression is
		// then requested with deletdpub true and the count returned.
		DpubFlowFilter mDirFilter = new DpubFlowFilter();
		ArrayList<String> dpubs = loadDpubFiles(mDirFilter);
		if (dpubs == null) {
			dpubs = new ArrayList<String>();
		}
		int isize = dpubs.size();
		startDeCompress(dpubs, true);
		return isize;
	}

	/**
	 * 按过滤器查找dpub文件
	 * 
	 * @param mDirFilter
	 * @return dpub文件路径列表
	 */
	public ArrayList<String> loadDpubFiles(DpubFlowFilter mDirFilter) {
		// Returns null when the folder cannot be listed and a possibly empty list otherwise; each
		// entry is the folder, a separator and the name. mHasDpubBook is set only when at least
		// one file is found.
		ArrayList<String> dpubList = null;

		File file = new File(Constant.TEXTBOOK_DPUBPATH);
		final File[] dirs = file.listFiles(mDirFilter);
		if (null != dirs) {
			final int length = dirs.length;
			dpubList = new ArrayList<String>();
			for (int i = 0; i < length; i++) {
				dpubList.add(Constant.TEXTBOOK_DPUBPATH + File.separator
						+ dirs[i].getName());
			}
		}

		if (dpubList != null && dpubList.size() > 0) {
			mHasDpubBook = true;
		}
		return dpubList;
	}

	public void setHasDpubBook() {
		mHasDpubBook = true;
	}

	private boolean mExternalDpubBook = false;
	private ArrayList<String> mDecompressDpubs;

	public void setIsExternalDpub() {
		mExternalDpubBook = true;
	}

	/**
	 * Does nothing unless both path and ID are non-empty. For type 0 it sets the main-XML flag,
	 * loads the journal data and, if the page content type is non-null, shows a toast and stops.
	 * Otherwise the ID is saved as "bookID" and LoadingActivity starts with FILEDATA and bookID
	 * extras.
	 */
	private void gotoLoadingActivity(String localPath, String bookID, int bookType) {
		if (!StringUtil.isEmpty(localPath) && !StringUtil.isEmpty(bookID)) {
			if (bookType == 0) {
				Constant.readMainxmlFromLocalFile = true;
				DPSApplication.excutionService.loadJournalData(new File(localPath));
				JournalService journalService = DPSApplication.engine.getJournalService();
				String pageCotentType = journalService.getPageCotentType();
				if (pageCotentType!= null) {
					MyAlertMessage.showToast("非有效电子教材", mContext);
					return;
				}
			}
			Intent intent = new Intent(mContext, LoadingActivity.class);
			intent.putExtra("FILEDATA", localPath);
			intent.putExtra("bookID", bookID);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("bookID", bookID);
			editor.commit();
			mContext.startActivity(intent);
		}
	}

	/***
	 * 开始解压
	 * 
	 * @param dpubs
	 *            source path
	 * @param deletdpub
	 */
	public void startDeCompress(final ArrayList<String> dpubs, boolean deletdpub) {
		// Work happens only when mHasDpubBook is set. An external package whose name already maps
		// to a book is opened directly, skipping decompression; otherwise it is decompressed and
		// onComplete opens it.
		if (mHasDpubBook) {

			if (mExternalDpubBook) {
				String filePath = dpubs.get(0);
				String fileName = DeCompressService.getDpubName(filePath);
				String textBookId = mBookSQLiteDatabase
						.getTextIdByLocalBookName(fileName);
				if (textBookId != null) {
					mExternalDpubBook = false;
					String localPath = mBookSQLiteDatabase
							.getTextBookLocalPath(textBookId);
					gotoLoadingActivity(localPath, textBookId, 0);
					return;
				}
			}

			// The service and its listener are created once and then reused. The listener is
			// attached only here and reads the list of the latest call in onComplete.
			if (deCompressService == null) {
				deCompressService = new DeCompressService();
				deCompressService
						.setOnDecompressCompleteListener(new DeCompressService.IDecompressCompleteListener() {

							@Override
							public void onErrorLog(String logcat) {
								// If ordinary books were saved in this import, an error only hides
								// progress and refreshes (message 2); otherwise message 1 carries
								// the error text to a toast.
								if (mHasBook) {
									mHandler.sendEmptyMessage(2);
								} else {
									Message msg = new Message();
									msg.what = 1;
									msg.obj = logcat;
									mHandler.sendMessage(msg);
								}
							}

							@Override
							public void onComplete(int type) {
								// Opens the first package of the latest call, found through
								// mDecompressDpubs, then clears the external flag so later
								// completions do not reopen it.
								if (mExternalDpubBook) {
									mExternalDpubBook = false;
									String filePath = mDecompressDpubs.get(0);
									String fileName = DeCompressService
											.getDpubName(filePath);
									String textBookId = mBookSQLiteDatabase
											.getTextIdByLocalBookName(fileName);
									String localPath = mBookSQLiteDatabase
											.getTextBookLocalPath(textBookId);
									gotoLoadingActivity(localPath, textBookId, 0);
								}
								mHandler.sendEmptyMessage(2);
							}

						});
			}

			// Stored before the service starts so onComplete reads the list of this call.
			mDecompressDpubs = dpubs;
			deCompressService.startDeCompressByImport(dpubs, mContext,
					deletdpub);
			// Queued packages count toward mImportCount, so a run with only .dpub files still
			// shows progress rather than the nothing-to-import toast.
			mImportCount += dpubs.size();
			if (!mShowProcess) {
				mShowProcess = true;
				progressbar.setVisibility(View.VISIBLE);
			}
		} else {
			// With no packages, a run that saved ordinary books still gets message 2 to hide the
			// progress bar and refresh.
			if (mHasBook) {
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * 加载所有本地图书文件，并保存到书架中。
	 */
	public void loadFiles() {
		// Resets the counters, scans types 1, 2, 3, 4, 5 and 9 in that order, then the .dpub
		// folder. Example: two PDFs and one package give mImportCount 3 and leave progress showing
		// until mHandler hides it.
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
			Toast.makeText(mContext, "无资源可导入", Toast.LENGTH_SHORT).show();
		} else {
			progressbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载指定路径SD卡下的文件，并将找到的文件保存到书架中
	 * 
	 * @param bookType
	 *            : 图书类型编码
	 * @param fileType
	 *            : 图书文件格式
	 */
	public void loadFile(int bookType, String[] fileType) {
		// Names are appended straight to the folder path with no separator, so the path from
		// FileHelper.getBookLocalPath must end with one for the entries to be valid.
		ArrayList<String> fileList = null;
		String bookPath = FileHelper.getBookLocalPath(bookType);
		File file = new File(bookPath);
		final File[] dirs = file.listFiles(new fileFilter(fileType));
		if (null != dirs) {
			final int length = dirs.length;
			fileList = new ArrayList<String>();
			for (int i = 0; i < length; i++) {
				fileList.add(bookPath + dirs[i].getName());
			}
		}

		if (fileList != null && fileList.size() > 0) {
			this.mHasBook = true;
			saveBooks(fileList, bookType);
		}
	}

	/**
	 * 保存book列表到数据库中。
	 * 
	 * @param bookType
	 */
	private void saveBooks(ArrayList<String> books, int bookType) {
		if (books == null || books.size() == 0)
			return;

		// Recreated only if the constructor's helper is missing.
		if (mBookSQLiteDatabase == null) {
			mBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}

		for (String book : books) {
			saveBook(book, bookType);
		}
	}

	/**
	 * bookName is the file name without its last extension and serves as ID and lookup key:
	 * "/x/Intro.v2.pdf" gives "Intro.v2" and file name "Intro.v2.pdf". A path with no dot makes
	 * substring throw.
	 */
	private boolean saveBook(String bookPath, int bookType) {
		String coverpath = null;

		String bookName = bookPath.substring(bookPath.lastIndexOf("/") + 1,
				bookPath.lastIndexOf("."));
		String fileName = bookPath.substring(bookPath.lastIndexOf("/") + 1);
		LogTag.i("loading", "====>>>>>>>>bookName: " + bookName);
		LogTag.i("loading", "======>>>>>fileName: " + fileName);

		TextBook textBook;
		// An existing record is refreshed only when its finish flag is not 1; a finished record is
		// still written back unchanged and counted.
		if (mBookSQLiteDatabase.checkIsBookExistByLocalBookID(bookName)) {
			LogTag.i("loading", "======>>>>>exist");
			if (!mShowProcess) {
				mShowProcess = true;
				progressbar.setVisibility(View.VISIBLE);
			}

			textBook = mBookSQLiteDatabase
					.getTextBookByLocalBookName(bookName);
			if (textBook != null && textBook.getFinish() != 1) {
				if (textBook.getCoverLocal() != null
						&& new File(textBook.getCoverLocal()).exists()) {
					coverpath = textBook.getCoverLocal();
				} else {
					LogTag.i("loading", "======>>>>>exist get cover");
					// A missing cover is regenerated using the record's existing ID as the cover
					// file suffix.
					coverpath = getCover(bookPath, bookType,
							textBook.getTextBookId());
					if (coverpath != null && !coverpath.equals(textBook.getCoverLocal())) {
						textBook.setCoverLocal(coverpath);
						textBook.setCoverName(bookName);
						textBook.setCoverUrl(coverpath);
						LogTag.i("loading", "======>>>>>exist get cover done");
					} else {
						LogTag.i("loading", "======>>>>>exist can not get cover ");
					}
				}
				// Called while finish is still not 1, which getTextBookMainXml checks, before the
				// flags below mark the record finished.
				if (textBook.getDownloadType() != 0) {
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
				progressbar.setVisibility(View.VISIBLE);
			}

			// A new record uses the name as ID, file name, local book name and cover name, so a
			// later import of the same name finds it; the random UUID only names the cover file.
			textBook = new TextBook();

			String localID = java.util.UUID.randomUUID().toString();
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
			try {
				textBook.setFileSize(FileHelper.getFileSizeStr(new File(
						bookPath)));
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

		if (textBook != null) {
			// Every record reaching here is counted and upserted, found or new.
			mImportCount++;
			mBookSQLiteDatabase.insertTextBookOrUpdate(textBook);
		}

		return true;
	}

	/**
	 * Looks the book up by file name without its extension. A match opens directly. Otherwise
	 * the book is inserted with meta "external", opened, and the shelf list is refreshed.
	 */
	public void gotoExternalBook(String bookPath, int bookType) {
		String bookName = bookPath.substring(bookPath.lastIndexOf("/") + 1,
				bookPath.lastIndexOf("."));
		String fileName = bookPath.substring(bookPath.lastIndexOf("/") + 1);
		LogTag.i("loading", "====>>>>>>>>bookName: " + bookName);
		LogTag.i("loading", "======>>>>>fileName: " + fileName);

		String textBookId = mBookSQLiteDatabase.getTextIdByLocalBookName(bookName);
		if (textBookId != null) {
			gotoLoadingActivity(bookPath, textBookId, bookType);
		} else {
			textBookId = bookName;
			LogTag.i("loading", "======>>>>> new ");

			if (!mShowProcess) {
				mShowProcess = true;
				progressbar.setVisibility(View.VISIBLE);
			}

			TextBook textBook = new TextBook();

			String localID = java.util.UUID.randomUUID().toString();
			textBook.setUserID(sp.getString("user_id", "xxx"));
			textBook.setDescription("");
			textBook.setDownloadType(0);
			textBook.setFileUrl(bookPath);
			textBook.setFinish(1);
			textBook.setHasDeCompressed(1);
			textBook.setMeta("external");
			textBook.setTextBookId(bookName);
			textBook.setTextBookName(bookName);
			textBook.setTime(System.currentTimeMillis());
			textBook.setGroup("全部");
			textBook.setUserID(sp.getString("user_id", "xxx"));
			textBook.setIsDeleted(0);
			textBook.setBookType(bookType);
			textBook.setFileName(fileName);
			try {
				textBook.setFileSize(FileHelper.getFileSizeStr(new File(
						bookPath)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			textBook.setHasAccredit(1);
			textBook.setLocalBookName(bookName);

			String coverpath = getCover(bookPath, bookType, localID);
			textBook.setCoverLocal(coverpath);
			textBook.setCoverName(bookName);
			textBook.setCoverUrl(coverpath);
			mBookSQLiteDatabase.insertTextBookOrUpdate(textBook);

			gotoLoadingActivity(bookPath, textBookId, bookType);

			// Hides progress and refreshes the shelf so the inserted record appears.
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * A fetch starts only for an unfinished record whose stored main XML is null or empty; it
	 * receives the book ID and user ID.
	 */
	private void getTextBookMainXml(TextBook textbook) {
		// 下载mainxml
		if (textbook.getFinish() != 1) {
			LogTag.i("getTextBookMainXml", "DownLoadTask init");

			String mainXmlContent = textbook.getMainxml();
			if (mainXmlContent == null || "".equals(mainXmlContent)) {

				String[] mParams = { textbook.getTextBookId(),
						textbook.getUserID() };
				DownLoadTask downloadThread = new DownLoadTask();
				downloadThread.execute(mParams);
			}
		}
	}

	/**
	 * A MainXML result has its rs text stored in the mainxml column; any other result clears
	 * mainxml and sets accredit, finished and decompressed to 0 for that book.
	 */
	class DownLoadTask extends AsyncTask<String, Integer, Boolean> {
		String errorMessage = null;

		@Override
		protected Boolean doInBackground(String... params) {

			String textBookId = params[0];
			String userId = params[1];

			Object obj = getMainXml(textBookId, userId);
			boolean isTrue = obj instanceof MainXML;
			if (isTrue) {
				MainXML mainXml = (MainXML) obj;
				mBookSQLiteDatabase.updateTextBookColumnItem("mainxml",
						mainXml.getRs(), textBookId);
			} else {
				JSONObject object = (JSONObject) obj;
				mBookSQLiteDatabase.updateTextBookColumnItem("mainxml", "",
						textBookId);
				mBookSQLiteDatabase.updateTextBookColumnItem("accredit", 0,
						textBookId);
				mBookSQLiteDatabase.updateTextBookColumnItem("finished", 0,
						textBookId);
				mBookSQLiteDatabase.updateTextBookColumnItem("decompressed", 0,
						textBookId);
			}
			return isTrue;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

		}
	}

	/**
	 * 获取mainxml内容
	 * 
	 * @param bookID
	 * @param userID
	 */
	private Object getMainXml(String bookID, String userID) {
		// Query arguments are passed as name=value strings: the device ID as udid, the book ID as
		// uuid and the user ID as schoolId.
		Object obj = new CloudPlatformsUtils(mContext).getCloudMessage(
				"itname=getMainXML",
				"udid=" + AndroidUtils.getDeviceId(mContext), "uuid=" + bookID,
				"schoolId=" + userID, "type=0", "Itver=1.1");
		return obj;
	}

	/**
	 * 按扩展名过滤文件（小写或大写）
	 */
	private class fileFilter implements FilenameFilter {

		private String[] type;

		public fileFilter(String[] fileType) {
			type = fileType;
		}

		private boolean isValidFile(final String file) {
			for (int i = 0; i < type.length; i++) {

				if ((file.endsWith(type[i])) || file.endsWith(type[i].toUpperCase())) {
					return true;
				}

			}
			return false;
		}

		@Override
		public boolean accept(File dir, String filename) {
			return this.isValidFile(filename);
		}

	}

	/**
	 * The cover file is Constant.TEXTBOOK_COVER, a separator and "ematerial_" plus uuid. An
	 * existing file is returned without regeneration. Type 9 yields null, unlisted types keep the
	 * computed path, and any exception yields null.
	 */
	public String getCover(String bookPath, int bookType, String uuid) {
		String coverPath = Constant.TEXTBOOK_COVER + File.separator
				+ "ematerial" + "_" + uuid;
		File file = new File(coverPath);
		if (!file.exists()) {
			if (bookPath != null) {

				try {
					switch (bookType) {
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
						coverPath = getVideoCover(bookPath, coverPath);
						break;
					case 5:
						coverPath = getImageCover(bookPath, coverPath);
						break;
					case 9:
						coverPath = null;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					coverPath = null;
					LogTag.i("getCover", "get cover exception");
				}

			}
		}

		return coverPath;
	}

	/**
	 * Renders the whole page into a box of at most 400 pixels on the long side, keeping the aspect
	 * ratio: a 600 by 800 page becomes 300 by 400, an 800 by 600 page 400 by 300. Returns null for
	 * a null document or page.
	 */
	protected Bitmap createThrumb(CodecDocument document, int pageNo) {

		Bitmap bitmap = null;

		if (document == null)
			return bitmap;

		final RectF pageSliceBounds = new RectF(0, 0, 1, 1);
		CodecPage page = document.getPage(pageNo);

		if (page == null) {
			return null;
		}
		int width = 400;
		int height = 400;
		float pageWidth = page.getWidth();
		float pageHeight = page.getHeight();
		// 按页面宽高比缩放到400以内
		if (pageHeight > pageWidth) {
			width = (int) (400.0F * pageWidth / pageHeight);
		} else {
			height = (int) (400.0F * pageHeight / pageWidth);
		}
		final BitmapRef bitmapBuf = page.renderBitmap(null, width, height,
				pageSliceBounds);

		if (bitmapBuf != null) {
			// The bitmap is taken from the reference before the reference is recycled and
			// released.
			bitmap = bitmapBuf.getBitmap();
			bitmapBuf.recycle();
			BitmapManager.release(bitmapBuf);
		}

		return bitmap;

	}

	/**
	 * Returns "" for an empty target path or when nothing was rendered, and the target path once
	 * the bitmap has been saved.
	 */
	public String getCoverThumbnail(CodecDocument document, String path) {
		String coverPath = "";
		if (path.length() <= 0) {
			return coverPath;
		}
		Bitmap bitmap = createThrumb(document, 0);
		if (bitmap != null) {
			coverPath = path;
			FileHelper.saveBitmap(coverPath, bitmap);
			bitmap.recycle();
		}
		return coverPath;
	}

	/**
	 * The document is recycled in finally, whether or not thumbnail creation throws.
	 */
	public String getPdfCover(String bookPath, String coverPath) {
		PdfContext pdfContext = new PdfContext();
		CodecDocument document = pdfContext.openDocument(bookPath, "");
		try {
			return getCoverThumbnail(document, coverPath);
		} finally {
			if (document != null) {
				document.recycle();
			}
		}
	}

	/**
	 * Writes the EPUB's cover image to the target path; any exception yields null.
	 */
	public String getEpubCover(String bookPath, String coverPath) {

		try {
			Book book = new Book(bookPath, null);
			book.export(book.coverImage(), coverPath);
		} catch (Exception e) {
			e.printStackTrace();
			coverPath = null;
		}

		return coverPath;
	}

	/**
	 * Saves either the track's album art or the default music drawable; the result is whatever
	 * FileHelper.saveBitmap returns.
	 */
	public String getAudioCover(String bookPath, String coverPath) {
		File f = new File(bookPath);
		return FileHelper.saveBitmap(coverPath, getImage(f));
	}

	public String getVideoCover(String bookPath, String coverPath) {
		Bitmap thumbnail = FileHelper.createVideoThumbnail(bookPath);
		return thumbnail == null ? null : FileHelper.saveBitmap(coverPath,
				thumbnail);
	}

	/**
	 * The image is scaled to 200 by 245 and saved at quality 50; an IOException is only logged and
	 * the target path is still returned.
	 */
	public String getImageCover(String bookPath, String coverPath) {
		try {
			Bitmap b = BitmapUtils.scaleImageFile(bookPath, 200, 245);
			BitmapUtils.saveFileByQuality(b, coverPath, 50);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return coverPath;
	}

	/**
	 * Any failure in the MediaStore lookup, including no matching track, falls back to the default
	 * music drawable.
	 */
	private Bitmap getImage(File f) {
		Bitmap bm;
		String albumArt;
		Cursor currentCursor = null;
		try {
			currentCursor = getCursor(f.getAbsolutePath());
			int album_id = currentCursor.getInt(currentCursor
					.getColumnIndexOrThrow("album_id"));
			albumArt = getAlbumArt(album_id);
		} catch (Exception e) {
			albumArt = null;
		} finally {
			if (currentCursor != null) {
				currentCursor.close();
			}
		}

		if (albumArt == null) {
			bm = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.music_default);
		} else {
			bm = BitmapFactory.decodeFile(albumArt);
		}
		return bm;
	}

	/**
	 * Walks every audio row ordered by title key until the DATA column equals the path. With no
	 * match or no rows the cursor ends outside the data, so the getInt in getImage throws and the
	 * default image is used.
	 */
	private Cursor getCursor(String filePath) {
		Cursor c = mContext.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Audio.Media.TITLE_KEY);

		if (c.moveToFirst()) {

			while (!c.getString(c
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
					.equals(filePath)
					&& c.moveToNext())
				;
		}
		return c;
	}

	/**
	 * Queries the albums table row for the ID and returns the first album_art value, or null when
	 * the result is empty.
	 */
	private String getAlbumArt(int album_id) {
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
	 * Copies the bundled asset res/default.epub over a file of fixed name in the EPUB folder on
	 * each call, then saves it as type 2. mShowProcess is set first, so saveBook leaves the
	 * progress bar alone; a failed copy is only logged and the record is still saved.
	 */
	public void loadDefaultEpub() {
		File file = new File(Constant.TEXTBOOK_EPUBPATH + File.separator
				+ "简明远程教材编写指南（样章）.epub");
		if (!file.exists()) {
			FileHandlerUtil.createNewDirectory(Constant.TEXTBOOK_EPUBPATH);
			FileHandlerUtil.createNewFile(file.getAbsolutePath());
		}
		try {
			Log.i("defaulttest", "======2222======");
			InputStream in = mContext.getAssets().open("res/default.epub");
			FileOutputStream fos = new FileOutputStream(file);
			int length = 0;
			byte[] buffer = new byte[1024];
			while ((length = in.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}
			in.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ArrayList<String> fileList = new ArrayList<String>();
		fileList.add(file.getAbsolutePath());
		this.mShowProcess = true;
		this.mHasBook = true;
		saveBooks(fileList, 2);
	}

	/**
	 * A null or empty list is ignored and the earlier selection kept; otherwise the given list
	 * object itself becomes mBookIDs.
	 */
	@Override
	public void selectedBooksChanged(ArrayList<String> selectedIDs) {

		if (selectedIDs == null || selectedIDs.size() == 0) {
			return;
		}
		mBookIDs = selectedIDs;
	}

	/**
	 * Created without a looper argument, so it runs on the constructing thread's looper. Message 1
	 * hides progress, shows the error text and reloads rows; message 2 hides progress and sends
	 * the import refresh.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressbar.setVisibility(View.GONE);
				String logcat = (String) msg.obj;
				MyAlertMessage.showToast(logcat, mContext);
				mTopMenuOnClickCallBack.doCommand(EBookCommand.UPDATE_TEXTBOOK);
				break;
			case 2:
				progressbar.setVisibility(View.GONE);
				mTopMenuOnClickCallBack.doListCommand(EBookCommand.IMPORT_TEXTBOOK);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Delegates to the shelf-type view's cloud tab; does nothing before bindViews has found that
	 * view.
	 */
	public void goToCloudShelf() {
		if (mTopShelfTypeView != null) {
			mTopShelfTypeView.performCloudClick();
		}
	}

}
