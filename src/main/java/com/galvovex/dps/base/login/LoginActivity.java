/*
 * Login screen that picks a pad or phone layout by screen size and pre-fills the account fields
 * from the stored activation record and the "data" preferences. On every onStart it either jumps
 * to MainActivity when an activated login name exists, or tries the login automatically. The login
 * button validates input, including an offline expiry check when Wi-Fi is off, then runs
 * LoginAsyncTask with the typed credentials and any external file path from the intent. Register,
 * reset-password and login first pass isGetPermission, which probes phone state and storage and
 * offers the settings screen when a probe fails. onPause empties the password field.
 */
package com.galvovex.dps.base.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovex.dps.base.register.RegisterActivity;
import com.galvovex.dps.base.shelf.ShelfActivity;
import com.galvovex.dps.base.shelf.view.AboutUsDialog;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.MyAlertMessage;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {

	private static final String AUTO_LOGIN_NEXT_TIME = "auto_login_next_time";

	private EditText mUserName;

	private EditText mPassword;

	private Button mLoginBtn;

	private Button mRegisterBtn;

	private TextView mResetPwd;

	private CheckBox mCbxAutoLogin;

	private SharedPreferences mSp;

	private AboutUsDialog mAboutUsDialog;

	private ProgressDialog mProgressDialog;

	/**
	 * DigitsKeyListener lets only these ASCII letters and digits be typed into both fields; other
	 * characters are dropped.
	 */
	private String digits = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private LoginAsyncTask mLoginTask = null;

	/**
	 * Third argument of the login task; stays null when none of the three extras is present.
	 */
	private String mExternalDpub;

	/**
	 * Never changed in this class, so checkAutoLogin always takes its auto-login branch.
	 */
	private int nums = 1;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, because it sets the content view that every findViewById call
		// reads.
		isPad();
		AndroidUtils.setRate(this);
		// Opened before initViews, which reads the stored names and password from it.
		mSp = getSharedPreferences("data", MODE_PRIVATE);
		initViews();
		
		Log.i("aaa","login oncreate....");
	}

	private void checkAutoLogin() {
		// A stored activation record with a non-empty login name skips this screen entirely and
		// sets check_update for MainActivity.
		ActivateInfos myActivateInfos = ActivateInfosDao.getInstance()
				.getMyActivateInfos(this);
		if (myActivateInfos != null
				&& !TextUtils.isEmpty(myActivateInfos.getLoginName())) {
			mSp.edit().putBoolean("check_update", true).commit();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			// The extras are tried in order ExternalDpub, ExternalPdf, ExternalEpub, and the first
			// non-null one wins.
			mExternalDpub = getIntent().getStringExtra("ExternalDpub");
			if (mExternalDpub == null) {
				mExternalDpub = getIntent().getStringExtra("ExternalPdf");
			}
			if (mExternalDpub == null) {
				mExternalDpub = getIntent().getStringExtra("ExternalEpub");
			}
			mCbxAutoLogin.setVisibility(View.GONE);
			if (nums > 0) {
				String userName = mUserName.getText().toString();
				String password = mPassword.getText().toString();
				// Because onPause empties the password field, a return to this screen usually
				// lands in the else branch, which refills it from user_password without logging
				// in.
				if (!TextUtils.isEmpty(userName)
						&& !TextUtils.isEmpty(password)) {
					mLoginBtn.performClick();
					mSp.edit().putBoolean("check_update", true).commit();
				}
				else
				{
					mPassword.setText(mSp.getString("user_password", ""));
				}
			} else {
				mPassword.setText(mSp.getString("user_password", ""));
				MyAlertMessage.dismissProgress();
			}
		}
	}
	
	private boolean isPad(){
		boolean isAPad= false;
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE); 
		Display   display=manager.getDefaultDisplay();   
		float   width=display.getWidth();   
		float   height=display.getHeight();   
		DisplayMetrics   dm=new   DisplayMetrics();   
		display.getMetrics(dm);   
		double   x=Math.pow(dm.widthPixels,2);   
		double   y=Math.pow(dm.heightPixels,2);   
		double   diagonal=Math.sqrt(x+y);   
		// Diagonal in pixels over 160 times density gives an inch estimate; e.g. 1080x1920 at
		// density 3.0 gives about 2202.9 / 480 ≈ 4.59 inches, so the phone layout.
		double   screenInches=diagonal/(160.0F * dm.density);   
		Log.i("screenInches","sssssssssssssssssss"+screenInches);
		
		Log.i("screenInches", "model: "+Build.MODEL);
		if (screenInches >= 6) {// 对角线不小于6英寸时按平板处理
			isAPad = true;
			// One specific model string gets the phone layout even at 6 inches or more.
			if (Build.MODEL.equals("U808 Quad") ) {
				setContentView(R.layout.main_logins_phone_new);
				Log.d("Login", "加载phone布局");
			}
			else {
				Log.d("Login", "加载pad布局");
				setContentView(R.layout.main_logins_pad_new);
			}
		} else {
			Log.d("Login", "加载phone布局");
			setContentView(R.layout.main_logins_phone_new);
		}
		return isAPad;
	}

	@Override
	public void onStart() {
		super.onStart();
		checkAutoLogin();
	}

	private void initViews() {
		mUserName = (EditText) findViewById(R.id.username_activate);
		mPassword = (EditText) findViewById(R.id.password_activate);
		mUserName.setKeyListener(DigitsKeyListener.getInstance(digits));
		mPassword.setKeyListener(DigitsKeyListener.getInstance(digits));
		ActivateInfos activateInfos = ActivateInfosDao.getInstance()
				.getMyActivateInfos(this);
		if (activateInfos != null) {
			// This name may be replaced just below by the values from preferences.
			mUserName.setText(activateInfos.getLoginName());
		}
		
		mRegisterBtn = (Button) findViewById(R.id.registerBtn_activate);
		mRegisterBtn.setOnClickListener(mViewClickListener);

		mLoginBtn = (Button) findViewById(R.id.loginBtn_activate);
		mLoginBtn.setOnClickListener(mViewClickListener);

		mResetPwd = (TextView) findViewById(R.id.rest_pwd);
		mResetPwd.setOnClickListener(mViewClickListener);

		mCbxAutoLogin = (CheckBox) findViewById(R.id.cbx_auto_login);

		String pkName = getPackageName();
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// login_name wins over user_name; when both are empty, the name field is set to the empty
		// user_name and the password is cleared, overriding the activation record's name set
		// above.
		String username = mSp.getString("user_name", "");
		String loginname = mSp.getString("login_name", "");
		mPassword.setText(mSp.getString("user_password", ""));
		if (loginname != null && (!loginname.equals(""))) {
			mUserName.setText(loginname);
		} else if (username != null && (!username.equals(""))) {
			mUserName.setText(username);
			mSp.edit().putString("user_name", username).commit();
		}
	    else {
			mUserName.setText(username);
			mPassword.setText("");
		}

		findViewById(R.id.tvUserRead).setOnClickListener(mViewClickListener);
		findViewById(R.id.tvPrivacy).setOnClickListener(mViewClickListener);
	}

	// Button 点击事件
	View.OnClickListener mViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.registerBtn_activate:
				if (isGetPermission()) {
					Intent intent = new Intent(LoginActivity.this,
							RegisterActivity.class);
					intent.putExtra("type", 0);
					startActivity(intent);
				}
				break;
			case R.id.loginBtn_activate:
				if (isGetPermission()) {
					String userName = mUserName.getText().toString();
					String password = mPassword.getText().toString();
					// 检查输入内容
					boolean isPermitted = checkInputContent(userName, password);
					if (isPermitted) {
						mLoginTask = new LoginAsyncTask(LoginActivity.this);
						// Every manual or simulated click sets auto login on the task.
						mLoginTask.setAutoLogin(true);
						mLoginTask.execute(userName, password, mExternalDpub);
					}
				}
				break;
			case R.id.rest_pwd:
				if (isGetPermission()) {
					Intent intent1 = new Intent(LoginActivity.this,
							RegisterActivity.class);
					intent1.putExtra("type", 1);
					startActivity(intent1);
				}
				break;
			case R.id.tvUserRead: {
				// 用户协议
				Intent intent = new Intent(LoginActivity.this, PrivacyActivity.class);
				intent.putExtra("IntentTitle", "用户协议");
				startActivity(intent);
				break;
			}
			case R.id.tvPrivacy: {
				// 隐私政策
				Intent intent = new Intent(LoginActivity.this, PrivacyActivity.class);
				intent.putExtra("IntentTitle", "隐私政策");
				startActivity(intent);
				break;
			}
			}
		}
	};

	/** 打开应用详情开始设置 */
	private void startAppSettings() {
		Intent intent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}

	/** 显示提示用户授权信息的对话框 */
	private void showMissingPermissionDialog(String s) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("权限申请");
		builder.setMessage(s);
		// 拒绝, 退出应用
		builder.setNeutralButton(com.syteria.readerx.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startAppSettings();
				// Once the settings screen is open, the process exits after 500 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						System.exit(0);
					}
				}, 500);
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * @return 是否获取权限
	 *
	 */
	public boolean isGetPermission() {

		// Each probe throws when it fails: getDeviceId below API 29 without phone-state
		// permission, and file.list returning null when the kfysy directory cannot be listed,
		// which makes items.length throw.
		boolean permission = true;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if (Build.VERSION.SDK_INT < 29) {
				tm.getDeviceId();
			}
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			File file = new File(sdcard + "/kfysy/");
			String[] items = file.list();
			int t = items.length;
		} catch (Exception e) {
			showMissingPermissionDialog("使用该功能需要开启电话状态和存储权限，请前往系统设置开启权限。");
			permission = false;
		}

		return permission;
	}

	public void showLoginProgressBar() {
		// The dialog is built once and reused; a showing one is dismissed and shown again.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this,
					com.galvovex.mobile.study.R.style.dialog);
			mProgressDialog.getWindow()
					.setBackgroundDrawable(new ColorDrawable(0));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog.show();
		mProgressDialog.setContentView(R.layout.login_progressdialog);
	}

	public void dismissLoginProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private boolean checkInputContent(String userName, String password) {
		boolean isPermitted = false;
		if (StringUtils.isEmpty(userName)) {
			MyAlertMessage.showToast("用户名不能为空!", this);
		} else if (StringUtils.isEmpty(password)) {
			MyAlertMessage.showToast("密码不能为空!", this);
		} else if (!HttpUtils.checkWiFiActive(this) && offLineLogin(password)) {
			MyAlertMessage.showToast("登录已失效,请联网,重新登录!", this);
		} else {
			isPermitted = true;
		}
		return isPermitted;
	}

	private boolean offLineLogin(String password) {
		boolean isOut = false;
		long nowTime = System.currentTimeMillis();

		// The -1 defaults mean no login time or limit was stored, and then the check is skipped.
		long serverLoginTime = mSp.getLong(Constant.LOGINSERVERTIME, -1);
		int personaloffTime = mSp.getInt(Constant.LOGINPERSONALOFFLINETIME, -1);
		if (serverLoginTime >= 0 && personaloffTime >= 0) {
			// e.g. a limit of 7 and a server login 8 days ago gives 691,200,000 / 86,400,000 = 8 ≥
			// 7, so the login expires; a clock set before the stored time also expires it.
			long offTime = nowTime - serverLoginTime;
			// 时间倒退或离线天数已到上限时登录失效
			if (offTime <= 0
					|| offTime / (1000 * 60 * 60 * 24) >= personaloffTime) {

				mSp.edit().putString("user_password", "").commit();
				mPassword.setText("");
				isOut = true;
			}

		}
		return isOut;

	}

	protected void showSettingIPActivity() {
		Intent settingIntent = new Intent(LoginActivity.this,
				SettingCloudPlatformActivity.class);
		startActivity(settingIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoginTask != null) {
			mLoginTask.destory();
		}
		mLoginTask = null;
		// Resets the static logout flag held by ShelfActivity.
		ShelfActivity.mUserLogout = false;
		dismissLoginProgress();
		mProgressDialog = null;
		Log.i("aaa","logind ddddddestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences.Editor editor = mSp.edit();
		editor.commit();
		// Only the on-screen field is cleared; user_password in preferences is left as stored.
		if (mPassword != null) {
			mPassword.setText("");
		}
	}



}
