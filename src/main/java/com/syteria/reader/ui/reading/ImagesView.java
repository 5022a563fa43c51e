/*
 * Hosts DocImageViews at their original bounds over one shared full-screen black mask, and lets
 * the user lift one image out of the page. A tap, or a two-finger press on a single image,
 * activates it and raises the mask and the image above the other children. A tap expands the image
 * at once to fit the view, centred, while the mask fades in. A pinch instead drags, scales and
 * rotates the image until the fingers lift. On release, whether the mask is fuzzy decides between
 * expanding the image and collapsing it back to its bounds. After expansion this view disables
 * itself and listens to the image's zoom and screen rotation. Collapsing undoes these steps.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.syteria.core.app.ManagedActivity;
import com.syteria.core.sys.MainThread;
import com.syteria.core.ui.LongPressGesture;
import com.syteria.core.ui.RotateGesture;
import com.syteria.core.ui.ScaleGesture;
import com.syteria.core.ui.TapGesture;
import com.syteria.core.ui.TransformView;
import com.syteria.core.ui.ViewGesture;
import com.syteria.core.ui.ViewGestureDetector;
import com.syteria.core.ui.ZoomView;
import com.syteria.reader.QzApp;
import com.syteria.reader.ui.general.ReaderUi;

import java.util.LinkedList;
import java.util.List;

public abstract class ImagesView extends TransformView implements ImageBrowser {

	/**
	 * Created lazily by the first addDocImageView and cleared by clean, so the methods that touch
	 * it assume that at least one image has been added.
	 */
	private MaskView mMaskView = null;
	/**
	 * Activation only happens while this is null, so at most one image is raised at a time.
	 */
	private DocImageView mActivedImageView;
	/**
	 * Baseline scale for the mask's 10% hysteresis during a pinch drag; reset to 1 on collapse and
	 * on clean.
	 */
	private float mZoomFactor = 1;

	private final ViewGestureDetector mDetector = new ViewGestureDetector();
	private final List<DocImageView> mImageViews = new LinkedList<DocImageView>();
	/**
	 * Built once, so the same instance can later be removed from the top activity.
	 */
	private final ManagedActivity.OnScreenRotationChangedListener mRotateListener;

	public ImagesView(Context context) {
		super(context);
		mDetector.pushGesture(new ActiveImageGesture());
		mRotateListener = newRotateListener();
	}

	@Override
	public void hideImage(DocImageView view) {
		// The view argument is ignored; the subclass decides how closing happens.
		requestClose();
	}

	@Override
	public void showImage(DocImageView view) {
		// Ignored while another image is active or when the view was not added here; otherwise the
		// image expands directly, with no pinch.
		if (mActivedImageView == null && mImageViews.contains(view)) {
			activeImageView(view);
			forceDropImageView();
		}
	}

	/**
	 * Unhooks the active image's listeners and re-enables touch, then drops every child, including
	 * the mask, so the next addDocImageView builds a fresh mask.
	 */
	public void clean() {
		if (mActivedImageView != null) {
			mActivedImageView.setZoomListener(null);
			QzApp.get().getTopActivity().removeOnScreenRotationChangedListener(mRotateListener);
			mActivedImageView = null;
			mZoomFactor = 1;
			setEnabled(true);
		}
		removeAllViews();
		mMaskView = null;
		mImageViews.clear();
	}

	public void addDocImageView(DocImageView imageView) {
		// The mask is added before the first image, so every image sits above it in child order.
		attatchMaskView();
		mImageViews.add(imageView);
		imageView.setImageBrowser(this);
		Rect bounds = imageView.getOriginBounds();
		LayoutParams lp = new LayoutParams(bounds.width(), bounds.height(), Gravity.LEFT | Gravity.TOP);
		addView(imageView, getChildCount(), lp);
		// Position comes from a drawing-transform translation to the bounds' top-left at scale 1,
		// not from layout gravity.
		setChildDrawingTransform(imageView, new DrawingTransform(1, bounds.left, bounds.top));
	}

	protected abstract void onDocImageLongPressed(DocImageView imageView);

	protected abstract void requestClose();

	protected DocImageView getActiveImageView() {
		return mActivedImageView;
	}

	/**
	 * Transform that returns the active image to its original place; used as the collapse
	 * animation target.
	 */
	protected DrawingTransform getDeActiveDrawingTransform() {
		Rect bounds = getActiveImageView().getOriginBounds();
		return new DrawingTransform(1, bounds.left, bounds.top);
	}

	/**
	 * Runs when the expansion finishes. Disabling makes both touch handlers fall through to super,
	 * so the expanded image handles its own gestures. The zoom and rotation listeners are attached
	 * only from this point.
	 */
	protected void onActiveImageViewExpand() {
		setEnabled(false);
		mActivedImageView.runAfterExpand();
		mActivedImageView.setZoomListener(newZoomListener());
		QzApp.get().getTopActivity().addOnScreenRotationChangedListener(mRotateListener);
	}

	protected void onActiveImageViewCollapsed() {
		setEnabled(true);
		mActivedImageView.runAfterCollapsed();
		// Clearing the active image lets a later tap or pinch activate another one.
		mActivedImageView = null;
		mZoomFactor = 1;
	}

	protected void activeImageView(DocImageView imageView) {
		if (mActivedImageView == null) {
			imageView.reset(null);
			mActivedImageView = imageView;
			// The mask is raised first and the image second, so the image ends up above the mask
			// and the mask above the other images.
			bringChildToFront(mMaskView);
			bringChildToFront(imageView);
			mActivedImageView.runWhenActived();
		}
	}

	protected void deActiveImageView() {
		mActivedImageView.runWhenCollapsed();
		mActivedImageView.setZoomListener(null);
		QzApp.get().getTopActivity().removeOnScreenRotationChangedListener(mRotateListener);

		// make mask view transparent
		mMaskView.toTransparentSmoothly();

		// reset the rotation transform
		if (Float.compare(0, getChildLayoutTransform(mActivedImageView).getRotationZ()) != 0) {
			onScreenRotationChanged(Surface.ROTATION_0, false);
		}

		// make image view shrink
		ReaderUi.runAfterLayout(mActivedImageView, new Runnable() {

			@Override
			public void run() {
				final Runnable onCollapsed = new Runnable() {

					@Override
					public void run() {
						ImagesView.this.onActiveImageViewCollapsed();
					}
				};

				// Smooth images animate for 300 ms back to their origin transform. Otherwise
				// reset's completion callback queues onCollapsed on a later main-thread turn
				// instead of running it inside reset's callback.
				if (mActivedImageView.isInteractSmoothly()) {
					mActivedImageView.reset(null);
					animate(mActivedImageView, getDeActiveDrawingTransform(), 300,
							onCollapsed, null);
				} else {
					mActivedImageView.reset(new Runnable() {

						@Override
						public void run() {
							MainThread.runLater(onCollapsed);
						}
					});
				}
			}
		});
	}

	protected ZoomView.OnZoomListener newZoomListener() {
		return new ZoomView.OnZoomListener() {
			// Each expansion gets a new listener, so this baseline starts at 1 every time.
			private float mLastZoomFactor = 1;

			@Override
			public void onZoomStateChanged(ZoomView who, ZoomView.ZoomState oldState, ZoomView.ZoomState newState) {
				DocImageView presenter = getActiveImageView();
				// Ending a pinch while the mask is transparent, meaning the image was shrunk back,
				// closes it.
				if (oldState == ZoomView.ZoomState.PINCH && presenter != null && !mMaskView.isFuzzy()) {
					requestClose();
				}
			}

			@Override
			public void onZoom(ZoomView who) {
				if (mActivedImageView == null) {
					return;
				}
				DocImageWatchingView watchingView = (DocImageWatchingView) who;
				if (watchingView.getZoomState() == ZoomView.ZoomState.PINCH || watchingView.isPullingDown()) {
					float oldFactor = mLastZoomFactor;
					float newFactor = mActivedImageView.getZoomFactor();

					// we track the zoom factor changes, and take action when
					// the changes is large enough

					if (newFactor > oldFactor * 1.1) {
						mMaskView.toFuzzySmoothly();
						mActivedImageView.onZoomOut();
						mLastZoomFactor = newFactor;
					} else if (newFactor < oldFactor * 0.9) {
						if (Float.compare(1, newFactor) >= 0) {
							mMaskView.toTransparentSmoothly();
							mActivedImageView.onZoomIn();
						}
						mLastZoomFactor = newFactor;
					} else {
						// For changes under 10% either way, the view is marked to quit only while
						// the mask is transparent.
						watchingView.setToBeQuit(!mMaskView.isFuzzy());
					}
				}
			}
		};
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled after expansion, so touches go through normal view handling.
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}

		boolean accept = true;
		// Events are taken by the gesture detector only when an image is active or when the touch
		// lands on an image with both click and pinch enabled.
		if (!allowAcceptEvent(event) && mActivedImageView == null) {
			accept = false;
		}

		if (accept) {
			return mDetector.onTouch(this, event);
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return super.onInterceptTouchEvent(ev);
		}

		boolean accept = true;
		if (!allowAcceptEvent(ev) && mActivedImageView == null) {
			accept = false;
		}

		if (accept) {
			// Interception feeds the same detector, so gestures that start on an image are taken
			// away from the children.
			return mDetector.onTouch(this, ev);
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	private void attatchMaskView() {
		if (mMaskView == null) {
			mMaskView = new MaskView(getContext());
			// Starts transparent, so the page is not dimmed until an image is activated.
			mMaskView.toTransparent();
			addView(mMaskView, getChildCount(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
					Gravity.CENTER));
		}
	}

	private boolean allowAcceptEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// Hits are tested against each image's original bounds, not its current drawn position.
		for (DocImageView imageView : mImageViews) {
			if (imageView.getOriginBounds().contains(x, y) && imageView.isClickedEnabled()
					&& imageView.isPinchEnabled()) {
				return true;
			}
		}
		return false;
	}

	private ManagedActivity.OnScreenRotationChangedListener newRotateListener() {
		ManagedActivity.OnScreenRotationChangedListener rotateListener = new ManagedActivity.OnScreenRotationChangedListener() {

			@Override
			public void onScreenRotationChanged(int rotation) {
				DocImageView presenter = getActiveImageView();
				if (presenter != null) {
					ImagesView.this.onScreenRotationChanged(rotation, true);
				}
			}
		};
		return rotateListener;
	}

	private void onScreenRotationChanged(int rotation, boolean restZoomFactor) {
		final DocImageView imageView = getActiveImageView();
		// we should take the initial rotation into account
		final LayoutTransform currLayoutT = getChildLayoutTransform(imageView);
		final LayoutTransform layoutT = new LayoutTransform(currLayoutT);
		layoutT.setRotationZ(rotation);
		// The offset passed to the image is the old rotation plus the image's own zoom angle minus
		// the new rotation, which lets the image compensate for the layout turn.
		final float rotationOffset = currLayoutT.getRotationZ() + imageView.getZoomAngle() - layoutT.getRotationZ();
		imageView.onRotationChanged((int) rotationOffset, restZoomFactor);
		setChildLayoutTransform(imageView, layoutT);
	}

	/**
	 * When the fingers lift, a fuzzy mask means the pinch enlarged the image enough to expand it;
	 * otherwise it collapses.
	 */
	private void dropImageView() {
		if (!mMaskView.isFuzzy()) {
			deActiveImageView();
		} else {
			forceDropImageView();
		}
	}

	private void forceDropImageView() {
		mMaskView.toFuzzySmoothly();

		// make image view expand
		Rect bounds = mActivedImageView.getOriginBounds();
		// In a 1080x1920 view with bounds of 540x300, the ratios are 2.0 and 6.4; min picks 2.0,
		// and the integer-divided translation is (270, 810).
		float scale0 = 1.0F * getWidth() / bounds.width();
		float scale1 = 1.0F * getHeight() / bounds.height();
		float scale = Math.min(scale0, scale1);
		final DrawingTransform to = new DrawingTransform(1, (getWidth() - bounds.width()) / 2,
				(getHeight() - bounds.height()) / 2, 0, scale, scale);
		final Runnable expandRunnable = new Runnable() {

			@Override
			public void run() {
				onActiveImageViewExpand();
			}
		};

		// The image is told before the animation starts; onActiveImageViewExpand runs at the end
		// of the 300 ms animation, or at once when the image is not interactive-smooth.
		mActivedImageView.runWhenExpand();
		if (mActivedImageView.isInteractSmoothly()) {
			animate(mActivedImageView, to, 300, expandRunnable, null);
		} else {
			expandRunnable.run();
		}
	}

	private void dragImageView(PointF offset, float angle, float scale) {
		final Rect bounds = mActivedImageView.getOriginBounds();
		// The offset is measured from the original bounds, so the drag is relative to where the
		// image started.
		int left = Math.round(bounds.left + offset.x);
		int top = Math.round(bounds.top + offset.y);
		DrawingTransform to = new DrawingTransform(1, left, top, angle, scale, scale);
		setChildDrawingTransform(mActivedImageView, to);

		float oldFactor = mZoomFactor;
		float newFactor = scale;
		// Same 10% hysteresis as the zoom listener: with a baseline of 1, a scale of 1.15 turns
		// the mask fuzzy and becomes the new baseline.
		if (newFactor > oldFactor * 1.1) {
			mMaskView.toFuzzySmoothly();
			mZoomFactor = newFactor;
		} else if (newFactor < oldFactor * 0.9) {
			if (Float.compare(1, newFactor) >= 0) {
				mMaskView.toTransparentSmoothly();
			}
			mZoomFactor = newFactor;
		}
	}

	/**
	 * mAngle and mScale accumulate the per-event changes from the rotate and scale gestures;
	 * mStartPoint anchors the drag at the first pinch centre.
	 */
	private class ActiveImageGesture extends ViewGesture {
		private float mAngle = 0;
		private float mScale = 1;

		private PointF mStartPoint = null;

		private final TapGesture mTapGesture = new TapGesture();
		private final ScaleGesture mScaleGesture = new ScaleGesture();
		private final RotateGesture mRotateGesture = new RotateGesture();
		private final LongPressGesture mLongPressGesture = new LongPressGesture();

		@Override
		protected void doRestart(View v, boolean cancel) {
			mStartPoint = null;
			mTapGesture.restart(v, cancel);
			mScaleGesture.restart(v, cancel);
			mRotateGesture.restart(v, cancel);
			mLongPressGesture.restart(v, cancel);
		}

		@Override
		protected void doDetect(View v, MotionEvent m, boolean rough, GestureListener listener) {
			// Long press is checked on every event, whether or not an image is active.
			mLongPressGesture.detect(v, m, rough, new LongPressGesture.GestureListener() {

				@Override
				public void onTouchUp(View v, PointF p) {

				}

				@Override
				public void onTouchDown(View v, PointF p) {

				}

				@Override
				public void onTouchCancel(View v, PointF p) {

				}

				@Override
				public void onLongPress(View v, PointF p) {
					DocImageView imageView = hitTestImage(p.x, p.y);
					if (imageView != null) {
						onDocImageLongPressed(imageView);
					}
				}
			});
			if (mActivedImageView == null) {
				detectActiveImage(v, m, rough, listener);
			} else if (mActivedImageView.isPinchEnabled()) {
				if (m.getAction() == MotionEvent.ACTION_UP) {

					// The accumulators are reset before dropping; mStartPoint is cleared only in
					// doRestart.
					mAngle = 0;
					mScale = 1;

					dropImageView();
				} else {
					// Holders for the listener outputs; the defaults of rotation 0 and scale 1
					// mean no change when a listener does not fire. The scale listener runs
					// second, so its centre wins.
					final PointF c = new PointF(0, 0);
					final float[] r = { 0 };
					final float[] s = { 1 };

					mRotateGesture.detect(v, m, rough, new RotateGesture.GestureListener() {

						@Override
						public void onTouchUp(View v, PointF p) {
						}

						@Override
						public void onTouchDown(View v, PointF p) {

						}

						@Override
						public void onTouchCancel(View v, PointF p) {

						}

						@Override
						public void onRotate(View v, PointF cen, float angle) {
							r[0] = angle;
							c.x = cen.x;
							c.y = cen.y;
						}
					});
					mScaleGesture.detect(v, m, rough, new ScaleGesture.GestureListener() {

						@Override
						public void onTouchUp(View v, PointF p) {

						}

						@Override
						public void onTouchDown(View v, PointF p) {

						}

						@Override
						public void onTouchCancel(View v, PointF p) {

						}

						@Override
						public void onScale(ViewGesture g, View v, PointF cen, float scale) {
							s[0] = scale;
							c.x = cen.x;
							c.y = cen.y;
						}
					});

					// Increments compound: two events with a scale of 1.05 each give an mScale of
					// 1.1025. The first change anchors mStartPoint with a zero offset, and later
					// offsets are measured from that point.
					if (Float.compare(r[0], 0) != 0 || Float.compare(s[0], 1) != 0) {
						mAngle += r[0];
						mScale = mScale * s[0];
						if (mStartPoint == null) {
							mStartPoint = new PointF(c.x, c.y);
							dragImageView(new PointF(0, 0), mAngle, mScale);
						} else {
							c.offset(-mStartPoint.x, -mStartPoint.y);
							dragImageView(c, mAngle, mScale);
						}
					}
				}
			}
		}

		/**
		 * More than two pointers stop detection. Two pointers activate an image only at the moment
		 * the second goes down with both fingers on the same pinch-enabled image, and the drag
		 * then continues in doDetect. One pointer activates and expands an image only on a
		 * completed tap on a click-enabled image. The labelled do-while(false) acts as a jump to
		 * the activation step.
		 */
		private boolean detectActiveImage(View v, MotionEvent m, boolean rough, GestureListener listener) {
			if (m.getPointerCount() > 2) {
				keepDetecting(false);
				return false;
			}

			DocImageView imageView = null;
			boolean dropAnyway = false;

			Detect: do {
				// detect pinched
				if (m.getPointerCount() == 2) {
					if (m.getActionMasked() != MotionEvent.ACTION_POINTER_DOWN) {
						keepDetecting(false);
						return false;
					}
					imageView = hitTestImage(m.getX(0), m.getY(0));
					if (imageView == null || !imageView.isPinchEnabled()) {
						keepDetecting(false);
						return false;
					}
					if (imageView == hitTestImage(m.getX(1), m.getY(1))) {
						break Detect;
					}
					keepDetecting(false);
					return false;
				}
				// detect taped
				if (m.getPointerCount() == 1) {
					// Set to true by onTap; it stays false until a tap completes.
					final boolean[] fling = new boolean[1];
					mTapGesture.detect(v, m, rough, new TapGesture.GestureListener() {

						@Override
						public void onTouchUp(View v, PointF p) {

						}

						@Override
						public void onTouchDown(View v, PointF p) {

						}

						@Override
						public void onTouchCancel(View v, PointF p) {

						}

						@Override
						public void onTap(ViewGesture g, View v, PointF p) {
							fling[0] = true;
						}
					});
					if (!fling[0]) {
						return false;
					}
					imageView = hitTestImage(m.getX(0), m.getY(0));
					if (imageView == null || !imageView.isClickedEnabled()) {
						return false;
					}
					dropAnyway = true;
					break Detect;
				}
				return false;
			} while (false);

			if (imageView != null) {
				activeImageView(imageView);
				if (dropAnyway) {
					forceDropImageView();
				}
			}
			return imageView != null;
		}

		private DocImageView hitTestImage(float x, float y) {
			// Returns the first match in the order the images were added.
			for (DocImageView imageView : mImageViews) {
				if (imageView.getOriginBounds().contains((int) x, (int) y)) {
					return imageView;
				}
			}
			return null;
		}
	}

	/**
	 * Full-screen black layer. mAlpha is its current opacity and mFuzzy is the state it is heading
	 * to; attatchMaskView sets it transparent right after creation.
	 */
	private class MaskView extends View {

		private float mAlpha = 1;
		private boolean mFuzzy = true;
		private AlphaAnimation mAnimation = null;
		private Transformation mDrawingTransform = new Transformation();

		public MaskView(Context context) {
			super(context);
			setWillNotDraw(false);
		}

		public boolean isFuzzy() {
			return mFuzzy;
		}

		public void toTransparent() {
			mAlpha = 0;
			mFuzzy = false;
			mAnimation = null;
			invalidate();
		}

		public void toFuzzySmoothly() {
			if (mFuzzy == false) {
				mFuzzy = true;
				mAnimation = new AlphaAnimation(mAlpha, 1);
				// The duration scales with the distance left: fading to opaque from an alpha of
				// 0.4 takes round(500*0.6) = 300 ms. The guard makes repeated calls do nothing.
				mAnimation.setDuration(Math.round(500 * (1 - mAlpha)));
				invalidate();
			}
		}

		public void toTransparentSmoothly() {
			if (mFuzzy == true) {
				mFuzzy = false;
				mAnimation = new AlphaAnimation(mAlpha, 0);
				// From an alpha of 0.4 this takes 200 ms, so a fade that is reversed midway
				// resumes from the current alpha.
				mAnimation.setDuration(Math.round(500 * mAlpha));
				invalidate();
			}
		}

		public void draw(Canvas canvas) {
			super.draw(canvas);
			long now = AnimationUtils.currentAnimationTimeMillis();
			if (mAnimation != null && !mAnimation.hasEnded()) {
				// The start time is set lazily on the first frame after the animation is created.
				if (!mAnimation.hasStarted()) {
					mAnimation.setStartTime(now);
				}
				mAnimation.getTransformation(now, mDrawingTransform);
				// The sampled alpha is stored each frame, so a reversed fade starts from here, and
				// the view redraws until the animation ends.
				mAlpha = mDrawingTransform.getAlpha();
				invalidate();
			}
			canvas.drawARGB(Math.round(255 * mAlpha), 0, 0, 0);
		}

	}
}
