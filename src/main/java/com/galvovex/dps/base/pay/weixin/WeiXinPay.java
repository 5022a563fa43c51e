package com.galvovex.dps.base.pay.weixin;

import android.content.Context;

import com.galvovex.dps.utils.MyAlertMessage;

/**
 * Stand-in for WeChat Pay (the payment service is not rebuilt): the order stays unpaid and the
 * user is told so.
 */
public class WeiXinPay {

	private final Context mContext;

	public WeiXinPay(Context context) {
		mContext = context;
	}

	public void launchWXPay(int orderType, String orderId, String money) {
		MyAlertMessage.showToast("微信支付不可用，订单未支付", mContext);
	}
}
