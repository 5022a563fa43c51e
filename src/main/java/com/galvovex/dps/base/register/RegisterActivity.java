/*
 * Drives phone-number registration and, when launched with a nonzero "type" extra, password reset.
 * A text watcher checks the typed number. Tapping the code tip runs RegisterCodeTask, which asks
 * the cloud platform to send an SMS code. On success it starts a 60-second countdown, driven by
 * handler messages, that makes the tip clickable again at zero. Submitting runs RegisterTask or
 * ResetTask with the number captured at code request, the password and the code; on success they
 * store credentials locally and open the login screen. The mode flag sendType, the shared message
 * field and the countdown seconds are used by both the UI thread and these background tasks.
 */
package com.galvovex.dps.base.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.db.cloudplatforms.dao.CPUserDao;
import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements OnClickListener{

	private Context mContext;
	private TextView codeTips;
	private EditText phoneNum;
	private EditText phoneCode;
	private EditText phonePwd;
	
	private Handler handler;
	private TextView mSubmitView;
	/**
	 * Number captured when an SMS code is requested; submission sends this value, not the field's
	 * current text, so editing the number after requesting a code does not change what is
	 * submitted. It stays null until a code is requested.
	 */
	private String phone;
	/**
	 * Result text shared between each task's background step and its onPostExecute; written on the
	 * worker thread and read on the UI thread.
	 */
	private String message = null;
	/**
	 * Zero selects registration; any other value, read from the launching intent's "type" extra,
	 * selects password reset and is also sent to the server as the SMS send type.
	 */
	private Integer sendType = 0;
	/**
	 * Recomputed after each edit of the number field; gates the SMS code request.
	 */
	private boolean isValidMobile = false;
	/**
	 * Seconds left before another SMS code may be requested; reset to 60 on every successful send.
	 */
	private Integer seconds = 60;
	/**
	 * Overlay that shows the user agreement; its visibility decides whether the back arrow closes
	 * it or leaves the screen.
	 */
	private LinearLayout mFourView;
	private WebView  mWebView;
	private TextView regTopInfo;
	private ProgressBar                             mStartupProgressBar;
    private FrameLayout                             mPageLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	     // Pad devices get their own layout; both layouts must define the same view ids looked up
	     // below.
	     if ( DPSApplication.isPadTemp ) {
	          setContentView(R.layout.regiester_phone_new_pad);
	      }  else  {
	          setContentView(R.layout.regiester_phone_new);
	      }
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		// Must run before the sendType check below, because it assigns regTopInfo and mSubmitView,
		// which that check relabels.
		initTitle();
		
		//状态栏染色
		StatusBarUtil.setColor(this,getResources().getColor(R.color.my_title_bg),1);
		mContext = this;
		if(getIntent() != null && getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();
			sendType = extras.getInt("type", 0);
		}
		mFourView = (LinearLayout) findViewById(R.id.register_four);
		TextView tv = (TextView) findViewById(R.id.reg_protocol);
		tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		codeTips = (TextView) findViewById(R.id.reg_code_tip);
		codeTips.setOnClickListener(this);
		codeTips.setClickable(false);
		mWebView = (WebView) findViewById(R.id.reg_webview);
		LinearLayout regProtocalLayout = (LinearLayout) findViewById(R.id.reg_protocal_layout);
		// In reset mode the title and submit button are relabelled for password reset and the
		// agreement link is hidden.
		if(sendType != 0){
			regTopInfo.setText("重置密码");
			mSubmitView.setText("重置密码");
			regProtocalLayout.setVisibility(View.INVISIBLE);
		}
		tv.setOnClickListener(this);
		codeTips.setOnClickListener(this);
		phoneNum = (EditText) findViewById(R.id.my_phone_no);
		phoneNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed so leading or trailing spaces do not make an otherwise valid number fail
				// isMobile.
				String temp = s.toString().trim();
				if(temp != null && isMobile(temp)) {
					isValidMobile = true;
				} else {
					isValidMobile = false;
				}
			}});
		phoneCode = (EditText) findViewById(R.id.reg_code);
		phonePwd = (EditText) findViewById(R.id.reg_pwd);
		
		// Message 0 starts the countdown after a successful send, 1 relabels the submit button for
		// the current mode, and 2 is one countdown tick that setCodeTips reposts every second.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					setCode();
					break;
				case 1:
					setPwd();
					break;
				case 2:
					setCodeTips();
					break;
				}
			}
		};
	}

	/**
	 * Accepts exactly 11 digits beginning with 1 whose second digit is 3 to 9; for example
	 * 13812345678 matches, while 12812345678 (second digit 2) and 1381234567 (10 digits) do not.
	 */
	public boolean isMobile(String str) {   
        java.util.regex.Pattern p = null;   
        java.util.regex.Matcher m = null;   
        boolean b = false;    
        p = Pattern.compile("^[1][3-9][0-9]{9}$");
        m = p.matcher(str);   
        b = m.matches();   
        return b;
    }  
	
	/**
	 * Each call during the countdown shows the remaining seconds, decrements, and posts message 2
	 * to call itself again one second later. Starting from 60 it shows 60 down to 1; on the 61st
	 * call seconds is 0, so the tip gets its request label back and becomes clickable. A restart
	 * must first remove pending message 2, or two chains would tick at once.
	 */
	private void setCodeTips() {
		if(seconds < 1) {
			codeTips.setText("获取短信校验码");
			codeTips.setBackgroundResource(R.color.my_favorite_price);
			codeTips.setClickable(true);
		} else {
			codeTips.setText("重新发送" + seconds + "秒");
			codeTips.setBackgroundResource(R.color.my_order_bg);
			codeTips.setClickable(false);
			seconds--;
			handler.sendEmptyMessageDelayed(2, 1000);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Wires the back arrow and submit button and sets the default registration title.
	 */
	private void initTitle(){
		findViewById(R.id.return_icon).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the agreement overlay is shown, back only hides it instead of leaving the
				// screen.
				if(mFourView.getVisibility() == View.VISIBLE){
					setBack();
				}else{
					finish();
				}
			}
		});
		regTopInfo = (TextView) findViewById(R.id.my_title);
		regTopInfo.setText("注册");
		mSubmitView = (TextView) findViewById(R.id.tel_submit);
		mSubmitView.setOnClickListener(this);
	}
	
	/**
	 * Finishes this activity after starting login, so back does not return to the form.
	 */
	public void goToLoginView() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Run through handler message 1.
	 */
	public void setPwd() {
		if(sendType == 0)
			mSubmitView.setText("立即注册");
		else
			mSubmitView.setText("重置密码");
	}
	
	public void setCode() {
		setCodeTips();
	}
	
	/**
	 * Hides the agreement overlay and sets the title to the registration label.
	 */
	private void setBack(){
		mFourView.setVisibility(View.INVISIBLE);
		regTopInfo.setText("注册");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tel_submit:
			// The code is checked before the password; only the first missing field produces a
			// toast, and nothing is sent.
			String userPwd = phonePwd.getText().toString();
			String userCode = phoneCode.getText().toString();
			if(TextUtils.isEmpty(userCode)) {
				message = "请输入验证码！";
				MyAlertMessage.showToast(message, mContext);
			} else if(StringUtil.isEmpty(userPwd)) {
				message = "请输入正确的密码！";
				MyAlertMessage.showToast(message, mContext);
			} else {
				// Index order phone, password, code is the order RegisterTask and ResetTask read.
				String[] params = new String[3];
				params[0] = phone;
				params[1] = userPwd;
				params[2] = userCode;
				if(sendType == 0) {
					RegisterTask task = new RegisterTask();
					task.execute(params);
				} else {
					ResetTask task = new ResetTask();
					task.execute(params);
				}
			}
			break;
		case R.id.reg_protocol:
			// The agreement comes from a bundled asset, so it loads without network access.
			mFourView.setVisibility(View.VISIBLE);
			mWebView.loadUrl("file:///android_asset/agreement.html");
			break;
		case R.id.reg_code_tip:
			// A request is sent only for a number that passed isMobile; the number and sendType
			// are captured at this moment for the later submission.
			if(isValidMobile){
				RegisterCodeTask task = new RegisterCodeTask();
				phone = phoneNum.getText().toString();
				String[] params = new String[2];
				params[0] = phone;
				params[1] = sendType.toString();
				task.execute(params);
			} else {
				message = "手机号码不正确！";
				MyAlertMessage.showToast(message, mContext);
			}
			break;
		}
	}
	
	private void getPhoneCode() {
		if(isValidMobile) {
			setCodeTips();
			RegisterCodeTask task = new RegisterCodeTask();
			phone = phoneNum.getText().toString();
			String[] params = new String[2];
			params[0] = phone;
			params[1] = sendType.toString();
			task.execute(params);
		} else {
			codeTips.setClickable(true);
			message = "手机号码不正确！";
			MyAlertMessage.showToast(message, mContext);
		}
	}
	
	/**
	 * Writes the user to the private "data" preferences; commit writes synchronously before
	 * returning.
	 */
	private void saveSharedPreferences(CPUser user) {
		SharedPreferences.Editor mEditor = mContext.getSharedPreferences("data", MODE_PRIVATE).edit();
		mEditor.putString("user_name", user.getLoginname());
		mEditor.putString("user_id", user.getUserid());
		mEditor.putString("user_role", user.getPersonRole());
		mEditor.putString("user_type", user.getUsertype());
		mEditor.commit();
	}
	
	/**
	 * Maps role codes 0, 1 and 2 to teacher, student and other; any other value, including null,
	 * leaves DPSApplication.mUserType unchanged.
	 */
	private void setUserType(String type) {
		if("0".equals(type))
			DPSApplication.mUserType = "teacher";
		else if("1".equals(type))
			DPSApplication.mUserType = "student";
		else if("2".equals(type)) 
			DPSApplication.mUserType = "other";
	}
	
	private class BrowserWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.contains("reg=true")){
				MyAlertMessage.showToast("注册成功", mContext);
				goToLoginView();
				finish();
			}
			return true;
		}
		
		@Override
        public void onPageFinished(WebView view, String url) {
			mPageLayout.removeView(mStartupProgressBar);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mStartupProgressBar = new ProgressBar(mContext);
            mStartupProgressBar.setBackgroundResource(com.galvovex.mobile.study.R.drawable.progressbar);
            FrameLayout.LayoutParams progressBarLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            progressBarLayout.gravity = Gravity.CENTER;
            mStartupProgressBar.setLayoutParams(progressBarLayout);
            mPageLayout.addView(mStartupProgressBar);
        }
	}
	
	/**
	 * Asks the cloud platform to send an SMS code, with params holding the phone number and
	 * sendType.
	 */
	class RegisterCodeTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			MyAlertMessage.showProgressBar("正在发送，请稍候...", mContext);
		}

		@Override
		protected String doInBackground(String... params) {
			Object userResponseMap = null;
			try {
				userResponseMap = new CloudPlatformsUtils(mContext).getCloudMessage(
						"itname=phonevalidatenew",
						"phone=" + params[0],
						"sendtype=" + params[1],
						"udid=" + AndroidUtils.getDeviceId(mContext));
			} catch (Exception e) {
				LogTag.e("SettingPopupMenu", "getPersonCert error");
				e.printStackTrace();
			}
			// Cleared so a value left from an earlier task cannot be taken as this result.
			message = null;
			if (userResponseMap == null) {
				message = "短信发送失败！";
                MyAlertMessage.showToast(message, mContext);
			} else {
				JSONObject msg = (JSONObject) userResponseMap;
				try {
					// Status 1 means the code was sent, 0 carries a server message, and any other
					// status reports the error code as the message.
					if("1".equals(msg.getString("status"))){		
						Log.i("test_ren", "---8888----");
						message = "成功";
						// Message 0 may start a countdown before onPostExecute runs; onPostExecute
						// removes it and any tick chain it began, then restarts from 60, so only
						// one countdown runs.
						handler.sendEmptyMessage(0);
					}else if("0".equals(msg.getString("status"))){
						message =  msg.getString("msg");
					}else{
						message = msg.getString("errorcode");
						Log.i("test_ren", "---9999----"+message);
					}
				} catch (JSONException e) {
					message = "短信发送失败！";
					e.printStackTrace();
				}
			}
			Log.i("test_ren", "---777----"+message);
			return message;
		}

    	@Override
    	protected void onPostExecute(String result) {
    		// Reads the shared field; result holds the same value.
    		if(message == null) {
    			MyAlertMessage.showToast("短信发送失败！", mContext);
    		} else if(message != null && "成功".equals(message)) {
    			codeTips.setClickable(false);
    			handler.removeMessages(0);
    			handler.removeMessages(2);
    			seconds = 60;
    			setCodeTips();
    			MyAlertMessage.showToast("发送成功！", mContext);
    		} else {
    			MyAlertMessage.showToast(message, mContext);
    		}
    		MyAlertMessage.dismissProgress();
    	}
	}
	
	/**
	 * Registers the account with phone, password and code plus fixed device fields.
	 */
	class RegisterTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			MyAlertMessage.showProgressBar("正在发送，请稍候...", mContext);
		}

		@Override
		protected Void doInBackground(String... params) {
			Object userResponseMap = null;
			Log.d("Register", "---params---" + params);
			try {
				userResponseMap = new CloudPlatformsUtils(mContext).getCloudMessage(
						"itname=phoneregistnew",
						"phone=" + params[0],
						"pwd=" + params[1],
						"code=" + params[2],
						"udid=" + AndroidUtils.getDeviceId(mContext),
						"deviceversion=" + "1",
						"devicetype=" + "android",
						"os=" + "4.2",
						"isYueyu=" + "0",
						"gps=" + "24,34",
						"udidtype=" + "2");
			} catch (Exception e) {
				LogTag.e("SettingPopupMenu", "getPersonCert error");
				e.printStackTrace();
			}
			message = null;
			if (userResponseMap == null) {
				message = "注册失败！";
				MyAlertMessage.showToast(message, mContext);
			} else {
				JSONObject msg = (JSONObject) userResponseMap;
				try {
					// The server message is taken before the status check, so it is shown on both
					// success and failure.
					message = msg.getString("msg");
					if("1".equals(msg.get("status"))){
						// On success the new account is stored locally with only login name and
						// password set, then login opens; goToLoginView also finishes this
						// activity.
						CPUser user = new CPUser();
						user.setLoginname(phone);
						user.setPwd(params[1]);
						CPUserDao.getInstance().saveCPUser(user, mContext);
						saveSharedPreferences(user);
						setUserType(user.getPersonRole());
						goToLoginView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(message != null)
				MyAlertMessage.showToast(message, mContext);
			MyAlertMessage.dismissProgress();
		}
	}
	
	/**
	 * Resets the password for the phone number, using the SMS code as proof.
	 */
	class ResetTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			MyAlertMessage.showProgressBar("正在发送，请稍候...", mContext);
		}

		@Override
		protected Void doInBackground(String... params) {
			Object userResponseMap = null;
			try {
				userResponseMap = new CloudPlatformsUtils(mContext).getCloudMessage(
						"itname=phoneresetpwdnew",
						"phone=" + params[0],
						"pwd=" + params[1],
						"code=" + params[2]);
			} catch (Exception e) {
				LogTag.e("SettingPopupMenu", "getPersonCert error");
				e.printStackTrace();
			}
			if (userResponseMap == null) {
				message = "重置失败！";
				MyAlertMessage.showToast(message, mContext);
			} else {
				JSONObject msg = (JSONObject) userResponseMap;
				try {
					message = msg.getString("msg");
					if("1".equals(msg.get("status"))){
						// The server message is replaced with fixed success text, and a locally
						// stored user, if any, gets the new password so saved credentials stay in
						// step.
						message = "密码重置成功！";
						CPUser user = CPUserDao.getInstance().getCPUser(mContext);
						if(user != null) {
							user.setPwd(params[1]);
							CPUserDao.getInstance().saveCPUser(user, mContext);
						}
						goToLoginView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(message != null)
				MyAlertMessage.showToast(message, mContext);
			MyAlertMessage.dismissProgress();
		}
	}
}
