/*
 * Builds and runs a home screen that shows a banner carousel, a stack of module views filled with
 * book entries, and a row of app links, taking its data from a cloud service when Wi-Fi is active
 * and from local SQLite tables otherwise. onCreateView opens the table helpers and initView wires
 * the views, then loadData starts GetIndexDataTask1, which fetches one combined index response in
 * the background and keeps its banner and tag-list parts as raw JSON strings in fields. When that
 * task finishes on the UI thread it starts the banner, module and app tasks, which parse those
 * strings, replace the cached tables, and pass the results to the views through shared fields such
 * as mBannerList and mModuleDataList. Scrolling fades the top bar from transparent to opaque over
 * the banner, and lifecycle callbacks start and stop the banner's auto-scroll and close the table
 * helpers.
 */
package com.galvovex.dps.main.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import com.galvovex.dps.base.code.CaptureActivity;
import com.galvovex.dps.db.cf.business.AppResSQLiteDatabase;
import com.galvovex.dps.db.cf.business.BannerSQLiteDatabase;
import com.galvovex.dps.db.cf.business.ModuleSQLiteDatabase;
import com.galvovex.dps.db.cf.business.SaleBookSQLiteDatabase;
import com.galvovex.dps.db.cf.business.SubModuleSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.Banner;
import com.galvovex.dps.db.cf.entity.Module;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.db.cf.entity.SubModule;
import com.galvovex.dps.db.cloudplatforms.entity.AppRes;
import com.galvovex.dps.db.cloudplatforms.entity.BookResource;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.my.MessageActivity;
import com.galvovex.dps.utils.ComparatorUtils;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.view.pullable.PullToRefreshLayout;
import com.galvovex.dps.view.pullable.PullableScrollView;
import com.galvovex.dps.view.viewpager.BannerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the pull layout in initView, so a pull-down calls onRefresh, which reruns the
 * whole loadData chain, while a pull-up only completes after a delay.
 */
public class HomeFragmentOld extends Fragment implements PullToRefreshLayout.OnRefreshListener {

    private View mView;
    private Context mContext;
    private LayoutInflater mInflater;
    private RelativeLayout mProgressLayout;
    private ProgressBar mProgressBar;

    private PullToRefreshLayout mPullToRefreshLayout;

    private PullableScrollView mScrollview;

    private RelativeLayout mTopLayout;
    private RelativeLayout mTopLayout1;

    private LinearLayout mLinkAppLayout;

    private LinearLayout mModuleLayout;

    private BannerView mBannerView;

    private ArrayList<String> listImg = new ArrayList<String>();
    private int mHeaderHeight;

    private int mOldIndex = 0;
    private int mCurIndex = 0;

    private ModuleSQLiteDatabase mModuleSQLiteData;
    private SubModuleSQLiteDatabase mSubModuleSQLiteData;
    private SaleBookSQLiteDatabase mSaleBookSQLiteData;
    private BannerSQLiteDatabase mBannerSQLiteData;
    private AppResSQLiteDatabase mAppResSQLiteData;

    /**
     * Written on background threads by the module loaders and read on the UI thread by
     * initModuleView and updateModuleView once a task finishes. The network loaders replace it
     * with a new list, or with null after a failed fetch, while getModuleData and
     * getModuleDataFromSql clear and refill the existing list in place.
     */
    private ArrayList<ModuleData> mModuleDataList;

    /**
     * Filled in a task's doInBackground and shown in its onPostExecute; a null or empty value
     * leaves the banner view with whatever it held before.
     */
    private ArrayList<Banner> mBannerList;
    /**
     * Only the first entry is read, by the first app-link click; until GetAppDataTask has stored a
     * list, that click does nothing.
     */
    private ArrayList<AppRes> mAppResList;

    /**
     * Holds the views built by the last rebuild so that orientation changes can be forwarded to
     * each of them.
     */
    private ArrayList<ModuleView> mModuleViews = new ArrayList<ModuleView>();
    /**
     * Keyed by module id so a finished GetSubModuleDataTask can find the view for its module; if
     * two modules share an id, only the later view is kept here.
     */
    private HashMap<String, ModuleView> mModuleViewsMap = new HashMap<String, ModuleView>();

    private EditText mEtSearch;
    private ImageView mIvAppLink1;
    private ImageView mIvAppLink2;

    private TextView mTvTopmenuLeft;
    private TextView mTvTopmenuRight;

    private ImageView mIvTopMsgNotice;

    /**
     * Set in the background from the index response and read in onPostExecute; it turns true only
     * when the course-authority flag equals "1", and once the link row has been shown, only a new
     * initView hides it again.
     */
    private boolean isAppLinkShow = false;

    private TextView mTvMsg;

    private GradientDrawable mGradientDrawable;

    boolean isInitDone = false;

    /**
     * The five table helpers are created before initView because initView ends by calling
     * loadData, whose background work reads and writes these tables; mContext must be set by then
     * as well, since every network helper is built from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("onCreateView", "onCreateView:");
        mView = inflater.inflate(R.layout.fragment_home_old, container, false);
        Log.v("onViewCreated", "onViewCreated:");
        mContext = getActivity();

        mInflater = LayoutInflater.from(getActivity());
        mModuleSQLiteData = new ModuleSQLiteDatabase(mContext);
        mSubModuleSQLiteData = new SubModuleSQLiteDatabase(mContext);
        mSaleBookSQLiteData = new SaleBookSQLiteDatabase(mContext);
        mBannerSQLiteData = new BannerSQLiteDatabase(mContext);
        mAppResSQLiteData = new AppResSQLiteDatabase(mContext);
        initView();
        return mView;
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * setUserVisibleHint can arrive before onCreateView has run, which is why the views are
     * null-checked. On becoming visible while the scroll position is within 20 pixels of the top,
     * the top bar is made transparent with the first gradient; on becoming hidden it is made fully
     * opaque and given the second gradient.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("", "setUserVisibleHint: ");
        if (isVisibleToUser) {
            Log.i("", "setUserVisibleHint: 3333");

            // A scroll of 15 pixels counts as being at the top and resets the bar, while 25 leaves
            // the current fade as it is.
            if (mTopLayout1 != null && mScrollview != null && mScrollview.getScrollY() <= 20) {
                mTopLayout.getBackground().setAlpha(0);
                mTopLayout1.getBackground().setAlpha(0);
                mTopLayout1.setBackground(getResources().getDrawable(R.drawable.gradientcolor));
            }
        } else {
            if (mTopLayout1 != null) {
                mTopLayout1.getBackground().setAlpha(255);
                mTopLayout1.setBackground(getResources().getDrawable(R.drawable.gradientcolor1));
            }
            if (mTopLayout != null) {
                mTopLayout.getBackground().setAlpha(255);
                mTopLayout1.setBackground(getResources().getDrawable(R.drawable.gradientcolor1));
            }
        }
    }

    /**
     * Looks up and wires every view, hides the parts that depend on loaded data (the banner, the
     * app-link row and its two icons) and shows the progress overlay, then starts loading; each
     * hidden part is revealed later by the task that loads its data.
     */
    private void initView() {

        mProgressLayout = (RelativeLayout) mView.findViewById(R.id.progress_layout);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressBar = (ProgressBar) mView.findViewById(com.syteria.readerx.R.id.progress_bar);

        // The switch in mClickListener has no case for this id, so the click does nothing, but
        // registering a listener makes the overlay clickable, so it takes the touches that would
        // otherwise reach the views beneath it while loading.
        mProgressLayout.setOnClickListener(mClickListener);

        mPullToRefreshLayout = (PullToRefreshLayout) mView.findViewById(R.id.refresh_view);
        mPullToRefreshLayout.setOnRefreshListener(this);
        // Puts the pull layout at its resting offset; onResume repeats this each time the screen
        // comes back.
        mPullToRefreshLayout.scrollTo(0, 0);

        mTopLayout1 = (RelativeLayout) mView.findViewById(R.id.top_layout_gradient);
        mTopLayout = (RelativeLayout) mView.findViewById(com.syteria.readerx.R.id.top_layout);

        mLinkAppLayout = (LinearLayout) mView.findViewById(R.id.link_app_layout);
        mLinkAppLayout.setVisibility(View.INVISIBLE);
        mModuleLayout = (LinearLayout) mView.findViewById(R.id.module_layout);
        mBannerView = (BannerView) mView.findViewById(R.id.bannerview);

        mBannerView.setVisibility(View.INVISIBLE);

        mScrollview = (PullableScrollView) mView.findViewById(R.id.listview_placemore);

        mIvAppLink1 = (ImageView) mView.findViewById(R.id.iv_applink_1);
        mIvAppLink2 = (ImageView) mView.findViewById(R.id.iv_applink_2);
        mIvAppLink1.setVisibility(View.INVISIBLE);
        mIvAppLink2.setVisibility(View.INVISIBLE);


        mEtSearch = (EditText) mView.findViewById(R.id.et_topmenu_search);
        mTvTopmenuLeft = (TextView) mView.findViewById(R.id.tv_topmenu_left);
        mTvTopmenuRight = (TextView) mView.findViewById(R.id.tv_topmenu_right);

        mIvTopMsgNotice = (ImageView) mView.findViewById(R.id.iv_right_image);

        mTvTopmenuLeft.setOnClickListener(mClickListener);
        mTvTopmenuRight.setOnClickListener(mClickListener);
        mIvAppLink1.setOnClickListener(mClickListener);
        mIvAppLink2.setOnClickListener(mClickListener);
        mEtSearch.setOnClickListener(mClickListener);
        // The bar starts fully transparent over the banner; the scroll listener below raises the
        // alpha as the content moves up.
        mTopLayout.getBackground().setAlpha(0);
        // When the pull layout reports true, the top bar is removed from layout; on false the
        // banner and the bar are made visible again, the banner even if it has no data yet.
        mPullToRefreshLayout.setOnReflushListener(new PullToRefreshLayout.OnReflushListener() {
            @Override
            public void isShow(boolean hide) {
                if (hide) {
                    mTopLayout.setVisibility(View.GONE);
                } else {
                    if (mBannerView != null) {
                        mBannerView.setVisibility(View.VISIBLE);
                    }
                    mTopLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mScrollview.setOnScrollChangedListener(new PullableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {

                // Does nothing until the banner has been laid out with a height. The fade range is
                // the banner height minus the gradient bar's height; inside it the alpha grows
                // linearly from 0 to just under 200, and past it both bars jump to 255 and the
                // gradient is replaced by a solid colour.
                if (mBannerView != null && mBannerView.getHeight() > 0) {
                    int lHeight = mBannerView.getHeight() - mTopLayout1.getHeight();
                    if (t < lHeight) {
                        // Float division keeps the fraction: with a 400-pixel banner and a
                        // 100-pixel bar, lHeight is 300, so t = 150 gives 150 / 300 * 200 = 100,
                        // and t = 299 gives 199.
                        int progress = (int) ((new Float(t) / new Float(lHeight)) * 200);
                        mTopLayout.getBackground().setAlpha(progress);
                        mTopLayout1.getBackground().setAlpha(progress);
                        // Only an exact scroll of 0 brings back the first gradient drawable; every
                        // other position in the range uses the second one.
                        if (progress == 0) {
                            mTopLayout1.setBackground(getResources().getDrawable(R.drawable.gradientcolor));
                        } else {
                            mTopLayout1.setBackground(getResources().getDrawable(R.drawable.gradientcolor1));
                        }
                    } else {
                        // If the banner is no taller than the bar, lHeight is 0 or less, so any
                        // non-negative t lands here and the bar turns opaque at once.
                        mTopLayout.getBackground().setAlpha(255);
                        mTopLayout1.getBackground().setAlpha(255);
                        mTopLayout1.setBackgroundColor(getResources().getColor(R.color.text_blue));
                    }

                }
            }
        });

        // Raised within its parent so that it draws above its sibling views until one of the tasks
        // hides it.
        if (mProgressLayout != null) {
            mProgressLayout.setVisibility(android.view.View.VISIBLE);
            mProgressLayout.bringToFront();
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        // Called last so that every view field is assigned before any task's onPostExecute can
        // touch them.
        loadData();
    }

    public void setInitDone(boolean initDone) {
        isInitDone = initDone;
    }

    /**
     * Every call, including each pull-to-refresh, starts a new GetIndexDataTask1 chain. With
     * execute() these tasks share AsyncTask's default serial executor, so the index fetch and the
     * banner, module and app tasks it starts run one after another rather than in parallel.
     */
    public void loadData() {
        Log.i("", "loadData");
        GetIndexDataTask1 getIndexDataTask = new GetIndexDataTask1();
        getIndexDataTask.execute();
    }

    /**
     * Rebuilds one ModuleView per non-null entry of mModuleDataList, then starts a
     * GetSubModuleDataTask for every module from index 1 on, which loads books for all of that
     * module's sub-modules; the module at index 0 keeps whatever books the loader put in its map.
     * A null or empty list removes the views from the layout but returns before the view list and
     * map are cleared, so they keep the previous views.
     */
    private void initModuleView() {
        Log.i("", "initModuleView");
        if (mModuleLayout != null) {
            mModuleLayout.removeAllViews();
        }

        if (mModuleDataList == null || mModuleDataList.size() <= 0) {
            return;
        }

        mModuleViews.clear();
        mModuleViewsMap.clear();

        for (ModuleData moduleData : mModuleDataList) {
            if (moduleData != null) {
                ModuleView moduleView = new ModuleView(mContext, moduleData, "home");
                mModuleViews.add(moduleView);
                mModuleLayout.addView(moduleView);
                mModuleViewsMap.put(moduleData.getModule().getId(), moduleView);
            }
        }

        // 第一个模块之外的子模块数据异步加载
        for (int i = 1; i < mModuleDataList.size(); i++) {
            ModuleData moduleData = mModuleDataList.get(i);
            if (moduleData != null) {
                GetSubModuleDataTask getSubModuleDataTask = new GetSubModuleDataTask(moduleData);
                getSubModuleDataTask.execute();
            }
        }


    }

    /**
     * 首页banner数据
     *
     * @return
     */
    private Object getBannerFromNet() {
        // Returns either a JSONObject, which the callers treat as a failed request, or a CloudData
        // whose data string holds the banner array.
        CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
        return cloudPlatformsUtils.getBanners();
    }

    /**
     * 从网络获得首页banner数据
     */
    private ArrayList<Banner> getBannerDataFromNet() {
        // On a JSONObject result it returns null without touching the cache. Otherwise it empties
        // the banner table, upserts each parsed banner and returns what the table holds for type
        // "index", so the caller gets the table's selection rather than the parsed list; a
        // response that parses to null still empties the table. With no banner helper the empty
        // list created first is returned.
        Log.i("", "getBannerDataFromNet");
        ArrayList<Banner> bannerList = new ArrayList<Banner>();

        Object object = getBannerFromNet();
        if (object instanceof JSONObject) {
            Log.i("", "getBannerDataFromNet 1111");
            return null;
        } else {
            Log.i("", "getBannerDataFromNet 222");

            if (mBannerSQLiteData != null) {
                mBannerSQLiteData.clearTableData();
            }

            // Any result that is not a JSONObject is cast to CloudData here.
            ArrayList<Banner> dataList = (ArrayList) CloudPlatformsUtils.getJSONArray(Banner.class, ((CloudData) object).getData());
            if (dataList != null) {
                Log.i("", "getBannerDataFromNet 333, data size: " + dataList.size());
                for (int i = 0; i < dataList.size(); i++) {
                    Banner data = dataList.get(i);
                    if (data != null) {
                        Log.i("", "dataList " + i + " -id: " + data.getId());
                        Log.i("", "dataList " + i + " -getColumnName: " + data.getColumnName());
                        Log.i("", "dataList " + i + " -getBannerPic: " + data.getBannerPic());
                        Log.i("", "dataList " + i + " -getColumnCode: " + data.getColumnCode());
                        Log.i("", "dataList " + i + " -getIsShow: " + data.getIsShow());
                        Log.i("", "dataList " + i + " -getSchoolCode: " + data.getSchoolCode());
                        Log.i("", "dataList " + i + " -getUrl: " + data.getUrl());
                        Log.i("", "dataList " + i + " -getIsHomeSchoolBanner: " + data.getIsHomeSchoolBanner());
                        Log.i("", "dataList " + i + " -getOrderNo: " + data.getOrderNo());

                        if (mBannerSQLiteData != null) {
                            mBannerSQLiteData.insertOrUpdate(data);
                        }
                    }
                }
            }
        }

        if (mBannerSQLiteData != null) {
            bannerList = (ArrayList) mBannerSQLiteData.getBannerByType("index");
        }

        return bannerList;
    }

    /**
     * 获取首页banner数据
     */
    private void getBannerData() {
        // Only a Wi-Fi connection counts as online here; any other connection reads the cached
        // banners. A failed network request sets mBannerList to null, which GetBannerDataTask's
        // onPostExecute skips.
        if (HttpUtils.checkWiFiActive(mContext)) {
            mBannerList = getBannerDataFromNet();

        } else {
            if (mBannerSQLiteData != null) {
                mBannerList = (ArrayList) mBannerSQLiteData.getBannerByType("index");
            }
        }
    }

    @Override
    public void onStop() {
        // Paired with the start in onResume; onPause stops the auto-scroll as well.
        if (mBannerView != null) {
            mBannerView.stopAutoScroll();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns the pull layout to its resting offset each time the fragment resumes.
        mPullToRefreshLayout.scrollTo(0, 0);

        if (mBannerView != null) {
            mBannerView.startAutoScroll();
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

        // Releases the banner and closes the table helpers, setting each field to null; many
        // loaders test these fields for null before using them, and GetIndexDataTask1 and
        // GetModuleDataTask1 return early once getActivity is null.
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

        super.onDestroy();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Reruns the full load; the pull indicator is completed in GetIndexDataTask1's
        // onPostExecute as soon as the index fetch returns, before the banner and module tasks it
        // starts have finished.
        Log.i("", "onRefresh");
        loadData();
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // No data is loaded for a pull-up; the layout is told it finished after 2000 milliseconds,
        // posted through a Handler on the main thread's looper.
        Log.i("", "onLoadMore");
        mPullToRefreshLayout = pullToRefreshLayout;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 千万别忘了告诉控件加载完毕了哟！
                pullToRefreshLayout.complete();
            }
        }, 2000);
    }

    private Object getAppsList() {
        // Same contract as the banner and module requests: a JSONObject on failure, otherwise a
        // CloudData holding the app array.
        CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
        return cloudPlatformsUtils.getAppsList();
    }

    /**
     * 获取应用列表
     *
     * @return
     */
    private ArrayList<AppRes> getAppListFromNet() {
        // Unlike the banner loader it does not empty the app table first, so entries missing from
        // a new response stay cached; each parsed app is upserted and the parsed list itself is
        // returned. A JSONObject result returns null and leaves the cache untouched.
        Log.i("", "getAppListFromNet");
        ArrayList<AppRes> dataList = null;
        Object object = getAppsList();

        if (object instanceof JSONObject) {
            Log.i("", "getAppListFromNet 1111");

        } else {
            Log.i("", "getAppListFromNet 222");
            dataList = (ArrayList) CloudPlatformsUtils.getJSONArray(AppRes.class, ((CloudData) object).getData());
            if (dataList != null) {
                Log.i("", "getAppListFromNet 333, data size: " + dataList.size());
                for (int i = 0; i < dataList.size(); i++) {
                    AppRes data = dataList.get(i);
                    if (data != null) {
                        Log.i("", "dataList " + i + " -id: " + data.getId());
                        Log.i("", "dataList " + i + " -getApplicationName: " + data.getApplicationName());
                        Log.i("", "dataList " + i + " -getApplicationIcon: " + data.getApplicationIcon());
                        Log.i("", "dataList " + i + " -getApplicationType: " + data.getApplicationType());
                        Log.i("", "dataList " + i + " -getApplicationDesc: " + data.getApplicationDesc());
                        Log.i("", "dataList " + i + " -getApplicationAddress: " + data.getApplicationAddress());
                        Log.i("", "dataList " + i + " -getCreatetime: " + data.getCreatetime());

                        if (mAppResSQLiteData != null) {
                            mAppResSQLiteData.insertOrUpdate(data);
                        }
                    }
                }
            }
        }
        return dataList;
    }

    /**
     * 获取应用列表数据
     */
    private void getAppListData() {
        // Picks network or cache by Wi-Fi state, as for banners; the result is only stored in
        // mAppResList and nothing is redrawn.
        if (HttpUtils.checkWiFiActive(mContext)) {
            mAppResList = getAppListFromNet();

        } else {
            if (mAppResSQLiteData != null) {
                mAppResList = (ArrayList) mAppResSQLiteData.getAppResList();
            }
        }
    }

    /**
     * 获取首页其他栏目数据
     */
    private void getModuleData() {
        // The Wi-Fi path delegates to getModuleDataFromNet. The offline path rebuilds the list
        // from the module, sub-module and book tables, skips modules with no cached sub-modules,
        // and loads books only for the first module that has sub-modules; the rest get empty maps
        // and depend on the GetSubModuleDataTask runs that initModuleView starts. For modules A
        // with no sub-modules, B with two and C with one, the list is [B, C], B gets books for
        // both sub-modules, and C gets an empty map and is then loaded as index 1.
        if (HttpUtils.checkWiFiActive(mContext)) {
            mModuleDataList = getModuleDataFromNet();

        } else {
            if (mModuleSQLiteData != null) {
                // If the cache holds no modules, the current list is left as it was rather than
                // cleared.
                ArrayList<Module> moduleList = (ArrayList) mModuleSQLiteData.getModules();
                if (moduleList != null && moduleList.size() > 0) {
                    if (mModuleDataList == null) {
                        mModuleDataList = new ArrayList<ModuleData>();
                    }

                    mModuleDataList.clear();

                    int index = 0;

                    for (Module module : moduleList) {
                        if (mSubModuleSQLiteData != null) {
                            ArrayList<SubModule> subModuleList = (ArrayList) mSubModuleSQLiteData.getSubModulesByModuleId(module.getId());
                            if (subModuleList != null && subModuleList.size() > 0) {
                                HashMap<String, ArrayList<SaleBook>> saleBookMap = new HashMap<String, ArrayList<SaleBook>>();
                                if (index == 0) {
                                    index++;
                                    for (SubModule subModule : subModuleList) {
                                        // The book query is given the sub-module id together with
                                        // the count that the module's style allows.
                                        ArrayList<SaleBook> saleBookList = (ArrayList) mSaleBookSQLiteData.getSaleBooksByModuleId(subModule.getId(), getModuleShowNum(module.getModuleStyle()));
                                        saleBookMap.put(subModule.getId(), saleBookList);
                                    }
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
        }

        if (mModuleDataList != null) {
            mModuleDataList.size();
        }

    }

    private ArrayList<SaleBook> getSubModuleData(Module module, SubModule subModule) {
        // For one sub-module: on Wi-Fi it clears that sub-module's cached books and fetches fresh
        // ones, returning null if the request fails; otherwise it reads the cached books, passing
        // the style's count.
        ArrayList<SaleBook> dataList = null;
        if (HttpUtils.checkWiFiActive(mContext)) {

            dataList = getSubModuleDataFromNet(module, subModule);

        } else {
            if (mSaleBookSQLiteData != null) {
                dataList = (ArrayList) mSaleBookSQLiteData.getSaleBooksByModuleId(subModule.getId(), getModuleShowNum(module.getModuleStyle()));
            }
        }
        return dataList;
    }

    private Object getModuleFromNet() {
        CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
        return cloudPlatformsUtils.getHomeModule();
    }

    /**
     * 从网络获得首页module、submodule、相应数据
     */
    private ArrayList<ModuleData> getModuleDataFromNet() {
        // On success it first wipes, under a lock on this fragment, the cached books of every
        // sub-module of every cached module, then the sub-module and module tables, and only then
        // parses the response, so a response that parses to null leaves all three tables empty.
        // Modules are sorted and upserted one by one, each tag list is parsed into sub-modules
        // that are upserted too, and books are fetched only for the first sub-module of each
        // module. A JSONObject result returns null with the cache untouched.
        Log.i("", "getDataFromNet");
        ArrayList<ModuleData> moduleDataList = new ArrayList<ModuleData>();

        Object object = getModuleFromNet();
        if (object instanceof JSONObject) {
            Log.i("", "getDataFromNet 1111");
            moduleDataList = null;

        } else {
            Log.i("", "getDataFromNet 222");

            // The lock covers the wipe alone; the inserts below run outside it.
            synchronized (this) {

                if (mModuleSQLiteData != null) {
                    ArrayList<Module> moduleList = (ArrayList) mModuleSQLiteData.getModules();
                    if (mSubModuleSQLiteData != null) {
                        if (moduleList != null && moduleList.size() > 0) {
                            for (Module module : moduleList) {
                                if (module != null && module.getId() != null) {
                                    ArrayList<SubModule> subModuleList = (ArrayList) mSubModuleSQLiteData.getSubModulesByModuleId(module.getId());
                                    if (subModuleList != null && subModuleList.size() > 0 && mSaleBookSQLiteData != null) {
                                        for (SubModule subModule : subModuleList) {
                                            if (subModule != null && subModule.getId() != null) {
                                                mSaleBookSQLiteData.clearDataBySubModuleId(subModule.getId());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        mSubModuleSQLiteData.clearTableData();
                    }

                    mModuleSQLiteData.clearTableData();
                }
            }


            ArrayList<Module> dataList = (ArrayList) CloudPlatformsUtils.getJSONArray(Module.class, ((CloudData) object).getData());
            if (dataList != null) {
                Log.i("", "getDataFromNet 333, data size: " + dataList.size());

                sortModuleByOrder(dataList);

                for (int i = 0; i < dataList.size(); i++) {
                    Module data = dataList.get(i);
                    if (data != null) {

                        ModuleData moduleData = new ModuleData();
                        HashMap<String, ArrayList<SaleBook>> bookDataMap = new HashMap<String, ArrayList<SaleBook>>();

                        Log.i("", "dataList " + i + " -id: " + data.getId());
                        Log.i("", "dataList " + i + " -getModuleName: " + data.getModuleName());
                        Log.i("", "dataList " + i + " -getModuleDesc: " + data.getModuleDesc());
                        Log.i("", "dataList " + i + " -getColumnCode: " + data.getColumnCode());
                        Log.i("", "dataList " + i + " -getModuleStyle: " + data.getModuleStyle());
                        Log.i("", "dataList " + i + " -getIsShowModuleName: " + data.getIsShowModuleName());
                        Log.i("", "dataList " + i + " -getIsSingleKeyword: " + data.getIsSingleKeyword());
                        Log.i("", "dataList " + i + " -getIson: " + data.getIson());
                        Log.i("", "dataList " + i + " -getOrderno: " + data.getOrderNo());
                        Log.i("", "dataList " + i + " -getTbMobileModuleTagList: " + data.getTbMobileModuleTagList());

                        if (mModuleSQLiteData != null) {
                            mModuleSQLiteData.insertOrUpdate(data);
                        }

                        // A module whose tag list is null is still stored in the module table but
                        // is left out of the returned list.
                        if (data.getTbMobileModuleTagList() != null) {
                            ArrayList<SubModule> subModuleList = (ArrayList) CloudPlatformsUtils.getJSONArray(SubModule.class, data.getTbMobileModuleTagList());
                            if (subModuleList != null) {
                                Log.i("", "getDataFromNet 333, data size: " + dataList.size());
                                for (int j = 0; j < subModuleList.size(); j++) {
                                    SubModule subData = subModuleList.get(j);
                                    if (subData != null) {
                                        Log.i("", "dataList " + j + " -id: " + subData.getId());
                                        Log.i("", "dataList " + j + " -getModuleId: " + subData.getModuleId());
                                        Log.i("", "dataList " + j + " -getTagName: " + subData.getTagName());
                                        Log.i("", "dataList " + j + " -getModuleName: " + subData.getModuleName());
                                        Log.i("", "dataList " + j + " -getColumnCode: " + subData.getColumnCode());
                                        Log.i("", "dataList " + j + " -getColumnName: " + subData.getColumnName());
                                        Log.i("", "dataList " + j + " -getIson: " + subData.getIson());
                                        Log.i("", "dataList " + j + " -getOrderno: " + subData.getOrderNo());

                                        if (mSubModuleSQLiteData != null) {
                                            mSubModuleSQLiteData.insertOrUpdate(subData);
                                        }

                                        // Only the first sub-module's books are fetched here and
                                        // the others get no map entry; for modules after the
                                        // first, GetSubModuleDataTask later reloads every
                                        // sub-module.
                                        if (j == 0) {
                                            ArrayList<SaleBook> saleBookList = getBooksFromNet(data.getId(), subData.getId(), getModuleShowNum(data.getModuleStyle()));
                                            bookDataMap.put(subData.getId(), saleBookList);
                                        }
                                    }
                                }
                            }
                            moduleData.setModule(data);
                            moduleData.setSubModules(subModuleList);
                            moduleData.setSaleBookMap(bookDataMap);
                            // If the tag list parsed to null, the module is still added with null
                            // sub-modules, which GetSubModuleDataTask treats as nothing to load.
                            moduleDataList.add(moduleData);
                        }
                    }
                }
            }
        }

        return moduleDataList;
    }

    private ArrayList<SaleBook> getSubModuleDataFromNet(Module module, SubModule subModule) {
        Log.i("", "getSubModuleDataFromNet");

        // The cached books are cleared before the request, so a failed request leaves this
        // sub-module with neither cached nor fresh books.
        if (subModule != null && subModule.getId() != null) {
            mSaleBookSQLiteData.clearDataBySubModuleId(subModule.getId());
        }


        ArrayList<SaleBook> saleBookList = getBooksFromNet(module.getId(), subModule.getId(), getModuleShowNum(module.getModuleStyle()));

        return saleBookList;
    }

    private int getModuleShowNum(String moduleStype) {
        // Maps the module style to the number of books it shows: "hr6" and "vr3" give 6,
        // "vr3withnum" gives 5, "l1r2" gives 3, and a null or unrecognised style gives 0, which
        // makes getBooksFromNet1 return an empty list.
        int showNum = 0;
        if (moduleStype != null) {
            if (moduleStype.equals("hr6")) {
                showNum = 6;
            } else if (moduleStype.equals("vr3withnum")) {
                showNum = 5;
            } else if (moduleStype.equals("l1r2")) {
                showNum = 3;
            } else if (moduleStype.equals("vr3")) {
                showNum = 6;
            }
        }
        return showNum;
    }

    private Object getModuleBooksFromNet(String moduleId, int showNum) {
        // getBooksFromNet passes the sub-module id as the first argument, so the request is made
        // per sub-module and asks the service for showNum resources.
        CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
        return cloudPlatformsUtils.getModuleResources(moduleId, showNum);
    }

    /**
     * 从网络获得首页各个module里的书籍
     *
     * @param moduleId
     * @param subModuleId
     */
    private ArrayList<SaleBook> getBooksFromNet(String moduleId, String subModuleId, int showNum) {
        // Requests the sub-module's books, converts each BookResource into a SaleBook tagged with
        // both the module and sub-module ids, upserts it into the book table and collects it; the
        // count sent to the service is not applied again here. A JSONObject result returns null,
        // and a null parse returns an empty list.
        Log.i("", "getDataFromNet");
        ArrayList<SaleBook> saleBookList = new ArrayList<SaleBook>();

        Object object = getModuleBooksFromNet(subModuleId, showNum);

        if (object instanceof JSONObject) {
            Log.i("", "getDataFromNet 1111");
            saleBookList = null;

        } else {
            Log.i("", "getDataFromNet 222");

            ArrayList<BookResource> dataList = (ArrayList) CloudPlatformsUtils.getJSONArray(BookResource.class, ((CloudData) object).getData());

            if (dataList != null) {
                Log.i("", "getDataFromNet 333, data size: " + dataList.size());
                for (int i = 0; i < dataList.size(); i++) {
                    BookResource data = dataList.get(i);
                    if (data != null) {
                        Log.i("", "dataList " + i + " -getResourceId: " + data.getResourceId());
                        Log.i("", "dataList " + i + " -getResourceName: " + data.getResourceName());
                        Log.i("", "dataList " + i + " -getResourcePublish: " + data.getResourcePublish());
                        Log.i("", "dataList " + i + " -getResourcePublish: " + data.getResourcePrice());
                        Log.i("", "dataList " + i + " -getResourceTypeCode: " + data.getResourceTypeCode());
                        Log.i("", "dataList " + i + " -getResourceIcon: " + data.getResourceIcon());
                        Log.i("", "dataList " + i + " -getOrderNo: " + data.getOrderNo());
                        Log.i("", "dataList " + i + " -getResourceAddress: " + data.getResourceAddress());
                        Log.i("", "dataList " + i + " -getResourceAuthor: " + data.getResourceAuthor());
                        Log.i("", "dataList " + i + " -getResourceDiscountPrice: " + data.getResourceDiscountPrice());
                        Log.i("", "dataList " + i + " -getResourceRateText: " + data.getResourceRateText());
                        Log.i("", "dataList " + i + " -getResourceForm: " + data.getResourceForm());

                        SaleBook saleBookData = new SaleBook();

                        saleBookData.setSaleBookId(data.getResourceId());
                        saleBookData.setSaleBookName(data.getResourceName());
                        saleBookData.setPublish(data.getResourcePublish());
                        saleBookData.setPrice(data.getResourcePrice());
                        // A null type code leaves the SaleBook's default book type; a non-numeric
                        // one makes Integer.parseInt throw NumberFormatException, which this
                        // method does not catch.
                        if (data.getResourceTypeCode() != null) {
                            saleBookData.setBookType(Integer.parseInt(data.getResourceTypeCode()));
                        }
                        saleBookData.setCoverUrl(data.getResourceIcon());
                        saleBookData.setOrderNo(data.getOrderNo());
                        saleBookData.setAuthor(data.getResourceAuthor());
                        saleBookData.setDiscountPrice(data.getResourceDiscountPrice());
                        saleBookData.setResourceForm(data.getResourceForm());

                        saleBookData.setModuleId(moduleId);
                        saleBookData.setSubModuleId(subModuleId);

                        Log.i("", "dataList " + i + " -getSaleBookId: " + saleBookData.getSaleBookId());
                        Log.i("", "dataList " + i + " -getSaleBookName: " + saleBookData.getSaleBookName());
                        Log.i("", "dataList " + i + " -getPublish: " + saleBookData.getPublish());
                        Log.i("", "dataList " + i + " -getPrice: " + saleBookData.getPrice());
                        Log.i("", "dataList " + i + " -getBookType: " + saleBookData.getBookType());
                        Log.i("", "dataList " + i + " -getCoverUrl: " + saleBookData.getCoverUrl());
                        Log.i("", "dataList " + i + " -getAuthor: " + saleBookData.getAuthor());
                        Log.i("", "dataList " + i + " -getResourceDiscountPrice: " + saleBookData.getDiscountPrice());
                        Log.i("", "dataList " + i + " -getModuleId: " + saleBookData.getModuleId());
                        Log.i("", "dataList " + i + " -getSubModuleId: " + saleBookData.getSubModuleId());

                        saleBookList.add(saleBookData);

                        if (mSaleBookSQLiteData != null) {
                            mSaleBookSQLiteData.insertOrUpdate(saleBookData);
                        }
                    }
                }
            }
        }

        return saleBookList;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the new orientation to each view from the last rebuild; after onDestroy the
        // list is null and nothing happens.
        if (mModuleViews != null && mModuleViews.size() > 0) {
            for (ModuleView moduleView : mModuleViews) {
                moduleView.onDirectionChanged(newConfig.orientation);
            }
        }
    }

    public void dealAppLink(String appUrl, String appName) {
        // Expects appUrl as "package:activity", for example
        // "com.example.app:com.example.app.MainActivity", split on ':' into exactly two parts;
        // anything else, including an activity name that itself contains a colon, is ignored
        // without a message. An installed package gets an explicit intent for that activity, and a
        // missing one shows a toast built from appName when a name is given.
        if (!TextUtils.isEmpty(appUrl)) {
            Log.i("", "dealAppLink: appurl: " + appUrl);
            String[] urls = appUrl.split(":");
            if (urls.length == 2) {
                String packageName = urls[0];
                String activityName = urls[1];
                if (isAppInstalled(mContext, packageName)) {
                    Intent intent = new Intent();
                    intent.setClassName(packageName, activityName);
                    mContext.startActivity(intent);
                } else {
                    Log.i("", "app is not installed");
                    if (!TextUtils.isEmpty(appName)) {
                        String msg = "请安装" + appName + "!";
                        MyAlertMessage.showToast(msg, mContext);
                    }
                }
            }
        }
    }

    public void gotoMyCourseActivity() {
        // Started through mContext, the hosting activity, whereas the capture and message screens
        // use the fragment's own startActivity.
        Intent intent = new Intent(mContext, MyCourseActivity.class);
        mContext.startActivity(intent);
    }

    public void gotoSearchActivity() {
        Intent intent = new Intent(mContext, SearchActivity.class);
        mContext.startActivity(intent);
    }

    private void gotoCaptureActivity() {
        Intent intent = new Intent(mContext, CaptureActivity.class);
        startActivity(intent);
    }

    private void gotoMessageActivity() {
        Intent intent = new Intent(mContext, MessageActivity.class);
        startActivity(intent);
    }

    public void setMsgNotice(boolean isShow) {
        // Needs initView to have run first, because the badge view is looked up there.
        if (isShow) {
            mIvTopMsgNotice.setVisibility(View.VISIBLE);
        } else {
            mIvTopMsgNotice.setVisibility(View.GONE);
        }
    }

    /**
     * Created when the fragment object is constructed, so it already exists when initView
     * registers it on the views.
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
                case R.id.iv_applink_1:
                    Log.i("", "iv_applink_1");
                    // App link 1 opens the first entry of the loaded app list through dealAppLink;
                    // app link 2 goes straight to the course screen.
                    if (mAppResList != null && mAppResList.size() > 0) {
                        Log.i("", "iv_applink_1 111");
                        dealAppLink(mAppResList.get(0).getApplicationAddress(), mAppResList.get(0).getApplicationName());
                    }
                    break;
                case R.id.iv_applink_2:
                    gotoMyCourseActivity();
                    break;
            }
        }
    };

    /**
     * 判断App是否安装
     *
     * @param context
     * @param packagename
     * @return
     */
    public boolean isAppInstalled(Context context, String packagename) {
        // Collects the package names of every installed package and tests membership with
        // contains, so only an exact, case-sensitive match returns true; a null list from the
        // package manager gives false.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packagename);
    }

    /**
     * 模块排序
     *
     * @param moduleList
     */
    private void sortModuleByOrder(ArrayList<Module> moduleList) {

        // Sorts in place with the shared module comparator; lists with zero or one item are left
        // alone.
        if (moduleList != null && moduleList.size() > 1) {
            Collections.sort(moduleList, ComparatorUtils.moduleComparator);
        }
    }

    /**
     * Loads modules through getModuleData and rebuilds with initModuleView, which starts the
     * per-module follow-up tasks; afterwards it ends the pull indicator, resets the gradient bar
     * to transparent and hides the progress overlay.
     */
    class GetModuleDataTask extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String s = "";
            getModuleData();
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            initModuleView();

            if (mPullToRefreshLayout != null) {
                mPullToRefreshLayout.complete();
            }

            // Resets the gradient bar to transparent with the first gradient, whatever the current
            // scroll position is.
            if (mTopLayout1 != null) {
                mTopLayout1.getBackground().setAlpha(0);
                mTopLayout1.setBackground(getResources().getDrawable(R.drawable.gradientcolor));
            }

            // isShown is true only while the overlay and all its ancestors are visible and
            // attached, so the overlay is hidden only if it is actually on screen.
            if (mProgressLayout != null && mProgressLayout.isShown()) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(android.view.View.GONE);
                }
                mProgressLayout.setVisibility(android.view.View.GONE);
            }
        }
    }

    /**
     * Started by GetIndexDataTask1; parses the stored tag-list string, or reads the cache offline,
     * and rebuilds the module views without follow-up tasks because both paths already hold books
     * for every sub-module.
     */
    class GetModuleDataTask1 extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Log.i("", "pppp sss time1: " + System.currentTimeMillis());
        }

        @Override
        protected String doInBackground(String... params) {
            String s = "";
            getModuleRawData();
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("", "pppp sss time2: " + System.currentTimeMillis());
            // Returns before touching views or resources once the fragment has lost its activity,
            // for instance after the screen was left mid-load.
            if (getActivity() == null) {
                return;
            }
            updateModuleView();

            if (mProgressLayout != null && mProgressLayout.isShown()) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(android.view.View.GONE);
                }
                mProgressLayout.setVisibility(android.view.View.GONE);
            }
            Log.i("", "pppp sss time3: " + System.currentTimeMillis());
        }
    }

    /**
     * Fills mAppResList in the background; its onPostExecute does nothing, so the result is used
     * only when an app link is clicked.
     */
    class GetAppDataTask extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String s = "";
            getAppListData();
            return s;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Loads books for every sub-module of one module, then redraws that module's view, ends the
     * pull indicator and hides the progress overlay.
     */
    class GetSubModuleDataTask extends AsyncTask<String, Integer, String> {

        private ModuleData moduleData = null;

        public GetSubModuleDataTask(ModuleData moduleData1) {
            moduleData = moduleData1;
        }

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String s = "";

            // Without a module or a sub-module list there is nothing to fetch; onPostExecute still
            // runs with the data unchanged.
            if (moduleData == null || moduleData.getModule() == null || moduleData.getSubModules() == null) {
                return s;
            }

            // A fresh map is built and set in one call at the end instead of filling the existing
            // one entry by entry; a sub-module whose request failed maps to null.
            HashMap<String, ArrayList<SaleBook>> saleBookMap = new HashMap<String, ArrayList<SaleBook>>();

            for (SubModule subModule : moduleData.getSubModules()) {
                ArrayList<SaleBook> bookDataList = getSubModuleData(moduleData.getModule(), subModule);
                saleBookMap.put(subModule.getId(), bookDataList);
            }
            moduleData.setSaleBookMap(saleBookMap);
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // Finds the view for this module in the current map, which initModuleView and
            // updateModuleView rebuild on each load.
            ModuleView moduleView = mModuleViewsMap.get(moduleData.getModule().getId());
            moduleView.updateSubModuleView(moduleData);

            if (mPullToRefreshLayout != null) {
                mPullToRefreshLayout.complete();
            }

            if (mProgressLayout != null && mProgressLayout.isShown()) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(android.view.View.GONE);
                }
                mProgressLayout.setVisibility(android.view.View.GONE);
            }
        }
    }

    /**
     * Banner counterpart of GetModuleDataTask: it loads through getBannerData and shows the result
     * only when it is non-empty.
     */
    class GetBannerDataTask extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String s = "";
            getBannerData();
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mBannerView != null && mBannerList != null && mBannerList.size() != 0) {
                mBannerView.setData(mBannerList);
                mBannerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateModuleView() {
        // Same rebuild as initModuleView but without follow-up tasks, because
        // getModuleDataFromNet1 and getModuleDataFromSql both fill books for every sub-module.
        Log.i("", "initModuleView");
        if (mModuleLayout != null) {
            mModuleLayout.removeAllViews();
        }

        if (mModuleDataList == null || mModuleDataList.size() <= 0) {
            return;
        }

        mModuleViews.clear();
        mModuleViewsMap.clear();

        for (ModuleData moduleData : mModuleDataList) {
            if (moduleData != null) {
                ModuleView moduleView = new ModuleView(mContext, moduleData, "home");
                mModuleViews.add(moduleView);
                mModuleLayout.addView(moduleView);
                mModuleViewsMap.put(moduleData.getModule().getId(), moduleView);
            }
        }
    }

    /**
     * Raw JSON strings copied from the last successful index response by getIndexRawData in the
     * background and parsed later by the banner and module tasks; a failed or non-Wi-Fi fetch
     * leaves the previous values in place.
     */
    private String mBnnerData = null;
    private String mTagListData = null;

    private JSONObject getIndexDataFromNet() {
        // Returns the parsed index response, which may be null; both callers check it.
        CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
        return cloudPlatformsUtils.getIndexData();
    }

    private void getIndexRawData() {
        // Does nothing unless on Wi-Fi and the response's status string equals "1". getString
        // throws JSONException for a missing key, caught below, so the keys are read in order and
        // a missing course-authority key stops the banner and tag-list strings from being updated.
        // The app-link flag is reset to false only when authority data is present, then set true
        // when its flag is "1".
        if (HttpUtils.checkWiFiActive(mContext)) {
            Log.i("", "pppp 11111 " + System.currentTimeMillis());
            Log.i("", "uuuuu time1 1: " + System.currentTimeMillis());
            JSONObject jsonObject = getIndexDataFromNet();
            if (jsonObject != null) {
                Log.i("", "pppp 22222 " + System.currentTimeMillis());
                try {
                    String status = jsonObject.getString("status");
                    if (status != null && status.equals("1")) {
                        String pltCourseAuthorityData = jsonObject.getString("pltCourseAuthorityData");
                        mBnnerData = jsonObject.getString("bannerData");
                        mTagListData = jsonObject.getString("tagListData");

                        Log.i("", "pppp 33333 " + System.currentTimeMillis());
                        if (!StringUtil.isEmpty(pltCourseAuthorityData)) {
                            isAppLinkShow = false;
                            JSONObject object = new JSONObject(pltCourseAuthorityData);
                            String hasPltCourseAuthority = object.getString("hasPltCourseAuthority");
                            if (!StringUtil.isEmpty(hasPltCourseAuthority) && hasPltCourseAuthority.equals("1")) {
                                Log.i("", "pppp 44444");
                                isAppLinkShow = true;
                            }
                        }

                        Log.i("", "uuuuu time1 5: " + System.currentTimeMillis());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private ArrayList<Banner> getBannerDataFromNet1(String dataString) {
        // Same as getBannerDataFromNet but parses a banner array string taken from the index
        // response; it empties the table before parsing, then returns the table's "index" banners.
        Log.i("", "getBannerDataFromNet1");
        ArrayList<Banner> bannerList = new ArrayList<Banner>();

        Log.i("", "getBannerDataFromNet 222");

        if (mBannerSQLiteData != null) {
            mBannerSQLiteData.clearTableData();
        }

        ArrayList<Banner> dataList = (ArrayList) CloudPlatformsUtils.getJSONArray(Banner.class, dataString);
        if (dataList != null) {
            Log.i("", "getBannerDataFromNet 333, data size: " + dataList.size());
            for (int i = 0; i < dataList.size(); i++) {
                Banner data = dataList.get(i);
                if (data != null) {
                    Log.i("", "dataList " + i + " -id: " + data.getId());
                    Log.i("", "dataList " + i + " -getColumnName: " + data.getColumnName());
                    Log.i("", "dataList " + i + " -getBannerPic: " + data.getBannerPic());
                    Log.i("", "dataList " + i + " -getColumnCode: " + data.getColumnCode());
                    Log.i("", "dataList " + i + " -getIsShow: " + data.getIsShow());
                    Log.i("", "dataList " + i + " -getSchoolCode: " + data.getSchoolCode());
                    Log.i("", "dataList " + i + " -getUrl: " + data.getUrl());
                    Log.i("", "dataList " + i + " -getIsHomeSchoolBanner: " + data.getIsHomeSchoolBanner());
                    Log.i("", "dataList " + i + " -getOrderNo: " + data.getOrderNo());

                    if (mBannerSQLiteData != null) {
                        mBannerSQLiteData.insertOrUpdate(data);
                    }
                }
            }
        }


        if (mBannerSQLiteData != null) {
            bannerList = (ArrayList) mBannerSQLiteData.getBannerByType("index");
        }

        return bannerList;
    }

    private void getBannerRawData() {
        // On Wi-Fi it unwraps mBnnerData, an object with "status" and "data", and stores banners
        // only when the status is "1"; an empty string or another status leaves mBannerList as it
        // was. Offline it reads the cached "index" banners.
        Log.i("", "pppp banner 11111 " + System.currentTimeMillis());
        if (HttpUtils.checkWiFiActive(mContext)) {
            if (!StringUtil.isEmpty(mBnnerData)) {
                Log.i("", "pppp banner 22222 " + System.currentTimeMillis());
                try {
                    JSONObject bannerObject = new JSONObject(mBnnerData);
                    String status = bannerObject.getString("status");
                    if (!StringUtil.isEmpty(status) && status.equals("1")) {
                        String bannerData = bannerObject.getString("data");
                        mBannerList = getBannerDataFromNet1(bannerData);

                        Log.i("", "pppp banner 33333 " + System.currentTimeMillis());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {

            if (mBannerSQLiteData != null) {
                mBannerList = (ArrayList) mBannerSQLiteData.getBannerByType("index");
            }
        }
    }

    private void getModuleRawData() {
        // Same pattern for modules: on Wi-Fi the tag-list wrapper must carry status "1" before its
        // data is parsed and mModuleDataList replaced; offline the list is rebuilt from the
        // tables.
        if (HttpUtils.checkWiFiActive(mContext)) {
            Log.i("", "pppp module 11111 " + System.currentTimeMillis());
            if (!StringUtil.isEmpty(mTagListData)) {
                try {
                    JSONObject tagListObject = new JSONObject(mTagListData);
                    String status = tagListObject.getString("status");
                    if (!StringUtil.isEmpty(status) && status.equals("1")) {
                        String tagListData = tagListObject.getString("data");
                        // getModuleDataFromNet1 returns an empty list rather than null when the
                        // data parses to nothing, so the module layout is then emptied.
                        mModuleDataList = getModuleDataFromNet1(tagListData);
                    }

                    Log.i("", "pppp module 22222 " + System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            getModuleDataFromSql();
        }
    }

    private void getIndexData() {
        // One-pass form of the index load used by GetIndexDataTask: it fetches the index, sets the
        // app-link flag, and parses banners and modules straight away instead of leaving strings
        // for separate tasks. Offline it reads cached banners and modules.
        if (HttpUtils.checkWiFiActive(mContext)) {
            Log.i("", "uuuuu time1 1: " + System.currentTimeMillis());
            JSONObject jsonObject = getIndexDataFromNet();
            Log.i("", "uuuuu time1 2: " + System.currentTimeMillis());
            if (jsonObject != null) {
                try {
                    String status = jsonObject.getString("status");
                    if (status != null && status.equals("1")) {
                        String pltCourseAuthorityData = jsonObject.getString("pltCourseAuthorityData");
                        String bannerData = jsonObject.getString("bannerData");
                        String tagListData = jsonObject.getString("tagListData");

                        if (!StringUtil.isEmpty(pltCourseAuthorityData)) {
                            isAppLinkShow = false;
                            JSONObject object = new JSONObject(pltCourseAuthorityData);
                            String hasPltCourseAuthority = object.getString("hasPltCourseAuthority");
                            if (!StringUtil.isEmpty(hasPltCourseAuthority) && hasPltCourseAuthority.equals("1")) {
                                isAppLinkShow = true;
                            }
                        }

                        Log.i("", "uuuuu time1 3: " + System.currentTimeMillis());

                        // Each nested part is itself a JSON string with its own "status" and
                        // "data"; the status variable is reused for each check.
                        if (!StringUtil.isEmpty(bannerData)) {
                            JSONObject bannerObject = new JSONObject(bannerData);
                            status = bannerObject.getString("status");
                            if (!StringUtil.isEmpty(status) && status.equals("1")) {
                                bannerData = bannerObject.getString("data");
                                mBannerList = getBannerDataFromNet1(bannerData);
                            }
                        }

                        Log.i("", "uuuuu time1 4: " + System.currentTimeMillis());

                        if (!StringUtil.isEmpty(tagListData)) {
                            JSONObject tagListObject = new JSONObject(tagListData);
                            status = tagListObject.getString("status");
                            if (!StringUtil.isEmpty(status) && status.equals("1")) {
                                tagListData = tagListObject.getString("data");
                                mModuleDataList = getModuleDataFromNet1(tagListData);
                            }
                        }
                        Log.i("", "uuuuu time1 5: " + System.currentTimeMillis());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (mBannerSQLiteData != null) {
                mBannerList = (ArrayList) mBannerSQLiteData.getBannerByType("index");
            }

            // Offline the app-link row is not granted, though a row already shown stays visible.
            isAppLinkShow = false;

            getModuleDataFromSql();
        }
    }

    private void getModuleDataFromSql() {
        // Rebuilds the module list from the cache, loading books for every sub-module of every
        // module and passing each module's style count to the book query. Modules with no cached
        // sub-modules are left out, and an empty module table leaves mModuleDataList untouched.
        if (mModuleSQLiteData != null) {
            ArrayList<Module> moduleList = (ArrayList) mModuleSQLiteData.getModules();
            if (moduleList != null && moduleList.size() > 0) {
                if (mModuleDataList == null) {
                    mModuleDataList = new ArrayList<ModuleData>();
                }

                mModuleDataList.clear();

                for (Module module : moduleList) {
                    if (mSubModuleSQLiteData != null) {
                        ArrayList<SubModule> subModuleList = (ArrayList) mSubModuleSQLiteData.getSubModulesByModuleId(module.getId());
                        if (subModuleList != null && subModuleList.size() > 0) {
                            HashMap<String, ArrayList<SaleBook>> saleBookMap = new HashMap<String, ArrayList<SaleBook>>();

                            for (SubModule subModule : subModuleList) {
                                ArrayList<SaleBook> saleBookList = (ArrayList) mSaleBookSQLiteData.getSaleBooksByModuleId(subModule.getId(), getModuleShowNum(module.getModuleStyle()));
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
            mModuleDataList.size();
        }
    }

    private ArrayList<ModuleData> getModuleDataFromNet1(String dataString) {
        // Same wipe-then-rebuild as getModuleDataFromNet, with the same lock and order, but the
        // module array comes from the index response and each sub-module's books come from its
        // embedded tag resource data, so no further request is made per sub-module.
        Log.i("", "getDataFromNet");
        ArrayList<ModuleData> moduleDataList = new ArrayList<ModuleData>();

        Log.i("", "getDataFromNet 222");

        synchronized (this) {

            if (mModuleSQLiteData != null) {
                ArrayList<Module> moduleList = (ArrayList) mModuleSQLiteData.getModules();
                if (mSubModuleSQLiteData != null) {
                    if (moduleList != null && moduleList.size() > 0) {
                        for (Module module : moduleList) {
                            if (module != null && module.getId() != null) {
                                ArrayList<SubModule> subModuleList = (ArrayList) mSubModuleSQLiteData.getSubModulesByModuleId(module.getId());
                                if (subModuleList != null && subModuleList.size() > 0 && mSaleBookSQLiteData != null) {
                                    for (SubModule subModule : subModuleList) {
                                        if (subModule != null && subModule.getId() != null) {
                                            mSaleBookSQLiteData.clearDataBySubModuleId(subModule.getId());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    mSubModuleSQLiteData.clearTableData();
                }

                mModuleSQLiteData.clearTableData();
            }
        }


        ArrayList<Module> dataList = (ArrayList) CloudPlatformsUtils.getJSONArray(Module.class, dataString);
        if (dataList != null) {
            Log.i("", "getDataFromNet 333, data size: " + dataList.size());

            sortModuleByOrder(dataList);

            for (int i = 0; i < dataList.size(); i++) {
                Module data = dataList.get(i);
                if (data != null) {

                    ModuleData moduleData = new ModuleData();
                    HashMap<String, ArrayList<SaleBook>> bookDataMap = new HashMap<String, ArrayList<SaleBook>>();

                    Log.i("", "dataList " + i + " -id: " + data.getId());
                    Log.i("", "dataList " + i + " -getModuleName: " + data.getModuleName());
                    Log.i("", "dataList " + i + " -getModuleDesc: " + data.getModuleDesc());
                    Log.i("", "dataList " + i + " -getColumnCode: " + data.getColumnCode());
                    Log.i("", "dataList " + i + " -getModuleStyle: " + data.getModuleStyle());
                    Log.i("", "dataList " + i + " -getIsShowModuleName: " + data.getIsShowModuleName());
                    Log.i("", "dataList " + i + " -getIsSingleKeyword: " + data.getIsSingleKeyword());
                    Log.i("", "dataList " + i + " -getIson: " + data.getIson());
                    Log.i("", "dataList " + i + " -getOrderno: " + data.getOrderNo());
                    Log.i("", "dataList " + i + " -getTbMobileModuleTagList: " + data.getTbMobileModuleTagList());

                    if (mModuleSQLiteData != null) {
                        mModuleSQLiteData.insertOrUpdate(data);
                    }

                    if (data.getTbMobileModuleTagList() != null) {
                        ArrayList<SubModule> subModuleList = (ArrayList) CloudPlatformsUtils.getJSONArray(SubModule.class, data.getTbMobileModuleTagList());
                        if (subModuleList != null) {
                            Log.i("", "getDataFromNet 333, data size: " + dataList.size());
                            for (int j = 0; j < subModuleList.size(); j++) {
                                SubModule subData = subModuleList.get(j);
                                if (subData != null) {
                                    Log.i("", "dataList " + j + " -id: " + subData.getId());
                                    Log.i("", "dataList " + j + " -getModuleId: " + subData.getModuleId());
                                    Log.i("", "dataList " + j + " -getTagName: " + subData.getTagName());
                                    Log.i("", "dataList " + j + " -getModuleName: " + subData.getModuleName());
                                    Log.i("", "dataList " + j + " -getColumnCode: " + subData.getColumnCode());
                                    Log.i("", "dataList " + j + " -getColumnName: " + subData.getColumnName());
                                    Log.i("", "dataList " + j + " -getIson: " + subData.getIson());
                                    Log.i("", "dataList " + j + " -getOrderno: " + subData.getOrderNo());

                                    if (mSubModuleSQLiteData != null) {
                                        mSubModuleSQLiteData.insertOrUpdate(subData);
                                    }
                                    // Books are taken here for every sub-module, not only the
                                    // first, capped by the module's style count.
                                    ArrayList<SaleBook> saleBookList = getBooksFromNet1(data.getId(), subData.getId(), subData.getTagResourceData(), getModuleShowNum(data.getModuleStyle()));
                                    bookDataMap.put(subData.getId(), saleBookList);
                                }
                            }
                        }
                        moduleData.setModule(data);
                        moduleData.setSubModules(subModuleList);
                        moduleData.setSaleBookMap(bookDataMap);
                        moduleDataList.add(moduleData);
                    }
                }
            }
        }

        return moduleDataList;
    }

    private ArrayList<SaleBook> getBooksFromNet1(String moduleId, String subModuleId, String dataString, int showNum) {
        // Parses a book array string without any request, converts up to showNum entries into
        // SaleBook rows tagged with both ids, upserts each one and returns them. With showNum 3
        // and ten entries, indices 0 to 2 are used; showNum 0 gives an empty list.
        Log.i("", "getBooksFromNet1");
        ArrayList<SaleBook> saleBookList = new ArrayList<SaleBook>();

        ArrayList<BookResource> dataList = (ArrayList) CloudPlatformsUtils.getJSONArray(BookResource.class, dataString);

        if (dataList != null) {
            Log.i("", "getDataFromNet 333, data size: " + dataList.size());
            // The bound counts positions, not converted books, so a null entry still uses up one
            // of the showNum slots.
            for (int i = 0; i < dataList.size() && i < showNum; i++) {
                BookResource data = dataList.get(i);
                if (data != null) {
                    Log.i("", "dataList " + i + " -getResourceId: " + data.getResourceId());
                    Log.i("", "dataList " + i + " -getResourceName: " + data.getResourceName());
                    Log.i("", "dataList " + i + " -getResourcePublish: " + data.getResourcePublish());
                    Log.i("", "dataList " + i + " -getResourcePublish: " + data.getResourcePrice());
                    Log.i("", "dataList " + i + " -getResourceTypeCode: " + data.getResourceTypeCode());
                    Log.i("", "dataList " + i + " -getResourceIcon: " + data.getResourceIcon());
                    Log.i("", "dataList " + i + " -getOrderNo: " + data.getOrderNo());
                    Log.i("", "dataList " + i + " -getResourceAddress: " + data.getResourceAddress());
                    Log.i("", "dataList " + i + " -getResourceAuthor: " + data.getResourceAuthor());
                    Log.i("", "dataList " + i + " -getResourceDiscountPrice: " + data.getResourceDiscountPrice());
                    Log.i("", "dataList " + i + " -getResourceRateText: " + data.getResourceRateText());
                    Log.i("", "dataList " + i + " -getResourceForm: " + data.getResourceForm());

                    SaleBook saleBookData = new SaleBook();

                    saleBookData.setSaleBookId(data.getResourceId());
                    saleBookData.setSaleBookName(data.getResourceName());
                    saleBookData.setPublish(data.getResourcePublish());
                    saleBookData.setPrice(data.getResourcePrice());
                    if (data.getResourceTypeCode() != null) {
                        saleBookData.setBookType(Integer.parseInt(data.getResourceTypeCode()));
                    }
                    saleBookData.setCoverUrl(data.getResourceIcon());
                    saleBookData.setOrderNo(data.getOrderNo());
                    saleBookData.setAuthor(data.getResourceAuthor());
                    saleBookData.setDiscountPrice(data.getResourceDiscountPrice());
                    saleBookData.setResourceForm(data.getResourceForm());

                    saleBookData.setModuleId(moduleId);
                    saleBookData.setSubModuleId(subModuleId);

                    Log.i("", "dataList " + i + " -getSaleBookId: " + saleBookData.getSaleBookId());
                    Log.i("", "dataList " + i + " -getSaleBookName: " + saleBookData.getSaleBookName());
                    Log.i("", "dataList " + i + " -getPublish: " + saleBookData.getPublish());
                    Log.i("", "dataList " + i + " -getPrice: " + saleBookData.getPrice());
                    Log.i("", "dataList " + i + " -getBookType: " + saleBookData.getBookType());
                    Log.i("", "dataList " + i + " -getCoverUrl: " + saleBookData.getCoverUrl());
                    Log.i("", "dataList " + i + " -getAuthor: " + saleBookData.getAuthor());
                    Log.i("", "dataList " + i + " -getResourceDiscountPrice: " + saleBookData.getDiscountPrice());
                    Log.i("", "dataList " + i + " -getModuleId: " + saleBookData.getModuleId());
                    Log.i("", "dataList " + i + " -getSubModuleId: " + saleBookData.getSubModuleId());

                    saleBookList.add(saleBookData);

                    if (mSaleBookSQLiteData != null) {
                        mSaleBookSQLiteData.insertOrUpdate(saleBookData);
                    }
                }
            }
        }

        return saleBookList;
    }


    /**
     * Combined single-task load through getIndexData; when done it rebuilds the modules, shows
     * banners if any, ends the pull indicator, resets the gradient bar, reveals the app-link row
     * when granted and hides the overlay.
     */
    class GetIndexDataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Log.i("", "uuuuu time1: " + System.currentTimeMillis());
        }

        @Override
        protected String doInBackground(String... params) {
            String s = "";
            getIndexData();
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("", "uuuuu time2: " + System.currentTimeMillis());
            updateModuleView();

            if (mBannerView != null && mBannerList != null && mBannerList.size() != 0) {
                mBannerView.setData(mBannerList);
                mBannerView.setVisibility(View.VISIBLE);
            }

            if (mPullToRefreshLayout != null) {
                mPullToRefreshLayout.complete();
            }

            if (mTopLayout1 != null) {
                mTopLayout1.getBackground().setAlpha(0);
                mTopLayout1.setBackground(getResources().getDrawable(R.drawable.gradientcolor));
            }

            if (mLinkAppLayout != null && isAppLinkShow) {
                mLinkAppLayout.setVisibility(View.VISIBLE);
                mIvAppLink1.setVisibility(View.VISIBLE);
                mIvAppLink2.setVisibility(View.VISIBLE);
            }

            if (mProgressLayout != null && mProgressLayout.isShown()) {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(android.view.View.GONE);
                }
                mProgressLayout.setVisibility(android.view.View.GONE);
            }

            Log.i("", "uuuuu time3: " + System.currentTimeMillis());
        }
    }

    /**
     * Started by loadData for the first load and for each pull-to-refresh.
     */
    class GetIndexDataTask1 extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Log.i("", "pppp time1: " + System.currentTimeMillis());
        }

        @Override
        protected String doInBackground(String... params) {
            String s = "";
            getIndexRawData();
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("", "pppp time2: " + System.currentTimeMillis());
            // Left while loading: the views and caches are gone, and no follow-up task starts.
            if (getActivity() == null) {
                return;
            }

            // Completing here stops the pull indicator as soon as the index response is in, before
            // the banner and module tasks below have produced anything.
            if (mPullToRefreshLayout != null) {
                mPullToRefreshLayout.complete();
            }

            // Resets the gradient bar to transparent with the first gradient, whatever the current
            // scroll position is.
            if (mTopLayout1 != null) {
                mTopLayout1.getBackground().setAlpha(0);
                mTopLayout1.setBackground(getResources().getDrawable(R.drawable.gradientcolor));
            }

            // The row is revealed only when the index response granted it; the two icons are shown
            // with it because initView hid them separately.
            if (mLinkAppLayout != null && isAppLinkShow) {
                mLinkAppLayout.setVisibility(View.VISIBLE);
                mIvAppLink1.setVisibility(View.VISIBLE);
                mIvAppLink2.setVisibility(View.VISIBLE);
            }

            // 首页原始数据获取后，再分别加载banner、模块和应用列表
            GetBannerDataTask1 getBannerDataTask = new GetBannerDataTask1();
            // These tasks read the fields that getIndexRawData has just filled, so they are
            // started only here, after doInBackground has returned.
            getBannerDataTask.execute();

            GetModuleDataTask1 getModuleDataTask = new GetModuleDataTask1();
            getModuleDataTask.execute();

            GetAppDataTask getAppDataTask = new GetAppDataTask();
            getAppDataTask.execute();
        }
    }

    /**
     * Parses the stored banner string, or reads the cache offline, and gives a non-empty result to
     * the banner view.
     */
    class GetBannerDataTask1 extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Log.i("", "pppp ttt time1: " + System.currentTimeMillis());
        }

        @Override
        protected String doInBackground(String... params) {
            String s = "";
            getBannerRawData();
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("", "pppp ttt time2: " + System.currentTimeMillis());
            // A null or empty result leaves the banner view as it was.
            if (mBannerView != null && mBannerList != null && mBannerList.size() != 0) {
                mBannerView.setData(mBannerList);
                mBannerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
