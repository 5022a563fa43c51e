/*
 * Plain public-field holder for one book row: id, type, cover and text views, including discount
 * price and info labels, plus its BookItemView2.
 */
package com.galvovex.dps.main.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.main.adapter.view.BookItemView2;

public class BookViewHolder2 {
	public String bookId;
	public int bookType;
	public BookItemView2 bookView;
	public ImageView ivTextBookCover;
	public TextView tvTextBookName;
	public TextView tvOrder;
	public TextView tvAuthor;
	public TextView tvPublish;
	public TextView tvType;
	public TextView tvPrice;
	public TextView tvDiscountPrice;
	public TextView tvPriceInfo;
	public TextView tvPublishInfo;
	public TextView tvAuthorInfo;
 }
