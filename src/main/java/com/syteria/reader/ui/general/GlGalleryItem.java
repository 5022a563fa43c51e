/*
 * Keeps the on-screen pose (center, rotation, scale and orientation) of one picture in a GL
 * gallery and turns touch input into animations run by the shared gallery context. doDetect is the
 * entry point for touch: it first handles a release through detectClosePic and detectDropPic, then
 * feeds the rotate and scale detectors and applies their deltas. Every pose change becomes a
 * GlTransform2dAnimation: live moves use zero duration (doMovePic) and drops use 300 ms
 * (doDropPic). A drop's end or cancel handler moves the gallery on from its Watching or Closing
 * state. The current orientation decides whether screen X and Y map to the bitmap's width or
 * height, and screens are placed along one axis by a screen index.
 */
package com.syteria.reader.ui.general;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.ui.RotateGesture;
import com.syteria.core.ui.ScaleGesture;
import com.syteria.core.ui.TapGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.domain.document.Picture;

/**
 * The Gallery Item model class represents a picture in the album.
 */
public abstract class GlGalleryItem {

    /**
     * Gap in pixels between adjacent screens along the scrolling axis, used by getScreenCenterX
     * and getScreenCenterY.
     */
    public static final int ITEM_BORDER_VTX_THICKNESS = 20;

    /**
     * Shared with the gallery: it supplies viewport size and gallery status, and receives
     * animations, background refreshes, drag locking and info-panel requests.
     */
    private final GlGalleryContext mGalleryContext;

    // Initial values for the picture item.
    private PointF mInitialPicCenter = null;
    /**
     * Together with the initial center and scale this is the resting pose from the default
     * transform; paths that return to it reset rotation to 0 rather than to this value.
     */
    private float mInitialPicRotation = 0.0f;
    /**
     * Compared with the current scale to decide whether a release closes the gallery and whether a
     * drop leaves the background opaque.
     */
    private float mInitialPicScale = 1.0f;

    // The picture bitmap.
    private final Bitmap mPicBitmap;
    /**
     * Handed to the context in every animate call and in getCurrentTransform, so all motion of
     * this item targets this model.
     */
    private GlBitmapModel mGlModel;

    // The default transform2d passed in at creation.
    private GlTransform2d mDefaultTransform2d;
    private float mDefaultOrientation;
    /**
     * Cached by getFooterModel and rebuilt only when forced or still null.
     */
    private GlModel mFooterGlModel;

    // Current values for the picture item
    private PointF mCurrentPicCenter = null;
    private float mCurrentPicRotation = 0.0f;
    private float mCurrentPicScale = 1.0f;
    /**
     * Drives isHorizontalScreen: only exactly 0, 180 or -180 count as horizontal, so any other
     * value such as 90 swaps width and height in the size helpers.
     */
    private float mCurrentOrientation = 0.0f;

    /**
     * True until the first rotate or scale gesture, fastLocatePic or first release; while true, a
     * release snaps the picture to the fitted, centered pose.
     */
    private boolean mIsPicFirstDropped = true;
    /**
     * Set by the drag methods and cleared by doFlingPic; while set, a release at initial scale
     * does not close the gallery.
     */
    private boolean mPicTranslating = false;

    // Current screen status.
    private int mScreenWidth;
    /**
     * Read once in the constructor; the fitting and clamping helpers all use these cached values.
     */
    private int mScreenHeight;

    // Gestures
    private final TapGesture mTapGesture;
    private final RotateGesture mRotateGesture;
    /**
     * Detectors live as long as the item so they keep state across MotionEvents; doRestart resets
     * all three together.
     */
    private final ScaleGesture mScaleGesture;

    /**
     * Copies center, rotation and scaleX from the default transform into both initial and current
     * state, using scaleX as the uniform scale.
     */
    public GlGalleryItem(Activity activity, GlBitmapModel bitmapModel,
            GlTransform2d defaultTransform, GlGalleryContext galleryContext) {
        mGlModel = bitmapModel;
        mGalleryContext = galleryContext;
        mPicBitmap = bitmapModel.getBitmap();
        mDefaultTransform2d = defaultTransform;

        // Init gestures.
        mTapGesture = new TapGesture();
        mRotateGesture = new RotateGesture();
        mRotateGesture.setMinStep(0.0f);
        mScaleGesture = new ScaleGesture();
        mScaleGesture.setMinStep(0.01f);

        // Get default rotation and scale, and set them as current values.
        float[] center = defaultTransform.getCenter();
        mInitialPicCenter = new PointF(center[0], center[1]);
        mInitialPicRotation = defaultTransform.getRotation();
        mInitialPicScale = defaultTransform.getScaleX();
        // A separate PointF is needed because drag code mutates the current center in place with
        // offset, which would otherwise move the initial center too.
        mCurrentPicCenter = new PointF(mInitialPicCenter.x, mInitialPicCenter.y);
        mCurrentPicRotation = mInitialPicRotation;
        mCurrentPicScale = mInitialPicScale;

        // Get screen status.
        mScreenWidth = mGalleryContext.getViewportWidth();
        mScreenHeight = mGalleryContext.getViewportHeight();
        mDefaultOrientation = mInitialPicRotation;
        mCurrentOrientation = mDefaultOrientation;
    }

    public GlModel getModel() {
        return mGlModel;
    }

    /**
     * Footer size follows the screen as seen in the current orientation: horizontal passes screen
     * width then height, otherwise they are swapped; a null footer bitmap returns null and keeps
     * any earlier cached model.
     */
    public GlModel getFooterModel(boolean force) {
        if (force || mFooterGlModel == null) {
            int width = (isHorizontalScreen()) ? mScreenWidth : mScreenHeight;
            int height = (isHorizontalScreen()) ? mScreenHeight : mScreenWidth;
            Bitmap footerBitmap = getFooterPicBitmap(width, height, 0);
            if (footerBitmap == null) {
                return null;
            }
            mFooterGlModel = new GlBitmapModel(footerBitmap);
        }
        return mFooterGlModel;
    }

    /**
     * Horizontal orientation: x follows the picture center and y is pinned half a footer height
     * from the bottom at orientation 0, or from the top otherwise. Vertical: y follows the picture
     * and x sits near the right edge at 90, else the left. Example: screen height 1920, footer
     * height 100, orientation 0 gives y = 1920 - 50 = 1870.
     */
    public GlTransform2d getFooterModelGlTransform2d(GlBitmapModel footerModel) {
        Bitmap bkgdBitmap = footerModel.getBitmap();
        float x = (isHorizontalScreen()) ? mCurrentPicCenter.x : ((mCurrentOrientation == 90) ? (mScreenWidth
                - bkgdBitmap.getHeight() / 2) : bkgdBitmap.getHeight() / 2);
        float y = (isHorizontalScreen()) ? ((mCurrentOrientation == 0) ? (mScreenHeight
                - bkgdBitmap.getHeight() / 2) : bkgdBitmap.getHeight() / 2) : mCurrentPicCenter.y;
        return new GlTransform2d(new float[] {
                x, y, 0
        }, mCurrentOrientation, 1, 1);
    }

    public GlTransform2d getDefaultTransform2d() {
        return mDefaultTransform2d;
    }

    /**
     * Builds a new transform each call; rotation comes from the current orientation, not the
     * gesture rotation.
     */
    public GlTransform2d getCurrentGlTransform2d() {
        return new GlTransform2d(new float[] {
                mCurrentPicCenter.x, mCurrentPicCenter.y, 0
        }, mCurrentOrientation, mCurrentPicScale, mCurrentPicScale);
    }

    /**
     * Computes the fitted pose for screen scrIndex without changing any state: centered across the
     * scrolling axis and scaled by getPicMinScale.
     */
    public GlTransform2d getFit2ScreenGlTransform2d(View v, int scrIndex, float rotation) {

        PointF defaultCenter;
        if (isHorizontalScreen()) {
            defaultCenter = new PointF(getScreenCenterX(scrIndex), mScreenHeight / 2.0f);
        } else {
            defaultCenter = new PointF(mScreenWidth / 2.0f, getScreenCenterY(scrIndex));
        }
        float scale = getPicMinScale(v);
        return new GlTransform2d(new float[] {
                defaultCenter.x, defaultCenter.y, 0
        }, rotation, scale, scale);
    }

    /**
     * The caller's PointF becomes the current center object itself, so later in-place offsets
     * change that object too; the pose is pushed with a zero-duration animation and a transform
     * built from the arguments is returned.
     */
    public GlTransform2d fastLocatePic(PointF center, float rotation, float scale) {
        mCurrentPicScale = scale;
        mCurrentPicCenter = center;
        mCurrentOrientation = rotation;
        mIsPicFirstDropped = false;
        doMovePic(mCurrentPicCenter, mCurrentPicRotation, mCurrentPicScale);
        return new GlTransform2d(new float[] {
                center.x, center.y, 0
        }, rotation, scale, scale);
    }

    /**
     * Orientation is stored first because isHorizontalScreen, and so the center choice and fit
     * scale, depend on it; rotation is made equal to orientation before relocating.
     */
    public GlTransform2d autoFit2Screen(View v, int scrIndex, float rotation) {
        mCurrentOrientation = rotation;
        if (isHorizontalScreen()) {
            mCurrentPicCenter = new PointF(getScreenCenterX(scrIndex), mScreenHeight / 2.0f);
        } else {
            mCurrentPicCenter = new PointF(mScreenWidth / 2.0f, getScreenCenterY(scrIndex));
        }
        mCurrentPicRotation = mCurrentOrientation;
        mCurrentPicScale = getPicMinScale(v);
        return fastLocatePic(mCurrentPicCenter, mCurrentPicRotation, mCurrentPicScale);
    }

    /**
     * Orientation is set before recentering and refitting for the same reason as in
     * autoFit2Screen. With animation the item drops over 300 ms to a transparent background with
     * no callback; without, a zero offset move applies the new pose at once. The result is always
     * true.
     */
    public boolean onOrientationChanged(View v, float rotation, int scrIndex, boolean isAnim) {
        mCurrentOrientation = rotation;
        mCurrentPicRotation = mCurrentOrientation;
        if (isHorizontalScreen()) {
            mCurrentPicCenter = new PointF(getScreenCenterX(scrIndex), mScreenHeight / 2.0f);
        } else {
            mCurrentPicCenter = new PointF(mScreenWidth / 2.0f, getScreenCenterY(scrIndex));
        }
        mCurrentPicScale = getPicMinScale(v);
        if (isAnim)
            doDropPic(mCurrentPicCenter, mCurrentPicRotation, mCurrentPicScale, 0, null);
        else
            doMovePic(new PointF(0, 0), v);

        return true;
    }

    /**
     * Resets the tap, rotate and scale detectors in one step so none keeps stale pointer state.
     */
    public void doRestart(View v, boolean forceRestart) {
        mTapGesture.restart(v, forceRestart);
        mRotateGesture.restart(v, forceRestart);
        mScaleGesture.restart(v, forceRestart);
    }

    public void doFlingPic(View v, final Runnable callback) {
        // Do fling.
        float newScale = Math.max(Math.min(getPicMaxScale(v), mCurrentPicScale),
                getPicMinScale(v));
        PointF newCenter = new PointF(mScreenWidth / 2.0f, mScreenHeight / 2.0f);
        // Only an axis wider than the screen keeps its panned center, clamped so the picture edges
        // still cover the screen; a narrower axis is centered.
        if (getPicDimenX(newScale) > mScreenWidth) {
            newCenter.x = mCurrentPicCenter.x;
            newCenter.x = Math.min(getPicMaxCenterX(v, newScale),
                    Math.max(getPicMinCenterX(v, newScale), newCenter.x));
        }
        if (getPicDimenY(newScale) > mScreenHeight) {
            newCenter.y = mCurrentPicCenter.y;
            newCenter.y = Math.min(getPicMaxCenterY(v, newScale),
                    Math.max(getPicMinCenterY(v, newScale), newCenter.y));
        }
        mCurrentPicCenter = newCenter;
        mCurrentPicRotation = mCurrentOrientation;
        mCurrentPicScale = newScale;
        doDropPic(mCurrentPicCenter, mCurrentPicRotation, mCurrentPicScale, callback);
        // Cleared after the drop animation is started, which ends the drag state for
        // detectClosePic.
        mPicTranslating = false;
    }

    /**
     * Exact float comparison with the fit scale; any difference counts as scaled.
     */
    public boolean isScaled(View v) {
        return Float.compare(mCurrentPicScale, getPicMinScale(v)) != 0;
    }

    // Drag picture.
    public void doDragPic(PointF diffPos, View v) {
        mPicTranslating = true;
        if (isLonelyImage() && !isScaled(v))
            ;
        else {
            if (isHorizontalScreen())
                mCurrentPicCenter.offset(diffPos.x, 0);
            else
                mCurrentPicCenter.offset(0, diffPos.y);

            doMovePic(mCurrentPicCenter, mCurrentPicRotation, mCurrentPicScale);
        }

    }

    // Vertical drag picture.
    public void doVerticalDragPic(PointF diffPos, View v) {
        float opacity;
        mPicTranslating = true;

        if (isHorizontalScreen()) {
            mCurrentPicCenter.offset(0, diffPos.y);
            // Calculate the opacity
            opacity = Math.abs(mCurrentPicCenter.y - getViewHeight(v) / 2) / (getViewHeight(v) / 2);

        } else {
            mCurrentPicCenter.offset(diffPos.x, 0);
            // Calculate the opacity
            opacity = Math.abs(mCurrentPicCenter.x - getViewHeight(v) / 2) / (getViewHeight(v) / 2);
        }

        doMovePic(mCurrentPicCenter, mCurrentPicRotation, mCurrentPicScale);
        mGalleryContext.requestRefreshBkgd(opacity, 0);
    }

    /**
     * The scrolling axis always moves; the other axis moves only when the bitmap height at current
     * scale exceeds the view height.
     */
    public void doMovePic(PointF diffPos, View v) {
        boolean isVerticalScrollAllowed = (Float.compare(mPicBitmap.getHeight() * mCurrentPicScale,
                getViewHeight(v))) > 0;

        if (isHorizontalScreen())
            mCurrentPicCenter.offset(diffPos.x, (isVerticalScrollAllowed) ? diffPos.y : 0);
        else
            mCurrentPicCenter.offset((isVerticalScrollAllowed) ? diffPos.x : 0, diffPos.y);

        doMovePic(mCurrentPicCenter, mCurrentPicRotation, mCurrentPicScale);
    }

    /**
     * Unlike the two-argument fling, the pan is discarded: the picture recenters on screen
     * scrIndex at the clamped scale and drops to a transparent background.
     */
    public void doFlingPic(View v, final Runnable callback, int scrIndex) {
        // Do fling.
        float newScale = Math.max(Math.min(getPicMaxScale(v), mCurrentPicScale),
                getPicMinScale(v));

        if (isHorizontalScreen()) {
            mCurrentPicCenter = new PointF(getScreenCenterX(scrIndex), mScreenHeight / 2.0f);
        } else {
            mCurrentPicCenter = new PointF(mScreenWidth / 2.0f, getScreenCenterY(scrIndex));
        }
        mCurrentPicRotation = mCurrentOrientation;
        mCurrentPicScale = newScale;
        doDropPic(mCurrentPicCenter, mCurrentPicRotation, mCurrentPicScale, 0, callback);
        mPicTranslating = false;
    }

    // Close the picture.
    public void onClosePic() {
        // Only acts while Watching. Closing is requested before the drop starts, so the drop's end
        // handler reads whatever status that request leaves.
        if (mGalleryContext.getGlGalleryStatus() == GlGallery.GlGalleryStatus.Watching) {
            mCurrentPicCenter = new PointF(mInitialPicCenter.x, mInitialPicCenter.y);
            mCurrentPicRotation = 0.0f;
            mCurrentPicScale = mInitialPicScale;
            mGalleryContext.requestClosingGallery();
            doDropPic(mCurrentPicCenter, mCurrentPicRotation, mCurrentPicScale, null);
        }
    }

    /**
     * Order matters: a closed gallery ignores input, a release that closes or drops the picture
     * ends handling, and only then are rotate and scale applied.
     */
    public void doDetect(View v, MotionEvent m, boolean isFocused,
            ViewGesture.GestureListener gestureListener) {

        // Nothing to do if the gallery has already been closed.
        if (mGalleryContext.getGlGalleryStatus() == GlGallery.GlGalleryStatus.Closed) {
            return;
        }

        if (detectClosePic(v, m, isFocused, gestureListener)) {
            return;
        }

        // Create temp variable for gesture actions.
        final PointF tmpCenter = new PointF(0.0f, 0.0f);
        // Single-element arrays let the anonymous listeners write results back, since they can
        // only capture effectively final locals.
        final float[] rotation = {
            0.0f
        };
        final float[] scale = {
            1.0f
        };

        // Rotate.
        mRotateGesture.detect(v, m, isFocused, new RotateGesture.GestureListener() {

            @Override
            public void onTouchUp(View v, PointF pos) {
            }

            @Override
            public void onTouchDown(View v, PointF pos) {
            }

            @Override
            public void onTouchCancel(View v, PointF pos) {
            }

            @Override
            public void onRotate(View v, PointF center, float deltaRadian) {
                rotation[0] = deltaRadian;
                tmpCenter.x = center.x;
                tmpCenter.y = center.y;

                // Locking the drag item keeps a later tap from being handled as a toggle in
                // detectDropPic until the drop callback unlocks it.
                mGalleryContext.lockDragItem();
                mIsPicFirstDropped = false;
            }
        });

        // Scale. Also used to perform the pinching for closing the picture.
        mScaleGesture.detect(v, m, isFocused, new ScaleGesture.GestureListener() {

            @Override
            public void onTouchUp(View v, PointF pos) {
            }

            @Override
            public void onTouchDown(View v, PointF pos) {
            }

            @Override
            public void onTouchCancel(View v, PointF pos) {
            }

            @Override
            public void onScale(ViewGesture gesture, View v, PointF center, float multiOfDelta) {
                scale[0] = multiOfDelta;
                tmpCenter.x = center.x;
                tmpCenter.y = center.y;

                mGalleryContext.lockDragItem();
                mIsPicFirstDropped = false;
            }
        });

        // Nothing is moved unless this event produced a rotation or a scale change.
        if (Float.compare(rotation[0], 0.0f) != 0 || Float.compare(scale[0], 1.0f) != 0) {

            // With one pointer the gesture deltas are not applied; the center is only re-clamped
            // per axis, centered when the picture is smaller than the screen, else kept so its
            // edges cover the screen.
            if (m.getPointerCount() == 1) {
                if ((getPicDimenX(mCurrentPicScale)) < mScreenWidth) {
                    mCurrentPicCenter.x = mScreenWidth / 2.0f;
                } else {
                    float minX = getPicMinCenterX(v, mCurrentPicScale);
                    float maxX = getPicMaxCenterX(v, mCurrentPicScale);
                    mCurrentPicCenter.x = Math.min(maxX,
                            Math.max(minX, mCurrentPicCenter.x));
                }

                if ((getPicDimenY(mCurrentPicScale)) < mScreenHeight) {
                    mCurrentPicCenter.y = mScreenHeight / 2.0f;
                } else {
                    float minY = getPicMinCenterY(v, mCurrentPicScale);
                    float maxY = getPicMaxCenterY(v, mCurrentPicScale);
                    mCurrentPicCenter.y = Math.min(maxY,
                            Math.max(minY, mCurrentPicCenter.y));
                }
            } else {
                // Two or more pointers: the picture follows the gesture center, rotation adds the
                // delta and scale multiplies, e.g. 1.2 times 1.05 gives 1.26.
                mCurrentPicCenter = tmpCenter;
                mCurrentPicRotation += rotation[0];
                mCurrentPicScale *= scale[0];
                mGalleryContext.requestHideMoreInfo();
            }

            // Refresh background opacity.
            float opacity = getBackgroundOpacity(v);
            mGalleryContext.requestRefreshBkgd(opacity, 0);

            doMovePic(mCurrentPicCenter, mCurrentPicRotation, mCurrentPicScale);
            // The drag lock is released only on the final ACTION_UP, not on a secondary pointer
            // lifting.
            if (m.getActionMasked() == MotionEvent.ACTION_UP) {
                mGalleryContext.unlockDragItem();
            }
        }
    }

    /**
     * If fit scale equals initial scale the result is binary: 1 at or below fit scale, else 0.
     * Otherwise it falls linearly from 1 at initial scale to 0 at fit scale, floored at 0 only.
     * Example: initial 0.2, fit 0.6, current 0.4 gives 1 - 0.2/0.4 = 0.5.
     */
    private float getBackgroundOpacity(View v) {
        float curOpacity;

        float curMinScl = getPicMinScale(v);
        if (Float.compare(curMinScl, mInitialPicScale) == 0) {
            curOpacity = Float.compare(mCurrentPicScale, curMinScl) <= 0 ? 1 : 0;
        } else {
            if (mInitialPicScale < curMinScl)
                curOpacity = 1.0f - (mCurrentPicScale - mInitialPicScale)
                        / (curMinScl - mInitialPicScale);
            else
                curOpacity = 1.0f - (mCurrentPicScale - mInitialPicScale)
                        / (curMinScl - mInitialPicScale);

            if (curOpacity < 0)
                curOpacity = 0;
        }
        return curOpacity;
    }

    /**
     * Parameters shadow the fields of the same names; a zero-duration animation applies the pose
     * immediately.
     */
    private void doMovePic(PointF mCurrentPicCenter, float mCurrentPicRotation,
            float mCurrentPicScale) {
        GlTransform2d currentTransform = new GlTransform2d(new float[] {
                mCurrentPicCenter.x, mCurrentPicCenter.y, 0
        }, mCurrentPicRotation, mCurrentPicScale, mCurrentPicScale);
        mGalleryContext.animate(mGlModel, new GlTransform2dAnimation(currentTransform, 0));
    }

    /**
     * Returns true while Closing, which swallows every event without running detectDropPic, or
     * when a release completed a drop at initial scale while Watching and not dragging, in which
     * case closing is requested.
     */
    private boolean detectClosePic(View v, MotionEvent m, boolean isFocused,
            ViewGesture.GestureListener gestureListener) {
        boolean isClosePic = true;
        GlGallery.GlGalleryStatus status = mGalleryContext.getGlGalleryStatus();
        if (status != GlGallery.GlGalleryStatus.Closing) {
            if (detectDropPic(v, m, isFocused, gestureListener)
                    && Float.compare(mCurrentPicScale, mInitialPicScale) == 0
                    && status == GlGallery.GlGalleryStatus.Watching && !mPicTranslating) {
                mGalleryContext.requestClosingGallery();
            } else {
                isClosePic = false;
            }
        }
        return isClosePic;
    }

    /**
     * The tap detector sees every event, but a pose is chosen only on ACTION_UP or
     * ACTION_POINTER_UP. The first matching rule wins, and the result is true only when the target
     * is the initial pose. Each release starts a drop animation even when no close follows.
     */
    private boolean detectDropPic(View v, MotionEvent m, boolean isFocused,
            ViewGesture.GestureListener gestureListener) {
        // Tap to close gallery.
        final boolean[] isFlinged = new boolean[1];
        final boolean[] isTapped = new boolean[1];
        mTapGesture.detect(v, m, isFocused, new TapGesture.GestureListener() {

            @Override
            public void onTouchUp(View v, PointF pos) {
            }

            @Override
            public void onTouchDown(View v, PointF pos) {
            }

            @Override
            public void onTouchCancel(View v, PointF pos) {
            }

            @Override
            public void onTap(ViewGesture gesture, View v, PointF pos) {
                isTapped[0] = true;
            }
        });
        boolean isDropComplete = false;
        // Should be called from Touch Up only.
        if (m.getActionMasked() == MotionEvent.ACTION_UP
                || m.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            isDropComplete = true;
            if (isTapped[0] && !mGalleryContext.isLockedDragItem()
                    && mGalleryContext.isStationaryGallery()) {
                // A tap toggles: from fit scale back to the initial pose, otherwise to the fitted
                // pose centered on screen.
                if (Float.compare(mCurrentPicScale, getPicMinScale(v)) == 0) {
                    mCurrentPicCenter = new PointF(mInitialPicCenter.x, mInitialPicCenter.y);
                    mCurrentPicRotation = 0.0f;
                    mCurrentPicScale = mInitialPicScale;
                } else {
                    mCurrentPicCenter = new PointF(mScreenWidth / 2.0f, mScreenHeight / 2.0f);
                    mCurrentPicRotation = mCurrentOrientation;
                    mCurrentPicScale = getPicMinScale(v);
                    isDropComplete = false;
                }
            } else if (isFlinged[0] && Float.compare(mCurrentPicScale, getPicMinScale(v)) == 0
                    && !mGalleryContext.isLockedDragItem() && mGalleryContext.isStationaryGallery()) {
                mCurrentPicCenter = new PointF(mInitialPicCenter.x, mInitialPicCenter.y);
                mCurrentPicRotation = 0.0f;
                mCurrentPicScale = mInitialPicScale;
            } else if (mCurrentPicScale < mInitialPicScale) {
                mCurrentPicCenter = new PointF(mInitialPicCenter.x, mInitialPicCenter.y);
                mCurrentPicRotation = 0.0f;
                mCurrentPicScale = mInitialPicScale;
            } else if (mIsPicFirstDropped) {
                mCurrentPicCenter = new PointF(mScreenWidth / 2.0f, mScreenHeight / 2.0f);
                mCurrentPicRotation = mCurrentOrientation;
                mCurrentPicScale = getPicMinScale(v);
                isDropComplete = false;
            } else if (mCurrentPicScale < getPicMinScale(v) * 0.5f) {
                mCurrentPicCenter = new PointF(mInitialPicCenter.x, mInitialPicCenter.y);
                mCurrentPicRotation = 0.0f;
                mCurrentPicScale = mInitialPicScale;
            } else {
                // Otherwise clamp scale and pan exactly as the two-argument doFlingPic does.
                float newScale = Math.max(Math.min(getPicMaxScale(v), mCurrentPicScale),
                        getPicMinScale(v));
                PointF newCenter = new PointF(mScreenWidth / 2.0f, mScreenHeight / 2.0f);
                if (getPicDimenX(newScale) > mScreenWidth) {
                    newCenter.x = mCurrentPicCenter.x;
                    newCenter.x = Math.min(getPicMaxCenterX(v, newScale),
                            Math.max(getPicMinCenterX(v, newScale), newCenter.x));
                }
                if (getPicDimenY(newScale) > mScreenHeight) {
                    newCenter.y = mCurrentPicCenter.y;
                    newCenter.y = Math.min(getPicMaxCenterY(v, newScale),
                            Math.max(getPicMinCenterY(v, newScale), newCenter.y));
                }
                mCurrentPicCenter = newCenter;
                mCurrentPicRotation = mCurrentOrientation;
                mCurrentPicScale = newScale;
                isDropComplete = false;
            }
            // Cleared so later releases go through the clamping rules instead of the first-drop
            // snap.
            mIsPicFirstDropped = false;
            // Runs when the drop ends or is cancelled, unlocking drags and reporting the gallery
            // as Watching.
            final Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    mGalleryContext.unlockDragItem();
                    mGalleryContext.notifyGalleryWatching();
                }
            };
            // Drops to the initial pose use the four-argument doDropPic, which gives an opaque
            // background since the scale now equals the initial scale, unless Opening; other drops
            // force transparency.
            if (isDropComplete)
                doDropPic(mCurrentPicCenter, mCurrentPicRotation, mCurrentPicScale, runnable);
            else
                doDropPic(mCurrentPicCenter, mCurrentPicRotation, mCurrentPicScale, 0,
                        runnable);
        }
        return isDropComplete;
    }

    /**
     * Refreshes the background over 300 ms and hides the info panel before animating to the target
     * pose.
     */
    private void doDropPic(PointF dropPicCenter, float dropPicRotation, float dropPicScale,
            float dropBkgdAlpha, final Runnable callback) {

        // Refresh background and close MoreInfo.
        mGalleryContext.requestRefreshBkgd(dropBkgdAlpha, 300);
        mGalleryContext.requestHideMoreInfo();

        // Get current picture rotation.
        float curPicRotation = 0;
        // With no current transform yet, the current rotation is taken as 0.
        GlTransform2d curPicTrans = mGalleryContext.getCurrentTransform(mGlModel);
        if (curPicTrans != null) {
            curPicRotation = curPicTrans.getRotation();
        }

        // Animate.
        if ((dropPicRotation - curPicRotation) > 180) {
            dropPicRotation -= 360;
        } else if ((dropPicRotation - curPicRotation) < -180) {
            dropPicRotation += 360;
        }
        GlTransform2d dropTransform = new GlTransform2d(new float[] {
                dropPicCenter.x, dropPicCenter.y, 0
        }, dropPicRotation, dropPicScale, dropPicScale);
        mGalleryContext.animate(mGlModel, new GlTransform2dAnimation(dropTransform, 300,
                new GlAnimationListener() {

                    @Override
                    public void onAnimationStart(GlAnimation animation) {
                    }

                    // The callback runs before status is read, so status changes it makes are seen
                    // by the checks that follow.
                    @Override
                    public void onAnimationEnd(GlAnimation animation) {
                        if (callback != null) {
                            callback.run();
                        }
                        if (mGalleryContext.getGlGalleryStatus() == GlGallery.GlGalleryStatus.Watching)
                            mGalleryContext.requestShowMoreInfo();

                        if (mGalleryContext.getGlGalleryStatus() == GlGallery.GlGalleryStatus.Closing)
                            mGalleryContext.requestClosedGallery();
                    }

                    // Cancel is handled the same way as end, so the callback and status follow-up
                    // still run when an animation is interrupted.
                    @Override
                    public void onAnimationCancel(GlAnimation animation) {

                        if (callback != null) {
                            callback.run();
                        }
                        if (mGalleryContext.getGlGalleryStatus() == GlGallery.GlGalleryStatus.Watching)
                            mGalleryContext.requestShowMoreInfo();

                        if (mGalleryContext.getGlGalleryStatus() == GlGallery.GlGalleryStatus.Closing)
                            mGalleryContext.requestClosedGallery();
                    }
                }));
    }

    /**
     * Alpha is based on the current scale field, not the dropPicScale argument, so callers set the
     * field first; Opening forces a transparent background.
     */
    private void doDropPic(PointF dropPicCenter, float dropPicRotation, float dropPicScale,
            Runnable callback) {
        float backgroundAlpha;
        // If the picture is in its original scale, set the background
        // opaque.
        if (Float.compare(mCurrentPicScale, mInitialPicScale) == 0) {
            backgroundAlpha = 1.0f;
        } else {
            backgroundAlpha = 0.0f;
        }
        doDropPic(dropPicCenter, dropPicRotation, dropPicScale,
                (mGalleryContext.getGlGalleryStatus() == GlGallery.GlGalleryStatus.Opening) ? 0.0f
                        : backgroundAlpha, callback);
    }

    // Get screen coordinates
    private float getScreenCenterX(int scrIndex) {
        // Example: width 1080 and index 1 gives 540; index 3 gives 1620 + 40 = 1660.
        return mScreenWidth * scrIndex / 2.0f + (scrIndex - 1) * ITEM_BORDER_VTX_THICKNESS;
    }

    private float getScreenCenterY(int scrIndex) {
        return mScreenHeight * scrIndex / 2.0f + (scrIndex - 1) * ITEM_BORDER_VTX_THICKNESS;
    }

    private float getPicMinCenterX(View v, float scale) {
        // Lowest center that keeps the picture's right edge at or beyond the screen's right edge.
        // Example: picture 2000 wide, screen 1080 gives 540 - 460 = 80; the matching maximum is
        // 1000.
        float minCntX = mScreenWidth / 2.0f - (getPicDimenX(scale) - mScreenWidth) / 2.0f;
        return minCntX;
    }

    private float getPicMinCenterY(View v, float scale) {
        float minCntY = mScreenHeight / 2.0f - (getPicDimenY(scale) - mScreenHeight) / 2.0f;
        return minCntY;
    }

    private float getPicMaxCenterX(View v, float scale) {
        float maxCntX = mScreenWidth / 2.0f + (getPicDimenX(scale) - mScreenWidth) / 2.0f;
        return maxCntX;
    }

    private float getPicMaxCenterY(View v, float scale) {
        float maxCntY = mScreenHeight / 2.0f + (getPicDimenY(scale) - mScreenHeight) / 2.0f;
        return maxCntY;
    }

    /**
     * In vertical orientation the screen's X axis spans the bitmap height, so width and height
     * swap.
     */
    private float getPicDimenX(float scale) {
        return (isHorizontalScreen()) ? mPicBitmap.getWidth() * scale : mPicBitmap.getHeight()
                * scale;
    }

    private float getPicDimenY(float scale) {
        return (isHorizontalScreen()) ? mPicBitmap.getHeight() * scale : mPicBitmap.getWidth()
                * scale;
    }

    /**
     * Fit scale: the largest uniform scale that shows the whole bitmap. Example: horizontal view
     * 1080x1920, bitmap 2160x1440 gives min(0.5, 1.333) = 0.5.
     */
    private float getPicMinScale(View v) {
        return Math.min(getViewWidth(v) / (float) (mPicBitmap.getWidth()),
                getViewHeight(v) / (float) (mPicBitmap.getHeight()));
    }

    /**
     * Fixed upper bound used when clamping scale in flings and drops.
     */
    private float getPicMaxScale(View v) {
        return 2.0f;
    }

    // View dimensions should be adjusted in case of rotation
    private int getViewWidth(View v) {
        // The view is only asserted non-null; sizes come from the cached screen size, swapped by
        // orientation.
        assert (v != null);
        return (isHorizontalScreen()) ? mScreenWidth : mScreenHeight;
    }

    private int getViewHeight(View v) {
        assert (v != null);
        return (isHorizontalScreen()) ? mScreenHeight : mScreenWidth;
    }

    private boolean isHorizontalScreen() {
        // Exact float equality, so only these three values count as horizontal.
        return mCurrentOrientation == 0.0 || mCurrentOrientation == 180.0
                || mCurrentOrientation == -180.0;
    }

    public abstract Picture getPicture();

    /**
     * getFooterModel calls this with type 0; a null result makes it return null.
     */
    public abstract Bitmap getFooterPicBitmap(int width, int height, int type);

    /**
     * When true, doDragPic leaves an unscaled picture in place.
     */
    public abstract boolean isLonelyImage();
}
