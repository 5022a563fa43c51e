/*
 * Login screen offering an online login and an offline login against the last saved credentials.
 * An online login shows a progress dialog, checks the network, then runs WebLoginThread, which
 * asks the data provider for the user and reports through the main-thread handler; on success the
 * credentials are saved and the main grid opens. An offline login only compares the typed fields
 * with the saved ones. Both paths set the shared LOCAL_LOGIN_FLAG that other screens read. At
 * creation the screen may start an online login automatically, and while it exists it finishes
 * itself when the close_login_activity broadcast arrives.
 */
package com.galvovex.mobile.study.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.data.DaoFactory;
import com.galvovex.mobile.study.data.DataProvider;
import com.galvovex.mobile.study.data.db.OpenDbHelper;
import com.galvovex.mobile.study.data.exception.WSError;
import com.galvovex.mobile.study.entity.User;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.mobile.study.util.Network;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Result codes sent from WebLoginThread, or from webLogin when there is no network, to the
	 * handler.
	 */
	private static final int LOGIN_ERROR = 2;
	private static final int LOGIN_SUCCESS = 0;
	private static final int LOGIN_FAIL = 1;
	private static final int SETTING_NETWORK = 3;

	private String LOGTAG = LoginActivity.class.getSimpleName();
	private ProgressDialog progDialog = null;
	private Button webLoginBtn = null; //网络登录
	private Button localLoginBtn = null; //本地离线登录
	private EditText etUserName = null;
	private EditText etPassword = null;
	private CheckBox chkAutoLogin = null;
	private Thread loginThread = null;

	/**
	 * Read by WebLoginThread and saved by the handler on success; they hold the values from the
	 * last click, or the saved values after initView.
	 */
	private String userName = "";
	private String password = "";

	private SharedPreferences preferences = null;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it stays active for the whole life
	 * of the activity, not only while it is in the foreground.
	 */
	private BroadcastReceiver receiver = new CloseActivityReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("close_login_activity");
		registerReceiver(receiver, intentFilter);

		// This preferences file holds USER_NAME, PASSWORD and ISAUTO.
		preferences = getSharedPreferences("founder.mobilestudy", MODE_PRIVATE);
		// 本机硬件id: 登录时提交给服务器, 之后与服务器记录的设备比对
		Constants.deviceNum = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// Must come after preferences is set, since initView reads saved values and may start a
		// login.
		initView();
	}

	private void initView() {
		webLoginBtn = (Button) findViewById(R.id.web_login_btn);
		localLoginBtn = (Button) findViewById(R.id.local_login_btn);
		webLoginBtn.setOnClickListener(this);
		localLoginBtn.setOnClickListener(this);

		chkAutoLogin = (CheckBox) findViewById(R.id.auto_login_chk);
		etUserName = (EditText) findViewById(R.id.user_name_et);
		etPassword = (EditText) findViewById(R.id.password_et);

		Log.d(LOGTAG, "USER_NAME:" + preferences.getString("USER_NAME", ""));
		etUserName.setText(preferences.getString("USER_NAME", ""));
		etPassword.setText(preferences.getString("PASSWORD", ""));
		// Copied into the fields so an automatic login below uses the saved credentials without
		// any click.
		userName = etUserName.getText().toString().trim();
		password = etPassword.getText().toString().trim();

		// Every change is saved to ISAUTO at once; because this listener is attached before the
		// setChecked calls below, those calls also write ISAUTO whenever they change the box's
		// state.
		chkAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (chkAutoLogin.isChecked()) {
					System.out.println("自动已选中");
					chkAutoLogin.setButtonDrawable(R.drawable.login_chk_yes);
					preferences.edit().putBoolean("ISAUTO", true).commit();
				} else {
					System.out.println("自动没有选中");
					chkAutoLogin.setButtonDrawable(R.drawable.login_chk_no);
					preferences.edit().putBoolean("ISAUTO", false).commit();
				}
			}
		});

		// Auto-login needs ISAUTO true, a non-empty saved user name and no LOGOFF extra; screens
		// that send the user back here after a device or login conflict set LOGOFF, so only the
		// fields are filled.
		if (preferences.getBoolean("ISAUTO", false)) {
			if (!"".equals(preferences.getString("USER_NAME", ""))) {
				chkAutoLogin.setChecked(true);
				chkAutoLogin.setButtonDrawable(R.drawable.login_chk_yes);
				if (getIntent().getStringExtra("LOGOFF") == null) {
					webLogin();
				}
			}
		} else {
			chkAutoLogin.setChecked(false);
			chkAutoLogin.setButtonDrawable(R.drawable.login_chk_no);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 注销关闭登录页面的广播接收器
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		// Both trimmed fields must be non-empty before either login path runs.
		userName = etUserName.getText().toString().trim();
		password = etPassword.getText().toString().trim();

		if (userName.equals("")) {
			Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (password.equals("")) {
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			int id = v.getId();
			if (id == R.id.web_login_btn) {
				webLogin();
			} else if (id == R.id.local_login_btn) {
				localLogin();
			} 
		}
	}

	private void localLogin() {
		// InfoListActivity.onChildClick reads this flag to block opening item details; it is set
		// before the credentials are compared.
		Constants.LOCAL_LOGIN_FLAG = true;

		// Compares against the credentials saved by the last successful online login; with nothing
		// saved, the non-empty typed name cannot match, so "no such user" is shown.
		if (preferences.getString("USER_NAME", "").equals(userName)) {
			if (preferences.getString("PASSWORD", "").equals(password)) {
				Log.d("login", "local log");
				Intent intent = new Intent(this, GridActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), "密码错误", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "无此用户", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 网络登陆
	 */
	private void webLogin() {
		// Shown before the network check, so the SETTING_NETWORK branch of the handler also has a
		// dialog to dismiss.
		showDialog(0);
		if (!Network.isAvailable(this)) {
			Message msg = Message.obtain();
			msg.what = SETTING_NETWORK;
			handler.sendMessage(msg);
		} else {

			// The flag is cleared only when a network is available and the online attempt actually
			// starts.
			Constants.LOCAL_LOGIN_FLAG = false;
			// 启动登录线程
			loginThread = new WebLoginThread();
			loginThread.start();
		}
	}

	// 显示等待对话框
	@Override
	protected Dialog onCreateDialog(int id) {
		progDialog = new ProgressDialog(this);
		progDialog.setTitle("请稍等...");
		progDialog.setMessage("正在登录...");
		progDialog.setIndeterminate(true);
		return progDialog;
	}

	// 显示登录结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				// Saved only on success; these become the baseline for offline login and the
				// values used by auto-login.
				preferences.edit().putString("USER_NAME", userName).commit();
				preferences.edit().putString("PASSWORD", password).commit();
				progDialog.dismiss();
				Intent intent = new Intent(
						LoginActivity.this, GridActivity.class);// 跳转到主界面
				// Clears any activities above an existing GridActivity in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case LOGIN_FAIL:
				Toast.makeText(getApplicationContext(), "用户名或密码错误，请检查",
						Toast.LENGTH_SHORT).show();
				progDialog.dismiss();
				break;
			case LOGIN_ERROR:
				// arg1 is the WSError code, used as a string resource id.
				Toast.makeText(getApplicationContext(), getString(msg.arg1),
						Toast.LENGTH_SHORT).show();
				progDialog.dismiss();
				break;
			case SETTING_NETWORK:
				Network.showNetworkSetting(LoginActivity.this);
				progDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Closes the shared database helper and finishes this screen before System.exit ends the
	 * process.
	 */
	public void onBackPressed() {
		OpenDbHelper.close();
		finish();
		System.exit(0);
		super.onBackPressed();
	}

	private void quitSystem() {
		// Waits off the main thread, then posts message code 1000 to the handler.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
					Message message = new Message();
					message.what = 1000;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * 在线登录
	 * 
	 */
	private class WebLoginThread extends Thread {
		@Override
		public void run() {
			DataProvider dataProvider = DaoFactory.getDataProvider();
			try {
				// The user and password are set on the returned user and published in
				// Constants.user before the status check, so later screens see them even when the
				// status is not "true". InfoViewActivity uses its user id in the device check.
				// Only the status string "true" counts as success.
				User user = dataProvider.getUser(userName, password);
				user.setLoginname(userName);
				user.setPassword(password);
				Constants.user = user;
				if (Constants.user.getStatus().equals("true")) {
					Message msg = Message.obtain();
					msg.what = LOGIN_SUCCESS;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = LOGIN_FAIL;
					handler.sendMessage(msg);
				}
			} catch (WSError e) {
				e.printStackTrace();
				Message msg = Message.obtain();
				msg.what = LOGIN_ERROR;
				msg.arg1 = e.getErrorCode();
				handler.sendMessage(msg);
			}
		}
	}

	public class CloseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this action finishes the login screen.
			if ("close_login_activity".equals(intent.getAction())) {
				LoginActivity.this.finish();
			}
		}
	}
}
