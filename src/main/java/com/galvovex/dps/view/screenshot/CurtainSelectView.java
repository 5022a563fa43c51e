/*
 * Restricts the base selection to a full-width horizontal band whose only movable edges are the
 * top and bottom. The view sizes itself from a parent ViewGroup's layout params and adds itself to
 * that group. Hit tests, corner drags and pinches here use only Y, and the shade leaves the band
 * clear with handle images at its edges. A double tap shows a toast and reports Finish to the
 * listener; onDestroy hides the view, recycles its images and removes it from the group.
 */
package com.galvovex.dps.view.screenshot;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.controlpanel.IGeneralButtonListener;

/**
 * 拉窗帘页面截图
 */
public class CurtainSelectView extends BaseSelectView {

    /**
     * The group this view adds itself to in the constructor and removes itself from in onDestroy.
     */
    private ViewGroup mViewGroup;

    /**
     * Handle images drawn at the top and bottom edges of the band while the icons are shown; they
     * are recycled in onDestroy.
     */
    Bitmap tBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.curtain_t);
    Bitmap bBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.curtain_b);

    private IGeneralButtonListener iHideMenusLayoutListener;

    public CurtainSelectView(Context context) {
        super(context);
    }

    public CurtainSelectView(Context context, ViewGroup viewGroup, IGeneralButtonListener hideMenusListener) {
        // The group's layout width and height are passed on, so -1 for both makes the base class
        // take the screen size.
        super(context, viewGroup.getLayoutParams().width, viewGroup.getLayoutParams().height);
        mViewGroup = viewGroup;
        iHideMenusLayoutListener = hideMenusListener;
        mViewGroup.addView(this);
    }


    @Override
    public void doubleClick(boolean isTure) {

            // The flag is ignored, so double taps inside and outside the band behave the same.
            Toast.makeText(getContext(), "取消幕布", Toast.LENGTH_SHORT).show();
            iHideMenusLayoutListener.clickEvent(IGeneralButtonListener.BtnCallbackType.Finish, R.drawable.generalbtn_curtain_a);

    }

    @Override
    public int locatePoint(int x, int y) {
        // Returns 0 for the top edge or 1 for the bottom edge when within 60 px vertically. For a
        // band from 300 to 900, y = 340 is above the midpoint 600 and 40 px from 300, so it
        // returns 0.
        int point = -1;

        int midPointY = (endY + startY) / 2;
        if (y < midPointY) {

            if (Math.abs(y - startY) < 60)
                point = 0;
        } else {
            if (Math.abs(y - endY) < 60)
                point = 1;
        }

        return point;
    }

    @Override
    public void scroll(MotionEvent e2) {
        switch (mPoint) {
            case 0:

                // Only the MIN_LENGTH gap is checked here, not the page bounds.
                if ((endY - (int) e2.getY()) > MIN_LENGTH)
                    startY = (int) e2.getY();

                break;
            case 1:

                if (((int) e2.getY() - startY) > MIN_LENGTH)
                    endY = (int) e2.getY();

                break;


        }
    }

    @Override
    public void zoom() {

        // Both edges move by the full zoomLength vertically. X and scale are not used.
        if (oldPoint1 != null && oldPoint2 != null && oldLength != 0) {

            int zoomLength = currentLength - oldLength;

            if (startY - zoomLength > 0 && endY + zoomLength < screenHeight
                    && startY + zoomLength < screenHeight
                    && endY - zoomLength > 0) {
                if (startY < endY) {
                    if (startY - zoomLength < endY + zoomLength) {
                        startY -= zoomLength;
                        endY += zoomLength;

                    }
                } else {
                    if (startY + zoomLength > endY - zoomLength) {
                        startY += zoomLength;
                        endY -= zoomLength;

                    }
                }
            } else {
                if (startY - zoomLength > 0 && endY + zoomLength < screenHeight
                        && startY + zoomLength < screenHeight
                        && endY - zoomLength > 0) {
                    if (startY < endY) {
                        if (startY - zoomLength < endY + zoomLength) {
                            startY -= zoomLength;
                            endY += zoomLength;

                        }
                    } else {
                        if (startY + zoomLength > endY - zoomLength) {
                            startY += zoomLength;
                            endY -= zoomLength;

                        }
                    }
                }
            }
            postInvalidate();
        }
    }

    @Override
    public void drawShadow(Canvas canvas, int leftTopPointX, int leftTopPointY, int rightBottomPointX, int rightBottomPointY, Paint mPaint) {

        int left = 0;

        canvas.save();
        Path path = new Path();

        int width;
        if (screenWidth - left > rightBottomPointY - leftTopPointY)
            width = (rightBottomPointY - leftTopPointY) / 10;
        else
            width = (screenWidth - left) / 10;

        // 只在框选区域之外进行绘制
        path.addRect(left, leftTopPointY, screenWidth,
                rightBottomPointY, Path.Direction.CCW);
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawPaint(mPaint);

        if (mIsShowingIcon) {

            // The top handle sits 38 px above the band and the bottom handle starts at its lower
            // edge, both outside the clipped area. Both are centred using tBitmap's width.
            canvas.drawBitmap(tBitmap, (screenWidth - tBitmap.getWidth()) / 2, leftTopPointY - 38, mPaint);

            canvas.drawBitmap(bBitmap, (screenWidth - tBitmap.getWidth()) / 2, rightBottomPointY, mPaint);
        }


        canvas.restore();

    }

    @Override
    public boolean inRectangle(float x, float y, float startX, float startY, float endX, float endY) {
        // Only Y is tested, so a drag anywhere across the width can move the band.
        return endY > y && y > startY;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // The view is added back to its group only when the context is a ReaderActivity. super
        // also swaps the screen dimensions and clears the band.
        if (getContext() instanceof ReaderActivity) {
            mViewGroup.addView(this);
        }

    }

    @Override
    public void onDestroy() {
        // super resets the box and recycles the corner icons before this view is hidden and its
        // own images are recycled.
        super.onDestroy();

        this.setVisibility(View.GONE);

        bBitmap.recycle();
        tBitmap.recycle();

        this.setDrawingCacheEnabled(false);

        mViewGroup.removeView(this);
    }


}
