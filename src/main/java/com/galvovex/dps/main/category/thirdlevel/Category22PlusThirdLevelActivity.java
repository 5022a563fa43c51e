/*
 * Shows a fixed "22+" category page: a scroll view of book cards under a header with a search box,
 * a back button and four sort tabs. onCreate builds the views, shows a spinner and starts a
 * GetDataTask. The task fetches the resource list off the main thread and maps each entry to a
 * SaleBook. On the main thread it puts the list into mSaleBooks, passes it to the content view and
 * hides the spinner. Pull-down refresh starts another task, and leaving the page clears the list
 * before finish().
 */
package com.galvovex.dps.main.category.thirdlevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.entity.SearchResult;
import com.galvovex.dps.db.cloudplatforms.entity.SearchResultRes;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.home.ContentView;
import com.galvovex.dps.main.home.SearchActivity;
import com.galvovex.dps.main.home.SubModuleContentView2;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.galvovex.dps.view.pullable.PullToRefreshLayout;
import com.galvovex.dps.view.pullable.PullableScrollView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 描述: 分类第三级界面（22+分类）
 * 
 */
public class Category22PlusThirdLevelActivity extends Activity implements PullToRefreshLayout.OnRefreshListener{

	private Context mContext;
	private EditText mEtTopMenuSearch;
	private PullToRefreshLayout mPullToRefreshLayout;
	private RelativeLayout mTopLayout;
	private ImageView mIvTopMenuLeft;
	private TextView mTvTopMenuLeftTitle, mTvTopMenuTitle, mTvTopMenuRight;
	private LinearLayout mModuleLayout;
	private ProgressBar mProgressBar;
	private RelativeLayout mProgressLayout;
	private String mTopicUrl;
	private String mSubModuleId;
	private String mModuleId;
	private String mModuleName;
	/**
	 * Last list taken from a task that had a network connection; a task without one leaves it as
	 * it was. It can be null before the first load, after a fetch that parsed nothing, or after
	 * exit().
	 */
	private ArrayList<SaleBook> mSaleBooks;
	private PullableScrollView mScrollview;
	/**
	 * Created in initView as a SubModuleContentView2; onPostExecute casts it back to that class,
	 * so both places must change together.
	 */
	private ContentView mContentView;//二级模块的内容布局
	private TextView mTvSort1, mTvSort2, mTvSort3, mTvSort4;
	/**
	 * Hex strings parsed with Color.parseColor on each tab click; the tapped tab gets the selected
	 * color, the other three get the normal one.
	 */
	private static final String SORT_SELECTED_COLOR="#ff6600";
	private static final String SORT_NORMAL_COLOR="#323232";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.module_more_layout);
		StatusBarUtil.setAllTransparent(this);
		getIntent();
		// The ids and the name are set before initView because initView writes mModuleName into
		// the left title, and getMoreBooksFromNet stamps the ids on every book.
		mModuleId="22+";
		mSubModuleId="22+";
		mModuleName="22+";
		mContext = this;
		initView();
		// Runs after initView, since the task's onPostExecute uses mContentView,
		// mPullToRefreshLayout and the progress views that initView assigns.
		loadData();
	}
	
	private void loadData(){
		GetDataTask getTask = new GetDataTask();
		// The task runs on the thread-pool executor, not the default serial one. Each
		// pull-to-refresh starts another task, and every task hands its result to mSaleBooks
		// on the main thread.
		getTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void initView() {
		mProgressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
		mProgressLayout.setVisibility(View.VISIBLE);
		mProgressBar = (ProgressBar) findViewById(com.syteria.readerx.R.id.progress_bar);
		
		mPullToRefreshLayout= ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		
		mPullToRefreshLayout.setOnRefreshListener(this);
		mTopLayout = (RelativeLayout) findViewById(com.syteria.readerx.R.id.top_layout);
		mModuleLayout = (LinearLayout) findViewById(R.id.module_layout);
		
		mTvSort1 = (TextView) findViewById(R.id.tv_sort_1);
		mTvSort2 = (TextView) findViewById(R.id.tv_sort_2);
		mTvSort3 = (TextView) findViewById(R.id.tv_sort_3);
		mTvSort4 = (TextView) findViewById(R.id.tv_sort_4);
		
		mIvTopMenuLeft = (ImageView) findViewById(R.id.iv_topmenu_left_image);
		mTvTopMenuRight = (TextView) findViewById(R.id.tv_topmenu_right);
		mEtTopMenuSearch = (EditText) findViewById(R.id.et_topmenu_search);
		mTvTopMenuTitle = (TextView) findViewById(R.id.tv_topmenu_title);
		mTvTopMenuLeftTitle = (TextView) findViewById(R.id.tv_topmenu_left_title);
		if (!StringUtil.isEmpty(mModuleName)) {
			mTvTopMenuLeftTitle.setText(mModuleName);
		} else {
			mTvTopMenuLeftTitle.setText("");
		}
		
		mTvSort1.setOnClickListener(mItemClickListener);
		mTvSort2.setOnClickListener(mItemClickListener);
		mTvSort3.setOnClickListener(mItemClickListener);
		mTvSort4.setOnClickListener(mItemClickListener);
		mIvTopMenuLeft.setOnClickListener(mItemClickListener);
		mTvTopMenuRight.setOnClickListener(mItemClickListener);
		mEtTopMenuSearch.setOnClickListener(mItemClickListener);
		// Uses the fourth entry of Constant.ARRAY_MODULE_STYLES (index 3) as the card style. The
		// view is added to mModuleLayout once; later loads only replace its books.
		mContentView = new SubModuleContentView2(mContext,
				Constant.ARRAY_MODULE_STYLES.get(3));

		mModuleLayout.addView(mContentView.getView());

		mPullToRefreshLayout.setOnReflushListener(new PullToRefreshLayout.OnReflushListener() {

			@Override
			public void isShow(boolean isShow) {
			}
		});

		// 菊花
		if (mProgressLayout != null) {
			mProgressLayout.setVisibility(View.VISIBLE);
			// bringToFront keeps the spinner above the refresh layout until the first
			// onPostExecute hides it.
			mProgressLayout.bringToFront();
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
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


	class GetDataTask extends AsyncTask<String, Integer, String> {
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask runs these in order for
		 * one task, so the main thread sees the finished value.
		 */
		private ArrayList<SaleBook> mLoadedBooks;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			String error = "";
			// Any active connection counts as connected here. When the check fails, mSaleBooks is left
			// untouched and the previous result is shown again.
			boolean isNetConnected = HttpUtils.checkWiFiActive(mContext);
			if (!isNetConnected) {
				error = "网络未连接";
			} else {
				// Both ids are the fixed "22+" values from onCreate.
				mLoadedBooks = getMoreBooksFromNet(mModuleId, mSubModuleId);
			}
			
			if (mLoadedBooks != null) {
				int resultCount = mLoadedBooks.size();
			}

			// Empty string when a request was made, a message only when there is no network
			// connection.
			return error;
		}

		@Override
		protected void onPostExecute(String error) {
			if (StringUtil.isEmpty(error)) {
				// With no error the loaded list replaces the old one, even when it is null or
				// empty. For example, a fetch that parses no SearchResult sets mSaleBooks to null.
				mSaleBooks = mLoadedBooks;
			} else {
				Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
			}
			((SubModuleContentView2) mContentView).setBooks(mSaleBooks);
			if(mPullToRefreshLayout != null){
				mPullToRefreshLayout.complete();
			}	
			// The visibility check means only the first finished task hides the spinner; later
			// refreshes find it already GONE.
			if ((mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE)) { // 菊花
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);
				mProgressLayout.setVisibility(View.GONE);
			}
		}
	}
	
	View.OnClickListener mItemClickListener = new View.OnClickListener() {
		String bookId = null;

		@Override
		public void onClick(View v) {
			// Clicks from mTvTopMenuRight reach the default branch and do nothing here.
			switch (v.getId()) {
			case R.id.et_topmenu_search: {
				gotoSearchActivity();
				break;
			}
			case R.id.tv_sort_1: {
				// The sort tabs only recolor themselves; none of these cases starts a new request.
				mTvSort1.setTextColor(Color.parseColor(SORT_SELECTED_COLOR));
				mTvSort2.setTextColor(Color.parseColor(SORT_NORMAL_COLOR));
				mTvSort3.setTextColor(Color.parseColor(SORT_NORMAL_COLOR));
				mTvSort4.setTextColor(Color.parseColor(SORT_NORMAL_COLOR));
				break;
			}
			case R.id.tv_sort_2: {
				mTvSort1.setTextColor(Color.parseColor(SORT_NORMAL_COLOR));
				mTvSort2.setTextColor(Color.parseColor(SORT_SELECTED_COLOR));
				mTvSort3.setTextColor(Color.parseColor(SORT_NORMAL_COLOR));
				mTvSort4.setTextColor(Color.parseColor(SORT_NORMAL_COLOR));
				break;
			}
			case R.id.tv_sort_3: {
				mTvSort1.setTextColor(Color.parseColor(SORT_NORMAL_COLOR));
				mTvSort2.setTextColor(Color.parseColor(SORT_NORMAL_COLOR));
				mTvSort3.setTextColor(Color.parseColor(SORT_SELECTED_COLOR));
				mTvSort4.setTextColor(Color.parseColor(SORT_NORMAL_COLOR));
				break;
			}
			case R.id.tv_sort_4: {
				mTvSort1.setTextColor(Color.parseColor(SORT_NORMAL_COLOR));
				mTvSort2.setTextColor(Color.parseColor(SORT_NORMAL_COLOR));
				mTvSort3.setTextColor(Color.parseColor(SORT_NORMAL_COLOR));
				mTvSort4.setTextColor(Color.parseColor(SORT_SELECTED_COLOR));
				break;
			}
			case R.id.iv_topmenu_left_image: {
				exit();
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * 功能描述: 获取模块下的图书资源(网络请求)
	 * 
	 * @param moduleId 模块id
	 * @param subModuleId 模板id
	 * @return 模版对应的相应资源list
	 */
	private ArrayList<SaleBook> getMoreBooksFromNet(String moduleId, String subModuleId) {
		Log.i("", "getSearchSortDataFromNet");
		// Null is returned when the response is a JSONObject, when no SearchResult can be parsed,
		// or when its data list is null.
		ArrayList<SaleBook> books = null;
		Object object = getMoreModuleResourcesFromNet();
		if (object instanceof JSONObject) {
			Log.i("", "getSearchDataFromNet 1111");
		} else {
			Log.i("", "getSearchDataFromNet 222");
			// Any response that is not a JSONObject is cast to CloudData, and its payload is
			// parsed into a SearchResult.
			SearchResult saleBookData1 = CloudPlatformsUtils.getJsonItem(SearchResult.class, ((CloudData) object).getData());
			
			if(saleBookData1 == null){
				return books;
			}
			final ArrayList<SearchResultRes> dataList = (ArrayList<SearchResultRes>) CloudPlatformsUtils.getJSONArray(SearchResultRes.class, saleBookData1.getDataList());
			if (dataList != null) {
				Log.i("", "getSearchDataFromNet 333, data size: " + dataList.size());
				// An empty data list gives an empty list, not null.
				books = new ArrayList<SaleBook>();
				for (int i = 0; i < dataList.size(); i++) {
					SearchResultRes data = dataList.get(i);
					// Null entries are skipped, so the result can be shorter than dataList. For
					// example, 3 entries with one null give 2 books.
					if(data==null)
						continue;
					Log.i("", "dataList " + i + " -getMerchandiseId: " + data.getResourceId());
					Log.i("", "dataList " + i + " -getMerchandiseUuid: " + data.getResourceUuid());
					Log.i("", "dataList " + i + " -getMerchandiseName: " + data.getResourceName());
					Log.i("", "dataList " + i + " -getIconUrl: " + data.getResourceIconUrl());
					Log.i("", "dataList " + i + " -getStandardPrice: " + data.getStandardPrice());
					Log.i("", "dataList " + i + " -getAuthor: " + data.getResourceAuthor());
					Log.i("", "dataList " + i + " -getPublishName: " + data.getResourcePublishName());
					Log.i("", "dataList " + i + " -resourcePublishShowName: " + data.getResourcePublishShowName());
					Log.i("", "dataList " + i + " -getCommentCount: " + data.getCommentCount());
					Log.i("", "dataList " + i + " -getGcommentCountRate: " + data.getCommentCountGoodRate());
					Log.i("", "dataList " + i + " -getGoodsForm: " + data.getGoodsForm());
					Log.i("", "dataList " + i + " -getDiscountPrice: " + data.getDiscountPrice());
					Log.i("", "dataList " + i + " -getGoods_form_alias: " + data.getGoods_form_alias());
					Log.i("", "dataList " + i + " -getResourcePublishShowName: " + data.getResourcePublishShowName());
					Log.i("", "dataList " + i + " -getResourceType: " + data.getResourceType());
					Log.i("", "dataList " + i + " -getSalesCount: " + data.getSalesCount());
					Log.i("", "dataList " + i + " -getPubdate: " + data.getPubdate());
					SaleBook book = new SaleBook();
					book.setSaleBookId(data.getResourceId());
					book.setSaleBookName(data.getResourceName());
					book.setPublish(data.getResourcePublishShowName());
					book.setPrice(data.getStandardPrice());
					book.setDiscountPrice(data.getDiscountPrice());
					// The book type is only converted and set when the resource type is non-null;
					// otherwise SaleBook keeps its default.
					if (data.getResourceType() != null) {
						book.setBookType(Formater
								.covertResType(data.getResourceType()));
					}
					book.setGoodsFormAlias(data.getGoods_form_alias());
					book.setResourceForm(data.getResourceForm());
					book.setCoverUrl(data.getResourceIconUrl());
					book.setAuthor(data.getResourceAuthor());
					book.setCommentCount(data.getCommentCount());
					book.setGcommentCountRate(data.getCommentCountGoodRate());
					book.setSaleCount(data.getSalesCount());
					// No order number is set here. Each book gets the ids passed in, which are
					// both "22+" from onCreate.
					book.setOrderNo(null);
					book.setModuleId(moduleId);
					book.setSubModuleId(subModuleId);
					Log.i("", "dataList " + i + " -getSaleBookId: " + book.getSaleBookId());
					Log.i("", "dataList " + i + " -getSaleBookName: " + book.getSaleBookName());
					Log.i("", "dataList " + i + " -getPublish: " + book.getPublish());
					Log.i("", "dataList " + i + " -getPrice: " + book.getPrice());
					Log.i("", "dataList " + i + " -getBookType: " + book.getBookType());
					Log.i("", "dataList " + i + " -getResourceForm: " + book.getResourceForm());
					Log.i("", "dataList " + i + " -getCoverUrl: " + book.getCoverUrl());
					Log.i("", "dataList " + i + " -getAuthor: " + book.getAuthor());
					Log.i("", "dataList " + i + " -getCommentCount: " + book.getCommentCount());
					Log.i("", "dataList " + i + " -getGcommentCountRate: " + book.getGcommentCountRate());
					Log.i("", "dataList " + i + " -getIsSingleKeyword: " + book.getModuleId());
					Log.i("", "dataList " + i + " -getIson: " + book.getSubModuleId());
					books.add(book);
				}
			}
		}
		return books;
	}
	
	/**
	 * 功能描述: 获取云平台数据(网络请求)
	 * 
	 */
	private Object getMoreModuleResourcesFromNet() {
		// A new CloudPlatformsUtils is built on each call. It is called from doInBackground, so
		// the request runs off the main thread.
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		return cloudPlatformsUtils.get22PlusResources();
	}
	
	/**
	 * 功能描述: 退出
	 * 
	 */
	private void exit() {
		// The list is cleared before the field is nulled. Nothing in this class reads it after
		// finish().
		if (mSaleBooks != null) {
			mSaleBooks.clear();
			mSaleBooks = null;
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按的是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// exit() runs first, and then the default key handling still gets the event; the
			// method returns the result of super.onKeyDown.
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 释放下拉刷新
		if(mPullToRefreshLayout != null){
			// Frees the pull-to-refresh layout after the activity is destroyed; the null check
			// covers a layout that was never found.
			mPullToRefreshLayout.release();
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Each pull-down starts one more GetDataTask on the thread-pool executor. Tasks started
		// close together can finish in either order, and the last one to finish sets the list
		// shown.
		loadData();
	}

	@Override
	public  void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Nothing is loaded for pull-up. The field is replaced with the layout passed in, and the
		// spinner is closed after a fixed 2000 ms.
		mPullToRefreshLayout = pullToRefreshLayout;
		// new Handler() binds to the calling thread's looper, so complete() runs on that same
		// thread after the delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshLayout.complete();
			}

		}, 2000);
	}
	
	public void gotoSearchActivity() {
        // mContext is this Activity, so the search screen starts in the current task.
        Intent intent = new Intent(mContext, SearchActivity.class);
        mContext.startActivity(intent);
	}
}
