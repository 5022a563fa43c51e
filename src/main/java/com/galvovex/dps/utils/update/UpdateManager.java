/*
 * Runs the in-app update flow. checkAppUpdate reads the installed version, looks up the server
 * version on a worker thread and posts the result to mHandler, which shows a notice dialog when an
 * update exists. Accepting opens a progress dialog, registers a connectivity receiver and starts a
 * DownloadFileManager download; this class is the DownloadListener, and each callback becomes a
 * Handler message. On completion the APK's package name and signatures are compared with the
 * installed app before the installer is launched and the app's process is killed. checkAppUpdate
 * must run first because it sets mContext, which every later step reads; apkUrl, apkFilePath and
 * downloadingApk carry state between steps.
 */
package com.galvovex.dps.utils.update;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.my.SettingActivity;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class UpdateManager extends DownloadListener{
	/* 下载中 */  
	private static final int DOWN_UPDATE = 2;  
	/* 下载结束 */  
	private static final int DOWN_OVER = 3;  
	/* 下载失败 */  
	private static final int DOWN_ERROR = 4;  
	/* 下载开始 */  
	private static final int DOWN_BEGIN = 6;
	
	/**
	 * Posted by downloadApk when no save path could be built because external storage was not
	 * mounted.
	 */
	private static final int DOWN_NOSDCARD = 1;
	/* 检查更新 */  
	protected static final int REQUEST_UPDATE = 5;
	
	/* 网络提示框 */
	private static final String TIME_DIALOG = "net_dialog";
	
	/*应用程序Context*/  
	private Context mContext;
	
	/**
	 * Server update log; only read when the notice dialog is first built, so later checks reuse
	 * the first text.
	 */
	private String updateMsg = "";
	/*更新包下载地址*/  
	private String apkUrl = "";
	/*本地更新包保存路径*/  
	private String savePath = "";
	/*新版本下载位置*/  
	private String apkFilePath = "";
	
	/**
	 * Version name sent to the server as the "version" query parameter.
	 */
	private String curVersionName = "";
	/**
	 * Version code of the installed app, used to name the downloaded APK file.
	 */
	private int curVersionCode;
	//是否正在下载apk
	private boolean downloadingApk = false;
	
	/**
	 * Built once in showDownloadDialog and reused; DOWN_OVER installs only when it exists.
	 */
	private Dialog downloadDialog;
	
	private Dialog noticeDialog;
	
	/**
	 * Builder kept so the retry prompt is configured once and shown again on each unstable-network
	 * error.
	 */
	private AlertDialog.Builder netDialog;
	
	/**
	 * Progress widgets stay null until the download dialog is built, so DOWN_UPDATE checks them
	 * before use.
	 */
	private ProgressBar mProgress;
	
	private TextView mProgressText;
	
	private Button mUpdate_btn;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates this object; the
	 * worker thread and the download callbacks only post messages, so dialogs and toasts are
	 * handled here.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case DOWN_NOSDCARD: {  
                //如果下载对话框存在，则取消下载  
                if (downloadDialog != null) {  
                    downloadDialog.dismiss();  
                    // The SD-card toast appears only when a download dialog exists.
                    Toast.makeText(mContext, "无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_LONG).show(); 
                	
                }  
                break;  
            }  
			case DOWN_UPDATE:  
                if(mProgress != null && mProgressText != null) {
                	// arg1 is the rate from downloading(), e.g. 42 sets the bar to 42 and shows
                	// "42%".
                	mProgress.setProgress(msg.arg1);
                	mProgressText.setText(msg.arg1 + "%");
                }
                break;  
            case DOWN_OVER:  
            	Toast.makeText(mContext, "下载完成！", Toast.LENGTH_LONG).show();
            	try{
            		// unregisterReceiver throws IllegalArgumentException if the receiver is not
            		// registered, so the call is wrapped and the exception dropped.
            		mContext.unregisterReceiver(broadcastReceiver);
            	}catch (Exception e) {
				}
            	// Cleared so the connectivity receiver stops restarting the download and a later
            	// showDownloadDialog starts a new one.
            	downloadingApk = false;
            	if(downloadDialog != null) {
            		downloadDialog.setCancelable(true);
            		downloadDialog.dismiss();  
                    installApk();
            	}
                break;  
            case DOWN_ERROR:     
                String msgContent = (String)msg.obj;  
                // A null or empty error text is ignored entirely.
                if( (msgContent != null) && (!msgContent.equals("")) ) {
                	// Only these two error texts offer a retry. Any other error, including a
                	// failed version lookup, shows a toast and stops the download.
                	if( ("网络连接异常!".equals(msgContent)) || ("请求超时".equals(msgContent)) ) {
                		//当前网络环境不稳定 	 
                		showNetDialog();
                	} else {
                		try{
                			mContext.unregisterReceiver(broadcastReceiver);
                		}catch (Exception e) {
                		}
                		downloadingApk = false;
                		SharedPreferences errSp = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
                		// When "check_update" is set the error toast is suppressed and the flag is
                		// cleared, so it affects a single report.
                		if(!errSp.getBoolean("check_update", false)) {
                			Toast.makeText(mContext, msgContent, Toast.LENGTH_LONG).show();
                		} else {
                			errSp.edit().putBoolean("check_update",false).commit();
                		}
                	}
                }
                break;
            case REQUEST_UPDATE : {
            	SharedPreferences sp = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
            	Update localUpdate = (Update) msg.obj;
            	// Null when ApiClient got a non-200 reply or an empty body; handled the same as
            	// "already latest".
            	if(localUpdate != null) {
            		// Any state other than 1 counts as up to date and removes previously
            		// downloaded packages.
            		if(localUpdate.getState() == 1) { //有可更新的版本 
            			apkUrl = localUpdate.getDownloadUrl();
            			updateMsg = localUpdate.getUpdateLog();
            			showNoticeDialog();
                	}else {
                		//清除已下载的升级包
						clearAllUpdateApk();
                		// Only SettingActivity shows the "already latest" toast, and only when
                		// "check_update" is not set.
                		if( (mContext != null) && (mContext instanceof SettingActivity) ) {
                			if(!sp.getBoolean("check_update", false)) {
                				Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_LONG).show();
                			}
                		}
                	}
                }else {
                	if( (mContext != null) && (mContext instanceof SettingActivity) ) {
                		if(!sp.getBoolean("check_update", false)) {
                			Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_LONG).show();
                		}
            		}
                }
            	
            	// Cleared after each lookup result, so the flag silences one check.
            	if(sp.getBoolean("check_update", false)) {
            		sp.edit().putBoolean("check_update",false).commit();
            	}
            	break;
            }
            case DOWN_BEGIN:
            	Toast.makeText(mContext, "开始下载！", Toast.LENGTH_LONG).show();
            	break;
			}
		}
	};
	
	//获取当前版本
	private boolean getCurrentVersion(){
		boolean isSuccess = true;
		try {
			// Reads name and code of this app's own package; failure makes checkAppUpdate report
			// an error instead of checking.
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			
			curVersionName = info.versionName;
			curVersionCode = info.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			isSuccess = false;
			e.printStackTrace();
		}
		
		return isSuccess;
	}

 private void showNetDialog() {
		
		// The listeners read the fields when clicked, so a reused builder still uses the current
		// apkUrl and apkFilePath.
		if(netDialog == null) {
			
			netDialog = new AlertDialog.Builder(mContext);
			netDialog.setPositiveButton("继续下载" , new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retries with the same url and target path, after setting the flag that lets
					// the receiver restart it again.
					downloadingApk = true;
					DownloadFileManager.getInstance().startDownload(apkUrl, apkFilePath, UpdateManager.this);
				}
			});
			
			netDialog.setNegativeButton("取消" , new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					try{
						// Cancelling the retry ends the download session: receiver removed, flag
						// cleared and progress dialog closed.
						mContext.unregisterReceiver(broadcastReceiver);
					}catch (Exception e) {
					}
					downloadingApk = false;
					if(downloadDialog != null && downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
					
				}
			});
			
			netDialog.setMessage("您的当前网络环境不稳定，你可以继续下载或者换个时间再试!");
			netDialog.setTitle("提示");
		}
		// Requires mContext to be an Activity; nothing is shown once it is finishing.
		if(!((Activity)mContext).isFinishing())
			netDialog.show();
	}
	/* 
	 * 检查版本更新
	 */
	public void checkAppUpdate(Context context) {
		// Every later method reads mContext, so this call must come before any dialog or download
		// step.
		mContext = context;
		boolean issuccess = getCurrentVersion();
		if(!issuccess) {
			// A missing package record is reported as DOWN_ERROR with a text that gets no retry,
			// so it ends in a toast.
			Message msg = Message.obtain(mHandler);
			if (msg == null) {
				msg = new Message();
			}
			msg.what = DOWN_ERROR;
			msg.obj = "获取应用版本失败";
			
			mHandler.sendMessage(msg);
		}else {
			new Thread(){
				@Override
				public void run() {
					// Old packages are deleted before the lookup, off the main thread.
					clearAllUpdateApk();
					// obtain falls back to a new Message, which sendMessage still delivers to
					// mHandler.
					Message msg = Message.obtain(mHandler);
					if (msg == null) {
						msg = new Message();
					}
					
					// If this throws, the failure is reported as a DOWN_ERROR message.
					try {
						Update localUpdate = ApiClient.checkVersion(curVersionName,mContext);
						msg.what = REQUEST_UPDATE;
						msg.obj = localUpdate;
					} catch (Exception e) {
						msg.what = DOWN_ERROR;
						msg.obj = "检查更新失败";
					}
					
					mHandler.sendMessage(msg);
				}
			}.start();
			
		}
		
		
	}
	
	/**
	 * Cancel button: removes the receiver, clears the download flag and pauses the download, but
	 * pauses only while the dialog is showing.
	 */
	private View.OnClickListener onClickCancleBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try{
				mContext.unregisterReceiver(broadcastReceiver);
			}catch (Exception e) {
			}
			downloadingApk = false;
			if(downloadDialog != null && downloadDialog.isShowing()) {
				downloadDialog.dismiss();
				DownloadFileManager.getInstance().pauseDownload(apkUrl);
			}
		}
	};
	
	/* 
	 * 显示安装更新对话框 
	 */ 
	private void showNoticeDialog () {
		if(noticeDialog == null) {
			// Built once; later calls only show it again, keeping the first update text and
			// listeners.
			noticeDialog = new Dialog(mContext, R.style.update_dialog);
			View v = LayoutInflater.from(mContext).inflate(R.layout.update_show_notice_dialog, null);
			TextView textview = (TextView)v.findViewById(R.id.update_msg);
			textview.setText(updateMsg);
			textview.setMovementMethod(ScrollingMovementMethod.getInstance());
			Button updateNow = (Button)v.findViewById(R.id.update_now);
			updateNow.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					noticeDialog.dismiss();
					showDownloadDialog();
				}
				
			});
			
			Button updateLater = (Button)v.findViewById(R.id.update_later);
			updateLater.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					noticeDialog.dismiss();
				}
				
			});
			
			// On pads the notice is laid out with transform(500) instead of transform(300) as
			// width.
			if(DPSApplication.isPad) {
				noticeDialog.setContentView(v,new ViewGroup.LayoutParams(AndroidUtils.transform(500), ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				noticeDialog.setContentView(v,new ViewGroup.LayoutParams(AndroidUtils.transform(300), ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Not cancelable by back key or outside touch, so the user must choose one of the two
			// buttons.
			noticeDialog.setCancelable(false);
			noticeDialog.setCanceledOnTouchOutside(false);
		}
		Activity mContext1 =  (Activity)mContext;
		try {
			// Any exception from show() is dropped and the notice is skipped.
			noticeDialog.show();
		}catch (Exception e) {
			
		}
	}
	
	/* 
	 * 显示下载对话框
	 */  
	private void showDownloadDialog() {  	
		
		// Only the first call builds the dialog. The receiver is registered and the download
		// started whenever no download is active.
		if(downloadDialog == null) {
			downloadDialog = new Dialog(mContext,R.style.update_dialog);
			View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
			mProgress = (ProgressBar)v.findViewById(R.id.update_progress);
			mProgressText = (TextView)v.findViewById(R.id.update_progress_text);
			mUpdate_btn = (Button)v.findViewById(R.id.update_btn);
			downloadDialog.setContentView(v,new ViewGroup.LayoutParams(AndroidUtils.transform(300), ViewGroup.LayoutParams.WRAP_CONTENT));
			downloadDialog.setCancelable(false);
			downloadDialog.setCanceledOnTouchOutside(false);
			mUpdate_btn.setOnClickListener(onClickCancleBtnListener);
		}
		
		// While a download is active, reopening only shows the dialog, avoiding a second receiver
		// registration and a duplicate download.
		if(!downloadingApk) {
			mContext.registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			downloadApk();
		}
		
		if(downloadDialog != null && !downloadDialog.isShowing())
			downloadDialog.show();
	}  
	
	/* 
	 * 下载apk文件 
	 */
	private void downloadApk() {
		// Named from the installed version code, e.g. 57 gives "FounderDPS_57.apk", so every
		// download while that version is installed targets the same file.
		String apkName = "FounderDPS_" + curVersionCode + ".apk";
		// The path is built only when external storage is mounted; otherwise apkFilePath keeps its
		// earlier value.
		if (Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED)) {  
            savePath = Constant.BASEPATH + "/Update/";  
            File file = new File(savePath);  
            if (!file.exists()) {  
                //创建目录  
                file.mkdirs();  
            }  
            apkFilePath = savePath + apkName;  
        }  
  
        //没有挂载SD卡，无法下载文件  
        if (apkFilePath == null || apkFilePath == "") {  
            // With the initial empty path, no download starts and the handler closes the dialog
            // with a toast.
            mHandler.sendEmptyMessage(DOWN_NOSDCARD);  
            return;  
        }  
                       
		// Set before starting so the connectivity receiver can restart this download.
		downloadingApk = true;
		DownloadFileManager.getInstance().startDownload(apkUrl, apkFilePath, this);  

	}

	/* 
	 * 安装apk 
	 */
	private void installApk() {
		File apkfile = new File(apkFilePath);
		// A package that fails the name and signature check is deleted and not offered for
		// install.
		if (!isSignedLikeThisApp(apkfile)) {
			apkfile.delete();
			Toast.makeText(mContext, "安装包校验失败，请重新下载", Toast.LENGTH_LONG).show();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri apkUri;
		if (Build.VERSION.SDK_INT >= 24) {
			i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			apkUri = FileProvider.getUriForFile(mContext, "com.galvovex.dps.founderreader", apkfile);
			i.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			apkUri = Uri.fromFile(apkfile);
			i.setDataAndType(apkUri, "application/vnd.android.package-archive");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		// Each activity able to open the package gets read and write access to the URI before the
		// installer starts.
		List<ResolveInfo> resolveLists = mContext.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resolveLists) {
			String packageName = resolveInfo.activityInfo.packageName;
			mContext.grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		mContext.startActivity(i);
		
        // The process is killed right after the installer is launched, so nothing after this call
        // runs.
        killProcess();
	}

	/*
	 * 校验安装包的包名和签名与当前应用一致
	 */
	private boolean isSignedLikeThisApp(File apkfile) {
		PackageManager pm = mContext.getPackageManager();
		// getPackageArchiveInfo returns null for a file it cannot parse, which fails the check.
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same signatures in the same order as the installed app.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void beginDownload() {
		// Download callbacks only post messages; mHandler does the UI work on its own thread.
		mHandler.sendEmptyMessage(DOWN_BEGIN);
		
	}

	@Override
	public void downloading(int rate) {
		Message msg = Message.obtain(mHandler);
		if (msg == null) {
			msg = new Message();
		}
		msg.what = DOWN_UPDATE;
		msg.arg1 = rate;
		
		mHandler.sendMessage(msg);
		
	}

	@Override
	public void error(int errorFlag) {
		Message msg = Message.obtain(mHandler);
		if (msg == null) {
			msg = new Message();
		}
		msg.what = DOWN_ERROR;
		// The error code is turned into text here; DOWN_ERROR chooses retry or toast by comparing
		// that text.
		msg.obj = DownloadFileManager.getErrorMsgFromErrorCord(errorFlag);
		
		mHandler.sendMessage(msg);
		
	}

	@Override
	public void finishDownload(String path) {
		// The downloader's reported path replaces the planned one, and installApk opens that file.
		apkFilePath = path;
		mHandler.sendEmptyMessage(DOWN_OVER);
		
	}

	@Override
	public void waiting() {
		
	}
	
	/**
	 * While downloadingApk is true, each connectivity change with an available network calls
	 * startDownload again with the same url and path.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(downloadingApk && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if( (info != null) && (info.isAvailable()) ) {
					DownloadFileManager.getInstance().startDownload(apkUrl, apkFilePath, UpdateManager.this); 
				}
			}
			
		}
	};
	
	//结束进程之前可以把你程序的注销或者退出代码放在这段代码之前  
    private void killProcess() {  
    	 ActivityManager activityMan = (ActivityManager) mContext
                 .getSystemService(Context.ACTIVITY_SERVICE);
         // Kills every running process whose name equals this package name, including the current
         // one.
         List<ActivityManager.RunningAppProcessInfo> process = activityMan.getRunningAppProcesses();
         int len = process.size();
         for(int i = 0; i < len; i++) {
                 if(process.get(i).processName.equals(mContext.getPackageName())) {
                         android.os.Process.killProcess(process.get(i).pid);
                 }
         }
    	
    }
    /**
     * 根据缓存目录清空该目录下的所有升级下载包
     */
    private void clearAllUpdateApk() {
    	// Same directory downloadApk writes to, so every previously downloaded package is removed.
    	String path = Constant.BASEPATH + "/Update/"; 
    	FileHandlerUtil.deleteChildDirectory(path);
    }
	
}
