/*
 * Backs a shelf list or grid of downloaded TextBook records and keeps them in a shelf-specific
 * order. The list is sorted once in the constructor and again in setBooks. A multi-files shelf
 * orders children by their position under mMultiFilesBookId. Other shelves use a
 * cloud-versus-local comparator that reads child-file counts from TextBookSQLiteDatabase. getView
 * builds one BookItemView per row and reuses a recycled view only when its stored position and
 * book id both match. Edit selection is a caller-owned list of ids set through setSelectedBookIDs
 * and emptied by cancleEdit. Row callbacks write updated TextBook objects back into mBooks.
 */
package com.galvovex.dps.base.shelf.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvovex.dps.base.shelf.tool.BookHandler;
import com.galvovex.dps.base.shelf.tool.BookViewHolder;
import com.galvovex.dps.base.shelf.tool.impl.IBookInfoUpdateListener;
import com.galvovex.dps.base.shelf.tool.impl.ICancelEditListener;
import com.galvovex.dps.base.shelf.tool.impl.ISortDownloadBookListener;
import com.galvovex.dps.base.shelf.tool.impl.IUpateDownloadBookListener;
import com.galvovex.dps.base.shelf.view.BookItemView;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.image.ImageWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements ICancelEditListener so the shelf can end edit mode through cancleEdit. None of the
 * state setters here call notifyDataSetChanged themselves.
 */
public class DownBookAdapter extends BaseAdapter implements ICancelEditListener{
    private static final String TAG="BookAdapter";

    /**
     * Opened on the "data" preferences file and only read once, for "user_id".
     */
    private SharedPreferences mSp;
    private BookHandler mHandler;

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<TextBook> mBooks;
    private TextBookSQLiteDatabase mBookSQLiteDatabase = null;

    /**
     * Handed to a BookItemView only when a row is created, so rows built before
     * setUpateDownloadBookListener keep whatever listener was set at that time.
     */
    private IUpateDownloadBookListener mUpateDownloadBookListener;

    private boolean mIsEditing = false;

    /**
     * Passed to every BookItemView; in sortBookByDownloadTime both values pick the same
     * comparator.
     */
    private boolean isLocalShelf = true;
    private boolean isMultiFilesShelf = false;
    /**
     * Id searched for inside each book's comma-separated belong list; when it is null,
     * comparatorByBookOrder treats every pair as equal.
     */
    private String mMultiFilesBookId;

    /**
     * Same list object the caller passed in, so cancleEdit clearing it also empties the caller's
     * list.
     */
    private ArrayList<String> mSelectedBookIDs = null;

    private ImageWorker mImageWorker;

    /**
     * Falls back to "XX" when no user id is stored; used as the owner filter in child-file
     * queries.
     */
    private String mUserID;

    private String mGeneralkey;

    /**
     * Stays null when the shorter constructor is used; it is passed as is to each BookItemView.
     */
    private ArrayList<String> downloadingBooks;

    public DownBookAdapter(Context context, ArrayList<TextBook> list, BookHandler handler, String generalkey, boolean isLocalShelf, boolean isMultiFilesShelf, String multiFilesBookId){
        mSp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // A null list becomes an empty one so getCount and sorting work; setBooks has no such
        // guard.
        mBooks = list == null ? new ArrayList<TextBook>() : list;

        this.isLocalShelf = isLocalShelf;
        this.isMultiFilesShelf = isMultiFilesShelf;
        this.mMultiFilesBookId = multiFilesBookId;

        mHandler = handler;
        mInflater = LayoutInflater.from(context);
        mContext = context;

        mGeneralkey = generalkey;

        // One ImageWorker shared by all rows and handed to setViewContent.
        mImageWorker = new ImageWorker(context, 1024);

        mUserID = mSp.getString("user_id", "XX");

        // The field initializer sets null, so every adapter opens its own TextBookSQLiteDatabase
        // here.
        if (mBookSQLiteDatabase == null) {
            mBookSQLiteDatabase = new TextBookSQLiteDatabase(context);
        }

        // This sort runs after mBookSQLiteDatabase and mUserID are assigned, so child files are counted.
        sortBookByDownloadTime();
    }

    public DownBookAdapter(Context context, ArrayList<TextBook> list, BookHandler handler, String generalkey,
                           boolean isLocalShelf, boolean isMultiFilesShelf, String multiFilesBookId,
                           ArrayList<String> downloadingBooks){
        // Delegating first means sorting happens before downloadingBooks is assigned; the sort
        // does not read it.
        this(context, list, handler, generalkey, isLocalShelf, isMultiFilesShelf, multiFilesBookId);
        this.downloadingBooks = downloadingBooks;
    }

    /**
     * The list must not be null, because its size is logged before use. The reference is replaced,
     * re-sorted with the shelf comparator, and the view is refreshed.
     */
    public void setBooks(ArrayList<TextBook> list){
        Log.i("setBooks","setBooks"+list.size());
        mBooks = list;
        sortBookByDownloadTime();
        notifyDataSetChanged();
    }

    /**
     * Sorts in place with a comparator built from orderType. An empty or null list is left alone
     * and no refresh is sent.
     */
    public void setOrderBooks(String orderType){
        if (mBooks != null && mBooks.size() > 0){
            Collections.sort(mBooks, new SortByTypeDataComparator(orderType));
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return mBooks.size();
    }

    public Object getItem(int position) {
        return mBooks.get(position);
    }

    /**
     * The id is the position, so ids shift whenever the list is re-sorted.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // Returns null for a position past the end, for example after the list shrank before the
        // view asked again.
        if (position >= mBooks.size()){
            return null;
        }

        View result = null;
        TextBook tb = mBooks.get(position);
        BookItemView bookItemView = null;
        BookViewHolder holder = null;

        // A fresh row gets its own BookItemView bound to this position and book id. The holder
        // records both so later reuse can be checked.
        if (view == null) {

            // 正式加载图书样板
            bookItemView = new BookItemView(mContext, mHandler, position,mGeneralkey,isLocalShelf,isMultiFilesShelf, downloadingBooks);
            holder = new BookViewHolder();
            view = mInflater.inflate(R.layout.down_item_view, null);
            holder.boodID = tb.getTextBookId();
            bookItemView.bindView(view, holder, getBookSelectedState(tb.getTextBookId()), tb);
            holder.bookView = bookItemView;

            view.setTag(holder);

            bookItemView.setOnBookInfoUpdateListener(mBookInfoUpdateListener);
            bookItemView.setUpateDownloadBookListener(mUpateDownloadBookListener);
        }else{

            // A recycled view is reused only if its BookItemView was built for this position and
            // its holder carries this book id. Otherwise a new view is inflated instead of
            // rebinding the old one, and the recycled view is dropped.
            holder = (BookViewHolder) view.getTag();
            bookItemView = holder.bookView;
            //复用的view之前绑定的位置或书籍与当前不一样时，需要重新创建并绑定
            if ((bookItemView.getOldPosition() != position)
                    || (!holder.boodID.equals(tb.getTextBookId()))) {

                // 正式加载图书样板
                bookItemView = new BookItemView(mContext, mHandler, position,mGeneralkey,isLocalShelf,isMultiFilesShelf,downloadingBooks);
                holder = new BookViewHolder();
                view = mInflater.inflate(R.layout.down_item_view, null);
                holder.boodID = tb.getTextBookId();
                bookItemView.bindView(view, holder, getBookSelectedState(tb.getTextBookId()), tb);
                holder.bookView = bookItemView;

                view.setTag(holder);

                bookItemView.setOnBookInfoUpdateListener(mBookInfoUpdateListener);
                bookItemView.setUpateDownloadBookListener(mUpateDownloadBookListener);
            }else{
                // On a matching reuse only the selected marker is refreshed, and only when the
                // holder has one.
                if (holder.imgSelected != null) {
                    holder.imgSelected.setVisibility(getBookSelectedState(tb.getTextBookId()) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }

        // While a measure pass is flagged through setOnMeasure, the row is still inflated and
        // bound but the book content is not filled, which skips the setViewContent work.
        if (!isOnMeasure) {
            bookItemView.setViewContent(tb, holder, mImageWorker);
        }
        result = view;

        return result;
    }

    /**
     * A book shows as selected only while editing and when the id list is non-null and non-empty;
     * otherwise the answer is false.
     */
    private boolean getBookSelectedState(String bookID){
        boolean result = false;
        if (mIsEditing && mSelectedBookIDs != null && mSelectedBookIDs.size() != 0) {
           result = mSelectedBookIDs.contains(bookID);
        }
        return result;
    }

    /**
     * Stores the flag and the list reference only. The caller must refresh the adapter to repaint
     * the markers.
     */
    public void setSelectedBookIDs(boolean isEditing, ArrayList<String> selectedBookIDs){
        this.mIsEditing = isEditing;
        mSelectedBookIDs = selectedBookIDs;
    }

    @Override
    public void cancleEdit(boolean isEditing) {
        mIsEditing = isEditing;
        if (mSelectedBookIDs != null) {
            mSelectedBookIDs.clear();
        }
    }

    public void setUpateDownloadBookListener(IUpateDownloadBookListener listener){
        this.mUpateDownloadBookListener = listener;
    }

    /**
     * Swaps in the updated TextBook only when the slot still holds the same book id, which guards
     * against the list having been re-sorted since the row was bound. For example, a callback for
     * position 3 is ignored if mBooks.get(3) now has another id. No refresh is sent.
     */
    private IBookInfoUpdateListener mBookInfoUpdateListener = new IBookInfoUpdateListener() {

        public void updateBookInfo(int position, TextBook textBook) {
            Log.i("","updateBookInfo");
            if (textBook != null) {
                if (position < mBooks.size()){
                    if (textBook.getTextBookId().equals(mBooks.get(position).getTextBookId())){
                        mBooks.remove(position);
                        mBooks.add(position,textBook);
                    }
                }
            }
        }

        // Handles the error callback exactly like updateBookInfo: a matching slot at the same
        // position receives the passed TextBook.
        public void error(int position,TextBook textBook){
            if (textBook != null) {
                if (position < mBooks.size()){
                    if (textBook.getTextBookId().equals(mBooks.get(position).getTextBookId())){
                        mBooks.remove(position);
                        mBooks.add(position,textBook);
                    }
                }
            }
        }
    };

    /**
     * Lists of zero or one book are left as they are. A multi-files shelf sorts by per-parent
     * order; every other shelf uses the cloud-versus-local comparator.
     */
    private void sortBookByDownloadTime() {
        if (mBooks != null && mBooks.size() > 1) {
            if (!isMultiFilesShelf) {

                if (isLocalShelf) {
                    Collections.sort(this.mBooks, comparatorForCloudAndLocalBooks);

                } else {
                    Collections.sort(this.mBooks, comparatorForCloudAndLocalBooks);
                }

            } else {
                Collections.sort(this.mBooks, comparatorByBookOrder);

                for (TextBook tb : mBooks) {
                }

            }
        }
    }

    /**
     * Sorts newest first by getTime. Times 200 and 100 give -1, so the 200 book comes first.
     */
    private Comparator<TextBook> comparator = new Comparator<TextBook>() {
        @Override
        public int compare(TextBook t1, TextBook t2) {
            int result;
            if (t1.getTime() < t2.getTime())
                result = 1;
            else if (t1.getTime() == t2.getTime())
                result = 0;
            else
                result = -1;
            return result;
        }
    };


    /**
     * Sorts ascending by getOrder. Orders 2 and 5 give -1.
     */
    private Comparator<TextBook> comparatorByOrder = new Comparator<TextBook>() {
        @Override
        public int compare(TextBook t1, TextBook t2) {
            int result;
            if (t1.getOrder() > t2.getOrder())
                result = 1;
            else if (t1.getOrder() == t2.getOrder())
                result = 0;
            else
                result = -1;
            return result;
        }
    };

    /**
     * Both belong and bookOrder are comma lists. The order for this shelf is the bookOrder entry
     * one slot after the index where mMultiFilesBookId appears in belong. For example, belong
     * "A,B" with id "B" gives pos 1, and bookOrder "5,7,9" then yields "9". If the id is absent,
     * pos stays 0 and entry 1 is used.
     */
    private Comparator<TextBook> comparatorByBookOrder = new Comparator<TextBook>() {
        @Override
        public int compare(TextBook t1, TextBook t2) {

            String belong1 = t1.getBelong();
            String belong2 = t2.getBelong();
            String bookOrder1 = t1.getBookOrder();
            String bookOrder2 = t2.getBookOrder();

            int pos1 = 0, pos2 = 0;

            int order1 = 0, order2 = 0;

            // Any missing field makes the pair compare as equal, so such books keep their relative
            // order under the stable list sort.
            if (belong1 == null || belong2 == null || bookOrder1 == null || bookOrder2 == null) {
                return 0;
            }

            if (mMultiFilesBookId == null) {
                return 0;
            }

            String[] belongs1 = belong1.split(",");
            String[] belongs2 = belong2.split(",");

            // 暂时不考虑重复belong 情况
            for (int i = 0; i < belongs1.length; i++) {
                if (belongs1[i].equals(mMultiFilesBookId)) {
                    pos1 = i;
                    break;
                }
            }

            // 暂时不考虑重复belong 情况
            for (int i = 0; i < belongs2.length; i++) {
                if (belongs2[i].equals(mMultiFilesBookId)) {
                    pos2 = i;
                    break;
                }
            }

            String[] orders1 = bookOrder1.split(",");
            String[] orders2 = bookOrder2.split(",");

            // The entry at pos+1 must exist in both order lists; otherwise the pair compares as
            // equal.
            if ((orders1.length <= pos1 + 1) || (orders2.length <= pos2 + 1)) {
                return 0;
            }

            String order1Str = orders1[pos1 + 1];
            String order2Str = orders2[pos2 + 1];

            // For an entry holding '#', the text is cut at lastIndexOf('#'). For example, "12#3"
            // gives "12". A '#' at index 0 gives "", and the pair then compares as 0.
            if (orders1[pos1 + 1].contains("#")) {
            	Log.i("", "comp orders1: " +order1Str);
                if (orders1[pos1 + 1].lastIndexOf("#") <= 0) {
                    order1Str = "";
                } else {
                    order1Str = orders1[pos1 + 1].substring(0, (orders1[pos1 + 1].lastIndexOf("#")));
                }
            }

            if (orders2[pos2 + 1].contains("#")) {
                if (orders2[pos2 + 1].lastIndexOf("#") <= 0) {
                    order2Str = "";
                } else {
                    order2Str = orders2[pos2 + 1].substring(0, (orders2[pos2 + 1].lastIndexOf("#")));
                }
            }

            // An empty entry, from a split or from the '#' cut, cannot be ranked, so the pair
            // compares as equal.
            if (order1Str.isEmpty() || order2Str.isEmpty()) {
                return 0;
            }

            // Entries must be decimal integers. Integer.parseInt throws NumberFormatException
            // otherwise, and it is not caught in this comparator.
            order1 = Integer.parseInt(order1Str);
            order2 = Integer.parseInt(order2Str);

            // Ascending, so the smaller order number is placed first.
            int result;
            if (order1 > order2)
                result = 1;
            else if (order1 == order2)
                result = 0;
            else
                result = -1;
            return result;
        }
    };

    /**
     * Compares only the first bookOrder entry as an integer, ascending. An empty entry or one
     * containing '#' leaves the result at 0. For example, "3,5" against "10" gives -1.
     */
    private Comparator<TextBook> comparatorByBookOrderForCloud = new Comparator<TextBook>() {
        @Override
        public int compare(TextBook t1, TextBook t2) {

            String bookOrder1 = t1.getBookOrder();
            String bookOrder2 = t2.getBookOrder();

            if (bookOrder1 == null || bookOrder2 == null) {
                return 0;
            }

            String[] orders1 = bookOrder1.split(",");
            String[] orders2 = bookOrder2.split(",");

            int result = 0;

            if (!orders1[0].isEmpty() && !orders2[0].isEmpty() && !orders1[0].contains("#") && !orders2[0].contains("#")) {
                int order1 = Integer.parseInt(orders1[0]);
                int order2 = Integer.parseInt(orders2[0]);

                if (order1 > order2)
                    result = 1;
                else if (order1 == order2)
                    result = 0;
                else
                    result = -1;
            }

            return result;
        }
    };

    /**
     * A null book sorts first. Books with the same download type are ranked by type: 0 uses newest
     * time, and others use the decompression state and child counts. Mixed types put the larger
     * download type after the smaller one.
     */
    private Comparator<TextBook> comparatorForCloudAndLocalBooks = new Comparator<TextBook>() {
        @Override
        public int compare(TextBook t1, TextBook t2) {

            int result = -1;
            if (t1 == null && t2 == null) {// 都为空返回0
                result = 0;
            } else if (t1 == null) {
                result = -1;
            } else if (t2 == null) {
                result = 1;
            } else {// 都不为空，进入比较
                // Same download type: type 0 is ranked by time alone, and every other value goes
                // through the local rules below.
                if (t1.getDownloadType() == t2.getDownloadType()) {
                    // 云图书，按时间
                    if (t1.getDownloadType() == 0) {
                        result = sortCloudByTime(t1, t2);
                    } else {
                        // 本地
                        // 先判断是否有子文件
                        int hasChildrenFilesCount1 = 0;
                        int hasChildrenFilesCount2 = 0;
                        // Child counts are looked up only for book types 7 and 8. Each such
                        // comparison can run database queries, and a sort makes many comparisons.
                        if (t1.getBookType() == 8 || t1.getBookType() == 7) {
                            hasChildrenFilesCount1 = getTotalFileCount(t1.getTextBookId());
                        }
                        if (t2.getBookType() == 8 || t2.getBookType() == 7) {
                            hasChildrenFilesCount2 = getTotalFileCount(t2.getTextBookId());
                        }

                        // 先判断解压成功情况，都是解压成功的按照点击时间
                        long isHasDeCompressed1 = t1.getHasDeCompressed();
                        long isHasDeCompressed2 = t2.getHasDeCompressed();
                        // When t1 has the lower decompression value, it goes after t2. The
                        // exception is a type 7 or 8 t2 with no counted children, which falls back
                        // to bookOrder.
                        if (isHasDeCompressed1 < isHasDeCompressed2) {
                            // 图书2解压成功了，图书2排前面
                            if (t2.getBookType() == 8 || t2.getBookType() == 7) {
                                if (hasChildrenFilesCount2 > 0) {
                                    result = 1;
                                } else {
                                    result = sortCloudByOrder(t1, t2);
                                }
                            } else {
                                result = 1;
                            }

                        } else if (isHasDeCompressed1 == isHasDeCompressed2) {
                            // 都解压成功，或者都解压失败
                            if (isHasDeCompressed1 == 0) {
                                // 走orderId排序
                                result = sortCloudByOrder(t1, t2);
                            } else {

                                // 都解压了，就走点击时间
                                if (t1.getBookType() == 8 || t1.getBookType() == 7) {

                                    if (t2.getBookType() == 8 || t2.getBookType() == 7) {

                                        if (hasChildrenFilesCount1 > 0) {// t1图书下的子文件数大于0
                                            if (hasChildrenFilesCount2 > 0) {// t2图书下的子文件数大于0
                                                result = sortCloudByTime(t1, t2);
                                            } else {
                                                result = -1;// t1图书排前面
                                            }
                                        } else {

                                            // 走orderId排序
                                            if (hasChildrenFilesCount2 > 0) {
                                                result = 1;
                                            } else {
                                                result = sortCloudByOrder(t1, t2);
                                            }
                                        }

                                    } else {
                                        // t1 is type 7 or 8 and t2 is not: t1 with children ranks
                                        // by time, and t1 without children goes after t2.
                                        if (hasChildrenFilesCount1 > 0) {// t1图书下的子文件数大于0
                                            result = sortCloudByTime(t1, t2);
                                        } else {
                                            result = 1;// t2图书排前面
                                        }
                                    }
                                } else {
                                    // t2 is type 7 or 8 and t1 is not: t2 with children ranks by
                                    // time; otherwise result keeps its initial -1 and t1 goes
                                    // first.
                                    if (t2.getBookType() == 8 || t2.getBookType() == 7) {
                                        if (hasChildrenFilesCount2 > 0) {
                                            result = sortCloudByTime(t1, t2);
                                        }
                                    } else {
                                        result = sortCloudByTime(t1, t2);
                                    }
                                }
                            }
                        } else {
                            // 图书2解压失败，图书1解压成功
                            // 1为多文件且没有子文件时，走orderId排序
                            if ((t1.getBookType() == 8 || t1.getBookType() == 7) && hasChildrenFilesCount1 <= 0) {
                                result = sortCloudByOrder(t1, t2);
                            }

                        }

                    }

                } else {

                    // 本地图书离云图书近
                    if (t1.getDownloadType() > t2.getDownloadType()) {
                        result = 1;
                    }
                }
            }
            return result;
        }
    };

    /**
     * 获取该图书下包含的子文件数
     *
     * @param parentId
     * @return
     */
    private int getTotalFileCount(String parentId) {
        int count = 0;
        ArrayList<TextBook> textbooks = new ArrayList<TextBook>();
        // Without a database the list stays empty and the count is 0.
        if (mBookSQLiteDatabase != null) {
            mBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(mUserID, parentId, textbooks);
        }
        ArrayList<TextBook> childrens = new ArrayList<TextBook>();
        ArrayList<TextBook> result = new ArrayList<TextBook>();
        if (textbooks.size() > 0) {
            for (TextBook textbook : textbooks) {
                // The same list is reused for every nested query, so it is cleared first to keep
                // one child's results out of the next check.
                childrens.clear();
                boolean isContains = true;
                if (textbook.getBookType() == 7) {
                    if (mBookSQLiteDatabase != null) {
                        mBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(mUserID,
                                textbook.getTextBookId(), childrens);
                        if (childrens.size() > 0) {
                            isContains = true;
                        } else {
                            isContains = false;
                        }
                    }
                }
                if (isContains)
                    result.add(textbook);// 没有子文件的二级目录不计入
            }
        }

        count = result.size();
        return count;
    }

    /**
     * 按bookOrder的第一项比较，无法比较时返回0
     *
     * @param t1
     * @param t2
     * @return
     */
    private int sortCloudByOrder(TextBook t1, TextBook t2) {
        int result = 0;
        // Both null gives 0; when only one is null, that one sorts first.
        if (t1 != null || t2 != null) {
            if (t1 == null) {
                result = -1;
            } else if (t2 == null) {
                result = 1;
            } else {
                String order1 = t1.getBookOrder();
                String order2 = t2.getBookOrder();
                if (order1 == null || order2 == null) {
                    result = 0;
                } else {
                    if (order1 == null || order2 == null) {
                        return result;
                    }

                    String[] order1s = order1.split(",");
                    String[] order2s = order2.split(",");
                    if (order1s == null || order1s.length == 0 || order2s == null || order2s.length == 0) {
                        return result;
                    }
                    if (StringUtil.isEmpty(order1s[0]) || StringUtil.isEmpty(order2s[0])) {
                        return result;
                    }
                    if (order1s[0].contains("#") || order2s[0].contains("#")) {
                        return result;
                    }

                    // Any exception while parsing, such as a non-numeric entry, is swallowed and
                    // the result stays 0.
                    try {
                        if (order1s == null || order2s == null || order1s.length <= 0 || order2s.length <= 0 || StringUtil.isEmpty(order1s[0]) || StringUtil.isEmpty(order2s[0])
                                || order1s[0].contains("#") || order2s[0].contains("#")) {
                            return result;
                        }
                        int o1 = Integer.parseInt(order1s[0]);
                        int o2 = Integer.parseInt(order2s[0]);
                        if (o1 > o2) {
                            result = 1;
                        } else if (o1 == o2) {
                            result = 0;
                        } else {
                            result = -1;
                        }
                    } catch (Exception e) {
                    }

                }
            }
        }
        return result;
    }

    /**
     * 按时间倒序比较，时间较新的排前面
     *
     * @param t1
     * @param t2
     * @return
     */
    private int sortCloudByTime(TextBook t1, TextBook t2) {
        int result = 0;
        if (t1 != null || t2 != null) {
            if (t1 == null) {
                result = -1;
            } else if (t2 == null) {
                result = 1;
            } else {
                long createDate1 = t1.getTime();
                long createDate2 = t2.getTime();
                if (createDate1 > createDate2) {
                    result = -1;
                } else if (createDate1 == createDate2) {
                    result = 0;
                } else {
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * While true, getView skips setViewContent.
     */
    private boolean isOnMeasure = false;

    /**
     * 当GridView测量vew的时候调用，这个时候不绑定书籍内容，节省时间
     *
     * @param isv
     */
    public void setOnMeasure(boolean isv) {
        this.isOnMeasure = isv;
    }

    public void updateItems(TextBook tb) {
    }

    ISortDownloadBookListener mSortDownloadBookListener = new ISortDownloadBookListener() {

        @Override
        public void sortBook() {

        }
    };
}
