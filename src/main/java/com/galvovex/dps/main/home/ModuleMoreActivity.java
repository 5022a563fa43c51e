/*
 * Shows the books of one sub-module, whose ids and title arrive as intent extras. onCreate builds
 * the views with one fixed content view and then calls loadData, which starts a GetDataTask only
 * when a sub-module id is present. In the background the task either fetches books from the cloud
 * platform, saving each one to the local SaleBook database, or reads that database when
 * HttpUtils.checkWiFiActive is false. onPostExecute then gives the list to the content view,
 * closes the pull-to-refresh header and hides the progress overlay. mSaleBooks is written on the
 * task's worker thread and read back on the UI thread in onPostExecute.
 */
package com.galvovex.dps.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

/**
 * 更多栏目activity
 */
public class ModuleMoreActivity extends Activity implements PullToRefreshLayout.OnRefreshListener {

	/**
	 * COLOR_1 marks the selected sort tab and COLOR_2 the other three; the click listener parses
	 * both strings again on every click.
	 */
	private static final String COLOR_1 = "#ff6600";
	private static final String COLOR_2 = "#323232";

	private RelativeLayout mProgressLayout;
	private ProgressBar mProgressBar;
	private PullToRefreshLayout mPullToRefreshLayout;
	private RelativeLayout mTopLayout;
	private ImageView mIvTopMenuLeft;
	private TextView mTvTopMenuRight;
	private EditText mEtTopMenuSearch;
	private TextView mTvTopMenuTitle;
	private TextView mTvTopMenuLeftTitle;
	private TextView mTvSort1;
	private TextView mTvSort2;
	private TextView mTvSort3;
	private TextView mTvSort4;
	private LinearLayout mModuleLayout;
	private PullableScrollView mScrollview;

	private Context mContext;

	/**
	 * The three extras are null when the launching intent omits them. mSubModuleId decides whether
	 * anything loads. It is the tag id sent to the cloud platform and the key for the offline
	 * database lookup.
	 */
	private String mModuleId;
	private String mSubModuleId;
	private String mModuleName;
	private NavTabSQLiteDatabase mNavTabSql;

	private ContentView mContentView;

	/**
	 * Holds the result of the last GetDataTask: null after a failed network call, and possibly
	 * empty. exit clears it and sets it to null.
	 */
	private ArrayList<SaleBook> mSaleBooks;
	private SaleBookSQLiteDatabase mSaleBookSQLiteData;

	private ImageWorker mImageWorker;
	/**
	 * Stays true until the first GetDataTask finishes, so that the automatic load in onCreate does
	 * not call complete() on a refresh header that no pull opened.
	 */
	private boolean mAutoLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.module_more_layout);
		StatusBarUtil.setAllTransparent(this);

		Intent intent = getIntent();
		mModuleId = intent.getStringExtra("moduleId");
		mSubModuleId = intent.getStringExtra("subModuleId");
		mModuleName = intent.getStringExtra("moduleName");
		mContext = this;
		mImageWorker = new ImageWorker(mContext);
		mSaleBookSQLiteData = new SaleBookSQLiteDatabase(this);

		// initView must come first because the task's onPostExecute casts and uses mContentView
		// and hides mProgressLayout, both created there.
		initView();
		loadData();
	}

	/**
	 * With a null or empty sub-module id no task starts, so the progress overlay shown by initView
	 * stays visible; only onPostExecute hides it.
	 */
	private void loadData() {
		// 调用云平台书籍信息接口
		if (!TextUtils.isEmpty(mSubModuleId)) {
			new GetDataTask().execute();
		}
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
		mEtTopMenuSearch = (EditText )findViewById(R.id.et_topmenu_search);
		mTvTopMenuTitle = (TextView) findViewById(R.id.tv_topmenu_title);
		mTvTopMenuLeftTitle = (TextView )findViewById(R.id.tv_topmenu_left_title);
		// A null or empty module name leaves the left title blank instead of keeping the layout's
		// default text.
		if(!StringUtil.isEmpty(mModuleName))
			mTvTopMenuLeftTitle.setText(mModuleName);
		else
			mTvTopMenuLeftTitle.setText("");

		mTvSort1.setOnClickListener(mItemClickListener);
		mTvSort2.setOnClickListener(mItemClickListener);
		mTvSort3.setOnClickListener(mItemClickListener);
		mTvSort4.setOnClickListener(mItemClickListener);
		mIvTopMenuLeft.setOnClickListener(mItemClickListener);
		mTvTopMenuRight.setOnClickListener(mItemClickListener);
		mEtTopMenuSearch.setOnClickListener(mItemClickListener);

		// 使用固定的模块样式
		mContentView = new SubModuleContentView2(mContext, Constant.ARRAY_MODULE_STYLES.get(3));
		mModuleLayout.addView(mContentView.getView());

		// isShow callbacks from the refresh layout are received and ignored.
		mPullToRefreshLayout.setOnReflushListener(new PullToRefreshLayout.OnReflushListener() {
			@Override
			public void isShow(boolean isShow) {
			}

		});
		// Brought to front so the overlay covers the module layout until the first load completes.
		if (mProgressLayout != null) {
			mProgressLayout.setVisibility(View.VISIBLE);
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
	 * Returns a JSONObject when the call fails and a CloudData when it succeeds;
	 * getMoreBooksFromNet branches on that type. A new CloudPlatformsUtils is created on every
	 * call.
	 */
	private Object getMoreModuleResourcesFromNet(String tagId) {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		// 调用云平台书籍信息接口
		return cloudPlatformsUtils.getMoreModuleResources(tagId);
	}

	/**
	 * Runs on the GetDataTask worker thread. Returns null on failure, and an empty list when the
	 * data array parses to null. Otherwise it returns one SaleBook per non-null resource, in
	 * server order, each stamped with both ids and saved with insertOrUpdate. Example: three
	 * resources with one null yield a list of two and two database writes.
	 */
	private ArrayList<SaleBook> getMoreBooksFromNet(String moduleId, String subModuleId) {

		Log.i("", "getMoreBooksFromNet");
		ArrayList<SaleBook> saleBookList = new ArrayList<SaleBook>();
		Object object = getMoreModuleResourcesFromNet(subModuleId);
		// 获取失败,解析并返回错误对象
		boolean isTrue = object instanceof JSONObject;
		// An error object sets the result to null, so onPostExecute passes null to the content
		// view.
		if (isTrue) {
			Log.i("", "getMoreBooksFromNet 1111");
			saleBookList = null;

		}
		// 网络请求成功
		if (!isTrue) {
			Log.i("", "getMoreBooksFromNet 222");
			CloudData data = (CloudData) object;
			// The response's data is parsed into BookResource objects; a null result skips the
			// loop.
			ArrayList<BookResource> dataList = (ArrayList<BookResource>) CloudPlatformsUtils.getJSONArray(BookResource.class, data.getData());
			if (dataList != null) {
				Log.i("", "getMoreBooksFromNet 333, data size: " + dataList.size());
				/**
				 * 下面将JSonArray中的内容包装成SaleBook，存入到ArrayList中
				 */
				for (int i = 0; i < dataList.size(); i++) {
					BookResource bookResource = dataList.get(i);
					/**
					 * 以防意外，判断BookResource对象是否为null 如果不为null，执行：
					 * 1、把对象写入数据库中； 2、另外保存一份SaleBook对象，存入ArrayList中；
					 */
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
						Log.i("", "dataList " + i + " -getGoods_form_alias: " + bookResource.getGoods_form_alias());

						// Copies resource fields into a SaleBook; the type code is parsed
						// separately below because SaleBook stores it as an int.
						SaleBook saleBook = new SaleBook();
						saleBook.setSaleBookId(bookResource.getResourceId());
						saleBook.setSaleBookName(bookResource.getResourceName());
						saleBook.setPublish(bookResource.getResourcePublish());
						saleBook.setPrice(bookResource.getResourcePrice());
						// A null type code, or one that is not a decimal integer, leaves the book
						// type unset.
						if (bookResource.getResourceTypeCode() != null) {
							try {
								saleBook.setBookType(Integer.parseInt(bookResource.getResourceTypeCode()));
							} catch (NumberFormatException e) {
							}
						}
						saleBook.setCoverUrl(bookResource.getResourceIcon());
						saleBook.setOrderNo(bookResource.getOrderNo());
						saleBook.setAuthor(bookResource.getResourceAuthor());
						saleBook.setDiscountPrice(bookResource.getResourceDiscountPrice());
						saleBook.setResourceForm(bookResource.getResourceForm());
						saleBook.setGoodsFormAlias(bookResource.getGoods_form_alias());
						// The ids come from the activity's extras, not from the server, so the
						// offline branch can later find these rows by mSubModuleId.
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

						// The book is added before the database write, so it still appears when
						// mSaleBookSQLiteData is null.
						saleBookList.add(saleBook);
						/**
						 * 把每个book数据对象写入到数据库中
						 */
						if (mSaleBookSQLiteData != null)
							mSaleBookSQLiteData.insertOrUpdate(saleBook);
					}
				}
			}
		}
		return saleBookList;
	}

	/**
	 * Builds twelve sample books with ids 11–18 and 21–24 and order numbers 1–12. Their sub-module
	 * ids are 11 for six books, 12 for two, 21 for one and 22 for three. All have price text, book
	 * type 1 and the same placeholder description, author and publisher.
	 */
	private ArrayList<SaleBook> getDefaultData() {
		SaleBook saleBookDefault11 = new SaleBook();
		saleBookDefault11.setSaleBookId("11");
		saleBookDefault11.setSaleBookName("图书11");
		saleBookDefault11.setDescription("图书描述");
		saleBookDefault11.setAuthor("作者");
		saleBookDefault11.setPublish("出版社");
		saleBookDefault11.setPrice("10元");
		saleBookDefault11.setBookType(1);
		saleBookDefault11.setSubModuleId("11");
		saleBookDefault11.setOrderNo("1");

		SaleBook saleBookDefault12 = new SaleBook();
		saleBookDefault12.setSaleBookId("12");
		saleBookDefault12.setSaleBookName("图书12");
		saleBookDefault12.setDescription("图书描述");
		saleBookDefault12.setAuthor("作者");
		saleBookDefault12.setPublish("出版社");
		saleBookDefault12.setPrice("10元");
		saleBookDefault12.setBookType(1);
		saleBookDefault12.setSubModuleId("11");
		saleBookDefault12.setOrderNo("2");

		SaleBook saleBookDefault13 = new SaleBook();
		saleBookDefault13.setSaleBookId("13");
		saleBookDefault13.setSaleBookName("图书13");
		saleBookDefault13.setDescription("图书描述");
		saleBookDefault13.setAuthor("作者");
		saleBookDefault13.setPublish("出版社");
		saleBookDefault13.setPrice("10元");
		saleBookDefault13.setBookType(1);
		saleBookDefault13.setSubModuleId("11");
		saleBookDefault13.setOrderNo("3");

		SaleBook saleBookDefault14 = new SaleBook();
		saleBookDefault14.setSaleBookId("14");
		saleBookDefault14.setSaleBookName("图书14");
		saleBookDefault14.setDescription("图书描述");
		saleBookDefault14.setAuthor("作者");
		saleBookDefault14.setPublish("出版社");
		saleBookDefault14.setPrice("10元");
		saleBookDefault14.setBookType(1);
		saleBookDefault14.setSubModuleId("11");
		saleBookDefault14.setOrderNo("4");

		SaleBook saleBookDefault15 = new SaleBook();
		saleBookDefault15.setSaleBookId("15");
		saleBookDefault15.setSaleBookName("图书15");
		saleBookDefault15.setDescription("图书描述");
		saleBookDefault15.setAuthor("作者");
		saleBookDefault15.setPublish("出版社");
		saleBookDefault15.setPrice("10元");
		saleBookDefault15.setBookType(1);
		saleBookDefault15.setSubModuleId("11");
		saleBookDefault15.setOrderNo("5");

		SaleBook saleBookDefault16 = new SaleBook();
		saleBookDefault16.setSaleBookId("16");
		saleBookDefault16.setSaleBookName("图书16");
		saleBookDefault16.setDescription("图书描述");
		saleBookDefault16.setAuthor("作者");
		saleBookDefault16.setPublish("出版社");
		saleBookDefault16.setPrice("10元");
		saleBookDefault16.setBookType(1);
		saleBookDefault16.setSubModuleId("11");
		saleBookDefault16.setOrderNo("6");

		SaleBook saleBookDefault17 = new SaleBook();
		saleBookDefault17.setSaleBookId("17");
		saleBookDefault17.setSaleBookName("图书17");
		saleBookDefault17.setDescription("图书描述");
		saleBookDefault17.setAuthor("作者");
		saleBookDefault17.setPublish("出版社");
		saleBookDefault17.setPrice("10元");
		saleBookDefault17.setBookType(1);
		saleBookDefault17.setSubModuleId("12");
		saleBookDefault17.setOrderNo("7");

		SaleBook saleBookDefault18 = new SaleBook();
		saleBookDefault18.setSaleBookId("18");
		saleBookDefault18.setSaleBookName("图书18");
		saleBookDefault18.setDescription("图书描述");
		saleBookDefault18.setAuthor("作者");
		saleBookDefault18.setPublish("出版社");
		saleBookDefault18.setPrice("10元");
		saleBookDefault18.setBookType(1);
		saleBookDefault18.setSubModuleId("12");
		saleBookDefault18.setOrderNo("8");

		// List order is insertion order, which follows the order numbers 1 to 12.
		ArrayList<SaleBook> saleBooks1 = new ArrayList<SaleBook>();
		saleBooks1.add(saleBookDefault11);
		saleBooks1.add(saleBookDefault12);
		saleBooks1.add(saleBookDefault13);
		saleBooks1.add(saleBookDefault14);
		saleBooks1.add(saleBookDefault15);
		saleBooks1.add(saleBookDefault16);
		saleBooks1.add(saleBookDefault17);
		saleBooks1.add(saleBookDefault18);

		// 图书2
		SaleBook saleBookDefault21 = new SaleBook();
		saleBookDefault21.setSaleBookId("21");
		saleBookDefault21.setSaleBookName("图书21");
		saleBookDefault21.setDescription("图书描述");
		saleBookDefault21.setAuthor("作者");
		saleBookDefault21.setPublish("出版社");
		saleBookDefault21.setPrice("10元");
		saleBookDefault21.setBookType(1);
		saleBookDefault21.setSubModuleId("21");
		saleBookDefault21.setOrderNo("9");

		SaleBook saleBookDefault22 = new SaleBook();
		saleBookDefault22.setSaleBookId("22");
		saleBookDefault22.setSaleBookName("图书22");
		saleBookDefault22.setDescription("图书描述");
		saleBookDefault22.setAuthor("作者");
		saleBookDefault22.setPublish("出版社");
		saleBookDefault22.setPrice("10元");
		saleBookDefault22.setBookType(1);
		saleBookDefault22.setSubModuleId("22");
		saleBookDefault22.setOrderNo("10");

		SaleBook saleBookDefault23 = new SaleBook();
		saleBookDefault23.setSaleBookId("23");
		saleBookDefault23.setSaleBookName("图书23");
		saleBookDefault23.setDescription("图书描述");
		saleBookDefault23.setAuthor("作者");
		saleBookDefault23.setPublish("出版社");
		saleBookDefault23.setPrice("10元");
		saleBookDefault23.setBookType(1);
		saleBookDefault23.setSubModuleId("22");
		saleBookDefault23.setOrderNo("11");

		SaleBook saleBookDefault24 = new SaleBook();
		saleBookDefault24.setSaleBookId("24");
		saleBookDefault24.setSaleBookName("图书2");
		saleBookDefault24.setDescription("图书描述");
		saleBookDefault24.setAuthor("作者");
		saleBookDefault24.setPublish("出版社");
		saleBookDefault24.setPrice("10元");
		saleBookDefault24.setBookType(1);
		saleBookDefault24.setSubModuleId("22");
		saleBookDefault24.setOrderNo("12");

		saleBooks1.add(saleBookDefault21);
		saleBooks1.add(saleBookDefault22);
		saleBooks1.add(saleBookDefault23);
		saleBooks1.add(saleBookDefault24);

		return saleBooks1;
	}

	/**
	 * One listener serves the four sort tabs, the back image, the right-hand text and the search
	 * box. The sort tabs only change text colours and never reorder the books. Clicks on the
	 * right-hand text match no case and do nothing.
	 */
	View.OnClickListener mItemClickListener = new View.OnClickListener() {

		private String bookId = null;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.et_topmenu_search:{
					gotoSearchActivity();
					break;
				}
				// Each sort case sets all four tabs, so exactly one tab shows COLOR_1 after any
				// tab click.
				case R.id.tv_sort_1:{
					mTvSort1.setTextColor(Color.parseColor(COLOR_1));
					mTvSort2.setTextColor(Color.parseColor(COLOR_2));
					mTvSort3.setTextColor(Color.parseColor(COLOR_2));
					mTvSort4.setTextColor(Color.parseColor(COLOR_2));
					break;
				}
				case R.id.tv_sort_2:{
					mTvSort1.setTextColor(Color.parseColor(COLOR_2));
					mTvSort2.setTextColor(Color.parseColor(COLOR_1));
					mTvSort3.setTextColor(Color.parseColor(COLOR_2));
					mTvSort4.setTextColor(Color.parseColor(COLOR_2));
					break;
				}
				case R.id.tv_sort_3:{
					mTvSort1.setTextColor(Color.parseColor(COLOR_2));
					mTvSort2.setTextColor(Color.parseColor(COLOR_2));
					mTvSort3.setTextColor(Color.parseColor(COLOR_1));
					mTvSort4.setTextColor(Color.parseColor(COLOR_2));
					break;
				}
				case R.id.tv_sort_4:{
					mTvSort1.setTextColor(Color.parseColor(COLOR_2));
					mTvSort2.setTextColor(Color.parseColor(COLOR_2));
					mTvSort3.setTextColor(Color.parseColor(COLOR_2));
					mTvSort4.setTextColor(Color.parseColor(COLOR_1));
					break;
				}
				case R.id.iv_topmenu_left_image:{
					exit();
					break;
				}
			}
		}
	};

	/**
	 * Reached from the back image and from the back key. It drops the image worker and the book
	 * list before finishing, so a task finishing later would hand the content view whatever
	 * mSaleBooks it writes.
	 */
	private void exit() {
		if (mImageWorker != null) {
			mImageWorker = null;
		}
		if (mSaleBooks != null) {
			mSaleBooks.clear();
			mSaleBooks = null;
		}
		finish();
	}

	/**
	 * exit runs before the default back-key handling, which still receives the event through
	 * super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The refresh layout is released when the activity is destroyed, whatever path finished
		// it.
		if (mPullToRefreshLayout != null) {
			mPullToRefreshLayout.release();
		}
	}

	// 刷新
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Each pull refresh with a sub-module id starts a new GetDataTask, which replaces
		// mSaleBooks when it finishes; without one the header is closed at once.
		loadData();
		if (TextUtils.isEmpty(mSubModuleId)) {
			pullToRefreshLayout.complete();
		}
	}

	// 加载
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Replaces the field with the layout that triggered the load, which onPostExecute later
		// completes.
		mPullToRefreshLayout = pullToRefreshLayout;
		// No data is loaded here: the footer is just closed 2000 ms later by a Handler bound to
		// the calling thread's looper.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				pullToRefreshLayout.complete();
			}
		}, 2000);
	}

	/**
	 * The String result is empty after the network path and holds a not-connected message after
	 * the offline path; onPreExecute does nothing.
	 */
	class GetDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			// Online path: mSaleBooks becomes the network result, null on failure. The database is
			// refreshed as a side effect.
			if (HttpUtils.checkWiFiActive(mContext)) {
				mSaleBooks = getMoreBooksFromNet(mModuleId, mSubModuleId);

			} else {
				// Offline path: mSaleBooks stays at its previous value when no database helper
				// exists; otherwise it becomes the stored books for mSubModuleId, cast to
				// ArrayList.
				msg = "网络未连接";
				// 获取本地数据库
				if (mSaleBookSQLiteData != null) {
					mSaleBooks = (ArrayList<SaleBook>) mSaleBookSQLiteData.getSaleBooksByModuleId(mSubModuleId);
				}
			}

			if (mSaleBooks != null) {
				int size = mSaleBooks.size();
			}

			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			((SubModuleContentView2) mContentView).setBooks(mSaleBooks);
			// Example: the first load from onCreate sees mAutoLoad true and skips complete(), then
			// sets the flag false. A later pull refresh sees false and closes the header.
			if (mPullToRefreshLayout != null && !mAutoLoad) {
				mPullToRefreshLayout.complete();
			}
			mAutoLoad = false;
			// Hides the overlay on the first completion; later completions find it already GONE
			// and skip this block.
			if (mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE) {
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);
				mProgressLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Starts SearchActivity from mContext, which is this activity, so no new-task flag is needed.
	 */
	public void gotoSearchActivity(){
        Intent intent = new Intent(mContext, SearchActivity.class);
        mContext.startActivity(intent);
	}

}
