/*
 * Authorises this device with an account whose user type is "4", then starts a login with the
 * personal credentials passed in by the launching screen. A click on the empower button checks
 * both fields and requires Wi-Fi, then runs PurchaseTask. PurchaseTask logs the entered account in
 * on the server and, for that user type, sends the authClient request with the chosen renewal
 * type. On success it launches LoginAsyncTask with the personalName and personalPassword extras
 * read in onCreate. The task fills one Message whose what code decides in onPostExecute which
 * toast, if any, appears.
 */
package com.galvovex.dps.base.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galvovex.dps.base.shelf.ShelfActivity;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.dao.CPUserDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用机构用户为设备授权
 * */
public class ActiveClientActivity extends Activity {

	private static final String TAG = "EmowerActivity";

	/** 输入的不是机构用户 */
	private static final int MSG_CANNOT_INPUT_INCORRECT_USER = 7;
	/** 所有条件都符合了，可以做为用户登录 */
	private static final int MSG_ALL_CONDITIONS_GOOD = 3;
	/** 错误了，你需要查看错误原因 */
	private static final int MSG_ERROR = -1;

	private Button mBack;
	private Button mEmpower;

	private EditText mUserName;
	private EditText mPassword;
	private Context mContext;

	/**
	 * Personal credentials from the launching intent, null when the extras are absent; the name is
	 * sent as loginname in the authorisation request, and both feed the follow-up login.
	 */
	private String mPersonalName;
	private String mPersonalPW;
	private RadioGroup mActivateType;
	/**
	 * Sent as clientRenewType: 1 when full_pay is checked, 0 for install_pay, and 1 if the group
	 * is never touched.
	 */
	private int activateType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_empower);
		// The layout is inflated first so its login_bg root can be found, given a background and
		// set again as the content view with full-size params; the findViewById calls below read
		// that view tree.
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.login_bg);
		RelativeLayout.LayoutParams loginParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		relativeLayout.setBackgroundResource(R.drawable.a_backgroud);
		setContentView(relativeLayout, loginParams);

		mContext = this;
		mBack = (Button) findViewById(R.id.back);
		mEmpower = (Button) findViewById(R.id.empower);
		mUserName = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);

		mBack.setOnClickListener(onClickListener);
		mEmpower.setOnClickListener(onClickListener);

		mActivateType = (RadioGroup) findViewById(R.id.activate_type);
		mActivateType.setOnCheckedChangeListener(onCheckedChangeListener);

		mPersonalName = getIntent().getStringExtra("personalName");
		mPersonalPW = getIntent().getStringExtra("personalPassword");

		// Every server call in PurchaseTask goes through this object, so it must exist before a
		// task is started.
		mCloudPlatformsUtils = new CloudPlatformsUtils(mContext);
	}

	// Button 点击事件
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.empower:
				String userName = mUserName.getText().toString();
				String password = mPassword.getText().toString();
				// Empty fields stop here with a toast; Wi-Fi is checked only once both fields are
				// filled.
				boolean isPermitted = checkInputContent(userName, password);
				if (isPermitted) {
					boolean isWifiConnected = HttpUtils
							.checkWiFiActive(mContext);
					if (!isWifiConnected) {
						MyAlertMessage
								.showToast(
										mContext.getString(R.string.no_wifi_connecting),
										mContext);
					} else {
						// A new task per click, because an AsyncTask instance can be executed only
						// once.
						PurchaseTask purchaseTask = new PurchaseTask();
						purchaseTask.execute(userName, password);
					}
				}
				break;
			case R.id.back:
				finish();
				break;
			}
		}
	};

	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.full_pay:
				activateType = 1;
				break;
			case R.id.install_pay:
				activateType = 0;
				break;
			}
		}
	};

	/**
	 * 检查一下输入的内容是否有用
	 * */
	private boolean checkInputContent(String userName, String password) {
		// StringUtils.isEmpty counts null and "" as empty, so a name of only spaces still passes.
		boolean isPermitted = false;
		if (StringUtils.isEmpty(userName)) {
			MyAlertMessage.showToast("用户名不能为空!", mContext);
		} else if (StringUtils.isEmpty(password)) {
			MyAlertMessage.showToast("密码不能为空!", mContext);
		} else {
			isPermitted = true;
		}
		return isPermitted;
	}

	private void goToShelfView() {
		// 进入书架界面
		Intent shelfIntent = new Intent(mContext, ShelfActivity.class);
		mContext.startActivity(shelfIntent);
		finish();
	}

	// 设备授权的网络操作
	class PurchaseTask extends AsyncTask<String, Integer, Message> {

		/**
		 * Shared by login and activatePad and handed to onPostExecute; if no branch sets what it
		 * stays 0, which matches none of the cases there, so no toast is shown.
		 */
		private Message myMessage = new Message();
		private boolean succeed;
		private String message;

		@Override
		protected void onPreExecute() {
			MyAlertMessage.showProgressBar("正在进行设备授权，请您稍后", mContext);
			super.onPreExecute();
		}

		@Override
		protected Message doInBackground(String... params) {
			// params[0] is the typed user name and params[1] the password, in the order given to
			// execute.
			return login(params[0], params[1]);
		}

		private Message login(String userName, String password) {
			// A JSONObject result is read as an error carrying errorcode; anything else is cast to
			// CPUser, and a failed cast or missing key ends in the catch below.
			Object obj = loginPad(userName, password);

			try {
				boolean isJSONObject = obj instanceof JSONObject;
				if (isJSONObject) {
					JSONObject errObj = (JSONObject) obj;
					myMessage.what = MSG_ERROR;
					myMessage.obj = errObj.getString("errorcode");
				} else {
					CPUser personCPUser = (CPUser) obj;
					if (personCPUser != null) {
						if (!succeed) {
							// Only user type "4" goes on to authorisation; any other type yields
							// MSG_CANNOT_INPUT_INCORRECT_USER with a prompt to enter that kind of
							// account.
							boolean isOrganizationLogin = "4"
									.equals(personCPUser.getUsertype());
							if (isOrganizationLogin) {
								succeed = activatePad(personCPUser);
								if (succeed) {
									// The follow-up login uses the personal credentials from the
									// intent, not the ones typed here, and passes null as the
									// third argument.
									LoginAsyncTask loginTask = new LoginAsyncTask(
											mContext);
									loginTask.execute(mPersonalName,
											mPersonalPW, null);
								} else {
									// No text is set here because activatePad has already put the
									// server's msg into obj.
									myMessage.what = MSG_ERROR;
								}
							} else {
								myMessage.what = MSG_CANNOT_INPUT_INCORRECT_USER;
								myMessage.obj = "您好，请您输入机构用户";
							}
						} else {
							// 个人用户
							boolean isPersonUser = "0".equals(personCPUser
									.getUsertype());
							if (isPersonUser) {

								// 持久化ActivateInfos
								ActivateInfos activateInfos = new ActivateInfos();
								activateInfos
										.setActivateState(1);
								activateInfos
										.setCloudversion(personCPUser
												.getCloudversion());
								activateInfos.setGeneralKey(personCPUser
										.getSecretKey());
								activateInfos.setUserid(personCPUser
										.getUserid());
								activateInfos.setUserType(personCPUser
										.getUsertype());
								activateInfos.setLoginName(personCPUser
										.getLoginname());
								ActivateInfosDao instance = ActivateInfosDao
										.getInstance();

								instance.saveActivateInfos(activateInfos,
										mContext);

								// 持久化CPUser
								CPUserDao cpUserDaoInstance = CPUserDao
										.getInstance();
								cpUserDaoInstance.saveCPUser(personCPUser,
										mContext);
								myMessage.what = MSG_ALL_CONDITIONS_GOOD;
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception is only logged; the Message is returned as filled so far.
				LogTag.i(TAG, "login Exception:" + e.getMessage());
			}

			return myMessage;
		}

		/**
		 * 获取登录用户的证书信息
		 * */
		private Object getPersonCert(String userid, String udid,
				String loginName) {
			return mCloudPlatformsUtils.getCloudMessage(
					"itname=getPersonCert", "userid=" + userid,
					"udid=" + udid, "loginname=" + loginName, "Itver=1.1");
		}

		/**
		 * 根据用户名，密码从服务器返回pad用户主信息
		 * */
		private Object loginPad(String userName, String password) {
			// The typed name and password are sent together with the device id from AndroidUtils
			// and fixed device parameters.
			return mCloudPlatformsUtils.getCloudMessage("itname=login",
					"loginname=" + userName, "pwd=" + password,
					"deviceversion=1", "devicetype=android", "os=3.2",
					"isYueyu=0", "gps=24,34",
					"udid=" + AndroidUtils.getDeviceId(mContext), "udidtype=2",
					"noscode=no");
		}

		public boolean activatePad(CPUser organization) {
			boolean isSucceed = true;
			// Center id and login name come from the authorising account, loginname from the
			// personal name, and clientRenewType from the radio selection.
			Object organizeObj = mCloudPlatformsUtils.getCloudMessage(
					"itname=authorClient", "certVersion=single",
					"learningCenterId=" + organization.getUserid(),
					"learningCenterLoginName=" + organization.getLoginname(),
					"loginname=" + mPersonalName,
					"udid=" + AndroidUtils.getDeviceId(mContext), "certType=",
					"clientRenewType=" + activateType);

			JSONObject jsonObject = (JSONObject) organizeObj;
			String result = null;
			try {
				// msg is read before status so its text is kept for the toast; if msg is missing,
				// the exception skips status too, result stays null and the method returns false.
				myMessage.obj = jsonObject.getString("msg");
				result = jsonObject.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only a status of exactly "1" counts as success; "0", any other value or a missing
			// key all give false.
			if (result == null || !result.equals("1")) {
				isSucceed = false;
			}
			return isSucceed;
		}

		@Override
		protected void onPostExecute(Message result) {
			super.onPostExecute(result);
			MyAlertMessage.dismissProgress();
			// The progress bar is always dismissed first; MSG_ALL_CONDITIONS_GOOD shows nothing.
			switch (result.what) {
			case MSG_ERROR:
				MyAlertMessage.showToast(result.obj.toString(), mContext);
				break;
			case MSG_CANNOT_INPUT_INCORRECT_USER:
				MyAlertMessage.showToast(result.obj.toString(), mContext);
				break;
			case MSG_ALL_CONDITIONS_GOOD:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and ignored, so the screen's back button is the only way out; other
		// keys are reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}

	private static final String EMATERIAL_COVER = "ematerial";
	/**
	 * Created in onCreate and used by every request of PurchaseTask.
	 */
	private CloudPlatformsUtils mCloudPlatformsUtils;

}
