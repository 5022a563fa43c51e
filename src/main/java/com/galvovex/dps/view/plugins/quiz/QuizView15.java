/*
 * Shows a quiz plugin as a fixed placeholder image that fills the plugin's bounding box; tapping
 * the image starts QuizActivity with the entity's index location, id and page index. Like
 * QuizView, it builds an animation pair for playAnimation and registers itself as the current
 * view, here with QuizManager15, when rendered. destroy and releaseResources remove and destroy a
 * web view only when mWebView holds one.
 */
package com.galvovex.dps.view.plugins.quiz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.quiz.QUIZ;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.html5.HTML5WebView;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;

/**
 * QUIZ 插件：显示一张图片，点击后跳转到 QuizActivity 页面
 */
public class QuizView15 extends PluginFrameLayout implements PluginView<QUIZ>{
	

	private Context mContext;

	private static final String TAG = "QuizView";
	private QUIZ mEntity;
	private AnimationPair mAnimationPair;
	private ProgressDialog mProgressIndicator;
	public HTML5WebView mWebView;
	private FrameLayout mWebViewLayout;
	
	private ImageView mImageView;
	private Bitmap mBitmap;

	public QuizView15(Context context) {
		super(context);
		mContext = context;
		mProgressIndicator = new ProgressDialog(mContext);
		mProgressIndicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	@Override
	public void initialize(QUIZ entity) {
		// The image fills this frame, whose own size comes from the bounding box set in setLayout.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT,Gravity.LEFT);
        mImageView = new ImageView(mContext);
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.test_plugin);
		mImageView.setImageBitmap(mBitmap);
		// FIT_XY stretches the bitmap over the whole box whatever its aspect ratio.
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setLayoutParams(lp);
        addView(mImageView);
        // The listener is a field initializer, so it already exists when initialize runs.
        mImageView.setOnClickListener(mVClickListener);
		
		mEntity = entity;
		mAnimationPair = AnimationUtil.getAnimationPair(entity
				.getPluginAnimations(), entity.getPageWidth(), entity
				.getPageHeight());
		setLayout(entity.getBoundBox());
	}
	
	/**
	 * Reads mEntity on each click, so initialize must have run first; the activity receives the
	 * extras "Index_Loc", "plugin_id" and "page_index".
	 */
	View.OnClickListener mVClickListener = new View.OnClickListener() {
		
	    public void onClick(View v) {
	    	Intent intent = new Intent(mContext,QuizActivity.class);
	    	Bundle mbundle = new Bundle();
	    	mbundle.putString("Index_Loc", mEntity.getIndex_Loc());
	    	mbundle.putInt("plugin_id", mEntity.getId());
	    	mbundle.putInt("page_index", mEntity.getPageIndex());
	    	intent.putExtras(mbundle);
	    	mContext.startActivity(intent);
	    }  
	  };
	
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onRender() {
		// Marks this view as the current quiz in the QuizManager15 singleton each time it is
		// rendered.
		QuizManager15.getQuizManagerInstance().setCurrentQuizView(this);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void destroy() {
		getView().clearAnimation();
		// Removes the web view's layout from this frame before destroying it, then clears the
		// field so releaseResources does nothing afterwards.
		if(mWebView!=null){
			removeView(mWebViewLayout);
			mWebView.destroy();
			mWebView = null;
		}
	}

	@Override
	public void releaseResources() {
		if(mWebView!=null){
			removeView(mWebViewLayout);
			mWebView.destroy();
			mWebView = null;
		}
	}

	/**
	 * Sizes and positions this view from the plugin's bounding box, left-aligned with its margins.
	 */
	private void setLayout(Box box) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(box.getWidth(), box
				.getHeight(), Gravity.LEFT);
		layoutParams.leftMargin = box.getLeftMargin();
		layoutParams.topMargin = box.getTopMargin();
		setLayoutParams(layoutParams);

	}

	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);
	}
}
