/*
 * Drives a ViewPager of list-mode bookshelf pages, one page per entry in mGroups, and builds each
 * page as a cloud shelf or a local shelf depending on the "cloudshelf_show" preference. Callers
 * construct it, bind the pager with bindView or bindViewPager, then send edit commands, searches
 * and orientation changes through it to the page that is currently primary. The inner adapter, the
 * edit flag and the per-group selection map share state: when a refresh destroys pages,
 * destroyItem saves each page's selected book IDs into the map and instantiateItem hands them back
 * to the rebuilt page. Books selected while editing are also gathered in one list and passed to
 * the outer selected-books listener.
 */
package com.galvovex.dps.base.shelf.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.impl.IBookShelfEditCallBack;
import com.galvovex.dps.base.shelf.tool.impl.IOnBooksSelectedChangedListener;
import com.galvovex.dps.base.shelf.viewcloud.CloudView;
import com.galvovex.dps.db.cf.business.BookGroupSQLiteDatabase;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.founderreader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 包含分组的列表模式书架view（本地书架或云书架）
 * 1、管理所有分组页面切换事件的监听事件
 * 2、管理所有号分组的书及selected的书
 */
public class BookGroupViewPagerListMode implements IBookShelfEditCallBack{
	private static final String TAG = "BookGroupViewPager";

	
	/**book group db operation */
	private BookGroupSQLiteDatabase bookGroupSQLiteDatabase = null;
	
	private Context mContext = null;
	/**
	 * Index i is the group shown on pager page i; the constructor seeds it with all_group, and
	 * destroyItem checks membership here to tell a surviving group from a removed one.
	 */
	private ArrayList<String> mGroups = new ArrayList<String>();//all groups
	/**The view pager */
	private ScrollOrNoViewPager mBookGroupView = null;
	/**shelves' adapter which holds shelf view to switch*/
	private ShelfPageAdapter mAdapter = null;
	
	/**
	 * Set by setPrimaryItem when a local shelf page becomes primary and null until then; commands,
	 * search and getShelfChildCount act only on this view.
	 */
	private BookShelfViewListMode mCurrentBookShelfView = null;
	private CloudView mCurrentCloudBookShelfView=null;
	
	/**
	 * Copied into every page when it is created or made primary, so a rebuilt page stays in the
	 * same mode.
	 */
	private boolean mIsEditing = false;
	/**
	 * Hold all group's Selected BookID, key：groupName，value：group's selected bookID
	 */
	private HashMap<String, ArrayList<String>>  mGroupItemSelectedBookIdMap = new HashMap<String, ArrayList<String>>();
	
	IGroupNameSwitchedListenerListMode mGroupNameSwitchedListener = null;
	private IOnBooksSelectedChangedListener mBooksSelectedChangedListener = null;
	
	/**
	 * Selected books'ID when switch group
	 */
	private ArrayList<String> mSelectedBookIdSet = new ArrayList<String>();
	
	/**
	 * Collects the books selected on the current shelf and notifies outside
	 */
	private BookShelfViewListMode.IBookItemSelectedChangedListener mBookSelectedChangedListener = new BookShelfViewListMode.IBookItemSelectedChangedListener() {
		@Override
		public void selected(String bookID) {
			// Duplicates are not filtered: selecting the same ID twice adds it twice, and
			// cancelSelected removes only the first occurrence.
			mSelectedBookIdSet.add(bookID);
			// Called without a null check, so setOnBooksSelectedChangedListener must run before
			// editing starts; the listener receives the live list, not a copy.
			mBooksSelectedChangedListener.selectedBooksChanged(mSelectedBookIdSet);
		}
		@Override
		public void cancelSelected(String bookID) {
			mSelectedBookIdSet.remove(bookID);
			mBooksSelectedChangedListener.selectedBooksChanged(mSelectedBookIdSet);
		}
	};
	private boolean mIsSearchState = false;
	private SharedPreferences mSp;

	/**
	 * Static, so all instances share it; it is assigned only when activation info exists,
	 * otherwise the last assigned value, or null, remains.
	 */
	public static  String GerneralKey ; // general key of the activation info

	
	public BookGroupViewPagerListMode(Context c){
		mContext = c;
		bookGroupSQLiteDatabase = new BookGroupSQLiteDatabase(mContext);
		// The default group sits at index 0, so the pager has at least one page.
		mGroups.add(all_group);//Default
		ActivateInfos activateinfos = ActivateInfosDao.getInstance().getMyActivateInfos(  mContext);
		if( activateinfos != null )
			GerneralKey =  activateinfos.getGeneralKey() ;
		mAdapter = new ShelfPageAdapter();
		
		// The "data" preferences are read again in every instantiateItem, so a changed
		// cloudshelf_show value takes effect at the next refresh.
		mSp=c.getSharedPreferences("data",Context.MODE_PRIVATE);
	}
	public void bindView(View view) {
		bindViewPager(view.findViewById(R.id.viewpager_shelf_local_listmode));
	}
	
	/**
	 * Must run before isShown, showView, hideView, setShowGroupName or onDirectionChanged, which
	 * all dereference mBookGroupView.
	 */
	public void bindViewPager(View view) {
		mBookGroupView = (ScrollOrNoViewPager) view;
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
	
	public void setOnGroupNameSwitchedListener(IGroupNameSwitchedListenerListMode l){
		mGroupNameSwitchedListener = l;
	}

	@Override
	public void doCommand(EBookCommand command) {
		// Commands are ignored until a local shelf page has become primary; cloud pages never
		// receive them.
		if(null != mCurrentBookShelfView){
			//the current shelf handles the command, then the shared state is updated here
			mCurrentBookShelfView.doCommand(command);
			
			switch(command){
			// This attaches the listener to the current page only; setPrimaryItem attaches it to
			// pages that become primary later while mIsEditing is true.
			case EDIT_BOOKS:
				mIsEditing = true;
				mCurrentBookShelfView.setOnBookItemSelectedChangedListener(mBookSelectedChangedListener);
				break;
			case COMPLETE_EDIT_BOOKS:
				mIsEditing = false;
				mSelectedBookIdSet.clear();
				// reflashView rebuilds the pages, which pushes mIsEditing = false into each new
				// page.
				reflashView();
				break;
			case DELETE_BOOKS:
				reflashView();
				break;
			case MOVE_TO_BOOKGROUP:
				// Leaves edit mode like COMPLETE_EDIT_BOOKS, but here the selection list is
				// cleared only by reflashView.
				mIsEditing = false;
				reflashView();
				break;
				default:
					break;
			// This case follows default, which is legal in Java because case order does not affect
			// matching.
			case UPDATE_TEXTBOOK:
			
				reflashView();
				break;
			}
		}
	}
	
	
	public void updateDeleteBooks(List<String> deletebooks){
	}
	
	public void reflashView(){
		// Because getItemPosition returns POSITION_NONE, this makes the pager destroy and
		// re-create its pages; destroyItem first saves each page's selections into
		// mGroupItemSelectedBookIdMap, so only the aggregate list is cleared below.
		mAdapter.notifyDataSetChanged();
		mSelectedBookIdSet.clear();
	}

	public void setShowGroupName(String groupName) {
		mIsEditing = false;
		mSelectedBookIdSet.clear();
		// indexOf gives -1 for a name not in mGroups, and that index is passed to the pager
		// unchanged.
		int item = mGroups.indexOf(groupName);
		mBookGroupView.setCurrentItem(item, true);//Smooth Scroll
	}

	//////////////////////////////After this is Internal method ////////////////////////////////////////

	class ShelfPageAdapter extends PagerAdapter{
	
		@Override
		public int getCount() {
			return mGroups.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public int getItemPosition(Object object) {
			//刷新指定的View pager adapter 对应 item
			return PagerAdapter.POSITION_NONE;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			//container is the ViewPager holding the shelves
			if(object instanceof BookShelfViewListMode ){
		    	BookShelfViewListMode bookShelfLayout = (BookShelfViewListMode) object;
		    	((ViewPager)container).removeView(bookShelfLayout);
		    	
		    	String groupName = bookShelfLayout.getGroupName();
		    	// If the group is still listed, a clone of the page's selected IDs is stored, so
		    	// later changes to the view's own list do not reach the map.
		    	if(mGroups.contains(groupName)){
		    		mGroupItemSelectedBookIdMap.remove(groupName);
		    		mGroupItemSelectedBookIdMap.put(groupName, (ArrayList<String>)bookShelfLayout.getSelectedBookIdSet().clone());
		    	}else{
		    		// If the group is gone, its IDs are merged into all_group's entry, but only
		    		// when that entry already exists; for example, [b1,b2] merged into an
		    		// all_group entry of [a1] gives [a1,b1,b2], with no duplicate check.
		    		mGroupItemSelectedBookIdMap.remove(groupName);
		    		ArrayList<String> allSelectedBooks = mGroupItemSelectedBookIdMap.get(all_group);
		    		if(allSelectedBooks != null){
		    			allSelectedBooks.addAll((ArrayList<String>)bookShelfLayout.getSelectedBookIdSet().clone());
		    			mGroupItemSelectedBookIdMap.put(all_group, allSelectedBooks);
		    		}
		    	
		    	}
		    	
		    	//clear to free memory
				bookShelfLayout.destory();
				System.gc();
			}else if(object instanceof CloudView ){
				// Same bookkeeping as the local branch, applied to cloud pages.
				CloudView bookShelfLayout=(CloudView)object;
				((ViewPager)container).removeView(bookShelfLayout);
				
				String groupName = bookShelfLayout.getGroupName();
		    	if(mGroups.contains(groupName)){
		    		mGroupItemSelectedBookIdMap.remove(groupName);
		    		mGroupItemSelectedBookIdMap.put(groupName, (ArrayList<String>)bookShelfLayout.getSelectedBookIdSet().clone());
		    	}else{
		    		mGroupItemSelectedBookIdMap.remove(groupName);
		    		ArrayList<String> allSelectedBooks = mGroupItemSelectedBookIdMap.get(all_group);
		    		if(allSelectedBooks != null){
		    			allSelectedBooks.addAll((ArrayList<String>)bookShelfLayout.getSelectedBookIdSet().clone());
		    			mGroupItemSelectedBookIdMap.put(all_group, allSelectedBooks);
		    		}
		    	
		    	}
		    	
		    	//clear to free memory
				bookShelfLayout.destory();
				System.gc();
				
			}
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			if(object instanceof BookShelfViewListMode ){
				// Tracked so doCommand, the search methods and getShelfChildCount target the
				// visible page.
				mCurrentBookShelfView = (BookShelfViewListMode) object;
				
				//Notify Outside
				if(mGroupNameSwitchedListener != null){
					// During a search the title is the search_group_title string rather than the
					// group name, sent with the shelf's current count.
					if (!mIsSearchState) {		
						//not searching: show the group name
						String groupName = mGroups.get(position);
						mGroupNameSwitchedListener.onSwitchGroupName(groupName, mCurrentBookShelfView.getCount());
					}else{
						mGroupNameSwitchedListener.onSwitchGroupName(mContext.getString(R.string.search_group_title), mCurrentBookShelfView.getCount());
					}
				}
				
				// Pages created or swiped to during editing have no selection listener yet, so it
				// is attached here.
				if(mIsEditing){
					mCurrentBookShelfView.setOnBookItemSelectedChangedListener(mBookSelectedChangedListener);
				}
				mCurrentBookShelfView.setIsEditing(mIsEditing);
			}
			else if(object instanceof CloudView ){
				// Only the cloud reference changes here; mCurrentBookShelfView keeps pointing at
				// the last local page.
				mCurrentCloudBookShelfView=(CloudView)object;
			
			
				//Notify Outside
				if(mGroupNameSwitchedListener != null){
					if (!mIsSearchState) {		
						//not searching: show the group name
						String groupName = mGroups.get(position);
						mGroupNameSwitchedListener.onSwitchGroupName(groupName, mCurrentCloudBookShelfView.getCount());
					}else{
						mGroupNameSwitchedListener.onSwitchGroupName(mContext.getString(R.string.search_group_title), mCurrentCloudBookShelfView.getCount());
					}
				}
				mCurrentCloudBookShelfView.setIsEditing(mIsEditing);
				
			}
		}
		@Override
		public Object instantiateItem(View container, int position) {
			//Take the groupName and the group's selected bookids, pass them into the shelf view
			  String groupName = mGroups.get(position);
			  View view;
			
			  if(mSp.getBoolean("cloudshelf_show", false)){
					CloudView bookShelfLayout = new CloudView(mContext);
					//book group
					view = bookShelfLayout;
					
					bookShelfLayout.setIsEditing(mIsEditing);
					// Restores selections saved by destroyItem; before a group's first destroy the
					// map has no entry, so null is passed.
					bookShelfLayout.setSelectedBookIsSet(mGroupItemSelectedBookIdMap.get(groupName));
					bookShelfLayout.setBookGroup(groupName);
					// Now just add the book group to container
					android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
							android.widget.FrameLayout.LayoutParams.FILL_PARENT,
							android.widget.FrameLayout.LayoutParams.FILL_PARENT);
					((ViewPager) container).addView(view, params);
					
			  }else{
				//book group
				  BookShelfViewListMode bookShelfLayout = new BookShelfViewListMode(mContext);
					view = bookShelfLayout;
					
					bookShelfLayout.setIsEditing(mIsEditing);
					bookShelfLayout.setSelectedBookIsSet(mGroupItemSelectedBookIdMap.get(groupName));
					bookShelfLayout.setBookGroup(groupName);

					// Now just add the book group  to container
					android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
							android.widget.FrameLayout.LayoutParams.FILL_PARENT,
							android.widget.FrameLayout.LayoutParams.FILL_PARENT);
					((ViewPager) container).addView(view, params);
			  }

			// The page view itself is returned as the key object, which matches the identity check
			// in isViewFromObject.
			return view;
		}
	}

	/**
	 * Notify outside new selectGroup Name and its book count
	 */
	public interface IGroupNameSwitchedListenerListMode{
		public void onSwitchGroupName(String groupName, int  groupCount);
	}

	public void onSearchResult(String bookID) {
		if (mCurrentBookShelfView != null) {
			// StringUtils.isEmpty treats null and "" alike: both end the search and reload the
			// group's books.
			if (StringUtils.isEmpty(bookID)) {
				mCurrentBookShelfView.updateGroupItemBooks();
				mIsSearchState = false;
			} else {
				mCurrentBookShelfView.onSearchResult(bookID);
				// Search state changes the title that the next setPrimaryItem reports.
				mIsSearchState = true;
			}
		
		}
	}

	public void onSearchResultByOrder(String order) {
		if (mCurrentBookShelfView != null) {
			// An empty order reloads the group's books; unlike onSearchResult, this method never
			// changes mIsSearchState.
			if (StringUtils.isEmpty(order)) {
				mCurrentBookShelfView.updateGroupItemBooks();
			} else {
				mCurrentBookShelfView.orderBook(order);
			}

		}
	}
	
	//number of books on the current shelf
	public int getShelfChildCount(){
		// Throws NullPointerException if called before any local shelf page has become primary.
		return mCurrentBookShelfView.getCount();
	}
	
	public void setOnBooksSelectedChangedListener(IOnBooksSelectedChangedListener l){
		mBooksSelectedChangedListener = l;
	}
	/**
	 * Name of the default group; its map entry also collects selections from groups that were
	 * removed from mGroups.
	 */
	private static final String all_group ="全部";
	
	
	/**
	 * 方向改变时调用
	 * @param degree
	 */
	public void onDirectionChanged(int degree) {
		// Walks the pager's attached child views and skips any that are not local list shelves, so
		// cloud pages get no orientation notice.
		int count = mBookGroupView.getChildCount();
		for (int i = 0; i < count; i++) {
			if (!(mBookGroupView.getChildAt(i) instanceof BookShelfViewListMode)) {
				continue;
			}
			BookShelfViewListMode view = (BookShelfViewListMode) mBookGroupView.getChildAt(i);
			view.onDirectionChanged(degree);
		}
	}
}
