/*
 * Shows an EPUB book as a ViewPager with one EpubWebView30 page per spine item, and keeps the live
 * pages in mEpubPageViews. Style setters (font size, line height, day/night mode, background)
 * store the value for pages created later and also push it to every live page. The navigation
 * methods first compute a book-wide page progress from ContentsState page counts for the current
 * orientation and style. They then arm a one-shot target (mScrollPageNum or mChapterAnchor) and
 * call setCurrentItem. setPrimaryItem or scrollPage later applies that target to the page that
 * became current. initialize needs setBook to have run first, and must run before anything that
 * reads mSpins or mEpubPageViews; the context is cast to EpubActivity throughout.
 */
package org.oblefen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.dps.base.shelf.view.ScrollOrNoViewPager;
import com.galvovex.dps.core.EpubActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;

import java.util.ArrayList;

import org.oblefen.epub.Book;
import org.oblefen.epub.ContentsState;
import org.oblefen.epub.ManifestItem;
import org.oblefen.epub.NavPoint;
import org.oblefen.epub.TableOfContents;

public class EpubPageView extends ScrollOrNoViewPager {
	private static final String TAG = "EpubPageView";
	/**
	 * Default of 3 is raised by initialize to spine size minus one, so with 8 chapters the limit
	 * is 7 and every chapter page stays alive; isPageCached uses the same value.
	 */
	private int mOffScreenLimit = 3;
	private int currentWebPagerIndex;
	private Book mBook;
	private ArrayList<ManifestItem> mSpins;
	private WebViewAdapter mAdapter = null;
	/**
	 * Null until initialize; instantiateItem adds views and destroyItem removes them, so the loops
	 * below only reach pages the pager currently holds.
	 */
	private ArrayList<EpubWebView30> mEpubPageViews = null;
	private EpubWebView30 mCurrentWebView = null;
	/**
	 * -1 marks font size and line height type as not yet set; getFontSize and getLineHeight return
	 * these values while there is no current page.
	 */
	private int mFontSize = -1, mLineHeightType = -1, mDayNightMode, mMargin, mTopMargin,
			mBackgroundColor = Color.parseColor("#FFFFFF");
	public int renderWidth, renderHeight;
	private double mLineHeight = -1;
	private Uri mCurrentWebPagerUri, mCurrentWebPagerAnchor;
	private Context mContext;
	private boolean isCanScroll = false;
	private int pageCount;
	private String userID, bookID;
	private SharedPreferences sp;
	/**
	 * Set by gotoChapter and cleared by setPrimaryItem, so mChapterAnchor is applied once and only
	 * after a chapter jump.
	 */
	private boolean hasAnchor;
	private String mChapterAnchor = "";
	/**
	 * Set when gotoPage changes chapter, so onPageSelected skips its own progress update and
	 * scroll; setPrimaryItem clears it when it applies the pending page.
	 */
	private boolean gotoMarkedPage = false;
	/**
	 * One-shot pending page inside the chapter, set through setMarkPageNum; whichever of
	 * setPrimaryItem or scrollPage reaches the target view first applies it and clears the flag.
	 */
	private boolean isScrollNeeded = false;
	private int mScrollPageNum;

	public EpubPageView(Context context, boolean mRenderLeftPage) {
		super(context);
		mContext = context;
	}

	public EpubPageView(Context context) {
		super(context);
		mContext = context;
	}

	public void setWebStyle(int fontSize, int lineHeightType, double lineHeight) {
		mFontSize = fontSize;
		mLineHeightType = lineHeightType;
		mLineHeight = lineHeight;
	}

	public void setCurrentWebPagerIndex(int index) {
		currentWebPagerIndex = index;
	}

	public int getCurrentWebPagerIndex() {
		return currentWebPagerIndex;
	}

	public void setMargin(int margin) {
		mMargin = margin;
	}

	public void setMargin(int topMargin, int margin) {
		mTopMargin = topMargin;
		mMargin = margin;
	}

	/**
	 * With no current page the reader reports page 1.
	 */
	public int getCurrentBookPageNum() {
		if (mCurrentWebView != null)
			return mCurrentWebView.getCurrentBookPageNum();
		else
			return 1;
	}

	public int getFontSize() {
		if (mCurrentWebView != null)
			return mCurrentWebView.getFontSize();
		else
			return mFontSize;
	}

	public int getLineHeight() {
		if (mCurrentWebView != null)
			return mCurrentWebView.getLineHeight();
		else
			return mLineHeightType;
	}

	public Bookmark getBookmark() {
		if (mCurrentWebView != null)
			return mCurrentWebView.getBookmark();
		else
			return null;
	}

	public void setBookMark() {
		if (mCurrentWebView != null)
			mCurrentWebView.setBookMark();

	}

	public int[] getCurrentPagePosition() {
		if (mCurrentWebView != null)
			return mCurrentWebView.getCurrentPagePosition();
		else
			return null;
	}

	/**
	 * 根据所搜索的关键字所在的具体章节，定位到具体的一页
	 * 
	 * @param targetText
	 *            查找的关键字
	 */
	public void searchText(String targetText) {
		// Runs the search on every live page, not only the visible one.
		for (int i = 0; i < mEpubPageViews.size(); i++) {
			mEpubPageViews.get(i).searchText(targetText);
		}
	}

	/**
	 * 根据所搜索的关键字所在的具体章节，定位到具体的一页
	 * 
	 * @param keyWord
	 *            查找的关键字
	 */
	public void searchAllText(String keyWord) {
		for (int i = 0; i < mEpubPageViews.size(); i++) {
			mEpubPageViews.get(i).searchData(keyWord);
		}
	}

	public void setFontSize(int fontSize) {

		this.mFontSize = fontSize;
		// The position is recorded, and the active chapter handed to the loading view, before any
		// page changes size; both calls need a current page.
		mCurrentWebView.RecordPositionOfPage();
		markActiveChapterToLoadingWebView();
		for (int i = 0; i < mEpubPageViews.size(); i++) {
			EpubWebView30 view = mEpubPageViews.get(i);
			view.setFontSize(fontSize);

			// The main-flagged (visible) page is not reloaded here; every other live page reloads
			// with the new size.
			if (!view.getMainFlag())
				view.reload();
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		this.mBackgroundColor = color;

		for (int i = 0; i < mEpubPageViews.size(); i++) {
			EpubWebView30 view = mEpubPageViews.get(i);
			view.updateBackgroundColor(color);
		}
	}

	/**
	 * Same sequence as setFontSize: record the position, mark the active chapter, apply the value
	 * to all live pages, reload all but the main one.
	 */
	public void setLineHeight(int lineHeightType, double lineHeight) {
		this.mLineHeightType = lineHeightType;
		this.mLineHeight = lineHeight;
		mCurrentWebView.RecordPositionOfPage();
		markActiveChapterToLoadingWebView();
		for (int i = 0; i < mEpubPageViews.size(); i++) {
			EpubWebView30 view = mEpubPageViews.get(i);
			view.setLineHeight(lineHeightType, lineHeight);

			if (!view.getMainFlag())
				view.reload();
		}
	}

	/**
	 * setPrimaryItem calls this and then flags only the new current page as main.
	 */
	public void resetMainFlag() {
		for (int i = 0; i < mEpubPageViews.size(); i++) {
			EpubWebView30 view = mEpubPageViews.get(i);
			view.setMainFlag(false);
		}
	}

	public void resetLoadingPageFlag() {
		for (int i = 0; i < mEpubPageViews.size(); i++) {
			EpubWebView30 view = mEpubPageViews.get(i);
			view.resetLoadingPageFlag();
		}
	}

	public void setBook(Book book) {
		mBook = book;
	}

	public void setCurrentResourceAnchor(Uri uri) {
		mCurrentWebPagerAnchor = uri;
	}

	public void setCurrentWebPage(int index) {
		this.setCurrentItem(index);
	}

	/**
	 * 根据目录定位到相应的章节
	 * 
	 * @param chapterUri
	 *            对应uri
	 * @param anchor
	 *            锚点
	 */
	public void gotoChapter(Uri chapterUri, String anchor) {
		// Stops media on all live pages, then looks the chapter up in ContentsState; a negative
		// index leaves the view unchanged.
		Log.i(TAG, "[gotoChapter]uri=" + chapterUri.toString() + ", anchor="
				+ anchor);
		stopVideo();
		EpubActivity mainActivity = (EpubActivity) mContext;
		ContentsState mContentsState = mainActivity.getBookContentsState();
		int index = mContentsState.find(chapterUri);
		if (index >= 0) {
			mChapterAnchor = anchor;
			hasAnchor = true;
			// With 1 this also arms page 1, so the chapter opens at its start and setPrimaryItem
			// then applies the anchor.
			setPageProgress(index, 1);
			this.setCurrentItem(index);
		}
	}

	/**
	 * First pass takes a TOC entry for this URI that has a content tag; the second pass runs when
	 * the first found nothing and takes a grade 1 entry instead; with no match the title bar is
	 * set to an empty string.
	 */
	public void setTitleBar(Uri mSpinUri) {
		if (null != mBook) {
			TableOfContents toc = mBook.getTableOfContents();
			if (toc.size() != 0) {
				String title = null;
				for (int i = 0; i < toc.size(); i++) {
					NavPoint navPoint = toc.get(i);

					if (navPoint.getContentWithoutTag().equals(mSpinUri)) {
						if (null != navPoint.getContentTag()) {
							title = navPoint.getNavLabel();
							// Labels over 15 characters are cut to their first 15 followed by six
							// dots; a 20-character label shows 15 characters plus the dots.
							if (navPoint.getNavLabel().length() > 15) {
								title = navPoint.getNavLabel().substring(0, 15)
										+ "......";
							}
							((EpubActivity) mContext).setTitleBar(title);
							return;
						}
					}
				}
				if (TextUtils.isEmpty(title)) {
					for (int i = 0; i < toc.size(); i++) {
						NavPoint navPoint = toc.get(i);

						if (navPoint.getContentWithoutTag().equals(mSpinUri)) {
							if (navPoint.getGrade() == 1) {
								title = navPoint.getNavLabel();
								if (navPoint.getNavLabel().length() > 15) {
									title = navPoint.getNavLabel().substring(0,
											15)
											+ "......";
								}
								((EpubActivity) mContext).setTitleBar(title);
								return;
							}
						}
					}
				}

			}
		}
		((EpubActivity) mContext).setTitleBar("");
	}

	/**
	 * 根据页码进行跳转
	 * 
	 * @param pageNum
	 *            页码
	 */
	public void gotoPage(int pageNum) {
		int pageCount = 0;
		int pageCount0 = -1;
		int index = -1;

		EpubActivity mainActivity = (EpubActivity) mContext;
		ContentsState mContentsState = mainActivity.getBookContentsState();
		boolean landscapeORPortrait = ((EpubActivity) mContext)
				.judgeTheORIENTATION();
		Log.i(TAG, "[gotoPage]pageNum " + pageNum);
		// Chapter i covers book pages (pageCount0, pageCount]; with chapter counts 10, 12, 8 and
		// pageNum 15, chapter 0 ends at 10, chapter 1 covers 11..22, so index is 1 and num is 15 -
		// 10 = 5.
		for (int i = 0; i < mContentsState.size(); i++) {
			pageCount0 = pageCount;
			pageCount += mContentsState.getPageCount(landscapeORPortrait,
					mContentsState.getResourceUri(i), mFontSize,
					mLineHeightType);
			Log.i(TAG, "[gotoPage]pageCount " + pageCount);
			if (pageNum <= pageCount && pageNum > pageCount0) {
				index = i;
				break;
			}
		}
		// A pageNum of zero or less, or one past the total, matches no chapter and nothing
		// happens.
		if (index != -1) {
			Uri destUri = mContentsState.getResourceUri(index);
			int num = pageNum - pageCount0;

			// 跳转到的页面所在的页面与当前页面为同一页面,页面页不用跳转页面
			if (destUri != null && destUri.equals(mCurrentWebPagerUri)) {
				Log.i(TAG, "[gotoPage]scroll within the page, num = " + num);
				mCurrentWebView.gotoPage(num);
			} else {
				Log.i(TAG, "[gotoPage]scroll outof the page num = " + num);
				gotoMarkedPage = true;// 跳转到指定的页面，此时不要调用Scrollpage()
				setMarkPageNum(num);
				this.setCurrentItem(index);
			}
		}
	}

	/**
	 * 跳转到上一页
	 * 
	 * @param gotolastpage
	 *            是否跳转到一个章节的最后一页
	 */
	public void gotoPreivousPage(boolean gotolastpage) {
		boolean landscapeORPortrait = ((EpubActivity) mContext)
				.judgeTheORIENTATION();
		EpubActivity mainActivity = (EpubActivity) mContext;
		ContentsState mContentsState = mainActivity.getBookContentsState();
		// Does nothing on the first chapter; pageNum is the page count of the previous chapter
		// under the current orientation and style.
		if (currentWebPagerIndex - 1 >= 0) {
			int pageNum = mContentsState.getPageCount(landscapeORPortrait,
					mContentsState.getResourceUri(currentWebPagerIndex - 1),
					mFontSize, mLineHeightType);
			// When moving to the previous chapter's end, the page number is armed and the live
			// page showing that chapter is also told to go to its last page.
			if (gotolastpage) {
				setMarkPageNum(pageNum);
				// 当翻到上一章节的最后页时
				for (int i = 0; i < mEpubPageViews.size(); i++) {
					if (mEpubPageViews.get(i).getCurrentResourceUri()
							.equals(mContentsState
									.getResourceUri(currentWebPagerIndex - 1))) {
						mEpubPageViews.get(i).gotoLastPage();
						break;
					}
				}
			}
			// With mode 0 the progress is the sum of all chapters before the current one, which is
			// the last page of the previous chapter: counts 10, 12 at index 1 give 10.
			setPageProgress(currentWebPagerIndex, 0);
			this.setCurrentItem(currentWebPagerIndex - 1);
			Log.i(TAG, "[gotoPreivousPage] pageNum " + pageNum);
		}
	}

	/**
	 * 跳转到下一页
	 */
	public void gotoNextPage() {
		boolean landscapeORPortrait = ((EpubActivity) mContext)
				.judgeTheORIENTATION();
		EpubActivity mainActivity = (EpubActivity) mContext;
		ContentsState mContentsState = mainActivity.getBookContentsState();
		// Needs the next index to exist in both ContentsState and the spine; progress then points
		// at the first page of the next chapter and page 1 is armed.
		if (currentWebPagerIndex + 1 <= mContentsState.size()
				&& currentWebPagerIndex + 1 < mSpins.size()) {
			setPageProgress(currentWebPagerIndex + 1, 1);
			this.setCurrentItem(currentWebPagerIndex + 1);
			Log.i(TAG, "[gotoNextPage]pageNum " + pageCount);
		}
	}

	/**
	 * 获取上一个章节的页码
	 * 
	 * @return 页码
	 */
	public int getPreviousPageCount() {
		int pageCount = 0;
		boolean landscapeORPortrait = ((EpubActivity) mContext)
				.judgeTheORIENTATION();
		EpubActivity mainActivity = (EpubActivity) mContext;
		ContentsState mContentsState = mainActivity.getBookContentsState();
		// Returns 0 on the first chapter.
		if (currentWebPagerIndex - 1 >= 0) {
			Uri previousUri = mContentsState
					.getResourceUri(currentWebPagerIndex - 1);
			pageCount = mContentsState.getPageCount(landscapeORPortrait,
					previousUri, mFontSize, mLineHeightType);
			Log.i(TAG, "[getPreviousPageCount] previous uri=" + previousUri
					+ ", pageCount=" + pageCount);
		}
		return pageCount;
	}

	/**
	 * 设置每个章节总页码
	 * 
	 * @param index
	 * @param i
	 *            : 1 从当前章节开始计算总页码 0 从上一个章节开始计算总页码
	 */
	public void setPageProgress(int index, int i) {
		// Sums page counts of chapters 0..index-1 and adds i; with counts 10, 12, 8 and index 2,
		// mode 1 gives 23 (first page of chapter 2) and mode 0 gives 22 (last page of chapter 1).
		int progress = 0;
		EpubActivity mainActivity = (EpubActivity) mContext;
		ContentsState mContentsState = mainActivity.getBookContentsState();
		// 得到页面的横屏或者是竖屏
		boolean landscapeORPortrait = ((EpubActivity) mContext)
				.judgeTheORIENTATION();
		Log.i("setPageProgress", "pageIndex " + index);
		for (int k = 0; k < index; k++) {
			progress += mContentsState.getPageCount(landscapeORPortrait,
					mContentsState.getResourceUri(k), mFontSize,
					mLineHeightType);
		}
		Log.i("setPageProgress", "Progress " + progress);
		Log.i("setPageProgress", "Progress 444");
		// Only mode 1 arms a scroll to page 1 of the target chapter.
		if (i == 1) {
			setMarkPageNum(1);
		}
		((EpubActivity) mContext).setCurrentPageNumProgress(progress + i);
	}

	/**
	 * A later call replaces any page still pending.
	 */
	public void setMarkPageNum(int pagenum) {
		isScrollNeeded = true;
		mScrollPageNum = pagenum;
	}

	public void initialize() {
		// Needs setBook first; the ids come from the "data" preferences and are null when absent.
		mSpins = mBook.getSpine();
		sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		userID = sp.getString("user_id", null);
		bookID = sp.getString("bookID", null);
		mEpubPageViews = new ArrayList<EpubWebView30>();
		mAdapter = new WebViewAdapter();

		if (mSpins != null && mSpins.size() > 1) {
			mOffScreenLimit = mSpins.size() - 1;
		}

		// The offscreen limit is set before the adapter so the first layout already keeps that
		// many neighbours.
		setOffscreenPageLimit(mOffScreenLimit);
		setAdapter(mAdapter);
		setOnPageChangeListener(new EpubPageChangeListener());
		Log.i("EpubPageView", "initialize");
	}

	private class WebViewAdapter extends PagerAdapter {
		private boolean isActive = false;

		public void setActive(boolean active) {
			isActive = active;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting POSITION_NONE makes the pager destroy and re-create every page on any
			// data-set change.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);

			// Removing the view from the list keeps the style, search and flag loops from touching
			// pages that are gone.
			EpubWebView30 layout = (EpubWebView30) view;
			if (mEpubPageViews.contains(layout)) {
				mEpubPageViews.remove(layout);
			}
			layout.removeAllViews();
			layout.clearAnimation();
			layout.destroyDrawingCache();
		}

		@Override
		public void finishUpdate(View container) {
			// Requests garbage collection after each batch of page adds and removals.
			System.gc();
		}

		@Override
		public int getCount() {
			return mSpins.size();
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// This condition only decides whether the log line below runs.
			if (mCurrentWebView != null && object != null
					&& !object.equals(mCurrentWebView)
					&& mCurrentWebView.isVideoExist())
				Log.i(TAG, "setPrimaryItem reload");
			// The previous index is kept so isPageCached can test whether the new page lay inside
			// the old offscreen window.
			int oldIndex = currentWebPagerIndex;
			currentWebPagerIndex = position;
			Log.i(TAG, "[setPrimaryItem]position=" + position);
			if (object != null) {
				mCurrentWebView = (EpubWebView30) object;
				mCurrentWebPagerUri = mCurrentWebView.getCurrentResourceUri();
				Log.i(TAG,
						"[setPrimaryItem]currentUri="
								+ mCurrentWebPagerUri.toString());
				resetMainFlag();
				mCurrentWebView.setMainFlag(true);
				// 跳转的页面
				if (isScrollNeeded) {
					Log.i(TAG, "[setPrimaryItem] need scroll!!");
					isScrollNeeded = false;
					gotoMarkedPage = false;
					mCurrentWebView.gotoPage(mScrollPageNum);
				}
				if (mChapterAnchor != null && !mChapterAnchor.isEmpty()
						&& hasAnchor) {
					hasAnchor = false;
					Log.i(TAG, "[setPrimaryItem]setAnchor: " + mChapterAnchor);
					// A page in the old window is treated as loaded and jumps to the anchor now;
					// otherwise the anchor is handed to the page with setCurrentResourceAnchor.
					if (isPageCached(position, oldIndex)) {
						Log.i(TAG, "[setPrimaryItem] Cached page go to:"
								+ mChapterAnchor);
						mCurrentWebView.gotoAnchor(mChapterAnchor);
					} else {
						Log.i(TAG, "[setPrimaryItem] Non-Cached page go to:"
								+ mChapterAnchor);
						mCurrentWebView.setCurrentResourceAnchor(mChapterAnchor);
					}
				}
			}
			Log.i(TAG, "setPrimaryItem(), position=" + position);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each page is built with the stored style and loads the chapter URI taken from the
			// book held by the context cast to MainActivity.
			EpubWebView30 epubWebView = new EpubWebView30(mContext);
			initWebPageSetting(epubWebView);
			Uri uri = ((MainActivity) mContext).getBook().getChapterUri(
					position);
			Log.i(TAG, "[instantiateItem] position=" + position + ",uri="
					+ uri.toString());
			epubWebView.loadChapter(uri, null);

			mEpubPageViews.add(epubWebView);
			((ViewPager) container).addView(epubWebView);
			return epubWebView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

	}

	/**
	 * Copies the stored font, line height, day/night mode and margins onto a new page and makes
	 * its background transparent.
	 */
	public void initWebPageSetting(EpubWebView30 view) {
		view.setFontSize(mFontSize);
		view.setLineHeight(mLineHeightType, mLineHeight);
		view.setDayNightMode(mDayNightMode);
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setMargin(mTopMargin, mMargin);
	}

	public int getWebPageIndex() {
		return currentWebPagerIndex;
	}

	public EpubWebView30 getCurrentWebView() {
		return mCurrentWebView;
	}

	public void setWebPageIndex(int index, boolean smooth) {
		this.setCurrentItem(index, smooth);
	}

	ReaderLayout.DoubleTapListener doubleTapListener = null;

	public void setOnDoubleTapListener(ReaderLayout.DoubleTapListener onDoubleTapListener) {
		this.doubleTapListener = onDoubleTapListener;
	}

	/**
	 * 翻页时，对当前所在页面的内容进行重绘
	 * 
	 * @param index
	 */
	public void scrollPage(int index) {
		// Clears the main flag on live pages until it finds the one showing chapter index, flags
		// it and applies any pending page number; the loop stops at that match.
		EpubActivity mainActivity = (EpubActivity) mContext;
		ContentsState mContentsState = mainActivity.getBookContentsState();
		for (int i = 0; i < mEpubPageViews.size(); i++) {
			EpubWebView30 view = mEpubPageViews.get(i);
			view.setMainFlag(false);
			if (view.getCurrentResourceUri().equals(
					mContentsState.getResourceUri(index))) {
				view.setMainFlag(true);
				if (isScrollNeeded) {
					Log.i(TAG, "[scrollPage]need scroll!!");
					isScrollNeeded = false;
					view.gotoPage(mScrollPageNum);
				}
				break;
			}
		}
	}

	public void onDestory() {
		mAdapter = null;
		// Media is stopped before each page's child views and caches are released; the list is
		// then emptied.
		for (int i = 0; i < mEpubPageViews.size(); i++) {
			EpubWebView30 layout = mEpubPageViews.get(i);
			// 先停止视频或者音频
			layout.stopVideoPlayer();
			layout.removeAllViews();
			layout.clearAnimation();
			layout.destroyDrawingCache();
		}
		mEpubPageViews.clear();
	}

	public void stopVideo() {
		for (int i = 0; i < mEpubPageViews.size(); i++) {
			EpubWebView30 view = mEpubPageViews.get(i);
			view.stopVideoPlayer();
		}
	}

	/**
	 * Defaults to false, so swipes between chapters are off and touches go to the pages until this
	 * is set to true.
	 */
	public void setScanScroll(boolean canscroll) {
		isCanScroll = canscroll;

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isCanScroll) {
			return super.onInterceptTouchEvent(event);
		} else {
			return false;
		}
	}

	private boolean isPageCached(int index, int oldIndex) {
		boolean cache = false;
		int pageSize = mSpins.size();
		// Window is oldIndex minus and plus the limit, clamped to the spine; with 10 chapters,
		// limit 3 and oldIndex 2 it is 0..5, so index 7 is not cached.
		int left = oldIndex - mOffScreenLimit;
		int right = oldIndex + mOffScreenLimit;

		if (left < 0) {
			left = 0;
		}
		if (right > pageSize - 1) {
			right = pageSize - 1;
		}

		if (index >= left && index <= right) {
			cache = true;
		}
		return cache;
	}

	/**
	 * Tells the loading web view from MainActivity which ContentsState index the current chapter
	 * has.
	 */
	private void markActiveChapterToLoadingWebView() {
		LoadingWebView loadingWebView = ((MainActivity) mContext)
				.getLoadingWebView();
		EpubActivity mainActivity = (EpubActivity) mContext;
		ContentsState mContentsState = mainActivity.getBookContentsState();
		loadingWebView.setActiveChapter(mContentsState
				.find(mCurrentWebPagerUri));
	}

	/**
	 * Stored for pages made later and applied to every live page.
	 */
	public void setDayNightMode(int mode) {
		this.mDayNightMode = mode;

		for (int i = 0; i < mEpubPageViews.size(); i++) {
			EpubWebView30 view = mEpubPageViews.get(i);
			view.setDayNightMode(mode);
		}
	}

	public void loadUrl(String uri) {
		mCurrentWebView.loadUrl(uri);
	}

	/**
	 * 上下文切换的时候更新目录
	 * 
	 * @param uri
	 *            URI
	 * @param hrefs
	 *            目录href
	 */
	public void updateCatalog(String uri, ArrayList<String> hrefs) {
		Log.i("", "updateCatalog: uri: " + uri);
		for (int i = 0; i < mEpubPageViews.size(); i++) {
			Log.i("", "updateCatalog: currnet uri: "
					+ mEpubPageViews.get(i).getCurrentResourceUri());
			// Compares the string form of each page's resource URI and updates only the first
			// match.
			if (mEpubPageViews.get(i).getCurrentResourceUri().toString()
					.equals(uri)) {
				Log.i("", "updateCatalog: 11111");
				mEpubPageViews.get(i).updateCatalog(hrefs);
				break;
			}
		}

	}

	private class EpubPageChangeListener implements ViewPager.OnPageChangeListener {

		boolean first = true;
		int mCurrentPosition = 0;
		int mLastPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {
			Log.i("TAG", "[onPageScrollStateChanged] state=" + state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (first) {
				mLastPosition = position;
				first = !first;
			}
		}

		@Override
		public void onPageSelected(int position) {
			Log.i(TAG, "[onPageSelected] enter!! Position = " + position);

			mCurrentPosition = position;

			Log.i(TAG, "[onPageSelected]gotoMarkedPage " + gotoMarkedPage);
			Log.i(TAG, "[onPageSelected]currentWebPagerIndex "
					+ currentWebPagerIndex);
			// Acts only when setPrimaryItem has not already moved currentWebPagerIndex to this
			// position and no gotoPage jump is pending; moving back sets progress to the previous
			// chapter's last page, moving forward to the new chapter's first page.
			if (currentWebPagerIndex != position && !gotoMarkedPage) {
				if (currentWebPagerIndex > position) {
					setPageProgress(currentWebPagerIndex, 0);
				} else {
					setPageProgress(position, 1);
				}
				scrollPage(position);
				mAdapter.setActive(false);
				currentWebPagerIndex = position;
				Log.i(TAG, "[onPageSelected]currentPagerIndex="
						+ currentWebPagerIndex);
			}
			Log.i(TAG, "[onPageSelected] position=" + position);
		}
	};
}
