/*
 * Loads the saved platform and storage addresses into the two fields, falling back to Constant's
 * defaults when no value is stored. Saving trims both, refuses an empty one with a toast, writes
 * both keys together, and then applies them to the running app before closing.
 */
package com.galvovex.dps.base.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Constant;

/**
 * 设置云平台与云存储地址：保存在 preferences "data" 中，并交给 DPSApplication.updateSetting。
 * 地址写成主机或主机:端口，不带 http://。
 */
public class SettingCloudPlatformActivity extends Activity {

	private EditText mPlatformView;
	private EditText mStorageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_cloud_platform);
		// Final so that the save listener can read and write the same preferences.
		final SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		mPlatformView = (EditText) findViewById(R.id.et_cloud_platform_ip);
		mStorageView = (EditText) findViewById(R.id.et_cloud_storage_ip);
		mPlatformView.setText(sp.getString(Constant.CLOUD_PLATFORM_IP_ADDRESS, Constant.DEFAULT_CLOUDPLATFORMS_URL));
		mStorageView.setText(sp.getString(Constant.CLOUD_STORAGE_IP_ADDRESS, Constant.DEFAULT_CLOUD_STORAGE_IP));
		findViewById(R.id.btn_setting_cloud_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because of the trim, a field holding only spaces counts as empty; nothing else
				// about the address is checked.
				String platform = mPlatformView.getText().toString().trim();
				String storage = mStorageView.getText().toString().trim();
				if (platform.length() == 0 || storage.length() == 0) {
					Toast.makeText(SettingCloudPlatformActivity.this, R.string.setting_cloud_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				// commit writes synchronously, so the stored values are in place before
				// updateSetting runs.
				sp.edit().putString(Constant.CLOUD_PLATFORM_IP_ADDRESS, platform)
						.putString(Constant.CLOUD_STORAGE_IP_ADDRESS, storage).commit();
				DPSApplication.updateSetting(platform, storage);
				// The screen closes only after a successful save; an empty field keeps it open.
				finish();
			}
		});
	}
}
