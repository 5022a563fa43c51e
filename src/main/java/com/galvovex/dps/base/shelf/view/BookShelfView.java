/*
 * Shows the user's locally available books in a grid, lets the user select several of them in an
 * edit mode, and opens a book when it is tapped. A group name, a search string or a type chooses
 * which rows are loaded from TextBookSQLiteDatabase. The result is filtered in getBooksByGroupName
 * and passed to setBooks, which binds or refreshes the BookAdapter; the BookHandler then updates
 * the view group. Selection is held twice, as grid positions and as book ids, and the click
 * listener, doCommand and restoreViews keep both lists in step while reporting changes to an
 * IBookItemSelectedChangedListener. Every constructor calls initialData, which must run before any
 * loading because it creates the preferences and the database that the later steps use.
 */
package com.galvovex.dps.base.shelf.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.BatchCertRsDAO;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.my.AlertDialog;
import com.galvovex.dps.main.shelf.util.Utils;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.view.eduactionrecord.sync.SynEpubEducationRecordManager;
import com.galvovex.xmlwise.Plist;
import com.galvovex.xmlwise.XmlParseException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class BookShelfView extends GridView implements
        IBookShelfEditCallBack {

    /**
     * Intent extra key that carries the book's local path to LoadingActivity. For an external
     * PDF/EPUB it carries the file URL instead.
     */
    public static final String FILEPATH = "FILEDATA";
    private static final String TAG = "BookShelfView";
    /**
     * Books currently in the grid. setBooks replaces the whole list, and the numbers in
     * mSelectedBookIndexSet are positions in this list.
     */
    private ArrayList<TextBook> mBooks = null;
    private Context mContext;
    private String mUserID;
    private BookAdapter mAdapter;
    private BookHandler mHandler;
    /**
     * "-100" is the value before any group has been chosen. onResume treats it, and "0", as a
     * request to show the "全部" group, which loads all local books.
     */
    private String mGroupName = "-100";
    private boolean mIsEditBook = false;
    /**
     * Each PDF or EPUB (type 1 or 2) opened from this view is appended here.
     */
    private ArrayList<TextBook> mRecentlyBooks = new ArrayList<TextBook>();

    private IBookItemSelectedChangedListener mBookItemSelectedChangedListener;
    private IRecentlyReadBooksChangedListener mRecentlyReadBooksChangedListener;

    private TextBookSQLiteDatabase mTextBookSQLiteDatabase;
    private SharedPreferences mSp;
    /**
     * Key passed to AndroidUtils.getPassport and to the adapter. It starts as
     * BookGroupViewPager.GerneralKey and is replaced on every onResume call.
     */
    private String mGeneralkey;
    /**
     * Shelf background, decoded from one of two drawables depending on DPSApplication.isPad.
     * dispatchDraw reads its size, so it must be decoded before the first draw.
     */
    private Bitmap background;
    /**
     * Width returned by the Utils grid setup. onDirectionChanged passes it back to Utils to lay
     * the grid out again after rotation.
     */
    private int mWidth;
    boolean mIsScroll = false;
    /**
     * Positions of the selected items in mBooks. The id list below holds the same books by id;
     * after a reload, setBooks rebuilds these positions from the ids.
     */
    private ArrayList<Integer> mSelectedBookIndexSet = new ArrayList<Integer>();
    private ArrayList<String> mSelectedBookIdSet = new ArrayList<String>();
    /**
     * Item taps either toggle selection (in edit mode) or open the tapped book.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The adapter stores a BookViewHolder as the item's tag. Its book id drives both
            // branches below.
            BookViewHolder holder = (BookViewHolder) view.getTag();
            LogTag.i(TAG, "点击的position=" + position);
            if (mIsEditBook) {
                // 判断是单击选中还是取消选中操作
                if (mSelectedBookIndexSet.contains(position)) {
                    // The position is first turned into a list index because
                    // ArrayList<Integer>.remove(int) removes by index. Calling remove(position)
                    // directly would drop the wrong entry.
                    int index = mSelectedBookIndexSet.indexOf(position);
                    mSelectedBookIndexSet.remove(index);
                    mSelectedBookIdSet.remove(holder.boodID);
                    ImageView select = ((ImageView) view.findViewById(R.id.selecting_book));
                    select.setVisibility(View.GONE);
                    // Resource 0 clears the check-mark image, as well as hiding the view.
                    select.setImageResource(0);
                    // 取消选中回调
                    if (mBookItemSelectedChangedListener != null) {
                        mBookItemSelectedChangedListener.cancelSelected(holder.boodID);
                    }

                } else {
                    mSelectedBookIndexSet.add(position);
                    mSelectedBookIdSet.add(holder.boodID);
                    ImageView select = ((ImageView) view.findViewById(R.id.selecting_book));
                    select.setVisibility(View.VISIBLE);
                    select.setImageResource(R.drawable.choose_book);
                    // 选中回调
                    if (mBookItemSelectedChangedListener != null) {
                        mBookItemSelectedChangedListener.selected(holder.boodID);
                    }
                }
            } else {

                // Outside edit mode the book is read fresh from the database rather than from
                // mBooks. The accredit, decompression and type fields checked below are therefore
                // current.
                TextBook textBook = mTextBookSQLiteDatabase
                        .getTextBookById(holder.boodID);

                if (textBook != null) {
                    // Multi-file topics (type 7) and multi-book sets (type 8) skip every access
                    // check below and open their own list activities.
                    if (textBook.getBookType() == 7) { //是多文件专题
                        gotoMultiFilesActivity(textBook);
                    } else if (textBook.getBookType() == 8) { //多书
                        gotoMultiBooksActivity(textBook);
                    } else {
                        // These guards run in order. The date check shows its own toast when it
                        // fails. The others return silently when the book id is in
                        // DPSApplication.decryptBooks, when hasAccredit is not 1, or when
                        // hasDeCompressed is not 1.
                        boolean isPeimited = checkBookAccredit(textBook);
                        if (isPeimited == false) {
                            return;
                        }

                        if (DPSApplication.decryptBooks
                                .contains(textBook.getTextBookId())) {
                            return;
                        }

                        if (textBook.getHasAccredit() != 1) {
                            return;
                        }

                        if (textBook.getHasDeCompressed() != 1) {
                            return;
                        }

                        int bookType = textBook.getBookType();
                        String textbook = mTextBookSQLiteDatabase
                                .getTextBookLocalPath(holder.boodID);
                        // A book can be opened if it is an exercise book (type 6), an external
                        // PDF/EPUB (meta "external"), or has a local path that exists on disk.
                        // Example: a type 2 book with meta "external" and no local file passes,
                        // and its file URL then replaces the path.
                        if (bookType == 6 //练习册
                                || ((bookType == 1 || bookType == 2) && textBook.getMeta() != null && textBook.getMeta().equals("external")) //看书外链
                                || (textbook != null && new File(textbook).exists())) { //本地文件存在
                            if ((bookType == 1 || bookType == 2) && textBook.getMeta() != null && textBook.getMeta().equals("external")) {
                                textbook = textBook.getFileUrl(); //看书外链
                            }
                            Log.i("book", "eeee====>>>>>>>textbook: " + textbook);
                            Log.i("book", "eeee====>>>>>>>bookType: " + bookType);
                            // Chooses how to open by type: 0 (DPUB) goes to gotoMainActivity, -1
                            // shows an invalid-book toast, 1 and 2 start LoadingActivity with a
                            // passport, 13 shows where the archive was saved, 9 (PPT) uses an
                            // outside viewer. Any other type, such as 6, starts LoadingActivity
                            // with the general key.
                            if (bookType == 0) {
                                Log.i("dpub", "dpub====>>>>>>>textbook: " + textbook);
                                gotoMainActivity(textbook, textBook, textBook.getId());
                            } else if (bookType == -1) {
                                MyAlertMessage.showToast(
                                        "非有效电子教材", mContext);
                            } else if (bookType == 1 || bookType == 2) {
                                // For PDF/EPUB the passport is built from the book and the general
                                // key. It is sent as the "passport" extra, whereas the fallback
                                // branch sends "generalkey" instead.
                                String passport = AndroidUtils.getPassport(
                                        mContext, textBook, mGeneralkey);
                                mRecentlyBooks.add(textBook);
                                if (mRecentlyReadBooksChangedListener != null) {
                                    mRecentlyReadBooksChangedListener.update(
                                            textBook, null);
                                }
                                Intent intent = new Intent(getContext(),
                                        LoadingActivity.class);
                                intent.putExtra(FILEPATH, textbook);
                                intent.putExtra("bookID",
                                        textBook.getId());
                                intent.putExtra("passport", passport);
                                // The book id is also saved under "bookID" in the "data"
                                // preferences. commit() writes synchronously, so the value is
                                // stored before startActivity runs.
                                SharedPreferences.Editor editor = mSp.edit();
                                editor.putString(
                                        "bookID", textBook.getId());
                                editor.commit();
                                getContext().startActivity(intent);
                            } else if (bookType == 13) {
                                String alertMsg = "文件已下载，请进入" + Constant.TEXTBOOK_ZIP
                                        + "目录查看";
                                // Type 13 only tells the user the archive lies in the
                                // Constant.TEXTBOOK_ZIP folder. The confirm handler is empty and
                                // nothing is opened.
                                AlertDialog zipAlertDialog = new AlertDialog(mContext)
                                        .builder().setTitle("提示").setMsg(alertMsg)
                                        .setTvGravity(Gravity.CENTER).setPositiveButton("确认", new OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });
                                zipAlertDialog.show();
                            } else if (bookType == 9) {
                                Log.i(TAG, "ppt: " + textbook);
                                // A PPT is marked "已读" and that progress is uploaded as soon as it
                                // is opened, before the outside viewer starts.
                                updateReadProgress(textBook);
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    //安卓7.0以下
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Uri uri = Uri.fromFile(new File(textbook));
                                    intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                                    getContext().startActivity(intent);
                                } else {
                                    //安卓7.0以上
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    Uri pptURI = FileProvider.getUriForFile(getContext().getApplicationContext(), "com.galvovex.dps.founderreader", new File(textbook));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setDataAndType(pptURI, "application/vnd.ms-powerpoint");
                                    getContext().startActivity(intent);
                                }
                            } else {
                                // Unlike the PDF/EPUB branch, this path does not add the book to
                                // mRecentlyBooks; it only notifies the recent-read listener.
                                if (mRecentlyReadBooksChangedListener != null) {
                                    mRecentlyReadBooksChangedListener.update(
                                            textBook, null);
                                }
                                Intent intent = new Intent(getContext(),
                                        LoadingActivity.class);
                                intent.putExtra(FILEPATH, textbook);
                                intent.putExtra("bookID",
                                        textBook.getId());
                                intent.putExtra("generalkey", mGeneralkey);
                                SharedPreferences.Editor editor = mSp.edit();
                                editor.putString(
                                        "bookID", textBook.getId());
                                editor.commit();
                                getContext().startActivity(intent);
                            }

                        } else {
                            // Reached when the book is not external, is not an exercise book, and
                            // has no existing local file.
                            MyAlertMessage.showToast("此书不存在!", mContext);
                            return;
                        }
                    }

                }
            }
        }
    };


    /**
     * Returning true consumes the long press, so no item click follows it.
     */
    private OnItemLongClickListener mItemLongClickListener = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            return true;
        }
    };

    /**
     * Each of the three constructors ends in initialData, so the fields that loading needs are set
     * however the view is inflated.
     */
    public BookShelfView(Context context) {
        super(context);
        initialData(context);
    }

    public BookShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialData(context);
    }

    public BookShelfView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialData(context);
    }

    /**
     * The Constant.MODE_CLOUDLIST flag in the "data" preferences chooses list layout over grid
     * layout. initialise then loads the user id and creates the database.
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
     * Decodes the same backgrounds as the list variant and differs only in the Utils layout call.
     * With both flags set to true, PauseOnScrollListener pauses ImageLoader while the grid scrolls
     * and while it flings.
     */
    private void initialiseGridView(Context context) {
        mContext = context;
        if (DPSApplication.isPad) {
            background = BitmapFactory.decodeResource(getResources(),
                    R.drawable.background_shelf_bg);
        } else {
            background = BitmapFactory.decodeResource(getResources(),
                    R.drawable.background_shelf_bg_cellphone);
        }
        mWidth = Utils.initialiseGridView(mContext, this);
        setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));
    }

    private void initialiseGridViewForList(Context context) {
        if (DPSApplication.isPad) {
            background = BitmapFactory.decodeResource(getResources(),
                    R.drawable.background_shelf_bg);
        } else {
            background = BitmapFactory.decodeResource(getResources(),
                    R.drawable.background_shelf_bg_cellphone);
        }
        mWidth = Utils.initialiseGridViewListMode(mContext, this);
        setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));
    }

    private void initialise(Context context) {
        mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        // If no user id is stored, "XX" is used. It filters the group, search and multi-file
        // queries.
        mUserID = mSp.getString("user_id", "XX");

        // The null check stops initialise from opening a second database helper. onSearchResult
        // creates the helper the same way if it is missing.
        if (mTextBookSQLiteDatabase == null) {
            mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
        }

        mGeneralkey = BookGroupViewPager.GerneralKey;

        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Takes the caller's general key, then reloads the current group. The start value "-100" and
     * "0" both reset to the "全部" group.
     */
    public void onResume(String generalKey) {
        LogTag.i(TAG, "onResume");
        mGeneralkey = generalKey;
        if (mGroupName.equals("-100") || mGroupName.equals("0")) {
            setBookGroup("全部");
        } else {
            updateGroupItemBooks();
        }
    }

    /**
     * Clears both selection lists and the book list, removes pending BookHandler messages and
     * closes the database. mAdapter and mHandler become null, so a later setBooks would build new
     * ones.
     */
    public void destory() {
        LogTag.i(TAG, "destory");
        mSelectedBookIndexSet.clear();
        mSelectedBookIdSet.clear();
        if (mBooks != null) {
            mBooks.clear();
            mBooks = null;
        }
        mItemClickListener = null;
        if (mAdapter != null) {
            mAdapter = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mTextBookSQLiteDatabase != null) {
            mTextBookSQLiteDatabase.close();

        }
    }

    /**
     * Returns the live selection list, not a copy, so changes made by the caller alter this view's
     * selection.
     */
    public ArrayList<String> getSelectedBookIdSet() {
        return mSelectedBookIdSet;
    }


    /**
     * 清除该书的"是否有新内容更新"标志
     *
     * @param textBook
     */
    public void checkBookUpdate(TextBook textBook) {
        // need_update 1 marks a single book and is cleared at once. For 2 (a topic or multi-book
        // set), the flag is cleared only if no child has need_update 1 together with finish 1.
        // Example: a topic with one finished child that still needs updating keeps its flag.
        if (textBook.getNeedUpdate() == 1) { //书
            mTextBookSQLiteDatabase.updateTextBookColumnItem("need_update", 0, textBook.getId());
        } else if (textBook.getNeedUpdate() == 2) { //多文件专题和多书"是否有新内容更新"
            ArrayList<TextBook> bookList = new ArrayList<TextBook>();
            bookList = mTextBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(mUserID, textBook.getId(), bookList);
            boolean updateShow = false;
            for (TextBook book : bookList) { // 判断是否有书需要跟新
                if (book.getNeedUpdate() == 1 && book.getFinish() == 1) {
                    updateShow = true;
                    break;
                }
            }
            if (!updateShow) {
                mTextBookSQLiteDatabase.updateTextBookColumnItem("need_update", 0, textBook.getId());
            }
        } else {
            return;
        }
    }

    /**
     * 修改read_progress并上传阅读进度
     *
     * @param book
     */
    public void updateReadProgress(TextBook book) {
        // Progress is the fixed string "已读", not a percentage. It is saved under getTextBookId and
        // uploaded only while the database helper exists.
        String readProgress = "已读";
        if (mTextBookSQLiteDatabase != null) {
            //更新read_progress
            mTextBookSQLiteDatabase.updateTextBookColumnItem("read_progress",
                    readProgress, book.getTextBookId());
            SynEpubEducationRecordManager.uploadReadProcess(mContext, book.getTextBookId(), readProgress);
        }
    }

    /**
     * Runs off the UI thread. It reads the plist at params[0] and takes its "uuid". If
     * BatchCertRsDAO reports a batch certificate for that uuid, it writes the Main.xml stored in
     * the database into the directory params[1].
     */
    class DownTask extends AsyncTask<String, Integer, Void> {
        TextBook mSelectedBook;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the source XML path and params[1] the book directory, in the order
            // checkAccredit builds them. The file is decoded as UTF-8 before plist parsing.
            byte[] initData = FileUtils.ReadFileByBytes(params[0]);
            try {
                Map<String, Object> properties = Plist
                        .fromXml(new String(initData, "utf-8"));
                String uuid = (String) properties.get("uuid");
                String dpubSource = (String) properties.get("dpubsource");
                if (uuid != "") {
                    if (BatchCertRsDAO.getInstance().getBatchCertRS(uuid,
                            mContext)) {

                        String content = mTextBookSQLiteDatabase
                                .getMainXmlByUUID(uuid);
                        FileUtils.WriteFileByByte(params[1] + "/Main.xml",
                                content.getBytes("utf-8"));
                    }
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
     * Returns as soon as the task starts; Main.xml is written later on a background thread.
     */
    protected void checkAccredit(File sourceXML, String textbook) {

        DownTask checkTask = new DownTask();
        String[] strs = {sourceXML.getAbsolutePath(), textbook};
        checkTask.execute(strs);
    }

    /**
     * Only downloadType 3 is limited by date. Reading is refused before the begin date and from
     * the extended end date onward; getEndDate is parsed and compared, but the decision ignores
     * it.
     */
    public boolean checkBookAccredit(TextBook book) {
        boolean isPermitted = true;
        int downloadType = book.getDownloadType();

        if (downloadType == 3) {
            String beginDateObj = book.getBeginDate();
            String endDateObj = book.getEndDate();
            String endDateExtendObj = book.getEndDateExtend();

            // Each "yyyy-MM-dd" date parses to midnight at the start of that day, while
            // currentDate includes the time of day. On the begin day beginCompare is therefore at
            // least 0 and reading is allowed. On the extended end day endExtendCompare is already
            // at least 0 and reading is refused.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            Date currentDate = Calendar.getInstance().getTime();

            Date beginDate = null;
            Date endDate = null;
            Date endDateExtend = null;
            try {
                beginDate = dateFormat.parse(beginDateObj);
                endDate = dateFormat.parse(endDateObj);
                endDateExtend = dateFormat.parse(endDateExtendObj);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int beginCompare = currentDate.compareTo(beginDate);
            int endCompare = currentDate.compareTo(endDate);
            int endExtendCompare = currentDate.compareTo(endDateExtend);

            if (beginCompare < 0) {
                MyAlertMessage.showToast(mContext.getString(R.string.book_un_activated) + beginDateObj
                        + "开始阅读本书", mContext);
                isPermitted = false;
            } else if (endExtendCompare >= 0) {
                MyAlertMessage.showToast(mContext.getString(R.string.book_out_of_date) + "阅读", mContext);
                isPermitted = false;
            }
        } else {
            isPermitted = true;
        }

        return isPermitted;
    }

    /**
     * The previous list is cleared in place before it is swapped out. books must therefore be a
     * different list object from the current mBooks.
     */
    public void setBooks(ArrayList<TextBook> books) {
        if (mBooks != null && mBooks.size() != 0) {
            mBooks.clear();
        }
        mBooks = books;
        for (TextBook b : books) {
            Log.i("setBookGroup", "===>>>group: book: " + b.getFileName());
        }

        // In edit mode, positions are rebuilt from the kept ids so the selection follows the books
        // after a reload or reorder. Example: if the selected id moves from position 3 to 1, the
        // index set becomes [1]. An id missing from the new list stays in the id set with no
        // position.
        if (mIsEditBook) {
            // 保持编辑状态
            mSelectedBookIndexSet.clear();
            for (int i = 0; i < mBooks.size(); i++) {
                TextBook book = mBooks.get(i);
                if (mSelectedBookIdSet.contains(book.getTextBookId())) {
                    mSelectedBookIndexSet.add(i);
                }
            }
        }

        // The handler and adapter are created on the first call. The adapter gets the general key
        // held at that moment; later calls only pass new books and the selection.
        if (mHandler == null) {
            mHandler = new BookHandler(this);
        }

        if (mAdapter == null) {
            mAdapter = new BookAdapter(mContext, mBooks, mHandler, mGeneralkey, true, false, null);
            mAdapter.setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet);
            setAdapter(mAdapter);

            // The click listener is registered only once, together with the adapter.
            setOnItemClickListener(mItemClickListener);
        } else {
            mAdapter.setSelectedBookIDs(mIsEditBook, mSelectedBookIdSet);
            mAdapter.setBooks(mBooks);
        }
    }

    /**
     * mHandler.updateViewGroup depends on mHandler, which setBooks has just ensured exists.
     * mGroupName changes only after the load.
     */
    public void setBookGroup(String groupName) {
        Log.i("setBookGroup", "===>>>groupName: " + groupName);
        ArrayList<TextBook> books = new ArrayList<TextBook>();

        books = getBooksByGroupName(groupName);
        setBooks(books);

        mHandler.updateViewGroup(this);

        mGroupName = groupName;

    }

    /**
     * Names listed in Constant.ARRAY_GROUPS map to all books or to one book type (DPUB 0, PDF 1,
     * EPUB 2, 音频 3, 视频 4, 图片 5, 试题 6, PPT 9). Any other name is taken as a user group for mUserID.
     * A listed name with no branch here gives an empty list.
     */
    private ArrayList<TextBook> getBooksByGroupName(String groupName) {
        ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
        ArrayList<TextBook> textBookList1 = new ArrayList<TextBook>();

        if (Constant.ARRAY_GROUPS.contains(groupName)) {
            if ("全部".equalsIgnoreCase(groupName)) {
                mTextBookSQLiteDatabase.getAllTextBooksForLocal(textBookList);
            } else if ("DPUB".equalsIgnoreCase(groupName)) {
                mTextBookSQLiteDatabase.getAllBookByBookType(textBookList,
                        0);
            } else if ("PDF".equalsIgnoreCase(groupName)) {
                mTextBookSQLiteDatabase.getAllBookByBookType(textBookList,
                        1);
            } else if ("EPUB".equalsIgnoreCase(groupName)) {
                mTextBookSQLiteDatabase.getAllBookByBookType(textBookList,
                        2);
            } else if ("音频".equalsIgnoreCase(groupName)) {
                mTextBookSQLiteDatabase.getAllBookByBookType(textBookList,
                        3);
            } else if ("视频".equalsIgnoreCase(groupName)) {
                mTextBookSQLiteDatabase.getAllBookByBookType(textBookList,
                        4);
            } else if ("图片".equalsIgnoreCase(groupName)) {
                mTextBookSQLiteDatabase.getAllBookByBookType(textBookList,
                        5);
            } else if ("试题".equalsIgnoreCase(groupName)) {
                mTextBookSQLiteDatabase.getAllBookByBookType(textBookList,
                        6);
            } else if ("PPT".equalsIgnoreCase(groupName)) {
                mTextBookSQLiteDatabase.getAllBookByBookType(textBookList,
                        9);
            }
        } else {
            // This query may return null. The null check below then leaves the result as the empty
            // filtered list.
            textBookList = mTextBookSQLiteDatabase.getBookByUserIdAndGroup(groupName, mUserID);
        }

        // A book is kept if it has a local path, is an exercise book (type 6), is a type 7 or 8
        // container with at least one counted child, or is an external PDF/EPUB. Example: a PDF
        // with no local path and no "external" meta is dropped.
        if (textBookList != null) {
            for (TextBook book : textBookList) {
                if (book != null) {
                    String path = mTextBookSQLiteDatabase.getTextBookLocalPath(book.getTextBookId());
                    if (path != null) {
                        textBookList1.add(book);
                    } else if (book.getBookType() == 6) {
                        textBookList1.add(book);
                    } else if (book.getBookType() == 8 || book.getBookType() == 7) {
                        Log.i("", "add local book ########: " + book.getBookName());
                        if (getTotalFileCount(book.getTextBookId()) > 0) {
                            textBookList1.add(book);
                        }
                    } else if ((book.getBookType() == 1 || book.getBookType() == 2) && book.getMeta() != null && book.getMeta().equals("external")) {
                        Log.i("", "add external book ########: " + book.getBookName());
                        textBookList1.add(book);
                    }
                }
            }
            return textBookList1;
        }

        return textBookList1;
    }

    /**
     * 获取多书或者多文件专题详细书的个数
     *
     * @param textBookId
     * @return
     */
    private int getTotalFileCount(String textBookId) {
        // Counts the direct children of a topic or multi-book set. A child of type 7 counts only
        // if it has children of its own; every other child counts. Example: a PDF, an empty topic
        // and a topic holding two files give 2.
        ArrayList<TextBook> list = new ArrayList<TextBook>();
        if (mTextBookSQLiteDatabase != null) {
            mTextBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(mUserID, textBookId, list);
        }

        ArrayList<TextBook> list2 = new ArrayList<TextBook>();
        ArrayList<TextBook> list1 = new ArrayList<TextBook>();
        boolean addBook = false;
        if (list.size() > 0) {
            for (TextBook textbook : list) {
                // list1 is reused for each child and cleared first, so one topic's children cannot
                // make the next child count.
                list1.clear();
                addBook = true;
                if (textbook.getBookType() == 7) { //多文件专题 加到列表中
                    if (mTextBookSQLiteDatabase != null) {
                        mTextBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(mUserID, textbook.getTextBookId(), list1);
                        if (list1.size() > 0) { //多文件专题中含有书 加到列表中
                            addBook = true;
                        } else {
                            addBook = false;
                        }
                    }

                }
                if (addBook) {
                    list2.add(textbook);
                }
            }
        }

        return list2.size();
    }

    public String getGroupName() {
        return mGroupName;
    }

    /**
     * Reloads the current group through the same path as setBookGroup and returns how many books
     * remain after filtering.
     */
    public int updateGroupItemBooks() {
        ArrayList<TextBook> results = getBooksByGroupName(mGroupName);
        setBooks(results);
        mHandler.updateViewGroup(this);
        return results.size();
    }

    /**
     * Opens a DPUB book. For downloadType other than 0, the Main.xml text comes from getPassport
     * and is put into Constant.currentMainxml, and reading from the local file is switched off.
     * For downloadType 0, the local Main.xml must exist. These global flags are set before the
     * launch.
     */
    private void gotoMainActivity(String localPath, TextBook book, String bookID) {
        if (book.getDownloadType() != 0) {
            Constant.readMainxmlFromLocalFile = false;
            Constant.currentMainxml = AndroidUtils.getPassport(
                    mContext, book, mGeneralkey);
            if (TextUtils.isEmpty(Constant.currentMainxml)) {
                MyAlertMessage.showToast("mainxml错误!", mContext);
                return;
            }
        } else {
            Constant.readMainxmlFromLocalFile = true;
            File mainXML = new File(localPath + "/Main.xml");
            if (!mainXML.exists()) {
                MyAlertMessage
                        .showToast("MainXml不存在,无效数据包!", mContext);
                return;
            }
        }

        // The recent-read listener is notified before the content-type check, so a book later
        // rejected as invalid is still reported.
        if (mRecentlyReadBooksChangedListener != null) {
            mRecentlyReadBooksChangedListener.update(book, null);
        }

        File f = new File(localPath);
        Log.i("aaa", localPath + "=" + f.exists());

        // Loads the package into the shared engine. The book opens only if the journal service
        // then reports a null page content type; any non-null value shows the invalid-book toast.
        DPSApplication.excutionService.loadJournalData(new File(localPath));

        JournalService journalService = DPSApplication.engine
                .getJournalService();
        String pageCotentType = journalService.getPageCotentType();
        if (pageCotentType != null) {

            MyAlertMessage.showToast("非有效电子教材",
                    mContext);
        } else {
            Intent intent = new Intent(getContext(),
                    LoadingActivity.class);
            intent.putExtra(FILEPATH, localPath);
            intent.putExtra("bookID", bookID);

            SharedPreferences.Editor editor = mSp.edit();
            editor.putString("bookID", bookID);
            editor.commit();
            getContext().startActivity(intent);
        }
    }

    /**
     * Opens a multi-file topic by its textbook id, with the "bookShelf" extra set to false. Like
     * the other launch paths, it first saves the id under "bookID" in preferences.
     */
    private void gotoMultiFilesActivity(TextBook book) {
        if (book != null) {
            String bookID = book.getTextBookId();
            Intent intent = new Intent(getContext(), MultiFilesActivity.class);
            intent.putExtra("bookId", bookID);
            intent.putExtra("bookShelf", false);
            SharedPreferences.Editor editor = mSp.edit();
            editor.putString("bookID", bookID);
            editor.commit();
            getContext().startActivity(intent);
        }
    }

    /**
     * Same launch as the multi-file path, but for MultiBooksActivity, and skipped entirely when
     * the book id is null.
     */
    private void gotoMultiBooksActivity(TextBook book) {
        if (book != null) {
            String bookID = book.getTextBookId();
            if (bookID != null) {
                Intent intent = new Intent(getContext(), MultiBooksActivity.class);
                intent.putExtra("bookId", bookID);
                intent.putExtra("bookShelf", false);
                SharedPreferences.Editor editor = mSp.edit();
                editor.putString("bookID", bookID);
                editor.commit();
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Handles shelf edit commands. Each command changes mIsEditBook, the selection lists and the
     * adapter together.
     */
    @Override
    public void doCommand(EBookCommand command) {
        switch (command) {
            case EDIT_BOOKS:
                // 允许编辑
                mIsEditBook = true;
                // Passes the new edit flag (true) to the adapter.
                mAdapter.cancleEdit(mIsEditBook);
                break;
            case COMPLETE_EDIT_BOOKS:
                // 完成编辑
                mIsEditBook = false;
                // restoreViews runs before the adapter is told to leave edit mode. A deselect
                // message and callback are sent for each selected book, and both lists end up
                // empty.
                restoreViews();
                mAdapter.cancleEdit(mIsEditBook);
                break;

            // Unlike COMPLETE_EDIT_BOOKS, this clears the selection without sending deselect
            // messages or cancelSelected callbacks.
            case DELETE_BOOKS:
                // 删除书籍
                mIsEditBook = false;
                mAdapter.cancleEdit(mIsEditBook);
                mSelectedBookIdSet.clear();
                mSelectedBookIndexSet.clear();
                break;

            // Adds only books not already selected, so selecting all twice does not duplicate ids
            // or fire selected twice. Each new selection sends BookHandler message code 9 with the
            // position in arg1 and the id in obj.
            case ALL_SELECTED:
                // 全选
                int count = mBooks.size();
                for (int i = 0; i < count; i++) {

                    TextBook book = mBooks.get(i);
                    String bookID = book.getTextBookId();
                    if (!mSelectedBookIdSet.contains(bookID)) {
                        mSelectedBookIdSet.add(bookID);
                        mSelectedBookIndexSet.add(i);
                        Message msg = new Message();
                        msg.what = 9;
                        msg.arg1 = i;
                        msg.obj = bookID;
                        mHandler.sendMessage(msg);

                        // A book with an empty id is still added to both lists; only the listener
                        // callback is skipped.
                        if (mBookItemSelectedChangedListener != null && !TextUtils.isEmpty(bookID)) {
                            mBookItemSelectedChangedListener.selected(bookID);
                        }
                    }

                }
                break;
            case CANCEL_ALL_SELECTED:
                // 取消全选
                restoreViews();
                break;
            default:
                break;
        }

    }

    /**
     * Sends BookHandler message code 10 for each selected position and reports each one as
     * cancelled. The positions must still be valid in mBooks.
     */
    private void restoreViews() {
        for (Integer index : mSelectedBookIndexSet) {
            String bookID = mBooks.get(index).getTextBookId();
            Message msg = new Message();
            msg.what = 10;
            msg.arg1 = index;
            msg.obj = bookID;
            mHandler.sendMessage(msg);
            if (mBookItemSelectedChangedListener != null && !TextUtils.isEmpty(bookID)) {
                mBookItemSelectedChangedListener.cancelSelected(bookID);
            }
        }
        mSelectedBookIndexSet.clear();
        mSelectedBookIdSet.clear();
    }

    /**
     * Sets only the flag; the adapter sees the new value on the next setBooks or doCommand.
     */
    public void setIsEditing(boolean isEditing) {
        mIsEditBook = isEditing;
    }

    /**
     * Only in edit mode, takes the caller's list itself as the selected id set. Positions are not
     * rebuilt until the next setBooks.
     */
    public void setSelectedBookIsSet(ArrayList<String> selectedBookIds) {
        if (mIsEditBook && selectedBookIds != null) {
            LogTag.i(TAG, "setIsEditing");
            mSelectedBookIdSet = selectedBookIds;

        }
    }

    /**
     * Searches the user's local books and replaces the grid contents with the results. A toast is
     * shown when nothing matches, and the result count is returned.
     */
    public int onSearchResult(String content) {
        if (mTextBookSQLiteDatabase == null) {
            mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
        }

        ArrayList<TextBook> searchResults = mTextBookSQLiteDatabase
                .getSearchLocalBooks(mUserID, content);
        if (searchResults == null || searchResults.size() == 0) {

            Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
        }
        setBooks(searchResults);
        mHandler.updateViewGroup(this);
        return searchResults.size();
    }

    /**
     * 书籍排序
     *
     * @param ordertype 排序方式
     */
    public void orderBook(String ordertype) {
        // Sorting is done by the adapter. Before the first setBooks there is no adapter, and the
        // call has no effect.
        if (mAdapter != null) {
            mAdapter.setOrderBooks(ordertype);

        }

    }

    public void setOnBookItemSelectedChangedListener(
            IBookItemSelectedChangedListener itemSelectedChangedListener) {
        mBookItemSelectedChangedListener = itemSelectedChangedListener;

    }

    /**
     * Receives one call for each book selected or deselected, from taps, select-all and
     * restoreViews.
     */
    public interface IBookItemSelectedChangedListener {

        public abstract void selected(String bookID);

        public abstract void cancelSelected(String bookID);
    }

    public void addOnRecentlyReadBooksChangedListener(
            IRecentlyReadBooksChangedListener recentlyReadBooksChangedListener) {
        mRecentlyReadBooksChangedListener = recentlyReadBooksChangedListener;

    }

    /**
     * Every call in this view passes null for readBookIDs.
     */
    public interface IRecentlyReadBooksChangedListener {

        public abstract void update(TextBook textBook,
                                    ArrayList<String> readBookIDs);
    }

    /**
     * The value 2 matches Configuration.ORIENTATION_LANDSCAPE and 1 matches ORIENTATION_PORTRAIT.
     * Any other value leaves the layout unchanged.
     */
    public void onDirectionChanged(int orientation) {
        if (orientation == 2) {
            if (DPSApplication.isPad) {
                Utils.initLandScreenView(this, mContext, mWidth);
            } else {
                Utils.initLandScreenViewCellphone(this, mContext, mWidth);
            }

        }
        if (orientation == 1) {
            if (DPSApplication.isPad) {
                Utils.initPortScreenView(this, mContext, mWidth);
            } else {
                Utils.initPortScreenViewCellphone(this, mContext, mWidth);
            }
        }

    }

    /**
     * Reads the first child's top and the background size, then lets GridView draw the children.
     * The background must already be decoded, because its size is read on every draw.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int c = getChildCount();
        int top = 0;

        if (c > 0) {
            View view = getChildAt(0);
            top = view.getTop();
        }

        int x = background.getWidth() - 1;
        int y = background.getHeight() + 6;
        int sub = background.getHeight() - 5;

        int w = getWidth();
        int h = getHeight();
        super.dispatchDraw(canvas);
    }


}
