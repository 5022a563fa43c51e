/*
 * Runs a book search screen that switches between a history view (hot and recent keyword chips)
 * and a paged, sortable result list that can be filtered by resource form. A keyword comes from
 * the edit box, a chip or the launching intent. searchDataByKeyWord resets paging and starts
 * GetSearchSortDataTask, whose background step fetches one page, appends it to mSaleBooks and
 * regroups it into the mResTypeList buckets; its main-thread step then redraws through
 * updateDataView. GetResTypeTask builds the buckets and GetDataTask loads the keyword lists, both
 * in the background, and the tasks hand results over through shared activity fields rather than
 * return values. Filter choices live in each bucket's isSelect flag, and setTempListData turns
 * them into the shown list.
 */
package com.galvovex.dps.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.db.cf.business.SearchHistorySQLiteDatabase;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.db.cf.entity.SearchHistory;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.entity.HotSearch;
import com.galvovex.dps.db.cloudplatforms.entity.ResAlias;
import com.galvovex.dps.db.cloudplatforms.entity.SearchResult;
import com.galvovex.dps.db.cloudplatforms.entity.SearchResultData;
import com.galvovex.dps.db.cloudplatforms.entity.SearchResultRes;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.bean.ResTypeBean;
import com.galvovex.dps.main.widget.FilterPopupView;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.view.FlowLayout.FlowLayout;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.galvovex.dps.view.pullable.PullToRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchActivity extends Activity implements
		PullToRefreshLayout.OnRefreshListener{
	private ImageView mIvTopMenuReturn;
	private TextView mTvTopMenuRight;
	private TextView mTvSearchTitle;
	private EditText mEtSearch;
	private RelativeLayout mHistoryLayout;
	private RelativeLayout mResultLayout;
	private LinearLayout mResultContentLayout;  //搜索结果内容
	private FlowLayout mHotLayout;
	private FlowLayout mRecentLayout;
	private SearchHistoryData mSearchHistoryData;
	private SearchHistorySQLiteDatabase mSearchHistorySQLiteData;
	private InputMethodManager mInputMethodManager;
	private SubModuleContentView5 mSearchResultView;  //列表封装类
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Anchor view passed to the filter popup when it is shown.
	 */
	private View rightPoint;
	private PullToRefreshLayout mPullToRefreshLayout;
	private int mCount = 0;
	private FilterPopupView mFilterPopupView;
	private ArrayList<ResTypeBean> mResTypeList;
	private TextView mTvSort1, mTvSort2, mTvSort3, mTvSort4;
	
	/**
	 * COLOR_1 marks the selected sort tab and COLOR_2 the other three; the click listener repaints
	 * all four tabs on every tap.
	 */
	private static final String COLOR_1 = "#ff6600";
	private static final String COLOR_2 = "#323232";
	/**
	 * The sort type values double as indexes into Constant.SEARCH_SORT_TYPES, so their order must
	 * match that array.
	 */
	private static final int SORT_TYPE_1 = 0;
	private static final int SORT_TYPE_2 = 1;
	private static final int SORT_TYPE_3 = 2;
	private static final int SORT_TYPE_4 = 3;
	/**
	 * Page size requested from the server for every search page.
	 */
	private static final int SEARCH_ROW_NUM = 10;
	private int mCurrentSortType = SORT_TYPE_1;
	/**
	 * True when no filter bucket is selected, so the full mSaleBooks list is shown instead of
	 * mShowBooks; setTempListData recomputes it.
	 */
	private boolean isAll = true;
	/**
	 * Chooses what the right top button does: true while the history view is up (clear the box),
	 * false in result mode (open the filter popup).
	 */
	private boolean mIsCancel = true;
	/**
	 * mSaleBooks holds every page fetched so far for the current keyword; mShowBooks is the
	 * filtered subset built from the selected buckets.
	 */
	private ArrayList<SaleBook> mSaleBooks = new ArrayList<SaleBook>();
	private ArrayList<SaleBook> mShowBooks = new ArrayList<SaleBook>();
	/**
	 * Stays true until the first sort search finishes; while it is true, GetSearchSortDataTask
	 * does not complete the pull layout.
	 */
	private boolean mAutoLoad = true;

	/**
	 * True while the result list is on screen; retBack uses it to choose between returning to
	 * history and closing.
	 */
	private boolean mSearchResultShow = false;
	
	/**
	 * Intent extras read by getIntentData. A "from" of CategoryRecommendFragment together with
	 * search text starts a search right away.
	 */
	private String from;
	private String searchText;
	/**
	 * The intent is read before the views exist. getCategoryRecommendSearchData must run after
	 * initView, because it writes to the edit box and starts tasks that touch the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		// Android only accepts requestWindowFeature before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_search_layout);
		mInflater = LayoutInflater.from(this);
		StatusBarUtil.setAllTransparent(this);
		mContext = this;
		// The history database helper must exist before any search or history load, since both
		// write to or read from it; onDestroy closes it.
		mSearchHistorySQLiteData = new SearchHistorySQLiteDatabase(mContext);
		initView();
		getCategoryRecommendSearchData();
	}
	private void loadData(){
		  // Runs on the thread pool, so the keyword load does not queue behind GetResTypeTask on
		  // the serial executor.
		  GetDataTask task = new GetDataTask();  
	      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	}
	private void loadResType(){
		  GetResTypeTask task = new GetResTypeTask();  
		  task.execute();	
	}
	private void initView(){
		rightPoint = findViewById(R.id.view_right_point);
		mPullToRefreshLayout= (PullToRefreshLayout)findViewById(
				R.id.refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(this);
		mPullToRefreshLayout.scrollTo(0, 0);
		//sort
		mTvSort1 = (TextView) findViewById(R.id.tv_sort_1);
		mTvSort2 = (TextView) findViewById(R.id.tv_sort_2);
		mTvSort3 = (TextView) findViewById(R.id.tv_sort_3);
		mTvSort4 = (TextView) findViewById(R.id.tv_sort_4);
		mHistoryLayout = (RelativeLayout)findViewById(R.id.history_layout);
		mResultLayout = (RelativeLayout)findViewById(R.id.result_layout);
		mResultContentLayout =(LinearLayout) findViewById(R.id.result_content_layout);
		mHotLayout = (FlowLayout)findViewById(R.id.hot_flowlayout);
		mRecentLayout = (FlowLayout)findViewById(R.id.recent_flowlayout);
		mIvTopMenuReturn = (ImageView)findViewById(R.id.iv_topmenu_left_image);
		mTvTopMenuRight = (TextView)findViewById(R.id.tv_topmenu_right);
		mTvSearchTitle = (TextView)findViewById(R.id.tv_search_title);
		mEtSearch = (EditText)findViewById(R.id.et_topmenu_search);
		mEtSearch.setOnEditorActionListener(editorActionListener);
		// The result list view is created in code and added to the result container; updateView
		// later hands it the books to show.
		mSearchResultView = new SubModuleContentView5(mContext);
		mResultContentLayout.addView(mSearchResultView);

		mInputMethodManager =(InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		mIvTopMenuReturn.setOnClickListener(mClickListener);
		mTvTopMenuRight.setOnClickListener(mClickListener);
		//sort
		mTvSort1.setOnClickListener(mClickListener);
		mTvSort2.setOnClickListener(mClickListener);
		mTvSort3.setOnClickListener(mClickListener);
		mTvSort4.setOnClickListener(mClickListener);
		createRightPopup(rightPoint);
		mEtSearch.setOnTouchListener(new View.OnTouchListener(){
			// Any touch on the box switches back to history mode and puts the right button into
			// cancel mode. Returning false lets the EditText go on handling the touch itself.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEtSearch.requestFocus();
				mInputMethodManager.showSoftInput(mEtSearch, InputMethodManager.SHOW_FORCED);
				mHistoryLayout.setVisibility(RelativeLayout.VISIBLE);
				mResultLayout.setVisibility(RelativeLayout.INVISIBLE);
				mIsCancel = true;
				mTvTopMenuRight.setText("取消");
				return false;
			}

		});

	}

	/**
	 * The popup's anchor is supplied later, by showPopup.
	 */
	private void createRightPopup(View view){
		mFilterPopupView = new FilterPopupView(this, true);
		mFilterPopupView.setOnFilterClickListener(mFilterClickListener);
	}

	public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		// Only the keyboard's search action starts a search. Returning false leaves the IME's
		// default handling in place.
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
	 * Starts a fresh search from page 1 with the current sort tab. Sort types 1 to 3 pick their
	 * own entry in Constant.SEARCH_SORT_TYPES, any other value uses entry 0, and the direction is
	 * always entry 1 of SEARCH_SORT_DIRS. Example: after the third tab is tapped, mCurrentSortType
	 * is 2, so SEARCH_SORT_TYPES[2] is sent. A null, empty or whitespace-only keyword does
	 * nothing.
	 */
	private void searchDataByKeyWord(String keyword){
		if(keyword!=null && !"".equals(keyword.trim())){
			mInputMethodManager.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
			// mTotalPage restarts at 1 and is replaced by the server's page count once the first
			// page arrives.
			mCurrentPage = 1;
			mTotalPage = 1;
			switch (mCurrentSortType) {
				case SORT_TYPE_2:
				case SORT_TYPE_3:
				case SORT_TYPE_4:
					searchSortDataByType(Constant.SEARCH_SORT_TYPES[mCurrentSortType], Constant.SEARCH_SORT_DIRS[1], keyword);
					break;
				default:
					searchSortDataByType(Constant.SEARCH_SORT_TYPES[SORT_TYPE_1], Constant.SEARCH_SORT_DIRS[1], keyword);
					break;
			}
		}
	}
	/**
	 * Paging state for the current keyword. The background task writes it and onLoadMore reads it
	 * on the main thread.
	 */
	private int mCurrentPage;
	private int mTotalPage;
	private int mTotalRecords;
	private String mCurrentKeyword;
	/**
	 * Drops the request when the sort type is empty or not in ARRAY_SEARCH_SORT_TYPES, or when the
	 * keyword is empty. A direction outside ARRAY_SEARCH_SORT_DIRS is replaced by a default before
	 * the strings go to the task in the order type, direction, keyword.
	 */
	private void searchSortDataByType(String sortType, String dir, String keyword){
		if(StringUtil.isEmpty(sortType)
				|| !Constant.ARRAY_SEARCH_SORT_TYPES.contains(sortType)
				|| StringUtil.isEmpty(keyword)){
			return;
		}
		mInputMethodManager.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
		GetSearchSortDataTask task = new GetSearchSortDataTask();
		String sortDir = Constant.SEARCH_SORT_TYPES[1];
		if(!StringUtil.isEmpty(dir) && Constant.ARRAY_SEARCH_SORT_DIRS.contains(dir)){
			sortDir = dir;
		}
		String[] param = new String[] { sortType, sortDir, keyword};
		// execute() queues the task on the serial executor, so a search started while
		// GetResTypeTask runs waits until the buckets are built.
		task.execute(param);
	}

	/**
	 * Unsorted variant: fetches one page for params[0] and shows the whole of mSaleBooks, ignoring
	 * any filter selection.
	 */
	class GetSearchDataTask extends AsyncTask<String, Integer, String>{

		protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			String keyword = params[0];
			if(!StringUtil.isEmpty(keyword)){
				insertRecentKeyword(keyword);
				mCurrentKeyword = keyword;
				getSearchData(mCurrentKeyword, mCurrentPage, SEARCH_ROW_NUM);
			}
			return msg;
		}
		@Override
		protected void onPostExecute(String msg) {
			updateView(mSaleBooks);
			if(mPullToRefreshLayout!=null){
				mPullToRefreshLayout.complete();
			}
		}
	}
	/**
	 * Expects params in the order sort type, direction, keyword, as built by searchSortDataByType.
	 */
	class GetSearchSortDataTask extends AsyncTask<String, Integer, String>{

		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			String sortType = params[0];
			String dir = params[1];
			String keyword = params[2];
			if(!StringUtil.isEmpty(keyword)){
				// Recorded before mCurrentKeyword is updated, because insertRecentKeyword compares
				// the keyword against the previous one.
				insertRecentKeyword(keyword);
				mCurrentKeyword = keyword;
				getSearchSortData(mCurrentKeyword, mCurrentPage,
						SEARCH_ROW_NUM, sortType, dir);
			}
			return msg;
		}
		@Override
		protected void onPostExecute(String msg) {
			// Runs on the main thread, so the list and buckets filled in the background are shown
			// with any active filter applied.
			updateDataView();
			// The first search after launch skips complete(); later searches and load-more pages
			// finish the pull layout here.
			if(mPullToRefreshLayout!=null && !mAutoLoad){
				mPullToRefreshLayout.complete();
			}
			mAutoLoad = false;
		}
	}
	/**
	 * Records a keyword as recent only when it differs from the last searched keyword and is not
	 * already in the recent list loaded by GetDataTask, so paging or re-sorting the same keyword
	 * adds no rows. Nothing is written while mSearchHistoryData is still null, as when the screen
	 * opened straight into a search.
	 */
	private void insertRecentKeyword(String keyword){
		if (mCurrentKeyword != null && mCurrentKeyword.equals(keyword)) {

		} else {
			if (mSearchHistoryData != null) {
				ArrayList<String> recentData = mSearchHistoryData.getRecentData();
				if (recentData != null && recentData.size() > 0) {
					if (!recentData.contains(keyword)) {
						insertSearchHistory(keyword, "recent");
					}
				} else {
					insertSearchHistory(keyword, "recent");
				}
			}
		}
	}
	/**
	 * Stores one history row tagged with historyType ("recent" or "hot") and stamped with the
	 * current local time in the yyyy-MM-dd HH:mm:ss format.
	 */
	private void insertSearchHistory(String keyword, String historyType){
		if(mSearchHistorySQLiteData!=null){
			SearchHistory searchHistory = new SearchHistory();
			searchHistory.setHistory(keyword);
			searchHistory.setHistoryType(historyType);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			searchHistory.setCreatetime(df.format(new Date()));
			mSearchHistorySQLiteData.insert(searchHistory);
		}
	}

	/**
	 * Fetches only when HttpUtils.checkWiFiActive reports true; otherwise mSaleBooks is left as it
	 * was. Page 1 replaces the list and later pages append to it.
	 */
	private void getSearchData(String keyword, int page, int row){
		if(HttpUtils.checkWiFiActive(mContext)){
			ArrayList<SaleBook> saleBooks = getSearchDataFromNet(keyword, page, row);
			if(page == 1){
				mSaleBooks.clear();
			}
			if(saleBooks!=null && saleBooks.size()>0){
				mSaleBooks.addAll(saleBooks);
				filterBooks();
			}
		}
	}

	/**
	 * Page 1 starts the list over and higher pages append. Example: with a page size of 10,
	 * loading page 2 after a full first page leaves 20 books, and filterBooks regroups all 20. A
	 * null or empty page leaves the list and buckets unchanged, and onPostExecute redraws the
	 * previous list.
	 */
	private void getSearchSortData(String keyword, int pageNum, int pageSize, String sortType, String dir){
		if(HttpUtils.checkWiFiActive(mContext)){
			ArrayList<SaleBook> saleBooks = getNewSearchSortDataFromNet(keyword, pageNum, pageSize, sortType, dir);
			if(pageNum == 1){
				if(mSaleBooks == null){
					mSaleBooks = new ArrayList<SaleBook>();
				}else{
					mSaleBooks.clear();
				}
			}
			if(saleBooks!=null && saleBooks.size()>0){
				mSaleBooks.addAll(saleBooks);
				filterBooks();
			}
		}
	}

	//按资源形态把搜索结果分到各筛选类型中
	private void filterBooks(){
		// Rebuilds every bucket from the full mSaleBooks list, so it must run after each page is
		// added. Nothing is grouped until GetResTypeTask has created mResTypeList.
		if(mResTypeList == null){
			return;
		}
		// Buckets are emptied first so repeated calls do not add the same book twice.
		for(ResTypeBean rsb : mResTypeList){
			rsb.books.clear();
		}
		if(mSaleBooks!=null && mSaleBooks.size()>0){
			int size = mSaleBooks.size();
			for(int i=0;i<size;i++){
				SaleBook book = mSaleBooks.get(i);
				// Each book goes into the first matching bucket only, so bucket order (the
				// iteration order of Constant.RES_TYPE_MAP) settles ties. A book that matches no
				// bucket is shown only when no filter is active.
				for(ResTypeBean rsb : mResTypeList){
					// A bucket whose goods_form contains "paper" needs an exact match. Other
					// buckets match when their goods_form contains the book's form as a substring;
					// a goods_form of "epub,pdf" would take a book whose form is "pdf". A book
					// with a null or empty form never enters a non-paper bucket.
					if(rsb.resType.getGoods_form().contains("paper")){
						//纸质类型需完全一致
						if(rsb.resType.getGoods_form().equals(book.getResourceForm())){
							rsb.books.add(book);
							break;
						}
					}else if(book.getResourceForm()!=null && !"".equals(book.getResourceForm())
							&& rsb.resType.getGoods_form().contains(book.getResourceForm())){
						rsb.books.add(book);
						break;
					}
				}
			}
		}
	}

	/**
	 * Switches the screen into result mode, so the right button becomes the filter button. A null
	 * books list is ignored.
	 */
	public void updateView(ArrayList<SaleBook> books){
		Log.i("", "updateview ");
		if(mSearchResultView!=null && books!=null){
			mHistoryLayout.setVisibility(RelativeLayout.INVISIBLE);
			mResultLayout.setVisibility(RelativeLayout.VISIBLE);
			mIsCancel = false;
			mTvTopMenuRight.setText("筛选");
			mTvSearchTitle.setText(mCurrentKeyword);
			mTvSearchTitle.setVisibility(View.VISIBLE);
			mEtSearch.setVisibility(View.GONE);
			mSearchResultShow = true;
			Log.i("", "updateview : "+books.size());
			mSearchResultView.setBooks(books);
		}
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * In history mode the right button clears the box and forgets the current keyword; in result
	 * mode it opens the filter popup. Each sort tab highlights itself, greys the other three and
	 * re-runs the current keyword from page 1. If there is no keyword yet, only the highlight and
	 * mCurrentSortType change.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_topmenu_left_image:
					retBack();
					break;
				case R.id.tv_topmenu_right:
					if (mIsCancel) {
						mEtSearch.setText("");
						mCurrentKeyword = null;
					} else {
						showPopup(rightPoint);
					}
					break;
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
				default:
					break;
			}
		}
	};

	/**
	 * The positions reported by onSure are indexes into mResTypeList, which is also the list
	 * handed to the popup in showPopup.
	 */
	FilterPopupView.OnFilterClickListener mFilterClickListener = new FilterPopupView.OnFilterClickListener(){
		@Override
		public void onTableClick(View v, int position) {

		}

		// Clears only the shown subset. The isSelect flags stay as they are, and the next
		// updateDataView rebuilds the subset from them.
		@Override
		public void onReset(){
			setReset();
		}

		// Every bucket's isSelect is overwritten, so any bucket missing from itemList is
		// deselected. Example: itemList [0, 2] over four buckets selects the first and the third.
		@Override
		public void onSure(List<Integer> itemList) {
			for (int i = 0; mResTypeList != null && i < mResTypeList.size(); i++) {
				if (itemList.contains(i)) {
					mResTypeList.get(i).isSelect = true;
				} else {
					mResTypeList.get(i).isSelect = false;
				}
			}
			setSure();
		}
		// Restores the full opacity that showPopup lowered to 0.5.
		@Override
		public void onDismiss() {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			getWindow().setAttributes(params);
		}
	};

	/**
	 * Dims the activity window to half opacity before showing the popup with the current buckets.
	 * Nothing happens if the popup was never created.
	 */
	private void showPopup(View v){
		if (mFilterPopupView !=null){
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 0.5f;
			params.dimAmount = 0.5f;
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mFilterPopupView.setTableData(mResTypeList);
			mFilterPopupView.showPopup(v);
		}
	}

	private void setReset(){
		if (mShowBooks != null) {
			mShowBooks.clear();
		}
		isAll = true;
	}
	/**
	 * Closes the popup, then redraws with the new selection applied.
	 */
	private void setSure(){
		mFilterPopupView.closePopupWindow();
		updateDataView();
	}
	/**
	 * Builds mShowBooks as the union of the selected buckets. isAll stays true when no bucket is
	 * selected or mResTypeList is null. Example: selecting buckets that hold 3 and 2 books gives 5
	 * shown books and sets isAll to false.
	 */
	private void setTempListData(){
		if (mShowBooks != null){
			isAll = true;
			mShowBooks.clear();
			if (mResTypeList != null) {
				for (ResTypeBean rt : mResTypeList) {
					if (rt != null && rt.isSelect) {
						mShowBooks.addAll(rt.books);
						isAll = false;
					}
				}
			}
		}
	}
	/**
	 * Picks the full list or the filtered subset; either way, updateView also switches the screen
	 * into result mode.
	 */
	private void updateDataView() {
		setTempListData();
		if (isAll) {
			updateView(mSaleBooks);
		} else {
			updateView(mShowBooks);
		}
	}

	/**
	 * Hides the keyboard for the search box's window, then finishes the activity.
	 */
	private void exit(){
		if(mInputMethodManager!=null){
			mInputMethodManager.hideSoftInputFromWindow(mEtSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		finish();
	}
	/**
	 * From the results, it goes back to the history view, puts the right button into cancel mode
	 * and reloads the keyword lists so newly recorded searches appear. From the history view, it
	 * closes the screen.
	 */
	public void retBack(){
		if(mSearchResultShow){
			mSearchResultShow = false;
			mTvSearchTitle.setVisibility(View.GONE);
			mEtSearch.setVisibility(View.VISIBLE);
			mHistoryLayout.setVisibility(RelativeLayout.VISIBLE);
			mResultLayout.setVisibility(RelativeLayout.INVISIBLE);
			mIsCancel = true;
			mTvTopMenuRight.setText("取消");
			loadData();
		}else{
			exit();
		}
	}

	/**
	 * Back is reported as handled and always goes through retBack; other keys use the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			retBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Frees the lists, the popup reference and the pull layout, and closes the history database.
	 * With the helper set to null, later history writes are skipped by its null check.
	 */
	@Override
	public void onDestroy(){
		if(mSaleBooks!=null){
			mSaleBooks.clear();;
			mSaleBooks=null;
		}
		if(mSearchHistorySQLiteData!=null){
			mSearchHistorySQLiteData.close();
			mSearchHistorySQLiteData=null;
		}
		if(mFilterPopupView!=null){
			mFilterPopupView=null;
		}
		if(mResTypeList!=null){
			mResTypeList.clear();
			mResTypeList=null;
		}
		if(mShowBooks!=null){
			mShowBooks.clear();;
			mShowBooks=null;
		}
		if(mPullToRefreshLayout!=null){
			mPullToRefreshLayout.release();
		}
		super.onDestroy();
	}
	
	/**
	 * Runs on GetResTypeTask's background thread, just before updateResTypeData reads
	 * Constant.RES_TYPE_MAP.
	 */
	private void getResourceType(){
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		cloudPlatformsUtils.getResourceType();
	}

	/**
	 * Rebuilds the buckets from Constant.RES_TYPE_MAP: each key becomes the alias, each value
	 * becomes the goods_form that filterBooks matches against, and every bucket starts with an
	 * empty book list. The map's iteration order becomes the bucket order used by filterBooks and
	 * by the popup positions. If the map is null, mResTypeList keeps its previous value.
	 */
	private void updateResTypeData() {
		if (Constant.RES_TYPE_MAP != null) {
			mResTypeList = new ArrayList<>();
			for (Map.Entry<String, String> entry : Constant.RES_TYPE_MAP.entrySet()) {
				ResTypeBean rtb = new ResTypeBean();
				ResAlias resType = new ResAlias();
				ArrayList<SaleBook> books = new ArrayList<>();
				resType.setGoods_form_alias(entry.getKey());
				resType.setGoods_form(entry.getValue());
				rtb.resType = resType;
				rtb.books = books;
				mResTypeList.add(rtb);
			}
		}
	}
	/**
	 * Runs on the serial executor, so search tasks started after it wait for it. filterBooks only sorts into
	 * buckets once mResTypeList exists.
	 */
	class GetResTypeTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			getResourceType();
			updateResTypeData();
			return msg;
		}
		/**
		 * Nothing is redrawn here; the next filterBooks call uses the new buckets.
		 */
		@Override
		protected void onPostExecute(String msg) {

		}
	}
	/**
	 * Runs on the main thread after GetDataTask. Each chip row is rebuilt only when its new list
	 * is non-empty, so an empty list leaves the previous chips in place. Tapping a chip searches
	 * its text with the current sort type.
	 */
	public void updateData(){
		// getData creates mSearchHistoryData in the task's background step, so this must not run
		// before that task has finished.
		ArrayList<String> hotDataList = mSearchHistoryData.getHotData();
		ArrayList<String> recentDataList = mSearchHistoryData.getRecentData();
		if(hotDataList!=null && hotDataList.size()>0){
			mHotLayout.removeAllViews();
			for(int i=0;i<hotDataList.size();i++){
				TextView tv = (TextView)mInflater.inflate(R.layout.search_label, mHotLayout, false);
				tv.setText(hotDataList.get(i));
				tv.getText().toString();
				tv.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String keyword = (String)((TextView)v).getText();
						searchDataByKeyWord(keyword);
					}

				});
				mHotLayout.addView(tv);
			}
		}
		if(recentDataList!=null && recentDataList.size()>0){
			mRecentLayout.removeAllViews();
			for(int i=0;i<recentDataList.size();i++){
				TextView tv = (TextView)mInflater.inflate(R.layout.search_label, mRecentLayout, false);
				tv.setText(recentDataList.get(i));
				tv.getText().toString();
				tv.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String keyword = (String)((TextView)v).getText();
						searchDataByKeyWord(keyword);
					}
				});
				mRecentLayout.addView(tv);
			}
		}
	}

	/**
	 * Loads the keywords in the background and draws the chips on the main thread; every run
	 * replaces mSearchHistoryData.
	 */
	class GetDataTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			getData();
			return msg;
		}
		@Override
		protected void onPostExecute(String msg) {
			updateData();
		}
	}

	/**
	 * Hot keywords come from the server when checkWiFiActive is true, and otherwise from the "hot"
	 * rows stored by an earlier fetch. Recent keywords always come from the database.
	 */
	private void getData(){
		mSearchHistoryData = new SearchHistoryData();
		if(HttpUtils.checkWiFiActive(mContext)){  //WIFI下从网络获取热门关键字列表，无网络则从数据库获取
			ArrayList<String> hotData = getHotSearchDataFromNet();
			if(hotData!=null && mSearchHistoryData!=null){
				mSearchHistoryData.setHotData(hotData);
			}
		}else{
			ArrayList<String> hotData = getSearchDataFromDataBase("hot");
			if(hotData!=null){
				mSearchHistoryData.setHotData(hotData);
			}
		}
		//从数据库中重新获取最近搜索关键字列表
		ArrayList<String> recentData = getSearchDataFromDataBase("recent");
		if(recentData!=null && mSearchHistoryData!=null){
			mSearchHistoryData.setRecentData(recentData);
		}
	}
	/**
	 * Returns null only when the database helper is gone; otherwise it returns a list of keyword
	 * strings, empty when no rows of that type exist.
	 */
	private ArrayList<String> getSearchDataFromDataBase(String historyType){
		if(mSearchHistorySQLiteData==null){
			return null;
		}
		ArrayList<SearchHistory> searchHistoryList = (ArrayList<SearchHistory>)mSearchHistorySQLiteData.getSearchHistoryByType(historyType);
		ArrayList<String> historyData = new ArrayList<String>();
		if(searchHistoryList!=null && searchHistoryList.size()>0){
			for(SearchHistory sh: searchHistoryList){
				historyData.add(sh.getHistory());
			}
		}
		return historyData;
	}
	/**
	 * Each wrapper builds a new CloudPlatformsUtils and returns its raw result; callers test that
	 * result against JSONObject before casting it to CloudData.
	 */
	private Object getUserSearchDataFromNet(String keyword, int page, int row){
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		return cloudPlatformsUtils.getSearchData(keyword, page, row);
	}
	private Object getUserSearchSortDataFromNet(String keyword, int pageNum,
												int pageSize, String param, String dir){
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		return cloudPlatformsUtils.searchBySort(keyword, pageNum,
				pageSize, param, dir);
	}
	private Object getNewUserSearchDataFromNet(String keyword, int pageNum,
												int pageSize, String sortby, String bysort){
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		return cloudPlatformsUtils.getNewSearchData(keyword, pageNum,
				pageSize, sortby, bysort);
	}
	private Object getHotSearchFromNet(){
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		return cloudPlatformsUtils.getHotSearchData();
	}

	/**
	 * A JSONObject result gives null. Otherwise the CloudData payload is parsed into HotSearch
	 * items, and their non-empty keywords are kept. A non-empty list replaces every stored "hot"
	 * row, so the offline path in getData shows the last fetched list. An empty result returns
	 * null and leaves the stored rows alone.
	 */
	private ArrayList<String> getHotSearchDataFromNet(){
		Log.i("", "getHotSearchDataFromNet");
		ArrayList<String> dataList = null;
		Object o = getHotSearchFromNet();
		if(o instanceof JSONObject){
			Log.i("", "getDataFromNet 1111");
		}else if(!(o instanceof JSONObject)){
			Log.i("", "getDataFromNet 222");
			ArrayList<HotSearch> hotSearchList = (ArrayList<HotSearch>) CloudPlatformsUtils.getJSONArray(HotSearch.class, ((CloudData)o).getData());
			if(hotSearchList == null){
				return null;
			}
			if(hotSearchList.size()>0){
				dataList = new ArrayList<String>();
				for(HotSearch hs: hotSearchList){
					if(!StringUtil.isEmpty(hs.getKeyword())){
						dataList.add(hs.getKeyword());
					}
				}
			}
			if(dataList != null && dataList.size()>0){
				Log.i("", "getDataFromNet 333, data size: "+dataList.size());
				String history = "";
				if(mSearchHistorySQLiteData!=null){
					mSearchHistorySQLiteData.clearTableDataByType("hot");
				}
				for(int i=0; i<dataList.size(); i++){
					history = dataList.get(i);
					if(history!=null){
						insertSearchHistory(history, "hot");
					}
				}
			}
		}
		return dataList;
	}
	/**
	 * Parses one page. A JSONObject result or an unparsable SearchResult gives null. Each non-null
	 * item becomes a SaleBook with bookType 1 and no order or module ids. A null item list gives
	 * null, and an empty one gives an empty list.
	 */
	private ArrayList<SaleBook> getSearchDataFromNet(String keyword, int page, int row){
		Log.i("", "getSearchDataFromNet");
		ArrayList<SaleBook> saleBookList = null;
		Object o = getUserSearchDataFromNet(keyword, page, row);
		if(o instanceof JSONObject){
			Log.i("", "getSearchDataFromNet 1111");
		}else if(!(o instanceof JSONObject)){
			Log.i("", "getSearchDataFromNet 222");
			SearchResult searchResult = CloudPlatformsUtils.getJsonItem(SearchResult.class, ((CloudData)o).getData());
			if(searchResult == null){
				return null;
			}
			// The digit check guards parseInt, so a missing or non-numeric page count keeps the
			// previous mTotalPage, which onLoadMore compares against.
			if(!TextUtils.isEmpty(searchResult.getPages()) && TextUtils.isDigitsOnly(searchResult.getPages())){
				mTotalPage = Integer.parseInt(searchResult.getPages());
			}
			ArrayList<SearchResultData> dataList = (ArrayList<SearchResultData>)
					CloudPlatformsUtils.getJSONArray(SearchResultData.class, searchResult.getDataList());
			if(dataList !=null ){
				Log.i("", "getSearchDataFromNet 333, data size: "+dataList.size());
				saleBookList = new ArrayList<SaleBook>();
				for(int i=0;i<dataList.size();i++){
					SearchResultData searchResultData = dataList.get(i);
					if(searchResultData !=null){
						Log.i("", "dataList "+i+" -getMerchandiseId: "+searchResultData.getMerchandiseId());
						Log.i("", "dataList "+i+" -getMerchandiseUuid: "+searchResultData.getMerchandiseUuid());
						Log.i("", "dataList "+i+" -getMerchandiseName: "+searchResultData.getMerchandiseName());
						Log.i("", "dataList "+i+" -getIconUrl: "+searchResultData.getIconUrl());
						Log.i("", "dataList "+i+" -getStandardPrice: "+searchResultData.getStandardPrice());
						Log.i("", "dataList "+i+" -getAuthor: "+searchResultData.getAuthor());
						Log.i("", "dataList "+i+" -getPublishName: "+searchResultData.getPublishName());
						Log.i("", "dataList "+i+" -getCommentCount: "+searchResultData.getCommentCount());
						Log.i("", "dataList "+i+" -getGcommentCountRate: "+searchResultData.getGcommentCountRate());
						Log.i("", "dataList "+i+" -getGoodsForm: "+searchResultData.getGoodsForm());
						SaleBook saleBook = new SaleBook();
						saleBook.setSaleBookId(searchResultData.getMerchandiseId());
						saleBook.setSaleBookName(searchResultData.getMerchandiseName());
						saleBook.setPublish(searchResultData.getPublishName());
						saleBook.setPrice(searchResultData.getStandardPrice());
						saleBook.setBookType(1);
						saleBook.setResourceForm(searchResultData.getResourceForm());
						saleBook.setCoverUrl(searchResultData.getIconUrl());
						saleBook.setAuthor(searchResultData.getAuthor());
						saleBook.setCommentCount(searchResultData.getCommentCount());
						saleBook.setGcommentCountRate(searchResultData.getGcommentCountRate());
						saleBook.setOrderNo(null);
						saleBook.setModuleId(null);
						saleBook.setSubModuleId(null);
						Log.i("", "dataList "+i+" -getSaleBookId: "+saleBook.getSaleBookId());
						Log.i("", "dataList "+i+" -getSaleBookName: "+saleBook.getSaleBookName());
						Log.i("", "dataList "+i+" -getPublish: "+saleBook.getPublish());
						Log.i("", "dataList "+i+" -getPrice: "+saleBook.getPrice());
						Log.i("", "dataList "+i+" -getBookType: "+saleBook.getBookType());
						Log.i("", "dataList "+i+" -getResourceForm: "+saleBook.getResourceForm());
						Log.i("", "dataList "+i+" -getCoverUrl: "+saleBook.getCoverUrl());
						Log.i("", "dataList "+i+" -getAuthor: "+saleBook.getAuthor());
						Log.i("", "dataList "+i+" -getCommentCount: "+saleBook.getCommentCount());
						Log.i("", "dataList "+i+" -getGcommentCountRate: "+saleBook.getGcommentCountRate());
						Log.i("", "dataList "+i+" -getIsSingleKeyword: "+saleBook.getModuleId());
						Log.i("", "dataList "+i+" -getIson: "+saleBook.getSubModuleId());
						saleBookList.add(saleBook);
					}
				}
			}
		}
		return saleBookList;
	}
	/**
	 * Follows the same flow as getSearchDataFromNet but maps SearchResultRes fields. The publisher
	 * comes from the show name; the discount price, sales count and form alias are copied too;
	 * bookType is parsed from the resource type only when that field is present.
	 */
	private ArrayList<SaleBook> getNewSearchSortDataFromNet(String keyword, int pageNum,
														int pageSize, String sortType, String dir){
		Log.i("", "getSearchSortDataFromNet");
		ArrayList<SaleBook> saleBookList = null;
		Object o = getNewUserSearchDataFromNet(keyword, pageNum,
				pageSize, sortType, dir);
		if(o instanceof JSONObject){
			Log.i("", "getSearchDataFromNet 1111");
		}else if(!(o instanceof JSONObject)){
			Log.i("", "getSearchDataFromNet 222");
			SearchResult searchResult = CloudPlatformsUtils.getJsonItem(SearchResult.class, ((CloudData)o).getData());
			if(searchResult == null){
				return null;
			}
			if(!TextUtils.isEmpty(searchResult.getPages()) && TextUtils.isDigitsOnly(searchResult.getPages())){
				mTotalPage = Integer.parseInt(searchResult.getPages());
			}
			ArrayList<SearchResultRes> dataList = (ArrayList<SearchResultRes>)
					CloudPlatformsUtils.getJSONArray(SearchResultRes.class, searchResult.getDataList());
			if(dataList !=null ){
				Log.i("", "getSearchDataFromNet 333, data size: "+dataList.size());
				saleBookList = new ArrayList<SaleBook>();
				for(int i=0;i<dataList.size();i++){
					SearchResultRes searchResultData = dataList.get(i);
					if(searchResultData !=null){
						Log.i("", "dataList "+i+" -getMerchandiseId: "+searchResultData.getResourceId());
						Log.i("", "dataList "+i+" -getMerchandiseUuid: "+searchResultData.getResourceUuid());
						Log.i("", "dataList "+i+" -getMerchandiseName: "+searchResultData.getResourceName());
						Log.i("", "dataList "+i+" -getIconUrl: "+searchResultData.getResourceIconUrl());
						Log.i("", "dataList "+i+" -getStandardPrice: "+searchResultData.getStandardPrice());
						Log.i("", "dataList "+i+" -getAuthor: "+searchResultData.getResourceAuthor());
						Log.i("", "dataList "+i+" -getPublishName: "+searchResultData.getResourcePublishName());
						Log.i("", "dataList "+i+" -resourcePublishShowName: "+searchResultData.getResourcePublishShowName());
						Log.i("", "dataList "+i+" -getCommentCount: "+searchResultData.getCommentCount());
						Log.i("", "dataList "+i+" -getGcommentCountRate: "+searchResultData.getCommentCountGoodRate());
						Log.i("", "dataList "+i+" -getGoodsForm: "+searchResultData.getGoodsForm());
						Log.i("", "dataList "+i+" -getDiscountPrice: "+searchResultData.getDiscountPrice());
						Log.i("", "dataList "+i+" -getGoods_form_alias: "+searchResultData.getGoods_form_alias());
						Log.i("", "dataList "+i+" -getResourcePublishShowName: "+searchResultData.getResourcePublishShowName());
						Log.i("", "dataList "+i+" -getResourceType: "+searchResultData.getResourceType());
						Log.i("", "dataList "+i+" -getSalesCount: "+searchResultData.getSalesCount());
						Log.i("", "dataList "+i+" -getPubdate: "+searchResultData.getPubdate());
						SaleBook saleBook = new SaleBook();
						saleBook.setSaleBookId(searchResultData.getResourceId());
						saleBook.setSaleBookName(searchResultData.getResourceName());
						saleBook.setPublish(searchResultData.getResourcePublishShowName());
						saleBook.setPrice(searchResultData.getStandardPrice());
						saleBook.setDiscountPrice(searchResultData.getDiscountPrice());
						if(searchResultData.getResourceType()!=null) {
							saleBook.setBookType(Integer.parseInt(searchResultData.getResourceType()));
						}
						saleBook.setGoodsFormAlias(searchResultData.getGoods_form_alias());
						saleBook.setResourceForm(searchResultData.getResourceForm());
						saleBook.setCoverUrl(searchResultData.getResourceIconUrl());
						saleBook.setAuthor(searchResultData.getResourceAuthor());
						saleBook.setCommentCount(searchResultData.getCommentCount());
						saleBook.setGcommentCountRate(searchResultData.getCommentCountGoodRate());
						saleBook.setSaleCount(searchResultData.getSalesCount());
						saleBook.setOrderNo(null);
						saleBook.setModuleId(null);
						saleBook.setSubModuleId(null);
						Log.i("", "dataList "+i+" -getSaleBookId: "+saleBook.getSaleBookId());
						Log.i("", "dataList "+i+" -getSaleBookName: "+saleBook.getSaleBookName());
						Log.i("", "dataList "+i+" -getPublish: "+saleBook.getPublish());
						Log.i("", "dataList "+i+" -getPrice: "+saleBook.getPrice());
						Log.i("", "dataList "+i+" -getBookType: "+saleBook.getBookType());
						Log.i("", "dataList "+i+" -getResourceForm: "+saleBook.getResourceForm());
						Log.i("", "dataList "+i+" -getCoverUrl: "+saleBook.getCoverUrl());
						Log.i("", "dataList "+i+" -getAuthor: "+saleBook.getAuthor());
						Log.i("", "dataList "+i+" -getCommentCount: "+saleBook.getCommentCount());
						Log.i("", "dataList "+i+" -getGcommentCountRate: "+saleBook.getGcommentCountRate());
						Log.i("", "dataList "+i+" -getIsSingleKeyword: "+saleBook.getModuleId());
						Log.i("", "dataList "+i+" -getIson: "+saleBook.getSubModuleId());
						saleBookList.add(saleBook);
					}
				}
			}
		}
		return saleBookList;
	}
	/**
	 * Missing extras leave from and searchText null.
	 */
	private void getIntentData(){
		if(getIntent()!=null){
			if(getIntent().getStringExtra("from") != null){
				 from = getIntent().getStringExtra("from");
			}
			if(getIntent().getStringExtra("search") != null){
				searchText = getIntent().getStringExtra("search");
			}
		}
	}
	/**
	 * The bucket task is queued first, so the immediate search waits behind it on the serial
	 * executor and can group its results. When the screen is opened from CategoryRecommendFragment
	 * with text, the box is filled and searched at once and the keyword lists are not loaded;
	 * every other entry loads them instead.
	 */
	private void getCategoryRecommendSearchData(){
		loadResType();
		if(from != null && from.equals("CategoryRecommendFragment")){
			if(searchText != null && !TextUtils.isEmpty(searchText)){
				mEtSearch.setText(searchText);
				searchDataByKeyWord(searchText);
			}
		}else{
			loadData();
		}
	}

	/**
	 * Pulling down does not reload anything; it only ends the refresh animation after one second.
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshLayout.complete();
			}
		}, 1000);
	}

	/**
	 * Stops when there is no keyword or the last page has been reached, and shows the toast only
	 * in the second case. Example: with mTotalPage 3 and mCurrentPage 3, the toast appears and the
	 * footer closes after one second. Otherwise the page number is advanced and fetched with the
	 * current sort type, and GetSearchSortDataTask completes the footer.
	 */
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		if(mCurrentKeyword==null || mCurrentPage>=mTotalPage){
			if (mCurrentPage >= mTotalPage) {
				MyAlertMessage.showToast("全部数据已加载完毕",mContext);
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshLayout.complete();
				}
			}, 1000);
			return;
		}
		mInputMethodManager.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
		mCurrentPage++;
		if (mCurrentSortType == SORT_TYPE_1) {
			searchSortDataByType(Constant.SEARCH_SORT_TYPES[mCurrentSortType], Constant.SEARCH_SORT_DIRS[1], mCurrentKeyword);
		} else {
			searchSortDataByType(Constant.SEARCH_SORT_TYPES[mCurrentSortType], Constant.SEARCH_SORT_DIRS[1],
					mCurrentKeyword);
		}
	}
	/**
	 * Holds the two keyword lists. The getters return the stored list objects themselves, so
	 * insertRecentKeyword sees the recent list as it stood at the last load.
	 */
	public  class  SearchHistoryData{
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

}
