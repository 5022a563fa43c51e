/*
 * Hosts a paged book reader. onCreate picks the orientation from the journal service's page
 * direction, restores the page index from saved state or the intent, loads the related book
 * record, and builds ReaderPageView and the general button bar in one FrameLayout. Menu clicks,
 * double taps and page changes feed back into shared fields such as currentPagerIndex. Lifecycle
 * callbacks forward pause and resume to the current ReaderLayout, and screen flags in the "data"
 * preferences can suppress that forwarding. On stop, saveHworkData collects quiz files and note
 * records per navigation section and writes them as JSON.
 */
package com.galvovex.dps.core.readerpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.core.openflow.OpenFlowActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.DpubHwork;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.view.annotation.AnnotationViewHandler;
import com.galvovex.dps.view.controlpanel.GeneralButton;
import com.galvovex.dps.view.controlpanel.service.SyncDataService;
import com.galvovex.dps.view.controlpanel.GeneralButtonBar;
import com.galvovex.dps.view.newannotation.impl.AbsBaseView;
import com.galvovex.dps.view.eduactionrecord.adapter.ScrollPageCallBack;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.sync.UploadHworkManager;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordNotifyDialog;
import com.galvovex.dps.view.eduactionrecord.util.ComparatorByCreateTime;
import com.galvovex.dps.view.eduactionrecord.util.ComparatorByPosition;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.laserpen.LaserPenView;
import com.galvovex.dps.view.menu.ReaderPageMenu;
import com.galvovex.dps.view.menu.ReaderPageTopMenu;
import com.galvovex.dps.view.menu.bookmark.BookMarkView;
import com.galvovex.dps.view.menu.bookmark.DpubBookMarkManager;
import com.galvovex.dps.view.notewidget.INoteWidgetChanged;
import com.galvovex.dps.view.notewidget.NoteWidgetElementView;
import com.galvovex.dps.view.notewidget.NoteWidgetView;
import com.galvovex.dps.view.plugins.common.IGeneralBtnEventListener;
import com.galvovex.dps.view.plugins.magicpic.MagicpicViewManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.fenvalio.android.maps.MapActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读器页面
 */
public class ReaderActivity extends MapActivity implements BookMarkView.MarkListener {
	private static final String TAG = ReaderActivity.class.getSimpleName();
	/**
	 * When true, the lifecycle callbacks log their names under TAG.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Returns the index last set by onCreate, pageChanged, onNewIntent or onRestoreInstanceState;
	 * unlike getPageIndex it adds no offset.
	 */
	public int getCurrentPagerIndex() {
		return currentPagerIndex;
	}

	/**
	 * Full-size black overlay that blankScreen(true) creates and blankScreen(false) sets back to
	 * null.
	 */
	private FrameLayout blankLayout;

	/**
	 * Created in initReaderPageView; onResume and getMenuBtn dereference it, and onDestroy sets it
	 * to null.
	 */
	public GeneralButton mGeneralButton; // 通用按钮
	/** The toolbar's bar, for the annotation views that report open and close to it. */
	public GeneralButtonBar mGeneralButtonBar;
	/** The open annotation view that waits for a camera or gallery result. */
	private AbsBaseView onActivityResultListener;

	// 配置信息
	private SharedPreferences sp;

	/**
	 * When true, onPause and onResume check the screen-off and unlock flags before forwarding to
	 * the current layout; it starts false.
	 */
	private boolean audioBackground = false;

	/**
	 * Set to this in onCreate; the DAOs, toasts and the blank overlay use it.
	 */
	private Context mContext;

	/**
	 * Chosen in onCreate from the page direction and passed to getCover, ReaderPageView and
	 * GeneralButton so they all use the same layout.
	 */
	private boolean isPortrait = true; // 竖屏竖版，横屏横版

	// 当前页码
	public int currentPagerIndex;// 翻页时由pageChanged赋值
	/**
	 * Filled only by setBookname or by getBookName, which rereads the preference;
	 * onSaveInstanceState stores it, but onCreate does not read it back.
	 */
	private String bookname;
	/**
	 * Read from the "data" preferences in onCreate before initRealtedBook uses it for the database
	 * lookup; exit passes it on to the flow screen.
	 */
	private String bookID;
	/**
	 * Taken from the application engine in onCreate; it supplies the page direction and the cover,
	 * and ReaderPageView is built on it.
	 */
	private JournalService journalService;

	/**
	 * Most lifecycle and menu handlers dereference it without checking, so they depend on onCreate
	 * having run initReaderPageView.
	 */
	private ReaderPageView readerPageView;

	/**
	 * Root content view. It holds the pager, the controls that GeneralButton adds, and the
	 * optional black overlay.
	 */
	private FrameLayout parentLayout;
	private ReaderLayout primaryReaderLayout;

	private boolean isShowHideMenus;

	private String userID;
	private String userRole;
	/**
	 * Top menu that a double tap toggles; onResume closes it, and onDestroy releases it and sets
	 * it to null.
	 */
	public ReaderPageMenu mPageMenu;

	private TextBook mBook, mRelatedBook; // 当前书籍信息和关联书籍信息
	private String mUserName;
	/**
	 * Key from the activation record. initRealtedBook skips the book lookups when it is null, and
	 * open() passes it to getPassport.
	 */
	private String mGeneralkey;
	private String mRelatedBookLocalPath; // 关联书籍本地路径
	/**
	 * Created only when an activation record with a general key exists.
	 */
	private TextBookSQLiteDatabase mSqLiteDatabase;

	// baidu map
	private final String BAIDU_MAP_API_KEY = "YOUR_BAIDU_MAP_API_KEY";

	public boolean isLockStudent;

	public boolean isBlankScreen;

	/**
	 * Created on the first laser pen enable. Disabling removes it and sets it to null, so the next
	 * enable builds a new one sized to the current page.
	 */
	private LaserPenView laserView = null;

	/**
	 * Note editor that the note button adds to the current layout; it is cleared when it closes
	 * itself or when the button is disabled.
	 */
	private NoteWidgetView noteWidgetView = null;

	/**
	 * While it is null, onTouchEvent falls back to the default handling; it starts as null.
	 */
	private GestureDetector gestureDetector = null;

	/**
	 * While it is false, onStart moves the pager to the index the pager itself reports.
	 */
	private boolean initRotateTipView;

	/**
	 * Listeners that notifyAllIGBElist tells about general button toggles; callers add to the list
	 * through getmIGBElist.
	 */
	private List<IGeneralBtnEventListener> mIGBElist = new ArrayList<IGeneralBtnEventListener>();

	// 监听屏幕亮灭和解锁，记录到配置中
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		// Keeps "screen_black" and "screen_unlock" in the preferences in step with screen events,
		// so that onPause and onResume can tell a screen-off or an unlock apart from an ordinary
		// pause.
		public void onReceive(Context context, android.content.Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				sp.edit().putBoolean("screen_black", false).commit();
			}
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				sp.edit().putBoolean("screen_black", true).commit();
			}
			if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				sp.edit().putBoolean("screen_unlock", true).commit();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (DEBUG) {
			Log.i(TAG, "onCreate");
		}

		super.onCreate(savedInstanceState);
		// Requests sticky immersive full screen, with the status and navigation bars hidden,
		// through the window attributes.
		WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		getWindow().setAttributes(params);

		mBookmarkManager = new DpubBookMarkManager(this); // 获得书签信息

		// A sensor orientation is set first; the switch below replaces it once the book's page
		// direction is known.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		mContext = this;

		// Needs DPSApplication.engine to be ready. Direction 0 locks portrait, 1 locks landscape,
		// and 2 follows the current orientation and lets the user rotate; any other value keeps
		// the sensor setting, and isPortrait stays true.
		journalService = DPSApplication.engine.getJournalService();
		int pageDirection = journalService.getPageDirection();
		switch (pageDirection) {
		case 0: // 竖版
			isPortrait = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			break;
		case 1:
			isPortrait = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // 横版
			break;
		case 2:
			// If neither helper matches, isPortrait keeps its default of true.
			if (AndroidUtils.isOrientationLandscape(this)) {
				isPortrait = false;
			} else if (AndroidUtils.isOrientationPortrait(this)) {
				isPortrait = true;
			}

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			break;
		default:
		}

		// Must be loaded before the page index and ids below are read, and before initRealtedBook
		// writes show_epub.
		sp = getSharedPreferences("data", Context.MODE_PRIVATE);

		// 得到相应的页面索引值，跳回到之前的页码。
		// 这个参考onSaveInstanceState
		if (savedInstanceState != null) {
			// A recreated activity resumes from the saved index; a fresh start uses the intent
			// extra, which defaults to 0.
			currentPagerIndex = savedInstanceState.getInt("pagerIndex", 0);

		} else {
			currentPagerIndex = getIntent().getIntExtra("pagerIndex", 0);
		}

		// Published through ReaderPageView's static field before initReaderPageView builds the
		// view.
		ReaderPageView.PAGE_NUM_INDEX = currentPagerIndex;

		userID = sp.getString("user_id", null);
		bookID = sp.getString("bookID", null);

		// The cover must be loaded before initReaderPageView and ReaderPageMenu; getHWorkId and
		// getHWorkFilePath later read its navigation titles and page map.
		mCover = journalService.getCover(isPortrait);
		// 从数据库中读取关联书籍
		initRealtedBook();
		initReaderPageView();// 初始化View布局

		// Menu button clicks go to btnOnClick.
		mPageMenu = new ReaderPageMenu(this, mCover);
		mPageMenu.setAllButtonClick(btnOnClick);
		
		// 显示获取提醒对话框
		EducationRecordNotifyDialog.getInstance(this);
		// The dialog singleton is created for this activity and marked alive; onDestroy marks it
		// not alive.
		EducationRecordNotifyDialog.setAlive(true);
		
		
		// One receiver is registered here, for screen-off and for user-present; the single
		// unregister in onDestroy removes both registrations.
		registerReceiver(myReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_OFF));
		registerReceiver(myReceiver, new IntentFilter(
				Intent.ACTION_USER_PRESENT));

	}

	/**
	 * Loads the current book and its related book from the local textbook database, but only when
	 * an activation record with a general key exists. Otherwise mBook, mRelatedBook and
	 * mRelatedBookLocalPath stay null, and opening the related book shows a toast. In every case
	 * it sets show_epub to true, which onDestroy resets.
	 */
	private void initRealtedBook() {
		Log.i("", "initRealtedBook");
		ActivateInfos activateinfos = ActivateInfosDao.getInstance().getMyActivateInfos(this);
		if (activateinfos != null) {
			mUserName = activateinfos.getLoginName();
			mGeneralkey = activateinfos.getGeneralKey();
			if (mGeneralkey != null) {
				mSqLiteDatabase = new TextBookSQLiteDatabase(this);

				mBook = mSqLiteDatabase.getTextBookByTextBookID(bookID); // 得到book对象
				// The related book is looked up only when the current book has a non-empty related
				// id.
				if (mBook != null && !StringUtil.isEmpty(mBook.getRelatedId())) {
					Log.i("", "initRealtedBook bookid: " + mBook.getRelatedId());
					mRelatedBook = mSqLiteDatabase
							.getTextBookByTextBookID(mBook.getRelatedId()); // 关联书
					mRelatedBookLocalPath = mSqLiteDatabase
							.getTextBookLocalPath(mBook.getRelatedId());
				}
			}

		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("show_epub", true);
		editor.commit();

	}

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public List<IGeneralBtnEventListener> getmIGBElist() {
		return mIGBElist;
	}

	/**
	 * 通知toolsBar所有Listener
	 * 
	 * @param enable
	 */
	public void notifyAllIGBElist(boolean enable) {
		// Calls each listener in list order with the same flag. The size is read once, so a
		// listener added during the loop is not called in this round.
		final int num = mIGBElist.size();
		for (int i = 0; i < num; i++) {
			mIGBElist.get(i).generalButtonClick(enable);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("stop", "onResume被调用");
		
		// 阅读时长统计
		DurationStatistisUtil.check(this);

		if (DEBUG) {
			Log.i(TAG, "onResume");
		}
		// An open menu is closed each time the reader returns to the foreground.
		if (mPageMenu != null)
		{
			if (mPageMenu.isShow())
				mPageMenu.close();
		}
		// With audioBackground set, a resume that follows an unlock clears the unlock flag instead
		// of resuming the page. The layout is resumed only when no unlock was recorded.
		if (audioBackground) {
			if (!sp.getBoolean("screen_unlock", false)) {
				if (readerPageView.getCurrentReaderLayout() != null)
					readerPageView.getCurrentReaderLayout().onResume();
			} else {
				sp.edit().putBoolean("screen_unlock", false).commit();
			}
		} else {
			if (readerPageView.getCurrentReaderLayout() != null)
				readerPageView.getCurrentReaderLayout().onResume();
		}
		
		// 更新滚动列表，使未读标记可以显示
		mGeneralButton.getmGeneralButtonBar().getmGridview().update();
	}

	/**
	 * 翻页
	 * 
	 * @param item
	 */
	public void scrollPage(int item) {
		readerPageView.scrollPage(item, null);
	}

	/**
	 * 翻页，并在翻页后回调callBack
	 */
	public void scrollPageCallBack(int item, ScrollPageCallBack callBack) {
		readerPageView.scrollPage(item, callBack);
	}

	/**
	 * 获取当前的ReaderLayout
	 */
	public ReaderLayout getReaderLayout() {
		return readerPageView.getCurrentReaderLayout();
	}

	/**
	 * Returns true for back and home without calling super, so the default back handling never
	 * runs. Back flushes the pager and leaves through exit; home pauses the current layout. Other
	 * keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键退出阅读
			readerPageView.flush();// 刷新.
			exit();
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			if (DEBUG) {
				Log.i(TAG, "点击了Home键");
			}
			readerPageView.getCurrentReaderLayout().onPause();
		}
		else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Result code that routes a result to the current layout's video player view. It is matched
	 * against resultCode, not requestCode.
	 */
	private static final int VIDEO_RESPONSECODE = 3;

	/**
	 * The registered annotation view sees every result first, whatever its codes. After that,
	 * RESULT_OK goes to the current layout's annotation handler, and result code 3 goes to its
	 * video player.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (onActivityResultListener != null) {
			onActivityResultListener.onActivityResult(requestCode, resultCode, data);
		}
		if (resultCode == RESULT_OK) {
			if (getReaderLayout().getmAViewHandler() != null) {
				getReaderLayout().getmAViewHandler().onActivityResult(
						requestCode, data);
			}
		} else if (resultCode == VIDEO_RESPONSECODE) {
			if (getReaderLayout().getVideoPlayerView() != null) {
				getReaderLayout().getVideoPlayerView().onActivityResult(
						requestCode, data);
			}
		}
	}

	/**
	 * Holds a single listener: a new call replaces the previous one, and null clears it.
	 */
	public void setOnActivityResultListener(AbsBaseView listener) {
		onActivityResultListener = listener;
	}

	/**
	 * Returns to the flow screen with the current page and book. isReadActivity is sent as the
	 * string "true", not a boolean.
	 */
	private void exit() {
		// finish runs after startActivity, so this reader closes once the flow screen has been
		// started.
		Intent i = new Intent(this, OpenFlowActivity.class);
		i.putExtra("pagerIndex", currentPagerIndex);
		i.putExtra("bookID", bookID);
		i.putExtra("isReadActivity", "true");
		startActivity(i);
		finish();
	}

	/**
	 * Builds the view tree in order. The pager goes into a new FrameLayout, GeneralButton adds its
	 * controls to the same parent, and only then is the parent set as content. It needs
	 * isPortrait, currentPagerIndex, journalService and mRelatedBookOp to be set already.
	 */
	private void initReaderPageView() {
		 readerPageView = new ReaderPageView(this, journalService,
		 isPortrait);

		readerPageView.setOnDoubleTapListener(doubleTapListener);
		readerPageView.initialize();
		readerPageView.setDrawingCacheEnabled(false);
		readerPageView.setWillNotDraw(false);
		// The index is given both as the pager's stored index and as its current item, so the book
		// reopens on the saved page.
		readerPageView.setCurrentPagerIndex(currentPagerIndex);
		readerPageView.setCurrentItem(currentPagerIndex);// 页面停留功能
		// From this point, page changes update currentPagerIndex through pageChanged.
		readerPageView.setOnPageChangedListener(pageChanged);

		parentLayout = new FrameLayout(getApplicationContext());
		FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		parentLayout.addView(readerPageView,
				readerPageView.getViewPagerLayoutParams());

		AndroidUtils.setRate(mContext);

		mGeneralButton = new GeneralButton(this, parentLayout, readerPageView,
				mRelatedBookOp, isPortrait);
		mGeneralButtonBar = mGeneralButton.getmGeneralButtonBar();

		setContentView(parentLayout, parentParams);
	}
	
	/**
	 * Handed to GeneralButton. open checks the related record, its stored path and the file on
	 * disk, showing a toast if any is missing. It then starts LoadingActivity with the file path,
	 * the related book id, the passport and the source book id.
	 */
	RelatedBookOp mRelatedBookOp = new RelatedBookOp() {

		@Override
		public void open() {
			if (mRelatedBook == null || mRelatedBookLocalPath == null) {
				MyAlertMessage.showToast("未找到关联资源", mContext);
				return;
			}
			if (!new File(mRelatedBookLocalPath).exists()) {
				MyAlertMessage.showToast("未找到关联资源", mContext);
				return;
			}

			String type = AndroidUtils.getPassport(mContext, mRelatedBook,
					mGeneralkey);

			Intent intent = new Intent(ReaderActivity.this,
					LoadingActivity.class);
			intent.putExtra("FILEDATA", mRelatedBookLocalPath); // 阅读的本地文件路径
			intent.putExtra("bookID", mRelatedBook.getTextBookId()); // 阅读的bookid
			intent.putExtra("passport", type);
			// mBook cannot be null here, because initRealtedBook sets mRelatedBook only after it
			// has found mBook.
			intent.putExtra("fromBookId", mBook.getTextBookId()); // 来源bookId

			startActivity(intent);
		}
	};

	/**
	 * Sends touches to gestureDetector when one exists; otherwise the default handler takes them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("00", "onTouchEvent");
		return gestureDetector != null ? gestureDetector.onTouchEvent(event)
				: super.onTouchEvent(event);
	}

	/**
	 * While initRotateTipView is false, every start sets the pager to the index it reports, with
	 * smooth scrolling.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (DEBUG) {
			Log.i(TAG, "onStart");
		}
		if (!initRotateTipView) {
			readerPageView.setCurrentItem(readerPageView.getPageIndex(), true);// 设置显示第N页.
		}
	}

	/**
	 * Mirrors onResume. With audioBackground set, a pause caused by the screen turning off only
	 * clears the flag and leaves the current layout running; otherwise the layout is paused. At
	 * the end it asks the runtime for a garbage collection.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		// 阅读时长统计
		DurationStatistisUtil.check(this);

		if (DEBUG) {
			Log.i(TAG, "onPause");
		}
		
		if (audioBackground) {
			if (!sp.getBoolean("screen_black", false)) {
				if (readerPageView.getCurrentReaderLayout() != null){
					 readerPageView.getCurrentReaderLayout().onPause();
					 
				}
			} else {
				sp.edit().putBoolean("screen_black", false).commit();
			}
		} else {
			if (readerPageView.getCurrentReaderLayout() != null){
				readerPageView.getCurrentReaderLayout().onPause();

			}
		}
		
		System.gc();
	}

	/**
	 * Homework answers are written on every stop. saveHworkData rebuilds its collections from
	 * scratch each time, so repeated stops do not pile up entries.
	 */
	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();

		// 这里保存离线批改数据和客观题数据
		saveHworkData();
	}

	private int count = 1;

	/**
	 * 获取备注记录，并删除重复的记录
	 * 
	 * @param userId
	 * @param bookId
	 * @param exfcId
	 * @return
	 */
	private EducationRecord getEducationRecord(String userId, String bookId,
			String exfcId)
	{
		// Opens its own DAO and closes it in finally, so each call opens the database once. Any
		// exception returns null.
		IEducationRecordDao iDao = new EducationRecordDao(mContext);
		List<EducationRecord> list;
		try {
			list = iDao.getEducationRecordByID(userId, bookId, exfcId);

			if (list == null) {
				return null;
			}

			int length = list.size();
			// Duplicates are sorted with the creation-time comparator, so that comparator's order
			// decides which record stays at index 0, not the order of the query.
			if (length > 1)// 存在重复笔记时只保留一个，避免出错
			{
				ComparatorByCreateTime cByCreateTime = new ComparatorByCreateTime();
				Collections.sort(list, cByCreateTime);
			}

			// Each entry after the first is marked with record type 3 and handed to the manager's
			// delete. With three matches, indexes 1 and 2 are removed and index 0 is returned.
			if (length > 1) {
				for (int i = 1; i < length; i++) {
					list.get(i).setRecordType(3);
					EducationRecordManager.delete(mContext, list.get(i));
				}
			}

			EducationRecord record = null;
			// An empty list gives null, as do a null list and a failure above.
			if (length == 0) {
				record = null;
			} else {
				record = list.get(0);
			}

			return record;
		} catch (Exception e) {
			return null;
		} finally {
			iDao.close();
		}
	}

	/**
	 * 保存客观题数据
	 */
	public void saveQuizData() {
		// Scans the answer folder. Names containing hwork_ are deleted, which removes the
		// hwork_answer.log that saveHworkData wrote last time; all other entries are kept and
		// sorted.
		String answerPath = UploadHworkManager.hworkPath_answer;
		if (!StringUtil.isEmpty(answerPath)) {
			File file = new File(answerPath);
			if (file.exists()) {
				File[] fileList = file.listFiles();
				ArrayList<File> quizFiles = new ArrayList<File>();

				for (File f : fileList) {
					if (f.getName().contains("hwork_")) {
						f.delete();
					}else{
						quizFiles.add(f);
					}

				}

				// Directories sort before files, and names compare lexicographically within each
				// group, so "10_quiz_a" comes before "2_quiz_a".
				Collections.sort(quizFiles, new Comparator<File>() {
					@Override
					public int compare(File o1, File o2) {
						if (o1.isDirectory() && o2.isFile())
							return -1;
						if (o1.isFile() && o2.isDirectory())
							return 1;
						return o1.getName().compareTo(o2.getName());
					}
				});

				List<DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity.AnswersEntity> dpubHworkSubAnswerList = new ArrayList<DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity.AnswersEntity>();

				for (File f : quizFiles) {
					// The page number is the part before "_quiz_". "12_quiz_3.txt" splits into
					// "12" and "3.txt", so the file is filed under the section that contains page
					// 12.
					if (f.getName().contains("_quiz_")) {
						String[] fileNames = f.getName().split("_quiz_");
						if (fileNames != null && fileNames.length > 0) // 页码
						{
							int pageNum = -1;
							// A prefix that is not a number throws, and the empty catch skips the
							// file; the same catch also hides read and JSON errors.
							try {
								pageNum = Integer.valueOf(fileNames[0]);
								// getHWorkId registers a section the first time it sees it, so a
								// section reaches the output only if at least one quiz file or
								// note maps into it.
								String hworkId = getHWorkId(pageNum);
								// 批改数据
								if (!StringUtil.isEmpty(hworkId)) {
									List<DpubHwork.HworkEntity.HworkDataEntity.ExamsEntity> hworkExamList;
									// Each section id gets one exam list, created on first use;
									// later files for the same section append to that list.
									if (!mDpubHworkExamMap
											.containsKey(hworkId))
									{
										hworkExamList = new ArrayList<DpubHwork.HworkEntity.HworkDataEntity.ExamsEntity>();
										mDpubHworkExamMap.put(hworkId,
												hworkExamList);// 存入作业集合
									}
									List<DpubHwork.HworkEntity.HworkDataEntity.ExamsEntity> curHworkExamList = mDpubHworkExamMap
											.get(hworkId);

									String saveContent = FileHandlerUtil
											.readFile(f.getAbsolutePath());// 读取练习文件

									if (!StringUtil.isEmpty(saveContent)) {
										// Each file holds one ExamsEntity as JSON. An empty file
										// or a null parse adds nothing.
										DpubHwork.HworkEntity.HworkDataEntity.ExamsEntity examEntity = new Gson()
												.fromJson(saveContent,
														DpubHwork.HworkEntity.HworkDataEntity.ExamsEntity.class);

										if (examEntity != null) {
											curHworkExamList.add(examEntity);
										}
									}

								}

							} catch (Exception e) {
							}

						}

					}
				}
			}
		}
	}

	/**
	 * 保存主观题（开放题）数据
	 */
	public void saveHworkObjectivesData() {
		count = 1;// 重新计数
		// The first pass calls getEducationRecord only for its side effect of deleting duplicates.
		// The records are then queried again, so deleted duplicates are not processed.
		IEducationRecordDao iDao = new EducationRecordDao(mContext);
		List<EducationRecord> records  = iDao.getAllInTextBook(userID, bookID,true);
		if (records != null && records.size() > 0) {
			// 清理重复记录
			for (int i = 0; i < records.size(); i++) {
				EducationRecord record = records.get(i);
				getEducationRecord(userID, bookID, record.getExfcId());
			}
		}

		records = iDao.getAllInTextBook(userID, bookID, true);
		// This DAO is closed here; getEducationRecord opens its own for each call below.
		iDao.close();
		if (records != null && records.size() > 0) {
			// Answers are grouped per page. The first record on a page creates that page's
			// SubjectivesEntity in its section's list, and later records on the same page append
			// to the same answer list.
			Map<Integer, List<DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity.AnswersEntity>> dpubHworkSubAnswersMap = new HashMap<Integer, List<DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity.AnswersEntity>>();// 按页码的答案
			
			String parePath=UploadHworkManager.hworkPath_answer;
			String path="/开放题.txt";
			// The plain text file is deleted and restarted with a heading line on each save.
			FileHandlerUtil.removeAndDeleteFile(parePath+path, parePath);
			FileHandlerUtil.saveFileAppend(parePath+path, "详细答案：");

			// 排序
			ComparatorByPosition cByPosition = new ComparatorByPosition();
			// Records are sorted with the position comparator before numbering, so itemNo follows
			// that order.
			Collections.sort(records, cByPosition);

			List<DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity.AnswersEntity> dpubHworkSubAnswerList = new ArrayList<DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity.AnswersEntity>();

			for (int i = 0; i < records.size(); i++) {
				EducationRecord record = records.get(i);
				// Reloading by exfcId returns the record that survived duplicate removal; a null
				// result skips the record.
				EducationRecord newRecord = getEducationRecord(userID, bookID,
						record.getExfcId());// 通过userid，bookid和备注exfcid查备注记录
				if (newRecord != null) {
					// The answer text is read from the note's notetext.txt file, located by the
					// record's user id and record id.
					String subPath = EducationRecordUtil.getFileName(newRecord.getUserId(), newRecord.getId(), "notetext.txt");
					String content = FileHandlerUtil.readFile(subPath);

					// 批改数据
					int pageNum = newRecord.getPageNum();
					String hworkId = getHWorkId(pageNum);
					if (!StringUtil.isEmpty(hworkId)) {
						List<DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity> hworkSubjectivesList; // 开放题简答题
						if (!mDpubHworkSubjectivesMap.containsKey(hworkId)) {
							hworkSubjectivesList = new ArrayList<DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity>();
							mDpubHworkSubjectivesMap.put(hworkId,
									hworkSubjectivesList);
						}
						// The page entry is created before the text is checked, so a page whose
						// notes are all empty still appears, with an empty answer list.
						if (!dpubHworkSubAnswersMap.containsKey(pageNum)) {
							List<DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity.AnswersEntity> hworkSubAnswersList = new ArrayList<DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity.AnswersEntity>();
							dpubHworkSubAnswersMap
									.put(pageNum, hworkSubAnswersList);
							// 页码
							DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity subEntity = new DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity();
							subEntity.setPageNum(pageNum);
							subEntity.setAnswers(hworkSubAnswersList);
							List<DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity> curHworkSubList = mDpubHworkSubjectivesMap
									.get(hworkId);
							curHworkSubList.add(subEntity);
						}
						List<DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity.AnswersEntity> curHworkSubAnswerList = dpubHworkSubAnswersMap
								.get(pageNum);
						
						// 简答题
						if (!StringUtil.isEmpty(content)
								&& curHworkSubAnswerList != null) {
							// itemNo counts from 1 within each page: the third non-empty note on
							// page 5 gets itemNo 3.
							DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity.AnswersEntity answersEntity = new DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity.AnswersEntity();
							answersEntity.setItemId(newRecord.getExfcId());
							answersEntity
									.setItemNo((curHworkSubAnswerList.size() + 1));
							answersEntity.setAnswer(content);
							curHworkSubAnswerList.add(answersEntity);
						}
					}
				}
			}

		}
	}

	/**
	 * Exam lists per section id, filled by saveQuizData.
	 */
	private Map<String, List<DpubHwork.HworkEntity.HworkDataEntity.ExamsEntity>> mDpubHworkExamMap = new HashMap<String, List<DpubHwork.HworkEntity.HworkDataEntity.ExamsEntity>>();
	/**
	 * Subjective lists per section id, filled by saveHworkObjectivesData.
	 */
	private Map<String, List<DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity>> mDpubHworkSubjectivesMap = new HashMap<String, List<DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity>>();
	/**
	 * getHWorkId checks this list so that each section is registered only once.
	 */
	private List<String> mDpubHworkIds = new ArrayList<String>(); // 已登记的作业ID
	/**
	 * getHWorkId appends sections in the order it finds them; saveHworkData sorts them by start
	 * page before writing.
	 */
	private List<DpubHwork.HworkEntity> mDpubHworkList = new ArrayList<DpubHwork.HworkEntity>(); // 作业列表

	/**
	 * All four collections are cleared first, because getHWorkId and both collectors only ever add
	 * to them; without this, a second stop would duplicate sections and answers. The quiz pass
	 * also deletes the previous output file.
	 */
	public void saveHworkData() {
		mDpubHworkIds.clear();
		mDpubHworkList.clear();
		mDpubHworkExamMap.clear();
		mDpubHworkSubjectivesMap.clear();

		// 练习题写入
		saveQuizData();

		// 评论题（包括简答题）写入
		saveHworkObjectivesData();

		// 所有作业批改信息写入
		if (mDpubHworkList != null && mDpubHworkList.size() > 0) {
			// Sorts sections by start page in ascending order. Equal pages compare as 0, and
			// Collections.sort is stable, so such sections keep their order.
			Collections.sort(mDpubHworkList, new Comparator<DpubHwork.HworkEntity>() {
				@Override
				public int compare(DpubHwork.HworkEntity o1, DpubHwork.HworkEntity o2) {
					return (o1.getPageNum() < o2.getPageNum()) ? -1 : ((o1.getPageNum() > o2.getPageNum()) ? 1 : 0);// 按页码升序
				}
			});

			DpubHwork dpubHwork = new DpubHwork();
			DpubHwork.HworkEntity.HworkDataEntity hworkData;

			// Every section gets a new HworkDataEntity. A section missing from a map gets no list,
			// and the adapter writes an empty array wherever a list is null.
			for (DpubHwork.HworkEntity hwEntity : mDpubHworkList) {
				hworkData = new DpubHwork.HworkEntity.HworkDataEntity();

				if (mDpubHworkExamMap != null && mDpubHworkExamMap.size() > 0) {
					List<DpubHwork.HworkEntity.HworkDataEntity.ExamsEntity> examList;
					examList = mDpubHworkExamMap.get(hwEntity.getHworkId());
					if (examList != null) {
						hworkData.setExams(examList);
					}
				}
				if (mDpubHworkSubjectivesMap != null && mDpubHworkSubjectivesMap.size() > 0) {
					List<DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity> subjectiveList;
					subjectiveList = mDpubHworkSubjectivesMap.get(hwEntity.getHworkId());
					if (subjectiveList != null) {
						hworkData.setSubjectives(subjectiveList);
					}
				}

				hwEntity.setHworkData(hworkData);
			}

			dpubHwork.setHwork(mDpubHworkList);

			// The custom adapter sets the field names and nesting used for each section in the
			// file.
			Gson gson = new GsonBuilder().registerTypeAdapter(DpubHwork.HworkEntity.class, new HworkEntityAdapter()).create();
			String objectStr = gson.toJson(dpubHwork);

			// Written into the same folder that saveQuizData scans. Its name contains hwork_, so
			// the next save deletes it before building a new one.
			String filePath = UploadHworkManager.hworkPath_answer + "/"
					+ "hwork_answer.log";
			FileHelper.writeSDJSONFile(filePath, objectStr);
		}
	}

	/**
	 * Writes a section as hworkId, hworkName and pageNum, plus a nested hworkData object holding
	 * the exams and subjectives arrays. A null exams, subjectives or answers list becomes an empty
	 * array. It needs getHworkData() to be non-null, which saveHworkData ensures by setting one on
	 * every section.
	 */
	public class HworkEntityAdapter extends TypeAdapter<DpubHwork.HworkEntity> {

		@Override
		public DpubHwork.HworkEntity read(JsonReader in) throws IOException {
			return null;
		}

		@Override
		public void write(JsonWriter out, DpubHwork.HworkEntity value) throws IOException {
			out.beginObject();
			out.name("hworkId").value(value.getHworkId());
			out.name("hworkName").value(value.getHworkName());
			out.name("pageNum").value(value.getPageNum());

			// Every begin call must stay paired with its end call; JsonWriter throws on unbalanced
			// nesting.
			out.name("hworkData").beginObject();
			out.name("exams").beginArray();// 考试
			if (value.getHworkData().getExams() != null) {
				for (DpubHwork.HworkEntity.HworkDataEntity.ExamsEntity examsEntity : value
						.getHworkData().getExams()) {
					out.beginObject();
					out.name("paperId").value(examsEntity.getPaperId());
					out.name("paperName").value(examsEntity.getPaperName());
					out.name("pageNum").value(examsEntity.getPageNum());
					out.name("answers").beginArray();
					if (examsEntity.getAnswers() != null) {
						for (DpubHwork.HworkEntity.HworkDataEntity.ExamsEntity.AnswersEntity answersEntity : examsEntity
								.getAnswers()) {
							out.beginObject();
							out.name("questionId").value(
									answersEntity.getQuestionId());
							out.name("questionNo").value(
									answersEntity.getQuestionNo());
							out.name("answerIds").value(
									answersEntity.getAnswerIds());
							out.name("answer")
									.value(answersEntity.getAnswer());
							out.endObject();
						}
					}
					out.endArray();
					out.endObject();
				}
			}
			out.endArray();
			out.name("subjectives").beginArray();
			if (value.getHworkData().getSubjectives() != null) {
				for (DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity subjectivesEntity : value
						.getHworkData().getSubjectives()) {
					out.beginObject();
					out.name("pageNum").value(subjectivesEntity.getPageNum());
					out.name("answers").beginArray();
					if (subjectivesEntity.getAnswers() != null) {
						for (DpubHwork.HworkEntity.HworkDataEntity.SubjectivesEntity.AnswersEntity answersEntity : subjectivesEntity
								.getAnswers()) {
							out.beginObject();
							out.name("itemId").value(answersEntity.getItemId());
							out.name("itemNo").value(answersEntity.getItemNo());
							out.name("answer")
									.value(answersEntity.getAnswer());
							out.endObject();
						}
					}
					out.endArray();
					out.endObject();
				}
			}
			out.endArray();
			out.endObject();

			out.endObject();

		}
	}

	// 根据页码获取作业文件路径
	public String getHWorkFilePath(int pageNum) {
		// Maps a page to the text file path of its section. It uses the same boundaries as
		// getHWorkId but registers nothing, and it returns null when the book has no navigation
		// titles.
		ArrayList<String> channels = mCover.getNavigationText();
		if (channels != null && channels.size() > 0) {
			// Section start pages are built once from the cover's titles and page map and shared
			// with getHWorkId. If the page map is missing, the list stays empty but non-null, is
			// never rebuilt, and every lookup returns null.
			if (mChannelsPageNum == null) {
				mChannelsPageNum = new ArrayList<Integer>();
				HashMap<String, Integer> channelsMap = mCover
						.getNavPageNumMap();
				if (channelsMap != null) {
					for (int i = 0; i < channels.size(); i++) {
						int channelPageNum = channelsMap.get(channels.get(i));
						mChannelsPageNum.add(channelPageNum);
					}
				}
			}
			String hworkId = null;
			if (mChannelsPageNum != null) {
				for (int i = 0; i < mChannelsPageNum.size(); i++) {
					boolean last = i == mChannelsPageNum.size() - 1
							&& pageNum >= mChannelsPageNum.get(i);
					if (pageNum < mChannelsPageNum.get(i) || last) {
						int index = last ? i : i - 1;
						if (index < 0)
							index = 0;
						hworkId = UploadHworkManager.hworkPath_answer
								+ "/hwork_"
								+ mChannelsPageNum.get(index) + "_"
								+ channels.get(index) + ".txt";
						return hworkId;
					}
				}
			}
		}
		return null;
	}

	// 各栏目的起始页码，页码所在区间对应一个作业
	ArrayList<Integer> mChannelsPageNum = null;

	// 根据页码获取作业ID，并登记新的作业
	public String getHWorkId(int pageNum) {
		// Returns "hwork_" plus the start page of the section containing pageNum, or null when the
		// book has no navigation titles; callers then skip the page. The first time an id is seen,
		// it is registered as a new HworkEntity with the section title and start page.
		ArrayList<String> channels = mCover.getNavigationText();// 获取专栏
		if (channels != null && channels.size() > 0) {
			if (mChannelsPageNum == null) {
				mChannelsPageNum = new ArrayList<Integer>();
				HashMap<String, Integer> channelsMap = mCover
						.getNavPageNumMap();
				if (channelsMap != null) {
					for (int i = 0; i < channels.size(); i++) {
						int channelPageNum = channelsMap.get(channels.get(i));
						mChannelsPageNum.add(channelPageNum);
					}
				}
			}
			String hworkId = null;
			if (mChannelsPageNum != null) {
				// With starts [1, 10, 20]: page 5 stops at index 1 and uses index 0, giving
				// "hwork_1". Page 10 stops at index 2 and gives "hwork_10". Page 25 reaches the
				// last start and gives "hwork_20". Page 0 stops at index 0, and the index is
				// clamped from -1 to 0.
				for (int i = 0; i < mChannelsPageNum.size(); i++) {
					boolean last = i == mChannelsPageNum.size() - 1
							&& pageNum >= mChannelsPageNum.get(i);
					if (pageNum < mChannelsPageNum.get(i) || last) {
						int index = last ? i : i - 1;
						if (index < 0)
							index = 0;
						// The id depends only on the start page, so two titles with the same start
						// page share one id, and the first title seen names it.
						hworkId = "hwork_" + mChannelsPageNum.get(index);
						if (!mDpubHworkIds.contains(hworkId)) {
							mDpubHworkIds.add(hworkId);
							DpubHwork.HworkEntity hworkEntity = new DpubHwork.HworkEntity();
							hworkEntity.setHworkId(hworkId);
							hworkEntity.setHworkName(channels.get(index));
							hworkEntity.setPageNum(mChannelsPageNum.get(index));
							mDpubHworkList.add(hworkEntity);
						}
						break;
					}
				}
			}

			return hworkId;
		}

		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (DEBUG) {
			Log.i(TAG, "onDestroy");
		}

		EducationRecordNotifyDialog.setAlive(false);// 即将销毁

		if (readerPageView != null) {
			readerPageView.removeAllViews();// 移除子视图
			readerPageView.setAdapter(null);// 释放内存
		}

		if (mPageMenu != null) {
			mPageMenu.releaseResource();
			mPageMenu = null;
		}
		MagicpicViewManager.getMagicManagerInstance().destroy();
		Intent intent = new Intent(this, SyncDataService.class);
		stopService(intent);
		// The static flag outlives this activity, so it is cleared here for the next reader.
		NoteWidgetView.NOTE_WIDGET_OPENED = false;
		// 释放当前页资源
		if (readerPageView != null && readerPageView.getCurrentReaderLayout() != null) {
			readerPageView.getCurrentReaderLayout().releaseAllResource();
		}
		// Setting the receiver to null after unregistering keeps a later onDestroy from
		// unregistering it a second time.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}

		Log.i("stop", "onDestroy被调用");
	
		// show_epub goes back to false, undoing the true that initRealtedBook wrote.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("show_epub", false);
		editor.commit();

		mGeneralButton = null;
	}

	/**
	 * Saves the page index and the book name; onCreate reads the index back under the pagerIndex
	 * key.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 把当前的页码序号和书名保存到outState变量中
		readerPageView.setCurrentPagerIndex(currentPagerIndex);
		outState.putInt("pagerIndex", currentPagerIndex);
		outState.putString("bookname", bookname);
	}

	/**
	 * Runs after onStart, so it updates the field without moving the pager. The page shown comes
	 * from the index read in onCreate, and a missing key gives 0.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 恢复页码
		currentPagerIndex = savedInstanceState.getInt("pagerIndex");
	}

	/**
	 * 恢复帧序列视图的音乐播放
	 */
	@Override
	protected void onRestart() {
		// Restarts music only when the current layout and its frame sequence view both exist.
		super.onRestart();
		if (readerPageView.getCurrentReaderLayout() != null
				&& readerPageView.getCurrentReaderLayout()
						.getFramesSequenceView() != null)
			readerPageView.getCurrentReaderLayout().getFramesSequenceView()
					.playMusic();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Toggles the menu; it does nothing once onDestroy has released the menu.
	 */
	public void changePageMenuMode() {
		if (mPageMenu != null) {
			if (mPageMenu.isShow())
				mPageMenu.close();
			else
				mPageMenu.show();
		}
	}

	/**
	 * Return always flushes and exits. Every other button first needs a current layout with a
	 * page; without one it shows a toast and returns false. A false result also comes back when an
	 * annotation handler is missing.
	 */
	ReaderPageTopMenu.ButtonOnClick btnOnClick = new ReaderPageTopMenu.ButtonOnClick() {
		public boolean buttonClick(int btnId, boolean enable) {

			boolean ret = true;

			// 如果是返回的话 返回按钮一般会始终操作成功
			if (btnId == R.id.return_page) {
				readerPageView.flush();
				exit();
			} else {
				ReaderLayout readerLayout = readerPageView
						.getCurrentReaderLayout();
				if (readerLayout == null || readerLayout.getPage() == null) { // 无法操作
					Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT).show();
					ret = false;
				} else {
					switch (btnId) {
					// Draft and annotation open only on enable; a disable does nothing here and
					// still returns true.
					case R.drawable.generalbtn_draft_a:
						if (enable) {// 打开草稿
							AnnotationViewHandler aViewHandler = readerLayout
									.getmAViewHandler();
							if (aViewHandler != null) {
								aViewHandler.openDraft();
							} else {
								Toast.makeText(mContext, "打开失败",
										Toast.LENGTH_SHORT).show();
								ret = false;
							}
						}
						break;
					case R.id.btn_annotation:
						if (enable) {// 打开批注编辑
							AnnotationViewHandler aViewHandler = readerLayout
									.getmAViewHandler();
							if (aViewHandler != null) {
								aViewHandler.openAnnotation();
							} else {
								Toast.makeText(mContext, "打开失败",
										Toast.LENGTH_SHORT).show();
								ret = false;
							}
						}

						break;
					case R.id.btn_note:
						if (enable) {

							// Each enable adds a new editor on the current layout for the
							// one-based page from getPageIndex.
							noteWidgetView = new NoteWidgetView(
									ReaderActivity.this, "-1",
									getPageIndex(),
									readerLayout);

							readerPageView.getCurrentReaderLayout().addView(
									noteWidgetView);

							noteWidgetView
									.setOnNoteChanged(new INoteWidgetChanged() {

										// Closing removes the editor from the current layout and
										// clears the field.
										@Override
										public void onClose(View v) {
											readerPageView
													.getCurrentReaderLayout()
													.removeView(v);
											noteWidgetView = null;
										}

										@Override
										public void onUpdate(int id,
												int position,
												EducationRecord record) {
										}

										@Override
										public void onDelete() {
										}

										// A saved note becomes an element view on the current
										// layout and is also added to that layout's note widget
										// list.
										@Override
										public void onAdd(
												EducationRecord record) {
											NoteWidgetElementView noteElementWidget = new NoteWidgetElementView(
													ReaderActivity.this,
													record,
													getPageIndex(),
													readerPageView
															.getCurrentReaderLayout());
											readerPageView
													.getCurrentReaderLayout()
													.addView(
															noteElementWidget);
											readerPageView
													.getCurrentReaderLayout()
													.getListNoteWidget()
													.add(noteElementWidget);

										}

									});
						} else {
							if (noteWidgetView != null)
								readerPageView.getCurrentReaderLayout()
										.removeView(noteWidgetView);
							noteWidgetView = null;
						}
						break;
					case R.id.btn_laserpen:
						if (enable) {
							// The size is taken from the current page only when the view is first
							// created.
							if (laserView == null) {
								laserView = new LaserPenView(ReaderActivity.this);
								int laserWidth = readerPageView.getCurrentReaderLayout().getPage().getWidth();
								int laserHeight = readerPageView.getCurrentReaderLayout().getPage().getHeight();
								FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
										laserWidth, laserHeight,
										Gravity.LEFT);
								laserView.setLayoutParams(mLayoutParams);
							}
							readerPageView.getCurrentReaderLayout().addView(
									laserView);
							// Raising the view makes it draw above the page content and receive
							// touches before the page does.
							laserView.bringToFront();
						} else {
							if (laserView != null)
								readerPageView.getCurrentReaderLayout()
										.removeView(laserView);
							laserView = null;
							System.gc();
						}
						break;

					case R.id.return_page:
						exit();
						break;
					// The move is requested from the current index. pageChanged then sets the
					// index from the page actually shown.
					case R.id.prepage:
						readerPageView.setCurrentItem(currentPagerIndex - 1,
								true);
						break;
					case R.id.nextpage:
						readerPageView.setCurrentItem(currentPagerIndex + 1,
								true);

						break;
					}
				}
			}

			return ret;
		}
	};

	/**
	 * Set in onCreate from the journal service for the chosen orientation.
	 */
	private Cover mCover;

	private DpubBookMarkManager mBookmarkManager;

	/**
	 * Returns false when the manager, the pager, the current layout or its page is missing;
	 * otherwise it asks the manager about that page's index.
	 */
	public boolean ismark() {
		if (mBookmarkManager == null || readerPageView == null
				|| readerPageView.getCurrentReaderLayout() == null
				|| readerPageView.getCurrentReaderLayout().getPage() == null) {
			return false;
		}
		return mBookmarkManager.hasMark(readerPageView.getCurrentReaderLayout()
				.getPage().getIndex());
	}
	
	public ReaderPageMenu getReaderPageMenu(){
		return this.mPageMenu;
	}

	/**
	 * Reopening this activity with a new intent jumps to the intent's pagerIndex, or to 0 when the
	 * extra is absent.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		currentPagerIndex = intent.getIntExtra("pagerIndex", 0);
		readerPageView.setCurrentItem(currentPagerIndex, true);// 设置显示第N页
	}

	public ReaderPageView getReaderPageView() {
		return readerPageView;
	}

	/**
	 * One-based: pager index 0 is returned as page 1.
	 */
	public int getPageIndex() {
		return readerPageView.getPageIndex() + 1;
	}

	/**
	 * Rereads the stored name on every call and overwrites the field; getBookname returns the
	 * field without reading.
	 */
	public String getBookName() {
		this.bookname = sp.getString("bookname", null);
		return bookname;
	}

	/**
	 * A double tap on a page toggles the menu.
	 */
	ReaderLayout.DoubleTapListener doubleTapListener = new ReaderLayout.DoubleTapListener() {
		@Override
		public void returnDoubleTapEvent(long pressTime) {
			changePageMenuMode();

		}
	};

	/**
	 * The page that the pager reports here becomes the index used by prepage, nextpage, exit and
	 * saved state.
	 */
	ReaderPageView.IPageChanged pageChanged = new ReaderPageView.IPageChanged() {
		@Override
		public void onPageChanged(int index) {
			currentPagerIndex = index;
		}
	};

	public void updateViewPager() {
		readerPageView.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Casts each pager child to ReaderLayout, so the pager must hold only page layouts; each
	 * layout reloads its derived data.
	 */
	public void reloadDerivedData() {
		int childCount = readerPageView.getChildCount();
		for (int index = 0; index < childCount; index++) {
			ReaderLayout readerLayout = (ReaderLayout) readerPageView
					.getChildAt(index);

			readerLayout.initDerivedData();
		}

	}

	/**
	 * Bookmark actions apply to the current layout, which must exist at that point.
	 */
	@Override
	public void mark() {
		readerPageView.getCurrentReaderLayout().mark();
	}

	@Override
	public void unmark() {
		readerPageView.getCurrentReaderLayout().unmark();
	}

	/**
	 * 显示/隐藏黑屏遮罩
	 */
	public void blankScreen(boolean isBlank) {
		// Showing reuses one overlay, adds it only if it is not attached, and raises it above the
		// pager and the controls. Hiding removes it and drops the reference, so the next show
		// builds a new overlay.
		if (isBlank) {
			if (blankLayout == null)
				blankLayout = new FrameLayout(mContext);
			blankLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			blankLayout.setBackgroundColor(Color.BLACK);
			if (blankLayout.getParent() == null)
				parentLayout.addView(blankLayout);
			parentLayout.bringChildToFront(blankLayout);
			parentLayout.postInvalidate();
		} else {
			if (blankLayout != null)
				parentLayout.removeView(blankLayout);
			blankLayout = null;
			parentLayout.postInvalidate();
		}

	}
	
	/**
	 * Valid only between initReaderPageView and onDestroy, which sets mGeneralButton to null.
	 */
	public Button getMenuBtn(){
		return mGeneralButton.getmMenuBtn();
	}

	class DownTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			return null;
		}
	}
	

	/**
	 * Callback handed to GeneralButton for opening the book linked to the current one.
	 */
	public interface RelatedBookOp {
		void open();
	}

}
