/*
 * Drives a paging view with one CloudMultiFilesShelfView per book group read from
 * BookGroupSQLiteDatabase, each built for the same text book id and file mode. The inner adapter
 * creates a page per group and restores that group's saved selection into it, then saves the
 * selection back when the page is torn down. The page the pager marks as primary becomes the
 * target of doCommand, searches and count queries. Edit mode and selection events flow from the
 * pages into one shared id list that is forwarded to an IOnBooksSelectedChangedListener. bindView
 * must be called before the pager is used, and commands need a primary page to exist.
 */
package com.galvovex.dps.base.shelf.viewcloud;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.dps.base.shelf.tool.BookHandler;
import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.impl.IBookShelfEditCallBack;
import com.galvovex.dps.base.shelf.tool.impl.IOnBooksSelectedChangedListener;
import com.galvovex.dps.base.shelf.view.ScrollOrNoViewPager;
import com.galvovex.dps.db.cf.business.BookGroupSQLiteDatabase;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class CloudGroupMultiFilesViewPager implements IBookShelfEditCallBack {

	private static final String TAG = "CloudGroupViewPager";
	/**
	 * Shared by all instances; it is set only when activation info exists, otherwise it keeps
	 * whatever value it last had.
	 */
	public static String GerneralKey;
	private ShelfPageAdapter mAdapter = null;
	
	public String mTextBookId;
	
	private BookGroupSQLiteDatabase bookGroupSQLiteDatabase = null;
	// 分组的list
	private ArrayList<String> mGroups = null;
	
	// 書架上的圖書狀態是否處於編輯狀態
	private boolean mIsEditing = false;
	// 存儲每個分組所選中的書籍
	private HashMap<String, ArrayList<String>> mGroupItemSelectedBookIdMap = new HashMap<String, ArrayList<String>>();
	private Context mContext;
	// 當前頁面
	private CloudMultiFilesShelfView mCurrentCloudShelfView = null;

	private ScrollOrNoViewPager mBookGroupView;
	IGroupNameSwitchedListener mGroupNameSwitchedListener = null;
	private IOnBooksSelectedChangedListener mBooksSelectedChangedListener = null;
	/**
	 * Ids selected in edit mode across pages, in selection order; because this is a list,
	 * selecting the same id twice stores it twice.
	 */
	private ArrayList<String> mSelectedBookIdSet = new ArrayList<String>();
	private boolean isMultiFiles = true;
	private ArrayList<String> downloadingBooks;

	public CloudGroupMultiFilesViewPager(Context ctx,String textBookId,boolean isMultiFiles){
		mContext = ctx;
		mTextBookId = textBookId;
		
		this.isMultiFiles=isMultiFiles;

		bookGroupSQLiteDatabase = new BookGroupSQLiteDatabase(mContext);
		mGroups = bookGroupSQLiteDatabase.getAllGroupName();
		// for cloud
		ActivateInfos activateinfos =ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
		if(activateinfos!=null){
			GerneralKey=activateinfos.getGeneralKey();
		}
		mAdapter = new ShelfPageAdapter();
	}
	/**
	 * downloadingBooks is assigned after the adapter exists, which works because pages read it
	 * only when instantiateItem creates them.
	 */
	public CloudGroupMultiFilesViewPager(Context ctx,String textBookId,boolean isMultiFiles,ArrayList<String> downloadingBooks){
		this(ctx, textBookId, isMultiFiles);
		this.downloadingBooks=downloadingBooks;
		Log.i("wuquans", "CloudGroupMultiFilesViewPager中"+(downloadingBooks==null));
	}
	public void bindView(View view) {
		// The view must be a ScrollOrNoViewPager or the cast fails; swiping between groups is
		// turned on.
		mBookGroupView = (ScrollOrNoViewPager) view;
		mBookGroupView.setAdapter(mAdapter);
		mBookGroupView.setScroll(true);
	}

	public BookHandler getRightMenuUpdateHandler() {
		if (mCurrentCloudShelfView != null) {
			return mCurrentCloudShelfView.getBookHandler();
		} else {
			return null;
		}
	}

	public void setOnGroupNameSwitchedListener(
			IGroupNameSwitchedListener listener) {
		this.mGroupNameSwitchedListener = listener;
	}

	@Override
	public void doCommand(EBookCommand command) {
		// The current page handles the command first, then the edit state here is updated; a
		// primary page exists only after the pager has called setPrimaryItem.
		mCurrentCloudShelfView.doCommand(command);
		switch (command) {
		case EDIT_BOOKS:
			mIsEditing = true;
			
			// Only the visible page gets the selection listener now; other pages receive it in
			// setPrimaryItem when they become current while editing.
			mCurrentCloudShelfView.setOnBookItemSelectedChangedListener(mBookSelectedChangedListener);
			break;

		case COMPLETE_EDIT_BOOKS:
			// Completing, deleting and moving all leave edit mode and rebuild every page from the
			// current group list.
			mIsEditing = false;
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
		// Reloads the group names. Because getItemPosition always returns POSITION_NONE, the pager
		// then destroys and recreates every page, so removed groups vanish and selections pass
		// through destroyItem and instantiateItem.
		mGroups = bookGroupSQLiteDatabase.getAllGroupName();
		mAdapter.notifyDataSetChanged();
		mSelectedBookIdSet.clear();
	}

	public void setShowGroupName(String toGroupName) {
		mIsEditing = false;
		mSelectedBookIdSet.clear();

		// indexOf gives -1 for a name not in the list, and that value is passed on unchanged.
		int item = mGroups.indexOf(toGroupName);
		mBookGroupView.setCurrentItem(item, true);
	}

	public void setOnBooksSelectedChangedListener(
			IOnBooksSelectedChangedListener listener) {
		mBooksSelectedChangedListener = listener;
	}

	class ShelfPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mGroups.size();
		}


		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			CloudMultiFilesShelfView tempBookShelf = (CloudMultiFilesShelfView) view;
			((ViewPager) container).removeView(tempBookShelf);

			String currentGroupName = tempBookShelf.getGroupName();
			// While the group still exists, its stored selection is replaced by a copy of the
			// page's set, so later changes on the destroyed page do not reach the map.
			if (mGroups.contains(currentGroupName)) {
				mGroupItemSelectedBookIdMap.remove(currentGroupName);
				mGroupItemSelectedBookIdMap.put(currentGroupName,
						(ArrayList<String>) tempBookShelf
								.getSelectedBookIdSet().clone());
			} else {
				// The group no longer exists, so its selection is merged into the 全部 entry. For
				// example, a removed group with [a, b] and a stored 全部 selection of [c] gives [c,
				// a, b]; ids already present are appended again.
				mGroupItemSelectedBookIdMap.remove(currentGroupName);
				String allGroup = "全部";
				ArrayList<String> allSelectedBookIds = mGroupItemSelectedBookIdMap
						.get(allGroup);
				// the "all" page may not have stored a selection yet
				if (allSelectedBookIds == null) {
					allSelectedBookIds = new ArrayList<String>();
				}
				allSelectedBookIds.addAll((ArrayList<String>) tempBookShelf
						.getSelectedBookIdSet().clone());
				mGroupItemSelectedBookIdMap.put(allGroup, allSelectedBookIds);
			}

			tempBookShelf.destory();
			System.gc();
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {

			// Called by the pager for the settled page; the edit state is pushed each time because
			// the page may have been built before editing began.
			mCurrentCloudShelfView = (CloudMultiFilesShelfView) object;

			if (mCurrentCloudShelfView != null) {

				mCurrentCloudShelfView.setIsEditing(mIsEditing);
				if (mIsEditing) {
					mCurrentCloudShelfView.setOnBookItemSelectedChangedListener(mBookSelectedChangedListener);
				}

			}

		}


		@Override
		public Object instantiateItem(View container, int position) {
			final String groupName = mGroups.get(position);

			CloudMultiFilesShelfView bookShelfLayout = new CloudMultiFilesShelfView(
					mContext,isMultiFiles,downloadingBooks);

			// The page gets the saved selection for its group, which is null if none has been
			// stored; it is then added to the pager filling the container in both directions.
			bookShelfLayout.setIsEditing(mIsEditing);
			bookShelfLayout
					.setSelectedBookIsSet(mGroupItemSelectedBookIdMap.get(groupName));
			bookShelfLayout.setBookGroup(groupName,mTextBookId);
			FrameLayout.LayoutParams shelfLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

			((ViewPager) container).addView(bookShelfLayout, shelfLayoutParams);

			return bookShelfLayout;
		}

	}

	public static interface IGroupNameSwitchedListener {
		void onSwitchGroupName(String groupName, int position);
	}

	/**
	 * Every change calls the external listener, so setOnBooksSelectedChangedListener must be
	 * called before edit mode sends selection events; cancelSelected removes only the first
	 * matching id.
	 */
	private CloudMultiFilesShelfView.IBookItemSelectedChangedListener mBookSelectedChangedListener = new CloudMultiFilesShelfView.IBookItemSelectedChangedListener() {

		@Override
		public void selected(String id) {
			mSelectedBookIdSet.add(id);
			mBooksSelectedChangedListener
					.selectedBooksChanged(mSelectedBookIdSet);
		}

		@Override
		public void cancelSelected(String id) {
			mSelectedBookIdSet.remove(id);
			mBooksSelectedChangedListener
					.selectedBooksChanged(mSelectedBookIdSet);
		}
	};
	/**
	 * 當前的圖書是否處於查詢結果的狀態
	 */
	private boolean mIsSearchState = false;
	public void onSearchResult(String key) {
		if(mCurrentCloudShelfView != null){
			// An empty or null key restores the group's full book list and leaves search state;
			// any other text filters the current page. With no current page nothing happens.
			if (StringUtils.isEmpty(key)) {
				mCurrentCloudShelfView.updateGroupItemBooks();
				mIsSearchState = false;
			} else {
				mCurrentCloudShelfView.onSearchResult(key);
				mIsSearchState = true;
			}
		}

	}

	/**
	 * 獲取當前書架上圖書的個數
	 */
	public int getShelfChildCount() {
		// Counts the books on the primary page only, so a primary page must already exist.
		return mCurrentCloudShelfView.getCount();
	}

	/**
	 * 螢幕旋轉情況通信获取
	 */
	public void onDirectionChanged(int dir) {
		// Walks the pages currently attached to the pager, not all groups; each child is cast to
		// CloudMultiFilesShelfView, which is the only view type instantiateItem adds.
		int views = mBookGroupView.getChildCount();
		for (int i = 0; i < views; i++) {
			CloudMultiFilesShelfView shelfView = (CloudMultiFilesShelfView) mBookGroupView
					.getChildAt(i);
			shelfView.onDirectionChanged(dir);
		}
	}
}
