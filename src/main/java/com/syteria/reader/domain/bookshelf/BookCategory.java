/*
 * Keeps an ordered list of shelf items that belong to one category, along with the category's name
 * and type, and persists them as one database row. Every accessor and mutator takes getLock() and
 * calls init() before it touches any field. Mutators set this category's id on added items, clear
 * it on removed items, drop both cached arrays and mark CHANGE_FLAGS_ITEMS. updateDatabase stores
 * the item order as a serialized int array of ids. initFromDatabase reads that array back and
 * resolves each id through getBookshelfItem.
 */
package com.syteria.reader.domain.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;

public class BookCategory extends BookshelfItem {

	/**
	 * Change bit that every item-list mutation sets; updateDatabase rewrites the category_items
	 * column only while this bit is set.
	 */
	public static final int CHANGE_FLAGS_ITEMS = 1;

	private final ArrayList<BookshelfItem> mItemArray = new ArrayList<BookshelfItem>();

	/**
	 * Lazily built snapshots of mItemArray returned by getItems and getBooks; each mutation sets
	 * both back to null, and until then every caller receives the same array instance.
	 */
	private BookshelfItem[] mItems = null;
	private Book[] mBooks = null;

	private BookCategoryType mCategoryType = BookCategoryType.CUSTOM;

	private String mCategoryName = "";

	protected BookCategory(BookshelfContext shelfCtx, long itemId,
			boolean isFromDatabase) {
		super(shelfCtx, itemId, isFromDatabase);
	}

	public final void load() {
		synchronized (getLock()) {
			init();
		}
	}

	public BookCategoryType getCategoryType() {
		synchronized (getLock()) {
			init();
			return mCategoryType;
		}
	}

	public void setCategoryType(BookCategoryType categoryType) {
		synchronized (getLock()) {
			init();
			mCategoryType = categoryType;
		}
	}

	public boolean isEmpty() {
		return getItemCount() < 1;
	}

	/**
	 * Returns only the Book entries, in list order; for example, items [Book A, category X, Book
	 * B] give [A, B].
	 */
	public Book[] getBooks() {
		synchronized (getLock()) {
			init();

			if (mBooks == null) {
				ArrayList<Book> bookArray = new ArrayList<Book>(
						mItemArray.size());

				for (BookshelfItem item : mItemArray) {
					if (item instanceof Book)
						bookArray.add((Book) item);
				}

				mBooks = bookArray.toArray(new Book[0]);
			}

			return mBooks;
		}
	}

	public BookshelfItem[] getItems() {
		synchronized (getLock()) {
			init();

			if (mItems == null)
				mItems = mItemArray.toArray(new BookshelfItem[0]);

			return mItems;
		}
	}

	public int getItemCount() {
		synchronized (getLock()) {
			init();
			return mItemArray.size();
		}
	}

	/**
	 * Counts only entries whose isBook() is true and that report cloud-only, so non-book items are
	 * neither counted nor rejected here.
	 */
	public int getCloudOnlyBookCount() {
		synchronized (getLock()) {
			init();
			int nCount = 0;
			if (mItemArray == null || mItemArray.size() == 0) {
				return nCount;
			}

			for (int i = 0; i < mItemArray.size(); i++) {
				if (mItemArray.get(i).isBook()) {
					nCount += mItemArray.get(i).isCloudOnlyItem() ? 1 : 0;
				}
			}
			return nCount;
		}
	}

	/**
	 * Unlike getCloudOnlyBookCount, counts every kind of entry, so a nested category that reports
	 * cloud-only is included.
	 */
	public int getCloudOnlyItemCount() {
		synchronized (getLock()) {
			init();
			int nCount = 0;
			if (mItemArray == null || mItemArray.size() == 0) {
				return nCount;
			}

			for (int i = 0; i < mItemArray.size(); i++) {
				nCount += mItemArray.get(i).isCloudOnlyItem() ? 1 : 0;
			}
			return nCount;
		}
	}

	// the main category has the fixed item id -9
	public boolean isMainCategory() {
		return getItemId() == -9L;
	}

	public BookshelfItem getItem(int index) {
		synchronized (getLock()) {
			init();
			return mItemArray.get(index);
		}
	}

	public void bringItemToFirst(BookshelfItem item) {
		moveItem(item, 0);
	}

	/**
	 * The new index applies to the list after removal: with [A, B, C], moveItem(A, 2) removes A to
	 * give [B, C], then inserts it at 2 to give [B, C, A]. An item that was not in the list is
	 * still inserted, and an index past the shortened size throws IndexOutOfBoundsException.
	 */
	public void moveItem(BookshelfItem item, int newIndex) {
		synchronized (getLock()) {
			init();
			removeItem(item);
			addItem(newIndex, item);
		}
	}

	protected void addItem(BookshelfItem item) {
		synchronized (getLock()) {
			init();
			mItemArray.add(item);
			item.setCategoryId(getItemId());
			mItems = null;
			mBooks = null;
			markChanged(CHANGE_FLAGS_ITEMS);
		}
	}

	protected void addItem(int index, BookshelfItem item) {
		synchronized (getLock()) {
			init();
			mItemArray.add(index, item);
			item.setCategoryId(getItemId());
			mItems = null;
			mBooks = null;
			markChanged(CHANGE_FLAGS_ITEMS);
		}
	}

	/**
	 * An empty collection returns false at once, without taking the lock or marking a change.
	 */
	protected boolean addAllItems(Collection<? extends BookshelfItem> items) {
		if (items.isEmpty())
			return false;

		synchronized (getLock()) {
			init();
			mItemArray.addAll(items);
			for (BookshelfItem b : items)
				b.setCategoryId(getItemId());
			mItems = null;
			mBooks = null;
			markChanged(CHANGE_FLAGS_ITEMS);
			return true;
		}
	}

	protected boolean addAllItems(int index,
			Collection<? extends BookshelfItem> items) {
		if (items.isEmpty())
			return false;

		synchronized (getLock()) {
			init();
			mItemArray.addAll(index, items);
			for (BookshelfItem b : items)
				b.setCategoryId(getItemId());
			mItems = null;
			mBooks = null;
			markChanged(CHANGE_FLAGS_ITEMS);
			return true;
		}
	}

	/**
	 * get throws IndexOutOfBoundsException for a bad index before anything is changed.
	 */
	protected BookshelfItem removeItem(int index) {
		synchronized (getLock()) {
			init();

			BookshelfItem item = mItemArray.get(index);
			if (mItemArray.remove(item)) {
				item.clearCategoryId();
				mItems = null;
				mBooks = null;
				markChanged(CHANGE_FLAGS_ITEMS);
			}

			return item;
		}
	}

	protected boolean removeItem(BookshelfItem item) {
		synchronized (getLock()) {
			init();

			if (mItemArray.remove(item)) {
				item.clearCategoryId();
				mItems = null;
				mBooks = null;
				markChanged(CHANGE_FLAGS_ITEMS);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Once anything was removed, each item in the argument has its category id cleared and the
	 * change bit is set; if nothing matched, nothing changes.
	 */
	protected boolean removeAllItems(Collection<? extends BookshelfItem> items) {
		synchronized (getLock()) {
			init();

			if (mItemArray.removeAll(items)) {
				for (BookshelfItem b : items)
					b.clearCategoryId();
				mItems = null;
				mBooks = null;
				markChanged(CHANGE_FLAGS_ITEMS);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Copies the list first so that, if anything is dropped, every former item has its id cleared
	 * and each survivor has it set again. The net effect is that only the removed items lose it.
	 */
	protected boolean retainAllItems(Collection<? extends BookshelfItem> items) {
		synchronized (getLock()) {
			init();

			ArrayList<BookshelfItem> orgItemArray = new ArrayList<BookshelfItem>(
					mItemArray);

			if (mItemArray.retainAll(items)) {
				for (BookshelfItem item : orgItemArray)
					item.clearCategoryId();
				for (BookshelfItem item : mItemArray)
					item.setCategoryId(getItemId());
				mItems = null;
				mBooks = null;
				markChanged(CHANGE_FLAGS_ITEMS);
				return true;
			} else {
				return false;
			}
		}
	}

	protected void clearItems() {
		synchronized (getLock()) {
			init();
			for (BookshelfItem b : mItemArray)
				b.clearCategoryId();
			mItemArray.clear();
			mItems = null;
			mBooks = null;
			markChanged(CHANGE_FLAGS_ITEMS);
		}
	}

	public boolean containsItem(BookshelfItem item) {
		synchronized (getLock()) {
			init();
			return mItemArray.contains(item);
		}
	}

	public boolean containsAllItems(Collection<? extends BookshelfItem> items) {
		synchronized (getLock()) {
			init();
			return mItemArray.containsAll(items);
		}
	}

	public int indexOfItem(BookshelfItem item) {
		synchronized (getLock()) {
			init();
			return mItemArray.indexOf(item);
		}
	}

	@Override
	public final String getItemName() {
		synchronized (getLock()) {
			init();
			return mCategoryName;
		}
	}

	@Override
	protected final void setItemName(String name) {
		synchronized (getLock()) {
			init();
			mCategoryName = name;
		}
	}

	@Override
	public boolean isBook() {
		return false;
	}

	/**
	 * For the main category, the result is true when each Book it holds is cloud-only; non-book
	 * items are ignored, and a category with no books gives true. For any other category, the
	 * cloud-only book count is compared with the full item count, so any non-book item gives false
	 * and an empty category gives true (0 == 0).
	 */
	@Override
	public boolean isCloudOnlyItem() {
		boolean bCloudOnlyItem = false;
		if (isMainCategory()) {
			Book[] arrBooks = getBooks();
			for (int i = 0; i < arrBooks.length; i++) {
				if (!arrBooks[i].isCloudOnlyItem()) {
					return bCloudOnlyItem;
				}
			}
			return true;
		} else {
			bCloudOnlyItem = (getCloudOnlyBookCount() == getItemCount()) ? true
					: false;
		}
		return bCloudOnlyItem;
	}

	public boolean containsItem(long itemId) {
		synchronized (getLock()) {
			init();
			for (BookshelfItem item : mItemArray) {
				if (item.getItemId() == itemId)
					return true;
			}

			return false;
		}
	}

	@Override
	protected Runnable getPendingTask() {
		return null;
	}

	/**
	 * category_type must be the name of a BookCategoryType constant, or valueOf throws out of this
	 * method. Failures inside the try are only printed, and the items added before the failure are
	 * kept. Ids with no matching item are skipped.
	 */
	@Override
	protected void initFromDatabase(Cursor cur) throws Exception {
		mCategoryName = cur
				.getString(cur.getColumnIndex("category_name"));

		mCategoryType = BookCategoryType.valueOf(cur.getString(cur
				.getColumnIndex("category_type")));

		try {
			byte[] itemsBytes = cur.getBlob(cur
					.getColumnIndex("category_items"));
			ByteArrayInputStream byteIn = new ByteArrayInputStream(itemsBytes);
			ObjectInputStream objIn = new ObjectInputStream(byteIn);
			int[] ids = (int[]) objIn.readObject();
			mItemArray.ensureCapacity(ids.length);
			for (int i = 0; i < ids.length; i++) {
				BookshelfItem b = this.getBookshelfItem(ids[i]);
				assert (b != null);
				if (b != null) {
					b.setCategoryId(getItemId());
					mItemArray.add(b);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initProgressFromDatabase(Cursor cur) throws Exception {

	}

	/**
	 * Name and type are written on every call. The items blob uses the same ObjectOutputStream
	 * form of an int[] that initFromDatabase reads, and each long id is narrowed to int.
	 */
	@Override
	protected void updateDatabase(ContentValues values) throws Exception {
		values.put("category_name", getItemName());
		values.put("category_type", getCategoryType().name());

		if (anyChanged(CHANGE_FLAGS_ITEMS)) {
			int[] arr = new int[mItemArray.size()];
			for (int i = 0; i < arr.length; i++) {
				arr[i] = (int) mItemArray.get(i).getItemId();
			}

			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
			objOut.writeObject(arr);

			values.put("category_items", byteOut.toByteArray());
		}
	}

	@Override
	protected void updateProgressDatabase(ContentValues values) throws Exception {

	}

	/**
	 * Row table whose category_name, category_type and category_items columns are read and written
	 * above.
	 */
	@Override
	protected String getItemTableName() {
		return "book_categories";
	}
}
