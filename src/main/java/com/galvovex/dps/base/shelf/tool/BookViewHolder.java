/*
 * Holds one shelf cell's child views and the id of the book the cell currently shows. It is stored
 * as the cell's tag, and BookHandler compares boodID with a message's book id to skip cells that
 * were recycled for another book.
 */
package com.galvovex.dps.base.shelf.tool;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.dps.base.shelf.view.BookItemView;
import com.galvovex.dps.utils.progress.ArcProgress;

public class BookViewHolder {
    public boolean isSelected =false;
	public BookItemView bookView;
	public ImageView btnDownloadState;
	public ImageView imgMultiBooksUpdate;
	public ImageView imgbookType;
	public TextView txtTextBookName;
	public TextView txtTextAuthor;
	public TextView txtTextFileSize;
	public TextView txtTextFilesCount;
	public String boodID;
	public TextView txtDownloadState;
	public TextView txtDownloadState_btn;
	public ImageView imgTextBookCover;
	public ImageView imgSelected;
	public View printing;
	public ProgressBar progress;
	public ArcProgress arcProgress;
	public View bntPrinting;
	
}
