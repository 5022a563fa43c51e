/*
 * Loads the exercise books on a worker thread and shows the chapters and papers of one chosen book
 * as a two-level expandable list. onCreate opens a progress dialog and starts initData. Its thread
 * fills bookListData and the matching title array chooseBookListData, then posts a result to
 * handler. On the main thread, handler dismisses the dialog and calls initView, which builds the
 * book chooser and shows the first book through showList. Tapping a paper opens
 * PaperExerciseActivity with that paper's id, and the refresh menu item repeats the same load.
 */
package com.galvovex.mobile.study.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.data.DaoFactory;
import com.galvovex.mobile.study.data.DataProvider;
import com.galvovex.mobile.study.data.exception.WSError;
import com.galvovex.mobile.study.entity.Book;
import com.galvovex.mobile.study.entity.Chepter;
import com.galvovex.mobile.study.entity.Paper;
import com.galvovex.mobile.study.entity.Question;
import com.galvovex.mobile.study.util.Constants;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @功能 练习管理列表
 *
 */
public class ExerciseListActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener, ExpandableListView.OnChildClickListener {

	private static final String LOGTAG = ExerciseListActivity.class
			.getSimpleName();

	private SimpleExpandableListAdapter adapter;
	private TextView empty;
	private ExpandableListView paperListView;

	private ProgressDialog progressDialog = null;

	private Button backHomeButton;

	private Button btnChooseBook;

	/**
	 * Book titles in the same order as bookListData, so an index in the chooser is also an index
	 * into bookListData.
	 */
	private CharSequence[] chooseBookListData = null;
	private AlertDialog dlgChooseBook = null;
	/**
	 * Index into bookListData of the book whose chapters are listed; it is reset to 0 on every
	 * successful load.
	 */
	private int selectBookPosition = 0;

	private static final int MENU_REFRESH = Menu.FIRST;

	/**
	 * Map keys shared by two methods: showList stores chapter and paper values under them, and
	 * onChildClick reads PAPER_ID back.
	 */
	private static final String NAME = "NAME";
	private static final String PAPER_ID = "PAPER_ID";

	/** 网络异常标识 */
	protected static final int NETWORK_ERROR = 2;
	private ArrayList<Book> bookListData = new ArrayList<Book>();

	List<List<Map<String, String>>> childData;
	List<Map<String, String>> groupData;
	List<Question> questionList = null;
	// 存放试题内容数据
	Map<String, String> data = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exercise_list_activity);
		// The back button works before the list has loaded, and after a load that failed.
		backHomeButton = (Button) findViewById(R.id.btn_back);
		backHomeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((RelativeLayout) findViewById(R.id.bottom))
				.setVisibility(View.GONE);
		// progressDialog is assigned only in onCreateDialog, which showDialog(0) calls the first
		// time, so this must come before initData for the handler's dismiss to find a dialog.
		showDialog(0);
		initData();
	}

	/** 在主线程中处理子线程的数据装载结果 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// Every message dismisses the dialog. When loading fails, only NETWORK_ERROR arrives.
			progressDialog.dismiss();
			// 0 means loading ended. It is not sent after a WSError.
			if (msg.what == 0) {
				initView();
				if ((bookListData == null || bookListData.size() == 0)) {
					empty.setText(getResources().getString(
							R.string.empty_list_text));
				}
			} else if (msg.what == 1) {
				// 跳转到下一页面的代码
				Intent intent = new Intent(ExerciseListActivity.this,
						PaperExerciseActivity.class);
				intent.putExtra("questionList", (Serializable) questionList);
				startActivity(intent);
			} else if (msg.what == NETWORK_ERROR) {
				// For errors, arg1 holds the WSError code and is used as a string resource id for
				// the toast. The login_other code also opens LoginActivity, clearing the
				// activities above it and passing LOGOFF.
				if (msg.arg1 == R.string.login_other) {
					Toast.makeText(getApplicationContext(), getString(msg.arg1), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ExerciseListActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("LOGOFF", "true");
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), getString(msg.arg1), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private void initData() {
		new Thread(new Runnable() {
			public void run() {
				DataProvider dataProvider = DaoFactory
						.getDataProvider();
				Log.d(LOGTAG, "开始请求同步练习列表");
				try {
					// Runs off the main thread; the list assigned here is read later by the
					// handler, initView and showList.
					bookListData = dataProvider.getExercises(true);
				} catch (WSError e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = NETWORK_ERROR;
					msg.arg1 = e.getErrorCode();
					handler.sendMessage(msg);
					return;
				}
				// Titles are copied index for index: books [A, B] give chooser items [name of A,
				// name of B], so choosing item 1 shows book 1.
				chooseBookListData = new CharSequence[bookListData.size()];
				for (int i = 0; i < bookListData.size(); i++) {
					chooseBookListData[i] = bookListData.get(i).getName();
					Log.d(LOGTAG, "-" + chooseBookListData[i]);
				}
				// Sent only after both bookListData and chooseBookListData are filled, so initView
				// sees complete data.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Views and the chooser dialog are looked up and rebuilt after each successful load, and then
	 * the first book is shown.
	 */
	private void initView() {
		paperListView = (ExpandableListView) findViewById(R.id.paper_list);
		paperListView.setOnChildClickListener(this);
		empty = (TextView) findViewById(android.R.id.empty);

		paperListView.setEmptyView(empty);

		// 选择教材按钮及选择对话框
		btnChooseBook = (Button) findViewById(R.id.btnChooseBook);
			btnChooseBook.setVisibility(View.VISIBLE);
			btnChooseBook.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// dlgChooseBook is created further down in this method, before any click can
					// reach this listener.
					dlgChooseBook.show();
				}
			});
			// Recreated on each load so that it uses the current titles. The first book is
			// preselected, matching the list shown below.
			selectBookPosition = 0;
			dlgChooseBook = new AlertDialog.Builder(this)
					.setTitle("选择课程")
					.setSingleChoiceItems(chooseBookListData, selectBookPosition,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int position) {
									selectBookPosition = position;
									// The tapped position indexes both chooseBookListData and
									// bookListData, so the matching book's chapters are shown.
									showList(position);
									dlgChooseBook.dismiss();
								}
							}).create();
		
		showList(0);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		showList(position);
	}

	/**
	 * Rebuilds groupData and childData from scratch, with one group and one child list per chapter
	 * in the same order, so childData.get(g) holds the papers of group g. For chapters [C1 with 3
	 * papers, C2 with 1], groupData gets 2 maps and childData gets lists of sizes 3 and 1. With no
	 * books it returns before setting an adapter, so any earlier list stays on screen.
	 */
	private void showList(int position) {
		// 一级列表
		groupData = new ArrayList<Map<String, String>>();
		// 二级列表
		childData = new ArrayList<List<Map<String, String>>>();
		Book curBook = null;
		if ((bookListData != null && bookListData.size() > 0 && bookListData
				.get(position) != null)) {
			curBook = bookListData.get(position);
		} else {
			return;
		}
		List<Chepter> chepterList = curBook.getChepterList();
		for (Chepter chepter : chepterList) {
			Map<String, String> curGroupMap = new HashMap<String, String>();
			groupData.add(curGroupMap);
			curGroupMap.put(NAME, chepter.getName());

			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			// 放入二级分类列表
			ArrayList<Paper> paperlist = chepter.getPaperList();
			for (Paper paper : paperlist) {
				Map<String, String> curChildMap = new HashMap<String, String>();
				curChildMap.put(NAME, paper.getTitle());
				// The paper id is stored as text. It is bound to no view, but onChildClick reads
				// it.
				curChildMap.put(PAPER_ID, String.valueOf(paper.getPaperId()));
				children.add(curChildMap);
			}
			childData.add(children);
		}

		// 实例化二级列表适配器
		adapter = new SimpleExpandableListAdapter(this, groupData,
				R.layout.exercise_list_parent_item, new String[] { NAME },
				new int[] { R.id.paper_parent }, childData,
				R.layout.exercise_list_child_item, new String[] { NAME },
				new int[] { R.id.paper_child });
		paperListView.setAdapter(adapter);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * 用于处理子菜单的点击事件
	 */
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The click positions index straight into childData because the adapter was built from
		// these same lists.
		String paperId = childData.get(groupPosition).get(childPosition)
				.get(PAPER_ID);
		//本地登录考试模式检测
		if (Constants.LOCAL_LOGIN_FLAG) {
			Log.d(LOGTAG, "本地登录，检查试卷是否存在");
			DataProvider dataProvider = DaoFactory.getDataProvider();
			if (!dataProvider.isLocalAvailable(paperId)) {
				Toast.makeText(this, R.string.local_login_cant_access,
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		// 跳转到下一页面的代码
		Intent intent = new Intent(ExerciseListActivity.this,
				PaperExerciseActivity.class);
		intent.putExtra("paperid", paperId);
		startActivity(intent);

		// Both paths return false, so this listener does not consume the click.
		return false;
	}

	/** 加载数据时的进度对话框 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored; every dialog this activity requests is this loading dialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("请稍等...");
		progressDialog.setMessage("正在加载数据...");
		progressDialog.setIndeterminate(true);
		return progressDialog;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d("menu", "menu");
		menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, "刷新").setIcon(
				R.drawable.menu_refresh);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH:
			// Repeats the onCreate load. showDialog reuses the dialog already created for id 0, so
			// progressDialog still refers to the one being shown.
			showDialog(0);
			initData();
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause to bracket the analytics session.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
