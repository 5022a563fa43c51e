/*
 * Fills one book row that shows a list price and a discount price side by side, along with the
 * author, publisher, order number and form alias. bindView must run first to look up the views and
 * store them on the holder; setViewContent then loads the cover and sets each view's text and
 * visibility. When a discount exists, it appears in its own view and the list price view gets a
 * strike-through. The list price is hidden when it formats to zero or equals the discount. The
 * recorded position and getDefaultCover's type-code lookup do not depend on the binding.
 */
package com.galvovex.dps.main.adapter.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.business.SaleBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.holder.BookViewHolder2;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.image.ImageDownLoader;
import com.galvovex.dps.utils.image.ImageWorker;

import java.text.DecimalFormat;

public class BookItemView2 {

	protected static final int ERROR = 0x000001;
	private SharedPreferences sp;
	public BookViewHolder2 mHolder;
	private Context mContext;
	private static final String TAG = "BookItemView2";
	private SaleBook mBook;
	private int mPosition;
	/**
	 * 本地数据库
	 */
	private SaleBookSQLiteDatabase mSqLiteDatabase;

	/**
	 * 记录的上一次刷新的位置
	 * 
	 * @param context
	 * @param position
	 */
	public BookItemView2(Context context, int position) {
		mContext = context;
		mPosition = position;
		sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	public void updateViewPosition(int position) {
		mPosition = position;
	}

	/**
	 * 取得此时记录的位置
	 * 
	 * @return
	 */
	public int getOldPosition() {
		return mPosition;
	}

	/**
	 * style must be non-null, and Constant.ARRAY_MODULE_STYLES must hold at least four entries
	 * because its fourth entry is read. A match hides the order view, and setViewContent sets that
	 * view's text but never its visibility.
	 */
	public void bindView(View convertView, BookViewHolder2 holder, String style) {

		holder.ivTextBookCover = (ImageView) convertView
				.findViewById(R.id.iv_cover);
		holder.tvTextBookName = (TextView) convertView
				.findViewById(com.syteria.readerx.R.id.tv_name);
		holder.tvAuthor = (TextView) convertView
				.findViewById(R.id.tv_author);
		holder.tvAuthorInfo = (TextView) convertView
				.findViewById(R.id.tv_author_info);
		// The discount goes into the layout's tv_price and the list price into tv_price_1; the
		// strike-through in setViewContent depends on this pairing.
		holder.tvDiscountPrice = (TextView) convertView
				.findViewById(R.id.tv_price);
		holder.tvPublish = (TextView) convertView
				.findViewById(R.id.tv_publish);
		holder.tvPublishInfo = (TextView) convertView
				.findViewById(R.id.tv_publish_info);
		holder.tvOrder = (TextView) convertView
				.findViewById(R.id.tv_order);
		holder.tvType= (TextView) convertView
				.findViewById(R.id.tv_type);
		holder.tvPrice= (TextView) convertView
				.findViewById(R.id.tv_price_1);
		holder.tvPriceInfo= (TextView) convertView
				.findViewById(R.id.tv_price_info_1);
		SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		if(style.equals(Constant.ARRAY_MODULE_STYLES.get(3))){
			holder.tvOrder.setVisibility(View.GONE);
		}

	}

	private void setBookTypeImg(int pubType, ImageView imgBookType) {
		switch (pubType) {
		case 0:
			imgBookType.setBackgroundResource(R.drawable.dpub_mark);
			break;
		case 1:
			imgBookType.setBackgroundResource(R.drawable.pdf_mark);
			break;
		case 2:
			imgBookType.setBackgroundResource(R.drawable.epub_mark);
			break;
		case 3:
			imgBookType.setBackgroundResource(R.drawable.audio_mark);
			break;
		case 4:
			imgBookType.setBackgroundResource(R.drawable.video_mark);
			break;
		case 5:
			imgBookType.setBackgroundResource(R.drawable.picture_mark);
			break;
		case 6:
			imgBookType.setBackgroundResource(R.drawable.paper_mark);
			break;
		case 9:
			imgBookType.setBackgroundResource(R.drawable.ppt_mark);
			break;
		default:
			imgBookType.setBackgroundResource(0);
			break;
		}
	}

	/**
	 * 表格中要显示的内容
	 * 
	 * @param book
	 */
	public void setViewContent(SaleBook book, BookViewHolder2 holder,
			ImageWorker mImageDownloader) {
		mHolder = holder;

		Log.i("", "setBookTag bookname " + book.getSaleBookName());
		
		if (holder.ivTextBookCover != null) {
			ImageDownLoader.loadImageFromNet(book.getCoverUrl(), holder.ivTextBookCover, R.drawable.book_cover);
		}
		holder.tvTextBookName.setText(book.getSaleBookName());
		if(!StringUtil.isEmpty(book.getAuthor())){
			holder.tvAuthor.setVisibility(View.VISIBLE);
			holder.tvAuthorInfo.setVisibility(View.GONE);
			holder.tvAuthor.setText(book.getAuthor());
		}else{
			holder.tvAuthor.setText("");
			holder.tvAuthor.setVisibility(View.INVISIBLE);
			holder.tvAuthorInfo.setVisibility(View.GONE);
		}
		
		
		holder.tvDiscountPrice.setTextColor(Color.parseColor("#ff6600"));
		// This branch runs for any non-empty discount string, whether it is numeric or not.
		if (!StringUtil.isEmpty(book.getDiscountPrice())) {
			holder.tvDiscountPrice.setVisibility(View.VISIBLE);
			try {
				DecimalFormat df = new DecimalFormat("0.00");
				String price=df.format(Float.parseFloat(book.getDiscountPrice()));
				// A discount that formats to "0.00" is shown as 免费 with no compound drawables.
				if(!StringUtil.isEmpty(price)&&(price.equals("0.00"))){
					price = "免费";
					holder.tvDiscountPrice.setCompoundDrawables(null, null, null, null);
				}
				else{
					// A non-zero discount always gets the "¥ " prefix, so "9.9" becomes "¥ 9.90";
					// the pad flag only decides whether drawables are also removed.
					if(DPSApplication.isPadTemp){
						holder.tvDiscountPrice.setCompoundDrawables(null, null, null, null);
					}
					if(!price.contains("¥")){
						price="¥ "+price;
					}
				}
				holder.tvDiscountPrice.setText(price);
			} catch (Exception e) {
				// A non-numeric discount is shown exactly as stored.
				holder.tvDiscountPrice.setText(book.getDiscountPrice());
			}
			// OR-ing in the flag adds the strike-through while keeping the paint's other flags. It
			// is applied whenever a discount string exists, even if the list price is hidden
			// further down.
			holder.tvPrice.getPaint().setFlags(
					holder.tvPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}else {
			holder.tvDiscountPrice.setVisibility(View.GONE);
			// AND-ing with the inverted flag removes a strike-through left over from an earlier
			// bind and leaves the other paint flags untouched.
			holder.tvPrice.getPaint().setFlags(
					holder.tvPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
		if (!StringUtil.isEmpty(book.getPrice())) {
			holder.tvPrice.setVisibility(View.VISIBLE);
			holder.tvPriceInfo.setVisibility(View.VISIBLE);
			try {
				DecimalFormat df = new DecimalFormat("0.00");
				String price=df.format(Float.parseFloat(book.getPrice()));
				if(!StringUtil.isEmpty(price)){
					// A list price of zero hides both the price and its info label instead of
					// printing "0.00".
					if(price.equals("0.00")){
						holder.tvPrice.setVisibility(View.GONE);
						holder.tvPriceInfo.setVisibility(View.GONE);
					}
					else{
						if(StringUtil.isEmpty(book.getDiscountPrice())){
							holder.tvPrice.setText(price);
						}else{
							// an unparsable discount price shows the list price as is
							try {
								String discountPrice=df.format(Float.parseFloat(book.getDiscountPrice()));
								// The comparison uses the formatted strings: a list price of "10"
								// and a discount of "10.0" both give "10.00", so the redundant
								// list price is hidden along with its label.
								if(price.equals(discountPrice)){
									holder.tvPrice.setVisibility(View.GONE);
									holder.tvPriceInfo.setVisibility(View.GONE);
								}
								else {
									holder.tvPrice.setText(price);
								}
							} catch (Exception e) {
								holder.tvPrice.setText(price);
							}
						}
					}
					
				}
			} catch (Exception e) {
				// A non-numeric list price is shown as stored, and it is not compared with the
				// discount.
				holder.tvPrice.setText(book.getPrice());
			}
		}else {
			// An empty list price is cleared, and INVISIBLE keeps its space in the row.
			holder.tvPrice.setText("");
			holder.tvPrice.setVisibility(View.INVISIBLE);
		}
		
		if(!StringUtil.isEmpty(book.getPublish())){
			holder.tvPublish.setVisibility(View.VISIBLE);
			holder.tvPublishInfo.setVisibility(View.GONE);
			holder.tvPublish.setText(book.getPublish());
		}else{
			// An empty publisher collapses the publisher text with GONE, while INVISIBLE keeps the
			// space of its info label.
			holder.tvPublish.setText("");
			holder.tvPublishInfo.setVisibility(View.INVISIBLE);
			holder.tvPublish.setVisibility(View.GONE);
		}
		
		if(!StringUtil.isEmpty(book.getOrderNo())){
			holder.tvOrder.setText(book.getOrderNo());
		}else{
			holder.tvOrder.setText("");
		}
		
		// The form alias view is shown only when the alias is non-empty; otherwise it is cleared
		// and GONE, so it takes no space.
		if(!StringUtil.isEmpty(book.getGoodsFormAlias())){
			holder.tvType.setText(book.getGoodsFormAlias());
			holder.tvType.setVisibility(View.VISIBLE);
		}else{
			holder.tvType.setText("");
			holder.tvType.setVisibility(View.GONE);
		}

	}
	
	
	
	/**
	 * Codes 7, 8 and 6 each select their own drawable, and every other code selects the plain book
	 * cover; each call decodes a fresh Bitmap from resources.
	 */
	public Bitmap getDefaultCover(int newspaperType) {
		int defaultCoverID;
		
		if(newspaperType==7){
			defaultCoverID = R.drawable.multifiles_cover;
		}else if(newspaperType==8){
			defaultCoverID = R.drawable.multibooks_00;
		}else if(newspaperType==6){
			defaultCoverID = R.drawable.exam;
		}
		else{
			defaultCoverID = R.drawable.book_cover;
		}
		return BitmapFactory.decodeResource(mContext.getResources(),
				defaultCoverID);
	}

}
