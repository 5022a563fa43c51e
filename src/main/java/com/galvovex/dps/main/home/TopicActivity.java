/*
 * Shows the books of one topic page whose address arrives in the "topicurl" intent extra. onCreate
 * fixes the module ids, builds the views and starts GetDataTask; when the Wi-Fi check passes, the
 * task fetches the topic through CloudPlatformsUtils and converts each TopicBookResource into a
 * SaleBook. onPostExecute then gives that list to the content view, ends any refresh animation and
 * hides the progress overlay. mSaleBooks is written on the background thread and read on the UI
 * thread. Pull-to-refresh repeats the same load, while load-more only ends its animation after a
 * delay.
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

import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.entity.TopicBookResource;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.galvovex.dps.view.pullable.PullToRefreshLayout;
import com.galvovex.dps.view.pullable.PullableScrollView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 展示专题资源的Activity
 */
public class TopicActivity extends Activity implements PullToRefreshLayout.OnRefreshListener {
	/**
	 * COLOR_1 marks the selected sort tab and COLOR_2 the other three; both are parsed again on
	 * every click.
	 */
	private static final String COLOR_1 = "#ff6600";
	private static final String COLOR_2 = "#323232";

	private Context mContext;
	private LinearLayout mModuleLayout;
	private RelativeLayout mTopLayout;
	private RelativeLayout mProgressLayout;

	/**
	 * The three module values are fixed to the topic values in onCreate, and both ids are stamped
	 * onto every SaleBook built from the response.
	 */
	private String mModuleId;
	private String mModuleName;
	private String mSubModuleId;
	private String mTopicUrl;
	
	private PullableScrollView mScrollview;
	private PullToRefreshLayout mPullToRefreshLayout;
	private ProgressBar mProgressBar;

	/**
	 * This is null after an empty URL or an error response, and it keeps the previous load's value
	 * when the Wi-Fi check fails, because doInBackground then leaves it untouched.
	 */
	private ArrayList<SaleBook> mSaleBooks;

	/**
	 * Declared as ContentView but always created as SubModuleContentView2, which onPostExecute
	 * casts back to in order to call setBooks.
	 */
	private ContentView mContentView;

	// top menu
	private TextView mTvTopMenuLeftTitle;
	private TextView mTvTopMenuTitle;
	private TextView mTvTopMenuRight;
	private EditText mEtTopMenuSearch;
	private ImageView mIvTopMenuLeft;
	private TextView mTvSort1;
	private TextView mTvSort2;
	private TextView mTvSort3;
	private TextView mTvSort4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.galvovex.dps.founderreader.R.layout.module_more_layout);
		StatusBarUtil.setAllTransparent(this);
		
		// A missing extra leaves this null, so getMoreBooksFromNet returns null without any
		// network call.
		mTopicUrl = getIntent().getStringExtra("topicurl");
		
		mModuleId = "topic";
        mSubModuleId = "topic";
        mModuleName = "专题";

		mContext = TopicActivity.this;

		// initView must run before loadData because onPostExecute uses mContentView,
		// mPullToRefreshLayout and mProgressLayout.
		initView();
		
		loadData();
	}
	
	private void loadData() {
		GetDataTask task = new GetDataTask();	
		// The thread-pool executor lets tasks overlap, so a refresh during a pending load starts a
		// second task that also writes mSaleBooks.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	

	private void initView() {
		mProgressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
		mProgressLayout.setVisibility(View.VISIBLE);
		// The progress bar and top layout ids are taken from com.syteria.readerx.R, not from the R
		// class used for the other views.
		mProgressBar = (ProgressBar) findViewById(com.syteria.readerx.R.id.progress_bar);
		
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(this);
		
		mTopLayout = (RelativeLayout) findViewById(com.syteria.readerx.R.id.top_layout);
		mModuleLayout = (LinearLayout)findViewById(R.id.module_layout);
		mTvSort1 = (TextView)findViewById(R.id.tv_sort_1);
		mTvSort2 = (TextView)findViewById(R.id.tv_sort_2);
		mTvSort3 = (TextView)findViewById(R.id.tv_sort_3);
		mTvSort4 = (TextView)findViewById(R.id.tv_sort_4);

		mIvTopMenuLeft = (ImageView) findViewById(R.id.iv_topmenu_left_image);
		mTvTopMenuRight = (TextView) findViewById(R.id.tv_topmenu_right);
		mEtTopMenuSearch = (EditText) findViewById(R.id.et_topmenu_search);

		mTvTopMenuTitle = (TextView) findViewById(R.id.tv_topmenu_title);
		mTvTopMenuLeftTitle = (TextView) findViewById(R.id.tv_topmenu_left_title);
		// mModuleName is set in onCreate before this runs, so the first branch is the one taken.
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
		
		// Style entry 3 of Constant.ARRAY_MODULE_STYLES decides how the content view lays out its
		// books.
		mContentView = new SubModuleContentView2(mContext,Constant.ARRAY_MODULE_STYLES.get(3));
		 
		mModuleLayout.addView(mContentView.getView());
		
		mPullToRefreshLayout.setOnReflushListener(new PullToRefreshLayout.OnReflushListener() {

			@Override
			public void isShow(boolean isRefreshing) {
			}
		});
		
		if (mProgressLayout != null) {
			mProgressLayout.setVisibility(View.VISIBLE);
			// bringToFront keeps the overlay above the module layout until onPostExecute hides it.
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
	    
	
	/**
	 * Returns Object because the result is either a JSONObject carrying error information or a
	 * CloudData; the caller tells them apart with instanceof.
	 */
	private Object getMoreModuleResourcesFromNet(String topicUrl){
		CloudPlatformsUtils mCloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		return mCloudPlatformsUtils.getTopicModuleResources(topicUrl);
	}
	
	/**
	 * 从网络获取某一模块的图书信息
	 */
	private ArrayList<SaleBook> getMoreBooksFromNet(String moduleId, String subModuleId, String topicUrl) {
		// Returning null here hands null, not an empty list, to setBooks.
		if(StringUtil.isEmpty(topicUrl)){
			return null;
		}
		Log.i("", "getMoreBooksFromNet");
		CloudData mCloudData;
		ArrayList<TopicBookResource> dataList;
		ArrayList<SaleBook> books = new ArrayList<SaleBook>();
		
		Object jsonInfo = getMoreModuleResourcesFromNet(topicUrl);

		// 判断是否异常信息
		boolean isJSONObject = jsonInfo instanceof JSONObject;
		if (isJSONObject) {
			Log.i("", "getMoreBooksFromNet 1111");
			// An error response also yields null, which differs from the empty list returned when
			// the data array is missing.
			books = null;
		} else {
			Log.i("", "getMoreBooksFromNet 222");
			// Any result that is not a JSONObject is cast to CloudData, and its data is parsed
			// into TopicBookResource objects.
			mCloudData = (CloudData) jsonInfo;

			dataList = (ArrayList<TopicBookResource>) CloudPlatformsUtils.getJSONArray(TopicBookResource.class,
					mCloudData.getData());
			if (dataList != null) {
				Log.i("", "getMoreBooksFromNet 333, data size: " + dataList.size());
				// Null entries are skipped, so three resources with one null entry produce two
				// books, in response order.
				for (int i = 0; i < dataList.size(); i++) {
					TopicBookResource mTopicBook = dataList.get(i);
					// 设置图书
					if (mTopicBook != null) {
						SaleBook book = new SaleBook();
						book.setSaleBookId(mTopicBook.getResourceId());
						book.setSaleBookName(mTopicBook.getResourceName());
						book.setPublish(mTopicBook.getResourcePublishShowName());
						book.setPrice(mTopicBook.getStandardPrice());
						// The resource type goes through Formater.covertResType, while the module
						// ids come from the arguments, not from the resource.
						book.setBookType(Formater.covertResType(mTopicBook.getResourceType()));
						book.setCoverUrl(mTopicBook.getResourceIconUrl());
						book.setOrderNo(mTopicBook.getOrderNo());
						book.setAuthor(mTopicBook.getResourceAuthor());
						book.setDiscountPrice(mTopicBook.getDiscountPrice());
						book.setResourceForm(mTopicBook.getGoodsForm());
						book.setGoodsFormAlias(mTopicBook.getGoods_form_alias());
						book.setModuleId(moduleId);
						book.setSubModuleId(subModuleId);
						Log.i("","dataList "+ i + " -getSaleBookId: "+ book.getSaleBookId());
						Log.i("","dataList "+ i + " -getSaleBookName: "+ book.getSaleBookName());
						Log.i("","dataList "+ i + " -getPublish: "+ book.getPublish());						
						Log.i("","dataList "+ i + " -getPrice: "+ book.getPrice());
						Log.i("","dataList "+ i + " -getBookType: "+ book.getBookType());
						Log.i("","dataList "+ i + " -getCoverUrl: "+ book.getCoverUrl());
						Log.i("","dataList "+ i + " -getAuthor: "+ book.getAuthor());
						Log.i("","dataList "+ i + " -getResourceDiscountPrice: "+ book.getDiscountPrice());
						Log.i("","dataList "+ i + " -getModuleId: "+ book.getModuleId());
						Log.i("","dataList "+ i + " -getSubModuleId: "+ book.getSubModuleId());
						books.add(book);
					}
				}
			}
		}

		return books;
	}
	
	/**
	 * The list is emptied and dropped before finish, so a task that is still running sees null
	 * until it assigns its own result.
	 */
	private void exit() {
		if (mSaleBooks != null) {
			mSaleBooks.clear();
			mSaleBooks = null;
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// exit finishes the activity, and the key still falls through to super for default
			// handling.
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// release is called only when the layout was found, which makes a second onDestroy
		// harmless.
		if (mPullToRefreshLayout != null) {
			mPullToRefreshLayout.release();
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// This reloads the same URL; onPostExecute calls complete on the layout to end the refresh
		// animation.
		loadData();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// The field is replaced by the layout passed in, and after 2000 ms complete ends the
		// animation without loading any data.
		mPullToRefreshLayout = pullToRefreshLayout;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshLayout.complete();
			}
		}, 2000);
	}


	View.OnClickListener mItemClickListener = new View.OnClickListener() {
		
		String bookId = null;


			@Override
			public void onClick(View arg0) {
				// One listener serves the sort tabs, the back image, the search field and the
				// right title view; ids with no case, such as the right title view, do nothing.
				switch (arg0.getId()) {
				
				case R.id.et_topmenu_search://搜索按钮
					gotoSearchActivity();
					break;
				case R.id.tv_sort_1://第一排序
					// Each sort case only recolours the tabs, highlighting the clicked one, and
					// does not reload or reorder the books.
					mTvSort1.setTextColor(Color.parseColor(COLOR_1));
					mTvSort2.setTextColor(Color.parseColor(COLOR_2));
					mTvSort3.setTextColor(Color.parseColor(COLOR_2));
					mTvSort4.setTextColor(Color.parseColor(COLOR_2));
					break;
				case R.id.tv_sort_2://第二排序
					mTvSort1.setTextColor(Color.parseColor(COLOR_2));
					mTvSort2.setTextColor(Color.parseColor(COLOR_1));
					mTvSort3.setTextColor(Color.parseColor(COLOR_2));
					mTvSort4.setTextColor(Color.parseColor(COLOR_2));
					break;
				case R.id.tv_sort_3://第三排序
					mTvSort1.setTextColor(Color.parseColor(COLOR_2));
					mTvSort2.setTextColor(Color.parseColor(COLOR_2));
					mTvSort3.setTextColor(Color.parseColor(COLOR_1));
					mTvSort4.setTextColor(Color.parseColor(COLOR_2));
					break;
				case R.id.tv_sort_4://第四排序
					mTvSort1.setTextColor(Color.parseColor(COLOR_2));
					mTvSort2.setTextColor(Color.parseColor(COLOR_2));
					mTvSort3.setTextColor(Color.parseColor(COLOR_2));
					mTvSort4.setTextColor(Color.parseColor(COLOR_1));
					break;
					
				case R.id.iv_topmenu_left_image:
					exit();
					break;
				default:
					break;
				}
 
			}

	};
	 
	public void gotoSearchActivity() {
	    // Starts SearchActivity from the stored context with no extras.
	    Intent intent = new Intent(mContext,SearchActivity.class);
		mContext.startActivity(intent);  
	}
	 
	/**
	 * The String result is an error message, empty when the Wi-Fi check passes; the params array
	 * is not read.
	 */
	class GetDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			String errStr = "";
			// Only Wi-Fi is tested, so no fetch is made on other connection types.
			boolean netState = HttpUtils.checkWiFiActive(mContext);
			if(netState) {
	    		mSaleBooks = getMoreBooksFromNet(mModuleId, mSubModuleId,mTopicUrl);
			}else {
				errStr = "网络未连接";
	        }
			if (mSaleBooks != null) {
				int count = mSaleBooks.size();
			}
			return errStr;
		}

		/**
		 * setBooks may receive null here; afterwards the refresh animation, if any, is ended.
		 */
		@Override
		protected void onPostExecute(String result) {
			((SubModuleContentView2)mContentView).setBooks(mSaleBooks);
			if (mPullToRefreshLayout != null) {
				mPullToRefreshLayout.complete();
			}
			// The overlay is hidden only while it is visible, so after the first load later
			// refreshes skip this block.
			if (mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE) {
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
				mProgressLayout.setVisibility(View.GONE);
			}
			
		}
	}
	
	
}
