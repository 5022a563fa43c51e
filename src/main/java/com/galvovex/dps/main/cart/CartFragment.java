/*
 * Shows a user's shopping cart and lets items be selected, deleted, moved to favourites or
 * submitted as an order, then passes a created order to a payment screen. Each network action runs
 * in an AsyncTask that calls CloudPlatformsUtils on the worker thread and reloads the cart there.
 * On the UI thread the task swaps the result into mCartItems, then initData and setData redraw the
 * list. Selection lives in two parallel lists, one of list positions and one of item uuids, which
 * the adapter callbacks, the select-all path and updateCartView keep in step. Server replies
 * follow one convention here: a JSONObject means an error, and anything else is read as CloudData.
 * onCreateView must set mContext before initView starts the first load.
 */
package com.galvovex.dps.main.cart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.db.cf.entity.CartItem;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.CartGoods;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.entity.OrderInfo;
import com.galvovex.dps.db.cloudplatforms.entity.OrderItem;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.main.adapter.CartAdapter;
import com.galvovex.dps.main.adapter.ICartUpdateListener;
import com.galvovex.dps.main.adapter.handler.CartHandler;
import com.galvovex.dps.utils.AlertTextDialog;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.view.gradationscroll.MyListView;
import com.galvovex.dps.view.pullable.PullToRefreshLayout;
import com.galvovex.dps.view.pullable.PullableScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pull-to-refresh listener: a pull-down reloads the cart, while a pull-up only closes
 * the indicator after a delay.
 */
public class CartFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

	private View mView;
	private CartAdapter mCartAdapter;
	private MyListView mCartListview;

	private ArrayList<String> listImg = new ArrayList<String>();
	private LayoutInflater mInflater;
	private Context mContext;
	private Activity mActivity;
	private SharedPreferences mSp;

	private int mOldIndex = 0;
	private int mCurIndex = 0;
	private int mHeaderHeight;

	/**
	 * The cart as last loaded from the server; the selected positions point into this list. It is
	 * replaced only in the tasks' onPostExecute on the UI thread, and set to null only by destory.
	 */
	private ArrayList<CartItem> mCartItems = new ArrayList<CartItem>();
	private ArrayList<CartItem> mNewCartItems = new ArrayList<CartItem>();

	/**
	 * True while the bottom bar shows delete and move-to-favourites instead of the total and
	 * settlement; updateCartView then shows a count instead of a price.
	 */
	private boolean mIsInEdit = false;
	private boolean mIsAllSelect = false;
	/**
	 * True for loads not started by a pull gesture. GetDataTask skips complete() on the pull
	 * layout while it is set and then clears it, so a later loadData from onRefresh does close the
	 * pull indicator.
	 */
	private boolean mAutoLoad = true;

	private RelativeLayout mTopLayout;
	private TextView mTvTopMenuRight;
	private TextView mTvMsg;
	private RelativeLayout mProgressLayout;
	private RelativeLayout mRlCartEmpty;
	private ImageView mIvCartEmpty;
	private ProgressBar mProgressBar;
	private ImageView mIvSelect;
	private PullToRefreshLayout mPullToRefreshLayout;
	private OrderItem mOrderItem;
	private PullableScrollView mScrollview;
	private TextView mTvSelect;
	private TextView mTvDelete;
	private TextView mTvMovetoFavor;
	private TextView mTvSettlement;
	private TextView mTvTotalPrice;
	private TextView mTvTotalPriceInfo;
	private CartHandler mHandler;
	/**
	 * Both are recomputed by updateCartView: the price total only outside edit mode, the count in
	 * both modes; the count also decides the select-all icon.
	 */
	private float mTotalPrice;
	private int mTotalSelectedCount;
	/**
	 * Created lazily by showProgressDialog, reused on later calls, and closed in onDestroy.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * One listener handles every clickable view of this screen, switching on the view id.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_topmenu_right:
				Log.i("", "topmen");

				// Flips edit mode and swaps which bottom-bar controls are visible; leaving edit
				// mode brings back the total and the settlement button.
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
				if (mCartAdapter != null) {
					mCartAdapter.setIsInEdit(mIsInEdit);
				}
				// Each switch drops the current selection through updateSelectStatus(false), so
				// the new mode starts with nothing selected.
				mIsAllSelect = false;
				updateSelectStatus(mIsAllSelect);
				break;

			case R.id.tv_topmenu_left:
				Intent intent = new Intent(mContext, PaperCartActivity.class);
				mContext.startActivity(intent);
				break;
			case R.id.iv_select:
				// Select-all does nothing on an empty or not yet loaded cart; otherwise each tap
				// alternates between selecting every on-sale item and clearing the selection.
				if (mCartItems == null || mCartItems.size() <= 0)
					break;
				mIsAllSelect = mIsAllSelect ? false : true;
				updateSelectStatus(mIsAllSelect);
				break;
			case R.id.tv_delete:
				// Delete, move and settlement all need at least one selected uuid; with none, a
				// toast asks the user to pick items and no task starts.
				if (mSelectedCartItemIdSet == null
						|| mSelectedCartItemIdSet.size() <= 0) {
					MyAlertMessage.showToast("请选择商品!", mContext);
					break;
				}

				deleteSelectedCartItems();
				break;
			case R.id.tv_moveto_favor:

				if (mSelectedCartItemIdSet == null
						|| mSelectedCartItemIdSet.size() <= 0) {
					MyAlertMessage.showToast("请选择商品!", mContext);
					break;
				}

				showConfirmDialog();
				break;
			case R.id.tv_settlement:
				if (mSelectedCartItemIdSet == null
						|| mSelectedCartItemIdSet.size() <= 0) {
					MyAlertMessage.showToast("请选择商品!", mContext);
					break;
				}

				// The order request and the cart reload that follows run in SubmitOrderTask;
				// navigation to payment happens in its onPostExecute.
				SubmitOrderTask mSubmitOrderTask = new SubmitOrderTask();
				mSubmitOrderTask.execute();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Positions in mCartItems of the selected rows, used to sum prices and to send unselect
	 * messages. An entry is added to or removed from this list and mSelectedCartItemIdSet
	 * together.
	 */
	private ArrayList<Integer> mSelectedCartItemIndexSet = new ArrayList<Integer>();
	/**
	 * Uuids of the selected rows, handed to the adapter by setData and sent to the server by the
	 * delete, move and order tasks.
	 */
	private ArrayList<String> mSelectedCartItemIdSet = new ArrayList<String>();

	ICartUpdateListener mCartUpdateListener = new ICartUpdateListener() {

		@Override
		public void select(int position, String uuid) {
			// The position check guards against duplicates, so a repeated select callback for the
			// same row adds nothing; the labels are refreshed either way.
			if (!mSelectedCartItemIndexSet.contains(position)) {
				mSelectedCartItemIndexSet.add(position);
				mSelectedCartItemIdSet.add(uuid);
			}
			updateCartView();
		}

		@Override
		public void unSelect(int position, String uuid) {
			if (mSelectedCartItemIndexSet.contains(position)) {
				// indexOf is needed because remove(int) removes by position, so remove(position)
				// would drop whatever entry sits at that slot. Example: selections [4, 1];
				// unselecting row 1 gives indexOf 1, which removes the second entry and leaves
				// [4].
				int mIndex = mSelectedCartItemIndexSet.indexOf(position);

				mSelectedCartItemIndexSet.remove(mIndex);
				// This list holds Strings, so remove matches by equals and drops that uuid.
				mSelectedCartItemIdSet.remove(uuid);
			}
			updateCartView();
		}

		// 删除购物项
		@Override
		public void delete(String uuid) {
			DelCartTask mTask = new DelCartTask();
			// Single-item deletes use the default serial execute(), like the other cart tasks, so
			// they run one at a time.
			mTask.execute(uuid);
		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept for the progress dialog and for the cart badge, which setData
		// updates through MainActivity.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("onCreateView", "onCreateView:");
		mView = inflater.inflate(R.layout.fragment_cart, container, false);

		Log.v("onViewCreated", "onViewCreated:");
		// mContext must be set before initView, because initView starts the first load and the
		// tasks, the adapter and the toasts all use mContext.
		mContext = this.getActivity();
		mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		mInflater = LayoutInflater.from(getActivity());
		initView();
		return mView;
	}

	public void showProgressDialog() {
		if (mProgressDialog == null) {
			// The dialog is built once with the app's dialog style and a transparent window
			// background (colour 0 is fully transparent), then reused.
			mProgressDialog = new ProgressDialog(mActivity, com.galvovex.mobile.study.R.style.dialog);
			mProgressDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		// A dialog already showing is dismissed first, so it is shown afresh.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog.show();
		// The custom layout is set after show() because the progress dialog installs its own
		// layout when first shown, which would replace a layout set earlier.
		mProgressDialog.setContentView(R.layout.login_progressdialog);

	}

	/**
	 * Does nothing when no dialog was created or it is already hidden, so both onDestroy and
	 * SubmitOrderTask can call it.
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.i("", "setUserVisibleHint: ");
		// A tab shown before its view is made loads from onCreateView: the task needs mContext.
		if (isVisibleToUser && mContext != null) {
			Log.i("", "setUserVisibleHint: 3333");
			// Each time the tab becomes visible once the view exists, initData resets edit mode
			// and selection, and the cart is reloaded without completing the pull indicator.
			mAutoLoad = true;
			initData();
			loadData();
		}
	}

	/**
	 * Binds the views, attaches the shared click listener to the top buttons, select-all and the
	 * three bottom actions, shows the loading overlay and starts the first load.
	 */
	private void initView() {
		mProgressLayout = (RelativeLayout) mView
				.findViewById(R.id.progress_layout);
		mProgressLayout.setVisibility(View.VISIBLE);
		mProgressBar = (ProgressBar) mView
				.findViewById(com.syteria.readerx.R.id.progress_bar);

		mPullToRefreshLayout = ((PullToRefreshLayout) mView
				.findViewById(R.id.refresh_view));
		mPullToRefreshLayout.setOnRefreshListener(this);
		mPullToRefreshLayout.scrollTo(0, 0);

		mTopLayout = (RelativeLayout) mView.findViewById(com.syteria.readerx.R.id.top_layout);

		mTvTopMenuRight = (TextView) mView.findViewById(R.id.tv_topmenu_right);

		View mPaperCartBtn = mView.findViewById(R.id.tv_topmenu_left);
		mPaperCartBtn.setVisibility(View.VISIBLE);
		mPaperCartBtn.setOnClickListener(mClickListener);

		mIvCartEmpty = (ImageView) mView.findViewById(R.id.iv_empty_icon);
		mRlCartEmpty = (RelativeLayout) mView.findViewById(R.id.rl_empty);
		mIvSelect = (ImageView) mView.findViewById(R.id.iv_select);
		mTvSelect = (TextView) mView.findViewById(R.id.tv_select);
		mTvDelete = (TextView) mView.findViewById(R.id.tv_delete);
		mTvMovetoFavor = (TextView) mView.findViewById(R.id.tv_moveto_favor);
		mTvSettlement = (TextView) mView.findViewById(R.id.tv_settlement);
		mTvTotalPrice = (TextView) mView.findViewById(R.id.tv_total_price);
		mTvTotalPriceInfo = (TextView) mView
				.findViewById(R.id.tv_total_price_info);

		mCartListview = (MyListView) mView.findViewById(R.id.cart_listview);
		mScrollview = (PullableScrollView) mView
				.findViewById(R.id.listview_placemore);

		mTvTopMenuRight.setOnClickListener(mClickListener);
		mIvSelect.setOnClickListener(mClickListener);
		mTvDelete.setOnClickListener(mClickListener);
		mTvMovetoFavor.setOnClickListener(mClickListener);
		mTvSettlement.setOnClickListener(mClickListener);

		// The pull layout's visibility callback is accepted and ignored.
		mPullToRefreshLayout
				.setOnReflushListener(new PullToRefreshLayout.OnReflushListener() {

					@Override
					public void isShow(boolean isVisibility) {

					}
				});

		// The overlay covers the list until the first GetDataTask finishes; its onPostExecute
		// hides it only while it is still visible.
		if (mProgressLayout != null) {
			mProgressLayout.setVisibility(View.VISIBLE);
			mProgressLayout.bringToFront();

			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		// This first load runs with mAutoLoad still true, so it does not call complete() on a pull
		// that never started.
		loadData();

	}

	private void setOnClickListener(View.OnClickListener mClickListener2) {

	}

	/**
	 * Each call starts a new GetDataTask; the list changes only when its onPostExecute runs on the
	 * UI thread.
	 */
	public void loadData() {
		Log.i("", "loadData");
		GetDataTask mTask = new GetDataTask();
		mTask.execute();
	}

	/**
	 * Puts the screen back into its default state: normal mode, zero total, no selection. Called
	 * after each delete, move or order, and whenever the tab becomes visible.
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

		// updateSelectStatus(false) sends unselect messages for the rows currently selected while
		// mCartItems still holds them, then empties both selection lists.
		mIsAllSelect = false;
		updateSelectStatus(mIsAllSelect);

		// These clears matter when the cart is empty or null, because selectAllCartItems then
		// returns early and leaves the lists untouched.
		if (mSelectedCartItemIndexSet != null) {
			mSelectedCartItemIndexSet.clear();
		}

		if (mSelectedCartItemIdSet != null) {
			mSelectedCartItemIdSet.clear();
		}

		mIsInEdit = false;

		if (mTvTopMenuRight != null) {
			mTvTopMenuRight.setText("编辑");
		}

		if (mTvSettlement != null) {
			mTvSettlement.setVisibility(View.VISIBLE);
		}

		if (mTvMovetoFavor != null) {
			mTvMovetoFavor.setVisibility(View.INVISIBLE);
		}
		if (mTvDelete != null) {
			mTvDelete.setVisibility(View.INVISIBLE);
		}
		if (mTvTotalPrice != null) {
			mTvTotalPrice.setVisibility(View.VISIBLE);
		}
		if (mTvTotalPrice != null) {
			mTvTotalPriceInfo.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Pushes a cart list into the adapter, creating the adapter and the list handler on first use,
	 * then updates the badge and the empty view. Both the badge count and the empty view are
	 * decided from mCartItems, not from the parameter.
	 */
	public void setData(ArrayList<CartItem> cartItems) {
		Log.i("", "setData cartItems " + cartItems.size());
		// the list shown is a copy of mCartItems
		cartItems = new ArrayList<CartItem>(cartItems);

		// The handler is tied to the list view and receives the messages sent by
		// selectAllCartItems, so it has to exist before any select-all on a non-empty cart.
		if (mHandler == null) {
			mHandler = new CartHandler(mCartListview);
		}

		if (mCartAdapter == null) {
			mCartAdapter = new CartAdapter(mContext, cartItems);
			mCartAdapter.setCartUpdateListener(mCartUpdateListener);
			mCartListview.setAdapter(mCartAdapter);
			mCartAdapter.setSelectedCartItemIDs(mSelectedCartItemIdSet);
			mCartAdapter.setData(cartItems);
		} else {
			mCartAdapter.setSelectedCartItemIDs(mSelectedCartItemIdSet);
			mCartAdapter.setData(cartItems);
		}

		// The host activity is cast to MainActivity; the badge gets the row count, e.g. 3 for a
		// three-item cart.
		if (mActivity != null && mCartItems != null) {
			((MainActivity) mActivity).setCartNoticeView(mCartItems.size());
		}

		// A null or empty cart shows the empty placeholder; otherwise the placeholder is hidden.
		if (mCartItems != null && mCartItems.size() > 0) {
			mRlCartEmpty.setVisibility(View.GONE);
		} else {
			mRlCartEmpty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Releases cart state: clears both selection lists, empties and drops the cart, drops the
	 * adapter and the click listener, and removes pending handler messages. Afterwards mCartItems
	 * is null until a task loads a new list.
	 */
	public void destory() {
		mSelectedCartItemIndexSet.clear();
		mSelectedCartItemIdSet.clear();
		if (mCartItems != null) {
			mCartItems.clear();
			mCartItems = null;
		}

		mClickListener = null;
		if (mCartAdapter != null) {
			mCartAdapter = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	/**
	 * Asks before moving the selection; only the positive button acts, while the hint row and
	 * cancel have empty handlers.
	 */
	private void showConfirmDialog() {
		new AlertTextDialog(mContext)
				.builder()
				.setTitle("确定将选中的商品移入收藏?")
				.setItem1("您可在[我的-商品收藏]中查看", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).setPositiveButton("收藏", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						moveSelectedCartItems();
					}
				}).show();
	}

	/**
	 * Applies select-all or clear-all, then sets the select-all icon from the flag. The icon is
	 * set after selectAllCartItems because the updateCartView inside it also sets the icon from
	 * the count, and this call overrides that.
	 */
	private void updateSelectStatus(boolean selectFlag) {
		selectAllCartItems(selectFlag);

		int selectIconID = R.drawable.cart_unselect;
		if (selectFlag) {
			selectIconID = R.drawable.cart_selected;
		}
		if (mIvSelect != null) {
			mIvSelect.setImageResource(selectIconID);
		}
	}

	/**
	 * Starts a DealCartTask in delete mode when anything is selected; the task reads the selected
	 * uuids itself.
	 */
	public void deleteSelectedCartItems() {
		if (mSelectedCartItemIndexSet == null
				|| mSelectedCartItemIdSet.size() <= 0)
			return;

		DealCartTask mDealCartTask = new DealCartTask();
		mDealCartTask.execute("del");
	}

	/**
	 * Same as delete but in move mode; called from the confirm dialog's positive button.
	 */
	public void moveSelectedCartItems() {
		if (mSelectedCartItemIdSet == null
				|| mSelectedCartItemIdSet.size() <= 0)
			return;
		DealCartTask mDealCartTask = new DealCartTask();
		mDealCartTask.execute("move");
	}

	// 全选
	private void selectAllCartItems(boolean selectFlag) {

		// Returns before touching the handler or the labels when there is nothing to select.
		if (mCartItems == null || mCartItems.size() == 0)
			return;
		Log.i("", "selectAllCartItems");
		int size = mCartItems.size();

		if (selectFlag) {
			Log.i("", "selectAllCartItems 111");
			for (int i = 0; i < size; i++) {
				CartItem mCartItem = mCartItems.get(i);
				String uuid = mCartItem.getUuid();

				// Rows whose sales status is set and is not "1" are skipped, with a toast naming
				// them; an empty status counts as on sale. Example: statuses "1", "", "0" select
				// rows 0 and 1 and toast for row 2.
				if (!StringUtil.isEmpty(mCartItem.getSalesStatus())
						&& !(mCartItem.getSalesStatus().equals("1"))) {
					MyAlertMessage.showToast(
							"请删除已下架资源" + mCartItem.getName() + "!", mContext);
					continue;
				}

				Log.i("", "selectAllCartItems 111 id: " + uuid);
				Log.i("", "selectAllCartItems 111 i:" + i);
				// Rows already selected are left alone, so pressing select-all twice without
				// clearing adds no duplicates.
				if (!mSelectedCartItemIdSet.contains(uuid)) {
					Log.i("", "selectAllCartItems");
					mSelectedCartItemIdSet.add(uuid);
					mSelectedCartItemIndexSet.add(i);
					// Message 9 carries the row in arg1 and the uuid in obj to the CartHandler
					// built in setData; message 10 below carries the same fields for unselecting.
					Message msg = new Message();
					msg.what = 9;
					msg.arg1 = i;
					msg.obj = uuid;
					mHandler.sendMessage(msg);

				}
			}
		} else {

			Log.i("", "selectAllCartItems 555 ");

			// Only positions still inside the current cart get an unselect message; a position
			// past the end, left from a longer earlier list, is skipped. Both lists are emptied
			// after the loop, not inside it, so the iteration is not disturbed.
			for (Integer index : mSelectedCartItemIndexSet) {
				if (index < mCartItems.size()) {
					CartItem mCartItem = mCartItems.get(index);
					String uuid = mCartItem.getUuid();

					Message msg = new Message();
					msg.what = 10;
					msg.arg1 = index;
					msg.obj = uuid;
					mHandler.sendMessage(msg);
				}

			}
			mSelectedCartItemIndexSet.clear();
			mSelectedCartItemIdSet.clear();
		}

		// Labels and the icon are recomputed after either branch.
		updateCartView();
	}

	/**
	 * Recomputes the bottom-bar labels from the selection. In edit mode the delete button shows
	 * the number of selected uuids; otherwise the settlement button shows the count and the total
	 * of price times quantity over the selected positions is shown with two decimals.
	 */
	private void updateCartView() {
		if (mIsInEdit) {
			mTotalSelectedCount = 0;
			if (mSelectedCartItemIdSet != null) {
				mTotalSelectedCount = mSelectedCartItemIdSet.size();
			}
			if (mTvDelete != null) {
				mTvDelete.setText("删除(" + mTotalSelectedCount + ")");
			}

		} else {
			// 计算总价
			mTotalPrice = 0;
			mTotalSelectedCount = 0;
			if (mSelectedCartItemIndexSet != null) {

				// Positions past the end of mCartItems add nothing to the total but are still
				// counted in mTotalSelectedCount.
				for (Integer index : mSelectedCartItemIndexSet) {

					if (index < mCartItems.size()) {
						CartItem mCartItem = mCartItems.get(index);
						// Example: rows priced 10.22 with quantity 1 and 124 with quantity 3 sum
						// to 382.22, shown as ¥382.22.
						float itemPrice = mCartItem.getPrice()
								* mCartItem.getQuantity();
						mTotalPrice = mTotalPrice + itemPrice;
					}
				}
				mTotalSelectedCount = mSelectedCartItemIndexSet.size();
			}

			if (mTvSettlement != null) {
				mTvSettlement.setText("结算" + "(" + mTotalSelectedCount + ")");
			}

			// The pattern 0.00 keeps a leading zero and two decimals, so an empty selection shows
			// ¥0.00.
			DecimalFormat df = new DecimalFormat("0.00");
			String salePrice = df.format(mTotalPrice);
			if (mTvTotalPrice != null) {
				mTvTotalPrice.setText("¥" + salePrice);
			}
		}

		// The icon is checked against the cart size, e.g. 3 of 3 rows selected shows it as
		// selected, and 2 of 3 shows it as unselected.
		if (mCartItems != null && mTotalSelectedCount == mCartItems.size()) {
			mIvSelect.setImageResource(R.drawable.cart_selected);
		} else {
			mIvSelect.setImageResource(R.drawable.cart_unselect);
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
		// Closes a dialog opened by SubmitOrderTask so it is not left showing when the fragment is
		// destroyed.
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A pull-down reload; with mAutoLoad false, as it is after the first load, GetDataTask's
		// onPostExecute closes the pull indicator.
		loadData();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Nothing more is loaded; a Handler made on the calling thread only closes the pull-up
		// indicator 2000 ms later.
		mPullToRefreshLayout = pullToRefreshLayout;

		// 加载操作
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.complete();
			}
		}, 2000);
	}

	/**
	 * Builds ten fixed sample items with ids "1" to "10". Item 4 has no info text, item 9 has
	 * quantity 10 and item 10 has quantity 3, so selecting just those two would total 124 × 10 +
	 * 124 × 3 = 1612, shown as ¥1612.00.
	 */
	private ArrayList<CartItem> getDefaultData() {

		ArrayList<CartItem> mCartItems = new ArrayList<CartItem>();
		CartItem mCartItem1 = new CartItem();
		mCartItem1.setId("1");
		mCartItem1.setCover("");
		mCartItem1.setName("购物车1");
		mCartItem1.setQuantity(1);
		mCartItem1.setType("epub");
		mCartItem1.setPrice(10.22f);
		mCartItem1.setInfo("折扣");
		mCartItem1.setUpdateTime(1111111L);

		CartItem mCartItem2 = new CartItem();
		mCartItem2.setId("2");
		mCartItem2.setCover("");
		mCartItem2.setName("购物车2");
		mCartItem2.setQuantity(1);
		mCartItem2.setType("pdf");
		mCartItem2.setPrice(10.22f);
		mCartItem2.setInfo("折扣");
		mCartItem2.setUpdateTime(1111111L);

		CartItem mCartItem3 = new CartItem();
		mCartItem3.setId("3");
		mCartItem3.setCover("");
		mCartItem3.setName("购物车3");
		mCartItem3.setQuantity(1);
		mCartItem3.setType("dpub");
		mCartItem3.setPrice(124);
		mCartItem3.setInfo("折扣");
		mCartItem3.setUpdateTime(1111111L);

		CartItem mCartItem4 = new CartItem();
		mCartItem4.setId("4");
		mCartItem4.setCover("");
		mCartItem4.setName("购物车4");
		mCartItem4.setQuantity(1);
		mCartItem4.setType("dpub");
		mCartItem4.setPrice(124);
		mCartItem4.setUpdateTime(1111111L);

		CartItem mCartItem5 = new CartItem();
		mCartItem5.setId("5");
		mCartItem5.setCover("");
		mCartItem5.setName("购物车5");
		mCartItem5.setQuantity(1);
		mCartItem5.setType("dpub");
		mCartItem5.setPrice(124);
		mCartItem5.setInfo("折扣");
		mCartItem5.setUpdateTime(1111111L);

		CartItem mCartItem6 = new CartItem();
		mCartItem6.setId("6");
		mCartItem6.setCover("");
		mCartItem6.setName("购物车6");
		mCartItem6.setQuantity(1);
		mCartItem6.setType("dpub");
		mCartItem6.setPrice(124);
		mCartItem6.setInfo("折扣");
		mCartItem6.setUpdateTime(1111111L);

		CartItem mCartItem7 = new CartItem();
		mCartItem7.setId("7");
		mCartItem7.setCover("");
		mCartItem7.setName("购物车7");
		mCartItem7.setQuantity(1);
		mCartItem7.setType("dpub");
		mCartItem7.setPrice(124);
		mCartItem7.setInfo("折扣");
		mCartItem7.setUpdateTime(1111111L);

		CartItem mCartItem8 = new CartItem();
		mCartItem8.setId("8");
		mCartItem8.setCover("");
		mCartItem8.setName("购物车8");
		mCartItem8.setQuantity(1);
		mCartItem8.setType("dpub");
		mCartItem8.setPrice(124);
		mCartItem8.setInfo("折扣");
		mCartItem8.setUpdateTime(1111111L);

		CartItem mCartItem9 = new CartItem();
		mCartItem9.setId("9");
		mCartItem9.setCover("");
		mCartItem9.setName("购物车9");
		mCartItem9.setQuantity(10);
		mCartItem9.setType("dpub");
		mCartItem9.setPrice(124);
		mCartItem9.setInfo("");
		mCartItem9.setUpdateTime(1111111L);

		CartItem mCartItem10 = new CartItem();
		mCartItem10.setId("10");
		mCartItem10.setCover("");
		mCartItem10.setName("购物车10");
		mCartItem10.setQuantity(3);
		mCartItem10.setType("dpub");
		mCartItem10.setPrice(124);
		mCartItem10.setInfo("折扣");
		mCartItem10.setUpdateTime(1111111L);

		mCartItems.add(mCartItem1);
		mCartItems.add(mCartItem2);
		mCartItems.add(mCartItem3);
		mCartItems.add(mCartItem4);
		mCartItems.add(mCartItem5);
		mCartItems.add(mCartItem6);
		mCartItems.add(mCartItem7);
		mCartItems.add(mCartItem8);
		mCartItems.add(mCartItem9);
		mCartItems.add(mCartItem10);

		return mCartItems;
	}

	/**
	 * 生成订单
	 */
	private Object createOrder(String userName, String goodsuuid,
			String userType, String userId) {
		// A new CloudPlatformsUtils is made per request here and in the helpers below;
		// submitCartGoods calls this on SubmitOrderTask's worker thread.
		CloudPlatformsUtils mUtils = new CloudPlatformsUtils(mContext);
		return mUtils.submitOrder(userName, goodsuuid, userType, userId, 1);
	}

	/**
	 * Result of the last order attempt, written by submitCartGoods on the worker thread and read
	 * by SubmitOrderTask.onPostExecute to choose between opening payment and showing an error.
	 */
	private OrderInfo mOrderInfo;

	// 由购物车提交生成
	private String submitCartGoods(ArrayList<String> uuids) {

		// Returns null when the cart or the uuid list is empty; the task then shows its fixed
		// failure text.
		if (mCartItems == null || mCartItems.size() == 0 || uuids == null
				|| uuids.size() == 0)
			return null;

		String msg = "生成订单失败";
		OrderInfo orderInfo = null;
		ArrayList<CartItem> cartItems = new ArrayList<CartItem>();

		// Selected items are collected in cart order, not selection order, by testing each row's
		// uuid against the list.
		for (int i = 0; i < mCartItems.size(); i++) {

			CartItem mCartItem = mCartItems.get(i);
			String uuid = mCartItem.getUuid();

			if (uuids.contains(uuid)) {
				cartItems.add(mCartItem);
			}
		}

		// 根据登录用户名在活动表中查询相关信息
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				mContext);
		Log.i("", "submitCartGoods");

		// Without a login record, a user name or a user id, no request is sent and the generic
		// failure message is returned with no order stored.
		if (user == null || cartItems == null || cartItems.size() <= 0) {
			mOrderInfo = orderInfo;
			return msg;
		}
		String userName = user.getLoginName();
		String order_from = user.getUserType();
		String userid = user.getUserid();
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userid)) {
			mOrderInfo = orderInfo;
			return msg;
		}

		// Each selected item becomes one JSON entry with keys uuid, resourceType and count, and
		// count is 1 whatever the row's quantity.
		JSONArray goods_array = new JSONArray();
		Log.i("", "userName: " + userName);
		Object obj;
		for (CartItem cartItem : cartItems) {
			JSONObject object = new JSONObject();
			try {
				object.put("uuid", cartItem.getUuid());
				object.put("resourceType", cartItem.getResourceType());
				object.put("count", 1);
				goods_array.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		Log.i("", "json: " + goods_array.toString());

		obj = createOrder(userName, goods_array.toString(), order_from, userid);

		// A JSONObject reply is an error, and its errorcode string becomes the returned message;
		// if that key is missing, the message stays at the generic failure text.
		if (obj instanceof JSONObject) {
			Log.i("", "生成订单失败");
			JSONObject retObj = (JSONObject) obj;
			try {
				msg = retObj.getString("errorcode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.i("", "生成订单成功");
			// Any other reply is read as CloudData and its data parsed into an OrderInfo; if that
			// parse yields null, the message stays at the failure text and no order is stored.
			CloudData mCloudData = (CloudData) obj;
			orderInfo = CloudPlatformsUtils.getJsonItem(OrderInfo.class,
					mCloudData.getData());
			if (orderInfo != null) {
				Log.i("", "orderInfo -getOrderNo: " + orderInfo.getOrderNo());
				Log.i("", "orderInfo  -getIsfree: " + orderInfo.getIsfree());
				Log.i("", "orderInfo  -getTotalMoney: "
						+ orderInfo.getTotalMoney());
				Log.i("", "orderInfo  -getAccountMoney: "
						+ orderInfo.getAccountMoney());
				Log.i("", "orderInfo  -getIosMoney: " + orderInfo.getIosMoney());
				msg = "生成订单成功";
			}
		}

		mOrderInfo = orderInfo;
		return msg;
	}

	/**
	 * 订单生成之后跳转到支付页面
	 * 
	 * @param orderInfo
	 */
	private void gotoCartPayActivity(OrderInfo orderInfo) {
		// Without an order number there is nothing to pay for, so no screen opens.
		if (orderInfo == null || StringUtil.isEmpty(orderInfo.getOrderNo())) {
			return;
		}
		Intent mIntent = new Intent(mContext, CartPayActivity.class);
		mIntent.putExtra("orderId", orderInfo.getOrderNo());
		mIntent.putExtra("totalMoney", orderInfo.getTotalMoney());
		mIntent.putExtra("accountMoney", orderInfo.getAccountMoney());
		// The payment screen receives the order number, total, account amount, overtime and order
		// type 0.
		mIntent.putExtra("orderType", 0);
		mIntent.putExtra("overtime", orderInfo.getOvertime());
		startActivity(mIntent);
	}

	/**
	 * 获取购物车所有商品
	 * 
	 */
	private Object getCartListFromNet(String username) {
		// Makes a blocking network call; it is reached only from the tasks' doInBackground,
		// through getCartList and getCartData.
		CloudPlatformsUtils mUtils = new CloudPlatformsUtils(mContext);
		return mUtils.getCartList(username);
	}

	/**
	 * 删除购物车指定商品
	 * 
	 */
	private Object delCartGoodsFromNet(String username, String uuid) {
		// Makes a blocking network call, reached only from the delete and move paths that the
		// tasks run in doInBackground.
		CloudPlatformsUtils mUtils = new CloudPlatformsUtils(mContext);
		return mUtils.delCartGoods(username, uuid);
	}

	/**
	 * 将购物车中的商品移到收藏夹
	 * 
	 */
	private Object addCartGoodsToFavor(String userId, String uuid,
			String resType) {
		// Makes a blocking network call, reached only from moveCartGoodsByUuid inside
		// DealCartTask's worker thread.
		CloudPlatformsUtils mUtils = new CloudPlatformsUtils(mContext);
		return mUtils.addFavorGoods(userId, uuid, resType);
	}

	/**
	 * 生成订单
	 */
	private Object addOrder(String usename, String json) {
		CloudPlatformsUtils mUtils = new CloudPlatformsUtils(mContext);
		return mUtils.addOrder(usename, json);
	}

	/**
	 * Looks up the active login record and fetches that user's cart. Returns null when there is no
	 * record or the fetch returns an error, and an empty list when the server sends no rows.
	 */
	private ArrayList<CartItem> getCartData() {
		ArrayList<CartItem> cartItem = null;

		// 根据登录用户名在活动表中查询相关信息
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				mContext);
		if (user != null) {
			String userName = user.getLoginName();
			cartItem = getCartList(userName);
		}

		return cartItem;
	}

	/**
	 * 获取购物车所有商品
	 * 
	 */
	private ArrayList<CartItem> getCartList(String username) {
		Log.i("", "getCartList");
		ArrayList<CartItem> cartItems = new ArrayList<CartItem>();

		// A JSONObject reply means an error and yields null, which the tasks replace with an empty
		// list.
		Object obj = getCartListFromNet(username);
		ArrayList<CartGoods> dataList;
		if (obj instanceof JSONObject) {
			Log.i("", "getCartList 1111");
			cartItems = null;
		} else {

			Log.i("", "getCartList 222");

			// The data payload is parsed into CartGoods; a null parse leaves the result empty
			// rather than null.
			dataList = (ArrayList<CartGoods>) CloudPlatformsUtils.getJSONArray(
					CartGoods.class, ((CloudData) obj).getData());

			if (dataList != null) {
				Log.i("", "getCartListFromNet 333, data size: "
						+ dataList.size());

				for (int i = 0; i < dataList.size(); i++) {
					CartGoods cartGoods = dataList.get(i);
					if (cartGoods != null) {

						Log.i("", "dataList " + i + " -getId: "
								+ cartGoods.getId());
						Log.i("", "dataList " + i + " -getCreatedate: "
								+ cartGoods.getCreatedate());
						Log.i("", "dataList " + i + " -getModifydate: "
								+ cartGoods.getModifydate());
						Log.i("", "dataList " + i + " -getQuantity: "
								+ cartGoods.getQuantity());
						Log.i("", "dataList " + i + " -getGoodsorpackage: "
								+ cartGoods.getGoodsorpackage());
						Log.i("", "dataList " + i + " -getSumYear: "
								+ cartGoods.getSumYear());
						Log.i("", "dataList " + i + " -getUserNumBeginYear: "
								+ cartGoods.getUserNumBeginYear());
						Log.i("", "dataList " + i + " -getGoodsname: "
								+ cartGoods.getGoodsname());
						Log.i("", "dataList " + i + " -getGoodsuuid: "
								+ cartGoods.getGoodsuuid());
						Log.i("", "dataList " + i + " -getGoodIcon: "
								+ cartGoods.getGoodsIcon());
						Log.i("", "dataList " + i + " -getUsername: "
								+ cartGoods.getUsername());
						Log.i("", "dataList " + i + " -getType: "
								+ cartGoods.getType());
						Log.i("", "dataList " + i + " -getPrice: "
								+ cartGoods.getPrice());
						Log.i("", "dataList " + i + " -getStartDate: "
								+ cartGoods.getStartDate());
						Log.i("", "dataList " + i + " -getEndDate: "
								+ cartGoods.getEndDate());
						Log.i("", "dataList " + i + " -getEndDate: "
								+ cartGoods.getGoods_form_alias());
						Log.i("",
								"dataList " + i + " -getEndDate: "
										+ cartGoods.getBookType());
						Log.i("",
								"dataList " + i + " -getEndDate: "
										+ cartGoods.getResourceType());

						// Each non-null CartGoods becomes a CartItem; null entries are dropped, so
						// positions in the result can differ from positions in the server's list.
						CartItem cartItem = new CartItem();
						cartItem.setId(cartGoods.getId());
						cartItem.setUuid(cartGoods.getGoodsuuid());
						cartItem.setCover(cartGoods.getGoodsIcon());
						cartItem.setName(cartGoods.getGoodsname());
						// 折扣后的价格
						if (cartGoods.getDiscountPrice() != null
								&& !cartGoods.getDiscountPrice().equals("null"))
						{
							Log.i("cart", "cartGoods.getDiscountPrice()"
									+ cartGoods.getDiscountPrice());
							// The discounted price becomes the item price; a null value or the
							// exact text "null" gives 0. Other text is parsed as a float, e.g.
							// "9.90" becomes 9.9f.
							cartItem.setPrice(Float.parseFloat(cartGoods
									.getDiscountPrice()));
						} else {
							cartItem.setPrice(0);
						}
						// Quantity and modify date follow a similar rule, but their "null" check
						// ignores case; other text is parsed as an int or a long.
						if (cartGoods.getQuantity() != null
								&& !cartGoods.getQuantity().equalsIgnoreCase(
										"null"))
							cartItem.setQuantity(Integer.parseInt(cartGoods
									.getQuantity()));
						else {
							cartItem.setQuantity(0);
						}
						cartItem.setType(cartGoods.getType());
						cartItem.setInfo(null);
						if (cartGoods.getModifydate() != null
								&& !cartGoods.getModifydate().equalsIgnoreCase(
										"null"))
							cartItem.setUpdateTime(Long.parseLong(cartGoods
									.getModifydate()));
						else {
							cartItem.setUpdateTime(0);
						}

						// The sales status copied here is what selectAllCartItems checks to skip
						// off-sale rows; the resource type is reused for favourites and in the
						// order JSON.
						cartItem.setGoods_form_alias(cartGoods
								.getGoods_form_alias());
						cartItem.setBookType(cartGoods.getBookType());
						cartItem.setResourceType(cartGoods.getResourceType());
						cartItem.setResourceId(cartGoods.getResourceId());
						cartItem.setSalesStatus(cartGoods.getSalesStatus());

						Log.i("", "dataList " + i + " -getId: "
								+ cartItem.getId());
						Log.i("", "dataList " + i + " -getUuid: "
								+ cartItem.getUuid());
						Log.i("", "dataList " + i + " -getCover: "
								+ cartItem.getCover());
						Log.i("", "dataList " + i + " -getPrice: "
								+ cartItem.getPrice());
						Log.i("", "dataList " + i + " -getName: "
								+ cartItem.getName());
						Log.i("", "dataList " + i + " -getQuantity: "
								+ cartItem.getQuantity());
						Log.i("", "dataList " + i + " -getType: "
								+ cartItem.getType());
						Log.i("", "dataList " + i + " -getInfo: "
								+ cartItem.getInfo());
						Log.i("", "dataList " + i + " -getUpdateTime: "
								+ cartItem.getUpdateTime());
						Log.i("",
								"dataList " + i + " -getGoods_form_alias: "
										+ cartItem.getGoods_form_alias());
						Log.i("",
								"dataList " + i + " -getBook_type: "
										+ cartItem.getBookType());
						Log.i("",
								"dataList " + i + " -getResourceType: "
										+ cartItem.getResourceType());

						cartItems.add(cartItem);
					}

				}
			}
		}
		return cartItems;
	}

	/**
	 * 删除购物车指定商品
	 * 
	 */
	private void delCartGoods(ArrayList<String> uuids) {
		// 根据登录用户名在活动表中查询相关信息
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				mContext);

		// Without a login record or a user name the delete is skipped silently, and the calling
		// task just reloads the cart.
		if (user == null)
			return;

		String userName = user.getLoginName();
		if (TextUtils.isEmpty(userName))
			return;

		// One request is sent per uuid and the per-item results are ignored, so a failed delete
		// shows only as the item still being there after the reload.
		for (String uid : uuids) {
			delCartGoodsByUuid(userName, uid);
		}
	}

	/**
	 * @param username
	 * @param uuid
	 * @return 删除请求未返回错误时为 true
	 */
	private boolean delCartGoodsByUuid(String username, String uuid) {
		boolean flag = false;
		// An empty user name or uuid returns false with no request.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(uuid)) {
			return false;
		}

		Object obj = delCartGoodsFromNet(username, uuid);
		if (obj instanceof JSONObject) {
			Log.i("", "delCartGoodsByUuid 1111");
		} else {
			if (!(obj instanceof JSONObject)) {

				Log.i("", "delCartGoodsByUuid 222");

			}
			// Any reply that is not a JSONObject, including null, counts as success.
			flag = true;
		}
		return flag;
	}

	/**
	 * 将购物车中的商品移到收藏夹
	 * 
	 */
	private void moveCartGoodsToFavor(ArrayList<String> uuids) {
		// For each uuid, adds the item to favourites under the user id and removes it from the
		// cart only when that add succeeded, so a failed add leaves the item in the cart.
		String uuid;
		boolean flag;
		// 根据登录用户名在活动表中查询相关信息
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				mContext);

		if (user == null)
			return;

		String userName = user.getLoginName();
		String userId = user.getUserid();
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userId))
			return;
		String resType;

		for (String uid : uuids) {
			// Resource type defaults to "0" when the uuid is no longer in mCartItems; if several
			// rows share the uuid, the last match's type is used.
			resType = "0";
			uuid = uid;

			for (int i = 0; i < mCartItems.size(); i++) {

				CartItem mCartItem = mCartItems.get(i);
				String cartItemID = mCartItem.getUuid();
				if (uid.equals(cartItemID)) {
					resType = mCartItem.getResourceType();
				}
			}

			flag = moveCartGoodsByUuid(userId, uuid, resType);

			if (flag) {
				delCartGoodsByUuid(userName, uuid);
			}
		}
	}

	/**
	 * @param userId
	 * @param uuid
	 * @param resType
	 * @return 收藏请求未返回错误时为 true
	 */
	private boolean moveCartGoodsByUuid(String userId, String uuid,
			String resType) {
		boolean flag = false;
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(uuid)) {
			return false;
		}

		Object obj = addCartGoodsToFavor(userId, uuid, resType);
		if (obj instanceof JSONObject) {
			Log.i("", "moveCartGoodsByUuid 1111");
		} else {
			if (!(obj instanceof JSONObject)) {

				Log.i("", "moveCartGoodsByUuid 222");

			}
			flag = true;
		}
		return flag;
	}

	/**
	 * 获取云端数据
	 */
	class GetDataTask extends AsyncTask<String, Integer, String> {
		/**
		 * Set on the worker thread and read in onPostExecute; it stays null when the connectivity
		 * check fails, so the current list is kept.
		 */
		private ArrayList<CartItem> mLoadedItems;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... arg0) {
			String netMsg = "";
			// When the connectivity check fails, the message is returned, but this task's
			// onPostExecute does not show it; it only redraws the existing list.
			if (HttpUtils.checkWiFiActive(mContext)) {

				ArrayList<CartItem> cartItems = getCartData();
				// This runs on the worker thread, so the result is kept for onPostExecute to swap
				// in on the UI thread. An empty or failed fetch gives a fresh empty list, so
				// setData then shows the empty view.
				if (cartItems != null && cartItems.size() > 0) {
					mLoadedItems = cartItems;
				} else {
					mLoadedItems = new ArrayList<CartItem>();
				}

			} else {
				netMsg = "网络未连接";
			}
			return netMsg;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mLoadedItems != null) {
				mCartItems = mLoadedItems;
			}
			setData(mCartItems);
			// complete() ends a pull gesture, so it is called only for loads started by onRefresh,
			// not for the first load or a tab switch.
			if (mPullToRefreshLayout != null && !mAutoLoad) {
				mPullToRefreshLayout.complete();
			}
			mAutoLoad = false;
			// The loading overlay from initView is hidden after the first load that finishes.
			if (mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE) {
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
				mProgressLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 删除单个购物车商品并刷新数据
	 */
	class DelCartTask extends AsyncTask<String, Integer, String> {
		/**
		 * Stays null when the connectivity check fails or the uuid is empty, and onPostExecute
		 * then keeps the old list.
		 */
		private ArrayList<CartItem> mLoadedItems;

		@Override
		protected void onPreExecute() {
			MyAlertMessage.showCustomProgressBar("处理中...", mContext);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String netMsg = "";
			if (HttpUtils.checkWiFiActive(mContext)) {
				// An empty uuid skips both the delete and the reload.
				if (!TextUtils.isEmpty(arg0[0])) { // 删除

					ArrayList<String> cartIds = new ArrayList<String>();
					cartIds.add(arg0[0]);
					delCartGoods(cartIds);

					ArrayList<CartItem> cartItems = getCartData();
					if (cartItems != null && cartItems.size() > 0) {
						mLoadedItems = cartItems;
					} else {
						mLoadedItems = new ArrayList<CartItem>();
					}
				}

			} else {
				netMsg = "网络未连接";
			}
			return netMsg;
		}

		@Override
		protected void onPostExecute(String result) {

			MyAlertMessage.dismissProgress();
			// Only the connectivity message is ever non-empty here, so a toast appears only in
			// that case.
			if (!TextUtils.isEmpty(result)) {
				MyAlertMessage.showToast(result, mContext);
			}
			// Clearing the selection before initData means its unselect pass finds nothing, so no
			// messages are sent for positions from the old list against the new one.
			mSelectedCartItemIndexSet.clear();
			mSelectedCartItemIdSet.clear();
			if (mLoadedItems != null) {
				mCartItems = mLoadedItems;
			}
			initData();
			setData(mCartItems);
		}
	}

	/**
	 * 删除选中商品或将其移入收藏，然后刷新数据
	 */
	class DealCartTask extends AsyncTask<String, Integer, String> {
		/**
		 * Holds the reloaded cart from the worker thread; null when the check fails or the action
		 * string is empty.
		 */
		private ArrayList<CartItem> mLoadedItems;

		@Override
		protected void onPreExecute() {
			MyAlertMessage.showCustomProgressBar("处理中...", mContext);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String netMsg = "";
			if (HttpUtils.checkWiFiActive(mContext)) {
				// The action string selects delete ("del") or move ("move"); any other non-empty
				// string only reloads the cart, and an empty one does nothing.
				if (!TextUtils.isEmpty(arg0[0])) {
					if (arg0[0].equals("del")) { // 删除
						delCartGoods(mSelectedCartItemIdSet);
					} else if (arg0[0].equals("move")) { // 移入收藏

						moveCartGoodsToFavor(mSelectedCartItemIdSet);
					}

					ArrayList<CartItem> cartItems = getCartData();
					if (cartItems != null && cartItems.size() > 0) {
						mLoadedItems = cartItems;
					} else {
						mLoadedItems = new ArrayList<CartItem>();
					}
				}

			} else {
				netMsg = "网络未连接";
			}
			return netMsg;
		}

		@Override
		protected void onPostExecute(String result) {

			MyAlertMessage.dismissProgress();
			if (!TextUtils.isEmpty(result)) {
				MyAlertMessage.showToast(result, mContext);
			}
			// As in DelCartTask, the selection is cleared first, so initData sends no unselect
			// messages for rows that may be gone.
			mSelectedCartItemIndexSet.clear();
			mSelectedCartItemIdSet.clear();
			if (mLoadedItems != null) {
				mCartItems = mLoadedItems;
			}
			initData();
			setData(mCartItems);
		}
	}

	/**
	 * Submits the selected items as an order, reloads the cart, and opens the payment screen if an
	 * order came back.
	 */
	class SubmitOrderTask extends AsyncTask<String, Integer, String> {
		private ArrayList<CartItem> mLoadedItems;

		@Override
		protected void onPreExecute() {
			// Shows both the fragment's ProgressDialog and the shared progress bar; onPostExecute
			// closes both.
			showProgressDialog();
			MyAlertMessage.showCustomProgressBar("生成订单中...", mContext);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String netMsg = "";
			if (HttpUtils.checkWiFiActive(mContext)) {
				// submitCartGoods also stores mOrderInfo, which onPostExecute reads to decide what
				// to show.
				netMsg = submitCartGoods(mSelectedCartItemIdSet);

				// The cart is reloaded whether or not the order succeeded, and swapped in on the UI
				// thread. A failed fetch leaves the list empty rather than null.
				ArrayList<CartItem> cartItems = getCartData();
				mLoadedItems = cartItems != null ? cartItems : new ArrayList<CartItem>();
			} else {
				netMsg = "网络未连接";
			}
			return netMsg;
		}

		@Override
		protected void onPostExecute(String result) {
			MyAlertMessage.dismissProgress();
			if (mLoadedItems != null) {
				mCartItems = mLoadedItems;
			}
			initData();
			setData(mCartItems);
			dismissProgressDialog();
			// A created order opens payment. Otherwise the returned message, an errorcode or
			// failure text, is shown, falling back to a fixed failure text when there is none, as
			// when no request was sent.
			if (mOrderInfo != null) {
				gotoCartPayActivity(mOrderInfo);
			} else {
				if (!TextUtils.isEmpty(result)) {
					MyAlertMessage.showToast(result, mContext);
				} else {
					MyAlertMessage.showToast("生成订单失败!", mContext);
				}
			}
		}
	}

}
