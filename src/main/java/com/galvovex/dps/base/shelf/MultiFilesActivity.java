/*
 * Shows the files that belong to one parent book, whose id arrives in the "bookId" extra, in two
 * pagers (a selectable local one and a cloud one) and in a left-hand expandable catalog. In the
 * catalog, groups are files and children are chapter titles. updateCatalogData reads the children
 * from TextBookSQLiteDatabase, sorts them by their order entry under this parent, and records each
 * id's index in items. BookView turns download and decompression callbacks into messages to
 * BookHandler, which finds the row to redraw through that map. A download click fetches the
 * mainxml, downloads, decompresses type 0 packages and may then chain a related epub. Edit mode
 * lets selected books be removed by DeleteBookTask, and exit closes the databases and clears
 * shared state before finishing.
 */
package com.galvovex.dps.base.shelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.impl.IBookInfoUpdateListener;
import com.galvovex.dps.base.shelf.tool.impl.IOnBooksSelectedChangedListener;
import com.galvovex.dps.base.shelf.view.BookGroupMultiFilesViewPager;
import com.galvovex.dps.base.shelf.viewcloud.CloudGroupMultiFilesViewPager;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.dao.DownLoadBook;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.MainXML;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.shelf.impl.IRefreshOnClickCallBack;
import com.galvovex.dps.main.shelf.util.RefreshTask;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertDialog;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.decompress.DeCompressManager;
import com.galvovex.dps.utils.decompress.DeCompressService;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.galvovex.dps.view.menu.bookmark.EpubBookMarkManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.oblefen.db.BookSettingsSQLiteDatabase;
import org.oblefen.db.NoteRecordSQLiteDatabase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多图书
 */
public class MultiFilesActivity extends Activity implements IRefreshOnClickCallBack {

	private static final String TAG = "MultiFilesActivity";
	private Context mContext;// 上下文对象

	private BookGroupMultiFilesViewPager mBookGroupViewPager;// 存放图书的容器
	private CloudGroupMultiFilesViewPager mCloudGroupViewPager;// 存放图书的容器
	private SharedPreferences mSp;
	private TextBookSQLiteDatabase textBookSQLiteDatabase;// 教材数据库访问对象

	private BookHandler mBookHandler;

	private ImageView mBtnCompleteTextBooks;// 完成删除教材按钮
	private TextView mBtnEditTextBooks;// 删除教材按钮
	private ImageView mBtnDeleteTextBooks;// 删除教材按钮
	private ImageView mBtnSelectALLTextBooks;// 全选删除教材按钮

	/**
	 * Id of the parent book whose files are listed; it filters every child query, locates the
	 * order entry in comparatorByBookOrder and is set to null by exit.
	 */
	private String mTextBookId;

	// 只有图书的功能
	private boolean mIsEditing = false;// 标记当前是否为编辑模式
	/**
	 * Created lazily in deleteBook only for type 2 books; closed after each DeleteBookTask run and
	 * closed and nulled in exit.
	 */
	private BookSettingsSQLiteDatabase mEpubBookSettingSQL = null;// 阅读设置
	private NoteRecordSQLiteDatabase mEpubBookNotesSQL = null;// 笔记
	/**
	 * Assigned only by selectedBooksChangedCallback when it receives a non-empty list, so a null
	 * or empty list leaves the earlier value in place; the edit and complete buttons clear it.
	 */
	private ArrayList<String> mBookIDs = null;// 要删除的图书id集合
	private boolean mHasBook = false;
	/**
	 * Holds the group names whose "select all" is on; getmGroupName always returns "全部" and the
	 * add is guarded by contains, so it holds at most one entry.
	 */
	private ArrayList<String> mAllSelectedGroups = new ArrayList<String>();// 全选的目录集合

	/**
	 * Taken from the activation info in onCreate and left null when there is none; passed to
	 * getPassport and to decompression.
	 */
	private String mGeneralkey;// 总秘钥
	/**
	 * Catalog dialog, built on first use by showCatalogDialog or showCatalogDownloadDialog and
	 * reused until exit drops it.
	 */
	private Dialog mDialog;

	/**
	 * The same list object the catalog adapter holds, so updateCatalogData clears and refills it
	 * in place and a notifyDataSetChanged is enough for the list to see the change.
	 */
	private ArrayList<CatalogFile> mCatalogFiles = new ArrayList<CatalogFile>();
	private CatalogListViewAdapter mCatalogAdapter;

	/**
	 * True while the left panel is expanded; it is passed into setViewContent so the download
	 * icons of unfinished files show only in the expanded panel.
	 */
	private boolean show;
	private RelativeLayout mLayoutShowDownload;
	private RelativeLayout mRlLeftLayout;
	private TextView mTvShowDownload;
	/**
	 * Selects the cloud query in getFileCount and the cloud layout in initViews; onCreate sets it
	 * to true again whenever an intent is present.
	 */
	private boolean isCloudShelf = true;
	/**
	 * Read once by ReflashTask.onPreExecute, which shows the sync progress and then resets it to
	 * false; the refresh button sets it back to true.
	 */
	private boolean showProgressBar = true;

	/**
	 * This class never reassigns it, so each check below sees true and the branches written for
	 * false are not taken here.
	 */
	private boolean isNewRequest = true;
	/**
	 * Maps a child book id to its index in the sorted list built by updateCatalogData; BookHandler
	 * uses it instead of msg.arg1 to find the row to redraw, and drops messages for ids it lacks.
	 */
	private HashMap<String, Integer> items = new HashMap<String, Integer>();
	private boolean isFromCloud = true;
	/**
	 * The same list object as DPSApplication.downloadingBooks and the one handed to the cloud
	 * pager, so adds and removes here change the app-wide set of books being downloaded.
	 */
	private ArrayList<String> downloadingBooks = DPSApplication.downloadingBooks;
	private RelativeLayout layout_shelf_cloud;
	private RelativeLayout relativelayout_viewpager_shelf;
	private TextView mTvDeleteComfirm;

	private TextView book_count;

	private TextView book_info;

	private ProgressBar mProgressBar;

	private ImageView book_shelf_return;

	private ImageView book_shelf_refresh;

	private ImageView book_shelf_catalog;

	private RelativeLayout layoutReturn;

	/**
	 * Assigned in ReflashTask.onPreExecute before its background refresh runs.
	 */
	DownLoadBook downloadbook;
	/**
	 * Default catalog dialog size, converted once when the class loads; the show methods then
	 * override it per device type.
	 */
	private static final int WIDTH = AndroidUtils.transform(354);
	private static final int HEIGHT = AndroidUtils.transform(515);

	/**
	 * Picks the pad or phone layout, then loads the activation key and the parent id before any
	 * view is built. initLeftMenuViews runs before initViews because it creates mBookHandler, and
	 * the catalog BookViews post their download states to that handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		if (DPSApplication.isPad) {
			setContentView(R.layout.shelf_multifiles);
		} else {
			setContentView(R.layout.shelf_phone_multifiles);
		}
		StatusBarUtil.setAllTransparent(this);
		// The "data" preferences supply user_id, which scopes every textbook, settings and notes
		// query in this class.
		mSp = mContext.getSharedPreferences("data", MODE_PRIVATE);
		ActivateInfos activateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(this);

		if (activateInfos != null) {
			mGeneralkey = activateInfos.getGeneralKey();
		}

		Intent intent = getIntent();
		// The parent id from the "bookId" extra drives all later queries; a missing extra leaves
		// it null, and the queries then run with a null parent id.
		if (intent != null) {
			mTextBookId = intent.getStringExtra("bookId");
			isCloudShelf = true;
		}

		if (textBookSQLiteDatabase == null) {
			textBookSQLiteDatabase = new TextBookSQLiteDatabase(this);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		initLeftMenuViews();
		initViews();
	}

	/**
	 * 左侧模块初始化
	 */
	private void initLeftMenuViews() {
		// Binds the collapsible left panel: the toggle text and the panel both flip the show flag,
		// and the catalog list gets its data before its adapter so the first draw already has
		// rows.
		mLayoutShowDownload = (RelativeLayout) findViewById(R.id.layout_catalog);
		mRlLeftLayout = (RelativeLayout) findViewById(R.id.layout_left);
		mTvShowDownload = (TextView) findViewById(R.id.go);
		mTvShowDownload.setVisibility(View.VISIBLE);
		mTvShowDownload.setOnClickListener(mViewClickListener);
		mLayoutShowDownload.setOnClickListener(mViewClickListener);
		ExpandableListView catalogList = (ExpandableListView) findViewById(R.id.catalog_list);
		catalogList.setGroupIndicator(null);
		// mCatalogAdapter is still null here, so updateCatalogData only fills mCatalogFiles and
		// skips its notify step.
		updateCatalogData();

		mCatalogAdapter = new CatalogListViewAdapter(MultiFilesActivity.this, mCatalogFiles);
		catalogList.setAdapter(mCatalogAdapter);

		catalogList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Resolves the tapped chapter title to its page through the group's cover map and
				// opens the reader there; chapters exist only for decompressed books, because only
				// those receive a cover.
				String chapter = mCatalogFiles.get(groupPosition).getChapters().get(childPosition);
				loadingBook(mCatalogFiles.get(groupPosition).getTextBookId(), mCatalogFiles.get(groupPosition).getPageNum(chapter));
				return true;
			}
		});

		catalogList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View groupView, int groupPosition, long id) {
				// A downloaded group (finish 1) returns false so the list expands it as usual.
				// Otherwise the tap is forwarded to the row's download icon, whose listener set in
				// setViewContent starts the download flow, and returning true stops the group from
				// expanding.
				if (mCatalogFiles.get(groupPosition).getTextBook().getFinish() == 1) {
					return false;
				} else {
					Log.i("DownloadTrace", "bookname" + mCatalogFiles.get(groupPosition).getTextBook().getBookName());
					// 未下载时点击分组即触发下载按钮
					groupView.findViewById(R.id.download_state).performClick();
					return true;
				}
			}
		});

		// The handler is tied to this list. initCatalogDialog later replaces it with one bound to
		// the dialog's list, and BookViews created after that post to the new one.
		mBookHandler = new BookHandler(catalogList);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// Builds both pagers and the header, then lays out the cloud variant because isCloudShelf
		// is true. The header shows the parent's name and the child count from getFileCount, and
		// the final refresh updates it again when RefreshTask calls onRefresh.
		layoutReturn = (RelativeLayout) findViewById(R.id.layout_return_textbook);
		mProgressBar = (ProgressBar) findViewById(com.syteria.readerx.R.id.progress_bar);
		// The local pager is the one that supports selection; every edit command goes to it, and
		// its selection callback feeds mBookIDs.
		mBookGroupViewPager = new BookGroupMultiFilesViewPager(MultiFilesActivity.this, mTextBookId, true);
		mBookGroupViewPager.bindView(findViewById(R.id.viewpager_shelf));
		mBookGroupViewPager.setOnBooksSelectedChangedListener(new IOnBooksSelectedChangedListener() {
			public void selectedBooksChanged(ArrayList<String> selectedIDs) {
				selectedBooksChangedCallback(selectedIDs);
			}
		});
		// The cloud pager receives the shared downloadingBooks list, so both it and the catalog
		// see the same in-progress downloads.
		mCloudGroupViewPager = new CloudGroupMultiFilesViewPager(MultiFilesActivity.this, mTextBookId, true, downloadingBooks);
		mCloudGroupViewPager.bindView(findViewById(R.id.viewpager_shelf_cloud));
		relativelayout_viewpager_shelf = (RelativeLayout) findViewById(R.id.relativelayout_viewpager_shelf);
		layout_shelf_cloud = (RelativeLayout) findViewById(R.id.layout_shelf_cloud);
		book_shelf_return = (ImageView) findViewById(R.id.btn_return_textbook);
		book_shelf_refresh = (ImageView) findViewById(R.id.book_shelf_refresh);
		book_shelf_catalog = (ImageView) findViewById(R.id.book_shelf_catalog);
		book_info = (TextView) findViewById(R.id.info);
		book_count = (TextView) findViewById(R.id.file_count);
		book_info.setText(textBookSQLiteDatabase.getTextBookName(mTextBookId));
		book_count.setText("共" + getFileCount() + "个文件");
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

		// The icon buttons for delete, select all and complete stay hidden until edit mode; with
		// isNewRequest true they stay hidden even then, and the text button plus mTvDeleteComfirm
		// take their place.
		mBtnDeleteTextBooks.setVisibility(View.INVISIBLE);
		mBtnSelectALLTextBooks.setVisibility(View.INVISIBLE);
		mBtnCompleteTextBooks.setVisibility(View.INVISIBLE);
		if (isCloudShelf) {
			relativelayout_viewpager_shelf.setVisibility(View.INVISIBLE);
			layout_shelf_cloud.setVisibility(View.VISIBLE);
			book_shelf_refresh.setVisibility(View.INVISIBLE);
			book_shelf_catalog.setVisibility(View.INVISIBLE);
			mBtnEditTextBooks.setVisibility(View.VISIBLE);
			if (isNewRequest) {
				// mTvDeleteComfirm is found only on these isNewRequest paths, and
				// setButtonVisiable and selectedBooksChangedCallback use it without a null check.
				mTvDeleteComfirm = (TextView) findViewById(R.id.file_delete);
				mTvDeleteComfirm.setVisibility(View.GONE);
				mTvDeleteComfirm.setOnClickListener(mViewClickListener);
			}
		} else {
			relativelayout_viewpager_shelf.setVisibility(View.VISIBLE);
			layout_shelf_cloud.setVisibility(View.INVISIBLE);
			book_shelf_refresh.setVisibility(View.INVISIBLE);
			mBtnEditTextBooks.setVisibility(View.VISIBLE);
			if (isNewRequest) {
				mTvDeleteComfirm = (TextView) findViewById(R.id.file_delete);
				mTvDeleteComfirm.setOnClickListener(mViewClickListener);
				mTvDeleteComfirm.setVisibility(View.GONE);
				book_shelf_catalog.setVisibility(View.GONE);
			} else {
				book_shelf_catalog.setVisibility(View.VISIBLE);
			}
		}
		if (isCloudShelf) {
			refresh(false);
		}
	}

	/**
	 * Returns whichever handler is current, which changes once the catalog dialog is built.
	 */
	public BookHandler getLeftMenuUpdateHandler() {
		return mBookHandler;
	}

	/**
	 * Fixed group name; it is the key stored in mAllSelectedGroups and the name both pagers show
	 * after onResume.
	 */
	public String getmGroupName() {
		return "全部";
	}


	/**
	 * 控件点击事件监听器
	 */
	View.OnClickListener mViewClickListener = new View.OnClickListener() {
		// Handles every button click in this screen, matching on the view id.
		public void onClick(View v) {
			switch (v.getId()) {
			// No break: tapping the return area first shows the return icon as pressed, then falls
			// through to exit like the icon itself.
			case R.id.layout_return_textbook:
				book_shelf_return.setPressed(true);
			case R.id.btn_return_textbook:
				exit();
				break;
			case R.id.book_shelf_refresh:
				// The manual refresh shows the spinner; onRefresh hides it when RefreshTask
				// reports back.
				showProgressBar = true;
				mProgressBar.setVisibility(View.VISIBLE);
				refresh(false);
				break;
			case R.id.book_shelf_catalog:
				// The screen position is passed on but showCatalogDialog only logs it; the dialog
				// is placed by gravity.
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				showCatalogDialog(location[0], location[1]);
				break;
			case R.id.go:
			case R.id.layout_catalog:
				// Toggles the panel between full width and a 100-unit strip and swaps the arrow
				// image. notifyDataSetChanged makes getGroupView run setViewContent again with the
				// new show value, which shows or hides the download icons.
				show = !show ? true : false;
				if (show) {
					mRlLeftLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					mTvShowDownload.setBackgroundResource(R.drawable.btn_left);
				} else {
					mRlLeftLayout.getLayoutParams().width = AndroidUtils.transform(100);
					mTvShowDownload.setBackgroundResource(R.drawable.btn_right);
				}
				if (mCatalogAdapter != null) {
					mCatalogAdapter.notifyDataSetChanged();
				}
				break;

			case R.id.btn_edit_textbook:
				// Entering edit mode switches the layouts through setButtonVisiable(false), then
				// tells the local pager to show selection. Leaving it clears the selected ids and
				// the select-all record first, so a later delete cannot act on a stale selection.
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
			case R.id.btn_delete_textbook:
			// The delete icon and the confirm text open the same dialog, which checks whether
			// anything is selected.
			case R.id.file_delete:
				showDeleteBookConfirmDialog();
				break;
			case R.id.btn_selectall_textbook:
				// Select all toggles per group name: the first tap selects every book and records
				// the group, and the second tap cancels and removes it; the icon swaps to match.
				String currentGroup = getmGroupName();
				if (!mAllSelectedGroups.contains(currentGroup)) {
					mBtnSelectALLTextBooks.setImageResource(R.drawable.book_bookshelf_bar_canael_choose_selector);
					mBookGroupViewPager.doCommand(EBookCommand.ALL_SELECTED);
					mAllSelectedGroups.add(currentGroup);
				} else {
					mBtnSelectALLTextBooks.setImageResource(R.drawable.book_bookshelf_bar_choose_all_selector);
					mBookGroupViewPager.doCommand(EBookCommand.CANCEL_ALL_SELECTED);
					mAllSelectedGroups.remove(currentGroup);
				}
				break;
			case R.id.btn_complete_textbook:
				// Same exit from edit mode as the edit button, and it also resets the select-all
				// icon.
				if (mBookIDs != null) {
					mBookIDs.clear();
				}
				setButtonVisiable(true);
				mBtnSelectALLTextBooks.setImageResource(R.drawable.book_bookshelf_bar_choose_all_selector);
				mAllSelectedGroups.clear();
				mBookGroupViewPager.doCommand(EBookCommand.COMPLETE_EDIT_BOOKS);
				break;
			}
		}
	};

	/**
	 * 显示删除书籍确认对话框
	 */
	private void showDeleteBookConfirmDialog() {
		// With a non-empty mBookIDs it asks for confirmation and starts a DeleteBookTask on OK;
		// otherwise it only tells the user to select something, with a single OK button.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		if (mBookIDs != null && mBookIDs.size() > 0) {
			builder.setMessage(mContext.getString(R.string.confirm_delete));
			builder.setPositiveButton(mContext.getString(com.syteria.readerx.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					DeleteBookTask task = new DeleteBookTask();
					task.execute();
				}
			});
			builder.setNegativeButton(mContext.getString(com.syteria.readerx.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		} else {
			builder.setMessage(mContext.getString(R.string.confirm_select_tips));
			builder.setPositiveButton(mContext.getString(com.syteria.readerx.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 设置按钮可见性
	 * 
	 * @param isReturnButtonVisiable
	 *            是否显示返回和编辑按钮
	 */
	private void setButtonVisiable(boolean isReturnButtonVisiable) {
		// The argument true means normal browsing and false means edit mode, and mIsEditing stores
		// the inverse. In edit mode the text button reads "完成", the confirm text appears, the
		// count hides and the selectable local pager replaces the cloud layout. Normal mode
		// reverses each of these and shows "删除".
		mIsEditing = !isReturnButtonVisiable;
		int editButtonVisiable = View.INVISIBLE;
		int completeButtonVisiable = View.VISIBLE;
		if (isReturnButtonVisiable) {
			editButtonVisiable = View.VISIBLE;
			completeButtonVisiable = View.INVISIBLE;
		} else {
			// 编辑状态时将删除按钮置为不可用状态
			setViewEnable(mBtnDeleteTextBooks, false);
		}
		// Only when isNewRequest is false are the icon buttons toggled here; the catalog icon
		// follows the edit button.
		if(!isNewRequest){
			setViewVisibility(mBtnEditTextBooks, editButtonVisiable);
			setViewVisibility(book_shelf_catalog,editButtonVisiable);
		setViewVisibility(mBtnDeleteTextBooks, completeButtonVisiable);
		setViewVisibility(mBtnSelectALLTextBooks, completeButtonVisiable);
		setViewVisibility(mBtnCompleteTextBooks, completeButtonVisiable);}
		
		if (isNewRequest) {
			if (!isReturnButtonVisiable) {
				mBtnEditTextBooks.setVisibility(View.VISIBLE);
				mBtnEditTextBooks.setText("完成");
				mTvDeleteComfirm.setVisibility(View.VISIBLE);
				setViewEnable(mTvDeleteComfirm, true);
				book_count.setVisibility(View.GONE);
				setViewVisibility(mBtnDeleteTextBooks, View.INVISIBLE);
				setViewVisibility(mBtnCompleteTextBooks, View.INVISIBLE);
				setViewVisibility(mBtnSelectALLTextBooks, View.INVISIBLE);
				relativelayout_viewpager_shelf.setVisibility(View.VISIBLE);
				layout_shelf_cloud.setVisibility(View.INVISIBLE);
			} else {
				mBtnEditTextBooks.setVisibility(View.VISIBLE);
				mBtnEditTextBooks.setText("删除");
				mTvDeleteComfirm.setVisibility(View.GONE);
				book_count.setVisibility(View.VISIBLE);
				relativelayout_viewpager_shelf.setVisibility(View.INVISIBLE);
				layout_shelf_cloud.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Applies the visibility only when the view is not null.
	 */
	private void setViewVisibility(View view, int visibility) {
		if (null != view) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * 所选图书发生变化时回调处理事件
	 * 
	 * @param selectedIDs
	 */
	public void selectedBooksChangedCallback(ArrayList<String> selectedIDs) {
		// Keeps the confirm text in step with the selection. An empty or null list shows the plain
		// label, and a list of three ids shows "确认删除(3)" and is stored as mBookIDs for
		// DeleteBookTask.
		if (selectedIDs == null || selectedIDs.size() == 0) {
			setViewEnable(mBtnDeleteTextBooks, false);
			setViewEnable(mTvDeleteComfirm, true);
			mTvDeleteComfirm.setText("确认删除");
		} else {
			mBookIDs = selectedIDs;
			setViewEnable(mBtnDeleteTextBooks, true);
			setViewEnable(mTvDeleteComfirm, true);
			mTvDeleteComfirm.setText("确认删除" + "(" + mBookIDs.size() + ")");
		}
	}

	private void setViewEnable(View view, boolean isEnable) {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Each return to this screen, for example from the reader, makes both pagers re-read their
		// data and show the "全部" group.
		super.onResume();

		if (mBookGroupViewPager != null) {
			mBookGroupViewPager.reflashView();
			mBookGroupViewPager.setShowGroupName("全部");
		}
		if (mCloudGroupViewPager != null) {
			mCloudGroupViewPager.reflashView();
			mCloudGroupViewPager.setShowGroupName("全部");
		}
	}

	/**
	 * Forwards the new orientation to both pagers; it uses them without a null check, so it relies
	 * on initViews having run.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mBookGroupViewPager.onDirectionChanged(newConfig.orientation);
		mCloudGroupViewPager.onDirectionChanged(newConfig.orientation);
	}

	/**
	 * 删除图书线程
	 * 
	 */
	class DeleteBookTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Progress dialog shown in onPreExecute and dismissed in onPostExecute; the deletes run in
		 * doInBackground off the main thread.
		 */
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MultiFilesActivity.this);
			dialog.setMessage(mContext.getString(R.string.is_deleting_textbook));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Branches on book type. Type 6 only has its row removed. Type 7 deletes each child
			// that getBooks returns, which are the children whose file still exists. Every other
			// type goes through deleteBook.
			for (String textBookId : mBookIDs) {// 删除所有图书
				if (textBookSQLiteDatabase.getTextBookType(textBookId) == 6) {
					LogTag.i("CF", "paper: " + textBookId);
					textBookSQLiteDatabase.deleteBookById(textBookId);
				} else if (textBookSQLiteDatabase.getTextBookType(textBookId) == 7) {
					LogTag.i("CF", "multi files: " + textBookId);
					ArrayList<TextBook> textbooks = getBooks(textBookId);
					for (TextBook textbook : textbooks) {
						deleteBook(textbook.getTextBookId());
					}
				} else {
					deleteBook(textBookId);
				}

			}
			// Closes the epub databases that deleteBook opened lazily during the loop.
			if (mEpubBookSettingSQL != null) {
				mEpubBookSettingSQL.close();
			}
			if (mEpubBookNotesSQL != null) {
				mEpubBookNotesSQL.close();
			}

			mAllSelectedGroups.clear();
			return null;
		}

		/**
		 * Removes one child. For a parent marked locally created, only the link is cut. Otherwise
		 * the file or folder, the row, any pending decompression entry, the cover, the per-type
		 * folder and, for epub, the settings, notes and marks keyed by user_id are removed.
		 */
		private void deleteBook(String textBookId) {

			// The check is made on the parent shown by this screen, not on the child. For a
			// locally created parent, the child's files stay and only this parent's id is dropped
			// from its belong list. Otherwise files, row, cover and per-type data are removed.
			TextBook tex = textBookSQLiteDatabase.getTextBookById(mTextBookId);
			if (tex.getLocalCreated() != null && tex.getLocalCreated().equals("yes")) {
				TextBook tb = textBookSQLiteDatabase.getTextBookById(textBookId);
				// The belong field holds comma-terminated parent ids; with parent "p1" and belong
				// "p1,p2," the result is "p2,", so the child stays under its other parent.
				tb.setBelong(tb.getBelong().replace(mTextBookId + ",", ""));
				textBookSQLiteDatabase.updateTextBook(tb);
			} else {

				// 删除教材文件
				String filePath = textBookSQLiteDatabase.getTextBookLocalPath(textBookId);
				// A null path skips the file step; a folder is removed recursively and a plain
				// file directly.
				File file = filePath != null ? new File(filePath) : null;
				if (file != null && file.exists()) {
					if (file.isDirectory()) {
						FileHandlerUtil.deleteDirectory(filePath);
					} else {
						file.delete();
					}
				}
				LogTag.i("CF", "filePath =" + filePath);
				textBookSQLiteDatabase.deleteBookById(textBookId);
				Log.d("aaaaaaaaaaaaaaaa-----------------aaaaaaaaaaaaaaaaaaaa-----",textBookSQLiteDatabase.getTextBookById(textBookId).toString());
				// Drops the decompression entry so a later itemIsExist for this id is false and a
				// new download can decompress again.
				if (DeCompressManager.itemIsExist(textBookId)) {
					DeCompressManager.removeItem(textBookId);
				}
				TextBook tb = textBookSQLiteDatabase.getTextBookByTextBookID(textBookId);
				
				// 删除封面
				if (tb.getCoverLocal() != null) {
					File cover = new File(tb.getCoverLocal());
					if (cover.exists()) {
						cover.delete();
					}
				}
				// 删除杂志、Edm)
				if (tb.getBookType() != 0 && tb.getBookType() != -1) {
					// Types other than 0 and -1 also have a per-type folder whose path is the
					// type's base path plus the id; for id "b1" this is the base path followed by
					// "b1".
					String path = FileHelper.getBookLocalPath(tb.getBookType());
					if (path != null) {

						path = path + textBookId;

						File tfile = new File(path);
						if (tfile.exists()) {
							if (tfile.isDirectory()) {
								FileHandlerUtil.deleteDirectory(path);
							} else {
								tfile.delete();
							}
						}
					}
					// 删除epub相关配置信息
					if (tb.getBookType() == 2) {
						if (mEpubBookSettingSQL == null) {
							mEpubBookSettingSQL = new BookSettingsSQLiteDatabase(mContext);
						}
						// Settings, notes and whole-book marks are keyed by user_id, which falls
						// back to "xxx" when no user is stored.
						mEpubBookSettingSQL.deleteSettingsByBookId(mSp.getString("user_id", "xxx"), textBookId);

						if (mEpubBookNotesSQL == null) {
							mEpubBookNotesSQL = new NoteRecordSQLiteDatabase(mContext);
						}

						mEpubBookNotesSQL.deleteNotesByBookId(mSp.getString("user_id", "xxx"), textBookId);

						// 删除epub全书的标签
						EpubBookMarkManager epubBookMarkManager = new EpubBookMarkManager(MultiFilesActivity.this);
						epubBookMarkManager.deleteAllMarks(mSp.getString("user_id", "xxx"), textBookId);
					}
				}

				// A type 0 package with a relatedId also owns the epub that saveMainXmlValue
				// linked to it, so that epub's file, cover, row and, for type 2, its epub data are
				// removed too.
				if (tb.getBookType() == 0 && !StringUtil.isEmpty(tb.getRelatedId())) {
					TextBook relatedTextbook = textBookSQLiteDatabase.getTextBookByTextBookID(tb.getRelatedId());
					filePath = textBookSQLiteDatabase.getTextBookLocalPath(tb.getRelatedId());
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
					if (relatedTextbook != null) {
						if (relatedTextbook.getCoverLocal() != null) {
							File cover = new File(relatedTextbook.getCoverLocal());
							if (cover.exists()) {
								cover.delete();
							}
						}

						textBookSQLiteDatabase.deleteBookById(relatedTextbook.getTextBookId());
						if (relatedTextbook.getBookType() == 2) {
							if (mEpubBookSettingSQL == null) {
								mEpubBookSettingSQL = new BookSettingsSQLiteDatabase(mContext);
							}
							mEpubBookSettingSQL.deleteSettingsByBookId(mSp.getString("user_id", "xxx"), relatedTextbook.getTextBookId());

							if (mEpubBookNotesSQL == null) {
								mEpubBookNotesSQL = new NoteRecordSQLiteDatabase(mContext);
							}

							mEpubBookNotesSQL.deleteNotesByBookId(mSp.getString("user_id", "xxx"), relatedTextbook.getTextBookId());

							// 删除epub全书的标签
							EpubBookMarkManager epubBookMarkManager = new EpubBookMarkManager(MultiFilesActivity.this);
							epubBookMarkManager.deleteAllMarks(mSp.getString("user_id", "xxx"), relatedTextbook.getTextBookId());
						}
					}
				}

			}
		}

		/**
		 * Runs on the main thread after the deletes. It rebuilds the catalog data first, so that
		 * the later notifyDataSetChanged shows the reduced list. It then leaves edit mode, has the
		 * local pager drop the deleted books and refreshes the cloud pager.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			updateCatalogData();
			setButtonVisiable(true);
			mBookGroupViewPager.doCommand(EBookCommand.DELETE_BOOKS);
			dialog.dismiss();
			if (mCatalogAdapter != null) {
				mCatalogAdapter.notifyDataSetChanged();
			}
			if (mCloudGroupViewPager != null) {
				mCloudGroupViewPager.reflashView();
			}
		}

		/**
		 * Lists the local children of the given id. A child whose path exists is kept, a child
		 * whose path is missing on disk has its row deleted at once, and a child with no path at
		 * all is skipped. The result is empty, never null, when nothing qualifies.
		 */
		private ArrayList<TextBook> getBooks(String textBookId2) {
			ArrayList<TextBook> textBooks = new ArrayList<TextBook>();
			ArrayList<TextBook> tbList = new ArrayList<TextBook>();
			String userId = mSp.getString("user_id", "xxx");
			textBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(userId, textBookId2, textBooks);
			if (textBooks != null) {
				for (TextBook textbook : textBooks) {
					if (textbook != null) {
						String txtPath = textBookSQLiteDatabase.getTextBookLocalPath(textbook.getTextBookId());
						if (txtPath != null) {
							File txtfile = new File(txtPath);
							if (!txtfile.exists()) {
								textBookSQLiteDatabase.deleteBookById(textbook.getTextBookId());
							} else {
								tbList.add(textbook);
							}
						}
					}
				}
				return tbList;
			} else {
				return tbList;
			}
		}
	}

	/**
	 * 判断书籍是否需要更新
	 */
	public void checkBookUpdate(TextBook textBook) {
		// need_update 1 is cleared to 0 at once. need_update 2 is cleared only when no finished
		// child still has need_update 1; for example, a finished child still marked 1 keeps the
		// parent at 2.
		if (textBook.getNeedUpdate() == 1) {
			textBookSQLiteDatabase.updateTextBookColumnItem("need_update", 0, textBook.getId());
		} else if (textBook.getNeedUpdate() == 2) {
			ArrayList<TextBook> listTextBook = new ArrayList<TextBook>();
			String userId = mSp.getString("user_id", "XX");
			listTextBook = textBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(userId, textBook.getId(), listTextBook);
			boolean hasShowUpdate = false;
			for (TextBook textBook2 : listTextBook) {
				if (textBook2.getNeedUpdate() == 1 && textBook2.getFinish() == 1) {
					hasShowUpdate = true;
					break;
				}
			}
			if (!hasShowUpdate) {
				textBookSQLiteDatabase.updateTextBookColumnItem("need_update", 0, textBook.getId());
			}
		}
	}

	/**
	 * 退出该界面
	 */
	private void exit() {

		// The parent's update flag is settled first because checkBookUpdate still needs the
		// database. The databases are then closed and nulled, cached views and lists dropped, and
		// queued handler messages removed before finish.
		if (mTextBookId != null && !mTextBookId.trim().equals("")) {
			if (textBookSQLiteDatabase == null) {
				textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
			}
			TextBook tb = textBookSQLiteDatabase.getTextBookById(mTextBookId);
			if (tb != null) {
				checkBookUpdate(tb);
			}
			mTextBookId = null;
		}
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
		if (mDialog != null) {
			mDialog = null;
		}
		if (mCatalogFiles != null) {
			mCatalogFiles.clear();
			mCatalogFiles = null;
		}
		if (mCatalogAdapter != null) {
			mCatalogAdapter = null;
		}
		if (mBookGroupViewPager != null) {
			mBookGroupViewPager = null;
		}
		if (mCloudGroupViewPager != null) {
			mCloudGroupViewPager = null;
		}
		if (mBookHandler != null) {
			// Removing every queued message keeps pending download-state updates from running
			// after the list and adapter have been cleared.
			mBookHandler.removeCallbacksAndMessages(null);
			mBookHandler = null;
		}
		if (mAllSelectedGroups != null) {
			mAllSelectedGroups.clear();
			mAllSelectedGroups = null;
		}

		this.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Back runs exit; volume keys do nothing here. Every key returns false, so the system's
	 * default handling still runs afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP: {
			break;
		}
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			break;
		}
		case KeyEvent.KEYCODE_BACK: {
			exit();
			break;
		}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// ################################ List ################################

	public class CatalogListViewAdapter extends BaseExpandableListAdapter {
		/**
		 * The adapter keeps a reference to the activity's catalog list rather than a copy, and
		 * reads its own activation key for the BookViews it creates.
		 */
		private LayoutInflater inflater;
		private Context context;
		private List<CatalogFile> groups = null;
		private String generalkey;

		/* 书籍更新监听器 */
		private IBookInfoUpdateListener mBookInfoUpdateListener = new IBookInfoUpdateListener() {
			// Called by BookView after a download or decompression changes a book. It replaces the
			// CatalogFile at that position only when the position is in range and the id matches,
			// and it loads a cover only for decompressed books so their chapters appear.
			public void updateBookInfo(int position, TextBook textBook) {
				if (textBook != null) {
					if (position < groups.size() && textBook.getTextBookId().equals(groups.get(position).getTextBookId())) {
						groups.remove(position);
						CatalogFile catalogFile = new CatalogFile(textBook);
						catalogFile.setTextBook(textBook);
						if (textBook.getHasDeCompressed() == 1) {
							catalogFile.setCover(getCover(textBook.getTextBookId()));
						}
						groups.add(position, catalogFile);
					}
				}
			}

			// Rebuilds the entry the same way after a decompression error, so the row reflects
			// whatever state the database row now holds.
			@Override
			public void error(int position, TextBook textBook) {
				if (textBook != null) {
					if (position < groups.size() && textBook.getTextBookId().equals(groups.get(position).getTextBookId())) {
						groups.remove(position);
						CatalogFile catalogFile = new CatalogFile(textBook);
						catalogFile.setTextBook(textBook);
						if (textBook.getHasDeCompressed() == 1) {
							catalogFile.setCover(getCover(textBook.getTextBookId()));
						}
						groups.add(position, catalogFile);
					}
				}
			}

		};
		private BookHandler bookHandler;

		/**
		 * The context is used to inflate rows; groups must be the same list that updateCatalogData
		 * refills.
		 */
		public CatalogListViewAdapter(Context context, List<CatalogFile> groups) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.groups = groups;
			this.context = context;
			ActivateInfos activateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(context);
			if (activateInfos != null) {
				generalkey = activateInfos.getGeneralKey();
			}
		}

		public void setCatalogFiles(List<CatalogFile> groups) {
			this.groups = groups;
		}

		/**
		 * Returns the chapter title; a group with no cover has no chapters and yields null.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).getChapters() != null ? groups.get(groupPosition).getChapters().get(childPosition) : null;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Ids are positions, so they stay valid only while the list order is unchanged between
		 * notifications.
		 */
		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ChildHolder {
			TextView chapter;
		}

		/**
		 * Reuses the row and its holder through the view tag and only sets the chapter text.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			String chapter = groups.get(groupPosition).getChapters().get(childPosition);
			ChildHolder childHolder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.multifiles_catalog_chapter, null);
				childHolder = new ChildHolder();
				childHolder.chapter = (TextView) convertView.findViewById(R.id.chapter);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			childHolder.chapter.setText(chapter);
			return convertView;
		}

		/**
		 * Groups without a cover report zero children, so undownloaded files cannot expand.
		 */
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).getChapters() != null ? groups.get(groupPosition).getChapters().size() : 0;
		}

		public Object getGroup(int groupPosition) {
			return groups != null ? groups.get(groupPosition) : null;
		}

		public int getGroupCount() {
			return groups != null ? groups.size() : 0;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Per-row view cache. bookID is compared by BookHandler with the id in each message, so a
		 * recycled row is never redrawn with another book's state.
		 */
		class GroupHolder {
			/** 文件名称 */
			TextView filename;
			/** 下载状态图标 */
			ImageView downloadStatus;
			ImageView indicator;
			/** 下载状态文字 */
			TextView downloadText;
			ProgressBar progressbar;
			/** bookView,主要处理View数据与事件的绑定 */
			BookView bookView;
			String bookID;
		}

		/**
		 * Returns null when the list is empty or the position is out of range; otherwise it binds
		 * a row to a BookView that matches both its position and its book id.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = null;
			if (this.groups == null || this.groups.size() == 0) {
				view = null;
			} else if (groupPosition < this.groups.size()) {
				TextBook textbook = groups.get(groupPosition).getTextBook();
				GroupHolder groupHolder;
				// A new row gets its own BookView, created with the current handler, position and
				// key, and the listener that writes download results back into groups.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.multifiles_catalog_file, null);
					groupHolder = new GroupHolder();
					BookView bv = new BookView(mContext, mBookHandler, groupPosition, generalkey);
					groupHolder.bookView = bv;
					groupHolder.bookID = textbook.getTextBookId();
					bv.setOnBookInfoUpdateListener(mBookInfoUpdateListener);
					groupHolder.filename = (TextView) convertView.findViewById(R.id.filename);
					groupHolder.downloadText = (TextView) convertView.findViewById(R.id.download_text);
					Log.i("", " dddd groupHolder.filename: " + groupHolder.filename);
					groupHolder.downloadStatus = (ImageView) convertView.findViewById(R.id.download_state);
					groupHolder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
					convertView.setTag(groupHolder);
				} else {

					groupHolder = (GroupHolder) convertView.getTag();
					Log.i("", " ffff groupHolder.filename: " + groupHolder.filename);
					
					LogTag.i(TAG, "groupPosition=" + groupPosition + ",convertView isn't null");
					BookView bookView = groupHolder.bookView;
					
					// 复用的视图已对应其他位置或其他书籍时，重新创建视图
					if (bookView.getOldPosition() != groupPosition || !groupHolder.bookID.equals(textbook.getTextBookId())) {
						LogTag.i(TAG, "书籍的位置已经不相等");
						// Rather than rebinding the old BookView, a fresh row and BookView are
						// built, so each BookView keeps the position and id its messages carry.
						BookView bv = new BookView(mContext, mBookHandler, groupPosition, generalkey);
						groupHolder = new GroupHolder();
						convertView = inflater.inflate(R.layout.multifiles_catalog_file, null);
						groupHolder.bookView = bv;
						groupHolder.bookID = textbook.getTextBookId();
						groupHolder.filename = (TextView) convertView.findViewById(R.id.filename);
						groupHolder.downloadText = (TextView) convertView.findViewById(R.id.download_text);
						Log.i("", " dddd groupHolder.filename: " + groupHolder.filename);
						groupHolder.downloadStatus = (ImageView) convertView.findViewById(R.id.download_state);
						groupHolder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
						convertView.setTag(groupHolder);
						bv.setOnBookInfoUpdateListener(mBookInfoUpdateListener);
					}
				}
				Log.i("", "groupHolder.filename: " + groupHolder.filename);
				Log.i("", "groups.get(groupPosition).getFileName(): " + groups.get(groupPosition).getFileName());
				groupHolder.filename.setText(groups.get(groupPosition).getFileName());
				// setViewContent draws the download state and registers this BookView as the
				// listener for the book's download.
				groupHolder.bookView.setViewContent(textbook,groupHolder,show);

				view = convertView;
			} else {
				view = null;
			}
			return view;
		}
	}

	/**
	 * Listener for one book's download and decompression. Callbacks from DownloadFileManager and
	 * DeCompressService become database updates and messages to BookHandler. Once the main file is
	 * finished, the same listener reports on the related epub through the related-book messages.
	 */
	class BookView extends DownloadListener {
		/** 书籍文件 */
		private TextBook mBook;
		private TextBook mRelatedBook;
		private BookHandler mHandler;
		private Context mContext;
		private int mPosition;
		private String mGeneralkey;

		public BookView(Context context, BookHandler handler, int position, String genrealkey) {
			mHandler = handler;
			mContext = context;
			mPosition = position;
			mGeneralkey = genrealkey;
		}

		/**
		 * Sets the row position this BookView reports; getOldPosition returns it so the adapter
		 * can detect a recycled row.
		 */
		public void updateViewPosition(int position) {
			mPosition = position;
		}

		public int getOldPosition() {
			return mPosition;
		}

		/**
		 * finish != 1 means the main file is the one downloading; afterwards, events belong to the
		 * related book and are sent with its id attached.
		 */
		@Override
		public void beginDownload() {
			if (mBook.getFinish() != 1) {
				LogTag.i(TAG, "beginDownload");
				sendMessage(BookHandler.STATE_DOWNLOADING, 0);
				LogTag.i(TAG, "SEND MESSAGE STATE_DOWNLOADING");
			} else {
				LogTag.i(TAG, "beginDownload related book");
				sendRelatedBookMessage(BookHandler.STATE_DOWNLOADING, 0);
			}
		}

		/**
		 * Stays at -1 in this class, so every rate of 0 or more passes the check below.
		 */
		private int currentRate = -1;

		@Override
		public void downloading(int rate) {
			if (mBook.getFinish() != 1) {
				LogTag.i(TAG, "downloading rate=" + rate);
				if (currentRate < rate) {
					sendMessage(BookHandler.STATE_DOWNLOAD_PROGRESS, rate);
				}
			} else {
				LogTag.i(TAG, "downloading related book rate=" + rate);
				sendRelatedBookMessage(BookHandler.STATE_DOWNLOAD_PROGRESS, rate);
			}

		}

		/**
		 * For the main file it shows the error text for the code, marks the row as failed, takes
		 * the book out of the shared downloading list and broadcasts the download-count action so
		 * count displays update.
		 */
		@Override
		public void error(int error) {
			if (mBook.getFinish() != 1) {
				LogTag.i(TAG, "error: " + error);
				Message msg = Message.obtain(mErrorHandler);
				if (msg == null) {
					msg = new Message();
				}
				msg.what = ERROR;
				msg.obj = DownloadFileManager.getErrorMsgFromErrorCord(error);
				mErrorHandler.sendMessage(msg);
				sendMessage(BookHandler.STATE_DOWNLOAD_ERROR, 0);
				if (downloadingBooks != null) {
					downloadingBooks.remove(mBook.getTextBookId());
				}
				Intent i = new Intent();
				i.setAction("com.galvovex.action.downloadcount");
				mContext.sendBroadcast(i);
			} else {
				LogTag.i(TAG, "related book error: " + error);
				sendRelatedBookMessage(BookHandler.STATE_DOWNLOAD_ERROR, 0);
			}

		}

		/**
		 * Shows the error toast through a Handler, which runs it on the thread whose looper the
		 * handler was created on; empty or null texts are skipped.
		 */
		private Handler mErrorHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ERROR:
					String s = (String) msg.obj;
					if (s != null && !s.equals("")) {
						MyAlertMessage.showToast(s, mContext);
					}
					break;

				default:
					break;
				}
			}

		};

		/** 错误提示消息标识 */
		protected static final int ERROR = 1;

		@Override
		public void finishDownload(String file_path) {
			// For the main file it marks the book finished both in the object and in five row
			// columns, and updates the dates of its parents. Non-package types are also marked
			// decompressed and leave the downloading list here. Type 0 instead reloads its row and
			// starts decompression. For a related book only its row is marked done.
			LogTag.i(TAG, "finishDownload");
			if (mBook != null && mBook.getTextBookId() != null) {
				if (mBook.getFinish() != 1) {
					mBook.setFinish(1);
					mBook.setDownloadType(1);
					mBook.setIsDeleted(0);
					mBook.setTime(System.currentTimeMillis());
					updateParentBookTime(mBook);
					mBook.setNeedUpdate(0);
					// The database field may have been closed and nulled by exit or by
					// saveMainXmlValue, so it is reopened before writing.
					if (textBookSQLiteDatabase == null) {
						textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
					}
					textBookSQLiteDatabase.updateTextBookColumnItem("finished", 1, mBook.getTextBookId());
					textBookSQLiteDatabase.updateTextBookColumnItem("download_type", 1, mBook.getTextBookId());
					textBookSQLiteDatabase.updateTextBookColumnItem("isdeleted", 0, mBook.getTextBookId());
					textBookSQLiteDatabase.updateTextBookColumnItem("date", System.currentTimeMillis(), mBook.getTextBookId());
					textBookSQLiteDatabase.updateTextBookColumnItem("need_update", 0, mBook.getTextBookId());
					if (mBook.getBookType() != 0) {
						mBook.setHasDeCompressed(1);
						textBookSQLiteDatabase.updateTextBookColumnItem("decompressed", 1, mBook.getTextBookId());
						if (downloadingBooks != null) {

							downloadingBooks.remove(mBook.getTextBookId());
						}
						Intent i = new Intent();
						i.setAction("com.galvovex.action.downloadcount");
						mContext.sendBroadcast(i);
					}
					if (mBookUpdateListener != null) {
						mBookUpdateListener.updateBookInfo(mPosition, mBook);
					}
					// The type is stored before the finished message is posted, because
					// BookHandler reads it to choose between the decompressing icon (type 0) and
					// the downloaded label.
					mHandler.setBookType(mBook.getBookType());
					sendMessage(BookHandler.STATE_DOWNLOAD_FINISHED, 0);
					if (mBook.getBookType() == 0) {
						mBook = textBookSQLiteDatabase.getTextBookById(mBook.getTextBookId());
						startDeCompress();
					}
				} else {
					if (mRelatedBook != null) {
						LogTag.i(TAG, "finishDownload related book: " + mRelatedBook.getTextBookId());
						mRelatedBook.setFinish(1);
						mRelatedBook.setDownloadType(1);
						mRelatedBook.setIsDeleted(0);
						mRelatedBook.setTime(System.currentTimeMillis());
						mRelatedBook.setNeedUpdate(0);
						mRelatedBook.setHasDeCompressed(1);
						textBookSQLiteDatabase.updateTextBookColumnItem("finished", 1, mRelatedBook.getTextBookId());
						textBookSQLiteDatabase.updateTextBookColumnItem("download_type", 1, mRelatedBook.getTextBookId());
						textBookSQLiteDatabase.updateTextBookColumnItem("isdeleted", 0, mRelatedBook.getTextBookId());
						textBookSQLiteDatabase.updateTextBookColumnItem("date", System.currentTimeMillis(), mRelatedBook.getTextBookId());
						textBookSQLiteDatabase.updateTextBookColumnItem("need_update", 0, mRelatedBook.getTextBookId());
						textBookSQLiteDatabase.updateTextBookColumnItem("decompressed", 1, mRelatedBook.getTextBookId());
						sendRelatedBookMessage(BookHandler.STATE_DOWNLOAD_FINISHED, 0);
					}
				}

			} else {
				LogTag.i(TAG, "finishDownload book error");
			}
		}

		/**
		 * Walks two levels of parents through the comma-separated belong ids and stamps each with
		 * the current time. For example, belong "p1,p2," splits to p1 and p2, because split drops
		 * trailing empty strings, and each of their own parents is updated as well.
		 */
		public void updateParentBookTime(TextBook textBook) {
			if (textBook != null && textBookSQLiteDatabase != null) {
				String belong = textBook.getBelong();
				if (belong != null) {
					String[] belongIds = belong.split(",");
					for (int i = 0; i < belongIds.length; i++) {
						TextBook tb1 = textBookSQLiteDatabase.getTextBookById(belongIds[i]);
						if (tb1 != null) {
							tb1.setTime(System.currentTimeMillis());
							textBookSQLiteDatabase.updateTextBookColumnItem("date", System.currentTimeMillis(), tb1.getTextBookId());
							String belongId = tb1.getBelong();
							if (belongId != null) {
								String[] belongIds1 = belongId.split(",");
								for (int j = 0; j < belongIds1.length; j++) {
									TextBook tb2 = textBookSQLiteDatabase.getTextBookById(belongIds1[j]);
									if (tb2 != null) {
										tb2.setTime(System.currentTimeMillis());
										textBookSQLiteDatabase.updateTextBookColumnItem("date", System.currentTimeMillis(), tb2.getTextBookId());

									}
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Shows the paused state; for a type 0 package it turns automatic downloading back on and
		 * moves the queue to the next item.
		 */
		@Override
		public void pause() {
			LogTag.i(TAG, "pause");
			sendMessage(BookHandler.STATE_PAUSE, 0);
			if (mBook.getBookType() == 0) {
				DownloadFileManager.isAutoDownload = true;
				DownloadFileManager.getInstance().downloadNext();
			}
		}

		@Override
		public void waiting() {
			LogTag.i(TAG, "waiting");
			sendMessage(BookHandler.STATE_WAITING, 0);
		}

		/**
		 * 向ViewGroup发送消息，由ViewGroup去刷新对应位置处的View
		 * 
		 * @param commandType
		 */
		private void sendMessage(int commandType, int rate) {
			// Posts state, row position and book id, plus the rate for progress, to the catalog
			// handler. When the cloud pager has a handler, it sends the same data there in a
			// second Message, because one Message object can be sent only once.
			Message msg = new Message();
			msg.what = commandType;
			msg.arg1 = mPosition;
			msg.obj = mBook.getTextBookId();
			if (commandType == BookHandler.STATE_DOWNLOAD_PROGRESS) {
				msg.arg2 = rate;
			}
			mHandler.sendMessage(msg);
			if(isNewRequest && mCloudGroupViewPager != null){
				com.galvovex.dps.base.shelf.tool.BookHandler handler=mCloudGroupViewPager.getRightMenuUpdateHandler();
				if(handler != null){
					Message msg2 = new Message();
					msg2.what = commandType;
					msg2.arg1 = mPosition;
					msg2.obj = mBook.getTextBookId();
					if (commandType == BookHandler.STATE_DOWNLOAD_PROGRESS) {
						msg2.arg2 = rate;
					}
					handler.sendMessage(msg2);
				}
			}
		}

		/**
		 * Same as sendMessage but adds the related book's id under "relatedBook", which makes
		 * BookHandler show the related-resource text; nothing is sent while mRelatedBook is null.
		 */
		private void sendRelatedBookMessage(int commandType, int rate) {
			Message msg = new Message();
			msg.what = commandType;
			msg.arg1 = mPosition;
			msg.obj = mBook.getTextBookId();
			if (commandType == BookHandler.STATE_DOWNLOAD_PROGRESS) {
				msg.arg2 = rate;
			}
			if (mRelatedBook != null) {
				Bundle data = new Bundle();
				data.putString("relatedBook", mRelatedBook.getTextBookId());
				msg.setData(data);
				mHandler.removeCallbacks(null);
				mHandler.sendMessage(msg);
			}
			if(isNewRequest && mCloudGroupViewPager!=null){
			com.galvovex.dps.base.shelf.tool.BookHandler handler=mCloudGroupViewPager.getRightMenuUpdateHandler();
			if(handler != null){
				Message msg2 = new Message();
				msg2.what = commandType;
				msg2.arg1 = mPosition;
				msg2.obj = mBook.getTextBookId();
				if (commandType == BookHandler.STATE_DOWNLOAD_PROGRESS) {
					msg2.arg2 = rate;
				}
				if (mRelatedBook != null) {
					Bundle data = new Bundle();
					data.putString("relatedBook", mRelatedBook.getTextBookId());
					msg2.setData(data);
					handler.removeCallbacks(null);
					handler.sendMessage(msg2);
				}
			}
			
			}
		}

		/**
		 * 设置view内容
		 * 
		 * @param book
		 */
		public void setViewContent(TextBook book, CatalogListViewAdapter.GroupHolder holder,boolean show) {
			// Binds the row to the book's state. Downloaded and decompressed: no icon or label.
			// Downloaded but not yet decompressed: a disabled decompressing icon, and any running
			// DeCompressService gets a new completion listener so its result reaches this
			// BookView. Not downloaded: blue name, download icon only in the expanded panel, and
			// the manager's callbacks for this URL and path redirected here.
			book.getDownloadType();
			this.mBook = book;
			LogTag.i("aaaaaaaaaaaaaaaaaaaaaaaaa", "" + book.getTextBookId());
			LogTag.i("bbbbbbbbbbbbbbbbbbbbbbbb", "finish:" + book.getFinish());
			LogTag.i("bbbbbbbbbbbbbbbbbbbbbbbb", "getHasDeCompressed:" + book.getHasDeCompressed());
			// 下载完成
			int finish = book.getFinish();
			if (finish == 1) {
				LogTag.i("bbbbbbbbbbbbbbbbbbbbbbbb", "multi 7878787:");

				holder.progressbar.setVisibility(View.GONE);
				if (mBook.getHasDeCompressed() == 1) {
					holder.downloadStatus.setVisibility(View.GONE);
					if (isNewRequest) {
						holder.downloadText.setVisibility(View.INVISIBLE);
					} else {
						holder.downloadText.setVisibility(View.VISIBLE);
						holder.downloadText.setText("已下载");
					}
					LogTag.i("bbbbbbbbbbbbbbbbbbbbbbbb", "已下载");
					holder.filename.setTextColor(getResources().getColor(R.color.text_black_shelf));
				} else {
					holder.downloadText.setVisibility(View.GONE);
					holder.downloadStatus.setImageResource(R.drawable.book_bookshelf_bookstate_decompressing);
					holder.downloadStatus.setEnabled(false);
					if (DeCompressManager.itemIsExist(mBook.getTextBookId())) {
						LogTag.i(TAG, "DeCompressManager.itemIsExist ture,书为：" + book.getTextBookName());
						DeCompressService deCompressService = DeCompressManager.getItem(mBook.getTextBookId());
						deCompressService.setOnDecompressCompleteListener(new DecompressCompleteListener());
					}
				}
			} else {
				holder.filename.setTextColor(getResources().getColor(R.color.text_blue));
				// 显示为下载状态
				LogTag.i("bbbbbbbbbbbbbbbbbbbbbbbb", "multi :999");
				holder.downloadText.setVisibility(View.GONE);
				if (show) {
					holder.downloadStatus.setVisibility(View.VISIBLE);
				}else{
					holder.downloadStatus.setVisibility(View.GONE);
				}
				holder.downloadStatus.setImageResource(R.drawable.download_status_icon);
				
				holder.downloadStatus.setOnClickListener(mClickListener);
				holder.downloadStatus.setEnabled(true);
				LogTag.i("BookView", "refreshListener BY BookView SetViewContent");
				DownloadFileManager.getInstance().refreshListener(mBook.getFileUrl(), getFilePath(mBook.getTextBookName(), mBook.getFileUrl(), mBook.getBookType()), this);
			}
		}

		/**
		 * Builds the local target path. Type 0 goes to the package folder and other types to the
		 * type folder from FileHelper; the file name is the book name plus the URL text from its
		 * last dot. For example, "math" with a URL ending in "x.zip" gives the folder plus
		 * "math.zip".
		 */
		private String getFilePath(String bookName, String fileUrl, int bookType) {
			StringBuilder str = new StringBuilder();
			String path = FileHelper.getBookLocalPath(bookType);
			String extend = fileUrl.substring(fileUrl.lastIndexOf("."));
			if (path == null) {
				return null;
			} else {
				if (bookType == 0) {// 是全书数据包
					str.append(Constant.TEXTBOOK_DOWNLAOD_DPUBS).append(File.separator);
				} else {
					str.append(path);
				}
				str.append(bookName).append(extend);
				String storagePath = str.toString();
				Log.d("getFilePath", "----bookName---" + bookName + "---bookUrl---" + fileUrl + "----bookType----" + bookType + "---storagePath----" + storagePath);
				return str.toString();
			}
		}

		/**
		 * Ignores a second click within 1000 ms by keeping the last click time in the view's tag;
		 * clicks 400 ms apart make the second return early, and each click resets the timestamp.
		 * Off WiFi a warning dialog leads to the download. On WiFi, a book not in the downloading
		 * list gets a confirm dialog that adds it; a book already in the list is removed and
		 * downloadBook runs at once.
		 */
		private View.OnClickListener mClickListener = new View.OnClickListener() {
			public void onClick(View v) {

				// 1秒内的重复点击忽略
				if (v.getTag() == null) {
					v.setTag(System.currentTimeMillis());
				} else {
					long time = (Long) v.getTag();
					v.setTag(System.currentTimeMillis());
					if (System.currentTimeMillis() - time < 1000) {
						LogTag.i(TAG, "连击操作了");
						return;
					}
				}
				LogTag.i(TAG, "点击了下载按钮");

				if (!HttpUtils.GetNetworkType(mContext).equals("WIFI")) {
					showDownloadDialog();
				} else {
					Gson gson = new Gson();

					Log.i("DownloadTrace", "downloadingBooks====" + gson.toJson(DPSApplication.downloadingBooks));
					Log.i("DownloadTrace", "bookname====" + mBook.getTextBookName());
					Log.i("DownloadTrace", "包含吗？？？" + downloadingBooks.contains(mBook.getTextBookId()));
					if (!downloadingBooks.contains(mBook.getTextBookId())) {
						Log.i("DownloadTrace", "downloadingBooks不包含");
						showDialog();
					} else {
						Log.i("DownloadTrace", "downloadingBooks包含");
						downloadingBooks.remove(mBook.getTextBookId());
						downloadBook();
					}
				}
			}
		};

		/**
		 * Confirming records the book in the shared downloading list before downloadBook, so the
		 * cloud pager and the second click both see it in progress.
		 */
		private void showDialog() {
			com.galvovex.dps.main.my.AlertDialog ad = new com.galvovex.dps.main.my.AlertDialog(MultiFilesActivity.this).builder().setTitle("是否确认下载？").setTvGravity(Gravity.CENTER).setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			}).setPositiveButton("确认", new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					downloadingBooks.add(mBook.getTextBookId());
					Log.i("DownloadTrace", "downloadingBooks添加");
					downloadBook();
				}
			});
			ad.show();

		}

		/**
		 * 非wifi环境下显示是否继续下载的对话框
		 */
		public void showDownloadDialog() {

			// Shown off WiFi; continuing downloads directly, without adding the book to the
			// downloading list.
			MyAlertDialog.Builder builder = MyAlertMessage.creatDialog(mContext);
			builder.setMessage("建议在wifi环境下下载，" + "是否继续？");
			builder.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					downloadBook();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			MyAlertDialog dialog = builder.create();
			dialog.show();
		}

		/**
		 * 下载当前书籍
		 */
		private void downloadBook() {
			// Required free space depends on type: type 0 needs twice its size plus 104857600
			// bytes, so a 50 MiB package needs 200 MiB; type 6 always needs those 104857600 bytes
			// and downloads nothing, and finishDownload(null) marks it complete at once.
			long fileSize = FileHelper.convertFileSize(mBook.getFileSize());
			if (mBook.getBookType() == 0) {
				fileSize = fileSize * 2 + 104857600L;
			}
			if (mBook.getBookType() == 6) {
				fileSize = 104857600L;
			}
			Log.i("MultiFilesActivity", "FreeSpace: " + FileHelper.getFreeSpace());
			// 先判断存储空间,如果不足，则不进行下载
			if (fileSize > FileHelper.getFreeSpace()) {// 检查内存情况
				MyAlertMessage.showToast("存储空间不足!", mContext);
			} else {
				if (mBook.getBookType() == 6) {
					finishDownload(null);
				} else {
					// Non-package books are stored under their local book name and packages under
					// their textbook name; the target folder must already exist, because no folder
					// is created here.
					String storagePath = null;
					// 首先判断存储路径是否存在
					if (mBook.getBookType() != 0) {
						storagePath = getFilePath(mBook.getLocalBookName(), mBook.getFileUrl(), mBook.getBookType());
					} else {
						storagePath = getFilePath(mBook.getTextBookName(), mBook.getFileUrl(), mBook.getBookType());
					}
					if (storagePath != null && storagePath != "") {
						String path = storagePath.substring(0, storagePath.lastIndexOf("/"));
						LogTag.i(TAG, "path: " + path);
						File pathFile = new File(path);
						if (!pathFile.exists()) {
							MyAlertMessage.showToast("存储路径不存在!", mContext);
							return;
						} else {
							LogTag.i(TAG, "storagePath: " + storagePath + ", url: " + mBook.getFileUrl() + ", book:" + mBook.getTextBookName() + ", type: " + mBook.getBookType());

							mBook.getMainxml();
							// Only an unfinished book starts DownLoadTask, and the listener is
							// registered with the manager first so the first progress callbacks
							// reach this BookView.
							if (mBook.getFinish() != 1) {
								LogTag.i(TAG, "DownLoadTask init");
								String[] mParams = { mBook.getUrl(), storagePath };
								LogTag.i("BookItemView", "refreshListener BY view onCLICK");
								DownloadFileManager.getInstance().refreshListener(mBook.getFileUrl(), storagePath, this);
								DownLoadTask downloadThread = new DownLoadTask();
								downloadThread.execute(mParams);
							}
						}
					} else {
						MyAlertMessage.showToast("存储路径错误!", mContext);
						LogTag.i(TAG, "storage Path is null");
					}
				}

			}
		}

		/**
		 * Downloads the epub linked to a finished package into the type 2 folder, named by its id.
		 * An empty URL, a missing path or a missing folder moves the queue on with downloadNext
		 * instead.
		 */
		private void downloadRelatedBook() {
			Log.i(TAG, "downloadRelatedBook");
			DownloadFileManager.isAutoDownload = true;
			if (mRelatedBook != null && StringUtil.isEmpty(mRelatedBook.getFileUrl())) {
				LogTag.i(TAG, "下载url为错误");
				DownloadFileManager.getInstance().downloadNext();
			} else {
				String storagePath = getFilePath(mRelatedBook.getTextBookId(), mRelatedBook.getFileUrl(), 2);
				if (storagePath != null && storagePath != "") {
					String path = storagePath.substring(0, storagePath.lastIndexOf("/"));
					LogTag.i(TAG, "path: " + path);
					File pathFile = new File(path);
					if (!pathFile.exists()) {
						MyAlertMessage.showToast("存储路径不存在!", mContext);
						DownloadFileManager.getInstance().downloadNext();
						return;
					} else {
						LogTag.i(TAG, "storagePath: " + storagePath);

						if (mRelatedBook.getFinish() != 1) {
							Log.i(TAG, "downloadRelatedBook start");
							Log.i(TAG, "downloadRelatedBook url: " + mRelatedBook.getFileUrl());
							LogTag.i("BookItemView", "refreshListener BY view onCLICK");
							DownloadFileManager.getInstance().refreshListener(mRelatedBook.getFileUrl(), storagePath, this);
							DownloadFileManager.getInstance().startDownload(mRelatedBook.getFileUrl(), storagePath, this);
						}
					}
				} else {
					LogTag.i(TAG, "storage Path is null");
					DownloadFileManager.getInstance().downloadNext();
				}
			}
		}

		/**
		 * 下载教材任务类
		 * 
		 */
		class DownLoadTask extends AsyncTask<String, Integer, Boolean> {

			String errorMessage = null;

			@Override
			protected Boolean doInBackground(String... params) {
				// Types 9 and 6 download without a mainxml. Others fetch one first: a MainXML
				// result is saved and its file URL replaces the first parameter, while any other
				// result is read as a JSON error whose "errorcode" becomes the toast text. For
				// type 0 automatic queueing is switched off; pause or decompression completion
				// switches it back on.
				boolean isTrue = false;
				Object mainXmlObject = null;
				if (mBook.getBookType() == 9 || mBook.getBookType() == 6) {
					isTrue = true;
				} else {
					mBook.getMainxml();
					mainXmlObject = getMainXml(mBook.getId());
					isTrue = mainXmlObject instanceof MainXML;
					if (isTrue) {
						MainXML mainXml = (MainXML) mainXmlObject;
						saveMainXmlValue(mBook.getTextBookId(), mainXml);
						params[0] = mBook.getFileUrl();
					}
				}
				if (isTrue) {
					if (mBook.getBookType() == 0) {
						DownloadFileManager.isAutoDownload = false;
					}
					DownloadFileManager.getInstance().startDownload(params[0], params[1], BookView.this);
				} else {
					JSONObject error = (JSONObject) mainXmlObject;
					try {
						errorMessage = error.getString("errorcode");
						if (errorMessage == null) {
							errorMessage = "获取MainXML数据失败!";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return isTrue;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A failed mainxml fetch shows its error text on the main thread.
				super.onPostExecute(result);
				if (!result) {
					MyAlertMessage.showToast(errorMessage, mContext);
				}
			}
		}

		/**
		 * 更新教材信息到数据库
		 * 
		 * @param textBookId
		 *            教材id
		 * @param mainXml
		 *            mainxml
		 */
		private void saveMainXmlValue(String textBookId, MainXML mainXml) {
			// Copies the mainxml fields onto mBook and the row, and for a package that names an
			// epub, links and inserts that epub as a related row. It closes the database and then
			// notifies the adapter listener with the updated book.
			mBook.setMainxml(mainXml.getRs());
			mBook.setHasAccredit(1);
			mBook.setNeedUpdate(0);
			mBook.setFileVersion1(mainXml.getFileVersion());
			mBook.setFileUrl(mainXml.getFilePath());
			mBook.setFileSize(FileHelper.formatFileSize(Long.valueOf(mainXml.getFilesize())));
			mBook.setDescVersion1(mainXml.getDescVersion());
			mBook.setTextBookName(mainXml.getMerchandiseName());
			mBook.setCoverUrl(mainXml.getIconUrl());
			mBook.setShareUrl(mainXml.getShareUrl());
			Log.i("localbookname", "getMainXml中" + mBook.getMainxml());
			if (textBookSQLiteDatabase == null) {
				textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
			}
			textBookSQLiteDatabase.updateTextBookColumnItem("mainxml", mBook.getMainxml(), textBookId);
			textBookSQLiteDatabase.updateTextBookColumnItem("accredit", 1, textBookId);
			textBookSQLiteDatabase.updateTextBookColumnItem("file_version1", mBook.getFileVersion1(), textBookId);
			textBookSQLiteDatabase.updateTextBookColumnItem("file_url", mBook.getFileUrl(), textBookId);
			textBookSQLiteDatabase.updateTextBookColumnItem("file_size", mBook.getFileSize(), textBookId);
			textBookSQLiteDatabase.updateTextBookColumnItem("need_update", mBook.getNeedUpdate(), textBookId);
			textBookSQLiteDatabase.updateTextBookColumnItem("desc_version1", mBook.getDescVersion(), textBookId);
			textBookSQLiteDatabase.updateTextBookColumnItem("need_update1", mBook.getNeedUpdate1(), textBookId);
			textBookSQLiteDatabase.updateTextBookColumnItem("textbook_name", mBook.getTextBookName(), textBookId);
			textBookSQLiteDatabase.updateTextBookColumnItem("cover_local", mBook.getCoverLocal(), textBookId);
			textBookSQLiteDatabase.updateTextBookColumnItem("cover_url", mBook.getCoverUrl(), textBookId);
			if (mBook.getBookType() == 0 && !StringUtil.isEmpty(mainXml.getEpubFileName())) {
				mBook.setRelatedId(mainXml.getEpubFileName());
				textBookSQLiteDatabase.updateTextBookColumnItem("relatedId", mainXml.getEpubFileName(), textBookId);
				insertRelatedTextBook(mainXml);
			}
			textBookSQLiteDatabase.close();

			mBookUpdateListener.updateBookInfo(mPosition, mBook);
		}

		/**
		 * The epub row uses its file name as id, type 2, belongType 5 and finish 0, so it counts
		 * as not yet downloaded, and its relatedId points back to the package.
		 */
		private void insertRelatedTextBook(MainXML mainXml) {
			if (mainXml != null && !StringUtil.isEmpty(mainXml.getEpubFileName())) {
				ActivateInfos myInfo = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
				TextBook epubTextbook = new TextBook();
				epubTextbook.setCoverUrl(null);
				epubTextbook.setTextBookName(mainXml.getEpubFileName());
				Log.i("", "epubrs: " + mainXml.getEpubRs());
				epubTextbook.setMainxml(mainXml.getEpubRs());
				epubTextbook.setNetDiskPath(null);
				epubTextbook.setLocalBookName(mainXml.getEpubFileName());
				epubTextbook.setFileName(mainXml.getEpubFileName());
				epubTextbook.setTextBookId(mainXml.getEpubFileName());
				epubTextbook.setBookType(2);
				epubTextbook.setDownloadType(1);
				epubTextbook.setFileUrl(mainXml.getEpubFilePath());
				epubTextbook.setFinish(0);
				epubTextbook.setHasDeCompressed(0);
				epubTextbook.setTime(System.currentTimeMillis());
				epubTextbook.setDescription(null);
				epubTextbook.setHasAccredit(1);
				epubTextbook.setGroup("全部");
				epubTextbook.setMeta(null);
				epubTextbook.setUserID(myInfo.getUserid());
				epubTextbook.setCoverName(null);
				epubTextbook.setIsDeleted(0);
				epubTextbook.setAuthor(null);
				epubTextbook.setBelongType(5);
				epubTextbook.setFileSize(mainXml.getEpubFileSize());
				epubTextbook.setBookOrder(null);
				epubTextbook.setFileVersion1(null);
				epubTextbook.setDescVersion1(null);
				epubTextbook.setCoverUrl(null);
				epubTextbook.setRelatedId(mBook.getTextBookId());
				textBookSQLiteDatabase.insertTextBookOrUpdate(epubTextbook);
			}
		}

		/**
		 * Asks the cloud service for the book's mainxml with the device id and the book's user id;
		 * the caller treats a MainXML result as success and anything else as a JSON error.
		 */
		private Object getMainXml(String textbookId) {
			Object result = null;
			String userId = mBook.getUserID();
			result = new CloudPlatformsUtils(mContext).getMainXml(textbookId, AndroidUtils.getDeviceId(mContext), userId, 0, "1.1");
			return result;
		}

		/**
		 * 重新加载封面
		 * 
		 * @param texbook
		 *            图书对象
		 */
		private TextBook reloadCover(TextBook texbook) {
			// Marks the book for a secondary update, downloads its cover or falls back to the
			// type's default image, saves it under the cover folder as "ematerial_" plus the id
			// and records that path.
			texbook.setNeedUpdate1(1);
			String path = Constant.TEXTBOOK_COVER + File.separator + "ematerial" + "_" + texbook.getTextBookId();
			String coverName = "ematerial" + "_" + texbook.getTextBookId();
			Log.i("fileName", "fileName: " + coverName);
			Log.i("fileName", "fileName 111");
			Bitmap bitmap = downloadImage(texbook.getCoverUrl());
			if (bitmap == null) {
				bitmap = getDefaultCover(texbook.getBookType());
			}
			storeInSD(bitmap, Constant.TEXTBOOK_COVER, coverName, "ematerial");
			texbook.setCoverLocal(path);
			return texbook;
		}

		/**
		 * Type 7 and 8 collections and type 6 exams have their own default images; every other
		 * type uses the generic book cover.
		 */
		public Bitmap getDefaultCover(int textbookType) {
			int coverId = -1;
			if (textbookType == 7) {
				coverId = R.drawable.multifiles_cover;
			} else if (textbookType == 8) {
				coverId = R.drawable.multibooks_00;
			} else if (textbookType == 6) {
				coverId = R.drawable.exam;
			} else {
				coverId = R.drawable.book_cover;
			}

			return BitmapFactory.decodeResource(mContext.getResources(), coverId);
		}

		/**
		 * 根据imageUrl，下载图像
		 * 
		 * @param imageUrl
		 *            图片Url
		 */
		private Bitmap downloadImage(String imageUrl) {
			// Fetches the image with a 60-second socket timeout; any exception is printed and the
			// method returns null, so callers substitute a default.
			HttpClient client = new DefaultHttpClient();
			Bitmap map = null;
			try {
				HttpGet get = new HttpGet(imageUrl);
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setSoTimeout(params, 60 * 1000);
				get.setParams(params);
				HttpResponse response = client.execute(get);

				byte[] data = EntityUtils.toByteArray(response.getEntity());
				map = BitmapFactory.decodeByteArray(data, 0, data.length);
				return map;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return map;
		}

		/**
		 * 存储图片到SD卡中
		 * 
		 * @param bitmap
		 *            需要存储的图片
		 * @param path
		 *            存储的路径
		 * @param fileName
		 *            存储的文件名
		 */
		public String storeInSD(Bitmap bitmap, String path, String fileName, String type) {
			// Creates the folder and file if needed and writes the bitmap; it returns the file's
			// absolute path, or the folder path when an exception interrupts the write.
			String resultPath = path;
			File imagepath = new File(path);
			if (!imagepath.exists()) {
				imagepath.mkdirs();
			}
			try {
				File file = new File(imagepath, fileName);
				if (!file.exists()) {
					file.createNewFile();
				}

				BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath());
				resultPath = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultPath;
		}

		/**
		 * Set by the adapter to the listener that rewrites this book's entry in the catalog list.
		 */
		private IBookInfoUpdateListener mBookUpdateListener;

		/**
		 * 设置监听器
		 */
		public void setOnBookInfoUpdateListener(IBookInfoUpdateListener infoUDateListener) {
			mBookUpdateListener = infoUDateListener;
		}

		/**
		 * Receives a DeCompressService result for mBook; both paths drop the decompression entry,
		 * leave the downloading list and broadcast the download-count action.
		 */
		class DecompressCompleteListener implements DeCompressService.IDecompressCompleteListener {

			/**
			 * Marks the row failed and refreshes the catalog entry from the database; the toast
			 * sits in finally so it is shown even if the listener throws.
			 */
			@Override
			public void onErrorLog(String errorlog) {
				Log.i(TAG, " onErrorLog");
				DeCompressManager.removeItem(mBook.getTextBookId());
				TextBook tb = textBookSQLiteDatabase.getTextBookById(mBook.getTextBookId());
				textBookSQLiteDatabase.close();
				sendMessage(BookHandler.STATE_DOWNLOAD_ERROR, 0);
				try {
					mBookUpdateListener.error(mPosition, tb);
				}finally{
					MyAlertMessage.showToast(errorlog, mContext);
				}
				
				if (DPSApplication.downloadingBooks != null) {
					DPSApplication.downloadingBooks.remove(mBook.getTextBookId());
				}
				Intent i2 = new Intent();
				i2.setAction("com.galvovex.action.downloadcount");
				mContext.sendBroadcast(i2);
			

			}

			/**
			 * Reloads the row, picks up its related epub if one is linked, drops the decompression
			 * entry and posts the finished state, which reloads the catalog. A type 0 package with
			 * a related book then downloads that epub. Otherwise automatic downloading resumes
			 * with the next queued item.
			 */
			@Override
			public void onComplete(int bookType) {
				Log.i(TAG, " onComplete");
				TextBook textBook = null;
				if (textBookSQLiteDatabase != null) {
					textBook = textBookSQLiteDatabase.getTextBookById(mBook.getTextBookId());
				}
				if (textBook != null && !StringUtil.isEmpty(textBook.getRelatedId())) {
					mRelatedBook = textBookSQLiteDatabase.getTextBookById(textBook.getRelatedId());
				}
				DeCompressManager.removeItem(mBook.getTextBookId());
				if (mBookUpdateListener != null) {
					mBookUpdateListener.updateBookInfo(mPosition, textBook);
					sendMessage(BookHandler.STATE_DECOMPRESS_FINISHED, 0);
				}

				if (DPSApplication.downloadingBooks != null) {
					DPSApplication.downloadingBooks.remove(mBook.getTextBookId());
				}
				Intent i2 = new Intent();
				i2.setAction("com.galvovex.action.downloadcount");
				mContext.sendBroadcast(i2);
				// 全书数据包解压完成后继续下载关联资源
				if (mBook.getBookType() == 0 && mRelatedBook != null && !StringUtil.isEmpty(mRelatedBook.getTextBookId())) {
					Log.i(TAG, "finishDownload start relatedid: " + mRelatedBook.getTextBookId());
					downloadRelatedBook();
				} else {
					DownloadFileManager.isAutoDownload = true;
					DownloadFileManager.getInstance().downloadNext();
				}

			}

		}

		/**
		 * Synchronized, and checks DeCompressManager first, so at most one DeCompressService is
		 * registered for a given book id.
		 */
		private synchronized void startDeCompress() {

			if (!DeCompressManager.itemIsExist(mBook.getTextBookId())) {
				DeCompressService deCompressService = new DeCompressService();
				deCompressService.setOnDecompressCompleteListener(new DecompressCompleteListener());
				deCompressService.startDeCompressByDownLoad(mContext, mBook, mGeneralkey);
				DeCompressManager.addItem(mBook.getTextBookId(), deCompressService);
			}
		}

	}

	/**
	 * Main-thread handler that redraws one catalog row per message: what is a STATE_ code, arg1
	 * the row position, obj the book id, arg2 the progress and the "relatedBook" extra marks
	 * related-resource messages.
	 */
	public class BookHandler extends Handler {
		private static final String TAG = "BookHandler";

		private int bookType = -1;
		private ExpandableListView mViewGroup;
		/** 正在下载状态 */
		public static final int STATE_DOWNLOADING = 1;
		/** 暂停下载状态 */
		public static final int STATE_PAUSE = 2;
		/** 等待状态 */
		public static final int STATE_WAITING = 3;
		/** 下载完成状态 */
		public static final int STATE_DOWNLOAD_FINISHED = 4;
		/** 解压中 状态 */
		public static final int STATE_DECOMPRESSING = 5;
		/** 解压完成状态 */
		public static final int STATE_DECOMPRESS_FINISHED = 6;
		/** 正在下载进度改变状态 */
		public static final int STATE_DOWNLOAD_PROGRESS = 7;
		/** 下载错误 */
		public static final int STATE_DOWNLOAD_ERROR = 8;
		/** 选择了图书 */
		public static final int STATE_BOOK_SELECTED = 9;
		/** 取消选择了图书 */
		public static final int STATE_BOOK_UNSELECT = 10;

		public BookHandler(ExpandableListView viewGroup) {
			mViewGroup = viewGroup;
		}

		public void setBookType(int bType) {
			bookType = bType;
		}

		/**
		 * 处理Message消息
		 */
		public void handleMessage(Message msg) {
			if (mViewGroup == null) {
				LogTag.i(TAG, "ViewGroup为null");
			} else {
				// 处理消息
				int position = msg.arg1;
				// The position comes from the items map by book id, so ids not in the current
				// catalog are dropped before any view lookup.
				if (isNewRequest) {
					Log.i("HandlerTrace", "items.longth=" + items.size());
					if (items.get(msg.obj) == null) {
						return;
					} else {
						position = items.get(msg.obj);
					}
				}
				Log.i("syn", "mulifile中handler收到了" + msg.what);
				// Converts the group position to a flat list position and subtracts the first
				// visible one. For example, group 5 with no expanded group above it and first
				// visible 2 gives offset 3; a negative offset or a missing child means the row is
				// off screen and is skipped.
				int firstPos = mViewGroup.getFirstVisiblePosition();
				long expandablePosition = ExpandableListView.getPackedPositionForGroup(position);
				int flatPosition = mViewGroup.getFlatListPosition(expandablePosition);
				int offPosition = flatPosition - firstPos;
				LogTag.i(TAG, "msg.arg1: " + msg.arg1);
				if (offPosition < 0) {
					LogTag.i(TAG, "ViewGroup中位置为" + msg.arg1 + "的视图是不可见的");
					return;
				}
				View cellView = mViewGroup.getChildAt(offPosition);
				if (cellView == null) {
					LogTag.i(TAG, "ViewGroup中位置为" + msg.arg1 + "的视图是不可见的");
				} else {

					CatalogListViewAdapter.GroupHolder holder = (CatalogListViewAdapter.GroupHolder) cellView.getTag();
					// A recycled row may now show another book, so only a row whose holder id
					// matches the message id is changed.
					if (!holder.bookID.equals(msg.obj.toString())) {
						LogTag.i(TAG, "不是同一本书，就无需更新视图");
						LogTag.i(TAG, "holder.bookID: " + holder.bookID);
						LogTag.i(TAG, "msg.obj.toString(): " + msg.obj.toString());
						return;
					}
					// A non-empty related id switches the downloading and finished cases to their
					// related-resource text.
					String relatedBook = msg.getData().getString("relatedBook");
					switch (msg.what) {
					case STATE_BOOK_SELECTED:
						break;

					case STATE_BOOK_UNSELECT:
						break;

					case STATE_DOWNLOADING:
						if (StringUtil.isEmpty(relatedBook)) {
							ImageView imgd = (ImageView) cellView.findViewById(R.id.download_state);
							imgd.setImageResource(R.drawable.stop_download);
							imgd.setEnabled(true);
						} else {
							ImageView imgd = (ImageView) cellView.findViewById(R.id.download_state);
							imgd.setImageResource(R.drawable.stop_download);
							imgd.setEnabled(true);
							TextView txtState = (TextView) cellView.findViewById(R.id.download_text);
							txtState.setText("下载关联资源中");
							txtState.setEnabled(true);
						}

						break;

					case STATE_PAUSE:
						ImageView imgp = (ImageView) cellView.findViewById(R.id.download_state);
						imgp.setImageResource(R.drawable.download_status_icon);
						break;

					case STATE_WAITING:
						ImageView imgw = (ImageView) cellView.findViewById(R.id.download_state);
						imgw.setImageResource(R.drawable.book_bookshelf_bookstate_waiting);
						imgw.setEnabled(false);
						break;

					// Without a related id, type 0 moves to a disabled decompressing icon because
					// decompression follows; other types show "已下载". With a related id the row
					// always shows "已下载".
					case STATE_DOWNLOAD_FINISHED:
						if (StringUtil.isEmpty(relatedBook)) {
							View pb = cellView.findViewById(R.id.progressbar);
							pb.setVisibility(View.GONE);
							if (bookType == 0) {
								ImageView imgView = (ImageView) cellView.findViewById(R.id.download_state);
								imgView.setImageResource(R.drawable.book_bookshelf_bookstate_decompressing);
								imgView.setEnabled(false);
							} else {
								cellView.findViewById(R.id.download_state).setVisibility(View.INVISIBLE);
								TextView tv_download = (TextView) cellView.findViewById(R.id.download_text);
								tv_download.setBackgroundResource(0);
								tv_download.setText("已下载");
								tv_download.setEnabled(false);
							}
						} else {
							View pb = cellView.findViewById(R.id.progressbar);
							pb.setVisibility(View.GONE);
							cellView.findViewById(R.id.download_state).setVisibility(View.INVISIBLE);
							TextView tv_download = (TextView) cellView.findViewById(R.id.download_text);
							tv_download.setBackgroundResource(0);
							tv_download.setText("已下载");
							tv_download.setEnabled(false);
						}
						break;
					case STATE_DECOMPRESSING:
						ImageView imgV = (ImageView) cellView.findViewById(R.id.download_state);
						imgV.setImageResource(R.drawable.book_bookshelf_bookstate_decompressing);
						break;
					// Once decompression finishes, the local pager, the catalog data and the file
					// count are reloaded, so the new chapters and count appear.
					case STATE_DECOMPRESS_FINISHED:
						cellView.findViewById(R.id.download_state).setVisibility(View.INVISIBLE);
						if (mBookGroupViewPager != null) {
							mBookGroupViewPager.reflashView();
							mBookGroupViewPager.setShowGroupName("全部");
						}
						updateCatalogData();
						book_count.setText("共" + getFileCount() + "个文件");
						if (mCatalogAdapter != null) {
							mCatalogAdapter.notifyDataSetChanged();
						}

						break;
					case STATE_DOWNLOAD_PROGRESS:
						View ppb = cellView.findViewById(R.id.progressbar);
						ppb.setVisibility(View.VISIBLE);
						((ProgressBar) ppb).setProgress(msg.arg2);
						break;
					// A failed download returns to a clickable download icon with an empty
					// progress bar.
					case STATE_DOWNLOAD_ERROR:
						ImageView imgViewr = (ImageView) cellView.findViewById(R.id.download_state);
						imgViewr.setImageResource(R.drawable.download_status_icon);
						imgViewr.setEnabled(true);
						View ppbr = cellView.findViewById(R.id.progressbar);
						ppbr.setVisibility(View.VISIBLE);
						((ProgressBar) ppbr).setProgress(0);
						break;
					}

				}

			}
		}

		/**
		 * Points the handler at another list view.
		 */
		public void updateViewGroup(ExpandableListView viewGroup) {
			mViewGroup = viewGroup;
		}

	}

	// ################################ List ################################

	// ################################ Catalog ################################ //

	public class CatalogFile {

		private String textBookId;
		private String filename;
		private Cover cover;
		private List<String> chapters;
		private TextBook textbook;

		/**
		 * Wraps a child book for the catalog. The cover is set only for decompressed books, and
		 * chapters are recomputed from it on each call, so a replaced cover shows at once.
		 */
		public CatalogFile(TextBook textbook) {
			this.textbook = textbook;
			this.textBookId = textbook.getTextBookId();
			this.filename = textbook.getBookName();
		}

		public String getTextBookId() {
			return textBookId;
		}

		public TextBook getTextBook() {
			return textbook;
		}

		public void setTextBook(TextBook textbook) {
			this.textbook = textbook;
		}

		public void setCover(Cover cover) {
			this.cover = cover;
		}

		/**
		 * Returns the number of chapter titles, or 0 without a cover.
		 */
		public int getCount() {
			chapters = null;
			if (cover != null) {
				chapters = cover.getNavigationText();
			}
			return chapters != null ? chapters.size() : 0;
		}

		public String getFileName() {
			return this.filename;
		}

		public void setFileName(String filename) {
			this.filename = filename;
		}

		/**
		 * Returns null when there is no cover; callers that index into it assume a decompressed
		 * book.
		 */
		public List<String> getChapters() {
			chapters = null;
			if (cover != null) {
				chapters = cover.getNavigationText();
			}
			return chapters;
		}

		public boolean isDownloaded() {
			return textbook.getHasDeCompressed() == 1;
		}

		/**
		 * Looks up the 1-based page for a chapter title in the cover's nav map; with no cover, or
		 * an empty map, it returns 0, and loadingBook maps 0 to page 0.
		 */
		public int getPageNum(String chapter) {
			int num = 0;
			if (cover == null) {
				num = 0;
			} else {
				HashMap<String, Integer> navPageNumMap = cover.getNavPageNumMap();
				if (navPageNumMap != null && !navPageNumMap.isEmpty() && chapter != null) {
					num = navPageNumMap.get(chapter);
				}
			}
			return num;
		}
	}

	/**
	 * Counts the children of the parent, using the cloud or local query by isCloudShelf. It counts
	 * those with a local path, plus pathless type 6 books, plus pathless type 7 books that have at
	 * least one local child of their own. For example, rows with a path, a type 6 and an empty
	 * type 7 give a count of 2.
	 */
	public int getFileCount() {
		ArrayList<TextBook> textBooks = new ArrayList<TextBook>();
		ArrayList<TextBook> tbList = new ArrayList<TextBook>();
		String userId = mSp.getString("user_id", "XX");
		if (isCloudShelf) {
			textBookSQLiteDatabase.getAllTextBooksForCloudMultiFiles(userId, mTextBookId, textBooks);
		} else {
			textBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(userId, mTextBookId, textBooks);
		}
		if (textBooks != null && textBooks.size() > 0) {
			for (TextBook textBook : textBooks) {
				if (textBook != null) {
					String txtPath = textBookSQLiteDatabase.getTextBookLocalPath(textBook.getTextBookId());
					if (txtPath != null) {
						tbList.add(textBook);
					} else {
						if (textBook.getBookType() == 6) {
							tbList.add(textBook);
						} else if (textBook.getBookType() == 7 && getTotalFileCount(textBook.getTextBookId(), userId) > 0) {
							tbList.add(textBook);

						}
					}
				}
			}
			int size = tbList.size();
			textBooks.clear();
			tbList.clear();
			return size;
		} else {
			return 0;
		}

	}

	/**
	 * Counts the local children of one book and then closes the database.
	 */
	private int getTotalFileCount(String textbookId, String userId) {
		ArrayList<TextBook> tbList = new ArrayList<TextBook>();
		if (textBookSQLiteDatabase != null) {
			textBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(userId, textbookId, tbList);
			textBookSQLiteDatabase.close();
		}
		return tbList.size();
	}

	/**
	 * 更新章节数据
	 */
	public void updateCatalogData() {

		// Rebuilds the catalog from the cloud child query, sorted by this parent's order. Rows
		// without a name are left out of the list but still get an entry in items, with their
		// index in the sorted list. An empty result keeps the previous list and map.
		ArrayList<TextBook> textBooks = new ArrayList<TextBook>();
		Log.i("updateCatalogData", "===>>>textBookId: " + mTextBookId);
		String userId = mSp.getString("user_id", "XX");
		if (textBookSQLiteDatabase == null) {
			textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}
		textBookSQLiteDatabase.getAllTextBooksForCloudMultiFiles(userId, mTextBookId, textBooks);

		if (textBooks != null && textBooks.size() > 0) {
			Collections.sort(textBooks, comparatorByBookOrder);
			mCatalogFiles.clear();
			for (TextBook textbook : textBooks) {
				if (textbook.getTextBookName() != null) {
					CatalogFile catalogFile = new CatalogFile(textbook);
					if (textbook.getHasDeCompressed() == 1) {
						catalogFile.setCover(getCover(textbook.getTextBookId()));
					}
					Log.i("", "catalogFile textbook id: " + textbook.getTextBookId());
					Log.i("", "catalogFile textbook name: " + textbook.getTextBookName());
					mCatalogFiles.add(catalogFile);
				}
				items.put(textbook.getTextBookId(), textBooks.indexOf(textbook));
			}
			if (mCatalogAdapter != null) {
				mCatalogAdapter.notifyDataSetChanged();
			}
		} else {
			Log.i("", "no textbook: ");
		}

	}

	/**
	 * Sets Constant.currentMainxml from the book's passport and loads the book's journal data into
	 * the shared engine, creating the folder if missing. Only when the engine reports no page
	 * content type is a cover built: direction 2 follows the device orientation, 0 is portrait and
	 * any other value landscape.
	 */
	private Cover getCover(String textBookId) {
		Constant.readMainxmlFromLocalFile = false;
		boolean isPortrait = false;
		Cover cover = null;
		TextBook textBook = textBookSQLiteDatabase.getTextBookById(textBookId);
		Constant.currentMainxml = AndroidUtils.getPassport(this, textBook, mGeneralkey);
		if (!TextUtils.isEmpty(Constant.currentMainxml)) {
			String path = textBookSQLiteDatabase.getTextBookLocalPath(textBookId);
			if (path != null && !"".equals(path)) {
				File filepath = new File(path);
				if (!filepath.exists()) {
					filepath.mkdirs();
				}
				DPSApplication.excutionService.loadJournalData(new File(path));
				JournalService journalService = DPSApplication.engine.getJournalService();
				String content = journalService.getPageCotentType();

				if (content == null) {
					int direction = journalService.getPageDirection();
					if (direction == 2) {
						isPortrait = AndroidUtils.isOrientationPortrait(this);
					} else if (direction == 0) {
						isPortrait = true;
					}
					cover = journalService.getCover(isPortrait);
				}

			}
		}
		return cover;
	}

	/**
	 * Opens the reader at a catalog chapter after the passport and content-type checks. The
	 * 1-based page is stored 0-based with offset 0, so page 12 becomes "11,0" in read_progress.
	 * The book id is saved to preferences before LoadingActivity starts.
	 */
	private void loadingBook(String textBookId, int pageNum) {
		TextBook textBook = textBookSQLiteDatabase.getTextBookById(textBookId);
		Constant.currentMainxml = AndroidUtils.getPassport(this, textBook, mGeneralkey);
		if (TextUtils.isEmpty(Constant.currentMainxml)) {
			MyAlertMessage.showToast("mainxml错误!", mContext);
			return;
		}
		String path = textBookSQLiteDatabase.getTextBookLocalPath(textBookId);
		DPSApplication.excutionService.loadJournalData(new File(path));
		JournalService journalService = DPSApplication.engine.getJournalService();
		String content = journalService.getPageCotentType();
		if (content != null) {
			MyAlertMessage.showToast("非有效电子教材", mContext);
			return;
		}
		if (pageNum > 0) {
			pageNum = pageNum - 1;
		}
		String readProgress = pageNum + "," + 0;
		textBookSQLiteDatabase.updateTextBookColumnItem("read_progress", readProgress, textBookId);
		Intent intent = new Intent(MultiFilesActivity.this, LoadingActivity.class);
		intent.putExtra("FILEDATA", path);
		intent.putExtra("bookID", textBookId);
		SharedPreferences.Editor editor = mSp.edit();
		editor.putString("bookID", textBookId);
		editor.commit();
		startActivity(intent);
	}

	/**
	 * Builds the catalog dialog with its own list and a new adapter over the same mCatalogFiles.
	 * It replaces mCatalogAdapter and mBookHandler, so BookViews created from then on report to
	 * the dialog's list.
	 */
	public void initCatalogDialog() {
		mDialog = new Dialog(mContext, R.style.setdialog);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view;
		if (DPSApplication.isPad) {
			view = inflater.inflate(R.layout.multifiles_catalog_layout, null);
		} else {
			view = inflater.inflate(R.layout.multifiles_catalog_phone_layout, null);
		}
		mDialog.setContentView(view);

		ExpandableListView catalogList = (ExpandableListView) view.findViewById(R.id.catalog_list);
		catalogList.setGroupIndicator(null);
		updateCatalogData();

		mCatalogAdapter = new CatalogListViewAdapter(MultiFilesActivity.this, mCatalogFiles);
		catalogList.setAdapter(mCatalogAdapter);

		catalogList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				String chapter = mCatalogFiles.get(groupPosition).getChapters().get(childPosition);
				loadingBook(mCatalogFiles.get(groupPosition).getTextBookId(), mCatalogFiles.get(groupPosition).getPageNum(chapter));
				return true;
			}
		});

		mBookHandler = new BookHandler(catalogList);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}

	/**
	 * Builds the dialog on first use and anchors it bottom-right. On a pad it is WIDTH wide; on a
	 * phone it is 300 units wide. Either way its height is the screen height minus 10 units.
	 */
	public void showCatalogDialog(int x, int y) {

		if (mDialog == null) {
			initCatalogDialog();
		}
		Log.d("epubreader", "initCatalogDialog x: " + x);
		Log.d("epubreader", "initCatalogDialog y: " + y);

		Window dialogWindow = mDialog.getWindow();

		dialogWindow.setGravity(Gravity.RIGHT | Gravity.BOTTOM);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		lp.width = WIDTH;
		lp.height = HEIGHT;
		
		int[] wh = AndroidUtils.getScreenWidthAndHeight(this);
		if (DPSApplication.isPad) {
			lp.width = WIDTH;
			lp.height = wh[1] - AndroidUtils.transform(10);
		} else {
			lp.width = AndroidUtils.transform(300);
			lp.height = wh[1] - AndroidUtils.transform(10);
		}
		dialogWindow.setAttributes(lp);

		mDialog.show();
	}

	/**
	 * Same dialog anchored top-left at a 100 by 50 unit offset. The pad gets WIDTH by screen
	 * height minus 10 units; a phone gets 40 units by screen height minus 50.
	 */
	public void showCatalogDownloadDialog(int x, int y) {

		if (mDialog == null) {
			initCatalogDialog();
		}
		Log.d("epubreader", "initCatalogDialog x: " + x);
		Log.d("epubreader", "initCatalogDialog y: " + y);

		Window dialogWindow = mDialog.getWindow();

		dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = AndroidUtils.transform(100);
		lp.y = AndroidUtils.transform(50);
		lp.width = WIDTH;
		lp.height = HEIGHT;
		int[] wh = AndroidUtils.getScreenWidthAndHeight(this);
		if (DPSApplication.isPad) {
			lp.width = WIDTH;
			lp.height = wh[1] - AndroidUtils.transform(10);
		} else {
			lp.width = AndroidUtils.transform(40);
			lp.height = wh[1] - AndroidUtils.transform(50);
		}
		dialogWindow.setAttributes(lp);

		mDialog.show();
	}

	/**
	 * Puts decompressed books first by sorting hasDeCompressed from high to low.
	 */
	private Comparator<TextBook> comparator = new Comparator<TextBook>() {

		public int compare(TextBook lhs, TextBook rhs) {
			int drf1 = lhs.getHasDeCompressed();
			int drf2 = rhs.getHasDeCompressed();
			return drf1 < drf2 ? 1 : (drf1 == drf2 ? 0 : -1);
		}
	};

	/**
	 * Ascending by the book's order value.
	 */
	private Comparator<TextBook> comparatorByOrder = new Comparator<TextBook>() {

		public int compare(TextBook lhs, TextBook rhs) {
			int lhsOrder = lhs.getOrder();
			int rhsOrder = rhs.getOrder();
			return lhsOrder > rhsOrder ? 1 : (lhsOrder == rhsOrder ? 0 : -1);
		}
	};

	/**
	 * 按书籍在当前所属书中的排序号排序
	 */
	private Comparator<TextBook> comparatorByBookOrder = new Comparator<TextBook>() {
		// belong lists the parent ids and bookOrder has one entry per parent after a leading slot,
		// with an optional "#" suffix. For belong "a,b", order "x,3#p,7#q" and parent b: position
		// 1 gives entry "7#q", which yields 7. Missing fields, short lists or empty numbers
		// compare as equal.
		public int compare(TextBook book1, TextBook book2) {
			int pos1 = 0;
			int pos2 = 0;
			String belong1 = book1.getBelong();
			String belong2 = book2.getBelong();
			String order1 = book1.getBookOrder();
			String order2 = book2.getBookOrder();
			if (belong1 == null || belong2 == null || order1 == null || order2 == null) {
				return 0;
			}
			
			String[] belongArray1 = belong1.split(",");
			String[] belongArray2 = belong2.split(",");

			for (int i = 0; i < belongArray1.length; i++) {
				if (belongArray1[i].equals(mTextBookId)) {
					pos1 = i;
					break;
				}
			}
			
			for (int i = 0; i < belongArray2.length; i++) {
				if (belongArray2[i].equals(mTextBookId)) {
					pos2 = i;
					break;
				}
			}

			String[] orderArray1 = order1.split(",");
			String[] orderArray2 = order2.split(",");
			
			if (orderArray1.length > pos1 + 1 
			  && orderArray2.length > pos2 + 1) {
				String orderString1 = orderArray1[pos1 + 1];
				String orderString2 = orderArray2[pos2 + 1];
				
					if (orderArray1[pos1 + 1].contains("#")) {
						orderString1 = orderArray1[pos1 + 1].substring(0, orderArray1[pos1 + 1].lastIndexOf("#"));
					}
					if (orderArray2[pos2 + 1].contains("#")) {
						orderString2 = orderArray2[pos2 + 1].substring(0, orderArray2[pos2 + 1].lastIndexOf("#"));
					}
					Log.i("", "comparatorByBookOrder: order1Str: " + orderString1);
					Log.i("", "comparatorByBookOrder: order2Str: " + orderString2);
					if (!orderString1.isEmpty() && !orderString2.isEmpty()) {
						int order = Integer.parseInt(orderString1);
						int order_ = Integer.parseInt(orderString2);
						return order > order_ ? 1 : (order == order_ ? 0 : -1);
					}
			}
			return 0;
		}
	};

	/**
	 * refresh starts a task only while this is true; this class never changes it.
	 */
	private boolean isFinish = true;
	

	/**
	 * Starts a RefreshTask for this parent that reports back through onRefresh; the argument does
	 * not affect it.
	 */
	private void refresh(boolean showProgressBar) {

		if (isFinish) {
			RefreshTask refreshTask = new RefreshTask(mContext,true,null,true,4,mTextBookId);
			refreshTask.setOnRefreshListenr(this);
			String[] ua = new String[3];
			refreshTask.execute(ua);
		}
	}
	/**
	 * Runs DownLoadBook.refresh off the main thread, showing the sync progress at most once per
	 * showProgressBar request, then redraws the cloud pager.
	 */
	class ReflashTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			downloadbook = DownLoadBook.getInstance();
			if (showProgressBar) {
				showProgressBar = false;
				MyAlertMessage.showCustomProgressBar("云端同步中...", mContext);
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			downloadbook.refresh();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			MyAlertMessage.dismissProgress();

			mCloudGroupViewPager.reflashView();

		}

	}

	/**
	 * Called when RefreshTask ends. It refreshes the title, the count (labelled "个商品" here), the
	 * cloud pager and the catalog and hides the spinner, and skips everything once exit has nulled
	 * the database or the parent id.
	 */
	@Override
	public void onRefresh() {
		if (textBookSQLiteDatabase != null && mTextBookId != null) {
			book_info.setText(textBookSQLiteDatabase.getTextBookName(mTextBookId));
			book_count.setText("共" + getFileCount() + "个商品");
			mCloudGroupViewPager.reflashView();
			mProgressBar.setVisibility(View.GONE);
			updateCatalogData();

		}

	}

}
