/*
 * Screen where the user types a phone number, asks a remote endpoint to send a verification code,
 * then submits that code to change the stored account's phone. The send click checks the number
 * against a regex and posts it. On a reply whose status is "1", it disables the send view and
 * starts a once-per-second countdown carried by Handler messages with what 2. The submit click
 * posts the remembered number, the typed code, and the stored account's login name and user id,
 * then toasts the server's message. The seconds field is shared by the send callback and the
 * handler.
 */
package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.UserListBean;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneActivity extends Activity implements View.OnClickListener{
	
	private TextView mSendView;
	private EditText mPhoneView;
	private EditText mCodeView;
	private TextView mSubmitView;
	/**
	 * Countdown value; a successful send resets it to 60 and setCodeTips lowers it by one per
	 * tick.
	 */
	private Integer seconds = 60;
	private Handler handler;
	private TextView mSecondView;
	/**
	 * Set at every click on the send view, before validation, so submit uses that value rather
	 * than re-reading the phone field.
	 */
	private String phone;

	public static void startActivity(Context context){
		Intent intent=new Intent(context,PhoneActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_phone_activity);
		initTitle();
		StatusBarUtil.setColor(this, getResources().getColor(R.color.my_title_bg),1);
		/**
		 * 用于更新倒计时数字
		 */
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Log.d("PhoneReset", "---handle msg---"+msg.what);
				// Only what 2 triggers a tick; other messages are just logged.
				switch (msg.what) {
				case 2:
					setCodeTips();
					break;
				}
			}
		};
	}
	
	/**
	 * Each call shows the current count, decrements it and reposts itself one second later. From
	 * 60 the label shows 60 down to 1, and the call after the count reaches 0 restores the tip
	 * text and makes the view clickable again, about 61 seconds after the start.
	 */
	private void setCodeTips(){
		Log.d("PhoneReset", "---setCodeTips---"); 
		if(seconds<1){
			mSendView.setText(getResources().getString(R.string.code_tips));
			mSendView.setClickable(true);
		} else {
			mSendView.setText("重新发送"+seconds+"秒");
			
			mSendView.setBackgroundResource(R.color.my_order_bg);
			
			// Decremented after display so the shown number is the value before the tick.
			seconds--;
			handler.sendEmptyMessageDelayed(2, 1000);
		}
	}
	
	private void initTitle(){
		findViewById(R.id.return_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftKey();
				finish();
			}
		});
		((TextView)findViewById(R.id.my_title)).setText("手机验证");
		mPhoneView = (EditText) findViewById(R.id.my_phone_no);
		mCodeView = (EditText) findViewById(R.id.tel_code);
		mSendView = (TextView) findViewById(R.id.my_phone_code);
		mSendView.setOnClickListener(this);
		mSubmitView = (TextView) findViewById(R.id.tel_submit);
		mSubmitView.setOnClickListener(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
		case R.id.my_phone_code:
			phone = mPhoneView.getText().toString();
			
			// An empty field fails the pattern and gets the toast, like any malformed number.
			if(isMobile(phone)){
				sendMsg(phone);
			}else{
				Toast.makeText(PhoneActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
			}
			
			break;
			
		case R.id.tel_submit:
			
			String code = mCodeView.getText().toString();
			
			// Only emptiness is checked here; the code itself is judged by the server.
			if(TextUtils.isEmpty(code)){
				Toast.makeText(PhoneActivity.this, "请输入验证码！", Toast.LENGTH_SHORT).show();
			}else{
				submitPhone(phone,code);
			}
			
			break;

		default:
			break;
		}
		
	}
	
	 /**
	  * Anchored full match, so "13812345678" passes but a "+86" prefix, spaces, or 10 or 12 digits
	  * fail.
	  */
	 public boolean isMobile(String mobile) { 
		 
		 // 1, then one of 3 to 9, then nine digits
	       Pattern p = Pattern.compile("^[1][3456789][0-9]{9}$");  
	       Matcher m = p.matcher(mobile);
	       return m.matches();  
    }


 private void sendMsg(String phone) {

	
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url = "https://app.example/userCenter/SingleVersion";

		// The URL is followed by key=value strings naming the operation, send type, phone and
		// device id.
		netWorkTask.execute(url,"itname=phonevalidatenew","sendtype=0","phone="+phone,"udid="+AndroidUtils.getDeviceId(this));
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
					JSONObject msg;

					try {

						msg = new JSONObject(result);

						// Status is compared as the string "1"; only then does the countdown
						// start.
						if("1".equals(msg.getString("status"))){

							Log.d("PhoneReset", "---成功，开始倒计时----");

							mSendView.setClickable(false);
							seconds = 60 ;
							handler.sendEmptyMessageDelayed(2, 1000);
						}

						// Shown whatever the status; if "status" or "msg" is absent, getString
						// throws, and the catch leaves no toast.
						Toast.makeText(PhoneActivity.this, msg.getString("msg"), Toast.LENGTH_SHORT).show();

					} catch (JSONException e) {
						e.printStackTrace();
					}
			}

			@Override
			public void onError(String error) {
				Toast.makeText(PhoneActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
			}
		});
		

}

 private void submitPhone(String phone, String code) {
		// The stored account supplies login name and user id for the request.
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
	 	String url = "https://app.example/userCenter/IT";
	 	netWorkTask.execute(url,"itname=changetelphonenew",
	 			            "loginname="+user.getLoginName(),"telphone="+phone,"code="+code,"userId="+user.getUserid());
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			
			@Override
			public void onSuccess(String result) {
				UserListBean favList = JsonTool.toBean(result, UserListBean.class);
				// A missing bean or empty msg counts as failure; any non-empty msg is shown as the
				// outcome.
				if(favList != null && !"".equals(favList.msg)){
					Toast.makeText(PhoneActivity.this, favList.msg, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(PhoneActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
				}
				
				mSubmitView.setEnabled(true);
			}
			
			@Override
			public void onError(String error) {
				mSubmitView.setEnabled(true);
				Toast.makeText(PhoneActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
			}
		});
	}
 
	/**
	 * The focus and token checks avoid calling on a null view when nothing is focused.
	 */
	private void closeSoftKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()&&getCurrentFocus()!=null) {
			if (getCurrentFocus().getWindowToken()!=null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

}
