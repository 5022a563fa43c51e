/*
 * Fills one row of a list-mode bookshelf from a TextBook record and the local textbook database. A
 * caller first calls bindView to cache the row's child views in a ListBookViewHolder and set their
 * visibility. It then calls setViewContent to fill in the cover, type marker and name, plus either
 * a child count or the format, progress and author text. Books of type 7 or 8 are shown as
 * packages whose child count comes from the database, and other types show per-file details. The
 * isLocalShelf flag given at construction decides whether the update tag can appear and which
 * query counts package children.
 */
package com.galvovex.dps.base.shelf.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.tool.ListBookHandler;
import com.galvovex.dps.base.shelf.tool.ListBookViewHolder;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.image.ImageDownLoader;
import com.galvovex.dps.utils.image.ImageWorker;

import java.util.ArrayList;

import org.oblefen.db.BookSettingsSQLiteDatabase;
import org.oblefen.db.NoteRecordSQLiteDatabase;

public class BookItemViewListMode {
    /**
     * Last non-package book passed to setViewContent; package rows leave it unchanged.
     */
    private TextBook mBook;
    /**
     * Position given at construction or by updateViewPosition; getOldPosition returns it as
     * stored.
     */
    private int mPosition;
    private Context mContext = null;
    /**
     * Set by each setViewContent call to the holder it fills.
     */
    public ListBookViewHolder mHolder = null;
    protected static final int ERROR = 1;
    private SharedPreferences sp;
    /**
     * True for the local shelf, false for the cloud shelf; it changes setBookTag and the
     * child-count query in getTotalFileCount.
     */
    private boolean isLocalShelf = true;
    private ListBookHandler mHandler;
    private String mGeneralkey;
    /**
     * Database helper owned by this instance; getTotalFileCount closes it after each count.
     */
    private TextBookSQLiteDatabase mSqLiteDatabase;
    private BookSettingsSQLiteDatabase mEpubBookSettingSQL = null;
    private NoteRecordSQLiteDatabase mEpubBookNotesSQL = null;
    private static final String TAG = "BookItemViewListMode";

    public BookItemViewListMode(Context context, ListBookHandler handler, int position, String generalkey,
            boolean isLocalShelf) {
        this.mHandler = handler;
        this.mContext = context;
        this.mPosition = position;
        this.mGeneralkey = generalkey;
        this.isLocalShelf = isLocalShelf;
        if (mSqLiteDatabase == null) {
            mSqLiteDatabase = new TextBookSQLiteDatabase(this.mContext);
        }

    }

    public void updateViewPosition(int position) {
        this.mPosition = position;
    }

    public int getOldPosition() {
        return this.mPosition;
    }

    /**
     * Caches the row's child views in holder, then sets visibility from the database record whose
     * id is holder.boodID. That id is written only by setViewContent for non-package books, so the
     * lookup follows the book last written to this holder that way.
     */
    public void bindView(View convertView, ListBookViewHolder holder, boolean isSelected) {
        holder.imgTextBookCover = (ImageView) convertView.findViewById(R.id.img_textbook_item_cover);
        holder.imgTextBookCover1 = (ImageView) convertView.findViewById(R.id.img_textbook_item_cover_1);
        holder.txtTextBookName = (TextView) convertView.findViewById(R.id.txt_textbook_item_name);
        holder.txtTextFileSize = (TextView) convertView.findViewById(R.id.text_inner);
        holder.txtTextAuthor = (TextView) convertView.findViewById(R.id.text_no_know);
        holder.imgbookType = (ImageView) convertView.findViewById(R.id.iv_marker);
        holder.txtTextReadProgress = (TextView) convertView.findViewById(R.id.text_readprogress);
        holder.txtTextFilesCount = (TextView) convertView.findViewById(R.id.files_count);
        holder.imgSelected = (ImageView) convertView.findViewById(R.id.selecting_book);
        // Any package row found below hides this selection mark again, whatever isSelected says.
        if (isSelected) {
            holder.imgSelected.setVisibility(View.VISIBLE);
        } else {
            holder.imgSelected.setVisibility(View.INVISIBLE);
        }
        holder.imgBookTag = (ImageView)convertView.findViewById(R.id.img_textbook_item_tag_img);

        // Progress visibility comes from the "data" preferences, and an unset key counts as shown;
        // pad and phone read the same key.
        SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        boolean isReadProgressShow = true;
        if (!DPSApplication.isPad) {
            isReadProgressShow = sp.getBoolean("IS_READPROGRESS_SHOW", true);
        } else {
            isReadProgressShow = sp.getBoolean(
                    "IS_READPROGRESS_SHOW", true);
        }

        TextBook localBook = mSqLiteDatabase.getTextBookById(holder.boodID);
        // 8: multi-book package, 7: multi-file package
        if (localBook != null && (localBook.getBookType() == 8 || localBook.getBookType() == 7)) {
            holder.imgTextBookCover.setVisibility(View.VISIBLE);
            holder.txtTextBookName.setVisibility(View.VISIBLE);
            holder.imgBookTag.setVisibility(View.VISIBLE);
            holder.txtTextFilesCount.setVisibility(View.VISIBLE);
            holder.txtTextFileSize.setVisibility(View.INVISIBLE);
            holder.txtTextAuthor.setVisibility(View.INVISIBLE);
            holder.imgbookType.setVisibility(View.INVISIBLE);
            holder.txtTextReadProgress.setVisibility(View.INVISIBLE);
            holder.imgSelected.setVisibility(View.INVISIBLE);
        } else {

            // Other books, and rows whose record is not found, show the per-file fields, and the
            // selection mark follows isSelected.
            holder.txtTextAuthor.setVisibility(View.VISIBLE);
            holder.txtTextFileSize.setVisibility(View.VISIBLE);
            holder.imgbookType.setVisibility(View.VISIBLE);
            holder.imgSelected.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

            int type = 0;
            if (localBook != null) {
                type = localBook.getBookType();
            }
            // Progress text is visible only when the preference allows it and the stored record
            // has finish equal to 1; a missing record hides it.
            if (isReadProgressShow) {
                if (localBook != null
                        && localBook.getFinish() == 1) {
                    holder.txtTextReadProgress.setVisibility(View.VISIBLE);
                }else {
                    holder.txtTextReadProgress.setVisibility(View.INVISIBLE);
                }
            }else{
                holder.txtTextReadProgress.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * The tag is visible only on the cloud shelf and only when both isupdate and download are 1.
     * Otherwise it is GONE and takes no space, so a cloud book with (1, 0) gets no tag.
     */
    public void setBookTag(int isupdate,int download,ImageView imgBookTag){

        if(!isLocalShelf){
            if( isupdate == 1  && download == 1 ){
                imgBookTag.setVisibility(View.VISIBLE);
            }else{
                imgBookTag.setVisibility(View.GONE);
            }
        }else{
            imgBookTag.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a type code to its marker drawable. Codes 0 and 2 share the ebook marker, and any
     * unlisted code clears the background with resource 0.
     */
    private void setBookTypeImg(int bookType, ImageView imgType) {
        switch (bookType) {
        case 2:
            imgType.setBackgroundResource(R.drawable.ebook_mark);
            break;
        case 3:
            imgType.setBackgroundResource(R.drawable.audio_mark);
            break;
        case 4:
            imgType.setBackgroundResource(R.drawable.video_mark02);
            break;
        case 5:
            imgType.setBackgroundResource(R.drawable.picture_mark);
            break;
        case 1:
            imgType.setBackgroundResource(R.drawable.pdf_mark02);
            break;
        case 9:
            imgType.setBackgroundResource(R.drawable.ppt_mark02);
            break;
        case 6:
            imgType.setBackgroundResource(R.drawable.paper_mark);
            break;
        case 0:
            imgType.setBackgroundResource(R.drawable.ebook_mark);
            break;
        default:
            imgType.setBackgroundResource(0);
            break;
        }
    }

    /**
     * Expects the holder's views to be set by bindView. It sets the marker and tag first, then the
     * cover, then the name and either the child count or the format, size, progress and author.
     */
    public void setViewContent(TextBook book, ListBookViewHolder holder, ImageWorker imageWorker) {
        mHolder = holder;
        setBookTypeImg(book.getBookType(), mHolder.imgbookType);
        // Types 7, 8 and -1 never show the update tag; other types pass needUpdate and finish to
        // setBookTag.
        if(book.getBookType()!=8&&book.getBookType()!=7
        		&&book.getBookType()!=-1){
        	setBookTag(book.getNeedUpdate(), book.getFinish(), mHolder.imgBookTag);
        }else{
        	mHolder.imgBookTag.setVisibility(View.GONE);
        }
       
        if (holder.imgTextBookCover != null) {
       		 // One fixed book id gets its own bundled cover instead of a loaded one.
       		 if( book.getTextBookId().equals("\u7b80\u660e\u8fdc\u7a0b\u6559\u6750\u7f16\u5199\u6307\u5357\uff08\u6837\u7ae0\uff09")){
            	holder.imgTextBookCover.setBackgroundResource(R.drawable.jmjc_icon);           	
       		 }else{
       		// Fallback cover by type: exam for 6, one of two covers for 8 depending on local
       		// creation, the multi-file cover for 7 and the generic cover otherwise.
       		int defaultImage = 0;
            if (book.getBookType() == 6) {
                defaultImage = R.drawable.exam;
            } else if(book.getBookType() == 8) {
            	// 判断是否本地建立
            	if(book.getLocalCreated()!=null && book.getLocalCreated().equals("yes")){
            		defaultImage = R.drawable.multifiles_cover_local_design;
            	}else{
            		defaultImage = R.drawable.multibooks_00;
            	}
            }else if (book.getBookType() == 7){
            	defaultImage = R.drawable.multifiles_cover;
            }
            else {
                defaultImage = R.drawable.book_cover;
            }

            // 本地建立的
            if (book.getLocalCreated() != null && book.getLocalCreated().equals("yes")) {
                holder.imgTextBookCover.setImageResource(defaultImage);
            } else {
                ImageDownLoader.imageLoaderShowImage(book.getCoverUrl(), holder.imgTextBookCover, defaultImage, defaultImage, defaultImage,book.getDownloadType());
                Log.i("showimage", "imageLoader被调用，bookname==" + book.getBookName() + "book.coverUrl==" + book.getCoverUrl());
            }

           // Keeps the count text drawn above the cover for multi-book packages.
           if(book.getBookType() == 8){
        	   holder.txtTextFilesCount.bringToFront();
           }
       }
       }

        holder.txtTextBookName.setText(book.getTextBookName());
        if (book != null && (book.getBookType() == 8||book.getBookType() == 7)) {
            // Number of children from getTotalFileCount, which uses the cloud or the local query
            // according to isLocalShelf.
            int count = getTotalFileCount(book.getTextBookId(), isLocalShelf);
            holder.txtTextFilesCount.setText("" + count);
        } else {
            // Format label; type 1 gives "格式：pdf ", and an unlisted code leaves only the prefix.
            String type = "格式：" + getBookType(book.getBookType());
            if (type != "") {
                type = type + " ";
            }
           
            String fileSize="";
            // Exam books (type 6) keep an empty size, so with no stored progress their progress
            // field is blank.
            if(book.getBookType()!=6){
				 fileSize = book.getFileSize();
            }
            holder.txtTextFileSize.setText(type);

            String progressFormat = "";
            String progress = book.getReadProgress();
            // With no stored progress, the file size is shown in the progress field instead.
            if (progress == null || progress.trim().isEmpty()
                    || progress.isEmpty()) {
                progressFormat = fileSize;
            } else {

            	// For audio, picture, exam and ppt types the stored progress string is shown
            	// unchanged.
            	if(book.getBookType() == 5 || book.getBookType() == 3 || book.getBookType() == 6 || book.getBookType() == 9){
            		progressFormat = book.getReadProgress(); 
            	} else{
            		// Other types store progress as comma-separated values, and the second value
            		// is shown as a truncated percentage, so "3,45.8" gives "已阅读：45%". The string
            		// needs at least two fields and a numeric second field, or parsing throws.
            		int pgr = ((int) Float.parseFloat(book.getReadProgress()
                            .split(",")[1]));
                	progressFormat = "已阅读：" + pgr + "%";
            	}
            }
            holder.txtTextReadProgress.setText(progressFormat);

            // A null or empty author clears the field, so a reused row shows no leftover author.
            if (book.getAuthor() == null || "".equals(book.getAuthor())) {
                holder.txtTextAuthor.setText("");
            } else {
                holder.txtTextAuthor.setText("作者：" + book.getAuthor());
            }

            
            // Only non-package books store their id in the holder, where bindView reads it for the
            // record lookup.
            holder.boodID = book.getTextBookId();
            this.mBook = book;
        }
    }

    /**
     * Returns the display label for a type code, or an empty string for codes not listed, such as
     * 7 or 8.
     */
    public String getBookType(int type) {
        String booktype = "";
        switch (type) {
        case 2:
            booktype = "epub";
            break;
        case 3:
            booktype = "音频";
            break;
        case 4:
            booktype = "视频";
            break;
        case 5:
            booktype = "图片";
            break;
        case 1:
            booktype = "pdf";
            break;
        case 9:
            booktype = "ppt";
            break;
        case 6:
            booktype = "试题";
            break;
        case 0:
            booktype = "dpub";
        default:
            break;
        }
        return booktype;
    }

 
    /**
     * On the cloud shelf this counts every record the cloud query returns, and on the local shelf
     * only the children kept by getLocalTotalFileCount. The user id comes from the "data"
     * preferences and defaults to "XX". The helper is closed before the list size is returned.
     */
    private int getTotalFileCount(String textBookId, boolean isLoalShelf) {
        ArrayList<TextBook> list = new ArrayList<TextBook>();
        if (mSqLiteDatabase != null) {
            SharedPreferences preferenis = mContext.getSharedPreferences(
                    "data", Context.MODE_PRIVATE);
            String userid = preferenis.getString("user_id", "XX");
            if(!isLoalShelf){
            	mSqLiteDatabase.getAllTextBooksForCloudMultiFiles(userid, textBookId,
                    list);
            }else{
            	list = getLocalTotalFileCount(userid, textBookId);
            }
            
            mSqLiteDatabase.close();
        }
        return list.size();
    }

    /**
     * Lists the direct children of multiBookId and drops any type 7 child that has no children of
     * its own. A pdf, an empty type 7 package and a type 7 package holding two files give two
     * entries.
     */
    private ArrayList<TextBook> getLocalTotalFileCount(String uid, String multiBookId){  	
    	ArrayList<TextBook> tmpList = new ArrayList<TextBook>();
    	if (mSqLiteDatabase != null){
    		mSqLiteDatabase.getAllTextBooksForLocalMultiFiles(uid, multiBookId, tmpList);
    	}
    	
    	ArrayList<TextBook> tmMultiFilesList = new ArrayList<TextBook>();
    	ArrayList<TextBook> tmFilesList = new ArrayList<TextBook>();
    	boolean ischeckAll;
    	if(tmpList.size() > 0){
    		for(TextBook book : tmpList){
    			// Cleared for each child, so the emptiness check sees only that child's files.
    			tmMultiFilesList.clear();
            	ischeckAll = true;
            	if (book.getBookType() == 7){
            		if (mSqLiteDatabase != null){
            			mSqLiteDatabase.getAllTextBooksForLocalMultiFiles(uid, book.getTextBookId(), tmMultiFilesList); 
                		if (!(tmMultiFilesList.size()>0)){  //多媒体包下有文件才放到要显示的多媒体包列表                    				
                			ischeckAll = false;
                		}
            		}
            	}
            	if(ischeckAll){
            		tmFilesList.add(book);
            	}
    		} 	  	
    	}
    	 return tmFilesList;	
    }

}
