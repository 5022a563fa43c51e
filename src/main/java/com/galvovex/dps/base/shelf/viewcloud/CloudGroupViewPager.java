/*
 * Drives a paging view of cloud bookshelf pages, one page per group name, and passes edit
 * commands, search, refresh and orientation changes to whichever page is current. The inner
 * adapter builds a CloudShelfViewTest for each group in instantiateItem and records it as the
 * current page in setPrimaryItem. When a page is torn down, destroyItem caches its selected book
 * ids by group name so that a rebuilt page gets them back. The edit flag and the shared
 * selected-id list live here and are pushed to each page as it becomes current. bindView must run
 * before any method that touches the pager or adapter, and the current page exists only after the
 * pager has set a primary item.
 */
package com.galvovex.dps.base.shelf.viewcloud;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.impl.IBookShelfEditCallBack;
import com.galvovex.dps.base.shelf.tool.impl.IOnBooksSelectedChangedListener;
import com.galvovex.dps.base.shelf.view.ScrollOrNoViewPager;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CloudGroupViewPager implements IBookShelfEditCallBack,
        ViewPager.OnPageChangeListener {

    private static final String TAG = "CloudGroupViewPager";
    /**
     * Static, so it is shared by all instances; the constructor overwrites it only when activation
     * info is found, otherwise it keeps its previous value and starts out null.
     */
    public static String GerneralKey;
    // 书籍界面（可切换）
    private ScrollOrNoViewPager mBookGroupView;
    // 存放分组信息的ArrayList
    private ArrayList<String> mGroups = new ArrayList<String>();
    // 绑定数据和滚动页面
    private ShelfPageAdapter mAdapter = null;
    // 当前的CloudShelfViewTest
    private CloudShelfViewTest mCurrentCloudShelfView = null;
    // 是否处于编辑状态
    private boolean mIsEditing = false;
    // 记录选中的分组Item的选中的bookid
    private HashMap<String, ArrayList<String>> mGroupItemSelectedBookIdMap = new HashMap<String, ArrayList<String>>();
    // 分组名称切换的listener
    IGroupNameSwitchedListener mGroupNameSwitchedListener = null;
    // book被选中或取消选中事件
    private IOnBooksSelectedChangedListener mBooksSelectedChangedListener = null;
    // 选中的bookid
    private ArrayList<String> mSelectedBookIdSet = new ArrayList<String>();
    // 当前的context
    private Context mContext;

    /**
     * Handed to each page in instantiateItem, so only pages created after setProgressBarView
     * receive it.
     */
    private ProgressBar mProgressBar;

    // book被选中时事件
    private CloudShelfViewTest.IBookItemSelectedChangedListener mBookSelectedChangedListener = new CloudShelfViewTest.IBookItemSelectedChangedListener() {

        // The ArrayList accepts a repeated id, and cancelSelected removes only its first
        // occurrence; the outer listener must be set before editing starts because it is called
        // without a null check.
        @Override
        public void selected(String bookID) {
            mSelectedBookIdSet.add(bookID);
            // 触发回调
            mBooksSelectedChangedListener
                    .selectedBooksChanged(mSelectedBookIdSet);
        }

        @Override
        public void cancelSelected(String bookID) {
            mSelectedBookIdSet.remove(bookID);
            // 触发回调
            mBooksSelectedChangedListener
                    .selectedBooksChanged(mSelectedBookIdSet);

        }
    };
    /**
     * Chooses the title passed to the group-name listener in setPrimaryItem: the search title when
     * true, the group name when false.
     */
    private boolean mIsSearchState = false;

    // 组名称切换的接口
    public interface IGroupNameSwitchedListener {
        /**
         * 分组名称切换事件
         * 
         * @param groupName
         *            : 要切换到的分组名称
         * @param itemsCount
         *            ：当前分组下item的个数
         */
        void onSwitchGroupName(String groupName, int itemsCount);

    }

    /**
     * The pager starts with a single group, the first entry of Constant.ARRAY_GROUPS, and nothing
     * here adds more, so getCount returns 1.
     */
    public CloudGroupViewPager(Context context) {
        mContext = context;
        // 先初始化分组
        mGroups.add(Constant.ARRAY_GROUPS.get(0));

        ActivateInfos activateInfos = ActivateInfosDao.getInstance()
                .getMyActivateInfos(context);
        if (activateInfos != null) {
            GerneralKey = activateInfos.getGeneralKey();
        }
    }

    public void setProgressBarView(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    /**
     * Like refreshData, this does nothing until the pager has set a primary item.
     */
    public void notifyRefresh() {
        if (mCurrentCloudShelfView != null) {
            mCurrentCloudShelfView.notifyRefresh();
        }
    }

    public void refreshData() {
        Log.i("","refreshDataxxx ");
        if (mCurrentCloudShelfView != null) {
            Log.i("","refreshDataxxx 1111");

            mCurrentCloudShelfView.refreshData();
        }
    }

    /**
     * 绑定
     * 
     * @param viewGroup
     */
    public void bindView(View viewGroup) {
        mBookGroupView = (ScrollOrNoViewPager) viewGroup
                .findViewById(R.id.viewpager_shelf_cloud);

        mAdapter = new ShelfPageAdapter();
        // 设置ViewPager的数据
        mBookGroupView.setAdapter(mAdapter);
        // Returning true consumes the touch events that reach the pager itself, so a swipe there
        // cannot change the page; groups change through setShowGroupName.
        mBookGroupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                //拦截触摸事件,不让ViewPager响应滑动
                return true;
            }
        });

        mBookGroupView.setOnPageChangeListener(this);
    }

    /**
     * Throws if bindView has not run, because mBookGroupView is still null.
     */
    public boolean isShown() {
        return mBookGroupView.isShown();
    }

    public void showView() {
        mBookGroupView.setVisibility(View.VISIBLE);
    }

    public void hideView() {
        // INVISIBLE hides the pager but keeps its layout space, unlike GONE.
        mBookGroupView.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置切换组名称的listenner
     * 
     * @param listener
     */
    public void setOnGroupNameSwitchedListener(
            IGroupNameSwitchedListener listener) {
        mGroupNameSwitchedListener = listener;
    }

    public void updateDeleteBooks(List<String> deletebooks) {

    }

    /**
     * The command goes to the current page before the local state changes, so a current page must
     * exist. Under EDIT_BOOKS only the current page gets the selection listener; pages that become
     * current later get it in setPrimaryItem while mIsEditing is true. The other three commands
     * leave edit mode and rebuild the pages.
     */
    @Override
    public void doCommand(EBookCommand command) {
        mCurrentCloudShelfView.doCommand(command);
        switch (command) {

        case EDIT_BOOKS:
            mIsEditing = true;// 设置编辑状态
            mCurrentCloudShelfView
                    .setOnBookItemSelectedChangedListener(mBookSelectedChangedListener);
            break;
        case COMPLETE_EDIT_BOOKS:
            mIsEditing = false;// 设置编辑状态
            mSelectedBookIdSet.clear();
            reflashView();
            break;
        case DELETE_BOOKS:
            mIsEditing = false;// 设置编辑状态
            // 刷新
            reflashView();
            break;
        case MOVE_TO_BOOKGROUP:
            mIsEditing = false;// 设置编辑状态
            // 刷新
            reflashView();
            break;
        default:
            break;
        }
    }

    /**
     * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged destroys and
     * re-instantiates every live page. Each page's selection is cached in destroyItem and restored
     * in instantiateItem, and only then is the shared list cleared.
     */
    public void reflashView() {
        // 刷新
        mAdapter.notifyDataSetChanged();
        mSelectedBookIdSet.clear();
    }

    /**
     * 获得第一个显示的位置
     * 
     * @return
     */
    public int getFirstVisiblePos() {
        // Returns 0 when there is no current page.
        int mFirstVisibleItem = 0;
        if (mCurrentCloudShelfView != null) {
            mFirstVisibleItem = mCurrentCloudShelfView.getFirstVisiblePosition();
        }
        return mFirstVisibleItem;
    }

    /**
     * 设置显示的ITEM的位置
     * 
     * @param position
     */
    public void setSelection(int position) {
        if (mCurrentCloudShelfView != null) {
            mCurrentCloudShelfView.setSelection(position);
        }
    }

    /**
     * Performs the same steps as reflashView.
     */
    public void refreshShelfView() {
        // 刷新
        mAdapter.notifyDataSetChanged();
        mSelectedBookIdSet.clear();
    }

    /**
     * 切换到一个新的分组
     * 
     * @param groupName
     */
    public void setShowGroupName(String groupName) {
        Log.i(TAG, "setShowGroupName被调用");
        mIsEditing = false;
        mSelectedBookIdSet.clear();
        // indexOf returns -1 for an unknown name, and ViewPager clamps a negative index to 0. The
        // edit flag is reset here, but the page learns of it only in its next setPrimaryItem.
        int i = mGroups.indexOf(groupName);
        mBookGroupView.setCurrentItem(i, true);
    }

    public void setOnBooksSelectedChangedListener(
            IOnBooksSelectedChangedListener listener) {
        mBooksSelectedChangedListener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mBookGroupView.setCurrentItem(position);
    }

    /**
     * 适配器
     * 
     */
    class ShelfPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mGroups.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone on each data change, so no page view is ever reused
            // across notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so the key and the view are compared
            // by identity.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            LogTag.i(TAG, "destroyItem position=" + position);
            CloudShelfViewTest bookShelfLayout = (CloudShelfViewTest) object;
            ((ViewPager) container).removeView(bookShelfLayout);
            String gorupName = bookShelfLayout.getGroupName();
            // 缓存选中的bookid
            if (mGroups.contains(gorupName)) {

                mGroupItemSelectedBookIdMap.remove(gorupName);
                mGroupItemSelectedBookIdMap.put(gorupName,
                        (ArrayList<String>) bookShelfLayout
                                .getSelectedBookIdSet().clone());
            } else {
                mGroupItemSelectedBookIdMap.remove(gorupName);
                ArrayList<String> defaults = mGroupItemSelectedBookIdMap
                        .get("全部");
                defaults.addAll((ArrayList<String>) bookShelfLayout
                        .getSelectedBookIdSet().clone());
                mGroupItemSelectedBookIdMap.put("全部",
                        defaults);
            }
            bookShelfLayout.destory();
            System.gc();
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            LogTag.i(TAG, "setPrimaryItem position=" + position);
            mCurrentCloudShelfView = (CloudShelfViewTest) object;
            if (mGroupNameSwitchedListener != null) {
                // 非搜索状态显示分组名称，搜索状态显示搜索标题
                if (!mIsSearchState) {
                    String groupName = mGroups.get(position);
                    mGroupNameSwitchedListener.onSwitchGroupName(groupName,
                            mCurrentCloudShelfView.getCount());
                } else {
                    mGroupNameSwitchedListener.onSwitchGroupName(
                            mContext.getString(R.string.search_group_title),
                            mCurrentCloudShelfView.getCount());
                }
            }
            // 如果此时已经启动编辑状态，需要同步编辑状态
            if (mIsEditing) {
                mCurrentCloudShelfView
                        .setOnBookItemSelectedChangedListener(mBookSelectedChangedListener);
            }
            // 和编辑接口的同步（分组临时状态）
            mCurrentCloudShelfView.setIsEditing(mIsEditing);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Log.i(TAG, "instantiateItem position=" + position);
            String groupName = mGroups.get(position);
            CloudShelfViewTest bookShelfLayout = new CloudShelfViewTest(mContext);
            // 初始化编辑状态

            bookShelfLayout.setIsEditing(mIsEditing);
            bookShelfLayout
                    .setSelectedBookIsSet(mGroupItemSelectedBookIdMap
                            .get(groupName));
            bookShelfLayout
                    .setProgressBar(mProgressBar);
            // 更新书籍信息
            bookShelfLayout.setBookGroup(groupName);
            // PULL_FROM_START enables pull-down refresh; onSearchResult switches it to DISABLED.
            bookShelfLayout
                    .setMode(com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase.Mode.PULL_FROM_START);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            ((ViewPager) container).addView(bookShelfLayout, params);
            return bookShelfLayout;
        }
    }

    public void cancelSearchState() {
        this.mIsSearchState = false;
    }

    /**
     * StringUtils.isEmpty treats both null and "" as empty. Such a keyword restores the group's
     * books and leaves search state, while any other keyword filters the page. Pull refresh stays
     * disabled in both cases, and the title only changes on the next setPrimaryItem.
     */
    public void onSearchResult(String keyWord) {
        if(mCurrentCloudShelfView != null){
            mCurrentCloudShelfView.setMode(PullToRefreshBase.Mode.DISABLED);
            if (StringUtils.isEmpty(keyWord)) {
                //还原 所有书籍
                mCurrentCloudShelfView.updateGroupItemBooks();

                this.mIsSearchState = false;
            } else {

                mCurrentCloudShelfView.onSearchResult(keyWord);
                this.mIsSearchState = true;
            }
        }

    }

    /**
     * Takes the same empty-keyword branch as onSearchResult but calls orderBook instead, and
     * changes neither the search flag nor the refresh mode.
     */
    public void onSearchResultByOrder(String keyWord) {
        if(mCurrentCloudShelfView != null){
            if (StringUtils.isEmpty(keyWord)) {
                mCurrentCloudShelfView.updateGroupItemBooks();
            } else {
                mCurrentCloudShelfView.orderBook(keyWord);
            }
        }

    }
    /**
     * 获取当前分组Item里item的个数
     * 
     * @return
     */
    public int getShelfChildCount() {
        // Has no null check, so it needs a current page.
        return mCurrentCloudShelfView.getCount();
    }

    public void onDirectionChanged(int ori) {
        int count = mBookGroupView.getChildCount();
        // Pager children are the pages currently attached, the current page and its kept
        // neighbours; each child is cast, so every child is assumed to be a CloudShelfViewTest.
        for (int i = 0; i < count; i++) {
            CloudShelfViewTest currentView = (CloudShelfViewTest) mBookGroupView
                    .getChildAt(i);
            currentView.onDirectionChanged(ori);
        }
    }
}
