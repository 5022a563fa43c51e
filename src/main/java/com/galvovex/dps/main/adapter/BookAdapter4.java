/*
 * Supplies list rows for a list of SaleBook records, sorted with ComparatorUtils.comparator both
 * at construction and in setBooks. getView inflates one of two row layouts chosen by mStyle and
 * pairs it with a BookItemView4 and a BookViewHolder4 kept in the row's tag. A recycled row is
 * kept only when its item view's old position and the holder's book id both match the current
 * book. Otherwise a fresh row is built. Row content is filled through setViewContent unless
 * setOnMeasure(true) has switched that step off.
 */
package com.galvovex.dps.main.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.business.SaleBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.holder.BookViewHolder4;
import com.galvovex.dps.main.adapter.view.BookItemView4;
import com.galvovex.dps.utils.ComparatorUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.image.ImageWorker;

import java.util.ArrayList;
import java.util.Collections;

public class BookAdapter4 extends BaseAdapter {

    private static final String TAG = "BookAdapter";

    private ArrayList<SaleBook> mBooks;
    private LayoutInflater mInflater;
    private ImageWorker mImageWorker;
    private Context mContext;
	private String mStyle;
    private SaleBookSQLiteDatabase mSaleSQLiteDatabase = null;
	/**
	 * While true, getView still returns correctly laid-out rows but leaves their content unfilled;
	 * it is toggled only through setOnMeasure.
	 */
	private boolean isOnMeasure = false;
    /**
     * Only STYLE2 is tested: it selects the style1 row layout, and any other style value selects
     * the style4 layout. getView calls mStyle.equals, so the style must not be null.
     */
    public static final String STYLE1 = "style1";
    public static final String STYLE2 = "style2";

    public BookAdapter4(Context context, ArrayList<SaleBook> books, String style) {
        mBooks = books;
        mStyle = style;
        // Collections.sort reorders the caller's list in place, so the caller sees the sorted
        // order too.
        sortBookByOrder();
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mImageWorker = new ImageWorker(context);
        // Book covers show the book_cover drawable while the ImageWorker loads the real image.
        mImageWorker.setLoadingImage(R.drawable.book_cover);
    }
    
    /**
     * Keeps the caller's list by reference, logs each name, sorts it in place and asks the list
     * view to redraw. A null list throws in the logging loop before anything is sorted.
     */
    public void setBooks(ArrayList<SaleBook> books) {
        mBooks = books;
        for (SaleBook book : books) {
            Log.i("book", "=====>>>>>book adapter: " + book.getSaleBookName());
        }
        sortBookByOrder();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not asked for any position.
        return mBooks != null ? mBooks.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return mBooks != null ? mBooks.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        // The id is just the position, so after a re-sort the same id can refer to a different
        // book.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SaleBook book = mBooks.get(position);

        BookItemView4 bookView;
        BookViewHolder4 holderView;

        if (convertView == null) { //无convertView
            LogTag.i(TAG, "position=" + position + ",convertView is null");
            bookView = new BookItemView4(mContext,position,mStyle);
            holderView = new BookViewHolder4();

            // The layout depends only on mStyle: the pad and phone branches inflate the same
            // resources.
            if(DPSApplication.isPad)
            {
                if(mStyle.equals(STYLE2))
                    convertView = mInflater.inflate(R.layout.salebook_style1_item_phone, null);
                else
                    convertView = mInflater.inflate(R.layout.salebook_style4_item_phone, null);
            }else {
                if(mStyle.equals(STYLE2))
                    convertView = mInflater.inflate(R.layout.salebook_style1_item_phone, null);
                else
                    convertView = mInflater.inflate(R.layout.salebook_style4_item_phone, null);
            }
            // The book id is saved here so that a later call handed this recycled row can check
            // whether it still shows the same book.
            holderView.bookId = book.getSaleBookId();
            holderView.bookType=book.getBookType();
            bookView.bindView(convertView, holderView);
            holderView.bookView = bookView;
            convertView.setTag(holderView);

        } else {
            // Every row this adapter creates gets a BookViewHolder4 tag, so the cast holds for
            // rows that came from this adapter.
            holderView = (BookViewHolder4) convertView.getTag();
            bookView = holderView.bookView;

            // The row is reused only if both the position and the book id match. For example, if
            // setBooks re-sorts and a book moves from position 2 to 0, the row recycled for 0 has
            // old position 2, so a new row is inflated and the recycled one is dropped.
            if (!(bookView.getOldPosition() == position && holderView.bookId
                    .equals(book.getSaleBookId()))) {
                LogTag.i(TAG, "书籍的位置已经不相等");
                bookView = new BookItemView4(mContext,position,mStyle);
                holderView = new BookViewHolder4();

                if(DPSApplication.isPad)
                {
                    if(mStyle.equals(STYLE2))
                        convertView = mInflater.inflate(R.layout.salebook_style1_item_phone, null);
                    else
                        convertView = mInflater.inflate(R.layout.salebook_style4_item_phone, null);
                }else {
                    if(mStyle.equals(STYLE2))
                        convertView = mInflater.inflate(R.layout.salebook_style1_item_phone, null);
                    else
                        convertView = mInflater.inflate(R.layout.salebook_style4_item_phone, null);
                }

                holderView.bookId = book.getSaleBookId();
                holderView.bookType=book.getBookType();
                bookView.bindView(convertView, holderView);
                holderView.bookView = bookView;
                convertView.setTag(holderView);
            }
        }
		// Skipping content while measuring avoids loading covers for rows that are only being
		// sized.
		if(!isOnMeasure)
		{
            bookView.setViewContent(book, holderView, mImageWorker);
		}

        return convertView;
    }

    private void sortBookByOrder() {
        // A null list, or a list of one book, is left as it is.
        if (mBooks != null && mBooks.size() > 1) {
            Collections.sort(mBooks, ComparatorUtils.comparator);
        }
    }

	public void setOnMeasure(boolean isOnMeasure) {
		this.isOnMeasure = isOnMeasure;
	}
}
