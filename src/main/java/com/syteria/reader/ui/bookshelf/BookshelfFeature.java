/*
 * Serves the bookshelf UI. It reads items, recently read books and search results from the shared
 * Bookshelf, then applies the saved browse style, sort type and local-only filter. Edits such as
 * merging into groups, moving, flushing and deleting are sent back to Bookshelf. Display settings
 * are kept in ReaderEnv's BOOKSHELF private preferences, and the local-only flag is also cached in
 * mOnlyShowLocalBooks. Changes are announced to listener lists guarded by the instance monitor.
 * Deleting books goes through a confirmation dialog and a background DeleteBookTask, between
 * tryLockBookshelf and unLockBookshelf.
 */
package com.syteria.reader.ui.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.syteria.core.app.Feature;
import com.syteria.core.app.ManagedContext;
import com.syteria.reader.ReaderEnv;
import com.syteria.reader.ReaderFeature;
import com.syteria.reader.UmengManager;
import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.domain.bookshelf.BookCategory;
import com.syteria.reader.domain.bookshelf.Bookshelf;
import com.syteria.reader.domain.bookshelf.BookshelfItem;
import com.syteria.reader.domain.bookshelf.DeleteBookListener;
import com.syteria.reader.ui.general.PicView;
import com.syteria.reader.ui.general.QzProgressDialog;
import com.syteria.readercore.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class BookshelfFeature implements Feature {

    /**
     * Style and sort values are stored as enum names and read back with valueOf. A stored name
     * that no longer matches a constant makes valueOf throw IllegalArgumentException.
     */
    private static final String BOOKSHELF_KEY_SHELFVIEW_STYLE = "ShelfViewStyle";
    private static final String BOOKSHELF_KEY_BOOKSORT_TYPE = "BookSortType";
    private static final String BOOKSHELF_KEY_ONLY_SHOW_LOCAL_BOOKS = "Show_local_books";

    private static final String PREF_KEY_SHOWING_PURCHASED_LIST = "showing_purchased_list";

    private ManagedContext mContext;
    private Activity mActivity;

    private List<BookshelfItemsChangedListener> mItemChangedListeners;
    private List<BookUpdatedListener> mBookUpdatedListeners;
    private List<BookshelfAdsListener> mAdsListeners;
    private List<BrowserStyleOrSortChangedListener> mStyleOrSortChangedListeners;

    /**
     * Bound to the main looper, so the done and cancelled runnables posted here run on the UI
     * thread whichever thread reports completion.
     */
    private final Handler mNotifier = new Handler(Looper.getMainLooper());

    /**
     * Boxed so that null means "not yet read from preferences". The constructor fills it through
     * isOnlyShowLocalBooks, which keeps the unboxing in setOnlyShowLocalBooks from hitting null.
     */
    private Boolean mOnlyShowLocalBooks;

    /**
     * Nesting count raised by tryLockBookshelf and lowered by unLockBookshelf. Every successful
     * lock must be paired with one unlock.
     */
    private int mSyncLockedCount = 0;

    /**
     * Held in memory only. It starts false for each instance and is not written to preferences.
     */
    private boolean mHideBookshelfAds;

    public static interface BookshelfItemsChangedListener {
        void onBookshelfItemsChanged();
    }

    public static interface BrowserStyleOrSortChangedListener {
        void onStyleOrSortChanged(BookBrowserStyle style, BookSortType sortType);
    }

    public static interface BookUpdatedListener {
        void onBookUpdated();
    }

    public static interface BookshelfAdsListener {
        void onBookshelfAdsFetched();
    }

    public BookshelfFeature(ManagedContext context, Activity activity) {
        mContext = context;
        mActivity = activity;
        mHideBookshelfAds = false;
        mAdsListeners = new LinkedList<BookshelfAdsListener>();
        mBookUpdatedListeners = new LinkedList<BookshelfFeature.BookUpdatedListener>();
        mItemChangedListeners = new LinkedList<BookshelfItemsChangedListener>();
        mStyleOrSortChangedListeners = new LinkedList<BookshelfFeature.BrowserStyleOrSortChangedListener>();
        mOnlyShowLocalBooks = isOnlyShowLocalBooks();
    }

    public void dispose() {

    }

    public void hideBookshelfAds() {
        mHideBookshelfAds = true;
    }

    public boolean isHideBookshelfAds() {
        return mHideBookshelfAds;
    }

    public List<BookCategory> getAllCategories() {
        // Arrays.asList returns a fixed-size view of the array, so add and remove on the result
        // throw UnsupportedOperationException.
        return Arrays.asList(Bookshelf.get().getAllCategories());
    }

    /**
     * 获取最近阅读的书籍
     * 
     * @return 书籍列表
     */
    public List<Book> getRecentlyReadingBooks() {
        // Returns an empty list when there is no Bookshelf instance. Otherwise it asks for at most
        // 10 recently read books.
        List<Book> books = new ArrayList<Book>();
        if (Bookshelf.get() != null) {
            books = Bookshelf.get().getLastetReadBooks(10, null);
        }
        if (isOnlyShowLocalBooks()) {
            // The raw cast holds because findLocalItems returns either the same list or a subset
            // of its elements, all of which are Books here.
            books = (List<Book>) (List) findLocalItems(new LinkedList<BookshelfItem>(books));
        }
        return books;
    }

    /**
     * 从书架中获取的显示内容
     * 
     * @return 显示书籍列表
     */
    public List<BookshelfItem> getBookshelfItems() {
        // The style is read first because the sort type depends on it.
        BookBrowserStyle viewstyle = getBookBrowserStyle();
        return getBookshelfItems(viewstyle, getBookSortType(viewstyle));
    }

    /**
     * 搜索图书
     * 
     * @param key
     *            搜索关键字
     * @return 图书列表
     */
    public List<BookshelfItem> searchBooks(String key) {
        // Copied into an ArrayList so the caller gets a list it can change.
        List<BookshelfItem> booksOnShelf = new ArrayList<BookshelfItem>(Bookshelf.get().searchBooks(key));
        if (isOnlyShowLocalBooks()) {
            booksOnShelf = findLocalItems(booksOnShelf);
        }
        return booksOnShelf;
    }

    /**
     * 通知监听器，书架项目已经改变
     */
    public synchronized void notifyBookshelfItemsChanged() {
        // Listeners run on the caller's thread while this object's lock is held. A listener that
        // calls a synchronized add or remove here from the same thread re-enters the lock, but
        // changing the list during the loop throws ConcurrentModificationException.
        for (BookshelfItemsChangedListener curItemChangedListener : mItemChangedListeners) {
            curItemChangedListener.onBookshelfItemsChanged();
        }
    }

    /**
     * 获取书架项目
     */
    public List<BookshelfItem> getBookshelfItems(BookBrowserStyle viewStyle, BookSortType sortType) {
        List<BookshelfItem> items = new ArrayList<BookshelfItem>();
        // Grid shows the main category's items in Bookshelf order, so sortType is not consulted.
        if (viewStyle == BookBrowserStyle.Grid) {
            if (Bookshelf.get() != null) {
                items.addAll(Arrays.asList(Bookshelf.get().getMainCategory().getItems()));
            }
            if (isOnlyShowLocalBooks()) {
                items = findLocalItems(items);
            }
        } else {
            BookshelfItem[] bookshelfItems = Bookshelf.get().getBookshelfItems(viewStyle, sortType);
            // LIST_SORT_BY_GROUP is re-sorted by item name with the Chinese-locale collator.
            // LIST_SORT_BY_NAME keeps the order Bookshelf returned.
            if (sortType == BookSortType.LIST_SORT_BY_GROUP) {
                Arrays.sort(bookshelfItems, mSort);
            }

            // mSortByAuthor casts every element to Book, so this array must contain only books
            // when sorting by author.
            if (sortType == BookSortType.LIST_SORT_BY_AUTHOR) {
                Arrays.sort(bookshelfItems, mSortByAuthor);
            }
            items.addAll(Arrays.asList(bookshelfItems));
            if (isOnlyShowLocalBooks()) {
                items = findLocalItems(items);
            }
        }
        return items;
    }

    /**
     * 获取书籍浏览模式
     */
    public BookBrowserStyle getBookBrowserStyle() {
        // Falls back to Grid when nothing has been saved.
        String viewstyle = ReaderEnv.get().getPrefString(ReaderEnv.PrivatePref.BOOKSHELF,
                BOOKSHELF_KEY_SHELFVIEW_STYLE, BookBrowserStyle.Grid.toString());
        return BookBrowserStyle.valueOf(viewstyle);
    }

    /**
     * 按浏览模式获取书籍排列顺序
     */
    public BookSortType getBookSortType(BookBrowserStyle viewstyle) {
        BookSortType currBookSortType;
        // Grid always uses GRID_SORT_BY_DEFAULT. The saved sort type, which defaults to
        // LIST_SORT_BY_NAME, applies only to List.
        if (viewstyle == BookBrowserStyle.Grid) {
            currBookSortType = BookSortType.valueOf(BookSortType.GRID_SORT_BY_DEFAULT.toString());
        } else {
            String sortStr = ReaderEnv.get().getPrefString(ReaderEnv.PrivatePref.BOOKSHELF,
                    BOOKSHELF_KEY_BOOKSORT_TYPE, BookSortType.LIST_SORT_BY_NAME.toString());
            currBookSortType = BookSortType.valueOf(sortStr);
        }
        return currBookSortType;
    }

    public void setOnlyShowLocalBooks(boolean only) {
        // The preference is written and listeners are notified only on a real change, so calling
        // twice with the same value fires nothing the second time.
        if (mOnlyShowLocalBooks != only) {
            mOnlyShowLocalBooks = only;
            ReaderEnv.get().setPrefBoolean(ReaderEnv.PrivatePref.BOOKSHELF, BOOKSHELF_KEY_ONLY_SHOW_LOCAL_BOOKS, only);
            ReaderEnv.get().commitPrefs();
            notifyBookshelfItemsChanged();
        }
    }

    public boolean isOnlyShowLocalBooks() {
        if (mOnlyShowLocalBooks == null) {
            mOnlyShowLocalBooks = ReaderEnv.get().getPrefBoolean(ReaderEnv.PrivatePref.BOOKSHELF,
                    BOOKSHELF_KEY_ONLY_SHOW_LOCAL_BOOKS, false);
        }
        return mOnlyShowLocalBooks;
    }

    /**
     * 设置上浏览模式以及排列顺序
     * 
     * @param viewStyle
     * @param sortType
     */
    public void setBookBrowserStyleAndSort(BookBrowserStyle viewStyle, BookSortType sortType) {
        // The style is always saved, but the sort type only for List. Switching to Grid therefore
        // keeps the stored list sort type, ready for a later switch back. Listeners receive
        // sortType exactly as passed, in either case.
        ReaderEnv.get().setPrefString(ReaderEnv.PrivatePref.BOOKSHELF, BOOKSHELF_KEY_SHELFVIEW_STYLE,
                viewStyle.toString());
        ReaderEnv.get().commitPrefs();
        if (viewStyle == BookBrowserStyle.List) {
            ReaderEnv.get().setPrefString(ReaderEnv.PrivatePref.BOOKSHELF, BOOKSHELF_KEY_BOOKSORT_TYPE,
                    sortType.toString());
            ReaderEnv.get().commitPrefs();
        }

        notifyBrowserStyleOrSortChanged(viewStyle, sortType);
    }

    /**
     * Flushes the category, then removes any categories left empty. Notification is optional, so a
     * caller can make several edits and refresh once.
     */
    public void flushCategory(BookCategory category, boolean isRefreshActivity) {
        category.flush();
        Bookshelf.get().clearEmptyCategories();
        if (isRefreshActivity) {
            notifyBookshelfItemsChanged();
        }
    }

    /**
     * 书架item元素之间的合并
     * 
     * @param bookshelfItems
     *            原始书架列表
     * @param firstItem
     *            合并的第一个Item
     * @param secondItem
     *            合并的第二个Item
     * @param position
     *            参考位置
     */
    public void mergeBookshelfItem(List<BookshelfItem> bookshelfItems, BookshelfItem firstItem,
            BookshelfItem secondItem, int position) {
        // Nothing happens unless firstItem is a Book. If secondItem is a category, the book moves
        // into it. If secondItem is another book, a new category is created at position with a
        // unique default name, and both books go into it, secondItem first.
        if (firstItem instanceof Book) {// 操作元素必须是Book
            Book[] books = null;
            BookCategory category = null;
            if (secondItem instanceof BookCategory) {
                books = new Book[] {
                    (Book)firstItem
                };
                category = (BookCategory)secondItem;
            } else if (secondItem instanceof Book) {
                // Analytics event for a group created from the grid.
                UmengManager.get().onEvent("V2_SHELF_CREATEGROUP", "FromGrid");
                category = Bookshelf.get().addCategory(position, genDefaultCategoryName());
                books = new Book[] {
                        (Book)secondItem, (Book)firstItem
                };
                Bookshelf.get().moveBooks(books, category);
            }
            Bookshelf.get().moveBooks(books, category);
        }
    }

    /**
     * 修改对应书籍的分组
     * 
     * @param bookshelfItems
     *            要移动的书籍
     * @param category
     *            目标分组
     */
    public void modifyBooksCategory(List<BookshelfItem> bookshelfItems, BookCategory category) {
        // A null or empty list does nothing and sends no notification.
        if (bookshelfItems == null || bookshelfItems.size() <= 0)
            return;

        Book[] books = new Book[bookshelfItems.size()];
        // Each item is cast to Book, so a category in the list throws ClassCastException.
        for (int i = 0; i < bookshelfItems.size(); i++)
            books[i] = (Book)bookshelfItems.get(i);
        Bookshelf.get().moveBooks(books, category);
        BookCategory maincategory = Bookshelf.get().getMainCategory();
        // When the target is not the main category, that category is also moved to the front of
        // the main category and saved. The two are compared by item id.
        if (maincategory.getItemId() != category.getItemId()) {
            maincategory.bringItemToFirst(category);
            maincategory.flush();
        }
        notifyBookshelfItemsChanged();
    }

    /**
     * 删除最近阅读中的一本书
     * 
     * @param context
     * @param book
     * @param listener
     */
    public void deleteRecentlyBook(Context context, final Book book, final DeleteBookListener listener) {
        // Removes the book from reading history only. The dialog's local and cloud choices are not
        // used, and the listener always receives false.
        EnSureDeleteBookDialog dialog = new EnSureDeleteBookDialog(context, null, true,
                new EnSureDeleteBookDialog.EnSureDeleteBookDialogListener() {

                    @Override
                    public void onDeleteBookCancel() {
                        listener.onBookDeleteCancel();
                    }

                    @Override
                    public void onDeleteBook(boolean removeLocalBook, boolean removeCloudBook) {
                        Bookshelf.get().removeBookFromReadingHistory(book);
                        listener.onBookDeleteOK(false);
                    }
                });
        dialog.show();
    }

    /**
     * After confirmation, the delete runs only if tryLockBookshelf succeeds. A progress dialog
     * stays up while DeleteBookTask works in the background, and both task outcomes dismiss it and
     * release the lock.
     */
    public void deleteBook(final Context context, final List<BookshelfItem> items, final DeleteBookListener listener) {
        EnSureDeleteBookDialog dialog = new EnSureDeleteBookDialog(context, items, false,
                new EnSureDeleteBookDialog.EnSureDeleteBookDialogListener() {

                    @Override
                    public void onDeleteBookCancel() {
                        listener.onBookDeleteCancel();
                    }

                    @Override
                    public void onDeleteBook(boolean removeLocalBook, final boolean removeCloudBook) {
                        if (tryLockBookshelf()) {
                            // 换成删除Loading界面
                            final QzProgressDialog dialog = QzProgressDialog.show(context, null,
                                    context.getString(R.string.bookshelf__general_shared__deleting_files));
                            // delete file in background
                            new DeleteBookTask(items, removeLocalBook, removeCloudBook, new DeleteBookListener() {
                                @Override
                                public void onBookDeleteOK(boolean removeAll) {
                                    dialog.dismiss();
                                    // Reports the user's removeCloudBook choice, not the removeAll
                                    // value the task passes in.
                                    listener.onBookDeleteOK(removeCloudBook);
                                    unLockBookshelf();
                                }

                                @Override
                                public void onBookDeleteCancel() {
                                    dialog.dismiss();
                                    // A cancelled task is not forwarded to the outer listener.
                                    // Only the dialog and the lock are handled here.
                                    unLockBookshelf();
                                }
                            }).execute();
                        }
                    }

                });
        dialog.show();
    }

    public void deleteBookCategory(Context context, final BookCategory category, final boolean removeBooks,
            final Runnable done, final Runnable cancelled) {
        // With removeBooks, every item in the category is deleted from both local storage and the
        // cloud in the background. Without it, the category's books go back to the main category
        // at once. Either way listeners are notified and done is posted to the main thread.
        if (removeBooks) {
            final QzProgressDialog dialog = QzProgressDialog.show(context, null,
                    context.getString(R.string.bookshelf__general_shared__deleting_files));
            dialog.show();
            // delete book's file on the disk
            new DeleteBookTask(Arrays.asList(category.getItems()), true, true, new DeleteBookListener() {

                @Override
                public void onBookDeleteOK(boolean removeCloudBook) {
                    notifyBookshelfItemsChanged();
                    dialog.dismiss();
                    mNotifier.post(done);
                }

                @Override
                public void onBookDeleteCancel() {
                    dialog.dismiss();
                    mNotifier.post(cancelled);
                }
            }).execute();
        } else {
            Bookshelf.get().moveBooks(category.getBooks(), Bookshelf.get().getMainCategory());
            notifyBookshelfItemsChanged();
            mNotifier.post(done);
        }
    }

    /**
     * 根据分组的Item获取要显示的书籍
     * 
     * @param category
     *            选中的分组
     * @return 要显示的书籍
     */
    public List<BookshelfItem> findCategoryShowItems(BookCategory category) {
        List<BookshelfItem> items = new ArrayList<BookshelfItem>();
        // The main category shows only its books, through getBooks. Any other category shows all
        // of its items.
        items.addAll(category.isMainCategory() ? Arrays.asList(category.getBooks()) : Arrays.asList(category.getItems()));
        if (isOnlyShowLocalBooks()) {
            items = findLocalItems(items);
        }
        return items;
    }

    /**
     * When a lock is already held the count just grows, so nested callers each succeed and each
     * owe one unLockBookshelf.
     */
    public boolean tryLockBookshelf() {
        boolean canlock;
        if (mSyncLockedCount > 0) {
            mSyncLockedCount++;
            canlock = true;
        } else {
            canlock = true;
            if (!canlock) {
                Toast.makeText(mContext, R.string.general__shared__sync_cloud_shelf, Toast.LENGTH_SHORT).show();
            } else {
                mSyncLockedCount++;
            }
        }
        return canlock;
    }

    public void unLockBookshelf() {
        // Lowers the nesting count taken by tryLockBookshelf.
        if (--mSyncLockedCount > 0) {
        } else {
        }
    }

    public void lockCurrentOrientation() {
    }

    public void unlockCurrentOrientation() {
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice per change. The
     * matching remove takes out one occurrence per call. The same holds for the other add and
     * remove pairs below.
     */
    public synchronized void addBookshelfItemChangedListener(BookshelfItemsChangedListener listener) {
        mItemChangedListeners.add(listener);
    }

    public synchronized void removeBookshelfItemChangedListener(BookshelfItemsChangedListener listener) {
        if (mItemChangedListeners.contains(listener)) {
            mItemChangedListeners.remove(listener);
        }
    }

    public synchronized void addBrowserStyleOrSortChangedListener(BrowserStyleOrSortChangedListener listener) {
        mStyleOrSortChangedListeners.add(listener);
    }

    public synchronized void removeBrowserStyleOrSortChangedListener(BrowserStyleOrSortChangedListener listener) {
        if (mStyleOrSortChangedListeners.contains(listener)) {
            mStyleOrSortChangedListeners.remove(listener);
        }
    }

    public synchronized void addBookUpdatedListener(BookUpdatedListener listener) {
        mBookUpdatedListeners.add(listener);
    }

    public synchronized void removeBookUpdatedListener(BookUpdatedListener listener) {
        if (mBookUpdatedListeners.contains(listener)) {
            mBookUpdatedListeners.remove(listener);
        }
    }

    public synchronized void addShelfAdsListener(BookshelfAdsListener listener) {
        mAdsListeners.add(listener);
    }

    public synchronized void removeShelfAdsListener(BookshelfAdsListener listener) {
        if (mAdsListeners.contains(listener)) {
            mAdsListeners.remove(listener);
        }
    }

    /**
     * Categories and other non-Book items are ignored. For a book, an analytics event is tagged
     * with eventGroup, then the book is opened through ReaderFeature together with the cover view.
     */
    public void onBookshelfItemClicked(BookshelfItem item, String eventGroup, PicView cover) {
        if (!(item instanceof Book)) {
            return;
        }

        Book book = (Book)item;
        UmengManager.get().onEvent("V2_SHELF_OPEN_BOOK_FROM", eventGroup);
        mContext.queryFeature(ReaderFeature.class).openBook(book, null, cover);
    }
    /**
     * Same as the overload above, but opens the book without a cover view.
     */
    public void onBookshelfItemClicked(BookshelfItem item, String eventGroup) {
        if (!(item instanceof Book)) {
            return;
        }

        Book book = (Book)item;
        UmengManager.get().onEvent("V2_SHELF_OPEN_BOOK_FROM", eventGroup);
        mContext.queryFeature(ReaderFeature.class).openBook(book);
    }

    /**
     * Called from setBookBrowserStyleAndSort after the preferences are saved, so listeners that
     * read the preferences back see the new values.
     */
    private synchronized void notifyBrowserStyleOrSortChanged(BookBrowserStyle viewStyle, BookSortType sortType) {
        for (BrowserStyleOrSortChangedListener curItemChangedListener : mStyleOrSortChangedListeners) {
            curItemChangedListener.onStyleOrSortChanged(viewStyle, sortType);
        }
    }

    private void notifyBookUpdated() {
        for (BookUpdatedListener each : mBookUpdatedListeners) {
            each.onBookUpdated();
        }
    }

    private void notifyShelfAdsFetched() {
        for (BookshelfAdsListener each : mAdsListeners) {
            each.onBookshelfAdsFetched();
        }
    }

    /**
     * A null or empty input is returned as the same instance. Otherwise the result is a new list
     * of the items that are not cloud-only, in their original order. For example, [local A,
     * cloud-only B, local C] gives [A, C].
     */
    private List<BookshelfItem> findLocalItems(List<BookshelfItem> originItems) {
        List<BookshelfItem> localItems;
        if (originItems == null || originItems.size() == 0) {
            localItems = originItems;
        } else {
            localItems = new ArrayList<BookshelfItem>();
            for (BookshelfItem each : originItems) {
                if (!each.isCloudOnlyItem()) {
                    localItems.add(each);
                }
            }
        }
        return localItems;
    }

    /**
     * Compares item names with Chinese-locale collation rather than raw UTF-16 code order. It is
     * used for LIST_SORT_BY_GROUP.
     */
    private final Comparator<BookshelfItem> mSort = new Comparator<BookshelfItem>() {
        private Collator mCollator = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(BookshelfItem paramT1, BookshelfItem paramT2) {
            return mCollator.compare(paramT1.getItemName(), paramT2.getItemName());
        }
    };

    private final Comparator<BookshelfItem> mSortByAuthor = new Comparator<BookshelfItem>() {
        private Collator mCollator = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(BookshelfItem paramT1, BookshelfItem paramT2) {
            // Items with an empty or null author go last, two such items count as equal, and the
            // rest are compared with the Chinese-locale collator. For example, authors "", "B",
            // "A" sort as "A", "B", "".
            int result;
            boolean firstEmpty = TextUtils.isEmpty(((Book)paramT1).getAuthor());
            boolean secondEmpty = TextUtils.isEmpty(((Book)paramT2).getAuthor());
            if (firstEmpty && secondEmpty) {
                result = 0;
            } else if (firstEmpty) {
                result = 1;
            } else if (secondEmpty) {
                result = -1;
            } else {
                result = mCollator.compare(((Book)paramT1).getAuthor(), ((Book)paramT2).getAuthor());
            }

            return result;
        }
    };

    private String genDefaultCategoryName() {
        // Uses the base name if no category has it. Otherwise it appends " 1", " 2" and so on
        // until a name is free. For example, if the base name and "base 1" both exist, the result
        // is "base 2".
        String retStr = mContext.getResources().getString(R.string.bookshelf__shared__unrename_category);
        if (Bookshelf.get().getCategoryByName(retStr) != null) {
            int index = 1;
            while (true) {
                if (Bookshelf.get().getCategoryByName(retStr + " " + index) != null) {
                    ++index;
                    continue;
                } else {
                    retStr += " " + index;
                    break;
                }
            }
        }

        return retStr;
    }

    public boolean ifBookDownLoad() {
        return false;
    }

}
