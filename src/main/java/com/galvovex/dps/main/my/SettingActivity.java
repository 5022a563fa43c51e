package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.dao.CPUserDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.bean.UserListBean;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.ScreenManager;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.utils.statistic.StatisticManager;
import com.galvovex.dps.utils.update.UpdateManager;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every clickable row and toggle registered in onCreate
 * is handled by the single switch in onClick.
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	
	private View mLogoutView;
	private View mResetView;
	private View mPhoneView;
	private View mUpdateView;
	private View mCopyrightView;
	/**
	 * Both listeners stay null until their setters are called; onClick checks for null before
	 * notifying.
	 */
	private IOnReadProgressStateChangeListener mOnReadProgressChangeState;
	private IOnPlusStateChangeListener mOnPlusStateChangeState;
	private TextView mVersionView;
	/**
	 * Mirrors the IS_PLUS_SHOW preference; it is loaded in initTitle and written back on each
	 * toggle.
	 */
	private boolean mIsPlusSHow;// 是否显示加号
	private ImageButton mHideBtn;
	/**
	 * Mirrors the IS_READPROGRESS_SHOW preference, loaded and saved the same way as mIsPlusSHow.
	 */
	private boolean mIsReadProgressShow;// 是否显示阅读进度
	private ImageButton mReadProgressBtn;
	/**
	 * The "data" preferences file. The toggles, the logout dialog and UnbindTask read and write
	 * it, and clearAllData empties it.
	 */
	private SharedPreferences sp;
	private TextView mTvBindphone;
	private Context mContext;
	private TextBookSQLiteDatabase textBookSQLiteDatabase;
    /**
     * Shared between UnbindTask's background step and onPostExecute: it holds the server's msg
     * text or one of the fixed success or failure strings.
     */
    private String message = null;
	public static interface IOnPlusStateChangeListener {
		public void onPlusStateChange(boolean isPlusShow);
	}

	public static interface IOnReadProgressStateChangeListener {
		public void onReadProgressStateChange(boolean isReadProgressShow);
	}

	/**
	 * Convenience launcher; it adds no extras, so the screen builds all of its state from stored
	 * data.
	 */
	public static void startActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting_activity);
		// Registers with ScreenManager, whose clearOtherActivitys is called with this activity
		// after a successful logout.
		ScreenManager.getScreenManager().pushActivity(this);
		sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		mContext = this;
		textBookSQLiteDatabase = new TextBookSQLiteDatabase(this);
		mResetView = findViewById(R.id.my_reset_pwd);
		mResetView.setOnClickListener(this);
		mPhoneView = findViewById(R.id.my_submit_phone);
		mPhoneView.setOnClickListener(this);
		mLogoutView = findViewById(R.id.my_logout);
		mLogoutView.setOnClickListener(this);
		mVersionView = (TextView) findViewById(R.id.my_version_name);
		mUpdateView = findViewById(R.id.my_update);
		mUpdateView.setOnClickListener(this);
		mCopyrightView = findViewById(R.id.my_copyright);
		mCopyrightView.setOnClickListener(this);
		mHideBtn = (ImageButton) findViewById(R.id.my_setting_hide);
		mHideBtn.setOnClickListener(this);
		mReadProgressBtn = (ImageButton) findViewById(R.id.my_setting_readprogress);
		mReadProgressBtn.setOnClickListener(this);
		mTvBindphone = (TextView) findViewById(R.id.tv_bindphone);
		// The label changes to "更换手机" only when an activated user exists, has a non-empty id, and
		// maps to a CPUser with a non-empty telephone. In every other case the layout's default
		// text stays.
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(SettingActivity.this);
		if (null != user) {
			String userId = user.getUserid();
			if (!StringUtil.isEmpty(userId)) {
				CPUser my = CPUserDao.getInstance().getCPUserByUserID(SettingActivity.this, userId);
				if ((null != my) && (!StringUtil.isEmpty(my.getTelephone()))) {
					mTvBindphone.setText("更换手机");
				}
			}
		}

		
		// Must run after sp and the version view and toggle buttons are assigned above, because
		// initTitle reads and writes all of them.
		initTitle();
        StatusBarUtil.setColor(this, getResources().getColor(R.color.my_title_bg), 1);
	}

	@Override
	protected void onPause() { 
		super.onPause();
		
	}



	private void initTitle() {
		findViewById(R.id.return_icon).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		TextView mTitleV = (TextView) findViewById(R.id.my_title);
		mTitleV.setText("设置");
		String versionName;
		String pkName = this.getPackageName();
		// Reads the version of this app's own package; if the lookup throws NameNotFoundException,
		// a fixed message is shown instead.
		try {
			versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "获取版本信息失败";
			e.printStackTrace();
		}
		mVersionView.setText(versionName);
		// 初始化状态
		mIsPlusSHow = sp.getBoolean("IS_PLUS_SHOW", true);
		mIsReadProgressShow = sp.getBoolean("IS_READPROGRESS_SHOW", true);
		if (mIsPlusSHow) {
			mHideBtn.setImageResource(R.drawable.set_hide_on);
		} else {
			mHideBtn.setImageResource(R.drawable.set_hide_off);
		}
		if (mIsReadProgressShow) {
			mReadProgressBtn.setImageResource(R.drawable.set_hide_on);
		} else {
			mReadProgressBtn.setImageResource(R.drawable.set_hide_off);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_reset_pwd:
			// 密码重置
			PasswordActivity.startActivity(SettingActivity.this);
			break;
		case R.id.my_submit_phone:
			// 手机绑定
			PhoneActivity.startActivity(SettingActivity.this);
			break;
		case R.id.my_copyright:
			CopyrightActivity.startActivity(this);
			break;
		case R.id.my_update:
			// 检查更新
			UpdateManager updateManager = new UpdateManager();
			updateManager.checkAppUpdate(this);
			break;
		case R.id.my_setting_hide:
			// Inverts the flag. The listener is notified before the new value is saved, and
			// commit() writes synchronously on the UI thread.
			mIsPlusSHow = !mIsPlusSHow ? true : false;
			if (mIsPlusSHow) {
				mHideBtn.setImageResource(R.drawable.set_hide_on);
			} else {
				mHideBtn.setImageResource(R.drawable.set_hide_off);
			}
			if (null != mOnPlusStateChangeState) {
				mOnPlusStateChangeState.onPlusStateChange(mIsPlusSHow);
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("IS_PLUS_SHOW", mIsPlusSHow);
			editor.commit();

			break;
		case R.id.my_setting_readprogress:
			// Same inversion, notify and save sequence as the plus toggle, applied to the
			// reading-progress setting.
			mIsReadProgressShow = !mIsReadProgressShow ? true : false;
			if (mIsReadProgressShow) {
				mReadProgressBtn.setImageResource(R.drawable.set_hide_on);
			} else {
				mReadProgressBtn.setImageResource(R.drawable.set_hide_off);
			}
			if (null != mOnReadProgressChangeState) {
				mOnReadProgressChangeState.onReadProgressStateChange(mIsReadProgressShow);
			}
			SharedPreferences.Editor readProgressEditor = sp.edit();
			readProgressEditor.putBoolean("IS_READPROGRESS_SHOW", mIsReadProgressShow);
			readProgressEditor.commit();
			break;
		case R.id.my_logout:
			//注销
			// WiFi可用
			boolean isWifiConnected = HttpUtils.checkWiFiActive(mContext);
			if (isWifiConnected) {
				showConfirmDeleteDialog("注销后用户下载内容将自动删除并和设备解除绑定关系");
			} else {
				MyAlertMessage.showToast(mContext.getString(R.string.no_wifi_connecting), mContext);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is not cancelable, so only its two buttons close it. The unbind argument becomes
	 * the message body under a centered custom title.
	 */
	public void showConfirmDeleteDialog(String unbind) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
		TextView tv = new TextView(mContext);
		tv.setTextSize(25);
		tv.setText("确认注销");
		tv.setGravity(Gravity.CENTER);
		builder.setCustomTitle(tv);
		builder.setCancelable(false);
		builder.setMessage(unbind);
		builder.setPositiveButton(mContext.getString(com.syteria.readerx.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// 关闭下载任务
				DownloadFileManager.getInstance().closeDownloadTask();
				// 执行unbind操作
					UnbindTask task = new UnbindTask();
					task.execute();
					// Runs right after execute() returns, so the recent-books list is cleared
					// whatever the unbind result turns out to be.
					sp.edit().putString("recentlybooks", "").commit();
			}
		});
		builder.setNegativeButton(mContext.getString(com.syteria.readerx.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		android.app.AlertDialog alertdialog = builder.create();
		alertdialog.show();
	}

	/**
	 * Holds a single listener; a second call replaces the first.
	 */
	public void setOnPlusStateChangeListener(IOnPlusStateChangeListener l) {
		mOnPlusStateChangeState = l;
	}

	public void setOnReadProgressStateChangeListener(IOnReadProgressStateChangeListener l) {
		mOnReadProgressChangeState = l;
	}

	
	
	
	
	
	/**
	 * Empties all database tables, then removes folders that exist. Folders cleared with
	 * deleteDirectory are removed whole, while the textbook media folders are cleared with
	 * deleteChildDirectory. Any folder that does not exist is skipped. Finally the "data"
	 * preferences are reset. UnbindTask calls this from its background thread.
	 */
	public void clearAllData() {
		/** 清空数据库表 **/
		textBookSQLiteDatabase.clearAllTableData();
		// 删除downloads文件夹
		File downloadsfile = new File(Constant.DOWNLOADSPATH);
		if (downloadsfile.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.DOWNLOADSPATH);
		}
		// 删除data文件夹
		File datafile = new File(Constant.DATAPATH);
		if (datafile.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.DATAPATH);
		}
		// 删除用户数据文件夹
		File userdatafile = new File(Constant.USER_DATA);
		if (userdatafile.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.USER_DATA);
		}
		// 删除封面cover文件夹
		File textbookCoverFile = new File(Constant.TEXTBOOK_COVER);
		if (textbookCoverFile.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.TEXTBOOK_COVER);
		}
		// 删除用户数据文件夹
		File userfile = new File(Constant.USER_DATA);
		if (userfile.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.USER_DATA);
		}
		// Cleared with deleteChildDirectory, the same call the commented media folders below use.
		File downloadfiledpubs = new File(Constant.TEXTBOOK_DOWNLAOD_DPUBS);
		if (downloadfiledpubs.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_DOWNLAOD_DPUBS);
		}
		// 删除文件夹下的数据，保留文件夹
		File audiofile = new File(Constant.TEXTBOOK_AUDIOPATH);
		if (audiofile.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_AUDIOPATH);
		}
		// 删除文件夹下的数据，保留文件夹
		File dpubfile = new File(Constant.TEXTBOOK_DPUBPATH);
		if (dpubfile.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_DPUBPATH);
		}
		// 删除文件夹下的数据，保留文件夹
		File epubfile = new File(Constant.TEXTBOOK_EPUBPATH);
		if (epubfile.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_EPUBPATH);
		}
		// 删除文件夹下的数据，保留文件夹
		File imagefile = new File(Constant.TEXTBOOK_IMAGEPATH);
		if (imagefile.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_IMAGEPATH);
		}
		// 删除文件夹下的数据，保留文件夹
		File pdffile = new File(Constant.TEXTBOOK_PDFPATH);
		if (pdffile.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_PDFPATH);
		}
		// 删除文件夹下的数据，保留文件夹
		File videofile = new File(Constant.TEXTBOOK_VIDEOPATH);
		if (videofile.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_VIDEOPATH);
		}
		// 删除文件夹下的数据，保留文件夹
		File pptfile = new File(Constant.TEXTBOOK_PPTPATH);
		if (pptfile.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_PPTPATH);
		}
		// This local sp shadows the field but opens the same "data" file. Because clear() is
		// applied first on commit, every key is removed except has_insert_default_book_group,
		// which is stored as false. That includes the keys UnbindTask writes just before calling
		// this method.
		SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("has_insert_default_book_group", false);
		editor.clear();
		editor.commit();
	}

	/**
	 * Posts the logout to the push service only when an activated user record exists; otherwise it
	 * does nothing. The token comes from the "devicetoken" preference and is "" when that key is
	 * absent.
	 */
	private void logout(String token) {
		// 向推送服务上报注销信息
		final Context context = mContext;
		ActivateInfos my = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
		if(null != my){
			NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);

			String url = "https://push.example/clientInterface/xingeController/upInfo.do";
			// Each argument is a "key=value" pair sent as a POST form field.
			netWorkTask.execute(url,
					"loginName="+ my.getLoginName(),
					"userId=" + my.getUserid(),
					"token=" + token,
					"driveType=android",
					"tag=cloudCollege",
					"optype=1"
			);
			netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
				@Override
				public void onSuccess(String content) {
					// The response is parsed into UserListBean and its status is compared with the
					// string "1". onError shows the error text as a short toast.
					UserListBean favList = JsonTool.toBean(content, UserListBean.class);
					if("1".equals(favList.status) && favList.data!=null){
						favList.data.size();
					}
				}
				@Override
				public void onError(String error) {
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
			});

		}
	}

    /**
     * As an inner class, the task reads the activity's mContext and writes its message field. It
     * is executed with no parameters, so params is unused.
     */
    class UnbindTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // The progress bar is shown on the UI thread before the background work starts;
            // onPostExecute dismisses it unless the activity is finishing.
            MyAlertMessage.showProgressBar("正在注销，请稍候...", SettingActivity.this.mContext);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Object object = null;
            // Uses the CPUser with type "0". If none exists, user.getUserid() throws inside the
            // try, the catch logs it, and object stays null, which leads to the failure path.
            CPUser user = CPUserDao.getInstance().getCPUserByUserType(mContext, "0");
            try {
                //获得数据，和返回码等信息
                CloudPlatformsUtils u = new CloudPlatformsUtils(mContext);
                object = u.getCloudMessage("itname=unbindUserUdid",
                        "useId=" + user.getUserid(),
                        "udid=" + AndroidUtils.getDeviceId(mContext),
                        "loginName=" + user.getLoginname(),
                        "udidtype=2");
            } catch (Exception e) {
                LogTag.e("SettingPopupMenu", "getPersonCert error");
                e.printStackTrace();
            }
            // A null object means the cloud call threw or returned nothing.
            if (object == null) {
            	message = "注销失败！";
				MyAlertMessage.showToast(message, SettingActivity.this.mContext);
            } else {
                JSONObject result = (JSONObject) object;
                try {
                    // getString throws JSONException when "msg" is missing; the catch below then
                    // lets the method return false. Success requires "status" to equal the String
                    // "1".
                    message = result.getString("msg");
                    if ("1".equals(result.get("status"))) {
                    	message = "注销成功！";
                        SharedPreferences saveSP = SettingActivity.this.mContext.getSharedPreferences("data", 0);
                        String devicetoken = saveSP.getString("devicetoken","");
                    	// The push report is sent before the login preferences are reset and the
                    	// local data is wiped.
                    	logout(devicetoken);
                        saveSP.edit().putBoolean("is_loginout", true)
                                .putBoolean("check_update", false)
                                .putString("source_platform", "")
                                .putString("source_orgcode", "")
                                .putString("source_loginname", "").commit();
                        // Any exception from clearAllData is swallowed, so the logout still counts
                        // as a success. The finally block sets DPSApplication.mStatus to 301 in
                        // both cases.
                        try {
							// 删除下载的数据
							clearAllData();

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// 登录失败状态
							DPSApplication.mStatus = 301;
						}
                        return true;
                    } else {
                    	message = "注销失败！";
						MyAlertMessage.showToast(message, SettingActivity.this.mContext);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {// 用于在doInBackground执行完成后，更新UI
            // On failure, message is overwritten with the fixed failure text and shown, the
            // progress bar is dismissed, and the user stays on this screen.
            if (!result) {
            	message = "注销失败！";
				MyAlertMessage.showToast(message, SettingActivity.this.mContext);
				if (!isFinishing()) {
					MyAlertMessage.dismissProgress();
				}
				return;
            }
			// On success, message holds "注销成功！". It is shown through the application context so
			// the toast survives the activity changes that follow.
			if (message != null) {
				MyAlertMessage.showToast(message, SettingActivity.this.mContext.getApplicationContext());
			}
            if(!isFinishing()){
            	MyAlertMessage.dismissProgress();
            }
			// The third argument is now minus clientUpdateTime plus clientDureation. For example,
			// if clientUpdateTime is 10,000 ms before now and clientDureation is 5,000, the call
			// receives 15,000.
			DurationStatistisUtil.clientActive(DurationStatistisUtil.clientActiveTime,System.currentTimeMillis(), System.currentTimeMillis()- DurationStatistisUtil.clientUpdateTime + DurationStatistisUtil.clientDureation);
			StatisticManager statisticManager = new StatisticManager(SettingActivity.this.mContext);
			// StatisticManager runs on a new plain thread, so the screen switch below does not
			// wait for it.
			new Thread(statisticManager).start();
			// Other registered activities are closed first, then LoginActivity is started; this
			// activity itself is not finished here.
			ScreenManager.getScreenManager().clearOtherActivitys(SettingActivity.this);
			Intent intent = new Intent(SettingActivity.this.mContext, LoginActivity.class);
			SettingActivity.this.mContext.startActivity(intent);
        }

    }
}
