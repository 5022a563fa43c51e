/*
 * Runs the bookshelf screen, which has three bottom tabs: the local shelf (grid and list pagers
 * driven by ShelfMenusView), the cloud shelf (an "all" pager and a second pager, synced through
 * DownLoadBook in a ReflashTask), and a shop WebView. onCreate either imports an external .dpub or
 * builds the layout and views directly, and onResume and the tab clicks then rely on those views.
 * State shared across calls lives in the static group names, the static search text and the "data"
 * SharedPreferences flags for one-time setup and the startup tab. Exiting, by a double back press
 * or the OK button of showAlertDialog, records usage statistics, clears the static group names and
 * sets DPSApplication.mStatus to 301.
 */
package com.galvovex.dps.base.shelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.code.CaptureActivity;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.base.pay.alipay.PayJsInterface;
import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.impl.IBookGroupChangedListener;
import com.galvovex.dps.base.shelf.tool.impl.IBookShelfEditCallBack;
import com.galvovex.dps.base.shelf.tool.impl.IOnBooksSelectedChangedListener;
import com.galvovex.dps.base.shelf.tool.impl.IPlusShowCallBack;
import com.galvovex.dps.base.shelf.tool.impl.IReadProgressShowCallBack;
import com.galvovex.dps.base.shelf.view.BookGroupViewPager;
import com.galvovex.dps.base.shelf.view.BookGroupViewPagerListMode;
import com.galvovex.dps.base.shelf.view.GroupCategoryView;
import com.galvovex.dps.base.shelf.view.OkCancelDialog;
import com.galvovex.dps.base.shelf.view.ShelfMenusView;
import com.galvovex.dps.base.shelf.viewcloud.CloudGroupCategoryView;
import com.galvovex.dps.base.shelf.viewcloud.CloudGroupViewPager;
import com.galvovex.dps.base.shelf.viewcloud.CloudViewPager;
import com.galvovex.dps.db.cf.business.BookGroupSQLiteDatabase;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cloudplatforms.dao.DownLoadBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.DoubleClickExitHelper;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;
import com.galvovex.dps.utils.statistic.StatisticManager;
import com.galvovex.dps.utils.update.UpdateManager;
import com.galvovex.dps.view.controlpanel.GeneralButton;
import com.galvovex.dps.view.eduactionrecord.sync.SynEpubEducationRecordManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShelfActivity extends Activity {
	private GeneralButton mGeneralButton;
	
	/**
	 * Static, so the selected cloud group survives a new instance of this activity; the exit
	 * handlers reset it to null and onResume then resets it to "全部".
	 */
	private static String mCurrentCloudGroupName;
	
	/**
	 * Static local group name. When it is null, onResume and the local-tab click read it back from
	 * menusView.
	 */
	private static String mCurrentGroupName;
	
	private ShelfMenusView menusView;
	
	private RelativeLayout layout_menu, layout_menu_clouds;
	private RelativeLayout layout_shelf_cloud,layout_shelf_cloud_s;
	private LinearLayout linear_lay;
	
	private LinearLayout layoutlayout_shelf_bottom_native,layoutlayout_shelf_bottom_clouds,layoutlayout_shelf_bottom_mall;
	private ImageView layout_shelf_bottom_native,layout_shelf_bottom_clouds,layout_shelf_bottom_mall;
	private TextView textview_shelf_bottom_native,textview_shelf_bottom_clouds,textview_shelf_bottom_mall;
	private ImageView image_shelf_native,image_shelf_cloud;
	
	private BookGroupViewPager mBookGroupViewPager;
	private BookGroupViewPagerListMode mBookGroupViewPagerListMode;
	private CloudGroupViewPager mCloudGroupViewPager;
	private CloudViewPager mCloudViewPager;
	private EditText mSearchEditText;
	private TextView book_shelf_all,book_shelf_noipad;
	private ImageView book_shelf_refush,book_shelf_category,book_shelf_pic;
	private SharedPreferences sp;
	/**
	 * Static holder of the last trimmed search text written by the search box watcher.
	 */
	private static String search ="";
	private TextBookSQLiteDatabase textBookSQLiteDatabase;
	
	private CloudGroupCategoryView mCloudGroupCategoryView;
	
	SharedPreferences.Editor mEditor;
	
	/**
	 * Deferred request to select the cloud tab. onCreate sets it before the tab views can be
	 * clicked, and onResume performs the click once and clears the flag.
	 */
	private boolean mCloudPerformClick = false;
	
	
	// 添加webview控件
	private WebView webView;
	private RelativeLayout relativelayout_viewpager_shelf,
			relativelayout_webview_shelf;
	// 支付宝
	private PayJsInterface mPayJsInterface;
	// 返回键双击退出
	private DoubleClickExitHelper mExitHelper;
	private OkCancelDialog mOkCancelDialog;
	DownLoadBook downloadbook;
	/**
	 * Set to true by both exit paths so other code can tell that the user left through this
	 * screen.
	 */
	public static boolean mUserLogout = false;
	private boolean isUpLoad;
	private SharedPreferences mSp;
	private Context mContext;
	/**
	 * Shared click handler for the three bottom tabs and the cloud toolbar. Each tab branch first
	 * calls changeSearchWithTab, so the search box is cleared while the old shelf is still
	 * visible. It then swaps the visible containers and gives the chosen tab the #17aae6 icon and
	 * text color, with the others set to #a6a6a6.
	 */
	View.OnClickListener mViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.layoutlayout_shelf_bottom_native:
				// Saving false stops the next onCreate from opening on the cloud shelf, unless the
				// app version has changed since the last launch.
				mEditor.putBoolean("cloudshelf_show", false);
				mEditor.commit();
				changeSearchWithTab(true);
				if (mBookGroupViewPager != null) {
					mBookGroupViewPager.reflashView();
				}
				if (mBookGroupViewPagerListMode != null) {
					mBookGroupViewPagerListMode.reflashView();
				}
				// Restores the remembered local group in both local pagers. If none is stored yet,
				// it takes the menu's current group so the next switch back can restore it.
				if (null != mCurrentGroupName) {
					mBookGroupViewPager.setShowGroupName(mCurrentGroupName);
					mBookGroupViewPagerListMode
							.setShowGroupName(mCurrentGroupName);

				} else {
					mCurrentGroupName = menusView.getmGroupName();
				}

				layout_menu.setVisibility(View.VISIBLE);
				layout_menu_clouds.setVisibility(View.INVISIBLE);
				layout_shelf_cloud.setVisibility(View.INVISIBLE);
				layout_shelf_cloud_s.setVisibility(View.INVISIBLE);
				relativelayout_viewpager_shelf.setVisibility(View.VISIBLE);
				relativelayout_webview_shelf.setVisibility(View.INVISIBLE);
				
				layout_shelf_bottom_native.setImageResource(R.drawable.shelf_local_s);
				layout_shelf_bottom_clouds.setImageResource(R.drawable.shelf_cloud);
			    layout_shelf_bottom_mall.setImageResource(R.drawable.shelf_mall);
			    
			    textview_shelf_bottom_native.setTextColor(Color.parseColor("#17aae6"));
			    textview_shelf_bottom_clouds.setTextColor(Color.parseColor("#a6a6a6"));
			    textview_shelf_bottom_mall.setTextColor(Color.parseColor("#a6a6a6"));
				break;
			case R.id.layoutlayout_shelf_bottom_clouds:
				// Saving true makes the next launch open on the cloud shelf.
				mEditor.putBoolean("cloudshelf_show", true);
				mEditor.commit();
				changeSearchWithTab(true);
				// Starts a sync only if none is running. With false, an already running sync is
				// left alone and no second progress bar is shown.
				refresh(false);
				layout_menu_clouds.setVisibility(View.VISIBLE);
				linear_lay.setVisibility(View.VISIBLE);
				layout_shelf_cloud.setVisibility(View.VISIBLE);
				book_shelf_refush.setVisibility(View.VISIBLE);
				layout_menu.setVisibility(View.INVISIBLE);
				layout_shelf_cloud_s.setVisibility(View.INVISIBLE);
				relativelayout_webview_shelf.setVisibility(View.INVISIBLE);
				relativelayout_viewpager_shelf.setVisibility(View.INVISIBLE);
				
				// Resets the sub-toggle so the "all" button is highlighted, matching the
				// layout_shelf_cloud pager that was just made visible.
				book_shelf_all.setTextColor(Color.parseColor("#17aae6"));
				book_shelf_all.setBackgroundResource(R.drawable.background_login_inputs_a);
				book_shelf_noipad.setTextColor(Color.parseColor("#ffffff"));
				book_shelf_noipad.setBackgroundResource(R.drawable.background_login_input);
				
				layout_shelf_bottom_native.setImageResource(R.drawable.shelf_local);
				layout_shelf_bottom_clouds.setImageResource(R.drawable.shelf_cloud_s);
			    layout_shelf_bottom_mall.setImageResource(R.drawable.shelf_mall);
			    
				textview_shelf_bottom_native.setTextColor(Color.parseColor("#a6a6a6"));
				textview_shelf_bottom_clouds.setTextColor(Color.parseColor("#17aae6"));
			    textview_shelf_bottom_mall.setTextColor(Color.parseColor("#a6a6a6"));
				break;
			case R.id.layoutlayout_shelf_bottom_mall:
				// The shop has no local search, so the box is cleared and hidden.
				changeSearchWithTab(false);
				layout_menu.setVisibility(View.GONE);
				layout_shelf_cloud_s.setVisibility(View.INVISIBLE);
				relativelayout_viewpager_shelf.setVisibility(View.INVISIBLE);
				layout_menu_clouds.setVisibility(View.INVISIBLE);
				layout_shelf_cloud.setVisibility(View.INVISIBLE);
				book_shelf_refush.setVisibility(View.INVISIBLE);
				// Final state for the shop tab: the cloud menu bar stays visible, while its
				// refresh button and the all/second toggle row are hidden.
				layout_menu_clouds.setVisibility(View.VISIBLE);
				relativelayout_webview_shelf.setVisibility(View.VISIBLE);
				linear_lay.setVisibility(View.INVISIBLE);
				
				layout_shelf_bottom_native.setImageResource(R.drawable.shelf_local);
				layout_shelf_bottom_clouds.setImageResource(R.drawable.shelf_cloud);
			    layout_shelf_bottom_mall.setImageResource(R.drawable.shelf_mall_s);
			    
				textview_shelf_bottom_native.setTextColor(Color.parseColor("#a6a6a6"));
			    textview_shelf_bottom_mall.setTextColor(Color.parseColor("#17aae6"));
			    textview_shelf_bottom_clouds.setTextColor(Color.parseColor("#a6a6a6"));
			    
				// Reloads the shop page every time this tab is chosen, so the current passport is
				// always sent.
				viewMall();
				
				break;
			// Shows the "all" cloud pager and hides the second one. refresh(false) syncs in the
			// background without forcing a progress bar.
			case R.id.book_shelf_all:
				changeSearchWithTab(true);
				refresh(false);
				layout_shelf_cloud.setVisibility(View.VISIBLE);
				layout_shelf_cloud_s.setVisibility(View.INVISIBLE);
				

				book_shelf_all.setTextColor(Color.parseColor("#17aae6"));
				book_shelf_all.setBackgroundResource(R.drawable.background_login_inputs_a);
				book_shelf_noipad.setTextColor(Color.parseColor("#ffffff"));
				book_shelf_noipad.setBackgroundResource(R.drawable.background_login_input);
				break;
			// The reverse of the "all" branch: it shows the second cloud pager and highlights its
			// button.
			case R.id.book_shelf_noipad:

				changeSearchWithTab(true);
			
				refresh(false);
				layout_shelf_cloud.setVisibility(View.INVISIBLE);
				layout_shelf_cloud_s.setVisibility(View.VISIBLE);
				

				book_shelf_all.setTextColor(Color.parseColor("#ffffff"));
				book_shelf_all.setBackgroundResource(R.drawable.background_login_inputs);
				book_shelf_noipad.setTextColor(Color.parseColor("#17aae6"));
				book_shelf_noipad.setBackgroundResource(R.drawable.background_login_input_a);
				
				break;
			case R.id.book_shelf_refush:
				// An explicit refresh always shows the progress bar. If a sync is already running,
				// refresh(true) still shows the bar instead of starting a second task.
				showProgressBar = true;
				refresh(true);
				break;
			case R.id.book_shelf_category:
				// The category popup is built once and anchored to the category button. Later
				// openings call onResume on it instead of rebuilding it.
				if (mCloudGroupCategoryView == null) {
					mCloudGroupCategoryView = new CloudGroupCategoryView(
							mContext, book_shelf_category);
					mCloudGroupCategoryView
							.setBookGroupChangedListener(new IBookGroupChangedListener() {

								@Override
								public void renameGroup(String oldGroupName,
										String NewGroupName) {

								}

								@Override
								public void onClickGroupItem(String groupName) {
									// Only selecting a group has an effect here. The name is kept
									// in the static field so onResume can reapply it to both cloud
									// pagers. Rename, delete and add do nothing for cloud groups.
									mCurrentCloudGroupName = groupName;
									mCloudGroupViewPager
											.setShowGroupName(groupName);
									mCloudViewPager.setShowGroupName(groupName);
								}

								@Override
								public void deleteGroup(
										ArrayList<String> groupNameSet) {
								}

								@Override
								public void addGroup(String groupName) {
								}
							});
				} else {
					mCloudGroupCategoryView.onResume();
				}
				mCloudGroupCategoryView.showPopupWindow();
				break;

			case R.id.book_shelf_pic:
				// The scanner opens only when checkWiFiActive reports true. Otherwise a toast is
				// shown and the break leaves the switch without starting CaptureActivity.
				if (!HttpUtils.checkWiFiActive(mContext)) {
					MyAlertMessage.showToast("网络未连接", mContext);
					break;
				}

				Intent intent = new Intent(mContext, CaptureActivity.class);
				mContext.startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * True while no ReflashTask is running. refresh reads it to allow only one sync at a time.
	 */
	private boolean isFinish = true;
	/**
	 * Starts true so the first sync shows a progress bar. ReflashTask clears it, so later
	 * automatic syncs run silently until the refresh button sets it again.
	 */
	private boolean showProgressBar = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// Created first because onKeyDown relies on mExitHelper whatever path onCreate takes.
		initDoubleClickExitHelper();
		Intent intent = getIntent();
		mSp = getSharedPreferences("data", MODE_PRIVATE);
		mEditor = mSp.edit();

		// A VIEW intent that carries data goes to the .dpub import path, which builds the views
		// itself only when the login status allows it.
		if (intent != null && intent.getData() != null
				&& Intent.ACTION_VIEW == intent.getAction()) {
			importExternalDpub(getIntent());
		} else {

			// Sets the phone layout. This must happen before initViews, whose findViewById calls
			// need it.
			isPad();
			insertDefaultBookGroup();
			if (textBookSQLiteDatabase == null) {
				textBookSQLiteDatabase = new TextBookSQLiteDatabase(
						ShelfActivity.this);
			}
			// Keeps the keyboard closed on entry even though the layout contains the search box.
			getWindow().setSoftInputMode(
					LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			initViews();
		}

		/************** 加载默认的多媒体电子书 *******************/
		loadDefaultEpub();

		// A "cloud" tab extra defers the cloud tab to onResume and shows any "msg" extra in a
		// modal dialog.
		String tabName = intent.getStringExtra("tab");
		if (tabName != null && tabName.equals("cloud")) {
			mCloudPerformClick = true;
			String msg = intent.getStringExtra("msg");
			showMsgDialog(msg);
			Log.i("", "oncreate showMsgDialog");
		} else {
			// Stays "ver" if the package lookup fails, and is then stored and compared like any
			// other version name.
			String curVersionName ="ver";
			try {
				PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				curVersionName = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				
			}
			
			// 默认显示云端书架，或者应用版本变化后重新显示云端书架
			if (mSp.getBoolean("cloudshelf_show", true)) {
				// Stores the current version so the check below can detect an update on a later
				// launch.
				mEditor.putBoolean("cloudshelf_show", true);
				mEditor.putString("app_current_version", curVersionName);
				mEditor.commit();
				// onResume 时切换到云端书架
				mCloudPerformClick = true;
			} else {
				// Example: the user last chose the local tab, so the flag is false and the stored
				// version is A. After an update to B the names differ, so the flag flips back to
				// true and the cloud shelf opens once. A later launch on B with the local tab
				// chosen stays local.
				if (!mSp.getString("app_current_version", "").equals(curVersionName)) {
					mEditor.putBoolean("cloudshelf_show", true);
					mEditor.putString("app_current_version", curVersionName);
					mEditor.commit();
					// onResume 时切换到云端书架
					mCloudPerformClick = true;
				}
			}
		}

		// The update check runs only when "check_update" has been stored as true; by default it is
		// skipped.
		if(mSp.getBoolean("check_update", false)) {
			new UpdateManager().checkAppUpdate(this);
		}

		/************** 文章阅读广播 *******************/
		registerReceiver(paperReceiver, new IntentFilter("com.galvovex.action.paper"));
	}

	/**
	 * Reacts only to the paper action. It records a statistic entry with fixed arguments and
	 * starts a StatisticManager on a new thread so the UI thread is not blocked. It is registered
	 * in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver paperReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            Log.i("","paperreceiver");
			String action = intent.getAction();
			if("com.galvovex.action.paper".equals(action)){
				String paperid = intent.getStringExtra("paperid");

				Log.i("","paperreceiver 111");
				DurationStatistisUtil.updateStatData(6,100, null);
				StatisticManager statisticManager = new StatisticManager(mContext);
				new Thread(statisticManager).start();
			}
		}
	};
	
	/**
	 * Runs once per install. The flag is written right after menusView.loadDefaultEpub returns, so
	 * menusView must already exist from initViews.
	 */
	private void loadDefaultEpub() {
		sp = getSharedPreferences("data", MODE_PRIVATE);
		boolean isExport = sp.getBoolean("has_export_default_book_epub", false);
		if (!isExport) {
			menusView.loadDefaultEpub();
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("has_export_default_book_epub", true);
			editor.commit();
		}
	}
	
	/**
	 * Does nothing for a null message. Otherwise it shows a modal notice 500 or 300 transformed
	 * units wide, for pad or phone, that only its OK button can close.
	 */
	private void showMsgDialog(String msg) {
		if (msg != null) {
			final Dialog msgDialog = new Dialog(mContext, R.style.update_dialog);
			View v = LayoutInflater.from(mContext).inflate(R.layout.msg_show_notice_dialog, null);
			TextView textview = (TextView) v.findViewById(R.id.notice_msg);
			textview.setText(msg);
			Button btnOk = (Button) v.findViewById(R.id.btn_ok);
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					msgDialog.dismiss();
				}
			});

			if (DPSApplication.isPad) {  
				msgDialog.setContentView(v, new ViewGroup.LayoutParams(AndroidUtils.transform(500),
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				msgDialog.setContentView(v, new ViewGroup.LayoutParams(AndroidUtils.transform(300),
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			msgDialog.setCancelable(false);// 点击返回键(【手机为实体键】、【平板为虚拟键】)无效
			msgDialog.setCanceledOnTouchOutside(false);// 点击空白处不消失
			msgDialog.show();
		}
	}

	/**
	 * Only sets the phone layout and returns false; both callers ignore the return value.
	 */
	private boolean isPad() {
		setContentView(R.layout.shelf_phone);
		return false;
	}
	
	/**
	 * One-time seeding of the group table. The done flag is set only when inserting "全部" succeeds,
	 * so a failed insert makes the next launch try again, and each attempt also inserts every name
	 * in Constant.GROUPS.
	 */
	private void insertDefaultBookGroup() {
		sp = getSharedPreferences("data", MODE_PRIVATE);
		boolean hasInsertDefaultBookGroup = sp.getBoolean("has_insert_default_book_group", false);
		if (!hasInsertDefaultBookGroup) {
			BookGroupSQLiteDatabase sqlite = new BookGroupSQLiteDatabase(ShelfActivity.this);
			boolean isOK = sqlite.insertBookGroup("全部");
			if (isOK) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("has_insert_default_book_group", true);
				editor.commit();
			}
			
			for (String group:Constant.GROUPS) {
				sqlite.insertBookGroup(group);
			}
			
			sqlite.close();
		}
	}

	/**
	 * When the activity already exists, a "cloud" tab extra switches tabs at once by clicking the
	 * cloud tab. The null check covers an instance whose views were never built, and the message
	 * dialog is shown only in the branch that has views.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String tabName = intent.getStringExtra("tab");
		Log.i("", "onNewIntent showMsgDialog");
		if (tabName != null && tabName.equals("cloud")) {
			if (layoutlayout_shelf_bottom_clouds != null) {
				layoutlayout_shelf_bottom_clouds.performClick();
				String msg = intent.getStringExtra("msg");
				showMsgDialog(msg);
			}
		}

	}

	/**
	 * The path must end in ".dpub", matched case-sensitively against the whole path, so
	 * "/sdcard/a.dpub" passes and "/sdcard/a.DPUB" does not. With mStatus 301 the path is handed
	 * to LoginActivity and this screen closes. With 302 the shelf is built and the file is
	 * decompressed. Any other status builds nothing.
	 */
	private void importExternalDpub(Intent intent) {
		Uri uri = intent.getData();
		if (uri != null && Intent.ACTION_VIEW == intent.getAction()) {
			// 获取内容
			String dpubPath = uri.getPath();
			Pattern pattern = Pattern.compile(".*(\\.dpub)$");
			Matcher matchedTitle = pattern.matcher(dpubPath);
			Boolean isMatched = matchedTitle.matches();
			if (isMatched) {
				LogTag.i("ShelfActivity", "URI = "
						+ uri.toString() + ",Path=" + dpubPath + ", Authority="
						+ uri.getAuthority() + ", Host=" + uri.getHost());

				if (DPSApplication.mStatus == 301) {
					Intent i = new Intent(this, LoginActivity.class);
					i.putExtra("ExternalDpub", dpubPath);
					startActivity(i);
					finish();
				} else if (DPSApplication.mStatus == 302) {
					// Repeats the normal onCreate setup, because the import branch skipped it,
					// before menusView is used below.
					isPad();
					insertDefaultBookGroup();
					if (textBookSQLiteDatabase == null) {
						textBookSQLiteDatabase = new TextBookSQLiteDatabase(
								ShelfActivity.this);
					}
					getWindow().setSoftInputMode(
							LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					initViews();

					ArrayList<String> dpubs = new ArrayList<String>();
					dpubs.add(dpubPath);
					// Wraps the single path in a list because startDeCompress takes a list of
					// paths.
					menusView.startDeCompress(dpubs, false);
				}

			} else // 如果没有扫描到*.dpub格式文件
			{
				// Any path not ending in .dpub is rejected and the screen closes.
				Toast.makeText(this, "该文件无法打开。", Toast.LENGTH_SHORT).show();
				finish();
			}

		}

	}

	/**
	 * Creates the four pagers and the menu controller and binds each one to its layout view. It
	 * then connects the callbacks, so menu actions refresh or filter the pagers and pager events
	 * update the menu. Tab and toolbar click listeners are attached last, after every view they
	 * touch has been looked up.
	 */
	private void initViews() {

		menusView = new ShelfMenusView(ShelfActivity.this);
		menusView.bindViews(findViewById(R.id.layout_menu));

		mBookGroupViewPager = new BookGroupViewPager(ShelfActivity.this);
		mBookGroupViewPager.bindView(findViewById(R.id.viewpager_shelf));

		mBookGroupViewPagerListMode = new BookGroupViewPagerListMode(
				ShelfActivity.this);
		mBookGroupViewPagerListMode.bindView(findViewById(R.id.viewpager_shelf_listmode));

		mCloudGroupViewPager = new CloudGroupViewPager(ShelfActivity.this);
		mCloudGroupViewPager.bindView(findViewById(R.id.viewpager_shelf_cloud));
		mCloudViewPager = new CloudViewPager(ShelfActivity.this);
		mCloudViewPager.bindView(findViewById(R.id.viewpager_shelf_cloud_s));

		mSearchEditText = (EditText) findViewById(R.id.edt_search);
		mSearchEditText.bringToFront();

		menusView.addPlusShowCallBack(new IPlusShowCallBack() {

			@Override
			public void doCommand(boolean command) {
				// The callback runs only after initViews returns, so mGeneralButton, which is
				// created further down, is set by then.
				mGeneralButton.showButton(command);
			}
		});
		// A change in the read-progress display refreshes all four pagers, local and cloud.
		menusView
				.addReadProgressShowCallBack(new IReadProgressShowCallBack() {

					@Override
					public void doCommand(boolean command) {
						mBookGroupViewPager.reflashView();
						mBookGroupViewPagerListMode.reflashView();
						mCloudGroupViewPager.reflashView();
						mCloudViewPager.reflashView();

					}
				});

		// Imports and updates reload both local pagers. A mode switch swaps which local pager is
		// shown, based on whether the grid pager is currently shown. After the switch, every
		// command, including the mode switch, is also passed to both local pagers.
		menusView.addBookShelfEditCallBack(new IBookShelfEditCallBack() {

			@Override
			public void doCommand(EBookCommand command) {

				switch (command) {
				case IMPORT_TEXTBOOK: {
					mBookGroupViewPager.reflashView();
					mBookGroupViewPagerListMode.reflashView();
				}
					break;
				case UPDATE_TEXTBOOK: {
					mBookGroupViewPager.reflashView();
					mBookGroupViewPagerListMode.reflashView();
				}
					break;
				case SWITCH_SHELF_MODE: {
					if (mBookGroupViewPager.isShown()) {
						mBookGroupViewPager.hideView();
						mBookGroupViewPagerListMode.showView();
					} else {
						mBookGroupViewPager.showView();
						mBookGroupViewPagerListMode.hideView();
					}
				}
					break;
				default:
					break;
				}
				mBookGroupViewPager.doCommand(command);
				mBookGroupViewPagerListMode.doCommand(command);

			}
		});

		menusView
				.setOnIBookGroupChangedListener(new IBookGroupChangedListener() {

					@Override
					public void renameGroup(String oldGroupName,
							String NewGroupName) {
						// Moves the books of the renamed group in the database. The pagers are
						// refreshed only when that update reports success.
						boolean isOK = textBookSQLiteDatabase
								.updateTextBookGroup(oldGroupName, NewGroupName);

						if (isOK) {
							mBookGroupViewPager.reflashView();
							mBookGroupViewPagerListMode.reflashView();
						}
					}

					@Override
					public void onClickGroupItem(String groupName) {
						mBookGroupViewPager.setShowGroupName(groupName);
						mBookGroupViewPagerListMode
								.setShowGroupName(groupName);
					}

					@Override
					public void deleteGroup(ArrayList<String> groupNameSet) {
						// Books in each deleted group are moved to "全部" rather than removed. An
						// empty set just refreshes the pagers.
						for (String groupName : groupNameSet) {
							textBookSQLiteDatabase.updateTextBookGroup(
									groupName, "全部");
						}
						mBookGroupViewPager.reflashView();
						mBookGroupViewPagerListMode.reflashView();
					}

					@Override
					public void addGroup(String groupName) {
						mBookGroupViewPager.reflashView();
						mBookGroupViewPagerListMode.reflashView();
					}

				});

		mBookGroupViewPager
				.setOnGroupNameSwitchedListener(new BookGroupViewPager.IGroupNameSwitchedListener() {

					@Override
					public void onSwitchGroupName(String name, int bookCount) {
						// Both local pagers report group switches in the same way. The menu gets
						// the name and book count, and the static GroupCategoryView.groupClick
						// records the name for the category view.
						menusView.onSwitchGroupName(name, bookCount);

						GroupCategoryView.groupClick = name;

					}
				});

		mBookGroupViewPagerListMode
				.setOnGroupNameSwitchedListener(new BookGroupViewPagerListMode.IGroupNameSwitchedListenerListMode() {

					@Override
					public void onSwitchGroupName(String name, int bookCount) {
						menusView.onSwitchGroupName(name, bookCount);

						GroupCategoryView.groupClick = name;

					}
				});

		// Selection changes from all four pagers feed the same menu method, so the menu reflects
		// whichever shelf is in use.
		mBookGroupViewPager
				.setOnBooksSelectedChangedListener(new IOnBooksSelectedChangedListener() {

					@Override
					public void selectedBooksChanged(
							ArrayList<String> selectedIDs) {
						menusView.selectedBooksChanged(selectedIDs);
					}
				});

		mBookGroupViewPagerListMode
				.setOnBooksSelectedChangedListener(new IOnBooksSelectedChangedListener() {

					@Override
					public void selectedBooksChanged(
							ArrayList<String> selectedIDs) {
						menusView.selectedBooksChanged(selectedIDs);
					}
				});
		mCloudGroupViewPager
				.setOnBooksSelectedChangedListener(new IOnBooksSelectedChangedListener() {

					@Override
					public void selectedBooksChanged(
							ArrayList<String> selectedIDs) {
						menusView.selectedBooksChanged(selectedIDs);
					}
				});

		mCloudViewPager
				.setOnBooksSelectedChangedListener(new IOnBooksSelectedChangedListener() {
					@Override
					public void selectedBooksChanged(
							ArrayList<String> selectedIDs) {
						menusView.selectedBooksChanged(selectedIDs);
					}
				});

		// 根据当前显示的书架把搜索关键字交给对应的视图
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed text goes only to the shelf that is visible: both local pagers, the
				// "all" cloud pager, or the second cloud pager. While the shop is shown, none of
				// them receives it.
				String stringSearch = s.toString().trim();
				if (!s.equals(search)) {
					search = stringSearch;
					if (relativelayout_viewpager_shelf.getVisibility() == View.VISIBLE) {
						mBookGroupViewPager.onSearchResult(stringSearch);
						mBookGroupViewPagerListMode
								.onSearchResult(stringSearch);
					} else {
						if (layout_shelf_cloud.getVisibility() == View.VISIBLE) {
							mCloudGroupViewPager.onSearchResult(stringSearch);
						} else {
							if (layout_shelf_cloud_s.getVisibility() == View.VISIBLE) {
								mCloudViewPager.onSearchResult(stringSearch);
							}
						}
					}
				}
			}
		});

		mGeneralButton = new GeneralButton(ShelfActivity.this);

		layout_menu = (RelativeLayout) findViewById(R.id.layout_menu);
		layout_menu_clouds = (RelativeLayout) findViewById(R.id.layout_menu_clouds);
		relativelayout_viewpager_shelf = (RelativeLayout) findViewById(R.id.relativelayout_viewpager_shelf);
		relativelayout_webview_shelf = (RelativeLayout) findViewById(R.id.relativelayout_webview_shelf);

		layoutlayout_shelf_bottom_native = (LinearLayout) findViewById(R.id.layoutlayout_shelf_bottom_native);
		layout_shelf_bottom_native = (ImageView) findViewById(R.id.layout_shelf_bottom_native);
		// The local tab starts highlighted. onResume may replace this at once by clicking the
		// cloud tab.
		layout_shelf_bottom_native.setImageResource(R.drawable.shelf_local_s);
		
		textview_shelf_bottom_native = (TextView) findViewById(R.id.textview_shelf_bottom_native);
		textview_shelf_bottom_native.setTextColor(Color.parseColor("#17aae6"));
		
		layoutlayout_shelf_bottom_clouds = (LinearLayout) findViewById(R.id.layoutlayout_shelf_bottom_clouds);
		layout_shelf_bottom_clouds = (ImageView) findViewById(R.id.layout_shelf_bottom_clouds);
		textview_shelf_bottom_clouds = (TextView) findViewById(R.id.textview_shelf_bottom_clouds);
		book_shelf_refush = (ImageView) findViewById(R.id.book_shelf_refush);
		book_shelf_pic = (ImageView) findViewById(R.id.book_shelf_pic);
		
		book_shelf_category = (ImageView) findViewById(R.id.book_shelf_category);
		// The category button starts hidden, and no code in this class makes it visible again.
		book_shelf_category.setVisibility(View.INVISIBLE);

		layoutlayout_shelf_bottom_mall = (LinearLayout) findViewById(R.id.layoutlayout_shelf_bottom_mall);
		layout_shelf_bottom_mall = (ImageView) findViewById(R.id.layout_shelf_bottom_mall);
		textview_shelf_bottom_mall = (TextView) findViewById(R.id.textview_shelf_bottom_mall);

		
		// linear_lay
		linear_lay = (LinearLayout) findViewById(R.id.linear_lay);
		
		book_shelf_all = (TextView)findViewById(R.id.book_shelf_all);
		book_shelf_noipad = (TextView)findViewById(R.id.book_shelf_noipad);
		// webview
        webView = (WebView) findViewById(R.id.webview_shelf);
		// Called only after webView has been looked up, since setWebView uses it directly.
		setWebView();// 设置webview　
		
		layout_shelf_cloud = (RelativeLayout) findViewById(R.id.layout_shelf_cloud);
		layout_shelf_cloud_s = (RelativeLayout) findViewById(R.id.layout_shelf_cloud_s);
		image_shelf_native = (ImageView)findViewById(R.id.image_shelf_native);
		image_shelf_cloud = (ImageView)findViewById(R.id.image_shelf_cloud);
		
		layoutlayout_shelf_bottom_native.setOnClickListener(mViewClickListener);
		layoutlayout_shelf_bottom_clouds.setOnClickListener(mViewClickListener);
		layoutlayout_shelf_bottom_mall.setOnClickListener(mViewClickListener);
		book_shelf_all.setOnClickListener(mViewClickListener);
		book_shelf_noipad.setOnClickListener(mViewClickListener);
		book_shelf_refush.setOnClickListener(mViewClickListener);
		book_shelf_pic.setOnClickListener(mViewClickListener);
		book_shelf_category.setOnClickListener(mViewClickListener);
	}

	/**
	 * Public hook for other classes to reload both local pagers.
	 */
	public void refreshView() {
		mBookGroupViewPager.reflashView();
		mBookGroupViewPagerListMode.reflashView();
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	/**
	 * Enables zoom and JavaScript, turns off the cache, and exposes a PayJsInterface to page
	 * scripts under the name it reports. Navigation to any host other than the shop host is sent
	 * to an external app. The view is disabled from page start to page finish.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		webView.getSettings().setSupportZoom(true); // 支持缩放
		webView.getSettings().setBuiltInZoomControls(true); // 启用内置缩放装置
		webView.getSettings().setJavaScriptEnabled(true); // 启用JS脚本
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置webview不加载缓存
		mPayJsInterface = new PayJsInterface(this);
		webView.addJavascriptInterface(mPayJsInterface,
				mPayJsInterface.getInterfaceName());
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
				if (!"bookshop.example".equals(Uri.parse(url).getHost())) {
					// 非书城页面交给系统浏览器打开
					try {
						// If no app can handle the URL, the exception is swallowed and the link
						// simply does nothing.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
					}
					// Returning true in both branches stops the WebView from navigating on its
					// own. Shop URLs are then loaded explicitly below.
					return true;
				}
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Disabled while a page is loading and enabled again in onPageFinished.
				webView.setEnabled(false);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webView.setEnabled(true);
			}
		});
	}

	/**
	 * The text is cleared before the visibility change. Clearing fires afterTextChanged with "",
	 * which resets the filter on the shelf that is being left, because the tab's containers have
	 * not been swapped yet.
	 */
	private void changeSearchWithTab(boolean editVisibility) {
		String editText = mSearchEditText.getText().toString();
		if (!TextUtils.isEmpty(editText)) {
			mSearchEditText.setText("");
		}
		if (editVisibility) {
			if (mSearchEditText.getVisibility() != View.VISIBLE) {
				mSearchEditText.setVisibility(View.VISIBLE);
			}
		} else {
			if (mSearchEditText.getVisibility() == View.VISIBLE) {
				mSearchEditText.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void refresh(boolean isClick) {
		
		// isFinish permits only one ReflashTask at a time. The String[3] argument is passed
		// through, but doInBackground does not read it.
		if (isFinish) {
			ReflashTask reflasha = new ReflashTask();
			reflasha.execute(new String[3]);
		}else {
			// With a sync in progress, only a user-requested refresh shows the progress bar again.
			// No second task is started.
			if (isClick) {
				MyAlertMessage.showCustomProgressBar("云端同步中...", mContext);
				
			}
		}

	}
	
	private void viewMall() {
		// The passport from DPSApplication is added to the shop URL as a query parameter.
		webView.loadUrl("http://bookshop.example/cloudMall/mobile-bookshop.action?type=1&passport="
				+ DPSApplication.passport);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Statistics bookkeeping runs on every resume, before the shelves are refreshed.
		DurationStatistisUtil.checkClientActiveTime();
		DurationStatistisUtil.check(this);
		StatisticDataUtil.initCommonData();
		if (mBookGroupViewPager != null) {
			mBookGroupViewPager.reflashView();
		}
		if (mBookGroupViewPagerListMode != null) {
			mBookGroupViewPagerListMode.reflashView();
		}
		if (mCloudGroupViewPager != null) {
			mCloudGroupViewPager.reflashView();
		}
		// If no local group is stored (first resume, or after an exit cleared it), the menu's
		// group is taken and the cloud group starts as "全部". Otherwise both remembered groups are
		// applied to their pagers.
		if (null != mCurrentGroupName) {
			mBookGroupViewPager.setShowGroupName(mCurrentGroupName);
			mBookGroupViewPagerListMode.setShowGroupName(mCurrentGroupName);
			mCloudGroupViewPager.setShowGroupName(mCurrentCloudGroupName);
			mCloudViewPager.setShowGroupName(mCurrentCloudGroupName);
		} else {
			mCurrentGroupName = menusView.getmGroupName();
			mCurrentCloudGroupName = "全部";
		}
		
		mGeneralButton.getmGeneralButtonBar().getmGridview().update();
		
		// The flag is cleared before the click so the deferred cloud selection from onCreate
		// happens only once.
		if (mCloudPerformClick && layoutlayout_shelf_bottom_clouds != null) {
			mCloudPerformClick = false;
			layoutlayout_shelf_bottom_clouds.performClick();//直接选中云端书架
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		DurationStatistisUtil.check(this);
		// Updates only a name that is already set, so a name cleared by an exit handler stays null
		// through this pause.
		if (null != mCurrentGroupName) {
			mCurrentGroupName = menusView.getmGroupName();
		}

	}

	/**
	 * Passes the new orientation to the general button, all four pagers and the menu so each can
	 * rebuild its layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mGeneralButton.changeConfiguration();
		mBookGroupViewPager.onDirectionChanged(newConfig.orientation);
		mBookGroupViewPagerListMode.onDirectionChanged(newConfig.orientation);
		mCloudGroupViewPager.onDirectionChanged(newConfig.orientation);
		mCloudViewPager.onDirectionChanged(newConfig.orientation);
		menusView.reSetView();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Back first goes back in the shop page's history when the shop is visible and has history.
	 * Otherwise the exit helper decides between a toast and an exit. Any other key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (relativelayout_webview_shelf.getVisibility() == View.VISIBLE
					&& webView.canGoBack()) {
				webView.goBack();
				result = true;
			} else {

				result = mExitHelper.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	/**
	 * The first back press shows a toast and a second press exits. Exiting stops downloads, clears
	 * the static group names and records the active time as (now − clientUpdateTime) +
	 * clientDureation. For example, a last update 10 s ago plus 50 s already stored gives 60 s. It
	 * then uploads statistics on a new thread, optionally syncs reading progress, and finishes.
	 */
	private void initDoubleClickExitHelper() {
		// 定义退出监听对象
		mExitHelper = new DoubleClickExitHelper();
		mExitHelper
				.setOnDoubleClickedListener(new DoubleClickExitHelper.OnExitClickedListener() {
					@Override
					public void OnDoubleClicked() {
						//清除当前登陆状态
						DownloadFileManager.getInstance().closeDownloadTask();
						mCurrentGroupName = null;
						mCurrentCloudGroupName = null;
						DurationStatistisUtil.clientActive(
								DurationStatistisUtil.clientActiveTime,
								System.currentTimeMillis(),
								(System.currentTimeMillis() - DurationStatistisUtil.clientUpdateTime) + DurationStatistisUtil.clientDureation);			

						StatisticManager statisticManager = new StatisticManager(
								ShelfActivity.this);	
						new Thread(statisticManager).start();
						mUserLogout = true;
						
						// The progress upload runs only when "auto_sync_when_into_or_out_textbook"
						// is stored as true.
						isUpLoad = mSp.getBoolean("auto_sync_when_into_or_out_textbook", false);
						if (isUpLoad) {
							exitUpLoadProgress();
						}
						
						finish();
						// Set after finish() because finish only schedules the close; the rest of
						// this method still runs.
						DPSApplication.mStatus = 301;
					}

					@Override
					public void OnClicked() {
						Toast.makeText(mContext, "请再次点击退出应用",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Shows a reusable OK/Cancel dialog. OK runs the same exit sequence as the double back press,
	 * except for the optional progress upload. Cancel does nothing.
	 */
	public void showAlertDialog(String content) {

		if (null == mOkCancelDialog) {
			mOkCancelDialog = new OkCancelDialog(this);
		}
		mOkCancelDialog.show(content, new OkCancelDialog.onOkCancelListener() {
			@Override
			public void onOkBtnClick() {
				//清除当前登陆状态
				DownloadFileManager.getInstance().closeDownloadTask();
				mCurrentGroupName = null;
				mCurrentCloudGroupName = null;
				DurationStatistisUtil.clientActive(
						DurationStatistisUtil.clientActiveTime,
						System.currentTimeMillis(),
						(System.currentTimeMillis() - DurationStatistisUtil.clientUpdateTime) + DurationStatistisUtil.clientDureation);			

				StatisticManager statisticManager = new StatisticManager(
						ShelfActivity.this);
				new Thread(statisticManager).start();
				mUserLogout = true;
				finish();
				DPSApplication.mStatus = 301;
			}

			@Override
			public void onCancelBtnClick() {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Releases the menu controller and closes the database. The receiver is unregistered here
	 * because onCreate registers it on every path.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (menusView != null) {
			menusView.destroy();
			menusView = null;
		}
		if (textBookSQLiteDatabase != null) {
			textBookSQLiteDatabase.close();
			textBookSQLiteDatabase = null;
		}
		
		unregisterReceiver(paperReceiver);
	}
	
	
	public void exitUpLoadProgress() {
		// userID is null when no "user_id" has been stored, and it is passed on as it is.
		String userID = mSp.getString("user_id", null);
		SynEpubEducationRecordManager.SyncUpLoadEducationRecord(this, userID, "progressBookid");
	}
	/***
	 * 获取书架菜单总控
	 */
	public ShelfMenusView getShelfMenuView() {
		return menusView;
	}
	
	/**
	 * A cloud sync task. onPreExecute runs on the UI thread and marks a sync as running.
	 * doInBackground calls DownLoadBook.refresh on a worker thread. onPostExecute closes the
	 * progress bar, shows any non-null result as a toast, reloads both cloud pagers and marks the
	 * sync as finished.
	 */
	class ReflashTask extends AsyncTask<String, Integer, String> {

		@Override 
		protected void onPreExecute() {
			
			isFinish = false;
			downloadbook = DownLoadBook.getInstance();
			// Shows the bar only when it was requested, then clears the request so a later
			// automatic sync stays silent.
			if (showProgressBar) {
				showProgressBar = false;
				MyAlertMessage.showCustomProgressBar("云端同步中...", mContext);
			}
			
		}

		@Override
		protected String doInBackground(String... params) {
			return downloadbook.refresh();

		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("", "refresh dismiss");
			MyAlertMessage.dismissProgress();
			// A null result produces no toast, and the cloud pagers are reloaded either way.
			if (result != null) {
				MyAlertMessage.showToast(result, mContext);
			}
			mCloudViewPager.reflashView();
			mCloudGroupViewPager.reflashView();
			showProgressBar = false;
			isFinish = true;
		}

	}

}
