/*
 * Provides the selection overlay for screenshots on top of BaseSelectView. shotPicBefore captures
 * the screen and makes it the background, so the user draws a rectangle over a frozen image.
 * doubleClick crops that rectangle from a fresh capture and stores it, while shotScreen stores the
 * whole screen and tears the view down. getFullScreen renders a view to a bitmap and paints the
 * current page image from ViewerActivity over it. storeInSD saves an education record when a page
 * is set, or writes to the device store otherwise. beforeShotScreen is shared by the capture
 * methods and recycled in onDestroy.
 */
package com.galvovex.dps.view.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.view.controlpanel.IGeneralButtonListener;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.impl.ScreenCaptureEntry;
import com.galvovex.dps.view.plugins.magicpic.MagicpicViewManager;

import org.ebookdroid.common.bitmaps.BitmapRef;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenShotSelectView extends BaseSelectView {

  private TextView mTvTips;
  
  /**
   * Decoded for every instance before the constructor body runs, and recycled in onDestroy, after
   * which this view cannot be used again.
   */
  private Bitmap ltBitmap,lbbitmap,rtbitmap,rbbitmap;
  
  {
	  ltBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.spot_lt);
	  lbbitmap=BitmapFactory.decodeResource(getResources(), R.drawable.spot_lb);
	  rtbitmap=BitmapFactory.decodeResource(getResources(), R.drawable.spot_rt);
	  rbbitmap=BitmapFactory.decodeResource(getResources(), R.drawable.spot_rb);
  }

  //当前位于第几页
  private int pageNum=-1;
  
  private Bitmap bmp;
  //保存初始截屏图片，主要是在选取矩形框时方便恢复背景
  private Bitmap beforeShotScreen=null;
  
  private SharedPreferences sp=null;
  
  private ViewGroup mViewGroup;
  private IGeneralButtonListener iHideMenusLayoutListener;
  
  public ScreenShotSelectView(Context context,ViewGroup viewGroup,IGeneralButtonListener mHideMenusLayoutListener) {
    // The size comes from the parent's LayoutParams, so viewGroup must already have them set.
    super(context,viewGroup.getLayoutParams().width,viewGroup.getLayoutParams().height);
    sp=context.getSharedPreferences("data", Activity.MODE_PRIVATE);
    mViewGroup = viewGroup;
    iHideMenusLayoutListener = mHideMenusLayoutListener;
    //同时，将该控件提到最高层
    viewGroup.requestDisallowInterceptTouchEvent(true);
    bringToFront();
    viewGroup.addView(this);
  }
  
  /**
   * This constructor leaves sp, mViewGroup and the listener unset, so storeInSD with a page set,
   * onDestroy and onConfigurationChanged need the other constructor.
   */
  public ScreenShotSelectView(Context context){
	  super(context);
  }
  
  public int getPageNum() {
	return pageNum;
  }

  public void setPageNum(int pageNum) {
	this.pageNum = pageNum;
  }

  /**
   * 设置画笔
   */
  @Override
  public void setPaint(){
    // Alpha 130 of 255 gives a translucent dark grey, which drawShadow uses to dim the area
    // outside the selection.
    mPaint.setARGB(130, 28, 28, 28);
  }
  
  /**
   * 点击选择框时保存选中区域的截图，点击区域外时提示截图不会被保存
   */
  @Override
  public void doubleClick(boolean isDirectShot) {
	// Crops and stores only when isDirectShot is true; otherwise the user is told the screenshot
	// is not saved.
	if(isDirectShot){
	  //截取选中区域
	  bmp = shotPic();
      if(null==bmp||bmp.isRecycled())
        Toast.makeText(getContext(), "截图失败", Toast.LENGTH_SHORT).show();
      else{
    	//保存并提示截图成功
        storeInSD(bmp);
        // The crop is recycled as soon as storeInSD returns.
        bmp.recycle();
        bmp=null;
		Toast.makeText(getContext(), "截图成功", Toast.LENGTH_SHORT).show();
      }
	}else{
		Toast.makeText(getContext(), "请您保存截图时点击屏幕的高亮区域，否则截图不会被保存", Toast.LENGTH_SHORT).show();
	}
	// The listener receives Finish in both branches, so the caller can end screenshot mode either
	// way.
	if(iHideMenusLayoutListener!=null) iHideMenusLayoutListener.clickEvent(IGeneralButtonListener.BtnCallbackType.Finish, R.drawable.generalbtn_printscreen_a);
  }
  
  
  /**
   * 绘制阴影区域
   */
  @Override
  public void drawShadow(Canvas canvas, int leftTopPointX,int leftTopPointY,int rightBottomPointX,int rightBottomPointY, Paint mPaint){
	  // DIFFERENCE removes the selection from the clip, so drawPaint dims everything except the
	  // rectangle; save and restore keep the clip away from later drawing.
	  canvas.save();
	  //只在选中矩形以外的区域绘制阴影
	  canvas.clipRect(leftTopPointX,leftTopPointY,rightBottomPointX,rightBottomPointY, Region.Op.DIFFERENCE);
	  canvas.drawPaint(mPaint);
	  canvas.restore();
  }
  
  @Override  
    protected void onConfigurationChanged(Configuration newConfig){  
      super.onConfigurationChanged(newConfig);    
      //屏幕旋转后将该控件提到最上层
      bringToFront();
      // The view is removed from its current parent first, because addView throws if the child
      // already has one; this re-adds it on top of mViewGroup.
      if(getContext() instanceof Activity){
        //从原父控件移除后重新加入
    	  ViewGroup parent = (ViewGroup) getParent();
    	  if(parent!=null) parent.removeView(this);
        mViewGroup.addView(this);
      }
    }  
  
  @Override
  public void onDestroy(){
	  super.onDestroy();
	  setVisibility(View.GONE);
	  if(beforeShotScreen!=null){
		  beforeShotScreen.recycle();
		  beforeShotScreen = null;
	  }
	  ltBitmap.recycle();
	  rbbitmap.recycle();
	  lbbitmap.recycle();
	  rtbitmap.recycle();
	  this.setDrawingCacheEnabled(false);
	  mViewGroup.removeView(this);
  }
  
  
  
  
  
  
  /**
   * Needs an Activity context. The screen is captured again rather than reusing the frozen
   * background. The crop is taken only when all four coordinates are nonzero and width and height
   * are nonzero; for example, a start of (100,200) and an end of (400,500) gives a 300x300 crop at
   * (100,200). Otherwise it returns null, and doubleClick reports a failure.
   */
  public Bitmap shotPic(){
	View view=((Activity) getContext()).getWindow().getDecorView();
	view.destroyDrawingCache();
    beforeShotScreen=getFullScreen(view);
    Bitmap mBitmap = null;
    if(startX!=0&&startY!=0&&endX!=0&&endY!=0&&startX!=endX&&startY!=endY)
    {
    	mBitmap =  Bitmap.createBitmap(beforeShotScreen, startX, startY, endX-startX, endY-startY);
    }
    return mBitmap;
  }
  
  /**
   * Ends with onDestroy, which recycles the capture and detaches the view, so the view cannot be
   * reused after a full-screen shot.
   */
  public void shotScreen(View view){
	beforeShotScreen = getFullScreen(view);
    if(null==beforeShotScreen||beforeShotScreen.isRecycled())
      Toast.makeText(getContext(), "截屏失败", Toast.LENGTH_SHORT).show();
    else{
      storeInSD(beforeShotScreen);
	  Toast.makeText(getContext(), "截屏成功", Toast.LENGTH_SHORT).show();
    }
    System.gc();
    this.postInvalidate();
    setVisibility(View.GONE);
    view.destroyDrawingCache();
    onDestroy();
  }
  
  /**
   * 进入矩形框选择界面前的截图代码,进行界面内的截图
   * @param view
   * @return 是否截图成功
   */
  public boolean shotPicBefore(View view){
	// On success the capture becomes the background, so the overlay shows a frozen screen while
	// the user selects; false means nothing was set.
	boolean isSuccess = false;
	beforeShotScreen = getFullScreen(view);
	if(null==beforeShotScreen)
      Toast.makeText(getContext(), "截图失败", Toast.LENGTH_SHORT).show();
    else{
      BitmapDrawable bitmap = new BitmapDrawable(beforeShotScreen);
      this.setBackgroundDrawable(bitmap);
      view.destroyDrawingCache();
      isSuccess = true;
    }
	return isSuccess;
  }
  
  /**
   * 将view绘制到位图上，并叠加当前页的图片
   */
private Bitmap getFullScreen(View view){
	  
	Bitmap bitmap = null;
	if(view!=null){
		if(MagicpicViewManager.getMagicManagerInstance().getCurrentMagicpicView()!=null){
			MagicpicViewManager.getMagicManagerInstance().getCurrentMagicpicView().addImageView();
		}
	    bitmap= Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(bitmap); 
	    c.translate(-view.getScrollX(), -view.getScrollY()); 
	    view.draw(c);
		if(mContext instanceof ViewerActivity){
			BitmapRef bmpRef = ((ViewerActivity)mContext).getCurrentPageImage();
			Bitmap bmp = bmpRef.getBitmap();
			if(bmp!=null){
				int x = (view.getWidth()-bmp.getWidth())/2;
				//去掉顶部菜单高度部分后绘制当前页图片
				int y = ((ViewerActivity)mContext).getCurrentTopMenuHeight();
				Bitmap newBmp = Bitmap.createBitmap(bmp, 0, y, bmp.getWidth(), bmp.getHeight()-y, null, false);
				c.drawBitmap(newBmp, x, y, null);
				((ViewerActivity)mContext).releasePageImage(bmpRef);
				newBmp.recycle();
			}
		}
		if(MagicpicViewManager.getMagicManagerInstance().getCurrentMagicpicView()!=null){
			MagicpicViewManager.getMagicManagerInstance().getCurrentMagicpicView().removeImageView();
		}
	}
    return bitmap;
  }
  
  /**
   * 保存截屏图片
   * @param bmp
   */
  private void storeInSD(Bitmap bmp) {
	  //指定保存在某一课程的某一页当中
	  if(pageNum>=0){
		  //存在指定页时保存为该页的记录
		  ScreenCaptureEntry sEntry=(ScreenCaptureEntry)EducationRecordManager.getRecordInstance(2);
		  sEntry.setUserId(sp.getString("user_id", null));
		  sEntry.setBookId(sp.getString("bookID", null));
		  sEntry.setBitmap(bmp);
		  sEntry.setExfcId(null);
		  JSONObject jsonObject=new JSONObject();
		  try {
			String userName=sp.getString("user_name", "XXX");
			jsonObject.put("userName", userName);
		  } catch (JSONException e) {
			e.printStackTrace();
		  }
		  sEntry.setMeta(jsonObject.toString());
		  sEntry.setName("截屏");
		  sEntry.setPageNum(pageNum);
		  sEntry.setShareState(0);
		  sEntry.setTimeCreated(System.currentTimeMillis());
		  EducationRecordManager.save(getContext(), sEntry);
	  }
	  else{
		  BitmapUtils.saveBitmapInStore(getContext(), "FounderClass_"+Formater.formatNowTime(), bmp); 
	  }
  }
}
