/*
 * Shows a magic picture plugin: a static bitmap under which a cocos2d snow scene plays on one GL
 * surface that every instance shares through MagicpicViewManager. Only the view the manager
 * records as current holds that surface. doActive moves it into this view's layout when several
 * views exist. A handler polls the surface state and removes the covering image once the surface
 * is ready. onRender, destroy and releaseResources handle activation, pause and teardown of the
 * scene and sprites. Page slide events put the image back over the surface while sliding and
 * remove it after a completed slide.
 */
package com.galvovex.dps.view.plugins.magicpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.magicpic.MagicPicture;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.IPageViewEventListener;
import com.galvovex.dps.view.plugins.common.PluginView;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;

public class MagicPicView extends FrameLayout implements PluginView<MagicPicture>, SurfaceHolder.Callback, IPageViewEventListener {

	private static final String TAG = "MagicPicView";

	/**
	 * onRender builds and runs the snow scene only while this is true. destroy and
	 * releaseResources reset it.
	 */
	protected boolean allowActivie = false;

	private MagicpicViewManager mMagicManager;

	private MagicPicture mMagicPicture;

	protected ImageView mImageView;

	/**
	 * This view is added after mLayout, so it draws above mLayout until onRender brings mLayout to
	 * the front.
	 */
	private ImageView mLayouBackgroudImageView;

	/**
	 * Holds the image view and, when this view is active, the shared GL surface beneath it.
	 */
	protected FrameLayout mLayout;

	private AnimationPair mAnimationPair;

	private ReaderLayout mReaderLayout;

	/**
	 * destroy sets this after pausing an active view, so the next onRender resumes the manager
	 * instead of requesting activation again.
	 */
	private boolean isCanResume = false;

	// 0: initial, 2: surface created, 3: image view removed and GL surface shown
	private int surfaceStated = 0;

	/**
	 * Counts the message 2 polls that found the surface not ready. It resets once it exceeds 1.
	 */
	private int checkSurfaceViewCount = 0;

	private Bitmap mBitmap;

	/**
	 * Lets message 1 skip calling onRender when onRender already ran with activation allowed.
	 */
	private boolean hasAttachView = false;

	private CCSnowView mCCSnowView = null;

	private CCScene mCCScene = null;

	protected CCDirector mCCDirector = null;

	View.OnClickListener clickListener;

	private Context mContext;

	private GestureDetector mGestureDetector;

	public MagicPicView(Context context) {
		super(context);
		mContext = context;
		// A tap while the current view's surface is shown (state 3) puts that view's image back
		// into its layout. It then asks the manager to activate this view one second later through
		// message 0.
		clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((mMagicManager.mCurrentMagicPicView != null) && (mMagicManager.mCurrentMagicPicView.getSurfaceStated() == 3)) {
					if (mMagicManager.mCurrentMagicPicView.mImageView != null && mMagicManager.mCurrentMagicPicView.mImageView.getParent() != null) {
						ViewGroup parent = (ViewGroup) mMagicManager.mCurrentMagicPicView.mImageView.getParent();
						parent.removeView(mMagicManager.mCurrentMagicPicView.mImageView);
					}
					mMagicManager.mCurrentMagicPicView.mLayout.addView(mMagicManager.mCurrentMagicPicView.mImageView);
					allowActivie = true;

					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessageDelayed(msg, 1000);
				}

			}
		};
	}

	@Override
    public void initialize(MagicPicture entity) {
		mMagicPicture = entity;
		// The manager is shared, so mCurrentMagicPicView and its static flags are common to all
		// views.
		mMagicManager = MagicpicViewManager.getMagicManagerInstance();
		mAnimationPair = AnimationUtil.getAnimationPair(entity.getPluginAnimations(), entity.getPageWidth(), entity.getPageHeight());
		mImageView = new ImageView(mContext);
		mLayouBackgroudImageView = new ImageView(mContext);
		mCCDirector = CCDirector.sharedDirector();

		setLayout(entity.getBoundBox());

		mLayout = new FrameLayout(mContext);
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
		mLayout.setLayoutParams(lp);

		// The file goes through enDeCryption before it is decoded, and destroy runs encodeRes on
		// the same path.
		AndroidUtils.enDeCryption(entity.getImageLoc());
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// ARGB_4444 takes two bytes per pixel, so a 400x300 image needs 240,000 bytes.
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		// decodeFile returns null when the file cannot be decoded, and the image views then show
		// nothing.
		mBitmap = BitmapFactory.decodeFile(entity.getImageLoc(), options);

		// The touch listener reads mGestureDetector only when a touch arrives, so creating the
		// detector later in this method is enough.
		createSurfaceView(lp);

		mImageView.setImageBitmap(mBitmap);
		mImageView.setLayoutParams(lp);
		mImageView.setOnClickListener(clickListener);

		mLayouBackgroudImageView.setImageBitmap(mBitmap);
		mLayouBackgroudImageView.setLayoutParams(lp);
		mLayouBackgroudImageView.setOnClickListener(clickListener);

		mLayout.addView(mImageView);

		addView(mLayout);
		addView(mLayouBackgroudImageView);
		mGestureDetector = new GestureDetector(mContext, new GestureDetectorListener());

		// Each initialized view adds one to the shared count, and releaseResources subtracts it.
		// The count decides whether the surface must move between layouts.
		MagicpicViewManager.updateViewsCount(1);
		setSurfaceStated(0);
	}

	public void createSurfaceView(FrameLayout.LayoutParams lp) {
		// Only the first view creates the surface and registers itself as the holder callback, so
		// surfaceCreated and surfaceDestroyed run on that instance and act on the manager's
		// current view. The touch listener below is replaced by every view.
		if (MagicpicViewManager.mGLSurfaceView == null) {
			MagicpicViewManager.mGLSurfaceView = new CCGLSurfaceView(mContext);
			MagicpicViewManager.mGLSurfaceView.getHolder().addCallback(this);
			MagicpicViewManager.mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
			MagicpicViewManager.mGLSurfaceView.setLayoutParams(lp);
			// attach the openglView to mCCDirector
			if (mCCDirector == null) {
				mCCDirector = CCDirector.sharedDirector();
			}
			// At an mRate of 2 or more the surface is attached with an explicit 1.0 argument.
			// Lower rates use the plain attach.
			if (AndroidUtils.mRate < 2.0f) {
				mCCDirector.attachInView(MagicpicViewManager.mGLSurfaceView);
			} else {
				mCCDirector.attachInView(MagicpicViewManager.mGLSurfaceView, 1.0f);
			}
			// One frame every 1/60 s, about 16.7 ms.
			mCCDirector.setAnimationInterval(1.0f / 60.0f);

		}
		MagicpicViewManager.mGLSurfaceView.setOnTouchListener(new OnTouchListener() {

			@Override
            public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
	}

    public int getPluginId() {
		return mMagicPicture.getId();
	}

	/**
	 * Both accessors lock this instance, so a state written by one caller is seen by any thread
	 * that reads it.
	 */
	private synchronized void setSurfaceStated(int surfaceStated) {
		this.surfaceStated = surfaceStated;
		LogTag.w(TAG, "mSurfaceViewCreate=" + surfaceStated);
	}

	public synchronized int getSurfaceStated() {
		return surfaceStated;
	}

	private void setLayout(Box box) {
		LayoutParams rootParams = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight(), Gravity.LEFT);
		rootParams.leftMargin = box.getLeftMargin();
		rootParams.topMargin = box.getTopMargin();
		setLayoutParams(rootParams);
	}

	/**
	 * A View can have only one parent and addView throws IllegalStateException otherwise. So the
	 * shared surface and the current image view are detached first, then added to this layout with
	 * the image last so it draws on top.
	 */
	public void doActive() {
		// remove glSurfaceView
		if (MagicpicViewManager.mGLSurfaceView != null && MagicpicViewManager.mGLSurfaceView.getParent() != null) {
			ViewGroup parent = (ViewGroup) MagicpicViewManager.mGLSurfaceView.getParent();
			parent.removeView(MagicpicViewManager.mGLSurfaceView);
		}
		// remove currentImageView
		if (mMagicManager.mCurrentMagicPicView.mImageView != null && mImageView.getParent() != null) {
			ViewGroup parent = (ViewGroup) mMagicManager.mCurrentMagicPicView.mImageView.getParent();
			parent.removeView(mMagicManager.mCurrentMagicPicView.mImageView);
		}
		// The current view's image view is given this view's bitmap, so it shows this page's
		// picture.
		mMagicManager.mCurrentMagicPicView.mImageView.setImageBitmap(mBitmap);
		if (MagicpicViewManager.mGLSurfaceView != null) {
			mLayout.addView(MagicpicViewManager.mGLSurfaceView);
		}

		if (mMagicManager.mCurrentMagicPicView.mImageView != null) {
			mLayout.addView(mMagicManager.mCurrentMagicPicView.mImageView);
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onRender() {
		LogTag.w(TAG, "onRender()=" + mMagicPicture.getPageIndex());
		// mContext must be a ReaderActivity, or the cast throws ClassCastException.
		mReaderLayout = ((ReaderActivity) mContext).getReaderLayout();
		mReaderLayout.addPageViewEventListener(this);

		// A view paused by destroy resumes when no view is active. A view not yet allowed requests
		// activation through message 1. Otherwise nothing is requested.
		if (isCanResume && !MagicpicViewManager.IS_EXIST_ACTIVED_MAGICPIC_VIEW) {
			mMagicManager.mCurrentMagicPicView = this;
			MagicpicViewManager.resume();
			allowActivie = true;

			// With several views the surface has to be moved here. With one view it already sits
			// in this layout, so only the state is set to 2 and the message 2 poll removes the
			// image.
			if (MagicpicViewManager.getViewCount() > 1) {
				doActive();
			} else {
				mMagicManager.mCurrentMagicPicView.setSurfaceStated(2);
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		} else if (!allowActivie && !MagicpicViewManager.IS_EXIST_ACTIVED_MAGICPIC_VIEW) {
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
		if (allowActivie) {
			hasAttachView = true;
			// With more than one view, textures are cleared and the snow view and scene are
			// rebuilt on every render. With one view they are built only when missing.
			if (mCCSnowView == null || MagicpicViewManager.getViewCount() > 1) {
				CCTextureCache.sharedTextureCache().removeAllTextures();
				mCCSnowView = CCSnowView.buildCCSnowView(mMagicPicture, mContext);
			}
			if (mCCScene == null || MagicpicViewManager.getViewCount() > 1) {
				mCCScene = mCCSnowView.scenebg(mCCSnowView);
			}
			CCDirector.sharedDirector().runWithScene(mCCScene);

			// Lifts the layout holding the surface above the background image view.
			mLayout.bringToFront();

			if (mCCSnowView != null) {
				mCCSnowView.init();
				mCCSnowView.startItemSprite();
			}
		}
	}

	@Override
	public void destroy() {
		if (!TextUtils.isEmpty(mMagicPicture.getImageLoc())) {
			AndroidUtils.encodeRes(mMagicPicture.getImageLoc());
		}
		LogTag.w(TAG, "destroy pageIndex=" + mMagicPicture.getPageIndex());
		getView().clearAnimation();
		// The image goes back on top and the state drops to 0, so slide events stop moving the
		// image.
		mImageView.bringToFront();
		setSurfaceStated(0);
		// Only an active view pauses the manager and marks itself resumable. With several views it
		// also gives up the surface so another view's doActive can take it.
		if (allowActivie) {
			if (null != mCCSnowView) {
				mCCSnowView.stopItemSprite();
			}
			MagicpicViewManager.pause();

			allowActivie = false;
			isCanResume = true;
			if (MagicpicViewManager.getViewCount() > 1) {
				mLayout.removeView(MagicpicViewManager.mGLSurfaceView);
			}
		}
		if (mReaderLayout != null) {
			mReaderLayout.removePageViewEventListener(this);
		}
		destroyAllSprite();
		System.gc();
	}

	@Override
	public void releaseResources() {
		LogTag.w(TAG, "release pageIndex=" + mMagicPicture.getPageIndex());
		// The count drops first so the check sees only the remaining views. With one or no views
		// left, HAS_REQUEST is cleared.
		MagicpicViewManager.updateViewsCount(-1);
		if (MagicpicViewManager.getViewCount() <= 1) {
			MagicpicViewManager.HAS_REQUEST = false;
		}
		if (MagicpicViewManager.mGLSurfaceView != null && MagicpicViewManager.mGLSurfaceView.getParent() != null) {
			if (mMagicManager.mCurrentMagicPicView.equals(this)) {
				removeView(MagicpicViewManager.mGLSurfaceView);
			}
		}
		if (mReaderLayout != null) {
			mReaderLayout.removePageViewEventListener(this);
		}
		// Clears the shared active flag whichever view is released.
		MagicpicViewManager.IS_EXIST_ACTIVED_MAGICPIC_VIEW = false;
		allowActivie = false;
		// The bitmap is recycled and nulled, so initialize must run again before this view can
		// display it.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		isCanResume = false;
		hasAttachView = false;
		destroyAllSprite();
		System.gc();
	}
	
	/**
	 * Stops and detaches the scene, then the snow view, and nulls both so the next onRender builds
	 * new ones. A block whose field is already null is skipped.
	 */
	private void destroyAllSprite() {
		if (null != mCCScene) {
			mCCScene.onExit();
			mCCScene.stopAllActions();
			if (null != mCCSnowView) {
				mCCScene.removeChild(mCCSnowView, true);
			}
			mCCScene.removeSelf();
			mCCScene.removeAllChildren(true);
			mCCScene.removeFromParentAndCleanup(true);
			mCCScene.cleanup();
			mCCScene = null;
		}

		if (null != mCCSnowView) {
			mCCSnowView.onExit();
			mCCSnowView.stopAllActions();
			mCCSnowView.removeItems(CCDirector.gl);
			mCCSnowView.removeSelf();
			mCCSnowView.removeAllChildren(true);
			mCCSnowView.removeFromParentAndCleanup(true);
			mCCSnowView.setParent(null);
			mCCSnowView = null;
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/**
	 * Drops pending messages on this instance's handler, marks the current view as state 2, and
	 * schedules the first poll 3 seconds later.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogTag.w(TAG, "surfaceCreated");
		// remove Handler Callbacks
		mHandler.removeCallbacksAndMessages(null);
		mMagicManager.mCurrentMagicPicView.setSurfaceStated(2);
		Message msg = new Message();
		msg.what = 2;
		mHandler.sendMessageDelayed(msg, 3000);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag lets a later onRender activate a view again.
		MagicpicViewManager.IS_EXIST_ACTIVED_MAGICPIC_VIEW = false;
		LogTag.w(TAG, "surfaceDestroyed");
	}

	// 0: request activation, 1: request activation and render, 2: wait for the surface and hide the image view
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Message 1 requests activation and, once the surface exists, runs onRender unless the
			// view is already attached.
			switch (msg.what) {
			case 0:
				mMagicManager.requestActiveMagicpicView(MagicPicView.this);

				break;
			case 1:
				LogTag.i(TAG, "mHandler case 1");
				mMagicManager.requestActiveMagicpicView(MagicPicView.this);
				if (MagicpicViewManager.mGLSurfaceView != null) {
					allowActivie = true;
					if (!hasAttachView) {
						onRender();
					}
				}

				break;
			case 2:
				// A poll chain makes at most two state checks 500 ms apart. The first failure sets
				// the count to 1, the second sets it to 2, and the third message only resets the
				// count to 0 and stops.
				if (checkSurfaceViewCount > 1) {
					checkSurfaceViewCount = 0;
					break;
				} else if ((mMagicManager.mCurrentMagicPicView != null) && (mMagicManager.mCurrentMagicPicView.getSurfaceStated() == 2)) {

					// With state 2 the current image leaves its parent to reveal the surface, and
					// state 3 then enables click and slide handling.
					if (mMagicManager.mCurrentMagicPicView.mImageView != null && mMagicManager.mCurrentMagicPicView.mImageView.getParent() != null) {
						ViewGroup parent = (ViewGroup) mMagicManager.mCurrentMagicPicView.mImageView.getParent();
						parent.removeView(mMagicManager.mCurrentMagicPicView.mImageView);
						checkSurfaceViewCount = 0;
					}
					mMagicManager.mCurrentMagicPicView.setSurfaceStated(3);
					break;
				}
				checkSurfaceViewCount++;
				Message msg1 = new Message();
				msg1.what = 2;
				mHandler.sendMessageDelayed(msg1, 500);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Puts the current view's image view back as the last child of its own layout, so it draws
	 * over the GL surface. Detaching it first avoids the single-parent exception.
	 */
	public void addImageView() {
		if (mMagicManager.mCurrentMagicPicView.mImageView != null && mMagicManager.mCurrentMagicPicView.mImageView.getParent() != null) {
			ViewGroup parent = (ViewGroup) mMagicManager.mCurrentMagicPicView.mImageView.getParent();
			parent.removeView(mMagicManager.mCurrentMagicPicView.mImageView);
		}
		if (mMagicManager.mCurrentMagicPicView.mLayout != null) {
			LogTag.w(TAG, "addImageView addImage");
			mMagicManager.mCurrentMagicPicView.mLayout.addView(mMagicManager.mCurrentMagicPicView.mImageView);
		}

	}

	public void removeImageView() {
		if (mMagicManager.mCurrentMagicPicView.mImageView != null && mMagicManager.mCurrentMagicPicView.mImageView.getParent() != null) {
			LogTag.w(TAG, "removeImageView removeImage");
			ViewGroup parent = (ViewGroup) mMagicManager.mCurrentMagicPicView.mImageView.getParent();
			parent.removeView(mMagicManager.mCurrentMagicPicView.mImageView);
		}
	}

	@Override
	public void onPageSelected() {

	}

	@Override
	public void onPageSlideListener() {

		// While a page slides, the static image covers the surface. onPageSlideFinish removes it
		// again only when flag is true.
		if ((mMagicManager.mCurrentMagicPicView != null) && (mMagicManager.mCurrentMagicPicView.getSurfaceStated() == 3)) {
			mMagicManager.mCurrentMagicPicView.addImageView();
		}

	}

	@Override
	public void onPageSlideFinish(boolean flag) {
		if (flag) {
			if ((mMagicManager.mCurrentMagicPicView != null) && (mMagicManager.mCurrentMagicPicView.getSurfaceStated() == 3)) {
				mMagicManager.mCurrentMagicPicView.removeImageView();
			}
		}

	}

	/**
	 * Handles touches on the shared surface. Only double taps are consumed and passed to the
	 * reader layout's double-tap listener, while downs and single taps return false.
	 */
	class GestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			((ReaderActivity) mContext).getReaderLayout().onDoubleTapListener.onDoubleTap(e);
			return true;
		}
	}

	@Override
	public void onResume() {

	}
}
