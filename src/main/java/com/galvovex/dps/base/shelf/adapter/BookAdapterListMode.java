/*
 * Shows the shelf's books as list rows. The book list is sorted newest first by getTime() when the
 * adapter is built and whenever setBooks replaces it. getView builds each row through
 * BookItemViewListMode and ListBookViewHolder, and reuses a recycled row only when its holder
 * still records the same position and book id. In edit mode, a row's selection mark comes from an
 * id list that setSelectedBookIDs hands in and cancleEdit clears.
 */
package com.galvovex.dps.base.shelf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.tool.ListBookHandler;
import com.galvovex.dps.base.shelf.tool.ListBookViewHolder;
import com.galvovex.dps.base.shelf.tool.impl.IBookInfoUpdateListener;
import com.galvovex.dps.base.shelf.tool.impl.ICancelEditListener;
import com.galvovex.dps.base.shelf.view.BookItemViewListMode;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.image.ImageWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** 
 * 书籍列表适配器
 * 
 */
public class BookAdapterListMode extends BaseAdapter implements ICancelEditListener {

    private static final String TAG = "BookAdapterListMode";

    /**
     * Holds the caller's list itself, not a copy, so sorting here also reorders the caller's list.
     */
    private ArrayList<TextBook> mBooks = null;
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private String mGeneralkey = null;
    private ImageWorker mImageWorker = null;
    private ListBookHandler mHandler = null;
    private TextBookSQLiteDatabase mBookSQLiteDatabase = null;
    private boolean mIsEditing = false;
    private boolean isLocalShelf = true;
    // 用于存放已经选中书籍的Id，更新行时需要以此判断是否选中
    private ArrayList<String> mSelectedBookIDs = null;

    /**
     * Both callbacks put the given book back into its slot only when the slot still holds the same
     * book id. They do not call notifyDataSetChanged, so the change shows when the row is next
     * drawn.
     */
    private IBookInfoUpdateListener mBookInfoUpdateListener = new IBookInfoUpdateListener() {

        @Override
        public void updateBookInfo(int position, TextBook updatedBook) {
            // Guards against a stale position after the list has shrunk.
            if (updatedBook == null || position >= mBooks.size()) {
                return;
            }

            if (!updatedBook.getTextBookId().equals(mBooks.get(position).getTextBookId())) {
                return;
            }
            // Removing and then adding at the same index replaces the entry and keeps the list
            // size and the order of the other entries.
            mBooks.remove(position);
            mBooks.add(position, updatedBook);
        }

        @Override
        public void error(int position, TextBook textBook) {
            if (textBook == null || position >= mBooks.size()) {
                return;
            }

            if (!textBook.getTextBookId().equals(mBooks.get(position).getTextBookId())) {
                return;
            }
            mBooks.remove(position);
            mBooks.add(position, textBook);

        }

    };

    /**
     * @param context 环境
     * @param books 书籍列表
     * @param handler 更新handler
     * @param generalkey 分类标签
     * @param localShelf 是否是本地书架
     */
    public BookAdapterListMode(Context context, ArrayList<TextBook> books, ListBookHandler handler,
            String generalkey, boolean localShelf) {
        // With a null list, getCount returns 0 instead of throwing.
        mBooks = (books == null ? new ArrayList<TextBook>() : books);
        sortBookByDownloadTime();
        for (TextBook book : mBooks) {
        }
        mHandler = handler;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mGeneralkey = generalkey;
        isLocalShelf = localShelf;
        mImageWorker = new ImageWorker(context, 1024);

        mImageWorker.setLoadingImage(R.drawable.book_cover);
        if (mBookSQLiteDatabase == null) {
            mBookSQLiteDatabase = new TextBookSQLiteDatabase(context);
        }
    }

    /**
     * 替换书籍列表，并按下载时间重新排序
     * 
     * @param books 新的书籍列表
     */
    public void setBooks(ArrayList<TextBook> books) {
        // The old list is cleared only when it is a different object, because clearing the same
        // object would also empty the incoming list. Clearing it also empties whatever list the
        // previous caller still holds.
        if (mBooks != books) {
            mBooks.clear();
        }
        mBooks = books;
        sortBookByDownloadTime();
        notifyDataSetChanged();
    }

    /**
     * Does nothing when the list is null or empty, so there is no redundant refresh.
     */
    public void setOrderBooks(String orderType) {
        if (mBooks != null && mBooks.size() > 0) {
            Collections.sort(mBooks, new SortByTypeDataComparator(orderType));
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mBooks.size();
    }

    @Override
    public Object getItem(int position) {
        return mBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextBook book = mBooks.get(position);
        BookItemViewListMode bookView;
        ListBookViewHolder viewHolder;

        if (null == convertView) {
            bookView = new BookItemViewListMode(mContext, mHandler, position,
                    mGeneralkey, isLocalShelf);
            viewHolder = new ListBookViewHolder();
            if (DPSApplication.isPadTemp) {
                convertView = mInflater.inflate(R.layout.textbook_item_listmode, null);
            } else {
                convertView = mInflater.inflate(R.layout.textbook_item_phone_listmode, null);
            }

            // 用于书籍查找对应的View。
            viewHolder.boodID = book.getTextBookId();

            bookView.bindView(convertView, viewHolder, getBookSelectedState(book.getTextBookId()));
            viewHolder.bookView = bookView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListBookViewHolder) convertView.getTag();
            bookView = viewHolder.bookView;
            // 位置和书籍都未变化时只更新选中状态，否则重新创建行视图
            if (bookView.getOldPosition() == position && viewHolder.boodID.equals(book.getTextBookId())) {
                // Nothing else about the row changed, so only the selection mark is toggled.
                viewHolder.imgSelected.setVisibility(getBookSelectedState(book.getTextBookId()) ? View.VISIBLE
                        : View.INVISIBLE);
            } else {
                bookView = new BookItemViewListMode(mContext, mHandler, position, mGeneralkey,
                        isLocalShelf);
                viewHolder = new ListBookViewHolder();
                if (DPSApplication.isPadTemp) {
                    convertView = mInflater.inflate(R.layout.textbook_item_listmode, null);
                } else {
                    convertView = mInflater.inflate(R.layout.textbook_item_phone_listmode, null);
                }

                // 用于书籍查找对应的View。
                viewHolder.boodID = book.getTextBookId();

                bookView.bindView(convertView, viewHolder,
                        getBookSelectedState(book.getTextBookId()));
                viewHolder.bookView = bookView;
                convertView.setTag(viewHolder);

            }
        }
        // 设置书籍内容
        bookView.setViewContent(book, viewHolder, mImageWorker);
        return convertView;
    }

    /**
     * 获取bookID所对应的书籍的选中状态
     * 
     * @param bookID 书籍Id号
     * @return 是否选中
     */
    private boolean getBookSelectedState(String bookID) {
        // Returns false outside edit mode even when selected ids remain in the list.
        return mIsEditing && mSelectedBookIDs != null && mSelectedBookIDs.size() != 0
                && mSelectedBookIDs.contains(bookID);
    }

    /**
     * Keeps the caller's list reference and does not refresh. The caller must call
     * notifyDataSetChanged for the marks to update.
     */
    public void setSelectedBookIDs(boolean isEditing, ArrayList<String> bookIDs) {
        mIsEditing = isEditing;
        mSelectedBookIDs = bookIDs;
    }

    @Override
    public void cancleEdit(boolean isEditing) {
        // Leaving edit mode empties the shared id list, and the caller sees that too.
        mIsEditing = isEditing;
        if (!mIsEditing && mSelectedBookIDs != null) {
            mSelectedBookIDs.clear();
        }
    }

    /**
     * 根据下载时间对书籍列表进行排序
     */
    private void sortBookByDownloadTime() {
        // A list of zero or one books is already in order.
        if (mBooks == null || mBooks.size() <= 1) {
            return;
        }
        Collections.sort(mBooks, comparator);
    }

    /**
     * Sorts by descending time. Example: times 5 and 9 give compare(5, 9) = 1, so the book with
     * time 9 comes first.
     */
    private Comparator<TextBook> comparator = new Comparator<TextBook>() {

        /**
         * 通过getTime()比较两本书的时间，时间较新的排在前面
         */
        @Override
        public int compare(TextBook t1, TextBook t2) {
            if (t1.getTime() < t2.getTime()) {
                return 1;
            } else if (t1.getTime() == t2.getTime()) {
                return 0;
            } else {
                return -1;
            }

        }

    };

}
