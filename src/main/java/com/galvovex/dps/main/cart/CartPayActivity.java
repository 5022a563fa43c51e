/*
 * Shows an order's number, total, deadline and wallet balance taken from the launching Intent, and
 * lets the user pick one payment method and pay. onCreate reads the extras, initView binds views
 * and formats amounts, and loadData fetches the balance in the background; when the total is
 * "0.00" it switches on the virtual-money method and opens PayDialog straight away. A single click
 * listener keeps the choice in four boolean flags plus mPayWay. "Go to pay" sends Alipay and
 * WeChat to their own launchers and any other nonzero choice to PayTask, which runs virtualPay off
 * the main thread and opens PayDialog on success. setAlipayStatus is the public hook that opens
 * the same dialog for a status of 1.
 */
package com.galvovex.dps.main.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.base.pay.alipay.PayJsInterface;
import com.galvovex.dps.base.pay.weixin.WeiXinPay;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.AlipayInfo;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.my.PaperOrderActivity;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.SdcardUtils;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CartPayActivity extends Activity {
	/**
	 * Codes stored in mPayWay, where 0 means nothing chosen; launchPay maps them to labels, and
	 * only PAYWAY_4 makes a server payment call there.
	 */
	private static final int PAYWAY_1 = 1;
	private static final int PAYWAY_2 = 2;
	private static final int PAYWAY_3 = 3;
	private static final int PAYWAY_4 = 4;
	
	/**
	 * Order type sent to getAliPayData for newspaper orders; initView copies it into mAliOrderType
	 * only when mOrderType is 1.
	 */
	private static final String ORDER_TYPE = "3";
	
	/**
	 * Marker that PayTask.doInBackground returns on success; onPostExecute compares against it to
	 * choose between the dialog and a toast.
	 */
	private static final String MSG_RESULT_1 = "OK";

	private ImageView mIvReturn, mIvPayWay1, mIvPayWay2, mIvPayWay3, mIvMoneySwitch;
	private RelativeLayout mRlVirtualMoney;
	private TextView mTvCheckOrder, mTvOrder, mTvMoneyName, mTvMoney, mTvPayMoney, mTvGotoPay, mTvOrderTime;
	/**
	 * The click handlers clear the other three flags whenever one is switched on, so at most one
	 * of these is true at a time.
	 */
	private boolean mIsPayWay4Select = false;
	private boolean mIsPayWay1Select = false;
	private boolean mIsPayWay2Select = false;
	private boolean mIsPayWay3Select = false;

	/**
	 * Holds PAYWAY_n while flag n is on, and drops back to 0 when the selected option is toggled
	 * off.
	 */
	private int mPayWay = 0;
	private String mOrderId;
	private String mTotalMoney;
	private String overtime;
	private String mAccountMoney;
	/**
	 * Error text that virtualPay fills from the server reply and PayTask reads when launchPay
	 * returns false; it stays null when the reply has neither errorcode nor msg, or when user or
	 * order data are missing.
	 */
	private String payMsg = null;
	/**
	 * Stays -1 when the extra is absent, and both launchers refuse to pay with -1; launchAliPay
	 * accepts only 1 (newspaper) and 0.
	 */
	private int mOrderType = -1;
	
	/**
	 * Label handed to PayDialog; it is set just before each launch, or by launchPay on PayTask's
	 * worker thread.
	 */
	private String mCurrentPayWay = null;
	private String mAliOrderType;
	private Context mContext;
	private PayDialog mPayDialog;
	private AlipayInfo mAlipayInfo = null;
	/**
	 * Default label for the virtual method, replaced by the server-supplied name once
	 * GetMoneyAsyncTask finishes.
	 */
	private String mVPayWayName = "云豆豆";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cartpay_layout);
		StatusBarUtil.setAllTransparent(this);
        StatusBarUtil.StatusBarLightMode(this);
		Intent intent = getIntent();
		// Without an Intent the strings stay null and mOrderType stays -1, which the pay launchers
		// reject.
		if (intent != null) {
			mOrderId = intent.getStringExtra("orderId");
			mTotalMoney = intent.getStringExtra("totalMoney");
			overtime = intent.getStringExtra("overtime");
			mAccountMoney = intent.getStringExtra("accountMoney");
			mOrderType = intent.getIntExtra("orderType", -1);
		}
		mContext = this;
		initView();
		// loadData must follow initView because it clicks mIvMoneySwitch and relies on mTotalMoney
		// already being reformatted.
		loadData();
	}
	
	public void loadData() {
		Log.i("", "loadData");
		GetMoneyAsyncTask getMoneyDataTask = new GetMoneyAsyncTask(this);
		// The balance fetch is asynchronous, so the zero-total branch below may open the dialog
		// before the server's money name arrives.
		getMoneyDataTask.execute();
		
		// The exact string match works because initView has already reformatted mTotalMoney, e.g.
		// "0" becomes "0.00".
		if (!StringUtil.isEmpty(mTotalMoney) && mTotalMoney.equals("0.00")) {
			Log.i("", "cart mTotalMoney: " + "1111");
			// The flag starts false, so performClick runs the switch branch once, turning
			// mIsPayWay4Select on and setting mPayWay to PAYWAY_4; the dialog then opens with no
			// server payment call.
			mIvMoneySwitch.performClick();
			mCurrentPayWay = mVPayWayName;
			gotoPayDialog();
		}
	}
	
	private void initView() {
		mIvReturn = (ImageView) this.findViewById(R.id.iv_topmenu_left_image);
		
		mRlVirtualMoney = (RelativeLayout) this.findViewById(R.id.money_layout);
		
		mTvCheckOrder = (TextView) this.findViewById(R.id.tv_topmenu_checkorder);
		mTvOrder = (TextView) this.findViewById(R.id.tv_order);
		mTvMoneyName = (TextView) this.findViewById(R.id.tv_money_info);
		mTvMoney = (TextView) this.findViewById(R.id.tv_money);
		mTvPayMoney = (TextView) this.findViewById(R.id.tv_paymoney);
		mTvGotoPay = (TextView) this.findViewById(R.id.tv_goto_pay);
		mIvMoneySwitch = (ImageView) this.findViewById(R.id.iv_money_switch);
		mIvPayWay1 = (ImageView) this.findViewById(R.id.iv_payway_1_select); // 支付宝
		mIvPayWay2 = (ImageView) this.findViewById(R.id.iv_payway_2_select); // 微信
		mIvPayWay3 = (ImageView) this.findViewById(R.id.iv_payway_3_select); // 银联
		
		mTvOrderTime = (TextView) this.findViewById(R.id.tv_order_time);
		
		// Newspaper orders hide the virtual-money controls and show a link to the order list
		// instead.
		if(mOrderType == 1){
			mIvMoneySwitch.setVisibility(View.GONE);
			mTvMoney.setVisibility(View.GONE);
			mRlVirtualMoney.setVisibility(View.GONE);
			
			mTvCheckOrder.setVisibility(View.VISIBLE);
			mTvCheckOrder.setOnClickListener(mClickListener);
			mAliOrderType = ORDER_TYPE;
		}
		if(!TextUtils.isEmpty(mOrderId)){
			mTvOrder.setText("订单号: " + mOrderId);
		}
		if(!TextUtils.isEmpty(overtime)){
			mTvOrderTime.setText(overtime);
		}
		if(!TextUtils.isEmpty(mAccountMoney)){
			try{
				// For example, "12.5" shows as ¥12.50; text that does not parse is shown as it
				// came.
				DecimalFormat df = new DecimalFormat("0.00");
				String price = df.format(Float.parseFloat(mAccountMoney));
				mTvMoney.setText("¥" + price);
			 } catch (Exception e) {
				 mTvMoney.setText("¥" + mAccountMoney);
			 }
		}
		if(!TextUtils.isEmpty(mTotalMoney)){
			try{
				DecimalFormat df = new DecimalFormat("0.00");
				// mTotalMoney itself is overwritten with the two-decimal form, e.g. "3" becomes
				// "3.00", and that form is what loadData compares and the launchers send.
				mTotalMoney = df.format(Float.parseFloat(mTotalMoney));
				mTvPayMoney.setText("¥" + mTotalMoney);
			 } catch (Exception e) {
				 mTvPayMoney.setText("¥" + mTotalMoney);
			 }
		}
		
		mIvReturn.setOnClickListener(mClickListener);
		mIvMoneySwitch.setOnClickListener(mClickListener);
		mIvPayWay1.setOnClickListener(mClickListener);
		mIvPayWay2.setOnClickListener(mClickListener);
		mIvPayWay3.setOnClickListener(mClickListener);
		mTvGotoPay.setOnClickListener(mClickListener);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_topmenu_left_image:
				exit();
				break;
				
			case R.id.tv_topmenu_checkorder: //查看订单
				gotoCheckOrderActivity();
				break;
			// 云豆豆选择按钮
			case R.id.iv_money_switch:
				// The virtual-money switch toggles its own flag. With it on, "go to pay" falls
				// past the Alipay and WeChat branches and runs PayTask with PAYWAY_4.
				mIsPayWay4Select = !mIsPayWay4Select;
				if (mIsPayWay4Select) {
					mIvMoneySwitch.setImageResource(R.drawable.set_hide_on);
					mPayWay = PAYWAY_4;
					mIsPayWay1Select = false;
					mIsPayWay2Select = false;
					mIsPayWay3Select = false;
					mIvPayWay1.setImageResource(R.drawable.pay_unselect);
					mIvPayWay2.setImageResource(R.drawable.pay_unselect);
					mIvPayWay3.setImageResource(R.drawable.pay_unselect);
				} else {
					mPayWay = 0;
					mIvMoneySwitch.setImageResource(R.drawable.set_hide_off);
				}
				break;
			// 支付宝选择按钮
			case R.id.iv_payway_1_select:
				mIsPayWay1Select = !mIsPayWay1Select;
				if (mIsPayWay1Select) {
					mIvPayWay1.setImageResource(R.drawable.pay_select);
					mPayWay = PAYWAY_1;
					mIsPayWay2Select = false;
					mIsPayWay3Select = false;
					mIsPayWay4Select = false;
					mIvPayWay2.setImageResource(R.drawable.pay_unselect);
					mIvPayWay3.setImageResource(R.drawable.pay_unselect);
					mIvMoneySwitch.setImageResource(R.drawable.set_hide_off);
				} else {
					mPayWay = 0;
					mIvPayWay1.setImageResource(R.drawable.pay_unselect);
				}
				break;
			// 微信选择按钮
			case R.id.iv_payway_2_select:
				mIsPayWay2Select = !mIsPayWay2Select;
				if (mIsPayWay2Select) {
					mIvPayWay2.setImageResource(R.drawable.pay_select);
					mPayWay = PAYWAY_2;
					mIsPayWay1Select = false;
					mIsPayWay3Select = false;
					mIsPayWay4Select = false;
					mIvPayWay1.setImageResource(R.drawable.pay_unselect);
					mIvPayWay3.setImageResource(R.drawable.pay_unselect);
					mIvMoneySwitch.setImageResource(R.drawable.set_hide_off);
				} else {
					mPayWay = 0;
					mIvPayWay2.setImageResource(R.drawable.pay_unselect);
				}
				break;
			// 银联选择按钮
			case R.id.iv_payway_3_select:
				mIsPayWay3Select = !mIsPayWay3Select;
				if (mIsPayWay3Select) {
					mIvPayWay3.setImageResource(R.drawable.pay_select);
					mPayWay = PAYWAY_3;
					mIsPayWay1Select = false;
					mIsPayWay2Select = false;
					mIsPayWay4Select = false;
					mIvPayWay1.setImageResource(R.drawable.pay_unselect);
					mIvPayWay2.setImageResource(R.drawable.pay_unselect);
					mIvMoneySwitch.setImageResource(R.drawable.set_hide_off);
				} else {
					mPayWay = 0;
					mIvPayWay3.setImageResource(R.drawable.pay_unselect);
				}
				break;
			// 去支付按钮
			case R.id.tv_goto_pay:
				// Alipay and WeChat return as soon as they are launched, so their results never
				// pass through PayTask.
				if (mIsPayWay1Select) {
					mCurrentPayWay = "支付宝";
					launchAliPay();
					return;
				} else if (mIsPayWay2Select) {
					mCurrentPayWay = "微信";
					launchWeiXinPay();
					return;
				} else if (mIsPayWay3Select) {

				}
				// Any nonzero mPayWay starts PayTask; with nothing selected the user is asked to
				// choose a method.
				if (mPayWay != 0) {
					PayTask payTask = new PayTask();
					payTask.execute();
				} else {
					MyAlertMessage.showToast("请选择支付方式", mContext);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("", "cart mTotalMoney: " + mTotalMoney);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void exit() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen the same way as the top-left return icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 当按下后退键时触发
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sets mCurrentPayWay from the code and returns true only when PAYWAY_4's virtualPay succeeds;
	 * every other code returns false. It runs on PayTask's worker thread, so virtualPay's network
	 * call stays off the UI thread.
	 */
	private boolean launchPay(int payWay) {
		boolean status = false;
		switch (payWay) {
		case PAYWAY_1:
			mCurrentPayWay = "支付宝";
			break;
		case PAYWAY_2:
			mCurrentPayWay = "微信";
			break;
		case PAYWAY_3:
			mCurrentPayWay = "银联";
			break;
		case PAYWAY_4:
			mCurrentPayWay = mVPayWayName;
			status =  virtualPay();
			break;
		default:
			mCurrentPayWay = "";
			break;
		}
		return status;
	}

	private void launchAliPay(){
		String msg = null;
		// Each failing check leaves one message that is toasted at the end, with the network check
		// coming first.
		if(HttpUtils.checkWiFiActive(mContext)){
			if(!StringUtil.isEmpty(mTotalMoney) && !StringUtil.isEmpty(mOrderId) && mOrderType != -1){
				PayJsInterface pay = new PayJsInterface(this);
				// Newspaper orders and ordinary orders go through different PayJsInterface calls.
				if(mOrderType == 1){ //报纸
					pay.setPaperGoodsOrder(mOrderId, null,null,mTotalMoney);
				}else{
					if(mOrderType == 0){
						pay.setOrder(mOrderId, null,null,mTotalMoney);
					}else{
						msg = "支付类型错误!";
					}
				}
			}else{
				msg = "支付参数错误!";
			}
		}else{
			msg = "网络未连接";
		}
		if(msg != null){
			MyAlertMessage.showToast(msg, mContext);
		}
	}
	
	/**
	 * Only status 1 opens the success dialog; any other value is ignored.
	 */
	public void setAlipayStatus(int payStatus){
		if(payStatus == 1){
			gotoPayDialog();
		}
	}
	
	private void launchWeiXinPay(){
		// Paying needs the WeChat client app, which is checked by its package name before anything
		// else.
		if (!SdcardUtils.isInstall(mContext, "com.tencent.mm")) {
			Toast.makeText(mContext, "未安装微信客户端！", Toast.LENGTH_SHORT).show();
		}else{
			String msg = null;
			if(HttpUtils.checkWiFiActive(mContext)){
				if(!StringUtil.isEmpty(mTotalMoney) && !StringUtil.isEmpty(mOrderId) && mOrderType != -1){
					WeiXinPay wxPay = new WeiXinPay(mContext);
					wxPay.launchWXPay(mOrderType, mOrderId, mTotalMoney);
				}else{
					msg = "支付参数错误!";
				}
			}else{
				msg = "网络未连接";
			}
			if(msg != null){
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void gotoPayDialog() {
		// The dialog is created once and reused, and setData refreshes the amount, label and order
		// type before every show.
		if (mPayDialog == null) {
			mPayDialog = new PayDialog(mContext);
		}
		mPayDialog.setData(mTotalMoney, mCurrentPayWay, mOrderType);
		mPayDialog.show();
	}
	
	private void gotoCheckOrderActivity(){
		Intent intent = new Intent(this, PaperOrderActivity.class);
		startActivity(intent);
	}
	
	private Object submitVirtualPay(String userId, String userName, String userType, String orderNo){
		// A fresh CloudPlatformsUtils is built for each call.
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		return cloudPlatformsUtils.submitVirtualPay(userId, userName, userType, orderNo);
	}
	
	private Object getAliPayData(String userId, String userName, String userType, String orderNo, String orderType){
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		return cloudPlatformsUtils.getAliPayData(userId, userName, userType, orderNo, orderType);
	}
	
	/**
	 * Returns false when there is no activated user, a user or order field is empty, or the reply
	 * is not a JSONObject. A status of "0" is a failure that records errorcode in preference to
	 * msg, any other status succeeds, and a reply without status counts as a failure.
	 */
	private boolean virtualPay(){
		boolean payStatus = false;
		// Cleared first so that a message from an earlier attempt cannot be shown for this one.
		payMsg = null;
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				mContext);
		Log.i("", "virtualPay");
		if(user != null){
			String userId = user.getUserid();
			String loginName = user.getLoginName();
			String userType = user.getUserType();
			if(!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userType) && !TextUtils.isEmpty(mOrderId)){
				Object o = submitVirtualPay(userId, loginName, userType,
						mOrderId);
				if (o instanceof JSONObject) {
					Log.i("", "submitVirtualPay");
					JSONObject result = (JSONObject) o;
					try {
						if(result.has("status")){
							if(result.getString("status").equals("0")){
								if(result.has("errorcode")){
									payMsg = result.getString("errorcode");
								}else{
									if(result.has("msg")){
										payMsg = result.getString("msg");
									}
								}
							}else{
								payStatus = true;
							}
						}else{
							if(result.has("errorcode")){
								payMsg = result.getString("errorcode");
							}else{
								if(result.has("msg")){
									payMsg = result.getString("msg");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return payStatus;
	}
	
	/**
	 * Uses the same user checks as virtualPay. A JSONObject reply is only logged, and any other
	 * reply is cast to CloudData, whose data is parsed into mAlipayInfo.
	 */
	private void getAliPayData(){
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				mContext);
		Log.i("", "getAliPayData");
		if(user != null){
			String userId = user.getUserid();
			String loginName = user.getLoginName();
			String userType = user.getUserType();
			if(!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userType) && !TextUtils.isEmpty(mOrderId)){
				Object o = getAliPayData(userId, loginName, userType,
						mOrderId, mAliOrderType);
				Log.i("", "getAliPayData");
				if (o instanceof JSONObject) {
					Log.i("", "获取数据失败");
					JSONObject result = (JSONObject) o;
				} else {
					Log.i("", "获取数据成功");
					CloudData cloudData = (CloudData)o;
					mAlipayInfo = (AlipayInfo) CloudPlatformsUtils.getJsonItem(AlipayInfo.class, cloudData.getData());
					if(mAlipayInfo != null){
						LogTag.i("", "orderInfo -getOrderNo: " + mAlipayInfo.getOrderNo());
						LogTag.i("", "orderInfo  -getIsfree: " + mAlipayInfo.getSubject());
						LogTag.i("", "orderInfo  -getTotalMoney: " + mAlipayInfo.getBody());
						LogTag.i("", "orderInfo  -getAccountMoney: " + mAlipayInfo.getTotalMoney());
					}
				}
			}
		}
	}
	
	/**
	 * 获取可用货币数量
	 */
	public class GetMoneyAsyncTask extends
		AsyncTask<String, Void, HashMap<String, JSONObject>> {

		/**
		 * Built in the constructor, since the field starts null before the constructor body runs.
		 */
		private CloudPlatformsUtils cloudPlatformsUtils = null;
		
		public GetMoneyAsyncTask(Context context) {
			if (cloudPlatformsUtils == null)
				cloudPlatformsUtils = new CloudPlatformsUtils(context);
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected HashMap<String, JSONObject> doInBackground(String... params) {
			// The reply goes into the map under "money" even when it is null, and onPostExecute
			// checks for that.
			JSONObject money = cloudPlatformsUtils.getMoneyAmount();
			if(money != null) LogTag.i("", "money: " + money.toString());
			HashMap<String, JSONObject> result = new HashMap<String, JSONObject>();
			result.put("money", money);
			return result;
		}

		@Override
		protected void onPostExecute(HashMap<String, JSONObject> result) {
			try {
				if (result != null) {
					JSONObject money = result.get("money");
					if(money != null){
						// getString throws JSONException for a missing key, which is caught below
						// and leaves both labels unchanged.
						String moneyName = money.getString("androidAmountShowName");
						String moneyAmount = money.getString("androidAmount");
						
						if(moneyName != null && moneyAmount != null){
							if(!TextUtils.isEmpty(moneyAmount)){
								try{
									DecimalFormat df = new DecimalFormat("0.00");
									String price = df.format(Float.parseFloat(moneyAmount));
									mTvMoney.setText("¥" + price);
								 } catch (Exception e) {
									 mTvMoney.setText("¥" + moneyAmount);
								 }
							}
							if(!TextUtils.isEmpty(moneyName)){
								mTvMoneyName.setText(moneyName);
								// Later virtual payments use the server's name, but a zero-total
								// dialog opened in loadData may already have shown the default.
								mVPayWayName = moneyName;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Drops the helper and asks the task to cancel, with interruption allowed.
		 */
		private void destroy() {
			if (cloudPlatformsUtils != null)
				cloudPlatformsUtils = null;

			cancel(true);
		}
	}
	
	class PayTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// The progress bar goes up on the main thread before the background work and is
			// dismissed in onPostExecute.
			MyAlertMessage.showCustomProgressBar("支付中...", mContext);
		}

		@Override
		protected String doInBackground(String... params) {
			String msg;
			if (HttpUtils.checkWiFiActive(mContext)) {
				// launchPay sets mCurrentPayWay on this worker thread before gotoPayDialog reads
				// it on the main thread.
				if(launchPay(mPayWay)){
					msg = MSG_RESULT_1;
				} else {
					msg = payMsg;
				}
			} else {
				msg = "网络未连接";
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			MyAlertMessage.dismissProgress();
			// The dialog opens only when a virtual-money payment succeeded; otherwise the error
			// text or network notice is shown as a toast.
			if(msg != null && msg.equals(MSG_RESULT_1) && mPayWay == PAYWAY_4){
				gotoPayDialog();
			}else{
				MyAlertMessage.showToast(msg, mContext);
			}
		}
	}
	
	/**
	 * Runs getAliPayData in the background when Wi-Fi is active and returns "" or a network
	 * message, which onPostExecute does not use.
	 */
	class GetDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			if (HttpUtils.checkWiFiActive(mContext)) {
				getAliPayData();
			} else {
				msg = "网络未连接";
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {}
	}
	
}
