/*
 * Runs a phone-number sign-up or password-reset flow across four panels: phone entry, SMS code
 * entry, password entry, and an agreement page. The intent extra "type" picks the mode: 0
 * registers and any other value resets. RegisterCodeTask asks the cloud service to send an SMS
 * code. On status "1" it stores the returned code and posts message 0, which shows the code panel
 * and starts a one-second countdown. A matching code posts message 1 to open the password panel,
 * and then RegisterTask or ResetTask submits phone and password. The fields phone, code, message
 * and seconds are shared between UI callbacks and the background tasks.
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
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button and tappable text view routes to the single onClick, which switches on the view id.
 */
public class RegisterActivity3 extends Activity implements View.OnClickListener {
	/**
	 * Holds the last status or server "msg" text. A task's doInBackground writes it and its
	 * onPostExecute shows it as a toast.
	 */
	private String message = null;
	// 0: register
	// 1: reset pwd
	private Integer sendType = 0;
	private CheckBox regCheckBox;
	private Button oneBtn,twoBtn,threeBtn;
	private Button back;
	private EditText phoneNum,phoneCode,phonePwd;
	private LinearLayout mOneView, mTwoView, mThreeView,mFourView;
	private TextView codeTips,userPhone,regTopInfo;
	// count TextView time
	private Integer seconds = 60;
	/**
	 * Created in onCreate on the main thread. The background tasks post to it so that panel
	 * changes run on that thread.
	 */
	private Handler handler;
	private Context mContext;
	//根据随机生成的验证码判断提交的验证码是否正确
	private String phone,code;
	//flag to denote the inputPhone is correct or not
	private boolean isValidMobile = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!DPSApplication.isPad){
			setContentView(R.layout.regiester_phone);
			// Only phones are locked to portrait; pads keep whatever orientation they had.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}else{
			setContentView(R.layout.regiester);
		}
		mContext = this;
		// The starting intent must carry an extras bundle, because the code calls getInt on it
		// directly. A missing "type" key falls back to 0, which means register.
		sendType = getIntent().getExtras().getInt("type", 0);
		mOneView = (LinearLayout) findViewById(R.id.register_one);
		mTwoView = (LinearLayout) findViewById(R.id.register_two);
		mThreeView = (LinearLayout) findViewById(R.id.register_three);
		mFourView = (LinearLayout) findViewById(R.id.register_four);
		
		TextView tv = (TextView) findViewById(R.id.reg_protocol);
		tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		codeTips = (TextView) findViewById(R.id.reg_code_tip);
		codeTips.setOnClickListener(this);
		// The resend tip stays untappable until the countdown reaches zero.
		codeTips.setClickable(false);
		
		back = (Button) findViewById(R.id.reg_back);
		
		oneBtn = (Button) findViewById(R.id.regBtn_one);
		twoBtn = (Button) findViewById(R.id.regBtn_two);
		threeBtn = (Button) findViewById(R.id.regBtn_three);
		mWebView = (WebView)findViewById(R.id.reg_webview);

		regCheckBox = (CheckBox) findViewById(R.id.reg_cb);
		regTopInfo =(TextView) findViewById(R.id.register_topinfo);
		LinearLayout regProtocalLayout =(LinearLayout) findViewById(R.id.reg_protocal_layout);
		if(sendType!=0){
			regTopInfo.setText("重置密码");
			regProtocalLayout.setVisibility(View.INVISIBLE);
		}
		// In register mode only this checkbox enables oneBtn. The phone number's validity is
		// checked later, in onClick.
		regCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					oneBtn.setEnabled(true);
					oneBtn.setBackgroundColor(getResources().getColor(R.color.step));
				}else{
					oneBtn.setEnabled(false);
					oneBtn.setBackgroundColor(getResources().getColor(com.galvovex.mobile.study.R.color.gray));
				}
			}
		});
		
		tv.setOnClickListener(this);
		back.setOnClickListener(this);
		oneBtn.setOnClickListener(this);
		twoBtn.setOnClickListener(this);
		threeBtn.setOnClickListener(this);
		
		phoneNum = (EditText) mOneView.findViewById(R.id.username_phone);
		phoneNum.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed input is matched against isMobile. For example, "13812345678" sets
				// isValidMobile true and "12812345678" sets it false.
				String temp = s.toString().trim();
				if (temp != null && isMobile(temp)) {
					//reset pwd
					if(sendType!=0){
						oneBtn.setBackgroundColor(getResources().getColor(R.color.step));
						oneBtn.setEnabled(true);
					}
					isValidMobile = true;
				} else {
					//reset pwd
					if(sendType!=0){
						oneBtn.setBackgroundColor(getResources().getColor(R.color.disablestep));
						oneBtn.setEnabled(false);
					}
					isValidMobile = false;
				}
			}
			
		});
		phoneCode = (EditText) mTwoView.findViewById(R.id.reg_code);
		phonePwd = (EditText) mThreeView.findViewById(R.id.reg_pwd);
		userPhone = (TextView) mTwoView.findViewById(R.id.user_phone);
		// Message 0 comes from RegisterCodeTask after a send succeeds, 1 from a correct code, and
		// 2 is posted by setCodeTips to itself once per second.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// set Code View
				case 0:
					setCode();
					break;
				// set Password View
				case 1:
					setPwd();
					break;
				case 2:
					setCodeTips();
					break;
				
				default:
					break;
				}
			}
			
		};
	}
	
	public boolean isMobile(String str) {//正则表达式判断手机号，
        // Matches exactly 11 digits: a leading 1, then 3–9, then nine more digits. So
        // "15900000000" matches, while "1590000000" (10 digits) does not.
        Pattern p = Pattern.compile("^[1][3456789][0-9]{9}$"); // 验证手机号
        Matcher m = p.matcher(str);
        return m.matches();
    }
	
	private WebView mWebView;
	private FrameLayout mPageLayout;
	private ProgressBar mStartupProgressBar;
		
    /**
     * Each call shows the remaining seconds, decrements the counter and posts message 2 again
     * after 1000 ms. Starting at 60, the texts run 60 down to 1; the tick after that finds 0,
     * shows the resend prompt, makes it tappable, and stops posting.
     */
    private void setCodeTips() {
		if (seconds < 1) {
			codeTips.setText("收不到验证码?");
			codeTips.setClickable(true);
		} else {
			codeTips.setText("短信时间大约需要" + seconds + "秒");
			codeTips.setClickable(false);
			seconds--;
			// Drops any pending tick first, so calling setCodeTips again while a chain is running
			// does not double the countdown speed.
			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(2, 1000);
		}		
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 返回登录页面
	 */
	public void goToLoginView() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	
	
	/**
	 * 完成注册，输入密码
	 */
	public void setPwd() {
		// The same panel serves both modes; only the label changes.
		if(sendType==0){
			threeBtn.setText("完成注册");
		}else{
			threeBtn.setText("重置密码");
		}
		
		mOneView.setVisibility(View.INVISIBLE);
		mThreeView.setVisibility(View.VISIBLE);
		mTwoView.setVisibility(View.INVISIBLE);
		mFourView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 获取验证码页面
	 */
	public void setCode() {
		mOneView.setVisibility(View.INVISIBLE);
		mThreeView.setVisibility(View.INVISIBLE);
		mFourView.setVisibility(View.INVISIBLE);
		mTwoView.setVisibility(View.VISIBLE);
		userPhone.setText("+86 "+phone);
		setCodeTips();
	}

	/**
	 * 返回输入页面
	 */
	private void setBack() {
		mOneView.setVisibility(View.VISIBLE);
		mThreeView.setVisibility(View.INVISIBLE);
		mFourView.setVisibility(View.INVISIBLE);
		mTwoView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the title and every step panel, then shows panel four with the agreement page
		// bundled in the app's assets.
		case R.id.reg_protocol:
			regTopInfo.setVisibility(View.INVISIBLE);
			mOneView.setVisibility(View.INVISIBLE);
			mThreeView.setVisibility(View.INVISIBLE);
			mFourView.setVisibility(View.VISIBLE);
			mTwoView.setVisibility(View.INVISIBLE);
			mWebView.loadUrl("file:///android_asset/agreement.html");
			break;

		case R.id.regBtn_one:
			if(isValidMobile){
				RegisterCodeTask task =new RegisterCodeTask();
				// The number read here is reused by a resend and by the final register or reset
				// task.
				phone = phoneNum.getText().toString();
				String[] params = {phone,sendType.toString()};
				task.execute(params);
			}else{
				message = "手机号码不正确！";
				MyAlertMessage.showToast(message,mContext);
			}
			break;
		case R.id.reg_code_tip:
			// A resend reuses the stored phone and sets seconds to 60. The countdown restarts only
			// once the new send succeeds and posts message 0.
			codeTips.setClickable(false);
			seconds = 60;
			RegisterCodeTask task =new RegisterCodeTask();
			String[] params = {phone,sendType.toString()};
			task.execute(params);
			break;
		case R.id.regBtn_two:
			String userCode = phoneCode.getText().toString();
			// code is set before panel two appears, because only message 0 from a successful send
			// shows that panel.
			if(code.equals(userCode)){
				handler.sendEmptyMessage(1);
			}else{
				message = "验证码不正确，请输入正确的验证码！";
				MyAlertMessage.showToast(message,mContext);
			}
			break;
		case R.id.regBtn_three:
			String userPwd = phonePwd.getText().toString();
			String[] params3 = {phone,userPwd};
			
			// Both tasks receive {phone, password}.
			if(sendType==0){
				RegisterTask task3 =new RegisterTask();
				task3.execute(params3);
			}else{
				ResetTask task3 =new ResetTask();
				task3.execute(params3);
			}
			break;
		case R.id.reg_back:
			setBack();
			break;
		}
	}

	/**
	 * Returns true for every URL, so the WebView itself loads nothing. A URL containing "reg=true"
	 * is treated as a finished registration. The page callbacks add a centred spinner to
	 * mPageLayout when loading starts and remove it when loading finishes.
	 */
	private class BrowserWebViewClient extends  WebViewClient{
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
            if(url.contains("reg=true")){
            	MyAlertMessage.showToast("注册成功",mContext);
    			goToLoginView();
    			finish();
            }
            return true;
        }  
		@Override
		public void onPageFinished(WebView view, String url) {//加载完成 
            mPageLayout.removeView(mStartupProgressBar);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {//开始加载  
            mStartupProgressBar=new ProgressBar(mContext);  
            mStartupProgressBar.setBackgroundResource(com.galvovex.mobile.study.R.drawable.progressbar);  
            FrameLayout.LayoutParams progressBarLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);  
            progressBarLayout.gravity=Gravity.CENTER;  
            mStartupProgressBar.setLayoutParams(progressBarLayout);  
            mPageLayout.addView(mStartupProgressBar);
		}  
  
    }
	/**
	 * Writes the user's fields to the private "data" preferences. commit writes synchronously.
	 */
	private void saveSharedPreferences(CPUser cpUser) {
		SharedPreferences.Editor mEditor = mContext.getSharedPreferences("data", MODE_PRIVATE).edit();
		mEditor.putString("user_name", cpUser.getLoginname());
		mEditor.putString("user_id", cpUser.getUserid());
		mEditor.putString("user_role", cpUser.getPersonRole());
		mEditor.putString("user_type", cpUser.getUsertype());
		mEditor.commit();
	}

	/**
	 * Maps role "0", "1" and "2" to the app-wide user type. Any other value, including null,
	 * leaves mUserType unchanged.
	 */
	private void setUserType(String personRole) {
		if("0".equals(personRole)){
			DPSApplication.mUserType="teacher";
		}else if("1".equals(personRole)){
			DPSApplication.mUserType="student";
		}else if("2".equals(personRole)){
			DPSApplication.mUserType="other";
		}
		
	}
	
	
	/**
	 * params[0] is the phone and params[1] is the mode. The request goes out with
	 * itname=phonevalidate and the device id.
	 */
	class RegisterCodeTask extends AsyncTask<String, Integer, String>{
		@Override  
	     protected void onPreExecute() {  
	       	MyAlertMessage.showProgressBar("正在发送，请稍候...",mContext);
	     }
		@Override
		protected String doInBackground(String... params) {
			Object o = null;
			try {
				o = new CloudPlatformsUtils(mContext).getCloudMessage(
						"itname=phonevalidate", "phone="+params[0], "sendtype="+params[1],
						"udid="+ AndroidUtils.getDeviceId(mContext));
			} catch (Exception e) {
				LogTag.e("SettingPopupMenu", "getPersonCert error");
				e.printStackTrace();
			}
			// Clearing the field first stops text left by an earlier task from being shown again.
			message = null;
			if(o==null){
				message = "短信发送失败！";
				MyAlertMessage.showToast(message,mContext);
			}else {
				JSONObject msg = (JSONObject) o;
				try {
					message = msg.getString("msg");
					// Only the string "1" counts as success. A numeric 1 in the JSON returns an
					// Integer from get and does not match.
					if ("1".equals(msg.get("status"))) {
						code = msg.getString("code");
						handler.sendEmptyMessage(0);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// onPostExecute ignores this return value and reads the message field instead.
			return message;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (message != null) {
				MyAlertMessage.showToast(message,mContext);
			}
			MyAlertMessage.dismissProgress();
		}
		
		
		
	}
	/**
	 * Registers the phone and password with itname=phoneregist plus fixed device fields. On
	 * success it saves a local CPUser, writes preferences, sets the user type and returns to
	 * login.
	 */
	class RegisterTask extends AsyncTask<String, Integer, Void>{
		@Override  
	     protected void onPreExecute() {  
	       	MyAlertMessage.showProgressBar("正在发送，请稍候...",mContext);
	     }
		@Override
		protected Void doInBackground(String... params) {
			Object o = null;
			try {
				o = new CloudPlatformsUtils(mContext).getCloudMessage(
						"itname=phoneregist",
						"phone="+params[0], "pwd="+params[1],
						"udid="+ AndroidUtils.getDeviceId(mContext),
						"deviceversion=1", "devicetype=android",
						"os=4.2", "isYueyu=0", "gps=24,34", "udidtype=2");
			} catch (Exception e) {
				LogTag.e("SettingPopupMenu", "getPersonCert error");
				e.printStackTrace();
			}
			message = null;
			if(o==null){
				message = "注册失败！";
				MyAlertMessage.showToast(message,mContext);
			}else {
				JSONObject msg = (JSONObject) o;
				try {
					message = msg.getString("msg");
					if ("1".equals(msg.get("status"))) {
						CPUser user = new CPUser();
						// Only the login name and password are set on the new user before it is
						// saved and written to preferences.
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
			if (message != null) {
				MyAlertMessage.showToast(message,mContext);
			}
			MyAlertMessage.dismissProgress();
		}
	}
	
	
	/**
	 * Sends itname=phoneresetpwd with phone and new password. On success it swaps the server text
	 * for a fixed success message.
	 */
	class ResetTask extends AsyncTask<String, Integer, Void>{
		@Override  
	     protected void onPreExecute() {  
	       	MyAlertMessage.showProgressBar("正在发送，请稍候...",mContext);
	     }
		@Override
		protected Void doInBackground(String... params) {
			Object o = null;
			try {
				o = new CloudPlatformsUtils(mContext).getCloudMessage(
						"itname=phoneresetpwd",
						"phone="+params[0], "pwd="+params[1]);
			} catch (Exception e) {
				LogTag.e("SettingPopupMenu", "getPersonCert error");
				e.printStackTrace();
			}
			if(o==null){
				message = "重置失败！";
				MyAlertMessage.showToast(message,mContext);
			}else {
				JSONObject msg = (JSONObject) o;
				try {
					message = msg.getString("msg");
					if ("1".equals(msg.get("status"))) {
						message = "密码重置成功！";
						// The password is updated only when a local user record already exists;
						// the return to login happens either way.
						CPUser user =CPUserDao.getInstance().getCPUser(mContext);
						if(user!=null){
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
			if (message != null) {
				MyAlertMessage.showToast(message,mContext);
			}
			MyAlertMessage.dismissProgress();
		}
		
	}

}
