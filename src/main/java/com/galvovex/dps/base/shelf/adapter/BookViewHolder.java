/*
 * View references cached for one book cell in grid mode, plus the id of the book the cell was
 * built for.
 */
package com.galvovex.dps.base.shelf.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.dps.base.shelf.view.BookItemView;

/** 
 * 网格视图View缓存
 * 
 */
public class BookViewHolder {
	public BookItemView bookView;// 书籍视图
	public ImageView imgTextBookCover;// 书籍封面
	public TextView txtTextBookName;// 书籍名称
	public ImageView imgSelected;// 选中标记
	public boolean isSelected = false;// 是否选中
	public ProgressBar proggressBar;// 下载进度
	public ImageView imgBookTag;// 图书标签
	public ImageView btnDownloadState;

	/**
	 * Book id of the bound cell, used to find a book's view.
	 */
	public String boodID;
}
