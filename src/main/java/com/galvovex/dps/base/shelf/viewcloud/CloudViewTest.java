/*
 * Shows the signed-in user's cloud books in a pull-to-refresh grid, reading them from the local
 * SQLite book table and filtering them by a group name. Construction picks list or grid layout
 * from the "data" preferences, loads the shelf background, reads the user id, opens the database
 * and registers the pull-down listener. A pull-down runs RefreshTask with this view as its
 * callback; onRefresh then reloads the current group through getBooksByGroupName and setBooks,
 * which feeds BookAdapter. Taps either toggle a selection, kept in a parallel list of positions
 * and list of ids, or open the book in an activity chosen by its type after date and authorization
 * checks. doCommand switches edit mode and bulk selection, posting messages to BookHandler.
 */
package com.galvovex.dps.base.shelf.viewcloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.utils.FileUtils;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.MultiBooksActivity;
import com.galvovex.dps.base.shelf.MultiFilesActivity;
import com.galvovex.dps.base.shelf.adapter.BookAdapter;
import com.galvovex.dps.base.shelf.tool.BookHandler;
import com.galvovex.dps.base.shelf.tool.BookViewHolder;
import com.galvovex.dps.base.shelf.tool.EBookCommand;
import com.galvovex.dps.base.shelf.tool.impl.IBookShelfEditCallBack;
import com.galvovex.dps.base.shelf.view.BookDetailDialog;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.BatchCertRsDAO;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.shelf.impl.IRefreshOnClickCallBack;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshGridViewUnDownloadTest;
import com.galvovex.dps.main.shelf.util.RefreshTask;
import com.galvovex.dps.main.shelf.util.Utils;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.view.eduactionrecord.sync.SynEpubEducationRecordManager;
import com.galvovex.xmlwise.Plist;
import com.galvovex.xmlwise.XmlParseException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class CloudViewTest extends PullToRefreshGridViewUnDownloadTest implements
        IBookShelfEditCallBack, IRefreshOnClickCallBack {
    private static final String TAG = "CloudView";
    /**
     * Books currently bound to the adapter; setBooks replaces it, and the positions in
     * mSelectedBookIndexSet index into it.
     */
    private ArrayList<TextBook> mBooks = null;
    private BookAdapter mAdapter;
    private SharedPreferences mSp;
    private Context mContext;

    /**
     * Group last chosen through setBookGroup; updateGroupItemBooks and onRefresh reload this
     * group, and it keeps this initial value until setBookGroup is first called.
     */
    private String mGroupName = "-100";
    /**
     * Read from preferences in initialise; it scopes the cloud-book and search queries to one
     * user.
     */
    private String mUserID;
    private TextBookSQLiteDatabase mTextBookSQLiteDatabase;
    /**
     * Created lazily by the first setBooks call; ALL_SELECTED posts what=9 messages to it and
     * restoreViews posts what=10. destory clears its queue and sets it to null.
     */
    private BookHandler mHandler;
    /**
     * Copied from CloudViewPager once, in initialise; it is handed to the adapter and used to
     * build passports when a book is opened.
     */
    private String mGeneralkey;
    private boolean mIsEditBook = false;// 正在编辑
    /**
     * Grid positions of the selected books, kept in step with mSelectedBookIdSet. Positions go
     * stale when the list changes, so setBooks rebuilds them from the ids while editing.
     */
    private ArrayList<Integer> mSelectedBookIndexSet = new ArrayList<Integer>();// 选择的书籍
    private ArrayList<String> mSelectedBookIdSet = new ArrayList<String>();// 选择的书籍id
    /**
     * Intent extra key that carries a book's local directory or file path to LoadingActivity.
     */
    public static final String FILEPATH = "FILEDATA";// 书籍目录
    private IBookItemSelectedChangedListener mBookItemSelectedChangedListener;// 选择书籍集合的监听器
    private IRecentlyReadBooksChangedListener mRecentlyReadBooksChangedListener;
    private ProgressBar progressBar;

    // 下拉刷新：更新时间标签并刷新云端书架
    PullToRefreshBase.OnRefreshListener2<GridView> headerRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            Log.e("TAG", "onPullDownToRefresh");
            // Last-updated label showing date and time, both abbreviated.
            String label = DateUtils.formatDateTime(mContext,
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            // false marks this as a pull-down refresh rather than a manual one when passed to
            // RefreshTask.
            refresh(false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            Log.e("TAG", "onPullUpToRefresh");
        }
    };

    /**
     * Each constructor calls initialData only after the superclass constructor, because
     * initialData configures getGridView().
     */
    public CloudViewTest(Context context) {
        super(context);
        initialData(context);
    }

    public CloudViewTest(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialData(context);
    }

    public CloudViewTest(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.AnimationStyle defaultAnimationStyle) {
        super(context, mode, defaultAnimationStyle);
        initialData(context);
    }

    /**
     * Decoded in initialData, choosing the pad or phone drawable; dispatchDraw reads its size.
     */
    private Bitmap background;
    /**
     * Value returned by the Utils layout setup; onDirectionChanged passes it back when columns are
     * re-laid for a new orientation.
     */
    private int mWidth;

    /**
     * The MODE_CLOUDLIST flag defaults to false, so without a stored value the shelf uses grid
     * mode. Either layout path is followed by the same database and listener setup.
     */
    public void initialData(Context context) {
        mContext = context;
        mSp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        if (mSp.getBoolean(Constant.MODE_CLOUDLIST, false)) {
            initialiseGridViewForList(context);
        } else {
            initialiseGridView(context);
        }
        initialise(context);
    }

    /**
     * List-mode layout: same background choice as grid mode, but columns come from
     * Utils.initialiseGridViewListMode.
     */
    private void initialiseGridViewForList(Context context) {
        if (DPSApplication.isPad) {
            background = BitmapFactory.decodeResource(getResources(),
                    R.drawable.background_shelf_bg);
        } else {
            background = BitmapFactory.decodeResource(getResources(),
                    R.drawable.background_shelf_bg_cellphone);
        }
        mWidth = Utils.initialiseGridViewListMode(context, getGridView());
    }

    private void initialiseGridView(Context context) {
        if (DPSApplication.isPad) {
            background = BitmapFactory.decodeResource(getResources(),
                    R.drawable.background_shelf_bg);
        } else {
            background = BitmapFactory.decodeResource(getResources(),
                    R.drawable.background_shelf_bg_cellphone);
        }
        mWidth = Utils.initialiseGridView(mContext, getGridView());
    }

    // 初始化数据
    private void initialise(Context context) {
        mUserID = mSp.getString("user_id", "XX");
        if (mTextBookSQLiteDatabase == null)
            mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);

        // Copied by value, so a later change to CloudViewPager.GerneralKey is not seen by this
        // view.
        mGeneralkey = CloudViewPager.GerneralKey;
        setOnRefreshListener(headerRefreshListener);
    }

    /**
     * Starts an asynchronous RefreshTask that reports back to this view through the
     * IRefreshOnClickCallBack interface, whose onRefresh is implemented below. The shared progress
     * bar is whatever setProgressBar stored, possibly null.
     */
    public void refresh(boolean isManuRefresh) {
        RefreshTask refreshTask = new RefreshTask(mContext, isManuRefresh,
                progressBar, false);
        // The task receives an array of three null strings as its parameters.
        String[] params = new String[3];
        refreshTask.setOnRefreshListenr(this);
        refreshTask.execute(params);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Tears the view down: empties both selection lists, drops the book list, click listener and
     * adapter, and removes every pending handler message before releasing the handler. The
     * database is closed but the field keeps its reference.
     */
    public void destory() {
        LogTag.i("CloudView", "destory");
        mSelectedBookIndexSet.clear();
        mSelectedBookIdSet.clear();
        if (mBooks != null) {
            mBooks.clear();
            mBooks = null;
        }
        mItemClickListener = null;
        if (mAdapter != null)
            mAdapter = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mTextBookSQLiteDatabase != null) {
            mTextBookSQLiteDatabase.close();
        }

    }

    /**
     * Returns the live list rather than a copy, so a caller's edits change this view's selection.
     */
    public ArrayList<String> getSelectedBookIdSet() {
        return mSelectedBookIdSet;
    }

    /**
     * 清除书籍的更新标记
     * **/
    public void checkBookUpdate(TextBook bd) {

        if (bd.getNeedUpdate() == 1) {
            mTextBookSQLiteDatabase.updateTextBookColumnItem(
                    "need_update", 0, bd.getId());
        } else if (bd.getNeedUpdate() == 2) {

            ArrayList<TextBook> mtbList = new ArrayList<TextBook>();
            // The query fills the given list and also returns it, and the result is assigned back
            // to the variable.
            mtbList = mTextBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(
                    mUserID, bd.getId(), mtbList);
            boolean update = false;
            for (TextBook tb : mtbList) {
                if (tb.getNeedUpdate() == 1 && tb.getFinish() == 1) {// 多资源包中存在需要更新的图书且这本书的下载完成了
                    update = true;
                    break;
                } else {
                    continue;
                }
            }
            if (update == false) {
                mTextBookSQLiteDatabase.updateTextBookColumnItem(
                        "need_update", 0, bd.getId());
            }

        }

        return;
    }

    /**
     * Marks the book as read in the local table, then uploads the same progress text. Both steps
     * are skipped when the database is null.
     */
    public void updateReadProgress(TextBook textBook) {
        String readProgress = "已读";
        if (mTextBookSQLiteDatabase != null) {
            mTextBookSQLiteDatabase.updateTextBookColumnItem(
                    "read_progress", readProgress,
                    textBook.getTextBookId());
            SynEpubEducationRecordManager.uploadReadProcess(mContext,
                    textBook.getTextBookId(), readProgress);
        }
    }

    /**
     * Runs DownTask off the UI thread. The arguments are the plist path and the book directory.
     */
    protected void checkAccredit(File sourceXML, String textbookPath) {
        DownTask dt = new DownTask();
        dt.execute(sourceXML.getAbsolutePath(), textbookPath);
    }

    /**
     * Reads a plist file, and if its uuid passes BatchCertRsDAO's authorization check, writes the
     * stored main xml for that uuid into the book directory. Encoding and parse errors are only
     * printed, and the task returns no result.
     */
    class DownTask extends AsyncTask<String, Integer, Void> {
        TextBook mSelectedBook;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            byte[] data = FileUtils.ReadFileByBytes(params[0]);
            try {
                Map<String, Object> results = Plist
                        .fromXml(new String(data, "utf-8"));
                String uuid = (String) results.get("uuid");
                String dpubsource = (String) results.get("dpubsource");
                // The empty-string check comes first, so the authorization lookup runs only for a
                // non-empty uuid.
                if (!"".equals(uuid)
                        && BatchCertRsDAO.getInstance()
                                .getBatchCertRS(uuid, mContext)) {// 检测是否授权成功，返回true为成功
                    String mainxml = mTextBookSQLiteDatabase
                            .getMainXmlByUUID(uuid);
                    // Main.xml is the same file name that gotoMainActivity requires when a book's
                    // downloadType is 0.
                    FileUtils.WriteFileByByte(params[1] + "/Main.xml",
                            mainxml.getBytes("utf-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (XmlParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

    }

    /**
     * Only books with downloadType 3 are time-limited; every other type passes. Dates are parsed
     * as yyyy-MM-dd, which means midnight of that day. If now is before the begin date, a
     * not-activated toast is shown and false is returned. If now is at or after the extended end
     * date, an expired toast is shown and false is returned. Because now is later than midnight,
     * an extended end date of today already counts as expired.
     */
    public boolean checkBookAccredit(TextBook bd) {
        boolean isAccredited = true;
        if (bd.getDownloadType() == 3) {

            String beginDate = bd.getBeginDate();
            String stopDate = bd.getEndDate();
            String stopDateExtend = bd.getEndDateExtend();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            Date now = c.getTime();
            Date beginD = null;
            Date stopD = null;
            Date stopDE = null;
            try {
                beginD = sdf.parse(beginDate);
                stopD = sdf.parse(stopDate);
                stopDE = sdf.parse(stopDateExtend);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int startD = now.compareTo(beginD);
            int endD = now.compareTo(stopD);
            int overEndD = now.compareTo(stopDE);
            if (startD < 0) {
                MyAlertMessage
                        .showToast(
                                mContext.getString(R.string.book_un_activated)
                                        + beginDate + "开始阅读本书", mContext);
                isAccredited = false;
            } else if (overEndD >= 0) {
                MyAlertMessage.showToast(
                        mContext.getString(R.string.book_out_of_date) + "阅读",
                        mContext);
                isAccredited = false;
            }
        } else {
            isAccredited = true;
        }
        return isAccredited;
    }

    /**
     * Clears the previous list object when it is non-empty, then adopts the caller's list by
     * reference. In edit mode it rebuilds the selected positions from the selected ids. For
     * example, ids {"a"} with a new list [b, a] give positions [1]. The first call creates the
     * handler and adapter and attaches the click listener; later calls push the selection and the
     * new list into the existing adapter.
     */
    public void setBooks(ArrayList<TextBook> mBooks) {
        if (this.mBooks != null && this.mBooks.size() != 0) {
            this.mBooks.clear();
        }
        this.mBooks = mBooks;
        for (TextBook b : mBooks) {
            Log.i("setBookGroup", "===>>>group: book: " + b.getFileName());
        }
        if (mIsEditBook) {
            mSelectedBookIndexSet.clear();
            for (int i = 0; i < this.mBooks.size(); i++) {
                TextBook book = this.mBooks.get(i);
                if (mSelectedBookIdSet.contains(book.getTextBookId())) {
                    mSelectedBookIndexSet.add(i);
                }
            }
        }
        if (mHandler == null) {
            mHandler = new BookHandler(getGridView());
        }
        if (mAdapter == null) {
            mAdapter = new BookAdapter(mContext, this.mBooks, mHandler,
                    mGeneralkey, false, false, null);
            mAdapter.setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet);
            setAdapter(mAdapter);
            setOnItemClickListener(mItemClickListener);
        } else {
            mAdapter.setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet);
            mAdapter.setBooks(this.mBooks);
            Log.i("text", "执行了一次mAdapter.setBooks(mBooks)5-----------------");
        }
    }

    /**
     * Loads and binds the group's books, refreshes the handler's view of the grid, and only then
     * records the group name. The handler exists by this point because setBooks creates it.
     */
    @SuppressWarnings("unchecked")
    public void setBookGroup(String groupName) {
        Log.i("setBookGroup", "CloudViewTest===>>>groupName: " + groupName);
        setBooks(getBooksByGroupName(groupName));
        mHandler.updateViewGroup(getGridView());
        this.mGroupName = groupName;
    }

    /**
     * 获取数据
     * **/
    @SuppressWarnings("unchecked")
    private ArrayList<TextBook> getBooksByGroupName(String groupName) {
        ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
        if (!Constant.ISNEW) {
            if (Constant.ARRAY_GROUPS.contains(groupName)) {
                if ("全部".equalsIgnoreCase(groupName)) {
                    mTextBookSQLiteDatabase.getAllTextBooksForCloudNoThis(
                            mUserID, textBookList);
                } else if ("DPUB".equalsIgnoreCase(groupName)) {
                    mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload(
                            textBookList, 0);
                } else if ("PDF".equalsIgnoreCase(groupName)) {
                    mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload(
                            textBookList, 1);
                } else if ("EPUB".equalsIgnoreCase(groupName)) {
                    mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload(
                            textBookList, 2);
                } else if ("音频".equalsIgnoreCase(groupName)) {
                    mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload(
                            textBookList, 3);
                } else if ("视频".equalsIgnoreCase(groupName)) {
                    mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload(
                            textBookList, 4);
                } else if ("图片".equalsIgnoreCase(groupName)) {
                    mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload(
                            textBookList, 5);
                } else if ("试题".equalsIgnoreCase(groupName)) {
                    mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload(
                            textBookList, 6);
                } else if ("电子书".equalsIgnoreCase(groupName)) {
                    mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload(
                            textBookList, 20);
                } else if(groupName.contains("PPT")){
                    mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload(
                            textBookList, 21);
                }else if ("其他".equalsIgnoreCase(groupName)) {
                    mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload(
                            textBookList, 22);
                }
            } else if ("多资源".equalsIgnoreCase(groupName)) {
                mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload(
                        textBookList, 8);
            } else if ("多文件".equalsIgnoreCase(groupName)) {
                mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload(
                        textBookList, 7);
            }else if ("图书".equalsIgnoreCase(groupName)) {
                mTextBookSQLiteDatabase.getAllTextBooksInBookGroupForCloudNoThis(
                        mUserID, textBookList);
            } else {
                // Unlike the other branches, this one replaces the list with the one the database
                // returns instead of filling the empty list.
                textBookList = mTextBookSQLiteDatabase.getBookByUserIdAndGroup(
                        groupName, mUserID);
            }
            
        } else {
            if (Constant.ARRAY_GROUPS_NEW.contains(groupName)) {
                if ("全部".equalsIgnoreCase(groupName)) {
                    mTextBookSQLiteDatabase.getAllTextBooksForCloudNoThis(
                            mUserID, textBookList);
                } else {
                    mTextBookSQLiteDatabase.getAllBookByBookTypeForCloudNoDownload(
                            textBookList,groupName);
                }
            }

        }
        Log.i("cloudview", "bookimte.size" + textBookList.size());
        return textBookList;
    }

    public String getGroupName() {
        return mGroupName;
    }

    /**
     * Re-queries the stored group. onRefresh uses it after a pull-down refresh finishes.
     */
    public void updateGroupItemBooks() {
        setBooks(getBooksByGroupName(this.mGroupName));
        mHandler.updateViewGroup(getGridView());
    }

    /**
     * Each tap re-reads the book from the database by the id held in the row's BookViewHolder tag,
     * so its flags are current. If the lookup returns null, the tap does nothing.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            BookViewHolder holder = (BookViewHolder) view.getTag();
            LogTag.i(TAG, "点击的position=" + position);
            TextBook textBook = mTextBookSQLiteDatabase
                    .getTextBookById(holder.boodID);
            if (textBook == null) {
                return;
            }

            // In edit mode only decompressed books can be selected. A second tap on the same
            // position deselects it, and the selection listener is told in both directions.
            if (mIsEditBook) {
                if (textBook.getHasDeCompressed() != 1) {
                    MyAlertMessage.showToast("此书尚未下载!", mContext);
                } else if (mSelectedBookIndexSet.contains(position)) {
                    // indexOf finds the slot first, because remove(position) on an int would
                    // remove by list index rather than by value.
                    int temp = mSelectedBookIndexSet.indexOf(position);
                    mSelectedBookIndexSet.remove(temp);
                    mSelectedBookIdSet.remove(holder.boodID);// 清除个eId
                    view.findViewById(R.id.selecting_book).setVisibility(
                            View.INVISIBLE);
                    if (mBookItemSelectedChangedListener != null) {
                        mBookItemSelectedChangedListener
                                .cancelSelected(holder.boodID);// 删除自己
                    }
                } else {
                    mSelectedBookIndexSet.add(position);
                    mSelectedBookIdSet.add(holder.boodID);
                    view.findViewById(R.id.selecting_book).setVisibility(
                            View.VISIBLE);
                    if (mBookItemSelectedChangedListener != null) {
                        mBookItemSelectedChangedListener.selected(holder.boodID);
                    }
                }

            } else {

                // Outside edit mode, types 7 and 8 open their container activities before any
                // download or authorization check. An unfinished download forwards the tap to the
                // row's download-status view.
                if (textBook.getBookType() == 7) {
                    gotoMultiFilesActivity(textBook.getId());
                } else if (textBook.getBookType() == 8) {
                    gotoMultiBooksActivity(textBook.getId());
                } else if (textBook.getFinish() == 0) {
                    view.findViewById(R.id.text_downloadstatus).performClick();
                } else {
                    // A book opens only if the date check passes, it is not in
                    // DPSApplication.decryptBooks, and it is both authorized and decompressed.
                    // Otherwise the tap ends without a message.
                    boolean isPeimited = checkBookAccredit(textBook);
                    if (isPeimited
                            && !DPSApplication.decryptBooks.contains(textBook.getTextBookId())) {
                        if (textBook.getHasAccredit() == 1
                                && textBook.getHasDeCompressed() == 1) {
                            String textbookPath = mTextBookSQLiteDatabase
                                    .getTextBookLocalPath(holder.boodID);
                            int bookType = textBook.getBookType();
                            Log.i("book", "eeee====>>>>>>>textbook: " + textbookPath);
                            Log.i("book", "eeee====>>>>>>>bookType: " + bookType);
                            // Chooses how to open by book type: 0 goes through gotoMainActivity, 1
                            // and 2 go to LoadingActivity with a passport, 9 goes to an external
                            // PowerPoint viewer, -1 shows an invalid-material toast, and any other
                            // type goes to LoadingActivity without a passport.
                            if (bookType == 0) {
                                Log.i("dpub", "dpub====>>>>>>>textbook: " + textbookPath);
                                gotoMainActivity(textbookPath, textBook,
                                        textBook.getId());
                            } else if (bookType == 1
                                    || bookType == 2) {
                                String passport = AndroidUtils.getPassport(
                                        mContext, textBook, mGeneralkey);
                                // 点开了电子书
                                mRecentlyReadBooksChangedListener.update(
                                        textBook, null);
                                Intent intent = new Intent(getContext(),
                                        LoadingActivity.class);
                                intent.putExtra(FILEPATH, textbookPath);
                                intent.putExtra("bookID", textBook.getId());
                                intent.putExtra("passport", passport);
                                // commit writes synchronously, so the stored bookID is saved
                                // before the activity starts.
                                SharedPreferences.Editor editor = mSp.edit();
                                editor.putString("bookID", textBook.getId());
                                editor.commit();
                                getContext().startActivity(intent);
                            } else if (bookType == 9){
                                Log.i(TAG, "ppt: " + textbookPath);
                                updateReadProgress(textBook);
                                if (Build.VERSION.SDK_INT < 24) {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.addCategory("android.intent.category.DEFAULT");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Uri content_url = Uri.fromFile(new File(textbookPath));
                                    intent.setDataAndType(content_url, "application/vnd.ms-powerpoint");
                                    getContext().startActivity(intent);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    Uri pptURI = FileProvider.getUriForFile(getContext().getApplicationContext(), "com.galvovex.dps.founderreader", new File(textbookPath));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setDataAndType(pptURI, "application/vnd.ms-powerpoint");
                                    getContext().startActivity(intent);
                                }

                            }else if (bookType == -1) {
                                MyAlertMessage.showToast("非有效电子教材", mContext);
                            } else {

                                mRecentlyReadBooksChangedListener.update(
                                        textBook, null);
                                Intent intent = new Intent(getContext(),
                                        LoadingActivity.class);
                                intent.putExtra(FILEPATH, textbookPath);
                                intent.putExtra("bookID", textBook.getId());
                                SharedPreferences.Editor editor = mSp.edit();
                                editor.putString("bookID", textBook.getId());
                                editor.commit();
                                getContext().startActivity(intent);
                            }
                        }
                    }
                }
            }

        }
    };
    /**
     * Opens a detail dialog for the book at the pressed position. Its open callback replays a
     * normal tap through performItemClick, so every routing and permission check still applies.
     * Returning false leaves the long press unconsumed.
     */
    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            BookDetailDialog bookDetailDialog = new BookDetailDialog(mContext,
                    mBooks.get(position).getTextBookId(), position);
            bookDetailDialog
                    .setOpenBookListener(new BookDetailDialog.IOpenBookListener() {

                        @Override
                        public void openBook(int index, String key) {
                            // performItemClick needs the child view, and child indexes start at
                            // the first visible row. For example, index 12 with first visible
                            // position 8 gives child 4.
                            int firstPossition = index - getGridView().getFirstVisiblePosition();
                            getGridView().performItemClick(getGridView().getChildAt(firstPossition),
                                    index, index);
                        }
                    });
            bookDetailDialog.show();
            return false;
        }
    };

    /**
     * Stops the pull-to-refresh indicator, then rebinds the current group from the database.
     */
    @Override
    public void onRefresh() {
        this.onRefreshComplete();
        updateGroupItemBooks();
    }

    /**
     * For downloadType other than 0, the main xml comes from the passport and goes into
     * Constant.currentMainxml, and an empty result aborts with a toast. For type 0 it is read from
     * Main.xml in the book directory, which must exist. The package is then loaded into the shared
     * engine, and a non-null page content type is treated as invalid material.
     */
    private void gotoMainActivity(String textbookPath, TextBook textBook,
            String bookId) {
        if (textBook.getDownloadType() != 0) {
            Constant.readMainxmlFromLocalFile = false;
            Constant.currentMainxml = AndroidUtils.getPassport(mContext,
                    textBook, mGeneralkey);
            if (TextUtils.isEmpty(Constant.currentMainxml)) {
                MyAlertMessage.showToast("mainxml错误!", mContext);
                return;
            }
        } else {
            Constant.readMainxmlFromLocalFile = true;
            File mainXML = new File(textbookPath + "/Main.xml");
            if (!mainXML.exists()) {
                MyAlertMessage.showToast("MainXml不存在,无效数据包!", mContext);
                return;
            }
        }
        // The journal data has to be loaded into the engine before getPageCotentType is queried,
        // because the check reads that loaded package.
        DPSApplication.excutionService
                .loadJournalData(new File(textbookPath));
        JournalService articleService = DPSApplication.engine
                .getJournalService();
        String category = articleService.getPageCotentType();
        if (category != null) {
            MyAlertMessage.showToast("非有效电子教材", mContext);
        } else {
            Intent intent = new Intent(getContext(), LoadingActivity.class);
            intent.putExtra(FILEPATH, textbookPath);
            intent.putExtra("bookID", bookId);
            SharedPreferences.Editor editor = mSp.edit();
            editor.putString("bookID", bookId);
            editor.commit();
            getContext().startActivity(intent);
        }
    }

    /**
     * Opens the multi-file viewer with a bookShelf flag and records the id in preferences. A null
     * id is ignored.
     */
    private void gotoMultiFilesActivity(String mBookId) {
        if (mBookId != null) {
            Intent intent = new Intent(getContext(), MultiFilesActivity.class);
            intent.putExtra("bookId", mBookId);
            intent.putExtra("bookShelf", true);
            SharedPreferences.Editor editor = mSp.edit();
            editor.putString("bookID", mBookId);
            editor.commit();
            getContext().startActivity(intent);
        }
    }

    /**
     * Same flow as gotoMultiFilesActivity, but for multi-book packages.
     */
    private void gotoMultiBooksActivity(String mBookId) {
        if (mBookId != null) {
            Intent intent = new Intent(getContext(), MultiBooksActivity.class);
            intent.putExtra("bookId", mBookId);
            intent.putExtra("bookShelf", true);
            SharedPreferences.Editor editor = mSp.edit();
            editor.putString("bookID", mBookId);
            editor.commit();
            getContext().startActivity(intent);
        }
    }

    /**
     * 最近阅读图书状态改变时的监听器
     * 
     */
    public interface IRecentlyReadBooksChangedListener {
        void update(TextBook added, ArrayList<String> removed);
    }

    /**
     * EDIT_BOOKS enables editing in the flag and the adapter. COMPLETE_EDIT_BOOKS only clears the
     * flag and leaves the adapter and selection as they are. DELETE_BOOKS leaves edit mode and
     * empties both selection lists. ALL_SELECTED adds every decompressed, not-yet-selected book.
     * CANCEL_ALL_SELECTED undoes the selection through restoreViews.
     */
    @Override
    public void doCommand(EBookCommand command) {
        switch (command) {
            case EDIT_BOOKS:
                mIsEditBook = true;
                mAdapter.cancleEdit(mIsEditBook);
                break;
            case COMPLETE_EDIT_BOOKS:
                mIsEditBook = false;
                break;
            case DELETE_BOOKS:
                mIsEditBook = false;
                mAdapter.cancleEdit(mIsEditBook);
                mSelectedBookIdSet.clear();
                mSelectedBookIndexSet.clear();
                break;
            case ALL_SELECTED:
                // This branch uses mBooks, mHandler and the selection listener without null
                // checks, so all three must be set, which means setBooks has run and a listener is
                // registered.
                int bookSize = mBooks.size();
                for (int i = 0; i < bookSize; i++) {
                    TextBook textBook = mBooks.get(i);
                    String textbookId = textBook.getTextBookId();
                    if (!mSelectedBookIdSet.contains(textbookId)) {
                        // Skips books that are not decompressed, the same rule a tap applies in
                        // edit mode.
                        if (textBook != null
                                && textBook.getHasDeCompressed() != 1) {
                            continue;// 跳过本次循环
                        }
                        mSelectedBookIdSet.add(textbookId);
                        mSelectedBookIndexSet.add(i);
                        // A what=9 message carries the grid position in arg1 and the id in obj, so
                        // BookHandler can mark that cell. restoreViews sends the what=10
                        // counterpart.
                        android.os.Message msg = new android.os.Message();
                        msg.what = 9;
                        msg.arg1 = i;
                        msg.obj = textbookId;
                        mHandler.sendMessage(msg);
                        mBookItemSelectedChangedListener.selected(textbookId);
                    }
                }
                break;
            case CANCEL_ALL_SELECTED:
                restoreViews();
                break;
            default:
                break;
        }

    }

    /**
     * 恢复每一个选中的view到原来的状态
     */
    private void restoreViews() {
        for (Integer index : mSelectedBookIndexSet) {
            String bookId = mBooks.get(index).getTextBookId();
            Message msg = new Message();
            msg.what = 10;
            msg.arg1 = index;
            msg.obj = bookId;
            mHandler.sendMessage(msg);
            mBookItemSelectedChangedListener.cancelSelected(bookId);
        }
        mSelectedBookIndexSet.clear();
        mSelectedBookIdSet.clear();
    }

    /**
     * Changes only the flag. The selection lists and the adapter are not touched until the next
     * setBooks call.
     */
    public void setIsEditing(boolean isEditing) {
        mIsEditBook = isEditing;

    }

    /**
     * Adopts the caller's list by reference, and only while editing; a null list or non-edit mode
     * is ignored. The position list is rebuilt from these ids on the next setBooks call.
     */
    public void setSelectedBookIsSet(ArrayList<String> mSelectdIDs) {
        if (mIsEditBook && mSelectdIDs != null) {
            LogTag.i("CloudView", "setIsEditing");
            this.mSelectedBookIdSet = mSelectdIDs;
        }
    }

    /**
     * Opens the database lazily if needed. An empty or null result shows a toast, and the result
     * is still bound to the grid.
     */
    public void onSearchResult(String str) {
        if (mTextBookSQLiteDatabase == null)
            mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
        ArrayList<TextBook> list = mTextBookSQLiteDatabase.getSearchCloudBooks(
                mUserID, str);
        if (list == null || list.size() == 0) {
            Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
        }
        setBooks(list);
        mHandler.updateViewGroup(getGridView());
    }

    /**
     * Sorting is delegated to the adapter. Before the first setBooks call there is no adapter, so
     * nothing happens.
     */
    public void orderBook(String orderType) {
        if (mAdapter != null) {
            mAdapter.setOrderBooks(orderType);
            Log.i("text", "执行了一次mAdapter.setOrderBooks(ordertype)1----------------");
        }
    }

    /**
     * Receives the book id each time a book is added to or removed from the selection, whether by
     * a tap or a bulk command.
     */
    public static interface IBookItemSelectedChangedListener {
        void selected(String bid);

        void cancelSelected(String bid);
    }

    public void setOnBookItemSelectedChangedListener(
            IBookItemSelectedChangedListener listener) {
        mBookItemSelectedChangedListener = listener;
    }

    public void addOnRecentlyReadBooksChangedListener(
            IRecentlyReadBooksChangedListener listener) {
        mRecentlyReadBooksChangedListener = listener;
    }

    /**
     * Re-lays columns for the new orientation using the pad or phone variant and the width saved
     * at init. Any value other than landscape or portrait leaves the grid unchanged.
     */
    public void onDirectionChanged(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (DPSApplication.isPad) {
                Utils.initLandScreenView(getGridView(), mContext, mWidth);
            } else {
                Utils.initLandScreenViewCellphone(getGridView(), mContext,
                        mWidth);
            }
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (DPSApplication.isPad) {
                Utils.initPortScreenView(getGridView(), mContext, mWidth);
            } else {
                Utils.initPortScreenViewCellphone(getGridView(), mContext,
                        mWidth);
            }
        }

    }

    /**
     * The background bitmap is read here, so it must already be decoded, which initialData
     * ensures. The actual drawing is left entirely to the superclass.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = getChildCount();
        if (count > 0) {
            getChildAt(0).getTop();
        }

        int left = background.getWidth() - 1;
        int top = background.getHeight() + 6;
        int bottom = background.getHeight() - 5;

        getWidth();
        getHeight();

        super.dispatchDraw(canvas);

    }

    /**
     * Delegates to the inner GridView, so positions refer to the adapter's list.
     */
    public int getFirstVisiblePosition() {
        return getGridView().getFirstVisiblePosition();
    }

    public void setSelection(int pos) {
        getGridView().setSelection(pos);
    }

}
