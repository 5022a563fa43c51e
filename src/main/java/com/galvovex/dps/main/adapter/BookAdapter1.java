/*
 * Supplies rows for a list of SaleBook entries. The list is sorted with ComparatorUtils.comparator
 * when the adapter is built and whenever setBooks replaces it. getView keeps a recycled row only
 * if its BookItemView1 was made for the same position and its holder records the same book id;
 * otherwise it inflates a fresh pad or phone layout. setOnMeasure lets a caller skip content
 * binding.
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
import com.galvovex.dps.main.adapter.holder.BookViewHolder1;
import com.galvovex.dps.main.adapter.view.BookItemView1;
import com.galvovex.dps.utils.ComparatorUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.image.ImageWorker;

import java.util.ArrayList;
import java.util.Collections;

public class BookAdapter1 extends BaseAdapter {

	private static final String TAG = "BookAdapter";

	private Context mContext;

	/**
	 * Collections.sort works on this same list object, so the caller's list is reordered too.
	 */
	private ArrayList<SaleBook> mBooks;

	private LayoutInflater mInflater;
	
	private ImageWorker mImageWorker;

	private SaleBookSQLiteDatabase mSaleSQLiteDatabase = null;

	/**
	 * When true, getView still builds or reuses rows but skips setViewContent, so no text or cover
	 * is bound.
	 */
	private boolean isOnMeasure = false;

	public BookAdapter1(Context context, ArrayList<SaleBook> books) {
		mBooks = books;
		sortBookByOrder();
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mImageWorker = new ImageWorker(context);
		mImageWorker.setLoadingImage(R.drawable.book_cover);
	}

	/**
	 * hotBooks must not be null, because the logging loop dereferences it before sorting.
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
		// The id is the position, so after re-sorting the same book can report a different id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BookItemView1 bookView;
		BookViewHolder1 holder;
		
		SaleBook book = mBooks.get(position);

		if (convertView == null) {
			LogTag.i(TAG, "position=" + position + ",convertView is null");
			bookView = new BookItemView1(mContext, position);

			holder = new BookViewHolder1();
			if (DPSApplication.isPadTemp) {
				convertView = mInflater.inflate(R.layout.salebook_style1_item, null);
			} else {
				convertView = mInflater.inflate(R.layout.salebook_style1_item_phone, null);
			}

			// Recording the book id here is what lets a later call spot a recycled row that holds
			// another book.
			holder.bookId = book.getSaleBookId();
			holder.bookType = book.getBookType();

			bookView.bindView(convertView, holder);

			holder.bookView = bookView;

			convertView.setTag(holder);
		} else {

			holder = (BookViewHolder1) convertView.getTag();

			bookView = holder.bookView;
			
			// Example: a row built for position 2 and offered back for position 5 fails the
			// position check, so a new row is inflated. Reuse only pays off when the same position
			// returns with the same book.
			if (bookView.getOldPosition() != position
					|| !holder.bookId.equals(book.getSaleBookId())) {//不能检测书是否本地阅读形式更改
				LogTag.i(TAG, "书籍的位置已经不相等");
				bookView = new BookItemView1(mContext, position);

				holder = new BookViewHolder1();
				if (DPSApplication.isPadTemp) {
					convertView = mInflater.inflate(R.layout.salebook_style1_item,
							null);
				} else {
					convertView = mInflater.inflate(R.layout.salebook_style1_item_phone,
							null);
				}
				holder.bookId = book.getSaleBookId();
				holder.bookType = book.getBookType();
				
				bookView.bindView(convertView, holder);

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
		// Lists of zero or one item are left as they are.
		if(mBooks!=null && mBooks.size()>1){
			Collections.sort(mBooks, ComparatorUtils.comparator);
		}
	}

	public void setOnMeasure(boolean isOnMeasure) {
		this.isOnMeasure = isOnMeasure;
	}

}
