/*
 * Shows a popup over an audio icon where the user draws over the icon image, saves the drawing as
 * a PNG beside the icon file and uses it as the play button's image. The constructor inflates the
 * layout, sets up the pen and wires the save and clear buttons. showPopupWindow must run before
 * either button is pressed, because it sets the anchor view, button, audio entity and backup file
 * name that the handlers read. Saving snapshots the drawing layer, writes it to the backup file,
 * loads that file back scaled into the button, then dismisses the popup. Clearing erases strokes,
 * deletes the backup and reloads the original play icon as the background.
 */
package com.galvovex.dps.view.plugins.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.audio.Audio;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import altanex.view.MyPaintView;
import altanex.view.PaintView;

/**
 * @ClassName: AudioPopupWindow 
 * @Description: 音频标注方框
 */
public class AudioPopupWindow {
	private Context mContext;
	private PopupWindow mPopupWindow;
	private int mWidth;
	private int mHeight;
	private Button mSaveBtn;
	private Button mClearBtn;
	private RelativeLayout mBottomLayout;
	private View mView;
	private ImageButton mPlayPauseBtn;
	private Audio mAudioEntity;
	private Bitmap mBitmap;
	private PaintView mPaintView;
	private MyPaintView myPaintView;
	private FrameLayout mFrameLayout;
	private int x;
	private int y;
	private String mFilename;
	private AudioView mAudioView;
	/**
	 * The width and height fix the popup size and are reused for placing the popup and cropping
	 * the saved snapshot.
	 */
	public AudioPopupWindow(Context context,int width,int height) {
		this.mContext=context;
		this.mWidth=width;
		this.mHeight=height;
		initPopupWindow();
		bindEvent();
	}
	
	public void initPopupWindow(){
		View view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.audio_annotation, null);
		mSaveBtn = (Button) view.findViewById(R.id.audio_annotation_save);
		mClearBtn = (Button) view.findViewById(R.id.audio_annotation_clear);
		mPaintView = (PaintView) view.findViewById(R.id.audio_annotation_paintView);
		// MyPaintView wraps the inflated PaintView so the red pen, spline strokes, alpha 170 and
		// width 14 apply to what the user draws.
		myPaintView=new MyPaintView(mPaintView,mContext);
		myPaintView.setRedPen();
		myPaintView.setShapeType("splines");				//设置画笔类型
		myPaintView.penAlphaChanged(170);					//设置笔色透明度
		myPaintView.penWidthChanged(14);					//设置笔宽度
		myPaintView.setDisallowInterceptTouchEvent(true);	//设置是否拦截手势操作
		
		mFrameLayout=(FrameLayout)view.findViewById(R.id.audio_annotation_layout);
		mBottomLayout=(RelativeLayout)view.findViewById(R.id.audio_annotation_buttons);
		// The cache is enabled here so that the save handler's getDrawingCache call can return the
		// layout with its background and strokes.
		mFrameLayout.setDrawingCacheEnabled(true);
		mFrameLayout.buildDrawingCache();
		
		mPopupWindow = new PopupWindow(view, mWidth,mHeight);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
	}
	/**
	 * Places the popup to the right of or below the anchor when the popup is wider or taller than
	 * the anchor's screen offset; otherwise it ends at the anchor's left or top edge. Example:
	 * with width 300 and an anchor 80 wide at x=200, x becomes 280; with the anchor at x=500, x
	 * becomes 200.
	 */
	private void setWindowPosition(){
		int[] loc = new int[2];
		mView.getLocationOnScreen(loc);
		if(mWidth>loc[0]){
			x=loc[0]+mView.getWidth();
		}else{
			x=loc[0]-mWidth;
		}
		if(mHeight>loc[1]){
			y=loc[1]+mView.getHeight();
		}else{
			y=loc[1]-mHeight;
		}
	}
	/**
	 * Stretches each axis on its own to the requested size. For example, a 200x100 image scaled to
	 * 64x64 uses factors 0.32 and 0.64. If the file cannot be decoded, the bundled test drawable
	 * is used instead.
	 */
	private Bitmap scaleImageFile(String filepath,int newWidth,int newHeight){
		Bitmap newbm=BitmapFactory.decodeFile(filepath);
		LogTag.i("音频", "图像的路径是:"+filepath);
		if(null==newbm){
			newbm=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.test);
		}
		
		int width=newbm.getWidth();
		int height=newbm.getHeight();
		float scaleWidth=((float)newWidth/width);
		float scaleHeight=((float)newHeight/height);
		Matrix matrix=new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bmp=Bitmap.createBitmap(newbm, 0, 0, width,height, matrix, true);
		// createBitmap may hand back the source itself when no scaling is needed
		if (bmp != newbm && null != newbm & !newbm.isRecycled()) {
			newbm.recycle();
		}
		return bmp;
	}
	
	private void bindEvent(){
		mClearBtn.setOnClickListener(onClickListener);
		mSaveBtn.setOnClickListener(onClickListener);
	}
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.audio_annotation_save:
				mBottomLayout.setVisibility(View.INVISIBLE);
				/************得到整个View的缓存************/
				Bitmap cacheBitmap1= mFrameLayout.getDrawingCache();
				mFrameLayout.setVisibility(View.INVISIBLE);
				if(cacheBitmap1!=null){
					Matrix matrix=new Matrix();
					// Takes the mWidth by mHeight region from the cache's top-left corner and
					// shrinks it by 1/mRate before writing it to the backup file.
					matrix.postScale(1/AndroidUtils.mRate, 1/AndroidUtils.mRate);
					 Bitmap bitmap2=Bitmap.createBitmap(cacheBitmap1,0,0,mWidth, mHeight,matrix, false);
					 //将bitmap2保存到SDcard中
					 saveInSDCard(bitmap2);
				}
				if(null!=cacheBitmap1&&!cacheBitmap1.isRecycled()){
					mFrameLayout.destroyDrawingCache();
				}
				//摧毁了原来图片资源，将后来音频图标资源加入
				 Box bView=mAudioEntity.getBoundBox();
				 // The icon is square, with its side set to the smaller box dimension; a 120x80
				 // box gives 80x80. It is read back from the file just saved.
				 int s=Math.min(bView.getWidth(), bView.getHeight());
				Bitmap mPlayBitmap=scaleImageFile(mFilename,s,s);
				mPlayPauseBtn.setImageBitmap(mPlayBitmap);
				dismissPopupWindow();
				break;
			case R.id.audio_annotation_clear:
				myPaintView.clearShapes();
				deleteFileInSDCard();
				// The current background bitmap is captured before the original icon replaces it,
				// and is recycled only after the reload.
				Bitmap clearBackBitmap1=((BitmapDrawable)(mFrameLayout.getBackground())).getBitmap();
				mFrameLayout.setBackgroundDrawable(null);
				BitmapUtils.loadBitmapByPx(mFrameLayout, mAudioEntity.getPlayIcon());
				if(null!=clearBackBitmap1&&!clearBackBitmap1.isRecycled()){
					clearBackBitmap1.recycle();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The backup is named bak_annotation.png and sits in the play icon's directory, so
	 * /a/b/play.png maps to /a/b/bak_annotation.png. An earlier saved drawing is shown in place of
	 * the original icon.
	 */
	public void showPopupWindow(AudioView audioView, View view,ImageButton mPlayPauseBtn,Audio mAudioEntity){
		this.mView=view;
		this.mPlayPauseBtn=mPlayPauseBtn;
		this.mAudioView = audioView;
		this.mAudioEntity = mAudioEntity;
		File f=new File(this.mAudioEntity.getPlayIcon());
		mFilename=(new StringBuilder(String.valueOf(f.getParent()))).append(File.separatorChar).append("bak_annotation.png").toString();
		this.mBottomLayout.setVisibility(View.VISIBLE);
		setWindowPosition();
		mFrameLayout.setBackgroundDrawable(null);
		File file = new File(mFilename);
		if(file.exists()){
			BitmapUtils.loadBitmapByPx(mFrameLayout, mFilename);
		}else{
			BitmapUtils.loadBitmapByPx(mFrameLayout, this.mAudioEntity.getPlayIcon());
		}
		mFrameLayout.setVisibility(View.VISIBLE);
		mPopupWindow.showAtLocation(this.mView, Gravity.NO_GRAVITY, x, y);
	}
	//注意此处在popupwindow摧毁前，把背景干掉
  public void dismissPopupWindow(){
	  // Detaching the background and clearing its callback before releasing it keeps the drawable
	  // from pointing back at the layout. The button and entity references are cleared, so the
	  // next showPopupWindow must supply them again.
	  if(mFrameLayout!=null){
		  Drawable background=mFrameLayout.getBackground();
		  if(background!=null){
			  try{
		    	mFrameLayout.setBackgroundDrawable(null); 
		    	background.setCallback(null);
		    	AndroidUtils.releaseResourceOfBitmapDrawable((BitmapDrawable)background);
			  }catch(Exception e){
				  e.printStackTrace();
			  }
			  mBitmap=null;
			  mPlayPauseBtn = null;
			  mAudioEntity = null;
			  mPopupWindow.dismiss();
		  }
        
	  }
	
   }
  /**
   * 删除SD卡下的标注文件备份
   */
  private void deleteFileInSDCard(){
	  File f = new File(mFilename);
	  if (f.exists()){
		  f.delete();
	  }
  }
  /**
   * Creates or overwrites the backup file and writes lossless PNG. If the file cannot be opened,
   * it returns without writing anything.
   */
  private void saveInSDCard(Bitmap mBitmap){
		File f = new File(mFilename);
		FileOutputStream fOut = null;
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
  /**
   * @Title: releaseResource 
   * @Description: 释放资源
   */
  public void releaseResource() {
	  // Once this runs, the popup and layout fields are null, so it belongs only at final teardown
	  // and never before another showPopupWindow.
	  mPopupWindow=null;
	  myPaintView.clearShapes();
	  if (mFrameLayout!=null) {
		  mFrameLayout.destroyDrawingCache();
	  }
	  mFrameLayout=null;
	  mPaintView.destroyDrawingCache();
	  mView = null;
	  mAudioEntity = null;
	  if (null != mBitmap && !mBitmap.isRecycled()) {
		mBitmap.recycle();
		mBitmap = null;
	  }
	  mBottomLayout =null;
	  mPlayPauseBtn = null;
  }
}
