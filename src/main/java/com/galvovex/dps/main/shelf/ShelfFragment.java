/*
 * Android support Fragment for the bookshelf screen, with a local shelf shown by grid and list
 * pagers, a cloud shelf and a cloud "not downloaded" shelf, switched by commands that arrive
 * through a ShelfTopMenusView callback. onCreateView resets display flags in the "data"
 * preferences, seeds the default book groups and default epub once, builds the views, opens an
 * external dpub/pdf/epub passed by an ACTION_VIEW intent, and registers a broadcast receiver that
 * onDestroy unregisters. Which of the three layouts is visible decides where search and ordering
 * requests go. Static fields keep the search key and current group names across instances. Back
 * presses go through a DoubleClickExitHelper whose second press uploads statistics, optionally
 * syncs reading progress and finishes the activity.
 */
package com.galvovex.dps.main.shelf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.impl.IOnBooksSelectedChangedListener;
import com.galvovex.dps.base.shelf.view.BookGroupViewPager;
import com.galvovex.dps.base.shelf.view.BookGroupViewPagerListMode;
import com.galvovex.dps.base.shelf.view.OkCancelDialog;
import com.galvovex.dps.base.shelf.viewcloud.CloudGroupViewPager;
import com.galvovex.dps.base.shelf.viewcloud.CloudViewPager;
import com.galvovex.dps.db.cf.business.BookGroupSQLiteDatabase;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.shelf.impl.ITopMenuOnClickCallBack;
import com.galvovex.dps.main.shelf.view.ShelfTopMenusView;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.DoubleClickExitHelper;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;
import com.galvovex.dps.utils.statistic.StatisticManager;
import com.galvovex.dps.view.eduactionrecord.sync.SynEpubEducationRecordManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShelfFragment extends Fragment {

	// 云书架控制开关；
	private boolean mCloudPerformClick = false;
	private LinearLayout mRlTopLayout, mLocalShelf, mCloudShelf,
			mRllCloudUndownload;// 顶部布局, 本地书架布局, 云书架布局, 云未下载未购买布局;
	private Context mContext;
	private static final String TAG = "ShelfActivity";
	private BookGroupViewPager mBookGroupViewPager;
	private BookGroupViewPagerListMode mBookGroupViewPagerListMode;
	private CloudGroupViewPager mCloudGroupViewPager;
	private CloudViewPager mCloudViewPager;
	private ShelfTopMenusView mTopMenuView;

	private DoubleClickExitHelper mExitHelper;

	private TextBookSQLiteDatabase textBookSQLiteDatabase;
	private OkCancelDialog mOkCancelDialog;
	private ProgressBar mProgressBar;
	/**
	 * Last trimmed key given to search(); refreshAllView and setUserVisibleHint replay it while
	 * isSearchState is true. Being static, it is shared by every instance.
	 */
	private static String search = "";

	/**
	 * Set true by both exit paths (double back press and the OK button of showAlertDialog); public
	 * static so other classes can read it.
	 */
	public static boolean mUserLogout = false;// 用户注销操作;
	/**
	 * Assigned by loadDefaultEpub and insertDefaultBookGroup to the same "data" preferences file
	 * that mSp uses. The LIST_MODE handler reads it, which works because onCreateView assigns it
	 * before any command can arrive.
	 */
	private SharedPreferences sp;
	/**
	 * Both names start as "全部", the group that insertDefaultBookGroup creates. The exit paths set
	 * them to null, and then SHELF_LOCAL and the search-back handler skip setShowGroupName.
	 */
	private static String mCurrentGroupName = "全部";
	private static String mCurrentCloudGroupName = "全部";
	private boolean isUpLoad;// 是否同步阅读进度；
	// 第一次进入云书架；
	private boolean isFirstTime = true;
	private boolean isShow = false;

	/**
	 * Gates the top progress bar: showProgressBar shows it, and SHELF_LOCAL hides it, only while
	 * this is true. It is set from outside through isShowProgressbar.
	 */
	private boolean isShowProgressBar = false;
	/**
	 * True after SHELF_CLOUD and false after SHELF_LOCAL; setUserVisibleHint refreshes the cloud
	 * pager only while it is true.
	 */
	private boolean isCloudClicked = false;
	// 是否处在搜索状态；
	private boolean isSearchState = false;

	/**
	 * "data" preferences opened in onCreateView; read for the list and undownload flags, the
	 * auto-sync flag and user_id.
	 */
	private SharedPreferences mSp;
	SharedPreferences.Editor mEditor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("shelf", "onCreateView被调用");
		// Locks the host activity to portrait each time the view is created.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mContext = getActivity();
		initDoubleClickExitHelper();

		Intent intent = getActivity().getIntent();
		mSp = getActivity().getSharedPreferences("data",
				Context.MODE_PRIVATE);
		mEditor = mSp.edit();
		// Resets cloudshelf_show, both list-mode flags and the undownload filter to false, so each
		// new view starts on the non-list local shelf with the cloud "all" filter, whatever was
		// saved before.
		mEditor.putBoolean("cloudshelf_show", false);
		mEditor.putBoolean(Constant.MODE_LOCALLIST,
				false);
		mEditor.putBoolean(Constant.MODE_CLOUDLIST,
				false);
		mEditor
				.putBoolean(Constant.FUNCTION_UNDOWNLOAD, false);
		mEditor.commit();
		View v = isPad(getActivity());

		this.insertDefaultBookGroup(); // 默认初始化全部分组

		// Opened only when no database is held yet; onDestroy closes it and clears the field.
		if (textBookSQLiteDatabase == null) {
			textBookSQLiteDatabase = new TextBookSQLiteDatabase(getActivity());
		}

		// 隐藏输入法
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must run before importExternalBook and loadDefaultEpub, since both call mTopMenuView,
		// which initViews creates.
		initViews(v);

		// Only view intents that carry a data Uri trigger an import; importExternalBook checks
		// both conditions again.
		if (intent != null && intent.getData() != null) {
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				importExternalBook(getActivity().getIntent());
			}
		}
		loadDefaultEpub();
		String tab = intent.getStringExtra("tab");
		// When launched with tab "cloud", the msg extra is shown in a dialog; a null msg shows
		// nothing.
		if (tab != null && tab.equals("cloud")) {
			mCloudPerformClick = true;
			String msg = intent.getStringExtra("msg");
			showMsgDialog(msg);
			Log.i("", "oncreate showMsgDialog");
		} else {
			// 获取当前版本号
			String versionName = "";
			// 获取packagemanager的实例
			try {
				PackageInfo info = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0);
				versionName = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}

		}

		// Registered on every view creation and unregistered in onDestroy; the two calls must stay
		// paired, because unregisterReceiver throws IllegalArgumentException for a receiver that
		// is not registered.
		getActivity().registerReceiver(paperReceiver,
				new IntentFilter("com.galvovex.action.paper"));
		mEditor.putBoolean("cloudshelf_show", false).commit();
		return v;

	}

	/**
	 * 首次进入时导出默认epub格式文件
	 */
	private void loadDefaultEpub() {
		sp = getActivity().getSharedPreferences("data",
				Context.MODE_PRIVATE);
		boolean isExport = sp
				.getBoolean("has_export_default_book_epub", false);
		// The flag is written only after mTopMenuView.loadDefaultEpub returns, so if that call
		// throws, the export is tried again on the next creation.
		if (!isExport) {
			mTopMenuView.loadDefaultEpub();
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("has_export_default_book_epub", true);
			editor.commit();
			// -----------导出默认epub,结束------------------
		}
	}

	/**
	 * 显示提示消息对话框
	 * 
	 * @param msg
	 *            提示内容，为null时不显示
	 */
	private void showMsgDialog(String msg) {
		if (msg != null) {
			final Dialog msgDialog = new Dialog(mContext, R.style.update_dialog);
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.msg_show_notice_dialog, null);
			TextView textview = (TextView) v.findViewById(
					R.id.notice_msg);
			textview.setText(msg);
			Button btnOk = (Button) v.findViewById(R.id.btn_ok);
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					msgDialog.dismiss();

				}
			});
			// Dialog width is AndroidUtils.transform(500) on pads and transform(300) otherwise,
			// with height wrapping the content.
			if (DPSApplication.isPad) {
				msgDialog.setContentView(v, new ViewGroup.LayoutParams(AndroidUtils.transform(500), ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				msgDialog.setContentView(v, new ViewGroup.LayoutParams(AndroidUtils.transform(300), ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// Neither the back key nor an outside touch closes the dialog; only the OK button
			// dismisses it.
			msgDialog.setCancelable(false);
			msgDialog.setCanceledOnTouchOutside(false);

			msgDialog.show();
		}
	}

	public View isPad(Context context) {
		return null;
	}

	private void insertDefaultBookGroup() {
		sp = getActivity().getSharedPreferences("data",
				Context.MODE_PRIVATE);
		boolean hasInsertDefaultBookGroup = sp.getBoolean(
				"has_insert_default_book_group", false);
		// The flag is saved only when inserting "全部" succeeds. If that insert fails, the whole
		// block, including the Constant.GROUPS inserts, runs again on the next creation.
		if (!hasInsertDefaultBookGroup) {
			BookGroupSQLiteDatabase sqlite = new BookGroupSQLiteDatabase(
					getActivity());
			if (sqlite.insertBookGroup("全部")) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("has_insert_default_book_group", true);
				editor.commit();
			}

			for (String group : Constant.GROUPS) {
				sqlite.insertBookGroup(group);
			}

			sqlite.close();

		}
	}

	/**
	 * 处理从外部打开的dpub、pdf、epub文件；
	 * 
	 * @param intent
	 */
	private void importExternalBook(Intent intent) {
		// 首先判断是否是dpub格式的文件；
		Uri uri = intent.getData();
		if (uri != null) {
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				String path = uri.getPath();

				// matches() with this pattern is case-sensitive: "/sdcard/a.dpub" matches, while
				// "/sdcard/a.DPUB" fails all three checks and ends at the "cannot open" toast.
				Pattern dpubPattern = Pattern.compile(".*(\\.dpub)$");
				Matcher dpubMatcher = dpubPattern.matcher(path);
				Boolean isDpub = dpubMatcher.matches();

				LogTag.i(TAG, "URI = " + uri.toString() + ",Path=" + path
						+ ", Authority=" + uri.getAuthority() + ", Host="
						+ uri.getHost());

				// A user counts as logged in when ActivateInfos is non-null and has a non-empty
				// login name; every format branch uses this same test.
				ActivateInfos activateInfos = ActivateInfosDao.getInstance()
						.getMyActivateInfos(mContext);
				if (isDpub) {

					// 如果是用户登陆着状态，则进行解压缩，然后打开文件；
					if (activateInfos != null
							&& !TextUtils.isEmpty(activateInfos.getLoginName())) {
						// 已经登陆；
						ArrayList<String> dpubs = new ArrayList<String>();
						dpubs.add(path);

						// The top menu is flagged as holding an external dpub before decompression
						// starts on a one-element list with the path.
						mTopMenuView.setHasDpubBook();
						mTopMenuView.setIsExternalDpub();
						mTopMenuView.startDeCompress(dpubs, false);

					} else {
						// 未登陆时先跳转到登陆界面，登陆后再去导入图书；
						Intent i = new Intent(getActivity(), LoginActivity.class);
						i.putExtra("ExternalDpub", path);
						getActivity().startActivity(i);
						getActivity().finish();
					}

				} else {
					// 判断是否是PDF文件类型；
					Pattern pdfPattern = Pattern.compile(".*(\\.pdf)$");
					Matcher pdfMatcher = pdfPattern.matcher(path);
					Boolean isPdf = pdfMatcher.matches();
					if (isPdf) {
						if (activateInfos != null
								&& !TextUtils
										.isEmpty(activateInfos.getLoginName())) {
							// PDF paths pass type 1 to gotoExternalBook; the EPUB branch below
							// passes 2.
							mTopMenuView.gotoExternalBook(path, 1);
						} else {
							Intent i = new Intent(getActivity(),
									LoginActivity.class);
							i.putExtra("ExternalPdf", path);
							getActivity().startActivity(i);
							getActivity().finish();
						}

					} else {
						// 判断是否是EPUB文件类型；
						Pattern epubPattern = Pattern.compile(".*(\\.epub)$");
						Matcher epubMatcher = epubPattern.matcher(path);
						Boolean isEpub = epubMatcher.matches();
						if (isEpub) {
							if (activateInfos != null
									&& !TextUtils.isEmpty(activateInfos
											.getLoginName())) {
								mTopMenuView.gotoExternalBook(path, 2);
							} else {
								Intent i = new Intent(getActivity(),
										LoginActivity.class);
								i.putExtra("ExternalEpub", path);
								getActivity().startActivity(i);
								getActivity().finish();
							}
						} else {
							// 为其它的文件格式，不支持打开。
							Toast.makeText(getActivity(), "该文件无法打开。",
									Toast.LENGTH_SHORT).show();
							getActivity().finish();
						}
					}
				}
			}
		}
	}

	/**
	 * 初始化View控件
	 * 
	 * @param v
	 *            v
	 */
	private void initViews(View v) {
		mRlTopLayout = (LinearLayout) v.findViewById(com.syteria.readerx.R.id.top_layout);

		// 上方progressBar；
		mProgressBar = (ProgressBar) v.findViewById(com.syteria.readerx.R.id.progress_bar);
		mProgressBar.setVisibility(View.GONE);

		// 云未购买未下载书架相关；
		mRllCloudUndownload = (LinearLayout) v
				.findViewById(R.id.layout_shelf_cloud_undownload);

		mLocalShelf = (LinearLayout) v.findViewById(R.id.layout_shelf_local);
		mCloudShelf = (LinearLayout) v.findViewById(R.id.layout_shelf_cloud);

		// 本地书架
		mBookGroupViewPager = new BookGroupViewPager(getActivity());
		// The grid and list pagers are bound to the same layout_shelf_local container; LIST_MODE
		// decides which of them is shown.
		mBookGroupViewPager.bindView(v.findViewById(R.id.layout_shelf_local));
		// Selection changes from either local pager are forwarded to the top menu, so its actions
		// work on the currently selected book guids.
		mBookGroupViewPager
				.setOnBooksSelectedChangedListener(new IOnBooksSelectedChangedListener() {

					@Override
					public void selectedBooksChanged(
							ArrayList<String> selectedBookGuids) {
						mTopMenuView.selectedBooksChanged(selectedBookGuids);
					}
				});

		// 列表模式的本地书架
		mBookGroupViewPagerListMode = new BookGroupViewPagerListMode(
				getActivity());
		mBookGroupViewPagerListMode.bindView(v
				.findViewById(R.id.layout_shelf_local));
		mBookGroupViewPagerListMode
				.setOnBooksSelectedChangedListener(new IOnBooksSelectedChangedListener() {

					@Override
					public void selectedBooksChanged(
							ArrayList<String> selectedBookGuids) {
						mTopMenuView.selectedBooksChanged(selectedBookGuids);
					}
				});

		// 云书架
		mCloudGroupViewPager = new CloudGroupViewPager(getActivity());
		// Both cloud pagers and the top menu share one progress bar.
		mCloudGroupViewPager.setProgressBarView(mProgressBar);
		mCloudGroupViewPager.bindView(v.findViewById(R.id.layout_shelf_cloud));
		// 云未购买未下载
		mCloudViewPager = new CloudViewPager(getActivity());
		mCloudViewPager.setProgressBarView(mProgressBar);
		mCloudViewPager.bindView(v
				.findViewById(R.id.layout_shelf_cloud_undownload));
		
		mTopMenuView = new ShelfTopMenusView(getActivity(), getActivity(), mProgressBar);
		mTopMenuView.bindViews(v.findViewById(R.id.shelf_layout));
		// topmenu上得边条
		mTopMenuView.setTopLayout(mRlTopLayout);

		// 顶部功能菜单项MenuItemClick
		mTopMenuView.addTopMenuOnClickCallBack(new ITopMenuOnClickCallBack() {
			@Override
			public void doCommand(EBookCommand cmdEnum) {
				switch (cmdEnum) {
				// The local shelf is hidden with GONE here, while SHELF_LOCAL hides the cloud
				// layouts with INVISIBLE; search and showByOrder test only for VISIBLE, so either
				// works there.
				case SHELF_CLOUD:
					showProgressBar();
					mCloudShelf.setVisibility(View.VISIBLE);
					mLocalShelf.setVisibility(View.GONE);
					mCloudGroupViewPager.reflashView();
					isFirstTime = false;
					mCloudViewPager.reflashView();
					// 表示用户点击了云书架；
					isCloudClicked = true;
					break;

				case UPDATE_TEXTBOOK:
					if (mBookGroupViewPager != null) {
						mBookGroupViewPager.reflashView();
					}

					if (mBookGroupViewPagerListMode != null) {
						mBookGroupViewPagerListMode.reflashView();
					}
				
					break;
				// Refreshes both local pagers, then restores the saved group name so the user
				// returns to the group they left.
				case SHELF_LOCAL:
					if (mProgressBar != null && isShowProgressBar) {
						mProgressBar.setVisibility(View.GONE);
					}
					if (mBookGroupViewPager != null) {
						mBookGroupViewPager.reflashView();
					}

					if (mBookGroupViewPagerListMode != null) {
						mBookGroupViewPagerListMode.reflashView();
					}
					if (mCurrentGroupName != null) {
						mBookGroupViewPager.setShowGroupName(mCurrentGroupName);
						mBookGroupViewPagerListMode
								.setShowGroupName(mCurrentGroupName);
					}
					mLocalShelf.setVisibility(View.VISIBLE);
					mCloudShelf.setVisibility(View.INVISIBLE);
					mRllCloudUndownload.setVisibility(View.INVISIBLE);
					isCloudClicked = false;
					Log.i(
							"dismiss",
							mSp.getBoolean(
									Constant.MODE_LOCALLIST,
									false)
									+ "非list显示了吗?"
									+ mBookGroupViewPager.isShown()
									+ "list显示了吗？"
									+ mBookGroupViewPagerListMode.isShown());
					break;
					

				default:
					break;
				}
			}

			@Override
			public void doSearchCommand(EBookCommand cmdEnum, String titleKey) {
				if (mProgressBar != null && mProgressBar.isShown()) {
					mProgressBar.setVisibility(View.GONE);
				}
				search(titleKey);
			}

			@Override
			public void doOrderShowCommand(EBookCommand cmdEnum, String orderType) {
				showByOrder(orderType);

			}

			@Override
			public void doListCommand(EBookCommand cmdEnum) {

				switch (cmdEnum) {
				case IMPORT_TEXTBOOK:
					// 每次导入数据后刷新页面;
					mBookGroupViewPager.reflashView();
					mBookGroupViewPagerListMode.reflashView();

					break;

				// With cloudshelf_show false, the local grid and list pagers swap, using whichever
				// is shown now. Otherwise the cloud group pager is refreshed, or shown if it is
				// hidden.
				case LIST_MODE:
					boolean showCloud = sp
							.getBoolean("cloudshelf_show", false);

					if (!showCloud) {
						// 切换本地书架的显示模式
						if (mBookGroupViewPager.isShown()) {
							mBookGroupViewPager.hideView();
							mBookGroupViewPagerListMode.showView();
						} else {
							mBookGroupViewPager.showView();
							mBookGroupViewPagerListMode.hideView();
						}

					} else {
						if (mCloudGroupViewPager.isShown()) {
							mCloudGroupViewPager.reflashView();
							mCloudViewPager.reflashView();
						} else {
							mCloudGroupViewPager.showView();
							mCloudViewPager.reflashView();
							mBookGroupViewPagerListMode.hideView();
						}

					}
					break;
				// FUNCTION_UNDOWNLOAD picks which cloud layout is visible, and only that one is
				// refreshed. With no break, this case falls into default, which only breaks.
				case CLOUD_SHELF_ALLORUNDOWNLOD:
					if (mSp.getBoolean(
							Constant.FUNCTION_UNDOWNLOAD, false)) {
						mCloudShelf.setVisibility(View.GONE);
						mCloudViewPager.reflashView();
						mRllCloudUndownload.setVisibility(View.VISIBLE);
					} else {
						mRllCloudUndownload.setVisibility(View.GONE);
						mCloudGroupViewPager.reflashView();
						mCloudShelf.setVisibility(View.VISIBLE);
					}
				default:
					break;
				}

			}

			@Override
			public void doSortShelfCommand(EBookCommand cmdEnum) {
				// Sort commands go only to the local pager that is currently shown.
				if (mBookGroupViewPager.isShown()) {
					mBookGroupViewPager.doCommand(cmdEnum);
				}
				if (mBookGroupViewPagerListMode.isShown()) {
					mBookGroupViewPagerListMode.doCommand(cmdEnum);
				}

			}

			@Override
			public void doSortShelfDeleteCommand(EBookCommand cmdEnum,
					List<String> checkBookGuidList) {
				if (mBookGroupViewPager != null) {
					mBookGroupViewPager.updateDeleteBooks(checkBookGuidList);
					// 确保在数据库更新完，再进行相关操作；
					mBookGroupViewPager.doCommand(cmdEnum);
				}

				// The list-mode pager receives the command without updateDeleteBooks.
				if (mBookGroupViewPagerListMode != null) {
					mBookGroupViewPagerListMode.doCommand(cmdEnum);
				}
			}

			@Override
			public void doSearchListBackCommand(EBookCommand cmdEnum) {

				// isShown also needs every ancestor to be visible. When the local shelf is not
				// shown, the cloud pagers have their search state cancelled after being refreshed
				// or shown.
				if (mLocalShelf.isShown()) {
					if (mBookGroupViewPager != null) {

						// 清除搜索状态;
						mBookGroupViewPager.clearSearchState();
						mBookGroupViewPager.reflashView();
					}

					if (mBookGroupViewPagerListMode != null) {
						mBookGroupViewPagerListMode.reflashView();
					}

					if (mCurrentGroupName != null) {
						mBookGroupViewPager.setShowGroupName(mCurrentGroupName);
						mBookGroupViewPagerListMode
								.setShowGroupName(mCurrentGroupName);
					}
				} else {
					showProgressBar();
					if (mCloudGroupViewPager.isShown()) {
						mCloudGroupViewPager.reflashView();
						mCloudViewPager.reflashView();
						mCloudGroupViewPager.cancelSearchState();
						mCloudViewPager.cancelSearchState();
					} else {
						mCloudGroupViewPager.showView();
						mCloudViewPager.reflashView();
						mBookGroupViewPagerListMode.hideView();
						mCloudGroupViewPager.cancelSearchState();
						mCloudViewPager.cancelSearchState();
					}
				}
				// Cleared in both branches, so onResume and setUserVisibleHint stop replaying the
				// old key.
				isSearchState = false;
			}

		});
	}

	private void search(String searchKey) {
		// Empty keys leave all state unchanged. Otherwise the key is trimmed ("  math " becomes
		// "math") and stored, and the local shelf is checked first, so the cloud pagers are
		// searched only when the local layout is not visible.
		if (!StringUtil.isEmpty(searchKey)) {
			isSearchState = true;
			String key = searchKey.toString().trim();
			search = key;
			if (mLocalShelf.getVisibility() == View.VISIBLE) {
				mBookGroupViewPager.onSearchResult(key);
				mBookGroupViewPagerListMode.onSearchResult(key);
				Log.i("search", "shelf");
			} else if (mCloudShelf.getVisibility() == View.VISIBLE
					|| mRllCloudUndownload.getVisibility() == View.VISIBLE) {
				mCloudGroupViewPager.onSearchResult(key);
				mCloudViewPager.onSearchResult(key);
				Log.i("search", "cloud");
			}
		}
	}

	/**
	 * A null orderType is ignored. Checks run local, then undownload, then cloud shelf, so only
	 * the first visible layout in that order receives the ordering.
	 */
	private void showByOrder(String orderType) {
		if (orderType != null) {
			if (mLocalShelf.getVisibility() == View.VISIBLE) {
				mBookGroupViewPager.onSearchResultByOrder(orderType);
				mBookGroupViewPagerListMode.onSearchResultByOrder(orderType);
				Log.i("search", "shelf");
			} else if (mRllCloudUndownload.getVisibility() == View.VISIBLE) {
				mCloudViewPager.onSearchResultByOrder(orderType);
				Log.i("search", "cloud");
			} else if (mCloudShelf.getVisibility() == View.VISIBLE) {
				mCloudGroupViewPager.onSearchResultByOrder(orderType);
				Log.i("search", "cloud_s");
			}
		}
	}

	/**
	 * Refreshes only the local pagers and, unlike refreshAllView, ignores the search state.
	 */
	public void refreshView() {
		mBookGroupViewPager.reflashView();
		mBookGroupViewPagerListMode.reflashView();
	}

	@Override
	public void onResume() {
		super.onResume();

		/* 更新时长统计 */
		DurationStatistisUtil.checkClientActiveTime();
		DurationStatistisUtil.check(getActivity());
		StatisticDataUtil.initCommonData();
    	// Runs after the statistics checks on every resume.
    	refreshAllView();
	}
	
	private void refreshAllView() {
		// In search state the stored key is searched again, so a resume does not replace the
		// results with the full shelf.
		if (isSearchState) {
			search(search);
		} else {
			if (mBookGroupViewPager != null) {
				mBookGroupViewPager.reflashView();
			}
			if (mBookGroupViewPagerListMode != null) {
				mBookGroupViewPagerListMode.reflashView();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		/* 更新时长统计 */
		DurationStatistisUtil.check(getActivity());
	}

	/**
	 * Fragment has no key callback, so this runs only when the host activity forwards key events
	 * to it. Keys other than back return false, leaving them unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return mExitHelper.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * The helper calls OnClicked on the first back press (a toast) and OnDoubleClicked on the
	 * second, which runs the exit sequence.
	 */
	private void initDoubleClickExitHelper() {
		mExitHelper = new DoubleClickExitHelper();
		mExitHelper
				.setOnDoubleClickedListener(new DoubleClickExitHelper.OnExitClickedListener() {
					@Override
					public void OnClicked() {
						Toast.makeText(mContext, "请再次点击退出应用",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void OnDoubleClicked() {

						// Exit sequence: stop downloads, drop the saved group names, record active
						// duration, upload statistics, optionally sync progress, then finish.
						DownloadFileManager.getInstance().closeDownloadTask();
						// 退出程序，分组信息变为null
						mCurrentGroupName = null;
						mCurrentCloudGroupName = null;

						// The duration passed is clientDureation plus the time since
						// clientUpdateTime, measured with the current clock.
						DurationStatistisUtil.clientActive(
								DurationStatistisUtil.clientActiveTime,
								System.currentTimeMillis(),
								DurationStatistisUtil.clientDureation
										+ System.currentTimeMillis()
										- DurationStatistisUtil.clientUpdateTime);
						// Statistics upload on a new thread while the activity finishes right
						// after, so the runnable receives the activity as it is being finished.
						new Thread(new StatisticManager(getActivity()))
								.start();
						// 退出程序记录用户已注销
						mUserLogout = true;

						// 获取同步阅读进度的状态；
						isUpLoad = mSp.getBoolean(
								"auto_sync_when_into_or_out_textbook", false);
						// 先上传同步阅读记录，然后再退出；
						if (isUpLoad) {
							exitUpLoadProgress();
						}

						getActivity().finish();
						DPSApplication.mStatus = 301;
					}
				});
	}

	/**
	 * The dialog is created lazily and reused. OK runs the same exit steps as a double back press
	 * but never syncs reading progress, and Cancel does nothing.
	 */
	public void showAlertDialog(String content) {
		if (mOkCancelDialog == null) {
			mOkCancelDialog = new OkCancelDialog(getActivity());
		}

		mOkCancelDialog.show(content, new OkCancelDialog.onOkCancelListener() {

			@Override
			public void onOkBtnClick() {
				DownloadFileManager.getInstance().closeDownloadTask();
				// 退出程序，分组信息变为null
				mCurrentGroupName = null;
				mCurrentCloudGroupName = null;
				DurationStatistisUtil.clientActive(
						DurationStatistisUtil.clientActiveTime,
						System.currentTimeMillis(),
						DurationStatistisUtil.clientDureation
								+ System.currentTimeMillis()
								- DurationStatistisUtil.clientUpdateTime);
				new Thread(new StatisticManager(getActivity())).start();
				// 退出程序记录用户已注销
				mUserLogout = true;

				getActivity().finish();
				DPSApplication.mStatus = 301;
			}

			@Override
			public void onCancelBtnClick() {

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closes the database opened in onCreateView; the receiver registered there is
		// unregistered below.
		if (textBookSQLiteDatabase != null) {
			textBookSQLiteDatabase.close();
			textBookSQLiteDatabase = null;
		}
		getActivity().unregisterReceiver(paperReceiver);
	}

	public void exitUpLoadProgress() {
		// user_id is null when it was never stored, and it is passed on unchanged with the fixed
		// book id "progressBookid".
		String userID = mSp.getString(
				"user_id", null);
		SynEpubEducationRecordManager.SyncUpLoadEducationRecord(
				getActivity(), userID,
				"progressBookid");
	}

	public void goToCloudShelf() {
		// Does nothing until initViews has created the top menu.
		if (mTopMenuView != null)
			mTopMenuView.goToCloudShelf();
	}

	public void isShowProgressbar(boolean b) {
		this.isShowProgressBar = b;
	}

	private void showProgressBar() {
		if (mProgressBar != null && isShowProgressBar)
			mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 报纸广播接收器，收到后上报统计数据；
	 */
	private BroadcastReceiver paperReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("", "paperreceiver");
			// Only the paper action is handled: it records one statistic and uploads statistics on
			// a new thread.
			if ("com.galvovex.action.paper".equals(intent.getAction())) {
				intent.getStringExtra("paperid");
				Log.i("", "paperreceiver 111");
				DurationStatistisUtil.updateStatData(6, 100, null);
				StatisticManager manager = new StatisticManager(mContext);
				new Thread(manager).start();
			}
		}
	};
	
	/**
     * 当配置变更时调用
     * 
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the new orientation to all four pagers, which initViews must already have
        // created.
        mBookGroupViewPager.onDirectionChanged(newConfig.orientation);
        mBookGroupViewPagerListMode.onDirectionChanged(newConfig.orientation);
        mCloudGroupViewPager.onDirectionChanged(newConfig.orientation);
        mCloudViewPager.onDirectionChanged(newConfig.orientation);
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	Log.i("shelf", "setUserVisibleHint被调用"+isVisibleToUser);
    	super.setUserVisibleHint(isVisibleToUser);
    	if (isVisibleToUser) {
			// This can run before onCreateView, hence the null checks. A visible, cloud-clicked
			// shelf refreshes the cloud pager, or replays the stored search while in search state.
			if (mCloudShelf != null) {
				if (isCloudClicked && mCloudGroupViewPager != null) {
					if (!isSearchState) {
						mCloudGroupViewPager.notifyRefresh();
					}else {
						search(search);
					}
				}
			}
		}
    }
}
