/*
 * Shows a recommended-books screen whose list comes from a cloud service and sits in a single
 * content view with pull-to-refresh. onCreate fixes the module ids and the title, builds the
 * views, then starts GetDataTask. On a background thread that task checks for WiFi and turns
 * BookResource records into SaleBook objects in mSaleBooks. onPostExecute then hands the list to
 * the content view and hides the progress overlay. mAutoLoad tells the first automatic load apart
 * from later pull refreshes, and the back key or the left icon clears the list before finishing.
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

public class GuessLikeModuleMoreActivity extends Activity implements PullToRefreshLayout.OnRefreshListener {
	private Context mContext;
	private String mModuleId;
	private String mSubModuleId;
	private String mModuleName;
	/**
	 * Written on the AsyncTask's background thread and read on the UI thread in onPostExecute and
	 * exit; it is null when the service answered with a JSONObject.
	 */
	private ArrayList<SaleBook> mSaleBooks;
	private PullableScrollView mScrollview;
	private SaleBookSQLiteDatabase mSaleBookSQLiteData;
	/**
	 * Stays true until the first onPostExecute, so the initial load, which no pull gesture
	 * started, never calls complete() on the refresh layout.
	 */
	private boolean mAutoLoad = true;
	private PullToRefreshLayout mPullToRefreshLayout;
	private RelativeLayout mProgressLayout;
	private RelativeLayout mTopLayout;
	private LinearLayout mModuleLayout;
	private ProgressBar mProgressBar;
	private ImageWorker mImageWorker;
	private ContentView mContentView;
	private TextView mTvSort1;
	private TextView mTvSort2;
	private TextView mTvSort3;
	private TextView mTvSort4;
	private ImageView mIvTopMenuLeft;
	private TextView mTvTopMenuLeftTitle;
	private TextView mTvTopMenuRight;
	private TextView mTvTopMenuTitle;
	private NavTabSQLiteDatabase mNavTabSql;
	private EditText mEtTopMenuSearch;
	/**
	 * COLOR_1 marks the selected sort tab and COLOR_2 the other three.
	 */
	private static final String COLOR_1 = "#ff6600";
	private static final String COLOR_2 = "#323232";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.module_more_layout);
		StatusBarUtil.setAllTransparent(this);
		getIntent();
		// The ids are fixed here and later stamped onto every SaleBook built in
		// getMoreBooksFromNet.
		mModuleId = "guesslike";
		mSubModuleId = "guesslike";
		mModuleName = "猜你喜欢";
		mContext = this;
		
		mSaleBookSQLiteData = new SaleBookSQLiteDatabase(this);
		// initView must run before loadData, because onPostExecute uses mContentView,
		// mPullToRefreshLayout and mProgressLayout, which are only assigned there.
		initView();
		
		loadData();
	}
	
	

	private void loadData() {
		// A fresh task is built on every call because an AsyncTask instance can be executed only
		// once.
		GetDataTask getDataTask = new GetDataTask();
		getDataTask.execute();
	}
	
	private void initView() {
			mProgressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
			mProgressLayout.setVisibility(View.VISIBLE);
			mProgressBar = (ProgressBar) findViewById(com.syteria.readerx.R.id.progress_bar);
			mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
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
			mTvTopMenuLeftTitle = (TextView)findViewById(R.id.tv_topmenu_left_title);
			// A null or empty module name gives an empty title rather than whatever text the
			// layout declares.
			if(!StringUtil.isEmpty(mModuleName))
			{
				mTvTopMenuLeftTitle.setText(mModuleName);
			}
			else
			{
				mTvTopMenuLeftTitle.setText("");
			}
			mTvSort1.setOnClickListener(mItemClickListener);
			mTvSort2.setOnClickListener(mItemClickListener);
			mTvSort3.setOnClickListener(mItemClickListener);
			mTvSort4.setOnClickListener(mItemClickListener);
			mIvTopMenuLeft.setOnClickListener(mItemClickListener);
			mTvTopMenuRight.setOnClickListener(mItemClickListener);
			mEtTopMenuSearch.setOnClickListener(mItemClickListener);
			
			// The cast to SubModuleContentView2 in onPostExecute depends on this concrete type;
			// the style is entry 3 of Constant.ARRAY_MODULE_STYLES.
			mContentView = new SubModuleContentView2(mContext, Constant.ARRAY_MODULE_STYLES.get(3));
			mModuleLayout.addView(mContentView.getView());
			
			mPullToRefreshLayout.setOnReflushListener(new PullToRefreshLayout.OnReflushListener() {
				@Override
				public void isShow(boolean isAll) {

				}
			});
			
			// The overlay is brought to front so it covers the content until the first load ends;
			// onPostExecute hides it only while it is still visible.
			if (mProgressLayout != null) {
				mProgressLayout.setVisibility(View.VISIBLE);
				mProgressLayout.bringToFront();
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
	}

	/**
	 * One listener serves every clickable view and switches on the view id. The sort tabs only
	 * change colours, e.g. tapping tv_sort_3 turns it to COLOR_1 and the other three to COLOR_2;
	 * nothing is reloaded or reordered.
	 */
	View.OnClickListener mItemClickListener = new View.OnClickListener() {
		String bookId = null;
		@Override
		public void onClick(View v) {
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
	 * Builds a new CloudPlatformsUtils on each call; the result is either a JSONObject or a
	 * CloudData, and getMoreBooksFromNet branches on that.
	 */
	private Object getMoreModuleResourcesFromNet() {
			CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
			return cloudPlatformsUtils.getGuessLikeMoreModuleResources();
	}

	/**
	 * Maps each non-null BookResource to a SaleBook in server order. It returns null for a
	 * JSONObject response, and an empty list when getJSONArray yields null or no entries.
	 */
	private ArrayList<SaleBook> getMoreBooksFromNet(String moduleId, String subModuleId) {
		Log.i("", "getMoreBooksFromNet");
		ArrayList<SaleBook> saleBooks = new ArrayList<SaleBook>();
		Object data = getMoreModuleResourcesFromNet();
		if (data instanceof JSONObject) {
			Log.i("", "getMoreBooksFromNet 1111");
			saleBooks = null;
		} else if (!(data instanceof JSONObject)) {
			Log.i("", "getMoreBooksFromNet 222");
			Class<BookResource> clazz = BookResource.class;
			ArrayList<BookResource> dataList = (ArrayList<BookResource>) CloudPlatformsUtils.getJSONArray(clazz, ((CloudData) data).getData());
			if (dataList != null) {
				Log.i("", "getMoreBooksFromNet 333, data size: " + dataList.size());				
				for (int i = 0; i < dataList.size(); i++) {
					BookResource bookResource = dataList.get(i);
					if (bookResource != null) {
						Log.i("", "dataList " + i + " -getResourceId: " + bookResource.getResourceId());
						Log.i("", "dataList " + i + " -getResourceName: " + bookResource.getResourceName());
						Log.i("", "dataList " + i + " -getResourcePublish: " + bookResource.getResourcePublish());
						Log.i("", "dataList " + i + " -getResourcePublish: " + bookResource.getResourcePrice());
						Log.i("", "dataList " + i + " -getResourceTypeCode: " + bookResource.getResourceTypeCode());
						Log.i("", "dataList " + i + " -getResourceIcon: " + bookResource.getResourceIcon());
						Log.i("", "dataList " + i + " -getOrderNo: " + bookResource.getOrderNo());
						Log.i("", "dataList " + i + " -getResourceAddress: " + bookResource.getResourceAddress());
						Log.i("", "dataList " + i + " -getResourceAuthor: " + bookResource.getResourceAuthor());
						Log.i("", "dataList " + i + " -getResourceDiscountPrice: " + bookResource.getResourceDiscountPrice());
						Log.i("", "dataList " + i + " -getResourceRateText: " + bookResource.getResourceRateText());
						Log.i("", "dataList " + i + " -getResourceForm: " + bookResource.getResourceForm());

						SaleBook saleBook = new SaleBook();
						saleBook.setSaleBookId(bookResource.getResourceId());
						saleBook.setSaleBookName(bookResource.getResourceName());
						saleBook.setPublish(bookResource.getResourcePublish());
						saleBook.setPrice(bookResource.getResourcePrice());
						// The type code is parsed as an int. A non-numeric code such as "abc"
						// lands in the catch and gives 0, while a null code leaves the SaleBook's
						// own default type unchanged.
						if (bookResource.getResourceTypeCode() != null) {
							try {
								saleBook.setBookType(Integer.parseInt(bookResource.getResourceTypeCode()));
							} catch (Exception e) {
								saleBook.setBookType(0);
							}
						}
						saleBook.setCoverUrl(bookResource.getResourceIcon());
						saleBook.setOrderNo(bookResource.getOrderNo());
						saleBook.setAuthor(bookResource.getResourceAuthor());
						saleBook.setDiscountPrice(bookResource.getResourceDiscountPrice());
						saleBook.setResourceForm(bookResource.getResourceForm());
						saleBook.setGoodsFormAlias(bookResource.getGoods_form_alias());
						
						// Every book carries the ids passed in, here both "guesslike".
						saleBook.setModuleId(moduleId);
						saleBook.setSubModuleId(subModuleId);
						
						Log.i("", "dataList " + i + " -getSaleBookId: " + saleBook.getSaleBookId());
						Log.i("", "dataList " + i + " -getSaleBookName: " + saleBook.getSaleBookName());
						Log.i("", "dataList " + i + " -getPublish: " + saleBook.getPublish());
						Log.i("", "dataList " + i + " -getPrice: " + saleBook.getPrice());
						Log.i("", "dataList " + i + " -getBookType: " + saleBook.getBookType());
						Log.i("", "dataList " + i + " -getCoverUrl: " + saleBook.getCoverUrl());
						Log.i("", "dataList " + i + " -getAuthor: " + saleBook.getAuthor());
						Log.i("", "dataList " + i + " -getResourceDiscountPrice: " + saleBook.getDiscountPrice());
						Log.i("", "dataList " + i + " -getModuleId: " + saleBook.getModuleId());
						Log.i("", "dataList " + i + " -getSubModuleId: " + saleBook.getSubModuleId());
						saleBooks.add(saleBook);
					}
				}
			}
		}
		return saleBooks;
	}
	
	/**
	 * Params are not read; the String result is error text, empty when the fetch ran.
	 */
	class GetDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... params) {
			String errorInfo = "";
			// The fetch runs only when WiFi is active. Otherwise mSaleBooks keeps its previous
			// value, so the view gets the earlier list, or null before any load.
			if (HttpUtils.checkWiFiActive(mContext)) {
				mSaleBooks = getMoreBooksFromNet(mModuleId, mSubModuleId);
			} else {
				errorInfo = "网络未连接";
			}
			if (mSaleBooks != null) {
				mSaleBooks.size();
			}
			return errorInfo;
		}

		@Override
		protected void onPostExecute(String errorInfo) {

			((SubModuleContentView2)mContentView).setBooks(mSaleBooks);

			// On the first run mAutoLoad is still true, so only loads started by onRefresh end the
			// refresh gesture.
			if (mPullToRefreshLayout != null && !mAutoLoad) {
				mPullToRefreshLayout.complete();
			}

			mAutoLoad = false;

			if (mProgressLayout != null) {
				if (mProgressLayout.getVisibility() == View.VISIBLE) {
					if (mProgressBar != null) {
						mProgressBar.setVisibility(View.GONE);
					}
					mProgressLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Empties and drops the list before finishing, so later code that reads mSaleBooks sees null.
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
		// exit runs for the back key, and the event is still passed on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}


	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mPullToRefreshLayout != null) {
			// Releases the pull layout after super.onDestroy; the null check covers a destroy that
			// happens before initView assigned it.
			mPullToRefreshLayout.release();
		}
	}
	

	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A pull down reruns the whole fetch. Because mAutoLoad is false by then, onPostExecute
		// ends this refresh.
		loadData();
	}
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Load more fetches nothing. It stores the layout it was given, then ends the gesture
		// after 2000 ms through a Handler tied to the calling thread's looper.
		mPullToRefreshLayout = pullToRefreshLayout;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				pullToRefreshLayout.complete();
			}
		}, 2000);
	}

	/**
	 * Reached by tapping the search field; it starts SearchActivity with no extras, from this
	 * activity's own context.
	 */
	public void gotoSearchActivity() {
		Intent intent = new Intent(mContext, SearchActivity.class);
		mContext.startActivity(intent);
	}
}
