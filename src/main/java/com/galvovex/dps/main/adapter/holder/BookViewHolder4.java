/*
 * Plain public-field holder for one book row: id, type, cover and type-tag images, name, author
 * and price views, and its BookItemView4.
 */
package com.galvovex.dps.main.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.main.adapter.view.BookItemView4;

public class BookViewHolder4 {
	public String bookId;
	public int bookType;
	public BookItemView4 bookView;
	public ImageView ivTextBookCover;
	public TextView tvName;
	public TextView tvAuthor;
	public TextView tvPrice;
	public ImageView ivTypeTag;
	public TextView tvAuthorInfo;
 }
