/*
 * Lets two fingers drag two stacked images at once, one image per finger, each following its
 * pointer. When a finger lifts, the images either snap edge to edge at the scene centre or, if
 * already snapped and now close, slide back to the box centre. The second case ends by handing a
 * DragImagesBackInfo to the listener. touchView records whether the pair is snapped.
 * shouldRemoveView and imagesBackInfo carry the decision into the animation-end callback. setBox
 * must run before any animation ends, since replacement items are built from box.
 */
package com.galvovex.dps.view.plugins.imgcmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;

import java.util.HashMap;

public class DragImagesView extends PluginFrameLayout{
	private final String TAG="DragImagesView";
	
	private ImageItem itemTop;
	
	private ImageItem itemBottom;
	
	private Context mContext;
	
	private boolean startMove=false;
	/**
	 * Pointer indices used to read the finger on itemTop and itemBottom; swapped when the fingers
	 * land on the images the other way round.
	 */
	private int topIndex=0;
	
	private int bottomIndex=1;
	
	private int sceneWidth;
	
	private int sceneHeight;
	
	/**
	 * True after judgeImageItemsPosition snaps the pair, so the next pointer lift tests for a
	 * return to the box instead of snapping again.
	 */
	private boolean touchView=false;
	
	private boolean shouldRemoveView=false;
	
	//标识top那张图片，传入移动动画中区分移动的是哪一张图片
	private int topTag=0;
	//标识bottom那张图片，传入移动动画中区分移动的是哪一张图片
	private int bottomTag=1;
	
	private Box box;
	
	private IOnTouchPointerUp touchPointerUp;
	
	/**
	 * Set when any animation starts so move and pointer-up handling is ignored; cleared at the
	 * second finger's down and at the final lift.
	 */
	private boolean mMaskEvent = false;
	
	private DragImagesBackInfo imagesBackInfo=null;
	
	private int mPluginId;

	
	/**
	 * itemBottom is added first so itemTop draws above it.
	 */
	public DragImagesView(Context context, ImageItem itemTop,ImageItem itemBot,int wit,int hei, int pluginId) {
		super(context);
		mPluginId = pluginId;
		mContext=context;
		sceneWidth=wit;
		sceneHeight=hei;
		setLayout();
		this.itemTop=itemTop;
		this.itemBottom=itemBot;
		addView(itemBottom);
		addView(itemTop);
	}
	
	private void setLayout(){
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sceneWidth,sceneHeight,Gravity.LEFT);
		setLayoutParams(layoutParams);
	}
	
	public void updatePosition(Point topP,Point bottomP){
		itemTop.updatePosition(topP);
		itemBottom.updatePosition(bottomP);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = event.getPointerCount();
		// ACTION_MASK strips the pointer-index bits so ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// match for any finger.
		int action=event.getAction()&MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			LogTag.w(TAG, "MotionEvent.ACTION_DOWN");
			if(count==1){
				if(getParent()!=null){
					// With one finger the parent may still intercept; a second finger claims the
					// gesture below.
					getParent().requestDisallowInterceptTouchEvent(false); 
				}
				setFocusableInTouchMode(false);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mMaskEvent = false;
			if(count==2&&!mMaskEvent){
				LogTag.w(TAG, "MotionEvent.ACTION_POINTER_DOWN");
				if(getParent()!=null){
					getParent().requestDisallowInterceptTouchEvent(true); 
				}
				setFocusableInTouchMode(true);
				int x1=(int) event.getX(topIndex);
				int y1=(int) event.getY(topIndex);
				int x2=(int) event.getX(bottomIndex);
				int y2=(int) event.getY(bottomIndex);
				Point p1=new Point(x1, y1);
				Point p2=new Point(x2, y2);
				// Coordinates are relative to this view, as are the children's bounds. If finger 0
				// is on itemBottom and finger 1 on itemTop, the indices swap to topIndex 1 and
				// bottomIndex 0. Only when each finger lies on a different image does dragging
				// start.
				if(pointInView(itemBottom, p1)&&pointInView(itemTop, p2)){
					startMove=true;
					int tempFirst=topIndex;
					topIndex=bottomIndex;
					bottomIndex=tempFirst;
				}else if(pointInView(itemTop, p1)&&pointInView(itemBottom, p2)){
					startMove=true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			LogTag.w(TAG, "MotionEvent.ACTION_MOVE");
			if(startMove==true&&count==2&&!mMaskEvent){
				int x1=(int) event.getX(topIndex);
				int y1=(int) event.getY(topIndex);
				int x2=(int) event.getX(bottomIndex);
				int y2=(int) event.getY(bottomIndex);
				Point p1=new Point(x1, y1);
				Point p2=new Point(x2, y2);
			    // Each item is re-positioned at its own finger on every move event.
			    itemBottom.updatePosition(p2);
			    itemTop.updatePosition(p1);
			}
			break;
		
		case MotionEvent.ACTION_POINTER_UP:
			LogTag.w(TAG, "MotionEvent.ACTION_POINTER_UP");
			if(!mMaskEvent) {
				// An unsnapped pair is snapped; a snapped pair returns to the box if close enough,
				// otherwise it is snapped again.
				if (touchView == false) {
					judgeImageItemsPosition();
				} else if (judgeBackOldPosition() == false) {
					judgeImageItemsPosition();
				}
				startMove = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			LogTag.w(TAG, "MotionEvent.ACTION_UP");
			mMaskEvent = false;
			HashMap<String, Object> p = new HashMap<String, Object>();
			p.put("TouchMode", 2);
			// On the final lift the plugin host is sent code 6 with TouchMode 2.
			readPluginInfo(6, p, mPluginId);
			break;
		default:
			break;
		}
		return true;
	}
	/**
	 * 判断两个图片之间的距离是不是比图片对角线长度的三分之一小 ， 小的话就把两张图片移除
	 * */
	public boolean judgeBackOldPosition() {
		Point topPoint=getImageCenterPoint(itemTop);
		Point bottomPoint=getImageCenterPoint(itemBottom);
		
		// Example: box 300x400 has diagonal 500, so the limit is about 166.7. Centres 100 apart in
		// x and 50 in y give about 111.8, so the pair returns with orientation true.
		int xLessNum=Math.abs(topPoint.x-bottomPoint.x);
		int yLessNum=Math.abs(topPoint.y-bottomPoint.y);
		
		double length=getSpacingLength(xLessNum, yLessNum);
		
		//图片的对角线距离
		double realLength = getSpacingLength(box.getWidth(), box.getHeight());
		LogTag.w("length", "length=" + length);
		if (length < realLength / 3) {
			imagesBackInfo=new DragImagesBackInfo();
			// The larger of the two gaps decides the orientation. A tie counts as stacked, as in
			// judgeImageItemsPosition.
			if(xLessNum>yLessNum){
				imagesBackInfo.setOrientation(true);
				if(topPoint.x<=bottomPoint.x){
					imagesBackInfo.setTopImageItem(itemTop);
					imagesBackInfo.setBottomImageItem(itemBottom);
				}else{
					imagesBackInfo.setTopImageItem(itemBottom);
					imagesBackInfo.setBottomImageItem(itemTop);
				}
			}else{
				imagesBackInfo.setOrientation(false);
				if(topPoint.y<=bottomPoint.y){
					imagesBackInfo.setTopImageItem(itemTop);
					imagesBackInfo.setBottomImageItem(itemBottom);
				}else{
					imagesBackInfo.setTopImageItem(itemBottom);
					imagesBackInfo.setBottomImageItem(itemTop);
				}
			}
			// Both items target the same point, the box centre. touchView resets so the next
			// gesture snaps again.
			touchView = false;
			startAnimation(bottomTag,getImageCenterPoint(itemBottom), getBackOldPosition());
			startAnimation(topTag, getImageCenterPoint(itemTop), getBackOldPosition());
			// Set after the animations start but read only when they end, so the listener call
			// sees it.
			shouldRemoveView=true;
			return true;
		} else {
			return false;
		}	
	}
	
	private double getSpacingLength(int xLess,int yLess){
		return Math.sqrt(xLess * xLess + yLess * yLess);
	}
	/**
	 * 判断图片的位置属于上下还是左右位置，并相应做出缓慢移动到对应位置上的动作
	 * */
	public void judgeImageItemsPosition() {
		Point topPoint=getImageCenterPoint(itemTop);
		Point bottomPoint=getImageCenterPoint(itemBottom);
		
		int xLessNum=Math.abs(topPoint.x-bottomPoint.x);
		int yLessNum=Math.abs(topPoint.y-bottomPoint.y);
		
		// Example: centres at (100,300) and (400,320) give dx 300 and dy 20. The pair goes side by
		// side, the smaller x on the left.
		if(xLessNum>yLessNum){
			if(topPoint.x<=bottomPoint.x){
				startAnimation(topTag,topPoint, getCenterHorizontalLeftPoint());
				startAnimation(bottomTag,bottomPoint, getCenterHorizontalRightPoint());
			}else{
				startAnimation(bottomTag,bottomPoint, getCenterHorizontalLeftPoint());
				startAnimation(topTag,topPoint, getCenterHorizontalRightPoint());
				topIndex=1;
				bottomIndex=0;
			}
		}else{
			if(topPoint.y<=bottomPoint.y){
				startAnimation(topTag,topPoint, getCenterVerticalTopPoint());
				startAnimation(bottomTag,bottomPoint, getCenterVerticalBottomPoint());
			}else{
				startAnimation(bottomTag,bottomPoint, getCenterVerticalTopPoint());
				startAnimation(topTag,topPoint, getCenterVerticalBottomPoint());
				topIndex=1;
				bottomIndex=0;
			}
		}
		touchView = true;
		shouldRemoveView=false;
	}
	/**
	 * 得到每张图片的中心位置
	 * */
	private Point getImageCenterPoint(View itemTop) {
		// Uses layout bounds, which exclude running animation offsets. Integer division rounds
		// down.
		int centerX = (itemTop.getLeft() + itemTop
						.getRight()) / 2;
		int centerY = (itemTop.getTop() + itemTop
						.getBottom()) / 2;
		return new Point(centerX, centerY);
	}
	/**
	 * 设置对应的图片view对象对应的boxmodel配置
	 *  
	 * */
	public void setBox(Box box){
		this.box=box;
	}
	/**
	 * 得到当前图片view对应着的boxModel的位置
	 * */
	private Point getBackOldPosition() {
		// Box centre is its margin plus half its size.
		return new Point(box.getLeftMargin() + box.getWidth() / 2,
				box.getTopMargin() + box.getHeight() / 2);
	}
	/**
	 * 开始移动的动画 
	 * @param index 区分使用移动的是哪一张图片的动画
	 * @param srcPoint 目标图片移动开始的位置
	 * @param dstPoint 目标图片移动结束的位置
	 * */
	public void startAnimation(final int index,final Point srcPoint, final Point dstPoint) {
		AnimationSet as = new AnimationSet(true);
		// The translation is relative to the view's current place. Example: src (100,200) and dst
		// (150,180) move it by (50,-20) over 1000 ms.
		TranslateAnimation ta = new TranslateAnimation(0, dstPoint.x - srcPoint.x, 0, dstPoint.y
				- srcPoint.y);
		ta.setDuration(1000);
		as.addAnimation(ta);
		as.setDuration(1000);
		as.setInterpolator(AnimationUtils.loadInterpolator(mContext,
				android.R.anim.accelerate_decelerate_interpolator));
		as.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mMaskEvent = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation leaves no lasting offset, so the moved item is rebuilt at dstPoint
				// with the same bitmap and box. The old view is hidden with GONE and stays a
				// child.
				if(index==topTag){
					Bitmap bp=itemTop.getImageItemBitmap();
					ImageItem newItem= itemTop;
					itemTop=null;
					itemTop=new ImageItem(dstPoint, bp, mContext, box);
					addView(itemTop);
					newItem.setVisibility(View.GONE);
				}else{
					Bitmap bp=itemBottom.getImageItemBitmap();
					ImageItem newItem= itemBottom;
					itemBottom=null;
					itemBottom=new ImageItem(dstPoint, bp, mContext, box);
					addView(itemBottom);
					newItem.setVisibility(View.GONE);
				}
				//如果为true就回调通知移除View
				if(shouldRemoveView==true){
					touchPointerUp.touchPointerUp(imagesBackInfo);
				}
			}
		});
		if(index==topTag){
			itemTop.startAnimation(as);
		}else{
			itemBottom.startAnimation(as);
		}
	}

	private Point getCenterHorizontalLeftPoint() {
		// Both slots use itemBottom's image size. Example: scene 800 wide and image 200 wide give
		// centres at x 300 and 500, so equal-width images meet at x 400.
		return new Point(sceneWidth / 2 - itemBottom.getImageWidth() / 2, sceneHeight / 2);
	}

	private Point getCenterHorizontalRightPoint() {
		return new Point(sceneWidth / 2 + itemBottom.getImageWidth() / 2, sceneHeight / 2);
	}

	private Point getCenterVerticalTopPoint() {
		return new Point(sceneWidth / 2, sceneHeight / 2
				- itemBottom.getImageHeight() / 2);
	}

	private Point getCenterVerticalBottomPoint() {
		return new Point(sceneWidth / 2, sceneHeight / 2
				+ itemBottom.getImageHeight() / 2);
	}
	
	private boolean pointInView(ImageItem view, Point p) {
		// Bounds are inclusive, so a touch exactly on an edge counts as inside.
		if (p.x >= view.getLeft() && p.x <= view.getRight() && p.y >= view.getTop()
				&& p.y <= view.getBottom()) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setOnTouchPointerUp(IOnTouchPointerUp touchPointerUp){
		this.touchPointerUp=touchPointerUp;
	}
	
}
