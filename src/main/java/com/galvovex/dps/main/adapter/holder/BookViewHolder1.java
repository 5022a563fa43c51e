/*
 * Plain public-field holder for one book row: the book's id and type, its cover and text views,
 * and a back reference to its BookItemView1.
 */
package com.galvovex.dps.main.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.main.adapter.view.BookItemView1;

public class BookViewHolder1 {
	public String bookId;
	public int bookType;
	public ImageView ivTextBookCover;
	public TextView tvTextBookName;
	public TextView tvOrder;
	public TextView tvAuthor;
	public TextView tvPublish;
	public TextView tvType;
	public TextView tvPrice;
	public BookItemView1 bookView;
 }
