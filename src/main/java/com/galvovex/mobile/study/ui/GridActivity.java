/*
 * Home screen that shows a grid of menu tiles and opens the activity mapped to the tile tapped.
 * Two broadcast receivers have different lifetimes. receiver finishes the activity on a
 * close_grid_activity broadcast and stays registered from onCreate to onDestroy. mReceiver listens
 * for connectivity changes only between onResume and onPause, and may post a delayed message to
 * mNetworkTrafficHandler, which shows the operator dialog. The grid is rebuilt on every resume.
 */
package com.galvovex.mobile.study.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.adapter.HomeMenuAdapter;
import com.galvovex.mobile.study.adapter.MenuViewHolder;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.mobile.study.util.DialogUtil;
import com.galvovex.mobile.study.util.Network;
import com.umeng.analytics.MobclickAgent;

public class GridActivity extends Activity {

	private long exitTime = 0;

	private DialogUtil mDialogUtil;

	private static final int MENU_SETTING = Menu.FIRST;
	private static final int MENU_LOGOFF = MENU_SETTING + 1;
	/**
	 * Created by initHandler in onCreate, before mReceiver is first registered in onResume and can
	 * post to it.
	 */
	private Handler mNetworkTrafficHandler;
	private TextView appNameTextView;
	private GridView homeMenuGrid;

	/**
	 * 网络流量提醒对话框
	 */
	private static final int NORMALSHOW2GDIALOG = 6;
	/**
	 * Connectivity receiver; created in onCreate and registered only while the activity is
	 * resumed.
	 */
	private BroadcastReceiver mReceiver;

	private static final String NET_CONNECTED_FITER = "android.net.conn.CONNECTIVITY_CHANGE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// TextView := R.id.app_name
		appNameTextView = (TextView) findViewById(R.id.app_name);
		mDialogUtil = DialogUtil.getInstance(this);
		initHandler();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("close_grid_activity");
		// Registered for the activity's whole lifetime and unregistered in onDestroy.
		registerReceiver(receiver, intentFilter);//本活动注销时，注销该接收者
		
		// 接收网络连接状态的广播
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				Log.i("3423123452141234312", "mReceiver  reason ");
				String reason = intent.getStringExtra("reason");
				Log.i("3423123452141234312", "mReceiver  reason : " + reason);
				// Only broadcasts without a reason extra are handled.
				if (reason == null) {
					// 检查网络类型，决定是否提示流量
					if (Network.checkWifiNetworkType(GridActivity.this)) {
						Message msg = new Message();
						msg.what = NORMALSHOW2GDIALOG;
						// When Network.checkWifiNetworkType returns true, the operator dialog is
						// shown on the main thread 500 ms later through mNetworkTrafficHandler.
						mNetworkTrafficHandler.sendMessageDelayed(msg, 500);
					}
				}
			}
		};// 接收网络广播接口
	}

	/**
	 * mobile的message处理句柄
	 */
	public void initHandler() {
		mNetworkTrafficHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NORMALSHOW2GDIALOG:
					mDialogUtil.showOperatorDialog();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * 注册广播接收者.new IntentFilter(NET_CONNECTED_FITER)
	 */
	private void registerReceiver() {
		// 任何的CONNECTIVITY_CHANGE操作都会发送广播
		IntentFilter filter = new IntentFilter(NET_CONNECTED_FITER);
		// Called from onResume and matched by unRegisterReceiver in onPause, so each registration
		// has exactly one unregistration.
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 反注册广播接收者mReceiver
	 */
	private void unRegisterReceiver() {
		unregisterReceiver(mReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 动态注册网络连接状态的广播
		registerReceiver();
		// A new HomeMenuAdapter and click listener are installed each time the activity resumes.
		initGrid();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		unRegisterReceiver();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("mobile study", "onConfigurationChanged:");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	/**
	 * 初始化button所在的GridView
	 */
	private void initGrid() {
		homeMenuGrid = (GridView) findViewById(R.id.home_menu_grid);
		ListAdapter homeMenuAdapter = new HomeMenuAdapter(GridActivity.this);
		homeMenuGrid.setAdapter(homeMenuAdapter);
		homeMenuGrid.setOnItemClickListener(new ItemClickLinstener());
	}

	/**
	 * 点击Menu键的回调方法
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SETTING, Menu.NONE, "系统设置").setIcon(
				R.drawable.menu_setting);
		menu.add(Menu.NONE, MENU_LOGOFF, Menu.NONE, "退出系统").setIcon(
				R.drawable.menu_logoff);
		return true;
	}

	/**
	 * MENU触发事件响应
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SETTING:
			Intent intent = new Intent(getApplicationContext(),
					SettingActivity.class);
			intent.putExtra("itemTitle", "系统设置");
			startActivity(intent);
			break;
		case MENU_LOGOFF: // 退出
			// Exit only finishes this activity.
			finish();
			break;
		}
		return true;
	}

	/** 返回键按下后延迟关闭本活动 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press is consumed at once. finish then runs on a separate thread after a 500 ms
		// sleep. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					finish();
				}
			}).start();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 处理菜单按钮的点击，跳转到对应页面
	 * 
	 */
	class ItemClickLinstener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int pos, long id) {
			// Reads the MenuViewHolder stored as the tapped view's tag. Its operator id is the key
			// into Constants.operatorMap that picks the activity class to open.
			MenuViewHolder viewHolder = (MenuViewHolder) view.getTag();
			int curId = viewHolder.getOperatorId();
			Log.i("mobile study", viewHolder.getTitle().getText()
					.toString());
			// 跳转到下一页面
			Intent intent = new Intent(view.getContext(),
					Constants.operatorMap.get(Integer.valueOf(curId)));
			if (intent != null) {
				// The tile's title is passed as itemTitle, the same extra the settings menu entry
				// sets.
				intent.putExtra("itemTitle", viewHolder.getTitle().getText());
				startActivity(intent);
			}

		}
	}

	/**
	 * 定义BroadcastReceiver，关闭本活动
	 */
	public class CloseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	/**
	 * Initialized with the field rather than in onCreate, so it already exists when onCreate
	 * registers it.
	 */
	private BroadcastReceiver receiver = new CloseActivityReceiver();

}
