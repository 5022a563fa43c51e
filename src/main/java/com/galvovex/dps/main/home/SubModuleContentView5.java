/*
 * Lays out books as a GridView whose column count and width follow the device class and the screen
 * orientation. Pads and landscape screens get two columns of half the screen width; phones and one
 * pad model in portrait get one full-width column. setBooks creates a BookAdapter5 on first use
 * and refreshes it later, and a tap routes by the holder's bookType to a detail screen.
 * onDirectionChanged reruns the column setup. The measure and layout overrides share the public
 * onMeasure flag with the adapter, and measuring uses an unbounded height so that the grid reports
 * all its rows.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.main.adapter.BookAdapter5;
import com.galvovex.dps.main.adapter.holder.BookViewHolder5;
import com.galvovex.dps.main.category.CategoryCourseDetailActivity;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syteria.readerx.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SubModuleContentView5 extends GridView implements ContentView {

	private static final String TAG = "SubModuleContentView5";
	private BookAdapter5 mAdapter;
	private Context mContext;
	private int mWidth;
	/**
	 * Padding above and below the grid; setPadding in initScreenView gives the sides none.
	 */
	private static final int PADDING_PHONE = AndroidUtils.transform(5);
	private static final int PADDING_PAD = AndroidUtils.transform(10);
	private static final int COLUMN_WIDTH = AndroidUtils.transform(201);
	private static final int COLUMN_WIDTH_PHONE = AndroidUtils.transform(112);
	private static final int COLUMN_SPACE_MIN = AndroidUtils.transform(5);
	/**
	 * Gap between rows, applied in initScreenView.
	 */
	private int LINE_SPACE = AndroidUtils.transform(3);
	private String mStyle;
	private SharedPreferences mSp;
	/**
	 * True from the start of a measure pass until the next layout; each change is pushed to the
	 * adapter through setOnMeasure.
	 */
	public boolean onMeasure = false;

	/**
	 * Both constructors set up the grid before initialise, so mContext is still null while
	 * initScreenView runs; that code reads getContext() and the application context instead.
	 */
	public SubModuleContentView5(Context context) {
		super(context);
		initialiseGridView(context);
		initialise(context);
	}

	public SubModuleContentView5(Context context, String style) {
		super(context);
		mStyle = style;
		initialiseGridView(context);
		initialise(context);
	}

	private void initialiseGridView(Context context) {
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// A fully transparent cache hint keeps scrolling from painting a solid background behind
		// the items.
		setCacheColorHint(Color.parseColor("#00000000"));
		// The width chosen here is overwritten by initScreenView with the screen width.
		if (DPSApplication.isPad) {
			mWidth = COLUMN_WIDTH;
		} else {
			mWidth = COLUMN_WIDTH_PHONE;
		}
		setGravity(Gravity.CENTER);
		setSelector(context.getResources().getDrawable(R.color.transparent));
		initScreenView();
		setStretchMode(GridView.NO_STRETCH);
		setVerticalScrollBarEnabled(false);

	}

	private void initialise(Context context) {
		mContext = context;
		mSp = mContext.getSharedPreferences("data",
				Context.MODE_PRIVATE);
	}

	private void initScreenView() {

		// Index 0 of the returned array is taken as the screen width, and column widths derive
		// from it: a width of 1080 gives two columns of 540 or one column of 1080.
		int[] objArray = AndroidUtils.getScreenWidthAndHeight(getContext());
		mWidth = objArray[0];
		// Horizontal spacing stays at transform(0) for a single column and becomes transform(10)
		// whenever two columns are used.
		int horizontalSpace = AndroidUtils.transform(0);

		if (DPSApplication.isPad) {
			// Only this model follows orientation on a pad; every other pad gets two columns. If
			// the orientation is neither landscape nor portrait, the column count and width stay
			// as they were.
			if (Build.MODEL.equals("U808 Quad")) {
				// Orientation is read from the application context's configuration, not from this
				// view's context.
				if (DPSApplication.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setNumColumns(2);
					setColumnWidth(mWidth / 2);
					horizontalSpace = AndroidUtils.transform(10);
				} else if (DPSApplication.mContext.getResources()
						.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					setNumColumns(1);
					setColumnWidth(mWidth);
				}
			} else {
				setNumColumns(2);
				setColumnWidth(mWidth / 2);
				horizontalSpace = AndroidUtils.transform(10);
			}
		} else {
			if (DPSApplication.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setNumColumns(2);
				setColumnWidth(mWidth / 2);
				horizontalSpace = AndroidUtils.transform(10);
			} else if (DPSApplication.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setNumColumns(1);
				setColumnWidth(mWidth);
			}
		}
		setPadding(0, PADDING_PHONE, 0, PADDING_PHONE);
		setHorizontalSpacing(horizontalSpace);
		setVerticalSpacing(LINE_SPACE);

		// A new listener is created on every call, including orientation changes, and replaces the
		// previous one.
		setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		invalidate();

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		onMeasure = true;
		if (mAdapter != null) {
			mAdapter.setOnMeasure(onMeasure);
		}
		// A MeasureSpec's size field holds 30 bits, so MAX_VALUE >> 2 is the largest bound that
		// fits. With AT_MOST, GridView measures every row and reports their total height instead
		// of limiting itself to the parent's height.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	public void destory() {
		LogTag.i(TAG, "destory");
		mItemClickListener = null;
		if (mAdapter != null) {
			mAdapter = null;
		}
	}

	/**
	 * Routes by bookType: 0 and 4 open GoodsDetailActivity with the type as an extra, 2 the course
	 * screen, 1 the paper screen, and 3 and 7 the paper goods screen; other values do nothing.
	 * These codes map differently from SubModuleContentView4.
	 */
	OnItemClickListener mItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			BookViewHolder5 holder = (BookViewHolder5) view.getTag();

			LogTag.i(TAG, "点击的position=" + position);

			if (holder.bookType == 0) {
				gotoBookDetailActivity(holder.bookType, holder.bookId);
			} else if(holder.bookType == 2){
				gotoCourseDetailActivity(holder.bookId);
			} else if(holder.bookType == 1) {
				gotoPaperDetailActivity(holder.bookId);
			} else if(holder.bookType == 3) {
				gotoPaperGoodsDetailActivity(holder.bookId);
			} else if(holder.bookType == 7){
				gotoPaperGoodsDetailActivity(holder.bookId);
			}
			else if(holder.bookType == 4){
				gotoBookDetailActivity(holder.bookType, holder.bookId);
			}

		}
	};

	private OnItemLongClickListener mItemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			return true;
		}
	};

	/**
	 * Only null returns early; an empty list still goes on, creating an adapter or being passed to
	 * the existing one.
	 */
	public void setBooks(ArrayList<SaleBook> rcBooks5) {
		Log.i("", "setBooks");
		if (rcBooks5 == null) {
			Log.i("", "setBooks 111");
			return;
		}
		Log.i("", "setBooks 2222" + ": size : " + rcBooks5.size());
		for (SaleBook saleBook : rcBooks5) {
			Log.i("setBookGroup", "===>>>" + "group" + ": book: "
					+ saleBook.getSaleBookName());
		}

		if (mAdapter == null) {
			Log.i("", "setBooks 333");
			mAdapter = new BookAdapter5(mContext, rcBooks5);
			setAdapter(mAdapter);
			setOnItemClickListener(mItemClickListener);
		} else {
			Log.i("", "setBooks 444");
			mAdapter.setBooks(rcBooks5);
		}
	}

	private void gotoBookDetailActivity(int bookType, String bookID) {
		if (null != bookID) {
			Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
			intent.putExtra("bookId", bookID);
			intent.putExtra("bookType", bookType);
			getContext().startActivity(intent);
		}
	}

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

	@Override
	public void onDirectionChanged(int orientation) {
		initScreenView();
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Clears the flag before the children are laid out, which closes the measure window opened in
	 * onMeasure.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		onMeasure = false;
		if (mAdapter != null) {
			mAdapter.setOnMeasure(onMeasure);
		}
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * 设置GridView高度
	 * @param gridView
	 */
	public void setGridViewHeightBasedOnChildren(GridView gridView) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int rows;
		int columns = 0;
		int horizontalBorderHeight = 0;
		Class<?> clazz = gridView.getClass();
		// Reflection reads GridView's private requested column count and vertical spacing; if
		// either lookup throws, the trace is printed and both values keep their defaults of 0.
		try {
			// 利用反射，取得每行显示的个数
			Field column = clazz.getDeclaredField("mRequestedNumColumns");
			column.setAccessible(true);
			columns = (Integer) column.get(gridView);
			// 利用反射，取得横向分割线高度
			Field horizontalSpacing = clazz
					.getDeclaredField("mVerticalSpacing");
			horizontalSpacing.setAccessible(true);
			horizontalBorderHeight = (Integer) horizontalSpacing.get(gridView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 判断数据总数除以每行个数是否整除。不能整除说明有多余的项，行数要加1，不然会省略项。
		if (listAdapter.getCount() % columns > 0) {
			// For example, 5 items in 2 columns: 5 % 2 = 1, so rows = 5 / 2 + 1 = 3.
			rows = listAdapter.getCount() / columns + 1;
		} else {
			rows = listAdapter.getCount() / columns;
		}
		int totalHeight = 0;
		for (int i = 0; i < rows; i++) { // 只计算每项高度*行数
			// Adapter positions 0 to rows-1 are measured, one per row, each at an exact width of
			// the screen width divided by columns and with no limit on height.
			View listItem = listAdapter.getView(i, null, gridView);
			int widthSpec = View.MeasureSpec.makeMeasureSpec(
					AndroidUtils.getScreenWidthAndHeight(mContext)[0] / columns,
					View.MeasureSpec.EXACTLY);
			listItem.measure(widthSpec, View.MeasureSpec
					.makeMeasureSpec(widthSpec,
							View.MeasureSpec.UNSPECIFIED));

			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Rows are separated by rows-1 gaps: 3 rows with a spacing of 6 give the summed item
		// heights plus 12.
		params.height = totalHeight + horizontalBorderHeight * (rows - 1);
		// 重设GridView高度
		gridView.setLayoutParams(params);
	}

}
