/*
 * Supplies SaleBook rows in the style2 layouts, passing the style string given at construction to
 * each BookItemView2 when it binds a row. The list is sorted with ComparatorUtils.comparator on
 * construction and in setBooks. getView reuses a recycled row only when its item view was made for
 * the same position and its holder has the same book id, inflating a new row otherwise.
 * setOnMeasure suppresses content binding.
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
import com.galvovex.dps.main.adapter.holder.BookViewHolder2;
import com.galvovex.dps.main.adapter.view.BookItemView2;
import com.galvovex.dps.utils.ComparatorUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.image.ImageWorker;

import java.util.ArrayList;
import java.util.Collections;

public class BookAdapter2 extends BaseAdapter {

	private static final String TAG = "BookAdapter";

	private Context mContext;

	/**
	 * Sorting happens in place on this list object, so the caller's list order changes as well.
	 */
	private ArrayList<SaleBook> mBooks;

	private LayoutInflater mInflater;
	
	private ImageWorker mImageWorker;

	private SaleBookSQLiteDatabase mSaleSQLiteDatabase = null;

	/**
	 * When true, getView still returns rows but never calls setViewContent, so nothing is bound
	 * into them.
	 */
	private boolean isOnMeasure = false;

	/**
	 * Fixed for the adapter's lifetime and handed to every bindView call, both for new rows and
	 * for replaced ones.
	 */
	private String mStyle;
	
	public BookAdapter2(Context context, ArrayList<SaleBook> books, String style) {
		mBooks = books;
		sortBookByOrder();
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mStyle = style;
		mImageWorker = new ImageWorker(context);
		mImageWorker.setLoadingImage(R.drawable.book_cover);
	}

	/**
	 * A null hotBooks fails in the logging loop before any sort or refresh.
	 */
	public void setBooks(ArrayList<SaleBook> hotBooks) {
		mBooks = hotBooks;
		for (SaleBook hotBook : hotBooks) {
			Log.i("book", "=====>>>>>book adapter: "+hotBook.getSaleBookName());
		}
		sortBookByOrder();
		notifyDataSetChanged();
		
	}

	@Override
	public int getCount() {
		return mBooks != null ? mBooks.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mBooks != null ? mBooks.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they shift whenever sorting moves a book.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		BookItemView2 bookView;
		BookViewHolder2 holder;
		
		SaleBook book = mBooks.get(position);

		if (convertView == null) {
			LogTag.i(TAG, "position=" + position + ",convertView is null");
			bookView = new BookItemView2(mContext, position);

			holder = new BookViewHolder2();
			if (DPSApplication.isPadTemp) {
				convertView = mInflater.inflate(R.layout.salebook_style2_item, null);
			} else {
				convertView = mInflater.inflate(R.layout.salebook_style2_item_phone, null);
			}
			// The stored id is what the reuse check below compares against the book now at this
			// position.
			holder.bookId = book.getSaleBookId();
			holder.bookType = book.getBookType();

			bookView.bindView(convertView, holder,mStyle);

			holder.bookView = bookView;

			convertView.setTag(holder);
		} else {

			holder = (BookViewHolder2) convertView.getTag();

			bookView = holder.bookView;
			
			// Example: a view created for position 0 but handed back for position 3 fails the
			// check and is replaced by a freshly inflated row. The same happens when the position
			// matches but the book there has changed.
			if (bookView.getOldPosition() != position
					|| !holder.bookId.equals(book.getSaleBookId())) {//不能检测书是否本地阅读形式更改
				LogTag.i(TAG, "书籍的位置已经不相等");
				bookView = new BookItemView2(mContext, position);

				holder = new BookViewHolder2();
				if (DPSApplication.isPadTemp) {
					convertView = mInflater.inflate(R.layout.salebook_style2_item, null);
				} else {
					convertView = mInflater.inflate(R.layout.salebook_style2_item_phone, null);
				}
				holder.bookId = book.getSaleBookId();
				holder.bookType = book.getBookType();
				
				bookView.bindView(convertView, holder,mStyle);

				holder.bookView = bookView;

				convertView.setTag(holder);
			}
		}

		if (!isOnMeasure) {
			bookView.setViewContent(book,holder,mImageWorker);
		}
		return convertView;
	}


	private void sortBookByOrder(){
		// Only lists with two or more books are sorted.
		if(mBooks!=null && mBooks.size()>1){
			Collections.sort(mBooks, ComparatorUtils.comparator);
		}
	}
	
	public void setOnMeasure(boolean isOnMeasure) {
		this.isOnMeasure = isOnMeasure;
	}

}
