/*
 * Shows a poster image with one folded side that unfolds in place when the reader opens it.
 * ContentView cuts the poster bitmap into two pieces around the folded region and lays them side
 * by side, turning the folded piece edge-on about the edge it shares with the other piece. The
 * corner button calls requestOpen, and the base class then drives WatchingView: its expand hook
 * fits the content to the screen and animates the fold open, and its collapse hook folds it back
 * and shows the button again.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syteria.core.app.ManagedContext;
import com.syteria.core.ui.TransformView;
import com.syteria.core.ui.UiUtils;
import com.syteria.reader.domain.document.Document;
import com.syteria.reader.domain.document.Picture;
import com.syteria.reader.domain.document.Poster;
import com.syteria.reader.ui.general.ReaderUi;
import com.syteria.readercore.R;

public class PosterView extends DocImageView {

    private final Document mDocument = ManagedContext.of(getContext()).queryFeature(ReadingFeature.class).getDocument();
    private final Poster mPoster;
    private final ContentView mContentView;

    /**
     * Puts the two-piece content inside the watching view and turns off the border. It then adds
     * the expand button, padded 15 dp inside a frame pinned to the bottom-right corner;
     * forceShowExtraView makes the button visible from the start rather than only after a
     * collapse.
     */
    public PosterView(Context context, Poster poster, Rect screenRegion) {
        super(context, screenRegion, poster);

        mPoster = poster;

        mContentView = new ContentView(getContext());
        getWatchingView().setContentView(mContentView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setDrawBorder(false);

        ImageView buttonView = new ImageView(getContext());
        buttonView.setScaleType(ImageView.ScaleType.CENTER);
        buttonView.setImageDrawable(getResources().getDrawable(R.drawable.reading__shared__expand_poster));
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOpen();
            }
        });

        FrameLayout extraView = new FrameLayout(context);
        int paddingHor = ReaderUi.dip2px(context, 15);
        int paddingVer = ReaderUi.dip2px(context, 15);
        extraView.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
        extraView.addView(buttonView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setExtraView(extraView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
        forceShowExtraView();
    }

    /**
     * Each call returns a new WatchingView; the picture argument is unused because scale and
     * center come from the poster itself.
     */
    @Override
    public DocImageWatchingView newWatchingView(Picture image) {
        return new WatchingView(getContext());
    }

    /**
     * The zoom hooks are empty, and the flags below report pinch, smooth interaction and clicks as
     * disabled to the base class.
     */
    @Override
    public void onZoomIn() {
    }

    @Override
    public void onZoomOut() {
    }

    @Override
    public boolean isPinchEnabled() {
        return false;
    }

    @Override
    public boolean isInteractSmoothly() {
        return false;
    }

    @Override
    public boolean isClickedEnabled() {
        return false;
    }

    /**
     * Holds the two pieces in a horizontal row, each inside its own TransformView so that one can
     * be rotated about the shared inner edge.
     */
    private class ContentView extends LinearLayout {
        private final int mImageWidth;
        private final int mImageHeight;

        private final Bitmap mImageBitmap;
        private final Rect mLeftRegion;
        private final Rect mRightRegion;

        private final View mLeftImageView;
        private final View mRightImageView;
        private final TransformView mLeftTransformView;
        private final TransformView mRightTransformView;

        public ContentView(Context context) {
            super(context);

            // Children are not clipped, so a piece turning in perspective can draw past its own
            // slot.
            setClipChildren(false);

            mImageWidth = mPoster.getImageContent().getSourceImageWidth();
            mImageHeight = mPoster.getImageContent().getSourceImageHeight();

            mImageBitmap = mPoster.getPosterBitmap();
            // The folded side takes the folded region as is, and the other side covers the rest of
            // the image at full height. Example: an image 1000 wide with the right side folded and
            // folded region (600,0,1000,h) gives left (0,0,600,h) and right (600,0,1000,h).
            mLeftRegion = mPoster.isLeftSideFolded() ? mPoster.getFoldedRegion() : new Rect(0, 0, mPoster.getFoldedRegion().left, mImageHeight);
            mRightRegion = mPoster.isRightSideFolded() ? mPoster.getFoldedRegion() : new Rect(mPoster.getFoldedRegion().right, 0, mImageWidth, mImageHeight);

            mLeftImageView = new View(context) {

                @Override
                protected void onDraw(Canvas canvas) {
                    // The destination starts at the view's origin with the region's own size, so
                    // the piece is drawn at one source pixel per view pixel. The Rect is borrowed
                    // from a shared pool and returned after the draw instead of being allocated on
                    // every frame.
                    Rect dstRect = UiUtils.tempRects.acquire();
                    dstRect.set(0, 0, mLeftRegion.width(), mLeftRegion.height());
                    canvas.drawBitmap(mImageBitmap, mLeftRegion, dstRect, null);
                    UiUtils.tempRects.release(dstRect);
                }

                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Measure specs are ignored, so the piece always asks for exactly its region's
                    // size.
                    setMeasuredDimension(mLeftRegion.width(), mLeftRegion.height());
                }
            };
            mRightImageView = new View(context) {

                @Override
                protected void onDraw(Canvas canvas) {
                    Rect dstRect = UiUtils.tempRects.acquire();
                    dstRect.set(0, 0, mRightRegion.width(), mRightRegion.height());
                    canvas.drawBitmap(mImageBitmap, mRightRegion, dstRect, null);
                    UiUtils.tempRects.release(dstRect);
                }

                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    setMeasuredDimension(mRightRegion.width(), mRightRegion.height());
                }
            };

            mLeftTransformView = new TransformView(context);
            mLeftTransformView.addView(mLeftImageView, new TransformView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            mRightTransformView = new TransformView(context);
            mRightTransformView.addView(mRightImageView, new TransformView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            addView(mLeftTransformView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(mRightTransformView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            setOrientation(HORIZONTAL);

            // Pivots sit on the shared inner edge, at mid height: x 1 is the left piece's right
            // edge, and x 0 is the right piece's left edge.
            TransformView.DrawingTransform leftTm = new TransformView.DrawingTransform();
            leftTm.setCenter(1f, 0.5f);
            TransformView.DrawingTransform rightTm = new TransformView.DrawingTransform();
            rightTm.setCenter(0f, 0.5f);

            // Only the folded piece starts turned 90 degrees about the Y axis, which shows it
            // edge-on. The sign is mirrored between the two sides.
            if (mPoster.isLeftSideFolded()) {
                leftTm.setRotationY(-90);
            } else {
                rightTm.setRotationY(90);
            }

            mLeftTransformView.setChildDrawingTransform(mLeftImageView, leftTm);
            mRightTransformView.setChildDrawingTransform(mRightImageView, rightTm);
        }

        /**
         * Animates the folded piece from edge-on back to flat over 300 ms. It keeps the
         * constructor's pivot so the piece opens about the same edge.
         */
        public void expandSmoothly() {
            if (mPoster.isLeftSideFolded()) {
                TransformView.DrawingTransform tm = new TransformView.DrawingTransform();
                tm.setCenter(1f, 0.5f);
                tm.setRotationY(0);
                mLeftTransformView.animate(mLeftImageView, tm, 300);
            } else {
                TransformView.DrawingTransform tm = new TransformView.DrawingTransform();
                tm.setCenter(0f, 0.5f);
                tm.setRotationY(0);
                mRightTransformView.animate(mRightImageView, tm, 300);
            }
        }

        /**
         * Reverse of expandSmoothly: returns the folded piece to its starting angle of -90 or 90
         * degrees over 300 ms.
         */
        public void collapseSmoothly() {
            if (mPoster.isLeftSideFolded()) {
                TransformView.DrawingTransform tm = new TransformView.DrawingTransform();
                tm.setCenter(1f, 0.5f);
                tm.setRotationY(-90);
                mLeftTransformView.animate(mLeftImageView, tm, 300);
            } else {
                TransformView.DrawingTransform tm = new TransformView.DrawingTransform();
                tm.setCenter(0f, 0.5f);
                tm.setRotationY(90);
                mRightTransformView.animate(mRightImageView, tm, 300);
            }
        }
    }

    public class WatchingView extends DocImageWatchingView {

        public WatchingView(Context context) {
            super(context);
        }

        @Override
        protected float getContentStaticScale() {
            // Ratio of the poster's width to its source region's width; for example, width 300
            // over a source region 600 wide gives 0.5.
            return (float) mPoster.getWidth() / mPoster.getSourceRegion().width();
        }

        @Override
        protected Point getContentStaticCenter() {
            return new Point(mPoster.getSourceRegion().centerX(), mPoster.getSourceRegion().centerY());
        }

        @Override
        public void runAfterExpand() {
            // The content is fitted to the screen before the fold starts opening.
            makeContentToFitScreen(true);
            mContentView.expandSmoothly();
        }

        @Override
        public void runWhenCollapsed() {
            // The base collapse runs first; then the fold closes and the expand button returns.
            super.runWhenCollapsed();
            mContentView.collapseSmoothly();
            showExtraView();
        }

        @Override
        public void runWhenExpand() {
            super.runWhenExpand();
            hideExtraView();
        }
    }

}
