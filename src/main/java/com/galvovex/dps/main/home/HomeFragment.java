/*
 * Builds the home tab of the reader: a banner carousel, five shortcut buttons, and three stacks of
 * module views (tag modules, one recommended block and one guess-you-like block). onCreateView
 * opens the local SQLite helpers and calls initView, which wires the views and calls loadData;
 * loadData runs GetIndexDataTask1, which fetches one index JSON object and copies its sections
 * into string fields. When that task finishes, it starts separate tasks on the thread pool that
 * parse the banner, tag-list, recommend and guess-like sections and rebuild their layouts, and it
 * also loads the app list and the user's messages. A scroll listener fades the top bars in as the
 * banner scrolls away. Each section task hides the loading overlay if it is still showing, so
 * whichever finishes first reveals the content.
 */
package com.galvovex.dps.main.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.code.CaptureActivity;
import com.galvovex.dps.db.cf.business.AppResSQLiteDatabase;
import com.galvovex.dps.db.cf.business.BannerSQLiteDatabase;
import com.galvovex.dps.db.cf.business.ModuleSQLiteDatabase;
import com.galvovex.dps.db.cf.business.MsgSQLiteDatabase;
import com.galvovex.dps.db.cf.business.SaleBookSQLiteDatabase;
import com.galvovex.dps.db.cf.business.SubModuleSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.Banner;
import com.galvovex.dps.db.cf.entity.Module;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.db.cf.entity.SubModule;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.AppRes;
import com.galvovex.dps.db.cloudplatforms.entity.BookResource;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.founderreader.WebsActivity;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.bean.DegreeExamBean;
import com.galvovex.dps.main.bean.MsgBean;
import com.galvovex.dps.main.bean.MsgListBean;
import com.galvovex.dps.main.bean.StatusBean;
import com.galvovex.dps.main.my.MessageActivity;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshScrollView;
import com.galvovex.dps.utils.ComparatorUtils;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.view.browser.Html5Activity;
import com.galvovex.dps.view.viewpager.BannerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all state for the home tab. The AsyncTasks below write fields such as mModuleDataList and
 * mBannerList in doInBackground, and their onPostExecute reads them back on the UI thread.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class HomeFragment extends Fragment {

	/**
	 * Root view inflated in onCreateView; initView looks up every child view from it, so it must
	 * be set before initView runs.
	 */
	private View mView;
	private Context mContext;

	private ImageView mIvSignIn;
	private EditText mEtSearch;
	private TextView mTvTopmenuRight, mTvTopmenuLeft;
	private BannerView mBannerView;
	private PullToRefreshScrollView mScrollview;
	
	/**
	 * Replaced as a whole by getModuleRawData when the tag-list section parses, or rebuilt in
	 * place by the offline branch of getModuleData; it is null before the first load and after
	 * onDestroy.
	 */
	private ArrayList<ModuleData> mModuleDataList;
	private LayoutInflater mInflater;
	/**
	 * The SQLite helpers are created in onCreateView and closed and set to null in onDestroy, so
	 * code that checks them for null skips its database step once the fragment is destroyed.
	 */
	private ModuleSQLiteDatabase mModuleSQLiteData;
	private SubModuleSQLiteDatabase mSubModuleSQLiteData;
	private SaleBookSQLiteDatabase mSaleBookSQLiteData;
	private BannerSQLiteDatabase mBannerSQLiteData;
	private AppResSQLiteDatabase mAppResSQLiteData;
	private ArrayList<Banner> mBannerList;
	private ArrayList<AppRes> mAppResList;
	private ImageView mIvTopMsgNotice;
	/**
	 * Local message table: loadMsg upserts server messages into it and setNoticeImg counts rows
	 * whose read flag is "0".
	 */
	private MsgSQLiteDatabase msgSQLiteDatabase;

	private ArrayList<String> listImg = new ArrayList<String>();
	private int mOldIndex = 0;
	private int mCurIndex = 0;

	/**
	 * Views of the main modules in layout order; onConfigurationChanged walks this list to pass on
	 * orientation changes.
	 */
	private ArrayList<ModuleView> mModuleViews = new ArrayList<ModuleView>();
	/**
	 * Keyed by module id so GetSubModuleDataTask can find the view to refresh; two modules with
	 * the same id keep only the last view.
	 */
	private HashMap<String, ModuleView> mModuleViewsMap = new HashMap<String, ModuleView>();
	private RelativeLayout mTopLayout1, mTopLayout;

	private LinearLayout mModuleLayout;
	private ScrollView mPullScrollView;
	private ProgressBar mProgressBar;
	private RelativeLayout mProgressLayout;
	private GradientDrawable mGradientDrawable;
	/**
	 * Shortcut buttons; initView hides them all, and GetIndexDataTask1 shows them again once the
	 * index load ends.
	 */
	private View mIvAppLink1, mIvAppLink2, mIvAppLink3, mIvAppLink4, mIvAppLink5;
	/**
	 * Page opened in WebsActivity by the fourth shortcut button.
	 */
	private static String PATH = "http://portal.example/clientInterface/staticPage/dyzn/index.html";
	
	private int mHeaderHeight;
	/**
	 * Last vertical scroll offset in pixels, written by the scroll listener and read in
	 * setUserVisibleHint.
	 */
	private int mScrollDistance;
	/**
	 * Alpha from 0 to 255 that was last applied to the top bars, so setUserVisibleHint can restore
	 * the same fade when the tab is shown again.
	 */
	private int mScrollProgress;
	
	/**
	 * Set in getIndexRawData when the index reports course authority "1"; it decides whether the
	 * first two shortcut buttons appear.
	 */
	private boolean isAppLinkShow = false;
	
	private boolean isSignInToday;
	/**
	 * Raw JSON sections copied out of the index response by getIndexRawData. Each one is parsed
	 * later by its own task, and a null or empty value makes that task skip parsing and keep the
	 * previous list.
	 */
	private String mBnnerData = null;
	private String mTagListData = null;
	private String mRecommendData = null;
	private String mGuessLikeData = null;
	private String mDegreeExamData = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("onCreateView", "onCreateView:");
		// isPadTemp picks the tablet layout here, and getModuleShowNum also reads it to choose how
		// many books each module style shows.
		if (DPSApplication.isPadTemp) {
			mView = inflater.inflate(R.layout.fragment_home_pad, container,
					false);
		} else {
			mView = inflater.inflate(R.layout.fragment_home, container, false);
		}
		Log.v("onViewCreated", "onViewCreated:");

		mContext = getActivity();
		mInflater = LayoutInflater.from(getActivity());
		
		// The helpers are created before initView because initView ends with loadData, whose
		// follow-up tasks use them (the banner parser clears its table, for example).
		mModuleSQLiteData = new ModuleSQLiteDatabase(mContext);
		mSubModuleSQLiteData = new SubModuleSQLiteDatabase(mContext);
		mSaleBookSQLiteData = new SaleBookSQLiteDatabase(mContext);
		mBannerSQLiteData = new BannerSQLiteDatabase(mContext);
		mAppResSQLiteData = new AppResSQLiteDatabase(mContext);
        msgSQLiteDatabase = new MsgSQLiteDatabase(mContext);
		initView();
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Called when a pager shows or hides this tab. On show it restores the stored fade while the
	 * scroll offset is at most 400 px, or makes the bars opaque beyond that, and restarts the
	 * banner; on hide it makes the gradient bar opaque and stops the banner.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser); 
		Log.i("", "setUserVisibleHint: ");
		if (isVisibleToUser) {
			Log.i("", "setUserVisibleHint: 3333");
			if (mTopLayout1 != null) {
				// For example, after scrolling 300 px the stored progress is reapplied, while at
				// 500 px the bars are drawn fully opaque regardless of the stored value.
				if (mScrollview != null && mScrollDistance <= 400) {
					mTopLayout.getBackground().setAlpha(mScrollProgress);
					mTopLayout1.getBackground().setAlpha(mScrollProgress);
					
					// Progress 0 means the page is at its top, so the transparent gradient
					// drawable is used; any other value switches to the second drawable.
					if(mScrollProgress == 0){
						mTopLayout1.setBackground(getActivity().getResources().getDrawable(
								R.drawable.gradientcolor));
					}else{
						mTopLayout1.setBackground(getActivity().getResources().getDrawable(
								R.drawable.gradientcolor1));
					}
				} else {
					if (mTopLayout1 != null) {
						mTopLayout1.getBackground().setAlpha(255);  
						mTopLayout1.setBackground(getActivity().getResources().getDrawable(
								R.drawable.gradientcolor1));
					}
					if (mTopLayout != null) {
						mTopLayout.getBackground().setAlpha(255);   
						mTopLayout1.setBackgroundColor(getActivity().getResources().getColor(R.color.text_blue));                      
					}
				}
			}
			if (mBannerView != null) {
				mBannerView.startAutoScroll();
			}
		} else {
			if (mTopLayout1 != null) {
				mTopLayout1.getBackground().setAlpha(255);  
				mTopLayout1.setBackground(getActivity().getResources().getDrawable(
						R.drawable.gradientcolor1));
			}
			if (mTopLayout != null) {
				mTopLayout.getBackground().setAlpha(255);   
				mTopLayout1.setBackground(getActivity().getResources().getDrawable(
						R.drawable.gradientcolor1));
			}
			
			if (mBannerView != null) {
				mBannerView.stopAutoScroll();
			}  
		}
	}

	/**
	 * Looks up the views, hides the sign-in icon, banner and shortcut buttons until data arrives,
	 * and routes every clickable view to the one mClickListener. It then attaches the refresh and
	 * scroll listeners, shows the loading overlay and starts the first load.
	 */
	private void initView() {

		mIvSignIn = (ImageView) mView.findViewById(R.id.iv_sign_in);
		mIvSignIn.setVisibility(View.GONE);
		mProgressLayout = (RelativeLayout) mView.findViewById(R.id.progress_layout);
		mProgressLayout.setVisibility(View.VISIBLE);
		mProgressBar = (ProgressBar) mView.findViewById(com.syteria.readerx.R.id.progress_bar);
		
		// The overlay's id matches no case in mClickListener, so taps on it while it is visible do
		// nothing.
		mProgressLayout.setOnClickListener(mClickListener);

		mTopLayout1 = (RelativeLayout) mView.findViewById(R.id.top_layout_gradient);
		mTopLayout = (RelativeLayout) mView.findViewById(com.syteria.readerx.R.id.top_layout); 
		mModuleLayout = (LinearLayout) mView.findViewById(R.id.module_layout);
		mRecommendModuleLayout = (LinearLayout) mView.findViewById(R.id.recommendmodule_layout);
		mGuessLikeModuleLayout = (LinearLayout) mView.findViewById(R.id.guesslikemodule_layout);
		
		mBannerView = (BannerView) mView.findViewById(R.id.bannerview);
		// INVISIBLE rather than GONE keeps the banner's space in the layout until
		// GetBannerDataTask1 supplies data.
		mBannerView.setVisibility(View.INVISIBLE);
		mScrollview = (PullToRefreshScrollView) mView.findViewById(R.id.listview_placemore);

		mIvAppLink1 = mView.findViewById(R.id.iv_applink_1);
		mIvAppLink2 = mView.findViewById(R.id.iv_applink_2);
		mIvAppLink3 = mView.findViewById(R.id.iv_applink_3);
		mIvAppLink4 = mView.findViewById(R.id.iv_applink_4);
		mIvAppLink5 = mView.findViewById(R.id.iv_applink_5);
		mIvAppLink1.setVisibility(View.GONE);
		mIvAppLink2.setVisibility(View.GONE);
		mIvAppLink3.setVisibility(View.GONE);
		mIvAppLink4.setVisibility(View.GONE);
		mIvAppLink5.setVisibility(View.GONE);

		mEtSearch = (EditText) mView.findViewById(R.id.et_topmenu_search);
		mTvTopmenuLeft = (TextView) mView.findViewById(R.id.tv_topmenu_left);
		mTvTopmenuRight = (TextView) mView.findViewById(R.id.tv_topmenu_right);
		mIvTopMsgNotice = (ImageView) mView.findViewById(R.id.iv_right_image);

		mTvTopmenuLeft.setOnClickListener(mClickListener);
		mTvTopmenuRight.setOnClickListener(mClickListener);
		mIvAppLink1.setOnClickListener(mClickListener);
		mIvAppLink2.setOnClickListener(mClickListener);
		mIvAppLink3.setOnClickListener(mClickListener);
		mIvAppLink4.setOnClickListener(mClickListener);
		mIvAppLink5.setOnClickListener(mClickListener);

		mEtSearch.setOnClickListener(mClickListener);
		mIvSignIn.setOnClickListener(mClickListener);

		// The top bar starts with alpha 0 so the banner shows through it before any scrolling.
		mTopLayout.getBackground().setAlpha(0);

		// A pull-to-refresh reruns the whole load chain; the tasks call onRefreshComplete to end
		// the refresh indicator.
		mScrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadData();
					}
				});
		
		mScrollview.setOnReflushListener(new PullToRefreshScrollView.OnReflushListener() {            
			
			@Override
			public void isShow(boolean isBottom) {
				if(isBottom){
					mTopLayout.setVisibility(View.GONE);
				}else{
					if (mBannerView != null) { 
						mBannerView.setVisibility(View.VISIBLE);
					}
					mTopLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		mScrollview.setOnScrollChangedListener(new PullToRefreshScrollView.OnScrollChangedListener() {   

			@Override
			public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
				// The offset is stored before the banner check so setUserVisibleHint can still
				// read it if the banner has been released.
				mScrollDistance = t;
				if(mBannerView==null){
					return;
				}
				// A height of 0 means the banner has not been laid out yet, so fading is skipped
				// until it has a real size.
				if(mBannerView.getHeight()>0){
					// The fade range is the part of the banner that can scroll out from under the
					// gradient bar.
					int lHeight = mBannerView.getHeight()-mTopLayout1.getHeight();
					if (t < lHeight) {
						// The banner keeps auto-scrolling while part of it is still on screen and
						// stops once it has scrolled past the fade range.
						mBannerView.startAutoScroll();
						// For example, a 600 px banner under a 100 px bar gives a range of 500; at
						// t = 250 the progress is 250 / 500 * 200 = 100. Within the range the
						// value stays below 200, and it jumps to 255 once t reaches the range.
						int progress = (int) ((new Float(t) / new Float(lHeight)) *200);  
						mScrollProgress = progress;
						mTopLayout.getBackground().setAlpha(progress);
						mTopLayout1.getBackground().setAlpha(progress);
						if(progress == 0){
							mTopLayout1.setBackground(getActivity().getResources().getDrawable(
									R.drawable.gradientcolor));
						}else{
							mTopLayout1.setBackground(getActivity().getResources().getDrawable(
									R.drawable.gradientcolor1));
						}
					} else {
						mScrollProgress = 255;
						mBannerView.stopAutoScroll();
						mTopLayout.getBackground().setAlpha(255);
						mTopLayout1.getBackground().setAlpha(255);
						mTopLayout1.setBackgroundColor(getActivity().getResources().getColor(R.color.text_blue));
					}
				}
				
			}
		});
		
		// The overlay is brought to the front so it covers the module layouts until the first
		// section task hides it.
		if(mProgressLayout != null){
			mProgressLayout.setVisibility(View.VISIBLE);   
			mProgressLayout.bringToFront();
			if(mProgressBar != null){
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		loadData();
	}

	public void setInitDone(boolean isInit){
		isInitDone = isInit;
	}
	
	/**
	 * Shared entry point for the first load and for pull-to-refresh. THREAD_POOL_EXECUTOR lets the
	 * index task run alongside other AsyncTasks instead of waiting on the default serial executor.
	 */
	public void loadData() {
		Log.i("", "loadData");
		GetIndexDataTask1 getIndexDataTask = new GetIndexDataTask1();
		getIndexDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Rebuilds the main module views from mModuleDataList and refills the list and id map in step
	 * with the layout. It then starts one GetSubModuleDataTask per remaining module, which later
	 * finds its view through mModuleViewsMap.
	 */
	private void initModuleView() {
		Log.i("", "initModuleView");
		if (mModuleLayout != null) {
			mModuleLayout.removeAllViews();
		}
		if ((mModuleDataList != null) && (mModuleDataList.size() > 0)) {
			mModuleViews.clear();
			mModuleViewsMap.clear();
			ModuleData moduleData;
			View moduleView;
			for (int i = 0; i < mModuleDataList.size(); i++) {
				moduleData = mModuleDataList.get(i);
				if (moduleData != null) {
					moduleView = new ModuleView(mContext, moduleData, "home");
					mModuleViews.add((ModuleView) moduleView);
					mModuleLayout.addView(moduleView);
					mModuleViewsMap.put(moduleData.getModule().getId(),
							(ModuleView) moduleView);
				}
			}

			// the first module already has its books, load the rest
			GetSubModuleDataTask getSubModuleDataTask;
			for (int i = 1; i < mModuleDataList.size(); i++) {
				moduleData = mModuleDataList.get(i);
				if (moduleData != null) {
					getSubModuleDataTask = new GetSubModuleDataTask(moduleData);
					// execute() uses the serial executor, so these sub-module loads run one after
					// another.
					getSubModuleDataTask.execute();
				}
			}
		}
	}

	 @Override
	 public void onStop() {
	 if (mBannerView != null) {
	 mBannerView.stopAutoScroll();
	 }
	 super.onStop();
	 }

	 @Override
	 public void onResume() {
	 super.onResume();
	 if (mBannerView != null) {
	 mBannerView.startAutoScroll();
	 }
	 setNoticeImg();
	 }
	
	/**
	 * Shows the notice icon when at least one stored message has read flag "0", which loadMsg
	 * assigns to messages the server marks as new.
	 */
	private void setNoticeImg(){
		int msg = msgSQLiteDatabase.getMsgCountByRead("0");
	        if(msg > 0){
	        	mIvTopMsgNotice.setVisibility(View.VISIBLE);
	        }else{
	        	mIvTopMsgNotice.setVisibility(View.GONE);
	        }
	}

	 @Override
	 public void onPause() {
	 if (mBannerView != null) {
	 mBannerView.stopAutoScroll();
	 }
	 super.onPause();
	 }

	 @Override
	 public void onDestroy() {
	 if (mBannerView != null) {
	 mBannerView.onDestroy();
	 mBannerView = null;
	 }
	 if (mModuleDataList != null) {
	 mModuleDataList.clear();
	 mModuleDataList = null;
	 }
	 if (mModuleViews != null) {
	 mModuleViews.clear();
	 mModuleViews = null;
	 }
	 if (mRecommendModuleDataList != null) {
	 mRecommendModuleDataList.clear();
	 mRecommendModuleDataList = null;
	 }
	 if (mGuessLikeModuleDataList != null) {
	 mGuessLikeModuleDataList.clear();
	 mGuessLikeModuleDataList = null;
	 }
	 if (mRecommendModuleViews != null) {
	 mRecommendModuleViews.clear();
	 mRecommendModuleViews = null;
	 }
	 if (mGuessLikeModuleViews != null) {
	 mGuessLikeModuleViews.clear();
	 mGuessLikeModuleViews = null;
	 }
	 if (mModuleSQLiteData != null) {
	 mModuleSQLiteData.close();
	 mModuleSQLiteData = null;
	 }
	 if (mSubModuleSQLiteData != null) {
	 mSubModuleSQLiteData.close();
	 mSubModuleSQLiteData = null;
	
	 }
	 if (mSaleBookSQLiteData != null) {
	 mSaleBookSQLiteData.close();
	 mSaleBookSQLiteData = null;
	
	 }
	 if (mBannerSQLiteData != null) {
	 mBannerSQLiteData.close();
	 mBannerSQLiteData = null;
	
	 }
	 if (mAppResSQLiteData != null) {
	 mAppResSQLiteData.close();
	 mAppResSQLiteData = null;
	 }
	 if (msgSQLiteDatabase != null) {
	 msgSQLiteDatabase.close();
	 }
	 super.onDestroy();
	 }

	/**
	 * Blocking network call, so it must run off the UI thread (GetAppDataTask). A JSONObject reply
	 * is treated as failure and yields null; otherwise the data of the CloudData reply is parsed
	 * into AppRes entries, and the first entry drives the first shortcut button.
	 */
	private ArrayList<AppRes> getAppListFromNet() {
		Log.i("", "getAppListFromNet");
		ArrayList<AppRes> appResList = null;

		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		Object object = cloudPlatformsUtils.getAppsList();
		if (object instanceof JSONObject) {
			Log.i("", "getAppListFromNet 1111");
		} else {
			Log.i("", "getAppListFromNet 222");
			CloudData cloudData = (CloudData) object;
			appResList = (ArrayList<AppRes>) CloudPlatformsUtils.getJSONArray(
					AppRes.class, cloudData.getData());
			if (appResList != null) {
				Log.i("",
						"getAppListFromNet 333, data size: "
								+ appResList.size());

				AppRes appRes;
				for (int i = 0; i < appResList.size(); i++) {
					appRes = appResList.get(i);
				}

				return appResList;
			}
		}
		return appResList;

	}

	/**
	 * Without an active connection mAppResList keeps its previous value, which may still be null.
	 */
	private void getAppListData() {
		if (HttpUtils.checkWiFiActive(mContext)) {
			mAppResList = getAppListFromNet();
		}
	}

	/**
	 * When HttpUtils.checkWiFiActive is true, the list is replaced by the network result, which
	 * may be null. Otherwise it is rebuilt from the local module, sub-module and sale-book tables,
	 * with books loaded only for the first module.
	 */
	private void getModuleData() {
		if (HttpUtils.checkWiFiActive(mContext)) {
			mModuleDataList = getModuleDataFromNet();
		} else {
			if (mModuleSQLiteData != null) {
				ArrayList<Module> moduleList = (ArrayList<Module>) mModuleSQLiteData
						.getModules();
				if ((moduleList != null) && (moduleList.size() > 0)) {
					ArrayList<SaleBook> saleBookList;
					ModuleData moduleData;
					// Clearing the reused list stops a second offline load from appending
					// duplicate modules.
					if (mModuleDataList == null) {
						mModuleDataList = new ArrayList<ModuleData>();
					}
					mModuleDataList.clear();
					// The counter grows only when a module with stored sub-modules is found, so
					// "first" means the first such module; modules with no stored sub-modules are
					// dropped and do not use up that slot.
					int index = 0;
					for (Module module : moduleList) {
						if (mSubModuleSQLiteData != null) {
							ArrayList<SubModule> subModuleList = (ArrayList<SubModule>) mSubModuleSQLiteData
									.getSubModulesByModuleId(module.getId());
							if ((subModuleList != null)
									&& (subModuleList.size() > 0)) {
								HashMap<String, ArrayList<SaleBook>> saleBookMap = new HashMap<String, ArrayList<SaleBook>>();
								// only the first module gets its books from the database here
								if (index == 0) {
									index++;
									for (SubModule subModule : subModuleList) {
										saleBookList = (ArrayList<SaleBook>) mSaleBookSQLiteData
												.getSaleBooksByModuleId(
														subModule.getId(),
														getModuleShowNum(module
																.getModuleStyle()));
										saleBookMap.put(subModule.getId(),
												saleBookList);
									}
								}
								moduleData = new ModuleData();
								moduleData.setModule(module);
								moduleData.setSubModules(subModuleList);
								moduleData.setSaleBookMap(saleBookMap);
								mModuleDataList.add(moduleData);

							}
						}
					}
				}
			}
		}
		if (mModuleDataList != null) {
			mModuleDataList.size();
		}
	}
	
	/**
	 * Returns early unless an activated user with a non-empty user id exists. The reply must have
	 * status "1" and at least one message; each message is mapped to a MsgBean, upserted locally,
	 * and the notice icon is then refreshed.
	 */
	private void loadMsg() {
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
		if(user == null || StringUtil.isEmpty(user.getUserid()) ){
			return;
		}
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url = "http://portal.example/clientInterface/pmController/getMessageInfo.do";
        netWorkTask.execute(new String[] { url,  "userId=" + user.getUserid() });
        netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() { 
			
			@Override
			public void onSuccess(String res) {
				MsgListBean msgList = JsonTool.toBean(res, MsgListBean.class);
				if(msgList == null || !"1".equals(msgList.status) || msgList.data == null || msgList.data.size() <= 0)return;
				for(MsgListBean.MessageBean m : msgList.data){
					MsgBean msg = new MsgBean();
					msg.msgcontent = m.msg;
					msg.msgtime = m.dateline;
					msg.msgtitle = m.title;
					msg.msgpid = m.pid;
					msg.msgtype = m.source;
					// A message the server marks as new is stored with read "0", which is what
					// setNoticeImg counts as unread.
					msg.read = m.isnew ? "0" : "1"; 
					msgSQLiteDatabase.insertOrUpdate(msg);
				}
				setNoticeImg();
			}
			
			@Override
			public void onError(String error) {
				LogTag.i(error);  
			}
		});
	}
	
	/**
	 * Fetches a sub-module's books from the network when connected, otherwise reads cached rows
	 * capped at the module's show count; the result may be null.
	 */
	private ArrayList<SaleBook> getSubModuleData(Module module,
			SubModule subModule) {
		ArrayList<SaleBook> saleBookList = null;
		if (HttpUtils.checkWiFiActive(mContext)) {
			saleBookList = getSubModuleDataFromNet(module, subModule);
		} else {
			if (mSaleBookSQLiteData != null) {
				saleBookList = (ArrayList<SaleBook>) mSaleBookSQLiteData
						.getSaleBooksByModuleId(subModule.getId(),
								getModuleShowNum(module.getModuleStyle()));
			}
		}
		return saleBookList;
	}

	/**
	 * Fetches the home module list from the server, sorts it, and stores each module and
	 * sub-module locally. Only the first sub-module of each module gets its books here. A
	 * JSONObject reply returns null, an unparseable data array returns an empty list, and modules
	 * without a tag list are left out.
	 */
	private ArrayList<ModuleData> getModuleDataFromNet() {
		Log.i("", "getDataFromNet");
		ArrayList<ModuleData> moduleDataList = new ArrayList<ModuleData>();

		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		Object object = cloudPlatformsUtils.getHomeModule();
		if (object instanceof JSONObject) {
			Log.i("", "getDataFromNet 1111");
			moduleDataList = null;
		} else {
			Log.i("", "getDataFromNet 222");
			CloudData cloudData = (CloudData) object;
			ArrayList<Module> dataList = (ArrayList<Module>) CloudPlatformsUtils
					.getJSONArray(Module.class, cloudData.getData());
			if (dataList != null) {
				Log.i("",
						"getDataFromNet 333, data size: " + dataList.size());

				// Sorting before building keeps the view order the same as the comparator's order.
				sortModuleByOrder(dataList);

				for (int i = 0; i < dataList.size(); i++) {
					Module module = dataList.get(i);
					if (module != null) {
						ModuleData moduleData = new ModuleData();
						HashMap<String, ArrayList<SaleBook>> bookDataMap = new HashMap<String, ArrayList<SaleBook>>();
						if (mModuleSQLiteData != null) {
							mModuleSQLiteData.insertOrUpdate(module);
						}
						if (module.getTbMobileModuleTagList() != null) {
							ArrayList<SubModule> dataList1 = (ArrayList<SubModule>) CloudPlatformsUtils
									.getJSONArray(SubModule.class,
											module.getTbMobileModuleTagList());
							if (dataList1 != null) {
								Log.i("",
										"getDataFromNet 333, data size: "
												+ dataList.size());

								SubModule subModule;
								ArrayList<SaleBook> saleBookList;
								for (int j = 0; j < dataList1.size(); j++) {
									subModule = dataList1.get(j);
									if (subModule != null) {
										if (mSubModuleSQLiteData != null) {
											mSubModuleSQLiteData.insertOrUpdate(subModule);
										}
										// Only the first sub-module's books are fetched at this
										// point; the other keys stay absent from bookDataMap until
										// a GetSubModuleDataTask fills them.
										if (j == 0) {
											saleBookList = getBooksFromNet(
													module.getId(),
													subModule.getId(),
													getModuleShowNum(module
															.getModuleStyle()));
											bookDataMap.put(subModule.getId(),
													saleBookList);
										}
									}
								}
							}
							moduleData.setModule(module);
							moduleData.setSubModules(dataList1);
							moduleData.setSaleBookMap(bookDataMap);
							moduleDataList.add(moduleData);
						}
					}
				}
				return moduleDataList;

			}
		}
		return moduleDataList;

	}

	/**
	 * Deletes the cached books of this sub-module before fetching, and getBooksFromNet inserts the
	 * fresh ones; when the fetch returns null, the deleted rows are not put back.
	 */
	private ArrayList<SaleBook> getSubModuleDataFromNet(Module module,
			SubModule subModule) {
		Log.i("", "getSubModuleDataFromNet");
			if ((subModule != null) && (subModule.getId() != null)) {
				mSaleBookSQLiteData.clearDataBySubModuleId(subModule.getId()); 
			}
		ArrayList<SaleBook> saleBookList = getBooksFromNet(module.getId(), subModule.getId(),
				getModuleShowNum(module.getModuleStyle()));
		return saleBookList;
	}

	/**
	 * Maps a layout style to the number of books to show: hr6 gives 8 on a pad and 6 on a phone,
	 * vr3withnum 5, l1r2 3 and vr3 6. A null or unknown style gives 0, which makes
	 * getBooksFromNet1 return an empty list.
	 */
	private int getModuleShowNum(String moduleStyle) {
		int showNum = 0;
		if (moduleStyle != null) {
			if (DPSApplication.isPadTemp) {
				if (moduleStyle.equals("hr6")) {
					showNum = 8;
				} else if (moduleStyle.equals("vr3withnum")) {
					showNum = 5;
				} else if (moduleStyle.equals("l1r2")) {
					showNum = 3;
				} else if (moduleStyle.equals("vr3")) {
					showNum = 6;
				}
			} else {
				if (moduleStyle.equals("hr6")) {
					showNum = 6;
				} else if (moduleStyle.equals("vr3withnum")) {
					showNum = 5;
				} else if (moduleStyle.equals("l1r2")) {
					showNum = 3;
				} else if (moduleStyle.equals("vr3")) {
					showNum = 6;
				}
			}
		}
		return showNum;

	}

	/**
	 * Requests one sub-module's resources with the show count and converts each BookResource into
	 * a SaleBook tagged with both ids, upserting each one locally. A JSONObject reply returns
	 * null, and an unparseable data array returns an empty list.
	 */
	private ArrayList<SaleBook> getBooksFromNet(String moduleId,
			String subModuleId, int showNum) {
		Log.i("", "getDataFromNet");
		ArrayList<SaleBook> saleBookList = new ArrayList<SaleBook>();
		SaleBook saleBook;

		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		Object object = cloudPlatformsUtils.getModuleResources(subModuleId,
				showNum);
		if (object instanceof JSONObject) {
			Log.i("", "getDataFromNet 1111");
			saleBookList = null;
		} else {
			Log.i("", "getDataFromNet 222");
			CloudData cloudData = (CloudData) object;
			ArrayList<BookResource> dataList = (ArrayList<BookResource>) CloudPlatformsUtils
					.getJSONArray(BookResource.class, cloudData.getData());
			if (dataList != null) {
				Log.i("",
						"getDataFromNet 333, data size: " + dataList.size());

				BookResource bookResource;
				for (int i = 0; i < dataList.size(); i++) {
					bookResource = dataList.get(i);
					if (bookResource != null) {
						saleBook = new SaleBook();
						saleBook.setSaleBookId(bookResource.getResourceId());
						saleBook.setSaleBookName(bookResource
								.getResourceName());
						saleBook.setPublish(bookResource.getResourcePublish());
						saleBook.setPrice(bookResource.getResourcePrice());
						if (bookResource.getResourceTypeCode() != null) {
							// A non-numeric type code leaves the default book type.
							try {
								saleBook.setBookType(Integer
										.parseInt(bookResource.getResourceTypeCode()));	
							} catch (NumberFormatException e) {
							}
						}
						saleBook.setCoverUrl(bookResource.getResourceIcon());
						saleBook.setOrderNo(bookResource.getOrderNo());
						saleBook.setAuthor(bookResource.getResourceAuthor());
						saleBook.setDiscountPrice(bookResource
								.getResourceDiscountPrice());
						saleBook.setResourceForm(bookResource
								.getResourceForm());
						saleBook.setModuleId(moduleId);
						saleBook.setSubModuleId(subModuleId);
						saleBookList.add(saleBook);
						if (mSaleBookSQLiteData != null) {
							mSaleBookSQLiteData.insertOrUpdate(saleBook);
						}
					}
				}
				return saleBookList;
			}
		}
		return saleBookList;
	}

     @Override
     public void onConfigurationChanged(Configuration newConfig) {
     super.onConfigurationChanged(newConfig);
     if ((mModuleViews != null) && (mModuleViews.size() > 0)) {
     for (ModuleView moduleView : mModuleViews) {
     moduleView.onDirectionChanged(newConfig.orientation);
     }
     }

     }

	/**
	 * Always starts DegreeExamActivity. When the fixed-function JSON is an array, the entry whose
	 * name equals the fixed label adds its parsed DegreeExamBean list and the given type as
	 * extras. With no match, or if parsing throws a JSONException, the activity still starts with
	 * only the extras added up to that point.
	 */
	private void jumptoActivity(int type){
		Intent intent = new Intent(mContext, DegreeExamActivity.class);
		if(!StringUtil.isEmpty(mDegreeExamData)){
			try { 
				JSONArray ja = new JSONArray(mDegreeExamData);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject object = (JSONObject) ja.get(i);
					String name = object.getString("name");
					if("学位考试".equals(name)){
						ArrayList<DegreeExamBean> dataList = (ArrayList<DegreeExamBean>) CloudPlatformsUtils
								.getJSONArray(DegreeExamBean.class, object.getString("data"));
						if (dataList != null) {
							intent.putExtra("exme_test", dataList);
						}
						intent.putExtra("type_view", type);
					}
				}
			} catch (JSONException e) {
				Log.i("examtest", "====解析总列表失败=======" + e.toString());
				e.printStackTrace();
			}
		}
		mContext.startActivity(intent);
	}
	
     /**
      * Posts the login name stored in the "data" preferences (empty when absent) and shows the
      * server's msg, or the error text, as a toast.
      */
     private void signIn() {
	     String loginname = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE).getString("user_name", "");
			NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
			String url = "http://portal.example/clientInterface/tbSginInController/userSignIn.do";
	        netWorkTask.execute(new String[] { url,  "loginName="+loginname,"interfaceSign=YOUR_INTERFACE_SIGN" });
	        netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
				
				@Override
				public void onSuccess(String res) {
					StatusBean statusBean = JsonTool.toBean(res, StatusBean.class);
					if (statusBean != null && !StringUtil.isEmpty(statusBean.msg)) {
						Toast.makeText(getActivity(), statusBean.msg, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onError(String res) {
					Toast.makeText(getActivity(), res+"", Toast.LENGTH_SHORT).show();
				}
			});
     }

     /**
      * Splitting on ':' must give exactly two parts, for example "pkg.name:pkg.name.Main"; a value
      * with no colon, or with more than one, is ignored without any message.
      */
     public void dealAppLink(String appurl,String appName){
     if(!TextUtils.isEmpty(appurl)){
     Log.i("", "dealAppLink: appurl: "+appurl);
     // the address has the form "package:activity"
     String[] urls = appurl.split(":");
    	 if(urls.length==2){
	     String packageName = urls[0];
	     String activityName = urls[1];
	     if(isAppInstalled(mContext,packageName)){
		     Intent intent = new Intent();
		     SharedPreferences sp = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
		     String platform = sp.getString("source_platform", "");
		     String orgcode = sp.getString("source_orgcode", "");
		     String username = sp.getString("source_loginname", "");
		     // The special-cased package is started only when the stored platform is "moodle" and
		     // both the org code and the login name are present, and these are passed as extras.
		     // With that platform but a missing value, nothing happens and no toast is shown.
		     if(packageName.equals("com.galvovex.moodle")){
			     if(!TextUtils.isEmpty(platform)&&platform.equals("moodle")){
				     if(!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(orgcode)){
					     intent.putExtra("mechanismCode", orgcode);
					     intent.putExtra("userName", username);
					     intent.setClassName(packageName, activityName);
					     try{
					     	mContext.startActivity(intent);
					     } catch (Exception e) {
					     	 MyAlertMessage.showToast("打开失败！", mContext);
						 }
				     }
			     }else{
				     MyAlertMessage.showToast("当前用户不是moodle用户!", mContext);
			     }
		     }else{
			     // Other packages are started directly, with the same failure toast as the branch
			     // above.
			     intent.setClassName(packageName, activityName);
			     try{
			     	mContext.startActivity(intent);
			     } catch (Exception e) {
			     	 MyAlertMessage.showToast("打开失败！", mContext);
			     }
		     }
	     }else{
	     		Log.i("","app is not installed");
	     	// The install prompt is shown only when an app name is known.
	     	if(!TextUtils.isEmpty(appName)){
	     		String msg = "请安装" + appName + "!";
	     		MyAlertMessage.showToast(msg, mContext);
	     	}
	     }
     }
     }
     }

     public void gotoMyCourseActivity() {    
     Intent intent = new Intent(mContext, MyCourseActivity.class);
     mContext.startActivity(intent);
     }

     public void gotoSearchActivity() {      
	     Intent intent = new Intent(mContext, SearchActivity.class);
	     mContext.startActivity(intent);
     }

     private void gotoCaptureActivity() {
     Intent intent = new Intent(mContext, CaptureActivity.class);
     // Started for a result with request code 11110.
     startActivityForResult(intent, 11110);
     }

     private void gotoMessageActivity() {
     Intent intent = new Intent(mContext, MessageActivity.class);
     startActivity(intent);
     }

	/**
	 * Lets the host screen show or hide the notice icon directly, bypassing the unread count.
	 */
	public void setMsgNotice(boolean isShow) {  
		if (isShow) {
			mIvTopMsgNotice.setVisibility(View.VISIBLE);
		} else {
			mIvTopMsgNotice.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 判断应该是否安装
	 * @param context
	 * @param packagename
	 * @return
	 */
	public boolean isAppInstalled(Context context, String packagename) {
        // Collects every installed package name and checks it for membership; a null package list
        // leaves the name list empty, so the method returns false.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if(pinfo != null){
            for(int i=0;i<pinfo.size();i++){
                String pn = (pinfo.get(i)).packageName;
                pName.add(pn);
            }
         }
          return pName.contains(packagename);
      }
	/**
	 * Loads mAppResList in the background and updates no views, so the first shortcut button uses
	 * whatever list has loaded by the time it is tapped.
	 */
	class GetAppDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			getAppListData();
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Parses the banner section, then gives the list to the BannerView and shows it only when the
	 * list is non-empty; otherwise the banner keeps its previous state.
	 */
	class GetBannerDataTask1 extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			Log.i("", "pppp ttt time1 banner: " + System.currentTimeMillis());
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			getBannerRawData();
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("", "pppp ttt time2 banner: " + System.currentTimeMillis());

			if ((mBannerView != null) && (mBannerList != null)
					&& (mBannerList.size() != 0)) {
				mBannerView.setData(mBannerList);
				mBannerView.setVisibility(View.VISIBLE);
				
			}
		}

	}

	/**
	 * Older load path: builds modules through getModuleData and initModuleView, ends the refresh,
	 * and resets the gradient bar to its transparent top-of-page look.
	 */
	class GetModuleDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			getModuleData();
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			initModuleView();
			if(mScrollview!=null){
				mScrollview.onRefreshComplete();
				}
			if(mTopLayout1!=null){
				mTopLayout1.getBackground().setAlpha(0);
    			mTopLayout1.setBackground(getActivity().getResources().getDrawable(
    					R.drawable.gradientcolor));
			}
			// The overlay is no longer visible once hidden, so only the first task to finish hides
			// it.
			if (mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE) {
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
				mProgressLayout.setVisibility(View.GONE);
			}

		}

	}

	 /**
	  * Loads the books of every sub-module of one module, through the network or the cache, and
	  * replaces its whole sale-book map, including the first sub-module's entry, before refreshing
	  * that module's view.
	  */
	 class GetSubModuleDataTask extends
	 AsyncTask<String, Integer, String> {
	 private ModuleData moduleData = null;
	
	 public GetSubModuleDataTask(ModuleData moduleData) {
	 this.moduleData = moduleData;
	 }
	
	 @Override
	 protected void onPreExecute() {
	 }
	
	 @Override
	 protected String doInBackground(String... params) {
	 String msg = "";
	 if ((moduleData != null) && (moduleData.getModule() != null)
	 && (moduleData.getSubModules() != null)) {
	 HashMap<String, ArrayList<SaleBook>> saleBookMap = new HashMap<String, ArrayList<SaleBook>>();
	 ArrayList<SaleBook> saleBookList;
	 for (SubModule subModule : moduleData.getSubModules()) {
	 saleBookList = getSubModuleData(
	 moduleData.getModule(), subModule);
	 saleBookMap.put(subModule.getId(), saleBookList);
	 }
	 moduleData.setSaleBookMap(saleBookMap);
	 return msg;
	 }
	
	 return msg;
	 }
	
	 @Override
	 protected void onPostExecute(String result) {
	 // The view is found by module id in the map that initModuleView filled before starting this
	 // task.
	 ModuleView moduleView = mModuleViewsMap.get(moduleData
	 .getModule().getId());
	 moduleView.updateSubModuleView(moduleData);
	 if(mScrollview!=null){
	 mScrollview.onRefreshComplete();
	 }
	 if (mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE) {
	 if (mProgressBar != null) {
	 mProgressBar.setVisibility(View.GONE);
	 }
	 mProgressLayout.setVisibility(View.GONE);
	 }
	 }
	 }

	 /**
	  * Root of the load chain. doInBackground fills the index fields; onPostExecute resets the top
	  * bar, shows the shortcut buttons, and starts the section, banner and app-list tasks plus
	  * loadMsg. Because these run on the thread pool, they can finish in any order.
	  */
	 class GetIndexDataTask1 extends AsyncTask<String, Integer, String> {

		 @Override
		 protected void onPreExecute() {
		 Log.i("", "pppp time1 index: " + System.currentTimeMillis());
		 }
		
		 @Override
		 protected String doInBackground(String... params) {
		 String msg = "";
		 getIndexRawData();
		 return msg;
		 }
		
		 @Override
		 protected void onPostExecute(String result) {
			 isSignInToday = true;
			 if(isSignInToday){
				 mIvSignIn.setVisibility(View.GONE);
			 }else{
				 mIvSignIn.setVisibility(View.VISIBLE);
			 }
		 Log.i("", "pppp time2 index: " + System.currentTimeMillis());
			 if (mScrollview != null) {
				 mScrollview.onRefreshComplete();
			 }
			 // getActivity returns null once the fragment is detached, so the drawable swap is
			 // skipped in that case.
			 if (mTopLayout1 != null) {
				 mTopLayout1.getBackground().setAlpha(0);  
				 if (getActivity() != null) {
					 mTopLayout1.setBackground(getActivity().getResources()
						 .getDrawable(R.drawable.gradientcolor));
				 }
			 }
		 
			 // Only the first two buttons depend on course authority; buttons three to five are
			 // shown after every index load, even a failed one.
			 if (isAppLinkShow) {
				 mIvAppLink1.setVisibility(View.VISIBLE);
				 mIvAppLink2.setVisibility(View.VISIBLE); 
			 } else {
				 mIvAppLink1.setVisibility(View.GONE);
				 mIvAppLink2.setVisibility(View.GONE);
			 }
			
			 mIvAppLink3.setVisibility(View.VISIBLE);
			 mIvAppLink4.setVisibility(View.VISIBLE);
			 mIvAppLink5.setVisibility(View.VISIBLE);
			 
			 // The section tasks start only here, after doInBackground has written the index
			 // fields, so they parse this load's sections.
			 GetRecommendModuleDataTask getRecommendModuleDataTask = new GetRecommendModuleDataTask();
			 getRecommendModuleDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		 
			 GetBannerDataTask1 getBannerDataTask = new GetBannerDataTask1();
			 getBannerDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
			 GetModuleDataTask1 getModuleDataTask = new GetModuleDataTask1();
			 getModuleDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
			 GetAppDataTask getAppDataTask = new GetAppDataTask();
			 getAppDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			 GetGuessLikeModuleDataTask getGuessLikeModuleDataTask = new GetGuessLikeModuleDataTask();
			 getGuessLikeModuleDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
			 // Runs on the UI thread but only starts a NetworkTask, so it does not block.
			 loadMsg();
		}
			
	 }
	
	 /**
	  * Parses the tag-list section into mModuleDataList and rebuilds the main modules. Unlike
	  * initModuleView, it starts no per-sub-module loads, because each sub-module's books come
	  * inline in its tag resource data.
	  */
	 class GetModuleDataTask1 extends AsyncTask<String, Integer, String> {

		 @Override
		 protected void onPreExecute() {
		 Log.i("", "pppp sss222 time1 module: " + System.currentTimeMillis());
		 }
		
		 @Override
		 protected String doInBackground(String... params) {
		 String msg = "";
		 getModuleRawData();
		 return msg;
		 }
		
		 @Override
		 protected void onPostExecute(String result) {
		 Log.i("",
		 "pppp sss222 time2 module: " + System.currentTimeMillis());
		 updateModuleView();
		 if (mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE) {
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
				mProgressLayout.setVisibility(View.GONE);
			}
		 Log.i("", "pppp sss222 time3 module: " + System.currentTimeMillis());
		 }
		
	 }
	
	 /**
	  * Builds the single recommended block from its section and rebuilds its layout, hiding the
	  * overlay if it is still showing.
	  */
	 class GetRecommendModuleDataTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			Log.i("", "pppp sss111 time1 recommend: "
					+ System.currentTimeMillis());
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			getRecommendModuleRawData();
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("", "pppp sss111 time2 recommend: "
					+ System.currentTimeMillis());
			updateRecommendModuleView();
			if (mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE) {
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
				mProgressLayout.setVisibility(View.GONE);
			}
			Log.i("", "pppp sss time3 recommend: " + System.currentTimeMillis());
		}

	}
	
	/**
	 * Same flow as the recommend task, for the guess-you-like section.
	 */
	class GetGuessLikeModuleDataTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			Log.i("", "pppp sss time1 guess: "
					+ System.currentTimeMillis());
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			getGuessLikeModuleRawData();
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("", "pppp sss time2 guess: "
					+ System.currentTimeMillis());
			updateGuessLikeModuleView();
			if (mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE) {
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
				mProgressLayout.setVisibility(View.GONE);
			}
			Log.i("", "pppp sss time3 guess: " + System.currentTimeMillis());
		}

	}

	 /**
	  * Each list holds at most one ModuleData, built around a fixed module by the two parsers
	  * below.
	  */
	 private ArrayList<ModuleData> mRecommendModuleDataList;
	 private ArrayList<ModuleData> mGuessLikeModuleDataList;
	 private LinearLayout mRecommendModuleLayout, mGuessLikeModuleLayout;
	 private ArrayList<ModuleView> mRecommendModuleViews = new ArrayList<ModuleView>();
	 private ArrayList<ModuleView> mGuessLikeModuleViews = new ArrayList<ModuleView>();
	 private HashMap<String, ModuleView> mRecommendModuleViewsMap = new HashMap<String, ModuleView>();
	 private HashMap<String, ModuleView> mGuessLikeModuleViewsMap = new HashMap<String, ModuleView>();
	
	 /**
	  * Always empties the layout first. Non-empty data rebuilds the views and map and shows the
	  * layout; empty or null data hides the layout.
	  */
	 private void updateRecommendModuleView() {
	 Log.i("", "initModuleView");
	 if (mRecommendModuleLayout != null) {
		mRecommendModuleLayout.removeAllViews();
	 }
		 
		 if ((mRecommendModuleDataList != null) && (mRecommendModuleDataList.size() > 0)) {
			 if (mRecommendModuleViewsMap != null) {
				 mRecommendModuleViewsMap.clear();
			 }
			 if (mRecommendModuleViews != null) {
				 mRecommendModuleViews.clear();
			 }
			 
			 View moduleView;
			 for (ModuleData moduleData : mRecommendModuleDataList) {
				 if (moduleData != null && mRecommendModuleViews != null) {
					 moduleView = new ModuleView(mContext, moduleData, "home");
					 mRecommendModuleViews.add((ModuleView) moduleView);
					 mRecommendModuleLayout.addView(moduleView);
					 mRecommendModuleLayout.setVisibility(View.VISIBLE);
					 mRecommendModuleViewsMap.put(moduleData.getModule().getId(), (ModuleView) moduleView);
				 }
			 }
		 } else {
			 mRecommendModuleLayout.setVisibility(View.GONE);
		 } 
	}

	/**
	 * Same as updateRecommendModuleView, and it also recreates the view list if onDestroy has
	 * dropped it.
	 */
	private void updateGuessLikeModuleView() {
		 Log.i("", "initModuleView");
		if (mGuessLikeModuleLayout != null) {
			mGuessLikeModuleLayout.removeAllViews();
		}

		if ((mGuessLikeModuleDataList != null)
				&& (mGuessLikeModuleDataList.size() > 0)) {
			if (mGuessLikeModuleViews != null) {
				mGuessLikeModuleViews.clear();
			}
			if (mGuessLikeModuleViewsMap != null) {
				mGuessLikeModuleViewsMap.clear();
			}
			if (mGuessLikeModuleViews == null) {
				mGuessLikeModuleViews = new ArrayList<ModuleView>();
			}
			
			View moduleView;
			for (ModuleData moduleData : mGuessLikeModuleDataList) {
				if (moduleData != null && mGuessLikeModuleViews != null) {
					moduleView = new ModuleView(mContext, moduleData, "home");
					mGuessLikeModuleViews.add((ModuleView) moduleView);
					mGuessLikeModuleLayout.addView(moduleView);
					mGuessLikeModuleLayout.setVisibility(View.VISIBLE);
					mGuessLikeModuleViewsMap.put(moduleData.getModule().getId(),(ModuleView) moduleView);
				}
			}
		}else{
			mGuessLikeModuleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the other two rebuilds, it never changes visibility, so empty data just leaves the
	 * module layout with no children.
	 */
	private void updateModuleView() {
		Log.i("", "initModuleView");
		if (mModuleLayout != null) {
			mModuleLayout.removeAllViews();
		}
		if ((mModuleDataList != null) && (mModuleDataList.size() > 0)) {
			if (mModuleViews != null) {
				mModuleViews.clear();
			}
			if (mModuleViewsMap != null) {
				mModuleViewsMap.clear();
			}
			View moduleView;
			for (ModuleData moduleData : mModuleDataList) {
				if (moduleData != null && mModuleViews != null) {
					moduleView = new ModuleView(mContext, moduleData, "home");
					mModuleViews.add((ModuleView) moduleView);
					mModuleLayout.addView(moduleView);
					mModuleViewsMap.put(moduleData.getModule().getId(), (ModuleView) moduleView);
				}
			}
		}
	}
	 
	 
	 /**
	  * Blocking call that may return null; getIndexRawData runs it on a background thread.
	  */
	 private JSONObject getIndexDataFromNet() {
	    	CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
	        return cloudPlatformsUtils.getIndexData();
	     }

	/**
	 * Runs on a background thread. With status "1" it copies the index sections into fields;
	 * otherwise, or with no connection, it posts a toast through runOnUiThread. When it fails, the
	 * section fields keep the previous load's values, so the follow-up tasks show the old content
	 * again.
	 */
	private void getIndexRawData() {
		if (HttpUtils.checkWiFiActive(mContext)) {
			Log.i("", "pppp 11111 time index raw: "
					+ System.currentTimeMillis());
			JSONObject object = getIndexDataFromNet();
			try {
				if (null != object) {
					String status = object.getString("status");
					if (null != status && status.equals("1")) {
						
						try {
							// A missing sign-in flag counts as already signed in.
							isSignInToday = object.getBoolean("isSignInToday"); 
						} catch (JSONException e) {
							isSignInToday = true;
						}
						
						
						// getString throws when a key is missing, so a missing section stops the
						// remaining assignments. For example, if tagListData is absent, mBnnerData
						// is updated but the recommend, guess-like and degree-exam fields keep
						// their old values.
						String pltCourseAuthorityData = object
								.getString("pltCourseAuthorityData");

						mBnnerData = object.getString("bannerData");

						mTagListData = object.getString("tagListData");

						mRecommendData = object.getString("recommendData");

						mGuessLikeData = object.getString("GuessYouLikeData");
						
						// This section is optional; if it is missing, the previous value stays.
						try {
							mDegreeExamData = object.getString("fixedFunctionJson");
						} catch (Exception e) {
						}
						// 判断APP入口显示
						if (!StringUtil.isEmpty(pltCourseAuthorityData)) {
							isAppLinkShow = false;
							JSONObject jsonobject = new JSONObject(
									pltCourseAuthorityData);
							String hasPlt = jsonobject
									.getString("hasPltCourseAuthority");
							if (!StringUtil.isEmpty(hasPlt)
									&& hasPlt.equals("1")) {
								Log.i("", "pppp 44444");
								isAppLinkShow = true;
							}
						}

					} else {
						final String error = object.getString("error");
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									MyAlertMessage.showToast(error, mContext);
								}
							});
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						MyAlertMessage.showToast("网络超时，请重试。", mContext);
					}
				});
			}
		}
	}

	

	/**
	 * Needs both an active connection and a non-empty banner section, whose status must be "1"
	 * before its data array becomes mBannerList.
	 */
	private void getBannerRawData() {
		Log.i("", "pppp banner 11111 " + System.currentTimeMillis());
		if (HttpUtils.checkWiFiActive(mContext)
				&& !StringUtil.isEmpty(mBnnerData)) {
			Log.i("", "pppp banner 22222 " + System.currentTimeMillis());
			try {
				JSONObject result = new JSONObject(mBnnerData);
				String bannerStatus = result.getString("status");
				if (!StringUtil.isEmpty(bannerStatus)
						&& bannerStatus.equals("1")) {
					String data = result.getString("data");
					mBannerList = getBannerDataFromNet1(data);
					Log.i("", "pppp banner 33333 " + System.currentTimeMillis());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	 /**
	  * Unlike the banner and tag-list parsers, this one does not check the connection; it parses
	  * whatever section the last index load stored.
	  */
	 private void getRecommendModuleRawData() {
		 Log.i("", "pppp getRecommendModuleRawData 11111 " +System.currentTimeMillis());
		 if (!StringUtil.isEmpty(mRecommendData)) {
			try {
				JSONObject result = new JSONObject(mRecommendData);
				String tagListStatus = result.getString("status");
				if (!StringUtil.isEmpty(tagListStatus)
						&& tagListStatus.equals("1")) {
					String data = result.getString("data");
					mRecommendModuleDataList = getRecommendModuleDataFromNet(data);
				}
				
				Log.i("",
						"pppp getRecommendModuleRawData 22222 " +System.currentTimeMillis());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	 /**
	  * Also runs without a connection check, so it rebuilds from the stored section.
	  */
	 private void getGuessLikeModuleRawData() {
			Log.i("",
					"pppp getGuessLikeModuleRawData 11111 " +System.currentTimeMillis());
			if (!StringUtil.isEmpty(mGuessLikeData)) {
				try {
					JSONObject result = new JSONObject(mGuessLikeData);
					String tagListStatus = result.getString("status");
					if (!StringUtil.isEmpty(tagListStatus)
							&& tagListStatus.equals("1")) {
						String data = result.getString("data");
						mGuessLikeModuleDataList = getGuessLikeModuleDataFromNet(data);
					}
					
					Log.i("",
							"pppp getGuessLikeModuleRawData 22222 " +System.currentTimeMillis());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * Without a connection mModuleDataList is left as it was, and GetModuleDataTask1 then rebuilds
	 * the same modules.
	 */
	private void getModuleRawData() {
		if (HttpUtils.checkWiFiActive(mContext)) {
			Log.i("",
					"pppp getModuleRawData 11111 " + System.currentTimeMillis());
			if (!StringUtil.isEmpty(mTagListData)) {
				try {
					JSONObject result = new JSONObject(mTagListData);
					String tagListStatus = result.getString("status");
					if (!StringUtil.isEmpty(tagListStatus)
							&& tagListStatus.equals("1")) {
						String data = result.getString("data");
						mModuleDataList = getModuleDataFromNet1(data);
					}

					Log.i("",
							"pppp getModuleRawData 22222 "
									+ System.currentTimeMillis());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
    /**
     * Clears the local banner table, then parses the data array into banners and drops null
     * entries; an unparseable array gives an empty list.
     */
    private ArrayList<Banner> getBannerDataFromNet1(String data) {
		Log.i("", "getBannerDataFromNet1");
		ArrayList<Banner> bannerDataList = new ArrayList<Banner>();

		Log.i("", "getBannerDataFromNet 222");
		if (mBannerSQLiteData != null) {
			mBannerSQLiteData.clearTableData();
		}

		ArrayList<Banner> dataList = (ArrayList<Banner>) CloudPlatformsUtils
				.getJSONArray(Banner.class, data);
		if (dataList != null) {
			Log.i("", "getBannerDataFromNet 333, data size: " + dataList.size());
			Banner banner;
			for (int i = 0; i < dataList.size(); i++) {
				banner = dataList.get(i);
				if (banner != null) {
					bannerDataList.add(banner);
				}
			}
			return bannerDataList;
		}

		return bannerDataList;
	}

    private void getModuleDataFromSql() {
		if (mModuleSQLiteData != null) {
			ArrayList<Module> moduleList = (ArrayList<Module>) mModuleSQLiteData
					.getModules();
			if ((moduleList != null) && (moduleList.size() > 0)) {
				ArrayList<SaleBook> saleBookList;
				if (mModuleDataList == null) {
					mModuleDataList = new ArrayList<ModuleData>();
				}
				mModuleDataList.clear();
				for (Module module : moduleList) {
					if (mSubModuleSQLiteData != null) {
						ArrayList<SubModule> subModuleList = (ArrayList<SubModule>) mSubModuleSQLiteData
								.getSubModulesByModuleId(module.getId());
						if ((subModuleList != null)
								&& (subModuleList.size() > 0)) {
							HashMap<String, ArrayList<SaleBook>> saleBookMap = new HashMap<String, ArrayList<SaleBook>>();
							for (SubModule subModule : subModuleList) {
								saleBookList = (ArrayList<SaleBook>) mSaleBookSQLiteData
										.getSaleBooksByModuleId(
												subModule.getId(),
												getModuleShowNum(module
														.getModuleStyle()));
								saleBookMap.put(subModule.getId(), saleBookList);
							}
							ModuleData moduleData = new ModuleData();
							moduleData.setModule(module);
							moduleData.setSubModules(subModuleList);
							moduleData.setSaleBookMap(saleBookMap);
							mModuleDataList.add(moduleData);
						}
					}
				}
			}
		}
		if (mModuleDataList != null) {
			int size = mModuleDataList.size();
		}

	}

	/**
	 * Wraps the recommend section in a fixed module and sub-module, both with id "recommend".
	 * Style hr6 caps it at 6 books on a phone and 8 on a pad, and the returned list always holds
	 * exactly one ModuleData.
	 */
	private ArrayList<ModuleData> getRecommendModuleDataFromNet(String data) {
		Log.i("", "getRecommendModuleDataFromNet");
		ArrayList<ModuleData> moduleDataList = new ArrayList<ModuleData>();
		ArrayList<SubModule> subModuleList = new ArrayList<SubModule>();

		Log.i("", "getRecommendModuleDataFromNet 222");
		Module module;
		module = new Module();
		module.setId("recommend");
		module.setModuleName("推荐资源");
		module.setColumnCode("");
		module.setModuleStyle("hr6");
		module.setIsShowModuleName("1");
		module.setIsSingleKeyword("1");
		module.setIson("1");
		module.setOrderNo("1");

		SubModule subModule = new SubModule();
		subModule.setId("recommend");
		subModule.setModuleId("recommend");
		subModule.setModuleName("推荐资源");
		subModule.setColumnCode("");
		subModule.setIson("1");
		subModule.setOrderNo("1");
		subModuleList.add(subModule);
		ModuleData moduleData;
		ArrayList<SaleBook> saleBookList;

		moduleData = new ModuleData();
		HashMap<String, ArrayList<SaleBook>> bookDataMap = new HashMap<String, ArrayList<SaleBook>>();
		saleBookList = getBooksFromNet1(module.getId(), subModule.getId(),
				data, getModuleShowNum(module.getModuleStyle()));
		bookDataMap.put(subModule.getId(), saleBookList);
		moduleData.setModule(module);
		moduleData.setSubModules(subModuleList);
		moduleData.setSaleBookMap(bookDataMap);
		moduleDataList.add(moduleData);

		return moduleDataList;

	}

	/**
	 * Same wrapping with id "guesslike"; style vr3 caps the block at 6 books on any device.
	 */
	private ArrayList<ModuleData> getGuessLikeModuleDataFromNet(String data) {
		Log.i("", "getGuessLikeModuleDataFromNet");
		ArrayList<ModuleData> moduleDataList = new ArrayList<ModuleData>();
		ArrayList<SubModule> subModuleList = new ArrayList<SubModule>();

		Log.i("", "getGuessLikeModuleDataFromNet 222");
		Module module;
		module = new Module();
		module.setId("guesslike");
		module.setModuleName("猜你喜欢");
		module.setColumnCode("");
		module.setModuleStyle("vr3");
		module.setIsShowModuleName("1");
		module.setIsSingleKeyword("1");
		module.setIson("1");
		module.setOrderNo("1");

		SubModule subModule = new SubModule();
		subModule.setId("guesslike");
		subModule.setModuleId("guesslike");
		subModule.setModuleName("猜你喜欢");
		subModule.setColumnCode("");
		subModule.setIson("1");
		subModule.setOrderNo("1");
		subModuleList.add(subModule);
		ModuleData moduleData;
		ArrayList<SaleBook> saleBookList;

		moduleData = new ModuleData();
		HashMap<String, ArrayList<SaleBook>> bookDataMap = new HashMap<String, ArrayList<SaleBook>>();
		saleBookList = getBooksFromNet1(module.getId(), subModule.getId(),
				data, getModuleShowNum(module.getModuleStyle()));
		bookDataMap.put(subModule.getId(), saleBookList);
		moduleData.setModule(module);
		moduleData.setSubModules(subModuleList);
		moduleData.setSaleBookMap(bookDataMap);
		moduleDataList.add(moduleData);

		return moduleDataList;
	}

	/**
	 * Parses the tag-list array, sorts the modules, and builds a ModuleData for each module that
	 * has a tag list, taking books from each sub-module's inline resource data. Nothing is written
	 * to the database. If the tag list fails to parse, the module is still added, with null
	 * sub-modules and an empty map.
	 */
	private ArrayList<ModuleData> getModuleDataFromNet1(String data) {
		Log.i("", "getDataFromNet");
		ArrayList<ModuleData> moduleDataList = new ArrayList<ModuleData>();
		ArrayList<Module> dataList;
		ArrayList<SubModule> dataList1;

		Log.i("", "getDataFromNet 222");
		dataList = (ArrayList<Module>) CloudPlatformsUtils.getJSONArray(
				Module.class, data);
		if (dataList != null) {
			Log.i("", "getDataFromNet 333, data size: " + dataList.size());

			sortModuleByOrder(dataList);

			Module module;
			for (int i = 0; i < dataList.size(); i++) {
				module = dataList.get(i);
				if (module != null) {
					ModuleData moduleData = new ModuleData();
					HashMap<String, ArrayList<SaleBook>> bookDataMap = new HashMap<String, ArrayList<SaleBook>>();
					if (module.getTbMobileModuleTagList() != null) {
						dataList1 = (ArrayList<SubModule>) CloudPlatformsUtils
								.getJSONArray(SubModule.class,
										module.getTbMobileModuleTagList());
						if (dataList1 != null) {
							Log.i("", "getDataFromNet 333, data size: "
									+ dataList.size());
							SubModule subModule;
							ArrayList<SaleBook> saleBookList;
							for (int j = 0; j < dataList1.size(); j++) {
								subModule = dataList1.get(j);
								if (subModule != null) {
										saleBookList = getBooksFromNet1(
												module.getId(),
												subModule.getId(),
												subModule.getTagResourceData(),
												getModuleShowNum(module.getModuleStyle()));
										bookDataMap.put(subModule.getId(),
												saleBookList);
								}
							}
						}
						moduleData.setModule(module);
						moduleData.setSubModules(dataList1);
						moduleData.setSaleBookMap(bookDataMap);
						moduleDataList.add(moduleData);
					}
				}
			}
			return moduleDataList;

		}
		return moduleDataList;
	}

	/**
	 * A null data string gives null; otherwise the result holds at most showNum books, in server
	 * order, and a non-numeric type code becomes 0.
	 */
	private ArrayList<SaleBook> getBooksFromNet1(String moduleId,
			String subModuleId, String data, int showNum) {
		Log.i("", "getBooksFromNet1");

		if(data==null)
			return null;
		
		ArrayList<SaleBook> saleBookList = new ArrayList<SaleBook>();
		SaleBook saleBook;
		BookResource bookResource;

		if (data != null) {
			ArrayList<BookResource> dataList = (ArrayList<BookResource>) CloudPlatformsUtils
					.getJSONArray(BookResource.class, data);
			if (dataList != null) {
				Log.i("",
						"getDataFromNet 333, data size: " + dataList.size());
				bookResource = null;
				for (int i = 0; i < dataList.size(); i++) {
					// The cap counts array positions, not books kept: with showNum 6 and a null
					// entry at position 2, only five books come back.
					if(i>=showNum){
						break;
					}
					bookResource = dataList.get(i);
					if (bookResource != null) {
						saleBook = new SaleBook();
						saleBook.setSaleBookId(bookResource.getResourceId());
						saleBook.setSaleBookName(bookResource
								.getResourceName());
						saleBook.setPublish(bookResource.getResourcePublish());
						saleBook.setPrice(bookResource.getResourcePrice());
						if (bookResource.getResourceTypeCode() != null) {
							try {
								saleBook.setBookType(Integer
										.parseInt(bookResource
												.getResourceTypeCode()));
							} catch (Exception e) {
								saleBook.setBookType(0);
							}
						}
						saleBook.setCoverUrl(bookResource.getResourceIcon());
						saleBook.setOrderNo(bookResource.getOrderNo());
						saleBook.setAuthor(bookResource.getResourceAuthor());
						saleBook.setDiscountPrice(bookResource
								.getResourceDiscountPrice());
						saleBook.setResourceForm(bookResource
								.getResourceForm());
						saleBook.setModuleId(moduleId);
						saleBook.setSubModuleId(subModuleId);
						saleBook.setGoodsFormAlias(bookResource.getGoods_form_alias());
						saleBookList.add(saleBook);
					}
				}
			}
		}
		return saleBookList;
	}

	/**
	 * Sorts in place with the shared module comparator; lists of zero or one entries are left
	 * untouched.
	 */
	private void sortModuleByOrder(ArrayList<Module> moduleList) {
		if ((moduleList != null) && (moduleList.size() > 1)) {
			Collections.sort(moduleList, ComparatorUtils.moduleComparator);
		}
	}
	
	boolean isInitDone = false;
	/**
	 * One listener for every clickable view, dispatching on view id. The first button acts only
	 * when the app list has loaded, using its first entry; buttons three to five open the
	 * degree-exam screen, the guide page and a web page.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.et_topmenu_search:
				gotoSearchActivity();
				break;
			case R.id.tv_topmenu_right:
				gotoMessageActivity();
				break;
			case R.id.tv_topmenu_left:
				gotoCaptureActivity();
				break;
			case R.id.iv_sign_in:
				signIn();
				break;
			case R.id.iv_applink_1:
				Log.i("", "iv_applink_1");
				if (mAppResList != null && mAppResList.size() > 0) {
					Log.i("", "iv_applink_1 111");
					dealAppLink(mAppResList.get(0).getApplicationAddress(),mAppResList.get(0).getApplicationName());
				}
				break;
			case R.id.iv_applink_2:
				gotoMyCourseActivity();
				break;
			case R.id.iv_applink_3:
				jumptoActivity(1);
				break;
			case R.id.iv_applink_4:
				// getActivity must be non-null here; a click only arrives while the view is
				// attached, which keeps it set.
				Intent intent = new Intent(getActivity(), WebsActivity.class);
				intent.putExtra("web_url", PATH);
				intent.putExtra("web_title", "打印指南");
				getActivity().startActivity(intent);
				break;
			case R.id.iv_applink_5:
				Intent intent1 = new Intent(getActivity(), Html5Activity.class);
				intent1.putExtra("url", "https://www.wjx.cn/jq/46251623.aspx");
				getActivity().startActivity(intent1);
				break;
			default:
				break;
			}
		}
	};

}
