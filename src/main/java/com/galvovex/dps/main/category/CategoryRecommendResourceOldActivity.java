/*
 * Shows a paged list of recommended resources for the content provider named in the launching
 * intent, and lets the user narrow the loaded items by file type in a popup. The data comes by
 * POST from one of four server endpoints chosen by the current sort. loadData drives paging: a
 * refresh resets to page 1 and replaces the list, a pull-up appends the next page, and a sequence
 * counter lets only the newest request's reply take effect. resources holds everything loaded and
 * listData holds what the adapter shows, so filtering rebuilds listData from resources without a
 * new request.
 */
package com.galvovex.dps.main.category;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask.ResponceLintener;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.CategoryRecommendResource;
import com.galvovex.dps.main.bean.CategoryRecommendResource.RecommendResource;
import com.galvovex.dps.main.home.GoodsDetailActivity;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase.Mode;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase.OnRefreshListener2;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshListView;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, pull-to-refresh and item-click listener, so onClick dispatches on view id
 * for the top bar, the sort tabs and every popup button alike.
 */
public class CategoryRecommendResourceOldActivity extends Activity
		implements OnClickListener, OnRefreshListener2<ListView>,OnItemClickListener {

	private ImageView backView;

	private TextView leftTitle, centerTitle;

	private PullToRefreshListView resourceList;

	/**
	 * Every item loaded across all pages for the current sort; replaced on a refresh that returns
	 * data and appended to on a successful pull-up. Filtering reads from it and never changes it.
	 */
	private List<RecommendResource> resources = new ArrayList<RecommendResource>();

	private MyAdapter mAdapter;

	private String title;

	private String cpLoginName;

	private ProgressBar mProgressBar;

	/**
	 * Cover image options built in initView: memory and disk caching with RGB_565 bitmaps.
	 */
	private DisplayImageOptions options;

	private TextView mTvSort1, mTvSort2, mTvSort3, mTvSort4;

	private View rightPoint;
	
	private TextView filter;
	

	
	private PopupWindow rightPopup;
	/**
	 * 电子书
	 */
	private TextView mEBook;
	/**
	 * 视频
	 */
	private TextView mVideo;
	/**
	 * 声音
	 */
	private TextView mVoice;
	/**
	 * word
	 */
	private TextView mWord;
	/**
	 * PPT
	 */
	private TextView mPPT;
	/**
	 * PDF
	 */
	private TextView mPDF;
	/**
	 * 取消
	 */
	private TextView mCancle;
	/**
	 * 确定
	 */
	private TextView mSure;

	/**
	 * 电子书是否被点击 false是未被点击，true是点击了
	 */
	private boolean isEbookSelected;
	/**
	 * 视频是否被点击 false是未点击，true是点击了
	 */
	private boolean isVideoSelected;
	/**
	 * 声音是否被点击 false是未点击，true是点击了
	 */
	private boolean isVoiceSelected;
	/**
	 * word是否被点击 false是未点击，true是点击了
	 */
	private boolean isWordSelected;
	/**
	 * ppt是否被点击 false是未点击，true是点击了
	 */
	private boolean isPptSelected;
	/**
	 * pdf是否被点击 false是未点击，true是点击了
	 */
	private boolean isPdfSelected;
	/**
	 * 显示过滤的资源
	 */
	private List<RecommendResource> mTempList;

	/**
	 * 选中资源的个数
	 */
	private int mCount = 0;
	/**
	 * True when no type button was selected at the last setTempListData call; setSure then shows
	 * all of resources instead of mTempList.
	 */
	private boolean isAll=true;
	/**
	 * The adapter holds this list by reference, so it is always changed in place with clear/addAll
	 * followed by notifyDataSetChanged rather than being reassigned.
	 */
	private List<RecommendResource> listData = new ArrayList<RecommendResource>();
	private CategoryRecommendResource recommendResource;
	// 0默认 1销售量 2评论量 3更新时间
	private int sortFlag = 0;

	/**
	 * Page number last requested; loadData moves it before sending, and the callbacks step it back
	 * when a pull-up fails or returns nothing, so the next pull-up asks for the same page again.
	 */
	private int currentPage = 1;
	/**
	 * Incremented on each loadData call; each callback compares its captured copy with this value
	 * and drops its reply if a later request has started, for example when the sort changes while
	 * page 2 is still loading.
	 */
	private int mRequestSeq = 0;

	/**
	 * Items per page sent to the server; a reply shorter than this turns off pull-up, since no
	 * further page is expected.
	 */
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Must run before initView, which sets the title from it, and before initData, whose
		// request uses cpLoginName.
		getIntentData();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_category_recommend_resource);
		StatusBarUtil.setColor(this, Color.parseColor("#0099FF"), 1);
		// initView creates the adapter and the popup's buttons before setViewListener registers
		// listeners on them; initData then issues the first refresh.
		initView();
		setViewListener();
		initData();
	}

	private void initView() {
		mProgressBar = (ProgressBar) findViewById(R.id.categoty_booklist_progress_bar);
		// 返回按钮
		backView = (ImageView) findViewById(R.id.iv_topmenu_left_image);
		// 左侧文字
		leftTitle = (TextView) findViewById(R.id.tv_topmenu_left_title);
		// 中间文字
		centerTitle = (TextView) findViewById(R.id.tv_topmenu_title);

		resourceList = (PullToRefreshListView) findViewById(R.id.category_recommend_resource_list);
		filter=(TextView) findViewById(R.id.tv_topmenu_right);
		mTvSort1 = (TextView) findViewById(R.id.tv_sort_1);
		mTvSort2 = (TextView) findViewById(R.id.tv_sort_2);
		mTvSort3 = (TextView) findViewById(R.id.tv_sort_3);
		mTvSort4 = (TextView) findViewById(R.id.tv_sort_4);
		rightPoint = findViewById(R.id.view_right_point);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// title stays null when the intent lacked cpLoginName, because getIntentData returns
		// before reading it.
		if (title != null)
			centerTitle.setText(title);
		// The adapter gets listData itself, not a copy, so later in-place changes to listData are
		// what it renders.
		mAdapter = new MyAdapter(this, listData);
		resourceList.setAdapter(mAdapter);
		// The popup is built once here and reused by showPopup; setTempListData and the click
		// handlers read its button fields, so these must exist before any click.
		createRightPopup(rightPoint);
	}

	private void setViewListener() {
		backView.setOnClickListener(this);
		resourceList.setOnRefreshListener(this);
		resourceList.setOnItemClickListener(this);
		// 默认
		mTvSort1.setOnClickListener(this);
		// 销售量
		mTvSort2.setOnClickListener(this);
		// 评论量
		mTvSort3.setOnClickListener(this);
		// 更新时间
		mTvSort4.setOnClickListener(this);
		//过滤查询
		filter.setOnClickListener(this);
	}

	private void initData() {
		loadData(true);
	}

	/**
	 * Each sort tab disables itself and enables the other three, so the active sort cannot be
	 * tapped again, then shows the progress bar and reloads from page 1 with the new sortFlag. The
	 * popup ids toggle a type, reset the choices or apply them.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_topmenu_right:
			showPopup(rightPoint);
			break;
		case R.id.tv_sort_1:// 默认
			mTvSort1.setEnabled(false);
			mTvSort2.setEnabled(true);
			mTvSort3.setEnabled(true);
			mTvSort4.setEnabled(true);
			mProgressBar.setVisibility(View.VISIBLE);
			sortFlag = 0;
			// A refresh with data replaces both lists, so whatever type filter listData showed is
			// dropped, while the popup's buttons keep their selected state.
			loadData(true);
			break;
		case R.id.tv_sort_2:// 销售量
			mTvSort1.setEnabled(true);
			mTvSort2.setEnabled(false);
			mTvSort3.setEnabled(true);
			mTvSort4.setEnabled(true);
			mProgressBar.setVisibility(View.VISIBLE);
			sortFlag = 1;
			loadData(true);
			break;
		case R.id.tv_sort_3:// 评论
			mTvSort1.setEnabled(true);
			mTvSort2.setEnabled(true);
			mTvSort3.setEnabled(false);
			mTvSort4.setEnabled(true);
			mProgressBar.setVisibility(View.VISIBLE);
			sortFlag = 2;
			loadData(true);
			break;
		case R.id.tv_sort_4:// 更新时间
			mTvSort1.setEnabled(true);
			mTvSort2.setEnabled(true);
			mTvSort3.setEnabled(true);
			mTvSort4.setEnabled(false);
			mProgressBar.setVisibility(View.VISIBLE);
			sortFlag = 3;
			loadData(true);
			break;
		case R.id.iv_topmenu_left_image:
			CategoryRecommendResourceOldActivity.this.finish();
			break;
		case R.id.tv_ebook:// 电子书
			clickEbook();
			break;
		case R.id.tv_video:// 视频
			clickVideo();
			break;
		case R.id.tv_voice:// 声音
			clickVioce();
			break;
		case R.id.tv_word:// word
			clickWord();
			break;
		case R.id.tv_PPT:// ppt
			clickPpt();
			break;
		case R.id.tv_PDF:// pdf
			clickPdf();
			break;
		case R.id.tv_reset:// 取消
			setReset();
			break;
		case R.id.tv_sure: // 确定
			setSure();
			break;
		default:
			break;
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts at page 1 with the current sort.
		loadData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up asks for currentPage + 1 with the current sort.
		loadData(false);
	}

	private void getIntentData() {
		// Leaves cpLoginName and title null when the intent or its cpLoginName extra is missing.
		if (getIntent() == null || getIntent().getStringExtra("cpLoginName") == null)
			return;
		cpLoginName = getIntent().getStringExtra("cpLoginName");
		title = getIntent().getStringExtra("title");
	}

	/**
	 * Adjusts currentPage first: a refresh sets it to 1, otherwise it is incremented, e.g. from 2
	 * to 3. The four sortFlag values pick different endpoints with the same cpLoginName, pageSize
	 * and pageNo parameters; any other value sends no request.
	 */
	private void loadData(final boolean isRefresh) {

		if (isRefresh)
			currentPage = 1;
		else
			currentPage++;

		// Captured as a final local so both callbacks can tell whether they answer the latest
		// call.
		final int requestSeq = ++mRequestSeq;
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);

		switch (sortFlag) {
		// 默认
		case 0:
			netWorkTask.execute(Formater.formatUrl("books.example",
					"clientInterface/tbRecommendCpClientController/getResourceByClickCP.do"), "cpLoginName=" + cpLoginName,
					"pageSize=" + pageSize, "pageNo=" + currentPage);
			break;
		// 销售量
		case 1:
			netWorkTask.execute(Formater.formatUrl("books.example",
					"clientInterface/tbRecommendCpClientController/getResourceByClickCPOrderBySalesCount.do"), "cpLoginName=" + cpLoginName,
					"pageSize=" + pageSize, "pageNo=" + currentPage);
			break;
		// 评论量
		case 2:
			netWorkTask.execute(Formater.formatUrl("books.example",
					"clientInterface/tbRecommendCpClientController/getResourceByClickCPOrderByGcomment.do"), "cpLoginName=" + cpLoginName,
					"pageSize=" + pageSize, "pageNo=" + currentPage);
			break;
		// 更新时间
		case 3:
			netWorkTask.execute(Formater.formatUrl("books.example",
					"clientInterface/tbRecommendCpClientController/getResourceByClickCPOrderByUpdateTime.do"), "cpLoginName=" + cpLoginName,
					"pageSize=" + pageSize, "pageNo=" + currentPage);
			break;
		default:
			break;
		}
		// Both callbacks return at once for a stale reply, so an older request cannot hide the
		// progress bar, change the page number or touch the lists.
		netWorkTask.setResponceLintener(new ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				if (requestSeq != mRequestSeq) {
					return;
				}
				mProgressBar.setVisibility(View.GONE);// 返回成功隐藏进度条
				resourceList.onRefreshComplete();
				CategoryRecommendResource recommendResource = JsonTool.toBean(result,
						CategoryRecommendResource.class);
				// On a pull-up whose status is not 1 or whose page is empty, undo the increment,
				// e.g. a failed page 3 brings currentPage back to 2.
				if (!isRefresh && !(recommendResource.status == 1 && recommendResource.data != null && recommendResource.data.size() > 0))
					currentPage--;
				// A reply without data leaves the existing lists and the pull mode unchanged.
				if (recommendResource.status == 1 && recommendResource.data != null && recommendResource.data.size() > 0)
					if (isRefresh) {
						// Fewer than pageSize items on the first page means there is no next page,
						// so only pull-down stays; a full page enables both directions.
						if (recommendResource.data.size() < pageSize)
							resourceList.setMode(Mode.PULL_FROM_START); // 只能刷新
						else
							resourceList.setMode(Mode.BOTH);
						resources.clear();
						listData.clear();
						resources.addAll(recommendResource.data);
						listData.addAll(recommendResource.data);
						mAdapter.notifyDataSetChanged();
					} else {
						// isRefresh==false 集合条数小于 每页大小 则只能下拉刷新
						if (recommendResource.data.size() < pageSize)
							resourceList.setMode(Mode.PULL_FROM_START);
						// A short later page ends paging by switching to pull-down only, while a
						// full page keeps the current mode. New items are appended to both lists,
						// so listData shows them unfiltered.
						resources.addAll(recommendResource.data);
						listData.addAll(recommendResource.data);
						mAdapter.notifyDataSetChanged();
					}

			}

			@Override
			public void onError(String error) {
				if (requestSeq != mRequestSeq) {
					return;
				}
				// Mirrors the success path: hide the progress bar, end the refresh animation and,
				// for a pull-up, roll the page number back.
				mProgressBar.setVisibility(View.GONE);// 返回异常隐藏进度条
				resourceList.onRefreshComplete();
				if (!isRefresh)
					currentPage--;
			}
		});
	}

	/**
	 * Renders the list it is given, which is the activity's listData, and reuses rows through
	 * ViewHolder tags.
	 */
	class MyAdapter extends BaseAdapter {

		private Context context;

		private List<RecommendResource> list;

		public MyAdapter(Context context, List<RecommendResource> list) {
			super();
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
			// The row id is just its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// A row is inflated only when no recycled view is offered; otherwise its holder comes
			// back from the tag.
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

			// Reset to the placeholder first so a recycled row never keeps the previous item's
			// cover while the new one loads or when iconUrl is empty.
			mHolder.coverView.setImageDrawable(getResources().getDrawable(R.drawable.book_cover));
			if (!TextUtils.isEmpty(list.get(position).iconUrl))
				ImageLoader.getInstance().displayImage(Formater.formatUrl("books.example", list.get(position).iconUrl), mHolder.coverView, options);

			// Empty text is set explicitly so a recycled row does not keep the previous item's
			// name; the author view is hidden instead.
			if (!TextUtils.isEmpty(list.get(position).merchandiseName))
				mHolder.resourceName.setText(list.get(position).merchandiseName);
			else
				mHolder.resourceName.setText("");

			if (!TextUtils.isEmpty(list.get(position).authorInfor)) {
				mHolder.resourceAuthor.setVisibility(View.VISIBLE);
				mHolder.resourceAuthor.setText(list.get(position).authorInfor);
			} else {
				mHolder.resourceAuthor.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(list.get(position).publishShowName))
				mHolder.resourcePublish.setText(list.get(position).publishShowName);
			else
				mHolder.resourcePublish.setText("");
			// 设置资源类型
			if (!StringUtil.isEmpty(list.get(position).goods_form_alias)) {

				mHolder.resourceType.setText(list.get(position).goods_form_alias);
				mHolder.resourceType.setVisibility(View.VISIBLE);

			} else {
				mHolder.resourceType.setText(""); // 非普通资源
				mHolder.resourceType.setVisibility(View.INVISIBLE);
			}
			// Both standard price views start visible on every bind, because the branches below
			// may hide them and a recycled row would otherwise stay hidden.
			mHolder.resourcePricePrefix.setVisibility(View.VISIBLE);
			mHolder.resourcePrice.setVisibility(View.VISIBLE);
			// When a standard price exists, it is struck through only if a discount price exists
			// and the standard price is not "0.00". The flag is added or cleared bit by bit, so
			// the paint's other flags are kept.
			if (!TextUtils.isEmpty(list.get(position).standardPrice)) {

				if (TextUtils.isEmpty(list.get(position).discountPrice)
						|| "0.00".equals(list.get(position).standardPrice)) {
					mHolder.resourcePrice.getPaint().setFlags(mHolder.resourcePrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					mHolder.resourcePrice.getPaint().setFlags(mHolder.resourcePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
				}
				// A standard price of "0.00" or "免费" is shown as 免费 without the 定价 prefix.
				if (!"0.00".equals(list.get(position).standardPrice) && !"免费".equals(list.get(position).standardPrice)) {
					mHolder.resourcePricePrefix.setText("定价:¥");
					mHolder.resourcePrice.setText(list.get(position).standardPrice);
				} else {
					mHolder.resourcePricePrefix.setText("");
					mHolder.resourcePrice.setText("免费");
				}
			}
				
				
			// A discount price becomes the main price, and the standard price line is hidden when
			// it equals the discount or the discount is free. Example: standard "30.00" with
			// discount "20.00" shows ¥20.00 plus a struck-through 定价:¥30.00, while discount
			// "30.00" shows only ¥30.00.
			if (!TextUtils.isEmpty(list.get(position).discountPrice)) {
				if (!"0.00".equals(list.get(position).discountPrice) && !"免费".equals(list.get(position).discountPrice))
					mHolder.discountPrice.setText("¥" + list.get(position).discountPrice);
				else
					mHolder.discountPrice.setText("免费");
				mHolder.discountPrice.setVisibility(View.VISIBLE);
				if (list.get(position).discountPrice.equals(list.get(position).standardPrice)
						|| list.get(position).discountPrice.equals("0.00")
						|| list.get(position).discountPrice.equals("免费")) {
					mHolder.resourcePrice.setVisibility(View.GONE);
					mHolder.resourcePricePrefix.setVisibility(View.GONE);
				} else {
					mHolder.resourcePrice.setVisibility(View.VISIBLE);
					mHolder.resourcePricePrefix.setVisibility(View.VISIBLE);
				}

			} else {
				// Without a discount the standard price moves into the main price view and its own
				// line is hidden; when both are empty the main price is blank.
				mHolder.discountPrice.setVisibility(View.VISIBLE);
				mHolder.resourcePrice.setVisibility(View.GONE);
				mHolder.resourcePricePrefix.setVisibility(View.GONE);
				if (TextUtils.isEmpty(list.get(position).standardPrice))
					mHolder.discountPrice.setText("");
				else if (!list.get(position).standardPrice.equals("免费") && !list.get(position).standardPrice.equals("0.00"))
					mHolder.discountPrice.setText("¥" + list.get(position).standardPrice);
				else
					mHolder.discountPrice.setText("免费");
			}

			// Shown only when both counts are present and the rate is not "0%", e.g. rate "95%"
			// with count "20" gives 95%好评(20人). Otherwise the view is INVISIBLE, so it keeps its
			// space in the row.
			if (!TextUtils.isEmpty(list.get(position).commentCount) && !TextUtils.isEmpty(list.get(position).gcommentCountRate)) {
				if (!list.get(position).gcommentCountRate.equals("0%")) {
					mHolder.evaluate.setVisibility(View.VISIBLE);
					mHolder.evaluate.setText(new StringBuilder().append(list.get(position).gcommentCountRate)
							.append("好评").append("(").append(list.get(position).commentCount).append("人)").toString());
				} else {
					// 好评率为0%时不显示
					mHolder.evaluate.setVisibility(View.INVISIBLE);
				}
			} else {
				mHolder.evaluate.setVisibility(View.INVISIBLE);
				mHolder.evaluate.setText("0%好评(0人)");
			}

			return convertView;
		}

		/**
		 * Caches a row's views so getView looks them up once per inflated row.
		 */
		class ViewHolder {
			private ImageView coverView;
			private TextView resourceName, resourceAuthor, resourcePublish, discountPrice, resourcePricePrefix,
					resourcePrice;
			private TextView evaluate, resourceType;// 评论、图书类型
		}
		
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//这里传输图书的id，列表有一个头部所以减一
	        Intent intent = new Intent(CategoryRecommendResourceOldActivity.this, GoodsDetailActivity.class);  
			// Passes the item's merchandiseId under the "bookId" extra that the detail screen
			// reads.
			intent.putExtra("bookId", listData.get(position-1).merchandiseId);
	        startActivity(intent);  
		
	}
	/**
	 * 创建右侧过滤弹窗
	 * @param view
	 */
	@SuppressLint("NewApi")
	private void createRightPopup(View view) {
		LayoutInflater inflater = LayoutInflater.from(this);

		View popupLayout = inflater.inflate(R.layout.popup_category_filter, null);
		// A focusable popup with a background drawable, so a touch outside it or the back key
		// dismisses it.
		rightPopup = new PopupWindow(popupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		rightPopup.setBackgroundDrawable(new BitmapDrawable());
		rightPopup.setFocusable(true);
		rightPopup.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Restores full window alpha, undoing the dimming applied by showPopup.
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1.0f;
				getWindow().setAttributes(params);
			}
		});
		// 电子书
		mEBook = (TextView) popupLayout.findViewById(R.id.tv_ebook);
		// 视频
		mVideo = (TextView) popupLayout.findViewById(R.id.tv_video);
		// 声音
		mVoice = (TextView) popupLayout.findViewById(R.id.tv_voice);
		// word
		mWord = (TextView) popupLayout.findViewById(R.id.tv_word);
		// ppt
		mPPT = (TextView) popupLayout.findViewById(R.id.tv_PPT);
		// pdf
		mPDF = (TextView) popupLayout.findViewById(R.id.tv_PDF);
		// 取消
		mCancle = (TextView) popupLayout.findViewById(R.id.tv_reset);
		// 确定
		mSure = (TextView) popupLayout.findViewById(R.id.tv_sure);

		// 点击电子书
		mEBook.setOnClickListener(this);
		// 点击视频
		mVideo.setOnClickListener(this);
		// 点击声音
		mVoice.setOnClickListener(this);
		// 点击word
		mWord.setOnClickListener(this);
		// 点击ppt
		mPPT.setOnClickListener(this);
		// 点击pdf
		mPDF.setOnClickListener(this);
		// 点击确定
		mSure.setOnClickListener(this);
		// 点击取消
		mCancle.setOnClickListener(this);

	}
	/**
	 * 展示弹窗
	 * @param v
	 */
	private void showPopup(View v) {
		// Rebuilds mTempList and mCount from the buttons' current states before showing, so mCount
		// matches the selection carried over from last time.
		setTempListData();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Half alpha plus FLAG_DIM_BEHIND dim the screen behind the popup; the dismiss listener
		// resets alpha.
		params.alpha = 0.5f;
		params.dimAmount = 0.5f;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		rightPopup.showAsDropDown(v, 0, -1);
	}
	
	/**
	 * 设置过滤数据
	 */
	private void setTempListData()
	{
		// Builds mTempList as the union of matching items for each selected type, read from the
		// buttons' selected state rather than the is...Selected fields; isAll stays true only if
		// no button is selected. For example, with Video and PDF selected and resources holding
		// three matching video items and two pdf items, mTempList ends with 5 items and mCount is
		// 5.
		int size=resources.size();
		isAll=true;
		mTempList=new ArrayList<RecommendResource>();
		if (mEBook.isSelected()) {
			isAll=false;
			for (int i = 0; i < size; i++) {
				if (resources.get(i).goodsForm.equalsIgnoreCase("epub")
						|| resources.get(i).goodsForm.equalsIgnoreCase("dpub")) {
					mTempList.add(resources.get(i));
				}
			}
		} 
		
		if (mVideo.isSelected()) {
			isAll=false;
			for (int i = 0; i < size; i++) {
				// An item is added once for every entry of the type array its goodsForm matches,
				// ignoring case.
				for (int j = 0; j < FileHelper.NO_POINT_VIDEO_TYPE.length; j++) {
					if (FileHelper.NO_POINT_VIDEO_TYPE[j].equalsIgnoreCase(resources.get(i).goodsForm)) {
						mTempList.add(resources.get(i));
					}
				}
			}
		} 
		if (mVoice.isSelected()) {
			isAll=false;
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < FileHelper.NO_POINT_AUDIO_TYPE.length; j++) {
					if (FileHelper.NO_POINT_AUDIO_TYPE[j].equalsIgnoreCase(resources.get(i).goodsForm)) {
						mTempList.add(resources.get(i));
					}
				}
			}
		} 
		if (mWord.isSelected()) {
			isAll=false;
		} 
		if (mPPT.isSelected()) {
			isAll=false;
			for (int i = 0; i < size; i++) {
				if (resources.get(i).goodsForm.equalsIgnoreCase("ppt")
						|| resources.get(i).goodsForm.equalsIgnoreCase("pptx")) {
					mTempList.add(resources.get(i));
				}
			}
		} 
		if (mPDF.isSelected()) {
			isAll=false;
			for (int i = 0; i < size; i++) {
				if (resources.get(i).goodsForm.equalsIgnoreCase("pdf")) {
					mTempList.add(resources.get(i));
				}
			}
		}
		
		// mCount is reset to the size of the rebuilt list, replacing any running total from the
		// click handlers.
		mCount=mTempList.size();
	}
	/**
	 * 点击电子书
	 */
	private void clickEbook()
	{
		// Counts loaded items whose getBooksType is 2 or 0, then toggles the button and the flag
		// together and adds or subtracts that count. For example, 4 such items take mCount from 1
		// to 5 on select and back to 1 on deselect.
		int ebookCount = 0;
		if (resources != null && resources.size() > 0) {
			int size = resources.size();
			for (int i = 0; i < size; i++) {
				if (2 == FileHelper.getBooksType(resources.get(i).goodsForm)
						|| FileHelper.getBooksType(resources.get(i).goodsForm) == 0) {
					ebookCount++;
				}
			}
		}
		if (isEbookSelected) {
			mEBook.setSelected(false);
			isEbookSelected = false;
			mCount -= ebookCount;
		} else {
			mEBook.setSelected(true);
			isEbookSelected = true;
			mCount += ebookCount;
		}
		
	}
	/**
	 * 点击视频
	 */
	private void clickVideo()
	{
		// Same toggle pattern, counting loaded items whose getBooksType is 4.
		int videoCount = 0;
		if (resources != null && resources.size() > 0) {
			int size = resources.size();
			for (int i = 0; i < size; i++) {
				int bookType = FileHelper.getBooksType(resources.get(i).goodsForm);
				if (4 == bookType) {
					videoCount++;
				}
			}
		}

		if (isVideoSelected) {
			mVideo.setSelected(false);
			isVideoSelected = false;
			mCount -= videoCount;
		} else {
			mVideo.setSelected(true);
			isVideoSelected = true;
			mCount += videoCount;
		}
	}
	/**
	 * 点击语音
	 */
	private void clickVioce()
	{
		// Same toggle pattern, counting loaded items whose getBooksType is 3.
		int voiceCount = 0;
		if (resources != null && resources.size() > 0) {
			int size = resources.size();
			for (int i = 0; i < size; i++) {
				int bookType = FileHelper.getBooksType(resources.get(i).goodsForm);
				if (3 == bookType) {
					voiceCount++;
				}
			}
		}
		if (isVoiceSelected) {
			mVoice.setSelected(false);
			isVoiceSelected = false;
			mCount -= voiceCount;
		} else {
			mVoice.setSelected(true);
			isVoiceSelected = true;
			mCount += voiceCount;
		}
	}
	/**
	 * 点击word
	 */
	private void clickWord()
	{
		// Toggles the button and the flag only; mCount is left unchanged.
		if (isWordSelected) {
			mWord.setSelected(false);
			isWordSelected = false;

		} else {
			mWord.setSelected(true);
			isWordSelected = true;
		}
	}
	/**
	 * 点击Ppt
	 */
	private void clickPpt()
	{
		// Same toggle pattern, counting loaded items whose getBooksType is 9.
		int pptCount = 0;
		if (resources != null && resources.size() > 0) {
			int size = resources.size();
			for (int i = 0; i < size; i++) {
				int bookType = FileHelper.getBooksType(resources.get(i).goodsForm);
				if (9 == bookType) {
					pptCount++;
				}
			}
		}
		if (isPptSelected) {
			mPPT.setSelected(false);
			isPptSelected = false;
			mCount -= pptCount;
		} else {
			mPPT.setSelected(true);
			isPptSelected = true;
			mCount += pptCount;
		}
	}
	/**
	 * 点击pdf
	 */
	private void clickPdf()
	{
		// Same toggle pattern, counting loaded items whose getBooksType is 1.
		int pdfCount = 0;
		if (resources != null && resources.size() > 0) {
			int size = resources.size();
			for (int i = 0; i < size; i++) {
				int bookType = FileHelper.getBooksType(resources.get(i).goodsForm);
				if (1 == bookType) {
					pdfCount++;
				}
			}
		}
		if (isPdfSelected) {
			mPDF.setSelected(false);
			isPdfSelected = false;
			mCount -= pdfCount;
		} else {
			mPDF.setSelected(true);
			isPdfSelected = true;
			mCount += pdfCount;
		}
	}
	/**
	 * 设置重置
	 */
	private void setReset()
	{
		// Clears the count, all six buttons and flags, and mTempList, but leaves listData and the
		// open popup alone; the shown list changes only when the user confirms.
		mCount = 0;
		mEBook.setSelected(false);
		mVideo.setSelected(false);
		mVoice.setSelected(false);
		mWord.setSelected(false);
		mPPT.setSelected(false);
		mPDF.setSelected(false);
		isEbookSelected = false;
		isVideoSelected = false;
		isVoiceSelected = false;
		isWordSelected = false;
		isPptSelected = false;
		isPdfSelected = false;
		if(mTempList!=null){
			mTempList.clear();
		}
		isAll=true;
	}
	/**
	 * 设置确认
	 */
	private void setSure()
	{
		 // Rebuilds mTempList from the button states, then refills listData in place: with no type
		 // selected it copies every non-null item of resources, otherwise it copies mTempList.
		 // Dismissing afterwards also restores the window alpha.
		 setTempListData();
		if(isAll){
			listData.clear();
			if(resources.size()>0){
				for (int i = 0; i < resources.size(); i++) {
					RecommendResource itemData=resources.get(i);
					if(itemData!=null){
						listData.add(itemData);
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}else{
			if (mTempList != null) {
				listData.clear();
				listData.addAll(mTempList);
				mAdapter.notifyDataSetChanged();
			}
		}
		rightPopup.dismiss();
	}
	
	
}
