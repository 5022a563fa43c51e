/*
 * Plain public-field holder for one book row: id, type, cover, name, price and discount views,
 * info labels, and its BookItemView3.
 */
package com.galvovex.dps.main.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.main.adapter.view.BookItemView3;

public class BookViewHolder3 {
	public String bookId;
	public int bookType;
	public BookItemView3 bookView;
	public ImageView ivTextBookCover;
	public TextView tvTextBookName;
	public TextView tvOrder;
	public TextView tvAuthor;
	public TextView tvPublish;
	public TextView tvType;
	public TextView tvPrice;
	public TextView tvDiscountPrice;
	public TextView tvPublishInfo;
	public TextView tvAuthorInfo;
 }
