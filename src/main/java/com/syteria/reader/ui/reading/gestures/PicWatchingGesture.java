/*
 * Opens a full-screen GL picture viewer when the reader taps a picture on the current page or puts
 * two fingers on the same one. doDetect hands events to the open GlGallery while it is showing.
 * Otherwise detectOpenPic hit-tests the page drawable into a WatchImage, which is a gallery cell,
 * an active illustration or a hyperlink to a jpg or png. It draws a snapshot of the page through a
 * PageDrawFilter and shows a FullScreenDialog holding a GlGallery fed by ImageWatchingAdapter.
 * Opening locks page visibility, holds detection and unregisters the sensor listener. The
 * gallery's requestClosed callback undoes each of these steps.
 */
package com.syteria.reader.ui.reading.gestures;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.mibenex.arlib.ImageTargets;
import com.syteria.core.app.ManagedActivity;
import com.syteria.core.ui.TapGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.common.bitmap.BitmapUtils;
import com.syteria.reader.domain.document.Gallery;
import com.syteria.reader.domain.document.Hyperlink;
import com.syteria.reader.domain.document.Illustration;
import com.syteria.reader.domain.document.PageAnchor;
import com.syteria.reader.domain.document.PageDrawable;
import com.syteria.reader.domain.document.Picture;
import com.syteria.reader.ui.general.FullScreenDialog;
import com.syteria.reader.ui.general.GlBitmapModel;
import com.syteria.reader.ui.general.GlGallery;
import com.syteria.reader.ui.general.GlGalleryContext;
import com.syteria.reader.ui.general.GlGalleryItem;
import com.syteria.reader.ui.general.GlTransform2d;
import com.syteria.reader.ui.general.QzTextDrawable;
import com.syteria.reader.ui.reading.DocPageView;
import com.syteria.reader.ui.reading.PageDrawFilter;
import com.syteria.reader.ui.reading.ReadingFeature;
import com.syteria.readercore.R;

public class PicWatchingGesture extends ViewGesture {

    private final Activity mActivity;
    private final Drawable mTitleShadowDrawable;
    private final Drawable mTitleBackgroundDrawable;
    private final ReadingFeature mReadingFeature;
    private final TapGesture mTapGesture;

    /**
     * Created on each opening and dismissed by requestClosed.
     */
    private FullScreenDialog mAnimationDialog;
    /**
     * Stays null until the first opening. Its status drives the routing in doDetect and doRestart.
     */
    private GlGallery mAnimationView = null;
    /**
     * The picture that was last opened. onSelectedItemChanged reads it to keep the page's gallery
     * in step.
     */
    private WatchImage mWatchImage;

    public PicWatchingGesture(Activity activity, ReadingFeature readingFeature) {
        mActivity = activity;
        mReadingFeature = readingFeature;
        mTapGesture = new TapGesture();

        mTitleShadowDrawable = mActivity.getResources().getDrawable(R.drawable.reading__shared__pic_title_shadow);
        mTitleBackgroundDrawable = mActivity.getResources().getDrawable(R.drawable.reading__shared__pic_title_background);
    }

    @Override
    protected void doRestart(View view, boolean force) {
        mTapGesture.restart(view, force);

        if (mAnimationView != null) {
            mAnimationView.doRestart(view, force);
        }

        // Keeps detection held while the viewer is opening, open or closing, so other gestures
        // stay out until it is fully closed.
        holdDetecting(getGlGalleryStatus() != GlGallery.GlGalleryStatus.Closed);
    }

    @Override
    protected void doDetect(View view, MotionEvent event, boolean captured, GestureListener listener) {
        // The parameter already has this type, so the test fails only for a null listener, and
        // detection then stops.
        if (!(listener instanceof GestureListener)) {
            keepDetecting(false);
            return;
        }

        GestureListener picWatchingListener = listener;

        GlGallery.GlGalleryStatus status = getGlGalleryStatus();

        // While closing, events are dropped but detection goes on, so the gesture stays active
        // until the gallery reports Closed.
        if (status == GlGallery.GlGalleryStatus.Closing) {
            // Ignore all
            return;
        }

        // Returns without stopping detection, so a later event can still open a picture once the
        // page is ready.
        if (!mReadingFeature.getCurrentPage().isReady()) {
            // Page not ready yet
            return;
        }

        // Open or close pictures
        if (status != GlGallery.GlGalleryStatus.Closed) {
            mAnimationView.doDetect(view, event, captured, picWatchingListener);
        } else {
            // The event that opened the viewer is also handed to the new gallery, so it sees the
            // gesture from its first event.
            if (detectOpenPic(view, event, captured, picWatchingListener)) {
                mAnimationView.doDetect(view, event, captured, picWatchingListener);
            }
        }
    }

    /**
     * Returns true only after the viewer has been built and shown. Cases that can never open a
     * picture stop detection. A single pointer without a completed tap returns false but keeps
     * detecting, so the tap can finish on a later event.
     */
    private boolean detectOpenPic(View view, MotionEvent event, boolean captured, final GestureListener listener) {
        PageAnchor currentPageAnchor = mReadingFeature.getCurrentPageAnchor();

        // A missing or weak anchor means no settled page, so no picture is opened.
        if (currentPageAnchor == null || currentPageAnchor.getIsWeak()) {
            keepDetecting(false);
            return false;
        }

        PageDrawable pageDrawable = mReadingFeature.getCurrentPageDrawable();
        WatchImage watchImage;

        if (event.getPointerCount() > 2) {
            // Not supported
            keepDetecting(false);
            return false;
        } else {
            while (true) {
                // A second pointer counts only on the event where it goes down. Both pointers must
                // hit a WatchImage of the same type and index, for example one pinch that begins
                // on one picture.
                if (event.getPointerCount() == 2) {
                    if (event.getActionMasked() != MotionEvent.ACTION_POINTER_DOWN) {
                        // Not supported
                        keepDetecting(false);
                        return false;
                    }

                    // Both pointers must hit the same image
                    WatchImage watchImage0 = hitTestWatchImage(pageDrawable, event.getX(0), event.getY(0));

                    if (watchImage0 == null || !watchImage0.isAvailable()
                            || !watchImage0.equals(hitTestWatchImage(pageDrawable, event.getX(1), event.getY(1)))) {
                        // Can not be opened
                        keepDetecting(false);
                        return false;
                    }

                    watchImage = watchImage0;
                } else if (event.getPointerCount() == 1) {
                    // Must be a tap
                    final boolean[] isTapped = new boolean[1];

                    mTapGesture.detect(view, event, captured, new TapGesture.GestureListener() {
                        @Override
                        public void onTouchUp(View v, PointF point) {
                        }

                        @Override
                        public void onTouchDown(View v, PointF point) {
                        }

                        @Override
                        public void onTouchCancel(View v, PointF point) {
                        }

                        @Override
                        public void onTap(ViewGesture sender, View view, PointF p) {
                            isTapped[0] = true;
                        }
                    });

                    // No tap yet, so detection goes on for the rest of the touch.
                    if (!isTapped[0]) {
                        return false;
                    }

                    watchImage = hitTestWatchImage(pageDrawable, event.getX(0), event.getY(0));

                    if (watchImage == null || !watchImage.isAvailable()) {
                        // Can not be opened
                        return false;
					}
				} else {
					assert false;
					continue;
				}

				break;
			}
		}

		if (watchImage == null || !watchImage.isAvailable()) {
			return false;
		}

		// An active illustration with this source path starts the ImageTargets activity in place
		// of the viewer, and detection carries on.
		if (watchImage.isInteractiveImage()) {
			Illustration illustration = pageDrawable.getIllustration(watchImage.mIndex);

			if (illustration.getImageContent().getSourceImagePath().equals("OEBPS/images/AR.png")) {
				Log.e("xmf", "path:"
						+ illustration.getImageContent().getSourceImagePath());
				mActivity.startActivity(new Intent(mActivity, ImageTargets.class));
				return false;
			}
		}

        ((ManagedActivity) mActivity).unRegistSensorListener();
        mWatchImage = watchImage;

        int screenWidth = mReadingFeature.getReadingWidth();
        int screenHeight = mReadingFeature.getReadingHeight();
        // The snapshot covers the whole reading area and becomes the gallery's background model.
        Bitmap bkgdBitmap = BitmapUtils.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bkgdBitmap);

		PageDrawFilter filter = new PageDrawFilter();

        // The filter is given the index of the opened gallery or picture, and the page view draws
        // the snapshot through it.
        if (watchImage.isGallery()) {
            filter.addGallery(watchImage.mIndex);
        } else {
            filter.addActivePicture(watchImage.mIndex);
        }

        canvas.setDrawFilter(filter);

        // The page view is found by hit-testing the centre of the reading area.
        DocPageView pageView = mReadingFeature.hitTestPageView(screenWidth / 2, screenHeight / 2);

        pageView.draw(canvas);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        // Display rotation steps of 90 are negated before normalizeDegree gets them with bounds 0
        // and 360. For example, rotation 1 gives -90.
        float degree = normalizeDegree(-1 * (display.getRotation() * 90), 0, 360);

        mAnimationDialog = new FullScreenDialog(mActivity, true);
        mAnimationView = new GlGallery(mActivity, new GlGallery.GlGalleryListener() {
            @Override
            public void requestClosed() {
                // Undoes the opening steps: dismisses the dialog, releases the hold, stops
                // detection, unlocks page visibility and registers the sensor listener again.
                mAnimationDialog.dismiss();
                holdDetecting(false);
                keepDetecting(false);
                mReadingFeature.unlockVisible();
                ((ManagedActivity) mActivity).registSensorListener();
            }

            @Override
            public void shareItem(GlGalleryItem i) {
            }

            @Override
            public void onSelectedItemChanged(int newSelectedIndex, int oldSelectedIndex) {
                // Keeps the on-page gallery showing the picture picked in the viewer. It skips
                // changes that are not real changes, pictures that are not galleries and indices
                // outside the gallery's picture count.
                if (newSelectedIndex == oldSelectedIndex) {
                    return;
                }

                if (mWatchImage == null || !mWatchImage.isGallery()) {
                    return;
                }

                final Gallery gallery = mWatchImage.getGallery();

                if (newSelectedIndex < 0 || newSelectedIndex >= gallery.getPictureCount()) {
                    return;
                }

                // The page view is found by hit-testing a point near the top-left corner of the
                // reading area.
                DocPageView pageView = mReadingFeature.hitTestPageView(10, 10);
                pageView.getGalleryView(mWatchImage.mIndex).setShowingImageIndex(newSelectedIndex);
            }
        }, mReadingFeature, degree);

        // With cancel turned off the dialog ignores Back itself. The key listener sends Back on
        // key-up to the gallery's onBack, which runs the gallery's own closing.
        mAnimationDialog.setCancelable(false);
        mAnimationDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    mAnimationView.onBack();
                    return true;
                } else {
                    return false;
                }
            }
        });

        GlBitmapModel backGroundModel = new GlBitmapModel(bkgdBitmap);

        mAnimationView.setBackgroundModel(backGroundModel);

        mAnimationView.setAdapter(new ImageWatchingAdapter(watchImage));
        // Starts on the picture the page is showing: the gallery's current picture, or 0 for a
        // single image.
        mAnimationView.setDefaultSelect(watchImage.getDefaultShowImageIndex());

        mAnimationDialog.setContentView(mAnimationView);
        mAnimationDialog.show();

        // Visibility is locked and detection held before the status becomes Opening, so doRestart
        // keeps the hold from then on.
        mReadingFeature.lockVisible();
        holdDetecting(true);

        mAnimationView.setGlGalleryStatus(GlGallery.GlGalleryStatus.Opening);

        return true;
    }

    /**
     * Galleries are tested first, then active illustrations, then hyperlinks. A point inside a
     * gallery but outside its showing picture, or on a cell type other than 0, gives null without
     * trying the other kinds.
     */
    private WatchImage hitTestWatchImage(PageDrawable pageDrawable, float x, float y) {
        if (pageDrawable == null) {
            return null;
        }

        int index = pageDrawable.hitTestGallery(new Point((int) x, (int) y));

        if (index >= 0) {
            Rect galleryRect = pageDrawable.getGalleryBounds(index);
            Gallery gallery = pageDrawable.getGallery(index);
            int showingPictureIndex = gallery.getShowingPictureIndex();
            Rect imageRect = gallery.getPictureBounds(showingPictureIndex);

            // Picture bounds are relative to the gallery, so they are shifted by the gallery's
            // left and top. With a gallery at (100,200) and a picture at (10,20,110,120), the test
            // rect is (110,220,210,320).
            Rect hitTestImageRect = new Rect(imageRect.left + galleryRect.left,
                    imageRect.top + galleryRect.top,
                    imageRect.right + galleryRect.left,
                    imageRect.bottom + galleryRect.top);

            if (hitTestImageRect.contains((int) x, (int) y)) {
                // Cell type 0 holds a picture
                if (gallery.getCellType(showingPictureIndex) == 0) {
                    // Target
                    return new WatchImage(pageDrawable, index, WatchImageType.Gallery);
                }
            }
        } else {
            index = pageDrawable.hitTestActiveIllustration(new Point((int) x, (int) y));
            if (index >= 0) {
                return new WatchImage(pageDrawable, index, WatchImageType.InteractiveImage);
            } else {
                Hyperlink link = pageDrawable.hitTestHyperlink(new Point((int) x, (int) y));

                // Only link targets ending in lowercase jpg or png count. The index is set to 0 so
                // isAvailable passes, and the link itself picks the picture.
                if (link != null && (link.getTargetUri().endsWith("jpg") || link.getTargetUri().endsWith("png"))) {
                    WatchImage watchImage = new WatchImage(pageDrawable, 0, WatchImageType.Hyperlink);
                    watchImage.setHyperlinkImage(link);
                    return watchImage;
                }
            }
        }

        return null;
    }

    /**
     * Caps the longer side of the picture at twice the reading size and keeps its aspect ratio.
     * With a 720x1280 reading area, a 2000x1000 picture has aspect 2, so it becomes 1440x720. A
     * square picture takes the height branch.
     */
    private Rect getImageSuitableRect(int picWidth, int picHeight) {
        int width = mReadingFeature.getReadingWidth();
        int height = mReadingFeature.getReadingHeight();

        int screenWidth = width * 2;
        int screenHeight = height * 2;

        float picAspect = (float) picWidth / picHeight;

		if (picAspect > 1) {
            picWidth = Math.min(picWidth, screenWidth);
            picHeight = Math.round(picWidth / picAspect);
        } else {
            picHeight = Math.min(picHeight, screenHeight);
            picWidth = Math.round(picHeight * picAspect);
        }

        return new Rect(0, 0, picWidth, picHeight);
    }

    private GlGallery.GlGalleryStatus getGlGalleryStatus() {
        // With no viewer created yet, the status counts as Closed.
        return mAnimationView == null ? GlGallery.GlGalleryStatus.Closed : mAnimationView.getGlGalleryStatus();
    }

    private enum WatchImageType {
        Unknown,
        Gallery,
        InteractiveImage,
        Hyperlink;
    }

	private class WatchImage {
		private PageDrawable mDrawable;
		private int mIndex;
		private WatchImageType mImageType;

		private Hyperlink mLinkImage;

		public WatchImage(PageDrawable pageDraw, int index, WatchImageType type) {
			mIndex = index;
			mImageType = type;
			mDrawable = pageDraw;
		}

		public void setHyperlinkImage(Hyperlink linkImage) {
			mLinkImage = linkImage;
		}

		public Hyperlink getHyperlinkImage() {
			return mLinkImage;
		}

		public boolean isAvailable() {
			// Unknown is never built here. A negative index or that type makes the image
			// unavailable.
			return mIndex >= 0 && mImageType != WatchImageType.Unknown;
		}

		/**
		 * Compares type and index but not the page drawable. It overloads Object.equals rather
		 * than overriding it, so only calls typed with WatchImage use it.
		 */
		public boolean equals(WatchImage result) {
			return result != null && mImageType == result.mImageType && mIndex == result.mIndex;
		}

		public boolean isGallery() {
			return mImageType == WatchImageType.Gallery;
		}

		public boolean isInteractiveImage() {
			return mImageType == WatchImageType.InteractiveImage;
		}

		public boolean isHyperlinkImage() {
			return mImageType == WatchImageType.Hyperlink;
		}

		public Gallery getGallery() {
			// Valid only for the Gallery type, where mIndex is a gallery index on the page.
			return mDrawable.getGallery(mIndex);
		}

		public int getDefaultShowImageIndex() {
			if (isInteractiveImage() || isHyperlinkImage()) {
				return 0;
			}

			return getGallery().getShowingPictureIndex();
		}
	}

    private class ImageWatchingAdapter extends GlGallery.GlGalleryAdapter {
        private WatchImage mWatchImage;

        public ImageWatchingAdapter(WatchImage result) {
            mWatchImage = result;
        }

        @Override
        public int getItemCount() {
            if (!mWatchImage.isAvailable()) {
                return 0;
            }

            if (mWatchImage.isGallery()) {
                // Galleries count their static pictures. Interactive and hyperlink images always
                // make one item.
                return mWatchImage.getGallery().getStaticPictureCount();
            }

            if (mWatchImage.isInteractiveImage() || mWatchImage.isHyperlinkImage()) {
                return 1;
            }

            return 0;
        }

        @Override
        public GlGalleryItem getItem(final int index, GlGalleryContext context, boolean isBackgroundItem) {
            Picture picture = null;
            Rect rect = null;

            if (mWatchImage.isInteractiveImage()) {
                picture = mWatchImage.mDrawable.getIllustration(mWatchImage.mIndex);
                rect = mWatchImage.mDrawable.getIllustrationBounds(mWatchImage.mIndex);
            } else if (mWatchImage.isHyperlinkImage()) {
                picture = mWatchImage.mDrawable.getLinkPicture(mWatchImage.getHyperlinkImage());
                // A hyperlink picture has no on-page rect, so its own bitmap size at the origin is
                // used.
                rect = new Rect(0, 0,
                        picture.getPictureBitmap().getWidth(), picture.getPictureBitmap().getHeight());
            } else if (mWatchImage.isGallery()) {
                Gallery gallery = mWatchImage.getGallery();

                switch (gallery.getCellType(index)) {
                    case 0:
                        picture = gallery.getPicture(index);
                        Rect imageRect = gallery.getPictureBounds(index);
                        Rect galleryRect = mWatchImage.mDrawable.getGalleryBounds(mWatchImage.mIndex);
                        rect = new Rect(imageRect.left + galleryRect.left,
                                imageRect.top + galleryRect.top,
                                imageRect.right + galleryRect.left,
                                imageRect.bottom + galleryRect.top);
                        break;
                }
            }

            if (picture == null) {
                return null;
            }

            // Background items get the result of Bitmap.createBitmap on the picture bitmap rather
            // than the bitmap itself.
            Bitmap bitmap = isBackgroundItem && picture.getPictureBitmap() != null
                    ? Bitmap.createBitmap(picture.getPictureBitmap())
                    : picture.getPictureBitmap();

            // Checking for zero width avoids dividing by zero in the scale below.
            if (bitmap == null || bitmap.getWidth() == 0) {
                return null;
            }

            // Scales the bitmap to the on-page rect's width and centres it on that rect. A
            // 600-wide bitmap in a 300-wide rect gets scale 0.5.
            float scale = (float) rect.width() / bitmap.getWidth();
            GlTransform2d transform = new GlTransform2d(
                    new float[]{rect.centerX(), rect.centerY(), 0},
                    0, scale, scale);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inScaled = false;

            // The pressed-shadow bitmap is decoded unscaled in ARGB_8888 for every item.
            Bitmap shadowBitmap = BitmapUtils.decodeResource(mActivity,
                    R.drawable.reading__shared__pic_shadow_pressed, options);

            GlBitmapModel bitmapModel = new GlBitmapModel(bitmap, shadowBitmap);

            return new GlGalleryItem(mActivity, bitmapModel, transform, context) {
                @Override
                public Bitmap getFooterPicBitmap(int maxWidth, int miniHeight, int borderPadding) {

                    // Returning here also keeps getPicture from reading an illustration for a
                    // hyperlink image.
                    if (mWatchImage.isHyperlinkImage()) {
                        // No title
                        return null;
                    }

                    Picture picture = getPicture();
                    Bitmap titleBitmap = null;
                    QzTextDrawable mainTitleDrawable, subTitleDrawable;
                    Canvas canvas;
                    int drawWidth = maxWidth - borderPadding * 2;

                    if (TextUtils.isEmpty(picture.getImageContent().getMainTitle())
                            && TextUtils.isEmpty(picture.getImageContent().getSubTitle())) {
                        return null;
                    }

                    mainTitleDrawable = getImageTitleDrawable(picture.getImageContent().getMainTitle(), drawWidth, true);
                    subTitleDrawable = getImageTitleDrawable(picture.getImageContent().getSubTitle(), drawWidth, false);

                    int shadowHeight = mTitleShadowDrawable.getIntrinsicHeight();
                    int textHeight = Math.max(mainTitleDrawable.getIntrinsicHeight() + subTitleDrawable.getIntrinsicHeight(), borderPadding * 2);
                    int bitmapHeight = shadowHeight + textHeight;

                    titleBitmap = BitmapUtils.createBitmap(maxWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(titleBitmap);

                    // The title drawables are shared by all items, so their bounds are set again
                    // before every draw.
                    mTitleBackgroundDrawable.setBounds(0, shadowHeight, maxWidth, shadowHeight + textHeight);
                    mTitleBackgroundDrawable.draw(canvas);

                    mTitleShadowDrawable.setBounds(0, 0, maxWidth, shadowHeight);
                    mTitleShadowDrawable.draw(canvas);

                    canvas.save();
                    canvas.translate(borderPadding, shadowHeight);
                    mainTitleDrawable.setBounds(0, 0, drawWidth, mainTitleDrawable.getIntrinsicHeight());
                    mainTitleDrawable.draw(canvas);
                    canvas.restore();

                    canvas.save();
                    canvas.translate(borderPadding, shadowHeight + mainTitleDrawable.getIntrinsicHeight());
                    subTitleDrawable.setBounds(0, 0, drawWidth, textHeight);
                    subTitleDrawable.draw(canvas);
                    canvas.restore();

                    return titleBitmap;
                }

                @Override
                public boolean isLonelyImage() {
                    // Only active illustrations count as lonely images.
                    return mWatchImage.isInteractiveImage();
                }

				@Override
				public Picture getPicture() {
                    Picture picture = null;

                    if (mWatchImage.isGallery()) {
                        Gallery gallery = mWatchImage.getGallery();
                        picture = gallery.getPicture(index);
                    } else {
                        picture = mWatchImage.mDrawable.getIllustration(mWatchImage.mIndex);
                    }

                    return picture;
				}
            };
        }

        private QzTextDrawable getImageTitleDrawable(String text, int drawWidth, boolean main) {
			QzTextDrawable drawable = new QzTextDrawable(mActivity);
			drawable.setText(text);
			drawable.setTextColor(Color.WHITE);
            // Main titles use size 18 and sub titles size 14, both white and wrapped to the width
            // inside the padding.
            drawable.setTextSize(main ? 18 : 14);
			drawable.setMaxWidth(drawWidth);
			return drawable;
		}
	}
}
