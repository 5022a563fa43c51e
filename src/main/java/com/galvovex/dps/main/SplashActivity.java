/*
 * Shows a splash screen, optionally with a remote image, then opens LoginActivity after a
 * countdown or when the countdown text is tapped. On Android 6 and later the permission prompt
 * comes first, and its callback starts loadData; earlier versions call loadData at once. loadData
 * fetches the splash settings, and each of its three outcomes (bad status, network error, finished
 * image load) schedules message 2. Message 2 drives setCodeTips once per second. The isJump flag,
 * shared by the tap handler and the countdown, makes only the first of them navigate.
 */
package com.galvovex.dps.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.db.cf.entity.SplashBean;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.image.ImageDownLoader;

public class SplashActivity extends Activity {
	private TextView tvSecond;
	private ImageView mIvSplash;

	/**
	 * Starting at 3, ticks show "跳过3", "跳过2", "跳过1"; the fourth tick sees 0 and navigates, three
	 * seconds after the first tick.
	 */
	private Integer seconds = 3;
	private boolean isJump = false;

	private Handler mHandler;

	public static final String SPLASH_URL = "/clientInterface/tbMobileParameterController/getMobileStartPic.do";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both layouts must provide tv_count and iv_splash, since the lookups below run for either
		// one.
		if (DPSApplication.isPadTemp) {
			setContentView(R.layout.activity_splash_pad);
		} else {
			setContentView(R.layout.activity_splash);
		}

		tvSecond = (TextView) findViewById(R.id.tv_count);
		mIvSplash = (ImageView) findViewById(R.id.iv_splash);
		mIvSplash.setBackgroundColor(Color.WHITE);

		// Only message code 2 is acted on; any other code is ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					setCodeTips();
					break;
				}
			}

		};

		tvSecond.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!isJump) {
					isJump = true;
					// Pending ticks are dropped; the handler stays, so a late load callback only
					// posts a tick that finds isJump set.
					mHandler.removeMessages(2);
					Intent intent = new Intent(SplashActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		if (Build.VERSION.SDK_INT >= 23) {
			Log.d("SplashActivity","开始动态申请权限");
			requestPermissions(
					new String[] { Manifest.permission.CAMERA,
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.WRITE_SETTINGS,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.RECORD_AUDIO,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE }, 112);
		} else {
			loadData();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d("SplashActivity","动态申请权限的回调");
		// loadData runs whatever grantResults holds, so a denied permission does not stop the
		// splash.
		loadData();
	}

	private void setCodeTips() {
		if (!isJump) {
			// Navigation happens on the tick that finds seconds below 1, one second after "跳过1"
			// was shown.
			if (seconds < 1) {
				isJump = true;
				mHandler.removeMessages(2);
				mHandler = null;
				Intent intent = new Intent(SplashActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				tvSecond.setVisibility(View.VISIBLE);
				tvSecond.setText("跳过" + seconds);
				// Decrementing after setText is why the label shows the value before this tick's
				// decrement.
				seconds--;
				mHandler.sendEmptyMessageDelayed(2, 1000);
			}
		}
	}
	
	private void loadData() {
		// The countdown does not start until this GET reports back, so a slow request keeps the
		// splash on screen longer.
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.GET);

		String url = "http://reader-cloud.example" + SPLASH_URL;

		netWorkTask.execute(new String[] { url });
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				Log.i("", "onComplete: result: " + result);

				SplashBean splash = JsonTool.toBean(result, SplashBean.class);
				// Only a parsed bean whose status is the string "1" leads to an image load. A null
				// parse result or any other status keeps the white background and starts the
				// countdown.
				if (splash == null || !"1".equals(splash.status)) {
					mIvSplash.setBackgroundColor(Color.WHITE);
					mHandler.sendEmptyMessageDelayed(2, 1000);
					return;
				}

				int res = R.drawable.white;
				ImageDownLoader.loadImageFromNet(splash.mobileStartPicIcon,
						mIvSplash, null, res, mImageLoadingCallback);

			}

			@Override
			public void onError(String status) {
				LogTag.i(status);
				mIvSplash.setBackgroundColor(Color.WHITE);
				mHandler.sendEmptyMessageDelayed(2, 1000);
			}
		});

	}

	/**
	 * The loader's completion schedules the first tick one second later, so the countdown waits
	 * for the image step.
	 */
	public ImageDownLoader.ImageLoadingCallback mImageLoadingCallback = new ImageDownLoader.ImageLoadingCallback() {

		@Override
		public void onComplete() {
			Log.i("", "onComplete");
			mHandler.sendEmptyMessageDelayed(2, 1000);
		}
	};

}
