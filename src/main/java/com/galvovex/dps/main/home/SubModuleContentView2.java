/*
 * Shows SaleBook items in a one- or two-column grid whose cells split the screen width evenly, and
 * opens a detail screen when a cell is tapped. The constructor keeps a style string for the
 * adapter and runs initScreenView, which onDirectionChanged repeats on each orientation change.
 * setBooks builds a BookAdapter2 with that style on its first non-empty call and passes later
 * lists to it. onMeasure and onLayout flip the shared public onMeasure flag and forward it to the
 * adapter. The click listener routes each tap by the bookType on the tapped cell.
 */
package com.galvovex.dps.main.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.main.adapter.BookAdapter2;
import com.galvovex.dps.main.adapter.holder.BookViewHolder2;
import com.galvovex.dps.main.category.CategoryCourseDetailActivity;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syteria.readerx.R;

import java.util.ArrayList;

/**
 * Grid of book cells whose column count is fixed by device and orientation, not fitted to the
 * screen. Each cell is the screen width, less any horizontal spacing, divided by that count.
 */
public class SubModuleContentView2 extends GridView implements ContentView {

    private static final String TAG = "SubModuleContentView2";

    private static final int PADDING_PHONE = AndroidUtils.transform(10);
    private static final int PADDING_PAD = AndroidUtils.transform(10);

    private static final int COLUMN_WIDTH = AndroidUtils.transform(201);

    private static final int COLUMN_WIDTH_PHONE = AndroidUtils.transform(112);

    private static final int COLUMN_SPACE_MIN = AndroidUtils.transform(5);

    private Context mContext;
    private BookAdapter2 mAdapter;
    private int mWidth;
    private SharedPreferences mSp;


    /**
     * Style string given to the constructor and passed to the BookAdapter2 that setBooks creates.
     */
    private String mStyle;

    /**
     * Used both as the top padding and as the vertical spacing between rows.
     */
    private int LINE_SPACE = AndroidUtils.transform(1);


    public SubModuleContentView2(Context context,String style) {
        super(context);
        // Stored before the grid is set up so that it is in place for any later setBooks call.
        mStyle = style;
        initialiseGridView(context);
        initialise(context);
    }

    private void initialiseGridView(Context context) {
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        setCacheColorHint(Color.parseColor("#00000000"));
        if (DPSApplication.isPad) {
            mWidth = COLUMN_WIDTH;
        } else {
            mWidth = COLUMN_WIDTH_PHONE;
        }

        setGravity(Gravity.CENTER);
        setSelector(context.getResources().getDrawable(R.color.transparent));

        initScreenView();

        setStretchMode(NO_STRETCH);
        setVerticalScrollBarEnabled(false);
        setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

    }

    private void initialise(Context context) {
        mContext = context;
        mSp = mContext.getSharedPreferences("data",
                Context.MODE_PRIVATE);
    }

    /**
     * Pads other than model "U808 Quad" always get 2 columns. That model and phones get 2 columns
     * in landscape and 1 in portrait. For example, a 1280-wide landscape screen gives 2 cells that
     * share 1280 less the spacing. Orientation is read from the application context, not from the context given to the
     * constructor.
     */
    private void initScreenView() {

        int columnCount = 0;
        int cellWidth = 0;

        // From here on, mWidth holds the whole screen width, read afresh on each call, so every
        // orientation change works from the current width.
        mWidth = AndroidUtils.getScreenWidthAndHeight(getContext())[0];

        // Stays as the horizontal spacing for the one-column layouts and for orientations that
        // match neither branch.
        int spaceSize = AndroidUtils.transform(0);

        if (DPSApplication.isPad) {
            if (Build.MODEL.equals("U808 Quad")) {


                if (DPSApplication.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    columnCount = 2;
                    spaceSize = AndroidUtils.transform(10);
                    // For example, with a 10 px spacing on a 1280 px width, (1280 − 10) / 2 = 635
                    // px per cell, and 635 + 10 + 635 fills the width. An odd remainder is dropped
                    // by the integer division.
                    cellWidth = (mWidth - spaceSize) / columnCount;

                    setNumColumns(columnCount);
                    setColumnWidth(cellWidth);

                } else if (DPSApplication.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    columnCount = 1;
                    // A single column takes the full width, with no spacing subtracted.
                    cellWidth = mWidth;
                    setNumColumns(columnCount);
                    setColumnWidth(cellWidth);
                }

            } else {

                columnCount = 2;
                spaceSize = AndroidUtils.transform(10);
                cellWidth = (mWidth - spaceSize) / columnCount;

                setNumColumns(columnCount);
                setColumnWidth(cellWidth);
            }

        } else {

            if (DPSApplication.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                columnCount = 2;
                spaceSize = AndroidUtils.transform(10);
                cellWidth = (mWidth - spaceSize) / columnCount;

                setNumColumns(columnCount);
                setColumnWidth(cellWidth);

            } else if (DPSApplication.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                columnCount = 1;
                cellWidth = mWidth;
                setNumColumns(columnCount);
                setColumnWidth(cellWidth);
            }
        }

        // No side padding, because the cell widths plus the spacing already add up to the screen
        // width.
        setPadding(0, LINE_SPACE,
                0, PADDING_PHONE);

        setHorizontalSpacing(spaceSize);
        setVerticalSpacing(LINE_SPACE);

        invalidate();
    }


    /**
     * Public flag that is true from the start of onMeasure until onLayout runs; it is copied to
     * the adapter at each change.
     */
    public boolean onMeasure = false;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        onMeasure = true;
        if (mAdapter != null) {
            mAdapter.setOnMeasure(onMeasure);
        }
        // very large AT_MOST height so every row is measured
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The right shift keeps the size within the 30 bits below a MeasureSpec's mode bits. The
        // parent's height spec is ignored, so the grid reports the height of all its rows.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    /**
     * Clears only this view's references. The listener and adapter already registered on the
     * GridView remain, and a later setBooks call builds a new adapter.
     */
    public void destory() {
        LogTag.i(TAG, "destory");
        mItemClickListener = null;
        if (mAdapter != null) {
            mAdapter = null;
        }

    }


    /**
     * A null or empty list returns early and keeps the current books. The first non-empty list
     * creates the adapter with mStyle and registers the click listener. Later lists go to the
     * existing adapter's setBooks.
     */
    public void setBooks(ArrayList<SaleBook> arrayList) {
        Log.i("", "setBooks");
        if (arrayList == null || arrayList.size() == 0) {
            Log.i("", "setBooks 111");
            return;
        }
        Log.i("", "setBooks 2222: " + "size : " + arrayList.size());

        for (SaleBook b : arrayList) {
            Log.i("setBookGroup", "===>>>group: book: " + b.getSaleBookName());
        }

        if (mAdapter == null) {
            Log.i("", "setBooks 333");
            mAdapter = new BookAdapter2(mContext, arrayList, mStyle);
            setAdapter(mAdapter);
            setOnItemClickListener(mItemClickListener);
        } else {
            Log.i("", "setBooks 444");
            mAdapter.setBooks(arrayList);
        }
    }


    /**
     * Reads the BookViewHolder2 tag of the tapped cell. Types 1 and 2 open the goods detail with
     * the type attached, 3 the course detail, 4 the paper detail and 7 the paper goods detail.
     * Other types are ignored.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            BookViewHolder2 holder = (BookViewHolder2) arg1.getTag();
            LogTag.i(TAG, "点击的position=" + arg2);
            if (holder.bookType == 1 || holder.bookType == 2) {
                gotoBookDetailActivity(holder.bookType, holder.bookId);
            } else if (holder.bookType == 3) {
                gotoCourseDetailActivity(holder.bookId);
            } else if (holder.bookType == 4) {
                gotoPaperDetailActivity(holder.bookId);
            }else if(holder.bookType == 7){
                gotoPaperGoodsDetailActivity(holder.bookId);
            }
        }

    };

    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return true;
        }
    };


    /**
     * Each launcher skips a null id. The course launcher sends the id under the key "id", and the
     * other launchers use "bookId".
     */
    private void gotoBookDetailActivity(int bookType, String bookID) {
        if (bookID != null) {
            Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
            intent.putExtra("bookId", bookID);
            intent.putExtra("bookType", bookType);
            getContext().startActivity(intent);
        }

    }

    private void gotoCourseDetailActivity(String bookID) {
        if (bookID != null) {
            Intent intent = new Intent(getContext(), CategoryCourseDetailActivity.class);
            intent.putExtra("id", bookID);
            getContext().startActivity(intent);
        }

    }

    private void gotoPaperDetailActivity(String bookID) {
        if (bookID != null) {
            Intent intent = new Intent(getContext(), PaperDetailActivity.class);
            intent.putExtra("bookId", bookID);
            getContext().startActivity(intent);
        }

    }

    private void gotoPaperGoodsDetailActivity(String bookID){
        if (bookID != null) {
            Intent intent = new Intent(getContext(), PaperGoodsDetailActivity.class);
            intent.putExtra("bookId", bookID);
            getContext().startActivity(intent);
        }
    }

    /**
     * Ignores the direction argument and recomputes the layout from the application context's
     * current orientation and a freshly read screen width.
     */
    @Override
    public void onDirectionChanged(int direction) {
        initScreenView();
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Resets the measure flag and informs the adapter before the children are laid out.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        onMeasure = false;
        if (mAdapter != null) {
            mAdapter.setOnMeasure(onMeasure);
        }
        super.onLayout(changed, l, t, r, b);
    }
}
