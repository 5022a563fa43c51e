/*
 * Builds list rows for a list of SaleBook records using a single row layout, with each row paired
 * to a BookItemView5 and a BookViewHolder5 stored in its tag. The list is sorted in place with
 * ComparatorUtils.comparator when the adapter is constructed and again in setBooks. getView keeps
 * a recycled row only when its stored position and book id still match. Otherwise it inflates and
 * binds a new row, then fills the content unless measuring is switched on.
 */
package com.galvovex.dps.main.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.holder.BookViewHolder5;
import com.galvovex.dps.main.adapter.view.BookItemView5;
import com.galvovex.dps.utils.ComparatorUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.image.ImageWorker;

import java.util.ArrayList;
import java.util.Collections;

public class BookAdapter5 extends BaseAdapter {

    private static final String TAG = "BookAdapter";

    private ArrayList<SaleBook> mBooks;
    private LayoutInflater mInflater;
    private ImageWorker mImageWorker;
	/**
	 * When true, getView returns bound rows without calling setViewContent; it is set through
	 * setOnMeasure.
	 */
	private boolean isOnMeasure = false;
    private Context mContext;

    public BookAdapter5(Context context, ArrayList<SaleBook> books) {
        mBooks = books;
        // Sorting here means the first getView already sees the sorted order; the caller's list
        // itself is reordered.
        sortBookByOrder();
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mImageWorker = new ImageWorker(context);
        mImageWorker.setLoadingImage(R.drawable.book_cover);
    }
    
    /**
     * A null argument throws in the logging loop. Otherwise the new list replaces the old
     * reference, is sorted in place, and the list view is told to redraw.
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
        return mBooks != null ? mBooks.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null only when no list is set; a position outside the list still throws.
        return mBooks != null ? mBooks.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SaleBook book = mBooks.get(position);

        BookItemView5 bookView;
        BookViewHolder5 holderView;

        if (convertView == null) { //无convertView
            LogTag.i(TAG, "position=" + position + ",convertView is null");
            bookView = new BookItemView5(mContext,position);
            holderView = new BookViewHolder5();

            // Both branches inflate the same style5 layout, so pads and phones get identical rows.
            if(DPSApplication.isPad)
            {
                convertView = mInflater.inflate(R.layout.salebook_style5_item_phone, null);
            }else {
                convertView = mInflater.inflate(R.layout.salebook_style5_item_phone, null);
            }

            // The id stored in the holder is what the reuse check compares on later calls.
            holderView.bookId = book.getSaleBookId();
            holderView.bookType=book.getBookType();
            bookView.bindView(convertView, holderView);
            holderView.bookView = bookView;
            convertView.setTag(holderView);

        } else {
            holderView = (BookViewHolder5) convertView.getTag();
            bookView = holderView.bookView;

            // Both the stored position and the book id must match for reuse; if either differs,
            // for example the same book now sits at a new position after sorting, a fresh row
            // replaces the recycled one.
            if (!(bookView.getOldPosition() == position && holderView.bookId
                    .equals(book.getSaleBookId()))) {
                LogTag.i(TAG, "书籍的位置已经不相等");
                bookView = new BookItemView5(mContext,position);
                holderView = new BookViewHolder5();

                if(DPSApplication.isPad)
                {
                    convertView = mInflater.inflate(R.layout.salebook_style5_item_phone, null);
                }else {
                        convertView = mInflater.inflate(R.layout.salebook_style5_item_phone, null);
                }

                holderView.bookId = book.getSaleBookId();
                holderView.bookType=book.getBookType();
                bookView.bindView(convertView, holderView);
                holderView.bookView = bookView;
                convertView.setTag(holderView);
            }
        }
		// Content is loaded only when not measuring, so sizing passes do not start cover loads.
		if(!isOnMeasure)
		{
            bookView.setViewContent(book, holderView, mImageWorker);
		}

        return convertView;
    }

    private void sortBookByOrder() {
        // A single-item or null list needs no sort and is skipped.
        if (mBooks != null && mBooks.size() > 1) {
            Collections.sort(mBooks, ComparatorUtils.comparator);
        }
    }

	public void setOnMeasure(boolean isOnMeasure) {
		this.isOnMeasure = isOnMeasure;
	}
}
