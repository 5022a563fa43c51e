/*
 * Plain public-field holder for one book row: id, type, cover, name, price, sale, author,
 * publisher and comment views, and its BookItemView5.
 */
package com.galvovex.dps.main.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.main.adapter.view.BookItemView5;

public class BookViewHolder5 {
	public String bookId;
	public int bookType;
	public BookItemView5 bookView;
	public ImageView ivTextBookCover;
	public TextView tvName;
	public TextView tvType;
	public TextView tvSaleInfo;
	public TextView tvAuthorInfo;
	public TextView tvPrice1;
	public TextView tvPriceInfo1;
	public TextView tvAuthor;
	public TextView tvPublish;
	public TextView tvDiscountPrice;
	public TextView tvPublishInfo;
	public TextView tvCommentInfo;
 }
