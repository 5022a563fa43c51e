/*
 * Builds a navigation bar docked at the bottom of its parent. It holds a horizontally scrolling
 * row of title TextViews taken from the cover's navigation texts, plus left and right arrow
 * buttons that scroll the row by a fixed step. The currently highlighted title is kept as the tag
 * of the row layout, and each title's position is its own tag. Clicking a title moves the
 * highlight, centres the title and reports its page number through NavigationListener. Scrolling
 * is deferred by posting handler messages that carry the offset. textViewWidth holds the measured
 * title widths in row order and feeds both the layout params and the centring arithmetic.
 */
package com.galvovex.dps.core.openflow.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends FrameLayout
{
    private Context mContext;

    /**
     * 当前屏幕宽度
     */
    private int mScreenW;

    private Cover mCover;

    private HorizontalScrollView mHorizontalScrollView;

    private LinearLayout mHorizontalLinearLayout;

    /**
     * 标题长度
     */
    private int mTitleLength;

    private ImageButton mLeftImageView;

    private ImageButton mRightImageView;

    private static final int LEFT_IMAGE_ID = 800;

    private static final int RIGHT_IMAGE_ID = 801;

    /**
     * Measured title widths, index-aligned with title position; measureTextWidth appends one entry
     * per title, in the order initTextView creates them.
     */
    private List<Integer> textViewWidth = new ArrayList<Integer>();

    private float mTextSizeSmall = 20;
    
    private int mMeasuredW;
    
    private NavigationListener mListener;
    
    /**
     * Starts at 0, so the first title is highlighted when the bar is built.
     */
    private int mSelectPosition =0;

    /**
     *
     * @param context
     */
    public NavigationView(Context context, int screenW, Cover cover)
    {
        super(context);
        this.mContext = context;
        this.mScreenW = screenW;
        this.mCover = cover;
        this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // initImageButton must run before initTextView, because initTextView ends in
        // scrollToPosition, which reads mRightImageView. The button layer is also added after the
        // scroll view, so it is drawn on top of it.
        initContainer();
        initImageButton();
        initTextView();
        this.setBackgroundResource(R.drawable.channel_bar_bk);
    }

    private void initContainer()
    {
        mHorizontalScrollView = new HorizontalScrollView(mContext);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The scroll view is centred with side margins of 40 (scaled), while the button layer
        // added later spans the full width.
        layoutParams.leftMargin = AndroidUtils.transform(40);
        layoutParams.rightMargin = AndroidUtils.transform(40);
        layoutParams.gravity = Gravity.CENTER;
        mHorizontalScrollView.setLayoutParams(layoutParams);
        mHorizontalScrollView.setHorizontalScrollBarEnabled(false);

        mHorizontalLinearLayout = new LinearLayout(mContext);
        mHorizontalLinearLayout
                .setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                        AndroidUtils.transform(60)));
        mHorizontalScrollView.addView(mHorizontalLinearLayout);
        this.addView(mHorizontalScrollView);
    }

    private void initImageButton()
    {
        FrameLayout relativeLayout = new FrameLayout(mContext);
        relativeLayout
                .setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                        AndroidUtils.transform(60)));
        mLeftImageView = new ImageButton(mContext);
        mLeftImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER));
        mLeftImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mLeftImageView.setBackgroundResource(R.drawable.channel_left_nav);
        // These ids let the single imageClickListener tell the two buttons apart.
        mLeftImageView.setId(LEFT_IMAGE_ID);
        mLeftImageView.setOnClickListener(imageClickListener);

        mRightImageView = new ImageButton(mContext);
        mRightImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER));
        mRightImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mRightImageView.setBackgroundResource(R.drawable.channel_right_nav);
        mRightImageView.setId(RIGHT_IMAGE_ID);
        mRightImageView.setOnClickListener(imageClickListener);

        relativeLayout.addView(mLeftImageView);
        relativeLayout.addView(mRightImageView);
        this.addView(relativeLayout);
    }

    private void initTextView()
    {
        // With no cover or no navigation text, mTitleLength stays 0, so no titles are created and
        // scrollToPosition returns early on the empty width list.
        if (mCover != null && mCover.getNavigationText() != null)
        {
            mTitleLength = mCover.getNavigationText().size();
        }


        mHorizontalScrollView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        if (v != null)
                        {
                            handler.sendEmptyMessageDelayed(0, 500);
                        }
                        break;
                    default:

                        break;
                }

                // Returning false leaves the touch to the scroll view, so normal dragging still
                // works.
                return false;
            }
        });

        for (int i = 0; i < mTitleLength; i++)
        {

            TextView textView = new TextView(mContext);
            textView.setText((CharSequence) mCover.getNavigationText().get(i));
            textView.setTextColor(Color.parseColor("#aaaaaa"));
            textView.setLines(1);

            if (i == mSelectPosition)
            {
                // The row's tag holds the highlighted TextView; changeTextView reads it to restore
                // the previous title's style.
                mHorizontalLinearLayout.setTag(textView);
                textView.setBackgroundResource(R.drawable.channel_bar_light);
            }
            else
            {
                textView.setTextColor(Color.parseColor("#aaaaaa"));
                textView.setBackgroundDrawable(new BitmapDrawable());
            }

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSmall);
            textView.setOnClickListener(clickListener);
            textView.setGravity(Gravity.CENTER);
            // The position tag is what setSelectPosition finds through findViewWithTag and what
            // clickListener reads back as the new selection.
            textView.setTag(i);
            // Must come before initTextViewParams(i), which reads textViewWidth at index i.
            measureTextWidth(textView);
            LinearLayout.LayoutParams params = initTextViewParams(i);
            mHorizontalLinearLayout.addView(textView, params);
        }

        scrollToPosition(mSelectPosition);

    }

    private void measureTextWidth(TextView textView)
    {
        Rect mBound = new Rect();
        Paint mTextPaint = textView.getPaint();
        String mText = textView.getText().toString().trim();
        mTextPaint.getTextBounds(mText, 0, mText.length(), mBound);
        // The stored width is the text bounds width plus its height, e.g. bounds of 100×24 give
        // 124.
        textViewWidth.add(mBound.width() + mBound.height());
    }

    private LinearLayout.LayoutParams initTextViewParams(int i)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                textViewWidth.get(i), LayoutParams.FILL_PARENT);
        // Every title except the last gets the right margin, matching the sum in
        // getmMeasuredWidth.
        if (i != mTitleLength - 1)
        {
            params.rightMargin = (int) mContext.getResources().getDimension(R.dimen.navigation_desctext_margin);
        }
        return params;
    }

    /**
     * Total row width is the sum of all widths plus one margin between each pair, e.g. widths 100,
     * 120 and 80 with margin 10 give 300 + 20 = 320.
     */
    private int getmMeasuredWidth()
    {
        int mMeasuredWidth = 0;
        int margin = (int) mContext.getResources()
                .getDimension(R.dimen.navigation_desctext_margin);
        for (int i = 0; i < textViewWidth.size(); i++)
        {
            mMeasuredWidth += textViewWidth.get(i);
            if (i != textViewWidth.size() - 1)
            {
                mMeasuredWidth += margin;

            }
        }
        return mMeasuredWidth;
    }

    /**
     * Width of everything left of the given title, each width followed by its margin, e.g.
     * position 2 with the widths above gives 100 + 10 + 120 + 10 = 240.
     */
    private int getPositionLeftWidth(int position)
    {
        int mLeftWidth = 0;
        int margin = (int) mContext.getResources()
                .getDimension(R.dimen.navigation_desctext_margin);
        for (int i = 0; i < position; i++)
        {
            mLeftWidth += textViewWidth.get(i);
            mLeftWidth += margin;
        }
        return mLeftWidth;
    }

    /**
     *
     * 滚动到指定的位置
     */
    public void scrollToPosition(int position)
    {
        // Returns early on an empty list, because textViewWidth.get(position) below needs an
        // entry.
        if(textViewWidth.size() ==0)
            return;
        mMeasuredW =  getmMeasuredWidth();
        int positionLeftWidth = getPositionLeftWidth(position);
        // This offset centres the title on the screen. For example, a left width of 200, a title
        // width of 120 and a screen of 800 give 200 + 60 - 400 = -140. The current scroll is
        // subtracted, because smoothScrollBy applies the value relative to it.
        int tempInitScrollValue = positionLeftWidth
                + textViewWidth.get(position) / 2 - mScreenW / 2
                - mHorizontalScrollView.getScrollX();

        if (mMeasuredW > mScreenW)
        {
            mRightImageView.setVisibility(View.VISIBLE);
        }

        Message msg = new Message();
        msg.what = 1;
        // The offset travels as a String and is parsed back in the handler; it is applied after
        // 200 ms instead of immediately.
        msg.obj = String.valueOf(tempInitScrollValue);
        handler.sendMessageDelayed(msg, 200);
    }

    @SuppressWarnings("deprecation")
    public void setSelectPosition(int position)
    {
        // Acts only on a change; the view is found through the Integer tag set in initTextView.
        if (mSelectPosition != position)
        {
            mSelectPosition = position;
            TextView tv = (TextView) mHorizontalLinearLayout
                    .findViewWithTag(position);
            changeTextView(tv);
        }
    }

    /**
     *
     * 初始化监听
     */
    public void addListener(NavigationListener listener)
    {
        mListener = listener;
    }

    private void changeTextView(TextView tv)
    {
        // The previous title is reset to the plain style before the new one is highlighted and
        // stored as the tag; the two may be the same view.
        TextView beforeView = (TextView) mHorizontalLinearLayout.getTag();
        beforeView.setTextColor(Color.parseColor("#aaaaaa"));
        beforeView.setBackgroundDrawable(new BitmapDrawable());
        beforeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSmall);

        tv.setBackgroundResource(R.drawable.channel_bar_light);

        mHorizontalLinearLayout.setTag(tv);

        // Scrolling to the new title happens only when there are more than three titles.
        if (mCover.getNavigationText().size() > 3)
        {
            scroll(tv);
        }

    }

    /**
     * Classifies how much of the title is visible from its local visible rect, then posts a
     * relative scroll and a follow-up message 0. This uses the display width in pixels, not
     * mScreenW.
     */
    private void scroll(View v)
    {
        Rect vRect = new Rect();
        v.getLocalVisibleRect(vRect);
        int[] hScreen = new int[2];
        v.getLocationOnScreen(hScreen);
        int tempScreenW = this.getResources().getDisplayMetrics().widthPixels;
        int viewW = v.getWidth();

        int scrollValue = 0;

        // Title clipped on its left: scrolls left by half the free screen width plus the hidden
        // part, e.g. screen 800, width 120 and left 30 give -(340 + 30) = -370.
        if (vRect.left > 0 && vRect.right == viewW)
        {
            scrollValue = -((tempScreenW - viewW) / 2 + vRect.left);
        }
        else if (vRect.left == 0 && vRect.right == 0)
        {
        	scrollToPosition(mSelectPosition);
            return;
        }
        else if ((vRect.left == 0 && vRect.right == viewW)
                || (vRect.left == 0 && vRect.right > 0 && vRect.right < viewW))
        {
            // Title fully visible or clipped on its right: centres it from its on-screen x, e.g. x
            // 600, width 120 and screen 800 give 600 + 60 - 400 = 260.
            scrollValue = hScreen[0] + viewW / 2 - tempScreenW / 2;
        }
        else if ((vRect.left < 0 && vRect.right < 0)
                || (vRect.left > tempScreenW && vRect.right > tempScreenW))
        {
            scrollValue = hScreen[0] + viewW / 2 - tempScreenW / 2;
        }
        // Any case not matched above leaves scrollValue at 0, so the posted scroll does not move
        // the row.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = String.valueOf(scrollValue);

        handler.sendMessageDelayed(msg, 100);
        handler.sendEmptyMessageDelayed(0, 200);
    }

    public void destoryBitmap()
    {
        // Messages already queued are still delivered, but handleMessage checks for a null scroll
        // view, which is cleared below, so they do nothing.
        if (handler != null)
        {
            handler = null;
        }

        // After this every view field is null, so the button listener and the public scroll
        // methods must not run again.
        removeAllViews();
        clickListener = null;
        mListener = null;
        mHorizontalScrollView.removeAllViews();
        mHorizontalScrollView.setBackgroundDrawable(null);
        mHorizontalScrollView.destroyDrawingCache();
        mHorizontalScrollView = null;
        mHorizontalLinearLayout.removeAllViews();
        mHorizontalLinearLayout.setTag(null);
        mHorizontalLinearLayout.destroyDrawingCache();
        mHorizontalLinearLayout = null;
        mLeftImageView.setBackgroundDrawable(null);
        mLeftImageView.destroyDrawingCache();
        mLeftImageView = null;
        mRightImageView.setBackgroundDrawable(null);
        mRightImageView.destroyDrawingCache();
        mRightImageView = null;
        mCover = null;
        System.gc();
    }

    /**
     *
     * Gallery Item选中事件
     */
    private void selectGalleryItem(TextView tv)
    {
        changeTextView(tv);
        if (mListener != null)
        {
            // The page number is looked up by the title text in the cover's map; an empty title is
            // not reported to the listener.
            String text = tv.getText().toString();
            if(text != null && !text.equals(""))
            {
                mListener.onItemClick(mCover.getNavPageNumMap().get(text));
            }
        }
    }

    /**
     * NavigationListener
     */
    public interface NavigationListener
    {
        /**
         * 处理Item选中事件
         * 
         * @param index
         *            图片索引位置 从0开始
         */
        public void onItemClick(int index);
    }

    /**
     * Created without a looper, so it runs on the thread that built the view. Message 1 parses its
     * String offset and smooth-scrolls by that amount relative to the current position.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (null != mHorizontalScrollView)
            {
                switch (msg.what)
                {
                    case 0:
                        Rect localRect = new Rect();
                        mHorizontalScrollView.getLocalVisibleRect(localRect);
                        mHorizontalScrollView.getScrollX();
                        break;
                    case 1:
                        String num1 = (String) msg.obj;
                        mHorizontalScrollView.smoothScrollBy(Integer.parseInt(num1), 0);
                        break;

                    default:
                        break;
                }
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            TextView clickTextView = (TextView) v;
            // mSelectPosition is updated only after this call, so any fallback to scrollToPosition
            // inside it still uses the previous position.
            selectGalleryItem(clickTextView);
            mSelectPosition = (Integer)v.getTag();
        }
    };

    View.OnClickListener imageClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int id = view.getId();
            // Steps are ±60 after scaling; the starting value of 1 is kept only for ids other than
            // the two buttons.
            int scrollLength = 1;

            switch (id)
            {
                case LEFT_IMAGE_ID:
                    scrollLength = -AndroidUtils.transform(60);
                    break;
                case RIGHT_IMAGE_ID:
                    scrollLength = AndroidUtils.transform(60);
                    break;
                default:
                    break;
            }
            mHorizontalScrollView.smoothScrollBy(scrollLength, 0);
        }
    };

}
