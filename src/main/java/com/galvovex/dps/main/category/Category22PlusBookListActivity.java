/*
 * Shows a paged, pull-to-refresh list of books for one category, sorted by one of four tabs and
 * narrowed by a popup filter on resource form. Startup runs a background task that fetches
 * resource types, builds mResTypeList from Constant.RES_TYPE_MAP and then requests page 1. Each
 * response replaces or extends mItemDatas. filterBooks then sorts the items into per-type buckets,
 * and updateDataView hands the adapter either every item or the union of the selected buckets. A
 * sequence counter makes superseded requests drop their responses, and currentPage rolls back when
 * a next-page load fails.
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
import com.galvovex.dps.main.bean.CategoryBookListBean.ItemData;
import com.galvovex.dps.main.bean.ResTypeBean;
import com.galvovex.dps.main.category.showmore.CategoryShowMoreActivity;
import com.galvovex.dps.main.home.GoodsDetailActivity;
import com.galvovex.dps.main.home.SearchActivity;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase.Mode;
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

public class Category22PlusBookListActivity extends FragmentActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		View.OnClickListener,AdapterView.OnItemClickListener {
	private ProgressBar mProgressBar;
	private String title;
	private TextView mTitle;// 分类书籍头标题
	private ImageView mBackIv;// 返回
	private EditText searchView;// 搜索图标
	private TextView filter;// 筛选图标
	private PullToRefreshListView mPullToRefreshListView;// 下拉刷新图表
	private CategoryBookListNewAdapter mAdapter;// 条目填充信息图表
	private Context mContext = null;
	private LinkedList<ItemData> mItemDatas = new LinkedList<ItemData>();
	private List<String> typeList = new ArrayList<String>();

	private View rightPoint;
	private FilterPopupView mFilterPopupView;
	private LinkedList<ItemData> mTempList;
	private ArrayList<ResTypeBean> mResTypeList;
	/**
	 * Read from the "tagId" extra and defaults to 0 when it is absent.
	 */
	private int tagId;// 标签id
	private int mCount = 0;
	/**
	 * True when no filter type is selected, so the adapter shows every loaded item.
	 */
	private boolean isAll = true;
	private static final String COLOR_1 = "#ff6600";
	private static final String COLOR_2 = "#323232";
	// 排序所需控件
	private TextView mTvSort1, mTvSort2, mTvSort3, mTvSort4;
	/**
	 * Ranges over 0 to 3, one value per sort tab; 0 and 3 send the same sort parameters.
	 */
	private int sortFlag = 0;
	/**
	 * One-based page number; a pull-up increments it before the request, and a failure or empty
	 * result undoes that.
	 */
	private int currentPage = 1;
	/**
	 * Incremented for each request; callbacks compare it with their captured value to ignore
	 * responses that a later request has superseded.
	 */
	private int mRequestSeq = 0;
	/**
	 * A page shorter than this is taken as the last page and switches off pull-up loading.
	 */
	private int pageSize = 10;// 每次读取的数据量
	private RelativeLayout allLayout;
	private static final int FILTER_REQUEST_CODE = 0x4473;
	

	protected void onCreate(Bundle savedInstanceState) {
		mContext = getApplicationContext();
		// The application context stored above is what the adapter and CloudPlatformsUtils
		// receive.
		super.onCreate(savedInstanceState);
		tagId = getIntent().getIntExtra("tagId", 0);
		if (getIntent().getStringExtra("title") != null) {
			title = getIntent().getStringExtra("title");
		}
		// Extras are read first because initViews writes the title; loading starts only after
		// views and listeners exist.
		initContentView();
		initViews();
		initEvents();
		initData();
	}

	private void initData() {
		loadResType();
	}

	private void initContentView() {
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_category_book_list);
		StatusBarUtil.setColor(this, Color.parseColor("#0099FF"),1);
	}

	private void initViews() {
		mTitle = (TextView) findViewById(R.id.category_book_list_act_tv_title);
		mProgressBar = (ProgressBar) findViewById(R.id.categoty_booklist_progress_bar);
		rightPoint = findViewById(R.id.view_right_point);
		allLayout = (RelativeLayout) findViewById(R.id.all_layout);
		
		mBackIv = (ImageView) findViewById(R.id.category_book_list_act_iv_back);
		searchView = (EditText) findViewById(R.id.et_topmenu_search);
		filter = (TextView) findViewById(R.id.tv_topmenu_right);

		mTvSort1 = (TextView) findViewById(R.id.tv_sort_1);
		mTvSort2 = (TextView) findViewById(R.id.tv_sort_2);
		mTvSort3 = (TextView) findViewById(R.id.tv_sort_3);
		mTvSort4 = (TextView) findViewById(R.id.tv_sort_4);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.category_book_list_act_plv);
		mAdapter = new CategoryBookListNewAdapter(mContext);
		mPullToRefreshListView.setAdapter(mAdapter);
		// The popup is created up front so that showPopup finds it non-null.
		createRightPopup(rightPoint);
		if (title != null && !TextUtils.isEmpty(title)) {
			mTitle.setText(title);
		}
		
	}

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

	// 响应其它点击事件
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
		case R.id.tv_sort_1:
			// Disabling the chosen tab and enabling the rest marks the active sort and blocks a
			// repeat tap; each tab then reloads from page 1 with its own sortFlag.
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
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(false);
	}

	private void loadData(final boolean isRefresh) {
		if (isRefresh) {
			currentPage = 1;
		} else {
			currentPage = currentPage + 1;
		}
		// Example: two fast taps create sequence numbers 1 and 2, and when the response for 1
		// arrives mRequestSeq is already 2, so it is discarded.
		final int requestSeq = ++mRequestSeq;
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		// Every case requests descending order and differs only in the sortby field.
		switch (sortFlag) {
		case 0: // 按时间排序
		case 3:
			Log.i("", "tagid: " + tagId);
			netWorkTask.execute(new String[] {
					Formater.formatUrl("shop.example",
							"clientInterface/searchController/getClientQueryShowGoodsByType22.do"),
					"sortby=sales_date", "bysort=desc",
					"pageSize=" + pageSize, "pageNumber=" + currentPage });
			break;
		case 1:// 按销售排行排序
			netWorkTask.execute(new String[] {
					Formater.formatUrl("shop.example",
							"clientInterface/searchController/getClientQueryShowGoodsByType22.do"),
					"sortby=sales_count", "bysort=desc",
					"pageSize=" + pageSize, "pageNumber=" + currentPage });
			break;
		case 2:// 按推荐数排序
			netWorkTask.execute(new String[] {
					Formater.formatUrl("shop.example",
							"clientInterface/searchController/getClientQueryShowGoodsByType22.do"),
					"sortby=gcommend_cnt", "bysort=desc",
					"pageSize=" + pageSize, "pageNumber=" + currentPage });
			break;
		}
		netWorkTask
				.setResponceLintener(new NetworkTask.ResponceLintener() {
					@Override
					public void onSuccess(String result) {
						// Stale responses return before touching the refresh indicator, so only
						// the latest request ends the spinner.
						if (requestSeq != mRequestSeq) {
							return;
						}
						mPullToRefreshListView.onRefreshComplete();
						mProgressBar.setVisibility(View.GONE);
						CategoryBookListBean bookList = JsonTool.toBean(result,
								CategoryBookListBean.class);
						// Example: a pull-up to page 3 that fails or returns no rows sets
						// currentPage back to 2, so the next pull asks for page 3 again.
						if (!isRefresh && (!"1".equals(bookList.status) || bookList.dataList == null
								|| bookList.dataList.size() == 0)) {
							currentPage = currentPage - 1;
						}
						// When the status is not "1" or the list is empty, the displayed list is
						// left unchanged.
						if ("1".equals(bookList.status)) {
							if (bookList.dataList != null
									&& bookList.dataList.size() > 0) {
								if (isRefresh) {
									// Example: a refresh returning 7 rows with pageSize 10 allows
									// pull-down only; a full 10 enables both directions.
									if (bookList.dataList.size() < pageSize) {
										mPullToRefreshListView
												.setMode(Mode.PULL_FROM_START);
									} else {
										mPullToRefreshListView
												.setMode(Mode.BOTH);
									}
									mItemDatas.clear();
									mItemDatas.addAll(bookList.dataList);
								} else {
									// A short next page disables pull-up, while a full one leaves
									// the mode as it was.
									if (bookList.dataList.size() < pageSize) {
										mPullToRefreshListView
												.setMode(Mode.PULL_FROM_START);
									}
									if (bookList.dataList != null
											&& bookList.dataList.size() > 0) {

										mItemDatas.addAll(bookList.dataList);
									}
								}
								// Bucketing must come before the view update, because
								// updateDataView builds the filtered list from the buckets.
								filterBooks();
								updateDataView();
							}
						}
					}

					@Override
					public void onError(String error) {
						if (requestSeq != mRequestSeq) {
							return;
						}
						LogTag.i(error);
						// Rolls back the page that the pull-up advanced, as in the success path.
						if (!isRefresh) {
							currentPage = currentPage - 1;
						}
						mPullToRefreshListView.onRefreshComplete();
						mProgressBar.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<ItemData> itemList = mAdapter.getItemLists();
		// The list positions run one ahead of the adapter list, so position 1 maps to the first
		// loaded item.
		int bookId = itemList.get(position-1).resourceId;
		IntentUtil.gotoBookDetailActivity(this, itemList.get(position-1).resourceType,
				String.valueOf(bookId));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void createRightPopup(View view) {
		mFilterPopupView = new FilterPopupView(this, false);
		mFilterPopupView.setOnFilterClickListener(mFilterClickListener);
	}

	FilterPopupView.OnFilterClickListener mFilterClickListener = new FilterPopupView.OnFilterClickListener() {

		@Override
		public void onTableClick(View tabView, int tabId) {
		}

		@Override
		public void onReset() {
			setReset();
		}

		@Override
		public void onSure(List<Integer> selectTabs) {
			// selectTabs holds indexes into mResTypeList; each entry's isSelect is overwritten, so
			// types missing from the selection become unselected.
			if (mResTypeList != null) {
				for (int i = 0; i < mResTypeList.size(); i++) {
					if (selectTabs.contains(i)) {
						mResTypeList.get(i).isSelect = true;
					} else {
						mResTypeList.get(i).isSelect = false;
					}
				}
			}
			setSure();
		}

		@Override
		public void onDismiss() {
			// Restores the full window opacity that showPopup lowered.
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1f;
			getWindow().setAttributes(params);
		}
	};

	private void showPopup(View view) {
		if (mFilterPopupView != null) {
			// Halves the window alpha and dims what lies behind while the popup is open; the popup
			// gets the current type list, which is null until loading finishes.
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 0.5f;
			params.dimAmount = 0.5f;
			getWindow().setAttributes(params);
			// 遮罩窗口
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mFilterPopupView.setTableData(mResTypeList);
			mFilterPopupView.showPopup(view);
		}
	}

	/**
	 * Only clears the filtered list and the flag; the adapter keeps its items until the next
	 * updateDataView.
	 */
	private void setReset() {
		if (mTempList != null) {
			mTempList.clear();
		}
		isAll = true;
	}

	private void setSure() {
		mFilterPopupView.closePopupWindow();
		updateDataView();
	}

	/**
	 * Recomputes the selection first. With nothing selected, it gives the adapter a fresh copy of
	 * mItemDatas without nulls; otherwise it gives the union of the selected buckets.
	 */
	private void updateDataView() {
		setTempListData();
		if (isAll) {
			LinkedList<ItemData> mTempList2 = new LinkedList<ItemData>();
			ItemData itemData = null;
			if (mItemDatas.size() > 0) {
				for (int i = 0; i < mItemDatas.size(); i++) {
					itemData = mItemDatas.get(i);
					if (itemData != null) {
						mTempList2.add(itemData);
					}
				}
			}
			mAdapter.setItemLists(mTempList2);
		} else {
			if (mTempList != null) {
				mAdapter.setItemLists(mTempList);
			}
		}
	}

	/**
	 * 根据类型过滤书籍表
	 */
	private void filterBooks() {
		// Empties every bucket, then puts each item into the first type that matches in list
		// order, and the flag break keeps any item out of a second bucket. A goods_form containing
		// "paper" needs exact equality with the item's resourceForm. Any other goods_form matches
		// when it contains a non-empty resourceForm as a substring, so a form string "a,b" matches
		// item form "b".
		boolean flag ;
		if (mResTypeList != null) {
			for (ResTypeBean rsb : mResTypeList) {
				rsb.categoryBooks.clear();
			}
			if (mItemDatas != null && mItemDatas.size() > 0) {
				int size = mItemDatas.size();
				for (int i = 0; i < size; i++) {
					for (ResTypeBean rsb : mResTypeList) {
						flag= false;
						if (rsb.resType.getGoods_form().contains("paper")
								) {
							if(rsb.resType.getGoods_form().equals(mItemDatas.get(i).resourceForm)){
								flag = true;
								rsb.categoryBooks.add(mItemDatas.get(i));
							}
						}else if(mItemDatas.get(i).resourceForm != null &&!"".equals(mItemDatas.get(i).resourceForm) &&
								rsb.resType.getGoods_form().contains(mItemDatas.get(i).resourceForm)){
							flag = true;
							rsb.categoryBooks.add(mItemDatas.get(i));
						}
						if(flag){
							break;
						}
					}
				}
			}

		}
	}

	/**
	 * Rebuilds mTempList as the concatenation of the selected buckets in list order, and clears
	 * isAll as soon as one type is selected.
	 */
	private void setTempListData() {
		isAll = true;
		mTempList = new LinkedList<ItemData>();
		if (mResTypeList != null) {
			for (ResTypeBean rt : mResTypeList) {
				if (rt != null && rt.isSelect) {
					mTempList.addAll(rt.categoryBooks);
					isAll = false;
				}
			}
		}
	}

	/**
	 * Off the main thread, doInBackground fetches types, builds mResTypeList and only then calls
	 * loadData, so the type list exists before the first response is bucketed; it returns an empty
	 * string.
	 */
	class GetResTypeTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			getResourceType();
			updateResTypeData();
			loadData(true);

			return msg;
		}

		protected void onPostExecute(String msg) {
		}
	}

	private void loadResType() {
		GetResTypeTask getResTypeTask = new GetResTypeTask();// 异步载入数据
		// THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of on the default
		// serial executor.
		getResTypeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] {});
	}

	private void getResourceType() {

		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		cloudPlatformsUtils.getResourceType();
	}

	/**
	 * Replaces mResTypeList with one entry per map entry: the key becomes the alias, the value
	 * becomes goods_form, and the bucket starts empty. If the map is null, the old list stays.
	 */
	private void updateResTypeData() {
		if (Constant.RES_TYPE_MAP != null) {
			mResTypeList = new ArrayList<ResTypeBean>();
			ResTypeBean rtb = null;
			for (Map.Entry<String, String> entry : Constant.RES_TYPE_MAP
					.entrySet()) {
				rtb = new ResTypeBean();
				ResAlias resType = new ResAlias();// 资源类型
				ArrayList<ItemData> books = new ArrayList<ItemData>();// 资源类型所属书籍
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

	@SuppressWarnings("unused")
	private void gotoFilterActivity() {

		// Packs the adapter's current items, mCount and, when non-empty, typeList into the intent,
		// and waits for a result under FILTER_REQUEST_CODE.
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
