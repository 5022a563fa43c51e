/*
 * Shows a sub module's books as tiles in a grid whose width is fixed from a column count given by
 * the caller. initView inflates the layout and sizes the grid, and onDirectionChanged applies the
 * same sizing again. setBooks builds a BookAdapter4 on the first non-empty list and refreshes it
 * afterwards. A tap reads the tile's BookViewHolder4 and launches the detail screen for its
 * bookType. SubModuleView passes the number of books as the column count, so all tiles sit in one
 * row.
 */
package com.galvovex.dps.main.home;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.BookAdapter4;
import com.galvovex.dps.main.adapter.holder.BookViewHolder4;
import com.galvovex.dps.main.category.CategoryCourseDetailActivity;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class SubModuleContentView4 extends LinearLayout implements ContentView {

	private static final String TAG = "SubModuleContentView4";
	private View mView;
	private GridView mGridView;
	private int mColumnNum;
	private Context mContext;
	private String mStyle;
	private BookAdapter4 mAdapter;
	private int LINE_SPACE = AndroidUtils.transform(10);
	/**
	 * Used both as the grid's side padding and as the gap between columns, so the width formula in
	 * initGridView counts it once per column plus once more.
	 */
	private final int PADDING_PHONE = AndroidUtils.transform(10);
	private final int PADDING_PAD = AndroidUtils.transform(10);
	private final int COLUMN_WIDTH = AndroidUtils.transform(201);
	/**
	 * Tile width; NO_STRETCH in initGridView keeps every column at exactly this width instead of
	 * spreading columns to fill spare space.
	 */
	private final int COLUMN_WIDTH_PHONE = AndroidUtils.transform(112);
	private final int COLUMN_SPACE_MIN = AndroidUtils.transform(5);

	/**
	 * columnNum sets both the grid's column count and its width; style is only used when setBooks
	 * creates the adapter.
	 */
	public SubModuleContentView4(Context context, int columnNum, String style) {
		super(context);
		mContext = context;
		mColumnNum = columnNum;
		mStyle = style;
		initView();
	}

	public void initView() {

		// Inflating with this as the root attaches the layout to this LinearLayout and returns
		// this view, so the grid is found inside it.
		mView = LayoutInflater.from(mContext).inflate(R.layout.submodule_layout_4,
				this);
		mGridView = (GridView) mView.findViewById(com.syteria.readerx.R.id.gridview);

		initGridView();

	}

	public void initGridView() {
		// Width is mColumnNum tiles each followed by one padding, plus one leading padding: with 3
		// columns that is 3 tile widths and 4 paddings, the left padding, the two column gaps and
		// the right padding set below.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				(COLUMN_WIDTH_PHONE + PADDING_PHONE)
						* mColumnNum + PADDING_PHONE, LayoutParams.MATCH_PARENT);
		mGridView.setLayoutParams(layoutParams);
		mGridView.setGravity(Gravity.CENTER);
		// A transparent selector keeps pressed tiles from showing the default highlight.
		mGridView
				.setSelector(mContext.getResources().getDrawable(com.syteria.readerx.R.color.transparent));
		mGridView.setColumnWidth(COLUMN_WIDTH_PHONE);
		mGridView.setNumColumns(mColumnNum);
		mGridView.setStretchMode(GridView.NO_STRETCH);
		mGridView.setPadding(PADDING_PHONE, AndroidUtils.transform(20), PADDING_PHONE, 0);
		mGridView.setHorizontalSpacing(PADDING_PHONE);
		// Both flags true make ImageLoader pause while the grid is scrolled or flung, so cover
		// images load once it settles.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true ));
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onDirectionChanged(int orientation) {
		initGridView();
	}

	/**
	 * Drops the click listener and adapter references; the next setBooks then builds a new adapter
	 * because mAdapter is null.
	 */
	public void destory() {
		LogTag.i(TAG, "destory");
		mItemClickListener = null;
		if (mAdapter != null) {
			mAdapter = null;
		}
	}

	/**
	 * Routes by the tapped tile's bookType: 1 and 2 open GoodsDetailActivity with the type, 3 the
	 * course screen, 4 the paper screen and 7 the paper goods screen; other values do nothing. The
	 * holder comes from the view tag, which the adapter must set.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			BookViewHolder4 holder = (BookViewHolder4) view.getTag();

			LogTag.i(TAG, "点击的position=" + position);

			if (holder.bookType == 1
					|| holder.bookType == 2) {
				gotoBookDetailActivity(holder.bookType, holder.bookId);
			} else if (holder.bookType == 3) {
				gotoCourseDetailActivity(holder.bookId);
			} else if (holder.bookType == 4) {
				gotoPaperDetailActivity(holder.bookId);
			} else if (holder.bookType == 7) {
				gotoPaperGoodsDetailActivity(holder.bookId);
			}

		}

	};

	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			return true;
		}
	};

	/**
	 * A null or empty list returns at once and leaves the shown tiles as they are. The first
	 * non-empty list creates the adapter and registers the click listener; later lists go to the
	 * adapter's setBooks.
	 */
	public void setBooks(ArrayList<SaleBook> rcBooks4) {
		if (rcBooks4 == null || rcBooks4.size() == 0) {
			return;
		}

		for (SaleBook saleBook : rcBooks4) {
			Log.i("setBookGroup", "===>>>" + "group" + ": book: "
					+ saleBook.getSaleBookName());
		}

		if (mAdapter == null) {
			mAdapter = new BookAdapter4(mContext, rcBooks4, mStyle);
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(mItemClickListener);
		} else {
			mAdapter.setBooks(rcBooks4);
		}

	}

	/**
	 * Each goto method does nothing when the id is null; here the detail screen receives both the
	 * id and the type as extras.
	 */
	private void gotoBookDetailActivity(int bookType, String bookID) {
		if (null != bookID) {
			Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
			intent.putExtra("bookId", bookID);
			intent.putExtra("bookType", bookType);
			getContext().startActivity(intent);
		}
	}

	/**
	 * The course screen takes the id under the key "id", not "bookId" as the other screens do.
	 */
	private void gotoCourseDetailActivity(String bookID) {
		if (null != bookID) {
			Intent intent = new Intent(getContext(), CategoryCourseDetailActivity.class);
			intent.putExtra("id", bookID);
			getContext().startActivity(intent);
		}
	}

	private void gotoPaperDetailActivity(String bookID) {
		if (null != bookID) {
			Intent intent = new Intent(getContext(), PaperDetailActivity.class);
			intent.putExtra("bookId", bookID);
			getContext().startActivity(intent);
		}
	}

	private void gotoPaperGoodsDetailActivity(String bookID) {
		if (null != bookID) {
			Intent intent = new Intent(getContext(), PaperGoodsDetailActivity.class);
			intent.putExtra("bookId", bookID);
			getContext().startActivity(intent);
		}
	}

}
