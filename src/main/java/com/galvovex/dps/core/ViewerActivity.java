/*
 * Runs a document reader screen. It builds a frame layout holding the rendering view, a floating
 * plus-button bar and per-page note widgets, and routes taps, page changes and back presses
 * through the controller it creates. On create it reads the user and book IDs from the "data"
 * preferences, restores the last page from the textbook database, and picks scroll or single-page
 * mode by orientation. Each page change drops the annotation handler and rebuilds annotations and
 * note widgets for the new page object. Leaving saves progress locally, stores a progress record
 * and can sync records, while a share dialog posts the book link through the WeChat and QQ SDKs.
 */
package com.galvovex.dps.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.home.GoodsPopupMenu;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.share.QQShareUtil;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.utils.statistic.StatisticManager;
import com.galvovex.dps.view.annotation.PdfAnnotationViewHandler;
import com.galvovex.dps.view.controlpanel.GeneralButtonBar;
import com.galvovex.dps.view.controlpanel.GeneralButtonMoveBtn;
import com.galvovex.dps.view.controlpanel.PdfGeneralButtonEventForRA;
import com.galvovex.dps.view.eduactionrecord.adapter.ScrollPageCallBack;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.sync.SynEpubEducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordNotifyDialog;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.menu.PdfPageMenu;
import com.galvovex.dps.view.menu.PdfPageTopMenu;
import com.galvovex.dps.view.menu.bookmark.BookMarkView;
import com.galvovex.dps.view.menu.bookmark.PdfBookMarkManager;
import com.galvovex.dps.view.menu.search.PdfMenuSearchDialog;
import com.galvovex.dps.view.notewidget.NoteWidgetView;
import com.galvovex.dps.view.notewidget.PdfNoteWidgetElementView;
import com.galvovex.dps.view.plugins.common.IGeneralBtnEventListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.ebookdroid.common.bitmaps.BitmapRef;
import org.ebookdroid.common.touch.TouchManagerView;
import org.ebookdroid.core.Page;
import org.ebookdroid.core.codec.OutlineLink;
import org.ebookdroid.core.models.DocumentModel;
import org.ebookdroid.ui.viewer.BaseView;
import org.ebookdroid.ui.viewer.IView;
import org.ebookdroid.ui.viewer.ViewerActivityController;
import org.ebookdroid.ui.viewer.views.PageViewZoomControls;
import org.briledex.ui.AbstractActionActivity;
import org.briledex.ui.gl.GLConfiguration;
import org.briledex.ui.uimanager.IUIManager;
import org.briledex.utils.LayoutUtils;
import org.oblefen.ToastUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the bookmark mark listener, but both callbacks are empty; page state is kept in the
 * fields below and shared with the menus, plus bar and note widgets it creates.
 */
public class ViewerActivity
		extends
		AbstractActionActivity<ViewerActivity, ViewerActivityController>
		implements
		BookMarkView.MarkListener
{

	private final static String TAG = "ViewerActivity";

	/** 微信开放平台应用ID */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	/**
	 * Set once in initReaderPageView; onDestroyImpl, onWindowFocusChanged and the plus-bar event
	 * object all use it afterwards.
	 */
	public IView view;
	/**
	 * Built lazily by getTouchView, so it stays null until first asked for.
	 */
	private TouchManagerView touchView;

	private PageViewZoomControls zoomControls;
	/** 加号按钮栏 */
	public GeneralButtonBar mGeneralButtonBar;
	private GeneralButtonMoveBtn mGeneralButtonMoveBtn;
	/**
	 * Created only by getmAViewHandler, and only once a page object exists; it is released and set
	 * back to null on each page change and on destroy.
	 */
	private PdfAnnotationViewHandler mAViewHandler = null;

	/**
	 * Listeners get generalButtonClick in list order from notifyAllIGBElist; other code adds or
	 * removes entries through the getter, which hands out this same list.
	 */
	private List<IGeneralBtnEventListener> mIGBElist = new ArrayList<IGeneralBtnEventListener>();

	public PdfPageMenu mPageMenu; // 阅读器页面标注菜单栏
	public PdfBookMarkManager mBookmarkManager;

	private Context mContext;
	private FrameLayout parentLayout; // 父框架布局

	/**
	 * One-shot flag: initDerivedData clears it right after opening annotations for the first page
	 * shown.
	 */
	private boolean isAutoInitAnnotation = false;// 条目外是否需要进入批注功能
	/**
	 * Record to open in the one-shot annotation path; initDerivedData sets it back to null once it
	 * has been used.
	 */
	private EducationRecord autoInitAnnotationId = null;
	/**
	 * Unlike the annotation flag, this one is not reset here, so each onLoadNotes while it is set
	 * reopens the matching note widget.
	 */
	private boolean isAutoInitNoteWidget = false;// 条目外是否需要进入便签widget功能
	private boolean isFinish = false;// 条目外是否需要结束当前activity
	/**是否显示加号**/
	private boolean showPlus = true;
	/** 加载的当前便签适配器数据源 */
	private List<PdfNoteWidgetElementView> listNoteWidget = new ArrayList<PdfNoteWidgetElementView>();

	/**
	 * True between initPage and the next releasePageResource or releaseResource.
	 */
	private boolean isInitlized = false;

	private Bitmap mCurrentPageImage = null;
	/**
	 * what-code for mScrollHandler; any other code, such as the 1 posted a second after a jump,
	 * runs pageRelease instead.
	 */
	private static final int MSG_SCROLL_PAGE = 10;
	// 阅读器当前页码
	public int currentPagerIndex;
	// 本地配置
	private SharedPreferences sp;
	// 当前用户ID
	private String userID;
	// 当前书籍ID
	private String bookID;
	// 当前的EpubEducationRecord
	private EducationRecord tempEducationRecord;

	/**
	 * Static and shared by every instance; refreshed in onCreateImpl, onResumeImpl and
	 * getCurrentPageImage so that tap zones and page images follow the current screen size.
	 */
	public static final DisplayMetrics DM = new DisplayMetrics();

	/** 当前PDF档案的显示百分比 */
	private float mZoom = 1.0f;

	/**
	 * Stays null until the first currentPageChanged, and while it is null getCurrentPageImage
	 * returns null.
	 */
	private DocumentModel mCurrentDocModel = null;
	/**
	 * Read from preferences at create and again in exit, so a switch changed while reading takes
	 * effect on leaving.
	 */
	private boolean isUpLoadProgress = false;// 是否上传阅读进度
	/**
	 * Written by updateReadProgress and read by upLoadProgress as the record meta's readprocess;
	 * exit calls them in that order so the value is current.
	 */
	private String copyReadProgress; // 拷贝要上传的进度
	private IWXAPI api;

	@Override
	protected ViewerActivityController createController()
	{
		return new ViewerActivityController(this);
	}

	public FrameLayout getParentLayout()
	{
		return parentLayout;
	}

	public ViewerActivity()
	{
		// Hands fixed settings to the base action activity; nothing else in this class uses the
		// numbers.
		super(false, 4, 64, 256, 1024, 2048, 4096);
	}

	/**
	 * 再次启动activity获取intent
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		// pageIndex is a zero-based page string, so it gets 1 added before jumpToPage, which takes
		// 1-based numbers; a missing or non-numeric extra makes parseInt throw
		// NumberFormatException.
		super.onNewIntent(intent);
		String pageindex = intent.getStringExtra("pageIndex");
		jumpToPage(Integer.parseInt(pageindex) + 1);
	}

	@Override
	protected void onCreateImpl(Bundle savedInstanceState)
	{
		LogTag.i(TAG, "onCreate");
		mContext = this;

		// Metrics must be filled before any tap or page-image request reads DM.
		getWindowManager().getDefaultDisplay().getMetrics(DM);
		sp = this.getSharedPreferences("data", Context.MODE_PRIVATE);
		// Both IDs can be null when the keys were never written; later sync and record code checks
		// them or passes them through.
		userID = sp.getString("user_id", null);
		bookID = sp.getString("bookID", null);
		// 读取上次的阅读进度
		int progress = jumpToDbProgress() - 1;
		if (0 < progress)
		{
			Intent intent = getIntent();
			intent.putExtra("pageIndex", progress + "");
		}
		// 设置横竖屏
		boolean isPortrait = AndroidUtils.judgeTheORIENTATION(this);
		Intent intent = getIntent();
		// Portrait gets VERTICALL_SCROLL and landscape SINGLE_PAGE; setPageCurlMode applies the
		// same rule through the controller.
		if (isPortrait)
		{
			intent.putExtra("viewMode", "VERTICALL_SCROLL");
		} else
		{
			intent.putExtra("viewMode", "SINGLE_PAGE");
		}

		if (intent != null && intent.getData() != null)
		{
			// Kept for postFileToWX, which shares the file at this path.
			mBookFilePath = intent.getData().getPath();
		}

		isUpLoadProgress = sp.getBoolean("auto_sync_when_into_or_out_textbook",
				false);

		// The notify dialog singleton gets this activity and is marked alive until onDestroyImpl
		// clears the flag.
		EducationRecordNotifyDialog.getInstance(this);
		EducationRecordNotifyDialog.setAlive(true);

		// 同步开关打开时下载批注
		if (isUpLoadProgress && userID != null && bookID != null)
		{
			SynEpubEducationRecordManager.syncDownLoadEducationRecord(this,
					userID, URLEncoder.encode(bookID));
		}

		// 进入分享
		SharedPreferences.Editor editor = sp.edit();
		// show_share stays true while the reader is open; onDestroyImpl writes false. commit
		// writes synchronously before the layout is built.
		editor.putBoolean("show_share", true);
		editor.commit();
		// The layout and plus bar are built first; the bookmark manager and page menu come after,
		// and the menu starts out shown.
		initReaderPageView();

		mBookmarkManager = new PdfBookMarkManager(this);
		mPageMenu = new PdfPageMenu(this);
		mPageMenu.setAllButtonClick(btnOnClick);
		mPageMenu.show();
	}

	/**
	 * 读取数据库中记录的阅读进度页码
	 * 
	 * @return
	 */
	private int jumpToDbProgress()
	{
		// Besides returning the saved page, this loads mBook, which the share, post and sendWX
		// methods depend on.
		int i = 0;
		TextBookSQLiteDatabase bookSQLiteDatabase = new TextBookSQLiteDatabase(
				this);
		mBook = bookSQLiteDatabase.getTextBookByUserAndBookId(bookID,
				userID);
		bookSQLiteDatabase.close();
		if(mBook != null){
			String progress = mBook.getReadProgress();
			if (progress != null && !TextUtils.isEmpty(progress))
			{
				// Progress is stored as "page,percent" by updateReadProgress; only the page part
				// is parsed. A non-numeric first part throws NumberFormatException, and no book or
				// empty progress returns 0.
				String[] pros = progress.split(",");
				if (pros[0] != null)
				{
					i = Integer.parseInt(pros[0]);
				}
			}
		}
		return i;
	}

	private void initReaderPageView()
	{
		// 得到父布局
		parentLayout = new FrameLayout(getApplicationContext());
		FrameLayout.LayoutParams parantParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		GLConfiguration.checkConfiguration();
		
		 // The rendering view is driven by the controller from createController, so the controller
		 // must exist before this runs.
		 this.view = new BaseView(getController());

		LayoutUtils.fillInParent(parentLayout, this.view.getView());
		// 图书内容加入父布局
		parentLayout.addView(this.view.getView(), parantParams);

		// The plus bar needs parentLayout and the rendering view, so it is added after the content
		// and ends up above it.
		initGeneralButton();
		// 将父布局颁布到页面上
		this.setContentView(parentLayout, parantParams);
	}

	public void initGeneralButton()
	{
		// Stays false when the orientation is neither landscape nor portrait.
		boolean isPortrait = false;
		if (AndroidUtils.isOrientationLandscape(this))
		{
			isPortrait = false;
		} else if (AndroidUtils.isOrientationPortrait(this))
		{
			isPortrait = true;
		}
		// 加号Bar,按钮
		mGeneralButtonBar = new GeneralButtonBar(this);
		parentLayout.addView(mGeneralButtonBar);
		mGeneralButtonMoveBtn = new GeneralButtonMoveBtn(mContext,
				mGeneralButtonBar, isPortrait);
		mGeneralButtonBar.setMenuBtn(mGeneralButtonMoveBtn);
		parentLayout.addView(mGeneralButtonMoveBtn);
		// 加号按钮放在上面
		mGeneralButtonBar.bringToFront();
		mGeneralButtonMoveBtn.bringToFront();
		mGeneralButtonBar.showHideMenus(true);
		// ***********显示加号***********//
		mGeneralButtonBar.setButtonOnClick(new PdfGeneralButtonEventForRA(
				mContext, parentLayout, view.getView(), mGeneralButtonBar,
				mGeneralButtonMoveBtn, mShareBookOp).getBtnEvent());
		// IS_PLUS_SHOW defaults to true, but the plus button is always hidden in portrait;
		// onConfigurationChanged reuses this value without reading it again.
		showPlus = sp.getBoolean("IS_PLUS_SHOW", true);
		if (AndroidUtils.judgeTheORIENTATION(mContext))
		{
			showPlus = false;
		}
		mGeneralButtonMoveBtn.show(showPlus);
		mGeneralButtonBar.showHideMenus(false);
	}

	@Override
	protected void onResumeImpl()
	{
		// Re-reading the metrics catches size changes that happened while paused.
		getWindowManager().getDefaultDisplay().getMetrics(DM);
		IUIManager.instance.onResume(this);
		DurationStatistisUtil.check(this);
		// A menu left open is closed on every resume.
		if (null != mPageMenu && mPageMenu.isShow())
		{
			mPageMenu.close();
		}
	}

	@Override
	protected void onStartImpl()
	{
	}

	@Override
	protected void onPauseImpl(boolean finishing)
	{
		IUIManager.instance.onPause(this);
		DurationStatistisUtil.check(this);
		System.gc();
	}

	@Override
	protected void onStopImpl(boolean finishing)
	{

	}

	@Override
	protected void onDestroyImpl(boolean finishing)
	{
		// onDestroyImpl tears down the view, page menu, annotation handler and static reader
		// flags, then clears show_share, which onCreateImpl had set.
		view.onDestroy();
		EducationRecordNotifyDialog.setAlive(false);
		if (mPageMenu != null)
		{
			mPageMenu.releaseResource();
			mPageMenu = null;
		}
		releaseResource();
		NoteWidgetView.NOTE_WIDGET_OPENED = false;
		// 关闭分享
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("show_share", false);
		editor.commit();
	}

	/*
	 * release all resouces related to this view
	 */
	public void releaseResource()
	{
		if (mAViewHandler != null)
		{
			mAViewHandler.release();
			mAViewHandler = null;
		}
		isInitlized = false;
		// 临时定义
		PdfMenuSearchDialog.searchText = null;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus && view != null)
		{
			// Full-screen mode is applied again on each focus gain, such as after a dialog closes.
			IUIManager.instance.setFullScreenMode(this, view.getView(), true);
		}
	}

	public TouchManagerView getTouchView()
	{
		if (touchView == null)
		{
			touchView = new TouchManagerView(getController());
		}
		return touchView;
	}

	/**
	 * releasePageResource runs before initPage so that getmAViewHandler builds a new handler bound
	 * to the new page object and does not return the old one.
	 */
	public void currentPageChanged(String pageLabel, String title, DocumentModel documentModel)
	{
		LogTag.i(TAG, "---- pageChanged--" + pageLabel + title);
		if (null != mPageMenu && mPageMenu.isShow())
		{
			mPageMenu.close();
		}
		mCurrentDocModel = documentModel;
		releasePageResource();
		initPage();
	}

	public void zoomChanged(float newZoom)
	{
	}

	public BitmapRef getCurrentPageImage()
	{
		getWindowManager().getDefaultDisplay().getMetrics(DM);
		if (mCurrentDocModel != null)
		{
			// The image is rendered at the current zoom and screen size; callers hand it back
			// through releasePageImage.
			return mCurrentDocModel.getCurrentPageImage(getZoom(),
					DM.widthPixels, DM.heightPixels);
		}
		return null;
	}

	public void releasePageImage(BitmapRef image)
	{
		if (mCurrentDocModel != null)
		{
			mCurrentDocModel.releasePageImage(image);
		}
	}

	public int getCurrentTopMenuHeight()
	{
		int menuHeight = 0;
		// Returns 0 while the menu is hidden, so only an open top menu adds to the height.
		if (mPageMenu.isShow())
		{
			menuHeight = mPageMenu.getPageTopMenuHeight();
		}
		return menuHeight;
	}

	/**
	 * 获取显示百分比的控件
	 * 
	 * @return
	 */
	public PageViewZoomControls getZoomControls()
	{
		if (zoomControls == null)
		{
			// 显示百分比控件的父布局
			zoomControls = new PageViewZoomControls(this, getController()
					.getZoomModel());
			zoomControls.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		}
		return zoomControls;
	}

	/**
	 * 显示消息辅助信息
	 * 
	 * @param duration
	 * @param resId
	 * @param args
	 */
	public void showToastText(int duration, int resId, Object... args)
	{
		// resId is a format string and args fill its placeholders.
		Toast.makeText(getApplicationContext(),
				getResources().getString(resId, args), duration).show();
	}

	public void singleTap(MotionEvent e)
	{
		// While the menu is open a tap only closes it, without turning the page.
		if (null != mPageMenu && mPageMenu.isShow())
		{
			mPageMenu.close();
		} else
		{
			// Tap zones are the outer fifths of the screen width. Example: width 1080 gives next
			// page for x > 864, previous page for x < 216, and nothing in between.
			if (e.getX() > DM.widthPixels * 0.8)
			{
				jumpToPage(getCurrentPageNum() + 1);
			} else if (e.getX() < DM.widthPixels * 0.2)
			{
				jumpToPage(getCurrentPageNum() - 1);
			}
		}
	}

	public void doubleTap()
	{
		// Toggles the menu and refreshes the bookmark button so that it matches the current page.
		if (null != mPageMenu)
		{
			if (mPageMenu.isShow())
			{
				mPageMenu.close();
			} else
			{
				mPageMenu.show();
			}
			refreshMarkStatus();
		}
	}

	public String getBookName()
	{
		return getController().getBookSettings().fileName;
	}

	public String getBookID()
	{
		return bookID;
	}

	public String getPassport()
	{
		return getController().getPassport();
	}

	public float getZoom()
	{
		return getController().getZoomModel().getZoom();
	}

	public int getTotalPageCount()
	{
		return getController().getDocumentModel().getPageCount();
	}

	public int getCurrentPageNum()
	{
		// docIndex is zero-based; adding 1 gives the 1-based number used by jumpToPage, the
		// bookmark lookup and the saved progress.
		return getController().getDocumentModel().getCurrentIndex().docIndex + 1;
	}

	public List<OutlineLink> getOutline()
	{
		return getController().getPDFoutLine();
	}

	public void jumpToPage(int pageNum)
	{
		// Converts the 1-based page number back to the controller's zero-based index.
		getController().jumpToPage(pageNum - 1, 0, 0, false);
	}

	public void SearchText(String text, String forward)
	{
		// 调用搜索方法
		getController().doSearchText(text, forward);
	}

	public void refreshMarkStatus()
	{
		if (null != mPageMenu)
		{

			// The bookmark lookup uses the 1-based current page number.
			boolean hasBookMark = mBookmarkManager
					.hasBookMarkInPage(getCurrentPageNum());
			mPageMenu.getPageTopMenu().refreshBookmarkButtonState(hasBookMark);
		}

	}

	// =====================================pageMenu===================================================

	// 顶部状态栏按钮响应方法
	PdfPageTopMenu.ButtonOnClick btnOnClick = new PdfPageTopMenu.ButtonOnClick()
	{
		@Override
		public boolean buttonClick(int id, boolean isStart)
		{
			// Only the return button is handled; every id, handled or not, returns true.
			switch (id)
			{

				case R.id.return_page:
					exit();
					break;
			}

			return true;
		}
	};

	/**
	 * 返回按钮
	 */
	private void exit()
	{
		// exit saves progress before finishing: menu and page resources are released, progress is
		// written locally, then a progress record is stored and, when sync is on, records are
		// uploaded.
		isUpLoadProgress = sp.getBoolean("auto_sync_when_into_or_out_textbook",
				false);
		if (null != mPageMenu)
		{
			mPageMenu.releaseResource();
			mPageMenu = null;
		}
		releasePageResource();
		// 记录进度信息
		updateReadProgress();
		upLoadProgress();
		// UI线程保存进度 线程去同步进度
		if (isUpLoadProgress)
		{
			SynEpubEducationRecordManager.SyncUpLoadEducationRecord(this,
					userID, bookID);
		}

		// 发送下载划线消息
		int totalPage = getTotalPageCount();
		for (int i = 0; i < totalPage; i++)
		{
			EducationRecordUtil.getEducationRecordNumInPage(mContext, userID,
					bookID, currentPagerIndex);
		}
		// 更新数据库统计条目信息
		StatisticManager statistic = new StatisticManager(mContext);
		Thread thread = new Thread(statistic);
		thread.start();
		this.finish();
	}

	/**
	 * 记录进度信息
	 */
	public void updateReadProgress()
	{
		// 当前页码
		int currentPage = getCurrentPageNum();
		// 页数
		int totalPage = getTotalPageCount();
		// 阅读进度(单位百分比)去传递进度

		float percent = 0.00f;
		if (totalPage > 0)
		{
			// Percent is the current page over the total, kept within 0.01 to 100. Example: page
			// 12 of 35 gives 34.2857, formatted as "34.29", so the stored progress is "12,34.29".
			// With zero pages the percent stays 0.00.
			percent = (float) currentPage / (float) totalPage * 100;
			if (percent > 100)
			{
				percent = 100;
			} else if (percent <= 0)
			{
				percent = 0.01f;
			}
		}
		LogTag.i("", "currentPage: " + currentPage);
		LogTag.i("", "totalPage: " + totalPage);
		LogTag.i("", "percent: " + percent);

		DecimalFormat df = new DecimalFormat("0.00");
		String perc = df.format(percent);
		LogTag.i("", "perc 1: " + perc);
		String progress = currentPage + "," + perc;
		copyReadProgress = progress;
		Log.i("text", "progress=" + progress);
		Intent intent = getIntent();
		// This local bookID comes from the intent extra, not the preferences value held in the
		// field, and it keys both the update and the lookup below.
		String bookID = intent.getStringExtra("bookID");

		TextBookSQLiteDatabase bookSQLiteDatabase = new TextBookSQLiteDatabase(
				this);
		bookSQLiteDatabase
				.updateTextBookColumnItem("read_progress", progress, bookID);
		TextBook textBook = bookSQLiteDatabase.getTextBookById(bookID);
		if (textBook != null)
		{
			// 更新包的统计信息
			DurationStatistisUtil.updateStatData(textBook.getBookType(),
					(int) percent, null);
		}
		bookSQLiteDatabase.close();
	}

	public void setAutoInitNoteWidget(boolean isAutoInitNoteWidget)
	{
		this.isAutoInitNoteWidget = isAutoInitNoteWidget;
	}

	public boolean isFinish()
	{
		return isFinish;
	}

	public void setAutoInitRecordScreen(boolean isAutoInitRecordScreen)
	{
	}

	public void setTempEducationRecord(EducationRecord tempEducationRecord)
	{
		this.tempEducationRecord = tempEducationRecord;
	}

	// 设置批注初始化数据
	public void setAutoInitAnnotation(boolean isAutoInitAnnotation)
	{
		this.isAutoInitAnnotation = isAutoInitAnnotation;
	}

	public List<PdfNoteWidgetElementView> getListNoteWidget()
	{
		return listNoteWidget;
	}

	public List<IGeneralBtnEventListener> getmIGBElist()
	{
		return mIGBElist;
	}

	public void notifyAllIGBElist(boolean state)
	{
		// The size is read once, so listeners added during the loop are not called in this pass.
		int num = mIGBElist.size();
		for (int i = 0; i < num; i++)
		{
			mIGBElist.get(i).generalButtonClick(state);
		}
	}

	/** 当前显示页面信息 */
	private Page page;

	/**
	 * 为当前页面对象更新派生数据
	 */
	public void initPage()
	{
		// Takes the controller's current page object, which getmAViewHandler and
		// getCurrentPageNotes depend on, then builds the annotation and note views for it.
		page = getController().getDocumentModel().getCurrentPageObject();
		initDerivedData();
		isInitlized = true;
	}

	public void initDerivedData()
	{
		// The auto path opens annotations with the button view, for a specific record when one is
		// set. Otherwise annotations are only previewed, when show_annotation (default true) is on
		// and the screen is not portrait, and in all other cases any handler is released.
		if (isAutoInitAnnotation)
		{
			if (null != autoInitAnnotationId)
			{
				initAnnotationView(userID, bookID, true, autoInitAnnotationId);
				isAutoInitAnnotation = false;
				autoInitAnnotationId = null;
			} else
			{
				initAnnotationView(userID, bookID, true);
				isAutoInitAnnotation = false;
			}
		} else
		{
			boolean isShowAnnotation = mContext.getSharedPreferences("data",
					Context.MODE_PRIVATE).getBoolean("show_annotation", true);
			boolean isPortrait = AndroidUtils.judgeTheORIENTATION(ViewerActivity.this);
			if (isPortrait)
			{
				isShowAnnotation = false;
			}
			if (isShowAnnotation)// 显示
			{
				initAnnotationView(userID, bookID, false);
			} else
			{
				if (null != getmAViewHandler())
				{
					getmAViewHandler().release();
				}
			}
		}
		/** 如果是竖屏，不显示页面笔记 */
		if (!AndroidUtils.judgeTheORIENTATION(ViewerActivity.this))
		{
			onLoadNotes();
		}
	}

	public void reloadDerivedData()
	{
		initDerivedData();
	}

	/**
	 * 加载当前显示页面笔记列表
	 */
	public void onLoadNotes()
	{
		if (page != null)
		{
			// Old widgets are removed from the layout before the list is cleared, so widgets from
			// the previous page do not stay on screen.
			List<EducationRecord> list = getCurrentPageNotes();
			// 清除以前的便签
			if (listNoteWidget != null && listNoteWidget.size() > 0)
			{
				for (PdfNoteWidgetElementView noteView : listNoteWidget)
				{
					parentLayout.removeView(noteView);
				}
			}
			listNoteWidget.clear();
			if (list != null && list.size() > 0)
			{
				// 加载新添加的笔记
				for (EducationRecord note : list)
				{
					PdfNoteWidgetElementView noteElementView = new PdfNoteWidgetElementView(
							mContext, note, getController().getDocumentModel()
									.getCurrentIndex().docIndex, parentLayout);
					parentLayout.addView(noteElementView);
					// 默认进入时生成便签视图
					if (isAutoInitNoteWidget && tempEducationRecord != null
							&& tempEducationRecord.getId().equals(note.getId()))
					{
						noteElementView.showNoteWidgetView();
					}
					listNoteWidget.add(noteElementView);
				}
			}
		}
	}

	/**
	 * 检测是否在阅读记录列表里，如果有，直接显示，否则，重新添加
	 * 
	 * @param eRecord
	 */
	public void checkForShowNoteWidget(EducationRecord eRecord)
	{
		boolean isHaveRecord = false;
		for (PdfNoteWidgetElementView eView : listNoteWidget)
		{
			// Ids are compared with equals on the shown note, so each note needs a non-null id. A
			// match just opens the existing widget; otherwise a new widget is added for the
			// current page and opened.
			if (eView.getmNote().getId().equals(eRecord.getId()))
			{
				eView.showNoteWidgetView();
				isHaveRecord = true;
				break;
			}
		}
		if (!isHaveRecord)
		{
			PdfNoteWidgetElementView noteElementView = new PdfNoteWidgetElementView(
					this, eRecord,
					getController().getDocumentModel().getCurrentIndex().docIndex,
					parentLayout);
			parentLayout.addView(noteElementView);
			noteElementView.showNoteWidgetView();
			listNoteWidget.add(noteElementView);
		}

	}

	/**
	 * 查询当前页面笔记 bean的数据
	 * 
	 * @return List<EducationRecord>
	 */
	private List<EducationRecord> getCurrentPageNotes()
	{
		// The query template carries the book, the user and the 1-based page number; it needs page
		// to be non-null, which onLoadNotes checks.
		EducationRecord eRecord = EducationRecordManager
				.getRecordInstance(99);
		eRecord.setBookId(bookID);
		eRecord.setUserId(userID);
		eRecord.setPageNum(page.index.docIndex + 1);
		return EducationRecordManager.getEducationRecordInPage(mContext,
				eRecord);
	}

	public boolean isInitlized()
	{
		return isInitlized;
	}

	public EducationRecord getAutoInitAnnotationId()
	{
		return autoInitAnnotationId;
	}

	public void setAutoInitAnnotationId(EducationRecord autoInitAnnotationId)
	{
		this.autoInitAnnotationId = autoInitAnnotationId;
	}

	public synchronized void initAnnotationView(final String userID,
			final String bookId, boolean isNeedButtonView)
	{
		// Does nothing until a page object exists, which also keeps getmAViewHandler from
		// returning null here; true opens editing, false only previews.
		if (page != null)
		{
			if (isNeedButtonView)
			{
				getmAViewHandler().openAnnotation();
			} else
			{
				getmAViewHandler().previewAnnotation();
			}
		}
	}

	/**
	 * Same as the overload above, but the editing path opens the given record.
	 */
	public synchronized void initAnnotationView(final String userID,
			final String bookId, boolean isNeedButtonView,
			EducationRecord educationRecord)
	{
		if (page != null)
		{
			if (isNeedButtonView)
			{
				getmAViewHandler().openAnnotation(educationRecord);
			} else
			{
				getmAViewHandler().previewAnnotation();
			}
		}
	}

	@Override
	public void mark()
	{

	}

	@Override
	public void unmark()
	{

	}

	/**
	 * @param keyCode
	 *            the code of pressed button
	 * @param event
	 *            the event description of pressed button
	 * @return true, if event was handled, and no more processing required
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		switch (keyCode)
		{
			// Back always runs exit and is reported as handled, so the base class never sees it.
			case KeyEvent.KEYCODE_BACK:
				exit();
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
	}


	/*
	 * using lazy way to create PdfAnnotationViewHandler
	 */
	public PdfAnnotationViewHandler getmAViewHandler()
	{
		// Returns null until initPage has set a page; callers check this or check page first.
		if (null == mAViewHandler && null != page)
			mAViewHandler = new PdfAnnotationViewHandler(mContext,
					parentLayout, page, userID, bookID);
		return mAViewHandler;
	}

	/*
	 * release the resources related to page object
	 */
	public void releasePageResource()
	{
		// Releases the page-bound handler and clears it, so the next getmAViewHandler builds a new
		// one.
		if (mAViewHandler != null)
		{
			mAViewHandler.release();
			mAViewHandler = null;
		}
		isInitlized = false;
	}

	public void pageRelease()
	{
		if (mAViewHandler != null)
		{
			// Cancels without releasing or clearing the handler; mScrollHandler triggers it a
			// second after a scripted page jump.
			mAViewHandler.cancal();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultData)
	{
		super.onActivityResult(requestCode, resultCode, resultData);
		// Only successful results are forwarded; this may create the annotation handler if a page
		// exists.
		if (resultCode == RESULT_OK)
		{
			if (null != getmAViewHandler())
				getmAViewHandler().onActivityResult(requestCode, resultData);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// 关闭tab
		if (null != mPageMenu && mPageMenu.isShow())
		{
			mPageMenu.close();
		}
		// The plus button is redirected only when it was shown at setup, since showPlus is not
		// read again after init.
		if(showPlus){
			mGeneralButtonMoveBtn.initDircation();
		}
	}

	/**
	 * 根据横竖屏设置翻页模式
	 */
	private void setPageCurlMode()
	{
		boolean isPortrait = AndroidUtils
				.judgeTheORIENTATION(ViewerActivity.this);
		Log.i("", "setPageCurlMode");
		// Uses the same mapping as onCreateImpl, applied through the controller instead of the
		// intent.
		if (isPortrait)
		{
			getController().setViewMode("VERTICALL_SCROLL");
		} else
		{
			getController().setViewMode("SINGLE_PAGE");
		}
	}

	public interface ShareBookOp
	{
		/**
		 * 用于点击切换按钮的事件
		 */
		void open();
	}

	/** 分享图书对象操作 */
	ShareBookOp mShareBookOp = new ShareBookOp()
	{
		@Override
		public void open()
		{
			// Sharing needs a textbook loaded from the database with a non-empty share URL;
			// otherwise a toast reports that there is no share data.
			if (mBook != null
					&& !StringUtil.isEmpty(mBook.getShareUrl()))
			{
				share("");
			} else
			{
				MyAlertMessage.showToast("无分享数据!", mContext);
			}
		}
	};

	public void scrollPageCallBack(int item, ScrollPageCallBack callBack)
	{
		int currentIndex = getCurrentPageNum();
		// item is a 1-based page number; when it equals the current page nothing is posted and the
		// callback is not called.
		if (currentIndex != item)
		{
			// Any pending scroll is dropped, so only the latest request jumps; earlier delayed
			// release messages still arrive.
			mScrollHandler.removeMessages(MSG_SCROLL_PAGE);
			Message msg = new Message();
			msg.what = MSG_SCROLL_PAGE;
			msg.arg1 = item;
			msg.obj = callBack;
			mScrollHandler.sendMessage(msg);
		}
	}

	/**
	 * Created on the thread that builds the activity and handles messages there. A scroll message
	 * jumps, notifies the callback, then posts code 1 after 1000 ms, which lands in the default
	 * branch and cancels the annotation handler.
	 */
	private Handler mScrollHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_SCROLL_PAGE:
					int item = msg.arg1;
					jumpToPage(item);
					if (msg.obj != null)
					{
						ScrollPageCallBack callBack = (ScrollPageCallBack) msg.obj;
						callBack.finish();
					}
					msg = new Message();
					msg.what = 1;
					mScrollHandler.sendMessageDelayed(msg, 1000);
					break;
				default:
					pageRelease();
					break;

			}

		}
	};

	private String mBookFilePath; // pdf文件具体路径

	/**
	 * Stores one progress record of type 9 per user and URL-encoded book ID: an existing one is
	 * updated by id, otherwise a new one is saved; nothing happens without a book ID.
	 */
	private void upLoadProgress()
	{
		String progressID = null;
		// 当前用户
		String userID;
		// 当前书籍ID
		String bookID;
		// These locals shadow the fields and are read fresh from preferences.
		userID = sp.getString("user_id", null);
		bookID = sp.getString("bookID", null);
		EducationRecordDao dao = new EducationRecordDao(this);

		if (bookID != null)
		{
			EducationRecord eRecord = dao
					.getEducationRecordByType(userID, URLEncoder.encode(bookID),
							9);
			if (eRecord == null)
			{
				eRecord = new EducationRecord(bookID);
				eRecord.setRecordType(9);
			} else
			{
				// 修改database
				progressID = eRecord.getId();
			}
			eRecord.setUserId(userID);
			eRecord.setBookId(URLEncoder.encode(bookID));// 编码
			eRecord.setShareState(0);
			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject.put("userName", "");
				jsonObject.put("chapter", "");
				// The JSON holds only the latest progress string; the other keys are sent empty.
				jsonObject.put("readprocess", copyReadProgress);
				jsonObject.put("page", "");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			String meta = jsonObject.toString();
			// The meta is URL-encoded as a whole; page -1 and share state 0 are written on every
			// save.
			eRecord.setMeta(URLEncoder.encode(meta));
			eRecord.setTimeCreated(System.currentTimeMillis());
			eRecord.setPageNum(-1);
			if (progressID != null && !progressID.equals(""))
			{
				// 修改该进度
				dao.updateEducationRecordByID(eRecord);
				Log.i("text", "进行了更新进度的操作");

			} else
			{
				// 保存该进度
				dao.save(eRecord);
				Log.i("text", "进行了保存进度的操作");

			}
			// The record is also handed to the manager after the local save or update.
			EducationRecordManager.prepareToUpdateOrSaveProgress(eRecord);
		}
	}

	// *************************分享页面************************************//
	private String shareContent;
	/**
	 * Loaded by jumpToDbProgress; null when the database has no row for this book and user.
	 */
	private TextBook mBook; // 教材

	public void share(String s)
	{

		// shareContent is replaced on each call, while the dialog is built only on the first call
		// and reused after that.
		this.shareContent = s;
		if (null == shareDialg)
		{
			shareDialg = new Dialog(this, R.style.AlertDialogStyle);
			LinearLayout shareLayout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.share_layout, null);
			shareLayout.findViewById(R.id.xinlang).setOnClickListener(
					mShareClickListener);
			shareLayout.findViewById(R.id.wc).setOnClickListener(
					mShareClickListener);
			shareLayout.findViewById(R.id.wc_circle).setOnClickListener(
					mShareClickListener);
			shareLayout.findViewById(R.id.other).setOnClickListener(
					mShareClickListener);
			shareLayout.findViewById(R.id.cancle).setOnClickListener(
					mShareClickListener);

			shareDialg.setContentView(shareLayout);
			Window w = shareDialg.getWindow();
			w.setWindowAnimations(R.style.DialogAnim);
			w.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = w.getAttributes();
			// The dialog spans the display width and is offset by the display height, using the
			// DialogAnim window animation.
			lp.width = getWindowManager().getDefaultDisplay().getWidth(); // 设置宽度
			lp.x = 0; // 新位置X坐标
			lp.y = getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
			// 在lp里面设置window
			shareDialg.onWindowAttributesChanged(lp);
		}
		shareDialg.show();
	}

	private View shareView;
	private Dialog shareDialg;
	/**
	 * true sends to a chat session, false to the timeline; shareToWc and postToWX both read it.
	 */
	private boolean isWc = true;

	View.OnClickListener mShareClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			switch (arg0.getId())
			{
				// The xinlang button posts to QQ.
				case R.id.xinlang:
					ToastUtil.showMessage(ViewerActivity.this, "分享到QQ好友");
					postToQQ();
					break;
				case R.id.wc:
					isWc = true;// 分享到微信好友
					// wcb is false here, so this case sends a web link through postToWX.
					boolean wcb = false; // 是否以文件形式分享
					if (wcb)
					{
						postFileToWX();
					} else
					{
						postToWX();
					}
					ToastUtil.showMessage(ViewerActivity.this, "分享到微信");
					break;
				case R.id.wc_circle:
					isWc = false;
					ToastUtil.showMessage(ViewerActivity.this, "分享到朋友圈");
					break;
				case R.id.other:
					ToastUtil.showMessage(ViewerActivity.this, "分享到其他");
					break;
				default:
					break;
			}
			// Every click, including cancel and unknown ids, dismisses the dialog.
			shareDialg.dismiss();

		}
	};

	/**
	 * 分享图片 设置分享的界面
	 */
	private void sendWX()
	{
		// Fills shareView with the share text, title, author (or "未知" when blank) and the login
		// name; mBook and the activation info must be non-null.
		shareView = LayoutInflater.from(this).inflate(R.layout.share_page, null);
		TextView content = (TextView) shareView.findViewById(com.syteria.readerx.R.id.content);
		TextView username = (TextView) shareView.findViewById(R.id.username);
		ImageView icon = (ImageView) shareView.findViewById(R.id.icon);
		TextView title = (TextView) shareView.findViewById(com.syteria.readerx.R.id.title);
		TextView author = (TextView) shareView.findViewById(R.id.author);

		// The leading spaces indent the share text.
		content.setText("     " + shareContent);

		String bookNmae = mBook.getBookName();
		mBook.getCoverUrl();
		String authorName = mBook.getAuthor();
		getIntent().getIntExtra("downloadtype", 0);
		if (authorName != null && !"".equals(authorName))
		{
			author.setText("作者：" + authorName);
		} else
		{
			author.setText("作者：" + "未知");
		}
		title.setText(bookNmae);

		ActivateInfos activateInfos = ActivateInfosDao.getInstance()
				.getMyActivateInfos(this);
		String user = activateInfos.getLoginName();
		username.setText("来自" + user + "的分享");

	}

	/**
	 * 分享图片 到微信
	 */
	private void shareToWc()
	{

		DPSApplication.share = false;// 没分享玩
		// The WX API object is created and registered once, then reused by this method and
		// postFileToWX.
		if (api == null)
		{
			api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
			api.registerApp(WX_APP_ID);
		}
		// Uses shareView's drawing cache, so sendWX must have built shareView first.
		Bitmap bmp = shareView.getDrawingCache();
		WXImageObject imgobj = new WXImageObject(bmp);
		// 设置缩略图
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgobj;
		// The 120 by 120 thumbnail is scaled before bmp.recycle() frees the source pixels.
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, 120, 120, true);
		msg.setThumbImage(thumb);
		bmp.recycle();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = isWc ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * 分享文档给微信
	 */
	private void postFileToWX()
	{
		// Only sends when a path was taken from the intent and the file exists; otherwise nothing
		// happens and no message is shown.
		if (mBookFilePath != null)
		{
			File wfile = new File(mBookFilePath);
			if (wfile.exists())
			{
				DPSApplication.share = false;// 没分享玩
				if (api == null)
				{
					api = WXAPIFactory.createWXAPI(this,
							WX_APP_ID, false);
					api.registerApp(WX_APP_ID);
				}

				WXFileObject file = new WXFileObject();
				// The file size limit is 500 MiB, which is 524,288,000 bytes.
				file.setContentLengthLimit(500 * 1024 * 1024);
				file.setFilePath(mBookFilePath);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = file;
				msg.title = mBook.getTextBookName();
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;

				api.sendReq(req);

			}
		}

	}

	private void postToWX()
	{
		// Builds share parameters from the textbook, using its name for both title and
		// description, then sends a web-page message with the share URL.
		GoodsPopupMenu.ShareParam shareParam = new GoodsPopupMenu.ShareParam();
		shareParam.platformType = "weixin";
		shareParam.originType = 2;
		shareParam.resourceType = 0;

		if (mBook != null)
		{
			shareParam.resourceUuid = mBook.getTextBookId();
			shareParam.title = mBook.getTextBookName();
			shareParam.description = mBook.getTextBookName();
		}

		DPSApplication.share = false;// 没分享玩
		// A new API object is created and registered on every call, replacing any cached one.
		api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID,
				false);
		api.registerApp(WX_APP_ID);
		WXWebpageObject webpage = new WXWebpageObject();
		shareParam.url = mBook.getShareUrl();

		webpage.webpageUrl = shareParam.url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareParam.title;
		msg.description = shareParam.description;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = shareParam.title + System.currentTimeMillis();
		req.message = msg;

		shareParam.session = isWc;
		// Scene 0 when isWc is true, otherwise 1; sendReq's result is only logged.
		req.scene = (shareParam.session ? 0 : 1);
		// 调用api接口发送数据到微信
		boolean b = api.sendReq(req);
		Log.i("aaa", "b=" + b);
	}

	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle)
	{
		int i;
		int j;
		// The side is the shorter of width and height, so the top-left square of the source is
		// drawn onto an RGB_565 bitmap.
		if (bmp.getHeight() > bmp.getWidth())
		{
			i = bmp.getWidth();
			j = bmp.getWidth();
		} else
		{
			i = bmp.getHeight();
			j = bmp.getHeight();
		}
		Bitmap localBitmap = Bitmap.createBitmap(i, j, Bitmap.Config.RGB_565);

		int q = 100;
		if (localBitmap.getByteCount() > 32768)
		{
			// Quality drops when the square exceeds 32768 bytes. Example: 300 by 200 gives a 200
			// by 200 square, 80,000 bytes at 2 bytes per pixel, so q = 100 * 30720 / 80000 = 38.
			q = (int) (100 * ((32768.0 - 2048) / localBitmap.getByteCount()));
		}

		Canvas localCanvas = new Canvas(localBitmap);

		while (true)
		{
			localCanvas.drawBitmap(bmp, new Rect(0, 0, i, j), new Rect(0, 0, i,
					j), null);
			// The source is recycled only after it has been drawn, when the caller asks for it.
			if (needRecycle)
				bmp.recycle();
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			localBitmap.compress(Bitmap.CompressFormat.JPEG, q,
					localByteArrayOutputStream);
			localBitmap.recycle();
			byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
			try
			{
				localByteArrayOutputStream.close();
				// Returns as soon as the stream closes; the JPEG bytes are already copied out by
				// toByteArray.
				return arrayOfByte;
			} catch (Exception e)
			{
			}
			i = bmp.getHeight();
			j = bmp.getHeight();
		}
	}

	private void postToQQ()
	{
		// Shares only when a textbook is loaded; the target is its share URL, with no image.
		if (mBook != null)
		{

			String title = mBook.getTextBookName();
			String summary = mBook.getTextBookName();
			String targetUrl = mBook.getShareUrl();
			String imageUrl = null;
			// QQ分享的应用名称
			String appName = "开放云书院";
			QQShareUtil.getInstantce().shareToQQ(this, title, summary,
					targetUrl, imageUrl, appName, "", new QQUiListener());
		}
	}

	/**
	 * Every callback is empty, so QQ share results are ignored.
	 */
	private class QQUiListener implements IUiListener
	{
		@Override
		public void onComplete(Object response)
		{
		}

		@Override
		public void onError(UiError e)
		{
		}

		@Override
		public void onCancel()
		{
		}
	}

}
