/*
 * Shows a full-screen payment-result dialog that cannot be cancelled, over a context that must be
 * an Activity, because both button handlers cast it to one. The constructor inflates the layout,
 * wires the two buttons and sizes the window. setData fills in the amount and payment method and
 * records the order type. "Go home" opens MainActivity on the home tab and finishes the host
 * Activity. "Check order" opens the paper or network order list, chosen by the recorded order
 * type, then finishes the host.
 */
package com.galvovex.dps.main.cart;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.main.my.OrderActivity;
import com.galvovex.dps.main.my.PaperOrderActivity;
import com.galvovex.dps.utils.AndroidUtils;

import java.text.DecimalFormat;

public class PayDialog implements OnClickListener {
	
	private static final int WIDTH = AndroidUtils.transform(354);
	private static final int HEIGHT = AndroidUtils.transform(395);
	
	private Context mContext;
	private Dialog mDialog;

	private TextView mTvMoney;
	private TextView mTvPayWay;
	private TextView mTvGoHome;
	private TextView mTvCheckOrder;
	
	private int mWidth;
	private int mHeight;
	
	/**
	 * Stays -1 until setData runs; with -1 the check-order button opens no order screen but still
	 * dismisses and finishes the host.
	 */
	private int mOrderType = -1;
	
	public PayDialog(Context context){
		this.mContext = context;
		mDialog = new Dialog(context, R.style.setdialog);
		Window window = mDialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		// With both outside-touch and back-key cancelling off, the dialog closes only through its
		// buttons or an explicit dismiss().
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
        LayoutInflater inflator = (LayoutInflater) mContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        v = inflator.inflate(R.layout.pay_dialog_layout_phone, null);
      
        mTvMoney=(TextView)v.findViewById(R.id.tv_money);
    	mTvPayWay=(TextView)v.findViewById(R.id.tv_payway);
    	mTvGoHome=(TextView)v.findViewById(R.id.tv_gohome);
    	mTvCheckOrder=(TextView)v.findViewById(R.id.tv_check_order);
  
    	mTvGoHome.setOnClickListener(this);
    	mTvCheckOrder.setOnClickListener(this);
    	
        initWindowSize(v);  
	}
	
	/**
	 * 设置支付金额、支付方式和订单类型
	 * @param totalMoney 支付金额
	 * @param payWay 支付方式
	 * @param orderType 订单类型（1 纸质订单，0 网络订单）
	 */
	public void setData(String totalMoney, String payWay, int orderType){
		// The "0.00" pattern always gives two decimals, e.g. "12.5" becomes "12.50" and "3"
		// becomes "3.00"; parseFloat throws on null or non-numeric input.
		DecimalFormat decimalFormat=new DecimalFormat("0.00");
		String price=decimalFormat.format(Float.parseFloat(totalMoney));
		mOrderType = orderType;
		mTvMoney.setText("支付金额: ¥" + price);
		mTvPayWay.setText("支付方式: " + payWay);
	}
	
	/**
	 * Sizes the content to the full screen width and height reported by AndroidUtils; pads and
	 * phones end up with the same size.
	 */
	private void initWindowSize(View v) {   
		int[] wAh = AndroidUtils.getScreenWidthAndHeight(mContext);
        if (!DPSApplication.isPad) {
        	mWidth = wAh[0];
            mHeight = wAh[1];
        } else {
        	mWidth = wAh[0];
            mHeight = wAh[1];
        }
        if (DPSApplication.isPad) {
        	mDialog.setContentView(v, new ActionBar.LayoutParams(mWidth, mHeight));
        }else{
        	mDialog.setContentView(v, new ActionBar.LayoutParams(mWidth, mHeight));
        }
    }


	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.tv_gohome:
			dismiss();
			gotoMain("home");
			break;
		
		case R.id.tv_check_order:
			// 1 is a paper order and 0 a network order, as set through setData.
			if (mOrderType == 1){
				gotoPaperOrderActivity();
			}else if (mOrderType == 0){
				gotoOrderActivity();
			}
			dismiss();
			((Activity)mContext).finish();
			break;
		}
	}
	
	private void gotoMain(String tab){
		Intent intent=new Intent(mContext,MainActivity.class);
		intent.putExtra("goto", tab);
		mContext.startActivity(intent);
		((Activity)mContext).finish();
	}
	private void gotoOrderActivity(){
		Intent intent=new Intent(mContext, OrderActivity.class).putExtra("type", 0);
		mContext.startActivity(intent);
	}
	private void gotoPaperOrderActivity(){
		Intent intent=new Intent(mContext, PaperOrderActivity.class);
		mContext.startActivity(intent);
	}
	

	
	public void show(){
		mDialog.show();
	}
	
	public void dismiss(){
		mDialog.dismiss();
	}
	
}
