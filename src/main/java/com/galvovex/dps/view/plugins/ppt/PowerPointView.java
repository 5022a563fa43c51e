/*
 * Embeds a slide-video plugin in a reader page. initialize() sizes the frame from the entity's
 * bound box, shows a cover image and an optional logo, and parses TimeList.plist on a background
 * thread into mNodeList. Tapping the cover hides it and lazily builds a MainView on that same
 * list, and MainView runs the video and the thumbnails. onRender() installs the gesture detector
 * that onTouch feeds: a double tap toggles fullscreen, horizontal flings show or hide the
 * thumbnail list and a tap advances a slide, and touch modes are reported through readPluginInfo.
 */
package com.galvovex.dps.view.plugins.ppt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.ppt.PPT;
import com.galvovex.cebx.internal.utils.TypeConverter;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;
import com.galvovex.xmlwise.Plist;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PowerPointView extends PluginFrameLayout implements
		PluginView<PPT>, View.OnTouchListener {
	/**
	 * Created once in onRender; onTouch passes every event to it.
	 */
	private GestureDetector mDetector;
	/**
	 * 插件主容器，缩略图片列表显示界面
	 */
	private MainView mMainView;
	/**
	 * 封面图片
	 */
	private ImageView mCoverImageView;
	/**
	 * 封面图片w
	 */
	private int mWidth;
	/**
	 * 封面图片h
	 */
	private int mHeight;
	/**
	 * logo图标
	 */
	private ImageView mLogoImageView;
	/**
	 * Built from the entity's animations at the end of initialize and run by playAnimation.
	 */
	private AnimationPair mAnimationPair = null;
	private PPT mPPTEntity;
	@SuppressWarnings("unused")
	private static final String TAG = "PowerPointView";
	private Context mContext;
	private String mPPTLocation;
	private Bitmap mCoverBmp;
	/**
	 * Filled by the parsing thread started in initialize, and handed unchanged to MainView, whose
	 * adapter reads it.
	 */
	private ArrayList<Node> mNodeList;

	/**
	 * Codes passed to doResult: GESTURE_LEFT hides the list, GESTURE_RIGHT shows it, GESTURE_UP
	 * calls pre() and GESTURE_DOWN calls next().
	 */
	private static final int GESTURE_LEFT = 201;
	private static final int GESTURE_RIGHT = 202;
	private static final int GESTURE_UP = 203;
	private static final int GESTURE_DOWN = 204;

	private static final int TYPE_NORMAL = 101;
	private static final int TYPE_FULLSCREEN = 102;

	/**
	 * Holds TYPE_NORMAL or TYPE_FULLSCREEN; each double tap switches it.
	 */
	private int mMode = TYPE_NORMAL; // 标记当前插件显示模式
	/**
	 * Gates both the double-tap fullscreen toggle and its report; setFullScreenEnable changes it.
	 */
	private boolean isFullscreenEnable = true;

	public PowerPointView(Context context) {
		super(context);
		mContext = context;
		this.setBackgroundColor(Color.WHITE);
	}

	/**
	 * Adds the logo only when the entity gives a location, placed according to its position
	 * string.
	 */
	private void initLogo() {
		String strLogoLocationgLoc = mPPTEntity.getLogoLoc();

		if (strLogoLocationgLoc != null) {
			// add watermark image
			AndroidUtils.enDeCryption(strLogoLocationgLoc);

			mLogoImageView = new ImageView(mContext);
			mLogoImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE); // 辅助logo居中放置
			BitmapUtils.loadBitmapByPx(mLogoImageView, strLogoLocationgLoc);
			FrameLayout.LayoutParams mParms = getLogoParams(mPPTEntity.getLogoPos());

			addView(mLogoImageView, mParms);
			mLogoImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The two DOWN positions push the logo to two thirds of the bound box height, so a height of
	 * 300 gives a top margin of 200; the UPPER positions use 0, and any other value, null
	 * included, centres the logo.
	 */
	private FrameLayout.LayoutParams getLogoParams(String strType) {
		final int height = FrameLayout.LayoutParams.WRAP_CONTENT;
		final int width = FrameLayout.LayoutParams.WRAP_CONTENT;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

		if ("RIGHT_DOWN".equals(strType)) {
			params.gravity = Gravity.RIGHT;
			params.topMargin = (int) (mPPTEntity.getBoundBox().getHeight()*0.6666666666666666);
		} else if ("LEFT_UPPER".equals(strType)) {
			params.gravity = Gravity.LEFT;
			params.topMargin = 0;
		} else if ("LEFT_DOWN".equals(strType)) {
			params.gravity = Gravity.LEFT;
			params.topMargin = (int) (mPPTEntity.getBoundBox().getHeight()*0.6666666666666666);
		} else if ("RIGHT_UPPER".equals(strType)) {
			params.gravity = Gravity.RIGHT;
			params.topMargin = 0;
		} else {
			params.gravity = Gravity.CENTER;
		}

		return params;
	}

	/**
	 * Records mWidth and mHeight, which initialize needs before it scales the cover; the double
	 * tap calls this again to leave fullscreen.
	 */
	private void setLayout(Box box) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(box.getWidth(),
				box.getHeight(), Gravity.LEFT);
		layoutParams.leftMargin = box.getLeftMargin();
		layoutParams.topMargin = box.getTopMargin();
		setLayoutParams(layoutParams);
		this.mWidth = box.getWidth();
		this.mHeight = box.getHeight();
	}

	/**
	 * Puts the cover, and the logo if there is one, back on top and visible after MainView has
	 * been reset.
	 */
	private void reset() {
		if (mMainView != null) {
			mMainView.reset();
		}
		mCoverImageView.bringToFront();
		mCoverImageView.setVisibility(View.VISIBLE);
		if (mLogoImageView != null) {
			mLogoImageView.bringToFront();
			mLogoImageView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void initialize(PPT entity) {
		this.mPPTEntity = entity;
		mPPTLocation = entity.getPptPackageLoc();
		String path = entity.getFpoContentImage();

		// Must run before the cover is scaled, because scaleImageFile is given mWidth and mHeight.
		setLayout(entity.getBoundBox());

		// When the entity has no cover path or the file is missing, ppt0.JPG in the package
		// directory is used instead.
		if (path != null && new File(path).exists()) {
			AndroidUtils.enDeCryption(path);
			mCoverBmp = BitmapUtils.scaleImageFile(path, mWidth, mHeight);
		} else {
			StringBuffer mStringBuffer = new StringBuffer();
			mStringBuffer.append(mPPTLocation);
			mStringBuffer.append(File.separator);
			mStringBuffer.append("ppt0.JPG");
			String defaultPath = mStringBuffer.toString();
			AndroidUtils.enDeCryption(defaultPath);
			mCoverBmp = BitmapUtils.scaleImageFile(defaultPath, mWidth, mHeight);
		}

		mCoverImageView = new ImageView(mContext);
		mCoverImageView.setImageBitmap(mCoverBmp);
		mCoverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mCoverImageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mCoverImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The MainView is made on the first tap and then kept; releaseResources drops it,
				// so the next tap builds a new one.
				if (mMainView == null) {
					mMainView = new MainView(mContext, PowerPointView.this,
							mNodeList);
				}
				if (mLogoImageView != null) {
					mLogoImageView.setVisibility(View.INVISIBLE);
				}
				mCoverImageView.setVisibility(View.INVISIBLE);
			}
		});

		mCoverImageView.setVisibility(View.VISIBLE);
		addView(mCoverImageView);

		initLogo();

		// 解析xml为Node的实体对象，放入集合中
		mNodeList = new ArrayList<Node>();
		// Reads TimeList.plist off the UI thread. Each entry supplies Num, startTime and endTime,
		// and its thumbnail is ppt(Num-1).JPG, so Num 3 maps to ppt2.JPG. Any exception, such as
		// an unreadable file or a missing key, is printed and ends the loop, and the nodes already
		// added stay in the list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String timeListPath = new StringBuffer().append(mPPTLocation)
						.append(File.separator).append("TimeList.plist")
						.toString();
				File timeListFile = new File(timeListPath);
				try {
					ArrayList<Map<String, Object>> nodeArray = Plist
							.<Map<String, Object>>loadForList(timeListFile);
					for (Map<String, Object> nodeMap : nodeArray) {
						Node node = new Node();
						node.setNum(TypeConverter.parseInt(nodeMap.get("Num")
								.toString()));
						node.setStartTime(TypeConverter.parseDouble(nodeMap
								.get("startTime")));
						node.setEndtime(TypeConverter.parseDouble(nodeMap
								.get("endTime")));
						StringBuffer strBuffer = new StringBuffer();
						strBuffer.append(mPPTLocation).append(File.separator)
								.append("ppt")
								.append(String.valueOf(node.getNum() - 1))
								.append(".JPG");
						AndroidUtils.enDeCryption(strBuffer.toString());
						node.setImagePath(strBuffer.toString());
						mNodeList.add(node);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

		// initAnimation
		mAnimationPair = AnimationUtil.getAnimationPair(
				entity.getPluginAnimations(), entity.getPageWidth(),
				entity.getPageHeight());
	}

	@Override
	public void onRender() {
		// The detector and the touch listener are set up only on the first render.
		if (mDetector == null) {
			mDetector = new GestureDetector(this.mContext,
					myGestureDetectorListener);
			mDetector.setIsLongpressEnabled(true);
			this.setOnTouchListener(this);
		}
		// Shows the video again when destory() had hidden it.
		if (mMainView != null) {
			mMainView.mVideoView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void destroy() {
		// MainView stops and frees its resources first; reset() then brings the cover and logo
		// back over it.
		getView().clearAnimation();
		if (mMainView != null) {
			mMainView.destory();
		}
		reset();
	}

	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);
	}

	@Override
	public void releaseResources() {
		// Clearing mMainView makes the next tap on the cover build a fresh MainView.
		if (mMainView != null) {
			mMainView.releaseResources();
			mMainView = null;
		}
	}

	GestureDetector.SimpleOnGestureListener myGestureDetectorListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			LogTag.i("PowerPointView", "onDoubleTap()");
			// When fullscreen is disabled, a double tap does nothing and sends no report.
			if (isFullscreenEnable) {
				if (mMode == TYPE_NORMAL) { // fullscreen
					// Fullscreen takes the size of the reader page view with zero margins; these
					// casts require mContext to be a ReaderActivity.
					final int width = ((ReaderActivity) mContext)
							.getReaderPageView().getWidth();
					final int height = ((ReaderActivity) mContext)
							.getReaderPageView().getHeight();
					final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height,
							Gravity.LEFT);
					lp.leftMargin = 0;
					lp.topMargin = 0;
					PowerPointView.this.setLayoutParams(lp);
					mMode = TYPE_FULLSCREEN;
				} else if (mMode == TYPE_FULLSCREEN) {
					// Returns to the entity's bound box and asks the page view to redraw around
					// the smaller frame.
					PowerPointView.this.setLayout(mPPTEntity.getBoundBox());
					((ReaderActivity) mContext).getReaderPageView()
							.postInvalidate();
					mMode = TYPE_NORMAL;
				}

				// 回调
				HashMap<String, Object> behavior = new HashMap<String, Object>();
				// TouchMode 1 is sent for a double tap in either direction; onFling sends 4 and
				// onSingleTapConfirmed sends 0.
				behavior.put("TouchMode", 1);
				readPluginInfo(24, behavior, mPPTEntity.getId());
			}

			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			LogTag.i("PowerPointView", "onDown()");
			// Returning true for the down event makes onTouch claim the gesture, so this view
			// keeps receiving its later events.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			LogTag.i("PowerPointView", "onFling()");
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();

			// A fling acts only when horizontal travel is at least the vertical travel and exceeds
			// 10 pixels: x = -50 with y = 20 hides the list, x = 60 shows it, and x = 5 does
			// nothing. The TouchMode 4 report below is sent in every case.
			if (Math.abs(x) >= Math.abs(y)) {
				if (x > 10 || x < -10) {
					if (x > 0) {
						doResult(GESTURE_RIGHT);
					} else if (x <= 0) {
						doResult(GESTURE_LEFT);
					}
				}
			}

			// 回调
			HashMap<String, Object> behavior = new HashMap<String, Object>();
			behavior.put("TouchMode", 4);
			readPluginInfo(24, behavior, mPPTEntity.getId());

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// 回调
			HashMap<String, Object> behavior = new HashMap<String, Object>();
			// Reports the confirmed single tap only; navigation happens in onSingleTapUp.
			behavior.put("TouchMode", 0);
			readPluginInfo(24, behavior, mPPTEntity.getId());

			LogTag.i("PowerPointView", "onSingleTapConfirmed()");
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			LogTag.i("PowerPointView", "onSingleTapUp()");
			// onSingleTapUp fires on the tap's release without waiting to rule out a double tap,
			// so each tap moves to the next slide.
			doResult(GESTURE_DOWN);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			LogTag.i("PowerPointView", "onLongPress()");
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			LogTag.i("PowerPointView", "onScroll()");
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
			LogTag.i("PowerPointView", "onShowPress()");
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			LogTag.i("PowerPointView", "onDoubleTapEvent()");
			return true;
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		LogTag.i("PowerPointView", "onTouch()");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			LogTag.i("PowerPointView", "ACTION_DOWN");
			// While a finger is down, the grandparent and great-grandparent are told not to
			// intercept, so page-level scrolling does not take this plugin's gestures; ACTION_UP
			// lifts the block.
			getParent().getParent().requestDisallowInterceptTouchEvent(true);
			getParent().getParent().getParent()
					.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			LogTag.i("PowerPointView", "ACTION_MOVE");
			break;
		case MotionEvent.ACTION_UP:
			LogTag.i("PowerPointView", "ACTION_UP");
			getParent().getParent().requestDisallowInterceptTouchEvent(false);
			getParent().getParent().getParent()
					.requestDisallowInterceptTouchEvent(false);
			break;
		}
		return mDetector.onTouchEvent(event);
	}

	private void doResult(int gesture) {
		switch (gesture) {
		case GESTURE_LEFT:
			mMainView.hiddenDirectoryView();
			break;
		case GESTURE_RIGHT:
			mMainView.showDirectoryView();
			break;
		case GESTURE_UP:
			mMainView.pre();
			break;
		case GESTURE_DOWN:
			mMainView.next();
			break;
		default:
			break;
		}
	}

	public void setFullScreenEnable(boolean fullScreenEnable) {
		this.isFullscreenEnable = fullScreenEnable;
	}

	/**
	 * MainView uses this to find ppt.mp4; it stays null until initialize has run.
	 */
	public String getPPTLocation() {
		return this.mPPTLocation;
	}

	@Override
	public void onResume() {
		// Replays the remembered slide when the host resumes, once a MainView exists.
		if (mMainView != null) {
			mMainView.invalideMainView();
		}
	}

}
