/*
 * Loads the exam-info list and shows it as a two-level expandable list of groups and their items.
 * A modal progress dialog is shown, then a worker thread fetches the data into infoData and
 * signals the main-thread handler. The handler either reports the error, sending the user to the
 * login screen for the login_other code, or builds the list. The list-building step fills
 * groupData and childData in adapter order, so a tapped child's position maps straight to its
 * stored URL, which is passed to the detail screen. The refresh menu item repeats the same
 * dialog-then-load sequence.
 */
package com.galvovex.mobile.study.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.data.DaoFactory;
import com.galvovex.mobile.study.data.DataProvider;
import com.galvovex.mobile.study.data.exception.WSError;
import com.galvovex.mobile.study.entity.Info;
import com.galvovex.mobile.study.entity.InfoGroup;
import com.galvovex.mobile.study.entity.Information;
import com.galvovex.mobile.study.util.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息列表
 * 
 */
public class InfoListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {
	private final String LOGTAG = InfoListActivity.class.getSimpleName();
	private static final int MENU_REFRESH = Menu.FIRST;
	private static final String NAME = "NAME";
	private static final String URL = "URL";
	private static final String ID = "ID";
	/**
	 * Marks a failed load; the handler treats any other what value, such as the 0 sent on success,
	 * as success.
	 */
	protected static final int NETWORK_ERROR = 2;

	/**
	 * Built once by onCreateDialog on the first showDialog(0); later showDialog(0) calls reuse
	 * this same instance, which the handler dismisses.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Written on the worker thread and read on the main thread only after the handler message
	 * arrives; a failed load leaves the previous value in place.
	 */
	private Information infoData = null;
	private SimpleExpandableListAdapter adapter;

	private ExpandableListView infoListtView;
	private Button backHomeButton;// 返回首页按钮
	private TextView empty;

	/**
	 * childData holds one inner list per group, in the same order as groupData, so onChildClick
	 * can index it by groupPosition and childPosition.
	 */
	List<InfoGroup> infoGroupList = null;
	List<Map<String, String>> groupData;
	List<List<Map<String, String>>> childData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_list_activity);
		// The back button works before the list has loaded, and after a load that failed.
		backHomeButton = (Button) findViewById(R.id.btn_back);
		backHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoListActivity.this.finish();
			}
		});
		// The dialog is created synchronously here, before the worker starts, so progressDialog is
		// already set when the handler dismisses it.
		showDialog(0);
		initData();
	}

	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataProvider dataProvider = DaoFactory.getDataProvider();
				Log.d("mobile study", "开始考试资讯列表");

				try {
					infoData = dataProvider.getExamInfo(true);

				} catch (WSError e) {
					e.printStackTrace();
					// arg1 carries the error code, which the handler passes to getString, so it
					// must be a string resource id; the return keeps the success message from also
					// being sent.
					Message msg = Message.obtain();
					msg.what = NETWORK_ERROR;
					msg.arg1 = e.getErrorCode();
					handler.sendMessage(msg);
					return;
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs where views may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Dismissed first so the dialog closes on both outcomes.
			progressDialog.dismiss();

			if (msg.what == NETWORK_ERROR) {
				// This code sends the user to the login screen; the LOGOFF extra makes
				// LoginActivity skip its automatic web login, so the fields are only prefilled.
				if (msg.arg1 == R.string.login_other) {
					Toast.makeText(getApplicationContext(), getString(msg.arg1), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(InfoListActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("LOGOFF", "true");
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), getString(msg.arg1), Toast.LENGTH_SHORT).show();
				}

			} else {
				// Runs again after every successful load, rebuilding the adapter from the new
				// data.
				initView();

				// The empty view only becomes visible when the adapter has no groups; this sets
				// its text for that case, including when no group list was ever assigned.
				if (infoGroupList == null || infoGroupList.size() == 0) {
					empty.setText(getResources().getString(R.string.empty_list_text));
				}
			}

		};
	};

	private void initView() {
		infoListtView = (ExpandableListView) findViewById(R.id.info_list);
		infoListtView.setOnChildClickListener(this);
		empty = (TextView) this.findViewById(android.R.id.empty);// 取默认的ID为empty的view
		infoListtView.setEmptyView(empty);// 设定显示内容
		showList();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("请稍等...");
		progressDialog.setMessage("正在加载数据...");
		progressDialog.setIndeterminate(true);
		return progressDialog;
	}

	/**
	 * Example: two groups with 3 and 0 items give groupData of size 2 and childData of [[3 maps],
	 * []]. When infoData is null, no adapter is set and any earlier one stays attached.
	 */
	private void showList() {
		groupData = new ArrayList<Map<String, String>>();
		childData = new ArrayList<List<Map<String, String>>>();

		if (infoData != null) {
			infoGroupList = infoData.getInfoGroupList();
			for (InfoGroup infoGroup : infoGroupList) {
				Map<String, String> curGroupMap = new HashMap<String, String>();
				groupData.add(curGroupMap);
				curGroupMap.put(NAME, infoGroup.getName());

				List<Map<String, String>> children = new ArrayList<Map<String, String>>();
				List<Info> infoList = infoGroup.getInfoList();
				for (Info info : infoList) {
					Log.d("item ", "name:" + info.getName());
					Map<String, String> curChildMap = new HashMap<String, String>();
					curChildMap.put(NAME, info.getName());
					curChildMap.put(ID, info.getId());
					curChildMap.put(URL, info.getUrl());

					children.add(curChildMap);
				}
				childData.add(children);
			}
			// Only NAME is bound to the row views; ID and URL travel in the same maps for lookup
			// on click.
			adapter = new SimpleExpandableListAdapter(this, groupData, R.layout.info_parent_item, new String[] { NAME }, new int[] { R.id.info_parent },
					childData, R.layout.info_child_item, new String[] { NAME }, new int[] { R.id.info_child });
			infoListtView.setAdapter(adapter);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// When the local-login flag set by LoginActivity is on, item details cannot be opened and
		// only a long toast is shown.
		if (Constants.LOCAL_LOGIN_FLAG) {
			Log.d(LOGTAG, "本地登录，不允许访问");
			Toast.makeText(this, R.string.local_login_cant_access, Toast.LENGTH_LONG).show();
		} else {
			Map<String, String> data = childData.get(groupPosition).get(childPosition);
			Intent intent = new Intent(this, InfoViewActivity.class);
			// Passed under the same "URL" key that InfoViewActivity reads.
			intent.putExtra(URL, data.get(URL));
			intent.putExtra("itemTitle", "考试资讯");
			startActivity(intent);
		}
		// Reports the click as not handled to the list view.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d("menu", "menu");
		menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, "刷新").setIcon(R.drawable.menu_refresh);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH:
			// Same order as onCreate: the dialog appears before the new load starts.
			showDialog(0);
			initData();
			break;
		}
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
