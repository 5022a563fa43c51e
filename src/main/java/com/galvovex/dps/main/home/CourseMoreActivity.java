/*
 * Shows a screen listing the books of one sub-module, fetched over the network and handed to an
 * embedded SubModuleContentView2. onCreate reads the module ids and name from the launching
 * intent, builds the views with a progress overlay on top, then starts GetDataTask. The task
 * converts the cloud BookResource records into SaleBook objects off the main thread and stores
 * them in mSaleBooks. Back on the main thread it passes them to the content view and removes the
 * overlay. Pull-to-refresh reruns the same task, while load-more and the four sort tabs only
 * update the UI, and the back key or top-left image clears the list and finishes.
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

public class CourseMoreActivity extends Activity  implements PullToRefreshLayout.OnRefreshListener{
	private String mModuleId;
	/**
	 * Sub-module id from the intent. When it is empty, loadData starts no task, so the progress
	 * overlay shown in initView stays up. It is also the course id sent to the server.
	 */
	private String mSubModuleId;
	/**
	 * Shown in the top-left title as the name followed by the all-resources suffix.
	 */
	private String mModuleName;
	private Context mContext;

	/**
	 * Written by GetDataTask on its background thread and read in onPostExecute on the main
	 * thread; exit clears and nulls it. It keeps its previous value when WiFi is not active.
	 */
	private ArrayList<SaleBook> mSaleBooks;
	private SaleBookSQLiteDatabase mSaleBookSQLiteData;//图书
	private PullableScrollView mScrollview;
	
	private RelativeLayout mTopLayout;
	
	private TextView mTvTopMenuTitle;
	private TextView mTvTopMenuLeftTitle;
	
	private LinearLayout mModuleLayout;
	/**
	 * Always created as SubModuleContentView2 in initView, and onPostExecute casts it to that
	 * type, so changing the concrete class breaks that cast.
	 */
	private ContentView mContentView;
	private ImageWorker mImageWorker;
	
	private RelativeLayout mProgressLayout;
	private ProgressBar mProgressBar;
	
	private TextView mTvSort1;
	private TextView mTvSort2;
	private TextView mTvSort3;
	private TextView mTvSort4;
	
	private TextView mTvTopMenuRight;
	private ImageView mIvTopMenuLeft;
	private EditText mEtTopMenuSearch;
	
	
	private PullToRefreshLayout mPullToRefreshLayout;
	
	private NavTabSQLiteDatabase mNavTabSql;
	/**
	 * True until the first GetDataTask finishes. It lets onPostExecute tell the initial load,
	 * which no pull gesture started, from a user refresh that must be completed on the layout.
	 */
	private boolean mAutoLoad=true;

	/**
	 * Text color of the selected sort tab; COLOR_2 is used for the other three.
	 */
	private static final String COLOR_1 = "#ff6600";
	private static final String COLOR_2 = "#323232";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);  
		 // Window features must be requested before setContentView, so this order is required.
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.module_more_layout);  
		
		StatusBarUtil.setAllTransparent(this); //沉浸式状态栏
			
		// Extras and the context must be set before initView reads mModuleName. loadData must come
		// after initView because the task writes into mContentView and hides the progress views.
		Intent intent = getIntent();
		mModuleId = intent.getStringExtra("moduleId");
		mSubModuleId = intent.getStringExtra("subModuleId");
		mModuleName = intent.getStringExtra("moduleName");
		mContext = this;
		mImageWorker = new ImageWorker(mContext);
		mSaleBookSQLiteData = new SaleBookSQLiteDatabase(this);
		initView();
		
		loadData();

	}
	
	private void loadData(){
		
		// Without a sub-module id there is nothing to ask the server for, so no task runs and no
		// pending refresh is completed.
		if(!TextUtils.isEmpty(mSubModuleId)){
			GetDataTask task = new GetDataTask();
			task.execute();
		}
		
	}
	
	private void initView(){
		mProgressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
		// The overlay covers the content until the first GetDataTask result arrives and
		// onPostExecute hides it.
		mProgressLayout.setVisibility(View.VISIBLE);
		mProgressBar = (ProgressBar) findViewById(com.syteria.readerx.R.id.progress_bar);
		
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(this);
		
		mTopLayout = (RelativeLayout)findViewById(com.syteria.readerx.R.id.top_layout);
		mModuleLayout = (LinearLayout) findViewById(R.id.module_layout);
		
		mTvSort1 = (TextView) findViewById(R.id.tv_sort_1);
		mTvSort2 = (TextView) findViewById(R.id.tv_sort_2);
		mTvSort3 = (TextView) findViewById(R.id.tv_sort_3);
		mTvSort4 = (TextView) findViewById(R.id.tv_sort_4);
		
		mIvTopMenuLeft = (ImageView)findViewById(R.id.iv_topmenu_left_image);
		mTvTopMenuRight = (TextView)findViewById(R.id.tv_topmenu_right);
		mEtTopMenuSearch = (EditText)findViewById(R.id.et_topmenu_search);
		mTvTopMenuTitle = (TextView)findViewById(R.id.tv_topmenu_title);
		mTvTopMenuLeftTitle = (TextView)findViewById(R.id.tv_topmenu_left_title);
		// For example, a module name "X" gives the title "X-全部资源", while a null or empty name
		// leaves the title blank.
		if(!StringUtil.isEmpty(mModuleName)){
			mTvTopMenuLeftTitle.setText(mModuleName+"-全部资源");
		}else{
			mTvTopMenuLeftTitle.setText("");
		}
		
		mTvSort1.setOnClickListener(mItemClickListener);
		mTvSort2.setOnClickListener(mItemClickListener);
		mTvSort3.setOnClickListener(mItemClickListener);
		mTvSort4.setOnClickListener(mItemClickListener);
		mIvTopMenuLeft.setOnClickListener(mItemClickListener);
		mTvTopMenuRight.setOnClickListener(mItemClickListener);
		mEtTopMenuSearch.setOnClickListener(mItemClickListener);
		
		// The style passed is the entry at index 3 of Constant.ARRAY_MODULE_STYLES. Its view is
		// added to the module layout, which is where the fetched books appear.
		mContentView = new SubModuleContentView2(mContext,Constant.ARRAY_MODULE_STYLES.get(3));
		mModuleLayout.addView(mContentView.getView());
		
		mPullToRefreshLayout.setOnReflushListener(new PullToRefreshLayout.OnReflushListener() {
			
			@Override
			public void isShow(boolean isShow) {
			}
		});
		
		if (mProgressLayout != null) {
			mProgressLayout.setVisibility(View.VISIBLE);
			// Brought to front so it draws above its sibling views while loading.
			mProgressLayout.bringToFront();
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shared by the search field, the four sort tabs, the back image and the right menu text. Ids
	 * without a case, including the right menu text, do nothing.
	 */
	View.OnClickListener mItemClickListener = new View.OnClickListener() {
		String bookId = null;
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.et_topmenu_search:
					gotoSearchActivity();
					break;
				// Each sort tab only recolors: the tapped tab gets COLOR_1 and the rest get
				// COLOR_2. The book list is not reordered.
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
	
	/**
	 * Runs the fetch off the main thread and applies the result on it. Each load creates a new
	 * instance because an AsyncTask can execute only once.
	 */
	class GetDataTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			String msg = "";
			// Fetches only when HttpUtils reports WiFi active. Otherwise the message is set and
			// mSaleBooks keeps whatever it held, which is null on the first run.
			if (HttpUtils.checkWiFiActive(mContext)) {// 在线阅读
				mSaleBooks = getMoreBooksFromNet(mModuleId,mSubModuleId);
			}else{
				msg  = "网络未连接";
			}	
			if(mSaleBooks!=null){
				mSaleBooks.size();
			}
			return msg;
		}
		
		@Override
		protected void onPostExecute(String msg) {
			((SubModuleContentView2) mContentView).setBooks(mSaleBooks);
			// The first run was not started by a pull, so complete() is skipped. Every later run
			// comes from onRefresh and must end the refresh animation here.
			if(mPullToRefreshLayout!= null && !mAutoLoad) {//不是自动加载完成的
				mPullToRefreshLayout.complete();
			}
			// Cleared after the check so that only the first completion is treated as the
			// automatic load.
			mAutoLoad=false;
			
			// After the first load the layout is gone, so later refreshes skip this block.
			if(mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE) {
				if(mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
				mProgressLayout.setVisibility(View.GONE);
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
	 * 获取模块内容
	 */
	private Object getMoreModuleResourcesFromNet(String courseId){
		// Returns an untyped result: getMoreBooksFromNet treats a JSONObject as no data and
		// anything else as CloudData. The sub-module id is what gets passed here as the course id.
		CloudPlatformsUtils utils = new CloudPlatformsUtils(mContext);
		return utils.getCourseResources(courseId);
	}

	/**
	 * Maps the server's resource records for a sub-module into SaleBook objects. A JSONObject
	 * result gives null; otherwise the CloudData payload is parsed into BookResource items. Null
	 * items are skipped, and each book is stamped with both ids. A null or empty parsed array
	 * gives an empty list, so callers see null and empty as different outcomes.
	 */
	private ArrayList<SaleBook> getMoreBooksFromNet(String mdouleId,String subModuleId) {
		Log.i("","getMoreBooksFromNet");
		ArrayList<SaleBook> dataList = new ArrayList<SaleBook>();
		Object result = getMoreModuleResourcesFromNet(subModuleId);
		if(result instanceof JSONObject){
			Log.i("","getMoreBooksFromNet 1111");
			dataList = null;
		}else{
			if(!(result instanceof JSONObject)){
				Log.i("","getMoreBooksFromNet 222");
				CloudData object = (CloudData)result;
				@SuppressWarnings("unchecked")
				ArrayList<BookResource> cfDataList = (ArrayList<BookResource>) CloudPlatformsUtils.getJSONArray(BookResource.class, object.getData());
				if(cfDataList!=null){
					Log.i("","getMoreBooksFromNet 333, data size: "+cfDataList.size());
					for(int i=0; i<cfDataList.size(); i++){
						BookResource cfData = cfDataList.get(i);
						if(cfData!=null){
							// Per-item logs go to the empty tag at info level, one line per field,
							// both before and after mapping.
							Log.i("","dataList "+i+" -getResourceId: "+cfData.getResourceId());
							Log.i("","dataList "+i+" -getResourceName: "+cfData.getResourceName());
							Log.i("","dataList "+i+" -getResourcePublish: "+cfData.getResourcePublish());
							Log.i("","dataList "+i+" -getResourcePublish: "+cfData.getResourcePrice());
							Log.i("","dataList "+i+" -getResourceTypeCode: "+cfData.getResourceTypeCode());
							Log.i("","dataList "+i+" -getResourceIcon: "+cfData.getResourceIcon());
							Log.i("","dataList "+i+" -getOrderNo: "+cfData.getOrderNo());
							Log.i("","dataList "+i+" -getResourceAddress: "+cfData.getResourceAddress());
							Log.i("","dataList "+i+" -getResourceAuthor: "+cfData.getResourceAuthor());
							Log.i("","dataList "+i+" -getResourceDiscountPrice: "+cfData.getResourceDiscountPrice());
							Log.i("","dataList "+i+" -getResourceRateText: "+cfData.getResourceRateText());
							Log.i("","dataList "+i+" -getResourceForm: "+cfData.getResourceForm());
							SaleBook saleBook = new SaleBook();
							saleBook.setSaleBookId(cfData.getResourceId());
							saleBook.setSaleBookName(cfData.getResourceName());
							saleBook.setPublish(cfData.getResourcePublish());
							saleBook.setPrice(cfData.getResourcePrice());
							// A null or non-numeric code leaves the book type unset.
							if(cfData.getResourceTypeCode()!=null){
								try {
									// For example, "3" sets type 3, while "3a" throws
									// NumberFormatException, which is swallowed.
									saleBook.setBookType(Integer.parseInt(cfData.getResourceTypeCode()));
								} catch (NumberFormatException e) {
								}
							}
							saleBook.setCoverUrl(cfData.getResourceIcon());
							saleBook.setOrderNo(cfData.getOrderNo());
							saleBook.setAuthor(cfData.getResourceAuthor());
							saleBook.setDiscountPrice(cfData.getResourceDiscountPrice());
							saleBook.setResourceForm(cfData.getResourceForm());
							// Both ids come from the call rather than from the server record, so
							// every book in one result shares them.
							saleBook.setModuleId(mdouleId);
							saleBook.setSubModuleId(subModuleId);
							Log.i("","dataList "+i+" -getSaleBookId: "+saleBook.getSaleBookId());
							Log.i("","dataList "+i+" -getSaleBookName: "+saleBook.getSaleBookName());
							Log.i("","dataList "+i+" -getPublish: "+saleBook.getPublish());
							Log.i("","dataList "+i+" -getPrice: "+saleBook.getPrice());
							Log.i("","dataList "+i+" -getBookType: "+saleBook.getBookType());
							Log.i("","dataList "+i+" -getCoverUrl: "+saleBook.getCoverUrl());
							Log.i("","dataList "+i+" -getAuthor: "+saleBook.getAuthor());
							Log.i("","dataList "+i+" -getResourceDiscountPrice: "+saleBook.getDiscountPrice());
							Log.i("","dataList "+i+" -getModuleId: "+saleBook.getModuleId());
							Log.i("","dataList "+i+" -getSubModuleId: "+saleBook.getSubModuleId());
							dataList.add(saleBook);
						}
					}
				}
			} 
		} 
		return dataList;
	}


	/**
	 * Builds twelve hard-coded sample books: ids 11 to 18 and 21 to 24 with order numbers 1 to 12.
	 * They fall in sub-modules 11 (six books), 12 (two), 21 (one) and 22 (three). Each has type 1
	 * and the same placeholder description, author, publisher and price.
	 */
	private ArrayList<SaleBook> getDefaultData() {
		SaleBook book = new SaleBook();
		book.setSaleBookId("11");
		book.setSaleBookName("图书11");
		book.setDescription("图书描述");
		book.setAuthor("作者");
		book.setPublish("出版社");
		book.setPrice("10元");
		book.setBookType(1);
		book.setSubModuleId("11");
		book.setOrderNo("1");
		SaleBook book1 = new SaleBook();
		book1.setSaleBookId("12");
		book1.setSaleBookName("图书12");
		book1.setDescription("图书描述");
		book1.setAuthor("作者");
		book1.setPublish("出版社");
		book1.setPrice("10元");
		book1.setBookType(1);
		book1.setSubModuleId("11");
		book1.setOrderNo("2");
		SaleBook book2 = new SaleBook();
		book2.setSaleBookId("13");
		book2.setSaleBookName("图书13");
		book2.setDescription("图书描述");
		book2.setAuthor("作者");
		book2.setPublish("出版社");
		book2.setPrice("10元");
		book2.setBookType(1);
		book2.setSubModuleId("11");
		book2.setOrderNo("3");
		SaleBook book3 = new SaleBook();
		book3.setSaleBookId("14");
		book3.setSaleBookName("图书14");
		book3.setDescription("图书描述");
		book3.setAuthor("作者");
		book3.setPublish("出版社");
		book3.setPrice("10元");
		book3.setBookType(1);
		book3.setSubModuleId("11");
		book3.setOrderNo("4");
		SaleBook book4 = new SaleBook();
		book4.setSaleBookId("15");
		book4.setSaleBookName("图书15");
		book4.setDescription("图书描述");
		book4.setAuthor("作者");
		book4.setPublish("出版社");
		book4.setPrice("10元");
		book4.setBookType(1);
		book4.setSubModuleId("11");
		book4.setOrderNo("5");
		SaleBook book5 = new SaleBook();
		book5.setSaleBookId("16");
		book5.setSaleBookName("图书16");
		book5.setDescription("图书描述");
		book5.setAuthor("作者");
		book5.setPublish("出版社");
		book5.setPrice("10元");
		book5.setBookType(1);
		book5.setSubModuleId("11");
		book5.setOrderNo("6");
		SaleBook book6 = new SaleBook();
		book6.setSaleBookId("17");
		book6.setSaleBookName("图书17");
		book6.setDescription("图书描述");
		book6.setAuthor("作者");
		book6.setPublish("出版社");
		book6.setPrice("10元");
		book6.setBookType(1);
		book6.setSubModuleId("12");
		book6.setOrderNo("7");
		SaleBook book7 = new SaleBook();
		book7.setSaleBookId("18");
		book7.setSaleBookName("图书18");
		book7.setDescription("图书描述");
		book7.setAuthor("作者");
		book7.setPublish("出版社");
		book7.setPrice("10元");
		book7.setBookType(1);
		book7.setSubModuleId("12");
		book7.setOrderNo("8");
		
		// The list keeps insertion order, which matches order numbers 1 to 12.
		ArrayList<SaleBook> saleBooks = new ArrayList<SaleBook>();
		saleBooks.add(book);
		saleBooks.add(book1);
		saleBooks.add(book2);
		saleBooks.add(book3);
		saleBooks.add(book4);
		saleBooks.add(book5);
		saleBooks.add(book6);
		saleBooks.add(book7);
		
		SaleBook book8 = new SaleBook();
		book8.setSaleBookId("21");
		book8.setSaleBookName("图书21");
		book8.setDescription("图书描述");
		book8.setAuthor("作者");
		book8.setPublish("出版社");
		book8.setPrice("10元");
		book8.setBookType(1);
		book8.setSubModuleId("21");
		book8.setOrderNo("9");
		SaleBook book9 = new SaleBook();
		book9.setSaleBookId("22");
		book9.setSaleBookName("图书22");
		book9.setDescription("图书描述");
		book9.setAuthor("作者");
		book9.setPublish("出版社");
		book9.setPrice("10元");
		book9.setBookType(1);
		book9.setSubModuleId("22");
		book9.setOrderNo("10");
		SaleBook book10 = new SaleBook();
		book10.setSaleBookId("23");
		book10.setSaleBookName("图书23");
		book10.setDescription("图书描述");
		book10.setAuthor("作者");
		book10.setPublish("出版社");
		book10.setPrice("10元");
		book10.setBookType(1);
		book10.setSubModuleId("22");
		book10.setOrderNo("11");
		SaleBook book11 = new SaleBook();
		book11.setSaleBookId("24");
		book11.setSaleBookName("图书2");
		book11.setDescription("图书描述");
		book11.setAuthor("作者");
		book11.setPublish("出版社");
		book11.setPrice("10元");
		book11.setBookType(1);
		book11.setSubModuleId("22");
		book11.setOrderNo("12");
		saleBooks.add(book8);
		saleBooks.add(book9);
		saleBooks.add(book10);
		saleBooks.add(book11);
		
		return saleBooks;
	}
	
	
	
	/**
	 * Called from both the back image and the back key. It drops the image worker reference and
	 * empties the book list before finishing.
	 */
	private void exit(){
		if(mImageWorker!=null){
			mImageWorker = null;
		}
		if(mSaleBooks!=null){
			mSaleBooks.clear();
			mSaleBooks = null;
		}
		finish();
	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{  
	    // exit() runs first, and the event still goes on to the default handling afterwards.
	    if(keyCode == KeyEvent.KEYCODE_BACK){  
	       exit();
	    }
	    return super.onKeyDown(keyCode, event);  
	}  
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// 释放资源
		if (mPullToRefreshLayout != null) {
			// Releases the pull-to-refresh layout once the activity itself is torn down.
			mPullToRefreshLayout.release();
		}
	}
	
	/**
	 * A pull starts a fresh GetDataTask. The refresh is ended in its onPostExecute, because
	 * mAutoLoad is false by then.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 需要刷新
		loadData();
	}

	/**
	 * No paging exists here. The layout is stored and its load-more state is completed after a
	 * fixed 2000 ms delay, on a Handler bound to the calling thread's looper.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		mPullToRefreshLayout = pullToRefreshLayout;
		// 需要添加分页，目前没有
		new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
			// 千万别忘了告诉控件加载完毕了哦！
			pullToRefreshLayout.complete();
		}
		}, 2000);
	}
	
	/**
	 * 搜索界面
	 */
	public void gotoSearchActivity(){
		// Opens SearchActivity with no extras. It is reached by tapping the search field, which
		// acts as a button on this screen.
		Intent searchIntent = new Intent(mContext, SearchActivity.class);
		mContext.startActivity(searchIntent);
	}

 
}
