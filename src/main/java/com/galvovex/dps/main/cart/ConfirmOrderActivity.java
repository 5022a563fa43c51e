/*
 * Shows the order-confirmation screen for the cart items the user selected, lets the user pick a
 * courier, a payment method and an address for each shop, keeps the order total current, and
 * submits the order. initData reads a PaperOrderBean from the launching intent, keeps only the
 * cart items that have selected goods, and marks each item's first courier as chosen. The courier
 * popup, the payment dialog and the address screen all change the shared PaperCartItem objects or
 * the stored address, and each change is followed by a call to getTotalMoney and a list refresh.
 * Submitting runs SubmitOrderTask: submitCartGoods builds per-shop JSON off the main thread,
 * stores the parsed order in mOrderInfo, and onPostExecute opens CartPayActivity only when
 * mOrderInfo is set.
 */
package com.galvovex.dps.main.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.bean.AddrBean;
import com.galvovex.dps.main.bean.PaperCartGoodsBean;
import com.galvovex.dps.main.bean.PaperCartItem;
import com.galvovex.dps.main.bean.PaperExpress;
import com.galvovex.dps.main.bean.PaperOrderBean;
import com.galvovex.dps.main.bean.PaperOrderInfo;
import com.galvovex.dps.main.bean.PaperReceiverAddress;
import com.galvovex.dps.main.my.AddressActivity;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.image.ImageDownLoader;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.oblefen.ToastUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单类
 */
public class ConfirmOrderActivity extends Activity implements
		OnClickListener, OnItemClickListener {

	private ImageView mBackView;// 左上角的箭头返回键
	private TextView mConsignee;// 收件人
	private TextView mPhone;// 手机号
	private TextView mSubmit;// 提交订单
	private TextView mReceiverAddress;// 收件地址
	private TextView mDetailAddress;// 详细地址
	/**
	 * initData fills mGoodsCount with the order's goods count, but initView hides it; mTotalMoney
	 * shows the result of getTotalMoney prefixed with ¥.
	 */
	private TextView mGoodsCount, mTotalMoney;

	private PopupWindow mPopWindow;// 弹出分销模式
	/**
	 * This starts out as the main goods list in initView, but createPopup reassigns it to the
	 * popup's courier list, so after the first popup it no longer refers to the main list.
	 */
	private ListView mDistributionListView;// 分销列表
	private TextView mClose;// 关闭按钮

	private PopAdapter mPopAdapter;// 分销模式适配器
	private RelativeLayout mAddress;

	/**
	 * The adapter, getTotalMoney and submitCartGoods all share this list, and its PaperCartItem
	 * objects are changed in place (courier selection, online-payment flag, total postage), so
	 * every screen reads the same state.
	 */
	private ArrayList<PaperCartItem> mSelectedCartList;// 选择的购物车列表
	/**
	 * Starts empty and is filled from the default address in initData or from the AddressActivity
	 * result; submitCartGoods refuses to submit until name, phone and address are all non-empty.
	 */
	private PaperReceiverAddress mPaperReceiverAddress = new PaperReceiverAddress();
	private int mPosition;
	private String mExpressJson;// 快递的json

	/**
	 * Written by submitCartGoods on the background thread and read by onPostExecute; onPreExecute
	 * resets it to null so an earlier order is never reopened.
	 */
	private PaperOrderInfo mOrderInfo;

	private ConfirmOrderAdapter mConfirmOrderAdapter;// 适配器

	String url = "mqqwpa://im/chat?chat_type=wpa&uin=10000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		
		StatusBarUtil.setColor(this, Color.WHITE, 1);

		// Views must be looked up before listeners are attached and before initData writes into
		// them, which is why these three calls run in this order.
		initView();
		setClickEvent();
		initData();
	}

	private void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mConsignee = (TextView) findViewById(R.id.tv_specific_consignee);
		mReceiverAddress = (TextView) findViewById(R.id.tv_specific_receiver_address);
		mDetailAddress = (TextView) findViewById(R.id.tv_specific_receiver_address2);
		mPhone = (TextView) findViewById(R.id.tv_telephone);
		mSubmit = (TextView) findViewById(R.id.tv_submit_order);
		mDistributionListView = (ListView) findViewById(R.id.lv_confirm_goods);
		mAddress = (RelativeLayout) findViewById(R.id.rl_secondLayout);
		mGoodsCount = (TextView) findViewById(R.id.tv_left_price);
		mTotalMoney = (TextView) findViewById(R.id.tv_price_number);
		mGoodsCount.setVisibility(View.GONE);
	}

	private void initData() {
		//取出传过来的数据
		PaperOrderBean paperOrder = (PaperOrderBean) getIntent().getSerializableExtra("paperOrder");
		String goodsCount = paperOrder.getGoodsCount();
		ArrayList<PaperReceiverAddress> addressList = paperOrder.getPaperReceiverAddressList();
		// Filtering happens first because both the total and the adapter read mSelectedCartList.
		mSelectedCartList = getAllSelectedCartItems(paperOrder.getCartGoodsItems());
		
		mGoodsCount.setText(goodsCount);
		// 取默认地址显示
		if (addressList != null && addressList.size() > 0) {
			for (int i = 0; i < addressList.size(); i++) {
				if (addressList.get(i) != null
						&& addressList.get(i).getAddressDefault().equals("1")) {
					mConsignee.setText(addressList.get(i).getReceiverName());
					mReceiverAddress.setText(addressList.get(i).getReceiverArea());
					mDetailAddress.setText(addressList.get(i).getReceiverAddress());
					mPhone.setText(addressList.get(i).getReceiverPhone());

					// The fields are copied into mPaperReceiverAddress because submission reads
					// the address from there, not from the text views.
					mPaperReceiverAddress.setReceiverAddress(addressList.get(i).getReceiverAddress());
					mPaperReceiverAddress.setReceiverArea(addressList.get(i).getReceiverArea());
					mPaperReceiverAddress.setReceiverName(addressList.get(i).getReceiverName());
					mPaperReceiverAddress.setReceiverPhone(addressList.get(i).getReceiverPhone());
					break;
				}
			}
		}

		// getTotalMoney also writes each item's totalPostageMoney, which the adapter's rows read,
		// so it must run before the rows are drawn.
		mTotalMoney.setText("¥" + Formater.formatPrice(getTotalMoney(mSelectedCartList)));
		
		mConfirmOrderAdapter = new ConfirmOrderAdapter(ConfirmOrderActivity.this, mSelectedCartList);
		mDistributionListView.setAdapter(mConfirmOrderAdapter);

	}

	/**
	 * 返回含有被选中商品的购物车项，并默认选中每项的第一个快递
	 */
	private ArrayList<PaperCartItem> getAllSelectedCartItems(ArrayList<PaperCartItem> cartList) {
		// Every input item gets its first courier marked as selected, even items that are later
		// dropped, and other couriers are not cleared; an item is kept only if its goods list has
		// at least one selected entry. For example, items A (no goods selected) and B (one
		// selected) give [B]. A null or empty input yields an empty list, never null.
		ArrayList<PaperCartItem> selectedCartItems = new ArrayList<PaperCartItem>();
		if(cartList != null && cartList.size() > 0) {
			for (int i = 0; i < cartList.size(); i++) {
				PaperCartItem cartItem = cartList.get(i);
				ArrayList<PaperExpress> expressList = cartItem.getExpresses();
				if(expressList != null && expressList.size() > 0) {
					PaperExpress express = expressList.get(0);
					express.setSelect(true);
				}
				boolean selected = false;
				ArrayList<PaperCartGoodsBean> goodsList = cartItem.getGoods();
				if(goodsList != null && goodsList.size() > 0) {
					for (int j = 0; j < goodsList.size(); j++) {
						PaperCartGoodsBean goods = goodsList.get(j);
						if(goods.isSelect()) {
							selected = true;
							break;
						}
					}
					if(selected) {
						selectedCartItems.add(cartItem);
					}
				}
			}
			return selectedCartItems;
		}
		return selectedCartItems;
	}

	/**
	 * 返回被选中的商品总额
	 */
	private String getTotalMoney(ArrayList<PaperCartItem> cartList) {

		// For each shop, postage comes from the selected courier: the first selected goods line
		// costs first + (quantity − 1) × increase, and each later selected line adds increase ×
		// quantity. Example: first 10, increase 2, line one 3 × 20, line two 2 × 15 gives postage
		// 10 + 4 + 4 = 18 and goods 90. With a free-postage threshold of 100 the postage is still
		// due, so an online-payment shop adds 108. A 满80减5 offer then subtracts 5, giving 103.
		float totalMoney = 0;

		if (cartList != null && cartList.size() > 0) {

			for (int i = 0; i < cartList.size(); i++) {
				PaperCartItem cartItem = cartList.get(i);


				Log.i("", "cartItem.getCpFreePostageMoney(): " + cartItem.getCpFreePostageMoney());
				// 每个商店包邮的钱数
				float cpFreePostageMoney = 0;

				// An empty threshold stays 0, so any goods total qualifies for free postage. A
				// threshold of "-1" fails the >= 0 test below, so postage always applies.
				if (!StringUtil.isEmpty(cartItem.getCpFreePostageMoney())) {
					cpFreePostageMoney = Float.parseFloat(cartItem.getCpFreePostageMoney());
				}

				ArrayList<PaperCartGoodsBean> goodsList = cartItem.getGoods();
				ArrayList<PaperExpress> expressList = cartItem.getExpresses();
				// A shop with no couriers contributes nothing to the total, not even its goods,
				// because all the summing happens inside this branch.
				if (expressList != null && expressList.size() > 0) {
					float firstPostMoney = 0;
					float incPostMoney = 0;

					float totalGoodsMoney = 0;
					float totalPostMoney = 0;
					for (int p = 0; p < expressList.size(); p++) {
						PaperExpress pe = expressList.get(p);
						// If more than one courier is marked, the last marked one's prices win. An
						// empty price string leaves the value at 0.
						if (pe.isSelect()) {
							if (!StringUtils.isEmpty(pe.getFirstPostageMoney())) {
								firstPostMoney = Float.parseFloat(pe.getFirstPostageMoney());
							}
							if (!StringUtils.isEmpty(pe.getIncreasePostageMoney())) {
								incPostMoney = Float.parseFloat(pe.getIncreasePostageMoney());
							}
						}
					}

					if (goodsList != null && goodsList.size() > 0) {

						boolean firstgoods = true;
						for (int j = 0; j < goodsList.size(); j++) {
							if (goodsList.get(j).isSelect()) {
								float bookpriceold = Float.parseFloat(goodsList.get(j).getPaperbookPrice());// 原价
								float bookpricedis = 0;// 折扣价
								// A discount price that is missing or does not parse stays 0, so
								// the original price is used; a parsed discount is used only when
								// it is positive and lower than the original.
								try {
									bookpricedis=Float.parseFloat(goodsList.get(j).getDiscountPrice());
								}catch (Exception e) {
								}
								float bookprice=bookpriceold;
								if(bookpricedis>0){
									if(bookpriceold>bookpricedis){
										bookprice=bookpricedis;
									}
								}
								float quantity = Float.parseFloat(goodsList.get(j).getQuantity());

							if (firstgoods) {
								firstgoods = false;
								totalPostMoney = firstPostMoney + (quantity - 1) * incPostMoney;
							} else {
								totalPostMoney += (incPostMoney * quantity);
							}
							totalGoodsMoney += (bookprice * quantity);
							}
						}
					}

					// The "0" written here is the exact string the adapter checks for to show the
					// courier name instead of a postage amount.
					if (totalGoodsMoney >= cpFreePostageMoney && cpFreePostageMoney >= 0) {
						totalMoney += totalGoodsMoney;
						cartItem.setTotalPostageMoney("0");
					} else {
						// 先判断是否是在线支付
						if (cartItem.isOnlineBuy()) {
							totalMoney += totalGoodsMoney + totalPostMoney;
						} else {
							totalMoney += totalGoodsMoney;
						}
						cartItem.setTotalPostageMoney(totalPostMoney+"");
					}
					Log.i("", "totalGoodsMoney: " + totalGoodsMoney);
					Log.i("", "totalPostMoney: " + totalPostMoney);
					// This is the same condition the adapter uses to show the 满X减Y label. The
					// discount is subtracted once per shop when goods alone reach the standard
					// amount, whether or not postage was charged.
					if (cartItem.getStandardMoney() != null
							&& !"0".equals(cartItem.getStandardMoney())) {
						if (totalGoodsMoney >= Float.parseFloat(cartItem
								.getStandardMoney())) {
							totalMoney -= Float.parseFloat(cartItem
									.getDiscountMoney());
						}
					}
				}
			}
		}

		// The float is returned as a string, for example "103.0", and callers pass it through
		// Formater.formatPrice for display.
		return totalMoney + "";
	}

	/**
	 * Only these three views are registered here; the popup's close button and the payment
	 * dialog's buttons get onClick when those windows are built.
	 */
	private void setClickEvent() {
		mBackView.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mAddress.setOnClickListener(this);
	}

	/**
	 * 弹出设置配送方式的POPUP
	 */
	@SuppressWarnings("deprecation")
	private void createPopup(View view, ArrayList<PaperExpress> expressList) {

		// A new PopupWindow is built on every call, and the shared list field is repointed at the
		// popup's list. Nothing is shown for a null or empty courier list.
		if (expressList != null && expressList.size() != 0) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View layoutView = inflater.inflate(R.layout.dialog_distribution,
					null);
			mPopWindow = new PopupWindow(layoutView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, false);

			mDistributionListView = (ListView) layoutView
					.findViewById(R.id.lv_mode_of_distribution);
			mClose = (TextView) layoutView.findViewById(R.id.tv_close);

			mPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
			// A non-null background is what lets the popup react to outside touches on older
			// Android versions, so tapping outside dismisses it and triggers the recalculation in
			// onDismiss.
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);
			mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (mConfirmOrderAdapter != null) {
						mTotalMoney.setText("¥"
								+ Formater.formatPrice(getTotalMoney(mSelectedCartList)));
						mConfirmOrderAdapter.notifyDataSetChanged();
					}
				}
			});

			mClose.setOnClickListener(this);

			mDistributionListView.setOnItemClickListener(this);
			mPopWindow
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			// The adapter gets the cart item's own courier list, so a selection in the popup
			// writes straight into that PaperCartItem.
			mPopAdapter = new PopAdapter(ConfirmOrderActivity.this, expressList);
			mDistributionListView.setAdapter(mPopAdapter);

			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
				return;
			}
			// The anchor view only supplies a window token; the popup sits at the bottom of the
			// screen.
			mPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {

		// This one listener handles the back arrow, the address row, the submit button, the popup
		// close button and the three payment-dialog buttons.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_secondLayout:
			gotoUserAddressActivity();
			break;
		case R.id.tv_submit_order:
			
			// A new task is created on each tap because an AsyncTask instance can be executed only
			// once.
			SubmitOrderTask submitOrderTask = new SubmitOrderTask();
			submitOrderTask.execute();

			break;

		case R.id.tv_close:
			
			// After a courier change, the total is recomputed and the list refreshed, so the row's
			// postage text updates.
			if (mPopWindow != null) {
				mPopWindow.dismiss();
				if (mConfirmOrderAdapter != null) {
					mTotalMoney.setText("¥"
							+ Formater.formatPrice(getTotalMoney(mSelectedCartList)));
					mConfirmOrderAdapter.notifyDataSetChanged();
				}
			}
			break;

		case R.id.pay_online: // 在线支付
			payMethodDialg.dismiss();
			// currtClickItem is the row index that createPayMethod recorded. The total is
			// recomputed because the payment method decides whether that shop's postage is
			// counted.
			if (currtClickItem != -1) {
				mSelectedCartList.get(currtClickItem).setOnlineBuy(true);
				mTotalMoney.setText("¥"
						+ Formater.formatPrice(getTotalMoney(mSelectedCartList)));
				mConfirmOrderAdapter.notifyDataSetChanged();
			}

			break;

		case R.id.pay_unonline: // 运费到付
			payMethodDialg.dismiss();
			if (currtClickItem != -1) {
				mSelectedCartList.get(currtClickItem).setOnlineBuy(false);
				mTotalMoney.setText("¥"
						+ Formater.formatPrice(getTotalMoney(mSelectedCartList)));
				mConfirmOrderAdapter.notifyDataSetChanged();
			}

			break;

		case R.id.pay_close: // 关闭
			if (payMethodDialg != null && payMethodDialg.isShowing()) {
				payMethodDialg.dismiss();
			}
			break;

		default:
			break;
		}

	}

	// 判断是否安装了QQ
	public boolean isQQClientAvailable() {
		final PackageManager packageManager = this.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equalsIgnoreCase("com.tencent.qqlite")
						|| pn.equalsIgnoreCase("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}

	// 判断手机中是否有可以处理该Intent的程序
	public boolean isValidIntent(Intent aIntent) {
		// Returns true when at least one activity can handle the intent, so startActivity is never
		// called for an intent nobody handles.
		final PackageManager packageManager = this.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(aIntent, 0);
		return !list.isEmpty();
	}

	private void gotoUserAddressActivity() {
		Intent intent = new Intent(ConfirmOrderActivity.this, AddressActivity.class);
		// The "result" extra asks AddressActivity to return a chosen address instead of just
		// managing addresses. The reply arrives in onActivityResult.
		intent.putExtra("result", true);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("", "onActivityResult");
		// Only the result code is checked, not the request code. AddressActivity must finish with
		// result code 0 and an AddrBean under "addr" for the choice to be applied.
		switch (resultCode) {
		case 0:
			Log.i("", "onActivityResult 111");
			if (data != null) {
				Log.i("", "onActivityResult 222");
				AddrBean address = (AddrBean) data.getSerializableExtra("addr");
				if (address != null) {
					Log.i("", "onActivityResult 333");
					// The stored address used for submission and the visible labels are both
					// updated, so they stay in step.
					mPaperReceiverAddress.setReceiverAddress(address.receiverAddress);
					mPaperReceiverAddress.setReceiverArea(address.receiverArea);
					mPaperReceiverAddress.setReceiverName(address.receiverName);
					mPaperReceiverAddress.setReceiverPhone(address.receiverPhone);
					mConsignee.setText(address.receiverName);
					mReceiverAddress.setText(address.receiverArea);
					mDetailAddress.setText(address.receiverAddress);
					mPhone.setText(address.receiverPhone);
					
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created lazily by the first createPayMethod call and reused afterwards. currtClickItem stays
	 * −1 until a row opens the dialog, and the pay buttons ignore clicks while it is −1.
	 */
	private Dialog payMethodDialg;
	private int currtClickItem = -1;

	/**
	 * The dialog layout and its listeners are set up only once. The row position is stored before
	 * show() so pay_online and pay_unonline know which shop to update. The width is set to the
	 * full display width.
	 */
	private void createPayMethod(int position) {
		if (payMethodDialg == null) {
			payMethodDialg = new Dialog(this, R.style.AlertDialogStyle);
			LinearLayout shareLayout = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.pay_method_layout, null);
			shareLayout.findViewById(R.id.pay_online).setOnClickListener(this);
			shareLayout.findViewById(R.id.pay_unonline)
					.setOnClickListener(this);
			shareLayout.findViewById(R.id.pay_close).setOnClickListener(this);
			payMethodDialg.setContentView(shareLayout);
			Window window = payMethodDialg.getWindow();
			window.setWindowAnimations(R.style.DialogAnim);

			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.width = getWindowManager().getDefaultDisplay()
					.getWidth();
			layoutParams.x = 0;
			layoutParams.y = getWindowManager().getDefaultDisplay().getHeight();
			payMethodDialg.onWindowAttributesChanged(layoutParams);
		}

		if (payMethodDialg.isShowing()) {
			payMethodDialg.dismiss();
		}
		currtClickItem = position;
		payMethodDialg.show();
	}

	/**
	 * 开始提交订单
	 */
	class SubmitOrderTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			mOrderInfo = null;
			MyAlertMessage.showCustomProgressBar("生成订单中...", ConfirmOrderActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			// The submission is attempted only when HttpUtils.checkWiFiActive returns true;
			// otherwise the not-connected message is returned.
			if (HttpUtils.checkWiFiActive(ConfirmOrderActivity.this)) {
				msg = submitCartGoods();
			} else {
				msg = "网络未连接";
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			MyAlertMessage.dismissProgress();
			// Success is judged by mOrderInfo, not by the message text. A null or empty message
			// falls back to the generic failure toast.
			if (mOrderInfo != null) {
				gotoCartPayActivity(mOrderInfo);
			} else if (!TextUtils.isEmpty(msg)) {
				MyAlertMessage.showToast(msg, ConfirmOrderActivity.this);
			} else {
				MyAlertMessage.showToast("生成订单失败!", ConfirmOrderActivity.this);
			}
		}
	}

	/**
	 * 购物车提交订单
	 * @return
	 */
	private String submitCartGoods() {
		// cpPaperBookJson:
		// [{"cpLoginName":"test1","cpExpressType":"ss",paymentMethod:"1",
		// "papersBookJson":[{"paperBookId":"bbb1","count":"1"},
		// {"paperBookId":"ccc2","count":"1"}]},
		// {"cpLoginName":"test2","cpExpressType":"ss",paymentMethod:"2",
		// "papersBookJson":[{"paperBookId":"ddd","count":"1"},
		// {"paperBookId":"sss","count":"1"}]}]

		String msg = "生成订单失败";
		// Stays null on every early return and failure path, so mOrderInfo ends up null and
		// onPostExecute shows the message instead of opening payment.
		PaperOrderInfo orderInfo = null;
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				ConfirmOrderActivity.this);
		Log.i("", "submitCartGoods");
		// With no activated user, an empty selection or an empty login name, nothing is sent and
		// the default failure message is returned.
		if (user != null && mSelectedCartList != null
				&& mSelectedCartList.size() > 0) {
			String userName = user.getLoginName();

			if (!TextUtils.isEmpty(userName)) {
				Log.i("", "userName: " + userName);

				JSONArray jsonCpPaperBookItems = new JSONArray();
				for (PaperCartItem cartItem : mSelectedCartList) {
					JSONArray jsonPaperBooks = new JSONArray();
					ArrayList<PaperCartGoodsBean> goodsList = cartItem.getGoods();
					// Only selected goods are sent. Every item here has at least one, because
					// getAllSelectedCartItems dropped the rest.
					for (PaperCartGoodsBean goods : goodsList) {
						if (!goods.isSelect()) {
							continue;
						}
						JSONObject jsonBook = new JSONObject();
						try {
							jsonBook.put("paperBookId", goods.getPaperbookId());
							jsonBook.put("count", goods.getQuantity());
							jsonPaperBooks.put(jsonBook);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					JSONObject jsonCpBookItem = new JSONObject();
					try {
						jsonCpBookItem.put("cpLoginName", cartItem.getCpLoginName());
						ArrayList<PaperExpress> expressList = cartItem.getExpresses();
						if (expressList != null) {
							boolean selected = false;
							// The first selected courier's type id is sent. A shop with no
							// selected courier, or with a null courier list, aborts the whole
							// submission.
							for (PaperExpress express : expressList) {
								if (express.isSelect()) {
									jsonCpBookItem.put("cpExpressType", express.getExpressTypeId());
									selected = true;
									break;
								}
							}
							if (!selected) {
								return "生成订单失败, 请选择快递!";
							}
						} else {
							return "生成订单失败, 请选择快递!";
						}
						jsonCpBookItem.put("papersBookJson", jsonPaperBooks);

						// 2 stands for online payment and 1 for freight collect, matching the
						// isOnlineBuy flag set from the payment dialog.
						if (cartItem.isOnlineBuy()) {
							jsonCpBookItem.put("paymentMethod", 2);
						} else {
							jsonCpBookItem.put("paymentMethod", 1);
						}
						
						jsonCpPaperBookItems.put(jsonCpBookItem);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				String cpPaperBookJson = jsonCpPaperBookItems.toString();
				Log.i("", "cpPaperBookJson: " + cpPaperBookJson);
				// The address is checked only after the shop JSON is built, so a missing courier
				// is reported before a missing address.
				if (mPaperReceiverAddress == null
						|| StringUtil.isEmpty(mPaperReceiverAddress.getReceiverName())
						|| StringUtil.isEmpty(mPaperReceiverAddress.getReceiverPhone())
						|| StringUtil.isEmpty(mPaperReceiverAddress.getReceiverAddress())) {
					return "生成订单失败,请选择收货地址!";
				}

				JSONObject jsonExpress = new JSONObject();
				try {
					jsonExpress.put("receiverName", mPaperReceiverAddress.getReceiverName());
					jsonExpress.put("receiverPhone", mPaperReceiverAddress.getReceiverPhone());
					jsonExpress.put("receiverAddress", mPaperReceiverAddress.getReceiverAddress());
					jsonExpress.put("receiverArea", mPaperReceiverAddress.getReceiverArea());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String expressJson = jsonExpress.toString();
				Log.i("", "expressJson: " + expressJson);
				// The receiver JSON goes in as the address argument. A JSONObject result means
				// failure, and its "errorcode" string becomes the message; any other result is
				// treated as CloudData whose data is parsed into PaperOrderInfo.
				Object object = addPaperOrderFromNet(userName,expressJson,cpPaperBookJson);
				boolean isTrue=object instanceof JSONObject;
				if(isTrue){
					Log.i("", "生成订单失败");
					JSONObject jsObject=(JSONObject) object;
					try {
						msg=jsObject.getString("errorcode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Log.i("", "生成订单成功");
					CloudData cloudData=(CloudData) object;
					orderInfo= CloudPlatformsUtils.getJsonItem(PaperOrderInfo.class, cloudData.getData());
					if (orderInfo != null) {
						Log.i("", "orderInfo -getOrderId: " + orderInfo.getOrderId());
						Log.i("", "orderInfo  -getOrderMoney: " + orderInfo.getOrderMoney());
						msg="生成订单成功";
					}
				}
				
			}
		}
		// This assignment happens on the background thread before onPostExecute runs, so the
		// result is visible when onPostExecute reads it.
		mOrderInfo = orderInfo;
		return msg;
	}
	private Object addPaperOrderFromNet(String loginName, String reciverAddress,
			String paperOrders) {
		// A fresh CloudPlatformsUtils is created for each submission.
		CloudPlatformsUtils utils = new CloudPlatformsUtils(ConfirmOrderActivity.this);
		return utils.addPaperBookOrders(loginName, reciverAddress, paperOrders);
	}

	private void gotoCartPayActivity(PaperOrderInfo orderInfo) {
		// Navigation happens only when the order has a non-empty id. CartPayActivity receives the
		// id, the server-side order total, the overtime value and orderType 1.
		if (orderInfo != null && !StringUtil.isEmpty(orderInfo.getOrderId())) {
			Intent intent = new Intent(ConfirmOrderActivity.this, CartPayActivity.class);
			intent.putExtra("orderId", orderInfo.getOrderId());
			intent.putExtra("totalMoney", orderInfo.getOrderMoney());// 订单总额
			intent.putExtra("overtime", orderInfo.getOvertime());
			intent.putExtra("orderType", 1);
			
			startActivity(intent);
		}
	}

	/**
	 * This is registered on the popup's courier list but does nothing, so courier choice happens
	 * only through each row's select button in PopAdapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * ListView中的显示适配器
	 */
	class ConfirmOrderAdapter extends BaseAdapter {

		private Context mContext;
		ArrayList<PaperCartItem> cartList;

		/**
		 * The adapter keeps the activity's own list, so in-place changes appear after
		 * notifyDataSetChanged without passing a new list.
		 */
		public ConfirmOrderAdapter(Context context, ArrayList<PaperCartItem> cartList) {
			this.mContext = context;
			this.cartList = cartList;
		}

		@Override
		public int getCount() {
			return cartList != null ? cartList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return cartList != null ? cartList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each row shows one shop: its name, the selected courier's postage line, its selected
		 * goods, the free-postage and full-reduction labels, the payment method, and a QQ contact
		 * button when the shop has a QQ number.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			final PaperCartItem cartItem = cartList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_new_confirm_order, null);
				mHolder = new ViewHolder();
				mHolder.dealerName = (TextView) convertView
						.findViewById(R.id.tv_delaer_name);
				mHolder.container = (LinearLayout) convertView
						.findViewById(R.id.ll_goods_contains);
				mHolder.distributionPrice = (TextView) convertView
						.findViewById(R.id.tv_distribution_price);
				mHolder.distributionPrice1 = (TextView) convertView
						.findViewById(R.id.tv_distribution_price1);
				mHolder.distribution = (TextView) convertView
						.findViewById(R.id.tv_despatch_detail);
				mHolder.distributionMode = (RelativeLayout) convertView
						.findViewById(R.id.rl_distribution_mode);

				mHolder.tvPostMoney = (TextView) convertView
						.findViewById(R.id.tv_postagemoney);

				mHolder.tvFullSubtraction = (TextView) convertView
						.findViewById(R.id.tv_fullSubtraction);

				mHolder.payMethod = (TextView) convertView.findViewById(R.id.pay_method_tv);

				mHolder.qqCall = convertView.findViewById(R.id.qq_call);

				mHolder.payMethodBtn = convertView
						.findViewById(R.id.pay_method_but);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			mHolder.dealerName.setText(cartItem.getCpShowName());
			final ArrayList<PaperExpress> expressList = cartItem.getExpresses();
			if (expressList != null && expressList.size() > 0) {
				for (int p = 0; p < expressList.size(); p++) {
					PaperExpress pe = expressList.get(p);
					if (pe != null && pe.isSelect()) {
						// 设置默认分销模式
						String firstPostMoney = Formater.formatPrice(pe.getFirstPostageMoney());
						String incPostMoney = Formater.formatPrice(pe.getIncreasePostageMoney());
						// totalPostageMoney is written by getTotalMoney. "0" means free postage,
						// so the row shows the courier name and its free-postage label; any other
						// value shows the postage amount.
						if (!StringUtil.isEmpty(cartItem.getTotalPostageMoney())) {
							if (cartItem.getTotalPostageMoney().equals("0")) {
								mHolder.distributionPrice.setText(pe.getExpressName() + ":");
								mHolder.distributionPrice1.setVisibility(View.VISIBLE);
							} else {
								mHolder.distributionPrice.setText("快递¥"
										+ cartItem.getTotalPostageMoney());
								mHolder.distributionPrice1.setVisibility(View.GONE);
							}
						}
						mHolder.distribution.setText("第一件" + firstPostMoney + "元，第二件起每件"
								+ incPostMoney + "元");
					}
				}
			}
			// 动态添加布局
			mHolder.container.removeAllViews();
			final ArrayList<PaperCartGoodsBean> goodsList = cartItem.getGoods();

			// The container was just emptied because a recycled row still holds the previous
			// shop's goods views, so one view per selected goods is inflated again on every bind.
			if (goodsList != null && goodsList.size() > 0) {
				for (int g = 0; g < goodsList.size(); g++) {
					PaperCartGoodsBean goods = goodsList.get(g);
					if (goods != null && goods.isSelect()) {
						View view = LayoutInflater.from(mContext).inflate(
								R.layout.item_confirm_order, null);
						ImageView cover = (ImageView) view.findViewById(R.id.iv_good_cover);
						TextView name = (TextView) view.findViewById(R.id.tv_good_name);
						TextView price = (TextView) view.findViewById(R.id.tv_good_price);
						TextView number = (TextView) view.findViewById(R.id.tv_good_number);
						mHolder.container.addView(view);
						name.setText(goods.getPaperbookName());
						
						String priceNum = Formater.formatPrice(goods.getPaperbookPrice());
						// The row shows the raw discount price whenever it is non-null and not
						// "0"; otherwise it shows the formatted original price.
						if (goods.getDiscountPrice() != null && !"0".equals(goods
								.getDiscountPrice())) {
							priceNum = goods.getDiscountPrice();
						}
						price.setText("¥" + priceNum);
						number.setText("x" + goods.getQuantity());
						ImageDownLoader.loadImageFromNet(goods.getIconUrl(), cover,
								R.drawable.book_cover);
					}
				}
			}

			// The popup gets this row's courier list, so choices made there apply to this shop
			// only; mBackView is used only as the anchor.
			mHolder.distributionMode.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("", "kuaidi");
					createPopup(mBackView, expressList);
				}
			});
			// A threshold of "-1" or an empty one hides the label, "0" shows 包邮, and any other
			// value shows 满X包邮.
			if (!StringUtil.isEmpty(cartItem.getCpFreePostageMoney())) {
				if (cartItem.getCpFreePostageMoney().equals("-1")) {
					mHolder.tvPostMoney.setVisibility(View.GONE);
				} else {

					mHolder.tvPostMoney.setVisibility(View.VISIBLE);
					if (cartItem.getCpFreePostageMoney().equals("0")) {
						mHolder.tvPostMoney.setText("包邮");
					} else {
						mHolder.tvPostMoney.setText("满" + cartItem.getCpFreePostageMoney()
								+ "包邮");
					}
				}

			} else {
				mHolder.tvPostMoney.setVisibility(View.GONE);
			}

			if (cartItem.getStandardMoney() != null
					&& !"0".equals(cartItem.getStandardMoney())) {
				mHolder.tvFullSubtraction.setVisibility(View.VISIBLE);
				mHolder.tvFullSubtraction.setText("满" + cartItem.getStandardMoney()
						+ "减" + cartItem.getDiscountMoney());

			} else {
				mHolder.tvFullSubtraction.setVisibility(View.GONE);
			}

			if (cartItem.isOnlineBuy()) {
				mHolder.payMethod.setText("在线支付");
			} else {
				mHolder.payMethod.setText("运费到付");
			}

			// position is captured as final so the dialog later updates the item at this index
			// through currtClickItem.
			mHolder.payMethodBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					createPayMethod(position);

				}
			});

			String cpQq = cartItem.getCpQq();
			// The QQ button appears only when the number is non-null, non-empty and not the
			// literal text "null".
			if (cpQq != null && !"".equals(cpQq) && !"null".equals(cpQq)) {

				mHolder.qqCall.setVisibility(View.VISIBLE);
				mHolder.qqCall.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isQQClientAvailable()) {
							ToastUtil.showMessage(ConfirmOrderActivity.this, "该设备未安装QQ！");
						} else {
							// The chat link uses the shop's own number and is launched only if
							// some installed app can resolve it.
							String url = "mqqwpa://im/chat?chat_type=wpa&uin="
									+ cartItem.getCpQq();
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							if (isValidIntent(intent)) {
								startActivity(intent);
							}
						}
					}
				});
			} else {
				mHolder.qqCall.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Caches the row's child views in the convertView tag so recycled rows skip repeated
		 * lookups.
		 */
		class ViewHolder {
			private TextView dealerName;
			private LinearLayout container;
			private TextView distribution;
			private TextView distributionPrice;
			private TextView distributionPrice1;
			private RelativeLayout distributionMode;
			public TextView tvPostMoney;
			public TextView tvFullSubtraction;
			public View qqCall;
			public TextView payMethod;
			public View payMethodBtn;
		}
	};

	/**
	 * 分销模式列表项的适配器
	 */
	class PopAdapter extends BaseAdapter {

		private Context mContext;
		ArrayList<PaperExpress> expressList;

		/**
		 * Receives the cart item's courier list itself, not a copy, so selections change the
		 * PaperCartItem that getTotalMoney and submitCartGoods later read.
		 */
		public PopAdapter(Context context, ArrayList<PaperExpress> expressList) {
			this.mContext = context;
			this.expressList = expressList;
		}

		@Override
		public int getCount() {
			return expressList != null ? expressList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return expressList != null ? expressList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mHolder;
			final PaperExpress paperExpress = expressList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_distribution_listview, null);
				mHolder = new ViewHolder();
				mHolder.name = (TextView) convertView
						.findViewById(R.id.tv_distribution_name);
				mHolder.flag = (ImageButton) convertView.findViewById(R.id.ib_select);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			mHolder.name.setText(paperExpress.getExpressName());

			// The icon reflects the isSelect flag, which the click handler below rewrites for the
			// whole list.
			if (paperExpress.isSelect()) {
				mHolder.flag.setImageResource(R.drawable.cart_selected);
			} else {
				mHolder.flag.setImageResource(R.drawable.cart_unselect);
			}
			mHolder.flag.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing every entry before marking the tapped one keeps exactly one courier
					// selected per shop. The total is not recomputed here; that happens when the
					// popup is dismissed.
					for (int i = 0; i < expressList.size(); i++) {
						expressList.get(i).setSelect(false);
					}
					paperExpress.setSelect(true);
					PopAdapter.this.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class ViewHolder {
			private TextView name;
			private ImageButton flag;
		}
	};
}
