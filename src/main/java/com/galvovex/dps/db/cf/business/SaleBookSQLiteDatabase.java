/*
 * Caches sale book rows in the salebook table keyed by salebook_id. Reads are ordered by orderNo
 * and can be filtered by module and submodule ids. insertOrUpdate looks a book up with
 * getSaleBookById and inserts or updates accordingly, and every read maps rows through
 * getSaleBookByCursor. All methods except the two getSaleBooksByModuleId overloads are
 * synchronized on the instance. Module-filtered reads return null when nothing matches, while
 * getSaleBooks returns an empty list.
 */
package com.galvovex.dps.db.cf.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

public class SaleBookSQLiteDatabase extends DPSSQLiteDatabase {

	private static final String TAG = "DPSSQLiteDatabase";
	
	public SaleBookSQLiteDatabase(Context context) {
		super(context);
	}
	


	/**
	 * Synchronization keeps the lookup and the following insert or update together for callers
	 * sharing this instance. Returns false when insert gives a row id of zero or less, when insert
	 * throws, or when update changes no rows.
	 */
	public synchronized boolean insertOrUpdate(SaleBook salebook) {
		
		boolean isSuccess = true;
		ContentValues value = new ContentValues();
		value.put("salebook_id", salebook.getSaleBookId());
		value.put("salebook_name", salebook.getSaleBookName());
		value.put("cover_name", salebook.getCoverName());
		value.put("cover_url", salebook.getCoverUrl());
		value.put("cover_local", salebook.getCoverLocal());
		// The column is spelled decription here, and getSaleBookByCursor reads the same name back.
		value.put("decription", salebook.getDescription());
		value.put("groupname", salebook.getGroup());
		value.put("book_type", salebook.getBookType());
		value.put("author", salebook.getAuthor());
		value.put("price", salebook.getPrice());
		value.put("moduleId", salebook.getModuleId());
		value.put("subModuleId", salebook.getSubModuleId());
		value.put("orderNo", salebook.getOrderNo());
		value.put("resourceForm", salebook.getResourceForm());
		
		// A failed lookup also returns null, so it leads to an insert just like a missing row.
		SaleBook book = getSaleBookById(salebook.getSaleBookId());
		if (book == null) {
			try {
				LogTag.i(TAG, "salebook插入数据成功!");
				long i = getWritableDatabase().insert("salebook",null, value);
				if(i <= 0){
					isSuccess = false;
				}
			} catch (Exception e) {
				LogTag.i(TAG, "salebook插入数据失败！");
				isSuccess = false;
			}
		} else {
			// This update is outside any try, so its exceptions reach the caller.
			int i = getWritableDatabase().update("salebook", value, "salebook_id=?",
					new String[] { salebook.getSaleBookId() });
			if(i <= 0){
				isSuccess = false;
			}
		}

		return isSuccess;	
	}
	
	

	/**
	 * Returns true whenever execSQL completes, even if no row had this id.
	 */
	public synchronized boolean deleteSaleBook(String saleBookId) {
		boolean isSuccuss = false;
		String SQLString = "DELETE FROM salebook WHERE salebook_id=?";
		try {
			getWritableDatabase().execSQL(SQLString, new Object[] { saleBookId });
			isSuccuss = true;
			LogTag.i(TAG, "salebook删除记录成功！");
		} catch (Exception e) {
			LogTag.w(TAG, "salebook删除记录失败！");
		}
		return isSuccuss;
	}

	/**
	 * Builds a list of every matching row but returns only the first. Returns null when there is
	 * no match or the query throws.
	 */
	public synchronized SaleBook getSaleBookById(String ID) {
		SaleBook saleBook = null;
		String SQLString = "SELECT * FROM salebook WHERE salebook_id=?";
		try {
			Cursor cursor = getReadableDatabase().rawQuery(SQLString, new String[] { ID });
			if (cursor != null && cursor.moveToFirst()) {
				try {
					List<SaleBook> saleBooks = new ArrayList<SaleBook>();
					do {	
						saleBooks.add(getSaleBookByCursor(cursor));
					} while (cursor.moveToNext());
					saleBook = saleBooks.get(0);
				} finally {
					cursor.close();
				}
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			saleBook = null;
		}

		return saleBook;
	}

	/**
	 * book_type is the only column read with getInt. The other thirteen columns are read as
	 * strings.
	 */
	private synchronized SaleBook getSaleBookByCursor(Cursor cursor) {
		SaleBook mSaleBook = new SaleBook();
		mSaleBook.setSaleBookId(cursor.getString(cursor.getColumnIndexOrThrow("salebook_id")));
		mSaleBook.setSaleBookName(cursor.getString(cursor.getColumnIndexOrThrow("salebook_name")));
		mSaleBook.setCoverName(cursor.getString(cursor.getColumnIndexOrThrow("cover_name")));
		mSaleBook.setCoverUrl(cursor.getString(cursor.getColumnIndexOrThrow("cover_url")));
		mSaleBook.setCoverLocal(cursor.getString(cursor.getColumnIndexOrThrow("cover_local")));
		mSaleBook.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("decription")));
		mSaleBook.setGroup(cursor.getString(cursor.getColumnIndexOrThrow("groupname")));
		mSaleBook.setBookType(cursor.getInt(cursor.getColumnIndexOrThrow("book_type")));
		mSaleBook.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow("author")));
		mSaleBook.setPrice(cursor.getString(cursor.getColumnIndexOrThrow("price")));
		mSaleBook.setModuleId(cursor.getString(cursor.getColumnIndexOrThrow("moduleId")));
		mSaleBook.setSubModuleId(cursor.getString(cursor.getColumnIndexOrThrow("subModuleId")));
		mSaleBook.setOrderNo(cursor.getString(cursor.getColumnIndexOrThrow("orderNo")));
		mSaleBook.setResourceForm(cursor.getString(cursor.getColumnIndexOrThrow("resourceForm")));
		return mSaleBook;
	}

	/**
	 * Reads the whole table sorted by orderNo. A failure is logged, and the list is returned as
	 * filled so far, which may be empty or partial.
	 */
	public synchronized List<SaleBook> getSaleBooks() {
		List<SaleBook> saleBooks = new ArrayList<SaleBook>();
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query("salebook", null, null,
					null, null, null, "orderNo" + " " + "ASC");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					saleBooks.add(getSaleBookByCursor(cursor));
				} while (cursor.moveToNext());

			}

		} catch (Exception e) {
			LogTag.w(TAG, "获取集合失败！");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return saleBooks;
	}

	/**
	 * Both ids must match. Returning from inside the try still runs the finally block, so the
	 * cursor is closed before the list reaches the caller.
	 */
	public synchronized List<SaleBook> getSaleBooksByModuleIds(String moduleid,
			String submoduleid) {
		String SQLString = "SELECT * FROM salebook WHERE moduleId=? AND subModuleId=? ORDER BY orderNo ASC";
		try {
			Cursor cursor = getReadableDatabase().rawQuery(SQLString, new String[] { moduleid, submoduleid });
			if (cursor != null && cursor.moveToFirst()) {
				try {
					List<SaleBook> saleBooks = new ArrayList<SaleBook>();
					do {
						saleBooks.add(getSaleBookByCursor(cursor));
					} while (cursor.moveToNext());
					return saleBooks;
				} finally {
					cursor.close();
				}
			} else {
				cursor.close();
			}
		} catch (Exception e) {
		}
	
		// Reached both on no match and on any exception, which is swallowed without logging.
		return null;
	
	}
	
	/**
	 * Matches on subModuleId only. Like the two-id variant, it returns null both when nothing
	 * matches and on error.
	 */
	public List<SaleBook> getSaleBooksByModuleId(String submoduleid) {
		String SQLString = "SELECT * FROM salebook WHERE subModuleId=? ORDER BY orderNo ASC";
		try {
		Cursor cursor = getReadableDatabase().rawQuery(SQLString, new String[] { submoduleid });
		if (cursor != null && cursor.moveToFirst()) {
		try {
			List<SaleBook> saleBooks = new ArrayList<SaleBook>();
			do {
			saleBooks.add(getSaleBookByCursor(cursor));
			} while (cursor.moveToNext());
			return saleBooks;
			} finally {
				cursor.close();
				}
			} else {
				cursor.close();
				}
			} catch (Exception e) {
				}
		
				return null;
	}


	/**
	 * Caps the result at showNumber rows in orderNo order. A count of zero or less returns null
	 * without querying. Example: showNumber 5 with 8 matching books returns the first 5 by
	 * orderNo.
	 */
	public List<SaleBook> getSaleBooksByModuleId(String submoduleId,
			int showNumber) {

		if (showNumber <= 0) {
			return null;
		}

		// showNumber is appended as text. The guard above ensures it is a positive integer.
		String SQLString = "SELECT * FROM salebook WHERE subModuleId=?"
				+ " ORDER BY orderNo ASC " + " LIMIT " + showNumber;

		try {
			Cursor cursor = getReadableDatabase().rawQuery(SQLString, new String[] { submoduleId });
			if (cursor != null && cursor.moveToFirst()) {
				try {
					List<SaleBook> saleBooks = new ArrayList<SaleBook>();
					do {
						saleBooks.add(getSaleBookByCursor(cursor));
					} while (cursor.moveToNext());
					return saleBooks;
				} finally {
					cursor.close();
				}
			} else {
				cursor.close();
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 根据父栏目 删除对应数据
	 * @param submoduleId
	 */
	public synchronized void clearDataBySubModuleId(String submoduleId) {
		// Unlike deleteSaleBook, this does not catch exceptions, so execSQL failures reach the
		// caller.
		String SQLString = "delete from salebook WHERE subModuleId=?";
		getWritableDatabase().execSQL(SQLString, new Object[] { submoduleId });	
	}
	
	/**
	 * 只删除表中数据
	 */
	public synchronized void clearTableData() {
		// Removes every row but keeps the table itself. Exceptions from execSQL propagate to the
		// caller.
		String sql = "delete from salebook";
		getWritableDatabase().execSQL(sql);	
	}

}
