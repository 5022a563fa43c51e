/*
 * Lays out children as a fixed-column grid. onMeasure groups visible children into rows of
 * columnCount and sums the row heights and gaps; onLayout then stacks the rows and gives every
 * cell the same width. Each Line keeps its views and their tallest measured height, and centres
 * shorter cells vertically within that height. Children whose tag is not an Integer are treated as
 * filler and stretched over the adjacent spacing. The setters only store values and do not request
 * a new layout, so set them before the view is measured.
 */
package com.galvovex.dps.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TableView extends ViewGroup {
    public static final String TAG = "TableView";

    private int DEFAULT_COLUMN_COUNT = 2;
    /**
     * Two columns unless setColumnCount changes it. layoutView divides the width by this value, so
     * it must be above zero.
     */
    private int columnCount = DEFAULT_COLUMN_COUNT;
    public final int DEFAULT_SPACING = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                    .getDisplayMetrics());
    private int mHorizontalSpacing = DEFAULT_SPACING;
    private int mVerticalSpacing = DEFAULT_SPACING;
    /**
     * Set by each measure pass and cleared by onLayout, so a layout call with unchanged bounds and
     * no new measure is skipped.
     */
    boolean mNeedLayout = true;

    /**
     * Rebuilt from scratch on every onMeasure; onLayout places the rows from the latest measure.
     */
    private final List<Line> mLines = new ArrayList<Line>();

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setHorizontalSpace(int horizontalSpace) {
        this.mHorizontalSpacing = horizontalSpace;
    }

    public void setVerticalSpace(int verticalSpace) {
        this.mVerticalSpacing = verticalSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children get an AT_MOST width equal to the inner width and an effectively unbounded
        // AT_MOST height. Each child therefore reports its natural height, which sets its row's
        // height.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        widthSize -= getPaddingLeft() + getPaddingRight();
        mLines.clear();
        mNeedLayout = true;
        final int count = getChildCount();

        int childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize,
                MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec((1 << 29) - 1,
                MeasureSpec.AT_MOST);

        // Group visible children into rows of columnCount
        Line line = null;
        for (int index = 0; index < count; ++index) {
            final View child = getChildAt(index);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);

            if (line == null) {
                line = new Line();
                mLines.add(line);
            }

            line.addView(child);
            // A full row closes, and the next visible child opens a new one. GONE children take no
            // cell, so 5 visible children in 3 columns give rows of 3 and 2.
            if (line.getViewCount() == columnCount) {
                line = null;
            }
        }

        // Width is the spec size, whatever the measure mode.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = 0;
        int size = mLines.size();
        for(int index = 0; index < size; ++index) {
            final Line aline = mLines.get(index);
            measuredHeight += aline.mHeight;
        }
        // One gap above each row plus one below the last. For example, rows of 40 and 60 with
        // spacing 10 give 100 + 30 = 130 before padding.
        measuredHeight += mVerticalSpacing * (size + 1);
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        measuredHeight += paddingBottom + paddingTop;
        // resolveSize keeps the content height under AT_MOST if it fits and otherwise clamps it to
        // the spec size; under EXACTLY the spec size always wins.
        measuredHeight = resolveSize(measuredHeight, heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!mNeedLayout && !changed) {
            return;
        }
        mNeedLayout = false;
        int left = getPaddingLeft();
        // The first row starts one vertical gap below the top padding, matching the spacing
        // counted in onMeasure.
        int top = getPaddingTop() + mVerticalSpacing;

        int size = mLines.size();
        for (int index = 0; index < size; ++index) {
            final Line line = mLines.get(index);

            line.layoutView(left, top);
            top += line.mHeight + mVerticalSpacing;
        }
    }

    /**
     * A row of up to columnCount views, together with the tallest of their measured heights.
     */
    class Line {
        int mHeight = 0;

        List<View> views = new ArrayList<View>();

        public void addView(View view) {
            views.add(view);
            int childHeight = view.getMeasuredHeight();
            mHeight = mHeight < childHeight ? childHeight : mHeight;
        }

        public int getViewCount() {
            return views.size();
        }

        public void layoutView(int left, int top) {
            final int count = getViewCount();
            int allWidth = getMeasuredWidth() - getPaddingLeft()
                    - getPaddingRight();
            // Cell width is what remains after columnCount + 1 gaps, divided by columnCount, even
            // for a short last row, so all columns line up. For example, inner width 330, spacing
            // 10 and 3 columns give (330 - 40) / 3 = 96.
            int childWidthSpec = (allWidth - mHorizontalSpacing
                    * (columnCount + 1))
                    / columnCount;
            left += mHorizontalSpacing;
            for (int index = 0; index < count; ++index) {
                final View view = views.get(index);
                int childHeight = view.getMeasuredHeight();
                // Rounds half the height difference to centre the cell. For example, a row of 50
                // and a child of 41 give 4.5 + 0.5, truncated to 5.
                int topOffset = (int) ((mHeight - childHeight) / 2.0d + 0.5d);
                if (topOffset < 0) {
                    topOffset = 0;
                }
                int tempChildWidth = childWidthSpec;
                int tempChildHeightSpec = childHeight;
                int widthSpec = MeasureSpec.makeMeasureSpec(tempChildWidth,
                        MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(tempChildHeightSpec,
                        MeasureSpec.EXACTLY);
                // Remeasured at the final cell width and its own earlier height, so text wraps
                // inside the cell before it is placed.
                view.measure(widthSpec, heightSpec);

                int position = -1;
                if (view.getTag() instanceof Integer) {
                    position = (int) view.getTag();
                }

                // Untagged placeholder cells are stretched to cover the spacing
                if (position != -1) {
                    view.layout(left, top + topOffset, left + childWidthSpec, top
                            + topOffset + childHeight);
                } else {
                    // With a single row the filler also grows up into the top gap. In every case
                    // it extends one gap to the right and one gap down.
                    if (mLines.size() == 1) {
                        view.layout(left, top + topOffset - mVerticalSpacing, left + childWidthSpec + mHorizontalSpacing, top
                                + topOffset + childHeight + mVerticalSpacing);

                    } else {
                        view.layout(left, top + topOffset, left + childWidthSpec + mHorizontalSpacing, top
                                + topOffset + childHeight + mVerticalSpacing);
                    }

                }
                left += mHorizontalSpacing + childWidthSpec;
            }
        }
    }
}
