/*
 * Start-up screen that asks the server for a list of start picture URLs and, when the reply has
 * status "1" and at least one picture, gives them to a GuideImageView as swipeable pages. Any
 * other reply, an unparsed one, or a network error opens LoginActivity. The request task is kept
 * in a field so onDestroy can cancel it before the view is released.
 */
package com.galvovex.dps.base.guide;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.db.cf.entity.SplashBean;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.utils.IntentUtil;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;

public class GuideActivity extends Activity {

	private FrameLayout mContentLayout = null;

	private GuideImageView mGuideView = null;

	private NetworkTask mNetWorkTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set content view
		mContentLayout = new FrameLayout(getApplicationContext());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		setContentView(mContentLayout, layoutParams);

		// create widget and add into content view
		mGuideView = new GuideImageView(this);
		FrameLayout.LayoutParams guideParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The view is built with this activity rather than the application context, because its
		// button casts the context to Activity in order to finish it.
		mContentLayout.addView(mGuideView, guideParams);
		// The request starts after the view is attached, so the success callback always has a view
		// to fill.
		loadData();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the start-picture request still under way would hand its pictures to the released view
		if (mNetWorkTask != null) {
			mNetWorkTask.cancel(true);
		}
		if (mGuideView != null) {
			mGuideView.removeAllViews();
			mGuideView.destroyDrawingCache();
			mGuideView = null;
		}
	}

	private void loadData() {
		mNetWorkTask = new HttpClientNetworkTask(NetworkTask.GET);
		String url = "http://content.example/clientInterface/tbMobileParameterController/getMobileStartPic.do";
		mNetWorkTask.execute(url);
		mNetWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

			@Override
			public void onSuccess(String result) {

				Log.i("", "onComplete: result: " + result);
				// A null bean, a status other than "1", or a null or empty picture list all lead
				// to LoginActivity.
				SplashBean splash = JsonTool.toBean(result, SplashBean.class);
				if (null != splash
						&& "1".equals(splash.status)
						&& null != splash.mobileAdPicIcon
						&& splash.mobileAdPicIcon.size() > 0) {

					// The cast needs the list to be an ArrayList at run time.
					mGuideView.setData((ArrayList<String>) splash.mobileAdPicIcon);
				} else {
					IntentUtil.startActivity(GuideActivity.this,
							LoginActivity.class);

				}

			}

			@Override
			public void onError(String obj) {
				LogTag.i(obj);
				// On a network failure the guide pages are skipped and login opens directly.
				IntentUtil.startActivity(GuideActivity.this, LoginActivity.class);

			}

		});
	}
}
