/*
 * Hosts a category screen with a left-hand list of three names and a content area that shows one
 * of three child fragments at a time. Clicking a list row scrolls the list, marks the row
 * selected, and runs one fragment transaction that hides every child created so far, then adds the
 * chosen child on first use or shows it again later. After a restore, onCreate finds existing
 * children again by the same tags used when adding them, so the hide/show logic keeps working.
 * Visibility changes are forwarded to the children to start or stop their ad banners, and the top
 * bar opens the search or capture screen.
 */
package com.galvovex.dps.main.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.code.CaptureActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.LeftCategoryNameAdapter;
import com.galvovex.dps.main.home.SearchActivity;

import java.util.Arrays;

public class CategoryFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ScrollView leftCategoryNameParentSv;
    private ListView leftCategoryNameLv;
    private TextView twoCode;
    private EditText searchView;
    private ProgressBar progressBar;

    /**
     * Positions in funNames and in the left list; resetFunItem switches on these values, so the
     * array order must match them.
     */
    private static final int BOOK_INDEX = 0;
    private static final int COURSE_INDEX = 1;
    private static final int RECOMMEND_INDEX = 2;
    private CategoryBookFragment mBookFragment;
    private CategoryCourseFragment mCourseFragment;
    private CategoryRecommendFragment mRecommendFragment;

    /**
     * Row labels for the left list, index-aligned with BOOK_INDEX, COURSE_INDEX and
     * RECOMMEND_INDEX.
     */
    private String[] funNames = { "图书", "课程", "推荐" };

    // parent
    protected Context mContext = null;
    protected Activity mActivity = null;
    private LeftCategoryNameAdapter leftCategoryNameAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mContext is the application context; it is used for the list adapter and the capture
        // intent, while mActivity keeps the attaching activity.
        mContext = activity.getApplicationContext();
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tags looked up here must match those passed to transaction.add in resetFunItem; if
        // the fields stayed null after a restore, resetFunItem would add a second copy of a child
        // the FragmentManager had already brought back.
        if (savedInstanceState != null) {
            mBookFragment = (CategoryBookFragment) getFragmentManager()
                    .findFragmentByTag("CategoryBookFragment");
            mCourseFragment = (CategoryCourseFragment) getFragmentManager()
                    .findFragmentByTag("CategoryCourseFragment");
            mRecommendFragment = (CategoryRecommendFragment) getFragmentManager()
                    .findFragmentByTag("CategoryRecommendFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen by the static tablet flag, and both layouts must contain every id
        // that initViews looks up.
        if (DPSApplication.isPadTemp) {
            return inflater.inflate(R.layout.fragment_category_pad, null);
        } else {
            return inflater.inflate(R.layout.fragment_category, null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initEvents needs the views found by initViews, and initData needs the
        // adapter that initViews creates.
        initViews(view);
        initEvents();
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Called when this page becomes current or leaves; it can arrive before any child exists,
        // which is why both helpers check each field for null.
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("", "setUserVisibleHint: ");
        if (isVisibleToUser) {
            Log.i("", "setUserVisibleHint: visible");
            startAdLoopView();
        } else {
            Log.i("", "setUserVisibleHint: invisible");
            stopAdLoopView();
        }
    }

    /**
     * Stops the banner of every child that exists, whether or not it is visible.
     */
    private void stopAdLoopView() {
        if (mBookFragment != null)
            mBookFragment.stopAdLoopView();
        if (mCourseFragment != null)
            mCourseFragment.stopAdLoopView();
        if (mRecommendFragment != null)
            mRecommendFragment.stopAdLoopView();
    }

    /**
     * Starts only the first visible child, checking book, then course, then recommend, so hidden
     * children stay stopped.
     */
    private void startAdLoopView() {
        if (mBookFragment != null && mBookFragment.isVisible())
            mBookFragment.startAdLoopView();
        else if (mCourseFragment != null && mCourseFragment.isVisible())
            mCourseFragment.startAdLoopView();
        else if (mRecommendFragment != null && mRecommendFragment.isVisible())
            mRecommendFragment.startAdLoopView();
    }

    private void initViews(View view) {
        leftCategoryNameParentSv = (ScrollView) view.findViewById(R.id.frag_category_sv);
        leftCategoryNameLv = (ListView) view.findViewById(R.id.frag_category_lv_category_name);
        progressBar = (ProgressBar) view.findViewById(R.id.frag_categoty_progress_bar);
        twoCode = (TextView) view.findViewById(R.id.tv_topmenu_left);
        searchView = (EditText) view.findViewById(R.id.et_topmenu_search);
        initLeftListView();
        view.findViewById(com.syteria.readerx.R.id.top_layout)
                .setBackgroundColor(getResources().getColor(R.color.text_blue));
        view.findViewById(R.id.frag_category_header).setBackgroundColor(getResources().getColor(R.color.text_blue));
    }

    private void initLeftListView() {
        leftCategoryNameAdapter = new LeftCategoryNameAdapter(mContext);
        leftCategoryNameLv.setAdapter(leftCategoryNameAdapter);
    }

    private void initEvents() {
        leftCategoryNameLv.setOnItemClickListener(this);
        twoCode.setOnClickListener(this);
        searchView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The scroll offset assumes every row has the clicked row's height; for example, position
        // 2 with 48px rows scrolls to y=96.
        leftCategoryNameParentSv.smoothScrollTo(0, position * view.getHeight());
        leftCategoryNameAdapter.setSelected(position);
        resetFunItem(position);
    }

    /**
     * Hides all existing children, then adds or shows the chosen one, all in a single transaction;
     * an index outside 0 to 2 leaves every child hidden.
     */
    private void resetFunItem(int index) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case BOOK_INDEX:
                if (mBookFragment == null) {
                    mBookFragment = CategoryBookFragment.newInstance();
                    // The book and course children share this fragment's progress bar, while the
                    // recommend child is given none.
                    mBookFragment.setProgressBar(progressBar);
                    transaction.add(R.id.frag_categoty_contect, mBookFragment,
                            "CategoryBookFragment");
                } else {
                    transaction.show(mBookFragment);
                    // A child that is shown again reloads its data instead of keeping what it
                    // showed before.
                    mBookFragment.refreshData();
                }
                break;
            case COURSE_INDEX:
                if (mCourseFragment == null) {
                    mCourseFragment = CategoryCourseFragment.newInstance();
                    mCourseFragment.setProgressBar(progressBar);
                    transaction.add(R.id.frag_categoty_contect, mCourseFragment,
                            "CategoryCourseFragment");
                } else {
                    transaction.show(mCourseFragment);
                    mCourseFragment.refreshData();
                }
                break;
            case RECOMMEND_INDEX:
                if (mRecommendFragment == null) {
                    mRecommendFragment = CategoryRecommendFragment.newInstance();
                    transaction.add(R.id.frag_categoty_contect, mRecommendFragment,
                            "CategoryRecommendFragment");
                } else {
                    transaction.show(mRecommendFragment);
                    mRecommendFragment.refreshData();
                }
                break;

            default:
                break;
        }
        // Commits even if the activity's state has already been saved; in that case the switch can
        // be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    private void initData() {
        leftCategoryNameAdapter.setItemLists(Arrays.asList(funNames));
        // Opens with the book child, which is created and added by the first call.
        resetFunItem(0);
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (mBookFragment != null)
            transaction.hide(mBookFragment);
        if (mCourseFragment != null)
            transaction.hide(mCourseFragment);
        if (mRecommendFragment != null)
            transaction.hide(mRecommendFragment);
    }

    private void gotoSearchActivity() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        startActivity(intent);
    }

    private void gotoCaptureActivity() {
        Intent intent = new Intent(mContext, CaptureActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Routes by view id to the search or capture screen; any other view is ignored.
        switch (v.getId()) {
            case R.id.et_topmenu_search:
                gotoSearchActivity();
                break;
            case R.id.tv_topmenu_left:
                gotoCaptureActivity();
                break;

            default:
                break;
        }
    }
}
