/*
 * A floating button the user drags around the screen; it snaps to one of eight dock points on
 * release, and a tap toggles the hidden menu bar it controls. initView builds the dock point table
 * from screen size and orientation, places the button at pointDir and tells the bar the same point
 * so the bar can position itself. Dragging goes through the GestureDetector, which moves the
 * button by changing its layout margins. After a drag, the touch listener catches ACTION_UP, picks
 * the nearest dock point in the button's quadrant and reports it to the bar again.
 */
package com.galvovex.dps.view.controlpanel;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

public class GeneralButtonMoveBtn extends Button {
    /**
     * Turns touch events into the scroll and tap callbacks handled by BtnDetector.
     */
    private GestureDetector detector;
    /**
     * The button's margins in its FrameLayout parent. setButtonParams replaces this object, and
     * dragging adjusts it in place.
     */
    private FrameLayout.LayoutParams mButtonParams;
    /**
     * Eight {left, top} margin pairs, indexed 0 to 7, one for each point the button can dock at.
     */
    private int[][] mPointPositions;
    /**
     * Index into mPointPositions of the current dock point. It starts at point 3, on the right
     * edge above the middle.
     */
    private int pointDir = 3;
    private Context mContext;
    private boolean isShowHideMenus;//是否显示了菜单
    /**
     * Set by a scroll and cleared on release, so ACTION_UP snaps only after the button was
     * actually dragged.
     */
    private boolean isMove;
    private GeneralButtonBar mHideMenusLayout;
    private boolean isPortrait;//是否使用竖向布局
    /**
     * Runs the snap on ACTION_UP, then hands every event, including that one, to the gesture
     * detector.
     */
    View.OnTouchListener menuListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (isMove) {
                        // The screen is split in half on each axis, and each quadrant has two
                        // candidate points. For example, on a 1080 by 1920 screen, a button
                        // released at x 700, y 300 is right of 540 and above 960, so points 2 and
                        // 3 are compared.
                        int[] sh = AndroidUtils.getScreenWidthAndHeight(mContext);
                        float x = getX();
                        float y = getY();
                        if (x > sh[0] / 2) {
                            if (y > sh[1] / 2) {
                                pointDir = findNearlyDistance(4, 5, x, y);//在右下区
                            } else {
                                pointDir = findNearlyDistance(2, 3, x, y);//在右上区
                            }
                        } else {
                            if (y > sh[1] / 2) {
                                pointDir = findNearlyDistance(6, 7, x, y);//在左下区
                            } else {
                                pointDir = findNearlyDistance(0, 1, x, y);//在左上区
                            }
                        }
                        // The new point is applied to the button and passed to the bar so both end
                        // up at the same spot.
                        setButtonParams(pointDir);
                        isMove = false;
                        mHideMenusLayout.setBtnDir(pointDir);
                        mHideMenusLayout.updateLocation();
                    }
                    break;
            }
            return detector.onTouchEvent(event);
        }

        // Compares squared distances from (x, y) to points i and j, so no square root is needed.
        // It returns j only when j is strictly closer, so a tie keeps i.
        private int findNearlyDistance(int i, int j, float x, float y) {
            double iDir = Math.pow(mPointPositions[i][0] - x, 2) + Math.pow(mPointPositions[i][1] - y, 2);
            double jDir = Math.pow(mPointPositions[j][0] - x, 2) + Math.pow(mPointPositions[j][1] - y, 2);
            return (iDir > jDir) ? j : i;
        }
    };

    private GeneralButtonMoveBtn(Context context) {
        super(context);
    }

    public GeneralButtonMoveBtn(Context context, GeneralButtonBar menubar) {
        super(context);
        initView(context, menubar);
    }

    /**
     * isPortrait selects the vertical dock layout; the two-argument constructor leaves it false.
     */
    public GeneralButtonMoveBtn(Context context, GeneralButtonBar menubar, boolean isPortrait) {
        super(context);
        this.isPortrait = isPortrait;
        initView(context, menubar);
    }

    /**
     * Dock points for the vertical layout; screenLayouts is {width, height}. The offsets r1V, r2V
     * and r3V are larger on a pad and are scaled by AndroidUtils.transform. Points 0 and 7 lie on
     * the left edge, 1 and 2 on the top, 3 and 4 on the right, and 5 and 6 on the bottom.
     */
    private void initButtonDirectionV(int[] screenLayouts) {
        int r1V = DPSApplication.isPad ? 190 : 160;
        int r2V = DPSApplication.isPad ? 60 : 40;
        int r3V = DPSApplication.isPad ? 140 : 120;
        //点0-7表示这8个点的方向
        int[][] pointPositions = {
                {AndroidUtils.transform(10), screenLayouts[1] / 2 - AndroidUtils.transform(r1V)},//点0
                {screenLayouts[0] / 2 - AndroidUtils.transform(r1V), AndroidUtils.transform(10)},//点1
                {screenLayouts[0] / 2 + AndroidUtils.transform(r3V), AndroidUtils.transform(10)},//点2
                {screenLayouts[0] - AndroidUtils.transform(r2V), screenLayouts[1] / 2 - AndroidUtils.transform(r1V)},//点3
                {screenLayouts[0] - AndroidUtils.transform(r2V), screenLayouts[1] / 2 + AndroidUtils.transform(r3V)},//点4
                {screenLayouts[0] / 2 + AndroidUtils.transform(r3V), screenLayouts[1] - AndroidUtils.transform(r2V)},//点5
                {screenLayouts[0] / 2 - AndroidUtils.transform(r1V), screenLayouts[1] - AndroidUtils.transform(r2V)},//点6
                {AndroidUtils.transform(10), screenLayouts[1] / 2 + AndroidUtils.transform(r3V)},//点7
        };
        mPointPositions = pointPositions;
    }

    /**
     * mContext and mHideMenusLayout are set first because initDircation and setBtnDir use them.
     * The button is 50 wide on a pad and 30 on a phone, scaled by AndroidUtils.transform.
     */
    public void initView(Context context, GeneralButtonBar menubar) {
        detector = new GestureDetector(new BtnDetector());
        mContext = context;
        mHideMenusLayout = menubar;
        initDircation();
        this.setBackgroundResource(R.drawable.add_s);
        if (DPSApplication.isPad) {
            this.setWidth(AndroidUtils.transform(50));
            this.setHeight(AndroidUtils.transform(50));
        } else {
            this.setWidth(AndroidUtils.transform(30));
            this.setHeight(AndroidUtils.transform(30));
        }
        this.bringToFront();
        setButtonParams(pointDir);
        mHideMenusLayout.setBtnDir(pointDir);
        mHideMenusLayout.updateLocation();
        this.setOnTouchListener(menuListener);
        this.setLayoutParams(mButtonParams);
    }

    /**
     * Picks the dock table by layout flag and device orientation, swapping the sizes so the table
     * fits the layout rather than the device. In landscape with the vertical layout, the smaller
     * side becomes the width. In portrait with the horizontal layout, the larger side becomes the
     * width. For example, 1080 by 1920 in portrait with isPortrait false gives a table built for
     * 1920 by 1080.
     */
    public void initDircation() {
        int[] screenLayouts = AndroidUtils.getScreenWidthAndHeight(mContext);
        int[] screenXY = new int[]{screenLayouts[0], screenLayouts[1]};
        if (AndroidUtils.isOrientationLandscape(mContext)) {
            Log.i("", "GeneralButtonMoveBtn initDircation 333");
            if (!isPortrait) {
                Log.i("", "GeneralButtonMoveBtn initDircation 333");
                this.initButtonDirectionH(screenXY);
            } else {
                if (screenLayouts[1] < screenLayouts[0]) {
                    screenXY[0] = screenLayouts[1];
                    screenXY[1] = screenLayouts[0];
                }
                Log.i("", "GeneralButtonMoveBtn initDircation 444");
                this.initButtonDirectionV(screenXY);
            }
        } else if (AndroidUtils.isOrientationPortrait(mContext)) {
            Log.i("", "GeneralButtonMoveBtn initDircation 444");
            if (!isPortrait) {
                Log.i("", "GeneralButtonMoveBtn initDircation 333");
                if (screenLayouts[1] > screenLayouts[0]) {
                    screenXY[0] = screenLayouts[1];
                    screenXY[1] = screenLayouts[0];
                }
                this.initButtonDirectionH(screenXY);
            } else {
                Log.i("", "GeneralButtonMoveBtn initDircation 444");
                this.initButtonDirectionV(screenLayouts);
            }
        }
        Log.i("", "GeneralButtonMoveBtn initDircation size[0] " + screenLayouts[0]);
        Log.i("", "GeneralButtonMoveBtn initDircation size[1] " + screenLayouts[1]);
        // Re-applies the current point so the button moves to that point's spot in the new table.
        setButtonParams(pointDir);
    }

    /**
     * 横向布局时按钮可停靠的8个点的位置
     */
    private void initButtonDirectionH(int[] screenLayouts) {
        // Uses the same offsets and point order as the vertical table, applied to the sizes passed
        // in.
        int r1 = DPSApplication.isPad ? 190 : 160;
        int r2 = DPSApplication.isPad ? 60 : 40;
        int r3 = DPSApplication.isPad ? 140 : 120;

        int[][] pointPositions = {
                {AndroidUtils.transform(10), screenLayouts[1] / 2 - AndroidUtils.transform(r1)},//点0
                {screenLayouts[0] / 2 - AndroidUtils.transform(r1), AndroidUtils.transform(10)},//点1
                {screenLayouts[0] / 2 + AndroidUtils.transform(r3), AndroidUtils.transform(10)},//点2
                {screenLayouts[0] - AndroidUtils.transform(r2), screenLayouts[1] / 2 - AndroidUtils.transform(r1)},//点3
                {screenLayouts[0] - AndroidUtils.transform(r2), screenLayouts[1] / 2 + AndroidUtils.transform(r3)},//点4
                {screenLayouts[0] / 2 + AndroidUtils.transform(r3), screenLayouts[1] - AndroidUtils.transform(r2)},//点5
                {screenLayouts[0] / 2 - AndroidUtils.transform(r1), screenLayouts[1] - AndroidUtils.transform(r2)},//点6
                {AndroidUtils.transform(10), screenLayouts[1] / 2 + AndroidUtils.transform(r3)},//点7
        };
        mPointPositions = pointPositions;
    }

    /**
     * Builds fresh layout params at the chosen point, which also discards any margin change left
     * over from a drag. On a phone the size is fixed at 30 scaled; on a pad it wraps the content.
     * pointDir must be in the range 0 to 7.
     */
    public void setButtonParams(int pointDir) {
        int maxWidth = FrameLayout.LayoutParams.WRAP_CONTENT;
        int maxHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
        if (DPSApplication.isPad == false) {
            maxWidth = AndroidUtils.transform(30);
            maxHeight = AndroidUtils.transform(30);
        }
        mButtonParams = new FrameLayout.LayoutParams(maxWidth, maxHeight);
        mButtonParams.leftMargin = mPointPositions[pointDir][0];
        mButtonParams.topMargin = mPointPositions[pointDir][1];
        mButtonParams.gravity = Gravity.LEFT;

        Log.i("", "GeneralButtonMoveBtn setButtonParams leftMargin " + mButtonParams.leftMargin);
        Log.i("", "GeneralButtonMoveBtn setButtonParams topMargin " + mButtonParams.topMargin);
        this.setLayoutParams(mButtonParams);
    }

    /**
     * Drag and tap handling, fed by the touch listener.
     */
    class BtnDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Moves the button only while the menu bar is closed. The offset added is the distance
            // from the down event to the current event, cast to int, and isMove marks the drag so
            // release will snap it.
            if (!isShowHideMenus && e1 != null && e2 != null) {
                int a = (int) (e2.getX() - e1.getX());
                int b = (int) (e2.getY() - e1.getY());
                mButtonParams.leftMargin += a;
                mButtonParams.topMargin += b;
                mButtonParams.gravity = Gravity.LEFT;
                setLayoutParams(mButtonParams);
                isMove = true;
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap flips the menu bar between shown and hidden.
            clickHideMenusBtn(!isShowHideMenus);
            return true;
        }

    }

    /**
     * Records the state, switches the icon between minus (open) and add (closed), and shows or
     * hides the bar to match.
     */
    public void clickHideMenusBtn(boolean isShow) {
        isShowHideMenus = isShow;
        if (isShow) {
            this.setBackgroundResource(R.drawable.minus_s);
        } else {
            this.setBackgroundResource(R.drawable.add_s);
        }
        mHideMenusLayout.showHideMenus(isShow);
    }

    /**
     * Hiding the button also hides the bar but keeps isShowHideMenus. Showing the button again
     * therefore reopens the bar if it was open before.
     */
    public void show(boolean isShow) {
        setVisibility(isShow);
        if (!isShow) {
            mHideMenusLayout.showHideMenus(isShow);
        } else {
            if (isShowHideMenus) {
                mHideMenusLayout.showHideMenus(isShowHideMenus);
            }
        }
    }

    public int getPoint() {
        return pointDir;
    }

    /**
     * INVISIBLE keeps the button's space in the layout, unlike GONE.
     */
    public void setVisibility(boolean isShow) {
        if (isShow)
            this.setVisibility(View.VISIBLE);
        else
            this.setVisibility(View.INVISIBLE);
    }

    public boolean isShowHideMenus() {
        return isShowHideMenus;
    }


}
