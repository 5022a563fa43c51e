/*
 * Fills one book row from CategoryBookList.ItemData: cover, name, author, publisher, list and
 * discount prices, goods form and a good-rating summary. Rows are recycled through convertView and
 * ViewHolder, so each field sets its text or visibility in every branch to clear what a previous
 * book left behind. Prices are compared as strings, and the exact text "0.00" means free. Which of
 * the two price views shows, and whether the list price is struck through, depends on which prices
 * exist and whether they match.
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
import com.galvovex.dps.main.bean.CategoryBookList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CategoryBookListAdapter extends GKBaseAdapter<CategoryBookList.ItemData> {

	/**
	 * Shared by all rows: images are cached in memory and on disk and decoded as RGB_565, 2 bytes
	 * per pixel with no alpha, half the memory of ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	public CategoryBookListAdapter(Context context) {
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

		// Reset to the default cover first so a recycled row does not keep the previous book's
		// image when this item has no URL or before the new image arrives.
		imageIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.book_cover));

		if(!TextUtils.isEmpty(mItemLists.get(position).iconUrl)) {
			// The loader replaces the placeholder once the image is available, using the caching
			// options above.
			ImageLoader.getInstance().displayImage("" + mItemLists.get(position).iconUrl, imageIv, options);
		}

		if(!TextUtils.isEmpty(mItemLists.get(position).merchandiseName)) {
			nameTv.setText(mItemLists.get(position).merchandiseName);
		} else {
			nameTv.setText("");
		}

		// The author prefix label is hidden in both branches. INVISIBLE rather than GONE keeps the
		// row's layout space when there is no author.
		if(!TextUtils.isEmpty(mItemLists.get(position).authorInfor)) {
			authorTv.setVisibility(View.VISIBLE);
			authorFrontTv.setVisibility(View.GONE);
			authorTv.setText(mItemLists.get(position).authorInfor);
		} else {
			authorTv.setVisibility(View.INVISIBLE);
			authorFrontTv.setVisibility(View.GONE);
		}

		// The press label is always hidden, so pressTv shows the publisher name on its own.
		pressInfoTv.setVisibility(View.GONE);

		if(!TextUtils.isEmpty(mItemLists.get(position).publishShowName)) {
			pressTv.setText(mItemLists.get(position).publishShowName);
		} else {
			pressTv.setText("");
		}

		if(mItemLists.get(position).standardPrice != null && !TextUtils.isEmpty(mItemLists.get(position).standardPrice)	) {
            priceTv.setVisibility(View.VISIBLE);
			// Only the exact string "0.00" counts as free here, so "0" or "0.0" would still show
			// as a price. A free list price never gets a strike-through.
			if(mItemLists.get(position).standardPrice.equals("0.00")) {
                priceTv.getPaint().setFlags(priceTv.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                priceTv.setText("免费");
			} else {
				if(mItemLists.get(position).discountPrice != null && !TextUtils.isEmpty(mItemLists.get(position).discountPrice)) {
					if(!mItemLists.get(position).standardPrice.equals("0.00")) {
                        // The list price is struck through only when a discount exists.
                        priceTv.getPaint().setFlags(priceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}
				} else {
                    // Clearing the flag removes any strike-through left by a recycled row.
                    priceTv.getPaint().setFlags(priceTv.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				}
                // For example, a standardPrice of "29.00" is shown as "定价:¥29.00".
                priceTv.setText("定价:" + "¥" + mItemLists.get(position).standardPrice);
			}
		}
		// With a discount, the discount view shows it, or 免费 (free) when the list price is "0.00".
		// The list price is hidden when the discount equals the list price, with or without a
		// leading "¥", e.g. discount "29.00" and list "29.00".
		if(mItemLists.get(position).discountPrice != null && !TextUtils.isEmpty(mItemLists.get(position).discountPrice) ) {
			if(!TextUtils.isEmpty(mItemLists.get(position).standardPrice) && mItemLists.get(position).standardPrice.equals("0.00")) {
				discountPriceTV.setText("免费");
			} else {
				discountPriceTV.setText("¥" + mItemLists.get(position).discountPrice);
			}
            discountPriceTV.setVisibility(View.VISIBLE);
		    // This visibility overrides the one set in the list-price block above, so the last
		    // check decides. For example, discount "25.00" against list "29.00" keeps the
		    // struck-through list price visible.
		    if(mItemLists.get(position).discountPrice.equals(mItemLists.get(position).standardPrice) || mItemLists.get(position).discountPrice.equals("¥" + mItemLists.get(position).standardPrice)) {
                priceTv.setVisibility(View.GONE);
            } else {
                priceTv.setVisibility(View.VISIBLE);
            }
		} else {
            // Without a discount, the list price moves into the discount view and the list-price
            // view is hidden. A missing list price leaves the discount view empty.
            discountPriceTV.setVisibility(View.VISIBLE);
            priceTv.setVisibility(View.GONE);
			// Unlike the block above, a list price that already reads "免费" is also treated as
			// free.
			if("免费".equals(mItemLists.get(position).standardPrice) || "0.00".equals(mItemLists.get(position).standardPrice)) {
                discountPriceTV.setText("免费");
			} else {
                // For example, "35.00" becomes "¥35.00".
                discountPriceTV.setText(TextUtils.isEmpty(mItemLists.get(position).standardPrice) ? "" : "¥" + mItemLists.get(position).standardPrice);
            }
		}


		if(!TextUtils.isEmpty(mItemLists.get(position).goods_form_alias)) {
            goodsFormTv.setVisibility(View.VISIBLE);
			goodsFormTv.setText(mItemLists.get(position).goods_form_alias);
		} else {
            goodsFormTv.setVisibility(View.INVISIBLE);
		}

		// With no count or no rate the line is hidden, and the zero text is set so a recycled row
		// never shows stale figures if made visible. INVISIBLE keeps its space.
		if(TextUtils.isEmpty(mItemLists.get(position).commentCount) || TextUtils.isEmpty(mItemLists.get(position).gcommentCountRate)) {
			commentTv.setText("0%" + "好评" + "(" + 0 + "人)");
            commentTv.setVisibility(View.INVISIBLE);
		} else {
			// A rate of exactly "0%" is hidden too. Otherwise rate "98%" and count "120" render as
			// "98%好评(120人)".
			if(mItemLists.get(position).gcommentCountRate.equals("0%")) {
                commentTv.setVisibility(View.INVISIBLE);
			} else {
                commentTv.setVisibility(View.VISIBLE);
                commentTv.setText(mItemLists.get(position).gcommentCountRate + "好评" + "(" + mItemLists.get(position).commentCount + "人)");
            }
		}
		return convertView;
	}



}
