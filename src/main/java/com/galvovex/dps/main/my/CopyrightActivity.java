/*
 * Shows one centred TextView with a heading, the application label and the version name read from
 * the package manager.
 */
package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 版权信息: the app's name and version.
 */
public class CopyrightActivity extends Activity {

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, CopyrightActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("版权信息");
		// If the package lookup fails, the version stays empty, and the line ends with the label
		// and a trailing space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("版权信息\n" + getApplicationInfo().loadLabel(getPackageManager()) + " " + version);
		setContentView(text);
	}
}
