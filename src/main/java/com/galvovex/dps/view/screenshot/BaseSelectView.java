/*
 * An abstract overlay view that shades the screen outside an adjustable selection rectangle and
 * lets the user move, resize or pinch that rectangle. Every touch passes through onTouchEvent,
 * which handles two-finger pinches through zoom and then feeds the event to a GestureDetector.
 * That detector's ShotGestureDetector picks a corner on down, drags a corner or the whole box on
 * scroll, and ends the selection on double tap through the abstract doubleClick. The rectangle
 * lives in startX/startY/endX/endY and is shared by drawing, hit tests and gestures. Subclasses
 * can override locatePoint, scroll, zoom, drawShadow and inRectangle to change the shape.
 */
package com.galvovex.dps.view.screenshot;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Region;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

public abstract class BaseSelectView extends View {

    // bitmap 角的图片的宽度&&高度
    private static final int DEFAULT_BMP_WIDTH = AndroidUtils.transform(15);
    /**
     * drawCorners subtracts these sizes from each corner coordinate, so every icon's top-left sits
     * this far up and to the left of its corner.
     */
    private static final int DEFAULT_BMP_HEIGHT = AndroidUtils.transform(15);

    /**
     * Smallest gap in pixels that scroll keeps between opposite edges; a corner drag that would
     * bring them within 10 px leaves that edge where it was.
     */
    public static final int MIN_LENGTH = 10;
    /**
     * Corner icons are decoded when the view is constructed. drawCorners draws only while all four
     * are non-null, and onDestroy recycles them and sets them to null.
     */
    private Bitmap mLtBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.spot_lt);
    private Bitmap mLbbitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.spot_lb);
    private Bitmap mRtbitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.spot_rt);
    private Bitmap mRbbitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.spot_rb);

    /**
     * 圆点移除相关
     */
    private RemoveImage mRemoveImageView = new RemoveImage();
    /**
     * Used only to post and cancel the delayed RemoveImage runnable that hides the corner icons.
     */
    private Handler mHandler = new Handler();

    /**
     * 手势监听器
     */
    private GestureDetector gd;

    // 左上角和右下角初始起始位置
    protected int startX = 0, startY = 0,
            endX = 0, endY = 0;

    protected Paint mPaint;

    protected int screenWidth;
    protected int screenHeight;

    /**
     * Pinch state: onTouchEvent fills the current pair from two pointers, zoom compares it with
     * the old pair, and then old takes current. The old values are cleared on pointer-up and up,
     * so the first move of a new pinch only records a baseline.
     */
    Point oldPoint1 = null;
    Point oldPoint2 = null;
    Point currentPoint1 = null;
    Point currentPoint2 = null;
    int oldLength = 0;
    int currentLength = 0;
    /**
     * True when the drag started on a corner (mPoint >= 0), so onScroll resizes through scroll;
     * false moves the whole box. onDraw also normalises the corners only while this is false.
     */
    private boolean isMove;
    /**
     * Width-to-height ratio, set on ACTION_UP. zoom divides the horizontal change by it to keep
     * the aspect ratio: for a 400x200 box the scale is 2, so growing 10 px per side horizontally
     * grows 5 px per side vertically.
     */
    private double scale = 1;
    /**
     * Once true, gestures adjust the existing box instead of drawing a new one from the drag's
     * start point to its end point.
     */
    private boolean isSeleced = false;

    protected boolean mIsShowingIcon = false;
    /**
     * 标识点击状态点
     * -1代表无; 0为左上;1为右上;2为右下;3为左下
     */
    protected int mPoint = -1;
    private boolean mIsShowTips = false;


    protected Context mContext;

    /**
     * The DIFFERENCE clip makes drawPaint fill everything except the rectangle. save/restore keep
     * the clip from affecting the tips and corners drawn afterwards.
     */
    public void drawShadow(Canvas canvas, int leftTopPointX, int leftTopPointY, int rightBottomPointX, int rightBottomPointY, Paint mPaint) {

        canvas.save();
        // 在该区域之外进行绘制
        canvas.clipRect(leftTopPointX, leftTopPointY, rightBottomPointX, rightBottomPointY,
                Region.Op.DIFFERENCE);
        canvas.drawPaint(mPaint);

        canvas.restore();


    }

    public BaseSelectView(Context context) {
        super(context);
    }

    /**
     * Passing -1 for both width and height makes initData take the screen size instead.
     */
    public BaseSelectView(Context context, int width, int height) {
        super(context);
        this.mContext = context;
        initialize(width, height);
    }

    private void initialize(int width, int height) {

        initData(width, height);

    }

    private void initData(int width, int height) {
        // 获取屏幕属性

        if (width == -1 && height == -1) {

            int[] wAh = AndroidUtils.getScreenWidthAndHeight(getContext());
            screenWidth = wAh[0];
            screenHeight = wAh[1];
        } else {
            screenWidth = width;
            screenHeight = height;
        }

        // 设置手势
        gd = new GestureDetector(mContext, new ShotGestureDetector());
        // 设置画笔
        mPaint = new Paint();
        setPaint();
        // The raw width and height are used here, so -1 becomes
        // FrameLayout.LayoutParams.MATCH_PARENT.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.LEFT);
        setLayoutParams(params);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // 屏幕正中央初始化一个400x400的框
        initSelectBox();
    }

    /**
     * Centres a 400x400 box and enters selected mode. For example, a 1080x1920 screen gives the
     * box (340,760)-(740,1160).
     */
    public void initSelectBox() {
        isMove = true;
        startX = screenWidth / 2 - 200;
        startY = screenHeight / 2 - 200;
        endX = screenWidth / 2 + 200;
        endY = screenHeight / 2 + 200;
        isSeleced = true;

        postInvalidate();
    }

    private void drawTips(Canvas canvas, int leftTopPointX, int leftTopPointY, int rightBottomPointX, int rightBottomPointY) {

        // 先定义一个画笔，颜色为红色
        Paint textPaint = new Paint();
        textPaint.setColor(Color.RED);
        //设置字体大小
        textPaint.setTextSize(30);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float top = fm.top;
        float bottom = fm.bottom;

        // 选择框中心点
        float x = (rightBottomPointX - leftTopPointX) / 2 + leftTopPointX;
        // The centre is computed in integer arithmetic before it is widened to float.
        float y = (rightBottomPointY - leftTopPointY) / 2 + leftTopPointY;

        // FontMetrics.top is negative and bottom is positive, so subtracting half of each moves
        // the baseline until the glyph box is centred on y.
        canvas.drawText("请拖动选择框四角调整截图大小", x, (int) (y - top / 2 - bottom / 2), textPaint);

    }

    /**
     * This only sets the flag; onDown clears it on the next touch of a selected box.
     */
    private void setTipsShow(boolean isShow) {
        mIsShowTips = isShow;

    }

    private void drawCorners(Canvas canvas, int leftTopPointX, int leftTopPointY, int rightBottomPointX, int rightBottomPointY, Paint mPaint) {

        if (mLtBitmap != null && mLbbitmap != null && mRtbitmap != null && mRbbitmap != null) {
            // Every icon is shifted up and left by the default size from its corner, whatever the
            // actual size of the bitmap.
            float leftTopLeft = leftTopPointX - DEFAULT_BMP_WIDTH;
            float leftTopTop = leftTopPointY - DEFAULT_BMP_HEIGHT;

            float leftBottomLeft = leftTopPointX - DEFAULT_BMP_WIDTH;
            float leftBottomTop = rightBottomPointY - DEFAULT_BMP_HEIGHT;
            float rightLeftTopLeft = rightBottomPointX - DEFAULT_BMP_WIDTH;
            float rightLeftTopTop = leftTopPointY - DEFAULT_BMP_HEIGHT;
            float rightleftbottomLeft = rightBottomPointX - DEFAULT_BMP_WIDTH;
            float rightleftbottomTop = rightBottomPointY - DEFAULT_BMP_HEIGHT;

            // 左上
            canvas.drawBitmap(mLtBitmap, leftTopLeft,
                    leftTopTop, mPaint);
            // 左下
            canvas.drawBitmap(mLbbitmap, leftBottomLeft,
                    leftBottomTop, mPaint);
            // 右上
            canvas.drawBitmap(mRtbitmap, rightLeftTopLeft,
                    rightLeftTopTop, mPaint);
            // 右下
            canvas.drawBitmap(mRbbitmap, rightleftbottomLeft,
                    rightleftbottomTop, mPaint);

        }
    }

    /**
     * A near-opaque (alpha 230 of 255) dark grey shade. This paint is also passed to drawCorners,
     * so the icons take the same alpha.
     */
    public void setPaint() {
        mPaint.setARGB(230, 28, 28, 28);
    }

    @Override
    protected void onDraw(Canvas canvas) {


        // Normalisation runs only for a non-zero, non-degenerate box that is not being dragged by
        // a corner, so the corner index chosen in onDown stays valid during the drag.
        if (startX != 0 && startY != 0 && endX != 0 && endY != 0
                && startX != endX && startY != endY) {
            if (!isMove) {
                convertPoint();
            }
        }

        // The shade is drawn first; the tips and corners are painted over it.
        drawShadow(canvas, startX, startY, endX, endY, mPaint);

        if (mIsShowTips) {
            drawTips(canvas, startX, startY, endX, endY);
        }
        //画bitmap 选择框四角操作icon
        if (mIsShowingIcon) {
            drawCorners(canvas, startX, startY, endX, endY, mPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 阻止上上层布局拦截触摸事件
        if (getParent() != null)
            getParent().getParent()
                    .requestDisallowInterceptTouchEvent(true);


        int size = event.getPointerCount();
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_UP:
                if (startX != 0 && startY != 0 && endX != 0 && endY != 0
                        && startX != endX && startY != endY) {
                    // The aspect ratio is captured when the finger lifts and is then used by later
                    // pinches. The two negative differences cancel, so the result is positive for
                    // an ordered box.
                    scale = 1.0 * (startX - endX) / (startY - endY);
                    isSeleced = true;
                    mIsShowingIcon = true;
                    postInvalidate();
                    // Shows the icons now and schedules their removal 3 seconds later.
                    hideIcon();
                }
                oldPoint1 = null;
                oldPoint2 = null;
                oldLength = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                if (isSeleced) {
                    // Only exactly two pointers count as a pinch. The same event still reaches gd
                    // afterwards.
                    if (size == 2) {

                        currentPoint1 = new Point((int) event.getX(0), (int) event.getY(0));
                        currentPoint2 = new Point((int) event.getX(1), (int) event.getY(1));
                        currentLength = (int) Math.sqrt(Math.pow(currentPoint1.x - currentPoint2.x, 2) +
                                Math.pow(currentPoint1.y - currentPoint2.y, 2));
                        zoom();

                        oldPoint1 = currentPoint1;
                        oldPoint2 = currentPoint2;
                        oldLength = currentLength;
                    }
                }

                break;

            // When one finger of several lifts, the pinch baseline is dropped so a later pinch
            // does not jump.
            case MotionEvent.ACTION_POINTER_UP:
                oldPoint1 = null;
                oldPoint2 = null;
                oldLength = 0;
                break;

            case MotionEvent.ACTION_DOWN:

                break;

        }

        // Every event is also given to the gesture detector, and its result becomes this method's
        // return value.
        return gd.onTouchEvent(event);
    }

    public class ShotGestureDetector extends GestureDetector.SimpleOnGestureListener {


        /**
         * Picks the corner under the finger, cancels any pending hide of the icons and shows them
         * again.
         */
        @Override
        public boolean onDown(MotionEvent e) {

            if (isSeleced) {
                mIsShowTips = false;
                mPoint = locatePoint((int) e.getX(0), (int) e.getY(0));

                isMove = mPoint >= 0;
                showIcon();
                mIsShowingIcon = true;

                postInvalidate();
            }
            // Returning true keeps the detector, and this view, receiving the scroll and
            // double-tap events of the gesture.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

            if (isSeleced) {
                if (isMove) {


                    scroll(e2);
                } else {
                    // distanceX is the previous X minus the current X, so subtracting it follows
                    // the finger; a 5 px move to the right gives -5 and startX grows by 5. The box
                    // moves only when the touch is inside it and all four new edges stay on the
                    // page.
                    if (inRectangle(e2.getX(), e2.getY(), startX, startY, endX, endY)
                            && inPageX(startX - distanceX) && inPageX(endX - distanceX)
                            && inPageY(startY - distanceY) && inPageY(endY - distanceY)) {
                        startX -= distanceX;
                        startY -= distanceY;
                        endX -= distanceX;
                        endY -= distanceY;
                    }
                }
            } else {
                // When no box is selected, the box runs from the drag's start to the current
                // point. Each coordinate is updated only if it lies on the page, and convertPoint
                // then orders them.
                if (inPageX(e1.getX()))
                    startX = (int) e1.getX();

                if (inPageY(e1.getY()))
                    startY = (int) e1.getY();

                if (inPageX(e2.getX()))
                    endX = (int) e2.getX();

                if (inPageY(e2.getY()))
                    endY = (int) e2.getY();

                convertPoint();
            }

            postInvalidate();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // A double tap inside or outside the box ends the selection either way; only the flag
            // passed to doubleClick differs. The view then releases its state and hides itself.
            if (isSeleced) {
                if (inRectangle(e.getX(), e.getY(), startX, startY, endX, endY)) {
                    doubleClick(true);
                } else {
                    doubleClick(false);
                }

                onDestroy();
                setVisibility(View.GONE);
                postInvalidate();
            }

            return false;
        }

    }

    public abstract void doubleClick(boolean flag);

    /**
     * The inequalities are strict, so points on an edge count as outside, and the test assumes
     * start is less than end.
     */
    public boolean inRectangle(float x, float y, float startX, float startY, float endX, float endY) {
        return endX > x && x > startX && endY > y && y > startY;
    }

    /**
     * Chooses the quadrant around the box centre, then accepts that quadrant's corner only within
     * 60 px. For the box (100,100)-(500,500), a touch at (130,140) lies at distance 50 from
     * (100,100) and returns 0; a touch near the middle returns -1.
     */
    public int locatePoint(int x, int y) {

        int point = -1;
        int midPointX = (endX + startX) / 2;
        int midPointY = (endY + startY) / 2;
        if (x < midPointX) {
            if (y < midPointY) {

                if ((int) Math.sqrt(Math.pow(startX - x, 2) + Math.pow(startY - y, 2)) < 60)
                    point = 0;
            } else {
                if ((int) Math.sqrt(Math.pow(startX - x, 2) + Math.pow(endY - y, 2)) < 60)
                    point = 3;
            }
        } else {
            if (y < midPointY) {
                if ((int) Math.sqrt(Math.pow(x - endX, 2) + Math.pow(y - startY, 2)) < 60)
                    point = 1;
            } else {
                if ((int) Math.sqrt(Math.pow(x - endX, 2) + Math.pow(y - endY, 2)) < 60)
                    point = 2;
            }
        }

        return point;
    }


    /**
     * zoomLength is the change in finger spread. A positive value grows each side by zoomLength
     * horizontally and by zoomLength/scale vertically. The compound assignments truncate the
     * double to int, so 10/2 moves each edge by 5.
     */
    public void zoom() {

        // The first move of a pinch has no baseline and changes nothing.
        if (oldPoint1 != null && oldPoint2 != null && oldLength != 0) {

            int zoomLength = currentLength - oldLength;

            // This branch handles startX < endX with every new edge inside the screen. The else-if
            // branch covers the reversed ordering and moves the X edges in the opposite sense.
            if (startX < endX && startX - zoomLength > 0 && endX + zoomLength < screenWidth
                    && startY - zoomLength / scale > 0 && endY + zoomLength / scale < screenHeight
                    && startY + zoomLength / scale < screenHeight && endY - zoomLength / scale > 0) {
                if (startX - zoomLength < endX + zoomLength) {
                    startX -= zoomLength;
                    endX += zoomLength;
                    if (startY < endY) {
                        if (startY - zoomLength / scale < endY + zoomLength / scale) {
                            startY -= zoomLength / scale;
                            endY += zoomLength / scale;
                        }
                    } else {
                        if (startY + zoomLength / scale > endY - zoomLength / scale) {
                            startY += zoomLength / scale;
                            endY -= zoomLength / scale;
                        }
                    }
                }
            } else if (startX + zoomLength > endX - zoomLength && startX + zoomLength < screenWidth
                    && endX - zoomLength > 0
                    && startY - zoomLength / scale > 0 && endY + zoomLength / scale < screenHeight
                    && startY + zoomLength / scale < screenHeight && endY - zoomLength / scale > 0) {
                startX += zoomLength;
                endX -= zoomLength;
                if (startY < endY) {
                    if (startY - zoomLength / scale < endY + zoomLength / scale) {
                        startY -= zoomLength / scale;
                        endY += zoomLength / scale;
                    }
                } else {
                    if (startY + zoomLength / scale > endY - zoomLength / scale) {
                        startY += zoomLength / scale;
                        endY -= zoomLength / scale;
                    }
                }
            }
            postInvalidate();
        }
    }

    /**
     * Moves the two edges that meet at the chosen corner, one axis at a time. An edge moves only
     * if the MIN_LENGTH gap is kept and the point is on the page; an mPoint of -1 changes nothing.
     */
    public void scroll(MotionEvent e2) {
        switch (mPoint) {
            case 0:

                if ((endX - (int) e2.getX()) > MIN_LENGTH && inPageX(e2.getX()))
                    startX = (int) e2.getX();

                if ((endY - (int) e2.getY()) > MIN_LENGTH && inPageY(e2.getY()))
                    startY = (int) e2.getY();
                break;

            case 1:
                if (((int) e2.getX() - startX) > MIN_LENGTH && inPageX(e2.getX()))
                    endX = (int) e2.getX();

                if ((endY - (int) e2.getY()) > MIN_LENGTH && inPageY(e2.getY()))
                    startY = (int) e2.getY();
                break;

            case 2:

                if (((int) e2.getX() - startX) > MIN_LENGTH && inPageX(e2.getX()))
                    endX = (int) e2.getX();

                if (((int) e2.getY() - startY) > MIN_LENGTH && inPageY(e2.getY()))
                    endY = (int) e2.getY();
                break;

            case 3:
                if ((endX - (int) e2.getX()) > MIN_LENGTH && inPageX(e2.getX()))
                    startX = (int) e2.getX();

                if (((int) e2.getY() - startY) > MIN_LENGTH && inPageY(e2.getY()))
                    endY = (int) e2.getY();
                break;
        }
    }

    /**
     * Swaps the coordinates where needed so that start is always the top-left and end the
     * bottom-right.
     */
    private void convertPoint() {
        if (startX > endX) {
            int t = startX;
            startX = endX;
            endX = t;
        }
        if (startY > endY) {
            int t = startY;
            startY = endY;
            endY = t;
        }
    }

    /**
     * 0 and screenWidth themselves count as off the page.
     */
    private Boolean inPageX(float x) {
        return x > 0 && x < screenWidth ? true : false;
    }

    private Boolean inPageY(float y) {
        return y > 0 && y < screenHeight ? true : false;
    }

    /**
     * Only cancels a pending hide; the caller sets mIsShowingIcon itself.
     */
    public void showIcon() {
        mHandler.removeCallbacks(mRemoveImageView);
    }

    /**
     * Removing the callback first restarts the 3-second timer instead of stacking several hides.
     */
    public void hideIcon() {
        mHandler.removeCallbacks(mRemoveImageView);
        mHandler.postDelayed(mRemoveImageView, 3 * 1000);
    }

    private final class RemoveImage implements Runnable {
        public void run() {
            removeImageView();
        }

        private void removeImageView() {
            mIsShowingIcon = false;
            postInvalidate();

        }
    }


    /**
     * With all coordinates zero and isSeleced false, the next drag draws a fresh box. mPoint,
     * isMove and mIsShowTips are left unchanged.
     */
    private void reset() {

        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
        scale = 1;
        isSeleced = false;
        mIsShowingIcon = false;
        oldPoint1 = null;
        oldPoint2 = null;
        currentPoint1 = null;
        currentPoint2 = null;
        oldLength = 0;
        currentLength = 0;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Swaps the stored width and height and clears the box.
        switchPoint();
    }

    /**
     * Once the bitmaps are null, drawCorners draws nothing even if mIsShowingIcon is set again.
     */
    public void onDestroy() {

        reset();

        if (mLtBitmap != null) {
            mLtBitmap.recycle();
            mLtBitmap = null;
        }
        if (mLbbitmap != null) {
            mLbbitmap.recycle();
            mLbbitmap = null;
        }
        if (mRtbitmap != null) {
            mRtbitmap.recycle();
            mRtbitmap = null;
        }
        if (mRbbitmap != null) {
            mRbbitmap.recycle();
            mRbbitmap = null;
        }


    }


    /**
     * Swaps the dimensions and clears the box rather than re-centring it, so the user drags out a
     * new selection.
     */
    public void switchPoint() {
        int t = screenHeight;
        screenHeight = screenWidth;
        screenWidth = t;

        reset();
    }
}
