/*
 * Shows the recommend tab of the category screen: a looping ad banner, a table of partner names,
 * and an optional entry into a list screen. Both the partner table and the banner are first drawn
 * from JSON cached in shared preferences and then requested from the server; a usable response
 * redraws the view and overwrites the cache. Clicking a partner opens a resource screen for that
 * entry of recommend.data, and clicking a banner item parses its link to open a book or course
 * detail screen. The parent fragment calls refreshData and startAdLoopView/stopAdLoopView.
 */
package com.galvovex.dps.main.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.BeanAdapter;
import com.galvovex.dps.main.bean.CategoryBanner;
import com.galvovex.dps.main.bean.CategoryBookList;
import com.galvovex.dps.main.bean.CategoryRecommend;
import com.galvovex.dps.main.home.GoodsDetailActivity;
import com.galvovex.dps.main.home.SearchActivity;
import com.galvovex.dps.main.widget.CategorySecondLevelView;
import com.galvovex.dps.main.widget.loopview.AdLoopView;
import com.galvovex.dps.main.widget.loopview.internal.BaseLoopAdapter;
import com.galvovex.dps.main.widget.loopview.internal.LoopData;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryRecommendFragment extends Fragment
        implements CategorySecondLevelView.OnItemClickListener, BaseLoopAdapter.OnItemClickListener {
    public static final String TAG = "CategoryRecommendFragment";
    private AdLoopView mAdLoopView;

    private CategorySecondLevelView pressSecondLevelView;
    private TextView plusCourse;

    /**
     * Holds the most recent usable partner list; onPressTableClick indexes into recommend.data, so
     * the table rows must be built from this same object.
     */
    CategoryRecommend recommend;
    /**
     * Written only by getRecommendResource when its request succeeds.
     */
    CategoryBookList recommendResource;

    // parent
    protected Context mContext = null;
    protected Activity mActivity = null;

    public static CategoryRecommendFragment newInstance() {
        return new CategoryRecommendFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_recommend, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initEvents();
        initData();
    }

    private void initViews(View view) {
        mAdLoopView = (AdLoopView) view.findViewById(R.id.categoty_frag_recommend_loop_vp);
        pressSecondLevelView = (CategorySecondLevelView) view
                .findViewById(R.id.categoty_frag_recommend_civ_press);
        plusCourse = (TextView) view.findViewById(R.id.tv_category_recommend_22plus);
        // The table title is set in code rather than in the layout.
        pressSecondLevelView.setTitle("合作机构");
    }

    public void stopAdLoopView() {
        // The null check matters because the parent may call this before onViewCreated has found
        // the view.
        if (mAdLoopView != null)
            mAdLoopView.stopAutoLoop();
    }

    public void startAdLoopView() {
        if (mAdLoopView != null)
            mAdLoopView.startAutoLoop();
    }

    private void initEvents() {
        pressSecondLevelView.setOnItemClickListener(this);
        mAdLoopView.setOnClickListener(this);

        // Opens the list screen, telling it which screen it came from and the title to show.
        plusCourse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mActivity, Category22PlusBookListActivity.class);
                intent.putExtra("from", "CategoryRecommendFragment");
                intent.putExtra("title", "22"+"+");
                startActivity(intent);
            }
        });
    }

    /**
     * Show-more clicks have no action here.
     */
    @Override
    public void onShowMoreClick(View v) {
    }

    @Override
    public void onTableClick(View parent, View v, int index) {
        // The listener is dispatched by the parent view's id, and only the partner table is
        // registered with it.
        switch (parent.getId()) {
            case R.id.categoty_frag_recommend_civ_press:
                onPressTableClick(v, index);
                break;
        }
    }

    private void initData() {
        initPress();
        initLoopData();
    }

    /**
     * Draws the partner table from the cached JSON first, then issues a GET request and redraws
     * when the reply arrives. Show more is turned on only when there are more than six partners;
     * for example, 7 entries turns it on and 6 leaves it off.
     */
    private void initPress() {
        String recommendData = SharedPrefsUtils.getString(mContext, "category_recommend_data", "");
        if (!TextUtils.isEmpty(recommendData)) {
            recommend = JsonTool.toBean(recommendData, CategoryRecommend.class);
            if (recommend != null && recommend.data != null) {
                if (recommend.data.size() > 6) {
                    pressSecondLevelView.setHasShowMore(true);
                } else {
                    pressSecondLevelView.setHasShowMore(false);
                }
                List<String> tableDate = new ArrayList<String>();
                for (CategoryRecommend.SecondLevel secondLevel : recommend.data) {
                    tableDate.add(secondLevel.cpName);
                }
                pressSecondLevelView.setTableData(tableDate);
            } else {
                pressSecondLevelView.setHasShowMore(false);
            }
            
            // If recommend is null or the flag is empty, the entry keeps its current visibility;
            // only "1" shows it, and any other value hides it.
            if (recommend != null && !TextUtils.isEmpty(recommend.isShow22Plus)) {
                if ("1".equals(recommend.isShow22Plus)) {
                    plusCourse.setVisibility(View.VISIBLE);
                } else {
                    plusCourse.setVisibility(View.GONE);
                }
            }
            
        }
        NetworkTask networkTask = new HttpClientNetworkTask(NetworkTask.GET);
        networkTask.execute(
                Formater.formatUrl
                ("content.example", "clientInterface/tbRecommendCpClientController/getRecommendCpClientList.do"));


        networkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

            @Override
            public void onSuccess(String result) {
                CategoryRecommend parsed = JsonTool.toBean(result, CategoryRecommend.class);
                // Only a parse that yields non-null data replaces recommend and the cache.
                // Otherwise the table keeps the partners drawn from the cache, but show more is
                // turned off.
                if (parsed != null && parsed.data != null) {
                    recommend = parsed;
                    if (recommend.data.size() > 6) {
                        pressSecondLevelView.setHasShowMore(true);
                    } else {
                        pressSecondLevelView.setHasShowMore(false);
                    }
                    List<String> tableDate = new ArrayList<String>();
                    for (CategoryRecommend.SecondLevel secondLevel : recommend.data) {
                        tableDate.add(secondLevel.cpName);
                    }
                    pressSecondLevelView.setTableData(tableDate);

                    // The raw reply is stored so the next initPress can draw the table before the
                    // network answers.
                    SharedPrefsUtils.put(mContext, "category_recommend_data", result);
                } else {
                    pressSecondLevelView.setHasShowMore(false);
                }

                // The check uses parsed, so a reply without the flag leaves the entry's visibility
                // as it was.
                if (parsed != null && !TextUtils.isEmpty(parsed.isShow22Plus)) {
                    if ("1".equals(parsed.isShow22Plus)) {
                        plusCourse.setVisibility(View.VISIBLE);
                    } else {
                        plusCourse.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String error) {
                System.out.println(error);
            }
        });
    }

    /**
     * Follows the same cache-then-network pattern for the banner. Here the reply is accepted only
     * when its status is 1, whereas initPress checks only that data is non-null.
     */
    private void initLoopData() {
        String categoryLoopData = SharedPrefsUtils.getString(mContext, "category_recommend_loop_data", "");
        if (!TextUtils.isEmpty(categoryLoopData)) {
            CategoryBanner categoryBanner = JsonTool.toBean(categoryLoopData, CategoryBanner.class);
            if (categoryBanner != null && categoryBanner.data != null) {
                LoopData loopData = BeanAdapter.getLoopData(categoryBanner.data);
                mAdLoopView.refreshData(loopData);
            }
        }

        NetworkTask networkTask = new HttpClientNetworkTask(NetworkTask.POST);
        // The form body selects the recommend banner type on the server.
        networkTask.execute(Formater.formatUrl
                ("content.example", "clientInterface/tbCategoryBannerClientController/getCategoryBannerClientListByType.do"),
                "categoryType=recommend");
        networkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

            @Override
            public void onSuccess(String result) {
                CategoryBanner categoryBanner = JsonTool.toBean(result, CategoryBanner.class);
                if (categoryBanner != null && 1 == categoryBanner.status) {
                    LoopData loopData = BeanAdapter.getLoopData(categoryBanner.data);
                    mAdLoopView.refreshData(loopData);

                    SharedPrefsUtils.put(mContext, "category_recommend_loop_data", result);
                }
            }

            @Override
            public void onError(String error) {
                System.out.println(error);
            }
        });
    }

    private void onPressTableClick(View v,int index) {
        // The index matches a position in recommend.data because the table was filled in that
        // list's order; entries without cpLoginname do nothing.
        if (recommend.data.get(index).cpLoginname != null) {
            gotoResource(recommend.data.get(index).cpLoginname,recommend.data.get(index).cpName);

        }
    }

    private void gotoSearchActivity(View v, int index) {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("search", ((TextView) v).getText());
        intent.putExtra("from", "CategoryRecommendFragment");
        startActivity(intent);
    }

    /**
     * Splits the item's link on ':'; for example "course:12" opens the course detail screen with
     * the int id 12, and "book:abc" opens the goods detail screen with bookId "abc". Links with no
     * colon or another kind do nothing, the type must be non-null, and a non-numeric course id
     * makes parseInt throw NumberFormatException.
     */
    private void gotoDetailActivity(int position) {
        LoopData loopData = mAdLoopView.getLoopData();
        String link = loopData.items.get(position).link;
        String type = loopData.items.get(position).type;
        if (link != null && !TextUtils.isEmpty(link) && type != null) {
            // link is "<kind>:<id>", e.g. "book:..." or "course:..."
            String arrTag[] = link.split(":");
            Intent intent = new Intent();
            if (arrTag != null) {
                String tag = arrTag[0];
                if (arrTag.length > 1) {
                    if (tag != null) {
                        if (tag.trim().equals("book")) {
                            intent.setClass(getActivity(), GoodsDetailActivity.class);
                            intent.putExtra("bookId", arrTag[1]);
                            startActivity(intent);
                        } else if (tag.trim().equals("course")) {
                            intent.setClass(getActivity(), CategoryCourseDetailActivity.class);
                            intent.putExtra("id", Integer.parseInt(arrTag[1]));
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(PagerAdapter parent, View view, int position, int realPosition) {
        // The real position is used as an index into the loop data items.
        gotoDetailActivity(realPosition);
    }
    private void gotoResource(String cpLoginName,String title) {
            // The resource screen receives the partner's login name and its display name as its
            // title.
            Intent intent = new Intent(getActivity(), CategoryRecommendResourceActivity.class);
            intent.putExtra("cpLoginName", cpLoginName);
            intent.putExtra("title", title);
            startActivity(intent);
        }

    private void getRecommendResource(String cpLoginName) {
        // Posts the login name as a form field and keeps the parsed reply in recommendResource.
        CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
        NetworkTask networkTask = new HttpClientNetworkTask(NetworkTask.POST);
        networkTask.execute(Formater.formatUrl
                ("content.example",
                "clientInterface/tbRecommendCpClientController/getResourceByClickCP.do"),
                        "cpLoginName=" + cpLoginName);

        networkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

            @Override
            public void onSuccess(String result) {
                CategoryBookList resourceData = JsonTool.toBean(result, CategoryBookList.class);
                recommendResource = resourceData;
            }

            @Override
            public void onError(String error) {
                System.out.println(error);
            }
        });
    }

    /**
     * Reruns both loaders, so the tab redraws from the cache and then from the network each time
     * CategoryFragment shows it again.
     */
    public void refreshData() {
        initPress();
        initLoopData();
    }
}
