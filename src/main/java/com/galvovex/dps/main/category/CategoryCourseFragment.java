/*
 * Builds a course category screen inside a ListView: an auto-looping banner as header, a footer
 * with two course grids (public and professional), and list rows of institution menus supplied by
 * CategoryCourseAdapter. onViewCreated runs initViews, initEvents and initData in that order, and
 * initData fills each section from a SharedPreferences cache before requesting fresh JSON, caching
 * the raw response when its status marks success. Grid clicks open CategoryCourseDetailActivity
 * with a course id. Institution clicks fetch that institution's majors and open
 * CategoryThirdLevelActivity. Banner clicks parse the item link as "tag:value". The host must call
 * setProgressBar before any institution click, because those paths show mProgressBar without a
 * null check.
 */
package com.galvovex.dps.main.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.CategoryCourseAdapter;
import com.galvovex.dps.main.bean.BeanAdapter;
import com.galvovex.dps.main.bean.CategoryBanner;
import com.galvovex.dps.main.bean.CategoryCourseInstitution;
import com.galvovex.dps.main.bean.CategoryCourseMenu;
import com.galvovex.dps.main.bean.CategoryCoursePublic;
import com.galvovex.dps.main.bean.CategoryInstitutionDetial;
import com.galvovex.dps.main.bean.ThirdLevelData;
import com.galvovex.dps.main.category.thirdlevel.CategoryThirdLevelActivity;
import com.galvovex.dps.main.home.GoodsDetailActivity;
import com.galvovex.dps.main.home.TopicActivity;
import com.galvovex.dps.main.widget.CategorySecondLevelView;
import com.galvovex.dps.main.widget.loopview.AdLoopView;
import com.galvovex.dps.main.widget.loopview.internal.BaseLoopAdapter;
import com.galvovex.dps.main.widget.loopview.internal.LoopData;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.SharedPrefsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryCourseFragment extends Fragment implements CategorySecondLevelView.OnItemClickListener,
        CategoryCourseAdapter.OnCategoryClickListener {
    public final static String TAG = "CategoryCourseFragment";

    public static CategoryCourseFragment newInstance() {
        return new CategoryCourseFragment();
    }

    /**
     * Application context set in onAttach; used for the adapter and for every SharedPrefsUtils
     * read and write, including those inside network callbacks.
     */
    protected Context mContext = null;
    /**
     * The attached activity, used to inflate the header and footer layouts and to start
     * CategoryThirdLevelActivity from response callbacks.
     */
    protected Activity mActivity = null;

    private ListView mListView;
    private CategoryCourseAdapter mAdapter;
    private AdLoopView mAdLoopView;

    private CategorySecondLevelView publicSecondLevelView; //公共课程
    private CategorySecondLevelView professionalSecondLevelView;//专业课程
    private ScrollView scrollView;
    private List<String> list = new ArrayList<String>();

    /**
     * Supplied by the host through setProgressBar; only the institution click paths show it, and
     * both their success and error callbacks hide it again.
     */
    private ProgressBar mProgressBar;   //进度条

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity.getApplicationContext();
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout must contain the ListView with id frag_category_book_lv_category,
        // which initViews looks up.
        return inflater.inflate(R.layout.fragment_category_book, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first: initEvents and initData both dereference the views and
        // mAdapter it creates.
        initViews(view);
        initEvents();
        initData();
    }

    private void initViews(View view) {
        mListView = (ListView) view.findViewById(R.id.frag_category_book_lv_category);

        // Header and footer are added before setAdapter, and initLoopView must precede
        // initFooterView because initFooterView sets layout params on mAdLoopView.
        initLoopView();
        initFooterView();

        mAdapter = new CategoryCourseAdapter(mContext);
        mListView.setAdapter(mAdapter);
    }

    private void initLoopView() {
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(mActivity)
                .inflate(R.layout.category_loop_header, null);
        mAdLoopView = (AdLoopView) frameLayout.findViewById(R.id.categoty_frag_loop_vp);

        // The banner fills the list width and takes a fixed height from
        // AndroidUtils.transform(180); as a header view it scrolls together with the rows.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AndroidUtils.transform(180));
        mAdLoopView.setLayoutParams(lp);
        mListView.addHeaderView(mAdLoopView);
    }

    private void initFooterView() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mActivity)
                .inflate(R.layout.category_loop_footer, null);
        publicSecondLevelView = (CategorySecondLevelView) linearLayout.findViewById(R.id.categoty_frag_course_civ_public);
        professionalSecondLevelView = (CategorySecondLevelView) linearLayout.findViewById(R.id.categoty_frag_course_civ_professional);

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AndroidUtils.transform(180));
        mAdLoopView.setLayoutParams(lp);
        // The whole inflated LinearLayout, holding both course grids, goes below the adapter rows
        // as a single footer.
        mListView.addFooterView(linearLayout);

        publicSecondLevelView.setTitle("公共课程");
        professionalSecondLevelView.setTitle("专业课程");
    }

    /**
     * Lets the host pause banner auto-scrolling; it does nothing if called before initLoopView has
     * created the view.
     */
    public void stopAdLoopView() {
        if (mAdLoopView != null) {
            mAdLoopView.stopAutoLoop();
        }
    }

    /**
     * Counterpart of stopAdLoopView; it likewise does nothing until the banner view exists.
     */
    public void startAdLoopView() {
        if (mAdLoopView != null) {
            mAdLoopView.startAutoLoop();
        }
    }

    private void initEvents() {
        publicSecondLevelView.setOnItemClickListener(this);
        professionalSecondLevelView.setOnItemClickListener(this);

        // realPosition is used to index into the loop data in gotoDetailActivity.
        mAdLoopView.setOnClickListener(new BaseLoopAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PagerAdapter parent, View view, int position, int realPosition) {
                gotoDetailActivity(realPosition);
            }
        });

        // 点击条目监听
        mAdapter.setOnCategoryClickListener(this);
    }

    /**
     * Each loader shows cached data synchronously, then fires its own asynchronous request, so the
     * four responses can arrive and update the screen in any order.
     */
    private void initData() {
        initLoopData();  //初始化循环广告数据
        initPublicCourse();    //初始化公共课程
        initMajorCourse();   //初始化专业课程
        initInstitutionDatas(); //初始化机构课程数据
    }

    public void setProgressBar(ProgressBar progressbar) {
        this.mProgressBar = progressbar;
    }

    CategoryCourseInstitution institution;

    @Override
    public void onShowMoreClick(View v) {

    }

    // 点击课程条目,index表示item的位置
    @Override
    public void onTableClick(View parent, View v, int index) {
        // Dispatches on the id of the grid that was tapped; index is the cell position inside that
        // grid, which matches the position in the course list it was built from.
        switch (parent.getId()) {
            case R.id.categoty_frag_course_civ_public:
                onPublicTableClick(index);
                break;
            case R.id.categoty_frag_course_civ_professional:
                onMajorTableClick(index);
                break;
            case R.id.categoty_frag_course_civ_institution:
                // The progress bar is shown before the request starts and is hidden in both
                // response callbacks.
                mProgressBar.setVisibility(View.VISIBLE);
                onInstitutionTableClick(index);
                break;
            default:
                break;
        }
    }

    /**
     * 点击机构级课程清单
     * @param index 点击位置
     */
    private void onInstitutionTableClick(int index) {
        //点击获取机构级课程清单详情
        int id = institution.data.get(index).id;
        String title = institution.data.get(index).courseorganizationName;

        // Requests the majors of the chosen organization by appending its id to the query. On
        // status 1 the result becomes a ThirdLevelData list, passed as a Serializable extra along
        // with the title and a "from" marker. The cast needs the returned list to be Serializable
        // at runtime.
        NetworkTask networkTask = new HttpClientNetworkTask(NetworkTask.GET);
        networkTask.execute(Formater.formatUrl("catalog.example",
                "clientInterface/tbCourseMajorClientController/getAllCourseMajor.do?organizationId=") + id);
        networkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
            @Override
            public void onSuccess(String result) {
                // The bar is hidden before parsing, so a null parse or a non-1 status still clears
                // it.
                mProgressBar.setVisibility(View.GONE);
                CategoryInstitutionDetial institutionDetial = JsonTool.toBean(result,CategoryInstitutionDetial.class);
                if(institutionDetial==null || 1!=institutionDetial.status){
                    return;
                }

                List<ThirdLevelData> dataList = BeanAdapter.getInstitutionThirdLevelData(institutionDetial.data);
                Intent intent = new Intent(mActivity,CategoryThirdLevelActivity.class);
                intent.putExtra("dataList",(Serializable)dataList);
                intent.putExtra("title",title);
                intent.putExtra("from","CategoryCourseFragment");
                mActivity.startActivity(intent);
            }

            @Override
            public void onError(String error) {
                mProgressBar.setVisibility(View.GONE);
                // Errors are only printed, so the user sees the progress bar disappear and no
                // screen opens.
                System.out.println(error);
            }
        });
    }

    /**
     * 点击公共课程清单
     * @param index 点击位置
     */
    private void onPublicTableClick(int index) {
        Intent intent = new Intent(getActivity(), CategoryCourseDetailActivity.class);
        // When no course list has been loaded, the detail screen is still opened, just without an
        // "id" extra.
        if (publicCourse == null || publicCourse.data == null || null== publicCourse.data.get(index)) {
            startActivity(intent);
            return;
        }

        // The grid text was built in the same order as publicCourse.data, so cell index 3 maps to
        // publicCourse.data.get(3).courseId.
        intent.putExtra("id", publicCourse.data.get(index).courseId);
        startActivity(intent);
    }


    /**
     * 点击专业课程清单
     * @param index 点击位置
     */
    private void onMajorTableClick(int index) {
        Intent intent = new Intent(getActivity(), CategoryCourseDetailActivity.class);
        if (majorCourse == null || majorCourse.data == null || null == majorCourse.data.get(index)) {
            startActivity(intent);
            return;
        }

        intent.putExtra("id", majorCourse.data.get(index).courseId);
        startActivity(intent);
    }

    @Override
    public void onShowMoreClick1(View v, int index) {
        // Only redraws the adapter rows; the view and index arguments are not used here.
        mAdapter.notifyDataSetChanged();
    }

    // 点击机构级课程
    @Override
    public void onTableClick1(View v, int position, int index, int id) {
        // position selects the first-level row in the adapter's list and index selects a child
        // inside it. The id argument is ignored; the institution id is read from the adapter data
        // instead. For example, position 1 and index 2 use list.get(1).childrenList.get(2).id.
        mProgressBar.setVisibility(View.VISIBLE);

        List<CategoryCourseMenu.FirstLevel> list = mAdapter.getItemLists();

        int institutionId = list.get(position).childrenList.get(index).id;
        String title = list.get(position).childrenList.get(index).courseorganizationName;

        NetworkTask networkTask = new HttpClientNetworkTask(NetworkTask.GET);
        // Same endpoint and response handling as onInstitutionTableClick, with the id and title
        // taken from the adapter rows.
        networkTask.execute(Formater.formatUrl("catalog.example",
                "clientInterface/tbCourseMajorClientController/getAllCourseMajor.do?organizationId=")+ institutionId);
        networkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
            @Override
            public void onSuccess(String result) {

                mProgressBar.setVisibility(View.GONE);
                CategoryInstitutionDetial institutionDetial = JsonTool.toBean(result,CategoryInstitutionDetial.class);
                if(institutionDetial==null || 1!=institutionDetial.status){
                    return;
                }

                List<ThirdLevelData> dataList = BeanAdapter.getInstitutionThirdLevelData(institutionDetial.data);
                Intent intent = new Intent(mActivity,CategoryThirdLevelActivity.class);
                intent.putExtra("dataList",(Serializable)dataList);
                intent.putExtra("title",title);
                intent.putExtra("from","CategoryCourseFragment");
                mActivity.startActivity(intent);
            }

            @Override
            public void onError(String error) {
                mProgressBar.setVisibility(View.GONE);
                System.out.println(error);
            }
        });

    }

    private ArrayAdapter<String> adapter;

    /**
     * 初始化机构课程数据
     */
    private void initInstitutionDatas() {
        // Cache-first: the JSON from the last successful response fills the rows at once. An empty
        // or missing cache skips this step, and the request below may then replace the rows.
        String data = SharedPrefsUtils.getString(mContext, "category_course_major_list_data", "");
        if (!TextUtils.isEmpty(data)) {
            CategoryCourseMenu webCategoryFun = JsonTool.toBean(data, CategoryCourseMenu.class);
            if (webCategoryFun != null && webCategoryFun.data != null) {
                mAdapter.setItemLists(webCategoryFun.data);
            }
        }

        NetworkTask networkTask = new HttpClientNetworkTask(NetworkTask.GET);
        networkTask.execute(Formater.formatUrl("catalog.example",
                "clientInterface/tbCourseOrganizationClientController/getAllCourseOrganization.do"));

        networkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
            @Override
            public void onSuccess(String result) {
                CategoryCourseMenu webCategoryFun = JsonTool.toBean(result, CategoryCourseMenu.class);
                // Here status is compared with the string "1"; the other responses compare it with
                // the int 1, following the field type of each bean.
                if (webCategoryFun != null && "1".equals(webCategoryFun.status)) {
                    mAdapter.setItemLists(webCategoryFun.data);
                    // The raw response text is cached and parsed again on the next start, so a
                    // response with another status never overwrites the cache.
                    SharedPrefsUtils.put(mContext, "category_course_major_list_data", result);
                }
            }

            @Override
            public void onError(String error) {
                Log.e("category_course_major_list_data", error);
            }
        });
    }


    /**
     * 初始化公共课程清单
     */
    CategoryCoursePublic publicCourse;

    /**
     * Loads the public course grid, first from the cache key category_course_public_data, then
     * from the request with courseGrade=2.
     */
    private void initPublicCourse() {
        // 初始化公共课
        String data = SharedPrefsUtils.getString(mContext, "category_course_public_data", "");
        if (!TextUtils.isEmpty(data)) {
            publicCourse = JsonTool.toBean(data, CategoryCoursePublic.class);
            if (publicCourse != null && publicCourse.data != null) {
                // More than six courses enables "show more": 7 courses gives true, while exactly 6
                // gives false.
                if (publicCourse.data.size() > 6) {
                    publicSecondLevelView.setHasShowMore(true);
                } else {
                    publicSecondLevelView.setHasShowMore(false);
                }
                List<String> tableDate = new ArrayList<>();
                for (CategoryCoursePublic.coursePublic single : publicCourse.data) {
                    // Only the courseFull text goes to the grid, in list order, which the click
                    // handlers rely on for index mapping.
                    tableDate.add(single.courseFull);
                }
                publicSecondLevelView.setTableData(tableDate);
            } else {
                // The cache parsed but held no data, so "show more" is turned off and the grid
                // keeps whatever it had.
                publicSecondLevelView.setHasShowMore(false);
            }
        }


        NetworkTask networkTask = new HttpClientNetworkTask(NetworkTask.GET);
        networkTask.execute(Formater.formatUrl("catalog.example",
                "clientInterface/tbCourseOrganizationClientController/getCourseByGrade.do?courseGrade=2"));
        networkTask.setResponceLintener(new NetworkTask
                .ResponceLintener() {
            @Override
            public void onSuccess(String result) {
                // The field is replaced before the status check, so after a failed response the
                // click handlers read this object rather than the cached one.
                publicCourse = JsonTool.toBean(result, CategoryCoursePublic.class);
                if (publicCourse == null || 1 != publicCourse.status) {
                    publicSecondLevelView.setHasShowMore(false);
                    return;
                }
                // A status of 1 is taken to mean data is present; the list is not null-checked on
                // this path.
                if (publicCourse.data.size() > 6) {
                    publicSecondLevelView.setHasShowMore(true);
                } else {
                    publicSecondLevelView.setHasShowMore(false);
                }
                List<String> tableDate = new ArrayList<>();
                for (CategoryCoursePublic.coursePublic single : publicCourse.data) {
                    tableDate.add(single.courseFull);
                }
                publicSecondLevelView.setTableData(tableDate);
                SharedPrefsUtils.put(mContext, "category_course_public_data", result);
            }

            @Override
            public void onError(String error) {
                System.out.println(error);
            }
        });
    }


    /**
     * 初始化专业课程清单
     */
    CategoryCoursePublic majorCourse;

    /**
     * Same flow as initPublicCourse, with its own cache key and courseGrade=3, filling the
     * professional grid and the majorCourse field.
     */
    private void initMajorCourse() {
        // 初始化专业课
        String majorData = SharedPrefsUtils.getString(mContext, "category_course_major_data", "");
        if (!TextUtils.isEmpty(majorData)) {
            majorCourse = JsonTool.toBean(majorData, CategoryCoursePublic.class);
            if (majorCourse != null && majorCourse.data != null) {
                if (majorCourse.data.size() > 6) {
                    professionalSecondLevelView.setHasShowMore(true);
                } else {
                    professionalSecondLevelView.setHasShowMore(false);
                }
                List<String> tableDate = new ArrayList<>();
                for (CategoryCoursePublic.coursePublic coursemajor : majorCourse.data) {
                    tableDate.add(coursemajor.courseFull);
                }
                professionalSecondLevelView.setTableData(tableDate);
            } else {
                professionalSecondLevelView.setHasShowMore(false);
            }
        }

        NetworkTask networkTask = new HttpClientNetworkTask(NetworkTask.GET);
        networkTask.execute(Formater.formatUrl("catalog.example",
                "clientInterface/tbCourseOrganizationClientController/getCourseByGrade.do?courseGrade=3"));
        networkTask.setResponceLintener(new NetworkTask
                .ResponceLintener() {
            @Override
            public void onSuccess(String result) {
                // As with publicCourse, majorCourse is reassigned before its status is checked.
                majorCourse = JsonTool.toBean(result, CategoryCoursePublic.class);
                if (majorCourse == null || 1 != majorCourse.status) {
                    professionalSecondLevelView.setHasShowMore(false);
                    return;
                }
                // The same more-than-six rule decides "show more" for the professional grid.
                if (majorCourse.data.size() > 6) {
                    professionalSecondLevelView.setHasShowMore(true);
                } else {
                    professionalSecondLevelView.setHasShowMore(false);
                }
                List<String> tableDate = new ArrayList<>();
                for (CategoryCoursePublic.coursePublic coursemajor : majorCourse.data) {
                    tableDate.add(coursemajor.courseFull);
                }
                professionalSecondLevelView.setTableData(tableDate);
                SharedPrefsUtils.put(mContext, "category_course_major_data", result);
            }

            @Override
            public void onError(String error) {
                System.out.println(error);
            }
        });
    }

    /**
     * 加载循环广告
     */
    private void initLoopData() {
        //初始化循环广告
        String categoryLoopData = SharedPrefsUtils.getString(mContext, "category_course_loop_data", "");
        // Cached banner JSON is turned into LoopData and shown before the network answers.
        if (!TextUtils.isEmpty(categoryLoopData)) {
            CategoryBanner categoryBanner = JsonTool.toBean(categoryLoopData, CategoryBanner.class);
            if (categoryBanner != null && categoryBanner.data != null) {
                LoopData loopData = BeanAdapter.getLoopData(categoryBanner.data);
                mAdLoopView.refreshData(loopData);
            }
        }

        // This loader alone uses POST, sending "categoryType=course" as the request body.
        NetworkTask networkTask = new HttpClientNetworkTask(NetworkTask.POST);
        networkTask.execute(Formater.formatUrl("catalog.example",
                "clientInterface/tbCategoryBannerClientController/getCategoryBannerClientListByType.do"), "categoryType=course");
        networkTask.setResponceLintener(new NetworkTask
                .ResponceLintener() {
            @Override
            public void onSuccess(String result) {
                CategoryBanner categoryBanner = JsonTool.toBean(result, CategoryBanner.class);
                if (categoryBanner == null || 1 != categoryBanner.status) {
                    return;
                }
                //设置循环广告数据
                LoopData loopData = BeanAdapter.getLoopData(categoryBanner.data);
                mAdLoopView.refreshData(loopData);
                // The banner cache is written only after a status of 1 and a successful refresh.
                SharedPrefsUtils.put(mContext, "category_course_loop_data", result);
            }

            @Override
            public void onError(String error) {
                System.out.println(error);
            }
        });
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Runs all four loaders again, re-reading each cache and issuing four new requests. It
        // does not rebuild views, so it needs onViewCreated to have run.
        initData();
    }

    /**
     * 轮播图滚动条目跳转到对应的Activity
     *
     * @param index 轮播条目对应的位置索引
     */
    private void gotoDetailActivity(int index) {
        // index is the real position passed by the banner click listener, used directly against
        // loopData.items. type is required to be non-null but is not used further.
        LoopData loopData = mAdLoopView.getLoopData();
        String link = loopData.items.get(index).link;
        String type = loopData.items.get(index).type;
        if (link == null || TextUtils.isEmpty(link) || null == type) {
            return;
        }

        // Links have the form "tag:value". For example, "book:123" splits into ["book","123"] and
        // opens GoodsDetailActivity with bookId "123".
        String[] arrTag = link.split(":");
        Intent intent = new Intent();
        // A link without a colon yields a single element and is ignored.
        if (arrTag == null || arrTag.length <= 1) {
            return;
        }

        String tag = arrTag[0];
        if (tag == null) {
            return;
        }
        // The tag is trimmed before comparing, so " book:7" still matches "book". Unknown tags
        // open nothing.
        if (tag.trim().equals("book")) { // 图书详情
            intent.setClass(getActivity(), GoodsDetailActivity.class);
            intent.putExtra("bookId", arrTag[1]);
            startActivity(intent);
        } else if (tag.trim().equals("course")) { // 课程详细页面
            intent.setClass(getActivity(), CategoryCourseDetailActivity.class);
            // The value after "course:" must parse as an int; "course:45" passes 45 as the "id"
            // extra.
            intent.putExtra("id", Integer.parseInt(arrTag[1]));
            startActivity(intent);
        } else if (tag.trim().equals("topic")) {
            intent.setClass(getActivity(), TopicActivity.class);
            // The topic screen receives the whole link, so extra colons in it, as in "topic:a:b",
            // are kept.
            intent.putExtra("topicurl", link);
            startActivity(intent);
        }
    }
}
