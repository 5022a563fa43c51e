/*
 * Applies one shared look to item list and grid views: 1px gray row and column dividers, a gray
 * items background that reports 1px top and bottom padding, a row background, and bottom padding
 * equal to the theme's surfing bar height whenever a ReaderFeature can be queried. The row and
 * group title factories return a flat color outside HD builds, and on HD builds they alternate
 * between two drawables. For grouped QzListView rows and for group titles, the alternation counts
 * title rows and item rows as one sequence, so these factories must share the same row rounding
 * and parity rule to stay in step.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.syteria.core.app.ManagedContext;
import com.syteria.core.ui.HatGridView;
import com.syteria.core.ui.UiUtils;
import com.syteria.reader.ReaderEnv;
import com.syteria.reader.ReaderFeature;
import com.syteria.readercore.R;

public class ItemsViewAssistant
{

    /**
     * For QzWebListView this uses the plain row background, which reads its level directly, and
     * sets the bottom padding through setListPadding.
     */
    public static void setItemsViewBaseAttribute(QzWebListView grid) {
        final Context context = grid.getContext();
        grid.setRowDivider(getRowDivider(context));
        grid.setColumnDivider(getColumnDivider(context));
        grid.setRowBackground(getRowBackground(context));
        grid.setItemsBackground(getItemsViewBackground(context));
        // queryFeature can return null, and then the padding step is skipped entirely.
        final ReaderFeature readerFeature = ManagedContext.of(context).queryFeature(ReaderFeature.class);
        if (readerFeature != null)
            grid.setListPadding(0, 0, 0, readerFeature.getTheme().getSurfingBarHeight());
    }

    /**
     * Unlike the other overloads, this one builds the row background bound to this list, so
     * alternating shades account for group title rows; padding goes through setPadding.
     */
    public static void setItemsViewBaseAttribute(QzListView lv) {
        final Context context = lv.getContext();
        lv.setRowDivider(getRowDivider(context));
        lv.setColumnDivider(getColumnDivider(context));
        lv.setRowBackground(getRowBackground(context, lv));
        lv.setItemsBackground(getItemsViewBackground(context));
        final ReaderFeature readerFeature = ManagedContext.of(context).queryFeature(ReaderFeature.class);
        if (readerFeature != null)
            lv.setPadding(0, 0, 0, readerFeature.getTheme().getSurfingBarHeight());
    }

    /**
     * For HatGridView this uses the plain row background and sets the bottom padding through
     * setGridPadding.
     */
    public static void setItemsViewBaseAttribute(HatGridView grid) {
        final Context context = grid.getContext();
        grid.setRowDivider(getRowDivider(context));
        grid.setColumnDivider(getColumnDivider(context));
        grid.setRowBackground(getRowBackground(context));
        grid.setItemsBackground(getItemsViewBackground(context));
        final ReaderFeature readerFeature = ManagedContext.of(context).queryFeature(ReaderFeature.class);
        if (readerFeature != null)
            grid.setGridPadding(0, 0, 0, readerFeature.getTheme().getSurfingBarHeight());
    }

    /**
     * Uses a default row width of 380 dip, converted to pixels for this context's screen density.
     */
    public static int guessItemsViewColumns(Context context, int itemsViewWidth) {
        return guessItemsViewColumns(context, itemsViewWidth, UiUtils.dip2px(context, 380f));
    }

    /**
     * Only HD builds split the width into columns; every other build returns 1. The division
     * truncates: width 1000 with rowWidth 380 gives 2, and a width below rowWidth gives 1.
     * rowWidth must be nonzero.
     */
    public static int guessItemsViewColumns(Context context, int itemsViewWidth, int rowWidth) {
        final ReaderEnv env = ReaderEnv.get();
        int columns = 1;
        if (env.forHd())
            columns = Math.max(1, itemsViewWidth / rowWidth);
        return columns;
    }

    /**
     * Each call builds a fresh 1px-wide vertical line in the shared gray, so views do not share
     * divider instances.
     */
    public static Drawable getColumnDivider(Context context) {
        final int color = context.getResources().getColor(R.color.general__shared__bcbcbc);
        final VertLineDrawable columnDivider = new VertLineDrawable(color);
        columnDivider.setWidth(1);
        return columnDivider;
    }

    /**
     * Horizontal counterpart of the column divider, 1px high, also built fresh on each call.
     */
    public static Drawable getRowDivider(Context context) {
        final int color = context.getResources().getColor(R.color.general__shared__bcbcbc);
        HorzLineDrawable rowDivider = new HorzLineDrawable(color);
        rowDivider.setHeight(1);
        return rowDivider;
    }

    /**
     * Only top and bottom of the passed Rect are written, and returning true reports that padding
     * exists; left and right keep whatever the caller's Rect held.
     */
    public static Drawable getItemsViewBackground(Context context) {
        int color = context.getResources().getColor(R.color.general__shared__bcbcbc);
        return new ColorDrawable(color) {
            @Override
            public boolean getPadding(Rect padding) {
                padding.top = 1;
                padding.bottom = 1;
                return true;
            }
        };
    }

    /**
     * On HD builds the level picks the image: even levels use bg1 and odd levels use bg2, so level
     * 0 is bg1 and level 1 is bg2.
     */
    public static Drawable getRowBackground(Context context) {
        if (!ReaderEnv.get().forHd())
            return new ColorDrawable(context.getResources().getColor(R.color.general__shared__f7f7f7));
        return new Drawable() {
            private Drawable mFirst;
            private Drawable mSecond;

            {
                mFirst = context.getResources().getDrawable(R.drawable.general__shared__list_item_view__bg1);
                mSecond = context.getResources().getDrawable(R.drawable.general__shared__list_item_view__bg2);
            }

            @Override
            public void draw(Canvas canvas) {
                final Drawable bg = getLevel() % 2 == 0 ? mFirst : mSecond;
                // State and bounds are copied onto the chosen image at every draw, so whichever
                // image is drawn matches this drawable's current state and size.
                bg.setState(getState());
                bg.setBounds(getBounds());
                bg.draw(canvas);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }

            @Override
            public int getOpacity() {
                // 0 is PixelFormat.UNKNOWN.
                return 0;
            }
        };
    }

    /**
     * On HD builds the level is read as a row index across every group of listView, with title
     * rows excluded. The shade comes from that row's position in a sequence where each group adds
     * one title row followed by its item rows.
     */
    public static Drawable getRowBackground(Context context, QzListView listView) {
        if (!ReaderEnv.get().forHd())
            return new ColorDrawable(context.getResources().getColor(R.color.general__shared__f7f7f7));
        return new Drawable() {
            private Drawable mFirst;
            private Drawable mSecond;

            {
                mFirst = context.getResources().getDrawable(R.drawable.general__shared__list_item_view__bg1);
                mSecond = context.getResources().getDrawable(R.drawable.general__shared__list_item_view__bg2);
            }

            @Override
            public void draw(Canvas canvas) {
                int level = getLevel();
                int cols = listView.getNumColumns();
                // With no columns no rows can be counted, and the divisions below would divide by
                // zero, so nothing is drawn.
                if (cols == 0)
                    return;

                // find its group
                int groupId;
                // Each group's row count is subtracted from the level until the level falls inside
                // a group; if the level lies past every group, the loop ends with groupId equal to
                // the group count.
                for (groupId = 0; groupId < listView.getGroupCount(); groupId++) {
                    int colRemain = listView.getGroupSize(groupId) % cols;
                    int groupRows;
                    // The row count is the ceiling of size / cols: 5 items in 3 columns gives
                    // remain 2 and (5 - 2) / 3 + 1 = 2 rows.
                    if (colRemain == 0)
                        groupRows = listView.getGroupSize(groupId) / cols;
                    else
                        groupRows = (listView.getGroupSize(groupId) - colRemain) / cols + 1;
                    if (level < groupRows)
                        break;
                    else
                        level -= groupRows;
                }

                // Example with 3 columns and groups of 5 and 4 items (2 rows each): level 3 passes
                // group 0, becomes 1 and stops in group 1, so id = 3 + 1 + 1 = 5. The full
                // sequence is title0 at 0, rows 1-2, title1 at 3, rows 4-5.
                int id = getLevel() + groupId + 1;     // count the group title rows too
                // Even positions use bg2 and odd positions use bg1, the same rule as the group
                // title backgrounds, so titles and rows alternate as one run.
                final Drawable bg = id % 2 == 0 ? mSecond : mFirst;
                bg.setState(getState());
                bg.setBounds(getBounds());
                bg.draw(canvas);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }

            @Override
            public int getOpacity() {
                return 0;
            }
        };
    }

    /**
     * A title's position is the sum, over earlier groups, of their rows plus one title row each,
     * and its shade follows the even-bg2 / odd-bg1 rule. With 3 columns and groups of 5 and 4,
     * group 1's title gets id 2 + 1 = 3, which is odd, so bg1.
     */
    public static Drawable getGroupTitleBackground(Context context, final QzListView listView, final int groupId) {
        if (!ReaderEnv.get().forHd())
            return new ColorDrawable(context.getResources().getColor(R.color.general__shared__f7f7f7));
        return new Drawable() {
            private Drawable mFirst;
            private Drawable mSecond;

            {
                mFirst = context.getResources().getDrawable(R.drawable.general__shared__list_item_view__bg1);
                mSecond = context.getResources().getDrawable(R.drawable.general__shared__list_item_view__bg2);
            }

            @Override
            public void draw(Canvas canvas) {
                int id = 0;
                int cols = listView.getNumColumns();
                if (cols == 0)
                    return;

                for (int i = 0; i < groupId; i++) {
                    int colRemain = listView.getGroupSize(i) % cols;
                    int groupRows;
                    if (colRemain == 0)
                        groupRows = listView.getGroupSize(i) / cols;
                    else
                        groupRows = (listView.getGroupSize(i) - colRemain) / cols + 1;
                    // The +1 counts the earlier group's own title row.
                    id += groupRows + 1;
                }

                final Drawable bg = id % 2 == 0 ? mSecond : mFirst;
                bg.setState(getState());
                bg.setBounds(getBounds());
                bg.draw(canvas);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }

            @Override
            public int getOpacity() {
                return 0;
            }
        };
    }

    /**
     * Same position count as the QzListView overload, with column count and group sizes read from
     * a QzWebListView.
     */
    public static Drawable getGroupTitleBackground(Context context, final QzWebListView listView, final int groupId) {
        if (!ReaderEnv.get().forHd())
            return new ColorDrawable(context.getResources().getColor(R.color.general__shared__f7f7f7));
        return new Drawable() {
            private Drawable mFirst;
            private Drawable mSecond;

            {
                mFirst = context.getResources().getDrawable(R.drawable.general__shared__list_item_view__bg1);
                mSecond = context.getResources().getDrawable(R.drawable.general__shared__list_item_view__bg2);
            }

            @Override
            public void draw(Canvas canvas) {
                int cols = listView.getNumColumns();
                if (cols == 0)
                    return;
                int id = 0;

                for (int i = 0; i < groupId; i++) {
                    int colRemain = listView.getGroupSize(i) % cols;
                    int groupRows;
                    if (colRemain == 0)
                        groupRows = listView.getGroupSize(i) / cols;
                    else
                        groupRows = (listView.getGroupSize(i) - colRemain) / cols + 1;
                    id += groupRows + 1;
                }

                final Drawable bg = id % 2 == 0 ? mSecond : mFirst;
                bg.setState(getState());
                bg.setBounds(getBounds());
                bg.draw(canvas);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }

            @Override
            public int getOpacity() {
                return 0;
            }
        };
    }

    /**
     * Same position count as the QzListView overload, with column count and group sizes read from
     * a HatGridView.
     */
    public static Drawable getGroupTitleBackground(Context context, final HatGridView gridView, final int groupId) {
        if (!ReaderEnv.get().forHd())
            return new ColorDrawable(context.getResources().getColor(R.color.general__shared__f7f7f7));
        return new Drawable() {
            private Drawable mFirst;
            private Drawable mSecond;

            {
                mFirst = context.getResources().getDrawable(R.drawable.general__shared__list_item_view__bg1);
                mSecond = context.getResources().getDrawable(R.drawable.general__shared__list_item_view__bg2);
            }

            @Override
            public void draw(Canvas canvas) {
                int cols = gridView.getNumColumns();
                if (cols == 0)
                    return;
                int id = 0;

                for (int i = 0; i < groupId; i++) {
                    int colRemain = gridView.getGroupSize(i) % cols;
                    int groupRows;
                    if (colRemain == 0)
                        groupRows = gridView.getGroupSize(i) / cols;
                    else
                        groupRows = (gridView.getGroupSize(i) - colRemain) / cols + 1;
                    id += groupRows + 1;
                }

                final Drawable bg = id % 2 == 0 ? mSecond : mFirst;
                bg.setState(getState());
                bg.setBounds(getBounds());
                bg.draw(canvas);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }

            @Override
            public int getOpacity() {
                return 0;
            }
        };
    }

}
