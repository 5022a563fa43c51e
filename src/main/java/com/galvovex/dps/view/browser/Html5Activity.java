/*
 * Browser screen that shows either a home grid of saved shortcut pages or an embedded HTML5 web
 * view. At startup it reads two lists from one bookmark XML file: mBookMarks feeds the bookmark
 * popup and mItemMarks feeds the grid adapter. saveMark writes both lists back whenever either
 * changes. Toolbar handlers switch between grid and page and then call updateUI, which sets the
 * title, the address text and which buttons are enabled from grid visibility, the isLoading flag
 * and the web view's history. onCreate must run initData before initView so the popup and adapter
 * get the loaded lists, and initView before initWebView, because the web view is created inside
 * initView.
 */
package com.galvovex.dps.view.browser;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.view.browser.popwindow.BookmarkPopwindow;
import com.galvovex.dps.view.browser.xml.PullHtmlMarkService;
import com.galvovex.dps.view.html5.HTML5WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Html5Activity extends Activity {
	public static final String URL = "url";
	private String url;
	public static String TAG = Html5Activity.class.getSimpleName();
	/**
	 * Last URL reported by onPageStarted; it fills the address field and becomes the URL of a
	 * newly added bookmark.
	 */
	private String mUrl = "";
	/**
	 * True from onPageStarted until onPageFinished; updateUI then shows a loading title, and the
	 * add-bookmark button refuses to save.
	 */
	private boolean isLoading = false;
	/**
	 * Set only by a parse failure in initData, not by a file missing at open time; onDestroy
	 * checks it.
	 */
	private boolean bookmarkLoadFailed = false;

	private ArrayList<BookMark> mItemMarks;
	private ArrayList<BookMark> mBookMarks;
	private ItemMarkAdapter mItemMarkAdapter;
	private BookmarkPopwindow mPopupWindow;

	// 控件定义
	private EditText addressEdit;
	private Button goBtn;
	private Button exitBtn;
	private Button addFavBtn;
	private FrameLayout mainLayout;
	private GridView mainGridView;
	private Button reflashBtn;
	private Button backBtn;
	private Button forwardBtn;
	private Button mainpageBtn;
	private Button bookmarkBtn;
	private TextView titleTextView;
	private HTML5WebView currentHtml5WebView;
	private IWebviewLinstener mIWebviewLinstener;

	// webview 的 params
	private LayoutParams params;


	/**
	 * Keeps the grid at 4 columns in landscape and 3 in portrait, the same rule
	 * initScreenOrientation applies at startup.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mainGridView.setNumColumns(4);
		} else {
			mainGridView.setNumColumns(3);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html5_layout);
		initData();
		initView();
		initWebView();
		// Without a URL extra the default address is stored but not loaded, so the screen stays on
		// the grid after the error toast.
		if (getIntent().hasExtra(URL)) {
			url = getIntent().getStringExtra(URL);
			loadUrl(url);
		} else {
			url = "http://www.baidu.com";
			Toast.makeText(this, "网络地址错误！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 初始化数据
	 */

	private void initData() {
		mBookMarks = new ArrayList<BookMark>();
		mItemMarks = new ArrayList<BookMark>();
		mBookMarks.clear();
		// Both lists come from the same file, each parsed through its own new stream; if the file
		// is absent both lists stay empty.
		File f = new File(Constant.BOOKMARKPATH + File.separator + "bookmark.xml");
		if(f.exists()){
			try {
				InputStream is = new FileInputStream(f);
				mBookMarks = PullHtmlMarkService.getBookMarks(is);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				// A parse failure leaves that list empty and blocks the save in onDestroy.
				bookmarkLoadFailed = true;
				e.printStackTrace();
			}
		}

		mItemMarks.clear();
		if(f.exists()){
			try {
				InputStream is = new FileInputStream(f);
				mItemMarks = PullHtmlMarkService.getItemMarks(is);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				bookmarkLoadFailed = true;
				e.printStackTrace();
			}
		}

	}

	/*
	 * 加载URL
	 */
	public void loadUrl(String url) {
		// Hiding the grid before loading makes the following updateUI report page state instead of
		// the home page.
		if (url != null) {
			showMainLayout(false);
			mIWebviewLinstener.load(url);
			updateUI();
		} else {
			show("网址错误！");
		}
	}


	/**
	 * 初始化WEBVIEW
	 */
	private void initWebView() {
		WebViewClient mWebViewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//在当前WebView中打开链接
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Recording the URL when loading starts, not when it finishes, lets the address
				// field show the target while it loads.
				mUrl = url;
				isLoading = true;
				updateUI();
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				isLoading = false;
				updateUI();
			}

		};

		WebChromeClient chromeClient = new WebChromeClient() {

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (currentHtml5WebView != null && currentHtml5WebView.progressbar != null) {
					// At 100 the bar is hidden; a later load that reports less makes it visible
					// again before its progress is set.
					if (newProgress == 100) {
						currentHtml5WebView.progressbar.setVisibility(View.GONE);
					} else {
						if (currentHtml5WebView.progressbar.getVisibility() == View.GONE)
							currentHtml5WebView.progressbar.setVisibility(View.VISIBLE);
						currentHtml5WebView.progressbar.setProgress(newProgress);
					}
				}

				super.onProgressChanged(view, newProgress);
			}

		};

		currentHtml5WebView.setWebViewClient(mWebViewClient);
		currentHtml5WebView.setWebChromeClient(chromeClient);

	}

	/**
	 * 初始化各个控件
	 */
	private void initView() {

		// 定义控件
		mainLayout = (FrameLayout) findViewById(R.id.html5layout_webview);
		mainGridView = (GridView) findViewById(R.id.html5layout_gridView);
		goBtn = (Button) findViewById(R.id.html5layout_gobtn);
		exitBtn = (Button) findViewById(R.id.html5layout_exitbtn);
		addFavBtn = (Button) findViewById(R.id.html5layout_addfav);

		reflashBtn = (Button) findViewById(R.id.html5_toolbar_refrash);
		addressEdit = (EditText) findViewById(R.id.html5layout_addresseditview);

		backBtn = (Button) findViewById(R.id.html5_toolbar_backbtn);
		bookmarkBtn = (Button) findViewById(R.id.html5_toolbar_bookmarkbtn);
		forwardBtn = (Button) findViewById(R.id.html5_toolbar_forwardbtn);
		mainpageBtn = (Button) findViewById(R.id.html5_toolbar_mainpage);

		titleTextView = (TextView) findViewById(R.id.html5layout_title_textview);

		// The popup is built from mBookMarks, so initData must already have replaced that list by
		// this point.
		mPopupWindow = new BookmarkPopwindow(this, mBookMarks);
		mPopupWindow.setBookMarkListener(bookMarkListener);
		// 给按钮注册事件
		initEvent();
		// 初始化屏幕状态
		initScreenOrientation();
		// 初始化WebView 的params
		params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// 初始化主界面的GridView
		initMainLayout();
	}

	/**
	 * 初始化屏幕状态
	 */
	private void initScreenOrientation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mainGridView.setNumColumns(4);
		} else {
			mainGridView.setNumColumns(3);
		}


	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		// 退出
		exitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "退出");
				finish();
			}
		});
		// GO
		goBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Missing or empty text shows a toast instead of loading.
				if(addressEdit.getText() != null && !addressEdit.getText().toString().equals(""))
					 loadUrl(addressEdit.getText().toString());
				else
					Toast.makeText(Html5Activity.this, "请输入网址！", Toast.LENGTH_LONG).show();

			}
		});
		// 添加书签
		addFavBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "添加书签");
				// Adding is refused while a page loads or while the grid shows; otherwise the page
				// needs a non-empty URL, and a page without a title is stored under an
				// unknown-page label.
				if(isLoading)
					show("请加载完成再添加书签");
				else if(isShowMainGridView())
					show("主页不用添加");
				else{
					if(currentHtml5WebView.getUrl() != null && !currentHtml5WebView.getUrl().equals("")){
						BookMark bookMark = new BookMark();
						bookMark.setBookMarkPic("");
						bookMark.setBookMarkTitle(isHasTitle() ? currentHtml5WebView.getTitle() : "未知页");
						bookMark.setBookMarkUrl(mUrl);
						// The entry goes into the popup's list, while saveMark writes mBookMarks,
						// the list the popup was constructed with.
						mPopupWindow.getBookMark().add(bookMark);
						saveMark();
						show("添加成功");
					}
				}

			}
		});
		// 后退
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "后退");
				// With back history and the grid showing, the first press only reveals the current
				// page; with no history, the page gives way to the grid, so pressing back on the
				// first page returns home.
				if(mIWebviewLinstener.canGoBack()){
					if(isShowMainGridView())
						showMainLayout(false);
					else
						mIWebviewLinstener.back();
				}else{
					if(!isShowMainGridView()){
						showMainLayout(true);
					}
				}
				updateUI();
			}
		});
		// 书签
		bookmarkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "书签");
				int xy[] = new int[2];
				bookmarkBtn.getLocationOnScreen(xy);
				// Centers the popup under the button: a button at x 300 that is 60 wide, with a
				// popup 200 wide, gives 300 - 100 + 30 = 230; y is the button's top plus its
				// height.
				mPopupWindow.showAtLocation(bookmarkBtn, Gravity.TOP | Gravity.LEFT, xy[0]
						- mPopupWindow.getWidth() / 2 + bookmarkBtn.getWidth() / 2, xy[1] + bookmarkBtn.getHeight());
			}
		});
		// 前进
		forwardBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "前进");


				// Mirrors the back handler: when the grid hides a loaded page, forward reveals
				// that page even without forward history.
				if(mIWebviewLinstener.canGoForward()){
					if(isShowMainGridView())
						showMainLayout(false);
					else
						mIWebviewLinstener.forward();
				}else{
					if(mIWebviewLinstener.isHasPage() && isShowMainGridView()){
						showMainLayout(false);
					}
				}
				updateUI();

			}
		});
		// 首页
		mainpageBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "主页");
				showMainLayout(true);
				updateUI();
				titleTextView.setText("主页");

			}
		});
		// 刷新
		reflashBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reload acts only on a shown page, matching updateUI, which disables the button
				// on the grid.
				if(!isShowMainGridView())
					mIWebviewLinstener.reflash();
			}
		});

	}

	/**
	 * 初始化主界面的GridView
	 */
	private void initMainLayout() {
		// The web view is created here and also serves as the navigation interface, so initWebView
		// and every handler that uses mIWebviewLinstener depend on this having run.
		currentHtml5WebView = new HTML5WebView(Html5Activity.this);
		mIWebviewLinstener = currentHtml5WebView;
		mainLayout.addView(currentHtml5WebView.getLayout(), params);


		// The adapter shares mItemMarks, so entries added through itemMarkAddListener appear in
		// the grid after updateBookMarks.
		mItemMarkAdapter = new ItemMarkAdapter(this, mItemMarks);
		mItemMarkAdapter.setItemMarkAddListener(itemMarkAddListener);
		mainGridView.setAdapter(mItemMarkAdapter);
		mainGridView.setVisibility(View.VISIBLE);

		mainGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 得到ItemMark
				BookMark bookMark = mItemMarkAdapter.getItemMark(position);
				if(bookMark != null){
					String url = "";
					if(bookMark.getBookMarkUrl() != null)
					   url	= bookMark.getBookMarkUrl();
					if(!url.equals("")){
						loadUrl(url);
					}else{
						show("地址错误！");
					}
				}else{
					show("添加网址");
					showAddItemDialog();
				}

			}

			private void showAddItemDialog() {
				BookMarkAddDialog dialog = new BookMarkAddDialog(Html5Activity.this, itemMarkAddListener);
				dialog.show();
			}
		});


		mainGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				show("长点击");
				// A long press on any cell switches the adapter into delete mode; the back key
				// leaves it.
				mItemMarkAdapter.setShowDel(true);
				return true;
			}
		});

	}

	/**
	 * 用以WebView的处理，暂时不用
	 */
	public void initializeOptions() {
	}

	/**
	 * 
	 * 切换MainLaout和WebView
	 * @param isMainPage
	 *            true 表示主页，false 显示网页
	 */
	public void showMainLayout(boolean isMainPage) {
		// Each branch changes visibility only when the other view is showing, so repeated calls
		// change nothing.
		if (isMainPage) {
			if (mainGridView.getVisibility() != View.VISIBLE) {
				mainGridView.setVisibility(View.VISIBLE);
				currentHtml5WebView.setVisibility(View.INVISIBLE);
			}
		} else {
			if (isShowMainGridView()) {
				mainGridView.setVisibility(View.INVISIBLE);
				currentHtml5WebView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 单位转化
	 * 
	 * @param dp
	 * @return DpToPix
	 */
	public int transform(int dp) {
		// dp times screen density, truncated: 10 dp at density 1.5 gives 15 px.
		float mRate = getResources().getDisplayMetrics().density;
		return (int) (dp * mRate);
	}

	// 按钮之间的联系
	public void updateUI() {
		// 首页
		if (isShowMainGridView()) {
			// On the grid the address is cleared and reload is disabled; on a page the title is
			// the loading text, the page title, or the home label when the page has no title.
			titleTextView.setText("主页");
			addressEdit.setText("");
			reflashBtn.setEnabled(false);
		} else {
			// Title
			if (isLoading) {
				titleTextView.setText("加载中...");
			} else
				titleTextView.setText(isHasTitle() ? currentHtml5WebView.getTitle() : "主页");
			// URL
			addressEdit.setText(mUrl);
			reflashBtn.setEnabled(true);
		}
		// 后退按钮
		if(!mIWebviewLinstener.canGoBack() && isShowMainGridView())
			backBtn.setEnabled(false);
		else
			backBtn.setEnabled(true);
		// 前进按钮
		if(mIWebviewLinstener.canGoForward())
			forwardBtn.setEnabled(true);
		else{
			// Forward stays enabled without forward history while a loaded page sits behind the
			// grid, matching the forward handler; back, above, is disabled only on the grid with
			// no back history.
			if(mIWebviewLinstener.isHasPage() && isShowMainGridView()){
				forwardBtn.setEnabled(true);
			}else
		         forwardBtn.setEnabled(false);
		}

	}

	/**
	 * 
	 * 判断主页是否显示
	 * @return true 表示主页，false 显示网页
	 */
	private boolean isShowMainGridView() {
		// Grid visibility is the only record of which view is active; every handler and updateUI
		// decide by it.
		return (mainGridView.getVisibility() == View.VISIBLE);
	}

	/**
	 * 判断WEbview是否有title
	 * 
	 */
	private boolean isHasTitle() {

		// A null title and an empty title both count as missing.
		String title = currentHtml5WebView.getTitle();
		if (title != null && !title.equals("")) {

			return true;
		}
		return false;
	}

	/**
	 * 简单的toast封装
	 * 
	 */
	private void show(String s) {
		Toast.makeText(Html5Activity.this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A removal in the popup only needs the file rewritten.
	 */
	private IBookMarkListener bookMarkListener = new IBookMarkListener() {

		@Override
		public void removeBookMark() {
			saveMark();
		}
	};
	/**
	 * 监听ItemMark是否改变
	 * 
	 */
	private IItemMarkListener itemMarkAddListener = new IItemMarkListener() {

		@Override
		public void addBookItem(BookMark bookMark) {
			// Appends to the shared grid list, saves both lists, then redraws the grid.
			mItemMarks.add(bookMark);
			// 保存
			saveMark();
			// 更新
			mItemMarkAdapter.updateBookMarks();

		}

		// The adapter has already removed the entry from the shared list, so only saving remains.
		@Override
		public void removeBookItem() {
			// 保存
			saveMark();

		}

	};


	
	
	/**
	 * 保存书签到文件
	 */
	public void saveMark(){
		// Creates the parent folders and the file when missing; FileWriter then truncates it, so
		// the file holds only the current contents of both lists.
		File f = new File(Constant.BOOKMARKPATH + File.separator + "bookmark.xml");
		if(!f.exists()){
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileWriter fw = new FileWriter(f);
			PullHtmlMarkService.saveXML(mBookMarks, mItemMarks, fw);
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While delete mode is on, the first Back press only leaves that mode; otherwise Back gets
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mItemMarkAdapter.isShowDel()) {
				mItemMarkAdapter.setShowDel(false);
				return true;
			}
			
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Saves on every destroy, including recreation after a configuration change, unless the
		// file could not be read, so its bookmarks are not overwritten with empty lists.
		if (!bookmarkLoadFailed)
			saveMark();
		super.onDestroy();
	}

}
