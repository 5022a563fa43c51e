/*
 * Shows a paged list of books for the tag passed in the intent extra "tagId", fetched by POST in
 * one of four sort orders, and lets the user narrow it to chosen resource types. onCreate sets up
 * the views and listeners, then a background task builds mResTypeList from Constant.RES_TYPE_MAP
 * and requests the first page. Each reply replaces or extends mItemDatas, filterBooks sorts the
 * items into per-type buckets, and updateDataView gives the adapter either every item or the union
 * of the selected buckets. mRequestSeq makes sure only the newest request's reply is applied, and
 * currentPage tracks the last page loaded.
 */
package com.galvovex.dps.main.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.db.cloudplatforms.entity.ResAlias;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.CategoryBookListNewAdapter;
import com.galvovex.dps.main.bean.CategoryBookListBean;
import com.galvovex.dps.main.bean.ResTypeBean;
import com.galvovex.dps.main.category.showmore.CategoryShowMoreActivity;
import com.galvovex.dps.main.home.GoodsDetailActivity;
import com.galvovex.dps.main.home.SearchActivity;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshListView;
import com.galvovex.dps.main.widget.FilterPopupView;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.IntentUtil;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 分类图书列表
 */
public class CategoryBookListActivity extends FragmentActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, AdapterView.OnItemClickListener {
	private Context mContext = null;
	
	private TextView mTitle;
	private ProgressBar mProgressBar;
	/**
	 * Anchor view for the filter popup; it is not clicked itself, because the right-hand text view
	 * opens the popup.
	 */
	private View rightPoint;
	private EditText searchView;
	private RelativeLayout allLayout;
	private TextView filter;
	private TextView mTvSort1;
	private TextView mTvSort2;
	private TextView mTvSort3;
	private TextView mTvSort4;
	/**
	 * One bean per entry of Constant.RES_TYPE_MAP. The filter popup sets isSelect, and filterBooks
	 * refills categoryBooks on every load. It stays null until updateResTypeData runs with a
	 * non-null map.
	 */
	private ArrayList<ResTypeBean> mResTypeList;
	/**
	 * Union of the buckets of the selected types; setTempListData rebuilds it each time the view
	 * updates.
	 */
	private LinkedList<CategoryBookListBean.ItemData> mTempList;
	private int tagId;
	private String title;

	/**
	 * Every book loaded so far, in server order across pages; a refresh clears it and a load-more
	 * appends to it.
	 */
	private LinkedList<CategoryBookListBean.ItemData> mItemDatas = new LinkedList<CategoryBookListBean.ItemData>();
	private ImageView mBackIv;
	private PullToRefreshListView mPullToRefreshListView;
	private CategoryBookListNewAdapter mAdapter;
	private List<String> typeList = new ArrayList<String>();

	private int mCount = 0;

	/**
	 * True while no type is selected, so the adapter shows all of mItemDatas.
	 */
	private boolean isAll = true;
	
	/**
	 * Sort order 0 to 3, set by the four sort buttons; it picks which request loadData sends.
	 */
	private int sortFlag = 0;
	/**
	 * 1-based number of the last page requested.
	 */
	private int currentPage = 1;
	/**
	 * Raised on every request. Each callback compares it with the value it captured, so a late
	 * reply is ignored. Example: tapping sort 2 sends request 5, then tapping sort 3 sends request
	 * 6; when reply 5 arrives, 5 != 6 and it returns early.
	 */
	private int mRequestSeq = 0;
	/**
	 * A page with fewer items than this is taken as the last page.
	 */
	private int pageSize = 10;
	private static final String COLOR_1 = "#ff6600";
	private static final String COLOR_2 = "#323232";
	private static final int FILTER_REQUEST_CODE = 17523;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = getApplicationContext();
		super.onCreate(savedInstanceState);
		tagId = getIntent().getIntExtra("tagId", 0);
		if (getIntent().getStringExtra("title") != null) {
			title = getIntent().getStringExtra("title");
		}
		// The order matters: the window feature is set before the layout, views are found before
		// listeners are bound to them, and loading starts last because its callbacks touch those
		// views.
		initContentView();
		initViews();
		initEvents();
		initData();
	}
	
	private void initData() {
		loadResType();
	}

	/**
	 * 设置视图
	 */
	private void initContentView() {
		// Must run before setContentView; the platform rejects window features requested after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_category_book_list);
		StatusBarUtil.setColor(this, Color.parseColor("#0099FF"), 1);
	}

	/**
	 * 拿出View
	 */
	private void initViews() {
		// 标题文字
		mTitle = (TextView) findViewById(R.id.category_book_list_act_tv_title);
		// 进度条
		mProgressBar = (ProgressBar) findViewById(R.id.categoty_booklist_progress_bar);
		rightPoint = findViewById(R.id.view_right_point);
		allLayout = (RelativeLayout) findViewById(R.id.all_layout);
		// 标题栏
		mBackIv = (ImageView) findViewById(R.id.category_book_list_act_iv_back);
		searchView = (EditText) findViewById(R.id.et_topmenu_search);
		filter = (TextView) findViewById(R.id.tv_topmenu_right);
		// 排序选项
		mTvSort1 = (TextView) findViewById(R.id.tv_sort_1);
		mTvSort2 = (TextView) findViewById(R.id.tv_sort_2);
		mTvSort3 = (TextView) findViewById(R.id.tv_sort_3);
		mTvSort4 = (TextView) findViewById(R.id.tv_sort_4);

		// 列表
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.category_book_list_act_plv);
		mAdapter = new CategoryBookListNewAdapter(mContext);
		mPullToRefreshListView.setAdapter(mAdapter);
		// The popup is created once and reused by showPopup, which hands it the type data each
		// time it opens.
		createRightPopup(rightPoint);

		// The layout's title text is replaced only when the intent gave a non-empty title.
		if (title != null && !TextUtils.isEmpty(title)) {
			mTitle.setText(title);
		}
	}

	/**
	 * 事件绑定
	 */
	private void initEvents() {
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);
		mBackIv.setOnClickListener(this);
		searchView.setOnClickListener(this);
		filter.setOnClickListener(this);
		mTvSort1.setOnClickListener(this);
		mTvSort2.setOnClickListener(this);
		mTvSort3.setOnClickListener(this);
		mTvSort4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_book_list_act_iv_back:
			onBackPressed();
			break;
		case R.id.et_topmenu_search:
			gotoSearchActivity();
			break;
		case R.id.tv_topmenu_right:
			showPopup(rightPoint);
			break;
		// Each sort button disables itself and enables the other three, so the active order can't
		// be tapped again; then the list is reloaded from page 1 in the new order.
		case R.id.tv_sort_1:
			mTvSort1.setEnabled(false);
			mTvSort2.setEnabled(true);
			mTvSort3.setEnabled(true);
			mTvSort4.setEnabled(true);
			
			mProgressBar.setVisibility(View.VISIBLE);
			sortFlag = 0;
			loadData(true);
			break;
		case R.id.tv_sort_2:
			mTvSort1.setEnabled(true);
			mTvSort2.setEnabled(false);
			mTvSort3.setEnabled(true);
			mTvSort4.setEnabled(true);
			
			mProgressBar.setVisibility(View.VISIBLE);
			sortFlag = 1;
			loadData(true);
			break;
		case R.id.tv_sort_3:
			mTvSort1.setEnabled(true);
			mTvSort2.setEnabled(true);
			mTvSort3.setEnabled(false);
			mTvSort4.setEnabled(true);
			
			mProgressBar.setVisibility(View.VISIBLE);
			sortFlag = 2;
			loadData(true);
			break;
		case R.id.tv_sort_4:
			mTvSort1.setEnabled(true);
			mTvSort2.setEnabled(true);
			mTvSort3.setEnabled(true);
			mTvSort4.setEnabled(false);
			
			mProgressBar.setVisibility(View.VISIBLE);
			sortFlag = 3;
			loadData(true);
			break;
		default:
			break;
		}
	}

	
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down reloads from page 1.
		loadData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling up fetches the next page.
		loadData(false);
	}
	
	/**
	 * 0：时间
	 * 1：销量
	 * 2：评价
	 * 3：按标签取更新时间排序的图书
	 * @param isRefresh
	 */
	private void loadData(final boolean isRefresh ) {
		// A load-more advances the page before the request; the callbacks step it back if that
		// page fails or comes back empty.
		if (isRefresh) {
			currentPage = 1;
		} else {
			currentPage++;
		}
		final int requestSeq = ++mRequestSeq;
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		// Cases 0 to 2 call the same endpoint and differ only in orderBy, always descending. Case
		// 3 calls another endpoint, with a lowercase "tagid" and no sort fields. Any other flag
		// sends nothing.
		switch (sortFlag) {
		case 0:
			Log.i("", "tagid: "+tagId);
			netWorkTask.execute(new String[] {
			        Formater.formatUrl("books.example", "clientInterface/tbQueryShowGoodsController/getClientOtherTypeResource.do"),
				        "tagId=" + tagId,"orderBy=updateTime","ascOrDescSort=desc", "pageSize=" + pageSize, "pageNo=" + currentPage });
			break;
		case 1:
			netWorkTask.execute(new String[] {
			        Formater.formatUrl("books.example", "clientInterface/tbQueryShowGoodsController/getClientOtherTypeResource.do"),
				        "tagId=" + tagId,"orderBy=salesCount","ascOrDescSort=desc", "pageSize=" + pageSize, "pageNo=" + currentPage });
			break;
		case 2:
			netWorkTask.execute(new String[] {
			        Formater.formatUrl("books.example", "clientInterface/tbQueryShowGoodsController/getClientOtherTypeResource.do"),
				        "tagId=" + tagId,"orderBy=gComment","ascOrDescSort=desc", "pageSize=" + pageSize, "pageNo=" + currentPage });
			break;
		case 3:
			netWorkTask.execute(new String[] { Formater.formatUrl("books.example", "ossFront/service/restmodule/getBooksByTagIdOrderByUpdateTime"),
			        "tagid=" + tagId, "pageSize=" + pageSize, "pageNo=" + currentPage });
			break;

		default:
			break;
		}
		
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				// A stale reply returns without touching the views, so the newer request still
				// owns the spinner and the refresh state.
				if (requestSeq != mRequestSeq) {
					return;
				}
				mPullToRefreshListView.onRefreshComplete();
				mProgressBar.setVisibility(View.GONE);

				CategoryBookListBean bookList = JsonTool.toBean(result, CategoryBookListBean.class);

				// Only status "1" with a non-empty list changes the data. An empty refresh keeps
				// the old list, and currentPage is already 1.
				if ("1".equals(bookList.status) && bookList.dataList != null && bookList.dataList.size() > 0) {
					if (isRefresh) {
						// A short page turns off pull-up. With pageSize 10, a reply of 7 items
						// sets PULL_FROM_START, while a full page of 10 sets BOTH.
						if (bookList.dataList.size() < pageSize) {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
						mItemDatas.clear();
						mItemDatas.addAll(bookList.dataList);
					} else {
						// On load-more a short page turns off pull-up, and a full page leaves the
						// mode as it is.
						if (bookList.dataList.size() < pageSize) {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						if (bookList.dataList != null && bookList.dataList.size() > 0) {
							mItemDatas.addAll(bookList.dataList);
						}
					}
					
					// Items are bucketed before the view updates, so a filtered view also shows
					// the new items.
					filterBooks();
					updateDataView();
				} else if (!isRefresh) {
					// The empty next page is undone, so the next pull-up asks for the same page
					// again.
					currentPage--;
				}
			}

			@Override
			public void onError(String error) {
				LogTag.i(error);
				if (requestSeq != mRequestSeq) {
					return;
				}
				if (!isRefresh) {
					currentPage--;
				}
				mPullToRefreshListView.onRefreshComplete();
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表头占一个位置
		List<CategoryBookListBean.ItemData> itemList = mAdapter.getItemLists();
		// Items are read from the adapter, so the index matches what is shown, filtered or not.
		// The resourceId is passed as a string together with its resourceType.
		int bookId = itemList.get(position-1).resourceId;
		IntentUtil.gotoBookDetailActivity(CategoryBookListActivity.this
				, itemList.get(position-1).resourceType//typecode
				,""+bookId);//id
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private FilterPopupView mFilterPopupView;

	private void createRightPopup(View view) {
		mFilterPopupView = new FilterPopupView(this,false);
		mFilterPopupView.setOnFilterClickListener(mFilterClickListener);
	}

	/**
	 * Dims the window to alpha and dimAmount 0.5 while the popup is open; onDismiss sets alpha
	 * back to 1.0. The type list is passed on each opening, so the popup sees the current isSelect
	 * flags.
	 */
	private void showPopup(View view) {
		if (mFilterPopupView != null) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 0.5f;
			params.dimAmount = 0.5f;
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mFilterPopupView.setTableData(mResTypeList);
			mFilterPopupView.showPopup(view);
		}
	}

	/**
	 * The adapter is not touched here; the next updateDataView recomputes isAll and mTempList from
	 * the isSelect flags.
	 */
	private void setReset() {
		if (mTempList != null) {
			mTempList.clear();
		}
		isAll = true;
	}

	/**
	 * Closes the popup, then rebuilds the shown list from the new selection.
	 */
	private void setSure() {
		mFilterPopupView.closePopupWindow();
		updateDataView();
	}
	
	FilterPopupView.OnFilterClickListener mFilterClickListener = new FilterPopupView.OnFilterClickListener() {

		@Override
		public void onTableClick(View view, int table) {
		}

		@Override
		public void onDismiss() {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			getWindow().setAttributes(params);
		}

		@Override
		public void onReset() {
			setReset();
		}

		@Override
		public void onSure(List<Integer> selectTabs) {
			// selectTabs holds indexes into mResTypeList, and each type is marked selected only if
			// its index is present. With three types and selectTabs [0, 2], the flags become true,
			// false, true.
			for (int i=0; mResTypeList != null && i< mResTypeList.size(); i++) {
				if (selectTabs.contains(i)) {
					mResTypeList.get(i).isSelect = true;
				} else {
					mResTypeList.get(i).isSelect = false;
				}
			}
			setSure();
		}
	};
	

	/**
	 * 更新过滤后数据, 分成全部显示,部分显示(点确定时更新)
	 */
	private void updateDataView() {
		// setTempListData must run first, because it sets isAll and mTempList from the current
		// selection.
		setTempListData();
		if (this.isAll) {
			// Null items are skipped, and the adapter gets a new list rather than mItemDatas
			// itself.
			LinkedList<CategoryBookListBean.ItemData> list = new LinkedList<CategoryBookListBean.ItemData>();
			if (this.mItemDatas.size() > 0) {
				for (int i = 0; i < this.mItemDatas.size(); i++) {
					CategoryBookListBean.ItemData itemData = this.mItemDatas.get(i);
					if (itemData != null) {
						list.add(itemData);
					}
				}
			}
			this.mAdapter.setItemLists(list);
		} else if (mTempList != null) {
			this.mAdapter.setItemLists(mTempList);
		}
	}

	/**
	 * 过滤
	 */
	private void filterBooks() {
		// Every bucket is cleared first, then each item goes into the first type that matches.
		// Types whose goods_form contains "paper" need an exact match with resourceForm. Other
		// types match when their goods_form contains the item's non-empty resourceForm, so "abc"
		// matches "b". The break keeps each item in at most one bucket, and the list's order
		// decides which type wins. An item that matches no type is shown only in the all view.
		if (mResTypeList != null) {
			for (ResTypeBean rsb : mResTypeList) {
				rsb.categoryBooks.clear();
			}
			if (mItemDatas != null && mItemDatas.size() > 0) {
				int size = mItemDatas.size();
				for (int i =0;i<size;i++) {
					for (ResTypeBean rsb : mResTypeList) {
						if(rsb.resType.getGoods_form().contains("paper")){
							if (rsb.resType.getGoods_form().equals(mItemDatas.get(i).resourceForm)) {
								rsb.categoryBooks.add(mItemDatas.get(i));
								break;
							}
						} else if ( mItemDatas.get(i).resourceForm != null &&!"".equals(mItemDatas.get(i).resourceForm)) {
							if (rsb.resType.getGoods_form().contains(mItemDatas.get(i).resourceForm)) {
								rsb.categoryBooks.add(mItemDatas.get(i));
								break;
							}
						}
					}
				}
			}

		}
	}

	/**
	 * 汇总选中类型的图书
	 */
	private void setTempListData() {
		// isAll starts true and turns false once any type is selected. A selected type with an
		// empty bucket therefore shows an empty list, not every book.
		isAll = true;
		mTempList = new LinkedList<CategoryBookListBean.ItemData>();
		if (mResTypeList != null) {
			for (ResTypeBean rt : mResTypeList) {
				if (rt != null && rt.isSelect) {
					Log.i("alistest", "========是true============rt.categoryBooks="+rt.categoryBooks.size());
					mTempList.addAll(rt.categoryBooks);
					isAll = false;
				}
			}
		}
	}

	private void loadResType() {
		GetResTypeTask getResTypeTask = new GetResTypeTask();
		// Runs on the thread pool, not the default serial executor.
		getResTypeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 后台获取资源类型后再加载列表数据
	 */
	class GetResTypeTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			// These steps run in sequence on a worker thread, so mResTypeList is built before the
			// first page is requested and its reply can be bucketed.
			getResourceType();
			updateResTypeData();
			loadData(true);

			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
		}
	}

	private void getResourceType() {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		cloudPlatformsUtils.getResourceType();
	}

	/**
	 * Rebuilds the list from scratch, using each map key as the alias and its value as the form,
	 * and gives each bean a new empty bucket. If the map is null, mResTypeList keeps its old value
	 * and filtering is skipped.
	 */
	private void updateResTypeData() {
		if (Constant.RES_TYPE_MAP != null) {
			mResTypeList = new ArrayList<ResTypeBean>();
			for (Map.Entry<String, String> entry : Constant.RES_TYPE_MAP.entrySet()) {
				ResTypeBean rtb = new ResTypeBean();
				ResAlias resType = new ResAlias();
				ArrayList<CategoryBookListBean.ItemData> books = new ArrayList<CategoryBookListBean.ItemData>();
				resType.setGoods_form_alias(entry.getKey());
				resType.setGoods_form(entry.getValue());
				rtb.resType = resType;
				rtb.categoryBooks = books;
				mResTypeList.add(rtb);
			}
		}
	}

	private void gotoSearchActivity() {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}
	
	private void gotoFilterActivity() {
		
		// Sends the currently shown items, mCount and, only when non-empty, typeList; the reply
		// comes back under FILTER_REQUEST_CODE.
		CategoryBookListBean cBookList = new CategoryBookListBean();
		cBookList.dataList = mAdapter.getItemLists();
		
		Intent intent = new Intent(this, CategoryShowMoreActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("filterData", cBookList);
		bundle.putInt("count", mCount);
		if (typeList.size() > 0) {
			bundle.putStringArrayList("typelist", (ArrayList<String>) typeList);
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, FILTER_REQUEST_CODE);
	}
	
	private void gotoBookDetailActivity(String bookID) {
		// A null id opens nothing.
		if (bookID != null) {
			Intent intent = new Intent(this, GoodsDetailActivity.class);
			intent.putExtra("bookId", bookID);
			startActivity(intent);
		}
	}
}
