/*
 * Shows one DropPicture for a DragAndDrop entity and turns touches on it into plugin actions.
 * initialize must run first. It reads the drag mode, lays the view over the whole page in mode 2
 * or over the entity's box otherwise, and creates the DropPicture and the animation pair. In mode
 * 1 a touch opens the picture in ImageActivity. In mode 2 one finger drags and two fingers pinch
 * and twist; each step goes to DropPicture and invalidates the view so onDraw repaints it, and
 * lifting the main finger reports the gesture type. destroy restores the starting look, and
 * releaseResources frees both bitmaps.
 */
package com.galvovex.dps.view.plugins.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.dragdrop.DragAndDrop;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginAbsView;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.util.HashMap;

public class PictureView extends PluginAbsView implements PluginView<DragAndDrop>{
	private final String TAG = "PictureView";
	private final int STATE_NONE = 101;
	private final int STATE_TRANSLATING = 102;
	private final int STATE_SCALING_AND_ROTATING = 103;
	// 用于放大缩小和旋转的移动操作的基本点
	private float mOldDist, mOldCos = 0;
	/**
	 * mNewCos holds the two-finger angle of the current move. mOldCos and mOldDist keep the
	 * previous move's angle and spacing, so each step applies only the change since then.
	 */
	private float mNewCos = 0;
	// logo图标的绘制坐标(x、y)
	private float mLogoLeft = 0, mLogoTop = 0;
	private boolean isShowLogo = false;
	// 操作标志位
	private boolean isOperating = false;
	// popup弹窗中调用标志位
	private boolean isFromPopUp = false;
	// 模式标志位
	private int mMode = STATE_NONE;
	// 起初始点
	private PointF mStartPoint = new PointF();
	private AnimationPair mAnimationPair;
	private int mPageWidth, mPageHeight;
	// 拖动图片对象
	private DropPicture mDropPicture;
	private Context mContext;
	// 交互类型标志位
	private int interType = -1;
	private Bitmap mLogoBitmap;
	private DragAndDrop mDragAndDropEntity;
	/**
	 * Drag mode read from the entity. 1 opens the image on touch and 2 allows dragging, scaling
	 * and rotating; onTouchEvent returns false for any other value.
	 */
	private int isNeedDragDrop;
	public PictureView(Context context ,int pageWidth,int pageHeight) {
		super(context);
		this.mContext = context;
		this.mPageWidth = pageWidth;
		this.mPageHeight = pageHeight;
	}
	@Override
	public void onRender() {

	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void destroy() {
		PictureView.this.getView().clearAnimation();
		// Brings back the logo that the first gesture hid, then returns the picture to its box
		// with no rotation.
		if (isNeedDragDrop == 2)
			initLogo();
		mDropPicture.reset();
	}

	@Override
	public void releaseResources() {
		this.clearAnimation();
		if (mAnimationPair != null)
			mAnimationPair = null;
		if (mLogoBitmap != null&& !mLogoBitmap.isRecycled()) {
			if (mLogoBitmap != null) {
				mLogoBitmap.recycle();
				mLogoBitmap = null;
			}
		}
		mDropPicture.releaseResources();
		mDropPicture = null;
		mContext=null;
	}
	
	@Override
	public void playAnimation() {
		LogTag.i(TAG, "playAnimation()");
		mAnimationPair.startAnimation(PictureView.this);
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}
	@Override
	public void initialize(DragAndDrop entity) {
		mDragAndDropEntity = entity;
		isNeedDragDrop = entity.isNeedDragDrop();
		// Mode 2 needs the view to cover the whole page so the picture can be dragged anywhere;
		// DropPicture offsets the bitmap to the box itself.
		if (isNeedDragDrop == 2) {
			setLayout();
			initLogo();
		} else {
			setLayout(mDragAndDropEntity.getBoundBox());
		}
		mDropPicture=new DropPicture(PictureView.this,mContext,entity.getImageLoc(),entity.getBoundBox(),isNeedDragDrop);
		mAnimationPair = AnimationUtil.getAnimationPair(
				entity.getPluginAnimations(), entity.getPageWidth(),
				entity.getPageHeight());	
	}

	private void initLogo() {
		if (mDragAndDropEntity.getLogoLoc()!=null) {
			isShowLogo = true;
			// The logo is decoded once and reused across destroy calls until releaseResources
			// recycles it.
			if (mLogoBitmap == null) {
				mLogoBitmap = BitmapUtils.getBitMap(mDragAndDropEntity.getLogoLoc());
			}
			setLogoLoc(mDragAndDropEntity.getLogoPos());
		}
	}
	public void setLayout(){
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mPageWidth, mPageHeight);		
		setLayoutParams(layoutParams);
	}
	public void setPopUp(boolean flag) {
		isFromPopUp = flag;
	}
	private void setLayout(Box box){
		FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(box.getWidth(),box.getHeight(),Gravity.LEFT);
		layoutParams.leftMargin=box.getLeftMargin();
		layoutParams.topMargin=box.getTopMargin();
		setLayoutParams(layoutParams);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDropPicture != null)
			mDropPicture.draw(canvas);
		// The logo is drawn after the picture, so it sits on top.
		if (isShowLogo)
			canvas.drawBitmap(mLogoBitmap, mLogoLeft, mLogoTop, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While shown from a popup, every touch is consumed and nothing else happens.
		if (isFromPopUp) {
			return true;
		}
		if (isNeedDragDrop == 1) {// 点击打开大图
			mDropPicture.gotoImageActivity();
			return false;
		} 
		else if (isNeedDragDrop == 2) {// 拖拽与移动放大
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 主点按下
			case MotionEvent.ACTION_DOWN:
				interType = 0;
				LogTag.i(TAG, "ACTION_DOWN");
				// Stops the parent from intercepting while the press is tested. If the press
				// misses the picture, interception is allowed again and returning false passes the
				// gesture on.
				getParent().requestDisallowInterceptTouchEvent(true);
				mStartPoint.set(event.getX(), event.getY());
				isOperating = mDropPicture.check(mStartPoint);
				LogTag.i(TAG, "ACTION_DOWN："
						+ "isoperating=" + isOperating);
				if (isOperating) {
					// Raises the view above its siblings so the moving picture draws on top, and
					// hides the logo while the picture is handled.
					PictureView.this.bringToFront();
					isShowLogo = false;
					mMode = STATE_TRANSLATING;
				} else {
					getParent().requestDisallowInterceptTouchEvent(false);
					return false;
				}
				invalidate();
				break;
			// 副点按下
			case MotionEvent.ACTION_POINTER_DOWN:
				LogTag.i(TAG, "ACTION_POINTER_DOWN");
				getParent().requestDisallowInterceptTouchEvent(true);
				// 按住两个点，保留移动记录
				isOperating = mDropPicture.check(new PointF(event.getX(0), event
						.getY(0)))
						&& mDropPicture.check(new PointF(event.getX(1), event
								.getY(1)));
				LogTag.i(TAG, "ACTION_POINTER_DOWN："
						+ "isoperating=" + isOperating);
				// Both of the first two pointers must hit the picture. Otherwise the mode drops to
				// NONE and the gesture is passed on.
				if (isOperating) {
					PictureView.this.bringToFront();
					isShowLogo = false;
					mMode = STATE_SCALING_AND_ROTATING;
					// Records baseline spacing and angle, so the first move yields a ratio near 1
					// and a small angle change.
					mOldDist = spacing(event);
					mOldCos = cos(event);
				} else {
					getParent().requestDisallowInterceptTouchEvent(false);
					mMode = STATE_NONE;
					return false;
				}
				break;
			// 主点抬起
			case MotionEvent.ACTION_UP:
				mMode = STATE_NONE;
				// The press sets interType to 0, so the value reported here is whatever the last
				// gesture step set, with event code 14 and the entity id.
				if (interType == -1) {
					interType = 5;
				}
				if (interType != -1) {
					HashMap<String, Object> behavior = new HashMap<String, Object>();
					behavior.put("TouchMode", interType);
					this.readPluginInfo(
							14, behavior,
							mDragAndDropEntity.getId());
				}
				LogTag.i(TAG, "ACTION_UP");
				break;
			// 副点抬起，缩得过小时复原
			case MotionEvent.ACTION_POINTER_UP:
				// A pinch that ends at 90% of the box width or less snaps the picture back to its
				// box.
				if(mDropPicture.isBeyondMin()){
					mDropPicture.reset();
				}
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				LogTag.i(TAG, "ACTION_MOVE");
				// Translation is incremental: the start point moves to the current position after
				// each step, so dx and dy cover only the motion since the last event.
				if (event.getPointerCount() == 1&& mMode == STATE_TRANSLATING) {// 移动
					interType = 5;
					float dx = event.getX() - mStartPoint.x;
					float dy = event.getY() - mStartPoint.y;
					mDropPicture.translate(dx, dy);
					mStartPoint.set(event.getX(), event.getY());
				} else if (event.getPointerCount() >= 2&& mMode == STATE_SCALING_AND_ROTATING) {// 放大缩小旋转
					float newDist = spacing(event);	
					// 放大缩小
					if (newDist > 10f) {
						// Ratio of successive spacings: going from 100 to 110 pixels gives 1.1.
						// Spacings of 10 or less are skipped, but mOldDist is still updated.
						float scale = newDist / mOldDist;
						LogTag.i(TAG, "scale=" + scale);
						interType = 2;
						mDropPicture.scale(scale, scale);
					}
					mOldDist = newDist;
					// 旋转
         			mNewCos = cos(event);
					// Changes of 90 degrees or more are skipped, such as a jump from 175 to 5 when
					// the finger line passes horizontal, since cos only returns 0 to 180.
					if (mNewCos != mOldCos && Math.abs(mNewCos - mOldCos) < 90) {
						interType = 3;
						mDropPicture.rotate(mNewCos - mOldCos);
					}
					mOldCos = mNewCos;
				}
				invalidate();
				break;
			default:
				break;
			}
			// In mode 2 every event that gets past the early returns is consumed.
			return true;
		}
		return false;
	}
	private float spacing(MotionEvent event) {
		// Uses only the first two pointers, whatever the pointer count.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private PointF midPoint(MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		return new PointF(x / 2, y / 2);
	}

	/**
	 * Returns the angle in degrees, 0 to 180, of the line between the first two pointers. When dx
	 * and dy share a sign the result is acos(|dx|/d), from 0 to 90, otherwise acos(-|dx|/d), from
	 * 90 to 180. Pointers at (10,10) and (0,0) give acos(10/14.14) = 45. A vertical line or
	 * coincident pointers give 90, and a horizontal line falls through to 0.
	 */
	private float cos(MotionEvent event) {
		float angle = 0;
		// 第一、三象限
		if ((event.getX(0) - event.getX(1)) * (event.getY(0) - event.getY(1)) > 0) {
			angle = (float) Math.acos(Math.abs((event.getX(0) - event.getX(1)))
					/ spacing(event));
			angle = (float) (angle / Math.PI * 180);
		}
		// 第二、四象限
		else if ((event.getX(0) - event.getX(1))
				* (event.getY(0) - event.getY(1)) < 0) {
			angle = (float) Math.acos(-Math.abs((event.getX(0) - event.getX(1)))
					/ spacing(event));
			angle = (float) (angle / Math.PI * 180);
		} else if ((event.getX(0) - event.getX(1)) == 0) {
			angle = 90;
		} else if ((event.getY(0) - event.getY(1)) != 0) {
			angle = 45;
		}
		return angle;
	}

	// 针对logo图标的位置进行界定(logo图标及附带文字子整体位置)
	public void setLogoLoc(String logoPos) {
		// Position strings other than the five names leave the previous coordinates unchanged.
		if (logoPos == null || logoPos.length() == 0) { // 若logo位置参数为空值，（默认值为CENTER）
			logoPos = "CENTER";
		}

		Box box = mDragAndDropEntity.getBoundBox();
		if (logoPos.equals("CENTER")) {
			// A box at left 100 and 200 wide with a logo 40 wide puts the logo's left edge at 100
			// + 100 - 20 = 180.
			mLogoLeft = box.getLeftMargin() + box.getWidth() / 2
					- mLogoBitmap.getWidth() / 2;
			mLogoTop = box.getTopMargin() + box.getHeight() / 2
					- mLogoBitmap.getHeight() / 2;
		} else if (logoPos.equals("LEFT_UPPER")) {
			mLogoLeft = box.getLeftMargin();
			mLogoTop = box.getTopMargin();
		} else if (logoPos.equals("LEFT_DOWN")) {
			mLogoLeft = box.getLeftMargin();
			mLogoTop = box.getTopMargin() + box.getHeight()
					- mLogoBitmap.getHeight();
		} else if (logoPos.equals("RIGHT_UPPER")) {
			mLogoLeft = box.getLeftMargin() + box.getWidth()
					- mLogoBitmap.getWidth();
			mLogoTop = box.getTopMargin();
		} else if (logoPos.equals("RIGHT_DOWN")) {
			mLogoLeft = box.getLeftMargin() + box.getWidth()
					- mLogoBitmap.getWidth();
			mLogoTop = box.getTopMargin() + box.getHeight()
					- mLogoBitmap.getHeight();
		}
	}


	/**
	 * DropPicture.translate reads the page size to keep the picture center on the page.
	 */
	public int getPageWidth() {
		return this.mPageWidth;
	}

	public int getPageHeight() {
		return this.mPageHeight;
	}
}
