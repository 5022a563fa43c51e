/*
 * Loads a list of books (courses), each holding papers, on a background thread, shows the papers
 * of the chosen book, and opens an exam or exercise screen for the tapped paper. onCreate and the
 * refresh menu both show progress dialog 0 and then call initData. The worker fills bookListData
 * and chooseBookListData and posts LOAD_DATA_COMPLETE or NETWORK_ERROR to handler. On the main
 * thread, handler dismisses the dialog and either reports the error or calls initView, which
 * builds the book chooser and calls showList. The two book fields are written on the worker and
 * read on the main thread only after its message arrives.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.data.DaoFactory;
import com.galvovex.mobile.study.data.DataProvider;
import com.galvovex.mobile.study.data.exception.WSError;
import com.galvovex.mobile.study.entity.Book;
import com.galvovex.mobile.study.entity.Paper;
import com.galvovex.mobile.study.util.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaperListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	// region 划区 private fields
	private static final String LOGTAG = PaperListActivity.class.getSimpleName();

	/**
	 * Item id added in onCreateOptionsMenu and matched in onOptionsItemSelected to start a reload.
	 */
	private static final int MENU_REFRESH = 1;

	// 加载试卷列表成功
	private static final int LOAD_DATA_COMPLETE = 0;

	// 加载试卷列表出错
	protected static final int NETWORK_ERROR = 2;

	private ListView paperListView;

	private Button btnChooseBook;
	private Button examModeButton; // 模式：测试或练习

	/**
	 * Empty view for paperListView; handler sets its text only when no books were loaded.
	 */
	private TextView empty;

	private ProgressDialog progressDialog = null;
	private SimpleAdapter adapter;

	/**
	 * Dialog titles built by the worker, index-aligned with bookListData so dialog item i is book
	 * i.
	 */
	private CharSequence[] chooseBookListData = null;

	private Button backHomeButton;

	/**
	 * Rebuilt on every initView call, so after a refresh it lists the newly loaded books.
	 */
	private AlertDialog dlgChooseBook = null;

	private int selectBookPosition = 0; // 当前被选中的是第几本书在键值对列表中的序号n

	/**
	 * Replaced wholesale by the worker's result on each successful load.
	 */
	private ArrayList<Book> bookListData = new ArrayList<Book>();

	String paperId = ""; // 试卷ID

	String authToken = "";

	// endregion 划区 private fields

	// region 划区 private methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.paper_list_activity);
		// The back button works before the list has loaded, and after a load that failed.
		backHomeButton = (Button) findViewById(R.id.btn_back);

		backHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must come before initData, because handler dismisses progressDialog, which only
		// onCreateDialog creates.
		showDialog(0);

		initData();
	}

	/**
	 * 初始化获取数据《试卷列表》
	 */
	private void initData() {

		new Thread(new Runnable() {

			public void run() {

				DataProvider dp = DaoFactory.getDataProvider();

				// 请求试卷列表，可获取到“课程名称（试卷类别）列表”和“当前课程中的试卷列表”
				Log.d(LOGTAG, "开始请求试卷列表");

				try {
					// On failure this reference keeps its previous contents, and the catch block
					// posts an error instead.
					bookListData = dp.getPaperList(true);
				} catch (WSError e) {
					e.printStackTrace();

					// 通知主线程，发生错误
					Message msg = Message.obtain();
					msg.what = NETWORK_ERROR;
					// The error code is later used as a string resource id by getString in
					// handler, and compared with R.string.login_other.
					msg.arg1 = e.getErrorCode();
					handler.sendMessage(msg);
					// Returning here means LOAD_DATA_COMPLETE is never sent, so initView does not
					// run for this load.
					return;
				}

				// 将bookListData中的name属性转给ChooseBookListData
				chooseBookListData = new CharSequence[bookListData.size()];
				// Copies each book's name in order, keeping dialog indices equal to list indices.
				for (int i = 0; i < bookListData.size(); i++) {
					chooseBookListData[i] = bookListData.get(i).getName();
					Log.d(LOGTAG, "-" + chooseBookListData[i]);
				}

				// Hands control back to the main thread, where handler calls initView.
				handler.sendEmptyMessage(LOAD_DATA_COMPLETE);
			}
		}).start();

	}

	/**
	 * 初始化页面布局与事件
	 */
	private void initView() {
		// ListView控件
		paperListView = (ListView) findViewById(R.id.paper_list_view);

		// Row taps go to this activity's onItemClick.
		paperListView.setOnItemClickListener(this);

		// ListView 为空时调用
		empty = (TextView) findViewById(android.R.id.empty);
		paperListView.setEmptyView(empty);

		btnChooseBook = (Button) findViewById(R.id.btnChooseBook);
		btnChooseBook.setVisibility(Button.VISIBLE);
		btnChooseBook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dlgChooseBook is assigned further down in this method, before any click can
				// reach this listener.
				dlgChooseBook.show();
			}
		});

		// After a refresh that returns fewer books, a stale index is reset. With 2 books and a
		// saved index of 3, it becomes 0, keeping bookListData.get(book) in range.
		if (selectBookPosition >= bookListData.size()) {
			selectBookPosition = 0;
		}

		// 课程列表选择对话框
		dlgChooseBook = new AlertDialog.Builder(this).setTitle("选择课程").setSingleChoiceItems(chooseBookListData,
				selectBookPosition, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Remembered so the next initView, after a refresh, preselects the same
						// book.
						selectBookPosition = which;
						// 显示课下试卷列表
						showList(which);
						dlgChooseBook.dismiss();
					}
				}).create();

		// 考试模式按钮
		examModeButton = (Button) findViewById(R.id.exam_mode);

		examModeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag flips between the exam_mode_test and exam_mode_view strings, compared
				// ignoring case, and onItemClick reads it to pick the target screen.
				String tag = examModeButton.getTag().toString();
				if (tag.equalsIgnoreCase(getResources().getString(R.string.exam_mode_test))) { // 是否为测试模式
					examModeButton.setTag(getString(R.string.exam_mode_view));
					examModeButton.setBackgroundResource(R.drawable.btn_exam_mode_exercise);

				} else {
					examModeButton.setTag(getString(R.string.exam_mode_test));
					examModeButton.setBackgroundResource(R.drawable.btn_exam_mode_test);
				}
			}
		});

		// The book at selectBookPosition is shown, which matches the item checked in the dialog.
		showList(selectBookPosition);
	}

	/**
	 * 显示列表内容
	 * 
	 * @param book
	 * 
	 */
	private void showList(int book) {
		// 要显示的数据
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(); // 数据链表

		// With no books, no adapter is set, so the list keeps whatever adapter it had before.
		if (bookListData == null || bookListData.size() <= 0) {
			return;
		}

		if (bookListData.get(book) == null)
			return;

		List<Paper> paperList = bookListData.get(book).getPaperList();
		if (paperList != null) {
			for (final Paper paper : paperList) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				// Only "title" is bound to a view; "paperid" is stored so onItemClick can read it
				// back from the row's map.
				listItem.put("paperid", paper.getPaperId());
				listItem.put("icon", R.drawable.paper_list_right_arrow);
				listItem.put("title", paper.getTitle());

				data.add(listItem);
			}
		}
		// List<Map<String, Object>> data数据源，int resource 用于指定每个列
		// String[] from Map中存储数据使用的key
		// int[] to int[] to与String[] from中每个数据需要对应的显示控件的id
		adapter = new SimpleAdapter(getApplicationContext(), // 上下文对象
				data, // 数据源
				R.layout.paper_list_item, // 列布局
				new String[] { "title" }, new int[] { R.id.paper_title }); // 要显示的控件
		// 显示列表
		paperListView.setAdapter(adapter);
	}

	// endregion 划区 private methods

	// region 划区 event handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for both outcomes, so the dialog closes even when loading fails.
			progressDialog.dismiss();

			if (msg.what == NETWORK_ERROR) { // 获取数据返回时发生错误
				// An other-device login shows the message, then opens LoginActivity with CLEAR_TOP
				// and a LOGOFF extra.
				if (msg.arg1 == R.string.login_other) {
					Toast.makeText(PaperListActivity.this.getApplicationContext(),
							PaperListActivity.this.getString(msg.arg1),
							Toast.LENGTH_SHORT).show();

					// 提示您的帐号已经在其他可用设备上登录
					Intent i = new Intent(PaperListActivity.this, LoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("LOGOFF", "true");
					PaperListActivity.this.startActivity(i);
				} else {
					Toast.makeText(PaperListActivity.this.getApplicationContext(),
							PaperListActivity.this.getString(msg.arg1),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Runs after every successful load, so a refresh rebuilds the chooser and the
				// list.
				initView();

				if (bookListData == null || bookListData.size() == 0) {
					empty.setText(PaperListActivity.this.getResources().getString(R.string.empty_list_text));
				}
			}
		}
	};

	// endregion 划区 event handler

	// region 划区 dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored, so every id yields the same kind of progress dialog; the field keeps
		// the instance so that handler can dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("请稍等...");
		progressDialog.setMessage("正在加载数据...");
		progressDialog.setIndeterminate(true);
		return progressDialog;
	}

	// endregion 划区 dialog

	// region 划区 Menu With Item
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d("menu", "menu");
		menu.add(0, MENU_REFRESH, 0, "刷新").setIcon(R.drawable.menu_refresh);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_REFRESH: {
				// Repeats the onCreate sequence: the dialog is shown first, then the background
				// load starts.
				showDialog(0);

				initData();
			}
				break;
		}
		// Returns true for any item, including unknown ids.
		return true;
	}

	// endregion 划区 Menu With Item

	// region 划区 Life cycle method

	// 页面从不可见变为可见时调用onResume() 在onResume()中注册
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	// 页面从可见变为完全被覆盖不可见时调用onPause() 在onPause()中销毁
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// endregion 划区 Life cycle method

	// region 划区 OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 转入
		String paperId = ((Map<?, ?>) paperListView.getItemAtPosition(position)).get("paperid")
				.toString();

		// Under local login, a paper missing from local storage gets a toast, and no screen is
		// opened.
		if (Constants.LOCAL_LOGIN_FLAG) { // 如果是本地登录，则检查试卷是否可用
			Log.d(LOGTAG, "本地登录，检查试卷是否存在");
			DataProvider dp = DaoFactory.getDataProvider();
			if (!dp.isLocalAvailable(paperId)) { // 根据试卷ID检查本地是否含有此试卷
				Toast.makeText(PaperListActivity.this, R.string.local_login_cant_access, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		String tag = examModeButton.getTag().toString();
		Intent intent;

		// A test-mode tag opens PaperExamActivity; any other tag opens PaperExerciseActivity.
		if (tag.equalsIgnoreCase(getString(R.string.exam_mode_test))) { // 是否为测试模式
			intent = new Intent(this, PaperExamActivity.class);
		} else {
			intent = new Intent(this, PaperExerciseActivity.class);
		}

		// The target screen receives the tapped paper's id under the "paperid" key.
		intent.putExtra("paperid", paperId);
		startActivity(intent);
	}

	// endregion 划区 OnItemClickListener

}
