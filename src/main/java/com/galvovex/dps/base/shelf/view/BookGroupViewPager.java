/*
 * Shows the bookshelf as a pager with one BookShelfView page per group name in mGroups, each page
 * built by the inner adapter when the pager asks for it. The page the pager settles on becomes
 * mCurrentBookShelfView. Commands, searches and counts go to that page, and while editing, its
 * per-book selection events are gathered into mSelectedBookIdSet and passed to the outside
 * listener. Each group's selection is saved when its page is destroyed and handed back when the
 * page is rebuilt. bindView or bindViewPager must run before any method that touches
 * mBookGroupView.
 */
package com.galvovex.dps.base.shelf.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.impl.IBookShelfEditCallBack;
import com.galvovex.dps.base.shelf.tool.impl.IOnBooksSelectedChangedListener;
import com.galvovex.dps.db.cf.business.BookGroupSQLiteDatabase;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.founderreader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BookGroupViewPager implements IBookShelfEditCallBack {
	
	private BookGroupSQLiteDatabase bookGroupSQLiteDatabase = null;
	private Context mContext;
	/**
	 * Static, so it is shared by every instance; it is only assigned when activation info exists,
	 * otherwise it keeps whatever value it already held.
	 */
	public static String GerneralKey;
	private ArrayList<String> mGroups = new ArrayList<String>();
	private ScrollOrNoViewPager mBookGroupView ;
	private ShelfPageAdapter mAdapter = null;
	private BookShelfView mCurrentBookShelfView = null;
	private boolean mIsEditing = false;
	/**
	 * Keyed by group name; destroyItem fills it and instantiateItem reads it, so a group's
	 * selection outlives a rebuild of its page.
	 */
	private HashMap<String, ArrayList<String>> mGroupItemSelectedBookIdMap = new HashMap<String, ArrayList<String>>();
	IGroupNameSwitchedListener mGroupNameSwitchedListener = null;
	private TextBookSQLiteDatabase mTextBookSQLiteDatabase;
	private IOnBooksSelectedChangedListener mBooksSelectedChangedListener = null;
	private ArrayList<String> mSelectedBookIdSet = new ArrayList<String>();
	private SharedPreferences mSp;
	/**
	 * Mirrors the current page's selection into mSelectedBookIdSet; the outer listener is called
	 * without a null check, so setOnBooksSelectedChangedListener must be called before any book is
	 * selected.
	 */
	private BookShelfView.IBookItemSelectedChangedListener mBookSelectedChangedListener = new BookShelfView.IBookItemSelectedChangedListener() {
		
		@Override
		public void selected(String bookID) {
			// An ArrayList keeps duplicates: selecting the same id twice stores it twice, and one
			// cancelSelected removes only one copy.
			mSelectedBookIdSet.add(bookID);
			mBooksSelectedChangedListener.selectedBooksChanged(mSelectedBookIdSet);
		}
		
		@Override
		public void cancelSelected(String bookID) {
			mSelectedBookIdSet.remove(bookID);
			mBooksSelectedChangedListener.selectedBooksChanged(mSelectedBookIdSet);
		}
	};
	
	/**
	 * 处于搜索模式
	 */
	private boolean mIsSearchState = false;
	
	public void clearSearchState(){
		mIsSearchState = false;
	}
	
	public BookGroupViewPager(Context context){
		mContext = context;
		bookGroupSQLiteDatabase = new BookGroupSQLiteDatabase(mContext);
		// No other group is added in this class, so the pager starts with this single page.
		mGroups.add("全部");
		ActivateInfos activateinfos = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
		if (activateinfos != null) {
			GerneralKey = activateinfos.getGeneralKey(); 
		}
		mAdapter = new ShelfPageAdapter();
		if (mTextBookSQLiteDatabase == null) {
			mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}
		mSp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
	}
	
	class ShelfPageAdapter extends PagerAdapter{
		
		@Override
		public int getCount() {
			return mGroups.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages, which
			// is how both refresh methods redraw the shelf.
			return POSITION_NONE;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			Log.i("convertView", "destroyItem被调用");
			BookShelfView bookShelfLayout = (BookShelfView) object;
			((ViewPager)container).removeView(bookShelfLayout);
			String groupName = bookShelfLayout.getGroupName();
			//当前view 还属于group
			if(mGroups.contains(groupName)){
				mGroupItemSelectedBookIdMap.remove(groupName);
				mGroupItemSelectedBookIdMap.put(groupName, 
						(ArrayList<String>)bookShelfLayout.getSelectedBookIdSet().clone());
			}
			else{
				//view被移除
				mGroupItemSelectedBookIdMap.remove(groupName);
				ArrayList<String> oriSelectedIdSet = mGroupItemSelectedBookIdMap.get("全部");
				if(oriSelectedIdSet != null){
					oriSelectedIdSet.addAll((ArrayList<String>)bookShelfLayout.getSelectedBookIdSet().clone());
					mGroupItemSelectedBookIdMap.put("全部", 
							oriSelectedIdSet);
				}
			}
			
			bookShelfLayout.destory();
			System.gc();
		}
		

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			Log.i("convertView", "setPrimaryItem被调用");
			// The pager calls this when a page becomes current; the view stored here is the target
			// of doCommand, search, ordering and getShelfChildCount.
			mCurrentBookShelfView = (BookShelfView)object;
			if(mGroupNameSwitchedListener != null){
				if(!mIsSearchState){
					String groupName = mGroups.get(position);
					// 统计一下分组书籍的个数
					mGroupNameSwitchedListener.onSwitchGroupName(groupName, mCurrentBookShelfView.getCount());
				}else {
					mGroupNameSwitchedListener.onSwitchGroupName(mContext.getString(R.string.search_group_title),
							mCurrentBookShelfView.getCount());
				}
			}
			// The selection listener is attached only while editing, so selections made outside
			// edit mode are not reported.
			if(mIsEditing){
				mCurrentBookShelfView.setOnBookItemSelectedChangedListener(mBookSelectedChangedListener);
			}
			mCurrentBookShelfView.setIsEditing(mIsEditing);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			Log.i("convertView", "instantiateItem被调用");
			String groupName = mGroups.get(position);
			BookShelfView layout = new BookShelfView(mContext);
			layout.setIsEditing(mIsEditing);
			// Passes null when no selection was saved for this group.
			layout.setSelectedBookIsSet(mGroupItemSelectedBookIdMap.get(groupName));
			layout.setBookGroup(groupName);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			((ViewPager)container).addView(layout, params);
			return layout;
		}
		
	}
	
	public void bindView(View view){
		bindViewPager(view.findViewById(R.id.viewpager_shelf_local));
	}
	
	public void bindViewPager(View view) {
		Log.i("convertView", "bindViewPger()被调用");
		mBookGroupView = (ScrollOrNoViewPager)view;
		mBookGroupView.setAdapter(mAdapter);
		mBookGroupView.setScroll(true);
	}
	
	public boolean isShown(){
		return mBookGroupView.isShown();
	}
	
	public void showView(){
		mBookGroupView.setVisibility(View.VISIBLE);
	}
	
	public void hideView(){
		mBookGroupView.setVisibility(View.GONE);
	}
	
	public interface IGroupNameSwitchedListener{
		void onSwitchGroupName(String groupName,int bookcount);
	}
	
	public void setOnGroupNameSwitchedListener(IGroupNameSwitchedListener listener){
		mGroupNameSwitchedListener = listener;
	}
	
	public void updateDeleteBooks(List<String> deletebooks) {

	}
	
	@Override
	public void doCommand(EBookCommand command) {
		// The current page handles the command first; the local flags and the refresh come after
		// it.
		mCurrentBookShelfView.doCommand(command);
		switch(command){
		case EDIT_BOOKS:
			mIsEditing = true;
			mCurrentBookShelfView.setOnBookItemSelectedChangedListener(
					mBookSelectedChangedListener);
			break;
		case COMPLETE_EDIT_BOOKS:
			mIsEditing = false;
			mSelectedBookIdSet.clear();
			// The refresh rebuilds pages, and the new pages take the now-false mIsEditing from
			// instantiateItem.
			refreshShelfView();
			break;
		case DELETE_BOOKS:
			refreshShelfView();
			break;
		case MOVE_TO_BOOKGROUP:
			mIsEditing = false;
			//界面被刷新了
			refreshShelfView();
			break;
		case UPDATE_TEXTBOOK:
			refreshShelfView();
			break;
		default:
			break;
		}
	}


	/**
	 * Does the same as refreshShelfView: rebuilds every page and drops the gathered selection.
	 */
	public void reflashView() {
		Log.i("convertView", "refreshVie()被调用");
		mAdapter.notifyDataSetChanged();
		mSelectedBookIdSet.clear();
	}


	public void refreshShelfView() {
		Log.i("convertView", "refreshVie()被调用");
		mAdapter.notifyDataSetChanged();
		mSelectedBookIdSet.clear();
	}
	
	public void setShowGroupName(String groupName) {
		Log.i("convertView", "setShowGroupName()被调用");
		mIsEditing = false;
		mSelectedBookIdSet.clear();
		// indexOf gives -1 for an unknown name; ViewPager clamps a negative item to page 0.
		int item = mGroups.indexOf(groupName);
		mBookGroupView.setCurrentItem(item, true);
	}
	
	
	public void setOnBooksSelectedChangedListener(IOnBooksSelectedChangedListener listener){
		mBooksSelectedChangedListener = listener;
	}
	
	public void onSearchResult(String keyword){
		if(mCurrentBookShelfView != null){
			// A null or empty keyword reloads the group's full list and leaves search mode;
			// otherwise the page filters and search mode is entered.
			if(StringUtils.isEmpty(keyword)){
				mCurrentBookShelfView.updateGroupItemBooks();
				mIsSearchState = false;
			}else{
				mCurrentBookShelfView.onSearchResult(keyword);
				mIsSearchState = true;
			}
		}
	}
	
	public void onSearchResultByOrder(String ordertype){
		if(mCurrentBookShelfView != null){
			// A null or empty order type reloads the group's books unsorted.
			if(StringUtils.isEmpty(ordertype)){
				mCurrentBookShelfView.updateGroupItemBooks();
			}else{
				mCurrentBookShelfView.orderBook(ordertype);
			}
		}
	}
	
	public int getShelfChildCount() {
		return mCurrentBookShelfView.getCount();
	}
	
	public void onDirectionChanged(int newDirection){
		// Counts only the pages the pager currently holds as children; each one is a BookShelfView
		// because instantiateItem adds only those.
		int count = mBookGroupView.getChildCount();
		for (int i = 0; i < count; i++) {
			BookShelfView view = (BookShelfView)mBookGroupView.getChildAt(i);
			view.onDirectionChanged(newDirection);
		}
	}
	
	public void hideRecentLayout(boolean hide) {

	}
}
