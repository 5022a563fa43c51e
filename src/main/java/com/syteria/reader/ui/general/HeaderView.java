/*
 * A title bar made from an inflated layout. It has a back control, left and right button groups, a
 * left title and a centered title, and a bottom line. Tapping back first asks an optional
 * OnBackListener. If no listener is set, or the listener returns false, the back press goes to the
 * app's top activity instead. onMeasure limits the width of the center title so it stays centered
 * between whichever side group is wider.
 */
package com.syteria.reader.ui.general;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteria.reader.QzApp;
import com.syteria.readercore.R;
import com.syteria.util.PublicFunc;

public class HeaderView extends FrameLayout {
    public interface OnBackListener {
        public boolean onBack();
    }

    private final View mRootView;
    private final TextView mLeftBackView;
    private final LinearLayout mLeftButtonsView;
    private final LinearLayout mRightButtonsView;
    private final TextView mLeftTitleView;
    private final TextView mCenterTitleView;
    private final View mBottomLine;
    private OnBackListener mOnBackListener = null;

    public HeaderView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.general__header_view, this);

        mRootView = findViewById(R.id.general__header_view__root);
        mLeftBackView = (TextView) findViewById(R.id.general__header_view__back);
        mLeftButtonsView = (LinearLayout) findViewById(R.id.general__header_view__left_buttons);
        mRightButtonsView = (LinearLayout) findViewById(R.id.general__header_view__right_buttons);
        mLeftTitleView = (TextView) findViewById(R.id.general__header_view__left_title);
        mCenterTitleView = (TextView) findViewById(R.id.general__header_view__center_title);

        mLeftBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A listener that returns true has handled the press. Otherwise the top activity
                // gets onBackPressed, unless there is none or it is already finishing.
                if (mOnBackListener == null || !mOnBackListener.onBack()) {
                    Activity activity = QzApp.get().getTopActivity();

                    if (activity != null && !activity.isFinishing()) {
                        activity.onBackPressed();
                    }
                }
            }
        });

        TypedArray attrArray = context.obtainStyledAttributes(attrs, new int[] {
            android.R.attr.background
        });

        // The default background is applied only when the XML gives no android:background.
        if (attrArray.hasValue(0) == false) {
            setBackgroundResource(R.drawable.general__dk_header_view__background1);
        }

        attrArray.recycle();

        mBottomLine = findViewById(R.id.general__header_view__bottom_line);
    }

    public HeaderView(Context context) {
        this(context, null);
    }

    /**
     * Needs existing layout params, so call it after the view has been added to a parent. The root
     * child gets the height only when it is zero or more, so MATCH_PARENT or WRAP_CONTENT are
     * applied to this view alone.
     */
    public void setHeight(int height) {
        final ViewGroup.LayoutParams layoutParams1 = getLayoutParams();
        layoutParams1.height = height;
        setLayoutParams(layoutParams1);

        if (height >= 0) {
            final ViewGroup.LayoutParams layoutParams2 = mRootView.getLayoutParams();
            layoutParams2.height = height;
            mRootView.setLayoutParams(layoutParams2);
        }
    }

    public boolean getHasBackButton() {
        return mLeftBackView.getVisibility() == View.VISIBLE;
    }

    public void setHasBackButton(boolean hasBackButton) {
        mLeftBackView.setVisibility(hasBackButton ? View.VISIBLE : View.GONE);
        // With no back button, the panel gets a 15dp left inset so its content does not touch the
        // edge.
        int pd = hasBackButton ? 0 : PublicFunc.dip2px(getContext(), 15);

        View headerPanelView = findViewById(R.id.general__header_view__panel);
        headerPanelView.setPadding(pd, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setBackButtonImage(int imageId) {
        Drawable leftIcon = getResources().getDrawable(imageId);
        mLeftBackView.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        mOnBackListener = onBackListener;
    }

    public void setLeftTitle(int resId) {
        mLeftTitleView.setText(resId);
    }

    public void setLeftTitle(String text) {
        mLeftTitleView.setText(text);
        mLeftTitleView.setVisibility(View.VISIBLE);
    }

    public void setCenterTitle(int resId) {
        mCenterTitleView.setText(resId);
    }

    /**
     * Text must be non-null. Titles longer than 16 characters are cut to their first 16 with "..."
     * appended; for example, a 20-character title shows as 19 characters.
     */
    public void setCenterTitle(String text) {
        if (text.length() > 16) {
            text = text.substring(0, 16) + "...";
        }

        mCenterTitleView.setText(text);
        mCenterTitleView.setVisibility(View.VISIBLE);
    }


    public void setTitleTextColor(int color) {
        mLeftTitleView.setTextColor(color);
        mCenterTitleView.setTextColor(color);
    }

    /**
     * Only the left title is resized; the size is taken in pixels.
     */
    public void setTitleTextSize(float textSizePx) {
        mLeftTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
    }

    public void setCenterTitleNoticeNum(int number) {

    }

    public void addLeftButtonView(View view) {
        mLeftButtonsView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public TextView addLeftButtonView(String text) {
        QzLabelView button = genButtonView(getContext(), text);
        mLeftButtonsView.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * Inserted at index 0, so each new view goes before the ones added earlier in the right group.
     */
    public void addRightButtonView(View view) {
        mRightButtonsView.addView(view, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public ImageView addRightButtonView(Drawable drawable) {
        ImageView iconView = new ImageView(getContext());
        iconView.setImageDrawable(drawable);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        mRightButtonsView.addView(iconView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return iconView;
    }

    public TextView addRightButtonView(String text) {
        QzLabelView button = genButtonView(getContext(), text);
        mRightButtonsView.addView(button, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void clearRightButtonView() {
        mRightButtonsView.removeAllViews();
    }
    public void clearLeftButtonView() {
        mLeftButtonsView.removeAllViews();
    }
    public void setBottomLineColor(int color) {
        mBottomLine.setVisibility(View.VISIBLE);
        mBottomLine.setBackgroundColor(color);
    }

    public void setBottomLineHeight(int bottomLineHeight) {
        mBottomLine.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = mBottomLine.getLayoutParams();
        params.height = bottomLineHeight;
        mBottomLine.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int leftTitleViewWidth = mLeftBackView.getVisibility() == View.GONE ? 0 : mLeftBackView.getMeasuredWidth();
        leftTitleViewWidth += mLeftButtonsView.getMeasuredWidth();
        int rightTitleViewWidth = mRightButtonsView.getMeasuredWidth();
        int centerTitleViewWidth = getMeasuredWidth() - Math.max(leftTitleViewWidth, rightTitleViewWidth) * 2;

        mCenterTitleView.setMaxWidth(centerTitleViewWidth);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * Makes a centered 14dp white label with 15dp padding on both sides.
     */
    private QzLabelView genButtonView(Context context, String text) {
        QzLabelView button = new QzLabelView(getContext());
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setTextColor(getResources().getColor(R.color.general__shared__ffffff));
        button.setText(text);
        button.setGravity(Gravity.CENTER);

        int rightPadding = PublicFunc.dip2px(getContext(), 15);
        button.setPadding(rightPadding, 0, rightPadding, 0);
        return button;
    }

    public void reFreshBackground() {
        setBackgroundColor(Color.parseColor("#006CBD"));
    }
}
