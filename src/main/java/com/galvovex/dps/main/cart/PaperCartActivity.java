/*
 * Shows the user's paper-book shopping cart, grouped by provider, and lets the user select goods,
 * change quantities, delete goods, move them to favorites or go to checkout. loadData starts two
 * AsyncTasks: one loads the cart and one loads the receiver addresses. The cart task parses the
 * server reply off the UI thread, copies the result into the shared mCartItems in onPostExecute
 * through takeLoadedItems, and passes it to the adapter through setData. The adapter reports
 * selection and quantity changes back through mCartUpdateListener, which recomputes the bottom bar
 * in updateCartView. Delete and move run DealCartTask, which reads the selected goods from
 * mCartItems, sends one request per goods, and then reloads the cart.
 */
package com.galvovex.dps.main.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.entity.OrderInfo;
import com.galvovex.dps.db.cloudplatforms.entity.OrderItem;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.adapter.IPaperCartUpdateListener;
import com.galvovex.dps.main.adapter.PaperCartAdapter;
import com.galvovex.dps.main.bean.PaperCartData;
import com.galvovex.dps.main.bean.PaperCartGoodsBean;
import com.galvovex.dps.main.bean.PaperCartItem;
import com.galvovex.dps.main.bean.PaperExpress;
import com.galvovex.dps.main.bean.PaperOrderBean;
import com.galvovex.dps.main.bean.PaperProvider;
import com.galvovex.dps.main.bean.PaperReceiverAddress;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshListView;
import com.galvovex.dps.utils.AlertTextDialog;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车列表主界面
 */
public class PaperCartActivity extends Activity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	/**
	 * Set to this activity in onCreate before any task starts; the tasks and every server helper
	 * build their calls from it.
	 */
	private Context mContext;
	private SharedPreferences mSp;
	private RelativeLayout mProgressLayout;
	private ProgressBar mProgressBar;
	private LayoutInflater mInflater;
	private int mHeaderHeight;

	// 顶部菜单栏
	private RelativeLayout mTopLayout;
	private TextView mTvTopMenuRight;
	private ImageView mIvReturn;// 返回键
	private ImageView mIvSelect;
	private TextView mTvSelect;
	private PullToRefreshListView mCartListview;
	private PaperCartAdapter mCartAdapter;
	private TextView mTvDelete;
	private TextView mTvMovetoFavor;
	private TextView mTvSettlement;
	private TextView mTvTotalPrice;
	private TextView mTvTotalPriceInfo;
	private RelativeLayout mRlCartEmpty;

	private ArrayList<String> listImg = new ArrayList<String>();
	private View mView;
	private int mOldIndex = 0;
	private int mCurIndex = 0;
	private TextView mTvMsg;

	/**
	 * The single list the screen shows and the adapter receives on each setData call.
	 * takeLoadedItems refills it in place rather than reassigning it. destory sets it to null, and
	 * takeLoadedItems creates a new list if a load finishes after that.
	 */
	private ArrayList<PaperCartItem> mCartItems = new ArrayList<PaperCartItem>();
	/**
	 * Written directly from GetPaperAddressDataTask's background method. It stays null until that
	 * task succeeds, and it becomes null when there is no user record or the server reports an
	 * error. Checkout passes whatever value it holds at that moment.
	 */
	private ArrayList<PaperReceiverAddress> mCartAddressList;
	private OrderInfo mOrderInfo;
	private OrderItem mOrderItem;
	/**
	 * Toggled by the top-right menu. It chooses the branch updateCartView takes, which bottom-bar
	 * views are visible, and the adapter's edit mode.
	 */
	private boolean mIsInEdit = false;
	/**
	 * Sum of the quantities of the selected goods; selecting quantity 2 of one book and 3 of
	 * another gives 5.
	 */
	private int mTotalSelectedCount;
	/**
	 * Number of selected goods entries, not copies; in the two-book example it is 2. It feeds the
	 * delete and settlement labels and the order bean.
	 */
	private int mTotalSelectedGoodsItemCount;
	/**
	 * State of the select-all toggle. Switching edit mode and initData both reset it to false,
	 * which also deselects every item.
	 */
	private boolean mIsAllSelect = false;
	/**
	 * Float total of the selected goods; it is recomputed from zero only in the non-edit branch of
	 * updateCartView.
	 */
	private float mTotalPrice;
	private HashMap<String, String> mGoodsQuantityChangeMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paper_cart_layout);

		StatusBarUtil
				.setColor(this, getResources().getColor(R.color.text_blue), 1);
		
		// Must be assigned before initView, because initView ends by starting the load tasks,
		// which use mContext.
		mContext = this;
		initView();
		loadData();
	}

	/**
	 * Binds the views and click handlers, limits pull-to-refresh to pulling from the top, and
	 * raises the progress overlay so it covers the list until the first GetDataTask hides it.
	 */
	private void initView() {

		mProgressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
		mProgressLayout.setVisibility(View.VISIBLE);
		mProgressBar = (ProgressBar) findViewById(com.syteria.readerx.R.id.progress_bar);

		mRlCartEmpty = (RelativeLayout) findViewById(R.id.rl_empty);

		mTopLayout = (RelativeLayout) findViewById(com.syteria.readerx.R.id.top_layout);
		mTopLayout.setBackgroundColor(getResources()
				.getColor(R.color.text_blue));
		mTvTopMenuRight = (TextView) findViewById(R.id.tv_topmenu_right);
		mIvReturn = (ImageView) findViewById(R.id.iv_topmenu_return);
		mIvSelect = (ImageView) findViewById(R.id.iv_select);
		mTvSelect = (TextView) findViewById(R.id.tv_select);
		mTvDelete = (TextView) findViewById(R.id.tv_delete);
		mTvMovetoFavor = (TextView) findViewById(R.id.tv_moveto_favor);
		mTvSettlement = (TextView) findViewById(R.id.tv_settlement);
		mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		mTvTotalPriceInfo = (TextView) findViewById(R.id.tv_total_price_info);

		mCartListview = (PullToRefreshListView) findViewById(R.id.cart_listview);
		mIvReturn.setOnClickListener(mClickListener);
		mTvTopMenuRight.setOnClickListener(mClickListener);
		mIvSelect.setOnClickListener(mClickListener);
		mTvDelete.setOnClickListener(mClickListener);
		mTvMovetoFavor.setOnClickListener(mClickListener);
		mTvSettlement.setOnClickListener(mClickListener);
		mCartListview.setOnRefreshListener(this);
		// Only the pull-down gesture is enabled in this mode, so the user's gesture reaches
		// onPullDownToRefresh.
		mCartListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		if (mProgressLayout != null) {
			mProgressLayout.setVisibility(View.VISIBLE);
			// Bringing the overlay to the front keeps it above the list while the first load runs.
			mProgressLayout.bringToFront();
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
		loadData();
	}

	/**
	 * An AsyncTask instance can execute only once, so each call creates fresh tasks. The cart and
	 * address tasks are independent, and nothing orders their completion against each other.
	 */
	public void loadData() {
		Log.i("", "loadData");
		GetDataTask task = new GetDataTask();
		task.execute(new String[0]);

		GetPaperAddressDataTask task1 = new GetPaperAddressDataTask();
		task1.execute(new String[0]);
	}

	/**
	 * Puts the bottom bar back to its zero state after cart data is replaced.
	 * updateSelectStatus(false) clears the selection flag on every item and goods, so the totals
	 * start from nothing.
	 */
	private void initData() {
		if (mTvSettlement != null) {
			mTvSettlement.setText("结算");
		}
		if (mTvTotalPrice != null) {
			mTvTotalPrice.setText("¥0.00");
		}
		if (mTvDelete != null) {
			mTvDelete.setText("删除");
		}

		mIsAllSelect = false;
		updateSelectStatus(mIsAllSelect);
	}

	/**
	 * The parameter shadows the field. The adapter is created on the first call with the update
	 * listener attached; later calls only hand over the list. The empty-cart view is shown when
	 * the list is null or has no entries.
	 */
	public void setData(ArrayList<PaperCartItem> mCartItems) {
		if (mCartAdapter == null) {
			mCartAdapter = new PaperCartAdapter(mContext, mCartItems);
			mCartAdapter.setCartUpdateListener(mCartUpdateListener);
			mCartListview.setAdapter(mCartAdapter);
		} else {
			mCartAdapter.setData(mCartItems);
		}

		if (mCartItems != null && mCartItems.size() > 0) {
			mRlCartEmpty.setVisibility(View.GONE);
		} else {
			mRlCartEmpty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called from onDestroy. It drops the cart list, the address list, the click listener and the
	 * adapter reference.
	 */
	public void destory() {
		if (mCartItems != null) {
			mCartItems.clear();
			mCartItems = null;
		}

		if (mCartAddressList != null) {
			mCartAddressList.clear();
			mCartAddressList = null;
		}
		mClickListener = null;

		if (mCartAdapter != null) {
			mCartAdapter = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only logs the clicked position.
		Log.i("aaa", "viewviewview==" + position);

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Builds a last-updated label from the current date and time in abbreviated form, shows it
		// in the refresh header, and reloads. GetDataTask.onPostExecute calls onRefreshComplete to
		// end the spinner.
		String label = DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		label = getString(R.string.xlistview_header_last_time) + label;
		// 显示最后更新的时间
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		loadData();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Same label and reload as the pull-down handler.
		String label = DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		label = getString(R.string.xlistview_header_last_time) + label;
		// 显示最后更新的时间
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		loadData();
	}

	/**
	 * Only the positive button starts work: it runs moveSelectedCartItems. The item and
	 * negative-button listeners are empty.
	 */
	private void showConfirmDialog() {
		new AlertTextDialog(mContext)
				.builder()
				.setTitle("确定将选中的商品移入收藏?")
				.setItem1("您可在[我的-商品收藏]中查看", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).setNegativeButton("取消", new View.OnClickListener() {// 取消
					@Override
					public void onClick(View v) {
					}
				}).setPositiveButton("收藏", new View.OnClickListener() {// 确定
							@Override
							public void onClick(View v) {
								moveSelectedCartItems();
							}
						}).show();
	}

	/**
	 * selectAllCartItems runs first and may set the select icon through updateCartView. The icon
	 * set here comes last, so it matches isSelect even for an empty cart, where selectAllCartItems
	 * returns before touching anything.
	 */
	private void updateSelectStatus(boolean isSelect) {
		int resId = R.drawable.cart_unselect;
		selectAllCartItems(isSelect);
		if (isSelect) {
			resId = R.drawable.cart_selected;
		}
		if (mIvSelect != null) {
			mIvSelect.setImageResource(resId);
		}
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 点击返回键
			case R.id.iv_topmenu_return:
				finish();
				break;
			case R.id.tv_topmenu_right:
				Log.i("", "topmen");
				// Leaving or entering edit mode swaps the bottom bar: settlement and price outside
				// edit mode, delete and move-to-favorites inside it.
				mIsInEdit = mIsInEdit ? false : true;
				if (!mIsInEdit) {
					mTvTopMenuRight.setText("编辑");
					mTvSettlement.setVisibility(View.VISIBLE);
					mTvMovetoFavor.setVisibility(View.INVISIBLE);
					mTvDelete.setVisibility(View.INVISIBLE);
					mTvTotalPrice.setVisibility(View.VISIBLE);
					mTvTotalPriceInfo.setVisibility(View.VISIBLE);
				} else {
					mTvTopMenuRight.setText("完成");
					mTvSettlement.setVisibility(View.INVISIBLE);
					mTvMovetoFavor.setVisibility(View.VISIBLE);
					mTvDelete.setVisibility(View.VISIBLE);
					mTvTotalPrice.setVisibility(View.INVISIBLE);
					mTvTotalPriceInfo.setVisibility(View.INVISIBLE);
				}

				// The adapter is null until the first cart load reaches setData.
				if (mCartAdapter != null) {
					mCartAdapter.setIsInEdit(mIsInEdit);
				}
				// Resetting select-all deselects everything, so a selection made in one mode never
				// carries into the other.
				mIsAllSelect = false;
				updateSelectStatus(mIsAllSelect);
				break;
			case R.id.iv_select:
				mIsAllSelect = mIsAllSelect ? false : true;
				updateSelectStatus(mIsAllSelect);
				break;
			case R.id.tv_delete:
				// getSelectedGoodsCount returns the total quantity and also refreshes
				// mTotalSelectedGoodsItemCount as a side effect. This check therefore also updates
				// the count that checkout passes on.
				if (getSelectedGoodsCount() > 0) {
					deleteSelectedCartItems();
				} else {
					MyAlertMessage.showToast("请选择商品!", mContext);
				}
				break;
			case R.id.tv_moveto_favor:
				if (getSelectedGoodsCount() > 0) {
					showConfirmDialog();
				} else {
					MyAlertMessage.showToast("请选择商品!", mContext);
				}
				break;
			case R.id.tv_settlement:
				// Checkout is reached only when the selected quantity is above zero; the count
				// refreshed by this check goes into the order bean.
				if (getSelectedGoodsCount() > 0) {
					gotoConfirmOrderActivity();
				} else {
					MyAlertMessage.showToast("请选择商品!", mContext);
				}
				break;
			default:
				break;

			}
		}
	};

	private HashMap<String, String> goodsNumChangeMap = new HashMap<String, String>();
	/**
	 * Adapter callbacks. change() follows selection changes and only redraws and recomputes the
	 * totals. changeQuantity() also sends the goods' new quantity to the server when its id and
	 * quantity are both non-empty.
	 */
	IPaperCartUpdateListener mCartUpdateListener = new IPaperCartUpdateListener() {
		@Override
		public void change() {
			mCartAdapter.notifyDataSetChanged();
			updateCartView();
		}

		@Override
		public void changeQuantity(PaperCartGoodsBean goods) {
			mCartAdapter.notifyDataSetChanged();
			updateCartView();
			if (goods != null && !StringUtil.isEmpty(goods.getPaperbookId())
					&& !StringUtil.isEmpty(goods.getQuantity())
					&& goodsNumChangeMap != null) {
				// The local goods already hold the new quantity when this runs. If the server
				// update fails, ChangeCartTask reloads the cart, which replaces the local value
				// with the server's.
				ChangeCartTask task = new ChangeCartTask();
				String[] params = new String[] { goods.getPaperbookId(),
						goods.getQuantity() };
				task.execute(params);
			}
			
		}
	};
	
	/**
	 * 更新服务器购物车商品数量
	 */
	class ChangeCartTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// Expects params[0] to be the paper-book id and params[1] the quantity. When the
			// connectivity check fails, the server is not contacted and the no-network text is
			// returned instead.
			String msg = "";
			boolean isAvailable = HttpUtils
					.checkWiFiActive(PaperCartActivity.this.mContext);
			if (isAvailable) {
				msg = updateCartGoodsNum(params[0], params[1]);
			} else {
				msg = "网络未连接,请检查网络!";
			}
			return msg;
		}

		/**
		 * A failed server update shows its message and reloads the cart from the server.
		 */
		@Override
		protected void onPostExecute(String msg) {
			// Success is recognised only by the exact text updateCartGoodsNum returns on success.
			// If one of the two strings changes without the other, every update is treated as
			// failed and the cart reloads each time.
			if (!"更新购物车商品数量成功".equals(msg)) {
				if (!TextUtils.isEmpty(msg)) {
					MyAlertMessage.showToast(msg, mContext);
				}
				loadData();
			}
		}
	}

	/**
	 * The action word "del" must match the check in DealCartTask.doInBackground.
	 */
	public void deleteSelectedCartItems() {
		DealCartTask task = new DealCartTask();
		String[] params = new String[] { "del" };
		task.execute(params);
	}

	public void moveSelectedCartItems() {
		DealCartTask task = new DealCartTask();
		// The action word "move" must match the check in DealCartTask.doInBackground.
		String[] params = new String[] { "move" };
		task.execute(params);
	}

	/**
	 * 获得用户地址列表
	 */
	class GetPaperAddressDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		/**
		 * 执行异步任务
		 */
		@Override
		protected String doInBackground(String... params) {
			// The returned message is discarded because onPostExecute is empty. With no network,
			// the previous address list is kept unchanged.
			String msg = "";

			boolean isAvailable = HttpUtils
					.checkWiFiActive(PaperCartActivity.this.mContext);
			if (isAvailable) {
				mCartAddressList = getPaperAddressData();

			} else {
				msg = "网络未连接";
			}

			return msg;
		}

		/**
		 * 返回结果处理
		 */
		@Override
		protected void onPostExecute(String result) {

		}
	}

	/** Refills mCartItems, the list the screen shows, with a list loaded off the UI thread. */
	private void takeLoadedItems(ArrayList<PaperCartItem> loadedItems) {
		// Clearing in place keeps the same list object that setData gave the adapter. A null or
		// empty loaded list, which happens on a server error or when no user record exists, leaves
		// the cart empty so the empty view appears.
		if (mCartItems != null) {
			mCartItems.clear();
		} else {
			mCartItems = new ArrayList<PaperCartItem>();
		}

		if (loadedItems != null && loadedItems.size() > 0) {
			mCartItems.addAll(loadedItems);
		}
	}

	/**
	 * 删除选中的购物车商品或将其移入收藏
	 */
	class DealCartTask extends AsyncTask<String, Integer, String> {
		/**
		 * Filled in doInBackground and read in onPostExecute; AsyncTask makes the background write
		 * visible to the UI thread.
		 */
		private ArrayList<PaperCartItem> mLoadedItems;

		@Override
		protected void onPreExecute() {
			// The progress dialog stays up until onPostExecute dismisses it, whatever the outcome.
			MyAlertMessage.showCustomProgressBar("处理中...",
					PaperCartActivity.this.mContext);

		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";

			boolean isAvailable = HttpUtils
					.checkWiFiActive(PaperCartActivity.this.mContext);
			if (isAvailable) {
				// Both actions read the selection from mCartItems on this background thread and
				// send one request per selected goods. Their individual results are ignored; the
				// reload that follows shows what the server kept. Any other non-empty action skips
				// the change but still reloads.
				if (!TextUtils.isEmpty(params[0])) {
					if (params[0].equals("del")) {
						delCartGoods();
					} else if (params[0].equals("move")) {
						moveCartGoodsToFavor();
					}

					mLoadedItems = getCartData();
				}
			} else {
				msg = "网络未连接";
			}

			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			MyAlertMessage.dismissProgress();
			// 处理返回
			if (!TextUtils.isEmpty(msg)) {
				MyAlertMessage.showToast(msg, mContext);
			}
			// The list is replaced only when the network was available. Without a network the old
			// list stays, but initData still clears its selection.
			if (TextUtils.isEmpty(msg)) {
				takeLoadedItems(mLoadedItems);
			}
			initData();
			// setData also refreshes the empty-cart view for the list that remains.
			setData(mCartItems);
		}
	}

	/**
	 * 获得购物车列表
	 */
	class GetDataTask extends AsyncTask<String, Integer, String> {
		private ArrayList<PaperCartItem> mLoadedItems;
		@Override
		protected void onPreExecute() {

		}

		/**
		 * 执行异步任务
		 */
		@Override
		protected String doInBackground(String... params) {
			String msg = "";

			boolean isAvailable = HttpUtils
					.checkWiFiActive(PaperCartActivity.this.mContext);
			if (isAvailable) {
				// getCartData returns null when there is no stored user or the server reports an
				// error; takeLoadedItems turns either case into an empty cart.
				mLoadedItems = getCartData();
			} else {
				msg = "网络未连接";
			}

			return msg;
		}

		/**
		 * 返回结果处理
		 */
		@Override
		protected void onPostExecute(String msg) {
			// Without a network the old items keep their selection, because initData is skipped.
			// setData and onRefreshComplete still run, so the refresh spinner stops.
			if (TextUtils.isEmpty(msg)) {
				takeLoadedItems(mLoadedItems);
				initData();
			}
			setData(mCartItems);
			mCartListview.onRefreshComplete();

			// The progress overlay is hidden only if it is still visible, so a later
			// pull-to-refresh leaves it alone.
			if (mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE) {
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
				mProgressLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 改变购物车每一项的选中
	 * 
	 * @param isSelectAll
	 */
	private void selectAllCartItems(boolean isSelectAll) {
		// An empty or null cart returns here without calling updateCartView, so the bottom-bar
		// labels are not recomputed.
		if (mCartItems == null || mCartItems.size() == 0)
			return;

		Log.i("", "selectAllCartItems");
		PaperCartItem cartItem;
		ArrayList<PaperCartGoodsBean> cartGoodsItems;
		PaperCartGoodsBean cartGoods;

		int itemSize = mCartItems.size();

		Log.i("", "selectAllCartItems 111");
		// Sets the group flag and every goods flag under it to the same value, so the group-level
		// and goods-level selection agree afterwards.
		for (int i = 0; i < itemSize; i++) {
			cartItem = mCartItems.get(i);
			cartItem.setSelect(isSelectAll);
			cartGoodsItems = cartItem.getGoods();

			if (cartGoodsItems != null && cartGoodsItems.size() > 0) {
				for (int j = 0; j < cartGoodsItems.size(); j++) {
					cartGoods = cartGoodsItems.get(j);
					cartGoods.setSelect(isSelectAll);
				}
			}
		}
		if (mCartAdapter != null) {
			mCartAdapter.notifyDataSetChanged();
		}

		updateCartView();
	}

	/**
	 * Each quantity must be an integer string; a null or non-numeric quantity on a selected goods
	 * makes Integer.parseInt throw NumberFormatException. Example: selected goods with quantities
	 * "2" and "3" plus one unselected goods return 5 and set mTotalSelectedGoodsItemCount to 2.
	 */
	private int getSelectedGoodsCount() {
		int goodsCount = 0;
		mTotalSelectedGoodsItemCount = 0;
		PaperCartItem cartItem;
		ArrayList<PaperCartGoodsBean> cartGoodsItems;
		PaperCartGoodsBean cartGoods;
		if (mCartItems != null && mCartItems.size() > 0) {

			for (int i = 0; i < mCartItems.size(); i++) {
				cartItem = mCartItems.get(i);
				cartGoodsItems = cartItem.getGoods();

				if (cartGoodsItems != null && cartGoodsItems.size() > 0) {
					for (int j = 0; j < cartGoodsItems.size(); j++) {
						cartGoods = cartGoodsItems.get(j);
						if (cartGoods != null && cartGoods.isSelect()) {
							goodsCount += Integer.parseInt(cartGoods
									.getQuantity());
							mTotalSelectedGoodsItemCount++;
						}
					}
				}
			}

		}
		return goodsCount;
	}

	private void updateCartView() {

		// In edit mode only the delete label and the select-all icon change; the price is not
		// recomputed because the price views are hidden.
		if (mIsInEdit) {
			mTotalSelectedCount = getSelectedGoodsCount();
			if (mTvDelete != null) {
				mTvDelete.setText("删除("
						+ mTotalSelectedGoodsItemCount + ")");
			}
			int totalSelectedCartItem = 0;
			if (mCartItems != null && mCartItems.size() > 0) {
				PaperCartItem cartItem;
				for (int i = 0; i < mCartItems.size(); i++) {
					cartItem = mCartItems.get(i);
					if (cartItem != null && cartItem.isSelect()) {
						totalSelectedCartItem++;
					}
				}
			}
			int resId = R.drawable.cart_unselect;
			// The icon is based on group flags only. In edit mode an empty list gives 0 == 0, so
			// the selected icon is shown.
			if (totalSelectedCartItem == mCartItems.size()) {
				resId = R.drawable.cart_selected;
			}
			if (mIvSelect != null) {
				mIvSelect.setImageResource(resId);
			}

		} else {
			PaperCartItem cartItem;
			ArrayList<PaperCartGoodsBean> cartGoodsItems;
			PaperCartGoodsBean cartGoods;

			// The outside-edit branch recomputes the price and both counters from zero on every
			// call, so repeated calls never accumulate.
			mTotalPrice = 0.0f;
			mTotalSelectedCount = 0;
			mTotalSelectedGoodsItemCount = 0;
			if (mCartItems != null && mCartItems.size() > 0) {
				int totalSelectedCartItem = 0;
				for (int i = 0; i < mCartItems.size(); i++) {
					cartItem = mCartItems.get(i);
					if (cartItem != null && cartItem.isSelect()) {
						totalSelectedCartItem++;
					}
					cartGoodsItems = cartItem.getGoods();

					if (cartGoodsItems != null && cartGoodsItems.size() > 0) {
						for (int j = 0; j < cartGoodsItems.size(); j++) {

							cartGoods = cartGoodsItems.get(j);
							// Selected goods with an empty price or quantity are left out
							// completely: they add nothing to the price, the quantity or the entry
							// count.
							if (cartGoods != null && cartGoods.isSelect()
									&& !StringUtil.isEmpty(cartGoods
											.getPaperbookPrice())
									&& !StringUtil.isEmpty(cartGoods
											.getQuantity())) {
								// 有折扣价时按折扣价计算
								float onePic = 0f;
								// A non-empty discount price replaces the book price. Example:
								// price "10", discount "8", quantity "3" adds 24; price "5" with
								// no discount and quantity "2" adds 10; the result is ¥34.00 and a
								// settlement count of 2.
								if (cartGoods.getDiscountPrice() != null
										&& !"".equals(cartGoods
												.getDiscountPrice())) {
									onePic = Float.parseFloat(cartGoods
											.getDiscountPrice());
								} else {
									onePic = Float.parseFloat(cartGoods
											.getPaperbookPrice());
								}
								float price = onePic
										* Integer.parseInt(cartGoods
												.getQuantity());
								mTotalPrice += price;
								mTotalSelectedCount += Integer.parseInt(cartGoods
										.getQuantity());
								mTotalSelectedGoodsItemCount++;
							}
						}
					}
				}
				// In this branch the icon changes only when the cart is non-empty, so an empty
				// cart keeps the icon already set.
				int resId = R.drawable.cart_unselect;
				if (totalSelectedCartItem == mCartItems.size()) {
					resId = R.drawable.cart_selected;
				}
				if (mIvSelect != null) {
					mIvSelect.setImageResource(resId);
				}
			}

			if (mTvSettlement != null) {
				mTvSettlement.setText("结算("
						+ mTotalSelectedGoodsItemCount + ")");
			}
			// "0.00" forces two decimals, so 34 shows as 34.00. DecimalFormat rounds half-even by
			// default.
			DecimalFormat format = new DecimalFormat("0.00");
			String price = format.format(mTotalPrice);
			if (mTvTotalPrice != null) {
				mTvTotalPrice.setText("¥" + price);
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after the platform's own teardown and releases the lists, the adapter and the click
		// listener.
		destory();
	}

	private ArrayList<PaperCartItem> getDefaultData() {
		ArrayList<PaperCartItem> dataList = new ArrayList<PaperCartItem>();
		PaperCartItem cartItem = new PaperCartItem();
		cartItem.setCpLoginName("1111");
		cartItem.setCpShowName("name1");
		cartItem.setCpFreePostageMoney("200");

		PaperCartGoodsBean cartgoods1 = new PaperCartGoodsBean();
		cartgoods1.setPaperbookId("111");
		cartgoods1.setPaperbookName("pname");
		cartgoods1.setPaperbookPrice("1");
		cartgoods1.setQuantity("1");

		PaperCartGoodsBean cartgoods2 = new PaperCartGoodsBean();
		cartgoods2.setPaperbookId("11122");
		cartgoods2.setPaperbookName("pname22");
		cartgoods2.setPaperbookPrice("12");
		cartgoods2.setQuantity("12");

		ArrayList<PaperCartGoodsBean> goodsList = new ArrayList<PaperCartGoodsBean>();
		goodsList.add(cartgoods1);
		goodsList.add(cartgoods2);
		cartItem.setGoods(goodsList);

		PaperExpress paperExpress = new PaperExpress();
		paperExpress.setCpPhone("1370122");
		paperExpress.setExpressName("快递1");
		paperExpress.setFirstPostageMoney("10");
		paperExpress.setIncreasePostageMoney("5");

		PaperExpress paperExpress2 = new PaperExpress();
		paperExpress2.setCpPhone("1370122333");
		paperExpress2.setExpressName("快递2");
		paperExpress2.setFirstPostageMoney("20");
		paperExpress2.setIncreasePostageMoney("5");

		ArrayList<PaperExpress> paperExpressList = new ArrayList<PaperExpress>();
		paperExpressList.add(paperExpress);
		paperExpressList.add(paperExpress2);
		cartItem.setExpresses(paperExpressList);

		PaperCartItem cartItem2 = new PaperCartItem();
		cartItem2.setCpLoginName("11ddd11");
		cartItem2.setCpShowName("name13");
		cartItem2.setCpFreePostageMoney("120");

		PaperCartGoodsBean cartgoods11 = new PaperCartGoodsBean();
		cartgoods11.setPaperbookId("111");
		cartgoods11.setPaperbookName("pnam33e");
		cartgoods11.setPaperbookPrice("1");
		cartgoods11.setQuantity("1");

		PaperCartGoodsBean cartgoods12 = new PaperCartGoodsBean();
		cartgoods12.setPaperbookId("111223");
		cartgoods12.setPaperbookName("pname2234");
		cartgoods12.setPaperbookPrice("124");
		cartgoods12.setQuantity("122");

		ArrayList<PaperCartGoodsBean> goodsList11 = new ArrayList<PaperCartGoodsBean>();
		goodsList11.add(cartgoods11);
		goodsList11.add(cartgoods12);
		cartItem2.setGoods(goodsList11);

		PaperExpress paperExpress3 = new PaperExpress();
		paperExpress3.setCpPhone("1370122");
		paperExpress3.setExpressName("快递3");
		paperExpress3.setFirstPostageMoney("10");
		paperExpress3.setIncreasePostageMoney("5");

		PaperExpress paperExpress4 = new PaperExpress();
		paperExpress4.setCpPhone("1370122333");
		paperExpress4.setExpressName("快递4");
		paperExpress4.setFirstPostageMoney("20");
		paperExpress4.setIncreasePostageMoney("5");

		ArrayList<PaperExpress> paperExpressList2 = new ArrayList<PaperExpress>();
		paperExpressList2.add(paperExpress3);
		paperExpressList2.add(paperExpress4);

		cartItem2.setExpresses(paperExpressList2);

		PaperCartItem cartItem3 = new PaperCartItem();
		cartItem3.setCpLoginName("11ddd11333");
		cartItem3.setCpShowName("cpname33");
		cartItem3.setCpFreePostageMoney("20");

		PaperCartGoodsBean cartgoods1111 = new PaperCartGoodsBean();
		cartgoods1111.setPaperbookId("111223333");
		cartgoods1111.setPaperbookName("2dddd");
		cartgoods1111.setPaperbookPrice("21");
		cartgoods1111.setQuantity("11");

		ArrayList<PaperCartGoodsBean> goodsList1111 = new ArrayList<PaperCartGoodsBean>();
		goodsList1111.add(cartgoods1111);
		cartItem3.setGoods(goodsList1111);

		PaperExpress paperExpress5 = new PaperExpress();
		paperExpress5.setCpPhone("1370122");
		paperExpress5.setExpressName("快递5");
		paperExpress5.setFirstPostageMoney("100");
		paperExpress5.setFirstPostageMoney("10");
		paperExpress5.setIncreasePostageMoney("5");

		ArrayList<PaperExpress> paperExpressList3 = new ArrayList<PaperExpress>();
		paperExpressList3.add(paperExpress5);
		cartItem3.setExpresses(paperExpressList3);

		dataList.add(cartItem);
		dataList.add(cartItem2);
		dataList.add(cartItem3);

		return dataList;
	}

	private void gotoConfirmOrderActivity() {
		// Passes the whole item list with its selection flags, not only the selected goods,
		// together with the entry count as a string. The address list may still be null if its
		// task has not finished or has failed.
		PaperOrderBean paperOrder = new PaperOrderBean(mCartAddressList, ""
				+ mTotalSelectedGoodsItemCount, mCartItems);
		
		Bundle bundle = new Bundle();
		// The bean travels as a Serializable extra under "paperOrder", so it and everything it
		// holds must be serializable. ConfirmOrderActivity has to read it under the same key.
		bundle.putSerializable("paperOrder", paperOrder);
		final Intent i = new Intent(mContext, ConfirmOrderActivity.class);
		i.putExtras(bundle);
		startActivity(i);

	}

	/**
	 * Each server helper builds a new CloudPlatformsUtils from mContext and returns the raw reply.
	 * Callers treat a JSONObject as an error and any other value as a CloudData success.
	 */
	private Object getCartListFromNet(String loginname) {
		CloudPlatformsUtils util = new CloudPlatformsUtils(mContext);

		return util.getPaperCartList(loginname);

	}

	private Object delCartGoodsFromNet(String loginname, String uuid) {
		CloudPlatformsUtils util = new CloudPlatformsUtils(mContext);

		return util.delPaperCartGoods(loginname, uuid);

	}

	private Object addCartGoodsToFavor(String cp_uid, String uuid,
			String resourceType) {
		CloudPlatformsUtils util = new CloudPlatformsUtils(mContext);

		return util.addFavorGoods(cp_uid, uuid, resourceType);
	}

	private Object addOrder(String usename, String json) {
		CloudPlatformsUtils util = new CloudPlatformsUtils(mContext);

		return util.addOrder(usename, json);
	}

	private Object getPaperBookExpressAddressList(String username) {
		CloudPlatformsUtils util = new CloudPlatformsUtils(mContext);
		return util.getPaperBookExpressAddressList(username);
	}

	private Object updatePaperBookCartNum(String username, String paperBookId,
			String count) {
		CloudPlatformsUtils util = new CloudPlatformsUtils(mContext);
		return util.updatePaperBookCartNum(username, paperBookId, count);

	}

	/**
	 * The login name comes from the locally stored activation record; without that record no
	 * request is made and null is returned.
	 */
	private ArrayList<PaperReceiverAddress> getPaperAddressData() {
		ArrayList<PaperReceiverAddress> cartAddressList = null;
		ActivateInfosDao activateInfosDao = ActivateInfosDao.getInstance();
		ActivateInfos userinfo = activateInfosDao
				.getMyActivateInfos(mContext);

		if (userinfo != null) {
			String loginName = userinfo.getLoginName();

			cartAddressList = getPaperAddressList(loginName);
		}

		return cartAddressList;

	}

	private ArrayList<PaperReceiverAddress> getPaperAddressList(String username) {
		Log.i("", "getCartList");

		ArrayList<PaperReceiverAddress> dataList = new ArrayList<PaperReceiverAddress>();

		Object netResult = getPaperBookExpressAddressList(username);

		// 获取服务端返回的json字符串，解析成bean列表
		Object obj = netResult;
		// An error reply returns null. Any other reply is cast to CloudData, and its data array is
		// parsed into addresses; a null parse result is also returned as null.
		if (obj instanceof JSONObject) { // 返回JSONObject表示请求出错

			Log.i("", "getPaperAddressList 1111");
			return null;
		} else {
			Log.i("", "getPaperAddressList 222");
			dataList = (ArrayList<PaperReceiverAddress>) CloudPlatformsUtils
					.getJSONArray(PaperReceiverAddress.class,
							((CloudData) netResult).getData());
			if (dataList != null) {

				Log.i("", "getPaperAddressList 333, getPaperAddressList size: "
						+ dataList.size());
				// Logs every field of every address without changing the list.
				for (int i = 0; i < dataList.size(); i++) {
					Log.i("", "dataList " + i + " -getId: "
							+ dataList.get(i).getId());

					Log.i("",
							"dataList " + i + " -getReceiverAddress: "
									+ dataList.get(i).getReceiverAddress());

					Log.i("", "dataList " + i + " -getReceiverName: "
							+ dataList.get(i).getReceiverName());

					Log.i("", "dataList " + i + " -getReceiverPhone: "
							+ dataList.get(i).getReceiverPhone());

					Log.i("", "dataList " + i + " -getReceiverArea: "
							+ dataList.get(i).getReceiverArea());

					Log.i("", "dataList " + i + " -getAddressDefault: "
							+ dataList.get(i).getAddressDefault());

				}

			}
		}
		return dataList;

	}

	/**
	 * Same user lookup as for addresses. The caller receives null when there is no record or when
	 * getCartList reports an error.
	 */
	private ArrayList<PaperCartItem> getCartData() {
		ArrayList<PaperCartItem> cartList = null;
		ActivateInfosDao activateInfosDao = ActivateInfosDao.getInstance();
		ActivateInfos userinfo = activateInfosDao
				.getMyActivateInfos(mContext);

		if (userinfo != null) {
			String loginName = userinfo.getLoginName();

			cartList = getCartList(loginName);
		}

		return cartList;

	}

	private ArrayList<PaperCartItem> getCartList(String username) {
		Log.i("", "getCartList");

		ArrayList<PaperCartItem> dataList = new ArrayList<PaperCartItem>();

		Object netResult = getCartListFromNet(username);

		// 获取服务端返回的json字符串，解析成bean列表
		Object obj = netResult;
		// An error reply returns null, while a reply whose data parses to null returns an empty
		// list; takeLoadedItems treats both the same way.
		if (obj instanceof JSONObject) { // 返回JSONObject表示请求出错

			Log.i("", "getCartList 1111");
			return null;
		} else {
			Log.i("", "getCartList 222");
			ArrayList<PaperCartData> paperDataList = (ArrayList<PaperCartData>) CloudPlatformsUtils
					.getJSONArray(PaperCartData.class,
							((CloudData) netResult).getData());
			if (paperDataList != null) {

				Log.i("", "getCartListFromNet 333, paperDataList size: "
						+ paperDataList.size());
				for (int i = 0; i < paperDataList.size(); i++) {
					// Each entry holds provider JSON and books JSON, parsed separately. The goods
					// list may be null, which every goods loop in this class tolerates.
					PaperProvider pp = CloudPlatformsUtils
							.getJsonItem(PaperProvider.class,
									paperDataList.get(i).getProvider());

					ArrayList<PaperCartGoodsBean> paperGoodsList = (ArrayList<PaperCartGoodsBean>) CloudPlatformsUtils
							.getJSONArray(PaperCartGoodsBean.class,
									paperDataList.get(i).getBooks());

					Log.i("", "dataList " + i + " -getCpLoginName: "
							+ (pp != null ? pp.getCpLoginName() : null));

					Log.i("", "dataList " + i + " -getCpShowName: "
							+ (pp != null ? pp.getCpShowName() : null));

					Log.i("",
							"dataList " + i + " -getCpFreePostageMoney: "
									+ (pp != null ? pp.getCpFreePostageMoney() : null));

					Log.i("",
							"dataList " + i + " -getBooks: "
									+ paperDataList.get(i).getBooks());

					// Entries whose provider JSON does not parse are dropped, so the cart can
					// contain fewer groups than the server sent.
					if (pp != null) {
						ArrayList<PaperExpress> paperExpressList = (ArrayList<PaperExpress>) CloudPlatformsUtils
								.getJSONArray(PaperExpress.class,
										pp.getExpresses());

						PaperCartItem pci = new PaperCartItem();
						pci.setCpLoginName(pp.getCpLoginName());
						pci.setCpShowName(pp.getCpShowName());
						pci.setCpFreePostageMoney(pp.getCpFreePostageMoney());
						pci.setCpLoginName(pp.getCpLoginName());
						pci.setGoods(paperGoodsList);
						pci.setExpresses(paperExpressList);

						pci.setStandardMoney(pp.getStandardMoney());
						pci.setDiscountMoney(pp.getDiscountMoney());
						pci.setCpQq(pp.getCpQq());
						dataList.add(pci);
					}

				}

			}
		}
		return dataList;

	}

	/**
	 * Runs on DealCartTask's background thread and reads the selection the user made in
	 * mCartItems. One delete request goes out per selected goods with a non-empty id, and the
	 * per-goods results are not collected.
	 */
	private void delCartGoods() {
		ActivateInfosDao activateInfosDao = ActivateInfosDao.getInstance();
		ActivateInfos userinfo = activateInfosDao
				.getMyActivateInfos(mContext);

		if (userinfo != null) {
			String loginName = userinfo.getLoginName();

			if (!TextUtils.isEmpty(loginName)
					&& mCartItems != null
					&& mCartItems.size() > 0) {
				PaperCartItem cartItem;
				ArrayList<PaperCartGoodsBean> cartGoodsItems;
				PaperCartGoodsBean cartGoods;
				for (int i = 0; i < mCartItems.size(); i++) {
					cartItem = mCartItems.get(i);
					cartGoodsItems = cartItem.getGoods();

					if (cartGoodsItems != null && cartGoodsItems.size() > 0) {
						for (int j = 0; j < cartGoodsItems.size(); j++) {
							cartGoods = cartGoodsItems.get(j);
							if (cartGoods != null && cartGoods.isSelect()
									&& !StringUtil.isEmpty(cartGoods.getPaperbookId())) {
								delCartGoodsByUuid(loginName,
										cartGoods.getPaperbookId());
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Returns false without a request when either argument is empty, and false when the server
	 * answers with a JSONObject; any other reply counts as success.
	 */
	private boolean delCartGoodsByUuid(String loginname, String uuid) {
		boolean result = false;
		if (!TextUtils.isEmpty(loginname) && !TextUtils.isEmpty(uuid)) {
			Object netResult = delCartGoodsFromNet(loginname, uuid);
			// 获取服务端返回的json字符串，解析
			Object obj = netResult;
			if (obj instanceof JSONObject) { // 返回JSONObject表示请求出错

				Log.i("", "delCartGoodsByUuid 1111");
				return false;
			} else {

				Log.i("", "delCartGoodsByUuid 222");
				result = true;
			}
		}
		return result;
	}

	private Object addCartGoodsFromNet(String loginname, String json) {
		CloudPlatformsUtils util = new CloudPlatformsUtils(mContext);

		return util.addPaperCartGoods(loginname, json);
	}

	private String addCartGoods(String paperBookId, String count) {

		ActivateInfosDao activateInfosDao = ActivateInfosDao.getInstance();
		ActivateInfos userinfo = activateInfosDao
				.getMyActivateInfos(mContext);

		String retMsg = "添加购物车失败";

		Log.i("", "addCartGoods");

		if (userinfo != null) {
			String loginName = userinfo.getLoginName();

			if (!TextUtils.isEmpty(loginName)
					&& !TextUtils.isEmpty(paperBookId)) {
				JSONArray jsonArray = new JSONArray();
				JSONObject jsonObject = new JSONObject();

				try {
					jsonObject.put("paperBookId", paperBookId);
					jsonObject.put("count", count);

					jsonArray.put(jsonObject);

					Log.i("", "userName: " + loginName);
					Log.i("", "json: " + jsonArray.toString());

					Object netResult = addCartGoodsFromNet(loginName,
							jsonArray.toString());

					Object obj = netResult;
					if (obj instanceof JSONObject) { // 返回JSONObject表示请求出错
						retMsg = ((JSONObject) obj).getString("errorcode");
					} else {
						Log.i("", "添加购物车");
						retMsg = "添加购物车成功";
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		return retMsg;

	}

	/**
	 * Returns the default failure text when there is no user, the login name is empty or the id is
	 * empty. On a server error it returns the reply's "errorcode" value; if that key is missing,
	 * the JSONException is caught and the default failure text is kept. The quantity is sent as
	 * given.
	 */
	private String updateCartGoodsNum(String paperBookId, String count) {
		ActivateInfosDao activateInfosDao = ActivateInfosDao.getInstance();
		ActivateInfos userinfo = activateInfosDao
				.getMyActivateInfos(mContext);

		String retMsg = "更新购物车商品数量失败";

		Log.i("", "updateCartGoodsNum");

		if (userinfo != null) {
			String loginName = userinfo.getLoginName();

			if (!TextUtils.isEmpty(loginName)
					&& !TextUtils.isEmpty(paperBookId)) {
				Object netResult = updatePaperBookCartNum(loginName,
						paperBookId, count);
				Object obj = netResult;
				if (obj instanceof JSONObject) { // 返回JSONObject表示请求出错
					try {
						retMsg = ((JSONObject) obj).getString("errorcode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.i("", "更新购物车商品数量");
					retMsg = "更新购物车商品数量成功";
				}
			}
		}

		return retMsg;
	}


	/**
	 * Favorites are keyed by the user id and cart deletion by the login name, so both must be
	 * non-empty before any request is made.
	 */
	private void moveCartGoodsToFavor() {
		ActivateInfosDao activateInfosDao = ActivateInfosDao.getInstance();
		ActivateInfos userinfo = activateInfosDao
				.getMyActivateInfos(mContext);

		if (userinfo != null) {
			String loginName = userinfo.getLoginName();
			String cp_uid = userinfo.getUserid();

			if (!TextUtils.isEmpty(loginName)
					&& !TextUtils.isEmpty(cp_uid)
					&& mCartItems != null
					&& mCartItems.size() > 0) {
				PaperCartItem cartItem;
				ArrayList<PaperCartGoodsBean> cartGoodsItems;
				PaperCartGoodsBean cartGoods;
				for (int i = 0; i < mCartItems.size(); i++) {
					cartItem = mCartItems.get(i);
					cartGoodsItems = cartItem.getGoods();

					if (cartGoodsItems != null && cartGoodsItems.size() > 0) {
						for (int j = 0; j < cartGoodsItems.size(); j++) {
							cartGoods = cartGoodsItems.get(j);
							if (cartGoods != null && cartGoods.isSelect()
									&& !StringUtil.isEmpty(cartGoods.getPaperbookId())) {

								// 收藏成功后从购物车中删除
								if (moveCartGoodsByUuid(cp_uid,
										cartGoods.getPaperbookId(), "3")) {
									delCartGoodsByUuid(loginName,
											cartGoods.getPaperbookId());
								}
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Returns false without a request on empty arguments, and false when the server answers with a
	 * JSONObject; any other reply counts as success.
	 */
	private boolean moveCartGoodsByUuid(String userId, String uuid,
			String resourceType) {
		boolean result = false;
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(uuid)) {
			Object netResult = addCartGoodsToFavor(userId, uuid, resourceType);
			// 获取服务端返回的json字符串，解析
			Object obj = netResult;
			if (obj instanceof JSONObject) { // 返回JSONObject表示请求出错

				Log.i("", "moveCartGoodsByUuid 1111");
				return false;
			} else {

				Log.i("", "moveCartGoodsByUuid 222");
				result = true;
			}
		}
		return result;
	}
}
