/*
 * Base for stored bookshelf entries, books or categories, that load their row on demand from a
 * table the subclass names and write edits back in a transaction. Subclasses read cursors and fill
 * ContentValues through the initFromDatabase and updateDatabase hooks. Read progress follows the
 * same pattern in the booksreadprogress table through its own pair of hooks. Flushes hold a lock
 * shared through the BookshelfContext. A change bitmask records pending edits, and mInDatabase
 * picks insert or update, switching to true after the first insert.
 */
package com.syteria.reader.domain.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.syteria.reader.common.database.ManagedDatabase;

import java.io.File;

public abstract class BookshelfItem {
    // objects
    private final BookshelfContext mBookshelfContext;
    /**
     * Used as the _id value when this item's row is inserted in the item table and in
     * booksreadprogress.
     */
    private final long mItemId;
    /**
     * Zero means the item has no category, as hasCategory and clearCategoryId both assume.
     */
    private long mCategoryId;
    // status
    private boolean mInDatabase = false;
    /**
     * Once true, init() no longer queries; it is set even when loading fails, so a failed load is
     * not retried.
     */
    private boolean mInitDone = false;
    private boolean mInitProgressDone = false;
    /**
     * Cleared when either init() or initReadProgress() throws; no shown code sets it back to true.
     */
    private boolean mIsValid = true;
    private boolean mProgressInDatabase=false;
    /**
     * Bitmask of pending edits whose bit meanings are set by subclasses through markChanged.
     */
    private long mChangeFlags = 0;
    /**
     * An int -1 widens to a long with every bit set, so markAllChanged marks every bit and
     * anyChanged(CHANGE_FLAG_ALL) is true for any nonzero mask.
     */
    private static final int CHANGE_FLAG_ALL = -1;
    
    protected BookshelfItem(BookshelfContext bookshelfContext, long itemId, boolean isInDatabase) {
        mBookshelfContext = bookshelfContext;
        mItemId = itemId;
        mInDatabase = isInDatabase;
        mProgressInDatabase=isInDatabase;
        // Only an item whose row already exists has anything to load, so a new item starts out
        // initialised.
        mInitDone = !mInDatabase;
        mInitProgressDone=!mProgressInDatabase;
        // an item not yet in the database has everything left to flush
        mChangeFlags = mInDatabase ? 0 : CHANGE_FLAG_ALL;
    }

    public final long getItemId() {
        synchronized (getLock()) {
            return mItemId;
        }
    }
    
    public final long getCategoryId(){
        return mCategoryId;
    }
    
    public boolean hasCategory(){
        return mCategoryId != 0L;
    }
    
    protected void clearCategoryId(){
        setCategoryId(0L);
    }
    
    protected final void setCategoryId(long id){
        mCategoryId = id;
    }

    public final boolean isProgressInDatabase() {
        synchronized (getLock()) {
            return mProgressInDatabase;
        }
    }
    
    public final boolean isValid() {
        synchronized (getLock()) {
            return mIsValid;
        }
    }
    
    public final boolean isChanged() {
        return anyChanged(CHANGE_FLAG_ALL);
    }

    /**
     * Any item that is not a book counts as a category.
     */
    public final boolean isCategory() {
        return !isBook();
    }
    
    public abstract boolean isBook();
    
    public abstract boolean isCloudOnlyItem();
    
    /**
     * Exceptions are printed and not rethrown, so a caller that must know whether the write
     * succeeded should use flushOrThrow.
     */
    public final void flush() {
        synchronized (getLock()) {
            try {
                flushOrThrow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Mirrors flushOrThrow for the progress table, keyed by the item id; it leaves mChangeFlags
     * untouched and lets exceptions reach the caller.
     */
    public final void flushReadProgress() throws Exception {
        synchronized (getLock()) {
            getDb().beginTransaction();
            try {
                // update or insert
                ContentValues cv = new ContentValues();
                updateProgressDatabase(cv);
                // The first flush inserts the row with its _id, and the flag then makes every
                // later flush an update.
                if (!mProgressInDatabase) {
                    cv.put(BaseColumns._ID, mItemId);
                    getDb().insert("booksreadprogress", null, cv);
                    mProgressInDatabase=true;
                } else {
                    getDb().update("booksreadprogress", cv, BaseColumns._ID + " = ?", new String[] { Long.toString(mItemId) });
                }
                getDb().setTransactionSuccessful();
            } finally {
                getDb().endTransaction();  
            }
        }
    }
    
    
    public final void flushOrThrow() throws Exception {
        synchronized (getLock()) {
            getDb().beginTransaction();
            try {
                // update or insert
                ContentValues cv = new ContentValues();
                // The subclass puts its columns into cv; _ID is added only on insert, because an
                // update finds the row through the where clause.
                updateDatabase(cv);
                if (!mInDatabase) {
                    cv.put(BaseColumns._ID, mItemId);
                    getDb().insert(getItemTableName(), null, cv);
                    mInDatabase = true;
                } else {
                    getDb().update(getItemTableName(), cv, BaseColumns._ID + " = ?", new String[] { Long.toString(mItemId) });
                }
                getDb().setTransactionSuccessful();
            } finally {
                getDb().endTransaction();
            }
            // Flags are reset only once the transaction has committed, so a failed write stays
            // pending for the next flush.
            mChangeFlags = 0;
        }
    }
    
    /**
     * Loads this item's row by _id the first time it is needed; any exception from the subclass
     * hook marks the item invalid instead of escaping.
     */
    protected final void init() {
        if (!mInitDone) {
        	
            String sql = String.format("SELECT * FROM %1$s WHERE _id IS '%2$s'", getItemTableName(), mItemId);
            Cursor cursor = getDb().rawQuery(sql, null);
            try {
                assert cursor != null && !cursor.isAfterLast();
                cursor.moveToFirst();
                initFromDatabase(cursor);
            } catch (Exception e) {
                mIsValid = false;
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                mInitDone = true;
            }
        }
    }
    
    
    /**
     * Looks up progress by book uuid, not by item id; String.valueOf turns a null uuid into the
     * text "null", and an uuid like a'b is sent as 'a''b'.
     */
    protected final void initReadProgress(String bookUUid) {
        if (!mInitProgressDone) {
            // quotes are doubled so the uuid stays a plain SQL string literal
            String escapedUuid = String.valueOf(bookUUid).replace("'", "''");
            String sql = String.format("SELECT * FROM %1$s WHERE book_uuid IS '%2$s' ", "booksreadprogress", escapedUuid);
            Cursor cursor = getDb().rawQuery(sql, null);
            try {
                assert cursor != null && !cursor.isAfterLast();
                cursor.moveToFirst();
                initProgressFromDatabase(cursor);
            } catch (Exception e) {
                mIsValid = false;
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                mInitProgressDone = true;
            }
        }
    }
    
	
	public abstract String getItemName();
	
	
	protected abstract void setItemName(String name);
	
    
    /**
     * All items from one BookshelfContext share this lock, so their flushes run one at a time.
     */
    protected Object getLock() {
        return mBookshelfContext.getLock();
    }
    
    protected File getCoverDir(){
        return mBookshelfContext.getCoverDir();
    }
    
    protected abstract String getItemTableName();

    
    protected ManagedDatabase getDb() {
        return mBookshelfContext.getMainDb();
    }
    
    protected ManagedDatabase getCacheDb(){
        return mBookshelfContext.getCacheDb();
    }
    
    protected BookshelfItem getBookshelfItem(long itemId) {
        return mBookshelfContext.getBookshelfItem(itemId);
    }
    
    protected BookshelfContext getBookshelfContext() {
        return mBookshelfContext;
    }
    
    protected void markAllChanged() {
        mChangeFlags = CHANGE_FLAG_ALL;
    }
    
    /**
     * Bits accumulate: marking 1 and then 4 leaves 5, so anyChanged(4) is true and anyChanged(2)
     * is false.
     */
    protected void markChanged(int flags) {
        mChangeFlags |= flags;
    }

    protected boolean anyChanged(int flags) {
        return (mChangeFlags & flags) != 0;
    }
    
    protected abstract Runnable getPendingTask();
    
    protected abstract void initFromDatabase(Cursor cursor) throws Exception;
    
    protected abstract void initProgressFromDatabase(Cursor cursor) throws Exception;
    
    protected abstract void updateDatabase(ContentValues cv) throws Exception;
    
    protected abstract void updateProgressDatabase(ContentValues cv) throws Exception;

}
