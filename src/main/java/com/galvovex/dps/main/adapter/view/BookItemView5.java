/*
 * Fills one book cell of a detailed store list from a SaleBook: name, format alias, a main price
 * slot, a struck-through list price, author, publisher, rating, sales count and cover. bindView
 * must run first to look up every child view into the holder. setViewContent then writes the book
 * into those views and sets each view's visibility on every call, because holders are reused
 * across rows. The main slot shows the discount price or falls back to the list price, and the
 * list price is shown only when its text differs from the text in the main slot.
 */
package com.galvovex.dps.main.adapter.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.business.SaleBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.holder.BookViewHolder5;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.image.ImageDownLoader;
import com.galvovex.dps.utils.image.ImageWorker;

import java.text.DecimalFormat;

public class BookItemView5 {

	private static final String TAG = "BookItemView";
	/**
	 * Position the cell was last bound to; updateViewPosition replaces it when a reused view is
	 * shown for another row.
	 */
	private int mPosition;
	private Context mContext;
	public BookViewHolder5 mHolder;

	private SaleBook mBook;
	private SaleBookSQLiteDatabase mSqLiteDatabase;
	protected static final int ERROR = 1;

	public BookItemView5(Context context, int position) {
		super();
		mContext = context;
		mPosition = position;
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
	public void bindView(View view, BookViewHolder5 holder) {
		holder.ivTextBookCover = (ImageView) view.findViewById(R.id.iv_cover);
		// The tv_price view holds the main price (discount or fallback), while tv_price_1 holds
		// the list price that gets struck through.
		holder.tvDiscountPrice = (TextView) view.findViewById(R.id.tv_price); // 价格
		holder.tvPriceInfo1 = (TextView) view.findViewById(R.id.tv_price_info_1);// 定价
		holder.tvPrice1 = (TextView) view.findViewById(R.id.tv_price_1); // 定价
		holder.tvName = (TextView) view.findViewById(com.syteria.readerx.R.id.tv_name);
		holder.tvAuthor = (TextView) view.findViewById(R.id.tv_author);
		holder.tvAuthorInfo = (TextView) view.findViewById(R.id.tv_author_info);
		holder.tvPublish = (TextView) view.findViewById(R.id.tv_publish);
		holder.tvPublishInfo = (TextView) view
				.findViewById(R.id.tv_publish_info);
		holder.tvType = (TextView) view.findViewById(R.id.tv_type);
		holder.tvCommentInfo = (TextView) view
				.findViewById(R.id.tv_comment_info);
		holder.tvSaleInfo = (TextView) view.findViewById(R.id.tv_sale_info);
	}

	/**
	 * 设置控件内容
	 * 
	 * @param book
	 * @param holder
	 */
	public void setViewContent(SaleBook book, BookViewHolder5 holder,
			ImageWorker imageWorker) {
		mHolder = holder;

		// 名字
		if (StringUtil.isEmpty(book.getSaleBookName()) == false) {
			holder.tvName.setText(book.getSaleBookName());
		} else {
			holder.tvName.setText("");
		}

		String type = book.getGoodsFormAlias();
		if (StringUtil.isEmpty(type) == false) {
			holder.tvType.setVisibility(View.VISIBLE);
			holder.tvType.setText(type);
		} else {
			// GONE removes the type label's space entirely when the book has no format alias.
			holder.tvType.setVisibility(View.GONE);
			holder.tvType.setText("");
		}

		// 促销价
		String discountPrice = book.getDiscountPrice();
		String basePrice = book.getPrice();
		// With no discount, the list price fills the main slot, so a book priced "20" with no
		// promotion shows "¥ 20.00" there.
		if (StringUtil.isEmpty(discountPrice)) {
			discountPrice = basePrice;
		}
		if (StringUtil.isEmpty(discountPrice) == false) {
			holder.tvDiscountPrice.setVisibility(View.VISIBLE);

			try {
				final DecimalFormat format = new DecimalFormat("0.00");
				String price = format.format(Float.parseFloat(discountPrice));
				// Two-place formatting means any price that rounds to zero, such as "0", is shown
				// as free.
				if (StringUtil.isEmpty(price) == false && "0.00".equals(price)) {
					price = "免费";
					holder.tvDiscountPrice.setCompoundDrawables(null, null, null, null);

				} else {
					// Only tablets lose the compound drawables; the "¥ " prefix below is added on
					// every device.
					if (DPSApplication.isPadTemp) {
						holder.tvDiscountPrice.setCompoundDrawables(null, null, null, null);
					}
					if (price != null && !price.contains("¥") && !price.contains("免费")) {
						price = "¥ " + price;
					}
				}

				holder.tvDiscountPrice.setText(price);
			} catch (Exception e) { // 出现价格表示为 “3.00 ￥”等不规则格式
				holder.tvDiscountPrice.setCompoundDrawables(null, null, null, null);

				// The raw discount string is shown as is, without the "¥ " prefix.
				holder.tvDiscountPrice.setText(discountPrice);
			}
			// Strike-through applies whenever the discount slot is visible, even if the list price
			// is hidden. The flag is added to the paint's existing flags.
			holder.tvPrice1.getPaint().setFlags(holder.tvPrice1.getPaint().getFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		} else {
			holder.tvDiscountPrice.setVisibility(View.GONE);
		}

		// 原价，定价
		if (StringUtil.isEmpty(basePrice) == false) {
			// Compared as raw strings before formatting: "10" against "10" hides the list price,
			// but "10" against "10.00" does not, so both prices show.
			if (StringUtil.isEmpty(discountPrice) == false
					&& discountPrice.equals(basePrice)) {
				// 如果有促销，但是原价和促销一样
				holder.tvPriceInfo1.setVisibility(View.INVISIBLE);
				holder.tvPrice1.setVisibility(View.INVISIBLE);
			} else {
				holder.tvPriceInfo1.setVisibility(View.VISIBLE);
				holder.tvPrice1.setVisibility(View.VISIBLE);
				// The catch below may have stashed the label's original text in its tag and
				// blanked the label; restoring it here undoes that when a reused view gets a
				// parsable price.
				if (holder.tvPriceInfo1.getTag() instanceof CharSequence) {
					holder.tvPriceInfo1.setText((CharSequence) holder.tvPriceInfo1.getTag());
				}

				try {
					final DecimalFormat format = new DecimalFormat("0.00");

					basePrice = format.format(Float.parseFloat(basePrice));
					// A list price that rounds to "0.00" hides both the label and the value.
					if (StringUtil.isEmpty(basePrice) == false
							&& "0.00".equals(basePrice)) {
						holder.tvPriceInfo1.setVisibility(View.GONE);
						holder.tvPrice1.setVisibility(View.GONE);
					} else {
						holder.tvPrice1.setText(basePrice);
					}
				} catch (Exception e) { // 出现价格表示为 “3.00 ￥”等不规则格式
					holder.tvPrice1.setText(basePrice);
					// The tag is filled only once, so the first label text is kept even if this
					// branch runs on many binds.
					if (holder.tvPriceInfo1.getTag() == null) {
						holder.tvPriceInfo1.setTag(holder.tvPriceInfo1.getText());
					}
					holder.tvPriceInfo1.setText(""); // 对于出现格式为 “23.50元”，去除对应文字备注
				}
			}
		} else {
			holder.tvPrice1.setText("");
			holder.tvPrice1.setVisibility(View.INVISIBLE);
			holder.tvPriceInfo1.setVisibility(View.INVISIBLE);
		}

		// 作者/主编
		if (StringUtil.isEmpty(book.getAuthor()) == false) {
			holder.tvAuthor.setVisibility(View.VISIBLE);
			// The author caption is hidden in both branches; only the author name itself can show.
			holder.tvAuthorInfo.setVisibility(View.GONE);
			holder.tvAuthor.setText(book.getAuthor());
		} else {
			holder.tvAuthor.setText("");
			holder.tvAuthor.setVisibility(View.INVISIBLE);
			holder.tvAuthorInfo.setVisibility(View.GONE);
		}

		// 出版社
		if (StringUtil.isEmpty(book.getPublish()) == false) {
			holder.tvPublish.setVisibility(View.VISIBLE);
			holder.tvPublishInfo.setVisibility(View.GONE); // 去除出版社几个字
			holder.tvPublish.setText(book.getPublish());
		} else {
			holder.tvPublish.setVisibility(View.INVISIBLE);
			holder.tvPublishInfo.setVisibility(View.GONE);
			holder.tvPublish.setText("");
		}

		// 好评率
		String commentorRate = null;
		// A rating of "0%" counts as no rating.
		if (StringUtil.isEmpty(book.getGcommentCountRate()) == false
				&& !book.getGcommentCountRate().equals("0%")) {

			commentorRate = book.getGcommentCountRate() + "好评   ";
		}

		// The count is only appended when a rating exists; for example, rate "98%" and count "120"
		// give "98%好评   (120人)".
		if (StringUtil.isEmpty(book.getCommentCount()) == false
				&& commentorRate != null) {
			commentorRate += "(" + book.getCommentCount() + "人)";
		}

		if (commentorRate != null) {
			holder.tvCommentInfo.setVisibility(View.VISIBLE);
			holder.tvCommentInfo.setText(commentorRate);
		} else {
			holder.tvCommentInfo.setVisibility(View.GONE);
		}

		// 销量
		if (StringUtil.isEmpty(book.getSaleCount()) == false) {
			holder.tvSaleInfo.setVisibility(View.VISIBLE);
			// A count of "0" is still shown, since only an empty count hides the line.
			holder.tvSaleInfo.setText("销量 " + book.getSaleCount());
		} else {
			holder.tvSaleInfo.setVisibility(View.GONE);
		}

		// 封面
		if (holder.ivTextBookCover != null) {
			// The cover is only loaded when bindView found a cover view; book_cover is passed as
			// the placeholder.
			ImageDownLoader.loadImageFromNet(book.getCoverUrl(),
					holder.ivTextBookCover, R.drawable.book_cover);

		}
	}

	private SharedPreferences sp;

}
