/*
 * Cuts each picture in a list into a grid of tiles, lays them out, shuffled or in order, inside a
 * frame centred on the screen, and lets the user drag one tile onto another to swap them. Level
 * navigation and the constructor all go through initPuzzleViews, which picks the picture and grid
 * size and hands off to ininViews to clear the old bitmaps and views and build new ones.
 * mImageItemIndexArray maps each grid position to the tile shown there, each tile view's id is
 * RES_ID_BASE plus its tile index, and each view also stores its current position. The touch
 * listener keeps these three in step on every swap and fires OnPictureSuccess once the mapping is
 * back to identity.
 */
package com.galvovex.dps.view.plugins.puzzlegame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.puzzle.PuzzleImageItem;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼图游戏主区域
 */
public class PuzzleGameFrameView extends FrameLayout
{

    private static final String TAG = "PuzzleGameFrameView";

    // 常量
    private static final float pictureProportion = 0.80f;

    /**
     * Width-to-height target for page direction 1 is 1/0.66, about 1.515; pictureProportion gives
     * 0.8 for direction 0.
     */
    private static final float pictureProportionH = 0.66f;

    /**
     * Subtracted from the screen width and height before the frame is fitted in
     * getPictureWidthAndHeight.
     */
    private static int frameMargineWidth = AndroidUtils.transform(80);

    private static int frameMargineHeight = AndroidUtils.transform(148);

    /**
     * Alpha for a tile while it is dragged; it is set back to 255 when the tile is dropped.
     */
    private static int alpha = 200;

    /**
     * View ids are this base plus the tile index, so findViewById(RES_ID_BASE + k) finds the view
     * showing tile k.
     */
    private static int RES_ID_BASE = 1000;

    /**
     * Id of the tile being dragged, set on ACTION_DOWN and read on MOVE and UP; being static, it
     * is shared by every instance.
     */
    private static int dragImageId = RES_ID_BASE;

    // 外部方法声明
    private OnPictureSuccess mOnPictureSuccess;

    /**
     * Factor the dragged tile is enlarged by on ACTION_DOWN; ACTION_MOVE uses the same 1.2 as a
     * literal.
     */
    private float scaleSize = 1.2f;// 触摸图片放大倍数

    /**
     * Holds every tile view and owns the touch listener, so touch coordinates are relative to the
     * grid's top-left corner.
     */
    private FrameLayout mainFrameLayout; // 每关的主要结构

    /**
     * Checked only on ACTION_DOWN, so it decides whether a new drag can begin.
     */
    private boolean isStart = false;

    private Context mContext;

    private int screenWidth;

    private int screenHeight;

    /**
     * 0 or 1; it picks the crop ratio and the frame ratio.
     */
    private int pageDirection;

    private int mNowPictureIndex = 0; // 现在第几关

    /**
     * Tiles cut from the cropped picture, indexed row * columns + column of their place in that
     * picture.
     */
    private Bitmap[] blockImages; // 实际图片

    private int mRowNumber = 0;

    private int mColumnsNumber = 0;

    /**
     * Grid position to tile index; the puzzle is solved when every entry equals its own position.
     */
    private int[] mImageItemIndexArray = new int[0];

    private int frameWidth; // 组件宽度

    private int frameHeight; // 组件高度

    private int mPuzzleItemWidth; // 每个拼图控件的宽度

    private int mPuzzleItemHeight; // 每个拼图控件的高度

    private List<PuzzleImageItem> mPictureList = new ArrayList<PuzzleImageItem>();

    private Bitmap nowBarriersPictureBitmap; // 现在图片

    /**
     * Indexed by the position each view had when it was built, not by its current position.
     */
    private PuzzleItemView[] puzzleItemViews;

    private PuzzleImageItem mPuzzleImageItem;

    /**
     * ********** 构造部分
     * 
     * @param context
     * @param pictureList
     * @param screenWidth
     * @param screenHeight
     * @param pageDirection
     */
    public PuzzleGameFrameView(Context context, List<PuzzleImageItem> pictureList, int screenWidth, int screenHeight,
            int pageDirection)
    {
        // mainFrameLayout must exist and be attached before initPuzzleViews runs, since ininViews
        // fills it; the first level is shown in solved order.
        super(context);
        LogTag.i(TAG, "初始化PuzzleGameFrameView组件");
        mContext = context;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // The list is kept by reference, so destorySelf later clears the caller's list; an empty
        // list makes the modulo in initPuzzleViews throw ArithmeticException.
        this.mPictureList = pictureList;
        this.pageDirection = pageDirection;
        mainFrameLayout = new FrameLayout(context);
        addView(mainFrameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        initPuzzleViews(false, mNowPictureIndex);
    }

    public void setImagePictureList(List<PuzzleImageItem> pictureList)
    {
        this.mPictureList = pictureList;
        // Rebuilds the current level shuffled; if the new list is shorter, the index wraps through
        // the modulo.
        initPuzzleViews(true, mNowPictureIndex); // 初始化游戏
    }

    public void setOnPictureSuccessInterface(OnPictureSuccess onPictureSuccess)
    {
        this.mOnPictureSuccess = onPictureSuccess;

    }

    /**
     * isUpSet chooses shuffled or solved order; the list index wraps, so index 5 with 4 pictures
     * loads picture 1.
     */
    private View initPuzzleViews(boolean isUpSet, int pictureIndex)
    {
        mPuzzleImageItem = mPictureList.get(Math.abs(pictureIndex) % mPictureList.size());
        int[] rowAndColumnsNumber = getRowAndColumnsNumber(mPuzzleImageItem.getPuzzleNum());
        mRowNumber = rowAndColumnsNumber[0];
        mColumnsNumber = rowAndColumnsNumber[1];
        // The grid size comes from the item's puzzle count, for example 12 gives 4 rows by 3
        // columns.
        return ininViews(mPuzzleImageItem.getImageLoc(), mRowNumber, mColumnsNumber, isUpSet);
    }

    public View restartPicture()
    {
        // Reshuffles the current picture.
        return initPuzzleViews(true, mNowPictureIndex);
    }

    public View originalPicture()
    {
        // Shows the current picture with every tile in place.
        return initPuzzleViews(false, mNowPictureIndex);
    }

    public View returnFristPicture()
    {
        // Jumps to the first picture, shuffled.
        mNowPictureIndex = 0;
        return initPuzzleViews(true, mNowPictureIndex);
    }

    public View previousPicture()
    {
        // Wraps to the last picture before the first.
        mNowPictureIndex--;
        if (mNowPictureIndex < 0)
        {
            mNowPictureIndex = mPictureList.size() - 1;
        }
        // Unlike nextPicture, the picture is loaded shuffled.
        return initPuzzleViews(true, mNowPictureIndex);
    }

    public View nextPicture()
    {
        // With 3 pictures, index 2 goes to 3 and wraps to 0; the next picture is loaded in solved
        // order.
        mNowPictureIndex++;
        if (mNowPictureIndex == mPictureList.size())
        {
            mNowPictureIndex = 0;
        }
        return initPuzzleViews(false, mNowPictureIndex);
    }

    /**
     * ************** 方法部分
     */

    /**
     * 生成具体游戏组件
     * 
     * @param imageLoc
     * @param rowNumber
     * @param columnsNumber
     * @param isUpset
     */
    private View ininViews(String imageLoc, int rowNumber, int columnsNumber, boolean isUpset)
    {
        // 清除数据
        clearPreviousCache();
        // The arrangement is chosen before decoding, so tile views can be given their tile index
        // as they are created.
        if (isUpset)
        { // 判断图片是否打乱
            mImageItemIndexArray = produceRandomImageViewArray(columnsNumber, rowNumber);
        }
        else
        {
            mImageItemIndexArray = produceNormalImageViewArray(columnsNumber, rowNumber);
        }

        nowBarriersPictureBitmap = createCropImageBitmap(imageLoc, pageDirection);
        // Integer division drops leftover pixels at the right and bottom: a 500-pixel-wide crop in
        // 3 columns gives 166-pixel tiles, leaving 2 pixels unused.
        int mBlockWidth = nowBarriersPictureBitmap.getWidth() / columnsNumber;
        int mBlockHeight = nowBarriersPictureBitmap.getHeight() / rowNumber;
        int[] mGameFrameViewWidthAndHeight = getPictureWidthAndHeight(pageDirection);
        frameWidth = mGameFrameViewWidthAndHeight[0];
        frameHeight = mGameFrameViewWidthAndHeight[1];
        LayoutParams mainFrameLayoutParams = new LayoutParams(frameWidth, frameHeight);
        // Margins centre the frame on the screen; LEFT gravity makes the left margin position it.
        mainFrameLayoutParams.setMargins((screenWidth - frameWidth) / 2, (screenHeight - frameHeight) / 2, 0, 0);
        mainFrameLayoutParams.gravity = Gravity.LEFT;
        mainFrameLayout.setLayoutParams(mainFrameLayoutParams);

        // Ints divide first, so a 700-pixel frame in 3 columns gives 233-pixel tiles, and the grid
        // may be a few pixels narrower than the frame.
        mPuzzleItemWidth = (int) Math.ceil(frameWidth / columnsNumber); // 每个拼图控件的宽度
        mPuzzleItemHeight = (int) Math.ceil(frameHeight / rowNumber); // 每个拼图控件的高度

        blockImages = new Bitmap[rowNumber * columnsNumber];
        // Cuts tiles in row-major order, so tile k is row k / columns and column k % columns of
        // the picture.
        for (int i = 0; i < rowNumber; ++i)
        {
            for (int j = 0; j < columnsNumber; ++j)
            {
                blockImages[i * columnsNumber + j] = Bitmap.createBitmap(nowBarriersPictureBitmap, mBlockWidth * j,
                        mBlockHeight * i, mBlockWidth, mBlockHeight);
            }
        }

        puzzleItemViews = new PuzzleItemView[rowNumber * columnsNumber];
        for (int i = 0; i < rowNumber; ++i)
        {
            for (int j = 0; j < columnsNumber; ++j)
            {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mPuzzleItemWidth,
                        mPuzzleItemHeight);
                layoutParams.topMargin = mPuzzleItemHeight * i;
                layoutParams.leftMargin = mPuzzleItemWidth * j;
                layoutParams.gravity = Gravity.LEFT;

                PuzzleItemView curView = new PuzzleItemView(mContext);
                puzzleItemViews[i * columnsNumber + j] = curView;
                // Since the index array is a permutation, ids are unique within a level and
                // findViewById can find any tile.
                curView.setId(RES_ID_BASE + mImageItemIndexArray[i * columnsNumber + j]);
                curView.setLayoutParams(layoutParams);
                // The one-pixel left and top padding leaves a thin visible seam between tiles.
                curView.setPadding(1, 1, 0, 0);
                curView.setScaleType(ImageView.ScaleType.FIT_XY);
                curView.setImageBitmap(blockImages[mImageItemIndexArray[i * columnsNumber + j]]);
                // The position records which grid cell the view sits in now; the view index
                // records which tile it shows.
                curView.setmPositionIndex(i * columnsNumber + j);
                curView.setmViewIndex(mImageItemIndexArray[i * columnsNumber + j]);
                mainFrameLayout.addView(curView, layoutParams);
            }
        }

        mainFrameLayout.setOnTouchListener(mOnTouchListener);
        // Returns this frame, not mainFrameLayout.
        return PuzzleGameFrameView.this;
    }

    /**
     * 按页面方向裁剪图片
     * 
     * @param imageLoc
     *            图片路径
     * @param pageDirection
     *            页面方向
     */
    private Bitmap createCropImageBitmap(String imageLoc, int pageDirection)
    {
        // Called with the path before decoding; its return value is not used.
        AndroidUtils.enDeCryption(imageLoc);
        // The file must decode, because the width is read straight away.
        Bitmap sourcePicture = BitmapFactory.decodeFile(imageLoc);
        Bitmap returnBitmap = null;
        int width = sourcePicture.getWidth();
        int height = sourcePicture.getHeight();
        float proporation = (float) width / height;
        // Direction 1 keeps the top-left area, either full height with width = height / 0.66 or
        // full width with height = width * 0.66: a 2000x1000 picture gives 2 * 0.66 = 1.32 > 1, so
        // the crop is 1515x1000.
        if (pageDirection == 1)
        {
            if ((proporation * pictureProportionH) == 1)
            {
                // An exact ratio match returns the decoded picture itself; clearing the local does
                // not affect the returned reference.
                returnBitmap = sourcePicture;
                if (sourcePicture != null)
                {
                    sourcePicture = null;
                }
            }
            else if ((proporation * pictureProportionH) > 1)
            {
                returnBitmap = Bitmap.createBitmap(sourcePicture, 0, 0, (int) (height / pictureProportionH), height);
            }
            else if ((proporation * pictureProportionH) < 1)
            {
                returnBitmap = Bitmap.createBitmap(sourcePicture, 0, 0, width, (int) (width * pictureProportionH));
            }

        }
        else if (pageDirection == 0)
        {
            // Direction 0 crops a centred 0.8 area: 1000x1000 gives width 800 from x = 100, while
            // 600x1000 gives height 750 from y = 125.
            if (proporation == pictureProportion)
            {
                returnBitmap = sourcePicture;
                if (sourcePicture != null)
                {
                    sourcePicture = null;
                }
            }
            else if (proporation > pictureProportion)
            {
                returnBitmap = Bitmap.createBitmap(sourcePicture, (int) ((width - height * pictureProportion) / 2), 0,
                        (int) (height * pictureProportion), height);
            }
            else if (proporation < pictureProportion)
            {
                returnBitmap = Bitmap
                        .createBitmap(sourcePicture, 0, (int) ((height - width / pictureProportion) / 2), width,
                                (int) (width / pictureProportion));
            }
        }

        // Null when the direction is neither 0 nor 1.
        return returnBitmap;
    }

    private void clearPreviousCache()
    {
        // Tile bitmaps and the cropped picture are recycled before their views are removed, and
        // ininViews depends on this running before it creates new arrays.
        if (blockImages != null)
        {
            for (Bitmap item : blockImages)
            {
                item.recycle();
            }
            blockImages = null;
        }

        if (puzzleItemViews != null)
        {
            for (PuzzleItemView item : puzzleItemViews)
            {
            }
            puzzleItemViews = null;
        }

        if (nowBarriersPictureBitmap != null)
        {
            nowBarriersPictureBitmap.recycle();
            nowBarriersPictureBitmap = null;
        }
        // Removes the tiles without asking for a layout pass; ininViews sets new layout parameters
        // straight after.
        mainFrameLayout.removeAllViewsInLayout();
        mainFrameLayout.destroyDrawingCache();
        // Requests garbage collection after the old bitmaps have been released.
        System.gc();
    }

    /**
     * onTouchListener 监听事件
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // getAction is not masked, so pointer-down and pointer-up actions from extra fingers
            // reach the final return false.
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                // Returning false on ACTION_DOWN means this listener gets no MOVE or UP events for
                // that gesture, so isStart blocks the whole drag.
                if (!isStart)
                    break;
                float mXDown = event.getX(); // 手指按下X坐标
                float mYDown = event.getY(); // 手指按下Y坐标
                // The cast applies before the division, so y = 470 with 225-pixel rows gives row
                // 2; a y between -225 and 0 also truncates to row 0.
                int clickRowNumber = (int) mYDown / mPuzzleItemHeight; // 按下所属行，去了余数
                int clickColumnsNumber = (int) mXDown / mPuzzleItemWidth; // 按下所属列，去了余数
                // A touch outside the grid is not handled, so the rest of the gesture is ignored.
                if (clickRowNumber < 0 || clickColumnsNumber < 0 || clickRowNumber > (mRowNumber - 1)
                        || clickColumnsNumber > (mColumnsNumber - 1))
                {
                    break;
                }
                else
                {
                    // The touched cell's tile is looked up through the position map, since views
                    // are placed by position but identified by tile.
                    dragImageId = RES_ID_BASE + mImageItemIndexArray[mColumnsNumber * clickRowNumber
                            + clickColumnsNumber];
                    PuzzleItemView mMoveImageView = (PuzzleItemView) findViewById(dragImageId);
                    // Brought to the front so the dragged tile draws over its neighbours.
                    mMoveImageView.bringToFront(); // 放在最顶层
                    mMoveImageView.setAlpha(alpha); // 选择的时候透明值200
                    // A 240x225 tile grows to 288x270 and its left margin is x - 144, so it is
                    // centred under the finger.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (mPuzzleItemWidth
                            * scaleSize), (int) (mPuzzleItemHeight * scaleSize));
                    layoutParams.leftMargin = (int) (event.getX() - mPuzzleItemWidth * scaleSize / 2);
                    layoutParams.topMargin = (int) (event.getY() - mPuzzleItemHeight * scaleSize / 2);
                    layoutParams.gravity = Gravity.LEFT;
                    mMoveImageView.setLayoutParams(layoutParams);
                    // Returning true keeps the MOVE and UP events of this gesture coming.
                    return true;
                }

            case MotionEvent.ACTION_MOVE:
                // The margins subtract half of the normal tile size while the size stays enlarged:
                // at x = 500 with 240-pixel tiles the left margin is 380.
                PuzzleItemView movingItemView = (PuzzleItemView) findViewById(dragImageId);
                FrameLayout.LayoutParams movelayoutParams = new FrameLayout.LayoutParams(
                        (int) (mPuzzleItemWidth * 1.2f), (int) (mPuzzleItemHeight * 1.2f));
                movelayoutParams.leftMargin = (int) event.getX() - mPuzzleItemWidth / 2;
                movelayoutParams.topMargin = (int) event.getY() - mPuzzleItemHeight / 2;
                movelayoutParams.gravity = Gravity.LEFT;
                movingItemView.setLayoutParams(movelayoutParams);
                return true;
            case MotionEvent.ACTION_UP:
                PuzzleItemView mMovePuzzleItemView = (PuzzleItemView) findViewById(dragImageId);
                // 手离开的坐标
                float mXUp = event.getX();
                float mYUp = event.getY();
                // The drop cell is worked out the same way as the touched cell on ACTION_DOWN.
                int upRowNumber = (int) mYUp / mPuzzleItemHeight;
                int upColumnsNumber = (int) mXUp / mPuzzleItemWidth;

                int positionIndex = mMovePuzzleItemView.getmPositionIndex(); // 得到该图片的位置
                // A drop outside the grid snaps the tile back to its own cell at normal size.
                if (upRowNumber < 0 || upColumnsNumber < 0 || upRowNumber > mRowNumber - 1 || upColumnsNumber > mColumnsNumber - 1)
                {
                    putPictureRightPosition(mMovePuzzleItemView, positionIndex);
                    mMovePuzzleItemView.setAlpha(255); // 恢复透明值
                    return true;
                }
                else
                {
                    // Dropping on its own cell also snaps it back.
                    if (mColumnsNumber * upRowNumber + upColumnsNumber == mMovePuzzleItemView.getmPositionIndex())
                    {
                        putPictureRightPosition(mMovePuzzleItemView, positionIndex);
                        mMovePuzzleItemView.setAlpha(255); // 恢复透明值
                        return true;
                    }
                    else
                    {
                        try
                        {
                            // The tile in the drop cell is read from the position map before the
                            // map is changed.
                            int viewId = RES_ID_BASE + mImageItemIndexArray[mColumnsNumber * upRowNumber
                                    + upColumnsNumber];
                            PuzzleItemView mUpPuzzleItemView = (PuzzleItemView) findViewById(viewId); // 要交换的控件
                            int mUpViewPositionIndex = mUpPuzzleItemView.getmPositionIndex();
                            int mMoveViewPositionIndex = mMovePuzzleItemView.getmPositionIndex();
                            // Swaps the cells stored on the two views.
                            mUpPuzzleItemView.setmPositionIndex(mMoveViewPositionIndex); // 修改控件的位置信息
                            mMovePuzzleItemView.setmPositionIndex(mUpViewPositionIndex);
                            mMovePuzzleItemView.setAlpha(255);

                            // Dragging tile 5 from position 2 onto position 7, which holds tile 0,
                            // sets array[2] = 0 and array[7] = 5.
                            mImageItemIndexArray[mMoveViewPositionIndex] = viewId - RES_ID_BASE;
                            mImageItemIndexArray[mUpViewPositionIndex] = dragImageId - RES_ID_BASE;
                            // Both views go back to normal size at their new cells, which also
                            // undoes the drag enlargement.
                            putPictureRightPosition(mMovePuzzleItemView, mUpViewPositionIndex);
                            putPictureRightPosition(mUpPuzzleItemView, mMoveViewPositionIndex);

                            // The second argument is true only on the last picture; if no listener
                            // was set, the NullPointerException is caught below and printed.
                            if (detectWhetherSuccess(mImageItemIndexArray))
                            { // 拼图成功，通知下一关或者通知game成功
                                if (mNowPictureIndex == mPictureList.size() - 1)
                                { // 拼图成功的同时也是最后一张
                                    mOnPictureSuccess.onPictureSuccess(mNowPictureIndex, true);
                                }
                                else
                                { // 拼图成功，但不是最后一张
                                    mOnPictureSuccess.onPictureSuccess(mNowPictureIndex, false);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
            }

            // Actions not handled above, and ACTION_DOWN that breaks out, return false.
            return false;
        }
    };

    /**
     * 放置图片在正确位置
     * 
     * @param mPuzzleItemView
     *            移动的拼图控件
     * @param positionIndex
     *            放置的位置标志位
     */
    protected void putPictureRightPosition(PuzzleItemView mPuzzleItemView, int positionIndex)
    {
        // With 3 columns, position 7 maps to row 2 and column 1.
        int rowNumber = positionIndex / mColumnsNumber;
        int columnsNumber = positionIndex % mColumnsNumber;
        FrameLayout.LayoutParams uplayoutParams = new FrameLayout.LayoutParams(mPuzzleItemWidth, mPuzzleItemHeight);
        uplayoutParams.gravity = Gravity.LEFT;
        uplayoutParams.topMargin = mPuzzleItemHeight * rowNumber;
        uplayoutParams.leftMargin = mPuzzleItemWidth * columnsNumber;
        mPuzzleItemView.setLayoutParams(uplayoutParams);
    }

    /**
     * 根据position计算出行排
     * 
     * @param position
     * @param columnsNumber
     * @return
     */
    public int getRowIndex(int position, int columnsNumber)
    {
        // Same arithmetic as putPictureRightPosition; zero columns throws ArithmeticException.
        return position / columnsNumber;
    }

    /**
     * 根据position计算出列排
     * 
     * @param position
     * @param columnsNumber
     * @return
     */
    public int getColumnsIndex(int position, int columnsNumber)
    {
        return position % columnsNumber;
    }

    /**
     * 判断是否拼图成功
     * 
     * @param imageItemArray
     * @return
     */
    protected boolean detectWhetherSuccess(int[] imageItemArray)
    {
        // Solved when every position holds its own tile; an empty array counts as solved.
        boolean isSuccess = true;
        for (int i = 0; i < imageItemArray.length; i++)
        {
            if (imageItemArray[i] != i)
            {
                isSuccess = false;
                return isSuccess;
            }
        }
        return isSuccess;
    }

    /**
     * 生成普通顺序图片控件排列位置
     * 
     * @param columnsNumber
     * @param rowNumber
     * @return
     */
    private int[] produceNormalImageViewArray(int columnsNumber, int rowNumber)
    {
        // Identity mapping, so every tile starts in its own cell.
        int imageLen = columnsNumber * rowNumber;
        int[] mImageItemIndex = new int[imageLen];
        for (int i = 0; i < imageLen; i++)
        {
            mImageItemIndex[i] = i;
        }
        return mImageItemIndex;
    }

    /**
     * 生成随机顺序图片控件排列位置
     * 
     * @return 排列后对应位置
     */
    private int[] produceRandomImageViewArray(int columnsNumber, int rowNumber)
    {
        // Draws each entry from those still left, so every arrangement can occur, including the
        // solved one.
        int imageLen = columnsNumber * rowNumber; // 图片总长度
        int[] array = new int[columnsNumber * rowNumber];
        int[] mImageItemIndex = new int[columnsNumber * rowNumber];
        for (int i = 0; i < imageLen; i++)
        {
            array[i] = i;
        }
        int length = array.length;
        for (int i = 0; i < imageLen; i++)
        {
            // Math.random is below 1, so index always falls within the first length entries still
            // available.
            int index = (int) Math.floor(Math.random() * length);
            mImageItemIndex[i] = (array[index]);
            // Shifting left removes the chosen entry: [0,1,2] with index 1 yields 1 and leaves
            // [0,2,2] with length 2; the stale tail is never read.
            for (int j = index; j < array.length - 1; ++j)
            {
                array[j] = array[j + 1];
            }
            length--;
        }
        return mImageItemIndex;
    }

    /**
     * 获取矩阵的行列数（0:行，1列）
     * 
     * @param puzzleNumber
     * @return
     */
    private int[] getRowAndColumnsNumber(int puzzleNumber)
    {
        // Returns rows then columns; any count not listed falls back to 5x4.
        int[] rowAndColumnsNumber;
        switch (puzzleNumber)
        {
        case 12:
            rowAndColumnsNumber = new int[] { 4, 3 };
            break;
        case 20:
            rowAndColumnsNumber = new int[] { 5, 4 };
            break;
        case 35:
            rowAndColumnsNumber = new int[] { 7, 5 };
            break;
        case 48:
            rowAndColumnsNumber = new int[] { 8, 6 };
            break;
        default:
            rowAndColumnsNumber = new int[] { 5, 4 };
            break;
        }
        return rowAndColumnsNumber;
    }

    /**
     * 显示进入到那一关
     * 
     * @return 返回“关卡 ：第几关／总共几关”
     */
    public String getNowBarriersShowString()
    {
        // Index 0 of 5 pictures shows the label followed by 1/5.
        int nowBatteries = Math.abs(mNowPictureIndex) + 1;
        return "关卡 ：" + nowBatteries + "/" + mPictureList.size();
    }

    public String getNowPictureLoc()
    {
        // Wraps the index the same way as initPuzzleViews.
        return mPictureList.get(Math.abs(mNowPictureIndex) % mPictureList.size()).getImageLoc();
    }

    /**
     * 
     * 这个是得到一个高宽比不变的宽度和高度，但是在拼图过程中有放大和缩小取最小的相对高宽比
     * 
     * @param direction
     *            来判定横竖屏
     * @return 返回一个高宽比例最优的整形数组，0:宽 1:高
     */
    private int[] getPictureWidthAndHeight(int direction)
    {
        int[] is = null;

        // Fits a 0.8 (direction 0) or 1/0.66 (direction 1) width:height box inside the screen minus
        // margins. Example: a 720x1132 area has ratio about 0.636 < 0.8, giving width 720 and
        // height 900.
        float mFrameViewProportation = (float) (screenWidth - frameMargineWidth)
                / (screenHeight - frameMargineHeight);
        float widthAndHeightProportion = 0.8f;
        if (direction == 1)
        {
            widthAndHeightProportion = 1 / pictureProportionH;
        }
        else
        {
            widthAndHeightProportion = pictureProportion;
        }
        // A screen area wider than the target ratio is limited by height; a narrower one is
        // limited by width.
        if (mFrameViewProportation > widthAndHeightProportion)
        {// 高的矩形，高的比例大的情形

            int width = (int) Math.floor((screenHeight - frameMargineHeight) * widthAndHeightProportion);
            int height = screenHeight - frameMargineHeight;
            is = new int[] { width, height };

        }
        else if (mFrameViewProportation < widthAndHeightProportion)
        { // 宽的矩形，宽的比例大的情形
            int width = screenWidth - frameMargineWidth;
            int height = (int) Math.floor((screenWidth - frameMargineWidth) / widthAndHeightProportion);
            is = new int[] { width, height };

        }
        else
        { // 比例一样的时候
            is = new int[] { screenWidth - frameMargineWidth, screenHeight - frameMargineHeight };

        }
        return is;
    }

    public void controlGameStartOrStop(boolean isStartOrStop)
    {
        // Only affects drags that start afterwards; a drag already under way still finishes.
        isStart = isStartOrStop;
    }

    /**
     * Releases bitmaps and views, then clears the shared picture list and drops it, so no level
     * method can be used afterwards.
     */
    protected void destorySelf()
    {
        clearPreviousCache();
        if (mPictureList != null)
        {
            mPictureList.clear();
            mPictureList = null;
        }
        detachAllViewsFromParent();
        this.destroyDrawingCache();
        try
        {
            // Any Throwable from finalize is caught and printed.
            this.finalize();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    public int getViewWidth()
    {
        // Set by the last ininViews; zero before any level has been built.
        return frameWidth;
    }

    public int getViewHeight()
    {
        return frameHeight;
    }

    public Bitmap getNowBitmap()
    {
        // The returned bitmap is recycled when the next level is built, so callers should not keep
        // it.
        return nowBarriersPictureBitmap;
    }

}
