/*
 * Shows one popup image over the reader page. The first show builds an ImageView, decodes the
 * bitmap at the item's box size and adds the view, hidden, to the ReaderActivity's ReaderLayout;
 * later calls only change its visibility. destroy removes and releases the view and calls
 * resEncode on the same path that load passed to resDecode. The context must be a ReaderActivity,
 * since load and destroy cast it.
 */
package com.galvovex.dps.view.plugins.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.popup.PopupItems;
import com.galvovex.cebx.internal.utils.EnDeCryption;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.image.ImageUtils;

/**
 * 弹窗中的图片
 *
 */

public class PopupImage extends PopupElement {

    private PopupContentView mPopupContentView;
    private PopupContainer mPopupContainer;
    private AbstractIconView mAbstractIconView;
    private boolean hasLoaded = false;
    private Box mBox;
    private ImageView mImageView;


    public PopupImage(PopupContentView parent, PopupContainer container,
                      Context context, PopupItems popupItems) {
        super(context, popupItems);
        mPopupContentView = parent;
        mPopupContainer = container;
        mBox = popupItems.getObjectBox();
    }

    /**
     * Places the view at the box's left and top margins, sized to the box's width and height.
     */
    public FrameLayout.LayoutParams getParams(Box box) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                box.getWidth(), box.getHeight(), Gravity.LEFT);
        params.leftMargin = box.getLeftMargin();
        params.topMargin = box.getTopMargin();
        return params;
    }


    @Override
    public void onRender() {

    }

    public void load() {

        mImageView = new ImageView(mContext);
        // Applied to the file path before the bitmap is decoded; destroy later calls resEncode on
        // the same path.
        EnDeCryption.resDecode(mElementPath);
        Bitmap bitmap = ImageUtils.decodeFile(mElementPath,
                mBox.getWidth(), mBox.getHeight());
        mImageView.setImageBitmap(bitmap);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap acts only when the popup closes by button and the image is on screen, and
                // then it goes to the container's respond.
                if (mPopupContentView.isClosedByButton() && mImageView.isShown()) {
                    mPopupContainer.respond();
                }
            }
        });
        mImageView.setLayoutParams(getParams(mBox));
        mImageView.setVisibility(View.INVISIBLE);
        ((ReaderActivity) mContext).getReaderLayout().addView(mImageView);
    }

    @Override
    public void reset() {
        // reset tolerates an image that was never shown, while dismiss needs show to have created
        // mImageView first.
        if (mImageView != null) {
            mImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void show() {
        // hasLoaded makes load run once, so later shows reuse the same view and bitmap.
        if (!hasLoaded) {
            load();
            hasLoaded = true;
        }
        mImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        mImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void destroy() {
        ((ReaderActivity) mContext).getReaderLayout().removeView(mImageView);
        AndroidUtils.releaseResourceOfImageView(mImageView);
        mPopupContentView = null;
        mPopupContainer = null;
        EnDeCryption.resEncode(mElementPath);
    }

}
