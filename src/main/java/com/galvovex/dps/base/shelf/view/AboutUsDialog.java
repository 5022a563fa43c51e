/*
 * Builds an "about" dialog once in the constructor, and show and dismiss then only open and close
 * it. The constructor inflates the layout and fills in the annotation core version and the app
 * version name. It then sizes the content for a pad or a phone.
 */
package com.galvovex.dps.base.shelf.view;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

import altanex.view.PaintView;

public class AboutUsDialog {
	
	
	private Dialog mDialog;
	private Context mContext;
	
	/**分辨率适配*WIDTH HEIGHT*START*/
	private static final int WIDTH = AndroidUtils.transform(354);
	
	/**
	 * Both sizes are worked out once, when the class loads, and are only used on the pad path.
	 */
	private static final int HEIGHT = AndroidUtils.transform(395);
	/**分辨率适配*WIDTH HEIGHT*END*/
	
	private TextView mCoreAnnoVersionTextView;
	private TextView mShowVersionTextView;
	private TextView mAppVersionTextView;
	
	
	public AboutUsDialog(Context context){
		this.mContext = context;
		mDialog = new Dialog(mContext, R.style.setdialog);
		Window window = mDialog.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// 使android半透明效果生效
		mDialog.setFeatureDrawableAlpha(0, 0);
		// Lets the user close the dialog by tapping outside it.
		mDialog.setCanceledOnTouchOutside(true);
		LayoutInflater aboutUsInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View aboutUsView = aboutUsInflater.inflate(R.layout.main_page_about_us,null);
		
		mCoreAnnoVersionTextView = (TextView) aboutUsView.findViewById(R.id.annotation_version);
		mShowVersionTextView = (TextView) aboutUsView.findViewById(R.id.show_version);
		mAppVersionTextView = (TextView) aboutUsView.findViewById(R.id.app_version);
		mCoreAnnoVersionTextView.setText("批注内核"+PaintView.getAndroidVersion());
		String apkName = context.getPackageName();
        String versionName = "";
        try {
			// Reads the version name from this app's own package info.
			versionName = context.getPackageManager().getPackageInfo(apkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the version text shows a failure message instead of staying
			// blank.
			versionName = "获取版本信息失败";
			e.printStackTrace();
		}
        mAppVersionTextView.setText(versionName);
        // Pads use the fixed WIDTH and HEIGHT, while phones use a smaller size from the same
        // transform.
        if(DPSApplication.isPad){
			mDialog.setContentView(aboutUsView, new ActionBar.LayoutParams(WIDTH, HEIGHT));			/**分辨率适配*STOP*/
		}else{
			mDialog.setContentView(aboutUsView, new ActionBar.LayoutParams(AndroidUtils.transform(254), AndroidUtils.transform(350)));			/**分辨率适配*STOP*/
		}
		 
	}
	
	public void show(){
		mDialog.show();
	}
	
	public void dismiss(){
		mDialog.dismiss();
	}
}
