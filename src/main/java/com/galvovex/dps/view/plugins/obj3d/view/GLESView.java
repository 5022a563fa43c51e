/*
 * A transparent GLSurfaceView that owns the renderer, turns touch input into translate, zoom and
 * rotate calls, and tells its host frame when the first frame is ready. It is built in ANNOTATION
 * mode from JSON shape data or in PLUGINVIEW mode from a model file with initial angles and
 * scales, and create acts on that choice on the GL thread. startGLESView attaches the renderer
 * once. dismiss posts back through a Handler, so the thumbnail is hidden and loadFinish runs off
 * the GL thread.
 */
package com.galvovex.dps.view.plugins.obj3d.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.graph3d.Graph3dLib;

public class GLESView extends GLSurfaceView implements IBitmapListener, I3DRenderCreate {

	private GLESRender myRenderer;

	private Context mContext;

	protected GLESFrameLayout parent;

	private int mFingerNum = 0;
	float mLastX = 0, mLastY = 0, mOldDis = 0;
	private String mName;
	private String mJson;
	private ImageView mThumbnailView;
	private Handler handler = new Handler();

	private String mObj3dFilePath;
	private float[] mInitAngleDegree;
	private float[] mInitScale;
	private OpenType type;

	private GestureFeedback mFeedback;
	private String rotateStyle = "FREE";
	private Boolean allowScale = true;

	public GLESView(Context context) {
		super(context);
		// Requests 8-bit RGBA with a 16-bit depth buffer and no stencil; this has to happen before
		// setRenderer.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		mContext = context;
	}

	public GLESView(Context context, GLESFrameLayout glesViewHandler, String mName, String mJson, ImageView img) {
		super(context);
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		mContext = context;
		parent = glesViewHandler;
		this.mName = mName;
		this.mThumbnailView = img;
		this.mJson = mJson;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// Transparent pixel format plus media-overlay ordering let this surface sit above other
		// surface views while empty pixels show what is behind.
		this.setZOrderMediaOverlay(true);
		type = OpenType.ANNOTATION;
		mFeedback = new GestureFeedback();
	}

	public GLESView(Context context, GLESFrameLayout glesViewHandler, String mName, String mObj3dFilePath,
			float[] mInitAngleDegree, float[] mInitScale, ImageView img) {
		super(context);
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		mContext = context;
		parent = glesViewHandler;
		this.mName = mName;
		this.mInitAngleDegree = mInitAngleDegree;
		this.mInitScale = mInitScale;
		this.mThumbnailView = img;
		this.mObj3dFilePath = mObj3dFilePath;
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setZOrderMediaOverlay(true);
		type = OpenType.PLUGINVIEW;
		mFeedback = new GestureFeedback();
	}

	public String getRotateStyle() {
		return rotateStyle;
	}

	public void setRotateStyle(String rotateStyle) {
		this.rotateStyle = rotateStyle;
	}

	public Boolean getAllowScale() {
		return allowScale;
	}

	public void setAllowScale(Boolean allowScale) {
		this.allowScale = allowScale;
	}

	public void startGLESView() {
		// GLSurfaceView accepts a renderer only once, so a second call returns early; it also does
		// nothing once the thumbnail is hidden.
		if (this.myRenderer != null || mThumbnailView.getVisibility() != VISIBLE)
			return;
		myRenderer = new GLESRender(this.mContext, this, this.mName);
		this.setRenderer(myRenderer);
	}

	private float spacing(MotionEvent event) {
		// Distance between the first two pointers; callers invoke it only while at least two are
		// down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 缩放
	private void zoom(float zoom_fre) {
		if (allowScale) {
			myRenderer.zoom(zoom_fre);
		}
	}

	private void rotation(float x, float y) {
		// Any other style string ignores rotation; VERTICAL and HORIZONTAL zero the unused axis.
		if ("FREE".equals(rotateStyle)) {
			myRenderer.rotation(x, y);
		} else if ("VERTICAL".equals(rotateStyle)) {
			myRenderer.rotation(0, y);
		} else if ("HORIZONTAL".equals(rotateStyle)) {
			myRenderer.rotation(x, 0);
		}
	}

	private void handle_movent(MotionEvent event) {
		Log.i("GLESView", "movent");
		switch (mFingerNum) {
		// One finger translates with absolute coordinates, but only until another gesture is
		// chosen; mGesture clears on ACTION_UP, so after a pinch the remaining finger does
		// nothing.
		case 1:
			if (mGesture == null || mGesture == Gesture.TRANSLATE) {
				mGesture = Gesture.TRANSLATE;
				myRenderer.translate(event.getX(0), event.getY(0));
				mLastX = event.getX(0);
				mLastY = event.getY(0);
			}
			break;
		case 2:
			float x, y;
			float newDist = spacing(event);
			// 判断手势
			mGesture = getGesture(mFeedback.judge(event));
			// ZOOM
			if (mGesture == null || mGesture == Gesture.ZOOM) {
				// The change in finger spacing since the last event is divided by what
				// AndroidUtils.transform returns for 80, and mOldDis then advances so each move
				// zooms by its own delta.
				float zoom_fre = (newDist - mOldDis) / AndroidUtils.transform(80);
				Log.e("zoom", new StringBuilder(String.valueOf(zoom_fre)).toString());
				zoom(zoom_fre);
				mOldDis = newDist;
				mGesture = Gesture.ZOOM;
			}

			// ROTATION
			if (mGesture == null || mGesture == Gesture.ROTATION) {
				Log.e("rotation", "rotation");
				mGesture = Gesture.ROTATION;
				x = event.getX(0) - mLastX;
				y = event.getY(0) - mLastY;
				mLastX = event.getX(0);
				mLastY = event.getY(0);
				// The first finger's movement is halved, so a 10-pixel drag rotates by 5.
				rotation(x / 2, y / 2);
			}
			mLastX = event.getX(0);
			mLastY = event.getY(0);
			break;
		}
	}

	public enum Gesture {
		TRANSLATE, ZOOM, ROTATION
	}

	private Gesture mGesture = null;

	/**
	 * DIFFERENTDIR maps to ZOOM and SAMEDIR to ROTATION.
	 */
	private Gesture getGesture(GestureFeedback.GestureType type) {
		Gesture gesture = null;
		if (type == null) {
			return null;
		}
		switch (type) {
		case DIFFERENTDIR:
			gesture = Gesture.ZOOM;
			break;
		case SAMEDIR:
			gesture = Gesture.ROTATION;
			break;
		}
		return gesture;
	}

	/**
	 * Stops the grandparent and its ancestors from intercepting, so containers that page or scroll
	 * do not take the drag, and always consumes the event; more than two fingers are counted but
	 * ignored by handle_movent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.getParent().getParent().requestDisallowInterceptTouchEvent(true);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX(0);
			mLastY = event.getY(0);
			this.myRenderer.click(mLastX, mLastY);
			mFingerNum = 1;
			break;
		case MotionEvent.ACTION_UP:
			// 抬起后,清除之前的手势状态
			mGesture = null;
			mLastX = event.getX(0);
			mLastY = event.getY(0);
			this.myRenderer.clickup(mLastX, mLastY);
			mFingerNum = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Spacing is recorded here so the first zoom delta counts from when the second finger
			// lands.
			mOldDis = spacing(event);
			mFingerNum++;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mFingerNum--;
			break;
		case MotionEvent.ACTION_MOVE:
			handle_movent(event);
			break;
		}

		return true;
	}

	public void onDestroy() {
		Log.i("Graph3dLib", "destroy");
		this.myRenderer.destroy();
	}

	/**
	 * Blocks the calling thread until the GL thread's next frame supplies the capture.
	 */
	public Bitmap grab_srceen() {
		this.myRenderer.grab_srceen();
		return myRenderer.getScreenBitmap();
	}

	public void playanimation(String animationname) {
		myRenderer.playanimation(animationname);
	}

	@Override
	public void dismiss() {
		// Called on the GL thread after the first frame; the handler moves the work to the thread
		// that built this view.
		handler.post(ThumbnailViewRunnable);
	}

	@Override
	public void show() {

	}

	public Runnable ThumbnailViewRunnable = new Runnable() {
		@Override
		public void run() {
			// 当前不再扭转界面才隐藏imagview

			if (!parent.isScrolling()) {
				mThumbnailView.setVisibility(INVISIBLE);
			}
			parent.loadFinish();
		}
	};

	public enum OpenType {
		ANNOTATION, PLUGINVIEW
	}

	@Override
	public void create(Graph3dLib graph3dLib) {
		// Runs from onSurfaceCreated on the GL thread; plugin mode reads three entries from each
		// initial array.
		if (type == OpenType.PLUGINVIEW) {
			graph3dLib.loadmodel(mName, mObj3dFilePath, mInitAngleDegree[0], mInitAngleDegree[1], mInitAngleDegree[2],
					mInitScale[0], mInitScale[1], mInitScale[2]);
		} else {
			graph3dLib.createshapes(mName, mJson);
		}
	}
}
