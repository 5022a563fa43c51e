/*
 * Runs the EPUB reading screen on top of MainActivity: a side drawer (DragLayout) holding catalog,
 * bookmark and note tabs, a page menu toggled by taps, bookmark checks against the current page,
 * in-book search results and sharing a passage as an image. Touches pass first through
 * mGestureDetector and then, unless the page menu or screenshot mode claims them, to the current
 * web view. isTopMenuShow is the shared record of whether the page menu is meant to be up;
 * showMenu, closeMenu, closePageMenu, onPause and mHandler all change it. Sharing runs share, then
 * onClick, then sendWX, then the image listener, then shareToWc, passing data through the view and
 * shareContent fields. exit saves reader state, closes the database, optionally uploads education
 * records and finishes.
 */
package com.galvovex.dps.core;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.image.ImageDownLoader;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.utils.statistic.StatisticManager;
import com.galvovex.dps.view.dragLayout.DragLayout;
import com.galvovex.dps.view.eduactionrecord.sync.SynEpubEducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordNotifyDialog;
import com.galvovex.dps.view.menu.bookmark.BookMarkView;
import com.galvovex.dps.view.menu.bookmark.EpubBookMarkManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.oblefen.BookMarkEntity;
import org.oblefen.LoadingWebView;
import org.oblefen.MainActivity;
import org.oblefen.ToastUtil;
import org.oblefen.fragment.CatalogFragment;
import org.oblefen.fragment.MenuFragment;
import org.oblefen.fragment.NotFragment;
import org.oblefen.fragment.ShuqFragment;
import org.oblefen.menu.ButtonOnClick;
import org.oblefen.menu.EpubSearchEntity;
import org.oblefen.menu.EpubSearchView;

public class EpubActivity extends MainActivity implements BookMarkView.MarkListener,
		View.OnClickListener {
	private static final String TAG = "EpubActivity";
	/**
	 * Read from preferences in onCreate to decide on a record download, and read again in exit to
	 * decide on an upload.
	 */
	private boolean mIsOrNotSyncNote = false;// 在教材中是否进行笔记信息同步
	private EpubBookMarkManager mBookmarkManager;
	private EpubSearchView mEpubSearchView;// 搜索view
	/**
	 * Static, so the last-call time is kept across activity instances; checkMoreClick both reads
	 * and updates it.
	 */
	private static long lastTime;
	private GestureDetector mGestureDetector;// 监听全局手势
	private ImageView mIvCloseLaserPen;// 激光笔
	private FragmentTabHost mTabHost;
	/**
	 * Parallel to mFragmentTags: getImageView reads both arrays with the same tab index, 0 to 2.
	 */
	private static int[] mImages = { R.drawable.tab_home, R.drawable.shuqian_tab,
			R.drawable.not_tab };
	private static String[] mFragmentTags = { "目录", "书签", "笔记" };
	private DragLayout dragLayout;
	private boolean isTopMenuShow = false;
	/**
	 * Grows through updateSearchResult until clearSearchData empties it; the same Vector is handed
	 * to the search view each time.
	 */
	private Vector<EpubSearchEntity> mSearchData = new Vector<EpubSearchEntity>();
	/**
	 * Taken from the "fromBookId" intent extra; exit writes it back to the "bookID" preference
	 * when it is not empty.
	 */
	private String mFromBookId;
	/**
	 * wh[1] is compared with touch Y values in showMenu and closeMenu as the bottom edge of the
	 * screen.
	 */
	private int[] wh;
	DragLayout.OnDragChangeListener mOnDragChangeListener = new DragLayout.OnDragChangeListener() {
		@Override
		public void onOpen() {
			// When the drawer opens, the fragment of the current tab is refreshed; the cast
			// requires that fragment to be a MenuFragment.
			android.support.v4.app.Fragment fm=getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
			if(fm != null){
				((MenuFragment) fm).refrish();
			}
		}

		@Override
		public void onDraing(float fraction) {
		}

		@Override
		public void onClose() {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The drawer comes from the superclass; its listener refreshes tab content on open.
		dragLayout = getDragLayout();
		dragLayout.setOnDragChangeListener(mOnDragChangeListener);

		// setup must run before any addTab call, so it comes before the three add calls at the
		// end.
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),
				android.R.id.tabcontent);

		mIvCloseLaserPen = (ImageView) findViewById(R.id.iv_close_laserpen);
		mIvCloseLaserPen.setOnClickListener(mClickListener);
		mFromBookId = getIntent().getStringExtra("fromBookId");
		mBookmarkManager = new EpubBookMarkManager(EpubActivity.this);

		mGestureDetector = new GestureDetector(this, mGestureListener);

		mPageMenu.setAllButtonClick(buttonOnClick);

		mIsOrNotSyncNote = mSp.getBoolean(
				"auto_sync_when_into_or_out_textbook", false);

		// Records are downloaded only when the preference is on and both ids are stored; the
		// download runs on its own thread so onCreate does not wait for it.
		if (mIsOrNotSyncNote) {
			final String userID = mSp.getString("user_id", null);
			final String bookID = mSp.getString("bookID", null);
			if (userID != null && bookID != null) {
				EducationRecordNotifyDialog.getInstance(this);
				EducationRecordNotifyDialog.setAlive(true);
				new Thread() {
					public void run() {
						SynEpubEducationRecordManager
								.syncDownLoadEducationRecord(EpubActivity.this,
										userID, bookID);
					}
				}.start();
			}
		}

		// Must be set before showMenu or closeMenu runs, since both index wh[1].
		wh = AndroidUtils.getScreenWidthAndHeight(EpubActivity.this);

		// The order fixes tab widget children 0, 1 and 2 as catalog, bookmarks and notes;
		// updateFragmen relies on these positions.
		addOneTab();
		addTwoTab();
		addThreeTab();
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getImageView(int tabItemIndex) {
		// Inflated with no parent; the tab host places the returned view as the indicator.
		View v = getLayoutInflater().inflate(R.layout.shuqian_tab, null);
		ImageView tab_iv_image = (ImageView) v.findViewById(R.id.tab_iv_image);
		TextView tab_tv_text = (TextView) v.findViewById(R.id.tab_tv_text);
		tab_tv_text.setText(mFragmentTags[tabItemIndex]);
		tab_iv_image.setImageResource(mImages[tabItemIndex]);
		return v;
	}

	/**
	 * 添加第一个fragment
	 */
	public void addOneTab() {
		// The tags "One", "Two" and "Three" are what updateFragmen passes to setCurrentTabByTag.
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec("One").setIndicator(
				getImageView(0));
		mTabHost.addTab(tabSpec, CatalogFragment.class, null);
	}

	/**
	 * 添加第二个fragment
	 */
	public void addTwoTab() {
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec("Two").setIndicator(
				getImageView(1));
		mTabHost.addTab(tabSpec, ShuqFragment.class, null);
	}

	/**
	 * 添加第三个fragment
	 */
	public void addThreeTab() {
		mTabHost.addTab(
				mTabHost.newTabSpec("Three").setIndicator(getImageView(2)),
				NotFragment.class, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on both resume and pause, so the statistics helper sees each start and end of a
		// visible period.
		DurationStatistisUtil.check(this);
		// A page menu left open from before the pause is closed on return.
		if (mPageMenu != null) {
			if (mPageMenu.isShow()) {
				mPageMenu.close();
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Resetting the flag means the next showMenu call treats the menu as hidden and tries to
		// show it.
		isTopMenuShow = false;
		DurationStatistisUtil.check(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// exit may already have released the menu and set it to null; the null check keeps the
		// release from running twice.
		if (mPageMenu != null) {
			mPageMenu.releaseResource();
			mPageMenu = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyHandled = false;
		// Back is always consumed here and routed to exit, which may only leave a custom view
		// rather than finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();// 返回时确定是否退出阅读器
			isKeyHandled = true;
		} else {
			isKeyHandled = super.onKeyDown(keyCode, event);
		}
		return isKeyHandled;
	}

	public boolean ismark() {

		return isMarked();
	}

	@Override
	public void mark() {
		// setBookMark comes from the superclass; the BookMarkView listener calls mark and unmark.
		setBookMark();
	}

	/**
	 * Delegates to the bookmark manager with the page's resource tag and the mark's index.
	 */
	public void addmark(String contentTag, int index, String contentWithoutTag,
			String srcWithIndex, String PageIndex) {
		mBookmarkManager.addMark(contentTag, index, contentWithoutTag,
				srcWithIndex, PageIndex);
	}

	@Override
	public void unmark() {
		deleteMark();
	}

	/**
	 * Removes one stored mark; deleteMark() calls it once for each index it finds on the current
	 * page.
	 */
	public void deleteMark(String contentTag, int index) {
		mBookmarkManager.deleteMark(contentTag, index);
	}

	public int[] getmarks() {
		return mBookmarkManager.getBookMarks();

	}

	public ArrayList<BookMarkEntity> getAllBookMarks() {
		return mBookmarkManager.getAllBookMarks();
	}

	public ArrayList<BookMarkEntity> getBookMarksFromPage(String contentTag) {
		return mBookmarkManager.getBookMarksFromPage(contentTag);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees every event first; only when it does not consume the event
		// does normal dispatch, and so onTouchEvent, run.
		boolean consumed = mGestureDetector.onTouchEvent(ev);
		Log.i("", "dispatchTouchEvent ");
		if (!consumed) {
			Log.i("", "dispatchTouchEvent 111");
			return super.dispatchTouchEvent(ev);
		}

		return true;
	}

	public void setInShotPic(boolean inShotPic) {
		isInShotPic = inShotPic;
	}

	/**
	 * While true, onTouchEvent returns true and forwards nothing to the web view.
	 */
	private boolean isInShotPic = false;

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Starts as true so each menu-shown case below can return early and consume the event.
		boolean result = true;
		if (!isInShotPic) {
			switch (e.getAction()) {
			// 当按下的时候
			case MotionEvent.ACTION_DOWN:
				Log.i("", "scroll ACTION_DOWN");

				if (isPageMenuShow()) {
					return result;
				}

				break;
			// 当抬起的时候
			case MotionEvent.ACTION_UP:
				Log.i(TAG, "scroll ACTION_UP");

				// On lift with the menu up, closeMenu closes it only if the touch falls between
				// the top and bottom menu bars; the event is consumed either way.
				if (isPageMenuShow()) {
					closeMenu(e);
					return result;
				}

				break;
			// 当滑动的时候
			case MotionEvent.ACTION_MOVE:
				Log.i(TAG, "scroll ACTION_MOVE");
				if (isPageMenuShow()) {
					return result;
				}

				break;
			}
			// With no menu up, the result is whatever the current web view's myTouchEvent returns,
			// or false when there is no page view or web view.
			result = false;
			if (mEpubPageView != null) {
				if (mEpubPageView.getCurrentWebView() != null) {
					result = mEpubPageView.getCurrentWebView().myTouchEvent(e);
				}
			}
		}
		return result;
	}

	// 显示激光笔标示的出口
	public void showCloseLaserPenBtn() {
		mIvCloseLaserPen.setVisibility(View.VISIBLE);
		// bringToFront keeps the close button above the page content that is drawn over it.
		mIvCloseLaserPen.bringToFront();
	}

	// 关闭激光笔按钮
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_close_laserpen:
				// Turns the laser pen off in the page menu and hides its own close button again.
				mPageMenu.closeLaserPen();
				mIvCloseLaserPen.setVisibility(View.GONE);
				break;

			}
		}
	};

	/**
	 * 判断距上次调用是否未超过delay毫秒
	 * 
	 */
	public boolean checkMoreClick() {
		// Example: last call at 1000 ms and now at 1500 ms gives 500, below delay 1000, so true.
		// lastTime is updated on every call, so a run of quick taps keeps returning true. The
		// first call compares against 0, so it returns false.
		boolean flag = false;
		long s = System.currentTimeMillis() - lastTime;
		if (s < delay) {
			flag = true;
		}
		lastTime = System.currentTimeMillis();
		return flag;
	}

	ButtonOnClick buttonOnClick = new ButtonOnClick() {
		@Override
		public boolean buttonClick(int buttonId) {
			// Every button returns true, so the page menu treats each click as handled.
			switch (buttonId) {

			case R.id.btn_back:
				exit();
				break;
			case R.id.btn_note:
				closePageMenu();
				// Index 2 takes the else branch of updateFragmen and shows only the notes tab;
				// index 1 shows the catalog and bookmark tabs.
				updateFragmen(2);
				break;
			case R.id.btn_chapter_pre:
				gotoPreviousBookPage(false);
				break;
			case R.id.btn_chapter_next:
				gotoNextBookPage();
				break;
			case R.id.btn_catalog:
				closePageMenu();
				updateFragmen(1);
				break;
			case R.id.btn_search:

				closePageMenu();
				// A new search view is built for each search press over the main layout;
				// updateSearchResult and clearSearchData feed the latest one.
				mEpubSearchView = new EpubSearchView(getMainLayout(),
						EpubActivity.this);
				mEpubSearchView.show();

				break;
			case R.id.btn_mark:
				// The mark button toggles the mark: it removes marks found on the current page or
				// adds one.
				if (ismark()) {
					unmark();
				} else {
					mark();
				}
				break;

			}
			return true;
		}
	};

	GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.i("", "onFling ");
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Log.e(TAG, "onDown------------>");
			// Called here to update lastTime; a quick repeat only logs, and onDown returns false
			// either way.
			if (checkMoreClick()) {

				Log.e(TAG, "onDown------------> 1111");

			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			Log.i("", "onDoubleTap 666");
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A single tap in the rightmost sixth closes an open drawer; e.g. width 1080 gives
			// 900, so x 950 closes it and x 800 does not.
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			int x = (int) e.getX();

			if (x > screenWidth * 5 / 6f) {
				if (dragLayout.getStatus() == DragLayout.Status.Open) {
					dragLayout.close();
				}
			}
			return true;

		}
	};
	/**
	 * Window in milliseconds used by checkMoreClick.
	 */
	private long delay = 1000;

	public void showMenu(float top) {
		// The flag is flipped first and then reconciled with the menu's real state. Hidden to
		// shown: show it, or undo the flip if it is already showing. Shown to hidden: close only
		// when top lies between the bars; e.g. bars 150 and 200 on height 1920 close for 1000 but
		// restore the flag for 100 or 1800.
		isTopMenuShow = !isTopMenuShow;

		if (isTopMenuShow) {
			if (mPageMenu != null && !mPageMenu.isShow()) {
				mPageMenu.show();
			} else {
				isTopMenuShow = false;
			}
		} else {
			if (mPageMenu != null && mPageMenu.isShow()) {

				if (top > mPageMenu.getPageTopMenu().getHeight()
						&& top < wh[1] - mPageMenu.getPageBottomMenu().getHeight()) {
					mPageMenu.close();
				} else {
					isTopMenuShow = true;
				}
			} else {
				isTopMenuShow = true;
			}
		}
	}

	public void closeMenu(MotionEvent e) {
		// Uses the same band test as showMenu, so a touch on either menu bar leaves the menu open.
		if (mPageMenu != null && mPageMenu.isShow()) {
			if (e.getY() > mPageMenu.getPageTopMenu().getHeight()
					&& e.getY() < wh[1]
							- mPageMenu.getPageBottomMenu().getHeight()) {
				mPageMenu.close();
				isTopMenuShow = false;
			}
		}
	}

	public void closePageMenu() {
		// Closes without any position check, used before opening the drawer or the search view.
		if (mPageMenu != null && mPageMenu.isShow()) {
			mPageMenu.close();
			isTopMenuShow = false;
		}
	}

	public boolean isPageMenuShow() {

		return isTopMenuShow;
	}

	/**
	 * Gates what mHandler does when it gets a message.
	 */
	private boolean isAutoHide = true;
	/**
	 * Completion and failure both end by rendering the share page and calling shareToWc, so a
	 * share goes out even when the book icon fails to load.
	 */
	ImageLoadingListener listener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The page was inflated without a window; measuring it exactly to the screen
					// size and laying it out is what lets buildDrawingCache produce a bitmap.
					EpubActivity.this.view.setDrawingCacheEnabled(true);
					int w = getWindowManager().getDefaultDisplay().getWidth();
					int h = getWindowManager().getDefaultDisplay().getHeight();
					EpubActivity.this.view.measure(
							View.MeasureSpec.makeMeasureSpec(w,
									View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
					EpubActivity.this.view.layout(0, 0, EpubActivity.this.view
							.getMeasuredWidth(), EpubActivity.this.view
							.getMeasuredHeight());

					EpubActivity.this.view.buildDrawingCache();
					shareToWc();

				}
			});
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			final View icons = view;
			final Bitmap bitmap = loadedImage;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					((ImageView) icons).setImageBitmap(bitmap);
					EpubActivity.this.view.setDrawingCacheEnabled(true);
					int w = getWindowManager().getDefaultDisplay().getWidth();
					int h = getWindowManager().getDefaultDisplay().getHeight();
					EpubActivity.this.view.measure(
							View.MeasureSpec.makeMeasureSpec(w,
									View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
					EpubActivity.this.view.layout(0, 0, EpubActivity.this.view
							.getMeasuredWidth(), EpubActivity.this.view
							.getMeasuredHeight());

					EpubActivity.this.view.buildDrawingCache();
					shareToWc();

				}
			});
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/** 隐藏进度条 */
	public void hideSeekBar() {
		if (getSeekBar() != null && getSeekBar().isShown()) {
			getSeekBar().setVisibility(View.INVISIBLE);

			// Pending message 0 is removed so mHandler does not act on the bar later.
			mHandler.removeMessages(0);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isAutoHide) {
				if (getSeekBar() != null && getSeekBar().isShown()) {
					getSeekBar().setVisibility(View.INVISIBLE);
				}
				isTopMenuShow = false;
			}
		}
	};

	/**
	 * 退出阅读器
	 */
	private void exit() {
		// Read again because the setting may have changed during reading.
		mIsOrNotSyncNote = mSp.getBoolean(
				"auto_sync_when_into_or_out_textbook", false);
		// If the web view is showing a custom view, back only hides it and the reader stays open.
		if (mEpubPageView != null && mEpubPageView.getCurrentWebView() != null
				&& mEpubPageView.getCurrentWebView().inCustomView()) {
			mEpubPageView.getCurrentWebView().hideCustomView();
			return;
		}

		// Releasing here and setting null also makes onDestroy skip its own release.
		if (mPageMenu != null) {
			mPageMenu.releaseResource();
			mPageMenu = null;
		}
		// 保存阅读器字体大小设置
		updateBookFontSize();

		// 保存阅读器书页记录
		updateBookPageMark();

		// 保存阅读器个人设置
		updateBookSettings();

		upLoadBookSettings();

		// 关闭数据库
		closeDb();

		final String userID = mSp.getString("user_id", null);
		final String bookID = mSp.getString("bookID", null);
		// Unlike the download in onCreate, the upload is started on the calling thread.
		if (mIsOrNotSyncNote) {
			SynEpubEducationRecordManager.SyncUpLoadEducationRecord(this,
					userID, bookID);
		}
		mHandler.removeMessages(0);
		if (mEpubPageView != null) {
			mEpubPageView.onDestory();
		}
		if (mLoadingWebView != null) {
			mLoadingWebView.stopLoading();
			mLoadingWebView = null;
		}

		if (getBook() != null) {
			getBook().clearTempFiles();

		}
		StatisticManager stasticTask = new StatisticManager(EpubActivity.this);
		// Statistics are sent on a background thread so finish is not delayed.
		new Thread(stasticTask).start();

		// Restores "bookID" to the book this one was opened from, so that book's id is current
		// again after return.
		if (!StringUtil.isEmpty(mFromBookId)) {
			SharedPreferences.Editor e = mSp.edit();
			e.putString("bookID", mFromBookId);
			e.commit();
		}
		finish();
	}

	public int getBookPageNum() {
		// Falls back to page 1 when there is no bookmark record.
		return getBookMark() != null ? getBookMark().getPageMark() : 1;
	}

	/**
	 * A mark counts as on the current page when its left value, parsed as a float, lies strictly
	 * between info[0] and info[1] for the current resource; e.g. info {2000, 3000} with left
	 * "2500" is true, while "3000" is false. A left value that is not a number makes parseFloat
	 * throw.
	 */
	public boolean isMarked() {
		boolean isMarked = false;

		if (mEpubPageView != null) {
			if (mEpubPageView.getCurrentWebView() != null) {
				int[] info = mEpubPageView.getCurrentWebView()
						.getCurrentPagePosition();
				final String resourceUri = mEpubPageView.getCurrentWebView()
						.getCurrentResourceUri().toString();
				LoadingWebView loadingWebView = getLoadingWebView();
				HashMap<String, ArrayList<BookMarkEntity>> bookMakMap = loadingWebView
						.getBookMarksMap();
				if (bookMakMap != null && bookMakMap.keySet().size() > 0
						&& bookMakMap.keySet().contains(resourceUri)) {
					ArrayList<BookMarkEntity> bookMarksList = bookMakMap
							.get(resourceUri);

					if (bookMarksList != null && bookMarksList.size() > 0) {
						for (BookMarkEntity bookmar : bookMarksList) {
							float left = Float.parseFloat(bookmar.getLeft());
							if (left > info[0] && left < info[1]) {
								return true;
							}
						}
					}

				}
			}
		}
		return isMarked;
	}

	/**
	 * Uses the same strictly-between test as isMarked, gathers the parsed indices of all matching
	 * marks, then removes each from the manager and passes the whole list to the web view.
	 */
	public void deleteMark() {
		if (mEpubPageView != null) {
			if (mEpubPageView.getCurrentWebView() != null) {
				int[] info = mEpubPageView.getCurrentWebView()
						.getCurrentPagePosition();
				final String resourceUri = mEpubPageView.getCurrentWebView()
						.getCurrentResourceUri().toString();
				LoadingWebView loadingWebView = getLoadingWebView();
				HashMap<String, ArrayList<BookMarkEntity>> bookMakMap = loadingWebView
						.getBookMarksMap();
				if (bookMakMap != null && bookMakMap.keySet().size() > 0
						&& bookMakMap.keySet().contains(resourceUri)) {
					ArrayList<BookMarkEntity> bookMarksList = bookMakMap
							.get(resourceUri);

					if (bookMarksList != null && bookMarksList.size() > 0) {
						ArrayList<Integer> bookMarks = new ArrayList<Integer>();
						for (BookMarkEntity bookmar : bookMarksList) {
							float left = Float.parseFloat(bookmar.getLeft());
							if (left > info[0] && left < info[1]) {
								bookMarks.add(Integer.parseInt(bookmar
										.getIndex()));
							}
						}
						if (bookMarks.size() > 0) {
							for (Integer index : bookMarks) {
								deleteMark(resourceUri, index);

							}
							mEpubPageView.getCurrentWebView().deleteBookMark(
									bookMarks);

						}
					}

				}
			}
		}
	}

	public int getPageNum() {
		// Maps the bookmarked resource URI to its page number in the book.
		return getBook().url2PageNum(getBookMark().getResourceUri());
	}

	public float getMarkInfo() {
		// Adds the bookmark's scroll mark to the page number; e.g. page 12 with scroll mark 0.4
		// gives 12.4.
		return getPageNum() + getBookMark().getScrollMark();
	}

	public void upLoadBookSettings() {
		updateAndUploadBookSettings();
	}

	/**
	 * Synchronized with clearSearchData so appending and clearing do not interleave; results
	 * accumulate across calls.
	 */
	public synchronized void updateSearchResult(
			ArrayList<EpubSearchEntity> list) {

		if (mSearchData != null && list != null) {
			mSearchData.addAll(list);
		}
		if (mEpubSearchView != null) {
			mEpubSearchView.setSearchData(mSearchData);

		}
	}

	public synchronized void clearSearchData() {
		if (mSearchData != null) {
			mSearchData.clear();
		}
		if (mEpubSearchView != null) {
			mEpubSearchView.setSearchData(mSearchData);

		}
	}

	public void jump(Uri uri, String tag, int type) {
		// The drawer is closed first for every type; type 0 opens a chapter by URI and tag, types
		// 1 and 2 parse tag as a page number, and any other type only closes the drawer.
		dragLayout.close();

		if (type == 0) {
			mEpubPageView.gotoChapter(uri, tag);

		} else if (type == 1) {

			mEpubPageView.gotoPage(Integer.parseInt(tag));

		} else if (type == 2) {

			mEpubPageView.gotoPage(Integer.parseInt(tag));
		}
	}

	/**
	 * Index 1 selects the catalog tab and shows catalog and bookmarks; any other index selects
	 * notes and hides the other two. The drawer is then opened.
	 */
	public void updateFragmen(int index) {

		View note = mTabHost.getTabWidget().getChildAt(2);
		View catelog = mTabHost.getTabWidget().getChildAt(0);
		View shuqian = mTabHost.getTabWidget().getChildAt(1);
		if (index == 1) {
			mTabHost.setCurrentTabByTag("One");
			note.setVisibility(View.GONE);
			catelog.setVisibility(View.VISIBLE);
			shuqian.setVisibility(View.VISIBLE);
		} else {
			mTabHost.setCurrentTabByTag("Three");
			note.setVisibility(View.VISIBLE);
			catelog.setVisibility(View.GONE);
			shuqian.setVisibility(View.GONE);
		}
		dragLayout.open();
	}

	Dialog shareDialg;

	public void share(String content) {
		// Each call replaces the text to share; the dialog is built once and reused, with the
		// xinlang option hidden.
		shareContent = content;
		if (shareDialg == null) {

			shareDialg = new Dialog(EpubActivity.this,
					R.style.AlertDialogStyle);
			LinearLayout inflate = (LinearLayout) LayoutInflater.from(
					EpubActivity.this).inflate(R.layout.share_layout, null);
			inflate.findViewById(R.id.xinlang).setOnClickListener(this);
			inflate.findViewById(R.id.wc).setOnClickListener(this);
			inflate.findViewById(R.id.wc_circle).setOnClickListener(this);
			inflate.findViewById(R.id.other).setOnClickListener(this);
			inflate.findViewById(R.id.cancle).setOnClickListener(this);
			inflate.findViewById(R.id.xinlang).setVisibility(View.GONE);
			shareDialg.setContentView(inflate);
			Window window = shareDialg.getWindow();
			window.setWindowAnimations(R.style.DialogAnim);
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			// The dialog spans the full screen width, with y set to the screen height.
			lp.width = getWindowManager().getDefaultDisplay().getWidth();
			lp.x = 0;
			lp.y = getWindowManager().getDefaultDisplay().getHeight();
			shareDialg.onWindowAttributesChanged(lp);
		}
		shareDialg.show();
	}

	android.view.View view;
	private String shareContent;

	private void sendWX() {
		// The share page is inflated fresh for each share and kept in view so the image listener
		// can render it.
		view = LayoutInflater.from(this).inflate(R.layout.share_page, null);
		TextView content = (TextView) view.findViewById(com.syteria.readerx.R.id.content);
		TextView username = (TextView) view.findViewById(R.id.username);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView title = (TextView) view.findViewById(com.syteria.readerx.R.id.title);
		TextView author = (TextView) view.findViewById(R.id.author);

		content.setText("     " + shareContent);
		String bookNmae = getIntent().getStringExtra("bookNmae");

		String bookIcon = getIntent().getStringExtra("bookIcon");
		String authorName = getIntent().getStringExtra("author");
		int downloadType = getIntent().getIntExtra("downloadtype", 0);
		int bookCover = R.drawable.book_cover;
		// A missing or empty author extra shows the unknown-author text instead.
		if (authorName != null && !"".equals(authorName)) {
			author.setText("作者：" + authorName);
		} else {
			author.setText("作者：" + "未知");
		}
		title.setText(bookNmae);
		ActivateInfos myActivateInfos = ActivateInfosDao.getInstance()
				.getMyActivateInfos(this);
		// Requires getMyActivateInfos to return a record, since its login name is read without a
		// check.
		username.setText("来自" + myActivateInfos.getLoginName() + "的分享");
		// Loading is asynchronous; the share is sent from listener once the icon loads or fails.
		ImageDownLoader.imageLoaderForResut(bookIcon, icon, bookCover,
				bookCover, bookCover, downloadType, listener);

	}

	/**
	 * True sends to a chat session, false to the timeline; onClick sets it before sendWX runs.
	 */
	private boolean isWc = true;

	private void shareToWc() {

		DPSApplication.share = false;
		// The API object is created and registered once, on the first share.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
			api.registerApp("YOUR_WECHAT_APP_ID");
		}

		Bitmap bmp = view.getDrawingCache();
		WXImageObject imgobj = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgobj;

		// The 120 by 120 thumbnail is made before bmp is recycled, since a recycled bitmap can no
		// longer be read.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
		msg.setThumbImage(thumbBmp);
		bmp.recycle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction string.
		req.transaction = System.currentTimeMillis() + "";
		req.message = msg;
		req.scene = isWc ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);

	};

	private IWXAPI api;

	@Override
	public void onClick(View v) {
		// The scene flag is set before sendWX starts the asynchronous render; the dialog is
		// dismissed for every button, cancel included.
		switch(v.getId()){
		case R.id.xinlang:
			ToastUtil.showMessage(this, "分享到新浪");
			break;
		case R.id.wc:
			isWc = true;
			sendWX();
			ToastUtil.showMessage(this, "分享到微信");
			break;
		case R.id.wc_circle:
			isWc = false;
			sendWX();
			ToastUtil.showMessage(this, "分享到朋友圈");
			break;
		case R.id.other:
			ToastUtil.showMessage(this, "分享到其他");
			break;
		}
		shareDialg.dismiss();
	}
	
	/** 关闭侧边菜单 */
	public void closeDragLayout(){
		// The null check lets this run even before onCreate has set dragLayout.
		if(dragLayout != null){
			dragLayout.close();
		}
	}
	
	
}
