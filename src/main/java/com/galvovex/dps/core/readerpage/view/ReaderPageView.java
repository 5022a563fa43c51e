/*
 * A ViewPager that shows journal pages, one ReaderLayout per position, sized to fit the screen at
 * the aspect ratio of the journal's view size. initialize must run before use: it reads the page
 * count, cover thumbnail paths and user and book ids, computes the render size, and installs the
 * adapter and the page-change listener. Each new layout shows a thumbnail at once and is queued in
 * mRequestRender. After the primary item is set, mStartHandler fetches missing pages on the thread
 * pool, and mHandler then initializes layouts near the current position and renders the selected
 * one. Selecting a page restarts this cycle, cancels pending loads and reports reading time to
 * DurationStatistisUtil.
 */
package com.galvovex.dps.core.readerpage.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.cfg.Config;
import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.image.ImageUtils;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.view.eduactionrecord.adapter.ScrollPageCallBack;
import com.galvovex.dps.view.plugins.common.IPageViewEventListener;
import com.galvovex.dps.view.plugins.outline.OutlineView;
import com.galvovex.dps.view.plugins.pointread.MediaPlayerManager;
import com.galvovex.dps.view.plugins.pointread.PointReadView;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public class ReaderPageView extends ViewPager implements IViewPagerInfo {
	/**
	 * Selected pager position, zero-based; it changes in onPageSelected or setCurrentPagerIndex,
	 * and mHandler measures each page's index against it.
	 */
	private int currentPagerIndex;
	/**阅读器主view*/
	private ReaderLayout primaryReaderLayout;
	/**
	 * JournalService 
	 */
	private JournalService mJournalService;	
	/**阅读器页数*/
	private int pageCount;
	private int sdkVersion;

	/**
	 * Render size from caculateWidthAndHeight; it is set in initialize and used for thumbnail
	 * decoding and the layout params.
	 */
	public int renderWidth;
	public int renderHeight;

	private boolean isPortrait = true;//true 竖屏； false 横屏

	private static final String TAG = "ReaderPageView";
	private Context mContext;
	private String userID;
	private String bookID;
	private SharedPreferences sp;
	/**进入到整个阅读器页面开始计时*/
	private long startTime;
	private ReaderAdapter mAdapter = null;
	/**
	 * 需要render的page容器
	 */
	private ArrayDeque<ReaderLayout> mRequestRender = null;
	private ExecutorService mExecutorService;

	/**
	 * Static and shared by every instance: the last position passed to setPrimaryItem or
	 * onPageSelected, starting at -1; scrollPage ignores requests for this position.
	 */
	public static int PAGE_NUM_INDEX=-1;
	
	private static final int RENDER_PAGE = 1;	

	private static final int MSG_SCROLL_PAGE = 10;

	/***viewpager中ReaderLayout的id*/
	private static final int READERLAYOUT_ID = 9999;
	/**阅读器加载渲染图Handler*/
	private Handler mHandler = new Handler(){
		// Queued from mStartHandler or by a page request once its Page is attached, so
		// layout.getPage() is not null here.
		public void handleMessage(Message msg) {
			if (msg.what != RENDER_PAGE) {
				return;
			}
			ReaderLayout layout = (ReaderLayout) msg.obj;
			//将当前的和后2页加载到内存中
			int offset = layout.getPage().getIndex() - currentPagerIndex;
			// Pages outside the 0 to 2 offset window are left as they are.
			if (offset <= 2 && offset >= 0) {
				if (!layout.isInitlized()) {
					layout.initialize();
					LogTag.i(TAG, "mHandler:layout.initialize()");
				} else {
					layout.initMarkTag();
				}
			}
			//只渲染当前选中的页面
			if (layout.getPage().getIndex() == currentPagerIndex + 1) {
				layout.onRender();
				LogTag.i(TAG, "mHandler:layout.onRender()"+"currentPagerIndex="+currentPagerIndex);
			}
		};

	};

	/**
	 * Runs programmatic page changes one at a time on the UI thread. It also handles its own
	 * delayed follow-up message, which falls into the else branch and frees the layout that was
	 * left.
	 */
	private Handler mScrollHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == MSG_SCROLL_PAGE) {

				int position = msg.arg1;
				// The current layout is unmarked and kept only when the target differs from the
				// current position; scrolling to the same position releases nothing later.
				if (primaryReaderLayout != null
						&& currentPagerIndex != position) {
					primaryReaderLayout.unmark();
					preReaderLayout = primaryReaderLayout;
				}

				setCurrentItem(position, true);

				if (msg.obj != null) {
					ScrollPageCallBack callBack = (ScrollPageCallBack) msg.obj;
					callBack.finish();
				}
				// Any message other than MSG_SCROLL_PAGE takes the else branch, so this
				// RENDER_PAGE releases preReaderLayout one second later, after the smooth scroll
				// has had time to finish.
				Message message = new Message();
				message.what = RENDER_PAGE;
				mScrollHandler.sendMessageDelayed(message, 1000);
			} else {
				if (preReaderLayout != null) {
					preReaderLayout.release();
				}
			}

		}
	};

	/**
	 * Triggered 500 ms after setPrimaryItem while the adapter is inactive. It ignores msg.what and
	 * walks every queued layout: layouts without a Page get a request on the pool, and the rest go
	 * straight to mHandler.
	 */
	private Handler mStartHandler = new Handler() {
		public void handleMessage(Message msg) {
			mRequestRender.size();
			for (ReaderLayout layout : mRequestRender) {

				if (layout.getPage() == null) {
					Log.i("", "mStartHandler page req");
					// The request runs on the pool and posts RENDER_PAGE itself when the page
					// arrives, so this handler's thread does not wait for it.
					mExecutorService.submit(new PageInfoRequestNew(mJournalService,
							layout, isPortrait, sdkVersion));

				} else {
					mHandler.sendMessage(mHandler.obtainMessage(RENDER_PAGE,
							layout));
				}

			}
		}
	};
	/**
	 * Layout that was primary before the last scrollPage; it is released by the delayed follow-up
	 * message in mScrollHandler.
	 */
	private ReaderLayout preReaderLayout;

	public ReaderPageView(Context context,
			JournalService mJournalService, boolean isPortrait) {
		super(context);
		mContext = context;
		this.mJournalService = mJournalService;
		this.isPortrait = isPortrait;
	}

	public void setCurrentPagerIndex(int currentPagerIndex) {
		this.currentPagerIndex = currentPagerIndex;
	}

	public int getCurrentPagerIndex() {
		return currentPagerIndex;
	}
	
	/***ReaderPageView的初始化*/
	public void initialize() {
		// pageCount must be set before setAdapter, because getCount reads it.
		pageCount = mJournalService.getPageCount();
		sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		userID = sp.getString("user_id", null);
		bookID = sp.getString("bookID", null);
		// sdkVersion must be set before caculateWidthAndHeight, which uses it to decide whether to
		// subtract the status bar.
		sdkVersion = AndroidUtils.getAndroidSdkVersionCode();
		mCover = mJournalService.getCover(isPortrait);
		if (mCover != null) {
			mImagePaths = mCover.getImagepaths();
		}
		// Returns {width, height}.
		int[] wh = this.caculateWidthAndHeight(mContext, isPortrait);
		renderWidth = wh[0];
		renderHeight = wh[1];
		mAdapter = new ReaderAdapter();
		setAdapter(mAdapter);
		setOnPageChangeListener(new ReaderPageChangeListener());
	
		sdkVersion = AndroidUtils.getAndroidSdkVersionCode();
		mExecutorService = DPSApplication.getThreadPool();
		// Must exist before the first instantiateItem adds to it or destroyItem checks it.
		mRequestRender = new ArrayDeque<ReaderLayout>(4);

	}

	/***
	 * 获取viewpager的布局参数
	 * @return 布局参数params
	 */
	public FrameLayout.LayoutParams getViewPagerLayoutParams() {
		return new FrameLayout.LayoutParams(renderWidth,renderHeight,Gravity.CENTER);
	}

	@Override
	public int getPageIndex() {
		return currentPagerIndex;
	}

	@Override
	public ReaderLayout getCurrentReaderLayout() {
		return primaryReaderLayout;
	}

	@Override
	public void setPageIndex(int index, boolean scroll) {
		setCurrentItem(index, scroll);
	}

	ReaderLayout.DoubleTapListener doubleTapListener = null;

	public void setOnDoubleTapListener(ReaderLayout.DoubleTapListener listener) {
		doubleTapListener = listener;
	}

	/**
	 * Removing queued scroll messages first means that when several requests arrive quickly, only
	 * the latest target is scrolled to.
	 */
	public void scrollPage(final int position, ScrollPageCallBack call) {
		if(PAGE_NUM_INDEX != position){
			mScrollHandler.removeMessages(MSG_SCROLL_PAGE);
			Message msg = new Message();
			msg.what = MSG_SCROLL_PAGE;
			msg.arg1 = position;
			msg.obj = call;
			mScrollHandler.sendMessage(msg);
		}
	}

	/**
	 * Gets the screen size for the requested orientation, swapping config width and height when
	 * the device orientation differs and, on newer SDKs, subtracting the status bar from the
	 * height. It then fits the journal's view size inside that screen.
	 */
	private int[] caculateWidthAndHeight(Context mContext,boolean isPortrait) {
		int renderWidth, renderHeight;
		int[] wh = new int[2];
		int verticalCoverSize[];
		int horizontalCoverSize[];
		int screenWidth;
		int screenHeight;
		verticalCoverSize = mJournalService.getVerticalViewSize();
		horizontalCoverSize = mJournalService.getHorizontalViewSize();
		Config config = DPSApplication.engine.getConfig();
		if (isPortrait) {
			if (config.getWidth() < config.getHeight()) {
				screenWidth = config.getWidth();
				if (sdkVersion < 10) {
					screenHeight = config.getHeight();
				} else {
					screenHeight = config.getHeight()
							- config.getStatusBarHeight();
				}
			} else {
				screenWidth = config.getHeight();
				if (sdkVersion <= 10) {
					screenHeight = config.getWidth();
				} else {
					screenHeight = config.getWidth()
							- config.getStatusBarHeight();
				}
			}

		} else {
			if (config.getWidth() < config.getHeight()) {
				screenWidth = config.getHeight();
				if (sdkVersion <= 10) {
					screenHeight = config.getWidth();
				} else {
					screenHeight = config.getWidth()
							- config.getStatusBarHeight();
				}
			} else {
				screenWidth = config.getWidth();
				if (sdkVersion < 10) {
					screenHeight = config.getHeight();
				} else {
					screenHeight = config.getHeight()
							- config.getStatusBarHeight();
				}
			}
		}

		// Portrait fits by aspect ratio. For a 720x1200 screen and a 600x900 view, 0.6 is not
		// above 0.667, so the width is kept at 720 and the height becomes 720*900/600 = 1080. For
		// 800x1000, 0.8 is above 0.667, so the height stays 1000 and the width becomes
		// 1000*600/900 = 666.
		if (isPortrait) {
			if (verticalCoverSize == null) {
				wh[0] = screenWidth;
				wh[1] = screenHeight;
			} else if (verticalCoverSize != null
					&& ((float) screenWidth / (float) screenHeight > ((float) verticalCoverSize[0] / (float) verticalCoverSize[1]))) {
				renderWidth = (int) (((float) screenHeight * (float) verticalCoverSize[0]) / (float) verticalCoverSize[1]);
				renderHeight = screenHeight;
				wh[0] = renderWidth;
				wh[1] = renderHeight;
			} else {
				renderWidth = screenWidth;
				renderHeight = (int) (((float) screenWidth * (float) verticalCoverSize[1]) / (float) verticalCoverSize[0]);
				wh[0] = renderWidth;
				wh[1] = renderHeight;
			}
		} else {
			// Landscape compares height/width ratios: a relatively taller screen keeps the screen
			// width and scales the height, otherwise it keeps the screen height and scales the
			// width. A null size fills the whole screen.
			if (horizontalCoverSize == null) {
				wh[0] = screenWidth;
				wh[1] = screenHeight;
			} else if (horizontalCoverSize != null
					&& ((float) screenHeight / (float) screenWidth > ((float) horizontalCoverSize[1] / (float) horizontalCoverSize[0]))) {
				renderWidth = screenWidth;
				renderHeight = (int) (((float) screenWidth * (float) horizontalCoverSize[1]) / (float) horizontalCoverSize[0]);

				wh[0] = renderWidth;
				wh[1] = renderHeight;

			} else {
				renderWidth = (int) (((float) screenHeight * (float) horizontalCoverSize[0]) / (float) horizontalCoverSize[1]);
				renderHeight = screenHeight;
				wh[0] = renderWidth;
				wh[1] = renderHeight;
			}
		}
		
		// In this layout mode the view's own size is used unscaled whenever the screen exceeds it;
		// the landscape check compares screenHeight with the view width.
		if (Constant.LAYOUT_ID == 1) {
			if (isPortrait) {
				if(verticalCoverSize != null && screenWidth > verticalCoverSize[0]){
					wh[0] = verticalCoverSize[0];
					wh[1] = verticalCoverSize[1];
				}
			}else {
				if(horizontalCoverSize != null && screenHeight > horizontalCoverSize[0]){
					wh[0] = horizontalCoverSize[0];
					wh[1] = horizontalCoverSize[1];
				}
			}
		}

		return wh;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// While the video player's control bar is showing, the pager never intercepts, so
		// horizontal swipes reach the player instead of turning pages.
		boolean result = false;
		// 屏蔽viewpager在播放界面的左右滑动 
		if (primaryReaderLayout != null 
				&& primaryReaderLayout.getVideoPlayerView() != null 
				&& primaryReaderLayout.getVideoPlayerView().getBarController() != null 
				&& primaryReaderLayout.getVideoPlayerView().getBarController().isShowing()) {
		} else {
			// Exceptions from the ViewPager's own interception are logged and treated as no
			// interception.
			try {
				result = super.onInterceptTouchEvent(ev);  
			} catch (Exception e) {
				LogTag.e(TAG, e.toString());
			}
		} 

		return result;
	}

	/**************************页面发生变化时回调*************************/

	IPageChanged mIChanged;

	public interface IPageChanged{
		public void onPageChanged(int position);
	}

	public void setOnPageChangedListener(IPageChanged changed){
		this.mIChanged = changed;
	}

	/**
	 * Loads a page's Page off the UI thread and hands the layout to mHandler for initializing and
	 * rendering; a null result only logs. The constructor overwrites the outer isPortrait field.
	 */
	public class PageInfoRequest implements Runnable {
		JournalService mJournalService;
		int mPosition;
		ReaderLayout readerLayout;
		int mSdkVersion;

		public PageInfoRequest(JournalService journalService,
				ReaderLayout layout, boolean isPortrait, int sdkVersion) {
			mJournalService = journalService;
			readerLayout = layout;
			ReaderPageView.this.isPortrait = isPortrait;
			this.mSdkVersion = sdkVersion;
		}

		@Override
		public void run() {

			Page result = mJournalService.openPage(readerLayout.getPageIndex(),
					ReaderPageView.this.isPortrait, mSdkVersion);
			if (result != null) {
				readerLayout.setPage(result);
				mHandler.sendMessage(mHandler.obtainMessage(RENDER_PAGE,
						readerLayout));
			} else {
				LogTag.i(TAG, "page == null");
			}

		}
	}

	/**
	 * Callable form of PageInfoRequest, which mStartHandler submits; on success it attaches the
	 * Page and posts RENDER_PAGE to mHandler.
	 */
	public class PageInfoRequestNew implements Callable<Boolean> {
		JournalService mJournalService;
		int mPosition;
		ReaderLayout readerLayout;
		int mSdkVersion;

		public PageInfoRequestNew(JournalService journalService,
				ReaderLayout layout, boolean isPortrait, int sdkVersion) {
			mJournalService = journalService;
			readerLayout = layout;
			ReaderPageView.this.isPortrait = isPortrait;
			mSdkVersion = sdkVersion;
		}

		@Override
		public Boolean call() {
			Log.i("", " page req ");
			Page result = mJournalService.openPage(readerLayout.getPageIndex(),
					ReaderPageView.this.isPortrait, mSdkVersion);
			if (result != null) {
				Log.i("", " page req render ");
				readerLayout.setPage(result);
				mHandler.sendMessage(mHandler.obtainMessage(RENDER_PAGE,
						readerLayout));
			} else {
				Log.i("", " page req null");
				LogTag.i(TAG, "page == null");
			}
			// Always true, even when no page was returned; nothing waits on the result.
			return true;
		}
	}

	/**
	 * ViewPager 适配器
	 */
	private class ReaderAdapter extends PagerAdapter {
		/**
		 * False until setPrimaryItem schedules the loading pass. onPageSelected and setLargeScale
		 * set it back to false so that the next setPrimaryItem schedules it again.
		 */
		private boolean isActive = false;

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager destroy and re-create every page on each
			// notifyDataSetChanged.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			// When the selected page is destroyed, its reading time is reported before the layout
			// is torn down.
			if(currentPagerIndex == position){
				long pageUpdateTime = System.currentTimeMillis()-DurationStatistisUtil.pageUpdateTime+DurationStatistisUtil.pageDuration;
				DurationStatistisUtil.readPageInfo(startTime, System.currentTimeMillis(),pageUpdateTime,currentPagerIndex);
			}
			ReaderLayout layout = (ReaderLayout) object;
			
			AndroidUtils.releaseResourceOfViewBG(layout);
			
			// Removed from the render queue so that a later mStartHandler pass does not request or
			// render a destroyed layout.
			if (mRequestRender.contains(layout)) {
				mRequestRender.remove(layout);
				LogTag.i(TAG, "remove from mRequestRender02, pageIndex="
						+ layout.getPageIndex());
			}
			layout.removeAllViews();
			layout.setOutlineOnClickListener(null);
			layout.releaseOutLineView();
			layout.releasePointReadView();
			layout.releaseResource();
			
			layout.clearAnimation();
			layout.destroyDrawingCache();
		}

		@Override
		public void finishUpdate(View container) {
			System.gc();
		}

		public void setActive(boolean isActive) {
			this.isActive = isActive;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		/**
		 * Records the primary layout and, on the first call ever, starts the reading timers. While
		 * the adapter is inactive it schedules the 500 ms loading pass once; repeated calls during
		 * a scroll add nothing until isActive is cleared.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			PAGE_NUM_INDEX = position;
			if (startTime == 0) {
				startTime = System.currentTimeMillis();
				DurationStatistisUtil.pageStartTime = startTime;
				DurationStatistisUtil.pageUpdateTime = startTime;
			}
			if (object != null) {
				primaryReaderLayout = (ReaderLayout) object;
			}
			if (isActive == false) {
				mStartHandler.sendEmptyMessageDelayed(RENDER_PAGE, 500);
				isActive = true;
			}
			Log.i(TAG, "setPrimaryItem(), position=" + position);
		}

		/**
		 * Builds a layout for a position with a thumbnail and click handlers, queues it in
		 * mRequestRender for page loading and adds it to the pager.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			LogTag.i("89", "instantiateItem position=" + position);
			ReaderLayout readerLayout = new ReaderLayout(mContext,
					userID, bookID);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			readerLayout.setLayoutParams(params);
			readerLayout.setCover(mJournalService.getCover(isPortrait));
			readerLayout
					.setOutlineOnClickListener(new OutlineView.OutlineOnClickListener() {

						@Override
						public void onClick(int pagerindex) {
							// Outline entries carry one-based page numbers, so one is subtracted
							// to get the pager position.
							scrollPage(pagerindex - 1, null);
						}
					});
			readerLayout
					.setPointReadOnClickListener(new PointReadView.PointReadOnClickListener() {
						@Override
						public void onClick(String path) {
							MediaPlayerManager.getMediaPlayerManagerInstance()
									.play(path);
						}
					});
			readerLayout.setPageIndex(position);
			Bitmap bitmap = null;
			// Thumbnail choice: if a cover image exists for this position and needs scaling, it is
			// scaled to renderWidth; an image that needs no scaling is sample-decoded at the
			// render size; with no image, the default page for the orientation is used. An
			// IOException leaves the bitmap null.
			if (mImagePaths != null && !mImagePaths.isEmpty() && (mImagePaths.size() > position)
					&& AndroidUtils.isNeedScale(mImagePaths.get(position),
							renderWidth, renderHeight)) {
				try {
					bitmap = ImageUtils.getCalculateBitmap(
							mImagePaths.get(position), renderWidth);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mImagePaths != null && !mImagePaths.isEmpty()
					&& mImagePaths.size() > position) {
				bitmap = BitmapUtils.decodeSampledBitmapFromFile(mImagePaths
						.get(position), renderWidth, renderHeight);
			} else if (isPortrait) {
				Resources r = getResources();
				bitmap = BitmapUtils.decodeSampledBitmapFromResource(
						r, R.drawable.defalut_page_v, renderWidth,
						renderHeight);
			} else {
				Resources r = getResources();
				bitmap = BitmapUtils.decodeSampledBitmapFromResource(
						r, R.drawable.defalut_page_h, renderWidth,
						renderHeight);
			}
			// 加载渲染图
			readerLayout.setThumbBackground(bitmap);
			mRequestRender.add(readerLayout);
			for (ReaderLayout layout : mRequestRender) {
				Log.i(TAG, "PageIndex=" + layout.getPageIndex());
			}
			readerLayout.setDoubleTapListener(doubleTapListener);
			// Every page layout gets the same id.
			readerLayout.setId(READERLAYOUT_ID);
			((ViewPager) container).addView(readerLayout);
			
			return readerLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			((ReaderLayout) object).initMarkTag();
			return view == object;
		}
	}

	private Cover mCover;
	private ArrayList<String> mImagePaths;
	private boolean mLargeScale;

	private class ReaderPageChangeListener implements
			ViewPager.OnPageChangeListener {

		/**
		 * mCurrentPosition is the last selected position and mLastPosition the position when the
		 * scroll last settled; comparing them on IDLE tells whether the page really changed.
		 */
		private int mCurrentPosition = 0;

		private boolean first = true;

		private int mLastPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {

			Log.i("KKKK", "onPageScrollStateChanged state=" + state);

			List<IPageViewEventListener> listeners = null;
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				
				// A changed page that was viewed for more than 3 seconds has its reading time
				// reported for the previous position; shorter visits are not reported.
				if (mLastPosition != mCurrentPosition) {

					if (System.currentTimeMillis() - startTime > 3000) {
						long pageUpdateTime = System.currentTimeMillis()-DurationStatistisUtil.pageUpdateTime+DurationStatistisUtil.pageDuration;
						DurationStatistisUtil.readPageInfo(startTime,
								System.currentTimeMillis(),pageUpdateTime,mLastPosition);
					}
				}
				// Timers restart on every settle, whether or not the page changed.
				startTime = System.currentTimeMillis();
				DurationStatistisUtil.pageStartTime = startTime;
				DurationStatistisUtil.pageUpdateTime = startTime;

				listeners = primaryReaderLayout.getPageViewEventListeners();
				if (listeners != null) {
					for (int i = 0; i < listeners.size(); i++) {
						// Listeners get true when the swipe returned to the same page.
						listeners.get(i).onPageSlideFinish(mLastPosition == mCurrentPosition);
					}
				}
				mLastPosition = mCurrentPosition;
			}
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {

				listeners = primaryReaderLayout.getPageViewEventListeners();
				if (listeners != null) {
					for (int i = 0; i < listeners.size(); i++) {
						listeners.get(i).onPageSlideListener();
					}
				}
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
				// The first scroll callback seeds mLastPosition with the starting position, so the
				// first settle compares against the right page.
				if (first) {
					mLastPosition = position;
					first = !first;
				}
		}

		@Override
		public void onPageSelected(int position) {
			Log.i("KKKKKKKKKKKKKKKKKKKKK", "onPageSelected 33333333333333333");
			if(primaryReaderLayout != null){
				primaryReaderLayout.unmark();
			}
	
			PAGE_NUM_INDEX = position;
			mCurrentPosition = position;
			// Clearing isActive lets the next setPrimaryItem schedule a fresh loading pass for the
			// new position.
			if (currentPagerIndex != position) {
				mAdapter.setActive(false);

				currentPagerIndex = position;

				LogTag.i(TAG, "currentPagerIndex=" + currentPagerIndex);
			}
			// Pending start and render messages for the old position are dropped so that stale
			// pages are not initialized or rendered.
			mStartHandler.removeCallbacksAndMessages(null);
			mHandler.removeCallbacksAndMessages(null);
			
			if(mIChanged!=null){
							mIChanged.onPageChanged(position);
			}
			LogTag.i(TAG, "onPageSelected position=" + position);
			
			if(primaryReaderLayout != null){
				primaryReaderLayout.release();
			}
			
			// Assumes the hosting Context is a ReaderActivity; the cast fails otherwise.
			if(mContext!=null&&((ReaderActivity)mContext).getReaderPageMenu()!=null){
				((ReaderActivity)mContext).getReaderPageMenu().close();
			}

		}
	}

	public void isNeedBlackScreen(boolean flag) {
		Message msg = new Message();
		if (flag) {
			msg.what = 10;
		} else {
			msg.what = 11;
		}
		// Time 0 is in the past, so the message goes ahead of the delayed messages already queued;
		// mHandler's handleMessage returns at once for any what other than RENDER_PAGE.
		mHandler.sendMessageAtTime(msg, 0);
	}

	/**
	 * 是否缩放太大
	 */
	public void setLargeScale(boolean b) {
		 this.mLargeScale= b;
		 // The pages are made again at the new scale; the next setPrimaryItem schedules their loading.
		 mAdapter.setActive(false);
	}

	public void onDestory() {
		// Empties the queue, so a later mStartHandler pass finds no layouts to load.
		mRequestRender.clear();
	}
	
	public void flush() {
		if (primaryReaderLayout != null) {
			primaryReaderLayout.release();
		}
	}
}
