/*
 * Shows the recommended-resources list on a pull-to-refresh screen. onCreate fixes the module ids
 * and name, builds the header, sort tabs and a SubModuleContentView2, then starts GetDataTask.
 * That task checks WiFi in the background, fetches cloud data and turns each BookResource into a
 * SaleBook stamped with the module ids, storing the list in mSaleBooks. Back on the UI thread,
 * onPostExecute passes that list to the content view, ends any pending refresh and hides the
 * loading overlay. A pull-down refresh reruns the same task, while load-more only ends its
 * animation after two seconds.
 */
package com.galvovex.dps.main.home;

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

import com.galvovex.dps.db.cf.business.NavTabSQLiteDatabase;
import com.galvovex.dps.db.cf.business.SaleBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.db.cloudplatforms.entity.BookResource;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.image.ImageWorker;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.galvovex.dps.view.pullable.PullToRefreshLayout;
import com.galvovex.dps.view.pullable.PullableScrollView;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecommendModuleMoreActivity extends Activity implements PullToRefreshLayout.OnRefreshListener{

	private PullToRefreshLayout mPullToRefreshLayout;
	private ImageWorker mImageWorker;
	private RelativeLayout mTopLayout;
	private LinearLayout mModuleLayout;	
	/**
	 * True until the first task finishes, so the load started from onCreate, which is not a pull
	 * gesture, does not call complete() on the pull layout.
	 */
	private boolean mAutoLoad = true;
	private PullableScrollView mScrollview;
	
	/** 顶部菜单 */
	private TextView mTvSort1, mTvSort2, mTvSort3, mTvSort4;
	private ImageView mIvTopMenuLeft;
	private TextView mTvTopMenuLeftTitle;
	private TextView mTvTopMenuRight;
	private EditText mEtTopMenuSearch;
	private TextView mTvTopMenuTitle;
	/** 加载等待 */
	private RelativeLayout mProgressLayout;
	private ProgressBar mProgressBar;

	/**
	 * Text colour of the selected sort tab; COLOR_2 is applied to the other three.
	 */
	private static final String COLOR_1 = "#ff6600";
	private static final String COLOR_2 = "#323232";
	
	private SaleBookSQLiteDatabase mSaleBookSQLiteData;
	/**
	 * Written by GetDataTask on its background thread and read by onPostExecute on the UI thread.
	 * It is null before the first load, when the server answer is a JSONObject, and after exit().
	 */
	private ArrayList<SaleBook> mSaleBooks;
	private NavTabSQLiteDatabase mNavTabSql;
	
	private Context mContext;
	private ContentView mContentView;
	
	/**
	 * Set once in onCreate and never changed. The two ids are copied onto every SaleBook built,
	 * and the name fills the left header title.
	 */
	private String mModuleId, mSubModuleId, mModuleName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.module_more_layout);
		
		StatusBarUtil.setAllTransparent(this);
		
		getIntent();
		
		mModuleId = "recommend";
		mSubModuleId = "recommend";
		mModuleName = "推荐资源";
		
		mContext = this;
		
		mSaleBookSQLiteData = new SaleBookSQLiteDatabase(this);
		// initView must run before loadData, because onPostExecute casts and uses mContentView and
		// the progress views that initView creates.
		initView();
		loadData();
	}
	
	/**
	 * Each call starts a new GetDataTask. It is used both for the first load and for every
	 * pull-down refresh.
	 */
	private void loadData()
	{
		GetDataTask task = new GetDataTask();
		task.execute();
	}
	
	
	private void initView() {
		
		mProgressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
		mProgressLayout.setVisibility(View.VISIBLE);
		
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		mPullToRefreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
		
		mPullToRefreshLayout.setOnRefreshListener(this);
		
		mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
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
		}else{
		    mTvTopMenuLeftTitle.setText("");
		}
		
		// All seven header and tab views share one listener that dispatches on view id; the
		// right-hand text view reaches the default branch.
		mTvSort1.setOnClickListener(mItemClickListener);
		mTvSort2.setOnClickListener(mItemClickListener);
		mTvSort3.setOnClickListener(mItemClickListener);
		mTvSort4.setOnClickListener(mItemClickListener);
		mIvTopMenuLeft.setOnClickListener(mItemClickListener);
		mTvTopMenuRight.setOnClickListener(mItemClickListener);
		mEtTopMenuSearch.setOnClickListener(mItemClickListener);
		
			// Uses the module style at index 3 of Constant.ARRAY_MODULE_STYLES. GetDataTask later
			// casts mContentView back to SubModuleContentView2, so both places must use the same
			// type.
			mContentView = new SubModuleContentView2(mContext, Constant.ARRAY_MODULE_STYLES.get(3));
			mModuleLayout.addView(mContentView.getView());
			
			mPullToRefreshLayout.setOnReflushListener(new PullToRefreshLayout.OnReflushListener() {
				
				@Override
				public void isShow(boolean isShow) {
				}
			});
		
		//显示进度条
		if (mProgressLayout != null) {
			// Brought to the front so the overlay covers the list until onPostExecute hides it.
			mProgressLayout.setVisibility(View.VISIBLE);
			mProgressLayout.bringToFront();
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	View.OnClickListener mItemClickListener = new View.OnClickListener() {

		String bookId = null;

		@Override
		public void onClick(View v) {
			// Sort tabs only change colour: the tapped one gets COLOR_1 and the others COLOR_2.
			// Nothing is reloaded or reordered here.
			switch (v.getId()) {
			case R.id.et_topmenu_search:
				gotoSearchActivity();
				break;
			case R.id.tv_sort_1:
				mTvSort1.setTextColor(Color.parseColor(COLOR_1));
				mTvSort2.setTextColor(Color.parseColor(COLOR_2));
				mTvSort3.setTextColor(Color.parseColor(COLOR_2));
				mTvSort4.setTextColor(Color.parseColor(COLOR_2));
				break;
			case R.id.tv_sort_2:
				mTvSort1.setTextColor(Color.parseColor(COLOR_2));
				mTvSort2.setTextColor(Color.parseColor(COLOR_1));
				mTvSort3.setTextColor(Color.parseColor(COLOR_2));
				mTvSort4.setTextColor(Color.parseColor(COLOR_2));
				break;
			case R.id.tv_sort_3:
				mTvSort1.setTextColor(Color.parseColor(COLOR_2));
				mTvSort2.setTextColor(Color.parseColor(COLOR_2));
				mTvSort3.setTextColor(Color.parseColor(COLOR_1));
				mTvSort4.setTextColor(Color.parseColor(COLOR_2));
				break;
			case R.id.tv_sort_4:
				mTvSort1.setTextColor(Color.parseColor(COLOR_2));
				mTvSort2.setTextColor(Color.parseColor(COLOR_2));
				mTvSort3.setTextColor(Color.parseColor(COLOR_2));
				mTvSort4.setTextColor(Color.parseColor(COLOR_1));
				break;
			// The left header image acts as back, going through exit() so the cached list is
			// cleared before the activity finishes.
			case R.id.iv_topmenu_left_image:
				exit();
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Builds a new CloudPlatformsUtils on each call and returns the result untyped, because the
	 * caller may receive either a JSONObject or CloudData. It runs on GetDataTask's background
	 * thread.
	 */
	private Object getMoreModuleResourcesFromNet() {
		CloudPlatformsUtils cloudPlatformsUtils= new CloudPlatformsUtils(mContext);
			return cloudPlatformsUtils.getRecommendMoreModuleResources();
	}
	
	/**
	 * Returns null when the server answer is a JSONObject and an empty list when getJSONArray
	 * returns null. Otherwise it returns one SaleBook per non-null BookResource, in server order.
	 * moduleId and subModuleId are only copied onto each book.
	 */
	private ArrayList<SaleBook> getMoreBooksFromNet(
			String moduleId, String subModuleId) {
        Log.i("", "getMoreBooksFromNet");
		
		ArrayList<SaleBook> saleBookList = new ArrayList<SaleBook>();
		
		Object obj = getMoreModuleResourcesFromNet();
		// A JSONObject result counts as a failed request; any other result is cast to CloudData
		// below.
		if (obj instanceof JSONObject) {
			Log.i("", "getMoreBooksFromNet 1111");
			saleBookList = null;
			return saleBookList;
		}
		if (!(obj instanceof JSONObject)) {
			Log.i("", "getMoreBooksFromNet 222");
			CloudData cloudData = (CloudData) obj;
			
			Class type = BookResource.class;
			
	
			// Parses cloudData.getData() into BookResource instances. Each element is cast back to
			// BookResource in the loop, so the list must hold only that type.
			ArrayList<Object> dataList = (ArrayList<Object>) CloudPlatformsUtils.getJSONArray(type, cloudData.getData());
			if (dataList != null) {
				Log.i("", "getMoreBooksFromNet 333, data size: "+dataList.size());
				for (int i = 0; i < dataList.size(); i++) {
					BookResource bookResource = (BookResource) dataList.get(i);

					if (bookResource != null) {
						Log.i("", "dataList "+ i +" -getResourceId: "+bookResource.getResourceId());
						Log.i("", "dataList "+ i +" -getResourceName: "+bookResource.getResourceName());
						Log.i("", "dataList "+ i +" -getResourcePublish: "+bookResource.getResourcePublish());
						Log.i("", "dataList "+ i +" -getResourcePublish: "+bookResource.getResourcePrice());
						Log.i("", "dataList "+ i +" -getResourceTypeCode: "+bookResource.getResourceTypeCode());
						Log.i("", "dataList "+ i +" -getResourceIcon: "+bookResource.getResourceIcon());
						Log.i("", "dataList "+ i +" -getOrderNo: "+bookResource.getOrderNo());
						Log.i("", "dataList "+ i +" -getResourceAddress: "+bookResource.getResourceAddress());
						Log.i("", "dataList "+ i +" -getResourceAuthor: "+bookResource.getResourceAuthor());
						Log.i("", "dataList "+ i +" -getResourceDiscountPrice: "+bookResource.getResourceDiscountPrice());
						Log.i("", "dataList "+ i +" -getResourceRateText: "+bookResource.getResourceRateText());
						Log.i("", "dataList "+ i +" -getResourceForm: "+bookResource.getResourceForm());
						
						SaleBook saleBook = new SaleBook();
						saleBook.setSaleBookId(bookResource.getResourceId());
						saleBook.setSaleBookName(bookResource.getResourceName());
						saleBook.setPublish(bookResource.getResourcePublish());
						saleBook.setPrice(bookResource.getResourcePrice());
						
						// A numeric code such as "12" gives book type 12, and a non-numeric one
						// such as "abc" throws and falls back to 0. A null code skips this block
						// and leaves the book type untouched.
						if (bookResource.getResourceTypeCode() != null) {
							int type_code;
							try {
								type_code = Integer.parseInt(bookResource.getResourceTypeCode());
								saleBook.setBookType(type_code);
							} catch (Exception ex) {
								saleBook.setBookType(0);
							}
						}
						
						saleBook.setCoverUrl(bookResource.getResourceIcon());
						saleBook.setOrderNo(bookResource.getOrderNo());
						saleBook.setAuthor(bookResource.getResourceAuthor());
						
						saleBook.setDiscountPrice(bookResource.getResourceDiscountPrice());
						saleBook.setResourceForm(bookResource.getResourceForm());
						// 商品标签展示
						saleBook.setGoodsFormAlias(bookResource.getGoods_form_alias());

						saleBook.setModuleId(moduleId);
						saleBook.setSubModuleId(subModuleId);
						
						Log.i("", "dataList "+ i +" -getSaleBookId: "+saleBook.getSaleBookId());
						Log.i("", "dataList "+ i +" -getSaleBookName: "+saleBook.getSaleBookName());
						Log.i("", "dataList "+ i +" -getPublish: "+saleBook.getPublish());
						Log.i("", "dataList "+ i +" -getPrice: "+saleBook.getPrice());
						Log.i("", "dataList "+ i +" -getBookType: "+saleBook.getBookType());
						Log.i("", "dataList "+ i +" -getCoverUrl: "+saleBook.getCoverUrl());
						Log.i("", "dataList "+ i +" -getAuthor: "+saleBook.getAuthor());
						Log.i("", "dataList "+ i +" -getResourceDiscountPrice: "+saleBook.getDiscountPrice());
						Log.i("", "dataList "+ i +" -getModuleId: "+saleBook.getModuleId());
						Log.i("", "dataList "+ i +" -getSubModuleId: "+saleBook.getSubModuleId());
						saleBookList.add(saleBook);
					}
				}
			}
		}	
		
		return saleBookList;
	}
	
	/**
	 * Drops the cached list before finishing. Both the back key and the left header button reach
	 * this method.
	 */
	private void exit()
	{
		if (mSaleBooks != null) {
			mSaleBooks.clear();
			mSaleBooks = null;
		}
		
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through exit() first, then the default key handling still runs, because
		// super is called for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy()
	{
	   super.onDestroy();
	   
	   if (mPullToRefreshLayout != null) {
		   mPullToRefreshLayout.release();
	   }
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
	    loadData();
	}
	
	/**
	 * Load-more fetches nothing. It stores the layout in mPullToRefreshLayout and ends the load
	 * animation 2000 ms later through a Handler bound to the calling thread.
	 */
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		mPullToRefreshLayout = pullToRefreshLayout;
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 加载完后调用该方法
				pullToRefreshLayout.complete();
			}
		}, 2000);
	}
	
	
	/**
	 * 跳转搜索界面
	 */
	public void gotoSearchActivity() {
		Intent intent = new Intent(mContext, SearchActivity.class);
		mContext.startActivity(intent);
	}
	
	/**
	 * Runs a single load: doInBackground does the network work and returns a message string, then
	 * onPostExecute updates the views on the UI thread.
	 */
	class GetDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {}

		@Override
		protected String doInBackground(String... params) {
			
			String msg = "";
			
			// Books are fetched only while WiFi is active. Otherwise mSaleBooks keeps whatever an
			// earlier load stored, and the "not connected" text is returned as the message.
			if (HttpUtils.checkWiFiActive(mContext)) {
				mSaleBooks = getMoreBooksFromNet(mModuleId, mSubModuleId);
			} else {
				msg = "网络未连接";
			}
			
			if (mSaleBooks != null) {
				mSaleBooks.size();
			}
			
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {

				((SubModuleContentView2) mContentView).setBooks(mSaleBooks);
			
			// While mAutoLoad is still true (the first load), complete() is skipped. After that,
			// every refresh that reran the task is ended here.
			if (mPullToRefreshLayout != null) {
				if (!mAutoLoad)
				mPullToRefreshLayout.complete();
			}
			mAutoLoad = false;
			
			//隐藏进度条
			if (mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE) {
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
				mProgressLayout.setVisibility(View.GONE);
			}
		}
	}

}
