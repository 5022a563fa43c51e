/*
 * Shows two images stacked at the size of the entity's bound box, with a slider indicator on the
 * edge between them. The bottom image fills the box. The top image is cut to a fraction (the init
 * ratio) of the width or height, so the bottom image shows past its edge. A touch that starts on
 * the indicator is passed to IndicatorView. Two fingers, one on the top image and one on the
 * uncovered bottom image, swap this view in its parent for a DragImagesView. The layers are
 * rebuilt from what that view returns through its pointer-up callback.
 */
package com.galvovex.dps.view.plugins.imgcmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.imcmp.ImageCompare;
import com.galvovex.cebx.internal.utils.EnDeCryption;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class ImageCompareView extends FrameLayout implements PluginView<ImageCompare>{
	private static final String TAG = "ImageCompareView";
	/**
	 * Indices into the image names array: element 0 is the top image and element 1 the bottom
	 * image.
	 */
	private static int TOP = 0, BOTTOM = 1;

	ImageCompare imageCompare;
	Context context;
	IndicatorView imageIndcator = null;
	private ImageView imageBottom = null, imageTop = null;
	DragImagesView dragView = null;
	/**
	 * Pointer indices of the finger on the top and on the bottom image. They are reset to 0 and 1
	 * on each second-finger down, may be swapped by twoPointersInImageViews, and are read on every
	 * two-finger move.
	 */
	private int topPointerIndex = 0, bottomPointerIndex = 1;
	private Bitmap bmpBottom, bmpTop;
	boolean isHorizontal;
	/**
	 * Set by an ACTION_DOWN inside the indicator's bounds and cleared on ACTION_UP; while it is
	 * set, move events go only to the indicator.
	 */
	private boolean isTouchIndicator = false;
	/**
	 * Set on any secondary pointer up and cleared only on ACTION_UP, so after one finger lifts no
	 * new two-finger drag can start until the gesture ends.
	 */
	private boolean mMaskEvent = false;
	/**
	 * Kept so destroy can put the top image back to its initial ratio size.
	 */
	private FrameLayout.LayoutParams topLayoutParams = null;
	
	private Bitmap bpIndicator;
	private Box box;
	private AnimationPair mAnimationPair; 

	public ImageCompareView(Context context) {
		super(context);

		this.context = context;

	}

	// 初始化图像对比
	@Override
	public void initialize(ImageCompare entity) {
		LogTag.w(TAG,"initialize");
		LogTag.i("", "当前的组件是图像对比");
		this.imageCompare = entity;
		this.isHorizontal = imageCompare.isHorizontal();
		this.setBackgroundColor(16);

		box = entity.getBoundBox();

		this.setLayout(box);
		// Built from the page size; playAnimation later runs it on this view.
		this.mAnimationPair = AnimationUtil.getAnimationPair(entity.getPluginAnimations(),entity.getPageWidth(), entity.getPageHeight());
		// Null means a first build, so both images are loaded from their files.
		initializeImageLayers(null);

	}

	/**
	 * Adds the bottom image, then the top image, then the indicator, and this addView order sets
	 * their stacking. With drag info, the existing ImageViews are reused, and the bitmaps and
	 * orientation come from the drag result.
	 */
	private void initializeImageLayers(DragImagesBackInfo imagesBackInfo) {
		LogTag.w(TAG,"initializeImageLayers");
		ViewGroup.MarginLayoutParams p = new MarginLayoutParams(box.getWidth(), box.getHeight());

		if(null == imagesBackInfo){
			imageBottom = new ImageView(context);
			// Both bitmaps are scaled to the box size so the two layers line up pixel for pixel.
			bmpBottom = getStandardSizeBitmap(getBitmapByPath(getImageFilePath(BOTTOM)));
			imageBottom.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			imageTop = new ImageView(context);
			bmpTop = getStandardSizeBitmap(getBitmapByPath(getImageFilePath(TOP)));
			// MATRIX draws the bitmap unscaled from the top-left, so a narrower view crops the top
			// image instead of shrinking it.
			imageTop.setScaleType(ImageView.ScaleType.MATRIX);
		}else{
			bmpBottom = imagesBackInfo.getBottomImageItem().getImageItemBitmap();
			bmpTop = imagesBackInfo.getTopImageItem().getImageItemBitmap();
			isHorizontal = imagesBackInfo.isOrientation();
		}
		imageBottom.setImageBitmap(bmpBottom);
		addView(imageBottom, p);

		imageTop.setImageBitmap(bmpTop);
		if (isHorizontal) {
			// Example: a horizontal box 400 wide with ratio 0.5 gives a top view 200 wide at full
			// height.
			topLayoutParams = new FrameLayout.LayoutParams((int) (box.getWidth() * imageCompare.getInitRatio()), box.getHeight(), Gravity.LEFT);
		} else {
			topLayoutParams = new FrameLayout.LayoutParams(box.getWidth(), (int) (box.getHeight() * imageCompare.getInitRatio()), Gravity.LEFT);
		}
		addView(imageTop, topLayoutParams);

		imageIndcator = new IndicatorView(context, isHorizontal,imageCompare.getId());
		imageIndcator.setInitRatio(imageCompare.getInitRatio());
		// With no slider image, a transparent strip still gives the user something to grab.
		if (StringUtils.isEmpty(imageCompare.getSliderImgPath())) {
			bpIndicator = getTransparentBitmap();
		} else {
			AndroidUtils.enDeCryption(imageCompare.getSliderImgPath());
			Bitmap bpScaleIndicator = BitmapUtils.getBitMap(imageCompare.getSliderImgPath());
			if (bpScaleIndicator == null)
				bpScaleIndicator = getTransparentBitmap();
			bpIndicator = bpScaleIndicator;
		}

		imageIndcator.setImageBitmap(bpIndicator);
		imageIndcator.setScaleType(ImageView.ScaleType.CENTER);
		imageIndcator.setComView(imageTop);
		imageIndcator.setBottomImageView(imageBottom);

		// Centres the indicator on the boundary. Example: box 400x300, ratio 0.5, indicator 20x300
		// horizontal gives leftMargin 200 - 10 = 190 and topMargin (300 - 300) / 2 = 0.
		LayoutParams indcatorParams = new LayoutParams(bpIndicator.getWidth(), bpIndicator.getHeight());
		indcatorParams.gravity = Gravity.LEFT;
		if (isHorizontal) {
			indcatorParams.leftMargin = (int) (box.getWidth() * imageCompare.getInitRatio() - bpIndicator.getWidth() / 2);
			indcatorParams.topMargin = (box.getHeight() - bpIndicator.getHeight()) / 2;
		} else {
			indcatorParams.leftMargin = (box.getWidth() - bpIndicator.getWidth()) / 2;
			indcatorParams.topMargin = (int) (box.getHeight() * imageCompare.getInitRatio() - bpIndicator.getHeight() / 2);
		}
		imageIndcator.setLayoutParams(indcatorParams);
		addView(imageIndcator);
	}

	/**
	 * Decodes the slider resource and scales it to a strip 20 transformed units thick, running
	 * along the box height (horizontal) or width (vertical). The source bitmap is recycled in
	 * finally after the scaled copy is made.
	 */
	private Bitmap getTransparentBitmap() {
		Bitmap bpScaleIndicator = BitmapFactory.decodeResource(getResources(), R.drawable.imgcompare_transparent_slider);
		try {
			return isHorizontal ? Bitmap.createScaledBitmap(bpScaleIndicator, AndroidUtils.transform(20), box.getHeight(), false)
			: Bitmap.createScaledBitmap(bpScaleIndicator, box.getWidth(), AndroidUtils.transform(20), false);
		} finally {
			if (bpScaleIndicator != null && !bpScaleIndicator.isRecycled()) {
				bpScaleIndicator.recycle();
			}
		}
	}

	/**
	 * Places this view in its parent at the box's margins and size.
	 */
	private void setLayout(Box box) {
		LayoutParams layoutParams = new LayoutParams(box.getWidth(), box.getHeight(), Gravity.LEFT);
		layoutParams.leftMargin = box.getLeftMargin();
		layoutParams.topMargin = box.getTopMargin();
		this.setLayoutParams(layoutParams);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);
	}

	@Override
	public void onRender() {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void destroy() {
		// Takes down any drag view still showing, puts the top image back to its initial size, and
		// resets the indicator.
		this.clearAnimation();
		if(dragView != null){
			// While the drag view is up this view is out of the parent, so the drag view's own
			// parent is used.
			((ViewGroup)dragView.getParent()).removeView(dragView);
			dragView = null;
		}
		imageTop.setLayoutParams(topLayoutParams);
		imageIndcator.initializeView();
	}

	/**
	 * Path is the image directory, the platform separator, then the name at the given index.
	 */
	private String getImageFilePath(int index) {
		String url = imageCompare.getImageDirectory() + File.separator
		+ imageCompare.getImageNames()[index];
		EnDeCryption.resDecode(url);
		return url;
	}

	/**
	 * On a missing file, falls back to the bundled default page image; the stream is closed in
	 * finally in both cases.
	 */
	private Bitmap getBitmapByPath(String path) {
		FileInputStream is = null;
		Bitmap bitmap;
		try {
			is = new FileInputStream(path);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
			LogTag.w(TAG, "根据路径读取图片失败");
			e.printStackTrace();
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.defaultpageimage);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Scales to the box size. If scaling throws (for example on a null bitmap), it returns the
	 * system gallery icon at that icon's own size.
	 */
	private Bitmap getStandardSizeBitmap(Bitmap bitmap){
		Bitmap resultBitmap;
		try {
			resultBitmap = Bitmap.createScaledBitmap(bitmap, box.getWidth(), box.getHeight(), false);
		} catch (Exception e) {
			LogTag.w(TAG,"may be the iamge file can't find causing null exception!");
			resultBitmap = BitmapFactory.decodeResource(context.getResources(),
					android.R.drawable.ic_menu_gallery);
		}
		return resultBitmap;
	}
	/**
	 * Drops the view and entity references, removes all children, then recycles each of the three
	 * bitmaps that is still live.
	 */
	@Override
	public void releaseResources() {
		LogTag.w(TAG,"releaseResources");
		imageIndcator = null;
		imageCompare = null;
		imageBottom = null;
		imageTop = null;
		this.removeAllViews();
		if(bmpTop != null && !bmpTop.isRecycled()){
			LogTag.i("", "开始销毁图像对比顶图");
			bmpTop.recycle();
			bmpTop = null;
		}
		if(bmpBottom != null && !bmpBottom.isRecycled()){
			LogTag.i("", "开始销毁图像对比底图");
			bmpBottom.recycle();
			bmpBottom = null;
		}
		
		if(bpIndicator != null && !bpIndicator.isRecycled()){
			bpIndicator.recycle();
			bpIndicator = null;
		}
	}
	
	/**
	 * Always returns true, so this view keeps getting the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogTag.w(TAG, "mMaskEvent="+mMaskEvent);
		Point p1,p2;
		final int count = event.getPointerCount();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: 
			LogTag.w(TAG, "MotionEvent.ACTION_DOWN");
			
			if(count == 1){
				int x = (int) event.getX();
				int y = (int) event.getY();
				// The hit test uses the indicator's bounds in this view's coordinates; the bottom
				// edge is excluded.
				if(x >= imageIndcator.getLeft() && x <= imageIndcator.getRight()
						&& y >= imageIndcator.getTop() && y < imageIndcator.getBottom()){
					if(getParent()!=null) {
						// Stops the parent from taking over the gesture while the slider is
						// dragged.
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					LogTag.w(TAG,"点击了游标");
					imageIndcator.onTouchEvent(event);
					isTouchIndicator = true;
				}
				
			}
			break;
		case MotionEvent.ACTION_UP:
			mMaskEvent = false;
			LogTag.w(TAG, "MotionEvent.ACTION_UP");
			
			if(isTouchIndicator){
				//点击了游标
				if(getParent()!=null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				imageIndcator.onTouchEvent(event);
				isTouchIndicator = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			LogTag.i("ImageCompareView","PointerCount="+event.getPointerCount());
			LogTag.w(TAG, "MotionEvent.ACTION_MOVE");
			if(isTouchIndicator){
				if(getParent()!=null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				imageIndcator.onTouchEvent(event);
				break;
			}
			// Two-finger moves act only once a drag view exists. Box margins are added because the
			// drag view lives in the parent and works in page coordinates.
			if (count == 2 && !mMaskEvent) {
				if(dragView != null){//第二个手指已经放下去了
					if(getParent()!=null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					int firstPointerX = box.getLeftMargin() + (int) event.getX(topPointerIndex);
					int firstPointerY = box.getTopMargin() + (int) event.getY(topPointerIndex);

					int secondPointerX = box.getLeftMargin() + (int) event.getX(bottomPointerIndex);
					int secondPointerY = box.getTopMargin() + (int) event.getY(bottomPointerIndex);
					final Point pntTop = new Point(firstPointerX, firstPointerY);
					final Point pntBottom = new Point(secondPointerX, secondPointerY);	
					LogTag.i(TAG, "dragView.updatePosition()");
					dragView.updatePosition(pntTop, pntBottom);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			LogTag.w(TAG,"MotionEvent.ACTION_POINTER_DOWN");
			// Here the two points are still in this view's coordinates; twoPointersInImageViews
			// returns them ordered top first, or null when the fingers are not placed as needed.
			if(count == 2 && !mMaskEvent){
				topPointerIndex = 0;
				bottomPointerIndex = 1;
				int firstPointerX = (int) event.getX(topPointerIndex);
				int firstPointerY = (int) event.getY(topPointerIndex);

				int secondPointerX = (int) event.getX(bottomPointerIndex);
				int secondPointerY = (int) event.getY(bottomPointerIndex);
				// 计算两个触摸点
				p1 = new Point(firstPointerX, firstPointerY);
				p2 = new Point(secondPointerX, secondPointerY);
				Point[] pnt = twoPointersInImageViews(p1, p2);
				if (pnt != null) {
					// 两个手指分别点住了两个不同的图片 产生移动关系 改变图片的层级和位置
					if(getParent()!=null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					//换算在页面坐标系中坐标
					pnt[0] = new Point(pnt[0].x + box.getLeftMargin(),pnt[0].y  + box.getTopMargin());
					pnt[1] = new Point(pnt[1].x + box.getLeftMargin(),pnt[1].y  + box.getTopMargin());
					
					// Each ImageItem is centred on its finger's page-coordinate point and carries
					// its full box-sized bitmap.
					final ImageItem itemBottom = new ImageItem(pnt[1],
							bmpBottom, context, box);
					final ImageItem itemTop = new ImageItem(pnt[0], bmpTop,
							context, box);
					dragView = new DragImagesView(context, itemTop, itemBottom,
							imageCompare.getPageWidth(),
							imageCompare.getPageHeight(), imageCompare.getId());
					dragView.setBox(box);
					// The parent is captured before this view removes itself, so the callback can
					// swap the views back.
					final ViewGroup viewGroup = (ViewGroup)getView().getParent();
					viewGroup.addView(dragView);
					dragView.bringToFront();
					dragView.setFocusable(true);  
			        dragView.setFocusableInTouchMode(true); 
					// The layers and this view leave the hierarchy, and the drag view stands in
					// for them until its callback fires.
					removeView(imageBottom);
					removeView(imageTop);
					removeView(imageIndcator);
					viewGroup.removeView(getView());
					dragView.setOnTouchPointerUp(new IOnTouchPointerUp() {

						@Override
						public void touchPointerUp(DragImagesBackInfo imagesBackInfo) {
							// The indicator reference is cleared because initializeImageLayers
							// creates a new one.
							imageIndcator = null;
							initializeImageLayers(imagesBackInfo);	
							viewGroup.addView(getView());
							viewGroup.removeView(dragView);
							dragView = null;
						}
					});
				}		
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 判定图片层级和位置 处理图片位置 view属性
			LogTag.w(TAG,"MotionEvent.ACTION_POINTER_UP");
			// If the drag view did not snap back to its old position, it settles the image order
			// and positions itself.
			if (dragView != null && !mMaskEvent) {
				if (!dragView.judgeBackOldPosition()) {
					// 已经不在回退之前位置了 判定图片层级 并处理位置关系 处理子组件层级样式属性
					dragView.judgeImageItemsPosition();
				}
			}
			// Falls through to default; the mask holds until ACTION_UP clears it.
			mMaskEvent  = true;
		default:
			break;
		}
		return true;
	}

	/**
	 * Bounds are inclusive on all four edges and compared in this view's coordinates.
	 */
	private boolean pointerInImageView(ImageView imageView, Point p) {
		if (p.x >= imageView.getLeft() && p.x <= imageView.getRight()
				&& p.y >= imageView.getTop()
				&& p.y <= imageView.getBottom())
			return true;
		return false;
	}

	// 判定触摸在图片中的位置 分情况讨论
	private Point[] twoPointersInImageViews(Point p1, Point p2) {
		Point[] pnt = null;
		if (pointerInImageView(imageTop, p1) && pointerInImageView(imageBottom, p2)) {
			// 第一个点在上面 第二个点在下面 进一步判定
			boolean rs1 = pointerIsRrightPosition(p2);
			if (rs1) {
				pnt = new Point[] { p1, p2 };
			}

		} else if (pointerInImageView(imageTop, p2) && pointerInImageView(imageBottom, p1)) {
			boolean rs2 = pointerIsRrightPosition(p1);
			if (rs2) {
				pnt = new Point[] { p2, p1 };
				// The indices stay swapped for the later ACTION_MOVE reads.
				topPointerIndex = 1;
				bottomPointerIndex = 0;
			}
		}
		return pnt;
	}

	// 判断点都是否按在规定的位置上 即 水平 点的X必须大于 上面图片的右边
	// 垂直 点的Y必须大于 上面图片的bottom
	private boolean pointerIsRrightPosition(Point p) {
		if (isHorizontal && p.x >= imageTop.getRight()) {
			return true;
		} else if (!isHorizontal && p.y >= imageTop.getBottom()) {
			return true;
		}
		return false;
	}

}
