/*
 * Runs a cloud bookshelf pager in which each page is a CloudViewTest showing one book group,
 * created and torn down by the inner ShelfPageAdapter. Touch swipes are swallowed, so pages change
 * only through setShowGroupName, textViewClick or onPageSelected. setPrimaryItem keeps mCloudView
 * pointing at the current page, and commands, search, scrolling and counts are forwarded to it.
 * Editing state and selected book IDs are held here so they survive page recreation: destroyItem
 * saves a page's selection per group and instantiateItem restores it. bindView must run before any
 * method that touches the pager.
 */
package com.galvovex.dps.base.shelf.viewcloud;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.impl.IBookShelfEditCallBack;
import com.galvovex.dps.base.shelf.tool.impl.IOnBooksSelectedChangedListener;
import com.galvovex.dps.base.shelf.view.ScrollOrNoViewPager;
import com.galvovex.dps.db.cf.business.BookGroupSQLiteDatabase;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.view.ViewpagerIndicator_line;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class CloudViewPager implements IBookShelfEditCallBack, ViewPager.OnPageChangeListener, ViewpagerIndicator_line.OnTextClick {

    private final static String TAG = "CloudViewPager";

    private int lastX = 0;

    private ScrollOrNoViewPager mBookGroupView;
    private ProgressBar mProgressBar;

    private ArrayList<String> mTabTitles;
    private Context mContext;
    private BookGroupSQLiteDatabase bookGroupSQLiteDatabase = null;
    private ArrayList<String> mGroups = new ArrayList<String>();
    private ShelfPageAdapter mAdapter = null;
    private CloudViewTest mCloudView = null;
    private boolean mIsEditing = false;
    /**
     * Selected book IDs per group name, filled when a page is destroyed and read back when a page
     * for that group is instantiated.
     */
    private HashMap<String, ArrayList<String>> mGroupItemSelectedBookIdMap = new HashMap<String, ArrayList<String>>();
    /**
     * Static and shared by all instances; the constructor overwrites it only when activation info
     * exists, otherwise the earlier value stays.
     */
    public static String GerneralKey;
    // 监听换组名
    IGroupNameSwitchedListener mGroupNameSwitchedListener = null;
    // 选中数据改变事件
    private IOnBooksSelectedChangedListener mBooksSelectedChangedListener = null;
    // 选中的ＩＤ数group，删除或者移动后要清空
    private ArrayList<String> mSelectedBookIdSet = new ArrayList<String>();
    /**
     * Attached to the current page while editing; keeps mSelectedBookIdSet in step with that page
     * and reports the whole list each time. mBooksSelectedChangedListener is called without a null
     * check, so it must be set before any selection happens.
     */
    private CloudViewTest.IBookItemSelectedChangedListener mBookSelectedChangedListener = new CloudViewTest.IBookItemSelectedChangedListener() {
        @Override
        public void selected(String bookID) {
            // ArrayList allows duplicates, so selecting the same ID twice stores it twice.
            mSelectedBookIdSet.add(bookID);
            mBooksSelectedChangedListener.selectedBooksChanged(mSelectedBookIdSet);
        }

        @Override
        public void cancelSelected(String bookID) {
            // remove(Object) drops only the first matching entry.
            mSelectedBookIdSet.remove(bookID);
            mBooksSelectedChangedListener.selectedBooksChanged(mSelectedBookIdSet);
        }
    };
    private boolean mIsSearchState = false;

    public CloudViewPager(Context context) {
        super();
        mContext = context;
        bookGroupSQLiteDatabase = new BookGroupSQLiteDatabase(mContext);
        // Seeds the single group this pager starts with; getCount reads the size of this list.
        mGroups.add(Constant.ARRAY_GROUPS.get(0));
        ActivateInfos myActivateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(context);
        if (myActivateInfos != null)
            GerneralKey = myActivateInfos.getGeneralKey();

    }

    public boolean isShown() {
        return mBookGroupView.isShown();
    }

    public void hideView() {
        mBookGroupView.setVisibility(View.INVISIBLE);
    }

    public void setProgressBarView(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    // 绑定视图，初始化
    public void bindView(View view) {
        mBookGroupView = (ScrollOrNoViewPager) view.findViewById(R.id.viewpager_shelf_cloud_undownload);
        mTabTitles = Constant.RES_TYPE;
        // mTabTitles is the shared Constant.RES_TYPE list itself, so this insertion changes that
        // list for every user; the contains check stops a second "全部" being added when bindView
        // runs again.
        if (!mTabTitles.contains("全部"))
            mTabTitles.add(0, "全部");
        if (Constant.ARRAY_GROUPS_NEW.size() == 0)
            Constant.ARRAY_GROUPS_NEW = mTabTitles;
        mAdapter = new ShelfPageAdapter();
        mBookGroupView.setAdapter(mAdapter);

        // 拦截所有触摸事件，禁止手势滑动切换页面
        mBookGroupView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes every touch, so the pager never sees a drag.
                return true;
            }
        });

        mBookGroupView.setOnPageChangeListener(this);

    }

    public void showView() {
        mBookGroupView.setVisibility(View.VISIBLE);
    }

    public void setOnGroupNameSwitchedListener(IGroupNameSwitchedListener listener) {
        mGroupNameSwitchedListener = listener;
    }

    public void doCommand(EBookCommand command) {
        // The current page handles the command first, so a page must already be primary
        // (mCloudView set by setPrimaryItem) before any command arrives.
        mCloudView.doCommand(command);
        switch (command) {
            case EDIT_BOOKS:
                mIsEditing = true;
                // Registered here as well as in setPrimaryItem so the page already on screen
                // starts reporting selections at once.
                mCloudView.setOnBookItemSelectedChangedListener(mBookSelectedChangedListener);
                break;
            case COMPLETE_EDIT_BOOKS:
                mIsEditing = false;
                // Clearing happens again in reflashView; leaving edit mode drops the whole
                // selection.
                mSelectedBookIdSet.clear();
                reflashView();
                break;
            case DELETE_BOOKS:
                mIsEditing = false;
                reflashView();
                break;
            case MOVE_TO_BOOKGROUP:
                mIsEditing = false;
                reflashView();
                break;
            default:
                break;
        }
    }

    public void reflashView() {
        // Because getItemPosition returns POSITION_NONE, this makes the pager destroy and rebuild
        // its pages, passing each selection through destroyItem and instantiateItem.
        mAdapter.notifyDataSetChanged();
        mSelectedBookIdSet.clear();
    }

    public void setShowGroupName(String groupName) {
        mIsEditing = false;
        mSelectedBookIdSet.clear();
        // indexOf gives -1 for a name not in mGroups, and that value goes straight to
        // setCurrentItem.
        int item = mGroups.indexOf(groupName);
        Log.i("cloudviewpager", "setShowGroupName: groupName: " + groupName + ", index: " + item);
        mBookGroupView.setCurrentItem(item, true);
    }

    public void setOnBooksSelectedChangedListener(IOnBooksSelectedChangedListener listener) {
        mBooksSelectedChangedListener = listener;

    }

    public void cancelSearchState() {
        mIsSearchState = false;
    }

    public void onSearchResult(String res) {
        if (mCloudView != null) {
            // Search results disable pull-to-refresh; an empty result string restores the group's
            // normal books and leaves search state.
            mCloudView.setMode(PullToRefreshBase.Mode.DISABLED);
            if (StringUtils.isEmpty(res)) {
                mCloudView.updateGroupItemBooks();
                mIsSearchState = false;
            } else {
                mCloudView.onSearchResult(res);
                mIsSearchState = true;
            }
        }
    }

    /**
     * Unlike onSearchResult, this leaves the refresh mode and the search flag untouched.
     */
    public void onSearchResultByOrder(String res) {
        if (mCloudView != null) {
            if (StringUtils.isEmpty(res)) {
                mCloudView.updateGroupItemBooks();
            } else {
                mCloudView.orderBook(res);
            }
        }
    }

    /**
     * Builds one CloudViewTest per page and stores or restores its selected IDs as pages come and
     * go.
     */
    class ShelfPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mGroups.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            LogTag.i(TAG, "destroyItem position=" + position);
            CloudViewTest shelf = (CloudViewTest) object;
            if (shelf == null || container == null)
                return;
            ((ViewPager) container).removeView(shelf);
            String groupName = shelf.getGroupName();
            if (mGroups.contains(groupName)) {
                mGroupItemSelectedBookIdMap.remove(groupName);
                // A clone is stored so later changes to the page's own set do not alter the saved
                // copy.
                mGroupItemSelectedBookIdMap.put(groupName, (ArrayList<String>) shelf.getSelectedBookIdSet().clone());
            } else {
                mGroupItemSelectedBookIdMap.remove(groupName);
                // Selections from a group not in mGroups are merged into the "全部" entry; if no
                // such entry exists, null is put back under "全部".
                ArrayList<String> allSelectedBookIdSet = mGroupItemSelectedBookIdMap.get("全部");
                if (allSelectedBookIdSet != null)
                    allSelectedBookIdSet.addAll((ArrayList<String>) shelf.getSelectedBookIdSet().clone());
                mGroupItemSelectedBookIdMap.put("全部", allSelectedBookIdSet);
            }
            shelf.destory();
            System.gc();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces a full rebuild on each notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            LogTag.i(TAG, "setPrimaryItem position=" + position);
            // Called for each primary-page update, so mCloudView always follows the page on
            // screen.
            mCloudView = (CloudViewTest) object;
            if (mIsEditing)
                mCloudView.setOnBookItemSelectedChangedListener(mBookSelectedChangedListener);
            if (mCloudView != null)
                mCloudView.setIsEditing(mIsEditing);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Log.i(TAG, "instantiateItem position=" + position);
            // The group is taken from ARRAY_GROUPS_NEW by position, while the page count comes
            // from mGroups.
            final String currentGroup = Constant.ARRAY_GROUPS_NEW.get(position);
            CloudViewTest shelf = new CloudViewTest(mContext);
            shelf.setIsEditing(mIsEditing);
            // 设置书架已经选中的书籍id
            shelf.setSelectedBookIsSet(mGroupItemSelectedBookIdMap.get(currentGroup));

            shelf.setBookGroup(currentGroup);
            shelf.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            Log.i("cloudviewpager", "setBookGroup: groupName: " + currentGroup);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewPager) container).addView(shelf, lp);
            return shelf;
        }

    }

    public void setSelection(int pos) {
        if (mCloudView != null) {
            mCloudView.setSelection(pos);
        }
    }

    public interface IGroupNameSwitchedListener {
        void onSwitchGroupName(String groupName, int index);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Re-applies the selected position without smooth scrolling.
        mBookGroupView.setCurrentItem(position);
    }

    public void textViewClick(int position) {
        mBookGroupView.setCurrentItem(position);
    }

    public int getFirstVisiblePos() {
        // Returns 0 when no page has become primary yet.
        return null != mCloudView ? mCloudView.getFirstVisiblePosition() : 0;
    }

    public void onDirectionChanged(int status) {
        // Applies to every page the pager currently holds, not only the visible one; the cast
        // holds because the adapter adds only CloudViewTest pages.
        int childCount = mBookGroupView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            CloudViewTest child = (CloudViewTest) mBookGroupView.getChildAt(i);
            child.onDirectionChanged(status);
        }
    }

    public int getShelfChildCount() {
        // Needs a primary page; mCloudView is dereferenced without a check.
        return mCloudView.getGridView().getCount();
    }
}
