/*
 * Overlays a gallery's swipeable picture view with a hint icon and, when not looping, a bottom
 * seek bar. initView must be called once with the gallery and its bounds. It builds an adapter
 * over the gallery's pictures, keeps the seek bar and picture index in step in both directions,
 * and fades out the hint on the first touch. setFlagShowing brings the hint back, picking its
 * drawable from the loop mode and the seek bar position.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.syteria.reader.domain.document.Gallery;
import com.syteria.readercore.R;
import com.syteria.util.PublicFunc;

/**
 * 展示图集使用的自定义view
 * @ClassName: SequenceLayout
 */
public class SequenceLayout extends FrameLayout {

	private ImageView imageView;   		//图片视图显示控件
	public SeekBar sb_seekBar;     		//拖动条显示控件
	/**
	 * Copied from gallery.mSlideStatus in initView; true means the pictures wrap around.
	 */
	private boolean mLoop;
    private Gallery mGallery;  
    private SequenceImageView.TouchListener touchListener;	//touch事件监听
    private SequenceImageView.SequenceBaseAdapter mAdapter;	//适配器
    /**
     * True while the hint icon is showing, so the next touch fades it; the fade's end clears it.
     */
    public boolean isFlagNeedShow = true;
    
    public SequenceLayout(Context context) {
        super(context);
    }
    
    public SequenceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SequenceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 初始化视图
     * @param context 上下文
     * @param gallery 图集
     * @param galleryBounds 显示区域
     * @param pageView 视图
     */
    public void initView(Context context, final Gallery gallery, Rect galleryBounds, DocPageView pageView){
		this.mGallery = gallery;
		this.mLoop = gallery.mSlideStatus;
		
		LayoutParams iv_layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams se_layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iv_layoutParams.gravity = Gravity.CENTER;
		se_layoutParams.gravity = Gravity.CENTER;
		// 图片视图
		mSequenceImageView = new SequenceImageView(getContext(), gallery, pageView);
		// Added without requesting a layout, then measured and placed at galleryBounds by hand.
		addViewInLayout(mSequenceImageView, getChildCount(), se_layoutParams, true);
		mSequenceImageView.measure(MeasureSpec.makeMeasureSpec(galleryBounds.width(), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(galleryBounds.height(), MeasureSpec.EXACTLY));
		mSequenceImageView.layout(galleryBounds.left, galleryBounds.top, galleryBounds.right, galleryBounds.bottom);
		mAdapter = new SequenceImageView.SequenceBaseAdapter() {
			
			@Override
			public int getTotalPage() {
				return gallery.getPictureCount();
			}
			
			/**
			 * 取Bitmap项
			 */
			@Override
			public Bitmap getBitmapItem(int bitmapPage) {
				return gallery.getPicture(bitmapPage).getPictureBitmapByIndex();
			}
		};
		// setAdapter shows picture 0 at once.
		mSequenceImageView.setAdapter(mAdapter);
		
		// 指引图标视图
		imageView = new ImageView(context);
		addView(imageView, iv_layoutParams);
		imageView.setEnabled(false);

		LayoutParams pb_LayoutParams = new LayoutParams(
				galleryBounds.width(), LayoutParams.WRAP_CONTENT);
		pb_LayoutParams.gravity = Gravity.BOTTOM;
		// 底部样式布局视图
		FrameLayout pb_frameLayout = (FrameLayout) inflate(context, R.layout.layout_sequence_layout_progressbar, null);
		sb_seekBar = (SeekBar) pb_frameLayout.findViewById(R.id.pb_sequence_layout_progressbar);
		// The max is count minus one, so progress equals the picture index; 8 pictures give 0 to
		// 7.
		sb_seekBar.setMax(gallery.getPictureCount() - 1);
		pb_frameLayout.setEnabled(false);
		addView(pb_frameLayout, pb_LayoutParams);

		// 设置指引视图的样式
		int resId;
		if (mLoop) {
			resId = R.drawable.image_reading_pan_mark_gif_middle;
			// Loop mode hides the whole seek bar panel.
			pb_frameLayout.setVisibility(View.GONE);
		} else {
			// 非循环模式，需要处理头部（右翻页）
			resId = R.drawable.image_reading_pan_mark_gif_right;
		}
		imageView.setImageResource(resId);
		// 设置进度条监听
		sb_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags change the picture, so setProgress from onActionMove, which
				// reports fromUser false, does not feed back into the image view.
				if(fromUser){
					mSequenceImageView.setImageBitmap(mAdapter.getBitmapItem(progress));
					mSequenceImageView.setCurPageIndex(progress);
					// Fires down and then up, as a tap would, so that a seek also fades the hint.
					// touchListener is assigned further down but before any drag can reach this.
					touchListener.onActionDown();
					touchListener.onActionUp(progress);
				}
			}
		});
		// touch事件监听接口
		touchListener = new SequenceImageView.TouchListener() {

			/**
			 * 按下（开始）事件
			 */
			@Override
			public void onActionDown() {
				// Starts the fade only while the hint is still showing.
				if (isFlagNeedShow) {
					imageView.startAnimation(PublicFunc.hideViewAlphaAnimation(new Runnable() {
						@Override
						public void run() {
							imageView.setVisibility(View.INVISIBLE);
							isFlagNeedShow = false;
						}
					}));
				}
			}

			/**
			 * 松手（结束）事件
			 */
			@Override
			public void onActionUp(int bitmapPage) {
			}

			/**
			 * 移动事件
			 */
			@Override
			public void onActionMove(int bitmapPage) {
				// The seek bar follows the swipe so that both show the same picture.
				sb_seekBar.setProgress(bitmapPage);
			}
		};
		mSequenceImageView.setTouchListener(touchListener);
	}
	
    /**
     * Set in initView and null until then.
     */
    private SequenceImageView mSequenceImageView;

    
    public void setFlagShowing(){
    	int resId;
		if(mLoop){
			resId = R.drawable.image_reading_pan_mark_gif_middle;
		}else{
			// First picture shows the right arrow, last shows the left, and any other shows the
			// middle mark. A single picture matches the first branch and gets the right arrow.
			int position = sb_seekBar.getProgress();
			if(position == 0){
				resId = R.drawable.image_reading_pan_mark_gif_right;
			}else if(position == mGallery.getPictureCount() - 1){
				resId = R.drawable.image_reading_pan_mark_gif_left;
			}else{
				resId = R.drawable.image_reading_pan_mark_gif_middle;
			}
		}
		imageView.setImageResource(resId);
		isFlagNeedShow = true;
    	imageView.setVisibility(View.VISIBLE);
    }
	}
