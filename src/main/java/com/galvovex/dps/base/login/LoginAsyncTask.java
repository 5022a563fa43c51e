/*
 * Runs a login on a background thread and then sends the user to the shelf screen, to an alert, or
 * to an authorisation screen. doInBackground passes the user name, password and an optional
 * external file path to login. Without Wi-Fi, login checks the credentials and time limits against
 * the locally cached CPUser. With Wi-Fi, it calls the cloud login, stores the returned user in the
 * database and the "data" preferences, and lets checkTheLimitTime decide access. login returns the
 * outcome as a Message code, and onPostExecute switches on that code on the UI thread to show
 * toasts or dialogs or call goToShelfView.
 */
package com.galvovex.dps.base.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.dao.CPUserDao;
import com.galvovex.dps.db.cloudplatforms.dao.DownLoadBook;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.main.bean.UserListBean;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertDialog;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class LoginAsyncTask extends AsyncTask<String, Void, Message> {
	private static final String TAG = "LoginAsyncTask";
	private Context mContext;
	private TextBookSQLiteDatabase textBookSQLiteDatabase = null;
	private CloudPlatformsUtils mCloudPlatformsUtils = null;
	private ProgressDialog progressDialog;
	private SharedPreferences mSp = null;
	private SharedPreferences.Editor mEditor = null;
	/**
	 * Read only in goToShelfView on the UI thread, so setAutoLogin must be called before the task
	 * completes; when true, the name and password are saved as login_name and user_password.
	 */
	private boolean mAutoLoginNextTime = false;
	private String userName;
	private String password;
	private String deviceToken;
	private DownLoadBook mDownLoadBook;
	/**
	 * Third execute argument; null means no external file, otherwise goToShelfView forwards it to
	 * MainActivity as an ACTION_VIEW file Uri.
	 */
	private String mExternalDpub;	

	/**
	 * Result codes that login places in Message.what for onPostExecute. A fresh Message has what
	 * 0, which matches none of them, so a result left untouched (after a caught exception or a
	 * null login response, for example) only dismisses the progress bar.
	 */
	private static final int MSG_ERROR = -1;
	private static final int MSG_INTERNET_NOT_CONNECT = 1;
	private static final int MSG_IS_ORGANIZATION = 2;
	private static final int MSG_ALL_CONDITIONS_GOOD = 3;
	private static final int MSG_CAN_USE_CLIENT_AND_SHOW_ALERTINFO = 4;// 可以登录，提示试用期限alert信息
	private static final int MSG_CANNOT_USER_CLIENT_BUT_SHOW_ALERTINFO = 5;// 不能登录，只提示使用时限alert信息
	private static final int MSG_CANNOT_USER_CLIENT_AND_GO_TO_EMPOWERVIEW = 6;// 使用时限到期，不能登录，弹出框提示时间到、转去授权界面
	private static final int MSG_CANNOT_USER_CLIENT_NEED_REFLASH_CERT = 7;// 离上次联网登录已超过离线使用期限，需要联网后重新登录

	/**
	 * The context must be the LoginActivity that runs the task, since onPreExecute and
	 * onPostExecute cast it to that type.
	 */
	public LoginAsyncTask(Context context) {
		this.mContext = context;
		textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		mCloudPlatformsUtils=new CloudPlatformsUtils(mContext);
		// Shares the "data" preference file with clearAllData and goToShelfView; mEditor is reused
		// for every write, and each group of puts ends in a commit.
		mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		mEditor = mSp.edit();
		mDownLoadBook = DownLoadBook.getInstance();
	}

	@Override
	protected void onPreExecute() {
		LoginActivity loginActivity = (LoginActivity) mContext;
		loginActivity.showLoginProgressBar();
	}

	@Override
	protected Message doInBackground(String... params) {
		// Expects exactly three arguments in this order, and fewer throws
		// ArrayIndexOutOfBoundsException. Name and password are kept in fields because
		// showEmpowerDialog and goToShelfView read them later.
		userName = params[0];
		password = params[1];
		mExternalDpub = params[2];
		return login(userName, password);
	}

	@Override
	protected void onPostExecute(Message message) {
		LoginActivity loginActivity = (LoginActivity) mContext;
		loginActivity.dismissLoginProgress();
		switch (message.what) {
		case MSG_ERROR:
			MyAlertMessage.showToast(message.obj.toString(), mContext);
			break;
		case MSG_INTERNET_NOT_CONNECT:
			// An offline login stamps the local clock as the last server time, whereas an online
			// login stores the server's systime inside login.
			mEditor.putLong(Constant.LOGINSERVERTIME, System.currentTimeMillis()).commit();
			goToShelfView();
			break;
		case MSG_IS_ORGANIZATION:
			MyAlertMessage.showToast(mContext.getString(R.string.forbid_organization_use), mContext);
			break;
		case MSG_ALL_CONDITIONS_GOOD:
			goToShelfView();
			break;
		case MSG_CAN_USE_CLIENT_AND_SHOW_ALERTINFO:
			// The alert's OK button continues to the shelf for this code; for the next code it
			// only closes the dialog.
			showAlertDialog(message.obj.toString(), MSG_CAN_USE_CLIENT_AND_SHOW_ALERTINFO,false);
			break;
		case MSG_CANNOT_USER_CLIENT_BUT_SHOW_ALERTINFO:
			showAlertDialog(message.obj.toString(), MSG_CANNOT_USER_CLIENT_BUT_SHOW_ALERTINFO,false);
			break;
		case MSG_CANNOT_USER_CLIENT_AND_GO_TO_EMPOWERVIEW:
			showEmpowerDialog();
			break;
		case MSG_CANNOT_USER_CLIENT_NEED_REFLASH_CERT:
			MyAlertMessage.showToast(message.obj.toString(), mContext);
			break;
		}

	}

	/**
	 * The OK handler acts by type: it continues to the shelf, finishes the activity for the
	 * authorisation code, or does nothing, and it dismisses the dialog in every case.
	 */
	public void showAlertDialog(final String message, final int type ,boolean isMDMUser) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);

		dialogBuilder.setMessage(message);
		dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				switch (type) {
				
				case MSG_CAN_USE_CLIENT_AND_SHOW_ALERTINFO:
					goToShelfView();
					break;

				case MSG_CANNOT_USER_CLIENT_AND_GO_TO_EMPOWERVIEW:
					LoginActivity aa = (LoginActivity) mContext;
					aa.finish();
					break;
				}
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	public void showEmpowerDialog() {
		MyAlertDialog.Builder dialogBuilder = MyAlertMessage.creatDialog(mContext);

		dialogBuilder.setMessage("您好，使用期限已到，请启用机构用户授权，授权后可以继续使用");
		dialogBuilder.setPositiveButton("启用机构用户授权", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Passes the same credentials on so ActiveClientActivity can authorise this
				// personal account.
				Intent intent = new Intent(mContext, ActiveClientActivity.class);
				intent.putExtra("personalName", userName);
				intent.putExtra("personalPassword", password);
				mContext.startActivity(intent);
				dialog.cancel();
			}
		});

		dialogBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Activity activity = (Activity) mContext;
				activity.finish();
			}
		});

		MyAlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Starts a statistics session and MainActivity, then finishes the current screen; it is called
	 * only from onPostExecute or a dialog button, both on the UI thread.
	 */
	private void goToShelfView() {

		// 重置统计对象
		StatisticDataUtil.initCommonData();

		// 初始化统计数据
		DurationStatistisUtil.clientActiveTime = System.currentTimeMillis();
		// Duration starts at zero and the update time equals the active time, so the first
		// clientActive report covers an empty interval.
		DurationStatistisUtil.clientDureation = 0;
		DurationStatistisUtil.clientUpdateTime = DurationStatistisUtil.clientActiveTime;
		DurationStatistisUtil.clientActive(DurationStatistisUtil.clientActiveTime, DurationStatistisUtil.clientUpdateTime, 0);

		Intent intent = new Intent(mContext, MainActivity.class);
		if (mExternalDpub != null) {
			// the file opened from outside goes on to the shelf, which imports it
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(android.net.Uri.fromFile(new java.io.File(mExternalDpub)));
		}
		// Credentials are stored only when setAutoLogin(true) was called.
		if (this.mAutoLoginNextTime) {

			mEditor.putString("login_name", this.userName);
			mEditor.putString("user_password", this.password);
			Log.i("servertime", "mAutoLoginNextTime被调用了");
			mEditor.commit();
		}
		mContext.startActivity(intent);
		// The screen is finished by matching its simple class name, so a context of any other
		// class stays open behind MainActivity.
		String simpleclass = mContext.getClass().getSimpleName();
		if (simpleclass.equals("LoginActivity")) {
			LoginActivity aa = (LoginActivity) mContext;
			aa.finish();
		} else if (simpleclass.equals("ActiveClientActivity")) {
			ActiveClientActivity aa = (ActiveClientActivity) mContext;
			aa.finish();
		}

	}

	public void setAutoLogin(boolean autoLoginNextTime) {
		this.mAutoLoginNextTime = autoLoginNextTime;
	}

	/**
	 * Maps the server role code to DPSApplication.mUserType: "0" teacher, "1" student, "2" other;
	 * any other value, null included, leaves the previous type in place.
	 */
	private void setUserType(String usertype) {
		if ("0".equals(usertype)) {
			DPSApplication.mUserType = "teacher";
		} else if ("1".equals(usertype)) {
			DPSApplication.mUserType = "student";
		} else if ("2".equals(usertype)) {
			DPSApplication.mUserType = "other";
		}
	}

	/**
	 * Sends the fixed device description with the credentials as name=value strings. login treats
	 * a JSONObject result as a failure that carries an errorcode and any other non-null result as
	 * a CPUser.
	 */
	private Object loginPad(String name, String password) {
		String deviceversion = "1";
		String deviceType = "android";
		String osInfo = Build.VERSION.RELEASE;
		String isYueyu = "0";
		String gps = "24,34";
		String udid = AndroidUtils.getDeviceId(mContext);
		String udidtype = "2";
		String noscode = "no";

		// 封装登陆的方法
		Object objResponse = mCloudPlatformsUtils.getCloudMessage("itname=" + "login", "loginname=" + name, "pwd=" + password, "deviceversion=" + deviceversion,
				"devicetype=" + deviceType, "os=" + osInfo, "isYueyu=" + isYueyu, "gps=" + gps, "udid=" + udid, "udidtype=" + udidtype, "noscode=" + noscode);
		return objResponse;
	}

	/**
	 * Returns whether login may go on and writes the reason code and text into message. A
	 * clientRenewType of 1 returns true and leaves message untouched. Offline, the offline-period
	 * check in getDays runs first and can stop the login with
	 * MSG_CANNOT_USER_CLIENT_NEED_REFLASH_CERT.
	 */
	private boolean checkTheLimitTime(CPUser mCpUser, Message message,boolean isConnectWifi) {

		boolean canUserClient = true;
		//判断用户是否为机构用户，如果是则不进行时限的判断
		if(mCpUser.getClientRenewType() == 1){
			return canUserClient;
		}else{
			Long beginDateLong = mCpUser.getBeginDate();
			Long endDateLong = mCpUser.getEndDate();
			Long endDateExtendLong = mCpUser.getEndDateExtend();
			Long nowDate = System.currentTimeMillis();

			String time = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(time, Locale.CHINA);

			String beginDate = sdf.format(beginDateLong);
			String endDextendDate = sdf.format(endDateExtendLong);
			// Signs of compareTo: a<0 means before the start, b>=0 at or past the end, c>=0 at or
			// past the extended end, and d<0 means the end comes before the extended end, so a
			// grace period exists.
			int a = nowDate.compareTo(beginDateLong);
			int b = nowDate.compareTo(endDateLong);
			int c = nowDate.compareTo(endDateExtendLong);
			int d = endDateLong.compareTo(endDateExtendLong);
			
			/***
			 * 如果有wifi则进入，没有wifi就判断离上次的登录时间是否超过离线使用期限，如果超过了则不进入，需要联网重新登录
			 */
			boolean isNeedLogin = true;
			if(!isConnectWifi){
				isNeedLogin = getDays(sdf,mCpUser.getLoginDate(),nowDate,beginDateLong,endDateExtendLong,mCpUser.getPersonlOfflineUseTime());
				if(!isNeedLogin){
					canUserClient = isNeedLogin;
					message.what = MSG_CANNOT_USER_CLIENT_NEED_REFLASH_CERT;
					message.obj ="距离上次联网登录已经超过30天，请启用WIFI功能，联网后重新登录。";
					return canUserClient;
				}
			}
			// Example: a begin time of noon tomorrow gives a<0, so the result is false with
			// MSG_CANNOT_USER_CLIENT_BUT_SHOW_ALERTINFO and the formatted begin date appended.
			if(a<0){//当前时间小于开始时间，则不能使用客户端
				String activate_limit_time_fobid_unactivate = mContext.getString(R.string.activate_limit_time_fobid_unactivate);
				message.what = MSG_CANNOT_USER_CLIENT_BUT_SHOW_ALERTINFO;
				message.obj = activate_limit_time_fobid_unactivate + beginDate+"后开始使用客户端";
				canUserClient=false;
			}else if(d<0){//如果有两个时间的话
				if(b>=0&&c<0){
					//当前时间大于到期时间小于拓展时间，提示信息进入客户端
					String activate_limit_time_alert_info = mContext.getString(R.string.activate_limit_time_alert_info);
					message.what = MSG_CAN_USE_CLIENT_AND_SHOW_ALERTINFO;
					message.obj = activate_limit_time_alert_info+endDextendDate;
				}else if(c>=0){//当前时间不小于拓展时间，提示授权
					
					message.what = MSG_CANNOT_USER_CLIENT_AND_GO_TO_EMPOWERVIEW;
					canUserClient=true;
				}				
			}else if(d>=0){//如果只有一个时间，则只需判断是否到期
				if(b>=0){//到期，提示授权
					message.what = MSG_CANNOT_USER_CLIENT_AND_GO_TO_EMPOWERVIEW;
					canUserClient=true;
				}
			}
		}
		return canUserClient;
	}
	
	/**
	 * Returns false only when the whole days since the last login reach personalOfflineUseTime and
	 * now is still before the extended end. Days are the current calendar time minus loginDayLong,
	 * truncated. Example: with a limit of 30 and a last login 31.5 days ago, betweenDay is 31; if
	 * the extended end is next month, c<0 and the result is false; if it has passed, the result is
	 * true.
	 */
	private boolean getDays(SimpleDateFormat sdf, Long loginDayLong, Long nowDate, Long beginDateLong, Long endDateExtendLong, int personalOfflineUseTime){
		 
		  boolean canLogin = true;
		
		
		  Calendar cal = Calendar.getInstance();
		
		  Date current_date = new Date(loginDayLong);
		  Date nowDay= cal.getTime();
		
		  cal.setTime(current_date);
		  long current_datetime = cal.getTimeInMillis();
		
		  
		  cal.setTime(nowDay);
		  long my_datetime = cal.getTimeInMillis();
		  
		
		  // 毫秒换算为天数
		  long betweenDay=(my_datetime-current_datetime)/(1000 * 60 * 60 * 24);
		
		  // 超过离线使用天数时，仅当当前时间已到拓展时间才放行
		  if(betweenDay>=personalOfflineUseTime){
			  int c = nowDate.compareTo(endDateExtendLong);
			  if(c < 0){
				  canLogin = false;
			  }
			 
		  }
		  return canLogin;

		  
		 }

	/**
	 * Closes the database, drops the helpers and cancels the task with interruption; clearAllData
	 * needs the database, so it must not be called after this.
	 */
	public void destory() {
		if (textBookSQLiteDatabase != null) {
			textBookSQLiteDatabase.close();
		}
		textBookSQLiteDatabase = null;
		mCloudPlatformsUtils = null;
		this.cancel(true);
		System.gc();
	}

	/**
	 * Runs on the background thread. The cached CPUser of user type "0" and the stored activation
	 * info take the server's place when Wi-Fi is off; the cached login name, telephone, email and
	 * password are the offline credentials.
	 */
	public Message login(String userName, String password) {
		Message myMessage = new Message();
		// 先判断网络，无网络时使用本地缓存的用户信息
		boolean isWifiConnect = HttpUtils.checkWiFiActive(mContext);

		ActivateInfos activateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
		CPUser mCpUser = CPUserDao.getInstance().getCPUserByUserType(mContext, "0");
		String loginNameOld = null;
		String telephone = null;
		String email = null;
		String pasword = null;
		if (mCpUser != null) {
			loginNameOld = mCpUser.getLoginname();
			telephone = mCpUser.getTelephone();
			email = mCpUser.getEmail();
			pasword = mCpUser.getPwd();
		}
		if (!isWifiConnect) {// 未连接网络
			// Offline with nothing cached, there is nothing to check the credentials against.
			if (activateInfos == null && mCpUser == null) {// 如果没有缓存信息
				 myMessage.what = MSG_ERROR;
				 myMessage.obj = mContext.getString(R.string.no_wifi_connecting);
			} else {
				// A name is accepted if it equals the cached login name, telephone or email. This
				// first branch fires when the password matches but the name does not, the else-if
				// handles a matching name, and the last else handles a name and password that both
				// differ.
				if (!userName.equals(loginNameOld) && !userName.equals(telephone) && !userName.equals(email) && password.equals(pasword)) {
					myMessage.what = MSG_ERROR;
					myMessage.obj = "对不起，用户名错误";
				} else if (userName.equals(loginNameOld) || userName.equals(telephone) || userName.equals(email)) {
					if (!password.equals(pasword)) {
						myMessage.what = MSG_ERROR;
						myMessage.obj = "对不起，密码错误";
					} else {
						//如果帐号，密码均正确，则判断使用期限,并进入主界面
						if (checkTheLimitTime(mCpUser, myMessage,false)) {
							if (myMessage.what != MSG_CAN_USE_CLIENT_AND_SHOW_ALERTINFO) {
								myMessage.what = MSG_INTERNET_NOT_CONNECT;
							}
							setUserType(mCpUser.getPersonRole());
							DPSApplication.mStatus = 302;
						} else {
							// On a false result the code from checkTheLimitTime stays, such as the
							// start-date alert or the offline-period message.
							if (myMessage.what == MSG_CANNOT_USER_CLIENT_AND_GO_TO_EMPOWERVIEW) {
								myMessage.what = MSG_CANNOT_USER_CLIENT_AND_GO_TO_EMPOWERVIEW;
								myMessage.obj = mContext.getString(R.string.activate_limit_time_to_empower);
							}
						}
					}
				} else {//用户名和密码都不正确
					myMessage.what = MSG_ERROR;
					myMessage.obj = "对不起，用户名和密码错误";
				}
			}
		} else {// 如果已连接网络
			boolean isLoginout = mSp.getBoolean("is_loginout", true);
			boolean hasLoginout = true;
			if (!hasLoginout) {

				LogTag.i("", "isLoginout: " + hasLoginout);
				LogTag.i("", "savedName: " + loginNameOld);
				LogTag.i("", "userName: " + userName);
				LogTag.i("", "savedEmail: " + email);

				if (loginNameOld != null && loginNameOld != "" && !userName.equals(loginNameOld)) {
					if (telephone!= null && telephone!= "" && !userName.equals(telephone)) {
						if (email!= null && email!= "" && !userName.equals(email)) {
							myMessage.what = MSG_ERROR;
							myMessage.obj = "账号已绑定, 如需切换用户请先注销解绑!";
							return myMessage;
						}
					}
				}
			}
			// Online, the server call decides; a JSONObject response means it did not return a
			// user.
			Object objResponse = loginPad(userName, password);
			boolean canLogin = true;
			if (objResponse != null && objResponse instanceof JSONObject) {
				canLogin = false;
			} else {
				canLogin = true;
			}
			try {
				if (!canLogin) {// 登录接口未返回证书
					JSONObject object = (JSONObject) objResponse;
					
					String errorcode = "网络超时，请重试。";
					// Only this network-timeout errorcode, with both a cached user and activation
					// info, falls back to the local check, and here the name must equal the cached
					// login name, not the phone or email. Every other error text is shown as a
					// toast.
					if (object.getString("errorcode").equals(errorcode) && activateInfos != null && mCpUser != null) {
						if (userName.equals(loginNameOld) && password.equals(pasword)) {
							// 账户和密码经本地验证可用，先判断是否在期限内
							if (checkTheLimitTime(mCpUser, myMessage,false)) {
								if (myMessage.what != MSG_CAN_USE_CLIENT_AND_SHOW_ALERTINFO) {
									myMessage.what = MSG_INTERNET_NOT_CONNECT;
								}
								saveSharedPreferences(mCpUser);
								setUserType(mCpUser.getPersonRole());
							} else {
								if (myMessage.what == MSG_CANNOT_USER_CLIENT_AND_GO_TO_EMPOWERVIEW) {
									myMessage.what = MSG_CANNOT_USER_CLIENT_AND_GO_TO_EMPOWERVIEW;
									myMessage.obj = mContext.getString(R.string.activate_limit_time_to_empower);
								}
							}
						} else {
							myMessage.what = MSG_ERROR;
							myMessage.obj = object.getString("errorcode");
						}
					} else {
						myMessage.what = MSG_ERROR;
						myMessage.obj = object.getString("errorcode");
					}
				} else {
					// Any non-JSONObject response is cast to CPUser; a null response skips
					// everything and leaves what at 0.
					CPUser cpUser = (CPUser) objResponse;
					if (cpUser != null) {
						// A user id that differs from the cached user's (unless the usertype is
						// "4") wipes all local tables and files before the new user is saved.
						if(mCpUser!=null&&!"4".equals(cpUser.getUsertype())){//用户有切换
							if(!mCpUser.getUserid().equals(cpUser.getUserid())){
								clearAllData();
							}
						}						
						// 保存用户身份后，保存shareperference
						DPSApplication.passport = cpUser.getPassport();
						// 获取虚拟币种类和数量
						mEditor.putString("virtual_money_name", cpUser.getAndroidAmountShowName());
						mEditor.putString("virtual_money_amount", cpUser.getAndroidAmount());
						try {
							mEditor.putLong(Constant.LOGINSERVERTIME, cpUser.getSystime());
							mEditor.putInt(Constant.LOGINPERSONALOFFLINETIME, cpUser.getPersonlOfflineUseTime());
							Log.i("servertime", "调用了");
						} catch (Exception e) {
							e.printStackTrace();
						}
						mEditor.commit();

						// The server record is saved with the typed password so that a later
						// offline login can compare against it.
						cpUser.setPwd(password);

						CPUserDao.getInstance().saveCPUser(cpUser, mContext);

						// Non-personal accounts are refused after their record has already been
						// saved.
						if (!"0".equals(cpUser.getUsertype())) {
							myMessage.what = MSG_IS_ORGANIZATION;
						} else {
							//保存CPUser数据并跳转至主界面
							boolean canUserClient = checkTheLimitTime(cpUser, myMessage,true);
							if (canUserClient) {
								cpUser.setLoginDate(System.currentTimeMillis());
								CPUserDao.getInstance().saveCPUser(cpUser, mContext);
								if ("0".equals(cpUser.getUsertype())) {
									saveSharedPreferences(cpUser);

									setUserType(cpUser.getPersonRole());

									ActivateInfos mActivateInfos = new ActivateInfos();
									mActivateInfos.setActivateState(1);
									mActivateInfos.setCloudversion(cpUser.getCloudversion());
									mActivateInfos.setGeneralKey(cpUser.getSecretKey());
									mActivateInfos.setUserid(cpUser.getUserid());
									mActivateInfos.setUserType(cpUser.getUsertype());
									mActivateInfos.setLoginName(cpUser.getLoginname());
									mEditor.putString("source_platform", cpUser.getSourcePlatform());
									mEditor.putString("source_orgcode", cpUser.getSourceOrgCode());
									mEditor.putString("source_loginname", cpUser.getSourceLoginName());
									// 保存方法
									ActivateInfosDao.getInstance().saveActivateInfos(mActivateInfos, mContext);

									myMessage.what = MSG_ALL_CONDITIONS_GOOD;

									DPSApplication.mStatus = 302;

									// Marks the user as logged in; this commit also writes the
									// source_* keys put above.
									mEditor.putBoolean("is_loginout", false);
									mEditor.commit();
								}
							} else {
								if (myMessage.what == MSG_CANNOT_USER_CLIENT_AND_GO_TO_EMPOWERVIEW) {
									myMessage.what = MSG_CANNOT_USER_CLIENT_AND_GO_TO_EMPOWERVIEW;
									myMessage.obj = mContext.getString(R.string.activate_limit_time_to_empower);
								}
							}
						}

					}
				}
			} catch (Exception e) {
				// An exception, such as a missing errorcode key, is only logged, so the returned
				// what is whatever was set before it.
				LogTag.i(TAG, "login Exception:" + e.getMessage());
			}
		}
		return myMessage;
	}

	/**
	 * Writes the identity keys under fixed names in the "data" preferences.
	 */
	private void saveSharedPreferences(CPUser cpUser) {
		mEditor.putString("user_name", cpUser.getLoginname());
		mEditor.putString("user_id", cpUser.getUserid());
		mEditor.putString("user_role", cpUser.getPersonRole());
		mEditor.putString("user_type", cpUser.getUsertype());
		mEditor.commit();
	}

	/**
	 * Empties every table, deletes the download, data, user-data and cover directories when they
	 * exist, and sets has_insert_default_book_group back to false.
	 */
	public void clearAllData() {
		// 清空数据库所有表数据
		textBookSQLiteDatabase.clearAllTableData();
		File downloadPath = new File(Constant.DOWNLOADSPATH);
		if (downloadPath.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.DOWNLOADSPATH);
		}

		File dataPath = new File(Constant.DATAPATH);
		if (dataPath.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.DATAPATH);
		}

		File userDataPath = new File(Constant.USER_DATA);
		if (userDataPath.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.USER_DATA);
		}
		File textbookCoverPath = new File(Constant.TEXTBOOK_COVER);
		if (textbookCoverPath.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.TEXTBOOK_COVER);
		}

		File courseWareNeedPath = new File(Constant.USER_DATA);
		if (courseWareNeedPath.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.USER_DATA);
		}
		
		SharedPreferences dataSharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = dataSharedPreferences.edit();
		editor.putBoolean("has_insert_default_book_group", false);
		editor.commit();
		
		
	}

	/**
	 * Posts the device push token with the stored login name and user id; stored activation info
	 * must exist, or the dereference throws. On success only the status and data are checked, and
	 * an error shows its text as a toast on the captured context.
	 */
	private void loadData(String deviceToken) {
		NetworkTask networkTask;
		ActivateInfos activateInfo = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
		networkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url = "https://push.example/clientInterface/xingeController/upInfo.do";
		final Context context = mContext;
		networkTask.execute(url, "loginName=" + activateInfo.getLoginName(), "userId=" + activateInfo.getUserid(), "token=" + deviceToken, "driveType=" + "android", "tag=" + "cloudCollege", "optype=" + "0");
		networkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

			@Override
			public void onSuccess(String s) {
				UserListBean bean = JsonTool.toBean(s, UserListBean.class);
				if ("1".equals(bean.status) && null != bean.data) {
					bean.data.size();
				}
			}

			@Override
			public void onError(String s) {
				Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
