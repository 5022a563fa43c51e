/*
 * Shows a document gallery as a paged picture viewer, with either a strip of clickable thumbnails
 * or a row of indicator dots. setGallery must run before measuring: it stores the Gallery, builds
 * the inner ImagesView, then builds the thumbnail strip when the gallery has thumbnails and the
 * dots otherwise. onMeasure and onLayout take every size and position from the Gallery's bounds
 * and direction. Paging goes through ImageAnchor and the page adapter. Each page change writes the
 * showing index back to the Gallery, moves the thumbnail or dot selection and attaches any GIF.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syteria.core.ui.LinearScrollView;
import com.syteria.reader.QzPublic;
import com.syteria.reader.domain.document.Gallery;
import com.syteria.reader.domain.document.GifImage;
import com.syteria.reader.domain.document.Picture;
import com.syteria.reader.ui.general.FlowPagesView;
import com.syteria.reader.ui.general.PagesView;
import com.syteria.reader.ui.general.ReaderUi;
import com.syteria.readercore.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * After setGallery, only one of mThumbScrollView and mIndicatorLayout exists; onMeasure, onLayout
 * and the page listener test mThumbScrollView for null to tell which one.
 */
public class GalleryView extends RelativeLayout {

    /**
     * Fixed ids let the dots' RelativeLayout.BELOW rule refer to the images view. The thumbnail
     * strip and the dot row share the second id, since only one of them is created.
     */
    private static final int MIMAGESVIEW_ID = 1234567890;
    private static final int MTHUMBSCROLLVIEW_ID = 123456789;
    private LinearScrollView mThumbScrollView = null;
    private ImagesView mImagesView;
    private IndicatorLayout mIndicatorLayout;
    private Drawable mIndicatorDrawableNormal;
    private Drawable mIndicatorDrawableSelected;
    private Gallery mGallery;
    private int mIndicatorSpacing;
    /**
     * Set in setGallery when the strip's natural height (left/right) or width (other directions)
     * exceeds the pictures bounds. Only then does a page change scroll the strip to the current
     * thumbnail.
     */
    private boolean mVerticalNeedScroll;
    private boolean mHorizontalNeedScroll;
    private Context context = null;
    /**
     * Checked against a PageDrawFilter in ImagesView.dispatchDraw to decide whether this gallery's
     * pages are drawn.
     */
    private int mGalleryIndex; 

    public GalleryView(Context context) {
        super(context);
        this.context = context;

    }

    /**
     * mGallery is assigned first because the ImagesView constructor reads it. Every call adds a
     * new set of children to this layout.
     */
    public void setGallery(Gallery gallery, int galleryIndex) {
        mGallery=gallery;
        mGalleryIndex = galleryIndex;
        mIndicatorDrawableNormal=getResources().getDrawable(R.drawable.general__shared__jindu_02);
        mIndicatorDrawableSelected=getResources().getDrawable(R.drawable.general__shared__jindu_01);
        mIndicatorSpacing=com.syteria.reader.ui.general.ReaderUi.dip2px(this.getContext(),2.0f);

        RelativeLayout.LayoutParams params_main = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params_main);

        int thumbCount = mGallery.getThumbPictureCount();
        // A positive thumbnail count selects the thumbnail strip. Otherwise dot indicators are
        // built, one per picture.
        if(thumbCount>0)
        {
            mThumbScrollView = new LinearScrollView(context);
            mImagesView = new ImagesView(context);
            mImagesView.setId(MIMAGESVIEW_ID);
            mThumbScrollView.setId(MTHUMBSCROLLVIEW_ID);

            RelativeLayout.LayoutParams params_thumb = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams params_images = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            // left and right put a vertical strip beside the images. Every other direction uses a
            // horizontal strip, which onLayout places above or below.
            switch(gallery.mDirection)
            {
                case left:
                case right:
                    this.addView(mImagesView, params_images);
                    mThumbScrollView.setOrientation(LinearLayout.VERTICAL);
                    initThumbScrollView(thumbCount);
                    this.addView(mThumbScrollView, params_thumb);
                    // measure(0,0) passes UNSPECIFIED specs on both axes, so the strip reports its
                    // natural size with all thumbnails, and that size is compared to the pictures
                    // bounds. For example, thumbnails stacking to 480 px in a 400 px tall area
                    // make the strip scroll, while a 300 px stack is centred instead.
                    mThumbScrollView.measure(0,0);

                    if(mThumbScrollView.getMeasuredHeight()>getImagesBounds().height())
                        mVerticalNeedScroll=true;
                    else
                        mThumbScrollView.setGravity(Gravity.CENTER_VERTICAL);
                    break;
                default:
                    this.addView(mImagesView,params_images);
                    mThumbScrollView.setOrientation(LinearLayout.HORIZONTAL);
                    initThumbScrollView(thumbCount);
                    this.addView(mThumbScrollView, params_thumb);
                    mThumbScrollView.measure(0,0);

                    if(mThumbScrollView.getMeasuredWidth()>getImagesBounds().width())
                        mHorizontalNeedScroll=true;
                    else
                        mThumbScrollView.setGravity(Gravity.CENTER_HORIZONTAL);
                    break;
            }

            // Marks the first thumbnail to match the first page that ImagesView opened. Child 0
            // exists because thumbCount is above zero.
            mThumbScrollView.getChildAt(0).setSelected(true);
            mImagesView.setEnabled(false);
        }
        else {

            RelativeLayout.LayoutParams params_thumb = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams params_images = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, so the images are centred horizontally.
            params_images.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
            mImagesView = new ImagesView(context);
            this.addView(mImagesView,params_images);
            mImagesView.setEnabled(false);
            mImagesView.setId(MIMAGESVIEW_ID);
            mIndicatorLayout=new IndicatorLayout(context,mIndicatorDrawableSelected,mIndicatorDrawableNormal);
            mIndicatorLayout.setId(MTHUMBSCROLLVIEW_ID);
            mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            mIndicatorLayout.setGravity(Gravity.CENTER);
            // One dot per picture, not per thumbnail.
            initIndicatorList(mGallery.getPictureCount());
            params_thumb.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            // The fixed id places the dots under the images; onLayout later gives them their final
            // position.
            params_thumb.addRule(RelativeLayout.BELOW,MIMAGESVIEW_ID);
            this.addView(mIndicatorLayout,params_thumb);
            // Only with at least one picture, since child 0 must exist.
            if (mGallery.getPictureCount() > 0)
                mIndicatorLayout.setSelectedIndex(0);
        }

        // ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the gallery
        // background.
        this.setWillNotDraw(false);
    }

    /**
     * Adds one entry per thumbnail to mThumbScrollView: an outer padded FrameLayout, an inner
     * FrameLayout whose background shows a frame only while selected, and a clickable ImageView.
     * Strip child i is thumbnail i, and the page listener relies on this when it selects by
     * picture index.
     */
    private void initThumbScrollView(int thumbCount) {
        // Outer spacing is 10 dp when QzPublic.isPAD(context) is true, else 5 dp. onLayout uses
        // the same value to offset the strip.
        int margins=ReaderUi.dip2px(this.getContext(), QzPublic.isPAD(context)? 10:5);
        int paddings=ReaderUi.dip2px(this.getContext(), 2.0f);
        for (int i = 0; i < thumbCount; i++) {
            final FrameLayout frameLayout = new FrameLayout(this.getContext());
            frameLayout.setPadding(margins, margins,margins, margins);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            FrameLayout parentView = new FrameLayout(this.getContext());
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(R.drawable.iv_gallery_view_frame_background));
            // StateListDrawable uses the first matching entry, and the empty state set matches
            // everything. The selected entry must therefore be added before this transparent
            // fallback.
            drawable.addState(new int[] {}, new ColorDrawable(0));
            parentView.setBackground(drawable);
            parentView.setPadding(paddings, paddings,paddings, paddings);
            frameLayout.addView(parentView, lp);

            Picture thumbPicture = mGallery.getThumbPicture(i);
            ImageView imageView = new ImageView(this.getContext());
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setImageBitmap(thumbPicture.getPictureBitmap());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The tag carries the index, so the shared click handler jumps to picture i for
            // thumbnail i.
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setShowingImageIndex((Integer)v.getTag());
                }
            });
            parentView.addView(imageView, lp2);



            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            mThumbScrollView.addView(frameLayout, params);

        }
    }

    /**
     * Adds thumbCount dots, each an ImageView inside a 2 dp padded FrameLayout, and all start with
     * the normal drawable. IndicatorLayout.setSelectedIndex relies on this image-inside-frame
     * nesting.
     */
    private void initIndicatorList(int thumbCount)
    {
        int paddings=ReaderUi.dip2px(this.getContext(), 2.0f);
        for(int i=0; i<thumbCount; ++i)
        {
            final FrameLayout frameLayout = new FrameLayout(this.getContext());
            frameLayout.setPadding(paddings, paddings, paddings, paddings);
            ImageView iView=new ImageView(context);
            iView.setImageDrawable(mIndicatorDrawableNormal);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayout.addView(iView, lp);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            mIndicatorLayout.addView(frameLayout, params);
        }

    }


    public FlowPagesView getImagesView() {
        return mImagesView;
    }

    public Rect getImagesBounds() {
        return mGallery.getPicturesBounds();
    }

    /**
     * Moves the pager to the given picture. The page change listener then updates the Gallery and
     * the selection.
     */
    public void setShowingImageIndex(int imageIndex) {
        mImagesView.gotoPage(new ImageAnchor(imageIndex));
    }

    /**
     * Fills the whole view with the gallery's background drawable before the children are drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        mGallery.getBackgroundDrawable().setBounds(0, 0, getWidth(), getHeight());
        mGallery.getBackgroundDrawable().draw(canvas);
    }

    /**
     * Sizes come from the Gallery, not from the incoming specs. The images view gets exactly the
     * pictures bounds, and the thumbnail strip gets the picture list bounds. The dot row gets the
     * pictures width and a fixed 30 px height. The view itself takes the gallery's width and
     * height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Rect imagesBounds = mGallery.getPicturesBounds();
        if(mThumbScrollView != null)
        {
            Rect imageListBounds = mGallery.getPictureListBounds();
            mImagesView.measure(MeasureSpec.makeMeasureSpec(imagesBounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(imagesBounds.height(), MeasureSpec.EXACTLY));
            mThumbScrollView.measure(MeasureSpec.makeMeasureSpec(imageListBounds.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(imageListBounds.height(), MeasureSpec.EXACTLY));
        }
        else
        {
            mImagesView.measure(MeasureSpec.makeMeasureSpec(imagesBounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(imagesBounds.height(), MeasureSpec.EXACTLY));
            mIndicatorLayout.measure(MeasureSpec.makeMeasureSpec(imagesBounds.width(), MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(30, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(mGallery.getWidth(), mGallery.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Rect imagesBounds = mGallery.getPicturesBounds();
        mImagesView.layout(imagesBounds.left, imagesBounds.top, imagesBounds.right, imagesBounds.bottom);
        // Same margin as in initThumbScrollView, so the strip is offset by the thumbnails' outer
        // padding.
        int margins=ReaderUi.dip2px(this.getContext(), QzPublic.isPAD(context)? 10:5);
        if(mThumbScrollView != null)
        {
            Rect imageListBounds = mGallery.getPictureListBounds();
            // The strip keeps the list bounds on the axis facing the images and the images' extent
            // on the other axis, shifted by margins toward the named side. For example, with left,
            // list bounds 0 to 80 and margins 10, the strip spans -10 to 70.
            switch(mGallery.mDirection)
            {
                case left:
                    mThumbScrollView.layout(imageListBounds.left-margins, imagesBounds.top, imageListBounds.right-margins, imagesBounds.bottom);
                    break;
                case right:
                    mThumbScrollView.layout(imageListBounds.left+margins, imagesBounds.top, imageListBounds.right+margins, imagesBounds.bottom);
                    break;
                case top:
                    mThumbScrollView.layout(imagesBounds.left, imageListBounds.top-margins, imagesBounds.right, imageListBounds.bottom-margins);
                    break;
                default:
                    mThumbScrollView.layout(imagesBounds.left, imageListBounds.top+margins, imagesBounds.right, imageListBounds.bottom+margins);
                    break;
            }
        }
        else
        {
            // The dots sit in a 30 px band, as in onMeasure, whose bottom is margins above the
            // gallery's bottom edge.
            this.mIndicatorLayout.layout(imagesBounds.left,mGallery.getHeight()-margins-30,imagesBounds.right,mGallery.getHeight()-margins);
        }
    }

    /**
     * Identifies a page by its picture index; the pager steps between pages through move.
     */
    private class ImageAnchor implements PagesView.PageAnchor {

        private final int mImageIndex;

        public ImageAnchor(int imageIndex) {
            mImageIndex = imageIndex;
        }

        /**
         * Wraps by adding or subtracting the picture count until the index is in range. For
         * example, with 5 pictures, index 3 moved by 4 gives 7 and then 2, and index 0 moved by -1
         * gives -1 and then 4.
         */
        @Override
        public PagesView.PageAnchor move(int position) {
            // wrap around in both directions
            int newIndex = mImageIndex + position;
            while (newIndex < 0 || newIndex >= mGallery.getPictureCount())
            {
                if (newIndex < 0)
                    newIndex += mGallery.getPictureCount();
                else
                    newIndex -= mGallery.getPictureCount();
            }
            return new ImageAnchor(newIndex);
        }
    }

    /**
     * Pager over the gallery's pictures. With no pictures it gets no adapter, no listener and no
     * initial page.
     */
    public class ImagesView extends FlowPagesView {

        public ImagesView(Context context) {
            super(context);

            if (mGallery.getPictureCount() > 0) {
                setAdapter(new PageAdapter());
                // Runs on each page change and keeps the Gallery, the thumbnails or dots, and GIF
                // display in step with the current page.
                setOnCurrentPageChangeListener(new OnCurrentPageChangeListener() {
                    @Override
                    public void onCurrentPageChange(PagesView pagesView, PagesView.Page lastPage, PagesView.Page currPage) {
                        ImageAnchor anchor = (ImageAnchor) currPage.getPageAnchor();
                        mGallery.setShowingPictureIndex(anchor.mImageIndex);
                        if(mThumbScrollView != null)
                        {
                            if(lastPage != null)
                            {
                                ImageAnchor lastAnchor = (ImageAnchor) lastPage.getPageAnchor();
                                // The thumbnail count can be lower than the picture count, so
                                // indexes past the strip touch no thumbnail.
                                if(lastAnchor.mImageIndex<mThumbScrollView.getChildCount())
                                    mThumbScrollView.getChildAt(lastAnchor.mImageIndex).setSelected(false);
                            }
                            if(anchor.mImageIndex<mThumbScrollView.getChildCount())
                            {
                                mThumbScrollView.getChildAt(anchor.mImageIndex).setSelected(true);
                                switch(mGallery.mDirection)
                                {
                                    case left:
                                    case right:
                                        // Brings the thumbnail's top, or its left edge in the
                                        // horizontal case, to the strip's start, with a duration
                                        // argument of 500.
                                        if(mVerticalNeedScroll)
                                            mThumbScrollView.scrollSmoothlyTo(0,mThumbScrollView.getChildAt(anchor.mImageIndex).getTop(), 500, null, null);
                                        break;
                                    default:
                                        if(mHorizontalNeedScroll)
                                            mThumbScrollView.scrollSmoothlyTo(mThumbScrollView.getChildAt(anchor.mImageIndex).getLeft(),0 , 500, null, null);
                                        break;
                                }
                            }
                        }
                        else if (mIndicatorLayout != null) {
                            mIndicatorLayout.setSelectedIndex(anchor.mImageIndex);
                        }
                        // GIF pages come out of getPage empty; the animated drawable is attached
                        // only when the page becomes current.
                        switch (mGallery.getCellType(anchor.mImageIndex)) {

                            case 1: // gif
                                // getGifArray is indexed by picture index, like getPicArray.
                                GifImage gif = (GifImage) mGallery.getGifArray().get(anchor.mImageIndex);
                                GifDrawable gifDrawable = gif.getGifDrawable();
                                ((ImagePage) currPage).mPageView.setImageDrawable(gifDrawable);
                                break;
                            default:
                                break;

                        }
                        // Requests a redraw of the whole gallery, not just the pager.
                        GalleryView.this.invalidate();
                    }
                });
                // Opens on the first picture.
                gotoPage(new ImageAnchor(0));
            }
        }



        /**
         * Skips drawing the pages when the canvas carries a PageDrawFilter that contains this
         * gallery's index. Any other canvas draws normally.
         */
        @Override
        public void dispatchDraw(Canvas canvas) {
            if(canvas.getDrawFilter()!= null && (canvas.getDrawFilter() instanceof PageDrawFilter))
            {
                PageDrawFilter drawFilter = (PageDrawFilter) (canvas.getDrawFilter());
                if(drawFilter.containsGallery(mGalleryIndex))
                    return;
            }

            super.dispatchDraw(canvas);
        }

        /**
         * Page that holds one GifImageView. Page and view coordinates are the same, so each
         * conversion returns its argument unchanged.
         */
        private class ImagePage extends FlowPagesView.Page {

            private final ImageAnchor mPageAnchor;
            private final GifImageView mPageView;

            @Override
            public PagesView.PageAnchor getPageAnchor() {
                return mPageAnchor;
            }

            @Override
            public View getPageView() {
                return mPageView;
            }

            @Override
            public Rect view2page(Rect rect) {
                return rect;
            }

            @Override
            public Point view2page(Point point) {
                return point;
            }

            @Override
            public Rect page2view(Rect rect) {
                return rect;
            }

            @Override
            public Point page2view(Point point) {
                return point;
            }

            @Override
            public void requestVisible(Rect bounds) {
            }

            @Override
            public Rect getVisibleBounds() {
                return new Rect();
            }

            @Override
            public boolean isReady() {
                return true;
            }

            public ImagePage(ImageAnchor pageAnchor, GifImageView pageView) {
                mPageAnchor = pageAnchor;
                mPageView = pageView;
            }

        }

        /**
         * Supplies pages on demand and marks the ends of the pager at index 0 and at picture count
         * minus 1.
         */
        private class PageAdapter extends FlowPagesView.PageAdapter {

            @Override
            public boolean isFirstPage(PagesView.Page currPage) {
                ImageAnchor anchor = (ImageAnchor) currPage.getPageAnchor();
                return anchor.mImageIndex == 0;
            }

            @Override
            public boolean isLastPage(PagesView.Page currPage) {
                ImageAnchor anchor = (ImageAnchor) currPage.getPageAnchor();
                return anchor.mImageIndex == mGallery.getPictureCount() - 1;
            }

            /**
             * Builds a new GifImageView sized to the pictures bounds and filled by cell type.
             * oldPageView is not reused, and other cell types leave the view empty.
             */
            @Override
            protected FlowPagesView.Page getPage(PagesView.PageContext pageContext, PagesView.PageAnchor pageAnchor, View oldPageView, ViewGroup parent) {
                ImageAnchor anchor = (ImageAnchor) pageAnchor;
                GifImageView imageView = new GifImageView(ImagesView.this.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Rect picturesBounds = mGallery.getPicturesBounds();
                imageView.setLayoutParams(new FrameLayout.LayoutParams(picturesBounds.width(), picturesBounds.height()));
                switch (mGallery.getCellType(anchor.mImageIndex)) {
                    case 0: // plain picture
                        Picture image = (Picture) mGallery.getPicArray().get(anchor.mImageIndex);
                        Bitmap bitmap = image.getPictureBitmap();
                        imageView.setImageBitmap(bitmap);
                        break;
                    case 2: // picture with a play button drawn over its center
                    	Bitmap bitmap_bg = ((Picture) mGallery.getPicArray().get(anchor.mImageIndex)).getPictureBitmap();
                    	Bitmap bitmap_play = BitmapFactory.decodeResource(ImagesView.this.getResources(), R.drawable.para_audio_play);

                    	int dstWidth  = bitmap_bg.getWidth(); 
                    	int dstHeight = bitmap_bg.getHeight();     
                    	int playWidth = bitmap_play.getWidth();
                    	int playHeight = bitmap_play.getHeight();

                    	// An ARGB_8888 bitmap the size of the picture, so the play icon is drawn
                    	// over a copy. For example, a 200x100 picture with a 40x40 icon places the
                    	// icon at (80, 30).
                    	Bitmap newmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
                    	Canvas canvas = new Canvas(newmap);

                    	canvas.drawBitmap(bitmap_bg, 0, 0, null);
                    	canvas.drawBitmap(bitmap_play, (dstWidth - playWidth)/2, (dstHeight - playHeight)/2, null);
                    	canvas.save(Canvas.ALL_SAVE_FLAG);
                    	canvas.restore();
                    	imageView.setImageBitmap(newmap);
                    	break;
                    default:
                        break;
                }
                return new ImagePage(anchor, imageView);
            }
        }
    }



    /**
     * Row of dots with one highlighted. lastSelectedIndex starts at 0, so the first call resets
     * dot 0 before highlighting the new one.
     */
    private static class IndicatorLayout extends LinearLayout
    {
        private Drawable mOnFocusDrawable;
        private Drawable mNonFocusDrawable;
        private int lastSelectedIndex;

        public IndicatorLayout(Context context, Drawable selectedDrawable, Drawable nonselectedDrawable)
        {
            super(context);
            this.mOnFocusDrawable=selectedDrawable;
            this.mNonFocusDrawable=nonselectedDrawable;
        }

        /**
         * Each child is a FrameLayout whose first child is the dot ImageView, as built by
         * initIndicatorList. Both indexes must name existing children.
         */
        public void setSelectedIndex(int index)
        {
            ((ImageView)((ViewGroup)this.getChildAt(lastSelectedIndex)).getChildAt(0)).setImageDrawable(mNonFocusDrawable);
            ((ImageView)((ViewGroup)this.getChildAt(index)).getChildAt(0)).setImageDrawable(mOnFocusDrawable);
            lastSelectedIndex=index;
        }
    }

    /**
     * Returns the gallery's mSlideStatus flag unchanged.
     */
    public boolean getSlideState() {
        return mGallery.mSlideStatus;
    }
}
