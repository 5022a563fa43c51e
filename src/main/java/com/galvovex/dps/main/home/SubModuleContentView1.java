/*
 * Shows a list of SaleBook items as a grid of fixed-width cells, fitting as many columns as the
 * screen allows, and opens a detail screen when a cell is tapped. The constructor picks the cell
 * width and fits columns, padding and spacing for the current device type and orientation.
 * onDirectionChanged reruns the same fitting when the orientation changes. setBooks creates the
 * BookAdapter1 on its first non-empty call and hands later lists to it. onMeasure and onLayout
 * keep the adapter told, through the shared public onMeasure flag, whether a measure pass is under
 * way.
 */
package com.galvovex.dps.main.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.main.adapter.BookAdapter1;
import com.galvovex.dps.main.adapter.holder.BookViewHolder1;
import com.galvovex.dps.main.category.CategoryCourseDetailActivity;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syteria.readerx.R;

import java.util.ArrayList;

public class SubModuleContentView1 extends GridView implements ContentView {

    private static final String TAG = "SubModuleContentView1";

    /**
     * PADDING_PHONE is the top and bottom padding in every layout variant, pad or phone alike.
     */
    private static final int PADDING_PHONE = AndroidUtils.transform(10);
    private static final int PADDING_PAD = AndroidUtils.transform(10);

    /**
     * Cell width for pads: chosen once in initialiseGridView and kept in mWidth, which every
     * fitting method below divides the screen by.
     */
    private static final int COLUMN_WIDTH = AndroidUtils.transform(185);

    private static final int COLUMN_WIDTH_PHONE = AndroidUtils.transform(112);

    /**
     * Smallest gap allowed between columns and at each edge; the fitting loops drop a column until
     * the gap reaches this.
     */
    private static final int COLUMN_SPACE_MIN = AndroidUtils.transform(5);

    private Context mContext;
    private BookAdapter1 mAdapter;
    private int mWidth;
    private SharedPreferences mSp;


    private int LINE_SPACE = AndroidUtils.transform(10);


    public SubModuleContentView1(Context context) {
        super(context);
        initialiseGridView(context);
        initialise(context);
    }

    /**
     * Picks the cell width by isPadTemp, then fits the column count, padding and spacing for the
     * current orientation. NO_STRETCH keeps every cell at exactly mWidth, so the computed gaps are
     * what actually appears on screen.
     */
    private void initialiseGridView(Context context) {
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        setCacheColorHint(Color.parseColor("#00000000"));
        if (DPSApplication.isPadTemp) {
            mWidth = COLUMN_WIDTH;
        } else {
            mWidth = COLUMN_WIDTH_PHONE;
        }

        setColumnWidth(mWidth);
        // AUTO_FIT is replaced by the explicit count that the orientation branch sets below; it
        // stays only if the orientation is neither landscape nor portrait.
        setNumColumns(AUTO_FIT);
        setGravity(Gravity.CENTER);
        setSelector(context.getResources().getDrawable(R.color.transparent));

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (DPSApplication.isPadTemp) {
                initLandScreenView();
            } else {
                initLandScreenViewCellphone();
            }
        }
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (DPSApplication.isPadTemp) {
                initPortScreenView();
            } else {
                initPortScreenViewCellphone();
            }
        }

        setStretchMode(NO_STRETCH);
        setVerticalScrollBarEnabled(false);
        // The two true flags make the shared ImageLoader pause loading while the grid scrolls or
        // flings and resume when it stops.
        setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

    }

    private void initialise(Context context) {
        mContext = context;
        mSp = mContext.getSharedPreferences("data",
                Context.MODE_PRIVATE);
    }


    /**
     * Fits up to 5 columns across the screen width. For example, with mWidth 185 px, a 1280 px
     * screen and a 5 px minimum, 5 columns leave 355 px; 355 / 6 gives 59 px, which is used as the
     * left and right padding and as the spacing between columns: 2·59 + 5·185 + 4·59 = 1279 px.
     */
    protected void initLandScreenView() {
        int horizPadding = AndroidUtils.transform(55);
        int vertPadding = AndroidUtils.transform(-1);
        int[] screenSize = AndroidUtils.getScreenWidthAndHeight(getContext());
        int screenWidth = screenSize[0];
        int columnCount =  5;
        // Each pass spreads the leftover width over columnCount + 1 gaps, one between each pair of
        // columns and one at each edge. The pass is repeated with one column fewer until the gap
        // is at least COLUMN_SPACE_MIN.
        while (true) {
            float interval = screenWidth - mWidth * columnCount;
            float spaceSize = interval / (columnCount + 1);

            if (spaceSize < COLUMN_SPACE_MIN) {
                columnCount--;
            } else {
                break;
            }
        }

        setNumColumns(columnCount);

        int spaceSize = 0;
        // A single column gets zero padding and spacing instead of the computed gap.
        if (columnCount != 1) {
            // Recomputed in integer pixels, so the fraction of a pixel that the loop tested is
            // dropped here.
            spaceSize = (screenWidth - mWidth * columnCount) / (columnCount + 1);
        }
        setPadding(spaceSize,PADDING_PHONE ,
                spaceSize,PADDING_PHONE);

        setHorizontalSpacing(spaceSize);
        setVerticalSpacing(LINE_SPACE);

        invalidate();
    }


    /**
     * Phone landscape variant of the same fitting, also starting at 5 columns. For example, with
     * mWidth 112 px on a 1280 px screen, 5 columns leave 720 px, giving 120 px gaps.
     */
    protected void initLandScreenViewCellphone() {
        int vertPadding = AndroidUtils.transform(-1);
        int[] screenSize = AndroidUtils.getScreenWidthAndHeight(getContext());
        int screenWidth = screenSize[0];
        int columnCount = 5;
        while (true) {
            float interval = screenWidth - mWidth * columnCount;
            float spaceSize = interval / (columnCount + 1);

            if (spaceSize < COLUMN_SPACE_MIN) {
                columnCount--;
            } else {
                break;
            }
        }

        setNumColumns(columnCount);

        int spaceSize = 0;
        if (columnCount != 1) {
            spaceSize = (screenWidth - mWidth * columnCount) / (columnCount + 1);
        }
        setPadding(spaceSize,PADDING_PHONE ,
                spaceSize,PADDING_PHONE);

        setHorizontalSpacing(spaceSize);
        setVerticalSpacing(LINE_SPACE);

        invalidate();
    }


    /**
     * Pad portrait variant, starting at 4 columns. For example, with mWidth 185 px on an 800 px
     * screen, 4 columns leave 60 px; 60 / 5 = 12, which is not below a 5 px minimum, so 4 columns
     * stay with 12 px gaps.
     */
    protected void initPortScreenView() {
        int horizPadding = AndroidUtils.transform(50);
        int vertPadding = AndroidUtils.transform(-1);
        int[] screenSize = AndroidUtils.getScreenWidthAndHeight(getContext());
        int screenWidth = screenSize[0];
        int columnCount = 4;
        while (true) {
            // integer division here, unlike the landscape variants
            int interval = screenWidth - mWidth * columnCount;
            float spaceSize = interval / (columnCount + 1);

            if (spaceSize < COLUMN_SPACE_MIN) {
                columnCount--;
            } else {
                break;
            }
        }

        setNumColumns(columnCount);

        int spaceSize = 0;
        if (columnCount != 1) {
            spaceSize = (screenWidth - mWidth * columnCount) / (columnCount + 1);
        }
        setPadding(spaceSize,PADDING_PHONE ,
                spaceSize,PADDING_PHONE);

        setHorizontalSpacing(spaceSize);
        setVerticalSpacing(LINE_SPACE);

        invalidate();
    }

    /**
     * Phone portrait variant, starting at 3 columns. On a 360 px screen with mWidth 112 px, 3
     * columns leave 24 px and 24 / 4 = 6, so 3 columns stay. On a 350 px screen, 14 / 4 truncates
     * to 3, below 5, so it falls to 2 columns with gaps of 126 / 3 = 42 px.
     */
    protected void initPortScreenViewCellphone() {
        int vertPadding = AndroidUtils.transform(-1);
        int[] screenSize = AndroidUtils.getScreenWidthAndHeight(getContext());
        int screenWidth = screenSize[0];
        int columnCount = 3;
        while (true) {
            int interval = screenWidth - mWidth * columnCount;
            float spaceSize = interval / (columnCount + 1);

            if (spaceSize < COLUMN_SPACE_MIN) {
                columnCount--;
            } else {
                break;
            }
        }

        setNumColumns(columnCount);

        int spaceSize = 0;
        if (columnCount != 1) {
            spaceSize = (screenWidth - mWidth * columnCount) / (columnCount + 1);
        }
        setPadding(spaceSize,PADDING_PHONE ,
                spaceSize,PADDING_PHONE);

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
        // The right shift keeps the size within the 30 bits that a MeasureSpec leaves below its
        // two mode bits. The parent's height spec is discarded, so the grid reports the height of
        // all its rows instead of being limited to the parent's height.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    /**
     * Drops only this view's own references. The listener and adapter already registered on the
     * GridView stay attached. A later setBooks call builds a new BookAdapter1 and registers
     * whatever mItemClickListener then holds.
     */
    public void destory() {
        LogTag.i(TAG, "destory");
        mItemClickListener = null;
        if (mAdapter != null) {
            mAdapter = null;
        }

    }


    /**
     * A null or empty list returns early and leaves any books already shown in place. The first
     * non-empty list creates the adapter and registers the click listener. Later lists go to the
     * existing adapter's setBooks, so the listener is registered only once.
     */
    public void setBooks(ArrayList<SaleBook> arrayList) {
        if (arrayList == null || arrayList.size() == 0) {
            return;
        }

        for (SaleBook b : arrayList) {
            Log.i("setBookGroup", "===>>>group: book: " + b.getSaleBookName());
        }
        if (mAdapter == null) {
            mAdapter = new BookAdapter1(mContext, arrayList);
            setAdapter(mAdapter);
            setOnItemClickListener(mItemClickListener);
        } else {
            mAdapter.setBooks(arrayList);
        }

    }


    /**
     * Routes a tap by the bookType on the tapped cell's BookViewHolder1 tag. Types 1 and 2 open
     * the goods detail with the type passed along, 3 opens the course detail, 4 the paper detail
     * and 7 the paper goods detail. Any other type does nothing, and the position is only logged.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            BookViewHolder1 holder = (BookViewHolder1) arg1.getTag();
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
     * Each launcher does nothing when the id is null. The course launcher passes the id under the
     * key "id", while the other launchers use "bookId".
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
     * Reruns the column fitting for a Configuration orientation value, reading the screen width
     * afresh; any other value leaves the layout as it was. The pad test here uses isPad, while
     * mWidth was chosen by isPadTemp at construction and is not recomputed.
     */
    @Override
    public void onDirectionChanged(int direction) {
        if (direction == Configuration.ORIENTATION_LANDSCAPE) {
            if (DPSApplication.isPad) {
                initLandScreenView();
            } else {
                initLandScreenViewCellphone();
            }
        }
        if (direction == Configuration.ORIENTATION_PORTRAIT) {
            if (DPSApplication.isPad) {
                initPortScreenView();
            } else {
                initPortScreenViewCellphone();
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Clears the measure flag and tells the adapter before the children are laid out.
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
