/*
 * Fills one book row of a list from a SaleBook. The caller runs bindView first to look up the
 * cover, name, author and price views in the row and store them on the holder, then calls
 * setViewContent to load the cover from the book's URL and to set or hide each text. The object
 * also records the row position it was created for; updateViewPosition changes it and
 * getOldPosition returns it. getDefaultCover separately decodes a fallback cover bitmap chosen by
 * a type code.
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
import com.galvovex.dps.main.adapter.holder.BookViewHolder1;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.image.ImageDownLoader;
import com.galvovex.dps.utils.image.ImageWorker;

import java.text.DecimalFormat;

public class BookItemView1 {

	protected static final int ERROR = 0x000001;
	private SharedPreferences sp;
	public BookViewHolder1 mHolder;
	private Context mContext;
	private static final String TAG = "BookItemView";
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
	public BookItemView1(Context context, int position) {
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
	 * Must run before setViewContent on the same holder, because that method null-checks only the
	 * cover view and uses the name, author and price views directly.
	 */
	public void bindView(View convertView, BookViewHolder1 holder) {

		holder.ivTextBookCover = (ImageView) convertView
				.findViewById(R.id.iv_cover);
		holder.tvTextBookName = (TextView) convertView
				.findViewById(com.syteria.readerx.R.id.tv_name);
		holder.tvAuthor = (TextView) convertView
				.findViewById(R.id.tv_author);
		holder.tvPrice = (TextView) convertView
				.findViewById(R.id.tv_price);
		SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/**
	 * Picks a mark background for each listed type code; codes 7, 8 and any other unlisted value
	 * clear the background by passing resource id 0.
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
	public void setViewContent(SaleBook book, BookViewHolder1 holder,
			ImageWorker mImageDownloader) {
		mHolder = holder;

		Log.i("", "setBookTag bookname " + book.getSaleBookName());
		
		if (holder.ivTextBookCover != null) {
			ImageDownLoader.loadImageFromNet(book.getCoverUrl(), holder.ivTextBookCover, R.drawable.book_cover);
		}
		
		// INVISIBLE rather than GONE keeps the author view's space in the layout, so an empty
		// author does not shift the rest of the row.
		if(!StringUtil.isEmpty(book.getAuthor())){
			holder.tvAuthor.setVisibility(View.VISIBLE);
			holder.tvAuthor.setText(book.getAuthor());
		}else{
			holder.tvAuthor.setVisibility(View.INVISIBLE);
		}
		
		
		holder.tvPrice.setTextColor(Color.parseColor("#ff6600"));
		
		// A non-empty discount price replaces the list price, so a list price of "12" with a
		// discount of "9.9" shows only the discount.
		String price=book.getPrice();
		if(!StringUtil.isEmpty(book.getDiscountPrice())){
			price=book.getDiscountPrice();
		}
		if (!StringUtil.isEmpty(price)) {
			holder.tvPrice.setVisibility(View.VISIBLE);
			try {
				// Formats to two decimals, so "9.9" becomes "9.90"; a non-numeric value throws and
				// is handled by the catch below.
				DecimalFormat df = new DecimalFormat("0.00");
				price = df.format(Float.parseFloat(price));
				// Any value that rounds to zero, such as "0.004", is shown as the label 免费 and its
				// compound drawables are removed.
				if(!StringUtil.isEmpty(price)&&(price.equals("0.00"))){
					price = "免费";
					holder.tvPrice.setCompoundDrawables(null, null, null, null);
				}
				else if(DPSApplication.isPadTemp){
					holder.tvPrice.setCompoundDrawables(null, null, null, null);
					if(price!=null&&!price.contains("¥")&&!price.contains("免费")){
						price="¥ "+price;
					}
				}
				holder.tvPrice.setText(price);
			} catch (Exception e) {
				holder.tvPrice.setCompoundDrawables(null, null, null, null);
				holder.tvPrice.setText(price);
			}
		}else {
			// When both prices are empty, the view is hidden and its text cleared so that no
			// earlier value remains.
			holder.tvPrice.setVisibility(View.INVISIBLE);
			holder.tvPrice.setText("");
		}
		
		if (!StringUtil.isEmpty(book.getSaleBookName())) {
			holder.tvTextBookName.setText(book.getSaleBookName());
		} else {
			holder.tvTextBookName.setText("");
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
