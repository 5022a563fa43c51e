/*
 * Shows an image plugin inside a scroll container, with optional pinch zoom, an optional animation
 * from a begin frame to an end frame, and an optional vertical auto-scroll. initialize reads the
 * PanImage and decodes the bitmap. It trims the frame rectangles to the bitmap, derives scales and
 * offsets in initPosition, then builds the animations, which onRender starts. When the frame
 * animation ends, the listener posts to mAnimHandler, which redraws the bitmap at the end scale
 * and scrolls to the end frame so that state persists. destroy returns to the begin frame, and
 * releaseResources recycles the bitmaps.
 */
package com.galvovex.dps.view.plugins.panim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.panim.PanImage;
import com.galvovex.cebx.internal.utils.EnDeCryption;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;
import com.galvovex.dps.view.plugins.common.ViewUtils;

public class PanimView extends PluginFrameLayout implements
		PluginView<PanImage>, View.OnTouchListener {
	/**
	 * Scroll container inflated in initialize from one of two layouts, chosen by the scroll flag.
	 * The touch, listener and handler code all dereference it, so none of them may run before
	 * initialize.
	 */
	private MultiOrientationScrollView mv = null;
	private FrameLayout mFrameLayout;
	private AnimationSet animationSet;
	private TranslateAnimation autoAnimation;

	private ImageView mImageView;
	private ImageView logoView;

	private String mImagePath;
	private int mImageOriginalWidth;
	private int mImageOriginalHeight;

	private PanImage mPanImageEntity;

	private boolean isNeedAutoScroll;
	private boolean isAutoScrollLoop;

	private boolean isNeedScale;
	private boolean isNeedScroll;
	private boolean isNeedAnimation;

	private boolean isShowLogo = false;
	private boolean isAnimationPlaying = false;
	private float mWidth;
	private float mHeight;
	private int left, top, right, bottom;

	private Bitmap mLogoBitmap;
	private Bitmap mContentBitmap;

	private static final String TAG = "PanimView";

	private static final long ANIMATION_BASE_DURATION = 5000;
	private static final int SCALE_MAX_VALUE = 5;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private boolean isPrinted = false;

	private PointF beginCenterPointF = new PointF();
	private PointF endCenterPointF = new PointF();
	/**
	 * Frames are read as [left, top, width, height] in bitmap pixels. initFrameOffset trims them
	 * to the bitmap, and initPosition turns them into scales and offsets. A null end frame means
	 * there is no frame animation.
	 */
	private float[] beginFrameOffset;
	private float[] endFrameOffset;

	/**
	 * ACTION_DOWN sets DRAG. A second finger more than 10 px away sets ZOOM. Lifting a secondary
	 * finger returns to NONE.
	 */
	int mode = NONE;
	float beginScaleX, beginScaleY, endScaleX, endScaleY;
	float beginX, beginY, endX, endY; // 动画的开始坐标和结束坐标
	/**
	 * Finger spacing at the previous zoom step. Each move divides the new spacing by it, so
	 * scaling is incremental rather than measured from the gesture start.
	 */
	float oldDist = 1f;
	private AnimationPair mAnimationPair = null;

	private Context mContext;

	public PanimView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Applies the end frame to the real layout once the frame animation finishes. For example, end
	 * frame [100, 50, 200, 100] in a 400x200 box gives end scales of 2. The bitmap is then redrawn
	 * at twice its size, and mv scrolls to (200, 100).
	 */
	private Handler mAnimHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogTag.i(TAG, "handleMessage()");
			float leftOffSet = 0, topOffSet = 0;
			if (endFrameOffset != null) {
				leftOffSet = -endFrameOffset[0] * endScaleX;
				topOffSet = -endFrameOffset[1] * endScaleY;
			}
			final float offsetX = leftOffSet;
			final float offsetY = topOffSet;

			mv.post(new Runnable() {

				@Override
				public void run() {
					float newWidth = mContentBitmap.getWidth() * endScaleX;
					float newHeight = mContentBitmap.getHeight() * endScaleY;
					mImageView.setImageBitmap(BitmapUtils.scaleBitmap(
							mContentBitmap, newWidth, newHeight));
					mv.scrollToNoChack((int) Math.abs(offsetX),
							(int) Math.abs(offsetY));
				}

			});
		}

	};

	/**
	 * While the frame animation runs, mv may not intercept touches and onTouch ignores gestures.
	 * Both are restored when the animation ends.
	 */
	Animation.AnimationListener listener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			mv.requestDisallowInterceptTouchEvent(true);
			mv.setInterceptTouchEvent(true);
			isAnimationPlaying = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			LogTag.i(TAG, "onAnimationEnd()");
			// This only queues the end-state update, so the flags below are cleared before the
			// bitmap is actually replaced.
			mAnimHandler.sendEmptyMessage(0);

			isAnimationPlaying = false;
			mv.requestDisallowInterceptTouchEvent(false);
			mv.setInterceptTouchEvent(false);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	/**
	 * Returns true to consume the event. A DRAG move returns false, leaving the event unconsumed
	 * here so the scroll container can pan. In printed mode, ZOOM moves also return false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = true;
		if (isShowLogo) {
			logoView.setVisibility(View.GONE);
		}
		if (!isAnimationPlaying) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				LogTag.i(TAG, "ACTION_POINTER_DOWN");
				oldDist = spacing(event);
				if (oldDist > 10f) {
					mode = ZOOM;
				}
				mv.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				LogTag.i(TAG, "ACTION_POINTER_UP");
				mode = NONE;
				mv.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_DOWN:
				LogTag.i(TAG, "ACTION_DOWN");
				readPluginInfo(3, null, mPanImageEntity.getId());
				mode = DRAG;
				// The third ancestor of mv is asked not to intercept for the whole gesture, until
				// ACTION_UP releases it, so outer containers do not take the pan.
				mv.getParent().getParent().getParent()
						.requestDisallowInterceptTouchEvent(true);
				if (isPrinted) {
					mv.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				LogTag.i(TAG, "ACTION_UP");
				mv.getParent().getParent().getParent()
						.requestDisallowInterceptTouchEvent(false);
				break;

			case MotionEvent.ACTION_MOVE:
				LogTag.i(TAG, "ACTION_MOVE");
				if (mode == DRAG) {
					ret = false;
					// In printed mode, a drag releases both mv and that ancestor, so the gesture
					// can go to the outer containers.
					if (isPrinted) {
						mv.getParent().getParent().getParent()
								.requestDisallowInterceptTouchEvent(false);
						mv.requestDisallowInterceptTouchEvent(false);
					}
				} else if (mode == ZOOM && isNeedScale) {
					if (isPrinted) {
						ret = false;
						break;
					}
					float newDist = spacing(event);
					if (newDist > 10f) {
						// Incremental factor: spacing going from 100 to 120 px gives 1.2, and the
						// next step compares against 120.
						float scale = newDist / oldDist;
						oldDist = newDist;

						left = mImageView.getLeft();
						top = mImageView.getTop();
						right = mImageView.getRight();
						bottom = mImageView.getBottom();

						mWidth = mImageView.getWidth();
						mHeight = mImageView.getHeight();
						LogTag.i(TAG, "initlize():left=" + left + " top="
								+ top + " right=" + right + " bottom=" + bottom
								+ " mWidth=" + mWidth + " mHeight=" + mHeight);
						// 注意这里变形是中心点的缩放
						int dx = (int) ((scale - 1f) * mWidth / 2.0f);
						int dy = (int) ((scale - 1f) * mHeight / 2.0f);

						LogTag.i(TAG, "-----------scale=" + scale);

						// Lower bound: the image may not become smaller than the bound box. If it
						// would, dx is cut so the width exactly reaches the box, and dy follows
						// the current aspect ratio. For example, box width 300, current width 320
						// and dx -40 give dx -20.
						if (right + dx - left < mPanImageEntity.getBoundBox()
								.getWidth()) {
							dx = mPanImageEntity.getBoundBox().getWidth()
									- (right - left);
							dy = (int) (mHeight * dx / mWidth);
						}
						if (bottom + dy - top < mPanImageEntity.getBoundBox()
								.getHeight()) {
							dy = mPanImageEntity.getBoundBox().getHeight()
									- (bottom - top);
							dx = (int) (mWidth * dy / mHeight);
						}
						// Upper bound: the width may be at most SCALE_MAX_VALUE times the bitmap
						// width, with dy again kept proportional.
						if (right + dx - left > mContentBitmap.getWidth()
								* SCALE_MAX_VALUE) {
							dx = mContentBitmap.getWidth() * SCALE_MAX_VALUE
									- (right - left);
							dy = (int) (mHeight * dx / mWidth);
						}
						LogTag.i(TAG, "dx=" + dx + " dy=" + dy);
						// A factor of exactly 1 changes nothing. Shrinking first scrolls mv by the
						// same negative amounts, then applies the smaller layout.
						if (scale > 1f) {
							mImageView.layout(left, top, right + dx, bottom
									+ dy);
						} else if (scale < 1f) {
							mv.scrollBy(dx, dy);
							mImageView.layout(left, top, right + dx, bottom
									+ dy);
						}
					}
				}
				break;
			}
		}

		return ret;
	}

	/**
	 * Distance between the first two pointers. If reading the second pointer throws, 0 is
	 * returned, which stays under the 10 px zoom threshold.
	 */
	private float spacing(MotionEvent event) {
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		} catch (Exception e) {
			LogTag.i(TAG, "Exception:" + e.toString());
			return 0;
		}
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Sizes this view to the box and places it by left and top margins inside its FrameLayout
	 * parent.
	 */
	private void setLayout(Box box) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				box.getWidth(), box.getHeight(), Gravity.LEFT);
		layoutParams.leftMargin = box.getLeftMargin();
		layoutParams.topMargin = box.getTopMargin();

		this.setLayoutParams(layoutParams);
		LogTag.i(TAG, "box.width=" + box.getWidth() + ", box.height="
				+ box.getHeight());
	}

	/**
	 * Needs a non-null endFrameOffset and the values from initPosition. The scale goes from 1 to
	 * the end scale divided by the begin scale, pivoting on the end frame's centre as a fraction
	 * of the original image size. At the same time the image translates by (endX, endY), and both
	 * run for ANIMATION_BASE_DURATION.
	 */
	public AnimationSet initAnimation() {

		animationSet = new AnimationSet(true);

		// 缩放动画
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, endScaleX
				/ beginScaleX, 1.0f, endScaleY / beginScaleY,
				Animation.RELATIVE_TO_SELF,
				(endFrameOffset[0] + endFrameOffset[2] / 2.0f)
						/ mImageOriginalWidth, Animation.RELATIVE_TO_SELF,
				(endFrameOffset[1] + endFrameOffset[3] / 2.0f)
						/ mImageOriginalHeight);
		animationSet.addAnimation(scaleAnimation);

		LogTag.i(TAG, "beginScaleX=" + beginScaleX + " beginScaleY="
				+ beginScaleY + " endScaleX=" + endScaleX + " endScaleY="
				+ endScaleY);

		// 平移动画
		TranslateAnimation translateAnimation = new TranslateAnimation(0f, endX,
				0f, endY);

		animationSet.addAnimation(translateAnimation);
		LogTag.i(TAG, "beginX=" + beginX + " beginY=" + beginY + " endX="
				+ endX + " endY=" + endY);

		// 动画时长
		animationSet.setDuration(ANIMATION_BASE_DURATION);

		return animationSet;
	}

	/**
	 * Maps the speed name to a fraction of ANIMATION_BASE_DURATION. NORMAL gives 0.1 * 5000 = 500
	 * ms, and any other name outside the five gives 0 ms.
	 */
	private long initAnimationTime() {
		String animSpeed = mPanImageEntity.getAnimationSpeed();
		float scalArg = 0;
		if (animSpeed.equals("VERY_FAST")) {
			scalArg = 0.4f;
		} else if (animSpeed.equals("FAST")) {
			scalArg = 0.2f;
		} else if (animSpeed.equals("NORMAL")) {
			scalArg = 0.1f;
		} else if (animSpeed.equals("SLOW")) {
			scalArg = 0.08f;
		} else if (animSpeed.equals("VERY_SLOW")) {
			scalArg = 0.06f;
		}
		return (long) (scalArg * ANIMATION_BASE_DURATION);
	}

	/**
	 * Treats the transformed speed as pixels per second and divides the scaled bitmap height by
	 * it. If transform returned 100, a 1000-pixel bitmap at begin scale 1 would take 10000 ms.
	 * Without a bitmap the result is 5000 ms. Empty and unknown names both keep the NORMAL value.
	 */
	private long initAnimationTime(String animSpeed) {
		int animSpeedV = AndroidUtils.transform(50);

		if (animSpeed.equals("")) {
			animSpeedV = AndroidUtils.transform(50);
		} else if (animSpeed.equals("VERY_FAST")) {
			animSpeedV = AndroidUtils.transform(100);
		} else if (animSpeed.equals("FAST")) {
			animSpeedV = AndroidUtils.transform(75);
		} else if (animSpeed.equals("NORMAL")) {
			animSpeedV = AndroidUtils.transform(50);
		} else if (animSpeed.equals("SLOW")) {
			animSpeedV = AndroidUtils.transform(25);
		} else if (animSpeed.equals("VERY_SLOW")) {
			animSpeedV = AndroidUtils.transform(10);
		}

		return mContentBitmap != null ? ((long) (mContentBitmap.getHeight() * beginScaleY * 1000.0f / animSpeedV))
				: 5000;
	}

	/**
	 * Returns null when decoding failed. Printed mode stretches the bitmap to the bound box;
	 * otherwise the begin scale is applied so the begin frame fills the box.
	 */
	public Bitmap initBitmap() {
		if (mContentBitmap == null) {
			return null;
		}
		LogTag.i(TAG, "buildBitm(): mContentBitmap.width="
				+ mContentBitmap.getWidth() + " mContentBitmap.height="
				+ mContentBitmap.getHeight());

		float newWidth = mContentBitmap.getWidth() * beginScaleX;
		float newHeight = mContentBitmap.getHeight() * beginScaleY;
		Bitmap newbmp = null;
		if (isPrinted) {
			newbmp = BitmapUtils.scaleBitmap(
					mContentBitmap,
					mPanImageEntity.getBoundBox().getWidth(),
					mPanImageEntity.getBoundBox().getHeight());
		} else {
			LogTag.i(TAG, "buildBitm(): newbmp.width=" + newWidth
					+ " newBmp.height=" + newHeight);
			newbmp = BitmapUtils
					.scaleBitmap(mContentBitmap, newWidth, newHeight);
		}

		return newbmp;
	}

	private void initLogo() {
		String logoPath = mPanImageEntity.getLogoLoc();
		// A logo is added only when there is no frame animation. reset checks the same condition
		// before touching logoView.
		if (logoPath != null && !isNeedAnimation) {
			AndroidUtils.enDeCryption(logoPath);
			logoView = new ImageView(mContext);
			logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			BitmapUtils.loadBitmapByPx(logoView, logoPath);

			FrameLayout.LayoutParams mParms = getLogoParams(mPanImageEntity
					.getLogoPos());
			addView(logoView, mParms);
			logoView.setVisibility(View.VISIBLE);
			isShowLogo = true;
		}
	}

	/**
	 * 获取Logo的位置信息
	 * 
	 * @param strType
	 *            Corner类型
	 */
	private FrameLayout.LayoutParams getLogoParams(String strType) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = ViewUtils.getLogoLocation(strType);
		return params;
	}

	/**
	 * Decodes the image and trims each frame's width and height so the frame ends inside the
	 * bitmap. For example, left 900 and width 200 on a 1000-pixel bitmap become width 100. It then
	 * records each frame's centre for initPosition. If decoding fails, the centres stay at (0, 0).
	 */
	private void initFrameOffset() {
		mContentBitmap = BitmapFactory.decodeFile(mImagePath);
		if (mContentBitmap == null) {
			return;
		}
		LogTag.i(TAG, "buildBitm(): mContentBitmap.width="
				+ mContentBitmap.getWidth() + " mContentBitmap.height="
				+ mContentBitmap.getHeight());
		if (beginFrameOffset != null && beginFrameOffset.length > 1) {
			if (beginFrameOffset[0] + beginFrameOffset[2] > mContentBitmap
					.getWidth()) {
				beginFrameOffset[2] = mContentBitmap.getWidth()
						- beginFrameOffset[0];
			}
			if (beginFrameOffset[1] + beginFrameOffset[3] > mContentBitmap
					.getHeight()) {
				beginFrameOffset[3] = mContentBitmap.getHeight()
						- beginFrameOffset[1];
			}
		}

		if (isNeedAnimation && endFrameOffset != null) {
			if (endFrameOffset[0] + endFrameOffset[2] > mContentBitmap
					.getWidth()) {
				endFrameOffset[2] = mContentBitmap.getWidth()
						- endFrameOffset[0];
			}
			if (endFrameOffset[1] + endFrameOffset[3] > mContentBitmap
					.getHeight()) {
				endFrameOffset[3] = mContentBitmap.getHeight()
						- endFrameOffset[1];
			}
		}
		if (beginFrameOffset != null && beginFrameOffset.length > 1) {
			beginCenterPointF.set(beginFrameOffset[0] + beginFrameOffset[2]
					/ 2.0f, beginFrameOffset[1] + beginFrameOffset[3] / 2.0f);
		}
		if (isNeedAnimation && endFrameOffset != null) {
			endCenterPointF.set(endFrameOffset[0] + endFrameOffset[2] / 2.0f,
					endFrameOffset[1] + endFrameOffset[3] / 2.0f);
		}
	}

	/**
	 * Returns the image to the begin frame. The listener is detached and queued handler messages
	 * are removed, so no end-state update lands after the reset.
	 */
	private void reset() {
		if (mPanImageEntity.getLogoLoc() != null && !isNeedAnimation) {
			logoView.setVisibility(View.VISIBLE);
			isShowLogo = true;
		}

		if (isNeedAnimation) {
			animationSet.setAnimationListener(null);
		}

		mImageView.setImageBitmap(initBitmap());
		mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		mv.post(new Runnable() {

			@Override
			public void run() {
				mv.scrollTo((int) Math.abs(beginX), (int) Math.abs(beginY));
			}
		});

		mImageView.clearAnimation();
		mAnimHandler.removeCallbacksAndMessages(null);

		isAnimationPlaying = false;
	}

	/**
	 * Scale is the bound box size divided by the frame size, so a 400-pixel box showing a
	 * 200-pixel-wide frame gives 2. beginX is the frame's left edge scaled and negated, so left 50
	 * gives -100. endX is the shift between the frame centres at the begin scale. Must run after
	 * initFrameOffset, which sets the centres.
	 */
	private void initPosition() {
		if (beginFrameOffset != null) {
			beginScaleX = (float) mPanImageEntity.getBoundBox().getWidth()
					/ beginFrameOffset[2];
			beginScaleY = (float) mPanImageEntity.getBoundBox().getHeight()
					/ beginFrameOffset[3];
		} else {
			beginScaleX = 1f;
			beginScaleY = 1f;
		}

		if (endFrameOffset != null) {
			endScaleX = (float) mPanImageEntity.getBoundBox().getWidth()
					/ endFrameOffset[2];
			endScaleY = (float) mPanImageEntity.getBoundBox().getHeight()
					/ endFrameOffset[3];
		} else {
			endScaleX = 1f;
			endScaleY = 1f;
		}

		if (beginFrameOffset != null) {
			beginX = -beginFrameOffset[0] * beginScaleX;
			beginY = -beginFrameOffset[1] * beginScaleY;
		} else {
			beginX = 0f;
			beginY = 0f;
		}

		if (endFrameOffset != null) {
			endX = -(endCenterPointF.x - beginCenterPointF.x) * beginScaleX;
			endY = -(endCenterPointF.y - beginCenterPointF.y) * beginScaleY;
		} else {
			endX = 0f;
			endY = 0f;
		}
	}

	/**
	 * Order matters. The bitmap and trimmed frames come before initPosition, and initPosition
	 * comes before both animations. setLayout runs before initAutoScroll, which reads the layout
	 * height.
	 */
	@Override
	public void initialize(PanImage entity) {
		LogTag.i(TAG, "initlize()");
		mPanImageEntity = entity;
		mImagePath = mPanImageEntity.getImagePath();
		EnDeCryption.resDecode(mImagePath);
		isPrinted = mPanImageEntity.isPrinted();

		mImageOriginalWidth = mPanImageEntity.getImageWidth();
		mImageOriginalHeight = mPanImageEntity.getImageHeight();
		LogTag.i(TAG, "initialize(): mImageOriginalWidth="
				+ mImageOriginalWidth + " mImageOriginalHeight="
				+ mImageOriginalHeight);

		beginFrameOffset = mPanImageEntity.getBeginViewFrameOffset();
		endFrameOffset = mPanImageEntity.getEndViewFrameOffset();
		if (endFrameOffset != null) {
			isNeedAnimation = true;
		}

		initFrameOffset();
		isNeedScroll = mPanImageEntity.isShowScroll();
		isNeedScale = mPanImageEntity.isTouchToScale();

		mAnimSpeed = mPanImageEntity.getAnimationSpeed();
		isNeedAutoScroll = mPanImageEntity.isNeedAutoScroll();
		isAutoScrollLoop = mPanImageEntity.isAutoScrollLoop();
		mAutoScrollSpeed = mPanImageEntity.getAutoScrollSpeed();
		setLayout(mPanImageEntity.getBoundBox());

		if (isNeedScroll) {
			mv = (MultiOrientationScrollView) LayoutInflater.from(mContext)
					.inflate(R.layout.panim_scroller, null);
			mv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			mv.setHorizontalScrollBarEnabled(false);
			mv.setVerticalScrollBarEnabled(true);
		} else {
			mv = (MultiOrientationScrollView) LayoutInflater.from(mContext)
					.inflate(R.layout.panim_none, null);
		}

		// Printed mode gives mv the bound box size, centred in this view. Otherwise mv is added
		// with default layout parameters.
		if (isPrinted) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					mPanImageEntity.getBoundBox().getWidth(), mPanImageEntity
							.getBoundBox().getHeight());
			params.gravity = Gravity.CENTER;
			this.addView(mv, params);
		} else {
			this.addView(mv);
		}

		initPosition();

		if (isNeedAnimation) {
			animationSet = initAnimation();
			// Deferred to mv's message queue, so the scroll to the begin frame happens after
			// initialization returns.
			mv.post(new Runnable() {

				@Override
				public void run() {
					mv.scrollTo((int) Math.abs(beginX), (int) Math.abs(beginY));
				}

			});
		}

		autoAnimation = initAutoScroll();

		mImageView = (ImageView) mv.findViewById(R.id.scene_background);
		mImageView.setImageBitmap(initBitmap());
		mImageView.setOnTouchListener(this);

		initLogo();
		mAnimationPair = AnimationUtil
				.getAnimationPair(entity.getPluginAnimations(),
						entity.getPageWidth(), entity.getPageHeight());
	}

	private String mAnimSpeed;
	private String mAutoScrollSpeed;

	/**
	 * Returns null in printed mode or without auto-scroll. Otherwise it slides the image upward
	 * from the box's bottom edge until the scaled bitmap's bottom meets that edge. For example,
	 * box height 400 and bitmap height 1000 at scale 1 run from 400 to -600, restarting each time
	 * when looping.
	 */
	private TranslateAnimation initAutoScroll() {
		TranslateAnimation animation = null;
		if (isPrinted || !isNeedAutoScroll) {
			return animation;
		}
		animation = new TranslateAnimation(0f, 0f, getLayoutParams().height,
				getLayoutParams().height - mContentBitmap.getHeight() * beginScaleY);
		if (isAutoScrollLoop) {
			animation.setRepeatCount(TranslateAnimation.INFINITE);
		}

		animation.setDuration(initAnimationTime(mAutoScrollSpeed));
		animation.setRepeatMode(TranslateAnimation.RESTART);

		return animation;
	}

	/**
	 * When both animations apply, the second startAnimation call on the same view replaces the
	 * first.
	 */
	@Override
	public void onRender() {
		if (isNeedAnimation) {
			animationSet.setAnimationListener(listener);
			mImageView.startAnimation(animationSet);
		}

		if (autoAnimation != null && !isPrinted && isNeedAutoScroll) {
			mImageView.startAnimation(autoAnimation);
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onResume() {
	}

	@Override
	public void destroy() {
		getView().clearAnimation();
		reset();
	}

	/**
	 * mAnimationPair is built at the end of initialize, so this requires initialize to have run.
	 */
	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);
	}

	/**
	 * Each bitmap is recycled once and then nulled, so a later initBitmap returns null instead of
	 * using a recycled bitmap.
	 */
	@Override
	public void releaseResources() {
		// 加密
		AndroidUtils.encodeRes(mImagePath);

		if (mContentBitmap != null && !mContentBitmap.isRecycled()) {
			mContentBitmap.recycle();
			mContentBitmap = null;
		}
		if (mLogoBitmap != null && !mLogoBitmap.isRecycled()) {
			mLogoBitmap.recycle();
			mLogoBitmap = null;
		}

		isPrinted = false;
	}
}
