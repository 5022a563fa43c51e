/*
 * Shows or hides the selection marker on one cell of a book grid when a message arrives, and
 * changes nothing if that cell is no longer on screen or now shows a different book. Each message
 * carries the adapter position in arg1, the book ID in obj, and the new state in what, which is
 * either STATE_BOOK_SELECTED or STATE_BOOK_UNSELECT. The grid is given in the constructor and can
 * be replaced through updateViewGroup, so later messages act on whichever grid is current.
 */
package com.galvovex.dps.base.shelf.tool;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;

public class ListBookHandler extends Handler {
    private static final String TAG = "BookHandler";
    /**
     * 书籍选中状态
     */
    public static final int STATE_BOOK_SELECTED = 9;
    /**
     * 书籍未选中状态
     */
    public static final int STATE_BOOK_UNSELECT = 10;

    //呈现书籍的ViewGroup
    private GridView mViewGroup;
    private int bookType = -1;

    public ListBookHandler(GridView viewGroup) {
        this.mViewGroup = viewGroup;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mViewGroup == null) {
            LogTag.i(TAG, "ViewGroup为null");
            return;
        }
        // A GridView only has child views for visible cells, so the adapter position is turned
        // into a child index; for example, arg1 = 25 with first visible position 20 gives child 5,
        // and a negative result means the cell has scrolled above the screen.
        int position = msg.arg1 - mViewGroup.getFirstVisiblePosition();
        if (position < 0) {
            LogTag.i(TAG, "ViewGroup中位置为" + msg.arg1 + "的视图是不可见的");
            return;
        }
        // A child index past the last visible cell finds no view, which covers a cell that has
        // scrolled below the screen.
        View view = mViewGroup.getChildAt(position);
        if (view == null) {
            LogTag.i(TAG, "ViewGroup中位置为" + msg.arg1 + "的视图是不可见的");
            return;
        }
        // The cast assumes every cell's tag is a ListBookViewHolder, and the ID check below also
        // needs its boodID to be set.
        ListBookViewHolder holder = (ListBookViewHolder) view.getTag();
        //应该再验证一次是否是同一本书，验证图书ID
        if (!holder.boodID.equals(msg.obj.toString())) {
            // Views are recycled while scrolling, so the same child can now show a different book;
            // this check stops the marker from being drawn on the wrong book.
            LogTag.i(TAG, "不是同一本书，就无需更新视图");
            return;
        }
        // Any other what value leaves the view unchanged.
        switch (msg.what) {
            case STATE_BOOK_SELECTED:
                view.findViewById(R.id.selecting_book).setVisibility(View.VISIBLE);
                break;
            case STATE_BOOK_UNSELECT:
                view.findViewById(R.id.selecting_book).setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Swapping the grid here only affects messages handled after the call.
     */
    public void updateViewGroup(GridView viewGroup) {
        mViewGroup = viewGroup;
    }

}
