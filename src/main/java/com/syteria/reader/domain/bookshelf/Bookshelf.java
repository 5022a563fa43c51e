/*
 * Keeps the reader's bookshelf: one in-memory Book or BookCategory object per id, loaded from the
 * main SQLite database, plus a cache database of saved paginations. A single instance is made by
 * startup and reached through get. Its synchronized methods run queries that return only ids,
 * resolve them through the in-memory maps, and write changes back inside transactions, then post
 * one combined items-changed notice to the main thread. Books and categories reach shared state
 * through BookshelfContext, which also queues per-book background tasks that BookTask runs one at
 * a time. Opening a book builds an EpubDocument whose callback saves and checks cached
 * paginations, and annotation calibration runs in the background with at most one operation per
 * book.
 */
package com.syteria.reader.domain.bookshelf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.syteria.common.AsyncTaskUtils;
import com.syteria.common.MD5;
import com.syteria.core.sys.MainThread;
import com.syteria.core.utils.Filter;
import com.syteria.domain.FileTypeRecognizer;
import com.syteria.kernel.epublib.QzeBook;
import com.syteria.reader.QzPublic;
import com.syteria.reader.ReaderEnv;
import com.syteria.reader.UmengManager;
import com.syteria.reader.common.QzTextUtils;
import com.syteria.reader.common.database.ManagedDatabase;
import com.syteria.reader.domain.document.Document;
import com.syteria.reader.domain.document.DocumentListener;
import com.syteria.reader.domain.document.DocumentSelection;
import com.syteria.reader.domain.document.FindTextResult;
import com.syteria.reader.domain.document.PointAnchor;
import com.syteria.reader.domain.document.epub.EpubChapterItem;
import com.syteria.reader.domain.document.epub.EpubCharAnchor;
import com.syteria.reader.domain.document.epub.EpubDocument;
import com.syteria.reader.domain.document.epub.EpubDocumentCallback;
import com.syteria.reader.domain.document.epub.EpubDocumentListener;
import com.syteria.reader.domain.document.epub.EpubEngine;
import com.syteria.reader.domain.document.epub.EpubEngineHelper;
import com.syteria.reader.domain.document.epub.EpubIncParams;
import com.syteria.reader.domain.document.epub.EpubLayoutParams;
import com.syteria.reader.domain.document.epub.EpubManifest;
import com.syteria.reader.domain.document.epub.EpubOpenParams;
import com.syteria.reader.domain.document.epub.EpubOpenResult;
import com.syteria.reader.domain.document.epub.EpubTextAnchor;
import com.syteria.reader.domain.provider.DbHelper;
import com.syteria.reader.ui.bookshelf.BookBrowserStyle;
import com.syteria.reader.ui.bookshelf.BookSortType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Bookshelf implements ReaderEnv.OnDownloadStoragePathChangedListener {

    /**
     * Schema versions of the cache database, stored with setVersion and compared in buildDatabases
     * so each step runs once. A new step needs a new constant, DB_CACHE_LATEST_VERSION pointed at
     * it, its branch in the upgrade path and its columns in the fresh-create statements.
     */
    private static final int DB_CACHE_FIRST_VERSION = 1;
    private static final int DB_CACHE_VERSION_2 = 2;
    private static final int DB_CACHE_VERSION_3 = 3;
    private static final int DB_CACHE_VERSION_4 = 4;
    private static final int DB_CACHE_LATEST_VERSION = DB_CACHE_VERSION_4;

    private static final String TAG = Bookshelf.class.getName();

    private static final String DB_MAIN_FILE_NAME = "Bookshelf.db";
    private static final String DB_CACHE_FILE_NAME = "Bookshelf.cache.db";

    public void getBookIDs() {
    }

    public void getBookIdsFromNet(Context con) {
    }

    @Override
    public void OnDownloadStoragePathChanged() {
    }

    private final Context mContext;
    private final ReaderEnv mReaderEnv;

    /**
     * Handed to every Book and BookCategory this class builds, so they can reach the databases,
     * directories, lock and notifications of this shelf.
     */
    private final BookshelfContext mBookshelfContext = new BookshelfContextImpl();

    private final ManagedDatabase mDb;
    private final ManagedDatabase mCacheDb;

    private File mCoverDir;
    private File mCloudLocalDir;

    // book structure
    private final HashMap<Long, Book> mBookMap = new HashMap<Long, Book>();
    /**
     * Categories keyed by id; their ids are negative, which is how getBookshelfItem tells them
     * from books. With mBookMap above it holds the one live instance per item: the queries below
     * return ids and resolve them here, so callers share the same Book object.
     */
    private final HashMap<Long, BookCategory> mCategoryMap = new HashMap<Long, BookCategory>();
    /**
     * Item listeners get per-item changes; items listeners get a single notice per burst of shelf
     * edits.
     */
    private final LinkedList<OnItemChangeListener> mOnItemChangeListenerList = new LinkedList<OnItemChangeListener>();
    private final LinkedList<OnItemsChangeListener> mOnItemsChangeListenerList = new LinkedList<OnItemsChangeListener>();
    /**
     * Bound to the main looper, so everything posted through it runs on the main thread whatever
     * thread posted it.
     */
    private final Handler mNotifier = new Handler(Looper.getMainLooper());
    /**
     * Kept as one Runnable instance so notifyItemsChanged can remove a pending post before posting
     * again.
     */
    private final Runnable mNotifyItemsChanged = new Runnable() {

        @Override
        public void run() {
            for (OnItemsChangeListener l : mOnItemsChangeListenerList) {
                l.onItemsChanged();
            }
        }
    };

    /**
     * Non-null while a refresh is running; addBookshelfRefreshListener checks it to decide whether
     * a new listener has missed onStarted.
     */
    private BookshelfRefreshFuture mCurrentRefreshFuture;
    private RefreshItemViewListener mRefreshItemViewListener;

    // reading info
    private final HashMap<Long, Document> mDocumentMap = new HashMap<Long, Document>();
    /**
     * Books with a positive task_priority, latest priority first. The constructor loads it,
     * scheduleBookTask moves a book to its front, and BookTask drops a book once it reports no
     * pending task.
     */
    private final LinkedList<Book> mScheduledBookList;
    /**
     * Non-null while a BookTask chain runs; runTasks starts a chain only when it is null.
     */
    private BookTask mRunningTask = null;
    /**
     * Highest book id seen; genBookId pre-increments it. Starting at 1, an empty shelf hands out 2
     * first; with stored ids 3 and 7 the next new book gets 8.
     */
    private long mMaxBookId = 1;
    /**
     * Lowest category id seen; genCategoryId pre-decrements it. Starting at -10 keeps generated
     * ids at -11 or below, so they never reach the main category's id -9; stored ids below -10
     * push it further down.
     */
    private long mMinCategoryId = -10;
    private List<OnBookshelfRefreshListener> mRefreshListeners = new LinkedList<Bookshelf.OnBookshelfRefreshListener>();
    private boolean isFirst = true;

    // epub sync
    private final ArrayList<AnnotationsCalibrationOperation> mCalibrationOperations = new ArrayList<AnnotationsCalibrationOperation>();
    /**
     * Ids of books whose calibration is running. With mCalibrationOperations above, the queue of
     * operations in arrival order, it lets executeQueuedfuzzyCalibration run at most one
     * calibration per book at a time.
     */
    private final Set<Long> mCalibratingBookIds = new HashSet<Long>();

    protected Bookshelf(Context context, ReaderEnv readerEnv) {
        mContext = context;
        mReaderEnv = readerEnv;

        // The main database lives in the database directory, and ManagedDatabase is also given a
        // path of the same name under the external files directory; the page cache gets only its
        // internal path and null.
        File mainDbFile = new File(readerEnv.getDatabaseDirectory(),
                DB_MAIN_FILE_NAME);
        File externalDbFile = new File(
                readerEnv.getExternalFilesDirectory(), DB_MAIN_FILE_NAME);
        File cacheDbFile = new File(readerEnv.getDatabaseDirectory(),
                DB_CACHE_FILE_NAME);
        mDb = new ManagedDatabase(mainDbFile.getAbsolutePath(),
                externalDbFile.getAbsolutePath());
        mCacheDb = new ManagedDatabase(cacheDbFile.getAbsolutePath(), null);

        // 封面图片缓存目录
        mCoverDir = mReaderEnv.getDownloadedCoverDirectory();
        // 从云端下载的书籍的存储目录
        mCloudLocalDir = mReaderEnv.getBookDownloadDirectory();

        // Schemas must be created or upgraded before loadBooks and loadCategories run their
        // SELECTs.
        buildDatabases();

        loadBooks();
        loadCategories();

        // load unfinished tasks
        final String sqlClause = String.format(
                "WHERE %1$s IS NOT NULL AND %1$s > 0 ORDER BY %1$s DESC",
                "task_priority");
        // Runs after loadBooks because queryBookList resolves each id through mBookMap. Ordering
        // by task_priority descending matches scheduleBookTask, which stamps the current time and
        // puts the book first, so the latest scheduled book leads after a restart too.
        mScheduledBookList = queryBookList(sqlClause);
    }

    /**
     * The main database is upgraded by DbHelper; the cache database is handled here. Version 0, a
     * new file, gets both tables in their latest shape and is marked latest at once; versions 1 to
     * 3 get only the missing steps, so a version-2 file gets the toc table and then the
     * book_digest column. Each path runs in one transaction; on an exception the error is printed
     * and endTransaction runs without setTransactionSuccessful.
     */
    private void buildDatabases() {
        DbHelper.upgrade(mContext, mDb);

        final int dbCacheVersion = mCacheDb.getVersion();
        if (dbCacheVersion < DB_CACHE_FIRST_VERSION) {
            mCacheDb.beginTransaction();
            try {
                // Fresh schema: the typesetting table already has file_size, modified_date and
                // book_digest, which older files gain only through the ALTER steps below.
                mCacheDb.execSQL(String.format(
                        "CREATE TABLE %1$s ("
                                + "%2$s INTEGER PRIMARY KEY, "
                                + " %3$s INTEGER, "
                                + " %4$s TEXT, "
                                + " %5$s TEXT, "
                                + " %6$s BLOB, "
                                + " %7$s LONG, "
                                + " %8$s LONG, "
                                + " %9$s BLOB)", TypesettingTable.TABLE_NAME,
                        TypesettingTable.Columns.TYPESETTING_ID,
                        TypesettingTable.Columns.BOOK_ID,
                        TypesettingTable.Columns.KERNEL_VERSION,
                        TypesettingTable.Columns.LAYOUT_PARAMS,
                        TypesettingTable.Columns.PAGINATION_RESULT,
                        TypesettingTable.Columns.FILE_SIZE,
                        TypesettingTable.Columns.MODIFIED_DATE,
                        TypesettingTable.Columns.BOOK_DIGEST));

                mCacheDb.execSQL(String.format(
                        "CREATE TABLE %1$s ("
                                + "%2$s INTEGER PRIMARY KEY, "
                                + " %3$s INTEGER, "
                                + " %4$s TEXT, "
                                + " %5$s BLOB, "
                                + " %6$s LONG, " + " %7$s LONG)",
                        TocTable.TABLE_NAME, TocTable.Columns.TOC_ID,
                        TocTable.Columns.BOOK_ID,
                        TocTable.Columns.KERNEL_VERSION, TocTable.Columns.TOC_DATA,
                        TocTable.Columns.FILE_SIZE, TocTable.Columns.MODIFIED_DATE));
                mCacheDb.setVersion(DB_CACHE_LATEST_VERSION);
                mCacheDb.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                mCacheDb.endTransaction();
            }
        } else if (dbCacheVersion < DB_CACHE_LATEST_VERSION) {
            mCacheDb.beginTransaction();
            try {
                // Version-1 files lack the size and date columns. DEFAULT 0 gives old rows zeros,
                // so for a non-empty file restorePaginationResult sees a mismatch and deletes
                // those rows.
                if (dbCacheVersion < DB_CACHE_VERSION_2) {
                    mCacheDb.execSQL(String.format("ALTER TABLE %s "
                                    + "ADD COLUMN %s LONG DEFAULT 0",
                            TypesettingTable.TABLE_NAME,
                            TypesettingTable.Columns.FILE_SIZE));

                    mCacheDb.execSQL(String.format("ALTER TABLE %s "
                                    + "ADD COLUMN %s LONG DEFAULT 0",
                            TypesettingTable.TABLE_NAME,
                            TypesettingTable.Columns.MODIFIED_DATE));

                    mCacheDb.setVersion(DB_CACHE_VERSION_2);
                }

                if (dbCacheVersion < DB_CACHE_VERSION_3) {
                    mCacheDb.execSQL(String.format(
                            "CREATE TABLE %1$s ("
                                    + "%2$s INTEGER PRIMARY KEY, "
                                    + " %3$s INTEGER, "
                                    + " %4$s TEXT, "
                                    + " %5$s BLOB, "
                                    + " %6$s LONG, " + " %7$s LONG)",
                            TocTable.TABLE_NAME, TocTable.Columns.TOC_ID,
                            TocTable.Columns.BOOK_ID,
                            TocTable.Columns.KERNEL_VERSION,
                            TocTable.Columns.TOC_DATA,
                            TocTable.Columns.FILE_SIZE,
                            TocTable.Columns.MODIFIED_DATE));

                    mCacheDb.setVersion(DB_CACHE_VERSION_3);
                }
                // Added with no default, so earlier rows read back a null digest;
                // restorePaginationResult accepts a null digest only when the book also computes
                // none.
                if (dbCacheVersion < DB_CACHE_VERSION_4) {
                    mCacheDb.execSQL(String.format("ALTER TABLE %1$s " + "ADD COLUMN %2$s BLOB",
                            TypesettingTable.TABLE_NAME, TypesettingTable.Columns.BOOK_DIGEST));

                    mCacheDb.setVersion(DB_CACHE_VERSION_4);
                }
                mCacheDb.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                mCacheDb.endTransaction();
            }
        }
    }

    /**
     * Builds one Book per row through Book.newBookInDatabase from the id alone, and raises
     * mMaxBookId to the largest id so genBookId never hands out an id already in the table. A null
     * cursor leaves the shelf empty.
     */
    private void loadBooks() {
        Cursor c = mDb.rawQuery(
                String.format("SELECT _id FROM %1$s", "books"),
                null);
        if (c != null) {
            while (c.moveToNext()) {
                final long itemId = c.getLong(0);
                final Book book = Book.newBookInDatabase(mBookshelfContext,
                        itemId);
                mBookMap.put(book.getItemId(), book);

                mMaxBookId = Math.max(mMaxBookId, itemId);
            }
            c.close();
        }
    }

    public ManagedDatabase getMainDb() {
        return this.mDb;
    }

    /**
     * Same pattern for categories: one BookCategory per row, and mMinCategoryId lowered to the
     * smallest id so new category ids stay below every stored one.
     */
    private void loadCategories() {
        Cursor c = mDb.rawQuery(String.format("SELECT _id FROM %1$s",
                "book_categories"), null);
        if (c != null) {
            while (c.moveToNext()) {
                final long itemId = c.getLong(0);
                final BookCategory category = new BookCategory(mBookshelfContext, itemId, true);
                mCategoryMap.put(category.getItemId(), category);

                mMinCategoryId = Math.min(mMinCategoryId, itemId);
            }
            c.close();
        }
    }

    private static Bookshelf mSingleton;

    /**
     * Must run once, before any call to get. The assert only checks this when assertions are
     * enabled; a second call would replace the instance.
     */
    public static void startup(Context context, ReaderEnv readerEnv) {
        assert mSingleton == null;

        mSingleton = new Bookshelf(context, readerEnv);
    }

    /**
     * Returns the instance made by startup; without startup it returns null when assertions are
     * off.
     */
    public static Bookshelf get() {
        assert mSingleton != null;

        return mSingleton;
    }

    /**
     * These listeners are called on the main thread by notifyItemChanged, but notifySerialFetchOk
     * and notifySerialFetchError call them on whatever thread fires those events.
     */
    public void addOnItemChangeListener(OnItemChangeListener l) {
        assert l != null;

        mOnItemChangeListenerList.add(l);
    }

    public void removeOnItemChangeListener(OnItemChangeListener l) {
        assert l != null;

        mOnItemChangeListenerList.remove(l);
    }

    /**
     * Listeners added here get onItemsChanged through notifyItemsChanged, once per burst of edits.
     */
    public void addOnItemsChangeListener(OnItemsChangeListener l) {
        assert l != null;

        mOnItemsChangeListenerList.add(l);
    }

    public void removeOnItemsChangeListener(OnItemsChangeListener l) {
        assert l != null;

        mOnItemsChangeListenerList.remove(l);
    }

    /**
     * Matches the text anywhere in book_name or author through LIKE with % on both sides. The
     * pattern is bound as an argument, so quotes in the input stay literal, while % and _ inside
     * it still act as wildcards. The bytes in the default charset are decoded again as UTF-8,
     * which gives back the same text where the default is UTF-8, as on Android. Null or empty
     * input returns an empty list.
     */
    public synchronized List<Book> searchBooks(String like) {

        List<Book> ret = new ArrayList<Book>();

        if (!TextUtils.isEmpty(like)) {
            String like1 = "%" + like + "%";
            try {
                like1 = new String(like1.getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            String whereclause = "book_name like ? or author like ?";
            ret = getBookInfosByWhere(whereclause, new String[]{like1, like1});
        }

        return ret;
    }

    /**
     * Same as searchBooks but matches book_uuid instead of book_name; author is still searched, so
     * a hit on either column counts.
     */
    public synchronized List<Book> searchBooksId(String like) {

        List<Book> ret = new ArrayList<Book>();

        if (!TextUtils.isEmpty(like)) {
            String like1 = "%" + like + "%";
            try {
                like1 = new String(like1.getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            String whereclause = "book_uuid like ? or author like ?";

            ret = getBookInfosByWhere(whereclause, new String[]{like1, like1});
        }

        return ret;
    }

    /**
     * Only books opened at least once: last_reading_date > 0 leaves out rows never opened and
     * those set to -1 by removeBookFromReadingHistory. LIMIT 0, n means offset 0 and at most n
     * rows, so a limit of 5 returns the five most recent. A null tag or one with a negative id
     * means no tag filter; otherwise only books mapped to that tag in book_tag_map count.
     */
    public synchronized List<Book> getLastetReadBooks(int limit, BookTag tag) {

        String sql = "";
        if (tag != null && tag.getId() >= 0) {
            sql = "SELECT * FROM books WHERE last_reading_date > 0 AND _id IN (SELECT book_id FROM book_tag_map WHERE tag_id = "
                    + tag.getId()
                    + ") ORDER BY last_reading_date DESC LIMIT 0, "
                    + limit;
        } else {
            sql = "SELECT * FROM books WHERE last_reading_date > 0 ORDER BY last_reading_date desc limit 0, "
                    + limit;
        }

        return getBookInfosBySql(sql);
    }

    /**
     * Rows whose online_cover_uri has more than two characters; a NULL column gives a NULL length
     * and is left out as well.
     */
    public synchronized List<Book> getBookCovers() {

        String sql = "SELECT * FROM books WHERE length(online_cover_uri) > 2";
        return getBookInfosBySql(sql);
    }

    /**
     * Counts by resolving every row into a list, so an id missing from mBookMap still counts, as a
     * null entry.
     */
    public synchronized int getBooksCount() {
        ArrayList<Book> res = getBookInfosByWhere(null);
        return res.size();
    }

    /**
     * Returns the cached instance or null; the id is written into the SQL text rather than bound.
     */
    public synchronized Book getBookById(long bookId) {
        final ArrayList<Book> bookInfoList = getBookInfosBySql(
                String.format("SELECT _id FROM books WHERE _id == \"%s\"",
                        bookId));
        assert bookInfoList.size() <= 1;

        return bookInfoList.size() > 0 ? bookInfoList.get(0) : null;
    }

    /**
     * The uuid is bound, so any text may be passed. Books added from local files get the MD5 of
     * their path as uuid in pathToBook.
     */
    public synchronized Book findBookByUuid(String bookUuid) {
        final ArrayList<Book> bookInfoList = getBookInfosBySql(
                "SELECT _id FROM books WHERE book_uuid == ?",
                new String[]{bookUuid});
        assert bookInfoList.size() <= 1;

        return bookInfoList.size() > 0 ? bookInfoList.get(0) : null;
    }

    /**
     * Exact match on the stored URI string; returns the first row or null.
     */
    public synchronized Book getBookByUri(String url) {
        String whereClause = "book_uri = ?";
        return this.getBookInfoByWhere(whereClause, new String[]{url});
    }

    public synchronized Book getBookByPath(String path) {
        return getBookInfoByPath(path);
    }

    /**
     * Converts the path with Uri.fromFile, as pathToBook does when storing book_uri, so a file
     * imported from this path is found by it.
     */
    public synchronized Book getBookInfoByPath(String path) {
        File file = new File(path);
        String uri = Uri.fromFile(file).toString();
        String whereClause = "book_uri = ?";

        return getBookInfoByWhere(whereClause, new String[]{uri});
    }

    /**
     * Only the first row is used; with _id unique there is at most one.
     */
    public synchronized Book getBookInfoById(long id) {
        String whereClause = "_id = " + id;
        return getBookInfoByWhere(whereClause);
    }

    private Book getBookInfoByWhere(String whereClause) {
        return getBookInfoByWhere(whereClause, null);
    }

    /**
     * The clause is pasted raw after WHERE, so values belong in whereArgs. An empty clause matches
     * every row and yields the first one.
     */
    private Book getBookInfoByWhere(String whereClause, String[] whereArgs) {
        String sql = "SELECT * FROM books";
        if (!TextUtils.isEmpty(whereClause)) {
            sql += " WHERE " + whereClause;
        }
        ArrayList<Book> bookInfoList = getBookInfosBySql(sql, whereArgs);
        return bookInfoList.size() >= 1 ? bookInfoList.get(0) : null;
    }

    public synchronized Book[] getAllBooks() {
        final ArrayList<Book> bookList = getBookInfosBySql(
                "SELECT _id FROM books");
        return bookList.toArray(new Book[0]);
    }

    /**
     * Books whose book_type column holds the text SERIAL.
     */
    public synchronized Book[] getSerialBooks() {
        final ArrayList<Book> bookList = getBookInfosBySql(
                "SELECT _id FROM books WHERE book_type = \"SERIAL\"");

        return bookList.toArray(new Book[0]);
    }

    /**
     * Two filters: the SQL keeps rows whose cloud value differs from the empty string, which
     * leaves out NULL as well since the comparison is then unknown, and isDkStoreBook must then be
     * true.
     */
    public synchronized Book[] getBooksFromCloud() {
        final ArrayList<Book> bookList = getBookInfosBySql(
                "SELECT _id FROM books WHERE cloud != \"\" ");

        ArrayList<Book> result = new ArrayList<Book>();
        for (Book itr : bookList) {
            if (itr.isDkStoreBook()) {
                result.add(itr);
            }

        }
        return result.toArray(new Book[0]);
    }

    /**
     * Every book for which isDkStoreBook is false, whatever its cloud column holds, so it mirrors
     * only the second test of getBooksFromCloud.
     */
    public synchronized Book[] getBooksFromLocal() {
        final ArrayList<Book> bookList = getBookInfosBySql(
                "SELECT _id FROM books");

        ArrayList<Book> result = new ArrayList<Book>();
        for (Book itr : bookList) {
            if (!itr.isDkStoreBook()) {
                result.add(itr);
            }

        }
        return result.toArray(new Book[0]);
    }

    /**
     * Strictly after latestTime, in the units stored in added_date; pathToBook and moveBooks store
     * System.currentTimeMillis().
     */
    public synchronized Book[] getNewBook(long latestTime) {

        final ArrayList<Book> bookList = getBookInfosByWhere("added_date > " + latestTime);

        return bookList.toArray(new Book[0]);
    }

    /**
     * Books whose finish_reading_date is strictly greater than finishDate.
     */
    public synchronized Book[] getCompletedBook(long finishDate) {
        final ArrayList<Book> bookList = getBookInfosByWhere("finish_reading_date > " + finishDate);

        return bookList.toArray(new Book[0]);
    }

    public synchronized ArrayList<Book> getBookInfosByWhere(String whereClause) {
        return getBookInfosByWhere(whereClause, null);
    }

    /**
     * Public form of the raw-clause query; an empty clause returns every book.
     */
    public synchronized ArrayList<Book> getBookInfosByWhere(String whereClause,
                                                            String[] whereArgs) {
        String sql = "SELECT * FROM books ";
        if (!TextUtils.isEmpty(whereClause)) {
            sql += " WHERE " + whereClause;
        }
        return getBookInfosBySql(sql, whereArgs);
    }

    public synchronized ArrayList<Book> getBookInfosBySql(String sql) {
        return getBookInfosBySql(sql, null);
    }

    /**
     * Reads column 0 of each row as a book id and maps it through mBookMap, so the SQL must put
     * the id first; callers using SELECT * rely on _id being the first column of books. An id not
     * in the map adds a null entry. A failing query is printed and the rows read so far are
     * returned; the cursor is closed in every case.
     */
    public synchronized ArrayList<Book> getBookInfosBySql(String sql,
                                                          String[] selectionArgs) {
        ArrayList<Book> bookInfoList = new ArrayList<Book>();

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    long bookId = cursor.getLong(0);
                    Book bookInfo = mBookMap.get(bookId);
                    bookInfoList.add(bookInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bookInfoList;
    }

    /**
     * Calls QzPublic.rm on the book path and then mkdirs, so the result is true only when this
     * call creates the directory.
     */
    public synchronized boolean ensureFictionFilesExist(Book fictionBook) {
        File bookDir = new File(fictionBook.getBookPath());
        return ensureFictionFilesExist(bookDir);
    }

    private boolean ensureFictionFilesExist(File fictionBookFile) {
        QzPublic.rm(fictionBookFile);
        return fictionBookFile.mkdirs();
    }

    /**
     * Grid returns the main category's own items, books and sub-categories mixed. List styles
     * return flat books sorted by author or name with COLLATE LOCALIZED, Android's locale-aware
     * collation, or every category for group sort. Any other sort type returns an empty array,
     * never null.
     */
    public synchronized BookshelfItem[] getBookshelfItems(
            BookBrowserStyle style,
            BookSortType bookSortType) {
        BookshelfItem[] items = null;
        if (style == BookBrowserStyle.Grid) {
            final BookCategory category = getMainCategory();
            items = category.getItems();
        } else {
            if (bookSortType == BookSortType.LIST_SORT_BY_AUTHOR) {
                String sql = "SELECT _id FROM books"
                        + " ORDER BY author COLLATE LOCALIZED ASC";
                items = getBookInfosBySql(sql).toArray(new Book[0]);
            } else if (bookSortType == BookSortType.LIST_SORT_BY_NAME) {
                String sql = "SELECT _id FROM books"
                        + " ORDER BY book_name COLLATE LOCALIZED ASC";
                items = getBookInfosBySql(sql).toArray(new Book[0]);
            } else if (bookSortType == BookSortType.LIST_SORT_BY_GROUP) {

                items = getAllCategories();
            } else {
                items = new BookshelfItem[0];
            }
        }
        return items;

    }

    private void addBook2MainCategory(Book book) {
        if (book != null) {
            ArrayList<Book> books = new ArrayList<Book>();
            books.add(book);
            addBooks2MainCategory(books);
        }
    }

    /**
     * Each book goes to index 0, so the batch lands reversed at the top: [A, B, C] ends as C, B, A
     * ahead of older items. One flush saves the new order.
     */
    private void addBooks2MainCategory(List<Book> books) {
        if (books != null) {
            BookCategory category = getMainCategory();
            for (Book b : books) {
                category.addItem(0, b);
            }
            category.flush();
        }
    }

    /**
     * Returns null for an empty path, and the stored book unchanged when the path is already on
     * the shelf. A new book is persisted only if pathToBook gives it the Local source type; it is
     * then flushed, its cache cleaned, mapped and put first in the main category in one
     * transaction, and listeners are told after the transaction ends.
     */
    public synchronized Book addLocalBook(String path) {

        Book book = null;

        if (TextUtils.isEmpty(path)) {
            return book;
        }
        final Book existedBook = getBookInfoByPath(path);
        if (existedBook != null) {
            // already exists
            book = existedBook;
        } else {
            book = pathToBook(path);
            if (book.getBookSourceType() == BookSourceType.Local)//loadlocal book can only be normal LOCAL type
            {
                // Records an import analytics event for EPUB, PDF and TXT; other formats record
                // none but are still added.
                if (book.getBookFormat() == BookFormat.EPUB) {
                    UmengManager.get().onEvent("V2_SHELF_IMPORT_BOOK", "LocalePub");
                } else if (book.getBookFormat() == BookFormat.PDF) {
                    UmengManager.get().onEvent("V2_SHELF_IMPORT_BOOK", "LocalePDF");
                } else if (book.getBookFormat() == BookFormat.TXT) {
                    UmengManager.get().onEvent("V2_SHELF_IMPORT_BOOK", "LocalTXT");
                }
                mDb.beginTransaction();
                try {
                    book.flush();
                    book.cleanCache();
                    long bookId = book.getItemId();
                    mBookMap.put(bookId, book);
                    addBook2MainCategory(book);
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mDb.endTransaction();
                }

                notifyItemsChanged();
            }
        }
        return book;
    }

    /**
     * Batch form of addLocalBook: paths already on the shelf are skipped, and only new Local books
     * with an id above zero are mapped and collected. All rows and the main category update share
     * one transaction, and one notification follows even when the transaction failed. Returns
     * false for a null list or after an exception; an empty list returns true.
     */
    public synchronized boolean addLocalbook(List<String> fileNames) {
        if ((fileNames == null)) {
            return false;
        }

        for (int i = 0; i < fileNames.size(); i++) {

        }

        boolean ret = false;
        List<Book> added = new ArrayList<Book>();
        try {
            mDb.beginTransaction();
            for (String path : fileNames) {
                Book book = getBookByPath(path);
                if (book == null) {
                    book = pathToBook(path);
                    if (book.getBookSourceType() == BookSourceType.Local)//loadlocal book can only be normal LOCAL type
                    {
                        if (book.getBookFormat() == BookFormat.EPUB) {
                            UmengManager.get().onEvent("V2_SHELF_IMPORT_BOOK", "LocalePub");
                        } else if (book.getBookFormat() == BookFormat.PDF) {
                            UmengManager.get().onEvent("V2_SHELF_IMPORT_BOOK", "LocalePDF");
                        } else if (book.getBookFormat() == BookFormat.TXT) {
                            UmengManager.get().onEvent("V2_SHELF_IMPORT_BOOK", "LocalTXT");
                        }
                        book.flush();
                        book.cleanCache();
                        long bookId = book.getItemId();
                        if (bookId > 0) {
                            mBookMap.put(bookId, book);
                            added.add(book);
                        }
                    }
                }
            }
            // Done after the loop so the main category is flushed once for the whole batch.
            addBooks2MainCategory(added);
            mDb.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
        notifyItemsChanged();// notify after add all books to avoid too many refresh() action

        return ret;
    }

    /**
     * With createCategory false this is addLocalbook(list). With true, new books go into
     * categories named after their parent folders instead of the main category. A null or empty
     * list returns false.
     */
    public synchronized boolean addLocalbook(List<String> fileNames, boolean createCategory) {
        if ((fileNames == null) || (fileNames.size() <= 0)) {
            return false;
        }

        boolean ret = false;
        if (!createCategory) {
            return addLocalbook(fileNames);
        } else {
            ret = false;
            List<Book> added = new ArrayList<Book>();
            try {
                mDb.beginTransaction();
                for (String path : fileNames) {
                    Book book = getBookByPath(path);
                    if (book == null) {
                        book = pathToBook(path);
                        if (book.getBookSourceType() == BookSourceType.Local)//loadlocal book can only be normal LOCAL type
                        {
                            if (book.getBookFormat() == BookFormat.EPUB) {
                                UmengManager.get().onEvent("V2_SHELF_IMPORT_BOOK", "LocalePub");
                            } else if (book.getBookFormat() == BookFormat.PDF) {
                                UmengManager.get().onEvent("V2_SHELF_IMPORT_BOOK", "LocalePDF");
                            } else if (book.getBookFormat() == BookFormat.TXT) {
                                UmengManager.get().onEvent("V2_SHELF_IMPORT_BOOK", "LocalTXT");
                            }
                            book.flush();
                            book.cleanCache();
                            long bookId = book.getItemId();
                            if (bookId > 0) {
                                mBookMap.put(bookId, book);
                                added.add(book);
                            }
                        }
                    }
                }

                // Groups runs of consecutive books by folder name: a change of name flushes the
                // current category and moves to addCategory(0, name), which returns an existing
                // category of that name instead of creating a second. For a/x, a/y, b/z this fills
                // 'a' with x and y and 'b' with z, each placed at the front of the main category.
                BookCategory curCatalog = null;

                // 按书籍所在文件夹的名称建立分类
                for (Book book : added) {
                    String dirName = new File(book.getBookPath())
                            .getParentFile().getName();
                    if (curCatalog == null) {
                        curCatalog = addCategory(0, dirName);
                        curCatalog.addItem(book);
                    } else if (curCatalog != null && curCatalog.getItemName().equals(dirName)) {
                        curCatalog.addItem(book);
                    } else if (curCatalog != null && !curCatalog.getItemName().equals(dirName)) {
                        curCatalog.flush();
                        curCatalog = addCategory(0, dirName);
                        curCatalog.addItem(book);
                    }
                }
                // Flushes the last open category; the main category is flushed next so the
                // positions of the new categories inside it are saved.
                if (curCatalog != null && curCatalog.getItemCount() > 0) {
                    curCatalog.flush();
                }

                get().getMainCategory().flush();
                mDb.setTransactionSuccessful();
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDb.endTransaction();
            }
            notifyItemsChanged();
        }
        return ret;
    }

    /**
     * Builds an unsaved Book for a file or folder; newBook has already given it an id and mapped
     * it. The title is the text before the first dot of the file name, so 'my.novel.txt' becomes
     * 'my', while a folder keeps its full name; the same title fills author. Size is
     * File.length(), and the reading position starts at 0 percent.
     */
    private Book pathToBook(String filePath) {

        File file = new File(filePath);
        String bookUuid = makeBookUuid(filePath);
        String file_name = new File(filePath).getName();

        String title = null;

        final Book book = newBook(false);

        book.setBookUuid(bookUuid);
        book.setBookUri(Uri.fromFile(file).toString());

        book.setAddedDate(System.currentTimeMillis());

        if (file.isDirectory()) {
            title = file_name;
        } else {
            title = file_name.split("\\.")[0];
        }

        book.setItemName(title);//item_name
        book.setAuthor(title); // author 取文件名（不含扩展名）

        book.setBookType(BookType.NORMAL); // default type
        book.setBookContent(BookContent.NORMAL); // default content

        book.setFileSize(file.length());
        BookDetail detail = new BookDetail("", "", "", "", "");
        book.setBookDetail(detail);
        // Ids can repeat across runs: loadBooks restores mMaxBookId from the rows left, so after
        // the highest-id book is removed its id is handed out again. Typesetting rows are keyed by
        // book id, so they are cleared here before the new book can pick them up.
        cleanRecords(book);

        // detect the file format
        FileTypeRecognizer.FileType type = FileTypeRecognizer.getFileType(filePath);
        // Format comes from FileTypeRecognizer; a type other than TXT, PDF or EPUB leaves the
        // format newBook set. PDF also switches the content kind to PDF.
        if (type == FileTypeRecognizer.FileType.TXT) {
            book.setBookFormat(BookFormat.TXT);
        } else if (type == FileTypeRecognizer.FileType.PDF) {
            book.setBookFormat(BookFormat.PDF);
            book.setBookContent(BookContent.PDF);
        } else if (type == FileTypeRecognizer.FileType.EPUB) {
            book.setBookFormat(BookFormat.EPUB);
        }

        // Built after the format is set because ReadingPosition takes the format.
        ReadingPosition readingPositon = new ReadingPosition(book.getBookFormat(), null);
        readingPositon.mPercent = 0.0f; //reset the newly imported book reading percent!

        book.setReadingPosition(readingPositon);

        return book;
    }

    /**
     * Allocates the next id and maps the book at once, before any row exists, so lookups through
     * mBookMap find it while it is still unsaved.
     */
    private Book newBook(boolean isCloudBook) {
        final Book book = new Book(mBookshelfContext, genBookId(), isCloudBook, false);
        mBookMap.put(book.getItemId(), book);
        return book;
    }


    private long genBookId() {
        return ++mMaxBookId;
    }

    /**
     * MD5 of the path string, so adding the same path again gives the same uuid.
     */
    private String makeBookUuid(String path) {
        return MD5.getMD5(path);
    }

    /**
     * An empty name means the main category; an unknown name creates a category at the end of the
     * main category, and the main category is then flushed too so that new entry is saved. The
     * book is inserted first and mapped, then book and category are flushed in one transaction;
     * returns false when any flush throws.
     */
    private synchronized boolean addBookToCategory(String categoryName,
                                                   Book book) {
        BookCategory category = null;
        boolean isNewCategory = false;
        if (TextUtils.isEmpty(categoryName)) {

            category = getMainCategory();
        } else {
            BookCategory tempCategory = getCategoryByName(categoryName);
            if (tempCategory != null) {
                category = tempCategory;
            } else {
                isNewCategory = true;
                category = addCategory(categoryName);
            }
        }
        category.addItem(0, book);
        mBookMap.put(book.getItemId(), book);
        mDb.beginTransaction();
        try {
            book.flushOrThrow();
            category.flushOrThrow();
            if (isNewCategory) {
                getMainCategory().flushOrThrow();
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;

    }

    public synchronized void removeBook(Book book) {
        List<Book> books = new ArrayList<Book>();
        books.add(book);
        removeBooks(books);
    }

    /**
     * Removes the book from the given category instead of searching for its category, then clears
     * empty categories and notifies once.
     */
    public synchronized void removeBook(Book book,
                                        BookCategory parentCategory) {
        doRemoveBookFromCategory(book, parentCategory);
        doClearEmptyCategories();
        notifyItemsChanged();
    }

    public synchronized void removeBooks(List<Book> books) {
        doRemoveBooks(books);
        doClearEmptyCategories();
        notifyItemsChanged();
    }

    /**
     * Finds each book's category by the linear scan in getCategoryOf; all deletions share one
     * transaction.
     */
    private void doRemoveBooks(List<Book> books) {
        mDb.beginTransaction();
        try {
            for (Book book : books) {
                BookCategory category = getCategoryOf(book);
                doRemoveBookFromCategory(book, category);
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }

    }

    /**
     * Has no effect for a book not in mBookMap, so a repeated removal does nothing. A running
     * download is stopped first; the category is then saved without the book before its books row
     * is deleted and the map entry dropped.
     */
    private void doRemoveBookFromCategory(Book book,
                                          BookCategory parentCategory) {
        if (mBookMap.containsKey(book.getItemId())) {

            mDb.beginTransaction();
            try {
                if (book.isDownloading()) {
                    book.abortDownload();
                }
                parentCategory.removeItem(book);
                parentCategory.flushOrThrow();

                mDb.execSQL(String.format("DELETE FROM %1$s WHERE _id = %2$s",
                        "books", book.getItemId()));
                mBookMap.remove(book.getItemId());
                mDb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDb.endTransaction();
            }
        }
    }

    /**
     * Each book leaves its source category and goes to index 0 of the target, so the last book in
     * the array ends up first. A source category is flushed when the next book comes from a
     * different one and once more at the end, and each book's added date is reset to now. Empty
     * categories are cleared afterwards, which also notifies listeners when one is removed.
     */
    public synchronized void moveBooks(Book[] books, BookCategory targetCategory) {
        mDb.beginTransaction();
        try {
            BookCategory lastCategory = null;
            for (Book book : books) {
                BookCategory srcCategory = getCategoryOf(book);
                srcCategory.removeItem(book);
                targetCategory.addItem(0, book);
                if (lastCategory != srcCategory) {
                    if (lastCategory != null) {
                        lastCategory.flushOrThrow();
                    }
                    srcCategory.flushOrThrow();
                    lastCategory = srcCategory;
                }
                book.setAddedDate(System.currentTimeMillis());
                book.flushOrThrow();
            }
            lastCategory.flushOrThrow();
            targetCategory.flushOrThrow();
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }

        clearEmptyCategories();
    }

    public synchronized BookCategory getCategoryById(long itemId) {
        return mCategoryMap.get(itemId);
    }

    /**
     * Linear scan over every category; null if none holds the item. Map order is unspecified, so
     * for an item held by two categories either may come back.
     */
    public synchronized BookCategory getCategoryOf(BookshelfItem item) {
        BookCategory ret = null;
        for (BookCategory category : mCategoryMap.values()) {
            if (category.containsItem(item)) {
                ret = category;
                break;
            }
        }
        return ret;
    }

    /**
     * The main category is the one with the fixed id -9, which genCategoryId never produces.
     */
    public synchronized BookCategory getMainCategory() {
        return getCategoryById(-9L);
    }

    public synchronized BookCategory[] getAllCategories() {
        // the main category is listed first, and only when it holds books
        final LinkedList<BookCategory> categories = new LinkedList<BookCategory>(
                mCategoryMap.values());
        final BookCategory mainCategory = getMainCategory();
        categories.remove(mainCategory);
        // Other categories follow in HashMap order, which is unspecified.
        if (mainCategory.getBooks().length != 0) {
            categories.add(0, mainCategory);
        }
        return categories.toArray(new BookCategory[0]);
    }

    /**
     * Exact, case-sensitive match; the first one found in map order wins.
     */
    public synchronized BookCategory getCategoryByName(String categoryName) {
        BookCategory ret = null;
        for (BookCategory category : mCategoryMap.values()) {
            if (category.getItemName().equals(categoryName)) {
                ret = category;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns an array copy so callers can remove categories from mCategoryMap while looping over
     * it.
     */
    private synchronized BookCategory[] getCategories() {
        return mCategoryMap.values().toArray(new BookCategory[0]);
    }

    /**
     * Appends the new category at the end of the main category.
     */
    public synchronized BookCategory addCategory(String categoryName) {

        final BookCategory mainCategory = getMainCategory();
        return addCategory(mainCategory.getItemCount(), categoryName);
    }

    /**
     * Returns an existing category of that name unchanged and unmoved. Otherwise the position is
     * clamped to 0..count: with three items, 10 becomes 3 and -2 becomes 0. Nothing is flushed
     * here; callers flush the main category and the new category to keep them.
     */
    public synchronized BookCategory addCategory(int position, String categoryName) {
        final BookCategory mainCategory = getMainCategory();
        BookCategory category = getCategoryByName(categoryName);
        if (category == null) {
            category = new BookCategory(mBookshelfContext, genCategoryId(), false);
            category.setItemName(categoryName);
            mainCategory.addItem(Math.max(0, Math.min(position, mainCategory.getItemCount())), category);
            mCategoryMap.put(category.getItemId(), category);
        }
        return category;
    }

    private long genCategoryId() {
        return --mMinCategoryId;
    }

    /**
     * A name equal by QzTextUtils.textEquals succeeds with no write; a name already held by
     * another category returns false.
     */
    public synchronized boolean renameCategory(BookCategory category, String newName) {
        boolean ret = true;
        if (!QzTextUtils.textEquals(category.getItemName(), newName)) {

            if (getCategoryByName(newName) != null) {
                ret = false;
            } else {
                category.setItemName(newName);
                category.flush();
                category.getBooks();
            }
        }

        return ret;
    }

    /**
     * Deletes the category together with every book and sub-category in it (see doRemoveCategory),
     * then notifies.
     */
    public synchronized void removeCategory(BookCategory category) {
        doRemoveCategory(category);
        notifyItemsChanged();
    }

    /**
     * Uses removeCategory, so each removal posts a notification, and notifyItemsChanged folds them
     * into one. doClearEmptyCategories is the form without notifications, for callers that notify
     * themselves.
     */
    public synchronized void clearEmptyCategories() {
        mDb.beginTransaction();
        try {
            for (BookCategory category : getCategories()) {
                if (category.isEmpty()) {
                    removeCategory(category);
                }
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Recurses into sub-categories first, then deletes the books it holds from the shelf. The main
     * category is never deleted or unmapped, so passing it empties it and keeps it; any other
     * category is unlinked from the main category, whose item list is flushed, and loses its row
     * and map entry.
     */
    private void doRemoveCategory(BookCategory category) {
        mDb.beginTransaction();
        try {
            for (BookshelfItem item : category.getItems()) {
                if (item instanceof BookCategory) {
                    BookCategory subCategory = (BookCategory) item;
                    doRemoveCategory(subCategory);
                } else if (item instanceof Book) {
                    Book book = (Book) item;
                    doRemoveBookFromCategory(book, category);
                }
            }
            getMainCategory().removeItem(category);
            getMainCategory().flushOrThrow();

            if (!category.isMainCategory()) {
                mDb.execSQL(String.format(
                        "DELETE FROM %1$s WHERE _id = %2$s",
                        "book_categories", category.getItemId()));
                mCategoryMap.remove(category.getItemId());
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
    }

    private void doClearEmptyCategories() {

        mDb.beginTransaction();
        try {
            for (BookCategory category : getCategories()) {
                if (category.isEmpty()) {
                    doRemoveCategory(category);
                }
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * A listener added while mCurrentRefreshFuture is set gets onStarted at once, since it joined
     * after the start. Null is ignored.
     */
    public synchronized void addBookshelfRefreshListener(OnBookshelfRefreshListener listener) {
        if (listener != null) {
            if (mCurrentRefreshFuture != null) {
                listener.onStarted();
            }
            mRefreshListeners.add(listener);
        }
    }

    public synchronized void removeBookshelfRefreshListener(OnBookshelfRefreshListener listener) {
        mRefreshListeners.remove(listener);
    }

    /**
     * Copies the map values under the lock and filters outside it, so the filter runs without
     * holding the shelf monitor.
     */
    private ArrayList<Book> getBooksAtLocalBookshelf(Filter<Book> filter) {
        ArrayList<Book> allBooks = new ArrayList<Book>();
        synchronized (this) {
            allBooks.addAll(mBookMap.values());
        }
        ArrayList<Book> books = new ArrayList<Book>();
        for (Book book : allBooks) {
            if (filter.filter(book)) {
                books.add(book);
            }
        }
        return books;
    }

    /**
     * changeFlags is passed on as given by the item that called notifyItemChanged.
     */
    public interface OnItemChangeListener {
        void onItemChanged(BookshelfItem item, int changeFlags);

        void onSerialFetchOk(Book book, String chapterId);

        void onSerialFetchError(Book book, String chapterId);
    }

    public interface OnItemsChangeListener {
        void onItemsChanged();
    }

    public interface OnBookshelfRefreshListener {
        void onStarted();

        void onOk();

        void onFailed(String reason);
    }

    /**
     * Carries only a cancellation flag; isDone and both get methods throw, so holders may only
     * cancel and poll isCancelled.
     */
    private class BookshelfRefreshFuture implements Future<Void> {
        private boolean mIsCancelled = false;

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            mIsCancelled = true;
            return true;
        }

        @Override
        public boolean isCancelled() {
            return mIsCancelled;
        }

        @Override
        public boolean isDone() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Void get() throws InterruptedException, ExecutionException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Void get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException,
                TimeoutException {
            throw new UnsupportedOperationException();
        }
    }

    public interface OnAddBookToShelfListener {
        void onOk(Book book);

        void onFailed(String reason);
    }

    public interface SyncDownReadingInfoListener {
        void onSyncDownBookProgressOk(Book book, boolean isChanged);

        void onSyncDownBookAnnotationOk(Book book, boolean isChanged);

        void onLocalAnnotationsCalibrated(Book book);

        void onSyncDownBookProgressError(Book book, String reason);

        void onSyncDownBookAnnotationError(Book book, String reason);
    }

    public interface SyncUpReadingInfoListener {
        void onSyncUpBookProgressOk(Book book);

        void onSyncUpBookAnnotationOk(Book book);

        void onSyncUpBookProgressError(Book book, String reason);

        void onSyncUpBookAnnotationError(Book book, String reason);
    }

    // ------------------------------阅读器
    // ---------------------------------
    public synchronized Document openBook(Book book,
                                          DocumentListener listener) {
        assert book != null;
        assert listener != null;
        // One Document per open book: a second call for the same book returns the cached one and
        // leaves the reading date alone. Only EPUB and TXT are opened, both through doOpenEpub, so
        // the listener must then be an EpubDocumentListener; other formats return null and cache
        // nothing.
        Document document = mDocumentMap.get(book.getItemId());
        if (document == null) {

            if ((book.getBookFormat() == BookFormat.EPUB) || (book.getBookFormat() == BookFormat.TXT)) {
                document = doOpenEpub(book, (EpubDocumentListener) listener);
                //Update the opening date for the book
                long dt = Calendar.getInstance().getTime().getTime();
                // In milliseconds; updateRecords later measures reading time from this value.
                book.setLastReadingDate(dt);
                book.flush();

                mDocumentMap.put(book.getItemId(), document);
            }
        }
        return document;
    }

    public synchronized boolean isReadingBook(Book book) {
        return (mDocumentMap.get(book.getItemId()) != null);
    }

    /**
     * -1 takes the book out of getLastetReadBooks, which asks for last_reading_date > 0.
     */
    public synchronized void removeBookFromReadingHistory(Book book) {
        book.setLastReadingDate(-1);
        book.flush();
    }

    /**
     * The map entry and read info are cleared before document.close(), so isReadingBook is already
     * false while the document closes.
     */
    public void closeBook(Book book) {
        synchronized (this) {
            assert book != null;
            Document document = null;
            synchronized (this) {
                document = mDocumentMap.get(book.getItemId());
                if (document != null) {
                    book.ClearReadInfo();
                    mDocumentMap.remove(book.getItemId());
                }
            }
            if (document != null) {
                document.close();
            }
        }
    }

    /**
     * For an open book, adds whole minutes since the last reading date to the total reading time:
     * 150000 ms adds 2 and the remainder is dropped. The flush runs whether or not the book is
     * open.
     */
    public synchronized void updateRecords(Book book) {
        assert book != null;
        Document document = mDocumentMap.get(book.getItemId());
        if (mDb != null) {
            mDb.beginTransaction();
            try {
                if (document != null) {
                    long dt = Calendar.getInstance().getTime().getTime();
                    long span = (dt - book.getLastReadingDate()) / (60 * 1000);
                    ReadingStatistics stat = book.getReadingStatistics();
                    stat.mTotalReadingTime += span;
                }

                book.flush();

                mDb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDb.endTransaction();
            }
        }
    }

    /**
     * Returns the anchor of the stored reading position; an unknown id fails the assert, or
     * returns null when assertions are off.
     */
    public synchronized PointAnchor getProgress(long bookId) {
        PointAnchor pointAnchor = null;
        if (mBookMap.containsKey(bookId)) {
            Book book = mBookMap.get(bookId);
            pointAnchor = book.getReadingPosition().mAnchor;
        } else {
            assert false;
        }
        return pointAnchor;
    }

    /**
     * Updates the cached book when present, and writes the position's text form to
     * last_reading_position through bound arguments even when it is not; an id with no row changes
     * nothing.
     */
    public synchronized void updateProgress(long bookId,
                                            ReadingPosition readingPosition) {
        if (mBookMap.containsKey(bookId)) {
            Book book = mBookMap.get(bookId);
            book.setReadingPosition(readingPosition);
        }
        if (mDb != null) {
            mDb.beginTransaction();
            try {
                String sql = "UPDATE books SET last_reading_position = ? WHERE _id = ?";
                mDb.execSQL(sql, new String[]{readingPosition.toString(),
                        Long.toString(bookId)});

                mDb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDb.endTransaction();
            }
        } else {
            Log.w(TAG, "Can't connect db!");
        }
    }

    /**
     * Copies only name, online cover URI, author, intro and publisher onto the cached instance and
     * saves it; other fields, such as the reading position, stay. Unknown ids are ignored.
     */
    public synchronized void updateBook(Book book) {

        long bookId = book.getItemId();
        if (mBookMap.containsKey(bookId)) {
            Book theBook = mBookMap.get(bookId);

            theBook.setItemName(book.getItemName());
            theBook.setOnlineCoverUri(book.getOnlineCoverUri());
            theBook.setAuthor(book.getAuthor());

            BookDetail theDetail = theBook.getBookDetail();
            theDetail.mIntro = book.getBookDetail().mIntro;
            theDetail.mPublisher = book.getBookDetail().mPublisher;

            mDb.beginTransaction();
            try {
                theBook.flush();
                mDb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDb.endTransaction();
            }
        }
    }

    /**
     * One transaction for the whole list and one notification after it.
     */
    public synchronized void markBookFilesUnexisted(List<Book> books) {
        mDb.beginTransaction();
        try {
            for (Book book : books) {
                book.markBookFileUnexisted();
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
        notifyItemsChanged();
    }

    // --------------------------结束 阅读器------------------------------

    // --------------------------个人标签------------------------------
    public synchronized ArrayList<BookTag> getBookTags(boolean getAllTags) {
        // Counts mappings per tag with a grouped subquery joined on the left, so tags with no
        // books still appear. The reads assume book_tags.* yields exactly id, name and type, which
        // puts the count at index 3. Any type text other than CUSTOM, compared ignoring case, is
        // read as PREDEFINED, and with getAllTags false those are left out.
        ArrayList<BookTag> tags = new ArrayList<BookTag>();
        if (mDb != null) {
            Cursor cursor = null;
            try {
                String sql = "SELECT book_tags.*,T.a FROM book_tags" +
                        " LEFT OUTER JOIN " +
                        "(SELECT tag_id,count(*) as a FROM book_tag_map GROUP BY tag_id) T " +
                        "ON book_tags._id = T.tag_id;";

                cursor = mDb.rawQuery(sql, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        BookTag tempTag = new BookTag();
                        tempTag.setId(cursor.getLong(0));
                        tempTag.setName(cursor.getString(1));
                        String type = cursor.getString(2);
                        if (type.equalsIgnoreCase(BookTag.BookTagType.CUSTOM
                                .toString())) {
                            tempTag.setType(BookTag.BookTagType.CUSTOM);
                        } else {
                            tempTag.setType(BookTag.BookTagType.PREDEFINED);
                        }
                        tempTag.setFileNum(cursor.getInt(3));
                        if (getAllTags
                                || tempTag.getType() != BookTag.BookTagType.PREDEFINED) {
                            tags.add(tempTag);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else {
            Log.w(TAG, "Can't connect db!");
        }
        return tags;
    }


    /**
     * The clause is pasted raw into the SQL, so string values must be escaped, as addNewTag does
     * with sqlEscapeString. Only the first row is read; null when nothing matches or mDb is null.
     */
    public synchronized BookTag getTagByWhere(String whereClause) {
        BookTag tag = null;
        if (mDb != null) {
            Cursor cursor = null;
            try {
                String sql = "SELECT book_tags.*,T.a FROM book_tags" +
                        " LEFT OUTER JOIN " +
                        "(SELECT tag_id,count(*) as a FROM book_tag_map GROUP BY tag_id) T " +
                        "ON book_tags._id = T.tag_id ";

                if (!TextUtils.isEmpty(whereClause)) {
                    sql += " WHERE " + whereClause;
                }

                cursor = mDb.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    tag = new BookTag();
                    tag.setId(cursor.getLong(0));
                    tag.setName(cursor.getString(1));
                    String type = cursor.getString(2);
                    if (type.equalsIgnoreCase(BookTag.BookTagType.CUSTOM.toString())) {
                        tag.setType(BookTag.BookTagType.CUSTOM);
                    } else {
                        tag.setType(BookTag.BookTagType.PREDEFINED);
                    }
                    tag.setFileNum(cursor.getInt(3));

                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else {
            Log.w(TAG, "Can't connect db!");
        }
        return tag;
    }

    /**
     * With SELECT * over three tables, book_tags is listed first, so indexes 0 to 2 are its id,
     * name and type. The file count is not filled in.
     */
    public synchronized ArrayList<BookTag> getBookTagsByBookId(long bookId) {
        ArrayList<BookTag> tagList = new ArrayList<BookTag>();
        if (mDb != null) {
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM book_tags,books,book_tag_map "
                        +
                        "WHERE books._id = ? AND books._id = book_tag_map.book_id AND book_tag_map.tag_id = book_tags._id;";

                cursor = mDb.rawQuery(sql, new String[]{Long.toString(bookId)});

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        BookTag tempTag = new BookTag();
                        tempTag.setId(cursor.getInt(0));
                        tempTag.setName(cursor.getString(1));
                        String type = cursor.getString(2);
                        if (type.equalsIgnoreCase(BookTag.BookTagType.CUSTOM
                                .toString())) {
                            tempTag.setType(BookTag.BookTagType.CUSTOM);
                        } else {
                            tempTag.setType(BookTag.BookTagType.PREDEFINED);
                        }
                        tagList.add(tempTag);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else {
            Log.w(TAG, "Can't connect db!");
        }
        return tagList;
    }

    /**
     * Ids of every tag mapped to the book through book_tag_map; empty when it has none.
     */
    public synchronized ArrayList<Long> getTagIdsByBookid(long bookId) {
        ArrayList<Long> mTagIds = new ArrayList<Long>();
        if (mDb != null) {
            Cursor cursor = null;
            try {
                String sql = "SELECT book_tags._id FROM book_tags"
                        +
                        " INNER JOIN book_tag_map ON book_tags._id = book_tag_map.tag_id"
                        +
                        " WHERE book_id = ?";
                cursor = mDb.rawQuery(sql, new String[]{Long.toString(bookId)});

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        mTagIds.add(cursor.getLong(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else {
            Log.w(TAG, "Can't connect db!");
        }
        return mTagIds;
    }

    /*
     * 添加一个新标签
     * 如果已经存在，则不添加并返回已经存在的标签
     * 添加成功，返回新建的标签。添加失败则返回null
     */
    public synchronized BookTag addNewTag(String tagName) {
        if (TextUtils.isEmpty(tagName)) {
            return null;
        }
        // Lookup and insert share one transaction. An early return for an existing tag or an
        // ignored insert still passes through finally, which ends the transaction without marking
        // it successful, and nothing has been written by then.
        BookTag newTag = null;
        try {
            mDb.beginTransaction();

            final String whereClause = "book_tags.tag_name = "
                    + DatabaseUtils.sqlEscapeString(tagName);
            BookTag theTag = getTagByWhere(whereClause);
            if (theTag != null) {
                return theTag;
            }

            theTag = new BookTag();

            theTag.setFileNum(0);
            theTag.setName(tagName);
            theTag.setType(BookTag.BookTagType.CUSTOM);

            ContentValues cv = new ContentValues();
            cv.put("tag_name", theTag.getName());
            cv.put("tag_type", theTag.getType().toString());
            // CONFLICT_IGNORE makes a rejected row return -1 instead of throwing; that case yields
            // null.
            long insertRowId = mDb.insertWithOnConflict(
                    "book_tags", null, cv,
                    SQLiteDatabase.CONFLICT_IGNORE);
            if (insertRowId <= 0) {
                return null;
            }
            theTag.setId(insertRowId);

            mDb.setTransactionSuccessful();
            newTag = theTag;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
        return newTag;
    }

    /**
     * Tries every pair: 2 books and 3 tags give 6 inserts, with conflicts ignored. Null lists or a
     * null mDb return without any change.
     */
    public synchronized void multiBooksAddTags(ArrayList<Long> bookIds,
                                               ArrayList<Long> tagIds) {
        if (bookIds == null || tagIds == null) {
            return;
        }
        if (mDb == null) {
            Log.w(TAG, "Can't connect db!");
            return;
        }
        try {
            mDb.beginTransaction();
            for (int i = 0; i < bookIds.size(); i++) {
                for (int j = 0; j < tagIds.size(); j++) {
                    ContentValues cv = new ContentValues();
                    cv.put("book_id", bookIds.get(i));
                    cv.put("tag_id", tagIds.get(j));
                    mDb.insertWithOnConflict("book_tag_map", null,
                            cv, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }

            // Drops the tag-9 mapping of any book that now has two or more mappings, so after this
            // call tag 9 remains only on books with no other tag; multiBooksDeleteTags and
            // batchDeleteTagByTagId put it back on books left with none.
            String sql = "DELETE FROM book_tag_map WHERE _id IN (SELECT _id FROM book_tag_map "
                    +
                    "WHERE tag_id = 9 AND book_id IN (SELECT book_id FROM book_tag_map GROUP BY book_id HAVING count(tag_id) >= 2))";

            mDb.execSQL(sql);

            // Removes duplicate (book, tag) pairs, keeping the lowest _id in each group: rows 5
            // and 8 that both map book 1 to tag 2 leave row 5.
            sql = "DELETE FROM book_tag_map WHERE _id IN ("
                    +
                    "SELECT p1._id FROM book_tag_map p1,book_tag_map p2 WHERE p1._id<>p2._id AND p1.book_id = p2.book_id AND p1.tag_id = p2.tag_id)"
                    + " AND _id NOT IN (SELECT MIN(_id) FROM book_tag_map GROUP BY tag_id,book_id HAVING COUNT(*)>1)";

            mDb.execSQL(sql);

            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Deletes each book and tag pair, then maps tag 9 onto every book left with no mapping at all,
     * so each book keeps at least one row in book_tag_map.
     */
    public synchronized void multiBooksDeleteTags(ArrayList<Long> bookIds,
                                                  ArrayList<Long> tagIds) {
        if (bookIds == null || tagIds == null) {
            return;
        }
        if (mDb == null) {
            Log.w(TAG, "Can't connect db!");
            return;
        }
        try {
            mDb.beginTransaction();
            for (int i = 0; i < bookIds.size(); i++) {
                for (int j = 0; j < tagIds.size(); j++) {
                    String sql = "DELETE FROM book_tag_map WHERE book_id=? AND tag_id=?;";
                    mDb.execSQL(
                            sql,
                            new String[]{Long.toString(bookIds.get(i)),
                                    Long.toString(tagIds.get(j))});
                }
            }

            // 给未加入任何标签的书添加未分类标签
            Cursor cursor = null;
            final String sql = "SELECT books._id FROM books WHERE books._id NOT IN"
                    + " (SELECT DISTINCT book_id FROM book_tag_map)";
            cursor = mDb.rawQuery(sql, null);

            ArrayList<Long> unTags = new ArrayList<Long>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    unTags.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
            cursor.close();

            for (int j = 0; j < unTags.size(); j++) {
                ContentValues cv = new ContentValues();
                cv.put("tag_id", 9);
                cv.put("book_id", unTags.get(j));
                mDb.insertWithOnConflict("book_tag_map", null, cv,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }

            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Deletes the tag rows and their mappings, then applies the same tag-9 reassignment as
     * multiBooksDeleteTags. Failures are logged as warnings rather than printed.
     */
    public synchronized void batchDeleteTagByTagId(ArrayList<Long> tagIds) {
        if (tagIds == null) {
            return;
        }
        if (mDb == null) {
            Log.w(TAG, "Can't connect db!");
            return;
        }
        try {
            mDb.beginTransaction();
            for (int i = 0; i < tagIds.size(); i++) {
                String tagId = Long.toString(tagIds.get(i));

                String sql = "DELETE FROM book_tags WHERE _id=?;";
                mDb.execSQL(sql, new String[]{tagId});

                sql = "DELETE FROM book_tag_map WHERE tag_id=?;";
                mDb.execSQL(sql, new String[]{tagId});
            }

            // 给未加入任何标签的书添加未分类标签
            Cursor cursor = null;
            String sql = "SELECT books._id FROM books WHERE books._id NOT IN"
                    + " (SELECT DISTINCT book_id FROM book_tag_map)";
            cursor = mDb.rawQuery(sql, null);

            ArrayList<Long> unTags = new ArrayList<Long>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    unTags.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
            cursor.close();

            for (int j = 0; j < unTags.size(); j++) {
                ContentValues cv = new ContentValues();
                cv.put("tag_id", 9);
                cv.put("book_id", unTags.get(j));
                mDb.insertWithOnConflict("book_tag_map", null, cv,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }

            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w(TAG, "Exception " + e.getMessage());
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Overwrites name and type of the row with the tag's id; an id with no row updates nothing.
     * The file count is not stored here.
     */
    public synchronized void updateTag(BookTag newTagInfo) {
        if (newTagInfo == null) {
            return;
        }
        try {
            mDb.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put("tag_name", newTagInfo.getName());
            cv.put("tag_type", newTagInfo.getType()
                    .toString());

            String whereClause = " _id = ? ";

            mDb.update("book_tags", cv, whereClause,
                    new String[]{Long.toString(newTagInfo.getId())});

            mDb.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
    }

    // --------------------------结束个人标签------------------------------

    private void cleanRecords(Book book) {
        // The local cover file is deleted only when the book has no online cover URI; file errors
        // are printed and do not stop the cache cleanup that follows.
        try {

            if (TextUtils.isEmpty(book.getOnlineCoverUri())) {
                File coverFile = new File(mCoverDir,
                        book.getLocalCoverName());
                if (coverFile.exists()) {
                    coverFile.delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        cleanPageCaches(book);
    }

    /**
     * Clears only typesetting rows for this book id; toc rows stay.
     */
    private void cleanPageCaches(Book book) {
        mCacheDb.beginTransaction();
        try {
            final String bookIdStr = "" + book.getItemId();
            mCacheDb.execSQL(String.format("DELETE FROM %s WHERE %s = \"%s\"",
                    TypesettingTable.TABLE_NAME,
                    TypesettingTable.Columns.BOOK_ID, bookIdStr));

            mCacheDb.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mCacheDb.endTransaction();
        }
    }

    /**
     * getLock returns this Bookshelf, the monitor its synchronized methods hold, so items can lock
     * together with the shelf.
     */
    private class BookshelfContextImpl implements BookshelfContext {

        @Override
        public Object getLock() {
            return Bookshelf.this;
        }

        @Override
        public File getCoverDir() {
            return mCoverDir;
        }

        @Override
        public File getCloudLocalDir() {
            return mCloudLocalDir;
        }

        /**
         * The id's sign picks the kind: below zero a category, above zero a book; zero is never
         * valid.
         */
        @Override
        public BookshelfItem getBookshelfItem(long itemId) {
            assert itemId != 0;
            return itemId < 0 ? getCategoryById(itemId)
                    : getBookById(itemId);
        }

        @Override
        public ManagedDatabase getMainDb() {
            return mDb;
        }

        @Override
        public ManagedDatabase getCacheDb() {
            return mCacheDb;
        }

        /**
         * Stamps the current time as priority and saves it, so the constructor loads the book as
         * scheduled after a restart. Removing before addFirst keeps one entry per book. runTasks
         * starts work only if no BookTask is running.
         */
        @Override
        public void scheduleBookTask(Book book) {
            book.setTaskPriority(System.currentTimeMillis());
            book.flush();
            mScheduledBookList.remove(book);
            mScheduledBookList.addFirst(book);
            runTasks();

        }

        /**
         * Posted to the main looper, so listeners run on the main thread after the current work
         * returns; unlike notifyItemsChanged, each call posts its own run.
         */
        @Override
        public void notifyItemChanged(final BookshelfItem item,
                                      final int changeFlags) {
            mNotifier.post(new Runnable() {

                @Override
                public void run() {
                    for (OnItemChangeListener l : mOnItemChangeListenerList) {
                        l.onItemChanged(item, changeFlags);
                    }
                }
            });
        }

        /**
         * Unlike notifyItemChanged, calls listeners directly on the caller's thread.
         */
        @Override
        public void notifySerialFetchOk(Book book, String chapterId) {
            for (OnItemChangeListener l : mOnItemChangeListenerList) {
                l.onSerialFetchOk(book, chapterId);
            }

        }

        @Override
        public void notifySerialFetchError(Book book, String chapterId) {
            for (OnItemChangeListener l : mOnItemChangeListenerList) {
                l.onSerialFetchError(book, chapterId);
            }
        }

    }

    /**
     * Keeps at most one BookTask alive: the chain continues from onPostExecute until the list
     * empties. AsyncTask.execute must be called on the main thread, where onPreExecute then runs.
     */
    private void runTasks() {
        if (mRunningTask == null) {
            mRunningTask = new BookTask();
            mRunningTask.execute();
        }
    }

    /**
     * onPreExecute walks the list from the front: each book with no pending task has its priority
     * reset to 0, is saved and dropped; the first book with a task stops the walk and stays in
     * place, so the next round asks it again and it leaves only when it has nothing pending.
     * doInBackground runs that task off the main thread and then pauses 100 ms.
     */
    private class BookTask extends AsyncTask<Void, Void, Void> {
        private Runnable task = null;

        @Override
        protected void onPreExecute() {
            for (Iterator<Book> i = mScheduledBookList.iterator(); i.hasNext(); ) {
                final Book book = i.next();
                task = book.getPendingTask();
                if (task != null) {
                    break;
                }
                book.setTaskPriority(0);
                book.flush();
                i.remove();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (task != null) {
                task.run();
            }
            try {

                Thread.sleep(100);
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Chains the next round while books remain; otherwise clears mRunningTask so runTasks
            // can start a new chain.
            if (mScheduledBookList.size() > 0) {
                mRunningTask = new BookTask();
                mRunningTask.execute();
            } else {
                mRunningTask = null;
            }
        }

    }

    /**
     * Outcome callbacks of a calibration; fuzzyCalibrateLocalAnnotations(book, listener, merge)
     * calls onCalibrationUnneeded at once for books it does not calibrate.
     */
    private interface AnnotationsCalibrationListener {

        void onCalibrationSuceeded();

        void onCalibrationFailed();

        void onCalibrationUnneeded();
    }

    /**
     * One queued calibration of a book and the listeners waiting for it; merged requests add their
     * listeners here, and each outcome reaches them in the order they were added.
     */
    private class AnnotationsCalibrationOperation {
        public final Book mBook;
        public final List<AnnotationsCalibrationListener> mListeners = new LinkedList<AnnotationsCalibrationListener>();

        public AnnotationsCalibrationOperation(Book book) {
            mBook = book;
        }

        public void onCalibrationSuceeded() {
            for (AnnotationsCalibrationListener listener : mListeners) {
                listener.onCalibrationSuceeded();
            }
        }

        public void onCalibrationFailed() {
            for (AnnotationsCalibrationListener listener : mListeners) {
                listener.onCalibrationFailed();
            }
        }

        public void onCalibrationUnneeded() {
            for (AnnotationsCalibrationListener listener : mListeners) {
                listener.onCalibrationUnneeded();
            }
        }
    }

    /**
     * Builds the document from the book URI and the app font file, wires a pagination-cache
     * callback and a forwarding listener, and calls open with the book's open params, which must
     * be EpubOpenParams. The document is returned right after open is called.
     */
    private EpubDocument doOpenEpub(final Book book, final EpubDocumentListener listener) {

        final EpubDocument epubDoc = new EpubDocument(
                book.getBookUri(),
                Uri.fromFile(ReaderEnv.get().getAppZhFontFile())
                        .toString(),
                new EpubDocumentCallback() {

                    // For serial books the manifest is pointed at the chapter files on disk; see
                    // refreshSerialBookManifest.
                    @Override
                    public void refreshManifest(EpubManifest manifest) {
                        refreshSerialBookManifest(book, manifest);
                    }

                    // Inserts a new row every time, never replacing, keyed by book id, engine
                    // kernel version, layout params text, file size and modification time. For
                    // incremental opens the digest holds one byte per chapter, 1 if fetched: four
                    // chapters with the first and third fetched give {1,0,1,0}. The long[][] is
                    // stored as Java-serialized bytes.
                    @Override
                    public void savePaginationResult(EpubDocument epubDoc, EpubOpenParams openParams, EpubLayoutParams layoutParams, long[][] pagination) {
                        assert pagination != null;
                        // Locks on the shelf, like its synchronized methods, while writing to
                        // mCacheDb.
                        synchronized (Bookshelf.this) {
                            mCacheDb.beginTransaction();
                            try {
                                ContentValues values = new ContentValues();
                                values.put(TypesettingTable.Columns.BOOK_ID, book.getItemId());
                                values.put(TypesettingTable.Columns.KERNEL_VERSION, EpubEngine.get().getKernelVersion());
                                values.put(TypesettingTable.Columns.LAYOUT_PARAMS, layoutParams.toString());
                                values.put(TypesettingTable.Columns.FILE_SIZE, epubDoc.getFile().length());
                                values.put(TypesettingTable.Columns.MODIFIED_DATE, epubDoc.getFile().lastModified());
                                if (openParams instanceof EpubIncParams) {
                                    EpubIncParams incParams = (EpubIncParams) openParams;
                                    EpubChapterItem[] chapters = incParams.mManifest.getChapters();
                                    byte[] bookDigest = new byte[chapters.length];
                                    for (int i = 0; i < chapters.length; i++) {
                                        bookDigest[i] = (byte) (book.isSerialChapterFetched(chapters[i].getItemId()) ? 1 : 0);
                                    }
                                    values.put(TypesettingTable.Columns.BOOK_DIGEST, bookDigest);
                                }
                                ByteArrayOutputStream outByteStream = new ByteArrayOutputStream();
                                ObjectOutputStream outObjectStream = new ObjectOutputStream(outByteStream);
                                outObjectStream.writeObject(pagination);
                                values.put(TypesettingTable.Columns.PAGINATION_RESULT, outByteStream.toByteArray());
                                mCacheDb.insert(TypesettingTable.TABLE_NAME, null, values);
                                mCacheDb.setTransactionSuccessful();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                mCacheDb.endTransaction();
                            }
                        }
                    }

                    @Override
                    public long[][] restorePaginationResult(EpubDocument epubDoc, EpubOpenParams openParams, EpubLayoutParams layoutParams) {
                        // Recomputes the digest as savePaginationResult does, then checks this
                        // book's rows from the last inserted backwards. A row whose file size or
                        // date differs (files only, not folders), whose kernel version differs, or
                        // whose digest differs marks the cache stale: the loop stops, every row
                        // for the book is deleted and null returned. A valid row with other layout
                        // params is skipped; the first with equal params is deserialized and
                        // returned, or null if that fails.
                        synchronized (Bookshelf.this) {
                            Cursor cursor = null;
                            try {
                                byte[] bookDigest = null;
                                try {
                                    if (openParams instanceof EpubIncParams) {
                                        EpubIncParams incParams = (EpubIncParams) openParams;
                                        EpubChapterItem[] chapters = incParams.mManifest.getChapters();
                                        bookDigest = new byte[chapters.length];
                                        for (int i = 0; i < chapters.length; i++) {
                                            bookDigest[i] = (byte) (book.isSerialChapterFetched(chapters[i].getItemId()) ? 1 : 0);
                                        }
                                    }
                                    cursor = mCacheDb.rawQuery(
                                            String.format("SELECT * FROM %s WHERE %s = \"%s\"", TypesettingTable.TABLE_NAME, TypesettingTable.Columns.BOOK_ID, ""
                                                    + book.getItemId()), null);
                                    // Moving to getCount() places the cursor after the last row,
                                    // so the first moveToPrevious lands on the last row; with no
                                    // rows the loop ends at once.
                                    cursor.moveToPosition(cursor.getCount());
                                    boolean cleanOldCaches = false;
                                    // walk the cached results from the newest to the oldest
                                    while (cursor.moveToPrevious()) {
                                        final File finalEpub = epubDoc.getFile();
                                        final long fileSize = cursor.getLong(cursor.getColumnIndex(TypesettingTable.Columns.FILE_SIZE));
                                        final long modifiedDate = cursor.getLong(cursor.getColumnIndex(TypesettingTable.Columns.MODIFIED_DATE));
                                        final String kernelVersion = cursor.getString(cursor.getColumnIndex(TypesettingTable.Columns.KERNEL_VERSION));
                                        final byte[] bookDigestDb = cursor.isNull(cursor.getColumnIndex(TypesettingTable.Columns.BOOK_DIGEST)) ?
                                                null : cursor.getBlob(cursor.getColumnIndex(TypesettingTable.Columns.BOOK_DIGEST));
                                        if ((!finalEpub.isDirectory() && (fileSize != finalEpub.length() || modifiedDate != finalEpub.lastModified())) || !kernelVersion.equals(EpubEngine.get().getKernelVersion())) {
                                            cleanOldCaches = true;
                                            break;
                                        }
                                        // A freshly read array is never the same reference, so
                                        // this is true unless both are null; two nulls, when
                                        // neither side is incremental, skip the byte check.
                                        if (bookDigestDb != bookDigest) {
                                            if (bookDigestDb == null || bookDigest == null) {
                                                cleanOldCaches = true;
                                                break;
                                            }
                                            if (bookDigestDb.length != bookDigest.length) {
                                                cleanOldCaches = true;
                                                break;
                                            }
                                            for (int i = 0; i < bookDigestDb.length; i++) {
                                                if (bookDigestDb[i] != bookDigest[i]) {
                                                    cleanOldCaches = true;
                                                    break;
                                                }
                                            }
                                            if (cleanOldCaches) {
                                                break;
                                            }
                                        }
                                        final String strParams = cursor.getString(cursor.getColumnIndex(TypesettingTable.Columns.LAYOUT_PARAMS));
                                        EpubLayoutParams params = EpubLayoutParams.valueOf(strParams);
                                        // Rows whose params text does not give a layout object
                                        // equal to the current one are passed over, and the walk
                                        // moves to an older row.
                                        if (params != null && layoutParams.equals(params)) {
                                            final byte[] bytesPagination = cursor.getBlob(cursor.getColumnIndex(TypesettingTable.Columns.PAGINATION_RESULT));
                                            final ByteArrayInputStream inByteStream = new ByteArrayInputStream(bytesPagination);
                                            final ObjectInputStream inObjectStream = new ObjectInputStream(inByteStream);
                                            long[][] pagination = null;
                                            try {
                                                pagination = (long[][]) inObjectStream.readObject();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                return null;
                                            }
                                            return pagination;
                                        }
                                    }
                                    // Deletes every row for the book, not only the stale one, so
                                    // the next save starts a new list.
                                    if (cleanOldCaches) {
                                        mCacheDb.beginTransaction();
                                        try {
                                            final String bookIdStr = "" + book.getItemId();
                                            mCacheDb.execSQL(String.format("DELETE FROM %s WHERE %s = \"%s\"",
                                                    TypesettingTable.TABLE_NAME,
                                                    TypesettingTable.Columns.BOOK_ID, bookIdStr));
                                            mCacheDb.setTransactionSuccessful();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        } finally {
                                            mCacheDb.endTransaction();
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            // Reached when no row matches or after any exception; null means no
                            // cached pagination.
                            return null;
                        }
                    }
                }
        );

        // Wraps the caller's listener: every event is forwarded, and onDocOpened first updates the
        // book's revisions.
        epubDoc.addDocumentListener(new EpubDocumentListener() {

            @Override
            public void onFindTextCompleted(Document document, FindTextResult result) {
                if (listener != null) {
                    listener.onFindTextCompleted(document, result);
                }
            }

            // A non-empty revision from the opened file replaces the book's revision when
            // different; then the local reading info revision is set to the book revision when
            // they differ, so both match before the caller hears of the open.
            @Override
            public void onDocOpened(Document document) {
                final String bookFileRevision = ((EpubDocument) document)
                        .getBookRevision();
                if (!TextUtils.isEmpty(bookFileRevision)
                        && !bookFileRevision.equals(book.getBookRevision())) {
                    book.setBookRevision(bookFileRevision);
                }

                if (!TextUtils.isEmpty(book.getBookRevision())
                        && !book.getBookRevision().equals(
                        book.getLocalReadingInfoRevision())) {
                    book.setLocalReadingInfoRevision(book.getBookRevision());
                }
                if (listener != null) {
                    listener.onDocOpened(document);
                }
            }

            @Override
            public void onDocOpenFailed(Document document) {
                if (listener != null) {
                    listener.onDocOpenFailed(document);
                }
            }

            @Override
            public void onDocClosed(Document document) {
                if (listener != null) {
                    listener.onDocClosed(document);
                }
            }

            @Override
            public void onPaginating(Document document, float progress) {
                if (listener != null) {
                    listener.onPaginating(document, progress);
                }
            }

            @Override
            public void onPageCountChanged(Document document, long newPageCount) {
                if (listener != null) {
                    listener.onPageCountChanged(document, newPageCount);
                }
            }

            @Override
            public void onChapterPageCountChanged(EpubDocument document,
                                                  long chapterIndex, long newPageCount) {
                if (listener != null) {
                    listener.onChapterPageCountChanged(document, chapterIndex,
                            newPageCount);
                }
            }

            @Override
            public void onChapterCountChanged(EpubDocument document,
                                              long newChapterCount) {
                if (listener != null) {
                    listener.onChapterCountChanged(document, newChapterCount);
                }
            }
        });
        // book.getOpenParams() must return EpubOpenParams; the cast throws otherwise.
        final EpubOpenParams openParams = (EpubOpenParams) book.getOpenParams();
        epubDoc.open(openParams);
        return epubDoc;
    }

    /**
     * Deletes the files of chapters marked invalid, clears that mark and saves, then points each
     * manifest chapter at a path. For a folder holding c1 and c3, invalid [c2] and chapters c1 to
     * c4: c1 gets c1, c2 gets empty, c3 gets c3, c4 gets blank. The invalid list is copied before
     * it is cleared, so this call still applies it.
     */
    private final void refreshSerialBookManifest(Book book,
                                                 EpubManifest manifest) {
        File bookDir = new File(book.getBookPath());
        String[] invalidChapters = book.getInvalidSerialChapters();
        List<String> invalidChapterList = new LinkedList<String>();
        if (invalidChapters.length > 0) {
            invalidChapterList.addAll(Arrays.asList(invalidChapters));
            for (int i = 0; i < invalidChapters.length; i++) {
                File chapter = new File(bookDir, invalidChapters[i]);
                if (chapter.exists()) {
                    chapter.delete();
                }
            }
            book.clearInvalidSerialChapters();
            book.flush();
        }
        String[] validChapters = bookDir.list();
        // A missing or unreadable folder lists as null; an array with one empty name then marks
        // every chapter not flagged invalid as blank.
        if (validChapters == null) {
            validChapters = new String[]{""};
        }
        EpubChapterItem[] chapters = manifest.getChapters();
        for (int i = 0; i < chapters.length; i++) {
            if (invalidChapterList.contains(chapters[i].getItemId())) {
                chapters[i].setItemPath(EMPTY_CHAPTER_PATH);
                //After this operation the chapter will be set as empty chapter.
            } else {
                boolean isValid = false;
                for (int j = 0; j < validChapters.length; j++) {
                    if (validChapters[j].equals(chapters[i].getItemId())) {
                        isValid = true;
                        break;
                    }
                }
                if (!isValid) {
                    chapters[i].setItemPath(BLANK_CHAPTER_PATH);
                } else {
                    chapters[i].setItemPath(chapters[i].getItemId());
                    //After resetting the path, the chapter will be displayed.
                }
            }
        }
    }

    /**
     * Paths given to chapters: blank for chapters with no file in the book folder, empty for
     * chapters marked invalid.
     */
    private static final String BLANK_CHAPTER_PATH = "blank";
    private static final String EMPTY_CHAPTER_PATH = "empty";

    /**
     * The clause goes after the table name, so it may hold WHERE and ORDER BY; ids are resolved
     * through mBookMap. Any failure returns an empty list.
     */
    private LinkedList<Book> queryBookList(String sqlClause) {
        LinkedList<Book> bookList = new LinkedList<Book>();
        Cursor c = null;
        try {
            c = mDb.rawQuery(
                    String.format("SELECT _id FROM %1$s %2$s",
                            "books", sqlClause), null);
            while (c.moveToNext()) {
                final long bookId = c.getLong(0);
                final Book book = mBookMap.get(bookId);
                bookList.add(book);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bookList = new LinkedList<Book>();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bookList;
    }

    /**
     * Column names of the toc cache table created and migrated by buildDatabases.
     */
    private static class TocTable {
        public static final String TABLE_NAME = "toc";

        public static class Columns {
            public static final String TOC_ID = "toc_id";
            public static final String BOOK_ID = "book_id";
            public static final String KERNEL_VERSION = "kernel_version";
            public static final String TOC_DATA = "toc_data";
            public static final String FILE_SIZE = "file_size";
            public static final String MODIFIED_DATE = "modified_date";
        }
    }

    /**
     * Column names of the pagination cache: one row per saved layout per book, read by
     * restorePaginationResult and cleared per book by cleanPageCaches.
     */
    private static class TypesettingTable {
        public static final String TABLE_NAME = "typesetting";

        public static class Columns {
            public static final String TYPESETTING_ID = "typesetting_id";
            public static final String BOOK_ID = "book_id";
            public static final String KERNEL_VERSION = "kernel_version";
            public static final String LAYOUT_PARAMS = "layout_params";
            public static final String PAGINATION_RESULT = "pagination_result";
            public static final String FILE_SIZE = "file_size";
            public static final String MODIFIED_DATE = "modified_date";
            public static final String BOOK_DIGEST = "book_digest";
        }
    }

    /**
     * Only EPUB books that are not TIMED and come from the QzBook or QzMagazine sources are
     * calibrated; the rest get onCalibrationUnneeded before returning. With merge, the listener
     * joins the latest queued operation for the same book, which may be the one already running,
     * since an operation leaves mCalibrationOperations only when it ends; otherwise a new
     * operation is queued.
     */
    private void fuzzyCalibrateLocalAnnotations(Book book,
                                                AnnotationsCalibrationListener listener,
                                                boolean merge) {
        if ((book.getBookFormat() != BookFormat.EPUB) || (book.getBookType() == BookType.TIMED)) {
            listener.onCalibrationUnneeded();
            return;
        }
        int bookSourceType = book.getBookSourceType();
        if ((bookSourceType != BookSourceType.QzBook) && (bookSourceType != BookSourceType.QzMagazine)) {
            listener.onCalibrationUnneeded();
            return;
        }
        AnnotationsCalibrationOperation operation = null;
        if (merge) {
            for (int i = mCalibrationOperations.size() - 1; i >= 0; --i) {
                AnnotationsCalibrationOperation item = mCalibrationOperations.get(i);
                if (item.mBook.getItemId() == book.getItemId()) {
                    operation = item;
                    break;
                }
            }
        }
        if (operation == null) {
            operation = new AnnotationsCalibrationOperation(book);
            mCalibrationOperations.add(operation);
        }
        operation.mListeners.add(listener);
        // Starts the operation now only if no calibration is running for this book.
        executeQueuedfuzzyCalibration(operation.mBook);
    }

    /**
     * Reports success at once when nothing is running for the book; otherwise the listener joins
     * the book's operation and hears its result.
     */
    private void waitFuzzyCalibrationFinished(Book book, final AnnotationsCalibrationListener listener) {
        if (!mCalibratingBookIds.contains(book.getItemId())) {
            listener.onCalibrationSuceeded();
            return;
        } else {
            fuzzyCalibrateLocalAnnotations(book, listener, true);
        }
    }

    /**
     * Runs at most one operation per book, taking the first queued for it. When it ends its
     * listeners are told, it leaves the queue, the book's flag is cleared, and this method runs
     * again to start the next queued operation for the book, if any.
     */
    private void executeQueuedfuzzyCalibration(Book book) {
        if (mCalibratingBookIds.contains(book.getItemId())) {
            return;
        }
        AnnotationsCalibrationOperation bookOperation = null;
        for (AnnotationsCalibrationOperation item : mCalibrationOperations) {
            if (item.mBook.getItemId() == book.getItemId()) {
                bookOperation = item;
                break;
            }
        }
        if (bookOperation == null) {
            return;
        } else {
            mCalibratingBookIds.add(book.getItemId());
            final AnnotationsCalibrationOperation executingOperation = bookOperation;
            fuzzyCalibrateLocalAnnotations(executingOperation, new AnnotationsCalibrationListener() {

                @Override
                public void onCalibrationSuceeded() {
                    executingOperation.onCalibrationSuceeded();
                    onCalibrationFinished();
                }

                @Override
                public void onCalibrationFailed() {
                    executingOperation.onCalibrationFailed();
                    onCalibrationFinished();
                }

                @Override
                public void onCalibrationUnneeded() {
                    executingOperation.onCalibrationUnneeded();
                    onCalibrationFinished();
                }

                private void onCalibrationFinished() {
                    mCalibrationOperations.remove(executingOperation);
                    mCalibratingBookIds.remove(executingOperation.mBook.getItemId());
                    executeQueuedfuzzyCalibration(book);
                }
            });
        }
    }

    /**
     * Works on copies of the annotations in the background so the live objects stay unchanged
     * during the run; only on success are the copies written back with updateAnnotations, through
     * MainThread.run, before the listener is told.
     */
    private void fuzzyCalibrateLocalAnnotations(final AnnotationsCalibrationOperation operation,
                                                final AnnotationsCalibrationListener listener) {
        final Book book = operation.mBook;
        final Annotation[] annotations = book.getAnnotations();
        final Annotation[] annotationCopies = new Annotation[annotations.length];
        for (int i = 0; i < annotations.length; ++i) {
            annotationCopies[i] = annotations[i].copy();
        }
        AsyncTaskUtils.exe(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                fuzzyCalibrateLocalAnnotations(book, annotationCopies, new AnnotationsCalibrationListener() {
                    @Override
                    public void onCalibrationSuceeded() {
                        MainThread.run(new Runnable() {
                            @Override
                            public void run() {
                                book.updateAnnotations(Arrays.asList(annotationCopies));
                                listener.onCalibrationSuceeded();
                            }
                        });
                    }

                    @Override
                    public void onCalibrationFailed() {
                        MainThread.run(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCalibrationFailed();
                            }
                        });
                    }

                    @Override
                    public void onCalibrationUnneeded() {
                        MainThread.run(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCalibrationUnneeded();
                            }
                        });
                    }
                });
                return null;
            }
        }, new Void[0]);
    }

    /**
     * Pairs each annotation with a selection built from its start and end anchors and original
     * sample, keeping a map back from selection to annotation. The EPUB is opened separately from
     * any open Document and closed in finally on every path. A book that fails to open reports
     * failure, a false result from fuzzyCalibrateSelections reports unneeded, and otherwise every
     * annotation takes its selection's new anchors and sample text.
     */
    private void fuzzyCalibrateLocalAnnotations(Book book,
                                                final Annotation[] annotations,
                                                final AnnotationsCalibrationListener listener) {
        ArrayList<DocumentSelection<EpubTextAnchor>> selections = new ArrayList<DocumentSelection<EpubTextAnchor>>(annotations.length);
        final HashMap<DocumentSelection<EpubTextAnchor>, Annotation> map = new HashMap<DocumentSelection<EpubTextAnchor>, Annotation>();
        for (int i = 0; i < annotations.length; ++i) {
            Annotation annotation = annotations[i];
            final EpubTextAnchor textAnchor = EpubEngineHelper
                    .getTextAnchor((EpubCharAnchor) annotation
                                    .getStartAnchor(),
                            (EpubCharAnchor) annotation.getEndAnchor());
            DocumentSelection<EpubTextAnchor> selection = new DocumentSelection<EpubTextAnchor>(
                    textAnchor, annotation.getOriginalSample());
            selections.add(selection);
            map.put(selection, annotation);
        }
        final EpubOpenParams parms = (EpubOpenParams) book.getOpenParams();
        final EpubOpenResult result = EpubEngineHelper.openEpub(
                book.getBookUri(), parms);
        Log.e("Xukai", "fuzzyCalibrateLocalAnnotations");
        try {
            final QzeBook qzeBook = result.mDkeBook;
            if (qzeBook == null) {
                listener.onCalibrationFailed();
                return;
            } else {
                final boolean calibrated = EpubEngineHelper
                        .fuzzyCalibrateSelections(qzeBook, selections);
                if (!calibrated) {
                    listener.onCalibrationUnneeded();
                    return;
                }
                else {
                    for (DocumentSelection<EpubTextAnchor> selection : selections) {
                        Annotation annotation = map.get(selection);
                        annotation.setStartAnchor(selection.getTextAnchor().getStartAnchor());
                        annotation.setEndAnchor(selection.getTextAnchor().getEndAnchor());
                        annotation.setSample(selection.getSampleText());
                    }
                    listener.onCalibrationSuceeded();
                }
            }
        } finally {
            EpubEngineHelper.closeEpub(result);
        }
    }

    /**
     * Removes a pending post before posting again, so several edits made before the main looper
     * runs give listeners a single onItemsChanged.
     */
    private void notifyItemsChanged() {
        mNotifier.removeCallbacks(mNotifyItemsChanged);
        mNotifier.post(mNotifyItemsChanged);
    }

    /**
     * Forwards results to the wrapped listener later on the main thread through
     * MainThread.runLater; with a null wrapped listener they are dropped.
     */
    private class OnAddBookToShelfListenerWrapper implements
            OnAddBookToShelfListener {

        private OnAddBookToShelfListener mListener;

        public OnAddBookToShelfListenerWrapper(OnAddBookToShelfListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onOk(final Book book) {
            if (mListener != null) {
                MainThread.runLater(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onOk(book);

                    }
                });
            }
        }

        @Override
        public void onFailed(final String reason) {
            if (mListener != null) {
                MainThread.runLater(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onFailed(reason);
                    }
                });
            }

        }

    }

    public interface RefreshItemViewListener {
        public void flushView();

    }

}
