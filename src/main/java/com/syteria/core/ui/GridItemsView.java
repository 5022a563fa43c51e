/*
 * onStruct splits the available width into equal cells and measures each row's items with one
 * reused view, so that a row is as tall as its tallest item. It records each cell's and each row's
 * rectangle in content coordinates. onArrange places the item views into the recorded cells.
 * dispatchDraw offsets the stored rows by the viewport to paint the backgrounds and dividers
 * before the children. Hit testing scans the cell rectangles in order, so a cell's list index is
 * its item index.
 */
package com.syteria.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertically scrolling grid of the adapter's items, written from its callers (QzListView,
 * HatGridView, ItemsViewAssistant): numColumns columns, each row as high as its highest item,
 * dividers between rows and columns, one background behind the items and one behind each row, and
 * padding around the grid. The items form one group. A tap or long press on an item is reported
 * through onItemTapped/onItemLongPressed.
 */
public class GridItemsView extends ItemsView {
	private int mNumColumns = 1;
	private final Rect mGridPadding = new Rect();
	private Drawable mRowDivider = null, mColumnDivider = null, mRowBackground = null, mItemsBackground = null;
	/**
	 * Row rectangles are in content coordinates and span the padded width. There is one per row of
	 * numColumns items.
	 */
	private final List<Rect> mRows = new ArrayList<Rect>();
	/**
	 * Indexed by item position, which is what lets hitTestCell return an item index directly.
	 */
	private final List<Rect> mCellBounds = new ArrayList<Rect>();
	private int mTopSpace = 0;

	public GridItemsView(Context context) {
		this(context, null);
	}

	public GridItemsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		// A tap and a long press are both detected by the scroll detector, and one listener
		// handles both.
		getScrollDetector().pushGesture(new TapGesture());
		getScrollDetector().pushGesture(new LongPressGesture());
		getScrollDetector().setGestureListener(new GridGestureListener());
	}

	private class GridGestureListener implements TapGesture.GestureListener, LongPressGesture.GestureListener {
		@Override
		public void onTap(ViewGesture gesture, View v, PointF point) {
			int index = hitTestItemCell((int) point.x, (int) point.y);
			if (index >= 0)
				onItemTapped(index);
		}

		@Override
		public void onLongPress(View v, PointF point) {
			int index = hitTestItemCell((int) point.x, (int) point.y);
			if (index >= 0)
				onItemLongPressed(index);
		}

		@Override
		public void onTouchDown(View v, PointF point) {
		}

		@Override
		public void onTouchUp(View v, PointF point) {
		}

		@Override
		public void onTouchCancel(View v, PointF point) {
		}
	}

	protected void onItemTapped(int index) {
	}

	protected void onItemLongPressed(int index) {
	}

	/** Space above the grid inside the content, for a header a subclass places there. */
	protected final void setTopSpace(int height) {
		mTopSpace = height;
		invalidateStruct();
	}

	public int getNumColumns() {
		return mNumColumns;
	}

	public void setNumColumns(int columns) {
		// Values below 1 are clamped, which also keeps the division in onStruct from ever being by
		// zero.
		mNumColumns = Math.max(1, columns);
		invalidateStruct();
	}

	public int getGroupCount() {
		return 1;
	}

	public int getGroupSize(int groupId) {
		return groupId == 0 ? getItemCount() : 0;
	}

	public void setGridPadding(int left, int top, int right, int bottom) {
		mGridPadding.set(left, top, right, bottom);
		invalidateStruct();
	}

	public void setRowDivider(Drawable divider) {
		mRowDivider = divider;
		invalidateStruct();
	}

	public void setColumnDivider(Drawable divider) {
		mColumnDivider = divider;
		invalidateStruct();
	}

	public void setRowBackground(Drawable background) {
		mRowBackground = background;
		invalidate();
	}

	public void setItemsBackground(Drawable background) {
		mItemsBackground = background;
		invalidate();
	}

	/**
	 * A negative intrinsic size, as reported by drawables without one, counts as 0.
	 */
	private static int size(Drawable d, boolean width) {
		return d == null ? 0 : Math.max(0, width ? d.getIntrinsicWidth() : d.getIntrinsicHeight());
	}

	@Override
	protected int hitTestCell(Point pt) {
		for (int i = 0; i < mCellBounds.size(); i++) {
			if (mCellBounds.get(i).contains(pt.x, pt.y))
				return i;
		}
		return -1;
	}

	@Override
	protected int[] hitTestCells(Rect rect) {
		List<Integer> hits = new ArrayList<Integer>();
		for (int i = 0; i < mCellBounds.size(); i++) {
			if (Rect.intersects(mCellBounds.get(i), rect))
				hits.add(i);
		}
		int[] out = new int[hits.size()];
		for (int i = 0; i < out.length; i++)
			out[i] = hits.get(i);
		return out;
	}

	@Override
	protected int onStruct(int measureSpecW, int measureSpecH) {
		int width = MeasureSpec.getSize(measureSpecW);
		int count = getItemCount();
		int colDiv = size(mColumnDivider, true), rowDiv = size(mRowDivider, false);
		// For example, a width of 1000, padding of 20 on each side, a 2 px column divider and 3
		// columns give (1000-40-4)/3 = 318. The leftover pixels stay unused at the right.
		int cellWidth = Math.max(0, (width - mGridPadding.left - mGridPadding.right - colDiv * (mNumColumns - 1)) / mNumColumns);
		mRows.clear();
		mCellBounds.clear();
		int top = mTopSpace + mGridPadding.top;
		// One view is passed back to the adapter as the view to reuse for every item. A null view
		// adds nothing to the row height.
		View scratch = null;
		for (int start = 0; start < count; start += mNumColumns) {
			int rowHeight = 0;
			for (int i = start; i < Math.min(count, start + mNumColumns); i++) {
				scratch = getAdapter().getItemView(i, scratch, this);
				if (scratch == null)
					continue;
				if (scratch.getLayoutParams() == null)
					scratch.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				// The exact cell width with an unspecified height yields each item's natural
				// height.
				scratch.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				rowHeight = Math.max(rowHeight, scratch.getMeasuredHeight());
			}
			for (int i = start; i < Math.min(count, start + mNumColumns); i++) {
				// The column is i - start, and each column steps by the cell width plus the
				// divider width.
				int left = mGridPadding.left + (i - start) * (cellWidth + colDiv);
				mCellBounds.add(new Rect(left, top, left + cellWidth, top + rowHeight));
			}
			mRows.add(new Rect(mGridPadding.left, top, width - mGridPadding.right, top + rowHeight));
			// Divider space is added after every row, including the last. The trailing divider is
			// taken off again below.
			top += rowHeight + rowDiv;
		}
		// For example, with padding top and bottom of 10, two rows of 100 and a 2 px divider, top
		// ends at 214, so the height is 214-2+10=222. It is never less than the measured height.
		setContentBounds(0, 0, width, Math.max(MeasureSpec.getSize(measureSpecH), top - (mRows.isEmpty() ? 0 : rowDiv) + mGridPadding.bottom));
		return 0;
	}

	@Override
	protected void onArrange(int actWidth, int actHeight) {
		for (int i = 0; i < mCellBounds.size(); i++) {
			Rect r = mCellBounds.get(i);
			arrangeCell(i, r.left, r.top, r.right, r.bottom);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The stored rectangles are in content coordinates. Subtracting the viewport origin gives
		// view coordinates.
		Rect viewport = getViewportBounds();
		if (mItemsBackground != null && !mRows.isEmpty()) {
			// Rows share left and right edges and stack downward, so the union of the first and
			// last rows covers them all.
			Rect all = new Rect(mRows.get(0));
			all.union(mRows.get(mRows.size() - 1));
			all.offset(-viewport.left, -viewport.top);
			mItemsBackground.setBounds(all);
			mItemsBackground.draw(canvas);
		}
		for (int i = 0; i < mRows.size(); i++) {
			Rect row = new Rect(mRows.get(i));
			row.offset(-viewport.left, -viewport.top);
			// Rows entirely outside the view are skipped. The items background above is still
			// drawn at full size.
			if (row.bottom < 0 || row.top > getHeight())
				continue;
			if (mRowBackground != null) {
				mRowBackground.setBounds(row);
				mRowBackground.draw(canvas);
			}
			// No divider is drawn below the last row.
			if (mRowDivider != null && i < mRows.size() - 1) {
				mRowDivider.setBounds(row.left, row.bottom, row.right, row.bottom + size(mRowDivider, false));
				mRowDivider.draw(canvas);
			}
			if (mColumnDivider != null) {
				int colDiv = size(mColumnDivider, true);
				// Dividers go between the cells of row i only. For example, with 3 columns and 7
				// items, row 2 runs c from 6 to 6-1, so none are drawn.
				for (int c = i * mNumColumns; c < Math.min(mCellBounds.size(), (i + 1) * mNumColumns) - 1; c++) {
					int x = mCellBounds.get(c).right - viewport.left;
					mColumnDivider.setBounds(x, row.top, x + colDiv, row.bottom);
					mColumnDivider.draw(canvas);
				}
			}
		}
		// The children are drawn last, so the items sit on top of the backgrounds and dividers.
		super.dispatchDraw(canvas);
	}
}
