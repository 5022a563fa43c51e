/*
 * Adds a snapshot overlay to the annotation base view: an ImageView placed over the drawing
 * surface that can show a still bitmap of the current drawing. On open the view adds the overlay
 * to the parent, registers itself in the ReaderActivity's general-button listener list, and stacks
 * the overlay and then the buttons on top. Close, destory and release each unregister it again.
 * generalButtonClick(true) fills the overlay with a snapshot from the view helper and
 * generalButtonClick(false) clears it, so the two calls come in pairs.
 */
package com.galvovex.dps.view.newannotation.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.view.newannotation.models.GraphViewStyle;
import com.galvovex.dps.view.plugins.common.IGeneralBtnEventListener;

public abstract class AbsShotableBaseView extends AbsBaseView implements
        IGeneralBtnEventListener {
    /**
     * Created in init and reused across opens; it holds either the snapshot drawable or a
     * transparent background.
     */
    protected ImageView imageView;

    public AbsShotableBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsShotableBaseView(Context ctx) {
        super(ctx);
    }

    public AbsShotableBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context ctx) {
        super.init(ctx);
        imageView = new ImageView(mContext);
    }

    private void register(Context context) {
        // Only a ReaderActivity host keeps the listener list; with any other context, register and
        // unRegister do nothing.
        if (context instanceof ReaderActivity)
            ((ReaderActivity) context).getmIGBElist().add(
                    AbsShotableBaseView.this);
    }

    private void unRegister(Context context) {
        if (context instanceof ReaderActivity)
            ((ReaderActivity) context).getmIGBElist().remove(
                    AbsShotableBaseView.this);
    }

    @Override
    public void open(ViewGroup parent, GraphViewStyle style, int buttonsGravity) {
        // The overlay is added only when the view is not attached yet, since adding a child that
        // already has a parent throws. It goes in before super.open so the bringToFront calls
        // below can reorder it.
        if (!isAddToParent)
            parent.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        super.open(parent, style, buttonsGravity);
        this.register(mContext);
        // Overlay first, buttons second: the buttons end up topmost, so they stay clickable above
        // the snapshot.
        imageView.bringToFront();
        mButtons.bringToFront();
    }

    @Override
    public void close() {
        super.close();
        this.unRegister(mContext);
    }

    @Override
    public void destory() {
        super.destory();
        this.unRegister(mContext);
    }

    @Override
    public void release() {
        super.release();
        this.unRegister(mContext);
    }

    @Override
    public void generalButtonClick(boolean isBegin) {
        // Ignored while closed. Only a non-null snapshot replaces the overlay; a missing helper or
        // a null bitmap leaves the previous background in place.
        if (isOpen) {
            if (isBegin) {
                if (getViewHelper() != null) {
                    final Bitmap bitmap = getViewHelper().snapshot(false);
                    if (bitmap != null) {

                        imageView.setBackgroundDrawable(new Drawable() {

                            @Override
                            public void setColorFilter(ColorFilter cf) {

                            }

                            @Override
                            public void setAlpha(int alpha) {

                            }

                            @Override
                            public int getOpacity() {
                                return 0;
                            }

                            @Override
                            public void draw(Canvas canvas) {
                                // The snapshot is drawn unscaled at the top-left corner.
                                canvas.drawBitmap(bitmap, 0, 0, new Paint());

                            }
                        });
                    }
                }
            } else {
                // Clearing to transparent shows what lies beneath the overlay again.
                imageView.setBackgroundColor(Color.TRANSPARENT);

            }
        }
    }
}
