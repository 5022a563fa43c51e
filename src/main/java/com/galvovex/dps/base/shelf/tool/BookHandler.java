/*
 * Updates one book cell of a shelf GridView in answer to download, decompress and selection
 * messages. Each message carries the book's adapter position in arg1, its id in obj and, for
 * progress, a percentage in arg2. handleMessage turns the position into a child index and drops
 * the message when the cell is off screen or its BookViewHolder now shows another book. The book
 * type, cloud-shelf flag, multi-file flag and current TextBook are plain fields set through the
 * setters, and they are read by whichever message arrives next. Finished, decompressed and failed
 * downloads are passed to the IUpateDownloadBookListener for removal.
 */
package com.galvovex.dps.base.shelf.tool;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.dps.base.shelf.tool.impl.IUpateDownloadBookListener;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.progress.ArcProgress;

public class BookHandler extends Handler {
	
	private static final String TAG = "BookHandler";

	/**
	 * These are the values of msg.what, and each one selects one branch of handleMessage.
	 */
	public static final int STATE_DOWNLOADING = 0x1;
	public static final int STATE_PAUSE = 0x2;
	public static final int STATE_WAITING = 0x3;
	public static final int STATE_DOWNLOAD_FINISHED = 0x4;
	public static final int STATE_DECOMPRESSING = 0x5;
	public static final int STATE_DECOMPRESS_FINISHED = 0x6;
	public static final int STATE_DOWNLOAD_PROGRESS = 0x7;
	public static final int STATE_DOWNLOAD_ERROR = 0x8;
	public static final int STATE_BOOK_SELECTED = 0x9;
    public static final int STATE_BOOK_UNSELECT = 0xA;

	private GridView mViewGroup;
	/**
	 * Only the value 0 is tested; it makes a finished download show the decompressing icon instead
	 * of the ready state.
	 */
	private int bookType = -1; //初始化状态为-1
	private boolean isCloudList = false; //是否云书架
	private boolean isMultiFile = false; //是否多文件
	/**
	 * Read when a download finishes or decompresses, to fill the cell's name and size and as the
	 * argument passed to the remove callback.
	 */
	private TextBook book;
	private IUpateDownloadBookListener mUpateDownloadBookListener;

	public BookHandler(GridView viewGroup) {
		mViewGroup = viewGroup;
	}
	
	public void setBookType(int bookType){
		this.bookType = bookType;
	}
	
	public void setBook(TextBook book){
		this.book = book;
	}
	
	/**是否云书架*/
	public void setCloudList(boolean isCloudList){
		this.isCloudList = isCloudList;
	}
	
	/**是否多文件*/
	public void setMultiFile(boolean isMultiFile){
		this.isMultiFile = isMultiFile;
	}
	
	public void setUpateDownloadBookListener(IUpateDownloadBookListener mUpateDownloadBookListener){
		this.mUpateDownloadBookListener = mUpateDownloadBookListener;
	}

	@Override
	public void handleMessage(Message msg) {
		
		if (mViewGroup == null) {
			LogTag.i(TAG, "ViewGroup为null");
			return;
		}

		// arg1 is the position in the whole adapter, while getChildAt counts only visible
		// children. With arg1 12 and first visible position 9, the cell is child 3; a negative
		// index means the cell has scrolled above the screen.
		int position = msg.arg1 - mViewGroup.getFirstVisiblePosition();
		if (position < 0){
			LogTag.i(TAG, "ViewGroup中位置为" + msg.arg1 + "的视图是不可见的");
			return;
		}

		// getChildAt returns null past the last visible child, which covers cells that have
		// scrolled below the screen.
		View view = mViewGroup.getChildAt(position);
		if (view == null){
			LogTag.i(TAG, "ViewGroup中位置为" + msg.arg1 + "的视图是不可见的");
			return;
		}

		BookViewHolder holder = (BookViewHolder) view.getTag();
		// Cells are recycled, so the holder's book id must match msg.obj before the cell is
		// touched; this needs the view's tag to be a BookViewHolder and obj to be non-null.
		if (!holder.boodID.equals(msg.obj.toString())) {
			Log.i(TAG, "不是同一本书，就无需更新视图");
			return;
		}

		// When this bundle value is non-empty, the downloading and finished branches take their
		// second path, and error messages change nothing.
		String bookid = msg.getData().getString("relatedBook");

		ImageView imgTag = null;

		TextView txtState = null;
		
		switch (msg.what) 
		{
		    case STATE_DOWNLOADING:
		    	
			    if (StringUtil.isEmpty(bookid)) {
				    imgTag = (ImageView) view.findViewById(R.id.img_textbook_item_tag_img);
				    imgTag.setImageResource(R.drawable.download_status_stop_icon);
				    imgTag.setEnabled(true);
				    txtState = (TextView) view.findViewById(R.id.text_downloadstatus);
				    
				    txtState.setText("未下");
				    txtState.setEnabled(true);
			    }else{
			    	 imgTag = (ImageView) view.findViewById(R.id.img_textbook_item_tag_img);
					 imgTag.setVisibility(View.GONE);
					 imgTag.setImageResource(0);
					 imgTag.setEnabled(false);
					 
				     txtState = (TextView) view.findViewById(R.id.text_downloadstatus);
				     txtState.setText("下载关联资源中");
				     txtState.setEnabled(true);
			    }
			    break;

		    case STATE_PAUSE:
		    	
				imgTag = (ImageView) view.findViewById(R.id.img_textbook_item_tag_img);
				imgTag.setImageResource(R.drawable.download_status_icon);
				imgTag.setEnabled(true);
				break;

		    case STATE_WAITING:
		    	ImageView imgw = (ImageView) view.findViewById(R.id.img_textbook_item_tag_img);
				imgw.setVisibility(View.VISIBLE);
				imgw.setImageResource(R.drawable.book_bookshelf_bookstate_waiting);
				imgw.setEnabled(false);
				break;
		    
		    case STATE_DOWNLOAD_PROGRESS:
		    	// arg2 is the percentage. It drives the arc and, when the layout has them, the
		    	// linear bar and its label; for example, 37 is shown as "37%".
		    	int resgroupcount = msg.arg2;
		    	ArcProgress mArcProgress = (ArcProgress) view.findViewById(R.id.arcprogress);

		    	// progress
		    	ProgressBar progress = (ProgressBar)view.findViewById(R.id.downprogress);
		    	TextView progresstext = (TextView)view.findViewById(R.id.progress_text);
		    	
		    	if(progress != null && progresstext != null){
		    		progress.setVisibility(View.VISIBLE);
		    		progress.setProgress(msg.arg2);
		    		progresstext.setText(msg.arg2 + "%");
		    	}
		    	
		    	mArcProgress.setVisibility(View.VISIBLE);
		    	mArcProgress.setProgress(resgroupcount);
		    	Log.i("", "STATE_DOWNLOAD_PROGRESS: set progress:  " + resgroupcount);
			    
			    break;

		    case STATE_DOWNLOAD_FINISHED:
		    	
		    	Log.i(TAG, "STATE_DOWNLOAD_FINISHED");
			    // Without a related id, the arc is hidden, books of type 0 show the decompressing
			    // icon and other books show their ready state at once. With a related id, only the
			    // ready state is shown and no remove callback is made.
			    if(StringUtil.isEmpty(bookid)){
			    	
			    	Log.i(TAG, "STATE_DOWNLOAD_FINISHED 111");
			    	ArcProgress mDownArcProgress = (ArcProgress) view.findViewById(R.id.arcprogress);
			    	mDownArcProgress.setVisibility(View.GONE);
/**
 * dpub 的xml 显示解压缩
 */
			    	if(bookType == 0) {
			    		
			    		Log.i(TAG, "STATE_DOWNLOAD_FINISHED dpub");
			    		ImageView imgdepressView = (ImageView) view.findViewById(R.id.img_textbook_item_tag_img);
						imgdepressView.setVisibility(View.VISIBLE);
						imgdepressView.setImageResource(R.drawable.book_bookshelf_bookstate_decompressing);
						imgdepressView.setEnabled(false);
				    }else {
				    	
				    	Log.i(TAG, "STATE_DOWNLOAD_FINISHED 222");
				    	TextView tv_download = (TextView)view.findViewById(R.id.text_downloadstatus);
				    	tv_download.setBackgroundResource(0);
				    	Log.i("unziptest","=======解压完成1======"+view);
				    	ImageView imgdepressView = (ImageView)view.findViewById(R.id.img_textbook_item_tag_img);
				    	Log.i("unziptest","=======解压完成2======"+imgdepressView);
				    	if(imgdepressView != null){
				    		imgdepressView.setVisibility(View.GONE);
				    	}
				    	// A single-file book on the cloud shelf hides the status text, while other
				    	// books show it disabled with the ready label.
				    	if(isCloudList && !isMultiFile){
				    		tv_download.setVisibility(View.GONE);
				    	}else {
				    		tv_download.setText("未读");
				    		tv_download.setEnabled(false);
						}
				    }
			    	
			    	if(book != null) {
			    		
			    		Log.i(TAG, "STATE_DOWNLOAD_FINISHED 333");
		    			TextView tv_name = (TextView)view.findViewById(R.id.txt_textbook_item_name);
		    			if(book.getTextBookName() != null) {
		    				tv_name.setText(book.getTextBookName());
		    			}
		    			
		    			TextView tv_size = (TextView)view.findViewById(R.id.text_filesize);
						if(book.getFileSize() != null && tv_size != null) {
							if(isCloudList && !isMultiFile){
								tv_size.setText("格式：" + getBookType(book.getBookType()) + "    未阅读");
							} else {
									  String unit = "";
										String number = "";
										String filesize = "";
										// fileSize is a number followed by a one-letter unit, and
										// the size is shown in megabytes with one decimal. For
										// "512K", 512 is at least 102.4, so 512/1024 gives "0.5M".
										// "50K" and any "B" size show "0.1M", so a small file
										// never reads 0.0. Any other unit's number is only rounded
										// to one decimal.
										if(book != null && book.getFileSize() != null && book.getFileSize().length() >= 2){
												number = book.getFileSize().substring(0, book.getFileSize().length() - 1);
												unit = book.getFileSize().substring(book.getFileSize().length() - 1);
												try {
													Float size = Float.valueOf(number);
													
													if("B".equals(unit) || ("K".equals(unit) && size < 102.4)){
														filesize = "0.1";//不足0.1M (不显示0.0)
													}else{
														if("K".equals(unit)){
															size = size / 1024;
														}
														filesize = String.format("%.1f", size);
													}
												} catch (Exception e) {
												}
												
												tv_size.setText(filesize + "M");
									  }else{
										 tv_size.setText("");
									  }
								
							}
							
						}
						// The finished book is handed to the listener with its adapter position so
						// the listener can drop its record; this only happens when book is set.
						if(mUpateDownloadBookListener != null){
							mUpateDownloadBookListener.remove(msg.arg1,book);
						}
					}
			    }else{
			    	ArcProgress mArcProgressView = (ArcProgress) view.findViewById(R.id.arcprogress);
			    	mArcProgressView.setVisibility(View.GONE);
			    				    	
			    	TextView tv_download = (TextView)view.findViewById(R.id.text_downloadstatus);
			    	tv_download.setBackgroundResource(0);
			    	if(isCloudList && !isMultiFile){
			    		tv_download.setVisibility(View.GONE);
						TextView tv_size = (TextView)view.findViewById(R.id.text_filesize);
						if(tv_size != null && book != null) {
							tv_size.setText("格式：" + getBookType(book.getBookType()) + "    未阅读");
						}
					}else {
						tv_download.setText("未读");
						tv_download.setEnabled(false);
					}
			    }

			    break;
		    case STATE_DECOMPRESSING:
		    	Log.i(TAG, "STATE_DECOMPRESSING");
				ImageView iv = (ImageView)view.findViewById(R.id.img_textbook_item_tag_img);
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.book_bookshelf_bookstate_decompressing);
				iv.setEnabled(false);
				
				break;
			case STATE_DECOMPRESS_FINISHED:
				Log.i(TAG, "STATE_DECOMPRESS_FINISHED");
		    	// Decompression ends in the same ready state as a finished download whose type is
		    	// not 0.
		    	ImageView imgView = (ImageView) view.findViewById(R.id.img_textbook_item_tag_img);
		    	imgView.setVisibility(View.GONE);
		    	TextView tv = (TextView)view.findViewById(R.id.text_downloadstatus);
		    	tv.setBackgroundResource(0);
		    	if(isCloudList && !isMultiFile){
		    		tv.setVisibility(View.GONE);
					TextView tv_size = (TextView)view.findViewById(R.id.text_filesize);
					if(tv_size != null && book != null) {
						tv_size.setText("格式：" + getBookType(book.getBookType()) + "    未阅读");
					}
				}else{
					tv.setText("未读");
			    	tv.setEnabled(false);
				}
		    	if(mUpateDownloadBookListener != null){
		    		mUpateDownloadBookListener.remove(msg.arg1,book);
		    	}
				break;
			case STATE_DOWNLOAD_ERROR:
			    // Errors for a related resource change nothing. Only the book's own failure resets
			    // the cell to the not-downloaded text and the download icon.
			    if (StringUtil.isEmpty(bookid)) {
			    	
				    txtState = (TextView) view.findViewById(R.id.text_downloadstatus);
				    
				    txtState.setText("未下");
				    

				    imgTag = (ImageView) view.findViewById(R.id.img_textbook_item_tag_img);
				    imgTag.setImageResource(R.drawable.download_status_icon);
				    imgTag.setEnabled(true);
				    if(mUpateDownloadBookListener != null){
				    	mUpateDownloadBookListener.remove(msg.arg1,book);
				    }
				    
			    }
			    break;
			    
			// Selection only toggles the check mark over the cover and leaves the download state
			// alone.
			case STATE_BOOK_SELECTED:
				ImageView imgSelected = (ImageView) view.findViewById(R.id.selecting_book);
				imgSelected.setVisibility(View.VISIBLE);
				imgSelected.setImageResource(R.drawable.choose_book);
				break;
			case STATE_BOOK_UNSELECT:
				view.findViewById(R.id.selecting_book).setVisibility(View.INVISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * Lets the handler follow a replaced grid; any message still queued is resolved against the
	 * new grid.
	 */
	public void updateViewGroup(GridView mNewViewGroup) {
		mViewGroup = mNewViewGroup;
	}
	
	/**
	 * Maps a book type to the format label shown on the cloud shelf; any type not listed gets the
	 * same label as type 0.
	 */
	private String getBookType(int bookType){
		String typeStr = "";
		switch (bookType) {
		case 1:
			typeStr = "pdf";
			break;
		case 2:
			typeStr = "epub";
			break;
		case 0:
			typeStr = "dpub";
			break;
		case 4:
			typeStr = "视频";
			break;
		case 5:
			typeStr = "图片";
			break;
		case 9:
			typeStr = "ppt";
			break;
		case 3:
			typeStr = "音频";
			break;
		case 6:
			typeStr = "试卷";
			break;
		default:
			typeStr = "dpub";
			break;
		}
		return typeStr;
	}
}
