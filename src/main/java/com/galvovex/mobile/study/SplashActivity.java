/*
 * Runs the app's first-launch setup behind a fade-in splash screen and then opens the next screen.
 * onCreate registers Umeng error reporting and feedback notifications and fades the layout in.
 * Only when the fade ends does it check external storage: without storage a dialog closes the
 * activity, and with it initApplication starts on a worker thread. initApplication builds the
 * databases through reflection only when the stored flags show setup is missing or older than data
 * version 5. Then, on every launch, it copies the bundled images to external storage, parses the
 * system config, starts nextUI and finishes.
 */
package com.galvovex.mobile.study;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvovex.mobile.study.data.xml.SysConfigParser;
import com.galvovex.mobile.study.ui.LoginActivity;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.mobile.study.util.FileUtils;
import com.galvovex.mobile.study.util.IOUtils;
import com.galvovex.mobile.study.util.SDCard;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import java.io.InputStream;
import java.lang.reflect.Method;

/**
 *
 *说明:应用程序启动时的入口Activity，进行应用程序的初始化工作
 */
public class SplashActivity extends Activity {
	
	/**
	 * The screen opened when initApplication completes.
	 */
	private Class<?> nextUI = LoginActivity.class;
	
	/**
	 * Fade length in milliseconds; initialization only starts after the fade ends, so this adds
	 * directly to startup time.
	 */
	private final int ANIMATION_DURATION = 500;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 捕获未处理的错误信息，并提交给友盟
		MobclickAgent.onError(this);
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.NotificationBar);

		setContentView(R.layout.splash_activity);
		
		LinearLayout ll = (LinearLayout)this.findViewById(R.id.fullscreen);
		
		// Starts at 40% opacity rather than fully transparent.
		AlphaAnimation alpha = new AlphaAnimation(0.4f, 1);
		alpha.setDuration(ANIMATION_DURATION);
		ll.startAnimation(alpha);
		
		alpha.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
				if (!isMounted) {
					showSdDisable();
				} else {
					//初始化操作，应异步进行
					new Thread(new Runnable(){
						public void run() {
							initApplication();
						}}).start();
				}
				
			}
		});

	}

	private void showSdDisable() {
		// This is reached only when storage is not mounted, and its OK button closes the splash,
		// so startup goes no further in that case.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.sdcard_not_mounted));
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.alert_ok_text,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.create().show();
	}
	
	/*
	 *应用程序启动加载时进行的初始化工作，初始化数据文件，获取系统配置参数，创建本地目录结构等。
	 */
	private void initApplication(){
		SharedPreferences preferences = getSharedPreferences("founder.mobilestudy", Context.MODE_PRIVATE);
		boolean isInit = preferences.getBoolean("isInit", false);
		int currentVersion = preferences.getInt("dataVersion", 0);
		Log.v("mobile study", "currentVersion:"+currentVersion+";dataVersion:5");
		//如果当前版本号小于新内置的数据库版本号则需要重新进行数据初始化
		if(currentVersion < 5 ) {
			isInit = false;
		}
		FileUtils fileUtils = new FileUtils();
		if(isInit){
			Log.v("mobile study", "已进行过系统初始化，开始正常使用。");
			try{
				// Keeps the splash visible for about 1.2 s when there is nothing to set up.
				Thread.sleep(1200);
			}catch(Exception e){
				e.printStackTrace();
			}
		} else  {
			Log.v("mobile study", "进行系统初始化");
			//以下操作为耗时操作
			if(!SDCard.IS_MOUNTED){
				// initApplication runs off the UI thread, so the toast is posted back to that
				// thread; the 1.2 s sleep leaves the toast visible before finish.
				runOnUiThread(new Runnable(){
					public void run() {
						Toast.makeText(SplashActivity.this, R.string.sdcard_not_mounted, Toast.LENGTH_LONG).show();
					}});
				try{
					Thread.sleep(1200);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				finish();
				return;
			}
			fileUtils.creatSDDir(Constants.SDCardDiretory);
			//通过反射创建数据库表
			// Each builder class needs a public no-argument constructor and a public
			// no-argument buildDbs. Each builder has its own try, and the flags below are
			// written only when every builder succeeded.
			boolean dbsBuilt = true;
			for (String dbBuilderClazzName : Constants.DATABASE_BUILDERS) {
				try {
					Class<?> clazz = Class.forName(dbBuilderClazzName);
					Method buildDbMethod = clazz.getMethod("buildDbs");
					if(buildDbMethod!=null){
						buildDbMethod.invoke(clazz.newInstance());
					}
				} catch (Exception e){
					dbsBuilt = false;
					e.printStackTrace();
				}
			}
			//数据初始化操作完成，修改初始化标志
			if (dbsBuilt) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("dataVersion", 5);
				editor.putBoolean("isInit", true);
				editor.commit();
			}
		}
		// 初始化其他静态资源,同时分析SysConfig.xml
		try{
			AssetManager assetManager = this.getAssets();
			InputStream is = null;
			for(String file : Constants.STATIC_FILES_IMG){
				is = assetManager.open("image/"+file, AssetManager.ACCESS_BUFFER);
				fileUtils.write2SDFromInput(Constants.SDCardDiretory+"/image", file, is);
				IOUtils.closeQuilty(is);
			}
			SysConfigParser.initSysConfig(getApplication());
		} catch(Exception e){
			// String.valueOf turns a null message into the text null.
			Log.e("mobile study", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		//系统初始化工作结束，开始使用应用程序，跳转到下一个界面
		Intent intent = new Intent(SplashActivity.this, nextUI);
		// Finishing after the start keeps the splash out of the back stack.
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below for Umeng session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
}
