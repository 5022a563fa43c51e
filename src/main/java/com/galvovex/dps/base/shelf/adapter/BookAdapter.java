/*
 * Feeds a bookshelf grid or list with TextBook items, building each cell through a BookItemView
 * bound to a BookViewHolder. The constructor and setBooks sort the list, except on a multi-files
 * shelf, by download type and then newest time first. getView picks one of four layouts from the
 * MODE_CLOUDLIST preference, the shelf kind and DPSApplication.isPadTemp. It reuses a recycled
 * view only when its holder still matches the same position and book id. The edit flag and the
 * selected IDs, both set from outside, decide which cells show the selection mark.
 */
package com.galvovex.dps.base.shelf.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvovex.dps.DPSApplication;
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
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.image.ImageWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("deprecation")
public class BookAdapter extends BaseAdapter implements ICancelEditListener {
	private static final String TAG = "BookAdapter";
	private BookHandler mHandler;
	private LayoutInflater mInflater;
	private Context mContext;
	private String mGeneralkey;
	/**
	 * Never null after the constructor. It is the caller's own list object, so sorting and the
	 * update callbacks change that list in place.
	 */
	private ArrayList<TextBook> mBooks;
	private TextBookSQLiteDatabase mBookSQLiteDatabase = null;
	private SharedPreferences mSp;
	private boolean mIsEditing = false;
	private boolean isLocalShelf = true;
	private boolean isMultiFilesShelf = false;
	private String mMultiFilesBookId;
	/**
	 * Shared with the caller through setSelectedBookIDs. cancleEdit clears this same list, so the
	 * caller sees it empty afterwards.
	 */
	private ArrayList<String> mSelectedBookIDs = null;
	private IUpateDownloadBookListener mUpateDownloadBookListener;
	/**
	 * Handed to every BookItemView; it stays null when the seven-argument constructor is called
	 * directly.
	 */
	private ArrayList<String> downloadingBooks;

	ISortDownloadBookListener mSortDownloadBookListener = new ISortDownloadBookListener() {

		@Override
		public void sortBook() {
		}
	};

	public BookAdapter(Context context, ArrayList<TextBook> books, BookHandler handler, String generalkey, boolean isLocalShelf, boolean isMultiFilesShelf, String mMultiFilesBookId, ArrayList<String> downloadingBooks) {
		this(context, books, handler, generalkey, isLocalShelf, isMultiFilesShelf,mMultiFilesBookId);
		this.downloadingBooks = downloadingBooks;

	}

	public BookAdapter(Context context, ArrayList<TextBook> books, BookHandler handler, String generalkey, boolean isLocalShelf, boolean isMultiFilesShelf, String mMultiFilesBookId) {
		super();
		mSp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		// A null list becomes an empty one, so getCount and getView never dereference null.
		mBooks = books == null ? new ArrayList<TextBook>() : books;
		
		this.isLocalShelf = isLocalShelf;
		this.isMultiFilesShelf = isMultiFilesShelf;
		this.mMultiFilesBookId = mMultiFilesBookId;
		// Sorting runs before mContext and the other fields are set; it reads only mBooks and
		// isMultiFilesShelf.
		sortBookByDownloadTime();
		mHandler = handler;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mGeneralkey = generalkey;
		mImageWorker = new ImageWorker(context,1024);
		// This user id scopes the database queries in getTotalFileCount.
		mUserID = mSp.getString("user_id", "XX");
		if (mBookSQLiteDatabase == null) {
			mBookSQLiteDatabase = new TextBookSQLiteDatabase(context);
		}

	}
	
	public void setBooks(ArrayList<TextBook> books) {
		Log.i("setBooks","setBooks" +books.size());
		// The sort below reorders the passed list itself, not a copy.
		this.mBooks = books;
		sortBookByDownloadTime();
		notifyDataSetChanged();
	}
	
	public void setOrderBooks(String order) {
		if(mBooks!=null&&mBooks.size()>0){
			// This is the same list object, so the sort rearranges mBooks directly. An empty list
			// is left alone and no refresh is fired.
			ArrayList<TextBook> newOrderBooks=mBooks;
			Collections.sort(newOrderBooks, new SortByTypeDataComparator(order));
			this.mBooks = newOrderBooks;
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

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A position past the end of the list yields no view.
		if (position >= mBooks.size()) {
			return null;
		}
		TextBook textBook = mBooks.get(position);
		BookViewHolder holder = null;
		BookItemView bookItemView = null;
		// A fresh cell gets a new BookItemView, an inflated layout, and a holder stored as the
		// view's tag so later calls can find it.
		if (convertView == null) {
			bookItemView = new BookItemView(mContext, mHandler, position, mGeneralkey, isLocalShelf, isMultiFilesShelf, downloadingBooks);
			holder = new BookViewHolder();
			// 如果缺省情况下是列表模式，则加载列表项布局
			if (mSp.getBoolean(Constant.MODE_CLOUDLIST, false) && !isMultiFilesShelf) {

				// The cloud-list layout is used only when MODE_CLOUDLIST is on and this is not a
				// multi-files shelf; every other case gets the grid layout.
				if (DPSApplication.isPadTemp)
					convertView = mInflater.inflate(R.layout.textbook_item_pad_listmode_cloud, null);
				else
					convertView = mInflater.inflate(R.layout.textbook_item_phone_listmode_cloud, null);
			} else {
				// 加载网格模式布局
				if (DPSApplication.isPadTemp)
					convertView = mInflater.inflate(R.layout.textbook_item_pad_test_02, null);
				else

					convertView = mInflater.inflate(R.layout.textbook_item_phone_test_02, null);
			}

			holder.boodID = textBook.getTextBookId();
			bookItemView.bindView(convertView, holder,
					getBookSelectedState(textBook.getTextBookId()), textBook);

			holder.bookView = bookItemView;
			convertView.setTag(holder);

			bookItemView.setOnBookInfoUpdateListener(mBookInfoUpdateListener);
			bookItemView.setUpateDownloadBookListener(mUpateDownloadBookListener);

		} else {
			holder = (BookViewHolder) convertView.getTag();
			bookItemView = holder.bookView;

			// A recycled view is rebuilt from scratch when it last showed another position or
			// another book. For example, after a re-sort moves book "b" into row 0, the old row-0
			// view of "a" is not reused.
			if (bookItemView.getOldPosition() != position
					|| !holder.boodID.equals(textBook.getTextBookId())) {
				bookItemView = new BookItemView(mContext, mHandler, position, mGeneralkey, isLocalShelf, isMultiFilesShelf, downloadingBooks);
				holder = new BookViewHolder();
				// 如果缺省情况下是列表模式，则加载列表项布局
				if (mSp.getBoolean(Constant.MODE_CLOUDLIST, false) && !isMultiFilesShelf) {
					if (DPSApplication.isPadTemp)
						convertView = mInflater.inflate(R.layout.textbook_item_pad_listmode_cloud, null);
					else
						convertView = mInflater.inflate(R.layout.textbook_item_phone_listmode_cloud, null);
				} else {
					// 加载网格模式布局
					if (DPSApplication.isPadTemp)
						convertView = mInflater.inflate(R.layout.textbook_item_pad_test_02, null);
					else

						convertView = mInflater.inflate(R.layout.textbook_item_phone_test_02, null);
				}
				holder.boodID = textBook.getTextBookId();
				bookItemView.bindView(convertView, holder,
						getBookSelectedState(textBook.getTextBookId()), textBook);

				holder.bookView = bookItemView;
				convertView.setTag(holder);
				bookItemView.setOnBookInfoUpdateListener(mBookInfoUpdateListener);
				bookItemView.setUpateDownloadBookListener(mUpateDownloadBookListener);
			} else {
				// Same position and same book: only the selection mark is refreshed, and the
				// earlier binding and listeners are kept.
				if (holder.imgSelected != null) {
					holder.imgSelected
							.setVisibility(getBookSelectedState(textBook.getTextBookId()) ? View.VISIBLE
									: View.INVISIBLE);
				}
			}
		}

		// While setOnMeasure(true) is in effect, cells are created and bound but their content is
		// not filled in.
		if (!isOnMeasure)
			bookItemView.setViewContent(textBook, holder, mImageWorker);
		return convertView;
	}


	/**
	 * Sets the edit flag to the given value and empties the shared selection list, so no cell
	 * reads as selected on the next getView.
	 */
	@Override
	public void cancleEdit(boolean editCancle) {
		mIsEditing = editCancle;
		if (mSelectedBookIDs != null) {
			mSelectedBookIDs.clear();
		}
	}

	private boolean getBookSelectedState(String id) {

		// A book counts as selected only in edit mode, and only when its id is in a non-empty
		// selection list.
		return mIsEditing && mSelectedBookIDs != null
				&& mSelectedBookIDs.size() != 0 && mSelectedBookIDs.contains(id);
	}

	/**
	 * 设置批量删除状态，选择状态，以及已经选中的内容IDs
	 *
	 * @param isEdit
	 * @param selectedBookIDs
	 */
	public void setSelectedBookIDs(boolean isEdit, ArrayList<String> selectedBookIDs) {
		this.mIsEditing = isEdit;
		this.mSelectedBookIDs = selectedBookIDs;
	}

	public void setUpateDownloadBookListener(IUpateDownloadBookListener listener) {
		this.mUpateDownloadBookListener = listener;
	}

	private ImageWorker mImageWorker;

	/**
	 * Both callbacks swap in the new TextBook only if that row still holds a book with the same
	 * id, so a list that changed since binding is not corrupted. Neither one calls
	 * notifyDataSetChanged.
	 */
	private IBookInfoUpdateListener mBookInfoUpdateListener = new IBookInfoUpdateListener() {

		@Override
		public void updateBookInfo(int position, TextBook textBook) {
			Log.i("","updateBookInfo");
			if (textBook != null && position < mBooks.size()) {
				if (textBook.getTextBookId().equals(
						mBooks.get(position).getTextBookId())) {
					mBooks.remove(position);
					mBooks.add(position, textBook);
				}

			}
		}

		@Override
		public void error(int position, TextBook textBook) {
			if (textBook != null && position < mBooks.size()) {
				if (textBook.getTextBookId().equals(
						mBooks.get(position).getTextBookId())) {
					mBooks.remove(position);
					mBooks.add(position, textBook);
				}

			}
		}

	};

    /**
     * 按照时间排序
     */
    private Comparator<TextBook> comparator = new Comparator<TextBook>() {

        // Orders newer books first: times 200 and 100 put the 200 book first.
        @Override
        public int compare(TextBook textBook1, TextBook textBook2) {
            if(textBook1.getTime() < textBook2.getTime())
                return 1;
            else if(textBook1.getTime() == textBook2.getTime())
                return 0;
            return -1;
        }
    };


	/**
	 * 按照书籍排序
	 */
	private Comparator<TextBook> comparatorByOrder = new Comparator<TextBook>() {

		@Override
		public int compare(TextBook textBook1, TextBook textBook2) {
			// Ascending by getOrder, so order 1 comes before order 3.
			if(textBook1.getOrder() > textBook2.getOrder()) {
				return 1;
			} else if(textBook1.getOrder() == textBook2.getOrder()) {
				return 0;
			}
			return -1;
		}
	};

	private static final String LABLE = "#";

	/**
	 * 按照组内书籍排序
	 */
	private Comparator<TextBook> comparatorByBookOrder = new Comparator<TextBook>() {

		@Override
		public int compare(TextBook textBook1, TextBook textBook2) {
			// Compares the getBookOrder field that belongs to the current multi-files book. That
			// field sits at the book's index in the comma list getBelong, plus one.
			String belong1 = textBook1.getBelong();
			String belong2 = textBook2.getBelong();
			String order1 = textBook1.getBookOrder();
			String order2 = textBook2.getBookOrder();
			int pos1 = 0;
			int pos2 = 0;

			if (belong1 != null && belong2 != null
					&& order1 != null && order2 != null
					&& mMultiFilesBookId != null) {

				String[] belongs1 = belong1.split(",");
				String[] belongs2 = belong2.split(",");
				for (int i=0; i<belongs1.length; i++) {
					// If mMultiFilesBookId is not in the list, the position stays 0.
					if (belongs1[i].equals(mMultiFilesBookId)) {
						pos1 = i;
						break;
					}
				}
				for (int i=0; i<belongs2.length; i++) {
					if (belongs2[i].equals(mMultiFilesBookId)) {
						pos2 = i;
						break;
					}
				}
				String[] orders1 = order1.split(",");
				String[] orders2 = order2.split(",");
				// Both books need a field at pos+1; otherwise they compare as equal.
				if (orders1.length > (pos1+1) && orders2.length > (pos2+1)) {
					String order1Pre = orders1[pos1+1];
					String order2Pre = orders2[pos2+1];

					if (orders1[pos1+1].contains(LABLE)) {
						Log.i("", "comp orders1: " + order1Pre);
						// The text before the last LABLE is the number. A LABLE at index 0 leaves
						// "", and the pair then ties. For example, belong "x,y" with
						// mMultiFilesBookId "y" gives pos 1, and bookOrder "3,5,12#2" gives
						// "12#2", so 12 is compared.
						if (orders1[pos1+1].lastIndexOf(LABLE) > 0) {
							order1Pre = orders1[pos1+1].substring(0, orders1[pos1+1].lastIndexOf(LABLE));
						} else {
							order1Pre = "";
						}
					}

					if (orders2[pos2+1].contains(LABLE)) {
						if (orders2[pos2+1].lastIndexOf(LABLE) > 0) {
							order2Pre = orders2[pos2+1].substring(0, orders2[pos2+1].lastIndexOf(LABLE));
						} else {
							order2Pre = "";
						}
					}
					// Both prefixes must be non-empty; a field without LABLE is parsed whole.
					if (!order1Pre.isEmpty() && !order2Pre.isEmpty()) {
						int order1_int = Integer.parseInt(order1Pre);
						int order2_int = Integer.parseInt(order2Pre);
						if(order1_int > order2_int) {
							return 1;
						} else if(order1_int == order2_int) {
							return 0;
						} else if (order1_int < order2_int) {
							return -1;
						}
					}
				}

			}
			return 0;
		}
	};

	/**
	 * Compares the first comma field of getBookOrder as an integer, but only when both fields are
	 * non-empty and free of LABLE; anything else ties.
	 */
	private Comparator<TextBook> comparatorByBookOrderForCloud = new Comparator<TextBook>() {

		@Override
		public int compare(TextBook textBook1, TextBook textBook2) {
			String order1 = textBook1.getBookOrder();
			String order2 = textBook2.getBookOrder();

			if (order1 != null && order2 != null) {

				String[] orders1 = order1.split(",");
				String[] orders2 = order2.split(",");
				if (!orders1[0].isEmpty() && !orders2[0].isEmpty() && !orders1[0].contains(LABLE) && !orders2[0].contains(LABLE)) {
					int order1_int = Integer.parseInt(orders1[0]);
					int order2_int = Integer.parseInt(orders2[0]);
					if(order1_int > order2_int) {
						return 1;
					} else if(order1_int == order2_int) {
						return 0;
					} else if (order1_int < order2_int) {
						return -1;
					}
				}

			}
			return 0;
		}
	};

	private String mUserID;
	/**
	 * Null books sort first. Otherwise a lower getDownloadType comes first, and equal types fall
	 * back to sortCloudByTime. For example, types 2 and 1 put the type-1 book first, and two
	 * type-1 books with times 100 and 200 put 200 first.
	 */
	private Comparator<TextBook> comparatorForCloudAndLocalBooks = new Comparator<TextBook>() {

		@Override
		public int compare(TextBook textBook1, TextBook textBook2) {
			if (textBook1 == null && textBook2 == null)
				return 0;
			else if (textBook1 == null) {
				return -1;
			} else if (textBook2 == null) {
				return 1;
			} else {
				int t1 = textBook1.getDownloadType();
				int t2 = textBook2.getDownloadType();
				if (t1 == t2) {
					return sortCloudByTime(textBook1, textBook2);
				} else if (t1 > t2) {
					return 1;
				} else {
					return -1;
				}
			}
		}
	};

	/**
	 * Works like the cloud comparator on the first comma field. It returns 0 when only one order
	 * is null, when a field is empty or holds "#", or when parsing throws.
	 */
	private int sortCloudByOrder(TextBook textBook1, TextBook textBook2) {
		int i = 0;
		if (textBook1 == null && textBook2 == null)
			i = 0;
		else if (textBook1 == null) {
			i = -1;
		} else if (textBook2 == null) {
			i = 1;
		} else {
			String order1 = textBook1.getBookOrder();
			String order2 = textBook2.getBookOrder();

			if(order1 == null && order2 == null)
				return 0;

			if (order1 != null && order2 != null) {

				String[] orders1 = order1.split(",");
				String[] orders2 = order2.split(",");

				// 0位为空或者带'#'时不比较
				try {
					if (orders1 == null || orders2 == null) {
						return 0;
					}
					if (orders1.length > 0 && orders2.length > 0) {
						if(!StringUtil.isEmpty(orders1[0]) && !StringUtil.isEmpty(orders2[0]) && !orders1[0].contains("#") && !orders2[0].contains("#")) {
							int order1_int = Integer.parseInt(orders1[0]);
							int order2_int = Integer.parseInt(orders2[0]);
							if(order1_int > order2_int) {
								i = 1;
							} else if(order1_int == order2_int) {
								i = 0;
							} else if (order1_int < order2_int) {
								i = -1;
							}
						}
					}

				} catch (Exception e) {
				}
			}
		}
		return i;
	}

	private int sortCloudByTime(TextBook textBook1, TextBook textBook2) {
		int i = 0;
		if (textBook1 == null && textBook2 == null)
			i = 0;
		else if (textBook1 == null) {
			i = -1;
		} else if (textBook2 == null) {
			i = 1;
		} else {

			long t1 = textBook1.getTime();
			long t2 = textBook2.getTime();

			// Descending time: the later book sorts earlier.
			if (t1 > t2) {
				i = -1;
			} else if (t1 == t2) {
				i = 0;
			} else {
				i = 1;
			}

		}
		return i;
	}

	private boolean isOnMeasure;

	public void setOnMeasure(boolean isOnMeasure) {
		this.isOnMeasure = isOnMeasure;
	}


    private void sortBookByDownloadTime() {
        if (mBooks != null && mBooks.size() > 1) {
			// 按照下载类型排序，类型相同时按照时间降序排列
			if(false == isMultiFilesShelf) {
				// Multi-files shelves keep the order they were given in.
				Collections.sort(mBooks, comparatorForCloudAndLocalBooks);
			}
        }
    }

	/**
	 * Counts the entries stored under multiFilesBookId for mUserID, dropping any type-7 entry
	 * whose own child query finds nothing. For example, three entries where one type-7 entry has
	 * no children yield 2.
	 */
	private int getTotalFileCount(String multiFilesBookId) {
		ArrayList<TextBook> books_1 = new ArrayList<TextBook>();

		ArrayList<TextBook> books_2 = new ArrayList<TextBook>();
		if (mBookSQLiteDatabase != null) {
			mBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(
					mUserID, multiFilesBookId, books_1);
		}

		// 遍历多文件下作为多文件的文件，判断是否为多文件并判断是否有效
		ArrayList<TextBook> books_tmp = new ArrayList<TextBook>();
		for (TextBook book : books_1) {
			books_tmp.clear();
			boolean isValidMultiFiles = true;
			// Entries of other types always count; a type-7 entry counts only if it has at least
			// one child.
			if (book.getBookType() == 7
					&& mBookSQLiteDatabase != null) {
				mBookSQLiteDatabase.getAllTextBooksForLocalMultiFiles(
						mUserID, book.getTextBookId(), books_tmp);
				isValidMultiFiles = (books_tmp.size() > 0) ? true : false;
			}
			if (isValidMultiFiles) {
				books_2.add(book);
			}
		}
		return books_2.size();
	}

	public void updateItems(TextBook book) {

	}
}
