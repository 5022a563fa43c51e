/*
 * Builds and drives the bottom menu overlay of the EPUB reading screen. It inflates one layout
 * holding four sub-panels (main bar, font, background and "plus") and shows one of them at a time
 * in response to taps. A tap either switches panels, passes the view id on to an external
 * ButtonOnClick callback, or calls a settings method on the hosting EpubActivity and then repaints
 * the selected-state drawables from the result. The plus panel also toggles a laser-pen overlay on
 * the activity's main layout and starts a screenshot session after a short delay. The Context
 * passed in must be an EpubActivity, and setAllButtonClick must be called before any tap that is
 * forwarded.
 */
package org.oblefen.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvovex.dps.core.EpubActivity;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.controlpanel.IGeneralButtonListener;
import com.galvovex.dps.view.laserpen.LaserPenView;
import com.galvovex.dps.view.menu.font.EpubMenuFontDialog;
import com.galvovex.dps.view.menu.outline.EpubMenuDropDialog;
import com.galvovex.dps.view.menu.search.EpubMenuSearchDialog;
import com.galvovex.dps.view.screenshot.ScreenShotSelectView;
import com.syteria.readerx.R;

/**
 * The FrameLayout wraps the inflated btnViews tree. It starts INVISIBLE and is slid in and out by
 * showView and clearView; the sub-panels inside are switched separately by the click listener.
 */
public class EpubPageBottomMenu extends FrameLayout {

	/** 上下文容器 */
	private Context context;
	/**
	 * Root of the inflated menu layout; every panel and button field below is looked up inside it.
	 * releaseResource sets it to null.
	 */
	private RelativeLayout btnViews;

	/** 父容器布局 */
	private ViewGroup mParentLayout;

	private Handler mHandler;

	private LayoutInflater layoutInflater;

	private EpubMenuDropDialog mDropDialog = null;
	private EpubMenuSearchDialog mSearchDialog = null;
	private EpubMenuFontDialog mFontDialog = null;
	private ButtonOnClick allButtonOnClick;
	/**
	 * Flipped only by showLaserPen. While true, mLaserView is attached to mParentLayout; while
	 * false, mLaserView is null.
	 */
	private boolean isLaserPenShow = false;

	private SeekBar mSeekBar;

	private int[] location = new int[2];

	/** 最底部的菜单栏 */
	private RelativeLayout mLayoutMenu;
	/**
	 * The font, background and plus panels, together with mLayoutMenu, are siblings. After any
	 * panel switch, only one of the four is VISIBLE and the other three are GONE.
	 */
	private RelativeLayout mLayoutMenuFont;
	private RelativeLayout mLayoutMenuBg;
	private RelativeLayout mLayoutMenuPlus;
	private RelativeLayout mRlPlusLaserpen;
	/**
	 * The laser-pen icon inside the plus panel; upateLaserPenStatus swaps its drawable between the
	 * on and off images.
	 */
	private ImageView mIvLaserpen;
	private RelativeLayout mRlPlusPic;

	private ImageButton mBtnLhFour;
	private ImageButton mBtnLhThree;
	private ImageButton mBtnLhTwo;
	private ImageButton mBtnLhDefault;

	private TextView mTvSeekBarInfo;
	
	private TextView mTvBg1;
	private TextView mTvBg2;
	private TextView mTvBg3;
	private TextView mTvBg4;
	private TextView mTvBg5;
	private TextView mTvBg6;
	private TextView mTvBg7;
	private TextView mTvBg8;
	
	/**
	 * Created when the laser pen is turned on and dropped when it is turned off, so each time the
	 * pen is shown a new instance is made.
	 */
	private LaserPenView mLaserView;

	/**
	 * One listener serves every button in the layout and dispatches on the view id. Each id here
	 * must match the one used with findViewById in initViews; btn_plus is read from the app's own
	 * R class in both places.
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Switches to the plus panel with the slide-in animation, then also forwards the id.
			// allButtonOnClick must already be set, or this throws a NullPointerException.
			case R.id.btn_plus:
				mLayoutMenu.setVisibility(View.GONE);
				mLayoutMenuFont.setVisibility(View.GONE);
				mLayoutMenuBg.setVisibility(View.GONE);
				mLayoutMenuPlus.setVisibility(View.VISIBLE);
				mLayoutMenuPlus.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
				allButtonOnClick.buttonClick(v.getId());
				break;
			// Catalog, note and chapter buttons change nothing locally; they only hand the id to
			// the external callback.
			case com.galvovex.dps.founderreader.R.id.btn_catalog:
				allButtonOnClick.buttonClick(v.getId());
				break;
			case com.galvovex.dps.founderreader.R.id.btn_note:
				allButtonOnClick.buttonClick(v.getId());
				break;
			case com.galvovex.dps.founderreader.R.id.btn_chapter_pre:
				Log.i("", "btn_chapter_pre");
				allButtonOnClick.buttonClick(v.getId());
				break;
			case com.galvovex.dps.founderreader.R.id.btn_chapter_next:
				Log.i("", "btn_chapter_next");
				allButtonOnClick.buttonClick(v.getId());
				break;
			// Font and background buttons only swap panels; they are not forwarded to
			// allButtonOnClick.
			case com.galvovex.dps.founderreader.R.id.btn_font:
				mLayoutMenu.setVisibility(View.GONE);
				mLayoutMenuFont.setVisibility(View.VISIBLE);
				mLayoutMenuBg.setVisibility(View.GONE);
				mLayoutMenuPlus.setVisibility(View.GONE);
				mLayoutMenuFont.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
				break;
			case com.galvovex.dps.founderreader.R.id.btn_bg:
				mLayoutMenu.setVisibility(View.GONE);
				mLayoutMenuFont.setVisibility(View.GONE);
				mLayoutMenuBg.setVisibility(View.VISIBLE);
				mLayoutMenuPlus.setVisibility(View.GONE);
				mLayoutMenuBg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
				break;
			// The value passed to updateFontBtnState is the action just taken, not a font size
			// read back. 1 lights the decrease button, 2 the default button and 3 the increase
			// button.
			case com.galvovex.dps.founderreader.R.id.tv_font_decre:
				((EpubActivity) context).decreaseFontSize();
				updateFontBtnState(1);
				break;
			case com.galvovex.dps.founderreader.R.id.tv_font_default:
				((EpubActivity) context).resetFontSize();
				updateFontBtnState(2);
				break;
			case com.galvovex.dps.founderreader.R.id.tv_font_incre:
				((EpubActivity) context).increaseFontSize();
				updateFontBtnState(3);
				break;
			// After asking for a line height, the highlight is refreshed from getBookLineHeight.
			// The buttons therefore show what the activity actually stored, which may differ from
			// the value requested.
			case com.galvovex.dps.founderreader.R.id.btn_lh_four:
				((EpubActivity) context).setLineHeight(4);
				updateLhBtnState(((EpubActivity) context).getBookLineHeight());
				break;
			case com.galvovex.dps.founderreader.R.id.btn_lh_three:
				((EpubActivity) context).setLineHeight(3);
				updateLhBtnState(((EpubActivity) context).getBookLineHeight());
				break;
			case com.galvovex.dps.founderreader.R.id.btn_lh_two:
				((EpubActivity) context).setLineHeight(2);
				updateLhBtnState(((EpubActivity) context).getBookLineHeight());
				break;
			case com.galvovex.dps.founderreader.R.id.btn_lh_default:
				((EpubActivity) context).setLineHeight(1);
				updateLhBtnState(((EpubActivity) context).getBookLineHeight());
				break;
			// Background choices are passed as the strings "1" to "8". The same string goes to the
			// activity and to updateBgBtnStatus, so the highlight matches the chosen tile.
			case com.galvovex.dps.founderreader.R.id.tv_bg_1:
				((EpubActivity) context).setBackground("1");
				updateBgBtnStatus("1");
				break;
			case com.galvovex.dps.founderreader.R.id.tv_bg_2:
				((EpubActivity) context).setBackground("2");
				updateBgBtnStatus("2");
				break;
			case com.galvovex.dps.founderreader.R.id.tv_bg_3:
				((EpubActivity) context).setBackground("3");
				updateBgBtnStatus("3");
				break;
			case com.galvovex.dps.founderreader.R.id.tv_bg_4:
				((EpubActivity) context).setBackground("4");
				updateBgBtnStatus("4");
				break;
			case com.galvovex.dps.founderreader.R.id.tv_bg_5:
				((EpubActivity) context).setBackground("5");
				updateBgBtnStatus("5");
				break;
			case com.galvovex.dps.founderreader.R.id.tv_bg_6:
				((EpubActivity) context).setBackground("6");
				updateBgBtnStatus("6");
				break;
			case com.galvovex.dps.founderreader.R.id.tv_bg_7:
				((EpubActivity) context).setBackground("7");
				updateBgBtnStatus("7");
				break;
			case com.galvovex.dps.founderreader.R.id.tv_bg_8:
				((EpubActivity) context).setBackground("8");
				updateBgBtnStatus("8");
				break;
			// Each tap toggles the pen, turning it on from off and off from on.
			case com.galvovex.dps.founderreader.R.id.rl_plus_laserpen:
				showLaserPen();
				break;
			// showLaserPen toggles, so calling it once while the pen is shown removes the overlay
			// before the screen is captured.
			case com.galvovex.dps.founderreader.R.id.rl_plus_pic:
				if (isLaserPenShow) {
					showLaserPen();
				}
				((EpubActivity) context).closePageMenu();
				// 等菜单关闭后再截屏
				mPicHandler.sendEmptyMessageDelayed(0, 300);
				break;
			}
		}
	};
	
	/**
	 * Any message runs shotPic(true); what and arg are ignored. The handler is bound to the Looper
	 * of the thread that builds this view, so the screenshot starts on that thread.
	 */
	private Handler mPicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs after the 300 ms delay posted by the rl_plus_pic tap, once the page menu has
			// had time to close.
			shotPic(true);
		}
	};
	

	/**
	 * Non-null only while a screenshot session is open. shotPic creates it and clears it again.
	 */
	private ScreenShotSelectView mScreenShot;
	/** 截屏操作回调 */
	private IGeneralButtonListener mGeneralButtonListener = new IGeneralButtonListener() {
		@Override
		public void clickEvent(BtnCallbackType btnFunction, int value) {
			switch (btnFunction) {
				case Finish:
					shotPic(false);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * The three font buttons; updateFontBtnState gives exactly one of them the blue background.
	 */
	private TextView mTvFontInc;
	private TextView mTvFontDefault;
	private TextView mTvFontDec;

	/***
	 * 构造方法
	 * 
	 * @param context
	 */
	public EpubPageBottomMenu(Context context) {
		super(context);
		// context must be stored before initViews runs, because initViews casts it to EpubActivity
		// straight away.
		this.context = context;

		initViews();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {

		// The activity must already have its main layout when this menu is built; showLaserPen
		// later reads that layout's size.
		mParentLayout = ((EpubActivity) context).getMainLayout();

		// 将要添加的布局所添加的到activity的view中去
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the root element's XML layout params are not applied. The
		// params are supplied when btnViews is added to this FrameLayout.
		btnViews = (RelativeLayout) layoutInflater.inflate(com.galvovex.dps.founderreader.R.layout.page_bottom_menu_epub_new, null);

		mLayoutMenu = (RelativeLayout) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.layout_menu);
		mLayoutMenuFont = (RelativeLayout) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.layout_menu_font);
		mLayoutMenuBg = (RelativeLayout) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.layout_menu_bg);
		mLayoutMenuPlus = (RelativeLayout) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.layout_menu_plus);

		ImageView btnCatalog = (ImageView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.btn_catalog);

		btnCatalog.setOnClickListener(onClickListener);

		ImageView btnNote = (ImageView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.btn_note);
		btnNote.setOnClickListener(onClickListener);

		ImageView btnFont = (ImageView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.btn_font);
		btnFont.setOnClickListener(onClickListener);

		ImageView btnBg = (ImageView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.btn_bg);
		btnBg.setOnClickListener(onClickListener);

		ImageView btnPlus = (ImageView) btnViews.findViewById(R.id.btn_plus);
		btnPlus.setOnClickListener(onClickListener);

		Button btnChapterPre = (Button) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.btn_chapter_pre);
		btnChapterPre.setOnClickListener(onClickListener);

		Button btnChapterNext = (Button) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.btn_chapter_next);
		btnChapterNext.setOnClickListener(onClickListener);

		mTvFontInc = (TextView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.tv_font_incre);
		mTvFontDefault = (TextView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.tv_font_default);
		mTvFontDec = (TextView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.tv_font_decre);
		mTvFontInc.setOnClickListener(onClickListener);
		mTvFontDefault.setOnClickListener(onClickListener);
		mTvFontDec.setOnClickListener(onClickListener);

		mBtnLhFour = (ImageButton) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.btn_lh_four);
		mBtnLhThree = (ImageButton) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.btn_lh_three);
		mBtnLhTwo = (ImageButton) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.btn_lh_two);
		mBtnLhDefault = (ImageButton) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.btn_lh_default);
		mBtnLhFour.setOnClickListener(onClickListener);
		mBtnLhThree.setOnClickListener(onClickListener);
		mBtnLhTwo.setOnClickListener(onClickListener);
		mBtnLhDefault.setOnClickListener(onClickListener);

		mTvBg1 = (TextView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.tv_bg_1);
		mTvBg2 = (TextView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.tv_bg_2);
		mTvBg3 = (TextView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.tv_bg_3);
		mTvBg4 = (TextView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.tv_bg_4);
		mTvBg5 = (TextView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.tv_bg_5);
		mTvBg6 = (TextView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.tv_bg_6);
		mTvBg7 = (TextView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.tv_bg_7);
		mTvBg8 = (TextView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.tv_bg_8);
		mTvBg1.setOnClickListener(onClickListener);
		mTvBg2.setOnClickListener(onClickListener);
		mTvBg3.setOnClickListener(onClickListener);
		mTvBg4.setOnClickListener(onClickListener);
		mTvBg5.setOnClickListener(onClickListener);
		mTvBg6.setOnClickListener(onClickListener);
		mTvBg7.setOnClickListener(onClickListener);
		mTvBg8.setOnClickListener(onClickListener);
		
		mRlPlusLaserpen = (RelativeLayout) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.rl_plus_laserpen);
		mIvLaserpen = (ImageView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.iv_plus_laserpen);
		mRlPlusPic = (RelativeLayout) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.rl_plus_pic);
		mRlPlusLaserpen.setOnClickListener(onClickListener);
		mRlPlusPic.setOnClickListener(onClickListener);

		// The seek bar and its info text get no listener here; callers fetch them through
		// getSeekBar and getSeekBarInfo and wire them up.
		mSeekBar = (SeekBar) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.sb_seekbar);
		mTvSeekBarInfo = (TextView) btnViews.findViewById(com.galvovex.dps.founderreader.R.id.tv_seekbar_info);

		// Brings the line-height and background highlights in line with the book's stored
		// settings. The laser-pen flag is still false at this point, so the plain icon is shown.
		updateLhBtnState(((EpubActivity) context).getBookLineHeight());
		updateBgBtnStatus(((EpubActivity) context).getBookBgColor());
		upateLaserPenStatus();
		
		// 初始化控件
		addView(btnViews, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// Hidden at first; nothing is visible until showView is called.
		setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示BottomActionBar
	 */
	public void showView() {
		Log.i("showview", "visible=====>>>>>");
		// Each time the menu opens it starts on the main bar, whichever sub-panel was open when it
		// last closed.
		mLayoutMenu.setVisibility(View.VISIBLE);
		mLayoutMenuFont.setVisibility(View.GONE);
		mLayoutMenuBg.setVisibility(View.GONE);
		mLayoutMenuPlus.setVisibility(View.GONE);
		
		Animation mAnim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
		// Made visible before the slide-in starts so the animation is drawn from its first frame.
		setVisibility(View.VISIBLE);
		startAnimation(mAnim);
		// 使得bottommenu显示时，底下的view不可滑动
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	/**
	 * bottomBar消失
	 */
	public void clearView() {
		// The slide-out is attached before the view is hidden. A ViewGroup keeps drawing a child
		// that has a running animation, so the exit still plays.
		Animation mAnim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
		startAnimation(mAnim);
		setVisibility(View.INVISIBLE);

		// Undoes the intercept lock set in showView so the reading view can take scroll gestures
		// again. Like showView, this needs the menu attached, because getParent would otherwise be
		// null.
		getParent().requestDisallowInterceptTouchEvent(false);
	}

	/**
	 * Time in milliseconds of the last touch that reached this view's own onTouchEvent; it is
	 * public so other classes can read it.
	 */
	public long touchTime;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Never intercepts, so touches always reach the child buttons first.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Records the time, then defers to FrameLayout for the normal handling and return value.
		touchTime = System.currentTimeMillis();
		LogTag.w("View", touchTime + "");
		return super.onTouchEvent(event);
	}

	/**
	 * 释放资源
	 */
	public void releaseResource() {

		// A second call does nothing because btnViews is already null. The panel and button fields
		// keep the views they found earlier.
		if (btnViews != null) {
			btnViews.destroyDrawingCache();
			btnViews.clearAnimation();
			btnViews = null;
		}

	}

	/**
	 * 切换激光笔的显示状态
	 */
	public void showLaserPen() {
		// The flag is flipped first, and its new value picks the branch: true attaches the
		// overlay, false detaches it.
		isLaserPenShow = !isLaserPenShow;
		if (isLaserPenShow) {
			// Sized to the parent's width and height at the moment it is shown. Because the
			// reference is cleared on hide, a later show builds a new view at the parent's size at
			// that time.
			if (null == mLaserView) {
				mLaserView = new LaserPenView(context);
				LayoutParams laserLp = new LayoutParams(mParentLayout.getWidth(), mParentLayout.getHeight(),
						Gravity.LEFT);
				mLaserView.setLayoutParams(laserLp);
			}
			mParentLayout.addView(mLaserView);
			// Added last and brought to the front so it sits above the reading content already in
			// mParentLayout.
			mLaserView.bringToFront();	
		} else {
			if (null != mLaserView) {
				mParentLayout.removeView(mLaserView);
			}
			// Cleared so the next show creates a fresh overlay instead of re-adding the old one.
			mLaserView = null;
		}
		// Keeps the plus-panel icon in step with the new flag value.
		upateLaserPenStatus();
	}
	
	/**
	 * 更新激光笔状态
	 */
	private void upateLaserPenStatus() {
		// The icon shows the "on" image only while isLaserPenShow is true.
		if (isLaserPenShow) {
			mIvLaserpen.setImageResource(com.galvovex.dps.founderreader.R.drawable.epub_btn_laserpen_on);
		} else {
			mIvLaserpen.setImageResource(com.galvovex.dps.founderreader.R.drawable.epub_btn_laserpen);
		}
	}
	
	/**
	 * 阅读界面截屏
	 * @param isStart 是否进行截屏
	 */
	private void shotPic(boolean isStart) {
		// Starts a session by building a selection view over mParentLayout and letting it prepare
		// from the window's decor view.
		if (isStart) {
    		mScreenShot = new ScreenShotSelectView(context, mParentLayout, mGeneralButtonListener);
    		// If preparation fails, the new view is removed from the parent, destroyed and
    		// cleared. The method returns without setting the activity's in-shot flag.
    		// ViewGroup.removeView does nothing for a view that is not a child.
    		if (!mScreenShot.shotPicBefore(((Activity) context).getWindow().getDecorView())) {
    			mParentLayout.removeView(mScreenShot);
    			mScreenShot.onDestroy();
    			mScreenShot = null;
    			return;
    		}
    		((EpubActivity) context).setInShotPic(true);
    	} else {
    		// Ending tears down any open selection view. The activity's in-shot flag is cleared
    		// even when no session was open.
    		if (null != mScreenShot) {
    			mParentLayout.removeView(mScreenShot);
    			mScreenShot.onDestroy();
    			mScreenShot = null;
    		}
    		((EpubActivity) context).setInShotPic(false);
    	}
	}

	/**
	 * 点击事件交给bottom
	 * 
	 * @param btnButtonOnClick
	 */
	public void setAllButtonClick(ButtonOnClick btnButtonOnClick) {
		// Receives the ids of the catalog, note, chapter and plus buttons; the other buttons are
		// handled locally.
		allButtonOnClick = btnButtonOnClick;
	}
	
	/**
	 * 更新字体按钮状态
	 * @param fontSize
	 */
	public void updateFontBtnState(int fontSize) {
		// Only 2 lights the default button. Any value above 2 lights increase, and everything
		// else, including 1, 0 or negatives, lights decrease. Example: 3 takes the second branch,
		// so increase is blue and the other two are gray.
		if (fontSize == 2) {
			mTvFontInc.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.shape_rect_corner_gray);
			mTvFontDefault.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.shape_rect_corner_blue);
			mTvFontDec.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.shape_rect_corner_gray);
		} else if (fontSize > 2) {
			mTvFontInc.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.shape_rect_corner_blue);
			mTvFontDefault.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.shape_rect_corner_gray);
			mTvFontDec.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.shape_rect_corner_gray);
		} else {
			mTvFontInc.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.shape_rect_corner_gray);
			mTvFontDefault.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.shape_rect_corner_gray);
			mTvFontDec.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.shape_rect_corner_blue);
		}
	}
	
	/**
	 * 更新行距按钮状态
	 * @param lineHeight
	 */
	public void updateLhBtnState(int lineHeight) {
		// Values 1 to 4 each light their own button. Any other value falls to default and lights
		// the default button, the same as 1. Example: 0 or 5 both show epub_lh_default_on.
		switch (lineHeight) {
		case 4:
			mBtnLhFour.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_4_on);
			mBtnLhThree.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_3_off);
			mBtnLhTwo.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_2_off);
			mBtnLhDefault.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_default_off);
			break;
		case 3:
			mBtnLhFour.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_4_off);
			mBtnLhThree.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_3_on);
			mBtnLhTwo.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_2_off);
			mBtnLhDefault.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_default_off);
			break;
		case 2:
			mBtnLhFour.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_4_off);
			mBtnLhThree.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_3_off);
			mBtnLhTwo.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_2_on);
			mBtnLhDefault.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_default_off);
			break;
		case 1:
			mBtnLhFour.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_4_off);
			mBtnLhThree.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_3_off);
			mBtnLhTwo.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_2_off);
			mBtnLhDefault.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_default_on);
			break;
		default:
			mBtnLhFour.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_4_off);
			mBtnLhThree.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_3_off);
			mBtnLhTwo.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_2_off);
			mBtnLhDefault.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_lh_default_on);
			break;
		}
	}
	
	/**
	 * 更新背景按钮状态
	 * @param s
	 */
	public void updateBgBtnStatus(String s) {
		// A null code returns without touching any tile.
		if (null == s) {
			return;
		}
		
		// Each branch sets all eight tiles so exactly one shows its "_on" drawable. Example: "3"
		// gives tile 3 epub_bg_paper_on and the plain drawable to the rest. A code outside "1" to
		// "8", such as "9", matches no branch and leaves the tiles as they were.
		if (s.equals("1")) {
			mTvBg1.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_white_on);
			mTvBg2.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_green);
			mTvBg3.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_paper);
			mTvBg4.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_blue);
			mTvBg5.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_yellow);
			mTvBg6.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_gray);
			mTvBg7.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_coffee);
			mTvBg8.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_darkcoffee);
		} else if (s.equals("2")) {
			mTvBg1.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_white);
			mTvBg2.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_green_on);
			mTvBg3.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_paper);
			mTvBg4.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_blue);
			mTvBg5.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_yellow);
			mTvBg6.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_gray);
			mTvBg7.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_coffee);
			mTvBg8.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_darkcoffee);
		} else if (s.equals("3")) {
			mTvBg1.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_white);
			mTvBg2.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_green);
			mTvBg3.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_paper_on);
			mTvBg4.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_blue);
			mTvBg5.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_yellow);
			mTvBg6.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_gray);
			mTvBg7.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_coffee);
			mTvBg8.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_darkcoffee);
		} else if (s.equals("4")) {
			mTvBg1.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_white);
			mTvBg2.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_green);
			mTvBg3.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_paper);
			mTvBg4.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_blue_on);
			mTvBg5.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_yellow);
			mTvBg6.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_gray);
			mTvBg7.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_coffee);
			mTvBg8.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_darkcoffee);
		} else if (s.equals("5")) {
			mTvBg1.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_white);
			mTvBg2.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_green);
			mTvBg3.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_paper);
			mTvBg4.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_blue);
			mTvBg5.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_yellow_on);
			mTvBg6.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_gray);
			mTvBg7.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_coffee);
			mTvBg8.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_darkcoffee);
		} else if (s.equals("6")) {
			mTvBg1.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_white);
			mTvBg2.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_green);
			mTvBg3.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_paper);
			mTvBg4.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_blue);
			mTvBg5.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_yellow);
			mTvBg6.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_gray_on);
			mTvBg7.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_coffee);
			mTvBg8.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_darkcoffee);
		} else if (s.equals("7")) {
			mTvBg1.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_white);
			mTvBg2.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_green);
			mTvBg3.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_paper);
			mTvBg4.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_blue);
			mTvBg5.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_yellow);
			mTvBg6.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_gray);
			mTvBg7.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_coffee_on);
			mTvBg8.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_darkcoffee);
		} else if (s.equals("8")) {
			mTvBg1.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_white);
			mTvBg2.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_green);
			mTvBg3.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_paper);
			mTvBg4.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_blue);
			mTvBg5.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_yellow);
			mTvBg6.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_gray);
			mTvBg7.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_coffee);
			mTvBg8.setBackgroundResource(com.galvovex.dps.founderreader.R.drawable.epub_bg_color_darkcoffee_on);
		}
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Hands out the seek bar from the inflated layout; this class sets no listener on it, so
	 * progress handling is up to the caller.
	 */
	public SeekBar getSeekBar() {
		return mSeekBar;
	}

	/**
	 * The text view next to the seek bar; callers update its text, since this class never writes
	 * to it.
	 */
	public TextView getSeekBarInfo() {
		return mTvSeekBarInfo;
	}
	
}
