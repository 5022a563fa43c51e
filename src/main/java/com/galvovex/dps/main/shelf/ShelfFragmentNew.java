/*
 * Runs the bookshelf screen, where a local shelf, a full cloud shelf and a cloud "undownloaded"
 * panel share one shelf_layout, each driven by pager objects. A top menu view sends commands
 * through a callback that switches panel visibility and tells the pagers to refresh, search, sort
 * or delete. Which panel is visible is the shared state that search and ordering use to choose
 * their target pager. onCreateView resets display flags in the "data" preferences, seeds default
 * groups and a quick-start epub once, and opens files passed by an ACTION_VIEW intent. It then
 * starts a RefreshTask whose completion calls refreshAllView, while pause and resume save and
 * restore the cloud scroll positions.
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
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.main.shelf.impl.IRefreshOnClickCallBack;
import com.galvovex.dps.main.shelf.impl.ITopMenuOnClickCallBack;
import com.galvovex.dps.main.shelf.util.RefreshTask;
import com.galvovex.dps.main.shelf.view.ShelfTopMenusView;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.DoubleClickExitHelper;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.utils.statistic.StatisticManager;
import com.galvovex.dps.view.eduactionrecord.sync.SynEpubEducationRecordManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShelfFragmentNew extends Fragment {
    
    private BookGroupViewPager mBookGroupViewPager;
    private CloudGroupViewPager mCloudGroupViewPager;
    private CloudViewPager mCloudViewPager;
    private BookGroupViewPagerListMode mBookGroupViewPagerListMode;
    private ShelfTopMenusView mTopMenuView;
    private Context mContext;
    LinearLayout mRllCloudUndownload;
    private LinearLayout mLocalShelf;
    private LinearLayout mCloudShelf;
    private SharedPreferences mSp;
    SharedPreferences.Editor mEditor;
    private ProgressBar mProgressBar;
    private LinearLayout mRlTopLayout;
    private OkCancelDialog mOkCancelDialog;
    private DoubleClickExitHelper mExitHelper;
    /**
     * Last trimmed search keyword, replayed by refreshAllView and setUserVisibleHint while
     * isSearchState is true; being static, it outlives a single fragment instance.
     */
    private static String search = "";
    private TextBookSQLiteDatabase textBookSQLiteDatabase;
    /**
     * Both group names are static and are set to null by each of the two exit paths (double back
     * press and the OK button of the alert dialog).
     */
    private static String mCurrentGroupName = "全部";
    private static String mCurrentCloudGroupName = "全部";
    private boolean isUpLoad;
    /**
     * Set to true by both exit paths; nothing in this class sets it back to false.
     */
    public static boolean mUserLogout = false;
    private static final String TAG = "ShelfActivity";
    private boolean mCloudPerformClick = false;
    private boolean isFirstTime = true;
    private boolean isShow = false;
    /**
     * Gates showProgressBar and the hiding in SHELF_LOCAL; it starts false and changes only
     * through isShowProgressbar, so the shared bar stays hidden by those paths until a caller
     * enables it.
     */
    private boolean isShowProgressBar = false;
    /**
     * Starts true, cleared by SHELF_LOCAL and set again by SHELF_CLOUD; setUserVisibleHint
     * refreshes the cloud pager only while it is true.
     */
    private boolean isCloudClicked = true;
    private SharedPreferences sp;
    /**
     * Set by search for a non-empty keyword and cleared only by doSearchListBackCommand.
     */
    private boolean isSearchState = false;
    /**
     * While true, refreshAllView does nothing, so onResume and a finished RefreshTask do not
     * rebuild the shelf during editing.
     */
    private boolean isInSortShelfMode = false;
    /**
     * Scroll positions of the cloud group pager and the undownloaded pager, captured in onPause
     * and restored in refreshAllView.
     */
    private int mFirstVisiblePos = 0;
    private int mFirstVisiblePos1 = 0;
    /**
     * Instance flag that limits receiver registration and the first refresh to one run, even if
     * the view is created again for the same fragment.
     */
    private boolean mInitData = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// Order matters below: mContext and the exit helper are set first, and initViews must run
	// before importExternalBook and loadDefaultEpub because both call mTopMenuView, which
	// initViews creates.
	Log.i("shelf", "onCreateView被调用");
	// Locks the host activity to portrait.
	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	mContext = getActivity();
	initDoubleClickExitHelper();
	Intent intent = getActivity().getIntent();
	mSp = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
	mEditor = mSp.edit();
	// Every view creation clears both list-mode flags and the undownload filter, so
	// CLOUD_SHELF_ALLORUNDOWNLOD starts from the full cloud shelf after this.
	mEditor.putBoolean("cloudshelf_show", true);
	mEditor.putBoolean(Constant.MODE_LOCALLIST, false);
	mEditor.putBoolean(Constant.MODE_CLOUDLIST, false);
	mEditor.putBoolean(Constant.FUNCTION_UNDOWNLOAD, false);
	mEditor.commit();
	
	// Despite its name, isPad returns the inflated root view for this fragment.
	View v = isPad(getActivity());
	// 将默认分组插入到数据库（如果已有则不会再插入）
	insertDefaultBookGroup();
	// Opened lazily here; onDestroy closes it and sets it back to null.
	if (textBookSQLiteDatabase == null) {
	    textBookSQLiteDatabase = new TextBookSQLiteDatabase(getActivity());
	}
	
	// Keeps the soft keyboard hidden when the shelf opens.
	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	initViews(v);
	  /**
    	 * 支持处理外部通过文件方式打开Ebook
    	 */
    	if(intent != null&& intent .getData()!=null&& Intent.ACTION_VIEW==intent.getAction()) {
    		// Runs only when the launching intent carries data and the VIEW action, that is, when
    		// a file was opened from outside.
    		importExternalBook(getActivity().getIntent());
    	}
	/**
	 * 加载快速入门的epub
	 */
	loadDefaultEpub();
	// A "tab" extra equal to "cloud" makes the "msg" extra show in a dialog; showMsgDialog ignores
	// a null message.
	String tab = intent.getStringExtra("tab");
	if (tab != null && tab.equals("cloud")) {
	    mCloudPerformClick = true;
	    String msg = intent.getStringExtra("msg");
	    showMsgDialog(msg);
	    Log.i("", "oncreate showMsgDialog");
	} else {
	    try {
		PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		String versionName = info.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	}
	mEditor.putBoolean("cloudshelf_show", true).commit();

	// The receiver registered here is unregistered in onDestroy, so the two calls stay paired per
	// fragment instance.
	if (mInitData) {
	    getActivity().registerReceiver(paperReceiver, new IntentFilter("com.galvovex.action.paper"));
	    mInitData = false;
	    // Passing true lets RefreshTask show the shared progress bar; when it finishes,
	    // mRefreshCallBack calls refreshAllView.
	    refresh(true);
	}
	return v;
    }
    /**
     * 默认EPUB加载
     */
    private void loadDefaultEpub() {
	// Runs once per preferences data: the flag is written right after requesting the quick-start
	// epub, so later launches skip the request.
	sp = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
	boolean isExport = sp.getBoolean("has_export_default_book_epub", false);
	if (!isExport) {
	    mTopMenuView.loadDefaultEpub();
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putBoolean("has_export_default_book_epub", true);
	    editor.commit();
	}
	
    }

    private void showMsgDialog(String msg) {
	if (msg != null) {
	    // Cancelable and outside-touch cancel are both turned off below, so only the OK button
	    // closes this dialog.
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
	    // Width is 500 passed through AndroidUtils.transform on a pad and 300 otherwise; the
	    // height wraps content.
	    if (DPSApplication.isPad) {
		msgDialog.setContentView(v, new ViewGroup.LayoutParams(AndroidUtils.transform(500), ViewGroup.LayoutParams.WRAP_CONTENT));
	    } else {
		msgDialog.setContentView(v, new ViewGroup.LayoutParams(AndroidUtils.transform(300), ViewGroup.LayoutParams.WRAP_CONTENT));
	    }
	    msgDialog.setCancelable(false);
	    msgDialog.setCanceledOnTouchOutside(false);
	    msgDialog.show();
	}
    }

    public View isPad(Context context) {
	// Inflation uses mContext, which onCreateView assigns before calling this; isPadTemp picks the
	// pad or phone layout.
	View view = null;
	if (DPSApplication.isPadTemp) {
	    view = LayoutInflater.from(mContext).inflate(R.layout.fragment_shelf_phone_2_pad_new, null);
	} else {
	    view = LayoutInflater.from(mContext).inflate(R.layout.fragment_shelf_phone_2_new, null);
	}
	return view;
    }

    private void insertDefaultBookGroup() {
	// Worked case: on a first launch the flag is false, "全部" is inserted and, if that returns
	// true, the flag is stored, then every name in Constant.GROUPS is inserted; on the next launch
	// the whole block is skipped.
	sp = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
	boolean hasInsertDefaultBookGroup = sp.getBoolean("has_insert_default_book_group", false);
	if (!hasInsertDefaultBookGroup) {
	    BookGroupSQLiteDatabase sqlite = new BookGroupSQLiteDatabase(getActivity());
	    boolean result = sqlite.insertBookGroup("全部");
	    // The flag is stored only when the default group insert succeeds; otherwise the entire
	    // block, GROUPS included, runs again on the next launch.
	    if(result){
	    	SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("has_insert_default_book_group", true);
			editor.commit();
	    }
	    
	    for (String group : Constant.GROUPS) {
		sqlite.insertBookGroup(group);
	    }
	    // Closes the helper opened at the start of this block.
	    sqlite.close();
	}
    }
    
    //外部导入内容
    private void importExternalBook(Intent intent){
    	Uri mImportUri = null;
    	mImportUri = intent.getData();
    	if(mImportUri!=null&&Intent.ACTION_VIEW==intent.getAction()){
    		// Each pattern is checked with matches() and ends in "$", so the whole path must end
    		// in the extension, case-sensitively: "/sdcard/a.dpub" matches, while "/sdcard/a.DPUB"
    		// and "a.dpub.bak" do not. Checks run in the order dpub, pdf, epub.
    		String mImportUriPath = mImportUri.getPath();
    		Pattern pDpub= Pattern.compile(".*(\\.dpub)$");
    		Matcher mDpub = pDpub.matcher(mImportUriPath);
    		Boolean bDpub = mDpub.matches();
    			
    		LogTag.i(TAG, "URI = "+mImportUri.toString()+",Path="+mImportUriPath+", Authority="+mImportUri.getAuthority()+", Host="+mImportUri.getHost());
    		// A user counts as logged in when activation info exists and has a non-empty login
    		// name; otherwise the path goes to LoginActivity under a per-type extra key and the
    		// host activity finishes.
    		ActivateInfos activateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
    		if(bDpub) {
    		
    			if(activateInfos !=null&&!TextUtils.isEmpty(activateInfos.getLoginName())){
    				ArrayList<String> externalDpubPath = new ArrayList<String>();
			 		externalDpubPath.add(mImportUriPath);

			 		// A dpub is marked on the top menu as present and external, then unpacked from
			 		// a one-element path list.
			 		mTopMenuView.setHasDpubBook();
			 		mTopMenuView.setIsExternalDpub();
			 		mTopMenuView.startDeCompress(externalDpubPath, false);
    			}else{
    				Intent intent1 = new Intent(getActivity(), LoginActivity.class);
	            	intent1.putExtra("ExternalDpub", mImportUriPath);
	        	    getActivity().startActivity(intent1);
	        	    getActivity().finish(); 
    			}
    			
    		}else{
    			Pattern pPdf= Pattern.compile(".*(\\.pdf)$");
        		Matcher mPdf = pPdf.matcher(mImportUriPath);
        		Boolean bPdf = mPdf.matches();
        		if(bPdf){
        		
        			if(activateInfos !=null&&!TextUtils.isEmpty(activateInfos.getLoginName())){
        				// PDF files open with type code 1 here, and EPUB files with type code 2
        				// below.
        				mTopMenuView.gotoExternalBook(mImportUriPath, 1);
	    			}else{
	    				Intent intent1 = new Intent(getActivity(), LoginActivity.class);
		            	intent1.putExtra("ExternalPdf", mImportUriPath);
		        	  	getActivity().startActivity(intent1);
		        	    getActivity().finish(); 
	    			}
        		}else{
        			Pattern pEpub= Pattern.compile(".*(\\.epub)$");
            		Matcher mEpub = pEpub.matcher(mImportUriPath);
            		Boolean bEpub = mEpub.matches();
            		if(bEpub){
            		
            			if(activateInfos !=null&&!TextUtils.isEmpty(activateInfos.getLoginName())){
            				mTopMenuView.gotoExternalBook(mImportUriPath, 2);
    	    			}else{
    	    				Intent intent1 = new Intent(getActivity(), LoginActivity.class);
    		            	intent1.putExtra("ExternalEpub", mImportUriPath);
    		        	    getActivity().startActivity(intent1);
    		        	    getActivity().finish(); 
    	    			}
            		}else{
            			// Any other extension shows a toast and closes the host activity.
            			Toast.makeText(getActivity(), "该文件无法打开。", Toast.LENGTH_SHORT).show();
            			getActivity().finish();
            		}
        		}
    		}

    	}
    	
    }

    private void initViews(View v) {
	mRlTopLayout = (LinearLayout) v.findViewById(com.syteria.readerx.R.id.top_layout);
	mProgressBar = (ProgressBar) v.findViewById(com.syteria.readerx.R.id.progress_bar);
	mProgressBar.setVisibility(View.GONE);
	// 顶部占位高度设为状态栏高度
	int result = 0;
	// Reads the system "status_bar_height" dimension by name; if it is missing, the id is 0 and
	// the spacer height stays 0.
	int resourceId = getResources().getIdentifier("status_bar_height",
		"dimen", "android");
	if (resourceId > 0) {
	    result = getResources().getDimensionPixelSize(resourceId);
	}
	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mRlTopLayout.getLayoutParams();
	lp.height = result;
	mRlTopLayout.setLayoutParams(lp);
	// All pagers and the top menu bind to the same shelf_layout view and find their own children
	// inside it.
	mRllCloudUndownload = (LinearLayout) v.findViewById(R.id.layout_shelf_cloud_undownload);
	mCloudShelf = (LinearLayout) v.findViewById(R.id.layout_shelf_cloud);
	mLocalShelf = (LinearLayout) v.findViewById(R.id.layout_shelf_local);

	mBookGroupViewPager = new BookGroupViewPager(getActivity());
	mBookGroupViewPager.bindView(v.findViewById(R.id.shelf_layout));
	// The local grid, local list and cloud group pagers all forward selection changes to the top
	// menu; the undownloaded pager gets no such listener.
	mBookGroupViewPager
		.setOnBooksSelectedChangedListener(new IOnBooksSelectedChangedListener() {

		    @Override
		    public void selectedBooksChanged(
			    ArrayList<String> selectedIDs) {
			// mTopMenuView is read when the listener fires, so it only has to exist by the first
			// selection change.
			mTopMenuView.selectedBooksChanged(selectedIDs);
		    }
		});
	mBookGroupViewPagerListMode = new BookGroupViewPagerListMode(getActivity());
	mBookGroupViewPagerListMode.bindView(v.findViewById(R.id.shelf_layout));
	mBookGroupViewPagerListMode
		.setOnBooksSelectedChangedListener(new IOnBooksSelectedChangedListener() {

		    @Override
		    public void selectedBooksChanged(
			    ArrayList<String> selectedIDs) {
			mTopMenuView.selectedBooksChanged(selectedIDs);
		    }
		});

	mCloudGroupViewPager = new CloudGroupViewPager(getActivity());
	// show the cloudShelfProgressBar
	mCloudGroupViewPager.setProgressBarView(mProgressBar);
	mCloudGroupViewPager.bindView(v.findViewById(R.id.shelf_layout));
	mCloudGroupViewPager
		.setOnBooksSelectedChangedListener(new IOnBooksSelectedChangedListener() {

		    @Override
		    public void selectedBooksChanged(
			    ArrayList<String> selectedIDs) {
			mTopMenuView.selectedBooksChanged(selectedIDs);
		    }
		});

	mCloudViewPager = new CloudViewPager(getActivity());
	// show the cloudShelfProgressBar
	mCloudViewPager.setProgressBarView(mProgressBar);
	mCloudViewPager.bindView(v.findViewById(R.id.shelf_layout));

	mTopMenuView = new ShelfTopMenusView(getActivity(),getActivity(),mProgressBar);
	mTopMenuView.bindViews(v.findViewById(R.id.shelf_layout));
	mTopMenuView.setTopLayout(mRlTopLayout);
	mTopMenuView.addTopMenuOnClickCallBack(new ITopMenuOnClickCallBack() {

	    @Override
	    public void doCommand(EBookCommand cmd) {
		switch (cmd) {
		// INVISIBLE keeps the hidden panels' layout space; the progress bar is hidden only when
		// showing it is enabled.
		case SHELF_LOCAL:
		    if (mProgressBar != null && isShowProgressBar) {
			mProgressBar.setVisibility(View.GONE);
		    }
		    mLocalShelf.setVisibility(View.VISIBLE);
		    mCloudShelf.setVisibility(View.INVISIBLE);
		    mRllCloudUndownload.setVisibility(View.INVISIBLE);
		    isCloudClicked = false;
		    break;
		case SHELF_CLOUD:
		    // The undownloaded panel's visibility is left as it was; both cloud pagers are
		    // refreshed.
		    showProgressBar();		    
		    mLocalShelf.setVisibility(View.INVISIBLE);
		    mCloudShelf.setVisibility(View.VISIBLE);
		    mCloudGroupViewPager.reflashView();
		    isFirstTime = false;
		    mCloudViewPager.reflashView();	
		    isCloudClicked = true;
		    break;
		default:
		    break;
		}

	    }

	    @Override
	    public void doSearchCommand(EBookCommand cmd, String keyword) {
		// The host activity must be a MainActivity, since the tab bar is hidden through a cast.
		if (mProgressBar != null && mProgressBar.isShown())
		{
			mProgressBar.setVisibility(View.GONE);
		}
		((MainActivity)getActivity()).hideMainTab(true);
		search(keyword);
	    }

		@Override
	    public void doOrderShowCommand(EBookCommand cmd, String ordertype) {
			showByOrder(ordertype);
		}
		
	    @Override
	    public void doListCommand(EBookCommand cmd) {
		switch (cmd) {
		case IMPORT_TEXTBOOK:
		    mBookGroupViewPager.reflashView();
		    mCloudGroupViewPager.reflashView();
		    break;
		// The local grid pager is refreshed, then only one cloud pager: the group pager when it is
		// shown, else the undownloaded pager when that is shown.
		case LIST_MODE:
		    if (mBookGroupViewPager != null) {
			mBookGroupViewPager.reflashView();
		    }
		    // 改变云书架中的DisplayCloudShelf

		    if (mCloudGroupViewPager.isShown()) {
			mCloudGroupViewPager.reflashView();
		    } else if (mCloudViewPager.isShown()) {
			mCloudViewPager.reflashView();
		    }
		    break;
		// The local shelf uses GONE here; FUNCTION_UNDOWNLOAD (reset to false in onCreateView)
		// picks the undownloaded panel when true and the full cloud shelf when false.
		case CLOUD_SHELF_ALLORUNDOWNLOD:
		    mLocalShelf.setVisibility(View.GONE);
		    if (mSp
			    .getBoolean(Constant.FUNCTION_UNDOWNLOAD, false)) {
			mCloudShelf.setVisibility(View.INVISIBLE);
			// 改变云书架中的未下载
			mCloudViewPager.reflashView();
			mRllCloudUndownload.setVisibility(View.VISIBLE);
		    } else {
			mRllCloudUndownload.setVisibility(View.INVISIBLE);
			// 改变云书架中的全部
			mCloudGroupViewPager.reflashView();
			mCloudShelf.setVisibility(View.VISIBLE);
		    }
		    break;
		default:
		    break;
		}
	    }

	    @Override
	    public void doSortShelfCommand(EBookCommand cmd) {
		// EDIT_BOOKS shows the local shelf, hides the recent area and enters sort mode;
		// COMPLETE_EDIT_BOOKS reverses this but reveals the cloud shelf. Every command, including
		// others, is then passed to the local pager and the cloud shelf is refreshed.
		if (cmd == EBookCommand.EDIT_BOOKS) {
		    mLocalShelf.setVisibility(View.VISIBLE);
	        mCloudShelf.setVisibility(View.INVISIBLE);
		    mBookGroupViewPager.hideRecentLayout(true);
		    isInSortShelfMode = true;
		    ((MainActivity)getActivity()).hideMainTab1(true);
		} else if (cmd == EBookCommand.COMPLETE_EDIT_BOOKS) {
		    mLocalShelf.setVisibility(View.INVISIBLE);
	        mCloudShelf.setVisibility(View.VISIBLE);
		    mBookGroupViewPager.hideRecentLayout(false);
		    isInSortShelfMode = false;
		    ((MainActivity)getActivity()).hideMainTab1(false);
		}
		mBookGroupViewPager.doCommand(cmd);
		mCloudGroupViewPager.refreshShelfView();
	    }

		@Override
		public void doSearchListBackCommand(EBookCommand cmd) {
			showProgressBar();
			// Both branches clear search on both cloud pagers; only a shown group pager is
			// refreshed, while a hidden one gets showView.
			if (mCloudGroupViewPager.isShown()) {
				mCloudGroupViewPager.cancelSearchState();
				mCloudViewPager.cancelSearchState();
				mCloudGroupViewPager.reflashView();
				mCloudViewPager.reflashView();
			} else {
				mCloudGroupViewPager.cancelSearchState();
				mCloudViewPager.cancelSearchState();
				mCloudGroupViewPager.showView();
				mCloudViewPager.reflashView();
			}
			// Clearing this stops refreshAllView and setUserVisibleHint from replaying the old
			// keyword.
			isSearchState = false;
			((MainActivity)getActivity()).hideMainTab(false);
		}

		@Override
	    public void doSortShelfDeleteCommand(EBookCommand cmd, List<String> deleteItems) {
			// Only the grid pager receives the delete list before the command; the list-mode pager
			// gets just the command.
			if (mBookGroupViewPager != null) {
				mBookGroupViewPager.updateDeleteBooks(deleteItems);
				mBookGroupViewPager.doCommand(cmd);
			}
			if (mBookGroupViewPagerListMode != null) {
				mBookGroupViewPagerListMode.doCommand(cmd);
			}
			mCloudGroupViewPager.refreshShelfView();
	    }
	});

	 // 重置云书架排序方式为默认
	 SharedPreferences.Editor ordershowEditor = mSp.edit();
	 // Resets the cloud sort preference to the default radio button id each time the views are
	 // built.
	 ordershowEditor.putInt(Constant.ORDERTYPE_CLOUD,
	 R.id.rb_order_default).commit();

    }

    private void search(String keyword) {
	// An empty keyword leaves the search state and stored keyword unchanged; otherwise "  math "
	// is stored as "math" and the first visible panel, checked in the order local, cloud,
	// undownloaded, gets the search.
	if (!StringUtil.isEmpty(keyword)) {
	    isSearchState = true;
	    String temp = keyword.toString().trim();
	    search = temp;
	    
	    if (mLocalShelf.getVisibility() == View.VISIBLE) {
		 // A local search goes to both the grid and the list-mode pager.
		 mBookGroupViewPager.onSearchResult(temp);
		 mBookGroupViewPagerListMode.onSearchResult(temp);
		 Log.i("search", "shelf");
	    } else if (mCloudShelf.getVisibility() == View.VISIBLE) {
		mCloudGroupViewPager.onSearchResult(temp);
		Log.i("search", "cloud");
	    } else if (mRllCloudUndownload.getVisibility() == View.VISIBLE) {
		mCloudViewPager.onSearchResult(temp);
	    }
	}

    }
	private void showByOrder(String ordertype) {
		if (ordertype != null) {
			// A null order type is ignored; this checks the undownloaded panel before the cloud
			// shelf, and locally only the grid pager is reordered.
			if (mLocalShelf.getVisibility() == View.VISIBLE) {
				mBookGroupViewPager.onSearchResultByOrder(ordertype);
				Log.i("search", "shelf");
			} else if (mRllCloudUndownload.getVisibility() == View.VISIBLE) {
				mCloudViewPager.onSearchResultByOrder(ordertype);
				Log.i("search", "cloud");
			} else if (mCloudShelf.getVisibility() == View.VISIBLE) {
				mCloudGroupViewPager.onSearchResultByOrder(ordertype);
				Log.i("search", "cloud_s");
			}
		}

	}

    public void refreshView() {
	// Refreshes only the undownloaded pager and the local grid pager.
	mCloudViewPager.reflashView();
	mBookGroupViewPager.reflashView();
    }

    @Override
    public void onResume() {
	super.onResume();
	refreshAllView();
    }

    public void refreshAllView() {
	 // Called from onResume and when a RefreshTask completes; in search mode it re-runs the stored
	 // keyword instead of a plain refresh.
	 if (!isInSortShelfMode) {
	if (isSearchState) {
	    search(search);
	} else {
		if (mBookGroupViewPager != null) {
			mBookGroupViewPager.reflashView();
		}
		if (mCloudGroupViewPager != null) {
			mCloudGroupViewPager.reflashView();
			// Positions come from the last onPause and are 0 before the first pause.
			mCloudGroupViewPager.setSelection(mFirstVisiblePos);
		}
		if (mCloudViewPager != null) {
			mCloudViewPager.reflashView();
			mCloudViewPager.setSelection(mFirstVisiblePos1);
		}
	}
	}
    }

    @Override
    public void onPause() {
	super.onPause();
	// Reset first, so a null pager is restored to the top.
	mFirstVisiblePos = 0;
	mFirstVisiblePos1 = 0;
	if (mCloudGroupViewPager != null) {
	    mFirstVisiblePos = mCloudGroupViewPager.getFirstVisiblePos();
	}
	if (mCloudViewPager != null) {
	    mFirstVisiblePos1 = mCloudViewPager.getFirstVisiblePos();
	}
    }

    /**
     * 在onkeyDown中调用
     * 
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The host must forward key events here; only BACK goes to the exit helper, and its result is
	// returned.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    return mExitHelper.onKeyDown(keyCode, event);
	} else {
	    return false;
	}
    }

    private void initDoubleClickExitHelper() {
	// A first press shows a toast; a second press runs the exit sequence.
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
			// Exit sequence: stop downloads, clear the group names, record active time, send
			// statistics on a new thread, mark logout, upload progress if auto-sync is on, then
			// finish the activity.
			DownloadFileManager.getInstance().closeDownloadTask();
			mCurrentGroupName = null;
			mCurrentCloudGroupName = null;
			// 时长统计
			DurationStatistisUtil.clientActive(
				DurationStatistisUtil.clientActiveTime,
				System.currentTimeMillis(),
				System.currentTimeMillis()
					- DurationStatistisUtil.clientUpdateTime
					+ DurationStatistisUtil.clientDureation);
			StatisticManager mManager = new StatisticManager(
				getActivity());
			new Thread(mManager).start();

			mUserLogout = true;
			// Auto-sync defaults to false when the preference was never written.
			isUpLoad = mSp.getBoolean(
					"auto_sync_when_into_or_out_textbook",
					false);
			
			if(isUpLoad){
				exitUpLoadProgress();
			}
			getActivity().finish();
			DPSApplication.mStatus = 301;
		    }
		});
    }

    /**
     * 显示对话框
     * 
     * @param content
     */
    public void showAlertDialog(String content) {
	// The dialog is created once and reused; OK runs the same exit sequence as a double back press
	// but without the progress upload, and Cancel does nothing.
	if (mOkCancelDialog == null) {
	    mOkCancelDialog = new OkCancelDialog(getActivity());
	}
	mOkCancelDialog.show(content,
		new OkCancelDialog.onOkCancelListener() {

		    @Override
		    public void onOkBtnClick() {
			DownloadFileManager.getInstance().closeDownloadTask();
			mCurrentGroupName = null;
			mCurrentCloudGroupName = null;
			// 时长统计
			DurationStatistisUtil.clientActive(
				DurationStatistisUtil.clientActiveTime,
				System.currentTimeMillis(),
				System.currentTimeMillis()
					- DurationStatistisUtil.clientUpdateTime
					+ DurationStatistisUtil.clientDureation);
			StatisticManager mManager = new StatisticManager(
				getActivity());
			new Thread(mManager).start();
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
	// Releases the database and receiver that onCreateView set up.
	if (textBookSQLiteDatabase != null) {
	    textBookSQLiteDatabase.close();
	    textBookSQLiteDatabase = null;
	}
	getActivity().unregisterReceiver(paperReceiver);
    }

    public void exitUpLoadProgress() {
	// user_id is null when the preference was never written, and that value is passed on
	// unchanged.
	String userID = mSp.getString("user_id", null);
	SynEpubEducationRecordManager.SyncUpLoadEducationRecord(getActivity(),userID , "progressBookid");
    }


    public void goToCloudShelf() {
    }

    /**
     * Enables or disables the progress bar shown by showProgressBar and hidden by SHELF_LOCAL.
     */
    public void isShowProgressbar(boolean flag) {
	isShowProgressBar = flag;
    }

    private void showProgressBar() {
	if (mProgressBar != null && isShowProgressBar) {
	    mProgressBar.setVisibility(View.VISIBLE);
	}

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	// Orientation changes go to the grid and both cloud pagers; the list-mode pager is not
	// notified here.
	mBookGroupViewPager.onDirectionChanged(newConfig.orientation);
	mCloudGroupViewPager.onDirectionChanged(newConfig.orientation);
	mCloudViewPager.onDirectionChanged(newConfig.orientation);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
	Log.i("shelf", "setUserVisibleHint被调用"+isVisibleToUser);
	super.setUserVisibleHint(isVisibleToUser);
	// The mCloudShelf check skips calls made before onCreateView built the views; a refresh
	// happens only when visible and the cloud tab was the last one chosen.
	if (isVisibleToUser == true && mCloudShelf != null && isCloudClicked) {
	    if (mCloudGroupViewPager != null ) {
			// In search mode the stored keyword is searched again instead of refreshing the cloud
			// group pager.
			if(!isSearchState)
				mCloudGroupViewPager.notifyRefresh();
			else
				search(search);
	    }
	}
    }
    
    private BroadcastReceiver paperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.i("", "paperreceiver");
            // Only the "com.galvovex.action.paper" action is handled: a stat entry is updated,
            // then StatisticManager runs on a new thread.
            if ("com.galvovex.action.paper"
        	    .equals(intent.getAction())) {
        	String paperId = intent.getStringExtra("paperid");
        	Log.i("", "paperreceiver 111");

        	DurationStatistisUtil.updateStatData(6,
        				100, null);
        	StatisticManager mManager = new StatisticManager(
        		mContext);
        	new Thread(mManager).start();
            }
            
        }
    };
    
    public void refresh(boolean showProgress){
    	
		// The task shares the progress bar, gets the listener before execute so completion reaches
		// refreshAllView, and runs with a three-element array of nulls.
		RefreshTask refreshtask = new RefreshTask(mContext, showProgress, mProgressBar,false);
		String[] ua = new String[3];
		refreshtask.setOnRefreshListenr(mRefreshCallBack);
		refreshtask.execute(ua);
	}
	IRefreshOnClickCallBack mRefreshCallBack = new IRefreshOnClickCallBack() {

		// 当刷新完成之后调用，目的刷新书库的列表
		@Override
		public void onRefresh() {
			// After a refresh finishes, all panels are rebuilt through refreshAllView, which keeps
			// its sort-mode and search-mode handling.
			refreshAllView();
	
		}
	};
}
