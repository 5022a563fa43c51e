/*
 * Shows the signed-in user's cloud shelf books from the local text-book database in a grid,
 * filtered by group, search tag or sort order, and handles taps and long presses on them. All
 * three constructors run initialData, which reads the "data" shared preferences to choose list or
 * grid layout and then loads the user id, the database and the general key. Callers then use
 * onResume or setBookGroup; these fetch books through getBooksByGroupName and pass them through
 * setBooks to a BookAdapter and a BookHandler. In edit mode a tap toggles selection and keeps
 * mSelectedBookIndexSet and mSelectedBookIdSet in step. Otherwise a tap opens the book in a screen
 * chosen by its type, after date and flag checks. doCommand lets the owner switch editing,
 * select-all and cancel states.
 */
package com.galvovex.dps.base.shelf.viewcloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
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
import com.galvovex.dps.base.shelf.view.BookGroupViewPager;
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

public class CloudShelfView extends GridView implements IBookShelfEditCallBack {
	// 设定日志
	private static final String TAG = "BookShelfView";
	/**
	 * Intent extra key under which the book's local path is passed to LoadingActivity.
	 */
	public static final String FILEPATH = "FILEDATA";
	private Context mContext;
	private BookAdapter mAdapter;
	private TextBookSQLiteDatabase mTextBookSQLiteDatabase;
	private Bitmap background;
	private BookHandler mHandler;
	/**
	 * Books currently shown; a grid position indexes into this list. It is replaced only through
	 * setBooks and is null before the first load and after destory.
	 */
	private ArrayList<TextBook> mBooks = null;
	private SharedPreferences mSp;
	private String mUserID;
	/**
	 * Group currently shown; setBookGroup records it after loading and updateGroupItemBooks
	 * reloads it. It is "-100" until setBookGroup first runs.
	 */
	private String mGroupName = "-100";
	/**
	 * Key handed to the adapter and to passport lookups; taken from BookGroupViewPager in
	 * initialise and replaced by onResume.
	 */
	private String mGeneralkey;
	private boolean mIsEditBook = false;
	private boolean isUpLoad = false;
	/**
	 * Value returned by the Utils grid setup, later passed to the orientation layout helpers in
	 * onDirectionChanged.
	 */
	private int mWidth;
	private IBookItemSelectedChangedListener mBookItemSelectedChangedListener;
	private boolean flag = true;
	/**
	 * Positions in mBooks of the selected items, kept parallel to the ID list below; setBooks
	 * rebuilds it from the IDs whenever the list changes in edit mode.
	 */
	private ArrayList<Integer> mSelectedBookIndexSet = new ArrayList<Integer>();// 保存选中项的位置
	private ArrayList<String> mSelectedBookIdSet = new ArrayList<String>();// 保存选中项的ID

	/**
	 * True between onMeasure and onLayout, and mirrored into the adapter each time it changes.
	 */
	public boolean onMeasure = false;

	public CloudShelfView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialData(context);
	}

	public CloudShelfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialData(context);
	}

	public CloudShelfView(Context context) {
		super(context);
		initialData(context);
	}

	/***
	 * 图书点击事件
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// The holder is the tag the adapter set on the item view; its boodID serves both as
			// the selection key and as the database lookup key.
			BookViewHolder holder = (BookViewHolder) view.getTag();
			LogTag.i(TAG, "点击的position=" + position);
			// 判断是否是编辑状态
			if (mIsEditBook) {
				// The position is first looked up with indexOf because remove(int) removes by list
				// index, not by value. For example, with selected positions [4, 1], tapping
				// position 1 finds index 1 and leaves [4]. The ID list's remove(String) removes by
				// value.
				if (mSelectedBookIndexSet.contains(position)) {
					int index = mSelectedBookIndexSet.indexOf(position);
					mSelectedBookIndexSet.remove(index);
					mSelectedBookIdSet.remove(holder.boodID);
					// The selection mark is toggled directly on the tapped child, so it changes
					// without an adapter refresh.
					view.findViewById(R.id.selecting_book).setVisibility(
							View.INVISIBLE);
					if (mBookItemSelectedChangedListener != null) {
						mBookItemSelectedChangedListener
								.cancelSelected(holder.boodID);
					}
				} else {
					mSelectedBookIndexSet.add(position);
					mSelectedBookIdSet.add(holder.boodID);
					view.findViewById(R.id.selecting_book).setVisibility(
							View.VISIBLE);
					if (mBookItemSelectedChangedListener != null) {
						mBookItemSelectedChangedListener
								.selected(holder.boodID);
					}
				}
			} else {
				// The book is reloaded from the database by id rather than taken from mBooks, so
				// its finish, accredit and decompressed flags are the stored values.
				TextBook textBook = mTextBookSQLiteDatabase.getTextBookById(holder.boodID);
				if (textBook != null) {
					// 为多文件时跳转到多文件跳转页面
					if (textBook.getBookType() == 7) {
						gotoMultiFilesActivity(textBook.getId());
					} else if (textBook.getBookType() == 8) {
						gotoMultiBooksActivity(textBook.getId());
					}
					// 如果没有下载完
					else if (textBook.getFinish() == 0) {
						// For an unfinished download, clicking the item's download-status view
						// hands the action to that view's own listener; nothing opens here.
						view.findViewById(R.id.text_downloadstatus).performClick();
					} else {
						// checkBookAccredit shows its own toast when it refuses. The book opens
						// only when that check passes and both the accredit and decompressed flags
						// are 1; otherwise the tap does nothing.
						boolean isPeimited = checkBookAccredit(textBook);
						// 判断书是否授权
						if (isPeimited && textBook.getHasAccredit() == 1	&& textBook.getHasDeCompressed()==1) {
							String textbook = mTextBookSQLiteDatabase.getTextBookLocalPath(holder.boodID);

							int bookType = textBook.getBookType();

							// Type 6 skips the file check and may continue with a null or missing
							// path. Every other type needs something to exist at the stored local
							// path.
							if (bookType != 6
									&& (textbook == null || !(new File(textbook)).exists())) {
								MyAlertMessage.showToast("此书不存在!", mContext);
							} else {
								// 记录最近打开的图书
								StringBuilder temp=new StringBuilder();
								temp.append(mSp.getString("recentlybooks",""));
								temp.append(textBook.getTextBookId()+",");
								SharedPreferences.Editor edit = mSp.edit();
								edit.putString("recentlybooks",temp.toString());
								edit.commit();
								Log.i("quan","打开文件时云端"+mSp.getString("recentlybooks","数据为空"));
								Log.i("json","json"+temp.toString());
								Log.i("book", "eeee====>>>>>>>textbook: "+textbook);
								Log.i("book", "eeee====>>>>>>>bookType: "+bookType);
								// Type 0 goes through gotoMainActivity, which checks Main.xml or
								// the passport first. Types 1 and 2 fall to the last branch, which
								// sends a passport, and -1 is rejected.
								if (bookType == 0) {
									Log.i("dpub", "dpub====>>>>>>>textbook: "+textbook);
									gotoMainActivity(textbook, textBook, textBook.getId());
								} else if (bookType == -1) {
									MyAlertMessage.showToast("非有效电子教材", mContext);
								} else if (bookType != 1 &&  bookType != 2) {
									// Type 9 is marked as read and then handed to an external app
									// with the PowerPoint MIME type.
									if (bookType==9) {
										Log.i(TAG, "ppt: "+textbook);
										updateReadProgress(textBook);
										// Before API 24 a plain file Uri may be put in an intent.
										// From 24 on, exposing a file Uri throws
										// FileUriExposedException, so a FileProvider content Uri
										// with a read grant is used instead.
										if (Build.VERSION.SDK_INT < 24) {
								      Intent intent = new Intent("android.intent.action.VIEW");
				              intent.addCategory("android.intent.category.DEFAULT");
				              // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the view's
				              // context is not an Activity.
				              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				              Uri uri = Uri.fromFile(new File(textbook));
				              intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
				              getContext().startActivity(intent);	
										} else {
											Intent intent = new Intent("android.intent.action.VIEW");    
											Uri pptURI = FileProvider.getUriForFile(getContext().getApplicationContext(), "com.galvovex.dps.founderreader", new File(textbook));
											intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);   //添加这一句表示对目标应用临时授权该Uri所代表的文件
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 		
											intent.setDataAndType(pptURI, "application/vnd.ms-powerpoint");
											getContext().startActivity(intent);
										}
									} else if (bookType==13){
										// Type 13 is not opened; the dialog only points to the
										// Constant.TEXTBOOK_ZIP folder, and the confirm button's
										// listener is empty.
										String title="提示";
                                        String msg="文件已下载，请进入"+Constant.TEXTBOOK_ZIP+"目录查看";
                                        new AlertDialog(mContext)
                                        .builder()
                                        .setTitle(title)
                                        .setMsg(msg)
                                        .setTvGravity(Gravity.CENTER)
                                        .setPositiveButton("确认", new OnClickListener() {
                                           @Override
                                           public void onClick(View v) {}
                                        }).show();
									} else {
										// Other types go to LoadingActivity with the path, id and
										// general key. As in each opening branch here, the id is
										// also stored under "bookID" in the preferences.
										Intent intent = new Intent(getContext(), LoadingActivity.class);
										intent.putExtra(FILEPATH, textbook);
										intent.putExtra("bookID", textBook.getId());
										intent.putExtra("generalkey", mGeneralkey);
										SharedPreferences.Editor editor = mSp
												.edit();
										editor.putString("bookID",
												textBook.getId());
										editor.commit();
										getContext().startActivity(intent);
									}
								}
								else {
									// Types 1 and 2 get a passport derived from the book and the
									// general key, and pass it in place of the key.
									Editor editor;
									String passport = AndroidUtils.getPassport(mContext, textBook, mGeneralkey);
									Intent intent = new Intent(getContext(), LoadingActivity.class);
									intent.putExtra(FILEPATH, textbook);
									intent.putExtra("bookID", textBook.getId());
									intent.putExtra("passport", passport);
									editor = mSp.edit();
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
	};

	/***
	 * 图书长按事件
	 */
	private android.widget.AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		// The dialog reads mBooks at the tapped position, so mBooks must match the adapter's
		// order. Its open callback subtracts the first visible position because getChildAt counts
		// only on-screen children: position 25 with first visible 20 is child 5. Returning false
		// does not mark the long press as consumed.
		public boolean onItemLongClick(AdapterView<?> parent,
				View view, int position, long id) {

			BookDetailDialog bookDetailDialog = new BookDetailDialog(mContext,
					mBooks.get(position).getTextBookId(), position);
			bookDetailDialog
					.setOpenBookListener(new BookDetailDialog.IOpenBookListener() {

						@Override
						public void openBook(final int position,
								String textBookId) {
							int currentChildIndex = position
									- getFirstVisiblePosition();
							performItemClick(getChildAt(currentChildIndex),
									position, position);
						}
					});
			bookDetailDialog.show();
			return false;
		}
	};

	/**
	 * The MODE_CLOUDLIST preference picks list layout and defaults to grid. initialise runs after
	 * either branch, so mContext and the database are set in both cases.
	 */
	public void initialData(Context context) {
		mSp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		if (mSp.getBoolean(Constant.MODE_CLOUDLIST, false)) {
			initialiseGridViewForList(context);
		} else {
			initialiseGridView(context);
		}
		initialise(context);
	}

	/**
	 * In list mode mContext is not assigned here (initialise sets it just afterwards), and no
	 * scroll listener is installed.
	 */
	private void initialiseGridViewForList(Context context) {
		mSp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		if (DPSApplication.isPad) {
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_shelf_bg);
		} else {
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_shelf_bg_cellphone);
		}

		mWidth = Utils.initialiseGridViewListMode(context, this);
	}

	private void initialiseGridView(Context context) {
		mContext = context;
		
		
		if (DPSApplication.isPad) {
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_shelf_bg);
		} else {
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_shelf_bg_cellphone);
		}

		mWidth = Utils.initialiseGridView(mContext, this);
		// Pauses ImageLoader during both scroll and fling (the two true flags), so cover loading
		// waits until the grid settles.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		setOnScrollListener(listener);
	}

	private void initialise(Context context) {
		mContext = context;
		mSp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		// "XX" stands in as the user id when none is stored; every user-scoped query below uses
		// this value.
		mUserID = mSp.getString("user_id", "XX");
		if (mTextBookSQLiteDatabase == null) {
			mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}

		mGeneralkey = BookGroupViewPager.GerneralKey;
	}

	/***
	 * 当活动执行onResume时需要调用的方法
	 */
	public void onResume(String generalkey) {
		LogTag.i(TAG, "onResume");
		mGeneralkey = generalkey;
		setBookGroup("全部");
	}

	/**
	 * Clears the selection and book list, cancels pending handler messages, drops the adapter and
	 * handler, and closes the database. A later setBooks would create a new handler and adapter.
	 */
	public void destory() {
		LogTag.i(TAG, "destory");
		mSelectedBookIndexSet.clear();
		mSelectedBookIdSet.clear();
		if (mBooks != null) {
			mBooks.clear();
			mBooks = null;
		}
		mItemClickListener = null;

		if (mAdapter != null) {
			mAdapter = null;
		}

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		if (mTextBookSQLiteDatabase != null) {
			mTextBookSQLiteDatabase.close();
		}
	}

	/**
	 * Returns the live list rather than a copy, so callers see and can change the selection
	 * directly.
	 */
	public ArrayList<String> getSelectedBookIdSet() {
		return this.mSelectedBookIdSet;
	}

	/**
	 * A need_update of 1 is simply cleared to 0. A value of 2 marks a multi-file container, which
	 * is cleared only when none of its children has need_update 1 together with finish 1. For
	 * example, children (1,1) and (0,1) keep the flag, while (1,0) and (0,1) clear it.
	 */
	public void checkBookUpdate(TextBook textBook) {
		if (textBook.getNeedUpdate() == 1) {
			mTextBookSQLiteDatabase.updateTextBookColumnItem("need_update", 0,
					textBook.getId());
		} else if (textBook.getNeedUpdate() == 2) { // 多文件操作
			ArrayList<TextBook> bookList = new ArrayList<TextBook>();
			bookList = mTextBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(mUserID, textBook.getId(), bookList);
			boolean updateShow = false;
			for (TextBook book : bookList) {
				if (book.getNeedUpdate() == 1 && book.getFinish() == 1) {
					updateShow = true;
					break;
				}
			}
			if (updateShow == false) {
				mTextBookSQLiteDatabase.updateTextBookColumnItem("need_update",
						0, textBook.getId());
			}

			return;
		}

	}

	/**
	 * Stores "已读" under read_progress keyed by textbook id and uploads the same value. Nothing
	 * happens if the database is null.
	 */
	public void updateReadProgress(TextBook textBook) {
		String readString = "已读";
		if (mTextBookSQLiteDatabase != null) {
			mTextBookSQLiteDatabase.updateTextBookColumnItem("read_progress",
					readString, textBook.getTextBookId());
			SynEpubEducationRecordManager.uploadReadProcess(mContext, textBook.getTextBookId(), readString);
		}
	}

	/**
	 * Runs DownTask off the main thread with the plist path as the first parameter and the book
	 * folder as the second.
	 */
	protected void checkAccredit(File sourceXML, String thisBookPath) {
		DownTask checkTask = new DownTask();
		String[] strs = { sourceXML.getAbsolutePath(), thisBookPath };
		checkTask.execute(strs);
	}

	/**
	 * 检查时间，授权
	 * 
	 * @param book
	 *            :图书对象
	 * @return false:图书时间未到，授权时间已过
	 */
	public boolean checkBookAccredit(TextBook book) {
		// Only download type 3 is date-limited; every other type passes. Parsed dates fall at
		// midnight, so the book is refused before the begin day, and from the first moment of the
		// extended-end day onward. A day after endDate but before endDateExtend still passes, and
		// endDateResult does not affect the result.
		boolean isPermitted = true;

		// 检测是否在授权期限内
		if (book.getDownloadType() == 3) {
			String beginDateValue = book.getBeginDate();
			String endDateValue = book.getEndDate();
			String endDateExtendValue = book.getEndDateExtend();

			SimpleDateFormat dfg = new SimpleDateFormat("yyyy-MM-dd");
			Date currentDate = Calendar.getInstance().getTime();
			Date beginDate = null;
			Date endDate = null;
			Date endDateExtend = null;
			try {
				beginDate = dfg.parse(beginDateValue);
				endDate = dfg.parse(endDateValue);
				endDateExtend = dfg.parse(endDateExtendValue);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// compareTo is negative when the current time is earlier than the given date, zero
			// when equal and positive when later.
			int beginDateResult = currentDate.compareTo(beginDate);
			int endDateResult = currentDate.compareTo(endDate);
			int endDateExtendResult = currentDate.compareTo(endDateExtend);

			if (beginDateResult < 0) {
				MyAlertMessage.showToast(mContext
						.getString(R.string.book_un_activated) + beginDateValue
						+ "开始阅读本书", mContext);
				isPermitted = false;
			} else if (endDateExtendResult >= 0) {
				MyAlertMessage.showToast(mContext
						.getString(R.string.book_out_of_date) + "阅读", mContext);
				isPermitted = false;
			}
		}

		return isPermitted;
	}

	/**
	 * In edit mode the index list is rebuilt from the selected IDs, so the selection follows books
	 * by id across filtering or reordering. For example, ID set {b} with new list [a, b, c] gives
	 * indexes [1]. The adapter is created once, and later lists are passed into it.
	 */
	public void setBooks(ArrayList<TextBook> books) {
		if (mBooks != null && mBooks.size() != 0) {
			mBooks.clear();
		}
		mBooks = books;
		for (TextBook b : books) {
			Log.i("setBookGroup", "===>>>group: book: " + b.getFileName());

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
			mHandler = new BookHandler(this);
		}
		if (mAdapter == null) {
			mAdapter = new BookAdapter(mContext, mBooks, mHandler, mGeneralkey, false, false, null);
			mAdapter.setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet);
			setAdapter(mAdapter);
			// The click listener is attached only when the adapter is first created.
			setOnItemClickListener(mItemClickListener);
		} else {
			mAdapter.setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet);
			mAdapter.setBooks(mBooks);
			Log.i("text", "执行了一次mAdapter.setBooks(mBooks)4-----------------");
		}
	}

	/**
	 * The group name is recorded only after loading; mHandler exists by this point because
	 * setBooks creates it.
	 */
	public void setBookGroup(String groupName) {
		ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
		Log.i("setBookGroup", "===>>>groupName: " + groupName);
		textBookList = getBooksByGroupName(groupName);
		// 设置 ITEM 显示图书
		setBooks(textBookList);
		// 通知视图更新
		mHandler.updateViewGroup(this);
		mGroupName = groupName;
	}

	/**
	 * Two naming schemes are chosen by Constant.ISNEW. In the old scheme, names in ARRAY_GROUPS
	 * map to numeric type codes (PPT is matched by contains, the rest by equalsIgnoreCase). A few
	 * names outside that list have their own queries, and any other name is treated as a user
	 * group. In the new scheme only ARRAY_GROUPS_NEW names are queried, by the name itself, and
	 * any other name yields an empty list.
	 */
	private ArrayList<TextBook> getBooksByGroupName(String groupName) {
		ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
		if (Constant.ISNEW == false) {
			if (Constant.ARRAY_GROUPS.contains(groupName)) {
				if ("全部".equalsIgnoreCase(groupName)) {
					mTextBookSQLiteDatabase.getAllTextBooksForCloud(mUserID,
							textBookList);
				} else if ("DPUB".equalsIgnoreCase(groupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(
							textBookList, 0);
				} else if ("PDF".equalsIgnoreCase(groupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(
							textBookList, 1);
				} else if ("EPUB".equalsIgnoreCase(groupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(
							textBookList, 2);
				} else if ("音频".equalsIgnoreCase(groupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(
							textBookList, 3);
				} else if ("视频".equalsIgnoreCase(groupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(
							textBookList, 4);
				} else if ("图片".equalsIgnoreCase(groupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(
							textBookList, 5);
				} else if ("试题".equalsIgnoreCase(groupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(
							textBookList, 6);
				} else if ("电子书".equalsIgnoreCase(groupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(
							textBookList, 20);
				} else if (groupName.contains("PPT")) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(
							textBookList, 21);
				} else if ("其他".equalsIgnoreCase(groupName)) {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(
							textBookList, 22);
				}

			} else if ("多资源".equalsIgnoreCase(groupName)) {
				mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(
						textBookList, 8);
			} else if ("多文件".equalsIgnoreCase(groupName)) {
				mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(
						textBookList, 7);

			} else if ("图书".equalsIgnoreCase(groupName)) {
				mTextBookSQLiteDatabase.getAllTextBooksInBookGroupForCloud(
						mUserID, textBookList);
			}

			else {
				// Unlike the fill-in queries above, this one returns its own list, which replaces
				// the empty one.
				textBookList = mTextBookSQLiteDatabase.getBookByUserIdAndGroup(
						groupName, mUserID);
			}
		} else {
			if (Constant.ARRAY_GROUPS_NEW.contains(groupName)) {

				if ("全部".equalsIgnoreCase(groupName)) {
					mTextBookSQLiteDatabase.getAllTextBooksForCloud(mUserID,
							textBookList);
				} else {
					mTextBookSQLiteDatabase.getAllBookByBookTypeForCloud(
							textBookList, groupName);
				}
			}
		}

		Log.i("cloudview", " 全部+bookimte.size" + textBookList.size());

		return textBookList;

	}

	/***
	 * 得到该类显示的分组名称
	 * 
	 * @return
	 */
	public String getGroupName() {
		return mGroupName;
	}

	/**
	 * Reloads whichever group was last set, for example after a search result replaced the shown
	 * books.
	 */
	public void updateGroupItemBooks() {
		ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
		textBookList = getBooksByGroupName(mGroupName);
		setBooks(textBookList);
		mHandler.updateViewGroup(this);
	}

	/**
	 * For non-zero download types, the main XML comes from the passport and is stored in
	 * Constant.currentMainxml; an empty result aborts. For type 0, Main.xml must exist in the book
	 * folder. Both paths set Constant.readMainxmlFromLocalFile before loading.
	 */
	private void gotoMainActivity(String textbook, TextBook textBook,
			String bookID) {
		if (textBook.getDownloadType() != 0) {
			Constant.readMainxmlFromLocalFile = false;
			Constant.currentMainxml = AndroidUtils.getPassport(mContext, textBook,
					mGeneralkey);
			if (TextUtils.isEmpty(Constant.currentMainxml)) {
				MyAlertMessage.showToast("mainxml错误!", mContext);
				return;
			}
		} else {
			Constant.readMainxmlFromLocalFile = true;
			File mainXML = new File(textbook + "/Main.xml");
			if (!mainXML.exists()) {
				MyAlertMessage.showToast("MainXml不存在,无效数据包!", mContext);
				return;
			}
		}

		DPSApplication.excutionService.loadJournalData(new File(textbook));
		JournalService journalService = DPSApplication.engine
				.getJournalService();
		String pageCotentType = journalService.getPageCotentType();
		// After the journal data loads, any non-null page content type is rejected; only a null
		// value opens LoadingActivity.
		if (pageCotentType != null) {
			MyAlertMessage.showToast("非有效电子教材", mContext);
		} else {
			Intent intent = new Intent(getContext(), LoadingActivity.class);
			// 将拼装好的字符串传递到下一个页面
			intent.putExtra(FILEPATH, textbook);
			intent.putExtra("bookID", bookID);
			// 在点击list的时候记录最近阅览的book
			Editor editor = mSp.edit();
			editor.putString("bookID", bookID);
			editor.commit();
			getContext().startActivity(intent);
		}
	}

	/**
	 * Both multi screens receive the id under "bookId" with bookShelf set to true, and a null id
	 * does nothing. The id is stored in preferences under "bookID".
	 */
	private void gotoMultiFilesActivity(String bookID) {
		if (bookID != null) {
			Intent intent = new Intent(getContext(), MultiFilesActivity.class);
			// 将拼装好的字符串传递到下一个页面
			intent.putExtra("bookId", bookID);
			intent.putExtra("bookShelf", true);

			// 在点击list的时候记录最近阅览的book
			Editor editor = mSp.edit();
			editor.putString("bookID", bookID);
			editor.commit();
			getContext().startActivity(intent);
		}
	}

	private void gotoMultiBooksActivity(String bookID) {
		if (bookID != null) {
			Intent intent = new Intent(getContext(), MultiBooksActivity.class);
			// 将拼装好的字符串传递到下一个页面
			intent.putExtra("bookId", bookID);
			intent.putExtra("bookShelf", true);
			// 在点击list的时候记录最近阅览的book
			Editor editor = mSp.edit();
			editor.putString("bookID", bookID);
			editor.commit();
			getContext().startActivity(intent);
		}
	}

	/**
	 * EDIT_BOOKS turns editing on in both this view and the adapter. COMPLETE_EDIT_BOOKS only
	 * clears the local flag and keeps the selection. DELETE_BOOKS leaves editing and clears both
	 * selection lists. ALL_SELECTED and CANCEL_ALL_SELECTED call the selection listener without a
	 * null check, so it must be set first.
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
			int bookSize = mBooks.size();
			for (int i = 0; i < bookSize; i++) {
				TextBook book = mBooks.get(i);
				String bookID = book.getTextBookId();
				// Only unselected books are added, so the two lists gain no duplicates. Each new
				// one posts what 9 with its position and id so the handler can redraw that item as
				// selected.
				if (!mSelectedBookIdSet.contains(bookID)) {
					mSelectedBookIdSet.add(bookID);
					mSelectedBookIndexSet.add(i);
					Message msg = new Message();
					// 通知 BookHandler 将该项显示为选中
					msg.what = 9;
					msg.arg1 = i;
					msg.obj = bookID;
					mHandler.sendMessage(msg);
					mBookItemSelectedChangedListener.selected(bookID);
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
	 * Posts what 10 for each selected position, which must still index into mBooks, then clears
	 * both lists after the loop so iteration is not disturbed.
	 */
	private void restoreViews() {
		for (Integer index : mSelectedBookIndexSet) {
			String bookID = mBooks.get(index).getTextBookId();
			Message msg = new Message();
			// 通知 BookHandler 将该项显示为未选中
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
	 * Only flips the flag; the adapter is not told and the selection is kept.
	 */
	public void setIsEditing(boolean isEditing) {
		this.mIsEditBook = isEditing;
	}

	/**
	 * Adopts the caller's list as the live ID set, but only in edit mode. The index list stays as
	 * it is until the next setBooks rebuilds it.
	 */
	public void setSelectedBookIsSet(ArrayList<String> selectedBookIdSet) {
		if (mIsEditBook && (selectedBookIdSet != null)) {
			LogTag.i(TAG, "setIsEditing");
			this.mSelectedBookIdSet = selectedBookIdSet;
		}
	}

	/**
	 * The search is scoped to the current user. mGroupName is left unchanged, so
	 * updateGroupItemBooks later returns to the group.
	 */
	public void onSearchResult(String tag) {
		if (mTextBookSQLiteDatabase == null) {
			mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}
		ArrayList<TextBook> others = mTextBookSQLiteDatabase
				.getSearchAllCloudBooks(mUserID, tag);
		setBooks(others);
		mHandler.updateViewGroup(this);
	}

	/**
	 * Sorting is done by the adapter, so this does nothing before the first setBooks.
	 */
	public void orderBook(String ordertype) {
		if (mAdapter != null) {
			mAdapter.setOrderBooks(ordertype);
			Log.i("text", "执行了一次mAdapter.setOrderBooks(ordertype)1----------------");
		}

	}

	public void setOnBookItemSelectedChangedListener(
			IBookItemSelectedChangedListener bookItemSelectedChangedListener) {
		this.mBookItemSelectedChangedListener = bookItemSelectedChangedListener;
	}

	/**
	 * Receives book ids as they enter or leave the selection, from taps in edit mode, ALL_SELECTED
	 * and restoreViews.
	 */
	public interface IBookItemSelectedChangedListener {

		void selected(String id);

		void cancelSelected(String id);
	}

	/**
	 * Applies the pad or phone layout for landscape or portrait, using the width saved at setup;
	 * other orientation values change nothing.
	 */
	public void onDirectionChanged(int screenOri) {
		if (screenOri == Configuration.ORIENTATION_LANDSCAPE) {
			if (DPSApplication.isPad) {
				Utils.initLandScreenView(this, mContext, mWidth);
			} else {
				Utils.initLandScreenViewCellphone(this, mContext, mWidth);
			}
		}
		if (screenOri == Configuration.ORIENTATION_PORTRAIT) {
			if (DPSApplication.isPad) {
				Utils.initPortScreenView(this, mContext, mWidth);
			} else {
				Utils.initPortScreenViewCellphone(this, mContext, mWidth);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int count = this.getChildCount();
		int top = count > 0 ? this.getChildAt(0).getTop() : 0;
		int backWidth = background.getWidth();
		int backHeight = background.getHeight();
		int width = getWidth();
		int height = getHeight();
		super.dispatchDraw(canvas);
	}

	/**
	 * The flag lets the adapter tell getView calls made while measuring apart from those made
	 * during layout. The given specs are passed to super unchanged.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		onMeasure = true;
		if (mAdapter != null) {
			mAdapter.setOnMeasure(onMeasure);
		}

		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		onMeasure = false;
		if (mAdapter != null) {
			mAdapter.setOnMeasure(onMeasure);
		}
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Reads the plist at params[0], takes its uuid and, if BatchCertRsDAO accepts it, writes the
	 * database's main XML for that uuid as Main.xml into the folder at params[1]. The other
	 * overrides only call super.
	 */
	class DownTask extends AsyncTask<String, Integer, Void> {
		TextBook mSelectedBook;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			byte[] initData = FileUtils.ReadFileByBytes(params[0]);
			try {
				@SuppressWarnings("unchecked")
				Map<String, Object> theObj = Plist
						.fromXml(new String(initData, "utf-8"));
				String uuid = (String) theObj.get("uuid");
				String s = (String) theObj.get("dpubsource");
				// An empty uuid ends the task without writing anything.
				if ("".equals(uuid)) {
					return null;
				}

				boolean isBookVild = BatchCertRsDAO.getInstance()
						.getBatchCertRS(uuid, mContext);
				if (isBookVild) {
					String mainxml = mTextBookSQLiteDatabase
							.getMainXmlByUUID(uuid);
					FileUtils.WriteFileByByte(params[1] + "/Main.xml",
							mainxml.getBytes("utf-8"));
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
