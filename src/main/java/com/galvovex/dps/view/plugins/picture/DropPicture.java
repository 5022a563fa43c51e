/*
 * Holds one picture bitmap and a Matrix that places it in its box, applies drag, pinch and twist
 * steps to that matrix, and draws the result on a Canvas. The constructor decodes the image and
 * builds the base matrix. translate, scale and rotate then post-multiply the matrix around a
 * tracked center while keeping mWidth, mHeight, mCenterPoint and mAngle in step, which lets check
 * hit-test touches and isBeyondMin judge the shrink.
 */
package com.galvovex.dps.view.plugins.picture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapSizeHelper;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.image.ImageActivity;

public class DropPicture{
	private static final String TAG = "DropPicture";
	private Box mBox;
	private Matrix mMatrix;
	private Paint mPaint;
	private Bitmap mBitmap;
	/**
	 * Current drawn size. It starts at the box size and is multiplied by each scale factor; check
	 * and isBeyondMin read it.
	 */
	private float mWidth,mHeight;
	/**
	 * Picture center in page coordinates. translate moves it, and rotate and scale use it as their
	 * pivot.
	 */
	private PointF mCenterPoint;
	private int isDrag;
	private Context mContext;
	private PictureView parent;
	private String mImagePath;
	private float mAngle;
	private float mMinScale=0.9f;
	private float newX, newY;
	public DropPicture(PictureView parent,Context context,String imagePathUrl,Box box,int isDragAndDrop){
		LogTag.i(TAG, "DropPicture initliazed.");
		mBox=box;
		mPaint=new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setDither(true);
		mMatrix=new Matrix();
		mImagePath=imagePathUrl;
		AndroidUtils.enDeCryption(imagePathUrl);
		// Mode 2 decodes the file at full size; other modes decode it fitted to the box size.
		if(isDragAndDrop==2){
			mBitmap=BitmapFactory.decodeFile(imagePathUrl);
		}
		else{
			mBitmap=BitmapSizeHelper.getBitmapFromPath(imagePathUrl, mBox.getWidth(), mBox.getHeight(), BitmapSizeHelper.ScalingLogic.FIT);
		}
		isDrag=isDragAndDrop;
		// isDrag must be set before this call, because initliaze reads it to decide whether to
		// offset the bitmap.
		initliaze(mBox);
		this.parent=parent;
		mContext=context;
	}
	
	public void gotoImageActivity(){
		Intent imageIntent=new Intent(mContext,ImageActivity.class);
		imageIntent.putExtra("imagePath", mImagePath);
		mContext.startActivity(imageIntent);
	}
	
	private void initliaze(Box box){
		mWidth=box.getWidth();
		mHeight=box.getHeight();
		mCenterPoint=new PointF(box.getLeftMargin()+mWidth/2,box.getTopMargin()+mHeight/2);
		mMatrix.reset();
		// In mode 2 the view spans the whole page, so the bitmap is shifted to the box margins;
		// otherwise the view itself sits at the box and the bitmap draws at its origin.
		if(isDrag==2){
			mMatrix.preTranslate(box.getLeftMargin(), box.getTopMargin());
		}
		// Stretches the bitmap to exactly the box width and height, whatever size it was decoded
		// at.
		if(mBitmap!=null)
		   mMatrix.preScale(mWidth/mBitmap.getWidth(),mHeight/mBitmap.getHeight());
	}
	
	public void reset(){
		mAngle=0;
		initliaze(mBox);
	}
	
	public void draw(Canvas canvas){
		if(mBitmap!=null)
		    canvas.drawBitmap(mBitmap, mMatrix, mPaint);
	}
	
	public void rotate(float angle){
		// Java's % keeps the sign, so mAngle stays strictly between -360 and 360.
		mAngle=(mAngle+angle)%360;
		mMatrix.postRotate(angle,mCenterPoint.x,mCenterPoint.y);
	}
	
	public void scale(float sx,float sy){
		float tempW=mWidth*sx;
		float tempH=mHeight*sx;
		// Caps growth at the bitmap's pixel size. With mWidth 100, a bitmap 200 wide and sx 3,
		// tempW is 300, so sx becomes 2 if the height ratio is not smaller, and mWidth ends at
		// 200.
		if(mBitmap!=null&&(tempW>mBitmap.getWidth()||tempH>mBitmap.getHeight())){
			sx=Math.min(mBitmap.getWidth()/mWidth, mBitmap.getHeight()/mHeight);
		}
		mWidth*=sx;
		mHeight*=sx;
		mMatrix.postScale(sx, sx,mCenterPoint.x,mCenterPoint.y);
	}
	
	public void translate(float dx,float dy){
		float tempX=mCenterPoint.x+dx;
		float tempY=mCenterPoint.y+dy;
		// Keeps the center inside the page: a center x of 50 and dx of -80 gives -30, so dx
		// becomes -50 and the center lands on 0.
		if(tempX>parent.getPageWidth()){
			dx=parent.getPageWidth()-mCenterPoint.x;
		}
		else if(tempX<0){
			dx=-mCenterPoint.x;
		}
		if(tempY>parent.getPageHeight()){
			dy=parent.getPageHeight()-mCenterPoint.y;
		}
		else if(tempY<0)
			dy=-mCenterPoint.y;
		mCenterPoint.set(mCenterPoint.x+dx, mCenterPoint.y+dy);
		mMatrix.postTranslate(dx, dy);
	}
	
	public boolean check(PointF p){
		float dx=p.x-mCenterPoint.x;
		float dy=p.y-mCenterPoint.y;
		float dl=(float)Math.sqrt(dx*dx+dy*dy);
		// Turns the touch point about the center by an offset of mAngle into newX, newY, then
		// tests that point against the half-width and half-height.
		float da=(float) Math.acos(Math.abs(dx)/dl);
		if(dy/dx<=0){
			newX=(float) (mCenterPoint.x+Math.cos(da+mAngle*Math.PI/180)*dl);
			newY=(float) (mCenterPoint.y-Math.sin(da+mAngle*Math.PI/180)*dl);
		}
		else{
			newX=(float) (mCenterPoint.x-Math.cos(da-mAngle*Math.PI/180)*dl);
			newY=(float) (mCenterPoint.y+Math.sin(da-mAngle*Math.PI/180)*dl);
		}
		LogTag.i(TAG, "da="+da+", newX="+newX+", newY="+newY);
		if(Math.abs(newX-mCenterPoint.x)<mWidth/2&&Math.abs(newY-mCenterPoint.y)<mHeight/2)
			return true;
		return false;
	}
	
	public void releaseResources(){
		if (mBitmap != null&& !mBitmap.isRecycled()) {
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}
	}
	
	public boolean isBeyondMin(){
		// With a box 200 wide and mWidth 170, scale is 0.85, which is at or below 0.9, so this
		// returns true.
		float scale = mWidth / mBox.getWidth();
		return scale <= mMinScale;
	}
}
