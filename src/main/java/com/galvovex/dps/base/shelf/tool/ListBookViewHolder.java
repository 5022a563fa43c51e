/*
 * Holds the views and state of one book cell in the list-mode shelf and is stored as the cell's
 * view tag. ListBookHandler reads boodID from it to confirm that a recycled cell still shows the
 * book a message refers to.
 */
package com.galvovex.dps.base.shelf.tool;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.dps.base.shelf.view.BookItemViewListMode;

/**
 * 书籍对应的View容器类
 *
 */
public class ListBookViewHolder {

	/**
	 * 封装书籍视图层次的控件
	 */
	public ImageView imgSelected;
	public ImageView imgTextBookCover;
	public ImageView imgTextBookCover1;
	public ImageView imgBookTag;
	public ImageView imgbookType;
	public ImageView btnDownloadState;
	public ProgressBar proggressBar;
	public TextView txtTextBookName;
	public TextView txtTextAuthor;
	public TextView txtTextFilesCount;
	public TextView txtTextFileSize;
	public TextView txtTextReadProgress;
	/**
	 * 书籍是否被选中
	 */
	public boolean isSelected = false;
	/**
	 * Compared with the message's obj string in ListBookHandler.
	 */
	public String boodID;

	public BookItemViewListMode bookView;

	public ListBookViewHolder() {

	}

}
