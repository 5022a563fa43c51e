/*
 * Keeps a byte-bounded cache of Data objects, grouped into per-hash record lists, whose contents
 * are produced on one background thread. addData queues an acquired record and releases a permit
 * on mDoFill. The thread takes the topmost unhandled record, makes room by reusing or recycling
 * older records, allocates, then fills or cancels it outside the lock. acquireData, releaseData
 * and discardData lend records under the instance lock and move hits to the top. runOnIdle queues
 * tasks for the thread between fills, and close stops the thread, which then cancels and recycles
 * everything left.
 */
package com.syteria.core.sys;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.Semaphore;

public class AsyncCache
{
	public static final int DATA_MATCH_NONE = 0;
	/**
	 * findRecord stops searching as soon as a key scores this degree.
	 */
	public static final int DATA_MATCH_FULL = Integer.MAX_VALUE;
	
	/**
	 * NULL until alloc or reuse, UNFILLED after either, FILLED after fillData, EMPTY after
	 * recycle, fillCancel or giving its memory away through reuse; the fill thread unlinks EMPTY
	 * records.
	 */
	public static enum DataState
	{
		NULL, UNFILLED, FILLED, EMPTY
	}
	
	/**
	 * alloc and reuse change state only when the hook returns true, while fillData, fillCancel and
	 * recycle set the new state even if the hook throws an Error.
	 */
	public static abstract class Data
	{
		public Data()
		{
			mState = DataState.NULL;
			mDiscarded = false;
			mHoldThread = null;
		}
		
		/**
		 * The fill thread compares minBytes with the free budget and with usedBytes of candidate
		 * donors; usedBytes is added to the cache total after alloc and subtracted on recycle.
		 */
		public abstract int minBytes();
		public abstract int usedBytes();
		
		protected abstract boolean onAlloc();
		/**
		 * On true, this data becomes UNFILLED and the donor EMPTY, and the cache total is left
		 * unchanged, so the donor's bytes now count for this data.
		 */
		protected abstract boolean onReuse(Data data);
		protected abstract void onRecycle();
		protected abstract void onFillData();
		protected abstract void onFillCancel();
		
		public final boolean isDiscarded()
		{
			return mDiscarded;
		}
		
		public final boolean isNull()
		{
			return mState == DataState.NULL;
		}
		
		public final boolean isEmpty()
		{
			return mState == DataState.EMPTY;
		}
		
		public final boolean isAcquired()
		{
			return mHoldThread != null;
		}
		
		public final boolean isFilled()
		{
			return mState == DataState.FILLED;
		}
		
		public final void discard()
		{
			mDiscarded = true;
		}
		
		/**
		 * Subclasses can call this to check that the current thread is the one that acquired the
		 * data.
		 */
		protected final boolean checkAccess()
		{
			return Thread.currentThread() == mHoldThread;
		}
		
		private final boolean alloc()
		{
			assert mState == DataState.NULL;
			
			boolean res = false;
			try
			{
				res = onAlloc();
			}
			catch (Error e)
			{
				e.printStackTrace();
			}
			
			if(res)
				mState = DataState.UNFILLED;
			
			return res;
		}
		
		private final boolean reuse(Data data)
		{
			assert mState == DataState.NULL;
			assert data.mState == DataState.FILLED || data.mState == DataState.UNFILLED;
			
			boolean res = false;
			try
			{
				res = onReuse(data);
			}
			catch (Error e)
			{
				e.printStackTrace();
			}
			
			if(res)
			{
				mState = DataState.UNFILLED;
				data.mState = DataState.EMPTY;
			}
			
			return res;
		}
		
		private final void recycle()
		{
			assert mState != DataState.EMPTY;
			
			try
			{
				onRecycle();
			}
			catch (Error e)
			{
				e.printStackTrace();
			}
			
			mState = DataState.EMPTY;
		}
		
		private final void acquire()
		{
			assert mHoldThread == null;
			mHoldThread = Thread.currentThread();
		}
		
		private final void release()
		{
			assert mHoldThread != null;
			mHoldThread = null;
		}
		
		private final void fillData()
		{
			assert mState == DataState.UNFILLED;
			try
			{
				onFillData();
			}
			catch (Error e)
			{
				e.printStackTrace();
			}
			mState = DataState.FILLED;
		}
		
		private final void fillCancel()
		{
			assert mState == DataState.UNFILLED;
			try
			{
				onFillCancel();
			}
			catch (Error e)
			{
				e.printStackTrace();
			}
			mState = DataState.EMPTY;
		}
		
		/**
		 * mHoldThread and mDiscarded are changed by the cache under its lock; mState is volatile
		 * and is read by code that does not hold the lock.
		 */
		private volatile DataState mState;
		private boolean mDiscarded;
		private Thread mHoldThread;
	}
	
	public static abstract class Key
	{
		public Key(String tag)
		{
			this("", tag);
		}
		
		public Key(final String owner, final String tag)
		{
			// An empty owner gives hash 0, so every owner-less key lands in the same record list.
			this(owner, tag, TextUtils.isEmpty(owner) ? 0 : owner.hashCode());
		}
		
		public Key(final String owner, final String tag, final int hashCode)
		{
			mOwner = owner;
			mTag = tag;
			mHashCode = hashCode;
		}
		
		public String getOwner()
		{
			return mOwner;
		}
		
		public String getTag()
		{
			return mTag;
		}
		
		@Override
		public int hashCode()
		{
			return mHashCode;
		}
		
		/**
		 * Scores how well this stored key fits a requested key; acquireData accepts only scores at
		 * or above its minimum.
		 */
		public abstract int matchDegree(final Key that);
		
		private final String mOwner;
		private final String mTag;
		private final int mHashCode;
	}
	
	protected static class Record
	{
		public Record(final Key key, final Data data)
		{
			mHandled = false;
			mKey = key;
			mData = data;
		}
		
		@Override
		public int hashCode()
		{
			return mKey.hashCode();
		}
		
		/**
		 * Set by the fill thread once the data has been filled or cancelled, so each record is
		 * processed once.
		 */
		public boolean mHandled;
		public final Key mKey;
		public Data mData;
	}
	
	protected interface RecordFilter
	{
		public boolean chooseRecord(final Record v);
	}
	
	protected static class RecordList extends LinkedList<Record>
	{
	}
	
	public AsyncCache()
	{
		this(null);
	}
	
	/**
	 * With a non-empty URI, opens index.db under the URI path and creates the index table inside a
	 * transaction when the version is below 1; any exception closes the database and leaves
	 * mIndexDb null. The fill thread starts before the constructor returns.
	 */
	public AsyncCache(final String archiveUri)
	{
		mArchiveUri = archiveUri;
		
		if (!TextUtils.isEmpty(mArchiveUri))
		{
			SQLiteDatabase db = null;
			try
			{
				Uri uri = Uri.parse(archiveUri);
				File dbf = new File(uri.getPath(), DB_INDEX_FILE);
				db = SQLiteDatabase.openOrCreateDatabase(dbf, null);
				
				db.beginTransaction();
				try
				{
					final int ov = db.getVersion();
					
					if(ov < DB_VERSION_1)
					{
						final String sql = String.format("CREATE TABLE %1$s(%2$s INTEGER PRIMARY KEY, %3$s INTEGER, %4$s BLOB)", IndexTable.TABLE_NAME, IndexTable.Columns.INDEX_ID, IndexTable.Columns.HASH_CODE, IndexTable.Columns.KEY);
						db.execSQL(sql);
					}
					
					db.setVersion(DB_VERSION_LATEST);
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				if(db != null)
					db.close();
				db = null;
			}
			
			mIndexDb = db;
		}
		else
		{
			mIndexDb = null;
		}
		
		mRecordThread = new Thread(new Runnable()
			{
				public void run()
				{
					recordThreadCore();
				}
			});
		mRecordThread.start();
	}
	
	/**
	 * Read by the fill thread on its next pass; not synchronized.
	 */
	public void setMemLimit(final int memBytes)
	{
		mMaxMemBytes = memBytes;
	}
	
	/**
	 * The record goes to the end of its list, and the caller holds the data until releaseData or
	 * discardData. Each call adds one permit, so the thread runs one pass per added record.
	 */
	public final Data addData(Key key, Data data)
	{
		synchronized (getLock())
		{
			Record record = new Record(key, data);
			record.mData.acquire();
			addRecord(record);
			mDoFill.release();
			return record.mData;
		}
	}
	
	public final Data acquireData(Key key)
	{
		return acquireData(key, AsyncCache.DATA_MATCH_FULL);
	}
	
	/**
	 * Only EMPTY, acquired and discarded records are skipped, so data still waiting for the fill
	 * thread can be returned; callers may check isFilled. Returns null when nothing matches.
	 */
	public final Data acquireData(final Key key, final int minMatchDegree)
	{
		synchronized (getLock())
		{
			RecordFilter filter = new RecordFilter()
			{
				public boolean chooseRecord(final Record v)
				{
					return !v.mData.isAcquired() && !v.mData.isDiscarded() && !v.mData.isEmpty();
				}
			};
			
			Record record = findRecord(key, minMatchDegree, filter);
			Data data = null;
			if(record != null)
			{
				bringRecordTop(record);
				record.mData.acquire();
				data = record.mData;
			}
			
			return data;
		}
	}
	
	public final void releaseData(Data data)
	{
		synchronized (getLock())
		{
			data.release();
		}
	}
	
	/**
	 * Discarded data is the first choice when the fill thread reuses or recycles memory.
	 */
	public final void discardData(Data data)
	{
		synchronized (getLock())
		{
			data.release();
			data.discard();
		}
	}
	
	/**
	 * A pass that has already taken its permit may still be running when this returns true.
	 */
	public final boolean isIdle()
	{
		return mDoFill.availablePermits() == 0;
	}
	
	public final void clear()
	{
		clear(false);
	}
	
	/**
	 * The recycling runs on the fill thread as an idle task and skips acquired records; with sync
	 * the caller waits for it only if it was posted, so after close this returns at once.
	 */
	public final void clear(final boolean sync)
	{
		final Semaphore finish = new Semaphore(0);
		
		final boolean posted = runOnIdle(new Runnable()
			{
				public void run()
				{
					synchronized (getLock())
					{
						ListIterator<Record> it = listRecords(false);
						while (it.hasNext())
						{
							Record v = it.next();
							if((v.mData.usedBytes() > 0) && !v.mData.isAcquired())
							{
								mMemBytes -= v.mData.usedBytes();
								v.mData.recycle();
							}
						}
					}
					
					finish.release();
				}
			});
		
		if(sync && posted)
			finish.acquireUninterruptibly();
	}
	
	/**
	 * push adds at the head of the list, so the newest task runs first; returns false once closed.
	 */
	public final boolean runOnIdle(Runnable runnable)
	{
		boolean res = false;
		
		if(runnable != null)
		{
			synchronized (getLock())
			{
				if(!mClosed)
				{
					mIdleRunList.push(runnable);
					res = true;
				}
			}
			if(res)
				mDoFill.release();
			
		}
		
		return res;
	}
	
	/**
	 * The extra permit wakes the thread so it sees mClosed; join waits for its shutdown cleanup
	 * before the database closes.
	 */
	public final void close()
	{
		mClosed = true;
		
		try
		{
			mDoFill.release();
			mRecordThread.join();
			if(mIndexDb != null && mIndexDb.isOpen())
				mIndexDb.close();
		}
		catch (Exception e)
		{
		}
	}
	
	// The queue is swapped under the lock, so tasks run without holding it and may post new tasks.
	private void runIdleTasks()
	{
		LinkedList<Runnable> runlist = null;
		synchronized (getLock())
		{
			runlist = mIdleRunList;
			mIdleRunList = new LinkedList<Runnable>();
		}
		
		// Each task is removed only after it has run.
		while (!runlist.isEmpty())
		{
			runlist.getFirst().run();
			runlist.removeFirst();
		}
	}
	
	private void recordThreadCore()
	{
		// Each pass consumes one permit, released by addData, runOnIdle or close.
		while (!mClosed)
		{
			// run idle task
			if((mDoFill.availablePermits() < 1) && !mIdleRunList.isEmpty())
			{
				// Idle tasks run only when no fill permits are pending.
				runIdleTasks();
			}
			
			// wait action or exit
			mDoFill.acquireUninterruptibly();
			
			Record recordTop = null;
			
			synchronized (getLock())
			{
				// shrink cache
				
				ListIterator<Record> it = null;
				
				// find an unhandled record at top
				
				it = listRecords(true);
				// Walks from the top down, unlinking EMPTY records and keeping the topmost
				// unhandled one.
				while (it.hasPrevious())
				{
					Record v = it.previous();
					
					if(v.mData.isEmpty())
					{
						it.remove();
						continue;
					}
					
					if((recordTop == null) && !v.mHandled)
					{
						recordTop = v;
					}
				}
				
				if(recordTop == null)
				{
					// Permits from runOnIdle or close find no unhandled record; looping back
					// rechecks mClosed.
					continue;
				}
				
				// fill valid record for the top one
				assert !recordTop.mHandled;
				
				// A discarded top record gets no memory search; it is allocated below only if it
				// already fits.
				if(!recordTop.mData.isDiscarded())
				{
					// search bottom for a discarded record that is large enough
					{
						// First choice is a discarded, filled record large enough to donate its
						// memory, starting at the bottom, the least recently used end.
						it = listRecords(false);
						while (it.hasNext())
						{
							Record v = it.next();
							
							if(!v.mData.isDiscarded() || 
								!v.mData.isFilled()|| 
								(v.mData.usedBytes() < recordTop.mData.minBytes()))
								continue;
							
							assert !v.mData.isAcquired();
							
							if(recordTop.mData.reuse(v.mData))
							{
								assert v.mData.isEmpty();
								assert !recordTop.mData.isNull();
								break;
							}
						}
					}
						
					// cut out a enough record
					if(recordTop.mData.isNull() && 
						(mMemBytes + recordTop.mData.minBytes() > mMaxMemBytes))
					{
						// Over budget: any unacquired filled record large enough can donate,
						// oldest first.
						it = listRecords(false);
						while (it.hasNext())
						{
							Record v = it.next();
							
							if(v.mData.isAcquired() || 
								!v.mData.isFilled() || 
								(v.mData.usedBytes() < recordTop.mData.minBytes()))
								continue;
							
							if(recordTop.mData.reuse(v.mData))
							{
								assert v.mData.isEmpty();
								assert !recordTop.mData.isNull();
								break;
							}
						}
					}
					
					// recycle cached records
					if(recordTop.mData.isNull())
					{
						// Recycles discarded filled records from the bottom until usage is at most
						// 60% of the limit; with the 3145728-byte default that is 1887436 bytes or
						// less.
						it = listRecords(false);
						while (it.hasNext())
						{
							Record v = it.next();
							
							if(mMemBytes <= mMaxMemBytes * 0.6)
								break;
							
							if(v.mData.isDiscarded() && v.mData.isFilled())
							{
								assert !v.mData.isAcquired();
								
								mMemBytes -= v.mData.usedBytes();
								v.mData.recycle();
								
								assert v.mData.isEmpty();
							}
						}
					}
					
					// recycle other records
					if(recordTop.mData.isNull())
					{
						// Then recycles other unacquired filled records until the new one fits:
						// with a limit of 3145728, usage 3000000 and minBytes 200000, it stops
						// once usage is at most 2945728.
						it = listRecords(false);
						while (it.hasNext())
						{
							Record v = it.next();
							
							if(mMemBytes + recordTop.mData.minBytes() <= mMaxMemBytes)
								break;
							
							if(!v.mData.isAcquired() && v.mData.isFilled())
							{
								mMemBytes -= v.mData.usedBytes();
								v.mData.recycle();
								
								assert v.mData.isEmpty();
							}
						}
					}
				}
				
				// If it still does not fit or alloc fails, the data stays NULL and is cancelled
				// below.
				if(recordTop.mData.isNull() && 
					(mMemBytes + recordTop.mData.minBytes() <= mMaxMemBytes) && 
					recordTop.mData.alloc())
				{
					mMemBytes += recordTop.mData.usedBytes();
				}
			}
			
			// do fill it
			
			assert recordTop != null; 
			
			// Filling runs outside the lock so acquireData and addData are not blocked meanwhile.
			if(!recordTop.mData.isNull())
				recordTop.mData.fillData();
			else
				recordTop.mData.fillCancel();
			recordTop.mHandled = true;
		}
		
		// Run idle tasks still queued at close.
		runIdleTasks();
		
		// Unhandled records are cancelled, non-empty ones recycled and every record unlinked.
		synchronized (getLock())
		{
			ListIterator<Record> it = listRecords(false);
			while (it.hasNext())
			{
				Record v = it.next();
				
				assert !v.mData.isAcquired();
				
				if(!v.mHandled)
					v.mData.fillCancel();
				if(!v.mData.isEmpty())
				{
					mMemBytes -= v.mData.usedBytes();
					v.mData.recycle();
				}
				
				it.remove();
			}
		}
	}
	
	/**
	 * Joins all record lists into one ListIterator in map order, each list from its first to its
	 * last record. With bottomToTop the cursor starts past the end, for use with previous(), which
	 * then yields the most recently used records first.
	 */
	private ListIterator<Record> listRecords(final boolean bottomToTop)
	{
		// count records
		
		final int recordCount = countRecords();
		
		// record iterator list
		
		final ArrayList<ListIterator<Record>> recordListIters = new ArrayList<ListIterator<Record>>(mRecordListMap.size());
		
		for(RecordList recordList : mRecordListMap.values())
		{
			// Records keep a single position cursor across all lists.
			if(recordList != null)
				recordListIters.add(recordList.listIterator(bottomToTop ? recordList.size() : 0));
		}
		
		// iterator spanning all record lists in map order
		
		ListIterator<Record> it = new ListIterator<Record>()
		{
			@Override
			public boolean hasNext()
			{
				return mRecordCursor + 1 < mRecordCount;
			}
			
			@Override
			public void add(Record object)
			{
				recordListIters.get(mRecordListCursor).add(object);
				mRecordCount++;
				mRecordCursor++;
			}
			
			@Override
			public boolean hasPrevious()
			{
				return mRecordCursor - 1 >= 0;
			}
			
			@Override
			public Record next()
			{
				assert hasNext();
				
				mRecordCursor++;
				
				// Skips exhausted and empty lists.
				while (!recordListIters.get(mRecordListCursor).hasNext())
					mRecordListCursor++;
				
				return recordListIters.get(mRecordListCursor).next();
			}
			
			@Override
			public int nextIndex()
			{
				return mRecordCursor + 1;
			}
			
			@Override
			public Record previous()
			{
				assert hasPrevious();
				
				mRecordCursor--;
				
				while (!recordListIters.get(mRecordListCursor).hasPrevious())
					mRecordListCursor--;
				
				return recordListIters.get(mRecordListCursor).previous();
			}
			
			@Override
			public int previousIndex()
			{
				return mRecordCursor - 1;
			}
			
			@Override
			public void remove()
			{
				// Going forward, the cursor steps back so the next record keeps its position:
				// after next() at 0 and remove(), next() returns the record that followed. Going
				// backward, previous() already points one place lower, so it is unchanged.
				if((mRecordCursor >= 0) && (mRecordCursor < mRecordCount))
				{
					recordListIters.get(mRecordListCursor).remove();
					mRecordCount--;
					if(!bottomToTop)
						mRecordCursor--;
				}
			}
			
			@Override
			public void set(Record object)
			{
				recordListIters.get(mRecordListCursor).set(object);
			}
			
			private int mRecordCount = recordCount;
			
			private int mRecordListCursor = bottomToTop ? recordListIters.size() - 1 : 0;
			private int mRecordCursor = bottomToTop ? recordCount : -1;
		};
		
		return it;
	}
	
	private int countRecords()
	{
		int count = 0;
		for(RecordList recordList : mRecordListMap.values())
		{
			count += recordList.size();
		}
		
		return count;
	}
	
	private Record findRecord(Key key, int minMatchDegree, RecordFilter filter)
	{
		assert Thread.holdsLock(this);
		
		Record lastv = null;
		int lastMatchDegree = 0;
		
		ListIterator<Record> it = listRecords(true);
		// Ties keep the record nearest the top: scores 3, 5, 5 from the top choose the first 5.
		while(it.hasPrevious())
		{
			Record v = it.previous();
			
			int matchDegree = v.mKey.matchDegree(key);
			if((matchDegree >= minMatchDegree) && ((filter == null) || filter.chooseRecord(v)))
			{
				if(lastv == null || (lastMatchDegree < matchDegree))
				{
					lastv = v;
					lastMatchDegree = matchDegree;
				}
				
				if(lastMatchDegree == DATA_MATCH_FULL)
				{
					break;
				}
			}
		}
		
		return lastv;
	}
	
	/**
	 * remove matches by identity, as Record does not override equals; the list is re-put because
	 * LinkedHashMap keeps a key's original position when it is put again.
	 */
	private void bringRecordTop(Record record)
	{
		assert Thread.holdsLock(this);
		
		RecordList recordList = findRecordList(record.hashCode());
		
		recordList.remove(record);
		recordList.addLast(record);
		
		mRecordListMap.remove(record.hashCode());
		mRecordListMap.put(record.hashCode(), recordList);
	}
	
	private void addRecord(Record record)
	{
		// Lists are created on demand and stay in the map after they empty.
		RecordList recordList = getRecordList(record.hashCode());
		
		assert recordList != null;
		
		recordList.add(record);
	}
	
	private void removeRecord(Record record)
	{
		RecordList recordList = findRecordList(record.hashCode());
		if(recordList != null)
			recordList.remove(record);
	}
	
	private RecordList getRecordList(int recodeListKey)
	{
		RecordList recodeList = findRecordList(recodeListKey);
		
		if(recodeList == null)
		{
			recodeList = new RecordList();
			mRecordListMap.put(recodeListKey, recodeList);
		}
		
		return recodeList;
	}
	
	private RecordList findRecordList(int recodeListKey)
	{
		return mRecordListMap.get(recodeListKey);
	}
	
	private Object getLock()
	{
		return this;
	}
	
	/**
	 * The index database file sits in the directory given by the archive URI's path.
	 */
	private static final String DB_INDEX_FILE = "index.db";
	private static final int DB_VERSION_FIRST = 1;
	private static final int DB_VERSION_LATEST = 1;
	private static final int DB_VERSION_1 = DB_VERSION_FIRST;
	
	public static class IndexTable
	{
		public static final String TABLE_NAME = "indices";
		
    public static class Columns
		{
			public static final String INDEX_ID = "index_id";
			public static final String HASH_CODE = "hash_code";
			public static final String KEY = "key";
		}
	}
	
	private final SQLiteDatabase mIndexDb;
	private final String mArchiveUri;
	
	private final Thread mRecordThread;
	
	/**
	 * Map order is recency order: the last list holds the most recently touched record.
	 */
	private final LinkedHashMap<Integer, RecordList> mRecordListMap = new LinkedHashMap<Integer, RecordList>();
	
	/**
	 * Holds one permit per pending fill pass or wake-up.
	 */
	private final Semaphore mDoFill = new Semaphore(0);
	
	/**
	 * Replaced under the lock by runIdleTasks.
	 */
	private LinkedList<Runnable> mIdleRunList = new LinkedList<Runnable>();
	
	private volatile boolean mClosed = false;
	
	/**
	 * Running total of usedBytes for allocated records, changed only under the lock.
	 */
	private int mMemBytes = 0;
	/**
	 * Default limit of 3 MiB, that is 3145728 bytes.
	 */
	private int mMaxMemBytes = 3 * 1024 * 1024;
}
