/*
 * Runs an EPUB reading screen. It starts a local web server thread, opens the book named in the
 * intent extras, and stacks several views in one relative layout: a paging view, a hidden loading
 * view that measures pages, a loading bar, a page-number label, a title bar and a seek bar. Stored
 * per-book settings are expanded into a landscape/portrait × font size × line height table of
 * total page counts. When the total for the current style is missing, page calculation runs, and
 * the page label and seek-bar actions stay blocked until setSettingUpdated(true). Page numbers
 * become chapter URIs by summing per-chapter counts in the shared ContentsState. Table-of-contents
 * anchors become page-numbered catalog groups, which feed the titles shown on the title bar and
 * the seek bar.
 */
package org.oblefen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.view.dragLayout.DragLayout;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.galvovex.dps.view.menu.bookmark.EpubBookMarkManager;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.oblefen.db.BookSettings;
import org.oblefen.db.BookSettingsSQLiteDatabase;
import org.oblefen.db.NoteRecordSQLiteDatabase;
import org.oblefen.epub.AnchorEntity;
import org.oblefen.epub.Book;
import org.oblefen.epub.BookSettingsUtils;
import org.oblefen.epub.ContentsState;
import org.oblefen.epub.NavPoint;
import org.oblefen.epub.TableOfContents;
import org.oblefen.fragment.CatalogFragment;
import org.oblefen.menu.EpubPageMenu;
import org.oblefen.video.VideoActivity;
import org.oblefen.webserver.FileRequestHandler;
import org.oblefen.webserver.ServerSocketThread;
import org.oblefen.webserver.WebServer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements
		IResourceSource,OnSeekBarChangeListener{
	
	private static final String TAG = "EpubMainActivity";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult picks the handler by these
	 * values together with the video and note-edit request codes.
	 */
	private static final int LIST_CHAPTER_ACTIVITY_ID = 1;
	private static final int LIST_BOOKMARK_ACTIVITY_ID = 2;
	private static final int LIST_EPUB_ACTIVITY_ID = 0;
	private static final int EPUBTAB_ACTIVITY_ID = 3;
	
	/**
	 * Last "page,percent" string built by updateReadProgress; updateAndUploadBookSettings sends it
	 * as readprocess, and it is null until a progress update has run.
	 */
	private String copyReadProgress;
	// 属性配置
	private static final String EPUB_SETTING_LINEHEIGHT = "epub_setting_lineheight";
	/**
	 * Keys in the private "data" SharedPreferences file; initBookSettings writes the defaults and
	 * updateBookFontSize writes the current values.
	 */
	private static final String EPUB_SETTING_FONTSIZE = "epub_setting_fontsize";
	private static final String EPUB_SETTING_BG_COLOR = "epub_setting_bgcolor";
	/**
	 * Font size and line height are 1-based levels, font 1–5 and line height 1–4; every page-count
	 * lookup subtracts one from each to index mTotalBookPageCount.
	 */
	public static final int DEFAULT_FONT_SIZE = 2;
	public static final int DEFAULT_LINEHEIGHT = 2;
	private static final String DEFAULT_BG_COLOR = "1";
	/**
	 * Background keys understood by setBackground: "3" selects a drawable instead of a colour, and
	 * "7" and "8" also switch the page view to night mode 1.
	 */
	public static final String EPUB_SETTING_BG_COLOR_TYPE_1 = "1";
	public static final String EPUB_SETTING_BG_COLOR_TYPE_2 = "2";
	public static final String EPUB_SETTING_BG_COLOR_TYPE_3 = "3";
	public static final String EPUB_SETTING_BG_COLOR_TYPE_4 = "4";
	public static final String EPUB_SETTING_BG_COLOR_TYPE_5 = "5";
	public static final String EPUB_SETTING_BG_COLOR_TYPE_6 = "6";
	public static final String EPUB_SETTING_BG_COLOR_TYPE_7 = "7";
	public static final String EPUB_SETTING_BG_COLOR_TYPE_8 = "8";

	// 判断使用全局设置
	public static final boolean GLOBAL_EPUB_SETTING = false;
	/**
	 * Created in onCreate and closed and nulled by closeDb; getDbBookSettings returns null and
	 * setBookSettings skips the write while the settings helper is null.
	 */
	private BookSettingsSQLiteDatabase bookSettingsDb;
	private NoteRecordSQLiteDatabase noteRecordDb;
	
	private RelativeLayout mRlParent;
	protected EpubPageView mEpubPageView;
	protected LoadingWebView mLoadingWebView;
	protected EpubPageMenu mPageMenu;
	private ProgressBar mProgressBar;
	private TextView mTitleTextView;
	private TextView mTvSeekBarInfo;
	private SeekBar mPageNumSeekBar;
	private TextView mPageNumTextView;
	/**
	 * Built by createWebServer and started in onCreate; onDestroy stops it, and onCreate sets up
	 * nothing else when it is null.
	 */
	private ServerSocketThread mWebServerThread = null;
	/**
	 * Total page counts indexed [orientation][fontSize-1][lineHeight-1], where orientation 0 is
	 * landscape and 1 is portrait; a value of 0 means the total has not been computed yet.
	 * Example: portrait, font 2, line height 2 is [1][1][1].
	 */
	private int[][][] mTotalBookPageCount = new int[2][5][4];
	/**
	 * Set true once updateMaxPageNumProgress has stored a computed total.
	 */
	private boolean mBookPageCountReady = false;
	/**
	 * Set true by setCurrentPageNumProgress each time the page view reports its current page.
	 */
	private boolean mBookPageNumChanged = false;
	/**
	 * False when the page view moved the seek bar (setCurrentPageNumProgress), true when
	 * changePageNumProgress moved it.
	 */
	private boolean mSeekBarChanged = false;
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch; updateSeekBarInfo shows the
	 * floating chapter/page label only while it is set.
	 */
	private boolean mTouchSeekBarChanged = false;
	/**
	 * Stays true only when stored settings existed and the total for the saved style was already
	 * known; initPageSeekBar then takes its max from the table and jumps to the stored page mark.
	 */
	private boolean mGetSettingsFromDb = true; 
	/**
	 * True once page counts for the current style can be used; font, line-height and
	 * background-related actions and activity results are refused with a toast while it is false.
	 */
	private boolean settingUpdated = false; 
	private BookSettings mBookSettings = null;
	/**
	 * Stored landscape page mark; mPageMark_1 below is the portrait one, and initPageSeekBar
	 * restores whichever matches the current orientation.
	 */
	private int mPageMark = 0;
	private int mPageMark_1 = 0;
	/**
	 * Style read back from the settings record, or changed by the font and line-height methods;
	 * updateBookState clamps the stored values into 1–5 and 1–4.
	 */
	private int mSavedFontSize = DEFAULT_FONT_SIZE;
	private int mSavedLineHeight = DEFAULT_LINEHEIGHT;
	private String mSavedBgColor = DEFAULT_BG_COLOR;
	/**
	 * Static so other classes can read the width and style without an instance; getPageNum divides
	 * chapter offsets by mCurWebWidth, which stays 0 until setWebViewWidth runs.
	 */
	public static int mCurWebWidth;
	public static int mCurFontSize = DEFAULT_FONT_SIZE;
	public static int mCurLineHeight = DEFAULT_LINEHEIGHT;
	DragLayout dl = null;
	
    //添加目录缓存数据
    private HashMap<String, ArrayList<NavPoint>> mCatalogMap = new HashMap<String, ArrayList<NavPoint>>();
    /**
     * mCatalogMap and mCatalogAnchorMap are both keyed by chapter URI string; a chapter gets an
     * entry only if at least one table-of-contents point with a "#" fragment targets it, and the
     * anchor list keeps the points' order.
     */
    private HashMap<String, ArrayList<String>> mCatalogAnchorMap = new HashMap<String, ArrayList<String>>();
    /**
     * Replaced by loadBook only when a different file name is requested; its ContentsState is kept
     * in the static mContentsState so static helpers and setPageCountFrontDB can reach per-chapter
     * counts.
     */
    private Book mEpubBook = null;
    private static ContentsState mContentsState = null;

    private ArrayList <TextView> views = new ArrayList<TextView>();
    /**
     * Colour last resolved by setBackground or setBackgroundColor, held as a "#RRGGBB" string for
     * Color.parseColor.
     */
    private String bgColor = "#FFFFFF";//背景颜色
	
	public SharedPreferences mSp;		
	
	/**
	 * Setup order matters. The book is loaded first because both web views receive mEpubBook and
	 * initLoadingProgressBar reads its URL count. The database helpers must exist before
	 * getDbBookSettings, which returns null without them. The page-count table must be filled
	 * before the views are styled and before initPageSeekBar reads mGetSettingsFromDb and the page
	 * marks. Nothing past the web server step runs if createWebServer returns null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is locked, so judgeTheORIENTATION normally returns false and the [1] slice of
		// the page-count table is the one read and written.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.epub_main_layout);
		
		dl = (DragLayout) findViewById(R.id.main_drag);
		
		StatusBarUtil.setAllTransparent(MainActivity.this);
		StatusBarUtil.hideTopStatusBar(MainActivity.this);
		
		mRlParent = (RelativeLayout) findViewById(R.id.content_layout);
		
		// mSp must be set before getDbBookSettings reads user_id and bookID from it.
		mSp = getSharedPreferences("data", MODE_PRIVATE);

		// 创建WebServer
		mWebServerThread = createWebServer();
		if(mWebServerThread != null) {
			// 启动webServer
			mWebServerThread.startThread();	
		
			// The passport extra is passed to the Book constructor as the book password.
			String bookPath = getIntent().getStringExtra("bookPath");	
			String passport = getIntent().getStringExtra("passport");
			
			loadBook(bookPath, passport);
		
			// bLoadingNextPage decides whether page calculation starts below; fontSize and
			// lineHeight start at the defaults and style both web views.
			boolean bLoadingNextPage = false; 
			int fontSize = DEFAULT_FONT_SIZE;
			int lineHeight = DEFAULT_LINEHEIGHT;
		
			mSp = getSharedPreferences("data", MODE_PRIVATE);
			noteRecordDb = new NoteRecordSQLiteDatabase(this);
			bookSettingsDb = new BookSettingsSQLiteDatabase(this);
			mBookSettings = getDbBookSettings();
			mCurFontSize = DEFAULT_FONT_SIZE;
			mCurLineHeight = DEFAULT_LINEHEIGHT;
		
			// No stored record: default settings are created and written to preferences, pages
			// must be calculated, and the seek bar is not restored from the database.
			if (mBookSettings == null) {
				Log.i(TAG,"mBookSettings is null");
				mBookSettings = initBookSettings();
				mGetSettingsFromDb = false;
				bLoadingNextPage = true;
			} else {				
				// Fills the page-count table, the page marks and the saved style from the record.
				// setSettingUpdated(true) runs before the progress bar and page label exist, so
				// here it only sets the flag.
				updateBookState();				
				setSettingUpdated(true);
			
				Log.i(TAG, "loading web fontSize " + mSavedFontSize);			
				fontSize = mCurFontSize = mSavedFontSize;  
				lineHeight = mSavedLineHeight;
				mCurLineHeight = mSavedLineHeight;
			
				// A stored record whose total for the saved style is still 0 in this orientation
				// forces recalculation. Example: saved font 3, line height 2 in portrait checks
				// [1][2][1], and a 0 there clears the flags set just above.
				boolean bLand = judgeTheORIENTATION();
				if (bLand) {
					if (mTotalBookPageCount[0][mSavedFontSize - 1][mSavedLineHeight - 1] <=0 ) {
						Log.i(TAG, "loading web");
						mGetSettingsFromDb = false;
						setSettingUpdated(false);
						bLoadingNextPage = true;
					}
				}else {
					if (mTotalBookPageCount[1][mSavedFontSize - 1][mSavedLineHeight - 1] <= 0) {
						Log.i(TAG, "loading web port");
						mGetSettingsFromDb = false;
						setSettingUpdated(false);
						bLoadingNextPage = true;
					}
				}
			}

			// Both views get the same font level, line-height level and multiplier, so pages
			// measured in the loading view match pages shown in the paging view.
			initEpubPageView(); 						
			mEpubPageView.setWebStyle(fontSize, lineHeight,
					convertLineHeight(lineHeight));	 
			// Runs after initEpubPageView because night-mode keys also call setDayNightMode on the
			// page view.
			setBackground(mSavedBgColor);
			initLoadingWebView();
			mLoadingWebView.setWebStyle(fontSize, lineHeight,
					convertLineHeight(lineHeight));
		
			// Runs after initLoadingWebView because startCalculatePages needs mLoadingWebView to
			// exist; it also clears settingUpdated.
			if (bLoadingNextPage)
			{
				startCalculatePages();
			}
		
			// The progress bar, seek bar and page label read settingUpdated and mGetSettingsFromDb
			// as left by the branches above to decide visibility, seek-bar max and the starting
			// page.
			initLoadingProgressBar();		
			initPageSeekBar();					
			initTitleBar();
		
			// 初始化书签
			initBookMark();
			
			//目录
			initCatalog();	
		}
	}
	
	
	public LoadingWebView getLoadingWebView() {
		return mLoadingWebView;
	}
	
	public DragLayout getDragLayout(){
		return dl;
	}
	
	public EpubPageView getEpubPageView() {
		return mEpubPageView;
	}
	
	public static int getWebViewWidth() {
		return mCurWebWidth;
	}
		
	/**
	 * Stored statically; getPageNum converts pixel offsets to pages with this width.
	 */
	public void setWebViewWidth(int width) {
		mCurWebWidth = width;
	}
	
	/**
	 * Writes a serialized page-count string into the BookSettings field for the given orientation
	 * and style, without touching mTotalBookPageCount or the database (updateBookSettings persists
	 * it). Landscape uses setBookPageCountN, portrait the N_1 variants. Line height 1 maps to the
	 * setter with no suffix, and 2, 3 and 4 map to _lh1, _lh2 and _lh3. Example: portrait, font 3,
	 * line height 4 calls setBookPageCount3_1_lh3. Font sizes outside 1–5 or line heights outside
	 * 1–4 change nothing, and nothing happens when mBookSettings is null.
	 */
	public void updatePageCount(boolean bLand,int fontSize, int lineHeight, String pageCont ) {
		if (mBookSettings != null) {
			switch (fontSize) {
			case 1:
			{
				if (bLand) {
					switch (lineHeight) {
					case 1:
						mBookSettings.setBookPageCount1(pageCont);
						break;
					case 2:
						mBookSettings.setBookPageCount1_lh1(pageCont);
						break;
					case 3:
						mBookSettings.setBookPageCount1_lh2(pageCont);
						break;
					case 4:
						mBookSettings.setBookPageCount1_lh3(pageCont);
						break;
					default:
						break;
					}
				}else {
					switch (lineHeight) {
					case 1:
						mBookSettings.setBookPageCount1_1(pageCont);
						break;
					case 2:
						mBookSettings.setBookPageCount1_1_lh1(pageCont);
						break;
					case 3:
						mBookSettings.setBookPageCount1_1_lh2(pageCont);
						break;
					case 4:
						mBookSettings.setBookPageCount1_1_lh3(pageCont);
						break;
					default:
						break;
					}
				}
			}
				break;
			case 2:
			{
				if (bLand) {
					switch (lineHeight) {
					case 1:
						mBookSettings.setBookPageCount2(pageCont);
						break;
					case 2:
						mBookSettings.setBookPageCount2_lh1(pageCont);
						break;
					case 3:
						mBookSettings.setBookPageCount2_lh2(pageCont);
						break;
					case 4:
						mBookSettings.setBookPageCount2_lh3(pageCont);
						break;
					default:
						break;
					}
				}else {
					switch (lineHeight) {
					case 1:
						mBookSettings.setBookPageCount2_1(pageCont);
						break;
					case 2:
						mBookSettings.setBookPageCount2_1_lh1(pageCont);
						break;
					case 3:
						mBookSettings.setBookPageCount2_1_lh2(pageCont);
						break;
					case 4:
						mBookSettings.setBookPageCount2_1_lh3(pageCont);
						break;
					default:
						break;
					}
				}
			}
				break;
			case 3:
			{
				if (bLand) {
					switch (lineHeight) {
					case 1:
						mBookSettings.setBookPageCount3(pageCont);
						break;
					case 2:
						mBookSettings.setBookPageCount3_lh1(pageCont);
						break;
					case 3:
						mBookSettings.setBookPageCount3_lh2(pageCont);
						break;
					case 4:
						mBookSettings.setBookPageCount3_lh3(pageCont);
						break;
					default:
						break;
					}
				}else {
					switch (lineHeight) {
					case 1:
						mBookSettings.setBookPageCount3_1(pageCont);
						break;
					case 2:
						mBookSettings.setBookPageCount3_1_lh1(pageCont);
						break;
					case 3:
						mBookSettings.setBookPageCount3_1_lh2(pageCont);
						break;
					case 4:
						mBookSettings.setBookPageCount3_1_lh3(pageCont);
						break;
					default:
						break;
					}					
				}
			}
				break;
			case 4:
			{
				if (bLand) {
					switch (lineHeight) {
					case 1:
						mBookSettings.setBookPageCount4(pageCont);
						break;
					case 2:
						mBookSettings.setBookPageCount4_lh1(pageCont);
						break;
					case 3:
						mBookSettings.setBookPageCount4_lh2(pageCont);
						break;
					case 4:
						mBookSettings.setBookPageCount4_lh3(pageCont);
						break;
					default:
						break;
					}
				}else {
					switch (lineHeight) {
					case 1:
						mBookSettings.setBookPageCount4_1(pageCont);
						break;
					case 2:
						mBookSettings.setBookPageCount4_1_lh1(pageCont);
						break;
					case 3:
						mBookSettings.setBookPageCount4_1_lh2(pageCont);
						break;
					case 4:
						mBookSettings.setBookPageCount4_1_lh3(pageCont);
						break;
					default:
						break;
					}					
				}
			}
				break;
			case 5:
			{
				if (bLand) {
					switch (lineHeight) {
					case 1:
						mBookSettings.setBookPageCount5(pageCont);
						break;
					case 2:
						mBookSettings.setBookPageCount5_lh1(pageCont);
						break;
					case 3:
						mBookSettings.setBookPageCount5_lh2(pageCont);
						break;
					case 4:
						mBookSettings.setBookPageCount5_lh3(pageCont);
						break;					
					default:
						break;
					}
				}else {
					switch (lineHeight) {
					case 1:
						mBookSettings.setBookPageCount5_1(pageCont);
						break;
					case 2:
						mBookSettings.setBookPageCount5_1_lh1(pageCont);
						break;
					case 3:
						mBookSettings.setBookPageCount5_1_lh2(pageCont);
						break;
					case 4:
						mBookSettings.setBookPageCount5_1_lh3(pageCont);
						break;					
					default:
						break;
					}					
				}
			}
				break;
			}
		}
	}
	
	/**
	 * Returns 0 when the total is not yet known. fontSize must be 1–5 and lineHeight 1–4, or the
	 * array access throws.
	 */
	public int getTotalBookPageCount(boolean bLand, int fontSize, int lineHeight) {
		int nTotal = 0;
		if (bLand) {
			nTotal = mTotalBookPageCount[0][fontSize - 1][(lineHeight - 1)];
		}else {
			nTotal = mTotalBookPageCount[1][fontSize - 1][(lineHeight - 1)];
		}
		
		return nTotal;
	}
		
	
	
	/**
	 * Changes only the in-memory settings; updateBookSettings writes them to the database.
	 */
	public void updatePageUri(String uri) {
		if (mBookSettings != null) {
			mBookSettings.setBookPageUri(uri);
		}
	}
	
	/**
	 * Copies the page view's font and line-height levels (2 and 2 when it is absent) into the
	 * settings and mCurFontSize, then commits them with the current background key to preferences.
	 * commit writes synchronously. Nothing happens when mBookSettings is null.
	 */
	public void updateBookFontSize() {
		if (mBookSettings != null) {
			mBookSettings.setFontSize(getBookFontSize());
			mCurFontSize = getBookFontSize();
			Log.i("", "updateBookFontSize mCurFontSize: " + mCurFontSize);					
			mBookSettings.setLineHeight(getBookLineHeight());
            SharedPreferences.Editor editor = mSp.edit();
            //设置字体大小和行间距
            editor.putInt(EPUB_SETTING_FONTSIZE, getBookFontSize());        
            editor.putInt(EPUB_SETTING_LINEHEIGHT, getBookLineHeight());
            editor.putString(EPUB_SETTING_BG_COLOR,getBookBgColor());
            editor.commit();
		}
	}
	
	/**
	 * In-memory only, like the other setters here; persistence goes through updateBookSettings.
	 */
	public void updateBookLineHeight(Double lineHeight) {
		if (mBookSettings != null) {
			mBookSettings.setLineHeight(lineHeight);
		}
	}
	
	public void updateBookBgColor(String color) {
		if (mBookSettings != null) {
			mBookSettings.setBgColor(color);
		}
	}
	
	/**
	 * Falls back to key "1", the white background, when no settings are loaded.
	 */
	public String getBookBgColor() {
		return mBookSettings != null ? mBookSettings.getBgColor() : DEFAULT_BG_COLOR;
	} 
	
	
	/**
	 * The current page goes into the landscape or portrait mark field to match the orientation;
	 * the read progress is then recomputed and written to the textbook database.
	 */
	public void updateBookPageMark() {
		if (mBookSettings != null) {
			boolean bJudge = judgeTheORIENTATION();
			if (bJudge) {// land
				Log.i(TAG,"[updateBookPageMark]land : " + getBookPageMark());
				mBookSettings.setBookMark(getBookPageMark());
			} else {// port
				Log.i(TAG,"[updateBookPageMark]port : " + getBookPageMark());
				mBookSettings.setBookMark_1(getBookPageMark());
			}
			updateReadProgress();
		}
	}

    //更新阅读进度
    public void updateReadProgress() {
        // Percent is current page / total × 100, capped at 100, and raised to 0.01 when it is 0 or
        // below so a known total never records zero. With an unknown total it stays 0. Example:
        // page 45 of 300 gives 15.00 and the string "45,15.00".
        int currentPage = getBookPageMark();
        int totalPage = getTotalBookPageCount(judgeTheORIENTATION(), mCurFontSize, mCurLineHeight);
        float percent = 0;
        if (totalPage > 0) {
            percent = ((float) (currentPage) / totalPage) * 100;
            if (percent > 100) {
                percent = 100;
            }else if (percent <= 0){
                percent = (float) 0.01;
            }
        }
        LogTag.i(TAG, "[updateReadProgress]currentPage: " + currentPage);
        LogTag.i(TAG, "[updateReadProgress]totalPage: " + totalPage);
        DecimalFormat  decimalFormat   =   new DecimalFormat( "0.00");
        String perc = decimalFormat.format(percent);
        String readProgress = currentPage + "," + perc;

        // The book id here comes from the intent, while setBookSettings and getDbBookSettings take
        // it from preferences.
        String bookID = getIntent().getStringExtra("bookID");

        // A new textbook database helper is opened on each call and closed after the update and
        // lookup.
        TextBookSQLiteDatabase sqLiteDatabase = new TextBookSQLiteDatabase(this);
		sqLiteDatabase.updateTextBookColumnItem("read_progress", readProgress, bookID);
        TextBook book = sqLiteDatabase.getTextBookById(bookID);
        if (book != null) {
            // The statistic receives the percent truncated to an int, so 15.73 is sent as 15.
            DurationStatistisUtil.updateStatData(book.getBookType(), (int)percent, null);
        }
		sqLiteDatabase.close();
        copyReadProgress = readProgress;
    }

    public int getCurTotalPageCount() {
        return getTotalBookPageCount(judgeTheORIENTATION(), mCurFontSize, mCurLineHeight);
    }

	/**
	 * Loads all 40 stored page-count strings (2 orientations × 5 font sizes × 4 line heights)
	 * through setPageCountFrontDB, skipping null ones. It then copies the two page marks and the
	 * saved style. The font is clamped to 1–5 and the line height to 1–4, which keeps onCreate's
	 * table indexes in range. Nothing happens when mBookSettings is null.
	 */
	public void updateBookState() {
		if (mBookSettings != null) {
			String str = mBookSettings.getBookPageUri();
			String[] result = str.split(",");
		
			boolean bLand = true;
			String strPageCont = mBookSettings.getBookPageCount1();
			Log.i(TAG,"[updateBookState]pageCont1=" + strPageCont+"-------------------------");
			if (strPageCont != null) {
				setPageCountFrontDB(bLand, 1, 1, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount2();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,2, 1, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount3();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,3, 1, strPageCont);
			}		
			
			strPageCont = mBookSettings.getBookPageCount4();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,4, 1, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount5();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,5, 1, strPageCont);
			}
			
			// Getters with the "_1" infix hold the portrait counts for the same font sizes.
			bLand = false;
			strPageCont = mBookSettings.getBookPageCount1_1();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,1, 1, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount2_1();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,2, 1, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount3_1();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,3, 1, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount4_1();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,4, 1, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount5_1();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,5, 1, strPageCont);
			}
			
			// Getters ending in _lh1 hold line height 2, _lh2 line height 3 and _lh3 line height
			// 4; the ones with no suffix above are line height 1.
			bLand = true;
			strPageCont = mBookSettings.getBookPageCount1_lh1();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,1, 2, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount2_lh1();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,2, 2, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount3_lh1();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,3, 2, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount4_lh1();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,4, 2, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount5_lh1();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,5, 2, strPageCont);
			}
			
			bLand = false;
			strPageCont = mBookSettings.getBookPageCount1_1_lh1();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,1, 2, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount2_1_lh1();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,2, 2, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount3_1_lh1();
			if (strPageCont !=null) {				
				setPageCountFrontDB(bLand,3, 2, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount4_1_lh1();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,4, 2, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount5_1_lh1();
			if (strPageCont !=null) {				
				setPageCountFrontDB(bLand,5, 2, strPageCont);
			}
			
			bLand = true;
			strPageCont = mBookSettings.getBookPageCount1_lh2();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,1, 3, strPageCont);				
			}					
			
			strPageCont = mBookSettings.getBookPageCount2_lh2();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,2, 3, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount3_lh2();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,3, 3, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount4_lh2();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,4, 3, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount5_lh2();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,5, 3, strPageCont);
				}
			
			bLand = false;
			strPageCont = mBookSettings.getBookPageCount1_1_lh2();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,1, 3, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount2_1_lh2();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,2, 3, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount3_1_lh2();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,3, 3, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount4_1_lh2();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,4, 3, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount5_1_lh2();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,5, 3, strPageCont);
			}
			
			bLand = true;
			strPageCont = mBookSettings.getBookPageCount1_lh3();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,1, 4, strPageCont);				
			}					
			
			strPageCont = mBookSettings.getBookPageCount2_lh3();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,2, 4, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount3_lh3();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,3, 4, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount4_lh3();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,4, 4, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount5_lh3();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,5, 4, strPageCont);
				}
			
			bLand = false;
			strPageCont = mBookSettings.getBookPageCount1_1_lh3();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,1, 4, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount2_1_lh3();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,2, 4, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount3_1_lh3();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,3, 4, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount4_1_lh3();
			if (strPageCont !=null) {
				setPageCountFrontDB(bLand,4, 4, strPageCont);
			}
			
			strPageCont = mBookSettings.getBookPageCount5_1_lh3();
			if (strPageCont != null) {
				setPageCountFrontDB(bLand,5, 4, strPageCont);
			}
					
			mPageMark = mBookSettings.getBookMark();
			Log.i(TAG, "[updateBookState]mPageMark: " + mPageMark);
			
			mPageMark_1 = mBookSettings.getBookMark_1();
			Log.i(TAG, "[updateBookState]mPageMark_1: " +mPageMark_1);
			
			mSavedFontSize = mBookSettings.getFontSize();
			Log.i(TAG, "[updateBookState]mSavedFontSize: " + mSavedFontSize );
	        mSavedBgColor = mBookSettings.getBgColor();
	        Log.i(TAG, "[updateBookState]mSavedBgColor: " + mSavedBgColor);
			// Example: a stored font size of 0 becomes 1 and 7 becomes 5.
			mSavedFontSize = mSavedFontSize< 1 ? 1 : mSavedFontSize > 5 ? 5 : mSavedFontSize;
			
			// The stored line height is cast to int, which truncates any fraction; it is then
			// clamped to 1–4.
			mSavedLineHeight = (int)mBookSettings.getLineHeight();
			Log.i(TAG, "[updateBookState]mSavedLineHeight: " + mSavedLineHeight);
			mSavedLineHeight = mSavedLineHeight < 1 ? 1 : mSavedLineHeight > 4 ? 4 : mSavedLineHeight;
		}
	}
	
	/**
	 * The string is comma-separated. Every entry but the last is a chapter's page count in spine
	 * order, applied to resource URI i of mContentsState. The last entry is the book total, stored
	 * in mTotalBookPageCount. Example: "12,30,8,50" gives chapters 0–2 counts 12, 30 and 8 and a
	 * total of 50. Empty strings return early; a non-numeric entry throws NumberFormatException.
	 * loadBook must have set mContentsState first.
	 */
	private void setPageCountFrontDB(boolean bLand, int fontSize, 
			int lineheight, String strPageCont) {
		if (StringUtil.isEmpty(strPageCont)) {
			return ;
		}
		
		String[] pageConts = strPageCont.split(",");
		if (pageConts == null || pageConts.length <= 0) {
			return ;
		}
		
	    for(int i = 0; i < pageConts.length-1; i++) {
	    	mContentsState.setPageCount(bLand,
                    mContentsState.getResourceUri(i), fontSize,
                    lineheight,
                    Integer.parseInt(pageConts[i]));
	    	
	    	Log.i(TAG, "[updateBookState]pageConts["+i+"]: "  + Integer.parseInt(pageConts[i]));
	    	
	    }
	    
	    // Landscape maps to slice 0 and portrait to slice 1, the same convention
	    // getTotalBookPageCount uses.
	    int nLand = bLand ? 0 : 1;
	    mTotalBookPageCount[nLand][fontSize - 1][lineheight -1] =
	     Integer.parseInt(pageConts[pageConts.length - 1]);
	    
	    Log.i(TAG, "[setPageCountFrontDB]mTotalBookPageCount[" + 
	    		nLand + "][" + (fontSize-1) + "][" +  (lineheight-1) + "]=" + 
	    		mTotalBookPageCount[nLand][fontSize-1][lineheight -1]);
	}	
	
	/**
	 * Persists the current in-memory settings through setBookSettings, which needs mBookSettings
	 * to be non-null.
	 */
	public void updateBookSettings() {
		setBookSettings(mBookSettings);
	}
	
	/**
	 * The loading bar and the page label always show opposite states: the bar while pages are
	 * being counted, the label once they are done. Either view is skipped while it is null.
	 */
	public void setSettingUpdated(boolean update) {
		settingUpdated = update;
		if (mProgressBar != null) {
			int vis = update ? View.INVISIBLE : View.VISIBLE;
			mProgressBar.setVisibility(vis);
		}
		
		if (mPageNumTextView != null) {			
			int vis = update ? View.VISIBLE : View.INVISIBLE;
			mPageNumTextView.setVisibility(vis);
		}
	}
	
	public boolean isSettingUpdated() {
		return settingUpdated;
	}
	
	public BookSettings getBookSettings() {
		return mBookSettings;
	}
	
	
	/**
	 * Clamps to 1–5 (0 becomes 1, 9 becomes 5) and updates the settings, the page view and the
	 * static current size. Both mBookSettings and mEpubPageView must be non-null; the loading view
	 * is not restyled here.
	 */
	public void setBookFontSize(int fontSize) {
		if (fontSize < 1) {
			fontSize = 1;
		} else if (fontSize > 5) {
			fontSize = 5;
		}
		mSavedFontSize = fontSize;
		mBookSettings.setFontSize(fontSize);
		mEpubPageView.setFontSize(fontSize);
		mCurFontSize = fontSize;
		Log.i("", "setBookFontSize mCurFontSize: " + mCurFontSize);
	}
	
	/**
	 * Stamps the settings with user_id and bookID from preferences, which are null when missing. A
	 * null page URI is replaced with a single space, then the record is inserted or updated. No
	 * write happens after closeDb.
	 */
	public void setBookSettings(BookSettings bs) {
		String user_id = mSp.getString("user_id", null);
		String bookID = mSp.getString("bookID", null);

		 bs.setUserId(user_id);
		 bs.setTextBookId(bookID);
		 
		 if(bs.getBookPageUri() == null){
		 	 String ar = " ";
		 	 bs.setBookPageUri(ar);
		 }

		if (bookSettingsDb != null) {
			boolean ret = bookSettingsDb.insertBookSettingsOrUpdate(bs);
			Log.i(TAG, "setBookSettings: " + ret);
			Log.i(TAG, "text------------------------------------bs="+bs.toString());
		}
	
	}
	
	/**
	 * Looks up the record by preference user_id and bookID; returns null when no record exists or
	 * the database helper has not been created or has been closed.
	 */
	public BookSettings getDbBookSettings() {
		String user_id = mSp.getString("user_id", null);
		String bookID = mSp.getString("bookID", null);
        Log.i(TAG, "mBookSettings: " + user_id);
		Log.i(TAG, "mBookSettings: " + bookID);

		return bookSettingsDb != null ? bookSettingsDb.getBookSettingsByTextBookId(user_id, bookID) : null;


	}
	
	
	
	// 初始化加载进度条
	private void initLoadingProgressBar() {
		
		
		
		// A thin horizontal bar pinned above the bottom edge, with margin 50 on pads and 20
		// otherwise. Its max is the book's URL count and its progress starts at 1, so
		// setLoadingProgress reports progress against the number of URLs. It is hidden at once if
		// pages are already counted.
		mProgressBar = (ProgressBar) getLayoutInflater().inflate(
				R.layout.hor_progressbar, null).findViewById(R.id.progressbar);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.transform(2));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = AndroidUtils.transform(50);
		if(!DPSApplication.isPad) {
			lp.bottomMargin = AndroidUtils.transform(20);
			lp.height = AndroidUtils.transform(2);
		}
		mRlParent.addView(mProgressBar, lp);
		
		mProgressBar.setVisibility(View.VISIBLE);

		if(isSettingUpdated()) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		mProgressBar.setIndeterminate(false);
		mProgressBar.setMax(getBook().getUrlTotalCount());
		mProgressBar.setProgress(1);
	}

	// 设置加载进度
	public void setLoadingProgress(int progress) {
		// Ignored before initLoadingProgressBar has created the bar.
		if (mProgressBar != null) {
			mProgressBar.setProgress(progress);
		}
	}
	
	
	// 设置页眉标题
	public void setTitleBar(String title) {
		// Null titles, or calls before initTitleBar, leave the label unchanged.
		if ((mTitleTextView != null) && (title != null)) {
			mTitleTextView.setText(title);
		}
	}
	
	
	/**
	 * Builds default settings (font 2, line height 2, background "1") and commits the same values
	 * to preferences. The record is not written to the database here; setBookSettings does that
	 * later.
	 */
	private BookSettings initBookSettings() {		
		BookSettings setting = new BookSettings();
		//这里的setting设置为非0值
		setting.setFontSize(DEFAULT_FONT_SIZE);
		setting.setLineHeight(DEFAULT_LINEHEIGHT);
		setting.setBgColor(DEFAULT_BG_COLOR);
		
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(EPUB_SETTING_FONTSIZE, DEFAULT_FONT_SIZE);        
        editor.putInt(EPUB_SETTING_LINEHEIGHT, DEFAULT_LINEHEIGHT);
        editor.putString(EPUB_SETTING_BG_COLOR,DEFAULT_BG_COLOR);
        editor.commit();
		
		return setting;
	}
	
	// 初始化标题栏
	private void initTitleBar() {
		// Grey centred label at the top of the layout; text size 15 on pads and 10 otherwise.
		RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpp.topMargin = AndroidUtils.transform(5);

		mTitleTextView = new TextView(this);
		mTitleTextView.setText("");
		mTitleTextView.setTextSize(15);
		if (!DPSApplication.isPad) {
			mTitleTextView.setTextSize(10);
			lpp.topMargin = AndroidUtils.transform(5);
		}
		mTitleTextView.setTextColor(Color.GRAY);
		mRlParent.addView(mTitleTextView, lpp);
	}
	
	// 初始化翻页SeekBar
	private void initPageSeekBar() {
		// The seek bar and its floating info label come from the bottom page menu. The info label
		// stays hidden until a drag starts, and this activity receives the seek-bar callbacks.
		mPageMenu = new EpubPageMenu(this);
		mPageNumSeekBar = mPageMenu.getPageBottomMenu().getSeekBar();
		mTvSeekBarInfo = mPageMenu.getPageBottomMenu().getSeekBarInfo();
		mTvSeekBarInfo.setVisibility(View.GONE);
		
		mPageNumSeekBar.setOnSeekBarChangeListener(this);
		
		RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpp.bottomMargin = AndroidUtils.transform(10);
		mPageNumTextView = new TextView(this);
		mPageNumTextView.setText("1");
		mPageNumTextView.setTextSize(25);
		if (!DPSApplication.isPad) {
			
			mPageNumTextView.setTextSize(10);
			lpp.bottomMargin = AndroidUtils.transform(5);
		}
		mPageNumTextView.setTextColor(Color.BLACK);
		
		// Matches setSettingUpdated: the page number stays hidden until the totals for the current
		// style are known.
		if (!isSettingUpdated()) {
			mPageNumTextView.setVisibility(View.INVISIBLE);
		}
		
		mRlParent.addView(mPageNumTextView, lpp);
		// 100 is a placeholder max; it is replaced here when stored totals are used, or later by
		// updateMaxPageNumProgress.
		mPageNumSeekBar.setMax(100);
		if (mGetSettingsFromDb) {
			if (judgeTheORIENTATION()) {
				mPageNumSeekBar.setMax(mTotalBookPageCount[0][mSavedFontSize - 1][mSavedLineHeight -1]);
			}else {
				mPageNumSeekBar.setMax(mTotalBookPageCount[1][mSavedFontSize - 1][mSavedLineHeight - 1]);
			}
		}
		
		mPageNumSeekBar.setProgress(1);
		
		// Only restored settings jump to a page: the landscape or portrait mark, matching the
		// orientation. A mark of 0 or less leaves the page view at its first item.
		if ((mGetSettingsFromDb) && (mEpubPageView != null)) {
			if (judgeTheORIENTATION()) {
				if (mPageMark > 0) {	
					mEpubPageView.gotoPage(mPageMark);
				}
			} else {
				if (mPageMark_1 > 0) {
					mEpubPageView.gotoPage(mPageMark_1);
				}
			}
		}
	}

	
	public SeekBar getSeekBar() {
		return mPageNumSeekBar;
	}
	
	/**
	 * Shows the seek bar with a slide-in animation, but only after pages are counted; earlier
	 * calls do nothing.
	 */
	public void showSeekBarView() {
        Log.i(TAG, "[showSeekBarView]enter");
		if(isSettingUpdated()) {
            Log.i(TAG, "[showSeekBarView]settting updated");
			if(mPageNumSeekBar != null) {
				mPageNumSeekBar.setVisibility(View.VISIBLE);
				Animation lhidden = AnimationUtils.loadAnimation(this, com.syteria.readerx.R.anim.push_bottom_in);
				mPageNumSeekBar.startAnimation(lhidden);
			}
		}
	}
	
	/**
	 * Starts the slide-out animation before hiding the bar; like showSeekBarView, nothing happens
	 * until pages are counted.
	 */
	public void clearSeekBarView() {
		if(isSettingUpdated()) {
			Animation l_out = AnimationUtils.loadAnimation(this, com.syteria.readerx.R.anim.push_bottom_out);
			if(mPageNumSeekBar != null) {
				mPageNumSeekBar.startAnimation(l_out);			
				mPageNumSeekBar.setVisibility(View.INVISIBLE);
			}	
		}
	}
	
	/**
	 * Runs both for drags and for programmatic setProgress calls. Progress below 1 is shown as 1,
	 * and sum is 0 while the total is unknown. Example: progress 12 with a total of 340 shows
	 * "12/340".
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
			Log.i(TAG, "[onProgressChanged]progress: " + progress);
			progress = progress < 1 ? 1 : progress;
			int sum = getMaxPageNumProgress(mCurFontSize,mCurLineHeight);
			if (mPageNumTextView != null) {
				mPageNumTextView.setText(new StringBuilder().append(progress)
						.append("/").append(sum).toString());
			}
			updateSeekBarInfo(progress,sum);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Enables the floating info label in updateSeekBarInfo for the length of the drag.
		mTouchSeekBarChanged = true;
		Log.i(TAG,"onStartTrackingTouch");
	}
	/**
	 * The page view moves only when the drag ends, to the released position clamped to at least 1;
	 * during the drag only the labels change.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.i(TAG,"onStopTrackingTouch " + seekBar.getProgress());
		mTouchSeekBarChanged = false;
		int progress = seekBar.getProgress();
		progress = progress < 1 ? 1 : progress;
		if (mTvSeekBarInfo != null){
			mTvSeekBarInfo.setVisibility(View.GONE);
		}
		
		if (mEpubPageView != null) {
			mEpubPageView.gotoPage(progress);
		}		
	}
	
	private void updateSeekBarInfo(int progress,int sum) {
		// Runs only while a finger is on the seek bar.
		if ((mPageNumSeekBar != null) && (mTvSeekBarInfo != null) && mTouchSeekBarChanged) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvSeekBarInfo.getLayoutParams();
			// Centres the label over the thumb. The track width inside the padding is scaled by
			// progress/max, shifted by half the screen width minus the bar width (the bar is taken
			// as centred), then shifted back by half the label width. Example: screen 1080, bar
			// 1000, padding 20+20 gives w = 960. Progress 50 of 200 gives 240, then +40 gives 280,
			// then −100 for a 200-wide label gives 180.
			int w = mPageNumSeekBar.getWidth() - mPageNumSeekBar.getPaddingLeft() - mPageNumSeekBar.getPaddingRight();
			layoutParams.leftMargin = (int) ((float) progress / mPageNumSeekBar.getMax() * w);
			int[] wh = AndroidUtils.getScreenWidthAndHeight(this);
			layoutParams.leftMargin += ((wh[0] - mPageNumSeekBar.getWidth()) / 2); 
			layoutParams.leftMargin -= mTvSeekBarInfo.getWidth() / 2;
			mTvSeekBarInfo.setText(Html.fromHtml("<font size=\"3\" color=\"#ffffff\">"+getTitleByPageNo(progress)+"</font><br>" +
					"<font size=\"3\" color=\"#ffffff\">第"+progress+"页</font><font size=\"3\" color=\"#ffffff\"> / "+sum+"</font>"));
			mTvSeekBarInfo.setVisibility(View.VISIBLE);
		}
	}

	//根据页数更新页码、进度和标题
	public void setCurrentPageNumProgress(int progress) {
		// Called with the page the page view is showing. It updates the label, the chapter title
		// and the seek bar, and clears mSeekBarChanged to record that the page, not the seek bar,
		// drove the change.
		progress = progress < 1 ? 1 : progress;
		int sum = getMaxPageNumProgress(mCurFontSize,mCurLineHeight);
		if (mPageNumTextView != null) {
			mPageNumTextView.setText(new StringBuilder().append(progress).append("/").append(sum).toString());
		}

		setTitleBarByPageNo(progress);
		mSeekBarChanged = false;
		if (mPageNumSeekBar != null) {
			mPageNumSeekBar.setProgress(progress);
		}
		mBookPageNumChanged = true;
	}
	
	
	/**
	 * Like setCurrentPageNumProgress but leaves the title bar alone and sets mSeekBarChanged to
	 * mark a seek-bar-driven change.
	 */
	public void changePageNumProgress(int progress) {
		progress = progress < 1 ? 1 : progress;
		int sum = getMaxPageNumProgress(mCurFontSize,mCurLineHeight);
		if (mPageNumTextView != null) {
			mPageNumTextView.setText(new StringBuilder().append(progress).append("/").append(sum).toString());
		}
		
		mSeekBarChanged = true;		
		Log.i(TAG,"[changePageNumProgress]progress: " + progress);
		if (mPageNumSeekBar != null) {
			mPageNumSeekBar.setProgress(progress);
		}
	}
	
	//更新全书总页数
	public void updateMaxPageNumProgress(int fontSize, int lineHeight, int sum) {
		// The total is stored for the given style in the current orientation, and sums below 1 are
		// stored as 1. The seek bar and label change only when that style is the current one, so a
		// total computed for another style does not disturb the display.
		Log.i(TAG,"[updateMaxPageNumProgress]maxProgress: " + sum);
		sum = sum < 1 ? 1 : sum;
		if ((fontSize == mCurFontSize) && (lineHeight == mCurLineHeight)) {
			Log.i(TAG,"[updateMaxPageNumProgress]update: " + mSavedFontSize  + ", " + mSavedFontSize);		
			if (mPageNumSeekBar != null) {
				mPageNumSeekBar.setMax(sum);
			}		
			
			if ((mPageNumTextView != null) && (mEpubPageView != null)) {
				mPageNumTextView.setText(new StringBuilder().append(mEpubPageView.getCurrentBookPageNum())
						.append("/").append(sum).toString());
			}
		} 
		
		if (judgeTheORIENTATION()) {
			mTotalBookPageCount[0][fontSize - 1][lineHeight -1] = sum;
		} else {
			mTotalBookPageCount[1][fontSize - 1][lineHeight -1] = sum;
		}
		
		mBookPageCountReady = true;
	}

	
	/**
	 * Adopts the stored total as seek-bar max only when it is known (above 0); otherwise the
	 * previous max stays.
	 */
	public void setMaxPageNumProgress(int fontSize, int lineHeight) {
		Log.i(TAG,"[setMaxPageNumProgress]fontSize: " + fontSize);
			
		if (mPageNumSeekBar != null) {
			if (judgeTheORIENTATION()) {
				if (mTotalBookPageCount[0][fontSize - 1][lineHeight -1] > 0){
					mPageNumSeekBar.setMax(mTotalBookPageCount[0][fontSize - 1][lineHeight -1]);
				}
			} else {
				if(mTotalBookPageCount[1][fontSize - 1][lineHeight -1] > 0) {
					mPageNumSeekBar.setMax(mTotalBookPageCount[1][fontSize - 1][lineHeight -1]);
				}
			}
		}
	}
	
	
	/**
	 * Same lookup as getTotalBookPageCount for the current orientation; returns 0 when the total
	 * is not yet known.
	 */
	public int getMaxPageNumProgress(int fontSize, int lineHeight){
		Log.i(TAG, "[getMaxPageNumProgress]fontSize: " + fontSize);
		int maxPageNum = 0;
				
		if (judgeTheORIENTATION()) {
			if (mTotalBookPageCount[0][fontSize -1][lineHeight -1] > 0) 
				maxPageNum = mTotalBookPageCount[0][fontSize -1][lineHeight -1];				
		} else {
			if (mTotalBookPageCount[1][fontSize - 1][lineHeight - 1] > 0)
				maxPageNum = mTotalBookPageCount[1][fontSize -1][lineHeight - 1];
		}		
		return maxPageNum;
	}
	
	//获取所有书的URI，不包括章节内的页数
	public static ContentsState getBookContentsState() {
		return mContentsState;
	}
	
	//根据页码获取URI
	public Uri bookPageNum2Url(int pageNum, int fontSize, int lineHeight){
		// Walks the chapters in spine order, adding each chapter's count for this orientation and
		// style, and returns the first chapter at which the running sum reaches pageNum. Example:
		// counts 10, 20, 15 and page 25 give 10 < 25, then 30 ≥ 25, so chapter 1. Returns null
		// when pageNum exceeds the summed counts.
		int nCnt = 0;

        ContentsState contentsState = getBookContentsState();
        Log.i(TAG,"[bookPageNum2Url]pageNum "+pageNum);
        Uri retUri = null;
		boolean bRet = judgeTheORIENTATION();
        for(int i=0; i < contentsState.size(); i++){
            nCnt = nCnt + contentsState.getPageCount(bRet, contentsState.getResourceUri(i), fontSize, lineHeight);
            if (pageNum <= nCnt){
                retUri = contentsState.getResourceUri(i);
                break;
            }
        }
		return retUri;
	}
	
	/**
	 * The measuring view is invisible but gets the page view's margins: a top margin of
	 * transform(30) and 5% of the screen width on the other sides (54 px on a 1080-wide screen).
	 * Its page breaks therefore match the visible pages.
	 */
	private void initLoadingWebView() {
		Log.i(TAG, "[initLoadingWebView] enter!!");
		mLoadingWebView = new LoadingWebView(this);
		mLoadingWebView.setVisibility(View.INVISIBLE);
		
		int[] wh = AndroidUtils.getScreenWidthAndHeight(this);
		int topMargin = AndroidUtils.transform(30);
		int margin = (int) (wh[0] * 0.05f);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.setMargins(margin, topMargin, margin, margin);
		
		mRlParent.addView(mLoadingWebView, lp);
		
		mLoadingWebView.setBook(mEpubBook);
	}
	
	
	/**
	 * Hides the page label and shows the loading bar through setSettingUpdated(false) before the
	 * loading view begins.
	 */
	public void startCalculatePages() {
		setSettingUpdated(false);
		if(mLoadingWebView != null) {
			mLoadingWebView.loadChapter(null);		
		}
	}
	
	
	//颜色名称转换为颜色值
	private String colorStringToARGBString(String clr) {
		// Maps colour names to "#RRGGBB" strings; unknown names fall back to white. clr must be
		// non-null, which setBackgroundColor checks.
		String ret = "#FFFFFF";
		if(clr.equals("white")) {
			ret = "#FFFFFF";
		} else if(clr.equals("gray")) {
			ret = "#69696B";
		} else if(clr.equals("lightgray")) {
			ret = "#EAEAEF";
		} else if(clr.equals("orange")) {
			ret = "#FAF9DE";
		} else if(clr.equals("black")) {
			ret = "#333333";
		} else if(clr.equals("blue")) {
			ret = "#B6D1D3";
		} else if(clr.equals("green")) {
			ret = "#E3EDCD";
		} else if(clr.equals("brown")) {
			ret = "#FFF2E2";
		}
		return ret;
	}
	
	public RelativeLayout getMainLayout() {
		return mRlParent;
	}
	
	/**
	 * Only logs; page counts are not recomputed here when the configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("", "onConfigurationChanged"); 
	}

	/**
	 * Every result is refused with a message until pages are counted. For the tab activity the
	 * handler depends on which extra is present, checked in order: chapter URI, then bookmark tag,
	 * then note page. Video results resume or stop playback at the returned position in the
	 * current web view. Note-edit content is handed to the page's script. Cancelled results show
	 * an error toast built from data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//页数未计算完成时只提示加载进度
		if (!isSettingUpdated()) {
		    ToastUtil.showMessage(MainActivity.this, R.string.epub_msg);
			return ;
		}
		
		if (resultCode == Activity.RESULT_OK) {
          switch (requestCode) {
            case LIST_CHAPTER_ACTIVITY_ID: {
              onListChapterResult(data);
              break;
            }
            case LIST_BOOKMARK_ACTIVITY_ID: {
              onListBookmarkResult(data);
              break;
            }
            case EPUBTAB_ACTIVITY_ID:{            	
                if(data.getParcelableExtra("CHAPTER_EXTRA") != null) {
                    onListChapterResult(data);            	
            	} else if(data.getStringExtra("BOOKMARKTAG_EXTRA") != null) {
                    onListBookmarkResult(data);            	
                } else if(data.getStringExtra("NOTE_EXTRA") != null) {
                    onListNotesResult(data);            	
                }
            	
            } 			
            	break;
	        case VideoActivity.REQUESTCODE: {
	            boolean playOrStop = data.getBooleanExtra("play_stop", false);
	            int position = data.getIntExtra("play_position", 0);
				if(mEpubPageView != null && mEpubPageView.getCurrentWebView() != null) {
					mEpubPageView.getCurrentWebView().playVideo(playOrStop, position);
				}
	            break;
	        }	          
			case NotEditActivity.REQUESTCODE:{
				String  content = data.getStringExtra("content");
				String modifynotetype = data.getStringExtra("modifyNoteType");
				if(content != null)
					loadUrlWithWebView(content,modifynotetype);
			}
            break;
          }
        } else if (resultCode == Activity.RESULT_CANCELED) {
	          Utility.showErrorToast(this, data);
	        }
	}
	
	private void loadUrlWithWebView(String content, String modifynotetype){
		// org.json quotes and escapes string values, so the object inlines into the script call as
		// a valid literal. Putting a null value removes the key, so a null modifyNoteType is
		// simply left out.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("content",content);
			jsonObj.put("modifyNoteType",modifynotetype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("epubnote","dismiss: "+jsonObj.toString());
		mEpubPageView.loadUrl("javascript:setNoteToCurrentHL("+jsonObj+");");
	}

	/**
	 * The chapter URI and optional fragment tag come from the chapter list or tab activity; the
	 * page view resolves them to a page.
	 */
	private void onListChapterResult(Intent data) {
	    Uri chapteruri = data.getParcelableExtra("CHAPTER_EXTRA");
	    String tag = data.getStringExtra("CHAPTERTAG_EXTRA"); 
	    if (mEpubPageView != null) {
	    	mEpubPageView.gotoChapter(chapteruri, tag);
	    }
	}

	private void onListBookmarkResult(Intent data) {
	    Uri uri = data.getParcelableExtra("BOOKMARK_EXTRA");
	    // The bookmark tag is a page number in string form; a non-numeric tag throws
	    // NumberFormatException.
	    int tag = Integer.parseInt(data.getStringExtra("BOOKMARKTAG_EXTRA"));
	    if (mEpubPageView != null) {
	    	mEpubPageView.gotoPage(tag);
	    }
	}
	
	private void onListNotesResult(Intent data) {
		// The note extra carries the page number as a string; a non-numeric value throws
		// NumberFormatException.
		int pageNum = Integer.parseInt(data.getStringExtra("NOTE_EXTRA"));
		Log.i(TAG, "onListNotesResult pageNum "+pageNum);
		if(mEpubPageView != null) {
			mEpubPageView.gotoPage(pageNum);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The page view's current bookmark is written into the saved state when one exists.
		if (mEpubPageView != null) {
		 	Bookmark bm = mEpubPageView.getBookmark();
		 	if (bm != null) 
		 		bm.save(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Bookmark bm = new Bookmark(savedInstanceState);
		@SuppressWarnings("unused")
		int startP = bm.getPageMark();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The local server thread is tied to this activity's lifetime.
		if (mWebServerThread != null) {
		    mWebServerThread.stopThread();
        }
	}

	@Override
	public ResourceResponse fetch(Uri resourceUri) {
		// Serves resources for IResourceSource by delegating to the current web view; returns null
		// when the URI, the page view or the web view is missing.
		if (resourceUri != null && mEpubPageView != null && mEpubPageView.getCurrentWebView() != null) {
		   return mEpubPageView.getCurrentWebView().fetch(resourceUri);
        } else {
          return null;
        }
	}

	private ServerSocketThread createWebServer() {
	    // The handler gets this activity, and the thread is built with the fixed value 1026; the
	    // thread is not started here, onCreate starts it.
	    FileRequestHandler handler = new FileRequestHandler(this);
	    WebServer webServer = new WebServer(handler);
	    return new ServerSocketThread(webServer, 1026);
	}
	private EpubWebView createView() 
	{
		EpubWebView view;
		// API level 10 (Gingerbread MR1) and below get EpubWebView23, newer releases get
		// EpubWebView30.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
		{
		    view = new EpubWebView23(this);
		}
		else
		{
		    view = new EpubWebView30(this);
		}
		return view;
	}
	
	private void launchChaptersList() {
	    launchChaptersList(new Intent());
	}
  
	private void launchBookmarksList() {
	    launchBookmarksList(new Intent());
	}
	
	/**
	 * Packs the table of contents into the intent under CHAPTERS_EXTRA and opens
	 * ListChaptersActivity; its result comes back to onListChapterResult. An empty table shows a
	 * toast instead.
	 */
	public void launchChaptersList(Intent intent) {
        Book book = getBook();
        if (book != null) {
        TableOfContents tableOfContents = book.getTableOfContents();
        if (tableOfContents.size() != 0) {
          tableOfContents.pack(intent, "CHAPTERS_EXTRA");
          intent.setComponent(new ComponentName(this,
                                                ListChaptersActivity.class));
	      startActivityForResult(intent, LIST_CHAPTER_ACTIVITY_ID);
        } else {
          Toast.makeText(this, "无目录数据", Toast.LENGTH_SHORT).show();
        }
      }
    }
	
	public void launchBookmarksList(Intent intent) {
        Book book = getBook();
        if (book != null) {
			// Each float holds a page number in its integer part and a scroll position in its
			// fraction. Example: 12.25 becomes page 12's resource name plus "?scrollmark=0.25".
			// Points get ids "0", "1", … and labels 书签0, 书签1, ….
			float[] bookmark = intent.getFloatArrayExtra("bookmark");
			if(bookmark != null) {
				ArrayList<NavPoint> navPoints = new ArrayList<NavPoint>();
				for(int i=0;i<bookmark.length;i++) {
					NavPoint navPoint = new NavPoint(i+"");
					navPoint.setNavLabel("书签"+i);
			        navPoint.setContent(Book.url2ResourceName(book.pageNum2Url((int)bookmark[i]))+"?scrollmark="+(bookmark[i]-(int)bookmark[i]));
			        navPoints.add(navPoint);
				}
	            intent.putExtra("BOOKMARKS_EXTRA", navPoints);
	            intent.setComponent(new ComponentName(this,
	                                                  ListBookmarksActivity.class));
	            startActivityForResult(intent, LIST_BOOKMARK_ACTIVITY_ID);
			} else {
				Toast.makeText(this, "无书签数据", Toast.LENGTH_SHORT).show();
			}
        }
	}
	
  
	/**
	 * Fills the intent with the packed table of contents, the current chapter's URL and the
	 * bookmarks kept by the loading view, then points it at EpubTabActivity. The chapter extras
	 * are skipped when the table is empty; the bookmarks are null when the loading view is absent.
	 */
	public void launchEpubTabActivity(Intent intent) {
        Book book = getBook();
        if (book != null) {
        TableOfContents tableOfContents = book.getTableOfContents();
        if (tableOfContents.size() != 0) {
          tableOfContents.pack(intent, "CHAPTERS_EXTRA");
          intent.putExtra("url", getBook().getChapterUri(getCurrentWebPageIndex()).toString());
        }
        ArrayList<BookMarkEntity> listBookMark=null;
		LoadingWebView loadingWebVew = getLoadingWebView();
		if (loadingWebVew != null) {
			listBookMark = loadingWebVew 
					.getAllBookMarks();
		}
		intent.putExtra("BOOKMARKS_EXTRA", listBookMark);

          intent.setComponent(new ComponentName(this,EpubTabActivity.class));
        }
  }
    
    
	/**
	 * Reuses the open book when the file name matches. A new Book replaces the static
	 * mContentsState used by page-count lookups. Only whether a password was given is logged.
	 */
	public void loadBook(String fileName, String password){
        LogTag.i("", "fileName: " + fileName);
        LogTag.i("", "password: " + (password != null ? "******" : null));

        if(mEpubBook == null || !mEpubBook.getFileName().equals(fileName)) {
            mEpubBook = new Book(fileName, password);
            mContentsState = mEpubBook.getContentsState();
        }
	}
	
	public void initEpubPageView() {		
		// Same margins as the loading view, also passed to the page view itself. The view starts
		// at item 0; initPageSeekBar may jump it to a stored mark later.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		int[] wh = AndroidUtils.getScreenWidthAndHeight(this);
		int topMargin = AndroidUtils.transform(30);
		int margin = (int) (wh[0] * 0.05f);
		lp.setMargins(margin, topMargin, margin, margin);
		
		mEpubPageView = new EpubPageView(this);
		mEpubPageView.setMargin(topMargin,margin);
		mEpubPageView.setBook(mEpubBook);
		mEpubPageView.initialize();
		mEpubPageView.setCurrentItem(0);
		
		mRlParent.addView(mEpubPageView, lp);
	}
	
	public Book getBook(){
	    return mEpubBook;
	}
	
	/**
	 * These navigation helpers delegate to the page view and do nothing before it exists.
	 */
	public void gotoBookPage(int pageNum){
		if (mEpubPageView != null) {
			mEpubPageView.gotoPage(pageNum);
		}
	}
	
	public void gotoPreviousBookPage(boolean last){
		if (mEpubPageView != null) {
			mEpubPageView.gotoPreivousPage(last);
		}
	}
	
	public int getPreviousBookPageCount() {
	    int cnt = 0;
	    if (mEpubPageView != null) {
		    cnt = mEpubPageView.getPreviousPageCount();
		}
		return cnt;
	}
	
	public void gotoNextBookPage(){
		if (mEpubPageView != null) {
			mEpubPageView.gotoNextPage();
		}
	}
	
	//从mEpubPageView中获取当前页码
	public int getBookPageMark() {
		// Returns 0 before the page view exists; updateReadProgress then records 0.01% when a
		// total is known.
		return mEpubPageView != null ? mEpubPageView.getCurrentBookPageNum() : 0;
	}
	
	public int getBookFontSize() {
		return mEpubPageView != null ? mEpubPageView.getFontSize() : DEFAULT_FONT_SIZE;
	}
	
	public int getBookLineHeight() {
		// Falls back to level 2, the same as DEFAULT_LINEHEIGHT.
		return mEpubPageView != null ? mEpubPageView.getLineHeight() : 2;
	}
	
	// 获取当前详细书签
	public Bookmark getBookMark() {
		return mEpubPageView != null ? mEpubPageView.getBookmark() : null;
	}
	
	public void setBookMark() {
		if(mEpubPageView != null) {
			mEpubPageView.setBookMark();
		}
	}
	
	public void searchText(String txt) {
		if(mEpubPageView != null) {
			mEpubPageView.searchText(txt);
		}
	}
	
	public void searchAllText(String txt) {
		if(mEpubPageView != null) {
			mEpubPageView.searchAllText(txt);
		}
	}
	
	public void increaseFontSize() {
		// Refused until pages are counted. At level 5 it only shows a toast. Otherwise it takes
		// the page view's level plus one, clamps it to 1–5 and restyles both web views, for
		// example 3 to 4. The change is persisted only by updateBookFontSize.
		if (!isSettingUpdated()) {
		    ToastUtil.showMessage(MainActivity.this, R.string.epub_msg);
			return ;
		}
		int nSize = mCurFontSize;
        if (nSize == 5) {
            Toast.makeText(this, "已是最大字体", Toast.LENGTH_SHORT).show();
        } else {
            nSize = mEpubPageView.getFontSize();
            nSize = nSize + 1;
            if (nSize < 1) {
                nSize = 1;
            } else if (nSize > 5) {
                nSize = 5;
            }
            if(mEpubPageView != null) {
                mEpubPageView.setFontSize(nSize);
            }
            if(mLoadingWebView != null) {
                mLoadingWebView.setFontSize(nSize);
            }
            mSavedFontSize = nSize;
            mCurFontSize = nSize;
			Log.i("", "increaseFontSize mCurFontSize: " + mCurFontSize);
        }
	}
	
	public void decreaseFontSize() {
		// Mirror of increaseFontSize: level 1 only shows a toast, otherwise the page view's level
		// minus one is clamped and applied to both views.
		if(!isSettingUpdated()) {
		  ToastUtil.showMessage(MainActivity.this, R.string.epub_msg);
			return ;
		}
		int nSize = mCurFontSize;
        if (nSize == 1) {
            Toast.makeText(this, "已是最小字体", Toast.LENGTH_SHORT).show();
        } else {
            nSize = mEpubPageView.getFontSize();
            nSize = nSize - 1;
            if (nSize < 1) {
                nSize = 1;
            } else if (nSize > 5) {
                nSize = 5;
            }
            if(mEpubPageView != null) {
                mEpubPageView.setFontSize(nSize);
            }
            if(mLoadingWebView != null) {
                mLoadingWebView.setFontSize(nSize);
            }
            mSavedFontSize = nSize;
            mCurFontSize = nSize;
			Log.i("", "decreaseFontSize mCurFontSize: " + mCurFontSize);
        }
	}
	
	public void resetFontSize() {
		// Restores level 2 on both views without a bound check or toast, after the same wait for
		// counted pages.
		if (!isSettingUpdated()) {
		    ToastUtil.showMessage(MainActivity.this, R.string.epub_msg);
			return ;
		}
		int nSize = DEFAULT_FONT_SIZE;
			if (mEpubPageView != null) {
			mEpubPageView.setFontSize(nSize);
			}
	    if (mLoadingWebView != null) {
		  mLoadingWebView.setFontSize(nSize);
		}
			mSavedFontSize = nSize;
			mCurFontSize = nSize;
	}
	
	
	public int getCurrentFontSize() {
		return mCurFontSize;
	}
	
	public int getCurrentWebPageIndex() {
		// Returns 0 before the page view exists.
		return mEpubPageView != null ? mEpubPageView.getCurrentWebPagerIndex() : 0;
	}
	
	public void setViewPagerCanScroll(boolean bCanScroll) {
		if (mEpubPageView != null) {
			mEpubPageView.setScanScroll(bCanScroll);
		}
	}
	
	//修改背景颜色，key表示的是选择的颜色名称
	public void setBackgroundColor(String key) {
        // Takes colour names such as "white" or "gray", unlike the numeric keys of setBackground;
        // null gives white. The key is stored in the settings as given, including null.
        bgColor = "#FFFFFF";
        if(key != null) {
            bgColor = colorStringToARGBString(key);
        }
		mRlParent.setBackgroundColor(Color.parseColor(bgColor));
		updateBookBgColor(key);
	}
	
	//根据用户风格选择，设置背景和黑夜模式
	public void setBackground(String key){
		// Numeric keys "1"–"8" pick a colour, and unknown or null keys give white. Key "3" uses a
		// full-page drawable with day mode and returns early. Keys "7" and "8" switch the page
		// view to night mode 1, and all others to day mode 0. The key is saved into the settings.
		bgColor = "#FFFFFF";              //white
		int nMode = 0;
		if(key!=null){
			if(key.equals(EPUB_SETTING_BG_COLOR_TYPE_1)){
				bgColor ="#FFFFFF";
			}
			else if(key.equals(EPUB_SETTING_BG_COLOR_TYPE_2)){
				bgColor = "#cde9cd";
			}
			else if(key.equals(EPUB_SETTING_BG_COLOR_TYPE_3)){
				// The colour is cleared before the drawable is set as the layout background.
				mRlParent.setBackgroundColor(Color.TRANSPARENT);
				mRlParent.setBackgroundResource(R.drawable.epub_bg_cowpaper_full);
				updateBookBgColor(key);
				if (mEpubPageView != null) {
					mEpubPageView.setDayNightMode(nMode);
				}
				return ;
			}
			else if(key.equals(EPUB_SETTING_BG_COLOR_TYPE_4)){
				bgColor = "#e3feff";
			}
			else if(key.equals(EPUB_SETTING_BG_COLOR_TYPE_5)){
				bgColor = "#eee9d2";
			}
			else if(key.equals(EPUB_SETTING_BG_COLOR_TYPE_6)){
				bgColor = "#d2d2d2";
			}
			else if(key.equals(EPUB_SETTING_BG_COLOR_TYPE_7)){
				bgColor = "#7e6a5a";
				nMode = 1;
			}
			else if(key.equals(EPUB_SETTING_BG_COLOR_TYPE_8)){
				bgColor = "#535353";
				nMode = 1;
			}
		}

		if (mEpubPageView != null) {
			mEpubPageView.setDayNightMode(nMode);
		}

		mRlParent.setBackgroundColor(Color.parseColor(bgColor));
		updateBookBgColor(key);
	}
	
	public double convertLineHeight(int lineheight){
	    // Turns a level into a line-height multiplier. The mapping is not in order: 1 gives 1.1, 2
	    // gives 1.8, 3 gives 1.5 and 4 gives 1.2; any other level gives 1.8. The default level 2
	    // therefore yields 1.8.
	    double ret = 1.8;
	    switch(lineheight){
            case 1: //紧凑
                ret = 1.1d;
                break;
            case 2: //1.8倍
                ret = 1.8d;
                break;
            case 3: //1.5倍
                ret = 1.5d;
                break;
            case 4: //正常
                ret = 1.2d;
                break;
	    }
	    return ret;
	}
	
	public void setLineHeight(int lineHeight){
		// Refused until pages are counted. The level is clamped to 1–4, then both views receive
		// the level and its multiplier. It is persisted later through updateBookFontSize, which
		// reads the level back from the page view.
		if (!isSettingUpdated()) {
		    ToastUtil.showMessage(MainActivity.this, R.string.epub_msg);
			return ;
		}
		
		if (lineHeight < 1) {
			lineHeight = 1;
		} else if (lineHeight > 4) {
			lineHeight = 4;
		}
	    double dLineHeight = convertLineHeight(lineHeight);
	    mCurLineHeight = lineHeight;
	    mSavedLineHeight = lineHeight;
		if(mEpubPageView != null)
		    mEpubPageView.setLineHeight(mCurLineHeight, dLineHeight);
		if(mLoadingWebView != null)
		    mLoadingWebView.setLineHeight(mCurLineHeight, dLineHeight);
	}
	//判断横竖屏，非竖屏均按横屏处理
	 public boolean judgeTheORIENTATION(){   
	        // Landscape returns true and portrait false. Any other value is also treated as
	        // landscape, so it selects slice 0 of the page-count table.
	        int orientation = this.getResources().getConfiguration().orientation;
	        if (orientation == Configuration.ORIENTATION_LANDSCAPE)  
	            return true;   
	        else if (orientation == Configuration.ORIENTATION_PORTRAIT)   
	            return false;  
	        return true;  
	    } 
	
	 public void resetLadingNextPage()
	 {
		 Log.i("", "resetLadingNextPage");
		 if(mEpubPageView != null)
			 mEpubPageView.resetLoadingPageFlag();
	 }

	 //保存阅读进度记录并准备上传
	 public void updateAndUploadBookSettings() {
		 // Builds a record holding the read progress as JSON meta (other fields empty) and the
		 // settings as JSON. An existing record of type 9 for this user and book is updated when
		 // it has a non-empty id; otherwise a new one is saved. The record is then queued through
		 // EducationRecordManager. mBookSettings must be non-null.
		 JSONObject jsonObject = new JSONObject();
		 BookSettings bs = mBookSettings;
		 String id = null;
		 String user_id = mSp.getString("user_id", null);
		 String bookID = mSp.getString("bookID", null);
		 bs.setUserId(user_id);
		 bs.setTextBookId(bookID);
		 try {
			 jsonObject.put("userName", "");
			 jsonObject.put("chapter", "");
			 jsonObject.put("readprocess", copyReadProgress);
			 jsonObject.put("page", "");
		 } catch (JSONException e) {
			 e.printStackTrace();
		 }
		 String name = "epub的阅读进度";
		 String settings = BookSettingsUtils.bookSettingsToJson(bs);
		 String meta = jsonObject.toString();
		 EducationRecordDao dao = new EducationRecordDao(this);
		 EducationRecord eRecord = dao.getEducationRecordByType(user_id, bookID, 9);
		 if (eRecord == null) {
			 eRecord = new EducationRecord(bookID);
			 eRecord.setRecordType(9);
		 } else {
			 id = eRecord.getId();
		 }
		 eRecord.setUserId(user_id);
		 // URLEncoder.encode(String) uses the platform default charset; the book id, meta and
		 // settings are all stored encoded.
		 eRecord.setBookId(URLEncoder.encode(bookID));
		 eRecord.setMeta(URLEncoder.encode(meta));
		 eRecord.setShareState(0);
		 eRecord.setName(name);
		 eRecord.setExtra(URLEncoder.encode(settings));
		 eRecord.setTimeCreated(System.currentTimeMillis());
		 eRecord.setPageNum(-1);
		 if (id != null && !id.equals("")) {
			 dao.updateEducationRecordByID(eRecord);
			 Log.i(TAG, "执行了更新进度记录的操作------------");
		 } else {
			 dao.save(eRecord);
			 Log.i(TAG, "执行了保存进度记录的操作-----------------");
		 }
		 EducationRecordManager.prepareToUpdateOrSaveProgress(eRecord);
	 }

	 public void closeDb() {
		 // Nulls each helper after closing, so calling again does nothing. Afterwards
		 // getDbBookSettings returns null and setBookSettings skips its write.
		 if (bookSettingsDb != null) {
			 bookSettingsDb.close();
			 bookSettingsDb = null;
		 }
		 if (noteRecordDb != null) {
			 noteRecordDb.close();
			 noteRecordDb = null;
		 }
	 }

	 public NoteRecordSQLiteDatabase getNoteRecordDb() {
		 return noteRecordDb;
	 }
		
		//添加目录缓存数据
	    public void initCatalog() {
	    	// For each spine chapter, collects the table-of-contents points whose content contains
	    	// "#" and whose URI without the fragment equals the chapter URI. The points and their
	    	// tags are stored under that URI. Chapters with no such points get no entry.
	    	final Book book = getBook();
	        final TableOfContents tableOfContents = book.getTableOfContents();
            if (tableOfContents != null) {
	           final ArrayList<NavPoint> npList = tableOfContents.getNavPoint();
                for (int j = 0; j < getBook().getSpine().size(); j++) {
                    final String uri = getBook().getChapterUri(j).toString();
                    if (!StringUtil.isEmpty(uri)) {
                        final ArrayList<NavPoint> nps = new ArrayList<NavPoint>();
                        final ArrayList<String> npAnchors = new ArrayList<String>();
                        for (int i = 0; i < npList.size(); i++) {
                            if(!StringUtil.isEmpty(npList.get(i).getContent()) &&
                            		(npList.get(i).getContent().contains("#")) &&
                                    uri.equals(npList.get(i).getContentWithoutTag().toString())){
                                nps.add(npList.get(i));
                                npAnchors.add(npList.get(i).getContentTag());
                            }
                        }
                        if (nps.size() > 0) {
                            mCatalogMap.put(uri, nps);
                            mCatalogAnchorMap.put(uri, npAnchors);
                        }
                    }
                }
            }
	    }

	    //更新目录缓存数据
	    public void updateCatalog() {
            // Pushes each chapter's anchor list to the page view; chapters without anchored
            // entries are skipped.
            if ((mCatalogAnchorMap != null) && (mEpubPageView != null)) {
                for (int j = 0; j < getBook().getSpine().size(); j++) {
                    final String httpUri = getBook().getChapterUri(j).toString();
                    if (mCatalogAnchorMap.get(httpUri) != null) {
                        mEpubPageView.updateCatalog(httpUri, mCatalogAnchorMap.get(httpUri));
                    }                
                }
            }
	    }

	    public ArrayList<String> getCurWebCataAnchors(String uriStr) {
            // Returns null for a null URI or for a chapter with no anchored table-of-contents
            // points.
            if ((mCatalogAnchorMap != null) && (uriStr != null)) {
        	    return mCatalogAnchorMap.get(uriStr);
            } else {
        	    return null;
            }
	    }

	    /**
	     * Catalog groups rebuilt in place by updateCatalogData. The same list object is handed out
	     * by getCatalogData and read by the title lookups.
	     */
	    private List<CatalogFragment.GroupItem> items = new ArrayList<CatalogFragment.GroupItem>();
	    
	    /**
	     * For each reported anchor, the first navigation point in table order whose tag contains
	     * the anchor text gets that anchor's position. Matching is by substring, so order decides
	     * ties. The groups are then rebuilt, and the fragment tagged "One" is refreshed when it is
	     * attached. Synchronized so concurrent result batches do not interleave.
	     */
	    public synchronized void updateCatalogResult(ArrayList<AnchorEntity> catalogData) {
            final Book book = getBook();
            final TableOfContents tableOfContents = book.getTableOfContents();
            if (tableOfContents != null) {
                final ArrayList<NavPoint> npList = tableOfContents.getNavPoint();
                if ((catalogData != null) && (catalogData.size() > 0)) {
                    for (int i = 0; i < catalogData.size(); i++) {
                        for (int j = 0; j < npList.size(); j++) {
                            if(!StringUtil.isEmpty(npList.get(j).getContent()) &&
                            		(npList.get(j).getContent().contains("#")) &&
                                  (npList.get(j).getContentTag().toString().contains(catalogData.get(i).getAnchor()))) {
                                npList.get(j).setPos(catalogData.get(i).getPos());
                                break;
                            }
                        }
                    }
                }
                updateCatalogData();
                //初始化
                CatalogFragment fragment = (CatalogFragment)getSupportFragmentManager().findFragmentByTag("One");
                if (fragment != null) {
                    fragment.refrish();
                }
            }
	    }

	    public void updateCatalogData() {
			// Clearing keeps the same list instance that CatalogFragment received from
			// getCatalogData.
			if (items != null)
				items.clear();
			else
				items = new ArrayList<CatalogFragment.GroupItem>();
			final Book book = getBook();
	    	TableOfContents tableOfContents = book.getTableOfContents();
            if (tableOfContents != null && 
            		tableOfContents.getNavPoint() != null) 
            {
                // A grade 0 or 1 point starts a group whose page is getPageNum + 1. The entries
                // after it whose grade is not 1 become children with getPageNum unchanged, until
                // the next grade-1 entry or the end. The i-- hands that entry back to the outer
                // loop. Example: grades [1, 2, 2, 1] give groups at 0 and 3, with 1 and 2 as
                // children of the first.
                for (int i = 0; i < tableOfContents.getNavPoint().size(); i++) {
                    NavPoint nav = tableOfContents.getNavPoint().get(i);
                    CatalogFragment.GroupItem item = null;
                    if(nav.getGrade()==0 || nav.getGrade() == 1){
                        item = new CatalogFragment.GroupItem();
                        item.title = nav.getNavLabel();
                        item.current = i;
                        item.pageNo = getPageNum(tableOfContents.getNavPoint().get(i).getContentWithoutTag().toString(),tableOfContents.getNavPoint().get(i).getPos())+1;
                    }
                    if (i < tableOfContents.getNavPoint().size() - 1){
                        // 收集后续子目录，遇到下一个一级目录或到末尾时回退索引
                        while (true) {
                            i++;
                            if (tableOfContents.getNavPoint().get(i).getGrade() != 1) {
                                CatalogFragment.ChildItem child = new CatalogFragment.ChildItem();
                                child.title = tableOfContents.getNavPoint().get(i).getNavLabel();
                                child.current = i;
                                child.pageNo = getPageNum(tableOfContents.getNavPoint().get(i).getContentWithoutTag().toString(),tableOfContents.getNavPoint().get(i).getPos());
                                item.items.add(child);
                                if (i < tableOfContents.getNavPoint().size() - 1) {
                                    continue;
                                }
                            }
                            i--;
                            break;
                        }
                    }
                    if(item != null){
                        items.add(item);
                    }
                }
            }
	    }

	    public String getPageTitleByPageNo(int pageNo) {
	        String str = "";
			// Finds the group whose range [page, next group's page) holds pageNo, then refines to
			// a child by the same rule. Pages before the first child keep the group title; pages
			// from the last child onward take the last child. Pages from the last group onward use
			// that group. Before the first group the result is "". Example: group at 10 with
			// children at 11 and 14 gives the group title for 10, the first child for 12 and the
			// second for 20.
			if (items != null && items.size() > 0 && pageNo >= items.get(0).pageNo) {
				if (pageNo < items.get(items.size() - 1).pageNo) {
					for (int i = 0; i < items.size() - 1; i++) {
						if (pageNo >= items.get(i).pageNo && pageNo < items.get(i + 1).pageNo) {
							str = items.get(i).title;
							if (items.get(i).items != null
									&& items.get(i).items.size() > 0) {
								int sizeChilds = items.get(i).items.size();
								if (pageNo >= items.get(i).items.get(sizeChilds - 1).pageNo) {
									str = items.get(i).items.get(sizeChilds - 1).title;
								} else {
									for (int j = 0; j < sizeChilds - 1; j++) {
										if (pageNo >= items.get(i).items.get(j).pageNo
												&& pageNo < items.get(i).items.get(j + 1).pageNo) {
											str = items.get(i).items.get(j).title;
											break;
										}
									}
								}
							}
							break;
						}
					}
				} else {
					str = items.get(items.size() - 1).title;
					if (items.get(items.size() - 1).items != null	&& items.get(items.size() - 1).items.size() > 0) {
						int sizeChilds = items.get(items.size() - 1).items.size();
						if (pageNo < items.get(items.size() - 1).items.get(sizeChilds - 1).pageNo) {
							for (int j = 0; j < sizeChilds - 1; j++) {
								if (pageNo >= items.get(items.size() - 1).items.get(j).pageNo
										&& pageNo < items.get(items.size() - 1).items.get(j + 1).pageNo) {
									str = items.get(items.size() - 1).items.get(j).title;
									break;
								}
							}
						} else {
							str = items.get(items.size() - 1).items.get(sizeChilds - 1).title;
						}
					}
				}
			}
			return str;
		}
		
		public String getChapterTitleByPageNo(int pageNo) {
	        String str = "";
			// Same group search as getPageTitleByPageNo without the child step, so only top-level
			// titles are returned.
			if (items != null && items.size() > 0 && pageNo >= items.get(0).pageNo) {
				if (pageNo < items.get(items.size() - 1).pageNo) {
					for (int i = 0; i < items.size() - 1; i++) {
						if (pageNo >= items.get(i).pageNo && pageNo < items.get(i + 1).pageNo) {
							str = items.get(i).title;
							break;
						}
					}
				} else {
					str = items.get(items.size() - 1).title;
				}
			}
			return str;
		}

	    public String getTitleByPageNo(int pageNo) {
	        // Page 1 and below always show the fixed cover label; later pages use the catalog
	        // lookup. The seek-bar info label uses this method.
	        String str = "封面";
			if (pageNo > 1) {
				str = getPageTitleByPageNo(pageNo);
			}
			
			return str;
		}
		
		public String getChapterTitle(int pageNo) {
	        // Group-level counterpart used for the title bar; page 1 and below show the cover
	        // label.
	        String str = "封面";
			if (pageNo > 1) {
				str = getChapterTitleByPageNo(pageNo);
			}
			return str;
		}
		
	    public void setTitleBarByPageNo(int pageNo) {
	    	String str = getChapterTitle(pageNo);
	    	// Titles longer than 15 characters keep the first 15 followed by "......". Example: a
	    	// 20-character title shows 15 characters plus the dots.
	    	if(StringUtil.isEmpty(str)) {
	    		setTitleBar("");
	    	} else {
	    		if(str.length()>15)
	    			str = str.substring(0, 15)+"......";
	    		setTitleBar(str);
	    	}
	    }

		public String getNavLabel(Uri uri) {
			// The first pass returns the label of the first point targeting uri that has a
			// fragment tag. When there is none, a second pass takes the first grade-1 point for
			// that uri. Labels are cut to 15 characters plus "......"; "" is returned when nothing
			// matches or the table is empty.
			String label = "";
			if (mEpubBook != null && uri != null) {
				TableOfContents table = mEpubBook.getTableOfContents();
				if (table.size() == 0)
					return label;
				
				String parent = null;
				for (int i = 0; i < table.size(); i++) {
					NavPoint np = table.get(i);
					if (np.getContentWithoutTag().equals(uri) && np.getContentTag() != null) {
		                label = np.getNavLabel();
		                if(np.getNavLabel().length()>15) {
		                	label = np.getNavLabel().substring(0,15)+"......";
		                }
	            		return label;
					}
				}
				
				if (TextUtils.isEmpty(parent)) {
					for (int i = 0; i < table.size(); i++) {
						NavPoint np = table.get(i);
						if (np.getContentWithoutTag().equals(uri) && np.getGrade() == 1) {
			                label = np.getNavLabel();
			                if(np.getNavLabel().length()>15) {
			                	label = np.getNavLabel().substring(0,15)+"......";
			                }
		            		return label;
						}
					}
				}
			}
			
			return label;
		}

		//获取翻页对应到全书中的页数
		public int getPageNum(String uri,String l){    
            // Converts a chapter URI plus a pixel offset string into a book page. The in-chapter
            // page is offset / web width, rounded up when there is a remainder, and the page
            // counts of all earlier chapters are added for the current orientation and style.
            // Example: width 1000 and offset 2500 give 3; earlier chapters of 10 and 20 pages make
            // 33. An empty offset counts as 0, so a chapter start gets just the earlier total. An
            // empty URI returns only the in-chapter part.
            boolean bRet = judgeTheORIENTATION();
        	int w = MainActivity.getWebViewWidth();
			Log.i(TAG, "[getPageNum] w=" + w);
			float f;
			if(StringUtil.isEmpty(l))
				f = 0;
			else
				f = Float.parseFloat(l);
			
			int pageNum = (int)(f/w);
			int remainder = (int)(f%w);
			Log.i(TAG, "[getPageNum] remainder: " + remainder);
			if(remainder > 0) {// 不足一页按一页计
				pageNum = pageNum + 1;
			}			
			Log.i(TAG, "[getPageNum] totalPage: " + pageNum);	   		   
		   int totalPage = 0;
		   ContentsState contentsState = MainActivity.getBookContentsState();
		   if (StringUtil.isEmpty(uri))
			   return totalPage + pageNum;
		   
		   int nIndex = contentsState.find(Uri.parse(uri));
		   Log.i(TAG, "[getPageNum] uri " + uri);
		   Log.i(TAG, "[getPageNum] pageNum "+pageNum);
		   
		   Log.i(TAG, "[getPageNum] pageIndex"+nIndex);
		   int nCnt = 0;
		   for(int i=0; i < nIndex; i++){
	            nCnt = contentsState.getPageCount(bRet,contentsState.getResourceUri(i), mCurFontSize, mCurLineHeight);
	            Log.i(TAG, "[getPageNum] cnt[" + i + "]=" + nCnt);
	            totalPage = totalPage + nCnt;
           }
           Log.i(TAG,"[getPageNum] book page num "+totalPage+pageNum);
		   return totalPage + pageNum;
		}

    /**
     * Reads every stored bookmark and hands the list to the loading view. launchEpubTabActivity
     * reads the list back from there. Nothing is handed over when the loading view is absent.
     */
    private void initBookMark() {

        // 从数据库获取所有书签
        EpubBookMarkManager epubBookMarkManager = new EpubBookMarkManager(
                MainActivity.this);
        ArrayList<BookMarkEntity> listBookMark = epubBookMarkManager
                .getAllBookMarks();
        
        LoadingWebView loadingWebVew = getLoadingWebView();
        if (loadingWebVew != null) {
            loadingWebVew.initAllBookMarks(listBookMark);
        }
    }

    /**
     * Returns the live group list, which updateCatalogData clears and refills.
     */
    public List<CatalogFragment.GroupItem> getCatalogData() {
        return items;
    }
}
