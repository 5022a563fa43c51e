/*
 * Shows the bookshelf as a swipeable pager with one page per book group whose names come from the
 * group database, and tracks which books are selected while editing. After bindView attaches the
 * pager, ShelfPageAdapter builds a BookMultiFilesShelfView for each group, and setPrimaryItem
 * records the visible page as the current shelf. Commands and search requests go to that current
 * shelf, while the shared edit flag and selection list are pushed into pages as they are created
 * or shown. When a page is destroyed, its selected book ids are saved by group name so a rebuilt
 * page can restore them.
 */
package com.galvovex.dps.base.shelf.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.impl.IBookShelfEditCallBack;
import com.galvovex.dps.base.shelf.tool.impl.IOnBooksSelectedChangedListener;
import com.galvovex.dps.db.cf.business.BookGroupSQLiteDatabase;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class BookGroupMultiFilesViewPager implements IBookShelfEditCallBack {
    private static final String TAG = "BookGroupViewPager";
    private Context mContext;
    /**
     * Static, so every instance shares it; it is assigned only when activation info exists,
     * otherwise it keeps whatever value it already held.
     */
    public static String GerneralKey;
    public String mTextBookId;

    private ScrollOrNoViewPager mBookGroupView = null;

    private BookGroupSQLiteDatabase bookGroupSQLiteDatabase = null;

    private ArrayList<String> mGroups = null;

    private ShelfPageAdapter mAdapter = null;

    private BookMultiFilesShelfView mCurrentBookShelfView = null;

    private boolean mIsEditing = false;

    private boolean isMultiFiles = true;

    /**
     * Saved selected book ids per group name, filled in destroyItem and read back in
     * instantiateItem so selections survive page rebuilds.
     */
    private HashMap<String, ArrayList<String>> mGroupItemSelectedBookIdMap = new HashMap<String, ArrayList<String>>();

    IGroupNameSwitchedListener mGroupNameSwitchedListener = null;

    private IOnBooksSelectedChangedListener mBooksSelectedChangedListener = null;

    /**
     * The selection reported to the external listener; an ArrayList, so a repeated select adds a
     * duplicate and a cancel removes only the first match.
     */
    private ArrayList<String> mSelectedBookIdSet = new ArrayList<String>();

    private BookMultiFilesShelfView.IBookItemSelectedChangedListener mBookSelectedChangedListener = new BookMultiFilesShelfView.IBookItemSelectedChangedListener() {


        @Override
        public void selected(String bookID) {
            mSelectedBookIdSet.add(bookID);
            mBooksSelectedChangedListener.selectedBooksChanged(mSelectedBookIdSet);
        }

        @Override
        public void cancelSelected(String bookID) {
            mSelectedBookIdSet.remove(bookID);
            mBooksSelectedChangedListener.selectedBooksChanged(mSelectedBookIdSet);
        }
    };
    private boolean mIsSearchState = false;

    /**
     * Reads the group names once here; bindView must run before any method that touches the pager
     * view.
     */
    public BookGroupMultiFilesViewPager(Context m_context, String textBookId, boolean isMultiFiles) {

        this.mContext = m_context;
        this.mTextBookId = textBookId;
        this.isMultiFiles = isMultiFiles;
        bookGroupSQLiteDatabase = new BookGroupSQLiteDatabase(mContext);
        mGroups = bookGroupSQLiteDatabase.getAllGroupName();

        ActivateInfos activateinfos = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
        if (activateinfos != null) {
            GerneralKey = activateinfos.getGeneralKey();
        }
        mAdapter = new ShelfPageAdapter();

    }

    public void bindView(View m_view) {
        mBookGroupView = (ScrollOrNoViewPager) m_view;
        mBookGroupView.setAdapter(mAdapter);
        mBookGroupView.setScroll(true);
    }

    public boolean isShown() {
        return mBookGroupView.isShown();
    }

    public void showView() {
        mBookGroupView.setVisibility(View.VISIBLE);
    }

    public void hideView() {
        mBookGroupView.setVisibility(View.INVISIBLE);
    }

    public void setOnGroupNameSwitchedListener(IGroupNameSwitchedListener listener) {
        mGroupNameSwitchedListener = listener;
    }

    /**
     * The current shelf is set only by setPrimaryItem, so a page must have been shown before
     * commands arrive; the shelf acts on the command first, then this pager updates its own edit
     * state.
     */
    @Override
    public void doCommand(EBookCommand cmd) {

        mCurrentBookShelfView.doCommand(cmd);

        switch (cmd) {
            case EDIT_BOOKS:

                // The refresh clears the selection before editing is switched on; the listener is
                // then attached directly to the visible shelf so its selections are reported.
                reflashView();
                mIsEditing = true;
                mCurrentBookShelfView.setOnBookItemSelectedChangedListener(mBookSelectedChangedListener);
                break;
            case COMPLETE_EDIT_BOOKS:
                mIsEditing = false;
                // Ending the edit clears the selection here and again inside reflashView.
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

    /**
     * Reloads group names so added or removed groups change the page count; with POSITION_NONE
     * every page is rebuilt, and the selection list is reset.
     */
    public void reflashView() {
        mGroups = bookGroupSQLiteDatabase.getAllGroupName();
        mAdapter.notifyDataSetChanged();

        mSelectedBookIdSet.clear();
    }

    public void setShowGroupName(String newGroupName) {
        mIsEditing = false;
        mSelectedBookIdSet.clear();
        // indexOf gives -1 when the name is not among the loaded groups.
        int newItem = mGroups.indexOf(newGroupName);
        mBookGroupView.setCurrentItem(newItem, true);
    }

    public void setOnBooksSelectedChangedListener(IOnBooksSelectedChangedListener listener) {
        mBooksSelectedChangedListener = listener;
    }


    /**
     * A null or empty keyword, as StringUtils.isEmpty treats both, restores the group's full book
     * list and leaves search state; otherwise the shelf filters and page titles switch to the
     * search title.
     */
    public void onSearchResult(String keywords) {
        if (null != mCurrentBookShelfView) {
            if (StringUtils.isEmpty(keywords)) {
                mCurrentBookShelfView.updateGroupItemBooks();
                mIsSearchState = false;
            } else {
                mCurrentBookShelfView.onSearchResult(keywords);
                mIsSearchState = true;
            }
        }
    }

    public int getShelfChildCount() {
        return mCurrentBookShelfView.getCount();
    }

    /**
     * Only the pages the pager currently holds as children are told; pages built later do not get
     * this call.
     */
    public void onDirectionChanged(int newOrientation) {
        int count = mBookGroupView.getChildCount();
        for (int i = 0; i < count; i++) {
            BookMultiFilesShelfView temp = (BookMultiFilesShelfView) mBookGroupView.getChildAt(i);
            temp.onDirectionChanged(newOrientation);
        }


    }

    public interface IGroupNameSwitchedListener {
        public void onSwitchGroupName(String newName, int count);
    }

    class ShelfPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mGroups.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged destroy and recreate all
            // pages, so each reloads its group's books.
            return POSITION_NONE; // 禁止ViewPager的缓存
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }


        @Override
        public void destroyItem(View container, int position, Object object) {
            LogTag.i(TAG, "destroyItem position=" + position);
            BookMultiFilesShelfView currentBookShelfView = (BookMultiFilesShelfView) object;
            ((ViewPager) container).removeView(currentBookShelfView);
            String bookGroupName = currentBookShelfView.getGroupName();
            if (mGroups.contains(bookGroupName)) {
                mGroupItemSelectedBookIdMap.remove(bookGroupName);
                // The clone stores a copy, so later changes to the destroyed view's list do not
                // alter the saved selection.
                mGroupItemSelectedBookIdMap.put(bookGroupName, (ArrayList<String>) currentBookShelfView.getSelectedBookIdSet().clone());
            } else {
                // The group no longer exists, for example after deletion, so its selections are
                // appended to the "全部" entry, but only if that entry was saved earlier; addAll can
                // leave the same id twice.
                mGroupItemSelectedBookIdMap.remove(bookGroupName);
                ArrayList<String> bookIDs = mGroupItemSelectedBookIdMap.get("全部");
                if (bookIDs != null) {
                    bookIDs.addAll((ArrayList<String>) currentBookShelfView.getSelectedBookIdSet().clone());
                    mGroupItemSelectedBookIdMap.put("全部", bookIDs);
                }
            }
            currentBookShelfView.destory();
            System.gc();
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            LogTag.i(TAG, "setPrimaryItem position=" + position);
            // Becomes the target of doCommand, onSearchResult and getShelfChildCount.
            mCurrentBookShelfView = (BookMultiFilesShelfView) object;
            if (mGroupNameSwitchedListener != null) {
                // In search state the title is the search title rather than the group name, with
                // the count of books the current shelf holds.
                if (!mIsSearchState) {
                    String newGroupName = mGroups.get(position);
                    mGroupNameSwitchedListener.onSwitchGroupName(newGroupName, mCurrentBookShelfView.getCount());
                } else {
                    mGroupNameSwitchedListener.onSwitchGroupName(mContext.getString(R.string.search_group_title), mCurrentBookShelfView.getCount());
                }
            }
            if (mIsEditing) {
                mCurrentBookShelfView.setOnBookItemSelectedChangedListener(mBookSelectedChangedListener);
            }

            // The edit flag is reapplied each time a page becomes primary, so a page built before
            // editing began still matches the current mode.
            if (mCurrentBookShelfView != null) {
                mCurrentBookShelfView.setIsEditing(mIsEditing);
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            LogTag.i(TAG, "instantiateItem position=" + position);
            final String bookGroupName = mGroups.get(position);
            BookMultiFilesShelfView currentBookShelfView = new BookMultiFilesShelfView(mContext, isMultiFiles);
            // The order matters: edit mode and the saved selection, which is null if none was
            // saved for this group, are set before setBookGroup loads the group's books.
            currentBookShelfView.setIsEditing(mIsEditing);
            currentBookShelfView.setSelectedBookIsSet(mGroupItemSelectedBookIdMap.get(bookGroupName));
            currentBookShelfView.setBookGroup(bookGroupName, mTextBookId);
            FrameLayout.LayoutParams ly = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewPager) container).addView(currentBookShelfView, ly);

            return currentBookShelfView;
        }
    }

}
