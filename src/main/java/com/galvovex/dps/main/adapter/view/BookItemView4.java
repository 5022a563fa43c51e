/*
 * Fills one book cell of a store list in one of two layouts, chosen by the style string given to
 * the constructor: "style1" shows a cover with a resource-type tag, and any other style shows a
 * cover with name and author. bindView looks up the child views into the holder, and
 * setViewContent later writes a SaleBook into them. Each layout binds only its own views, so both
 * calls must run on the same object with the same style. Both layouts share the cover download and
 * the price label, which prefers the discount price and shows a price that rounds to zero as free.
 */
package com.galvovex.dps.main.adapter.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.business.SaleBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.holder.BookViewHolder4;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.utils.image.ImageDownLoader;
import com.galvovex.dps.utils.image.ImageWorker;

import java.text.DecimalFormat;

public class BookItemView4 {

	private static final String TAG = "BookItemView";
	/**
	 * Position the cell was last bound to; updateViewPosition overwrites it when a reused view is
	 * shown for another row.
	 */
	private int mPosition;
	private Context mContext;
	public BookViewHolder4 mHolder;

	private SaleBook mBook;
	private SaleBookSQLiteDatabase mSqLiteDatabase;
	protected static final int ERROR = 1;
	// 定义2种视图：封面左右排列("style1")，封面上下排列
	private String mStyle;

	public BookItemView4(Context context, int position, String style) {
		super();
		mContext = context;
		mPosition = position;
		mStyle = style;
		sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/**
	 * 类似adapter刷新后不再创建view，复用
	 * 
	 * @param position
	 */
	public void updateViewPosition(int position) {
		mPosition = position;
	}

	/**
	 * 获取原来的位置
	 * 
	 * @return
	 */
	public int getOldPosition() {
		return mPosition;
	}

	/**
	 * 初始化页面
	 * 
	 * @param view
	 */
	public void bindView(View view, BookViewHolder4 holder) {
		// The cover and price views exist in both layouts, so they are looked up before branching
		// on the style.
		holder.ivTextBookCover = (ImageView) view.findViewById(R.id.iv_cover);
		holder.tvPrice = (TextView) view.findViewById(R.id.tv_price); // 价格
		mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		if (mStyle.equals("style1")) { // 封面左右排列样式
			holder.ivTypeTag = (ImageView) view.findViewById(R.id.iv_type_tag);
			// bringToFront raises the tag above its sibling views so it is drawn over them.
			holder.ivTypeTag.bringToFront();
		} else {
			holder.tvName = (TextView) view.findViewById(com.syteria.readerx.R.id.tv_name);
			holder.tvAuthor = (TextView) view.findViewById(R.id.tv_author);
		}
	}

	/**
	 * Sets the tag's background from a type code. Codes 0 and 2 share one drawable, and any code
	 * without a case (such as 7, 8 or an unknown value) clears the background with resource 0, so
	 * a reused view does not keep an old tag.
	 */
	private void setBookTypeImg(int type, ImageView imgView) {
		// 9:PPT,2:dpub,1:PDF,4:video,3:audio,0:epub,5:image,6:报纸,7:报刊书,8:段包
		switch (type) {
		case 0:
			imgView.setBackgroundResource(R.drawable.tag_epub_dpub);
			break;
		case 1:
			imgView.setBackgroundResource(R.drawable.tag_pdf);
			break;
		case 2:
			imgView.setBackgroundResource(R.drawable.tag_epub_dpub);
			break;
		case 3:
			imgView.setBackgroundResource(R.drawable.audio_mark);
			break;
		case 4:
			imgView.setBackgroundResource(R.drawable.tag_video);
			break;
		case 5:
			imgView.setBackgroundResource(R.drawable.picture_mark);
			break;
		case 6:
			imgView.setBackgroundResource(R.drawable.paper_mark);
			break;
		case 9:
			imgView.setBackgroundResource(R.drawable.tag_ppt);
			break;
		default:
			imgView.setBackgroundResource(0);

			break;

		}
	}

	/**
	 * 设置控件内容
	 * 
	 * @param book
	 * @param holder
	 */
	public void setViewContent(SaleBook book, BookViewHolder4 holder,
			ImageWorker imageWorker) {
		mHolder = holder;

		if (mStyle.equals("style1")) { // 封面左右样式
			// The tag is only updated when the holder's bookType is 1 and the resource form is
			// non-null; otherwise the tag view keeps whatever it showed before.
			if (holder.bookType == 1 && book != null
					&& book.getResourceForm() != null) {
				int temp = FileHelper.getBooksType(book.getResourceForm());
				setBookTypeImg(temp, holder.ivTypeTag);
			}
		} else { // 封面上下样式
			// 名字
			if (StringUtil.isEmpty(book.getSaleBookName()) == false) {
				holder.tvName.setText(book.getSaleBookName());
			} else {
				holder.tvName.setText("");
			}

			// 作者
			if (StringUtil.isEmpty(book.getAuthor()) == false) {
				holder.tvAuthor.setVisibility(View.VISIBLE);
				holder.tvAuthor.setText(book.getAuthor());
			} else {
				holder.tvAuthor.setText("");
				// INVISIBLE rather than GONE keeps the space the author line takes.
				holder.tvAuthor.setVisibility(View.INVISIBLE);
			}
		}
		Log.i("", "setBookTag bookname " + book.getSaleBookName());
		// 封面
		if (holder.ivTextBookCover != null) {
			ImageDownLoader.loadImageFromNet(book.getCoverUrl(),
					holder.ivTextBookCover, R.drawable.book_cover);

		}

		// 价格
		String price = book.getPrice();
		if (StringUtil.isEmpty(book.getDiscountPrice()) == false) {
			price = book.getDiscountPrice();
		}
		// The colour is set again on every bind, so a reused view always shows the same price
		// colour.
		holder.tvPrice.setTextColor(Color.parseColor("#ff6600"));
		if (StringUtil.isEmpty(price) == false) {
			holder.tvPrice.setVisibility(View.VISIBLE);
			try {
				final DecimalFormat format = new DecimalFormat("0.00");

				// Formatting with "0.00" rounds to two places, so "0.001" becomes "0.00" and is
				// then shown as free.
				price = format.format(Float.parseFloat(price));
				if (StringUtil.isEmpty(price) == false && "0.00".equals(price)) {
					price = "免费";
					holder.tvPrice.setCompoundDrawables(null, null, null, null);
				} else if (DPSApplication.isPadTemp) // 平板
				{
					holder.tvPrice
							.setCompoundDrawables(null, null, null, null);
					if (price != null && !price.contains("¥")
							&& !price.contains("免费"))
						price = "¥ " + price;
				}
				holder.tvPrice.setText(price);
			} catch (Exception e) { // 出现价格表示为 “3.00 ￥”等不规则格式
				// Any string Float.parseFloat rejects lands here and is shown unchanged, without
				// drawables.
				holder.tvPrice.setCompoundDrawables(null, null, null, null);
				holder.tvPrice.setText(price);
			}
		} else {
			holder.tvPrice.setText("");
			holder.tvPrice.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Picks a placeholder cover by book type code (7, 8 and 6 have their own drawables; anything
	 * else uses the generic cover) and decodes a new Bitmap from resources on each call.
	 */
	public Bitmap getDefaultCover(int bookType) {
		int resId;
		if (bookType == 7) {
			resId = R.drawable.multifiles_cover;
		} else if (bookType == 8) {
			resId = R.drawable.multibooks_00;
		} else if (bookType == 6) {
			resId = R.drawable.exam;
		} else {
			resId = R.drawable.book_cover;
		}
		return BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	private SharedPreferences sp;

}
