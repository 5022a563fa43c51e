/*
 * Fills the same book row layout as CategoryBookListAdapter, but from
 * CategoryBookListBean.ItemData fields, with covers loaded through ImageDownLoader. Both prices
 * are first passed through Formater.formatPrice, and all later checks use the formatted strings.
 * Each price view is shown only when its formatted value is non-empty, and the exact text "0.00"
 * reads as free. Finally, equality of the two values decides whether the list price is hidden or
 * struck through.
 */
package com.galvovex.dps.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.CategoryBookListBean;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.image.ImageDownLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CategoryBookListNewAdapter extends GKBaseAdapter<CategoryBookListBean.ItemData> {

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	public CategoryBookListNewAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category_book_list, parent, false);
		}
		ImageView imageIv = ViewHolder.get(convertView, R.id.item_category_book_list_tv_image);
		TextView nameTv = ViewHolder.get(convertView, R.id.item_category_book_list_iv_name);
		TextView authorTv = ViewHolder.get(convertView, R.id.item_category_book_list_iv_author_info);
		TextView authorFrontTv = ViewHolder.get(convertView, R.id.item_category_book_list_iv_author);
		TextView pressInfoTv = ViewHolder.get(convertView, R.id.item_category_book_list_iv_press);
		TextView pressTv= ViewHolder.get(convertView, R.id.item_category_book_list_iv_press_info);
		TextView priceTv = ViewHolder.get(convertView, R.id.item_category_book_list_iv_standard_price);
		TextView discountPriceTV = ViewHolder.get(convertView, R.id.item_category_book_list_iv_discount_price);
		TextView goodsFormTv = ViewHolder.get(convertView, R.id.item_category_book_list_iv_goods_form);
		TextView commentTv = ViewHolder.get(convertView, R.id.tv_good_reputation);

		// The default cover is set first so a recycled row drops the previous book's image. The
		// same drawable is also given to the downloader as its placeholder.
		imageIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.book_cover));

		if(!TextUtils.isEmpty(mItemLists.get(position).resourceIconUrl)) {
			ImageDownLoader.loadImageFromNet(mItemLists.get(position).resourceIconUrl, imageIv, R.drawable.book_cover);
		}

		if(!TextUtils.isEmpty(mItemLists.get(position).resourceName)) {
			nameTv.setText(mItemLists.get(position).resourceName);
		} else {
			nameTv.setText("");
		}

		if(!TextUtils.isEmpty(mItemLists.get(position).resourceAuthor)) {
			authorTv.setVisibility(View.VISIBLE);
			authorFrontTv.setVisibility(View.GONE);
			authorTv.setText(mItemLists.get(position).resourceAuthor);
		} else {
			// INVISIBLE keeps the author line's space when there is no author, and the prefix
			// label stays hidden in both branches.
			authorTv.setVisibility(View.INVISIBLE);
			authorFrontTv.setVisibility(View.GONE);
		}

		pressInfoTv.setVisibility(View.GONE);

		if(!TextUtils.isEmpty(mItemLists.get(position).resourcePublishShowName)) {
			pressTv.setText(mItemLists.get(position).resourcePublishShowName);
		} else {
			pressTv.setText("");
		}
		
		
		// The visibility and equality checks below compare these formatted strings, not the raw
		// bean values.
		String basePrice = Formater.formatPrice(mItemLists.get(position).standardPrice);
		String discontPrice = Formater.formatPrice(mItemLists.get(position).discountPrice);
		
		
		

		if(!TextUtils.isEmpty(basePrice)	) {
            priceTv.setVisibility(View.VISIBLE);
			// A formatted list price of "0.00" shows just "免费", with no "定价:" prefix.
			if(basePrice.equals("0.00")) {
                priceTv.setText("免费");
			} else {
                priceTv.setText("定价:" + "¥" + basePrice);
			}
		}else{
			priceTv.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(discontPrice)) {
			discountPriceTV.setVisibility(View.VISIBLE);
			if(discontPrice.equals("0.00")) {
				discountPriceTV.setText("免费");
			} else {
				discountPriceTV.setText("¥" + discontPrice);
			}
		} else {
			discountPriceTV.setVisibility(View.GONE);
		}
		
		// With list "29.00" and discount "29.00", only the discount view shows. With list "39.00"
		// and discount "29.00", "定价:¥39.00" is struck through next to "¥29.00".
		if(discontPrice.equals(basePrice)) {
			priceTv.setVisibility(View.GONE);
		} else {
		    // Strike-through is added to the paint's other flags.
		    priceTv.getPaint().setFlags(priceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		

		if(!TextUtils.isEmpty(mItemLists.get(position).goods_form_alias)) {
            goodsFormTv.setVisibility(View.VISIBLE);
			goodsFormTv.setText(mItemLists.get(position).goods_form_alias);
		} else {
            goodsFormTv.setVisibility(View.INVISIBLE);
		}

		// The rating line is hidden when the count or rate is missing, or when the rate is exactly
		// "0%". Otherwise, rate "95%" and count "40" give "95%好评(40人)".
		if(TextUtils.isEmpty(mItemLists.get(position).commentCount) || TextUtils.isEmpty(mItemLists.get(position).commentCountGoodRate)) {
			commentTv.setText("0%" + "好评" + "(" + 0 + "人)");
            commentTv.setVisibility(View.INVISIBLE);
		} else {
			if(mItemLists.get(position).commentCountGoodRate.equals("0%")) {
                commentTv.setVisibility(View.INVISIBLE);
			} else {
                commentTv.setVisibility(View.VISIBLE);
                commentTv.setText(mItemLists.get(position).commentCountGoodRate + "好评" + "(" + mItemLists.get(position).commentCount + "人)");
            }
		}
		return convertView;
	}



}
