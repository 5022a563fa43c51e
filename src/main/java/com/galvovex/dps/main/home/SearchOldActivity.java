/*
 * Provides a search screen that shows hot and recent keyword labels, runs paged keyword searches
 * against the cloud platform and lets the user narrow the results by resource type. On start it
 * does one of two things. It searches a keyword passed in the intent, or it loads the label lists
 * in a background task: hot keywords come from the network on WiFi and otherwise from the local
 * history database, while recent keywords always come from that database. Typing a keyword,
 * tapping a label or a sort tab, and pulling to load more all lead to searchSortDataByType. That
 * method starts a background task that fetches one page into mSaleBooks and rebuilds the per-type
 * lists, and updateView then shows the result panel. The filter popup combines the per-type lists
 * into mShowBooks. mIsCancel decides whether the right header button clears the search or opens
 * that popup.
 */
package com.galvovex.dps.main.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.db.cf.business.SearchHistorySQLiteDatabase;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.db.cf.entity.SearchHistory;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.entity.HotSearch;
import com.galvovex.dps.db.cloudplatforms.entity.SearchResult;
import com.galvovex.dps.db.cloudplatforms.entity.SearchResultData;
import com.galvovex.dps.db.cloudplatforms.entity.SearchResultRes;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.FlowLayout.FlowLayout;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.galvovex.dps.view.pullable.PullToRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements the pull-to-refresh callbacks itself. onRefresh only ends the animation, while
 * onLoadMore requests the next page of the current keyword.
 */
public class SearchOldActivity extends Activity implements
		PullToRefreshLayout.OnRefreshListener {
	/**
	 * Value of the "from" intent extra. Only the value "CategoryRecommendFragment" changes
	 * start-up behaviour, as decided in getCategoryRecommendSearchData.
	 */
	private String from;
	/**
	 * Keyword from the "search" intent extra. It is searched immediately when from matches the
	 * category origin.
	 */
	private String searchText;
	/**
	 * Number of result rows covered by the filter popup's current selection. The click toggles
	 * adjust it step by step and setTempListData recomputes it from the combined list.
	 */
	private int mCount = 0;
	/**
	 * Sort tabs. The selected one is tinted with COLOR_1 and the other three with COLOR_2.
	 */
	private TextView mTvSort1;
	private TextView mTvSort2;
	private TextView mTvSort3;
	private TextView mTvSort4;
	/**
	 * One-based page last requested. It is reset to 1 for every new search and incremented by
	 * onLoadMore.
	 */
	private int mCurrentPage;
	/**
	 * Page count reported by the server. It is replaced only when a response gives an all-digit
	 * pages value, so after a fresh search whose response lacks one it stays 1 and load-more stops
	 * after the first page.
	 */
	private int mTotalPage;
	private static final String COLOR_1 = "#ff6600";
	private static final String COLOR_2 = "#323232";
	/**
	 * Rows requested per page, passed to every page request.
	 */
	private static final int SEARCH_ROW_NUM = 10;
	/**
	 * The four sort types double as indexes into Constant.SEARCH_SORT_TYPES, so they must stay 0
	 * to 3 in tab order.
	 */
	private static final int SORT_TYPE_1 = 0;
	private static final int SORT_TYPE_2 = 1;
	private static final int SORT_TYPE_3 = 2;
	private static final int SORT_TYPE_4 = 3;
	/**
	 * Kept across keyword changes, so a new keyword is searched with the last chosen sort.
	 */
	private int mCurrentSortType = SORT_TYPE_1;
	/**
	 * Hot and recent label lists. It stays null until GetDataTask has run getData. While it is
	 * null insertRecentKeyword records nothing, which is the case when the screen opened straight
	 * into a search.
	 */
	private SearchHistoryData mSearchHistoryData;
	private FlowLayout mHotLayout;
	private FlowLayout mRecentLayout;
	private InputMethodManager mInputMethodManager;
	private LayoutInflater mInflater;
	private EditText mEtSearch;
	private ImageView mIvTopMenuReturn;
	private TextView mTvTopMenuRight;
	private Context mContext;
	/**
	 * Keyword of the last search started. insertRecentKeyword compares against it, sort tabs and
	 * load-more reuse it, and the cancel button sets it to null.
	 */
	private String mCurrentKeyword;
	/**
	 * Runs a search only for the keyboard's search action. Returning false leaves the event to the
	 * default editor handling.
	 */
	public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				mEtSearch.clearFocus();
				String keyword = mEtSearch.getText().toString();
				searchDataByKeyWord(keyword);
			}
			return false;
		}
	};

	/**
	 * The history panel and the result panel share the screen. updateView and the search field's
	 * touch listener each show one and hide the other.
	 */
	private RelativeLayout mHistoryLayout;
	private RelativeLayout mResultLayout;
	/**
	 * Result list view. initView adds it once to mResultContentLayout and updateView feeds it.
	 */
	private SubModuleContentView5 mSearchResultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intent extras are read first so that the start-up decision in
		// getCategoryRecommendSearchData has them. requestWindowFeature must come before
		// setContentView or the platform throws.
		getIntentData();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_search_layout);
		mInflater = LayoutInflater.from(this);
		StatusBarUtil.setAllTransparent(this);

		mContext = this;
		// 初始化本地缓存数据库
		mSearchHistorySQLiteData = new SearchHistorySQLiteDatabase(mContext);
		// The history database is created before getCategoryRecommendSearchData runs, because both
		// of that method's paths read or write history rows.
		initView();
		getCategoryRecommendSearchData();
	}

	/**
	 * Fills the hot and recent label panels. getData runs off the UI thread and updateData builds
	 * the label views afterwards.
	 */
	private void loadData() {
		//加载数据
		GetDataTask task = new GetDataTask();
		task.execute();
	}

	/**
	 * Anchor view under which the filter popup drops down.
	 */
	private View rightPoint;
	private PullToRefreshLayout mPullToRefreshLayout;
	private LinearLayout mResultContentLayout;
	/**
	 * Per-type row counts for the current mSaleBooks, recomputed by filterBooks. mWordCount is
	 * reset there, but no type code maps to it.
	 */
	private int mEBookCount = 0;
	private int mVideoCount = 0;
	private int mAudioCount = 0;
	private int mWordCount = 0;
	private int mPPTCount = 0;
	private int mPDFCount = 0;

	/**
	 * 初始化所有的View对象，并设置对应的监听器
	 */
	private void initView() {
		rightPoint = findViewById(R.id.view_right_point);
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(this);
		mPullToRefreshLayout.scrollTo(0, 0);

		mTvSort1 = (TextView) findViewById(R.id.tv_sort_1);
		mTvSort2 = (TextView) findViewById(R.id.tv_sort_2);
		mTvSort3 = (TextView) findViewById(R.id.tv_sort_3);
		mTvSort4 = (TextView) findViewById(R.id.tv_sort_4);
		mHistoryLayout = (RelativeLayout) findViewById(R.id.history_layout);
		mResultLayout = (RelativeLayout) findViewById(R.id.result_layout);
		mResultContentLayout = (LinearLayout) findViewById(R.id.result_content_layout);
		mHotLayout = (FlowLayout) findViewById(R.id.hot_flowlayout);
		mRecentLayout = (FlowLayout) findViewById(R.id.recent_flowlayout);
		mIvTopMenuReturn = (ImageView) findViewById(R.id.iv_topmenu_left_image);
		mTvTopMenuRight = (TextView) findViewById(R.id.tv_topmenu_right);
		mEtSearch = (EditText) findViewById(R.id.et_topmenu_search);
		mEtSearch.setOnEditorActionListener(editorActionListener);

		mSearchResultView = new SubModuleContentView5(mContext);

		mResultContentLayout.addView(mSearchResultView);

		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mIvTopMenuReturn.setOnClickListener(mClickListener);
		mTvTopMenuRight.setOnClickListener(mClickListener);
		mTvSort1.setOnClickListener(mClickListener);
		mTvSort2.setOnClickListener(mClickListener);
		mTvSort3.setOnClickListener(mClickListener);
		mTvSort4.setOnClickListener(mClickListener);

		// The popup is built once here. Its views and selection flags persist for the life of the
		// activity, so selections carry over between openings.
		createRightPopup(rightPoint);
		// Any touch on the field switches back to the history panel and puts the right button into
		// cancel mode. Returning false lets the EditText still handle the touch itself, such as
		// placing the cursor.
		mEtSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEtSearch.requestFocus();
				mInputMethodManager.showSoftInput(mEtSearch,
						InputMethodManager.SHOW_FORCED);

				mHistoryLayout.setVisibility(View.VISIBLE);
				mResultLayout.setVisibility(View.INVISIBLE);
				mIsCancel = true;
				mTvTopMenuRight.setText("取消");
				return false;
			}
		});
	}

	private PopupWindow rightPopup;
	private TextView mEBook;
	private TextView mVideo;
	private TextView mAudio;
	private TextView mWord;
	private TextView mPPT;
	private TextView mPDF;
	private TextView mReset;
	private TextView mSure;

	@SuppressLint("NewApi")
	private void createRightPopup(View view) {
		View popupLayout = LayoutInflater.from(this).inflate(
				R.layout.popup_category_filter, null);
		rightPopup = new PopupWindow(popupLayout,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A non-null background is what lets a PopupWindow close on outside touches and the back
		// key on older Android releases.
		rightPopup.setBackgroundDrawable(new BitmapDrawable());

		// Restores full window opacity whenever the popup closes, whether through 确定 or an outside
		// touch, undoing the half opacity set in showPopup.
		rightPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@SuppressLint("NewApi")
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow()
						.getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});

		mEBook = (TextView) popupLayout.findViewById(R.id.tv_ebook);
		mVideo = (TextView) popupLayout.findViewById(R.id.tv_video);
		mAudio = (TextView) popupLayout.findViewById(R.id.tv_voice);
		mWord = (TextView) popupLayout.findViewById(R.id.tv_word);
		mPPT = (TextView) popupLayout.findViewById(R.id.tv_PPT);
		mPDF = (TextView) popupLayout.findViewById(R.id.tv_PDF);
		mReset = (TextView) popupLayout.findViewById(R.id.tv_reset);
		mSure = (TextView) popupLayout.findViewById(R.id.tv_sure);

		mSure.setText("确定");

		// 注册每个item的点击事件
		mEBook.setOnClickListener(mClickListener);
		mVideo.setOnClickListener(mClickListener);
		mAudio.setOnClickListener(mClickListener);
		mWord.setOnClickListener(mClickListener);
		mPPT.setOnClickListener(mClickListener);
		mPDF.setOnClickListener(mClickListener);
		mSure.setOnClickListener(mClickListener);
		mReset.setOnClickListener(mClickListener);
	}

	private boolean isEbookSelected;
	private boolean isVideoSelected;
	private boolean isAudioSelected;
	private boolean isWordSelected;
	private boolean isPptSelected;
	private boolean isPdfSelected;
	/**
	 * One listener serves the header, the sort tabs and the popup items, dispatching on the
	 * clicked view's id.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_topmenu_right:
				// In cancel mode the history panel is shown, and the button clears the field and
				// forgets the keyword. Sort taps and load-more then do nothing until a new search.
				// Once results are shown, the button opens the filter popup instead.
				if (mIsCancel) {
					mEtSearch.setText("");
					mCurrentKeyword = null;
				} else {
					showPopup(rightPoint);
				}
				break;
			// Each sort tab stores its type, recolours the tabs and reruns the current keyword
			// from page 1. With no keyword yet, only the colours change.
			case R.id.tv_sort_1:
				mCurrentSortType = SORT_TYPE_1;

				mTvSort1.setTextColor(Color.parseColor(COLOR_1));
				mTvSort2.setTextColor(Color.parseColor(COLOR_2));
				mTvSort3.setTextColor(Color.parseColor(COLOR_2));
				mTvSort4.setTextColor(Color.parseColor(COLOR_2));
				searchDataByKeyWord(mCurrentKeyword);
				break;
			case R.id.tv_sort_2:
				mCurrentSortType = SORT_TYPE_2;

				mTvSort1.setTextColor(Color.parseColor(COLOR_2));
				mTvSort2.setTextColor(Color.parseColor(COLOR_1));
				mTvSort3.setTextColor(Color.parseColor(COLOR_2));
				mTvSort4.setTextColor(Color.parseColor(COLOR_2));
				searchDataByKeyWord(mCurrentKeyword);
				break;
			case R.id.tv_sort_3:
				mCurrentSortType = SORT_TYPE_3;

				mTvSort1.setTextColor(Color.parseColor(COLOR_2));
				mTvSort2.setTextColor(Color.parseColor(COLOR_2));
				mTvSort3.setTextColor(Color.parseColor(COLOR_1));
				mTvSort4.setTextColor(Color.parseColor(COLOR_2));
				searchDataByKeyWord(mCurrentKeyword);
				break;
			case R.id.tv_sort_4:
				mCurrentSortType = SORT_TYPE_4;

				mTvSort1.setTextColor(Color.parseColor(COLOR_2));
				mTvSort2.setTextColor(Color.parseColor(COLOR_2));
				mTvSort3.setTextColor(Color.parseColor(COLOR_2));
				mTvSort4.setTextColor(Color.parseColor(COLOR_1));
				searchDataByKeyWord(mCurrentKeyword);
				break;
			case R.id.iv_topmenu_left_image:
				exit();
				break;
			// Popup items only toggle their selection. Nothing is refiltered until 确定 calls
			// setSure.
			case R.id.tv_ebook:
				clickEbook();
				break;
			case R.id.tv_video:
				clickVideo();
				break;
			case R.id.tv_voice:
				clickAudio();
				break;
			case R.id.tv_word:
				clickWord();
				break;
			case R.id.tv_PPT:
				clickPpt();
				break;
			case R.id.tv_PDF:
				clickPdf();
				break;
			case R.id.tv_reset:
				setReset();
				break;
			case R.id.tv_sure:
				setSure();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * All rows loaded for the current keyword across pages. The six per-type lists below are
	 * subsets that filterBooks rebuilds from it.
	 */
	private ArrayList<SaleBook> mSaleBooks = new ArrayList<SaleBook>();
	private ArrayList<SaleBook> mEBooks = new ArrayList<SaleBook>();
	private ArrayList<SaleBook> mVideoBooks = new ArrayList<SaleBook>();
	private ArrayList<SaleBook> mAudioBooks = new ArrayList<SaleBook>();
	private ArrayList<SaleBook> mWordBooks = new ArrayList<SaleBook>();
	private ArrayList<SaleBook> mPPTBooks = new ArrayList<SaleBook>();
	private ArrayList<SaleBook> mPDFBooks = new ArrayList<SaleBook>();

	/**
	 * 根据关键字查询并制定排序规则<br/>
	 * 
	 * @param key
	 */
	private void searchDataByKeyWord(String key) {
		// A null or blank key is ignored, so sort tabs and cleared searches start no request.
		if (key == null || key.trim().length() == 0)
			return;
		mInputMethodManager.hideSoftInputFromWindow(
				mEtSearch.getWindowToken(), 0);

		// A new search always restarts paging. mTotalPage rises above 1 only when the first
		// response reports its page count.
		mCurrentPage = 1;
		mTotalPage = 1;
		// Types 1 to 3 index the sort-type array directly, and anything else falls back to index
		// 0. The direction is always SEARCH_SORT_DIRS[1]. For example, the third tab (SORT_TYPE_3
		// = 2) sends SEARCH_SORT_TYPES[2].
		switch (mCurrentSortType) {
		case SORT_TYPE_2:
		case SORT_TYPE_3:
		case SORT_TYPE_4:
			searchSortDataByType(Constant.SEARCH_SORT_TYPES[mCurrentSortType], Constant.SEARCH_SORT_DIRS[1], key);
			break;
		default:
			searchSortDataByType(Constant.SEARCH_SORT_TYPES[SORT_TYPE_1], Constant.SEARCH_SORT_DIRS[1], key);
			break;
		}
	}

	/**
	 * 根据指定排序类型查询<br/>
	 * 
	 * @param sortType 排序类型
	 * @param dir 排序方向
	 * @param key 查询的关键字
	 */
	private void searchSortDataByType(String sortType, String dir, String key) {
		// Nothing happens unless the sort type is non-empty and listed in ARRAY_SEARCH_SORT_TYPES,
		// and the key is non-empty. When the check fails no task runs, so no task completes the
		// pull layout either.
		if (!StringUtil.isEmpty(sortType)
				&& Constant.ARRAY_SEARCH_SORT_TYPES.contains(sortType)
				&& !StringUtil.isEmpty(key)) {
			mInputMethodManager.hideSoftInputFromWindow(
					mEtSearch.getWindowToken(), 0);
			GetSearchSortDataTask task = new GetSearchSortDataTask();
			// An empty or unlisted direction is replaced with SEARCH_SORT_TYPES[1] before the
			// request is made.
			if (StringUtil.isEmpty(dir) || !Constant.ARRAY_SEARCH_SORT_DIRS.contains(dir)) {
				dir = Constant.SEARCH_SORT_TYPES[SORT_TYPE_2];
			}
			// The array order must match the indexes GetSearchSortDataTask reads: 0 is the sort
			// type, 1 the direction and 2 the key.
			String[] params = {sortType, dir, key};
			task.execute(params);
		}
	}

	/**
	 * Records a keyword as recent history and is called from the worker thread before
	 * mCurrentKeyword changes. By operator precedence the guard is (same as the previous keyword)
	 * OR (labels never loaded). Searching the same keyword twice in a row therefore stores it
	 * once.
	 */
	private void insertRecentKeyword(String key) {
		if (mCurrentKeyword != null && mCurrentKeyword.equals(key)
				|| mSearchHistoryData == null) {
			return;
		}

		// Only the list loaded by getData is checked for duplicates. This method does not add to
		// that list, so the recent panel shows new keywords only after the labels are loaded
		// again.
		ArrayList<String> recentData = mSearchHistoryData.getRecentData();
		if (recentData == null || recentData.size() <= 0) {
			insertSearchHistory(key, "recent");
		} else {
			if (recentData.contains(key)) {
				return;
			}
			insertSearchHistory(key, "recent");
		}
	}

	private SearchHistorySQLiteDatabase mSearchHistorySQLiteData;

	/**
	 * Writes one history row of the given type ("hot" or "recent" in this class), stamped with
	 * local time in the pattern yyyy-MM-dd HH:mm:ss. After onDestroy has nulled the database it
	 * does nothing.
	 */
	private void insertSearchHistory(String key, String type) {
		if (mSearchHistorySQLiteData == null) {
			return;
		}

		SearchHistory item = new SearchHistory();
		item.setHistory(key);
		item.setHistoryType(type);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		item.setCreatetime(df.format(new Date()));
		mSearchHistorySQLiteData.insert(item);
	}

	/**
	 * Union of the selected per-type lists. setTempListData rebuilds it and setReset empties it.
	 */
	private ArrayList<SaleBook> mShowBooks = new ArrayList<SaleBook>();

	/**
	 * 获取默认查询参数查询结果<br/>
	 * 
	 * @param key 查询的关键字
	 * @param cur_page 第几页
	 * @param row_num 每页多少条数据
	 */
	private void getSearchData(String key, int cur_page, int row_num) {
		// Without an active WiFi connection nothing is fetched, and mSaleBooks keeps its earlier
		// rows, which the task then shows again.
		if (HttpUtils.checkWiFiActive(mContext)) {
			ArrayList<SaleBook> data = getSearchDataFromNet(key, cur_page,
					row_num);
			// Page 1 replaces the previous keyword's rows and later pages append. Clearing happens
			// even when the request returns nothing, so a failed first page leaves an empty list.
			if (cur_page == 1) {
				mSaleBooks.clear();
				filterBooks();
			}
			// The category lists are rebuilt when page 1 clears the list or the page brought rows.
			if (data != null && data.size() > 0) {
				mSaleBooks.addAll(data);
				filterBooks();
			}
		}
	}

	/**
	 * 根据传入参数查询结果<br/>
	 * 
	 * @param key 查询的关键字
	 * @param cur_page 第几页
	 * @param row_num 每页多少条数据
	 * @param sortType 排序类型
	 * @param dir 排序方向
	 */
	private void getSearchSortData(String key, int cur_page, int row_num, String sortType, String dir) {
		// Same flow as getSearchData but through the sorted request. It runs on the worker thread
		// of the task that searchSortDataByType starts.
		if (HttpUtils.checkWiFiActive(mContext)) {
			ArrayList<SaleBook> data = getNewSearchSortDataFromNet(key,
					cur_page, row_num, sortType, dir);
			// For example, with 10 rows per page, page 1 leaves 10 rows in mSaleBooks. A page-2
			// response of 4 rows then grows it to 14 before the per-type lists are rebuilt.
			if (cur_page == 1) {
				mSaleBooks.clear();
				filterBooks();
			}
			if (data != null && data.size() > 0) {
				mSaleBooks.addAll(data);
				filterBooks();
			}
		}
	}

	/** 
	* @Description: 将数据分类
	*/
	private void filterBooks() {
		// Every count, the filter tally mCount and all six per-type lists are reset before
		// rebuilding. It can therefore run after each page and always reflects the whole of
		// mSaleBooks.
		mCount = 0;
		mEBookCount = 0;
		mVideoCount = 0;
		mAudioCount = 0;
		mWordCount = 0;
		mPPTCount = 0;
		mPDFCount = 0;
		mEBooks.clear();
		mVideoBooks.clear();
		mAudioBooks.clear();
		mWordBooks.clear();
		mPPTBooks.clear();
		mPDFBooks.clear();
		if(mSaleBooks == null || mSaleBooks.size() <= 0){
			return;
		}
		int size = mSaleBooks.size();
		int type;
		for (int i = 0; i < size; i++) {
			// FileHelper.getBooksType maps each row's resource form to a type code, so each row
			// lands in at most one per-type list.
			type = FileHelper.getBooksType(mSaleBooks.get(i).getResourceForm());
			// Codes 0 and 2 both count as e-books, 4 as video, 3 as audio, 1 as PDF and 9 as PPT.
			// Any other code stays only in mSaleBooks, so such a row is visible only when no
			// filter is selected. For example, rows with codes 0, 2, 9 and an unmatched code give
			// mEBookCount 2 and mPPTCount 1, and the fourth row goes into no list.
			switch (type) {
				case 0:
				case 2:
					mEBookCount++;
					mEBooks.add(mSaleBooks.get(i));
					break;
				case 4:
					mVideoCount++;
					mVideoBooks.add(mSaleBooks.get(i));
					break;
				case 3:
					mAudioCount++;
					mAudioBooks.add(mSaleBooks.get(i));
					break;
				case 1:
					mPDFCount++;
					mPDFBooks.add(mSaleBooks.get(i));
					break;
				case 9:
					mPPTCount++;
					mPPTBooks.add(mSaleBooks.get(i));
					break;
				default:
					break;
			}
		}
	}
	/**
	 * 获取默认的书籍数据<br/>
	 */
	private ArrayList<SaleBook> getDefaultBookData() {
		// Builds twelve fixed sample rows, each with book type 1, price 10元 and the same
		// description, author and publisher. They are spread over sub-module ids 11, 12, 21 and 22
		// and numbered with order values 1 to 12.
		SaleBook saleBook11 = new SaleBook();
		saleBook11.setSaleBookId("11");
		saleBook11.setSaleBookName("图书11");
		saleBook11.setDescription("图书描述");
		saleBook11.setAuthor("作者");
		saleBook11.setPublish("出版社");
		saleBook11.setPrice("10元");
		saleBook11.setBookType(1);
		saleBook11.setSubModuleId("11");
		saleBook11.setOrderNo("1");

		SaleBook saleBook12 = new SaleBook();
		saleBook12.setSaleBookId("12");
		saleBook12.setSaleBookName("图书12");
		saleBook12.setDescription("图书描述");
		saleBook12.setAuthor("作者");
		saleBook12.setPublish("出版社");
		saleBook12.setPrice("10元");
		saleBook12.setBookType(1);
		saleBook12.setSubModuleId("11");
		saleBook12.setOrderNo("2");

		SaleBook saleBook13 = new SaleBook();
		saleBook13.setSaleBookId("13");
		saleBook13.setSaleBookName("图书13");
		saleBook13.setDescription("图书描述");
		saleBook13.setAuthor("作者");
		saleBook13.setPublish("出版社");
		saleBook13.setPrice("10元");
		saleBook13.setBookType(1);
		saleBook13.setSubModuleId("11");
		saleBook13.setOrderNo("3");

		SaleBook saleBook14 = new SaleBook();
		saleBook14.setSaleBookId("14");
		saleBook14.setSaleBookName("图书14");
		saleBook14.setDescription("图书描述");
		saleBook14.setAuthor("作者");
		saleBook14.setPublish("出版社");
		saleBook14.setPrice("10元");
		saleBook14.setBookType(1);
		saleBook14.setSubModuleId("11");
		saleBook14.setOrderNo("4");

		SaleBook saleBook15 = new SaleBook();
		saleBook15.setSaleBookId("15");
		saleBook15.setSaleBookName("图书15");
		saleBook15.setDescription("图书描述");
		saleBook15.setAuthor("作者");
		saleBook15.setPublish("出版社");
		saleBook15.setPrice("10元");
		saleBook15.setBookType(1);
		saleBook15.setSubModuleId("11");
		saleBook15.setOrderNo("5");

		SaleBook saleBook16 = new SaleBook();
		saleBook16.setSaleBookId("16");
		saleBook16.setSaleBookName("图书16");
		saleBook16.setDescription("图书描述");
		saleBook16.setAuthor("作者");
		saleBook16.setPublish("出版社");
		saleBook16.setPrice("10元");
		saleBook16.setBookType(1);
		saleBook16.setSubModuleId("11");
		saleBook16.setOrderNo("6");

		SaleBook saleBook17 = new SaleBook();
		saleBook17.setSaleBookId("17");
		saleBook17.setSaleBookName("图书17");
		saleBook17.setDescription("图书描述");
		saleBook17.setAuthor("作者");
		saleBook17.setPublish("出版社");
		saleBook17.setPrice("10元");
		saleBook17.setBookType(1);
		saleBook17.setSubModuleId("12");
		saleBook17.setOrderNo("7");

		SaleBook saleBook18 = new SaleBook();
		saleBook18.setSaleBookId("18");
		saleBook18.setSaleBookName("图书18");
		saleBook18.setDescription("图书描述");
		saleBook18.setAuthor("作者");
		saleBook18.setPublish("出版社");
		saleBook18.setPrice("10元");
		saleBook18.setBookType(1);
		saleBook18.setSubModuleId("12");
		saleBook18.setOrderNo("8");

		SaleBook saleBook21 = new SaleBook();
		saleBook21.setSaleBookId("21");
		saleBook21.setSaleBookName("图书21");
		saleBook21.setDescription("图书描述");
		saleBook21.setAuthor("作者");
		saleBook21.setPublish("出版社");
		saleBook21.setPrice("10元");
		saleBook21.setBookType(1);
		saleBook21.setSubModuleId("21");
		saleBook21.setOrderNo("9");

		SaleBook saleBook22 = new SaleBook();
		saleBook22.setSaleBookId("22");
		saleBook22.setSaleBookName("图书22");
		saleBook22.setDescription("图书描述");
		saleBook22.setAuthor("作者");
		saleBook22.setPublish("出版社");
		saleBook22.setPrice("10元");
		saleBook22.setBookType(1);
		saleBook22.setSubModuleId("22");
		saleBook22.setOrderNo("10");

		SaleBook saleBook23 = new SaleBook();
		saleBook23.setSaleBookId("23");
		saleBook23.setSaleBookName("图书23");
		saleBook23.setDescription("图书描述");
		saleBook23.setAuthor("作者");
		saleBook23.setPublish("出版社");
		saleBook23.setPrice("10元");
		saleBook23.setBookType(1);
		saleBook23.setSubModuleId("22");
		saleBook23.setOrderNo("11");

		SaleBook saleBook24 = new SaleBook();
		saleBook24.setSaleBookId("24");
		saleBook24.setSaleBookName("图书2");
		saleBook24.setDescription("图书描述");
		saleBook24.setAuthor("作者");
		saleBook24.setPublish("出版社");
		saleBook24.setPrice("10元");
		saleBook24.setBookType(1);
		saleBook24.setSubModuleId("22");
		saleBook24.setOrderNo("12");

		// The list order follows the order numbers set above.
		ArrayList<SaleBook> sChildBooks = new ArrayList<SaleBook>();
		sChildBooks.add(saleBook11);
		sChildBooks.add(saleBook12);
		sChildBooks.add(saleBook13);
		sChildBooks.add(saleBook14);
		sChildBooks.add(saleBook15);
		sChildBooks.add(saleBook16);
		sChildBooks.add(saleBook17);
		sChildBooks.add(saleBook18);
		sChildBooks.add(saleBook21);
		sChildBooks.add(saleBook22);
		sChildBooks.add(saleBook23);
		sChildBooks.add(saleBook24);

		return sChildBooks;
	}

	/**
	 * Switches to the result panel and hands the list to the result view. It also leaves cancel
	 * mode, so the right button becomes the 筛选 filter button. data must not be null because its
	 * size is logged.
	 */
	public void updateView(ArrayList<SaleBook> data) {
		Log.i("", "updateview ");
		if (mSearchResultView != null) {
			mHistoryLayout.setVisibility(View.INVISIBLE);
			mResultLayout.setVisibility(View.VISIBLE);
			mIsCancel = false;
			mTvTopMenuRight.setText("筛选");
			Log.i("", "updateview : " + data.size());
			mSearchResultView.setBooks(data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * setTempListData runs first so the tally reflects per-type lists rebuilt since the popup was
	 * last open. The window is then dimmed to half opacity, and the popup's dismiss listener
	 * restores it.
	 */
	private void showPopup(View view) {
		setTempListData();

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		params.dimAmount = 0.5f;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Drops the popup below the rightPoint anchor, raised by one pixel.
		rightPopup.showAsDropDown(view, 0, -1);
	}

	/**
	 * Toggles the e-book filter and moves mCount by this type's count. For example, with 5 e-books
	 * and 2 PDFs, selecting e-books and then PDF takes mCount from 0 to 5 to 7, and deselecting
	 * e-books brings it to 2.
	 */
	private void clickEbook() {
		if (isEbookSelected) {
			mEBook.setSelected(false);
			isEbookSelected = false;
			mCount -= mEBookCount;
		} else {
			mEBook.setSelected(true);
			isEbookSelected = true;
			mCount += mEBookCount;
		}
		mSure.setText("确定");
	}

	private void clickVideo() {
		if (isVideoSelected) {
			mVideo.setSelected(false);
			isVideoSelected = false;
			mCount -= mVideoCount;
		} else {
			mVideo.setSelected(true);
			isVideoSelected = true;
			mCount += mVideoCount;
		}
		mSure.setText("确定");
	}

	private void clickAudio() {
		if (isAudioSelected) {
			isAudioSelected = false;
			mAudio.setSelected(false);
			mCount -= mAudioCount;
		} else {
			isAudioSelected = true;
			mAudio.setSelected(true);
			mCount += mAudioCount;
		}
		mSure.setText("确定");
	}

	/**
	 * Unlike the other toggles, this one changes neither mCount nor the confirm label, and
	 * setTempListData adds no rows for it.
	 */
	private void clickWord() {
		if (isWordSelected) {
			mWord.setSelected(false);
			isWordSelected = false;
		} else {
			mWord.setSelected(true);
			isWordSelected = true;
		}
	}

	private void clickPpt() {
		if (isPptSelected) {
			mPPT.setSelected(false);
			isPptSelected = false;
			mCount-= mPPTCount;
		} else {
			mPPT.setSelected(true);
			isPptSelected = true;
			mCount+= mPPTCount;
		}
		mSure.setText("确定");
	}

	private void clickPdf() {
		if (isPdfSelected) {
			mPDF.setSelected(false);
			isPdfSelected = false;
			mCount-= mPDFCount;
		} else {
			mPDF.setSelected(true);
			isPdfSelected = true;
			mCount+= mPDFCount;
		}
		mSure.setText("确定");
	}

	/**
	 * Clears every selection and the combined list, but leaves the popup open and the result list
	 * unchanged until 确定 is pressed. With nothing selected, setSure then shows all rows.
	 */
	private void setReset() {
		if (mCount != 0) {
			mCount =0;
			mSure.setText("确定");
		}
		if (isEbookSelected) {
			mEBook.setSelected(false);
			isEbookSelected = false;
		}
		if (isVideoSelected) {
			mVideo.setSelected(false);
			isVideoSelected = false;
		}
		if (isAudioSelected) {
			mAudio.setSelected(false);
			isAudioSelected = false;
		}
		if (isWordSelected) {
			mWord.setSelected(false);
			isWordSelected = false;
		}
		if (isPptSelected) {
			mPPT.setSelected(false);
			isPptSelected = false;
		}
		if (isPdfSelected) {
			mPDF.setSelected(false);
			isPdfSelected = false;
		}
		mShowBooks.clear();
		isAll = true;
	}

	/**
	 * True when no type is selected. setSure then shows the full mSaleBooks instead of the empty
	 * union.
	 */
	private boolean isAll = true;
	
	/**
	 * Applies the selection: it recomputes the union, shows either all rows or the union, and
	 * closes the popup. Selecting only the word filter sets isAll false without adding any rows,
	 * so an empty list is shown.
	 */
	private void setSure() {
		setTempListData();
		if (isAll) {
			updateView(mSaleBooks);
		}else{
			updateView(mShowBooks);
		}
		rightPopup.dismiss();
	}
	
	/**
	 * Rebuilds mShowBooks from the selection flags in a fixed order: e-book, video, audio, PPT,
	 * then PDF. It sets mCount to the list size, replacing the step-by-step tally from the
	 * toggles. filterBooks puts each row in one list only, so no row is added twice.
	 */
	private void setTempListData(){
		isAll = true;
		mShowBooks.clear();
		
		if (isEbookSelected) {
			isAll = false;
			mShowBooks.addAll(mEBooks);
		}
		if (isVideoSelected) {
			isAll = false;
			mShowBooks.addAll(mVideoBooks);
		}
		if (isAudioSelected) {
			isAll = false;
			mShowBooks.addAll(mAudioBooks);
		}
		if (isWordSelected) {
			isAll = false;
		}
		if (isPptSelected) {
			isAll = false;
			mShowBooks.addAll(mPPTBooks);
		}
		if (isPdfSelected) {
			isAll = false;
			mShowBooks.addAll(mPDFBooks);
		}
		
		mCount = mShowBooks.size();
		mSure.setText("确定");
	}

	/**
	 * True while the history panel is shown and the right button reads 取消 and clears the search.
	 * updateView sets it false, and the search field's touch listener sets it back.
	 */
	private boolean mIsCancel = true;

	/**
	 * 获取默认的搜索主数据<br/>
	 */
	private SearchHistoryData getDefaultHistoryData() {
		// Returns fixed sample labels, eleven hot and eleven recent, including repeated entries.
		// updateData would show each repeat as its own label.
		ArrayList<String> hotDataList = new ArrayList<String>();
		ArrayList<String> recentDataList = new ArrayList<String>();
		hotDataList.add("热门搜索1");
		hotDataList.add("热门1");
		hotDataList.add("热门搜索1");
		hotDataList.add("热搜索");
		hotDataList.add("热门搜索1");
		hotDataList.add("热门搜索1");
		hotDataList.add("热门搜索1");
		hotDataList.add("热门搜索1");
		hotDataList.add("热门搜索1");
		hotDataList.add("热门搜索1");
		hotDataList.add("热门搜索1");
		recentDataList.add("最近搜索1");
		recentDataList.add("最近1");
		recentDataList.add("最近搜索1");
		recentDataList.add("热搜索");
		recentDataList.add("最近搜索1");
		recentDataList.add("最近搜索1");
		recentDataList.add("最近搜索1");
		recentDataList.add("搜索1");
		recentDataList.add("最近搜索1");
		recentDataList.add("搜索1");
		recentDataList.add("最近搜索1");
		SearchHistoryData searchData = new SearchHistoryData();
		searchData.setHotData(hotDataList);
		searchData.setRecentData(recentDataList);
		return searchData;
	}

	/**
	 * Shared by the back arrow and the back key. The null check on the input manager covers a call
	 * made before initView has run.
	 */
	private void exit() {
		if (mInputMethodManager != null) {
			mInputMethodManager.hideSoftInputFromWindow(
					mEtSearch.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity through exit and still passes the event on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Plain holder for the two label lists. Either list may stay null when getData obtains nothing
	 * for it.
	 */
	public class SearchHistoryData {
		private ArrayList<String> hotData;
		private ArrayList<String> recentData;

		public ArrayList<String> getHotData() {
			return hotData;
		}

		public void setHotData(ArrayList<String> hotData) {
			this.hotData = hotData;
		}

		public ArrayList<String> getRecentData() {
			return recentData;
		}

		public void setRecentData(ArrayList<String> recentData) {
			this.recentData = recentData;
		}
	}

	/**
	 * 初始化热门搜索记录和最近搜索记录<br/>
	 */
	public void updateData() {
		// Expects mSearchHistoryData to be set. getData sets it before this runs as GetDataTask's
		// post-execute step.
		ArrayList<String> hotDataList = mSearchHistoryData.getHotData();
		ArrayList<String> recentDataList = mSearchHistoryData.getRecentData();
		// A null or empty list leaves that panel's existing labels in place rather than clearing
		// it.
		if (hotDataList != null && hotDataList.size() > 0) {
			mHotLayout.removeAllViews();
			for (int i = 0; i < hotDataList.size(); i++) {
				TextView tv = (TextView) mInflater.inflate(
						R.layout.search_label, mHotLayout, false);
				tv.setText(hotDataList.get(i));
				tv.getText().toString();
				// Each label searches its own text when tapped, through the same path as the
				// keyboard search.
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String keyword = (String) ((TextView) v).getText();
						searchDataByKeyWord(keyword);
					}
				});
				mHotLayout.addView(tv);
			}
		}
		if (recentDataList != null && recentDataList.size() > 0) {
			mRecentLayout.removeAllViews();
			for (int i = 0; i < recentDataList.size(); i++) {
				TextView tv = (TextView) mInflater.inflate(
						R.layout.search_label, mRecentLayout, false);
				tv.setText(recentDataList.get(i));
				tv.getText().toString();
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String keyword = (String) ((TextView) v).getText();
						searchDataByKeyWord(keyword);
					}
				});
				mRecentLayout.addView(tv);
			}
		}
	}

	/**
	 * Loads the label lists on a worker thread and builds the label views back on the UI thread.
	 * It takes no parameters and its result string is always empty.
	 */
	class GetDataTask extends AsyncTask<String, Integer, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// 在doInBackground 方法中进行异步任务的处理.
			String msg = "";
			getData();
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			// 在onPostExecute 方法中进行异步任务完成的处理，该方法的参数，对应于 doInBackground的返回值
			updateData();
		}
	}

	/**
	 * 获取热门搜索记录和最近搜索记录(检测到WiFi时热门搜索从网络获取，否则从本地获取；最近搜索从本地获取)<br/>
	 */
	private void getData() {
		// A fresh holder replaces any previous one, so a list not obtained this time stays null.
		mSearchHistoryData = new SearchHistoryData();
		ArrayList<String> hotData = null;
		// Hot keywords come from the network only when WiFi is active. That fetch also rewrites
		// the stored hot rows, which the offline branch reads on a later launch. Recent keywords
		// always come from the local database.
		if (HttpUtils.checkWiFiActive(mContext)) {
			hotData = getHotSearchDataFromNet();
			if (hotData != null) {
				mSearchHistoryData.setHotData(hotData);
			}
		} else {
			hotData = getSearchDataFromDataBase("hot");
			if (hotData != null) {
				mSearchHistoryData.setHotData(hotData);
			}
		}
		ArrayList<String> recentData = getSearchDataFromDataBase("recent");
		if (recentData != null) {
			mSearchHistoryData.setRecentData(recentData);
		}
	}

	/**
	 * 获取搜索记录(hot和recent)来自本地缓存数据库<br/>
	 */
	private ArrayList<String> getSearchDataFromDataBase(String type) {
		// Returns null once onDestroy has closed the database. Otherwise it returns the stored
		// texts of the given type, or an empty list when there are none.
		if (mSearchHistorySQLiteData == null) {
			return null;
		}
		ArrayList<SearchHistory> searchHistoryList = (ArrayList<SearchHistory>) mSearchHistorySQLiteData
				.getSearchHistoryByType(type);
		ArrayList<String> historyData = new ArrayList<String>();
		if (searchHistoryList != null && searchHistoryList.size() > 0) {
			for (SearchHistory sh : searchHistoryList) {
				historyData.add(sh.getHistory());
			}
		}
		return historyData;
	}

	/**
	 * 获取默认查询参数查询结果<br/>
	 * 
	 * @param key 查询的关键字
	 * @param cur_page 第几页
	 * @param row_num 每页多少条数据
	 */
	private Object getUserSearchDataFromNet(String key, int cur_page,
			int row_num) {
		// Each request helper builds a new CloudPlatformsUtils for the call and returns its raw
		// result. Callers treat a JSONObject as no data and otherwise cast the result to
		// CloudData.
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		return cloudPlatformsUtils.getSearchData(key, cur_page, row_num);
	}

	/**
	 * 根据传入参数查询结果<br/>
	 * 
	 * @param key 查询的关键字
	 * @param cur_page 第几页
	 * @param row_num 每页多少条数据
	 * @param sortType 排序类型
	 * @param dir 排序方向
	 */
	private Object getUserSearchSortDataFromNet(String key, int cur_page,
			int row_num, String sortType, String dir) {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		return cloudPlatformsUtils.searchBySort(key, cur_page, row_num,
				sortType, dir);
	}
	
	/**
	 * 获取搜索结果<br/>
	 * 
	 * @param key 查询的关键字
	 * @param cur_page 第几页
	 * @param row_num 每页多少条数据
	 * @param sortby 排序类型
	 * @param bysort 排序方向
	 */
	private Object getNewUserSearchDataFromNet(String key, int cur_page,
			int row_num, String sortby, String bysort) {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		return cloudPlatformsUtils.getNewSearchData(key, cur_page, row_num, sortby, bysort);
	}

	/**
	 * 获取热门搜索<br/>
	 */
	private Object getHotSearchFromNet() {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		return cloudPlatformsUtils.getHotSearchData();
	}

	/**
	 * 从网络获取到的热门搜索Json组装成热门搜索列表数据<br/>
	 */
	private ArrayList<String> getHotSearchDataFromNet() {
		// Turns the hot-search response into keyword strings. It returns null on a JSONObject
		// response, a missing array or an empty array. Otherwise it returns the non-empty keywords
		// in response order, which may be an empty list if every keyword is empty.
		Log.i("", "getHotSearchDataFromNet");
		ArrayList<String> data = null;
		Object tObject = getHotSearchFromNet();
		if (tObject instanceof JSONObject) {
			Log.i("", "getDataFromNet 1111");
			return data;
		}
		if (!(tObject instanceof JSONObject)) {
			Log.i("", "getDataFromNet 222");
			CloudData cd;
			cd = (CloudData) tObject;
			ArrayList<HotSearch> searchHotList = (ArrayList<HotSearch>) CloudPlatformsUtils
					.getJSONArray(HotSearch.class, cd.getData());
			if (searchHotList == null) {
				return data;
			}
			if (searchHotList.size() > 0) {
				data = new ArrayList<String>();
				for (HotSearch hs : searchHotList) {
					if (!StringUtil.isEmpty(hs.getKeyword())) {
						data.add(hs.getKeyword());
					}
				}
			}
			// Only a non-empty result replaces the stored hot rows, so a failed or empty fetch
			// keeps the previous offline list.
			if (data != null && data.size() > 0) {
				Log.i("", "getDataFromNet 333, data size: " + data.size());
				if (mSearchHistorySQLiteData != null) {
					mSearchHistorySQLiteData.clearTableDataByType("hot");
				}
				for (int i = 0; i < data.size(); i++) {
					String string = data.get(i);
					if (string != null) {
						insertSearchHistory(string, "hot");
					}
				}
			}
		}

		return data;
	}

	/**
	 * 从网络获取到的搜索Json组装成图书列表数据<br/>
	 */
	private ArrayList<SaleBook> getSearchDataFromNet(String key, int cur_page,
			int row_num) {
		// Parses the unsorted search response into SaleBook rows and updates mTotalPage as a side
		// effect.
		Log.i("", "getSearchDataFromNet");
		ArrayList<SaleBook> data = null;
		Object tObject = getUserSearchDataFromNet(key, cur_page, row_num);
		if (tObject instanceof JSONObject) {
			Log.i("", "getSearchDataFromNet 1111");
			return data;
		}
		if (!(tObject instanceof JSONObject)) {
			Log.i("", "getSearchDataFromNet 222");
			CloudData cd;
			cd = (CloudData) tObject;
			SearchResult sr = CloudPlatformsUtils.getJsonItem(
					SearchResult.class, cd.getData());
			if (sr == null) {
				return null;
			}
			// The page count is taken only when it is all digits. For example, "3" sets mTotalPage
			// to 3, while "" or "3.0" leave the previous value.
			if (!TextUtils.isEmpty(sr.getPages())
					&& TextUtils.isDigitsOnly(sr.getPages())) {
				mTotalPage = Integer.parseInt(sr.getPages());
			}
			ArrayList<SearchResultData> dataList = (ArrayList<SearchResultData>) CloudPlatformsUtils
					.getJSONArray(SearchResultData.class, sr.getDataList());
			// A missing data list makes the method return null. A present list yields its non-null
			// entries, possibly none.
			if (dataList != null) {
				Log.i("", "getSearchDataFromNet 333, data size: "
						+ dataList.size());
				data = new ArrayList<SaleBook>();
				for (int i = 0; i < dataList.size(); i++) {
					SearchResultData srd = dataList.get(i);
					if (srd != null) {
						Log.i("", "dataList " + i + " -getMerchandiseId: "
								+ srd.getMerchandiseId());
						Log.i("", "dataList " + i + " -getMerchandiseUuid: "
								+ srd.getMerchandiseUuid());
						Log.i("", "dataList " + i + " -getMerchandiseName: "
								+ srd.getMerchandiseName());
						Log.i("", "dataList " + i + " -getIconUrl: "
								+ srd.getIconUrl());
						Log.i("", "dataList " + i + " -getStandardPrice: "
								+ srd.getStandardPrice());
						Log.i("", "dataList " + i + " -getAuthor: "
								+ srd.getAuthor());
						Log.i("", "dataList " + i + " -getPublishName: "
								+ srd.getPublishName());
						Log.i("", "dataList " + i + " -getCommentCount: "
								+ srd.getCommentCount());
						Log.i("", "dataList " + i + " -getGcommentCountRate: "
								+ srd.getGcommentCountRate());
						Log.i("", "dataList " + i + " -getGoodsForm: "
								+ srd.getGoodsForm());
						// Rows from this response always get book type 1, and their order and
						// module ids are left null.
						SaleBook sb = new SaleBook();
						sb.setSaleBookId(srd.getMerchandiseId());
						sb.setSaleBookName(srd.getMerchandiseName());
						sb.setPublish(srd.getPublishName());
						sb.setPrice(srd.getStandardPrice());
						sb.setBookType(1);
						sb.setResourceForm(srd.getGoodsForm());
						sb.setCoverUrl(srd.getIconUrl());
						sb.setAuthor(srd.getAuthor());
						sb.setCommentCount(srd.getCommentCount());
						sb.setGcommentCountRate(srd.getGcommentCountRate());
						sb.setOrderNo(null);
						sb.setModuleId(null);
						sb.setSubModuleId(null);
						Log.i("", "dataList " + i + " -getSaleBookId: "
								+ sb.getSaleBookId());
						Log.i("", "dataList " + i + " -getSaleBookName: "
								+ sb.getSaleBookName());
						Log.i("",
								"dataList " + i + " -getPublish: "
										+ sb.getPublish());
						Log.i("", "dataList " + i + " -getPrice: "
								+ sb.getPrice());
						Log.i("", "dataList " + i + " -getBookType: "
								+ sb.getBookType());
						Log.i("", "dataList " + i + " -getResourceForm: "
								+ sb.getResourceForm());
						Log.i("", "dataList " + i + " -getCoverUrl: "
								+ sb.getCoverUrl());
						Log.i("", "dataList " + i + " -getAuthor: "
								+ sb.getAuthor());
						Log.i("", "dataList " + i + " -getCommentCount: "
								+ sb.getCommentCount());
						Log.i("", "dataList " + i + " -getGcommentCountRate: "
								+ sb.getGcommentCountRate());
						Log.i("", "dataList " + i + " -getIsSingleKeyword: "
								+ sb.getModuleId());
						Log.i("",
								"dataList " + i + " -getIson: "
										+ sb.getSubModuleId());
						data.add(sb);
					}
				}
			}
		}

		return data;
	}
	
	/**
	 * 获取搜索结果组装成图书列表数据<br/>
	 * 
	 * @param key 查询的关键字
	 * @param cur_page 第几页
	 * @param row_num 每页多少条数据
	 * @param sortType 排序类型
	 * @param dir 排序方向
	 */
	private ArrayList<SaleBook> getNewSearchSortDataFromNet(String key,
			int cur_page, int row_num, String sortType, String dir) {
		// Sorted variant, reached from GetSearchSortDataTask through getSearchSortData. It reads
		// SearchResultRes entries, which also carry a discount price, a goods-form alias and a
		// resource type.
		Log.i("", "getSearchSortDataFromNet");
		ArrayList<SaleBook> data = null;
		Object tObject = getNewUserSearchDataFromNet(key, cur_page, row_num,
				sortType, dir);
		if (tObject instanceof JSONObject) {
			Log.i("", "getSearchDataFromNet 1111");
			return data;
		}
		if (!(tObject instanceof JSONObject)) {
			Log.i("", "getSearchDataFromNet 222");
			CloudData cd;
			cd = (CloudData) tObject;
			SearchResult sr = CloudPlatformsUtils.getJsonItem(
					SearchResult.class, cd.getData());
			if (sr == null) {
				return null;
			}
			if (!TextUtils.isEmpty(sr.getPages())
					&& TextUtils.isDigitsOnly(sr.getPages())) {
				mTotalPage = Integer.parseInt(sr.getPages());
			}
			ArrayList<SearchResultRes> dataList = (ArrayList<SearchResultRes>) CloudPlatformsUtils
					.getJSONArray(SearchResultRes.class, sr.getDataList());
			if (dataList != null) {
				Log.i("", "getSearchDataFromNet 333, data size: "
						+ dataList.size());
				data = new ArrayList<SaleBook>();
				for (int i = 0; i < dataList.size(); i++) {
					SearchResultRes srd = dataList.get(i);
					if (srd != null) {
						Log.i("", "dataList " + i + " -getMerchandiseId: "
								+ srd.getResourceId());
						Log.i("", "dataList " + i + " -getMerchandiseUuid: "
								+ srd.getResourceUuid());
						Log.i("", "dataList " + i + " -getMerchandiseName: "
								+ srd.getResourceName());
						Log.i("", "dataList " + i + " -getIconUrl: "
								+ srd.getResourceIconUrl());
						Log.i("", "dataList " + i + " -getStandardPrice: "
								+ srd.getStandardPrice());
						Log.i("", "dataList " + i + " -getAuthor: "
								+ srd.getResourceAuthor());
						Log.i("", "dataList " + i + " -getPublishName: "
								+ srd.getResourcePublishName());
						Log.i("", "dataList " + i + " -resourcePublishShowName: "
								+ srd.getResourcePublishShowName());
						Log.i("", "dataList " + i + " -getCommentCount: "
								+ srd.getCommentCount());
						Log.i("", "dataList " + i + " -getGcommentCountRate: "
								+ srd.getCommentCountGoodRate());
						Log.i("", "dataList " + i + " -getGoodsForm: "
								+ srd.getGoodsForm());
						Log.i("", "dataList " + i + " -getDiscountPrice: "
								+ srd.getDiscountPrice());
						Log.i("", "dataList " + i + " -getGoods_form_alias: "
								+ srd.getGoods_form_alias());
						Log.i("", "dataList " + i + " -getResourcePublishShowName: "
								+ srd.getResourcePublishShowName());
						Log.i("", "dataList " + i + " -getResourceType: "
								+ srd.getResourceType());
						Log.i("", "dataList " + i + " -getSalesCount: "
								+ srd.getSalesCount());
						Log.i("", "dataList " + i + " -getPubdate: "
								+ srd.getPubdate());
						SaleBook sb = new SaleBook();
						sb.setSaleBookId(srd.getResourceId());
						sb.setSaleBookName(srd.getResourceName());
						// The publisher stored here is the show name, not the raw publish name.
						sb.setPublish(srd.getResourcePublishShowName());
						sb.setPrice(srd.getStandardPrice());
						sb.setDiscountPrice(srd.getDiscountPrice());
						// When resourceType is null the SaleBook keeps its default book type. A
						// non-null value must be an integer string for parseInt.
						if (srd.getResourceType()!=null) {
							sb.setBookType(Integer.parseInt(srd.getResourceType()));
						}
						sb.setGoodsFormAlias(srd.getGoods_form_alias());
						sb.setResourceForm(srd.getGoodsForm());
						sb.setCoverUrl(srd.getResourceIconUrl());
						sb.setAuthor(srd.getResourceAuthor());
						sb.setCommentCount(srd.getCommentCount());
						sb.setGcommentCountRate(srd.getCommentCountGoodRate());
						sb.setOrderNo(null);
						sb.setModuleId(null);
						sb.setSubModuleId(null);
						Log.i("", "dataList " + i + " -getSaleBookId: "
								+ sb.getSaleBookId());
						Log.i("", "dataList " + i + " -getSaleBookName: "
								+ sb.getSaleBookName());
						Log.i("",
								"dataList " + i + " -getPublish: "
										+ sb.getPublish());
						Log.i("", "dataList " + i + " -getPrice: "
								+ sb.getPrice());
						Log.i("", "dataList " + i + " -getBookType: "
								+ sb.getBookType());
						Log.i("", "dataList " + i + " -getResourceForm: "
								+ sb.getResourceForm());
						Log.i("", "dataList " + i + " -getCoverUrl: "
								+ sb.getCoverUrl());
						Log.i("", "dataList " + i + " -getAuthor: "
								+ sb.getAuthor());
						Log.i("", "dataList " + i + " -getCommentCount: "
								+ sb.getCommentCount());
						Log.i("", "dataList " + i + " -getGcommentCountRate: "
								+ sb.getGcommentCountRate());
						Log.i("", "dataList " + i + " -getIsSingleKeyword: "
								+ sb.getModuleId());
						Log.i("",
								"dataList " + i + " -getIson: "
										+ sb.getSubModuleId());
						data.add(sb);
					}
				}
			}
		}

		return data;
	}

	/**
	 * 根据传入参数获取搜索结果组装成图书列表数据<br/>
	 * 
	 * @param key 查询的关键字
	 * @param cur_page 第几页
	 * @param row_num 每页多少条数据
	 * @param sortType 排序类型
	 * @param dir 排序方向
	 */
	private ArrayList<SaleBook> getSearchSortDataFromNet(String key,
			int cur_page, int row_num, String sortType, String dir) {
		// Same parsing as getSearchDataFromNet, but the request goes through searchBySort with the
		// sort type and direction.
		Log.i("", "getSearchSortDataFromNet");
		ArrayList<SaleBook> data = null;
		Object tObject = getUserSearchSortDataFromNet(key, cur_page, row_num,
				sortType, dir);
		if (tObject instanceof JSONObject) {
			Log.i("", "getSearchDataFromNet 1111");
			return data;
		}
		if (!(tObject instanceof JSONObject)) {
			Log.i("", "getSearchDataFromNet 222");
			CloudData cd;
			cd = (CloudData) tObject;
			SearchResult sr = CloudPlatformsUtils.getJsonItem(
					SearchResult.class, cd.getData());
			if (sr == null) {
				return null;
			}
			if (!TextUtils.isEmpty(sr.getPages())
					&& TextUtils.isDigitsOnly(sr.getPages())) {
				mTotalPage = Integer.parseInt(sr.getPages());
			}
			ArrayList<SearchResultData> dataList = (ArrayList<SearchResultData>) CloudPlatformsUtils
					.getJSONArray(SearchResultData.class, sr.getDataList());
			if (dataList != null) {
				Log.i("", "getSearchDataFromNet 333, data size: "
						+ dataList.size());
				data = new ArrayList<SaleBook>();
				for (int i = 0; i < dataList.size(); i++) {
					SearchResultData srd = dataList.get(i);
					if (srd != null) {
						Log.i("", "dataList " + i + " -getMerchandiseId: "
								+ srd.getMerchandiseId());
						Log.i("", "dataList " + i + " -getMerchandiseUuid: "
								+ srd.getMerchandiseUuid());
						Log.i("", "dataList " + i + " -getMerchandiseName: "
								+ srd.getMerchandiseName());
						Log.i("", "dataList " + i + " -getIconUrl: "
								+ srd.getIconUrl());
						Log.i("", "dataList " + i + " -getStandardPrice: "
								+ srd.getStandardPrice());
						Log.i("", "dataList " + i + " -getAuthor: "
								+ srd.getAuthor());
						Log.i("", "dataList " + i + " -getPublishName: "
								+ srd.getPublishName());
						Log.i("", "dataList " + i + " -getCommentCount: "
								+ srd.getCommentCount());
						Log.i("", "dataList " + i + " -getGcommentCountRate: "
								+ srd.getGcommentCountRate());
						Log.i("", "dataList " + i + " -getGoodsForm: "
								+ srd.getGoodsForm());
						SaleBook sb = new SaleBook();
						sb.setSaleBookId(srd.getMerchandiseId());
						sb.setSaleBookName(srd.getMerchandiseName());
						sb.setPublish(srd.getPublishName());
						sb.setPrice(srd.getStandardPrice());
						sb.setBookType(1);
						sb.setResourceForm(srd.getGoodsForm());
						sb.setCoverUrl(srd.getIconUrl());
						sb.setAuthor(srd.getAuthor());
						sb.setCommentCount(srd.getCommentCount());
						sb.setGcommentCountRate(srd.getGcommentCountRate());
						sb.setOrderNo(null);
						sb.setModuleId(null);
						sb.setSubModuleId(null);
						Log.i("", "dataList " + i + " -getSaleBookId: "
								+ sb.getSaleBookId());
						Log.i("", "dataList " + i + " -getSaleBookName: "
								+ sb.getSaleBookName());
						Log.i("",
								"dataList " + i + " -getPublish: "
										+ sb.getPublish());
						Log.i("", "dataList " + i + " -getPrice: "
								+ sb.getPrice());
						Log.i("", "dataList " + i + " -getBookType: "
								+ sb.getBookType());
						Log.i("", "dataList " + i + " -getResourceForm: "
								+ sb.getResourceForm());
						Log.i("", "dataList " + i + " -getCoverUrl: "
								+ sb.getCoverUrl());
						Log.i("", "dataList " + i + " -getAuthor: "
								+ sb.getAuthor());
						Log.i("", "dataList " + i + " -getCommentCount: "
								+ sb.getCommentCount());
						Log.i("", "dataList " + i + " -getGcommentCountRate: "
								+ sb.getGcommentCountRate());
						Log.i("", "dataList " + i + " -getIsSingleKeyword: "
								+ sb.getModuleId());
						Log.i("",
								"dataList " + i + " -getIson: "
										+ sb.getSubModuleId());
						data.add(sb);
					}
				}
			}
		}

		return data;
	}

	/**
	 * Unsorted counterpart of GetSearchSortDataTask, where params[0] is the keyword.
	 */
	class GetSearchDataTask extends AsyncTask<String, Integer, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// 在doInBackground 方法中进行异步任务的处理.
			String msg = "";
			String key = params[0];
			if (!StringUtil.isEmpty(key)) {
				// The keyword is recorded before mCurrentKeyword is updated, because
				// insertRecentKeyword skips a key equal to mCurrentKeyword. With the two lines
				// swapped, no keyword would ever reach the history.
				insertRecentKeyword(key);
				mCurrentKeyword = key;
				getSearchData(mCurrentKeyword, mCurrentPage, SEARCH_ROW_NUM);
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			// 在onPostExecute 方法中进行异步任务完成的处理，该方法的参数，对应于 doInBackground的返回值
			updateView(mSaleBooks);
			if (mPullToRefreshLayout != null) {
				mPullToRefreshLayout.complete();
			}
		}
	}

	/**
	 * Runs one sorted page request off the UI thread. mCurrentPage is read when the task runs, so
	 * callers set it before execute.
	 */
	class GetSearchSortDataTask extends AsyncTask<String, Integer, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// 在doInBackground 方法中进行异步任务的处理.
			String msg = "";
			String sortType = params[0];
			String dir = params[1];
			String key = params[2];
			if (!StringUtil.isEmpty(key)) {
				// Same ordering rule as in GetSearchDataTask: the history row first, then the
				// current keyword.
				insertRecentKeyword(key);
				mCurrentKeyword = key;
				getSearchSortData(mCurrentKeyword, mCurrentPage, SEARCH_ROW_NUM, sortType, dir);
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			// 在onPostExecute 方法中进行异步任务完成的处理，该方法的参数，对应于 doInBackground的返回值
			updateView(mSaleBooks);
			// Completing the pull layout ends the load-more animation that onLoadMore left
			// running. The list shown here is all loaded rows, whatever filter is selected in the
			// popup.
			if (mPullToRefreshLayout != null) {
				mPullToRefreshLayout.complete();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		// Closing and nulling the database makes history reads and writes from a task that is
		// still running return early through their null checks.
		if (mSaleBooks != null) {
			mSaleBooks.clear();
		}
		if (mSearchHistorySQLiteData != null) {
			mSearchHistorySQLiteData.close();
			mSearchHistorySQLiteData = null;
		}
		super.onDestroy();
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down does not reload anything. It only ends the refresh animation after one second.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshLayout.complete();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// More pages are fetched only while a keyword is set and the server reported more pages.
		// For example, after page 1 of 3, mCurrentPage becomes 2 and the task appends page 2 to
		// mSaleBooks.
		if (mCurrentKeyword != null
				&& mCurrentPage < mTotalPage) {
			mInputMethodManager.hideSoftInputFromWindow(
					mEtSearch.getWindowToken(), 0);
			mCurrentPage++;
			// Both branches send the same request: the current sort type's array entry with
			// direction SEARCH_SORT_DIRS[1], matching what searchDataByKeyWord sends.
			if (mCurrentSortType == SORT_TYPE_1) {
				searchSortDataByType(Constant.SEARCH_SORT_TYPES[mCurrentSortType], Constant.SEARCH_SORT_DIRS[1], mCurrentKeyword);
			} else {
				searchSortDataByType(Constant.SEARCH_SORT_TYPES[mCurrentSortType], Constant.SEARCH_SORT_DIRS[1], mCurrentKeyword);				
			}
		} else {
			// The toast appears only once the last page has been reached. A cleared keyword just
			// ends the animation after one second.
			if (mCurrentPage >= mTotalPage) {
				MyAlertMessage.showToast("全部数据已加载完毕", mContext);				
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshLayout.complete();
				}
			}, 1000);
		}
	}

	/**
	 * 获取传递过来的Intent过来的参数<br/>
	 */
	private void getIntentData() {
		// Missing extras leave from and searchText null.
		if (getIntent() != null) {
			if (getIntent().getStringExtra("from") != null) {
				from = getIntent().getStringExtra("from");
			}
			if (getIntent().getStringExtra("search") != null) {
				searchText = getIntent().getStringExtra("search");
			}
		}
	}

	private void getCategoryRecommendSearchData() {
		// Opened from the category screen with a keyword, the screen searches at once and never
		// loads the label lists. With that origin but no keyword, neither happens. Any other
		// origin loads the labels.
		if (from != null && from.equals("CategoryRecommendFragment")) {
			if (searchText != null && !TextUtils.isEmpty(searchText)) {
				mEtSearch.setText(searchText);
				searchDataByKeyWord(searchText);
			}
		} else {
			loadData();
		}
	}
}
