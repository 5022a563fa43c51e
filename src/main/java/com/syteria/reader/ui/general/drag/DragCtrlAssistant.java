/*
 * Shows a bitmap of a dragged item in a full-screen dialog, and moves, scales, fades and slides
 * that bitmap while the drag runs. The outer class builds the dialog and the inner DragView from
 * the item's bitmap and the source view's screen rect, then hands each call on to DragView. On
 * every draw, DragView offsets the source rect by the touch delta and then applies any running
 * scale, translate and alpha animations. It stores the result so getRectOnScreen can report it.
 * Each new scale or translate call replaces the previous animation of that kind, and callbacks are
 * posted to the view after the animation ends.
 */
package com.syteria.reader.ui.general.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.syteria.reader.ui.general.FullScreenDialog;
import com.syteria.util.PublicFunc;

public class DragCtrlAssistant {

	private final DragView mDragView;
	private final BitmapDrawable mDrawable;
	
	public enum Status{Normal, Actived, Dissmiss};
	private DragTarget mTarget;
	
	/**
	 * Screen rect of the source view at construction; each frame is drawn from it, and
	 * getRectOnScreen falls back to it.
	 */
	private final Rect mDragItemSrcRect;
	private final FullScreenDialog mDialog;
	/**
	 * Only its width and height are used, to cap the size that getRectOnScreen reports.
	 */
	private final Rect mDragItemHitRect;

	public DragCtrlAssistant(Context context, View sourceview, DragItem item,int touchX, int touchY) {
		
		//initialization the drawable
		Bitmap bitmap = item.getDragViewBitmap();
		mDrawable = new BitmapDrawable(bitmap);
		mDragItemSrcRect = PublicFunc.getViewRectOnScreen(sourceview);
		mDialog = new FullScreenDialog(context, true);
		// The touch point at construction becomes the down point that later moves are measured
		// against.
		mDragView = new DragView(context, new Point(touchX, touchY));
		mDialog.setContentView(mDragView);
		mDragItemHitRect = item.getHitRect();
	}

	public void showDragView(int touchX, int touchY){

		mDialog.show();
		// Grows from 1.0 to 1.1 over 300 ms at full alpha, with no callback.
		mDragView.scaleView(1.0f, 1.1f, 1.0f, 1.1f, 1.0f,1.0f, null);
	}
	
	public void setStatus(Status status){
		mDragView.setStatus(status);
	}

	public void moveDragView(int x, int y) {
		mDragView.moveDragView(x, y);
	}

	public void animateDragView(Rect rect, float toalpha, Runnable runnable) {
		mDragView.animate(rect, toalpha, runnable);

	}

	/**
	 * Fades to 0, so after this DragView ignores moves and status changes.
	 */
	public void hide(Runnable runnable){
		mDragView.hide(runnable);
	}
	
	//get method
	public DragTarget getDragTarget(){
		return mTarget;
	}
	
	//set method
	public void setDragTarget(DragTarget target) {
		mTarget = target;
	}
	
	public void remove(){
		mDialog.dismiss();
	}
	
	public Rect getRectOnScreen(){
		Rect rect = mDragView.getDrawingRectOnScreen();
		if(rect == null){
			rect = mDragItemSrcRect;
		}
		// Keeps the drawn top-left corner and takes the smaller of the hit size and drawn size on
		// each axis; for example, drawn (50,60,170,180) with a 100x80 hit rect gives
		// (50,60,150,140).
		return new Rect(rect.left, rect.top, rect.left+Math.min(mDragItemHitRect.width(),rect.width()),rect.top + Math.min(mDragItemHitRect.height(), rect.height()));
	}
	
	/**
	 * The DragView which is responsible for Bringing Around Rect and animation.
	 * Implemented by a View to get control on Alpha, Scale.
	 * Support Alpha, Scale, Move, Animate on Rect.
	 */
	private class DragView extends View{
		
		private ScaleAnimation mScaleAnimation = null;
		private AlphaAnimation  mAlphaAnimation = null;
		private Transformation mDrawingTransform = null;
		private TranslateAnimation mTranslateAnimation = null;
		private float mAlpha =1.0f;
		private boolean mHideView = false; //to avoid multiple hide call
		private Status mStatus = Status.Normal;
		
		private final Point mDownPoint;  //LocationPoint at ACTION_DOWN
		private Point mTouchPoint; //LocationPoint at ACTION_MOVE
		/**
		 * Scale factors of the last drawn frame, x then y; the next scale animation starts from
		 * them, so size changes continue smoothly.
		 */
		private float[] mScaleRate;
		/**
		 * Last drawn bounds in this view's coordinates.
		 */
		private Rect mDrawingRect;
		
		public DragView(Context context, Point touchPoint){
			
			super(context);
			mDownPoint = new Point(touchPoint);
			mTouchPoint = new Point(touchPoint);
			mScaleRate = new float[]{1.0f,1.0f};
			mDrawingTransform = new Transformation();
			//initialize the drawingRect
			mDrawingRect = new Rect(mDragItemSrcRect);
			Rect rect = PublicFunc.getViewRectOnScreen(this);
			mDrawingRect.offset(-rect.left, -rect.top);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			
			super.onDraw(canvas);
			
			//calculate the Translate of bound
			int dx = mTouchPoint.x - mDownPoint.x;
			int dy = mTouchPoint.y- mDownPoint.y;
			final Rect drawingBound = new Rect(mDragItemSrcRect);
            Rect rect = PublicFunc.getViewRectOnScreen(DragView.this);
            drawingBound.offset(-rect.left, -rect.top);
			drawingBound.offset(dx, dy);
			
			/**
			* calculate the Animation of Bound
			*/
			//calculate currentTimeInMilliseconds
			long drawingTime = AnimationUtils.currentAnimationTimeMillis(); 
			
			//calculate the Scale.
			if(mScaleAnimation != null && (!mScaleAnimation.hasEnded()||mScaleAnimation.getFillAfter())){
				
				if(!mScaleAnimation.hasStarted()){
					// The start time is set on the first drawn frame, so the 300 ms counts from
					// the first draw.
					mScaleAnimation.setStartTime(drawingTime);
				}
				float[] tempScaleRate = {1.0f, 1.0f};
				mScaleAnimation.getTransformation(drawingTime, mDrawingTransform);
				// With no pivot, the scale matrix maps point (1,1) to (sx,sy), which gives the
				// current x and y factors.
				mDrawingTransform.getMatrix().mapPoints(tempScaleRate);
				
				//apply to the bound, scale boundSize and keep the center point.
				int newWidth = Math.round((float)drawingBound.width()* tempScaleRate[0]);
				int newHeight= Math.round((float)drawingBound.height() * tempScaleRate[1]);
				int cX = drawingBound.centerX();
				int cY = drawingBound.centerY();
				// The rect is resized around its centre; for example, 100x80 centred at (200,150)
				// scaled by 1.1 becomes 110x88, giving (145,106,255,194).
				drawingBound.set(cX-newWidth/2, cY-newHeight/2, cX+newWidth/2, cY+newHeight/2);
				mScaleRate = tempScaleRate;
				// Requests another frame so the animation keeps stepping.
				invalidate();
			}
			
			//calculate the Translation
			if(mTranslateAnimation != null && (!mTranslateAnimation.hasEnded() || mTranslateAnimation.getFillAfter())){
				
				if(!mTranslateAnimation.hasStarted()){
					mTranslateAnimation.setStartTime(drawingTime);
				}
				float[] mapPoints = {0.0f,0.0f};
				mTranslateAnimation.getTransformation(drawingTime, mDrawingTransform);
				mDrawingTransform.getMatrix().mapPoints(mapPoints);
				int boundWidth = drawingBound.width();
				int boundHeight = drawingBound.height();
				// The mapped origin becomes the absolute top-left, keeping the size, so the touch
				// offset no longer applies while a translation is set.
				drawingBound.set((int)mapPoints[0], (int)mapPoints[1], (int)mapPoints[0]+boundWidth, (int)mapPoints[1]+boundHeight);
				invalidate();
			}
			
			//calculate the AlphaChanges
			if(mAlphaAnimation != null && (!mAlphaAnimation.hasEnded() || mScaleAnimation.getFillAfter())){
				
				if(!mAlphaAnimation.hasStarted()){
					mAlphaAnimation.setStartTime(drawingTime);
				}
				mAlphaAnimation.getTransformation(drawingTime, mDrawingTransform);
				mAlpha = mDrawingTransform.getAlpha();
				invalidate();
			}
			
			//keep the rect of bound
			mDrawingRect = drawingBound;
			
			//Draw the tranformated DragItem
			mDrawable.setAlpha(Math.round(mAlpha*255));
			mDrawable.setBounds(drawingBound);
			mDrawable.draw(canvas);
		}
		
		private void moveDragView(int x, int y){

			if(!mHideView){
				mTouchPoint.set(x, y);
				invalidate();
			}
		}
		
		private void hide(Runnable runnable){
			// Starts from the current scale and alpha, so the shrink continues from whatever state
			// the view is in.
			scaleView(mScaleRate[0], 0.1f, mScaleRate[1], 0.1f, mAlpha,0.0f, runnable);		
		}
		
		private void animate(Rect rect, float toalpha, Runnable runnable){
			
			//calculate relativerect
			Rect toRect = new Rect(rect);
			Rect relativeRect = PublicFunc.getViewRectOnScreen(this);
			toRect.offset(-relativeRect.left, -relativeRect.top);
			
			//calculate scalerate & translate rate
			float scaleXRate =  1.0f*rect.width() / mDrawable.getBitmap().getWidth();
			// Factors are the target size over the bitmap size; for example, a target 60 wide with
			// a 120-wide bitmap gives 0.5.
			float scaleYRate = 1.0f*rect.height() / mDrawable.getBitmap().getHeight();
			
			//begin animation.
			scaleView(mScaleRate[0], scaleXRate, mScaleRate[1], scaleYRate, mAlpha, toalpha, null);
			// Slides from the last drawn top-left corner to the target's top-left corner in view
			// coordinates.
			translateView(mDrawingRect.left, toRect.left, mDrawingRect.top, toRect.top, runnable);
		}
		
		private void setStatus(Status status){
			
			//reset Animation
			if(mStatus!=status){
				mStatus = status;
				
				//start the scale and alpha animation for the new status
				if(mStatus==Status.Normal && !mHideView){
					scaleView(mScaleRate[0], 1.1f, mScaleRate[1], 1.1f, mAlpha, 1.0f, null);
				}else if(mStatus==Status.Actived && !mHideView){
					scaleView(mScaleRate[0], 0.8f, mScaleRate[1], 0.8f, mAlpha, 0.6f, null);
				}
			}
		}
		
		private Rect getDrawingRectOnScreen(){
			Rect drawingRect = null;
			if(mDrawingRect!= null&& !mDrawingRect.isEmpty()){
				drawingRect = new Rect(mDrawingRect);
				Rect viewRect = PublicFunc.getViewRectOnScreen(this);
				// Converts from view coordinates back to screen coordinates.
				drawingRect.offset(viewRect.left, viewRect.top);
			}
			return drawingRect;
		}
		
		private void scaleView(float fromXScale, float toXScale, float fromYScale, float toYScale, float fromAlpha, float toAlpha, final Runnable runnable){
			
			// A target alpha of 0 marks the view hidden for good; a nonzero target never clears
			// the mark.
			mHideView = toAlpha == 0? true: mHideView;
			mAlphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
			mAlphaAnimation.setDuration(300);
			mAlphaAnimation.setFillAfter(true);
			mAlphaAnimation.setFillEnabled(true);
				
			//Scale
			mScaleAnimation = new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale);
			mScaleAnimation.setDuration(300);
			mScaleAnimation.setFillAfter(true);
			mScaleAnimation.setFillEnabled(true);
			// The listener sits only on the scale animation, which has the same 300 ms duration as
			// the alpha animation. The callback is posted because onAnimationEnd fires inside
			// onDraw's getTransformation call.
			Animation.AnimationListener listener = new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					
					DragView.this.post(new Runnable(){
						@Override
						public void run() {
							
							if(runnable!=null){
								runnable.run();
							}
						}
					}  );
				}
			};

			mScaleAnimation.setAnimationListener(listener);
			invalidate();
		}
		
		private void translateView(int fromXPosition, int toXPosition, int fromYPosition, int toYPosition, final Runnable runnable){
			mTranslateAnimation = new TranslateAnimation(fromXPosition, toXPosition, fromYPosition, toYPosition);
			// Initialised by hand because onDraw drives this animation directly rather than
			// through startAnimation.
			mTranslateAnimation.initialize(mDrawingRect.width(), mDrawingRect.height(), getWidth(), getHeight());
			mTranslateAnimation.setDuration(300);
			mTranslateAnimation.setFillAfter(true);
			mTranslateAnimation.setFillEnabled(true);
			Animation.AnimationListener listener = new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					
					DragView.this.post(new Runnable(){
						@Override
						public void run() {
							
							if(runnable!=null){
								runnable.run();
							}
						}
					}  );
				}
			};
			mTranslateAnimation.setAnimationListener(listener);
			invalidate();
		}
	}	
}
