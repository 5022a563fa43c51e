/*
 * Shows a settings list of six rows and handles each tap by the row's icon resource id. Two rows
 * clear stored data through DataManager after a confirmation dialog, and the others check for a
 * new version, open the feedback screen, show an about dialog or log out. The version check calls
 * DataProvider.getServerApkVersion on a worker thread, stores the result in serVersion and posts
 * to handler. The handler closes the progress dialog built in onCreateDialog and calls
 * updateVersion on the main thread. If the server's version code is higher, UpdateApkTask
 * downloads the package, reports percent progress and, at 100, checks the file's package name and
 * signatures against the installed app before handing it to the installer.
 */
package com.galvovex.mobile.study.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.data.DaoFactory;
import com.galvovex.mobile.study.data.DataManager;
import com.galvovex.mobile.study.data.DataProvider;
import com.galvovex.mobile.study.data.exception.WSError;
import com.galvovex.mobile.study.entity.UpdateInfo;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.mobile.study.util.ConvertUtils;
import com.galvovex.mobile.study.util.FileUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView mListView;
	private DataManager dataManager;
	private List<Map<String, Object>> data = null;
	private SimpleAdapter adapter = null;
	private SharedPreferences preferences = null;
	private Button backHomeButton;// 返回图标按钮
	/**
	 * Written by the worker thread in checkVesion and read later by updateVersion and
	 * UpdateApkTask, which use its version code and download URL.
	 */
	private UpdateInfo serVersion = null;
	/**
	 * Created in onCreateDialog when onItemClick calls showDialog(0). handleMessage dismisses it,
	 * so the dialog has to be shown before the worker thread posts its message.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Marks a failed check in Message.what. A success message keeps the what value of 0 that
	 * Message.obtain gives.
	 */
	private static final int NETWORK_ERROR = 2;
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch dialogs. On success the result is read from
	 * serVersion; NETWORK_ERROR carries the error's string resource id in arg1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.v("mobile study", "handle消息：" + msg);
			progressDialog.dismiss();
			if (msg.what == NETWORK_ERROR) {
				Toast.makeText(getApplicationContext(), getString(msg.arg1), Toast.LENGTH_SHORT).show();
			} else {
				updateVersion();
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the feedback SDK so that new replies are announced as an
		// AlertDialog.
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
		setContentView(R.layout.setting_list_activity);
		// The layout must contain a ListView with the platform id android.R.id.list, because
		// setupView sets the adapter on the view found here.
		mListView = (ListView) findViewById(android.R.id.list);
		dataManager = DaoFactory.getDataManager();
		preferences = getSharedPreferences("founder.mobilestudy",
				Context.MODE_PRIVATE);
		this.backHomeButton = (Button) findViewById(R.id.btn_back);
		this.backHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		// setupView must run after mListView is assigned, since it sets the adapter on that view.
		setupView();
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Builds the list rows. Each row's icon value is also the key onItemClick uses to pick an
	 * action, so no two rows may share a drawable. The rows appear in add order, not in itemN
	 * order: clear favorites, clear exam records, version upgrade, feedback, about, log out.
	 */
	private void setupView() {

		data = new ArrayList<Map<String, Object>>();

		Map<String, Object> item1 = new HashMap<String, Object>();
		item1.put("icon", R.drawable.setting_clear_fav_icon);
		item1.put("title", "清空收藏记录");
		item1.put("remark", "清空所有的收藏试题。");

		Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put("icon", R.drawable.setting_clear_exam_icon);
		item2.put("title", "清空做题记录");
		item2.put("remark", "清空试卷的做题状态。");

		Map<String, Object> item4 = new HashMap<String, Object>();
		item4.put("icon", R.drawable.setting_update_version);
		item4.put("title", "版本升级");
		item4.put("remark", "检查软件的最新版本");

		Map<String, Object> item5 = new HashMap<String, Object>();
		item5.put("icon", R.drawable.setting_feedback);
		item5.put("title", "用户反馈");
		item5.put("remark", "欢迎反馈您宝贵的意见。");

		Map<String, Object> item3 = new HashMap<String, Object>();
		item3.put("icon", R.drawable.setting_about);
		item3.put("title", "关于");
		item3.put("remark", "建筑工业出版社版权所有。");

		Map<String, Object> item6 = new HashMap<String, Object>();
		item6.put("icon", R.drawable.more_exit_icon);
		item6.put("title", "注销账户");
		item6.put("remark", "注销当前登录账户。");

		data.add(item1);
		data.add(item2);
		data.add(item4);
		data.add(item5);
		data.add(item3);
		data.add(item6);
		// Key i of the from array is bound to view id i of the to array. The icon value is an int
		// drawable id, and title and remark are strings.
		adapter = new SimpleAdapter(this, data, R.layout.setting_item,
				new String[] { "icon", "title", "remark" }, new int[] {
						R.id.settingIcon, R.id.settingTitle, R.id.settingRemark });
		mListView.setAdapter(adapter);
	}

	/**
	 * Calls DataManager.clearExamData on the UI thread and toasts exec_done only after the
	 * positive button is pressed. Cancel just closes the dialog.
	 */
	protected void showClearExamDataConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.setting_alert_text));
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.alert_ok_text,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dataManager.clearExamData();
						Toast.makeText(SettingActivity.this, R.string.exec_done,
								Toast.LENGTH_SHORT).show();
					}
				});
		builder.setNegativeButton(R.string.alert_cancle_text,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Follows the same flow and uses the same message text as showClearExamDataConfirmDialog, but
	 * the positive button calls clearFavData.
	 */
	protected void showClearFavDataConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.setting_alert_text));
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.alert_ok_text,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dataManager.clearFavData();
						Toast.makeText(SettingActivity.this, R.string.exec_done,
								Toast.LENGTH_SHORT).show();
					}
				});
		builder.setNegativeButton(R.string.alert_cancle_text,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts the row's icon value to its string form and back to an int through
		// ConvertUtils.getInt. For example, a row built with R.drawable.setting_feedback yields
		// that same id and reaches the feedback branch. An id that matches no branch does nothing.
		int icon_id = ConvertUtils.getInt(((Map<String, Object>) parent
				.getItemAtPosition(position)).get("icon").toString());
		if (icon_id == (R.drawable.setting_clear_exam_icon)) {
			showClearExamDataConfirmDialog();
		} else if (icon_id == (R.drawable.setting_clear_fav_icon)) {
			showClearFavDataConfirmDialog();
		} else if (icon_id == (R.drawable.setting_update_version)) {
			// showDialog(0) goes through onCreateDialog, which builds the progress dialog the
			// handler later dismisses. The network call then runs on a new thread so the UI thread
			// is not blocked while it waits.
			showDialog(0);
			new Thread(new Runnable() {
				public void run() {
					checkVesion();
				}
			}).start();
		} else if (icon_id == (R.drawable.setting_feedback)) {
			UMFeedbackService.openUmengFeedbackSDK(this);
		} else if (icon_id == (R.drawable.more_exit_icon)) {
			logout();
		} else if (icon_id == (R.drawable.setting_about)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(getResources()
					.getDrawable(R.drawable.setting_about));
			builder.setTitle("关于");
			Log.v("mobile study", "关于里面的内容：" + Constants.ABOUT_CONTENT);
			builder.setMessage(Constants.ABOUT_CONTENT);
			builder.setPositiveButton("确定", null);
			AlertDialog ad = builder.create();
			ad.show();
		}
	}

	/**
	 * After confirmation, broadcasts the close_grid_activity action so a receiver for it can close
	 * the main screen. It then finishes this activity and opens LoginActivity with the LOGOFF
	 * extra set to the string "true", not a boolean.
	 */
	private void logout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(
				R.string.setting_exit_account_confirm));
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.alert_ok_text,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 通过发送广播的方式关闭主界面
						Intent stopServiceIntent = new Intent(
								"close_grid_activity");
						sendBroadcast(stopServiceIntent);
						SettingActivity.this.finish();
						Intent intent = new Intent(SettingActivity.this,
								LoginActivity.class);
						intent.putExtra("LOGOFF", "true");
						startActivity(intent);
					}
				});
		builder.setNegativeButton(R.string.alert_cancle_text,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Runs on the worker thread started in onItemClick and reaches the UI only through handler.
	 */
	private void checkVesion() {
		// This empty UpdateInfo is kept if WSError is thrown, but the NETWORK_ERROR path never
		// reads it.
		this.serVersion = new UpdateInfo();
		DataProvider dataProvider = DaoFactory.getDataProvider();
		try {
			// serVersion is assigned before the message is sent, so the handler reads the server
			// result. If WSError is thrown, NETWORK_ERROR is sent and updateVersion is not called.
			serVersion = dataProvider.getServerApkVersion();
			Message msg = Message.obtain();
			handler.sendMessage(msg);
			Log.d("mobile study", "server version: "
					+ this.serVersion.getVersionCode());
		} catch (WSError e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = NETWORK_ERROR;
			msg.arg1 = e.getErrorCode();
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the main thread from handleMessage. If the package lookup fails, localVersionCode
	 * stays 0, so any positive server code then offers an update. For example, server 5 against
	 * local 4 shows the upgrade dialog, while server 4 against local 4 shows the already-latest
	 * toast.
	 */
	private void updateVersion() {
		// 本地Apk版本
		int localVersionCode = 0;
		try {
			localVersionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
			Log.d("mobile study", "local version: " + localVersionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (this.serVersion.getVersionCode() > localVersionCode) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("版本升级")
					.setMessage("发现新版本,建议立即更新使用.")
					.setPositiveButton("更新",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Starts the download on the task's background thread.
									// doInBackground ignores the Void arguments.
									new UpdateApkTask()
											.execute(new Void[] { null, null, null });
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 关闭对话框
									dialog.dismiss();
								}
							});
			builder.create().show();
		} else {
			Toast.makeText(getApplicationContext(), "您使用的已经是最新版本",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Returns true only when all of these hold: the archive parses, it carries at least one
	 * signature, it declares this app's package name, and its signature array equals the installed
	 * package's. Arrays.equals compares the arrays element by element in order. Any failed check,
	 * or a lookup error for the installed package, returns false.
	 */
	private boolean isSignedLikeThisApp(String archivePath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(archivePath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The managed-dialog mechanism calls this once per id. Every id gets an indeterminate progress
	 * dialog, which is stored in progressDialog for the handler to dismiss.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("请稍等...");
		progressDialog.setMessage("正在获取服务器版本");
		progressDialog.setIndeterminate(true);
		return progressDialog;
	}

	// 下载apk
	private class UpdateApkTask extends AsyncTask<Void, Integer, String> {

		/**
		 * hasDownloadSize counts the bytes written so far, apkFileSize holds the Content-Length,
		 * and progress is their ratio in percent.
		 */
		private long hasDownloadSize = 0;
		private long apkFileSize = 0;
		private int progress = 0;
		private ProgressDialog pdialog = null;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground. The horizontal dialog's maximum of 100
			// matches the percent values published later.
			super.onPreExecute();
			Log.d("onPreExecute", "onPreExecute ");
			pdialog = new ProgressDialog(SettingActivity.this);
			pdialog.setCanceledOnTouchOutside(false);
			pdialog.setTitle("正在下载新版本");
			pdialog.setCancelable(true);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pdialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			InputStream is = null;
			try {
				// Downloads from the URL in serVersion. An IO error while connecting returns null
				// before any file is created, and onPostExecute turns that into the socket error
				// toast.
				URL url = new URL(serVersion.getUrl());
				Log.d("mobile study", "版本更新: " + url);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Allows up to 30 seconds to connect.
				conn.setConnectTimeout(30 * 1000);
				is = conn.getInputStream();
				apkFileSize = conn.getContentLength();
				Log.d("mobile study", "apkFileSize: " + apkFileSize);

			} catch (IllegalStateException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			FileUtils fileUtils = new FileUtils();
			// Every download is saved under the same name in APK_BASE_PATH, and FileOutputStream
			// truncates the existing file, so each download replaces the previous one.
			fileUtils.creatSDDir(Constants.APK_BASE_PATH);// 创建APK文件目录
			String fileDir = Constants.APK_BASE_PATH + File.separator
					+ "MobileStudy.apk";
			OutputStream output = null;
			try {
				File apkFile = new File(fileDir);
				apkFile.createNewFile();
				output = new FileOutputStream(apkFile);
				byte buffer[] = new byte[1024 * 20]; // 大小可改
				int length;
				// Copies in 20 KB chunks until read returns -1 at the end of the stream.
				while ((length = (is.read(buffer))) != -1) {
					output.write(buffer, 0, length);
					if (length > 0) {
						hasDownloadSize += length;
						Log.d("hasDownloadSize", "" + hasDownloadSize);
						// Gives the percent of bytes received so far. For example, 40960 bytes of
						// a 102400-byte file gives 40960*100/102400 = 40. The multiply is done in
						// long, so large sizes do not overflow before the division.
						progress = (int) (hasDownloadSize * 100 / apkFileSize);
						// Hands the percent to onProgressUpdate, which runs on the UI thread.
						publishProgress(progress);
					}
				}
				onPostExecute("");
				output.flush();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					output.close();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// An empty string marks success. onPostExecute then does nothing, because installation
			// is started from onProgressUpdate.
			return "";
		}

		/**
		 * A null result means the download failed: the dialog closes and the user is told.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				pdialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.ws_error_socket,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Receives the percent computed in doInBackground.
			pdialog.setProgress(progress[0]);
			// Installation starts only on the update that carries 100%, which the last chunk
			// alone publishes, so it runs once, on the UI thread, even when earlier updates are
			// still queued after the download ends.
			if (progress[0] == 100) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				pdialog.dismiss();
				// 安装
				Intent i = new Intent(android.content.Intent.ACTION_VIEW);
				String filePath = Constants.APK_BASE_PATH + File.separator
						+ "MobileStudy.apk";
				// The downloaded file must pass isSignedLikeThisApp before the install intent is
				// sent. If the check fails, the file is deleted, a toast is shown and the
				// installer is not started.
				if (!isSignedLikeThisApp(filePath)) {
					new File(filePath).delete();
					Toast.makeText(getApplicationContext(), "安装包校验失败",
							Toast.LENGTH_LONG).show();
					return;
				}
				// A file URI with the package-archive MIME type lets ACTION_VIEW reach the system
				// package installer.
				i.setDataAndType(Uri.fromFile(new File(filePath)),
						"application/vnd.android.package-archive");
				SettingActivity.this.startActivity(i);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the session resume to the analytics agent. It pairs with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause to the analytics agent, closing the session opened in onResume.
		MobclickAgent.onPause(this);
	}
}
