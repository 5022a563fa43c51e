/*
 * Fills one book row with a cover, name, author, discount and list price, publisher, order number
 * and form alias, without a price info label. bindView must run first so the holder holds the
 * layout's views; setViewContent then sets each view's text and visibility. A present discount is
 * shown with a "¥ " prefix, or as 免费 when it is zero, and it strikes through the list price. The
 * list price is hidden when it formats to zero or matches the discount. The recorded position and
 * getDefaultCover do not depend on the binding.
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
import com.galvovex.dps.main.adapter.holder.BookViewHolder3;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.image.ImageDownLoader;
import com.galvovex.dps.utils.image.ImageWorker;

import java.text.DecimalFormat;

public class BookItemView3 {

	protected static final int ERROR = 0x000001;
	private SharedPreferences sp;
	public BookViewHolder3 mHolder;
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
	public BookItemView3(Context context, int position) {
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
	 * Must precede setViewContent on the same holder, which null-checks only the cover view. The
	 * list price view is the layout's tv_price_1 and the discount view is its tv_price.
	 */
	public void bindView(View convertView, BookViewHolder3 holder) {

		holder.ivTextBookCover = (ImageView) convertView
				.findViewById(R.id.iv_cover);
		holder.tvTextBookName = (TextView) convertView
				.findViewById(com.syteria.readerx.R.id.tv_name);
		holder.tvAuthor = (TextView) convertView
				.findViewById(R.id.tv_author);
		holder.tvAuthorInfo = (TextView) convertView
				.findViewById(R.id.tv_author_info);
		holder.tvPrice = (TextView) convertView
				.findViewById(R.id.tv_price_1);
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
		SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/**
	 * Sets a mark background for each listed type code; codes 7, 8 and any other unlisted value
	 * clear it with resource id 0.
	 */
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
	public void setViewContent(SaleBook book, BookViewHolder3 holder,
			ImageWorker mImageDownloader) {
		mHolder = holder;

		Log.i("", "setBookTag bookname " + book.getSaleBookName());
		
		if (holder.ivTextBookCover != null) {
			ImageDownLoader.loadImageFromNet(book.getCoverUrl(), holder.ivTextBookCover, R.drawable.book_cover);
		}
		
		if(!StringUtil.isEmpty(book.getAuthor())){
			holder.tvAuthor.setVisibility(View.VISIBLE);
			holder.tvAuthorInfo.setVisibility(View.GONE);
			holder.tvAuthor.setText(book.getAuthor());
			// The colour is set only in this branch; when the author is empty the view is
			// invisible, so its colour is not seen.
			holder.tvAuthor.setTextColor(Color.BLACK);
		}else{
			holder.tvAuthor.setText("");
			holder.tvAuthor.setVisibility(View.INVISIBLE);
			holder.tvAuthorInfo.setVisibility(View.GONE);
		}
		
		
		holder.tvDiscountPrice.setTextColor(Color.parseColor("#ff6600"));
		if (!StringUtil.isEmpty(book.getDiscountPrice())) {
			holder.tvDiscountPrice.setVisibility(View.VISIBLE);
			try {
				DecimalFormat df = new DecimalFormat("0.00");
				String price=df.format(Float.parseFloat(book.getDiscountPrice()));
				// A discount that formats to "0.00" is shown as 免费, and in this case the view's
				// compound drawables are left in place.
				if(!StringUtil.isEmpty(price)&&(price.equals("0.00"))){
					price = "免费";
				}
				else{
					if(DPSApplication.isPadTemp){
						holder.tvDiscountPrice.setCompoundDrawables(null, null, null, null);
					}
					// The formatted number never contains "¥", so the prefix is always added; for
					// example, "9.9" becomes "¥ 9.90".
					price="¥ "+price;
				}
				holder.tvDiscountPrice.setText(price);
			} catch (Exception e) {
				// A non-numeric discount is shown exactly as stored.
				holder.tvDiscountPrice.setText(book.getDiscountPrice());
			}
			// setPaintFlags goes through the TextView, so the view redraws. OR adds the
			// strike-through here, and AND with the inverted flag below removes it; both keep the
			// other flags.
			holder.tvPrice.setPaintFlags(
					holder.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}else {
			holder.tvDiscountPrice.setVisibility(View.GONE);
			holder.tvPrice.setPaintFlags(
					holder.tvPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		
		// Clearing an empty name prevents text from an earlier bind from staying on the row.
		if (!StringUtil.isEmpty(book.getSaleBookName())) {
			holder.tvTextBookName.setText(book.getSaleBookName());
		} else {
			holder.tvTextBookName.setText("");
		}
		

		
		if (!StringUtil.isEmpty(book.getPrice())) {
			holder.tvPrice.setVisibility(View.VISIBLE);
			try {
				DecimalFormat df = new DecimalFormat("0.00");
				String price=df.format(Float.parseFloat(book.getPrice()));
				if(!StringUtil.isEmpty(price)){
					// A list price of zero is removed from the layout with GONE instead of
					// printing "0.00".
					if(price.equals("0.00")){
						holder.tvPrice.setVisibility(View.GONE);
					}
					else{
						if(StringUtil.isEmpty(book.getDiscountPrice())){
							holder.tvPrice.setText(price);
						}else{
							// an unparsable discount price still shows the formatted list price
							try {
								String discountPrice=df.format(Float.parseFloat(book.getDiscountPrice()));
								// The comparison uses the formatted strings: "8" and "8.00" both
								// give "8.00", so the list price is hidden.
								if(price.equals(discountPrice)){
									holder.tvPrice.setVisibility(View.GONE);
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
				// A non-numeric list price is shown as stored, without comparison to the discount.
				holder.tvPrice.setText(book.getPrice());
			}
		}else {
			holder.tvPrice.setText("");
			// An empty list price is cleared, and INVISIBLE keeps its space in the row.
			holder.tvPrice.setVisibility(View.INVISIBLE);
		}
		
		if(!StringUtil.isEmpty(book.getPublish())){
			holder.tvPublish.setVisibility(View.VISIBLE);
			holder.tvPublishInfo.setVisibility(View.GONE);
			holder.tvPublish.setText(book.getPublish());
		}else{
			// An empty publisher keeps its space through INVISIBLE; the info label is GONE in both
			// branches.
			holder.tvPublish.setVisibility(View.INVISIBLE);
			holder.tvPublishInfo.setVisibility(View.GONE);
			holder.tvPublish.setText("");
		}
		if(!StringUtil.isEmpty(book.getOrderNo())){
			holder.tvOrder.setText(book.getOrderNo());
		}else{
			holder.tvOrder.setText("");
		}
		
		// The form alias view is cleared and GONE when empty, so it takes no space.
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
	 * cover; each call decodes a new Bitmap.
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
