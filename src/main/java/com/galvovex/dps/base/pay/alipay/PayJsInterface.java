package com.galvovex.dps.base.pay.alipay;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.galvovex.dps.utils.MyAlertMessage;

/**
 * Stand-in for the Alipay payment bridge (the payment service is not rebuilt): an order handed to
 * it is not paid, and the user is told so. Pages reach it as window.&lt;getInterfaceName()&gt;.
 */
public class PayJsInterface {

	public String alipay = "alipay";
	public String weixin = "weixin";

	private final Context mContext;

	public PayJsInterface(Context context) {
		mContext = context;
	}

	public String getInterfaceName() {
		return "PayJsInterface";
	}

	@JavascriptInterface
	public void setOrder(String orderId, String subject, String body, String money) {
		unpaid();
	}

	@JavascriptInterface
	public void setPaperGoodsOrder(String orderId, String subject, String body, String money) {
		unpaid();
	}

	private void unpaid() {
		MyAlertMessage.showToast("支付宝支付不可用，订单未支付", mContext);
	}
}
