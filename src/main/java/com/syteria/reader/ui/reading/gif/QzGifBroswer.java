/*
 * Shows a GIF image at the size given by its GifImage, with a tap mark centred on top of it. The
 * constructor measures the layout and places the overlays, and startGifShow must be called
 * afterwards to attach the GifDrawable. Until that call, mGifDrawable is null and mIsGifOk is
 * false. In the click model, the GIF stays paused until the user taps it or the centre mark, and
 * it pauses again after each loop. pauseCalloutGif brings the mark back and pauses playback, so
 * the viewer returns to the state it had before the first tap.
 */
package com.syteria.reader.ui.reading.gif;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syteria.core.ui.UiUtils;
import com.syteria.reader.domain.document.GifImage;
import com.syteria.reader.ui.reading.QzeGifView;
import com.syteria.readercore.R;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

public class QzGifBroswer extends FrameLayout implements View.OnTouchListener
{
	private GifImage mGifImage;
	private QzeGifView mQzeGifView;
	private ImageView mCenterImage;
	private ImageView mBottomImage;
	private QzeGifView.GifModel mGifModel;
	/**
	 * Distance in dp between the bottom button and the right and bottom edges; it is passed
	 * through UiUtils.dip2px before use.
	 */
	private final int BOTTOM_IMAGE_MARGIN = 15;
	private final String CENTER_IAMGE_TAG = "centerImage";
	private final String BOTTOM_IAMGE_TAG = "fangda";
	private GifDrawable mGifDrawable;
	/**
	 * Stays false until startGifShow has set mGifDrawable, so onTouch cannot start a null
	 * drawable.
	 */
	private boolean mIsGifOk;
	public QzGifBroswer(Context context,GifImage gifImage)
	{
		super(context);
		initView(gifImage);
}
	private void initView(GifImage gifImage)
	{
		mIsGifOk = false;
        int pageHeight = gifImage.getHeight();
        int pageWidth = gifImage.getWidth();
        // Measuring with EXACTLY specs fixes getMeasuredWidth and getMeasuredHeight to the GIF's
        // size before any layout pass, and the overlay positions below are computed from them.
        measure(	MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
				    MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
        this.mGifImage = gifImage;
        mQzeGifView = new QzeGifView(getContext());
        mQzeGifView.setX(0);
        mQzeGifView.setY(0);
        mQzeGifView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        addView(mQzeGifView);
        
        Drawable cencenterImageDrawable = getResources().getDrawable(R.drawable.image_reading_tap_mark_gif);
        int centerImgaeWidth = cencenterImageDrawable.getIntrinsicWidth();
        int centerImgaeHeight = cencenterImageDrawable.getIntrinsicHeight();
        Rect centerImageRect = new Rect();
        // Centres the mark; for example, a 400 px wide page and an 80 px wide drawable give left =
        // (400 - 80) / 2 = 160.
        centerImageRect.left = (getMeasuredWidth()-centerImgaeWidth)/2;
        centerImageRect.top = (getMeasuredHeight()-centerImgaeHeight)/2;
        centerImageRect.right = centerImageRect.left + centerImgaeWidth;
        centerImageRect.bottom = centerImageRect.top + centerImgaeHeight;
        mCenterImage = new ImageView(getContext());
        mCenterImage.setImageDrawable(cencenterImageDrawable);
        mCenterImage.setX(centerImageRect.left);
        mCenterImage.setY(centerImageRect.top);
        mCenterImage.setLayoutParams(new FrameLayout.LayoutParams(centerImageRect.width(),centerImageRect.height()));
        addView(mCenterImage);
        mCenterImage.setTag(CENTER_IAMGE_TAG);
        mCenterImage.setOnTouchListener(this);
        
        Drawable bottomImageageDrawable = getResources().getDrawable(R.drawable.button_reading_gif_fangda);
        int bottomImageageWidth = bottomImageageDrawable.getIntrinsicWidth();
        int bottomImageageHeight = bottomImageageDrawable.getIntrinsicHeight();
        Rect bottomImageageRect = new Rect();
        // Anchors the button to the lower right corner: page width minus drawable width minus the
        // margin in pixels, and likewise for the top edge.
        bottomImageageRect.left = getMeasuredWidth() - bottomImageageWidth - UiUtils.dip2px(getContext(), BOTTOM_IMAGE_MARGIN);
        bottomImageageRect.top = getMeasuredHeight() - bottomImageageHeight - UiUtils.dip2px(getContext(), BOTTOM_IMAGE_MARGIN);
        bottomImageageRect.right = bottomImageageRect.left + bottomImageageWidth;
        bottomImageageRect.bottom = bottomImageageRect.top + bottomImageageHeight;
        mBottomImage = new ImageView(getContext());
        mBottomImage.setImageDrawable(bottomImageageDrawable);
        mBottomImage.setX(bottomImageageRect.left);
        mBottomImage.setY(bottomImageageRect.top);
        mBottomImage.setLayoutParams(new FrameLayout.LayoutParams(bottomImageageRect.width(),bottomImageageRect.height()));
        mBottomImage.setTag(BOTTOM_IAMGE_TAG);
        mBottomImage.setOnTouchListener(this);
        // The book's integer model code maps 0 to static display and 1 to click-to-play, and any
        // other value maps to the unknown model.
        if(0 == gifImage.getGifModel())
        {
        	mGifModel = QzeGifView.GifModel.QZE_SHOW_GIF_STATIC;
        }else if(1 == gifImage.getGifModel())
        {
        	mGifModel = QzeGifView.GifModel.QZE_SHOW_GIF_CLICK;
        }else
        {
        	mGifModel = QzeGifView.GifModel.QZE_SHOW_GIF_UNKNOW;
        }
	}
	public void startGifShow()
	{
		// The drawable comes from the GifImage only at this point, which is why the click handling
		// and onTouch depend on this call having run.
		mGifDrawable = mGifImage.getGifDrawable();
		mQzeGifView.setImageDrawable(mGifDrawable);
		mQzeGifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mIsGifOk = true;
		// Values 0 and 2 hide both overlays and leave the GIF playing as the drawable plays it.
		// Value 1 sets up click-to-play.
		switch (mGifModel.getValue()) 
		{
		case 0:
		case 2:
			mCenterImage.setVisibility(View.GONE);
			mBottomImage.setVisibility(View.GONE);
			break;
		case 1:
			onceGifAndClick();
		default:
			break;
		}
	}
	private void onceGifAndClick()
	{
		// Pausing at once keeps the GIF on its first frame until the user acts. The completion
		// listener pauses it again after each loop, so every tap plays exactly one pass.
		mGifDrawable.pause();
		mGifDrawable.addAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationCompleted(int loopNumber) 
			{
				mGifDrawable.pause();
			}
		});
		mQzeGifView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Tapping the GIF toggles between pause and play. Starting playback also fades out
				// the centre mark if it is still shown.
				if(mGifDrawable.isPlaying())
				{
					mGifDrawable.pause();
				}else
				{
					mGifDrawable.start();
					//隐藏按钮
					if(mCenterImage.getVisibility() == View.VISIBLE)
					{
						hideViewAnimation(mCenterImage);
					}
				}
			}
		});
	}
	public void dealloc() {
	}
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(CENTER_IAMGE_TAG.equals(v.getTag()))
		{
			// Returning true for ACTION_DOWN claims the gesture, so the matching ACTION_UP is
			// delivered to this listener as well.
			if(MotionEvent.ACTION_DOWN == event.getAction())
			{
				return true;
			}else if(MotionEvent.ACTION_UP == event.getAction())
			{
				// Ignores taps that arrive before startGifShow; the mark is still consumed.
				if(this.mIsGifOk)
				{
					mGifDrawable.start();
					this.hideViewAnimation(mCenterImage);
				}
				return true;
			}else
			{
				return false;
			}
		}else if(BOTTOM_IAMGE_TAG.equals(v.getTag()))
		{
			return false;
		}else
		{
			return false;
		}
	}
	private void hideViewAnimation(final ImageView imageview)
	{
		// Fades from opaque to transparent over 200 ms. The animation does not keep its end state,
		// so the view is set to GONE when it ends, or it would show again.
		AlphaAnimation newAnimation=new AlphaAnimation(1.0f, 0.0f);
		newAnimation.setDuration(200);
		newAnimation.setAnimationListener(new Animation.AnimationListener(){
			public void  onAnimationStart(Animation animation)
			{
				
			}
			public void  onAnimationRepeat(Animation animation)
			{
				
			}
			public void  onAnimationEnd(Animation animation)
			{
				animationDidStop(imageview);
			}
		});
		imageview.startAnimation(newAnimation);
	}
	protected void animationDidStop(ImageView imageview)
	{
		imageview.setVisibility(View.GONE);
	}
	public void pauseCalloutGif()
	{
		// Applies only to the click model once a drawable exists; it re-shows the tap mark so the
		// next tap resumes playback.
		if(mGifModel == QzeGifView.GifModel.QZE_SHOW_GIF_CLICK && mGifDrawable!=null)
		{
			mCenterImage.setVisibility(View.VISIBLE);
			if(mGifDrawable.isPlaying()){
				mGifDrawable.pause();
			}
		}
	}
}
