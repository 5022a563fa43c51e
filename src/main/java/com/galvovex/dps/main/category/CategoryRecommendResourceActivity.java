/*
 * Shows a paged, pull-to-refresh list of recommended resources for the provider named by the
 * "cpLoginName" intent extra, with four server-side sort orders and a client-side filter by
 * resource type. On start, GetResTypeTask fetches the type table and builds mResTypeList, then
 * requests page 1. Each response is added to resources and bucketed into the types by filterBooks.
 * updateDataView then copies either every item or only the selected types' buckets into listData,
 * which MyAdapter renders. The loading methods and the filter callbacks coordinate through shared
 * state: resources, listData, the isSelect flags in mResTypeList, currentPage and mRequestSeq.
 */
package com.galvovex.dps.main.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.dps.db.cloudplatforms.entity.ResAlias;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask.ResponceLintener;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.CategoryRecommendResource;
import com.galvovex.dps.main.bean.CategoryRecommendResource.RecommendResource;
import com.galvovex.dps.main.bean.ResTypeBean;
import com.galvovex.dps.main.home.GoodsDetailActivity;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase.Mode;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase.OnRefreshListener2;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshListView;
import com.galvovex.dps.main.widget.FilterPopupView;
import com.galvovex.dps.main.widget.FilterPopupView.OnFilterClickListener;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, refresh and item-click listener, so onClick dispatches on the view id and
 * the two refresh callbacks map to a first-page reload or a next-page load.
 */
public class CategoryRecommendResourceActivity extends Activity implements OnClickListener, OnRefreshListener2<ListView>, OnItemClickListener {

	private ImageView backView;
	private TextView leftTitle;
	private TextView centerTitle;
	private PullToRefreshListView resourceList;
	private TextView filter;
	private TextView mTvSort1;
	private TextView mTvSort2;
	private TextView mTvSort3;
	private TextView mTvSort4;
	private View rightPoint;
	private String title;
	private MyAdapter mAdapter;
	/**
	 * Every item loaded since the last refresh, in arrival order. It is the only input to
	 * filterBooks and the "all" view of updateDataView.
	 */
	private List<RecommendResource> resources = new ArrayList<RecommendResource>();	//cp出版社返回的数据
	/**
	 * Same list instance that MyAdapter holds, so it is always mutated in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<RecommendResource> listData = new ArrayList<RecommendResource>();	//列表
	private CategoryRecommendResource recommendResource;
	private PopupWindow rightPopup;
	/**
	 * One bean per entry of Constant.RES_TYPE_MAP, each carrying the type, its isSelect flag and
	 * the loaded items bucketed into it. It stays null until GetResTypeTask builds it, and
	 * filterBooks does nothing while it is null.
	 */
	private ArrayList<ResTypeBean> mResTypeList;
	private ProgressBar mProgressBar;

	private int sortFlag = 0;	//0点击 1销量 2评分 3最新
	private int currentPage = 1;     //当前页
	/**
	 * Incremented by every loadData call. Each response compares its captured value with this
	 * field, so only the newest request may touch the list, the progress bar or currentPage.
	 */
	private int mRequestSeq = 0;
	private int pageSize = 10;       //默认每页显示10本书
	private int mCount = 0;
	
	private DisplayImageOptions options;
	private String cpLoginName;
	/**
	 * True when no type is selected in the filter, meaning listData shows all of resources;
	 * setTempListData recomputes it from the isSelect flags.
	 */
	private boolean isAll = true;
	private FilterPopupView mFilterPopupView;
	/**
	 * Concatenation of the buckets of every selected type, rebuilt by setTempListData.
	 */
	private List<RecommendResource> mTempList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getIntentData();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_category_recommend_resource);
		StatusBarUtil.setColor(this, Color.parseColor("#0099FF"), 1);
		
		initView();
		setViewListener();
		initData();
	}
	
	private void initView() {
		mProgressBar = (ProgressBar) findViewById(R.id.categoty_booklist_progress_bar);
		backView = (ImageView) findViewById(R.id.iv_topmenu_left_image);
		leftTitle = (TextView) findViewById(R.id.tv_topmenu_left_title);
		centerTitle = (TextView) findViewById(R.id.tv_topmenu_title);
		resourceList = (PullToRefreshListView) findViewById(R.id.category_recommend_resource_list);
		filter = (TextView) findViewById(R.id.tv_topmenu_right);

		mTvSort1 = (TextView) findViewById(R.id.tv_sort_1);
		mTvSort2 = (TextView) findViewById(R.id.tv_sort_2);
		mTvSort3 = (TextView) findViewById(R.id.tv_sort_3);
		mTvSort4 = (TextView) findViewById(R.id.tv_sort_4);
		rightPoint = findViewById(R.id.view_right_point);
		// Covers are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
		// pixel instead of four and has no alpha channel.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		if (title != null) {
			centerTitle.setText(title);
		}
		// The adapter keeps a reference to listData, so later changes to listData show up after
		// notifyDataSetChanged.
		mAdapter = new MyAdapter(CategoryRecommendResourceActivity.this, listData);
		resourceList.setAdapter(mAdapter);
		// The filter popup is built once here, so showPopup only fills in the type table and shows
		// it.
		createRightPopup(rightPoint);
	}

	private void setViewListener() {
		backView.setOnClickListener(this);
		resourceList.setOnRefreshListener(this);
		resourceList.setOnItemClickListener(this);
		mTvSort1.setOnClickListener(this);
		mTvSort2.setOnClickListener(this);
		mTvSort3.setOnClickListener(this);
		mTvSort4.setOnClickListener(this);
		filter.setOnClickListener(this);
	}

	private void initData() {
		// The list is not requested directly; the type task loads types first and then calls
		// loadData(true), so the first page can be bucketed.
		loadResType();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_topmenu_right:
				//弹出规格
				showPopup(rightPoint);
				break;
			case R.id.tv_sort_1:
				// Disabling the chosen tab marks it as the active sort and blocks re-tapping it;
				// the other three are re-enabled. The reload restarts at page 1 with the new
				// sortFlag.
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
			case R.id.iv_topmenu_left_image:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts from page 1, keeping the current sort and filter.
		loadData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up asks for the page after currentPage and appends it.
		loadData(false);
	}

	private void getIntentData() {
		// title is read only when cpLoginName is present; otherwise both stay null and the center
		// title keeps its layout text.
		if (getIntent() != null && getIntent().getStringExtra("cpLoginName") != null) {
			cpLoginName = getIntent().getStringExtra("cpLoginName");
			title = getIntent().getStringExtra("title");
		}
	}

	//加载目录/展示目录详情数据
	private void loadData(final boolean isRefresh) {
		// currentPage moves before the request is sent. For example, after two pages it is 2,
		// pull-up sends pageNo=3, and a failed or empty answer rolls it back to 2.
		if (isRefresh) {
			currentPage = 1;
		} else {
			currentPage ++;
		}
		// Captured per call so the callbacks below can detect that a newer request, such as a sort
		// tap during a pending pull-up, has superseded this one.
		final int requestSeq = ++mRequestSeq;
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		// All four endpoints take the same provider, page size and page number parameters; only
		// the server-side ordering differs.
		switch (sortFlag) {
			case 0:		//点击排序
				netWorkTask.execute(Formater.formatUrl("resource-platform.example", "clientInterface/tbRecommendCpClientController/getResourceByClickCP.do"), "cpLoginName=" + cpLoginName, "pageSize=" + pageSize, "pageNo=" + currentPage);
				break;
			case 1: 	//销量排序
				netWorkTask.execute(Formater.formatUrl("resource-platform.example", "clientInterface/tbRecommendCpClientController/getResourceByClickCPOrderBySalesCount.do"), "cpLoginName=" + cpLoginName, "pageSize=" + pageSize, "pageNo=" + currentPage);
				break;
			case 2: 	//评价排序
				netWorkTask.execute(Formater.formatUrl("resource-platform.example", "clientInterface/tbRecommendCpClientController/getResourceByClickCPOrderByGcomment.do"), "cpLoginName=" + cpLoginName, "pageSize=" + pageSize, "pageNo=" + currentPage);
				break;
			case 3: 	//更新时间
				netWorkTask.execute(Formater.formatUrl("resource-platform.example", "clientInterface/tbRecommendCpClientController/getResourceByClickCPOrderByUpdateTime.do"), "cpLoginName=" + cpLoginName, "pageSize=" + pageSize, "pageNo=" + currentPage);
				break;
		}

		netWorkTask.setResponceLintener(new ResponceLintener() {

			@Override
			public void onSuccess(String result) {
				// A stale response returns before hiding the progress bar, because the newer
				// request still owns that state.
				if (requestSeq != mRequestSeq) {
					return;
				}
				mProgressBar.setVisibility(View.GONE);
				resourceList.onRefreshComplete();		//刷新完成
				CategoryRecommendResource recommendResource = JsonTool.toBean(result, CategoryRecommendResource.class);
				// Only status 1 with a non-empty data list is used. Otherwise a refresh leaves the
				// current lists untouched, and a next-page load undoes its page increment.
				if ((1 == recommendResource.status) && (recommendResource.data != null) && (recommendResource.data.size() > 0)) {	//返回数据正确
					if (isRefresh) {
						// A short page means the server has no more items. For example, 7 results
						// with pageSize 10 turn off pull-up and keep only pull-down; a full page
						// of 10 enables both.
						if (recommendResource.data.size() < pageSize) {
							resourceList.setMode(Mode.PULL_FROM_START);
						} else {
							resourceList.setMode(Mode.BOTH);
						}
						// A refresh replaces both lists, dropping items from earlier pages and
						// from the previous sort order.
						resources.clear();
						listData.clear();
						resources.addAll(recommendResource.data);
						listData.addAll(recommendResource.data);
					} else {
						if (recommendResource.data.size() < pageSize) {
							resourceList.setMode(Mode.PULL_FROM_START);
						} 
						resources.addAll(recommendResource.data);
						listData.addAll(recommendResource.data);
					}
					// Buckets must be rebuilt before updateDataView, which builds the filtered
					// view from those buckets.
					filterBooks();
					updateDataView();
				} else if (!isRefresh) {
					currentPage --;
				}
			}

			@Override
			public void onError(String error) {
				if (requestSeq != mRequestSeq) {
					return;
				}
				mProgressBar.setVisibility(View.GONE);
				resourceList.onRefreshComplete();		//刷新完成
				// On failure only a next-page load adjusts paging; a failed refresh keeps
				// currentPage at 1.
				if (!isRefresh) {
					currentPage --;
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(CategoryRecommendResourceActivity.this, GoodsDetailActivity.class);

		// The clicked position is treated as one past the item's index in listData, so position 1
		// opens listData.get(0).
		intent.putExtra("bookId", listData.get(position - 1).merchandiseId);

		startActivity(intent);
	}

	//创建规格布局
	private void createRightPopup(View view) {
		mFilterPopupView = new FilterPopupView(this, false);
		mFilterPopupView.setOnFilterClickListener(mFilterClickListener);
	}

	/**
	 * Callbacks from the filter popup. Tab taps are not handled here; only the final confirm,
	 * reset and dismiss are.
	 */
	OnFilterClickListener mFilterClickListener = new OnFilterClickListener() {

		@Override
		public void onTableClick(View v, int position) {

		}

		@Override
		public void onDismiss() {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1f;
			getWindow().setAttributes(params);
		}

		@Override
		public void onReset() {
			setReset();
		}

		@Override
		public void onSure(List<Integer> selectTabs) {
			// selectTabs holds indexes into mResTypeList, the same list handed to the popup by
			// setTableData. Each type is set selected or unselected, so an empty selection clears
			// every type.
			for (int i = 0; i <mResTypeList.size(); i++) {
				if (selectTabs.contains(Integer.valueOf(i))) {
					mResTypeList.get(i).isSelect = true;
				} else {
					mResTypeList.get(i).isSelect = false;
				}
			}
			setSure();
		}
	};

	private void showPopup(View rightPoint2) {
		if (mFilterPopupView != null) {
			// Fades the activity window to half opacity and dims behind it while the popup is
			// open; onDismiss restores the alpha.
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 0.5f;
			params.dimAmount = 0.5f;
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mFilterPopupView.setTableData(mResTypeList);
			mFilterPopupView.showPopup(rightPoint2);
		}
	}

	/**
	 * Only clears the temporary result and isAll. The isSelect flags are left as they are, and the
	 * next updateDataView recomputes both values from those flags.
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
	 * Recomputes the filter result, then shows either every non-null item of resources or the
	 * selected types' items. With a selection whose buckets are empty, the list becomes empty.
	 */
	private void updateDataView() {
		setTempListData();	
		if (isAll) {
			listData.clear();
			if (resources.size() > 0) {
				for ( int i = 0; i < resources.size(); i++) {
					RecommendResource itemData = resources.get(i);
					if (null != itemData) {
						listData.add(itemData);
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		} else if (mTempList != null) {
			listData.clear();
			listData.addAll(mTempList);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each type's bucket is cleared first, so re-running after every page does not duplicate
	 * items; buckets are rebuilt from all of resources.
	 */
	private void filterBooks() {
		if (mResTypeList == null) {
			return;
		}
		for (ResTypeBean rsb : mResTypeList) {
			rsb.categoryRecommentBooks.clear();
		}
		if (resources != null && resources.size() > 0) {
			int size = resources.size();
			for (int i = 0; i < size; i++) {
				for (ResTypeBean rsb : mResTypeList) {

					// A type whose goods_form contains "paper" takes only items with exactly that
					// goodsForm. Any other type takes an item whose non-empty goodsForm is a
					// substring of the type's goods_form, so a type "epub,pdf" would take an item
					// "pdf".
					if (rsb.resType.getGoods_form().contains("paper")) {
						if (!rsb.resType.getGoods_form().equals(resources.get(i).goodsForm)) {
							continue;
						}

						rsb.categoryRecommentBooks.add(resources.get(i));
					} else {
						if (resources.get(i).goodsForm == null || "".equals(resources.get(i).goodsForm)
								|| !rsb.resType.getGoods_form().contains(resources.get(i).goodsForm)) {
							continue;
						}

						rsb.categoryRecommentBooks.add(resources.get(i));
					}

					// Reached only after a match, so each item lands in the first matching type in
					// mResTypeList order and never in two buckets.
					break;
				}
			}
		}
		//test
		for (ResTypeBean rsb : mResTypeList) {
			Log.i("", "entry 111 filterBooks size: " + rsb.categoryRecommentBooks.size());
		}
	}

	//设置结果数据（筛选规格）
	private void setTempListData() {
		int size =resources.size();

		// isAll starts true and flips to false on the first selected type. Items in mTempList
		// follow type order, not server order.
		isAll = true;
		mTempList = new ArrayList<RecommendResource>();
		if (mResTypeList != null) {
			for (ResTypeBean rt : mResTypeList) {
				if (rt != null && rt.isSelect ) {
					mTempList.addAll(rt.categoryRecommentBooks);
					isAll = false;
				}
			}
		}
		//test
		Log.i("", "entry 111 setTempListData mTempList size: " + mTempList.size());
	}

	private void loadResType() {
		GetResTypeTask getResTypeTask = new GetResTypeTask();
		// Runs on the shared thread pool, so the type download does not block the UI thread or
		// wait behind other serial AsyncTasks.
		getResTypeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
	
	/**
	 * Chains the three start-up steps in one background task. The type table is loaded and
	 * mResTypeList built before the first page is requested, so that page can be bucketed by type.
	 */
	class GetResTypeTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			getResourceType();
			updateResTypeData();
			loadData(true);
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {}
	}
	
	private void getResourceType() {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(this);
		cloudPlatformsUtils.getResourceType();
	}

	private void updateResTypeData() {
		if (Constant.RES_TYPE_MAP != null) {
			mResTypeList = new ArrayList<ResTypeBean>();
			ResTypeBean rtb;
			ResAlias resType;
			ArrayList<RecommendResource> books;
			for(Map.Entry<String, String> entry : Constant.RES_TYPE_MAP.entrySet()) {
				rtb = new ResTypeBean();
				resType = new ResAlias();
				books = new ArrayList<RecommendResource>();
				resType.setGoods_form_alias(entry.getKey());
				resType.setGoods_form(entry.getValue());
				//test
				Log.i("", "entry 111 entry.getKey(): " + entry.getKey());
				Log.i("", "entry 111 entry.getValue(): " + entry.getValue());
				
				rtb.resType = resType;
				rtb.categoryRecommentBooks = books;
				mResTypeList.add(rtb);
			}
		}
	}

	/**
	 * Renders listData through a ViewHolder cached in each row's tag, so findViewById runs only
	 * when a row is first inflated.
	 */
	class MyAdapter extends BaseAdapter{

		private Context context;
		private List<RecommendResource> list;

		public MyAdapter(Context context, List<RecommendResource> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder mHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_category_recommend_listview, null);
				mHolder = new ViewHolder();
				mHolder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
				mHolder.resourceName = (TextView) convertView.findViewById(com.syteria.readerx.R.id.tv_name);
				mHolder.resourceAuthor = (TextView) convertView.findViewById(R.id.tv_author);
				mHolder.resourcePublish = (TextView) convertView.findViewById(R.id.tv_publish);
				mHolder.discountPrice = (TextView) convertView.findViewById(R.id.tv_price);
				mHolder.resourcePricePrefix = (TextView) convertView.findViewById(R.id.tv_price_info_1);
				mHolder.resourcePrice = (TextView) convertView.findViewById(R.id.tv_price_1);
				mHolder.resourceType = (TextView) convertView.findViewById(R.id.tv_type);
				mHolder.evaluate = (TextView) convertView.findViewById(R.id.tv_evaluate);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			// The placeholder is set before the async load, so a recycled row does not keep the
			// previous item's cover while the new one loads or when the new item has no cover URL.
			mHolder.coverView.setImageDrawable(getResources().getDrawable(R.drawable.book_cover));//解决图片复用问题
			if (!TextUtils.isEmpty(list.get(position).iconUrl)) {
				ImageLoader.getInstance().displayImage(Formater.formatUrl("resource-platform.example", list.get(position).iconUrl), mHolder.coverView, options);
			}

			if (!TextUtils.isEmpty(list.get(position).merchandiseName)) {
				mHolder.resourceName.setText(list.get(position).merchandiseName);
			} else {
				mHolder.resourceName.setText("");
			}
			if (!TextUtils.isEmpty(list.get(position).authorInfor)) {
				mHolder.resourceAuthor.setVisibility(View.VISIBLE);
				mHolder.resourceAuthor.setText(list.get(position).authorInfor);
			} else {
				mHolder.resourceAuthor.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(list.get(position).publishShowName)) {
				mHolder.resourcePublish.setText(list.get(position).publishShowName);
			} else {
				mHolder.resourcePublish.setText("");
			}
			// The type label uses INVISIBLE rather than GONE, so the row keeps its layout whether
			// or not the label shows.
			if (!StringUtil.isEmpty(list.get(position).goods_form_alias)) {
				mHolder.resourceType.setText(list.get(position).goods_form_alias);
				mHolder.resourceType.setVisibility(View.VISIBLE);
			} else {
				mHolder.resourceType.setText("");
				mHolder.resourceType.setVisibility(View.INVISIBLE);
			}
			
			mHolder.resourcePricePrefix.setVisibility(View.VISIBLE);
			mHolder.resourcePrice.setVisibility(View.VISIBLE);
			// Strike-through is applied only when both prices exist and the standard price is not
			// "0.00". For example, standard "39.00" with discount "29.00" shows "¥29.00" next to a
			// struck "定价:¥39.00".
			if (!TextUtils.isEmpty(list.get(position).standardPrice)) {
				if(!TextUtils.isEmpty(list.get(position).discountPrice) && !"0.00".equals(list.get(position).standardPrice)) {     //优惠价和标准价都有的情况，为了标准价加横线
					mHolder.resourcePrice.getPaint().setFlags(mHolder.resourcePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					// This clears any strike-through left over from a recycled row.
					mHolder.resourcePrice.getPaint().setFlags(mHolder.resourcePrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				}
				// A standard price of "0.00" or "免费" is shown as free with no price prefix.
				if (!"0.00".equals(list.get(position).standardPrice) && !"免费".equals(list.get(position).standardPrice)) {
					mHolder.resourcePricePrefix.setText("定价:¥");
					mHolder.resourcePrice.setText(list.get(position).standardPrice);
				} else {
					mHolder.resourcePricePrefix.setText("");
					mHolder.resourcePrice.setText("免费");
				}
			}
			
			// When a discount exists it is the main price. The standard price stays visible only
			// if it differs and the discount is not free: discount "39.00" with standard "39.00"
			// hides the standard price.
			if (!TextUtils.isEmpty(list.get(position).discountPrice)) {
				if (!"0.00".equals(list.get(position).discountPrice) && !"免费".equals(list.get(position).discountPrice)) {
					mHolder.discountPrice.setText("¥" + list.get(position).discountPrice);
				} else {
					mHolder.discountPrice.setText("免费");
				}
				mHolder.discountPrice.setVisibility(View.VISIBLE);				
				if (list.get(position).discountPrice.equals(list.get(position).standardPrice) || list.get(position).discountPrice.equals("0.00") || list.get(position).discountPrice.equals("免费")) {
					mHolder.resourcePrice.setVisibility(View.GONE);
					mHolder.resourcePricePrefix.setVisibility(View.GONE);
				} else {
					mHolder.resourcePrice.setVisibility(View.VISIBLE);
					mHolder.resourcePricePrefix.setVisibility(View.VISIBLE);
				} 
			} else {
				// Without a discount the main price view shows the standard price, or "免费" for
				// "0.00", or nothing when both are empty.
				mHolder.discountPrice.setVisibility(View.VISIBLE);
				mHolder.resourcePrice.setVisibility(View.GONE);
				mHolder.resourcePricePrefix.setVisibility(View.GONE);
				if (TextUtils.isEmpty(list.get(position).standardPrice)) {
					mHolder.discountPrice.setText("");
				} else if (list.get(position).standardPrice.equals("免费") || list.get(position).standardPrice.equals("0.00")) {
					mHolder.discountPrice.setText("免费");
				} else {
					mHolder.discountPrice.setText("¥" + list.get(position).standardPrice);
				}
			}
			// The rating line needs both the count and the rate, and is hidden for a "0%" rate.
			// INVISIBLE keeps the row height stable.
			if (!TextUtils.isEmpty(list.get(position).commentCount) && (!TextUtils.isEmpty(list.get(position).gcommentCountRate))) {
				if (!list.get(position).gcommentCountRate.equals("0%")) {
					mHolder.evaluate.setVisibility(View.VISIBLE);
					mHolder.evaluate.setText(list.get(position).gcommentCountRate + "好评(" + list.get(position).commentCount + "人)");					
				} else {
					mHolder.evaluate.setVisibility(View.INVISIBLE);
				}

			} else {
				mHolder.evaluate.setVisibility(View.INVISIBLE);
				mHolder.evaluate.setText("0%好评(0人)");
			}

			return convertView;
		}

		/**
		 * Cached child views of one row, stored with setTag and read back with getTag when the row
		 * is recycled.
		 */
		class ViewHolder {
			private ImageView coverView;
			private TextView resourceName;
			private TextView resourceAuthor;
			private TextView resourcePublish;
			private TextView discountPrice;
			private TextView resourcePricePrefix;
			private TextView resourcePrice;
			private TextView resourceType;
			private TextView evaluate;

		}
	}
}
