/*
 * Shows one EPUB resource at a time in a WebView laid out as horizontal pages, and bridges Java
 * and the page's JavaScript in both directions. Touches, flings and taps reported by the page
 * change mCurrentPageNum and scroll by one JS-pixel page width through injected javascript: URLs.
 * Stepping past the first or last page of a resource asks the host activity to load the
 * neighbouring chapter. After each load the page reports its scroll width to setScrollWidth, which
 * restores notes, bookmarks, catalog anchors and the reading position. Other JsonData callbacks
 * save highlights and notes to SQLite and education records, open image, footnote and note-editor
 * screens, and place page videos; the host context must be an EpubActivity, and several paths also
 * cast it to MainActivity.
 */
package org.oblefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.EpubActivity;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.decompress.zip.EducationRecordZipCompressor;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.image.EpubImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;
import org.ebookdroid.core.curl.Vector2D;
import org.oblefen.db.Note;
import org.oblefen.db.NoteRecord;
import org.oblefen.db.NoteRecordSQLiteDatabase;
import org.oblefen.epub.AnchorEntity;
import org.oblefen.epub.Book;
import org.oblefen.epub.ContentsState;
import org.oblefen.epub.NoteRecordUtil;
import org.oblefen.menu.EpubSearchEntity;
import org.oblefen.video.EpubVideoView;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public abstract class EpubWebView extends WebView implements
		IResourceSource, QuickAction.OnDismissListener, View.OnLongClickListener {
	private static final String TAG = "EpubWebview";
	/**
	 * Sizes passed through AndroidUtils.transform. NOTEREF_* sizes the note dialog
	 * (showNoteDialog, getLocation); NOTE_WIN_* sizes the footnote popup (showFootNotePopWin,
	 * getLoc), and the _PHONE pair replaces it when the device is not flagged as a pad.
	 */
	private static final int NOTEREF_WIN_WIDTH = AndroidUtils.transform(320);
	private static final int NOTEREF_WIN_HEIGHT = AndroidUtils.transform(300);
	private static final int NOTE_WIN_WIDTH = AndroidUtils.transform(300);
	private static final int NOTE_WIN_HEIGHT = AndroidUtils.transform(400);
	private static final int NOTE_WIN_WIDTH_PHONE = AndroidUtils.transform(300);
	private static final int NOTE_WIN_HEIGHT_PHONE = AndroidUtils.transform(310);
	private Context mContext;
	private Book mBook;
	private GestureDetector mPopupGestureDetector;
	private WebViewClient mWebViewClient;
	private WebChromeClient mWebChromeClient;
	private Uri mCurrentResourceUri;
	private String mCurrentResourceAnchor;
	/**
	 * This class never assigns anything other than true here. While true, content is laid out
	 * horizontally and page counts come from the scroll width; the false branches treat the
	 * resource as one vertically scrolled column.
	 */
	private boolean mPagination = true;
	/**
	 * A pending position consumed after a load: setMarkPageNum and setScrollMark raise
	 * mScrollWhenPageLoaded, scrollToWebPos uses mMarkedPageNum and lowers the flag, and clearMark
	 * or clearScrollMark cancel it.
	 */
	private float mScrollMark = -1.0f;
	private boolean mScrollWhenPageLoaded = false;
	protected int mContentWidth = 0;
	/**
	 * Document scroll width in JS (CSS) pixels, as reported by the page through setScrollWidth. It
	 * stays 0 until the first report, and while it is 0 getPageContentWidth falls back to
	 * computeHorizontalScrollRange.
	 */
	private int mScrollWidth = 0;
	protected float mCurrentScale = 1.0f;
	private boolean mContextMenuVisible = false;
	private float mFlingMinDistance = 10.0f;
	/**
	 * setPageNumProgress turns this page number into a whole-book number, which it stores in
	 * mCurrentBookPageNum.
	 */
	private int mCurrentPageNum;// 当前resource页面的页码，从1开始
	private int mCurrentBookPageNum = 0; //当前的书的页码
	/**
	 * Book page number captured on ACTION_DOWN. onLongClick compares it with the activity's
	 * current page and refuses a long press that began on a different page.
	 */
	private int mCurBookPageNum;
	private int mMarkedPageNum;
	private int mTotalPageCount;
	private Rect mRawScreenDimensions;
	private GestureDetector mGestureDetector;
	private boolean mFontSizeChanged = false;
	private FrameLayout mLayout;
	private boolean mInitPage = false;
	private boolean hasVideo = false;//true:有视频
	private MotionEvent mEvent;
	
	/**
	 * Static, so every instance shares one tap clock; checkMoreClick reads it and then overwrites
	 * it.
	 */
	private static long lastTime;
	private static final float FLING_THRESHOLD_VELOCITY = AndroidUtils.transform(20);

	private int mBackgroundColor = Color.parseColor("#FFFFFF");
	private double mLineHeight = 2.0;
	private int mLineHeightType = 2;
	private int mFontSize = -1;
	/**
	 * Titles of the selection action menu. getSelectedData compares clicked titles against these
	 * exact strings, so the two lists must stay identical.
	 */
	private ArrayList<String> mActionList = new ArrayList<String>();
	private int mDayNightMode;
	private FrameLayout mFullCustomViewContainer;
	private FrameLayout mCustomViewContainer;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private ActionMode mActionMode;
	private FrameLayout mBrowserFrameLayout;
	private QuickAction mContextMenu;
	// 书签
	private int mBookmarkIndex = -1;
	private ArrayList<BookMarkEntity> mBookMarkList = new ArrayList<BookMarkEntity>();
	/**
	 * Busy guard for page turns. While true, myTouchEvent ignores every event. A plain tap sets
	 * it, and page turns, the setJsonData branches, or mTouchEventRunnable 700 ms later clear it.
	 */
	private boolean isLoadingNextPage  = false;
	/**
	 * True for one second after releaseAction. During that window doJsPageOverProcess and the
	 * tapWebRef branch ignore taps, so the tap that closes the selection menu does not also turn a
	 * page.
	 */
	private boolean mReleaseAction = false;
	
	/**
	 * Asset paths served from the APK instead of the book (see fetch). Entries must match the form
	 * url2ResourceName produces, for example "epubjs/epubimg/yellow1.png".
	 */
	private List<String> mAssetFiles = new ArrayList<String>();
	private int mOldFontSize;

	private String html;
	private LinearLayout ll;
	private String mBaseUrl;
	private int mHeight;
	private int mHtmlTextHeight;
	private PopupWindow mImagePopupWindow;
	private int mLeft;
	private int mMargin;
	private Note mNote;
	private Dialog mNoteDialog;
	private Handler mNoteHandler;
	private PopupWindow mNotePopupWindow;
	private WebView mNoteWebView;
	private EditText mNoterefEditText;
	private FrameLayout mNoterefLayout;
	private View mNoterefView;
	private int mTop;
	private int mTopMargin;
	private int mTouchLeft;
	private int mTouchTop;
	private String mUrl;
	private EpubVideoView mVideoView;
	private int mWidth;
	private int mlastPagePos;
	private HashMap<String, EpubVideoView> videoList;
	/**
	 * Filled from getLoc's location[2] and location[3] in showFootNotePopWin, then passed to
	 * loadepubstyle once the footnote page logs "page loaded".
	 */
	private int[] mNoteWebViewPos = new int[2];
	/**
	 * Footnote display mode. 0 measures the text in GetHtmlTextHeightTask and uses a transparent
	 * popup; 1 opens NoteActivity with the HTML; any other value, including the default 2, shows
	 * the popup with the epub_note_bg_style background.
	 */
	private int mNotePopStyle = 2;
	
	View.OnClickListener mReturnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			hideCustomView();
		}
	};
	
	boolean mIsLongClick = false;
	protected Vector2D mFinger = new Vector2D();
	protected Vector2D mOldMovement = new Vector2D();
	boolean mIsPageScrolled = false;
	private boolean isTopMenuShow = false;//顶部目录窗口

	/**
	 * Set when the page reports a touch through the bridge, and reset at the start of each
	 * myTouchEvent pass.
	 */
	private boolean mDealTouchWithJs = false;
	/**
	 * Set by a highlightTouchEvent report. The next tap report (tapWebRef or the page-over URL)
	 * then resets it instead of turning a page.
	 */
	private boolean isHighlightTextTouched = false;  //判断是否点击高亮的文字
	private boolean isHLSquareTouched = false;   //判断是否点击高亮色块

	/**
	 * Set for 700 ms after a tap closes the page menu. Within that window onLongClick consumes a
	 * long press rather than starting selection.
	 */
	private boolean closePageMenu = false;
	private long delay = 500;
	
	Handler mTouchEventHandler = new Handler();
	/**
	 * Timeout for a plain tap: posted 700 ms after ACTION_UP, it reopens input in case no page
	 * turn or JavaScript callback cleared isLoadingNextPage first.
	 */
	Runnable mTouchEventRunnable = new Runnable() {
		
		@Override
		public void run() {
            	Log.i(TAG, "mTouchEventRunnable");

            	isLoadingNextPage = false;
			
		}
	};
	
	/**
	 * Posted 700 ms after a menu-closing tap so the long-press block in onLongClick lasts only
	 * that long.
	 */
	Runnable mTouchEventRunnable1 = new Runnable() {
		
		@Override
		public void run() {
            	Log.i(TAG, "mTouchEventRunnable1");

            	closePageMenu = false;
			
		}
	};
	/**
	 * Subclass hooks: createWebViewClient and addWebSettings are called from setup, and LoadUri is
	 * called from loadChapter after the render parameters are set.
	 */
	protected abstract WebViewClient createWebViewClient();
	protected abstract void addWebSettings(WebSettings settings);
	protected abstract void LoadUri(Uri uri);
	private boolean isMainWebView = false;
	private boolean mGotoWebLink = false;
	
	/**
	 * Only onFling acts. A horizontal travel of more than 100 px with any nonzero velocity turns a
	 * page. For example, beginX 500 and endX 350 give a leftward delta of 150, which calls
	 * pageRight. Vertical flings are only logged, and nothing happens without a book.
	 */
	GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean retValue = false;
			
			Log.i(TAG, "enter fling");
			
			float minMove = 100;
			float minVelocity = 0;
			
			float beginX = e1.getX();
			float endX = e2.getX();
			float beginY = e1.getY();
			float endY = e2.getY();
			
			if (getBook() != null) {
				Log.i(TAG, "deltaX=" + (beginX - endX) + ",velocityX=" + velocityX);
				Log.i(TAG, "deltaY=" + (beginY - endY) + ",velocityY=" + velocityY);
				if (beginX - endX > minMove
					&& Math.abs(velocityX) > minVelocity) {
					Log.i(TAG, "=====1079=======");
					pageRight();
					retValue = true;
				} else if (endX - beginX > minMove
					&& Math.abs(velocityX) > minVelocity) {
					pageLeft();
					retValue = true;
				}else if (beginY - endY > minMove
						&& Math.abs(velocityY) > minVelocity) {
					Log.i(TAG, "[onFling]flip downside");
				} else if (endY - beginY > minMove
						&& Math.abs(velocityY) > minVelocity) {
					Log.i(TAG, "[onFling]flip upside");
				}
			}
			
			return retValue;
		}
	};

	/**
	 * setup runs before initActionList, so the WebView is fully configured before any menu titles
	 * exist.
	 */
	public EpubWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setup(context);
		initActionList();
	}

	public EpubWebView(Context context) {
		this(context, null);
		mContext = context;
	}

	/**
	 * Text selection only starts after onLongClick has set mIsLongClick. Otherwise null is
	 * returned and no selection toolbar appears; resolveActionMode swaps the system items for this
	 * class's own.
	 */
	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		Log.i(TAG, "startActionMode enter!!");
		if (!mIsLongClick) {
			Log.i(TAG, "startActionMode enter!! 111");
			return null;
		}
		ActionMode mode = super.startActionMode(callback);
		return resolveActionMode(mode);
	}

	/**
	 * Same gate as the single-argument form, for the overload that takes an action-mode type.
	 */
	@Override
	@SuppressLint("NewApi")
	public ActionMode startActionMode(ActionMode.Callback callback, int type) {
		Log.i(TAG, "startActionMode2 enter!!");
		if (!mIsLongClick) {
			Log.i(TAG, "startActionMode2 enter!! 111");
			return null;
		}
		ActionMode mode = super.startActionMode(callback, type);
		return resolveActionMode(mode);
	}

	private void initActionList() {
		mActionList.add("复制");
		mActionList.add("高亮");
		mActionList.add("笔记");
		mActionList.add("分享");
	}

	/**
	 * Clears the system menu, adds the titles in mActionList, and attaches one listener to every
	 * item. A click runs the matching JavaScript through getSelectedData and then releaseAction.
	 * The mode is kept in mActionMode, which myTouchEvent checks to tell taps from selection
	 * dismissal.
	 */
	private ActionMode resolveActionMode(ActionMode actionMode) {
		if (actionMode != null) {
			Menu menu = actionMode.getMenu();
			mActionMode = actionMode;
			menu.clear();
			for (int i = 0; i < mActionList.size(); i++) {
				menu.add(mActionList.get(i));
			}
			for (int i = 0; i < menu.size(); i++) {
				MenuItem menuItem = menu.getItem(i);
				menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								String title = (String) item.getTitle();
								getSelectedData(title);
								releaseAction();
								return true;
							}
						});
			}
		}
		mActionMode = actionMode;
		return actionMode;
	}

	/**
	 * Maps a menu title to the page function that acts on the current selection. A title that
	 * matches none of the four strings sends nothing.
	 */
	private void getSelectedData(String title) {
		String js = null;
		if (title.equals("高亮")) {
			js = "javascript:addHL();";
		} else if (title.equals("笔记")) {
			js = "javascript:addNote();";
		} else if (title.equals("复制")) {
			js = "javascript:copyText();";
		}else if(title.equals("分享")){
			js="javascript:shareText();";
		}
		if (js != null) {
			loadUrl(js);
		}
	}

	/**
	 * Finishes the selection mode and raises mReleaseAction for 1000 ms, so tap reports produced
	 * by the same gesture do not turn pages.
	 */
	private void releaseAction() {
		mReleaseAction = true;
		if (mActionMode != null) {
			mActionMode.finish();
			mActionMode = null;
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mReleaseAction = false;
			}
		}, 1000);
	}

	/**
	 * Besides logging, this client shows HTML5 fullscreen content. It inflates custom_full_screen,
	 * adds the content plus a return button wired to hideCustomView, and attaches the container to
	 * the activity, so mContext must be an Activity.
	 */
	protected WebChromeClient createWebChromeClient() {
		return new WebChromeClient() {

			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				Log.i(TAG, message + " ---From line " + lineNumber + " of "
						+ sourceID);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.i(TAG,
						"newProgress="
								+ newProgress
								+ ",url="
								+ mCurrentResourceUri);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				Log.i(TAG, "here in on ShowCustomView");
				// Only one custom view at a time: a second request is refused at once by telling
				// its callback the view is already hidden.
				if (mCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}
				LayoutInflater localInflater = LayoutInflater.from(mContext);
				mFullCustomViewContainer = (FrameLayout) localInflater
						.inflate(R.layout.custom_full_screen, null);
				mCustomViewContainer = (FrameLayout) mFullCustomViewContainer
						.findViewById(R.id.fullscreen_custom_content);
				FrameLayout.LayoutParams bttonlayout = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				Button button = new Button(mContext);
				button.setTextColor(Color.WHITE);
				button.setBackgroundResource(R.drawable.returnbtnbg);
				button.setLayoutParams(bttonlayout);
				button.setText("返回");
				button.setOnClickListener(mReturnClickListener);
				mCustomViewContainer.addView(view);
				mCustomViewContainer.addView(button);
				mCustomViewContainer.setVisibility(View.VISIBLE);
				mCustomView = view;
				mCustomViewCallback = callback;
				FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				((Activity) mContext).addContentView(mFullCustomViewContainer,
						layoutParameters);
			}

			// Does nothing unless a custom view is showing. Otherwise it detaches and drops the
			// container, clears mCustomView so inCustomView returns false, and notifies the stored
			// callback.
			@Override
			public void onHideCustomView() {
				Log.i(TAG, "customview hide");
				if (mCustomView != null) {
					mCustomView.setVisibility(View.GONE);
					mFullCustomViewContainer.removeView(mCustomView);
					mFullCustomViewContainer.setVisibility(View.GONE);
					mCustomView = null;
					if (mFullCustomViewContainer != null) {
						mFullCustomViewContainer.removeAllViews();
						mFullCustomViewContainer = null;
					}
					mCustomViewCallback.onCustomViewHidden();
				}
			}
		};
	}

	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	public boolean inCustomView() {
		return (mCustomView != null);
	}

	/**
	 * Runs once the scroll width is known. It recounts pages, then scrolls to the marked page if
	 * one is pending, or to page 1 otherwise. For example, mMarkedPageNum 3 with a JS width of 360
	 * scrolls to x 720, and the pending flag is cleared so later loads start at page 1 again.
	 */
	private void scrollToWebPos() {
		mTotalPageCount = getTotalPageCount();
		mCurrentPageNum = 1;
		int width = convertToJsWidth(getWidth());
		
		if (mScrollWhenPageLoaded) {
			int pos = (mMarkedPageNum - 1) * width;
			mCurrentPageNum = mMarkedPageNum;
			Log.i(TAG, "[scrollToWebPos] mMarkedPageNum = " + mMarkedPageNum);
			Log.i(TAG, "[scrollToWebPos] pos = " + pos);
			setPageNumProgress(mCurrentPageNum);
			showCurrentPageVideo(mCurrentPageNum);
			Log.i(TAG, "[scrollToWebPos] " + pos + ", 0.");
			scrollToByJs(pos,0);
			mScrollWhenPageLoaded = false;
		} else {
            Log.i(TAG, "[scrollToWebPos] 0, 0.");
            setPageNumProgress(mCurrentPageNum);
            showCurrentPageVideo(mCurrentPageNum);
            scrollToByJs(0,0);
		}
		 // dismissProgressBar only schedules the dismissal one second later; the catch keeps a
		 // failure there from interrupting positioning.
		 try {
			 dismissProgressBar();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * View pixels divided by the WebView scale and rounded up, giving the page width in the page's
	 * own CSS pixels. For example, 1080 at scale 3.0 gives 360, and 1080 at 2.75 gives 392.7, so
	 * 393.
	 */
	private int convertToJsWidth(int viewW) {
		float scale = getScale();
		return (int) Math.ceil(viewW / scale);
	}

	/**
	 * Same setup as onPageLoaded, except that the width reported to the activity is truncated here
	 * rather than rounded up through convertToJsWidth.
	 */
	private void initPageSetting() {
		mInitPage = true;
		initCustomStyle();
		requestJsPageContentWidth();
		((EpubActivity) mContext).setWebViewWidth((int) (getWidth() / getScale()));
		findVideo();
	}
	
	/**
	 * The page answers by calling setScrollWidth("update", width) on the JsonData bridge, which
	 * drives the rest of the post-load setup.
	 */
	private void requestJsPageContentWidth() {
		loadUrl("javascript:window.JsonData.setScrollWidth(\"update\",document.documentElement.scrollWidth);");
	}

	/**
	 * Reapplies the stored look to a freshly loaded page. mFontSize starts at -1, which
	 * getJsFontSizeByCustomFontSize clamps to level 1. setJsLineHeight also schedules a page
	 * recount.
	 */
	private void initCustomStyle() {
		updateBackgroundColor(mBackgroundColor);
		setDayNightMode(mDayNightMode);
		float jsFontSize = getJsFontSizeByCustomFontSize(mFontSize);
		Log.i(TAG, "[initCustomStyle] jsFontSize=" + jsFontSize);
		setJsFontSize(jsFontSize);
		setJsLineHeight(mLineHeight);
	}
	
	public void findVideo(){
		loadUrl("javascript:findVideo();");
	}
	
	public void stopVideoPlayer(){
		hidePageVideo();
	}
	
	public boolean isVideoExist(){
		return hasVideo;
	}
	
	public void hasVideo(boolean exist){
		hasVideo = exist;
	}

	/**
	 * Restores this resource's highlights and notes. User and book ids come from the "data"
	 * preferences. The first record's htColor and serializedHighlights stand for the whole page,
	 * because the save path copies the same pair into every record. If there are no notes, nothing
	 * is sent to the page.
	 */
	private void loadPageNotes() {
		Log.i(TAG, "[loadPageNotes] enter!!");
		String founderNotes = "";
		String htColor = null;
		String serializedHighlights = null;
		int orientation = this.getResources().getConfiguration().orientation;
		
		SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		String userID = sp.getString("user_id", null);
		String bookID = sp.getString("bookID", null);
		String uri =  getCurrentResourceUri().toString();
		NoteRecordSQLiteDatabase noteRecordDb = ((EpubActivity)mContext).getNoteRecordDb();
        if (noteRecordDb == null) {
        	noteRecordDb = new NoteRecordSQLiteDatabase(mContext);
        }
        List<NoteRecord> noteList = noteRecordDb.getNotesFromPage(userID, bookID, uri);
        if (noteList == null || noteList.isEmpty()) {
        	Log.d(TAG, "[loadPageNotes] no note");
        	return;
        }
        // Only the first record's pair is read; setJsonData writes an identical pair into every
        // record of the page.
        htColor = noteList.get(0).getHtColor();
        serializedHighlights = noteList.get(0).getSerializedHighlights();
        
        JSONObject jsonObj1 = new JSONObject();
        for (int i = 0; i < noteList.size(); i++) {
        	if (null == noteList.get(i)) {
        		continue;
        	}
        	Log.i(TAG, "[loadPageNotes]noteList: "+i);
        	try {
        		JSONObject jsonObj = new JSONObject();
				jsonObj.put("index", noteList.get(i).getIndex());
				jsonObj.put("cls", noteList.get(i).getCls());
				// The mark key is left out when it is empty; getMark must not return null here.
				if (!noteList.get(i).getMark().equals("")) {
					jsonObj.put("mark", noteList.get(i).getMark());
				}
				jsonObj.put("createtime", noteList.get(i).getCreatetime());
				// Note positions are stored
				// separately per orientation because the layout differs.
				if (Configuration.ORIENTATION_PORTRAIT == orientation) {
					// Notes keep separate coordinates for portrait and landscape, and only the
					// pair for the current orientation is sent.
					jsonObj.put("left", noteList.get(i).getPortLeft());
					jsonObj.put("top", noteList.get(i).getPortTop());
				} else {
					jsonObj.put("left", noteList.get(i).getLandLeft());
					jsonObj.put("top", noteList.get(i).getLandTop());
				}
				// Keys follow the "ele" + index form that setJsonData reads back when saving, for
				// example "ele0".
				jsonObj1.put("ele" + noteList.get(i).getIndex(), jsonObj);
				Log.i(TAG, "[loadPageNotes]jsonObj1: "+jsonObj1.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        Log.i(TAG, " founderNotes: "+jsonObj1.toString());
        try {
        	// URLEncoder writes a space as '+', and a literal '+' is already %2B, so this replace
        	// turns only spaces into %20. For example, "a b+c" becomes "a+b%2Bc" and then
        	// "a%20b%2Bc".
        	founderNotes = URLEncoder.encode(jsonObj1.toString(), "utf-8");
        	founderNotes = founderNotes.replace("+", "%20");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		JSONObject jo = new JSONObject();
		try {
			jo.put("htColor", htColor);
			jo.put("serializedHighlights", serializedHighlights);
			jo.put("founderNotes", founderNotes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "jsonresult: " + jo.toString());
		try {
			// The inner notes string is encoded once on its own and then again as part of jo, so
			// the page receives two encoding layers.
			String noteData = URLEncoder.encode(jo.toString(), "utf-8");
			Log.d(TAG, "notedata: " + noteData);
			loadUrl("javascript:loadHighLightAndNote(\"" + noteData + "\");");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The page applies the bookmarks and hands its result straight back to
	 * setJsBookMarkDataToJava, which re-registers them with the activity and the loading view.
	 * Nothing is sent when the resource has no bookmarks.
	 */
	private void loadPageBookMarks(){
		Log.i(TAG, "[loadPageBookMarks] enter!!");
		String bookmarksStr = getBookMarks();
		if (!StringUtil.isEmpty(bookmarksStr)) {
			loadUrl("javascript:window.JsonData.setJsBookMarkDataToJava(loadBookmark(\"" + bookmarksStr + "\"));");
		}
	}
	
	/**
	 * Returns null when the resource has no bookmarks. Otherwise each bookmark becomes {"index":
	 * n} under its list position ("0", "1", …), and that object is URL-encoded (spaces as %20),
	 * wrapped under "bookmarks", and encoded again.
	 */
	public String getBookMarks(){
		String uri =  getCurrentResourceUri().toString();
		List<BookMarkEntity> bookmarkList = ((EpubActivity)mContext).getBookMarksFromPage(uri);
		if (bookmarkList!=null && bookmarkList.size()>0) {
		String s = "";
		JSONObject data = new JSONObject();
		JSONObject bookmarks = new JSONObject();
		for (int i = 0; i < bookmarkList.size(); i++) {
			JSONObject bookmark = new JSONObject();
			try {
				bookmark.put("index", bookmarkList.get(i).getIndex());
				
				bookmarks.put("" + i, bookmark);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			try {
				String bookmarkStr = URLEncoder.encode(bookmarks.toString(),
						"utf-8");
				bookmarkStr = bookmarkStr.replace("+", "%20");
				data.put("bookmarks", bookmarkStr);
				s = URLEncoder.encode(data.toString(), "utf-8");
				s = s.replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
		}
		return null;
	}

	@Override
	public boolean onLongClick(View v) {
		mIsLongClick = true;
		Log.i(TAG, "onLongClick ");
		
		 Log.i(TAG, "getBookPageNum "+((EpubActivity)mContext).getBookPageNum());
	        
	        if (mCurBookPageNum != ((EpubActivity)mContext).getBookPageNum()) {
	        	Log.i(TAG, "onLongClick: not in current page, abort ");
	        	closePageMenu = false;
	        	mIsLongClick = false;
	        	return true;
	        } else if (closePageMenu) {
	        	closePageMenu = false;
	        	mIsLongClick = false;
	        	return true;
	        }
		return false;
	}

	/**
	 * Every touch goes to myTouchEvent; printPageNumber only logs, but it still needs getBook() to
	 * be non-null.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		printPageNumber();
		return myTouchEvent(event);
	}
	
	/**
	 * Logs the cached page count of each resource for the current orientation, font size and
	 * line-height type.
	 */
	private void printPageNumber() {
		Log.i(TAG, "[printPageNumber] mFontSize=" + mFontSize);
		ContentsState state = getBook().getContentsState();
		int size = state.size();
		boolean land = ((EpubActivity)mContext).judgeTheORIENTATION();
		for (int i = 0; i < size; i++) {
			Uri stateUri = state.getResourceUri(i);
			int stateCnt = state.getPageCount(land, stateUri, mFontSize, mLineHeightType);
			Log.i(TAG, "state[" + i +"]uri=" +stateUri.toString() + ", pageCnt=" + stateCnt);
		}
	}
	
	/**
	 * Main touch handling. Every event first asks the page to report its scroll position through
	 * updateCurPagePos. Because that reply is asynchronous, mlastPagePos can lag one event behind.
	 * Views that are not the main view, or that are busy turning a page, return false without
	 * passing the event to WebView.
	 */
	public final boolean myTouchEvent(MotionEvent event)
	{
		boolean retValue = false;
		loadUrl("javascript:window.JsonData.updateCurPagePos(scollPostion());");
		Log.i(TAG, "myTouchEvent enter#############: " + isLoadingNextPage);

        if(isMainWebView && !isLoadingNextPage){
			mFinger.x = event.getX();
			mFinger.y = event.getY();
			mDealTouchWithJs = false;
			int action = event.getAction();
			// ACTION_DOWN records the start point and book page and clears the per-gesture flags;
			// it then falls through to super so WebView can detect long presses.
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				Log.i(TAG, "scroll ACTION_DOWN");
	            mCurBookPageNum = ((EpubActivity)mContext).getBookPageNum();
	            Log.i(TAG, "getBookPageNum "+mCurBookPageNum);

				mOldMovement.x = mFinger.x;
				mOldMovement.y = mFinger.y;
				mIsPageScrolled = false;
				mIsLongClick = false;
				break;	
			case MotionEvent.ACTION_UP:
				Log.i(TAG, "scroll ACTION_UP");

				if (isLoadingNextPage && checkMoreClick()) {
					Log.i(TAG, "scroll ACTION_UP more click");
					isLoadingNextPage = false;
					closePageMenu = true;
		        	
		        	mTouchEventHandler.removeCallbacks(mTouchEventRunnable1);
		        	mTouchEventHandler.postDelayed(mTouchEventRunnable1, 700);
		        	return true;
				} else if (((EpubActivity)mContext).isPageMenuShow()) {
					((EpubActivity)mContext).closeMenu(event);
					// The tap closes the page menu, and closePageMenu blocks long presses for 700
					// ms. Returning true keeps WebView from also treating the tap as a click.
					isLoadingNextPage = false;
					closePageMenu = true;
		        	
		        	mTouchEventHandler.removeCallbacks(mTouchEventRunnable1);
		        	mTouchEventHandler.postDelayed(mTouchEventRunnable1, 700);
					Log.i(TAG, "scroll ACTION_UP close menu");
					
		        	return true;
				}

	            // The tap branch runs after a long press or when no selection is active. If a
	            // selection is active and this was not a long press, the tap only dismisses it
	            // through releaseAction.
	            if (mIsLongClick || mActionMode == null) {
			// A plain tap marks the view busy. Taps within mMargin of the screen edges turn the
			// page at once; for example, with a 1080 px screen and mMargin 40, rawX 20 pages left
			// and rawX 1060 pages right. Other taps wait for the page's tap report, with
			// mTouchEventRunnable as the 700 ms fallback.
			if((!mIsPageScrolled && !mIsLongClick)){
				isLoadingNextPage = true;
				int[] wh = AndroidUtils.getScreenWidthAndHeight(mContext);
				if (event.getRawX() < mMargin){
					pageLeft();// 拉到最左
					return true;
				}
				if (event.getRawX() > wh[0] - mMargin){
					pageRight();// 拉到最右
					return true;
				}
				Log.i(TAG, "scroll ACTION_UP showmenu");
				mEvent = event;
				mTouchEventHandler.postDelayed(mTouchEventRunnable, 700);
			}
	            } else {
	                  releaseAction();
	            }
				break;
			case MotionEvent.ACTION_MOVE:
				Log.i(TAG, "scroll ACTION_MOVE");
				int width = getWidth();
				Log.i(TAG, "mCurrentPageNum: "+mCurrentPageNum);
				Log.i(TAG, "scale:" + getScale());
				Log.i(TAG, "width:" + width);
				Log.i(TAG, "mFinger.x: "+mFinger.x);
				Log.i(TAG, "mOldMovement.x: "+mOldMovement.x);

				// A drag counts as a page turn once per gesture, when horizontal travel exceeds
				// transform(10) and vertical travel stays under transform(25). If the menu is open
				// the drag is consumed and nothing turns. A finger moving left pages right.
				if (mActionMode == null && !mIsPageScrolled && mFinger.absdistancex(mOldMovement) > AndroidUtils.transform(10) && mFinger.absdistancey(mOldMovement) < AndroidUtils.transform(25)) {
					if (((EpubActivity)mContext).isPageMenuShow()) {
						isLoadingNextPage = false;
						return true;
					}
					mIsPageScrolled = true;
					mTotalPageCount = getTotalPageCountFromDB();
					Log.i(TAG, "mTotalPageCount: "+mTotalPageCount);

						
					if(mFinger.x < mOldMovement.x){
						Log.i(TAG, "=====812=======");
						pageRight();
					}else{
						pageLeft();
					}	
					
				}
				
				// Every ACTION_MOVE is consumed, so WebView never scrolls itself; all horizontal
				// movement goes through pageLeft and pageRight.
				return true;
			}
	
			retValue = super.onTouchEvent(event);
        }else{
	        Log.i(TAG, "[myTouchEvent] scroll page");
        }	
		
		return retValue;
	}

	/**
	 * Reports whether this call came within delay (500 ms) of the previous one, and always
	 * restarts the clock. For example, calls at t=1000 and t=1300 differ by 300, so the second
	 * returns true.
	 */
	public boolean checkMoreClick() {
		boolean retValue = false;
		long time = System.currentTimeMillis() - lastTime;

		if (time < delay) {
			retValue = true;
		}
		lastTime = System.currentTimeMillis();
		return retValue;
	}

	public void setMainFlag(boolean flag) {
		isMainWebView = flag;
	}

	public boolean getMainFlag() {
		return isMainWebView;
	}
	
	public void resetLoadingPageFlag(){
		this.isLoadingNextPage = false;
	}

	private void setViewPagerScroll(boolean enable){
		Log.i(TAG, "setViewPagerScroll-- isMainWebView:  "+isMainWebView);
		if (isMainWebView) {
      	  ((MainActivity)mContext).setViewPagerCanScroll(enable);
			}
	}
	
	/**
	 * Book-wide page = sum of the cached page counts of all resources before the current one, plus
	 * pageNum. For example, preceding resources of 5 and 7 pages with pageNum 3 give 15. If the
	 * resource is not found, find returns a negative index, the loop is skipped and the total is
	 * just pageNum. Only the main view pushes the value to the activity's progress.
	 */
	public void setPageNumProgress(int pageNum) {
		EpubActivity mContext = ((EpubActivity)this.mContext);
		ContentsState state = EpubActivity.getBookContentsState();
		int totalNum = 0;
		boolean land = ((EpubActivity)this.mContext).judgeTheORIENTATION();
		int pageIndex = state.find(this.getCurrentResourceUri());
		Log.i(TAG, "[setPageNumProgress]uri " + this.getCurrentResourceUri());
		Log.i(TAG, "[setPageNumProgress]pageIndex " + pageIndex);
		Log.i(TAG, "[setPageNumProgress]pageNum " + pageNum);
		Log.i(TAG, "[setPageNumProgress]mFontSize " + mFontSize);
		Log.i(TAG, "[setPageNumProgress]mLineHeightType " + mLineHeightType);
		for (int i = 0; i < pageIndex; i++) {
			Uri uri = state.getResourceUri(i);
			totalNum += state.getPageCount(land, uri, mFontSize, mLineHeightType);
			Log.i(TAG, "[setPageNumProgress] i: " + i + ", pagecount: " + totalNum);
		}
		
		if (isMainWebView) {
			((EpubActivity)this.mContext).setCurrentPageNumProgress(pageNum + totalNum);
		}
		Log.i(TAG, "[setPageNumProgress]num= " + (totalNum + pageNum) + ",isMainWebView=" + isMainWebView);
		
		mCurrentPageNum = pageNum;
		this.setCurrentBookPageNum(totalNum + pageNum);
	}

	/**
	 * The anchor must begin with '#', which is dropped before the id is passed to gotoPageAnchor;
	 * a null or empty anchor throws.
	 */
	public void gotoAnchor(String anchor) {
		Log.i(TAG, "[gotoAnchor] enter: anchor=" + anchor);
		String anchorId = anchor.substring(1);// 去掉‘#’
		loadUrl("javascript:gotoPageAnchor(\"" + anchorId + "\");");
	}
	
	/**
	 * Recomputes the book page from the given resource page, then asks the activity to go to that
	 * book page.
	 */
	public void gotoBookPage(int pageNum) {
		setPageNumProgress(pageNum);
		((EpubActivity)mContext).gotoBookPage(this.getCurrentBookPageNum());
	}
	
	public void setCurrentBookPageNum(int pageNum) {
		mCurrentBookPageNum = pageNum;
	}
	
	public int getCurrentBookPageNum() {
		return mCurrentBookPageNum;
	}

	/**
	 * Crossing a resource boundary is handed to MainActivity: true goes to the previous book page,
	 * false to the next.
	 */
	private void loadChapter(boolean leftPage) {
		if (leftPage) {
			((MainActivity)mContext).gotoPreviousBookPage(true);
		} else {
			((MainActivity)mContext).gotoNextBookPage();
		}
	}
	
	/**
	 * Jumps to the resource's final page. For example, 4 pages at a JS width of 360 scroll to x
	 * 1080.
	 */
	public void gotoLastPage() {
		mTotalPageCount = getTotalPageCount();
		mCurrentPageNum = mTotalPageCount;
		int width = convertToJsWidth(getWidth());
		setPageNumProgress(mCurrentPageNum);
		showCurrentPageVideo(mCurrentPageNum);
		int pos = (mCurrentPageNum - 1) * width;
        Log.i(TAG, "[scrollToWebPos] " + pos + ", 0.");
        scrollToByJs(pos, 0);
		
	}
	
	/**
	 * The page's setBookmark(0) result returns to setBookMarkToJava, which stores the index and
	 * reloads so the position is restored after loading.
	 */
	void RecordPositionOfPage() {
		// 获取当前位置，并通过接口返回并保存
		String jsString = "javascript:window.JsonData.setBookMarkToJava(setBookmark(0));";
		loadUrl(jsString);
	}

	/**
	 * Prefers the page count cached in ContentsState for this resource, orientation, font size and
	 * line-height type; a count of 0 or less falls back to measuring the loaded page.
	 */
	private int getTotalPageCountFromDB() {
		Log.i(TAG, "[getTotalPageCountFromDB] mFontSize=" + mFontSize);
		Log.i(TAG, "[getTotalPageCountFromDB] mCurrentResourceUri=" + mCurrentResourceUri.toString());
		ContentsState state = getBook().getContentsState();
		boolean land = ((EpubActivity)mContext).judgeTheORIENTATION();
		int stateCnt = state.getPageCount(land, mCurrentResourceUri, mFontSize, mLineHeightType);
		if (stateCnt > 0) {
			return stateCnt;
		}
		
		return getTotalPageCount();
	}
	
	/**
	 * Paginated mode rounds scrollWidth / width up. For example, 1000 / 360 gives 2 with remainder
	 * 280, so 3 pages. The height used by the vertical branch is also converted with
	 * convertToJsWidth.
	 */
	private int getTotalPageCount() {
		float scrollWidth = getPageContentWidth();
		Log.i(TAG, "[getTotalPageCount]current uri: "+getCurrentResourceUri().toString());
		Log.i(TAG, "[getTotalPageCount]scrollWidth: "+scrollWidth);

		int width = convertToJsWidth(getWidth());
		int height = convertToJsWidth(getHeight());
		int totalPage;
		if (mPagination) {
			totalPage = (int) (scrollWidth / width);
			int remain = (int) (scrollWidth % width);
			Log.i(TAG, "[getTotalPageCount] remain: " + remain);
			if (remain > 0) {
				totalPage += 1;
			}
		} else {
			totalPage = (int) ((height + scrollWidth - 1) / height);
		}
		Log.i(TAG, "[getTotalPageCount] totalPage: " + totalPage);
		return totalPage;
	}

	protected void setGotoWebLink(boolean gotoWebLink) {
		mGotoWebLink = gotoWebLink;
	}

	protected boolean isGotoWebLink() {
		return mGotoWebLink;
	}
	
	/**
	 * Removes every pending callback on mTouchEventHandler, including the menu-close runnable, and
	 * stops any video before moving. On the first page of the first resource it shows a toast and
	 * stays; otherwise it moves one page back or hands off to the previous chapter. It always
	 * returns true.
	 */
	private boolean pageLeft() {
		mTouchEventHandler.removeCallbacksAndMessages(null);
		
		boolean handled = false;
		int width = convertToJsWidth(getWidth());
		Log.i(TAG, "[pageLeft] enter!");

		// 先停止播放视频
		stopVideoPlayer();
		mTotalPageCount = getTotalPageCountFromDB();
		if ((getBook().url2PageNum(getCurrentResourceUri()) == 0) && (mCurrentPageNum == 1)) {// 第一页
			ToastUtil.showMessage(getContext(), "已经是第一页", Toast.LENGTH_SHORT, Gravity.BOTTOM);
			
			isLoadingNextPage = false;
		} else {
			mCurrentPageNum--;
			Log.i(TAG, "[pageLeft] mCurrentPageNum=" + mCurrentPageNum + ",mTotalPageCount="
					+ mTotalPageCount);
			Log.i(TAG, "[pageLeft] mlastPagePos=" + mlastPagePos);
			Log.i(TAG, "[pageLeft] width=" + width);
			Log.i(TAG, "[pageLeft] mlastPagePos % width=" + mlastPagePos % width);

		    boolean resetPos = false;
		    int toPos = 0;
			// If the last reported scroll position is not on a page boundary, the view sits
			// between two pages, so an absolute scrollTo to the new page start replaces the
			// relative scrollBy. For example, width 360, mlastPagePos 700 and page 3 → 2 scroll to
			// x 360.
			int pageRemain = mlastPagePos % width;
			Log.i(TAG, "[pageLeft] mlastPagePos % width=" + pageRemain);
			if (pageRemain != 0) {//若页面处于两页并存的状态，需将位置重新调正
				resetPos = true;
				toPos = (mCurrentPageNum - 1) * width;
				Log.i(TAG, "[pageLeft] toPos=" + toPos);
			}
			
			// Going below page 1 loads the previous chapter; isLoadingNextPage is left set on this
			// path.
			if (mCurrentPageNum < 1) {
				mCurrentPageNum = 1;
				Log.i(TAG, "[pageLeft] scroll to last, load previous page! mCurrentPageNum=" + mCurrentPageNum);
				loadChapter(true);// load left page
			} else {
				setPageNumProgress(mCurrentPageNum);
                showCurrentPageVideo(mCurrentPageNum);

				if (resetPos) {
					loadUrl("javascript:window.scrollTo(" + toPos + ", 0)");
				} else {
					loadUrl("javascript:window.scrollBy(-1*" + width + ", 0)");
				}
			
				isLoadingNextPage = false;
			}
		}
		handled = true;
		return handled;
	}

	/**
	 * Mirror of pageLeft. On the last page of the last resource it shows a toast; past the last
	 * page of any other resource it resets to page 1 and loads the next chapter; otherwise it
	 * scrolls one JS width forward. It always returns true.
	 */
	private boolean pageRight() {
		mTouchEventHandler.removeCallbacksAndMessages(null);
		boolean handled = false;
		int width = convertToJsWidth(getWidth());
		Log.i(TAG, "[pageRight] enter!");
		mTotalPageCount = getTotalPageCountFromDB();
		// 先停止播放视频
		stopVideoPlayer();
		if ((getBook().url2PageNum(getCurrentResourceUri()) == (getBook().getUrlTotalCount() - 1))
				&& (mCurrentPageNum == mTotalPageCount)) {// 最后一页
			ToastUtil.showMessage(getContext(), "已经是最后一页", Toast.LENGTH_SHORT, Gravity.BOTTOM);
			isLoadingNextPage = false;
		} else {
			mCurrentPageNum++;

			int scrollPos = (int) ((mCurrentPageNum - 1) * Math.floor(width * getScale()));
			Log.i(TAG, "[pageRight] mlastPagePos=" + mlastPagePos);
			Log.i(TAG, "[pageRight] width=" + width);
			boolean resetPos = false;
			int toPos = 0;
			int pageRemain = mlastPagePos % width;
			Log.i(TAG, "[pageRight] mlastPagePos % width=" + pageRemain);
			// Same boundary realignment as in pageLeft. For example, width 360, mlastPagePos 350
			// and page 1 → 2 scroll to x 360 instead of by 360.
			if (pageRemain != 0) {
				resetPos = true;
				toPos = (mCurrentPageNum - 1) * width;
				Log.i(TAG, "[pageRight] toPos=" + toPos);
			}
			Log.i(TAG, "[pageRight] mCurrentPageNum=" + mCurrentPageNum + ",mTotalPageCount="
					+ mTotalPageCount);
			if (mCurrentPageNum > mTotalPageCount) {
				mCurrentPageNum = 1;
				
				loadChapter(false); // load right page
				Log.i(TAG, "[pageRight] scroll to last, load next page!");
			} else {
				setPageNumProgress(mCurrentPageNum);
                showCurrentPageVideo(mCurrentPageNum);
				Log.i(TAG, "scroll by " + width);
				if (resetPos) {
					loadUrl("javascript:window.scrollTo(" + toPos + ", 0)");
				} else {
					loadUrl("javascript:window.scrollBy(" + width + ", 0)");
				}
				
				isLoadingNextPage = false;
			}
		}
		handled = true;
		return handled;
	}

	/**
	 * Start and end of the current page in JS pixels. For example, page 2 at width 360 gives [360,
	 * 720].
	 */
	public int[] getCurrentPagePosition() {
		int[] pos = new int[2];
		int width = convertToJsWidth(getWidth());
		pos[0] = (mCurrentPageNum - 1) * width;
		pos[1] = mCurrentPageNum * width;
		return pos;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRawScreenDimensions = new Rect(0, 0, w, h);
		// mFlingMinDistance starts at 10, so it changes only when the view is narrower than 20 px.
		mFlingMinDistance = Math.min(w / 2, mFlingMinDistance);
	}

	/**
	 * Post-load setup: restore style, request the scroll width (which continues in
	 * setScrollWidth), report the JS width to the activity, and scan for videos. mInitPage makes
	 * the next delayed reloadWebView pass skip its progress update.
	 */
	protected void onPageLoaded() {
		Log.i(TAG, "onPageLoaded enter!!");
		mInitPage = true;
		initCustomStyle();
		requestJsPageContentWidth();
		((EpubActivity) mContext).setWebViewWidth(convertToJsWidth(getWidth()));
		findVideo();
	}

	@Override
	public void onDismiss() {
		mContextMenuVisible = false;
	}
	
	/**
	 * Loads a resource, or the book's first chapter when resourceUri is null; nothing happens
	 * without a book. The URI and anchor are stored before loading, so fetch and the bridge
	 * callbacks see the new resource. SetBookRenderParameters must run before LoadUri so the Book
	 * has the page geometry when the page is served.
	 */
	public void loadChapter(Uri resourceUri, String resourceAnchor) {
		if (getBook() == null) {
			return;
		}
		
		if (resourceUri == null) {
			resourceUri = getBook().firstChapter();
		}

		if (!mPagination) {
			getBook().reserveContentBuffer(resourceUri);
		}

		Log.i(TAG, "[loadChapter]uri=" + resourceUri.toString());
		Log.i(TAG, "[loadChapter]anchor=" + (resourceAnchor==null ? " " : resourceAnchor));
		setCurrentResourceUri(resourceUri);
		setCurrentResourceAnchor(resourceAnchor);
		SetBookRenderParameters();
		clearCache(false);
		
		LoadUri(resourceUri);	
		showProgressBar();
	}

	/**
	 * One dialog per view, reused while it is showing.
	 */
	private ProgressDialog progressDialog; 
	
	/**
	 * Only the main view shows the dialog. It cannot be cancelled, and the view stays INVISIBLE
	 * until dismissProgressBar runs.
	 */
	public void showProgressBar() {
		String msg = "加载中";
		
		if (!isMainWebView) {
			return;
		}
		
        if (progressDialog != null && progressDialog.isShowing()) { 
            progressDialog.setMessage(msg); 
        } else { 
            progressDialog = ProgressDialog.show(mContext, "", msg, true); 
            progressDialog.setCancelable(false); 
        } 
        setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Runs one second later. The view is made visible again only in the branch that cancels a
	 * dialog that is still showing.
	 */
	public void dismissProgressBar() {
		postDelayed(new Runnable() { 
			@Override 
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) { 
					progressDialog.cancel();
					setVisibility(View.VISIBLE);
				}
		    }
		}, 1000);
	}
	
	public void loadChapter(Uri resourceUri) {
		loadChapter(resourceUri, null);
	}

	/**
	 * Returns true only when a URI was given and loading was started.
	 */
	private boolean changeChapter(Uri resourceUri) {
		boolean handled = false;
		if (resourceUri != null) {
			Log.i(TAG, "[changeChapter] uri = " + resourceUri.toString());
			loadChapter(resourceUri);
			handled = true;
		}
		return handled;
	}

	/**
	 * Paginated bookmarks record the whole-book page number with the orientation and font size in
	 * use. The non-paginated form stores a ratio; for example, offset 300 in a 1200-high resource
	 * gives 0.25. Returns null without a book or a current resource.
	 */
	public Bookmark getBookmark() {
		if (getBook() != null) {
			int scrollPos = updateCurrentResourceUri();
			Uri resourceUri = getCurrentResourceUri();

			if (!mPagination) {
				if (resourceUri != null) {
					float contentHeight = getBook().getContentsState().getHeight(resourceUri);
					float ratio = 0;
					if (contentHeight != 0) {
						ratio = scrollPos / contentHeight;
					}

					return new Bookmark(getBook().getFileName(), resourceUri, ratio);
				}
			} else {
				if (resourceUri != null) {
					return new Bookmark(getBook().getFileName(), resourceUri, this.getCurrentBookPageNum(), 
							((EpubActivity)mContext).judgeTheORIENTATION(), mFontSize);
				}
			}
		}
		return null;
	}
	
	public void setBookMark(){
		// The page's result returns to setJsBookMarkDataToJava, which registers the bookmarks of
		// this resource.
		String jsString = "javascript:window.JsonData.setJsBookMarkDataToJava(setEpubBookMark(0));";
		loadUrl(jsString);
	}
	
	/**
	 * Builds the same doubly encoded {"bookmarks": …} payload as getBookMarks, with one {"index":
	 * n} per entry, and asks the page to remove them. The page's remaining list comes back through
	 * setJsBookMarkDataToJava. A null or empty list sends nothing.
	 */
	public void deleteBookMark(ArrayList<Integer> indexes){
		if (indexes!=null && indexes.size()>0) {
			String markStr = "";
			JSONObject data = new JSONObject();
			JSONObject bookmarks = new JSONObject();
			for (int i = 0; i < indexes.size(); i++) {
				JSONObject bookmark = new JSONObject();
				try {
					bookmark.put("index", indexes.get(i));
					bookmarks.put("" + i, bookmark);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				try {
					String bookmarkStr = URLEncoder.encode(bookmarks.toString(), "utf-8");
					bookmarkStr = bookmarkStr.replace("+", "%20");
					data.put("bookmarks", bookmarkStr);
					markStr = URLEncoder.encode(data.toString(), "utf-8");
					markStr = markStr.replace("+", "%20");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!StringUtil.isEmpty(markStr)) {
				loadUrl("javascript:window.JsonData.setJsBookMarkDataToJava(removeBookmark(\"" + markStr + "\"));");
			}
		}
	}
	
	/**
	 * Called from the page's script thread, so the work is posted to the UI thread. Each entry's
	 * chapterIndex is set to its list position and its index is parsed as an int, so a non-numeric
	 * index throws inside the runnable. The list, even if null, is also handed to the loading view
	 * when one exists.
	 */
	@JavascriptInterface
	public void setJsBookMarkDataToJava(final String data) {
		Log.i(TAG, "[setJsBookMarkDataToJava] data=" + data + ", isMainWebView=" + isMainWebView);
		if (StringUtils.isEmpty(data)) {
			return;
		}
		
		post(new Runnable() {
			public void run() {
				SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
				String uri =  getCurrentResourceUri().toString();
				
				ArrayList<BookMarkEntity> list = new ArrayList<BookMarkEntity>();
				Map<String, String> map = new HashMap<String, String>();
				ArrayList<BookMarkEntity> dataList = (ArrayList<BookMarkEntity>) CloudPlatformsUtils
						.getJSONArray(BookMarkEntity.class, data);
				LoadingWebView loading = ((MainActivity)mContext).getLoadingWebView();
				if (dataList!=null && dataList.size()>0) {
					for (int i = 0; i < dataList.size(); i++) {
						Log.i(TAG, "bookmark i: " + i+"--index "+dataList.get(i).getIndex());
						Log.i(TAG, "bookmark i: " + i+"--left "+dataList.get(i).getLeft());
						dataList.get(i).setChapterIndex(i);
						((EpubActivity)mContext).addmark(
								uri, 
								Integer.parseInt(dataList.get(i).getIndex()), 
								dataList.get(i).getLeft(), 
								dataList.get(i).getContent(), 
								dataList.get(i).getCreatetime());
					}
				}
				if (loading != null) {
					loading.setBookMarks(uri, dataList);
				}
				
				return;
			}
		});
	}

	/**
	 * Before the view has a width, the page is stored as the pending mark and applied by
	 * scrollToWebPos after the load. Otherwise it scrolls at once; for example, page 4 at a JS
	 * width of 360 scrolls to x 1080.
	 */
	public void gotoPage(int pageNum) {
		stopVideoPlayer();
		
		mCurrentPageNum = pageNum;
		Log.i(TAG, "[gotoPage]pageNum = " + pageNum);
		int viewW = getWidth();
		if (viewW > 0) {
			int jsW = convertToJsWidth(viewW);
			int pos = (pageNum - 1) * jsW;
			Log.i(TAG, "[gotoPage]w = " + viewW + ", jsw = " + jsW);
			Log.i(TAG, "[gotoPage]pageNum = " + pageNum);
			Log.i(TAG, "[gotoPage]pos = " + pos);
			setPageNumProgress(mCurrentPageNum);
			showCurrentPageVideo(mCurrentPageNum);
			scrollToByJs(pos,0);
			((MainActivity)mContext).resetLadingNextPage();
		} else {
			setMarkPageNum(pageNum);
		}
	}
	
    /**
     * x and y are in the page's CSS pixels, not view pixels.
     */
    private void scrollToByJs(int x, int y) {
    	Log.i(TAG, "scrollToByJs: x=" + x + ",y=" + y);
        int jsx, jsy;
        jsx = x;
        jsy = y;
        String cmd = "javascript:window.scrollTo(" + jsx + "," + jsy + ")";
        loadUrl(cmd);
    }
    
    public int searchText(String find) {
        return findAll(find);
    }
    
    public int getFontSize() {
        return mFontSize;
    }
    
    /**
     * Clamps to levels 1–5 and only stores the value; initCustomStyle applies it on the next load.
     */
    public void setFontSize(int fontSize) {
    	if (fontSize < 1) {
        	fontSize = 1;
        } else if (fontSize > 5) {
        	fontSize = 5;
        }
        
        mFontSize = fontSize;
    }
    
    public void setLineHeight(int lineHeightType, double lineHeight) {
    	mLineHeightType = lineHeightType;
    	mLineHeight = lineHeight;
    }
    
    public int getLineHeight() {
    	return mLineHeightType;
    }

    /**
     * Only records the colour. The actual repaint goes through updateBackgroundColor, which
     * initCustomStyle calls on each load.
     */
    @Override
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    /**
     * Keeps the previous level in mOldFontSize for reloadWebView's rescaling, pushes the new size
     * to the page, and reloads so onPageLoaded reapplies the full style.
     */
    public void updateFontSize(int fontSize) {

    	mOldFontSize = mFontSize;
        if (fontSize < 1) {
        	fontSize = 1;
        } else if (fontSize > 5) {
        	fontSize = 5;
        }
        
        mFontSize = fontSize;
        
        Log.i(TAG, "updateFontSize---" + mFontSize);        
        setJsFontSize(getJsFontSizeByCustomFontSize(fontSize));
        
        reload();
        
    }
    
    /**
     * Maps levels 1–5 to multipliers 1.0–1.4 in steps of 0.1. Out-of-range input is clamped first,
     * so the initial -1 gives 1.0.
     */
    private float getJsFontSizeByCustomFontSize(int fontSize) {
    	float jsFontSize = 0f;
        if (fontSize < 1) {
        	fontSize = 1;
        } else if (fontSize > 5) {
        	fontSize = 5;
        }
        
        switch(fontSize) {
        case 1:
        	jsFontSize = 1f;
        	break;
        case 2:
        	jsFontSize = 1.1f;
        	break;
        case 3:
        	jsFontSize = 1.2f;
        	break;
        case 4:
        	jsFontSize = 1.3f;
        	break;
        case 5:
        	jsFontSize = 1.4f;
        	break;
        default:
        	break;
        }
        
        return jsFontSize;
    }

    private void setJsFontSize(float size) {
        loadUrl("javascript:setFontSize(" + size + ");");
    }

    private void setJsLineHeight(double height) {
        loadUrl("javascript:setLineHeight(" + height + ");");
        updateWebView();
    }

    /**
     * After 600 ms, rescales the current page by the ratio of new to old whole-book page counts.
     * For example, 200 pages before, 250 after and page 8 give round(1.25 × 8) = 10. Nothing is
     * rescaled unless both counts are positive. While mInitPage is set, the progress update is
     * skipped once.
     */
    private void reloadWebView() {
    	this.postDelayed(new Runnable() { 
    		@Override 
    		public void run() {
   			 	requestLayout(); 
   			 	mTotalPageCount = getTotalPageCount();
   			 	if (isMainWebView) {
   			 		((EpubActivity)mContext).setMaxPageNumProgress(mFontSize, mLineHeightType);
   			 	}
   			 	int oldPageCount = getBookPageCount(mOldFontSize);
   			 	int newPageCount = getBookPageCount(mFontSize);
   			 	if (oldPageCount > 0 && newPageCount > 0) {
   			 		Log.i(TAG, "[reloadWebView]mCurrentPageNum: " + (float)newPageCount/oldPageCount*mCurrentPageNum);
   			 		mCurrentPageNum = Math.round((float)newPageCount/oldPageCount*mCurrentPageNum);
   			 	mFontSizeChanged = true;
   			 	if(mInitPage) {
   			 		Log.i(TAG, "[reloadWebView]mInitPage ");
   			 		mInitPage = false;
   			 	} else {
   	   			 	setPageNumProgress(mCurrentPageNum);
   			 	}
   			 		Log.i(TAG, "[reloadWebView]mCurrentPageNum: " + mCurrentPageNum);
   			 	}
    		} 
    	}, 600); 
    }
    
    /**
     * Sums the cached counts of every spine item for the given font size at the current
     * orientation and line-height type; items without a cached count add whatever ContentsState
     * returns for them.
     */
    private int getBookPageCount(int fontSize) {
    	boolean land = ((EpubActivity)mContext).judgeTheORIENTATION();
    	int totalPage = 0;
    	ContentsState state = null;
    	for (int i = 0; i < this.getBook().getSpine().size(); i++) {
    		state = ((EpubActivity)mContext).getBookContentsState();
			totalPage += state.getPageCount(land, 
					this.getBook().getChapterUri(i), 
					fontSize, mLineHeightType);
		}
    	
    	Log.i(TAG, "[getBookPageCount] totalPage: " + totalPage);
    	return totalPage;
    }

    /**
     * Stores the colour and repaints it through WebView's own setBackgroundColor, since this
     * class's override only stores it.
     */
    public void updateBackgroundColor(int color) {
		mBackgroundColor = color;
        super.setBackgroundColor(color);
        Log.i(TAG, "setBackgroundColor---" + color);
    }

    public void updateLineHeight(double height) {
        mLineHeight = height;
        Log.d(TAG, "updateLineHeight---" + height);
        loadUrl("javascript:setLineHeight(" + height + ");");
        updateWebView();
    }

    /**
     * The 600 ms delay gives the page time to reflow after a style change before pages are
     * recounted; updateVideoView then lets the page refresh its video positions.
     */
    private void updateWebView() {
    	this.postDelayed(new Runnable() { 
    		@Override 
    		public void run() {
   			 	requestLayout(); 
   			 	mTotalPageCount = getTotalPageCount();
   			 	Log.i(TAG, "[updateWebView]mTotalPageCount: "+mTotalPageCount);
   			 	loadUrl("javascript:updateVideoView();");
    		} 
    	}, 600); 
    }

    /**
     * Used only by the footnote view in mode 0. The stylesheet link is appended on every call.
     * init1.js is added only if no script tag already refers to it, and once loaded it calls
     * initialize.
     */
    private void loadStyle(WebView webview) {
    	if (webview == null) {
    		return;
    	}
    	
        String herf = "file:///android_asset/epubjs/epubStyle.css";
        StringBuilder js = new StringBuilder()
                .append("(function() {")
                .append("var oStyle = document.createElement('link');")
                .append("oStyle.href='")
                .append(herf)
                .append("';")
                .append("oStyle.rel='stylesheet';")
                .append("oStyle.type='text/css';")
                .append("var head = document.getElementsByTagName('head')[0];")
                .append("head.appendChild(oStyle);")
                .append("})();");
        Log.i("", "loadStyle js");
        webview.loadUrl("javascript:" + js);

        String herf1 = "file:///android_asset/epubjs/init1.js";
        StringBuilder js1 = new StringBuilder()
                .append("(function() {")
                .append("var find = false;")
                .append("var head = document.getElementsByTagName('head')[0];")
                .append("var scripts = document.getElementsByTagName('script');")
                .append("for(var i = 0; i < scripts.length; i++) {")
                .append("if(scripts[i].src.indexOf('init1.js') != -1) {")
                .append("find = true;")
                .append("}")
                .append("}")
                .append("if(!find) {")
                .append("var script = document.createElement('script');")
                .append("script.src = '")
                .append(herf1)
                .append("';")
                .append("script.type = 'text/javascript';")
                .append("script.onload = function() {")
                .append("initialize(function() {});")
                .append("};")
                .append("head.appendChild(script);")
                .append("}")
                .append("})();");
        Log.i("", "loadStyle js1");
        webview.loadUrl("javascript:" + js1);
        
    }

    /**
     * Turns a JSON rectangle from the page into view pixels, with top and bottom pushed 25 units
     * further out. The density factor is applied and then removed again, so each value is
     * effectively CSS × getScale(); for example, left 100 at scale 2.0 gives 200. Malformed JSON
     * gives null.
     */
    protected Rect getContextMenuBounds(String menuBounds) {
        Rect r = null;
        try {
            JSONObject menuBoundsObject = new JSONObject(menuBounds);

            float scale = getDensityIndependentValue(getScale(),
                    getContext());
            r = new Rect();
            r.left = (int) (getDensityDependentValue(menuBoundsObject.getInt("left"),
                    getContext()) * scale);
            r.top = (int) (getDensityDependentValue(menuBoundsObject.getInt("top") - 25,
                    getContext()) * scale);
            r.right = (int) (getDensityDependentValue(
                    menuBoundsObject.getInt("right"), getContext()) * scale);
            r.bottom = (int) (getDensityDependentValue(
                    menuBoundsObject.getInt("bottom") + 25, getContext()) * scale);
        } catch (JSONException e) {
            e.printStackTrace();
            r = null;
        }
        return r;
    }
    
    /**
     * Maps a resource path to an asset name under "epubjs/". A path with an "epubimg" segment
     * keeps everything from that segment on, for example ".../OEBPS/epubimg/yellow1.png" gives
     * "epubjs/epubimg/yellow1.png". Other paths keep only their last segment, for example
     * "/a/b/founderEpub.js" gives "epubjs/founderEpub.js".
     */
    private String url2ResourceName(Uri url) {
        String resource_name = url.getPath();
        if (resource_name.indexOf("/") == -1) {
        	resource_name = "epubjs/" + resource_name;
        } else if (resource_name.indexOf("epubimg") != -1) {
        	resource_name = "epubjs/" + resource_name.substring(resource_name.indexOf("epubimg"));
        } else {
        	resource_name = "epubjs/" + resource_name.substring(resource_name.lastIndexOf("/") + 1);
        }
        return resource_name;
    }
    
    /**
     * Chooses the type by extension, ignoring case. A path with no dot after position 0 is
     * compared whole and so gives null, as does any extension not listed.
     */
    private String parseMimeType(Uri url) {
        String mime = url.getPath();
        int i = mime.lastIndexOf(".");
        if(i > 0) {
        	mime = mime.substring(i);
        }
        if (mime.equalsIgnoreCase(".css")) {
        	mime = "text/css";
        } else if (mime.equalsIgnoreCase(".js")) {
        	mime = "text/javascript";
        } else if (mime.equalsIgnoreCase(".jpg")) {
        	mime = "image/jpeg";
        } else if (mime.equalsIgnoreCase(".jpeg")) {
        	mime = "image/jpeg";
        } else if (mime.equalsIgnoreCase(".png")) {
        	mime = "image/png";
        } else if (mime.equalsIgnoreCase(".mp4")) {
        	mime = "video/mp4";
        } else if (mime.equalsIgnoreCase(".ogg")) {
        	mime = "video/ogg";
        } else {
        	mime = null;
        }
        
        return mime;
    }

    /**
     * A URI whose asset name is in mAssetFiles is served from the APK, even when the book has a
     * file with the same last segment. Everything else comes from the book, with the MIME type
     * overridden when the extension is known.
     */
    @Override
    public ResourceResponse fetch(Uri resourceUri) {
        ResourceResponse response = null;
        
        String fileName = url2ResourceName(resourceUri);
        
        if (mAssetFiles.contains(fileName)) {
        	response = getResponseFromAsset(resourceUri);
        } else {
        	response = getBook().fetch(resourceUri);
        	String mimeType = parseMimeType(resourceUri);
        	if (mimeType != null && response != null) {
        		response.setMimeType(mimeType);
        	}
        }

        return response;
    }

    /**
     * Gives the Book its page geometry in JS pixels. For example, viewW 1080 at scale 3 gives
     * pageW 360 and margin round(1080 × 0.01 / 3) = round(3.6) = 4. One column is the default.
     */
    private void SetBookRenderParameters() {
        Book myBook = getBook();
        float scale = getScale();
        Log.i(TAG, "[SetBookRenderParameters] scale :" + scale);
        
        int orientation = this.getResources().getConfiguration().orientation;
        
        int viewW = 0; //real width
        int viewH = 0;
        int pageW = 0; // page width divided by scale
        int margin = 0;
        int[] bookViewSize = GetBookViewSize();
        
        viewW = bookViewSize[0];
        viewH = bookViewSize[1];
        Log.i(TAG, "[SetBookRenderParameters] w:" + viewW + ", h:" + viewH);
        margin = Math.round(viewW * 0.01f / scale);
        pageW = Math.round(viewW / scale);
        viewH = Math.round(viewH / scale);
        // set book parameters
        myBook.mPageWidth = pageW;
        myBook.mPageHeight = viewH;
        myBook.mPageMargin = margin;
        
        myBook.mColumnCount = 1;
		ContentsState state = myBook.getContentsState();
		// Two columns are used only on pads, when the orientation is not portrait and the
		// resource is not the first in the contents state.
		if (DPSApplication.isPad
				&& !state.getResourceUri(0).toString().equals(this.getCurrentResourceUri().toString())
				&& orientation != Configuration.ORIENTATION_PORTRAIT) {
			myBook.mColumnCount = 2;
		}
    }
    
    /**
     * Before layout the view reports 0, so the screen size minus margins is used instead. For
     * example, a 1080 × 1920 screen gives margin 54 and width 972, and the height loses 54 plus
     * transform(30).
     */
    private int[] GetBookViewSize() {
    	int viewW = getWidth();
        int viewH = getHeight();
        if (viewW == 0 || viewH == 0) {
            int[] wh = AndroidUtils.getScreenWidthAndHeight(mContext);
            int topMargin = AndroidUtils.transform(30);
            int screenH = wh[1];
            int screenW = wh[0];
            int margin = (int) (screenW * 0.05f);
            Log.i(TAG, "[GetBookViewSize] margin:" + margin);
            viewW = screenW - margin * 2;
            viewH = screenH - margin  -topMargin ;
            Log.i(TAG, "[GetBookViewSize] w:" + viewW + ", h:" + viewH);
        }
        
        int[] size = new int[2];
        size[0] = viewW;
        size[1] = viewH;
        return size;
    }

    // read resource file from res/assets/epubjs
    private ResourceResponse getResponseFromAsset(Uri resourceUri) {
    	// Returns null when the asset cannot be opened. The response size is taken from the
    	// stream's available() right after opening.
    	ResourceResponse response = null;
    	String fileName = url2ResourceName(resourceUri);
    	String mimeType = parseMimeType(resourceUri);
        try {
            InputStream in = getContext().getResources().getAssets()
                    .open(fileName);
            if (in != null) {
                response = new ResourceResponse(mimeType, in);
                response.setSize(in.available());
            }
        } catch (IOException ex) {
            Log.e(TAG, "Error reading assets file " + fileName, ex);
        }

        return response;
    }
    
    /**
     * Marker URLs the page uses to signal Java; the subclass's WebViewClient is where these checks
     * can be applied to loaded URLs.
     */
    protected boolean isJSBridgeObj(String url){
    	return url.contains("jsbridge://ReadNotificationWithId");
    }
    
    protected boolean isJSPageOverRequest(String url) {
    	return url.contains("jsbridge://RquestPageOver");
    }
    
    /**
     * Expects "...touchX=<x>&...touchY=<y>". touchX ends at the first '&' anywhere in the URL, and
     * touchY runs to the end, so touchY must come last. For example, "…touchX=123.7&touchY=45.2"
     * gives 123 and 45. Other names give 0. touchX is matched case-sensitively, touchY is not.
     */
    private int getJsPageOverParam(String url, String name) {
    	int value = 0;
    	int startIdx = -1, endIdx = -1;
    	String valueString = null;
    	
        if (name.equals("touchX")) {
            startIdx = url.indexOf("touchX=") + 7;
            endIdx = url.indexOf("&");
            valueString = url.substring(startIdx, endIdx);
            Log.i(TAG, "[getJsPageOverParam]touchX String = " + valueString);
            value = (int) Math.floor(Double.parseDouble(valueString));
        } else if (name.equalsIgnoreCase("touchY")) {
            startIdx = url.indexOf("touchY=") + 7;
            endIdx = url.length();
            valueString = url.substring(startIdx, endIdx);
            Log.i(TAG, "[getJsPageOverParam]touchY String = " + valueString);
            value = (int) Math.floor(Double.parseDouble(valueString));
        }
        
        return value;
    }
    
    /**
     * Handles a tap signalled by the page-over URL, with the same rules as the tapWebRef branch of
     * setJsonData. A tap on a highlight, a tap while the menu is open, or one that follows a
     * scroll gesture or selection release turns no page.
     */
    protected void doJsPageOverProcess(String url) {
    	 mDealTouchWithJs = true;

	    mTouchLeft = getJsPageOverParam(url, "touchX");
	    mTouchTop = getJsPageOverParam(url, "touchY");

	   if (!mIsPageScrolled && !mReleaseAction) {
		   if (isHighlightTextTouched) {
			   //如果点击的文字中是高光文字，则不加载翻页
				isHighlightTextTouched = false;

				isLoadingNextPage = false;
				return;
		    } else if (isHLSquareTouched) {
				//如果点击的文字中是高光色块，则不加载翻页
			
				isHLSquareTouched = false;
				isLoadingNextPage = false;
				return;
		    } else if (((EpubActivity)mContext).isPageMenuShow()) {
		    	((EpubActivity)mContext).showMenu((int)(mTouchTop * getScale()));
				// While the menu is open, a tap only moves it to the tap height converted to view
				// pixels.
				isLoadingNextPage = false;
		    	return;
		    } else {
	    		post(new Runnable() {
	    			public void run() {
	    				int width = convertToJsWidth(getWidth());
	    			    // Tap x in JS pixels is reduced to its offset within the visible page, and
	    			    // an exact multiple counts as the right edge. With width 360, left 400
	    			    // gives 40, which is under 90 and pages left; left 700 gives 340, which is
	    			    // over 270 and pages right; 200 opens the menu.
	    			    mTouchLeft = (mTouchLeft % width) != 0 ? (mTouchLeft % width) : width;
	    				Log.i(TAG, "[doJsPageOverProcess]tapWebRef type mTouchLeft: "+mTouchLeft);
	    				Log.i(TAG, "[doJsPageOverProcess]tapWebRef type width: "+width);
	                    if (mTouchLeft < width/4) {
	                        // 0-1/4
	                        pageLeft();
	                    } else if (mTouchLeft > 3 * width / 4) {
	                        // 3/4-1
	                    	Log.i(TAG, "=====2683=======");
	                        pageRight();
	                    } else {
	                    	// 1/4-3/4
	                    	((EpubActivity)mContext).showMenu(AndroidUtils.transform((int)(mTouchTop * getScale())));
	        				isLoadingNextPage = false;
	                    	return ;
	                    }
	    			}
	    		});
		    }
		   } else {
				// The tap report belongs to a drag that already turned the page, so it is dropped
				// and the drag flag is reset for the next gesture.
				mIsPageScrolled = false;
				isLoadingNextPage = false;
			}
    }
    
    /**
     * The rest of the URL after the marker is inserted as-is as the argument of the page call.
     */
    protected void getJSBridgeObj(String url){
    	if (url.indexOf("jsbridge://ReadNotificationWithId") != -1) {
                   String id = url.substring("jsbridge://ReadNotificationWithId".length());
                   loadUrl("javascript:JSBridge_getJsonStringForObjectWithIdForAndroid(" + id + ");");
    	}
    }
    
    /**
	 * 获取字串的字节数
	 */
	private int getStrlen(String str){
		// ASCII characters 1–127 count 1 and all others, including '\0', count 2. For example,
		// "ab中" gives 4.
		int myLen=0;
		for(int i=0;i<str.length();i++){
			if((int)str.charAt(i)>0&&(int)str.charAt(i)<128)
				myLen++;
			else
				myLen+=2;
		}
		return myLen;
	}

	/**
	 * Dispatches page events by json.type.value; each content.value is URL-encoded JSON. It runs
	 * on the bridge thread: UI work is posted or sent to mNoteHandler, which was created in setup.
	 * Most branches clear isLoadingNextPage before returning, and every event is ignored while the
	 * page menu is open.
	 */
	@JavascriptInterface
	public void setJsonData(String data) {
		if (((EpubActivity)mContext).isPageMenuShow()) {
			isLoadingNextPage = false;
			return;
		}

		mDealTouchWithJs = true;
		try {
			JSONObject json = new JSONObject(data);
			JSONObject type = json.getJSONObject("type");
			String msgType = type.getString("value");
			Log.i(TAG, "[setJsonData]event type = " + msgType);
			// Image tap: resolves src against the current resource's folder, copies the image to
			// CACHEPATH/temp_image (overwritten each time), and opens EpubImageActivity through
			// message 1 unless the tap ended a drag. For example, "/OEBPS/Text/c1.xhtml" with
			// "../Images/a.jpg" resolves to "OEBPS/Images/a.jpg".
			if ("pictureref".equalsIgnoreCase(msgType)) {
				JSONObject value = new JSONObject(URLDecoder.decode(json.getJSONObject("content").getString("value")));
				String src = value.getString("src");
				mTop = value.getInt("top");
				mLeft = value.getInt("left");
				mWidth = value.getInt("width");
				mHeight = value.getInt("height");
				Log.i(TAG, "[setJsonData]pictureref:src = " + src);
				Uri currUri = getCurrentResourceUri();
				// The folder part keeps its trailing '/', and the leading '/' is dropped, before
				// src is appended.
				int i = currUri.getPath().lastIndexOf("/");
				String resourceName = currUri.getPath().substring(1, i + 1) + src;
				String[] strs = resourceName.split("/");
				Stack<String> stack = new Stack<String>();

				// resolve "." and ".." segments of the relative image path
				for (String str : strs) {
					if ("..".equals(str)) {
						stack.pop();
					} else if (!"".equals(str) && !".".equals(str)) {
						stack.push(str);
					}
				}
				// The stack holds the segments in order, so popping from the top and prepending
				// rebuilds the path front to back.
				StringBuffer sb = new StringBuffer(stack.pop());
				while (!stack.isEmpty()) {
					sb.insert(0, "/").insert(0, stack.pop());
				}
				mUrl = Book.resourceName2Url(sb.toString()).toString();
				ResourceResponse rr = fetch(Book.resourceName2Url(sb.toString()));
				if (rr == null) {
					isLoadingNextPage = false;
					return;
				}

				rr.getData();
				// mUrl first holds the book URL and is then replaced with the cache file path,
				// which is what message 1 passes on.
				File file = new File(Constant.CACHEPATH, "temp_image");
				FileOutputStream fos = null;
				InputStream ips = rr.getData();
				try {
					fos = new FileOutputStream(file);
					byte[] b = new byte[4096];
					int len;
					while ((len = ips.read(b)) != -1) {
						fos.write(b, 0, len);
					}
					fos.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (ips != null) {
						try {
							ips.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				Log.i(TAG, "[setJsonData]pictureref:file path: " + file.getAbsolutePath());
				mUrl = file.getAbsolutePath();
				if (!mIsPageScrolled) {
					mNoteHandler.sendEmptyMessage(1);
				}
				isLoadingNextPage = false;
				return;
			}

			// Footnote tap: the HTML is cleaned by stripNoteScripts, and the base URL becomes the
			// current resource's folder so relative links in the note resolve. Mode 0 measures the
			// text off the UI thread before showing; other modes go straight to message 0.
			if ("noteref".equalsIgnoreCase(type.getString("value"))) {
				JSONObject value = new JSONObject(URLDecoder.decode(json.getJSONObject("content").getString("value")));
				html = stripNoteScripts(value.getString("html"));
				mTop = value.getInt("top");
				mLeft = value.getInt("left");
				mWidth = value.getInt("width");
				mHeight = value.getInt("height");
				String str = getCurrentResourceUri().toString();
				mBaseUrl = str.substring(0, str.lastIndexOf("/") + 1);
				Log.i(TAG, "[setJsonData]:noteref:html: " + html);
				if (mNotePopStyle == 0) {
					GetHtmlTextHeightTask task = new GetHtmlTextHeightTask();
					task.execute(new String[]{html});
				} else {
					mNoteHandler.sendEmptyMessage(0);
				}
				isLoadingNextPage = false;
				return;
			}

			// Note open/edit request: builds mNote from the page's description. The mark is read
			// only for "append" and "view", and a missing mark becomes "". Message 2 opens
			// NotEditActivity. Both highlight flags are reset so the next tap is handled normally.
			if ("showNoteRef".equalsIgnoreCase(type.getString("value"))) {
				Log.i(TAG, "[setJsonData]:showNoteRef ");
				JSONObject value = new JSONObject(URLDecoder.decode(json.getJSONObject("content").getString("value")));
				mNote = new Note();
				mNote.setModifyNoteType(value.getString("modifyNoteType"));
				mNote.setCls(value.getString("cls"));
				mNote.setMark("");
				if (mNote.getModifyNoteType().equals("append") || mNote.getModifyNoteType().equals("view")) {
					try {
						mNote.setMark(value.getString("mark"));
					} catch (JSONException e) {
						mNote.setMark("");
					}
				}
				mNote.setHtContent(value.getString("htContent"));
				mNote.setHtParContent(value.getString("htParContent"));
				mNote.setHtStartIndex(value.getString("htStartIndex"));
				mNote.setLeft(value.getString("left"));
				mNote.setTop(value.getString("top"));
				mNote.setWidth(value.getString("width"));
				mNote.setHeight(value.getString("height"));
				Log.i(TAG, "[setJsonData]:shownoteref:cls: " + mNote.getCls());
				Log.i(TAG, "[setJsonData]:shownoteref:mark: " + mNote.getMark());
				Log.i(TAG, "[setJsonData]:shownoteref:htContent: " + mNote.getHtContent());
				Log.i(TAG, "[setJsonData]:shownoteref:htParContent: " + mNote.getHtParContent());
				Log.i(TAG, "[setJsonData]:shownoteref:htStartIndex: " + mNote.getHtStartIndex());
				Log.i(TAG, "[setJsonData]:shownoteref:left: " + mNote.getLeft());
				Log.i(TAG, "[setJsonData]:shownoteref:top: " + mNote.getTop());
				Log.i(TAG, "[setJsonData]:shownoteref:width: " + mNote.getWidth());
				Log.i(TAG, "[setJsonData]:shownoteref:height: " + mNote.getHeight());
				Log.i(TAG, "[setJsonData]:shownoteref:modifyNoteType: " + mNote.getModifyNoteType());
				mNoteHandler.sendEmptyMessage(2);
				isHighlightTextTouched = false;
				isHLSquareTouched = false;
				isLoadingNextPage = false;
				return;
			}

			// Every type other than highLightsref is handled inside this block and returns; an
			// unknown type returns without clearing isLoadingNextPage.
			if (!"highLightsref".equalsIgnoreCase(type.getString("value"))) {
				if ("copyTextRef".equalsIgnoreCase(type.getString("value"))) {
					String text = new JSONObject(URLDecoder.decode(json.getJSONObject("content").getString("value")))
							.getString("copyContent");
					Log.i(TAG, "[setJsonData]copyTextRef: text= " + text);
					copyText(text);
					isLoadingNextPage = false;
					return;
				}
				if ("shareTextRef".equalsIgnoreCase(type.getString("value"))) {
					String text = new JSONObject(URLDecoder.decode(json.getJSONObject("content").getString("value")))
							.getString("shareContent");
					Log.i(TAG, "[setJsonData]shareTextRef: text= " + text);
					((EpubActivity)mContext).share(text);
					isLoadingNextPage = false;
					return;
				}
				if ("linkref".equalsIgnoreCase(type.getString("value"))) {
					String href = new JSONObject(URLDecoder.decode(json.getJSONObject("content").getString("value")))
							.getString("href");
					// Links that are not http(s) are treated as in-book references. A '#' fragment,
					// when present, becomes the chapter anchor.
					String[] groups = href.split("#");
					Log.i(TAG, "[setJsonData]linkref href=" + href);
					// Links other than http(s) are resolved by file name among the book's
					// resources and opened through the main page view, unless the tap ended a
					// drag. For example, "chapter2.xhtml#sec3" opens chapter2's URI with anchor
					// "#sec3". Web links are never followed.
					if (!href.startsWith("http://") && !href.startsWith("https://")) {
						String jsonUrl = groups[0];
						String chapterAnchor = groups.length > 1 ? "#" + groups[1] : null;
						Uri chapterUri = getChapterUrlbyHref(jsonUrl);
						if (chapterUri != null && !mIsPageScrolled) {
							Log.i(TAG, "[setJsonData]linkref chapterUrl=" + chapterUri.toString()
									+ ", anchor=" + chapterAnchor);
							mCurrentResourceUri = chapterUri;
							mCurrentResourceAnchor = chapterAnchor;
							post(new Runnable() {
								@Override
								public void run() {
									((MainActivity)mContext).mEpubPageView.gotoChapter(mCurrentResourceUri,
											mCurrentResourceAnchor);
								}
							});
						}
						isLoadingNextPage = false;
						return;
					}
					Log.i(TAG, "[setJsonData]linkref: web navigation is forbidden!!");
					isLoadingNextPage = false;
					return;
				}
				// Page tap reported by the script: the same quarter rule as doJsPageOverProcess,
				// except that a middle tap only clears the busy flag instead of opening the menu.
				if ("tapWebRef".equalsIgnoreCase(type.getString("value"))) {
					JSONObject value = new JSONObject(URLDecoder.decode(json.getJSONObject("content").getString("value")));
					mTouchTop = value.getInt("top");
					mTouchLeft = value.getInt("left");
					if (!mIsPageScrolled && !mReleaseAction) {
						if (isHighlightTextTouched) {
							isHighlightTextTouched = false;
							isLoadingNextPage = false;
							return;
						}
						if (isHLSquareTouched) {
							isHLSquareTouched = false;
							isLoadingNextPage = false;
							return;
						}
						post(new Runnable() {
							@Override
							public void run() {
								int width = convertToJsWidth(getWidth());
								mTouchLeft = (mTouchLeft % width) != 0 ? (mTouchLeft % width) : width;
								Log.i(TAG, "[setJsonData]tapWebRef type mTouchLeft: " + mTouchLeft);
								Log.i(TAG, "[setJsonData]tapWebRef type width: " + width);
								if (mTouchLeft < width / 4) {
									pageLeft();
								} else if (mTouchLeft > 3 * width / 4) {
									Log.i(TAG, "=====3138=======");
									pageRight();
								} else {
									isLoadingNextPage = false;
								}
							}
						});
						return;
					}
					mIsPageScrolled = false;
					isLoadingNextPage = false;
					return;
				}
				// Marks the coming tap as a highlight tap, so the next tap report consumes the
				// flag instead of turning a page.
				if ("highlightTouchEvent".equalsIgnoreCase(type.getString("value"))) {
					Log.i(TAG, "[setJsonData]highlightTouchEvent type ");
					isHighlightTextTouched = true;
					isLoadingNextPage = false;
					return;
				}
				if ("squareTouchEvent".equalsIgnoreCase(type.getString("value"))) {
					Log.i(TAG, "[setJsonData]squareTouchEvent type ");
					isHLSquareTouched = true;
					isLoadingNextPage = false;
				}
				return;
			}

			// Highlight or note change: the page sends its full highlight and note state, which
			// replaces the stored state of this resource. After the hlcolor, addnote and delhl
			// operations the next tap is treated normally; after any other operation it is
			// consumed as a highlight tap.
			JSONObject op = json.getJSONObject("op");
			String opType = op.getString("value");
			isHighlightTextTouched = true;
			if (!StringUtil.isEmpty(opType) && (opType.equals("hlcolor") || opType.equals("addnote")
					|| opType.equals("delhl"))) {
				isHighlightTextTouched = false;
			}
			JSONObject value = new JSONObject(URLDecoder.decode(json.getJSONObject("content").getString("value")));
			String htColor = value.getString("htColor");
			String serializedHighlights = value.getString("serializedHighlights");
			String founderNotesStr = URLDecoder.decode(value.getString("founderNotes"));
			Log.i(TAG, "[setJsonData]:highLightsref:notestring= " + founderNotesStr);
			JSONObject founderNotes = new JSONObject(URLDecoder.decode(value.getString("founderNotes")));
			SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
			String userID = sp.getString("user_id", null);
			String bookID = sp.getString("bookID", null);
			String uri = getCurrentResourceUri().toString();
			ArrayList<NoteRecord> noteList = new ArrayList<NoteRecord>();
			ArrayList<EducationRecord> educationList = new ArrayList<EducationRecord>();
			int orientation = getResources().getConfiguration().orientation;

			// Reads keys "ele0" to "ele(n-1)". A missing key makes getString throw, which ends the
			// whole save in the catch at the bottom.
			for (int i = 0; i < founderNotes.length(); i++) {
				JSONObject noteValue = new JSONObject(founderNotes.getString("ele" + i));
				// Empty objects are skipped. noteValue cannot be null here, because the
				// constructor either returns an object or throws.
				if (noteValue == null || noteValue.length() <= 0) {
					continue;
				}
				NoteRecord note = new NoteRecord();
				note.setUserId(userID);
				note.setTextBookId(bookID);
				note.setUri(uri);
				note.setHtColor(htColor);
				note.setSerializedHighlights(serializedHighlights);
				note.setIndex(noteValue.getString("index"));
				note.setCls(noteValue.getString("cls"));
				try {
					note.setMark(noteValue.getString("mark"));
				} catch (JSONException e) {
					note.setMark("");
				}
				try {
					note.setCreatetime(noteValue.getString("createtime"));
				} catch (JSONException e) {
					note.setCreatetime("");
				}
				note.setHtContent(noteValue.getString("htContent"));
				note.setHtParContent(noteValue.getString("htParContent"));
				note.setHtStartIndex(noteValue.getString("htStartIndex"));
				// Only the coordinates for the current orientation are filled; the other pair is
				// not set on this new record.
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					note.setPortLeft(noteValue.getString("left"));
					note.setPortTop(noteValue.getString("top"));
				} else {
					note.setLandLeft(noteValue.getString("left"));
					note.setLandTop(noteValue.getString("top"));
				}

				// Each note is paired with an education record, found by user, book, note index
				// and URI or created through getRecordInstance(8). The book id and the note JSON
				// are URL-encoded, and pageNum holds the note index parsed as an int, so a
				// non-numeric index throws NumberFormatException.
				EducationRecordDao dao = new EducationRecordDao(mContext);
				EducationRecord eRecord = dao.getEducationRecordBySql(userID, bookID, note.getIndex(), note.getUri());
				if (eRecord == null) {
					eRecord = EducationRecordManager.getRecordInstance(8);
				}
				eRecord.setUserId(userID);
				eRecord.setBookId(URLEncoder.encode(bookID));
				eRecord.setMeta(URLEncoder.encode(NoteRecordUtil.noteRecordToJson(note)));
				eRecord.setTimeCreated(System.currentTimeMillis());
				eRecord.setPageNum(Integer.parseInt(note.getIndex()));
				eRecord.setFilePath(note.getUri());
				eRecord.setShareState(0);
				eRecord.setName("epub的笔记");
				educationList.add(eRecord);

				Log.i(TAG, "founderNotes_ele: " + i);
				Log.i(TAG, "userID: " + note.getUserId());
				Log.i(TAG, "bookID: " + note.getTextBookId());
				Log.i(TAG, "uri: " + note.getUri());
				Log.i(TAG, "hotColor: " + note.getHtColor());
				Log.i(TAG, "serializedHighlights: " + note.getSerializedHighlights());
				Log.i(TAG, "index: " + note.getIndex());
				Log.i(TAG, "cls: " + note.getCls());
				Log.i(TAG, "mark: " + note.getMark());
				Log.i(TAG, "createtime: " + note.getCreatetime());
				Log.i(TAG, "htContent: " + note.getHtContent());
				Log.i(TAG, "htParContent: " + note.getHtParContent());
				Log.i(TAG, "htStartIndex: " + note.getHtStartIndex());
				Log.i(TAG, "land left: " + note.getLandLeft());
				Log.i(TAG, "land top: " + note.getLandTop());
				Log.i(TAG, "port left: " + note.getPortLeft());
				Log.i(TAG, "port top: " + note.getPortTop());
				noteList.add(note);
			}

			Log.d(TAG, "founderNotes_ele: " + founderNotes.length());
			List<String> noteIndexs = new ArrayList<String>();
			NoteRecordSQLiteDatabase noteRecordDb = ((EpubActivity)mContext).getNoteRecordDb();
			if (noteRecordDb == null) {
				noteRecordDb = new NoteRecordSQLiteDatabase(mContext);
			}
			// Upserts every note and collects the indexes the page still has.
			for (int i = 0; i < noteList.size(); i++) {
				if (noteList.get(i) != null) {
					Log.d(TAG, "noteList: " + i);
					noteRecordDb.insertNoteOrUpdate(noteList.get(i));
					noteIndexs.add(noteList.get(i).getIndex());
				}
			}
			// remove notes of this page that the page no longer contains
			List<NoteRecord> dbNoteList = noteRecordDb.getNotesFromPage(userID, bookID, uri);
			if (dbNoteList != null) {
				for (int i = 0; i < dbNoteList.size(); i++) {
					if (!noteIndexs.contains(dbNoteList.get(i).getIndex())) {
						noteRecordDb.deleteNoteByNoteId(userID, bookID, uri, dbNoteList.get(i).getIndex());
					}
				}
			}

			// noteList and educationList were filled in step, so index i pairs a record with its
			// note. Each record is saved and queued for sync, and its zip is rebuilt from scratch.
			EducationRecordDao dao1 = new EducationRecordDao(mContext);
			for (int i = 0; i < educationList.size(); i++) {
				if (educationList.get(i) != null) {
					dao1.insertRecordOrUpdate(educationList.get(i));
					EducationRecordManager.prepareToUpdateOrSave(educationList.get(i));
					deleteNoteZipFile(educationList.get(i));
					if (noteList.size() > i && noteList.get(i) != null) {
						makeNoteZipFile(educationList.get(i), noteList.get(i));
					}
				}
			}
			// Removes education records whose pageNum, the note index they were built from, is no
			// longer sent by the page. For example, stored 1, 2, 3 with the page sending 1 and 3
			// removes 2.
			List<EducationRecord> dbRecords = dao1.getRecordsFromPage(userID, bookID, uri);
			if (dbRecords != null) {
				for (int i = 0; i < dbRecords.size(); i++) {
					if (!noteIndexs.contains(String.valueOf(dbRecords.get(i).getPageNum()))) {
						dao1.deleteRecordByNoteId(userID, bookID, uri, String.valueOf(dbRecords.get(i).getPageNum()));
						EducationRecordManager.prepareToDelete(dbRecords.get(i));
					}
				}
			}
			isLoadingNextPage = false;
		} catch (JSONException e) {
			e.printStackTrace();
			isLoadingNextPage = false;
		}
	}

	public void getJsDataLog(String data) {
		Log.i("epubreader", "getJsDataLog---: " + data);
	}

	/**
	 * Removes script-capable elements, every on* attribute, and attributes whose value starts with
	 * javascript: or vbscript:. Values are compared after dropping whitespace and control
	 * characters and lowercasing, so " JaVa\tscript:x()" is caught too.
	 */
	private String stripNoteScripts(String content) {
		Document doc = Jsoup.parse(content);
		doc.select("script, iframe, frame, frameset, object, embed, applet, meta, base").remove();
		for (org.jsoup.nodes.Element element : doc.getAllElements()) {
			List<String> removeKeys = new ArrayList<String>();
			for (org.jsoup.nodes.Attribute attribute : element.attributes()) {
				String key = attribute.getKey().toLowerCase();
				String attrValue = attribute.getValue().replaceAll("[\\s\\x00-\\x1f]", "").toLowerCase();
				if (key.startsWith("on") || attrValue.startsWith("javascript:")
						|| attrValue.startsWith("vbscript:")) {
					removeKeys.add(attribute.getKey());
				}
			}
			for (String key : removeKeys) {
				element.removeAttr(key);
			}
		}
		return doc.outerHtml();
	}

	/**
	 * Last path segment, or the whole string when it contains no '/'.
	 */
	private String getFileName(String fullPath) {
		int start = fullPath.lastIndexOf("/");
		if (start != -1) {
			return fullPath.substring(start + 1);
		}
		return fullPath;
	}

	/**
	 * Matches by last path segment only, so directories in href are ignored and the first resource
	 * with that file name wins. Returns null when none matches.
	 */
	private Uri getChapterUrlbyHref(String href) {
		Uri chapterUri = null;
		String fileName = getFileName(href);
		Log.i(TAG, "[getChapterUrlbyHref] fileName=" + fileName);
		ContentsState state = EpubActivity.getBookContentsState();
		for (int i = 0; i < state.size(); i++) {
			Uri stateUri = state.getResourceUri(i);
			Log.i(TAG, "[getChapterUrlbyHref] stateuri=" + stateUri.toString());
			String name = getFileName(stateUri.toString());
			Log.i(TAG, "[getChapterUrlbyHref] stateuri filename=" + name);
			if (name.equals(fileName)) {
				chapterUri = stateUri;
				break;
			}
		}
		return chapterUri;
	}

	/**
	 * Tries WebView's selectText by reflection, then emulateShiftHeld, and finally dispatches a
	 * shift-down key event.
	 */
	private void enterTextSelection() {
		try {
			WebView.class.getMethod("selectText").invoke(this);
		} catch (Exception e) {
			try {
				WebView.class.getMethod("emulateShiftHeld").invoke(this);
			} catch (Exception e1) {
				KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
				shiftPressEvent.dispatch(this);
			}
		}
	}

	/**
	 * Ignored while a menu is already showing or when the rectangle has no width. Items 1–3 run
	 * the highlight, note and copy functions on the page, and dismissal resets the visibility flag
	 * through onDismiss.
	 */
	protected void showContextMenu(Rect displayRect) {
		if (mContextMenuVisible || displayRect.right <= displayRect.left) {
			return;
		}

		ActionItem buttonHighlight = new ActionItem();
		buttonHighlight.setTitle("高亮");
		buttonHighlight.setActionId(1);
		ActionItem buttonNote = new ActionItem();
		buttonNote.setTitle("便签");
		buttonNote.setActionId(2);
		ActionItem buttonCopy = new ActionItem();
		buttonCopy.setTitle("复制");
		buttonCopy.setActionId(3);
		ActionItem buttonShare = new ActionItem();
		buttonShare.setTitle("分享");
		buttonShare.setActionId(4);
		mContextMenu = new QuickAction(getContext(), 0);
		mContextMenu.setOnDismissListener(this);
		mContextMenu.addActionItem(buttonHighlight);
		mContextMenu.addActionItem(buttonNote);
		mContextMenu.addActionItem(buttonCopy);
		mContextMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (actionId == 1) {
					Log.i(TAG, "add highlight");
					loadUrl("javascript:(function(){addHL();return false;})();");
				} else if (actionId == 2) {
					Log.i(TAG, "add note");
					loadUrl("javascript:(function(){addNote();return false;})();");
				} else if (actionId == 3) {
					Log.i(TAG, "copy ");
					loadUrl("javascript:(function(){copyText();return false;})();");
				}
				mContextMenuVisible = false;
			}
		});
		mContextMenuVisible = true;
		mContextMenu.show(this, displayRect);
	}

    /**
     * A page's video, keyed by src in pageVideoList. left and top are view pixels within the
     * visible page; pageNum is 1-based within pageUri.
     */
    public class PageVideo {
        public String src;
        public String poster;
        public int pageNum;
        public Uri pageUri;
        public String srcLocalPath;
        public String posterLocalPath;
        public int left;
        public int top;
    }

    /**
     * Estimates the footnote height off the UI thread; onPostExecute runs on the UI thread and
     * then shows the popup through message 0.
     */
    class GetHtmlTextHeightTask extends AsyncTask<String, Integer, Integer> {
        
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(String... params) {
            
            return getHtmlHeight(params[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            mHtmlTextHeight = result;
            mNoteHandler.sendEmptyMessage(0);
        }
    }
    
    /**
     * Estimate in units that showFootNotePopWin later passes through transform: 40 plus 30 per 26
     * measured characters, rounded. For example, a length of 60 gives round(2.31) = 2, so 100.
     * Only p and h5 text is counted.
     */
    private int getHtmlHeight(String html) {
        
        String mTextInfo;
        int mTxtLeng;
        int lenHead1 = 0;//文本中h5的内容
        int lenPara = 0;//文本内容
        Document doc = Jsoup.parse(html);
        Elements links = doc.select("p");
        
        for (org.jsoup.nodes.Element link : links) {
            mTextInfo = link.text();              
            Log.i(TAG, "[getHtmlHeight]linkText: " + mTextInfo);
            lenPara += getStrlen(mTextInfo);
        }
        
        Elements links1 = doc.select("h5");
        for (org.jsoup.nodes.Element link1 : links1) {
            mTextInfo = link1.text();              
            Log.i(TAG, "[getHtmlHeight]h5 linkText: " + mTextInfo);
            lenHead1 += getStrlen(mTextInfo);
        }
        
        Log.i(TAG, "[getHtmlHeight]len: " + lenPara);
        Log.i(TAG, "[getHtmlHeight]len1: " + lenHead1);
        mTxtLeng = lenPara + lenHead1;
        return 40 + Math.round(mTxtLeng / 26.0f) * 30;
    }
	
	protected void setup(Context context) {
		setOnLongClickListener(this);
		
		mGestureDetector = new GestureDetector(context, mGestureListener);
		mPopupGestureDetector = new GestureDetector(context,
				mPopupGestureListener);
		
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		addWebSettings(settings);

		setHorizontalScrollBarEnabled(false);
		setHorizontalScrollbarOverlay(false);
		setVerticalScrollBarEnabled(false);
		setVerticalScrollbarOverlay(false);
		setScrollbarFadingEnabled(false);
		setWebViewClient(mWebViewClient = createWebViewClient());
		setWebChromeClient(mWebChromeClient = createWebChromeClient());
		addJavascriptInterface(this, "JsonData");
		setKeyListener();
		setAssetFiles();
		
		mNoteWebView = new WebView(context);
		mNoteWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
		mNoteWebView.getSettings().setJavaScriptEnabled(true);
		mNoteWebView.setTop(AndroidUtils.transform(30));
		mNoteWebView.setWebViewClient(createNoteWebViewClient());
		mNoteWebView.setWebChromeClient(createNoteWebChromeClient());
		mNoteWebView.addJavascriptInterface(this, "NoteJS");
		ll = (LinearLayout) inflate(context.getApplicationContext(),
                R.layout.epub_image_view, null);
		mNoterefView = LayoutInflater.from(context).inflate(R.layout.epub_noteref, null);
		mNoterefEditText = (EditText) mNoterefView.findViewById(R.id.edt_note_content);
		mNoterefLayout = (FrameLayout) mNoterefView.findViewById(R.id.epub_note_layout);
        mNoteHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    // Mode 1 opens the note in its own activity instead of the popup.
                    if (mNotePopStyle == 1) {
                        Intent intent = new Intent(mContext, NoteActivity.class);
                        intent.putExtra("baseUrl", mBaseUrl);
                        intent.putExtra("content", html);
                        mContext.startActivity(intent);
                    } else {
                        showFootNotePopWin();
                    }
                    break;

                case 1:
    				Intent intent = new Intent(mContext, EpubImageActivity.class);
    				intent.putExtra("bookPath", mUrl);
    				((EpubActivity)mContext).startActivityForResult(intent, 3);
                	break;
                	//笔记edit
                case 2:
                	Intent intentnotedit = new Intent(mContext,NotEditActivity.class);
                	intentnotedit.putExtra("not_text", mNote);
                	intentnotedit.putExtra("not_totalpage", ((EpubActivity)mContext).getCurTotalPageCount());
                	intentnotedit.putExtra("not_curpage", ((EpubActivity)mContext).getBookPageMark());
				    ((EpubActivity) mContext).startActivityForResult(intentnotedit, NotEditActivity.REQUESTCODE);
                	break;
                }
            }
        };
	}

	/**
	 * Reuses mNoteWebView as the popup content, so it is first detached from whatever popup held
	 * it. In mode 0 the height comes from the estimate and the view stays invisible until its page
	 * logs "page loaded". This path checks isPadTemp, while getLoc checks isPad.
	 */
	@SuppressLint("NewApi")
	private void showFootNotePopWin() {
		int winW = NOTE_WIN_WIDTH;
		int winH = NOTE_WIN_HEIGHT;
		if (!DPSApplication.isPadTemp) {
			winW = NOTE_WIN_WIDTH_PHONE;
			winH = NOTE_WIN_HEIGHT_PHONE;
		}
		if (mNoteWebView.getParent() != null) {
			ViewGroup viewGroup = (ViewGroup)mNoteWebView.getParent();
			viewGroup.removeAllViews();
		}
		if (mNotePopStyle == 0) {
			winH = AndroidUtils.transform(mHtmlTextHeight);
			mNoteWebView.setVisibility(View.INVISIBLE);
		} else {
			mNoteWebView.setVisibility(View.VISIBLE);
		}
		mNotePopupWindow = new PopupWindow(mNoteWebView, winW, LayoutParams.WRAP_CONTENT, false);
		mNotePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Popup placement is based on the tap position in view pixels plus this view's margins
		// inside the screen.
		int[] loc = getLoc(AndroidUtils.transform(mLeft) + mMargin, 
				AndroidUtils.transform(mTop) + mTopMargin, winH);
		mNoteWebViewPos[0] = loc[2];
		mNoteWebViewPos[1] = loc[3];
		mNotePopupWindow.setTouchInterceptor(popupTouchListener);
		mNotePopupWindow.setOnDismissListener(onDismissListener);
		mNoteWebView.setHorizontalScrollBarEnabled(false);
		mNoteWebView.setVerticalScrollBarEnabled(false);
		mNoteWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		Log.i(TAG, "[noteHandler]html: " + html);
		Log.i(TAG, "[noteHandler]html len: " + html.length());
		Log.i(TAG, "[noteHandler]html mHtmlTextHeight: " + mHtmlTextHeight);
		mNoteWebView.loadDataWithBaseURL(mBaseUrl, html, "text/html", "utf-8", null);
		if (mNotePopStyle == 0) {
			mNoteWebView.setBackgroundColor(Color.TRANSPARENT);
			mNotePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		} else {
			mNoteWebView.setBackgroundColor(Color.TRANSPARENT);
			mNotePopupWindow.setBackgroundDrawable(mContext.getDrawable(R.drawable.epub_note_bg_style));
		}
		int gravity = Gravity.NO_GRAVITY;
		// location[2] == 1 means getLoc measured y from the screen bottom, so the popup is placed
		// with BOTTOM gravity.
		if (loc[2] == 1) {
			Log.i(TAG, "[noteHandler]gravity bottom");
			gravity = Gravity.BOTTOM;
		}
		Log.i(TAG, "[noteHandler]loc x: " + loc[0]);
		Log.i(TAG, "[noteHandler]loc y: " + loc[1]);
		mNotePopupWindow.showAtLocation( EpubWebView.this, gravity, loc[0], loc[1]);
		mNotePopupWindow.setOutsideTouchable(true);
		mNotePopupWindow.setFocusable(true);			
		mNotePopupWindow.getContentView().requestFocus();
		mNotePopupWindow.update();
	}
	
	/**
	 * Filled once; setup may run again without adding duplicates.
	 */
	private void setAssetFiles() {
		if (mAssetFiles.isEmpty()) {
			mAssetFiles.add("epubjs/founderEpub.css");
			mAssetFiles.add("epubjs/jquery-2.1.1.js");
			mAssetFiles.add("epubjs/other.js");
			mAssetFiles.add("epubjs/rangy-core.js");
			mAssetFiles.add("epubjs/rangy-classapplier.js");
			mAssetFiles.add("epubjs/rangy-textrange.js");
			mAssetFiles.add("epubjs/rangy-serializer.js");
			mAssetFiles.add("epubjs/rangy-highlighter.js");
			mAssetFiles.add("epubjs/epub-JSBridge.js");
			mAssetFiles.add("epubjs/founderEpub.js");
			mAssetFiles.add("epubjs/other1.js");
			mAssetFiles.add("epubjs/epubimg/yellow1.png");
			mAssetFiles.add("epubjs/epubimg/yellow2.png");
			mAssetFiles.add("epubjs/epubimg/yellow3.png");
			mAssetFiles.add("epubjs/epubimg/yellow4.png");
			mAssetFiles.add("epubjs/epubimg/yellow5.png");
			mAssetFiles.add("epubjs/epubimg/yellow6.png");
			mAssetFiles.add("epubjs/epubimg/yellow7.png");
			mAssetFiles.add("epubjs/epubimg/yellow8.png");
			mAssetFiles.add("epubjs/epubimg/yellow9.png");
			mAssetFiles.add("epubjs/epubimg/yellow10.png");
			mAssetFiles.add("epubjs/epubimg/yellow11.png");
			mAssetFiles.add("epubjs/epubimg/yellow12.png");
			mAssetFiles.add("epubjs/epubimg/yellow13.png");
			mAssetFiles.add("epubjs/epubimg/yellow14.png");
			mAssetFiles.add("epubjs/epubimg/yellow15.png");
			mAssetFiles.add("epubjs/epubimg/yellow16.png");
			mAssetFiles.add("epubjs/epubimg/yellow17.png");
			mAssetFiles.add("epubjs/epubimg/yellow18.png");
			mAssetFiles.add("epubjs/epubimg/yellow19.png");
			mAssetFiles.add("epubjs/epubimg/yellow20.png");
		}
	}

	/**
	 * On dismiss, non-empty text is sent with mNote's modifyNoteType to setNoteToCurrentHL; mNote
	 * must still be set at that moment, and it is cleared afterwards. The JSONObject's text is
	 * inserted directly as a JavaScript object literal.
	 */
	public void initNoteDialog() {
		mNoteDialog = new Dialog(mContext, R.style.educationrecord);
		mNoteDialog.setContentView(mNoterefView);
		mNoteDialog.setFeatureDrawableAlpha(0, 255);
		mNoteDialog.setCanceledOnTouchOutside(true);
		mNoteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mNoteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!mNoterefEditText.getText().toString().equals("")) {
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("content", mNoterefEditText.getText().toString());
						jsonObj.put("modifyNoteType", mNote.getModifyNoteType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.i("epubnote", "dismiss: " + jsonObj.toString());
					loadUrl("javascript:setNoteToCurrentHL(" + jsonObj + ");");
				}
				mNote = null;
			}
		});
	}

	/**
	 * Lazily builds the dialog, positions it from the top-left at x and y, and picks the
	 * background shape by pos (1–6, the codes getLocation produces).
	 */
	public void showNoteDialog(int x, int y, int pos) {
		if (mNoteDialog == null) {
			initNoteDialog();
		}
		Log.d(TAG, "showNoteDialog x: " + x);
		Log.d(TAG, "showNoteDialog y: " + y);
		Window window = mNoteDialog.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = x;
		params.y = y;
		params.width = NOTEREF_WIN_WIDTH;
		params.height = NOTEREF_WIN_HEIGHT;
		window.setAttributes(params);
		setNoteDialogBg(pos);
		mNoteDialog.show();
	}

	/**
	 * Chooses the background shape for pos 1–6; other values use the centre background, like 6.
	 */
	@SuppressLint("NewApi")
	private void setNoteDialogBg(int pos) {
		if (mNoteDialog == null || mNoterefLayout == null) {
			return;
		}

		switch (pos) {
		case 1:
			mNoterefLayout.setBackground(mContext.getResources().getDrawable(R.drawable.notebg_left_up));
			break;
		case 2:
			mNoterefLayout.setBackground(mContext.getResources().getDrawable(R.drawable.notebg_left));
			break;
		case 3:
			mNoterefLayout.setBackground(mContext.getResources().getDrawable(R.drawable.notebg_right_up));
			break;
		case 4:
			mNoterefLayout.setBackground(mContext.getResources().getDrawable(R.drawable.notebg_right));
			break;
		case 5:
			mNoterefLayout.setBackground(mContext.getResources().getDrawable(R.drawable.notebg_center_up));
			break;
		case 6:
			mNoterefLayout.setBackground(mContext.getResources().getDrawable(R.drawable.notebg_center));
			break;
		default:
			mNoterefLayout.setBackground(mContext.getResources().getDrawable(R.drawable.notebg_center));
			break;
		}
	}

	protected WebViewClient createNoteWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isWebLink(view, url)) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mNotePopStyle == 0) {
					loadStyle(view);
				}
			}

			public void callLocalBrowser(String url) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri contentUrl = Uri.parse(url);
				intent.setData(contentUrl);
				mContext.startActivity(intent);
			}

			private boolean isWebLink(WebView view, String url) {
				if (url.contains("http://")) {
					callLocalBrowser(url);
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * The footnote page's "page loaded" console message is the trigger in mode 0: it positions the
	 * note with mNoteWebViewPos, makes it visible, and has the page call NoteJS.resize with its
	 * body height.
	 */
	protected WebChromeClient createNoteWebChromeClient() {
		return new WebChromeClient() {
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				Log.d(TAG, message);
				if (message.indexOf("page loaded") != -1 && mNotePopStyle == 0 && mNoteWebView != null) {
					Log.i(TAG, "loadepubstyle: " + mNoteWebViewPos[0]);
					Log.i(TAG, "loadepubstyle: " + mNoteWebViewPos[1]);
					mNoteWebView.loadUrl("javascript:loadepubstyle(" + mNoteWebViewPos[0] + ","
							+ mNoteWebViewPos[1] + ");");
					mNoteWebView.setVisibility(View.VISIBLE);
					mNoteWebView.loadUrl("javascript:NoteJS.resize(document.body.getBoundingClientRect().height)");
				}
			}
		};
	}

	/**
	 * data is "<x>,<pos>", with pos the horizontal scroll in JS pixels. With width 360, pos 0
	 * gives page 1, pos 720 gives 3, and pos 800 gives 3 plus 1 more for the remainder, so 4.
	 */
	@JavascriptInterface
	public void scrollToPos(final String data) {
		post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "[scrollToPos]" + data);
				float pos = Float.parseFloat(data.split(",")[1]);
				int width = convertToJsWidth(getWidth());
				int pageIndex = (int) (pos / width) + 1;
				int remain = (int) (pos % width);
				Log.i(TAG, "[scrollToPos]remain: " + remain);
				if (remain > 0) {
					pageIndex++;
				}
				Log.i(TAG, "[scrollToPos]pageIndex: " + pageIndex);
				mCurrentPageNum = pageIndex;
				setPageNumProgress(mCurrentPageNum);
				showCurrentPageVideo(mCurrentPageNum);
			}
		});
	}

	/**
	 * Called through NoteJS; the 10 ms post moves the layout change onto the UI thread. The height
	 * gets 20 units added before transform.
	 */
	@JavascriptInterface
	public void resize(final float height) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mNoteWebView.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						AndroidUtils.transform((int) (height + 20))));
			}
		}, 10);
	}
	
	/**
	 * Clears the footnote view and drops the popup reference, so the next footnote builds a new
	 * popup.
	 */
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			if (null != mNotePopupWindow) {
				mNoteWebView.clearView();
				mNotePopupWindow = null;
			}
		}
	};
	
	/**
	 * Lets the popup's gesture detector watch each touch; returning false keeps the popup's own
	 * touch handling.
	 */
	OnTouchListener popupTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mPopupGestureDetector.onTouchEvent(event);
			
			return false;
		}
	};
	
	/**
	 * A confirmed single tap or double tap closes the image popup if one exists, otherwise the
	 * footnote popup.
	 */
	GestureDetector.SimpleOnGestureListener mPopupGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (null != mImagePopupWindow) {
				mImagePopupWindow.dismiss();
			} else if (null != mNotePopupWindow) {
				mNotePopupWindow.dismiss();
				mNoteWebView.clearView();
			}
			return false;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (null != mImagePopupWindow) {
				mImagePopupWindow.dismiss();
			} else if (null != mNotePopupWindow) {
				mNotePopupWindow.dismiss();
				mNoteWebView.clearView();
			}
			
			return false;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2,
				float velocityX, float velocityY) {

			return false;
		}
	};
	
	/**
	 * mMargin sets the edge-tap zones in myTouchEvent and the horizontal offset of popups and
	 * videos; mTopMargin sets the vertical offset.
	 */
	public void setMargin(int margin) {
		mMargin = margin;
	}
	
	public void setMargin(int topMargin, int margin) {
		mTopMargin = topMargin;
		mMargin = margin;
	}
	
	/**
	 * Called from the page thread; the 200 ms postDelayed runs playVideo2 on the UI thread.
	 */
	@JavascriptInterface
	public void playVideo(final int left, final int top, final String src, final String poster) {
		this.postDelayed(new Runnable() { 
			@Override 
			public void run() {
				playVideo2(left, top, src, poster);
			}
		}, 200);
	}
	
	/**
	 * Creates one hidden video view, adds it to the activity's main layout at 0, 0, and reuses it
	 * afterwards. showPageVideo later casts its layout params to RelativeLayout.LayoutParams.
	 */
	private void initVideoView() {
		if (mVideoView == null) {
			mVideoView = new EpubVideoView(mContext);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 0;
			params.topMargin = 0;
			mVideoView.setPosition(0, 0);
			mVideoView.initScreen();
			mVideoView.setVisibility(View.INVISIBLE);
			((EpubActivity)mContext).getMainLayout().addView(mVideoView, params);		
		}
	}
	
	/**
	 * Shows the first stored video whose page and resource match, or hides the player when none
	 * does. HashMap order is unspecified, so with two videos on one page either one may be chosen.
	 */
	public void showCurrentPageVideo(int pageNum) {
		if (pageVideoList == null || (!isMainWebView)) {
			return;
		}

		Log.i("", "[showCurrentPageVideo]: pageNum= " + pageNum);
		Iterator<Map.Entry<String, PageVideo>> iter = this.pageVideoList.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, PageVideo> entry = iter.next();
			String key = entry.getKey();
			PageVideo pageVideo = entry.getValue();
			if (pageVideo.pageNum == pageNum && pageVideo.pageUri.equals(this.getCurrentResourceUri())) {
				Log.i("", "[showCurrentPageVideo]: show video");
				showPageVideo(pageVideo);
				return;
			}
		}
		
		hidePageVideo();
	}
	
	public void showPageVideo(PageVideo pageVideo) {
		if (mVideoView != null) {
			mVideoView.setVisibility(View.VISIBLE);
			mVideoView.bringToFront();
			mVideoView.setVideoInfo(pageVideo.posterLocalPath, pageVideo.srcLocalPath);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mVideoView.getLayoutParams();
			params.leftMargin = pageVideo.left;
			params.topMargin = pageVideo.top;
			mVideoView.setPosition(pageVideo.left, pageVideo.top);
			mVideoView.setLayoutParams(params);
		}
	}
	
	/**
	 * Seeks before playing or pausing; does nothing before initVideoView has run.
	 */
	public void playVideo(boolean playOrStop, int position) {
		if (mVideoView != null) {
			mVideoView.seekTo(position);
			if (playOrStop) {
				mVideoView.play();
			} else {
				mVideoView.pause();
			}
		}
	}
	
	public void hidePageVideo() {
		Log.i("epubwebview", "hidePageVideo:");
		if (mVideoView != null) {
			Log.i("epubwebview", "hidePageVideo: 111");
			mVideoView.stop();
			mVideoView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Videos seen so far, keyed by src and created on the first playVideo2 call. Entries are
	 * overwritten with fresh positions on each report.
	 */
	private HashMap<String, PageVideo> pageVideoList;
	private PageVideo mPageVideo;
	/**
	 * Registers or updates a video reported by the page, then shows whatever belongs to the
	 * current page. For a new src it builds the local path and fetches the poster. An empty src
	 * does nothing beyond creating the player.
	 */
	public void playVideo2(int left, int top, String src, String poster) {
		Log.i(TAG, "playVideo2 left:" + left + ", top:" + top + ", src:" + src);
		initVideoView();
		
		if (pageVideoList == null) {
			pageVideoList = new HashMap<String, PageVideo>();
		}
		
		if (!src.isEmpty()) {
			if (!pageVideoList.containsKey(src)) {
				 SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
				 String bookID = sp.getString("bookID", null);
				// The local file is TEXTBOOK_EPUBPATH/<bookID>/<last path segment of src>. A bare
				// file name is its own last segment.
				String path = Constant.TEXTBOOK_EPUBPATH + "/" + bookID + "/" + getFileName(src);
				Log.i(TAG, "[playVideo2]src: " + path);
				
				String posterSrc = null;
				if (!poster.isEmpty()) {
					posterSrc = getVideoPoster(poster);
					Log.i(TAG, "[playVideo2]posterSrc: " + posterSrc);
				}
				PageVideo pageVideo = new PageVideo();
				pageVideo.poster = posterSrc;
			    pageVideo.src = src;
			    pageVideo.posterLocalPath = posterSrc;
			    pageVideo.srcLocalPath = path;
			    mPageVideo = pageVideo;
			} else {
				Log.i(TAG, "[playVideo2]src exist.");
				mPageVideo = pageVideoList.get(src);
			}
		    
		    int width = getWidth();
		    int scrollLeft = AndroidUtils.transform(left);
		    // Page of the video from its left offset in view pixels. Page n starts at
		    // (n - 1) * width, as in gotoPage. With width 1080, left 1500 gives page 2, and an
		    // exact 2160 gives page 3.
		    int pageNum = scrollLeft / width + 1;
		    
		    // The on-page x offset comes from the transformed left plus margin, reduced modulo the
		    // view width, with an exact multiple mapped to the right edge. For example, 1500 + 40
		    // at width 1080 gives 460.
		    left = AndroidUtils.transform(left) + mMargin;
		    top = AndroidUtils.transform(top) + mTopMargin;

		    if (left % width != 0) {//若页面处于两页并存的状态，需将位置重新调正
		    	left = left % width;
		    } else {
		    	left = width;
		    }
		    Log.i(TAG, "[playVideo2]left1 new: " + left);
		    Log.i(TAG, "[playVideo2]top1 new: " + top);
		    mPageVideo.pageNum = pageNum;
		    mPageVideo.pageUri = this.getCurrentResourceUri();
		    mPageVideo.left = left;
		    mPageVideo.top = top;
		    Log.i(TAG, "[playVideo2]pageNum: " + pageNum);
		    Log.i(TAG, "[playVideo2]mCurrentPageNum: " + mCurrentPageNum);
		    pageVideoList.put(src, mPageVideo);
	        
		    showCurrentPageVideo(this.mCurrentPageNum);
		}
	}
	
	/**
	 * Back-key presses schedule the progress dialog's dismissal and return false, so Back still
	 * reaches the rest of the app.
	 */
	private void setKeyListener() {
		this.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					dismissProgressBar();
					Log.i(TAG, "[onKey]KEYCODE_BACK");
				}
				return false;
			}
		});
	}

	private String getVideoPoster(String src) {
		Log.d(TAG, src);
		Uri currUri = getCurrentResourceUri();
		int i = currUri.getPath().lastIndexOf("/");
		String resourceName = currUri.getPath().substring(1, i + 1) + src;
		String[] strs = resourceName.split("/");
		Stack<String> stack = new Stack<String>();

		for (String str : strs) {
			if ("..".equals(str)) {
				stack.pop();
			} else if (!"".equals(str) && !".".equals(str)) {
				stack.push(str);
			}
		}
		StringBuffer sb = new StringBuffer(stack.pop());
		while (!stack.isEmpty()) {
			sb.insert(0, "/").insert(0, stack.pop());
		}
		mUrl = Book.resourceName2Url(sb.toString()).toString();
		ResourceResponse rr = fetch(Book.resourceName2Url(sb.toString()));
		if (rr == null) {
			return null;
		}

		rr.getData();

		SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		String bookID = sp.getString("bookID", null);
		String path = Constant.TEXTBOOK_EPUBPATH + "/" + bookID + "/" + getFileName(src);
		Log.i("getVideoPoster", "src : " + path);
		File file = new File(path);
		if (file.exists()) {
			InputStream existingData = rr.getData();
			if (existingData != null) {
				try {
					existingData.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return file.getAbsolutePath();
		}

		FileOutputStream fos = null;
		InputStream ips = rr.getData();
		try {
			fos = new FileOutputStream(file);
			byte[] b = new byte[4096];
			int len;
			while ((len = ips.read(b)) != -1) {
				fos.write(b, 0, len);
			}
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ips != null) {
				try {
					ips.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d(TAG, file.getAbsolutePath());
		return file.getAbsolutePath();
	}
	
	/**
	 * dp to pixels: densityDpi / 160 × val. For example, 480 dpi gives a factor of 3, so 10
	 * becomes 30.
	 */
	protected float getDensityDependentValue(float val, Context ctx) {
		Display display = ((WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return (displayMetrics.densityDpi / 160f) * val;
	}

	/**
	 * Inverse of getDensityDependentValue: 30 at 480 dpi gives 10.
	 */
	protected float getDensityIndependentValue(float val, Context ctx) {
		Display display = ((WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return val / (displayMetrics.densityDpi / 160f);
	}
	
	/**
	 * Text longer than 200 characters is cut to its first 199 before being put on the clipboard.
	 * For example, 250 characters give 199.
	 */
	public void copyText(String content) {
		if (content != null) {
			String newContent = content;
			int num = 200;
			if (content.length() > num) {
				newContent = content.substring(0, num -1);
			}
			ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
			ClipData clip = ClipData.newPlainText("epubcopy", newContent);
			clipboard.setPrimaryClip(clip);
		}
	}
	
	/**
	 * Joins every clipboard item as text; returns an empty string when the clipboard is empty.
	 */
	private String getPasteStr() {
		ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
		String pasteString = "";
		if (!(clipboard.hasPrimaryClip())) {
			Log.i("paste", "Clipboard is empty");
		} else {
			ClipData clipData = clipboard.getPrimaryClip();
			int count = clipData.getItemCount();
			for (int i = 0; i < count; i++) {
				// 得到item  
	            ClipData.Item item = clipData.getItemAt(i);  
	            // 得到item中指定类型的数据，如果数据类型与指定类型不符，系统会尽量强制转换  
	            CharSequence str = item.coerceToText(mContext);  
	            Log.i("paste", "item : " + i +": " + str);
	            pasteString += str;
			}
		}
		
		return pasteString;
	}

	/**
	 * Writes the note as JSON to filePath and returns it, or returns null without writing when the
	 * JSON is empty.
	 */
	public NoteRecord makeTxtFileByNote(NoteRecord note, String filePath) {

		String str = NoteRecordUtil.noteRecordToJson(note);
		if (str == null || str.equals("")) {
			return null;
		} else {
			FileHandlerUtil.saveFile(filePath, str);
		}

		return note;
	}
	
	/**
	 * Writes the note JSON into <dir>/<id>/EPUB_NOTE, zips the <dir>/<id> folder into
	 * <dir>/<id>.zip, and deletes the folder, leaving only the zip.
	 */
	public void makeNoteZipFile(EducationRecord educationRecord, NoteRecord noteRecord) {
		String noteTxtFilePath = EducationRecordUtil.getFileSynManagerFile(educationRecord.getUserId(),
				educationRecord.getBookId(), "fileLoadManager", educationRecord.getId())
				+ File.separatorChar + educationRecord.getId() + File.separatorChar + NoteRecordUtil.EPUB_NOTE;
		String noteZipFilePath = EducationRecordUtil.getFileSynManagerFile(educationRecord.getUserId(),
				educationRecord.getBookId(), "fileLoadManager", educationRecord.getId())
				+ File.separatorChar + educationRecord.getId();
		NoteRecord note = makeTxtFileByNote(noteRecord, noteTxtFilePath);
		if (note != null) {
			try {
				// 压缩
				EducationRecordZipCompressor.compress(noteZipFilePath, noteZipFilePath + ".zip");
				
				// 删除文件夹及其文件
				FileHandlerUtil.deleteDirectory(noteZipFilePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes the previous zip so makeNoteZipFile starts from nothing.
	 */
	public void deleteNoteZipFile(EducationRecord educationRecord) {
		String noteZipFilePath = EducationRecordUtil.getFileSynManagerFile(educationRecord.getUserId(),
				educationRecord.getBookId(), "fileLoadManager", educationRecord.getId())
				+ File.separatorChar + educationRecord.getId() + ".zip";
		File file = new File(noteZipFilePath);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Mode 1 selects night styling and any other value selects day; the mode is stored so
	 * initCustomStyle can reapply it after each load.
	 */
	public void setDayNightMode(int mode) {
		mDayNightMode = mode;
		if (mode == 1) {
			loadUrl("javascript:nightMode()");
		} else {
			loadUrl("javascript:dayMode()");
		}
	}
	
	/**
	 * Backslashes are doubled first so that the backslashes added for quotes and newlines are not
	 * doubled again. For example, it's becomes it\'s. A null keyword is inserted as the text null.
	 */
	public void searchData(String keyWord) {
		// escape the keyword so it stays inside the single-quoted JS string
		String safeKeyWord = keyWord == null ? null
				: keyWord.replace("\\", "\\\\").replace("'", "\\'")
						.replace("\n", "\\n").replace("\r", "\\r");
		String jsString = "javascript:window.JsonData.setJsSearchDataToJava(getResFromSearch('" + safeKeyWord + "'));";
		loadUrl(jsString);
	}
	
	/**
	 * Tags each hit with this resource's URI and its index in the contents state, then hands the
	 * list to the activity. Results are dropped when the resource is not in the contents state.
	 */
	@JavascriptInterface
	public void setJsSearchDataToJava(final String data) {
		Log.i(TAG, "[setJsSearchDataToJava] data=" + data + ", isMainWebView=" + isMainWebView);
		if (StringUtils.isEmpty(data)) {
			return;
		}
		
		post(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
				String uri =  getCurrentResourceUri().toString();
				EpubActivity activity = (EpubActivity)mContext;
				
				ContentsState state = activity.getBookContentsState();
				int index = state.find(getCurrentResourceUri());
				if (index < 0) {
					return ;
				}
				
				ArrayList<EpubSearchEntity> dataList = (ArrayList<EpubSearchEntity>) CloudPlatformsUtils
						.getJSONArray(EpubSearchEntity.class, data);
				if (dataList!=null && dataList.size()>0) {
					for (int i = 0; i < dataList.size(); i++) {
						dataList.get(i).setResourceUri(uri);
						dataList.get(i).setPageIndex("" + index);
						Log.i(TAG, "epubsearch i: " + i + "--text " + dataList.get(i).getText());
						Log.i(TAG, "epubsearch i: " + i + "--startIndex " + dataList.get(i).getStartIndex());
						Log.i(TAG, "epubsearch i: " + i + "--left " + dataList.get(i).getLeft());
						Log.i(TAG, "epubsearch i: " + i + "--top " + dataList.get(i).getTop());
					}
					
					((EpubActivity)mContext).updateSearchResult(dataList);
				}
				
				return;
			}
		});
	}
	
	/**
	 * Returns null for no anchors. Otherwise each anchor loses its leading '#', and the result
	 * gets the same two encoding layers as the bookmark payload.
	 */
	public String getAnchors(ArrayList<String> anchors) {
		if (anchors == null || anchors.size() <= 0) {
			return null;
		}

		String s = "";
		JSONObject data = new JSONObject();
		JSONObject pageAnchors = new JSONObject();
		for (int i = 0; i < anchors.size(); i++) {
			JSONObject pageAnchor = new JSONObject();
			try {
				pageAnchor.put("anchor", anchors.get(i).substring(1));//去掉#号
				pageAnchors.put("" + i, pageAnchor);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			try {
				String anchorsStr = URLEncoder.encode(pageAnchors.toString(), "utf-8");
				anchorsStr = anchorsStr.replace("+", "%20");
				data.put("anchors", anchorsStr);
				s = URLEncoder.encode(data.toString(), "utf-8");
				s = s.replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	/**
	 * Sends this resource's catalog anchors to the page; their positions return through
	 * setJsCatalogDataToJava.
	 */
	public void updateCatalogData() {
		// update anchor
		ArrayList<String> anchors = ((EpubActivity)mContext).getCurWebCataAnchors(getCurrentResourceUri().toString());
		if (anchors != null && anchors.size() > 0) {
			updateCatalog(anchors);
		}
	}
	
	public void updateCatalog(ArrayList<String> anchors) {
		String anchorsStr = getAnchors(anchors);
		if (!StringUtil.isEmpty(anchorsStr)) {
			loadUrl("javascript:window.JsonData.setJsCatalogDataToJava(updatePageAnchor(\"" + anchorsStr + "\"));");
		}
	}
	
	/**
	 * Posts the anchor positions reported by the page to the activity; empty data is ignored.
	 */
	@JavascriptInterface
	public void setJsCatalogDataToJava(final String data) {
		Log.i(TAG, "[setJsCatalogDataToJava] data=" + data + ", isMainWebView=" + isMainWebView);
		if (StringUtils.isEmpty(data)) {
			return;
		}
		
		post(new Runnable() {
			public void run() {
				ArrayList<AnchorEntity> dataList = (ArrayList<AnchorEntity>) CloudPlatformsUtils
						.getJSONArray(AnchorEntity.class, data);
				if (dataList!=null && dataList.size()>0) {
					for (int i = 0; i < dataList.size(); i++) {
						Log.i(TAG, "AnchorEntity i: " + i + "--Anchor " + dataList.get(i).getAnchor());
						Log.i(TAG, "AnchorEntity i: " + i + "--pos " + dataList.get(i).getPos());
					}
					
					((EpubActivity)mContext).updateCatalogResult(dataList);
				}
				
				return;
			}
		});
	}
	
	/**
	 * Entry point after each load. Any op stores the width, and a non-numeric width throws. For
	 * "update", the width converted to view pixels and the view height go into ContentsState, then
	 * notes, bookmarks and anchors are restored. A pending bookmark index takes priority over the
	 * marked page and the anchor.
	 */
	@JavascriptInterface
	public void setScrollWidth(String op, String width) {
		mScrollWidth = Integer.parseInt(width);
		Log.d(TAG, "javascriptinterface: setScrollWidth = " + width);
		if (op.equals("update")) {
			post(new Runnable(){

				@Override
				public void run() {
					getBook().getContentsState().setWidth(getCurrentResourceUri(), (int)(mScrollWidth * getScale()));
					getBook().getContentsState().setHeight(getCurrentResourceUri(), getHeight());
					
			       
			        loadPageNotes();
			        loadPageBookMarks();
			        
					// update anchor
					updateCatalogData();

			        
			        if (mBookmarkIndex > -1 ) {
			        	gotoLastRecordPosition();
			        }else{
						scrollToWebPos();
						// Anchors are followed only by the main view, and each is used once.
						if(mCurrentResourceAnchor != null && isMainWebView){
							Log.i(TAG, "[setScrollWidth]:gotoAnchor="+mCurrentResourceAnchor);
							gotoAnchor(mCurrentResourceAnchor);	
							mCurrentResourceAnchor = null;							
						}
			        }
					
			   		((MainActivity)mContext).resetLadingNextPage();
					
				}});
			
		}
	}
	
	/**
	 * positionJson is a "key:value,…" list, and the value of its first field becomes the bookmark
	 * index. For example, "index:12,left:700" gives 12. The index is shared with the loading view,
	 * and the reload ends in setScrollWidth, which restores the index.
	 */
	@JavascriptInterface
	public void setBookMarkToJava(final String positionJson){
		Log.i(TAG, "[setBookMarkToJava] positionJson="+positionJson+", isMainWebView="+isMainWebView);
		post(new Runnable() {
			public void run() {
				String[] res = positionJson.toString().split(",");
				if (res.length>0) {
					String poisStr =res[0].split(":")[1];
					mBookmarkIndex = Integer.parseInt(poisStr);

					LoadingWebView loading = ((MainActivity)mContext).getLoadingWebView();
					loading.setBookmarkIndex(mBookmarkIndex);
				}

				Log.i(TAG, "setBookMarkToJava reload!!");
				reload();
				((MainActivity)mContext).startCalculatePages();
				
				return;
			}
		});
	}
	

	
	/**
	 * The index is cleared before the post so the restore runs once. The second field's value is a
	 * left position in JS pixels, and the page start is ceil(pos / width) - 1 pages in; for
	 * example, pos 700 at width 360 gives ceil(1.94) - 1 = 1, so x 360.
	 */
	@JavascriptInterface
	public void updateNewBookmarkIndex(final String result){
		Log.i(TAG, "[updateNewBookmarkIndex] string:"+result);
		mBookmarkIndex = -1;
		post(new Runnable() {
			public void run() {
				String[] res = result.split(",");
				int offset = 0;
				int width = convertToJsWidth(getWidth());
				if (res.length>0) {
					String leftStr =res[1].split(":")[1];
					int pos = Integer.parseInt(leftStr);
					offset = (int)Math.ceil(pos/(double)width) - 1;
				}
				
				Log.i(TAG, "[updateNewBookmarkIndex] offset:"+offset);
				int x = width * offset;
				int y = 0;
				scrollToByJs(x,y);
				 try {
					 dismissProgressBar();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
	}

	/**
	 * The page looks up the bookmark and passes its position to updateNewBookmarkIndex.
	 */
	private void gotoLastRecordPosition() {
		String jsString = "javascript:window.JsonData.updateNewBookmarkIndex(getBookmark("+mBookmarkIndex+"));";
		loadUrl(jsString);
	}

	/**
	 * Chooses where the note dialog goes and which background it uses: code 1–2 for the left side,
	 * 3–4 for the right, 5–6 for the centre. Odd codes are used when top is within
	 * NOTEREF_WIN_HEIGHT of the screen bottom, and then the dialog is placed above the tap.
	 */
	private int[] getLocation(int left, int top) {
		int[] location = new int[3];

		int screenWidth = AndroidUtils.getScreenWidthAndHeight(mContext)[0];
		int screenHeight = AndroidUtils.getScreenWidthAndHeight(mContext)[1];
		int width = getWidth();
		Log.i("getLocation", "oo width:" + width);
		Log.i("getLocation", "oo left:" + left);
		Log.i("getLocation", "ooo left:" + left);
		// Reduces left to its offset within the visible page; an exact multiple of the width maps
		// to the right edge.
		if (left % width != 0){
			left = left % width;
		} else {
			left = width;
		}

		Log.i("getLocation", "left:" + left);
		Log.i("getLocation", "screenWidth:" + screenWidth);
		Log.i("getLocation", "screenHeight:" + screenHeight);
		if (left < NOTEREF_WIN_WIDTH / 2 + AndroidUtils.transform(40)) {
			location[0] = left - AndroidUtils.transform(40);
			if (top > screenHeight - NOTEREF_WIN_HEIGHT) {
				location[1] = top - NOTEREF_WIN_WIDTH + AndroidUtils.transform(10);
				location[2] = 1;
			} else {
				location[1] = AndroidUtils.transform(20) + top;
				location[2] = 2;
			}
		} else if (left > screenWidth
				- (NOTEREF_WIN_WIDTH / 2 + AndroidUtils.transform(40))) {
			location[0] = left - AndroidUtils.transform(260);
			if (top > screenHeight - NOTEREF_WIN_HEIGHT) {
				location[1] = top - NOTEREF_WIN_WIDTH + AndroidUtils.transform(10);
				location[2] = 3;
			} else {
				location[1] = AndroidUtils.transform(20) + top;
				location[2] = 4;
			}
		} else {
			location[0] = left - AndroidUtils.transform(150);
			if (top > screenHeight - NOTEREF_WIN_HEIGHT) {
				location[1] = top - NOTEREF_WIN_WIDTH + AndroidUtils.transform(10);
				location[2] = 5;
			} else {
				location[1] = AndroidUtils.transform(20) + top;
				location[2] = 6;
			}
		}
		return location;
	}
	
	/**
	 * Returns x, y, a flag (1 when y is measured from the screen bottom because the content would
	 * not fit below the tap, else 0) and the arrow offset in JS pixels for loadepubstyle.
	 */
	private int[] getLoc(int left, int top, int contentHeight) {
		int[] location = new int[4];

		int screenWidth = AndroidUtils.getScreenWidthAndHeight(mContext)[0];
		int screenHeight = AndroidUtils.getScreenWidthAndHeight(mContext)[1];
		int width = getWidth();
		float scrollWidth = getPageContentWidth() * getScale();
		// Near the end of the content, left is moved back before being reduced to an on-page
		// offset, so a note tapped on the last partial page is not placed past the content.
		if (scrollWidth - left < width / 2 ) {
			Log.i("getLoc", "oo scrollWidth - left: " + (scrollWidth - left));
			left = width - (width / 2 - left % width);
		} else if (scrollWidth - left > width/2 && scrollWidth - left < width 
				&& mCurrentPageNum == getTotalPageCount()) {
			Log.i("getLoc", "oo 11 scrollWidth - left: " + (scrollWidth - left));
			left = width/2 - (width - left % width);
		}
		
		Log.i("getLoc", "oo width:" + width);
		Log.i("getLoc", "ooo left:" + left);
		Log.i("getLoc", "ooo top:" + top);
		Log.i("getLoc", "ooo contentHeight:" + contentHeight);
		if (left % width != 0){
			left = left % width;
		} else {
			left = width;
		}

		Log.i("getLoc", "screenWidth:" + screenWidth);
		Log.i("getLoc", "screenHeight:" + screenHeight);
		int winW = NOTE_WIN_WIDTH;
		int winH = NOTE_WIN_HEIGHT;
		if (!DPSApplication.isPad) {
			winW = NOTE_WIN_WIDTH_PHONE;
			winH = NOTE_WIN_HEIGHT_PHONE;
		}
		// Three horizontal cases: near the left edge, near the right edge, or centred on the tap.
		// Each case sets its own arrow offset so the pointer still lines up with the tap.
		if (left < winW / 2 + AndroidUtils.transform(10)) {
			location[3] = (int)(left / getScale() - 10);
			if (top > screenHeight - contentHeight) {
				location[0] = left - screenWidth / 2;
				location[1] = screenHeight - top - AndroidUtils.transform(10);
				location[2] = 1;
			} else {
				location[0] = AndroidUtils.transform(10);
				location[1] = AndroidUtils.transform(20) + top;
				location[2] = 0;
			}
		} else if (left > screenWidth
				- (winW / 2 + AndroidUtils.transform(10))) {
			location[3] = (int)((left - (screenWidth - winW))/ getScale());
			if (top > screenHeight - contentHeight) {
				location[0] = left - screenWidth / 2;
				location[1] = screenHeight - top - AndroidUtils.transform(10);
				location[2] = 1;
			} else {
				location[0] = screenWidth - AndroidUtils.transform(10) - winW;
				location[1] = AndroidUtils.transform(20) + top;
				location[2] = 0;
			}
		} else {
			location[3] = (int)(winW / 2 / getScale() - 10);
			if (top > screenHeight - contentHeight) {
				location[0] = left - screenWidth / 2;
				location[1] = screenHeight - top - AndroidUtils.transform(10);
				location[2] = 1;
			} else {
				location[0] = left - winW/2;
				location[1] = AndroidUtils.transform(20) + top;
				location[2] = 0;
			}
		}
		Log.i("getLoc", "winWidth: "+winW);
		Log.i("getLoc", "loc0: "+location[0]);
		Log.i("getLoc", "loc1: "+location[1]);
		Log.i("getLoc", "loc2: "+location[2]);
		Log.i("getLoc", "loc3: "+location[3]);
		return location;
	}

	/**
	 * Requires the host to be a MainActivity; every book lookup in this class goes through here.
	 */
	public Book getBook() {
		return ((MainActivity)mContext).getBook();
	}

	@Override
	@SuppressLint("Override")
	public WebViewClient getWebViewClient() {
		return mWebViewClient;
	}

	public Uri getCurrentResourceUri() {
		return mCurrentResourceUri;
	}
	
	protected void setCurrentResourceUri(Uri resourceUri) {
		mCurrentResourceUri = resourceUri;
	}
	
	protected String getCurrentResourceAnchor() {
		return mCurrentResourceAnchor;
	}
	
	public void setCurrentResourceAnchor(String resourceAnchor) {
		mCurrentResourceAnchor = resourceAnchor;
	}

	/**
	 * In vertical mode, walks the resource heights to find the one containing the scroll offset
	 * and returns the offset inside it. For example, heights 1000 and 800 with an offset of 1300
	 * select the second resource and return 300. Paginated mode only returns scrollX in JS pixels
	 * and leaves the URI unchanged.
	 */
	protected int updateCurrentResourceUri() {
		int pos = 0;
		if (getBook() != null) {
			if (!mPagination) {
				pos = (int) (getScrollY() / getScale());
				
				ContentsState state = getBook().getContentsState();
				int size = state.size();
				for (int i = 0; i < size; i++) {
					Uri resourceUri = state.getResourceUri(i);
					int height = state.getHeight(resourceUri);
					if (pos <= height) {
						setCurrentResourceUri(resourceUri);
						setCurrentResourceAnchor(null);
						break;
					}

					pos -= height;
				}
				
				return pos;
			}
			pos = (int) (getScrollX() / getScale());
		}
		
		return pos;
	}

	/**
	 * Paginated mode prefers the width the page reported, which is in JS pixels; the fallback
	 * comes from WebView in view pixels.
	 */
	protected int getPageContentWidth() {
		int scrollWidth;
		if (mPagination) {
			if (mScrollWidth > 0) {
				scrollWidth = mScrollWidth;
				Log.i(TAG, "[getPageContentWidth] from js:" + scrollWidth + ", js w:" + mScrollWidth);
			} else {
				scrollWidth = computeHorizontalScrollRange();
				Log.i(TAG, "[getPageContentWidth] from android:" + scrollWidth);
			}
		} else {
			scrollWidth = computeVerticalScrollRange();
		}
		return scrollWidth;
	}

	protected float getScrollMark() {
		return mScrollMark;
	}

	/**
	 * Also marks the position for use after the next load, like setMarkPageNum.
	 */
	protected void setScrollMark(float mark) {
		mScrollMark = mark;
		mScrollWhenPageLoaded = true;
	}

	protected int getMarkPageNum() {
		return mMarkedPageNum;
	}

	protected void setMarkPageNum(int num) {
		mMarkedPageNum = num;
		mScrollWhenPageLoaded = true;
	}

	protected void clearScrollMark() {
		mScrollMark = -1.0f;
		mScrollWhenPageLoaded = false;
	}

	/**
	 * Cancels a pending page mark so the next load starts at page 1.
	 */
	protected void clearMark() {
		mMarkedPageNum = -1;
		mScrollWhenPageLoaded = false;
	}

	/**
	 * Called by the page on every touch. pageLeft and pageRight use this JS scroll position to
	 * tell whether the view sits between two pages.
	 */
	@JavascriptInterface
	public void updateCurPagePos(int left) {
		Log.i(TAG, "updateCurPagePos: " + left);
		mlastPagePos = left;
	}

}
