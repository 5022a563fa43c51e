/*
 * Binds one book record (TextBook) to a shelf list item and follows that book through download,
 * decompression and update. bindView caches child views in a BookViewHolder and sets their
 * visibility. setViewContent then fills in covers, sizes, reading progress and state icons, and
 * wires up the click listeners. A tap on the state icon runs accreditation and network checks,
 * then downloadBook registers this object with DownloadFileManager. Its DownloadListener callbacks
 * post numbered messages to the BookHandler and, after finishDownload, start decompression, epub
 * unzipping or the related epub's download. State shared across instances lives in
 * DPSApplication's decryptBooks and downloadingBooks lists and in
 * DownloadFileManager.isAutoDownload.
 */
package com.galvovex.dps.base.shelf.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.MultiFilesActivity;
import com.galvovex.dps.base.shelf.tool.BookHandler;
import com.galvovex.dps.base.shelf.tool.BookViewHolder;
import com.galvovex.dps.base.shelf.tool.impl.IBookInfoUpdateListener;
import com.galvovex.dps.base.shelf.tool.impl.IUpateDownloadBookListener;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.entity.MainXML;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.home.GoodsPopupMenu;
import com.galvovex.dps.main.my.MyDownloadActivity;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.EnZipUtil;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.SdcardUtils;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.decompress.DeCompressManager;
import com.galvovex.dps.utils.decompress.DeCompressService;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.utils.image.ImageDownLoader;
import com.galvovex.dps.utils.image.ImageWorker;
import com.galvovex.dps.utils.progress.ArcProgress;
import com.galvovex.dps.utils.share.QQShareUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.menu.bookmark.EpubBookMarkManager;
import com.galvovex.mobile.study.util.Constants;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.oblefen.ToastUtil;
import org.oblefen.db.BookSettingsSQLiteDatabase;
import org.oblefen.db.NoteRecordSQLiteDatabase;

/**
 * 文件名：BookItemView 描述：绑定View
 * 
 */
public class BookItemView extends DownloadListener {
    private static final String TIME_DIALOG = "net_dialog";// 服务器时间dialog
    /**
     * False marks the online shelf. Only then do setBookTag, the group update marker and the
     * download-state branch of setViewContent show anything.
     */
    private boolean isLocalShelf = true;
    private boolean isMultiFile = false;
    /**
     * Read from the "data" preferences in the constructor and handed to mHandler. It selects the
     * cloud list layout, which shows the author and a format line instead of the plain size and
     * progress.
     */
    private boolean isCloudList = false;
    /**
     * The what value handled by mErrorHandler; error() posts it with the error text as obj.
     */
    protected static final int ERROR = 1;
    /**
     * Attached in setViewContent to an already running DeCompressService, but only while it is
     * still null. startDeCompress replaces it with a new listener for each service it starts.
     */
    private DecompressCompleteListener mDecompressCompleteListener = null;
    private BookHandler mHandler;
    /**
     * List position, sent as arg1 in every handler message and passed to mBookUpdateListener.
     * updateViewPosition must keep it current when the item moves, or later callbacks update the
     * wrong row.
     */
    private int mPosition;
    /**
     * The book this object downloads. setViewContent assigns it only for non-group books, and
     * DeleteBookAnsyTask and finishDownload replace it with records re-read from the database. Its
     * finish flag also tells the download callbacks whether they concern the book itself (0) or
     * its related epub (1).
     */
    private TextBook mBook;
    private String mGeneralkey;
    private IBookInfoUpdateListener mBookUpdateListener;
    private MultiFilesActivity.BookHandler mCatalogHanlder;
    private static final String TAG = "BookItemView";
    private IUpateDownloadBookListener mUpateDownloadBookListener = null;
    /**
     * Created lazily by deleteBook for epub books and closed at the end of
     * DeleteBookAnsyTask.doInBackground.
     */
    private BookSettingsSQLiteDatabase mEpubBookSettingSQL = null;
    private NoteRecordSQLiteDatabase mEpubBookNotesSQL = null;
    private Context mContext;
    private AlertDialog.Builder netDialog;
    /**
     * Epub companion of a dpub, loaded in DecompressCompleteListener.onComplete from the book's
     * relatedId and downloaded by downloadRelatedBook. sendRelatedBookMessage only sends while it
     * is set.
     */
    private TextBook mRelatedBook;
    private IWXAPI api;
    private SharedPreferences sp;
    private TextBookSQLiteDatabase mSqLiteDatabase;
    /**
     * Holder last passed to setViewContent. DeleteBookAnsyTask and finishDownload reach the row's
     * views through it, so setViewContent must run before either of them.
     */
    public BookViewHolder mHolder;
    /**
     * Format label written by setBookTypeImg and read later in setViewContent for the cloud list
     * format text.
     */
    private String type;
    private Dialog shareDialg;
    private static final String EMATERIAL_COVER = "ematerial";
    /**
     * True while downloadBook is working on a start. mClickListener ignores taps until an exit
     * branch of downloadBook, or DownLoadTask.onPostExecute, sets it back to false.
     */
    private boolean isDown = false;
    // 错误接收handler
    private Handler mErrorHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Runs on the thread that built this object. Only the two network error texts
            // "网络连接异常!" and "请求超时" open the retry dialog; other messages and empty text are
            // ignored.
            switch (msg.what) {
            case ERROR:
                String exceptionType = (String) msg.obj;
                if (exceptionType != null && !exceptionType.equals("")) {
                    if ("网络连接异常!".equals(exceptionType)
                            || "请求超时".equals(exceptionType)) {
                        showNetDialog();
                    }

                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Reads the cloud-list mode from the "data" preferences and pushes it, with a false multi-file
     * flag, to the shared BookHandler. mSqLiteDatabase is still null at this point, so each
     * instance opens its own TextBookSQLiteDatabase. The other constructors chain here and then
     * override the multi-file flag.
     */
    public BookItemView(Context context, BookHandler handler, int position,
            String generalkey, boolean localShelf) {
        super();
        mHandler = handler;
        mContext = context;
        mPosition = position;
        mGeneralkey = generalkey;
        isLocalShelf = localShelf;
        isMultiFile = false;
        // The "data" preferences, read later for the user id, the list modes and the
        // reading-progress switch.
        sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        isCloudList = sp.getBoolean(Constant.MODE_CLOUDLIST, false);
        if (mSqLiteDatabase == null) {
            mSqLiteDatabase = new TextBookSQLiteDatabase(mContext);
        }
        mHandler.setCloudList(isCloudList);
        mHandler.setMultiFile(isMultiFile);
    }

    /**
     * The builder is made once and reused on later errors. 继续下载 calls downloadBook(true) again,
     * and 取消 pauses every download in DownloadFileManager and empties the application-wide
     * downloading list. mContext must be an Activity for the finishing check, and a finishing one
     * gets no dialog.
     */
    private void showNetDialog() {
        // 当前网络不稳定弹框，继续下载或者取消
        if (netDialog == null) {
            netDialog = new AlertDialog.Builder(mContext);
            netDialog.setPositiveButton("继续下载",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadBook(true);
                        }
                    });
            netDialog.setNegativeButton("取消", new  DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DownloadFileManager.getInstance().pauseAllDownload();
                    DPSApplication.downloadingBooks.clear();
                }
            });
            
            netDialog.setMessage("您的当前网络环境不稳定，你可以继续下载或者换个时间再试!");
            netDialog.setTitle("提示");
        }
        if (!((Activity) mContext).isFinishing()) {
            netDialog.show();
        }
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param handler
     * @param position
     *            当前位置
     * @param generalkey
     * @param localShelf
     *            是否是本地书架
     * @param isMultiFile
     */
    public BookItemView(Context context, BookHandler handler, int position,
            String generalkey, boolean localShelf, boolean isMultiFile) {
        // The delegated constructor first reports false for multi-file to mHandler, so the flag is
        // stored and re-sent here.
        this(context, handler, position, generalkey, localShelf);
        this.isMultiFile = isMultiFile;
        mHandler.setMultiFile(isMultiFile);
    }

    /**
     * Keeps the caller's list object, so ids added or removed by downloadBook, DownLoadTask and
     * error() are visible to the caller that owns it.
     */
    public BookItemView(Context context, BookHandler handler, int position,
            String generalkey, boolean localShelf, boolean isMultiFile,
            ArrayList<String> downloadingBooks) {
        this(context, handler, position, generalkey, localShelf, isMultiFile);
        this.downloadingBooks = downloadingBooks;
    }

    /**
     * 更新position
     * 
     * @param position
     */
    public void updateViewPosition(int position) {
        // Only the stored position changes; messages sent after this carry the new value in arg1.
        mPosition = position;
    }

    public int getOldPosition() {
        return mPosition;
    }

    /**
     * 绑定BookItemView，用于初始化View
     * 
     * @param convertView
     * @param isSelected
     *            是否被选中
     */
    public void bindView(View convertView, BookViewHolder holder,
            boolean isSelected, TextBook book) {
        // Caches each child view in the holder and sets visibility only. setViewContent reads
        // these holder fields, so it must follow this call for the same row. btnDownloadState is
        // used without a null check, so the layout has to contain it.
        holder.txtDownloadState = (TextView) convertView
                .findViewById(R.id.text_downloadstatus);
        holder.imgTextBookCover = (ImageView) convertView
                .findViewById(R.id.img_textbook_item_cover);

        holder.txtTextBookName = (TextView) convertView
                .findViewById(R.id.txt_textbook_item_name);
        holder.txtTextFileSize = (TextView) convertView
                .findViewById(R.id.text_filesize);// 图书大小，多文件大小
        holder.txtTextAuthor = (TextView) convertView
                .findViewById(R.id.text_no_know);
        holder.imgbookType = (ImageView) convertView
                .findViewById(R.id.iv_marker);
        holder.txtTextFilesCount = (TextView) convertView
                .findViewById(R.id.files_count);
        holder.printing = convertView.findViewById(R.id.printing);
        holder.bntPrinting = convertView.findViewById(R.id.but_printing);

        // 图书被选中效果
        holder.imgSelected = (ImageView) convertView
                .findViewById(R.id.selecting_book);
        // The selection mark is shown for selected rows, but the group branch below hides it again
        // for types 7 and 8.
        if (holder.imgSelected != null) {
            if (isSelected) {
                holder.imgSelected.setVisibility(View.VISIBLE);
                holder.imgSelected.setImageResource(R.drawable.choose_book);
            } else {
                holder.imgSelected.setVisibility(View.INVISIBLE);
            }
        }

        holder.btnDownloadState = (ImageView) convertView
                .findViewById(R.id.img_textbook_item_tag_img);
        // Raises the state icon above the cover so it stays visible where the two overlap.
        holder.btnDownloadState.bringToFront();
        holder.imgMultiBooksUpdate = (ImageView) convertView
                .findViewById(R.id.img_textbook_item_multifiles_update);
        
        holder.arcProgress = (ArcProgress) convertView.findViewById(R.id.arcprogress);
        // Both branches read the same preference with the same default, so the value does not
        // depend on isPadTemp.
        boolean isReadProgressShow = true;
        if (!DPSApplication.isPadTemp) {
            isReadProgressShow = sp.getBoolean("IS_READPROGRESS_SHOW", true);
        } else {
            isReadProgressShow = sp.getBoolean("IS_READPROGRESS_SHOW", true);
        }

        // 多文件，分馆图书 不显示文件大小、作者和阅读进度
        if (book != null
                && (book.getBookType() == 8 || book.getBookType() == 7)) {
            // Types 8 and 7 are book groups: the cover, name and a round count badge stay, while
            // size, author, selection mark and download state are hidden.
            holder.imgTextBookCover.setVisibility(View.VISIBLE);
            holder.txtTextBookName.setVisibility(View.VISIBLE);
            holder.txtTextFilesCount.setVisibility(View.VISIBLE);
            holder.txtTextFilesCount
                        .setBackgroundResource(R.drawable.cicle_cover);
            if (holder.txtTextFileSize != null) {
                holder.txtTextFileSize.setVisibility(View.INVISIBLE);
            }
            if (holder.txtTextAuthor != null) {
                holder.txtTextAuthor.setVisibility(View.INVISIBLE);
            }
            if (holder.imgSelected != null) {
                holder.imgSelected.setVisibility(View.INVISIBLE);
            }
            if (holder.btnDownloadState != null) {
                holder.btnDownloadState.setVisibility(View.INVISIBLE);
            }
            if (holder.txtDownloadState != null) {
                holder.txtDownloadState.setVisibility(View.INVISIBLE);
            }
        } else {
            // The author line is made visible only on the online shelf in cloud list mode, outside
            // a multi-file page. Otherwise its visibility stays as the layout or a previous bind
            // left it.
            if (isCloudList && !isLocalShelf && !isMultiFile) { // 云书架
                // -列表中显示作者
                holder.txtTextAuthor.setVisibility(View.VISIBLE);
            }

            // Papers (type 6) show no size.
            if (book != null && book.getBookType() == 6) {
                if (holder.txtTextFileSize != null) {
                    holder.txtTextFileSize.setVisibility(View.INVISIBLE);
                }
            }

            // 已下载的图书显示阅读进度
            if (isReadProgressShow && book != null
                    && book.getFinish() == 1) {
                // Progress text is shown only for finished books while the preference is on.
                // Unfinished books get it hidden here, though setViewContent may show it again as
                // 未下.
                if (sp.getBoolean("IS_READPROGRESS_SHOW", true)) {
                    if (holder.txtDownloadState != null) {
                        holder.txtDownloadState.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (holder.txtDownloadState != null) {
                    holder.txtDownloadState.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * 设置图书的tag 右上角的图片：“需要更新”
     * 
     * @param needUpdate
     *            1:需要更新
     * @param download
     *            1:下载完毕,0：未下载
     * @param imgView
     *            右上角的图片
     */
    public void setBookTag(int needUpdate, int download, ImageView imgView) {
        Log.i("updatetest", "====needUpdate=" + needUpdate + "==download="
                + download + "==imgView=" + imgView);
        // 【已下载，更新】-->显示“需要更新”的tag标签
        if (isLocalShelf == false && needUpdate == 1 && download == 1) {
            // Needs the online shelf, needUpdate 1 and download 1. For example, needUpdate 1 with
            // download 0 falls to the else branch and hides the tag. Tapping the tag starts
            // mUpateClickListener.
            imgView.setVisibility(View.VISIBLE);
            imgView.setImageResource(R.drawable.book_need_update);
            imgView.setEnabled(true);
            imgView.setOnClickListener(mUpateClickListener);
            imgView.bringToFront();

        } else { // 【未下载，无tag】，【已下载，无needUpdate】都不显示tag
            // setImageResource(0) clears any icon a recycled row may still show.
            imgView.setVisibility(View.INVISIBLE);
            imgView.setImageResource(0);
        }

    }

    /**
     * 根据图书类型设置类型标记和类型名称
     */
    private void setBookTypeImg(int type, ImageView imgView) {
        // Types 0 and 2 share the ebook mark but get different labels. Any other value, including
        // the group types 7 and 8, clears the mark and labels the book dpub. The label lands in
        // the shared type field, so it reflects the last book passed here.
        switch (type) {
        case 0:
            imgView.setBackgroundResource(R.drawable.ebook_mark);
            this.type = "dpub";
            break;
        case 1:
            imgView.setBackgroundResource(R.drawable.pdf_mark02);
            this.type = "pdf";
            break;
        case 2:
            imgView.setBackgroundResource(R.drawable.ebook_mark);
            this.type = "epub";
            break;
        case 3:
            imgView.setBackgroundResource(R.drawable.audio_mark);
            this.type = "音频";
            break;
        case 4:
            imgView.setBackgroundResource(R.drawable.video_mark02);
            this.type = "视频";
            break;
        case 5:
            imgView.setBackgroundResource(R.drawable.picture_mark);
            this.type = "图片";
            break;
        case 6:
            imgView.setBackgroundResource(R.drawable.paper_mark);
            this.type = "试卷";
            break;
        case 9:
            imgView.setBackgroundResource(R.drawable.ppt_mark02);
            this.type="ppt";
            break;
        case 11:
            imgView.setBackgroundResource(R.drawable.ar_mark);
            this.type = "ar";
            break;
        default:
            // 用于分馆和多文件 默认是dpub
            imgView.setBackgroundResource(0);
            this.type = "dpub";
            break;
        }
    }

    public void setViewContent(TextBook book, BookViewHolder holder,
            ImageWorker imageWorker) {
        mHolder = holder;
        // Type -1 is handled like the group types 7 and 8 here and skips the type mark and the
        // update tag.
        if (book.getBookType() != 8 && book.getBookType() != 7
                && book.getBookType() != -1) {
            setBookTypeImg(book.getBookType(), holder.imgbookType);
            // 非云书架列表样式时显示分享按钮
             if(!sp.getBoolean(Constant.MODE_CLOUDLIST, false))
            {
            	// The share button appears only outside cloud list mode, and only for pdf books
            	// (type 1) with a non-empty share URL. share() reads mBook, which this call sets
            	// further down for the same book.
            	if (holder.printing != null) {
            		if (book.getBookType() == 1
            				&& book.getShareUrl() != null
            				&& !"".equals(book.getShareUrl())) {
            			holder.printing.setVisibility(View.VISIBLE);
            			holder.bntPrinting.setOnClickListener(new View.OnClickListener() {
            				@Override
            				public void onClick(View v) {
            					share();
            				}
            			});
            		} else {
            			holder.printing.setVisibility(View.GONE);
            		}
            	}
            }

            // Passes needUpdate and the finish flag to setBookTag, which decides the update tag on
            // the state icon.
            setBookTag(book.getNeedUpdate(), book.getFinish(),holder.btnDownloadState);
        } else {
            // 多文件，分馆图书不显示图书类型
            holder.imgbookType.setVisibility(View.INVISIBLE);
            // A group whose id is in the decrypt list shows the disabled decompressing icon;
            // startUnZip adds and removes ids there.
            if (DPSApplication.decryptBooks.contains(book.getTextBookId())) {
            	holder.btnDownloadState.setVisibility(View.VISIBLE);
                holder.btnDownloadState
                        .setImageResource(R.drawable.book_bookshelf_bookstate_decompressing);
                holder.btnDownloadState.setEnabled(false);
            } else {
                holder.btnDownloadState.setVisibility(View.INVISIBLE);
            }
            
            // 分馆图书：需要更新时显示更新标记
            if (book.getBookType() != -1) {
                if (holder.imgMultiBooksUpdate != null) {
                    // Groups use needUpdate 2 to mean that a member needs an update;
                    // checkBookUpdate clears it once no finished member still has needUpdate 1.
                    // The marker also needs the online shelf and a finished group.
                    if (isLocalShelf == false 
                            && book.getFinish() == 1    
                            && book.getNeedUpdate() == 2) {

                        holder.imgMultiBooksUpdate.setVisibility(View.VISIBLE);
                        holder.imgMultiBooksUpdate
                                .setImageResource(R.drawable.multifile_update);
                        holder.imgMultiBooksUpdate.bringToFront();

                    } else {
                        holder.imgMultiBooksUpdate
                                .setVisibility(View.INVISIBLE);
                        holder.imgMultiBooksUpdate.setImageResource(0);
                    }
                }

            }

        }

        // 加载显示封面
        if (holder.imgTextBookCover != null) {
        	// A book that is not yet decompressed (value 0) shows the arc at 0 of 100; any other
        	// value hides it. arcProgress is used without a check, so the layout must contain it
        	// whenever the cover view exists.
        	if(book!=null && book.getHasDeCompressed() == 0){
        		holder.arcProgress.setVisibility(View.VISIBLE);
        		holder.arcProgress.setProgress(0, 100);
        	}else{
        		holder.arcProgress.setVisibility(View.INVISIBLE);
        	}
            
            // This one book id gets a bundled cover and skips the network loader.
            if (book.getTextBookId().equals("简明远程教材编写指南（样章）")) {
                holder.imgTextBookCover
                        .setBackgroundResource(R.drawable.jmjc_icon);
            } else {
                int imgID;

                // Fallback cover by type: 6 gets exam, 8 gets a group cover (the local design when
                // localCreated is "yes"), 7 gets multi-file, and everything else the book cover.
                // The same id is passed as the placeholder and as both failure images.
                if (book.getBookType() == 6) {
                    imgID = R.drawable.exam;
                } else if (book.getBookType() == 8) {
                    if (book.getLocalCreated() != null
                            && book.getLocalCreated().equals("yes")) {
                        imgID = R.drawable.multifiles_cover_local_design;
                    } else {
                        imgID = R.drawable.multibooks_00;
                    }
                } else if (book.getBookType() == 7) {
                    imgID = R.drawable.multifiles_cover;
                } else {
                    imgID = R.drawable.book_cover;
                }
                final int retry = imgID;
                // A locally created group (type 8, localCreated "yes") gets only the drawable.
                // Every other book loads coverUrl using its downloadType.
                if (book.getLocalCreated() != null
                        && book.getLocalCreated().equals("yes")
                        && book.getBookType() == 8) {
                    holder.imgTextBookCover.setImageResource(imgID);
                    
                } else {
                    Log.i("imgtestimg", book.getDownloadType() + "========cover==="+book.getCoverUrl());
                    ImageDownLoader.imageLoaderShowImage(book.getCoverUrl(),
                            holder.imgTextBookCover, imgID, retry, retry,
                            book.getDownloadType());
                }

                // Puts the count badge above the group cover.
                if (book.getBookType() == 8) {
                    holder.txtTextFilesCount.bringToFront();
                }
            }

        }

        holder.txtTextBookName.setText(book.getTextBookName());

        // 多文件，分馆图书 此处用来显示图书的个数
        if (book != null
                && (book.getBookType() == 8 || book.getBookType() == 7)) {
            // On the local shelf the badge counts members from the database through
            // getTotalFileCount. Online, it shows the server's fileCount string as it is.
            if (isLocalShelf) {
                holder.txtTextFilesCount.setText("" + getTotalFileCount(book.getTextBookId(), isLocalShelf));
            } else {
                holder.txtTextFilesCount.setText(book.getFileCount());
            }
            
            // Applies in list mode (local list preference on the local shelf, cloud list online)
            // outside a multi-file page. The size line reuses the badge text, for example 共包含3个单品
            // for a count of 3.
            if ((isLocalShelf && sp.getBoolean(Constant.MODE_LOCALLIST, false))
                    || (!isLocalShelf && isCloudList)) {
                if (!isMultiFile) {
                    // 显示包含单品个数
                    if (holder.txtTextFileSize != null) {
                        holder.txtTextFileSize.setVisibility(View.VISIBLE);
                        holder.txtTextFileSize.setText("共包含"
                                + holder.txtTextFilesCount.getText() + "个单品");
                    }
                }
            }
        } else {
        	
            // 显示阅读进度
            String readProgress = book.getReadProgress();
            // Empty or blank progress gives 未读. Image, audio, paper, ppt and AR books (5, 3, 6, 9,
            // 11) show the stored text unchanged. Other types use the part after the first comma:
            // for example "12,45.7" parses 45.7 and shows 已读45%, because the cast drops the
            // fraction. A part that fails to parse gives 未读.
            String area;
            
            if (readProgress == null || readProgress.trim().isEmpty() || readProgress.isEmpty()) {
            	//阅读进度为空的话显示未读
                area = "未读";
            } else if( book.getBookType() == 5 ||
            		   book.getBookType() == 3 ||
                       book.getBookType() == 6 ||
                       book.getBookType() == 9){
            	// 图片、音频、试卷、ppt直接显示阅读进度
            	area = book.getReadProgress();
            } else if(book.getBookType() == 11){//AR直接显示阅读进度
            	area = readProgress;
            }else {
            	//以"，"分割阅读progress
            	readProgress = book.getReadProgress().split(",")[1];// 显示阅读进度解析部分
            	if(readProgress!=null && !("").equals(readProgress)){
            		try {
            			float f = Float.parseFloat(readProgress);
            			area = "已读" + (int) f + "%";
            		} catch (Exception e) {
            			area = "未读";
            		}
            	}else{
            		area = "未读";
            	}
            }

            // With the preference off, the progress text is blanked for every use below.
            if ( !sp.getBoolean("IS_READPROGRESS_SHOW", true)) {
                area = "";
            }

            String sizeText;
            // 云书架列表中已下载的图书不显示图书大小
            if ((!isCloudList || book.getFinish() != 1 || isMultiFile)
                    && holder.txtTextFileSize != null) { // 显示文件大小
                // fileSize is a number followed by a one-letter unit, and anything under 2
                // characters gives an empty size. B, or K below 102.4, shows 0.1M. K is otherwise
                // divided by 1024, so "512K" shows 0.5M, while "3.2M" stays 3.2M. A number that
                // fails to parse leaves the result empty and shows just M.
                if (book == null || book.getFileSize() == null || book.getFileSize().length() < 2) {
                    sizeText = "";
                    holder.txtTextFileSize.setText(sizeText);
                } else {
                    sizeText = book.getFileSize().substring(0,
                            book.getFileSize().length() - 1);
                    String unit = book.getFileSize().substring(
                            book.getFileSize().length() - 1);
                    String result = "";
                    try {
                        Float sizeValue = Float.valueOf(sizeText);
                        if ("B".equals(unit) || ("K".equals(unit))
                                && (sizeValue.floatValue() < 102.4)) {// 小于0.1M，显示0.1M
                            result = "0.1";
                        } else {
                            if ("K".equals(unit)) {
                                sizeValue = Float.valueOf(sizeValue.floatValue() / 1024);
                            }
                            result = String.format("%.1f", sizeValue);
                        }
                    } catch (Exception e) {
                    }

                    sizeText = result;
                    holder.txtTextFileSize.setText(sizeText + "M");
                }
            }

            // Cloud list mode replaces the size line. Unfinished books show the format label with
            // the raw fileSize string; finished ones show the format label with the progress text
            // while the preference is on.
            if (isCloudList && !isMultiFile && holder.txtTextFileSize != null) {// 云书架
                if (book.getFinish() == 0) {// 未下载
                	holder.txtTextFileSize.setText("格式："+type+"    "+ book.getFileSize());
                } else {
                    if (sp.getBoolean("IS_READPROGRESS_SHOW", true)) {// 显示阅读进度
                        holder.txtTextFileSize.setText("格式："+type+"    "+ area);
                    }else{
                    	holder.txtTextFileSize.setText("格式："+type);
                    }
                }
            }

            // Clears any background a previous state left and shows the progress text. Cloud list
            // mode outside a multi-file page hides it, because the format line already carries it.
            if (holder.txtDownloadState != null) { // 显示阅读百分比
                holder.txtDownloadState.setBackgroundResource(0);
                holder.txtDownloadState.setText(area);
                if (isCloudList && !isMultiFile) {// 云书架样式
                    holder.txtDownloadState.setVisibility(View.INVISIBLE);
                } else {
                    holder.txtDownloadState.setVisibility(View.VISIBLE);
                }
            }

            // 作者显示
            if (holder.txtTextAuthor != null) {
                // An empty or missing author clears the text, so a recycled row keeps no old
                // author.
                if (book.getAuthor() != null
                        && !"".equals(book.getAuthor())) {
                    holder.txtTextAuthor
                            .setText("作者： " + book.getAuthor());
                } else {
                    holder.txtTextAuthor.setText("");
                }
            }

            // From here on mBook is this row's book, and the download callbacks, share and the
            // click listeners all read it.
            holder.boodID = book.getTextBookId();
            mBook = book;
            int isFinished = book.getFinish(); // 图书是否已下载完成
            // The state icon logic below runs only on the online shelf; on the local shelf the
            // icon stays as bindView and setBookTag left it.
            if (isLocalShelf == false) { // 在线书架
                if (isFinished == 1) {
                	
                    // A finished dpub (0) or paper (6) that is not yet decompressed shows the
                    // disabled decompressing icon. If DeCompressManager already holds a service
                    // for this id, a listener is attached to it once; otherwise decompression is
                    // restarted. Both steps need txtDownloadState to exist in the layout.
                    if (book.getHasDeCompressed() != 1
                            && (book.getBookType() == 0 || book.getBookType() == 6)) {

                    		holder.btnDownloadState.setVisibility(View.VISIBLE);
                        holder.btnDownloadState
                                .setImageResource(R.drawable.book_bookshelf_bookstate_decompressing);
                        holder.btnDownloadState.setEnabled(false);
                        holder.arcProgress.setVisibility(View.INVISIBLE);
                        if (holder.txtDownloadState != null) {
                            if (DeCompressManager.itemIsExist(mBook
                                    .getTextBookId())) {
                                LogTag.i(TAG,
                                        "DeCompressManager.itemIsExist ture,书为："
                                                + book.getTextBookName());
                                if (mDecompressCompleteListener == null) {
                                    DeCompressService service = DeCompressManager
                                            .getItem(mBook.getTextBookId());
                                    mDecompressCompleteListener = new DecompressCompleteListener();
                                    service.setOnDecompressCompleteListener(mDecompressCompleteListener);
                                }
                            } else {
                                // 重启解压服务
                                startDeCompress();
                            }

                        }

                    } else if (book.getNeedUpdate() != 1) {
                    	// Finished with no update flag of 1: the icon shows decompressing while
                    	// startUnZip is decrypting this book, and is hidden otherwise. With
                    	// needUpdate 1, the update tag from setBookTag stays.
                    	if(DPSApplication.decryptBooks.contains(mBook.getTextBookId())){
                    		holder.btnDownloadState.setVisibility(View.VISIBLE);
                            holder.btnDownloadState
                                    .setImageResource(R.drawable.book_bookshelf_bookstate_decompressing);
                            holder.btnDownloadState.setEnabled(false);
                    	}else{
                        	holder.btnDownloadState.setVisibility(View.INVISIBLE);                    		
                    	}
                    }
                } else {
                    // Not finished: the icon shows stop when this book's id is in the downloading
                    // list, and download otherwise. Both the icon and the text go to
                    // mClickListener.
                    if (holder.btnDownloadState != null) {
                        holder.btnDownloadState.setVisibility(View.VISIBLE);

                        if (downloadingBooks != null
                                && downloadingBooks.contains(mBook
                                        .getTextBookId())) {
                            holder.btnDownloadState
                                    .setImageResource(R.drawable.download_status_stop_icon);
                        } else {
                            holder.btnDownloadState
                                    .setImageResource(R.drawable.download_status_icon);
                        }
                        holder.btnDownloadState.setEnabled(true);
                        holder.btnDownloadState
                                .setOnClickListener(mClickListener);
                    }
                    if (holder.txtDownloadState != null) {
                        holder.txtDownloadState.setVisibility(View.VISIBLE);
                        holder.txtDownloadState.setEnabled(true);
                        holder.txtDownloadState.setText("未下"); // 复用View时重置显示文字
                        // the shelf's item tap passes an unfinished book to this view
                        holder.txtDownloadState.setOnClickListener(mClickListener);
                    }
                    // 重新刷新位于下载界面的book Item 的监听方法
                    if (mBook.getIsDowding() == 1) {// 正在下载

                        // refreshListener points DownloadFileManager's callbacks for this file at
                        // this view, so progress reaches the row now bound. At position 0 this
                        // happens only on the first bind of this object, since isFist is cleared
                        // afterwards; any other position refreshes on every bind while the book is
                        // downloading.
                        if (mPosition != 0 || isFist) {
                            DownloadFileManager.getInstance().refreshListener(
                                    mBook.getFileUrl(), getStorgPath(), this);
                            isFist = false;
                        }
                    } else {
                        isFist = false;
                    }
                }
            }

        }
    }

    /**
     * Clears the update flag in memory and in the database, and returns the same object.
     * needUpdate 1 is cleared at once. needUpdate 2 (a group) is cleared only when no member
     * loaded from the local multi-file table is both finished and needUpdate 1; a single such
     * member keeps the flag at 2. Other values pass through unchanged.
     */
    public TextBook checkBookUpdate(TextBook textBook) {
        if (textBook.getNeedUpdate() == 1) {
            textBook.setNeedUpdate(0);
            // 更新数据库
            mSqLiteDatabase.updateTextBookColumnItem(
                    "need_update", 0, textBook.getId());
        } else if(textBook.getNeedUpdate() == 2){
            // Members are looked up by the group's database id under the stored user id, with "XX"
            // when none is stored.
            String userId = sp.getString("user_id", "XX");
            ArrayList<TextBook> bookList = new ArrayList<TextBook>();
            bookList = mSqLiteDatabase.getAllTextBooksForLocalMultiFiles(
                    userId, textBook.getId(), bookList);
            boolean updateShow = false;// 分馆图书是否需要更新
            for (TextBook book : bookList) {// 所属图书全部无需更新时，将父目录的更新状态改为0
                if (book.getNeedUpdate() == 1
                        && book.getFinish() == 1) {
                    updateShow = true;
                    break;
                }
            }
            if (!updateShow) {
                textBook.setNeedUpdate(0);
                // 更新数据库
                mSqLiteDatabase.updateTextBookColumnItem(
                        "need_update", 0, textBook.getId());
            }
            return textBook;

        }
        return textBook;
    }

    /**
     * Builds the download target. The extension is the URL text from its last dot. Dpub (type 0)
     * goes under the dpub folder plus a separator; other types go straight after FileHelper's
     * folder for the type, with no separator added. Returns null for an empty URL or a missing
     * folder.
     */
    private String getFilePath(String textbookName, String fileUrl,
            int BookType) {
        String storagePath = null;
        StringBuilder builder = new StringBuilder();
        String fileDir = FileHelper.getBookLocalPath(BookType);
        if (fileUrl == null || fileUrl.length() == 0) {
            return storagePath;
        }

        int index = fileUrl.lastIndexOf(".");
        String fileType = fileUrl.substring(index);

        if (fileDir == null) {
            return storagePath;
        }
        if (BookType == 0) {
            builder.append(Constant.TEXTBOOK_DOWNLAOD_DPUBS);
            builder.append(File.separator);
        } else {
            builder.append(fileDir);
        }

        builder.append(textbookName);
        builder.append(fileType);
        storagePath = builder.toString();
        return storagePath;

    }

    // 设置dialog
    private void showDialog() {
        // Confirmation used on Wi-Fi: 确认 starts downloadBook(true) and 取消 does nothing.
        com.galvovex.dps.main.my.AlertDialog ad = new com.galvovex.dps.main.my.AlertDialog(
                mContext).builder().setTitle("是否确认下载？")
                .setTvGravity(Gravity.CENTER)
                .setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        downloadBook(true);
                    }
                });

        ad.show();
    }

    /**
     * 下载更新图书用的dialog
     */
    public void showDownloadDialog() {
        // Wi-Fi advice dialog whose 继续下载 starts downloadBook(true). mClickListener and
        // DeleteBookAnsyTask use it when not on Wi-Fi.
        showDownloadDialog(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downloadBook(true);
            }
        });
    }

    /** The same dialog, with onContinue run by "继续下载". */
    private void showDownloadDialog(View.OnClickListener onContinue) {
        // Lets mUpateClickListener reuse the same dialog with a different continue action.
        com.galvovex.dps.main.my.AlertDialog adDownload = new com.galvovex.dps.main.my.AlertDialog(
                mContext).builder()
                .setTitle("建议在wifi环境下下载，是否继续？")
                .setTvGravity(Gravity.CENTER)
                .setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton("继续下载", onContinue);
        adDownload.show();
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	Log.i("getFilePathtest", "====="+mBook.toString());
        	// Taps are ignored while downloadBook is still working (isDown) or while startUnZip is
        	// decrypting this book.
        	if(!isDown && !DPSApplication.decryptBooks.contains(mBook.getTextBookId())){
        		// The view's tag holds the time of the last accepted tap. A tap under 200 ms after
        		// it returns without updating the tag. With taps at 1000, 1150 and 1250 ms, the
        		// second is dropped and the third is accepted, being 250 ms after the first.
        		if (v.getTag() == null) {
        			v.setTag(System.currentTimeMillis());
        		} else {
        			long lastClickTime = (Long) v.getTag();
        			if (System.currentTimeMillis() - lastClickTime < 200) {
        				LogTag.i("lianxudianji", "连击操作了");
        				return;
        			} else {// 更新上次点击时间
        				v.setTag(System.currentTimeMillis());
        			}
        		}
        		Log.i("onclick", "下载按钮点击了");
        		// Time-limited books (download type 3) outside their window stop here with a
        		// toast.
        		boolean isPermitted = checkBookAccredit(mBook.getDownloadType(),
        				mBook.getBeginDate(), mBook.getEndDateExtend());
        		// A URL already in DownloadFileManager's downloading or start queue goes to
        		// downloadBook(false), which calls startDownload directly without a dialog. A new
        		// one asks first, with the Wi-Fi advice off Wi-Fi and a plain confirmation on
        		// Wi-Fi, then runs downloadBook(true).
        		if (isPermitted) {
        			// 检查该图书是否正在下载，如果下载则属于重新开始下载
        			if (!(DownloadFileManager.downloadingQueue
        					.containsKey(mBook.getUrl()))
        					&& !(DownloadFileManager.startQueue.containsKey(mBook
        							.getUrl()))) {
        				if (downloadingBooks == null) {
        					downloadingBooks = new ArrayList<String>();
        				}
        				if (!(HttpUtils.GetNetworkType(mContext)
        						.equals("WIFI"))) {
        					showDownloadDialog();
        				} else {
        					showDialog();
        				}

        			} else {// 重新下载
        				downloadBook(false);
        			}
        		}
        	}
        }
    };

    /**
     * Update tag tap: deletes the local copy through DeleteBookAnsyTask, which downloads the book
     * again when it is done.
     */
    View.OnClickListener mUpateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i("onclick", "更新按钮点击了");
            // 检测连续点击
            if (v.getTag() == null) {
                v.setTag(System.currentTimeMillis());
            } else {
                // Here the tag is refreshed before the test, so every tap restarts the 1000 ms
                // window. With taps at 0, 800 and 1600 ms, the first goes through, and the other
                // two are each compared with the tap just before and dropped.
                long lastClickTime = (Long) v.getTag();
                v.setTag(System.currentTimeMillis());
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    LogTag.i(TAG, "连击操作了");
                    return;
                }
            }

            // An empty network type means no connection, and nothing is deleted. Off Wi-Fi, the
            // deletion waits for the user to confirm.
            if (HttpUtils.GetNetworkType(mContext).equals("")) {
                MyAlertMessage.showToast("网络不可用, 请检查网络!",
                        mContext);
            } else {
                if (!(HttpUtils.GetNetworkType(mContext)
                        .equals("WIFI"))) {
                    showDownloadDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new DeleteBookAnsyTask(mBook).execute();
                        }
                    });
                } else {
                    DeleteBookAnsyTask deleteaTask = new DeleteBookAnsyTask(mBook);
                    deleteaTask.execute();
                }
            }
        }

    };

    /**
     * Handles the share dialog buttons. WeChat and QQ share only when the app is installed (for
     * QQ, either QQ or TIM); the moments and other buttons only show a toast. Every button, cancel
     * included, closes the dialog after its case.
     */
    View.OnClickListener mShareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.wc:// 微信
                if (SdcardUtils.isInstall(mContext, "com.tencent.mm")) {
                    ToastUtil.showMessage(mContext, "分享到微信");
                    postToWX();
                } else {
                    ToastUtil.showMessage(mContext, "未安装微信客户端！");
                }
                break;
            case R.id.xinlang:// QQ
                if (SdcardUtils.isInstall(mContext, "com.tencent.mobileqq") || SdcardUtils.isInstall(mContext, "com.tencent.tim") ) {
                    
                    ToastUtil.showMessage(mContext, "分享到QQ好友");
                    postToQQ();
                }else{
                    ToastUtil.showMessage(mContext, "未安装QQ客户端！");
                }
                
                break;
            case R.id.wc_circle:// 微信朋友圈
                ToastUtil.showMessage(mContext, "分享到朋友圈");
                break;
            case R.id.other:// 其他
                ToastUtil.showMessage(mContext, "分享到其他");
                break;

            default:
                break;
            }
            shareDialg.dismiss();
        }
    };

    /**
     * Removes the local copy of mBook and then downloads it again. onPreExecute hides the state
     * icon and shows a progress dialog, and doInBackground deletes files and records by book type.
     * onPostExecute checks accreditation on the refreshed mBook and starts the download, asking
     * first when off Wi-Fi.
     */
    class DeleteBookAnsyTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = null;
        private TextBook textbook = null;

        public DeleteBookAnsyTask(TextBook book) {
            textbook = book;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mHolder != null) {
                mHolder.btnDownloadState.setVisibility(View.INVISIBLE);
            }

            dialog = new ProgressDialog(mContext);
            dialog.setMessage("正在更新,请稍后...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // 获取删除图书的路径
            String bookID = textbook.getTextBookId();
            // Papers (type 6) only lose their record here, and mBook is re-read from the database
            // afterwards.
            if (mSqLiteDatabase.getTextBookType(bookID) == 6) {// 删除试卷相关资源
                LogTag.i("CF", "paper: " + bookID);
                mSqLiteDatabase.deleteBookById(bookID);
                mBook = mSqLiteDatabase.getTextBookByTextBookID(bookID);
            } else if (mSqLiteDatabase.getTextBookType(bookID) == 7) {// 删除多文件
                // 图书
                LogTag.i("CF", "multi files: " + bookID);

                // 获取多文件的id
                ArrayList<TextBook> textBooks = getBooks(bookID);
                // 删除关联的图书
                for (TextBook book : textBooks) {
                    // For a multi-file book (type 7), each member still on disk is deleted. mBook
                    // itself is left unchanged and the listener is not told.
                    deleteBook(book.getTextBookId());
                }

            } else {// 删除普通图书/多文件分册
                // For any other type, deleteBook returns the re-read record, which becomes mBook
                // and is reported to the listener from this worker thread.
                mBook = deleteBook(bookID);
                if (mBookUpdateListener != null) {
                    mBookUpdateListener.updateBookInfo(mPosition, mBook);
                }
            }

            // Closes the epub settings and notes databases that deleteBook may have opened during
            // this run.
            if (mEpubBookSettingSQL != null) {
                mEpubBookSettingSQL.close();
            }
            if (mEpubBookNotesSQL != null) {
                mEpubBookNotesSQL.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dialog.dismiss();
            LogTag.i(TAG, "点击了下载按钮");
            // mBook is the record read back by doInBackground, so its download type and dates
            // decide whether the new download is allowed.
            boolean isPermitted = checkBookAccredit(mBook.getDownloadType(),
                    mBook.getBeginDate(), mBook.getEndDateExtend());
            if (isPermitted) {
                if (!(HttpUtils.GetNetworkType(mContext).equals("WIFI"))) {
                    showDownloadDialog();
                } else {
                    if (downloadingBooks == null) {
                        downloadingBooks = new ArrayList<String>();
                    }
                    downloadBook(true);
                }
            }
        }

        /**
         * Deletes in this order: the file or folder at the stored local path, the database row,
         * any DeCompressManager entry, the cover file, the per-book folder, and for epub the
         * user's reading settings, notes and marks. A dpub with a relatedId also loses the related
         * epub's files, cover, row and epub data. The record is read again after deleteBookById,
         * used for the cover path, type and related id, and returned.
         */
        private TextBook deleteBook(String bookID) {
            // CF 获取和bookID相对应的文件路径存储到filePath中
            String filePath = mSqLiteDatabase.getTextBookLocalPath(bookID);
            if (filePath != null) {
                File file = new File(filePath);
                // 执行删除本地文件的操作
            	if (file.exists()) {
            		if(file.isDirectory()){//判断是文件还是目录
            			FileHandlerUtil.deleteDirectory(filePath);
            		}else{
            			file.delete();
            		}
            	}
            }

            LogTag.i("CF", "filePath =" + filePath);
            // CF 删除本书对应的数据库存储对象
            mSqLiteDatabase.deleteBookById(bookID);
            mSqLiteDatabase.getTextBookById(bookID);
            if (DeCompressManager.itemIsExist(bookID)) {
                DeCompressManager.removeItem(bookID);
            }
            TextBook textbook = mSqLiteDatabase.getTextBookByTextBookID(bookID);
            // CF 删除封面
            if (textbook.getCoverLocal() != null) {
                File cover = new File(textbook.getCoverLocal());
                if (cover.exists()) {
                    cover.delete();
                }
            }
            // CF 删除图书根目录
            if (textbook.getBookType() != 0 && textbook.getBookType() != -1) {

                // Types other than 0 and -1 also keep an entry named by the book id under the
                // type's base path. A folder is removed recursively and a plain file is deleted.
                String localFolder = FileHelper.getBookLocalPath(textbook
                        .getBookType());
                if (localFolder != null) {
                    localFolder += bookID;
                    File thumbfile = new File(localFolder);
                    // 执行删除本地文件的操作
                    if (thumbfile.exists()) {
                    	if(thumbfile.isDirectory()){//判断是文件还是目录
                    		FileHandlerUtil.deleteDirectory(localFolder);
                    	}else{
                    		thumbfile.delete();
                    	}
                    }
                }
                // Epub reading data is stored per user, keyed by the stored user id (or "xxx" when
                // none is stored), so only the current user's settings, notes and marks are
                // deleted.
                if (textbook.getBookType() == 2) {
                    // 删除阅读进度
                    // 将该阅读进度数据库操作初始化
                    if (mEpubBookSettingSQL == null) {
                        mEpubBookSettingSQL = new BookSettingsSQLiteDatabase(
                                mContext);
                    }
                    mEpubBookSettingSQL.deleteSettingsByBookId(sp.getString(
                            "user_id", "xxx"), bookID);

                    // 删除笔记
                    // 将该笔记数据库初始化
                    if (mEpubBookNotesSQL == null) {
                        mEpubBookNotesSQL = new NoteRecordSQLiteDatabase(
                                mContext);
                    }
                    mEpubBookNotesSQL.deleteNotesByBookId(
                            sp.getString("user_id", "xxx"), bookID);

                    // 删除所有标记
                    EpubBookMarkManager epubBookMarkManager = new EpubBookMarkManager(
                            mContext);
                    epubBookMarkManager.deleteAllMarks(
                            sp.getString("user_id", "xxx"), bookID);

                }
            }
            // 删除相关图书epub格式

            if (textbook.getBookType() == 0
                    && !StringUtil.isEmpty(textbook.getRelatedId())) {
                // The related epub is found through the dpub's relatedId. Its file is deleted even
                // when its record is missing, but the cover, row and reading data need the record.
                TextBook relatedBook = mSqLiteDatabase
                        .getTextBookByTextBookID(textbook.getRelatedId());
                filePath = mSqLiteDatabase.getTextBookLocalPath(textbook
                        .getRelatedId());
                if (filePath != null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                    	if(file.isDirectory()){//判断是文件还是目录
                    		FileHandlerUtil.deleteDirectory(filePath);
                    	}else{
                    		file.delete();
                    	}
                    }
                }
                if (relatedBook != null) {
                    // CF 删除封面
                    if (relatedBook.getCoverLocal() != null) {
                        File cover = new File(relatedBook.getCoverLocal());
                        if (cover.exists()) {
                            cover.delete();
                        }
                    }
                    // CF 删除本书对应的数据库存储对象
                    mSqLiteDatabase.deleteBookById(relatedBook.getTextBookId());
                    // 关联epub阅读进度
                    if (relatedBook.getBookType() == 2) {
                        // 删除阅读进度
                        // 将该阅读进度数据库操作初始化
                        if (mEpubBookSettingSQL == null) {
                            mEpubBookSettingSQL = new BookSettingsSQLiteDatabase(
                                    mContext);
                        }
                        mEpubBookSettingSQL.deleteSettingsByBookId(
                                sp.getString("user_id", "xxx"),
                                relatedBook.getTextBookId());

                        // 删除笔记
                        // 将该笔记数据库初始化
                        if (mEpubBookNotesSQL == null) {
                            mEpubBookNotesSQL = new NoteRecordSQLiteDatabase(
                                    mContext);
                        }
                        mEpubBookNotesSQL.deleteNotesByBookId(
                                sp.getString("user_id", "xxx"),
                                relatedBook.getTextBookId());

                        // 删除所有标记
                        EpubBookMarkManager epubBookMarkManager = new EpubBookMarkManager(
                                mContext);
                        epubBookMarkManager.deleteAllMarks(
                                sp.getString("user_id", "xxx"),
                                relatedBook.getTextBookId());

                    }
                }

            }
            return textbook;
        }

        /**
         * Lists the members of a multi-file book under the stored user. A member whose stored path
         * no longer exists loses its database row and is left out; a member with no stored path is
         * left out without deletion. For example, three members with paths, one of whose files is
         * gone, give a list of two.
         */
        private ArrayList<TextBook> getBooks(String textbookId) {
            // 获取father下的子textbook
            ArrayList<TextBook> textBookList = new ArrayList<TextBook>() ;
            ArrayList<TextBook> resultTextBooks = new ArrayList<TextBook>();
            mSqLiteDatabase.getAllTextBooksForLocalMultiFiles(
                    sp.getString("user_id", "xxx"), textbookId, textBookList);
            if (textBookList != null) {
                for (TextBook book : textBookList) {
                    if (book != null) {
                        // 判断本地是否存在地址，不存在将数据库删除
                        String bookLocal = mSqLiteDatabase
                                .getTextBookLocalPath(book.getTextBookId());
                        if (bookLocal != null) {
                            File file = new File(bookLocal);
                            if (!file.exists()) {
                                mSqLiteDatabase.deleteBookById(book
                                        .getTextBookId());
                            } else {
                                resultTextBooks.add(book);
                            }
                        }
                    }
                    Log.i("bookname", "book的名字" + book.getBookName());
                }
                return resultTextBooks;
            } else {
                return resultTextBooks;
            }

        }

    }

    // 正在下载的图书id
    private List<String> downloadingBooks = new ArrayList<String>();

    /**
     * Starts the download of mBook unless it is finished. state true goes through DownLoadTask,
     * which may fetch the mainxml first; false calls startDownload directly. isDown is set now and
     * cleared on each early exit, on the direct path, or by DownLoadTask.onPostExecute.
     */
    private void downloadBook(boolean state) {
    	isDown = true;
        if (mBook.getFinish() == 1) {
        	isDown = false;
            // 已经下载完毕
        } else {
            // 检查本地空间
            long mFilesize = FileHelper.convertFileSize(mBook.getFileSize());
            if (mBook.getBookType() == 0) {// dpub
                mFilesize = 2 * mFilesize + 100 * 1024 * 1024;
            }
            if (mBook.getBookType() == 6) {// 试卷
                mFilesize = 100 * 1024 * 1024;
            }
            Log.i(TAG, "FreeSpace: " + FileHelper.getFreeSpace());
            if (mFilesize > FileHelper.getFreeSpace()) {
            	isDown = false;
                MyAlertMessage.showToast("存储空间不足!", mContext);
            } else {
                String storagePath = null;
                // A paper's target is PAPER_BASE_PATH plus the id plus .zip. Its file URL is
                // rebuilt from the server address, the get_paper path and the paper id with an
                // empty authToken, overwriting mBook's URL.
                if (mBook.getBookType() == 6) {// 试卷
                    storagePath = Constants.PAPER_BASE_PATH
                            + mBook.getTextBookId() + ".zip";

                    String fileUrl = Constants.IP_ADDRESS
                            + Constants.urlMap.get("get_paper") + "?paperId="
                            + mBook.getTextBookId() + "&authToken=";
                    mBook.setFileUrl(fileUrl);
                } else if (mBook.getBookType() != 0) {
                    // Non-dpub books are named by their local book name, and dpub by the textbook
                    // name.
                    storagePath = getFilePath(mBook.getLocalBookName(),
                            mBook.getFileUrl(), mBook.getBookType());
                } else {
                    storagePath = getFilePath(mBook.getTextBookName(),
                            mBook.getFileUrl(), mBook.getBookType());
                }
                Log.d(TAG, "storagePath is " + storagePath);
                String path = null;
                // The folder before the last slash must already exist; it is not created here.
                if (storagePath != null && !"".equals(storagePath)) {
                    // 判断path路径是否存在
                    path = storagePath.substring(0,
                            storagePath.lastIndexOf("/"));
                    Log.d(TAG, "path is " + path);
                    File file = new File(path);
                    if (!file.exists()) {
                    	isDown = false;
                        MyAlertMessage.showToast("存储路径不存在!", mContext);
                    } else {
                        // refreshListener runs before the start, so the manager reports progress
                        // to this object. The first parameter is the book's url, which
                        // DownLoadTask replaces when it fetches a mainxml; the second is the
                        // storage path it passes on.
                        String[] mParams = { mBook.getUrl(), storagePath };
                        // 执行下载操作
                        DownloadFileManager.getInstance().refreshListener(mBook.getFileUrl(), storagePath, BookItemView.this);
                        if (state) {// 点击下载更新按钮
                            DownLoadTask downloadThread = new DownLoadTask();
                            downloadThread.execute(mParams);
                        } else {// 重新下载
                            // startDownload's result keeps the downloading list in step. If the
                            // file was added, the id joins the list once; otherwise the id leaves
                            // it, so the next bind shows download instead of stop.
                            boolean isAdd = DownloadFileManager.getInstance()
                                    .startDownload(mBook.getFileUrl(),
                                            storagePath, BookItemView.this);
                            if (isAdd) {
                                if ((downloadingBooks == null)
                                        || !(downloadingBooks.contains(mBook
                                                .getTextBookId()))) {

                                    if (downloadingBooks == null) {
                                        downloadingBooks = new ArrayList<String>();
                                    }
                                    downloadingBooks.add(mBook.getTextBookId());
                                }
                            } else {
                                if ((downloadingBooks != null)
                                        && (downloadingBooks.contains(mBook
                                                .getTextBookId()))) {
                                	
                                    downloadingBooks.remove(mBook.getTextBookId());
                                }
                            }
                            isDown = false;
                        }
                    }
                } else {
                    LogTag.i(TAG, "storage Path is null");
                    isDown = false;
                    MyAlertMessage.showToast("存储路径错误!", mContext);

                }
            }
        }
    }

    /**
     * 获取图书的存储路径
     * 
     * @return
     */
    private String getStorgPath() {
        // Same path rules as downloadBook, without the existence checks. For a paper, it also
        // rewrites mBook's file URL as a side effect.
        String storagePath = null;
        if (mBook.getBookType() == 6) {// 试卷
            storagePath = Constants.PAPER_BASE_PATH + mBook.getTextBookId()
                    + ".zip";

            String fileUrl = Constants.IP_ADDRESS
                    + Constants.urlMap.get("get_paper") + "?paperId="
                    + mBook.getTextBookId() + "&authToken=";
            mBook.setFileUrl(fileUrl);
            Log.i("", "paper url: " + mBook.getFileUrl());
        } else if (mBook.getBookType() != 0) {
            storagePath = getFilePath(mBook.getLocalBookName(),
                    mBook.getFileUrl(), mBook.getBookType());
        } else {
            storagePath = getFilePath(mBook.getTextBookName(),
                    mBook.getFileUrl(), mBook.getBookType());
        }

        return storagePath;
    }

    /**
     * 更新完成 下载关联图书
     */
    private void downloadRelatedBook() {
        // Starts the related epub after its dpub has decompressed. A missing URL, a missing folder
        // or no path each call downloadNext, so the queue moves on. The epub path follows the type
        // 2 rules and is named by the related id. Since mBook is already finished, every callback
        // from this download takes the related-book branches.
        Log.i(TAG, "downloadRelatedBook");
        String path = null;
        // Marks the following downloads as automatic before anything else is decided.
        DownloadFileManager.isAutoDownload = true;
        // 下载的url不存在
        if (mRelatedBook != null && StringUtil.isEmpty(mRelatedBook
                        .getFileUrl())) {
            // 自动下载监听
            LogTag.i(TAG, "下载url为错误");
            DownloadFileManager.getInstance().downloadNext();
        } else {
            String storagePath = null;
            // 关联图书按epub格式处理
            int bookType = 2;
            storagePath = getFilePath(mRelatedBook.getTextBookId(),
                    mRelatedBook.getFileUrl(), bookType);

            if (storagePath != null && storagePath != "") {
                // 判断path路径是否存在
                path = storagePath.substring(0, storagePath.lastIndexOf("/"));
                LogTag.i(TAG, "path: " + path);
                File file = new File(path);
                if (!file.exists()) {
                    // 自动下载监听
                    MyAlertMessage.showToast("存储路径不存在!", mContext);
                    DownloadFileManager.getInstance().downloadNext();
                } else {
                    LogTag.i(TAG, "storagePath: " + storagePath);
                    if (mRelatedBook.getFinish() != 1) {// 关联图书未下载完成
                        Log.i(TAG, "downloadRelatedBook start");
                        Log.i(TAG,
                                "downloadRelatedBook url: "
                                        + mRelatedBook.getFileUrl());
                        LogTag.i(TAG, "refreshListener BY view onCLICK");
                        DownloadFileManager.getInstance().refreshListener(
                                mRelatedBook.getFileUrl(), storagePath, this);
                        DownloadFileManager.getInstance().startDownload(
                                mRelatedBook.getFileUrl(), storagePath, this);
                    }
                }
            } else {
                LogTag.i(TAG, "storage Path is null");
                // 自动下载监听
                DownloadFileManager.getInstance().downloadNext();
            }
        }

    }

    /**
     * 启动子线程下载
     */
    class DownLoadTask extends AsyncTask<String, Integer, String> {
        /**
         * Fetches the mainxml off the UI thread when needed, then starts the download on the UI
         * thread. doInBackground returns the storage path, or null when the fetch did not yield a
         * MainXML, in which case onPostExecute reports error(1).
         */
        String errorMessage = null;

        @Override
        protected String doInBackground(String... params) {
            String mainxml = mBook.getMainxml();
            boolean b = true;
            // Only books other than ppt (9), AR (11) and paper (6) that have no stored mainxml
            // need the fetch. Saving it also replaces mBook's file URL, which onPostExecute then
            // downloads.
            if (mBook.getBookType() != 9 && mBook.getBookType() != 11
                 &&  mBook.getBookType() != 6 && 
                    (mainxml == null || "".equals(mainxml))) {
                Object object = getMainXml(mBook.getId());
                b = object instanceof MainXML;
                if (b) {
                    MainXML mainXml = (MainXML) object;
                    // 获得mainxml值，把文件路径设置进去
                    saveMainXmlValue(mBook.getTextBookId(), mainXml);
                    params[0] = mBook.getFileUrl();
                }
            }
            return b ? params[1] : null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (null != result) {
                // For a dpub the auto-download flag is turned off here; decompression's
                // onComplete, error() or pause() turn it back on and call downloadNext.
                if (mBook.getBookType() == 0) {
                    // dpub不在此处唤起自动下载
                    DownloadFileManager.isAutoDownload = false;
                }

                // 执行下载操作，并把书存入downloading集合
                boolean isAdd = DownloadFileManager.getInstance()
                        .startDownload(mBook.getFileUrl(), result,
                                BookItemView.this);
                if (isAdd) {
                    if ((downloadingBooks == null)
                            || !(downloadingBooks.contains(mBook
                                    .getTextBookId()))) {
                        if (downloadingBooks == null) {
                            downloadingBooks = new ArrayList<String>();
                        }
                        downloadingBooks.add(mBook.getTextBookId());

                    }
                } else {
                    if ((downloadingBooks != null)
                            && (downloadingBooks.contains(mBook.getTextBookId()))) {
                        downloadingBooks.remove(mBook.getTextBookId());
                    }
                }
            } else {
                error(1);

            }
            // isDown is cleared whether the start succeeded or failed, and a MyDownloadActivity
            // host refreshes its state.
            isDown = false;
            //更新下载按钮状态
            if(mContext instanceof MyDownloadActivity){
            	MyDownloadActivity listener = (MyDownloadActivity) mContext;
            	listener.updateState();
            }
        }
    }

    // 获取mainxml的值
    private Object getMainXml(String bookID) {
        // Asks the cloud platform for the book's mainxml, passing the device id and the book's
        // user id. Callers treat any result that is not a MainXML as a failure.
        String userID = mBook.getUserID();
        Object object = new CloudPlatformsUtils(mContext).getMainXml(bookID,
                AndroidUtils.getDeviceId(mContext), userID, 0,
                "1.1");
        return object;
    }

    /**
     * Copies the server's mainxml fields onto mBook and marks it accredited with no update
     * pending. It then writes the book, plus the related epub row for a dpub, inside one database
     * transaction. It runs on DownLoadTask's worker thread and calls mBookUpdateListener there.
     */
    private void saveMainXmlValue(String bookID, MainXML mainXml) {
        mBook.setMainxml(mainXml.getRs());
        mBook.setHasAccredit(1);
        mBook.setNeedUpdate(0);
        mBook.setFileVersion1(mainXml.getFileVersion());
        mBook.setFileUrl(mainXml.getFilePath());
        if (mainXml.getFilesize() != null) {
            mBook.setFileSize(FileHelper.formatFileSize(Long.valueOf(mainXml
                    .getFilesize())));
        }

        mBook.setDescVersion1(mainXml.getDescVersion());
        mBook.setTextBookName(mainXml.getMerchandiseName());
        mBook.setCoverUrl(mainXml.getIconUrl());
        mBook.setShareUrl(mainXml.getShareUrl());
        mSqLiteDatabase.beginTransaction();
        Log.i(TAG, "finishDownload start insert ");
        // A dpub whose mainxml names an epub gets that name as its relatedId and a matching epub
        // row, which DecompressCompleteListener later downloads.
        if ((mBook.getBookType() == 0)
                && (!StringUtil.isEmpty(mainXml.getEpubFileName()))) {
            mBook.setRelatedId(mainXml.getEpubFileName());
            insertRelatedTextBook(mainXml);
        }
        mSqLiteDatabase.insertTextBookOrUpdate(mBook);
        mSqLiteDatabase.endTransaction();
        mBookUpdateListener.updateBookInfo(mPosition, mBook);
    }

    // 重新加载封面
    private TextBook reloadCover(TextBook book) {
        // 封面更新为1
        book.setNeedUpdate1(1);
        // Marks the cover for update, downloads it or falls back to the type's default, saves it
        // as ematerial_<id> under the cover folder and points coverLocal there. downloadImage
        // blocks on the network, so this must run off the main thread.
        String SDPath = Constant.TEXTBOOK_COVER;
        String imagePath = SDPath + File.separator + EMATERIAL_COVER + "_"
                + book.getTextBookId();
        String fileName = EMATERIAL_COVER + "_" + book.getTextBookId();
        // 保存到SD上
        Log.i("fileName", "fileName: " + fileName);
        Log.i("fileName", "fileName 111");
        Bitmap bitmap = downloadImage(book.getCoverUrl());
        if (bitmap == null) {
            bitmap = getDefaultCover(book.getBookType());
        }
        storeInSD(bitmap, Constant.TEXTBOOK_COVER, fileName, EMATERIAL_COVER);
        // 更新封面路径
        book.setCoverLocal(imagePath);
        return book;
    }

    /**
     * 做一个网络请求下载bitmap
     * 
     * @param bitmapurl
     * @return
     */
    private static Bitmap downloadImage(String bitmapurl) {

        // Uses a 60 s socket timeout. Any exception, and a failed decode, give null, which
        // reloadCover replaces with the default cover.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet request = new HttpGet(bitmapurl);
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(httpParams, 60000);

            request.setParams(httpParams);
            HttpResponse response = httpClient.execute(request);
            byte[] in2b = EntityUtils.toByteArray(response.getEntity());
            return BitmapFactory.decodeByteArray(in2b, 0, in2b.length);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将bitmap保存到SD卡上
     * 
     * @param bm
     * @param filePath
     * @param fileName
     * @param folderName
     * @return
     */
    public String storeInSD(Bitmap bm, String filePath, String fileName,
            String folderName) {
        // Creates the folder and the file as needed and returns the file's absolute path. If
        // creating or saving throws, the folder path passed in is returned instead.
        String path = filePath;
        File folder = new File(path);
        if (!folder.exists()) { // 如果目录不存在，则创建
            folder.mkdirs();
        }
        try {
            File f = new File(folder, fileName);
            if (!f.exists()) {
                f.createNewFile();
            }
            BitmapUtils.saveBitmap(bm, f.getAbsolutePath());
            path = f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * 电子教材校验
     * 
     * @param downloadType
     *            授权类型
     * @param beginDateValue
     *            起始日期
     * @param endDateExtendValue
     *            结束日期
     * @return 是否允许下载
     */
    public boolean checkBookAccredit(int downloadType, String beginDateValue,
            String endDateExtendValue) {
        // Only download type 3 is time-limited; every other type passes. Dates are parsed as
        // midnight, so a book is allowed from the begin date's midnight until just before the
        // extended end date's midnight. On the end date itself, the current time already compares
        // after it, so the download is refused with the expiry toast.
        if (downloadType == 3) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.CHINA);
            Calendar calendar = Calendar.getInstance();
            Date currentDate = calendar.getTime();
            Date beginDate = null;
            Date endDateExtend = null;

            try {
                beginDate = sdf.parse(beginDateValue);
                endDateExtend = sdf.parse(endDateExtendValue);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int compareBegin = currentDate.compareTo(beginDate);
            int compareEndExtend = currentDate.compareTo(endDateExtend);
            if (compareBegin < 0) { // 未激活
                MyAlertMessage.showToast(
                        mContext.getString(R.string.book_un_activated)
                                + beginDateValue + "下载本书", mContext);
                return false;
            } else if (compareEndExtend >= 0) {
                MyAlertMessage.showToast(
                        mContext.getString(R.string.book_out_of_date) + "下载",
                        mContext);
                return false;
            }
        }
        return true;

    }

    /**
     * The listener gets updateBookInfo after a deletion, a mainxml save, a finished download and a
     * decompression, and gets error when decompression fails.
     */
    public void setOnBookInfoUpdateListener(IBookInfoUpdateListener listener) {
        mBookUpdateListener = listener;
    }

    public void setUpateDownloadBookListener(IUpateDownloadBookListener listener) {
        mUpateDownloadBookListener = listener;
    }

    /**
     * 发送消息到handler 当状态改变时发送消息，通知界面改变状态
     * 
     * @param commandType
     */
    private void sendMessage(int commandType, int rat) {
        // Message codes used in this class: 1 started, 2 paused, 3 waiting, 4 finished, 5 finished
        // epub, 6 decompressed or unzipped, 7 progress with the rate in arg2, 8 error. arg1 is the
        // position and obj the book id. A second Message is built because one already queued
        // cannot be sent again; it goes to the multi-file page's menu handler when that page hosts
        // the view.
        Message msg = new Message();
        msg.what = commandType;
        msg.arg1 = mPosition;
        msg.obj = mBook.getTextBookId();
        if (commandType == 7) {
            msg.arg2 = rat;
        }
        mHandler.removeCallbacks(null);
        mHandler.sendMessage(msg);

        // 另一个界面更新--多文件页面
        Message msg1 = new Message();
        msg1.what = commandType;
        msg1.arg1 = mPosition;
        msg1.obj = mBook.getTextBookId();
        if (commandType == 7) {
            msg1.arg2 = rat;
        }
        if (mContext instanceof MultiFilesActivity) {
            mCatalogHanlder = ((MultiFilesActivity) mContext).getLeftMenuUpdateHandler();
            if (mCatalogHanlder != null) {
                mCatalogHanlder.sendMessage(msg1);
                Log.i("syn", "BookItemView中发了消息了" + msg1.what);
            }
        }

    }

    /**
     * 发送关联图书的消息到handler 当状态改变时发送消息，通知界面改变状态
     * 
     * @param commandType
     */
    private void sendRelatedBookMessage(int commandType, int rat) {
        // Same fields plus a relatedBook bundle entry holding the epub's id. It is sent only to
        // mHandler, and only while mRelatedBook is set.
        Message msg = new Message();
        msg.what = commandType;
        msg.arg1 = mPosition;
        msg.obj = mBook.getTextBookId();
        if (commandType == 7) {
            msg.arg2 = rat;
        }

        if (mRelatedBook != null) {
            Bundle bundle = new Bundle();
            bundle.putString("relatedBook", mRelatedBook.getTextBookId());
            msg.setData(bundle);
            mHandler.removeCallbacks(null);
            mHandler.sendMessage(msg);
        }

    }

    /**
     * With currentRate at -1, downloading() forwards any rate of 0 or more.
     */
    private int currentRate = -1;
    /**
     * Per instance: lets setViewContent refresh the download listener for position 0 only on the
     * first bind.
     */
    boolean isFist = true;

    @Override
    public void beginDownload() {
        // An unfinished mBook means this is the book's own download; a finished one means the
        // callback is for the related epub.
        if (mBook.getFinish() != 1) {
            Log.i(TAG, "beginDownload");
            sendMessage(1, 0);
            Log.i(TAG, "SEND MESSAGE STATE_DOWNLOADING");
        } else {
            Log.i(TAG, "beginDownload related book");
            sendRelatedBookMessage(1, 0);
        }
    }

    @Override
    public void downloading(int rate) {
        if (mBook.getFinish() != 1) // 非关联图书
        {
            if (currentRate < rate) {
                sendMessage(7, rate);
            }
        } else {
            LogTag.i(TAG, "downloading related book rate=" + rate);
            sendRelatedBookMessage(7, rate);
        }
    }

    @Override
    public void error(int errorFlag) {
        // Main book failure: the error text goes to mErrorHandler, which may offer a retry, and
        // the id leaves the downloading list. The remaining-count broadcast and message 8 update
        // the UI, and a dpub also lets the queue move on to the next download.
        if (mBook.getFinish() != 1) // 非关联图书
        {
            LogTag.i(TAG, "error: " + errorFlag);
            // 各种状态改变通知，使用handler
            Message msg = Message.obtain(mErrorHandler);
            if (msg == null) {
                msg = new Message();
            }
            msg.what = ERROR;
            msg.obj = DownloadFileManager.getErrorMsgFromErrorCord(errorFlag);
            mErrorHandler.sendMessage(msg);

            if (downloadingBooks != null) {
            	downloadingBooks.remove(mBook.getTextBookId());
            }
            Intent broadCast = new Intent();// 更新下载剩余数量
            broadCast.setAction("com.galvovex.action.downloadcount");
            mContext.sendBroadcast(broadCast);
            sendMessage(8, 0);
            if (mBook.getBookType() == 0) {
            	// 标示为自动下载并继续下载下一本
            	DownloadFileManager.isAutoDownload = true;
            	DownloadFileManager.getInstance().downloadNext();
            }
        } else { // 关联图书
            LogTag.i(TAG, "related book error: " + errorFlag);
            sendRelatedBookMessage(8, 0);
        }

    }

    @Override
    public void finishDownload(String path) {
    	// The arc hiding is posted to the UI thread because it touches a view, and mHolder must
    	// already be set. For the main book, finished, download type 1, not deleted and no update
    	// are stored in the object and the database. For the related epub, the same flags plus
    	// decompressed and the date are stored, message 4 is sent and the finished count is
    	// broadcast.
    	if(mContext!=null){
    		((Activity)mContext).runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				mHolder.arcProgress.setVisibility(View.GONE);
    			}
    		});
    	}
    	// 各种状态改变通知，使用handler
        if (mBook.getFinish() != 1) // 非关联图书，包含书和分册
        {

            LogTag.i(TAG, "finishDownload");
            LogTag.i(TAG, "finishDownload bookname: " + mBook.getBookName());
            mBook.setFinish(1); // 下载完成
            mBook.setDownloadType(1);
            mBook.setIsDeleted(0);
            mBook.setNeedUpdate(0);
            mSqLiteDatabase.updateTextBookColumnItem("finished", 1,
                    mBook.getTextBookId());
            mSqLiteDatabase.updateTextBookColumnItem(
                    "download_type", 1, mBook.getTextBookId());
            mSqLiteDatabase.updateTextBookColumnItem(
                    "isdeleted", 0, mBook.getTextBookId());
            mSqLiteDatabase.updateTextBookColumnItem(
                    "need_update", 0, mBook.getTextBookId());
            // 非dpub/试卷/epub 直接标记为已解压
            if (!(mBook.getBookType() == 0 || mBook
                    .getBookType() == 6 || mBook
                    .getBookType() == 2)) {
                // Types other than dpub, paper and epub need no unpacking, so they are marked
                // decompressed here and the remaining-count broadcast is sent now instead of after
                // decompression.
                mBook.setHasDeCompressed(1);
                mSqLiteDatabase.updateTextBookColumnItem(
                        "decompressed",
                        1, mBook.getTextBookId());
                Intent broadCast = new Intent();// 更新下载剩余数量
                broadCast.setAction("com.galvovex.action.downloadcount");
                mContext.sendBroadcast(broadCast);
            }

            if (DPSApplication.downloadingBooks != null) {
                DPSApplication.downloadingBooks.remove(mBook.getTextBookId());
            }

            if (mBookUpdateListener != null) {
                mBookUpdateListener.updateBookInfo(mPosition, mBook);
            }

            // The handler receives the type and the book before message 4, or message 5 for an
            // epub.
            mHandler.setBookType(mBook.getBookType());
            mHandler.setBook(mBook);
            if (mBook.getBookType() != 2) {
                sendMessage(4, 0);
            } else {
                sendMessage(5, 0);
            }

            // Epub gets its decompressed flag and goes to startUnZip. Dpub and paper are re-read
            // and decompressed through DeCompressService. Other types are finished at once and
            // report download points.
            if (!((mBook.getBookType() == 0) || (mBook
                    .getBookType() == 6))) {
                if (mBook.getBookType() == 2) {// epub
                    mBook.setHasDeCompressed(1);

                    mSqLiteDatabase.updateTextBookColumnItem(
                            "decompressed",
                            1, mBook
                                    .getTextBookId());

                    // epub下载完，执行startUnZip
                    String passport = AndroidUtils.getPassport(mContext, mBook,
                            mGeneralkey);

                    // startUnZip uses the passport from AndroidUtils and the storage path of the
                    // downloaded file to decrypt the epub into the app's files folder.
                    startUnZip(mBook.getTextBookId(), passport, getStorgPath());
                } else {
                    // 上报下载积分
                    updateDownloadIntegration(mBook);
                }

            } else {
                // The row is re-read so that DeCompressService works on the stored record.
                mBook = mSqLiteDatabase.getTextBookById(mBook.getTextBookId());
                startDeCompress();
            }
        } else { // 下载关联图书
            if (mRelatedBook != null) {
                mRelatedBook.setFinish(1);
                mRelatedBook.setDownloadType(1);
                mRelatedBook.setIsDeleted(0);
                mRelatedBook.setTime(System.currentTimeMillis());
                mRelatedBook.setNeedUpdate(0);
                mRelatedBook.setHasDeCompressed(1);
                mSqLiteDatabase.updateTextBookColumnItem(
                        "finished", 1, mRelatedBook.getTextBookId());
                mSqLiteDatabase.updateTextBookColumnItem(
                        "download_type", 1,
                        mRelatedBook.getTextBookId());
                mSqLiteDatabase.updateTextBookColumnItem(
                        "isdeleted", 0,
                        mRelatedBook.getTextBookId());
                mSqLiteDatabase.updateTextBookColumnItem("date",
                        System.currentTimeMillis(), mRelatedBook.getTextBookId());
                mSqLiteDatabase.updateTextBookColumnItem(
                        "need_update", 0,mRelatedBook.getTextBookId());
                mSqLiteDatabase.updateTextBookColumnItem(
                        "decompressed",
                        1,
                        mRelatedBook.getTextBookId());
                
                sendRelatedBookMessage(4, 0);
                Intent broadCast = new Intent();// 更新下载完成数量+1
                broadCast.setAction("com.galvovex.action.downloadfinish");
                mContext.sendBroadcast(broadCast);
            }
        }
    }

    /**
     * 更新关联图书所属父目录（及其父目录）的最后阅读时间
     */
    public void updateParentBookTime(TextBook relatedBook) {
        // Sets the date of each parent named in belong (a comma-separated id list) and of each of
        // their own parents, two levels only. For example, belong "a,b" with a's belong "c"
        // updates a, c and b.
        if (relatedBook == null || mSqLiteDatabase == null) {
            return;
        }
        // 获取关联图书的父类的textbook
        String relatedId = relatedBook.getBelong();
        if (relatedId != null) {
            String[] relatedArray = relatedId.split(",");
            //父目录中可能含有多个父目录 注意belong 中父目录是 ，隔开
            for (int i = 0; i < relatedArray.length; i++) {
                TextBook fatherBook = mSqLiteDatabase
                        .getTextBookById(relatedArray[i]);
                if (fatherBook != null) {
                    fatherBook.setTime(System.currentTimeMillis());
                    mSqLiteDatabase.updateTextBookColumnItem(
                            "date", System.currentTimeMillis(),
                            fatherBook.getTextBookId());
                    // 更新父目录的父目录
                    String secRelatedId = fatherBook.getBelong();
                    if (secRelatedId != null) {
                        String[] secRelatedArray = secRelatedId.split(",");
                        for (int j = 0; j < secRelatedArray.length; j++) {
                            TextBook secFatherBook = mSqLiteDatabase
                                    .getTextBookById(secRelatedArray[j]);
                            if (secFatherBook != null) {
                                secFatherBook.setTime(System
                                        .currentTimeMillis());
                                mSqLiteDatabase.updateTextBookColumnItem(
                                        "date",
                                        System.currentTimeMillis(),
                                        secFatherBook.getTextBookId());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void pause() {
        // Only the main book's pause is reported; a dpub pause also lets the queue start the next
        // download.
        if (mBook.getFinish() != 1) {
            LogTag.i(TAG, "pause");
            sendMessage(2, 0);
            if (mBook.getBookType() == 0) {
            	// 标示为自动下载并继续下载下一本
            	DownloadFileManager.isAutoDownload = true;
            	DownloadFileManager.getInstance().downloadNext();
            }
        } else {
            LogTag.i(TAG, "download related book pause");
        }
    }

    @Override
    public void waiting() {
        if (mBook.getFinish() != 1) {
            LogTag.i(TAG, "waiting");

            sendMessage(3, 0);
        } else {
            LogTag.i(TAG, "download related book waiting");
        }
    }

    /**
     * Online counts come from the cloud multi-file members, and local counts from
     * getLocalTotalFileCount. The shared database helper is closed afterwards.
     */
    private int getTotalFileCount(String relatedId, boolean isLocal) {
        ArrayList<TextBook> allTextBooksForLocalMultiFiles = new ArrayList<TextBook>();
        if (mSqLiteDatabase != null) {
            String userid = mContext.getSharedPreferences("data",
                    Context.MODE_PRIVATE).getString("user_id", "XX");
            if (!isLocal) {
                mSqLiteDatabase
                        .getAllTextBooksForCloudMultiFiles(userid, relatedId,
                                allTextBooksForLocalMultiFiles);
            } else {
                allTextBooksForLocalMultiFiles = getLocalTotalFileCount(userid,
                        relatedId);
            }
            mSqLiteDatabase.close();
        }
        return allTextBooksForLocalMultiFiles.size();

    }

    // 获取本地多文件所有的文件
    private ArrayList<TextBook> getLocalTotalFileCount(String userid,
            String relatedId) {

        // Counts local members, skipping any nested multi-file (type 7) that has no members of its
        // own. For example, four members, one of them an empty type 7, count as 3.
        ArrayList<TextBook> allTextBook = new ArrayList<TextBook>();
        if (mSqLiteDatabase != null) {
            mSqLiteDatabase.getAllTextBooksForLocalMultiFiles(userid,
                    relatedId, allTextBook);
        }
        ArrayList<TextBook> allTextBookResult = new ArrayList<TextBook>();
        ArrayList<TextBook> allbooks = new ArrayList<TextBook>();
        if (allTextBook.size() > 0) {
            // 多文件只在包含图书时计入
            for (TextBook textbook : allTextBook) {
                // allbooks is reused for each nested lookup, so it is cleared first.
                allbooks.clear();
                boolean isTrue = true;
                if (textbook.getBookType() == 7) {// 多文件取内部图书
                    if (mSqLiteDatabase != null) {
                        mSqLiteDatabase.getAllTextBooksForLocalMultiFiles(
                                userid, textbook.getTextBookId(), allbooks);
                        if (allbooks.size() > 0) {
                            isTrue = true;
                        } else {
                            isTrue = false;
                        }
                    }
                }

                if (isTrue) {
                    allTextBookResult.add(textbook);
                }
            }
            return allTextBookResult;
        } else {
            return allTextBookResult;
        }

    }

    /**
     * 获得默认封面bitmap
     * 
     * @param bookType
     * @return
     */
    public Bitmap getDefaultCover(int bookType) {
        // Same type mapping as the fallback covers in setViewContent, without the locally created
        // group cover.
        int imgID = 0;
        if (bookType == 7) {
            imgID = R.drawable.multifiles_cover;
        } else if (bookType == 8) {
            imgID = R.drawable.multibooks_00;
        } else if (bookType == 6) {
            imgID = R.drawable.exam;
        } else {
            imgID = R.drawable.book_cover;
        }
        Resources res = mContext.getResources();
        return BitmapFactory.decodeResource(res, imgID);
    }

    private void insertRelatedTextBook(MainXML mainXml) {
        // Builds an unfinished epub row for the current user, with belongType 5, whose id, names
        // and file name are all the epub file name. Its relatedId links back to mBook, so the dpub
        // and the epub point at each other.
        if (mainXml != null && !StringUtil.isEmpty(mainXml.getEpubFileName())) {
            TextBook textbook = new TextBook();
            textbook.setCoverUrl(null);
            textbook.setTextBookName(mainXml.getEpubFileName());
            textbook.setMainxml(mainXml.getEpubRs());
            textbook.setNetDiskPath(null);
            textbook.setLocalBookName(mainXml.getEpubFileName());
            textbook.setFileName(mainXml.getEpubFileName());
            textbook.setTextBookId(mainXml.getEpubFileName());
            textbook.setBookType(2);
            textbook.setDownloadType(1);
            textbook.setFileUrl(mainXml.getEpubFilePath());
            textbook.setFinish(0);
            textbook.setHasDeCompressed(0);
            textbook.setTime(System.currentTimeMillis());
            textbook.setDescription(null);
            textbook.setHasAccredit(1);
            textbook.setGroup("全部");
            textbook.setMeta(null);
            textbook.setUserID(sp.getString("user_id", "xxx"));
            textbook.setCoverName(null);
            textbook.setIsDeleted(0);
            textbook.setAuthor(null);
            textbook.setBelongType(5);
            textbook.setFileSize(mainXml.getEpubFileSize());
            textbook.setBookOrder(null);
            textbook.setFileVersion1(null);
            textbook.setDescVersion1(null);
            textbook.setCoverUrl(null);
            textbook.setRelatedId(mBook.getTextBookId());
            mSqLiteDatabase.insertTextBookOrUpdate(textbook);
        }
    }

    /**
     * Receives the end of a DeCompressService run for mBook. Both outcomes remove the
     * DeCompressManager entry, drop the id from the application-wide downloading list and send the
     * remaining-count broadcast.
     */
    class DecompressCompleteListener implements
            DeCompressService.IDecompressCompleteListener {

        @Override
        public void onErrorLog(String logcat) {
            Log.i(TAG, "onErrorLog");
            DeCompressManager.removeItem(mBook.getTextBookId());
            TextBook b = mSqLiteDatabase.getTextBookById(mBook
                    .getTextBookId());
            mSqLiteDatabase.close();
            sendMessage(8, 0);
            // The finally block shows the log text as a toast even if the listener throws; the
            // steps after the try run only when it does not.
            try {
                mBookUpdateListener.error(mPosition, b);
            } finally {
                MyAlertMessage.showToast(logcat, mContext);
            }
            if (DPSApplication.downloadingBooks != null) {
                DPSApplication.downloadingBooks.remove(mBook.getTextBookId());
            }
            Intent broadCast = new Intent();// 更新下载剩余数量
            broadCast.setAction("com.galvovex.action.downloadcount");
            mContext.sendBroadcast(broadCast);
        }

        @Override
        public void onComplete(int code) {
            Log.i(TAG, "onComplete");
            DeCompressManager.removeItem(mBook.getTextBookId());
            TextBook b = mSqLiteDatabase.getTextBookById(mBook
                    .getTextBookId());
            // The related epub is looked up by the relatedId of the freshly read row.
            if (b != null && !StringUtil.isEmpty(b.getRelatedId())) {
                mRelatedBook = mSqLiteDatabase.getTextBookById(b.getRelatedId());
            }
            // Message 6 and the download points report both need the listener to be set.
            if (mBookUpdateListener != null) {
                mBookUpdateListener.updateBookInfo(mPosition, b);
                sendMessage(6, 0);
                
                updateDownloadIntegration(b);
            }
            if (DPSApplication.downloadingBooks != null) {
                DPSApplication.downloadingBooks.remove(mBook.getTextBookId());
            }
            Intent broadCast = new Intent();// 更新下载剩余数量
            broadCast.setAction("com.galvovex.action.downloadcount");
            mContext.sendBroadcast(broadCast);

            // A dpub with a related epub hands the queue to downloadRelatedBook, and the finished
            // count follows when that epub finishes. Anything else counts as finished now, and the
            // next queued download starts.
            if ((mBook.getBookType() == 0)
                    && (mRelatedBook != null)
                    && (!StringUtil.isEmpty(mRelatedBook.getTextBookId()))) {
                Log.i(TAG,
                        "finishDownload start relatedid: "
                                + mRelatedBook.getTextBookId());
                // 执行下载关联的epub
                downloadRelatedBook();

            } else {
                Intent broadCast1 = new Intent();// 更新下载完成数量+1
                broadCast1.setAction("com.galvovex.action.downloadfinish");
                mContext.sendBroadcast(broadCast1);
                // 解压完毕后 直接触发下载
                DownloadFileManager.isAutoDownload = true;
                DownloadFileManager.getInstance().downloadNext();
            }
        }
    }

    /**
     * Synchronized and keyed by book id in DeCompressManager, so one service runs per book. The
     * service is registered after it starts, and a later call for the same id returns early.
     */
    private synchronized void startDeCompress() {
        if (mBook == null) {
            return;
        }
        if (DeCompressManager.itemIsExist(mBook.getTextBookId())) {
            return;
        }
        DeCompressService deCompressService = new DeCompressService();
        mDecompressCompleteListener = new DecompressCompleteListener();
        deCompressService
                .setOnDecompressCompleteListener(mDecompressCompleteListener);
        deCompressService.startDeCompressByDownLoad(
                mContext, mBook, mGeneralkey);

        DeCompressManager.addItem(mBook.getTextBookId(), deCompressService);
    }

    /**
     * Reports download points on a new thread with the stored login name, the code downloadGet and
     * the book's id and name. Books without an id or name are skipped, and the response is not
     * read.
     */
    private void updateDownloadIntegration(TextBook book) {
        if (book == null || book.getId() == null || book.getBookName() == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                String loginName = sp.getString("user_name", "");
                String path = "http://integration.example/clientInterface/tbIntergrationController/addIntergration.do";
                NetworkTask ntask = new HttpClientNetworkTask(
                        NetworkTask.POST);
                ntask.execute(new String[] { path, "loginName=" + loginName,
                        "intergrationCode=downloadGet", "goodsUuid=" + book.getId(), "goodsName=" + book.getBookName() });
            }
        }.start();

    }
    /**
     * 分享
     */
    public void share(){
        // Built once and reused. The dialog is as wide as the screen, and all five buttons share
        // mShareClickListener. mContext must be an Activity.
        if(shareDialg==null){
            shareDialg = new Dialog(mContext,
                    R.style.AlertDialogStyle);
            LinearLayout view = (LinearLayout) LayoutInflater.from(
                    mContext).inflate(R.layout.share_layout, null);
            view.findViewById(R.id.xinlang).setOnClickListener(mShareClickListener);
            view.findViewById(R.id.wc).setOnClickListener(mShareClickListener);
            view.findViewById(R.id.wc_circle).setOnClickListener(mShareClickListener);
            view.findViewById(R.id.other).setOnClickListener(mShareClickListener);
            view.findViewById(R.id.cancle).setOnClickListener(mShareClickListener);
            shareDialg.setContentView(view);

            Window window = shareDialg.getWindow();
            window.setWindowAnimations(R.style.DialogAnim);
            window.setGravity(Gravity.CENTER);

            WindowManager.LayoutParams layoutParams = window
                    .getAttributes();
            layoutParams.width = ((Activity) mContext).getWindowManager()
                    .getDefaultDisplay().getWidth();
            layoutParams.x = 0;
            layoutParams.y = ((Activity) mContext).getWindowManager()
                    .getDefaultDisplay().getHeight();
            shareDialg.onWindowAttributesChanged(layoutParams);

        }
        shareDialg.show();
    }

    /**
     * 走微信分享
     */
    private void postToWX() {
        // Shares mBook's share URL as a web page to a WeChat chat. session is set to true, so the
        // scene is always the chat and never the timeline. The transaction is the title plus the
        // current time, so each request differs, and sendReq's result is only logged.
        GoodsPopupMenu.ShareParam share= new GoodsPopupMenu.ShareParam();
        share.platformType = "weixin";
         share.originType = 2;
          share.resourceType = 0; 
        if(mBook!=null){
            share.resourceUuid = mBook.getTextBookId();
            share.title =mBook.getTextBookName();
            share.description = mBook.getTextBookName();
        }
        DPSApplication.share = false ;
       api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
       // 将该app注册到微信
       api.registerApp("YOUR_WECHAT_APP_ID");

      WXWebpageObject webpage = new WXWebpageObject();
      share.url = mBook.getShareUrl();
      webpage.webpageUrl = share.url; 
      
      WXMediaMessage msg = new WXMediaMessage(webpage);
      msg.title = share.title;
      msg.description = share.description;

      SendMessageToWX.Req req = new SendMessageToWX.Req();
       req.transaction = share.title+System.currentTimeMillis();
       req.message = msg;
       share.session = true;
       req.scene = share.session ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
       boolean b = api.sendReq(req);
       Log.i("aaa", "b="+b);
    }
    /**
     * QQ分享
     */
    private void postToQQ() {
        // Shares to QQ with the book name as both title and summary, the share URL as the target
        // and no image. The result callbacks do nothing.
        if(mBook!=null) {
            String title = mBook.getTextBookName();
            String summary = mBook.getTextBookName();
            String targetUrl = mBook.getShareUrl();
            String imageUrl = null;
            String appName = "示例阅读";

            QQShareUtil.getInstantce().shareToQQ((Activity)mContext, title, summary, targetUrl, imageUrl, appName, "", new IUiListener() {
                @Override
                public void onComplete(Object o) {

                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });
        }

    }


    /**
     * 解密解压epub
     * @param id 
     * @param passport
     * @param zipPath
     */
    public void startUnZip(String id,final String passport,String zipPath) {
        // Decrypts a downloaded epub into sdptmp<id>/ under the app's files folder. file and
        // tmpFold are built by concatenation and are never empty, so only a missing passport or
        // zip path ends early with message 6. While the work runs, the id sits in the decrypt
        // list; rows show it as decompressing and mClickListener ignores taps.
        final String file = mContext.getApplicationContext().getFilesDir()
                .getPath() + "/" + id + ".epub";
        final String tmpFold = mContext.getApplicationContext().getFilesDir()
                .getPath() + "/sdptmp"+ id + "/";
        if (file == null || "".equals(file) 
                || tmpFold == null || "".equals(tmpFold) 
                || passport == null || "".equals(passport)
                || zipPath == null || "".equals(zipPath)) {
            sendMessage(6, 0);//完成信息
            return;
        }
        if (!DPSApplication.decryptBooks.contains(mBook.getTextBookId())) {
            DPSApplication.decryptBooks.add(mBook.getTextBookId());
        }
        AsyncTask<String, String, String> async = new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                String filePath = params[0];
                String tmpFolder = params[1];
                String passports = params[2];
                String zPath = params[3];
                File f = new File(filePath);
                // Unpacking is skipped when <id>.epub already exists. An unpack failure is only
                // logged, and the task still ends normally.
                if (!f.exists()) {// 未解压
                    try {
                        publishProgress("生成临时阅读文件");
                        EnZipUtil.unZip(zPath, tmpFolder, passports);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                publishProgress("进入阅读文件");
                return filePath;
            }
            @Override
            protected void onProgressUpdate(String... progress) {
                Log.i("unziptest", progress[0]);
                super.onProgressUpdate(progress);
            }
            @Override
            protected void onPostExecute(String result) {
                // The id leaves the decrypt list before message 6 lets the row refresh.
                if (DPSApplication.decryptBooks.contains(mBook.getTextBookId())) {
                    DPSApplication.decryptBooks.remove(mBook.getTextBookId());
                }
                sendMessage(6, 0);
            }
        };
        async.execute(file, tmpFold, passport, zipPath);
    }

}
